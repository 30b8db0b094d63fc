// Stand-in for the Aliyun player SDK's ErrorCode (renderer and VOD server cannot run on this JVM): the errors the stand-in player and its callers name; the numbers are this stand-in's own.
package com.aliyun.player.bean;

public enum ErrorCode {
    ERROR_SERVER_POP_UNKNOWN(0x20010100),
    ERROR_SERVER_POP_TOKEN_EXPIRED(0x20010101),
    ERROR_SERVER_VOD_INVALIDAUTHINFO_EXPIRETIME(0x20010200),
    ERROR_NETWORK_HTTP_403(0x20030403),
    ERROR_NETWORK_HTTP_404(0x20030404),
    ERROR_LOADING_TIMEOUT(0x20050001),
    ERROR_GENERAL_ENOENT(0x20060002),
    ERROR_GENERAL_EIO(0x20060005);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}

// Stand-in for JPush UPS's TokenResult (push servers): the token and return code (0 = success) of a UPS call.
package cn.jpush.android.ups;

public class TokenResult {
    private final String token;
    private final int returnCode;

    TokenResult(String token, int returnCode) {
        this.token = token;
        this.returnCode = returnCode;
    }
}

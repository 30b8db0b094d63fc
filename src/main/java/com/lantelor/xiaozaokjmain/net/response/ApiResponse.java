/*
 * Parses a server reply into code, message and success through JsonUtils, and keeps the raw data
 * field as a separate JSON string for callers to parse into their own type. getFailMessage turns
 * the code into user-facing text for FailureInfo.
 */
package com.lantelor.xiaozaokjmain.net.response;

import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.util.ValueUtils;
import com.lantelor.xiaozaokjmain.json.JsonUtils;

public class ApiResponse implements FailureInfo {
    /**
     * Filled by getInstance from the raw json, not from the mapped object.
     */
    private transient String data;
    private Integer code;
    private String message;
    private Boolean success;

    public static ApiResponse getInstance(String json) {
        ApiResponse serverResult = JsonUtils.fromJson(json, ApiResponse.class);
        // If fromJson yields null, null is returned and the data field is not read.
        if (serverResult == null) return null;
        serverResult.setData(JsonUtils.getJsonField(json, "data"));
        return serverResult;
    }

    public Integer getCode() {
        return code;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public Boolean getSuccess() {
        return success;
    }

    @Override
    public String getFailMessage() {
        // Listed codes map to fixed texts. Codes of 3000 and up show the server message when there
        // is one, and anything else falls back to a generic text. Example: code 3005 with an empty
        // message gives 请求失败#2.
        if (code == null) return "请求出错#2";
        switch (code) {
            case 2000:
                return "请求成功";
            case 1006:
                return "当前应用版本过低，必须升级后才能继续使用！";
            case -1:
                return "请求失败#3";
        }
        if (code >= 3000) {
            if ((ValueUtils.isEmpty(message))) {
                return "请求失败#2";
            } else {
                return message;
            }
        }
        return "请求失败";
    }
}

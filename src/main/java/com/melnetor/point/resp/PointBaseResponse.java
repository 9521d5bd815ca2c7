/*
 * Generic envelope that Gson fills from the points service's JSON, holding a status code, a
 * message and a typed payload, with helpers that interpret the code.
 */
package com.melnetor.point.resp;

import com.google.gson.annotations.SerializedName;

public class PointBaseResponse<T> {
    // The JSON keys are the short names "a", "b" and "c"
    @SerializedName("a")
    int code;
    @SerializedName("b")
    String message;
    @SerializedName("c")
    T data;

    public String toString() {
        return "c=" + code + ", m=" + this.message;
    }

    public int getCode() {
        return this.code;
    }

    public String getMessage() {
        return this.message;
    }

    public T getData() {
        return this.data;
    }

    public boolean isConnectSuccessful() {
        // Only code 200 counts as success, and only 301 marks an expired token.
        return code == 200;
    }

    public boolean isTokenInvalid() {
        return code == 301;
    }

    /**
     * Maps the known codes 301, 302, 500 and 4005 to fixed texts; any other code, 200 included,
     * gets a generic text carrying the number, for example "unknow error type, code=404".
     */
    public String getErrorMessage() {
        String msg = "";
        switch(code) {
            case 301:
                msg = "token失效";
                break;
            case 302:
                msg = "参数错误";
                break;
            case 500:
                msg = "系统异常";
                break;
            case 4005:
                msg = "用户积分获取超过当天最大数";
                break;
            default:
                msg = "unknow error type, code=" + code;
                break;
        }

        return msg;
    }
}

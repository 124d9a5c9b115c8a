/*
 * Generic envelope of a pay server answer: Gson fills code, message and the payload result, whose
 * type T comes from the type the caller parses with.
 */
package com.jaldanix.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldanix.pay.http.ResultCodes;

/**
 * 服务器返回的数据。code 在未解析到时为 -1
 */
public class ApiResponse<T> {

    @SerializedName("code")
    @Expose
    private int code = ResultCodes.CODE_UNSET;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("result")
    @Expose
    private T result;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}

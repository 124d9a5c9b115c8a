/*
 * Generic envelope that Gson fills from a passport answer: code, message and a result payload of
 * type T.
 */
package com.jaldanix.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.jaldanix.sdk.http.ErrorCodes;

/**
 * The envelope of every passport answer. code stays ERROR_UNKNOWN (-1) when nothing could be read.
 */
public class ApiResult<T> {

    @SerializedName("code")
    @Expose
    private int code = ErrorCodes.ERROR_UNKNOWN;

    @SerializedName("message")
    @Expose
    private String message;

    @SerializedName("result")
    @Expose
    private T result;

    public int getCode() {
        return code;
    }

    /**
     * The only setter; message and result change only through Gson.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }
}

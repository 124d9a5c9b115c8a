/*
 * Holds a plugin payment outcome, made up of a numeric code, a message and a result string.
 */
package com.jaldanix.pay.bean;

public class AlipayPluginResult {

    private int code;
    private String msg;
    private String result;

    /**
     * The only code isSuccess accepts. Any other value, including the default 0 of an unset code,
     * counts as failure.
     */
    public static final int SUCCESS_CODE = 9000;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isSuccess() {
        return getCode() == SUCCESS_CODE;
    }

    @Override
    public String toString() {
        return "AlipayPluginResult{" +
                "code=" + code +
                ", msg='" + msg + '\'' +
                ", result='" + result + '\'' +
                '}';
    }
}

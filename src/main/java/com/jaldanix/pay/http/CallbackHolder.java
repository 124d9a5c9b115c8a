/*
 * Carries a tag and two listeners: a success listener typed TaskRunner.BaseResponse and an error
 * listener typed TaskRunner.LoadingCallback. The class is abstract but declares no abstract
 * methods, so subclasses only add to it.
 */
package com.jaldanix.pay.http;

public abstract class CallbackHolder {

    private String tag;

    private TaskRunner.BaseResponse successListener;
    private TaskRunner.LoadingCallback errorListener;


    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public TaskRunner.BaseResponse getSuccessListener() {
        return successListener;
    }

    public void setSuccessListener(TaskRunner.BaseResponse successListener) {
        this.successListener = successListener;
    }

    public TaskRunner.LoadingCallback getErrorListener() {
        return errorListener;
    }

    public void setErrorListener(TaskRunner.LoadingCallback errorListener) {
        this.errorListener = errorListener;
    }
}

/*
 * Generic reply envelope mapped from the msg, code and data keys, with data typed by T. Callers
 * cast getResult() to the type they expect, such as OrderResult or PayRecordList.
 */
package com.jaldanix.pay.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StandardBaseResult<T> {

    @SerializedName("msg")
    @Expose
    protected String message;

    @SerializedName("code")
    @Expose
    protected int code = 1;

    @SerializedName("data")
    @Expose
    protected T result;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public T getResult() {
        return result;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(T result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "StandardBaseResult{" +
                "code=" + code +
                ", message='" + message + '\'' +
                ", result=" + result +
                '}';
    }
}

/*
 * Generic envelope for server replies, mapping msg, data and code. Gson can only fill result with
 * the right type when it is given the full parameterized type, for example through a TypeToken.
 */
package com.jaldanix.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BaseResult<T> {

    @Expose
    @SerializedName("msg")
    protected String message = null;

    @Expose
    @SerializedName("data")
    protected T result;

    /**
     * Defaults to 1 when the reply has no code key.
     */
    @Expose
    @SerializedName("code")
    protected int code = 1;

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

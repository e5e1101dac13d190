/*
 * Holds a payment plugin result code, message and data; isSuccess compares the code with
 * SUCCESS_CODE and toString prints all three fields.
 */
package com.jaldanix.pay.bean;

public class AlipayPluginResult {

    /**
     * resultCode starts at 0, so a result whose code was never set reports isSuccess false.
     */
    public static final int SUCCESS_CODE = 9000;

    private int resultCode;
    private String resultMsg;
    private String resultData;

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMsg() {
        return resultMsg;
    }

    public String getResultData() {
        return resultData;
    }

    public boolean isSuccess() {
        return getResultCode() == SUCCESS_CODE;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultMsg(String resultMsg) {
        this.resultMsg = resultMsg;
    }

    public void setResultData(String resultData) {
        this.resultData = resultData;
    }

    @Override
    public String toString() {
        return "AlipayPluginResult{" +
                "code=" + resultCode +
                ", msg='" + resultMsg + '\'' +
                ", result='" + resultData + '\'' +
                '}';
    }
}

/*
 * Parses server JSON with Gson, and turns a semicolon-separated key=value string with
 * resultStatus, memo and result entries into an AlipayPluginResult.
 */
package com.jaldanix.pay.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.jaldanix.pay.bean.AlipayPluginResult;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    public static <T> T fromJson(String json, TypeToken<T> type) throws JSONException {
        Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        return gson.fromJson(json, type.getType());

    }

    /**
     * splitOn is a regular expression. The value is everything after the first '=', so
     * "a={x=1};b={2}" gives a→"{x=1}" and b→"{2}". A piece without '=' throws, which is caught,
     * and the entries parsed before it are returned.
     */
    public static JSONObject parseQuery(String query, String splitOn) {
        JSONObject result = new JSONObject();
        try {
            String[] params = query.split(splitOn);
            for (int i = 0; i < params.length; i++) {
                String[] keyVal = params[i].split("=");

                result.put(keyVal[0], params[i].substring(keyVal[0].length() + 1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * One wrapper character is stripped from each end, so resultStatus={42} gives code 42. A
     * missing key throws JSONException, and null is returned.
     */
    public static AlipayPluginResult parseAlipayResult(String resultStr) {
        AlipayPluginResult result = null;
        try {
            result = new AlipayPluginResult();
            JSONObject alipay_response = parseQuery(resultStr, ";");
            String ksResultStatus = alipay_response.getString("resultStatus");
            if (!TextUtils.isEmpty(ksResultStatus)) {
                result.setResultCode(Integer.valueOf(ksResultStatus.substring(1, ksResultStatus.length() - 1)));
            }
            String ksMemo = alipay_response.getString("memo");
            if (!TextUtils.isEmpty(ksResultStatus)) {
                result.setResultMsg(ksMemo.substring(1, ksMemo.length() - 1));
            }

            String ksResult = alipay_response.getString("result");
            if (!TextUtils.isEmpty(ksResultStatus)) {
                result.setResultData(ksResult.substring(1, ksResult.length() - 1));
            }


        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

}

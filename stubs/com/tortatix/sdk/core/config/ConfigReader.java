/*
 * Stands in for the host SDK framework com.tortatix.sdk.core (not in this project): the reader of
 * a channel's init values.
 */
package com.tortatix.sdk.core.config;

import android.content.Context;

import com.tortatix.sdk.core.param.Param;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the channel init JSON that the game hands to SDKBase.init into named Params; each channel
 * says which keys it reads.
 */
public abstract class ConfigReader {

    protected final Context context;

    public ConfigReader(Context context) {
        this.context = context;
    }

    /**
     * @param initJson the channel init JSON from the game
     * @throws JSONException when the text is not a JSON object or the channel misses a key
     */
    public HashMap<String, Param> read(String initJson) throws JSONException {
        return readChannelInitParams(new JSONObject(initJson));
    }

    protected abstract HashMap<String, Param> readChannelInitParams(JSONObject initJson) throws JSONException;
}

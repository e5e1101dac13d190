/*
 * Stand-in for the outside cloud speech engine (com.quavador), which the project cannot obtain.
 * Only the members the SDK calls, with plain behaviour and no real audio or network.
 */
package com.quavador.common;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a result JSON of the form {"recordId":"...","eof":1,"result":{"rec":"text"}}.
 */
public class JSONResultParser {

    private String rec = "";

    public JSONResultParser(String json) {
        try {
            JSONObject result = new JSONObject(json).optJSONObject("result");
            if (result != null) {
                rec = result.optString("rec", "");
            }
        } catch (JSONException e) {
            AILog.warn("JSONResultParser", "not a result JSON: " + json);
        }
    }

    /** the recognised text, "" when there is none */
    public String getRec() {
        return rec;
    }
}

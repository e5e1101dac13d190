/*
 * Gson model of an OAuth-style token reply holding the access_token, token_type and expires_in
 * keys. expires_in is kept as a String, so callers must parse it themselves before doing any
 * arithmetic with it.
 */
package com.jaldanix.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccessToken {
    @Expose
    @SerializedName("access_token")
    private String token;

    @Expose
    @SerializedName("token_type")
    private String type;

    @Expose
    @SerializedName("expires_in")
    private String expiresIn;

    public void setType(String type) {
        this.type = type;
    }

    public void setExpiresIn(String expiresIn) {
        this.expiresIn = expiresIn;
    }

    public String getExpiresIn() {
        return expiresIn;
    }

    public String getToken() {
        return token;
    }

    public String getType() {
        return type;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

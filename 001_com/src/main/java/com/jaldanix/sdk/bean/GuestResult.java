package com.jaldanix.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Guest login response: the token keys of AccessToken plus the key email. getToken() returns the
 * access_token value; email is set when the device belongs to an upgraded account (code 3005).
 */
public class GuestResult extends AccessToken {
    @Expose
    @SerializedName("email")
    private String email;

    public String getEmail() {
        return email;
    }
}

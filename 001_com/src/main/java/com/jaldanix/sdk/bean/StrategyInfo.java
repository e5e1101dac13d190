/*
 * Gson model of one strategy entry with id, name, logo, two links and a brief text. It only holds
 * values and does no checking, so any field stays null when its JSON key is absent.
 */
package com.jaldanix.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class StrategyInfo implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("logoUrl")
    private String logoUrl;

    /**
     * The serialized names "officalUrl" and "strategryUrl" differ from the field names. They must
     * match the JSON keys exactly as written, so renaming the fields is safe but changing these
     * strings breaks parsing.
     */
    @Expose
    @SerializedName("officalUrl")
    private String officialUrl;

    @Expose
    @SerializedName("strategryUrl")
    private String strategyUrl;

    @Expose
    @SerializedName("brief")
    private String brief;


    public void setId(String id) {
        this.id = id;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public void setOfficialUrl(String officialUrl) {
        this.officialUrl = officialUrl;
    }

    public void setStrategyUrl(String strategyUrl) {
        this.strategyUrl = strategyUrl;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getOfficialUrl() {
        return officialUrl;
    }

    public String getStrategyUrl() {
        return strategyUrl;
    }

    public String getBrief() {
        return brief;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The labels reuse the JSON key spellings, not the field names.
     */
    @Override
    public String toString() {
        return "StrategyInfo{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", logoUrl='" + logoUrl + '\'' +
                ", officalUrl='" + officialUrl + '\'' +
                ", strategryUrl='" + strategyUrl + '\'' +
                ", brief='" + brief + '\'' +
                '}';
    }
}

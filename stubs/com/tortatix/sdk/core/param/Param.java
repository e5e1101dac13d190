/*
 * Stands in for the host SDK framework com.tortatix.sdk.core (not in this project): one channel
 * init value.
 */
package com.tortatix.sdk.core.param;

/**
 * One value read from the channel init JSON by a ConfigReader.
 */
public class Param {

    private final String name;
    private final String value;
    private final boolean required;

    public Param(String name, String value, boolean required) {
        this.name = name;
        this.value = value;
        this.required = required;
    }

    public String getStringValue() {
        return value;
    }

    /**
     * @return true when the value is the string "true" (any case)
     */
    public boolean getBooleanValue() {
        return Boolean.parseBoolean(value);
    }
}

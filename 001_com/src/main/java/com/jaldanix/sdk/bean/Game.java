/*
 * Holds one game entry parsed from JSON: a nested client object with id, name, url and logo, plus
 * the value under "time". ClientInfo is a non-static inner class, so each instance keeps a
 * reference to its enclosing Game. Java serialization of a ClientInfo therefore also writes that
 * Game, and both classes implement Serializable for this to work.
 */
package com.jaldanix.sdk.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Game implements Serializable{

    @Expose
    @SerializedName("client")
    ClientInfo client;

    public void setClient(ClientInfo client) {
        this.client = client;
    }

    public ClientInfo getClient() {
        return client;
    }

    public class ClientInfo implements Serializable {
        @Expose
        @SerializedName("clientId")
        private String clientId;

        /**
         * Starts as "" so getName returns an empty string rather than null when the JSON has no
         * clientName.
         */
        @Expose
        @SerializedName("clientName")
        private String name = "";

        @Expose
        @SerializedName("url")
        private String url;

        @Expose
        @SerializedName("clientLogo")
        private String icon;

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIcon() {
            return icon;
        }

        /**
         * The app id returned to callers is the JSON clientId value.
         */
        public String getAppId() {
            return clientId;
        }

        public String getName() {
            return name;
        }

        public String getUrl() {
            return url;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    @Expose
    @SerializedName("time")
    private long lastStartTime;

    public long getLastStartTime() {
        return lastStartTime;
    }

    public void setLastStartTime(long lastStartTime) {
        this.lastStartTime = lastStartTime;
    }

    /**
     * Every client value is read through client, so client must be set before toString is called.
     */
    @Override
    public String toString() {
        return "Game{" +
                "appId=" + client.getAppId() +
                ", name='" + client.getName() + '\'' +
                ", icon='" + client.getIcon() + '\'' +
                ", url='" + client.getUrl() + '\'' +
                ", lastStartTime=" + lastStartTime +
                '}';
    }
}

/*
 * Stand-in for the outside cloud speech engine (com.quavador), which the project cannot obtain.
 * Only the members the SDK calls, with plain behaviour and no real audio or network.
 */
package com.quavador;

import android.content.Context;

/**
 * Engine configuration: keys, server and voice activity detection. Handed to
 * {@link com.quavador.client.RecognizerClient}, which checks it when it is created.
 */
public class EngineConfig {

    private final boolean cloud;

    private String apiKey;

    private String secretKey;

    private String server;

    private boolean vadEnable = true;

    private Context context;

    /**
     * @param cloud true for the cloud recogniser (the only one this stand-in has)
     */
    public EngineConfig(boolean cloud) {
        this.cloud = cloud;
    }

    /**
     * Keeps the context; the keys should be set before.
     */
    public void init(Context context) {
        this.context = context;
    }

    public boolean isCloud() {
        return cloud;
    }

    public Context getContext() {
        return context;
    }

    public String getApiKey() {
        return apiKey;
    }

    public void setApiKey(String apiKey) {
        this.apiKey = apiKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getServer() {
        return server;
    }

    /** the recognition server; the stand-in contacts no server and only keeps it */
    public void setServer(String server) {
        this.server = server;
    }

    public boolean isVadEnable() {
        return vadEnable;
    }

    public void setVadEnable(boolean vadEnable) {
        this.vadEnable = vadEnable;
    }
}

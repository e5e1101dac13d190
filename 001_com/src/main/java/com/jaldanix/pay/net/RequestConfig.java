package com.jaldanix.pay.net;

/**
 * Settings of one RequestTaskManager.RequestTask: where the result comes from, who hears about
 * it, and the loading text (an empty text shows no loading dialog).
 */
public class RequestConfig {

    private RequestTaskManager.TaskBase resultProvider;
    private RequestTaskManager.StateCallback callback;
    private String loadingText;

    public RequestConfig(RequestTaskManager.TaskBase resultProvider, RequestTaskManager.StateCallback callback,
                         String loadingText) {
        this.resultProvider = resultProvider;
        this.callback = callback;
        this.loadingText = loadingText;
    }

    public RequestTaskManager.TaskBase getResultProvider() {
        return resultProvider;
    }

    public RequestTaskManager.StateCallback getCallback() {
        return callback;
    }

    public String getLoadingText() {
        return loadingText;
    }
}

/*
 * Stands in for the host SDK framework com.tortatix.sdk.core (not in this project): the callbacks
 * between the framework and the game.
 */
package com.tortatix.sdk.core.open;

/**
 * Callbacks through which SDKBase answers the game.
 */
public interface SDKInterface {

    /**
     * Told when the framework has done its part of onResume / onPause.
     */
    interface CompleteCallBack {
        void onComplete();
    }

    /**
     * Told what the channel reports: event is the name of the SDKBase report ("initSucceed",
     * "initFailed", "loginSucceed", "loginFailed", "loginCancelled", "logoutSucceed",
     * "payOrdered", "paySucceed", "payFailed"), data its message, or null for
     * loginCancelled and logoutSucceed.
     */
    interface EventListener {
        void onEvent(String event, String data);
    }
}

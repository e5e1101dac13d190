/*
 * Stands in for the host SDK framework com.tortatix.sdk.core (not in this project): the callback
 * of its common login.
 */
package com.tortatix.sdk.core.task;

/**
 * The framework's common login; SDKCoreFacade.loginCommonSDK answers through LoginCallBack.
 */
public interface LoginTask {

    interface LoginCallBack {
        /**
         * @param data the login result built from the login parameters
         */
        void succeed(String data);

        /**
         * @param data why the login failed
         */
        void failed(String data);
    }
}

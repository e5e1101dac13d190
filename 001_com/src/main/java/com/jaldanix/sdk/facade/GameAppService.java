package com.jaldanix.sdk.facade;

import android.content.Context;

/**
 * 初始化接口
 */
public interface GameAppService {

    /**
     * Stores the app id, app key and channel id of the game.
     */
    void initAppInfo(Context context, String appId, String appKey, String channelId);
}

package com.jaldanix.sdk.game;

import android.content.Context;

/**
 * Startup contract. AppInitializer throws when the context is null.
 */
public interface Initializer {

    /**
     * 应用初始化接口<br/>
     *
     * @param appId - 应用ID
     * @param appKey - 应用KEY
     * @param channelId - 渠道号
     */
    void initAppInfo(Context context, String appId, String appKey, String channelId);


}

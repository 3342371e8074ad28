package com.bytedance.sdk.dp.proguard.channel;

import com.bytedance.sdk.dp.proguard.model.ChannelResponse;
import com.bytedance.sdk.dp.proguard.settings.NewsConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the content SDK's channel service: the channels come from the settings file
 * (NewsConfig), which holds one list for every scene.
 */
public final class NewsChannelProvider {

    private NewsChannelProvider() {
    }

    public static List<ChannelResponse.NewsChannelInfo> getChannels(String scene) {
        return new ArrayList<>(NewsConfig.getInstance().getChannels());
    }
}

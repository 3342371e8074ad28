package com.bytedance.sdk.dp.proguard.settings;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bytedance.sdk.dp.proguard.model.ChannelResponse;
import com.bytedance.sdk.dp.utils.LG;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the content SDK's news settings. They are read from the "news" key of the settings
 * file in assets that DPSdk.init names (init below); a file or key that is missing leaves no
 * channels and the default colours.
 */
public class NewsConfig {
    private static final String DEFAULT_SELECTED_COLOR = "#E8352B";
    private static final String DEFAULT_INDICATOR_COLOR = "#E8352B";
    private static final NewsConfig INSTANCE = new NewsConfig();

    private final List<ChannelResponse.NewsChannelInfo> channels = new ArrayList<>();
    private int personalRec = 1;
    private String channelSelectedColor = DEFAULT_SELECTED_COLOR;
    private String channelIndicatorColor = DEFAULT_INDICATOR_COLOR;

    public static NewsConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the "news" settings from the assets file; called with the file DPSdk.init is given.
     */
    public static void init(Context context, String settingsFile) {
        JSONObject news = null;
        try (InputStream in = context.getAssets().open(settingsFile)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            JSONObject root = JSON.parseObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            news = root == null ? null : root.getJSONObject("news");
        } catch (Exception e) {
            LG.d("NewsConfig", "settings not read: " + settingsFile + " " + e);
        }
        INSTANCE.load(news == null ? new JSONObject() : news);
    }

    private synchronized void load(JSONObject news) {
        channels.clear();
        JSONArray list = news.getJSONArray("channels");
        for (int i = 0; list != null && i < list.size(); i++) {
            JSONObject channel = list.getJSONObject(i);
            channels.add(new ChannelResponse.NewsChannelInfo(channel.getString("name"), channel.getString("category")));
        }
        personalRec = news.containsKey("personal_rec") ? news.getIntValue("personal_rec") : 1;
        channelSelectedColor = news.getString("channel_selected_color") == null
                ? DEFAULT_SELECTED_COLOR : news.getString("channel_selected_color");
        channelIndicatorColor = news.getString("channel_indicator_color") == null
                ? DEFAULT_INDICATOR_COLOR : news.getString("channel_indicator_color");
    }

    public synchronized List<ChannelResponse.NewsChannelInfo> getChannels() {
        return new ArrayList<>(channels);
    }

    /** 1 when personal recommendation is on, 0 when the user turned it off. */
    public synchronized int getPersonalRec() {
        return personalRec;
    }

    /** The user's personal recommendation switch; whoever changes it posts PersonalRecChangedEvent. */
    public synchronized void setPersonalRec(int personalRec) {
        this.personalRec = personalRec;
    }

    public synchronized String getChannelSelectedColor() {
        return channelSelectedColor;
    }

    public synchronized String getChannelIndicatorColor() {
        return channelIndicatorColor;
    }
}

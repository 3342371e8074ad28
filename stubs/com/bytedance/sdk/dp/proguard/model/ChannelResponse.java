package com.bytedance.sdk.dp.proguard.model;

/**
 * Stand-in for the content SDK's channel list model: one entry per news channel.
 */
public class ChannelResponse {

    public static class NewsChannelInfo {
        private final String name;
        private final String category;

        public NewsChannelInfo(String name, String category) {
            this.name = name;
            this.category = category;
        }

        public String getName() {
            return name;
        }

        public String getCategory() {
            return category;
        }
    }
}

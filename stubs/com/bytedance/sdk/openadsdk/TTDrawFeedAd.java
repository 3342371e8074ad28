/* Stand-in for the ad SDK's full-screen feed ad shown between episodes: a feed ad as TTFeedAd describes. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTDrawFeedAd extends TTFeedAd {
    TTDrawFeedAd(Context context, AdSlot slot, boolean express) {
        super(context, slot, express);
    }
}

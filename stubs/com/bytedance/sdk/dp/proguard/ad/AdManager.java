package com.bytedance.sdk.dp.proguard.ad;

import com.bytedance.sdk.dp.utils.LG;

/**
 * Stand-in for the content SDK's ad store. No ad service runs here, so no ad is ever stored under
 * a key; removing a key's ads only logs it ("removeAds <key>", tag "AdManager").
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    public void removeAds(int key) {
        LG.d("AdManager", "removeAds " + key);
    }
}

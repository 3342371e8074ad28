package com.bytedance.sdk.dp.core;

import com.bytedance.sdk.dp.DPSdkConfig;

/**
 * Stand-in for the content SDK's device and display settings: the article list font style the host chose.
 */
public final class DevInfo {
    public static DPSdkConfig.ArticleDetailListTextStyle sArticleDetailListFontStyle =
            DPSdkConfig.ArticleDetailListTextStyle.FONT_NORMAL;

    private DevInfo() {
    }
}

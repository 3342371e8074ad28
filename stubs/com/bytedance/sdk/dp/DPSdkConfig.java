package com.bytedance.sdk.dp;

/**
 * Stand-in for the content SDK's config: here only the text style of article lists.
 */
public class DPSdkConfig {

    public enum ArticleDetailListTextStyle {
        FONT_NORMAL, FONT_XL
    }
}

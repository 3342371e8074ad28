package com.bytedance.sdk.dp;

/**
 * Stand-in for the content SDK's profile widget params, as the favourites pages read them.
 */
public class DPWidgetUserProfileParam {

    public String mScene = "";
    /** The draw page's listener, handed on to the draw page untouched. */
    public Object mIDPDrawListener;
    public boolean mDisableLuckView;
    /** How a drama opened from the page shows its detail. */
    public DPDramaDetailConfig mDramaDetailConfig = DPDramaDetailConfig.obtain("common");
    /** Page size in dp; used when both are positive. */
    public int mWidth;
    public int mHeight;
}

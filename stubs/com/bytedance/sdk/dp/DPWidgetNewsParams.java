package com.bytedance.sdk.dp;

/**
 * Stand-in for the content SDK's news widget params: the fields the news tabs screen reads.
 */
public class DPWidgetNewsParams {
    /** True hides the luck entry above the tabs. */
    public boolean mDisableLuckView;
    /** The scene the channels are asked for. */
    public String mScene = "";
    /** Pages kept on each side of the current one; 0 or less keeps every channel. */
    public int mOffscreenPageLimit;
}

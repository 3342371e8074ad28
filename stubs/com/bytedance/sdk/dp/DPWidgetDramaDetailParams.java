// Stand-in for the content SDK's drama detail request: which drama, from which episode.
package com.bytedance.sdk.dp;

public class DPWidgetDramaDetailParams {
    public enum DPDramaEnterFrom { DEFAULT }

    public long id;
    /** 1-based episode to start with. */
    public int index = 1;
    /** Milliseconds already watched of the first episode. */
    public int mCurrentDuration;
    public String mFromGid;
    DPDramaDetailConfig config;
    DPDramaEnterFrom from = DPDramaEnterFrom.DEFAULT;

    public static DPWidgetDramaDetailParams obtain() {
        return new DPWidgetDramaDetailParams();
    }

    public DPWidgetDramaDetailParams detailConfig(DPDramaDetailConfig config) {
        this.config = config;
        return this;
    }

    public DPWidgetDramaDetailParams from(DPDramaEnterFrom from) {
        this.from = from;
        return this;
    }
}

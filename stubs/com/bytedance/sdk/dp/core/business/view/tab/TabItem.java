package com.bytedance.sdk.dp.core.business.view.tab;

/**
 * Stand-in for the content SDK's tab item: one channel tab of a TabPagerAdapter.
 */
public class TabItem {
    private final NewsPagerSlidingTab.Tab tab;

    public TabItem(NewsPagerSlidingTab.Tab tab) {
        this.tab = tab;
    }

    public NewsPagerSlidingTab.Tab getTab() {
        return tab;
    }
}

/*
 * Hosts the tabbed news screen: a sliding tab strip over a view pager whose pages are per-channel
 * NewsFeedFragment instances. Channels come from NewsChannelProvider for the widget's scene and
 * become TabItems. The pager adapter builds each page through tabFactory with the channel's
 * category and index. currentPosition, kept up to date by the page listener, picks the child that
 * receives refresh, scroll-to-top, visibility and detach calls. A bus listener retitles the
 * personal-recommendation tab when that setting changes. params, supplied by setParams, keys the
 * tab visibility state and the ad cleanup.
 */
package com.bytedance.sdk.dp.proguard.newstab;

import android.app.FragmentManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.bytedance.sdk.dp.DPLuck;
import com.bytedance.sdk.dp.DPSdkConfig;
import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.core.DevInfo;
import com.bytedance.sdk.dp.core.LuckInfo;
import com.bytedance.sdk.dp.core.business.base.BaseContract;
import com.bytedance.sdk.dp.core.business.base.BaseFragment;
import com.bytedance.sdk.dp.core.business.base.MvpFragment;
import com.bytedance.sdk.dp.core.business.view.tab.NewsPagerSlidingTab;
import com.bytedance.sdk.dp.core.business.view.tab.NewsViewPager;
import com.bytedance.sdk.dp.core.business.view.tab.TabItem;
import com.bytedance.sdk.dp.core.business.view.tab.TabPagerAdapter;
import com.bytedance.sdk.dp.dpsdk_lite.R;
import com.bytedance.sdk.dp.proguard.ad.AdManager;
import com.bytedance.sdk.dp.proguard.bus.Event;
import com.bytedance.sdk.dp.proguard.bus.EventBus;
import com.bytedance.sdk.dp.proguard.bus.EventListener;
import com.bytedance.sdk.dp.proguard.channel.NewsChannelProvider;
import com.bytedance.sdk.dp.proguard.event.PersonalRecChangedEvent;
import com.bytedance.sdk.dp.proguard.model.ChannelResponse;
import com.bytedance.sdk.dp.proguard.settings.NewsConfig;
import com.bytedance.sdk.dp.utils.DimensionUtils;
import com.bytedance.sdk.dp.utils.LG;

import java.util.ArrayList;
import java.util.List;

public class NewsTabsFragment extends MvpFragment implements NewsContract.NewsView {

    private NewsPagerSlidingTab tabStrip;
    private NewsViewPager viewPager;
    private TabPagerAdapter tabAdapter;
    private DPWidgetNewsParams params;
    /**
     * Filled by loadChannels from the provider and read once by buildChannels when the pager is
     * built.
     */
    private List<ChannelResponse.NewsChannelInfo> channels = new ArrayList<>();
    private String selectedCategory = null;
    private int initialPosition = -1;
    /**
     * Index of the page shown now. It starts at 0 and is set in setupViewPager and by
     * pageChangeListener.
     */
    private int currentPosition;

    @Override
    protected BaseContract.Presenter initPresenter() {
        return createPresenter();
    }

    @Override
    protected void onInit() {
        super.onInit();
    }

    protected NewsPresenter createPresenter() {
        return new NewsPresenter();
    }

    @Override
    protected Object getContentLayout() {
        return R.layout.ttdp_news_frag_tabs;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Channels are loaded before initView runs buildChannels, and the listener is registered
        // here; it is unregistered in onDetach.
        loadChannels();
        EventBus.getInstance().register(eventListener);
    }

    @Override
    protected void initView(final View rootView) {
        // params must already be set through setParams, since it is dereferenced here without a
        // null check.
        if (!params.mDisableLuckView) {
            addView(LuckInfo.createLuckView(getContext(), DPLuck.SCENE_NEWS_FEED_TABS));
        }
        tabStrip = (NewsPagerSlidingTab) findView(R.id.ttdp_news_tab_channel);
        viewPager = (NewsViewPager) findView(R.id.ttdp_news_vp_content);
        // The pager is given its adapter and tabs before setupTabs binds the strip to it.
        setupViewPager();
        setupTabs();
        if (!params.mDisableLuckView && LuckInfo.sNewsListener != null) {
            LuckInfo.sNewsListener.onNotifyToast();
        }
    }

    private void setupTabs() {
        tabStrip.setTabTextColorNormal(getResources().getColor(R.color.ttdp_news_tab_text_color));
        // Color.parseColor throws IllegalArgumentException if the configured color string cannot
        // be parsed.
        tabStrip.setTabTextColorSelected(Color.parseColor(NewsConfig.getInstance().getChannelSelectedColor()));
        tabStrip.setIndicatorColor(Color.parseColor(NewsConfig.getInstance().getChannelIndicatorColor()));
        tabStrip.setRoundCornor(true);
        tabStrip.setEnableIndicatorAnim(true);
        tabStrip.setIndicatorWidth(DimensionUtils.dp2px(20.0f));
        // With the extra-large article font style, the channel text is scaled to 1.3 times its
        // dimension resource.
        if (DevInfo.sArticleDetailListFontStyle == DPSdkConfig.ArticleDetailListTextStyle.FONT_XL) {
            tabStrip.setTextSize((int)(tabStrip.getContext().getResources().getDimension(
                    R.dimen.ttdp_news_channel_text_size) * 1.3f));
        }
        tabStrip.setViewPager(viewPager);
        tabStrip.setOnPageChangeListener(pageChangeListener);
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Only the index is tracked here; visibility forwarding reads it later.
            if (currentPosition != position) {
                currentPosition = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility changes are forwarded only to the current page's fragment, not to the other
        // cached pages.
        if (tabAdapter != null && currentPosition >= 0) {
            BaseFragment f = tabAdapter.getFragment(currentPosition);
            if (f != null) {
                f.setUserVisibleHint(isVisibleToUser);
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (tabAdapter != null && currentPosition >= 0) {
            BaseFragment f = tabAdapter.getFragment(currentPosition);
            if (f != null) {
                f.onHiddenChanged(hidden);
            }
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        if (params != null) {
            // The visibility flag is keyed by params.hashCode(), the same key destroy() uses to
            // remove ads. Every child then rechecks its own visibility.
            TabLifecycle.getInstance().setVisible(params.hashCode(), true);
        }
        // This relies on tabAdapter having been created in initView before the fragment becomes
        // visible.
        for (int i = 0; i < tabAdapter.getFragmentCount(); i++) {
            tabAdapter.getFragment(i).dispatchVisibility();
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        if (params != null) {
            TabLifecycle.getInstance().setVisible(params.hashCode(), false);
        }
        for (int i = 0; i < tabAdapter.getFragmentCount(); i++) {
            tabAdapter.getFragment(i).dispatchVisibility();
        }
    }

    private void loadChannels() {
        channels.clear();
        // A null params falls back to an empty scene name.
        channels.addAll(NewsChannelProvider.getChannels(params == null ? "" : params.mScene));
    }

    public void setupViewPager() {
        // The adapter takes the child fragment manager of whichever fragment kind this is, so the
        // pages are nested under this fragment.
        if (isSupportFragment()) {
            tabAdapter = new TabPagerAdapter(getHostActivity(),
                    supportFragment.getChildFragmentManager(), tabFactory);
        } else {
            FragmentManager fm = platformFragment.getChildFragmentManager();
            tabAdapter = new TabPagerAdapter(getHostActivity(), fm, tabFactory);
        }

        List<TabItem> channelList = buildChannels();

        // 初始化 viewPager
        viewPager.setAdapter(tabAdapter);
        if (channelList == null || channelList.isEmpty()) {
            return;
        }
        // 左右预加载页面的个数
        viewPager.setOffscreenPageLimit(computeOffscreenLimit(channelList.size()));
        tabAdapter.setTabs(channelList);

        tabAdapter.notifyDataSetChanged();

        // Position comes from the selected category and falls back to 0.
        currentPosition = getSelectedPosition();

        // A saved "last_selected_item_pos" argument takes priority over the category-derived
        // position and is applied without animation; currentPosition follows it.
        if (getArguments() != null && getArguments().containsKey("last_selected_item_pos")) {
            viewPager.setCurrentItem(getArguments().getInt("last_selected_item_pos"), false);
            currentPosition = viewPager.getCurrentItem();
        } else {
            viewPager.setCurrentItem(currentPosition);
        }
    }

    /**
     * 构建channels
     */
    private List<TabItem> buildChannels() {
        final List<TabItem> list = new ArrayList<>();
        // Returns null, not an empty list, when no channels were loaded; setupViewPager handles
        // both.
        if (channels.isEmpty()) {
            return null;
        }
        for (ChannelResponse.NewsChannelInfo info : channels) {
            TabItem item = new TabItem(new NewsPagerSlidingTab.Tab(info.getName(), info.getCategory()));
            // Tabs titled "推荐" become "首页" when personal rec is 0, and the reverse happens when it
            // is 1. Any other value leaves the title unchanged. Both checks cannot fire for one
            // tab, because they need different values.
            if ("推荐".contentEquals(item.getTab().getTitle()) && NewsConfig.getInstance().getPersonalRec() == 0) {
                item.getTab().setTitle("首页");
            }
            if ("首页".contentEquals(item.getTab().getTitle()) && NewsConfig.getInstance().getPersonalRec() == 1) {
                item.getTab().setTitle("推荐");
            }
            list.add(item);
        }
        return list;
    }

    private int getSelectedPosition() {
        int position = 0;
        // A category the adapter cannot find yields a negative position, which is clamped to 0.
        if (getSelectedCategory() != null && tabAdapter != null) {
            position = getPositionOf(getSelectedCategory());
            if (position < 0) {
                position = 0;
            }
        }
        return position;
    }

    public String getSelectedCategory() {
        String categoryName;
        // Priority order: a non-empty selectedCategory, then the category at initialPosition if it
        // is non-negative, then getDefaultCategory(), which subclasses may override.
        if (!TextUtils.isEmpty(selectedCategory)) {
            categoryName = selectedCategory;
        } else if (initialPosition >= 0) {
            categoryName = getCategoryName(initialPosition);
        } else {
            categoryName = getDefaultCategory();
        }
        return categoryName;
    }

    protected String getDefaultCategory() {
        return "";
    }

    protected String getCategoryName(int position) {
        return tabAdapter.getCategory(position);
    }

    protected int getPositionOf(String category) {
        return tabAdapter.getPosition(category);
    }

    private EventListener eventListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            if (event instanceof PersonalRecChangedEvent) {
                // 修改tab标签
                LG.d("PersonalRec", "personal rec has been changed, event received");
                if (tabAdapter != null) {
                    // Only the first tab carrying either recommendation title is retitled; if
                    // neither title is present nothing changes.
                    int index = -1;
                    for (int i = 0; i < tabAdapter.getCount(); i++) {
                        NewsPagerSlidingTab.Tab item = tabAdapter.getTab(i);
                        if ("推荐".contentEquals(item.getTitle()) || "首页".contentEquals(item.getTitle())) {
                            index = i;
                            break;
                        }
                    }
                    if (index < 0) {
                        return;
                    }
                    int value = NewsConfig.getInstance().getPersonalRec();
                    LG.d("PersonalRec", "personal rec has been changed, event received, value = " + value);
                    // Unlike buildChannels, every value other than 1 gives "首页" here.
                    if (value == 1) {
                        tabAdapter.getTab(index).setTitle("推荐");
                    } else {
                        tabAdapter.getTab(index).setTitle("首页");
                    }
                }
            }
        }
    };

    @Override
    public void onNewsLoaded(final boolean isAd, final List items) {

    }

    public void setParams(DPWidgetNewsParams params) {
        this.params = params;
    }

    private int computeOffscreenLimit(final int channelCount) {
        // The configured limit wins when positive and is then clamped to 1 through channelCount.
        // For example, with 6 channels a limit of 3 gives 3, a limit of 0 gives 6 and a limit of
        // 10 gives 6.
        int limit = channelCount;
        if (params != null && params.mOffscreenPageLimit > 0) {
            limit = params.mOffscreenPageLimit;
        }
        if (limit < 1) {
            limit = 1;
        }
        if (limit > channelCount) {
            limit = channelCount;
        }
        return limit;
    }

    @Override
    public void refresh() {
        // Skipped while the host activity is missing or finishing, so no page is touched during
        // teardown.
        if (getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }
        if (tabAdapter != null) {
            tabAdapter.refresh(currentPosition);
        }
    }

    @Override
    public void scrollToTop() {
        if (getHostActivity() == null || getHostActivity().isFinishing()) {
            return;
        }
        if (tabAdapter != null) {
            tabAdapter.scrollToTop(currentPosition);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getInstance().unregister(eventListener);
        if (tabAdapter != null && currentPosition >= 0) {
            BaseFragment f = tabAdapter.getFragment(currentPosition);
            if (f instanceof NewsFeedFragment) {
                ((NewsFeedFragment) f).onParentDetach();
            }
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (params != null) {
            AdManager.getInstance().removeAds(params.hashCode());
        }
    }

    /**
     * tab 内容的 Fragment 工厂
     */
    private TabPagerAdapter.FragmentFactory tabFactory =
            new TabPagerAdapter.FragmentFactory() {
                @Override
                public BaseFragment createFragment(final boolean isViewPager, int pos) {
                    // Every page shares this fragment's params, and its visibility check defers to
                    // whether this parent fragment is visible.
                    NewsFeedFragment fragment = new NewsFeedFragment(params, true);
                    fragment.setVisibilityChecker(new VisibilityChecker() {
                        @Override
                        public boolean isParentVisible() {
                            return isFragmentVisible();
                        }
                    });
                    NewsPagerSlidingTab.Tab chInfo = tabAdapter.getTab(pos);
                    // "__all__" is used when the tab is missing or has an empty category.
                    String category = "__all__";
                    if (chInfo != null && !TextUtils.isEmpty(chInfo.getCategory())) {
                        category = chInfo.getCategory();
                    }
                    Bundle args = new Bundle();
                    args.putString("key_category", category);
                    args.putInt("key_tabs_index", pos);
                    // The flag picks which of the NewsFeedFragment's two underlying fragment
                    // objects receives the arguments.
                    if (isViewPager) {
                        fragment.getFragment().setArguments(args);
                    } else {
                        fragment.getFragment2().setArguments(args);
                    }

                    return fragment;
                }
            };
}

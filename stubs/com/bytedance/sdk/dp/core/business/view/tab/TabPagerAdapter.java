package com.bytedance.sdk.dp.core.business.view.tab;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bytedance.sdk.dp.core.business.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the content SDK's tab pager adapter: one page per tab, made by the factory on first
 * use and kept by position, added to the given AndroidX or platform fragment manager. Pages
 * leaving the offscreen range are detached; the current page alone is hinted visible.
 */
public class TabPagerAdapter extends PagerAdapter {

    public interface FragmentFactory {
        /** isViewPager is true when the page goes to an AndroidX fragment manager. */
        BaseFragment createFragment(boolean isViewPager, int pos);
    }

    private final androidx.fragment.app.FragmentManager supportManager;
    private final android.app.FragmentManager platformManager;
    private final FragmentFactory factory;
    private final List<TabItem> tabs = new ArrayList<>();
    private final SparseArray<BaseFragment> fragments = new SparseArray<>();
    private androidx.fragment.app.FragmentTransaction supportTransaction;
    private android.app.FragmentTransaction platformTransaction;
    private BaseFragment primary;

    public TabPagerAdapter(Context context, androidx.fragment.app.FragmentManager fm, FragmentFactory factory) {
        this.supportManager = fm;
        this.platformManager = null;
        this.factory = factory;
    }

    public TabPagerAdapter(Context context, android.app.FragmentManager fm, FragmentFactory factory) {
        this.supportManager = null;
        this.platformManager = fm;
        this.factory = factory;
    }

    public void setTabs(List<TabItem> items) {
        tabs.clear();
        fragments.clear();
        if (items != null) {
            tabs.addAll(items);
        }
    }

    public NewsPagerSlidingTab.Tab getTab(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position).getTab() : null;
    }

    public String getCategory(int position) {
        NewsPagerSlidingTab.Tab tab = getTab(position);
        return tab == null ? null : tab.getCategory();
    }

    /** The position of the tab with this category, or -1. */
    public int getPosition(String category) {
        for (int i = 0; i < tabs.size(); i++) {
            if (category != null && category.equals(tabs.get(i).getTab().getCategory())) {
                return i;
            }
        }
        return -1;
    }

    /** The page at a tab position, made on first use; null outside the tabs. */
    public BaseFragment getFragment(int position) {
        if (position < 0 || position >= tabs.size()) {
            return null;
        }
        BaseFragment fragment = fragments.get(position);
        if (fragment == null) {
            fragment = factory.createFragment(supportManager != null, position);
            fragments.put(position, fragment);
        }
        return fragment;
    }

    /** Pages that getFragment answers for: one per tab. */
    public int getFragmentCount() {
        return tabs.size();
    }

    public void refresh(int position) {
        BaseFragment fragment = getFragment(position);
        if (fragment != null) {
            fragment.refresh();
        }
    }

    public void scrollToTop(int position) {
        BaseFragment fragment = getFragment(position);
        if (fragment != null) {
            fragment.scrollToTop();
        }
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        NewsPagerSlidingTab.Tab tab = getTab(position);
        return tab == null ? null : tab.getTitle();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        BaseFragment fragment = getFragment(position);
        String tag = "tab:" + container.getId() + ":" + position;
        if (supportManager != null) {
            if (supportTransaction == null) {
                supportTransaction = supportManager.beginTransaction();
            }
            androidx.fragment.app.Fragment f = fragment.getFragment();
            if (f.isDetached()) {
                supportTransaction.attach(f);
            } else if (!f.isAdded()) {
                supportTransaction.add(container.getId(), f, tag);
            }
        } else {
            if (platformTransaction == null) {
                platformTransaction = platformManager.beginTransaction();
            }
            android.app.Fragment f = fragment.getFragment2();
            if (f.isDetached()) {
                platformTransaction.attach(f);
            } else if (!f.isAdded()) {
                platformTransaction.add(container.getId(), f, tag);
            }
        }
        if (fragment != primary) {
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        BaseFragment fragment = (BaseFragment) object;
        if (supportManager != null) {
            if (supportTransaction == null) {
                supportTransaction = supportManager.beginTransaction();
            }
            supportTransaction.detach(fragment.getFragment());
        } else {
            if (platformTransaction == null) {
                platformTransaction = platformManager.beginTransaction();
            }
            platformTransaction.detach(fragment.getFragment2());
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        BaseFragment fragment = (BaseFragment) object;
        if (fragment != primary) {
            if (primary != null) {
                primary.setUserVisibleHint(false);
            }
            fragment.setUserVisibleHint(true);
            primary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (supportTransaction != null) {
            supportTransaction.commitNowAllowingStateLoss();
            supportTransaction = null;
        }
        if (platformTransaction != null) {
            platformTransaction.commitNowAllowingStateLoss();
            platformTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        BaseFragment fragment = (BaseFragment) object;
        View pageView = fragment.isSupportFragment() ? fragment.getFragment().getView()
                : fragment.getFragment2().getView();
        return pageView == view;
    }
}

/*
 * A fragment whose content is a plain vertical RecyclerView built in code. It relies on its base
 * class for visibility and, when hosted in tabs, adds the host's visibility and a detach flag to
 * that check. refresh and scrollToTop share toTop, and visibility changes are only logged.
 */
package com.bytedance.sdk.dp.proguard.newstab;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.sdk.dp.DPWidgetNewsParams;
import com.bytedance.sdk.dp.core.business.base.BaseFragment;
import com.bytedance.sdk.dp.utils.LG;

/**
 * One channel's page of the news tabs: made with the tabs' params, it reads its category and tab
 * index from the arguments "key_category" and "key_tabs_index". In tabs it is visible only while
 * its tabs host is (its VisibilityChecker) and until that host detaches. Refresh and scroll-to-top
 * bring its list back to the first item; each is logged under the tag "NewsFeedFragment" with the
 * page's category and index.
 */
public class NewsFeedFragment extends BaseFragment {
    private final DPWidgetNewsParams params;
    private final boolean inTabs;
    /**
     * Supplied by the tabs host; when it is null, only the base check and the detach flag decide.
     */
    private VisibilityChecker visibilityChecker;
    /**
     * Set once by onParentDetach and never cleared, so a page in tabs stays invisible from then
     * on.
     */
    private boolean parentDetached;
    /**
     * Default category, used when the arguments are missing or lack key_category.
     */
    private String category = "__all__";
    private int tabIndex;
    private RecyclerView listView;

    public NewsFeedFragment(DPWidgetNewsParams params, boolean inTabs) {
        this.params = params;
        this.inTabs = inTabs;
    }

    public void setVisibilityChecker(VisibilityChecker checker) {
        visibilityChecker = checker;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            // Passing the current value as the default keeps "__all__" when the key is absent.
            category = args.getString("key_category", category);
            tabIndex = args.getInt("key_tabs_index", 0);
        }
    }

    @Override
    protected Object getContentLayout() {
        // No adapter is set here; the list is kept so that toTop can reset its scroll position.
        listView = new RecyclerView(getContext());
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        return listView;
    }

    @Override
    protected boolean checkVisible() {
        // Outside tabs, the base class alone decides.
        if (!inTabs) {
            return super.checkVisible();
        }
        return super.checkVisible() && !parentDetached
                && (visibilityChecker == null || visibilityChecker.isParentVisible());
    }

    /** The tabs host is detaching: the page is no longer shown. */
    public void onParentDetach() {
        parentDetached = true;
        // The flag is set first, so the dispatch that follows sees checkVisible return false when
        // in tabs.
        dispatchVisibility();
    }

    @Override
    public void refresh() {
        LG.d("NewsFeedFragment", "refresh " + category + " " + tabIndex);
        toTop();
    }

    @Override
    public void scrollToTop() {
        LG.d("NewsFeedFragment", "scrollToTop " + category + " " + tabIndex);
        toTop();
    }

    private void toTop() {
        // listView is null until getContentLayout has run, so a refresh before then does nothing.
        if (listView != null) {
            listView.scrollToPosition(0);
        }
    }

    @Override
    protected void onVisible() {
        LG.d("NewsFeedFragment", "visible " + category + " " + tabIndex);
    }

    @Override
    protected void onInvisible() {
        LG.d("NewsFeedFragment", "invisible " + category + " " + tabIndex);
    }
}

package com.bytedance.sdk.dp.core.business.base;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.bytedance.sdk.dp.utils.InnerManager;

/**
 * Stand-in for the content SDK's base page. One page object is handed to a host either as an
 * AndroidX fragment ({@link #getFragment()}) or as a platform fragment ({@link #getFragment2()});
 * both forward their lifecycle here. The page is visible while resumed, hinted visible and not
 * hidden; {@link #onVisible()} and {@link #onInvisible()} follow that state.
 */
public abstract class BaseFragment {

    protected androidx.fragment.app.Fragment supportFragment;
    protected android.app.Fragment platformFragment;
    protected View rootView;

    private LifecycleRegistry viewLifecycle;
    private final LifecycleOwner viewLifecycleOwner = new LifecycleOwner() {
        @Override
        public Lifecycle getLifecycle() {
            return viewLifecycle;
        }
    };
    private boolean resumed;
    private boolean hidden;
    private boolean userVisible = true;
    private boolean visible;

    /** The page as an AndroidX fragment, to add to a FragmentActivity or a parent fragment. */
    public androidx.fragment.app.Fragment getFragment() {
        if (supportFragment == null) {
            SupportFragment f = new SupportFragment();
            f.page = this;
            supportFragment = f;
        }
        return supportFragment;
    }

    /** The page as a platform fragment. */
    public android.app.Fragment getFragment2() {
        if (platformFragment == null) {
            PlatformFragment f = new PlatformFragment();
            f.page = this;
            platformFragment = f;
        }
        return platformFragment;
    }

    public boolean isSupportFragment() {
        return supportFragment != null;
    }

    protected Object getContentLayout() {
        return null;
    }

    /** A layout id or a ready view; defaults to {@link #getContentLayout()}. */
    protected Object getLayoutId() {
        return getContentLayout();
    }

    protected void onInit() {
    }

    protected void initData(Bundle savedInstanceState) {
    }

    protected void initView(View rootView) {
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onResume() {
        resumed = true;
        viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
        dispatchVisibility();
    }

    public void onPause() {
        resumed = false;
        dispatchVisibility();
        viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
    }

    public void onDestroyView() {
        viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
    }

    public void onDetach() {
    }

    public void destroy() {
    }

    /** Reloads the page's content; pages with content override it. */
    public void refresh() {
    }

    /** Scrolls the page's content back to its start; pages with content override it. */
    public void scrollToTop() {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        dispatchVisibility();
    }

    public void onHiddenChanged(boolean hidden) {
        this.hidden = hidden;
        dispatchVisibility();
    }

    public boolean isFragmentVisible() {
        return visible;
    }

    /** Re-checks the visibility and calls onVisible or onInvisible when it changed. */
    public void dispatchVisibility() {
        boolean now = checkVisible();
        if (now != visible) {
            visible = now;
            if (now) {
                onVisible();
            } else {
                onInvisible();
            }
        }
    }

    /** The visibility dispatchVisibility applies: resumed, hinted visible and not hidden. */
    protected boolean checkVisible() {
        return resumed && userVisible && !hidden;
    }

    protected void onVisible() {
    }

    protected void onInvisible() {
    }

    /** Lives from the view's creation to onDestroyView. */
    protected LifecycleOwner getLifecycleOwner() {
        return viewLifecycleOwner;
    }

    public View findView(int id) {
        return rootView == null ? null : rootView.findViewById(id);
    }

    public void addView(View view) {
        if (rootView instanceof ViewGroup && view != null) {
            ((ViewGroup) rootView).addView(view);
        }
    }

    public Context getContext() {
        if (supportFragment != null) {
            return supportFragment.getContext();
        }
        return platformFragment == null ? null : platformFragment.getActivity();
    }

    /** The host's context, or the SDK's application context while detached. */
    public Context getHostContext() {
        Context context = getContext();
        return context != null ? context : InnerManager.getContext();
    }

    public Activity getHostActivity() {
        if (supportFragment != null) {
            return supportFragment.getActivity();
        }
        return platformFragment == null ? null : platformFragment.getActivity();
    }

    public Resources getResources() {
        return getHostContext().getResources();
    }

    public Bundle getArguments() {
        if (supportFragment != null) {
            return supportFragment.getArguments();
        }
        return platformFragment == null ? null : platformFragment.getArguments();
    }

    void performCreate(Context context, Bundle savedInstanceState) {
        InnerManager.init(context);
        onInit();
        initData(savedInstanceState);
    }

    View performCreateView(LayoutInflater inflater, ViewGroup container) {
        Object layout = getLayoutId();
        if (layout instanceof Integer) {
            rootView = inflater.inflate((Integer) layout, container, false);
        } else if (layout instanceof View) {
            rootView = (View) layout;
        }
        viewLifecycle = new LifecycleRegistry(viewLifecycleOwner);
        viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
        initView(rootView);
        return rootView;
    }

    void performStart() {
        viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    void performStop() {
        viewLifecycle.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
    }

    /** The AndroidX face of a page; it forwards its lifecycle to the page. */
    public static class SupportFragment extends androidx.fragment.app.Fragment {
        BaseFragment page;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            page.performCreate(requireContext(), savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return page.performCreateView(inflater, container);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            page.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            page.performStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            page.onResume();
        }

        @Override
        public void onPause() {
            page.onPause();
            super.onPause();
        }

        @Override
        public void onStop() {
            page.performStop();
            super.onStop();
        }

        @Override
        public void onDestroyView() {
            page.onDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            page.destroy();
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            page.onDetach();
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (page != null) {
                page.setUserVisibleHint(isVisibleToUser);
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            page.onHiddenChanged(hidden);
        }
    }

    /** The platform face of a page; it forwards its lifecycle to the page. */
    public static class PlatformFragment extends android.app.Fragment {
        BaseFragment page;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            page.performCreate(getActivity(), savedInstanceState);
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return page.performCreateView(inflater, container);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            page.onViewCreated(view, savedInstanceState);
        }

        @Override
        public void onStart() {
            super.onStart();
            page.performStart();
        }

        @Override
        public void onResume() {
            super.onResume();
            page.onResume();
        }

        @Override
        public void onPause() {
            page.onPause();
            super.onPause();
        }

        @Override
        public void onStop() {
            page.performStop();
            super.onStop();
        }

        @Override
        public void onDestroyView() {
            page.onDestroyView();
            super.onDestroyView();
        }

        @Override
        public void onDestroy() {
            page.destroy();
            super.onDestroy();
        }

        @Override
        public void onDetach() {
            super.onDetach();
            page.onDetach();
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            super.setUserVisibleHint(isVisibleToUser);
            if (page != null) {
                page.setUserVisibleHint(isVisibleToUser);
            }
        }

        @Override
        public void onHiddenChanged(boolean hidden) {
            super.onHiddenChanged(hidden);
            page.onHiddenChanged(hidden);
        }
    }
}

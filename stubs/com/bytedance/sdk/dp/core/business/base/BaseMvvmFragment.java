package com.bytedance.sdk.dp.core.business.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import java.lang.reflect.ParameterizedType;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the content SDK's view-model page. The view model is made from the first type
 * argument; the host hands over the widget params and the report params with
 * {@link #setParams(Object, Map)} before adding the page. Views are built in initViews, then
 * bindViewModel and initData run once the view is created.
 */
public abstract class BaseMvvmFragment<VM extends BaseViewModel, P> extends BaseFragment {

    public VM viewModel;
    public P params;
    protected Map<String, Object> extraParams = new HashMap<>();
    /** The same map as {@link #extraParams}. */
    protected Map<String, Object> reportParams = extraParams;

    public void setParams(P params, Map<String, Object> extraParams) {
        this.params = params;
        if (extraParams != null) {
            this.extraParams = extraParams;
            this.reportParams = extraParams;
        }
    }

    @Override
    protected void onInit() {
        super.onInit();
        if (viewModel == null) {
            viewModel = createViewModel();
        }
    }

    @SuppressWarnings("unchecked")
    private VM createViewModel() {
        Class<?> c = getClass();
        while (!(c.getGenericSuperclass() instanceof ParameterizedType)
                || ((ParameterizedType) c.getGenericSuperclass()).getRawType() != BaseMvvmFragment.class) {
            c = c.getSuperclass();
        }
        Class<?> type = (Class<?>) ((ParameterizedType) c.getGenericSuperclass()).getActualTypeArguments()[0];
        try {
            return (VM) type.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + type, e);
        }
    }

    @Override
    protected void initView(View rootView) {
        initViews(rootView);
    }

    protected void initViews(View rootView) {
    }

    protected View findById(int id) {
        return findView(id);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViewModel();
        initData();
    }

    protected void bindViewModel() {
        viewModel.loading.observe(getLifecycleOwner(), loading -> {
            if (Boolean.TRUE.equals(loading)) {
                showLoading();
            } else {
                hideLoading();
            }
        });
    }

    protected void initData() {
    }

    public void showLoading() {
    }

    public void hideLoading() {
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        onShow();
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        onHide();
    }

    protected void onShow() {
        onFragmentShow();
    }

    protected void onHide() {
        onFragmentHide();
    }

    protected void onFragmentShow() {
    }

    protected void onFragmentHide() {
    }

    /** Leaves the page as the back key would: the host pops its back stack or finishes. */
    public void closePage() {
        Activity activity = getHostActivity();
        if (activity != null) {
            activity.onBackPressed();
        }
    }

    public void goBack() {
        closePage();
    }
}

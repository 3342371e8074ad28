package com.bytedance.sdk.dp.core.business.base;

/**
 * Stand-in for the content SDK's MVP page: its presenter is made in onInit, attached to the page
 * when the page is the presenter's view, and detached on destroy.
 */
public abstract class MvpFragment extends BaseFragment {
    protected BaseContract.Presenter mPresenter;

    protected abstract BaseContract.Presenter initPresenter();

    @Override
    protected void onInit() {
        super.onInit();
        mPresenter = initPresenter();
        if (mPresenter != null && this instanceof BaseContract.View) {
            mPresenter.attachView((BaseContract.View) this);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        if (mPresenter != null) {
            mPresenter.detachView();
            mPresenter = null;
        }
    }
}

/*
 * Keeps a single view reference between attachView and detachView. attachView casts, so a view
 * that is not a NewsView throws ClassCastException.
 */
package com.bytedance.sdk.dp.proguard.newstab;

import com.bytedance.sdk.dp.core.business.base.BaseContract;

/**
 * Presenter of the news tabs screen: holds its NewsView while the screen lives.
 */
public class NewsPresenter implements BaseContract.Presenter {
    private NewsContract.NewsView view;

    @Override
    public void attachView(BaseContract.View view) {
        this.view = (NewsContract.NewsView) view;
    }

    @Override
    public void detachView() {
        view = null;
    }
}

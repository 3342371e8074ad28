/*
 * Defines the view callback that the news presenter talks to. The items list is raw-typed, so
 * callers cast its elements.
 */
package com.bytedance.sdk.dp.proguard.newstab;

import com.bytedance.sdk.dp.core.business.base.BaseContract;

import java.util.List;

/**
 * The news screens' MVP contract.
 */
public interface NewsContract {

    interface NewsView extends BaseContract.View {
        /** Items of a loaded news page; isAd tells ad items from news. */
        void onNewsLoaded(boolean isAd, List items);
    }
}

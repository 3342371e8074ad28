package com.bytedance.sdk.dp.core.business.base;

/**
 * Stand-in for the content SDK's MVP contract: a presenter is attached to its view while the
 * view's fragment lives.
 */
public interface BaseContract {

    interface View {
    }

    interface Presenter {
        void attachView(View view);

        void detachView();
    }
}

/*
 * Holds the activity and auth helper for one login page type and applies that type's look: init
 * returns a config only for FULL_PORT, and configAuthPage then sets the auth page title from a
 * string resource.
 */
package com.mitario.duanjumodule.aliLogin;

import android.app.Activity;

import com.duanjup.cmwhtaqi.R;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;

/**
 * The look of the one-key login auth page for one page type.
 */
public class BaseUIConfig {
    /** Full-screen portrait page, the one type the app uses. */
    public static final int FULL_PORT = 1;

    private final Activity mActivity;
    private final PhoneNumberAuthHelper mAuthHelper;

    private BaseUIConfig(Activity activity, PhoneNumberAuthHelper authHelper) {
        mActivity = activity;
        mAuthHelper = authHelper;
    }

    /** Null for a page type that has no config. */
    public static BaseUIConfig init(int type, Activity activity, PhoneNumberAuthHelper authHelper) {
        // Any other type gives null, so callers must check before calling configAuthPage.
        return type == FULL_PORT ? new BaseUIConfig(activity, authHelper) : null;
    }

    public void configAuthPage() {
        mAuthHelper.setAuthPageTitle(mActivity.getString(R.string.login_auth_title));
    }
}

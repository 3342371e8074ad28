/*
 * Routes a login request either to a one-key phone login through AliOneKeyLoginUtil or to an SMS
 * code screen (DialogLoginActivity), and reports the result to the web page and to an optional
 * listener. A single shared instance holds the latest activity, the one-key switch, a review-mode
 * flag and the result listener, so getInstance must run before any other call to set the activity.
 * openLogin stores the flags and calls login, and a failed phone-number lookup falls back to the
 * SMS screen. callbackH5 sends the result to the H5 side through SJActivity.callBack and then runs
 * notifyLoginSuccess, which updates the stored user before calling the listener.
 */
package com.mitario.duanjumodule.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.duanjup.cmwhtaqi.SJActivity;
import com.mitario.duanjumodule.aliLogin.AliOneKeyLoginUtil;
import com.mitario.duanjumodule.user.UserInfo;
import com.mitario.duanjumodule.user.UserManager;

import java.util.Map;

/**
 * 登录管理器
 */
public class LoginManager {
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a
     * half-built instance.
     */
    private static volatile LoginManager instance;
    /**
     * Read by login() on every call and overwritten by each openLogin, so a direct login() call
     * reuses the last value passed in.
     */
    private int mOpenOnekeyLogin = 1; //是否开启一键登录，1开启，其他值关闭
    /**
     * Only the two-argument openLogin changes this; the one-argument form keeps whatever value was
     * set before.
     */
    private boolean mShenHeMode = false;
    private LoginManager.LoginResultListener mLoginResultListener;
    private Activity mActivity;

    private LoginManager(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Each call's activity replaces the one kept before, which may have finished; dialogs and SDK
     * calls use the latest.
     */
    public static LoginManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(activity);
                }
            }
        }
        instance.mActivity = activity;
        return instance;
    }

    /**
     * 开启登录
     *
     * @param openOnekeyLogin 是否开启一键登录，1开启，其他值关闭
     */
    public void openLogin(int openOnekeyLogin) {
        mOpenOnekeyLogin = openOnekeyLogin;
        login();
    }

    /**
     * 开启登录
     *
     * @param openOnekeyLogin 是否开启一键登录，1开启，其他值关闭
     * @param shenhe          是否为审核模式
     */
    public void openLogin(int openOnekeyLogin, boolean shenhe) {
        mOpenOnekeyLogin = openOnekeyLogin;
        mShenHeMode = shenhe;
        login();
    }


    // 登录
    public void login() {
        // Only the exact value 1 picks one-key login; for example 0 or 2 both open the SMS code
        // screen.
        if (mOpenOnekeyLogin == 1) {
            oneKeyLogin();
        } else {
            verifyCodeLogin();
        }
    }

    // 一键登录
    private void oneKeyLogin() {
        AliOneKeyLoginUtil loginUtil = AliOneKeyLoginUtil.getInstance(mActivity);
        AliOneKeyLoginUtil.OneKeyLoginListener listener = new AliOneKeyLoginUtil.OneKeyLoginListener() {
            @Override
            public void onGetPhoneSuccess(int code, String token) {
                // Success only logs the token; no user update, H5 callback or listener call is
                // made from this handler.
                Log.i("LoginManager", "获取手机号token成功: " + token);
            }

            @Override
            public void onGetPhoneFailed(int code, String message) {
                // On failure the flow falls back to the SMS code screen, so the user still gets a
                // way to log in.
                Log.e("LoginManager", "获取手机号失败, 错误code: " + code + ", 错误信息: " + message);
                // 获取手机号失败，走短信验证码登录流程
                verifyCodeLogin();
            }
        };

        // The listener is attached before sdkInit starts the one-key flow.
        loginUtil.setOneKeyLoginListener(listener);
        loginUtil.sdkInit(mActivity);
    }


    // 短信验证码登录
    public void switchVerifyLogin() {
        Log.i("LoginManager", "switchVerifyLogin 切换到短信验证方式");
        verifyCodeLogin();
    }

    // 短信验证码登录
    private void verifyCodeLogin() {
        // The shared mActivity is the launch context, so it is the activity from the most recent
        // getInstance call.
        Intent intent = new Intent(mActivity, DialogLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        mActivity.startActivity(intent);
    }

    // 闭环后，回调H5
    public void callbackH5(Map<String, Object> result) {
        Log.i("LoginManager", "callbackH5 回调H5: " + result.toString());
        // The outer code 0 and msg "success" are fixed; the real login data sits under "data",
        // tagged with func "phoneLogin".
        JSONObject backResult = new JSONObject();
        backResult.put("code", 0);
        backResult.put("func", "phoneLogin");
        backResult.put("data", result);
        backResult.put("msg", "success");
        SJActivity.callBack("openLogin", backResult);
        // H5 is notified first, and local user state and the listener are updated after.
        notifyLoginSuccess(result);
    }

    public void notifyLoginSuccess(Map<String, Object> result) {
        Log.i("LoginManager", "notifyLoginSuccess 通知登录成功: " + result);
        // 更新本地用户信息
        UserManager userManager = UserManager.getInstance(mActivity);
        UserInfo userInfo = userManager.getUserInfo();
        // The "phone" entry is stored as the union id; a missing key stores null and a non-String
        // value throws ClassCastException.
        userInfo.setUnionId((String) result.get("phone"));
        userInfo.setGuest(0);
        // The user info is saved before the listener runs, so the listener already sees the
        // updated user.
        userManager.updateUserInfo(userInfo);
        if (mLoginResultListener != null) {
            mLoginResultListener.onLoginSuccess(result);
        }
    }

    /**
     * Cancel reaches only the listener; nothing is sent to H5 and the stored user is not touched.
     */
    public void notifyLoginCancel() {
        Log.i("LoginManager", "notifyLoginCancel 通知登录失败");
        if (mLoginResultListener != null) {
            mLoginResultListener.onLoginCancel();
        }
    }

    /**
     * Only one listener is kept; setting a new one replaces the old, and clearLoginListener leaves
     * notifications without a receiver.
     */
    public void setLoginResultListener(LoginManager.LoginResultListener resultListener) {
        this.mLoginResultListener = resultListener;
    }

    public void clearLoginListener() {
        mLoginResultListener = null;
    }

    public boolean isShenHeMode() {
        return mShenHeMode;
    }

    public interface LoginResultListener {
        void onLoginSuccess(Map<String, Object> result);

        void onLoginCancel();
    }
}

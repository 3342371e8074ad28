// Stand-in for the one-key login SDK: a plain sign-in stand-in. The device's number is devicePhone (null: no
// number, so no one-key login). It answers through the listener on the main looper: the environment check 600024,
// its auth page (AuthPageActivity) 600001 when shown, then the user's choice there: 600000 with a token for the
// number, 700000 back, 700001 other way. A run with no one to tap the page may give that choice as the system
// property gatewayauth.choice (login, other or back).
package com.mobile.auth.gatewayauth;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberAuthHelper {
    private static final String TAG = "AuthStandIn";
    public static volatile String devicePhone = "13800138000";
    private static PhoneNumberAuthHelper sInstance;

    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final Reporter mReporter = new Reporter();
    private Context mContext;
    private volatile TokenResultListener mListener;
    private boolean mUserControlsCancel;
    private String mPageTitle = "";
    private AuthPageActivity mPage;

    public static synchronized PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (sInstance == null) {
            sInstance = new PhoneNumberAuthHelper();
        }
        sInstance.mContext = context.getApplicationContext();
        sInstance.mListener = listener;
        return sInstance;
    }

    static PhoneNumberAuthHelper current() {
        return sInstance;
    }

    public void setAuthListener(TokenResultListener listener) {
        mListener = listener;
    }

    public void setAuthSDKInfo(String secret) {
        // Only logs; the secret is dropped, where the SDK keeps it to authorise its calls.
        mReporter.log("app secret set");
    }

    public Reporter getReporter() {
        return mReporter;
    }

    public void checkEnvAvailable(int type) {
        if (devicePhone != null) {
            answer(true, "600024", "number check passed", null);
        } else {
            answer(false, "600007", "no number on this device", null);
        }
    }

    /**
     * The timeout is ignored here and the answer comes on the next main-loop turn; onTokenSuccess
     * gets the masked number, where the SDK passes the carrier name.
     */
    public void accelerateVerify(int timeout, final PreLoginResultListener listener) {
        final String phone = devicePhone;
        mMain.post(() -> {
            if (phone != null) {
                listener.onTokenSuccess(masked(phone));
            } else {
                listener.onTokenFailed("600007", "no number on this device");
            }
        });
    }

    /** Shows the auth page; the token comes when the user picks one-key login there. */
    public void getLoginToken(Context context, int timeout) {
        if (devicePhone == null) {
            answer(false, "600007", "no number on this device", null);
            return;
        }
        String choice = System.getProperty("gatewayauth.choice");
        if (choice != null) {
            mMain.post(() -> choose(choice));
            return;
        }
        Intent intent = new Intent(mContext, AuthPageActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    void onPageShown(AuthPageActivity page) {
        mPage = page;
        page.show(mPageTitle, masked(devicePhone));
        answer(true, "600001", "auth page shown", null);
    }

    /** The user's choice on the auth page. */
    void choose(String choice) {
        if ("login".equals(choice)) {
            if (mPage != null) {
                mPage.setLoading(true);
            }
            // The token is just the number in URL-safe Base64 after gw-, which LocalAppServer
            // decodes back; the SDK's token is opaque, and the number comes only from exchanging
            // it with the auth service.
            String token = "gw-" + Base64.encodeToString(devicePhone.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
            answer(true, "600000", "token issued", token);
        } else if ("other".equals(choice)) {
            answer(false, "700001", "user picks another way", null);
        } else {
            answer(false, "700000", "user went back", null);
            if (!mUserControlsCancel) {
                quitLoginPage();
            }
        }
    }

    public void hideLoginLoading() {
        mMain.post(() -> {
            if (mPage != null) {
                mPage.setLoading(false);
            }
        });
    }

    public void quitLoginPage() {
        mMain.post(() -> {
            if (mPage != null) {
                mPage.finish();
                mPage = null;
            }
        });
    }

    /** The app closes the page itself after a back press. */
    public void userControlAuthPageCancel() {
        mUserControlsCancel = true;
    }

    /** Shown at the top of the auth page. */
    public void setAuthPageTitle(String title) {
        mPageTitle = title;
    }

    // The plain page keeps the host's orientation and bars and has no checkbox: these change nothing here.
    public void keepAuthPageLandscapeFullSreen(boolean keep) {
    }

    public void closeAuthPageReturnBack(boolean close) {
    }

    public void keepAllPageHideNavigationBar() {
    }

    public void expandAuthPageCheckedScope(boolean expand) {
    }

    private void answer(boolean success, String code, String msg, String token) {
        final String ret;
        try {
            JSONObject json = new JSONObject().put("code", code).put("msg", msg);
            ret = (token == null ? json : json.put("token", token)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mReporter.log(ret);
        mMain.post(() -> {
            TokenResultListener listener = mListener;
            if (listener == null) {
                return;
            }
            if (success) {
                listener.onTokenSuccess(ret);
            } else {
                listener.onTokenFailed(ret);
            }
        });
    }

    private static String masked(String phone) {
        return phone.length() < 7 ? phone : phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
    }

    public static class Reporter {
        private volatile boolean mLoggerEnabled;

        public void setLoggerEnable(boolean enable) {
            mLoggerEnabled = enable;
        }

        void log(String line) {
            if (mLoggerEnabled) {
                Log.d(TAG, line);
            }
        }
    }
}

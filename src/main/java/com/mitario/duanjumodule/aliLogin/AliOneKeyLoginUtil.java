/*
 * Runs phone-number one-key login through the gatewayauth SDK's PhoneNumberAuthHelper and passes
 * the result on to the app's login flow. sdkInit stores the Activity, resets the retry count and
 * builds the token listener, then initializeSDK creates the helper, configures a full-screen
 * portrait auth page and starts the environment check. The listener reacts to SDK result codes. A
 * check success requests a login token, and a token goes through getResultWithToken to toLogin,
 * which posts it to the server and hands the returned user data to MYMediaFragment and
 * LoginManager. Failures reach OneKeyLoginListener as -1, -2 or -3, and SDK parse errors re-run
 * initializeSDK up to MAX_RETRY_COUNT times. sdkInit must come first, since it sets mActivity and
 * mTokenResultListener, which the other methods read.
 */
package com.mitario.duanjumodule.aliLogin;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.PreLoginResultListener;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mitario.duanjumodule.DuanJuTool;
import com.mitario.duanjumodule.login.LoginManager;
import com.mitario.duanjumodule.server.AppServer;
import com.mitario.duanjumodule.utils.UIUtils;
import com.mitario.duanjumodule.video.MYMediaFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AliOneKeyLoginUtil  {
    
    private final String TAG = "AliOneLogin";
    /**
     * Single process-wide instance; volatile plus the second null check inside the lock in
     * getInstance keep racing threads from building two.
     */
    private volatile static AliOneKeyLoginUtil instance;
    /**
     * Application context, so the singleton keeps no Activity alive; used for the SDK helper,
     * getLoginToken and toasts.
     */
    private final Context mContext;
    /**
     * 获取本机号码校验token的回调类，可在设置回调时初始化
     */
    private TokenResultListener mTokenResultListener;
    /**
     * Replaced on every initializeSDK call and read by the token listener and toLogin, so those
     * paths assume initializeSDK has already run.
     */
    private PhoneNumberAuthHelper mPhoneNumberAuthHelper;
    private BaseUIConfig mUIConfig;

    
    
    /**最大重试次数　防止一直重新重新初始化　sdk*/
    private static final int MAX_RETRY_COUNT = 2;
    /**
     * Counts re-initialisations after SDK parse errors; reset in sdkInit and compared with
     * MAX_RETRY_COUNT both in the listener and in initializeSDK's exception path.
     */
    private int mRetryCount = 0;

    /**
     * Every call site null-checks this, so an unset listener just means failures go unreported.
     */
    private OneKeyLoginListener mListener;
    private static final String AUTH_SECRET =
            "YOUR_AUTH_SDK_SECRET";
    public PhoneNumberAuthHelper mAuthHelper;

    private static final boolean NEED_LOGGER = true;

    /**
     * initializeSDK refuses to run when this is null or finishing, and LoginManager is looked up
     * with it.
     */
    private Activity mActivity;

    private AliOneKeyLoginUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static AliOneKeyLoginUtil getInstance(Context context) {
        if (instance == null) {
            synchronized (AliOneKeyLoginUtil.class) {
                if (instance == null) {
                    instance = new AliOneKeyLoginUtil(context);
                }
            }
        }
        return instance;
    }
    
    /**
     * 初始化阿里一键登录SDK
     * @param  activity 当前页面
     */
    public void sdkInit(Activity activity) {
        // Rejects the call before any state changes; the -1 report reaches only a listener set
        // beforehand.
        if (null == activity || activity.isFinishing()) {
            if(mListener!=null)mListener.onGetPhoneFailed(-1,"无效的Activity");
            return;
        }
        this.mActivity = activity;
        // Each login attempt gets its own parse-error retries.
        mRetryCount = 0;
        
        // 初始化登录结果回调监听 , 拉起授权弹窗进行授权或者返回一个token.
        mTokenResultListener = new TokenResultListener() {
            @Override
            public void onTokenSuccess(String ret) {
                Log.i(TAG, "获取token成功");
                try {
                    final TokenRet tokenRet = TokenRet.fromJson(ret);
                    // The SDK sends several codes through onTokenSuccess; this one is only logged,
                    // with the text for the auth page being shown.
                    if ("600001".equals(tokenRet.getCode())) {
                        Log.i(TAG, "唤起授权页成功：" + ret);
                    }
                    //获取token成功
                    if ("600000".equals(tokenRet.getCode())) {
                        Log.i(TAG, "获取手机号token成功");
                        getResultWithToken(tokenRet.getToken());
                        // Stops listening once a token is taken; toLogin runs later on an executor
                        // and reattaches the listener if the server rejects the token.
                        mPhoneNumberAuthHelper.setAuthListener(null);
                    }
                    if ("600024".equals(tokenRet.getCode())) {
                        Log.i(TAG, "本机号码校验成功");
                        // For the code logged as number check success, requests the login token
                        // with a 5000 ms timeout; its result comes back into this same listener.
                        mPhoneNumberAuthHelper.getLoginToken(mContext, 5000);
                        return;
                    }
                } catch (Exception e) {
                    // A reply that cannot be parsed is only logged; the caller's listener is not
                    // told.
                    Log.i(TAG, "获取token出错 - 1：" + e.toString());
                }
            }

            @Override
            public void onTokenFailed(String ret) {
                Log.e(TAG, "获取token失败：" + ret);
                // Hides the loading state before any branch, so it is gone whatever the outcome.
                mPhoneNumberAuthHelper.hideLoginLoading();
                try {
                    final TokenRet tokenRet = TokenRet.fromJson(ret);
                    Log.e(TAG, "获取token失败 - 2：" + tokenRet.getCode() + ", " + tokenRet.getMsg());
                    // 用户点击授权页返回
                    if ("700000".equals(tokenRet.getCode())) {
                        if (mListener != null)mListener.onGetPhoneFailed(-2, "用户取消登录");
                    } else if ("700001".equals(tokenRet.getCode())) {
                        //此处接用户主动点击切换其他登录方式
                        LoginManager.getInstance(mActivity).switchVerifyLogin();
                    } else if ("600017".equals(tokenRet.getCode()) ||
                            "600025".equals(tokenRet.getCode())) {
                        //此处接SDK信息解析错误，需要重新初始化的情况
                        if(mRetryCount<MAX_RETRY_COUNT){
                            // The delay grows with the count: the first retry runs after 100 ms,
                            // the second after 200 ms; with MAX_RETRY_COUNT at 2, a third parse
                            // error takes the else branch.
                            mRetryCount++;
                            Log.w(TAG, "SDK信息解析失败，正在进行第" + mRetryCount + "次重试");
                            // 延迟重试，避免连续快速重试
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initializeSDK();
                                }
                            }, 100 * mRetryCount); // 随着重试次数增加延迟时间
                            // Skips quitting the page and clearing the listener, since
                            // initializeSDK will detach the old helper and attach the listener
                            // again.
                            return;
                        }else{
                            Log.e(TAG, "SDK信息解析失败，已达到最大重试次数");
                            if (mListener != null)mListener.onGetPhoneFailed(-3, "SDK初始化失败，请尝试其他登录方式");
                        }
                        // Reached only once retries run out; the return skips notifyLoginCancel
                        // and the page cleanup below.
                        LoginManager.getInstance(mActivity).switchVerifyLogin();
                        return;
                    } else {
                        //此处可以根据您的业务情况确定走哪个登录替补方式
                        Log.e(TAG, "获取token失败，尝试其他登录方式：" + tokenRet.getCode() + ", " + tokenRet.getMsg());
                        if (mListener != null)mListener.onGetPhoneFailed(-1, "登录失败，请尝试其他登录方式");
                       
                    }
                    // The cancel, switch-login and other-failure branches all end here, telling
                    // LoginManager the one-key attempt is over.
                    LoginManager.getInstance(mActivity).notifyLoginCancel();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mListener != null)mListener.onGetPhoneFailed(-1, "登录异常："+e.getMessage());
                }
                
                // Runs after the normal and exception paths alike, but not after the parse-error
                // branch's returns.
                mPhoneNumberAuthHelper.quitLoginPage();
                mPhoneNumberAuthHelper.setAuthListener(null);
            }

        };

       initializeSDK();
    }

    /**
     * 使用token请求登录
     * @param token 本机号码校验token
     */
    public void getResultWithToken(String token) {
         Log.i(TAG, "getResultWithToken 准备使用token获取手机号");
         
         //获取手机号后的业务操作
         ExecutorManager.run(new Runnable() {
             @Override
             public void run() {
                 toLogin(token);
             }
         });
    }
   /**
    * 登录
    * @param token 本机号码校验token
    */
    private void toLogin(String token){
        mPhoneNumberAuthHelper.hideLoginLoading();
        try {
            JSONObject postData = new JSONObject();
            postData.put("token", token);
            
            String url ="web/user/oneClickLogin";
            Log.d(TAG, "toLogin 请求登录, 登录地址："+url);
            AppServer.postJson(url, null, postData, new AppServer.RequestCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    try {
                        Log.d(TAG, "toLogin 请求登录结果:" + response );
                        // Code 0 is success; the data fields are copied into a Map, e.g. data
                        // {"uid":7,"nick":null} gives {uid=7, nick=null}.
                        if(response.getInt("code") == 0){
                            Log.d(TAG, "toLogin 登录成功" );
                            JSONObject datas = response.getJSONObject("data");

                            Map<String,Object> newMap = new HashMap<>();
                            Iterator<String> iterator = datas.keys();
                            while (iterator.hasNext())
                            {
                                String key = iterator.next();
                                // Stores Java null instead of JSONObject.NULL for JSON null
                                // fields.
                                newMap.put(key, datas.isNull(key)? null: datas.get(key));
                            }
                            
                            // The media fragment callback fires only when
                            // DuanJuTool.mMediaFragment is set; callbackH5 gets the map either
                            // way.
                            if (DuanJuTool.mMediaFragment != null) {
                                MYMediaFragment.callback(0, "myVideo","phoneLogin",newMap,"success");
                            }
                            LoginManager.getInstance(mActivity).callbackH5(newMap);
                            // The auth page closes 150 ms later, after both callbacks have been
                            // issued.
                            new Handler().postDelayed(()->mPhoneNumberAuthHelper.quitLoginPage(), 150);
                           
                        }else{
                            int code = response.getInt("code");
                            if(code == 0){
                                LoginManager.getInstance(mActivity).switchVerifyLogin();
                                mPhoneNumberAuthHelper.quitLoginPage();
                            } else {
                                // Any non-zero code shows the server message and leaves the auth
                                // page open, listening again for the user's next try.
                                UIUtils.showToast(mContext, response.getString("msg"));
                                mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);
                            }
                        }
                    } catch (JSONException e) {
                        // A reply that can't be read fails the login as onError does.
                        Log.e(TAG, "解析验证码返回数据失败", e);
                        if (mListener != null)mListener.onGetPhoneFailed(-1, "登录失败，请尝试其他登录方式");
                        mPhoneNumberAuthHelper.quitLoginPage();
                    }
                }
                @Override
                public void onError(String error) {
                    // The listener hears of the failure (LoginManager offers SMS login) and the
                    // auth page closes.
                    Log.e(TAG, "toLogin 请求登录失败:" +  error);
                    if (mListener != null)mListener.onGetPhoneFailed(-1, "登录失败，请尝试其他登录方式");
                    mPhoneNumberAuthHelper.quitLoginPage();
                }

            });
        } catch (Exception  e) {
            // Only logged; no listener call is made for a failure caught here, and the loading was
            // already hidden.
            Log.e(TAG, "toLogin 构建JSON请求参数失败" , e);
        }
    }
    /**
     * 初始化SDK
     */
    private void initializeSDK() {
        // Needed because the delayed retry posted from the listener can run after the Activity has
        // finished.
        if (mActivity == null || mActivity.isFinishing()) {
            Log.e(TAG, "Activity无效，无法重新初始化SDK");
            return;
        }
        
        Log.i(TAG, "正在初始化SDK...");
        
        try {
            // 1. 清理旧实例
            if (mPhoneNumberAuthHelper != null) {
                // Detaches the listener from the previous helper before getInstance is called
                // again.
                mPhoneNumberAuthHelper.setAuthListener(null);
                mPhoneNumberAuthHelper = null;
            }
            
            mPhoneNumberAuthHelper = PhoneNumberAuthHelper.getInstance(mContext, mTokenResultListener);
            // Starts the check whose success code the listener answers with getLoginToken.
            mPhoneNumberAuthHelper.checkEnvAvailable(2);
            //　设置授权页和应用的属性
            BaseUIConfig config = BaseUIConfig.init(BaseUIConfig.FULL_PORT, mActivity, mPhoneNumberAuthHelper);
            // Without a config the auth page setup below is skipped and the listener gets -1.
            if(config != null){
                config.configAuthPage();
                mPhoneNumberAuthHelper.userControlAuthPageCancel();
              //保持当前系统的状态栏、导航栏的横竖屏和模式。
                mPhoneNumberAuthHelper.keepAuthPageLandscapeFullSreen(true);
                //点击返回按钮，默认ActionBar：默认返回键页面返回事件；系统导航栏：false（隐藏时）；true（展示时）
                mPhoneNumberAuthHelper.closeAuthPageReturnBack(true);
                mPhoneNumberAuthHelper.keepAllPageHideNavigationBar();
                mPhoneNumberAuthHelper.expandAuthPageCheckedScope(true);
                //加速获取本机号码校验token
                mPhoneNumberAuthHelper.accelerateVerify(5000, new PreLoginResultListener() {
                    @Override
                    public void onTokenSuccess(String s) {
                        Log.i(TAG, "加速校验成功: " + s);
                    }

                    @Override
                    public void onTokenFailed(String s, String errorMsg) {
                        Log.e(TAG, "加速校验失败: " + s + ", errorMsg: " + errorMsg);
                    }
                });
               
                //打开Logger开关，输出日志
                mPhoneNumberAuthHelper.getReporter().setLoggerEnable(NEED_LOGGER);
                mPhoneNumberAuthHelper.setAuthSDKInfo(AUTH_SECRET);
                // The listener is attached last, after setAuthSDKInfo, so SDK callbacks reach the
                // one built in sdkInit.
                mPhoneNumberAuthHelper.setAuthListener(mTokenResultListener);
                Log.i(TAG, "SDK初始化完成");
                
            }else{
                Log.e(TAG, "无法初始化UI配置，请检查配置类型");
                if (mListener != null)mListener.onGetPhoneFailed(-1, "无法初始化UI配置，请检查配置类型");
            }
            
        } catch (Exception e) {
            Log.e(TAG, "初始化SDK时发生异常", e);
            // Below the retry limit the exception is only logged and nothing is scheduled here; at
            // the limit the caller gets -3 and LoginManager switches to the other verify login.
            if(mRetryCount>=MAX_RETRY_COUNT){
                if (mListener != null)mListener.onGetPhoneFailed(-3, "SDK初始化异常，请尝试其他登录方式");
                LoginManager.getInstance(mActivity).switchVerifyLogin();
            }
        }
    }


    /**
     * 设置登录回调接口
     * @param listener 登录回调接口
     */
    public void setOneKeyLoginListener(OneKeyLoginListener listener) {
        // Replaces any earlier listener; setting it before sdkInit lets the invalid-Activity case
        // be reported.
        mListener = listener;
    }

    //回调接口
    public interface OneKeyLoginListener {
        /**
         * 获取成功的回调
         * @param code
         * @param msg
         */
        void onGetPhoneSuccess(int code, String  msg);
        /**
         * 获取失败的回调
         * @param code
         * @param msg
         */
        void onGetPhoneFailed(int code, String msg);
    }
}

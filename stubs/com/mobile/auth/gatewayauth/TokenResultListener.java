// Stand-in for the one-key login SDK's result listener: the sign-in stand-in answers through it.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}

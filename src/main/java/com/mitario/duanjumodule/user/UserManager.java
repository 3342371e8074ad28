/*
 * Reads and writes the user's union id and guest flag in one private preferences file; getUserInfo
 * builds a fresh UserInfo from it on each call and updateUserInfo writes both fields back.
 */
package com.mitario.duanjumodule.user;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the local user in SharedPreferences, so it is kept across restarts.
 */
public class UserManager {
    private static final String PREFS = "user_info";
    /**
     * volatile for the double-checked locking in getInstance.
     */
    private static volatile UserManager instance;
    private final SharedPreferences mPrefs;

    private UserManager(Context context) {
        // The application context is kept, so the singleton does not hold on to the activity that
        // first asked for it.
        mPrefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            synchronized (UserManager.class) {
                if (instance == null) {
                    instance = new UserManager(context);
                }
            }
        }
        return instance;
    }

    public UserInfo getUserInfo() {
        UserInfo userInfo = new UserInfo();
        userInfo.setUnionId(mPrefs.getString("union_id", null));
        // Absent keys give a null union id and guest 1, matching a new UserInfo.
        userInfo.setGuest(mPrefs.getInt("guest", 1));
        return userInfo;
    }

    public void updateUserInfo(UserInfo userInfo) {
        // apply writes to disk in the background, while the next read already sees the new values.
        mPrefs.edit()
                .putString("union_id", userInfo.getUnionId())
                .putInt("guest", userInfo.getGuest())
                .apply();
    }
}

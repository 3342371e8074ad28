/*
 * Plain holder for the two user fields that UserManager saves and loads.
 */
package com.mitario.duanjumodule.user;

/**
 * The local user: the union id (the phone after a login) and whether the user is a guest (1) or not (0).
 */
public class UserInfo {
    private String mUnionId;
    /**
     * Starts as 1, so a new UserInfo counts as a guest until set.
     */
    private int mGuest = 1;

    public String getUnionId() {
        return mUnionId;
    }

    public void setUnionId(String unionId) {
        mUnionId = unionId;
    }

    public int getGuest() {
        return mGuest;
    }

    public void setGuest(int guest) {
        mGuest = guest;
    }
}

/* Stand-in for the ad SDK's feed-ad manager: tells a template (express) ad from a self-rendered one. */
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationNativeManager extends MediationBaseManager {
    private final boolean mExpress;

    public MediationNativeManager(String slotId, String ritType, boolean express) {
        super(slotId, ritType);
        mExpress = express;
    }

    /**
     * Set by the caller here, not by the loaded ad as in the SDK.
     */
    public boolean isExpress() {
        return mExpress;
    }
}

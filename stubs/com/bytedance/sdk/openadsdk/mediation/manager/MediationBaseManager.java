/* Stand-in for the ad SDK's per-ad manager: ready until destroyed, with the ad's price record. */
package com.bytedance.sdk.openadsdk.mediation.manager;

public class MediationBaseManager {
    private final MediationAdEcpmInfo mEcpm;
    private boolean mDestroyed;

    public MediationBaseManager(String slotId, String ritType) {
        mEcpm = new MediationAdEcpmInfo(slotId, ritType);
    }

    public MediationAdEcpmInfo getShowEcpm() {
        return mEcpm;
    }

    /**
     * True until destroy(); the SDK instead checks whether the loaded ad is still valid.
     */
    public boolean isReady() {
        return !mDestroyed;
    }

    public void destroy() {
        mDestroyed = true;
    }
}

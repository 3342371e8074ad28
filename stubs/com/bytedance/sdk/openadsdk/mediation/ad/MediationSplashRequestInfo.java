/* Stand-in for the ad SDK's fallback splash unit of a mediation request (network, unit, app id, key). */
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationSplashRequestInfo {
    /**
     * Drops all four values, which the SDK keeps.
     */
    public MediationSplashRequestInfo(String adnName, String adnSlotId, String appId, String appKey) {
    }
}

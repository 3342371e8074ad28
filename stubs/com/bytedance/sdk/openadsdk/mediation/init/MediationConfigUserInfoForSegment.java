/* Stand-in for the ad SDK's user segment (channel, sub-channel); the stand-in service needs neither. */
package com.bytedance.sdk.openadsdk.mediation.init;

public class MediationConfigUserInfoForSegment {
    /**
     * Both setters drop their value, unlike the SDK's.
     */
    public void setChannel(String channel) {
    }

    public void setSubChannel(String subChannel) {
    }
}

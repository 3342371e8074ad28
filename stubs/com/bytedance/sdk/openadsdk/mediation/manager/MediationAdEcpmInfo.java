/* Stand-in for the ad SDK's price record of a shown ad: the stand-in service bids nothing, so the price is 0. */
package com.bytedance.sdk.openadsdk.mediation.manager;

import java.util.UUID;

public class MediationAdEcpmInfo {
    private final String mSlotId;
    private final String mRitType;
    private final String mRequestId = UUID.randomUUID().toString();

    MediationAdEcpmInfo(String slotId, String ritType) {
        mSlotId = slotId;
        mRitType = ritType;
    }

    /**
     * Fixed values stand where the SDK reports the shown ad's network, price and test or segment
     * ids.
     */
    public String getSdkName() {
        return "stand-in";
    }

    public String getCustomSdkName() {
        return "";
    }

    public String getSlotId() {
        return mSlotId;
    }

    public String getEcpm() {
        return "0";
    }

    public int getReqBiddingType() {
        return 1;
    }

    public String getErrorMsg() {
        return "";
    }

    public String getRequestId() {
        return mRequestId;
    }

    public String getRitType() {
        return mRitType;
    }

    public String getAbTestId() {
        return "";
    }

    public String getScenarioId() {
        return "";
    }

    public String getSegmentId() {
        return "";
    }

    public String getChannel() {
        return "";
    }

    public String getSubChannel() {
        return "";
    }

    public String getCustomData() {
        return "";
    }
}

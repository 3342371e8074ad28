/* Stand-in for the ad SDK's ad request: the code id, sizes and count that the stand-in ads are built from. */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;

public class AdSlot {
    String mCodeId;
    int mImageWidth;
    int mImageHeight;
    float mExpressWidth;
    float mExpressHeight;
    int mAdCount = 1;

    private AdSlot() {
    }

    public static class Builder {
        private final AdSlot mSlot = new AdSlot();

        public Builder setCodeId(String codeId) {
            mSlot.mCodeId = codeId;
            return this;
        }

        public Builder setImageAcceptedSize(int width, int height) {
            mSlot.mImageWidth = width;
            mSlot.mImageHeight = height;
            return this;
        }

        public Builder setExpressViewAcceptedSize(float width, float height) {
            mSlot.mExpressWidth = width;
            mSlot.mExpressHeight = height;
            return this;
        }

        public Builder setAdCount(int count) {
            mSlot.mAdCount = count;
            return this;
        }

        /**
         * Ignored here; the ad SDK uses it as the orientation of the requested ad.
         */
        public Builder setOrientation(int orientation) {
            return this;
        }

        /**
         * Dropped here; the ad SDK applies these mediation options.
         */
        public Builder setMediationAdSlot(MediationAdSlot mediationAdSlot) {
            return this;
        }

        public AdSlot build() {
            return mSlot;
        }
    }
}

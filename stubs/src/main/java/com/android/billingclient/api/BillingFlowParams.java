// Stand-in for Google Play Billing (com.android.billingclient): what a purchase sheet is opened for.
package com.android.billingclient.api;

public final class BillingFlowParams {
    String obfuscatedAccountId;
    SkuDetails skuDetails;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            params.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            params.skuDetails = skuDetails;
            return this;
        }

        /**
         * build() checks nothing here; Play Billing's throws when no SkuDetails were set.
         */
        public BillingFlowParams build() {
            return params;
        }
    }
}

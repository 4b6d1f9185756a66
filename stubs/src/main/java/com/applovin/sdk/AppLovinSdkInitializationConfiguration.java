// Stand-in for AppLovin MAX (com.applovin.sdk.AppLovinSdkInitializationConfiguration): the mediation provider to start.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkInitializationConfiguration {
    final String provider;

    private AppLovinSdkInitializationConfiguration(String provider) {
        this.provider = provider;
    }

    /**
     * Ignores the SDK key in this stub, unlike AppLovin MAX, which keeps it.
     */
    public static Builder builder(String sdkKey, Context context) {
        return new Builder();
    }

    public static class Builder {
        private String provider;

        public Builder setMediationProvider(String provider) {
            this.provider = provider;
            return this;
        }

        public AppLovinSdkInitializationConfiguration build() {
            return new AppLovinSdkInitializationConfiguration(provider);
        }
    }
}

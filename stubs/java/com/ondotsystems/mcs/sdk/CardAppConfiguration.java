// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.sdk;

import android.content.Context;

public class CardAppConfiguration {
    final CardAppDeploymentConfiguration deployment;
    final CardAppServerConfiguration server;
    final CardAppDeviceConfiguration device;
    final boolean multiUserModeEnabled;

    private CardAppConfiguration(Builder builder) {
        deployment = builder.deployment;
        server = builder.server;
        device = builder.device;
        multiUserModeEnabled = builder.multiUserModeEnabled;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private CardAppDeploymentConfiguration deployment;
        private CardAppServerConfiguration server;
        private CardAppDeviceConfiguration device;
        private boolean multiUserModeEnabled;

        public Builder deploymentConfiguration(CardAppDeploymentConfiguration deployment) {
            this.deployment = deployment;
            return this;
        }

        public Builder serverConfiguration(CardAppServerConfiguration server) {
            this.server = server;
            return this;
        }

        public Builder deviceConfiguration(CardAppDeviceConfiguration device) {
            this.device = device;
            return this;
        }

        /** Branding drawn by the card app's own screens, which this stand-in does not have. */
        public Builder appBranding(Object branding) {
            return this;
        }

        public Builder appADABranding(Object branding) {
            return this;
        }

        public Builder isMultiUserModeEnabled(boolean multiUserModeEnabled) {
            this.multiUserModeEnabled = multiUserModeEnabled;
            return this;
        }

        public CardAppConfiguration build() {
            return new CardAppConfiguration(this);
        }
    }
}

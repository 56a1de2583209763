// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.sdk;

public class CardAppDeploymentConfiguration {
    final String appToken;
    final String fiToken;
    final String deploymentToken;
    final String googleAPIKey;

    private CardAppDeploymentConfiguration(Builder builder) {
        appToken = builder.appToken;
        fiToken = builder.fiToken;
        deploymentToken = builder.deploymentToken;
        googleAPIKey = builder.googleAPIKey;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String appToken;
        private String fiToken;
        private String deploymentToken;
        private String googleAPIKey;

        public Builder appToken(String appToken) {
            this.appToken = appToken;
            return this;
        }

        public Builder fiToken(String fiToken) {
            this.fiToken = fiToken;
            return this;
        }

        public Builder deploymentToken(String deploymentToken) {
            this.deploymentToken = deploymentToken;
            return this;
        }

        public Builder googleAPIKey(String googleAPIKey) {
            this.googleAPIKey = googleAPIKey;
            return this;
        }

        public CardAppDeploymentConfiguration build() {
            return new CardAppDeploymentConfiguration(this);
        }
    }
}

// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.sdk;

public class CardAppUserConfiguration {
    final String subscriberReferenceId;
    final String ssoPayload;

    private CardAppUserConfiguration(Builder builder) {
        subscriberReferenceId = builder.subscriberReferenceId;
        ssoPayload = builder.ssoPayload;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String subscriberReferenceId;
        private String ssoPayload;

        public Builder subscriberReferenceId(String subscriberReferenceId) {
            this.subscriberReferenceId = subscriberReferenceId;
            return this;
        }

        public Builder ssoPayload(String ssoPayload) {
            this.ssoPayload = ssoPayload;
            return this;
        }

        public CardAppUserConfiguration build() {
            return new CardAppUserConfiguration(this);
        }
    }
}

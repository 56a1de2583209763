// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.sdk;

public class CardAppServerConfiguration {
    final String endPoint;
    final boolean disableSSL;
    final String[] publicKeys;

    private CardAppServerConfiguration(Builder builder) {
        endPoint = builder.endPoint;
        disableSSL = builder.disableSSL;
        publicKeys = builder.publicKeys;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String endPoint;
        private boolean disableSSL;
        private String[] publicKeys;

        public Builder endPoint(String endPoint) {
            this.endPoint = endPoint;
            return this;
        }

        public Builder disableSSL(boolean disableSSL) {
            this.disableSSL = disableSSL;
            return this;
        }

        public Builder publicKeys(String[] publicKeys) {
            this.publicKeys = publicKeys;
            return this;
        }

        public CardAppServerConfiguration build() {
            return new CardAppServerConfiguration(this);
        }
    }
}

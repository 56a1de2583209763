// Stand-in for the OnDot CardApp SDK, which can't be had here: a plain card app with no OnDot service or screens behind it.
package com.ondotsystems.mcs.sdk;

public class CardAppDeviceConfiguration {
    final int appIcon;
    final String deviceUniqueId;
    final String pushNotificationToken;

    private CardAppDeviceConfiguration(Builder builder) {
        appIcon = builder.appIcon;
        deviceUniqueId = builder.deviceUniqueId;
        pushNotificationToken = builder.pushNotificationToken;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private int appIcon;
        private String deviceUniqueId;
        private String pushNotificationToken;

        public Builder appIcon(int appIcon) {
            this.appIcon = appIcon;
            return this;
        }

        public Builder deviceUniqueId(String deviceUniqueId) {
            this.deviceUniqueId = deviceUniqueId;
            return this;
        }

        public Builder pushNotificationToken(String pushNotificationToken) {
            this.pushNotificationToken = pushNotificationToken;
            return this;
        }

        public CardAppDeviceConfiguration build() {
            return new CardAppDeviceConfiguration(this);
        }
    }
}

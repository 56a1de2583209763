/*
 * Holds the string keys under which payload values are written; they are visible only inside the
 * payload package.
 */
package com.mitetia.sdk.common.payload;

/**
 * Constant declaration of all keys used to store payload values in a common string format.
 */

class PayloadKeys {
    /**
     * The fs_ keys name single values such as screen size or OS; the unprefixed keys further down
     * name top-level fields.
     */
    static final String RESOLUTION_HEIGHT = "fs_resolutionHeight";
    static final String BROWSER_NAME = "fs_browserName";
    static final String BROWSER_VERSION = "fs_browserVersion";
    static final String MODEL_NAME = "fs_modelName";
    static final String OS = "fs_os";
    static final String OS_VERSION = "fs_osVersion";
    static final String SDK_VERSION = "fs_sdkVersion";
    static final String CLIENT_VERSION = "fs_clientVersion";
    static final String CLIENT_BUILD_NUMBER = "fs_clientBuildNumber";
    static final String FINGERPRINT = "fs_fingerprint";
    static final String DUAL_ORIENTATION = "fs_dualOrientation";
    static final String IS_TABLET = "fs_isTablet";
    static final String LANGUAGE = "fs_language";
    static final String LOCALE = "fs_locale";
    static final String POINTING_METHOD = "fs_pointingMethod";
    static final String USER_AGENT_STRING = "fs_userAgentString";
    //Profile keys
    static final String EMAIL = "fs_email";
    static final String PHONE_NUMBER = "fs_phoneNumber";
    static final String FACEBOOK_HANDLE = "fs_facebookHandle";
    static final String TWITTER_HANDLE = "fs_twitterHandle";
    /**
     * Distinct from USER_ID: UserProfile.setUserId stores this fs_ key inside the user profile,
     * while USER_ID names the envelope's own field.
     */
    static final String FS_USER_ID = "fs_userId";
    //Ingestion Payload
    static final String CUSTOMER_ID = "customerId";
    static final String APP_ID = "appId";
    static final String USER_ID = "userId";
    static final String USER_PROFILE = "userProfile";
    static final String DEVICE_PROFILE = "deviceProfile";
    static final String EVENTS = "events";
    /**
     * Only the six keys from CUSTOMER_ID to EVENTS are used as IngestionPayload field names. These
     * later fs_ keys are listed under that heading but follow the fs_ naming of the single-value
     * keys.
     */
    static final String PRODUCT_TYPE = "fs_productType";
    static final String TIMEZONE = "fs_timezone";
    static final String TYPE = "fs_type";
    static final String SCREEN_WIDTH = "fs_screenWidth";
    static final String SCREEN_HEIGHT = "fs_screenHeight";
    static final String BRAND_NAME = "fs_brandName";
    static final String RESOLUTION_WIDTH = "fs_resolutionWidth";
}

/*
 * Keeps one process-wide map of user attributes; each setter appends a value under a fixed fs_ key
 * from PayloadKeys.
 */
package com.mitetia.sdk.common.payload;

/**
 * UserProfile contains attributes about the user
 */
public class UserProfile extends PropertyMap {
    private static UserProfile instance;

    /**
     * Every caller, including each IngestionPayload, gets this same object.
     */
    public static UserProfile getInstance() {
        if (null == instance) {
            instance = new UserProfile();
        }
        return instance;
    }

    /**
     * Despite the set prefix, calling setEmail twice keeps both addresses in the fs_email list.
     */
    public void setEmail(final String emailAddress) {
        addProperty(PayloadKeys.EMAIL, emailAddress);
    }

    public void setPhoneNumber(final String phoneNumber) {
        addProperty(PayloadKeys.PHONE_NUMBER, phoneNumber);
    }

    public void setFacebookHandle(final String facebookHandle) {
        addProperty(PayloadKeys.FACEBOOK_HANDLE, facebookHandle);
    }

    public void setTwitterHandle(final String twitterHandle) {
        addProperty(PayloadKeys.TWITTER_HANDLE, twitterHandle);
    }

    public void setUserId(final String userId) {
        addProperty(PayloadKeys.FS_USER_ID, userId);
    }

}

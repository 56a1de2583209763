package com.cylavel.mfm;

import com.cylavel.mfm.auth.MemberScoped;

/**
 * General state associated with a member login session.
 */
@MemberScoped
public class MemberState {

    public boolean isEnrolled;
    public boolean isVerified;
    public boolean isLocked;
    public boolean isSynced;
    public String username;

    public String sessionToken;

    public String deviceId;

    public boolean isNewUser;

    public boolean isReady;

    /**
     * Package-private so only this package can mark member state as needing a refresh.
     */
    boolean isDirty;

    /**
     * Wall-clock millis; initializedAtElapsed uses elapsed realtime and the two cannot be
     * compared.
     */
    public long lastLoginMillis;

    /**
     * Elapsed realtime at which the member session finished initializing.
     */
    public long initializedAtElapsed;

}

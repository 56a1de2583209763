/*
 * Wraps events for sending, together with the identity of the app, user and device they came from.
 * The constructor requires a tracking context provider and reads the Android ID and package name
 * from the Context. It attaches the shared UserProfile and the EventProperties instance, and fills
 * in the customer ID and device details only when the SDK configuration is not a
 * ConfigurationStub. Events are appended afterwards with addEvent.
 */
package com.mitetia.sdk.common.payload;

import android.content.Context;
import android.provider.Settings;

import com.mitetia.sdk.common.SdkContext;
import com.mitetia.sdk.common.configuration.ConfigurationStub;
import com.mitetia.sdk.common.configuration.IConfiguration;
import com.mitetia.sdk.common.provider.TrackingServiceLocator;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Envelope for events sent to the ingestion service. Holds the user profile and the device
 * profile sent with the payload, and the events to be sent via the ingestion service.
 */
public class IngestionPayload {

    @SerializedName(PayloadKeys.CUSTOMER_ID)
    private String customerId;

    @SerializedName(PayloadKeys.APP_ID)
    private String appId;

    /**
     * User identifier specific to this SDK.  Must be a string.
     */
    @SerializedName(PayloadKeys.USER_ID)
    private String userId;

    @SerializedName(PayloadKeys.USER_PROFILE)
    private UserProfile userProfile;

    @SerializedName(PayloadKeys.DEVICE_PROFILE)
    private EventProperties deviceProfile;

    @SerializedName(PayloadKeys.EVENTS)
    private ArrayList<BaseEvent> events;

    public IngestionPayload(Context context) {
        // Fails fast when TrackingServiceLocator has no provider, before any field is set.
        if (null == TrackingServiceLocator.getTrackingContextServiceProvider()) {
            throw new IllegalStateException("Tracking context must be initialized before creating " +
                    "ingestion payload");
        }
        userId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        appId = context.getPackageName();
        events = new ArrayList<>();
        // UserProfile.getInstance returns one lazily created object, so every payload refers to
        // the same profile and sees later changes to it.
        userProfile = UserProfile.getInstance();
        deviceProfile = EventProperties.getInstance();

        IConfiguration configuration = SdkContext.getInstance().getConfiguration();
        // With a stub configuration the payload has no customerId and the device profile is not
        // filled.
        if (configuration instanceof ConfigurationStub) {
            return;
        }
        customerId = configuration.getClientId();
        deviceProfile.fillDeviceInfo(context, configuration);
    }

    public void addEvent(BaseEvent event) {
        events.add(event);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;

        if (!(obj instanceof IngestionPayload))
            return false;

        IngestionPayload payload = (IngestionPayload) obj;

        // Each string field counts as equal when both values are null or both hold equal text.
        if (null != customerId ? !customerId.equals(payload.customerId) : null != payload.customerId)
            return false;
        if (null != appId ? !appId.equals(payload.appId) : payload.appId != null)
            return false;
        if (null != userId ? !userId.equals(payload.userId) : payload.userId != null)
            return false;
        if (!userProfile.equals(payload.userProfile))
            return false;
        if (!deviceProfile.equals(payload.deviceProfile))
            return false;
        // Events are compared as collections without regard to order: [a, b] equals [b, a] because
        // the sizes match and every event of the other list is contained in this one.
        return events.size() == payload.events.size() && events.containsAll(payload.events);
    }

    @Override
    public int hashCode() {
        //Hash uses prime numbers
        int result = customerId != null ? customerId.hashCode() : 0;
        result = 31 * result + (appId != null ? appId.hashCode() : 0);
        result = 31 * result + (userId != null ? userId.hashCode() : 0);
        result = 31 * result + userProfile.hashCode();
        result = 31 * result + deviceProfile.hashCode();
        result = 31 * result + events.hashCode();
        return result;
    }

    public UserProfile getUserProfile() {
        return userProfile;
    }

    public ArrayList<BaseEvent> getEvents() {
        return events;
    }
}

/*
 * Base for analytics events serialized with Gson under the names in the SerializedName
 * annotations. Subclasses call populateDefaults to stamp a timestamp, random id, timezone offset
 * and the current SdkContext session id. They then fill properties, metrics and data through the
 * chainable put methods. Flags, strings and numbers all share the data map, while properties go
 * through PropertyMap.appendValue.
 */
package com.mitetia.sdk.common.payload;

import com.mitetia.sdk.common.SdkContext;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.UUID;

public abstract class BaseEvent {
    /**
     * Key under which populateDefaults stores the session id in the data map.
     */
    public static final String SESSION_ID_KEY = "fs_session_id";
    @SerializedName("appId")
    protected String appId;
    @SerializedName("id")
    public String eventId;
    @SerializedName("timestamp")
    Date timestamp;
    @SerializedName("timezone")
    protected int timezoneOffset;
    @SerializedName("properties")
    PropertyMap properties = new PropertyMap();
    @SerializedName("metrics")
    HashMap<String, Double> metrics = new HashMap<>();
    @SerializedName("data")
    HashMap<String, Object> data = new HashMap<>();

    public BaseEvent putFlag(String key, Boolean flag) {
        this.data.put(key, flag);
        return this;
    }

    public BaseEvent putMetric(String key, Double metric) {
        this.metrics.put(key, metric);
        return this;
    }

    public BaseEvent putProperty(String key, Object property) {
        this.properties.appendValue(key, property);
        return this;
    }

    public BaseEvent putData(String key, String data) {
        this.data.put(key, data);
        return this;
    }

    public BaseEvent putProperties(HashMap<String, Object> properties) {
        this.properties.addAllProperties(properties);
        return this;
    }

    public BaseEvent putDataNumber(String key, Double data) {
        this.data.put(key, data);
        return this;
    }

    public BaseEvent putMetrics(HashMap<String, Double> metrics) {
        this.metrics.putAll(metrics);
        return this;
    }

    public ArrayList<Object> getPropertyList(String key) {
        // The cast throws ClassCastException if the stored value is not an ArrayList.
        return (ArrayList<Object>) this.properties.get(key);
    }

    public Object getData(String key) {
        return this.data.get(key);
    }

    public Double getMetric(String key) {
        return this.metrics.get(key);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof BaseEvent)) return false;

        BaseEvent baseEvent = (BaseEvent) o;

        // Needs timestamp and eventId to be set, as populateDefaults does. appId and
        // timezoneOffset take no part in equality or in the hash.
        if (!timestamp.equals(baseEvent.timestamp)) return false;
        if (!properties.equals(baseEvent.properties)) return false;
        if (!metrics.equals(baseEvent.metrics)) return false;
        if (!data.equals(baseEvent.data)) return false;
        return eventId.equals(baseEvent.eventId);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, combined by multiplying by 31, so equal events hash
        // alike.
        int result = timestamp.hashCode();
        result = 31 * result + properties.hashCode();
        result = 31 * result + metrics.hashCode();
        result = 31 * result + data.hashCode();
        result = 31 * result + eventId.hashCode();
        return result;
    }

    protected void populateDefaults() {
        timestamp = new Date();
        eventId = UUID.randomUUID().toString();
        // The raw offset in milliseconds divided by 60000 gives minutes; for example, UTC-5 gives
        // -18000000 / 60000 = -300. Daylight saving is not included.
        timezoneOffset = TimeZone.getDefault().getRawOffset() / (60 * 1000);
        putData(SESSION_ID_KEY, SdkContext.getInstance().getSessionId());
    }

    public boolean isSdkStarted() {
        // Compares string forms, so any event type whose toString is "SDKStarted" counts, not only
        // the enum constant.
        return getEventType().toString().equals(TypedEvent.SdkEventType.SDKStarted.toString());
    }

    public abstract Object getEventType();
}

/*
 * The contract the invite and survey code uses to read and change the SDK's settings. It covers
 * the client id, contact details looked up by channel, a string map of custom page parameters that
 * can be added to, appended to, set from an array or removed, reloading of persisted parameters,
 * and three Boolean switches that each have a getter and a setter.
 */
package com.mitetia.sdk.common.configuration;

import java.util.Map;

/**
 * What the SDK reads from its configuration: the invite's look, the customer's contact details,
 * the custom page parameters (CPPs) sent with a survey, and the logging and pooling flags (null
 * while unset).
 */
public interface IConfiguration {
    String getClientId();

    InviteConfiguration getInvite();

    String getContactDetails(ContactType contactType);

    Map<String, String> getCpps();

    void addCpp(String key, String value, boolean persist);

    void removeCpp(String key);

    void appendCPPValue(String key, String value, boolean persist);

    void setCPPValueFromArray(String key, String[] values, boolean persist);

    void loadPersistedCPPs();

    Boolean shouldSkipPoolingCheck();

    void setSkipPooling(Boolean skipPooling);

    Boolean isDebugLoggingEnabled();

    void setDebugLoggingEnabled(Boolean enabled);

    Boolean isPerfLoggingEnabled();

    void setPerfLoggingEnabled(Boolean enabled);
}

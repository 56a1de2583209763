/*
 * Checked exception for a failed ad URL load. Both constructors build the message from a fixed
 * prefix, the URL, and either the HTTP response code or an error code with its message.
 */
package com.cylavel.mfm.targeted_ads;

public class AdUrlException extends Exception
{
    private static final String DEFAULT_MESSAGE = "Failed to load advertisement url";

    public AdUrlException(int httpResponseCode, String url)
    {
        super(DEFAULT_MESSAGE + ", http response code: " + httpResponseCode + ", url: " + url);
    }

    public AdUrlException(int errorCode, String message, String url)
    {
        super(DEFAULT_MESSAGE + ", error code: " + errorCode + ", " + message + ", url: " + url);
    }
}

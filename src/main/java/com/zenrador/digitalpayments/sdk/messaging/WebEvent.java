/*
 * An immutable value describing an event from the web layer, handed to a WebEventListener. It
 * holds a name, a type, a product, a message and a string map of extra data.
 */
package com.zenrador.digitalpayments.sdk.messaging;

import java.util.HashMap;

public class WebEvent {
    private final String mName;
    private final WebEventType mType;
    private final ProductType mProductType;
    private final String mMessage;
    private final HashMap<String, String> mData;

    public WebEvent(final String name, final WebEventType type, final ProductType productType,
                    final String message, final HashMap<String, String> data) {
        mName = name;
        mType = type;
        mProductType = productType;
        mMessage = message;
        // The map is kept and returned as given, so changes made by the caller or a listener show
        // through getData.
        mData = data;
    }

    public String getName() {
        return mName;
    }

    public WebEventType getType() {
        return mType;
    }

    public ProductType getProductType() {
        return mProductType;
    }

    public String getMessage() {
        return mMessage;
    }

    public HashMap<String, String> getData() {
        return mData;
    }
}

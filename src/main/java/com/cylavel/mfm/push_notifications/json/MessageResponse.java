/*
 * Response that adds a push notification message to a string status result, with a status constant
 * for a mismatched user.
 */
package com.cylavel.mfm.push_notifications.json;

import com.cylavel.mfm.StringStatusResponse;

import java.io.Serializable;

public class MessageResponse<T extends Serializable> extends StringStatusResponse {

    public static final String WRONG_USER_STATUS = "WrongUser";

    public PnMessage<T> notification;
}

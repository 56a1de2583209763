/*
 * Push notification message for quick login with a QuickLoginPayload, chosen when OperationType is
 * QuickLogin.
 */
package com.cylavel.mfm.push_notifications.json;

public class QuickLoginMessage extends PnMessage<QuickLoginPayload> {
}

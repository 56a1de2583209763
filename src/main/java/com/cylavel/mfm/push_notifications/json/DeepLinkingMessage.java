/*
 * Push notification message whose payload is a plain string, chosen when OperationType is
 * DeepLinking.
 */
package com.cylavel.mfm.push_notifications.json;

public class DeepLinkingMessage extends PnMessage<String> {


}

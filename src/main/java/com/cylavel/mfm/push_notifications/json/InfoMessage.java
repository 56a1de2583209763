/*
 * Push notification message carrying a string-to-string map payload, chosen when OperationType is
 * info.
 */
package com.cylavel.mfm.push_notifications.json;

import java.util.HashMap;

public class InfoMessage extends PnMessage<HashMap<String, String>> {
}

/* Stand-in for the OneSignal SDK 3.x (a push service, not reachable here) OSNotificationPayload: the custom data sent
   with a notification. */
package com.onesignal;

import org.json.JSONObject;

public class OSNotificationPayload {
    public JSONObject additionalData;
}

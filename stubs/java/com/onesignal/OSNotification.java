/* Stand-in for the OneSignal SDK 3.x OSNotification: a received notification and its payload. */
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
}

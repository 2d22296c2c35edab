/* Stand-in for the OneSignal SDK 3.x OSNotificationOpenResult: what NotificationOpenedHandler gets when the user opens
   a notification. */
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}

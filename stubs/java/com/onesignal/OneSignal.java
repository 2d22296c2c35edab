/* Stand-in for the OneSignal SDK 3.x (a push service, not reachable here) OneSignal: startInit(...)...init() keeps the
   opened-notification handler, sendTag keeps the tags, and a test delivers an opened notification to the handler
   with openNotification. */
package com.onesignal;

import android.content.Context;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class OneSignal {
    public enum OSInFocusDisplayOption {
        None, InAppAlert, Notification
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static class Builder {
        private OSInFocusDisplayOption displayOption = OSInFocusDisplayOption.InAppAlert;
        private NotificationOpenedHandler notificationOpenedHandler;

        private Builder() { }

        public Builder inFocusDisplaying(OSInFocusDisplayOption displayOption) {
            this.displayOption = displayOption;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.notificationOpenedHandler = handler;
            return this;
        }

        public void init() {
            sNotificationOpenedHandler = notificationOpenedHandler;
        }
    }

    private static NotificationOpenedHandler sNotificationOpenedHandler;
    private static final Map<String, String> sTags = new HashMap<>();

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void sendTag(String key, String value) {
        sTags.put(key, value);
    }

    // ---- For tests ----

    /** The tags sent so far, by key. */
    public static Map<String, String> getSentTags() {
        return new HashMap<>(sTags);
    }

    /** The user opens a notification carrying this additional data: the handler given to init() gets it. */
    public static void openNotification(JSONObject additionalData) {
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = new OSNotification();
        result.notification.payload = new OSNotificationPayload();
        result.notification.payload.additionalData = additionalData;
        if (sNotificationOpenedHandler != null) sNotificationOpenedHandler.notificationOpened(result);
    }
}

// Stand-in for Firebase Cloud Messaging's message (Firebase's backend is not reachable here). It is
// read from the extras of the broadcast that carries a push: "from", the data pairs, and the
// notification fields under "gcm.notification.".
package com.google.firebase.messaging;

import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<String, String>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Firebase's RemoteMessage also leaves "message_type" and "collapse_key" out of the
            // data map, but this stub keeps either one as a data pair when it is a string extra.
            if (value instanceof String && !key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public Notification getNotification() {
        for (String key : bundle.keySet()) {
            if (key.startsWith(NOTIFICATION_PREFIX)) {
                return new Notification(bundle);
            }
        }
        return null;
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        private String field(String name) {
            return bundle.getString(NOTIFICATION_PREFIX + name);
        }

        private Uri uriField(String name) {
            String value = field(name);
            return value == null ? null : Uri.parse(value);
        }

        public String getTitle() { return field("title"); }
        public String getBody() { return field("body"); }
        public String getIcon() { return field("icon"); }
        public Uri getImageUrl() { return uriField("image"); }
        public String getSound() { return field("sound"); }
        public String getTag() { return field("tag"); }
        public String getColor() { return field("color"); }
        public String getClickAction() { return field("click_action"); }
        public String getChannelId() { return field("android_channel_id"); }
        public Uri getLink() { return uriField("link"); }
        public String getTicker() { return field("ticker"); }
    }
}

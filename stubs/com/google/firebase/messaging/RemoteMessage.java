// Stand-in for Firebase Cloud Messaging's message: built from the bundle the messaging host
// delivers. Keys "gcm.n.title" and "gcm.n.body" form the notification part; the others are data.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            if (!key.startsWith("gcm."))
                data.put(key, bundle.getString(key));
        }
        if (bundle.containsKey("gcm.n.title") || bundle.containsKey("gcm.n.body"))
            notification = new Notification(bundle.getString("gcm.n.title"), bundle.getString("gcm.n.body"));
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title, body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}

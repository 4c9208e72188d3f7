// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message and its data payload, built
// with RemoteMessage.Builder.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    private RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Builder {

        /**
         * The constructor's address is dropped; the library's message keeps it (getTo).
         */
        private final Map<String, String> data = new HashMap<>();

        // to: the address the message is sent to ("<sender id>@fcm.googleapis.com").
        public Builder(String to) {
        }

        public Builder addData(String key, String value) {
            data.put(key, value);
            return this;
        }

        public RemoteMessage build() {
            return new RemoteMessage(new HashMap<>(data));
        }
    }
}

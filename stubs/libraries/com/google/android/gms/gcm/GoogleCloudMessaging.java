// Stand-in for Google Cloud Messaging (play-services-gcm is not served by any registry here).
// There is no push server: register() answers an id made on the device, and pushes arrive as the
// intents GcmBroadcastReceiver receives.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public final class GoogleCloudMessaging {
    private static final GoogleCloudMessaging INSTANCE = new GoogleCloudMessaging();

    private GoogleCloudMessaging() {
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return INSTANCE;
    }

    /** The intent's "message_type" extra; a plain message has none and is of type "gcm". */
    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type == null ? "gcm" : type;
    }

    /** A new registration id for these senders. */
    public String register(String... senderIds) throws IOException {
        return UUID.randomUUID().toString();
    }
}

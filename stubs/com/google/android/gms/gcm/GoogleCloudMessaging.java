package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

/**
 * STAND-IN for Google Cloud Messaging (a push service that can't be had here), with only the
 * members the app calls. register() hands out a registration id and, like the service, sends it
 * back to the app as the REGISTRATION broadcast; getMessageType() reads the type of a received
 * message intent.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_SEND_ERROR = "send_error";
    public static final String MESSAGE_TYPE_DELETED = "deleted_messages";

    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_MESSAGE_TYPE = "message_type";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /**
     * The type of a received message: its "message_type" extra, null for a plain message.
     */
    public String getMessageType(Intent intent) {
        return intent.getStringExtra(EXTRA_MESSAGE_TYPE);
    }

    /**
     * Registers this app for the given sender ids; the id also reaches the app's receiver.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String registrationId = senderIds[0] + ":" + UUID.randomUUID();
        Intent intent = new Intent(ACTION_REGISTRATION);
        intent.setPackage(context.getPackageName());
        intent.putExtra("registration_id", registrationId);
        context.sendBroadcast(intent);
        return registrationId;
    }
}

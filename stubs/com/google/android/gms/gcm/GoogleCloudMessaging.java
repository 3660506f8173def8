/*
 * Stand-in for Google Play services' GoogleCloudMessaging, which can't run here: it hands out a
 * new 162-character registration id and reports every message intent as a plain GCM message.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.security.SecureRandom;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private static final String ID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";
    private static final SecureRandom RANDOM = new SecureRandom();

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) throws IOException {
        StringBuilder id = new StringBuilder(162);
        for (int i = 0; i < 162; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    public String getMessageType(Intent intent) {
        return MESSAGE_TYPE_MESSAGE;
    }
}

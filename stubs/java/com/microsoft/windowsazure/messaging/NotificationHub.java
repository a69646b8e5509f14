package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.UUID;

/**
 * Stand-in for the push notification hub client (notification-hubs-android-sdk is not served).
 * A registration is made locally for the device token; no hub is contacted.
 */
public class NotificationHub {

    private final String hubName;

    public NotificationHub(String hubName, String connectionString, Context context) {
        this.hubName = hubName;
    }

    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        return new Registration(hubName + "/" + UUID.nameUUIDFromBytes(pnsHandle.getBytes("UTF-8")));
    }
}

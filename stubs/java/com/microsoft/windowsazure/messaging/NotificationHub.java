package com.microsoft.windowsazure.messaging;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the push notification hub client (notification-hubs-android-sdk is not served).
 * A registration is made locally for the device token and kept, one for each token, in place of
 * the hub's; no hub is contacted.
 */
public class NotificationHub {

    private static final Map<String, Registration> REGISTRATIONS = new LinkedHashMap<>();

    private final String hubName;

    /**
     * connectionString and context are ignored in this stub, whereas the real client takes the
     * hub's endpoint and access key from the connection string.
     */
    public NotificationHub(String hubName, String connectionString, Context context) {
        this.hubName = hubName;
    }

    public Registration register(String pnsHandle, String... tags) throws Exception {
        if (pnsHandle == null || pnsHandle.isEmpty()) {
            throw new IllegalArgumentException("pnsHandle");
        }
        Registration registration = new Registration(hubName + "/" + UUID.nameUUIDFromBytes(pnsHandle.getBytes("UTF-8")),
                pnsHandle, new LinkedHashSet<>(Arrays.asList(tags)));
        synchronized (REGISTRATIONS) {
            REGISTRATIONS.put(registration.getRegistrationId(), registration);
        }
        return registration;
    }

    /** The registrations that the hub holds, for the host to look at. */
    public static List<Registration> registrations() {
        synchronized (REGISTRATIONS) {
            return new ArrayList<>(REGISTRATIONS.values());
        }
    }
}

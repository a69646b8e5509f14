package com.microsoft.windowsazure.messaging;

import java.util.Set;

/**
 * Stand-in for a notification hub registration: the id made for a device token, the token and
 * the tags it was registered under.
 */
public class Registration {

    private final String registrationId;
    private final String pnsHandle;
    private final Set<String> tags;

    Registration(String registrationId, String pnsHandle, Set<String> tags) {
        this.registrationId = registrationId;
        this.pnsHandle = pnsHandle;
        this.tags = tags;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getPNSHandle() {
        return pnsHandle;
    }

    public Set<String> getTags() {
        return tags;
    }
}

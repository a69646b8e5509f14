package com.microsoft.windowsazure.messaging;

/**
 * Stand-in for a notification hub registration: the id made for a device token.
 */
public class Registration {

    private final String registrationId;

    Registration(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
    }
}

package com.raldaro.spotlightexpress.fragment.model;

/**
 * The different possible availability values.
 */
public enum AvailabilityStatus {
    /**
     * ServerAvailabilityCounts counts only Available, Unavailable and Unknown. Undefined is
     * counted nowhere.
     */
    Available, Unknown, Unavailable, Undefined,
}

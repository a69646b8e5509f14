/*
 * Holds one nullable Boolean in a public field named Value.
 */
package com.raldaro.spotlightexpress.model;

public class OnboardingSetting {
    public Boolean Value;
}

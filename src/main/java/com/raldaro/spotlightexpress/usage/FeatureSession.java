/*
 * Holds one feature-monitor session's start time, feature name and property map, set once in the
 * constructor and only read afterwards.
 */
package com.raldaro.spotlightexpress.usage;

import java.util.Date;
import java.util.Map;

public class FeatureSession {

    private Date          startTime;

    private String        featureName;

    private Map<String, String> properties;
    
    /**
     * Keeps the caller's map object itself, so later changes to it show through getProperties.
     */
    public FeatureSession(Date startTime, String featureName, Map<String, String> properties) {
        this.startTime = startTime;
        this.featureName = featureName;
        this.properties = properties;
    }
    
    public Map<String, String> getProperties() {
        return properties;
    }

    public String getFeatureName() {
        return featureName;
    }

    public Date getStartTime() {
        return startTime;
    }
}

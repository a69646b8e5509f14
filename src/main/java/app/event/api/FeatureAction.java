/*
 * Fixed set of four action values a feature event can carry, in declaration order.
 */
package app.event.api;

/**
 * Actions of feature events; the name is written as the
 * event's value.
 */
public enum FeatureAction
{
    Enter,
    
    Exit,
    
    Changed,
    
    Custom,
}

/*
 * Enumerates the kinds of product event, from app start through to app stop.
 */
package app.event.api;

/**
 * Types of product events.
 */
public enum EventType
{
    AppStart,
    
    Feature,
    
    Config,
    
    SystemProfile,
    
    TargetSystemProfile,
    
    Performance,
    
    License,
    
    Exception,

    AppStop,
}

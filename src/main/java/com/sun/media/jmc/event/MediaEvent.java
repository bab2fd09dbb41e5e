package com.sun.media.jmc.event;

import java.util.EventObject;

/**
 * Base of all media events. The timestamp is in seconds as reported by the player. The source
 * follows EventObject, which rejects a null source.
 */
public class MediaEvent extends EventObject {
    //Event timestamp as reported by the player
    private double timestamp;
    private String description;

    /**
     * Constructs the MediaEvent based on the given parameters.
     *
     * @param timestamp The timestamp of the event, as reported by the Player.
     * @param description The string description of this event.
     * @param source The Player that is generating the event.
     */
    public MediaEvent(double timestamp, final String description, Object source) {
        super(source);
        this.timestamp = timestamp;
        this.description = description;
    }

    /**
     * Gets the timestamp of the event as reported by the Player.

     * @return The timestamp of the MediaEvent, represented in seconds.
     */
    public double getTimestamp() {
        return timestamp;
    }

    /**
     * Returns the description given at construction. It may be null if none was passed.
     */
    @Override
    public String toString() {
        return description;
    }
}

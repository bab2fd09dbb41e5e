package com.sun.media.jmc.event;

/**
 * Delivered when a time registered via addNotificationTime is reached. The type tells whether the
 * time was a fixed point such as the beginning or end, or an arbitrary timestamp.
 */
public class MediaTimeEvent extends MediaEvent {
    private double time;
    private MediaPositionType mpType;

    public MediaTimeEvent(double timestamp, final String description, Object source, MediaPositionType mpType, double time) {
        super(timestamp, description, source);
        this.time = time;
        this.mpType = mpType;
    }

    /**
     * Gets the notification time.
     * 
     * @return The notification time.
     */
    public double getNotificationTime() {
        // Returns the registered time in seconds, which can differ from the event timestamp.
        return time;
    }

    /**
     * Gets the relative timeline position specified by the notification time.
     * 
     * @return The relative position (MEDIA_BEGIN, MEDIA_END, MEDIA_REPEAT or MEDIA_TIMESTAMP).
     */
    public MediaPositionType getType() {
        return mpType;
    }

    /**
     * Enumeration used for specifying a relative position in the timeline of
     * the media.
     */
    public enum MediaPositionType {
        /**
         * The beginning of media time
         */
        MEDIA_BEGIN,
        
        /**
         * End of the media time
         */
        MEDIA_END,
        
        /**
         * Restart of media time, optionally repeating immediately
         */
        MEDIA_REPEAT,
        
        /**
         * Arbitrary timestamp specified in the call to addNotificationTime().
         */
        MEDIA_TIMESTAMP
    };
}

package com.sun.media.jmc.event;

/**
 * Carries one player state change. Each MediaState value matches one MediaStateListener callback.
 */
public class MediaStateEvent extends MediaEvent {
    /**
     * Media states used for MediaStateEvents.
     */
    public enum MediaState {

        /**
         * Constant used to indicate player has started.
         */
        STARTED,

        /**
         * Constant used to indicate player has stopped.
         */
        STOPPED,

        /**
         * Constant used to indicate player reached end of media.
         */
        END_OF_MEDIA,

        /**
         * Constant used to indicate that player repeated at the end of media.
         */
        REPEAT,

        /**
         * Constant used to indicate player reached the stop time.
         */
        STOP_TIME
    }

    private MediaState state;

    /**
     * Constructs the MediaStateEvent based on the given parameters.
     *
     * @param timestamp The timestamp of the event, as reported by the Player.
     * @param description The string description of this event.
     * @param source The Player that is generating the event.
     * @param state The new media state.
     */
    public MediaStateEvent(double timestamp, final String description, Object source,
            MediaState state) {
        super(timestamp, description, source);
        this.state = state;
    }

    /**
     * Returns the new media state.
     *
     * @return The new media state.
     */
    public MediaState getMediaState() {
        return state;
    }
}

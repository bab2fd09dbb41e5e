package com.sun.media.jmc.event;

import java.net.URL;

/**
 * Reports a change of stream URL.
 */
public class MediaStreamEvent extends MediaEvent {
    private URL url;

    /**
     * Constructs the MediaStreamEvent based on the given parameters.
     *
     * @param timestamp The timestamp of the event, as reported by the Player.
     * @param description The string description of this event.
     * @param source The Player that is generating the event.
     * @param url The new media stream URL.
     */
    public MediaStreamEvent(double timestamp, final String description,
            Object source, URL url) {
        super(timestamp, description, source);
        this.url = url;
    }

    /**
     * Returns the media stream's URL.
     *
     * @return The media stream's URL.
     */
    @Override
    public URL getSource() {
        return url;
    }
}

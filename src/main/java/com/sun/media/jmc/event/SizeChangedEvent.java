package com.sun.media.jmc.event;

import java.awt.Dimension;

/**
 * Carries the new frame size. The Dimension given is returned as stored, so changes made to it
 * through the getter show up in the event.
 */
public class SizeChangedEvent extends MediaEvent {
	private Dimension size;

    /**
     * Constructs the SizeChangedEvent based on the given parameters.
     *
     * @param timestamp The timestamp of the event, as reported by the Player.
     * @param description The string description of this event.
     * @param source The Player that is generating the event.
     * @param size The new media size.
     */
    public SizeChangedEvent(double timestamp, String description, Object source,
            final Dimension size) {
        super(timestamp, description, source);
		this.size = size;
    }

    /**
     * Returns the new media size.
     *
     * @return The new media size.
     */
    public Dimension getSize() {
        return size;
    }
}

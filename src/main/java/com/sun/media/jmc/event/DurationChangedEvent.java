package com.sun.media.jmc.event;

/**
 * Sent when the known media duration changes, such as once streamed media reveals its length.
 */
public class DurationChangedEvent extends MediaEvent {
	private double duration;

    /**
     * Constructs the DurationChangedEvent based on the given parameters.
     *
     * @param timestamp The timestamp of the event, as reported by the Player.
     * @param description The string description of this event.
     * @param source The Player that is generating the event.
     * @param duration The new media duration.
     */
    public DurationChangedEvent(double timestamp, String description, Object source,
            double duration) {
        super(timestamp, description, source);
		this.duration = duration;
    }

    /**
     * Returns the new media duration.
     *
     * @return The new media duration
     */
    public double getDuration() {
        return this.duration;
    }
}

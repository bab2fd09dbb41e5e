package com.sun.media.jmc.event;

/**
 * Carries the new volume, expected to lie in the 0.0 to 1.0 ratio used by AudioControl.
 */
public class VolumeChangedEvent extends MediaEvent {

    private float volume;

    /**
     * Constructs the VolumeChangedEvent based on the given parameters.
     *
     * @param timestamp The timestamp of the event, as reported by the Player.
     * @param description The string description of this event.
     * @param source The MediaRenderControl that is generating the event.
     * @param volume The new media volume.
     */
    public VolumeChangedEvent(double timestamp, String description,
            Object source, float volume) {
        super(timestamp, description, source);
        this.volume = volume;
    }

    /**
     * Returns the media volume
     *
     * @return The media volume
     */
    public float getVolume() {
        return volume;
    }
}

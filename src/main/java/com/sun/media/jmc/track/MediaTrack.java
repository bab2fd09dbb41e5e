package com.sun.media.jmc.track;

import com.sun.media.jmc.type.EncodingType;

/**
 * Base of the audio, video and subtitle tracks: an encoding and whether the track is enabled.
 */
public abstract class MediaTrack {
    private EncodingType encodingType;
    private boolean enabled;

    /**
     * Both values are stored as given; encodingType cannot change afterwards.
     */
    public MediaTrack(EncodingType encodingType, boolean enabled) {
        this.encodingType = encodingType;
        this.enabled = enabled;
    }

    /**
     * Get the encoding type.
     *
     * @return the encoding type.
     */
    public EncodingType getEncodingType() {
        return encodingType;
    }

    /**
     * Indicates whether this track is enabled.
     *
     * @return true if enabled.
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Enable or disable this track.
     *
     * @param enabled true to enable the track.
     */
    public void setEnabled(boolean enabled) {
        // Only the flag held here changes; nothing in this class passes it on to a player.
        this.enabled = enabled;
    }
}

package com.sun.media.jmc.control;

import com.sun.media.jmc.OperationUnsupportedException;

import java.util.Locale;

/**
 * Contract for the audio side of a player. Volume is a ratio from 0.0 to 1.0, mute is a flag
 * separate from it, and the audio language can be chosen only from the AudioTrack languages the
 * player has already reported.
 */
public interface AudioControl extends MediaControl {

    /**
     * Set the volume for this media.
     * The actual volume will be a ratio in the range 0.0-1.0.
     * Setting values outside of that range will have no effect.
     * It will return the actual volume set, in case that the requested one
     * would be out of the range.
     *
     * @param fVolume is the volume ratio
     * @return the volume actually set
     */
    public float setVolume(float fVolume);

    /**
     * Get the volume for this media.
     *
     * @return the media's volume
     */
    public float getVolume();

    /**
     * Indicates if the media's audio data has to be ignored
     *
     * @param isMuted true to mute the audio, false to restore
     */
    public void setMute(boolean isMuted);

    /**
     * Check if the media is currently muted
     *
     * @return true if the media is currently muted, false otherwise
     */
    public boolean isMuted();

    /**
     * Set the preferred language for reading the audio track for
     * example "en_US" or "en_UK" or "fr".  Only languages that were 
     * previously reported as an AudioTrack are valid.
     *
     * @param language is the desired language
     * @exception OperationUnsupportedException if the preferred
     * language track is not available.
     */
    public void setAudioLanguage(Locale language) throws OperationUnsupportedException;
}

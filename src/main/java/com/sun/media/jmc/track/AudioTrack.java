package com.sun.media.jmc.track;

import com.sun.media.jmc.type.EncodingType;

import java.util.Locale;

/**
 * Describes an audio stream. Its language is what AudioControl.setAudioLanguage accepts.
 */
public class AudioTrack extends MediaTrack {
    private int channels;
    private Locale language;
    /**
     * The sample rate as given. No unit is enforced here.
     */
    private float sampleRate;

    public AudioTrack(EncodingType encodingType, boolean enabled, int channels,
                      Locale language, float sampleRate) {
        super(encodingType, enabled);
        this.channels = channels;
        this.language = language;
        this.sampleRate = sampleRate;
    }

    /**
     * Get the number of audio channels.
     * 
     * @return the number of audio channels
     */
    public int getChannels() {
        return channels;
    }

    /**
     * Get the sample rate.
     * 
     * @return the value of the sample rate.
     */
    public float getSampleRate() {
        return sampleRate;
    }

    /**
     * Get the language.
     * 
     * @return the language.
     */
    public Locale getLanguage() {
        return language;
    }
}

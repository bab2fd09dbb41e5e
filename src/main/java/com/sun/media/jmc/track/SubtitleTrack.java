/*
 * Describes a subtitle track by its language, on top of the encoding type and enabled flag that
 * MediaTrack handles.
 */
package com.sun.media.jmc.track;

import com.sun.media.jmc.type.EncodingType;

import java.util.Locale;

public class SubtitleTrack extends MediaTrack {
    private Locale language;

    public SubtitleTrack(EncodingType encodingType, boolean enabled, Locale language) {
        super(encodingType, enabled);
        this.language = language;
    }

    /**
     * Get the language.
     * 
     * @return the language.
     */
    public Locale getLanguage() {
        // Returns the Locale given at construction.
        return language;
    }
}

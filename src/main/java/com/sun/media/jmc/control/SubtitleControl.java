package com.sun.media.jmc.control;

import com.sun.media.jmc.OperationUnsupportedException;

import java.util.Locale;

/**
 * Subtitle contract. The language can be chosen only from the SubtitleTrack languages the player
 * has already reported. displaySubtitles returns whether captions really became visible.
 */
public interface SubtitleControl extends MediaControl {

    /**
     * This checks whether there are any subtitles/closed captions available for this video.
     * 
     * @return <code>true</code> if subtitles/closed captions are found, <code>false</code> 
     * otherwise.
     */
	public boolean containsSubtitles();

    /**
     * This is a call to enable/disable subtitles for this video
     * 
     * @param  isVisible  <code>true</code> if the subtitles are to be displayed,
     *                    <code>false</code> otherwise.
     * 
     * @return <code>true</code> if the applied changes made subtitles/closed captions
     *         visible, <code>false</code> otherwise
     */
    public boolean displaySubtitles(boolean isVisible);

    /**
     * Set the preferred language for displaying the subtitle track for
     * example "en_US" or "en_UK" or "fr".  Only languages that were 
     * previously reported as a SubtitleTrack are valid.
     *
     * @param language is the desired language
     * 
     * @exception OperationUnsupportedException if the preferred
     * language track is not available or playback doesn't support
     *	          selection of the track.
     */
    public void setSubtitleLanguage(Locale language) throws OperationUnsupportedException;
}

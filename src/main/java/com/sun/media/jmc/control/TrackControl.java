package com.sun.media.jmc.control;

import com.sun.media.jmc.track.MediaTrack;

import java.util.List;

/**
 * Lists the player's tracks and switches them on or off. Pass enableTrack and disableTrack tracks
 * taken from getMediaTracks.
 */
public interface TrackControl extends MediaControl {

    /**
     * Retrieve a list of media tracks for playback.
     *
     * @return A list of all media tracks found by the player
     */
    public List<MediaTrack> getMediaTracks();

    /**
     * Enable playback of the specified track.
     *
     * @param track   The track to enable
     */
    public void enableTrack(MediaTrack track);

    /**
     * Disable playback the specified track.
     *
     * @param track   The track to disable
     */
    public void disableTrack(MediaTrack track);
}

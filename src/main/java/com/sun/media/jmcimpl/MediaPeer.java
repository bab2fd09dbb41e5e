package com.sun.media.jmcimpl;

import com.sun.media.jmc.track.MediaTrack;
import com.sun.media.jmc.type.ContainerType;

import java.awt.Dimension;
import java.util.List;
import java.util.Map;

/**
 * External implementation of Media.
 */
public interface MediaPeer {

    /*
     * Returns list of media tracks present in the media.
     */
    List<MediaTrack> getMediaTracks();
    double getDuration();
    ContainerType getContainerType();
    Map<String, Object> getMetadata();
    /**
     * MediaPeerImpl reports the flag given at construction, not a value read from the media.
     */
    boolean isSeekable();
    Dimension getFrameSize();
}

/*
 * Wraps a Media object and passes each query through to it. The only state of its own is the
 * seekable flag, which is fixed at construction. The frame size is taken from the media's video
 * tracks.
 */
package com.sun.media.jmcimpl;

import com.sun.media.jmc.Media;
import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.track.MediaTrack;
import com.sun.media.jmc.track.VideoTrack;
import com.sun.media.jmc.type.ContainerType;

import java.awt.Dimension;
import java.util.List;
import java.util.Map;

/**
 * Implementation of MediaPeer.
 */
public class MediaPeerImpl implements MediaPeer {

    private Media media;
    private boolean isSeekable;

    /**
     * A null media object is rejected with a MediaException whose cause is an
     * IllegalArgumentException. This means every later delegate call has a media object to use.
     */
    protected MediaPeerImpl(Media media, boolean seekable) {
        if (media == null) {
            throw new MediaException("Cannot create MediaPeerImpl.",
                new IllegalArgumentException("media == null!"));
        }

        this.media = media;
        this.isSeekable = seekable;
    }

    @Override
    public List<MediaTrack> getMediaTracks() {
        return media.getMediaTracks();
    }

    @Override
    public double getDuration() {
        return media.getDuration();
    }

    @Override
    public ContainerType getContainerType() {
        return media.getContainerType();
    }

    public <T> T getMetadata(String key, Class<T> type) {
        return media.getMetadata(key, type);
    }

    @Override
    public Map<String, Object> getMetadata() {
        return media.getMetadata();
    }

    @Override
    public boolean isSeekable() {
        return isSeekable;
    }

    /**
     * Checks the tracks in order, skips those that are not video, and stops at the first video
     * track that reports a frame size. The result is null when there is no video track or none of
     * them reports a size.
     */
    @Override
    public Dimension getFrameSize() {
        Dimension frameSize = null;
        for (MediaTrack track : getMediaTracks()) {
            if (!(track instanceof VideoTrack)) {
                continue;
            }
            VideoTrack videoTrack = (VideoTrack)track;
            frameSize = videoTrack.getFrameSize();
            if (frameSize != null) {
                break;
            }
        }
        
        return frameSize;
    }
}

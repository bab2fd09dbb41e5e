package com.sun.media.jmc.event;

import java.util.EventListener;

/**
 * One callback for each MediaStateEvent.MediaState value. An implementation must handle all five,
 * even if only to ignore some.
 */
public interface MediaStateListener extends EventListener {

    /**
     * Indicates that the player reached the end the media.
     *
     * @param event The MediaStateEvent that occurred.
     */
    public void endOfMediaReached(MediaStateEvent event);

    /**
     * Indicates that playback of media has started.
     *
     * @param event The MediaStateEvent that occurred.
     */
    public void playerStarted(MediaStateEvent event);

    /**
     * Indicates that playback of media has stopped.
     *
     * @param event The MediaStateEvent that occurred.
     */
    public void playerStopped(MediaStateEvent event);

    /**
     * Indicates that playback of media has repeated.
     *
     * @param event The MediaStateEvent that occurred.
     */
    public void playerRepeated(MediaStateEvent event);

    /**
     * Indicates that stopTime position in the media time reached.
     *
     * @param event The MediaStateEvent that occurred.
     */
    public void stopTimeReached(MediaStateEvent event);
}

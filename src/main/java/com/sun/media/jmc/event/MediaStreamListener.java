package com.sun.media.jmc.event;

import java.util.EventListener;

/**
 * Receives MediaStreamEvent notifications.
 */
public interface MediaStreamListener extends EventListener {

    /**
     * Indicates that the media stream has changed.
     *
     * @param event The MediaStreamEvent that occurred
     */
    public void mediaStreamChanged(final MediaStreamEvent event);
}

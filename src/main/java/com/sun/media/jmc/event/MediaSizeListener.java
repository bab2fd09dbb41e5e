package com.sun.media.jmc.event;

import java.util.EventListener;

/**
 * Receives SizeChangedEvent notifications.
 */
public interface MediaSizeListener extends EventListener {

    /**
     * Indicates that the media size has been changed.
     *
     * @param event The SizeChangedEvent that occurred
     */
    public void mediaSizeChanged(final SizeChangedEvent event);
}

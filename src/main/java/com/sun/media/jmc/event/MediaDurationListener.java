package com.sun.media.jmc.event;

import java.util.EventListener;

/**
 * Receives DurationChangedEvent notifications.
 */
public interface MediaDurationListener extends EventListener {

    /**
     * Indicates that the media duration has changed.
     *
     * @param event The DurationChangedEvent that occurred.
     */
    public void mediaDurationChanged(final DurationChangedEvent event);
}

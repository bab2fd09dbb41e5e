package com.sun.media.jmc.event;

import java.util.EventListener;

/**
 * Registered per time through PlayControl.addNotificationTime. To remove it, call
 * removeNotificationTime with the same time and listener.
 */
public interface MediaTimeListener extends EventListener {
    /**
     * Notify that the media time has been updated.
     * 
     * @param event The MediaTimeEvent that occurred
     */
    public void notificationTimeReached(final MediaTimeEvent event);
}

package com.sun.media.jmc.event;

import java.util.EventListener;

/**
 * Receives VolumeChangedEvent notifications.
 */
public interface MediaVolumeListener extends EventListener {

    /**
     * Indicates that the media volume has been changed.
     * @param event The VolumeChangedEvent that occurred.
     */
    void volumeChanged(VolumeChangedEvent event);
    
}

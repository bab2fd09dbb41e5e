package com.sun.media.jmc.event;

import java.util.EventListener;

/**
 * Interface implemented by class which listens for media errors
 */
public interface MediaErrorListener extends EventListener {

    /**
     * Indicates that an error occured with a media.
     *
     * @param event The MediaErrorEvent that occurred.
     */
    public void mediaErrorOccurred(MediaErrorEvent event);

}

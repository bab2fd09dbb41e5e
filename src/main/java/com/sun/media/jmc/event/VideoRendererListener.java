package com.sun.media.jmc.event;

/**
 *  A listener that registers to get events from a VideoRenderControl.
 */
public interface VideoRendererListener {

    /**
     * Called when an area in the video frame has been updated that is of
     * interest to the listener.  If the area of interest is unknown, all
     * events indicate potential changes.
     *
     * @param event The VideoRendererEvent containing an updated video frame
     */
    public abstract void videoFrameUpdated(VideoRendererEvent event);
}

package com.sun.media.jmc.control;

import com.sun.media.jmc.OperationUnsupportedException;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JComponent;

/**
 * Controls a video shown in the player's own Swing pane: resizing, source cropping and full
 * screen.
 */
public interface VideoControl extends MediaControl {
    /**
     * Tells the control how it may resize the native video component. The constants carry no other
     * behavior in this file.
     */
    enum ResizeBehavior {None, Preserve, Stretch};

    /**
     * Inform the VideoControl how it is allowed to resize the native component
     * @param resize
     */
    public void setResizeBehavior(ResizeBehavior resize);

    /**
     * Obtains video frame dimensions. The frame size is the current size of the
     * video image that will be rendered.
     * 
     * @return dimensions of a video frame.
     */
    public Dimension getFrameSize();

    /**
     * Inform the video control of the region of the video frame that is desired
     * to be drawn or null to indicate that the entire frame.
     *
     * @param region the new requested region or null for full frame
     */
    public void setSourceRegion(Rectangle region);

    /**
     * Request that the player be full screen or not.
     *
     * @param fullscreen
     * @throws OperationUnsupportedException if fullscreening is not supported on this platform
     */
    public void setFullScreen(boolean fullscreen)
        throws OperationUnsupportedException;

    /**
     * Obtains the video control component in a swing component
     * 
     * @return video control component
     */
    public JComponent getVideoPane();
}

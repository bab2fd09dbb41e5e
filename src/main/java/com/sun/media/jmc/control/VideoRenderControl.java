package com.sun.media.jmc.control;

import com.sun.media.jmc.event.VideoRendererListener;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.util.List;

/**
 * Contract for rendering frames under caller control, either painting them or copying them out
 * into a VideoDataBuffer. Listeners learn of new frames through it.
 */
public interface VideoRenderControl extends MediaRenderControl {
    /**
     * Writes the entire image, scaling to fill the entire dimensions specified.
     *
     * @param g Graphics to be rendered on.
     * @param targetRect the position, size, and clip to render into
     */
    public void paintVideoFrame(Graphics g, Rectangle targetRect);

    /**
     * Adds a VideoRenderer listener to receive new frame selection changes.
     *
     * @param videoRendererListener the listener for notifications
     */
    public void addVideoRendererListener(VideoRendererListener videoRendererListener);

    /**
     * Removes a VideoRenderer listener.
     *
     * @param videoRendererListener the listener for notifications
     */
    public void removeVideoRendererListener(VideoRendererListener videoRendererListener);

    /**
     * Returns data for the current frame.  The data is in a form suitable for
     * passing to OpenGL's glTexImage2D function or to the createRaster method
     * of a BufferedImage.
     *
     * @param   info An object containing the desired format and an empty buffer 
     *               to write the image data in to. A null buffer should return
     *               the most appropriate size.
     */
    public void getData(VideoDataBuffer info);

    /**
     * Returns a list of data formats supported by this VideoRenderControl.
     *
     * @return a list of VideoDataBuffer formats.
     */
    public List<VideoDataBuffer.Format> getFormats();

    /**
     * Returns list of ColorSpaces supported for the specified VideoDataBuffer format
     *
     * @return list of supported ColorSpaces
     */
    public List<ColorSpace> getColorSpaces(VideoDataBuffer.Format format);

    /**
     * Return the dimensions of the frame, stated in pixels.
     *
     * @return dimensions of a video frame.
     */
    public Dimension getFrameSize();


}

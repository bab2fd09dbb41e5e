package com.sun.media.jmc.track;

import com.sun.media.jmc.type.EncodingType;

import java.awt.Dimension;

/**
 * Describes a video stream. The frame size Dimension is stored and returned as is.
 */
public class VideoTrack extends MediaTrack {
    private Dimension frameSize;
    private float frameRate;

    public VideoTrack(EncodingType encodingType, boolean enabled, Dimension frameSize,
                      float frameRate) {
        super(encodingType, enabled);
        this.frameSize = frameSize;
        this.frameRate = frameRate;
    }

    /**
     * Get the frame rate.
     * 
     * @return the value of the frame rate in fps.
     */
    public float getFrameRate() {
        return frameRate;
    }

    /**
     * Get the frame size.
     * 
     * @return the frame size.
     */
    public Dimension getFrameSize() {
        return frameSize;
    }
}

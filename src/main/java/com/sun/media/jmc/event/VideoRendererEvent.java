package com.sun.media.jmc.event;

/**
 * Sent to VideoRendererListener when a new frame is ready. The frame number identifies which frame
 * it is.
 */
public class VideoRendererEvent extends MediaEvent {
    private int frameNumber;

    /**
     * Constructs the VideoRendererEvent based on the given parameters.
     *
     * @param timestamp The timestamp of the event, as reported by the Player.
     * @param description The string description of this event.
     * @param source The MediaRenderControl that is generating the event.
     * @param frameNumber The new frame number.
     */
    public VideoRendererEvent(double timestamp, String description,
            Object source, int frameNumber) {
        super(timestamp, description, source);
        this.frameNumber = frameNumber;
    }

    /**
     * Returns the frame number.
     *
     * @return The frame number
     */
    public int getFrameNumber() {
        return frameNumber;
    }
}

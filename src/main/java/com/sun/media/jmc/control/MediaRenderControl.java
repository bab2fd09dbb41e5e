package com.sun.media.jmc.control;

/**
 * Render controls decide between the player's own window and a caller-driven renderer. Check
 * isRenderable before relying on either one.
 */
public interface MediaRenderControl extends MediaControl {
    /**
     * This returns whether the media is able to be rendered.
     *
     * @return true if the media can be rendered, false otherwise.
     */
    public boolean isRenderable();

    /**
     * Indicates that the media should be rendered in the default way:
     * into a window.
     *
     * @param defaultRendering true if the media should be rendered into the default
     * renderer, false otherwise.
     */
    public abstract void setDefaultRendering(boolean defaultRendering);

    /**
     * Checks if the media is ready to be rendered in the default way: into a window.
     *
     * @return true if it is rendered, false otherwise
     */
    public abstract boolean getDefaultRendering();
}

package com.sun.media.jmc.control;

/**
 * Base type for every player control. The name it returns identifies the control.
 */
public interface MediaControl {
    /**
     * Returns the name of this MediaControl.
     *
     * @return getName  Returns the name of this MediaControl.
     */
    public abstract String getName();
}

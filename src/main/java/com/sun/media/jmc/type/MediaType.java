package com.sun.media.jmc.type;

/**
 * Base of the container, protocol and encoding types: a described kind of media.
 */
public class MediaType {

    /**
     * Protected, so subclasses may change it; toString then returns the new text, or null if it is
     * null.
     */
    protected String description;

    public MediaType(String description) {
        this.description = description;
    }

    /**
     * Returns the description.
     */
    @Override
    public String toString() {
        return description;
    }
}

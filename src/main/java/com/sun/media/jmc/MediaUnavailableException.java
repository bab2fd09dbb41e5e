package com.sun.media.jmc;

/**
 * The MediaUnavailableException signifies that the media object could not be
 * loaded.
 *
 */
public class MediaUnavailableException extends MediaException {
    
    /**
     * Create a MediaUnavailableException.
     */
    public MediaUnavailableException() {
        // No message or cause is set; getMessage comes from MediaException.
        super();
    }
    
    /**
     * Create a MediaUnavailableException with a descriptive string.
     *
     * @param s message describing the exception.
     */
    public MediaUnavailableException(String s) {
        super(s);
    }
    
    /**
     * Keeps the lower-level failure as the cause when loading fails.
     */
    public MediaUnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
    
}

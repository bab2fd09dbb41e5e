package com.sun.media.jmc;

/**
 * The MediaUnsupportedException is for a media object that is valid but can not
 * be used because the media type cannot be supported.
 *
 */

public class MediaUnsupportedException extends MediaException {
    
    /**
     * Create a MediaUnsupportedException.
     */
    public MediaUnsupportedException() {
        // No message or cause is set; getMessage comes from MediaException.
        super();
    }
    
    /**
     * Create a MediaUnsupportedException with a descriptive string.
     *
     * @param s message describing the exception.
     */
    public MediaUnsupportedException(String s) {
        super(s);
    }
    
    /**
     * Keeps the decoder or peer failure as the cause.
     */
    public MediaUnsupportedException(String message, Throwable cause) {
        super(message, cause);
    }
    
}

package com.sun.media.jmc;

/**
 * Base of every media exception. It is unchecked, so peers and providers can throw it without
 * declaring it.
 */
public class MediaException extends RuntimeException {

    public MediaException() {
        super();
    }

    public MediaException(String message) {
        super(message);
    }

    /**
     * The cause stays reachable through getCause.
     */
    public MediaException(String message, Throwable cause) {
        super(message, cause);
    }
}

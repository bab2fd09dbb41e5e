package com.sun.media.jmc;

/**
 * The OperationUnsupportedException is thrown if the operation requested
 * is not supported.
 *
 */

public class OperationUnsupportedException extends com.sun.media.jmc.MediaException {
    
    /**
     * The default message for the constructors that take no text, including the cause-only one.
     */
    private static final String msg = "the operation is not supported";
    
    /**
     * Create a OperationUnsupportedException.
     */
    public OperationUnsupportedException() {
        super(msg);
    }
    
    /**
     * Create a OperationUnsupportedException with a descriptive string.
     *
     * @param s message describing the exception.
     */
    public OperationUnsupportedException(String s) {
        super (s);
    }
    
    /**
     * A cause alone still gets the default message, not the cause's own text.
     */
    public OperationUnsupportedException(Throwable cause) {
        super(msg, cause);
    }
    
    public OperationUnsupportedException(String message, Throwable cause) {
        super(message, cause);
    }
    
}

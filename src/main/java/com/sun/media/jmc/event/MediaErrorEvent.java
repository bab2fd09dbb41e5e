/*
 * Carries the Throwable behind a media error, alongside the timestamp, description and source kept
 * by MediaEvent.
 */
package com.sun.media.jmc.event;

public class MediaErrorEvent extends MediaEvent {

	private Throwable exception;

    public MediaErrorEvent(double timestamp, String description, Object source,
            final Throwable exception) {
        super(timestamp, description, source);
		this.exception = exception;

    }

	public Throwable getCause() {
		return exception;
	}
}

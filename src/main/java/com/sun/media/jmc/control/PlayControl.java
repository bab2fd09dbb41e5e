package com.sun.media.jmc.control;

import com.sun.media.jmc.OperationUnsupportedException;
import com.sun.media.jmc.event.MediaTimeListener;

/**
 * Playback contract. All times are seconds on the media timeline, and setters return the value
 * actually applied, so callers should keep the returned value rather than the one they asked for.
 */
public interface PlayControl extends MediaControl {

    /**
     * Indicates that the media should be played
     */
    public void play();

    /**
     * Indicates that the media should be paused
     */
    public void pause();

    /**
     * Sets media current time.  May cause an error if seeking is
     * not supported.
     *
     * @param time is the relative time.
     * @return the current time actually set.
     * @see #isSeekable
     * @throws OperationUnsupportedException if operation is not supported
     */
    public double setMediaTime(double time) throws OperationUnsupportedException;

    /**
     * Returns media current time
     *
     * @return The time in seconds.
     * The time returned will be positive and less than duration.
     */
    public double getMediaTime();

    /**
     * Set the start time for the media
     * Set this value to map a relative origin to an alternate zero point.
     * This will be reflected in positions reported by media events.
     * Note, it does not alter the duration of the media.
     *
     * @param time is the new start time
     * @return the new start time actually set.
     *
     * @throws OperationUnsupportedException if operation is not supported
     */
    public double setStartTime(double time) throws OperationUnsupportedException;

    /**
     * Returns the start time for the media
     *
     * @return the media start time.
     */
    public double getStartTime();

    /**
     * Set the stop time for the media.
     * The player will stop media at specified time.
     *
     * The position is specified in seconds relative to the start of the media.
     *
     * Set this to TIME_UNKNOWN in order to remove any stop time previously set.
     *
     * @param time Indicates the time on the media timeline when stop should be invoked.
     * @return the stop time set.
     * @throws OperationUnsupportedException if operation is not supported
     */
    public double setStopTime(double time) throws OperationUnsupportedException;

    /**
     * Returns the stop time for the media
     *
     * @return The stop time in seconds relative to the start of the media.
     */
    public double getStopTime();

    /**
     * Returns the duration of the media in seconds
     *
     * @return The media duration relative to the start of the media.
     */
    public double getDuration();

    /**
     * Sets the playback rate for the media.
     * The default rate is 1.0.  The rate is reported as an absolute
     * value and does not account for direction.  To determine if a
     * player will play forwards or backwards the implementation
     * should pass that information to the listener.
     *
     * @param rate The desired playback rate
     * @return the actual playback rate set which may be different from the rate requested.
     */
    public double setRate(double rate);

    /**
     * Returns the playback rate for the media.
     * The default rate is 1.0.  The rate is an absolute value and a negative
     * rate indicates reverse playback.
     *
     * @return The media playback rate.
     */
    public double getRate();

    /**
     * Checks if the media is playing
     *
     * @return true if it is playing, false otherwise
     */
    public boolean isPlaying();

    /**
     * Adds a media time notification listener.
     * This API is used to notify listeners when the media time reaches a specified
     * position. The time is specified in seconds and is relative to the
     * media's time base.
     *
     * @param time Indicates the time on the media timeline when notification should be invoked.
     * @param listener The MediaTimeListener to be notified.
     *
     * @throws OperationUnsupportedException if operation is not supported
     */
    public void addNotificationTime(double time, MediaTimeListener listener)
            throws OperationUnsupportedException;

    /**
     * Removes a media time notification listener.
     *
     * @param time The notification time the listener was added for.
     * @param listener The MediaTimeListener to be removed.
     */
    public void removeNotificationTime(double time, MediaTimeListener listener);

     /**
     * Checks if the media supports calls to {@link #addNotificationTime}
     * and {@link #removeNotificationTime}
     *
     * @return <code>true</code> if media supports notification time calls.
     */
    public boolean isNotificationTimeSupported();

    /**
     * Indicates if the media should play in an infinite loop
     *
     * @param isRepeating true to play in an infinite loop, false otherwise
     */
    void setRepeating(boolean isRepeating);

    /**
     * Checks if the media is playing in an infinite loop
     *
     * @return true if it is playing in an infinite loop, false otherwise
     */
    boolean isRepeating();

    /**
     * Confirm that the media supports seeking.
     *
     * @return true if seeking is supported, false otherwise
     */
    boolean isSeekable();


    /**
     * Sentinel meaning "no time set", for example when passed to setStopTime to clear a stop time.
     * Negative infinity lies outside every real media time, so compare with == rather than with a
     * range test.
     */
    public static final double TIME_UNKNOWN = Double.NEGATIVE_INFINITY;
}

package com.sun.media.jmc.control;

import com.sun.media.jmc.MediaUnavailableException;
import com.sun.media.jmc.MediaUnsupportedException;
import com.sun.media.jmc.type.EncodingType;

import java.net.URI;

/**
 * This control allow for selection of an encoder (ecodingType) and an output
 * file, and also allows for starting/stopping the recording of media data and
 * closing the resulting file.
 */
public interface RecordControl extends MediaControl {
    /**
     * Prepares a recording to take place to a certain media resource, using
     * the default recording format.
     * 
     * @param  locator
     *           Location of an output file
     * @throws MediaUnavailableException
     * 				an output cannot be used
     * @throws MediaUnsupportedException
     *				the location is not addressable by this control
     */
    public void openRecording(final URI locator)
        throws MediaUnavailableException, MediaUnsupportedException;

    /**
     * Prepares a recording to take place to a certain media resource, using
     * the specified recording format.
     * 
     * @param  locator
     *           Location of an output file
     * @param  encodingTypes
     *           An array containing the desired recording format.
     * @throws MediaUnavailableException
     * 				an output cannot be used
     * @throws MediaUnsupportedException
     *				the location is not addressable by this control
     */
    public void openRecording(final URI locator, EncodingType[] encodingTypes)
        throws MediaUnavailableException, MediaUnsupportedException;

    /**
     * Begins a recording to the output location.
     */
    public void startRecording();

    /**
     * Ends a recording to an output location.
     */
    public void stopRecording();

    /**
     * Request a recording to be cancelled.  A request to cancel
     * the recording does not require the Player to delete the exact
     * location specified in the recording location, only that the 
     * contents of any created file are removed.  If the Player
     * believes that the file location is dangerous or unknown, it
     * may leave that file there.  However, all data in it will have
     * been removed.
     */
    public void cancelRecording();

    /**
     * Close a finished recording to an output location.
     */
    public void closeRecording();

    /**
     * Get the list of EncodingTypes that are supported for this 
     * recording session.  Calling this method before calling 
     * openRecording() will give a list of all supported encode types.
     * Calling this method after calling openRecording() should return
     * a list of EncodingTypes that will generate results which can be
     * written to the requested URI.
     * 
     * @return list of EncodingTypes or null if none supported
     */
    public EncodingType[] getEncodingTypes();


    /**
     * Returns the URI where the recording is going to be stored
     * 
     * @return the URI to where assets will be recorded
     */
    public URI getURI();
}

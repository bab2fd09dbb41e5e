/*
 * Provides JMF-backed player peers, first checking at run time whether the JMF Manager class can
 * be loaded. It starts the base provider with no container types and an Unknown playback mode.
 * canPlay defers to the base logic only after that check passes.
 */
package com.sun.media.jmcimpl;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmcimpl.spi.DefaultPlayerPeerProvider;
import com.sun.media.jmcimpl.spi.PlayerPeerProvider;

import java.net.URI;

/**
 * Provides player peers backed by JMF, when JMF is available.
 */
public class JMFPlayerProvider extends DefaultPlayerPeerProvider {

    private static final boolean trace = false;

    static ContainerType[] myContainerTypes = new ContainerType[]{};
    static boolean initialized = false;
    
    public JMFPlayerProvider() {
        super(myContainerTypes, PlaybackMode.Unknown);
    }
    
    /**
     * Success is stored in the static flag, so the class is looked up only until one attempt
     * works. A missing class or any Error while loading leaves the flag false, and the next call
     * tries again.
     */
    private synchronized boolean init() {
        if (initialized) {
            return true;
        }
        try {
            Class.forName("javax.media.Manager");
            initialized = true;
        } catch (ClassNotFoundException ex) {
        } catch (Error e) {
        }
        return initialized;
    }
    
    /** 
     * Overrides DefaultPlayerPeerProvider::canPlay(URI).
     */
    @Override
    public PlaybackMode canPlay(URI uri) {
	if (!init()) {
	    return PlaybackMode.None;
	}
	return super.canPlay(uri);
    }

    /**
     * Every exception from the peer constructor, MediaException included, is wrapped in a new
     * MediaException that names the URI.
     */
    @Override
    public PlayerPeer createPlayerPeer(URI uri) throws MediaException {
        try {
            return new JMFPlayerPeer(uri);
        } catch (Exception e) {
            throw new MediaException("Cannot create JMF player for: " + uri, e);
        }
    }

    @Override
    public Class<? extends PlayerPeer> getPlayerPeerClass() {
        return null;
    }
}

package com.sun.media.jmcimpl.spi;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmcimpl.MediaPeer;

import java.net.URI;

/**
 * Service provider of media peers, registered under META-INF/services and asked by PeerManager.
 */
public interface MediaPeerProvider {

    public boolean canDecode(URI source);

    /**
     * MediaException is unchecked; the throws clause only documents it.
     */
    public MediaPeer createMediaPeer(URI source) throws MediaException;
}

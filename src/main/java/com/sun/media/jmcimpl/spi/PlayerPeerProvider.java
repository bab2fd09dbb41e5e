package com.sun.media.jmcimpl.spi;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmcimpl.PlayerPeer;

import java.net.URI;

/**
 * Service provider of player peers, registered under META-INF/services and asked by PeerManager.
 */
public interface PlayerPeerProvider {

    /**
     * How a provider can play a source; None when it cannot.
     */
    public enum PlaybackMode {
        None,
        Lightweight,
        Heavyweight,
        /**
         * Unknown is not None: it does not say that the source cannot be played.
         */
        Unknown
    }

    public ContainerType[] getContainerTypes();

    public PlaybackMode canPlay(URI source);

    /**
     * MediaException is unchecked; the throws clause only documents it.
     */
    public PlayerPeer createPlayerPeer(URI source) throws MediaException;

    public Class<? extends PlayerPeer> getPlayerPeerClass();
}

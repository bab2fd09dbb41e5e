/*
 * Exposes the Flash player and the SWF probe through the player and media provider interfaces.
 * Native libraries are loaded lazily, only when canPlay is called. canPlay and canDecode both
 * answer by attempting a FlashMedia probe and treating any MediaException as "no".
 */
package com.sun.media.jmcimpl.plugins.flash;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmcimpl.MediaPeer;
import com.sun.media.jmcimpl.PlayerPeer;
import com.sun.media.jmcimpl.spi.MediaPeerProvider;
import com.sun.media.jmcimpl.spi.PlayerPeerProvider;

import java.net.URI;

public class FlashProvider implements PlayerPeerProvider, MediaPeerProvider {

    static final ContainerType SWFContainer = new ContainerType(
        ContainerType.Container.SWF, "Flash (SWF)",
        new String[] {"swf"},
        new String[] {"application/x-shockwave-flash"});

    static final ContainerType FLVContainer = new ContainerType(
        ContainerType.Container.FLV, "Flash Video (FLV)",
        new String[] {"flv"},
        new String[] {"video/x-flv"});

    /**
     * Only SWF is advertised as a supported container type.
     */
    static final ContainerType[] myMediaFileTypes = {SWFContainer};

    private static final String[] libs2Load = {"jawt", "jmc"};
    /**
     * Counts libraries still to load, in order. Example: count 2 loads index 0 ("jawt"), count 1
     * loads index 1 ("jmc"). After an UnsatisfiedLinkError the count stays, so the next call
     * retries from the library that failed.
     */
    private static int libs2LoadCount = libs2Load.length;

    private synchronized boolean init() {
        if (libs2LoadCount == 0) return true;
        try {
            do {
                System.loadLibrary(libs2Load[libs2Load.length - libs2LoadCount]);
                libs2LoadCount--;
            } while (libs2LoadCount > 0);
        } catch (UnsatisfiedLinkError ule) {
        }
        return (libs2LoadCount == 0);
    }

    public ContainerType[] getContainerTypes() {
        return myMediaFileTypes;
    }

    public PlaybackMode canPlay(URI uri) {
        // Playback needs the native libraries, so canPlay tries to load them first.
        if (!init()) return PlaybackMode.None;

        // Either lightweight or no way, in fact
        try {
            createMediaPeer(uri);
        } catch (MediaException me) {
            return PlaybackMode.None;
        }
        // Any media the probe accepts is playable only as lightweight.
        return PlaybackMode.Lightweight;
    }

    public PlayerPeer createPlayerPeer(URI resourceURI) throws MediaException {
        // The default constructor creates a windowless control, and setSource rejects unsupported
        // media.
        FlashPlayer peer = new FlashPlayer();
        peer.setSource(resourceURI);
        return peer;
    }

    public Class<? extends PlayerPeer> getPlayerPeerClass() {
        return FlashPlayer.class;
    }

    public boolean canDecode(URI uri) {
        try {
            // Unlike canPlay, this loads no native library; it only reads the media's first bytes.
            createMediaPeer(uri);
        } catch (MediaException me) {
            return false;
        }
        return true;
    }

    public MediaPeer createMediaPeer(URI resourceURI) throws MediaException {
        return new FlashMedia(resourceURI);
    }

}

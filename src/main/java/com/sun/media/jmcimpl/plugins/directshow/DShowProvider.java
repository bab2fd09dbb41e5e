/*
 * Provides DirectShow playback as both a player peer and a media peer provider: it advertises a
 * fixed list of container types, loads the native libraries on demand, and only then builds
 * engines. canPlay and canDecode probe a URI by loading it in a throwaway PlayDetector engine that
 * reports lightweight or heavyweight rendering, while createPlayerPeer and createMediaPeer build
 * DShowPlayer and DShowMedia instances. Every entry point calls init first, so a library that
 * failed to load is tried again on the next call.
 */
package com.sun.media.jmcimpl.plugins.directshow;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmcimpl.Logger;
import com.sun.media.jmcimpl.MediaPeer;
import com.sun.media.jmcimpl.PlayerPeer;
import com.sun.media.jmcimpl.spi.MediaPeerProvider;
import com.sun.media.jmcimpl.spi.PlayerPeerProvider;

import java.net.URI;

public class DShowProvider implements PlayerPeerProvider, MediaPeerProvider {

    static final boolean trace = true;
    static final Logger log = new Logger("jmc.dshow.trace.provider", "DShowProvider");
    static ContainerType ContainerAVI = new ContainerType(ContainerType.Container.AVI,
                                    "Audio-Video Interleaved",
                                    new String[]{"avi"},
                                    new String[]{"video/avi", "video/msvideo", "video/x-msvideo"});
    static ContainerType ContainerASF = new ContainerType(ContainerType.Container.ASF,
            "Advanced Systems Format (ASF/WMA/WMV)",
            new String[]{"asf", "wma", "wmv"},
            new String[]{"video/x-ms-asf", "audio/x-ms-wma", "video/x-ms-wmv"});
    static ContainerType ContainerMPEG1 = new ContainerType(ContainerType.Container.MPEG1,
            "Motion Picture Experts Group (MPEG)",
            new String[]{"mpg", "mpeg", "mp1", "mp2", "mp3", "m1v", "m1a", "m2a", "mpa", "mpv"},
            new String[]{"audio/mpeg", "video/mpeg"});
    static ContainerType ContainerMOV = new ContainerType(ContainerType.Container.MOV,
            "QuickTime 2.0", new String[]{"qt", "mov"}, new String[]{"video/quicktime"});
    static ContainerType ContainerWAVE = new ContainerType(ContainerType.Container.WAVE,
            "Waveform audio", new String[]{"wav"}, 
            new String[]{"audio/wav", "audio/wave", "audio/x-wav"});
    static ContainerType ContainerAIFF = new ContainerType(ContainerType.Container.AIFF,
            "Audio Interchange File Format", new String[]{"aif", "aiff", "aifc"},
            new String[]{"audio/aiff", "audio/x-aiff"});
    static ContainerType ContainerAU = new ContainerType(ContainerType.Container.AU,
            "Next/SUN audio", new String[]{"au", "snd"},
            new String[]{"audio/basic", "audio/ulaw"});
    static ContainerType ContainerMIDI = new ContainerType(ContainerType.Container.MIDI,
            "Standard MIDI File (SMF)", new String[]{"mid", "midi", "smf", "kar"},
            new String[]{"audio/midi", "audio/x-midi"});
    static ContainerType ContainerOGG = new ContainerType(ContainerType.Container.OGG,
            "Ogg", new String[]{"ogg", "oga", "ogv", "ogx"},
            new String[]{"application/ogg", "audio/ogg", "video/ogg", "application/x-ogg", "audio/x-ogg", "video/x-ogg"});
    /**
     * Returned as-is by getContainerTypes, so all callers share this one array.
     */
    static ContainerType[] myMediaFileTypes = new ContainerType[]{
        ContainerAVI,  ContainerASF, ContainerMPEG1, ContainerMOV,
        ContainerWAVE, ContainerAIFF, ContainerAU,   ContainerMIDI,
    };
    private static final String[] libs2Load = {"jawt", "jmc"};
    /**
     * Counts libraries still to load; libs2Load.length - libs2LoadCount is the index of the next
     * one, and zero means init has succeeded.
     */
    private static int libs2LoadCount = libs2Load.length;

    private synchronized boolean init() {
        // Once every library is loaded, later calls return at once without touching
        // System.loadLibrary.
        if (libs2LoadCount == 0) {
            return true;
        }

        log.info(">>init()");
        log.info("  java.library.path=\"" + System.getProperty("java.library.path", "") + "\"");
        try {
            do {
                // With two libraries the count goes 2, 1, 0, loading index 0 ("jawt") and then
                // index 1 ("jmc"); the loop ends when the decrement reaches zero.
                String lib = libs2Load[libs2Load.length - libs2LoadCount];
                log.debug("  loading " + lib);
                System.loadLibrary(lib);
            } while (--libs2LoadCount > 0);
        } catch (UnsatisfiedLinkError ule) {
            log.err("init: unable to load " + libs2Load[libs2Load.length - libs2LoadCount]);
            log.err("java.library.path=\"" + System.getProperty("java.library.path", "") + "\"");
        }
        log.info("<<init() " + (libs2LoadCount == 0 ? "OK" : "FAILED"));

        return libs2LoadCount == 0;
    }

    /**
     * getContainerTypes()
     * @return array of supported media container types
     */
    public ContainerType[] getContainerTypes() {
        return myMediaFileTypes;
    }

    @Override
    public PlaybackMode canPlay(URI uri) {
        PlaybackMode mode = PlaybackMode.None;
        // If the libraries cannot be loaded, the URI is reported as not playable instead of
        // throwing.
        if (init()) {
            log.info("canPlay(), uri=\"" + uri + "\"");
            try {
                // check whether mediaURI is supported and detect render mode
                mode = new PlayDetector(uri).getRenderMode();
                log.info("canPlay() - OK, renderMode=" + mode);
            } catch (MediaException e) {
                log.info("canPlay() - FAILED", e);
            }
        }

        return mode;
    }

    /**
     * createPlayerPeer - creates a new DShowPlayer for the given source
     *
     * @param uri - URI
     * @return the player peer
     * @throws MediaException if the player can not be created
     */
    public PlayerPeer createPlayerPeer(URI uri) throws MediaException {
        if (! init()) {
            throw new MediaException("DirectShow peers are not initialized.");
        }
        log.info("createPlayerPeer(), uri=\"" + uri + "\"");
        PlayerPeer playerPeer = null;
        try {
            log.debug("create DShowPlayer");
            playerPeer = new DShowPlayer();
            log.debug("playerPeer.setSource");
            playerPeer.setSource(uri);
        } catch (MediaException ex) {
            log.info("createPlayerPeer() - FAILED", ex);
            // playerPeer is still null if the constructor threw, so only a created player is
            // disposed before the exception is rethrown.
            if (playerPeer != null) {
                playerPeer.dispose();
            }
            throw ex;
        }
        log.info("createPlayerPeer() - OK");
        return playerPeer;
    }

    public Class<? extends PlayerPeer> getPlayerPeerClass() {
        return DShowPlayer.class;
    }

    public boolean canDecode(URI encodingURI) {
        // Decodability is judged by the same probe as playback, so each call loads the media once
        // in a PlayDetector.
        return canPlay(encodingURI) != PlaybackMode.None;
    }

    public MediaPeer createMediaPeer(URI encodingURI) throws MediaException {
         if (! init()) {
            throw new MediaException("DirectShow peers are not initialized.");
        }
        return new DShowMedia(encodingURI);
    }

    class PlayDetector extends DShowEngine {
        PlaybackMode renderMode = PlaybackMode.None;

        PlayDetector(URI uri) throws MediaException {
            super();
            log.info("PlayDetector - loadMedia");
            // RENDERMODE_ANY lets the engine choose a mode; the lightweight flag it sets
            // afterwards decides which PlaybackMode is reported.
            if(loadMedia(uri, RENDERMODE_ANY)) {
                renderMode = lightweight ? PlaybackMode.Lightweight : PlaybackMode.Heavyweight;
                log.info("PlayDetector - loadMedia OK");
            } else {
                log.info("PlayDetector - loadMedia FAILED");
            }
            // The engine is freed after a successful or failed load, because only the detected
            // mode is kept.
            free();
        }

        PlaybackMode getRenderMode() {
            return renderMode;
        }
    }
}

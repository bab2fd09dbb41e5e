/*
 * Finds a provider that can handle a URI and creates its player or media peer, using two static
 * provider registries shared by all callers. getPlayerPeer asks every provider how it can play the
 * URI, takes a Lightweight answer at once, then falls back to Unknown and Heavyweight answers in
 * registry order. Of the provider failures only the first exception is kept, and when no peer can
 * be made throwMediaException decides what to report. The class also merges the providers'
 * container types and finds which provider owns a peer class.
 */
package com.sun.media.jmcimpl;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.MediaUnavailableException;
import com.sun.media.jmc.MediaUnsupportedException;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmcimpl.spi.MediaPeerProvider;
import com.sun.media.jmcimpl.spi.PlayerPeerProvider;
import com.sun.media.jmcimpl.spi.PlayerPeerProvider.PlaybackMode;
import com.sun.media.jmcimpl.spi.ProviderRegistry;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class PeerManager {

    private static ProviderRegistry<PlayerPeerProvider> peerProviders =
            new ProviderRegistry<PlayerPeerProvider>(PlayerPeerProvider.class);
    private static ProviderRegistry<MediaPeerProvider> mediaProviders =
            new ProviderRegistry<MediaPeerProvider>(MediaPeerProvider.class);

    private PeerManager() {
    }


    /**
     * Always throws: the first provider exception if there is one, otherwise
     * MediaUnavailableException when the URI cannot be opened as a URL stream (a
     * MalformedURLException counts, being an IOException), and MediaUnsupportedException when it
     * opens but no provider took it. The stream is closed at once, as it only probes reachability.
     */
    private static void throwMediaException(URI uri, MediaException mediaException) throws MediaException {
        if( mediaException != null ) {
            throw mediaException;
        }

        try {
            uri.toURL().openStream().close();
        } catch( IOException ioException ) {
            throw new MediaUnavailableException("Media unavailable: " + uri, ioException);
        }
        throw new MediaUnsupportedException("Unsupported media: " + uri);
    }


    
    public static PlayerPeer getPlayerPeer(URI uri) throws MediaException {
        return getPlayerPeer(uri, false);
    }

    /**
     * Example with providers A (Heavyweight) and B (Unknown) and lightweight false: the first pass
     * creates nothing, the Unknown pass tries B, and if B throws the Heavyweight pass tries A.
     */
    public static PlayerPeer getPlayerPeer(URI uri, boolean lightweight) throws MediaException {

        PlayerPeerProvider[] providerArray = peerProviders.getProviderArray();
        PlaybackMode [] playbackModes = new PlaybackMode[providerArray.length];
        MediaException firstException = null;

        for( int i=0; i < providerArray.length; i++ ) {
            playbackModes[i] = providerArray[i].canPlay(uri);

            // A Lightweight peer is returned without checking the lightweight flag or
            // capabilities; if its creation fails, that provider is not tried again in the later
            // passes.
            if( playbackModes[i] == PlaybackMode.Lightweight ) {
                //create peer immediately
                try {
                    return providerArray[i].createPlayerPeer(uri);
                } catch( MediaException mex ) {
                    if( firstException == null ) {
                        firstException = mex;
                    }
                }
            }
        }

        
        for( PlayerPeerProvider.PlaybackMode reqMode : new PlayerPeerProvider.PlaybackMode[] { PlaybackMode.Unknown, PlaybackMode.Heavyweight} ) {

                
            for( int i=0; i < providerArray.length; i++ ) {
                if( playbackModes[i] == reqMode ) {
                    try {
                        PlayerPeer pp = providerArray[i].createPlayerPeer(uri);
                        // When a lightweight peer is required, a peer lacking isLightweight is
                        // disposed and the next provider is tried.
                        if( !lightweight || pp.getCapabilities().contains(PlayerPeer.Capabilities.isLightweight)) {
                            return pp;
                        }

                        pp.dispose();
                        
                    } catch( MediaException mex ) {
                        if( firstException == null ) {
                            firstException = mex;
                        }
                    }
                }
            }

            // After the Unknown pass a lightweight request stops here, so Heavyweight providers
            // are tried only when lightweight is false; providers answering None are never asked
            // to create a peer.
            if( reqMode != PlaybackMode.Unknown || lightweight ) {
                break;
            }
                
        }

        throwMediaException(uri, firstException);
        // throwMediaException always throws, but the compiler still needs a return.
        return null;
    }

    
    public static List<ContainerType> getSupportedContainerTypes() {
        LinkedList<ContainerType> supportedTypes = new LinkedList<ContainerType>();

        Iterator<PlayerPeerProvider> providerIter = peerProviders.getProviders();

        while( providerIter.hasNext() ) {
            PlayerPeerProvider provider = providerIter.next();


            ContainerType  [] providerTypes = provider.getContainerTypes();
            if( providerTypes == null ) {
                continue;
            }
            
            for( int i=0; i < providerTypes.length; i++ ) {
                // Duplicates are dropped by equals through indexOf, keeping first-seen order; a
                // provider returning null is skipped.
                if( supportedTypes.indexOf(providerTypes[i]) == -1 ) {
                    supportedTypes.add(providerTypes[i]);
                }
            }
        }
        
        return supportedTypes;
    }
    

    public static boolean isPeerClassForURI(URI uri, Class<? extends PlayerPeer> clazz) {
        
        PlayerPeerProvider[] providerArray = peerProviders.getProviderArray();
        for( int i=0; i < providerArray.length; i++ ) {
            // Providers are matched by class identity and the first match alone decides.
            if( providerArray[i].getPlayerPeerClass() == clazz ) {
                return providerArray[i].canPlay(uri) != PlaybackMode.None;            
            }
        }
        System.err.println("Orphan Peer:" + clazz );
        return false;
    }


    public static MediaPeer getMediaPeer(URI uri) throws MediaException {
        Iterator<MediaPeerProvider> providerIter = mediaProviders.getProviders();
        MediaException firstException = null;

        while( providerIter.hasNext() ) {            
           MediaPeerProvider provider = providerIter.next();            
            // The first provider that can decode and creates a peer without exception wins.
            if( provider.canDecode(uri) ) {
                try {
                    return provider.createMediaPeer(uri);
                } catch( MediaException mex ) {
                    if( firstException == null ) {
                        firstException = mex;
                    }
                }
            }
        }

        throwMediaException(uri, firstException);
        return null;


    }

}

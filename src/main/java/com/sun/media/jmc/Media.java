package com.sun.media.jmc;

import com.sun.media.jmc.track.MediaTrack;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmc.type.ProtocolType;
import com.sun.media.jmcimpl.MediaPeer;
import com.sun.media.jmcimpl.PeerManager;

import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Defines a media item.
 */
public class Media
{
    /** Duration is unknown. Used in {@link #getDuration() } */
    public static final double TIME_UNKNOWN = Double.NEGATIVE_INFINITY;

    /**
     * May be null; getProtocolType then returns null, and the peer lookup receives the null as
     * well.
     */
    private URI uri;
    private MediaPeer peer;
    private ProtocolType protocolType;

    /**
     * Creates a Media instance referencing the media at <code>uri</code>.
     *
     * @param uri The media uri.
     */
    public Media(URI uri) throws MediaUnavailableException, MediaUnsupportedException, MediaCorruptedException
    {
        this.uri = uri;
        // Left null here and filled lazily by getProtocolType on first use.
        this.protocolType = null;
        // Subclasses provide their own peer handling
        if (getClass() == Media.class)
            peer = PeerManager.getMediaPeer(uri);
    }

    /**
     * Returns a list of all <code>MediaTrack</code>s.
     *
     * @return A list of all <code>MediaTrack</code>s, or null if there is no peer.
     */
    public List<MediaTrack> getMediaTracks()
    {
        // peer is assigned only when the runtime class is exactly Media, so for subclasses every
        // peer-backed getter falls back to null or TIME_UNKNOWN unless it is overridden.
        return peer != null ? peer.getMediaTracks() : null;
    }

    /**
     * Returns the duration of this <code>Media</code> in seconds. If the
     * duration is unknown, {@link #TIME_UNKNOWN} is returned.
     *
     * @return The duration of this <code>Media</code> in seconds.
     */
    public double getDuration()
    {
        // Same value as TIME_UNKNOWN, so callers can compare the result with that constant even
        // when there is no peer.
        return peer != null ? peer.getDuration() : Double.NEGATIVE_INFINITY;
    }

    /**
     * Returns a {@link com.sun.media.jmc.type.ContainerType} that represents the media container.
     *
     * @return A {@link com.sun.media.jmc.type.ContainerType} that represents the media container.
     */
    public ContainerType getContainerType()
    {
        return peer != null ? peer.getContainerType() : null;
    }

    /**
     * Returns a {@link com.sun.media.jmc.type.ProtocolType} that represents the media protocol.
     *
     * @return A {@link com.sun.media.jmc.type.ProtocolType} that represents the media protocol.
     */
    public ProtocolType getProtocolType()
    {
        // Computed once per instance from the URI scheme; once the result is non-null, later calls
        // return the cached value.
        if ((protocolType == null) && (uri != null))
            protocolType = ProtocolType.getTypeForScheme(uri.getScheme());
        return protocolType;
    }

    /**
     * Returns the source URI for this media.
     *
     * @return The source URI for this media.
     */
    public URI getURI()
    {
        return uri;
    }

    /**
     * Gets the metadata for a key.
     *
     * @param <T> The metadata type.
     * @param key The metadata key.
     * @param type The metadata type
     * @return The metadata or null if none exists
     */
    public <T> T getMetadata(final String key, final Class<T> type)
    {
        Map metadata = getMetadata();
        if (metadata != null) {
            Object value = metadata.get(key);
            // isInstance is false for a null value or a value of the wrong type, so a missing key
            // and a type mismatch both give null and the unchecked cast cannot fail.
            if (type.isInstance(value))
                return (T) value;
        }
        return null;
    }

    /**
     * Returns the metadata <code>Map</code> for this <code>Media</code>.
     *
     * @return The metadata <code>Map</code> for this
     * <code>Media</code>, or null if there is no peer.
     */
    public Map<String, Object> getMetadata()
    {
        return peer != null ? peer.getMetadata() : null;
    }
}

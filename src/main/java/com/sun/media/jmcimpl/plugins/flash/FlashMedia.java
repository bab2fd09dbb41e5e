/*
 * Probes a media URI by reading its first bytes and, when they carry a SWF signature, records the
 * required Flash version, the SWF container type, a "flashVersion" metadata entry and one video
 * track. The constructor buffers the stream and marks it, then tries the SWF loader. If that fails
 * it rewinds the stream, or reopens it when rewinding fails, and tries the FLV loader, which
 * accepts nothing here. Width and height start at 320x240; FlashPlayer later overwrites them on
 * this object when the movie size changes.
 */
package com.sun.media.jmcimpl.plugins.flash;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.MediaUnavailableException;
import com.sun.media.jmc.MediaUnsupportedException;
import com.sun.media.jmc.track.MediaTrack;
import com.sun.media.jmc.track.VideoTrack;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmc.type.EncodingType;
import com.sun.media.jmcimpl.MediaPeer;

import java.awt.Dimension;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Utility class that can inspect Flash media.
 *
 * @todo Implement a more rigorous media file parser. This one doesn't actually
 *       do much except check magic numbers.
 */
class FlashMedia implements MediaPeer {

    static final int DEFAULT_WIDTH  = 320;
    static final int DEFAULT_HEIGHT = 240;

    /**
     * Stays -1 unless a SWF header was read, and FlashPlayer compares it against the installed
     * major version, so -1 never rejects media.
     */
    int flashVersionRequired        = -1;
    int width                       = DEFAULT_WIDTH;
    int height                      = DEFAULT_HEIGHT;
    double duration                 = Double.NEGATIVE_INFINITY;
    float frameRate                 = -1.0f;
    ContainerType containerType     = null;
    Map<String, Object> metadata    = new HashMap<String, Object>();
    /**
     * Capacity 1 because a successful SWF load adds exactly one track.
     */
    List<MediaTrack> tracks         = new ArrayList<MediaTrack>(1);

    /**
     * Tries SWF first, then FLV, on the same bytes; throws MediaUnsupportedException if neither
     * loader accepts the stream. The stream is closed either way.
     */
    FlashMedia(URI resourceURI) throws MediaException {
        // Reopen the stream if it can't be rewound to the mark.
        InputStream is = new BufferedInputStream(openStream(resourceURI), 256);
        try {
            // The mark limit equals the buffer size, so reset works as long as the first loader
            // reads at most 256 bytes; the SWF check reads 4.
            is.mark(256);
            if (loadSWF(is)) return;
            // When reset fails, the current stream is closed and a fresh one opened, so the FLV
            // loader still sees byte 0.
            try {is.reset(); } catch (IOException ignore) {
                close(is);
                is = openStream(resourceURI);
            }
            if (loadFLV(is)) return;
            // Reached only when both loaders declined the bytes.
            throw new MediaUnsupportedException();
        } finally {
            // Closes whichever stream is current, the reopened one included, on success and
            // failure alike.
            close(is);
        }
    }

    private static void close(InputStream is) {
        try {
            is.close();
        } catch (IOException ignore) {
        }
    }

    public List<MediaTrack> getMediaTracks() {
        // The view is read-only for callers, but later additions to tracks still show through it.
        return (Collections.unmodifiableList(tracks));
    }

    public double getDuration() {
        return (duration);
    }

    public ContainerType getContainerType() {
        return (containerType);
    }

    public Map<String, Object> getMetadata() {
        return Collections.unmodifiableMap(metadata);
    }

    public boolean isSeekable() {
        return false;
    }

    public Dimension getFrameSize() {
        return new Dimension(width, height);
    }

    private InputStream openStream(URI resourceURI) throws MediaException {
        try {
            return resourceURI.toURL().openStream();
        } catch (IOException e) {
            throw new MediaUnavailableException("could not open media", e);
        }
    }

    /**
     * Example: bytes 'C','W','S',9 are accepted and give flashVersionRequired 9. A read failure
     * returns false before any field is set.
     */
    boolean loadSWF(InputStream is) {
        // Accept the "FWS" and "CWS" signatures, followed by the version byte.
        try {
            BitStream bs = new BitStream(is);
            int b0 = bs.read8();
            int b1 = bs.read8();
            int b2 = bs.read8();
            if ((b0 != 'F' && b0 != 'C') || b1 != 'W' || b2 != 'S') {
                return false;
            }

            flashVersionRequired = bs.read8();
            containerType = FlashProvider.SWFContainer;

            metadata.put("flashVersion", flashVersionRequired);

            // The track copies width, height and frameRate at this moment: 320x240 and -1, since
            // loading changes neither.
            tracks.add(new SWFTrack());

            return true;
        } catch (IOException e) {
            return false;
        }
    }

    boolean loadFLV(InputStream is) {
        return false;
    }

    /**
     * Video track whose size and rate are fixed when it is built; disabling it is ignored.
     */
    class SWFTrack extends VideoTrack {
        public SWFTrack() {
            super(
                new EncodingType(EncodingType.Encoding.CUSTOM, "Flash encoding"),
                true,
                new Dimension(FlashMedia.this.width, FlashMedia.this.height),
                FlashMedia.this.frameRate
            );
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Always enabled.
        }
    }

}

/*
 * Reports a media source's duration, tracks, container type, metadata, seekability and frame size
 * through MediaPeer, using the DirectShow engine it extends. The URI constructor opens the source,
 * reads the duration and then calls free(). The engine constructor reuses that engine's id, reads
 * the duration and leaves the engine open.
 */
package com.sun.media.jmcimpl.plugins.directshow;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.track.MediaTrack;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmcimpl.MediaPeer;
import com.sun.media.jmcimpl.PlayerPeer;

import java.awt.Dimension;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * parse metadata information
 *
 */
class DShowMedia extends DShowEngine implements MediaPeer {
    double duration;

    DShowMedia(URI source)
    throws MediaException {
        setSource(source, RENDERMODE_HEAVYWEIGHT, false);
        getData();
        free();
    }

    DShowMedia(DShowEngine engine)
    throws MediaException {
        super(engine.id);
        getData();
    }

    void getData() {
        if (id != 0) {
            long pos = nGetDuration(id);
            // A negative engine position is reported as negative infinity. With id 0 this line is
            // skipped and duration keeps its default of 0.0.
            duration = (pos < 0) ? Double.NEGATIVE_INFINITY : pos2time(pos);
        }
    }

    void disconnect() {
        free();
    }

    public List<MediaTrack> getMediaTracks() {
        // Copies the array under tracksLock into a new list, which is empty when no tracks are
        // set, so changes to the returned list don't reach the array.
        synchronized (tracksLock) {
            List<MediaTrack> tracks;
            if (mediaTracks == null) {
                tracks = new ArrayList<MediaTrack>(0);
            } else {
                tracks = new ArrayList<MediaTrack>(mediaTracks.length);
                for (int i = 0; i < mediaTracks.length; ++i) {
                    tracks.add(mediaTracks[i]);
                }
            }
            return tracks;
        }
    }

    public double getDuration() {
        return duration;
    }

    public ContainerType getContainerType() {
        return containerType;
    }

    public Map<String, Object> getMetadata() {
        return metadata;
    }

    public boolean isSeekable() {
        return caps.contains(PlayerPeer.Capabilities.supportSeeking);
    }

    public Dimension getFrameSize() {
        return getVideoFrameSize(false);
    }
}

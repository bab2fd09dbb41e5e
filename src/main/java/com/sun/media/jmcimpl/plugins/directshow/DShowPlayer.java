/*
 * Wraps a native DirectShow engine as a player peer: the inherited id handle guards most native
 * calls, and each time getter or setter converts between media time and native positions with
 * time2pos/pos2time, falling back to a fixed default when no media is loaded or the native result
 * is negative. A lazily built Swing MediaPane, created on the EDT, paints the current frame using
 * the chosen resize behavior and passes parent, bounds and visibility changes to the native side.
 * Events go through the overridden sendEvent, which queues repaints or preferred-size updates for
 * that pane on the EDT. tracksLock guards the DShowMedia peer, which setSource and dispose
 * disconnect.
 */
package com.sun.media.jmcimpl.plugins.directshow;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.OperationUnsupportedException;
import com.sun.media.jmc.control.VideoControl;
import com.sun.media.jmc.event.MediaEvent;
import com.sun.media.jmc.event.SizeChangedEvent;
import com.sun.media.jmc.event.VideoRendererEvent;
import com.sun.media.jmcimpl.AbstractPeerMediaPane;
import com.sun.media.jmcimpl.MediaPeer;
import com.sun.media.jmcimpl.PlayerPeer;
import com.sun.media.jmcimpl.Utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class DShowPlayer extends DShowEngine implements PlayerPeer {
    private final boolean useEDT = true;
    /**
     * Volatile so that _getMediaPane, which reads it without mediaPaneLock, sees a pane published
     * by getMediaPane on another thread.
     */
    private volatile MediaPane mediaPane = null;
    // Object to synchronize creation of the media pane
    private Object mediaPaneLock = new Object();
    /**
     * Built lazily by getMediaPeer and guarded by tracksLock; setSource disconnects and clears it
     * so the next request builds a peer for the new source.
     */
    private DShowMedia mediaPeer = null;
    /**
     * Read by paintVideoFrame on every paint; stays Preserve until setResizeBehavior changes it.
     */
    VideoControl.ResizeBehavior scaleMode = VideoControl.ResizeBehavior.Preserve;

    /**
     * Reads the volatile pane reference without mediaPaneLock, which getMediaPane holds while it
     * waits for the EDT. Callers copy it into a final local so a Runnable can use it later on the
     * EDT.
     */
    private MediaPane _getMediaPane() {
        return mediaPane;
    }

    public DShowPlayer() throws MediaException {
        super();
    }

    public void setSource(URI uri) throws MediaException {
        synchronized (tracksLock) {
            // Disconnect the peer tied to the old source before loading the new one, so
            // getMediaPeer later builds a fresh DShowMedia.
            if (mediaPeer != null) {
                mediaPeer.disconnect();
                mediaPeer = null;
            }
        }
        // Loads the new source in lightweight render mode through the engine.
        setSource(uri, RENDERMODE_LIGHTWEIGHT, true);
        // Update media pane size
        final MediaPane _mediaPane = _getMediaPane();
        // Only an already created pane needs resizing; a pane created later takes the video size
        // in getMediaPane.
        if (_mediaPane != null) {
            final Dimension videoSize = getVideoFrameSize(true);
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _mediaPane.setPreferredSize(videoSize);
                }
            });
        }
        // Calls nStop directly, without the id check, and unlike stop() it sends no stopped event.
        nStop(id);
    }

    public JComponent getMediaPane() {
        synchronized(mediaPaneLock) {
            // Checked under mediaPaneLock so concurrent callers create only one pane.
            if (mediaPane == null) {
                // The video size is read on the calling thread before the hop to the EDT, and the
                // Runnable captures it.
                final Dimension videoSize = getVideoFrameSize(true);
                log.debug(">>creating MediaPane");
                try {
                    mediaPane = Utils.runOnEDT(new Utils.TypedRunnable<MediaPane>() {
                        @Override
                        public MediaPane run() {
                            MediaPane pane = new MediaPane();
                            if (videoSize != null) {
                                pane.setPreferredSize(videoSize);
                            }
                            return pane;
                        }
                    });
                } catch (Exception e) {
                    log.err("getMediaPane: runOnEDT exception:", e);
                }
                log.debug("<<creating MediaPane");
            }
            return mediaPane;
        }
    }

    public MediaPeer getMediaPeer() {
        synchronized(tracksLock) {
            // Created on first request and reused until setSource clears it.
            if (mediaPeer == null) {
                mediaPeer = new DShowMedia(this);
            }
            return mediaPeer;
        }
    }

    public void dispose() {
        synchronized(tracksLock) {
            // mediaPeer is disconnected but not cleared, and the track list is emptied before
            // free() releases the engine.
            if (mediaPeer != null) {
                mediaPeer.disconnect();
            }
            mediaTracks = null;
            videoTrack = -1;
        }
        free();
    }

    public void setResizeBehavior(VideoControl.ResizeBehavior scaleMode) {
        if (this.scaleMode != scaleMode) {
            this.scaleMode = scaleMode;
            // Passes through the overridden sendEvent below, so a VideoRendererEvent also queues a
            // repaint of the pane with the new scale mode.
            sendEvent(new VideoRendererEvent(Double.NEGATIVE_INFINITY, "scale mode changed", this, -1));
        }
    }

    public boolean start() {
        if (id != 0) {
            // The position is read before nStart so the started event reports where playback
            // began.
            long pos = getMediaPos();
            if (nStart(id)) {
                // TODO: is PLAY EVENT for media time 0 or pos?
                sendMediaEvent(eventStarted, pos);
                return true;
            }
        }
        return false;
    }

    public void stop() {
        if (id != 0) {
            nStop(id);
            sendMediaEvent(eventStopped, getMediaPos());
        }
    }

    public double setMediaTime(double time) throws MediaException {
        if (id != 0) {
            final long res = nSetMediaTime(id, time2pos(time));
            // A negative native result means the seek was refused; it is reported as unsupported
            // instead of being converted to a time.
            if (res < 0) {
                throw new OperationUnsupportedException();
            }
            return pos2time(res);
        }
        // With no media loaded, NEGATIVE_INFINITY marks the time as unknown.
        return Double.NEGATIVE_INFINITY;
    }

    private long getMediaPos() {
        return (id != 0) ? nGetMediaTime(id) : -1;
    }

    public double getMediaTime() {
        final long pos = getMediaPos();
        // getMediaPos returns -1 without an engine, so both the no-media case and a negative
        // native value end in NEGATIVE_INFINITY.
        if (pos >= 0) {
           return pos2time(pos);
        }
        return Double.NEGATIVE_INFINITY;
    }

    public double setStartTime(double time) throws MediaException {
        if (id != 0) {
            final long res = nSetStartTime(id, time2pos(time));
            if (res < 0) {
                throw new OperationUnsupportedException();
            }
            return pos2time(res);
        }
        // Unlike the other setters, the start-time default without media is 0.0, matching
        // getStartTime.
        return 0.0;
    }

    public double getStartTime() {
        if (id != 0) {
            final long res = nGetStartTime(id);
            if (res >= 0) {
                return pos2time(res);
            }
        }
        return 0.0;
    }

    public double setStopTime(double time) throws MediaException {
        if (id != 0) {
            final long res = nSetStopTime(id, time2pos(time));
            if (res < 0) {
                throw new OperationUnsupportedException();
            }
            return pos2time(res);
        }
        return Double.NEGATIVE_INFINITY;
    }

    public double getStopTime() {
        if (id != 0) {
            final long res = nGetStopTime(id);
            if (res >= 0) {
                return pos2time(res);
            }
        }
        return Double.NEGATIVE_INFINITY;
    }

    public double getDuration() {
        if (id != 0) {
            final long res = nGetDuration(id);
            if (res >= 0) {
                return pos2time(res);
            }
        }
        return Double.NEGATIVE_INFINITY;
    }

    public Dimension getFrameSize() {
        return getVideoFrameSize(false);
    }

    public double setRate(double rate) {
        if (id != 0) {
            return nSetRate(id, rate);
        }
        // Without media the rate is reported as normal speed, 1.0; with media the native result is
        // returned unchecked.
        return 1.0;
    }

    public double getRate() {
        if (id != 0) {
            return nGetRate(id);
        }
        return 1.0;
    }

    public float setVolume(float volume) {
        if (id != 0) {
            final float res = nSetVolume(id, volume);
            // Values of -0.1 or more are treated as valid; a native -1.0 falls through and is
            // reported as 1.0f, the same default as with no media.
            if (res >= -0.1f) {
                return res;
            }
        }
        return 1.0f;
    }

    public float getVolume() {
        if (id != 0) {
            float res = nGetVolume(id);
            if (res >= -0.1) {
                return res;
            }
        }
        return 1.0f;
    }

    public void setEventQueue(BlockingQueue<MediaEvent> theEventQueue) {
        this.eventQueue = theEventQueue;
    }

    @Override
    public void setNotificationTimes(List<Double> list) {
        // An empty list is accepted as a no-op; any requested notification time is rejected.
        if (!list.isEmpty()) {
            // TODO: add support for DShowPlayer
            throw new OperationUnsupportedException();
        }
    }

    public void setAutoRepeat(boolean value) {
        if (id != 0) {
            nSetAutoRepeat(id, value);
        }
    }

    public void paintVideoFrame(Graphics g, Rectangle bounds) {
        paintCurFrame(g, bounds, scaleMode);
    }

    public Set<Capabilities> getCapabilities() {
        return caps;
    }

    @Override
    protected void sendEvent(MediaEvent event) {
        // The event is delivered first; the pane updates below are only queued on the EDT
        // afterwards.
        super.sendEvent(event);
        if (event instanceof VideoRendererEvent) {
            // Copied into a final local so the queued Runnable uses the pane seen now, and skipped
            // when no pane exists yet.
            final MediaPane _mediaPane = _getMediaPane();
            if (_mediaPane != null) {
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        _mediaPane.repaint();
                    }
                });
            }
        } else if (event instanceof SizeChangedEvent) {
            SizeChangedEvent sizeChangedEvent = (SizeChangedEvent) event;
            final MediaPane pane = _getMediaPane();
            if (pane != null) {
                // The new size is read here so the EDT task only applies it as the pane's
                // preferred size.
                final Dimension newSize = sizeChangedEvent.getSize();
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        pane.setPreferredSize(newSize);
                    }
                });
            }
        }
    }

    private class MediaPane extends AbstractPeerMediaPane {

        @Override
        protected void doSetParent(Component c, Rectangle bounds) {
            // Native calls are skipped when no engine is loaded; the bounds are passed as separate
            // x, y, width and height values.
            if (id != 0) {
                nSetParent(id, c, bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }

        @Override
        protected void doSetBounds(Rectangle bounds) {
            if (id != 0) {
                nSetBounds(id, bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }

        @Override
        protected void doSetVisible(boolean v) {
            // Don't call this for lightweight overlay
            if ((id != 0) && !lightweight) {
                nSetVisible(id, v);
            }
        }

        @Override
        public void setBackground(Color bg) {
            // Compared before the change so a repaint is queued only when the color actually
            // differs.
            boolean changed = !getBackground().equals(bg);
            super.setBackground(bg);
            if (changed) {
                repaint();
            }
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // The frame is scaled into the pane's full area using the current scaleMode.
            DShowPlayer.this.paintVideoFrame(g, new Rectangle(0, 0, getWidth(), getHeight()));
        }

        public boolean isLightweight() {
            return lightweight;
        }
    }
}

/*
 * Wraps a native Flash control behind PlayerPeer. The constructor creates the native object and
 * starts a daemon monitor thread. setSource probes the URI with FlashMedia, checks the installed
 * Flash major version, sizes the pane and loads the URI natively. The native handle id is the
 * shared state: most native calls are skipped when it is zero, and dispose and finalize release it
 * and zero it, which also ends the monitor loop. Frames are fetched from native code as BGR bytes,
 * wrapped in a BufferedImage and painted into the Swing MediaPane, reusing the last good frame
 * when none comes back.
 */
package com.sun.media.jmcimpl.plugins.flash;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.MediaUnsupportedException;
import com.sun.media.jmc.OperationUnsupportedException;
import com.sun.media.jmc.control.VideoControl;
import com.sun.media.jmc.event.MediaEvent;
import com.sun.media.jmc.event.MediaStateEvent;
import com.sun.media.jmc.event.SizeChangedEvent;
import com.sun.media.jmc.event.VideoRendererEvent;
import com.sun.media.jmcimpl.AbstractPeerMediaPane;
import com.sun.media.jmcimpl.MediaPeer;
import com.sun.media.jmcimpl.PlayerPeer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

class FlashPlayer implements PlayerPeer {

    /** Trace flag. */
    private static final boolean trace   = false;

    /**
     * Unread; repaints already go through SwingUtilities.invokeLater in doRepaint.
     */
    private final boolean useEDT = true;

    /* My native data; volatile, so that the monitor thread sees dispose clear it */
    private volatile long id = 0L;

    /** Event queue. */
    private BlockingQueue<MediaEvent> eventQueue = null;

    /** Media peer. */
    FlashMedia mediaPeer = null;

    /** Media component. */
    private MediaPane mediaPane = new MediaPane();

    /** Last BG color used in this plugin. */
    Color lastBGColor = Color.BLACK;

    /** Monitors the play state and sends media notifications accordingly. */
    MonitorThread monitorThread = new MonitorThread(this);

    /* Constructors ******************************************************************************/

    public FlashPlayer() throws MediaException {
        // The no-argument form asks for a windowless native control.
        this(true);
    }

    /**
     * Class constructor.
     *
     * @param windowless whether the native control is created windowless
     * @throws com.sun.media.jmc.MediaException
     */
    public FlashPlayer(boolean windowless) throws MediaException {
        // Zero means native creation failed.
        id = nCreate(windowless);

        if (id == 0L) {
            throw new MediaException("Could not create native Flash object");
        }

        // Started only after id is nonzero, because the monitor loop exits as soon as it reads a
        // zero id.
        monitorThread.start();

        // Pushes the initial black background so native state matches lastBGColor.
        nSetBGColor(id, lastBGColor.getRGB());
    }

    @Override
    protected void finalize() {
        try {
            super.finalize();
        } catch (Throwable e) {
        }

        // Releasing only a nonzero id and then zeroing it makes a later dispose, or a second
        // release, a no-op.
        if (id != 0L) {
            nFinalize(id);
            id = 0L;
        }
    }

    /**
     * {@inheritDoc}
     * This will stop any currently playing media and rewind it.
     */
    public void setSource(URI resourceURI) throws MediaException {
        if (id == 0L) {
            throw new MediaUnsupportedException("no native Flash object");
        }

        // FlashMedia throws for anything that is not SWF, so unsupported media fails here before
        // the native object is touched.
        mediaPeer = new FlashMedia(resourceURI);

        int flashVersionActive = nGetFlashVersion(id);
        // The native version packs major in the high 16 bits and minor in the low 16; for example
        // 0x000A0002 gives 10.2.
        int major = flashVersionActive >> 16;
        int minor = flashVersionActive & 0xFFFF;
        // Example: media needing version 9 passes on installed 10.x; a required value of -1 (no
        // header read) always passes.
        if (mediaPeer.flashVersionRequired > major) {
            throw new MediaUnsupportedException("the media requires Flash " +
                mediaPeer.flashVersionRequired + ", currently installed Flash " +
                major + "." + minor);
        }
        // The pane and listeners get the probed size, the 320x240 default, before the native load;
        // the ready-state event may correct it later.
        updateSize(mediaPeer.width, mediaPeer.height);

        if (!nSetSource(id, resourceURI.toString())) {
            throw new MediaException("can't open specified URI");
        }

        // Stopping and then rewinding leaves the newly loaded media at its start, not playing.
        nStop(id);
        nRewind(id);
    }

    /* Media control stuff ***********************************************************************/

    /**
     * {@inheritDoc}
     * Synchronized with the monitor thread's poll, which never passes a freed id.
     */
    public synchronized void dispose() {
        // Holding the player's lock here and in the monitor's poll keeps the poll from calling
        // native code with an id being freed.
        if (id != 0L) {
            nFinalize(id);
            id = 0L;
        }
    }

    public boolean start() {
        if (id != 0L) {
            // The native result is returned; a disposed player reports false.
            return nStart(id);
        }

        return false;
    }

    public void stop() {
        if (id != 0L) {
            nStop(id);
        }
    }

    public double setMediaTime(double t) throws MediaException {
        // Only a seek to zero is supported, done by rewinding; any other time is refused with
        // negative infinity. Zero is reported even after dispose.
        if (t == 0.0) {
            if (id != 0L) {
                nRewind(id);
            }

            return 0.0;
        } else {
            return Double.NEGATIVE_INFINITY;
        }
    }

    public double getMediaTime() {
        return Double.NEGATIVE_INFINITY;
    }

    public double setStartTime(double t) throws MediaException {
        // Nothing is stored; zero is simply the only start time accepted.
        if (t == 0.0) {
            return 0.0;
        } else {
            return Double.NEGATIVE_INFINITY;
        }
    }

    public double getStartTime() {
        return Double.NEGATIVE_INFINITY;
    }

    public double setStopTime(double t) throws MediaException {
        return Double.NEGATIVE_INFINITY;
    }

    public double getStopTime() {
        return Double.NEGATIVE_INFINITY;
    }

    public double getDuration() {
        return Double.NEGATIVE_INFINITY;
    }

    public Dimension getFrameSize() {
        // mediaPeer is assigned in setSource, so this needs a source to have been set.
        return new Dimension(mediaPeer.width, mediaPeer.height);
    }

    //------------
    // audio part
    public double setRate(double rate) {
        // Rate and volume are fixed at 1 and every set request is ignored.
        return 1.0;
    }

    public double getRate() {
        return 1.0;
    }

    public float setVolume(float volume) {
        return 1.0f;
    }

    public float getVolume() {
        return 1.0f;
    }

    /* Video rendering stuff *********************************************************************/

    public void paintVideoFrame(Graphics g, Rectangle paintArea) {
        // paintCurFrame sizes an unused pane to the paint area.
        paintCurFrame(g, paintArea);
    }

    public void setEventQueue(BlockingQueue<MediaEvent> queue) {
        eventQueue = queue;
    }

    public void setNotificationTimes(List<Double> times) {
        // An empty list is accepted as a no-op; any requested time throws.
        if (!times.isEmpty()) {
            // Media time notifications are not supported.
            throw new OperationUnsupportedException();
        }
    }

    public void setAutoRepeat(boolean repeat) {
        if (id != 0L) {
            nSetAutoRepeat(id, repeat);
        }
    }

    public JComponent getMediaPane() {
        return mediaPane;
    }

    public MediaPeer getMediaPeer() {
        return mediaPeer;
    }

    private Set<Capabilities> caps = null;
    public Set<Capabilities> getCapabilities() {
        // Built on first call and then cached as an unmodifiable set holding only isLightweight.
        if (caps == null) {
            caps = EnumSet.noneOf(Capabilities.class);
            caps.add(Capabilities.isLightweight);
            caps = Collections.unmodifiableSet(caps);
        }
        return caps;
    }

    /* Image stuff *******************************************************************************/

    private static final int[] bgrBandOffsets = {2, 1, 0};
    /**
     * Raster origin for the frame images built in getImage.
     */
    private static final Point zeroPoint = new Point(0, 0);

    /**
     * Get the current Flash frame rendered at the given size.
     *
     * @return This method can return null!
     */
    public Image getImage(int w, int h) {
        if (id == 0L) {
            return null;
        }
        // Push background color changes to the native control.
        Color serverBGColor = mediaPane.getBackground();
        // Background changes reach native code only here, on frame fetch, and only when the pane's
        // color differs from the last one sent.
        if (serverBGColor != null && !lastBGColor.equals(serverBGColor)) {
            lastBGColor = serverBGColor;
            nSetBGColor(id, serverBGColor.getRGB());
        }

        // Create pixmap
        int scanlObj[] = new int[4];
        // nGetImage fills scanlObj as width, height, bits per pixel and scanline stride in bytes,
        // and returns null when there is no frame.
        byte pixels[] = nGetImage(id, w, h, scanlObj);
        if (pixels == null) {
            return null;
        }
        // Pixel stride is bits per pixel / 8, for example 24 gives 3 and 32 gives 4. The band
        // offsets {2,1,0} read red from byte 2 and blue from byte 0, so pixels are BGR; with
        // 4-byte pixels the fourth byte is ignored.
        WritableRaster raster = WritableRaster.createInterleavedRaster(
            new DataBufferByte(pixels, pixels.length, 0),
            scanlObj[0], // Width in pixels
            scanlObj[1], // Height in scanlines
            scanlObj[3], // Scanline stride
            scanlObj[2] / 8, // Pixel stride
            bgrBandOffsets, // Per band offsets
            zeroPoint
        );

        ColorSpace horriblesrgb = ColorSpace.getInstance(ColorSpace.CS_sRGB);
        // Opaque sRGB with no alpha, one byte per band.
        ComponentColorModel cm = new ComponentColorModel(horriblesrgb,
            false, // hasAlpha
            false, // isAlphaPremultiplied
            Transparency.OPAQUE,
            DataBuffer.TYPE_BYTE);

        // The image wraps the native pixel array directly through DataBufferByte.
        return new BufferedImage(cm, raster, false, null);
    }

    /** Paint current frame into frame buffer. */
    void paintCurFrame(Graphics g, Rectangle paintArea) {
        // In case size changes, on a pane that no parent or bounds hold
        int w = mediaPane.getWidth();
        int h = mediaPane.getHeight();
        // Only a pane with neither parent nor bounds is resized here, to match the area being
        // painted; a pane placed by its container keeps its own size.
        if (!mediaPane.isUsed() && (paintArea.width != w || paintArea.height != h)) {
            mediaPane.setSize(paintArea.width, paintArea.height);
        }
        Image img = getImage(paintArea.width, paintArea.height);
        if (img != null) {
            g.drawImage(img, paintArea.x, paintArea.y,
                paintArea.width, paintArea.height, null);
            // The last good frame is kept so that a null fetch repaints it instead of leaving the
            // area blank after the pane background is cleared.
            cachedImage = img;
        } else if (cachedImage != null) {
            g.drawImage(cachedImage, paintArea.x, paintArea.y,
                paintArea.width, paintArea.height, null);
        }
    }

    /** Send a {@code MediaEvent}. */
    private void sendMediaEvent(MediaEvent e) {
        if (eventQueue != null) {
            // offer does not block, so an event is dropped when the queue is full; with no queue
            // set, nothing is sent.
            eventQueue.offer(e);
        }
    }

    // Frame content updated
    private final static int eventContentUpdated = 0x01;
    // Ready state changed
    private final static int eventReadyStateChanged = 0x02;
    
    /**
     * Send a MediaEvent of type rendererEventID:
     *   eventContentUpdated: repaint Flash component into frame buffer
     *   eventReadyStateChanged: re-read the movie size from the Flash component
     */
    private void sendMediaEvent(int rendererEventID) {
        // Any other ID is ignored.
        switch (rendererEventID) {
        case eventContentUpdated:
            // The repaint is queued on the EDT before the renderer event is posted.
            doRepaint();

            sendMediaEvent(new VideoRendererEvent(
                Double.NEGATIVE_INFINITY,
                "content updated",
                this,
                -1));
            break;
        case eventReadyStateChanged:
            if (id != 0L) {
                int sz[] = new int[2];
                // When the native size is unavailable, the 320x240 default is used.
                if (!nGetMovieSize(id, sz)) {
                    sz[0] = FlashMedia.DEFAULT_WIDTH;
                    sz[1] = FlashMedia.DEFAULT_HEIGHT;
                }
                // Size updates, and their SizeChangedEvent, happen only when the size actually
                // differs from the media peer's.
                if (mediaPeer.width != sz[0] || mediaPeer.height != sz[1]) {
                    updateSize(sz[0], sz[1]);
                }
            }
            break;
        }
    }

    /** Scale modes of the native Flash control. */
    private static class ScaleMode {

        /** Scale the content preserving its aspect ratio. */
        public static final int ShowAll = 0;

        public static final int NoBorder  = 1;

        /** Stretch the content to fill the area, ignoring its aspect ratio. */
        public static final int ExactFit  = 2;

        /** Do not scale the content. */
        public static final int NoScale   = 3;
        
    }

    public void setResizeBehavior(VideoControl.ResizeBehavior resizeBehavior) {
        // Maps None to NoScale (3), Preserve to ShowAll (0) and Stretch to ExactFit (2).
        switch (resizeBehavior) {
        case None:
            nSetScaleMode(id, ScaleMode.NoScale);
            break;
        case Preserve:
            nSetScaleMode(id, ScaleMode.ShowAll);
            break;
        case Stretch:
            nSetScaleMode(id, ScaleMode.ExactFit);
            break;
        }
    }

    /* Implementation ****************************************************************************/

    /*
     * This class provides a thread dedicated to request the PlayState and send
     * appropriate MediaStateEvent to the event queue. It holds its player weakly, so that a player
     * dropped without dispose is still finalized, which ends the loop.
     */
    static class MonitorThread extends Thread {

        /**
         * A weak reference, so this thread alone never keeps the player reachable.
         */
        private final WeakReference<FlashPlayer> player;

        MonitorThread(FlashPlayer player) {
            super("FlashPlayer monitor thread");
            // Daemon, so polling never keeps the JVM alive.
            setDaemon(true);
            this.player = new WeakReference<FlashPlayer>(player);
        }

        /**
         * This method requests the PlayState and sends the MediaStateEvent
         * every time it changes.
         */
        @Override
        public void run() {
            boolean oldPlaying = false;

            FlashPlayer p;
            // Stops once the player is collected or its native handle is zeroed.
            while ((p = player.get()) != null && p.id != 0L) {
                boolean newPlaying;
                synchronized (p) {
                    // id is re-checked under the lock because dispose may zero it between the loop
                    // test and this call.
                    newPlaying = p.id != 0L && p.nIsPlaying(p.id);
                }
                // Events fire only on transitions; since the start state is "not playing", a
                // player that is never started sends nothing.
                if (oldPlaying ^ newPlaying) {
                    oldPlaying = newPlaying;

                    if (newPlaying) {
                        p.sendMediaEvent(new MediaStateEvent(
                            Double.NEGATIVE_INFINITY,
                            "started",
                            p,
                            MediaStateEvent.MediaState.STARTED));
                    } else {
                        p.sendMediaEvent(new MediaStateEvent(
                            Double.NEGATIVE_INFINITY,
                            "stopped",
                            p,
                            MediaStateEvent.MediaState.STOPPED));
                    }
                }
                // Dropping the strong reference before waiting lets the player be collected, which
                // ends the loop at the next test.
                p = null; // not held while waiting

                try {
                    synchronized (this) {
                        // A timed wait on the thread itself gives a 50 ms poll; an interrupt
                        // simply starts the next poll early.
                        wait(MonitorThreadWaitDelay);
                    }

                } catch (InterruptedException ignore) {}
            }
        }

    }
    /**
     * Poll period of the monitor thread, in milliseconds.
     */
    static final long MonitorThreadWaitDelay = 50;

    private Image cachedImage = null;
    /**
     * Writes the size into mediaPeer, so a source must be set. The pane's preferred size is
     * updated and invalidated only on change, but a SizeChangedEvent is posted on every call.
     */
    private void updateSize(int w, int h) {
        mediaPeer.width = w;
        mediaPeer.height = h;
        // Notify size change
        Dimension sz = new Dimension(w, h);
        if (!sz.equals(mediaPane.getPreferredSize())) {
            mediaPane.setPreferredSize(sz);
            mediaPane.invalidate();
        }
        sendMediaEvent(new SizeChangedEvent(
            Double.NEGATIVE_INFINITY,
            "size changes",
            this,
            sz));
    }

    private void doRepaint() {
        // Repaints are always posted to the EDT, whichever thread requests them.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (mediaPane != null) {
                    mediaPane.repaint();
                }
            }
        });
    }

    /** Generic media pane that suits internals of {@code FlashPlayer}. */
    class MediaPane extends AbstractPeerMediaPane {
        /**
         * Set once by doSetParent or doSetBounds and never cleared; once either is set,
         * paintCurFrame stops resizing the pane.
         */
        boolean boundsSet = false;
        boolean parentSet = false;

        /** Check if pane contents has been added to a real parent. */
        boolean isUsed() {
            return boundsSet || parentSet;
        }

        @Override
        protected void doSetParent(Component parent, Rectangle bounds) {
            parentSet = true;
            if (id != 0L) {
                nSetParent(id, parent, bounds.x, bounds.y,
                    bounds.width, bounds.height);
            }
        }

        @Override
        protected void doSetBounds(Rectangle bounds) {
            boundsSet = true;
            if (id != 0L) {
                nSetBounds(id, bounds.x, bounds.y, bounds.width, bounds.height);
            }
        }

        @Override
        protected void doSetVisible(boolean visible) {
            if (id != 0L) {
                // Visibility is forwarded only to a windowed control; a windowless one is shown
                // only through painting.
                if (!nIsWindowless(id)) {
                    nSetVisible(id, visible); 
                }
            }
        }

        @Override
        public void setBackground(Color bg) {
            // The old color is read before super updates it; a real change triggers a repaint,
            // whose getImage call then pushes the color to native code.
            boolean request = !getBackground().equals(bg);
            super.setBackground(bg);
            if (request) {
                doRepaint();
            }
        }

        @Override
        public void paintComponent(Graphics g) {
            super.paintComponent(g);
            // Fills the whole pane with the current frame.
            paintCurFrame(g, new Rectangle(0, 0, getWidth(), getHeight()));
        }

        @Override
        public boolean isLightweight() {
            // Reported lightweight only while the native object exists and is windowless.
            return id != 0L && nIsWindowless(id);
        }
    }

    /* Native part ********************************************************************************/

    static {
        // Class loading fails if the native library cannot initialize.
        if (!nInit()) {
            throw new MediaException("could not initialize FlashPlayer native lib");
        }
    }
    
    /** Initializes the native library. */
    private static native boolean nInit();

    private native long nCreate(boolean windowless);

    private native void nFinalize(long objPeer);

    private native boolean nIsWindowless(long objPeer);

    private native boolean nSetSource(long objPeer, String urlSource);
    
    private native boolean nStart(long objPeer);

    private native boolean nStop(long objPeer);

    private native boolean nRewind(long objPeer);

    private native void nSetAutoRepeat(long objPeer, boolean bLoop);

    private native boolean nGetAutoRepeat(long objPeer);

    private native void nSetScaleMode(long objPeer, int scaleMode);
    
    private native void nSetBGColor(long objPeer, int rgbColor);

    private native void nSetParent(long objPeer, Component parent, int x, int y, int w, int h);

    private native void nSetBounds(long objPeer, int x, int y, int w, int h);

    private native void nSetVisible(long objPeer, boolean visible);

    private native int nGetReadyState(long objPeer);

    private native boolean nIsPlaying(long objPeer);

    /**
     * Fills sz with width and height; false when the size is unavailable.
     */
    private native boolean nGetMovieSize(long objPeer, int sz[]);

    private native int nGetFlashVersion(long objPeer);

    private native byte[] nGetImage(long objPeer, int w, int h, int props[]);

}

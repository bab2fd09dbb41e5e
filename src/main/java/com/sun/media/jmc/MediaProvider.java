package com.sun.media.jmc;

import com.sun.media.jmc.control.AudioControl;
import com.sun.media.jmc.control.MediaControl;
import com.sun.media.jmc.control.PlayControl;
import com.sun.media.jmc.control.SubtitleControl;
import com.sun.media.jmc.control.TrackControl;
import com.sun.media.jmc.control.VideoControl;
import com.sun.media.jmc.control.VideoDataBuffer;
import com.sun.media.jmc.control.VideoRenderControl;
import com.sun.media.jmc.event.MediaEvent;
import com.sun.media.jmc.event.MediaStateEvent;
import com.sun.media.jmc.event.MediaStateListener;
import com.sun.media.jmc.event.MediaTimeEvent;
import com.sun.media.jmc.event.MediaTimeListener;
import com.sun.media.jmc.event.VideoRendererEvent;
import com.sun.media.jmc.event.VideoRendererListener;
import com.sun.media.jmc.track.MediaTrack;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmc.type.EncodingType;
import com.sun.media.jmc.type.ProtocolType;
import com.sun.media.jmcimpl.MediaPeer;
import com.sun.media.jmcimpl.PeerManager;
import com.sun.media.jmcimpl.PlayerPeer;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.color.ColorSpace;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JComponent;

/**
 * MediaProvider class. It is an implementation of the PlayControl interface.
 *
 */

public class MediaProvider implements PlayControl {
    /**
     * STARTED and PAUSED are the only values state takes; isPlaying depends on state alone and
     * never asks the player.
     */
    private final static int STARTED = 1; // playing
    private final static int PAUSED = 2;  // not playing
    private int state = PAUSED;

    /**
     * Listeners are walked on the event thread and added or removed on the caller's thread; each
     * walk goes over a snapshot, so a listener may remove itself in its callback.
     */
    private List<MediaStateListener> mediaStateListeners = new CopyOnWriteArrayList();
    private List<VideoRendererListener> videoUpdateListeners = new CopyOnWriteArrayList();
    private PlayerPeer player = null;
    private MediaPeer mediaInfo = null;

    private double rate = 1.0;

    // notification time stuff
    private List<Double> notificationTimes = new ArrayList();
    /**
     * Each time in notificationTimes has exactly one listener list here; when a list empties, both
     * entries are removed together.
     */
    private ConcurrentHashMap<Double, List<MediaTimeListener>> notificationTimesMap = new
            ConcurrentHashMap<Double, List<MediaTimeListener>>(); // key is Double object t, data is listener list


    // the mediaEvent queue
    private BlockingQueue<MediaEvent> eventQueue = null;
    /**
     * One thread per instance delivers every queued event, so listener callbacks never run on the
     * thread that posted them.
     */
    private EventQueueThread eventQueueThread = null;

    // controls
    private List<MediaControl> controls = new ArrayList<MediaControl>();
    private AudioControl audioControl = null;
    private VideoControl videoControl = null;
    private VideoRenderControl videoRenderControl = null;
    private TrackControl trackControl = null;
    private boolean autoRepeat = false;
    private URI sourceUri;


    /**
     * The pane is created lazily by getVideoPane and then kept; each later setSource swaps only
     * the peer pane inside it.
     */
    private MediaProviderPane mediaProviderPane = null;

    private PropertyChangeSupport propertyChangeSupport =
            new PropertyChangeSupport(this);


    /**
     * Create MediaProvider
     */
    public MediaProvider() {
        // The PlayControl entry is added before any player exists, so
        // getControls(PlayControl.class) always finds it, even with no source.
        controls.add(this); // we implement the PlayControl interface
        // The queue is null only on first construction, so each instance starts exactly one event
        // thread.
        if (eventQueue == null) {
            eventQueue = new LinkedBlockingQueue();
            eventQueueThread = new EventQueueThread(this);
            eventQueueThread.start();
        }
    }


    /**
     * Creates a MediaProvider instance for a given URI
     *
     * @param uri The URI of the media to play. Examples of MediaSource include:
     *            file:///c:/clips/clip.mov, http://media.example/someMediaFile.wmv, cid:Artist/ID3
     *            tag/album/someMediaFile.wmv.
     * @throws MediaUnavailableException if media source can not be used.
     */
    public MediaProvider(URI uri) throws MediaUnavailableException,
            MediaUnsupportedException, MediaCorruptedException {
        // this() must run first so that the queue and thread exist before setSource passes the
        // queue to the player.
        this();
        setSource(uri);
    }


    /**
     * Returns the list container types (file formats) supported by this API.
     *
     * @return the supported container types
     */
    public static List<ContainerType> getSupportedContainerTypes() {
        return PeerManager.getSupportedContainerTypes();
    }


    /**
     * Returns true if this API supports the VideoControl control for this URI
     * pattern.
     *
     * @param uri the URI to check
     * @return true if this API supports the passed in URI.
     */

    public static boolean renderingControlSupported(URI uri) {
        // The test is by file suffix only, ignoring case, so "clip.OGG" passes and a query string
        // after ".ogg" fails.
        if (uri.toString().toLowerCase().endsWith(".ogg")) {
            return true;
        }
        return false;
    }


    /**
     * Returns the list of protocols supported by this API
     *
     * @param encoding
     * @return
     */
    public static List<ProtocolType> getSupportedProtocols(EncodingType encoding) {
        return null;
    }


    /**
     * Returns the list of encodings supported by this API
     *
     * @param container
     * @return
     */
    public static List<EncodingType> getSupportedEncodings(ContainerType container) {
        return null;
    }


    /**
     * Returns the named JmcControl object associated with the JmcComponent.
     * Helper classes can be used to introspect the parameters of the control.
     * Types of control are restricted to those that are defined in this
     * document.
     *
     * @param <T> JMC control
     * @param cls class identifier of control
     * @return control implementation
     */
    public <T extends MediaControl> T getControl(Class<T> cls) {

        // Class identity is compared, not assignability, so asking for a subinterface or an
        // implementing class returns null.
        if (cls == AudioControl.class) {
            return cls.cast(audioControl);
        } else if (cls == VideoControl.class) {
            return cls.cast(videoControl);
        } else if (cls == VideoRenderControl.class) {
            return cls.cast(videoRenderControl);
        } else if (cls == TrackControl.class) {
            return cls.cast(trackControl);
        } else if (cls == PlayControl.class) {
            return cls.cast(this);
        }
        return null;
    }


    /**
     * Returns a list of all the MediaControl instances supported by JmcComponent
     *
     * @return all MediaControl objects supported by this JmcComponent.
     */

    public List<MediaControl> getControls() {
        return controls;
    }


    /**
     * Returns the MediaControl objects of type C supported by this JmcComponent.
     * An empty List is returned if no MediaControl of the specified type are
     * supported.
     *
     * @param cls Type (Class) of MediaControl objects
     * @return A list of objects of Class C
     */

    public <MC extends MediaControl> List<MC> getControls(Class<MC> cls) {
        // Matching here uses isInstance, so a control appears under every interface it implements,
        // unlike getControl.
        java.util.List<MC> l = new java.util.LinkedList();
        for (MediaControl mc : controls) {
            if (cls.isInstance(mc)) {
                try {
                    l.add(cls.cast(mc));
                } catch (ClassCastException ex) {
                    System.err.println("Unexpected class cast exception for " +
                            "mc=" + mc + "cc=" + cls);
                }
            }
        }
        return l;
    }


    /*
    * implementation of Playable interface
    */

    /**
     * Sets the source of media data for this Playable object. A null source
     * closes the current player.
     *
     * @param source The URI of the media to play. Examples of MediaSource include:
     *               file:///c:/clips/clip.mov, http://media.example/someMediaFile.wmv, cid:Artist/ID3
     *               tag/album/someMediaFile.wmv.
     * @throws MediaUnsupportedException If the media is valid, but cannot be decoded.
     * @throws MediaUnavailableException If the URI cannot be found.
     * @throws MediaCorruptedException   If the media is available, but corrupt or invalid.
     */
    public void setSource(URI source) throws MediaUnsupportedException,
            MediaUnavailableException, MediaCorruptedException {
        // The source is stored before anything else, so getSource reports the new URI even if
        // creating a player throws.
        sourceUri = source;
        if (sourceUri == null) {
            close();
            return;
        }
        if (player != null) {
            boolean needsNewPlayer = true;
            // The current peer is reused when its class accepts the new URI; when its setSource
            // fails, it falls through to a replacement.
            if (PeerManager.isPeerClassForURI(sourceUri, player.getClass())) {
                // new source is OK for current peer.
                try {
                    player.setSource(sourceUri);
                    needsNewPlayer = false;
                } catch (MediaException mex) {
                    // player is broken.  need a different one to proceed
                }
            }
            if (needsNewPlayer) {
                // need a new peer for sourceUri
                pause();
                player.dispose();
                player = null;
                // The PlayControl entry added by the constructor stays first; the four controls
                // added below replace the rest.
                controls.clear();
                controls.add(this);
                mediaInfo = null;
            }
        }
        if (player == null) {
            // When this throws, player stays null and the four controls below are not recreated.
            player = PeerManager.getPlayerPeer(sourceUri, false);
            controls.add(audioControl = new MediaProvider.AudioCtrl());
            controls.add(videoControl = new MediaProvider.VideoCtrl());
            controls.add(videoRenderControl = new MediaProvider.VideoRenderCtrl());
            controls.add(trackControl = new MediaProvider.TrackCtrl());
        }
        // tell the player about eventQueue
        player.setEventQueue(eventQueue);
        player.setNotificationTimes(notificationTimes);
        player.setAutoRepeat(this.autoRepeat);
        mediaInfo = player.getMediaPeer();
        if (mediaProviderPane != null) {
            mediaProviderPane.setPeer(player);
        }
    }


    /**
     * Gets the source of media data for this Playable object.
     *
     * @return the URI of the media item which is playing.
     */
    public URI getSource() {
        return sourceUri;
    }


    /**
     * Play media from the current position until forever or the stop time is
     * reached.
     */
    public void play() {
        int oldState = state;
        if (player != null) {
            if (player.start()) {
                state = STARTED;
                double t = System.currentTimeMillis() / 1000.0;
                postEvent(new MediaStateEvent(t, "Player started.", this, MediaStateEvent.MediaState.STARTED));
                // The property fires only on a real transition, while the state event is posted on
                // every successful start.
                if (oldState != STARTED) {
                    propertyChangeSupport.
                            firePropertyChange("PAUSED_CHANGED", true, false);
                }
            }
        }
    }


    /**
     * Pauses the playback.
     */
    public void pause() {
        // Unlike play, pause sets PAUSED without checking whether the player's stop succeeded.
        int oldState = state;
        if (player != null) {
            player.stop();
            state = PAUSED;
            double t = System.currentTimeMillis() / 1000.0;
            postEvent(new MediaStateEvent(t, "Player stopped.", this, MediaStateEvent.MediaState.STOPPED));
            if (oldState != PAUSED) {
                propertyChangeSupport.
                        firePropertyChange("PAUSED_CHANGED", false, true);
            }
        }
    }


    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }


    /**
     * If seekable, reposition the media to the requested media time location.
     * Media time is the number of seconds from the beginning (or zero time) of
     * the media to the current position.
     *
     * @param t
     * @return
     * @throws OperationUnsupportedException
     */
    public double setMediaTime(double t) throws OperationUnsupportedException {
        // Without a player only a seek to zero counts as done; any other time returns negative
        // infinity.
        if (player != null) {
            return player.setMediaTime(t);
        } else if (t == 0.0) {
            return 0.0;
        }
        return Double.NEGATIVE_INFINITY;
    }


    /**
     * Return the media time location.
     *
     * @return the media time in seconds.
     */
    public double getMediaTime() {
        // Negative infinity stands for "no player" in all the time getters below.
        double t = Double.NEGATIVE_INFINITY;
        if (player != null) {
            t = player.getMediaTime();
        }
        return t;
    }


    /**
     * Set the time in seconds of the beginning of the media to play.
     *
     * @param t start time in seconds.
     * @return the time set.  Without a player, 0.0 is returned.
     */
    public double setStartTime(double t) throws OperationUnsupportedException {
        if (player != null) {
            return player.setStartTime(t);
        }
        return 0.0;
    }

    /**
     * Return start time in seconds.
     *
     * @return the start time.
     */
    public double getStartTime() {
        double t = Double.NEGATIVE_INFINITY;
        if (player != null) {
            t = player.getStartTime();
        }
        return t;
    }

    /**
     * Set the time to stop playing
     *
     * @param t The stop time.
     * @return the time set.
     */
    public double setStopTime(double t) throws OperationUnsupportedException {
        if (player != null) {
            return player.setStopTime(t);
        }
        return 0.0;
    }

    /**
     * Return stop time in seconds.
     *
     * @return the stop time.
     */
    public double getStopTime() {
        double t = Double.NEGATIVE_INFINITY;
        if (player != null) {
            t = player.getStopTime();
        }
        return t;
    }


    /**
     * Return total duration of the media playing.
     *
     * @return the duration as reported by the player.
     */
    public double getDuration() {
        double t = Double.NEGATIVE_INFINITY;
        if (player != null) {
            t = player.getDuration();
        }
        return t;
    }


    /**
     * If seekable, force media rate to match requested rate. Current position
     * and rate is returned and should be used by the caller to synchronize
     * the media time and rate.
     *
     * @param t
     * @return the rate set (which may not be the rate passed in)
     */
    public double setRate(double t) {
        // Without a player the requested rate is kept and returned, and no change event fires; it
        // is not passed on by setSource.
        double oldRate = rate;
        rate = t;
        if (player != null) {
            rate = player.setRate(t);
            propertyChangeSupport.
                    firePropertyChange("RATE_CHANGED", Double.valueOf(oldRate), Double.valueOf(rate));
        }
        return rate;
    }


    /**
     * Return the rate the media is playing.
     *
     * @return the rate (1.0 is normal play).
     */
    public double getRate() {
        if (player != null) {
            rate = player.getRate();
        }
        return rate;
    }


    /**
     * Return true if currently playing is state is STARTED.
     *
     * @return true if playing.
     */
    public boolean isPlaying() {
        return state == STARTED;
    }


    /**
     * If seekable, set a one-time event to occur at the requested media time.
     *
     * @param time     media time in seconds.
     * @param listener callback for the notification.
     * @throws OperationUnsupportedException
     *          if not supported.
     */
    public void addNotificationTime(double time, MediaTimeListener listener)
            throws OperationUnsupportedException {

        // The time is recorded and the listener stored before the capability check, so they stay
        // even if the exception below is thrown.
        if (!notificationTimes.contains(time)) {
            notificationTimes.add(time);
        }
        List<MediaTimeListener> list =
                notificationTimesMap.get(time);
        if (list == null) {
            list = new CopyOnWriteArrayList<MediaTimeListener>();
            list.add(listener);
            notificationTimesMap.put(time, list);
        } else {
            // Adding the same listener twice at one time gives two entries and two callbacks.
            list.add(listener);
        }
        if (player != null) {
            if (player.getCapabilities().contains(PlayerPeer.Capabilities.setNotificationTimes)) {
                try {
                    player.setNotificationTimes(notificationTimes);
                } catch (Exception e) {
                    System.err.println("Unexpected exception setting notification time");
                    throw new OperationUnsupportedException();
                }
            } else {
                throw new OperationUnsupportedException();

            }
        }
    }

    /**
     * Remove oneTimeEvent.
     *
     * @param time media time in seconds.
     */
    public void removeNotificationTime(double time,
                                       MediaTimeListener listener) {
        // Only the first matching listener is removed; the time is dropped only when its list
        // becomes empty.
        List<MediaTimeListener> list = notificationTimesMap.get(time);
        if (list == null) {
            System.err.println("no timer for time: " + time);
        } else {
            int index = list.indexOf(listener);
            if (index == -1) {
                System.err.println("No Listener for timer:" + listener +
                        " at " + time);
            } else {
                list.remove(index);
                if (list.isEmpty()) {
                    notificationTimesMap.remove(time);
                    notificationTimes.remove((Double) time);
                }
            }
        }
        if (player != null &&
                player.getCapabilities().contains(PlayerPeer.Capabilities.setNotificationTimes)) {
            try {
                player.setNotificationTimes(notificationTimes);
            } catch (Exception e) {
                System.err.println("unexpected exception removing " +
                        "NotificationTime" + e);
            }
        }
    }


    /**
     * return true if implementation supports notification times otherwise
     * return false.
     *
     * @return true if supported.
     */
    public boolean isNotificationTimeSupported() {
        // The capability set is checked for null here but not in addNotificationTime or
        // removeNotificationTime.
        if (player != null && player.getCapabilities() != null) {
            return player.getCapabilities().
                    contains(PlayerPeer.Capabilities.setNotificationTimes);
        } else {
            return false;
        }
    }


    /**
     * After dispose the queue is null and events are dropped silently.
     */
    private void postEvent(MediaEvent event) {
        if (eventQueue != null) {
            eventQueue.add(event);
        }
    }


    /**
     * Set a listener on this Playable object that will be notified when a media state event is
     * detectable.
     *
     * @param listener Listener to be notified on media state transitions.
     */
    public void addMediaStateListener(MediaStateListener listener) {
        mediaStateListeners.add(listener);
    }


    /**
     * Remove a listener.
     *
     * @param listener the listener to remove.
     */
    public void removeMediaStateListener(MediaStateListener listener) {
        mediaStateListeners.remove(listener);
    }

    /**
     * Turn on or off Repeating mode in the implementation.
     *
     * @param repeat
     */
    public void setRepeating(boolean repeat) {
        boolean oldVal = autoRepeat;
        autoRepeat = repeat;
        if (player != null) {
            player.setAutoRepeat(repeat);
        }
        // The change event fires even when no player is set, unlike setRate.
        propertyChangeSupport.
                firePropertyChange("REPEATING_CHANGED", oldVal, repeat);

    }


    public boolean isRepeating() {
        return autoRepeat;
    }


    public boolean isSeekable() {
        if (mediaInfo != null) {
            return mediaInfo.isSeekable();
        }
        return false;
    }


    public String getName() {
        return "MediaProvider";
    }


    public void addPropertyChangeListener(PropertyChangeListener p) {
        propertyChangeSupport.addPropertyChangeListener(p);
    }


    public void removePropertyChangeListener(PropertyChangeListener p) {
        propertyChangeSupport.removePropertyChangeListener(p);
    }


    /**
     * Pauses playback and releases the current player.
     */
    private void close() {
        pause();
        if (player != null) {
            // The queue is detached before disposing so the old player cannot post events for the
            // next source.
            player.setEventQueue(null);
            player.dispose();
            player = null;
            mediaInfo = null;
            // the next setSource adds the four controls again
            controls.clear();
            controls.add(this);
        }
    }


    /**
     * Closes the player, stops the event thread and clears all listeners.
     */
    private void dispose() {
        // terminateLoop must precede interrupt, so that the woken take sees stopped and the loop
        // exits.
        close();
        if (eventQueue != null) {
            eventQueueThread.terminateLoop();
            eventQueueThread.interrupt();
            eventQueueThread = null;
            eventQueue = null;
        }
        if (mediaStateListeners != null) {
            mediaStateListeners.clear();
        }
        if (videoUpdateListeners != null) {
            videoUpdateListeners.clear();
        }
    }


    /**
     * Holds its provider weakly, so that a provider nobody uses is finalized and its dispose ends
     * this thread; a daemon, so that it never keeps the JVM from exiting.
     */
    private static class EventQueueThread extends Thread {

        volatile boolean stopped = false;
        private final WeakReference<MediaProvider> provider;
        private final BlockingQueue<MediaEvent> eventQueue;


        EventQueueThread(MediaProvider provider) {
            this.provider = new WeakReference<MediaProvider>(provider);
            this.eventQueue = provider.eventQueue;
            setDaemon(true);
        }


        public void run() {
            while (!stopped) {
                try {
                    // take blocks until an event arrives; an interrupt only re-checks the stopped
                    // flag.
                    MediaEvent e = eventQueue.take();
                    MediaProvider p = provider.get();
                    if (!stopped && p != null) {
                        if (e instanceof MediaStateEvent) {
                            MediaStateEvent mse = (MediaStateEvent) e;
                            MediaStateEvent.MediaState psc = mse.getMediaState();
                            // End of media pauses first, so state is PAUSED before listeners see
                            // the event; under repeat, playback continues.
                            if (psc == MediaStateEvent.MediaState.END_OF_MEDIA &&
                                    !p.autoRepeat) {
                                p.pause();
                            }
                            for (MediaStateListener l : p.mediaStateListeners) {
                                if (psc == MediaStateEvent.MediaState.END_OF_MEDIA) {
                                    l.endOfMediaReached(mse);
                                } else if (psc == MediaStateEvent.MediaState.STARTED) {
                                    l.playerStarted(mse);
                                } else if (psc == MediaStateEvent.MediaState.STOPPED) {
                                    l.playerStopped(mse);
                                } else if (psc == MediaStateEvent.MediaState.REPEAT) {
                                    l.playerRepeated(mse);
                                }

                            }
                        } else if (e instanceof VideoRendererEvent) {
                            for (VideoRendererListener l : p.videoUpdateListeners) {
                                l.videoFrameUpdated((VideoRendererEvent) e);
                            }
                        } else if (e instanceof MediaTimeEvent) {
                            // The map is keyed by boxed Double, so the event time must equal the
                            // registered time exactly to be found.
                            Double t = ((MediaTimeEvent) e).getNotificationTime();
                            List<MediaTimeListener> list = p.notificationTimesMap.get(t);
                            if (list != null) {
                                for (MediaTimeListener l : list) {
                                    l.notificationTimeReached((MediaTimeEvent) e);
                                }
                            } else {
                                System.err.println("Got MediaTime event with no " +
                                        "listener, t=" + ((MediaTimeEvent) e).getNotificationTime());
                            }
                        }
                    }
                } catch (InterruptedException e) {
                    // the loop condition decides whether to continue
                }
            }
        }


        public void terminateLoop() {
            stopped = true;
        }


    }


    class AudioCtrl implements AudioControl {

        float volume = 1.0f;
        boolean isMuted;
        Locale language;


        public AudioCtrl() {
        }


        public float setVolume(float v) {
            float oldVal = volume;
            // The stored volume is clamped to 0..1 and passed to the player, whose answer then
            // replaces it.
            if (v > 1.0f) {
                volume = 1.0f;
            } else if (v < 0.0f) {
                volume = 0.0f;
            } else {
                volume = v;
            }
            // While muted, only the stored value changes; setMute(false) applies it later.
            if (player != null && !isMuted) {
                volume = player.setVolume(volume);
            }
            propertyChangeSupport.
                    firePropertyChange("VOLUME_CHANGED", Float.valueOf(oldVal), Float.valueOf(volume));
            return volume;
        }


        public float getVolume() {
            // While muted the player reports zero, so the stored pre-mute volume is returned
            // instead.
            if (player != null && !isMuted) {
                volume = player.getVolume();
            }
            return volume;
        }


        public void setMute(boolean m) {
            boolean oldVal = isMuted;
            isMuted = m;
            propertyChangeSupport.
                    firePropertyChange("MUTE_CHANGED", oldVal, m);

            if (player != null) {
                if (isMuted) {
                    // Muting sets the player to zero without changing volume, so unmuting restores
                    // the earlier level.
                    player.setVolume(0.0f);
                } else {
                    volume = player.setVolume(volume);
                }
            }
        }


        public boolean isMuted() {
            return isMuted;
        }


        public void setAudioLanguage(Locale lang)
                throws OperationUnsupportedException {
            // The language is only stored; nothing passes it to the player.
            language = lang;
        }


        public String getName() {
            return "AudioControl";
        }


    }


    class VideoCtrl implements VideoControl {

        ResizeBehavior resizeBehavior = ResizeBehavior.Preserve;


        public VideoCtrl() {
        }


        public Dimension getFrameSize() {
            if (player != null) {
                return player.getFrameSize();
            }
            return null;
        }


        public void setResizeBehavior(ResizeBehavior rb) {
            ResizeBehavior oldBehavior = resizeBehavior;
            resizeBehavior = rb;
            if (player != null) {
                player.setResizeBehavior(rb);
            }
            propertyChangeSupport.
                    firePropertyChange("RESIZE_BEHAVIOR_CHANGED",
                    oldBehavior, rb);
        }

        /**
         * Set the source region of the video to be rendered by the Video Renderer.
         *
         * @param regionOfInterest Rectangle specifying the portion of the video frame to render.
         */
        public void setSourceRegion(Rectangle regionOfInterest) {
        }


        public void setFullScreen(boolean f)
                throws OperationUnsupportedException {
            throw new OperationUnsupportedException(
                    "Fullscreen mode not supported.");
        }


        public JComponent getVideoPane() {
            // With no player the pane stays empty until setSource calls setPeer.
            if (mediaProviderPane == null) {
                mediaProviderPane = new MediaProviderPane();
            }
            if (player != null) {
                mediaProviderPane.setPeer(player);
            }
            return mediaProviderPane;
        }


        public String getName() {
            return "VideoControl";
        }


    }


    class TrackCtrl implements TrackControl {

        public TrackCtrl() {
        }


        public List<MediaTrack> getMediaTracks() {
            List<MediaTrack> tracks = null;
            if (mediaInfo != null) {
                tracks = mediaInfo.getMediaTracks();
            }
            return tracks;
        }


        public void enableTrack(MediaTrack mediaTrack) {
            mediaTrack.setEnabled(true);
        }


        public void disableTrack(MediaTrack mediaTrack) {
            mediaTrack.setEnabled(false);
        }


        public String getName() {
            return "TrackControl";
        }


    }


    class VideoRenderCtrl implements VideoRenderControl {

        public VideoRenderCtrl() {
        }


        public boolean isRenderable() {
            return false;
        }


        public void setDefaultRendering(boolean b) {
        }


        public boolean getDefaultRendering() {
            return true;
        }


        public void paintVideoFrame(Graphics g, Rectangle r) {
            if (player != null) {
                player.paintVideoFrame(g, r);
            }
        }


        public void addVideoRendererListener(VideoRendererListener l) {
            videoUpdateListeners.add(l);
        }


        public void removeVideoRendererListener(VideoRendererListener l) {
            videoUpdateListeners.remove(l);
        }


        public void getData(VideoDataBuffer l) {
        }


        public List<VideoDataBuffer.Format> getFormats() {
            return null;
        }


        public List<ColorSpace> getColorSpaces(VideoDataBuffer.Format format) {
            return null;
        }


        public Dimension getFrameSize() {
            if (player != null) {
                return player.getFrameSize();
            }
            return null;
        }


        public String getName() {
            return "VideoRenderControl";
        }


    }


    class SubtitleCtrl implements SubtitleControl {

        public SubtitleCtrl() {
        }


        public boolean containsSubtitles() {
            return false;
        }


        public boolean displaySubtitles(boolean showSubtitles) {
            return false;
        }


        public void setSubtitleLanguage(Locale subtitleLanguage)
                throws OperationUnsupportedException {
        }


        public String getName() {
            return "SubtitleControl";
        }


    }


    /**
     * This kind of container wraps a SWING pane it receives from the peer implementation
     * of a "player" (for lack of a better word).
     */
    private class MediaProviderPane extends JComponent {

        JComponent peerPane = null;


        public void doLayout() {
            if (peerPane != null) {
                Rectangle b = getBounds();
                // The peer pane always fills this component completely.
                peerPane.setBounds(0, 0, b.width, b.height);
            }
        }


        public Dimension getMinimumSize() {
            if (peerPane != null) {
                return peerPane.getMinimumSize();
            }
            return super.getMinimumSize();
        }


        public Dimension getPreferredSize() {
            if (peerPane != null) {
                return peerPane.getPreferredSize();
            }
            return super.getPreferredSize();
        }


        public Dimension getMaximumSize() {
            if (peerPane != null) {
                return peerPane.getMaximumSize();
            }
            return super.getMaximumSize();
        }


        private void setPeer(PlayerPeer peer) {
            if (peerPane != null) {
                // Only the previous peer pane is removed; if peer is null, the old peerPane
                // reference is kept though no longer shown.
                removeAll();
            }
            if (peer != null) {
                peerPane = peer.getMediaPane();
                add(peerPane);
                invalidate();
            }
        }

    }

    class NullMediaPane extends JComponent {

        public void paint(Graphics g) {
            g.setColor(Color.pink);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }

}

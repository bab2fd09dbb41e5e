/*
 * Wraps a native DirectShow player, addressed by the handle id, and turns its callbacks into Java
 * tracks, metadata and media events. A load runs setSource, then loadMedia (nSetSource and the
 * lightweight query), then enumerateTracks, extractMetadata, setContainerType and setCaps. The
 * track and metadata steps hand a list or a map to native code, and the addTrack and addMeta
 * callbacks add the entries. During playback native code calls sendMediaEvent for state changes
 * and sendTrackEvent for new frames or subtitle text; these become events offered to eventQueue or
 * updateContent calls on the matching track. paintCurFrame draws the video frame first and then
 * the other tracks into the rectangle the video chose. mediaTracks and videoTrack are shared
 * between the native callback thread and painting, and are read and replaced under tracksLock,
 * while each track guards its own frame or text with its own monitor.
 */
package com.sun.media.jmcimpl.plugins.directshow;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.control.VideoControl;
import com.sun.media.jmc.event.MediaEvent;
import com.sun.media.jmc.event.MediaStateEvent;
import com.sun.media.jmc.event.SizeChangedEvent;
import com.sun.media.jmc.event.VideoRendererEvent;
import com.sun.media.jmc.track.AudioTrack;
import com.sun.media.jmc.track.MediaTrack;
import com.sun.media.jmc.track.SubtitleTrack;
import com.sun.media.jmc.track.VideoTrack;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmcimpl.Logger;
import com.sun.media.jmcimpl.PlayerPeer;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.WritableRaster;
import java.net.URI;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import javax.swing.SwingUtilities;

/**
 * This class encapsulates C++ class that provides basic functionality
 * of external DirectShow player (either DirectShow-based or windshield-based)
 *
 * NOT THREAD SAFE
 */

class DShowEngine {
    /**
     * Gates only the info logs in the creating constructor; because it is a constant true, those
     * log calls always run.
     */
    static final boolean trace = true;

    /**
     * Single shared logger used by the engine and by its inner track classes.
     */
    static final Logger log =
	new Logger("jmc.dshow.trace", "DShowEngine");

    /**
     * Native player handle passed to every native call; 0 means there is no native object, and the
     * inner tracks check it in setEnabled.
     */
    protected long id = 0;
    /**
     * Set to true only by the no-argument constructor; free() releases the native object only when
     * this is true, so an engine wrapped around an existing handle leaves that handle alone.
     */
    protected boolean ownNative = false;

    //set whether the lightweight player is used
    protected boolean lightweight;

    /**
     * Starts empty and is replaced as a whole by setCaps with a new unmodifiable set, so a reader
     * holds either the old set or the new one, never a half-built one.
     */
    protected Set<PlayerPeer.Capabilities> caps =
    Collections.unmodifiableSet(EnumSet.noneOf(PlayerPeer.Capabilities.class));

    //array of tracks in the media being shown
    protected MediaTrack[] mediaTracks;

    //index of the first video track in tracks array
    protected int videoTrack;

    //this lock is used for synchronized access to mediaTracks and videoTrack
    protected Object tracksLock = new Object();

    //media container
    protected ContainerType containerType;

    //metadata map for the media
    protected Map<String, Object> metadata =
    Collections.unmodifiableMap(new HashMap<String, Object>());

    //internal event queue
    protected BlockingQueue<MediaEvent> eventQueue = null;

    //rendering mode constants
    protected static final int RENDERMODE_ANY = 0;
    /**
     * The mode given to loadMedia and setSource is forwarded unchanged to nSetSource as its
     * extMode argument.
     */
    protected static final int RENDERMODE_LIGHTWEIGHT = 1;
    protected static final int RENDERMODE_HEAVYWEIGHT = 2;

    // Seeking capabilities

    private static final int AM_SEEKING_CanSeekAbsolute = 0x001; // Flag
    /**
     * Bits of the DirectShow seeking-capabilities mask returned by nGetCaps; setCaps tests only
     * CanSeekAbsolute and CanPlayBackwards.
     */
    private static final int AM_SEEKING_CanSeekForwards  = 0x002; // Flag
    private static final int AM_SEEKING_CanSeekBackwards = 0x004; // Flag
    private static final int AM_SEEKING_CanGetCurrentPos = 0x008; // Flag
    private static final int AM_SEEKING_CanGetStopPos    = 0x010; // Flag
    private static final int AM_SEEKING_CanGetDuration   = 0x020; // Flag
    private static final int AM_SEEKING_CanPlayBackwards = 0x040; // Flag
    private static final int AM_SEEKING_CanDoSegments    = 0x080; // Flag
    private static final int AM_SEEKING_Source           = 0x100; // Flag

    // Event result notifications
    protected static final int eventStarted =     4;
    /**
     * Codes 4, 5, 101 and 102 arrive through sendMediaEvent and 121 through sendTrackEvent; any
     * other code is logged as an error and dropped.
     */
    protected static final int eventStopped =     5;
    private   static final int eventEndOfMedia =  101;
    private   static final int eventRepeat =      102;
    private   static final int eventContentUpdated = 121; //new frame to render is available

    //image layout used for the video frames (BGR, 24 bit)
    private static final int[] BGR24_BAND_OFFSETS;
    /**
     * With offsets {2, 1, 0}, band 0 (red) reads the third byte of each pixel and band 2 (blue)
     * the first, so frames stored as B, G, R bytes come out as RGB.
     */
    private static final Point ZERO_POINT;
    private static final ColorModel COLOR_MODEL;

    //track types
    private static final int TYPE_VIDEO = 0;
    /**
     * Passed by native code to addTrack; only video, audio and text have a case there, so for any
     * other code the track stays null and null is appended to the list.
     */
    private static final int TYPE_AUDIO = 1;
    private static final int TYPE_TEXT  = 2;
    private static final int TYPE_OTHER = 3;

    //track rendering types
    private static final int RENDER_NOT_RENDERED = 0;
    /**
     * Kept per track only for the text of toString, through renderTypeToString.
     */
    private static final int RENDER_LIGHTWEIGHT  = 1;
    private static final int RENDER_HEAVYWEIGHT  = 2;

    //metadata value types
    private static final int METATYPE_INT    = 0;
    /**
     * Chosen by native code in each addMeta call to say whether the value is in the long argument
     * or the String argument.
     */
    private static final int METATYPE_LONG   = 1;
    private static final int METATYPE_BOOL   = 2;
    private static final int METATYPE_STRING = 3;

    /*
     * Container types
     */

    //These codes must match the native side
    private static final int CONTAINER_AVI =         1;
    private static final int CONTAINER_ASF =         2;
    /**
     * setContainerType maps the three MPEG-1 codes 3, 4 and 5 to the same ContainerMPEG1 type.
     */
    private static final int CONTAINER_MPEG1AUDIO =  3;
    private static final int CONTAINER_MPEG1VIDEO =  4;
    private static final int CONTAINER_MPEG1VIDEOCD= 5;
    private static final int CONTAINER_MOV =         6;
    private static final int CONTAINER_WAV =         7;
    private static final int CONTAINER_AIFF =        8;
    private static final int CONTAINER_AU =          9;
    private static final int CONTAINER_MIDI =       10;
    private static final int CONTAINER_OGG =        11;

    /**
     * -1 means the native side found a container without a code here, so setContainerType fetches
     * its description text; 0 means no container was set.
     */
    private static final int CONTAINER_UNKNOWN =    -1;
    private static final int CONTAINER_NOT_SET =     0;

    static {
        // Runs once when the class loads; MediaException must be unchecked to be thrown here, and
        // the JVM wraps it in ExceptionInInitializerError, after which every later use of the
        // class fails with NoClassDefFoundError.
        if(!nInit()) {
            throw new MediaException("could not initialize JMC native lib");
        }
        BGR24_BAND_OFFSETS = new int[] {2, 1, 0};
        ZERO_POINT = new Point(0, 0);
        // sRGB, no alpha, opaque, one byte per component, which matches the three-band byte raster
        // built in DShowVideoTrack.getImage.
        COLOR_MODEL = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB),
                false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
    }


    protected static native boolean nInit();

    /**
     * Returns 0 when the native player cannot be created; the constructor turns that into a
     * MediaException.
     */
    protected native long nCreate();
    protected native boolean nIsLightweight(long id);
    protected native int nGetCaps(long id);
    protected native void nFinalize(long id);

    protected native void nSetParent(long id, Component component, int ancType, int offsetX, int offsetY, int rootANCType);
    protected native void nSetBounds(long id, int x, int y, int width, int height);
    protected native void nSetVisible(long id, boolean visible);

    protected native boolean nSetSource(long id, String uri, int extMode);

    protected native boolean nStart(long id);

    protected native boolean nStop(long id);

    protected native long nSetMediaTime(long id, long time);
    protected native long nGetMediaTime(long id);
    protected native long nSetStartTime(long id, long time);
    protected native long nGetStartTime(long id);
    protected native long nSetStopTime(long id, long time);
    protected native long nGetStopTime(long id);
    protected native long nGetDuration(long id);
    protected native double nSetRate(long id, double rate);
    protected native double nGetRate(long id);
    protected native float nSetVolume(long id, float volume);
    protected native float nGetVolume(long id);

    protected native void nSetAutoRepeat(long id, boolean autoRepeat);

    //fill tracks-related info

    //myTracks is LinkedList<MediaTrack> for this method.
    //The method returns track count (if succeeds) or -1 (if fails)
    protected native int nFillTracks(long id, Object myTracks);

    //get container type
    protected native int nGetContainerType(long id); //get container type code
    /**
     * Only asked for by setContainerType when the container code is -1.
     */
    protected native String nGetContainerDescr(long id); //get container description

    //fill metadata information
    //myMetadata is Map<String, Object> for this method
    protected native boolean nFillMetadata(long id, Object myMetadata);

    /**
     * Timing functions
     */

    protected long time2pos(double time) {
        // Converts seconds to native position units of one ten-millionth of a second, truncating
        // toward zero; 1.5 s gives 15,000,000 and 0.00000005 s gives 0.
        return (long)(time * 1.0E7);
    }

    protected double pos2time(long pos) {
        // Inverse of time2pos; 25,000,000 gives 2.5 s. sendMediaEvent and sendTrackEvent use it on
        // the times that native code passes in.
        return pos / 1.0E7;
    }

    /**
     * Constructor
     */

    protected DShowEngine() throws MediaException {
	// Creates a fresh native player and owns it; tracks, container type and caps stay unset until
	// setSource is called.
	if (trace) {
	    log.info("DShowEngine() - nCreate");
        }

        /*platform-specific part*/
        id =  nCreate();
        // On failure the exception leaves no engine object behind, so an engine built this way
        // always holds a nonzero id.
        if (id == 0) {
            if (trace) {
                log.info("DShowEngine() - nCreate FAILED");
            }
	    throw new MediaException("Could not create native DirectShow object");
        } else {
	    if (trace) {
                log.info("DShowEngine() - nCreate OK");
    	    }
        }

	// Ownership makes free() call nFinalize for this handle.
	ownNative = true;
    }


    /**
     * Constructor - for internal use in filters only
     */

    protected DShowEngine(long id) throws MediaException {
        // Wraps a handle that already exists and does not own it; metadata is not extracted, the
        // rate is not probed (setSlowFast false), and lightweight stays false, so isLightweight is
        // never among the caps here.
        this.id = id;
        // With a zero handle nothing is queried: mediaTracks stays null and caps stays empty.
        if (id != 0) {
            enumerateTracks(); //enumerate tracks
            setContainerType(); //determine container type
            setCaps(false); //set supported capabilities
        }
    }


    protected void free() {
    	// Resetting id to 0 makes a second call do nothing; an engine that does not own its handle
    	// keeps the id unchanged.
    	if (id != 0) {
            if (ownNative) {
		nFinalize(id);
                id = 0;
            }
        }
    }


    /**
     * Builds "scheme:" + scheme-specific part + "#fragment" from the normalized URI, inserting one
     * '/' after "file:" when the rest does not start with one; "file:C:/movies/clip.avi" becomes
     * "file:/C:/movies/clip.avi". The scheme-specific part and fragment come back decoded from
     * URI, so percent escapes are no longer present in the result.
     */
    static String URI2String(final URI uri) {
        // A null uri throws NullPointerException here, before any conversion.
        log.info("URI="+uri.toString());

        // Normalizing folds "." and ".." segments only for hierarchical URIs; an opaque one such
        // as "file:C:/a/../b" is returned unchanged.
        final URI cn = uri.normalize(); //remove redundant . and ..
        final String scheme = cn.getScheme();
        final String ssp  = cn.getSchemeSpecificPart();
        final String frag = cn.getFragment();

        final StringBuffer buf = new StringBuffer();
        if (scheme != null) {
            //normalize the beginning of the URL (append '/' if the scheme is "file" and the rest does not start with '/')
            buf.append(scheme); buf.append(':');
            if (scheme.equalsIgnoreCase("file")) {
                // An empty scheme-specific part gets no slash, which also keeps charAt(0) from
                // running on an empty string.
                if (ssp.length() > 0 && ssp.charAt(0) != '/') {
                    log.warn("URI2String: not slash after 'file:'");
                    buf.append('/');
                }
            }
        }
        buf.append(ssp);
        // Any query stays inside the scheme-specific part, so only the fragment needs to be
        // appended separately.
        if (frag != null) {
            buf.append('#');
            buf.append(frag);
        }

        final String retval = buf.toString();
        log.info("converted URI="+retval);
        return retval;
    }


    /**
     * Load new media (only validity is checked at this point)
     * and determine whether heavyweight or lightweight mode must be used
     */
    protected boolean loadMedia(URI uri, int mode) {
	// Returns true only when a handle exists and nSetSource accepts the converted URI; lightweight
	// is updated only on success.
	boolean ret = false;

	// Tracks are cleared under the lock before the new source is set, so painting and native track
	// callbacks see no tracks while the load is in progress.
	synchronized (tracksLock) {
            mediaTracks = null;
	    videoTrack = -1;
        }

        if (id != 0) {
            if (nSetSource(id, URI2String(uri), mode)) {
                ret = true;

                // The native side decides the rendering mode only after the source is set; setCaps
                // reads this flag later in setSource.
                this.lightweight = nIsLightweight(id);

                log.info("loadMedia(): " + (lightweight ? "Lightweight" : "Heavyweight"));
            }
        }
        return ret;
    }


    /**
     * Set player's source and enumerate tracks in it
     */

    protected void setSource(URI uri, int mode, boolean setSlowFast) throws MediaException {
        // loadMedia must succeed first: it sets lightweight for setCaps and clears the track array
        // that enumerateTracks then rebuilds.
        if (!loadMedia(uri, mode)) {
            throw new MediaException("DirectShowPeer: can't open specified URI");
        }
        enumerateTracks(); //enumerate tracks
        extractMetadata(); //extract metadata
        setContainerType(); //determine container type
        // When setSlowFast is true, setCaps probes the playback rate through nSetRate and leaves
        // it at 1.0 afterwards.
        setCaps(setSlowFast); //set supported capabilities
    }


    /**
     * Send event
     */

    protected void sendEvent(MediaEvent event) {
        // Events are dropped when no queue is attached; offer does not block, and on a full
        // bounded queue it returns false and the event is lost.
        if (eventQueue != null) {
            eventQueue.offer(event);
        }
    }


    /**
     * A zero mask from nGetCaps yields an empty set; otherwise positioning and volume are always
     * included, and the mask adds the rest. For example, mask 0x041 adds supportSeeking and
     * supportNegativeRates.
     */
    private void setCaps(boolean setSlowFast) {
        int dsCaps = nGetCaps(id);

        //common set of caps for all player implementations:
        Set<PlayerPeer.Capabilities> newCaps = EnumSet.noneOf(PlayerPeer.Capabilities.class);

        if (dsCaps != 0) {
            if (lightweight) {
                newCaps.add(PlayerPeer.Capabilities.isLightweight);
            }

            newCaps.add(PlayerPeer.Capabilities.supportPositioning);
            if ((dsCaps & AM_SEEKING_CanSeekAbsolute) != 0) {
                newCaps.add(PlayerPeer.Capabilities.supportSeeking);
            }

            //check if slow and fast rates are supported
            if (setSlowFast) { //optional
                //0.5 is used for slow motion
                if (nSetRate(id, 0.5) < 0.9) {
                    newCaps.add(PlayerPeer.Capabilities.supportSlowRates);
                }

                //2.0 is used for fast motion
                if (nSetRate(id, 2.0) > 1.1) {
                    newCaps.add(PlayerPeer.Capabilities.supportFastRates);
                }

                // The rate is reset to 1.0, not to whatever rate was set before the probe.
                nSetRate(id, 1.0); //set rate back to normal
            }

            // check for backwards play
            if ((dsCaps & AM_SEEKING_CanPlayBackwards) != 0) {
                newCaps.add(PlayerPeer.Capabilities.supportNegativeRates);
            }

            newCaps.add(PlayerPeer.Capabilities.supportVolume); //volume is supported by DirectShow
        }

        // Published in one assignment as an unmodifiable set.
        this.caps = Collections.unmodifiableSet(newCaps);
    }


    /**
     * This method is called from the native part of the code
     */

    protected void sendMediaEvent(int eventID, long time) {
        // Native times are converted to seconds, so 50,000,000 becomes 5.0; the engine itself is
        // the source of every event.
        double t = pos2time(time);
        switch (eventID) {
        case eventStarted:
            log.debug(">>sendMediaEvent: Started");
            sendEvent(new MediaStateEvent(t,
                    "started",
                    this,
                    MediaStateEvent.MediaState.STARTED));
            log.debug("<<sendMediaEvent: Started");
            break;
        case eventStopped:
            log.debug("sendMediaEvent: Stopped");
            sendEvent(new MediaStateEvent(t,
                    "stopped",
                    this,
                    MediaStateEvent.MediaState.STOPPED));
            break;
        case eventEndOfMedia:
            log.debug("sendMediaEvent: EndOfMedia");
            // End of media yields two events with the same time, END_OF_MEDIA and then STOPPED, so
            // listeners waiting only for STOPPED also see playback end.
            sendEvent(new MediaStateEvent(t,
                    "EOM",
                    this,
                    MediaStateEvent.MediaState.END_OF_MEDIA));
            log.debug("sendMediaEvent: Stopped");
            sendEvent(new MediaStateEvent(t,
                    "stopped",
                    this,
                    MediaStateEvent.MediaState.STOPPED));
            break;
        case eventRepeat:
            log.debug("sendMediaEvent: Repeat");
            sendEvent(new MediaStateEvent(t,
                    "repeat",
                    this,
                    MediaStateEvent.MediaState.REPEAT));
            break;
        default:
            log.err("sendMediaEvent: UNKNOWN EVENT! ("+eventID+")");
            break;
        }
    }


    /**
     * This method is called from the native part of the code
     */

    private void sendTrackEvent(int eventID, long time, int trackID, Object data, int[] infoArr) {

        // A negative native time becomes negative infinity instead of a negative number of
        // seconds.
        double t = (time < 0) ? Double.NEGATIVE_INFINITY : pos2time(time);

        log.debug(">>sendTrackEvent: track "+trackID);

        MediaTrack tr = null;

        // The lock is held only to fetch the track; updateContent runs after it is released, so a
        // frame update does not hold up enumerateTracks or paintCurFrame, which wait on the same
        // lock.
        synchronized(tracksLock) {
            log.debug("  sendTrackEvent: locked");
            // With no track array, or an id at or past its end, the event is dropped and nothing
            // else runs.
            if (mediaTracks == null ||
                trackID >= mediaTracks.length) {
                log.debug("<<sendTrackEvent: track not found (id="+trackID+")");
                return;
            }
            tr = mediaTracks[trackID];
        }

        switch (eventID) {
        // Code 121 hands the raw data and info array to the track's own updateContent, which
        // stores it and raises the renderer events.
        case eventContentUpdated:
            log.debug("  sendTrackEvent: >>ContentUpdated, trackID: "+trackID+", time = "+t);
            ((DShowRenderer)tr).updateContent(t, data, infoArr);
            log.debug("  sendTrackEvent: <<ContentUpdated");
            break;
        default:
            log.err("  sendTrackEvent - UNKNOWN EVENT! ("+eventID+")");
            break;
        }
        log.debug("<<sendTrackEvent: (track "+trackID+")");
    }


    /**
     * Paint tracks on the graphics surface
     * (each track will paint itself)
     * @param g is the Graphics surface
     * @param dstRect is the destination rectangle
     *                (the video track may adjust it according to the resize mode,
     *                 the adjusted rectangle is then used for the other tracks)
     * @param mode is the resize mode
     */

    public void paintCurFrame(Graphics g, Rectangle dstRect, VideoControl.ResizeBehavior mode) {

        // Reads the track array and the video index once under the lock and works on those copies,
        // so a concurrent enumerateTracks that replaces the array does not change what this paint
        // call sees.
        MediaTrack[] mts;
        int vt;

        //copying references to prevent tracks from disappearing in other thread
        synchronized(tracksLock) {
            mts = mediaTracks;
            vt = videoTrack;
        }

        // While a load is in progress or before any source is set, nothing is painted.
        if (mts == null) return;

        //VideoTrack is treated specially: it may adjust the output rectangle
        if (vt >= 0) {
            //out rect:
            dstRect = new Rectangle(dstRect);
            // The copy made just above keeps the caller's Rectangle out of the calls to the
            // tracks.
            DShowVideoTrack tr = (DShowVideoTrack)mts[vt];

            // Null means the video area is the whole rectangle; otherwise the adjusted area is
            // used for the video and for every other track, so subtitles are positioned relative
            // to the picture and not to the whole component.
            Rectangle outR = tr.updateOutRect(dstRect, mode);
            if (outR != null) {
                dstRect = outR;
            }

            // The video is drawn first so that the other tracks, such as subtitles, are painted on
            // top of it.
            tr.render(g, dstRect, mode);
        }

        //other tracks:
        for (int i = 0; i < mts.length; i++) {
            // Null entries and the video track, which is already drawn, are skipped.
            if (mts[i] == null || i == vt) continue;
            ((DShowRenderer)mts[i]).render(g, dstRect, mode);
        }
    }


    /**
     * Returns a builder holding "Type: encoding; Enabled; " so that each track's toString can
     * append its own fields, for example "…; 640x480; 25.0 fps; Rendered in heavyweight mode".
     */
    private StringBuilder buildTrackString(String trackType, MediaTrack trk) {
        StringBuilder sb = new StringBuilder();
        sb.append(trackType);
        sb.append(": ");
        sb.append(trk.getEncodingType().toString());
        sb.append("; ");
        sb.append(trk.isEnabled() ? "Enabled" : "Disabled");
        sb.append("; ");

        return sb;
    }


    /**
     * Any code other than the three render types gives an empty string.
     */
    String renderTypeToString(int rt) {
        switch(rt) {
            case RENDER_NOT_RENDERED: return "Not rendered";
            case RENDER_LIGHTWEIGHT:  return "Rendered in lightweight mode";
            case RENDER_HEAVYWEIGHT:  return "Rendered in heavyweight mode";
        }
        return "";
    }


    /**
     * Enumerate tracks in the media container
     *
     * @return the number of tracks (0 if any error occured)
     */

    private int enumerateTracks() {
        // Native code fills the list through addTrack callbacks outside the lock; the array is
        // then built and published under the lock together with the index of the first video
        // track. For entries audio, video, video, videoTrack becomes 1. On a native failure an
        // empty array is stored and 0 is returned.
        List<MediaTrack> al = new LinkedList<MediaTrack>();

        int trackCount = nFillTracks(id, al);

        synchronized (tracksLock) {
            videoTrack = -1;
            if (trackCount < 0) {
                log.warn("track enumeration error");
                mediaTracks = new MediaTrack[0];
                return 0;
            }

            // The array is sized by the count from native code and filled in list order; the
            // return value is the number of list entries copied.
            mediaTracks = new MediaTrack[trackCount];
            Iterator<MediaTrack> i = al.iterator();

            int ti = 0;
            log.info("enumerateTracks: "+trackCount+" tracks");
            while(i.hasNext()) {
                MediaTrack tr = i.next();
                if (videoTrack < 0 && tr instanceof DShowVideoTrack) {
                    this.videoTrack = ti;
                }
                mediaTracks[ti++] = tr;
                // ti has already been incremented, so the logged numbering starts at 1.
                log.debug("  "+ti+": "+(tr == null ? "null" : tr.toString()));
            }

            return ti;
        }
    }


    /**
     * Reads the size reported by the first video track under the lock; with force set, null is
     * returned when there is no video track or no size, and without it the result is 0x0.
     */
    protected Dimension getVideoFrameSize(boolean force) {
    	Dimension fs = null;
    	synchronized(tracksLock) {
            if (mediaTracks != null && videoTrack >= 0) {
            	fs = ((VideoTrack)mediaTracks[videoTrack]).getFrameSize();
            }
        }

        //unless force is set, the returning value must not be null
        if (fs == null && !force) {
            //return a zero frame size
            fs = new Dimension(0, 0);
        }
        return fs;
    }


    /**
     * This method is called from the native code to add another media track
     * @param output object that is passed into JNI in nFillTracks() (see above)
     * @param trackID [0..n)
     * @param encGUID - media subtype GUID
     * @param filterName - name of the filter that renders the track (can be null)
     * @param enabled
     * @param trackType - one of TYPE_*
     * @param ri - rendering constant (RENDER_NOT_RENDERED, RENDER_LIGHTWEIGHT, RENDER_HEAVYWEIGHT)
     * @param lang - language - audio/text (can be null)
     * @param channels - audio only
     * @param frameRate - video frame rate; sample rate for audio
     * @param frameWidth - video only
     * @param frameHeight - video only
     */
    private void addTrack(Object output, int trackID,
    		        String encGUID, String filterName, boolean enabled,
    		        int trackType, int ri,
    		        String lang, int channels,
    		        double frameRate, int frameWidth, int frameHeight) {
        // output is the LinkedList created by enumerateTracks; tracks are appended in callback
        // order, and frameRate is narrowed to float, being the sample rate for audio.
        List<MediaTrack> al = (List<MediaTrack>)output;
        MediaTrack tr = null;

        switch(trackType) {
            case TYPE_VIDEO:
                tr = new DShowVideoTrack(trackID, encGUID, filterName, enabled, ri,
                                         frameWidth, frameHeight, frameRate);
                break;
            case TYPE_AUDIO:
                tr = new DShowAudioTrack(trackID, encGUID, filterName, enabled, ri,
                                         channels, lang, frameRate);
                break;
            case TYPE_TEXT:
                tr = new DShowTextTrack(trackID, encGUID, filterName, enabled, ri, lang);
                break;
        }

        al.add(tr);
    }


    //To synchronize with enumerateTracks
    private Object getTrackLock(int trackID) {
        // Returns the track object itself, which is the monitor DShowVideoTrack uses for its frame
        // fields and DShowTextTrack for its string; null when no tracks are loaded or trackID is
        // past the end.
        synchronized(tracksLock) {
            if (mediaTracks == null ||
                trackID >= mediaTracks.length) {
                return null;
            }
            return mediaTracks[trackID];
        }
    }


    /**
     * Metadata
     */

    
    private void extractMetadata() {
        // Native code adds entries through addMeta callbacks; its boolean result is ignored, so
        // whatever entries were added are kept even on failure.
        HashMap<String, Object> mp = new HashMap<String, Object>();
        nFillMetadata(id, mp);

        // Put after the native entries, so it overrides any native entry with the same name.
        mp.put("peerClass", "DShowPeer");

        metadata = Collections.unmodifiableMap(mp);
    }


    /**
     * v carries int, long and boolean values, and t carries strings. An INT of 42 is stored as
     * Integer, but 3,000,000,000 exceeds Integer.MAX_VALUE and is stored as Long; BOOL is true for
     * any nonzero v; a null string is stored as "". An unknown type adds nothing.
     */
    private void addMeta(Object map, String n, int type,
                                long v, String t) {
        log.debug(">>addMeta");
        Object o = null;
        switch (type) {
        case METATYPE_INT:
            log.debug("  addMeta: Int");
            if (v > Integer.MAX_VALUE) {
                log.debug("  addMeta: Int (too big)");
                log.debug("  addMeta: Long");
                o = Long.valueOf(v);
            } else {
                o = Integer.valueOf((int)v);
            }
            break;
        case METATYPE_LONG:
            log.debug("  addMeta: Long");
            o = Long.valueOf(v);
            break;
        case METATYPE_BOOL:
            log.debug("  addMeta: Bool");
            o = Boolean.valueOf(v != 0);
            break;
        case METATYPE_STRING:
            log.debug("  addMeta: String");
            if (t != null) {
                o = t;
            } else {
                o = "";
            }
            break;

        default:
            log.err("<<addMeta: unknown type - "+type);
            return;
        }

        log.info("  addMeta: name='"+n+"', value='"+o+"'");
        // Exceptions from put are logged here instead of being thrown back into the native caller.
        try {
            ((Map)map).put(n, o);
        } catch(Exception e) {
            log.warn("exception in addMeta:", e);
        }

        log.debug("<<addMeta");
    }


    /**
     * Known codes map to shared DShowProvider types; code 0 or any unexpected code gives a CUSTOM
     * type described as "Unknown container", and -1 gives a CUSTOM type carrying the native
     * description. For example, code 4 gives ContainerMPEG1 and 99 gives CUSTOM.
     */
    private void setContainerType() {
        int containerCode = nGetContainerType(id);
        containerType = null;
        String containerDescription = null;

        log.debug("setContainerType:");

        switch(containerCode) {
        case CONTAINER_NOT_SET: log.err("ContainerNotSet");
                                containerDescription = "Unknown container";
                                break;
        case CONTAINER_AVI: log.debug("ContainerAVI");
                            containerType = DShowProvider.ContainerAVI;
                            break;
        case CONTAINER_ASF: log.debug("ContainerASF");
                            containerType = DShowProvider.ContainerASF;
                            break;
        case CONTAINER_MPEG1AUDIO:  log.debug("ContainerMPEG1AUDIO");
                                    containerType = DShowProvider.ContainerMPEG1;
                                    break;
        case CONTAINER_MPEG1VIDEO:  log.debug("ContainerMPEG1VIDEO");
                                    containerType = DShowProvider.ContainerMPEG1;
                                    break;
        case CONTAINER_MPEG1VIDEOCD:  log.debug("ContainerMPEG1VIDEOCD");
                                      containerType = DShowProvider.ContainerMPEG1;
                                      break;
        case CONTAINER_MOV: log.debug("ContainerMOV");
                            containerType = DShowProvider.ContainerMOV;
                            break;
        case CONTAINER_WAV: log.debug("ContainerWAV");
                            containerType = DShowProvider.ContainerWAVE;
                            break;
        case CONTAINER_AIFF:    log.debug("ContainerAIFF");
                                containerType = DShowProvider.ContainerAIFF;
                                break;
        case CONTAINER_AU:  log.debug("ContainerAU");
                            containerType = DShowProvider.ContainerAU;
                            break;
        case CONTAINER_MIDI:    log.debug("ContainerMIDI");
                                containerType = DShowProvider.ContainerMIDI;
                                break;
        case CONTAINER_OGG: log.debug("ContainerOGG");
                            containerType = DShowProvider.ContainerOGG;
                            break;
        case CONTAINER_UNKNOWN: log.warn("ContainerUnknown");
                                containerDescription = nGetContainerDescr(id);
                                log.warn("  description: "+containerDescription);
                                break;
        default:
            log.err("nGetContainerType returned unexpected value: "+containerCode);
            containerDescription = "Unknown container";
        }

        // This fallback means containerType is never null once the method returns.
        if (containerType == null) {
            containerType = new ContainerType(ContainerType.Container.CUSTOM,
                                              containerDescription,
                                              new String[0],
                                              new String[0]);
        }

        log.info("containerType set: "+containerType);
    }


    /**
     * Implemented by every track built in addTrack: updateContent is called on the native callback
     * thread through sendTrackEvent, and render is called while painting through paintCurFrame.
     */
    protected interface DShowRenderer {
        public void updateContent(double time, Object data, int[] info); //data object + metadata
        public void render(Graphics g, Rectangle r, VideoControl.ResizeBehavior mode);
    }

    /**
     * Audio is played by the native side, so both renderer methods do nothing here.
     */
    private class DShowAudioTrack extends AudioTrack implements DShowRenderer {

        int trackID;
        int renderType;

        /**
         * frameRate param is just a sample rate (not a real frame rate)
         */
        DShowAudioTrack(int trackID, String encGUID, String filterName,
                             boolean enabled,
                             int ri,
                             int channels,
                             String lang, double frameRate) {
            // The encoding comes from the media subtype GUID and filter name through
            // DShowEncodings, and the sample rate is passed in frameRate and narrowed to float.
            super(DShowEncodings.getAudioEncType(encGUID, filterName), enabled, channels,
                    DShowEncodings.getLocale(lang), (float)frameRate);
            this.trackID = trackID;
            this.renderType = ri;
        }

        @Override
        public void setEnabled(boolean enable) {
            super.setEnabled(enable);
        }


        @Override
        public String toString() {
            StringBuilder sb = DShowEngine.this.buildTrackString("AudioTrack (DirectShow)", this);
            // One channel prints "Mono", two print "Stereo", and any other count prints the
            // number, as in "6 channels".
            if (getChannels() == 1) {
                sb.append("Mono");
            } else if (getChannels() == 2) {
                sb.append("Stereo");
            } else {
                sb.append(getChannels());
                sb.append(" channels");
            }
            sb.append("; ");
            sb.append(getSampleRate()/1000);
            sb.append(" KHz; ");

            Locale loc = getLanguage();
            sb.append(loc == null ? "Language not set" : loc.getDisplayName());
            sb.append("; ");
            sb.append(renderTypeToString(renderType));

            return sb.toString();
        }

        public void updateContent(double time, Object data, int[] info) {}
        public void render(Graphics g, Rectangle r, VideoControl.ResizeBehavior mode) {}
    }

    /**
     * Keeps the latest subtitle text pushed by native code and draws it over the video area.
     */
    private class DShowTextTrack extends SubtitleTrack implements DShowRenderer {

        int trackID;
        int renderType;
        /**
         * Guarded by this track's monitor; null means no text has arrived yet, and render then
         * draws nothing.
         */
        String string = null;

        DShowTextTrack(int trackID, String encGUID, String filterName,
                             boolean enabled,
                             int ri,
                             String lang) {
            super(DShowEncodings.getTextEncType(encGUID, filterName), enabled, DShowEncodings.getLocale(lang));
            this.trackID = trackID;
            this.renderType = ri;
        }

        @Override
        public void setEnabled(boolean enable) {
            // id is the outer engine's handle; in both branches only the base class state changes.
            if (id == 0) {
                super.setEnabled(enable);
                return;
            }

            super.setEnabled(enable);
        }

        @Override
        public String toString() {
            StringBuilder sb = DShowEngine.this.buildTrackString("TextTrack (DirectShow)", this);

            Locale loc = getLanguage();
            sb.append(loc == null ? "Language not set" : loc.getDisplayName());
            sb.append("; ");
            sb.append(renderTypeToString(renderType));

            return sb.toString();
        }

        /**
         * data must be a String, since it is cast without a check; the text is stored before the
         * event is sent, so a repaint triggered by the event sees the new text.
         */
        public void updateContent(double time, Object data, int[] info) {
            log.debug("TextTrack.updateContent time="+time+", string=\""+data+"\"");
            synchronized(this) {
                string = (String)data;
            }

            sendEvent(new VideoRendererEvent(time,
            				"subtitles updated",
            				this,
            				-1));
        }

        /**
         * The string is read under the monitor and drawn after it is released, so painting does
         * not hold up updateContent.
         */
        public void render(Graphics g, Rectangle dstRect, VideoControl.ResizeBehavior mode) {
            String s = null;
            synchronized(this) {
                s = string;
            }
            if (s != null) {
                //centered horizontally, near the bottom of the rectangle
                FontMetrics fm = g.getFontMetrics();
                // For a 640x480 rectangle at 0,0, a text width of 200 and a font height of 16, the
                // text starts at x = 220 with its baseline at y = 480 - 32 = 448.
                int width = SwingUtilities.computeStringWidth(fm, s);
                int height = fm.getHeight();

                g.drawString(s,
                             dstRect.x + (dstRect.width - width) / 2,
                             dstRect.y + dstRect.height - 2 * height);
            }
        }
    }

    /**
     * Native code pushes raw BGR frame bytes through updateContent; they are turned into a
     * BufferedImage lazily, on the next paint that needs the frame.
     */
    private class DShowVideoTrack extends VideoTrack implements DShowRenderer {
        int trackID;
        int renderType;

        /**
         * Last built image, reused on repaints until new bytes arrive, and guarded by the track's
         * monitor like the byte fields.
         */
        private BufferedImage _image = null;
        /**
         * Written together by updateContent on the native thread under the track lock, and read
         * under it in getImage, so a frame always goes with its own size.
         */
        private volatile byte[] imgByteData = null;
        private volatile int imgWidth;
        private volatile int imgHeight;
        /**
         * Row stride passed to the raster; a stride larger than imgWidth * 3 lets padded rows be
         * read correctly. For width 641 a row holds 1923 pixel bytes, and a 1924-byte stride skips
         * one pad byte per row.
         */
        private volatile int imgWidthBytes;

        /**
         * The frame size given here is the one native code reported when the tracks were
         * enumerated.
         */
        DShowVideoTrack(int trackID, String encGUID, String filterName,
                             boolean enabled,
                             int ri,
                             int width, int height,
                             double frameRate) {
            super(DShowEncodings.getVideoEncType(encGUID, filterName), enabled,
                    new Dimension(width, height), (float)frameRate);
            this.trackID = trackID;
            this.renderType = ri;
        }

        /**
         * Both callers hold this track's monitor, so the four frame fields are read as a matching
         * set. The DataBufferByte wraps the byte array without copying it, and clearing
         * imgByteData afterwards makes later calls return the cached image until updateContent
         * stores a new frame.
         */
        private BufferedImage getImage() {
            if (imgByteData != null) {
                WritableRaster r = WritableRaster.createInterleavedRaster(
                        new DataBufferByte(imgByteData, imgByteData.length, 0),
                        imgWidth,
                        imgHeight,
                        imgWidthBytes,
                        3, /* bands */
                        BGR24_BAND_OFFSETS,
                        ZERO_POINT);
                _image = new BufferedImage(COLOR_MODEL, r, false, null);

                //clean image data (not to process it multiple times -
                //this may happen if video rendering was turned off while
                //event sending turned on)
                imgByteData = null;
            }
            return _image;
        }

        @Override
        public void setEnabled(boolean enable) {
            // id is the outer engine's handle; in both branches only the base class state changes.
            if (id == 0) {
                super.setEnabled(enable);
                return;
            }

            super.setEnabled(enable);
        }

        @Override
        public String toString() {
            StringBuilder sb = DShowEngine.this.buildTrackString("VideoTrack (DirectShow)", this);

            // Prints the size from enumeration time, for example "640x480; 25.0 fps; ".
            sb.append(getFrameSize().width);
            sb.append("x");
            sb.append(getFrameSize().height);
            sb.append("; ");
            sb.append(getFrameRate());
            sb.append(" fps; ");
            sb.append(renderTypeToString(renderType));

            return sb.toString();
        }

        //Check if the renderer must be resized
        Rectangle updateOutRect(final Rectangle srcRect, final VideoControl.ResizeBehavior mode) {
            // Computes where the picture goes inside srcRect and returns null when there is no
            // frame yet or the result equals srcRect. Calling getImage here consumes any new
            // frame, so the render that follows in paintCurFrame draws the same image that was
            // measured.
            Rectangle outRect = null;
            synchronized(this) {
                BufferedImage img = getImage();
                if (img != null) {
                    int ox; int oy; int ow; int oh;

                    switch(mode) {
                        case None:
                            //will be centered in the rectangle
                            ow = img.getWidth(null);
                            oh = img.getHeight(null);
                            // Centered at natural size: a 640x480 image in 0,0,800,600 gives
                            // 80,60,640,480; an image larger than the rectangle gets negative
                            // offsets and is centered past its edges.
                            ox = (srcRect.width - ow) / 2 + srcRect.x;
                            oy = (srcRect.height - oh) / 2 + srcRect.y;
                            break;

                        case Preserve:
                            final float imgW = img.getWidth(null);
                            final float imgH = img.getHeight(null);

                            // The smaller scale factor keeps the aspect ratio: a 640x480 image in
                            // an 800x450 rectangle gives k = min(1.25, 0.9375) = 0.9375, so
                            // 600x450 at x offset 100 and y offset 0; the int casts truncate.
                            final float k = Math.min(srcRect.width / imgW, srcRect.height / imgH);

                            //will be centered in the rectangle
                            ow = (int) (imgW * k);
                            oh = (int) (imgH * k);
                            ox = (srcRect.width - ow) / 2 + srcRect.x;
                            oy = (srcRect.height - oh) / 2 + srcRect.y;
                            break;

                        default:
                            //Occupy the whole rectangle
                            ox = srcRect.x;
                            // Filling the whole rectangle always equals srcRect, so this mode ends
                            // with a null result.
                            oy = srcRect.y;
                            ow = srcRect.width;
                            oh = srcRect.height;
                            break;
                    }

                    //do not update out rect if it remains the same
                    if (srcRect.x != ox || srcRect.y != oy || srcRect.width != ow || srcRect.height != oh) {
                        //size update required
                        outRect = new Rectangle(ox, oy, ow, oh);
                    }
                }
            }
            return outRect;
        }

        /**
         * Stores the new frame data (if any) and its size, sends a size notification
         * for the new frame and then a notification about the update
         */
        public void updateContent(double time, Object data, int[] info) {
            // info, when present, holds width, height and row stride in bytes; a null info means
            // no new frame, and only the update event is sent.
            log.debug("VideoTrack.updateContent trackID="+trackID+", data: "+data+", info:"+info);

            if (info != null) {
                // All four fields are set under the monitor that getImage runs under, so a paint
                // never pairs one frame's bytes with another frame's size.
                synchronized(this) {
                    imgByteData = (byte[])data;
                    imgWidth = info[0];  //get width and height
                    imgHeight = info[1];
                    imgWidthBytes = info[2];
                }

                log.debug("VideoTrack.updateContent width="+imgWidth+", height: "+imgHeight+", widthBytes:"+imgWidthBytes+", byteData.length="+((byte[])data).length);

                Dimension sizeNew = new Dimension(imgWidth, imgHeight);
                // A SizeChangedEvent is sent for every new frame, whether or not the size differs
                // from the last one.
                sendEvent(new SizeChangedEvent(time,
                					"video size changed",
                					this,
                					sizeNew));
            }

            // Sent for every call, with or without new frame data, so listeners can repaint.
            sendEvent(new VideoRendererEvent(time,
            				"video updated",
            				this,
            				-1));


            log.debug("<<VideoTrack.updateContent");
        }

        /**
         * Render in destination rectangle
         */
        public void render(Graphics g, Rectangle dstRect, VideoControl.ResizeBehavior mode) {
            // Holding the monitor keeps updateContent from replacing the frame fields while
            // getImage builds the image; drawImage scales the frame to fill dstRect.
            synchronized(this) {
                BufferedImage img = getImage();
                if (img != null) {
                    g.drawImage(img, dstRect.x, dstRect.y, dstRect.width, dstRect.height, null);
                }
            }
        }
    }
}

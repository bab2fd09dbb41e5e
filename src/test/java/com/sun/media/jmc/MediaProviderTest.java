/*
 * Exercises MediaProvider on generated AVI, WAV and SWF files: playback, seeking, rate, end of
 * media and repeat, audio and track controls, frame rendering, source switching and the ending of
 * background threads. Each test builds its provider through listen, which queues every state event
 * so that await can read the events in order. Events that the back end fires itself have a source
 * other than the provider, so they are named with a "peer " prefix, and a test can wait for either
 * kind.
 */
package com.sun.media.jmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.media.jmc.control.AudioControl;
import com.sun.media.jmc.control.PlayControl;
import com.sun.media.jmc.control.TrackControl;
import com.sun.media.jmc.control.VideoControl;
import com.sun.media.jmc.control.VideoRenderControl;
import com.sun.media.jmc.event.MediaStateEvent;
import com.sun.media.jmc.event.MediaStateListener;
import com.sun.media.jmc.event.VideoRendererEvent;
import com.sun.media.jmc.event.VideoRendererListener;
import com.sun.media.jmc.track.AudioTrack;
import com.sun.media.jmc.track.MediaTrack;
import com.sun.media.jmc.track.VideoTrack;
import com.sun.media.jmcimpl.PeerManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaProviderTest {

    /**
     * Four frames at 4 fps make the AVI last exactly 1 s, which is the duration the tests below
     * rely on.
     */
    static final Color[] COLOURS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    MediaProvider provider;
    /** State events by name; "peer ..." for those that the back end sends itself. */
    final BlockingQueue<Map.Entry<String, MediaStateEvent>> states =
            new LinkedBlockingQueue<Map.Entry<String, MediaStateEvent>>();

    /** A provider playing a 1 s AVI, 4 frames of 16 x 8 at 4 fps. */
    MediaProvider aviProvider() throws Exception {
        return listen(new MediaProvider(MediaFiles.avi(dir.getRoot(), 4, 16, 8, COLOURS)));
    }

    /**
     * Each state callback is queued under its own name, so a test can wait for a particular
     * transition.
     */
    MediaProvider listen(MediaProvider p) {
        provider = p;
        provider.addMediaStateListener(new MediaStateListener() {
            public void endOfMediaReached(MediaStateEvent e) {
                record("end", e);
            }
            public void playerStarted(MediaStateEvent e) {
                record("started", e);
            }
            public void playerStopped(MediaStateEvent e) {
                record("stopped", e);
            }
            public void playerRepeated(MediaStateEvent e) {
                record("repeated", e);
            }
            public void stopTimeReached(MediaStateEvent e) {
                record("stop time", e);
            }
        });
        return provider;
    }

    void record(String name, MediaStateEvent e) {
        states.add(new AbstractMap.SimpleEntry<String, MediaStateEvent>(
                e.getSource() == provider ? name : "peer " + name, e));
    }

    /**
     * Events that come before the wanted one are taken off the queue and dropped, so two awaits
     * for the same name need two such events; each wait fails after 5 s without one.
     */
    MediaStateEvent await(String state) throws InterruptedException {
        Map.Entry<String, MediaStateEvent> s;
        do {
            s = states.poll(5, TimeUnit.SECONDS);
            assertNotNull("no " + state + " event", s);
        } while (!s.getKey().equals(state));
        return s.getValue();
    }

    static BufferedImage paint(VideoRenderControl control, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        control.paintVideoFrame(g, new Rectangle(0, 0, width, height));
        g.dispose();
        return image;
    }

    @After
    public void close() {
        if (provider != null) {
            // Closes the provider's player so that no playback runs on into the next test.
            provider.setSource(null);
        }
    }

    @Test
    public void playsAndPausesAvi() throws Exception {
        aviProvider();
        assertEquals(1.0, provider.getDuration(), 1e-9);

        provider.play();
        assertTrue(provider.isPlaying());
        assertEquals(System.currentTimeMillis() / 1000.0, await("started").getTimestamp(), 5.0);
        Thread.sleep(200);
        assertTrue(provider.getMediaTime() > 0.0);

        provider.pause();
        await("stopped");
        assertFalse(provider.isPlaying());
        double held = provider.getMediaTime();
        Thread.sleep(100);
        assertEquals(held, provider.getMediaTime(), 0.0);

        assertEquals(0.5, provider.setMediaTime(0.5), 1e-9);
        assertEquals(0.5, provider.getMediaTime(), 1e-9);
        assertEquals(2.0, provider.setRate(2.0), 0.0);
        // A negative rate is refused: the call returns and keeps the rate already set, 2.0.
        assertEquals(2.0, provider.setRate(-1.0), 0.0);
        assertEquals(2.0, provider.getRate(), 0.0);
    }

    @Test
    public void endOfMediaStopsPlaying() throws Exception {
        // Starting at 0.75 leaves only the last quarter second to play before the end.
        aviProvider().setMediaTime(0.75);
        provider.play();
        await("peer end");
        assertFalse(provider.isPlaying());
        // Playback stops at the end, with the time held at the full duration of 1.0.
        assertEquals(1.0, provider.getMediaTime(), 1e-9);
    }

    @Test
    public void repeatPlaysOnFromTheStart() throws Exception {
        aviProvider().setRepeating(true);
        provider.setMediaTime(0.75);
        provider.play();
        await("peer repeated");
        assertTrue(provider.isPlaying());
        // After a repeat the time has gone back below the 0.75 start, and playback goes on.
        assertTrue(provider.getMediaTime() < 0.75);
    }

    @Test
    public void audioControlSetsVolumeAndMutes() throws Exception {
        // The AVI has no audio track, yet the provider still hands out an AudioControl.
        AudioControl audio = aviProvider().getControl(AudioControl.class);
        assertEquals(0.25f, audio.setVolume(0.25f), 0f);
        audio.setMute(true);
        assertTrue(audio.isMuted());
        audio.setMute(false);
        assertFalse(audio.isMuted());
        assertEquals(0.25f, audio.getVolume(), 0f);
    }

    @Test
    public void rendersTheFramesOfTheFile() throws Exception {
        final VideoRenderControl render = aviProvider().getControl(VideoRenderControl.class);
        final BlockingQueue<VideoRendererEvent> frames = new LinkedBlockingQueue<VideoRendererEvent>();
        // The listener takes itself off after its first call, so later frames are not queued.
        render.addVideoRendererListener(new VideoRendererListener() {
            public void videoFrameUpdated(VideoRendererEvent e) {
                frames.add(e);
                render.removeVideoRendererListener(this);
            }
        });
        // The frame size comes from the 16 x 8 header of the AVI, before anything plays.
        assertEquals(new Dimension(16, 8), render.getFrameSize());

        provider.setMediaTime(0.75); // the last frame, which stays until the end
        provider.play();
        assertNotNull(frames.poll(5, TimeUnit.SECONDS));
        BufferedImage image = paint(render, 16, 8);
        // Row 1 lies in the yellow top half of the last frame and row 6 in its black lower half;
        // the file stores these rows bottom-up, but they paint top-down.
        assertEquals(Color.YELLOW.getRGB(), image.getRGB(8, 1));
        assertEquals(Color.BLACK.getRGB(), image.getRGB(8, 6));

        // in a square: Preserve keeps the 2:1 frame in the middle, Stretch fills it
        assertEquals(Color.BLACK.getRGB(), paint(render, 16, 16).getRGB(8, 2));
        // With Preserve the 16 x 8 frame sits in rows 4 to 11 of the 16 x 16 image, so row 2 was
        // black; Stretch scales the frame over all 16 rows, which puts yellow in rows 0 to 7.
        provider.getControl(VideoControl.class).setResizeBehavior(VideoControl.ResizeBehavior.Stretch);
        assertEquals(Color.YELLOW.getRGB(), paint(render, 16, 16).getRGB(8, 2));

        provider.pause(); // still delivered after the listener removed itself
        await("stopped");
    }

    /**
     * The event thread is kept busy and then calls into the video control while another thread
     * asks for the video pane; the worker must finish within 5 s, so neither call may wait forever
     * on the other.
     */
    @Test
    public void videoPaneAskedForOffTheEventThreadWhileItSendsEvents() throws Exception {
        final VideoControl video = aviProvider().getControl(VideoControl.class);
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(300); // until the worker below waits for this thread
                } catch (InterruptedException e) {
                }
                video.setResizeBehavior(VideoControl.ResizeBehavior.Stretch); // an event to the pane
            }
        });
        Thread worker = new Thread() {
            public void run() {
                video.getVideoPane();
            }
        };
        worker.start();
        worker.join(5000);
        assertFalse("deadlock", worker.isAlive());
    }

    @Test
    public void notificationTimesAreUnsupportedByDirectShow() throws Exception {
        aviProvider();
        // The AVI's player reports notification times as unsupported, and adding one must throw
        // OperationUnsupportedException.
        assertFalse(provider.isNotificationTimeSupported());
        try {
            provider.addNotificationTime(0.5, null);
            fail("no OperationUnsupportedException");
        } catch (OperationUnsupportedException expected) {
        }
    }

    @Test
    public void playsSwfThroughFlashPlayer() throws Exception {
        listen(new MediaProvider(MediaFiles.swf(dir.getRoot(), 9, 200, 100)));
        JComponent pane = provider.getControl(VideoControl.class).getVideoPane();
        // The preferred size is the SWF frame RECT converted from twips back to pixels: 4000 x
        // 2000 twips give 200 x 100.
        assertEquals(new Dimension(200, 100), pane.getPreferredSize());

        provider.play();
        await("peer started"); // from FlashPlayer's monitor thread

        pane.setBackground(Color.ORANGE);
        BufferedImage image = paint(provider.getControl(VideoRenderControl.class), 20, 10);
        // The test expects painting a frame of this player to fill the area with the pane's
        // background, so the centre pixel is orange.
        assertEquals(Color.ORANGE.getRGB(), image.getRGB(10, 5));
    }

    @Test
    public void tracksAndSeekingFollowTheSource() throws Exception {
        listen(new MediaProvider(MediaFiles.swf(dir.getRoot(), 9, 200, 100)));
        assertFalse(provider.isSeekable());
        provider.play();

        provider.setSource(MediaFiles.avi(dir.getRoot(), 4, 16, 8, COLOURS)); // a new peer
        // Setting a new source stops playback, and the stopped event comes from the provider
        // itself, not from the peer.
        assertFalse(provider.isPlaying());
        await("stopped");
        assertEquals(Collections.singletonList(provider), provider.getControls(PlayControl.class));
        assertTrue(provider.isSeekable());
        TrackControl tracks = provider.getControl(TrackControl.class);
        List<MediaTrack> list = tracks.getMediaTracks();
        assertEquals(1, list.size());
        assertTrue(list.get(0) instanceof VideoTrack);
        tracks.disableTrack(list.get(0));
        assertFalse(tracks.getMediaTracks().get(0).isEnabled());
        tracks.enableTrack(list.get(0));
        assertTrue(tracks.getMediaTracks().get(0).isEnabled());

        provider.setSource(MediaFiles.wav(dir.getRoot())); // the same DirectShow player
        // The TrackControl taken for the AVI now reports the WAV's audio track, so the control
        // follows the current source.
        assertTrue(tracks.getMediaTracks().get(0) instanceof AudioTrack);
    }

    @Test(expected = MediaUnsupportedException.class)
    public void refusesSwfThatNeedsNewerFlash() throws Exception {
        // Version 11 in the SWF header is refused when the provider is built, while the version 9
        // file used above plays.
        new MediaProvider(MediaFiles.swf(dir.getRoot(), 11, 200, 100));
    }

    @Test
    public void droppedProvidersAndFlashPlayersEndTheirThreads() throws Exception {
        // Records the threads alive before the test, so that only threads started by the two
        // objects below are counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new MediaProvider();
        PeerManager.getPlayerPeer(MediaFiles.swf(dir.getRoot(), 9, 200, 100));
        List<Thread> threads = new ArrayList<Thread>();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && (t.getName().startsWith("FlashPlayer")
                    || t.getClass().getName().endsWith("EventQueueThread"))) {
                threads.add(t);
            }
        }
        // The two dropped objects must have started two matching threads between them.
        assertEquals(2, threads.size());
        // Runs up to 100 rounds of garbage collection 50 ms apart, about 5 s in all, for both
        // threads to end.
        for (int i = 0; i < 100 && (threads.get(0).isAlive() || threads.get(1).isAlive()); i++) {
            System.gc();
            Thread.sleep(50);
        }
        for (Thread t : threads) {
            assertTrue(t.isDaemon());
            assertFalse(t.getName(), t.isAlive());
        }
    }
}

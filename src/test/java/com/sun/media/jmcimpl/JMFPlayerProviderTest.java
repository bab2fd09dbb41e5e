/*
 * Tests for the JMF-backed player provider and its peer, each working on media files written into
 * a TemporaryFolder that JUnit creates fresh for every test and deletes afterwards. One test plays
 * a generated AVI through timing, seeking, rate, pane layout and disposal. Others check that audio
 * alone leaves the pane empty, that extension matching ignores query and fragment, and that
 * unplayable input raises MediaException.
 */
package com.sun.media.jmcimpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.MediaFiles;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmcimpl.spi.DefaultPlayerPeerProvider;
import com.sun.media.jmcimpl.spi.PlayerPeerProvider.PlaybackMode;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URI;

import javax.media.Controller;
import javax.swing.JComponent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JMF's video renderer needs a display: the README's test command runs under Xvfb.
 */
public class JMFPlayerProviderTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void playsAviThroughJmf() throws Exception {
        JMFPlayerPeer peer = (JMFPlayerPeer) new JMFPlayerProvider().createPlayerPeer(
                MediaFiles.avi(dir.getRoot(), 4, 16, 8, Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW));
        // The generated clip is expected to report exactly one second, within floating-point
        // tolerance.
        assertEquals(1.0, peer.getDuration(), 1e-9);

        peer.start();
        // The sleep lets playback advance, so the media time read after stop is above zero.
        Thread.sleep(300);
        peer.stop();
        double held = peer.getMediaTime();
        assertTrue(held > 0.0);
        // A zero delta on the repeated read proves stop freezes the clock rather than letting it
        // drift.
        Thread.sleep(100);
        assertEquals(held, peer.getMediaTime(), 0.0);
        peer.setMediaTime(0.5);
        assertEquals(0.5, peer.getMediaTime(), 1e-9);
        // setRate returns the rate actually applied, so this checks that JMF accepted 2.0
        // unchanged.
        assertEquals(2.0, peer.setRate(2.0), 0.0);
        assertEquals(2.0, peer.getRate(), 0.0);
        assertFalse(peer.getMute()); // no gain control for video alone

        // jmfPlayer is read directly, which works because the test shares the peer's package.
        Component video = peer.jmfPlayer.getVisualComponent();
        assertNotNull(video);
        JComponent pane = peer.getMediaPane();
        assertSame(video, pane.getComponent(0));
        // The pane sits at (10,20), but the child is expected at the origin because child bounds
        // are relative to the pane; painting must leave the video filling the whole 16x8 area.
        pane.setBounds(10, 20, 16, 8);
        pane.paint(new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertEquals(new Rectangle(0, 0, 16, 8), video.getBounds());

        // Disposing while playing must still leave the JMF player out of the Started state.
        peer.start();
        Thread.sleep(200);
        peer.dispose();
        assertTrue(peer.jmfPlayer.getState() != Controller.Started);
    }

    @Test
    public void audioAloneGivesAPaneWithoutVideo() throws Exception {
        JMFPlayerProvider provider = new JMFPlayerProvider();
        // A WAV has no visual component, so the pane holds no children.
        assertEquals(0, provider.createPlayerPeer(MediaFiles.wav(dir.getRoot())).getMediaPane().getComponentCount());

        PlayerPeer peer = provider.createPlayerPeer(MediaFiles.avi(dir.getRoot(), 4, 16, 8, Color.RED));
        JComponent pane = peer.getMediaPane();
        // Switching an existing peer to audio must remove the AVI's video from the same pane
        // object obtained earlier.
        peer.setSource(MediaFiles.wav(dir.getRoot()));
        assertEquals(0, pane.getComponentCount());
    }

    @Test
    public void extensionIsTakenFromThePathAlone() {
        ContainerType avi = new ContainerType(ContainerType.Container.AVI, "AVI", new String[] {"avi"}, new String[0]);
        // The abstract factory methods are stubbed with null because only canPlay is exercised.
        DefaultPlayerPeerProvider provider = new DefaultPlayerPeerProvider(new ContainerType[] {avi}, PlaybackMode.Heavyweight) {
            public PlayerPeer createPlayerPeer(URI source) {
                return null;
            }
            public Class<? extends PlayerPeer> getPlayerPeerClass() {
                return null;
            }
        };
        // The query and fragment must not hide the path's "avi" extension, so the provider's
        // Heavyweight mode comes back.
        assertEquals(PlaybackMode.Heavyweight, provider.canPlay(URI.create("file:/clips/clip.avi?start=2#top")));
    }

    @Test(expected = MediaException.class)
    public void refusesWhatJmfCannotPlay() throws Exception {
        // Plain text bytes give JMF nothing it can play.
        new JMFPlayerProvider().createPlayerPeer(MediaFiles.write(dir.getRoot(), "notes.txt", "not media".getBytes()));
    }
}

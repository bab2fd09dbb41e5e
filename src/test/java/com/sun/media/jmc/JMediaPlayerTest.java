/*
 * Drives a JMediaPlayer through the controls of its panel while it plays a generated 2 fps AVI,
 * and checks the player's state and the colour its media pane paints. The tests expect the
 * player's first child to be its media pane and its second the control panel, with each control at
 * a fixed index.
 */
package com.sun.media.jmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JMediaPlayerTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    JMediaPlayer player;

    /**
     * Lays out the whole tree by hand because the player is never put in a shown window; without
     * this the pane stays 0 x 0 and shownColour cannot create its BufferedImage.
     */
    static void layout(Container c) {
        c.doLayout();
        for (Component child : c.getComponents()) {
            if (child instanceof Container) {
                layout((Container) child);
            }
        }
    }

    /** The colour shown in the top half of the video, in the middle of the pane. */
    static int shownColour(JMediaPane pane) {
        BufferedImage image = new BufferedImage(pane.getWidth(), pane.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        pane.paint(g);
        g.dispose();
        // Two pixels above the centre falls in the coloured top half of a centred frame, since the
        // lower half of each frame is black.
        return image.getRGB(pane.getWidth() / 2, pane.getHeight() / 2 - 2);
    }

    static int nextColour(JMediaPane pane, int shown) throws InterruptedException {
        // Polls up to 1000 times, 5 ms apart, which is about 5 s of sleeping; if the colour never
        // changes it returns shown, so the caller's assertEquals fails.
        for (int i = 0; i < 1000; i++) {
            int colour = shownColour(pane);
            if (colour != shown) {
                return colour;
            }
            Thread.sleep(5);
        }
        return shown;
    }

    @After
    public void close() {
        if (player != null) {
            player.stop();
        }
    }

    @Test
    public void controlPanelDrivesThePlayer() throws Exception {
        player = new JMediaPlayer();
        player.setSource(MediaFiles.avi(dir.getRoot(), 2, 16, 8,
                Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW));
        player.setSize(320, 240);
        layout(player);
        JMediaPane pane = (JMediaPane) player.getComponent(0);
        Container panel = (Container) player.getComponent(1);
        AbstractButton prev = (AbstractButton) panel.getComponent(0);
        AbstractButton playPause = (AbstractButton) panel.getComponent(2);
        AbstractButton fastForward = (AbstractButton) panel.getComponent(3);
        AbstractButton repeat = (AbstractButton) panel.getComponent(5);
        JSlider volume = (JSlider) panel.getComponent(6);
        AbstractButton mute = (AbstractButton) panel.getComponent(7);

        // The slider value is read as a percentage, so 30 gives a volume of 0.3.
        volume.setValue(30);
        assertEquals(0.3f, player.getVolume(), 1e-6f);
        mute.doClick();
        assertTrue(player.isMute());
        repeat.doClick();
        assertTrue(player.isRepeating());
        repeat.doClick();

        playPause.doClick();
        assertEquals("PAUSE", playPause.getActionCommand());
        // At 2 fps each colour stays for half a second, and the pane is black before the first
        // frame arrives.
        assertEquals(Color.RED.getRGB(), nextColour(pane, Color.BLACK.getRGB()));
        assertEquals(Color.GREEN.getRGB(), nextColour(pane, Color.RED.getRGB()));
        playPause.doClick();
        assertEquals("PLAY", playPause.getActionCommand());

        // back to time 0: playing again shows the first frame, not the next one
        prev.doClick();
        playPause.doClick();
        assertEquals(Color.RED.getRGB(), nextColour(pane, Color.GREEN.getRGB()));

        fastForward.doClick();
        assertEquals(2.0, pane.getRate(), 0.0);
    }
}

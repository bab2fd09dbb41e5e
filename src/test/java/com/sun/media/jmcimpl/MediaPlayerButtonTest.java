package com.sun.media.jmcimpl;

import static org.junit.Assert.assertEquals;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * The button draws into an image of its peer's, so it runs in a window (under Xvfb here).
 */
public class MediaPlayerButtonTest {

    /**
     * Paints the button into an image of its size and reads one pixel on the middle row, dx pixels
     * right of centre.
     */
    static int centre(MediaPlayerButton button, int dx) {
        BufferedImage image = new BufferedImage(button.getWidth(), button.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        button.paint(g);
        g.dispose();
        return image.getRGB(button.getWidth() / 2 + dx, button.getHeight() / 2);
    }

    @Test
    public void drawsTheIconOfItsCommand() {
        JFrame frame = new JFrame();
        MediaPlayerButton button = new MediaPlayerButton();
        button.setForeground(Color.BLACK);
        button.setBackground(Color.WHITE);
        frame.add(button);
        // pack gives the button a real size; a zero width or height would make the BufferedImage
        // constructor throw.
        frame.pack();
        try {
            button.setActionCommand("PLAY"); // a triangle over the centre
            assertEquals(Color.BLACK.getRGB(), centre(button, 0));
            button.setActionCommand("PAUSE"); // two bars either side of it
            // For PAUSE the centre falls in the gap between the bars, and 2 pixels left lands on a
            // bar.
            assertEquals(Color.WHITE.getRGB(), centre(button, 0));
            assertEquals(Color.BLACK.getRGB(), centre(button, -2));
        } finally {
            frame.dispose();
        }
    }
}

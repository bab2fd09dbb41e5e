/*
 * Swing button that paints its own round media transport icon in place of the usual look, choosing
 * the glyph from its action command: PLAY draws a triangle, PAUSE two bars, FF and NEXT
 * right-pointing double arrows, REW and PREV left-pointing ones, with NEXT and PREV adding an end
 * bar. paint calls renderImage, which redraws a cached off-screen image sized to the component and
 * then copies it onto the button. The ring and glyph use the foreground color, or gray when
 * disabled. Any other command draws only the ring.
 */
package com.sun.media.jmcimpl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;

import javax.swing.JButton;

public class MediaPlayerButton extends JButton {

    /**
     * Size of the cached buttonImage; renderImage makes a new image whenever the component's size
     * differs from these.
     */
    int imageWidth = -1;
    int imageHeight = -1;
    Image buttonImage;
    /**
     * Left and top offsets of the ring's bounding square, recomputed on every render so the ring
     * stays centered.
     */
    int mw = 5;
    int mh = 5;

    public void XMediaPlayerButton() {
      


    }

    public @Override Dimension getPreferredSize() {
        return new Dimension(32, 32);
    }

    public @Override Dimension getMinimumSize() {
        return new Dimension(10, 10);
    }

    public @Override void paint(Graphics g) {


        renderImage();
        g.drawImage(buttonImage, 0, 0, getWidth(), getHeight(), this);
    }

    void renderImage() {

        Color backCol = getBackground();
        Color foreColor;
        if( isEnabled() ) {
            foreColor = getForeground();

        } else {
            foreColor = Color.GRAY;
        }

        int width = getWidth();
        int height = getHeight();
        if( buttonImage == null || imageWidth != width || imageHeight != height) {
            buttonImage = createImage(width, height);
            imageWidth = width;
            imageHeight = height;
        }

        int r;

        // The shorter side keeps a 5 pixel margin; the margin on the longer side is recomputed.
        mw = mh = 5;
        // Example at 40x32: r = 32/2 - 5 = 11 and mw = 40/2 - 11 = 9, so the 22-pixel ring spans x
        // 9..31 and is centered on x 20.
        if( width < height ) {
            r = width / 2 - mw;
            mh = height / 2 - r;
        } else {
            r = height / 2 - mh;
            mw = width / 2 - r;
        }

        Point c = new Point(width / 2, height/ 2);
 
        Graphics2D g2d = (Graphics2D) buttonImage.getGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, width, height);
        g2d.setColor(foreColor);
        g2d.drawArc(mw,mh, 2*r, 2*r, 0, 360);

        // model is the button model inherited from AbstractButton; on rollover a blue ring is
        // drawn one pixel inside the outer ring.
        if (model.isRollover()) {
            g2d.setColor(Color.BLUE);
            g2d.drawArc(mw + 1, mh + 1, 2 * r - 2, 2 * r - 2, 0, 360);
        }

        g2d.setColor(foreColor);

        // Glyph sizing: for r = 11, operatorDelta = 4, barWidth = 2 and dr = 22 - 8 = 14, the
        // height of the glyph; the minimums keep very small buttons drawable.
        int operatorDelta = r * 2 / 5;
        if( operatorDelta < 3 ) {
            operatorDelta = 3;
        }

        int barWidth = r/4;
        if( barWidth < 2 ) {
            barWidth = 2;
        }
        int barDelta = barWidth;

        int dr = 2 * r - 2 * operatorDelta;


        String ac = getActionCommand();

        if (ac.equals("PLAY")) {
            
   
            // The triangle is dr*4/5 wide and its center is moved right by about 0.207 of that
            // width; for dr = 14, w = 11 and the shift is 2 pixels.
            int w = dr * 4 / 5;
            int hw2 = 207 * w / 1000;
            int x0 =  c.x  + hw2;
            int[] xp = new int[3];
            int[] yp = new int[3];


            xp[0] = x0 - w / 2;
            yp[0] = c.y - dr/2;

            xp[1] = x0 + w / 2;
            yp[1] = c.y;

            xp[2] = xp[0];
            yp[2] = c.y + dr / 2;
            g2d.fillPolygon(xp, yp, 3);

        } else if (ac.equals("PAUSE")) {
        
        
            int x0 = c.x - (barWidth + barDelta/2);
            int y0 = c.y - dr/2;
            int x1 = c.x + barDelta/2;
            g2d.fillRect(x0, y0, barWidth, dr);
            g2d.fillRect(x1, y0, barWidth, dr);
        } else if (ac.equals("FF") || ac.equals("NEXT") ) {

           

        int[] xp = new int[4];
        int[] yp = new int[4];
        int dx = 0;
        if( ac.equals("NEXT") ) {
            dx = -barWidth / 2;
        }

        // Two triangles, each dr/2 wide and dr/2 tall, with tips to the right, meeting at c.x;
        // NEXT moves both left by half a bar so the group stays centered once the bar is added.
        xp[0] = c.x - dr / 2 + dx;
        xp[1] = c.x + dx;
        xp[2] = xp[0];

        yp[0] = c.y + dr/4;
        yp[1] = c.y;
        yp[2] = c.y - dr/4;

        g2d.fillPolygon(xp, yp, 3);
        xp[0] = c.x + dx;
        xp[1] = c.x + dx + dr/2;
        xp[2] = xp[0];
        g2d.fillPolygon(xp, yp, 3);

        if( ac.equals("NEXT") ) {
            // The bar starts at the second triangle's tip and is barWidth wide and dr/2 tall.
            xp[0] = xp[1];
            yp[0] = c.y + dr / 4;

            xp[1] = xp[0];
            yp[1] = c.y - dr / 4;

            xp[2] = xp[1] + barWidth;
            yp[2] = yp[1];

            xp[3] = xp[2];
            yp[3] = yp[0];

            g2d.fillPolygon(xp, yp, 4);
            
        }
        } else if (ac.equals("REW") || ac.equals("PREV")) {
     
       
        int[] xp = new int[4];
        int[] yp = new int[4];

        int dx = 0;
        if( ac.equals("PREV") ) {
            dx = barWidth / 2;
        }
        // Mirror of the forward glyph: the first triangle's tip points left, then the same shape
        // is moved dr/2 right; PREV moves both right by half a bar.
        xp[0] = c.x + dx;
        xp[1] = c.x + dx - dr / 2;
        xp[2] = xp[0];

        yp[0] = c.y + dr/4;
        yp[1] = c.y;
        yp[2] = c.y - dr/4;

        g2d.fillPolygon(xp, yp, 3);

        xp[0] += dr / 2;
        xp[1] += dr / 2;
        xp[2] += dr / 2;

        g2d.fillPolygon(xp, yp, 3);

        if( ac.equals("PREV") ) {
            // With an even barWidth the bar ends exactly at the leftmost tip, c.x - dr/2 + dx.
            xp[0] = c.x - dr / 2 - dx;
            yp[0] = c.y + dr / 4;

            xp[1] = xp[0];
            yp[1] = c.y - dr / 4;

            xp[2] = xp[1] + barWidth;
            yp[2] = yp[1];

            xp[3] = xp[2];
            yp[3] = yp[0];

            g2d.fillPolygon(xp, yp, 4);
        }



        }
        g2d.dispose();
    }
}

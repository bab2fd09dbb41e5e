/*
 * Contract for a playback backend created for a URI: loading a source, start, stop and dispose,
 * media time, start and stop times, duration, rate and volume, event delivery into a
 * caller-supplied queue, repeat, and video painting. getCapabilities tells callers what a backend
 * supports; PeerManager reads isLightweight from it and disposes a peer it rejects.
 */
package com.sun.media.jmcimpl;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.control.VideoControl;
import com.sun.media.jmc.event.MediaEvent;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.net.URI;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import javax.swing.JComponent;

public interface PlayerPeer {
    public void setSource( URI source) throws MediaException;

    public JComponent getMediaPane();
    public MediaPeer getMediaPeer();
    public void dispose();

    public boolean start();

    public void stop();
    
    public double setMediaTime(double pos) throws MediaException;
    public double getMediaTime();

    public double setStartTime(double startTime) throws MediaException;
    public double getStartTime();
    public double setStopTime(double stopTime) throws MediaException;
    public double getStopTime();
    
    public double getDuration();

    public double setRate( double rate );
    public double getRate();

    public float setVolume( float volume );
    public float getVolume();

    public void setEventQueue( BlockingQueue<MediaEvent>  queue );
    public void setNotificationTimes( List<Double> notificationTimes );
    public void setAutoRepeat(boolean autoRepeat);

    public void paintVideoFrame( Graphics g, Rectangle bounds );
    public void setResizeBehavior( VideoControl.ResizeBehavior resizeBehavior );

    /**
     * Feature flags a peer reports through getCapabilities, such as supportNegativeRates or
     * supportVolume.
     */
    public enum Capabilities {
        isLightweight,
        supportPositioning,
        supportSeeking,
        supportFastRates,
        supportSlowRates,
        supportNegativeRates,
        supportVolume,
        setNotificationTimes
    }

    public Set<Capabilities> getCapabilities();

    public Dimension getFrameSize();

}

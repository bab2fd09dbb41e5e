/*
 * Plays a URI through a JMF Player by turning each peer call into a call on that player. Both the
 * constructor and setSource build an already realized player and register this object as its
 * controller listener. controllerUpdate then handles end of media and records, under waitSync,
 * whether a state transition succeeded. The fields isStarted, looping, volume and isMute hold the
 * latest requests, which setSource and the getters fall back on. Video is shown by placing the
 * player's visual component inside the lazily built JmfMediaPane, and setSource rewires that pane
 * when the player is replaced.
 */
package com.sun.media.jmcimpl;

import com.sun.media.jmc.MediaException;
import com.sun.media.jmc.MediaUnsupportedException;
import com.sun.media.jmc.control.VideoControl;
import com.sun.media.jmc.event.MediaEvent;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.URI;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;

import javax.media.CannotRealizeException;
import javax.media.ConfigureCompleteEvent;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.GainControl;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.ResourceUnavailableEvent;
import javax.media.SizeChangeEvent;
import javax.media.Time;
import javax.swing.JComponent;

/**
 * A JMC Player using JMF.
 */
public class JMFPlayerPeer implements PlayerPeer, ControllerListener {

    double rate = 1.0;
    Player jmfPlayer;
    /**
     * Read at end of media: when true, the player rewinds to zero and starts again. Auto-repeat is
     * therefore on until setAutoRepeat(false) is called.
     */
    boolean looping = true;
    Object waitSync = new Object();
    /**
     * Set by controllerUpdate: true after a configure, realize or prefetch completes, and false
     * after a resource becomes unavailable. Waiters on waitSync are woken each time it changes.
     */
    boolean stateTransitionOK = true;
    Container parentContainer = null;
    /**
     * True from the start and cleared only by stop. setSource checks it to decide whether the
     * replacement player starts right away.
     */
    Boolean isStarted = true;
    BlockingQueue<MediaEvent> myQueue;
    JmfMediaPane mediaPane = null;
    float volume = 0.5f;
    Boolean isMute = false;
    private Set<Capabilities> caps = EnumSet.allOf(Capabilities.class);

    /**
     * JMF IOExceptions are rethrown unchanged, NoPlayerException becomes
     * MediaUnsupportedException, and CannotRealizeException becomes MediaException. The listener
     * is added only after a player exists, so any failure leaves no registered listener.
     */
    public JMFPlayerPeer(URI uri)
            throws IOException, MediaException {
        super();
        try {
            jmfPlayer = Manager.createRealizedPlayer(uri.toURL());
        } catch (IOException ioe) {
            System.out.println("Got (JMF) IOE" + ioe);
            throw ioe;
        } catch (NoPlayerException noe) {
            System.out.println("Got (JMF) NoPlayer Exception" + noe);
            throw new MediaUnsupportedException("JMF thrown NoPlayerException", noe);
        } catch (CannotRealizeException cne) {
            System.out.println("Got (JMF) CnRE" + cne);
            throw new MediaException("Cannot realize", cne);
        }
        jmfPlayer.addControllerListener(this);
    }

    @Override
    public void paintVideoFrame(Graphics g, Rectangle bounds) {
    }

    @Override
    public Dimension getFrameSize() {
        return null;
    }

    /**
     * Lays out the container with the video in the centre and the control panel below it, then
     * sizes it to fit both. For example, a 320x240 video and a 300x30 panel give max(320,300) by
     * 240+30, which is 320x270. A component that is not a Container raises MediaException.
     */
    public void XsetVideoDestination(Component c) {
        if (c instanceof Container) {
            parentContainer = (Container) c;
            parentContainer.setLayout(new BorderLayout());
            Component vc;
            parentContainer.add(vc = jmfPlayer.getVisualComponent(), BorderLayout.CENTER);
            Component cpc;
            parentContainer.add(cpc = jmfPlayer.getControlPanelComponent(), BorderLayout.SOUTH);
            parentContainer.validate();
            Dimension vcD = vc.getPreferredSize();
            System.out.println("vcd=" + vcD);
            Dimension cpcD = cpc.getPreferredSize();
            System.out.println("cpcD=" + cpcD);
            parentContainer.setSize(Math.max(vcD.width, cpcD.width), vcD.height + cpcD.height);
        } else {
            throw new MediaException("Video Destination is not a container");
        }
    }

    /**
     * Builds the pane once and returns the same one after that. Keeping it in mediaPane lets
     * setSource hand it each new player.
     */
    @Override
    public JComponent getMediaPane() {
        if (mediaPane == null) {
            System.out.println("getting mediaPane");
            mediaPane = new JmfMediaPane();
        }
        return mediaPane;
    }

    class JmfMediaPane extends JComponent {

        Component vcd;
        int vcdW, vcdH;
        Dimension vcdDimension;

        /**
         * vcd is null for media without video, such as audio alone.
         */
        JmfMediaPane() {
            vcd = jmfPlayer.getVisualComponent();
            System.out.println("vcd = " + vcd);
            if (vcd != null) {
                add(vcd);
            }
            setOpaque(true);
        }

        /**
         * Re-reads the visual component once the pane becomes displayable, then sizes both it and
         * the pane to its preferred size.
         */
        @Override
        public void addNotify() {
            super.addNotify();
            System.out.println("JMF addNotify!");
            vcd = jmfPlayer.getVisualComponent();
            if (vcd != null) {
                vcdDimension = vcd.getPreferredSize();
                vcd.setSize(vcdDimension);
                setSize(vcdDimension);
            }
        }

        /**
         * Media with no visual component, such as audio alone, reports a fixed 640x480.
         */
        @Override
        public Dimension getPreferredSize() {
            if (vcd != null) {
                return vcd.getPreferredSize();
            } else {
                return new Dimension(640, 480);
            }
        }

        /**
         * Takes out the old visual component and adds the new player's one, sized to the pane's
         * current size. If the new player has no video, the pane is left with no child.
         */
        public void setPlayer(Player p) {
            if (vcd != null) {
                remove(vcd);
            }
            vcd = p.getVisualComponent();
            if (vcd != null) {
                add(vcd);
                vcd.setSize(getSize());
            }
        }

        /**
         * Stretches the visual component to fill the whole pane, whatever its preferred size.
         */
        @Override
        public void doLayout() {
            Dimension size = getSize();
            System.out.println("JMF:doLayout");
            vcdDimension = size;
            System.out.println("jmfPeer setting bounds");
            if (vcd != null) {
                vcd.setVisible(true);
                vcd.setBounds(0, 0, size.width, size.height);
            }
            System.out.println("vcd=" + vcd);
        }

        /**
         * Fills the pane with yellow, which shows only where no video covers it. The visual
         * component is first re-stretched to the current size, and the children are then painted
         * on top.
         */
        @Override
        public void paint(Graphics g) {
            g.setColor(Color.yellow);
            if (vcd != null) {
                vcd.setBounds(0, 0, getWidth(), getHeight());
            }
            g.fillRect(0, 0, getWidth(), getHeight());
            this.paintChildren(g);
        }
    }

    @Override
    public MediaPeer getMediaPeer() {
        return null;
    }

    /**
     * Sets isStarted, so a later setSource also starts its new player.
     */
    @Override
    public boolean start() {
        jmfPlayer.start();
        isStarted = true;
        return true;
    }

    /**
     * The new player is built before the old one is touched, so if building fails the current
     * player stays in use. Any exception becomes a MediaException. The old player is then
     * disposed, the new one gets this listener, it starts if isStarted is set, and it is passed to
     * the pane if one exists.
     */
    @Override
    public void setSource(URI source)
            throws MediaException {
        Player newPlayer;
        try {
            newPlayer = Manager.createRealizedPlayer(source.toURL());
        } catch (Exception ee) {
            throw new MediaException("Cannot Create Player for URI:" + source, ee);
        }
        System.out.println("NewPlayer...");
        if (jmfPlayer != null) {
            dispose();
        }
        jmfPlayer = newPlayer;
        jmfPlayer.addControllerListener(this);
        if (isStarted) {
            jmfPlayer.start();
        }
        if (mediaPane != null) {
            mediaPane.setPlayer(jmfPlayer);
        }
    }

    /**
     * An unknown duration is reported as negative infinity. Otherwise nanoseconds are divided by
     * 10e8, which equals 1e9. For example, 2,500,000,000 ns becomes 2.5 seconds.
     */
    @Override
    public double getDuration() {
        Time duration = jmfPlayer.getDuration();
        if (duration == Time.TIME_UNKNOWN) {
            return Double.NEGATIVE_INFINITY;
        }
        return duration.getNanoseconds() / 10e8;
    }

    @Override
    public double setStartTime(double startTime) {
        // not supported
        return startTime;
    }

    @Override
    public double getStartTime() {
        // not supported
        return 0;
    }

    @Override
    public double setStopTime(double stopTime) {
        // not supported
        return stopTime;
    }

    @Override
    public double getStopTime() {
        // not supported
        return 0;
    }

    /**
     * Time(double) takes seconds. The requested time is returned, not the position the player
     * actually reaches.
     */
    @Override
    public double setMediaTime(double time) {
        Time jmfTime = new Time(time);
        jmfPlayer.setMediaTime(jmfTime);
        return time;
    }

    @Override
    public double getMediaTime() {
        return jmfPlayer.getMediaTime().getSeconds();
    }

    @Override
    public double setRate(double rate) {
        // The player is stopped while the rate changes and restarted afterwards
        boolean wasPlaying;
        if (jmfPlayer.getState() == Controller.Started) {
            wasPlaying = true;
            jmfPlayer.stop();
        } else {
            wasPlaying = false;
        }

        this.rate = rate; // Remember the requested rate
        // JMF may not support the requested rate, so the value it reports is returned to the
        // caller. The rate field keeps the requested rate.
        float jmfRate = jmfPlayer.setRate((float) rate);
        System.out.println("JMF Set Rate to " + rate + "got " + jmfRate);

        if (wasPlaying) {
            jmfPlayer.start();
        }
        return jmfRate;
    }

    @Override
    public void setAutoRepeat(boolean loop) {
        looping = loop;
    }

    @Override
    public void setResizeBehavior(VideoControl.ResizeBehavior resizeBehavior) {
    }

    /**
     * Tracks state transitions and rewinds (and loops) at end of media.
     */
    @Override
    public void controllerUpdate(ControllerEvent ce) {
        // Each completion event sets the flag to true and each resource failure sets it to false.
        // Both wake every thread waiting on waitSync.
        if (ce instanceof ConfigureCompleteEvent
                || ce instanceof RealizeCompleteEvent
                || ce instanceof PrefetchCompleteEvent) {
            synchronized (waitSync) {
                stateTransitionOK = true;
                waitSync.notifyAll();
            }
        } else if (ce instanceof ResourceUnavailableEvent) {
            synchronized (waitSync) {
                stateTransitionOK = false;
                waitSync.notifyAll();
            }
        } else if (ce instanceof EndOfMediaEvent) {
            // At end of media the player always rewinds to zero, but it restarts only when looping
            // is set.
            jmfPlayer.setMediaTime(new Time(0));
            if (looping) {
                jmfPlayer.start();
            }
        } else if (ce instanceof SizeChangeEvent) {
        }
    }

    /**
     * A rate of zero stops the player and returns 0. Any other rate goes through setRate, which
     * pauses and resumes around the change, and then the player is started, returning 1. For
     * example, play(2f) starts at double speed and returns 1.
     */
    public float play(float rate) {
        if (rate == 0f) {
            jmfPlayer.stop();
            return 0;
        }
        setRate(rate);
        jmfPlayer.setRate(rate);
        jmfPlayer.start();
        return 1f;
    }

    /**
     * With a gain control, the state is read back after setting it, so the result reflects what
     * the control accepted. Without one, only the request is recorded and returned.
     */
    public boolean setMute(boolean newMute) {
        GainControl gc = jmfPlayer.getGainControl();
        if (gc != null) {
            gc.setMute(newMute);
            isMute = gc.getMute();
        } else {
            isMute = newMute;
        }
        return isMute;
    }

    public boolean getMute() {
        GainControl gc = jmfPlayer.getGainControl();
        if (gc != null) {
            isMute = gc.getMute();
        }
        return isMute;

    }

    /**
     * The requested level is stored in volume, but the level the gain control reports back is what
     * gets returned. Without a gain control, the request itself is returned.
     */
    @Override
    public float setVolume(float newVol) {
        volume = newVol;
        GainControl gc = jmfPlayer.getGainControl();
        if (gc != null) {
            gc.setLevel(newVol);
            newVol = gc.getLevel();
        }
        return newVol;
    }

    /**
     * Refreshes the cached level from the gain control when there is one. Otherwise it returns the
     * last level requested through setVolume.
     */
    @Override
    public float getVolume() {
        GainControl gc = jmfPlayer.getGainControl();
        if (gc != null) {
            volume = gc.getLevel();
        }
        return volume;
    }

    /**
     * Clears isStarted so that a later setSource leaves its new player stopped.
     */
    @Override
    public void stop() {
        isStarted = false;
        jmfPlayer.stop();
    }

    /**
     * Returns the rate JMF reports, which can differ from the requested rate held in the rate
     * field.
     */
    @Override
    public double getRate() {
        return jmfPlayer.getRate();
    }

    @Override
    public void setEventQueue(BlockingQueue<MediaEvent> eventQueue) {
        myQueue = eventQueue;
    }

    @Override
    public void setNotificationTimes(List<Double> times) {
    }

    @Override
    public Set<Capabilities> getCapabilities() {
        return caps;
    }

    /**
     * Detaches this listener before closing, so the closed player sends no further events here.
     * setSource calls this on the player it replaces.
     */
    @Override
    public void dispose() {
        jmfPlayer.stop();
        jmfPlayer.removeControllerListener(this);
        jmfPlayer.close();
    }
}

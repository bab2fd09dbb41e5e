package com.sun.media.jmc;

import com.sun.media.jmc.control.AudioControl;
import com.sun.media.jmc.control.VideoControl;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URI;

import javax.swing.JComponent;

/**
 * A lightweight media pane: it plays media through a MediaProvider of its own and shows the
 * provider's video pane. The provider's property changes (PAUSED_CHANGED, VOLUME_CHANGED, ...)
 * are fired as this pane's own.
 */
public class JMediaPane extends JComponent
{
    private final MediaProvider provider = new MediaProvider();
    private JComponent videoPane;
    private boolean autoPlay;
    /**
     * Volume and mute asked for before a source gave the provider its AudioControl; applied by
     * setSource.
     */
    private float volume = 1.0f;
    private boolean mute;

    /**
     * Create a media pane without media.
     */
    public JMediaPane()
    {
        setLayout(new BorderLayout());
        provider.addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Forwarding keeps the provider's property names, so listeners on this pane see
                // the same events as on the provider.
                firePropertyChange(e.getPropertyName(), e.getOldValue(), e.getNewValue());
            }
        });
    }

    /**
     * Create a media pane for the media at <code>uri</code>.
     *
     * @param uri The media source.
     */
    public JMediaPane(URI uri) throws MediaUnavailableException, MediaUnsupportedException, MediaCorruptedException,
            MediaInaccessibleException
    {
        this();
        setSource(uri);
    }

    public void play()
    {
        provider.play();
    }

    public void pause()
    {
        provider.pause();
    }

    /**
     * Pause and go back to time 0.
     */
    public void stop()
    {
        // Pausing first keeps the player from running on from time 0 after the seek.
        provider.pause();
        provider.setMediaTime(0.0);
    }

    /**
     * Set the media source; the provider's video pane then fills this pane.
     *
     * @param uri The media URI.
     */
    public void setSource(URI uri) throws MediaUnsupportedException, MediaUnavailableException,
            MediaCorruptedException, MediaInaccessibleException
    {
        // A failing source throws here, before any volume, mute or video pane is applied.
        provider.setSource(uri);
        AudioControl audio = provider.getControl(AudioControl.class);
        // Without an AudioControl the stored volume and mute wait for a later source.
        if (audio != null) {
            audio.setVolume(volume);
            audio.setMute(mute);
        }
        // A null source closes the player, and a pane that never had one has no VideoControl.
        VideoControl video = provider.getControl(VideoControl.class);
        // The video pane is added only once and then kept for every later source.
        if (videoPane == null && video != null) {
            videoPane = video.getVideoPane();
            add(videoPane, BorderLayout.CENTER);
        }
        revalidate();
        repaint();
        // Auto play applies to every source set, the one from the constructor included.
        if (autoPlay) {
            play();
        }
    }

    public URI getSource()
    {
        return provider.getSource();
    }

    /**
     * @return the volume set, as the AudioControl reports it once there is one.
     */
    public float setVolume(float volume)
    {
        AudioControl audio = provider.getControl(AudioControl.class);
        // The stored volume is what the control returns, which may differ from the value asked
        // for.
        this.volume = (audio != null) ? audio.setVolume(volume) : volume;
        return this.volume;
    }

    public float getVolume()
    {
        AudioControl audio = provider.getControl(AudioControl.class);
        // Without an AudioControl this is the value last stored by setVolume, 1.0 at first.
        return (audio != null) ? audio.getVolume() : volume;
    }

    public void setMute(boolean mute)
    {
        // Stored even when there is an AudioControl, so the next setSource applies the same mute.
        this.mute = mute;
        AudioControl audio = provider.getControl(AudioControl.class);
        if (audio != null) {
            audio.setMute(mute);
        }
    }

    public boolean isMute()
    {
        AudioControl audio = provider.getControl(AudioControl.class);
        return (audio != null) ? audio.isMuted() : mute;
    }

    public void setRepeating(boolean repeating)
    {
        provider.setRepeating(repeating);
    }

    public boolean isRepeating()
    {
        return provider.isRepeating();
    }

    /**
     * @param autoPlay true to start playing when a source is set.
     */
    public void setAutoPlay(boolean autoPlay)
    {
        this.autoPlay = autoPlay;
    }

    public boolean isAutoPlay()
    {
        return autoPlay;
    }

    public double setRate(double rate)
    {
        return provider.setRate(rate);
    }

    public double getRate()
    {
        return provider.getRate();
    }

    public double setMediaTime(double time)
    {
        return provider.setMediaTime(time);
    }
}

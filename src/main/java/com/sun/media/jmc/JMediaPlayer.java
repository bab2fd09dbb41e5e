package com.sun.media.jmc;

import com.sun.media.jmcimpl.PlayerControlPanel;

import java.awt.BorderLayout;
import java.net.URI;

import javax.swing.JComponent;

/**
 * A basic lightweight media player component with controls.
 */
public class JMediaPlayer extends JComponent
{
    //**************************************************************//
    //********************  Lightweight Player  ********************//
    //**************************************************************//

    private JMediaPane mediaPane;
    /**
     * Set only by the no-argument constructor; the URI constructor passes its panel straight to
     * add() and keeps no reference, so code that uses this field must allow null.
     */
    private PlayerControlPanel controlPanel;

    /**
     * Create a default basic media player with basic UI controls.
     */
    public JMediaPlayer()
    {
        mediaPane = new JMediaPane();
        setLayout(new BorderLayout());
        add(mediaPane, BorderLayout.CENTER);
        controlPanel = new PlayerControlPanel(mediaPane);
        add(controlPanel, BorderLayout.SOUTH);
        // Play stays disabled until setSource supplies media, because a pane built without a URI
        // has nothing to play.
        controlPanel.setPlayEnabled(false);
    }

    /**
     * Create a default basic media player with a source and basic UI controls.
     *
     * @param uri The media source.
     */
    public JMediaPlayer(URI uri) throws MediaUnavailableException, MediaUnsupportedException, MediaCorruptedException,
            MediaInaccessibleException
    {
        // Any media exception thrown here leaves no component half-built, since the layout and
        // panel are added only after the pane exists.
        mediaPane = new JMediaPane(uri);
        setLayout(new BorderLayout());
        add(mediaPane, BorderLayout.CENTER);
        // This panel is never stored, so setSource on a player built this way never re-enables
        // play through controlPanel; the panel starts in its own default play state.
        add(new PlayerControlPanel(mediaPane), BorderLayout.SOUTH);
    }

    //**************************************************************//
    //********************  Player Controls  ***********************//
    //**************************************************************//

    /**
     * Start or resume playing of the media.
     */
    public void play()
    {
        mediaPane.play();
    }

    /**
     * Stop playing of the media.
     */
    public void stop()
    {
        mediaPane.stop();
    }

    /**
     * Pause playing of the media.
     */
    public void pause()
    {
        mediaPane.pause();
    }

    /**
     * Set the media source of this player.
     *
     * @param uri The media URI.
     */
    public void setSource(URI uri) throws MediaUnsupportedException, MediaUnavailableException,
            MediaCorruptedException, MediaInaccessibleException
    {
        // The null checks only matter during construction: both constructors assign mediaPane
        // before anything else, so after that it is never null.
        if (mediaPane != null)
            mediaPane.setSource(uri);
        // Play is enabled only after setSource returns; if setSource throws, the call stops before
        // this line and the play state is left unchanged.
        if (controlPanel != null)
            controlPanel.setPlayEnabled(true);
    }

    /**
     * Get the current media source URI.
     *
     * @return The URI of the currently set media.
     */
    public URI getSource()
    {
        return mediaPane.getSource();
    }

    /**
     * Set the volume of the player.
     *
     * @param volume The volume level.
     *
     * @return The volume level reported by the media pane.
     */
    public float setVolume(float volume)
    {
        // The returned value comes from the pane and can differ from the argument, so callers
        // should use it, not the value they passed.
        return mediaPane.setVolume(volume);
    }

    /**
     * Get the volume of the player.
     *
     * @return The volume level.
     */
    public float getVolume()
    {
        return mediaPane.getVolume();
    }

    /**
     * Mute or unmute this media player.
     *
     * @param mute Set true to mute, or false otherwise.
     */
    public void setMute(boolean mute)
    {
        mediaPane.setMute(mute);
    }

    /**
     * Indicates whether this media player is muted.
     *
     * @return True if muted, or false otherwise.
     */
    public boolean isMute()
    {
        return mediaPane.isMute();
    }

    /**
     * Set whether the media is to repeat a play.
     *
     * @param repeating true to repeat a play, or false otherwise.
     */
    public void setRepeating(boolean repeating)
    {
        if (mediaPane != null)
            mediaPane.setRepeating(repeating);
    }

    /**
     * Indicate whether the media is set to repeat a play.
     *
     * @return true if currently repeating a play, or false otherwise.
     */
    public boolean isRepeating()
    {
        // Reports false when there is no pane, matching the default for a player that is not
        // repeating.
        if (mediaPane != null)
            return mediaPane.isRepeating();
        return false;
    }

    /**
     * Indicate whether to auto play this media.
     *
     * @param autoPlay True to auto play this media, or false otherwise.
     */
    public void setAutoPlay(boolean autoPlay)
    {
        mediaPane.setAutoPlay(autoPlay);
    }

    /**
     * Indicates whether the media is set to auto play.
     *
     * @return True if set to auto play the media, or false otherwise.
     */
    public boolean isAutoPlay()
    {
        return mediaPane.isAutoPlay();
    }
}

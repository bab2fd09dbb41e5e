/*
 * Swing control bar that drives a JMediaPane with previous, rewind, play/pause, fast forward and
 * next buttons, a repeat box, a volume slider and a mute box. Each handler turns a user action
 * into a call on the pane, and propertyChange works the other way, updating the slider and the
 * play/pause glyph when the pane reports a volume or pause change. The handlers use mediaPane, so
 * they expect the constructor that takes a pane.
 */
package com.sun.media.jmcimpl;

import com.sun.media.jmc.JMediaPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlayerControlPanel extends JPanel implements ActionListener, PropertyChangeListener {

    /**
     * Assigned only by the constructor that takes a pane.
     */
    JMediaPane mediaPane;
    
    /** Creates new form PlayerControlPanel */
    public PlayerControlPanel() {
        initComponents();
    }

    public PlayerControlPanel(JMediaPane mediaPane) {
        initComponents();
        this.mediaPane = mediaPane;
        // mediaPane must be set before this line: moving the slider from its default of 50 to 100
        // fires volumeSliderStateChanged, which sets the pane's volume to 1.0.
        volumeSlider.setValue(100);

        mediaPane.addPropertyChangeListener(this);
}


    /** This method is called from within the constructor to
     * initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {
        prevButton = new MediaPlayerButton();
        rewindButton = new MediaPlayerButton();
        playPauseButton = new PlayPauseButton();
        fastForwardButton = new MediaPlayerButton();
        nextButton = new MediaPlayerButton();
        repeatCheckBox = new JCheckBox();
        volumeSlider = new JSlider();
        muteCheckBox = new JCheckBox();

        // Default GridBagConstraints use relative gridx, so each add puts the next control to the
        // right of the previous one, giving one row in add order.
        setLayout(new GridBagLayout());

        // The action command chooses the glyph MediaPlayerButton draws; that class does not paint
        // the text.
        prevButton.setText("|<<");
        prevButton.setActionCommand("PREV");
        prevButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                prevButtonActionPerformed(evt);
            }
        });

        add(prevButton, new GridBagConstraints());

        rewindButton.setText("<<");
        rewindButton.setActionCommand("REW");
        rewindButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                rewindButtonActionPerformed(evt);
            }
        });

        add(rewindButton, new GridBagConstraints());

        playPauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                playPauseButtonActionPerformed(evt);
            }
        });

        add(playPauseButton, new GridBagConstraints());

        fastForwardButton.setText(">>");
        fastForwardButton.setActionCommand("FF");
        fastForwardButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fastForwardButtonActionPerformed(evt);
            }
        });

        add(fastForwardButton, new GridBagConstraints());

        nextButton.setText(">>|");
        nextButton.setActionCommand("NEXT");
        add(nextButton, new GridBagConstraints());

        repeatCheckBox.setText("Repeat");
        repeatCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                repeatCheckBoxActionPerformed(evt);
            }
        });

        add(repeatCheckBox, new GridBagConstraints());

        volumeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent evt) {
                volumeSliderStateChanged(evt);
            }
        });

        add(volumeSlider, new GridBagConstraints());

        muteCheckBox.setText("Mute");
        muteCheckBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                muteCheckBoxActionPerformed(evt);
            }
        });

        add(muteCheckBox, new GridBagConstraints());

    }// </editor-fold>//GEN-END:initComponents

    /**
     * Maps PLAY and PAUSE to play and pause without touching the rate.
     */
    private void playPauseButton1ActionPerformed(ActionEvent evt) {//GEN-FIRST:event_playPauseButton1ActionPerformed
        String cmd = evt.getActionCommand();
        if( cmd.equals("PLAY") ) {
            mediaPane.play();
        } else if( cmd.equals("PAUSE") ) {
            mediaPane.pause();
        }

       
    }//GEN-LAST:event_playPauseButton1ActionPerformed

    private void playPauseButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_playPauseButtonActionPerformed
        String cmd = evt.getActionCommand();
        if( cmd.equals("PLAY") ) {
            // The rate goes back to normal speed before playing, which ends any fast forward or
            // rewind.
            mediaPane.setRate(1.0);
            mediaPane.play();
        } else if( cmd.equals("PAUSE") ) {
            mediaPane.pause();
        }

       
    }//GEN-LAST:event_playPauseButtonActionPerformed

    private void rewindButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_rewindButtonActionPerformed
        double rate = mediaPane.getRate();

        double newRate;
        // Each press while already rewinding doubles the speed: 1 goes to -1, then -2, then -4;
        // any rate of zero or more restarts at -1.
        if( rate < 0 ) {
            newRate = rate * 2;
        } else {
            newRate = -1;
        }
        mediaPane.setRate( newRate );

    }//GEN-LAST:event_rewindButtonActionPerformed

    private void fastForwardButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_fastForwardButtonActionPerformed
        double rate = mediaPane.getRate();
        System.out.println("Rate " + rate);
        double newRate;
        // Same doubling forward: -1 or 0 goes to 2, then 4, then 8.
        if( rate > 0 ) {
            newRate = rate * 2;
        } else {
            newRate = 2;
        }
        mediaPane.setRate( newRate );
    }//GEN-LAST:event_fastForwardButtonActionPerformed

    private void prevButtonActionPerformed(ActionEvent evt) {//GEN-FIRST:event_prevButtonActionPerformed
        // Seeks to the start of the current media.
        mediaPane.setMediaTime(0.0);
    }//GEN-LAST:event_prevButtonActionPerformed

    private void repeatCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_repeatCheckBoxActionPerformed
        mediaPane.setRepeating(repeatCheckBox.isSelected());
    }//GEN-LAST:event_repeatCheckBoxActionPerformed

    private void volumeSliderStateChanged(ChangeEvent evt) {//GEN-FIRST:event_volumeSliderStateChanged

        // Slider range 0..100 maps to volume 0.0..1.0; 75 gives 0.75f.
        mediaPane.setVolume( (float) (volumeSlider.getValue() / 100.0));
    }//GEN-LAST:event_volumeSliderStateChanged

    private void muteCheckBoxActionPerformed(ActionEvent evt) {//GEN-FIRST:event_muteCheckBoxActionPerformed
        mediaPane.setMute(muteCheckBox.isSelected());
    }//GEN-LAST:event_muteCheckBoxActionPerformed

    public void actionPerformed(ActionEvent e) {
        System.out.println("got event" + e);
        
        System.out.println("Ac=" + e.getActionCommand());
        // Same PLAY and PAUSE mapping as the button handlers, with the event logged to standard
        // output.
        if( e.getActionCommand().equals("PLAY") ) {
            mediaPane.play();
        
        } else if( e.getActionCommand().equals("PAUSE")) {
            mediaPane.pause();
        }

    }


    public void propertyChange(PropertyChangeEvent pce) {

        if( pce.getPropertyName().equals("VOLUME_CHANGED")) {
            float  vol = (Float) pce.getNewValue();
            // Volume 0.0..1.0 is scaled to the slider and truncated, so 0.755 gives 75; when that
            // changes the slider, its listener sends 0.75 back to setVolume.
            volumeSlider.setValue( (int) (vol * 100));
        } else if( pce.getPropertyName().equals("PAUSED_CHANGED")) {
            
            // Not paused means playing, so the button offers PAUSE; paused offers PLAY.
            if( (Boolean) pce.getNewValue() == false) {
                playPauseButton.setCommand(PlayPauseButton.command.PAUSE);
            } else {
                playPauseButton.setCommand(PlayPauseButton.command.PLAY);
            }
        }
    }

    public void setPlayEnabled(boolean b) {
        // Only the play/pause button is affected, and MediaPlayerButton draws it gray while it is
        // disabled.
        playPauseButton.setEnabled(b);
    }

    // Variables declaration//GEN-BEGIN:variables
    private MediaPlayerButton fastForwardButton;
    private JCheckBox muteCheckBox;
    private MediaPlayerButton nextButton;
    private PlayPauseButton playPauseButton;
    private MediaPlayerButton prevButton;
    private JCheckBox repeatCheckBox;
    private MediaPlayerButton rewindButton;
    private JSlider volumeSlider;
    // End of variables declaration//GEN-END:variables

}

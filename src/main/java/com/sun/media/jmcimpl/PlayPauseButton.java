/*
 * Button that shows either the play or the pause glyph; setCommand sets the text and the action
 * command together, which MediaPlayerButton draws from and listeners read, and records the mode in
 * cmd.
 */
package com.sun.media.jmcimpl;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlayPauseButton extends MediaPlayerButton implements 
        ChangeListener, ActionListener {

    enum command { PLAY, PAUSE };

    command cmd;

    public PlayPauseButton() {
        this.addActionListener(this);

        // A new button starts in PLAY mode.
        setCommand(command.PLAY);
    }

    PlayPauseButton(command cmd) {

        this.addActionListener(this);
        setCommand(cmd);
    }

    void setCommand(command cmd) {
        // Any value other than PLAY, null included, selects pause.
        if( cmd == command.PLAY ) {
            setText(">");
            setActionCommand("PLAY");
        } else {
            setText("||");
            setActionCommand("PAUSE");
        }
        this.cmd = cmd;
    }

    public void actionPerformed(ActionEvent e) {
        if( cmd == command.PLAY ) {
        } 
    }

    public void stateChanged(ChangeEvent ce) {
        
    }


}

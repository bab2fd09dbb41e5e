import com.sun.media.jmc.JMediaPlayer;

import java.io.File;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * The example: opens a window with a JMediaPlayer for the media file named on the command line.
 */
public class PlayMedia {

    public static void main(String[] args) throws Exception {
        // Without an argument this throws ArrayIndexOutOfBoundsException before any window opens.
        final String name = args[0];
        final JMediaPlayer player = new JMediaPlayer(new File(name).toURI());
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JFrame frame = new JFrame(name);
                // Closing the window ends the whole JVM, so playback stops with it.
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.add(player);
                frame.setSize(640, 480);
                frame.setVisible(true);
            }
        });
    }
}

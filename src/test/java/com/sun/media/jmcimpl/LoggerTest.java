/*
 * Checks that Logger takes its threshold from the system property named in its constructor, by
 * redirecting System.out and logging once at each level.
 */
package com.sun.media.jmcimpl;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Test;

public class LoggerTest {

    /**
     * The real stdout is kept so restore can put it back after logged swaps in a buffer.
     */
    final PrintStream out = System.out;

    @After
    public void restore() {
        System.setOut(out);
        // Clearing the property keeps a level set here from leaking into later tests.
        System.clearProperty("jmc.dshow.trace");
    }

    static String logged(Logger log) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        System.setOut(new PrintStream(b, true));
        log.err("e");
        log.warn("w");
        log.info("i");
        log.debug("d");
        // Line separators become "|" so the expected strings hold on every platform.
        return b.toString().replace(System.lineSeparator(), "|");
    }

    @Test
    public void levelComesFromTheSystemProperty() {
        System.setProperty("jmc.dshow.trace", "INFO");
        // INFO prints error, warning and info but drops debug, each line prefixed with the
        // logger's name and a level label.
        assertEquals("DShowEngine (Error):e|DShowEngine (Warning):w|DShowEngine (Info):i|",
                logged(new Logger("jmc.dshow.trace", "DShowEngine")));
        System.clearProperty("jmc.dshow.trace");
        // With the property unset, even errors are suppressed.
        assertEquals("", logged(new Logger("jmc.dshow.trace", "DShowEngine")));
    }
}

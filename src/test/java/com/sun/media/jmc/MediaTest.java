/*
 * Inspects generated SWF, WAV and AVI files through Media and checks the container, duration,
 * metadata and tracks that each one reports, all of which follow from how MediaFiles writes them.
 * It also checks the exceptions for a missing file and for a file no provider takes, and the list
 * of supported containers.
 */
package com.sun.media.jmc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.media.jmc.track.AudioTrack;
import com.sun.media.jmc.track.MediaTrack;
import com.sun.media.jmc.track.VideoTrack;
import com.sun.media.jmc.type.ContainerType;
import com.sun.media.jmc.type.EncodingType;
import com.sun.media.jmc.type.ProtocolType;

import java.awt.Color;
import java.awt.Dimension;
import java.io.File;
import java.net.URI;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MediaTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void inspectsSwfThroughFlashProvider() throws Exception {
        Media media = new Media(MediaFiles.swf(dir.getRoot(), 9, 200, 100));

        assertEquals(ContainerType.Container.SWF, media.getContainerType().getContainer());
        // The metadata map holds the header's Flash version as an Integer, and the typed getter
        // returns the same value.
        assertEquals(9, media.getMetadata().get("flashVersion"));
        assertEquals(Integer.valueOf(9), media.getMetadata("flashVersion", Integer.class));
        List<MediaTrack> tracks = media.getMediaTracks();
        assertEquals(1, tracks.size());
        assertTrue(tracks.get(0) instanceof VideoTrack);
        assertTrue(tracks.get(0).isEnabled());
        // No duration is known for the SWF, so the special TIME_UNKNOWN value comes back.
        assertEquals(Media.TIME_UNKNOWN, media.getDuration(), 0.0);
        assertEquals(ProtocolType.Protocol.FILE, media.getProtocolType().getProtocol());

        // Counts the entries under /proc/self/fd, which are the open file descriptors of this
        // process; if each of the ten Media below left its file open, the count would grow by at
        // least ten.
        File fds = new File("/proc/self/fd");
        int open = fds.list().length;
        for (int i = 0; i < 10; i++) {
            new Media(media.getURI());
        }
        assertTrue("file handles left open", fds.list().length < open + 10);
    }

    @Test
    public void inspectsWavThroughDirectShowProvider() throws Exception {
        Media media = new Media(MediaFiles.wav(dir.getRoot()));

        assertEquals(ContainerType.Container.WAVE, media.getContainerType().getContainer());
        // 16000 data bytes at a byte rate of 32000 a second (8000 Hz, 2 channels, 2 bytes a
        // sample) give 0.5 s.
        assertEquals(0.5, media.getDuration(), 1e-9);
        // The title is read from the INAM chunk in the file's INFO list.
        assertEquals("Test tone", media.getMetadata("INAM", String.class));
        List<MediaTrack> tracks = media.getMediaTracks();
        assertEquals(1, tracks.size());
        AudioTrack audio = (AudioTrack) tracks.get(0);
        assertEquals(EncodingType.Encoding.PCM, audio.getEncodingType().getEncoding());
        assertEquals(2, audio.getChannels());
        assertEquals(8000f, audio.getSampleRate(), 0f);
        assertTrue(audio.isEnabled());
    }

    @Test
    public void inspectsAviThroughDirectShowProvider() throws Exception {
        Media media = new Media(MediaFiles.avi(dir.getRoot(), 4, 16, 8, Color.RED, Color.GREEN, Color.BLUE));

        assertEquals(ContainerType.Container.AVI, media.getContainerType().getContainer());
        // Three frames at 4 fps last 0.75 s.
        assertEquals(0.75, media.getDuration(), 1e-9);
        assertEquals("Colours", media.getMetadata("INAM", String.class));
        List<MediaTrack> tracks = media.getMediaTracks();
        assertEquals(1, tracks.size());
        VideoTrack video = (VideoTrack) tracks.get(0);
        // The 24-bit frames are stored with compression 0 in the strf header, which is read as raw
        // video.
        assertEquals(EncodingType.Encoding.RAWVIDEO, video.getEncodingType().getEncoding());
        assertEquals(new Dimension(16, 8), video.getFrameSize());
        // The frame rate is the stream header's rate over its scale: 4 / 1.
        assertEquals(4f, video.getFrameRate(), 0f);
    }

    @Test(expected = MediaUnavailableException.class)
    public void missingFileIsUnavailable() {
        new Media(new File(dir.getRoot(), "missing.avi").toURI());
    }

    @Test(expected = MediaUnsupportedException.class)
    public void fileThatNoProviderTakesIsUnsupported() throws Exception {
        // A name ending in .avi is not enough: no provider takes text content, so the file is
        // unsupported rather than unavailable.
        new Media(MediaFiles.write(dir.getRoot(), "notes.avi", "not media".getBytes()));
    }

    @Test
    public void supportedContainersListDirectShowAndFlashOnce() {
        List<ContainerType> types = MediaProvider.getSupportedContainerTypes();
        HashSet<ContainerType.Container> kinds = new HashSet<ContainerType.Container>();
        for (ContainerType t : types) {
            kinds.add(t.getContainer());
        }
        // Equal sizes mean that no container kind appears twice in the list.
        assertEquals(types.size(), kinds.size());
        assertEquals(new HashSet<ContainerType.Container>(java.util.Arrays.asList(
                ContainerType.Container.AVI, ContainerType.Container.ASF, ContainerType.Container.MPEG1,
                ContainerType.Container.MOV, ContainerType.Container.WAVE, ContainerType.Container.AIFF,
                ContainerType.Container.AU, ContainerType.Container.MIDI, ContainerType.Container.SWF)), kinds);
    }
}

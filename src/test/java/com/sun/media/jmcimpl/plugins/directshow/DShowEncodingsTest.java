/*
 * Checks that DShowEncodings turns DirectShow subtype GUID strings into EncodingType values. Known
 * audio and video GUIDs map to specific encodings. Anything else becomes CUSTOM, with the GUID
 * kept in the type's string form.
 */
package com.sun.media.jmcimpl.plugins.directshow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.media.jmc.type.EncodingType;
import com.sun.media.jmc.type.EncodingType.Encoding;

import org.junit.Test;

public class DShowEncodingsTest {

    /**
     * The helpers pass null as the second argument and compare only the resulting Encoding.
     */
    static Encoding audio(String guid) {
        return DShowEncodings.getAudioEncType(guid, null).getEncoding();
    }

    static Encoding video(String guid) {
        return DShowEncodings.getVideoEncType(guid, null).getEncoding();
    }

    @Test
    public void mapsSubtypeGuidsToEncodings() {
        // Audio and video GUIDs are looked up through separate methods, so each is checked with
        // the matching helper.
        assertEquals(Encoding.PCM, audio("00000001-0000-0010-8000-00AA00389B71"));
        assertEquals(Encoding.DOLBY_AC3, audio("E06D802C-DB46-11CF-B4D1-00805F6CBBEA"));
        assertEquals(Encoding.MJPEG, video("47504A4D-0000-0010-8000-00AA00389B71")); // 'MJPG'
        assertEquals(Encoding.RAWVIDEO, video("E436EB7D-524F-11CE-9F53-0020AF0BA770")); // RGB24
        assertEquals(Encoding.MPEG2VIDEO, video("E06D8026-DB46-11CF-B4D1-00805F6CBBEA"));
    }

    @Test
    public void unknownGuidIsCustomAndNamed() {
        String guid = "12345678-1111-2222-3333-444455556666";
        // An unmatched GUID is looked up with a non-null second argument.
        EncodingType type = DShowEncodings.getVideoEncType(guid, "some filter");
        assertEquals(Encoding.CUSTOM, type.getEncoding());
        // The string form must carry the GUID so an unrecognised subtype can still be identified.
        assertTrue(type.toString().contains(guid));
        // This GUID shares its trailing groups with the PCM GUID above, yet gives CUSTOM, so the
        // lookup matches the whole string.
        assertEquals(Encoding.CUSTOM, audio("0000ABCD-0000-0010-8000-00AA00389B71"));
    }
}

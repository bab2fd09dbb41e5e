package com.sun.media.jmc.type;

/**
 * This class represents the encoding of a media track, e.g. PCM audio or H.264 video.
 */
public class EncodingType extends MediaType {

    private final Encoding encoding;

    /**
     * Grouped as audio, video and text encodings; CUSTOM stands outside the three groups.
     */
    public enum Encoding {
        // audio
        PCM, ADPCM, IMA_ADPCM, IEEE_FLOAT, ALAW, MULAW, DTS, DRM, WMSP1, TRUESPEECH,
        DOLBY_AC2, DOLBY_AC3, DOLBY_AC3_SPDIF, GSM610, MNSAUDIO, MPEG1AUDIO, MPEG1LAYER3,
        MPEG2AUDIO, VOXWARE, ACELPnet, MSAUDIO1, WMAUDIO8, WMAUDIO9, WMAUDIO_LOSSLESS,
        VORBIS, MIDI, DVD_LPCM_AUDIO, SDDS,
        // video
        RAWVIDEO, INDEO2, INDEO3, INDEO4, INDEO5, VP5, VP6, VP7, DIVX, DIVX5, XVID,
        H263, H264, VC1, MJPEG, MSMPEG4, ISOMPEG4, THREEIVX, MPEG1VIDEO, MPEG2VIDEO,
        WMVIDEO7, WMVIDEO8, WMVIDEO9, WMVIDEO9ADV, WMSCREEN, WMSCREEN2, WMIMAGE, WMIMAGE2,
        // text
        ANSITEXT,
        CUSTOM
    }

    /**
     * The description is what toString returns; the encoding is stored as given.
     */
    public EncodingType(Encoding encoding, String description) {
        super(description);
        this.encoding = encoding;
    }

    /**
     * Returns the encoding
     */
    public Encoding getEncoding() {
        return encoding;
    }
}

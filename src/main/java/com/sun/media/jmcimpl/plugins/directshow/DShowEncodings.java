/*
 * Maps DirectShow media subtype GUID strings to EncodingType values with a readable description,
 * with one entry point each for audio, video and text, plus a helper that turns a language code
 * into a Locale. The audio and video lookups first match the GUID's trailing groups. For the
 * family whose first eight hex digits carry a numeric format tag or four-character code, a private
 * helper parses those digits and switches on the number. Every path that finds no match builds a
 * CUSTOM encoding whose description names the GUID or code, so the audio, video and text lookups
 * never return null. The nested result classes keep the source GUID, and also the tag or code when
 * one was parsed.
 */
package com.sun.media.jmcimpl.plugins.directshow;

import com.sun.media.jmc.type.EncodingType;
import com.sun.media.jmc.type.EncodingType.Encoding;

import java.util.Locale;

class DShowEncodings {

    /**
     * Reads the first eight hex digits of the GUID as a format tag and picks the Encoding for it.
     * A tag absent from the switch still yields an ACMEnc, marked CUSTOM, whose description shows
     * the tag in uppercase hex; for example, tag 0xFF ends with "formatTag: 0xFF". Returns null
     * only when those digits don't parse as an int, and the caller turns that null into its own
     * CUSTOM result.
     */
    private static ACMEnc getWaveFormatEncType(String encGUID) {
        int wFormatTag;
        try {
            // The caller has already matched a 27-character suffix, so the string is long enough
            // for substring(0, 8). Digits above 7FFFFFFF overflow int and land in the catch, as do
            // non-hex characters.
            wFormatTag = Integer.parseInt(encGUID.substring(0, 8), 16);
        } catch (NumberFormatException e) {
            // should never happen (all guids should be valid)
            return null;
        }
        // Grouped case labels map several tags to the same Encoding and description.
        switch (wFormatTag) {
            case 1:
                return new ACMEnc(encGUID, wFormatTag, Encoding.PCM, "PCM audio");
            case 2:
                return new ACMEnc(encGUID, wFormatTag, Encoding.ADPCM, "ADPCM audio");
            case 3:
                return new ACMEnc(encGUID, wFormatTag, Encoding.IEEE_FLOAT, "IEEE FLOAT audio");
            case 6:
                return new ACMEnc(encGUID, wFormatTag, Encoding.ALAW, "aLaw audio");
            case 7:
                return new ACMEnc(encGUID, wFormatTag, Encoding.MULAW, "muLaw audio");
            case 8:
                return new ACMEnc(encGUID, wFormatTag, Encoding.DTS, "Digital Theater Systems (DTS) audio");
            case 9:
                return new ACMEnc(encGUID, wFormatTag, Encoding.DRM, "DRM audio");
            case 10:
                return new ACMEnc(encGUID, wFormatTag, Encoding.WMSP1, "Windows Media Audio 9 Voice");
            case 17:
                return new ACMEnc(encGUID, wFormatTag, Encoding.IMA_ADPCM, "IMA ADPCM audio");
            case 34:
                return new ACMEnc(encGUID, wFormatTag, Encoding.TRUESPEECH, "DSP Group TrueSpeech audio");

            case 0x30:
                return new ACMEnc(encGUID, wFormatTag, Encoding.DOLBY_AC2, "Dolby AC2 audio");

            case 0x31:
                return new ACMEnc(encGUID, wFormatTag, Encoding.GSM610, "GSM610 audio");
            case 0x32:
                return new ACMEnc(encGUID, wFormatTag, Encoding.MNSAUDIO, "MNS Audio");
            case 0x50:
                return new ACMEnc(encGUID, wFormatTag, Encoding.MPEG1AUDIO, "MPEG1 audio (MP1/MP2)");
            case 0x55:
                return new ACMEnc(encGUID, wFormatTag, Encoding.MPEG1LAYER3, "MPEG1 Layer3 audio (MP3)");
            case 0x62:
            case 0x69:
            case 0x70:
            case 0x71:
            case 0x72:
            case 0x73:
            case 0x74:
            case 0x75:
            case 0x76:
            case 0x77:
            case 0x78:
            case 0x79:
            case 0x81:
                return new ACMEnc(encGUID, wFormatTag, Encoding.VOXWARE, "Voxware audio");

            case 0x92:
            case 0x130:
                return new ACMEnc(encGUID, wFormatTag, Encoding.ACELPnet, "Sipro Labs ACELP (voice) audio");
            case 0x160:
                return new ACMEnc(encGUID, wFormatTag, Encoding.MSAUDIO1, "MSAudio1");
            case 0x161:
                return new ACMEnc(encGUID, wFormatTag, Encoding.WMAUDIO8, "WindowsMedia Audio 7/8");
            case 0x162:
                return new ACMEnc(encGUID, wFormatTag, Encoding.WMAUDIO9, "WindowsMedia Audio 9");
            case 0x163:
                return new ACMEnc(encGUID, wFormatTag, Encoding.WMAUDIO_LOSSLESS, "WindowsMedia 9 Lossless audio");

            case 0x240:
            case 0x241:
                return new ACMEnc(encGUID, wFormatTag, Encoding.DOLBY_AC3_SPDIF, "DOLBY AC3 over SPDIF audio");

            case 0x2000:
                return new ACMEnc(encGUID, wFormatTag, Encoding.DOLBY_AC3, "Dolby AC3 audio");

            case 0x674f:
            case 0x6750:
            case 0x6751:
            case 0x676f:
            case 0x6770:
            case 0x6771:
                return new ACMEnc(encGUID, wFormatTag, Encoding.VORBIS, "Vorbis audio");

            case 0x7364696d:
                return new ACMEnc(encGUID, wFormatTag, Encoding.MIDI, "MIDI");
        }
        // Unknown encoding type.
        return new ACMEnc(encGUID, wFormatTag, Encoding.CUSTOM,
            "Unknown audio encoding, formatTag: 0x" + Integer.toHexString(wFormatTag).toUpperCase());
    }

    /*
     * Audio Encodings section.
     *
     */
    static AudioEnc getAudioEncType(String encGUID, String filterName) {
        // A null GUID returns here before any string test. The result keeps the null GUID and
        // mentions the filter only when one is given; for example, filter "F" gives "unknown audio
        // encoding, filter: F".
        if (encGUID == null) {
            // Unknown audio encoding type.
            String msg = "unknown audio encoding";
            if (filterName != null) {
                msg += ", filter: " + filterName;
            }
            return new AudioEnc(encGUID, Encoding.CUSTOM, msg);
        }
        // Stays null unless a branch below recognises the GUID. The suffix and prefix tests use
        // case-sensitive endsWith and equals, so a GUID written in lowercase hex falls through to
        // CUSTOM.
        AudioEnc res = null;
        if (encGUID.endsWith("0000-0010-8000-00AA00389B71")) {
            // This can be null when the tag digits fail to parse; the null check after the
            // branches covers that case.
            res = getWaveFormatEncType(encGUID);
        } else if (encGUID.endsWith("524F-11CE-9F53-0020AF0BA770")) {
            // Only the two listed prefixes are known within this suffix family; any other prefix
            // leaves res null.
            String wFormatTag = encGUID.substring(0, 8);
            if (wFormatTag.equals("E436EB80") ||
                wFormatTag.equals("E436EB81"))
            {
                res = new AudioEnc(encGUID, Encoding.MPEG1AUDIO, "MPEG1 audio (MP1/MP2)");
            }
        } else if (encGUID.endsWith("DB46-11CF-B4D1-00805F6CBBEA")) {
            // Prefixes are compared as exact uppercase strings, and one not listed leaves res
            // null.
            String wFormatTag = encGUID.substring(0, 8);
            if (wFormatTag.equals("E06D802B")) {
                res = new AudioEnc(encGUID, Encoding.MPEG2AUDIO, "MPEG2 audio");
            } else if (wFormatTag.equals("E06D802C")) {
                res = new AudioEnc(encGUID, Encoding.DOLBY_AC3, "Dolby AC3 audio");
            } else if (wFormatTag.equals("E06D8032")) {
                res = new AudioEnc(encGUID, Encoding.DVD_LPCM_AUDIO, "DVD LPCM audio");
            } else if (wFormatTag.equals("E06D8033")) {
                res = new AudioEnc(encGUID, Encoding.DTS, "Digital Theater Systems (DTS) audio");
            } else if (wFormatTag.equals("E06D8034")) {
                res = new AudioEnc(encGUID, Encoding.SDDS, "Sony Dynamic Digital Sound (SDDS) audio");
            }
        } else if (encGUID.equals("CDDCA2D5-6D75-4F98-840E-737BEDD5C63B")) {
            res = new AudioEnc(encGUID, Encoding.VORBIS, "Vorbis audio");
        }

        // Reached for unmatched suffixes, unmatched prefixes and parse failures. For example,
        // filterName null and encGUID "G" give "unknown encoding, filter: unknown, type: Audio,
        // subtype: G".
        if (res == null) {
            // Unknown audio encoding type.

            final String noEncFmt = "unknown encoding, filter: %s, type: Audio, subtype: %s";
            String msg = String.format(noEncFmt, (filterName == null) ? "unknown" : filterName, encGUID);
            res = new AudioEnc(encGUID, Encoding.CUSTOM, msg);
        }
        return res;
    }

    /**
     * Video counterpart of getWaveFormatEncType. The first eight hex digits are parsed as a long
     * because a four-character code can exceed int range, and only a parse failure returns null.
     */
    private static FourCCEnc getFourCCEncType(String encGUID) {
        long fourCC;
        try {
            // BITMAPINFOHEADER::biCompression field value is usually interpreted
            // as a four character code (fourCC).
            fourCC = Long.parseLong(encGUID.substring(0, 8), 16);
        } catch (NumberFormatException e) {
            // should never happen (all guids should be valid)
            return null;
        }
        // Codes above Integer.MAX_VALUE can't match an int case label, so they skip the switch and
        // become CUSTOM. For values at or below the limit, the cast to int loses nothing.
        if (fourCC <= Integer.MAX_VALUE) {
            switch((int) fourCC) {
                case 1:
                case 0x20424752:
                case 0x20424944:
                case 0x20454C52:
                case 0x20524742:
                case 0x31313259:
                case 0x31313459:
                case 0x32315659:
                case 0x32595559:
                case 0x34454C52:
                case 0x344C525F:
                case 0x38454C52:
                case 0x384C525F:
                case 0x39555659:
                case 0x41424752:
                case 0x4247525F:
                case 0x50313459:
                case 0x54424752:
                case 0x5449425F:
                case 0x55595659:
                case 0x56595559:
                case 0x5741525F:
                case 0x59565955:
                    return new FourCCEnc(encGUID, fourCC, Encoding.RAWVIDEO, "Uncompressed video");

                case 0x204E4149:
                case 0x30345649:
                case 0x31345649:
                case 0x32345649:
                case 0x33345649:
                case 0x34345649:
                case 0x35345649:
                case 0x36345649:
                case 0x37345649:
                case 0x38345649:
                case 0x39345649:
                    return new FourCCEnc(encGUID, fourCC, Encoding.INDEO4, "Indeo4 video");
                case 0x30335649:
                case 0x31335649:
                case 0x32335649:
                case 0x33335649:
                case 0x34335649:
                case 0x35335649:
                case 0x36335649:
                case 0x37335649:
                case 0x38335649:
                case 0x39335649:
                    return new FourCCEnc(encGUID, fourCC, Encoding.INDEO3, "Indeo3 video");

                case 0x30355056:
                    return new FourCCEnc(encGUID, fourCC, Encoding.VP5, "On2 VP5 video");
                case 0x30355649:
                    return new FourCCEnc(encGUID, fourCC, Encoding.INDEO5, "Indeo video");
                case 0x30355844:
                case 0x56344D44:
                    return new FourCCEnc(encGUID, fourCC, Encoding.DIVX5, "DivX5 video");

                case 0x30365056:
                case 0x31365056:
                case 0x32365056:
                    return new FourCCEnc(encGUID, fourCC, Encoding.VP6, "On2 VP6 video");
                case 0x30375056:
                case 0x31375056:
                case 0x32375056:
                    return new FourCCEnc(encGUID, fourCC, Encoding.VP7, "On2 VP7 video");

                case 0x31325249:
                case 0x31325452:
                    return new FourCCEnc(encGUID, fourCC, Encoding.INDEO2, "Indeo2 video (Real-Time Video 2)");

                case 0x31435641:
                case 0x34363248:
                case 0x34363258:
                case 0x43564144:
                case 0x48535356:
                    return new FourCCEnc(encGUID, fourCC, Encoding.H264, "H.264 video");

                case 0x31435657:
                    return new FourCCEnc(encGUID, fourCC, Encoding.VC1, "SMPTE 421M standard video (VC-1)");

                case 0x3153534D:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMSCREEN, "Windows Media Screen video");

                case 0x31564933:
                case 0x32564933:
                case 0x58564933:
                    return new FourCCEnc(encGUID, fourCC, Encoding.THREEIVX, "3IVX video");

                case 0x31564944:
                case 0x33564944:
                case 0x34564944:
                case 0x35564944:
                case 0x36564944:
                case 0x58564944:
                    return new FourCCEnc(encGUID, fourCC, Encoding.DIVX, "DivX video");

                case 0x31564D57:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMVIDEO7, "Windows Media Video 7");

                case 0x31626D64:
                case 0x44495641:
                case 0x47504A4D:
                case 0x4A445641:
                case 0x61706A6D:
                case 0x62706A6D:
                case 0x6E525641:
                    return new FourCCEnc(encGUID, fourCC, Encoding.MJPEG, "Motion JPEG video");

                case 0x3234504D:
                case 0x32564944:
                case 0x3334504D:
                case 0x3447504D:
                case 0x7632504D:
                    return new FourCCEnc(encGUID, fourCC, Encoding.MSMPEG4, "MS MPEG 4 video");

                case 0x32505657:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMIMAGE2, "Windows Media Video 9 Image v2");

                case 0x3253344D:
                case 0x34504D46:
                case 0x34504D52:
                case 0x34584448:
                case 0x5334504D:
                case 0x5634504D:
                    return new FourCCEnc(encGUID, fourCC, Encoding.ISOMPEG4, "ISO MPEG 4 video");

                case 0x3253534D:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMSCREEN2, "Windows Media Video 9 Screen");
                case 0x32564D57:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMVIDEO8, "Windows Media Video 8");

                case 0x33363244:
                case 0x33363248:
                case 0x33363249:
                case 0x3336324C:
                case 0x3336324D:
                case 0x33363253:
                case 0x33363255:
                case 0x33363258:
                    return new FourCCEnc(encGUID, fourCC, Encoding.H263, "H.263 video");

                case 0x33564D57:
                case 0x39564D57:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMVIDEO9, "Windows Media Video 9");
                case 0x41564D57:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMVIDEO9ADV, "Windows Media Video 9 Advanced Profile");

                case 0x44495658:
                    return new FourCCEnc(encGUID, fourCC, Encoding.XVID, "XviD video");

                case 0x47504D58:
                    return new FourCCEnc(encGUID, fourCC, Encoding.MPEG1VIDEO, "XING MPEG video");

                case 0x50564D57:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMIMAGE, "Windows Media Video 9 Image");
            }
        }

        // Unknown encoding type.
        return new FourCCEnc(encGUID, fourCC, Encoding.CUSTOM,
                "Unknown video encoding, fourCC: '" + get4CCStr(fourCC) + "'");
    }

    /**
     * Builds the string from the low byte upward, so the least significant byte becomes the first
     * character. Bits above the low 32 are ignored, and zero bytes become NUL characters rather
     * than being dropped; for example, 0x00004241 gives "AB" followed by two NULs.
     */
    private static String get4CCStr(long chars4) {
        String res = "";
        for (int i = 0; i < 4; ++i) {
            res += (char)((chars4 >> (8 * i)) & 0xFF);
        }
        return res;
    }

    /*
     * Video Encodings section.
     *
     */
    static VideoEnc getVideoEncType(String encGUID, String filterName) {
        // A null GUID is handled the same way as in getAudioEncType, keeping the null GUID and
        // naming the filter only when one is given.
        if (encGUID == null) {
            // Unknown video encoding type.
            String msg = "unknown video encoding";
            if (filterName != null) {
                msg += ", filter: " + filterName;
            }
            return new VideoEnc(encGUID, Encoding.CUSTOM, msg);
        }
        VideoEnc res = null;
        // This family goes through getFourCCEncType; a null result from a parse failure is
        // replaced by the CUSTOM fallback below.
        if (encGUID.endsWith("0000-0010-8000-00AA00389B71")) {
            res = getFourCCEncType(encGUID);
        } else if (encGUID.equals("E06D8026-DB46-11CF-B4D1-00805F6CBBEA")) {
            res = new VideoEnc(encGUID, Encoding.MPEG2VIDEO, "MPEG2 video");
        } else if (encGUID.endsWith("524F-11CE-9F53-0020AF0BA770")) {
            // The value -1 stays when parsing fails and matches neither test below, so such a GUID
            // falls through to CUSTOM.
            long wFormatTag = -1;
            try {
                wFormatTag = Long.parseLong(encGUID.substring(0, 8), 16);
            } catch (NumberFormatException e) {
                // should never happen (all guids should be valid)
            }
            // The l suffix makes these long literals. Written as int literals, values with the top
            // bit set would be negative and never equal the positive parsed long.
            if (wFormatTag == 0xE436EB80l ||
                wFormatTag == 0xE436EB81l)
            {
                res = new VideoEnc(encGUID, Encoding.MPEG1VIDEO, "MPEG1 video");
            } else if (wFormatTag >= 0xE436EB78l &&
                       wFormatTag <= 0xE436EB7El)
            {
                // The range is inclusive, covering the seven prefixes E436EB78 through E436EB7E.
                res = new VideoEnc(encGUID, Encoding.RAWVIDEO, "Uncompressed video");
            }
        }

        if (res == null) {
            // Unknown video encoding type.

            final String noEncFmt = "unknown encoding, filter: %s, type: Video, subtype: %s";
            String msg = String.format(noEncFmt, (filterName == null) ? "unknown" : filterName, encGUID);
            res = new VideoEnc(encGUID, Encoding.CUSTOM, msg);
        }
        return res;
    }

    /*
     * Text Encodings section.
     *
     */
    static TextEnc getTextEncType(String encGUID, String filterName) {
        // Both arguments are ignored, so every text stream, including one with a null GUID, is
        // reported as ANSI plain text.
        return new TextEnc(encGUID, Encoding.ANSITEXT, "ANSI plain text");
    }

    /*
     * Locale section.
     *
     */
    static Locale getLocale(String langDefn) {
        // The whole string, lowercased, becomes the language of a Locale with no country or
        // variant, and null passes through as null.
        return (langDefn == null) ? null : new Locale(langDefn.toLowerCase());
    }

    /**
     * Audio result that keeps the subtype GUID it came from; that GUID is null when built from the
     * null-GUID path.
     */
    static class AudioEnc extends EncodingType {
        private String encGUID;

        AudioEnc(String encGUID, Encoding encType, String desc) {
            super(encType, desc);
            this.encGUID = encGUID;
        }
        String getEncGUID() {
            return encGUID;
        }
    }

    /**
     * Audio result for the format-tag family that also holds the parsed numeric tag.
     */
    static class ACMEnc extends AudioEnc {
        private final int wFormatTag;

        ACMEnc(String encGUID, int wFormatTag, Encoding encType, String desc) {
            super(encGUID, encType, desc);
            this.wFormatTag = wFormatTag;
        }
        int getFormatTag() {
            return wFormatTag;
        }
    }

    /**
     * Video result that keeps the subtype GUID it came from; that GUID is null when built from the
     * null-GUID path.
     */
    static class VideoEnc extends EncodingType {
        private String encGUID;

        VideoEnc(String encGUID, Encoding encType, String desc) {
            super(encType, desc);
            this.encGUID = encGUID;
        }
        String getEncGUID() {
            return encGUID;
        }
    }

    /**
     * Video result for the four-character-code family; getFourCCString renders the stored code
     * through get4CCStr, low byte first.
     */
    static class FourCCEnc extends VideoEnc {
        private final long fourCC;

        FourCCEnc(String encGUID, long fourCC, Encoding encType, String desc) {
            super(encGUID, encType, desc);
            this.fourCC = fourCC;
        }
        long getFourCC() {
            return fourCC;
        }
        String getFourCCString() {
            return get4CCStr(fourCC);
        }
    }

    /**
     * Text result that keeps whatever GUID was passed to getTextEncType, null included.
     */
    static class TextEnc extends EncodingType {
        private String encGUID;

        TextEnc(String encGUID, Encoding type, String desc) {
            super(type, desc);
            this.encGUID = encGUID;
        }
        String getEncGUID() {
            return encGUID;
        }
    }
}

package com.sun.media.jmcimpl.plugins.directshow;

import com.sun.media.jmc.type.EncodingType;
import com.sun.media.jmc.type.EncodingType.Encoding;

import java.util.Locale;

class DShowEncodings {

    /**
     * Parses the first 8 hex digits of the GUID as the wave format tag;
     * "00000055-0000-0010-8000-00AA00389B71" gives 0x55. The caller only passes strings that end
     * in a 28-character suffix, so substring(0, 8) cannot run past the end.
     */
    private static ACMEnc getWaveFormatEncType(String encGUID) {
        int wFormatTag;
        try {
            // Eight hex digits above 7FFFFFFF overflow int and throw here, so null is returned and
            // getAudioEncType reports CUSTOM.
            wFormatTag = Integer.parseInt(encGUID.substring(0, 8), 16);
        } catch (NumberFormatException e) {
            // should never happen (all guids should be valid)
            return null;
        }
        // Several tags can map to the same Encoding. Any tag not listed falls through to the
        // CUSTOM result below.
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
            // All of these tags report the same Encoding and description.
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

            // All six tags report VORBIS.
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
        // With a null GUID there is nothing to match. The description names the filter only when
        // one is given.
        if (encGUID == null) {
            // Unknown audio encoding type.
            String msg = "unknown audio encoding";
            if (filterName != null) {
                msg += ", filter: " + filterName;
            }
            return new AudioEnc(encGUID, Encoding.CUSTOM, msg);
        }
        AudioEnc res = null;
        // Only GUIDs with this suffix carry a wave format tag in their first 8 hex digits. The
        // result is an ACMEnc and may be null.
        if (encGUID.endsWith("0000-0010-8000-00AA00389B71")) {
            res = getWaveFormatEncType(encGUID);
        } else if (encGUID.endsWith("524F-11CE-9F53-0020AF0BA770")) {
            // The first 8 characters are compared as text, so the upper-case form must match
            // exactly.
            String wFormatTag = encGUID.substring(0, 8);
            if (wFormatTag.equals("E436EB80") ||
                wFormatTag.equals("E436EB81"))
            {
                res = new AudioEnc(encGUID, Encoding.MPEG1AUDIO, "MPEG1 audio (MP1/MP2)");
            }
        } else if (encGUID.endsWith("DB46-11CF-B4D1-00805F6CBBEA")) {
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

        // Covers a null from getWaveFormatEncType and an unmatched prefix within a known suffix,
        // as well as an unknown suffix.
        if (res == null) {
            // Unknown audio encoding type.

            final String noEncFmt = "unknown encoding, filter: %s, type: Audio, subtype: %s";
            String msg = String.format(noEncFmt, (filterName == null) ? "unknown" : filterName, encGUID);
            res = new AudioEnc(encGUID, Encoding.CUSTOM, msg);
        }
        return res;
    }

    /**
     * Maps a GUID with the base suffix to a FourCCEnc using its first 8 hex digits. Returns null
     * only if those digits don't parse.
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
        // A switch needs an int. Values above Integer.MAX_VALUE skip it and are reported as CUSTOM
        // instead of wrapping to a negative case.
        if (fourCC <= Integer.MAX_VALUE) {
            switch((int) fourCC) {
                case 1:
                case 541214546:
                case 541215044:
                case 541412434:
                case 542263106:
                case 825307737:
                case 825308249:
                case 842094169:
                case 844715353:
                case 876956754:
                case 877417055:
                case 944065618:
                case 944525919:
                case 961893977:
                case 1094862674:
                case 1111970399:
                case 1345401945:
                case 1413629778:
                case 1414087263:
                case 1431918169:
                case 1448695129:
                case 1463898719:
                case 1498831189:
                    return new FourCCEnc(encGUID, fourCC, Encoding.RAWVIDEO, "Uncompressed video");

                case 541999433:
                case 808736329:
                case 825513545:
                case 842290761:
                case 859067977:
                case 875845193:
                case 892622409:
                case 909399625:
                case 926176841:
                case 942954057:
                case 959731273:
                    return new FourCCEnc(encGUID, fourCC, Encoding.INDEO4, "Indeo4 video");
                case 808670793:
                case 825448009:
                case 842225225:
                case 859002441:
                case 875779657:
                case 892556873:
                case 909334089:
                case 926111305:
                case 942888521:
                case 959665737:
                    return new FourCCEnc(encGUID, fourCC, Encoding.INDEO3, "Indeo3 video");

                case 808800342:
                    return new FourCCEnc(encGUID, fourCC, Encoding.VP5, "On2 VP5 video");
                case 808801865:
                    return new FourCCEnc(encGUID, fourCC, Encoding.INDEO5, "Indeo video");
                case 808802372:
                case 1446268228:
                    return new FourCCEnc(encGUID, fourCC, Encoding.DIVX5, "DivX5 video");

                case 808865878:
                case 825643094:
                case 842420310:
                    return new FourCCEnc(encGUID, fourCC, Encoding.VP6, "On2 VP6 video");
                case 808931414:
                case 825708630:
                case 842485846:
                    return new FourCCEnc(encGUID, fourCC, Encoding.VP7, "On2 VP7 video");

                case 825381449:
                case 825381970:
                    return new FourCCEnc(encGUID, fourCC, Encoding.INDEO2, "Indeo2 video (Real-Time Video 2)");

                case 826496577:
                case 875967048:
                case 875967064:
                case 1129726276:
                case 1213420374:
                    return new FourCCEnc(encGUID, fourCC, Encoding.H264, "H.264 video");

                case 826496599:
                    return new FourCCEnc(encGUID, fourCC, Encoding.VC1, "SMPTE 421M standard video (VC-1)");

                case 827544397:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMSCREEN, "Windows Media Screen video");

                case 827738419:
                case 844515635:
                case 1482049843:
                    return new FourCCEnc(encGUID, fourCC, Encoding.THREEIVX, "3IVX video");

                case 827738436:
                case 861292868:
                case 878070084:
                case 894847300:
                case 911624516:
                case 1482049860:
                    return new FourCCEnc(encGUID, fourCC, Encoding.DIVX, "DivX video");

                case 827739479:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMVIDEO7, "Windows Media Video 7");

                case 828534116:
                case 1145656897:
                case 1196444237:
                case 1245992513:
                case 1634757229:
                case 1651534445:
                case 1850889793:
                    return new FourCCEnc(encGUID, fourCC, Encoding.MJPEG, "Motion JPEG video");

                case 842289229:
                case 844515652:
                case 859066445:
                case 877088845:
                case 1983008845:
                    return new FourCCEnc(encGUID, fourCC, Encoding.MSMPEG4, "MS MPEG 4 video");

                case 844125783:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMIMAGE2, "Windows Media Video 9 Image v2");

                case 844313677:
                case 877677894:
                case 877677906:
                case 878199880:
                case 1395937357:
                case 1446269005:
                    return new FourCCEnc(encGUID, fourCC, Encoding.ISOMPEG4, "ISO MPEG 4 video");

                case 844321613:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMSCREEN2, "Windows Media Video 9 Screen");
                case 844516695:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMVIDEO8, "Windows Media Video 8");

                case 859189828:
                case 859189832:
                case 859189833:
                case 859189836:
                case 859189837:
                case 859189843:
                case 859189845:
                case 859189848:
                    return new FourCCEnc(encGUID, fourCC, Encoding.H263, "H.263 video");

                case 861293911:
                case 961957207:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMVIDEO9, "Windows Media Video 9");
                case 1096174935:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMVIDEO9ADV, "Windows Media Video 9 Advanced Profile");

                case 1145656920:
                    return new FourCCEnc(encGUID, fourCC, Encoding.XVID, "XviD video");

                case 1196445016:
                    return new FourCCEnc(encGUID, fourCC, Encoding.MPEG1VIDEO, "XING MPEG video");

                case 1347833175:
                    return new FourCCEnc(encGUID, fourCC, Encoding.WMIMAGE, "Windows Media Video 9 Image");
            }
        }

        // Unknown encoding type.
        return new FourCCEnc(encGUID, fourCC, Encoding.CUSTOM,
                "Unknown video encoding, fourCC: '" + get4CCStr(fourCC) + "'");
    }

    /**
     * Builds a 4-character string with the lowest byte first. For example, 0x44434241 gives
     * "ABCD". Bits above the low 32 are ignored, and zero bytes become '\0' characters.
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
        if (encGUID == null) {
            // Unknown video encoding type.
            String msg = "unknown video encoding";
            if (filterName != null) {
                msg += ", filter: " + filterName;
            }
            return new VideoEnc(encGUID, Encoding.CUSTOM, msg);
        }
        VideoEnc res = null;
        if (encGUID.endsWith("0000-0010-8000-00AA00389B71")) {
            // May return null on a parse failure, which the check below turns into CUSTOM.
            res = getFourCCEncType(encGUID);
        } else if (encGUID.equals("E06D8026-DB46-11CF-B4D1-00805F6CBBEA")) {
            res = new VideoEnc(encGUID, Encoding.MPEG2VIDEO, "MPEG2 video");
        } else if (encGUID.endsWith("524F-11CE-9F53-0020AF0BA770")) {
            // Starting at -1 means a failed parse matches none of the values below and ends as
            // CUSTOM.
            long wFormatTag = -1;
            try {
                wFormatTag = Long.parseLong(encGUID.substring(0, 8), 16);
            } catch (NumberFormatException e) {
                // should never happen (all guids should be valid)
            }
            // The "l" suffix keeps these constants as long. As int literals they would be negative
            // and never equal the parsed value.
            if (wFormatTag == 0xE436EB80l ||
                wFormatTag == 0xE436EB81l)
            {
                res = new VideoEnc(encGUID, Encoding.MPEG1VIDEO, "MPEG1 video");
            } else if (wFormatTag >= 0xE436EB78l &&
                       wFormatTag <= 0xE436EB7El)
            {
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
        return new TextEnc(encGUID, Encoding.ANSITEXT, "ANSI plain text");
    }

    /*
     * Locale section.
     *
     */
    static Locale getLocale(String langDefn) {
        // A null definition gives a null Locale. Otherwise the string is lower-cased and used as
        // the language.
        return (langDefn == null) ? null : new Locale(langDefn.toLowerCase());
    }

    /**
     * Keeps the subtype GUID next to the Encoding so the raw value stays available. The GUID is
     * null when the lookup got a null one.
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
     * Used only for GUIDs with the base suffix. It also keeps the parsed wave format tag.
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
     * Keeps the fourCC as a long because values can exceed Integer.MAX_VALUE.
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

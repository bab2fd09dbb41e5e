/*
 * Maps a URI scheme string to a shared ProtocolType that records which protocol it is. Each of the
 * eight static fields caches one instance, built the first time its scheme is looked up, so later
 * lookups of the same scheme return that same object. getProtocol then exposes the enum value the
 * instance was built with.
 */
package com.sun.media.jmc.type;

/**
 * This class represents a protocol, e.g. file, HTTP, FTP.
 */
public class ProtocolType extends MediaType {

    /**
     * One cached instance per Protocol constant. Each stays null until getTypeForScheme first sees
     * a matching scheme.
     */
    private static ProtocolType FILE;
    private static ProtocolType HTTP;
    private static ProtocolType FTP;
    private static ProtocolType DVD;
    private static ProtocolType RTP;
    private static ProtocolType RTSP;
    private static ProtocolType CDDA;
    private static ProtocolType VCD;

    public enum Protocol {
        FILE, HTTP, FTP,
        DVD, RTP, RTSP,
        CDDA, VCD
    }

    private final Protocol protocol;

    public ProtocolType(Protocol protocol, String description) {
        super(description);
        this.protocol = protocol;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    /**
     * The scheme must be non-null, because it is lowercased before any test, so "FILE" and "file"
     * give the same result. Every protocol except HTTP needs an exact match. HTTP accepts any
     * scheme that starts with "http", so "https" also maps to HTTP. An unrecognised scheme returns
     * null.
     */
    public static ProtocolType getTypeForScheme(String scheme) {
        scheme = scheme.toLowerCase();
        if (scheme.equals("file")) {
            if (FILE == null) {
                FILE = new ProtocolType(Protocol.FILE, "file");
            }
            return FILE;
        }

        if (scheme.startsWith("http")) {
            if (HTTP == null) {
                HTTP = new ProtocolType(Protocol.HTTP, "HTTP");
            }
            return HTTP;
        }

        if (scheme.equals("ftp")) {
            if (FTP == null) {
                FTP = new ProtocolType(Protocol.FTP, "FTP");
            }
            return FTP;
        }

        if (scheme.equals("dvd")) {
            if (DVD == null) {
                DVD = new ProtocolType(Protocol.DVD, "DVD");
            }
            return DVD;
        }

        if (scheme.equals("rtp")) {
            if (RTP == null) {
                RTP = new ProtocolType(Protocol.RTP, "RTP");
            }
            return RTP;
        }

        if (scheme.equals("rtsp")) {
            if (RTSP == null) {
                RTSP = new ProtocolType(Protocol.RTSP, "RTSP");
            }
            return RTSP;
        }

        if (scheme.equals("cdda")) {
            if (CDDA == null) {
                CDDA = new ProtocolType(Protocol.CDDA, "CD");
            }
            return CDDA;
        }

        if (scheme.equals("vcd")) {
            if (VCD == null) {
                VCD = new ProtocolType(Protocol.VCD, "VideoCD");
            }
            return VCD;
        }

        return null; // unsupported scheme
    }
}

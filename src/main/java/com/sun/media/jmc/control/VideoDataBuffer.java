/*
 * Holds one video frame as packed int pixels, with the width, height, row stride, pixel layout and
 * color space needed to read them. Each field is set by the constructor or its own setter and read
 * back by a matching getter; setters assign without any checks.
 */
package com.sun.media.jmc.control;

import java.awt.color.ColorSpace;
import java.nio.IntBuffer;

public class VideoDataBuffer {
    /**
     * Each pixel fills one int, and this enum only names the byte order inside that int; nothing
     * here converts between the two layouts.
     */
    public static enum Format {
        XRGB,   // Format is one byte padding, followed by one byte each of r, g and b.
        XBGR    // Format is one byte padding, followed by one byte each of b, g and r.
    }

    IntBuffer buffer;
    int width;
    int height;
    Format format;
    /**
     * Kept apart from width so that a row in the buffer may be longer than its visible pixels; no
     * relation between the two is enforced here.
     */
    int lineStride;
    ColorSpace colorSpace;

    /**
     * Being private, this constructor leaves the six-argument one as the only way for callers to
     * build an instance.
     */
    private VideoDataBuffer() {}

    /**
     * Stores the given buffer reference and values exactly as passed.
     */
    public VideoDataBuffer(IntBuffer buffer, int width, int height, int lineStride,
                           Format format, ColorSpace colorSpace) {
        this.buffer = buffer;
        this.width = width;
        this.height = height;
        this.lineStride = lineStride;
        this.format = format;
        this.colorSpace = colorSpace;
    }

    public void setBuffer(IntBuffer buffer) {
        this.buffer = buffer;
    }

    public IntBuffer getBuffer() {
        return buffer;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getHeight() {
        return height;
    }

    public void setFormat(Format format) {
        this.format = format;
    }

    public Format getFormat() {
        return format;
    }

    public void setLineStride(int lineStride) {
        this.lineStride = lineStride;
    }

    public int getLineStride() {
        return lineStride;
    }

    public void setColorSpace(ColorSpace colorSpace) {
        this.colorSpace = colorSpace;
    }

    public ColorSpace getColorSpace() {
        return colorSpace;
    }
}

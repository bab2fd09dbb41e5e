package com.sun.media.jmc.type;

/**
 * This class represents a MIME type of media container, e.g. MP4. It also
 * specifies the list of standard file extensions and MIME types of the
 * container.
 */
public class ContainerType extends MediaType {

    private final Container container;
    private String[] extensions;
    private String[] mimeTypes;

    public enum Container {
        AVI, SWF, MOV, OGG, THREEGP, FLV, ASF, MPEG1,
        WAVE, AIFF, AU, MIDI,
        MP4,
        CUSTOM
    }

    public ContainerType(Container container, String name, String[] extensions,
                         String[] mimeTypes) {
        super(name);
        this.container = container;
        // Arrays are stored as given, and the getters return these same arrays.
        this.extensions = extensions;
        this.mimeTypes = mimeTypes;
    }

    /**
     * Returns list of file extensions supported by this container type.
     */
    public String[] getExtensions() {
        return extensions;
    }

    /**
     * Returns list of mime types supported by this container type.
     */
    public String[] getMimeTypes() {
        return mimeTypes;
    }

    /**
     * Returns container format type
     */
    public Container getContainer() { return container; }

    /**
     * Returns string-representation of this object, e.g.
     * "MPEG File Format (*.mpeg, *.mpg)"
     */
    @Override
    public String toString() {
        // Builds e.g. "MPEG File Format (*.mpeg, *.mpg)" from extensions {"mpeg", "mpg"}; null
        // extensions give the description alone, an empty array gives "description ()".
        String res = description;
        if (extensions != null) {
            res += " (";
            // Stops before the last extension so only the last one is written without a trailing
            // ", ".
            for (int i = 0; i < extensions.length - 1; ++i) {
                res += "*." + extensions[i] + ", ";
            }
            if (extensions.length > 0) {
                res += "*." + extensions[extensions.length - 1];
            }
            res += ")";
        }
        return res;
    }
}

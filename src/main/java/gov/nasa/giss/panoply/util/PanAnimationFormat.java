package gov.nasa.giss.panoply.util;

/**
 * The output formats for animations. toString() returns the description, so lists and menus show
 * text such as "PNG Frames".
 */
public enum PanAnimationFormat {

    /** AVI video. */
    AVI("AVI", "AVI Video", true, true),
    /** QuickTime video. */
    QUICKTIME("MOV", "QuickTime (MOV) Video", true, true),
    /** JPEG frames. */
    JPEG("JPEG", "JPEG Frames", false, true),
    /** PNG frames. */
    PNG("PNG", "PNG Frames", false, false),
    /** TIFF frames. */
    TIFF("TIFF", "TIFF Frames", false, false);

    // ---------------------------------------------------------------------------------------------------

    private final String extension_;

    private final String description_;

    /**
     * Video formats write a single file; the others write a sequence of frames.
     */
    private final boolean video_;

    /**
     * JPEG is compressible but not video, so being compressible does not imply being video.
     */
    private final boolean compressible_;

    // ---------------------------------------------------------------------------------------------------

    private PanAnimationFormat(final String extension, final String description, final boolean video, final boolean compressible) {
        extension_ = extension;
        description_ = description;
        video_ = video;
        compressible_ = compressible;
    }

    @Override
    public String toString() {
        return description_;
    }

    /** Gets the file extension associated with a format. */
    public String getExtension() {
        // Extensions are upper case and need not match the constant name; QUICKTIME uses "MOV".
        return extension_;
    }

    /**
     * Gets whether this format is a video format.
     * 
     * @return true if it is a video format
     */
    public boolean isVideo() {
        return video_;
    }

    /**
     * Gets whether a video format is compressible.
     * 
     * @return true if compressible
     */
    public boolean isCompressible() {
        return compressible_;
    }

}

/*
 * Default background colour settings: an auto-colour flag, a pattern code, a main colour triple, a
 * pattern colour triple and picture values.
 */
package com.tordanor.vrsgwt.shared.reportlayout.util;

public interface ColourSelectorConstants {

    public final int BGR_AUTO_COLOUR = 1;
    public final int BGR_PATTERN = 0;
    public final int BGR_COLOUR_RED = 255;
    public final int BGR_COLOUR_GREEN = 255;
    public final int BGR_COLOUR_BLUE = 255;
    /**
     * Unlike the main colour's 255, each pattern channel defaults to 192.
     */
    public final int BGR_COLOUR_PATTERN_RED = 192;
    public final int BGR_COLOUR_PATTERN_GREEN = 192;
    public final int BGR_COLOUR_PATTERN_BLUE = 192;
    public final String BGR_COLOUR_UNDERLINE_PICTURE = "NoPicture";
    public final String BGR_COLOUR_PICTURE_COLOUR = "ffffff";

}

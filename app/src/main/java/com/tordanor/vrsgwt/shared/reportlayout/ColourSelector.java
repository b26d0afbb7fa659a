/*
 * The background colour settings of a layout area: auto-colour flag, pattern, main and pattern
 * colours and picture, starting from the defaults in ColourSelectorConstants.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import com.tordanor.vrsgwt.shared.reportlayout.util.ColourSelectorConstants;

import java.io.Serializable;

/**
 * Implementing the constants interface brings the default names into scope for the initialisers
 * without a prefix.
 */
public class ColourSelector implements Serializable, ColourSelectorConstants {

    private static final long serialVersionUID = 1L;

    /**
     * Every field takes its default from the constants interface. Instances begin with that
     * default colour setup and change only through later assignment.
     */
    private int autoColour = BGR_AUTO_COLOUR;
    private int pattern = BGR_PATTERN;
    private int colourRed = BGR_COLOUR_RED;
    private int colourGreen = BGR_COLOUR_GREEN;
    private int colourBlue = BGR_COLOUR_BLUE;
    /**
     * The pattern colour is held as its own red, green and blue values, separate from the main
     * colour above. Copying one set therefore says nothing about the other.
     */
    private int patternRed = BGR_COLOUR_PATTERN_RED;
    private int patternGreen = BGR_COLOUR_PATTERN_GREEN;
    private int patternBlue = BGR_COLOUR_PATTERN_BLUE;
    private String underlinePicture = BGR_COLOUR_UNDERLINE_PICTURE;
    private String pictureColour = BGR_COLOUR_PICTURE_COLOUR;

    public ColourSelector() {
    }

    /**
     * A new instance is filled field by field from this one. All ten fields are copied, and the
     * two Strings are shared, which is harmless because they are immutable. A new field needs its
     * own line here, or the clone falls back to the default.
     */
    public ColourSelector cloneColourSelector() {
        ColourSelector clonedColourSelector = new ColourSelector();
        clonedColourSelector.autoColour = this.autoColour;
        clonedColourSelector.pattern = this.pattern;
        clonedColourSelector.colourRed = this.colourRed;
        clonedColourSelector.colourGreen = this.colourGreen;
        clonedColourSelector.colourBlue = this.colourBlue;
        clonedColourSelector.patternRed = this.patternRed;
        clonedColourSelector.patternGreen = this.patternGreen;
        clonedColourSelector.patternBlue = this.patternBlue;
        clonedColourSelector.underlinePicture = this.underlinePicture;
        clonedColourSelector.pictureColour = this.pictureColour;
        return clonedColourSelector;
    }
}

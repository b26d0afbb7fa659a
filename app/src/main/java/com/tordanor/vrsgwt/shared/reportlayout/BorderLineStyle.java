/*
 * The border line settings of a layout area: auto-colour flag, weight, pattern, colour, picture
 * and line type, starting from the defaults in BorderLineStyleConstants.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import com.tordanor.vrsgwt.shared.reportlayout.util.BorderLineStyleConstants;

import java.io.Serializable;

/**
 * Implementing the constants interface lets the field initialisers below use the default names
 * without qualifying them.
 */
public class BorderLineStyle implements Serializable, BorderLineStyleConstants {

    private static final long serialVersionUID = 1L;

    /**
     * Each field starts at its default constant. A new instance, including the one made in
     * cloneBorderLineStyle, holds these defaults until it is assigned.
     */
    private int autoColour = BGR_BORDER_LINE_AUTO_COLOUR;
    private double weight = BGR_BORDER_LINE_WIEGHT;
    private int linePattern = BGR_BOR_LINE_PATTERN;
    private int colourRed = BGR_BOR_COLOUR_RED;
    private int colourGreen = BGR_BOR_COLOUR_GREEN;
    private int colourBlue = BGR_BOR_COLOUR_BLUE;
    private String underlinePicture = BGR_BORDER_LINE_COLOUR_UNDERLINE_PICTURE;
    private String lineType = BGR_BOR_LINE_TYPE;

    public BorderLineStyle() {
    }

    /**
     * All eight fields are copied into a fresh instance. Strings are immutable, so sharing
     * underlinePicture and lineType keeps the copy independent. A field added to this class must
     * also be copied here, or the copy will keep its default.
     */
    public BorderLineStyle cloneBorderLineStyle() {
        BorderLineStyle clonedBorderLineStyle = new BorderLineStyle();
        clonedBorderLineStyle.autoColour = this.autoColour;
        clonedBorderLineStyle.weight = this.weight;
        clonedBorderLineStyle.linePattern = this.linePattern;
        clonedBorderLineStyle.colourRed = this.colourRed;
        clonedBorderLineStyle.colourGreen = this.colourGreen;
        clonedBorderLineStyle.colourBlue = this.colourBlue;
        clonedBorderLineStyle.underlinePicture = this.underlinePicture;
        clonedBorderLineStyle.lineType = this.lineType;
        return clonedBorderLineStyle;
    }
}

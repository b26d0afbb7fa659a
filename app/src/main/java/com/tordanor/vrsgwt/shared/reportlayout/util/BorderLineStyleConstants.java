/*
 * Option lists and defaults for border lines: type names, two weight lists, colour parts, and a
 * code that tells table borders from other borders.
 */
package com.tordanor.vrsgwt.shared.reportlayout.util;

import java.util.Arrays;
import java.util.List;

public interface BorderLineStyleConstants {

    /**
     * Arrays.asList gives fixed-size lists, so calling add or remove on any of these lists throws
     * UnsupportedOperationException.
     */
    public final List<String> BGR_BORDER_LINE_TYPES = Arrays.asList("Continuous", "Dot", "Dash", "Dash Dot", "Dash Dot Dot", "None");
    public final List<String> BGR_BORDER_LINE_DEFAULT_WEIGHTS = Arrays.asList("1", "2", "3", "4");
    /**
     * "1.0" sits at both index 3 and index 4, so indexOf("1.0") returns 3.
     */
    public final List<String> BGR_BORDER_LINE_TABLE_WEIGHTS = Arrays.asList("0.25", "0.50", "0.75", "1.0", "1.0", "1.5", "2.25", "3.0", "4.5", "6.0");
    public final int BGR_BORDER_LINE_AUTO_COLOUR = 1;
    public final double BGR_BORDER_LINE_WIEGHT = 2.000000;
    public final int BGR_BOR_LINE_PATTERN = 0;
    public final int BGR_BOR_COLOUR_RED = 0;
    public final int BGR_BOR_COLOUR_GREEN = 0;
    public final int BGR_BOR_COLOUR_BLUE = 0;
    public final String BGR_BORDER_LINE_COLOUR_UNDERLINE_PICTURE = "NoPicture";
    public final String BGR_BOR_LINE_TYPE = "None";

    // Border types
    public final int BGR_BORDER_TABLE = 1;
    public final int BGR_BORDER_OTHER = 2;

}

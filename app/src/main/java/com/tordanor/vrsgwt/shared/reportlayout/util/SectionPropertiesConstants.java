/*
 * Defaults for a report section: paper names and page sizes for each orientation, section, header
 * and footer indents, column count and gap, grid settings, a single-page flag and a zoom level.
 * Implementers also inherit ROUND_VALUES.
 */
package com.tordanor.vrsgwt.shared.reportlayout.util;

public interface SectionPropertiesConstants extends AbstractPropertiesConstant {

    public final String ORIENTATION_PORTRAIT = "Portrait";
    public final String ORIENTATION_LANDSCAPE = "Landscape";
    public final String PAPER_SIZE_A4 = "A4";
    public final String PAPER_SIZE_LETTER = "Letter";
    public final String PAPER_SIZE_CUSTOM = "Custom";
    public final double PAGE_WIDTH_PORTRAIT_A4 = 21.000000;
    public final double PAGE_HEIGHT_PORTRAIT_A4 = 29.7;
    public final double PAGE_WIDTH_PORTRAIT_LETTER = 21.6;
    public final double PAGE_HEIGHT_PORTRAIT_LETTER = 27.9;
    /**
     * Landscape sizes swap the portrait width and height, so A4 portrait 21 x 29.7 becomes
     * landscape 29.7 x 21, and each pair must be changed together.
     */
    public final double PAGE_WIDTH_LANDSCAPE_A4 = 29.7;
    public final double PAGE_HEIGHT_LANDSCAPE_A4 = 21.000000;
    public final double PAGE_WIDTH_LANDSCAPE_LETTER = 27.9;
    public final double PAGE_HEIGHT_LANDSCAPE_LETTER = 21.6;
    public final double SECTION_INDENT_LEFT = 1.000000;
    public final double SECTION_INDENT_RIGHT = 1.000000;
    public final double SECTION_INDENT_TOP = 1.000000;
    public final double SECTION_INDENT_BOTTOM = 1.000000;
    public final boolean SHOW_HEADER = false;
    public final double HEADER_INDENT_LEFT = 1.000000;
    public final double HEADER_INDENT_RIGHT = 1.000000;
    public final double HEADER_INDENT_TOP = 1.000000;
    public final boolean SHOW_FOOTER = false;
    public final double FOOTER_INDENT_LEFT = 1.000000;
    public final double FOOTER_INDENT_RIGHT = 1.000000;
    public final double FOOTER_INDENT_BOTTOM = 1.000000;
    public final int NUMBER_OF_COLOUMNS = 1;
    public final double NUMBER_OF_COLUMNS_GAP = 1.270000;
    public final boolean SNAP_AREAS_TO_GRID = false;
    /**
     * Both grid spacings default to 0.0, while SNAP_AREAS_TO_GRID and SHOW_GRID_SPACING default to
     * false.
     */
    public final double HORIZONTAL_GRID_SPACING = 0.0;
    public final double VERTICAL_GRID_SPACING = 0.0;
    public final boolean SHOW_GRID_SPACING = false;
    public final String GRID_TYPE_LINES = "Lines";
    /**
     * The two grid type strings use different letter case, so an equals check against "Dots" or
     * "LINES" matches neither constant.
     */
    public final String GRID_TYPE_DOTS = "DOTS";
    public final boolean SINGLE_PAGE_SECTION = false;
    public final int ZOOM_LEVEL = 100;

    public final double GRID_SPACING_LESS = 0.1;
    public final double GRID_SPACING_VISIBILITY = 0.5;

}

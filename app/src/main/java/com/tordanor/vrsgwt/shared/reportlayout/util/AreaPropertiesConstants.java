/*
 * Default values for a layout area's indents, justification, position, size, z-order and footnote
 * flag, with ROUND_VALUES inherited for implementers.
 */
package com.tordanor.vrsgwt.shared.reportlayout.util;

public interface AreaPropertiesConstants extends AbstractPropertiesConstant {

    public final int AREA_ID = 0;
    /**
     * AREA_ID, AREA_UID and AREA_NEXTID all default to 0, so these fields alone cannot tell
     * default areas apart.
     */
    public final int AREA_UID = 0;
    public final double AREA_LEFT_INDENT = 0.5;
    public final double AREA_RIGHT_INDENT = 0.5;
    public final double AREA_TOP_INDENT = 0.5;
    public final double AREA_BOTTOM_INDENT = 0.5;
    public final String AREA_HORIZONTAL_JUSTIFICATION = "Left";
    public final int AREA_FLOW_AREA = 0;

    public final int AREA_X_POSITION = 0;
    public final int AREA_Y_POSITION = 0;
    public final int AREA_WIDTH = 6;
    public final int AREA_HEIGHT = 8;

    public final int AREA_ZORDER = 1;

    public final int AREA_NEXTID = 0;

    public final boolean AREA_FOOTNOTE = false;

}

package com.tordanor.vrs.dgs.api.ri;

/**
 * This class contains the constants used for the rendering instructions.
 *
 */
public class RIConstants {
    /**
     * Constant for Rendering Instruction type general.
     */
    public static final String RIT_GENERAL = "General";

    /**
     * Constant for Rendering Instruction type grid.
     */
    public static final String RIT_GRID = "Grid";

    /**
     * Constant for Rendering Instruction type WRS.
     */
    public static final String RIT_WRS = "WRS";

    /**
     * Constant for delete column.
     */
    public static final String RI_DELETE_COLUMN = "Delcol";

    /**
     * Constant for delete component.
     */
    public static final String RI_DELETE_COMPONENT = "Delcomp";

    /**
     * Constant for delete section.
     */
    public static final String RI_DELETE_SECTION = "Delsect";

    /**
     * Constant for delete table rows.
     */
    public static final String RI_DELETE_TABLE_ROWS = "Deltabrow";

}

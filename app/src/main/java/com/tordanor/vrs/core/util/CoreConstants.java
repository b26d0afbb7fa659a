/*
 * Defines shared integer and string constants in separate groups: entity kinds 0 to 4, row and
 * entry change states 4 to 10, permission levels 0 to 2, -1 for an unselected component, two
 * permission column names and a token string. Values repeat across groups (4 is both GLOBAL_ENTITY
 * and ROW_INSERTED), so a number only has meaning when compared within its own group.
 */
package com.tordanor.vrs.core.util;

public class CoreConstants
{
	public final static int SECONDARY_ENTITY        =   0;
	public final static int PRIMARY_ENTITY          =   1;
	public final static int SYSTEM_DATE_ENTITY      =   2;
	public final static int SYSTEM_LANGUAGE_ENTITY  =   3;
	public final static int GLOBAL_ENTITY           =   4;

    public static final int ROW_INSERTED            =   4;
    public static final int ROW_DELETED             =   5;
    public static final int ROW_UPDATED             =   6;
	public static final int NEW_ENTRY               =   7;
	public static final int MODIFIED_ENTRY          =   8;
    public static final int DELETED_ENTRY           =   9;
    public static final int UNCHANGED_ENTRY         =   10;
    
    public static final int NO_PERMISSION           =   0;
	public static final int VIEW_PERMISSION         =   1;
    public static final int UPDATE_PERMISSION       =   2;
    
    public static final int COMPONENT_UNSELECTED    =   -1;
    
    public static final String VIEW_PERMISSIONS_COLUMN = "VIEW_PERMISSIONS";
    public static final String UPDATE_PERMISSIONS_COLUMN = "UPDATE_PERMISSIONS";
    
    public static final String MISSING_REF_ENTITY_TOKEN = "[MISSINGREFERENCEENTITY]";
}

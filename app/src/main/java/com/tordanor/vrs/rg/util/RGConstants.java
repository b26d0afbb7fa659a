/*
 * Named integer codes shared across modules. The groups reuse the same numbers, for example STATUS
 * and COMPONENT_PREVIEW_NM are both 2, so a value has meaning only within its own group. They
 * cover record attributes, sort direction, preview kinds used in cleanup, table kinds, a cleanup
 * delay, a pool type and sign-off states.
 */
package com.tordanor.vrs.rg.util;

/**
 * This class contains static final variables which are used across modules/packages.
 */

public class RGConstants
{
    /* VRM Specific */
    public  static final int STATUS                  = 2;                                                                                            
    public  static final int STATUS_DATE             = 3;                                                                                            
    public  static final int OWNER                   = 4;                                                                                            
    public  static final int SIGNED_OFF              = 5;
    public  static final int LOCKED                  = 6;                                                                                         
    public  static final int NOTES                   = 7;                                                                                         
    public  static final int TEMPLATE_OWNER          = 8;
    public  static final int REPORT_DATE             = 9;
    
    /**
     * Sort direction codes, kept apart from the attribute codes above.
     */
    public  static final int ASCENDING               = 100;
    public  static final int DESCENDING              = 101;
    
    /* Clean up Specific */
    public static final int REPORT_PREVIEW_NM        = 1;    
    public static final int COMPONENT_PREVIEW_NM     = 2;
    public static final int STYLE_PREVIEW_NM         = 3;
    public static final int REPORT_COMPONENT_PREVIEW_NM = 4;
    public static final int REPORT_SECTION_PREVIEW_NM = 5;
    public static final int DATA_PREVIEW_NM          = 6;
    public static final int GEN_REPORT_NM            = 0;
    
    public static final int COMP_TABLE               = 1;
    public static final int STYLE_TABLE              = 2;                                               
    public static final int WIDGET_TABLE             = 3;                        
    public static final int REPORT_TABLE             = 4;                             
    
    public static final int VRS_CLEANUP_DELAY        = -2;
    
    /**
     * Used as an index into RGPoolsContainer's pool array, which has only one slot, so this must
     * stay 0.
     */
    public static final int DGS_POOL_TYPE            = 0;
    
    //Signoff status analogs in RG. Remember to change if changed in VRM
    public static final int RG_SIGNOFF_STATUS_REJ = 0;
    public static final int   RG_SIGNOFF_STATUS_PEND = 1;
    public static final int   RG_SIGNOFF_STATUS_APPR = 2;
}

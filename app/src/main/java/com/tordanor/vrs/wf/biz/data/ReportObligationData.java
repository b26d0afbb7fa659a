/*
 * Carries one row of obligation status data: a status id, its name and a count, all stored as
 * given with no checks.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class ReportObligationData extends ViewCompData
{
    private int               iStatusId;
    private String            strStatusName;
    /**
     * Starts at 0; nothing here ties it to the id or name or stops it from being negative.
     */
    private int               iStatusCount;

    public ReportObligationData ()
    {
    }

    //
    // Accessors
    //
    public int getStatusId ()
    {
        return iStatusId;
    }
    
    public void setStatusId (int iStatId)
    {
        iStatusId = iStatId;
    }

    public String getStatusName ()
    {
        return strStatusName;
    }
    
    public void setStatusName (String strStatName)
    {
        strStatusName = strStatName;
    }
    
    public int getStatusCount ()
    {
        return iStatusCount;
    }
    
    public void setStatusCount (int iStatCount)
    {
        iStatusCount = iStatCount;
    }
}

/*
 * Describes one report definition together with its primary entity: the report's id and name, and
 * the entity's name, key, description, id and row id. It is a plain bean on top of ViewCompData,
 * with one setter per field and no logic or checks.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class ReportEntityData extends ViewCompData
{
    
    /**
     * Read and written through getReportDefinitionId and setReportDefinitionId.
     */
    private int                 iReportDefId;
    private String              strReportName;
    private String              strPrimaryEntityName;
    private String              strPrimaryEntityKey;
    private String              strPrimaryEntityDescription;
    /**
     * The integer id and the string key here are separate fields, and setting one never fills in
     * the other.
     */
    private int                 iPrimaryEntityId;
    private int                 iPrimaryEntityRowId;
    /** Creates a new instance of ReportEntityData */
    public ReportEntityData ()
    {
    }

    public int getReportDefinitionId ()
    {
        return iReportDefId;
    }
    
    public void setReportDefinitionId (int iRepDefId)
    {
        iReportDefId = iRepDefId;
    }
    
    public String getReportName ()
    {
        return strReportName;
    }
    
    public void setReportName (String strRepName)
    {
        this.strReportName = strRepName;
    }
    
    public String getPrimaryEntityName ()
    {
        return strPrimaryEntityName;
    }
    
    public void setPrimaryEntityName (String strPrimEntityName)
    {
        this.strPrimaryEntityName = strPrimEntityName;
    }
    
    public String getPrimaryEntityDescription ()
    {
        return strPrimaryEntityDescription;
    }
    
    public void setPrimaryEntityDescription (String strPrimEntityDescription)
    {
        this.strPrimaryEntityDescription = strPrimEntityDescription;
    }
    
    public String getPrimaryEntityKey ()
    {
        return strPrimaryEntityKey;
    }
    
    public void setPrimaryEntityKey (String strPrimEntityKey)
    {
        this.strPrimaryEntityKey = strPrimEntityKey;
    }

    public int getPrimaryEntityId ()
    {
        return iPrimaryEntityId;
    }
    
    public void setPrimaryEntityId (int iEntityId)
    {
        this.iPrimaryEntityId = iEntityId;
    }
    
    public int getPrimaryEntityRowId ()
    {
        return iPrimaryEntityRowId;
    }
    
    public void setPrimaryEntityRowId (int iEntityRowId)
    {
        this.iPrimaryEntityRowId = iEntityRowId;
    }    
}

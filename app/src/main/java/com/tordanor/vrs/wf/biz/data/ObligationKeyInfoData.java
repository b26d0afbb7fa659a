/*
 * Carries the key settings of one obligation as a mutable bean: the roles that sign off on it and
 * own its production, notes, instructions, a locked count, a sequence, a required-by formula, a
 * content filter and a display name. Two nested containers, a ViewObligationsData and a
 * ViewDataListData, are built with the object, so their getters return an instance before any
 * setter runs. Each accessor reads or writes only its own field, with no validation and no derived
 * values. Callers share the exact objects they pass in and get back.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;

public class ObligationKeyInfoData extends SuperData
{
    private static final long serialVersionUID = 1L;

    /**
     * Built eagerly so getViewObligationsData never returns null unless a caller later sets null.
     */
    private ViewObligationsData obligationData = new ViewObligationsData();
    /**
     * Held as an int rather than a boolean; the class accepts any value and returns it unchanged,
     * so the meaning of each value is left to callers.
     */
    private int                 iSignOffRoleReqdFlg;
    private int                 iSignOffRoleID;
    /**
     * The getter and setter for this field are spelled getProductionOwnerRoleID and
     * setProductionOwnerRoleID; the field name differs only in spelling.
     */
    private int                 iProductnOwnerRoleID;
    private String              strNotes;
    private String              strInstructions;
    private int                 iLockedCount;
    private String              strSignOffRoleName;
    private String              strSignOffRoleCode;
    private String              strProductionOwnerRoleName;
    private String              strProductionOwnerRoleCode;
    private int                 iSeq;
    private String              strReqByFormula;
    private int                 iUserId;
    /**
     * Like obligationData, created up front so getViewDataListData returns a usable instance on a
     * fresh object.
     */
    private ViewDataListData    entityFldValLD = new ViewDataListData();
    private int                 iContentFilterId;
    private String              contentFilterName;
    private String              obligationName;

    public ViewObligationsData getViewObligationsData ()
    {
        return obligationData;
    }

    public void setViewObligationsData (ViewObligationsData obligationData)
    {
        // Replaces the reference, not its contents, so later changes the caller makes to the
        // passed object show through this bean too.
        this.obligationData = obligationData;
    }

    public ViewDataListData getViewDataListData ()
    {
        return entityFldValLD;
    }

    public void setViewDataListData (ViewDataListData entityFldValLD)
    {
        // Passing null here drops the default instance, and getViewDataListData then returns null.
        this.entityFldValLD = entityFldValLD;
    }

    public int getSignOffRoleReqdFlg ()
    {
        return iSignOffRoleReqdFlg;
    }

    public void setSignOffRoleReqdFlg (int intSignOffRoleReqdFlg)
    {
        iSignOffRoleReqdFlg = intSignOffRoleReqdFlg;
    }

    public int getSignOffRoleID ()
    {
        return iSignOffRoleID;
    }

    public void setSignOffRoleID (int intSignOffRoleID)
    {
        iSignOffRoleID = intSignOffRoleID;
    }

    public int getProductionOwnerRoleID ()
    {
        return iProductnOwnerRoleID;
    }

    public void setProductionOwnerRoleID (int intProductOwnerRoleID)
    {
        iProductnOwnerRoleID = intProductOwnerRoleID;
    }

    public String getNotes ()
    {
        return strNotes;
    }

    public void setNotes (String strNotes)
    {
        this.strNotes = strNotes;
    }

    public String getInstructions ()
    {
        return strInstructions;
    }

    public void setInstructions (String strInstructions)
    {
        this.strInstructions = strInstructions;
    }

    public int getLockedCount ()
    {
        return iLockedCount;
    }

    /**
     * Stored as given; nothing here stops a negative count or ties it to other fields.
     */
    public void setLockedCount (int iLockedCount)
    {
        this.iLockedCount = iLockedCount;
    }

    public String getSignOffRoleName ()
    {
        return strSignOffRoleName;
    }

    public void setSignOffRoleName (String strSignOffRoleName)
    {
        this.strSignOffRoleName = strSignOffRoleName;
    }

    public String getProductionOwnerRoleName ()
    {
        return strProductionOwnerRoleName;
    }

    public void setProductionOwnerRoleName (String strProductionOwnerRoleName)
    {
        this.strProductionOwnerRoleName = strProductionOwnerRoleName;
    }

    public int getSeq ()
    {
        return iSeq;
    }

    public void setSeq (int iSeq)
    {
        this.iSeq = iSeq;
    }

    public String getReqByFormula ()
    {
        return strReqByFormula;
    }

    public void setReqByFormula (String strReqByFormula)
    {
        this.strReqByFormula = strReqByFormula;
    }

    /**
     * Overrides the SuperData accessor and answers from this class's own iUserId, which is 0 until
     * setUserId is called.
     */
    @Override
    public int getUserId ()
    {
        return iUserId;
    }

    @Override
    public void setUserId (int iUserId)
    {
        this.iUserId = iUserId;
    }

    public int getContentFilterId ()
    {
        return iContentFilterId;
    }

    /**
     * The parameter is named without the i prefix but lands in iContentFilterId; the filter's name
     * is kept separately in contentFilterName and is not derived from the id.
     */
    public void setContentFilterId (int contentFilterId)
    {
        this.iContentFilterId = contentFilterId;
    }

    public String getObligationName ()
    {
        return obligationName;
    }

    public void setObligationName (String obligationName)
    {
        this.obligationName = obligationName;
    }

    public void setSignOffRoleCode (String strSignOffRoleCode)
    {
        this.strSignOffRoleCode = strSignOffRoleCode;
    }

    public String getSignOffRoleCode ()
    {
        return strSignOffRoleCode;
    }

    public void setProductionOwnerRoleCode (String strProductionOwnerRoleCode)
    {
        this.strProductionOwnerRoleCode = strProductionOwnerRoleCode;
    }

    public String getProductionOwnerRoleCode ()
    {
        return strProductionOwnerRoleCode;
    }

    public void setContentFilterName (String contentFilterName)
    {
        this.contentFilterName = contentFilterName;
    }

    public String getContentFilterName ()
    {
        return contentFilterName;
    }
}

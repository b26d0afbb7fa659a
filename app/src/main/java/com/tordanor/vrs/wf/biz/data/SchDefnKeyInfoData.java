/*
 * Gathers the key information for a schedule definition: its obligations and roles as list data,
 * notes, a generation class string, the ScheduleDefnData itself, a user id and a sequence. Three
 * flags record whether the definition has running schedules, active schedules or defined
 * packaging. A separate flag, along with add and remove id strings, lets a caller send obligation
 * changes as deltas instead of a full list. Nested objects are built up front, and every accessor
 * only reads or replaces a field.
 */
package com.tordanor.vrs.wf.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompListData;

import java.io.Serializable;

public class SchDefnKeyInfoData extends SuperData implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Built eagerly, like roleLD and schDefnData, so their getters return instances on a new
     * object.
     */
    private ViewCompListData obligationLD = new ViewCompListData();
    private String           strNotes = null;
    /**
     * Starts as a fixed package-name string, not null; getGenerationClass returns it until
     * setGenerationClass replaces it.
     */
    private String           strGenerationClass = "com.tordanor.vrs.util";
    private ViewCompListData roleLD = new ViewCompListData();
    private ScheduleDefnData schDefnData = new ScheduleDefnData();
    private int              iUserId;
    private int              iSeq;

    /**
     * The three status flags start false, and this class never computes them.
     */
    private boolean          runningSchedulesFlag;
    private boolean          activeSchedulesFlag;
    private boolean          packagingDefinedFlag;

    /**
     * When this is true, addObligationIds and removeObligationIds are meant to carry the
     * obligation changes; this class does not enforce that link, parse the strings, or clear
     * obligationLD.
     */
    private boolean          useObligationDeltasWhenPersisting;
    private String           addObligationIds;
    private String           removeObligationIds;
    

    public ViewCompListData getObligationLD ()
    {
        return obligationLD;
    }

    public void setObligationLD (ViewCompListData obligationLD)
    {
        this.obligationLD = obligationLD;
    }

    public boolean isUseObligationDeltasWhenPersisting ()
    {
        return useObligationDeltasWhenPersisting;
    }

    public void setUseObligationDeltasWhenPersisting (boolean useObligationDeltasWhenPersisting)
    {
        this.useObligationDeltasWhenPersisting = useObligationDeltasWhenPersisting;
    }

    public String getAddObligationIds ()
    {
        return addObligationIds;
    }

    public void setAddObligationIds (String addObligationIds)
    {
        this.addObligationIds = addObligationIds;
    }

    public String getRemoveObligationIds ()
    {
        return removeObligationIds;
    }

    public void setRemoveObligationIds (String removeObligationIds)
    {
        this.removeObligationIds = removeObligationIds;
    }

    public String getNotes ()
    {
        return strNotes;
    }

    public void setNotes (String strNotes)
    {
        this.strNotes = strNotes;
    }

    public String getGenerationClass ()
    {
        return strGenerationClass;
    }

    public void setGenerationClass (String strGenerationClass)
    {
        this.strGenerationClass = strGenerationClass;
    }

    public ViewCompListData getRoleLD ()
    {
        return roleLD;
    }

    public void setRoleLD (ViewCompListData roleLD)
    {
        this.roleLD = roleLD;
    }

    public ScheduleDefnData getSchDefnData ()
    {
        return schDefnData;
    }

    public void setSchDefnData (ScheduleDefnData schDefnData)
    {
        this.schDefnData = schDefnData;
    }

    public int getSeq ()
    {
        return iSeq;
    }

    public void setSeq (int iSeq)
    {
        this.iSeq = iSeq;
    }

    /**
     * Overrides the SuperData accessor and answers from this class's own iUserId, which is 0 until
     * setUserId is called.
     */
    @Override
    public int getUserId()
    {
        return iUserId;
    }

    @Override
    public void setUserId(int iUserId)
    {
        this.iUserId = iUserId;
    }
    public boolean getRunningSchedulesFlag()
    {
        return runningSchedulesFlag;
    }

    public void setRunningSchedulesFlag(boolean runningSchedulesFlag)
    {
        this.runningSchedulesFlag = runningSchedulesFlag;
    }

    public boolean getActiveSchedulesFlag()
    {
        return activeSchedulesFlag;
    }

    public void setActiveSchedulesFlag(boolean activeSchedulesFlag)
    {
        this.activeSchedulesFlag = activeSchedulesFlag;
    }

    public boolean getPackagingDefinedFlag()
    {
        return packagingDefinedFlag;
    }

    public void setPackagingDefinedFlag(boolean packagingDefinedFlag)
    {
        this.packagingDefinedFlag = packagingDefinedFlag;
    }
}

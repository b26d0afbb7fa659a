/*
 * Extends ViewCompData with entity and screen type strings, a sync status string and a sync flag,
 * each behind a getter and setter.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.ViewCompData;

public class EntityCompData extends ViewCompData 
{
    String strEntityType = null;
    String strScreenType = null;
    /**
     * Sync status starts as an empty string and the flag as false, while the two type strings stay
     * null until set.
     */
    String strSyncStatus = "";
    boolean syncEntity = false;

	public String getEntityType()
	{
		return strEntityType;
	}

	public void setEntityType(String strTmpEntityType)
	{
		this.strEntityType = strTmpEntityType;
	}
	
	public String getScreenType()
	{
		return strScreenType;
	}

	public void setScreenType(String strTmpScreenType)
	{
		this.strScreenType = strTmpScreenType;
	}

	/**
	 * @return the strSyncStatus
	 */
	public String getSyncStatus() {
		return strSyncStatus;
	}

	/**
	 * @param strTmpSyncStatus the strSyncStatus to set
	 */
	public void setSyncStatus(String strTmpSyncStatus) {
		this.strSyncStatus = strTmpSyncStatus;
	}

    public void setSyncEntity(boolean sync)
    {
        syncEntity = sync;
    }

    public boolean getSyncEntity()
    {
        return syncEntity;
    }

}

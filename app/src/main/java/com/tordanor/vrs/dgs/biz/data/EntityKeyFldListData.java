/*
 * Bundles, for one entity, its key information, a list of entity data and an integer max data
 * permission, each set and returned unchanged with no checks linking them.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityKeyInfoData;

/**
 * This class is used to hold a list of EntityKeyFields
 */
public class EntityKeyFldListData extends SuperData
{
	/**
	 * Member variables for this class.
	 */
	private EntityKeyInfoData entityInfo;
	/**
	 * Maximum data permission as an int; 0 until setMaxDataPerm is called.
	 */
	private int  iMaxDataPerm;
	/**
	 * Entity data list; null until setEntityData is called, and the getter returns the same object
	 * that was set.
	 */
	private EntityDataListData entityDataLD;
	
	/**
	 * @return entityInfo : the entityInfo
	 */
	public EntityKeyInfoData getEntityInfo()
	{
		return entityInfo;
	}
	
	/**
	 * @param entityInfo : <code>EntityKeyInfoData</code>.
	 */
	public void setEntityInfo(EntityKeyInfoData entityInfo)
	{
		this.entityInfo = entityInfo;
	}

	/**
	 * @return iMaxDataPerm : the max data permission
	 */
	public int getMaxDataPerm()
	{
		return iMaxDataPerm;
	}
	
	/**
	 * @param iInputMaxDataPerm : <code>int</code>.
	 */
	public void setMaxDataPerm(int iInputMaxDataPerm)
	{
		this.iMaxDataPerm = iInputMaxDataPerm;
	}

	/**
	 * @return entityDataLD : the EntityDataListData
	 */
	public EntityDataListData getEntityData()
	{
		return entityDataLD;
	}

	/**
	 * @param entityDataLD : <code>EntityDataListData</code>.
	 */
	public void setEntityData(EntityDataListData entityDataLD)
	{
		this.entityDataLD = entityDataLD;
	}	
}

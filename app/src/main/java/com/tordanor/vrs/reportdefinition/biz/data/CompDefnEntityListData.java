/*
 * Keeps an ordered list of CompDefnEntityData entries for the component definition in iCompDefnID,
 * with append, indexed get and set, size and a lookup by entity name.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class CompDefnEntityListData extends SuperData{
	
	private static final long serialVersionUID = 1L;
	private ArrayList<CompDefnEntityData> alCompDefnEntities = 
							new ArrayList<CompDefnEntityData>();
	
	private int	iCompDefnID;
	

	/**
	 * @return Returns the alCompDefnEntities.
	 */
	public ArrayList<CompDefnEntityData> getAlCompDefnEntities() {
		// Both the getter and the setter share the list reference itself rather than copying it,
		// so changes made on either side show here.
		return alCompDefnEntities;
	}

	/**
	 * @param newAlCompDefnEntities The alCompDefnEntities to set.
	 */
	public void setAlCompDefnEntities(
			ArrayList<CompDefnEntityData> newAlCompDefnEntities) {
		alCompDefnEntities = newAlCompDefnEntities;
	}
	
	public int getSize()
	{
		return alCompDefnEntities.size();
	}
	public CompDefnEntityData getEntityDataAt(int iIndex)
	{
		return alCompDefnEntities.get(iIndex);
	}
	
	public CompDefnEntityData getEntityDataByEntityName(String strEntityName)
	{
		CompDefnEntityData compEntityData=null;
		if(alCompDefnEntities != null)
		{
			if (!alCompDefnEntities.isEmpty())
			{
				// Scans in list order and returns the first entry whose getEntityName equals
				// strEntityName, so when names repeat the earlier entry wins.
				for(int i=0; i < alCompDefnEntities.size(); i++)
				{
					CompDefnEntityData entityData = alCompDefnEntities.get(i);
					if(entityData.getEntityName().equals(strEntityName))
					return entityData;
				}
			}
			
			
		}
		
		return compEntityData;
		
	}

    
    public void setEntityDataAt(int iIndex, CompDefnEntityData entity)
    {
        // Replaces the entry at an existing index only; ArrayList.set throws
        // IndexOutOfBoundsException when iIndex is not below getSize().
        alCompDefnEntities.set(iIndex, entity);
    }

	public void add(CompDefnEntityData entity)
	{
		alCompDefnEntities.add(entity);
	}
	
	public int getICompDefnID() {
		return iCompDefnID;
	}

	public void setICompDefnID(int newICompDefnID) {
		iCompDefnID = newICompDefnID;
	}
}

/*
 * Keeps each InputRSTData key paired with its DSInstanceListData in a HashMap. A lookup by key is
 * direct. Lookups by source id or by master flag scan the keys instead. The list getters walk the
 * key set too, so their order is whatever the HashMap iteration order is.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Contains Input Instances
 **/
public class InputInstancesListData extends SuperData
{
	private static final long serialVersionUID = 1720082547175298205L;
	
	/**
	 * HashMap of Input Instances (children) against InputDST (InputRSTData) 
	 */
	private HashMap<InputRSTData,DSInstanceListData> hmpInputInstances = new HashMap<InputRSTData,DSInstanceListData>();
			
	public void addInstance(InputRSTData inputDSData,DSInstanceListData dsInstanceLD)
	{
		// HashMap.put replaces the value already stored under an equal key, so re-adding an input
		// overwrites its instance list rather than adding a second one.
		hmpInputInstances.put(inputDSData, dsInstanceLD); 
	}

	public DSInstanceListData getInstanceOf(InputRSTData inputDSData)
	{
		return hmpInputInstances.get(inputDSData);
	}
	
	/**
	 * Linear scan that returns the value of the first key whose getInoutSourceID matches, or null
	 * if none does; with duplicate ids, which match wins depends on HashMap order.
	 */
	public DSInstanceListData getInstanceOf(int  iInputDSId)
	{
		InputRSTData inputDSData = null;
		DSInstanceListData dsInstanceLD = null;		
		Iterator<InputRSTData> itrDSKeys = hmpInputInstances.keySet().iterator();
		while(itrDSKeys.hasNext())
		{
			inputDSData = itrDSKeys.next();
			if (inputDSData.getInoutSourceID() == iInputDSId)
			{
				dsInstanceLD = hmpInputInstances.get(inputDSData);
				break;
			}				
		}
		return dsInstanceLD;
	}

	public DSInstanceListData getMasterInstance()
	{
		InputRSTData inputDSData = null;
		DSInstanceListData masterInstanceLD = null;		
		Iterator<InputRSTData> itrDSKeys = hmpInputInstances.keySet().iterator();
		while(itrDSKeys.hasNext())
		{
			inputDSData = itrDSKeys.next();
			// Any nonzero getIsMaster value counts as master; returns null when no key is flagged
			// or the map is empty.
			if (inputDSData.getIsMaster()!=0)
			{
				masterInstanceLD = hmpInputInstances.get(inputDSData);
				break;
			}				
		}
		return masterInstanceLD;
	}

	public int getInputCount()
	{
		int iInputCount = 0;
		if (hmpInputInstances!=null)
		{
			iInputCount = hmpInputInstances.size();
		}
		return iInputCount;
	}
	
	public ArrayList<String> getInputDSTIds()
	{
		ArrayList<String> alDSTIds = new ArrayList<String>();
		InputRSTData inputDSData = null;
		Iterator<InputRSTData> itrDSKeys = hmpInputInstances.keySet().iterator();
		while(itrDSKeys.hasNext())
		{
			inputDSData = itrDSKeys.next();
			// Each source id becomes its decimal string, e.g. 7 gives "7".
			alDSTIds.add(String.valueOf(inputDSData.getInoutSourceID()));
		}
		return alDSTIds;
	}
	
	public ArrayList<InputRSTData> getInputDSTData()
	{
		ArrayList<InputRSTData> alDSTIds = new ArrayList<InputRSTData>();
		InputRSTData inputDSData = null;
		Iterator<InputRSTData> itrDSKeys = hmpInputInstances.keySet().iterator();
		while(itrDSKeys.hasNext())
		{
			inputDSData = itrDSKeys.next();
			alDSTIds.add(inputDSData);
		}
		return alDSTIds;
	}
	
	public ArrayList<Integer> getInputDSTInstanceIds()
	{
		ArrayList<Integer> alDSTInstanceIds = new ArrayList<Integer>();

		InputRSTData inputDSData = null;
		DSInstanceListData instanceData = null;
		Iterator<InputRSTData> itrDSKeys = hmpInputInstances.keySet().iterator();
		while(itrDSKeys.hasNext())
		{
			inputDSData = itrDSKeys.next();
			instanceData = hmpInputInstances.get(inputDSData);
			// Each entry adds its own instance id followed by its underlying ids, e.g. id 10 with
			// underlying [11, 12] adds 10, 11, 12, so the result can be longer than getInputCount;
			// every stored value must be non-null here.
			alDSTInstanceIds.add(new Integer(instanceData.getDSInstanceID()));
			alDSTInstanceIds.addAll(instanceData.getUnderlyingDSInstanceIds());
		}
		
		return alDSTInstanceIds;
	}

}

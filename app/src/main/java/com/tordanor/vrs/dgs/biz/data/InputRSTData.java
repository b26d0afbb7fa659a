package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

/**
 * Input Dataset Template
 **/
public class InputRSTData extends SuperData
{
	/**
	 * Output view master ID.
	 */
	private int iDstId;

	/**
	 * Output view entity ID
	 */
	private int iEntityID;
		
	/**
	 * Input consumed view ID of the referencing entity
	 */
	private int iInoutSourceID;
	
	// For RST Parent Entity
	/*
	 * Input Source Type of the entities.
	 */
	private int iInputSourceType;
	
	/*
	 * This has the Input Source Code of the entity for which Input Instances has to be retrieved 
	 */
	private String strInputSourceCode;
	
	/*
	 * Permission to above  'iInputSourceType' specified input view "Type" to input view "Instance"
	 * physical link. This link is defined in input consumption
	 */
	private int iInputSourcePermission;
	
	/**
	 * Non-zero if the input consumed view is the master
	 */
	private int iIsMaster;
		
	/**
	 * Reference entity ID to which input view being consumed belongs to. It will 
	 * be same as iEntityID if it is a usual entity. If it is containment entity containing
	 * a reference entity then iEntityID would be of containment and iReferenceEntityID
	 * would be of the reference entity 
	 */
	private int iReferenceEntityID;
	
	private String strDSTName;

	private String strRSTName;

	private String strDSTCode;

	private String strRSTCode;
	
	/**
	 * Entity description XML
	 */
	private String strEntDescXML;
	
	/**
	 * ArrayList of Entity IDs, of the consuming views, which refer to data in this input view 
	 */
	private ArrayList alDSTEntityIds;
	
	/**
	 * @return Returns the dstId.
	 */
	public final int getDstId() 
	{
		return iDstId;
	}
	
	/**
	 * @return Returns the strDSTName.
	 */
	public final String getDSTName() 
	{
		return strDSTName;
	}

	/**
	 * @return Returns the strDSTCode.
	 */
	public final String getDSTCode() 
	{
		return strDSTCode;
	}
	
	/**
	 * @return Returns the iEntityID.
	 */
	public final int getEntityID()
	{
		return iEntityID;
	}

	/**
	 * @return Returns the iInoutSourceID.
	 */
	public final int getInoutSourceID()
	{
		return iInoutSourceID;
	}

	/**
	 * @return Returns the iInputSourceType.
	 */
	public final int getInputSourceType()
	{
		return iInputSourceType;
	}

	/**
	 * @return Returns the iIsMaster.
	 */
	public final int getIsMaster()
	{
		return iIsMaster;
	}
	
	/**
	 * @return Returns the iReferenceEntityID.
	 */
	public final int getReferenceEntityID()
	{
		return iReferenceEntityID;
	}

	/**
	 * @return Returns the strRSTName.
	 */
	public final String getRSTName()
	{
		return strRSTName;
	}

	/**
	 * @return Returns the strRSTCode.
	 */
	public final String getRSTCode()
	{
		return strRSTCode;
	}
	/**
	 * @param iDstId The dstId to set.
	 */
	public final void setDstId(int iDstId)
	{
		this.iDstId = iDstId;
	}
	/**
	 * @param strDSTName The strDSTName to set.
	 */
	public final void setDSTName(String strDSTName)
	{
		this.strDSTName = strDSTName;
	}
	
	/**
	 * @param strDSTCode The strDSTCode to set.
	 */
	public final void setDSTCode(String strDSTCode)
	{
		this.strDSTCode = strDSTCode;
	}
	
	/**
	 * @param iEntityID The iEntityID to set.
	 */
	public final void setEntityID(int iEntityID)
	{
		this.iEntityID = iEntityID;
	}

	/**
	 * @param iInoutSourceID The iInoutSourceID to set.
	 */
	public final void setInoutSourceID(int iInoutSourceID)
	{
		this.iInoutSourceID = iInoutSourceID;
	}

	/**
	 * @param iInputSourceType The iInputSourceType to set.
	 */
	public final void setInputSourceType(int iInputSourceType)
	{
		this.iInputSourceType = iInputSourceType;
	}

	/**
	 * @param iIsMaster The iIsMaster to set.
	 */
	public final void setIsMaster(int iIsMaster)
	{
		this.iIsMaster = iIsMaster;
	}

	/**
	 * @param iReferenceEntityID The iReferenceEntityID to set.
	 */
	public final void setReferenceEntityID(int iReferenceEntityID)
	{
		this.iReferenceEntityID = iReferenceEntityID;
	}

	/**
	 * @param strRSTName The strRSTName to set.
	 */
	public final void setRSTName(String strRSTName)
	{
		this.strRSTName = strRSTName;
	}

	/**
	 * @param strRSTCode The strRSTCode to set.
	 */
	public final void setRSTCode(String strRSTCode)
	{
		this.strRSTCode = strRSTCode;
	}

	/**
	 * @return the iInputSourcePermission
	 */
	public int getInputSourcePermission()
	{
		return iInputSourcePermission;
	}

	/**
	 * @param inputSourcePermission the iInputSourcePermission to set
	 */
	public void setInputSourcePermission(int inputSourcePermission)
	{
		this.iInputSourcePermission = inputSourcePermission;
	}

	/**
	 * @return the strEntDescXML
	 */
	public String getEntDescXML()
	{
		return strEntDescXML;
	}

	/**
	 * @param strEntDescXML the strEntDescXML to set
	 */
	public void setEntDescXML(String strEntDescXML)
	{
		this.strEntDescXML = strEntDescXML;
	}

	public ArrayList getDSTEntityIds()
	{
		return alDSTEntityIds;
	}

	public void setDSTEntityIds(ArrayList alDSTEntityIds)
	{
		this.alDSTEntityIds = alDSTEntityIds;
	}

	public String getInputSourceCode()
	{
		return strInputSourceCode;
	}

	public void setInputSourceCode(String code)
	{
		strInputSourceCode = code;
	}

	public int compareTo(InputRSTData anotherInputRSTData)
	{
		// must return integer: neg, 0 or pos, if "this" is less
		// than, equal to, or greater than, "another"
		// returns an alphabetically sorted list of DSTs
		String thisVal = this.getDSTName();
		String anotherVal = anotherInputRSTData.getDSTName();
		return (thisVal.compareTo(anotherVal));
	}
	
	public int compareTo(Object o) 
	{
		return this.compareTo((InputRSTData)o);
	}
	
}

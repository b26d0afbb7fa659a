/*
 * Pairs one record's array of string values with its integer record ID; the array is kept and
 * returned by reference.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

/*
* Holds one record of custom data values together with its record ID.
* 
* @see VRSCustomListData
* 
*/
public class VRSCustomData {
	String[] arrData=null;
	int iRecordID=0;
	
	public VRSCustomData(String[] arrTmpData, int iTmpRecordID)	{
		arrData=arrTmpData;
		iRecordID=iTmpRecordID;
	}

	public int getRecordID()	{
		return iRecordID;
	}
	
	public String[] getData()	{
		return arrData;
	}
}

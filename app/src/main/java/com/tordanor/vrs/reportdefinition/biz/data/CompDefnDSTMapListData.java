/*
 * Groups CompDefnDataSrcMapData entries in the order they were added, together with the strDSTName
 * and strDSTLanguage they share; callers append with add and read back by index or through
 * getSize.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class CompDefnDSTMapListData extends SuperData{
	
	private static final long serialVersionUID = 1L;
	private ArrayList<CompDefnDataSrcMapData> alCompDefnDSMaps = 
		new ArrayList<CompDefnDataSrcMapData>();
	
	private String 			  strDSTLanguage;
	private String 			  strDSTName;
	

	/**
	 * @return Returns the alCompDefnDSMaps.
	 */
	public ArrayList<CompDefnDataSrcMapData> getAlCompDefnDSMaps() {
		// Returns the live list, not a copy, so changes made through it are seen by add, getSize
		// and getCompDefnDSMapDataAt.
		return alCompDefnDSMaps;
	}

	public void add(CompDefnDataSrcMapData obj)
	{
		alCompDefnDSMaps.add(obj);
	}

	public CompDefnDataSrcMapData getCompDefnDSMapDataAt(int iIndex)
	{
		// Indexes follow the order of add calls; an index outside 0 to getSize()-1 makes ArrayList
		// throw IndexOutOfBoundsException.
		return alCompDefnDSMaps.get(iIndex);
	}
	
	public int getSize()
	{
		return alCompDefnDSMaps.size();
	}

	public String getDSTLanguage() {
		return strDSTLanguage;
	}

	public void setDSTLanguage(String strTmpDstLang) {
		this.strDSTLanguage = strTmpDstLang;
	}

	public String getDSTName() {
		return strDSTName;
	}

	public void setDSTName(String strTmpDstName) {
		this.strDSTName = strTmpDstName;
	}

}

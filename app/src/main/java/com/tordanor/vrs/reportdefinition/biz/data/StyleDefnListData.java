/*
 * Keeps an ordered list of style summary rows, appended one at a time and read back by position or
 * as the whole list.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;

public class StyleDefnListData extends SuperData{

	private static final long serialVersionUID = 1L;
	
	public StyleDefnListData()
	{ 
	}
	
	/**
	 * Public and handed out directly by getAlStyles, so outside code can change the same list that
	 * getSize and getStyleAt read.
	 */
	public ArrayList<StyleDefnViewData> alStyles = new ArrayList<StyleDefnViewData>();
	
	public void add(StyleDefnViewData obj){
		alStyles.add(obj);
	}
	
	public ArrayList<StyleDefnViewData> getAlStyles(){
		return alStyles;
	}
	
	public int getSize(){
		return alStyles.size();
	}

	/**
	 * Index is zero-based; values outside 0 to getSize()-1 make ArrayList throw
	 * IndexOutOfBoundsException.
	 */
	public StyleDefnViewData getStyleAt(int iIndex)
	{
		return alStyles.get(iIndex);
	}

}

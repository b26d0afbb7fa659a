/*
 * Pairs a style group name with the widget list that belongs to that group, both set and read
 * directly by callers.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class StyleGroupData extends SuperData
{
	private String strStyleGroupName; 
    
    /**
     * Null until setMWidgetInfoLD is called.
     */
    private WidgetInfoListData mWidgetInfoLD;

	public String getStrStyleGroupName() {
		return strStyleGroupName;
	}

	public void setStrStyleGroupName(String newStrStyleGroupName) {
		strStyleGroupName = newStrStyleGroupName;
	}

	public WidgetInfoListData getMWidgetInfoLD() {
		return mWidgetInfoLD;
	}

	public void setMWidgetInfoLD(WidgetInfoListData newMWidgetInfoLD) {
		mWidgetInfoLD = newMWidgetInfoLD;
	}
    
    
}

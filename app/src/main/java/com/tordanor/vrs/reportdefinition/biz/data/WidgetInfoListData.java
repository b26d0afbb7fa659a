/*
 * Collects WidgetInfoData objects in insertion order and hands them out by zero-based position,
 * with getSize giving the count.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

public class WidgetInfoListData implements Serializable {

	public ArrayList alWidgets= new ArrayList();
	
	public void add(WidgetInfoData obj) {
		alWidgets.add(obj);
	}
	public WidgetInfoData getWidgetInfoAt(int iIndex) {
		// The raw public list accepts any object, so an element put into it directly that is not a
		// WidgetInfoData makes this cast throw ClassCastException.
		return (WidgetInfoData)alWidgets.get(iIndex);			
	}
	public ArrayList getAlWidgets() {
		return this.alWidgets;
	}
	public int getSize() {
		return alWidgets.size();
	}
}

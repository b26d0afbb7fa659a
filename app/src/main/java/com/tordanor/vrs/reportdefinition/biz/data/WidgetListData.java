/*
 * Keeps WidgetData objects in the order added and returns them by zero-based position; an
 * out-of-range index throws IndexOutOfBoundsException.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Encapsulates information about a group of widgets.
 */
public class WidgetListData implements Serializable {

	public ArrayList alWidgets= new ArrayList();
	
	public void add(WidgetData obj) {
		alWidgets.add(obj);
	}
	
	public WidgetData getWidgetAt(int i) {
		return (WidgetData)alWidgets.get(i);
	}
}

/*
 * Wraps a raw list of time-zone entries as a ViewCompListData that UserInfoListData can carry.
 */
package com.tordanor.vrs.core.biz.data;

import com.tordanor.vrs.common.util.ViewCompListData;

import java.util.ArrayList;

public class TimeZoneListData extends ViewCompListData {
	/**
	 * Stays null until setTimeZone is called; the setter stores the caller's list itself, so later
	 * changes by the caller show through here.
	 */
	ArrayList alTimeZone = null;

	// GET/SET methods for time zone list.
	public final  ArrayList getTimeZone() {
		return alTimeZone;
	}
	public final void setTimeZone(ArrayList alInputTimeZone) {
		this.alTimeZone = alInputTimeZone;
	}
}

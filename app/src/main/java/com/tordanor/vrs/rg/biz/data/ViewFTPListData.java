/*
 * Wraps an untyped list of ViewFTPData entries with add, indexed lookup and size.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.io.Serializable;
import java.util.ArrayList;

public class ViewFTPListData extends SuperData implements Serializable {

	private ArrayList alViewFTPLD = new ArrayList();

	public ViewFTPListData() {
	}

	public ArrayList getFTPListdata() {
		return (alViewFTPLD);
	}

	public void setFTPListData(ArrayList alInputComponents) {
		this.alViewFTPLD = alInputComponents;
	}

	public void add(ViewFTPData obj) {
		alViewFTPLD.add(obj);
	}

	public ViewFTPData getUserAt(int iIndex) {
		// The element is cast, so a list passed to setFTPListData that holds another type makes
		// this throw ClassCastException.
		return (ViewFTPData) alViewFTPLD.get(iIndex);
	}

	public int getSize() {
		return alViewFTPLD.size();
	}
}

/*
 * Keeps report table entries in an untyped ArrayList. add takes any Object, but getRepTableDataAt
 * casts to ReportTableDataInst. Any other type added through add or through the live list from
 * getAlReports therefore fails there with ClassCastException.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportTableInstListData implements Serializable {
	
	@SuppressWarnings("unchecked")
	private ArrayList alReports = new ArrayList();
	
	
	@SuppressWarnings("unchecked")
	public ArrayList getAlReports() {
		return this.alReports;
	}
	
	
	 public int getSize(){
			return this.alReports.size();
		}
	 
	 @SuppressWarnings("unchecked")
	public void add( Object obj) {
			this.alReports.add(obj);
		}
	 
	 public ReportTableDataInst getRepTableDataAt(int iArrayIndex){
		 return ((ReportTableDataInst)this.alReports.get(iArrayIndex));
	}

}

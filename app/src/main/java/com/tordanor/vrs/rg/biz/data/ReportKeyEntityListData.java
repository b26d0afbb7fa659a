/*
 * Keeps key entity objects in an untyped ArrayList. add accepts any Object, but getKeyEntityAt
 * casts to ReportKeyEntityData. As a result, an element of another type added through add or
 * through the live list from getalKeyEntities fails with ClassCastException when it is read.
 */
package com.tordanor.vrs.rg.biz.data;

import java.io.Serializable;
import java.util.ArrayList;

public class ReportKeyEntityListData implements Serializable {
	
	@SuppressWarnings("unchecked")
	private ArrayList alKeyEntities = new ArrayList();
		
	public ArrayList getalKeyEntities() {
		return this.alKeyEntities;
	}
	
	 public int getSize(){
			return this.alKeyEntities.size();
		}
	 
	 @SuppressWarnings("unchecked")
	 public void add( Object obj) {
			this.alKeyEntities.add(obj);
		}

	 public ReportKeyEntityData getKeyEntityAt(int iArrayIndex){
			return ((ReportKeyEntityData)this.alKeyEntities.get(iArrayIndex));
		}
}

/*
 * Holds an ordered, serializable list of CompRoleData entries that callers fill with addRole and
 * read or replace by index. getSelectedRoles filters the list down to entries whose getIsChanged()
 * is non-zero, and getSize reports the full count.
 */
package com.tordanor.vrs.core.util;

import java.io.Serializable;
import java.util.ArrayList;

public class CompRoleListData implements Serializable
{
	
	private ArrayList alRoles = new ArrayList();
	
	/**
	 * @return the alRoles
	 */
	public ArrayList getAllRoles() {
		// Returns the backing list itself, not a copy, so changes made through it show up in
		// getRoleAt, getSelectedRoles and getSize.
		return alRoles;
	}
	
	/**
	 * @param role Role to add
	 */
	public void addRole(CompRoleData role) {
		this.alRoles.add(role);
	}
	
	/**
	 * @param iIndex index of the role selected
	 * @return role selected 
	 */
	public CompRoleData getRoleAt(int iIndex) {
			// Casts the stored element to CompRoleData; an index outside 0..getSize()-1 makes
			// ArrayList throw IndexOutOfBoundsException.
			return (CompRoleData)(this.alRoles).get(iIndex);
	}
	
	/**
	 * @param iIndex index to set the role selected
	 * @param role selected value to set
	 */
	public void setRoleAt(CompRoleData role, int iIndex){
		(this.alRoles).set(iIndex, role);
	}
	
	/*
	 * Extract all the values that have been changed.
	 */
	public ArrayList getSelectedRoles(){
		
		ArrayList alSelectedRoles = new ArrayList();
		for(int i=0; i< this.alRoles.size(); i++){
			// Any non-zero changed flag counts, and the result keeps the original list order.
			if ( ((CompRoleData)(this.alRoles).get(i)).getIsChanged() != 0 ){
				alSelectedRoles.add((this.alRoles).get(i));
			}
		}
		return alSelectedRoles;
	}
	
	public int getSize(){
		return this.alRoles.size();
	}

}

/*
 * Wraps a typed list of ViewUserData, starting empty, with add, indexed lookup, size and
 * whole-list replacement.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Data transfer object used to hold list of users.
 */
public class ViewUserListData extends SuperData implements Serializable 
{
	private static final long serialVersionUID = 1L;
	private ArrayList<ViewUserData> alViewUserLD = new ArrayList<ViewUserData>();
	
	/**
	 * Get the list of users.
	 * 
	 * @return 
	 *     	The list of users
	 */
	public ArrayList<ViewUserData> getUserListdata() 
	{
		// Returns the stored list itself, so callers that change it change this object's contents.
		return (alViewUserLD);
	}
	/**
	 * Set the list of users.
	 * 
	 * @param alInputComponents
	 *     	The list of users
	 */
	public void setUserListData(ArrayList<ViewUserData> alInputComponents) 
	{
		// Stores the caller's list without copying, so later add calls append to that same list; a
		// null list makes add and getSize throw NullPointerException.
		this.alViewUserLD = alInputComponents;
	}
	/**
	 * Add a new user.
	 * 
	 * @param obj
	 * 	   	The new user
	 */
	public void add(ViewUserData obj)
	{
		alViewUserLD.add(obj);
	}
	/**
	 * Get the user object at position iIndex.
	 * 
	 * @param iIndex
	 * 		The position in the list
	 * @return 
	 *  	The user object at position iIndex
	 */
	public ViewUserData getUserAt(int iIndex)
	{
		// Valid indexes run from 0 to getSize() - 1; outside that range ArrayList.get throws
		// IndexOutOfBoundsException.
		return alViewUserLD.get(iIndex);
	}
	/**
	 * Get the size of the list.
	 * 
	 * @return 
	 *     	The size of the list
	 */
	public int getSize() 
	{
		return alViewUserLD.size();
	}
}

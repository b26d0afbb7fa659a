/*
 * Holds an ordered list of Item entries for a section's shared axis, appended through addItem.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;
import java.util.ArrayList;

public class SharedAxis implements Serializable{
	
	private static final long serialVersionUID = 1L;
	
	private ArrayList<Item> itemsList = new ArrayList<Item>();
			
	public ArrayList<Item> getItemsList() {
		return itemsList;
	}
	
	public void addItem(Item item){
		itemsList.add(item);
	}

	@Override
	public SharedAxis clone() {
		SharedAxis clonedSharedAxis = new SharedAxis();
		clonedSharedAxis.itemsList = cloneItemList(this.itemsList);
		return clonedSharedAxis;
	}

	/**
	 * An empty list gives an empty copy; the list must not be null.
	 */
	public ArrayList<Item> cloneItemList(ArrayList<Item> itemsList) {
		ArrayList<Item> clonedItemList = new ArrayList<Item>();
		for (Item item : itemsList) {
			clonedItemList.add(item.clone());
		}
		return clonedItemList;
	}
}

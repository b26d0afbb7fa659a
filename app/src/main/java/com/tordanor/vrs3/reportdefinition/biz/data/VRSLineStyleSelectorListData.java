/*
 * Keeps an ordered list of VRSLineStyleSelector objects: add appends at the end and getCompAt
 * reads by position.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.reportdefinition.util.VRSLineStyleSelector;

import java.io.Serializable;
import java.util.ArrayList;

public class VRSLineStyleSelectorListData implements Serializable {
	private static final long serialVersionUID = 5816987549537336255L;
	
	private ArrayList alVRSLineStyleSelector = new ArrayList();

    public void add(VRSLineStyleSelector vrsTmpLineStyleSelector){
        this.alVRSLineStyleSelector.add(vrsTmpLineStyleSelector);
    }
    public int getSize()
    {
        return this.alVRSLineStyleSelector.size();
    }
    /**
     * Returns the internal list itself, not a copy, so changes made through it change this object
     * and getSize.
     */
    public ArrayList getArrayLineSelector(){
        return this.alVRSLineStyleSelector;
    }
    /**
     * The index must run from 0 to getSize() - 1, or ArrayList throws IndexOutOfBoundsException.
     */
    public VRSLineStyleSelector getCompAt(int iIndex){
        return (VRSLineStyleSelector)this.alVRSLineStyleSelector.get(iIndex);
    }
}

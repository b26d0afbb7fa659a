/*
 * Keeps an ordered list of VRSMarkerStyleSelector objects: add appends at the end and getCompAt
 * reads by position.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.reportdefinition.util.VRSMarkerStyleSelector;

import java.io.Serializable;
import java.util.ArrayList;

public class VRSMarkerStyleSelectorListData implements Serializable {
	private static final long serialVersionUID = 6568925824961560759L;
	
	private ArrayList alVRSMarkerStyleSelector = new ArrayList();

    public void add(VRSMarkerStyleSelector vrsTmpMarkerStyleSelector){
        this.alVRSMarkerStyleSelector.add(vrsTmpMarkerStyleSelector);
    }
    public int getSize(){
        return this.alVRSMarkerStyleSelector.size();
    }
    /**
     * Returns the live internal list, so adding or removing through it changes what getSize and
     * getCompAt see.
     */
    public ArrayList getArrayMarkerSelector(){
        return this.alVRSMarkerStyleSelector;
    }
    /**
     * The index must run from 0 to getSize() - 1, or ArrayList throws IndexOutOfBoundsException.
     */
    public VRSMarkerStyleSelector getCompAt(int iIndex){
        return (VRSMarkerStyleSelector)this.alVRSMarkerStyleSelector.get(iIndex);
    }
}

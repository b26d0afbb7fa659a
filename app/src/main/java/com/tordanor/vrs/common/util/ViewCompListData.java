/*
 * Wraps an ArrayList of ViewCompData so callers can add, fetch, replace and remove components
 * either by list position or by component id. Lookups by id scan from the start and act on the
 * first entry whose getCompId matches, skipping null entries. The position-based methods pass
 * straight to ArrayList and throw IndexOutOfBoundsException for an index outside the list.
 */
package com.tordanor.vrs.common.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class ViewCompListData extends SuperData implements Serializable {
    
    private static final long serialVersionUID = 2472778583599014508L;
    private ArrayList<ViewCompData>        alViewComp = new ArrayList<ViewCompData>();

    public ViewCompListData() {
    }

    public ArrayList<ViewCompData> getComponents() {
        // Returns the live list, not a copy, so changes made through it show up in this object.
        return alViewComp;
    }

    public void setComponents(ArrayList<ViewCompData> alInputComponents) {
        // Stores the caller's list by reference, so later add and remove calls here change that
        // same list.
        alViewComp = alInputComponents;
    }

    public void add(ViewCompData obj) {
        alViewComp.add(obj);
    }

    public void addAt(int _idx, ViewCompData _vcd) {
        alViewComp.add(_idx, _vcd);
    }

    public void addComponents(Collection<ViewCompData> collInputComponents) {
        alViewComp.addAll(collInputComponents);
    }

    public ViewCompData getCompAt(int iIndex) {
        return (ViewCompData) alViewComp.get(iIndex);
    }

    /**
     * This method gets the component specified by the component id.
     */
    public ViewCompData getComponent(int compId) {
        // Stays null when no entry has the id, and that null is returned.
        ViewCompData retVal = null;
        if (alViewComp != null) {
            ViewCompData compData = null;
            Iterator iterator = alViewComp.iterator();
            while (iterator.hasNext()) {
                compData = (ViewCompData)iterator.next();
                if (compData != null && compData.getCompId() == compId) {
                    retVal = compData;
                    break;
                }
            }
        }
        return retVal;
    }

    public int getSize() {
        return alViewComp.size();
    }

    public void removeComponentAt(int index) {
        alViewComp.remove(index);
    }

    public boolean removeComponent(ViewCompData component) {
        return alViewComp.remove(component);
    }

    /**
     * Takes a component id, not a position, unlike removeComponentAt. With ids 7, 3, 7 in the
     * list, removeComponent(7) removes only the first 7 and returns true.
     */
    public boolean removeComponent(int compId) {
        boolean removed = false;
        ViewCompData compData = getComponent(compId);
        if (compData != null)
            removed = alViewComp.remove(compData);

        return removed;
    }

    public void setComponentAt(int index, ViewCompData obj) {
        alViewComp.set(index, obj);
    }

    /**
     * This method sets the component specified by the component id.
     */
    public void setComponent(int compId, ViewCompData obj) {
        // If no entry has the id, the call changes nothing; it never appends obj.
        if (alViewComp != null) {
            ViewCompData compData = null;

            for (int i = 0; i < alViewComp.size(); i++) {
                compData = (ViewCompData)alViewComp.get(i);
                if (compData != null && compData.getCompId() == compId) {
                    alViewComp.set(i, obj);
                    break;
                }
            }
        }

    }

}

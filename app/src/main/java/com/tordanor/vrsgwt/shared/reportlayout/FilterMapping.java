/*
 * Holds a list of FilterMappingMap entries and a list of integer ids, with a lookup that finds the
 * first entry whose getN value matches a given id.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;
import java.util.ArrayList;

public class FilterMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<FilterMappingMap> mapList = new ArrayList<FilterMappingMap>();
    private ArrayList<Integer> delList = new ArrayList<Integer>();

    public FilterMapping() {
        // The delete list starts with -1 in it, so it is not empty right after construction.
        this.delList.add(-1);
    }

    /**
     * @return the mapList
     */
    public ArrayList<FilterMappingMap> getMapList() {
        return mapList;
    }

    /**
     * @return the delList
     */
    public ArrayList<Integer> getDelList() {
        return delList;
    }

    /**
     * Returns null when no entry matches; with duplicates, the earliest entry wins.
     */
    public FilterMappingMap getMapForNewSectionId(int newSectionId) {
        FilterMappingMap mapForNewSection = null;
        for (FilterMappingMap map : mapList) {
            if (map.getN() == newSectionId) {
                mapForNewSection = map;
                break;
            }
        }        

        return mapForNewSection;        
    }

    /**
     * Sets each entry's n to its 1-based position in the list, after sections were moved or
     * removed.
     */
    public void renumber() {
        for (int i = 0; i < mapList.size(); i++) {
            mapList.get(i).setN(i + 1);
        }
    }
}

/*
 * Orders entity rows by description alone, for sorting lists of RDEntityData.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import java.util.Comparator;

/**
 * Comparator for RDEntityData objects
 */
public class RDEntityDataComparator implements Comparator<RDEntityData>  {

    /**
     * Compare two entity data objects based on their description
     * @param o1 the first object.
     * @param o2 the second object.
     * @return a negative value if o1 < o2, a positive value if o1 > o2, else 0.
     */
    @Override
    public int compare(RDEntityData o1, RDEntityData o2) {

        // Uses plain String.compareTo, which is case-sensitive, so Zeta sorts before alpha; a null
        // description on either side throws NullPointerException.
        return (o1.getEntityDescription().compareTo(o2.getEntityDescription()));
    }

}

/*
 * Orders PropertyData objects alphabetically by description without regard to case;
 * VRMCacheManager uses it to sort FONTCASE lists before caching them.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.biz.data.PropertyData;

import java.util.Comparator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**  
  * Compares two PropertyData objects by description, case-insensitively.
  * 
  */
public class VRMCaseNeutralComparator implements Comparator
{
	/**The variable logManager.         */
    private static Log logManager = LogFactory.getLog(VRMCaseNeutralComparator.class);

    /** Compares two PropertyData elements. Descriptions are converted to lowercase before a standard alphabetical 
     *  String compare takes place.
     * 
     * @param o1
     * @param o2
     * 
     * @return a negative, zero or positive value as the first description sorts before, equal to or after the second 
     */
    @Override
    public int compare(Object o1, Object o2)
    {
        int returnVal;
        
        logManager.debug("Entering method compare().");
        
        // Cast objects to properties.
        PropertyData propData1 = (PropertyData) o1;
        // Both arguments must be PropertyData, or the cast throws ClassCastException.
        PropertyData propData2 = (PropertyData) o2;

        String desc1 = propData1.getDescription();
        String desc2 = propData2.getDescription();

        // A null description counts as the empty string, so it sorts before any non-empty
        // description.
        if (desc1 == null) desc1 = "";
        if (desc2 == null) desc2 = "";
        
        // Shift to lower case for alphabetical comparison.
        returnVal = desc1.toLowerCase().compareTo(desc2.toLowerCase());

        logManager.debug("Exiting method compare().");

        // Descriptions that differ only in case, e.g. Abc and aBC, compare as 0, so
        // Collections.sort, which is stable, keeps their original order.
        return returnVal;
    }
}

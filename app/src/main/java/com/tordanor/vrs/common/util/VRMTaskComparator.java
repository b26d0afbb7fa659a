/*
 * Orders TaskData objects for list sorting by one attribute, chosen by a code string from "1" to
 * "10", in ascending or descending order. The constructor stores both choices and builds a map
 * from status code to status description once. compare then runs only the branch for the chosen
 * code. Null text becomes "" and null dates become the epoch before comparing. An unrecognised
 * code leaves every pair equal, so a stable sort keeps the input order.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.util.WFUtility;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRMTaskComparator implements Comparator {
    private String sortAttribute;
    private String sortDir;
    /**
     * Keyed by Integer status code and holding the description from WFUtility. Code "5" uses it so
     * that statuses sort by their text instead of their number.
     */
    private HashMap taskHash = new HashMap();

    public VRMTaskComparator(String sortAttribute, String sortDir){
        this.sortAttribute = sortAttribute;
        this.sortDir = sortDir;
        loadTaskHashMap();
    }

    private static Log logManager = LogFactory.getLog(VRMTaskComparator.class);

    // maps task status codes to their descriptions
    private void loadTaskHashMap(){
        // Only these seven codes get an entry. Any other status code, including 7, looks up null
        // in compare and is treated as "".
        taskHash.put(new Integer(1),WFUtility.getTaskStatusDesc(1));
        taskHash.put(new Integer(8),WFUtility.getTaskStatusDesc(8));
        taskHash.put(new Integer(2),WFUtility.getTaskStatusDesc(2));
        taskHash.put(new Integer(3),WFUtility.getTaskStatusDesc(3));
        taskHash.put(new Integer(4),WFUtility.getTaskStatusDesc(4));
        taskHash.put(new Integer(5),WFUtility.getTaskStatusDesc(5));
        taskHash.put(new Integer(6),WFUtility.getTaskStatusDesc(6));
    }

    @Override
    public int compare(Object o1,Object o2) {
        // Entry method
        logManager.debug("Entering method compare().");

        // Both arguments must be TaskData, otherwise the cast throws ClassCastException and the
        // sort fails.
        TaskData taskData1 = (TaskData)o1;
        TaskData taskData2 = (TaskData)o2;

        int returnVal = 0;

        // sortAttribute is matched as an exact string, and a null value would throw
        // NullPointerException here. Numeric branches compare with Integer.compareTo, so a compId
        // of 3 sorts before 12.
        if (sortAttribute.equals("1")){
            // comp id
            Integer intAttrib1 = new Integer(taskData1.getCompId());
            Integer intAttrib2 = new Integer(taskData2.getCompId());
            returnVal =  intAttrib1.compareTo(intAttrib2);
        } else if (sortAttribute.equals("2")){
            // esc level
            Integer intAttrib1 = new Integer(taskData1.getEscalationLevel());
            Integer intAttrib2 = new Integer(taskData2.getEscalationLevel());
            returnVal =  intAttrib1.compareTo(intAttrib2);
        } else if (sortAttribute.equals("3")){
            // task Type
            String strAttrib1 = taskData1.getTaskTypeDesc();
            String strAttrib2 = taskData2.getTaskTypeDesc();

            // Null text is replaced with "" so it sorts before any non-empty value when ascending.
            // String.compareTo is case-sensitive, so "Zeta" comes before "alpha".
            if (strAttrib1 == null)
                strAttrib1 = "";

            if (strAttrib2 == null)
                strAttrib2 = "";

            returnVal = strAttrib1.compareTo(strAttrib2);
        }  else if (sortAttribute.equals("4")){
            // Task description
            String strAttrib1 = taskData1.getTaskDescription();
            String strAttrib2 = taskData2.getTaskDescription();

            if (strAttrib1 == null)
                strAttrib1 = "";

            if (strAttrib2 == null)
                strAttrib2 = "";

            returnVal = strAttrib1.compareTo(strAttrib2);
        } else if (sortAttribute.equals("5")){
            // task status
            Integer intAttrib1 = new Integer(taskData1.getTaskStatus());
            Integer intAttrib2 = new Integer(taskData2.getTaskStatus());

            // Two tasks are ordered by their status descriptions, not their codes. The resulting
            // order can therefore differ from numeric code order.
            String strAttrib1 = (String)taskHash.get(intAttrib1);
            String strAttrib2 = (String)taskHash.get(intAttrib2);

            if (strAttrib1 == null)
                strAttrib1 = "";

            if (strAttrib2 == null)
                strAttrib2 = "";

            returnVal =  strAttrib1.compareTo(strAttrib2);
        }  else if (sortAttribute.equals("6")){
            // role
            String strAttrib1 = taskData1.getRoleName();
            String strAttrib2 = taskData2.getRoleName();

            if (strAttrib1 == null)
                strAttrib1 = "";

            if (strAttrib2 == null)
                strAttrib2 = "";

            returnVal = strAttrib1.compareTo(strAttrib2);
        }  else if (sortAttribute.equals("7")){
            // user
            String strAttrib1 = taskData1.getUserName();
            String strAttrib2 = taskData2.getUserName();

            if (strAttrib1 == null)
                strAttrib1 = "";

            if (strAttrib2 == null)
                strAttrib2 = "";

            returnVal = strAttrib1.compareTo(strAttrib2);

        } else if (sortAttribute.equals("8")){
            // expected start date
            Date dateAttrib1 = taskData1.getExpectedStartDate();
            Date dateAttrib2 = taskData2.getExpectedStartDate();

            // A missing date becomes new Date(0), the 1970 epoch, so tasks without a date sort
            // ahead of dated ones when ascending.
            if (dateAttrib1 == null)
                dateAttrib1 = new Date(0);

            if (dateAttrib2 == null)
                dateAttrib2 = new Date(0);

            returnVal = dateAttrib1.compareTo(dateAttrib2);

        } else if (sortAttribute.equals("9")){
            // expected end date
            Date dateAttrib1 = taskData1.getExpectedEndDate();
            Date dateAttrib2 = taskData2.getExpectedEndDate();

            if (dateAttrib1 == null)
                dateAttrib1 = new Date(0);

            if (dateAttrib2 == null)
                dateAttrib2 = new Date(0);

            returnVal = dateAttrib1.compareTo(dateAttrib2);
        } else if (sortAttribute.equals("10")){
            // actual start date
            Date dateAttrib1 = taskData1.getActualStartDate();
            Date dateAttrib2 = taskData2.getActualStartDate();

            if (dateAttrib1 == null)
                dateAttrib1 = new Date(0);

            if (dateAttrib2 == null)
                dateAttrib2 = new Date(0);

            returnVal = dateAttrib1.compareTo(dateAttrib2);
        }

        // Only the exact, case-sensitive "DESC" reverses the order; any other value gives
        // ascending. For example, a result of -1 (first task has the earlier date) becomes 1 and
        // puts that task later.
        if (sortDir.equals("DESC"))
            returnVal = returnVal * -1;

        // Exit method
        logManager.debug("Exiting method compare().");

        return returnVal;
    }
}

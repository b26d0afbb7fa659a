/*
 * Reads per-tenant MIS reporting switches and the cleanup expiry from /config/VRSLocal.properties
 * on every call, falling back to false or 0 when the lookup fails. It also sorts task type and
 * status codes into groups, counts business and calendar days between a start date and a task
 * date, and builds a default event activity DTO. All methods are static and the class holds no
 * state beyond its logger, so calls need no particular order.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMBusinessCalendar;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.core.ejb3.dto.MISEventActivityDTO;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WFMISHelper {

	private static Log logManager = LogFactory.getLog(WFMISHelper.class);

	/**
	 * Converts WF_MIS_REPORTING with VRMUtility.convertToBoolean; if the property lookup throws,
	 * the warning is logged and false is returned, so a missing setting leaves MIS reporting off.
	 */
	public static boolean isMISEnabled (int tid){
		boolean misEnabled = false;
		try {
			misEnabled = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(tid,"WF_MIS_REPORTING","/config/VRSLocal.properties"));
		}
		catch (VermilionFatalException vermilionFatalException) {
			logManager.warn("Warning. Unable to access property WF_MIS_REPORTING in /config/VRSLocal.properties. Defaulting to 0.");			
		}
		return misEnabled;		
	}
	
	/**
	 * Same pattern for WF_MIS_ITEMISE_DATA; getDefaultMISEventActivityDTO uses it for data events,
	 * and a failed lookup means a blank item group.
	 */
	public static boolean isMISItemiseDataEnabled (int tid){
		boolean misItemiseDataEnabled = false;
		try {
			misItemiseDataEnabled = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(tid,"WF_MIS_ITEMISE_DATA","/config/VRSLocal.properties"));
		}
		catch (VermilionFatalException vermilionFatalException) {
			logManager.warn("Warning. Unable to access property WF_MIS_ITEMISE_DATA in /config/VRSLocal.properties. Defaulting to 0.");			
		}
		return misItemiseDataEnabled;		
	}

	/**
	 * Same pattern for WF_MIS_ITEMISE_OBLIGATIONS, used for obligation events.
	 */
	public static boolean isMISItemiseObligationsEnabled (int tid){
		boolean misItemiseObligationsEnabled = false;
		try {
			misItemiseObligationsEnabled = VRMUtility.convertToBoolean(FilePropertyManager.getProperty(tid,"WF_MIS_ITEMISE_OBLIGATIONS","/config/VRSLocal.properties"));
		}
		catch (VermilionFatalException vermilionFatalException) {
			logManager.warn("Warning. Unable to access property WF_MIS_ITEMISE_OBLIGATIONS in /config/VRSLocal.properties. Defaulting to 0.");			
		}
		return misItemiseObligationsEnabled;		
	}
	
	/**
	 * Converted with VRMUtility.convertToInt; a failed lookup yields 0.
	 */
	public static int getMISCleanupExpiryYears (int tid){
		int misCleanupExpiryYears = 0;
		try {
			misCleanupExpiryYears = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid,"WF_MIS_CLEANUP_EXPIRY_YEARS","/config/VRSLocal.properties"));
		}
		catch (VermilionFatalException vermilionFatalException) {
			logManager.warn("Warning. Unable to access property WF_MIS_CLEANUP_EXPIRY_YEARS in /config/VRSLocal.properties. Defaulting to 0.");			
		}
		return misCleanupExpiryYears;		
	}
	
	/**
	 * True only for the seven listed codes; this set and the one in isMISDataTask share no value,
	 * so no type is both, while a code such as 9 is neither.
	 */
	public static boolean isMISObligationTask (int taskType){
		
		if (taskType == 4
		|| taskType == 5
		|| taskType == 6
		|| taskType == 7
		|| taskType == 11
		|| taskType == 14
		|| taskType == 17)
			return true;

		return false;		
	}

	public static boolean isMISDataTask (int taskType){
		
		if (taskType == 1
		|| taskType == 2
		|| taskType == 3
		|| taskType == 8)
			return true;

		return false;		
	}
	
	public static boolean isMISTaskCompleted (int taskStatus){
		
		if (taskStatus == 2
			|| taskStatus == 3)
			return true;

		return false;		
	}

	/**
	 * Counts working days of the named business calendar from start day to task day, both ends
	 * included, then adds one when the task day itself is non-working. With a Monday-to-Friday
	 * calendar, Friday to Tuesday gives Fri, Mon, Tue = 3, and Friday to Saturday gives 1 + 1 = 2.
	 * A task day before the start day skips the loop and gives 0, or 1 if that day is non-working.
	 */
	public static int getBusinessDay (int tid, String strBusinessCalendar, Date startDate, Date taskDate){
		
		int businessDay = 0;
		
		// Set temporary Gregorian calendar from start date with time set to zero
		GregorianCalendar tempCalendar = new GregorianCalendar();
		// Both calendars are cut back to midnight so the loop compares whole days and the time of
		// day on either date cannot add or drop a day.
		tempCalendar.setTime(startDate);
		tempCalendar.set(Calendar.HOUR_OF_DAY, 0);
		tempCalendar.set(Calendar.MINUTE, 0);
		tempCalendar.set(Calendar.SECOND, 0);
		tempCalendar.set(Calendar.MILLISECOND, 0);
		
		// Set task Gregorian calendar from task date with time set to zero
		GregorianCalendar taskCalendar = new GregorianCalendar();
		taskCalendar.setTime(taskDate);
		taskCalendar.set(Calendar.HOUR_OF_DAY, 0);
		taskCalendar.set(Calendar.MINUTE, 0);
		taskCalendar.set(Calendar.SECOND, 0);
		taskCalendar.set(Calendar.MILLISECOND, 0);
		
		while (taskCalendar.after(tempCalendar) || taskCalendar.equals(tempCalendar))
		{
			if (VRMBusinessCalendar.isAWorkingDay(tid, strBusinessCalendar, tempCalendar.getTime()))
			{
				businessDay++;
			}
			tempCalendar.add(Calendar.DAY_OF_YEAR, 1);
		}

		if (!VRMBusinessCalendar.isAWorkingDay(tid, strBusinessCalendar, taskCalendar.getTime()))
		{
			businessDay++;
		}

		return businessDay;
	}
	
	/**
	 * Truncates the millisecond gap divided by 86400000, so the time of day matters here, unlike
	 * in getBusinessDay. For example, 1 Jan 10:00 to 3 Jan 09:00 is 47 hours and gives 1.
	 */
	public static int getCalendarDay (int tid, Date startDate, Date taskDate){
		
		int calendarDay = 0;

		// Whole days elapsed; zero when the task date is not after the start date
		if (taskDate.getTime() > startDate.getTime())
			calendarDay += (int)((taskDate.getTime() - startDate.getTime()) / 86400000);

		return calendarDay;
	}

	
	/////////////////////////////////////////////////////////////////
	//
	//  Default MISEvent values
	//
	/////////////////////////////////////////////////////////////////
	
	private static final Long INITIAL_DAY_VALUE = new Long(-1);

	// Event types
	private static final String OBLIGATION_EVENT_TYPE = "#Obligation";
	private static final String DATA_EVENT_TYPE = "#Data";


	
	/**
	 * The four day counters start at -1, which getBusinessDay and getCalendarDay never return
	 * because both are at least 0. The completion date starts null.
	 */
	public static MISEventActivityDTO getDefaultMISEventActivityDTO (int tid, int misEventActivityId, String scheduleName, Date scheduleDate, String itemName, String itemEntities, boolean isObligation) {
		
		MISEventActivityDTO misEventActivityDTO = new MISEventActivityDTO(tid);
		
		misEventActivityDTO.setEventId(new Long(misEventActivityId));
		misEventActivityDTO.setBusinessDayCompleted(INITIAL_DAY_VALUE);
		misEventActivityDTO.setBusinessDayRequired(INITIAL_DAY_VALUE);
		misEventActivityDTO.setCalendarDayCompleted(INITIAL_DAY_VALUE);
		misEventActivityDTO.setCalendarDayRequired(INITIAL_DAY_VALUE);
		
		if (isObligation) 
			misEventActivityDTO.setEventType(OBLIGATION_EVENT_TYPE);
		else
			misEventActivityDTO.setEventType(DATA_EVENT_TYPE);
		misEventActivityDTO.setCompletionDate(null);
		misEventActivityDTO.setItemName(itemName);
		
		// Short-circuit evaluation means only the itemising property for this event's kind is
		// read. When it is on, the item name becomes the group; otherwise every item shares the
		// single-space group.
		if (isObligation && isMISItemiseObligationsEnabled(tid))
			misEventActivityDTO.setItemGroup(itemName);
		else if (!isObligation && isMISItemiseDataEnabled(tid))
			misEventActivityDTO.setItemGroup(itemName);
		else
			misEventActivityDTO.setItemGroup(" ");

		misEventActivityDTO.setItemEntities(itemEntities);
		misEventActivityDTO.setScheduleDate(scheduleDate);
		misEventActivityDTO.setScheduleName(scheduleName);
		
		return misEventActivityDTO;		
		
	}
	
}

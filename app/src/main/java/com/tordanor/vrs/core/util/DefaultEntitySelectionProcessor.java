/*
 * Supplies default values and display ordering for entity selections, using the entity codes,
 * types and current values provided by AbstractEntitySelectionProcessor. On the first pass,
 * processInitialEntitySelection fills empty language entities and, if asked, empty date entities,
 * then derives the to-date from the from-date. processUpdatedEntitySelection repeats only that
 * derivation, and only when the user changed the from-date. getSortOrder places primaries first,
 * then dates, then language, then everything else.
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrsgwt.shared.core.EntitySelectionValueData.EntityType;
import com.tordanor.vrsgwt.shared.core.EntitySelectionValueData.SelectionType;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultEntitySelectionProcessor extends AbstractEntitySelectionProcessor
{
    private static Log logManager = LogFactory.getLog (DefaultEntitySelectionProcessor.class);

    protected void defaultLanguageEntityValue(String defaultLanguage)
    {
        // The try sits inside the loop, so a failure on one entity is logged and the remaining
        // entities are still processed.
        for (String entityCode : getSelectionEntityCodes())
            try
            {
                // Only a value equal to the empty string counts as unset, so a value the user
                // already chose is never overwritten.
                if (getSelectionEntityType(entityCode) == EntityType.SYSTEM_LANGUAGE_ENTITY
                && (getSelectionEntityCurrentValue(entityCode).equals("")))
                {
                    setEntityValue(entityCode, defaultLanguage);
                }
            }
            catch (EntitySelectionException e)
            {
                logManager.warn("Error in defaultLanguageEntityValue(): " + e.getMessage());
            }
    }

    protected void defaultDateEntityValueToLastDayOfPreviousMonth()
    {
        for (String entityCode : getSelectionEntityCodes())
            try
            {
                // The "FROM_DATE" match here is case-sensitive, unlike the uppercase "FROM_" test
                // used for sorting.
                if ((getSelectionEntityType(entityCode) == EntityType.SYSTEM_DATE_ENTITY ||
                    (getSelectionEntitySelectionType(entityCode) == SelectionType.CALENDAR
                    && entityCode.indexOf("FROM_DATE") >= 0)) &&
                    (getSelectionEntityCurrentValue(entityCode).equals("")))
                {
                    // A midnight time is appended so the value has both a date and a time part.
                    setEntityValue(entityCode, VRMUtility.getLastDayOfPreviousMonth() + " 00:00:00");
                }
            }
            catch (EntitySelectionException e)
            {
                logManager.warn("Error in defaultDateEntityValueToLastDayOfPreviousMonth(): " + e.getMessage());
            }
    }

    protected boolean processToDate(boolean update)
    {
        String sysDateEntityCode = "";
        String fromDateEntityCode = "";
        String toDateEntityCode = "";
        boolean fromDateFound = false, toDateFound = false;

        try
        {
            // Only the first calendar code containing FROM_DATE and the first containing TO_DATE
            // are kept. For system-date entities, each match overwrites the last, so the last one
            // wins.
            for (String entityCode : getSelectionEntityCodes())
            {
                if (getSelectionEntityType(entityCode) == EntityType.SYSTEM_DATE_ENTITY)
                    sysDateEntityCode = entityCode;
                else if (getSelectionEntitySelectionType(entityCode) == SelectionType.CALENDAR)
                {
                    // Once a from-date is found, later FROM_DATE codes fall through to the TO_DATE
                    // test.
                    if (! fromDateFound && entityCode.indexOf("FROM_DATE") >= 0)
                    {
                        fromDateEntityCode = entityCode;
                        fromDateFound = true;
                    }
                    else if (! toDateFound && entityCode.indexOf("TO_DATE") >= 0)
                    {
                        toDateEntityCode = entityCode;
                        toDateFound = true;
                    }
                }
            }

            // The system-date entity acts as the from-date only when no calendar FROM_DATE entity
            // exists.
            if (! fromDateFound && sysDateEntityCode.length() > 0)
            {
                fromDateEntityCode = sysDateEntityCode;
                fromDateFound = true;
            }

            if (fromDateFound && toDateFound)
            {
                // The initial pass (update false) always recomputes. An update pass recomputes
                // only if the user changed the from-date entity.
                if (! update || isUpdatedByUser(fromDateEntityCode))
                {
                    String fromDateValue = getSelectionEntityCurrentValue(fromDateEntityCode);
                    // An empty from-date clears the to-date rather than leaving an old value in
                    // it.
                    if (fromDateValue.length() > 0)
                    {
                        // A value that does not match STD_SYS_DATE_FORMATTER throws
                        // ParseException, which the catch below logs, and the method then returns
                        // false.
                        Date fromDate = VRMUtility.STD_SYS_DATE_FORMATTER.parse(fromDateValue);
                        GregorianCalendar fromCal = new GregorianCalendar();
                        fromCal.setTime(fromDate);
                        // Calendar.add rolls into the next month and clamps the day to that
                        // month's length, so a from-date on the 31st yields the last day of a
                        // shorter month.
                        fromCal.add(Calendar.MONTH, 1);
                        setEntityValue(toDateEntityCode, VRMUtility.STD_SYS_DATE_00_FORMATTER.format(fromCal.getTime()));
                    }
                    else
                        setEntityValue(toDateEntityCode, "");
                }
                
                // True means both entities were found, even if the update check skipped changing
                // the value.
                return true;
            }
        }
        catch (Exception e)
        {
            logManager.warn("Error in initialiseFromAndToDates(): " + e.getMessage());
        }

        return false;
    }

    protected int primariesDatesAndLanguageFirstSortOrder(String entityCode, EntityType entityType, SelectionType selectionType)
    {
        // The test order matters: a primary entity with a calendar selection still gets 0. A
        // calendar code such as "from_period" becomes "FROM_PERIOD" after uppercasing and gets 20;
        // other calendar codes get 21; language gets 30; the rest get 100.
        if (entityType == EntityType.PRIMARY_ENTITY)
        	return 0;
        else if (entityType == EntityType.SYSTEM_DATE_ENTITY)
        	return 10;
        else if (selectionType == SelectionType.CALENDAR)
        {
            if (entityCode.toUpperCase().indexOf("FROM_") >= 0)
            	return 20;
            else
            	return 21;
        }
        else if (entityType == EntityType.SYSTEM_LANGUAGE_ENTITY)
        	return 30;
        else
        	return 100;
    }

    protected int alphabeticSortOrder()
    {
    	// Returns 0 for every entity, so all entities tie under this ordering.
    	return 0;
    }

    
    /*
     * Returns the sort order of an entity.  The sorting from top to bottom is as follows:
     * 
     * 1) Primary entities
     * 2) Date entities (including System Date)
     * 3) language entity
     * 4) Any other entities
     */
    @Override
    public int getSortOrder(int entityId, String entityCode, String entityName, EntityType entityType, SelectionType selectionType)
    {
        return primariesDatesAndLanguageFirstSortOrder(entityCode, entityType, selectionType);
    }
    
    /*
     * The entity selection process is initialising.  The following steps are performed:
     * 
     * 1) Empty language entities are defaulted to the given language
     * 2) Empty system date and calendar from date entities are defaulted to the last day of the previous calendar month
     * 3) If the from and to date entities are found then the to date value is set to one month after the from date
     */
    @Override
    public void processInitialEntitySelection(boolean defaultDate, String defaultLanguage)
    {
        // A null or empty language skips language defaulting entirely.
        if (defaultLanguage != null && defaultLanguage.length() > 0)
            defaultLanguageEntityValue(defaultLanguage);
        
        if (defaultDate)
        {
            defaultDateEntityValueToLastDayOfPreviousMonth();
            // The follow-up update processing is requested only when both a from-date and a
            // to-date entity exist.
            if (processToDate(false))
                setUpdateProcessingRequired();
        }
    }
    
    /*
     * The entity selection process has been updated by the user.  The following steps are performed:
     * 
     * 1) If the from and to date entities are found then the to date value is set to one month after
     *        the from date.  This is the case only if the from date has been updated by the user.
     */
    @Override
    public void processUpdatedEntitySelection()
    {
         // The found/not-found result is ignored here because no further processing is requested
         // on updates.
         processToDate(true);       
    }

	@Override
	public String getName() {
		return "Default Entity Selection Processor";
	}
}

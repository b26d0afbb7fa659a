/*
 * Turns schedule strings into timing values: a 24-hour 'HH:mm' time becomes the next Date at that
 * time, and a '<digits><unit>' period becomes milliseconds. Both report bad input through a
 * sentinel return (null or -1) instead of throwing.
 */
package com.tordanor.vrs.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SyncHelper
{
    /**
    * Parses the given schedule string and returns the next <code>java.util.Date</code>
    * for which the corresponding scheduled event should be executed.
    *
    * This allows entites to be synchronised at any time of the day. If the given
    * 24 hr formatted time has already passed for the current day, then the Date
    * is moved to the given time on the next day.
    *
    * <br/><br/>HH:mm (local time) , ex. 22:00
    *
    * @param schedule a string represeting a 24 hour time.
    * @return the next <code>java.util.Date</code> for which this event should
    * be executed, or null if the schedule was not parsable.
    */
    public static Date getDateFromSchedule(String schedule)
    {
        Date runDate = null;
        try
        {
            Date now = new Date();
            SimpleDateFormat formatter1 =  new SimpleDateFormat("ddMMyyyy");
            SimpleDateFormat formatter2 =  new SimpleDateFormat("ddMMyyyy HH:mm");
            // Today's date is formatted as ddMMyyyy and the schedule appended, then parsed back in
            // the default time zone, so '22:00' gives today at 22:00; input that does not parse
            // leaves runDate null.
            runDate = formatter2.parse(formatter1.format(now) + " " + schedule);
            // A time already passed today rolls one calendar day forward, so a non-null result is
            // never earlier than now.
            if (now.after(runDate))
            {
                GregorianCalendar gCal = new GregorianCalendar();
                gCal.setTime(runDate);
                gCal.add(Calendar.DAY_OF_MONTH, 1);
                runDate = gCal.getTime();
            }
        }
        catch (ParseException pe)
        {

        }
        return runDate;
    }

    /**
    * Parses the given period schedule and returns the millis period in between
    * event executions.
    * The schedule string must be in the form : <digits><unit>
    * where <code>unit</code> is can take on the following values :
    * <ul>
    *   <li>s seconds,</li>
    *   <li>m minutes,</li>
    *   <li>h hours</li>
    * </ul>
    *
    * If the period is not valid, a value of -1 will be returned. Otherwise the value
    * will be in millis.
    *
    * @param schedule a period schedule.
    * @return the period in millis, or -1 if the schedule was not parsable.
    */
    public static long getPeriodFromSchedule(String schedule)
    {
        // The last character is the unit and the rest must parse as an int, e.g. '90m' gives 90 *
        // 60000 = 5400000. Input shorter than two characters, a non-numeric count or a unit other
        // than s, m or h leaves -1; a leading minus parses, so '-5s' gives -5000.
        long periodMillis = -1L;
        if (schedule.length() > 1)
        {
            char timeUnit = schedule.charAt(schedule.length() - 1);
            String strPeriod = schedule.substring(0, schedule.length() - 1);
            try
            {
                int iPeriod = Integer.parseInt(strPeriod);
                if (timeUnit == 's')
                    periodMillis = iPeriod * 1000L;
                else if (timeUnit == 'm')
                    periodMillis = iPeriod * 60000L;
                else if (timeUnit == 'h')
                    periodMillis = iPeriod * 3600000L;
            }
            catch (NumberFormatException nfe)
            {

            }
        }
        return periodMillis;
    }
}

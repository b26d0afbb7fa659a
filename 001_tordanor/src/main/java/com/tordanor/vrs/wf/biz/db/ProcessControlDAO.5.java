/*
 * Classifies report instances into numeric urgency levels and builds display strings of entity key
 * values for an obligation and schedule. getObligUrgencyReports reads a caller-supplied result set
 * and collects the instance ids that fall into one requested level. getObligationEntityDesc runs
 * three statements the caller prepares: an entity query, a per-entity row count query and a field
 * value query. It fills reportListData with the values and rewrites column placeholders in
 * queryData. The two SimpleDateFormat fields keep internal state and are shared by every call on
 * one instance, so calls on the same instance should not overlap.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.db.EntityFieldValueDAO;
import com.tordanor.vrs.core.util.EntityHelper;
import com.tordanor.vrs.rg.biz.data.ViewReportListData;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;

import java.io.IOException;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ProcessControlDAO extends WfTasksHelperDAO {

	/**
	 * Any entity key that parses with this full pattern is rewritten with formatterVeryShort as
	 * day, short month name and two-digit year.
	 */
	private SimpleDateFormat formatterStdSys = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
	private SimpleDateFormat formatterVeryShort = new SimpleDateFormat("dd MMM yy");
	
	/**
	 * Reads the result set to its end, so the caller cannot reuse it, and returns the ids whose
	 * level equals urgencyLevel. Status 2 or 3 gives level 0. Other rows compare today with the
	 * expected end date: before gives 6, same day 3, after 1, each raised by one when the row is
	 * both immediate and on a running schedule. Example: a non-immediate row due tomorrow is level
	 * 6.
	 */
	private ArrayList<Integer> getObligUrgencyReports(int urgencyLevel, ResultSet taskQueryRS ) throws ParseException, SQLException {

		int     		iStatusCode		= 0;
		int     		iRepInstId		= 0;
		Date			dtEndDate		= null;
		boolean			bImmediate		= false;
		boolean			bRunningSchedule= false;

		ArrayList<Integer> alUrgencyIds = new ArrayList<Integer>();
		
		//Loop through each instances from the result set
		while(taskQueryRS.next()) {
			iRepInstId		= taskQueryRS.getInt("REPORT_INSTANCE_ID");
			iStatusCode		= taskQueryRS.getInt("STATUS_CD");
			dtEndDate		= taskQueryRS.getDate("EXPECTED_END_DATE_DT");
			// Blank flag strings become null before the boolean conversion.
			bImmediate		= VRMUtility.convertToBoolean(emptyStringToNull(taskQueryRS.getString("IMMEDIATE_FG")));
			// Schedule status 2 counts as running and, together with the immediate flag, picks the
			// higher level of each date pair.
			bRunningSchedule= taskQueryRS.getInt("SCHEDULE_STATUS_CD") == 2;

			//Statuses other than 2 and 3 are classified by their expected end date.
			if(!(iStatusCode == 2 || iStatusCode == 3)) {

				// Both calendars are cut back to midnight, so the comparison is by calendar day
				// only; a task due later today counts as the same day.
				Calendar calToday       = Calendar.getInstance(); 
				calToday.setTime(new java.util.Date());
				calToday.set(Calendar.HOUR_OF_DAY, 0);
				calToday.set(Calendar.MINUTE, 0);
				calToday.set(Calendar.SECOND, 0);
				calToday.set(Calendar.MILLISECOND, 0);

				Calendar calExpectedBy  = Calendar.getInstance();
				// Rows outside statuses 2 and 3 need an expected end date, because setTime
				// dereferences it.
				calExpectedBy.setTime(dtEndDate);
				calExpectedBy.set(Calendar.HOUR_OF_DAY, 0);
				calExpectedBy.set(Calendar.MINUTE, 0);
				calExpectedBy.set(Calendar.SECOND, 0);
				calExpectedBy.set(Calendar.MILLISECOND, 0);

				if (calToday.before(calExpectedBy)) {	//If Today < ExpectedByDate
					if(bImmediate && bRunningSchedule) {
						if (urgencyLevel == 5) {
							alUrgencyIds.add(iRepInstId);
						}
					} else {
						if (urgencyLevel == 6) {
							alUrgencyIds.add(iRepInstId);
						}
					}
				} else if (calToday.after(calExpectedBy)) {	//If Today > ExpectedByDate
					if(bImmediate && bRunningSchedule) {
						if (urgencyLevel == 2) {
							alUrgencyIds.add(iRepInstId);
						}
					} else {
						if (urgencyLevel == 1) {
							alUrgencyIds.add(iRepInstId);
						}
					}
				} else {	//If Today = ExpectedByDate
					if(bImmediate && bRunningSchedule) {
						if (urgencyLevel == 4) {
							alUrgencyIds.add(iRepInstId);
						}
					} else {
						if (urgencyLevel == 3) {
							alUrgencyIds.add(iRepInstId);
						}
					}
				}
			} else {  //Status 2 or 3
				if (urgencyLevel == 0) {
					alUrgencyIds.add(iRepInstId);
				}
			}
		}
		return alUrgencyIds;
	}
	
	
	private ProcessControlQueryData getObligationEntityDesc(
			int tid,
			LoggableStatement psEntQuery,
			LoggableStatement psSecondaryQuery,
			LoggableStatement psFieldValueQuery,
			int obligationId, 
			int scheduleId, 
			ProcessControlQueryData queryData, 
			ViewReportListData reportListData) throws SQLException, IOException, VermilionFatalException {
		ResultSet rsEntQuery = null;
		ResultSet rsFieldValueQuery = null;
		ResultSet rsSecondaryQuery = null;
		// Shares this DAO's connection and is used only to read multi-reference secondary key
		// values.
		EntityFieldValueDAO	entityFieldValueDAO = new EntityFieldValueDAO(getConnection()); 
		
		try {
			int iCounter = 1;
			
			// The fifteen parameters are bound by position: tid four times, then obligationId,
			// then the same again, then tid four times and scheduleId. This order must match the
			// placeholders in the statement the caller prepared.
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, obligationId);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, obligationId);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, tid);
			psEntQuery.setInt(iCounter++, scheduleId);
			
			rsEntQuery = psEntQuery.executeQuery();			
			String primaryEntityValues = "";
			String secondaryEntityValues = "";
			
			while(rsEntQuery.next()) {
				String entityName = emptyStringToNull(rsEntQuery.getString("ENTITY_NM"));
				String entityKey = emptyStringToNull(rsEntQuery.getString("KEYVALUE"));
				int entityId = rsEntQuery.getInt("ENTITY_ID");
				String fieldName = rsEntQuery.getString("FIELD_NM");
				String fieldType = rsEntQuery.getString("DATA_TYPE_CD");
				String fieldFormat = rsEntQuery.getString("DISPLAY_FORMAT_NM");
				int fieldID = rsEntQuery.getInt("ENTITY_FIELD_ID");
				int secondaryKeyFlag = rsEntQuery.getInt("SECONDARY_KEY_FG");
				int entityFlag = rsEntQuery.getInt("PRIMARY_ENTITY_FG");
				int keyValueRowId = rsEntQuery.getInt("ENTITY_ROW_ID");
				boolean isKeyField = rsEntQuery.getBoolean("IS_KEY_FG");
				boolean isMultipleRef = rsEntQuery.getBoolean("MULTIPLE_FG");
								
				boolean secondaryRules = false;
				
				iCounter = 1;
				psSecondaryQuery.setInt(iCounter++, tid);
				psSecondaryQuery.setInt(iCounter++, entityId);
				// Runs again for every entity row to count that entity's rows for this tid.
				rsSecondaryQuery = psSecondaryQuery.executeQuery();
				
				if(rsSecondaryQuery.next()) {
					int totalRows = rsSecondaryQuery.getInt("TOTAL_ROWS");
					
					// When an entity has more than one row, its field name is added. Example:
					// "Account" with field "Region" becomes "Account (Region)", and secondaryRules
					// is set.
					if(totalRows > 1) {
						entityName += (" (" + fieldName + ")"); 
						secondaryRules = true;
					}
					rsSecondaryQuery.close();
				}
				
				String columnNames = queryData.getColumnNames();
				String strFieldID = "FieldID:" + fieldID;
				
				// A "FieldID:<id>" placeholder in the column names is replaced by the entity name,
				// except for primary entity flags 2 and 3.
				if ((entityFlag != 2) && (entityFlag != 3) && (columnNames.contains(strFieldID))) {
					columnNames = columnNames.replace(strFieldID, entityName);
					queryData.setColumnNames(columnNames);
				}
				
				// Secondary key fields take their value from a field lookup instead of KEYVALUE;
				// if the lookup returns no row, the KEYVALUE text is kept.
				if(secondaryKeyFlag == 1) {
					if(isMultipleRef) {
						entityKey = entityFieldValueDAO.getMultiRefValue(tid, entityId, keyValueRowId, fieldID, queryData.getUserId(), false);
						entityKey = EntityHelper.parseMultiReferenceValueForSecondaryColumns(entityKey);
					} else {
						iCounter = 1;
						psFieldValueQuery.setInt(iCounter++, tid);
						psFieldValueQuery.setInt(iCounter++, entityId);
						psFieldValueQuery.setInt(iCounter++, fieldID);
						psFieldValueQuery.setInt(iCounter++, keyValueRowId);
						
						rsFieldValueQuery = psFieldValueQuery.executeQuery();
						
						if(rsFieldValueQuery.next()) {
							// The CLOB text is then formatted according to the field's data type
							// and display format.
							entityKey = VRMUtility.convertClobToString(rsFieldValueQuery.getClob("VALUE_UN"));
							entityKey = EntityHelper.formatField(entityKey, fieldType, fieldFormat);
							rsFieldValueQuery.close();
						}
					} 
				}
				
				
				// Every exception is ignored, so a key that does not match the long date pattern,
				// including null, is left as it was.
				try {
					java.util.Date entDate = formatterStdSys.parse(entityKey);
					entityKey = formatterVeryShort.format(entDate);
				}catch(Exception e) {}
				
				// Name and value are joined with "~", and entries are separated by "$ ". Example:
				// "Account~1001$ Region~North".
				String entityValue = entityName + "~" + entityKey;
				//A key field of an entity with secondary rules is appended to both the secondary and the primary values.
				if(isKeyField && secondaryRules && secondaryKeyFlag == 0) {
					secondaryEntityValues += (secondaryEntityValues.equals("") ? "" : "$ ") + entityValue; 
					// secondaryRules guarantees a "(" in the name. Cutting before it turns
					// "Account (Region)" into "Account " with its trailing space kept.
					entityValue = entityValue.replace(entityName, entityName.substring(0, entityName.indexOf("(")));
					primaryEntityValues += (primaryEntityValues.equals("") ? "" : "$ ") + entityValue;
				} else if(secondaryKeyFlag == 1) {
					secondaryEntityValues += (secondaryEntityValues.equals("") ? "" : "$ ") + entityValue;
				}else {
					primaryEntityValues += (primaryEntityValues.equals("") ? "" : "$ ") + entityValue;
				}
			}
			
			// If the entity query returned no rows, both strings stay empty.
			reportListData.setEntities(primaryEntityValues);
			reportListData.setSecondaryEntities(secondaryEntityValues);
			
		}finally {
			// Only the result sets are closed here; the three statements stay open and belong to
			// the caller. The field value and secondary variables hold only the last result set
			// each one opened.
			if ( rsEntQuery != null ) { try { rsEntQuery.close(); } catch ( SQLException se ) {}}
			if ( rsFieldValueQuery != null ) { try { rsFieldValueQuery.close(); } catch ( SQLException se ) {}}
			if ( rsSecondaryQuery != null ) { try { rsSecondaryQuery.close(); } catch ( SQLException se ) {}}
		}
		
		return queryData;
	}
}

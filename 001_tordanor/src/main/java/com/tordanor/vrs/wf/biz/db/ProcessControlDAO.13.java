package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.ScheduleData;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ProcessControlDAO extends WfTasksHelperDAO {

	private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);

	private SimpleDateFormat formatterStdSys = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");

	/**
	 * Description: This method fetches the schedules with the selected statuses,
	 * with their group name and schedule date; ungrouped schedules come first.
	 * @return ViewCompListData
	 * @throws VermilionFatalException, VermilionNonFatalException 
	 */
	public ViewCompListData getScheduleGroupTree(int tid, ProcessControlQueryData queryData) throws VermilionNonFatalException, VermilionFatalException {
		
		LoggableStatement psGetSchedulesGroups = null;			    
		ResultSet rsGetSchedulesGroups = null;
		ViewCompListData schedulesGroupsList = new ViewCompListData();
		
		int userId = queryData.getUserId();
		
		// Filter out the schedules using the selected status in the drop list.
		// Single quotes are doubled so the list stays a list of SQL string literals.
		String statusList = queryData.getScheduleStatusList();
		statusList = (statusList != null) ? "'" + statusList.replace("'", "''").replaceAll(",", "','") + "'" : "";

		try {
			ScheduleData schData = null;
			StringBuilder sbQuerySchDef = new StringBuilder();

			// START FORM THE SCHEDULE QUERY
			// *****************************	
			sbQuerySchDef.append("SELECT DISTINCT ");
			
			if(getVRSDBType() == 1) {
				sbQuerySchDef.append(" ISNULL(S.SCHEDULE_GROUP_NM,'') as SCHEDULE_GROUP_NM , ");
			} else {
				sbQuerySchDef.append(" S.SCHEDULE_GROUP_NM, ");
			}
			
			sbQuerySchDef.append("       EK.KEY_VALUE_TX AS SCHEDULE_DATE, ");
			sbQuerySchDef.append("       S.SCHEDULE_NAME_NM, ");
			sbQuerySchDef.append("       S.SCHEDULE_ID, ");
			sbQuerySchDef.append("       S.SCHEDULE_STATUS_CD ");
			sbQuerySchDef.append("FROM   TBL_WF_SCHEDULE S, ");
			sbQuerySchDef.append("       TBL_WF_SCHEDULE_ENTITY_VALUE SE, ");
			sbQuerySchDef.append("       TBL_ENTITY E, ");
			sbQuerySchDef.append("       TBL_ENTITY_KEY_VALUES EK, ");
			sbQuerySchDef.append("       TBL_WF_SCHEDULE_OBLIGATION SO ");

			addProfileFilterForSchedulesPt1(tid, userId, sbQuerySchDef, queryData.getProfile(), statusList);
			
			sbQuerySchDef.append("WHERE  S.TID = ?  ");
			sbQuerySchDef.append("AND    SE.TID = ?  ");
			sbQuerySchDef.append("AND    E.TID = ?  ");
			sbQuerySchDef.append("AND    EK.TID = ?  ");
			sbQuerySchDef.append("AND    SO.TID = ?  ");

			sbQuerySchDef.append("AND    S.SCHEDULE_ID = XX.SCHEDULE_ID ");
			sbQuerySchDef.append("AND    S.SCHEDULE_STATUS_CD IN (" + statusList + ") ");
			sbQuerySchDef.append("AND    S.SCHEDULE_ID = SE.SCHEDULE_ID ");
			sbQuerySchDef.append("AND    E.PRIMARY_ENTITY_FG = 2 ");
			sbQuerySchDef.append("AND    SE.ENTITY_ID = E.ENTITY_ID ");
			sbQuerySchDef.append("AND    SE.ENTITY_ID = EK.ENTITY_ID ");
			sbQuerySchDef.append("AND    SE.ENTITY_ROW_ID = EK.ENTITY_ROW_ID ");
			sbQuerySchDef.append("AND    SO.SCHEDULE_ID = S.SCHEDULE_ID ");

			if(getVRSDBType() == 1) {
				//MSSQL
				sbQuerySchDef.append("ORDER BY ISNULL(SCHEDULE_GROUP_NM,''), SCHEDULE_DATE, SCHEDULE_NAME_NM");
			} else {
				sbQuerySchDef.append("ORDER BY SCHEDULE_GROUP_NM, SCHEDULE_DATE, SCHEDULE_NAME_NM");
			}
			psGetSchedulesGroups = new LoggableStatement(tid, dbCon, sbQuerySchDef.toString());

			int iCounter = 1;
			psGetSchedulesGroups.setInt(iCounter++, tid);
			psGetSchedulesGroups.setInt(iCounter++, tid);
			psGetSchedulesGroups.setInt(iCounter++, tid);
			psGetSchedulesGroups.setInt(iCounter++, tid);
			psGetSchedulesGroups.setInt(iCounter++, tid);
			
			rsGetSchedulesGroups = psGetSchedulesGroups.executeQuery();
			
			int ungroupedIndex = 0;
			while(rsGetSchedulesGroups.next()) {
				schData = new ScheduleData();
				int scheduleId = rsGetSchedulesGroups.getInt("SCHEDULE_ID");
				String schName = emptyStringToNull(rsGetSchedulesGroups.getString("SCHEDULE_NAME_NM"));
				String schGroup = emptyStringToNull(rsGetSchedulesGroups.getString("SCHEDULE_GROUP_NM"));
				String strSchDate = emptyStringToNull(rsGetSchedulesGroups.getString("SCHEDULE_DATE"));
				Date schDate = new Date(System.currentTimeMillis());

				// An unparsable schedule date falls back to the current date
				try { 
					schDate = new Date(formatterStdSys.parse(strSchDate).getTime());
				} catch (Exception e) {
				}

				String schStatus = emptyStringToNull(rsGetSchedulesGroups.getString("SCHEDULE_STATUS_CD"));
				
				schGroup = ((schGroup != null && schGroup.trim().equals("")) || schGroup == null) ? "Ungrouped": schGroup;
				schGroup += " " + VRMUtility.formatDate(schDate);
				
				schData.setScheduleID(scheduleId);
				schData.setScheduleName(schName);
				schData.setScheduleGroup(schGroup);
				schData.setStatus(schStatus);
								
				//We need to put the ungrouped schedules at 
				//the top of the collection.
				if(schGroup.startsWith("Ungrouped")) {
					schedulesGroupsList.addAt(ungroupedIndex, schData);
					ungroupedIndex++;
				} else {
					schedulesGroupsList.add(schData);
				}
			}
			
			rsGetSchedulesGroups.close();
			rsGetSchedulesGroups = null;	
			psGetSchedulesGroups.close();
			psGetSchedulesGroups = null;			
			
			return schedulesGroupsList;
			
		} catch (SQLException exception) {

			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in: getScheduleGroupTree() method of ProcessControlDAO. Error: " + exception.getMessage() +" Code: "+ exception.getErrorCode();
			logManager.error(errText,exception);
			throw new VermilionFatalException(errText, 10);

		} finally {

			if (rsGetSchedulesGroups != null)
				try { rsGetSchedulesGroups.close(); } catch (SQLException exception) { }
			if (psGetSchedulesGroups != null)
				try { psGetSchedulesGroups.close(); } catch (SQLException exception) { }
		}
	}

	/**
	 * This method fetches the primary entity rows of obligations whose key or
	 * description contains the entity key of the query.
	 * 
	 * @return String comma separated entity row IDs, or "-1" if none match
	 * @throws VermilionFatalException, VermilionNonFatalException 
	 */
	public String getScheduleObligationPrimaryEntities(int tid, ProcessControlQueryData queryData) throws VermilionNonFatalException, VermilionFatalException {

		LoggableStatement psGetEntityRows = null;			    
		ResultSet rsGetEntityRows = null;
		String strEntityRows = null;
		String entityMatch = queryData.getEntityKey().toUpperCase();
		StringBuilder entityListBuffer = new StringBuilder();

		try {

			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT KV.ENTITY_ROW_ID, ");
			sbQuery.append("       KV.KEY_VALUE_TX, ");
			sbQuery.append("       FV.VALUE_UN ");
			sbQuery.append("FROM   TBL_ENTITY EN, ");
			sbQuery.append("       TBL_WF_OBLIGATION OB, ");
			sbQuery.append("       TBL_ENTITY_KEY_VALUES KV, ");
			sbQuery.append("       TBL_ENTITY_FIELD EF, ");
			sbQuery.append("       TBL_ENTITY_FIELD_VALUE FV ");
			sbQuery.append("WHERE  EN.TID = ? ");
			sbQuery.append("AND    OB.TID = ? ");
			sbQuery.append("AND    KV.TID = ? ");
			sbQuery.append("AND    EF.TID = ? ");
			sbQuery.append("AND    FV.TID = ? ");
			sbQuery.append("AND    KV.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    EN.PRIMARY_ENTITY_FG = 1 ");
			sbQuery.append("AND    EF.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    EF.IS_DESCRIPTION_FG = 1 ");
			sbQuery.append("AND    FV.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    FV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
			sbQuery.append("AND    FV.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
			sbQuery.append("AND    FV.ENTITY_ROW_ID = OB.ENTITY_ROW_ID ");
			sbQuery.append("AND    FV.ENTITY_ID = OB.ENTITY_ID ");

			psGetEntityRows = new LoggableStatement(tid, dbCon, sbQuery.toString());

			int iCounter = 1;
			psGetEntityRows.setInt(iCounter++, tid);
			psGetEntityRows.setInt(iCounter++, tid);
			psGetEntityRows.setInt(iCounter++, tid);
			psGetEntityRows.setInt(iCounter++, tid);
			psGetEntityRows.setInt(iCounter++, tid);
			
			rsGetEntityRows = psGetEntityRows.executeQuery();

			int rowNo = 0;
			String entityKey = null;
			String entityDesc = null;

			//Collect at most 100 rows whose key or description
			//contains the searched text
			while(rsGetEntityRows.next() && rowNo < 100) {
				entityKey = emptyStringToNull(rsGetEntityRows.getString("KEY_VALUE_TX")).toUpperCase();
				
				entityDesc = VRMUtility.convertClobToString((rsGetEntityRows.getClob("VALUE_UN"))).toUpperCase(); 
				
				if ((entityKey.indexOf(entityMatch) > -1) || (entityDesc.indexOf(entityMatch) > -1)) {
					entityListBuffer.append((entityListBuffer.length() == 0 ? "" : ",") + rsGetEntityRows.getInt("ENTITY_ROW_ID"));
					rowNo++;
				}
			}
			
			rsGetEntityRows.close();
			rsGetEntityRows = null;
			psGetEntityRows.close();
			psGetEntityRows = null;			
			
			entityListBuffer.append((rowNo == 0) ? "-1" : "");
			strEntityRows =  entityListBuffer.toString();

			return strEntityRows;

		} catch (Exception exception) {

			String errText = VRMUtility.getTenancyPrefix(tid) + "Exception in: getScheduleObligationPrimaryEntities() method of ProcessControlDAO. Error: " + exception.getMessage();
			logManager.error(errText, exception);
			throw new VermilionFatalException(errText, 10);

		} finally {

			if (rsGetEntityRows != null)
				try { rsGetEntityRows.close(); } catch (SQLException exception) { }
			if (psGetEntityRows != null)
				try { psGetEntityRows.close(); } catch (SQLException exception) { }
		}
	}

	private String getObligationOutputFormatString(int tid, LoggableStatement psOutput, int oligationId) throws SQLException {
		ResultSet rs = null;

		try {
			String output = "";
			int iCounter = 1;
			String outputFormat = null;
			psOutput.setInt(iCounter++, tid);
			psOutput.setInt(iCounter++, oligationId);

			List<String> outputFormats = new ArrayList<String>();
			rs = psOutput.executeQuery();
			while (rs.next()) {
				outputFormat = emptyStringToNull(rs.getString("OUTPUT_FORMAT_CD"));
				if (outputFormat != null && !outputFormats.contains(outputFormat)) {
					outputFormats.add(outputFormat);
				}
			}
			
			// Distinct output formats joined with "|"
			for (String format : outputFormats) {
				output += output.length() > 0 ? "|" : "";
				output += format;
			}

			return output;

		} finally {
			
			if (rs != null)
				try { rs.close(); } catch (SQLException se) { }

		}

	}
	
	/**
	 * This internal method returns the entity and field Information for the open active or available task
	 * It is used to attach the key fields for the entities to the grid UI, attaching them to the active task. 
	 * @param tid
	 * @param userId
	 * @return
	 * @throws VermilionFatalException
	 */		
	public Map<Integer, ArrayList<EntityFieldData>> getActiveTaskEntities(int tid, int userId) throws VermilionFatalException {

		LoggableStatement psActiveTaskEntities = null;
		ResultSet rsActiveTaskEntities = null;
		
		EntityFieldData entityFieldData = null;
		Map<Integer, ArrayList<EntityFieldData>> entityFieldDataMap = new HashMap<Integer, ArrayList<EntityFieldData>>();
		ArrayList<EntityFieldData> entityFieldDataList = null;
		
    	try {
    		                   
    		String userRoles = getUserRoleList(tid, userId);
    		
    		StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT DISTINCT E.ENTITY_NM, ");
			sbQuery.append("       E.PRIMARY_ENTITY_FG, ");
			sbQuery.append("       EF.FIELD_NM, ");
			sbQuery.append("       EF.MULTIPLE_FG, ");
			sbQuery.append("       EF.IS_KEY_FG, ");
			sbQuery.append("       EF.SECONDARY_KEY_FG, ");
			sbQuery.append("       EF.ENTITY_FIELD_ID, ");
			sbQuery.append("       E.ENTITY_ID, ");
			sbQuery.append("       EF.DATA_TYPE_CD ");
			sbQuery.append("FROM   TBL_WF_TASKS TASK LEFT OUTER JOIN TBL_USER USR ON TASK.CURRENT_USER_ID = USR.USER_ID ");
			sbQuery.append("\t   LEFT OUTER JOIN TBL_WF_TASK_ENTITY TE ON TASK.TASK_ID = TE.TASK_ID AND TASK.TID = TE.TID ");
			sbQuery.append("\t   LEFT OUTER JOIN TBL_ENTITY E ON TE.ENTITY_ID = E.ENTITY_ID AND E.TID = TE.TID ");
			sbQuery.append("\t   LEFT OUTER JOIN TBL_ENTITY_FIELD EF ON TE.ENTITY_ID = EF.ENTITY_ID AND (EF.SECONDARY_KEY_FG = 1 OR EF.IS_KEY_FG = 1) AND EF.TID = TE.TID ");
			sbQuery.append("\t   LEFT OUTER JOIN TBL_ENTITY_FIELD_VALUE EFV ON EF.ENTITY_FIELD_ID = EFV.ENTITY_FIELD_ID AND TE.ENTITY_ROW_ID = EFV.ENTITY_ROW_ID AND EFV.TID = EF.TID, ");
			sbQuery.append("\t   TBL_WF_SCHEDULE SCHED, ");
			sbQuery.append("\t   TBL_WF_SCHEDULE_OBLIGATION SO, ");
			sbQuery.append("\t   TBL_WF_OBLIGATION OB, ");
			sbQuery.append("\t   TBL_WF_OBLIGATION_TASK OT ");
			sbQuery.append("WHERE  TASK.TID = ? ");
			sbQuery.append("AND    SCHED.TID = ? ");
			sbQuery.append("AND    SO.TID = ? ");
			sbQuery.append("AND    OB.TID = ? ");
			sbQuery.append("AND    OT.TID = ? ");
			sbQuery.append("AND    TASK.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbQuery.append("AND    TASK.STATUS_CD != 5 ");
			sbQuery.append("AND    SCHED.SCHEDULE_STATUS_CD IN ('2','4','5') ");

			//-- stop all the completed tasks 
			//-- only get the tasks associated with a schedule in one of the statuses above

			sbQuery.append("AND    SO.SCHEDULE_ID = TASK.SCHEDULE_ID ");
			sbQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbQuery.append("AND    OT.OBLIGATION_ID = OB.OBLIGATION_ID ");
			sbQuery.append("AND    OT.TASK_ID = TASK.TASK_ID ");
			sbQuery.append("AND ((SCHED.SCHEDULE_OWNER_ROLE_ID IN (" + userRoles + ")) ");	//Schedule Owner Role	    				
			sbQuery.append("    OR (OB.PRODUCTION_OWNER_ROLE_ID IN (" + userRoles + ")) ");	//Obligation Owner Role
			sbQuery.append("    OR (TASK.CURRENT_ROLE_ID IN (" + userRoles + ")) ");			//Task Role
			sbQuery.append("    OR (TASK.CURRENT_USER_ID = ?)) ");										//Task User
			sbQuery.append("GROUP BY E.ENTITY_NM, E.PRIMARY_ENTITY_FG, EF.FIELD_NM, EF.MULTIPLE_FG, EF.IS_KEY_FG, EF.SECONDARY_KEY_FG, EF.ENTITY_FIELD_ID, E.ENTITY_ID, EF.DATA_TYPE_CD ");
			
			psActiveTaskEntities = new LoggableStatement(tid, dbCon, sbQuery.toString());
			     
			int paramCounter = 1;
			psActiveTaskEntities.setInt(paramCounter++, tid);
			psActiveTaskEntities.setInt(paramCounter++, tid);
			psActiveTaskEntities.setInt(paramCounter++, tid);
			psActiveTaskEntities.setInt(paramCounter++, tid);
			psActiveTaskEntities.setInt(paramCounter++, tid);
			psActiveTaskEntities.setInt(paramCounter++, userId);
	         
			rsActiveTaskEntities = psActiveTaskEntities.executeQuery();   
			
			//Collect the active entities affected by the task. For each we will store
			//key fields that will appear in the delegation UI.
			while(rsActiveTaskEntities.next()) {
				entityFieldData = new EntityFieldData();
				int entityID = rsActiveTaskEntities.getInt("ENTITY_ID");
				
				//Skip rows without an entity
				if (entityID != 0){
					entityFieldData.setEntityID(entityID);
					entityFieldData.setEntityName(rsActiveTaskEntities.getString("ENTITY_NM"));                      //Used to Display Entity Group Name
					entityFieldData.setFieldId(rsActiveTaskEntities.getInt("ENTITY_FIELD_ID"));						//Entity field ID
					entityFieldData.setKeyField(rsActiveTaskEntities.getBoolean("IS_KEY_FG"));       			    //Key Field -> move to key field on column
					entityFieldData.setSecondaryKey(rsActiveTaskEntities.getBoolean("SECONDARY_KEY_FG"));						    //Secondary Key -> move to key field on column
					entityFieldData.setValue(rsActiveTaskEntities.getString("FIELD_NM"));          			    //Field Name (used to display)				
					entityFieldData.setDataType(rsActiveTaskEntities.getString("PRIMARY_ENTITY_FG"));
		
					entityFieldDataList = entityFieldDataMap.get(entityID);
					if(entityFieldDataList == null) {
						entityFieldDataList = new ArrayList<EntityFieldData>();
					}
					
					entityFieldDataList.add(entityFieldData);	            
					entityFieldDataMap.put(entityID, entityFieldDataList);                                
				}
			}
     
			return entityFieldDataMap;

    	} catch (Exception ex) {
    		String errText = VRMUtility.getTenancyPrefix(tid) + "Exception in getActiveTaskEntities() method of ProcessControlDAO. Error: " + ex.getMessage();
    		logManager.error(errText, ex);
    		throw new VermilionFatalException(errText, 10);

    	} finally {

    		if(psActiveTaskEntities != null)
    			try { psActiveTaskEntities.close(); } catch(SQLException exception) { }
    		if(rsActiveTaskEntities != null)
    			try { rsActiveTaskEntities.close(); } catch(SQLException exception) { }
    	}
	}
		
}

/*
 * Reads workflow entity metadata for one tenant through the inherited dbCon connection.
 * getAvailableEntities builds a four-part UNION query over obligations, schedules and entities,
 * adds user filters from inherited helpers, and binds the tenant id and user id in the exact order
 * their placeholders appear. It then groups the returned key fields by entity id.
 * getDateKeyEntityList runs a smaller query for the names of entities keyed on a datetime field.
 * Both methods close their statement and result set in a finally block, and log any failure with
 * the tenant prefix before rethrowing it as a VermilionFatalException with code 10.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each method opens and releases its own statement, and the class keeps no instance state between
 * calls, so the methods can be called in any order.
 */
public class ProcessControlDAO extends WfTasksHelperDAO
{
	private static Log logManager = LogFactory.getLog(ProcessControlDAO.class);

	/**
	 * Maps each entity id to the key and secondary-key fields of entities reachable from the
	 * tenant's obligations. An empty result gives an empty map, never null. Each list follows
	 * result-set order, which the query leaves unfixed because it has no ORDER BY.
	 */
	public Map<Integer, ArrayList<EntityFieldData>> getAvailableEntities(int tid, int userId) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement psAvailableEntities = null;
		ResultSet rsAvailableEntities = null;
		EntityFieldData entityFieldData = null;
		ArrayList<EntityFieldData> entityFieldDataList = null;
		// Both filter helpers get the same status list, so the schedule parts and the obligation
		// part are restricted alike.
		String ACTIVE_SCHEDULE_STATUS_LIST = "2,4,5";
		Map <Integer, ArrayList<EntityFieldData>> entityFieldDataMap = new HashMap<Integer, ArrayList<EntityFieldData>>();
		
		try
		{
			StringBuilder userFilter = new StringBuilder();
			// The returned count is the number of times userId is bound after each part's tids.
			// Because the same filter text follows each of the first three parts, that count is
			// bound three times.
			int userIdBindVarCount = addUserFilterForSchedules(tid, userFilter, ACTIVE_SCHEDULE_STATUS_LIST);
			StringBuilder obliUserFilter = new StringBuilder();
			// The fourth part gets its own filter and count because it joins different tables. Its
			// userIds are bound once, at the very end.
			int obligationEntitiesuserIdBindVarCount = addUserFilterForObligations(tid, obliUserFilter, ACTIVE_SCHEDULE_STATUS_LIST);
			
			StringBuilder sbQuery = new StringBuilder();
			// First part covers entities reached through the obligation's report definition. In
			// all of the first three parts, fields are limited to primary or secondary keys, and
			// entities with PRIMARY_ENTITY_FG 4 are left out.
			sbQuery.append("SELECT EN.ENTITY_ID, EN.ENTITY_NM, EF.ENTITY_FIELD_ID, EF.IS_KEY_FG, EF.FIELD_NM, EF.SECONDARY_KEY_FG, EN.PRIMARY_ENTITY_FG ");
			sbQuery.append("FROM   TBL_WF_OBLIGATION OB, ");
			sbQuery.append("       TBL_WF_SCHEDULE_OBLIGATION SO, ");
			sbQuery.append("       TBL_WF_SCHEDULE SCHED, ");
			sbQuery.append("       TBL_REPORT_DEFINITION RD, ");
			sbQuery.append("       TBL_ENTITY EN, ");
			sbQuery.append("       TBL_ENTITY_FIELD EF, ");
			sbQuery.append("       TBL_REPORT_ENTITY RE ");
			sbQuery.append("WHERE  OB.TID = ? ");
			sbQuery.append("AND    SO.TID = ? ");
			sbQuery.append("AND    SCHED.TID = ? ");
			sbQuery.append("AND    RD.TID = ? ");
			sbQuery.append("AND    EN.TID = ? ");
			sbQuery.append("AND    RE.TID = ? ");
			sbQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbQuery.append("AND    SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbQuery.append("AND    OB.REPORT_DEFINITION_ID = RD.REPORT_DEFINITION_ID ");
			sbQuery.append("AND    RD.REPORT_DEFINITION_ID = RE.REPORT_DEFINITION_ID ");
			sbQuery.append("AND    RE.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    EF.ENTITY_ID  = EN.ENTITY_ID ");
			sbQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
			sbQuery.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
			sbQuery.append(userFilter);
			// UNION rather than UNION ALL drops rows repeated across parts, so a field reached by
			// several paths appears only once.
			sbQuery.append("UNION ");
			// Second part covers entities attached to the schedule through schedule entity values.
			sbQuery.append("SELECT EN.ENTITY_ID, EN.ENTITY_NM, EF.ENTITY_FIELD_ID, EF.IS_KEY_FG, EF.FIELD_NM, EF.SECONDARY_KEY_FG, EN.PRIMARY_ENTITY_FG ");
			sbQuery.append("FROM   TBL_WF_OBLIGATION OB, ");
			sbQuery.append("       TBL_WF_SCHEDULE_OBLIGATION SO, ");
			sbQuery.append("       TBL_WF_SCHEDULE SCHED, ");
			sbQuery.append("       TBL_WF_SCHEDULE_ENTITY_VALUE SE, ");
			sbQuery.append("       TBL_ENTITY EN, ");
			sbQuery.append("       TBL_ENTITY_FIELD EF ");
			sbQuery.append("WHERE  OB.TID = ? ");
			sbQuery.append("AND    SO.TID = ? ");
			sbQuery.append("AND    SCHED.TID = ? ");
			sbQuery.append("AND    SE.TID = ? ");
			sbQuery.append("AND    EN.TID = ? ");
			sbQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbQuery.append("AND    SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbQuery.append("AND    SO.SCHEDULE_ID = SE.SCHEDULE_ID ");
			sbQuery.append("AND    SE.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    EF.ENTITY_ID  = EN.ENTITY_ID ");
			sbQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
			sbQuery.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
			sbQuery.append(userFilter);
			sbQuery.append("UNION ");
			// Third part covers the entity referenced directly on the obligation.
			sbQuery.append("SELECT EN.ENTITY_ID, EN.ENTITY_NM, EF.ENTITY_FIELD_ID, EF.IS_KEY_FG, EF.FIELD_NM, EF.SECONDARY_KEY_FG, EN.PRIMARY_ENTITY_FG ");
			sbQuery.append("FROM   TBL_WF_OBLIGATION OB, ");
			sbQuery.append("       TBL_WF_SCHEDULE_OBLIGATION SO, ");
			sbQuery.append("       TBL_WF_SCHEDULE SCHED, ");
			sbQuery.append("       TBL_ENTITY EN, ");
			sbQuery.append("       TBL_ENTITY_FIELD EF ");
			sbQuery.append("WHERE  OB.TID = ? ");
			sbQuery.append("AND    SO.TID = ? ");
			sbQuery.append("AND    SCHED.TID = ? ");
			sbQuery.append("AND    EN.TID = ? ");
			sbQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbQuery.append("AND    SO.SCHEDULE_ID = SCHED.SCHEDULE_ID ");
			sbQuery.append("AND    OB.ENTITY_ID = EN.ENTITY_ID ");
			sbQuery.append("AND    EF.ENTITY_ID  = EN.ENTITY_ID ");
			sbQuery.append("AND    (EF.IS_KEY_FG = 1 OR EF.SECONDARY_KEY_FG = 1) ");
			sbQuery.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
			sbQuery.append(userFilter);
			
			// Secondary key fields taken from obligation entity values
			sbQuery.append(" UNION ");
			// This part returns only secondary key fields, and only for entities with a row
			// recorded as an obligation entity value. PRIMARY_ENTITY_FG is not filtered here.
			sbQuery.append("SELECT DISTINCT EN.ENTITY_ID, EN.ENTITY_NM, EF.ENTITY_FIELD_ID, EF.IS_KEY_FG, EF.FIELD_NM, EF.SECONDARY_KEY_FG, EN.PRIMARY_ENTITY_FG ");
			sbQuery.append("FROM  TBL_ENTITY_FIELD EF, TBL_ENTITY_FIELD_VALUE EFV, TBL_WF_OBLIGATION_ENTITY_VALUE OEV, TBL_ENTITY EN, TBL_WF_OBLIGATION OB, TBL_WF_SCHEDULE_OBLIGATION SO ");
			sbQuery.append("WHERE  EF.TID = ? ");
			sbQuery.append("AND    EFV.TID = ? ");
			sbQuery.append("AND    OEV.TID = ? ");
			sbQuery.append("AND    EN.TID = ?  ");
			sbQuery.append("AND    OB.TID = ?  ");
			sbQuery.append("AND    SO.TID = ? ");
			sbQuery.append("AND    OB.OBLIGATION_ID = OEV.OBLIGATION_ID ");
			sbQuery.append("AND    OB.OBLIGATION_ID = SO.OBLIGATION_ID ");
			sbQuery.append("AND    EF.ENTITY_ID = OEV.ENTITY_ID  ");
			sbQuery.append("AND    EN.ENTITY_ID = OEV.ENTITY_ID ");
			sbQuery.append("AND    EFV.ENTITY_ID = EF.ENTITY_ID  ");
			sbQuery.append("AND    EFV.ENTITY_ROW_ID = OEV.ENTITY_ROW_ID ");
			sbQuery.append("AND    EF.SECONDARY_KEY_FG = 1 ");
			sbQuery.append(obliUserFilter);

			psAvailableEntities =  new LoggableStatement(tid, dbCon, sbQuery.toString());

			// Binding must follow placeholder order exactly: 6 tids, user filter, 5 tids, user
			// filter, 4 tids, user filter, 6 tids, obligation filter. With userIdBindVarCount 2
			// and obligationEntitiesuserIdBindVarCount 1, the last index set is 6+2+5+2+4+2+6+1 =
			// 28. Adding or removing a TID condition in any part without changing its block shifts
			// every later parameter.
			int iCounter = 1;

			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			for(int i = 0 ; i < userIdBindVarCount; i++)
			{
				psAvailableEntities.setInt(iCounter++, userId);
			}
			
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			for(int i = 0 ; i < userIdBindVarCount; i++)
			{
				psAvailableEntities.setInt(iCounter++, userId);
			}
			
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			for(int i = 0 ; i < userIdBindVarCount; i++)
			{
				psAvailableEntities.setInt(iCounter++, userId);
			}
			
			
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			psAvailableEntities.setInt(iCounter++, tid);
			for(int i = 0 ; i < obligationEntitiesuserIdBindVarCount; i++)
			{
				psAvailableEntities.setInt(iCounter++, userId);
			}

			rsAvailableEntities = psAvailableEntities.executeQuery();
			int entityID = 0;
			while(rsAvailableEntities.next()){

				entityFieldData = new EntityFieldData();
				entityID = rsAvailableEntities.getInt("ENTITY_ID");
				entityFieldData.setEntityID(entityID);
				entityFieldData.setEntityName(rsAvailableEntities.getString("ENTITY_NM"));
				entityFieldData.setFieldId(rsAvailableEntities.getInt("ENTITY_FIELD_ID"));
				entityFieldData.setKeyField(rsAvailableEntities.getBoolean("IS_KEY_FG"));
				entityFieldData.setSecondaryKey(rsAvailableEntities.getBoolean("SECONDARY_KEY_FG"));
				entityFieldData.setValue(rsAvailableEntities.getString("FIELD_NM"));
				// PRIMARY_ENTITY_FG is stored through setDataType and FIELD_NM through setValue,
				// so callers read those columns under those property names.
				entityFieldData.setDataType(rsAvailableEntities.getString("PRIMARY_ENTITY_FG"));

				// The list is created on an entity's first row. Later rows for that entity add to
				// the same list, so the repeated put only changes the map the first time.
				entityFieldDataList = entityFieldDataMap.get(entityID);
				if(entityFieldDataList == null){
					entityFieldDataList = new ArrayList<EntityFieldData>();
				}

				entityFieldDataList.add(entityFieldData);
				entityFieldDataMap.put(entityID, entityFieldDataList);
			}

			// The finally block closes these again on every path, including when an exception
			// skips this point.
			rsAvailableEntities.close();
			psAvailableEntities.close();
			return entityFieldDataMap;
		}
		catch (Exception exception)
		{
			// Any exception, including one from the filter helpers, ends up here. The original
			// goes to the logger but is not passed to the new exception.
			String errText = VRMUtility.getTenancyPrefix(tid) + "Exception in getAvailableEntities() method of ProcessControlDAO. Error: " + exception.getMessage();
	    	logManager.error(errText,exception);
	    	throw new VermilionFatalException(errText, 10);
		}
		finally
		{
			// Close failures are swallowed so they cannot replace the returned map or the
			// exception already thrown.
			if(rsAvailableEntities != null)
			{
				try
				{
					rsAvailableEntities.close();
				}
				catch(SQLException exception)
				{
				}
			}
			if(psAvailableEntities != null)
			{
				try
				{
					psAvailableEntities.close();
				}
				catch(SQLException exception)
				{
				}
			}
		}
	}

	/**
	 * Returns names of entities with at least one key field whose data type is 'datetime'. The Set
	 * holds each name once even when an entity has several such fields, and it is empty rather
	 * than null when nothing matches.
	 */
	public Set<String> getDateKeyEntityList(int tid) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psDateKeyEntityList =null;
		ResultSet rsDateKeyEntityList = null;
		Set<String> entityList = new HashSet<String>();

		try
		{
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT EN.ENTITY_NM ");
			sbQuery.append("FROM   TBL_ENTITY EN, TBL_ENTITY_FIELD EF ");

			sbQuery.append("WHERE  EN.TID = ? ");
			sbQuery.append("AND    EF.TID = ? ");
			sbQuery.append("AND    EN.ENTITY_ID = EF.ENTITY_ID ");
			sbQuery.append("AND    EF.IS_KEY_FG = 1 ");
			// DATA_TYPE_CD is compared as an exact string literal.
			sbQuery.append("AND    EF.DATA_TYPE_CD = 'datetime' ");

			psDateKeyEntityList =  new LoggableStatement(tid, dbCon, sbQuery.toString());
			int iCounter = 1;

			// One tid per TID placeholder, EN first and then EF.
			psDateKeyEntityList.setInt(iCounter++, tid);
			psDateKeyEntityList.setInt(iCounter++, tid);

			rsDateKeyEntityList = psDateKeyEntityList.executeQuery();

			while (rsDateKeyEntityList.next())
			{
				entityList.add(rsDateKeyEntityList.getString("ENTITY_NM"));
			}

			rsDateKeyEntityList.close();
			psDateKeyEntityList.close();

			return entityList;
		}
		catch (Exception exception)
		{
			// Wrapped, logged and rethrown the same way as in getAvailableEntities.
			String errText = VRMUtility.getTenancyPrefix(tid) + "Exception in getDateKeyEntityList() method of ProcessControlDAO. Error: " + exception.getMessage();
	    	logManager.error(errText, exception);
	    	throw new VermilionFatalException(errText, 10);
		}
		finally
		{
			// Close errors are ignored so a cleanup failure cannot hide the result or the original
			// error.
			if (rsDateKeyEntityList != null)
			{
				try
				{
					rsDateKeyEntityList.close();
				}
				catch (SQLException exception)
				{
				}
			}

			if (psDateKeyEntityList != null)
			{
				try
				{
					psDateKeyEntityList.close();
				}
				catch (SQLException exception)
				{
				}
			}
		}
	}

}

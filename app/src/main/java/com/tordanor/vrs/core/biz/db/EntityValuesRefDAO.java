/*
 * Looks up the key-value text of the rows listed as deleted in an EntityFieldValueListData, to
 * show what still refers to them. It searches three kinds of referrer in a fixed order: component
 * entities, then report instance entities, then schedule entity values. A later kind is tried only
 * when every earlier one found nothing. When exactly one key value is found, the names of the
 * referring components, report instances or schedules are appended to it. An empty result means
 * none of the three tables refers to those rows.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityValuesRefDAO extends AbstractRelationalDAO
{
	private static Log logManager = LogFactory.getLog(EntityValuesRefDAO.class);

	public EntityValuesRefDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * The result holds distinct key-value texts. Its single element, when there is just one,
	 * carries a suffix such as " - component(s) A, B"; when there are several, they come back
	 * without names.
	 */
	public ArrayList<String> findByCriteria(int tid, EntityFieldValueListData fieldValueLD)
		throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psEntity = null;
		ResultSet rsEntity = null;
		StringBuilder sb = new StringBuilder();
		String strQueryString = null;

		// Each deleted row is read through ViewCompData, so getCompId supplies the ENTITY_ROW_ID
		// values used in every query below.
		ArrayList<EntityRowData> alDeleteRows = fieldValueLD.getDeletedRows();
		int entityId = fieldValueLD.getEntityInfo().getEntityID();
		// A null deleted-row list is treated the same as an empty one.
		int iRows = alDeleteRows == null ? 0 : alDeleteRows.size();
		StringBuilder sbRowIds = new StringBuilder();
		for (int i = 0 ; i < iRows ; i++)
		{
			ViewCompData rowData = alDeleteRows.get(i);
			// The comma is added only between items. For example, ids 12, 15 and 19 give
			// "12,15,19".
			sbRowIds.append(rowData.getCompId() + (i < iRows - 1 ? "," : ""));
		}

		ArrayList<String> rowList = new ArrayList<String>();
		if (iRows == 0)
		{
			return rowList;
		}

		try
		{
			//prepare and execute sql statement
			sb = new StringBuilder();
			// DISTINCT keeps a key text that is shared by several rows from appearing more than
			// once.
			sb.append(" SELECT DISTINCT KV.KEY_VALUE_TX ");
			sb.append(" FROM   TBL_COMPONENT_ENTITIES CE, TBL_ENTITY_ROW ER, TBL_ENTITY_KEY_VALUES KV ");
			sb.append(" WHERE  CE.TID = ? AND ER.TID = ? AND KV.TID = ? ");
			sb.append(" AND    CE.ENTITY_ID = ER.ENTITY_ID ");
			sb.append(" AND    CE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID ");
			sb.append(" AND    KV.ENTITY_ID = ER.ENTITY_ID ");
			sb.append(" AND    KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID ");
			sb.append(" AND    ER.ENTITY_ID = ? ");
			// The row ids are written into the SQL text because their number varies; every other
			// value is bound below.
			sb.append(" AND    KV.ENTITY_ROW_ID IN (").append(sbRowIds).append(") ");

			strQueryString = sb.toString();

			psEntity = new LoggableStatement(tid,this.dbCon,strQueryString);

			int iCounter = 1;

			// The same tid is bound once for each aliased table, in the order the placeholders
			// appear, followed by the entity id.
			psEntity.setInt(iCounter++, tid);
			psEntity.setInt(iCounter++, tid);
			psEntity.setInt(iCounter++, tid);
			psEntity.setInt(iCounter++, entityId);

			rsEntity = psEntity.executeQuery();

			//loop through the result set
			while (rsEntity.next())
			{
				String value = this.emptyStringToNull(rsEntity.getString("KEY_VALUE_TX"));
				rowList.add(value);
			}

			// Each step closes its result set and statement before the variables are reused.
			// Otherwise the earlier objects would never be reached by the finally block, which
			// sees only the last ones.
			rsEntity.close();
			psEntity.close();

			// If this is a component entity also get the component(s) that the row relates to
			if (rowList.size() == 1)
			{
				sb = new StringBuilder();
				// Repeats the first query's joins and adds TBL_COMPONENT_DEFINITION to turn each
				// component definition id into a name; this query has one more tid placeholder.
				sb.append("SELECT DISTINCT CO.COMP_NAME_NM FROM   TBL_COMPONENT_ENTITIES CE, TBL_ENTITY_ROW ER, TBL_ENTITY_KEY_VALUES KV, TBL_COMPONENT_DEFINITION CO WHERE  CE.TID = ? AND ER.TID = ? AND KV.TID = ? AND CO.TID = ? AND    CE.ENTITY_ID = ER.ENTITY_ID AND    CE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID AND    KV.ENTITY_ID = ER.ENTITY_ID AND    KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID AND    ER.ENTITY_ID = ? AND    KV.ENTITY_ROW_ID IN (").append(sbRowIds).append(") ");
				sb.append("AND    CE.COMP_DEFINITION_ID = CO.COMP_DEFINITION_ID ");

				strQueryString = sb.toString();

				psEntity = new LoggableStatement(tid,this.dbCon,strQueryString);

				iCounter = 1;

				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, entityId);

				rsEntity = psEntity.executeQuery();

				// The label is added even if the query returns no names. In that case the key text
				// ends with " - component(s) ".
				StringBuilder sbComponents = new StringBuilder(" - component(s) ");

				boolean firstRow = true;

				while (rsEntity.next())
				{
					// If this isn't the first row add a comma separator
					sbComponents.append(firstRow ? "" : ", ");
					// With names "A" then "B", the first pass adds no separator and the second
					// adds ", ", giving " - component(s) A, B".
					sbComponents.append(this.emptyStringToNull(rsEntity.getString("COMP_NAME_NM")));

					firstRow = false;
				}

				rsEntity.close();
				psEntity.close();

				// The names are joined onto the single key text in place, so the list still has
				// one element.
				rowList.set(0, rowList.get(0) + sbComponents.toString());
			}

			// If this the key is still not found check the report instance table in case this is a report entity
			if (rowList.size() == 0)
			{
				sb = new StringBuilder();
				sb.append("SELECT DISTINCT KV.KEY_VALUE_TX ");
				sb.append("FROM   TBL_RG_REPORT_ENTITY_INST RE, TBL_ENTITY_ROW ER, TBL_ENTITY_KEY_VALUES KV ");
				sb.append("WHERE  RE.TID = ? AND ER.TID = ? AND KV.TID = ? ");
				sb.append("AND    RE.ENTITY_ID = ER.ENTITY_ID ");
				sb.append("AND    RE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID ");
				// COMP_DEFINITION_ID = 0 limits the search to report entity instance rows that are
				// not tied to a component definition.
				sb.append("AND    RE.COMP_DEFINITION_ID = 0 ");
				sb.append("AND    KV.ENTITY_ID = ER.ENTITY_ID ");
				sb.append("AND    KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID ");
				sb.append("AND    ER.ENTITY_ID = ? ");
				sb.append("AND    KV.ENTITY_ROW_ID IN (").append(sbRowIds).append(") ");

				strQueryString = sb.toString();

				psEntity = new LoggableStatement(tid,this.dbCon,strQueryString);

				iCounter = 1;

				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, entityId);

				rsEntity = psEntity.executeQuery();

				while (rsEntity.next())
				{
					String value = this.emptyStringToNull(rsEntity.getString("KEY_VALUE_TX"));
					rowList.add(value);
				}

				rsEntity.close();
				psEntity.close();

				// If this is a report instance entity also get the report instance(s) that the row relates to
				if (rowList.size() == 1)
				{
					sb = new StringBuilder();
					// Joins TBL_RG_REPORT_INSTANCE to get the report definition names, with one
					// more tid placeholder, the same as the component case.
					sb.append("SELECT DISTINCT RI.REPORT_DEFINITION_NM FROM  TBL_RG_REPORT_ENTITY_INST RE, TBL_ENTITY_ROW ER, TBL_ENTITY_KEY_VALUES KV, TBL_RG_REPORT_INSTANCE RI WHERE RE.TID = ? AND ER.TID = ? AND KV.TID = ? AND RI.TID = ? AND   RE.ENTITY_ID = ER.ENTITY_ID AND   RE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID AND   RE.COMP_DEFINITION_ID = 0 AND   KV.ENTITY_ID = ER.ENTITY_ID AND   KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID AND   ER.ENTITY_ID = ? AND   KV.ENTITY_ROW_ID IN (").append(sbRowIds).append(") ");
					sb.append("AND   RE.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID");

					strQueryString = sb.toString();

					psEntity = new LoggableStatement(tid,this.dbCon,strQueryString);

					iCounter = 1;

					psEntity.setInt(iCounter++, tid);
					psEntity.setInt(iCounter++, tid);
					psEntity.setInt(iCounter++, tid);
					psEntity.setInt(iCounter++, tid);
					psEntity.setInt(iCounter++, entityId);

					rsEntity = psEntity.executeQuery();

					StringBuilder sbReports = new StringBuilder(" - report instance(s) ");

					boolean firstRow = true;

					while (rsEntity.next())
					{
						// If this isn't the first row add a comma separator
						sbReports.append(firstRow ? "" : ", ");
						sbReports.append(this.emptyStringToNull(rsEntity.getString("REPORT_DEFINITION_NM")));

						firstRow = false;
					}

					rsEntity.close();
					psEntity.close();

					// The single key text gets the report names added in place, in the same way as
					// the component suffix.
					rowList.set(0, rowList.get(0) + sbReports.toString());
				}
			}

			// If this the key is still not found check the schedule value table in case this is a schedule entity
			if (rowList.size() == 0)
			{
				sb = new StringBuilder();
				sb.append("SELECT DISTINCT KV.KEY_VALUE_TX ");
				// TBL_WF_SCHEDULE_ENTITY_VALUE is the last place searched. It has no
				// COMP_DEFINITION_ID filter, unlike the report lookup.
				sb.append("FROM   TBL_WF_SCHEDULE_ENTITY_VALUE SE, TBL_ENTITY_ROW ER, TBL_ENTITY_KEY_VALUES KV ");
				sb.append("WHERE  SE.TID = ? AND ER.TID = ? AND KV.TID = ? ");
				sb.append("AND    SE.ENTITY_ID = ER.ENTITY_ID ");
				sb.append("AND    SE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID ");
				sb.append("AND    KV.ENTITY_ID = ER.ENTITY_ID ");
				sb.append("AND    KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID ");
				sb.append("AND    ER.ENTITY_ID = ? ");
				sb.append("AND    KV.ENTITY_ROW_ID IN (").append(sbRowIds).append(") ");

				strQueryString = sb.toString();

				psEntity = new LoggableStatement(tid,this.dbCon,strQueryString);

				iCounter = 1;

				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, tid);
				psEntity.setInt(iCounter++, entityId);

				rsEntity = psEntity.executeQuery();

				while (rsEntity.next())
				{
					String value = this.emptyStringToNull(rsEntity.getString("KEY_VALUE_TX"));
					rowList.add(value);
				}

				rsEntity.close();
				psEntity.close();

				// If this is a schedule entity also get the schedule(s) that the row relates to
				if (rowList.size() == 1)
				{
					sb = new StringBuilder();
					// Adds TBL_WF_SCHEDULE to turn schedule ids into schedule names for the
					// suffix.
					sb.append("SELECT DISTINCT SC.SCHEDULE_NAME_NM FROM  TBL_WF_SCHEDULE_ENTITY_VALUE SE, TBL_ENTITY_ROW ER, TBL_ENTITY_KEY_VALUES KV, TBL_WF_SCHEDULE SC WHERE SE.TID = ? AND ER.TID = ? AND KV.TID = ? AND SC.TID = ? AND   SE.ENTITY_ID = ER.ENTITY_ID AND   SE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID AND   KV.ENTITY_ID = ER.ENTITY_ID AND   KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID AND   ER.ENTITY_ID = ? AND   KV.ENTITY_ROW_ID IN (").append(sbRowIds).append(") ");
					sb.append("AND   SE.SCHEDULE_ID = SC.SCHEDULE_ID");

					strQueryString = sb.toString();

					psEntity = new LoggableStatement(tid,this.dbCon,strQueryString);

					iCounter = 1;

					psEntity.setInt(iCounter++, tid);
					psEntity.setInt(iCounter++, tid);
					psEntity.setInt(iCounter++, tid);
					psEntity.setInt(iCounter++, tid);
					psEntity.setInt(iCounter++, entityId);

					rsEntity = psEntity.executeQuery();

					StringBuilder sbSchedules = new StringBuilder(" - schedule(s) ");

					boolean firstRow = true;

					while (rsEntity.next())
					{
						// If this isn't the first row add a comma separator
						sbSchedules.append(firstRow ? "" : ", ");
						sbSchedules.append(this.emptyStringToNull(rsEntity.getString("SCHEDULE_NAME_NM")));

						firstRow = false;
					}

					rsEntity.close();
					psEntity.close();

					rowList.set(0, rowList.get(0) + sbSchedules.toString());
				}
			}

			// Reached with zero, one (possibly with a suffix) or several key texts; the list from
			// the first search that found anything is returned.
			return rowList;
		}
		catch (SQLException e)
		{
			// The message parts are joined with no separators, so the driver message runs straight
			// into the "SQL state:" text.
			String errorText = VRMUtility.getTenancyPrefix(tid) + "Error in EntityValuesRefDAO.findByCriteria()" + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: " + e.getErrorCode();
			logManager.error(errorText, e);
			throw new VermilionFatalException(errorText, e.getErrorCode());
		}
		finally
		{
			// This matters when an exception interrupts a step after its query started: the result
			// set and statement of that step are still open and are closed here.
			if (rsEntity != null)
			{
				try
				{	rsEntity.close();	}
				catch (SQLException se) {}
			}
			if (psEntity != null)
			{
				try
				{	psEntity.close();	}
				catch (SQLException se) {}
			}
		}
	}
}

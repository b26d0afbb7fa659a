/*
 * Reads, deletes, creates and updates workflow obligations and their dependent rows over the JDBC
 * connection held by the parent class, filtering every table by the tenant id tid. The read
 * methods assemble SQL in a StringBuilder, prepare it, and bind parameters by position in exactly
 * the order the question marks appear. They then turn result rows into ViewObligationsData objects
 * that carry outputs, a primary entity row and further entity rows. Several readers also work out
 * the user's permission on the primary entity by combining entity data, row-level and report
 * permissions, caching each lookup for the length of one call. SQL failures are logged and
 * rethrown as the fatal exception, while a missing obligation raises the non-fatal one; create
 * inserts a bare row and then calls store to fill it.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.wf.biz.data.ObligationKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ObligationOutputEntryData;
import com.tordanor.vrs.wf.biz.data.ViewObligationsData;
import com.tordanor.vrs.wf.biz.data.WorkFlowEntityData;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Bound to one connection for its lifetime; the inherited helpers close, emptyStringToNull,
 * getInClause, getNotInClause, getSQLFuncConcat, getVRSDBType, setValues, isThisSQLError and
 * fatalSQLException are used unqualified below. Statements and result sets are opened and closed
 * inside each method, so no JDBC object outlives a call.
 */
public class ViewObligationsDAO extends AbstractRelationalDAO {
  /**
   * One static logger is shared by every instance. Info level is used for expected outcomes such
   * as a missing record and error level for SQL failures, and each message carries the tenant
   * prefix.
   */
  private static Log logManager = LogFactory.getLog(ViewObligationsDAO.class);

 	/**
 	 * The connection goes to the parent, where it becomes dbCon for every statement below; the
 	 * methods here never open or close the connection themselves.
 	 */
 	public ViewObligationsDAO(Connection con) 
  	throws VermilionFatalException {
    super(con);
  }

 	/**
 	 * Returns the obligations attached to one primary entity row that the user reaches through a
 	 * report permission on any of their roles. One joined query finds the obligations. For each
 	 * row, two prepared statements, created once and re-executed, fetch its outputs and its
 	 * further entity rows. An empty result is never returned: it raises the non-fatal exception
 	 * with code 8504, so callers must handle that case instead of testing for an empty list.
 	 */
 	public ViewCompListData getEntityRowObligations(
		  final int tid,
		  final int userId,
		  final int iEntityId,
		  final int iEntityRowId)
   		throws VermilionNonFatalException, VermilionFatalException {
		
		LoggableStatement psViewObligations = null;
		LoggableStatement psOutputs = null;
		LoggableStatement psEntities = null;

		ResultSet rsViewObligations = null;
		ResultSet rsOutputs = null;
		ResultSet rsEntities = null;

		// Set once any obligation row has been read; it stays false only when the main query
		// returns nothing, which triggers the no-record exception after the loop.
		boolean bRecordFoundFlag = false;
		int iCounter = 0;
		StringBuilder sbQuery = null;

		ViewObligationsData obligation = null;
		ViewCompListData entityLD = null;
		WorkFlowEntityData entityData = null;

		try {
		  // Build the obligations query
		  sbQuery = new StringBuilder();
		  // DISTINCT collapses rows that differ only in columns not selected, for example when two
		  // of the user's roles both have a report permission row, or both grant the same schedule
		  // definition. Rows for different schedule definitions still differ and stay separate.
		  sbQuery.append(" SELECT DISTINCT R.ENTITY_ID, ");
		  sbQuery.append("        R.ENTITY_ROW_ID, ");
		  sbQuery.append("        O.OBLIGATION_ID, ");
		  sbQuery.append("        O.OBLIGATION_NM, ");
		  sbQuery.append("        RD.REPORT_NAME_NM, ");
		  sbQuery.append("        O.REPORT_DEFINITION_ID, ");
		  sbQuery.append("        O.REQUIREDBY_FORMULA_NM, ");
		  sbQuery.append("        O.NOTE_TX, ");
		  sbQuery.append("        O.INSTRUCTIONS_TX, ");
		  sbQuery.append("        SD.SCHEDULE_DEFINITION_ID, ");
		  sbQuery.append("        SD.DEFINITION_NAME_NM, ");
		  sbQuery.append("        SD.SCHEDULE_TYPE, ");
		  sbQuery.append("        SD.REPEAT_FREQUENCY, ");
		  sbQuery.append("        E.ENTITY_NM  ");
			sbQuery.append(" FROM  TBL_ENTITY_ROW R, ");
			sbQuery.append("       TBL_ENTITY E, ");
			sbQuery.append("       TBL_WF_OBLIGATION O ");
			// The derived table SD lists, per obligation, the schedule definitions the user may
			// see through TBL_WF_SCHEDULE_DEF_PERMISSION on one of their roles. Because it is a
			// left outer join, an obligation with no visible definition still yields one row with
			// null schedule columns. An obligation in two visible definitions yields two rows and
			// so two list entries.
			sbQuery.append("       LEFT OUTER JOIN (SELECT O1.OBLIGATION_ID, ");
			sbQuery.append("                               SD1.SCHEDULE_DEFINITION_ID, ");
		  sbQuery.append("\t\t\t       \t\t\t   SD1.DEFINITION_NAME_NM, ");
		  sbQuery.append("\t\t\t\t\t       \t   SD1.SCHEDULE_TYPE, ");
		  sbQuery.append("\t\t\t\t\t\t       SD1.REPEAT_FREQUENCY ");
			sbQuery.append("                        FROM   TBL_WF_SCHEDULE_DEFINITION SD1, ");
		  sbQuery.append("\t\t\t\t\t           TBL_WF_SCHEDULE_DEF_OBLIGATION SDO, ");
		  sbQuery.append("\t\t\t\t\t           TBL_USER_ROLE UR, ");
		  sbQuery.append("\t\t\t\t\t           TBL_WF_SCHEDULE_DEF_PERMISSION PM, ");
		  sbQuery.append("\t\t\t\t\t           TBL_WF_OBLIGATION O1  ");
		  // The placeholders run in this order: five tenant ids and the user id inside SD, then
		  // five tenant ids, the primary flag, the user id, the entity id and the row id in the
		  // outer WHERE. That is fifteen in all, matched one for one by the bindings below.
		  sbQuery.append("\t\t\t\t        WHERE SD1.TID = ? ");
		  sbQuery.append("\t\t\t\t        AND   SDO.TID = ? ");
		  sbQuery.append("\t\t\t\t        AND   UR.TID = ? ");
		  sbQuery.append("\t\t\t\t        AND   PM.TID = ? ");
		  sbQuery.append("\t\t\t\t        AND   O1.TID = ? ");
		  sbQuery.append("\t\t\t\t        AND   SD1.SCHEDULE_DEFINITION_ID = PM.SCHEDULE_DEFINITION_ID ");
		  sbQuery.append("\t\t\t\t        AND   SDO.SCHEDULE_DEFINITION_ID = SD1.SCHEDULE_DEFINITION_ID ");
		  sbQuery.append("\t\t\t            AND   O1.OBLIGATION_ID = SDO.OBLIGATION_ID ");
		  sbQuery.append("\t\t\t\t        AND   PM.ROLE_ID = UR.ROLE_ID ");
		  sbQuery.append("\t\t\t\t        AND   UR.USER_ID = ?) SD ON (SD.OBLIGATION_ID = O.OBLIGATION_ID), ");
			sbQuery.append("       TBL_REPORT_PERMISSIONS RP, ");
			sbQuery.append("       TBL_REPORT_DEFINITION RD ");
			sbQuery.append(" WHERE R.TID = ?  ");
			sbQuery.append(" AND   E.TID = ?  ");
			sbQuery.append(" AND   O.TID = ?  ");
			sbQuery.append(" AND   RP.TID = ?  ");
			sbQuery.append(" AND   RD.TID = ?  ");
			// The primary flag is bound to 1, so only obligations on a primary entity are read;
			// the equalities tie entity, obligation and entity row together.
			sbQuery.append(" AND   E.PRIMARY_ENTITY_FG = ? AND E.ENTITY_ID = O.ENTITY_ID AND O.ENTITY_ID = R.ENTITY_ID ");
			sbQuery.append(" AND   O.ENTITY_ROW_ID = R.ENTITY_ROW_ID ");
			sbQuery.append(" AND   RD.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID ");
			// Report access only needs some TBL_REPORT_PERMISSIONS row for one of the user's
			// roles, whatever its flag value holds. A user with no matching role gets no row, and
			// the obligation is left out.
			sbQuery.append(" AND   RP.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE USER_ID = ?) ");
			sbQuery.append(" AND   RP.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID ");
			sbQuery.append(" AND   R.ENTITY_ID = ? ");
			sbQuery.append(" AND   R.ENTITY_ROW_ID = ? ");
			
	  	psViewObligations = new LoggableStatement(tid, dbCon, sbQuery.toString());

	  	// Build the select outputs query
		  sbQuery = new StringBuilder();
		  // Outputs are ordered by id, so the entries are added to each obligation in a stable
		  // order.
		  sbQuery.append("SELECT OUT.OBLIGATION_OUTPUT_ID, ");
		  sbQuery.append("       OUT.OUTPUT_FORMAT_CD, ");
		  sbQuery.append("       OUT.SIGN_OFF_TYPE_CD, ");
		  sbQuery.append("       OUT.DELIVERY_METHOD_CD, ");
		  sbQuery.append("       OUT.DELIVERY_PROPERTIES_TX ");
			sbQuery.append("FROM   TBL_WF_OBLIGATION_OUTPUT OUT ");	
			sbQuery.append("WHERE  OUT.TID = ? ");
			sbQuery.append("AND    OUT.OBLIGATION_ID = ? ");
			sbQuery.append("ORDER BY OUT.OBLIGATION_OUTPUT_ID");

			psOutputs = new LoggableStatement(tid, dbCon, sbQuery.toString());
			
	  	// Build the select entities query
		  sbQuery = new StringBuilder();
			// For one obligation, lists each further entity row recorded in
			// TBL_WF_OBLIGATION_ENTITY_VALUE with the entity name, id, primary flag and the value
			// of that entity's description field. An entity with no field marked as description,
			// or no value for that row, contributes no row and is absent from the list.
			sbQuery.append("SELECT E.ENTITY_NM, ");
			sbQuery.append("     E.ENTITY_ID, ");
			sbQuery.append("     E.PRIMARY_ENTITY_FG, ");
			sbQuery.append("     TEFV.VALUE_UN AS DESCVALUE ");
			sbQuery.append("FROM TBL_ENTITY_FIELD TEF, ");
			sbQuery.append("     TBL_ENTITY_FIELD_VALUE TEFV, ");
			sbQuery.append("     TBL_WF_OBLIGATION_ENTITY_VALUE TOEV, ");
			sbQuery.append("     TBL_ENTITY E ");
			sbQuery.append("WHERE TEF.TID = ? ");
			sbQuery.append("AND   TEFV.TID = ? ");
			sbQuery.append("AND   TOEV.TID = ? ");
			sbQuery.append("AND   E.TID = ? ");
			sbQuery.append("AND   TEF.ENTITY_ID = TOEV.ENTITY_ID ");
			sbQuery.append("AND   E.ENTITY_ID = TOEV.ENTITY_ID ");
			sbQuery.append("AND   TEF.IS_DESCRIPTION_FG = 1 ");
			sbQuery.append("AND   TEFV.ENTITY_FIELD_ID = TEF.ENTITY_FIELD_ID ");
			sbQuery.append("AND   TEFV.ENTITY_ROW_ID = TOEV.ENTITY_ROW_ID ");
			sbQuery.append("AND   TOEV.OBLIGATION_ID = ?");
			
			psEntities = new LoggableStatement(tid, dbCon, sbQuery.toString());

			// Retrieve the Obligations two-dimensional list
		  iCounter = 1;
			// Positions 1 to 5 are the subquery tenant ids and 6 is the subquery user. Positions 7
			// to 11 are the outer tenant ids, 12 is the primary flag, 13 is the user for the role
			// subquery, and 14 and 15 are the entity and row. Adding a placeholder to the SQL
			// means shifting every binding after it.
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, userId);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, 1);
			psViewObligations.setInt(iCounter++, userId);
			psViewObligations.setInt(iCounter++, iEntityId);
			psViewObligations.setInt(iCounter++, iEntityRowId);
			rsViewObligations = psViewObligations.executeQuery();

			// Filled in result order, one entry per row of the main query.
			ViewCompListData viewObligationsLD = new ViewCompListData();
			while (rsViewObligations.next()) {
				// Retrieve the entities list for this obligation
				entityLD = new ViewCompListData();
				
				// A fresh data object and entity list per row keep one obligation's outputs and
				// entities from leaking into the next.
				obligation = new ViewObligationsData();
				int iObligationId = rsViewObligations.getInt("OBLIGATION_ID");
				obligation.setObligationID(iObligationId);
		    obligation.setObligationName(
		      emptyStringToNull(rsViewObligations.getString("OBLIGATION_NM")));
		    obligation.setReportDefnName(
		    	emptyStringToNull(rsViewObligations.getString("REPORT_NAME_NM")));
			  obligation.setReportDefnID(rsViewObligations.getInt("REPORT_DEFINITION_ID"));
			  obligation.setRequiredBy(
			    emptyStringToNull(rsViewObligations.getString("REQUIREDBY_FORMULA_NM")));
			  obligation.setSchedType(
				  emptyStringToNull(rsViewObligations.getString("SCHEDULE_TYPE")));
			  obligation.setRepeatFreq(
				  emptyStringToNull(rsViewObligations.getString("REPEAT_FREQUENCY")));
			  obligation.setNotes(
			    emptyStringToNull(rsViewObligations.getString("NOTE_TX")));
			  obligation.setInstructions(
			    emptyStringToNull(rsViewObligations.getString("INSTRUCTIONS_TX")));
			  // getInt returns 0 for a SQL null, so an obligation with no visible schedule
			  // definition gets schedule id 0 and a null schedule name, type and frequency.
			  obligation.setSchedDefnID(rsViewObligations.getInt("SCHEDULE_DEFINITION_ID"));
			  obligation.setSchedDefName(
					emptyStringToNull(rsViewObligations.getString("DEFINITION_NAME_NM")));
			  
	      // Retrieve the output entries for this obligation id
			  iCounter = 1;
			  psOutputs.setInt(iCounter++, tid);
				psOutputs.setInt(iCounter++, iObligationId);
				// The same prepared statement is rebound and re-executed for each obligation
				// instead of being prepared once per row.
				rsOutputs = psOutputs.executeQuery();
				int outputId;
				String outputFormat;
				String signoffType;
				String deliveryMethod;
				String deliveryProperties;
				while (rsOutputs.next()) {
					outputId = rsOutputs.getInt("OBLIGATION_OUTPUT_ID");
					outputFormat = emptyStringToNull(rsOutputs.getString("OUTPUT_FORMAT_CD"));
					signoffType = emptyStringToNull(rsOutputs.getString("SIGN_OFF_TYPE_CD"));
					deliveryMethod = emptyStringToNull(rsOutputs.getString("DELIVERY_METHOD_CD"));
					deliveryProperties = emptyStringToNull(rsOutputs.getString("DELIVERY_PROPERTIES_TX"));
					obligation.addObligationOutputEntryData(
					  new ObligationOutputEntryData(
					    outputId,
					    outputFormat,
					    signoffType,
					    deliveryMethod,
					    deliveryProperties));
				}
				// Closed and set to null inside the loop, so the finally block only closes a
				// result set still open after a failure.
				rsOutputs.close();
				rsOutputs = null;
	
				// Retrieve the entities for this obligation id
				iCounter = 1;
			  psEntities.setInt(iCounter++, tid);
				psEntities.setInt(iCounter++, tid);
				psEntities.setInt(iCounter++, tid);
				psEntities.setInt(iCounter++, tid);
				psEntities.setInt(iCounter++, iObligationId);
				rsEntities = psEntities.executeQuery();
				while (rsEntities.next()) {
					entityData = new WorkFlowEntityData();
					entityData.setCompName(emptyStringToNull(rsEntities.getString("ENTITY_NM")));
					// The description is a CLOB converted to text; that conversion can throw
					// IOException, which the outer catch turns into the fatal exception with code
					// 15103.
					entityData.setEntityDescription(VRMUtility.convertClobToString(rsEntities.getClob("DESCVALUE")));
					entityData.setCompId(rsEntities.getInt("ENTITY_ID"));
					entityData.setEntityType(rsEntities.getInt("PRIMARY_ENTITY_FG"));
					entityLD.add(entityData);
				}
				rsEntities.close();
				rsEntities = null;
			  
			  bRecordFoundFlag = true;

			  obligation.setEntityListData(entityLD);

			  viewObligationsLD.add(obligation);
			}
			// Reached only when the list is empty. This is logged at info level and raised as
			// non-fatal, while SQL failures are logged as errors and raised as fatal.
			if (!bRecordFoundFlag) {
				logManager.info(VRMUtility.getTenancyPrefix(tid) + 
				  "VermilionNonFatalException in ViewObligationsDAO-getEntityRowObligations(). No record found.");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + 
				  "Error while getting record. No record found.",
				8504);
			}
			return viewObligationsLD;
		} catch (SQLException e) {
			// Every SQLException raised inside the try becomes the fatal exception with code 10,
			// carrying the message, SQL state and vendor code so the failure can be traced from
			// the log.
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
			  "SQLException in: getEntityRowObligations() method of ViewObligationsDAO. ERROR: " +
			  e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
			  + "SQL Error while in getEntityRowObligations() method of "
			  + "ViewObligationsDAO. ERROR: " + e.getMessage() + "; STATE: "
			  + e.getSQLState() + "; CODE: " + e.getErrorCode(),
			  10);
		} catch (IOException e) {
			// Only the CLOB conversion in the entity loop can raise IOException here.
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "IO ERROR: "
			  + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "IO ERROR: "
			  + e.getMessage(), 15103, e);
		} finally {
			// Each close has its own try with the error ignored, so a failed close neither stops
			// the others nor replaces the exception already propagating.
			if (rsEntities != null)
				try { rsEntities.close(); } catch (SQLException se) {}
			if (psEntities != null)
				try { psEntities.close(); } catch (SQLException se) {}
		
			if (rsOutputs != null)
				try { rsOutputs.close(); } catch (SQLException se) {}
			if (psOutputs != null)
				try { psOutputs.close(); } catch (SQLException se) {}
		
			if (rsViewObligations != null)
				try { rsViewObligations.close(); } catch (SQLException se) {}
			if (psViewObligations != null)
				try { psViewObligations.close(); } catch (SQLException se) {}
		}
	}

 	/**
 	 * Lists obligations on primary entities, one ViewObligationsData each with all its outputs,
 	 * narrowed by optional filters on entity id, entity key or description, obligation name and
 	 * output format. Obligations whose entity the user cannot view are dropped. Each kept primary
 	 * entity gets a permission combining its entity data or row-level permission with the report
 	 * permission. An entity id of 0 or less, and null or blank text filters, mean no filter.
 	 * Further entities are read first in one query and matched in memory by obligation id.
 	 */
 	public ViewCompListData getSchedDefnObligList(
 		  final int tid,
 		  final int iUserId,
		  final int iEntityIdFilter,
		  String entityValueFilter,
		  String obligationNameFilter,
		  String outputFormatFilter)
   		throws VermilionNonFatalException, VermilionFatalException {
		
		LoggableStatement psViewObligations = null;
		LoggableStatement psEntities = null;
		LoggableStatement psEntityPerm = null;
		LoggableStatement psEntityDataPerm = null;
		LoggableStatement psReportPerm = null;

		ResultSet rsViewObligations = null;
		ResultSet rsEntities = null;
		ResultSet rsEntityPerm = null;
		ResultSet rsEntityDataPerm = null;
		ResultSet rsReportPerm = null;

		// Per-call caches keyed by entity id or report definition id, so each permission query
		// runs at most once per distinct key even when many obligations share an entity or report.
		// Being local, they never carry permissions over from one call to the next.
		HashMap<Integer,Integer> entityPermCache = new HashMap<Integer,Integer>();
		HashMap<Integer,Integer> entityDataPermCache = new HashMap<Integer,Integer>();
		Map<Integer,Map<Integer,Integer>> entityRowLevelSecurityCache = new HashMap<Integer,Map<Integer,Integer>>();
		HashMap<Integer,Integer> reportPermCache = new HashMap<Integer,Integer>();
		
		int iCounter = 0;
		
		// Both text filters are upper-cased once, so the SQL compares them against UPPER(column)
		// and the in-memory check against toUpperCase. The output format filter is left as given
		// and compared for equality.
		entityValueFilter = entityValueFilter != null ? entityValueFilter.toUpperCase() : null;
		obligationNameFilter = obligationNameFilter != null ? obligationNameFilter.toUpperCase() : null;
		try {
			// Build the obligations query
		  StringBuilder sbQuery = new StringBuilder();
		  // Yields one row per obligation output, joined with the primary row's key-field and
		  // description-field values. An obligation with three outputs therefore arrives as three
		  // consecutive rows, which the loop folds into one object.
		  sbQuery.append("SELECT O.ENTITY_ID, ");
		  sbQuery.append("       O.ENTITY_ROW_ID, ");
		  sbQuery.append("       O.OBLIGATION_ID, ");
		  sbQuery.append("       O.OBLIGATION_NM, ");
		  sbQuery.append("       RD.REPORT_NAME_NM, ");
		  sbQuery.append("       O.REPORT_DEFINITION_ID, ");
		  sbQuery.append("       O.REQUIREDBY_FORMULA_NM, ");
		  sbQuery.append("       O.NOTE_TX, ");
		  sbQuery.append("       O.INSTRUCTIONS_TX, ");
		  sbQuery.append("       E.ENTITY_NM, ");
		  sbQuery.append("       E.ALLOW_ROW_LEVEL_SECURITY_FG, ");
		  sbQuery.append("       OUT.OBLIGATION_OUTPUT_ID, ");
		  sbQuery.append("       OUT.OUTPUT_FORMAT_CD, ");
		  sbQuery.append("       OUT.SIGN_OFF_TYPE_CD, ");
		  sbQuery.append("       OUT.DELIVERY_METHOD_CD, ");
		  sbQuery.append("       OUT.DELIVERY_PROPERTIES_TX, ");
		  sbQuery.append("       TEFVA.VALUE_UN AS KEYVALUE, ");
		  sbQuery.append("       TEFA.ENTITY_FIELD_ID AS KEY_FIELD_ID, ");
		  sbQuery.append("       TEFVB.VALUE_UN AS DESCVALUE, ");
		  sbQuery.append("       TEFB.ENTITY_FIELD_ID AS DESC_FIELD_ID ");
			sbQuery.append("FROM   TBL_ENTITY E, ");
			sbQuery.append("       TBL_REPORT_DEFINITION RD, ");
		  sbQuery.append("       TBL_WF_OBLIGATION O, ");
		  sbQuery.append("       TBL_WF_OBLIGATION_OUTPUT OUT, ");
		  sbQuery.append("       TBL_ENTITY_FIELD TEFA, ");
		  sbQuery.append("       TBL_ENTITY_FIELD TEFB, ");
		  sbQuery.append("       TBL_ENTITY_FIELD_VALUE TEFVA, ");
		  sbQuery.append("       TBL_ENTITY_FIELD_VALUE TEFVB ");
			sbQuery.append("WHERE  E.TID = ? ");
			sbQuery.append("AND    RD.TID = ? ");
			sbQuery.append("AND    O.TID = ? ");
			sbQuery.append("AND    OUT.TID = ? ");
			sbQuery.append("AND    TEFA.TID = ? ");
			sbQuery.append("AND    TEFB.TID = ? ");
			sbQuery.append("AND    TEFVA.TID = ? ");
			sbQuery.append("AND    TEFVB.TID = ? ");
			sbQuery.append("AND    E.ENTITY_ID = O.ENTITY_ID ");
			sbQuery.append("AND    E.PRIMARY_ENTITY_FG = 1 ");
			sbQuery.append("AND    RD.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID ");
			sbQuery.append("AND    OUT.OBLIGATION_ID = O.OBLIGATION_ID ");
			sbQuery.append("AND    TEFA.ENTITY_ID = O.ENTITY_ID ");
			// These inner joins need both a key field value and a description field value for the
			// obligation's primary row; an obligation lacking either is not returned at all.
			sbQuery.append("AND    TEFA.IS_KEY_FG = 1 ");
			sbQuery.append("AND    TEFVA.ENTITY_FIELD_ID = TEFA.ENTITY_FIELD_ID ");
			sbQuery.append("AND    TEFVA.ENTITY_ROW_ID = O.ENTITY_ROW_ID ");
			sbQuery.append("AND    TEFB.ENTITY_ID = O.ENTITY_ID ");
			sbQuery.append("AND    TEFB.IS_DESCRIPTION_FG = 1 ");
			sbQuery.append("AND    TEFVB.ENTITY_FIELD_ID = TEFB.ENTITY_FIELD_ID ");
			sbQuery.append("AND    TEFVB.ENTITY_ROW_ID = O.ENTITY_ROW_ID ");
			// Every optional clause adds placeholders. The bindings after the entity query must
			// follow the same conditions in the same order: entity id, then two copies of the
			// entity value, then name, then format.
			if (iEntityIdFilter > 0) {
			  sbQuery.append("AND E.ENTITY_ID = ? ");
			}
			// The entity value filter runs in SQL only when getVRSDBType() is not 0; for type 0
			// the same test is applied in Java after the query, so both paths must stay in step.
			// The LIKE pattern wraps the bound value in percent signs using the concatenation
			// operator from getSQLFuncConcat, and it matches on either the key or the description
			// value.
			if (getVRSDBType() != 0
			    && entityValueFilter != null 
			    && entityValueFilter.trim().length() > 0) {
			  sbQuery.append("AND (UPPER(TEFVA.VALUE_UN) LIKE '%'" + getSQLFuncConcat()
			    + "?" + getSQLFuncConcat() + "'%' OR UPPER(TEFVB.VALUE_UN) LIKE '%'"
			    + getSQLFuncConcat() + "?" + getSQLFuncConcat() + "'%') ");
			}
			if (obligationNameFilter != null 
			    && obligationNameFilter.trim().length() > 0) {
			  sbQuery.append("AND UPPER(O.OBLIGATION_NM) LIKE '%'"
			    + getSQLFuncConcat() + "?" + getSQLFuncConcat() + "'%' ");
			}
			if (outputFormatFilter != null
			    && outputFormatFilter.trim().length() > 0) {
			  // The format test is an EXISTS on the output table, not a condition on OUT. So when
			  // any output of an obligation has the format, all of its outputs are still returned.
			  sbQuery.append("AND EXISTS (SELECT NULL FROM TBL_WF_OBLIGATION_OUTPUT ");
			  sbQuery.append("WHERE TID = O.TID ");
			  sbQuery.append("AND OBLIGATION_ID = O.OBLIGATION_ID ");
			  sbQuery.append("AND OUTPUT_FORMAT_CD = ?) ");
			}
			// The loop below starts a new obligation whenever OBLIGATION_ID changes, which works
			// only because rows are ordered by obligation and then output.
			sbQuery.append("ORDER BY O.OBLIGATION_ID, OUT.OBLIGATION_OUTPUT_ID ");
			
	  	psViewObligations = new LoggableStatement(tid, dbCon, sbQuery.toString());

	  	// Build the select entities query
		  sbQuery = new StringBuilder();
			// Reads further entities for all matching obligations of the tenant in one pass. It is
			// filtered by name and format like the main query but not by entity id or entity
			// value; obligations in the map that the main query drops are simply never looked up.
			// It is ordered by obligation then entity for the grouping loop.
			sbQuery.append("SELECT O.OBLIGATION_ID, ");
			sbQuery.append("       E.ENTITY_NM, ");
			sbQuery.append("       E.ENTITY_ID, ");
			sbQuery.append("       E.PRIMARY_ENTITY_FG, ");
			sbQuery.append("       TEFV.VALUE_UN AS DESCVALUE ");
			sbQuery.append("FROM   TBL_ENTITY_FIELD TEF, ");
			sbQuery.append("       TBL_ENTITY_FIELD_VALUE TEFV, ");
			sbQuery.append("       TBL_WF_OBLIGATION_ENTITY_VALUE TOEV, ");
			sbQuery.append("       TBL_ENTITY E, TBL_WF_OBLIGATION O ");
			sbQuery.append("WHERE TEF.TID = ? ");
			sbQuery.append("AND   TEFV.TID = ? ");
			sbQuery.append("AND   TOEV.TID = ? ");
			sbQuery.append("AND   E.TID = ? ");
			sbQuery.append("AND   O.TID = ? ");
			sbQuery.append("AND   TEF.ENTITY_ID=TOEV.ENTITY_ID ");
			sbQuery.append("AND   E.ENTITY_ID=TOEV.ENTITY_ID ");
			sbQuery.append("AND   TEF.IS_DESCRIPTION_FG = 1 ");
			sbQuery.append("AND   TEFV.ENTITY_ID = TEF.ENTITY_ID ");
			sbQuery.append("AND   TEFV.ENTITY_FIELD_ID = TEF.ENTITY_FIELD_ID ");
			sbQuery.append("AND   TEFV.ENTITY_ROW_ID = TOEV.ENTITY_ROW_ID ");
			sbQuery.append("AND   TOEV.OBLIGATION_ID = O.OBLIGATION_ID ");
			if (obligationNameFilter != null
			    && obligationNameFilter.trim().length() > 0) {
			  sbQuery.append("AND UPPER(O.OBLIGATION_NM) LIKE '%'"
			    + getSQLFuncConcat() + "?" + getSQLFuncConcat() + "'%' ");
			}
			if (outputFormatFilter != null
			    && outputFormatFilter.trim().length() > 0) {
			  sbQuery.append("AND EXISTS (SELECT NULL FROM TBL_WF_OBLIGATION_OUTPUT ");
			  sbQuery.append("WHERE TID = O.TID ");
			  sbQuery.append("AND OBLIGATION_ID = O.OBLIGATION_ID ");
			  sbQuery.append("AND OUTPUT_FORMAT_CD = ?) ");
			}
			sbQuery.append("ORDER BY O.OBLIGATION_ID, E.ENTITY_ID ");
			
			psEntities = new LoggableStatement(tid, dbCon, sbQuery.toString());
			
			// Query to return the user's permissions to an entity
		  sbQuery = new StringBuilder();
		  // MAX over the user's roles gives the highest entity permission. An aggregate without
		  // GROUP BY always returns one row, with PERM null when no role matches, and getInt reads
		  // that null as 0.
		  sbQuery.append("SELECT MAX(P.PERMISSION) PERM ");
		  sbQuery.append("FROM   TBL_ENTITY_DEFINITION_ROLE P, TBL_USER_ROLE R ");
		  sbQuery.append("WHERE  P.TID = ? ");
		  sbQuery.append("AND    R.TID = ? ");
		  sbQuery.append("AND    R.USER_ID = ? ");
		  sbQuery.append("AND    P.ROLE_ID = R.ROLE_ID ");
		  sbQuery.append("AND    P.ENTITY_ID = ? ");
		  
		  psEntityPerm = new LoggableStatement(tid, dbCon, sbQuery.toString());

			// Query to return the user's permissions to the entity data
		  sbQuery = new StringBuilder();
		  sbQuery.append("SELECT MAX(P.PERMISSION) PERM ");
		  sbQuery.append("FROM   TBL_ENTITY_DATA_PERM P, TBL_USER_ROLE R ");
		  sbQuery.append("WHERE  P.TID = ? ");
		  sbQuery.append("AND    R.TID = ? ");
		  sbQuery.append("AND    R.USER_ID = ? ");
		  sbQuery.append("AND    P.ROLE_ID = R.ROLE_ID ");
		  sbQuery.append("AND    P.ENTITY_ID = ? ");

		  psEntityDataPerm = new LoggableStatement(tid, dbCon, sbQuery.toString());

			// Query to return the user's permissions to a report definition
		  sbQuery = new StringBuilder();
		  // Same pattern for the report definition: the highest REPORT_PERMISSIONS_FG over the
		  // user's roles, read as 0 when none exists.
		  sbQuery.append("SELECT MAX(P.REPORT_PERMISSIONS_FG) PERM ");
		  sbQuery.append("FROM   TBL_REPORT_PERMISSIONS P, TBL_USER_ROLE R ");
		  sbQuery.append("WHERE  P.TID = ? ");
		  sbQuery.append("AND    R.TID = ? ");
		  sbQuery.append("AND    R.USER_ID = ? ");
		  sbQuery.append("AND    P.ROLE_ID = R.ROLE_ID ");
		  sbQuery.append("AND    P.REPORT_DEFINITION_ID = ? ");

		  psReportPerm = new LoggableStatement(tid, dbCon, sbQuery.toString());
		  
			// Retrieve all the additional entities
		  iCounter = 1;
			// Five tenant ids come first, then the name filter and the format filter, each bound
			// only when its clause was appended to the entity query.
			psEntities.setInt(iCounter++, tid);
			psEntities.setInt(iCounter++, tid);
			psEntities.setInt(iCounter++, tid);
			psEntities.setInt(iCounter++, tid);
			psEntities.setInt(iCounter++, tid);
			if (obligationNameFilter != null
			    && obligationNameFilter.trim().length() > 0) {
			  psEntities.setString(iCounter++, obligationNameFilter);
			}
			if (outputFormatFilter != null
			    && outputFormatFilter.trim().length() > 0) {
			  psEntities.setString(iCounter++, outputFormatFilter);
			}
			rsEntities = psEntities.executeQuery();

			int obligationId;
			// The value 0 marks that no obligation has been seen yet, so the first row opens a new
			// list.
			int lastObligationId = 0;
			int entityId;
			ViewCompListData entityLD = null;
			HashMap<Integer,ViewCompListData> obligAddnEntMap = new HashMap<Integer,ViewCompListData>();
			
			while (rsEntities.next()) {
			  // Map out the additional entities for each obligation
				obligationId = rsEntities.getInt("OBLIGATION_ID");
				// When the obligation id changes, the finished list is stored under the previous
				// id and a new list is begun.
				if (obligationId != lastObligationId) {
					if (entityLD != null)
						obligAddnEntMap.put(Integer.valueOf(lastObligationId), entityLD);
					lastObligationId = obligationId;
					entityLD = new ViewCompListData();
				}
				entityId = rsEntities.getInt("ENTITY_ID");
				// An entity is added only when getComponent finds nothing for its id in the
				// current list. Repeated rows for the same entity of one obligation therefore give
				// one entry, holding the first row's description.
				if (entityLD.getComponent(entityId) == null) {
				  WorkFlowEntityData entityData = new WorkFlowEntityData();
				  entityData.setCompId(entityId);
				  entityData.setCompName(emptyStringToNull(rsEntities.getString("ENTITY_NM")));
				  entityData.setEntityDescription(VRMUtility.convertClobToString(rsEntities.getClob("DESCVALUE")));
				  entityData.setEntityType(rsEntities.getInt("PRIMARY_ENTITY_FG"));
				  entityLD.add(entityData);
				}
			}
			// The loop stores a list only on an id change, so the last obligation's list is stored
			// here. entityLD stays null when the query returned no rows, and then nothing is
			// stored.
			if (entityLD != null)
				obligAddnEntMap.put(Integer.valueOf(lastObligationId), entityLD);
			
			// The entity statement is closed and nulled as soon as the map is built, so the
			// finally block skips it.
			rsEntities.close();
			rsEntities = null;
			psEntities.close();
			psEntities = null;
			
			// Retrieve the Obligations two-dimensional list
		  iCounter = 1;
			// Eight tenant ids for the eight table aliases, then the optional values in the order
			// their clauses were appended above.
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			if (iEntityIdFilter > 0) {
				psViewObligations.setInt(iCounter++, iEntityIdFilter);
			}
			if (getVRSDBType() != 0
			    && entityValueFilter != null
			    && entityValueFilter.trim().length() > 0) {
				// Bound twice because the key LIKE and the description LIKE each have their own
				// placeholder.
				psViewObligations.setString(iCounter++, entityValueFilter);
				psViewObligations.setString(iCounter++, entityValueFilter);
			}
			if (obligationNameFilter != null
			    && obligationNameFilter.trim().length() > 0) {
				psViewObligations.setString(iCounter++, obligationNameFilter);
			}
			if (outputFormatFilter != null
			    && outputFormatFilter.trim().length() > 0) {
				psViewObligations.setString(iCounter++, outputFormatFilter);
			}
			rsViewObligations = psViewObligations.executeQuery();
			ViewCompListData viewObligationsLD = new ViewCompListData();
			ViewObligationsData obligation = null;
			// Reset so the first row of the main query opens a new obligation.
			lastObligationId = 0;
			while (rsViewObligations.next()) {
				// Loop through the Obligations two-dimensional list and denormalize (flatten) the obligations data
			  obligationId = rsViewObligations.getInt("OBLIGATION_ID");
			  entityId = rsViewObligations.getInt("ENTITY_ID");
			  
			  String keyValue = emptyStringToNull(rsViewObligations.getString("KEYVALUE"));
				String descValue = emptyStringToNull(rsViewObligations.getString("DESCVALUE"));
				// Example: a filter of "ab" is held as "AB". A key of "xAb1" upper-cases to
				// "XAB1", contains it, and the row is kept. A row whose key and description both
				// lack it, or are null, is skipped.
				if (getVRSDBType() == 0
				    && entityValueFilter != null
				    && entityValueFilter.trim().length() > 0) {
					// for this database type the entity key and description filter
				  // is applied here instead of in the query
				  if ((keyValue == null || !keyValue.toUpperCase().contains(entityValueFilter))
				      && (descValue == null || !descValue.toUpperCase().contains(entityValueFilter))) {
				  	// pass over this record if it doesn't meet the key or description filter criteria
				  	continue;
				  }
				}

				// Check the user's permission to the entity
				int entityPerm = 0;
				// A zero result is cached too, so an entity the user cannot see costs one query
				// however many of its rows follow.
				Integer cachedEntityPerm = entityPermCache.get(entityId);
				if (cachedEntityPerm == null) {
				  iCounter = 1;
				  psEntityPerm.setInt(iCounter++, tid);
				  psEntityPerm.setInt(iCounter++, tid);
				  psEntityPerm.setInt(iCounter++, iUserId);
				  psEntityPerm.setInt(iCounter++, entityId);
				  rsEntityPerm = psEntityPerm.executeQuery();
				  if (rsEntityPerm.next()) {
				    entityPerm = rsEntityPerm.getInt("PERM");
				  }
				  entityPermCache.put(Integer.valueOf(entityId), Integer.valueOf(entityPerm));
				} else {
				  // Retrieve the entity permission from the cache
				  entityPerm = cachedEntityPerm.intValue();
				}
				// Rows are skipped when the highest entity permission is below VIEW_PERMISSION.
				// Every row of an obligation has the same entity, so all its output rows are
				// skipped together and the obligation never appears.
				if (entityPerm < CommonConstants.VIEW_PERMISSION)
				  // If the user does not have view or higher permission to the entity
				  continue;
			  
			  // The null test on obligation covers the first kept row; after that, consecutive
			  // rows with the same id only add outputs to the object already in the list.
			  if (obligationId != lastObligationId
			      || obligation == null) {
			    // If we have a new obligation
			  	// Create and set the obligation data
				  obligation = new ViewObligationsData();
					int reportDefnId = rsViewObligations.getInt("REPORT_DEFINITION_ID");
					obligation.setObligationID(obligationId);
				  obligation.setObligationName(emptyStringToNull(rsViewObligations.getString("OBLIGATION_NM")));
				  obligation.setReportDefnID(reportDefnId);
				  obligation.setReportDefnName(emptyStringToNull(rsViewObligations.getString("REPORT_NAME_NM")));
				  obligation.setRequiredBy(emptyStringToNull(rsViewObligations.getString("REQUIREDBY_FORMULA_NM")));
				  obligation.setNotes(emptyStringToNull(rsViewObligations.getString("NOTE_TX")));
				  obligation.setInstructions(emptyStringToNull(rsViewObligations.getString("INSTRUCTIONS_TX")));
			  	
					WorkFlowEntityData primaryEntity = new WorkFlowEntityData();
					int iEntityRowId = rsViewObligations.getInt("ENTITY_ROW_ID");
					boolean entityRowLevelSecurity = 
						rsViewObligations.getInt("ALLOW_ROW_LEVEL_SECURITY_FG") == 1;

					primaryEntity.setCompId(entityId);
					primaryEntity.setEntityRowID(iEntityRowId);
					primaryEntity.setCompName(emptyStringToNull(rsViewObligations.getString("ENTITY_NM")));
					// With row-level security, the permission is the user's highest grant for this
					// exact row, read from a per-entity map that is loaded once; a row with no
					// grant gets 0.
					if (entityRowLevelSecurity) {
						// If entity uses row-level security
					  // - get the entity data row permissions for this user
						Map<Integer,Integer> rowLevelSecurityMap = entityRowLevelSecurityCache.get(entityId);
						if (rowLevelSecurityMap == null) {
						  // If no entity data row permissions have been cached for this user
							rowLevelSecurityMap = getRowLevelSecurityMap(tid, iUserId, entityId);
							entityRowLevelSecurityCache.put(Integer.valueOf(entityId), rowLevelSecurityMap);
						}
						Integer entityRowDataPerm = rowLevelSecurityMap.get(Integer.valueOf(iEntityRowId));
						if (entityRowDataPerm != null) {
							primaryEntity.setPermission(entityRowDataPerm.intValue());
						} else {
							primaryEntity.setPermission(0);
						}
					} else {
						// Without row-level security, the permission is the highest
						// TBL_ENTITY_DATA_PERM grant over the user's roles for the whole entity,
						// cached by entity id.
						int entityDataPerm = 0;
						Integer cachedEntityDataPerm = entityDataPermCache.get(entityId);
						if (cachedEntityDataPerm == null) {
							iCounter = 1;
				      psEntityDataPerm.setInt(iCounter++, tid);
				      psEntityDataPerm.setInt(iCounter++, tid);
				      psEntityDataPerm.setInt(iCounter++, iUserId);
				      psEntityDataPerm.setInt(iCounter++, entityId);
				      rsEntityDataPerm = psEntityDataPerm.executeQuery();
				      if (rsEntityDataPerm.next()) {
				        entityDataPerm = rsEntityDataPerm.getInt("PERM");
				      }
				      entityDataPermCache.put(Integer.valueOf(entityId), Integer.valueOf(entityDataPerm));
						} else {
					    // Retrieve the entity data permission from the cache
				      entityDataPerm = cachedEntityDataPerm.intValue();
						}
						primaryEntity.setPermission(entityDataPerm);
					}
					
					primaryEntity.setEntityValue(keyValue);
					primaryEntity.setEntityDescription(descValue);
			  	
			  	// True when a single field serves as both the key field and the description field
			  	// of the entity.
			  	primaryEntity.setKeyIsDesc(
			  	  rsViewObligations.getInt("KEY_FIELD_ID")
			  	  == rsViewObligations.getInt("DESC_FIELD_ID"));
			  	
				  // Set the primary entity against the obligation
			  	obligation.setPrimaryEntity(primaryEntity);

					// Cached by report definition, so obligations sharing a report cost one
					// permission query.
					int reportPerm = 0;
					Integer cachedReportPerm = reportPermCache.get(reportDefnId);
					if (cachedReportPerm == null) {
					  iCounter = 1;
				    psReportPerm.setInt(iCounter++, tid);
				    psReportPerm.setInt(iCounter++, tid);
				    psReportPerm.setInt(iCounter++, iUserId);
				    psReportPerm.setInt(iCounter++, reportDefnId);
				    rsReportPerm = psReportPerm.executeQuery();
				    if (rsReportPerm.next()) {
				      reportPerm = rsReportPerm.getInt("PERM");
				    }
				    reportPermCache.put(Integer.valueOf(reportDefnId), Integer.valueOf(reportPerm));
					} else {
				    // Retrieve the Report permission from the cache
					  reportPerm = cachedReportPerm.intValue();
					}

					// The report permission then caps or clears the entity permission. Report 1
					// with entity 1 or 2 gives 1, report 2 with entity 0 or 1 gives 1, and report
					// 0 gives 0. Any other pair keeps the entity value, so report 2 with entity 2
					// stays 2 and report 1 with entity 0 stays 0.
					int entityDataPerm = obligation.getPrimaryEntity().getPermission();
					if (reportPerm == 1
					    && (entityDataPerm == 1 || entityDataPerm == 2)) {
						obligation.getPrimaryEntity().setPermission(1);
					}
					if (reportPerm == 2
					    && (entityDataPerm == 0 || entityDataPerm == 1)) {
						obligation.getPrimaryEntity().setPermission(1);
					}
					if (reportPerm == 0) {
						obligation.getPrimaryEntity().setPermission(0);
					}

					// Set additional entities for the obligation
					ViewCompListData addnEntities = obligAddnEntMap.get(Integer.valueOf(obligationId));
					// An obligation with no further entities gets an empty list, so callers never
					// meet a null entity list.
					if (addnEntities == null)
						addnEntities = new ViewCompListData();
					obligation.setEntityListData(addnEntities);
					
				  viewObligationsLD.add(obligation);
				  
				  lastObligationId = obligationId;
			  }
			  
		    // Add the output entry data for this obligation id
				int outputId = rsViewObligations.getInt("OBLIGATION_OUTPUT_ID");
				String outputFormat = emptyStringToNull(rsViewObligations.getString("OUTPUT_FORMAT_CD"));
				String signoffType = emptyStringToNull(rsViewObligations.getString("SIGN_OFF_TYPE_CD"));
				String deliveryMethod = emptyStringToNull(rsViewObligations.getString("DELIVERY_METHOD_CD"));
				String deliveryProperties = emptyStringToNull(rsViewObligations.getString("DELIVERY_PROPERTIES_TX"));
				// Runs for every kept row, including the one that created the obligation, so each
				// output row adds exactly one entry, in output id order.
				obligation.addObligationOutputEntryData(
				  new ObligationOutputEntryData(
				    outputId,
				    outputFormat,
				    signoffType,
				    deliveryMethod,
				    deliveryProperties));
			}
			rsViewObligations.close();
			rsViewObligations = null;
			psViewObligations.close();
			psViewObligations = null;

			return viewObligationsLD;
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"SQLException in: getSchedDefnObligList() method of ViewObligationsDAO. "
			  + "ERROR: " + e.getMessage() + "; STATE: "
				+ e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
				+ "SQL Error while in getSchedDefnObligList() method of ViewObligationsDAO. "
				+ "ERROR: " + e.getMessage() + "; STATE: "
				+ e.getSQLState() + "; CODE: " + e.getErrorCode()
				, 10);
		} catch (IOException e) {
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "IO ERROR: "
			  + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "IO ERROR: "
			  + e.getMessage(), 15103, e);
		} finally {
			// The permission statements stay open through the whole loop and are closed only here,
			// together with any main or entity statement still open after a failure.
			close(rsViewObligations);
			close(psViewObligations);
			close(rsEntities);
			close(psEntities);
			close(rsEntityPerm);
			close(psEntityPerm);
			close(rsEntityDataPerm);
			close(psEntityDataPerm);
			close(rsReportPerm);
			close(psReportPerm);
		}
	}

	/**
	 * Deletes each obligation in obligationLD with its rows in the dependent tables, writing the
	 * obligation's name into the list element first so the caller can report what was removed. The
	 * statements are prepared once and rebound per obligation. Processing stops at the first
	 * obligation whose row is missing; by then earlier obligations, and this one's child rows, are
	 * already deleted. No commit or rollback is issued here.
	 */
	public void removeByCriteria(final int tid, ViewCompListData obligationLD)
		throws VermilionNonFatalException, VermilionFatalException {
		
		// LoggableStatement object.
		LoggableStatement psObligation = null;
		LoggableStatement psDeleteObligation1 = null;
		LoggableStatement psDeleteObligation2 = null;
		LoggableStatement psDeleteObligation3 = null;
		LoggableStatement psDeleteObligation4 = null;
		LoggableStatement psDeleteObligation5 = null;
		LoggableStatement psDeleteObligation6 = null;
		LoggableStatement psDeleteObligation7 = null;
		LoggableStatement psDeleteObligation8 = null;
		LoggableStatement psGetObligationsOutputIds = null;

		// ResultSet object.
		ResultSet rs = null;
		
		int iObligationId = 0;
		StringBuilder sbQuery = null;
		
		ViewCompData obliData = null;

		try {
			// A null list is reported as non-fatal with code 8504. iObligationId is still 0 at
			// this point, so the message names obligation 0.
			if (obligationLD == null) {
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException: "
				  + "ViewObligationsDAO removeByCriteria(). "
				  + "Obligation Id = " + iObligationId + " does not exist.");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
				  + "Error while deleting obligation [" + iObligationId + "]. Obligation does not exist. ",
				  8504);
			}

			// Initialize obligation select statement
			sbQuery = new StringBuilder();
			sbQuery.append(" SELECT OBLIGATION_NM FROM TBL_WF_OBLIGATION  ");
			sbQuery.append(" WHERE TID = ? AND OBLIGATION_ID = ?");
			psObligation = new LoggableStatement(tid, dbCon, sbQuery.toString());

			// Initialize obligation delete statement
			// 1. TBL_WF_OBLIGATION_ENTITY_VALUE
			sbQuery = new StringBuilder();
			// The eight deletes clear child tables first and TBL_WF_OBLIGATION last, so none of
			// these tables is left pointing at a removed parent row.
			sbQuery.append(" DELETE FROM TBL_WF_OBLIGATION_ENTITY_VALUE ");
			sbQuery.append(" WHERE TID = ? AND OBLIGATION_ID = ?");
			psDeleteObligation1 = new LoggableStatement(tid, dbCon, sbQuery.toString());
			// 2. TBL_WF_SCHEDULE_DEF_OBLIGATION
			sbQuery = new StringBuilder();
			sbQuery.append(" DELETE FROM TBL_WF_SCHEDULE_DEF_OBLIGATION ");
			sbQuery.append(" WHERE TID = ? AND OBLIGATION_ID = ?");
			psDeleteObligation2 = new LoggableStatement(tid, dbCon, sbQuery.toString());
			// 3. TBL_WF_PACKAGE_OBLIGATION
			StringBuilder innerObligationIdSelect = new StringBuilder();
			// Deletes 3 and 4 find their rows through this subquery over the obligation's outputs,
			// so they must run before delete 7 removes those outputs; after that the subquery
			// would match nothing. Each use adds two placeholders after the outer tenant id, which
			// gives three bindings.
			innerObligationIdSelect.append(" ( SELECT OBLIGATION_OUTPUT_ID FROM TBL_WF_OBLIGATION_OUTPUT ");
			innerObligationIdSelect.append(" WHERE TID = ? AND OBLIGATION_ID = ? )");
			sbQuery = new StringBuilder();
			sbQuery.append(" DELETE FROM TBL_WF_PACKAGE_OBLIGATION ");
			sbQuery.append(" WHERE TID = ? AND OBLIGATION_OUTPUT_ID IN ");
			sbQuery.append(innerObligationIdSelect.toString());
			psDeleteObligation3 = new LoggableStatement(tid, dbCon, sbQuery.toString());
		 	// 4. TBL_WF_PACKAGED_DOCUMENT
			sbQuery = new StringBuilder();
			sbQuery.append(" DELETE FROM TBL_WF_PACKAGED_DOCUMENT ");
			sbQuery.append(" WHERE TID = ? AND OBLIGATION_OUTPUT_ID IN ");
			sbQuery.append(innerObligationIdSelect.toString());
			psDeleteObligation4 = new LoggableStatement(tid, dbCon, sbQuery.toString());
			// 5. TBL_WF_OBLIGATION_TASK
			sbQuery = new StringBuilder();
			sbQuery.append(" DELETE FROM TBL_WF_OBLIGATION_TASK ");
			sbQuery.append(" WHERE TID = ? AND OBLIGATION_ID = ?");
			psDeleteObligation5 = new LoggableStatement(tid, dbCon, sbQuery.toString());
			// 6. TBL_WF_SCHEDULE_OBLIGATION
			sbQuery = new StringBuilder();
			sbQuery.append(" DELETE FROM TBL_WF_SCHEDULE_OBLIGATION ");
			sbQuery.append(" WHERE TID = ? AND OBLIGATION_ID = ?");
			psDeleteObligation6 = new LoggableStatement(tid, dbCon, sbQuery.toString());
			// 7. TBL_WF_OBLIGATION_OUTPUT
			sbQuery = new StringBuilder();
			sbQuery.append(" DELETE FROM TBL_WF_OBLIGATION_OUTPUT ");
			sbQuery.append(" WHERE TID = ? AND OBLIGATION_ID = ?");
			psDeleteObligation7 = new LoggableStatement(tid, dbCon, sbQuery.toString());
			// 8. TBL_WF_OBLIGATION
			sbQuery = new StringBuilder();
			sbQuery.append(" DELETE FROM TBL_WF_OBLIGATION  ");
			sbQuery.append(" WHERE TID = ? AND OBLIGATION_ID = ?");
			psDeleteObligation8 = new LoggableStatement(tid, dbCon, sbQuery.toString());
			for (int iCount = 0; iCount < obligationLD.getSize(); iCount++) {
				obliData = obligationLD.getCompAt(iCount);
				iObligationId = obliData.getCompId();
				
				// Read the obligation name first
				psObligation.setInt(1, tid);
				psObligation.setInt(2, iObligationId);
				// A fetch size of 1 is enough, since at most one name row exists per obligation
				// id.
				psObligation.setFetchSize(1);
				rs = psObligation.executeQuery();
				// The name is written only when the row exists; otherwise the element keeps its
				// old name, and the missing row is caught by delete 8.
				if (rs.next()) {
				  obliData.setCompName(emptyStringToNull(rs.getString("OBLIGATION_NM")));
				}
				rs.close();
				rs = null;
				
				// Delete the entity obligation values
				psDeleteObligation1.setInt(1, tid);
				psDeleteObligation1.setInt(2, iObligationId);
				psDeleteObligation1.executeUpdate();
				
				// Delete the obligation from the scheduled definition
				psDeleteObligation2.setInt(1, tid);
				psDeleteObligation2.setInt(2, iObligationId);
				psDeleteObligation2.executeUpdate();
				
				// Delete the obligation from any packages
				psDeleteObligation3.setInt(1, tid);
				psDeleteObligation3.setInt(2, tid);
				psDeleteObligation3.setInt(3, iObligationId);
				psDeleteObligation3.executeUpdate();
				
				// Delete the obligation's packaged documents
				psDeleteObligation4.setInt(1, tid);
				psDeleteObligation4.setInt(2, tid);
				psDeleteObligation4.setInt(3, iObligationId);
				psDeleteObligation4.executeUpdate();
				
				// Delete the obligation's tasks
				// - if no tasks raised for this obligation then the statement will simply delete nothing
				psDeleteObligation5.setInt(1, tid);
				psDeleteObligation5.setInt(2, iObligationId);
				psDeleteObligation5.executeUpdate();
				
				// Delete the obligation from any schedules
				psDeleteObligation6.setInt(1, tid);
				psDeleteObligation6.setInt(2, iObligationId);
				psDeleteObligation6.executeUpdate();
				
				// Delete the obligation outputs
				psDeleteObligation7.setInt(1, tid);
				psDeleteObligation7.setInt(2, iObligationId);
				psDeleteObligation7.executeUpdate();
				
				// Delete the obligation itself
				psDeleteObligation8.setInt(1, tid);
				psDeleteObligation8.setInt(2, iObligationId);
				// executeUpdate returns the count of deleted rows. A count of 0 means there is no
				// obligation with this id in the tenant, which is raised as non-fatal with code
				// 8504.
				int iDelete = psDeleteObligation8.executeUpdate();
				if (iDelete == 0) {
					logManager.info(VRMUtility.getTenancyPrefix(tid) + "[removeByCriteria] Obligation Id (" + iObligationId
            + ") does not exist.");
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
					  + "Error while deleting obligation [" + iObligationId + "]. Obligation does not exist. ",
					  8504);
				}
			}
		} catch (SQLException e) {
			// A child-record error, meaning another table still references a row being deleted, is
			// logged at info level and raised as non-fatal with code 20001. Any other SQL error is
			// fatal with code 10.
			if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
				logManager.info(VRMUtility.getTenancyPrefix(tid) +
				  "SQLException in: removeByCriteria() method of ViewObligationsDAO (Oblig Id = " + iObligationId + ")"
				  + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + 
				  "; CODE: [" + e.getErrorCode() + "]");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
				  "SQLException in: removeByCriteria() method of ViewObligationsDAO "
				  + " (Oblig Id = " + iObligationId + ") ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState()
				  + "; CODE: [" + e.getErrorCode() + "]",
					20001);
			}
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
			  "SQLException in: removeByCriteria() method of ViewObligationsDAO. "
			  + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + 
			  "; CODE: [" + e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
			  "SQL Error while in removeByCriteria() ViewObligationsDAO. "
			  + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + 
			  "; CODE: [" + e.getErrorCode() + "]"
				, 10);
		} finally {
			// Each statement is closed in its own try, so one failed close does not leave the rest
			// open.
			if (rs != null)
				try { rs.close(); } catch (SQLException se) {}
			if (psObligation != null)
				try { psObligation.close(); } catch (SQLException se) {}
			if (psDeleteObligation1 != null)
				try {psDeleteObligation1.close(); } catch (SQLException se) {}
			if (psDeleteObligation2 != null)
				try {psDeleteObligation2.close(); } catch (SQLException se) {}
			if (psDeleteObligation3 != null)
				try { psDeleteObligation3.close(); } catch (SQLException se) {}
			if (psDeleteObligation4 != null)
				try { psDeleteObligation4.close(); } catch (SQLException se) {}
			if (psDeleteObligation5 != null)
				try { psDeleteObligation5.close(); } catch (SQLException se) {}
			if (psDeleteObligation6 != null)
				try { psDeleteObligation6.close(); } catch (SQLException se) {}
			if (psDeleteObligation7 != null)
				try { psDeleteObligation7.close(); } catch (SQLException se) {}
			if (psDeleteObligation8 != null)
				try { psDeleteObligation8.close(); } catch (SQLException se) {}
		}
	}

	/**
	 * Returns the distinct ids of obligations whose primary entity is iEntityId, in the order the
	 * database yields them. An entity with no obligations gives an empty list, not an exception.
	 */
	public List<Integer> getEntityObligationIds(
	  final int tid,
	  final int iEntityId)
		throws VermilionNonFatalException, VermilionFatalException {
		
		StringBuilder sbQuery;
		LoggableStatement psObligations = null;
		ResultSet rsObligations = null;
		try {
			// Construct the query to select distinct obligation ids for the entity
		  sbQuery = new StringBuilder();
		  sbQuery.append("SELECT DISTINCT O.OBLIGATION_ID ");
		  sbQuery.append("FROM   TBL_WF_OBLIGATION O ");
			sbQuery.append("WHERE  O.TID = ? ");
			sbQuery.append("AND    O.ENTITY_ID = ? ");
			
			psObligations = new LoggableStatement(tid, dbCon, sbQuery.toString());

			// Retrieve the list of associated obligation ids
			int iCounter = 1;
			psObligations.setInt(iCounter++, tid);
			psObligations.setInt(iCounter++, iEntityId);
			rsObligations = psObligations.executeQuery();

			List<Integer> obligationIds = new ArrayList<Integer>();
			while (rsObligations.next()) {
				obligationIds.add(rsObligations.getInt("OBLIGATION_ID"));
			}
			return obligationIds;
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
			  "SQLException in: getEntityObligationIds() method of ViewObligationsDAO. ERROR: " +
			  e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
			  + "SQL Error while in getEntityObligationIds() method of "
			  + "ViewObligationsDAO. ERROR: " + e.getMessage() + "; STATE: "
			  + e.getSQLState() + "; CODE: " + e.getErrorCode(),
			  10);
		} finally {
			if (rsObligations != null)
				try { rsObligations.close(); } catch (SQLException se) {}
			if (psObligations != null)
				try { psObligations.close(); } catch (SQLException se) {}
		}
	}
	
	/**
	 * Maps each row of the entity to the highest TBL_ENTITY_ROW_LEVEL_PERM permission any of the
	 * user's roles holds on it. Example: if one role grants 1 and another grants 2 on row 7, the
	 * map holds 7 to 2. Rows with no grant are absent, and the callers read that as permission 0.
	 * An entity with no grants yields an empty map, which the callers still cache.
	 */
	private Map<Integer,Integer> getRowLevelSecurityMap(
	  final int tid,
	  final int userId,
	  final int entityId)
	  throws VermilionFatalException {
		
		LoggableStatement psEntityRowDataPerm = null;
		ResultSet rsEntityRowDataPerm = null;
		try {
			StringBuilder sbQuery = new StringBuilder();
		  sbQuery.append("SELECT P.ENTITY_ROW_ID, MAX(P.PERMISSION) PERM ");
		  sbQuery.append("FROM   TBL_ENTITY_ROW_LEVEL_PERM P, TBL_USER_ROLE R ");
		  sbQuery.append("WHERE  P.TID = ? ");
		  sbQuery.append("AND    R.TID = ? ");
		  sbQuery.append("AND    R.USER_ID = ? ");
		  sbQuery.append("AND    P.ENTITY_ID = ? ");
		  sbQuery.append("AND    P.ROLE_ID = R.ROLE_ID ");
		  // Grouping by row gives one MAX per row instead of one MAX over the whole entity.
		  sbQuery.append("GROUP BY P.ENTITY_ROW_ID ");
		  
		  psEntityRowDataPerm = new LoggableStatement(tid, dbCon, sbQuery.toString());

		  int iCounter = 1;
			psEntityRowDataPerm.setInt(iCounter++, tid);
			psEntityRowDataPerm.setInt(iCounter++, tid);
			psEntityRowDataPerm.setInt(iCounter++, userId);
			psEntityRowDataPerm.setInt(iCounter++, entityId);
			rsEntityRowDataPerm = psEntityRowDataPerm.executeQuery();
			
			Map<Integer,Integer> rowLevelSecurityMap = new HashMap<Integer,Integer>();
			while (rsEntityRowDataPerm.next()) {
  			rowLevelSecurityMap.put(
  				       Integer.valueOf(rsEntityRowDataPerm.getInt("ENTITY_ROW_ID")),
  				       Integer.valueOf(rsEntityRowDataPerm.getInt("PERM")));
			}
			
			return rowLevelSecurityMap;
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + 
				"SQLException in: getRowLevelSecurityMap() method of ViewObligationsDAO. ERROR: " +
			  e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
				"SQL Error while in getRowLevelSecurityMap() method of "
			  + "ViewObligationsDAO. ERROR: " + e.getMessage() + "; STATE: "
			  + e.getSQLState() + "; CODE: " + e.getErrorCode(),
		  10);
		} finally {
			close(rsEntityRowDataPerm);
			close(psEntityRowDataPerm);
		}
	}

	/**
	 * Returns the obligations, with their outputs and entities, for the user.
	 * @param tid
	 * @param iUserId
	 * @param packagedOnly
	 * @param obligationOutputIds - can be null
	 * @throws VermilionFatalException
	 */
 	public ViewCompListData getSchedDefnObligOutputList(
 			final int tid,
 			final int iUserId,
 			final boolean packagedOnly,
 			String obligationOutputIds)
   		throws VermilionFatalException {

		// Returns obligations with their outputs, primary entity values and further entities for
		// the user. Results can be restricted to obligations having one of the output ids in
		// obligationOutputIds, and to PACKAGE-delivered outputs. The main query is a UNION of two
		// branches split by the entity's row-level security flag, each giving ENTITYPERM as the
		// highest data or row permission. A second query then reads each obligation's report
		// permission and adjusts the primary entity permission in place.
		LoggableStatement psViewObligations = null;
		LoggableStatement psOutputs = null;
		LoggableStatement psEntities = null;
		LoggableStatement psEntityValue = null;

		ResultSet rsViewObligations = null;
		ResultSet rsOutputs = null;
		ResultSet rsEntities = null;
		ResultSet rsEntityValue = null;

		StringBuilder sbQuery = null;
		StringBuilder sbInnerQuery = null;
		StringBuilder sbEntityQuery = null;
		
		ViewCompListData viewObligationsLD = null;
		WorkFlowEntityData primaryEntity = null;
		ViewObligationsData obligation = null;
		ViewCompListData entityLD = null;
		
		try {
			viewObligationsLD = new ViewCompListData();

			// Build the obligations query
		  sbQuery = new StringBuilder();
		  
		  WorkFlowEntityData entityData = null;
		  
			// Outer join when specific outputs are requested, inner join otherwise
		  String joinType = "INNER";
		  
			// With INNER joins, an obligation is kept only when some role of the user has both an
			// entity definition role and a data or row permission for its entity. With LEFT OUTER
			// joins, used when output ids are given, it is kept without them and ENTITYPERM comes
			// back null.
			if(obligationOutputIds != null)
			{
				joinType = "LEFT OUTER";
			}
		  
		  sbQuery = new StringBuilder();
			sbQuery.append("SELECT DISTINCT O.ENTITY_ID, ");
			sbQuery.append("     O.ENTITY_ROW_ID, ");
			sbQuery.append("     O.OBLIGATION_ID, ");
			sbQuery.append("     O.OBLIGATION_NM, ");
			sbQuery.append("     RD.REPORT_NAME_NM, ");
			sbQuery.append("     O.REPORT_DEFINITION_ID, ");
			sbQuery.append("     O.REQUIREDBY_FORMULA_NM, ");
			sbQuery.append("     O.NOTE_TX, ");
			sbQuery.append("     O.INSTRUCTIONS_TX, ");
			sbQuery.append("     E.ENTITY_NM, ");
			// MAX needs the GROUP BY below. Joins that multiply rows, such as several matching
			// roles, do not change the highest value.
			sbQuery.append("     MAX(EP.PERMISSION) AS ENTITYPERM ");
			sbQuery.append("FROM TBL_ENTITY_ROW R, ");
			sbQuery.append("     TBL_ENTITY E, ");
			sbQuery.append("     TBL_REPORT_DEFINITION RD, ");
			sbQuery.append("     TBL_WF_OBLIGATION O ");
			// The entity definition role join contributes no selected column; it only decides,
			// under INNER, whether the row survives.
			sbQuery.append("     " + joinType + " JOIN TBL_ENTITY_DEFINITION_ROLE ER ");
			sbQuery.append("         ON  ER.TID = ?");
			sbQuery.append("         AND  O.ENTITY_ID = ER.ENTITY_ID ");
			sbQuery.append("         AND ER.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ? ) ");
			sbQuery.append("     " + joinType + " JOIN TBL_ENTITY_DATA_PERM EP ");
			sbQuery.append("         ON   EP.TID = ?");
			sbQuery.append("         AND O.ENTITY_ID = EP.ENTITY_ID ");
			sbQuery.append("         AND EP.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ? ) ");

			sbQuery.append("WHERE R.TID = ? ");
			sbQuery.append("AND   E.TID = ? ");
			sbQuery.append("AND   RD.TID = ? ");
			sbQuery.append("AND   O.TID = ? ");
			sbQuery.append("AND   E.ENTITY_ID = O.ENTITY_ID ");
			sbQuery.append("AND   E.PRIMARY_ENTITY_FG = ? ");
			// This branch covers entities without row-level security and the second branch covers
			// those with it, so the two halves never return the same obligation.
			sbQuery.append("AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 0 ");
			sbQuery.append("AND   R.ENTITY_ID = O.ENTITY_ID ");
			sbQuery.append("AND   R.ENTITY_ROW_ID = O.ENTITY_ROW_ID ");
			sbQuery.append("AND   RD.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID ");

			if(obligationOutputIds != null)
			{
				// When specific outputs are requested
				sbQuery.append("AND EXISTS (SELECT NULL FROM TBL_WF_OBLIGATION_OUTPUT OO ");
				sbQuery.append("            WHERE OO.TID = O.TID  ");
				sbQuery.append("            AND OO.OBLIGATION_ID = O.OBLIGATION_ID ");
				// getInClause writes the obligationOutputIds text into the SQL as an IN condition,
				// so it adds no placeholder and the bind counts below do not depend on it.
				sbQuery.append("            AND " + getInClause("OO.OBLIGATION_OUTPUT_ID", obligationOutputIds) + " ");			
				
				// With packagedOnly, the same output must both be among the given ids and be
				// delivered to PACKAGE for the obligation to qualify.
				if(packagedOnly)
				{
					// "Package".toUpperCase() puts the literal 'PACKAGE' into the SQL, so only
					// delivery method values stored in that exact upper-case form match.
					sbQuery.append("        AND OO.DELIVERY_METHOD_CD = '" + "Package".toUpperCase() + "' ");
				}
				
				sbQuery.append(") ");
			} else if(packagedOnly) {
					// When no outputs are requested
					// and packagedOnly is true			
					sbQuery.append("AND EXISTS (SELECT NULL FROM TBL_WF_OBLIGATION_OUTPUT OO ");
					sbQuery.append("            WHERE OO.TID = O.TID  ");
					sbQuery.append("            AND OO.OBLIGATION_ID = O.OBLIGATION_ID ");
					sbQuery.append("            AND OO.DELIVERY_METHOD_CD = '" + "Package".toUpperCase() + "') ");
			}			

			sbQuery.append("GROUP BY O.ENTITY_ID, ");
			sbQuery.append("     O.ENTITY_ROW_ID, ");
			sbQuery.append("     O.OBLIGATION_ID, ");
			sbQuery.append("     O.OBLIGATION_NM, ");
			sbQuery.append("     RD.REPORT_NAME_NM, ");
			sbQuery.append("     O.REPORT_DEFINITION_ID, ");
			sbQuery.append("     O.REQUIREDBY_FORMULA_NM, ");
			sbQuery.append("     O.NOTE_TX, ");
			sbQuery.append("     O.INSTRUCTIONS_TX, ");
			sbQuery.append("     E.ENTITY_NM ");
			
			// UNION, unlike UNION ALL, also drops rows that are exact duplicates across the two
			// branches.
			sbQuery.append("UNION ");
			
			sbQuery.append("SELECT DISTINCT O.ENTITY_ID, ");
			sbQuery.append("     O.ENTITY_ROW_ID, ");
			sbQuery.append("     O.OBLIGATION_ID, ");
			sbQuery.append("     O.OBLIGATION_NM, ");
			sbQuery.append("     RD.REPORT_NAME_NM, ");
			sbQuery.append("     O.REPORT_DEFINITION_ID, ");
			sbQuery.append("     O.REQUIREDBY_FORMULA_NM, ");
			sbQuery.append("     O.NOTE_TX, ");
			sbQuery.append("     O.INSTRUCTIONS_TX, ");
			sbQuery.append("     E.ENTITY_NM, ");
			sbQuery.append("     MAX(P.PERMISSION) AS ENTITYPERM ");
			sbQuery.append("FROM TBL_ENTITY_ROW R, ");
			sbQuery.append("     TBL_ENTITY E, ");
			sbQuery.append("     TBL_REPORT_DEFINITION RD, ");
			sbQuery.append("     TBL_WF_OBLIGATION O ");
			// The row-level permission is taken for the obligation's own entity row, not for the
			// whole entity.
			sbQuery.append("     " + joinType + " JOIN TBL_ENTITY_ROW_LEVEL_PERM P ");
			sbQuery.append("         ON  P.TID = ?");
			sbQuery.append("         AND  O.ENTITY_ID = P.ENTITY_ID ");
			sbQuery.append("         AND O.ENTITY_ROW_ID = P.ENTITY_ROW_ID ");
			sbQuery.append("         AND P.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND  USER_ID=?) ");
			sbQuery.append("     " + joinType + " JOIN TBL_ENTITY_DEFINITION_ROLE ER ");
			sbQuery.append("         ON  ER.TID = ?");
			sbQuery.append("         AND  O.ENTITY_ID = ER.ENTITY_ID ");
			sbQuery.append("         AND ER.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND  USER_ID=?) ");
			sbQuery.append("WHERE R.TID = ? ");
			sbQuery.append("AND   E.TID = ? ");
			sbQuery.append("AND   RD.TID = ? ");
			sbQuery.append("AND   O.TID = ? ");
			sbQuery.append("AND   E.ENTITY_ID = O.ENTITY_ID ");
			sbQuery.append("AND   E.PRIMARY_ENTITY_FG = ? ");
			sbQuery.append("AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 1 ");
			sbQuery.append("AND   R.ENTITY_ID = O.ENTITY_ID ");
			sbQuery.append("AND   R.ENTITY_ROW_ID = O.ENTITY_ROW_ID ");
			sbQuery.append("AND   RD.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID ");

			if(obligationOutputIds != null)
			{
				// When specific outputs are requested
				sbQuery.append("AND EXISTS (SELECT NULL FROM TBL_WF_OBLIGATION_OUTPUT OO ");
				sbQuery.append("            WHERE OO.TID = O.TID  ");
				sbQuery.append("            AND OO.OBLIGATION_ID = O.OBLIGATION_ID ");
				sbQuery.append("            AND " + getInClause("OO.OBLIGATION_OUTPUT_ID", obligationOutputIds) + " ");			
				
				if(packagedOnly)
				{
					sbQuery.append("        AND OO.DELIVERY_METHOD_CD = '" + "Package".toUpperCase() + "' ");
				}
				
				sbQuery.append(") ");
			} else if(packagedOnly) {
					// When no outputs are requested
					// and packagedOnly is true			
					sbQuery.append("AND EXISTS (SELECT NULL FROM TBL_WF_OBLIGATION_OUTPUT OO ");
					sbQuery.append("            WHERE OO.TID = O.TID  ");
					sbQuery.append("            AND OO.OBLIGATION_ID = O.OBLIGATION_ID ");
					sbQuery.append("            AND OO.DELIVERY_METHOD_CD = '" + "Package".toUpperCase() + "') ");
			}
			
			sbQuery.append("GROUP BY O.ENTITY_ID, ");
			sbQuery.append("     O.ENTITY_ROW_ID, ");
			sbQuery.append("     O.OBLIGATION_ID, ");
			sbQuery.append("     O.OBLIGATION_NM, ");
			sbQuery.append("     RD.REPORT_NAME_NM, ");
			sbQuery.append("     O.REPORT_DEFINITION_ID, ");
			sbQuery.append("     O.REQUIREDBY_FORMULA_NM, ");
			sbQuery.append("     O.NOTE_TX, ");
			sbQuery.append("     O.INSTRUCTIONS_TX, ");
			sbQuery.append("     E.ENTITY_NM ");


			psViewObligations = new LoggableStatement(tid, dbCon, sbQuery.toString());
			

	  	// -----------------------------------------------------------------------------
		  sbQuery = new StringBuilder();
			// The output query repeats the id and PACKAGE conditions. An obligation selected
			// because one output matched therefore carries only the matching outputs, not all of
			// them.
			sbQuery.append("SELECT OUT.OBLIGATION_OUTPUT_ID, ");
			sbQuery.append("       OUT.OUTPUT_FORMAT_CD, ");
			sbQuery.append("       OUT.SIGN_OFF_TYPE_CD, ");
			sbQuery.append("       OUT.DELIVERY_METHOD_CD, ");
			sbQuery.append("       OUT.DELIVERY_PROPERTIES_TX ");
			sbQuery.append("FROM   TBL_WF_OBLIGATION_OUTPUT OUT ");	
			sbQuery.append("WHERE  OUT.TID = ? ");
			sbQuery.append("AND    OUT.OBLIGATION_ID = ? ");
			
			if(obligationOutputIds != null)
			{
				// When specific outputs are requested
				sbQuery.append("AND " + getInClause("OUT.OBLIGATION_OUTPUT_ID", obligationOutputIds) + " ");
			}

			if(packagedOnly)
			{
				sbQuery.append("AND OUT.DELIVERY_METHOD_CD = '" + "Package".toUpperCase() + "' ");
			}
			
			sbQuery.append("ORDER BY OUT.OBLIGATION_OUTPUT_ID");

			psOutputs = new LoggableStatement(tid, dbCon, sbQuery.toString());
			
			// -----------------------------------------------------------------------------
			sbEntityQuery = new StringBuilder();
			// The placeholders run: four tenant ids, the entity id, the row id for the key value,
			// the row id for the description value, then the entity id for the description field.
			// The lookup below binds them in that order.
			sbEntityQuery.append("SELECT TEFVA.VALUE_UN AS KEYVALUE, ");
			sbEntityQuery.append("TEFA.ENTITY_FIELD_ID AS KEY_FIELD_ID, ");
			sbEntityQuery.append("TEFVB.VALUE_UN AS DESCVALUE, ");
			sbEntityQuery.append("TEFB.ENTITY_FIELD_ID AS DESC_FIELD_ID ");
			sbEntityQuery.append("FROM TBL_ENTITY_FIELD TEFA, ");
			sbEntityQuery.append("TBL_ENTITY_FIELD TEFB, ");
			sbEntityQuery.append("TBL_ENTITY_FIELD_VALUE TEFVA, ");
			sbEntityQuery.append("TBL_ENTITY_FIELD_VALUE TEFVB ");
			sbEntityQuery.append("WHERE TEFA.TID = ? ");
			sbEntityQuery.append("AND   TEFB.TID = ? ");
			sbEntityQuery.append("AND   TEFVA.TID = ? ");
			sbEntityQuery.append("AND   TEFVB.TID = ? ");
			sbEntityQuery.append("AND   TEFA.ENTITY_ID=? ");
			sbEntityQuery.append("AND   TEFA.IS_KEY_FG=1 ");
			sbEntityQuery.append("AND   TEFVA.ENTITY_FIELD_ID=TEFA.ENTITY_FIELD_ID ");
			sbEntityQuery.append("AND   TEFVA.ENTITY_ROW_ID=? ");
			sbEntityQuery.append("AND   TEFVB.ENTITY_FIELD_ID=TEFB.ENTITY_FIELD_ID ");
			sbEntityQuery.append("AND   TEFVB.ENTITY_ROW_ID=? ");
			sbEntityQuery.append("AND   TEFB.ENTITY_ID=? ");
			sbEntityQuery.append("AND   TEFB.IS_DESCRIPTION_FG=1 ");
			
			psEntityValue = new LoggableStatement(tid, dbCon, sbEntityQuery.toString());

	  	// -----------------------------------------------------------------------------
			sbInnerQuery = new StringBuilder();
			// Reads the further entity rows of one obligation with their description values; it
			// runs once per obligation id and the result is cached in hmpEnts.
			sbInnerQuery.append("SELECT E.ENTITY_NM,E.ENTITY_ID,E.PRIMARY_ENTITY_FG,TEFV.VALUE_UN AS DESCVALUE ");
			sbInnerQuery.append("FROM TBL_ENTITY_FIELD TEF, TBL_ENTITY_FIELD_VALUE TEFV, TBL_WF_OBLIGATION_ENTITY_VALUE TOEV, TBL_ENTITY E");
			sbInnerQuery.append(" WHERE TEF.TID = ? ");
			sbInnerQuery.append(" AND   TEFV.TID = ? ");
			sbInnerQuery.append(" AND   TOEV.TID = ? ");
			sbInnerQuery.append(" AND   E.TID = ? ");
			sbInnerQuery.append(" AND   TEF.ENTITY_ID=TOEV.ENTITY_ID");
			sbInnerQuery.append(" AND   E.ENTITY_ID=TOEV.ENTITY_ID");
			sbInnerQuery.append(" AND   TEF.IS_DESCRIPTION_FG=1");
			sbInnerQuery.append(" AND   TEFV.ENTITY_ID=TEF.ENTITY_ID");
			sbInnerQuery.append(" AND   TEFV.ENTITY_FIELD_ID=TEF.ENTITY_FIELD_ID");
			sbInnerQuery.append(" AND   TEFV.ENTITY_ROW_ID=TOEV.ENTITY_ROW_ID");
			sbInnerQuery.append(" AND   TOEV.OBLIGATION_ID=?");
			
			psEntities = new LoggableStatement(tid, dbCon, sbInnerQuery.toString());
			
			// -----------------------------------------------------------------------------
			
			// Retrieve the Obligations two-dimensional list only for entity access
		  int iCounter = 1;

			// Each branch takes eleven values: tenant, tenant and user for the first role join;
			// tenant, tenant and user for the second; four tenant ids in WHERE; and the primary
			// flag 1. That makes twenty-two in all.
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, iUserId);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, iUserId);			
			// Example: iCounter is 7 after the six join values. The loop binds positions 7 to 10,
			// iCounter becomes 11, and the flag goes there. The loop and the addition after it
			// must always move by the same amount.
			for (int i = iCounter; i < (iCounter + 4); i++) {
				psViewObligations.setInt(i, tid);
			}
			iCounter = iCounter + 4;
	
			psViewObligations.setInt(iCounter++, 1);
	
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, iUserId);			
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, iUserId);		
			for (int i = iCounter; i < (iCounter + 4); i++) {
				psViewObligations.setInt(i, tid);
			}
			iCounter = iCounter + 4;
			
			psViewObligations.setInt(iCounter++, 1);
				
			rsViewObligations = psViewObligations.executeQuery();

			int outputId;

			String outputFormat;
			String signoffType;
			String deliveryMethod;
			String deliveryProperties;
			
			int iObligationId;
			
			// A plain holder for one key/description result row, so a cached entity row can be
			// reused without querying again.
			class EntVal
			{
				public String KEYVALUE;
				public String DESCVALUE;
				
				public int KEY_FIELD_ID;
				public int DESC_FIELD_ID;				
			}
			
			// hmpEntVals is keyed on entity and row, hmpEnts on obligation id; both live only for
			// this call.
			HashMap<String, ArrayList<EntVal>> hmpEntVals = new HashMap<String, ArrayList<EntVal>>();
			HashMap<String, ViewCompListData> hmpEnts = new HashMap<String, ViewCompListData>();
			ArrayList<EntVal> alVals = null;
			EntVal ev = null;
						
			// Each result row is a different obligation, because the grouping includes the
			// obligation id and the two branches are disjoint. So every row creates a new
			// ViewObligationsData.
			while (rsViewObligations.next()) {
				// Loop through the Obligations two-dimensional list and denormalize (flatten) the obligations data
				obligation = new ViewObligationsData();
				iObligationId = rsViewObligations.getInt("OBLIGATION_ID");
				obligation.setObligationID(iObligationId);
				obligation.setObligationName(emptyStringToNull(
						rsViewObligations.getString("OBLIGATION_NM")));
				obligation.setReportDefnName(emptyStringToNull(
						rsViewObligations.getString("REPORT_NAME_NM")));
				obligation.setReportDefnID(rsViewObligations.getInt("REPORT_DEFINITION_ID"));
				obligation.setRequiredBy(emptyStringToNull(
						rsViewObligations.getString("REQUIREDBY_FORMULA_NM")));
				obligation.setNotes(emptyStringToNull(rsViewObligations.getString("NOTE_TX")));
				obligation.setInstructions(emptyStringToNull(
						rsViewObligations.getString("INSTRUCTIONS_TX")));

				// Add the output entry data for this obligation id
				iCounter = 1;
				psOutputs.setInt(iCounter++, tid);
				psOutputs.setInt(iCounter++, iObligationId);
				rsOutputs = psOutputs.executeQuery();
				while (rsOutputs.next()) {
					outputId = rsOutputs.getInt("OBLIGATION_OUTPUT_ID");
					outputFormat = emptyStringToNull(rsOutputs.getString("OUTPUT_FORMAT_CD"));
					signoffType = emptyStringToNull(rsOutputs.getString("SIGN_OFF_TYPE_CD"));
					deliveryMethod = emptyStringToNull(rsOutputs.getString("DELIVERY_METHOD_CD"));
					deliveryProperties = emptyStringToNull(rsOutputs.getString("DELIVERY_PROPERTIES_TX"));
					obligation.addObligationOutputEntryData(
							new ObligationOutputEntryData(
									outputId,
									outputFormat,
									signoffType,
									deliveryMethod,
									deliveryProperties));
				}
				rsOutputs.close();
				rsOutputs = null;
				
				// Retrieve the primary entity for the obligation
				primaryEntity = new WorkFlowEntityData();
				
				int iEntityId = rsViewObligations.getInt("ENTITY_ID");
				int iEntityRowId = rsViewObligations.getInt("ENTITY_ROW_ID");
				
				primaryEntity.setCompId(iEntityId);
				primaryEntity.setEntityRowID(iEntityRowId);
				primaryEntity.setCompName(emptyStringToNull(rsViewObligations.getString("ENTITY_NM")));
				
				// getInt gives 0 for the null ENTITYPERM of an outer-joined obligation that has no
				// grant.
				primaryEntity.setPermission(rsViewObligations.getInt("ENTITYPERM"));
				
				// When specific output ids were requested, an entity permission of 0 is raised to
				// 1 here; the report permission pass may still change it later.
				if(primaryEntity.getPermission() == 0 && obligationOutputIds != null)
				{			
					primaryEntity.setPermission(1);
				}
					
				// Entity key and description values are cached per entity row
				String key = iEntityId + "|" + iEntityRowId;
				alVals = null;			
				if(!hmpEntVals.containsKey(key))
				{					
					iCounter = 1;
				  psEntityValue.setInt(iCounter++, tid);
					psEntityValue.setInt(iCounter++, tid);
					psEntityValue.setInt(iCounter++, tid);
					psEntityValue.setInt(iCounter++, tid);
					psEntityValue.setInt(iCounter++, iEntityId);
					psEntityValue.setInt(iCounter++, iEntityRowId);
					psEntityValue.setInt(iCounter++, iEntityRowId);					
					psEntityValue.setInt(iCounter++, iEntityId);
					
					rsEntityValue = psEntityValue.executeQuery();
					alVals = new ArrayList<EntVal>();
					// The list is cached before it is filled, and an empty list is cached too, so
					// a row with no key or description value is never queried twice.
					hmpEntVals.put(key, alVals);
					
					while (rsEntityValue.next()) {
						
						ev = new EntVal();
						ev.KEYVALUE = 
							emptyStringToNull(rsEntityValue.getString("KEYVALUE"));
						ev.DESCVALUE = 
							VRMUtility.convertClobToString(rsEntityValue.getClob("DESCVALUE"));
						ev.KEY_FIELD_ID = rsEntityValue.getInt("KEY_FIELD_ID");
						ev.DESC_FIELD_ID = rsEntityValue.getInt("DESC_FIELD_ID");
						alVals.add(ev);
					}
					rsEntityValue.close();
					rsEntityValue = null;
					
				}else{
					alVals = hmpEntVals.get(key);
				}				
				
				// When several key/description pairs come back, the loop keeps overwriting, so the
				// primary entity ends with the values of the last pair. With no pairs, the values
				// stay unset.
				for(int i = 0; i < alVals.size(); i++)
				{
					ev = alVals.get(i);
					primaryEntity.setEntityValue(ev.KEYVALUE);
					primaryEntity.setEntityDescription(ev.DESCVALUE);					
					primaryEntity.setKeyIsDesc(ev.KEY_FIELD_ID == ev.DESC_FIELD_ID);
				}

				obligation.setPrimaryEntity(primaryEntity);
					
				key = "" + iObligationId;
				
				// Retrieve the entities for this obligation id
				if(hmpEnts.containsKey(key))
				{
					entityLD = hmpEnts.get(key);
				}else{
					
					iCounter = 1;
				  psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, iObligationId);

					rsEntities = psEntities.executeQuery();
					
					entityLD = new ViewCompListData();
					hmpEnts.put(key, entityLD);
					
					while (rsEntities.next()) {
						
						entityData = new WorkFlowEntityData();
						
						entityData.setCompName
						(emptyStringToNull(rsEntities.getString("ENTITY_NM")));
						
						entityData.setEntityDescription
						(VRMUtility.convertClobToString(rsEntities.getClob("DESCVALUE")));
						
						entityData.setCompId(rsEntities.getInt("ENTITY_ID"));
						entityData.setEntityType(rsEntities.getInt("PRIMARY_ENTITY_FG"));
						entityLD.add(entityData);	
					}
					rsEntities.close();
					rsEntities = null;					
				}
				obligation.setEntityListData(entityLD);
				
				viewObligationsLD.add(obligation);

			} // End obig loop
			
			// The main and per-row statements are closed before the report pass reuses
			// psViewObligations and rsViewObligations; psOutputs is left for the finally block.
			rsViewObligations.close();
			rsViewObligations = null;
			
			psEntityValue.close();
		  psEntityValue = null;
		 	
		 	psEntities.close();
		  psEntities = null;

		  psViewObligations.close();
			psViewObligations = null;
			
			// --- REPORT PERMISSION ----------------------------------------------------------
			sbQuery = new StringBuilder();
			// Returns one row per obligation of the tenant with the highest report permission flag
			// any of the user's roles holds on its report definition. The left outer join keeps
			// obligations with no such flag; their REPORTPERM is null and reads as 0.
			sbQuery.append("SELECT MAX(RP.REPORT_PERMISSIONS_FG) AS REPORTPERM,");
			// Outer join so the obligations list is not filtered;
			// only the report permission of each obligation is read.
			sbQuery.append(" O.OBLIGATION_ID FROM TBL_WF_OBLIGATION O");
			sbQuery.append(" LEFT OUTER JOIN TBL_REPORT_PERMISSIONS RP");
			sbQuery.append(" ON  RP.TID = ? AND O.REPORT_DEFINITION_ID=RP.REPORT_DEFINITION_ID");
			sbQuery.append(" AND RP.ROLE_ID IN (SELECT ROLE_ID ");
			sbQuery.append(" FROM TBL_USER_ROLE WHERE USER_ID = ? AND TID = ? )");
			sbQuery.append(" WHERE O.TID = ? ");
			
			// Only the output id restriction is repeated here. Obligations read by this query but
			// absent from the list are simply never matched below.
			if(obligationOutputIds != null)
			{
				// When specific outputs are requested
				sbQuery.append("AND EXISTS (SELECT NULL FROM TBL_WF_OBLIGATION_OUTPUT OO ");
				sbQuery.append("            WHERE OO.TID = O.TID  ");
				sbQuery.append("            AND OO.OBLIGATION_ID = O.OBLIGATION_ID ");
				sbQuery.append("            AND " + getInClause("OO.OBLIGATION_OUTPUT_ID", obligationOutputIds) + ") ");			
			}			
			
			sbQuery.append(" GROUP BY O.OBLIGATION_ID");

			psViewObligations = new LoggableStatement(tid, dbCon, sbQuery.toString());
			iCounter = 1;
			// The order is the join tenant, the user and the user-role tenant inside ON, then the
			// obligation tenant in WHERE.
			psViewObligations.setInt(iCounter++, tid);
			psViewObligations.setInt(iCounter++, iUserId);
			psViewObligations.setInt(iCounter++, tid);			
			psViewObligations.setInt(iCounter++, tid);
			rsViewObligations = psViewObligations.executeQuery();

			int iReportPerm = 0;
			int iPerm = 0;
			int iFound = 0;
			int iCntObligations = 0;
			
			// iFound becomes 1 on the first row. The outer join returns a row for every matching
			// obligation, so iFound stays 0 only when the tenant has none.
			while (rsViewObligations.next())			
			{
				// loop through the obligations list
				iFound = 1;
				iObligationId = rsViewObligations.getInt("OBLIGATION_ID");
				iReportPerm = rsViewObligations.getInt("REPORTPERM");

				// A linear search of the list for each report row, so the cost grows with the
				// product of the two counts.
				for (iCntObligations = 0; iCntObligations < viewObligationsLD.getSize(); iCntObligations++)
				{
					obligation = (ViewObligationsData)viewObligationsLD.getCompAt(iCntObligations);
					if (obligation.getObligationID() == iObligationId)
					{

						iPerm = obligation.getPrimaryEntity().getPermission();
						// The same combination as the filtered list applies: report 1 with entity
						// 1 or 2 gives 1, and report 2 with entity 0 or 1 gives 1. Other pairs
						// with a nonzero report permission keep the entity value.
						if (iReportPerm == 1 && (iPerm == 1 || iPerm == 2))
						{
							obligation.getPrimaryEntity().setPermission(1);		
						}
						if (iReportPerm == 2 && (iPerm == 0 || iPerm == 1))
						{
							obligation.getPrimaryEntity().setPermission(1);
						}
						// A report permission of 0 gives 0, except that when output ids were
						// requested the entity is set to 1.
						if (iReportPerm == 0)
						{
							if(obligationOutputIds != null)
							{
								// When specific outputs are requested, keep view permission
								obligation.getPrimaryEntity().setPermission(1);
								break;	
							}
							
							obligation.getPrimaryEntity().setPermission(0);
						}
						break;
					}
				}
			}
			// When no report row came back at all, every obligation in the list is set to
			// permission 0.
			if (iFound == 0) {											// no report permissions found
				for (iCntObligations = 0; iCntObligations < viewObligationsLD.getSize(); iCntObligations++)
				{
					obligation = (ViewObligationsData)viewObligationsLD.getCompAt(iCntObligations);
					obligation.getPrimaryEntity().setPermission(0);		// user has no access to entity
				}
			}			

			return viewObligationsLD;
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"SQLException in: getSchedDefnObligList() method of ViewObligationsDAO. "
			  + "ERROR: " + e.getMessage() + "; STATE: "
				+ e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
				+ "SQL Error while in getSchedDefnObligList() method of ViewObligationsDAO. "
				+ "ERROR: " + e.getMessage() + "; STATE: "
				+ e.getSQLState() + "; CODE: " + e.getErrorCode()
				, 10);
		} catch (IOException e) {
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "IO ERROR: "
			  + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "IO ERROR: "
			  + e.getMessage(), 15103, e);
		} finally {
			if (rsViewObligations != null)
				try { rsViewObligations.close(); } catch (SQLException se) {}
			if (psViewObligations != null)
				try { psViewObligations.close(); } catch (SQLException se) {}
			if (rsEntities != null)
				try { rsEntities.close(); } catch (SQLException se) {}
			if (psEntities != null)
				try { psEntities.close(); } catch (SQLException se) {}
			if (rsEntityValue != null)
				try { rsEntityValue.close(); } catch (SQLException se) {}
			if (psEntityValue != null)
				try { psEntityValue.close(); } catch (SQLException se) {}
			if (rsOutputs != null)
				try { rsOutputs.close(); } catch (SQLException se) {}
			if (psOutputs != null)
				try { psOutputs.close(); } catch (SQLException se) {}
		}
	}
	
	
	/**
	 * Returns the list of selected obligation information.
	 * @param tid
	 * @param iUserId
	 * @param schedDefnId
	 * @param packagedOnly
	 * @param addObligationIds
	 * @param removeObligationIds
	 * @throws VermilionFatalException
	 */
 	public ViewCompListData getSchedDefnObligList(
 			final int tid,
 			final int iUserId,
 			final int schedDefnId,
 			final boolean packagedOnly,
 			String addObligationIds,
 			String removeObligationIds)
   		throws VermilionFatalException {
		
		// Lists the obligations of schedule definition schedDefnId when it is above 0, together
		// with those named in addObligationIds that are not already in it, minus any in
		// removeObligationIds. It can be limited to obligations with a PACKAGE output. With
		// neither a definition nor added ids, nothing is queried and an empty list is returned.
		// Each obligation carries all its outputs, its primary entity's key and description
		// values, a permission and its further entities.
		LoggableStatement psViewObligations = null;
		LoggableStatement psEntities = null;
		LoggableStatement psEntityPerm = null;
		LoggableStatement psEntityDataPerm = null;
		LoggableStatement psReportPerm = null;

		ResultSet rsViewObligations = null;
		ResultSet rsEntities = null;
		ResultSet rsEntityPerm = null;
		ResultSet rsEntityDataPerm = null;
		ResultSet rsReportPerm = null;

		// Per-call caches as in the filtered list; each entity data, row and report permission
		// read is reused for later obligations with the same entity or report.
		HashMap<Integer,Integer> entityDataPermCache = new HashMap<Integer,Integer>();
		Map<Integer,Map<Integer,Integer>> entityRowLevelSecurityCache = new HashMap<Integer,Map<Integer,Integer>>();
		HashMap<Integer,Integer> reportPermCache = new HashMap<Integer,Integer>();
		
		int iCounter = 0;
		
		try {
			ViewCompListData viewObligationsLD = new ViewCompListData();

			// Build the obligations query
		  StringBuilder sbQuery = new StringBuilder();
		  // Built with the same branches, conditions and final ordering as the main query, so the
		  // two unions line up and their bindings follow the same pattern.
		  StringBuilder sbAddEntQuery = new StringBuilder();
		  		
		  if (schedDefnId > 0) {
		  	
			  sbQuery.append("SELECT O.ENTITY_ID, ");
			  sbQuery.append("       O.ENTITY_ROW_ID, ");
			  // The column aliases let the ORDER BY after a UNION ALL name OBLIGATION_ID and
			  // OBLIGATION_OUTPUT_ID.
			  sbQuery.append("       O.OBLIGATION_ID OBLIGATION_ID, ");
			  sbQuery.append("       O.OBLIGATION_NM, ");
			  sbQuery.append("       RD.REPORT_NAME_NM, ");
			  sbQuery.append("       O.REPORT_DEFINITION_ID, ");
			  sbQuery.append("       O.REQUIREDBY_FORMULA_NM, ");		 
			  sbQuery.append("       O.NOTE_TX, ");
			  sbQuery.append("       O.INSTRUCTIONS_TX, ");			  
			  sbQuery.append("       E.ENTITY_NM, ");
			  sbQuery.append("       E.ALLOW_ROW_LEVEL_SECURITY_FG, ");
			  sbQuery.append("       OUT.OBLIGATION_OUTPUT_ID OBLIGATION_OUTPUT_ID, ");
			  sbQuery.append("       OUT.OUTPUT_FORMAT_CD, ");
			  sbQuery.append("       OUT.SIGN_OFF_TYPE_CD, ");
			  sbQuery.append("       OUT.DELIVERY_METHOD_CD, ");
			  sbQuery.append("       OUT.DELIVERY_PROPERTIES_TX, ");
			  sbQuery.append("       TEFVA.VALUE_UN AS KEYVALUE, ");
			  sbQuery.append("       TEFA.ENTITY_FIELD_ID AS KEY_FIELD_ID, ");
			  sbQuery.append("       TEFVB.VALUE_UN AS DESCVALUE, ");
			  sbQuery.append("       TEFB.ENTITY_FIELD_ID AS DESC_FIELD_ID ");
				sbQuery.append("FROM   TBL_ENTITY E, ");
				sbQuery.append("       TBL_REPORT_DEFINITION RD, ");
				sbQuery.append("       TBL_WF_SCHEDULE_DEF_OBLIGATION SDO, ");
			  sbQuery.append("       TBL_WF_OBLIGATION O, ");
			  sbQuery.append("       TBL_WF_OBLIGATION_OUTPUT OUT, ");
			  sbQuery.append("       TBL_ENTITY_FIELD TEFA, ");
			  sbQuery.append("       TBL_ENTITY_FIELD TEFB, ");
			  sbQuery.append("       TBL_ENTITY_FIELD_VALUE TEFVA, ");
			  sbQuery.append("       TBL_ENTITY_FIELD_VALUE TEFVB ");
				sbQuery.append("WHERE  E.TID = ? ");
				sbQuery.append("AND    RD.TID = ? ");
				sbQuery.append("AND    SDO.TID = ? ");
				sbQuery.append("AND    O.TID = ? ");
				sbQuery.append("AND    OUT.TID = ? ");
				sbQuery.append("AND    TEFA.TID = ? ");
				sbQuery.append("AND    TEFB.TID = ? ");
				sbQuery.append("AND    TEFVA.TID = ? ");
				sbQuery.append("AND    TEFVB.TID = ? ");				
				sbQuery.append("AND    SDO.SCHEDULE_DEFINITION_ID = ? ");
				sbQuery.append("AND    O.OBLIGATION_ID = SDO.OBLIGATION_ID ");
				sbQuery.append("AND    E.ENTITY_ID = O.ENTITY_ID ");
				sbQuery.append("AND    RD.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID ");
				sbQuery.append("AND    OUT.OBLIGATION_ID = O.OBLIGATION_ID ");
				sbQuery.append("AND    TEFA.ENTITY_ID = O.ENTITY_ID ");
				sbQuery.append("AND    TEFA.IS_KEY_FG = 1 ");
				sbQuery.append("AND    TEFVA.ENTITY_FIELD_ID = TEFA.ENTITY_FIELD_ID ");
				sbQuery.append("AND    TEFVA.ENTITY_ROW_ID = O.ENTITY_ROW_ID ");
				sbQuery.append("AND    TEFB.ENTITY_ID = O.ENTITY_ID ");
				sbQuery.append("AND    TEFB.IS_DESCRIPTION_FG = 1 ");
				sbQuery.append("AND    TEFVB.ENTITY_FIELD_ID = TEFB.ENTITY_FIELD_ID ");
				sbQuery.append("AND    TEFVB.ENTITY_ROW_ID = O.ENTITY_ROW_ID ");
				
				// getNotInClause writes the excluded ids into the SQL text, adding no placeholder.
				if(removeObligationIds != null && removeObligationIds.length() > 0)	
				{
					sbQuery.append("AND " + getNotInClause("O.OBLIGATION_ID", removeObligationIds) + " ");
				}
				
				if(packagedOnly)
				{
					// Only obligations with an output delivered to a package
					sbQuery.append("AND EXISTS (SELECT NULL FROM TBL_WF_OBLIGATION_OUTPUT OO ");
					sbQuery.append("            WHERE OO.TID = O.TID  ");
					sbQuery.append("            AND OO.OBLIGATION_ID = O.OBLIGATION_ID ");
					sbQuery.append("            AND OO.DELIVERY_METHOD_CD = '" + "Package".toUpperCase() + "') ");					
				}
				
				// Build additional entities query
				sbAddEntQuery.append("SELECT TOEV.OBLIGATION_ID, ");
				sbAddEntQuery.append("       E.ENTITY_NM, ");
				sbAddEntQuery.append("       E.ENTITY_ID, ");
				sbAddEntQuery.append("       E.PRIMARY_ENTITY_FG, ");
				sbAddEntQuery.append("       TEFV.VALUE_UN AS DESCVALUE ");
				sbAddEntQuery.append("FROM   TBL_ENTITY_FIELD TEF, ");
				sbAddEntQuery.append("       TBL_ENTITY_FIELD_VALUE TEFV, ");
				sbAddEntQuery.append("       TBL_WF_OBLIGATION_ENTITY_VALUE TOEV, ");
				sbAddEntQuery.append("       TBL_ENTITY E, ");
				sbAddEntQuery.append("       TBL_WF_SCHEDULE_DEF_OBLIGATION SDO ");
				sbAddEntQuery.append("WHERE TEF.TID = ? ");
				sbAddEntQuery.append("AND   TEFV.TID = ? ");
				sbAddEntQuery.append("AND   TOEV.TID = ? ");
				sbAddEntQuery.append("AND   E.TID = ? ");
				sbAddEntQuery.append("AND   SDO.TID = ? ");
				sbAddEntQuery.append("AND   TEF.ENTITY_ID=TOEV.ENTITY_ID ");
				sbAddEntQuery.append("AND   E.ENTITY_ID=TOEV.ENTITY_ID ");
				sbAddEntQuery.append("AND   TEF.IS_DESCRIPTION_FG = 1 ");
				sbAddEntQuery.append("AND   TEFV.ENTITY_ID = TEF.ENTITY_ID ");
				sbAddEntQuery.append("AND   TEFV.ENTITY_FIELD_ID = TEF.ENTITY_FIELD_ID ");
				sbAddEntQuery.append("AND   TEFV.ENTITY_ROW_ID = TOEV.ENTITY_ROW_ID ");
				sbAddEntQuery.append("AND   TOEV.OBLIGATION_ID    = SDO.OBLIGATION_ID ");
				sbAddEntQuery.append("AND   SDO.SCHEDULE_DEFINITION_ID = ? ");
		  }
		  
		  // Additional obligations to include
		  if (addObligationIds != null && addObligationIds.length() > 0) {
		  
		  	if (schedDefnId > 0) {
		  		// UNION ALL keeps every row; the NOT IN condition in the second branch stops an
		  		// added obligation already in the definition from appearing twice.
		  		sbQuery.append("UNION ALL ");
		  	}
		  	
			  sbQuery.append("SELECT O.ENTITY_ID, ");
			  sbQuery.append("       O.ENTITY_ROW_ID, ");
			  sbQuery.append("       O.OBLIGATION_ID OBLIGATION_ID, ");
			  sbQuery.append("       O.OBLIGATION_NM, ");
			  sbQuery.append("       RD.REPORT_NAME_NM, ");
			  sbQuery.append("       O.REPORT_DEFINITION_ID, ");
			  sbQuery.append("       O.REQUIREDBY_FORMULA_NM, ");		 
			  sbQuery.append("       O.NOTE_TX, ");
			  sbQuery.append("       O.INSTRUCTIONS_TX, ");			  
			  sbQuery.append("       E.ENTITY_NM, ");
			  sbQuery.append("       E.ALLOW_ROW_LEVEL_SECURITY_FG, ");
			  sbQuery.append("       OUT.OBLIGATION_OUTPUT_ID OBLIGATION_OUTPUT_ID, ");
			  sbQuery.append("       OUT.OUTPUT_FORMAT_CD, ");
			  sbQuery.append("       OUT.SIGN_OFF_TYPE_CD, ");
			  sbQuery.append("       OUT.DELIVERY_METHOD_CD, ");
			  sbQuery.append("       OUT.DELIVERY_PROPERTIES_TX, ");
			  sbQuery.append("       TEFVA.VALUE_UN AS KEYVALUE, ");
			  sbQuery.append("       TEFA.ENTITY_FIELD_ID AS KEY_FIELD_ID, ");
			  sbQuery.append("       TEFVB.VALUE_UN AS DESCVALUE, ");
			  sbQuery.append("       TEFB.ENTITY_FIELD_ID AS DESC_FIELD_ID ");
				sbQuery.append("FROM   TBL_ENTITY E, ");
				sbQuery.append("       TBL_REPORT_DEFINITION RD, ");
			  sbQuery.append("       TBL_WF_OBLIGATION O, ");
			  sbQuery.append("       TBL_WF_OBLIGATION_OUTPUT OUT, ");
			  sbQuery.append("       TBL_ENTITY_FIELD TEFA, ");
			  sbQuery.append("       TBL_ENTITY_FIELD TEFB, ");
			  sbQuery.append("       TBL_ENTITY_FIELD_VALUE TEFVA, ");
			  sbQuery.append("       TBL_ENTITY_FIELD_VALUE TEFVB ");
				sbQuery.append("WHERE  E.TID = ? ");
				sbQuery.append("AND    RD.TID = ? ");
				sbQuery.append("AND    O.TID = ? ");
				sbQuery.append("AND    OUT.TID = ? ");
				sbQuery.append("AND    TEFA.TID = ? ");
				sbQuery.append("AND    TEFB.TID = ? ");
				sbQuery.append("AND    TEFVA.TID = ? ");
				sbQuery.append("AND    TEFVB.TID = ? ");				
				sbQuery.append("AND    E.ENTITY_ID = O.ENTITY_ID ");
				sbQuery.append("AND    RD.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID ");
				sbQuery.append("AND    OUT.OBLIGATION_ID = O.OBLIGATION_ID ");
				sbQuery.append("AND    TEFA.ENTITY_ID = O.ENTITY_ID ");
				sbQuery.append("AND    TEFA.IS_KEY_FG = 1 ");
				sbQuery.append("AND    TEFVA.ENTITY_FIELD_ID = TEFA.ENTITY_FIELD_ID ");
				sbQuery.append("AND    TEFVA.ENTITY_ROW_ID = O.ENTITY_ROW_ID ");
				sbQuery.append("AND    TEFB.ENTITY_ID = O.ENTITY_ID ");
				sbQuery.append("AND    TEFB.IS_DESCRIPTION_FG = 1 ");
				sbQuery.append("AND    TEFVB.ENTITY_FIELD_ID = TEFB.ENTITY_FIELD_ID ");
				sbQuery.append("AND    TEFVB.ENTITY_ROW_ID = O.ENTITY_ROW_ID ");
				sbQuery.append("AND " + getInClause("O.OBLIGATION_ID", addObligationIds) + " ");
				
				// Adds two placeholders, the tenant and then the definition id, bound last in this
				// branch.
				if (schedDefnId > 0) {
					// Ensure we're not retrieving an obligation already associated with the scheduled definition
					sbQuery.append("AND    O.OBLIGATION_ID NOT IN (SELECT OBLIGATION_ID ");
					sbQuery.append("FROM   TBL_WF_SCHEDULE_DEF_OBLIGATION ");
					sbQuery.append("WHERE  TID = ? ");
					sbQuery.append("AND    SCHEDULE_DEFINITION_ID = ?) ");
				}
				
				if(removeObligationIds != null && removeObligationIds.length() > 0)	
				{
					sbQuery.append("AND " + getNotInClause("O.OBLIGATION_ID", removeObligationIds) + " ");
				}
				
				if(packagedOnly)
				{
					// Only obligations with an output delivered to a package
					sbQuery.append("AND EXISTS (SELECT NULL FROM TBL_WF_OBLIGATION_OUTPUT OO ");
					sbQuery.append("            WHERE OO.TID = O.TID  ");
					sbQuery.append("            AND OO.OBLIGATION_ID = O.OBLIGATION_ID ");
					sbQuery.append("            AND OO.DELIVERY_METHOD_CD = '" + "Package".toUpperCase() + "') ");					
				}
				
				// Build additional entities query
				if (schedDefnId > 0) {
		  		sbAddEntQuery.append("UNION ALL ");
		  	}
				sbAddEntQuery.append("SELECT TOEV.OBLIGATION_ID, ");
				sbAddEntQuery.append("       E.ENTITY_NM, ");
				sbAddEntQuery.append("       E.ENTITY_ID, ");
				sbAddEntQuery.append("       E.PRIMARY_ENTITY_FG, ");
				sbAddEntQuery.append("       TEFV.VALUE_UN AS DESCVALUE ");
				sbAddEntQuery.append("FROM   TBL_ENTITY_FIELD TEF, ");
				sbAddEntQuery.append("       TBL_ENTITY_FIELD_VALUE TEFV, ");
				sbAddEntQuery.append("       TBL_WF_OBLIGATION_ENTITY_VALUE TOEV, ");
				sbAddEntQuery.append("       TBL_ENTITY E ");
				sbAddEntQuery.append("WHERE TEF.TID = ? ");
				sbAddEntQuery.append("AND   TEFV.TID = ? ");
				sbAddEntQuery.append("AND   TOEV.TID = ? ");
				sbAddEntQuery.append("AND   E.TID = ? ");
				sbAddEntQuery.append("AND   TEF.ENTITY_ID=TOEV.ENTITY_ID ");
				sbAddEntQuery.append("AND   E.ENTITY_ID=TOEV.ENTITY_ID ");
				sbAddEntQuery.append("AND   TEF.IS_DESCRIPTION_FG = 1 ");
				sbAddEntQuery.append("AND   TEFV.ENTITY_ID = TEF.ENTITY_ID ");
				sbAddEntQuery.append("AND   TEFV.ENTITY_FIELD_ID = TEF.ENTITY_FIELD_ID ");
				sbAddEntQuery.append("AND   TEFV.ENTITY_ROW_ID = TOEV.ENTITY_ROW_ID ");
				sbAddEntQuery.append("AND " + getInClause("TOEV.OBLIGATION_ID", addObligationIds) + " ");
				
				if (schedDefnId > 0) {
					// Ensure we're not retrieving an obligation already associated with the scheduled definition
					sbAddEntQuery.append("AND    TOEV.OBLIGATION_ID NOT IN (SELECT OBLIGATION_ID ");
					sbAddEntQuery.append("FROM   TBL_WF_SCHEDULE_DEF_OBLIGATION ");
					sbAddEntQuery.append("WHERE  TID = ? ");
					sbAddEntQuery.append("AND    SCHEDULE_DEFINITION_ID = ?) ");
				}
				
				if(removeObligationIds != null && removeObligationIds.length() > 0)	
				{
					sbAddEntQuery.append("AND " + getNotInClause("TOEV.OBLIGATION_ID", removeObligationIds) + " ");
				}
				
				if(packagedOnly)
				{
					// Only obligations with an output delivered to a package
					sbAddEntQuery.append("AND EXISTS (SELECT NULL FROM TBL_WF_OBLIGATION_OUTPUT OO ");
					sbAddEntQuery.append("            WHERE OO.TID = TOEV.TID  ");
					sbAddEntQuery.append("            AND OO.OBLIGATION_ID = TOEV.OBLIGATION_ID ");
					sbAddEntQuery.append("            AND OO.DELIVERY_METHOD_CD = '" + "Package".toUpperCase() + "') ");
				}
		  }
		  // Empty only when neither branch was built; the list then stays empty and no statement
		  // is prepared.
		  if (sbQuery.length() > 0) {
		  
				sbQuery.append("ORDER BY OBLIGATION_ID, OBLIGATION_OUTPUT_ID ");
				sbAddEntQuery.append("ORDER BY OBLIGATION_ID, ENTITY_ID ");
				
		  	psViewObligations = new LoggableStatement(tid, dbCon, sbQuery.toString());
				
		  	// Prepare the additional entity statements
				psEntities = new LoggableStatement(tid, dbCon, sbAddEntQuery.toString());
				
				// Query to return the user's permissions to an entity
			  sbQuery = new StringBuilder();
			  sbQuery.append("SELECT MAX(P.PERMISSION) PERM ");
			  sbQuery.append("FROM   TBL_ENTITY_DEFINITION_ROLE P, TBL_USER_ROLE R ");
			  sbQuery.append("WHERE  P.TID = ? ");
			  sbQuery.append("AND    R.TID = ? ");
			  sbQuery.append("AND    R.USER_ID = ? ");
			  sbQuery.append("AND    P.ROLE_ID = R.ROLE_ID ");
			  sbQuery.append("AND    P.ENTITY_ID = ? ");
			  
			  psEntityPerm = new LoggableStatement(tid, dbCon, sbQuery.toString());

				// Query to return the user's permissions to the entity data
			  sbQuery = new StringBuilder();
			  sbQuery.append("SELECT MAX(P.PERMISSION) PERM ");
			  sbQuery.append("FROM   TBL_ENTITY_DATA_PERM P, TBL_USER_ROLE R ");
			  sbQuery.append("WHERE  P.TID = ? ");
			  sbQuery.append("AND    R.TID = ? ");
			  sbQuery.append("AND    R.USER_ID = ? ");
			  sbQuery.append("AND    P.ROLE_ID = R.ROLE_ID ");
			  sbQuery.append("AND    P.ENTITY_ID = ? ");

			  psEntityDataPerm = new LoggableStatement(tid, dbCon, sbQuery.toString());

				// Query to return the user's permissions to a report definition
			  sbQuery = new StringBuilder();
			  sbQuery.append("SELECT MAX(P.REPORT_PERMISSIONS_FG) PERM ");
			  sbQuery.append("FROM   TBL_REPORT_PERMISSIONS P, TBL_USER_ROLE R ");
			  sbQuery.append("WHERE  P.TID = ? ");
			  sbQuery.append("AND    R.TID = ? ");
			  sbQuery.append("AND    R.USER_ID = ? ");
			  sbQuery.append("AND    P.ROLE_ID = R.ROLE_ID ");
			  sbQuery.append("AND    P.REPORT_DEFINITION_ID = ? ");

			  psReportPerm = new LoggableStatement(tid, dbCon, sbQuery.toString());
			  
				// Retrieve all the additional entities
			  iCounter = 1;
				// Definition branch: five tenant ids and the definition id. Added branch: four
				// tenant ids, then the tenant and definition id for its NOT IN when a definition
				// is given.
				if (schedDefnId > 0) {
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, schedDefnId);
				}
				
				if (addObligationIds != null && addObligationIds.length() > 0) {
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, tid);
					psEntities.setInt(iCounter++, tid);
					
					if (schedDefnId > 0) {
						psEntities.setInt(iCounter++, tid);
						psEntities.setInt(iCounter++, schedDefnId);
					}
				}
				rsEntities = psEntities.executeQuery();

				int obligationId;
				int lastObligationId = 0;
				int entityId;
				ViewCompListData entityLD = null;
				HashMap<Integer,ViewCompListData> obligAddnEntMap = new HashMap<Integer,ViewCompListData>();
				while (rsEntities.next()) {
				  // Map out the additional entities for each obligation
					obligationId = rsEntities.getInt("OBLIGATION_ID");
					if (obligationId != lastObligationId) {
						if (entityLD != null)
							obligAddnEntMap.put(Integer.valueOf(lastObligationId), entityLD);
						lastObligationId = obligationId;
						entityLD = new ViewCompListData();
					}
					entityId = rsEntities.getInt("ENTITY_ID");
					if (entityLD.getComponent(entityId) == null) {
					  WorkFlowEntityData entityData = new WorkFlowEntityData();
					  entityData.setCompId(entityId);
					  entityData.setCompName(emptyStringToNull(rsEntities.getString("ENTITY_NM")));
					  entityData.setEntityDescription(VRMUtility.convertClobToString(rsEntities.getClob("DESCVALUE")));
					  entityData.setEntityType(rsEntities.getInt("PRIMARY_ENTITY_FG"));
					  entityLD.add(entityData);
					}
				}
				if (entityLD != null)
					obligAddnEntMap.put(Integer.valueOf(lastObligationId), entityLD);
				
				rsEntities.close();
				rsEntities = null;
				psEntities.close();
				psEntities = null;
				
				// Retrieve the Obligations two-dimensional list
			  iCounter = 1;
				// Definition branch: nine tenant ids and the definition id. Added branch: eight
				// tenant ids, then the tenant and definition id for its NOT IN.
				if (schedDefnId > 0) {
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, schedDefnId);
				}
				if (addObligationIds != null && addObligationIds.length() > 0) {
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					psViewObligations.setInt(iCounter++, tid);
					if (schedDefnId > 0) {
						psViewObligations.setInt(iCounter++, tid);
						psViewObligations.setInt(iCounter++, schedDefnId);
					}
				}
				rsViewObligations = psViewObligations.executeQuery();
				ViewObligationsData obligation = null;
				lastObligationId = 0;
				while (rsViewObligations.next()) {
					// Loop through the Obligations two-dimensional list and denormalize (flatten) the obligations data
				  obligationId = rsViewObligations.getInt("OBLIGATION_ID");
				  entityId = rsViewObligations.getInt("ENTITY_ID");
					// Rows are ordered by obligation and then output, so the same grouping as in
					// the filtered list folds an obligation's output rows into one object.
					if (obligationId != lastObligationId
					    || obligation == null) {
					  // If we have a new obligation
					  
					  obligation = new ViewObligationsData();
						int reportDefnId = rsViewObligations.getInt("REPORT_DEFINITION_ID");
						obligation.setObligationID(obligationId);
					  obligation.setObligationName(emptyStringToNull(rsViewObligations.getString("OBLIGATION_NM")));
					  obligation.setReportDefnID(reportDefnId);
					  obligation.setReportDefnName(emptyStringToNull(rsViewObligations.getString("REPORT_NAME_NM")));
					  obligation.setRequiredBy(emptyStringToNull(rsViewObligations.getString("REQUIREDBY_FORMULA_NM")));
					  obligation.setNotes(emptyStringToNull(rsViewObligations.getString("NOTE_TX")));
					  obligation.setInstructions(emptyStringToNull(rsViewObligations.getString("INSTRUCTIONS_TX")));
				  	
						WorkFlowEntityData primaryEntity = new WorkFlowEntityData();
						int iEntityRowId = rsViewObligations.getInt("ENTITY_ROW_ID");
						boolean entityRowLevelSecurity = 
							rsViewObligations.getInt("ALLOW_ROW_LEVEL_SECURITY_FG") == 1;

						primaryEntity.setCompId(entityId);
						primaryEntity.setEntityRowID(iEntityRowId);
						primaryEntity.setCompName(emptyStringToNull(rsViewObligations.getString("ENTITY_NM")));
						// The entity permission comes from the row-level map or the entity data
						// permission exactly as in the filtered list, but here no view check drops
						// obligations.
						if (entityRowLevelSecurity) {
							// If entity uses row-level security
						  // - get the entity data row permissions for this user
							Map<Integer,Integer> rowLevelSecurityMap = entityRowLevelSecurityCache.get(entityId);
							if (rowLevelSecurityMap == null) {
							  // If no entity data row permissions have been cached for this user
								rowLevelSecurityMap = getRowLevelSecurityMap(tid, iUserId, entityId);
								entityRowLevelSecurityCache.put(Integer.valueOf(entityId), rowLevelSecurityMap);
							}
							Integer entityRowDataPerm = rowLevelSecurityMap.get(Integer.valueOf(iEntityRowId));
							if (entityRowDataPerm != null) {
								primaryEntity.setPermission(entityRowDataPerm.intValue());
							} else {
								primaryEntity.setPermission(0);
							}
						} else {
							int entityDataPerm = 0;
							Integer cachedEntityDataPerm = entityDataPermCache.get(entityId);
							if (cachedEntityDataPerm == null) {
								iCounter = 1;
					      psEntityDataPerm.setInt(iCounter++, tid);
					      psEntityDataPerm.setInt(iCounter++, tid);
					      psEntityDataPerm.setInt(iCounter++, iUserId);
					      psEntityDataPerm.setInt(iCounter++, entityId);
					      rsEntityDataPerm = psEntityDataPerm.executeQuery();
					      if (rsEntityDataPerm.next()) {
					        entityDataPerm = rsEntityDataPerm.getInt("PERM");
					      }
					      entityDataPermCache.put(Integer.valueOf(entityId), Integer.valueOf(entityDataPerm));
							} else {
						    // Retrieve the entity data permission from the cache
					      entityDataPerm = cachedEntityDataPerm.intValue();
							}
							primaryEntity.setPermission(entityDataPerm);
						}
						
						// A computed permission of 0 becomes 1 before the report permission is
						// applied.
						if (primaryEntity.getPermission() == 0) {
						  primaryEntity.setPermission(1);
						}

						// The key and description values come straight from the joined row, not
						// from a cache as in the output list.
						primaryEntity.setEntityValue(emptyStringToNull(rsViewObligations.getString("KEYVALUE")));
						primaryEntity.setEntityDescription(emptyStringToNull(rsViewObligations.getString("DESCVALUE")));
				  	primaryEntity.setKeyIsDesc(
				  	  rsViewObligations.getInt("KEY_FIELD_ID")
				  	  == rsViewObligations.getInt("DESC_FIELD_ID"));
				  	
					  // Set the primary entity against the obligation
				  	obligation.setPrimaryEntity(primaryEntity);
	
						int reportPerm = 0;
						Integer cachedReportPerm = reportPermCache.get(reportDefnId);
						if (cachedReportPerm == null) {
						  iCounter = 1;
					    psReportPerm.setInt(iCounter++, tid);
					    psReportPerm.setInt(iCounter++, tid);
					    psReportPerm.setInt(iCounter++, iUserId);
					    psReportPerm.setInt(iCounter++, reportDefnId);
					    rsReportPerm = psReportPerm.executeQuery();
					    if (rsReportPerm.next()) {
					      reportPerm = rsReportPerm.getInt("PERM");
					    }
					    reportPermCache.put(Integer.valueOf(reportDefnId), Integer.valueOf(reportPerm));
						} else {
					    // Retrieve the Report permission from the cache
						  reportPerm = cachedReportPerm.intValue();
						}
	
						// Report 1 with entity 1 or 2 gives 1, and report 2 with entity 0 or 1
						// gives 1. Here report 0 also gives 1. Other pairs keep the entity value,
						// so report 2 with entity 2 stays 2.
						int entityDataPerm = obligation.getPrimaryEntity().getPermission();
						if (reportPerm == 1
						    && (entityDataPerm == 1 || entityDataPerm == 2)) {
							obligation.getPrimaryEntity().setPermission(1);
						}
						if (reportPerm == 2
						    && (entityDataPerm == 0 || entityDataPerm == 1)) {
							obligation.getPrimaryEntity().setPermission(1);
						}
						if (reportPerm == 0) {
							obligation.getPrimaryEntity().setPermission(1);
						}
	
						// Set additional entities for the obligation
						ViewCompListData addnEntities = obligAddnEntMap.get(Integer.valueOf(obligationId));
						if (addnEntities == null)
							addnEntities = new ViewCompListData();
						obligation.setEntityListData(addnEntities);
						
					  viewObligationsLD.add(obligation);
					  
					  lastObligationId = obligationId;
				  }
				  
			    // Add the output entry data for this obligation id
					int outputId = rsViewObligations.getInt("OBLIGATION_OUTPUT_ID");
					String outputFormat = emptyStringToNull(rsViewObligations.getString("OUTPUT_FORMAT_CD"));
					String signoffType = emptyStringToNull(rsViewObligations.getString("SIGN_OFF_TYPE_CD"));
					String deliveryMethod = emptyStringToNull(rsViewObligations.getString("DELIVERY_METHOD_CD"));
					String deliveryProperties = emptyStringToNull(rsViewObligations.getString("DELIVERY_PROPERTIES_TX"));
					// Added for every row, including the one that created the obligation.
					obligation.addObligationOutputEntryData(
					  new ObligationOutputEntryData(
					    outputId,
					    outputFormat,
					    signoffType,
					    deliveryMethod,
					    deliveryProperties));
				} // End obig loop
				rsViewObligations.close();
				rsViewObligations = null;
				psViewObligations.close();
				psViewObligations = null;
		  }
		  return viewObligationsLD;
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"SQLException in: getSchedDefnObligList() method of ViewObligationsDAO. "
			  + "ERROR: " + e.getMessage() + "; STATE: "
				+ e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
				+ "SQL Error while in getSchedDefnObligList() method of ViewObligationsDAO. "
				+ "ERROR: " + e.getMessage() + "; STATE: "
				+ e.getSQLState() + "; CODE: " + e.getErrorCode()
				, 10);
		} catch (IOException e) {
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "IO ERROR: "
			  + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "IO ERROR: "
			  + e.getMessage(), 15103, e);
		} finally {
			// Closes everything still open after a failure; on success, the main and entity
			// statements are already null.
			close(rsViewObligations);
			close(psViewObligations);
			close(rsEntities);
			close(psEntities);
			close(rsEntityPerm);
			close(psEntityPerm);
			close(rsEntityDataPerm);
			close(psEntityDataPerm);
			close(rsReportPerm);
			close(psReportPerm);
		}
	}

	/**
	 * The obligation with its report, primary entity row, roles, outputs and further entity rows.
	 * An obligation that does not exist is a non-fatal error 8601.
	 */
	public ObligationKeyInfoData findByPrimaryKey(int tid, int obligationId) throws VermilionNonFatalException, VermilionFatalException {
		// Fills both the nested ViewObligationsData and the flat fields of ObligationKeyInfoData
		// from one obligation row, then adds the outputs and further entity rows with two more
		// queries. Strings are stored as read, without turning empty ones into null.
		ObligationKeyInfoData key = new ObligationKeyInfoData();
		ViewObligationsData o = key.getViewObligationsData();
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			// Every joined table is outer-joined, so an obligation still loads when its report
			// definition, entity, key value or either role is missing; those fields are then null.
			// O.* supplies CONTENT_FILTER_ID, LOCKCOUNT and the role ids.
			ps = new LoggableStatement(tid, dbCon, "SELECT O.*, RD.REPORT_NAME_NM, RD.REPORT_DEFINITION_CODE_CD, E.ENTITY_CODE_CD, E.ENTITY_NM, "
					+ "K.KEY_VALUE_TX, PR.ROLE_NM PR_NM, PR.ROLE_CODE_CD PR_CD, SR.ROLE_NM SR_NM, SR.ROLE_CODE_CD SR_CD "
					+ "FROM TBL_WF_OBLIGATION O "
					+ "LEFT OUTER JOIN TBL_REPORT_DEFINITION RD ON RD.TID = O.TID AND RD.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID "
					+ "LEFT OUTER JOIN TBL_ENTITY E ON E.TID = O.TID AND E.ENTITY_ID = O.ENTITY_ID "
					+ "LEFT OUTER JOIN TBL_ENTITY_KEY_VALUES K ON K.TID = O.TID AND K.ENTITY_ID = O.ENTITY_ID AND K.ENTITY_ROW_ID = O.ENTITY_ROW_ID "
					+ "LEFT OUTER JOIN TBL_ROLE PR ON PR.TID = O.TID AND PR.ROLE_ID = O.PRODUCTION_OWNER_ROLE_ID "
					+ "LEFT OUTER JOIN TBL_ROLE SR ON SR.TID = O.TID AND SR.ROLE_ID = O.SIGN_OFF_ROLE_ID "
					+ "WHERE O.TID = ? AND O.OBLIGATION_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, obligationId);
			rs = ps.executeQuery();
			// Thrown before any field is set, so the partly built key object is discarded.
			if (!rs.next()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Obligation " + obligationId + " not found", VermilionMessages.DATA_NOT_AVAILABLE);
			}
			o.setCompId(obligationId);
			o.setObligationID(obligationId);
			o.setCompName(rs.getString("OBLIGATION_NM"));
			o.setObligationName(rs.getString("OBLIGATION_NM"));
			o.setReportDefnID(rs.getInt("REPORT_DEFINITION_ID"));
			o.setReportDefnName(rs.getString("REPORT_NAME_NM"));
			o.setReportDefnCode(rs.getString("REPORT_DEFINITION_CODE_CD"));
			o.setNotes(rs.getString("NOTE_TX"));
			o.setInstructions(rs.getString("INSTRUCTIONS_TX"));
			o.setRequiredBy(rs.getString("REQUIREDBY_FORMULA_NM"));
			o.setContentFilterID(rs.getInt("CONTENT_FILTER_ID"));
			WorkFlowEntityData primary = new WorkFlowEntityData();
			primary.setCompId(rs.getInt("ENTITY_ID"));
			primary.setCompCode(rs.getString("ENTITY_CODE_CD"));
			primary.setCompName(rs.getString("ENTITY_NM"));
			primary.setEntityRowID(rs.getInt("ENTITY_ROW_ID"));
			primary.setEntityValue(rs.getString("KEY_VALUE_TX"));
			o.setPrimaryEntity(primary);
			key.setObligationName(rs.getString("OBLIGATION_NM"));
			key.setNotes(rs.getString("NOTE_TX"));
			key.setInstructions(rs.getString("INSTRUCTIONS_TX"));
			key.setReqByFormula(rs.getString("REQUIREDBY_FORMULA_NM"));
			key.setContentFilterId(rs.getInt("CONTENT_FILTER_ID"));
			key.setProductionOwnerRoleID(rs.getInt("PRODUCTION_OWNER_ROLE_ID"));
			key.setProductionOwnerRoleName(rs.getString("PR_NM"));
			key.setProductionOwnerRoleCode(rs.getString("PR_CD"));
			key.setSignOffRoleID(rs.getInt("SIGN_OFF_ROLE_ID"));
			key.setSignOffRoleName(rs.getString("SR_NM"));
			key.setSignOffRoleCode(rs.getString("SR_CD"));
			key.setSignOffRoleReqdFlg(rs.getInt("SIGN_OFF_ROLE_REQD_FLG"));
			// LOCKCOUNT is copied into both the locked count and the lock count of the key.
			key.setLockedCount(rs.getInt("LOCKCOUNT"));
			key.setLockCount(rs.getInt("LOCKCOUNT"));
			// Closed before ps and rs are reused for the next query; the finally block closes
			// whichever pair is current.
			close(rs);
			close(ps);

			ps = new LoggableStatement(tid, dbCon, "SELECT OBLIGATION_OUTPUT_ID, OUTPUT_FORMAT_CD, SIGN_OFF_TYPE_CD, DELIVERY_METHOD_CD, "
					+ "DELIVERY_PROPERTIES_TX FROM TBL_WF_OBLIGATION_OUTPUT WHERE TID = ? AND OBLIGATION_ID = ? ORDER BY OBLIGATION_OUTPUT_ID");
			ps.setInt(1, tid);
			ps.setInt(2, obligationId);
			rs = ps.executeQuery();
			while (rs.next()) {
				// Read by column position in SELECT order: id, format, sign-off type, delivery
				// method, properties.
				o.addObligationOutputEntryData(new ObligationOutputEntryData(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5)));
			}
			close(rs);
			close(ps);

			// The join to TBL_ENTITY drops entity rows whose entity is missing; the key value is
			// outer-joined and may be null.
			ps = new LoggableStatement(tid, dbCon, "SELECT V.ENTITY_ID, E.ENTITY_CODE_CD, E.ENTITY_NM, V.ENTITY_ROW_ID, K.KEY_VALUE_TX "
					+ "FROM TBL_WF_OBLIGATION_ENTITY_VALUE V JOIN TBL_ENTITY E ON E.TID = V.TID AND E.ENTITY_ID = V.ENTITY_ID "
					+ "LEFT OUTER JOIN TBL_ENTITY_KEY_VALUES K ON K.TID = V.TID AND K.ENTITY_ID = V.ENTITY_ID AND K.ENTITY_ROW_ID = V.ENTITY_ROW_ID "
					+ "WHERE V.TID = ? AND V.OBLIGATION_ID = ? ORDER BY V.ENTITY_ID");
			ps.setInt(1, tid);
			ps.setInt(2, obligationId);
			rs = ps.executeQuery();
			ArrayList<ViewCompData> entities = new ArrayList<ViewCompData>();
			while (rs.next()) {
				WorkFlowEntityData entity = new WorkFlowEntityData();
				entity.setCompId(rs.getInt(1));
				entity.setCompCode(rs.getString(2));
				entity.setCompName(rs.getString(3));
				entity.setEntityRowID(rs.getInt(4));
				entity.setEntityValue(rs.getString(5));
				entities.add(entity);
			}
			ViewCompListData entityLD = new ViewCompListData();
			entityLD.setComponents(entities);
			o.setEntityListData(entityLD);
			return key;
		} catch (SQLException e) {
			// fatalSQLException builds the exception and the throw here passes it up, so every SQL
			// failure in this method is fatal.
			throw fatalSQLException(tid, "findByPrimaryKey", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * Creates the obligation obligationId (an id of TBL_WF_OBLIGATION) with the outputs and further
	 * entity rows of key.
	 */
	public void create(int tid, int obligationId, ObligationKeyInfoData key) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		try {
			// Only the id, tenant and a lock count of 0 are inserted; store then fills the rest
			// with an UPDATE, which needs this row to exist. The insert has its own try, so its
			// statement is closed before store runs.
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_OBLIGATION (OBLIGATION_ID, TID, LOCKCOUNT) VALUES (?, ?, 0)");
			ps.setInt(1, obligationId);
			ps.setInt(2, tid);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "create", e);
		} finally {
			close(ps);
		}
		store(tid, obligationId, key, 0);
	}

	/**
	 * Stores the obligation's fields (those of key, else those of its ViewObligationsData) under
	 * lockCount; an output with the id of one of its outputs replaces that output, any other is
	 * added under the next TBL_WF_OBLIGATION_OUTPUT id, and the outputs left out go with their
	 * package entries. A given entity row list replaces the obligation's further entity rows.
	 */
	public void store(int tid, int obligationId, ObligationKeyInfoData key, int lockCount) throws VermilionNonFatalException, VermilionFatalException {
		// primary may be null, in which case entity and row ids of 0 are stored.
		ViewObligationsData o = key.getViewObligationsData();
		WorkFlowEntityData primary = o.getPrimaryEntity();
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_WF_OBLIGATION SET MODIFIEDBY_ID = ?, UPT_DT = ?, LOCKCOUNT = ?, CONTENT_FILTER_ID = ?, "
					+ "ENTITY_ID = ?, ENTITY_ROW_ID = ?, INSTRUCTIONS_TX = ?, NOTE_TX = ?, OBLIGATION_NM = ?, PRODUCTION_OWNER_ROLE_ID = ?, "
					+ "REPORT_DEFINITION_ID = ?, REQUIREDBY_FORMULA_NM = ?, SIGN_OFF_ROLE_ID = ?, SIGN_OFF_ROLE_REQD_FLG = ? "
					+ "WHERE TID = ? AND OBLIGATION_ID = ?");
			// Sixteen values in placeholder order. For each text field and the content filter, the
			// key's value wins when set (non-null, or above 0 for the filter); otherwise the
			// ViewObligationsData value is used. The report definition always comes from
			// ViewObligationsData and the role fields always from the key. UPT_DT is set to the
			// current time.
			setValues(ps, new Object[] { key.getUserId(), new Timestamp(System.currentTimeMillis()), lockCount,
					key.getContentFilterId() > 0 ? key.getContentFilterId() : o.getContentFilterID(), primary == null ? 0 : primary.getCompId(),
					primary == null ? 0 : primary.getEntityRowID(), key.getInstructions() != null ? key.getInstructions() : o.getInstructions(),
					key.getNotes() != null ? key.getNotes() : o.getNotes(), key.getObligationName() != null ? key.getObligationName() : o.getObligationName(),
					key.getProductionOwnerRoleID(), o.getReportDefnID(), key.getReqByFormula() != null ? key.getReqByFormula() : o.getRequiredBy(),
					key.getSignOffRoleID(), key.getSignOffRoleReqdFlg(), tid, obligationId }, 1);
			ps.executeUpdate();
			close(ps);
			// A null output list leaves the stored outputs untouched, while an empty list removes
			// them all along with their package entries.
			if (o.getObligationOutputEntryDataList() != null) {
				List<Integer> kept = new ArrayList<Integer>();
				for (ObligationOutputEntryData out : o.getObligationOutputEntryDataList()) {
					int outputId = out.getOutputId();
					int updated = 0;
					// Example: the stored outputs are 5 and 6, and the given outputs are 5 and one
					// with id 0. Output 5 updates one row and is kept. The 0 entry skips the
					// update, takes a new id such as 40 from the key generator and is inserted.
					// kept is then 5 and 40, so 6 is dropped.
					if (outputId > 0) {
						ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_WF_OBLIGATION_OUTPUT SET OUTPUT_FORMAT_CD = ?, SIGN_OFF_TYPE_CD = ?, "
								+ "DELIVERY_METHOD_CD = ?, DELIVERY_PROPERTIES_TX = ? WHERE TID = ? AND OBLIGATION_ID = ? AND OBLIGATION_OUTPUT_ID = ?");
						setValues(ps, new Object[] { out.getOutputFormat(), out.getSignOffType(), out.getDeliveryMethod(), out.getDeliveryProperties(),
								tid, obligationId, outputId }, 1);
						updated = ps.executeUpdate();
						close(ps);
					}
					// An id above 0 that matches no output of this obligation also updates 0 rows,
					// so it is inserted under a fresh id rather than the one given.
					if (updated == 0) {
						// The new id is written back into the entry, so the caller's data holds
						// the stored id.
						outputId = new VRSDBKeyGeneratorTableDAO(dbCon).findByPrimaryKey("TBL_WF_OBLIGATION_OUTPUT").intValue();
						out.setOutputId(outputId);
						ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_OBLIGATION_OUTPUT (OBLIGATION_OUTPUT_ID, TID, DELIVERY_METHOD_CD, "
								+ "DELIVERY_PROPERTIES_TX, OBLIGATION_ID, OUTPUT_FORMAT_CD, SIGN_OFF_TYPE_CD) VALUES (?, ?, ?, ?, ?, ?, ?)");
						setValues(ps, new Object[] { outputId, tid, out.getDeliveryMethod(), out.getDeliveryProperties(), obligationId,
								out.getOutputFormat(), out.getSignOffType() }, 1);
						ps.executeUpdate();
						close(ps);
					}
					kept.add(outputId);
				}
				ps = new LoggableStatement(tid, dbCon, "SELECT OBLIGATION_OUTPUT_ID FROM TBL_WF_OBLIGATION_OUTPUT WHERE TID = ? AND OBLIGATION_ID = ?");
				ps.setInt(1, tid);
				ps.setInt(2, obligationId);
				rs = ps.executeQuery();
				List<Integer> dropped = new ArrayList<Integer>();
				while (rs.next()) {
					// contains compares the boxed Integer values by equality, not by reference.
					if (!kept.contains(rs.getInt(1))) {
						dropped.add(rs.getInt(1));
					}
				}
				close(rs);
				close(ps);
				// Package entries that name the output are removed before the output row itself,
				// child before parent as in removeByCriteria.
				for (Integer outputId : dropped) {
					ps = new LoggableStatement(tid, dbCon, "DELETE FROM TBL_WF_PACKAGE_OBLIGATION WHERE TID = ? AND OBLIGATION_OUTPUT_ID = ?");
					setValues(ps, new Object[] { tid, outputId }, 1);
					ps.executeUpdate();
					close(ps);
					ps = new LoggableStatement(tid, dbCon, "DELETE FROM TBL_WF_OBLIGATION_OUTPUT WHERE TID = ? AND OBLIGATION_OUTPUT_ID = ?");
					setValues(ps, new Object[] { tid, outputId }, 1);
					ps.executeUpdate();
					close(ps);
				}
			}
			// A given entity list replaces all further entity rows: everything is deleted, then
			// each WorkFlowEntityData with a row id above 0 is inserted. Other component types and
			// row id 0 are skipped. A null list leaves the rows unchanged.
			if (o.getEntityListData() != null && o.getEntityListData().getComponents() != null) {
				ps = new LoggableStatement(tid, dbCon, "DELETE FROM TBL_WF_OBLIGATION_ENTITY_VALUE WHERE TID = ? AND OBLIGATION_ID = ?");
				setValues(ps, new Object[] { tid, obligationId }, 1);
				ps.executeUpdate();
				close(ps);
				// One insert statement is prepared and rebound for each entity row.
				ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_OBLIGATION_ENTITY_VALUE (ENTITY_ID, ENTITY_ROW_ID, OBLIGATION_ID, TID) "
						+ "VALUES (?, ?, ?, ?)");
				for (ViewCompData e : o.getEntityListData().getComponents()) {
					if (e instanceof WorkFlowEntityData && ((WorkFlowEntityData) e).getEntityRowID() > 0) {
						setValues(ps, new Object[] { e.getCompId(), ((WorkFlowEntityData) e).getEntityRowID(), obligationId, tid }, 1);
						ps.executeUpdate();
					}
				}
			}
		} catch (SQLException e) {
			throw fatalSQLException(tid, "store", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * The obligations of the schedule, each with its status in the schedule, its report and
	 * required-by date; those whose name contains filter (all when it is empty).
	 */
	public ArrayList<ViewCompData> getSchedObligList(int tid, int scheduleId, String filter) throws VermilionFatalException {
		// Reads the obligations linked to the schedule, with their status and required-by date in
		// that schedule; name filtering happens in memory after the query.
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT O.OBLIGATION_ID, O.OBLIGATION_NM, O.REPORT_DEFINITION_ID, RD.REPORT_NAME_NM, "
					+ "SO.OBLIGATION_STATUS_CD, SO.REQUIRED_BY_DT, SO.REQUIREDBY_FORMULA_NM, O.NOTE_TX, O.INSTRUCTIONS_TX "
					+ "FROM TBL_WF_SCHEDULE_OBLIGATION SO JOIN TBL_WF_OBLIGATION O ON O.TID = SO.TID AND O.OBLIGATION_ID = SO.OBLIGATION_ID "
					+ "LEFT OUTER JOIN TBL_REPORT_DEFINITION RD ON RD.TID = O.TID AND RD.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID "
					+ "WHERE SO.TID = ? AND SO.SCHEDULE_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, scheduleId);
			rs = ps.executeQuery();
			ArrayList<ViewCompData> list = new ArrayList<ViewCompData>();
			while (rs.next()) {
				String name = rs.getString(2);
				// The name filter ignores case. With a filter, a null name never matches; a null
				// or empty filter keeps every row.
				if (filter != null && filter.length() > 0 && (name == null || !name.toUpperCase().contains(filter.toUpperCase()))) {
					continue;
				}
				ViewObligationsData o = new ViewObligationsData();
				o.setCompId(rs.getInt(1));
				o.setObligationID(rs.getInt(1));
				o.setCompName(name);
				o.setObligationName(name);
				o.setReportDefnID(rs.getInt(3));
				o.setReportDefnName(rs.getString(4));
				// The status code is read as an int, so a null status becomes "0"; the same string
				// is passed to WFUtility for the description stored in General1.
				o.setCompCode(String.valueOf(rs.getInt(5)));
				o.setGeneral1(WFUtility.getObligationStatusDesc(String.valueOf(rs.getInt(5))));
				// Timestamp.toString gives the yyyy-mm-dd hh:mm:ss.fffffffff form; a null date
				// stays null.
				o.setObligationDate(rs.getTimestamp(6) == null ? null : rs.getTimestamp(6).toString());
				o.setRequiredBy(rs.getString(7));
				o.setNotes(rs.getString(8));
				o.setInstructions(rs.getString(9));
				list.add(o);
			}
			return list;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getSchedObligList", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** The ids of the outputs of the definition's obligations, as a comma list in id order. */
	public String getSchedDefnObligOutputIds(int tid, int schedDefnId) throws VermilionFatalException {
		// Joins the definition's obligation links to their outputs, ordered by output id. Example:
		// output rows 3, 7 and 9 give "3,7,9"; no rows give an empty string.
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT OO.OBLIGATION_OUTPUT_ID FROM TBL_WF_SCHEDULE_DEF_OBLIGATION DO, TBL_WF_OBLIGATION_OUTPUT OO "
					+ "WHERE DO.TID = ? AND DO.SCHEDULE_DEFINITION_ID = ? AND OO.TID = DO.TID AND OO.OBLIGATION_ID = DO.OBLIGATION_ID "
					+ "ORDER BY OO.OBLIGATION_OUTPUT_ID");
			ps.setInt(1, tid);
			ps.setInt(2, schedDefnId);
			rs = ps.executeQuery();
			StringBuilder ids = new StringBuilder();
			while (rs.next()) {
				// A comma goes before every id except the first.
				ids.append(ids.length() > 0 ? "," : "").append(rs.getInt(1));
			}
			return ids.toString();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getSchedDefnObligOutputIds", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** The entities of the report definition, each with its entity type (the primary entity flag). */
	public ViewCompListData getReportEntities(int tid, int reportDefinitionId) throws VermilionFatalException {
		// Reads the distinct entities linked to the report definition through TBL_REPORT_ENTITY,
		// ordered by id, with the entity type set from PRIMARY_ENTITY_FG. A definition with no
		// linked entities gives an empty list.
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT DISTINCT E.ENTITY_ID, E.ENTITY_CODE_CD, E.ENTITY_NM, E.PRIMARY_ENTITY_FG "
					+ "FROM TBL_REPORT_ENTITY RE, TBL_ENTITY E WHERE RE.TID = ? AND RE.REPORT_DEFINITION_ID = ? AND E.TID = RE.TID "
					+ "AND E.ENTITY_ID = RE.ENTITY_ID ORDER BY E.ENTITY_ID");
			ps.setInt(1, tid);
			ps.setInt(2, reportDefinitionId);
			rs = ps.executeQuery();
			ArrayList<ViewCompData> entities = new ArrayList<ViewCompData>();
			while (rs.next()) {
				WorkFlowEntityData entity = new WorkFlowEntityData();
				entity.setCompId(rs.getInt(1));
				entity.setCompCode(rs.getString(2));
				entity.setCompName(rs.getString(3));
				entity.setEntityType(rs.getInt(4));
				entities.add(entity);
			}
			ViewCompListData entityLD = new ViewCompListData();
			entityLD.setComponents(entities);
			return entityLD;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getReportEntities", e);
		} finally {
			close(rs);
			close(ps);
		}
	}
}

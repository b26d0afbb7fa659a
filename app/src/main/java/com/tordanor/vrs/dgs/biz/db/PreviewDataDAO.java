/*
 * Reads and updates preview data for one tenant over the connection held by the base class.
 * findByCriteria runs a report query and then a component query, each limited to items whose
 * entities fall within a data set definition and which the user's roles may see, and gathers the
 * id and name pairs into a ViewPreviewDataList. storeByCriteria writes a new preview instance id
 * on a data set instance and, if an earlier id was set, moves matching workflow task rows from the
 * old id to the new one. removeByCriteria resets that id to zero on every instance of a
 * definition. Each method binds the tenancy id into every TID filter, closes its statements in a
 * finally block and turns SQLException into VermilionFatalException.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.ViewPreviewDataList;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO class which is used to carry preview data business object.
 * @see ViewPreviewDataList
 */
public class PreviewDataDAO extends AbstractRelationalDAO {

	/*
	 * Initialize log component.
	 */
	private static Log logManager = LogFactory.getLog(PreviewDataDAO.class);

	/**
	 * Constructor.
	 * 
	 * @param dbCon Database context.
	 * @exception VermilionFatalException
	 */
	public PreviewDataDAO(Connection dbCon) throws VermilionFatalException {
		// The base class keeps the connection, and every method below reads it as dbCon; nothing
		// here opens, commits or closes the connection itself.
		super(dbCon);
	} // End PreviewDataDAO Constructor.

	/**
	 * Retrieves the reports and components that can be previewed for a data set definition.
	 * 
	 * @param tid TenancyId of tenant.
	 * @param dstDataInst - Data set definition carrying the DST ID and the user ID.
	 * @return ViewPreviewDataList object having all data.
	 * @exception VermilionFatalException Thrown for all fatal errors.
	 * @see ViewPreviewDataList
	 */
	public ViewPreviewDataList findByCriteria(int tid, DSTDefnListData dstDataInst)
	    throws VermilionFatalException, VermilionNonFatalException {

		// Debug object
		final String methodName = "findByPrimaryKey()";
		logManager.debug("Entering method " + methodName + "().");

		// Declaring objects that will be returned by this method.
		ViewPreviewDataList viewPrevDL = new ViewPreviewDataList();

		// Declare all DB objects.
		LoggableStatement psRepPrev = null;
		ResultSet rsRepPreviews = null;

		LoggableStatement psCompPrev = null;
		ResultSet rsCompPreviews = null;

		int iDstID = 0;
		int iUserID = 0;

		// Retrieval data elements.
		iDstID = dstDataInst.getDSTId();
		iUserID = dstDataInst.getUserId();

		// Create try-catch block for any SQL exceptions. This try-catch-finally
		// block will handle SQL exceptions
		try {

			// Retrieve report previews.
			StringBuilder sbRepQuery = new StringBuilder();
			// A report qualifies when none of its TBL_REPORT_ENTITY rows names an entity outside
			// the definition's TBL_DST_ENTITY set, so a report with no entity rows at all also
			// qualifies. One of the user's roles must also have a permission row for it. Rows come
			// back sorted by report name.
			sbRepQuery.append("SELECT DEF.REPORT_DEFINITION_ID, DEF.REPORT_NAME_NM ");
			sbRepQuery.append("FROM TBL_REPORT_DEFINITION DEF ");
			sbRepQuery.append("WHERE DEF.TID = ? AND NOT EXISTS (SELECT RE.ENTITY_ID ");
			sbRepQuery.append("FROM TBL_REPORT_ENTITY RE ");
			sbRepQuery.append("WHERE RE.TID = ? AND RE.REPORT_DEFINITION_ID = DEF.REPORT_DEFINITION_ID ");
			sbRepQuery.append("AND RE.ENTITY_ID NOT IN (SELECT ENTITY_ID FROM TBL_DST_ENTITY WHERE TID = ? AND DST_ID = ?)) ");
			sbRepQuery.append("AND DEF.REPORT_DEFINITION_ID IN (SELECT REPORT_DEFINITION_ID ");
			sbRepQuery.append("FROM TBL_REPORT_PERMISSIONS WHERE TID = ? AND ROLE_ID IN (SELECT ROLE_ID ");
			sbRepQuery.append("FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?)) ");
			sbRepQuery.append("ORDER BY DEF.REPORT_NAME_NM");
			String strReportQuery = sbRepQuery.toString();

			sbRepQuery = null;

			psRepPrev = new LoggableStatement(tid, dbCon, strReportQuery);

			// The seven placeholders are bound in the order they appear in the text: definition
			// TID, report-entity TID, data set entity TID and DST_ID, permission TID, user-role
			// TID and USER_ID. Adding a placeholder to the query means shifting every bind after
			// it.
			int iCounter = 1;
			psRepPrev.setInt(iCounter++, tid);
			psRepPrev.setInt(iCounter++, tid);
			psRepPrev.setInt(iCounter++, tid);
			psRepPrev.setInt(iCounter++, iDstID);
			psRepPrev.setInt(iCounter++, tid);
			psRepPrev.setInt(iCounter++, tid);
			psRepPrev.setInt(iCounter++, iUserID);

			// Execute the query and store the result set in the ResultSet Object.
			rsRepPreviews = psRepPrev.executeQuery();

			// Report previews.
			while (rsRepPreviews.next()) {
				ViewCompData repPrevComp = new ViewCompData();

				repPrevComp.setCompId(rsRepPreviews.getInt("REPORT_DEFINITION_ID"));
				repPrevComp.setCompName(rsRepPreviews.getString("REPORT_NAME_NM"));

				// Reports are handed over in the row order of the result, which is sorted by name.
				viewPrevDL.addPreviewReport(repPrevComp);

				repPrevComp = null;
			}

			// Retrieve component previews.
			StringBuilder sbCompQuery = new StringBuilder();
			// The component query is a UNION of three branches. In this first branch, every entity
			// of the component and every entity of its associated data set definition must lie in
			// the target definition. The EXISTS part below also requires at least one associated
			// entity that the component does not list.
			sbCompQuery.append("SELECT DEF.COMP_DEFINITION_ID, DEF.COMP_NAME_NM ");
			sbCompQuery.append("FROM TBL_COMPONENT_DEFINITION DEF, TBL_STYLE_DEFINITION STYL, TBL_WIDGET WIDG ");
			sbCompQuery.append("WHERE DEF.TID = ? AND STYL.TID = ? AND WIDG.TID = ? AND NOT EXISTS (");
			sbCompQuery.append("   SELECT CE.ENTITY_ID ");
			sbCompQuery.append("   FROM TBL_COMPONENT_ENTITIES CE ");
			sbCompQuery.append("   WHERE CE.TID = ? AND CE.COMP_DEFINITION_ID = DEF.COMP_DEFINITION_ID ");
			sbCompQuery.append("   AND CE.ENTITY_ID NOT IN (SELECT ENTITY_ID FROM TBL_DST_ENTITY WHERE TID = ? AND DST_ID = ?) ");
			sbCompQuery.append("   UNION ");
			sbCompQuery.append("   SELECT DSE.ENTITY_ID ");
			sbCompQuery.append("   FROM TBL_DST_ENTITY DSE ");
			sbCompQuery.append("   WHERE DSE.TID = ? AND DSE.DST_ID = DEF.ASSOCIATED_DST_ID ");
			sbCompQuery.append("   AND DSE.ENTITY_ID NOT IN (SELECT ENTITY_ID FROM TBL_DST_ENTITY WHERE TID = ? AND DST_ID = ?)");
			sbCompQuery.append(") ");
			sbCompQuery.append("AND EXISTS ( ");
			sbCompQuery.append("   SELECT DSE.ENTITY_ID ");
			sbCompQuery.append("   FROM TBL_DST_ENTITY DSE ");
			sbCompQuery.append("   WHERE DSE.TID = ? AND DSE.DST_ID = DEF.ASSOCIATED_DST_ID ");
			sbCompQuery.append("   AND NOT EXISTS ( ");
			sbCompQuery.append("      SELECT CE1.ENTITY_ID ");
			sbCompQuery.append("      FROM TBL_COMPONENT_ENTITIES CE1 ");
			sbCompQuery.append("      WHERE CE1.TID = ? AND CE1.COMP_DEFINITION_ID = DEF.COMP_DEFINITION_ID ");
			sbCompQuery.append("      AND CE1.ENTITY_ID = DSE.ENTITY_ID ");
			sbCompQuery.append("   )");
			sbCompQuery.append(") ");
			// This filter text is appended after each of the three branches. It begins with AND so
			// that it joins each branch's WHERE clause, and it adds three placeholders every time.
			// It keeps default components whose widget is not one of the two names listed and for
			// which one of the user's roles has a permission row with flag 2.
			StringBuilder sbPermissionsQuery = new StringBuilder();
			sbPermissionsQuery.append("AND COMP_DEFAULT_FLAG_FG = 1 ");
			sbPermissionsQuery.append("AND DEF.STYLE_DEFINITION_ID = STYL.STYLE_DEFINITION_ID ");
			sbPermissionsQuery.append("AND STYL.WIDGET_ID = WIDG.WIDGET_ID ");
			sbPermissionsQuery.append("AND WIDG.WIDGET_NAME_NM NOT IN ('TableOfContents','TemplateData') ");
			sbPermissionsQuery.append("AND EXISTS (SELECT NULL ");
			sbPermissionsQuery.append("FROM TBL_COMPONENT_PERMISSIONS CP ");
			sbPermissionsQuery.append("WHERE CP.TID = ? AND CP.COMP_DEFINITION_ID = DEF.COMP_DEFINITION_ID ");
			sbPermissionsQuery.append("AND CP.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
			sbPermissionsQuery.append("AND CP.COMP_PERMISSIONS_FG = 2) ");
			sbCompQuery.append(sbPermissionsQuery);
			sbCompQuery.append("UNION ");
			// The second branch applies only when the target definition has no entities at all.
			// Every entity of the associated definition must then be listed among the component's
			// own entities, because none can fall inside the empty target set.
			sbCompQuery.append("SELECT DEF.COMP_DEFINITION_ID, DEF.COMP_NAME_NM ");
			sbCompQuery.append("FROM TBL_COMPONENT_DEFINITION DEF, TBL_STYLE_DEFINITION STYL, TBL_WIDGET WIDG ");
			sbCompQuery.append("WHERE DEF.TID = ? AND STYL.TID = ? AND WIDG.TID = ? ");
			sbCompQuery.append("AND NOT EXISTS (SELECT DSE.ENTITY_ID FROM TBL_DST_ENTITY DSE WHERE DSE.TID = ? AND DSE.DST_ID = ?) ");
			sbCompQuery.append("AND NOT EXISTS (");
			sbCompQuery.append("   SELECT DSE.ENTITY_ID ");
			sbCompQuery.append("   FROM TBL_DST_ENTITY DSE ");
			sbCompQuery.append("   WHERE DSE.TID = ? AND DSE.DST_ID = DEF.ASSOCIATED_DST_ID ");
			sbCompQuery.append("   AND DSE.ENTITY_ID NOT IN (SELECT ENTITY_ID FROM TBL_DST_ENTITY WHERE TID = ? AND DST_ID = ?) ");
			sbCompQuery.append("   AND DSE.ENTITY_ID NOT IN (");
			sbCompQuery.append("      SELECT CE.ENTITY_ID ");
			sbCompQuery.append("      FROM TBL_COMPONENT_ENTITIES CE ");
			sbCompQuery.append("      WHERE CE.TID = ? AND CE.COMP_DEFINITION_ID = DEF.COMP_DEFINITION_ID");
			sbCompQuery.append("   )");
			sbCompQuery.append(") ");
			sbCompQuery.append(sbPermissionsQuery);
			sbCompQuery.append("UNION ");
			// The third branch admits any component whose widget is named 'Raw', whatever its
			// entities, as long as it passes the permission filter.
			sbCompQuery.append("SELECT DEF.COMP_DEFINITION_ID, DEF.COMP_NAME_NM ");
			sbCompQuery.append("FROM TBL_COMPONENT_DEFINITION DEF, TBL_STYLE_DEFINITION STYL, TBL_WIDGET WIDG ");
			sbCompQuery.append("WHERE DEF.TID = ? AND STYL.TID = ? AND WIDG.TID = ? ");
			sbCompQuery.append("AND WIDG.WIDGET_NAME_NM = 'Raw'");
			sbCompQuery.append(sbPermissionsQuery);
			// The ORDER BY sorts the whole UNION, and the UNION drops duplicate id and name pairs
			// when a component matches more than one branch.
			sbCompQuery.append("ORDER BY COMP_NAME_NM");
			String strCompQuery = sbCompQuery.toString();

			sbCompQuery = null;

			psCompPrev = new LoggableStatement(tid, dbCon, strCompQuery);

			// There are thirty-two placeholders: three table TIDs and eight entity checks for the first branch,
			// three for its permission filter, nine for the second branch, three for its filter,
			// three for the third branch and three for its filter. Each group follows the order of
			// the text above.
			iCounter = 1;
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, iDstID);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, iDstID);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			// First copy of the permission filter: permission TID, user-role TID and USER_ID.
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, iUserID);
			// Second branch: the three table TIDs, the empty-target check (TID and DST_ID), the
			// associated-entity TID, the target-set TID and DST_ID, and then the component-entity
			// TID.
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, iDstID);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, iDstID);
			psCompPrev.setInt(iCounter++, tid);
			// Second copy of the permission filter.
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, iUserID);
			// Third branch: the three table TIDs, followed by the last copy of the permission
			// filter.
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, tid);
			psCompPrev.setInt(iCounter++, iUserID);

			// Execute the query and store the result set in the ResultSet Object.
			rsCompPreviews = psCompPrev.executeQuery();

			// Component previews.
			while (rsCompPreviews.next()) {
				ViewCompData compPrevComp = new ViewCompData();

				compPrevComp.setCompId(rsCompPreviews.getInt("COMP_DEFINITION_ID"));
				compPrevComp.setCompName(rsCompPreviews.getString("COMP_NAME_NM"));

				viewPrevDL.addPreviewComponent(compPrevComp);

				compPrevComp = null;
			}
		} catch (NumberFormatException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Number Format Exception in findByCriteria() method. Error Message: "
				+ e.getMessage(), e);
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in findByCriteria() method. Error Message: " + e.getMessage(), e);
			// An SQL failure in either query is logged and rethrown as fatal, carrying the SQL
			// state and vendor error code in the message.
			throw new VermilionFatalException((VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria()." + "Error Message: " + e.getMessage()
				+ "SQL state: " + e.getSQLState() + "Error code: " + e.getErrorCode()), 10);
		} finally {
			// This finally block will handle close of DB objects.
			try {
				// Each object is closed in its own try, so a failed close does not stop the
				// others. A null check skips objects never created, such as the component
				// statement when the report query failed.
				if (rsRepPreviews != null) {
					rsRepPreviews.close();
				}
			} catch (SQLException sqle) {
				// Do nothing in this section.
			}

			try {
				if (psRepPrev != null) {
					psRepPrev.close();
				}
			} catch (SQLException sqle) {
				// Do nothing in this section.
			}

			try {
				if (rsCompPreviews != null) {
					rsCompPreviews.close();
				}
			} catch (SQLException sqle) {
				// Do nothing in this section.
			}

			try {
				if (psCompPrev != null) {
					psCompPrev.close();
				}
			} catch (SQLException sqle) {
				// Do nothing in this section.
			}
		}

		// When no rows match, the list is returned without entries rather than as null.
		return viewPrevDL;
	} // End PreviewDataDAO.findByCriteria().

	/**
	 * Store current preview data instance for given data set instance.
	 * Pending workflow tasks that refer to the previous preview instance
	 * are moved to the new one.
	 * 
	 * @param tid TenancyId of tenant.
	 * @param dsInstLD - Data set instance carrying the DST ID, the data instance ID and the preview instance ID.
	 * @exception VermilionFatalException Thrown for all fatal errors.
	 */
	public void storeByCriteria(int tid, DSInstanceListData dsInstLD) throws VermilionFatalException,
	    VermilionNonFatalException {

		// Retrieval data elements.
		int iDstID 			= dsInstLD.getDSTID();
		int iDstInstID 		= dsInstLD.getDSInstanceID();
		int iPrevInstID 	= dsInstLD.getPreviewInstanceID();

		// Declare all DB objects.
		LoggableStatement logStmt1 = null;
		ResultSet rs1 = null;
		LoggableStatement logStmt2 = null;
		LoggableStatement logStmt3 = null;
		int iCounter;

		// Create try-catch block for any SQL exceptions. This try-catch-finally
		// block will handle SQL exceptions
		try {
			// The preview instance id currently stored is read before it is overwritten, because
			// the task update below needs the old value.
			StringBuilder sbQry1 = new StringBuilder();
			sbQry1.append("SELECT PREVIEW_INSTANCE_ID ");
			sbQry1.append("FROM   TBL_DST_INSTANCE ");
			sbQry1.append("WHERE  TID = ? AND DST_ID = ? ");
			sbQry1.append("AND    DATA_INSTANCE_ID = ?");
			logStmt1 = new LoggableStatement(tid, dbCon, sbQry1.toString());
			iCounter = 1;
			logStmt1.setInt(iCounter++, tid);
			logStmt1.setInt(iCounter++, iDstID);
			logStmt1.setInt(iCounter++, iDstInstID);
			logStmt1.setFetchSize(1);
			rs1 = logStmt1.executeQuery();
			int iOldPrevInstID = 0;
			// Only the first matching row is read. With no row, the old id stays 0, and the task
			// update is skipped.
			if (rs1.next()) {
				iOldPrevInstID = rs1.getInt("PREVIEW_INSTANCE_ID");
			}
			// These objects are closed and set to null straight away, so the finally block does
			// not close them a second time.
			rs1.close();
			rs1 = null;
			logStmt1.close();
			logStmt1 = null;

			// If no instance row matches, this update changes nothing and raises no error.
			StringBuilder sbQry2 = new StringBuilder();
			sbQry2.append("UPDATE TBL_DST_INSTANCE ");
			sbQry2.append("SET    PREVIEW_INSTANCE_ID = ? ");
			sbQry2.append("WHERE  TID = ? AND DST_ID = ? ");
			sbQry2.append("AND    DATA_INSTANCE_ID = ?");
			logStmt2 = new LoggableStatement(tid, dbCon, sbQry2.toString());
			iCounter = 1;
			logStmt2.setInt(iCounter++, iPrevInstID);
			logStmt2.setInt(iCounter++, tid);
			logStmt2.setInt(iCounter++, iDstID);
			logStmt2.setInt(iCounter++, iDstInstID);
			logStmt2.executeUpdate();
			logStmt2.close();
			logStmt2 = null;

			// Tasks are selected by the literal task type and excluded schedule statuses written
			// into the text, and they are repointed from the old preview id to the new one. For
			// example, with an old id of 5 and a new id of 8, qualifying tasks with REF_ID 5 get
			// REF_ID 8.
			StringBuilder sbQry3 = new StringBuilder();
			sbQry3.append("UPDATE TBL_WF_TASKS ");
			sbQry3.append("SET    REF_ID = ? ");
			sbQry3.append("WHERE  TID = ? AND REF_ID = ? ");
			sbQry3.append("AND    TASK_TYPE_CD = '").append(13).append("' ");
			sbQry3.append("AND    TASK_ID IN (SELECT T.TASK_ID FROM TBL_WF_TASKS T, TBL_WF_SCHEDULE S ");
			sbQry3.append("                   WHERE T.TID = ? AND S.TID = ? AND T.SCHEDULE_ID = S.SCHEDULE_ID ");
			sbQry3.append("                   AND S.SCHEDULE_STATUS_CD NOT IN ('").append(3).append("', '").append(6).append("')) ");
			// This step runs only for a positive old id. A zero, whether from a missing row or
			// from removeByCriteria, means there is no earlier preview to move tasks from.
			if (iOldPrevInstID > 0) {
				logStmt3 = new LoggableStatement(tid, dbCon, sbQry3.toString());
				iCounter = 1;
				// Binding order: new id for SET, tenant and old id for the outer WHERE, then the
				// two TIDs of the task and schedule subquery.
				logStmt3.setInt(iCounter++, iPrevInstID);
				logStmt3.setInt(iCounter++, tid);
				logStmt3.setInt(iCounter++, iOldPrevInstID);
				logStmt3.setInt(iCounter++, tid);
				logStmt3.setInt(iCounter++, tid);
				logStmt3.executeUpdate();
				logStmt3.close();
				logStmt3 = null;
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in storeByCriteria() method. Error Message: " + e.getMessage(), e);
			// Any SQL failure in the three steps is rethrown as fatal. Steps that completed before
			// it are not undone here.
			throw new VermilionFatalException((VRMUtility.getTenancyPrefix(tid) + "SQL Error while in storeByCriteria()." + "Error Message: " + e.getMessage()
				+ "SQL state: " + e.getSQLState() + "Error code: " + e.getErrorCode()), 307);
		} finally {
			// This finally block will handle close of DB objects.
			try {
				if (rs1 != null) {
					rs1.close();
				}
			} catch (SQLException sqle) {
				// Do nothing in this section.
			}

			try {
				if (logStmt1 != null) {
					logStmt1.close();
				}
			} catch (SQLException sqle) {
				// Do nothing in this section.
			}

			try {
				if (logStmt2 != null) {
					logStmt2.close();
				}
			} catch (SQLException sqle) {
				// Do nothing in this section.
			}

			try {
				if (logStmt3 != null) {
					logStmt3.close();
				}
			} catch (SQLException sqle) {
				// Do nothing in this section.
			}
		}
	}

	/**
	 * Removes all preview instances for given data set definition.
	 * 
	 * @param tid TenancyId of tenant.
	 * @param dstData - Data set definition carrying the DST ID.
	 * @exception VermilionFatalException Thrown for all fatal errors.
	 */
	public void removeByCriteria(int tid, DSTDefnListData dstData) throws VermilionFatalException, VermilionNonFatalException {

		// Retrieval data elements.
		int iDstID 			= dstData.getDSTId();
		
		// Zero is written as the preview instance id, the same value that storeByCriteria treats
		// as having no earlier preview.
		LoggableStatement logStmt = null;
		StringBuilder sbQry = new StringBuilder();
		sbQry.append("UPDATE TBL_DST_INSTANCE ");
		sbQry.append("SET    PREVIEW_INSTANCE_ID = 0 ");
		sbQry.append("WHERE  TID = ? AND DST_ID = ? ");
		// The update covers every instance row of this definition within the tenant. The statement
		// is closed in the finally block whether or not it fails.
		try {
			logStmt = new LoggableStatement(tid, dbCon, sbQry.toString());
			int iCounter = 1;
			logStmt.setInt(iCounter++, tid);
			logStmt.setInt(iCounter++, iDstID);
			logStmt.executeUpdate();
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in removeByCriteria() method. Error Message: " + e.getMessage(), e);
			throw new VermilionFatalException((VRMUtility.getTenancyPrefix(tid) + "SQL Error while in removeByCriteria()." + "Error Message: " + e.getMessage()
				+ "SQL state: " + e.getSQLState() + "Error code: " + e.getErrorCode()), 10);
		} finally {
			try {
				if (logStmt != null) {
					logStmt.close();
				}
			} catch (SQLException sqle) {
				// Do nothing in this section.
			}
		}
	}

}

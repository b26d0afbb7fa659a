/*
 * Finds and deletes stale reporting and workflow data for one tenant, over the JDBC connection
 * handed to the constructor. Finder methods run SELECTs whose cutoffs come from the current time
 * minus a configured or given interval, and they return ReportInstanceData lists. The IDs those
 * lists carry match what removeReportInstances, removeReportDefinitions and cleanupStyleAndDataXML
 * take. The other cleanup methods select unused rows themselves and delete them through JDBC
 * batches, children before parents. Every statement is scoped by tid, and some methods commit
 * partway through while the rest leave the transaction to the caller.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Declares no state of its own beyond the static logger. Every method works on the inherited dbCon
 * and prepares and closes its own statements, so one instance can serve successive calls on the
 * same connection.
 */
public class VRSCleanUpDAO extends AbstractRelationalDAO
{
	/**
	 * Static logger for the entry debug lines and for each SQLException, whether that exception is
	 * then swallowed or rethrown.
	 */
	private static Log logManager = LogFactory.getLog(VRSCleanUpDAO.class);
	/**
	 * The connection is handed to the superclass, which exposes it as dbCon. Every statement here
	 * is prepared on it, so its commit mode decides what stays pending after the methods that
	 * never commit explicitly.
	 */
	public VRSCleanUpDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * This method retrieves the preview report instances older than the instance timeout,
	 * and the main report instances that are in error or past their retention months.
	 *
	 * @param tid int
	 * @return  List<ReportInstanceData>
	 * @throws VermilionFatalException
	 */
	public List<ReportInstanceData> getReportsToCleanup(int tid) throws VermilionFatalException
	{
		logManager.debug("Entering method getReportPrevInstancesToRemove()");
		LoggableStatement psReports = null;
		ResultSet rsReports = null;
		// Rows from both queries are appended to this one list, preview rows first and then main
		// rows.
		List<ReportInstanceData> alReportInst = new ArrayList<ReportInstanceData>();
		try
		{
			// The first query picks preview instances (PREVIEW_REPORT_NB not 0) whose revision
			// status is in the listed set and that no TBL_DST_INSTANCE row names as its
			// PREVIEW_INSTANCE_ID. Their UPT_DT must also be older than the instance timeout. The
			// join to TBL_RG_REPORT_REVISION yields one row per matching revision, so an instance
			// with several qualifying revisions appears once per revision.
			StringBuilder sbQry = new StringBuilder();
			sbQry.append("SELECT RI.REPORT_INSTANCE_ID, ");
			sbQry.append("       RI.REPORT_DEFINITION_ID, ");
			sbQry.append("       RR.REPORT_NAME_NM ");
			sbQry.append("FROM   TBL_RG_REPORT_INSTANCE RI , ");
			sbQry.append("       TBL_RG_REPORT_REVISION RR ");
			sbQry.append("WHERE  RI.TID = ? ");
			sbQry.append("AND    RR.TID = ? ");
			sbQry.append("AND    RI.PREVIEW_REPORT_NB != 0 ");
			sbQry.append("AND    RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
			sbQry.append("AND    NOT EXISTS (SELECT NULL ");
			sbQry.append("                   FROM TBL_DST_INSTANCE DI ");
			sbQry.append("                   WHERE DI.TID = ? AND DI.PREVIEW_INSTANCE_ID = RI.REPORT_INSTANCE_ID) ");
			// The status values are written into the SQL as quoted string literals, so
			// REPORT_STATUS is compared as text. The same list is repeated in the second query and
			// in getStyleDataXMLReportInstancesToCleanup, and the copies must be kept in step by
			// hand.
			sbQry.append("AND    RR.REPORT_STATUS IN ('");
			sbQry.append("4");
			sbQry.append("', '");
			sbQry.append("5");
			sbQry.append("', '");
			sbQry.append("5.1");
			sbQry.append("', '");
			sbQry.append("6");
			sbQry.append("', '");
			sbQry.append("6.2");
			sbQry.append("', '");
			sbQry.append("7");
			sbQry.append("') ");
			// The cutoff is spliced into the SQL text as a quoted literal through
			// getSQLFuncFormatColDate rather than bound. The parameter indexes below therefore
			// count only the three tid placeholders.
			sbQry.append("AND    RI.UPT_DT < " + this.getSQLFuncFormatColDate("'" + getInstanceTimeoutDateTime(tid) + "'"));
			psReports = new LoggableStatement(tid, dbCon, sbQry.toString());
			int iCounter = 1;
			// Binds tid for RI.TID, RR.TID and the DI.TID inside NOT EXISTS, in their order of
			// appearance.
			psReports.setInt(iCounter++, tid);
			psReports.setInt(iCounter++, tid);
			psReports.setInt(iCounter++, tid);
			rsReports = psReports.executeQuery();
			while (rsReports.next())
			{
				ReportInstanceData riData = new ReportInstanceData();
				riData.setReportInstID(rsReports.getInt("REPORT_INSTANCE_ID"));
				riData.setReportDefnID(rsReports.getInt("REPORT_DEFINITION_ID"));
				riData.setReportName(this.emptyStringToNull(rsReports.getString("REPORT_NAME_NM")));
				// Preview number 1 marks the entry as a preview instance, while the main rows
				// added later use 0, so a caller can tell the two groups apart in one list.
				riData.setPreviewNum(1);
				alReportInst.add(riData);
			}
			// Obtain those reports that are over the delete threshold
			rsReports.close();
			// The first result set and statement are closed before their variables are reused.
			// Setting them to null keeps the finally block from closing them a second time, so it
			// only closes the second query's objects.
			rsReports = null;
			psReports.close();
			psReports = null;
			// The second query takes main instances (PREVIEW_REPORT_NB 0) with a listed status and
			// LOCKED_FG 0, and it has no date filter in SQL. The retention test is applied per row
			// in Java below. Only two tids are bound because there is no NOT EXISTS clause.
			sbQry = new StringBuilder();
			sbQry.append("SELECT RI.REPORT_INSTANCE_ID, ");
			sbQry.append("       RR.REPORT_NAME_NM, ");
			sbQry.append("       RR.REP_DELETE_AFTER_NUM_NB, ");
			sbQry.append("       RR.REPORT_STATUS, ");
			sbQry.append("       RR.START_DT ");
			sbQry.append("FROM   TBL_RG_REPORT_INSTANCE RI , ");
			sbQry.append("       TBL_RG_REPORT_REVISION RR ");
			sbQry.append("WHERE  RI.TID = ? ");
			sbQry.append("AND    RR.TID = ? ");
			sbQry.append("AND    RI.PREVIEW_REPORT_NB = 0 ");
			sbQry.append("AND    RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
			sbQry.append("AND    RR.REPORT_STATUS IN ('");
			sbQry.append("4");
			sbQry.append("', '");
			sbQry.append("5");
			sbQry.append("', '");
			sbQry.append("5.1");
			sbQry.append("', '");
			sbQry.append("6");
			sbQry.append("', '");
			sbQry.append("6.2");
			sbQry.append("', '");
			sbQry.append("7");
			sbQry.append("') ");
			sbQry.append("AND    RR.LOCKED_FG = 0 ");
			psReports = new LoggableStatement(tid, dbCon, sbQry.toString());
			iCounter = 1;
			psReports.setInt(iCounter++, tid);
			psReports.setInt(iCounter++, tid);
			rsReports = psReports.executeQuery();
			while (rsReports.next())
			{
				int iReportInstID = rsReports.getInt("REPORT_INSTANCE_ID");
				String strReportName = this.emptyStringToNull(rsReports.getString("REPORT_NAME_NM"));
				// Retention period in months. Zero or a negative value switches the age test off,
				// leaving status 7 as the only way the row is picked.
				int iMonths = rsReports.getInt("REP_DELETE_AFTER_NUM_NB");
				String strReportStatus = this.emptyStringToNull(rsReports.getString("REPORT_STATUS"));
				Date reportCreationDate = rsReports.getDate("START_DT");
				// check if delete after months equal or passed
				Calendar cal = new GregorianCalendar();
				// The cutoff is now minus iMonths calendar months in the JVM's default time zone.
				// GregorianCalendar clamps day overflow, so one month back from the 31st lands on
				// the last day of a shorter month.
				cal.add(Calendar.MONTH, -(iMonths));
				Date dtANewDate = cal.getTime();
				long lnNewDate = dtANewDate.getTime();
				// Both values are epoch milliseconds. The row is picked when its status text
				// equals "7", or when retention is positive and START_DT falls strictly before the
				// cutoff. Example: with iMonths 3 and a START_DT one day earlier than three months
				// ago, the difference is about 86,400,000 ms, which is positive, so the row is
				// added. A START_DT one day later gives a negative difference and the row is
				// skipped.
				long lnCreationDate = reportCreationDate.getTime();
				// always remove reports with status 7 OR if > 0 then delete based on number of months retained
				if (strReportStatus.equalsIgnoreCase("7") || ((iMonths > 0) && ((lnNewDate - lnCreationDate) > 0)))
				{
					ReportInstanceData riData = new ReportInstanceData();
					riData.setReportInstID(iReportInstID);
					riData.setReportDefnID(0); //ignore fro main reports
					riData.setReportName(strReportName);
					riData.setPreviewNum(0);
					alReportInst.add(riData);
				}
			}
		}
		catch (SQLException e)
		{
			// The SQLException is logged and not rethrown. The caller receives whatever rows were
			// collected before the failure, possibly none, and cannot tell a failure from having
			// nothing to clean.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in getReportPrevInstancesToRemove(). ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "] ", e);
		}
		finally
		{
			// Runs on both paths, so the second query's result set and statement are released
			// whether the loop finished or an exception was caught.
			this.close(rsReports);
			this.close(psReports);
		}
		return alReportInst;
	}



	/**
	 * This method retrieves the orphaned report definitions from the database.
	 *
	 * @param tid int
	 * @return List<ReportInstanceData>
	 * @throws VermilionFatalException
	 */
	public List<ReportInstanceData> getOrphanedReportDefToCleanup(int tid) throws VermilionFatalException
	{
		logManager.debug("Entering method getOrphanedReportDefToCleanup()");
		LoggableStatement psReports = null;
		ResultSet rsReports = null;
		List<ReportInstanceData> alReportInst = new ArrayList<ReportInstanceData>();
		try
		{
			// Selects definitions whose REP_DELETE_AFTER_NUM_NB is negative, that no report
			// instance of the tenant references, and whose UPT_DT is older than the same instance
			// timeout the preview finder uses.
			StringBuilder sbQry = new StringBuilder();
			sbQry.append("SELECT T.REPORT_DEFINITION_ID, ");
			sbQry.append("       T.REPORT_NAME_NM ");
			sbQry.append("FROM   TBL_REPORT_DEFINITION T ");
			sbQry.append("WHERE  T.TID = ? ");
			sbQry.append("AND    T.REP_DELETE_AFTER_NUM_NB < 0 ");
			sbQry.append("AND    NOT EXISTS ");
			sbQry.append("(SELECT RI.REPORT_DEFINITION_ID FROM TBL_RG_REPORT_INSTANCE RI");
			sbQry.append(" WHERE RI.REPORT_DEFINITION_ID = T.REPORT_DEFINITION_ID");
			sbQry.append(" AND RI.TID = ?) ");
			// The cutoff is spliced in as a literal, as in getReportsToCleanup, so only the two
			// tid placeholders are bound.
			sbQry.append("AND    T.UPT_DT < " + this.getSQLFuncFormatColDate("'" + getInstanceTimeoutDateTime(tid) + "'"));
			psReports = new LoggableStatement(tid, dbCon, sbQry.toString());
			int iCounter = 1;
			psReports.setInt(iCounter++, tid);
			psReports.setInt(iCounter++, tid);
			rsReports = psReports.executeQuery();
			while (rsReports.next())
			{
				// Only the definition ID and the name are filled, and the instance ID is left at
				// its ReportInstanceData default. These entries therefore carry what
				// removeReportDefinitions needs, not what removeReportInstances needs.
				ReportInstanceData riData = new ReportInstanceData();
				riData.setReportDefnID(rsReports.getInt("REPORT_DEFINITION_ID"));
				riData.setReportName(this.emptyStringToNull(rsReports.getString("REPORT_NAME_NM")));
				riData.setPreviewNum(1);
				alReportInst.add(riData);
			}
		}
		catch (SQLException e)
		{
			// As in the other finders, a failure is logged and a partial or empty list is returned
			// instead of an exception.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in getOrphanedReportDefToCleanup(). ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "] ", e);
		}
		finally
		{
			this.close(rsReports);
			this.close(psReports);
		}
		return alReportInst;
	 }



	/**
	 * This method retrieves those Report instances which have not been updated
	 * within the StyleDataXML timeout value.
	 *
	 * @param int tid
	 * @return List<ReportInstanceData>
	 * @throws VermilionFatalException
	 */
	public List<ReportInstanceData> getStyleDataXMLReportInstancesToCleanup(int tid) throws VermilionFatalException
	{
		logManager.debug("Entering method getStyleDataXMLReportInstancesToCleanup()");
		LoggableStatement psReports = null;
		ResultSet rsReports = null;
		List<ReportInstanceData> alReportInst = new ArrayList<ReportInstanceData>();
		try
		{
			// Uses the same join and status list as the main-instance query of
			// getReportsToCleanup. It ignores LOCKED_FG and the retention months and filters
			// UPT_DT against the separate StyleDataXML timeout instead. The IDs match what
			// cleanupStyleAndDataXML takes; that method blanks the XML blobs rather than deleting
			// rows.
			StringBuilder sbQry = new StringBuilder();
			sbQry.append("SELECT RI.REPORT_INSTANCE_ID, ");
			sbQry.append("       RI.REPORT_DEFINITION_ID, ");
			sbQry.append("       RR.REPORT_NAME_NM ");
			sbQry.append("FROM   TBL_RG_REPORT_INSTANCE RI , ");
			sbQry.append("       TBL_RG_REPORT_REVISION RR ");
			sbQry.append("WHERE  RI.TID = ? ");
			sbQry.append("AND    RR.TID = ? ");
			sbQry.append("AND    RI.PREVIEW_REPORT_NB = 0 ");
			sbQry.append("AND    RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
			sbQry.append("AND    RR.REPORT_STATUS IN ('");
			sbQry.append("4");
			sbQry.append("', '");
			sbQry.append("5");
			sbQry.append("', '");
			sbQry.append("5.1");
			sbQry.append("', '");
			sbQry.append("6");
			sbQry.append("', '");
			sbQry.append("6.2");
			sbQry.append("', '");
			sbQry.append("7");
			sbQry.append("') ");
			sbQry.append("AND    RI.UPT_DT < " + this.getSQLFuncFormatColDate("'" + getStyleDataXMLInstanceTimeoutDateTime(tid) + "'"));
			psReports = new LoggableStatement(tid, dbCon, sbQry.toString());
			int iCounter = 1;
			psReports.setInt(iCounter++, tid);
			psReports.setInt(iCounter++, tid);
			rsReports = psReports.executeQuery();
			while (rsReports.next())
			{
				ReportInstanceData riData = new ReportInstanceData();
				riData.setReportInstID(rsReports.getInt("REPORT_INSTANCE_ID"));
				riData.setReportDefnID(rsReports.getInt("REPORT_DEFINITION_ID"));
				riData.setReportName(this.emptyStringToNull(rsReports.getString("REPORT_NAME_NM")));
				// Preview number 0, because the query only admits main instances.
				riData.setPreviewNum(0);
				alReportInst.add(riData);
			}
			// Closed and nulled early, so the finally block has nothing left to close on the
			// normal path. After an exception, the finally block closes them instead.
			rsReports.close();
			rsReports = null;
			psReports.close();
			psReports = null;
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in getStyleDataXMLReportInstancesToCleanup(). ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "] ", e);
		}
		finally
		{
			this.close(rsReports);
			this.close(psReports);
		}
		return alReportInst;
	}

	/**
	 * This method has the code to figure out the timeout value in minutes and
	 * calculates the date/time value based on the timeout value.
	 *
	 * @param tid int
	 * @return String
	 * @throws VermilionFatalException
	 */
	private String getInstanceTimeoutDateTime(int tid) throws VermilionFatalException
	{
		// The timeout in minutes is read from VRSGlobal.properties for this tenant on every call,
		// with 0 passed as the conversion fallback. At 0 the cutoff is simply the current time.
		int min = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "VRS_CLEANUP_INSTANCE_TIMEOUT", "VRSGlobal.properties"), 0);
		// Created per call. SimpleDateFormat instances are not thread-safe, so sharing one across
		// threads would need synchronization.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Subtract the timeout minutes from the current date
		Calendar cal = new GregorianCalendar();
		// Example: at 10:00:00 with a timeout of 90, the cutoff becomes 08:30:00, formatted with
		// 24-hour HH in the JVM's default time zone.
		cal.add(Calendar.MINUTE, -min);
		Date dtANewDate = cal.getTime();
		String strNewDate = formatter.format(dtANewDate);
		// Returned without quotes. The callers wrap it in single quotes before passing it to
		// getSQLFuncFormatColDate.
		return strNewDate;
	}


	/**
	 * This method has the code to figure out the timeout value in minutes and
	 * calculates the date/time value based on the timeout value for StyleDataXML.
	 *
	 * @param tid int
	 * @return String
	 * @throws VermilionFatalException
	 */
	private String getStyleDataXMLInstanceTimeoutDateTime(int tid) throws VermilionFatalException
	{
		// Same computation as getInstanceTimeoutDateTime but driven by
		// VRS_CLEANUP_STYLEDATAXML_TIMEOUT, so blob blanking and preview deletion can age out on
		// different intervals.
		int min = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "VRS_CLEANUP_STYLEDATAXML_TIMEOUT", "VRSGlobal.properties"), 0);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Subtract the timeout minutes from the current date
		Calendar cal = new GregorianCalendar();
		cal.add(Calendar.MINUTE, -min);
		Date dtANewDate = cal.getTime();
		String strNewDate = formatter.format(dtANewDate);
		return strNewDate;
	}


	/**
	 * This method has the logic to remove all the information of the given report
	 * instances and the report instances themselves.
	 *
	 * @param tid int
	 * @param repInstIds List<Integer>
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void removeReportInstances(int tid, List<Integer> repInstIds) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psDelCompStat = null;
		LoggableStatement psDelXML = null;
		LoggableStatement psDelErrors = null;
		LoggableStatement psDelData = null;
		LoggableStatement psDelRevision = null;
		LoggableStatement psDelEntity = null;
		LoggableStatement psDelEntInst = null;
		LoggableStatement psUpdSchedOblig = null;
		LoggableStatement psDelInst = null;
		LoggableStatement psDelFileRevision = null;
		StringBuilder sbDelete = null;
		StringBuilder sbFileRevisionDelete = null;

		// if no report instances to remove then return
		if (repInstIds.size() == 0)
			return;

		// An empty list has already returned, before any statement is prepared. One statement is
		// prepared per table and reused for every ID, and each ID adds one batch entry binding tid
		// and then the ID.
		try
		{
			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_RG_REPORT_COMPONENT_STATUS ");
			sbDelete.append("WHERE TID = ? AND REPORT_INSTANCE_ID = ?");
			psDelCompStat = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_RG_REPORT_XML ");
			sbDelete.append("WHERE TID = ? AND REPORT_INSTANCE_ID = ?");
			psDelXML = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_RG_REPORT_ERROR_LOG ");
			sbDelete.append("WHERE TID = ? AND REPORT_INSTANCE_ID = ?");
			psDelErrors = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_RG_REPORT_DATA_INST ");
			sbDelete.append("WHERE TID = ? AND REPORT_INSTANCE_ID = ?");
			psDelData = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbFileRevisionDelete = new StringBuilder();
			sbFileRevisionDelete.append("DELETE FROM TBL_RG_REPORT_FILE_REVISION ");
			sbFileRevisionDelete.append("WHERE TID = ? AND REPORT_INSTANCE_ID = ?");
			psDelFileRevision = new LoggableStatement(tid, dbCon, sbFileRevisionDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_RG_REPORT_REVISION ");
			sbDelete.append("WHERE TID = ? AND REPORT_INSTANCE_ID = ?");
			psDelRevision = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_RG_KEY_ENTITY ");
			sbDelete.append("WHERE TID = ? AND REPORT_INSTANCE_ID = ?");
			psDelEntity = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_RG_REPORT_ENTITY_INST ");
			sbDelete.append("WHERE TID = ? AND REPORT_INSTANCE_ID = ?");
			psDelEntInst = new LoggableStatement(tid, dbCon, sbDelete.toString());

			// Schedule obligation rows are not deleted. Their REPORT_INSTANCE_ID is set to NULL,
			// so they survive while no longer pointing at the instance that the last statement
			// removes.
			sbDelete = new StringBuilder();
			sbDelete.append("UPDATE TBL_WF_SCHEDULE_OBLIGATION ");
			sbDelete.append("SET REPORT_INSTANCE_ID = NULL ");
			sbDelete.append("WHERE TID = ? AND REPORT_INSTANCE_ID = ?  ");
			psUpdSchedOblig = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_RG_REPORT_INSTANCE ");
			sbDelete.append("WHERE TID = ? AND REPORT_INSTANCE_ID = ?");
			psDelInst = new LoggableStatement(tid, dbCon, sbDelete.toString());

			// Every ID is queued on all ten statements before any of them runs, so the list size
			// is the batch size. Unlike the component, style and widget cleanups, there is no
			// chunking or intermediate commit.
			for (int i = 0; i < repInstIds.size(); i++)
			{
				int repInstId = repInstIds.get(i).intValue();

				int iCounter = 1;
				psDelCompStat.setInt(iCounter++, tid);
				psDelCompStat.setInt(iCounter++, repInstId);
				psDelCompStat.addBatch();

				iCounter = 1;
				psDelXML.setInt(iCounter++, tid);
				psDelXML.setInt(iCounter++, repInstId);
				psDelXML.addBatch();

				iCounter = 1;
				psDelErrors.setInt(iCounter++, tid);
				psDelErrors.setInt(iCounter++, repInstId);
				psDelErrors.addBatch();

				iCounter = 1;
				psDelData.setInt(iCounter++, tid);
				psDelData.setInt(iCounter++, repInstId);
				psDelData.addBatch();

				iCounter = 1;
				psDelFileRevision.setInt(iCounter++, tid);
				psDelFileRevision.setInt(iCounter++, repInstId);
				psDelFileRevision.addBatch();

				iCounter = 1;
				psDelRevision.setInt(iCounter++, tid);
				psDelRevision.setInt(iCounter++, repInstId);
				psDelRevision.addBatch();

				iCounter = 1;
				psDelEntity.setInt(iCounter++, tid);
				psDelEntity.setInt(iCounter++, repInstId);
				psDelEntity.addBatch();

				iCounter = 1;
				psDelEntInst.setInt(iCounter++, tid);
				psDelEntInst.setInt(iCounter++, repInstId);
				psDelEntInst.addBatch();

				iCounter = 1;
				psUpdSchedOblig.setInt(iCounter++, tid);
				psUpdSchedOblig.setInt(iCounter++, repInstId);
				psUpdSchedOblig.addBatch();

				iCounter = 1;
				psDelInst.setInt(iCounter++, tid);
				psDelInst.setInt(iCounter++, repInstId);
				psDelInst.addBatch();
			}
			// The order matters. Each dependent table is emptied for all IDs before
			// TBL_RG_REPORT_INSTANCE is deleted last, so rows referring to an instance are gone
			// before the instance row itself. No commit happens here; the caller decides when the
			// deletions become permanent.
			psDelCompStat.executeBatch();
			psDelXML.executeBatch();
			psDelErrors.executeBatch();
			psDelData.executeBatch();
			psDelFileRevision.executeBatch();
			psDelRevision.executeBatch();
			psDelEntity.executeBatch();
			psDelEntInst.executeBatch();
			psUpdSchedOblig.executeBatch();
			psDelInst.executeBatch();
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.removeReportInstances()" + e.getMessage(), e);
			// The SQLException is logged and rethrown as the fatal exception type, carrying the
			// SQL state in the message and the vendor error code.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.removeReportInstances(). ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			// All ten statements are closed whether or not their batches ran.
			this.close(psDelCompStat);
			this.close(psDelXML);
			this.close(psDelErrors);
			this.close(psDelData);
			this.close(psDelFileRevision);
			this.close(psDelRevision);
			this.close(psDelEntity);
			this.close(psDelEntInst);
			this.close(psUpdSchedOblig);
			this.close(psDelInst);
		}
	}

	/**
	 * This method will remove the given list of report definitions.
	 *
	 * @param tid int
	 * @param repDefnIds List<Integer>
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void removeReportDefinitions(int tid, List<Integer> repDefnIds) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psDelSection = null;
		LoggableStatement psDelHistoryComp = null;
		LoggableStatement psDelHistory = null;
		LoggableStatement psDelPerm = null;
		LoggableStatement psDelEntity = null;
		LoggableStatement psDelData = null;
		LoggableStatement psDelFilter1 = null;
		LoggableStatement psDelFilter2 = null;
		LoggableStatement psDelDefn = null;
		StringBuilder sbDelete = null;

		// if no report definitions to remove then return
		if (repDefnIds.size() == 0)
			return;

		// Follows the same prepare, queue and execute pattern as removeReportInstances, keyed by
		// REPORT_DEFINITION_ID, with the definition row last.
		try
		{
			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_REPORT_SECTION ");
			sbDelete.append("WHERE TID = ? AND REPORT_DEFINITION_ID = ?");
			psDelSection = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_REPORT_HISTORY_COMP ");
			// History components have no definition column, so they are found through their
			// TBL_REPORT_HISTORY parent. This statement must run before the history rows are
			// deleted, or the subquery would match nothing and leave them behind.
			sbDelete.append("WHERE TID = ? AND REPORT_HISTORY_ID IN (SELECT REPORT_HISTORY_ID ");
			sbDelete.append("FROM TBL_REPORT_HISTORY ");
			sbDelete.append("WHERE TID = ? AND REPORT_DEFINITION_ID = ?)");
			psDelHistoryComp = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_REPORT_HISTORY ");
			sbDelete.append("WHERE TID = ? AND REPORT_DEFINITION_ID = ?");
			psDelHistory = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_REPORT_PERMISSIONS ");
			sbDelete.append("WHERE TID = ? AND REPORT_DEFINITION_ID = ?");
			psDelPerm = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_REPORT_ENTITY ");
			sbDelete.append("WHERE TID = ? AND REPORT_DEFINITION_ID = ?");
			psDelEntity = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_REPORT_DATA ");
			sbDelete.append("WHERE TID = ? AND REPORT_DEFINITION_ID = ?");
			psDelData = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_REPORT_CONTENT_SECTIONS ");
			// Content sections are removed the same two-step way, reached through
			// TBL_REPORT_CONTENT_FILTER rows that psDelFilter2 deletes only afterwards.
			sbDelete.append("WHERE TID = ? AND CONTENT_FILTER_ID IN (SELECT CONTENT_FILTER_ID FROM TBL_REPORT_CONTENT_FILTER WHERE TID = ? AND REPORT_DEFINITION_ID = ?)");
			psDelFilter1 = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_REPORT_CONTENT_FILTER ");
			sbDelete.append("WHERE TID = ? AND REPORT_DEFINITION_ID = ?");
			psDelFilter2 = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_REPORT_DEFINITION ");
			sbDelete.append("WHERE TID = ? AND REPORT_DEFINITION_ID = ?");
			psDelDefn = new LoggableStatement(tid, dbCon, sbDelete.toString());

			for (int i = 0; i < repDefnIds.size(); i++)
			{
				int repDefnId = repDefnIds.get(i).intValue();

				int iCounter = 1;
				psDelSection.setInt(iCounter++, tid);
				psDelSection.setInt(iCounter++, repDefnId);
				psDelSection.addBatch();

				iCounter = 1;
				// The subquery statements take three parameters: the outer tid, the subquery tid,
				// and then the definition ID.
				psDelHistoryComp.setInt(iCounter++, tid);
				psDelHistoryComp.setInt(iCounter++, tid);
				psDelHistoryComp.setInt(iCounter++, repDefnId);
				psDelHistoryComp.addBatch();

				iCounter = 1;
				psDelHistory.setInt(iCounter++, tid);
				psDelHistory.setInt(iCounter++, repDefnId);
				psDelHistory.addBatch();

				iCounter = 1;
				psDelPerm.setInt(iCounter++, tid);
				psDelPerm.setInt(iCounter++, repDefnId);
				psDelPerm.addBatch();

				iCounter = 1;
				psDelEntity.setInt(iCounter++, tid);
				psDelEntity.setInt(iCounter++, repDefnId);
				psDelEntity.addBatch();

				iCounter = 1;
				psDelData.setInt(iCounter++, tid);
				psDelData.setInt(iCounter++, repDefnId);
				psDelData.addBatch();

				iCounter = 1;
				psDelFilter1.setInt(iCounter++, tid);
				psDelFilter1.setInt(iCounter++, tid);
				psDelFilter1.setInt(iCounter++, repDefnId);
				psDelFilter1.addBatch();

				iCounter = 1;
				psDelFilter2.setInt(iCounter++, tid);
				psDelFilter2.setInt(iCounter++, repDefnId);
				psDelFilter2.addBatch();

				iCounter = 1;
				psDelDefn.setInt(iCounter++, tid);
				psDelDefn.setInt(iCounter++, repDefnId);
				psDelDefn.addBatch();
			}
			// Run children first and definition last. As in removeReportInstances, nothing is
			// committed here.
			psDelSection.executeBatch();
			psDelHistoryComp.executeBatch();
			psDelHistory.executeBatch();
			psDelPerm.executeBatch();
			psDelEntity.executeBatch();
			psDelData.executeBatch();
			psDelFilter1.executeBatch();
			psDelFilter2.executeBatch();
			psDelDefn.executeBatch();

		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.removeReportDefinitions()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.removeReportDefinitions(). ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			this.close(psDelSection);
			this.close(psDelHistory);
			this.close(psDelHistoryComp);
			this.close(psDelPerm);
			this.close(psDelEntity);
			this.close(psDelData);
			this.close(psDelFilter1);
			this.close(psDelFilter2);
			this.close(psDelDefn);
		}
	} 
	 
	 
	/**
	 * This method will run through the components table and remove any that are not in use and are not the default. 
	 *
	 * @param tid int
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void cleanupComponents(int tid) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psDelColMap = null;
		LoggableStatement psDelRstVal = null;
		LoggableStatement psDelPerm = null;
		LoggableStatement psDelEntity = null; 
		LoggableStatement psDelDefn = null;
		LoggableStatement psSelComp = null;
		ResultSet rsComp = null;
		StringBuilder sbDelete = null;
		// Reads the same VRS_CLEANUP_INSTANCE_TIMEOUT property as the report finders, outside the
		// try block. A component must therefore have been untouched for that many minutes before
		// it qualifies.
		int min = VRMUtility.convertToInt(FilePropertyManager.getProperty(tid, "VRS_CLEANUP_INSTANCE_TIMEOUT", "VRSGlobal.properties"), 0);
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			// Subtract the timeout minutes from the current date
			Calendar cal = new GregorianCalendar();
			// An inline copy of getInstanceTimeoutDateTime. For example, with 120 minutes at
			// 14:00:00 the cutoff string is 12:00:00.
			cal.add(Calendar.MINUTE, -min);
			Date dtANewDate = cal.getTime();
			String strNewDate = formatter.format(dtANewDate);
			
			// prepare the delete queries, 1 for each table
			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_COMP_DST_COL_MAP ");
			sbDelete.append("WHERE TID = ? AND COMP_DEFINITION_ID = ?");
			psDelColMap = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_COMP_DEFN_OVERRIDE_RST_VAL ");
			sbDelete.append("WHERE TID = ? AND  COMP_DEFINITION_ID = ?");
			psDelRstVal = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_COMPONENT_PERMISSIONS ");
			sbDelete.append("WHERE TID = ? AND COMP_DEFINITION_ID = ?");
			psDelPerm = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_COMPONENT_ENTITIES ");
			sbDelete.append("WHERE TID = ? AND COMP_DEFINITION_ID = ?");
			psDelEntity = new LoggableStatement(tid, dbCon, sbDelete.toString()); 

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_COMPONENT_DEFINITION ");
			sbDelete.append("WHERE TID = ? AND COMP_DEFINITION_ID = ?");
			psDelDefn = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			// select the unused components, then delete them in batches
			sbDelete = new StringBuilder();
			sbDelete.append("SELECT CD.COMP_DEFINITION_ID ");
			sbDelete.append("FROM   TBL_COMPONENT_DEFINITION CD ");
			// A component qualifies only if its default flag is not 1 and its UPT_DT is before the
			// cutoff. In addition, no report data, report instance data or history component row
			// of the tenant may refer to it. Removing reports and definitions first therefore
			// frees more components in the same run.
			sbDelete.append("WHERE  CD.TID = ? AND CD.COMP_DEFAULT_FLAG_FG != 1 ");
			sbDelete.append("AND    CD.COMP_DEFINITION_ID NOT IN (SELECT COMP_DEFINITION_ID FROM TBL_REPORT_DATA WHERE TID = ? ) ");
			sbDelete.append("AND    CD.COMP_DEFINITION_ID NOT IN (SELECT COMP_DEFINITION_ID FROM TBL_RG_REPORT_DATA_INST WHERE TID = ? ) ");
			sbDelete.append("AND    CD.COMP_DEFINITION_ID NOT IN (SELECT COMP_DEFINITION_ID FROM TBL_REPORT_HISTORY_COMP WHERE TID = ? ) ");
			sbDelete.append("AND    CD.UPT_DT < " + this.getSQLFuncFormatColDate("'" + strNewDate + "'"));
			psSelComp = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			int iCounter = 1;
			// The four tids bind the outer TID and then the three NOT IN subqueries, in order.
			psSelComp.setInt(iCounter++, tid);
			psSelComp.setInt(iCounter++, tid);
			psSelComp.setInt(iCounter++, tid);
			psSelComp.setInt(iCounter++, tid);
			rsComp = psSelComp.executeQuery();
			boolean componentsFound = false;
			int batchSize = 0;
			// Batches are flushed and committed every 2000 components, which bounds the memory
			// each batch holds and the size of each transaction.
			final int maxBatchSize = 2000;
			while (rsComp.next())
			{
				// The counter is incremented before binding, so the flush fires right after the
				// 2000th component's rows are queued.
				batchSize++;
				int compDefnId = rsComp.getInt("COMP_DEFINITION_ID");	
				componentsFound = true;
				// Now delete the component from all the necessary tables 
				iCounter = 1;
				psDelColMap.setInt(iCounter++, tid);
				psDelColMap.setInt(iCounter++, compDefnId);
				psDelColMap.addBatch(); 

				iCounter = 1;
				psDelRstVal.setInt(iCounter++, tid);
				psDelRstVal.setInt(iCounter++, compDefnId);
				psDelRstVal.addBatch();

				iCounter = 1;
				psDelPerm.setInt(iCounter++, tid);
				psDelPerm.setInt(iCounter++, compDefnId);
				psDelPerm.addBatch();

				iCounter = 1;
				psDelEntity.setInt(iCounter++, tid);
				psDelEntity.setInt(iCounter++, compDefnId);
				psDelEntity.addBatch();
				
				iCounter = 1;
				psDelDefn.setInt(iCounter++, tid);
				psDelDefn.setInt(iCounter++, compDefnId);
				psDelDefn.addBatch();
				
				// The flush order mirrors the statement order, leaving TBL_COMPONENT_DEFINITION
				// last within each chunk. clearBatch readies each statement for the next chunk.
				// commitTransaction then makes the chunk permanent, so a later failure cannot undo
				// earlier chunks.
				if (batchSize >= maxBatchSize)
				{
					psDelColMap.executeBatch();
					psDelColMap.clearBatch();
					
					psDelRstVal.executeBatch();
					psDelRstVal.clearBatch();
					
					psDelPerm.executeBatch();
					psDelPerm.clearBatch();
					
					psDelEntity.executeBatch();
					psDelEntity.clearBatch();
					
					psDelDefn.executeBatch();
					psDelDefn.clearBatch();
					
					batchSize = 0;
					this.commitTransaction();
				} 
			}
			
			// Sends the last partial chunk. Example: 4500 components flush and commit at 2000 and
			// at 4000, and the remaining 500 are executed here but not committed by this method.
			// With exactly 4000 the flag is still true and the batches here are empty.
			if (componentsFound)
			{
				psDelColMap.executeBatch();
				psDelRstVal.executeBatch();
				psDelPerm.executeBatch();
				psDelEntity.executeBatch();
				psDelDefn.executeBatch(); 
			} 
		} 
		catch (SQLException e)
		{
			// A failure raises the fatal exception, but chunks committed before it stay deleted.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupComponents()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupComponents(). ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally 
		{ 
			this.close(rsComp);
			this.close(psSelComp);
			this.close(psDelColMap);
			this.close(psDelRstVal);
			this.close(psDelPerm);
			this.close(psDelEntity);
			this.close(psDelDefn);
		}
	}
	
	
	/**
	 * This method will run through the Style table and remove any that are not in use and are not the default. 
	 *
	 * @param tid int
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void cleanupStyles(int tid) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psDelPerm = null; 
		LoggableStatement psDelDefn = null;
		LoggableStatement psSelStyle = null;
		ResultSet rsStyle = null;
		StringBuilder sbDelete = null;
		try
		{ 
			// prepare the delete queries, 1 for each table 
			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_STYLE_PERMISSIONS ");
			sbDelete.append("WHERE TID = ? AND STYLE_DEFINITION_ID = ?");
			psDelPerm = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_STYLE_DEFINITION ");
			sbDelete.append("WHERE TID = ? AND STYLE_DEFINITION_ID = ?");
			psDelDefn = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			// select the unused styles, then delete them in batches
			sbDelete = new StringBuilder();
			sbDelete.append("SELECT SD.STYLE_DEFINITION_ID ");
			sbDelete.append("FROM   TBL_STYLE_DEFINITION SD ");
			// A style qualifies when its default flag is 0, no component of the tenant uses it,
			// and no other style refers to it. The <> condition ignores self-references, so a
			// style that points at itself still qualifies. No age cutoff applies. Running
			// cleanupComponents first lets the styles of just-deleted components qualify.
			sbDelete.append("WHERE  SD.TID = ? AND SD.STYLE_DEF_DEFAULT_FLAG_FG = 0 ");
			sbDelete.append("AND    SD.STYLE_DEFINITION_ID NOT IN (SELECT STYLE_DEFINITION_ID FROM TBL_COMPONENT_DEFINITION WHERE TID = ?) ");
			sbDelete.append("AND    SD.STYLE_DEFINITION_ID NOT IN (SELECT STYLE_DEFINITION_REF_STYLE_ID FROM TBL_STYLE_DEFINITION WHERE TID = ? AND STYLE_DEFINITION_REF_STYLE_ID <> STYLE_DEFINITION_ID) ");
			psSelStyle = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			int iCounter = 1;
			// The tids bind the outer TID and then both subqueries.
			psSelStyle.setInt(iCounter++, tid);
			psSelStyle.setInt(iCounter++, tid);
			psSelStyle.setInt(iCounter++, tid);
			rsStyle = psSelStyle.executeQuery();
			boolean stylesFound = false;
			int batchSize = 0;
			// Styles are chunked at 5000 because only two small delete statements are queued per
			// style.
			final int maxBatchSize = 5000;
			while (rsStyle.next())
			{
				// run in batches of maxBatchSize
				batchSize++;
				int styleDefnId = rsStyle.getInt("STYLE_DEFINITION_ID");	
				stylesFound = true;
				// Now delete the style from all the necessary tables 
				iCounter = 1;
				psDelPerm.setInt(iCounter++, tid);
				psDelPerm.setInt(iCounter++, styleDefnId);
				psDelPerm.addBatch();
				
				iCounter = 1;
				psDelDefn.setInt(iCounter++, tid);
				psDelDefn.setInt(iCounter++, styleDefnId);
				psDelDefn.addBatch();
				
				// The same chunked flush as in cleanupComponents: permissions before definitions,
				// then clear, reset the count and commit.
				if (batchSize >= maxBatchSize)
				{
					psDelPerm.executeBatch();
					psDelPerm.clearBatch();
					
					psDelDefn.executeBatch();
					psDelDefn.clearBatch();
					
					batchSize = 0;
					this.commitTransaction();
				} 
			}
			
			// Executes the final partial chunk without committing it.
			if (stylesFound)
			{
				psDelPerm.executeBatch();
				psDelDefn.executeBatch(); 
			} 
		}  
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupStyles()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupStyles(). ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally 
		{ 
			this.close(rsStyle);
			this.close(psSelStyle);
			this.close(psDelPerm);
			this.close(psDelDefn);
		}
	}
	
	
	/**
	 * This method will run through the Widget table and remove any that are not in use and are not the default. 
	 *
	 * @param tid int
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void cleanupWidgets(int tid) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psDelSubEnt = null;
		LoggableStatement psDelWidgRef = null;  
		LoggableStatement psDelWidg = null;
		LoggableStatement psSelWidg = null;
		ResultSet rsWidg = null;
		StringBuilder sbDelete = null;
		try
		{
			sbDelete = new StringBuilder();
			// Each widget is removed from substitution entities and widget references before the
			// TBL_WIDGET row itself.
			sbDelete.append("DELETE TBL_SUBSTITUTION_ENTITIES WHERE");
			sbDelete.append(" TID = ? AND WIDGET_ID = ?");
			psDelSubEnt = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE TBL_WIDGET_REFERENCE WHERE");
			sbDelete.append(" TID = ? AND WIDGET_ID = ?");
			psDelWidgRef = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE TBL_WIDGET WHERE"); 
			sbDelete.append(" TID = ? AND WIDGET_ID = ?");
			psDelWidg = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			// select the unused widgets, then delete them in batches
			sbDelete = new StringBuilder();
			sbDelete.append("SELECT WD.WIDGET_ID ");
			sbDelete.append("FROM   TBL_WIDGET WD ");
			// A widget qualifies when its default flag is 0 and no style of the tenant names it in
			// WIDGET_ID, with no age cutoff. Running cleanupStyles first frees the widgets of
			// removed styles.
			sbDelete.append("WHERE  WD.TID = ? AND WD.WIDGET_DEFAULT_FLAG_FG = 0 "); 
			sbDelete.append("AND    WD.WIDGET_ID NOT IN (SELECT WIDGET_ID FROM TBL_STYLE_DEFINITION WHERE TID = ? ) ");
			psSelWidg = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			int iCounter = 1;
			psSelWidg.setInt(iCounter++, tid);
			psSelWidg.setInt(iCounter++, tid);
			rsWidg = psSelWidg.executeQuery();
			boolean widgetsFound = false;
			int batchSize = 0;
			// Widgets are chunked at 3333 entries, flushed child-first and committed like the
			// other cleanups.
			final int maxBatchSize = 3333;
			while (rsWidg.next())
			{ 
				// run in batches of maxBatchSize.
				batchSize++;
				int widgetId = rsWidg.getInt("WIDGET_ID");	
				widgetsFound = true;
				// Now delete the widget from all the necessary tables 
				iCounter = 1;
				psDelSubEnt.setInt(iCounter++, tid);
				psDelSubEnt.setInt(iCounter++, widgetId);
				psDelSubEnt.addBatch(); 
				
				iCounter = 1;
				psDelWidgRef.setInt(iCounter++, tid);
				psDelWidgRef.setInt(iCounter++, widgetId);
				psDelWidgRef.addBatch();
				
				iCounter = 1;
				psDelWidg.setInt(iCounter++, tid);
				psDelWidg.setInt(iCounter++, widgetId);
				psDelWidg.addBatch();
				
				if (batchSize >= maxBatchSize)
				{
					psDelSubEnt.executeBatch();
					psDelSubEnt.clearBatch();
					
					psDelWidgRef.executeBatch();
					psDelWidgRef.clearBatch();
					
					psDelWidg.executeBatch();
					psDelWidg.clearBatch();
					
					batchSize = 0;
					this.commitTransaction();
				} 
			}
			
			// Sends the final partial chunk and leaves it uncommitted.
			if (widgetsFound)
			{
				psDelSubEnt.executeBatch();
				psDelWidgRef.executeBatch();
				psDelWidg.executeBatch(); 
			} 
		}  
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupWidgets()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupWidgets(). ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		} 
		finally
		{
			this.close(rsWidg);
			this.close(psSelWidg);
			this.close(psDelSubEnt);
			this.close(psDelWidgRef);
			this.close(psDelWidg);
		}
	}

	/**
	 * This method has logic to update the StyleDataXML blob columns
	 * with a dummy value.
	 *
	 * @param tid
	 * @param repInstIds List<Integer>
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void cleanupStyleAndDataXML(int tid, List<Integer> repInstIds) throws VermilionNonFatalException, VermilionFatalException
	{
		// Do not proceed if report instances list is empty
		if (repInstIds.size() == 0)
			return;

		LoggableStatement ps = null;
		try
		{
			// Update query to remove StyleDataXML
			StringBuilder sbQry = new StringBuilder();
			// Only revision 1 of each instance's XML row is updated; other revisions keep their
			// blobs.
			sbQry.append("UPDATE TBL_RG_REPORT_XML SET");
			sbQry.append("    REPORT_PROPERTIES_BLOB = ?, ");
			sbQry.append("    REPORT_DATA_BLOB = ?, ");
			sbQry.append("    REPORT_PROPERTIES_TRANS_BLOB = ?, ");
			sbQry.append("    REPORT_DATA_TRANS_BLOB = ?, ");
			sbQry.append("    UPT_DT = ");
			// The fragment from getSQLFuncFormatDate must hold exactly one placeholder, because
			// the fifth value bound below is the current-date string. The tid and the instance ID
			// follow as parameters six and seven.
			sbQry.append(this.getSQLFuncFormatDate());
			sbQry.append(" ");
			sbQry.append("WHERE TID = ? ");
			sbQry.append("AND   REVISION_NB = 1 ");
			sbQry.append("AND   REPORT_INSTANCE_ID = ? ");
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());

			// execute the query in loop for each report instance
			for (int i = 0; i < repInstIds.size(); i++)
			{
				int repInstId = repInstIds.get(i).intValue();
				int counter = 1;
				// The four blob columns first receive DAOConstants.BLOB_DUMMY_VALUE through the
				// plain update.
				ps.setBytes(counter++, DAOConstants.BLOB_DUMMY_VALUE);
				ps.setBytes(counter++, DAOConstants.BLOB_DUMMY_VALUE);
				ps.setBytes(counter++, DAOConstants.BLOB_DUMMY_VALUE);
				ps.setBytes(counter++, DAOConstants.BLOB_DUMMY_VALUE);
				ps.setString(counter++, VRMUtility.getCurrentDate()); 
				ps.setInt(counter++, tid);
				ps.setInt(counter++, repInstId);
				// Executed once per instance rather than batched, because the affected row count
				// decides whether the blob columns are rewritten.
				int iFlgExec = ps.executeUpdate();

				// write blob columns separately
				if (iFlgExec > 0 )
				{
					// The column and value arrays are parallel, so each of the four columns gets
					// an empty string written through writeBlobColumns. whereValues binds
					// REPORT_INSTANCE_ID and then REVISION_NB 1, in placeholder order.
					String[] columns = {"REPORT_PROPERTIES_BLOB","REPORT_DATA_BLOB","REPORT_PROPERTIES_TRANS_BLOB","REPORT_DATA_TRANS_BLOB"};
					String[] values = {"","","",""};
					Integer[] whereValues = {new Integer(repInstId),new Integer(1)};
					this.writeBlobColumns(tid, "TBL_RG_REPORT_XML", columns, values, "REPORT_INSTANCE_ID = ? AND REVISION_NB = ?", whereValues);
				}

				// Commits after every instance, so an SQL error later in the list leaves the
				// earlier instances already blanked. An instance with no revision-1 row still
				// reaches this commit with nothing changed.
				dbCon.commit();
			}
		}
		catch (SQLException se)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupStyleAndDataXML()" + se.getMessage(), se);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupStyleAndDataXML(). ERROR: " + se.getMessage() + "; STATE: " + se.getSQLState() + "; CODE: " + se.getErrorCode(), se.getErrorCode());
		}
		finally
		{
			this.close(ps);
		}
	}


	/**
	 * This method has logic to clean up MIS event activity records older than
	 * the given number of years.
	 *
	 * @param tid
	 * @param expiryYears
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void cleanupWorkflowMIS(int tid, int expiryYears) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psMIS = null;

		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Obtain date expired given number of years
			Calendar cal = new GregorianCalendar();
			// Example: expiryYears 2 gives a cutoff two years before now, to the second. Zero
			// deletes everything scheduled before now, and a negative value moves the cutoff into
			// the future.
			cal.add(Calendar.YEAR, -expiryYears);
			Date dtExpireDate = cal.getTime();
			String strExpireDate = formatter.format(dtExpireDate);
			logManager.debug(VRMUtility.getTenancyPrefix(tid) + "MIS cleanup records for expiry date " +  strExpireDate + "." );

			// Delete all MIS records earlier than expired date		
			StringBuilder sbMIS = new StringBuilder();
			sbMIS.append("DELETE FROM TBL_MIS_EVENT_ACTIVITY ");
			sbMIS.append("WHERE TID = ? ");
			// Only SCHEDULE_DATE is tested. The cutoff is spliced in as a literal, so tid is the
			// single bound parameter.
			sbMIS.append("AND SCHEDULE_DATE < " + this.getSQLFuncFormatColDate("'" + strExpireDate + "'"));
			psMIS = new LoggableStatement(tid, dbCon, sbMIS.toString());

			int iCounter = 1;
			psMIS.setInt(iCounter++, tid);
			// A single set-based delete with no chunking. The row count is logged at info level
			// and not returned.
			int rows = psMIS.executeUpdate();
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "MIS cleanup removed " + rows + " records for expiry date " +  strExpireDate + ".");
		}
		catch (SQLException e)
		{
			String msg = VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupWorkflowMIS()" + e.getMessage();
			logManager.error(msg, e);
			// The same message, without the SQL state, is used for the log entry and for the
			// thrown exception.
			throw new VermilionFatalException(msg, e.getErrorCode());
		}
		finally
		{
			this.close(psMIS);
		}
	}

	
	
	/** 
	 * This method has logic to clean up Workflow Schedules which are in schedule status
	 * 3 or 6 and older then the given number of days.
	 *
	 * @param tid int
	 * @param expiryDays the number of days past the last update date of the schedule.
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void cleanupWorkflowSchedules(int tid, int expiryDays) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement psDel1   = null; 
		LoggableStatement psDel3   = null;
		LoggableStatement psDel4   = null;
		LoggableStatement psDel5   = null;
		LoggableStatement psDel6   = null;
		LoggableStatement psDel7   = null;
		LoggableStatement psDel8   = null;
		LoggableStatement psDel9   = null;
		LoggableStatement psDel10   = null;
		LoggableStatement psDel11  = null;
		LoggableStatement psDel12  = null;
		LoggableStatement psDel13  = null;  
		
		LoggableStatement psSel = null;
		LoggableStatement psDelTaskEntities = null;
		ResultSet rs = null;
		
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// Obtain expiry date given number of days
			Calendar cal = new GregorianCalendar();
			// Calendar.DATE subtracts whole days and keeps the time of day. With expiryDays 30 at
			// 09:15:00, the cutoff is 09:15:00 thirty days earlier.
			cal.add(Calendar.DATE, -expiryDays);
			Date dtANewDate = cal.getTime();
			String strNewDate = formatter.format(dtANewDate); 
			
			// remove TBL_WF_EMAIL_TASK_USER entries for the tasks of the schedule.
			StringBuilder sbDelete = new StringBuilder();
			// Task-level tables are reached through TBL_WF_TASKS by SCHEDULE_ID. They must be
			// emptied before the tasks themselves (psDel7) are deleted, or these subqueries would
			// match nothing.
			sbDelete.append("DELETE FROM TBL_WF_EMAIL_TASK_USER ");
			sbDelete.append("WHERE TID = ? ");
			sbDelete.append("AND TASK_ID IN (SELECT TASK_ID FROM TBL_WF_TASKS WHERE TID = ? AND SCHEDULE_ID = ?)");
			psDel1 = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_WF_TASK_DEPENDENCY ");
			sbDelete.append("WHERE TID = ? ");
			sbDelete.append("AND CHILD_TASK_ID IN (SELECT TASK_ID FROM TBL_WF_TASKS WHERE TID = ? AND SCHEDULE_ID = ?)"); 
			psDel3 = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_WF_PACKAGED_DOCUMENT "); 
			sbDelete.append("WHERE TID = ? ");
			sbDelete.append("AND TASK_ID IN (SELECT TASK_ID FROM TBL_WF_TASKS WHERE TID = ? AND SCHEDULE_ID = ?)");
			psDel4 = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_WF_TASK_HISTORY ");
			sbDelete.append("WHERE TID = ? ");
			sbDelete.append("AND TASK_ID IN (SELECT TASK_ID FROM TBL_WF_TASKS WHERE TID = ? AND SCHEDULE_ID = ?)");
			psDel5 = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_WF_OBLIGATION_TASK ");
			sbDelete.append("WHERE TID = ? ");
			sbDelete.append("AND TASK_ID IN (SELECT TASK_ID FROM TBL_WF_TASKS WHERE TID = ? AND SCHEDULE_ID = ?)");
			psDel6 = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_WF_TASK_ENTITY ");
			sbDelete.append("WHERE TID = ? ");
			sbDelete.append("AND TASK_ID IN (SELECT TASK_ID FROM TBL_WF_TASKS WHERE TID = ? AND SCHEDULE_ID = ?)");
			psDelTaskEntities = new LoggableStatement(tid, dbCon, sbDelete.toString());

			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_WF_TASKS ");
			sbDelete.append("WHERE TID = ? ");
			// The subquery on the same table still restricts the delete to the tasks of the bound
			// schedule.
			sbDelete.append("AND TASK_ID IN (SELECT TASK_ID FROM TBL_WF_TASKS WHERE TID = ? AND SCHEDULE_ID = ?)");
			psDel7 = new LoggableStatement(tid, dbCon, sbDelete.toString());

			// Clean up various schedule tables
			sbDelete = new StringBuilder();
			// These schedule-level tables are keyed directly by SCHEDULE_ID, and TBL_WF_SCHEDULE
			// itself (psDel13) goes last.
			sbDelete.append("DELETE FROM TBL_WF_GENERATE_TASK_LOG ");
			sbDelete.append("WHERE  TID = ? ");
			sbDelete.append("AND    SCHEDULE_ID = ?");
			psDel8 = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_WF_SCHEDULE_ENTITY_VALUE ");
			sbDelete.append("WHERE  TID = ? ");
			sbDelete.append("AND    SCHEDULE_ID = ?");
			psDel9 = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			sbDelete = new StringBuilder();
			// Unlike removeReportInstances, which only detaches obligation rows from an instance,
			// this removes them outright for each expired schedule.
			sbDelete.append("DELETE FROM TBL_WF_SCHEDULE_OBLIGATION ");
			sbDelete.append("WHERE  TID = ? ");
			sbDelete.append("AND    SCHEDULE_ID = ?");
			psDel10 = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_WF_SCHEDULE_PERMISSION ");
			sbDelete.append("WHERE  TID = ? ");
			sbDelete.append("AND    SCHEDULE_ID = ?");
			psDel11 = new LoggableStatement(tid, dbCon, sbDelete.toString());
			   
			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_WF_SCHEDULE_STATUS_HISTORY ");
			sbDelete.append("WHERE  TID = ? ");
			sbDelete.append("AND    SCHEDULE_ID = ?");
			psDel12 = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			sbDelete = new StringBuilder();
			sbDelete.append("DELETE FROM TBL_WF_SCHEDULE ");
			sbDelete.append("WHERE  TID = ? ");
			sbDelete.append("AND    SCHEDULE_ID = ?");
			psDel13 = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			// Select all expired schedules to delete, 
			// only those with schedule status 3 or 6.
			sbDelete = new StringBuilder();
			sbDelete.append("SELECT S.SCHEDULE_ID ");
			sbDelete.append("FROM   TBL_WF_SCHEDULE S ");
			sbDelete.append("WHERE  S.TID = ? ");  
			// Only schedules whose status code text is 3 or 6 and whose UPT_DT is before the
			// day-based cutoff are removed.
			sbDelete.append("AND    S.SCHEDULE_STATUS_CD IN ('3', '6') ");
			sbDelete.append("AND    S.UPT_DT < " + this.getSQLFuncFormatColDate("'" + strNewDate + "'")); 
			psSel = new LoggableStatement(tid, dbCon, sbDelete.toString());
			
			// Load the schedules, ready for deletion.
			int iCounter = 1;
			psSel.setInt(iCounter++, tid); 
			rs = psSel.executeQuery();
			boolean schedulesFound = false;
			int batchSize = 0;
			final int maxBatchSize = 768;
			while (rs.next())
			{
				batchSize++;
				int scheduleId = rs.getInt("SCHEDULE_ID");	
				schedulesFound = true;
				
				// first clean subordinate tables
				iCounter = 1;
				// The task-level statements take tid twice and then the schedule ID, while the
				// schedule-level ones take tid and the schedule ID.
				psDel1.setInt(iCounter++, tid); 
				psDel1.setInt(iCounter++, tid); 
				psDel1.setInt(iCounter++, scheduleId);
				psDel1.addBatch(); 
				
				iCounter = 1;
				psDel3.setInt(iCounter++, tid); 
				psDel3.setInt(iCounter++, tid); 
				psDel3.setInt(iCounter++, scheduleId);
				psDel3.addBatch(); 
				
				iCounter = 1;
				psDel4.setInt(iCounter++, tid); 
				psDel4.setInt(iCounter++, tid); 
				psDel4.setInt(iCounter++, scheduleId);
				psDel4.addBatch();
				
				iCounter = 1;
				psDel5.setInt(iCounter++, tid); 
				psDel5.setInt(iCounter++, tid); 
				psDel5.setInt(iCounter++, scheduleId);
				psDel5.addBatch();
				
				iCounter = 1;
				psDel6.setInt(iCounter++, tid); 
				psDel6.setInt(iCounter++, tid); 
				psDel6.setInt(iCounter++, scheduleId);
				psDel6.addBatch();
				
				iCounter = 1;
				psDelTaskEntities.setInt(iCounter++, tid); 
				psDelTaskEntities.setInt(iCounter++, tid); 
				psDelTaskEntities.setInt(iCounter++, scheduleId);
				psDelTaskEntities.addBatch();
				
				iCounter = 1;
				psDel7.setInt(iCounter++, tid); 
				psDel7.setInt(iCounter++, tid); 
				psDel7.setInt(iCounter++, scheduleId);
				psDel7.addBatch();

				// clean parent table. 
				iCounter = 1;
				psDel8.setInt(iCounter++, tid);
				psDel8.setInt(iCounter++, scheduleId);
				psDel8.addBatch();
				
				iCounter = 1;
				psDel9.setInt(iCounter++, tid);
				psDel9.setInt(iCounter++, scheduleId);
				psDel9.addBatch();
				
				iCounter = 1;
				psDel10.setInt(iCounter++, tid);
				psDel10.setInt(iCounter++, scheduleId);
				psDel10.addBatch();
				
				iCounter = 1;
				psDel11.setInt(iCounter++, tid);
				psDel11.setInt(iCounter++, scheduleId);
				psDel11.addBatch();
				
				iCounter = 1;
				psDel12.setInt(iCounter++, tid);
				psDel12.setInt(iCounter++, scheduleId);
				psDel12.addBatch();
				
				iCounter = 1;
				psDel13.setInt(iCounter++, tid);
				psDel13.setInt(iCounter++, scheduleId);
				psDel13.addBatch();
				
				// Executes Batches for max batch sizes only
				if (batchSize > maxBatchSize) 
				{
					psDel1.executeBatch();
					psDel1.clearBatch();

					psDel3.executeBatch();
					psDel3.clearBatch();

					psDel4.executeBatch();
					psDel4.clearBatch();

					psDel5.executeBatch();
					psDel5.clearBatch();

					psDel6.executeBatch();
					psDel6.clearBatch();
					
					psDelTaskEntities.executeBatch();
					psDelTaskEntities.clearBatch();

					psDel7.executeBatch();
					psDel7.clearBatch();

					psDel8.executeBatch();
					psDel8.clearBatch();
					
					psDel9.executeBatch();
					psDel9.clearBatch();
					
					psDel10.executeBatch();
					psDel10.clearBatch();
					
					psDel11.executeBatch();
					psDel11.clearBatch();
					
					psDel12.executeBatch();
					psDel12.clearBatch();
					
					psDel13.executeBatch();
					psDel13.clearBatch();

					batchSize = 0;
					this.commitTransaction();
				} 
			}
			
			// Execute the final batches remaining batches. 
			if (schedulesFound)
			{
				// Executes the accumulated batches in the same child-first order they were
				// prepared in. This block itself commits nothing.
				psDel1.executeBatch();

				psDel3.executeBatch();

				psDel4.executeBatch();

				psDel5.executeBatch();

				psDel6.executeBatch();
				
				psDelTaskEntities.executeBatch();

				psDel7.executeBatch();

				psDel8.executeBatch();
				
				psDel9.executeBatch();
				
				psDel10.executeBatch();
				
				psDel11.executeBatch();
				
				psDel12.executeBatch();
				
				psDel13.executeBatch();
			}
		}
		catch (SQLException e)
		{ 
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupComponents()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupComponents(). ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}  
		finally
		{
			// Closes the select and then every delete statement, on both success and failure.
			this.close(rs);
			this.close(psSel); 
			this.close(psDel1);
			this.close(psDel3);
			this.close(psDel4);  
			this.close(psDel5);  
			this.close(psDel6);
			this.close(psDelTaskEntities);
			this.close(psDel7); 
			this.close(psDel8);
			this.close(psDel9);
			this.close(psDel10);
			this.close(psDel11); 
			this.close(psDel12); 
			this.close(psDel13);  
		} 
	}


	/**
	 * This method has logic to clean up workflow temporary roles that are more than 24 hours old and no longer assigned to a task 
	 * or user.
	 *
	 * @param tid int
	 * @throws VermilionFatalException
	 */
	public void cleanupWorkflowTemporaryRoles(int tid) throws VermilionFatalException
	{
		LoggableStatement psDel = null;
		try
		{
			StringBuilder sbDelete = new StringBuilder();

			// First removes user-to-role links for non-system roles last updated more than 1440
			// minutes (24 hours) ago, where no task of the tenant holds the role as its current
			// role. It must run before the second statement, which deletes only roles with no
			// TBL_USER_ROLE row left.
			sbDelete.append("DELETE TBL_USER_ROLE ");
			sbDelete.append("WHERE TBL_USER_ROLE.TID = ? ");
			sbDelete.append("AND TBL_USER_ROLE.ROLE_ID IN ");
			sbDelete.append("(SELECT TBL_ROLE.ROLE_ID ");
			sbDelete.append(" FROM TBL_ROLE ");
			sbDelete.append(" WHERE TBL_ROLE.TID = ? ");
			// ROLE_TYPE_SYSTEM is concatenated into the SQL, so roles of that type are never
			// touched by either statement.
			sbDelete.append(" AND TBL_ROLE.ROLE_TYPE_FG <> " + CommonConstants.ROLE_TYPE_SYSTEM + " ");
			// getCurrentTimeMinusMinutes is called separately for each statement, so the two
			// cutoffs can differ by the time elapsed between them.
			sbDelete.append(" AND TBL_ROLE.UPT_DT < " + this.getSQLFuncFormatColDate("'" + this.getCurrentTimeMinusMinutes(tid, 1440) + "'") + " ");
			sbDelete.append(" AND NOT EXISTS (SELECT NULL ");
			sbDelete.append("     FROM   TBL_WF_TASKS ");
			sbDelete.append("     WHERE  TBL_WF_TASKS.TID = ? ");
			sbDelete.append("     AND    TBL_WF_TASKS.CURRENT_ROLE_ID = TBL_ROLE.ROLE_ID)) ");
			psDel = new LoggableStatement(tid, dbCon, sbDelete.toString());

			int iCounter = 1;
			// Binds tid for TBL_USER_ROLE, TBL_ROLE and TBL_WF_TASKS, in their order of
			// appearance.
			psDel.setInt(iCounter++, tid);
			psDel.setInt(iCounter++, tid);
			psDel.setInt(iCounter++, tid);
			psDel.executeUpdate();
			// Each statement is closed and nulled right after use, so the finally block closes at
			// most one statement that is still open after a failure.
			psDel.close();
			psDel = null;

			sbDelete = new StringBuilder();
			// Deletes the qualifying roles themselves once no user link remains and no task uses
			// them as its current role. The age and system-type conditions match the first
			// statement.
			sbDelete.append("DELETE TBL_ROLE ");
			sbDelete.append("WHERE TBL_ROLE.TID = ? ");
			sbDelete.append("AND TBL_ROLE.ROLE_TYPE_FG <> " + CommonConstants.ROLE_TYPE_SYSTEM + " ");
			sbDelete.append("AND  TBL_ROLE.UPT_DT < " + this.getSQLFuncFormatColDate("'" + this.getCurrentTimeMinusMinutes(tid, 1440) + "'") + " ");
			sbDelete.append("AND NOT EXISTS (SELECT NULL ");
			sbDelete.append("    FROM   TBL_USER_ROLE ");
			sbDelete.append("    WHERE  TBL_USER_ROLE.TID = ? ");
			sbDelete.append("    AND    TBL_USER_ROLE.ROLE_ID = TBL_ROLE.ROLE_ID) ");
			sbDelete.append("AND NOT EXISTS (SELECT NULL ");
			sbDelete.append("    FROM   TBL_WF_TASKS ");
			sbDelete.append("    WHERE  TBL_WF_TASKS.TID = ? ");
			sbDelete.append("    AND    TBL_WF_TASKS.CURRENT_ROLE_ID = TBL_ROLE.ROLE_ID) ");
			
			psDel = new LoggableStatement(tid, dbCon, sbDelete.toString());

			iCounter = 1;
			// The tids bind TBL_ROLE, the TBL_USER_ROLE subquery and the TBL_WF_TASKS subquery, in
			// that order.
			psDel.setInt(iCounter++, tid);
			psDel.setInt(iCounter++, tid);
			psDel.setInt(iCounter++, tid);
			psDel.executeUpdate();
			psDel.close();
			psDel = null;

		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupWorkflowTemporaryRoles()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL error in VRSCleanupDAO.cleanupWorkflowTemporaryRoles(). ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			this.close(psDel);
		}
	}
}

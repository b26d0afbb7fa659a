/*
 * Builds the list of active report definitions of a tenant that a given user may see. The main
 * query left-joins the owner and last modifier names and skips definitions whose
 * REP_DELETE_AFTER_NUM_NB is -1. For each definition a second statement, prepared once and rebound
 * per row, reads the user's permission flags through their roles; the highest flag becomes the
 * definition's permission, and definitions where it is 0 are left out. No definitions for the
 * tenant gives a non-fatal 8504, a non-numeric user or definition id gives a fatal 14104, and
 * other SQL errors give a fatal code 10.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnViewData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportDefnListDAO extends AbstractRelationalDAO{

	private static Log log =
		LogFactory.getLog(ReportDefnListDAO.class);

	public ReportDefnListDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * strUserID must be numeric; the result is the list held by ReportDefnListData, holding only
	 * definitions with a non-zero permission flag.
	 */
	public ArrayList<ReportDefnViewData> findByCriteria(int tid,String strUserID)
			throws VermilionNonFatalException,VermilionFatalException{
		log.debug("In findByCriteria() of ReportDefnListDAO");

		ReportDefnViewData          mReportDefnVD      = null;
		ReportDefnListData         mReportDefnLD      = null;
		LoggableStatement   psGetReportDefns        = null;
		LoggableStatement   psGetPerms              = null;
		ResultSet           rsGetReportDefns        = null;
		ResultSet           rsGetPerms              = null;
		StringBuilder       sbQry                   = null;
		SimpleDateFormat    formatter               = null;
		// counter is reset to 1 before each bind sequence, since both statements reuse it for
		// placeholder positions.
		int recCount=0, counter=1,iMaxPerm=0;

		mReportDefnLD = new ReportDefnListData();

		try{
			sbQry = new StringBuilder();
			sbQry.append("SELECT RD.REPORT_DEFINITION_ID, ");
			sbQry.append("       RD.REPORT_NAME_NM, ");
			sbQry.append("       RD.REPORT_DEFINITION_CODE_CD, ");
			sbQry.append("       UR.USER_NM, ");
			sbQry.append("       RD.REP_RELEASE_TAG_CD, ");
			sbQry.append("       RD.LOCKCOUNT, ");
			sbQry.append("       RD.REP_DELETE_AFTER_NUM_NB, ");
			sbQry.append("       UR2.USER_NM UPT_USER, ");
			sbQry.append("       RD.MODIFIEDBY_ID, ");
			sbQry.append("       RD.UPT_DT ");
			sbQry.append("FROM   TBL_REPORT_DEFINITION RD ");
			// Outer joins keep definitions whose owner or modifier has no TBL_USER row; those
			// names then come back as null.
			sbQry.append("       LEFT OUTER JOIN TBL_USER UR ");
			sbQry.append("       ON RD.REPORT_OWNER_ID = UR.USER_ID ");
			sbQry.append("       LEFT OUTER JOIN TBL_USER UR2 ");
			sbQry.append("       ON RD.MODIFIEDBY_ID = UR2.USER_ID ");
			sbQry.append("WHERE  RD.TID = ? ");
			//Retrieve only those entries that are active, not deleted
			sbQry.append("AND    RD.REP_DELETE_AFTER_NUM_NB <> -1 ");

			// Both statements are prepared before any row is read so the permission statement can
			// be rebound and executed once per definition inside the loop.
			psGetReportDefns = new LoggableStatement(tid,dbCon,sbQry.toString());

			//Get the list of permissions
			sbQry = new StringBuilder();
			sbQry.append("SELECT REPORT_PERMISSIONS_FG ");
			sbQry.append("FROM   TBL_REPORT_PERMISSIONS PERM, ");
			sbQry.append("       TBL_USER_ROLE USERROLE ");
			sbQry.append("WHERE  PERM.TID = ? ");
			// The user reaches permissions only through roles, so a user with several roles can
			// get several rows for one definition.
			sbQry.append("AND    USERROLE.TID = ? ");
			sbQry.append("AND    USERROLE.ROLE_ID = PERM.ROLE_ID ");
			sbQry.append("AND    USERROLE.USER_ID = ? ");
			sbQry.append("AND    PERM.REPORT_DEFINITION_ID = ? ");
			// Descending order puts the largest flag first, for example rows 3 and 1 give 3, so
			// reading one row is enough.
			sbQry.append("ORDER BY REPORT_PERMISSIONS_FG DESC");

			psGetPerms = new LoggableStatement(tid,dbCon,sbQry.toString());

			// sbQry now holds the permission query, so that is the text logged here, not the
			// definition query.
			log.debug("The retrieve Report Definition list query: " + sbQry.toString());

			//Retrieve REPORT_DEFINITION table
			counter=1;
			psGetReportDefns.setInt(counter++,tid);
			rsGetReportDefns = psGetReportDefns.executeQuery();
			// One formatter serves every row; the pattern matches the text form of UPT_DT read as
			// a string below.
			formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

			while(rsGetReportDefns.next()){
				// recCount includes definitions later dropped for lack of permission, so a user
				// with no rights gets an empty list rather than the 8504 exception.
				recCount++;
				mReportDefnVD = new ReportDefnViewData();
				mReportDefnVD.setStrReportDefnID(
						emptyStringToNull(rsGetReportDefns.getString("REPORT_DEFINITION_ID")));
				mReportDefnVD.setStrReportDefnName(
						emptyStringToNull(rsGetReportDefns.getString("REPORT_NAME_NM")));
				mReportDefnVD.setStrReportDefnCode(
						emptyStringToNull(rsGetReportDefns.getString("REPORT_DEFINITION_CODE_CD")));
				mReportDefnVD.setStrReportOwner(
						emptyStringToNull(rsGetReportDefns.getString("USER_NM")));
				mReportDefnVD.setStrReleaseTag(
						emptyStringToNull(rsGetReportDefns.getString("REP_RELEASE_TAG_CD")));
				mReportDefnVD.setStrLockedCount(
						emptyStringToNull(rsGetReportDefns.getString("LOCKCOUNT")));
				mReportDefnVD.setDeleteAfterMonths(
						emptyStringToNull(rsGetReportDefns.getString("REP_DELETE_AFTER_NUM_NB")));
				mReportDefnVD.setUptUserName(
						emptyStringToNull(rsGetReportDefns.getString("UPT_USER")));
				// JDBC getInt returns 0 for a SQL NULL, so a definition never modified gets
				// modifier id 0.
				mReportDefnVD.setUptUserId(rsGetReportDefns.getInt("MODIFIEDBY_ID"));

				// DateFormat.parse reads only as much text as the pattern needs, so trailing
				// fractional seconds are ignored; text that does not fit is silently skipped and
				// the date stays unset.
				try{
					String strUptDt = emptyStringToNull(rsGetReportDefns.getString("UPT_DT"));
					//A missing update date is left unset
					if(strUptDt != null)
						mReportDefnVD.setDtUptDt(formatter.parse(strUptDt));
				}catch(ParseException pex){ }

				//Retrieve the Permissions
				counter=1;
				psGetPerms.setInt(counter++,tid);
				psGetPerms.setInt(counter++,tid);
				// The user id is parsed on every row, so a non-numeric value fails on the first
				// definition, but is never checked when the tenant has no definitions.
				psGetPerms.setInt(counter++,Integer.parseInt(strUserID));
				psGetPerms.setInt(counter++,
						Integer.parseInt(mReportDefnVD.getStrReportDefnID()));
				//As order is based on REPORT_PERMISSIONS_FG descending, needs
				//only top record
				psGetPerms.setFetchSize(1);
				rsGetPerms = psGetPerms.executeQuery();
				//are permissions granted at all?
				iMaxPerm = 0;
				// No matching row means no role of the user grants anything, and the flag stays 0.
				if(rsGetPerms.next()){
					iMaxPerm = rsGetPerms.getInt("REPORT_PERMISSIONS_FG");
				}
				// The result set is closed before the next execution of the same statement and
				// nulled so finally does not close it again.
				rsGetPerms.close();
				rsGetPerms = null;

				//set the permission
				mReportDefnVD.setStrPermissionFlg(String.valueOf(iMaxPerm));
				// The flag is compared as text, so only exactly 0 is excluded; any other value,
				// negative ones included, keeps the definition.
				if(!mReportDefnVD.getStrPermissionFlg().equalsIgnoreCase("0"))
					mReportDefnLD.add(mReportDefnVD);
			}

			// Only an empty definition table for the tenant triggers this; permission filtering
			// never does.
			if(recCount == 0){
				log.info(VRMUtility.getTenancyPrefix(tid) +
						"No Report Definitions Found in database using findbyCriteria()");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
						"No Report Definitions Found", 8504);
			}
		}catch(SQLException e){
			// Code 8504 becomes non-fatal, any other SQL error becomes fatal code 10.
			if(e.getErrorCode() == 8504){
				log.info(VRMUtility.getTenancyPrefix(tid) +
						"SQLException in: findByCriteria() method of" +
						"com.tordanor.vrs.reportdefinition.biz.db." +
						"ReportDefnListDAO " +
						"Error Message: "  + e.getMessage()
						+"SQL state: " + e.getSQLState()
						+"Error code: [" + e.getErrorCode() + "]");
				throw new VermilionNonFatalException(
						VRMUtility.getTenancyPrefix(tid) +
						"SQLException in: findByCriteria() method of " +
						"com.tordanor.vrs.reportdefinition.biz.db." +
						"ReportDefnListDAO " +
						"Error Message: " + e.getMessage()
						+"SQL state: " + e.getSQLState()
						+"Error code: [" + e.getErrorCode() + "]",
						8504);
			}else{
				log.error(VRMUtility.getTenancyPrefix(tid) +
						"SQLException in: findByCriteria() method of" +
						"com.tordanor.vrs.reportdefinition.biz.db." +
						"ReportDefnListDAO" +
						"Error Message: " + e.getMessage()
						+ "SQL state: " + e.getSQLState()
						+ "Error code: ["+ e.getErrorCode() + "]", e);
				throw new VermilionFatalException(
						VRMUtility.getTenancyPrefix(tid) +
						"SQL Error while in findbyCriteria() method" +
						"of com.tordanor.vrs.reportdefinition.biz.db." +
						"ReportDefnListDAO" + " Error Message =>" + e.getMessage()
						+ "SQL state: " + e.getSQLState()
						+"Error code: [" + e.getErrorCode() + "]",
						10);
			}
		}catch(NumberFormatException e){
			//Handle NumberFormatException
			log.info(VRMUtility.getTenancyPrefix(tid) +
					"NumberFormatException in ReportDefnListDAO.findByCriteria "
					+ e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
					"NumberFormatException in " +
					"of com.tordanor.vrs.reportdefinition.biz.db." +
					"ReportDefnListDAO.findByCriteria " +e.getMessage(),
					14104,e);
		} finally{
			// Each close runs in its own try so a failure on one does not stop the others from
			// closing.
			if(rsGetReportDefns != null){
				try{
					rsGetReportDefns.close();
				}catch(SQLException se) { }
			}

			if(psGetReportDefns != null){
				try{
					psGetReportDefns.close();
				}catch(SQLException se) { }
			}

			if(rsGetPerms != null){
				try{
					rsGetPerms.close();
				}catch(SQLException se) { }
			}

			if(psGetPerms != null){
				try{
					psGetPerms.close();
				}catch(SQLException se) { }
			}
		}
		//Return the report def list
		return mReportDefnLD.getAlReports();
	}

}

/*
 * Reads and writes per-report-instance entity rows in TBL_RG_REPORT_ENTITY_INST for one tenant.
 * findByCriteria accepts either a component definition, which it first resolves to a report
 * instance id through TBL_RG_REPORT_DATA_INST, or a report instance id given as text. It returns
 * that instance's rows whose COMP_DEFINITION_ID is 0. createByCriteria inserts one row per input
 * element. For elements with no component definition it first fills in the data instance id from
 * TBL_COMPONENT_ENTITIES, and it sets the key-entity flag only for entities already recorded in
 * TBL_RG_KEY_ENTITY for the same report instance.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RGReportEntityInstanceDAO extends AbstractRelationalDAO {

    private static Log log = LogFactory.getLog(RGReportEntityInstanceDAO.class);

    /**
     * Constructor.
     * 
     * @param dbCon
     *            database connection object
     * 
     * @throws VermilionFatalException
     *             on any unrecoverable exception.
     * 
     */
    public RGReportEntityInstanceDAO(Connection dbCon) throws VermilionFatalException {

	// The connection is kept by the parent and shared by both methods; nothing here commits or
	// closes it.
	super(dbCon);// call parent
    }

    /**
     * Finds a list of Report Entities by Report Instance ID.
     * 
     * @param tid
     *            the tenant id.
     * @param objInfo
     *            a CompDefnData object or the report instance ID as a String
     * @return result details, wrapped inside a data object.
     * @throws VermilionNonFatalException
     *             for all recoverable exceptions.
     * @throws VermilionFatalException
     *             for all unrecoverable exceptions.
     */
    public ReportEntityInstanceListData findByCriteria(int tid, Object objInfo)
	    throws VermilionNonFatalException, VermilionFatalException {
	log.info(VRMUtility.getTenancyPrefix(tid) + "In findByCriteria() of RGReportEntityInstanceDAO ");
	LoggableStatement psGetEntityData = null;
	ResultSet rsGetEntityData = null;

	LoggableStatement psA = null;
	ResultSet rsA = null;

	String strRepInstID = null;
	StringBuilder sbQry = null;
	CompDefnData compData = null;

	ReportEntityInstanceListData mRepInstEntityLD = new ReportEntityInstanceListData();
	ReportEntityInstanceData mRepInstEntityData = null;
	int iCounter = 1;
	try {

	    // validate inputs
	    if (objInfo instanceof CompDefnData) {
		compData = (CompDefnData) objInfo;
	    } else {
		// Any argument other than a CompDefnData is cast to String. A null becomes a null id,
		// which yields an empty list below. Any other type throws ClassCastException, which is not
		// caught here.
		strRepInstID = (String) objInfo;
	    }

	    sbQry = new StringBuilder();
	    sbQry.append("SELECT ");
	    sbQry.append("      REPORT_INSTANCE_ID,");
	    sbQry.append("      DATA_INSTANCE_ID,");
	    sbQry.append("      ENTITY_ID,");
	    sbQry.append("      ENTITY_ROW_ID,");
	    sbQry.append("      MODIFIEDBY_ID,");
	    sbQry.append("      UPT_DT,");
	    sbQry.append("      LOCKCOUNT ");
	    sbQry.append("FROM  TBL_RG_REPORT_ENTITY_INST ");
	    sbQry.append("WHERE TID = ? ");
	    sbQry.append("AND   REPORT_INSTANCE_ID = ? ");
	    // Only rows with COMP_DEFINITION_ID 0 are returned, so rows inserted with a component
	    // definition are not listed.
	    sbQry.append("AND   COMP_DEFINITION_ID = 0 ");
	    log.info(VRMUtility.getTenancyPrefix(tid)
		    + "The Report Entity Instance data retrieval : " + sbQry.toString());

	    String sRepInstQry = " SELECT REPORT_INSTANCE_ID FROM TBL_RG_REPORT_DATA_INST "
		    + " WHERE TID = ? AND COMP_DEFINITION_ID = ? ";

	    // The component definition id string must parse as an int, or a NumberFormatException
	    // propagates uncaught. If several rows match, the last REPORT_INSTANCE_ID read wins: rows
	    // 101 then 205 give 205. With no row the id stays null.
	    if (compData != null) {
		psA = new LoggableStatement(tid, dbCon, sRepInstQry);
		psA.setInt(iCounter++, tid);
		psA.setInt(iCounter++, Integer.parseInt(compData.getStrCompDefnID()));

		rsA = psA.executeQuery();
		while (rsA.next()) {
		    int iRepInstId = rsA.getInt("REPORT_INSTANCE_ID");
		    strRepInstID = iRepInstId + "";
		}

		if (rsA != null) {
		    rsA.close();
		}
		if (psA != null) {
		    psA.close();
		}
	    }

	    // This early return skips the second query and hands back an empty, non-null list; the
	    // finally block still closes the lookup objects.
	    if (strRepInstID == null) {
		return mRepInstEntityLD;
	    }

	    // iCounter must be reset because the lookup above may have advanced it to 3.
	    psGetEntityData = new LoggableStatement(tid, dbCon, sbQry.toString());
	    iCounter = 1;
	    psGetEntityData.setInt(iCounter++, tid);
	    // A text id that is not numeric throws NumberFormatException, which is not an SQLException
	    // and so passes through uncaught.
	    psGetEntityData.setInt(iCounter++, Integer.parseInt(strRepInstID));

	    rsGetEntityData = psGetEntityData.executeQuery();

	    iCounter = 0;

	    // Each row becomes a new data object appended in result order. An instance with no
	    // matching rows gives an empty list.
	    while (rsGetEntityData.next()) {
		mRepInstEntityData = new ReportEntityInstanceData();
		mRepInstEntityData.setReportInstID(rsGetEntityData.getInt("REPORT_INSTANCE_ID"));
		mRepInstEntityData.setDataInstanceID(rsGetEntityData.getInt("DATA_INSTANCE_ID"));
		mRepInstEntityData.setEntityID(rsGetEntityData.getInt("ENTITY_ID"));
		mRepInstEntityData.setEntityRowID(rsGetEntityData.getInt("ENTITY_ROW_ID"));
		mRepInstEntityData.setIModifdByID(rsGetEntityData.getInt("MODIFIEDBY_ID"));
		mRepInstEntityData.setDtUptDt(rsGetEntityData.getDate("UPT_DT"));
		mRepInstEntityData.setILockCount(rsGetEntityData.getInt("LOCKCOUNT"));

		mRepInstEntityLD.addEntityInstData(mRepInstEntityData);
	    }

	} catch (SQLException e) {
	    String msg = VRMUtility.getTenancyPrefix(tid)
		    + "SQLException in: findByCriteria() method of RGReportEntityInstanceDAO. ERROR: "
		    + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode()
		    + "]";
	    // Error code 8504 is reported as a recoverable error.
	    if (e.getErrorCode() == 8504) {
		log.info(msg);
		throw new VermilionNonFatalException(msg, 8504);
	    } else {
		log.error(msg, e);
		throw new VermilionFatalException(msg, 10);
	    }
	} finally {
	    // All four objects are closed here, including the lookup pair, whose earlier close was
	    // skipped if an exception struck first.
	    try {
		if (rsGetEntityData != null) {
		    rsGetEntityData.close();
		    rsGetEntityData = null;
		}

		if (psGetEntityData != null) {
		    psGetEntityData.close();
		    psGetEntityData = null;
		}
		if (rsA != null) {
		    rsA.close();
		    rsA = null;
		}

		if (psA != null) {
		    psA.close();
		    psA = null;
		}

	    } catch (SQLException se) {
		log.warn(VRMUtility.getTenancyPrefix(tid) + "[findByCriteria]"
			+ " Error closing SQL object. ");
	    }
	}

	log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting findByCriteria() of"
		+ " RGReportEntityInstanceDAO ");
	return mRepInstEntityLD;
    }

    /**
     * Stores entity instances for a particular report onto TBL_RG_REPORT_ENTITY_INST.
     * 
     * @param tid
     *            the tenant id.
     * @param mInputRepInstEntityListData
     *            input object which holds details to be saved.
     * @throws VermilionNonFatalException
     *             for all recoverable exceptions.
     * @throws VermilionFatalException
     *             for all unrecoverable exceptions.
     */
    public void createByCriteria(int tid,
	    ReportEntityInstanceListData mInputRepInstEntityListData)
	    throws VermilionNonFatalException, VermilionFatalException {
	log.info(VRMUtility.getTenancyPrefix(tid) + "In createByCriteria()"
		+ " of RGReportEntityInstanceDAO ");

	ReportEntityInstanceData mRepInstEntityData = null;
	LoggableStatement psInsertRepInstEntityData = null;
	LoggableStatement psDSTQry = null;
	ResultSet rsDSTQry = null;

	StringBuilder sbQry = null;
	StringBuilder sbDSTQry = null;
	int iCounter = 1;
	String strDate = null;
	// Holds the key flag for the element being processed; it is reset after every insert.
	int iKeyEntityFg = 0;

	try {

	    // A null list leaves this at 0, so the loop does not run and nothing is written.
	    int iEntities = 0;

	    // validate inputs
	    if (mInputRepInstEntityListData != null) {
		iEntities = mInputRepInstEntityListData.getSize();
	    }

	    for (int i = 0; i < iEntities; i++) {
		// Elements are handled in list order, each with its own lookups and insert. A failure
		// stops the loop, and rows already inserted are not undone here.
		mRepInstEntityData = mInputRepInstEntityListData.getFieldAt(i);

		/*
		 * Select the Data Instance ID for the instances associated with this
		 * particular entity.
		 */
		if (mRepInstEntityData.getCompDefnID() == 0) {
		    // The data instance id is looked up only for elements with no component definition,
		    // and the result is written back into the caller's object. A NULL DST_ID becomes 0
		    // through the database's null-replacement function. When several rows match the last
		    // wins, and with no row the element keeps the id it came with.
		    sbDSTQry = new StringBuilder();
		    sbDSTQry.append("SELECT " + getSQLFuncIsNull() + "(DST_ID, 0) AS"
			    + " DST_ID ");
		    sbDSTQry.append("FROM TBL_COMPONENT_ENTITIES ");
		    sbDSTQry.append("WHERE TID = ? ");
		    sbDSTQry.append("AND ENTITY_ID = ? ");
		    sbDSTQry.append("AND ENTITY_ROW_ID = ?");
		    log.info(VRMUtility.getTenancyPrefix(tid)
			    + "Selecting the DST_ID for the"
			    + " Instance : " + sbDSTQry.toString());
		    iCounter = 1;
		    psDSTQry = new LoggableStatement(tid, dbCon, sbDSTQry.toString());
		    psDSTQry.setInt(iCounter++, tid);
		    psDSTQry.setInt(iCounter++, mRepInstEntityData.getEntityID());
		    psDSTQry.setInt(iCounter++, mRepInstEntityData.getEntityRowID());
		    rsDSTQry = psDSTQry.executeQuery();
		    while (rsDSTQry.next()) {
			mRepInstEntityData.setDataInstanceID(rsDSTQry.getInt("DST_ID"));
		    }
		    if (rsDSTQry != null) {
			rsDSTQry.close();
		    }
		    psDSTQry.close();
		}

		// This check only tests whether any row exists for the entity in this report instance: one
		// or more rows set the flag to 1, none leave it 0.
		sbDSTQry = new StringBuilder();
		sbDSTQry.append("SELECT ENTITY_ID ");
		sbDSTQry.append("FROM TBL_RG_KEY_ENTITY ");
		sbDSTQry.append("WHERE TID = ? ");
		sbDSTQry.append("AND ENTITY_ID = ? ");
		sbDSTQry.append("AND REPORT_INSTANCE_ID = ?");
		log.info(VRMUtility.getTenancyPrefix(tid)
			+ "Selecting the ENTITY_ID for the entity_id and report_instance_id : "
			+ sbDSTQry.toString());
		iCounter = 1;
		psDSTQry = new LoggableStatement(tid, dbCon, sbDSTQry.toString());
		psDSTQry.setInt(iCounter++, tid);
		psDSTQry.setInt(iCounter++, mRepInstEntityData.getEntityID());
		psDSTQry.setInt(iCounter++, mRepInstEntityData.getReportInstID());
		rsDSTQry = psDSTQry.executeQuery();
		while (rsDSTQry.next()) {
		    iKeyEntityFg = 1;
		}
		if (rsDSTQry != null) {
		    rsDSTQry.close();
		}
		psDSTQry.close();

		sbQry = new StringBuilder();
		sbQry.append("INSERT INTO TBL_RG_REPORT_ENTITY_INST");
		sbQry.append("                    ( ");
		sbQry.append("                        TID,");
		sbQry.append("                        REPORT_INSTANCE_ID,");
		sbQry.append("                        DATA_INSTANCE_ID,");
		sbQry.append("                        COMP_DEFINITION_ID,");
		sbQry.append("                        ORIG_COMP_DEFINITION_ID,");
		sbQry.append("                        ENTITY_ID,");
		sbQry.append("                        ENTITY_ROW_ID,");
		sbQry.append("                        KEY_ENTITY_FG,");
		sbQry.append("                        MODIFIEDBY_ID,");
		sbQry.append("                        UPT_DT,");
		sbQry.append("                        LOCKCOUNT");
		sbQry.append("                    ) ");
		sbQry.append("            VALUES ");
		sbQry.append("                    (?,?,?,?,?,?,?,?,?,");
		// The date fragment wraps the tenth placeholder and must hold exactly one ?. Eleven values
		// are bound: tid, report instance, data instance, component definition, original component
		// definition, entity, entity row, key flag, modifier, date string and lock count.
		sbQry.append(getSQLFuncFormatDate());
		sbQry.append("                        ,?)");

		psInsertRepInstEntityData = new LoggableStatement(tid, dbCon, sbQry.toString());

		iCounter = 1;
		psInsertRepInstEntityData.setInt(iCounter++, tid);
		psInsertRepInstEntityData.setInt(iCounter++,
			mRepInstEntityData.getReportInstID());
		psInsertRepInstEntityData.setInt(iCounter++,
			mRepInstEntityData.getDataInstanceID());
		psInsertRepInstEntityData.setInt(iCounter++,
			mRepInstEntityData.getCompDefnID());

		// A zero or negative original component definition id is stored as SQL NULL rather than as
		// the number.
		if (mRepInstEntityData.getOrigCompDefnID() <= 0) {
		    psInsertRepInstEntityData.setNull(iCounter++, java.sql.Types.INTEGER);
		} else {
		    psInsertRepInstEntityData.setInt(iCounter++,
			    mRepInstEntityData.getOrigCompDefnID());
		}

		psInsertRepInstEntityData.setInt(iCounter++,
			mRepInstEntityData.getEntityID());
		psInsertRepInstEntityData
			.setInt(iCounter++, mRepInstEntityData.getEntityRowID());
		psInsertRepInstEntityData.setInt(iCounter++, iKeyEntityFg);
		psInsertRepInstEntityData.setInt(iCounter++,
			mRepInstEntityData.getIModifdByID());

		strDate = VRMUtility.getCurrentDate();
		psInsertRepInstEntityData.setString(iCounter++, strDate);
		psInsertRepInstEntityData.setInt(iCounter++,
			mRepInstEntityData.getILockCount());
		// Each element gets its own prepared statement, closed right after the insert; UPT_DT
		// comes from the current date string passed through the date function.
		int iFlgExec = psInsertRepInstEntityData.executeUpdate();
		log.debug("Insert into TBL_RG_REPORT_ENTITY_INST returned "
			+ iFlgExec);
		psInsertRepInstEntityData.close();
		// Clearing the flag keeps a key entity from passing its 1 to the next element, whose own
		// check may find no row.
		iKeyEntityFg = 0;

	    }
	} catch (SQLException e) {
	    String msg = VRMUtility.getTenancyPrefix(tid)
		    + "SQLException in: createbyCriteria() method of RGReportEntityInstanceDAO "
		    + "Error Message: " + e.getMessage() + " SQL state: "
		    + e.getSQLState() + " Error code: [" + e.getErrorCode() + "]";
	    // A duplicate-key failure is logged at info and raised as recoverable with code 4. Every
	    // other SQL error is logged with its stack trace and raised as fatal with code 10.
	    if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
		log.info(msg);
		throw new VermilionNonFatalException(msg, 4);
	    } else {
		log.error(msg, e);
		throw new VermilionFatalException(msg, 10);
	    }
	} finally {
	    // This closes whatever the last loop pass left open; a failure while closing is only
	    // logged, so an exception already in flight is kept.
	    try {
		if (rsDSTQry != null) {
		    rsDSTQry.close();
		}
		if (psDSTQry != null) {
		    psDSTQry.close();
		}
		if (psInsertRepInstEntityData != null) {
		    psInsertRepInstEntityData.close();
		}
	    } catch (SQLException e) {
		log.error(VRMUtility.getTenancyPrefix(tid) + "ERROR occured while"
			+ " closing connection, " + e.getMessage() + ". ErrorCode:"
			+ e.getErrorCode(), e);
	    }
	}
	log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting createByCriteria()"
		+ " of RGReportEntityInstanceDAO ");
    }

}

/*
 * Reads and writes key-entity data for one tenant through the connection passed to the parent DAO.
 * findByCriteria joins an entity's field values to its entity record to fetch the value of the
 * field flagged as key for one entity row. It returns a new object carrying that value and the
 * entity name. createByCriteria copies every entity linked to a report definition into
 * TBL_RG_KEY_ENTITY for one report instance. Every statement binds the tenant id first, and SQL
 * failures become the application's fatal or non-fatal exceptions.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The class presents methods for persistence of TBL_RG_KEY_ENTITY table.
 * 
 */
public class RGKeyEntityDAO extends AbstractRelationalDAO {

	private static Log log = LogFactory.getLog(RGKeyEntityDAO.class);

	/**
	 * Constructor.
	 * 
	 * @param dbCon
	 *            database connection object
	 * @throws VermilionFatalException
	 *             on any unrecoverable exception.
	 * 
	 */
	public RGKeyEntityDAO(Connection dbCon) throws VermilionFatalException {

		// The connection is held by the parent and used by every query here; no method in this
		// class closes it.
		super(dbCon);// call parent
	}

	/**
	 * Method to get key value from a Entity Data row.
	 * 
	 * @param tid
	 *            the tenant id.
	 * @param entityData
	 *            object which has key value details like Entity, Entity row etc.
	 * 
	 * @return updated object with key value.
	 * 
	 * @throws VermilionNonFatalException
	 *             for all recoverable exceptions.
	 * @throws VermilionFatalException
	 *             for all unrecoverable exceptions.
	 */
	public EntityFieldData findByCriteria(int tid, EntityFieldData entityData)

	throws VermilionNonFatalException, VermilionFatalException {

		// Both are declared outside the try so the finally block can close them on every exit
		// path.
		LoggableStatement psEntityVal = null;
		ResultSet rsEntityVal = null;

		try {

			StringBuilder sbQry = new StringBuilder();

			// Forming the query.
			sbQry
					.append("  SELECT efv.VALUE_UN, e.ENTITY_NM FROM TBL_ENTITY_FIELD_VALUE efv, TBL_ENTITY e ");
			sbQry.append("  WHERE efv.TID = ? ");
			sbQry.append("  AND e.TID = ? ");
			sbQry
					.append("  AND efv.ENTITY_ID = ? AND efv.ENTITY_ROW_ID = ? ");
			// The subquery is compared with =, so it must yield a single key field for the entity.
			// With none, nothing matches and the result stays empty. With more than one, the
			// database raises an error, which surfaces below as a fatal exception.
			sbQry
					.append("  AND efv.ENTITY_FIELD_ID = (SELECT ENTITY_FIELD_ID FROM ");
			sbQry
					.append("  TBL_ENTITY_FIELD WHERE TID = ? AND ENTITY_ID = ? AND IS_KEY_FG = 1) ");
			sbQry
					.append("  AND efv.ENTITY_ID = e.ENTITY_ID ");

			// Values are bound in placeholder order: tid for the value table, tid for the entity
			// table, entity id and row id, then tid and entity id again for the subquery. For tid
			// 3, entity 12 and row 40 this binds 3, 3, 12, 40, 3, 12.
			int iCounter = 1;// 1st parameter

			psEntityVal = new LoggableStatement(tid, dbCon, sbQry.toString());
			psEntityVal.setInt(iCounter++, tid);
			psEntityVal.setInt(iCounter++, tid);
			psEntityVal.setInt(iCounter++, entityData.getEntityID());
			psEntityVal.setInt(iCounter++, Integer.valueOf(entityData
					.getEntityRowId()));
			psEntityVal.setInt(iCounter++, tid);
			psEntityVal.setInt(iCounter++, entityData.getEntityID());

			rsEntityVal = psEntityVal.executeQuery();

			// Populating the result.
			entityData = new EntityFieldData();
			// The input object was replaced just above by a fresh one, so the caller gets back
			// only the value and entity name, not the ids it passed in. With no matching row both
			// stay at their defaults, and if several rows match, the last one read wins.
			while (rsEntityVal.next()) {

				// VALUE_UN is read as a CLOB and converted to a String before it is stored.
				entityData.setValue(VRMUtility.convertClobToString(rsEntityVal
						.getClob("VALUE_UN")));
				entityData.setEntityName(rsEntityVal
						.getString("ENTITY_NM"));
			}

			if (rsEntityVal != null) {
				rsEntityVal.close();
			}

			if (psEntityVal != null) {
				psEntityVal.close();
			}
		} catch (SQLException e) {
			log.error(VRMUtility.getTenancyPrefix(tid)
					+ "SQLError in RGKeyEntityDAO.findByCriteria()"
					+ e.getMessage(), e);

			// The driver's error code is carried into the exception, unlike the fixed code 10 used
			// for the IOException case.
			throw new VermilionFatalException(VRMUtility
					.getTenancyPrefix(tid)
					+ "SQL Error in findByCriteria() Error Message: "
					+ e.getMessage()
					+ "SQL state: "
					+ e.getSQLState()
					+ "Error code: "
					+ e.getErrorCode(), e.getErrorCode());
		} catch (IOException e) {
			log.error(VRMUtility.getTenancyPrefix(tid)
					+ "IOException in RGKeyEntityDAO.findByCriteria()", e);

			throw new VermilionFatalException(VRMUtility
					.getTenancyPrefix(tid)
					+ "IOException in RGKeyEntityDAO.findByCriteria()",
					10, e);
		} finally {
			// This also closes the objects when an exception left the try early. A failure while
			// closing is only logged, so it cannot replace an exception already being thrown.
			try {
				if (rsEntityVal != null) {
					rsEntityVal.close();
					rsEntityVal = null;
				}
				if (psEntityVal != null) {
					psEntityVal.close();
					psEntityVal = null;
				}

			} catch (SQLException se) {
				log.warn(VRMUtility.getTenancyPrefix(tid)
						+ "[findByCriteria] Error closing SQL object. ");
			}
		}

		return entityData;

	}

	/**
	 * Method to store the new key entities
	 * 
	 * @param tid
	 *            the tenant id.
	 * @param mInputReportLD
	 *            object which contains key entity details to be saved.
	 * 
	 * @throws VermilionNonFatalException
	 *             for all recoverable exceptions.
	 * @throws VermilionFatalException
	 *             for all unrecoverable exceptions.
	 */
	public void createByCriteria(int tid,
			ReportEntityInstanceListData mInputReportLD)
			throws VermilionNonFatalException, VermilionFatalException {
		log.info(VRMUtility.getTenancyPrefix(tid)
				+ "In createByCriteria() of RGKeyEntityDAO ");

		ReportEntityInstanceData mReportEntity = null;
		LoggableStatement psGetReportInst = null;
		LoggableStatement psInsertInst = null;
		ResultSet rsGetReportInst = null;
		StringBuilder sbGetReportInst = null;
		StringBuilder sbInsertInst = null;
		String strKeyEnt = null;
		// This value is never changed, so every inserted row starts with LOCKCOUNT 0.
		int iLockCount = 0;
		ArrayList<String> alKeyEntityIDs = new ArrayList<String>();

		try {
			// validate inputs
			if (mInputReportLD == null || mInputReportLD.getSize() == 0) {
				// A null or empty list returns without touching the database; the finally block
				// then has nothing to close.
				return;
			}

			// Only the first element is read. Its report definition id selects the entities, and
			// its report instance id and modifier id are stamped on every inserted row. The rest
			// of the list is never used.
			mReportEntity = mInputReportLD.getFieldAt(0);
			int iReportDefnID = mReportEntity.getReportDefnID();
			int iRepInstanceID = mReportEntity.getReportInstID();
			int iUserID = mReportEntity.getIModifdByID();
			mReportEntity = null;

			sbGetReportInst = new StringBuilder();
			sbGetReportInst.append("SELECT ENTITY_ID ");
			sbGetReportInst.append("FROM TBL_REPORT_ENTITY ");
			sbGetReportInst.append("WHERE TID = ? ");
			sbGetReportInst.append("AND REPORT_DEFINITION_ID = ?");

			strKeyEnt = sbGetReportInst.toString();
			sbGetReportInst = null;

			log
					.info(VRMUtility.getTenancyPrefix(tid)
							+ "Selecting report instance ids for the input report definition id : "
							+ strKeyEnt);

			psGetReportInst = new LoggableStatement(tid, dbCon, strKeyEnt);
			int iCounter = 1;
			psGetReportInst.setInt(iCounter++, tid);
			psGetReportInst.setInt(iCounter++, iReportDefnID);

			rsGetReportInst = psGetReportInst.executeQuery();

			int iInstances = 0;
			// Each ENTITY_ID is kept as a String and parsed back to int at insert time. iInstances
			// ends equal to the list size, so three report entities give three inserts.
			while (rsGetReportInst.next()) {
				iInstances++;
				alKeyEntityIDs.add(String.valueOf(rsGetReportInst
						.getInt("ENTITY_ID")));
			}

			// If the definition has no entities, nothing is inserted and the method ends normally.
			if (iInstances != 0) {
				sbInsertInst = new StringBuilder();
				sbInsertInst
						.append("INSERT INTO TBL_RG_KEY_ENTITY(TID,ENTITY_ID,REPORT_INSTANCE_ID,MODIFIED_ID,UPT_DT,LOCKCOUNT) ");
				sbInsertInst.append("VALUES(?,?,?,?,");
				// The date fragment wraps the fifth placeholder, so it must hold exactly one ?.
				// Six values are bound (tid, entity id, instance id, user id, date string, lock
				// count) against four ? before the fragment and one after.
				sbInsertInst.append(getSQLFuncFormatDate());
				sbInsertInst.append(",?)");

				strKeyEnt = sbInsertInst.toString();
				sbInsertInst = null;

				log.info(VRMUtility.getTenancyPrefix(tid)
						+ "Entity insertion query: " + strKeyEnt);

				if (mInputReportLD != null && mInputReportLD.getSize() != 0) {

					for (int i = 0; i < iInstances; i++) {
						// A new statement is prepared and closed for each row. The reference is
						// nulled afterwards so that the finally block only closes a statement left
						// open by a failure mid-loop.
						psInsertInst = new LoggableStatement(tid, dbCon,
								strKeyEnt);
						iCounter = 1;
						psInsertInst.setInt(iCounter++, tid);
						psInsertInst.setInt(iCounter++, Integer
								.parseInt(alKeyEntityIDs.get(i)));
						psInsertInst.setInt(iCounter++, iRepInstanceID);
						psInsertInst.setInt(iCounter++, iUserID);
						String strDate = VRMUtility.getCurrentDate();
						psInsertInst.setString(iCounter++, strDate);
						psInsertInst.setInt(iCounter++, iLockCount);
						int iInsertFlg = psInsertInst.executeUpdate();

						log.debug("Insert returned " + iInsertFlg);
						psInsertInst.close();
						psInsertInst = null;
					}
				}
			}
		} catch (SQLException e) {
			// A duplicate-key failure becomes a recoverable exception with code 4, and any other
			// SQL error is fatal with code 10. Rows inserted before the failure are not removed by
			// this method.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				String msg = VRMUtility
						.getTenancyPrefix(tid)
						+ "SQLException in: create() method of RGKeyEntityDAO Error Message: "
						+ e.getMessage()
						+ "SQL state: "
						+ e.getSQLState()
						+ "Error code: ["
						+ e.getErrorCode() + "]";

				log.error(msg);

				throw new VermilionNonFatalException(msg, 4);

			} else {
				String msg = VRMUtility
						.getTenancyPrefix(tid)
						+ "SQLException in: createByCriteria() method of RGKeyEntityDAO Error Message: "
						+ e.getMessage() + " SQL state: " + e.getSQLState()
						+ " Error code: [" + e.getErrorCode() + "] ";
				log.error(msg);

				throw new VermilionFatalException(msg, 10);

			}
		} finally {

			try {
				if (rsGetReportInst != null) {
					rsGetReportInst.close();
				}
				if (psGetReportInst != null) {
					psGetReportInst.close();
				}
				if (psInsertInst != null) {
					psInsertInst.close();
				}
			} catch (SQLException se) {
				log.warn(VRMUtility.getTenancyPrefix(tid)
						+ "[createByCriteria] Error while closing the statement. ");
			}
		}
		log
				.info(VRMUtility.getTenancyPrefix(tid)
						+ "Exiting createByCriteria() of RGKeyEntityDAO ");
	}
}

/*
 * Creates a new data instance by writing three kinds of rows through the DAO's connection: one
 * header row in TBL_DST_INSTANCE, one TBL_DS_PRIMARY_ENTITY row for each entry of the input's
 * entity-row map, and one starting row in TBL_DST_INSTANCE_STATUS. The instance ID, user ID and
 * component ID all come from the ViewDataInputListData. A single LoggableStatement variable is
 * reused for every insert, and the finally block closes whichever statement is still open. Any
 * SQLException surfaces as VermilionNonFatalException code 8502.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CreateInstanceDAO extends AbstractRelationalDAO {
	
	private static Log LOG = LogFactory.getLog(CreateInstanceDAO.class);
	
	/**
  	 * Class Constructor: Calls superclass constructor 
  	 * @param dbCon
  	 * @throws VermilionFatalException
  	 */
  	public CreateInstanceDAO(Connection dbCon) throws VermilionFatalException {
  		super(dbCon);
  	}
  	
  //TODO VALIDATE NEW ENTITY AND ENTITY ROW/VALUE EVEN IF USER IS NOT SUPPLING NEW ENTITY OR NEW ROW?
  	/**
  	  * Create Data Instance using a criteria tree .
  	  *   
  	  * @param tid
  	  * @param dstInputLD
  	  * @throws VermilionNonFatalException
  	  * @throws VermilionFatalException
  	  */	
  	public void createByCriteria(int tid, ViewDataInputListData dstInputLD)
			throws VermilionNonFatalException, VermilionFatalException {
		String METHOD_NAME = "createByCriteria()";
		LOG.debug("Entering method " + METHOD_NAME + ".");

		// Keys of this map are entity row IDs and values are entity IDs, both held as strings and
		// parsed in the loop below. An empty map inserts no primary-entity rows but still writes
		// the instance and status rows.
		HashMap<String, String> hmpEntityRows = dstInputLD.getEntityRows();
		int iInstanceID = dstInputLD.getDSInstanceID();
		int iUserID = dstInputLD.getUserId();

		String strQueryString = null;
		LoggableStatement psInstance = null;

		try {

			//INSERT INTO TBL_DST_INSTANCE; as status has to have a primary key ID, use that to set the initial status instance.			
			String tblName = "tbl_dst_instance_status";
			// Fetched before any insert and used only as DATA_INSTANCE_STATUS_ID of the final
			// status row.
			int seq = VRSUtility.getNextID(tid, tblName);
			int iCounter = 0;
			int iSuccess = 0;
			iSuccess = 0;

			StringBuilder sbQuery = new StringBuilder("INSERT INTO TBL_DST_INSTANCE ");
			sbQuery.append("(TID, DATA_INSTANCE_ID, DST_ID, SNAPSHOT_DT, SNAPSHOT_FG, ");
			sbQuery.append("MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) ");
			sbQuery.append("VALUES(?, ?, ?, ");
			// Eight values are bound for eight columns, so each getSQLFuncFormatDate fragment must
			// carry exactly one placeholder, filled with the VRMUtility.getCurrentDate string.
			sbQuery.append(this.getSQLFuncFormatDate());
			sbQuery.append(", ?, ?, ");
			sbQuery.append(this.getSQLFuncFormatDate());
			sbQuery.append(", ?)");

			strQueryString = sbQuery.toString();

			psInstance = new LoggableStatement(tid, this.dbCon, strQueryString);
			iCounter = 1;

			psInstance.setInt(iCounter++, tid);
			psInstance.setInt(iCounter++, iInstanceID);
			psInstance.setInt(iCounter++, dstInputLD.getCompId());
			psInstance
				.setString(iCounter++, VRMUtility.getCurrentDate()); //current date, always
			// A new instance is written with SNAPSHOT_FG 0, and the last bound value gives
			// LOCKCOUNT 0.
			psInstance.setInt(iCounter++, 0);
			psInstance.setInt(iCounter++, iUserID);
			psInstance
				.setString(iCounter++, VRMUtility.getCurrentDate()); //current date, always
			psInstance.setInt(iCounter++, 0);

			//EXECUTE the query
			iSuccess = psInstance.executeUpdate();

			//CLOSE STATEMENT and reset
			if (psInstance != null) {
				// Nulling after the close keeps the finally block from closing this statement
				// again if the loop below fails before reassigning the variable.
				psInstance.close();
				psInstance = null;
			}
			LOG.info(VRMUtility.getTenancyPrefix(tid) + "Successfully inserted " + iSuccess + " row(s) into tbl_dst_instance. ");

			//INSERT INTO TBL_DS_PRIMARY_ENTITY
			sbQuery = new StringBuilder("INSERT INTO TBL_DS_PRIMARY_ENTITY");
			sbQuery.append("(TID, DATA_INSTANCE_ID, ENTITY_ID, ENTITY_ROW_ID, ");
			sbQuery.append("MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) ");
			sbQuery.append("VALUES(?, ?, ?, ?, ?, ");
			sbQuery.append(this.getSQLFuncFormatDate());
			sbQuery.append(", ?)");

			strQueryString = sbQuery.toString();
			sbQuery = null;
			iSuccess = 0;

			// -- CREATE ALL ROWS FOR BASE ENTITY
			for (Iterator itrEntities = hmpEntityRows.entrySet().iterator(); itrEntities.hasNext();) {
				// HashMap iteration order is unspecified, so primary-entity rows go in no fixed
				// order. A new statement is prepared for every entry and closed at the end of each
				// pass.
				Map.Entry meEntityRow = (Map.Entry) itrEntities.next();

				psInstance = new LoggableStatement(tid, this.dbCon, strQueryString);

				iCounter = 1;

				psInstance.setInt(iCounter++, tid);
				psInstance.setInt(iCounter++, iInstanceID);
				
				// A non-numeric key or value throws NumberFormatException, which is not caught
				// here, so the status row is never written.
				int iEntityID = Integer.parseInt((String) meEntityRow.getValue());
				int iEntityRowID = Integer.parseInt((String) meEntityRow.getKey());

				// A negative row ID means the entity value could not be resolved
				if (iEntityRowID < 0) {
					LOG.error(VRMUtility.getTenancyPrefix(tid) + "Entity Value does not exist for Entity Id = " + iEntityID + "). Entity Value not valid.");
					// Entries inserted earlier in the loop are not removed by this method. The
					// statement just prepared is closed by the finally block.
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "WARNING: Entity Row/Value = [" + iEntityRowID + "] cannot be found.", 17013);
					}
				
				//Set values on the query
				psInstance.setInt(iCounter++, iEntityID);
				psInstance.setInt(iCounter++, iEntityRowID);
				psInstance.setInt(iCounter++, iUserID);
				psInstance.setString(iCounter++, VRMUtility.getCurrentDate()); //current date, always
				psInstance.setInt(iCounter++, 0);					// lockcount default zero

				//EXECUTE
				iSuccess += psInstance.executeUpdate();

				//CLOSE STATEMENT
				psInstance.close();
			}

			// iSuccess sums the update counts over all entries, so three map entries log 3.
			LOG.info(VRMUtility.getTenancyPrefix(tid) + "Successfully inserted " + iSuccess + " row(s) into tbl_ds_primary_entity. ");

			//INSERT INTO TBL_DST_INSTANCE_STATUS
			iCounter = 1;
			psInstance = null;
			sbQuery = new StringBuilder();
			int iLockCount = 0;

			sbQuery = new StringBuilder("INSERT INTO ");
			sbQuery.append("TBL_DST_INSTANCE_STATUS ");
			sbQuery.append("(TID, DATA_INSTANCE_STATUS_ID, DATA_INSTANCE_ID, DATA_INSTANCE_STATUS, ");
			sbQuery.append("STATUS_LOG_DATE, MODIFIEDBY_ID, UPT_DT, NOTE_TX, LOCKCOUNT)");
			sbQuery.append("VALUES ");
			sbQuery.append("(?, ?, ?, ?, ");
			sbQuery.append(this.getSQLFuncFormatDate());
			sbQuery.append(" , ?, ");
			sbQuery.append(this.getSQLFuncFormatDate());
			sbQuery.append(", ?, ?)");

			psInstance = new LoggableStatement(tid, this.dbCon, sbQuery.toString());

			// Set the start status
			psInstance.setInt(iCounter++, tid);
			psInstance.setInt(iCounter++, seq);
			psInstance.setInt(iCounter++, iInstanceID);
			// The instance always starts with status code "P", an empty NOTE_TX and lock count 0,
			// giving nine values for nine columns.
			psInstance.setString(iCounter++, "P");

			psInstance.setString(iCounter++, VRMUtility.getCurrentDate()); //current date, always
			psInstance.setInt(iCounter++, iUserID);
			psInstance.setString(iCounter++, VRMUtility.getCurrentDate()); //current date, always	
			psInstance.setString(iCounter++, "");
			psInstance.setInt(iCounter++, iLockCount);

			iSuccess = psInstance.executeUpdate();

			LOG.info(VRMUtility.getTenancyPrefix(tid) + "Successfully inserted " + iSuccess + " row(s) into tbl_dst_instance_status. ");
		}
		catch (SQLException e) {
			LOG.error(VRMUtility.getTenancyPrefix(tid) + "[" + METHOD_NAME + "] SQL ERROR: " + e.toString() + "; STATE: " + e.getSQLState() +"; CODE: " + e.getErrorCode(), e);
			// The SQL state and vendor code are copied into the message text, while the original
			// exception is only logged and is not attached.
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "[" + METHOD_NAME + "] SQL ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +"; CODE: " + e.getErrorCode(), 8502);
		}
		finally {
			//CLOSE CONNECTION RESOURCES
			try {
				// On success this closes the status-insert statement, which the try block leaves
				// open. On failure it closes whichever statement was in use. A failing close is
				// only logged as a warning.
				if (psInstance != null) {
					psInstance.close();
					psInstance = null;
				}
			}
			catch (SQLException se) {
				LOG.warn(VRMUtility.getTenancyPrefix(tid) + "[CreateInstanceDAO-" + METHOD_NAME + "] Error closing a SQL object. ");
			}
		}
	}
      	
}

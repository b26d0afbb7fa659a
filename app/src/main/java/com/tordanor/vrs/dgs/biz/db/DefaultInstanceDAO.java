/*
 * Maintains the default instance of a data set: a TBL_DST_INSTANCE row flagged IS_DEFAULT = 1,
 * plus its TBL_DST_INSTANCE_VALUE row that holds the XML value as a blob. findByCriteria either
 * reports whether such a default exists or loads its id, blob and checksum. storeByCriteria and
 * removeByCriteria both start by calling it to decide whether to insert, update or delete. Writing
 * the blob takes two steps: the row is first inserted or updated with
 * DAOConstants.BLOB_DUMMY_VALUE, then writeBlobColumns fills in the real XML. Every query is
 * scoped by tid and runs on the connection held by the parent DAO.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.DSDefaultInstanceData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultInstanceDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(DefaultInstanceDAO.class);

	public DefaultInstanceDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

   
	/**
	 * The return type depends on the request flag. It is a Boolean when
	 * getCheckDefaultInstanceExists() is true, and otherwise a new DSDefaultInstanceData, so
	 * callers must cast to match.
	 */
	public Object findByCriteria(int tid, DSDefaultInstanceData defInstData) throws VermilionNonFatalException,
	    VermilionFatalException {
		logManager.debug("Entering method findByCriteria().");

		LoggableStatement stmt = null;
		ResultSet rs = null;
		int iCounter = 0;
		String queryString = "";

		try {
		    

			int dataSetID = defInstData.getDataSetID();
			boolean justCheckIfExists = defInstData.getCheckDefaultInstanceExists();
			if (justCheckIfExists) {
				boolean defaultExists = false;
				queryString = "SELECT COUNT(*) FROM TBL_DST_INSTANCE WHERE TID = ? AND DST_ID = ? AND IS_DEFAULT=1";
				stmt = new LoggableStatement(tid, dbCon, queryString);
				iCounter = 1;

				stmt.setInt(iCounter++, tid);
				stmt.setInt(iCounter++, dataSetID);

				rs = stmt.executeQuery();

				if (rs.next()) {
					// Any count above zero yields true, so two default rows give the same answer
					// as one.
					if (rs.getInt(1) > 0) {
						defaultExists = true;
					}
				}
				rs.close();
				stmt.close();
				return defaultExists;
			} else {
				queryString = "SELECT VAL.DATA_INSTANCE_ID, VAL.VALUE_UN_BLOB FROM TBL_DST_INSTANCE INST, TBL_DST_INSTANCE_VALUE VAL WHERE INST.TID = ? AND VAL.TID = ? AND INST.DST_ID = ? AND INST.IS_DEFAULT = 1 AND INST.DATA_INSTANCE_ID = VAL.DATA_INSTANCE_ID ";

				stmt = new LoggableStatement(tid, dbCon, queryString);
				iCounter = 1;

				stmt.setInt(iCounter++, tid);
				stmt.setInt(iCounter++, tid);
				stmt.setInt(iCounter++, dataSetID);
				// Only the first row is read, and the fetch size of 1 matches that.
				stmt.setFetchSize(1);

				rs = stmt.executeQuery();

				// When no default exists, the returned object carries only the data set id, and
				// the instance id, blob and checksum stay unset. storeByCriteria and
				// removeByCriteria branch on this object's isDefaultDataIn().
				DSDefaultInstanceData defInstObj = new DSDefaultInstanceData();
				defInstObj.setDataSetID(dataSetID);

				if (rs.next()) {
					defInstObj.setDataInstanceID(rs.getInt("DATA_INSTANCE_ID"));
				    defInstObj.setValueXML(rs.getBlob("VALUE_UN_BLOB"));
				    
					// SHA checksum of the stored value, or of an empty
					// string when there is no value
					if (defInstObj.getValueXML() == null) {
						defInstObj.setChecksum(VRMUtility.getSHACheckSum(""));
					} else {
						defInstObj.setChecksum(VRMUtility.getSHACheckSum(defInstObj.getValueXML()));
					}
				}

				rs.close();
				stmt.close();

				return defInstObj;
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException: " + e.getMessage() + " SQLState: "
			    + e.getSQLState() + " SQLErrorCode: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException: in DefaultInstanceDAO."
			    + "findByCriteria " + e.getMessage() + " SQLState: " + e.getSQLState() + " SQLErrorCode: "
			    + e.getErrorCode(), 10, e);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (SQLException e) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid)
				    + "[DefaultInstanceDAO-findByCriteria] Error closing a SQL object. ");
			}
		}
	}
 

    
	/**
	 * Saves the XML of a data set's default instance. It inserts a new instance and value pair
	 * when none exists, and otherwise rewrites the value of the existing one. Null or blank XML is
	 * rejected with code 14102 before any database access. A VermilionFatalException from the
	 * lookup propagates unchanged, while SQL failures become code 10.
	 */
	public void storeByCriteria(int tid, DSInstanceListData instanceInfo) throws VermilionNonFatalException, VermilionFatalException {
	    
	   
		logManager.debug("Entering method storeByCriteria().");

		int dataSetID = instanceInfo.getDSTID();

		LoggableStatement stmt = null;
		ResultSet rs = null;
		String queryString = null;
		int iCounter = 0;

		logManager.debug("Modify/insert default instance value operation in DAO begins...");

		if (instanceInfo.getXML() == null || instanceInfo.getXML().trim().equals("")) {
			String msg = VRMUtility.getTenancyPrefix(tid) + "The value of BLOB being saved to tbl_dst_instance_value is null or an empty string.";
			logManager.error(msg);
			throw new VermilionFatalException(msg, 14102);
		}

		try {
			DSDefaultInstanceData defInstData = new DSDefaultInstanceData();
			defInstData.setDataSetID(dataSetID);
			defInstData.setCheckDefaultInstanceExists(false);			
			defInstData = (DSDefaultInstanceData) findByCriteria(tid,defInstData);
			
			// The insert path uses the instance id supplied by the caller, while the update path
			// below reuses the id found by the lookup. The caller's DSInstanceID therefore matters
			// only for a first save.
			if (!defInstData.isDefaultDataIn()) {
				queryString = " INSERT INTO TBL_DST_INSTANCE (TID, DATA_INSTANCE_ID, DST_ID, SNAPSHOT_DT, SNAPSHOT_FG, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT, IS_DEFAULT) "
				    + " VALUES (?,?,?," + getSQLFuncFormatDate() + ",0,?," + getSQLFuncFormatDate() + ",0,1)";

				stmt = new LoggableStatement(tid, dbCon, queryString);
				iCounter = 1;

				// Six values are bound against four visible placeholders, because each
				// getSQLFuncFormatDate() expression takes one current-date string. The order is
				// tid, instance id, data set id, the date for SNAPSHOT_DT, user id, then the date
				// for UPT_DT.
				stmt.setInt(iCounter++, tid);
				stmt.setInt(iCounter++, instanceInfo.getDSInstanceID());
				stmt.setInt(iCounter++, instanceInfo.getDSTID());
				stmt.setString(iCounter++, VRMUtility.getCurrentDate());
				stmt.setInt(iCounter++, instanceInfo.getUserId());
				stmt.setString(iCounter++, VRMUtility.getCurrentDate());

				stmt.executeUpdate();
				stmt.close();

				queryString = " INSERT INTO TBL_DST_INSTANCE_VALUE (TID, DATA_INSTANCE_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT, VALUE_UN_BLOB) "
				    + " VALUES (?,?,?," + getSQLFuncFormatDate() + ",0,?)";

				stmt = new LoggableStatement(tid, dbCon, queryString);
				iCounter = 1;

				stmt.setInt(iCounter++, tid);
				stmt.setInt(iCounter++, instanceInfo.getDSInstanceID());
				stmt.setInt(iCounter++, instanceInfo.getUserId());
				stmt.setString(iCounter++, VRMUtility.getCurrentDate());

				// The placeholder bytes create the blob, giving writeBlobColumns a row and column
				// to write into. That write must come after this insert, because it finds the row
				// by DATA_INSTANCE_ID alone.
				stmt.setBytes(iCounter++, DAOConstants.BLOB_DUMMY_VALUE);

				stmt.executeUpdate();
				stmt.close();

				// A placeholder blob is in place now; write the data into
				// it directly
				String[] columns = { "VALUE_UN_BLOB" };
				String[] values = { instanceInfo.getXML() };
				Integer[] whereValues = { new Integer(instanceInfo.getDSInstanceID()) };
				writeBlobColumns(tid, "TBL_DST_INSTANCE_VALUE", columns, values, "DATA_INSTANCE_ID = ?", whereValues);

				logManager.info(VRMUtility.getTenancyPrefix(tid)
				    + "Insert default instance value operation in DAO is completed");
			} else {
				queryString = " UPDATE TBL_DST_INSTANCE_VALUE" + " SET VALUE_UN_BLOB = ?" + ", MODIFIEDBY_ID = ?"
				    + ", UPT_DT = " + getSQLFuncFormatDate() + " WHERE TID = ?" + " AND DATA_INSTANCE_ID = ?";

				stmt = new LoggableStatement(tid, dbCon, queryString);
				iCounter = 1;

				// The binding order follows the SET clause: placeholder blob, user id and the date
				// string for the UPT_DT expression. Then come tid and the existing instance id for
				// the WHERE clause.
				stmt.setBytes(iCounter++, DAOConstants.BLOB_DUMMY_VALUE);
				stmt.setInt(iCounter++, instanceInfo.getUserId());
				stmt.setString(iCounter++, VRMUtility.getCurrentDate());
				stmt.setInt(iCounter++, tid);
				stmt.setInt(iCounter++, defInstData.getDataInstanceID());

				stmt.executeUpdate();
				stmt.close();

				// A placeholder blob is in place now; write the data into
				// it directly
				String[] columns = { "VALUE_UN_BLOB" };
				String[] values = { instanceInfo.getXML() };
				Integer[] whereValues = { new Integer(defInstData.getDataInstanceID()) };
				writeBlobColumns(tid, "TBL_DST_INSTANCE_VALUE", columns, values, "DATA_INSTANCE_ID = ?", whereValues);

				logManager.info(VRMUtility.getTenancyPrefix(tid)
				    + "Update default instance value operation in DAO is completed");
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid)
			    + "SQLException in: storeByCriteria() method of DefaultInstanceDAO. ERROR: " + e.getMessage()
			    + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
			    + "SQL Error while in storeByCriteria() method of DefaultInstanceDAO." + " ERROR: " + e.getMessage()
			    + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]",
			    10);
		} finally {
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (SQLException e) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid)
				    + "[DefaultInstanceDAO-storeByCriteria] Error closing a SQL object. ");
			}
		}
	}

   
	/**
	 * Deletes the data set's default instance if one exists; when there is none, the method
	 * returns without touching the database. The value row is removed before the instance row, the
	 * reverse of the insert order in storeByCriteria. Non-default instances are never touched,
	 * because the id comes from the default-only lookup.
	 */
	public void removeByCriteria(int tid, DSInstanceListData inputInstanceInfo) throws VermilionNonFatalException,
	    VermilionFatalException {
		logManager.debug("Entering method storeByCriteria().");

		int dataSetID = inputInstanceInfo.getDSTID();

		LoggableStatement stmt = null;
		String queryString = null;
		int iCounter = 0;

		logManager.debug("Delete default instance value operation in DAO begins...");

		try {
			DSDefaultInstanceData defInstData = new DSDefaultInstanceData();
			defInstData.setDataSetID(dataSetID);
			defInstData.setCheckDefaultInstanceExists(false);			
			defInstData = (DSDefaultInstanceData) findByCriteria(tid,defInstData);
			
			if (defInstData.isDefaultDataIn()) {
				queryString = " DELETE FROM TBL_DST_INSTANCE_VALUE" + " WHERE TID = ?"
				    + " AND DATA_INSTANCE_ID = ?";

				stmt = new LoggableStatement(tid, dbCon, queryString);
				iCounter = 1;

				stmt.setInt(iCounter++, tid);
				stmt.setInt(iCounter++, defInstData.getDataInstanceID());

				stmt.executeUpdate();
				stmt.close();

				queryString = " DELETE FROM TBL_DST_INSTANCE" + " WHERE TID = ?" + " AND DATA_INSTANCE_ID = ?";

				stmt = new LoggableStatement(tid, dbCon, queryString);
				iCounter = 1;

				stmt.setInt(iCounter++, tid);
				stmt.setInt(iCounter++, defInstData.getDataInstanceID());

				stmt.executeUpdate();
				stmt.close();

				logManager.info(VRMUtility.getTenancyPrefix(tid)
				    + "Update default instance value operation in DAO is completed");
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid)
			    + "SQLException in: removeByCriteria() method of DefaultInstanceDAO. ERROR: " + e.getMessage()
			    + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
			    + "SQL Error while in removeByCriteria() method of DefaultInstanceDAO." + " ERROR: " + e.getMessage()
			    + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]",
			    10);
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
					stmt = null;
				}
			} catch (SQLException e) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid)
				    + "[DefaultInstanceDAO-removeByCriteria] Error closing a SQL object. ");
			}
		}
	}
	
}

/*
 * Reads, inserts, replaces and deletes rows of TBL_COMP_DST_COL_MAP, each tying a component
 * definition to an RST field, for one tenancy at a time over the connection given to the
 * constructor. Every method builds its SQL text, binds parameters by position through a
 * LoggableStatement, runs it, and closes the statement in a finally block, ignoring close failures
 * so they cannot hide the first error. SQLExceptions are split into VermilionNonFatalException for
 * selected error conditions and VermilionFatalException with code 10 for the rest. findByCriteria
 * turns rows into CompDefnDataSrcMapData objects; createByCriteria and storeByCriteria write the
 * same objects from a CompDefnDSTMapListData, and the remove methods work by component definition
 * ID.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractPerformanceDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDataSrcMapData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnViewData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Provides Data Access Object (DAO) methods using raw SQL statements for the
 * component to datasource column mappings.
 * 
 */
public class CompDefnDataSrcDAO extends AbstractPerformanceDAO {

	/**
	 * Handles all logging requests for this class
	 */
	private static Log log = LogFactory.getLog(CompDefnDataSrcDAO.class);
	
	/**
	 * Constructor accepts a connection.
	 */
	public CompDefnDataSrcDAO(Connection dbCon) throws VermilionFatalException {
		// The connection is kept by AbstractPerformanceDAO as dbCon, which every method here uses;
		// nothing in this class closes it.
		super(dbCon);
	}
	
	/**
	 * Returns a CompDefnDSTMapListData object containing all the components to datasource mapping 
	 * data for a given tenancy.
	 * @param tid
	 *            System tenancy ID
	 * @param compDefnId
	 *            Component Definition ID
	 * @return mCompDSMapLD
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public CompDefnDSTMapListData findByCriteria(int tid, int compDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		// Used only to build log and exception messages.
		final String methodName = "findByCriteria()";
		log.debug("In findByCriteria() of CompDefnDataSrcDAO");
		LoggableStatement psFindComponentDataSrc = null;
		ResultSet rsFindComponentDataSrc = null;
		CompDefnDSTMapListData mCompDSMapLD = new CompDefnDSTMapListData();
		CompDefnDataSrcMapData mCompDSMapData = null;
		StringBuilder sbQry = null;

		try {
			sbQry = new StringBuilder();
			sbQry.append("SELECT DSM.COMP_DEFINITION_ID, ");
			sbQry.append("       DSM.RST_FIELD_ID, ");
			sbQry.append("       RF.SYSTEM_COLUMN_NM, ");
			sbQry.append("       DSM.COL_MAP_FLAG_FG, ");
			sbQry.append("       DSM.PREF_COL_NM, ");
			sbQry.append("       DSM.FORMAT_NM, ");
			sbQry.append("       DSM.MODIFIEDBY_ID, ");
			sbQry.append("       DSM.UPT_DT, ");
			sbQry.append("       DSM.LOCKCOUNT, ");
			sbQry.append("       RST.RST_ID, ");
			sbQry.append("       RST.RST_CODE_CD ");
			sbQry.append("FROM   TBL_COMP_DST_COL_MAP DSM, ");
			sbQry.append("       TBL_RST_FIELD_DEFINITION RF, ");
			sbQry.append("       TBL_RST RST ");
			// The three TID conditions keep every joined table inside the tenancy;
			// DSM.RST_FIELD_ID = RF.RST_FIELD_ID brings in the field's SYSTEM_COLUMN_NM, and
			// RST.RST_ID = RF.RST_ID adds the RST_ID and RST_CODE_CD owning that field.
			sbQry.append("WHERE  DSM.TID = ? ");
			sbQry.append("AND    RF.TID = ? ");
			sbQry.append("AND    RST.TID = ? ");
			sbQry.append("AND    DSM.COMP_DEFINITION_ID = ? ");
			sbQry.append("AND    DSM.RST_FIELD_ID = RF.RST_FIELD_ID ");
			sbQry.append("AND    RST.RST_ID = RF.RST_ID");

			psFindComponentDataSrc = new LoggableStatement(tid, dbCon, sbQry
					.toString());

			// Bind order follows the placeholders: tid for DSM, RF and RST, then compDefnId; for
			// tenancy 3 and component 42 the values are 3, 3, 3, 42.
			int counter = 1;
			psFindComponentDataSrc.setInt(counter++, tid);
			psFindComponentDataSrc.setInt(counter++, tid);
			psFindComponentDataSrc.setInt(counter++, tid);
			psFindComponentDataSrc.setInt(counter++, compDefnId);

			rsFindComponentDataSrc = psFindComponentDataSrc.executeQuery();

			// recCount only decides whether the info message below is logged; zero rows still
			// return an empty, non-null list.
			int recCount = 0;
			while (rsFindComponentDataSrc.next()) {
				recCount++;
				// A fresh object per row is needed because each one is stored in the list; reusing
				// one would make every entry hold the last row's values.
				mCompDSMapData = new CompDefnDataSrcMapData();
				mCompDSMapData.setICompDefnID(rsFindComponentDataSrc
						.getInt("COMP_DEFINITION_ID"));
				mCompDSMapData.setIRstFieldID(rsFindComponentDataSrc
						.getInt("RST_FIELD_ID"));
				// Text columns pass through the inherited emptyStringToNull before being stored;
				// integer columns use getInt, which yields 0 for SQL NULL.
				mCompDSMapData.setColumnName(emptyStringToNull(rsFindComponentDataSrc
						.getString("SYSTEM_COLUMN_NM")));
				mCompDSMapData.setIColMapFlg(rsFindComponentDataSrc
						.getInt("COL_MAP_FLAG_FG"));
				mCompDSMapData.setStrPrefColName(emptyStringToNull(rsFindComponentDataSrc
						.getString("PREF_COL_NM")));
				mCompDSMapData.setRstDisplayFormat(emptyStringToNull(rsFindComponentDataSrc
						.getString("FORMAT_NM")));
				mCompDSMapData.setIModifiedByID(rsFindComponentDataSrc
						.getInt("MODIFIEDBY_ID"));
				mCompDSMapData.setDtUptDt(rsFindComponentDataSrc
						.getDate("UPT_DT"));
				mCompDSMapData.setILockCount(rsFindComponentDataSrc
						.getInt("LOCKCOUNT"));
				mCompDSMapData.setIRstId(rsFindComponentDataSrc
						.getInt("RST_ID"));
				mCompDSMapData.setStrRstCode(emptyStringToNull(rsFindComponentDataSrc.getString("RST_CODE_CD")));

				mCompDSMapLD.add(mCompDSMapData);
			}

			if (recCount == 0) {
				log.info(VRMUtility.getTenancyPrefix(tid)
						+ "[CompDefnDataSrcDAO-find] "
						+ "No Compononent-Datasources found in database. ");
			}
		} catch (SQLException e) {
			// Error code 8502 is logged at info level and rethrown as a VermilionNonFatalException
			// with code 8504; every other SQL error is logged with its stack trace and rethrown as
			// fatal with code 10.
			if (e.getErrorCode() == 8502) {
				log.info(VRMUtility.getTenancyPrefix(tid)
						+ "SQLException in: " + methodName
						+ " method of CompDefnDataSrcDAO " + "ERROR: "
						+ e.getMessage() + "; STATE: " + e.getSQLState()
						+ "; CODE: [" + e.getErrorCode() + "]");

				throw new VermilionNonFatalException(VRMUtility
						.getTenancyPrefix(tid)
						+ "SQLException in: "
						+ methodName
						+ " method of " + "CompDefnDataSrcDAO. "
						+ "; ERROR: " + e.getMessage() + "; STATE: "
						+ e.getSQLState() + "Error code: ["
						+ e.getErrorCode() + "]",
						8504);
			} else {
				log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: "
						+ methodName + " method of CompDefnDataSrcDAO "
						+ " ERROR : "+ e.getMessage() + "; STATE: " + e.getSQLState()
						+ " CODE: " + "[" + e.getErrorCode() + "]", e);

				throw new VermilionFatalException(VRMUtility
						.getTenancyPrefix(tid)
						+ "SQL Error while in findbyCriteria()"
						+ " method in CompDefnDataSrcDAO" + " ERROR: "
						+ e.getMessage() + "; STATE: " + e.getSQLState()
						+ "; CODE: [" + e.getErrorCode() + "]",
						10);
			}

		} catch (NumberFormatException e) {
			// A NumberFormatException becomes a fatal exception with code 14104, kept as the
			// cause.
			log.info(VRMUtility.getTenancyPrefix(tid)
					+ "NumberFormatException in CompDefnDataSrcDAO.findByCriteria "
					+ e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "NumberFormatException in "
					+ "CompDefnDataSrcDAO.findByCriteria: " + e.getMessage(),
					14104, e);

		} finally {
			// The result set is closed before its statement, and close failures are ignored so
			// they cannot replace an exception already leaving the try block.
			if (rsFindComponentDataSrc != null)
				try {
					rsFindComponentDataSrc.close();
				} catch (SQLException sqle) {
					;
				}

			if (psFindComponentDataSrc != null)
				try {
					psFindComponentDataSrc.close();
				} catch (SQLException sqle) {
					;
				}
		}
		log.debug("Exiting findByCriteria() of CompDefnDataSrcDAO");
		return mCompDSMapLD;
	}

	/**
	 * Creates component to datasource mapping records in the database.
	 * 
	 * @param tid
	 *            System tenancy ID
	 * @param mCompDefnDSMapLD
	 *            CompDefnDSTMapListData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void createByCriteria(int tid,
			CompDefnDSTMapListData mCompDefnDSMapLD)
			throws VermilionNonFatalException, VermilionFatalException {
		final String methodName = "createByCriteria()";
		CompDefnDataSrcMapData mCompDefnDSMapData = null;
		LoggableStatement psCreateCompDataSrc = null;

		log.debug("In createByCriteria() of CompDefnDataSrcDAO");
		// A null or empty list returns at once, so no statement is prepared and the exit message
		// is not logged.
		if (mCompDefnDSMapLD == null || mCompDefnDSMapLD.getSize() == 0) {
			return;
		}
		try {
			StringBuilder sbQry = new StringBuilder();
			sbQry.append("INSERT INTO TBL_COMP_DST_COL_MAP( ");
			sbQry.append("    TID, ");
			sbQry.append("    COMP_DEFINITION_ID, ");
			sbQry.append("    RST_FIELD_ID, ");
			sbQry.append("    COL_MAP_FLAG_FG, ");
			sbQry.append("    PREF_COL_NM, ");
			sbQry.append("    FORMAT_NM, ");
			sbQry.append("    MODIFIEDBY_ID, ");
			sbQry.append("    UPT_DT, ");
			sbQry.append("    LOCKCOUNT) ");
			// Seven plain placeholders are followed by the text from getSQLFuncFormatDate and one
			// last placeholder for LOCKCOUNT; nine values are bound per row, so the current date
			// string bound eighth fills a placeholder inside that fragment.
			sbQry.append("VALUES (?,?,?,?,?,?,?,");
			sbQry.append(getSQLFuncFormatDate());
			sbQry.append(",?)");
			// One prepared statement serves every row; only the bound values change between
			// executions.
			psCreateCompDataSrc = new LoggableStatement(tid, dbCon, sbQry
					.toString());
			// loop through the list of component to datasource mapping data and
			// then insert into the TBL_COMP_DST_COL_MAP table one by one.
			for (int i = 0; i < mCompDefnDSMapLD.getSize(); i++) {
				mCompDefnDSMapData = mCompDefnDSMapLD
						.getCompDefnDSMapDataAt(i);

				// Binding order must match the column list above: TID, COMP_DEFINITION_ID,
				// RST_FIELD_ID, COL_MAP_FLAG_FG, PREF_COL_NM, FORMAT_NM, MODIFIEDBY_ID, UPT_DT,
				// LOCKCOUNT.
				int counter = 1;
				psCreateCompDataSrc.setInt(counter++, tid);
				psCreateCompDataSrc.setInt(counter++, mCompDefnDSMapData
						.getICompDefnID());
				psCreateCompDataSrc.setInt(counter++, mCompDefnDSMapData
						.getIRstFieldID());
				psCreateCompDataSrc.setInt(counter++, mCompDefnDSMapData
						.getIColMapFlg());
				psCreateCompDataSrc.setString(counter++, mCompDefnDSMapData
						.getStrPrefColName());
				psCreateCompDataSrc.setString(counter++, mCompDefnDSMapData
						.getRstDisplayFormat());
				psCreateCompDataSrc.setInt(counter++, mCompDefnDSMapData
						.getIModifiedByID());
				// UPT_DT is always the current date at insert time; no date held on the mapping
				// object is written.
				psCreateCompDataSrc.setString(counter++,
						VRMUtility.getCurrentDate());
				psCreateCompDataSrc.setInt(counter++, mCompDefnDSMapData
						.getILockCount());		
				psCreateCompDataSrc.executeUpdate();
			}
		} catch (SQLException e) {
			// A duplicate-key error, as recognised by isThisSQLError with
			// DAOConstants.SQL_DUP_VAL_ON_INDEX, becomes non-fatal with code 4; any other SQL
			// error becomes fatal with code 10.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: "
						+ methodName + " method of CompDefnDataSrcDAO. "
						+ "ERROR: " + e.getMessage() + "; STATE: "
						+ e.getSQLState() + "; CODE: ["
						+ e.getErrorCode() + "]");

				throw new VermilionNonFatalException(VRMUtility
						.getTenancyPrefix(tid)
						+ "SQLException in: "
						+ "createbyCriteria()"
						+ " method of "
						+ "com.tordanor.vrs.reportdefinition.biz.db."
						+ "CompDefnDataSrcDAO. ERROR: " + e.getMessage() + "; STATE: "
						+ e.getSQLState() + "; CODE: [" + e.getErrorCode()
						+ "]", 4);

			} else {
				log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: "
						+ methodName + " method of CompDefnDataSrcDAO. "
						+ " MESSAGE: " + e.getMessage() + " STATE: " 
						+ e.getSQLState() + " CODE: [" + e.getErrorCode()
						+ "] ", e);

				throw new VermilionFatalException(VRMUtility
						.getTenancyPrefix(tid)
						+ "SQL Error while in "
						+ "createbyCriteria()"
						+ " method in CompDefnDataSrcDAO "
						+ " ERROR: " + e.getMessage() + "; STATE: "
						+ e.getSQLState() + "; CODE: [" + e.getErrorCode()
						+ "]", 10);
			}

		} finally {
			// Only the statement needs closing here, since executeUpdate opens no result set.
			if (psCreateCompDataSrc != null)
				try {
					psCreateCompDataSrc.close();
				} catch (SQLException sqle) {
					;
				}
		}
		log.debug("Exiting createByCriteria() of CompDefnDataSrcDAO");
	}

	/**
	 * Store component to datasource mapping records in the database
	 * 
	 * @param tid
	 *            System tenancy id
	 * @param mCompDefnDSMapLD
	 *            CompDefnDSTMapListData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void storeByCriteria(int tid,
			CompDefnDSTMapListData mCompDefnDSMapLD)
			throws VermilionNonFatalException, VermilionFatalException {
		log.debug("In storeByCriteria() of CompDefnDataSrcDAO");
		LoggableStatement psUpdateCompDataSrc = null;
		int iCompDefnID;
		// A null or empty list returns before the delete runs, so passing an empty list leaves the
		// stored mappings in place rather than clearing them.
		if (mCompDefnDSMapLD == null || mCompDefnDSMapLD.getSize() == 0) {
			return;
		}

		CompDefnDataSrcMapData dsMapData = null;
		StringBuilder sbQry = null;
		try {
			// existing mappings of the first entry's component are replaced
			iCompDefnID = mCompDefnDSMapLD.getCompDefnDSMapDataAt(0)
					.getICompDefnID();

			sbQry = new StringBuilder();
			sbQry.append("DELETE FROM TBL_COMP_DST_COL_MAP ");
			sbQry.append("WHERE TID = ? ");
			sbQry.append("AND   COMP_DEFINITION_ID = ? ");

			psUpdateCompDataSrc = new LoggableStatement(tid, dbCon, sbQry.toString());

			int counter = 1;
			psUpdateCompDataSrc.setInt(counter++, tid);
			psUpdateCompDataSrc.setInt(counter++, iCompDefnID);

			// The delete runs before any insert, so writing back a component's current mappings
			// does not collide with the rows it already has.
			psUpdateCompDataSrc.executeUpdate();
			// Closing and nulling the delete statement before the variable is reused means the
			// finally block closes only the insert statement and never closes one statement twice.
			psUpdateCompDataSrc.close();
			psUpdateCompDataSrc = null;

			sbQry = new StringBuilder();
			sbQry.append("INSERT INTO TBL_COMP_DST_COL_MAP( ");
			sbQry.append("    TID, ");
			sbQry.append("    COMP_DEFINITION_ID, ");
			sbQry.append("    RST_FIELD_ID, ");
			// This column list puts PREF_COL_NM and FORMAT_NM before COL_MAP_FLAG_FG, unlike
			// createByCriteria, and the binds below follow this order; the two must be kept in
			// step when either is edited.
			sbQry.append("    PREF_COL_NM, ");
			sbQry.append("    FORMAT_NM, ");
			sbQry.append("    COL_MAP_FLAG_FG, ");
			sbQry.append("    MODIFIEDBY_ID, ");
			sbQry.append("    UPT_DT, ");
			sbQry.append("    LOCKCOUNT) ");
			sbQry.append("VALUES (?,?,?,?,?,?,?,");
			sbQry.append(getSQLFuncFormatDate());
			sbQry.append(",?)");

			psUpdateCompDataSrc = new LoggableStatement(tid, dbCon, sbQry
					.toString());

			for (int i = 0; i < mCompDefnDSMapLD.getSize(); i++) {
				dsMapData = mCompDefnDSMapLD.getCompDefnDSMapDataAt(i);

				counter = 1;
				psUpdateCompDataSrc.setInt(counter++, tid);
				psUpdateCompDataSrc.setInt(counter++, dsMapData
						.getICompDefnID());
				psUpdateCompDataSrc.setInt(counter++, dsMapData
						.getIRstFieldID());
				psUpdateCompDataSrc.setString(counter++, dsMapData
						.getStrPrefColName());
				psUpdateCompDataSrc.setString(counter++, dsMapData
						.getRstDisplayFormat());
				psUpdateCompDataSrc.setInt(counter++, dsMapData.getIColMapFlg());
				// MODIFIEDBY_ID takes getUserId when it is non-zero and falls back to
				// getIModifiedByID otherwise: user 0 with modifier 7 stores 7, user 5 with
				// modifier 7 stores 5.
				psUpdateCompDataSrc.setInt(counter++, dsMapData.getUserId()==0 ? dsMapData.getIModifiedByID() : dsMapData.getUserId());
				psUpdateCompDataSrc.setString(counter++, VRMUtility
						.getCurrentDate());
				psUpdateCompDataSrc.setInt(counter++, dsMapData
						.getLockCount());

				// A failure on any row leaves the delete and the earlier inserts already executed;
				// undoing them depends on the caller's handling of the connection.
				psUpdateCompDataSrc.executeUpdate();
			}

		} catch (SQLException e) {
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
				log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: "
						+ "storeByCriteria()" + " method of CompDefnDataSrcDAO "
						+ "ERROR: " + e.getMessage() + " STATE: "
						+ e.getSQLState() + " CODE: ["
						+ e.getErrorCode() + "]");

				throw new VermilionNonFatalException(VRMUtility
						.getTenancyPrefix(tid)
						+ "SQLException in: "
						+ "storeByCriteria()"
						+ " method of "
						+ " CompDefnDataSrcDAO; "
						+ "; ERROR: " + e.getMessage() + "; STATE: "
						+ e.getSQLState() + "; CODE: [" + e.getErrorCode()
						+ "]", 4);
			} else {
				log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: "
						+ "storeByCriteria()" + " method of CompDefnDataSrcDAO. "
						+ " ERROR: " + e.getMessage() + " STATE: "
						+ e.getSQLState() + " CODE: " + "["
						+ e.getErrorCode() + "] ", e);

				throw new VermilionFatalException(" SQL Error while in "
						+ "storeByCriteria()"
						+ " method in CompDefnDataSrcDAO " + " ERROR: "
						+ e.getMessage() + "; STATE: " + e.getSQLState()
						+ "; CODE: [" + e.getErrorCode() + "]",
						10);
			}

		} finally {
			if (psUpdateCompDataSrc != null)
				try {
					psUpdateCompDataSrc.close();
				} catch (SQLException sqle) {
					;
				}
		}
		log.debug("Exiting storeByCriteria() of CompDefnDataSrcDAO");
	}

	/**
	 * Method to remove the Component/Datasouce mappings for all the component
	 * definitions passed. This method may throw VermilionFatalException or
	 * VermilionNonFatalException
	 * 
	 * @param tid
	 *            System tenancy id
	 * @param mCompDefnLD
	 *            Component definitions whose mappings are removed
	 * @throws VermilionNonFatalException,
	 *             VermilionFatalException
	 */
	public void removeByCriteria(int tid, CompDefnListData mCompDefnLD)
			throws VermilionNonFatalException, VermilionFatalException {
		final String methodName = "removeByCriteria()";
		log.debug("Entering method " + methodName + ".");
		LoggableStatement psDelCompDefnDSMapData = null;
		String strCompDefnID = null;
		CompDefnViewData mCompDefnVD = null;
		int iComponents = 0;
		try {
			// A null list leaves the count at 0, so the delete statement is prepared and closed
			// without ever running.
			if (mCompDefnLD != null)
				iComponents = mCompDefnLD.getSize();

			StringBuilder sbDelQry = new StringBuilder();
			sbDelQry.append("DELETE FROM TBL_COMP_DST_COL_MAP ");
			sbDelQry.append("WHERE TID = ? ");
			sbDelQry.append("AND   COMP_DEFINITION_ID = ?");

			psDelCompDefnDSMapData = new LoggableStatement(tid, dbCon, sbDelQry
					.toString());

			// One delete per component, all through the same prepared statement.
			for (int i = 0; i < iComponents; i++) {
				mCompDefnVD = mCompDefnLD.getCompAt(i);
				strCompDefnID = mCompDefnVD.getStrCompDefnID();

				int counter = 1;
				psDelCompDefnDSMapData.setInt(counter++, tid);
				// The ID arrives as a String and is parsed here: "42" deletes component 42's rows,
				// while a null or non-numeric value throws NumberFormatException, reported as
				// fatal with code 14104 after the deletes for earlier components have already run.
				psDelCompDefnDSMapData.setInt(counter++, Integer
						.parseInt(strCompDefnID));

				psDelCompDefnDSMapData.executeUpdate();
			}

		} catch (SQLException e) {
			// Every SQL error in this method is fatal with code 10; there is no non-fatal branch
			// here.
			log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: "
					+ methodName + " method of CompDefnDataSrcDAO: ERROR: "
					+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: ["
					+ e.getErrorCode() + "] ", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in " + "removebyCriteria()"
					+ " method in CompDefnDataSrcDAO" + "of "
					+ "CompDefnDataSrcDAO. ERROR: " + e.getMessage()
					+ "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode()
					+ "]", 10);
		} catch (NumberFormatException e) {
			log.info(VRMUtility.getTenancyPrefix(tid)
					+ "NumberFormatException in "
					+ "CompDefnDataSrcDAO.removeByCriteria: " + e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "NumberFormatException in "
					+ "CompDefnDataSrcDAO.removeByCriteria. " + e.getMessage(),
					14104, e);
		} finally {
			if (psDelCompDefnDSMapData != null)
				try {
					psDelCompDefnDSMapData.close();
				} catch (SQLException sqle) {
					;
				}
		}
		log.debug("Exiting method " + methodName + ".");
	}
	
	/**
	 * Removes the mappings of the given component definition ids.
	 */
	public void removeCollectionByCriteria(int tid, LinkedList<Integer> dstColMappingIDs)
			throws VermilionNonFatalException, VermilionFatalException {
		final String methodName = "removeCollectionByCriteria()";
		log.debug("Entering method " + methodName + ".");
		// The template ends with the inPlaceholder text instead of a condition on a column; the
		// column name and the IDs are handed over separately to the inherited method.
		String inPlaceholder = "(0)";
		String componentDefinitionId = "COMP_DEFINITION_ID";   
		String strDeleteSQL = "DELETE FROM TBL_COMP_DST_COL_MAP " +
								"WHERE TID = ? " +
								"AND " + inPlaceholder;		
		// Passes the template, the COMP_DEFINITION_ID column name, the ID list and 1 to the
		// inherited removeCollectionByCriteria, leaving the deletion to it; this method adds only
		// the SQL text and logging.
		super.removeCollectionByCriteria(tid, dstColMappingIDs, strDeleteSQL, componentDefinitionId, 1);		
		log.debug("Exiting method " + methodName + ".");
	}
}

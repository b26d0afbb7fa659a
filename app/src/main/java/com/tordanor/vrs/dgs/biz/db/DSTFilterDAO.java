/*
 * Reads, inserts and deletes the filter rows of a DST in TBL_DST_FILTER for one tenant, moving
 * them between the database and DSTFilterInfoData objects held in a DSTFilterInfoListData. Every
 * query runs on the connection passed to the constructor, and each method opens and closes its own
 * statements, so no statement outlives a call. The read can also fill in a preferred display name
 * for each filter field by looking it up in TBL_RST_FIELD_DEFINITION for a given RST. Any
 * SQLException is logged with the tenancy prefix and rethrown as a VermilionFatalException.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.DSTFilterInfoData;
import com.tordanor.vrs.dgs.biz.data.DSTFilterInfoListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The only instance state is the connection kept by AbstractRelationalDAO, so an instance is tied
 * to one connection and its transaction.
 */
public class DSTFilterDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(DSTFilterDAO.class);

	public DSTFilterDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Returns every filter row of dstId in the order the database yields them, or an empty list
	 * when there are none; when outputRSTId is positive it then runs one or two extra lookups per
	 * row to set the field's preferred name.
	 */
	public DSTFilterInfoListData findByCriteria(int tid, int dstId,
			int outputRSTId) throws VermilionNonFatalException,
			VermilionFatalException {
		LoggableStatement filterStatement = null;
		LoggableStatement preferredNameStatement = null;
		LoggableStatement systemNameStatement = null;
		ResultSet filterResultSet = null;
		ResultSet preferredNameResultSet = null;
		ResultSet systemNameResultSet = null;
		DSTFilterInfoListData filterInfoListData = new DSTFilterInfoListData();
		try {
			String queryString = "SELECT DST_ID, FILTER_ROW_ID, FIELD_NAME, FIELD_DATA_TYPE, FIELD_OPERATOR, "
					+ "FIELD_VALUE, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT "
					+ "FROM TBL_DST_FILTER "
					+ "WHERE TID = ? AND DST_ID = ?";
			filterStatement = new LoggableStatement(tid, dbCon, queryString);
			// Placeholders are bound in the order they appear in the SQL, so the counter must
			// advance in the same order as the question marks.
			int iCounter = 1;
			filterStatement.setInt(iCounter++, tid);
			filterStatement.setInt(iCounter++, dstId);
			filterResultSet = filterStatement.executeQuery();
			while (filterResultSet.next()) {
				DSTFilterInfoData filterInfoData = new DSTFilterInfoData();
				filterInfoData.setDstID(filterResultSet.getInt("DST_ID"));
				filterInfoData.setFilterRowID(filterResultSet
						.getInt("FILTER_ROW_ID"));
				filterInfoData.setFieldName(emptyStringToNull(filterResultSet
						.getString("FIELD_NAME")));
				filterInfoData
						.setFieldDataType(emptyStringToNull(filterResultSet
								.getString("FIELD_DATA_TYPE")));
				filterInfoData.setFieldOperator(emptyStringToNull(filterResultSet
						.getString("FIELD_OPERATOR")));
				// FIELD_VALUE is the one column given an empty string in place of null, so the
				// setter never receives null for it.
				String fieldValue = emptyStringToNull(filterResultSet
						.getString("FIELD_VALUE"));
				filterInfoData.setFieldValue(fieldValue == null ? ""
						: fieldValue);
				filterInfoData.setLockCount(filterResultSet
						.getInt("LOCKCOUNT"));
				filterInfoListData.addFilterCriteria(filterInfoData);
			}
			// The filter cursor and statement are closed here and the references nulled, so they
			// are freed before the per-row lookups and the finally block does not close them a
			// second time.
			filterResultSet.close();
			filterResultSet = null;
			filterStatement.close();
			filterStatement = null;
			// With an RST id of zero or below no preferred names are set, and each row's preferred
			// name is left as the data object holds it.
			if (outputRSTId > 0) {
				int filterRows = filterInfoListData.getSize();
				for (int filterRow = 0; filterRow < filterRows; filterRow++) {
					boolean preferredNameFound = false;
					DSTFilterInfoData dstFilterInfoData = filterInfoListData
							.getFilterCriteriaAt(filterRow);
					queryString = " SELECT PREFERRED_NM "
							+ " FROM TBL_RST_FIELD_DEFINITION "
							+ " WHERE TID = ? AND RST_ID = ? "
							+ " AND SYSTEM_COLUMN_NM = ?";
					// A new statement is prepared for every filter row and closed at the end of
					// the same pass, so at most one lookup statement is open at a time.
					preferredNameStatement = new LoggableStatement(tid, dbCon,
							queryString);
					iCounter = 1;
					preferredNameStatement.setInt(iCounter++, tid);
					preferredNameStatement.setInt(iCounter++, outputRSTId);
					preferredNameStatement.setString(iCounter++,
							dstFilterInfoData.getFieldName());
					// Only the first matching row is read, so a fetch size of one is enough.
					preferredNameStatement.setFetchSize(1);
					preferredNameResultSet = preferredNameStatement
							.executeQuery();
					if (preferredNameResultSet.next()) {
						dstFilterInfoData.setFieldPreferredName(emptyStringToNull(preferredNameResultSet
								.getString("PREFERRED_NM")));
						preferredNameFound = true;
					}
					preferredNameResultSet.close();
					preferredNameResultSet = null;
					preferredNameStatement.close();
					preferredNameStatement = null;
					// Fallback when no field definition has this name as its system column:
					// underscores become spaces and that text is matched against PREFERRED_NM, so
					// a field named ORDER_DATE is looked up as ORDER DATE.
					if (!preferredNameFound
							&& dstFilterInfoData.getFieldName() != null) {
						String systemColumnName = dstFilterInfoData
								.getFieldName().replaceAll("_", " ");
						queryString = " SELECT PREFERRED_NM "
								+ " FROM TBL_RST_FIELD_DEFINITION "
								+ " WHERE TID = ? AND RST_ID = ? "
								+ " AND PREFERRED_NM = ?";
						systemNameStatement = new LoggableStatement(tid, dbCon,
								queryString);
						iCounter = 1;
						systemNameStatement.setInt(iCounter++, tid);
						systemNameStatement.setInt(iCounter++, outputRSTId);
						systemNameStatement.setString(iCounter++,
								systemColumnName);
						systemNameStatement.setFetchSize(1);
						systemNameResultSet = systemNameStatement
								.executeQuery();
						// On a match the converted text itself becomes the preferred name; with no
						// match on either query the preferred name is left untouched.
						if (systemNameResultSet.next()) {
							dstFilterInfoData
									.setFieldPreferredName(systemColumnName);
						}
						systemNameResultSet.close();
						systemNameResultSet = null;
						systemNameStatement.close();
						systemNameStatement = null;
					}
				}
			}
		} catch (SQLException sqlException) {
			// Tenancy prefix, SQL state and vendor error code all go into the message so a failure
			// can be traced to one tenant's query.
			String errorMessage = VRMUtility.getTenancyPrefix(tid)
					+ "Exception in findByCriteria() method of DSTFilterDAO "
					+ "Error Message: " + sqlException.getMessage()
					+ " SQL state: " + sqlException.getSQLState()
					+ " Error code: " + sqlException.getErrorCode();
			logManager.error(errorMessage, sqlException);
			throw new VermilionFatalException(errorMessage, 10);
		} finally {
			// Each resource is closed in its own try so that one failing close does not stop the
			// others; references already nulled in the try block are skipped here.
			if (filterResultSet != null) {
				try {
					filterResultSet.close();
				} catch (SQLException se) {
				}
			}
			if (filterStatement != null) {
				try {
					filterStatement.close();
				} catch (SQLException se) {
				}
			}
			if (preferredNameResultSet != null) {
				try {
					preferredNameResultSet.close();
				} catch (SQLException se) {
				}
			}
			if (preferredNameStatement != null) {
				try {
					preferredNameStatement.close();
				} catch (SQLException se) {
				}
			}
			if (systemNameResultSet != null) {
				try {
					systemNameResultSet.close();
				} catch (SQLException se) {
				}
			}
			if (systemNameStatement != null) {
				try {
					systemNameStatement.close();
				} catch (SQLException se) {
				}
			}
		}
		return filterInfoListData;
	}

	/**
	 * Inserts the filter rows carried inside the DST definition, using that definition's DST id
	 * for any row whose own id is zero.
	 */
	public void createByCriteria(int tid, DSTDefnListData dstDefnListData)
			throws VermilionNonFatalException, VermilionFatalException {
		createByCriteria(tid, dstDefnListData,
				dstDefnListData.getFilterCriteriaLD());
	}

	/**
	 * Inserts a bare filter list with no definition to fall back on, so every row passed here
	 * needs a nonzero DST id of its own.
	 */
	public void createByCriteria(int tid,
			DSTFilterInfoListData filterCriteriaLD)
			throws VermilionNonFatalException, VermilionFatalException {
		createByCriteria(tid, null, filterCriteriaLD);
	}

	/**
	 * Shared insert path for both public overloads; an empty list executes no insert and returns
	 * normally.
	 */
	private void createByCriteria(int tid, DSTDefnListData dstDefnListData,
			DSTFilterInfoListData filterCriteriaLD)
			throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		// Every inserted row starts with LOCKCOUNT zero.
		int lockCount = 0;
		try {
			// Nine values are bound before the lock count but only eight bare placeholders precede
			// the date function, so the fragment from getSQLFuncFormatDate takes the ninth value,
			// the current date string.
			String insertString = "INSERT INTO TBL_DST_FILTER "
					+ "(TID, DST_ID, FILTER_ROW_ID, FIELD_NAME, FIELD_DATA_TYPE,"
					+ " FIELD_OPERATOR, FIELD_VALUE, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, " + getSQLFuncFormatDate()
					+ ", ?)";
			// One prepared statement is reused for every row, with all ten parameters rebound and
			// the counter reset on each pass.
			ps = new LoggableStatement(tid, dbCon, insertString);
			for (int index = 0; index < filterCriteriaLD.getSize(); index++) {
				int iCounter = 1;
				DSTFilterInfoData filterInfoData = filterCriteriaLD
						.getFilterCriteriaAt(index);
				ps.setInt(iCounter++, tid);
				// A DST id of zero on a row means the id is taken from the enclosing definition.
				ps
						.setInt(
								iCounter++,
								filterInfoData.getDstID() == 0 ? dstDefnListData
										.getDSTId()
										: filterInfoData.getDstID());
				ps.setInt(iCounter++, filterInfoData.getFilterRowID());
				ps.setString(iCounter++, filterInfoData.getFieldName());
				ps.setString(iCounter++, filterInfoData.getFieldDataType());
				ps.setString(iCounter++, filterInfoData.getFieldOperator());
				ps.setString(iCounter++, filterInfoData.getFieldValue());
				ps.setInt(iCounter++, filterInfoData.getUserId());
				ps.setString(iCounter++, VRMUtility.getCurrentDate());
				ps.setInt(iCounter++, lockCount);
				ps.executeUpdate();
			}
		} catch (SQLException sqlException) {
			String errorMessage = VRMUtility.getTenancyPrefix(tid)
					+ "Exception in createByCriteria() method of DSTFilterDAO "
					+ "Error Message: " + sqlException.getMessage()
					+ " SQL state: " + sqlException.getSQLState()
					+ " Error code: " + sqlException.getErrorCode();
			logManager.error(errorMessage, sqlException);
			// Check for unique constraint violation
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, sqlException)) {
				// A unique-index violation, such as a repeated DST id and filter row id, is raised
				// with code 4; any other SQL error with code 10.
				throw new VermilionFatalException(errorMessage, 4);
			}
			throw new VermilionFatalException(errorMessage, 10);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}
	}

	public void removeByCriteria(int tid, DSTDefnListData dstData)
			throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		try {
			// Deletes every filter row of the DST for this tenant; matching no rows is not an
			// error.
			String queryString = "DELETE FROM TBL_DST_FILTER "
					+ "WHERE TID = ? AND DST_ID = ?";
			ps = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstData.getDSTId());
			ps.executeUpdate();
		} catch (SQLException sqlException) {
			String errorMessage = VRMUtility.getTenancyPrefix(tid)
					+ "Exception in removeByCriteria() method of DSTFilterDAO "
					+ "Error Message: " + sqlException.getMessage()
					+ " SQL state: " + sqlException.getSQLState()
					+ " Error code: " + sqlException.getErrorCode();
			logManager.error(errorMessage, sqlException);
			throw new VermilionFatalException(errorMessage, 10);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}
	}
}

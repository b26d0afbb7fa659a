/*
 * Reads, inserts, replaces and deletes the content-section rows that belong to one content filter
 * of a tenant. findByCriteria loads a filter's rows into a map keyed by section number.
 * createByCriteria inserts a list of rows one statement at a time, and removeByCriteria deletes
 * every row of a filter. storeByCriteria combines the last two: it deletes the filter's rows and
 * then inserts the given list, so the list becomes the filter's complete set of sections. Every
 * statement is bound by tenant id as well as filter id.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.ContentSectionData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ReportContentSectionDAO Class.
 *
 * Maps to TBL_REPORT_CONTENT_SECTIONS table.
 *
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ReportContentSectionDAO extends AbstractRelationalDAO {

	/**
	 * Handle to the logger for the Class.
	 */
	private static Log logManager = LogFactory.getLog(ReportContentSectionDAO.class);

	/**
	 * Constructor requiring a database connection as a parameter.
	 * Passes the db connection to the super class.
	 *
	 * @param dbCon <code> Connection </code> db connection.
	 * @exception VermilionFatalException from the super class constructor.
	 */
	public ReportContentSectionDAO(Connection dbCon) throws VermilionFatalException {

		super(dbCon);

	}
	
	/**
	 * This method's function is to help in finding all content filters content sections
	 * for the given content filter ID.
	 *
	 * @param tid <code>int</code>
	 * @param filterId <code>int</code>
	 * @return <code>SortedMap</code>
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public SortedMap<Integer,ContentSectionData> findByCriteria(int tid, int filterId)
		throws VermilionNonFatalException,
		VermilionFatalException {

		LoggableStatement ps 			= null;
		ResultSet rs 						= null;

		// A TreeMap keyed by section number means callers iterate in section-number order,
		// whatever order the query returns.
		SortedMap<Integer,ContentSectionData> mapContentSections = new TreeMap<Integer,ContentSectionData>();
		ContentSectionData contSect				= null;

		String qryContentFilter 	= null;

		int iContSectNb				= -1;
		int iCounter 					= -1;

		try {

			// The ORDER BY on filter ordering does not decide the map's order. It only decides
			// which row wins when two rows share a section number, because the later put replaces
			// the earlier one.
			qryContentFilter 	= " SELECT CONTENT_FILTER_ID, "
				+ "SECTION_NUMBER_NB, "
				+ "SECTION_NAME_NM, "
				+ "FILTER_ORDERING_NB "

				+ " FROM   TBL_REPORT_CONTENT_SECTIONS "

				+ " WHERE  TID = ? AND CONTENT_FILTER_ID = ? "

				+ " ORDER BY FILTER_ORDERING_NB ";

			ps = new LoggableStatement(tid, dbCon, qryContentFilter);

			iCounter				= 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, filterId);

			rs				= ps.executeQuery();

			// A filter with no rows yields an empty map, never null.
			while(rs.next()) {

				// create a new ContentSectionData bean
				contSect 		= new ContentSectionData();

				iContSectNb 	= rs.getInt("SECTION_NUMBER_NB");

				contSect.setContentFilterID(rs.getInt("CONTENT_FILTER_ID"));
				// The name goes through the inherited emptyStringToNull before being stored on the
				// bean.
				contSect.setSectionName(emptyStringToNull(rs.getString("SECTION_NAME_NM")));
				contSect.setSectionNumber(iContSectNb);
				contSect.setFilterOrder(rs.getInt("FILTER_ORDERING_NB"));

				// add the object into the map, keyed by section number
				mapContentSections.put(new Integer(iContSectNb), contSect);
				contSect		= null;
			}

		} catch(SQLException e) {

			// Every SQL error here is treated as fatal with code 10; there is no duplicate-value
			// branch for a read.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: findByCriteria() "
				+ "method of ReportContentSectionDAO. ERROR: "
				+ e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
				"SQL Error while in findByCriteria() method of ReportContentSectionDAO. ERROR: "
				+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: "
				+ e.getErrorCode(),
				10);
		} finally {
			// The result set is closed before its statement. Failures are only logged as warnings,
			// so the method still returns its map.
			try {
				if(rs != null) {
					rs.close();
					rs = null;
				}
				if(ps != null) {
					ps.close();
					ps = null;
				}
			} catch(SQLException se) {
				// Ignore the exception and continue with the flow
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[ReportContentSectionDAO-findByCriteria] " +
					"Error closing a SQL object. ");
			}
		}

		return mapContentSections;
	}

	/**
	 * This method's function is to help in creating content filters content sections
	 * summary information.
	 *
	 * @param tid <code>int</code>
	 * @param alFiltSects <code>List<ContentSectionData></code>
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void createByCriteria(int tid, List<ContentSectionData> alFiltSects)
		throws VermilionNonFatalException,
		VermilionFatalException {

		LoggableStatement pstmt 		= null;
		ContentSectionData contSect 			= null;

		String insertSql       		= null;

		int iLockCount					= 0;
		int iSize 						= 0;
		int iCounter 					= -1;
		int iRows						= 0;

		try {

			// A null list is treated like an empty one: nothing is inserted, but the statement is
			// still prepared and then closed.
			if(alFiltSects != null) {
				iSize = alFiltSects.size();
			}

			// Insert the content section info into the table.
			insertSql 			= " INSERT INTO TBL_REPORT_CONTENT_SECTIONS "
				+ "(      TID, CONTENT_FILTER_ID, SECTION_NUMBER_NB, SECTION_NAME_NM, FILTER_ORDERING_NB, "
				+ "     MODIFIEDBY_ID, UPT_DT, LOCKCOUNT ) "

				+ " VALUES ( ?, ?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ?) ";

			pstmt 				= new LoggableStatement(tid, dbCon, insertSql);

			// Each row gets its own executeUpdate. If a row fails partway through the list, the
			// rows already inserted are not undone here.
			for(int i = 0; i < iSize; i++) {

				contSect = alFiltSects.get(i);

				// Insert the content section data
				iCounter 						= 1;
				// Parameters are bound in the same order as the column list, tenant id first, and
				// the counter is reset to 1 for each row.
				pstmt.setInt(iCounter++, tid);
				pstmt.setInt(iCounter++, contSect.getContentFilterID());
				pstmt.setInt(iCounter++, contSect.getSectionNumber());
				pstmt.setString(iCounter++, contSect.getSectionName());
				pstmt.setInt(iCounter++, contSect.getFilterOrder());
				pstmt.setInt(iCounter++, contSect.getUserId());
				pstmt.setString(iCounter++, VRMUtility.getCurrentDate());
				pstmt.setInt(iCounter++, iLockCount);

				iRows 							= pstmt.executeUpdate();
			}

		} catch(SQLException e) {

			// A duplicate key, for example the same filter and section number inserted twice,
			// becomes a non-fatal exception with code 4. Every other SQL error is fatal with code
			// 10.
			if(isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {

				logManager.info(VRMUtility.getTenancyPrefix(tid) + "Exception in: createByCriteria() "
					+ "method of ReportContentSectionDAO. ERROR: "
					+ e.getMessage());

				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
					"SQL Error while in createByCriteria() method of ReportContentSectionDAO. ERROR: "
					+ e.getMessage(),
					4);

			} else {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: createByCriteria() "
					+ "method of DSTSortFieldsDAO. ERROR: "
					+ e.getMessage(), e);

				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
					"SQL Error while in createByCriteria() method of ReportContentSectionDAO. ERROR: "
					+ e.getMessage() + "STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(),
					10);
			}
		} finally {
			try {
				if(pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (SQLException se) {
				// Ignore the exception and continue with the flow
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[ReportContentSectionDAO-createByCriteria] " +
					"Error closing a SQL object. ");
			}
		}
	}

	/**
	 * This method's function is to help in updating content filters content sections
	 * summary info.
	 *
	 * @param tid <code>int</code>
	 * @param alSections <code>List<ContentSectionData></code>
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void storeByCriteria(int tid, List<ContentSectionData> alSections)
		throws VermilionNonFatalException,
		VermilionFatalException {

		ContentSectionData 	contSect 		= null;

		int 				iSize 				= 0;


		try {

			if(alSections != null) {
				iSize = alSections.size();
			}

			// A null or empty list does nothing at all, so the filter's existing rows are kept
			// rather than cleared.
			if ( iSize > 0 ) {

				// Only the first element's content filter id decides which rows are deleted. Rows
				// in the list that carry a different filter id are inserted without their old rows
				// being removed first.
				ContentSectionData tmp = alSections.get(0);

				// first remove all details for the filter id
				this.removeByCriteria(tid, tmp.getContentFilterID());

				tmp = null;

				this.createByCriteria(tid, alSections);
			}
		} catch (Exception e) {

			logManager.error(VRMUtility.getTenancyPrefix(tid) + "[ReportContentSectionDAO-storeByCriteria] "
				+ "Error while updating. ERROR: " + e.toString());

			throw e;
		}
	}

	/**
	 * This method deletes the content filter details info.
	 *
	 * @param tid <code>int</code>
	 * @param filterId <code>int</code>
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void removeByCriteria(int tid, int filterId)
		throws VermilionNonFatalException, VermilionFatalException {

		LoggableStatement pstmt 				= null;
		int iCounter 					= -1;
		int iDeletedRows 				= 0;
		String deletionSql 		= null;

		try {
			// Delete the content section info for the filter.
			deletionSql 			= "DELETE FROM TBL_REPORT_CONTENT_SECTIONS "
				+ "WHERE TID = ? AND CONTENT_FILTER_ID = ? ";
			pstmt 					= new LoggableStatement(tid, dbCon, deletionSql);
			iCounter 				= 1;
			pstmt.setInt(iCounter++, tid);
			pstmt.setInt(iCounter++, filterId);
			iDeletedRows 			= pstmt.executeUpdate();

		} catch(SQLException e) {

			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: removeByCriteria() "
				+ "method of ReportContentSectionDAO. ERROR: "
				+ e.getMessage(), e);

			// Every SQL error is fatal with code 10; a delete has no duplicate-value case to
			// separate out.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
				"SQL Error while in removeByCriteria() method of ReportContentSectionDAO. ERROR: "
				+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(),
				10);

		} finally {
			try {
				if(pstmt != null) {
					pstmt.close();
					pstmt = null;
				}
			} catch (SQLException se) {
				// Ignore the exception and continue with the flow
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[ReportContentSectionDAO-removeByCriteria] " +
					"Error closing a SQL object. ");
			}
		}
	}
}

/*
 * Reads data-source-type records for a tenant over the connection given to the constructor, which
 * the superclass keeps as dbCon. findByCriteria lists the types a user reaches through their
 * roles, each with the highest permission those roles grant. getLastUpdateDate finds the newest
 * update time among given instance ids. Both bind the tenant id first and close the result set
 * before the statement.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unused")
public class InternalDataDSTDAO extends AbstractRelationalDAO {
	private static Log logManager = LogFactory.getLog(InternalDataDSTDAO.class);
	public InternalDataDSTDAO(Connection conn) throws VermilionFatalException { super(conn); }

	/**
	 * Grouping collapses the rows for several of the user's roles on one type into one row whose
	 * MAXPERM is the largest, so roles granting 1 and 3 give 3. Ordering by upper-cased name keeps
	 * case from splitting the order.
	 */
	public ViewDSTListData findByCriteria(int tid, String strUserId)
							throws VermilionNonFatalException, VermilionFatalException {
		
		LoggableStatement psInternalDST = null;
		ResultSet rsInternalDST 		= null;
		ViewDSTListData viewDSTLD	=	new ViewDSTListData();
		boolean bFlag = false;
		int iCounter = 1;
		
		try {
			String queryString = "SELECT DISTINCT DST.DST_NM,DSTROLE.DST_ID, DST.DATA_SOURCE_TYPE_CD , MAX(DSTROLE.PERMISSION) AS MAXPERM, "+
							 "UPPER (DST.DST_NM), DEFAULT_DST_ID "+
							 "FROM  TBL_DST_DATA_PERM DSTROLE,TBL_DST DST "+
							 "WHERE DSTROLE.TID = ? " +
							 " AND DST.TID = ? " +
							 " AND DSTROLE.DST_ID = DST.DST_ID "+
							 " AND DSTROLE.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE USER_ID = ? ) "+
							 "GROUP BY DST.DST_NM,  DSTROLE.DST_ID,DST.DATA_SOURCE_TYPE_CD,DEFAULT_DST_ID "+
							 " ORDER BY UPPER (DST.DST_NM )";
		
			psInternalDST = new LoggableStatement(tid, dbCon, queryString);
			// Placeholders are filled in order: the tenant for the permission table, the tenant
			// for the type table, then the user id.
			psInternalDST.setInt(iCounter++, tid);
			psInternalDST.setInt(iCounter++, tid);
			
			// The user id must be numeric text. Otherwise parseInt throws NumberFormatException,
			// which is not a SQLException and so leaves the method unwrapped.
			psInternalDST.setInt(iCounter++, Integer.parseInt(strUserId));

			rsInternalDST = psInternalDST.executeQuery();
	
			while (rsInternalDST.next()) {
				ViewDSTData viewDSTData =	new ViewDSTData();
				viewDSTData.setCompName(emptyStringToNull(rsInternalDST.getString("DST_NM")));
				viewDSTData.setCompId(rsInternalDST.getInt("DST_ID"));
				viewDSTData.setSourceType(rsInternalDST.getInt("DATA_SOURCE_TYPE_CD"));	
				viewDSTData.setPermission(rsInternalDST.getInt("MAXPERM"));
				viewDSTData.setDefaultDstId(rsInternalDST.getInt("DEFAULT_DST_ID"));
				viewDSTLD.addDSTData(viewDSTData);
				bFlag = true;
			}
			
			// An empty result is an error rather than an empty list: it is logged at info level
			// and raised as non-fatal code 8504.
			if (!bFlag) {
				logManager.info(VRMUtility.getTenancyPrefix(tid)+"VermilionNonFatalException in: InternalDataDSTDAO.findByCriteria(): No Record Found for "+strUserId);
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Error while getting record. No record found for [" +strUserId+"]",8504);	
			} else {
				return viewDSTLD;		
			}
		} catch (java.sql.SQLException se) {
			// A SQL failure is logged with its cause and rethrown as fatal code 10 carrying the
			// SQL state and vendor code.
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in: findByCriteria() method of InternalDataDSTDAO. ERROR: "
					+ se.getMessage(), se);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in " + "findByCriteria() method of "
					+ "InternalDataDSTDAO. ERROR: " + se.getMessage() + "; STATE: "
					+ se.getSQLState() + "; CODE: " + se.getErrorCode(),10);
		}
		finally {
			// Runs on every path. A close failure is only logged, so it cannot hide the returned
			// list or the exception already thrown.
			if (rsInternalDST != null) {
				try {
					rsInternalDST.close();
					rsInternalDST = null;
				} 
				catch (SQLException sqle) {
					logManager.warn(VRMUtility.getTenancyPrefix(tid)+"SQLException closing a ResultSet in create().");
				}
			}

			if (psInternalDST != null) {
				try {
					psInternalDST.close();
					psInternalDST = null;
				} 
				catch (SQLException sqle) {
					logManager.warn(VRMUtility.getTenancyPrefix(tid)+"SQLException closing a PreparedStatement in create().");
				}
			}
		}
	}
	
	/**
	 * Returns null when the list is null or empty, when no row comes back, or when anything fails.
	 */
	public Date getLastUpdateDate(int tid, ArrayList<Integer> dstInstanceIds) {
		Date retDate = null;
		LoggableStatement ps = null;
		ResultSet rs = null;
		
		if (dstInstanceIds != null && dstInstanceIds.size() > 0) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			
			StringBuilder  inStringBuf = new StringBuilder();
			// Joins the ids with commas, so [3, 7] becomes "3,7". Only the tenant id is bound; the
			// ids go straight into the IN clause.
			for (int i=0; i<dstInstanceIds.size(); ++i) {
				 if (inStringBuf.length()>0) inStringBuf.append(",");
				 inStringBuf.append(dstInstanceIds.get(i).toString());
			}

			// The MAX_UPT_DT text is parsed with the yyyy-MM-dd HH:mm:ss pattern above, so the
			// expression from getSQLFuncFormatString has to yield that layout.
			String queryString = 
				"SELECT " + getSQLFuncFormatString("MAX(UPT_DT)")
				+ " MAX_UPT_DT "
				+ "FROM TBL_DST_INSTANCE "
				+ "WHERE TID = ? "
				+ "AND DATA_INSTANCE_ID IN (" + inStringBuf.toString() + ")";
			try {
				int iCounter = 1;
				ps = new LoggableStatement(tid, dbCon, queryString);
	
				ps.setInt(iCounter++, tid);
				ps.setFetchSize(1); // Only one record is expected.
				rs = ps.executeQuery();

				if (rs.next()) {
					retDate = formatter.parse(emptyStringToNull(rs.getString("MAX_UPT_DT")));
				}
			} catch (Exception e) {
				// Every failure, including a parse of a missing or differently shaped value, is
				// only logged, and the method returns null.
				logManager.warn(VRMUtility.getTenancyPrefix(tid)+"Exception in: getLastUpdateDate() method of InternalDataDSTDAO. ERROR: "
						+ e.getMessage(), e);
			}
			finally {
				if (rs != null) {
					try { rs.close(); }
					catch (SQLException sqle) {}
				}
				if (ps != null) {
					try { ps.close();}
					catch (SQLException sqle) {}
				}
			}
		}
		return retDate;
	}
}

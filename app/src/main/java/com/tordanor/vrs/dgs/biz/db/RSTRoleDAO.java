/*
 * Reads, inserts and deletes the rows in TBL_RST_ROLE that link one RST to its roles, with every
 * query limited to the tenant given by tid. All statements run on the connection handed to the
 * constructor. Reads join TBL_RST_ROLE with TBL_ROLE and build a ViewCompListData. Writes take
 * their values from an RSTDefnListData. Each method builds a LoggableStatement, binds its
 * parameters in placeholder order and closes what it opened in finally. A raw SQLException becomes
 * a VermilionFatalException with code 10, and an expected no-data case becomes a
 * VermilionNonFatalException.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RSTRoleDAO extends AbstractRelationalDAO {

	/**
	 * Shared by all instances: expected outcomes such as no rows or a duplicate key are logged at
	 * info, while other SQL failures are logged at error with the stack trace.
	 */
	private static Log logManager = LogFactory.getLog(RSTRoleDAO.class);
	
	/**
	 * The connection is used but never closed here; only the statements and result sets each
	 * method opens are closed, so the caller owns the connection's lifetime.
	 */
	public RSTRoleDAO(Connection dbCon) throws VermilionFatalException{
		super(dbCon);
	}
	
	/**
	 * This method fetches assigned Role detail based on given RST ID
	 * @param tid int
	 * @param rstData RSTKeyInfoData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 * @return ViewCompListData	
	 */
	public ViewCompListData findByCriteria(int tid, RSTKeyInfoData rstData) throws VermilionNonFatalException, VermilionFatalException {
		// Delegates with the RST id taken from rstData, so a null rstData fails with a
		// NullPointerException before any SQL runs.
		return findByCriteria(tid, rstData.getRSTId());
	}
	
	/**
	 * Returns the system roles assigned to the RST, sorted by name without regard to case. Each
	 * element holds the role id, code, name and the PERMISSION value from the link row. This
	 * method never returns an empty list, because that case is thrown as non-fatal code 8504.
	 */
	public ViewCompListData findByCriteria(int tid, int rstId) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
    	ResultSet rs = null;
    	ViewCompData compData = null;
    	ViewCompListData viewCompLD = new ViewCompListData();
    	
    	// Set once any row is read, so after the loop it tells an empty result apart from a filled
    	// one.
    	boolean bFlag = false;
    	try  {
    		StringBuilder queryBuf = new StringBuilder();
    		queryBuf.append("SELECT RSTROLE.ROLE_ID, ");
    		queryBuf.append("       RSTROLE.PERMISSION, ");
    		queryBuf.append("       ROLE.ROLE_NM, ");
    		queryBuf.append("       ROLE.ROLE_CODE_CD ");
    		queryBuf.append("FROM   TBL_RST_ROLE RSTROLE, ");
    		queryBuf.append("       TBL_ROLE ROLE ");
    		// Both tables are filtered by tenant, so tid is bound twice; the binding order below
    		// must match these three placeholders.
    		queryBuf.append("WHERE  RSTROLE.TID = ? ");
    		queryBuf.append("AND    ROLE.TID = ? ");
    		queryBuf.append("AND    RST_ID = ? ");
    		queryBuf.append("AND    ROLE.ROLE_ID = RSTROLE.ROLE_ID ");
    		// The role-type constant is joined into the SQL text rather than bound, and it keeps
    		// only system roles.
    		queryBuf.append("AND    ROLE.ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_SYSTEM + " ");
    		// UPPER gives a case-insensitive order, so for example "admin" sorts before "Billing".
    		queryBuf.append("ORDER BY UPPER(ROLE.ROLE_NM)");
    		
    		ps = new LoggableStatement(tid, dbCon,queryBuf.toString());
	    	int iCounter = 1;
	    	
	    	ps.setInt(iCounter++, tid);
	    	ps.setInt(iCounter++, tid);
	    	ps.setInt(iCounter++, rstId);
			rs = ps.executeQuery();
			while (rs.next()) {
				compData = new ViewCompData();
				compData.setCompId(rs.getInt("ROLE_ID"));
				compData.setCompCode(rs.getString("ROLE_CODE_CD"));
				compData.setPermission(rs.getInt("PERMISSION"));
				compData.setCompName(emptyStringToNull(rs.getString("ROLE_NM")));
				viewCompLD.add(compData);
				compData = null;
				bFlag = true;
			}
			// The exception thrown here is not an SQLException, so it skips the catch below and
			// reaches the caller as non-fatal; finally still closes rs and ps.
			if (!bFlag) {
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in:RSTRoleDAO "
						+ " findByCriteria() No Record Found for "
						+ rstId);
				throw new VermilionNonFatalException(
						VRMUtility.getTenancyPrefix(tid)
								+ "Error while getting record . No record found",
						8504);
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "Exception in: findByCriteria() method of"
					+ "RSTRoleDAO" + "Error Message: "
					+ e.getMessage(), e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)
							+ "SQL Error while in findByCriteria() "
							+ "method of RSTRoleDAO." + "Error Message: "
							+ e.getMessage()
							+ "SQL state: "
							+ e.getSQLState()
							+ "Error code: "
							+ e.getErrorCode(),
					10);
		} finally {
			// --- Close the resources
			if (rs != null) {
				// Close failures are swallowed so they cannot replace the result or the exception
				// already in flight.
				try {
					rs.close();
				} catch (SQLException se) {
				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}
		return viewCompLD;
    }
	
	 /**
     * This method inserts into TBL_RST_ROLE
     * 
     * @param tid, int
     * @param rstLD, RSTDefnListData
     * @exception VermilionFatalException
     *                database specific errors thrown with manual message
     */
    public void createByCriteria(int tid, RSTDefnListData rstLD)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement ps = null;
        // Every new link row starts with a lock count of zero.
        int ilockCount = 0;
        int iCounter = 1;
        try {
            // Seven values are bound below but only six ? appear in this text, so the fragment
            // from getSQLFuncFormatDate must hold the placeholder that takes the date string bound
            // as the sixth parameter.
            String queryString = " INSERT INTO TBL_RST_ROLE"
                    + "( TID, ROLE_ID, RST_ID, PERMISSION, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
                    + " VALUES (?, ?, ?, ?, ?, "
                    + getSQLFuncFormatDate()
                    + ", ?) ";
            // One prepared statement is reused for every role entry instead of being prepared once
            // per row.
            ps = new LoggableStatement(tid, dbCon, queryString);

            // An empty role list runs no inserts and raises no error. Two entries give two
            // executeUpdate calls that share the same TID and RST_ID. Rows inserted before a
            // failing one are not undone by this method.
            for(int i=0;i < rstLD.getRstRoleData().getSize(); i++) {
                // Reset so that each row's binding starts again at parameter 1.
                iCounter = 1;
                ps.setInt(iCounter++, tid);
                ps.setInt(iCounter++, rstLD.getRstRoleData().getCompAt(i).getCompId());
                ps.setInt(iCounter++, rstLD.getrstInfoData().getRSTId());
                ps.setInt(iCounter++, rstLD.getRstRoleData().getCompAt(i).getPermission());
                ps.setInt(iCounter++, rstLD.getRstRoleData().getCompAt(i).getUserId());
                ps.setString(iCounter++, VRMUtility.getCurrentDate());
                ps.setInt(iCounter++, ilockCount);
                // --- Execute the update
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            // A duplicate key, such as the same role listed twice for one RST, is reported as
            // non-fatal code 4 and logged without a stack trace; any other SQL error is fatal.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                logManager.info(VRMUtility.getTenancyPrefix(tid)
                        + "Exception in: createByCriteria() method of"
                        + "RSTRoleDAO" + "Error Message: "
                        + e.getMessage());
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                                + "SQL Error while in createByCriteria() "
                                + "method of RSTRoleDAO."
                                + "Error Message: "
                                + e.getMessage(),
                        4);
            } else {
                logManager.error(VRMUtility.getTenancyPrefix(tid)
                        + "Exception in: createByCriteria() method of"
                        + "RSTRoleDAO" + "Error Message: "
                        + e.getMessage(), e);
                throw new VermilionFatalException(
                        VRMUtility.getTenancyPrefix(tid)
                                + "SQL Error while in createByCriteria() "
                                + "method of RSTRoleDAO."
                                + "Error Message: "
                                + e.getMessage()
                                + "SQL state: "
                                + e.getSQLState()
                                + "Error code: "
                                + e.getErrorCode(),
                        10);
            }
        } finally {
            // --- Close the resources
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
        }
    }
    
 /**
      * This method deletes data from TBL_RST_ROLE by given RST Id
      * @param tid, int
      * @param rstLD, RSTDefnListData
      * @exception VermilionNonFatalException
      * @exception VermilionFatalException
      */
     public void removeByCriteria(int tid, RSTDefnListData rstLD)
             throws VermilionNonFatalException, VermilionFatalException {
         LoggableStatement ps = null;
         int iDeletedRows = 0;
         try {
             String queryString = " DELETE FROM TBL_RST_ROLE WHERE TID = ? AND RST_ID = ? ";
             ps = new LoggableStatement(tid, dbCon, queryString);
             int iCounter = 1;
             ps.setInt(iCounter++, tid);
             ps.setInt(iCounter++, rstLD.getrstInfoData().getRSTId());
             // --- Delete data
             iDeletedRows = ps.executeUpdate();
             // If no row matched, the RST had no role links; this is reported as non-fatal code
             // 8504, the same code findByCriteria uses for an empty result.
             if (iDeletedRows == 0) {
                 // --- Nothing was deleted: report the missing record
                 logManager.info(VRMUtility.getTenancyPrefix(tid)
                         + "Operation unsuccessful: RSTRoleDAO "
                         + "removeByCriteria() RoleId "
                         + rstLD.getrstInfoData().getRSTId() + "does not exist.");
                 throw new VermilionNonFatalException(
                         "Error while deleting role function ["
                                 + rstLD.getrstInfoData().getRSTId()
                                 + "]. Role does not exist ",
                         8504);
             }
         } catch (SQLException e) {
             // Only SQL errors reach here; the non-fatal exception thrown above passes straight to
             // the caller.
             logManager.error(VRMUtility.getTenancyPrefix(tid)
                     + "Exception in: removeByCriteria() method of"
                     + "RSTRoleDAO" + "Error Message: "
                     + e.getMessage(), e);
             throw new VermilionFatalException(
                     VRMUtility.getTenancyPrefix(tid)
                             + "SQL Error while in removeByCriteria() "
                             + "method of RSTRoleDAO." + "Error Message: "
                             + e.getMessage()
                             + "SQL state: "
                             + e.getSQLState()
                             + "Error code: "
                             + e.getErrorCode(),
                     10);
         } finally {
             // --- Close the resources
             if (ps != null) {
                 // As in the other methods, a failure on close is ignored so the original outcome
                 // stands.
                 try {
                     ps.close();
                 } catch (SQLException se) {
                 }
             }
         }
     }
}

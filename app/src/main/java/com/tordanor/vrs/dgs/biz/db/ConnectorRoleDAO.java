/*
 * Reads, inserts and deletes rows of the connector-to-role permission table for one tenancy at a
 * time. findByCriteria lists the system-type roles linked to a connector, with each role's
 * permission, name and code, ordered by role name. createByCriteria writes one row per role held
 * in a ViewConnectorListData, re-binding a single prepared statement for each row.
 * removeByCriteria deletes every role row of a connector. All three run on the connection given to
 * the constructor; none of them commits, rolls back or closes it. Empty lookups become non-fatal
 * exceptions, duplicate inserts become non-fatal exceptions with code 4, and other SQL errors
 * become fatal exceptions with code 10.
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
import com.tordanor.vrs.dgs.biz.data.ViewConnectorListData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>Title: ConnectorRoleDAO</p><br> 
 * <p>Description:This class performs VRM specific Business Data transaction like find, create and remove connector role data based
 * 		 on connector ID in the database.</p><br> 
 */
public class ConnectorRoleDAO extends AbstractRelationalDAO {
    private static Log logManager = LogFactory.getLog(ConnectorRoleDAO.class);

    /**
     * <p>Method Name: ConnectorRoleDAO</p>
     * <p>Method Description: Constructor for the ConnectorRoleDAO</p>
     * @param dbCon -
     * @throws VermilionFatalException -
     */
    public ConnectorRoleDAO(Connection dbCon)
    throws VermilionFatalException {
        // The superclass keeps the connection, and every method here reads it as dbCon.
        super(dbCon);
    }

    /**
     * <p>Method Name:findByCriteria</p>
     * <p>Method Description:This method fetches data based on Connector ID</p>
     *
     * The data fetched will consist of Role ID, Permission, Role Name and Role Code.
     *
     * @param tid -
     * @param connectorID -
     * @return ViewCompListData -
     * @throws VermilionNonFatalException -
     * @throws VermilionFatalException -
     */

    public ViewCompListData findByCriteria(int tid, int connectorID)
    throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement ps = null;
        ResultSet rs = null;
        ViewCompListData viewCompLD = new ViewCompListData();
        // bFlag records whether any row was read, so that an empty result can be turned into an
        // exception after the loop.
        boolean bFlag = false;
        try {
            /*
             * Get the ConnectorRole data.
             */
            StringBuilder queryBuf = new StringBuilder();
            queryBuf.append("SELECT CONNECTORROLE.ROLE_ID, ");
            queryBuf.append("       CONNECTORROLE.PERMISSION, ");
            queryBuf.append("       ROLE.ROLE_NM, ");
            queryBuf.append("       ROLE.ROLE_CODE_CD ");
            queryBuf.append("FROM   TBL_CONNECTOR_ROLE CONNECTORROLE, ");
            queryBuf.append("       TBL_ROLE ROLE ");
            queryBuf.append("WHERE  CONNECTORROLE.TID = ? ");
            queryBuf.append("AND    ROLE.TID = ? ");
            queryBuf.append("AND    CONNECTOR_ID = ? ");
            queryBuf.append("AND    ROLE.ROLE_ID = CONNECTORROLE.ROLE_ID ");
            // The system role-type constant is spliced into the SQL text rather than bound. Roles
            // of any other type that are linked to the connector are therefore never returned.
            queryBuf.append("AND    ROLE.ROLE_TYPE_FG = " + CommonConstants.ROLE_TYPE_SYSTEM + " ");
            queryBuf.append("ORDER BY ROLE.ROLE_NM");

            ps =
                new LoggableStatement(tid,
                                      dbCon,
                                      queryBuf.toString());

            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            // The connector id fills the third and last placeholder, so the counter is not
            // advanced after it.
            ps.setInt(iCounter, connectorID);
            rs = ps.executeQuery();

            /*
             * While extracting the rows from result set we need to check
             * if we are getting 0 result.
             * So boolean flag is set to false and if during passing the result set
             * we received the data the bFlag will be set to true.
             * After the while loop the flag is checked and if it is 'true' our
             * function will return after performing cleanup.
             * If bFlag is still 'false', we need to throw exception saying no data found
             */
            while (rs.next()) {
                ViewCompData viewCompData = new ViewCompData();
                viewCompData.setCompId(rs.getInt("ROLE_ID"));
                viewCompData.setCompName(emptyStringToNull(rs.getString("ROLE_NM")));
                viewCompData.setPermission(rs.getInt("PERMISSION"));
                viewCompData.setCompCode(rs.getString("ROLE_CODE_CD"));

                viewCompLD.add(viewCompData);
                viewCompData = null;
                bFlag = true;
            }
            // No system role linked to the connector means a non-fatal exception with code 8504,
            // never an empty list.
            if (!bFlag) {
                logManager.info(VRMUtility.getTenancyPrefix(tid) +
                                "VermilionNonFatalException in:" +
                                "ConnectorRoleDAO findByCriteria()" +
                                ". No Record Found.");
                throw new VermilionNonFatalException(VRMUtility.
                        getTenancyPrefix(tid) + "Error while getting record . No record found",
                                          8504);
            }
        } catch (SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) +
                             "Exception in: findByCriteria() method of ConnectorRoleDAO. " +
                             "ERROR: " + e.getMessage(), e);
            // The thrown message carries the SQL state and vendor code; the full stack trace
            // appears only in the error log above.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                    + "SQL Error while in findByCriteria() " +
                    "method of ConnectorRoleDAO. " +
                    "ERROR: " + e.getMessage() +
                    "; STATE: " + e.getSQLState() + "; CODE: " +
                    e.getErrorCode(), 10);
        } finally {
        	// The result set and the statement close in separate try blocks, so a failure closing
        	// the result set still lets the statement close. Close errors are dropped silently.
        	if(rs != null) {
        		try {
        			rs.close();
        		} catch (SQLException se) {}
        	}
        	 
        	if(ps != null) {
        		try {
        			ps.close();
        		} catch (SQLException se) {}
        	}
        }
        return viewCompLD;
    }

    /**
     * <p>Method Name: createByCriteria</p>
     * <p>Method Description: This method inserts data based on Connector ID</p>
     * @param tid -
     * @param conInfo -
     * @throws VermilionNonFatalException -
     * @throws VermilionFatalException -
     */
    public void createByCriteria(int tid, ViewConnectorListData conInfo)
    throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement ps = null;
        ViewCompListData roleData = new ViewCompListData();
        // Both roleData and the loop bound come from conInfo.getRoleListData(); the
        // ViewCompListData created on the line above is replaced straight away.
        roleData = conInfo.getRoleListData();

        // Every inserted row starts with a lock count of 0.
        int iLockCount = 0;

        // With an empty role list the loop does nothing, so no row is written and no error is
        // raised, though the statement is still prepared and closed.
        int iLoopCondition = conInfo.getRoleListData().getSize();
        try {
            /*
             * Insert data to Connector Role Table
             */
            String queryString =
                    " INSERT INTO " + "TBL_CONNECTOR_ROLE" + "(TID, CONNECTOR_ID,  ROLE_ID," +
                    "PERMISSION,MODIFIEDBY_ID ,UPT_DT, " + " LOCKCOUNT) VALUES " +
                    "(?, ?, ?, ?, ?, " + this.getSQLFuncFormatDate() + ", ?) ";

            ps = new LoggableStatement(tid,dbCon, queryString);
            // Rows are executed one at a time. If one of them fails, the rows already executed are
            // not undone by this method.
            for (int i = 0; i < iLoopCondition; i++) {
                int iCounter = 1;
                ps.setInt(iCounter++, tid);
                // The connector id and modifying user id are the same for every row; only ROLE_ID
                // and PERMISSION change. For example, three roles give three rows for the same
                // connector.
                ps.setInt(iCounter++, conInfo.getConnectorKeyInfoData().getConnectorId());
                ps.setInt(iCounter++, roleData.getCompAt(i).getCompId());
                ps.setInt(iCounter++, roleData.getCompAt(i).getPermission());
                ps.setInt(iCounter++, conInfo.getConnectorKeyInfoData().getUserId());
                ps.setString(iCounter++, VRMUtility.getCurrentDate());
                ps.setInt(iCounter++, iLockCount);
                ps.executeUpdate();
            }
        } catch (SQLException e) {
            // isThisSQLError checks the exception against DAOConstants.SQL_DUP_VAL_ON_INDEX. That
            // turns a role already linked to the connector into a non-fatal exception with code 4,
            // which a caller can tell apart from the fatal code 10 used for every other SQL error
            // below.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                logManager.
                        error(VRMUtility.getTenancyPrefix(tid) +
                              "Exception in: create() method of ConnectorRoleDAO. " +
                              "ERROR: " + e.getMessage());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
                        + "SQL Error while in findByPrimaryKey() " +
                        "method of ConnectorRoleDAO. " +
                        "; ERROR: " + e.getMessage(),
                                          4);
            }
            logManager.
            error(VRMUtility.getTenancyPrefix(tid) +
                  "Exception in: create() method of ConnectorRoleDAO. " +
                  "ERROR: " + e.getMessage(),e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                    +
                    "SQL Error while in create() method of ConnectorRoleDAO. " +
                    "; ERROR: " + e.getMessage() +
                    "; STATE: " + e.getSQLState() + "; CODE: " +
                    e.getErrorCode(), 10);
        } finally {
            if(ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {}
            }
        }
    }

    /**
     * <p>Method Name: removeByCriteria</p>
     * <p>Method Description: This method deletes data based on Connector ID</p>
     * @param tid -
     * @param iConnectorID -
     * @throws VermilionNonFatalException -
     * @throws VermilionFatalException -
     */
    public void removeByCriteria(int tid, int iConnectorID)
    throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement ps = null;


        try {
            // Every role row of the connector in this tenancy is removed.
            String queryString =
                    " DELETE FROM " + "TBL_CONNECTOR_ROLE" + " WHERE TID = ? " +
                    "AND CONNECTOR_ID = ? ";

            ps = new LoggableStatement(tid,dbCon, queryString);
            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, iConnectorID);
            // The affected row count is ignored, so a connector with no role rows is not treated
            // as an error.
            ps.executeUpdate();
        }

        catch (SQLException e) {
            logManager.
                    error(VRMUtility.getTenancyPrefix(tid) +
                          "Exception in: removeByCriteria() method of ConnectorRoleDAO. " +
                          "ERROR: " + e.getMessage(), e);
            // Any SQL failure during the delete is fatal with code 10; this method never raises a
            // non-fatal exception.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
                    +
                    "SQL Error while in removeByCriteria() " +
                    "method of ConnectorRoleDAO. " +
                    "ERROR: " + e.getMessage() +
                    "; STATE: " + e.getSQLState() + "; CODE: " +
                    e.getErrorCode(),
                    10);
        }finally {
        	// Close failures are dropped silently so that they cannot hide an exception thrown
        	// from the delete.
        	if(ps != null) {
        		try  {
        			ps.close();
        		} catch (SQLException se) {}
        	}
        }
    }

}

/*
 * Computes the highest data permission a user holds on one entity, taking the maximum over the
 * permission rows of every role assigned to that user. A single query joins role assignments to
 * permission rows within the tenant, and the number is returned as a String typed as Object.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DAO for EntityDataPermission that collectively determines
 * the maximum permission for an Entity across all the Roles
 * the user belongs to
 */
public class EntityMaxDataPermDAO extends AbstractRelationalDAO {

/**
* Standard way to obtain the logger for instances of this class
*/
private static Log LOG = LogFactory.getLog(EntityMaxDataPermDAO.class);

    /**
     * Constructor
     * @param dbCon Connection object
     * @exception VermilionFatalException Could be raised by super class
     */
    public EntityMaxDataPermDAO(Connection dbCon)
    throws VermilionFatalException{
        super(dbCon);
    } // end public constructor(Connection dbCon)


/**
* find the maximum permission for an entity
* based on the Group/Role assignment for a user.
* @param iTenantId  the id of the Tenant
* @param entity holds the user of interest and the entity of interest
* @return the maximum permission as a String
*/
public Object findByCriteria(int iTenantId, ViewCompData entity)
throws VermilionNonFatalException, VermilionFatalException {

    int iMaxPerm = 0;
    LoggableStatement ps = null;
    ResultSet rs = null;

    try {
        // MAX over no matching rows still returns one row holding NULL, which getInt reads as 0. A
        // user with no permission rows for the entity therefore gets "0" rather than no result.
        String strQueryString = " SELECT MAX(PERM.PERMISSION) AS MAXPERM"
                + "  FROM   TBL_ENTITY_DATA_PERM PERM, "
                + "        TBL_USER_ROLE UR "
                + " WHERE  PERM.TID = ? AND UR.TID = ? "
                + " AND    UR.ROLE_ID = PERM.ROLE_ID "
                + " AND    UR.USER_ID = ? "
                + " AND    PERM.ENTITY_ID = ?";

        ps = new LoggableStatement(iTenantId, dbCon, strQueryString);

        int iCounter = 1;

        ps.setInt(iCounter++, iTenantId);
        ps.setInt(iCounter++, iTenantId);
        // The user id and the entity id both come from the same ViewCompData; the entity id is
        // read through getCompId.
        ps.setInt(iCounter++, entity.getUserId());
        ps.setInt(iCounter++, entity.getCompId());
        // The aggregate returns a single row, so the driver is asked to fetch one row at a time.
        ps.setFetchSize(1);

        rs = ps.executeQuery();

        if (rs.next()) {
        iMaxPerm = rs.getInt("MAXPERM");
        }

    // For example, roles granting 2 and 5 on the entity give "5", and no grants give "0".
    return String.valueOf(iMaxPerm);

    } catch (SQLException e) {

        LOG.error(VRMUtility.getTenancyPrefix(iTenantId) +
                "SQLException: Error getting data permission. ERROR: " +
                e.toString() + " ErrorState: " + e.getSQLState(), e);

        // fillInStackTrace replaces e's recorded stack with the current one, so the cause attached
        // below points at this catch block; the trace logged just above was captured before the
        // replacement.
        e.fillInStackTrace();

        // Unlike the other handlers in this package, this one keeps the SQLException as the cause
        // of the fatal exception, which carries code 10.
        throw new VermilionFatalException(VRMUtility.getTenancyPrefix(iTenantId) +
                "SQLError: error fetching data perm in EntityMaxDataPermDAO.findByCriteria(): " +
                "; CODE: " + e.getErrorCode() +
                "; STATE: " + e.getSQLState(),
                10,e);
    } finally{
        if (rs != null) {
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

} // end method findByCriteria(int, ViewCompData)

} // end class EntityMaxDataPermDAO

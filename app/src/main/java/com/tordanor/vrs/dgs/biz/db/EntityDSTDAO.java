/*
 * Reads, inserts and deletes the TBL_DST_ENTITY rows that link entities to a DST, always within
 * one tenant. Each method prepares its own LoggableStatement on the connection given to the
 * constructor. It binds parameters by position with a running counter and closes what it opened in
 * a finally block, ignoring close errors. No method commits or closes the connection, so
 * transaction boundaries belong to the caller. SQL failures surface as VermilionFatalException
 * with code 10, except a duplicate-key insert, which becomes a non-fatal exception with code 4.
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
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data Access Object for accessing TBL_DST_ENTITY table for DST entities
 */
public class EntityDSTDAO extends AbstractRelationalDAO {

    /**
     * Standard way to obtain the logger for instances of this class
     */
    private static Log logManager = LogFactory.getLog(EntityDSTDAO.class);

    /**
     * Constructor
     * @param dbCon Connection object
     * @exception VermilionFatalException Could be raised by super class
     */
    public EntityDSTDAO(Connection dbCon)
    throws VermilionFatalException {
        // The superclass keeps the connection, and every method below reads it back through the
        // inherited dbCon field.
        super(dbCon);
    } // end public constructor(Connection dbCon)

    /**
     * Retrieves the entities assigned to a DST
     * @param iTenantId
     * @param iDSTId
     * @return ViewCompListData
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public ViewCompListData findByCriteria(int iTenantId, int iDSTId)
    throws VermilionNonFatalException, VermilionFatalException{

        LoggableStatement ps = null;
        ResultSet rs = null;
        logManager.debug("Entering findByCriteria()");

        // This list is returned as is when the query finds nothing, so callers get an empty list
        // rather than null.
        ViewCompListData entityLD = new ViewCompListData();

        try {

            // The tenant id is bound twice because both joined tables carry their own TID column
            // and each is filtered separately. Sorting on the upper-cased entity name makes the
            // list order case-insensitive alphabetical.
            String queryString = " SELECT DSTENTITY.DST_ID, "
                    + "ENTITY.ENTITY_NM, "
                    + "ENTITY.ENTITY_CODE_CD, "
                    + "DSTENTITY.ENTITY_ID "
                    + " FROM TBL_ENTITY ENTITY, TBL_DST_ENTITY DSTENTITY "
                    +" WHERE ENTITY.TID = ? AND DSTENTITY.TID = ? "
                    + " AND DSTENTITY.ENTITY_ID = ENTITY.ENTITY_ID "
                    + " AND DST_ID = ? "
                    + "ORDER BY UPPER (ENTITY.ENTITY_NM) ";


            ps = new LoggableStatement(iTenantId, dbCon, queryString);
            // Placeholders are numbered from 1, and the counter keeps the bind order the same as
            // the order of the ? marks in the query text: tenant, tenant, DST id.
            int iCounter = 1;
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, iDSTId);

            rs = ps.executeQuery();

              while (rs.next()) {

                ViewCompData entityDSTData = new ViewCompData();
                // DST_ID is selected but never copied, so each item carries only the entity's
                // name, id and code; the inherited helper turns an empty name into null.
                entityDSTData.setCompName(emptyStringToNull(rs.getString("ENTITY_NM")));
                entityDSTData.setCompId(rs.getInt("ENTITY_ID"));
                entityDSTData.setCompCode(rs.getString("ENTITY_CODE_CD"));
                entityLD.add(entityDSTData);
                entityDSTData = null;
            }

        } catch(SQLException e){
            logManager.error(VRMUtility.getTenancyPrefix(iTenantId) +
                    "Exception in: " +
                    "findByCriteria() method of EntityDSTDAO. ERROR: " + e.getMessage(), e);

            // Any SQL failure, including one partway through reading the rows, discards the partly
            // filled list and is reported as fatal with code 10.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(iTenantId) +
                    "SQL Error while in findByCriteria() " +
                    "method of EntityDSTDAO." +
                    "Error Message: "+ e.getMessage() +
                    "SQL state: " + e.getSQLState() + "Error code: " + e.getErrorCode(),
                    10);
        }finally {
            // Close errors are swallowed so they never hide the returned list or the exception
            // already being thrown.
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

        return entityLD;
    }

    /**
     * inserts DST related entities into DST_ENTITY table
     * @param iTenantId
     * @param dstDefnLD
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void createByCriteria(int iTenantId, DSTDefnListData dstDefnLD)
    throws VermilionNonFatalException, VermilionFatalException{

        LoggableStatement ps = null;
        // Every inserted link starts with a lock count of zero.
        int iLockCount = 0;

        try {

            // The literal holds five placeholders, and six values are bound. The date-format SQL
            // fragment spliced in before the last ? takes the fifth value, so the binds run
            // tenant, DST id, entity id, modifier id, current date string, lock count.
            String queryString = "INSERT INTO TBL_DST_ENTITY ("
                    + "TID, DST_ID, ENTITY_ID, MODIFIEDBY_ID, "
                    + "UPT_DT, LOCKCOUNT) VALUES (?, ?, ?, ?, "
                    + getSQLFuncFormatDate() + ", ?) ";
            // One prepared statement serves every entity; only its parameter values are rebound on
            // each pass.
            ps = new LoggableStatement(iTenantId, dbCon , queryString);

            // Each entity in the list is inserted with its own executeUpdate, and an empty list
            // inserts nothing. If the third of five inserts fails, the first two have already run
            // and are left to the caller's transaction.
            for (int i=0; i<dstDefnLD.getEntityLD().getSize(); i++) {
                int iCounter = 1;
                ps.setInt(iCounter++, iTenantId);
                ps.setInt(iCounter++, dstDefnLD.getDSTId());
                ps.setInt(iCounter++, dstDefnLD.getEntityLD().getCompAt(i).getCompId());
                // The modifying user comes from each list item, not from the DST definition, so
                // the items may record different modifiers.
                ps.setInt(iCounter++, dstDefnLD.getEntityLD().getCompAt(i).getUserId());
                ps.setString(iCounter++, VRMUtility.getCurrentDate());
                ps.setInt(iCounter++, iLockCount);

                ps.executeUpdate();
            }

       } catch(SQLException e){

            logManager.info(VRMUtility.getTenancyPrefix(iTenantId) + "the error is " + e);

            // A duplicate key, such as an entity already linked to this DST, becomes a non-fatal
            // exception with code 4 so the caller can report it instead of aborting. Every other
            // SQL error falls through to the fatal path below.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX,e)) {
                logManager.info(VRMUtility.getTenancyPrefix(iTenantId) +
                "Exception in: " +
                "createByCriteria() method of" + "EntityDSTDAO" +
                "Error Message: "+ e.getMessage());
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(iTenantId)
                    +"SQL Error while in createByCriteria()" +
                    "method of EntityDSTDAODAO." +
                    "Error Message: "+ e.getMessage(),
                    4);
            }

            logManager.error(VRMUtility.getTenancyPrefix(iTenantId) +
            "Exception in: createByCriteria() method of" +
            "EntityDSTDAO"
            +"Error Message: "+ e.getMessage(), e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(iTenantId)
                +"SQL Error while in createByCriteria() " +
                "method of EntityDSTDAODAO."
                +"Error Message: "+ e.getMessage()
                + "SQL state: " + e.getSQLState()
                + "Error code: " + e.getErrorCode(),
                    10);

        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
        }

    }

    /**
     * Remove entity DST relationship
     * @param iTenantId
     * @param dstData
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void removeByCriteria(int iTenantId, DSTDefnListData dstData)
    throws VermilionNonFatalException, VermilionFatalException{

        LoggableStatement ps = null;

        try {

            // One statement removes every entity link of the DST. Only the DST id is read from
            // dstData, and matching no rows is not an error.
            String queryString = "DELETE FROM TBL_DST_ENTITY " +
                                " WHERE TID = ? AND DST_ID = ?";

            ps = new LoggableStatement(iTenantId, dbCon, queryString);
            int iCounter = 1;
            ps.setInt(iCounter++, iTenantId);
            ps.setInt(iCounter++, dstData.getDSTId());

            ps.executeUpdate();

       } catch(SQLException e){

            logManager.error(VRMUtility.getTenancyPrefix(iTenantId) +
                "Exception in: " +
                "removeByCriteria() method of EntityDSTDAO. ERROR: " + e.getMessage(), e);

            // Unlike createByCriteria, this method treats no SQL error as non-fatal.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(iTenantId) +
                "SQL Error while in " +
                "removeByCriteria() method of EntityDSTDAO. ERROR: "+ e.getMessage() +
                "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(),
                    10);

        } finally {

            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
        }
    }

} // end EntityDSTDAO

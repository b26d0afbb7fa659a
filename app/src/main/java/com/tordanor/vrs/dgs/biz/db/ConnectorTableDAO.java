/*
 * Reads, inserts, updates and deletes rows of TBL_CONNECTOR, each keyed by tenant ID and connector
 * ID, and maps each row to and from a ConnectorKeyInfoData. All four public operations run
 * prepared LoggableStatements on the connection held by the base class. They close their
 * statements both on the normal path and in finally. They turn a SQLException into
 * VermilionFatalException code 10, except duplicate-key and child-record errors, which become
 * non-fatal exceptions. Passwords are encrypted before every write and decrypted after every read,
 * using a key that getPublicKey reads from configuration on each call. store treats LOCKCOUNT as
 * an optimistic version number: callers pass the lock count they last read, and a successful store
 * increments it in both the row and the passed object.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMEncoderDecoder;
import com.tordanor.vrs.common.util.VRMResourceManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The <code>ConnectorTableDAO</code>
 * provides the database access functionality to the Connector information from the database system
 */
public class ConnectorTableDAO extends AbstractRelationalDAO {
    /**
     * Handler for logging messages
     */
    private static Log logManager = LogFactory.getLog(ConnectorTableDAO.class);

    /**
     * The constructor
     *
     * @param dbCon
     *            Connection handle
     * @throws VermilionFatalException VermilionFatalException
     */
    public ConnectorTableDAO(Connection dbCon) throws VermilionFatalException {
        // The connection is handed to the base class, which exposes it as dbCon; no method here
        // commits, rolls back or closes it, so transaction boundaries and the connection's
        // lifetime stay with the caller.
        super(dbCon);
    }

    /**
     * Connector Info lookup based on Connerctor ID
     *
     * @param tid Tenant ID
     * @param iConnectorId Connector ID
     * @return ConnectorKeyInfoData Instance of Connector Data
     *
     * @throws VermilionNonFatalException
     *             VermilionNonFatalException
     * @throws VermilionFatalException
     *             VermilionFatalException
     */
    public ConnectorKeyInfoData findByPrimaryKey(int tid, int iConnectorId)
            throws VermilionNonFatalException, VermilionFatalException {
        // Both handles start null so the finally block can tell which of them were opened before a
        // failure.
        LoggableStatement ps = null;
        ResultSet rs = null;
        ConnectorKeyInfoData connectorData = null;
        // Set only when a row is found; it is checked after the cursor is closed to choose between
        // returning data and throwing the not-found exception.
        boolean bFlag = false;

        try {
            StringBuilder sbQuery = new StringBuilder();
            sbQuery.append(" SELECT  CONNECTOR_NM, DATA_SOURCE_TYPE_CD, ");
            sbQuery.append("   DATABASE_TYPE_CD, CONNECTION_URL_NM,");
            sbQuery.append("   LOGIN_ID, PASSWORD, OVERRIDEN_JDBC_DRIVER_NM, FILE_LOCATION_NM,");
            sbQuery.append("   DATA_RANGE_NM, FIRST_ROW_CONTAINS_FLD_NM_FG, ");
            sbQuery.append("   FILE_FORMAT_PARSER_NM, NOTES_TX, INSTRUCTIONS_TX, RELEASE_TAG_NM, LOCKCOUNT, CONNECTOR_CODE_CD ");
            // The WHERE clause matches on both tenant and connector ID, so a connector ID that
            // exists only under another tenant yields no row and takes the not-found path.
            sbQuery.append(" FROM TBL_CONNECTOR WHERE TID = ? AND CONNECTOR_ID = ? ");


            // The tenant ID goes to LoggableStatement as well as being bound below, and every log
            // and exception message in this class is prefixed through getTenancyPrefix with the
            // same ID.
            ps = new LoggableStatement(tid, dbCon, sbQuery.toString());

            // Parameters are bound by a running counter in placeholder order: tenant first, then
            // connector ID.
            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, iConnectorId);

            // Only the first row is read below, so one row per fetch is all the lookup needs.
            ps.setFetchSize(1);

            rs = ps.executeQuery();
            if (rs.next()) {
                // Tenant and connector ID are copied from the arguments rather than read back from
                // the row; they match because the query filtered on them.
                connectorData = new ConnectorKeyInfoData();
                connectorData.setTid(tid);
                connectorData.setConnectorId(iConnectorId);
                // Each text column passes through the base class helper emptyStringToNull before
                // it is set on the data object.
                connectorData.setConnectorName(emptyStringToNull(rs.getString("CONNECTOR_NM")));
                connectorData.setDataSource(emptyStringToNull(rs.getString("DATA_SOURCE_TYPE_CD")));
                connectorData.setDBType(emptyStringToNull(rs.getString("DATABASE_TYPE_CD")));
                connectorData.setURL(emptyStringToNull(rs.getString("CONNECTION_URL_NM")));
                connectorData.setLoginId(emptyStringToNull(rs.getString("LOGIN_ID")));
                // The column holds the encrypted form, which is decrypted with the configured key
                // before it is set, so callers receive the plain password and store can encrypt it
                // again unchanged.
                connectorData.setPassword(decryptPassword(emptyStringToNull(rs.getString("PASSWORD"))));
                connectorData.setOverrideJDBC(emptyStringToNull(rs.getString("OVERRIDEN_JDBC_DRIVER_NM")));
                connectorData.setResourceLocation(emptyStringToNull(rs.getString("FILE_LOCATION_NM")));
                connectorData.setDataRange(emptyStringToNull(rs.getString("DATA_RANGE_NM")));
                // JDBC getBoolean returns false for SQL NULL, so a missing flag reads as false.
                connectorData.setFirstRow(rs.getBoolean("FIRST_ROW_CONTAINS_FLD_NM_FG"));
                connectorData.setCustomParser(emptyStringToNull(rs.getString("FILE_FORMAT_PARSER_NM")));
                connectorData.setNotes(emptyStringToNull(rs.getString("NOTES_TX")));
                connectorData.setInstructions(emptyStringToNull(rs.getString("INSTRUCTIONS_TX")));
                connectorData.setRelTag(emptyStringToNull(rs.getString("RELEASE_TAG_NM")));
                // This count must be carried back unchanged into store, which rejects the update
                // when it differs from the row's current value; getInt yields 0 for NULL.
                connectorData.setLockCount(rs.getInt("LOCKCOUNT"));
                connectorData.setConnectorCode(emptyStringToNull(rs.getString("CONNECTOR_CODE_CD")));

                bFlag = true;
            }

            // Closing and nulling the handles here keeps the finally block from closing them a
            // second time on the normal path.
            rs.close();
            rs = null;

            ps.close();
            ps = null;

            // When no row is found the method throws instead of returning null, so a normal return
            // always carries a populated object.
            if (!bFlag) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) +
                        "VermilionNonFatalException in:ConnectorTableDAO " +
                        "findByCriteria() No Record Found for " +
                        iConnectorId
                );

                // This non-fatal exception is not a SQLException, so it skips the catch block
                // below and reaches the caller directly with code 8504 for not found.
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                        "Error while getting record . No record found", 8504);
            }
        } catch (SQLException e) {
            // Every SQL failure in the lookup is logged with its cause and rethrown as fatal code
            // 10, carrying the SQL state and vendor error code.
            logManager.error(VRMUtility.getTenancyPrefix(tid) +
                    "Exception in: findByCriteria() method of ConnectorTableDAO. " +
                    "ERROR: " + e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQL Error while in findByCriteria() method of ConnectorTableDAO." +
                    "Error Message: " + e.getMessage() + "SQL state: " +
                    e.getSQLState() + "Error code: " + e.getErrorCode(), 10);
        } finally {
            // Reached with an open handle only when an exception left the try early; close
            // failures are swallowed so they do not replace the exception already in flight.
            if(rs != null) {
                try {
                    rs.close();
                } catch(SQLException se) {}
            }

            if(ps != null) {
                try {
                    ps.close();
                } catch(SQLException se) {}
            }
        }

        // Non-null here, because the not-found case threw above.
        return connectorData;
    }

    /**
     * Connector Entry Creation
     *
     * @param tid Tenant ID
     * @param connectorData Instance of the Connector Data
     * @throws VermilionNonFatalException
     *             VermilionNonFatalException
     * @throws VermilionFatalException
     *             VermilionFatalException
     */
    public void  create(int tid, ConnectorKeyInfoData connectorData)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement ps = null;
        // New rows always start at lock count 0, which is the value the first store must then
        // present.
        int iLockCount = 0;
        String queryString = null;
        String strPassword = null;


        try {
            // Values bind in column order. UPT_DT takes the database date expression built by
            // getSQLFuncFormatDate. CONNECTOR_CODE_CD is uppercased by the database, so codes are
            // saved in upper case whatever the caller passes.
            queryString = " INSERT INTO TBL_CONNECTOR (TID, CONNECTOR_ID, CONNECTOR_NM, "
                    + "     DATA_SOURCE_TYPE_CD, DATABASE_TYPE_CD, "
                    + "     CONNECTION_URL_NM, LOGIN_ID, PASSWORD, OVERRIDEN_JDBC_DRIVER_NM, FILE_LOCATION_NM, "
                    + "     DATA_RANGE_NM, FIRST_ROW_CONTAINS_FLD_NM_FG, FILE_FORMAT_PARSER_NM, NOTES_TX, INSTRUCTIONS_TX, RELEASE_TAG_NM, "
                    + "     MODIFIEDBY_ID, UPT_DT, LOCKCOUNT, CONNECTOR_CODE_CD ) "
                    + " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,"
                    + getSQLFuncFormatDate()+"," + "?, UPPER(?)) ";

            // The password is encrypted before the statement is prepared, so a failure reading the
            // key stops the insert before any SQL runs.
            strPassword = encryptPassword(connectorData.getPassword());

            ps = new LoggableStatement(tid, dbCon, queryString);

            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, connectorData.getConnectorId());
            ps.setString(iCounter++, connectorData.getConnectorName());
            ps.setString(iCounter++, connectorData.getDataSource());
            ps.setString(iCounter++, connectorData.getDBType());
            ps.setString(iCounter++, connectorData.getURL());
            ps.setString(iCounter++, connectorData.getLoginId());
            ps.setString(iCounter++, strPassword);
            ps.setString(iCounter++, connectorData.getOverrideJDBC());
            ps.setString(iCounter++, connectorData.getResourceLocation());
            ps.setString(iCounter++, connectorData.getDataRange());
            ps.setBoolean(iCounter++, connectorData.getFirstRow());
            ps.setString(iCounter++, connectorData.getCustomParser());
            ps.setString(iCounter++, connectorData.getNotes());
            ps.setString(iCounter++, connectorData.getInstructions());
            ps.setString(iCounter++, connectorData.getRelTag());
            // MODIFIEDBY_ID records the user ID carried on the data object.
            ps.setInt(iCounter++, connectorData.getUserId());
            // The current-date string is bound in the UPT_DT slot, after the user ID and before
            // the lock count; keep this order in step with the column list if columns move.
            ps.setString(iCounter++, VRMUtility.getCurrentDate());
            ps.setInt(iCounter++, iLockCount);
            ps.setString(iCounter++, connectorData.getConnectorCode());

            // An insert that cannot add the row raises a SQLException, handled below.
            ps.executeUpdate();

            ps.close();
            ps = null;
        } catch (SQLException e) {
            // A duplicate-value violation on a unique index is reported as non-fatal code 4 naming
            // the connector; every other SQL error becomes fatal code 10.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) +
                        "VermilionNonFatalException in: create() method of ConnectorTableDAO for " +
                        " Connector Name [" + connectorData.getConnectorName() +
                        "]" + "; ERROR: " + e.getMessage() + "; STATE: " +
                        e.getSQLState() + "; CODE: [" + e.getErrorCode() +
                        "]" + e);
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid) +
                                "Exception in: create() ConnectorTableDAO " +
                                " for Connector Name [" +
                                connectorData.getConnectorName() +
                                "]. ERROR: " + e.getMessage() +
                                "; STATE: " + e.getSQLState() + "; CODE: [" +
                                e.getErrorCode() + "]", 4);
            } else {
                logManager.error(
                            VRMUtility.getTenancyPrefix(tid) +
                            "VermilionFatalException in: create() method of ConnectorTableDAO. " +
                                    " ERROR: " + e.getMessage() + "; STATE: " +
                                    e.getSQLState() + "; CODE: [" + e.getErrorCode() +
                                    "]", e
                );
                throw new VermilionFatalException(
                            VRMUtility.getTenancyPrefix(tid) +
                            "SQL Error while in create() ConnectorTableDAO. "
                                    + " ERROR: " + e.getMessage() + "; STATE: " +
                                    e.getSQLState() + "; CODE: [" + e.getErrorCode() +
                                    "]", 10
                );
            }
        } finally {
            if(ps != null) {
                try {
                    ps.close();
                } catch(SQLException se) {}
            }
        }
    }

    /**
     * Update Connector Information
     *
     * @param tid Tenant ID
     * @param connectorData Instance of the Connector Data
     * @throws VermilionNonFatalException
     *             VermilionNonFatalException
     * @throws VermilionFatalException
     *             VermilionFatalException
     */
    public void store(int tid, ConnectorKeyInfoData connectorData)
            throws VermilionNonFatalException, VermilionFatalException {
        // Two statements are used: ps for the lock-count read and psInn for the update, each
        // closed on the normal path and again in finally if still open.
        LoggableStatement ps = null;
        LoggableStatement psInn = null;
        ResultSet rs = null;

        boolean bRecordFound = false;

        try {
            // The row's current lock count is read first so that a stale caller is rejected before
            // any update is attempted.
            String queryString = " SELECT LOCKCOUNT FROM TBL_CONNECTOR WHERE " +
                    "TID = ? AND CONNECTOR_ID = ? ";

            ps = new LoggableStatement(tid, dbCon, queryString);

            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, connectorData.getConnectorId());

            ps.setFetchSize(1);

            rs = ps.executeQuery();

            if (rs.next()) {
                // Example: the caller loaded the row at lock count 3, but another user stored it
                // meanwhile, so the row now holds 4; the mismatch throws non-fatal code 9 and
                // nothing is written.
                if (rs.getInt("LOCKCOUNT") != connectorData.getLockCount()) {
                    logManager.error(VRMUtility.getTenancyPrefix(tid) +
                            "Exception in: store() method of ConnectorTableDAO. " +
                            "ERROR: Record Already Modified"

                    );

                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                            "Record is already modified by a different user. ",
                            9
                    );
                } else {
                    // The incremented count is set on the caller's object before the update, so it
                    // is bound as the new LOCKCOUNT, and on success the object already matches the
                    // row for the next store.
                    int iLockCount = connectorData.getLockCount() + 1;
                    connectorData.setLockCount(iLockCount);

                    // The WHERE clause repeats the old lock count, so a write that lands between
                    // the SELECT above and this UPDATE leaves zero rows affected.
                    // DATA_SOURCE_TYPE_CD is not in the SET list, so it keeps the value written by
                    // create.
                    queryString =
                            " UPDATE TBL_CONNECTOR SET" +
                                    " CONNECTOR_NM = ?, DATABASE_TYPE_CD = ?, " +
                                    " CONNECTION_URL_NM = ?, FILE_LOCATION_NM = ?," +
                                    " LOGIN_ID = ?, PASSWORD = ?, " +
                                    " DATA_RANGE_NM = ?, FIRST_ROW_CONTAINS_FLD_NM_FG = ?," +
                                    " FILE_FORMAT_PARSER_NM = ?, " +
                                    " NOTES_TX = ?, INSTRUCTIONS_TX = ?, RELEASE_TAG_NM = ?," +
                                    " OVERRIDEN_JDBC_DRIVER_NM = ?, " +
                                    " MODIFIEDBY_ID = ?, UPT_DT = " + getSQLFuncFormatDate() +
                                    ", " +
                                    " LOCKCOUNT = ?, CONNECTOR_CODE_CD = UPPER(?) " +
                                    " WHERE TID = ? AND CONNECTOR_ID = ? AND LOCKCOUNT = ? ";

                    psInn = new LoggableStatement(tid, dbCon, queryString);

                    iCounter = 1;
                    psInn.setString(iCounter++, connectorData.getConnectorName());
                    psInn.setString(iCounter++, connectorData.getDBType());
                    psInn.setString(iCounter++, connectorData.getURL());
                    psInn.setString(iCounter++, connectorData.getResourceLocation());
                    psInn.setString(iCounter++, connectorData.getLoginId());
                    // The password is encrypted again on every store, so the data object must hold
                    // the plain value, as findByPrimaryKey provides.
                    psInn.setString(iCounter++, encryptPassword(connectorData.getPassword()));
                    psInn.setString(iCounter++, connectorData.getDataRange());
                    psInn.setBoolean(iCounter++, connectorData.getFirstRow());
                    psInn.setString(iCounter++, connectorData.getCustomParser());
                    psInn.setString(iCounter++, connectorData.getNotes());
                    psInn.setString(iCounter++, connectorData.getInstructions());
                    psInn.setString(iCounter++, connectorData.getRelTag());
                    psInn.setString(iCounter++, connectorData.getOverrideJDBC());
                    psInn.setInt(iCounter++, connectorData.getUserId());
                    psInn.setString(iCounter++, VRMUtility.getCurrentDate());
                    // Binds the new count, 4 when the caller brought 3.
                    psInn.setInt(iCounter++, connectorData.getLockCount());
                    psInn.setString(iCounter++, connectorData.getConnectorCode());
                    psInn.setInt(iCounter++, tid);
                    psInn.setInt(iCounter++, connectorData.getConnectorId());
                    // Binds the old count, 3 in the same example, so the row is updated only if it
                    // still holds the version the caller read.
                    psInn.setInt(iCounter++, iLockCount - 1);

                    int iUpdatedRows = psInn.executeUpdate();

                    psInn.close();
                    psInn = null;

                    // Zero rows means another writer changed the row after the check. The object's
                    // lock count is put back to the value passed in, so the caller's object is
                    // left as it arrived, and code 9 is thrown as for the earlier mismatch.
                    if (iUpdatedRows == 0) {
                        connectorData.setLockCount(iLockCount - 1);
                        logManager.error(VRMUtility.getTenancyPrefix(tid) +
                                "Exception in: store() method of ConnectorTableDAO. " +
                                "ERROR: Record Already Modified"
                        );

                        throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                                "Record is already modified by a different user. ",
                                9
                        );
                    }

                    // Set only after a successful update; a lock mismatch has already thrown, so
                    // false at the check below means no row matched the key.
                    bRecordFound = true;
                }
            }

            rs.close();
            rs = null;

            ps.close();
            ps = null;

            // A missing row gives non-fatal code 8504, the same code findByPrimaryKey uses for not
            // found.
            if (!bRecordFound) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) +
                        "Exception in: store() method of ConnectorTableDAO. " +
                        "ERROR: Record Not Found"
                );

                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                        "Record does " + " not exist.", 8504
                );
            }
        } catch (SQLException e) {
            // A duplicate-value violation, possible when the new values clash with another row on
            // a unique index, becomes non-fatal code 4; other SQL errors become fatal code 10.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) +
                        "VermilionNonFatalException in: store() method of" +
                        "com.tordanor.vrs.core.db.ConnectorTableDAO for " +
                        " Connector Name [" + connectorData.getConnectorName() +
                        "]" + " Error Message: " + e.getMessage() + "SQL state: "
                        + e.getSQLState() + "Error code: [" + e.getErrorCode() +
                        "]" + e);

                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                        "Exception in: store()" +
                        " method of com.tordanor.vrs.core.db.ConnectorTableDAO " +
                        " for Connector Name [" + connectorData.getConnectorName()
                        + "]" + "Error Message: " + e.getMessage() +
                        "SQL state: " + e.getSQLState() + "Error code: [" +
                        e.getErrorCode() + "]", 4);
            } else {
                logManager.error(VRMUtility.getTenancyPrefix(tid) +
                        "VermilionFatalException in: store() method of" +
                        "com.tordanor.vrs.core.db.OracleConnectorTaDAO" +
                        "Error Message: " + e.getMessage() + "SQL state: " +
                        e.getSQLState() + ", Error code: [" + e.getErrorCode() +
                        "]", e
                );

                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                        "SQL Error while in store() " +
                        "method of com.tordanor.vrs.core.db.ConnectorTableDAO." +
                        " Error Message: " + e.getMessage() + "SQL state: " +
                        e.getSQLState() + ", Error code: [" + e.getErrorCode() +
                        "]", 10
                );
            }
        } finally {
            // Up to three handles may still be open here when an exception, including the
            // non-fatal ones thrown above, left the try early.
            if(rs != null) {
                try {
                    rs.close();
                } catch(SQLException se) {}
            }

            if(ps != null) {
                try {
                    ps.close();
                } catch(SQLException se) {}
            }

            if(psInn != null) {
                try {
                    psInn.close();
                } catch(SQLException se) {}
            }
        }
    }

    /**
     * Connector Entry Removal
     *
     * @param tid Tenant ID
     * @param viewCompData Instance of CompData
     * @throws VermilionNonFatalException
     *             VermilionNonFatalException
     * @throws VermilionFatalException
     *             VermilionFatalException
     */
    public void remove(int tid, ViewCompData viewCompData)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement ps = null;
        // Holds the affected-row count of the delete; zero means no connector with that ID exists
        // for the tenant.
        int iDeletedRows = 0;

        try {
            String queryString = " DELETE FROM TBL_CONNECTOR WHERE " +
                    "TID = ? AND CONNECTOR_ID = ? ";

            ps = new LoggableStatement(tid, dbCon, queryString);

            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            // The connector to delete is identified by the component ID of the ViewCompData; its
            // name is used only in error messages.
            ps.setInt(iCounter++, viewCompData.getCompId());

            iDeletedRows = ps.executeUpdate();

            ps.close();
            ps = null;

            // Deleting a connector that does not exist is reported as non-fatal code 8504 rather
            // than succeeding silently.
            if (iDeletedRows == 0) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) +
                        "Operation unsuccessful: " +
                        "ConnectorTableDAO remove() " + "ConnectorId " +
                        viewCompData.getCompId() +
                        " does not exist."
                );

                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                        "Error while deleting connector function" +
                        " [" + viewCompData.getCompId() + "]. Connector does not exist ",
                        8504
                );
            }
        } catch (SQLException e) {
            // A child-record violation means other rows still reference this connector through a
            // foreign key; the delete is refused with non-fatal code 20001, and any other SQL
            // error becomes fatal code 10.
            if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) +
                        "VermilionNonFatalException in: remove() method of ConnectorTableDAO " +
                        "for Connector Name [" + viewCompData.getCompName() + "]." +
                        "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" +
                        e.getErrorCode() + "]" + e);
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                        "Exception in: remove() method of ConnectorTableDAO " +
                        "for Connector Name [" + viewCompData.getCompName() + "]." +
                        "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" +
                        e.getErrorCode() + "]", 20001);
            } else {
                logManager.error(VRMUtility.getTenancyPrefix(tid) +
                        "Exception in: remove() method of ConnectorTableDAO. ERROR: " +
                        e.getMessage(), e);
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                        "SQL Error while in remove() ConnectorTableDAO. " + "ERROR: " +
                        e.getMessage() + "; STATE: " +
                        e.getSQLState() + "; CODE: " + e.getErrorCode(), 10);
            }
        } finally {
            // Closed here only when an exception skipped the close above; close errors are
            // ignored.
            if(ps != null) {
                try {
                    ps.close();
                } catch(SQLException se) {}
            }
        }
    }


    /**
     * Turns a stored password column back into its plain form using the configured key;
     * findByPrimaryKey is its only caller.
     */
    private String decryptPassword(String strPassword)
            throws VermilionFatalException, VermilionNonFatalException {
        int iPublicKey = getPublicKey();
        return VRMEncoderDecoder.getInstance().decode(strPassword,
                29,
                iPublicKey);
    }


    /**
     * Encrypts a password with the configured key for storage; both create and store call it, so
     * both write the form that decryptPassword reads.
     */
    private String encryptPassword(String strPassword)
            throws VermilionFatalException, VermilionNonFatalException {
        int iPublicKey = getPublicKey();
        return VRMEncoderDecoder.getInstance().encode(strPassword,
                iPublicKey,
                5);
    }

    /**
     * Reads ENC_PUBLIC_KEY from VRSGlobal.properties through the resource manager and converts it
     * to an int. It is looked up on every encrypt and decrypt, so this class holds no cached copy
     * of the key.
     */
    private int getPublicKey() throws VermilionFatalException, VermilionNonFatalException {
        int iPublicKey = VRMUtility.convertToInt
                (VRMResourceManager.getInstance(). getConfigProperty(1, "ENC_PUBLIC_KEY","VRSGlobal.properties" ));
        return iPublicKey;
    }

}

/*
 * Keeps each user's password history and current password in the database, with passwords always
 * stored and compared in encoded form. findByCriteria makes sure the old password is on record and
 * rejects a new password that matches any history entry for the tenant and user; createByCriteria
 * adds one history row; removeByCriteria cuts the history down to the newest entries;
 * storeByCriteria writes the new password and expiry date to TBL_USER. Every query runs on the
 * connection inherited from the superclass, binds the tenant id wherever its table is filtered by
 * TID, and turns SQL or other failures into Vermilion exceptions after logging them with the
 * tenancy prefix.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMEncoderDecoder;
import com.tordanor.vrs.common.util.VRMResourceManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.PasswordData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Relies on AbstractRelationalDAO for the dbCon connection, getSQLFuncFormatDate() and
 * emptyStringToNull(). No method here commits, rolls back or closes the connection; that is left
 * to whoever created it.
 */
public class PasswordDAO extends AbstractRelationalDAO {

    /**
     * Shared by all instances; every message built from a tenant id starts with
     * VRMUtility.getTenancyPrefix(tid) so log lines can be told apart by tenant.
     */
    private static Log logManager = LogFactory.getLog(PasswordDAO.class);

    /**
     * The connection is only handed to the superclass, and each method prepares its own statements
     * on it per call.
     */
    public PasswordDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }

    /**
     * This method records the user's old password in TBL_PASSWORD_HISTORY if
     * it is not stored there yet, and then checks that the new password does
     * not match any password in the user's history. If it does, a
     * VermilionNonFatalException is thrown. Otherwise the password flag of the
     * PasswordData object is set to 1.
     *
     * @param pwData
     *               The PasswordData object containing the criteria to answer the
     *               query.
     * @return PasswordData Object containing the result.
     * @exception VermilionNonFatalException , VermilionFatalException
     *                                       VermilionNonFatalException is thrown if any error occurs that
     *                                       does not likely involve the system. VermilionFatalException is
     *                                       thrown if any error occurs that most likely involves the system.
     */
    public PasswordData findByCriteria(int tid, PasswordData pwData)
            throws VermilionNonFatalException, VermilionFatalException {
        logManager.debug("Entering method findByCriteria().");
        LoggableStatement psGetPassword = null;
        ResultSet rsGetPassword = null;

        // The caller must fill in the user id, the new and old plaintext passwords and the
        // sequence number before calling.
        int iUserID = pwData.getPKUserID();
        int iSelectCounter = 0;
        int iSequenceNumber = 0;

        String strNewPassword = pwData.getPassword();
        String queryString = null, queryString1 = null, queryString2 = null;

        /* encrypting the password */
        strNewPassword = encryptPassword(tid, strNewPassword);
        // Both passwords are encoded before any query because the history table holds only encoded
        // values and matching is done on the encoded strings. The encoding calls sit outside the
        // try, so their exceptions reach the caller without being logged or rewrapped here.
        String strOldPassword = pwData.getOldPassword();
        strOldPassword = encryptPassword(tid, strOldPassword);

        iSequenceNumber = pwData.getSequenceNo();
        try {

            // Checks whether the encoded old password is already in this tenant's history for the
            // user.
            queryString1 = "SELECT PASSWORD " + "FROM TBL_PASSWORD_HISTORY "
                    + "WHERE TID = ? AND USER_ID = ? AND PASSWORD = ? ";

            psGetPassword = new LoggableStatement(tid, dbCon, queryString1);

            int iCounter = 1;
            psGetPassword.setInt(iCounter++, tid);
            psGetPassword.setInt(iCounter++, iUserID);
            psGetPassword.setString(iCounter++, strOldPassword);


            rsGetPassword = psGetPassword.executeQuery();
            // Only whether the count is zero matters; any number of matching rows means the old
            // password is already recorded.
            while (rsGetPassword.next()) {
                iSelectCounter++;
            } // end while

            rsGetPassword.close();
            psGetPassword.close();

            // Inserting only when nothing matched keeps the same old password from being added
            // again on repeated calls.
            if (iSelectCounter == 0) {

                /* insert old password into tbl password history */
                queryString2 = " INSERT INTO TBL_PASSWORD_HISTORY"
                        + " (TID, USER_ID, SEQ_NB, PASSWORD, MODIFIEDBY_ID, UPT_DT) "
                        + " VALUES (?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ")";

                // Six parameters are bound but only five question marks are visible, so the SQL
                // fragment from getSQLFuncFormatDate() must carry the sixth placeholder, which
                // receives the current-date string.
                psGetPassword = new LoggableStatement(tid, dbCon, queryString2);

                iCounter = 1;
                psGetPassword.setInt(iCounter++, tid);
                psGetPassword.setInt(iCounter++, iUserID);
                psGetPassword.setInt(iCounter++, iSequenceNumber);
                psGetPassword.setString(iCounter++, strOldPassword);
                // The user is recorded as the modifier of their own history row.
                psGetPassword.setInt(iCounter++, iUserID);
                psGetPassword.setString(iCounter++, VRMUtility.getCurrentDate());
                psGetPassword.executeUpdate();
                psGetPassword.close();
            }

            // Closing an already closed JDBC object has no effect. Setting both to null lets the
            // finally block skip them if preparing the next statement fails.
            if (rsGetPassword != null) {
                rsGetPassword.close();
                rsGetPassword = null;
            }

            if (psGetPassword != null) {
                psGetPassword.close();
                psGetPassword = null;
            }


            // Reads the whole history, including the row just inserted. Example: with old password
            // A on record, a new password equal to A encodes to the same string and is rejected,
            // so reusing the current password is caught as well.
            queryString = "SELECT PASSWORD " + "FROM TBL_PASSWORD_HISTORY "
                    + "WHERE TID = ? AND USER_ID = ? ";

            psGetPassword = new LoggableStatement(tid, dbCon, queryString);

            iCounter = 1;
            psGetPassword.setInt(iCounter++, tid);
            psGetPassword.setInt(iCounter++, iUserID);

            rsGetPassword = psGetPassword.executeQuery();
            while (rsGetPassword.next()) {
                // The stored value goes through emptyStringToNull before equals is called on it.
                // The first match stops the loop by throwing, so later rows are not read.
                if (emptyStringToNull(rsGetPassword.getString("PASSWORD")).equals(
                        strNewPassword)) {
                    // If the new password matches any of the old password stop execution...
                    logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionFatalException in PasswordDAO " +
                            "(Password history record found in TBL_PASSWORD_HISTORY).");
                    logManager.info(VRMUtility.getTenancyPrefix(tid) + "UserID = " + iUserID);
                    logManager.info(VRMUtility.getTenancyPrefix(tid) + "Sequence Number = " + iSequenceNumber);
                    logManager.info(VRMUtility.getTenancyPrefix(tid) + "Old Password = New Password");
                    logManager.info(VRMUtility.getTenancyPrefix(tid) + "Current Date = " + VRMUtility.getCurrentDate());

                    // Error code 14081 marks a reuse of a password from the history. The catch
                    // below rethrows it with the tenancy prefix added and the same code.
                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "[findByCriteria] Error while checking password history. ",
                            14081);

                }
            }

        } catch (SQLException e) {
            // SQL failures become fatal, keeping the driver's error code and adding the SQL state
            // to the message.
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception " + "in findByCriteria() method of "
                    + "PasswordDAO. ERROR: " + e.getMessage(), e);
            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid) + "SQL Error in findByCriteria() PasswordDAO."
                            + " ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState()
                            + "; CODE: " + e.getErrorCode(),
                    e.getErrorCode());

        } catch (VermilionNonFatalException e) {
            logManager.info(VRMUtility.getTenancyPrefix(tid) + "Non Fatal Exception " + "in findByCriteria() method of "
                    + "PasswordDAO. ERROR: " + e.getMessage());
            throw new VermilionNonFatalException(
                    VRMUtility.getTenancyPrefix(tid) + "Non Fatal Error while in findByCriteria()"
                            + " PasswordDAO. ERROR: " + e.getMessage(),
                    e.getErrorCode());
        } catch (Exception e) {
            // Any other failure also becomes fatal, but its error code is the exception's hashCode
            // rather than a database code.
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception " + "in findByCriteria() method of "
                    + "PasswordDAO. ERROR: " + e.getMessage());
            throw new
                    VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while in findByCriteria() PasswordDAO."
                    + " ERROR: " + e.getMessage(), e.hashCode());

        } finally {
            // Runs on every path. A failure while closing is only logged as a warning, so it never
            // hides the exception already being thrown.
            try {
                if (rsGetPassword != null) {
                    rsGetPassword.close();
                    rsGetPassword = null;
                }
                if (psGetPassword != null) {
                    psGetPassword.close();
                    psGetPassword = null;
                }

            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[PasswordDAO-findByCriteria] Error closing a SQL object. ");
            }
        }
        // Reached only when no history entry matched; every rejection leaves by an exception, so
        // callers never see the flag unset on return.
        pwData.setPasswordFlag(1);
        return pwData;
    }

    /**
     * This method removes password records from TBL_PASSWORD_HISTORY for a
     * user in order to allow reuse of passwords.
     *
     * @param pwData
     *               The PasswordData object containing the criteria to answer the
     *               query.
     * @return void
     * @exception VermilionFatalException
     *                                       VermilionFatalException is thrown if any error occurs.
     */
    public void removeByCriteria(int tid, PasswordData pwData) throws
            VermilionFatalException {
        logManager.debug("Entering method removeByCriteria().");
        LoggableStatement psDelPassword = null, psDelPasswordTidyUp = null;
        ResultSet rsGetPassword = null;
        String queryString = null;

        // The reuse count is how many of the newest history rows survive; every older row for this
        // tenant and user is deleted.
        int iUserID = pwData.getPKUserID();
        int iReuseCount = pwData.getReUseCount();
        int iLoopCounter = 0;

        try {
            /* get list of seq no */
            queryString = "SELECT SEQ_NB FROM TBL_PASSWORD_HISTORY "
                    + "WHERE TID = ? AND USER_ID = ? ORDER BY SEQ_NB DESC ";

            psDelPassword = new LoggableStatement(tid, dbCon, queryString);

            int iCounter = 1;
            psDelPassword.setInt(iCounter++, tid);
            psDelPassword.setInt(iCounter++, iUserID);

            rsGetPassword = psDelPassword.executeQuery();

            // Skip the first n number of records - n = reuse count
            for (iLoopCounter = 0; iLoopCounter < iReuseCount; iLoopCounter++) {
                rsGetPassword.next();
            }

            queryString = "DELETE FROM TBL_PASSWORD_HISTORY WHERE TID = ? AND USER_ID = ? AND SEQ_NB = ? ";
            // Each remaining row is deleted by its sequence number with its own statement, while
            // the select's result set stays open on the same connection.
            while (rsGetPassword.next()) {
                // Close the statement of the previous iteration before creating a new one
                if (psDelPasswordTidyUp != null) {
                    psDelPasswordTidyUp.close();
                }
                psDelPasswordTidyUp = new LoggableStatement(tid, dbCon, queryString);

                iCounter = 1;
                psDelPasswordTidyUp.setInt(iCounter++, tid);
                psDelPasswordTidyUp.setInt(iCounter++, iUserID);
                psDelPasswordTidyUp.setInt(iCounter++, rsGetPassword.getInt("SEQ_NB"));

                psDelPasswordTidyUp.executeUpdate();
            }
            // A statement prepared in the last pass of the loop is still open at this point and is
            // closed in the finally block.
            queryString = null;

        } catch (SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in removeByCriteria() method of "
                    + "PasswordDAO. ERROR: " + e.getMessage(), e);
            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid) + "SQL Error in removeByCriteria() of PasswordDAO."
                            + " ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState()
                            + "; CODE: " + e.getErrorCode(), e.getErrorCode());
        } catch (Exception e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in removeByCriteria() method of "
                    + "PasswordDAO. ERROR: " + e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while in removeByCriteria() PasswordDAO."
                    + " ERROR: " + e.getMessage(),
                    e.hashCode());
        } finally {
            // All three JDBC objects are closed here, including the last delete statement created
            // in the loop.
            try {
                if (rsGetPassword != null) {
                    rsGetPassword.close();
                    rsGetPassword = null;
                }
                if (psDelPassword != null) {
                    psDelPassword.close();
                    psDelPassword = null;
                }
                if (psDelPasswordTidyUp != null) {
                    psDelPasswordTidyUp.close();
                    psDelPasswordTidyUp = null;
                }

            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[PasswordDAO-removeByCriteria] Error closing a SQL object. ");
            }
        }
        logManager.debug("Exiting method removeByCriteria().");
    }

    /**
     * This method stores the user's new password in TBL_USER and sets a new
     * password expiry date.
     *
     * @param passwordData
     *               The PasswordData object containing the criteria to answer the
     *               query.
     * @return void
     * @exception VermilionNonFatalException , VermilionFatalException
     *                                       VermilionNonFatalException is thrown if any error occurs that
     *                                       does not likely involve the system. VermilionFatalException is
     *                                       thrown if any error occurs that most likely involves the system.
     */
    public void storeByCriteria(int tid, PasswordData passwordData)
            throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement psSetPassword = null;
        String queryString = null;
        int iRowsAffected = 0;

        int iUserID = passwordData.getPKUserID();
        // A number of days added to today's date to get the new expiry date.
        int iPwdexpiryPeriod = passwordData.getPwdExpiryPeriod();

        String strNewPassword = passwordData.getPassword();
        /* encrypting the password */
        strNewPassword = encryptPassword(tid, strNewPassword);

        // Example: an expiry period of 90 sets the expiry 90 calendar days after now. Zero gives
        // today and a negative period gives a past date.
        Date sysDate = new Date();
        GregorianCalendar gCal = new GregorianCalendar();
        gCal.setTime(sysDate);
        gCal.add(GregorianCalendar.DATE, iPwdexpiryPeriod);
        sysDate = gCal.getTime();
        // Formatting to a plain date and parsing it back with java.sql.Date.valueOf drops the time
        // of day, so only the calendar date is stored.
        SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd");
        String strExpDate = sfm.format(sysDate);

        try {
            // Besides the new password and expiry date, the update clears CHANGE_PWD_AT_LOGIN_FG
            // and adds one to LOCKCOUNT. It filters on USER_ID alone, not on TID.
            queryString = " UPDATE TBL_USER SET PASSWORD = ?, "
                    + "PWD_EXPIRY_DT = ?,  " + "CHANGE_PWD_AT_LOGIN_FG = 0"
                    + ", LOCKCOUNT = LOCKCOUNT + 1,  "
                    + "UPT_DT = " + getSQLFuncFormatDate() + " WHERE USER_ID = ? ";

            psSetPassword = new LoggableStatement(tid, dbCon, queryString);
            int iCounter = 1;
            psSetPassword.setString(iCounter++, strNewPassword);
            // The third bound value, the current-date string, fills the placeholder inside the
            // getSQLFuncFormatDate() fragment, and the fourth fills USER_ID.
            psSetPassword.setDate(iCounter++, java.sql.Date.valueOf(strExpDate));
            psSetPassword.setString(iCounter++, VRMUtility.getCurrentDate());
            psSetPassword.setInt(iCounter++, iUserID);

            // The affected row count is only logged, so when no user row matches, the method still
            // returns normally.
            iRowsAffected = psSetPassword.executeUpdate();
            logManager.info(VRMUtility.getTenancyPrefix(tid) + "The number of rows affected after updating = "
                    + iRowsAffected);

        } catch (SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: storeByCriteria() method of "
                    + "PasswordDAO. ERROR: " + e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in storeByCriteria() method of "
                    + "PasswordDAO. " + "ERROR: " + e.getMessage() + "; STATE: "
                    + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
        } catch (Exception e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: storeByCriteria() method of "
                    + "PasswordDAO. ERROR: " + e.getMessage());
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while in storeByCriteria() method "
                    + "of PasswordDAO. ERROR: " + e.getMessage(),
                    e.hashCode());
        } finally {
            try {
                if (psSetPassword != null) {
                    psSetPassword.close();
                    psSetPassword = null;
                }
            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[PasswordDAO-storeByCriteria] Error closing a SQL object. ");
            }
        }
    }

    /**
     * This method inserts the user's password into TBL_PASSWORD_HISTORY.
     *
     * @param pwData
     *               The PasswordData object containing the criteria to answer the
     *               query.
     * @return void
     * @exception VermilionNonFatalException , VermilionFatalException
     *                                       VermilionNonFatalException is thrown if any error occurs that
     *                                       does not likely involve the system. VermilionFatalException is
     *                                       thrown if any error occurs that most likely involves the system.
     */
    public void createByCriteria(int tid, PasswordData pwData) throws
            VermilionNonFatalException, VermilionFatalException {
        LoggableStatement psSetPassword = null;
        String queryString = null;
        // Unlike findByCriteria, no existence check comes first, so calling this twice with the
        // same data tries to insert two identical rows.
        int iUserID = pwData.getPKUserID();
        String strNewPassword = pwData.getPassword();
        /* encrypting the password */
        strNewPassword = encryptPassword(tid, strNewPassword);
        // The sequence number comes from the caller and is not computed here. removeByCriteria
        // later orders the history by it to decide which rows to keep.
        int iSequenceNo = pwData.getSequenceNo();
        try {
            queryString = " INSERT INTO TBL_PASSWORD_HISTORY"
                    + " (TID, USER_ID, SEQ_NB, PASSWORD, MODIFIEDBY_ID, UPT_DT) "
                    + " VALUES (?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ")";

            psSetPassword = new LoggableStatement(tid, dbCon, queryString);

            int iCounter = 1;
            // The bind order matches the insert in findByCriteria: the user id is used both as
            // owner and as modifier, and the last value fills the date placeholder in the
            // getSQLFuncFormatDate() fragment.
            psSetPassword.setInt(iCounter++, tid);
            psSetPassword.setInt(iCounter++, iUserID);
            psSetPassword.setInt(iCounter++, iSequenceNo);
            psSetPassword.setString(iCounter++, strNewPassword);
            psSetPassword.setInt(iCounter++, iUserID);
            psSetPassword.setString(iCounter++, VRMUtility.getCurrentDate());
            psSetPassword.executeUpdate();
        } catch (SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: createByCriteria() method of "
                    + "PasswordDAO. ERROR: " + e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in createByCriteria() method "
                    + "of PasswordDAO. " + "ERROR: " + e.getMessage() + "; STATE: "
                    + e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
        } catch (Exception e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in createByCriteria() of "
                    + "PasswordDAO. ERROR: " + e.getMessage());
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while in createByCriteria() "
                    + "method of PasswordDAO. ERROR: " + e.getMessage(),
                    e.hashCode());
        } finally {
            try {
                if (psSetPassword != null) {
                    psSetPassword.close();
                    psSetPassword = null;
                }
            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[PasswordDAO-createByCriteria] Error closing a SQL object. ");
            }
        }
    }

    // utilities for conversions
    private String decryptPassword(int tid, String strPassword)
            throws VermilionFatalException, VermilionNonFatalException {
        // Uses the same per-tenant key that encryptPassword uses, read from configuration on each
        // call.
        int iPublicKey = getPublicKey(tid);
        return VRMEncoderDecoder.getInstance().decode(strPassword,
                29, iPublicKey);
    }

    private String encryptPassword(int tid, String strPassword)
            throws VermilionFatalException, VermilionNonFatalException {
        // Called once per password in each method that uses it, and each call reads the key from
        // configuration again.
        int iPublicKey = getPublicKey(tid);
        return VRMEncoderDecoder.getInstance().encode(strPassword, iPublicKey,
                5);
    }

    private int getPublicKey(int tid) throws VermilionFatalException,
            VermilionNonFatalException {
        // The key is the tenant's ENC_PUBLIC_KEY property from VRSGlobal.properties, converted to
        // an int, so each tenant can have its own key.
        int iPublicKey = VRMUtility
                .convertToInt(VRMResourceManager.getInstance().getConfigProperty(tid, "ENC_PUBLIC_KEY",
                        "VRSGlobal.properties"));
        return iPublicKey;
    }
}

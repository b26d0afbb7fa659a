/*
 * Reads and writes user rows in TBL_USER, and the user's tenancy rows in TBL_USER_TENANT, through
 * the connection held by AbstractRelationalDAO, mapping each row to and from UserKeyInfoData.
 * Passwords are decoded on read and encoded on write, using a key read from configuration on every
 * call. store first compares the caller's LOCKCOUNT with the stored one. It then updates the user
 * and reconciles tenancy rows in one of two ways, depending on the user type and on whether the
 * call runs in tenancy 1 with multi tenancy on. Each public method builds its SQL text, binds
 * parameters in strict position order and closes its statements and result sets in a finally
 * block. An SQLException becomes a VermilionFatalException, or a VermilionNonFatalException for
 * duplicate keys in create, store and updateLastTid.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMEncoderDecoder;
import com.tordanor.vrs.common.util.VRMResourceManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.UserKeyInfoData;

import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Data Access Object for querying and updating records inside the
 * table TBL_USER.  The data is serialized and de-serialized into a 
 * UserKeyInfoData object.
 *
 */
public class UserTableDAO extends AbstractRelationalDAO {

    /**
     * Shared class-wide logger. Most messages are prefixed with VRMUtility.getTenancyPrefix(tid)
     * so that entries can be told apart per tenancy.
     */
    private static Log logManager = LogFactory.getLog(UserTableDAO.class);

    /**
     * Hands the connection to AbstractRelationalDAO. Every statement in this class is prepared on
     * the inherited dbCon, and no method here commits or closes it.
     */
    public UserTableDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }
    
    /**
     * This method searches for a user record by its primary key and also
     * loads the active tenancies of that user.
     *
     * @param tid tenant id
     * @param userId primary key of the user.
     *
     * @return UserKeyInfoData contains the details of the found record.
     *
     * @exception VermilionFatalException  if any SQL Error occurs
     * @exception VermilionNonFatalException  if no record is found for the
     * Primary Key id provided.
     */
    public UserKeyInfoData findByPrimaryKey(int tid, int userId)
            throws VermilionNonFatalException, VermilionFatalException {
    	
        // Statements and result sets start as null so the finally block can tell which of them
        // were opened before a failure.
        LoggableStatement ps = null;
        LoggableStatement ps1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        // Filled in only when the user row is found; otherwise it is dropped and an exception is
        // thrown instead.
        UserKeyInfoData userKeyInfoData = new UserKeyInfoData();
        boolean bRecordFoundFlag = false;

        try {
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("SELECT USER_ID, ");
            sbQry.append("       LOGIN_ID, ");
            sbQry.append("       AUTHENTICATED_USER_NM, ");
            sbQry.append("       USER_NM, ");
            sbQry.append("       PASSWORD, ");
            sbQry.append("       PWD_EXPIRY_DT, ");
            sbQry.append("       EMAIL_NM, ");
            sbQry.append("       PHONE_NUMBER, ");
            sbQry.append("       STATUS_CD, ");
            sbQry.append("       CHANGE_PWD_AT_LOGIN_FG, ");
            sbQry.append("       USER_TYPE, ");
            sbQry.append("       LOCATION_NM, ");
            sbQry.append("       TIME_ZONE_CD, ");
            sbQry.append("       TID, ");
            sbQry.append("       LAST_TID, ");
            sbQry.append("       LOCKCOUNT, ");
            sbQry.append("       PASSWD_SET_FAIL_COUNT ");
            sbQry.append("FROM   TBL_USER ");
            sbQry.append("WHERE  USER_ID = ? ");

            // Both statements are prepared up front, but the tenancy query only runs once the user
            // row has been found.
            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("SELECT TID ");
            sbQry.append("FROM   TBL_USER_TENANT ");
            sbQry.append("WHERE  USER_ID = ? ");
            // ACTIVE_FG <> 0 keeps only active tenancies, so rows that store deactivated by
            // setting ACTIVE_FG to 0 are left out of the loaded list.
            sbQry.append("AND    ACTIVE_FG <> 0 ");

            ps1 = new LoggableStatement(tid, dbCon, sbQry.toString());

            int iCounter = 1;

            /** 
             * Set the criteria for searching into the database using the 
             * Unique Key
             */
            ps.setInt(iCounter++, userId);
            /**
             * Set the Fetch Size for the SQL Query.
             */
            ps.setFetchSize(1);
            // USER_ID is matched as the key, so at most one row is read; the fetch size of 1 set
            // above fits that.
            rs = ps.executeQuery();

            /**
             * If query Successful, then fill the values into the
             * UserKeyInfoData object and return that object.
             */
            if (rs.next()) {
                logManager.debug("Inside loop");
                userKeyInfoData.setPKUserID(rs.getInt("USER_ID"));
                // Empty strings from the database are turned into null, so callers see null for
                // both blank and missing text columns.
                userKeyInfoData.setLoginID(emptyStringToNull(rs.getString("LOGIN_ID")));
                userKeyInfoData.setAuthenticatedId(emptyStringToNull(rs.getString("AUTHENTICATED_USER_NM")));
                userKeyInfoData.setName(emptyStringToNull(rs.getString("USER_NM")));
                // The stored password is decoded here, so the returned object holds the readable
                // value. create and store encode whatever the object holds, so it has to stay in
                // that form until it is passed back.
                userKeyInfoData.setPassword(decryptPassword(emptyStringToNull(rs.getString("PASSWORD"))));
                
                // Read as a date only, so any time of day stored in PWD_EXPIRY_DT is not part of
                // the result.
                userKeyInfoData.setPwdExp(rs.getDate("PWD_EXPIRY_DT"));
                userKeyInfoData.setEmailID(emptyStringToNull(rs.getString("EMAIL_NM")));
                userKeyInfoData.setTeleNum(emptyStringToNull(rs.getString("PHONE_NUMBER")));
                userKeyInfoData.setStatus(emptyStringToNull(rs.getString("STATUS_CD")));
                // getInt returns 0 for a NULL column. store treats USER_TYPE 0 as the default user
                // type.
                userKeyInfoData.setUserType(rs.getInt("USER_TYPE"));
                userKeyInfoData.setChdPwdAtLogin(rs.getInt("CHANGE_PWD_AT_LOGIN_FG"));
                userKeyInfoData.setLocation(emptyStringToNull(rs.getString("LOCATION_NM")));
                userKeyInfoData.setTimezone(emptyStringToNull(rs.getString("TIME_ZONE_CD")));
                userKeyInfoData.setTid(rs.getInt("TID"));
                userKeyInfoData.setLastTid(rs.getInt("LAST_TID"));
                userKeyInfoData.setPasswordSetFailCount(rs.getInt("PASSWD_SET_FAIL_COUNT"));
                
                iCounter = 1;
                // The tenancy query uses the same userId. It has no ORDER BY, so tenancies are
                // added in whatever order the database returns them.
                ps1.setInt(iCounter++, userId);
                rs1 = ps1.executeQuery();
                
                while (rs1.next()) {
                	userKeyInfoData.addUserTid(rs1.getInt("TID"));
                }
                
                // Closed and set to null at once so that the finally block does not close it a
                // second time.
                rs1.close();
                rs1 = null;
                // The stored version is copied into the object; store later compares it with the
                // database value, so a caller must pass back the count it received.
                userKeyInfoData.setLockCount(rs.getInt("LOCKCOUNT"));
                bRecordFoundFlag = true;
            }

            // The not-found exception is thrown inside the try block but is not an SQLException,
            // so it passes the catch untouched while finally still closes the statements.
            if (!bRecordFoundFlag) {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "Error in:UserTableDAO findByCriteria()" + "No Record Found for " + userId);
                // Callers get code 8504 when the user does not exist, the same code that
                // getUserIdByUserType uses when nothing matches.
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid) + "Error while getting record ." + "No record found",
                        8504);
            }
            return userKeyInfoData;

        } catch (SQLException e) {
            logManager.error(
                    VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of UserTableDAO"
                    + "ERROR: " + e.getMessage() +
                    "; STATE: " + e.getSQLState() +
                    "; CODE: " + e.getErrorCode(), e);

            // Any SQL failure while reading is reported as fatal with code 307, and the SQL state
            // and vendor error code are kept in the message text.
            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() UserTableDAO." +
                    "ERROR: " + e.getMessage() +
                    "; STATE: " + e.getSQLState() +
                    "; CODE: " + e.getErrorCode(),
                    307);

        } finally {

            // Close failures are ignored so that a cleanup error cannot replace the result or the
            // exception already on its way out.
            if (rs != null) {
                try {
                    rs.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
            if (rs1 != null) {
                try {
                    rs1.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
            if (ps != null) {
                try {
                    ps.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
            if (ps1 != null) {
                try {
                    ps1.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
        }
    }

    /**
     * Fetches the key through getPublicKey on each call and decodes with VRMEncoderDecoder,
     * passing the fixed value shown second and the key third.
     */
    private String decryptPassword(String strPassword) throws VermilionFatalException, VermilionNonFatalException {
        int iPublicKey = getPublicKey();
        
        return VRMEncoderDecoder.getInstance().decode(strPassword, 29, iPublicKey);
    }


    /**
     * Counterpart of decryptPassword. Here the key goes in the second position and the fixed value
     * shown in the third, so the argument order differs from the decode call.
     */
    private String encryptPassword(String strPassword) throws VermilionFatalException, VermilionNonFatalException {
        int iPublicKey = getPublicKey();
        return VRMEncoderDecoder.getInstance().encode(strPassword, iPublicKey, 5);
    }

    /**
     * Reads ENC_PUBLIC_KEY from VRSGlobal.properties through VRMResourceManager with first
     * argument 1 and converts it with VRMUtility.convertToInt. Because this runs on every encode
     * and decode, a change to the property takes effect on the next call.
     */
    private int getPublicKey() throws VermilionFatalException, VermilionNonFatalException {
        int iPublicKey = VRMUtility.convertToInt(
                VRMResourceManager.getInstance().getConfigProperty(
                        1, "ENC_PUBLIC_KEY", "VRSGlobal.properties"));
        return iPublicKey;
    }
    
    /**
     * This method inserts a user record in the database using an INSERT
     * statement, together with its tenancy entries. The details to be inserted
     * are provided in the UserKeyInfoData object.
     *
     * @param tid tenant id
     * @param userKeyInfoData UserKeyInfoData  contains the details of the
     * record to be inserted.
     * @param userType type of the user to be created.
     *
     * @return void
     *
     * @exception VermilionFatalException  if any SQL Error occurs
     * @exception VermilionNonFatalException  if a duplicate record exists in
     *            the database.
     */
    public void create(int tid, UserKeyInfoData userKeyInfoData, UserConstants userType)
            throws VermilionNonFatalException, VermilionFatalException {
        // One variable serves both inserts. It is nulled after each close, so the finally block
        // only closes a statement that an exception left open.
        LoggableStatement psCreateUser = null;
        // A new user always starts at lock count 1, which is the version store later compares
        // against, and with zero password failures.
        int iLockCount = 1;
        int iPwdFailCount = 0;
        
        try {
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("INSERT INTO TBL_USER (");
            sbQry.append("    TID, ");
            sbQry.append("    USER_ID, ");
            sbQry.append("    LOGIN_ID, ");
            sbQry.append("    AUTHENTICATED_USER_NM, ");
            sbQry.append("    PASSWORD, ");
            sbQry.append("    PWD_EXPIRY_DT, ");
            sbQry.append("    USER_NM,");
            sbQry.append("EMAIL_NM, ");
            sbQry.append("    STATUS_CD, ");
            sbQry.append("    PHONE_NUMBER, ");
            sbQry.append("    LOCATION_NM, ");
            sbQry.append("    CHANGE_PWD_AT_LOGIN_FG, ");
            sbQry.append("    TIME_ZONE_CD, ");
            sbQry.append("    PASSWD_FAIL_COUNT, ");
            sbQry.append("    MEASUREMENT_UNIT, ");
            sbQry.append("    USER_TYPE, ");
            sbQry.append("    MODIFIEDBY_ID, ");
            sbQry.append("    UPT_DT, ");
            sbQry.append("    LOCKCOUNT) ");
            // Fourteen placeholders come before the fixed MEASUREMENT_UNIT literal, and the bind
            // order below also fills one placeholder after MODIFIEDBY_ID through the
            // getSQLFuncFormatDate expression. That makes 18 bound values in all, ending with
            // LOCKCOUNT.
            sbQry.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,'Centimetres',?,?," + getSQLFuncFormatDate() + ",?)");
            
            psCreateUser = new LoggableStatement(tid, dbCon, sbQry.toString());
            int iCounter = 1;

            /** Setting the final query job specific data into the query*/
            psCreateUser.setInt(iCounter++, tid);
            psCreateUser.setInt(iCounter++, userKeyInfoData.getPKUserID());
            psCreateUser.setString(iCounter++, userKeyInfoData.getLoginID());
            psCreateUser.setString(iCounter++, userKeyInfoData.getAuthenticatedId());
            // The value in the object is encoded before it is stored; passing in a value that is
            // already encoded would encode it a second time.
            psCreateUser.setString(iCounter++, encryptPassword(userKeyInfoData.getPassword()));
            
            // The expiry is formatted as yyyy-MM-dd and parsed back with Date.valueOf, which drops
            // the time of day. A null expiry is bound as SQL NULL, so the placeholder position
            // still moves on by one either way.
            if (userKeyInfoData.getPwdExp() != null) {
	            SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd");  
	            String strExpDate = sfm.format(userKeyInfoData.getPwdExp());
	            psCreateUser.setDate(iCounter++, Date.valueOf(strExpDate));
            }
            else {
            	psCreateUser.setNull(iCounter++, java.sql.Types.DATE);
            }
            psCreateUser.setString(iCounter++, userKeyInfoData.getName());
            psCreateUser.setString(iCounter++, userKeyInfoData.getEmailID());
            psCreateUser.setString(iCounter++, userKeyInfoData.getStatus());
            psCreateUser.setString(iCounter++, userKeyInfoData.getTeleNum());
            psCreateUser.setString(iCounter++, userKeyInfoData.getLocation());
            psCreateUser.setInt(iCounter++, userKeyInfoData.getChdPwdAtLogin());
            psCreateUser.setString(iCounter++, userKeyInfoData.getTimezoneID());
            // PASSWD_FAIL_COUNT is always written as 0 for a new row. The column that
            // updatePasswordSetFailCount changes, PASSWD_SET_FAIL_COUNT, is not named in this
            // insert.
            psCreateUser.setInt(iCounter++, iPwdFailCount);
            // USER_TYPE comes from the userType argument, not from the data object, so the stored
            // type follows what the caller passes here.
            psCreateUser.setInt(iCounter++, userType.userType());
            // getUserId is recorded as the modifier, while getPKUserID is the key of the row being
            // created.
            psCreateUser.setInt(iCounter++, userKeyInfoData.getUserId());  // modifyby
            // The current date string fills the placeholder carried by the getSQLFuncFormatDate
            // expression. Binding it out of order would shift every later parameter by one.
            psCreateUser.setString(iCounter++, VRMUtility.getCurrentDate());
            psCreateUser.setInt(iCounter++, iLockCount);
            // The object is given the written lock count, so that a store call made right after
            // with the same object passes the version check.
            userKeyInfoData.setLockCount(iLockCount);
            /**
             * Executing the query.
             */
            psCreateUser.executeUpdate();
            // Closed and nulled before the variable is reused, so the first statement does not
            // stay open and finally does not close it twice.
            psCreateUser.close();
            psCreateUser = null;

            // Create the tenancy entries
            sbQry = new StringBuilder();
            sbQry.append("INSERT INTO TBL_USER_TENANT (");
            sbQry.append("    USER_ID, ");
            sbQry.append("    TID, ");
            sbQry.append("    MAIN_PRIMARY_ENTITY_ID, ");
            sbQry.append("    MODIFIEDBY_ID, ");
            sbQry.append("    UPT_DT, ");
            sbQry.append("    LOCKCOUNT) ");
            // The tenancy insert has five placeholders plus the one inside the date expression,
            // giving six bound values per row.
            sbQry.append("VALUES (?,?,?,?," + getSQLFuncFormatDate() + ",?)");
            
            psCreateUser = new LoggableStatement(tid, dbCon, sbQry.toString());
            
            // Create tenancy entries - check for multi tenancy
            if (userType.equals(UserConstants.USER_TYPE_DEFAULT) &&
            	VRMUtility.isMultiTenancy() && 
            	tid == 1) {
            	for (Integer userTid : userKeyInfoData.getUserTids()) {
	            	iCounter = 1;
	            	// Each pass rebinds all six parameters before executing, so no value carries
	            	// over from the tenancy handled before it.
	            	psCreateUser.setInt(iCounter++, userKeyInfoData.getPKUserID());
		            psCreateUser.setInt(iCounter++, userTid);
		            // MAIN_PRIMARY_ENTITY_ID is always inserted as NULL by this class.
		            psCreateUser.setNull(iCounter++, java.sql.Types.INTEGER);
		            psCreateUser.setInt(iCounter++, userKeyInfoData.getUserId()); // modifyby
		            psCreateUser.setString(iCounter++, VRMUtility.getCurrentDate());
		            psCreateUser.setInt(iCounter++, iLockCount);
		            psCreateUser.executeUpdate();
            	}
            }
            else {
            	iCounter = 1;
            	// Single-row case: the user is tied only to the calling tenancy, whatever
            	// getUserTids holds.
            	psCreateUser.setInt(iCounter++, userKeyInfoData.getPKUserID());
	            psCreateUser.setInt(iCounter++, tid);
	            psCreateUser.setNull(iCounter++, java.sql.Types.INTEGER);
	            psCreateUser.setInt(iCounter++, userKeyInfoData.getUserId()); // modifyby
	            psCreateUser.setString(iCounter++, VRMUtility.getCurrentDate());
	            psCreateUser.setInt(iCounter++, iLockCount);
	            psCreateUser.executeUpdate();
            }
            psCreateUser.close();
            psCreateUser = null;
        } catch (SQLException e) {
            /**
             * If it is a Duplicate Record then throw a
             * VermilionNonFatalException,else a VermilionFatalException exception is thrown.
             */
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
	            String errorMessage = e.getMessage();
	            String additionalKeyMessage = getAdditionalKeyMessage(errorMessage);
	            logManager.info(
	                    VRMUtility.getTenancyPrefix(tid) + "SQLException in: create() method of"
	                    + "com.tordanor.vrs.core.db.UserTableDAO for User Name [" + userKeyInfoData.getName() + "]"
	                    + "Error Message: " + errorMessage +
	                    "SQL state: " + e.getSQLState() +
	                    "Error code: [" + e.getErrorCode() + "]");
	            throw new VermilionNonFatalException(
	                    VRMUtility.getTenancyPrefix(tid) + "SQLException in: create()"
	                    + " method of com.tordanor.vrs.core.db.UserTableDAO for" + " User Name ["
	                    + userKeyInfoData.getName() + "]" + "Error Message: " + errorMessage + "SQL state: "
	                    + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]",
	                    4, additionalKeyMessage);
	
            }
            // Reached only when the error is not a duplicate key, because the branch above always
            // throws.
            logManager.error(
                    VRMUtility.getTenancyPrefix(tid) + "SQLException in: create() method of"
                    + "com.tordanor.vrs.core.db.UserTableDAO" + "Error Message: " + e.getMessage() +
                    "SQL state: " + e.getSQLState() +
                    "Error code: [" + e.getErrorCode() + "]",
                    e);

            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid) + "SQL Error while in create()"
                    + "method of com.tordanor.vrs.core.db.UserTableDAO." + "Error Message: " + e.getMessage() +
                    "SQL state: " + e.getSQLState() +
                    "Error code: [" + e.getErrorCode() + "]",
                    10);
        } finally {
            // Closes the statement that was open when an exception struck; after a normal run it
            // is already null and nothing happens.
            if (psCreateUser != null) {
                try {
                    psCreateUser.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
        }
    }

    /**
     * This method updates a user record in the database using an UPDATE
     * statement, together with its tenancy entries. The details to be updated
     * are provided in the UserKeyInfoData object, which is also expected to
     * contain the primary key information (userId).
     * 
     * The record is checked for a version lock. If the record has
     *            been updated via some other query, a VermilionNonFatal exception
     *            is thrown.
     *
     * @param tid tenant id
     * @param userKeyInfoData UserKeyInfoData  contains the details of the
     *            record to be updated.
     *
     * @return void.
     *
     * @exception VermilionFatalException  if any SQL Error occurs or the
     *            record is not found
     * @exception VermilionNonFatalException  if the record has
     *            been updated via some other query, a VermilionNonFatal exception
     *            is thrown.
     */
    public void store(int tid, UserKeyInfoData userKeyInfoData) throws VermilionNonFatalException, VermilionFatalException {
        // Five handles start as null. The finally block closes whichever are still set, which
        // covers statements left open by the branch that ran.
        LoggableStatement psQuery = null;
        LoggableStatement psInsert = null;
        LoggableStatement psUpdate = null;
        LoggableStatement psDelete = null;
        ResultSet rsQuery = null;
        try {
            StringBuilder sbQry = new StringBuilder();
            // The current version, home tid, last tid and type are read first; they drive the lock
            // check and the choice of tenancy branch below.
            sbQry.append("SELECT LOCKCOUNT, TID, LAST_TID, USER_TYPE FROM TBL_USER WHERE USER_ID = ? ");
            psQuery = new LoggableStatement(tid, dbCon, sbQry.toString());

            int iCounter = 1;
            psQuery.setInt(iCounter++, userKeyInfoData.getPKUserID());
            psQuery.setFetchSize(1);
            rsQuery = psQuery.executeQuery();

            int intLockCount = 0;
			int userHomeTid = 0;
			int lastTid = 0;
			// These defaults are replaced when the row is found; if it is not found, the method
			// throws before using them.
			boolean defaultUserType = true;
            
			if (rsQuery.next()) {
                intLockCount = rsQuery.getInt("LOCKCOUNT");
                userHomeTid = rsQuery.getInt("TID");
                lastTid = rsQuery.getInt("LAST_TID");
                // USER_TYPE 0 counts as the default type; any other value takes the home-tenancy
                // branch further down.
                defaultUserType = rsQuery.getInt("USER_TYPE") == 0;
            }
            else {
                logManager.info(
                        VRMUtility.getTenancyPrefix(tid) + "No Record found");
                // A missing user is fatal here with code 8601, unlike findByPrimaryKey, where the
                // same case is non-fatal.
                throw new VermilionFatalException(
                        VRMUtility.getTenancyPrefix(tid) + "Record Not Found",
                        8601);
            }

            rsQuery.close();
            rsQuery = null;
            
            psQuery.close();
            psQuery = null;

            // Version check: the caller's count must equal the stored one. Example: stored 3 and
            // caller 3 passes and later writes 4; caller 2 fails with code 9 before anything is
            // written.
            if (intLockCount != userKeyInfoData.getLockCount()) {
                logManager.info(
                        VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in: create() method of"
                        + "com.tordanor.vrs.core.db.OracleUserDAO" + "Error Message: Record Already Modified");
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid) + "Record is already modified by " + "a different user.",
                        9);
            }

            // The incremented count is put into the caller's object before the update runs, so the
            // object already holds the new value even if a later statement fails.
            userKeyInfoData.setLockCount(intLockCount + 1);
            
            sbQry = new StringBuilder();
            sbQry.append("UPDATE TBL_USER ");
            sbQry.append("SET    LOGIN_ID = ?, ");
            sbQry.append("       AUTHENTICATED_USER_NM = ?, ");
            sbQry.append("       PASSWORD = ?, ");
            sbQry.append("       PWD_EXPIRY_DT = ?, ");
            sbQry.append("       USER_NM  = ?, ");
            sbQry.append("       EMAIL_NM = ?, ");
            sbQry.append("       STATUS_CD = ?, ");
            sbQry.append("       PHONE_NUMBER = ?, ");
            sbQry.append("       LOCATION_NM = ?, ");
            sbQry.append("       CHANGE_PWD_AT_LOGIN_FG = ?, ");
            sbQry.append("       TIME_ZONE_CD = ?, ");
            // Reset last tenancy for default users of the master tenancy (multi tenancy)
            if (defaultUserType && VRMUtility.isMultiTenancy() && tid == 1) {
            	sbQry.append("   LAST_TID = NULL, ");
            }
            // Null out the lock date if base status is not locked
            if (! ("Locked".equals(userKeyInfoData.getStatus()))) {
            	sbQry.append("   ACCOUNT_LOCK_DT = NULL, ");
            }
            sbQry.append("       MODIFIEDBY_ID = ?, ");
            sbQry.append("       UPT_DT = " + getSQLFuncFormatDate() + ", ");
            sbQry.append("       LOCKCOUNT = ? ");
            sbQry.append("WHERE  USER_ID = ?");

            psUpdate = new LoggableStatement(tid, dbCon, sbQry.toString());

            iCounter = 1;

            /** Setting the final query job specific data into the query*/
            psUpdate.setString(iCounter++, userKeyInfoData.getLoginID());
            psUpdate.setString(iCounter++, userKeyInfoData.getAuthenticatedId());
            // The password is encoded again from the object, so the object must hold the readable
            // value, as findByPrimaryKey returns it.
            psUpdate.setString(iCounter++, encryptPassword(userKeyInfoData.getPassword()));
            
            // Same date handling as in create: the time of day is dropped, and null is bound as
            // SQL NULL so later positions stay in place.
            if (userKeyInfoData.getPwdExp() != null) {
	            SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd");  
	            String strExpDate = sfm.format(userKeyInfoData.getPwdExp());
	            psUpdate.setDate(iCounter++, Date.valueOf(strExpDate));
            }
            else {
            	psUpdate.setNull(iCounter++, java.sql.Types.DATE);
            }
            psUpdate.setString(iCounter++, userKeyInfoData.getName());
            psUpdate.setString(iCounter++, userKeyInfoData.getEmailID());
            psUpdate.setString(iCounter++, userKeyInfoData.getStatus());
            psUpdate.setString(iCounter++, userKeyInfoData.getTeleNum());
            psUpdate.setString(iCounter++, userKeyInfoData.getLocation());
            psUpdate.setInt(iCounter++, userKeyInfoData.getChdPwdAtLogin());
            psUpdate.setString(iCounter++, userKeyInfoData.getTimezoneID());

            // Modifier id, then the date string for the placeholder inside the date expression,
            // then the new lock count and the key for the WHERE clause.
            psUpdate.setInt(iCounter++, userKeyInfoData.getUserId());
            psUpdate.setString(iCounter++, VRMUtility.getCurrentDate());
            // The WHERE clause matches on USER_ID alone; the version was already checked by the
            // separate query above.
            psUpdate.setInt(iCounter++, userKeyInfoData.getLockCount());
            psUpdate.setInt(iCounter++, userKeyInfoData.getPKUserID());

            // Execute the update
            psUpdate.executeUpdate();
            psUpdate.close();
            psUpdate = null;

            sbQry = new StringBuilder();
            // Three tenancy statements are prepared before the branch: reactivate one (TID,
            // USER_ID) row, insert it when it is missing, and delete every other tid of the user.
            sbQry.append("UPDATE TBL_USER_TENANT ");
            sbQry.append("SET ACTIVE_FG = 1, ");
            sbQry.append("    MODIFIEDBY_ID = ?, ");
            sbQry.append("    UPT_DT = " + getSQLFuncFormatDate() + ", ");
            sbQry.append("    LOCKCOUNT = ? ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    USER_ID = ? ");
            
            psUpdate = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("INSERT INTO TBL_USER_TENANT (");
            sbQry.append("    USER_ID, ");
            sbQry.append("    TID, ");
            sbQry.append("    MAIN_PRIMARY_ENTITY_ID, ");
            sbQry.append("    MODIFIEDBY_ID, ");
            sbQry.append("    UPT_DT, ");
            sbQry.append("    LOCKCOUNT) ");
            // INSERT ... SELECT from TBL_USER adds the tenancy row only when the user row exists.
            // The tid is bound first and the user id last.
            sbQry.append("SELECT U.USER_ID,?,?,?," + getSQLFuncFormatDate() + ",? ");
            sbQry.append("FROM   TBL_USER U ");
            sbQry.append("WHERE  U.USER_ID = ? ");
            
            psInsert = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_USER_TENANT ");
            // TID <> ? deletes every tenancy of the user except the one bound, rather than a
            // single row.
            sbQry.append("WHERE  TID <> ? ");
            sbQry.append("AND    USER_ID = ? ");

            psDelete = new LoggableStatement(tid, dbCon, sbQry.toString());

            // Adjust tid (nonmaster)
            if (! defaultUserType) {
        		// Update active flag for home tenancy to 1
            	iCounter = 1;
            	// Non-default users keep exactly one tenancy, the home TID read above: it is
            	// reactivated, inserted if missing, and every other tenancy row of the user is
            	// deleted.
            	psUpdate.setInt(iCounter++, userKeyInfoData.getUserId()); // Modify by
            	psUpdate.setString(iCounter++, VRMUtility.getCurrentDate()); // Modify date
            	psUpdate.setInt(iCounter++, userKeyInfoData.getLockCount()); // Lock count
            	psUpdate.setInt(iCounter++, userHomeTid ); // User Home TID
            	psUpdate.setInt(iCounter++, userKeyInfoData.getPKUserID()); // User ID
            	
            	int rowsUpdated = psUpdate.executeUpdate();
            	
            	// Home TID doesn't exist in tenancy table, create it!
            	if (rowsUpdated == 0) {
            		// Zero rows updated means no tenancy row exists yet for the home TID, so it is
            		// inserted with the same modifier, date and lock count.
            		iCounter = 1;
            		psInsert.setInt(iCounter++, userHomeTid);
            		psInsert.setNull(iCounter++, java.sql.Types.INTEGER);
            		psInsert.setInt(iCounter++, userKeyInfoData.getUserId()); // Modify by
            		psInsert.setString(iCounter++, VRMUtility.getCurrentDate()); // Modify date
                	psInsert.setInt(iCounter++, userKeyInfoData.getLockCount()); // Lock count
                	psInsert.setInt(iCounter++, userKeyInfoData.getPKUserID()); // User ID
                	psInsert.executeUpdate();
            	}

            	iCounter = 1; // Run delete query to remove all tenancies other than the home one
            	// Example: a home tid of 4 with tenancy rows for 1, 4 and 6 leaves only the row
            	// for 4.
            	psDelete.setInt(iCounter++, userHomeTid);
            	psDelete.setInt(iCounter++, userKeyInfoData.getPKUserID());
            	psDelete.executeUpdate();

				// Only the delete statement is closed here; the update and insert statements are
				// closed by the finally block.
				psDelete.close();
				psDelete = null;
            }
            else if (VRMUtility.isMultiTenancy() && tid == 1) {
            	// Adjust tids for master
            	
            	// Update all tids
            	for (Integer userTid : userKeyInfoData.getUserTids()) {
	            	// Master path for default users: each listed tid is reactivated or inserted,
	            	// then tids missing from the list are deactivated rather than deleted. Default
	            	// users outside tenancy 1, or without multi tenancy, skip every tenancy
	            	// change.
	            	iCounter = 1;
	            	psUpdate.setInt(iCounter++, userKeyInfoData.getUserId()); // Modify by
	            	psUpdate.setString(iCounter++, VRMUtility.getCurrentDate()); // Modify date
	            	psUpdate.setInt(iCounter++, userKeyInfoData.getLockCount()); // Lock count
	            	psUpdate.setInt(iCounter++, userTid );
	            	psUpdate.setInt(iCounter++, userKeyInfoData.getPKUserID()); // User ID
	            	
	            	int rowsUpdated = psUpdate.executeUpdate();
	            	
	            	// A tid the user never had gets a new row here. A tid that only had ACTIVE_FG
	            	// set to 0 is matched by the update and turned active again.
	            	if (rowsUpdated == 0) {
	            		iCounter = 1;
	            		psInsert.setInt(iCounter++, userTid);
	            		psInsert.setNull(iCounter++, java.sql.Types.INTEGER);
	            		psInsert.setInt(iCounter++, userKeyInfoData.getUserId()); // Modify by
	            		psInsert.setString(iCounter++, VRMUtility.getCurrentDate()); // Modify date
	                	psInsert.setInt(iCounter++, userKeyInfoData.getLockCount()); // Lock count
	                	psInsert.setInt(iCounter++, userKeyInfoData.getPKUserID()); // User ID
	                	psInsert.executeUpdate();
	            	}
            	}

            	// Both statements are closed and nulled here, because the variables are given new
            	// SQL below.
            	psUpdate.close();
				psUpdate = null;
				psInsert.close();
				psInsert = null;

				// Set inactive
            	sbQry = new StringBuilder();
    	        sbQry.append("UPDATE TBL_USER_TENANT ");
    	        sbQry.append("SET ACTIVE_FG = 0, ");
    	        sbQry.append("    MODIFIEDBY_ID = ?, ");
    	        sbQry.append("    UPT_DT = " + getSQLFuncFormatDate() + ", ");
    	        sbQry.append("    LOCKCOUNT = ? ");
    	        sbQry.append("WHERE  USER_ID = ? ");
    	        
    	        // Do not inactivate valid tenancies
    	        if (userKeyInfoData.getUserTids().size() > 0) {
    	        	sbQry.append("AND TID NOT IN (");
    	        	StringBuilder tenancyList = new StringBuilder();
	            	for (Integer userTid : userKeyInfoData.getUserTids()) {
		            	if (tenancyList.length() > 0) {
		            		tenancyList.append(",");
		            	}
		            	tenancyList.append(userTid);
	            	}
	            	sbQry.append(tenancyList);
	            	sbQry.append(")");
    	        }
    	        
            	psUpdate = new LoggableStatement(tid, dbCon, sbQry.toString());
            	
            	// Update inactive tenancies
            	iCounter = 1;
            	// Four values are bound: modifier, date string, lock count and the user id of the
            	// WHERE clause; the NOT IN list needs no parameters.
            	psUpdate.setInt(iCounter++, userKeyInfoData.getUserId()); // Modify by
            	psUpdate.setString(iCounter++, VRMUtility.getCurrentDate()); // Modify date
            	psUpdate.setInt(iCounter++, userKeyInfoData.getLockCount()); // Lock count
            	psUpdate.setInt(iCounter++, userKeyInfoData.getPKUserID()); // User ID
            	
            	psUpdate.executeUpdate();
            	
            	psUpdate.close();
				psUpdate = null;
				
				// Update last TID if no longer valid
				if (userKeyInfoData.getUserTids().size() > 0) {
					if (! userKeyInfoData.getUserTids().contains(lastTid)) {
						lastTid = userKeyInfoData.getUserTids().get(0);
					}
				}
				else {
					// No more tenancies - set to 'none' value (-1)
					lastTid = -1;
				}
				
				sbQry = new StringBuilder();
	            sbQry.append("UPDATE TBL_USER ");
	            sbQry.append("SET    LAST_TID = ? ");
	            sbQry.append("WHERE  USER_ID = ?");

				// The insert variable is reused for this update so that the finally block still
				// closes it if executeUpdate fails.
				psInsert = new LoggableStatement(tid, dbCon, sbQry.toString());

				iCounter = 1;
				// Only positive values are written. With -1, or a first list entry of 0 or below,
				// LAST_TID is set to NULL.
				if (lastTid > 0) {
					psInsert.setInt(iCounter++, lastTid);
				}
				else {
					psInsert.setNull(iCounter++, java.sql.Types.NUMERIC);
				}
				psInsert.setInt(iCounter++, userKeyInfoData.getPKUserID());
				
				// This runs after the main update, which set LAST_TID to NULL in this same case,
				// so the value chosen here is the one left in the row.
				psInsert.executeUpdate();
            }
        } 
        catch (SQLException e) {
            // Same mapping as in create: duplicate keys give non-fatal code 4 with the field name,
            // any other SQL error gives fatal code 10.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {

	            String errorMessage = e.getMessage();
	            String additionalKeyMessage = getAdditionalKeyMessage(errorMessage);
	
	            logManager.error(
	                    VRMUtility.getTenancyPrefix(tid) + "SQLException in: store() method of"
	                    + "com.tordanor.vrs.core.db.UserTableDAO for User Name ["
	                    + userKeyInfoData.getName() + "]" + "Error Message: " + errorMessage + "SQL state:"
	                    + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
	
	            throw new VermilionNonFatalException(
	                    VRMUtility.getTenancyPrefix(tid) + "SQLException in: store()"
	                    + " method of com.tordanor.vrs.core.db.UserTableDAO" + "for User Name ["
	                    + userKeyInfoData.getName() + "]" + "Error Message: " + errorMessage + "SQL state: "
	                    + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]",
	                    4, additionalKeyMessage);
            }
            
            logManager.error(
                    "SQL in: store() method of" + "com.tordanor.vrs.core.db.UserTableDAO"
                    + "Error Message: " + e.getMessage() +
                    "SQL state: " + e.getSQLState() +
                    "Error code: [" + e.getErrorCode() + "]",
                    e);

            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid) + "SQL Error while in store()" +
                    "method of com.tordanor.vrs.core.db.UserTableDAO." +
                    "Error Message: " + e.getMessage() +
                    "SQL state: " + e.getSQLState() +
                    "Error code: [" + e.getErrorCode() + "]",
                    10);
        } finally {
            // Closes whatever is still open; each branch nulls the handles it closed itself, so
            // nothing is closed twice.
            if (rsQuery != null) {
                try {
                    rsQuery.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
            if (psQuery != null) {
                try {
                    psQuery.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
            if (psInsert != null) {
                try {
                    psInsert.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
            if (psUpdate != null) {
                try {
                    psUpdate.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
            if (psDelete != null) {
                try {
                    psDelete.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
        }
    }
    
    /**
     * This method updates the Last TID value in the database using an UPDATE
     * statement. 
     *
     * @return void.
     *
     * @exception VermilionFatalException  if any SQL Error occurs
     * @exception VermilionNonFatalException  if a duplicate value error occurs
     */
    public void updateLastTid(int userId, int tid)
            throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement psModifyUser = null;

        try {

            // The builder is replaced before use, so the first instance is never filled.
            StringBuilder sbQry = new StringBuilder();
            
            sbQry = new StringBuilder();
            sbQry.append("UPDATE TBL_USER ");
            sbQry.append("SET    LAST_TID = ? ");
            sbQry.append("WHERE  USER_ID = ?");
            
            // tid serves both as the tenancy passed to LoggableStatement and as the new LAST_TID
            // value, so the user's last tenancy becomes the one this call runs in.
            psModifyUser = new LoggableStatement(tid, dbCon, sbQry.toString());
            
            int iCounter = 1;

            // Criteria
            psModifyUser.setInt(iCounter++, tid);
            psModifyUser.setInt(iCounter++, userId);
            
            // The count of affected rows is not checked: an unknown userId updates nothing and the
            // method returns normally.
            psModifyUser.executeUpdate();
            
            psModifyUser.close();

            psModifyUser = null;
            
        } catch (SQLException e) {

            // A duplicate-key error gives non-fatal code 4 with the field name from
            // getAdditionalKeyMessage; anything else is fatal with code 10.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {

	            String errorMessage = e.getMessage();
	            String additionalKeyMessage = getAdditionalKeyMessage(errorMessage);
	
	            logManager.error(
	                    VRMUtility.getTenancyPrefix(tid) + "SQLException in: updateLastTid() method of"
	                    + "com.tordanor.vrs.core.db.UserTableDAO. "
	                    + "Error Message: " + errorMessage + "SQL state:"
	                    + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
	
	            throw new VermilionNonFatalException(
	                    VRMUtility.getTenancyPrefix(tid) + "SQLException in: updateLastTid()"
	                    + " method of com.tordanor.vrs.core.db.UserTableDAO. "
	                    + "Error Message: " + errorMessage + "SQL state: " + e.getSQLState() + "Error code: ["
	                    + e.getErrorCode() + "]", 4, additionalKeyMessage);
            }
            
            logManager.error(
                    "SQL in: updateLastTid() method of" +
                    "com.tordanor.vrs.core.db.UserTableDAO. " +
                    "Error Message: " + e.getMessage() +
                    "SQL state: " + e.getSQLState() +
                    "Error code: [" + e.getErrorCode() + "]",
                    e);

            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid) + "SQL Error while in updateLastTid() " +
                    "method of com.tordanor.vrs.core.db.UserTableDAO. " +
                    "Error Message: " + e.getMessage() +
                    "SQL state: " + e.getSQLState() +
                    "Error code: [" + e.getErrorCode() + "]",
                    10);
        } finally {
            if (psModifyUser != null) {
                try {
                    psModifyUser.close();

                    /* This will allow this to clean up */
                } catch (SQLException se) {
                    ;
                }
            }
        }
    }
    
    /**
     * Records how many times in a row the user failed to set a new password; at maxAttempts the
     * account is locked, as a sign-in lock is (status Locked, lock date now).
     */
    public void updatePasswordSetFailCount(int tid, int userId, int failCount, int maxAttempts)
            throws VermilionFatalException {
        LoggableStatement psModifyUser = null;
        // The account locks once the count reaches the limit. Example: maxAttempts 3 with
        // failCount 3 locks, failCount 2 only stores the count, and a maxAttempts of 0 or less
        // locks on any count of 0 or more.
        boolean lock = failCount >= maxAttempts;
        try {
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("UPDATE TBL_USER ");
            sbQry.append("SET    PASSWD_SET_FAIL_COUNT = ? ");
            // The lock clause adds two placeholders before the WHERE clause, so USER_ID moves from
            // position 2 to position 4.
            if (lock) {
                sbQry.append(", STATUS_CD = ?, ACCOUNT_LOCK_DT = ? ");
            }
            sbQry.append("WHERE  USER_ID = ?");

            psModifyUser = new LoggableStatement(tid, dbCon, sbQry.toString());
            int iCounter = 1;
            psModifyUser.setInt(iCounter++, failCount);
            if (lock) {
                // Writes the same Locked status text that store compares against when it decides
                // whether to keep ACCOUNT_LOCK_DT.
                psModifyUser.setString(iCounter++, "Locked");
                // The lock time comes from the JVM clock, not from the database date expression
                // that the other updates in this class use.
                psModifyUser.setTimestamp(iCounter++, new java.sql.Timestamp(System.currentTimeMillis()));
            }
            psModifyUser.setInt(iCounter++, userId);
            // LOCKCOUNT is not changed, so this call does not make a held UserKeyInfoData fail the
            // version check in store. An unknown userId updates no row without an error.
            psModifyUser.executeUpdate();
        } catch (SQLException e) {
            // Every SQL error here is fatal with code 10; this method has no duplicate-key branch.
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in updatePasswordSetFailCount() "
                    + "method of UserTableDAO. Error Message: " + e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in updatePasswordSetFailCount() "
                    + "method of UserTableDAO. Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
                    + "Error code: [" + e.getErrorCode() + "]", 10);
        } finally {
            if (psModifyUser != null) {
                try {
                    psModifyUser.close();
                } catch (SQLException se) {
                    ;
                }
            }
        }
    }

    /**
    *  This method retrieves the active tenancies of a user.
    * 
    * @param tid tenant id
    * @param userId User ID to retrieve the tenancies for
    * @return list of tenancy data items.
    *
    * @exception VermilionFatalException  if any SQL Error occurs
    */
   public ViewCompListData getUserTidList (int tid, int userId) 
		   throws VermilionNonFatalException, VermilionFatalException {

       LoggableStatement ps = null;
       ResultSet rs = null;
       ViewCompListData tenancyListData = new ViewCompListData();

       try {
           StringBuilder sbQry = new StringBuilder();
           
           sbQry = new StringBuilder();
           // MASTER_FG sorts tenancy 1 ahead of all others, and the rest follow by name. Example:
           // tids 4 named B, 1 named Z and 2 named A come back in the order 1, 2, 4.
           sbQry.append("SELECT CASE WHEN T.TID = 1 THEN 1  ELSE 0 END AS MASTER_FG, ");
           sbQry.append("       T.TID, T.TENANT_NM, T.TENANT_CD ");
           sbQry.append("FROM   TBL_TENANT T, ");
           sbQry.append("       TBL_USER_TENANT UT ");
           sbQry.append("WHERE  UT.USER_ID = ? ");
           // Only active tenancy rows are joined, which is the same filter findByPrimaryKey uses
           // when it loads getUserTids.
           sbQry.append("AND    UT.ACTIVE_FG <> 0 ");
           sbQry.append("AND    T.TID = UT.TID ");
           sbQry.append("ORDER BY MASTER_FG DESC, T.TENANT_NM ");

           ps = new LoggableStatement(tid, dbCon, sbQry.toString());

           int iCounter = 1;

           // Criteria
           ps.setInt(iCounter++, userId);

           // Execute query, iterate results
           rs = ps.executeQuery();
           
           while (rs.next()) {
				// One ViewCompData per active tenancy. Only the id, name and code are copied;
				// MASTER_FG serves only for the ordering.
				ViewCompData tenancy = new ViewCompData();
               
               // Extract data
               tenancy.setCompId(rs.getInt("TID"));
               tenancy.setCompName(emptyStringToNull(rs.getString("TENANT_NM")));
               tenancy.setCompCode(emptyStringToNull(rs.getString("TENANT_CD")));
               
               tenancyListData.add(tenancy);
           }

           rs.close();
           rs = null;
           
           ps.close();
           
           ps = null;
           
           // A user with no active tenancy gets an empty list, not an exception.
           return tenancyListData;
           
       } catch (SQLException e) {
           
           logManager.error(
                   VRMUtility.getTenancyPrefix(tid) + "SQLException in: getUserTidList() method of UserTableDAO"
                   + "ERROR: " + e.getMessage() +
                   "; STATE: " + e.getSQLState() +
                   "; CODE: " + e.getErrorCode(), e);

           // SQL failures are fatal with code 10; no NonFatal exception is raised anywhere in this
           // method.
           throw new VermilionFatalException(
                   VRMUtility.getTenancyPrefix(tid) + "SQL Error while in getUserTidList() UserTableDAO." +
                   "ERROR: " + e.getMessage() +
                   "; STATE: " + e.getSQLState() +
                   "; CODE: " + e.getErrorCode(),
                   10);

       } finally {

           if (rs != null) {
               try {
                   rs.close();

                   /* This will allow this to clean up */
               } catch (SQLException se) {
                   ;
               }
           }
           if (ps != null) {
               try {
                   ps.close();

                   /* This will allow this to clean up */
               } catch (SQLException se) {
                   ;
               }
           }
        }
    }

	/**
	*  This method retrieves user id for a given user type 
	* statement. 
	* 
	* @param tid tenant id int
	* @return Userid.
	*
	* @exception VermilionFatalException  if any SQL Error occurs
	*/
	public int getUserIdByUserType(int tid, UserConstants userConstants) throws VermilionNonFatalException, VermilionFatalException {

		LoggableStatement ps = null;
		ResultSet rs = null;
		// Starts at 0 but is only returned after a row has been found; otherwise the method
		// throws.
		int userId =0;
		boolean bRecordFoundFlag = false;


		try {
		 StringBuilder sbQry = new StringBuilder();

		// Filters by both TID and USER_TYPE with no ORDER BY, so when several users match, the id
		// returned is whichever row the database yields first.
		sbQry
		    .append(" SELECT USER_ID, ")
		    .append("        LOGIN_ID ")
		    .append(" FROM   TBL_USER ")
		    .append(" WHERE  TID = ? ")
		    .append(" AND    USER_TYPE = ? ");
		    
		    			ps = new LoggableStatement(tid, dbCon, sbQry.toString());

		    			int iCounter = 1;
		    			// The tid argument is used both for the statement and as the TID filter,
		    			// so only users whose home tenancy is the calling one can match.
		    			ps.setInt(iCounter++, tid);
            			ps.setInt(iCounter++, userConstants.userType());
		    			ps.setFetchSize(1);
		    			rs = ps.executeQuery();

		    			// Only the first row is read; the selected LOGIN_ID is not copied
		    			// anywhere.
		    			if (rs.next()) {
		    		    	userId = rs.getInt("USER_ID");

		    		    	bRecordFoundFlag = true;		  
		    			}

		    			if (!bRecordFoundFlag) {
						logManager.info(
						    VRMUtility.getTenancyPrefix(tid) + "Error in:UserTableDAO getUserIdByUserType()"
						        + "No Record Found for tid [" + tid + "] and userType" + "[" + userConstants.userType() + "] ");

						// A missing match is non-fatal with code 8504, the same as a missing user
						// in findByPrimaryKey.
						throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while getting record ."
						    + "No record found", 8504);	
				    	}
		    	return userId;
		} 
		catch (SQLException e) {
		    	logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in:  getUserIdByUserType() method of UserTableDAO"
		        + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);

		    	// SQL failures here are fatal with code 307, matching findByPrimaryKey rather than
		    	// code 10.
		    	throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in  getUserIdByUserType() UserTableDAO."
		        + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(),
		        307);
		} 
	    finally {
		    	if (rs != null) {
		        try {
		            rs.close();
		        } 
		        catch (SQLException se) {
		       
		        /* This will allow this to clean up */
		        }
		    }
		   if (ps != null) {
		         try {
		        	ps.close();
		        } 
		        catch (SQLException se) {
			       
		        /* This will allow this to clean up */
		        }
		    }
		        
	    }
	}
	
	/**
	*  This method retrieves user id for a given login id
	* statement. 
	* 
	* @param tid tenant id int
	* @return Userid, or -1 if no user is found.
	*
	* @exception VermilionFatalException  if any SQL Error occurs
	*/
	public Integer getUserIdForLoginId(int tid, String loginId) throws VermilionNonFatalException, VermilionFatalException {
	
		LoggableStatement ps = null;
		ResultSet rs = null;
		// -1 marks that no user was found. Unlike getUserIdByUserType, a missing row is logged and
		// returned here, not thrown.
		Integer userId = -1;
		boolean bRecordFoundFlag = false;

		try {
 			StringBuilder sbQry = new StringBuilder();
		
			// LOGIN_ID is matched across all tenancies; tid is not part of the WHERE clause.
			sbQry
			    .append(" SELECT USER_ID ")
			    .append(" FROM   TBL_USER ")
			    .append(" WHERE  LOGIN_ID = ? ");
			    
	    	ps = new LoggableStatement(tid, dbCon, sbQry.toString());

	    	int iCounter = 1;
            ps.setString(iCounter++, loginId);
	    	ps.setFetchSize(1);
	    	rs = ps.executeQuery();
	
	    	// Only the first matching row is used; if several rows share the login id, the one
	    	// returned depends on database order.
	    	if (rs.next()) {
            	userId = rs.getInt("USER_ID");
		    	bRecordFoundFlag = true;		  
			}
	
			// Logged at info level only; callers must check for -1 themselves.
			if (!bRecordFoundFlag) {
                String err =  VRMUtility.getTenancyPrefix(tid) + "Error in UserTableDAO getUserIdForLoginId() No user record found for login id [" + loginId + "] ";
            	logManager.info(err);
		    	}
	    	return userId;
		} 
		catch (SQLException e) {
			String err =  VRMUtility.getTenancyPrefix(tid) + "Error in UserTableDAO getUserIdForLoginId() ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " 
					+ e.getErrorCode();
		    	logManager.error(err, e);
		    	// The same message text is logged and placed in the fatal exception with code 10.
		    	throw new VermilionFatalException(err, 10);
		} 
	    finally {
		    	if (rs != null) {
		        try {
		            rs.close();
		        } 
		        catch (SQLException se) {
		       
		        /* This will allow this to clean up */
		        }
		    }
		   if (ps != null) {
		         try {
		        	ps.close();
		        } 
		        catch (SQLException se) {
			       
		        /* This will allow this to clean up */
		        }
		    }
		        
	    }
	}
	
	/**
	 * This method extracts db keys and returns the corresponding message 
	 * 
	 * @param errorMessage database error message
	 * @return name of the duplicated field, or an empty string if unknown
	 */
	private String getAdditionalKeyMessage (String errorMessage) {
	
	    String additionalKey = "";
	    
	    // Null or empty messages give an empty string. Otherwise the constraint name in the text
	    // decides the field: a message with TC_TBL_USER316 but not TC_TBL_USER315 yields User
	    // Name, and if both appear, the first check wins and yields Login Id.
	    if (StringUtils.isNotEmpty(errorMessage)) {
	        if (errorMessage.contains("TC_TBL_USER315")) {
	            additionalKey = "Login Id";
	        }
	        else if (errorMessage.contains("TC_TBL_USER316")) {
	            additionalKey = "User Name";
	        }
	    }
	    
	    // An empty result means no known constraint name was in the message; the caller still
	    // passes it into the exception.
	    return additionalKey;
	}
}

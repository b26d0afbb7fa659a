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
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**************************************************************************************
 *
 * <p><b>PasswordDAO</b> is a specialized DAO class for manipulating a
 * {@link com.tordanor.vrs.core.biz.data.PasswordData PasswordData} object.
 * This extends the {@link com.tordanor.vrs.common.biz.db.AbstractRelationalDAO
 * AbstractRelationalDAO} class. A object of this class will encapsulate all the
 * persistence logic. 
 *
 * <p>This class has functions to retrieve, store, create and remove any record 
 * from the {@link com.tordanor.vrs.core.biz.data.PasswordData PasswordData} 
 * table along with all the required error handling.
 *
 *
 */

public class PasswordDAO extends AbstractRelationalDAO {
	private static Log logManager = LogFactory.getLog(PasswordDAO.class);

	/**
	 * Constructs the <code>PasswordDAO</code> and sets up a database collection. 
	 * The only task for the constructor is to take a database connection and store it internally.
	 * @param dbCon java.sql.Connection, database connection.
	 * @throws VermilionFatalException
	 */
	public PasswordDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * findByCriteria is written to insert and to check for the password combination 
	 * that is present in the <code>TBL_PASSWORD_HISTORY</code>. If a user changes,
	 * his/her password to a combination that is present in the 
	 * <code>TBL_PASSWORD_HISTORY</code> then an exception is thrown. The <i>Password
	 * Reusability</i> option ensures the 'reusability' of any combination of the 
	 * password and if equality is found then exceptions are thrown.
	 * 
	 * @param tid the Tenant ID or Company. 
	 * @param pwData <code>PasswordData</code>, which needs to be checked.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public PasswordData findByCriteria(int tid, PasswordData pwData) throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug("Entering method findByCriteria().");
		
		LoggableStatement psGetPassword = null;		
		ResultSet rsGetPassword = null;

		String strNewPassword;
		String strOldPassword;

		int iUserID = pwData.getPKUserID();
		int iSelectCounter = 0;
		int iSequenceNumber = 0;

		strNewPassword = pwData.getPassword();
		strNewPassword = this.encryptPassword(tid, strNewPassword);

		strOldPassword = pwData.getOldPassword();
		strOldPassword = this.encryptPassword(tid, strOldPassword);
		
		iSequenceNumber = pwData.getSequenceNo();

		try {      
			String queryString1 = "SELECT PASSWORD FROM TBL_PASSWORD_HISTORY WHERE TID = ? AND USER_ID = ? AND PASSWORD = ? ";
			psGetPassword = new LoggableStatement(tid, dbCon, queryString1);
			int iCounter = 1;
			psGetPassword.setInt(iCounter++, tid);
			psGetPassword.setInt(iCounter++, iUserID);
			psGetPassword.setString(iCounter++, strOldPassword);
			rsGetPassword = psGetPassword.executeQuery();
			while (rsGetPassword.next())
			{
			    iSelectCounter++;
			}
			rsGetPassword.close();
			psGetPassword.close();
			if ( iSelectCounter == 0 ) // the password given has not been given before
			{
				String queryString2 = " INSERT INTO TBL_PASSWORD_HISTORY (TID, USER_ID, SEQ_NB, PASSWORD, MODIFIEDBY_ID, UPT_DT) "
									+ " VALUES (?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ")";
				psGetPassword = new LoggableStatement(tid, dbCon, queryString2);
				iCounter = 1;
				psGetPassword.setInt(iCounter++, tid);
				psGetPassword.setInt(iCounter++, iUserID);
				psGetPassword.setInt(iCounter++, iSequenceNumber);
				psGetPassword.setString(iCounter++, strOldPassword); //insert old password
				psGetPassword.setInt(iCounter++, iUserID);
				psGetPassword.setString(iCounter++, VRMUtility.getCurrentDate());
				psGetPassword.executeUpdate();
				psGetPassword.close();
			}
			
			if (rsGetPassword != null) {
				rsGetPassword.close();
				rsGetPassword = null;
			}
			
			if (psGetPassword != null) {
				psGetPassword.close();
				psGetPassword = null;
			}
			
			// New Selects with new iCounter
			String queryString = "SELECT PASSWORD FROM TBL_PASSWORD_HISTORY WHERE TID = ? AND USER_ID = ? ";
			psGetPassword = new LoggableStatement(tid, dbCon, queryString);
			iCounter = 1;
			psGetPassword.setInt(iCounter++, tid);
			psGetPassword.setInt(iCounter++, iUserID);
			rsGetPassword = psGetPassword.executeQuery();
			while (rsGetPassword.next())
			{
			    if (emptyStringToNull(rsGetPassword.getString("PASSWORD")).equals(strNewPassword))
			    {
					logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionFatalException in PasswordDAO (Password history record found in TBL_PASSWORD_HISTORY).");
					logManager.info(VRMUtility.getTenancyPrefix(tid) + "UserID = " + iUserID);
					logManager.info(VRMUtility.getTenancyPrefix(tid) + "Sequence Number = " + iSequenceNumber);
					logManager.info(VRMUtility.getTenancyPrefix(tid) + "Old Password = New Password");
					logManager.info(VRMUtility.getTenancyPrefix(tid) + "Current Date = " + VRMUtility.getCurrentDate());
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "[findByCriteria] Error while checking password history. ", 14081);			    	
			    }
			}		
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in findByCriteria() method of PasswordDAO. ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in findByCriteria() PasswordDAO."
											  + " ERROR: " + e.getMessage()
											  + "; STATE: " + e.getSQLState()
											  + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		} catch (VermilionNonFatalException e) {
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "Non Fatal Exception in findByCriteria() method of PasswordDAO. ERROR: " + e.getMessage());
			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Non Fatal Error while in findByCriteria() PasswordDAO. ERROR: " + e.getMessage(), e.getErrorCode());
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in findByCriteria() method of PasswordDAO. ERROR: " + e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while in findByCriteria() PasswordDAO. ERROR: " + e.getMessage(), e.hashCode());
		} finally {
			try {
				if (rsGetPassword != null) {
					rsGetPassword.close();
					rsGetPassword = null;	
				}
				if ( psGetPassword != null ) {
					psGetPassword.close();
					psGetPassword = null;		
				}	
			} catch (SQLException se) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[PasswordDAO-findByCriteria] Error closing a SQL object. ");
			}				
		}
		
		pwData.setPasswordFlag(1);	//password History flag check
		
		return pwData;
	}


	/**
	 * removeByCriteria is written to cleanup the password history in the PasswordData 
	 * table <code>TBL_PASSWORD_HISTORY</code>. The <code>TBL_PASSWORD_HISTORY</code> 
	 * field keeps a track of all the passwords that the user has changed as history. 
	 * This removeByCriteria does a cleanup and deletes any password that is over and 
	 * beyond the 'reusability' limit set by administrator from the front end for that 
	 * particular user.
	 * 
	 * @param tid the Tenant ID or Company. 
	 * @param pwData <code>PasswordData</code>, which has to be checked.
	 * @throws VermilionFatalException
	 */
	public void removeByCriteria(int tid, PasswordData pwData) throws VermilionFatalException {
		logManager.debug("Entering method removeByCriteria().");
		
		LoggableStatement psDelPassword = null;		
		LoggableStatement psDelPasswordTidyUp = null;		
		ResultSet rsGetPassword = null;
		String queryString = null;	

		int iUserID = pwData.getPKUserID();
		int iReuseCount = pwData.getReUseCount();
		int iLoopCounter = 0;

		try {
			// Cleaning up the TBL_PASSWORD_HISTORY table  
			//Selecting password from the TBL_PASSWORD_HISTORY
			queryString = "SELECT SEQ_NB FROM TBL_PASSWORD_HISTORY WHERE TID = ? AND USER_ID = ? ORDER BY SEQ_NB DESC ";
			psDelPassword = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
			psDelPassword.setInt(iCounter++, tid);
			psDelPassword.setInt(iCounter++, iUserID);
            rsGetPassword = psDelPassword.executeQuery();
            //Skipping the records to delete
            for(iLoopCounter = 0; iLoopCounter < iReuseCount; iLoopCounter++) 
            	rsGetPassword.next();

            queryString = "DELETE FROM TBL_PASSWORD_HISTORY WHERE TID = ? AND USER_ID = ? AND SEQ_NB = ? ";
            while(rsGetPassword.next()) { 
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
            queryString = null;
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in removeByCriteria() method of PasswordDAO. ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in removeByCriteria() of PasswordDAO."
											  + " ERROR: " + e.getMessage()
											  + "; STATE: " + e.getSQLState()
											  + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in removeByCriteria() method of PasswordDAO. ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while in removeByCriteria() PasswordDAO. ERROR: " + e.getMessage(), e.hashCode());
		} finally {
			try {
				if (rsGetPassword != null) {
					rsGetPassword.close();
					rsGetPassword = null;	
				}
				if ( psDelPassword != null ) {
					psDelPassword.close();
					psDelPassword = null;		
				}	
				if ( psDelPasswordTidyUp != null ) {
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
	 * storeByCriteria is written to modify a password and the expiry date 
	 * for a particular user for the <code>TBL_USER</code> table. The password expiry
	 * date is worked out by the formula case Today's date + the no of days set
	 * as password expiry period.
	 * 
	 * @param tid the Tenant ID or Company.
	 * @param passwordData <code>PasswordData</code>, which needs to be stored or modified.
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void storeByCriteria(int tid, PasswordData passwordData) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement psSetPassword = null;		
		String queryString = null;
		
		String strNewPassword;
		String strExpDate;
		
		int iRowsAffected = 0;
		int iUserID = passwordData.getPKUserID();
		int iPwdexpiryPeriod = passwordData.getPwdExpiryPeriod();

		strNewPassword = passwordData.getPassword();

		strNewPassword = this.encryptPassword(tid, strNewPassword);
		
		Date sysDate = new Date();
		GregorianCalendar gCal = new GregorianCalendar();
		gCal.setTime(sysDate);
		gCal.add(Calendar.DATE, iPwdexpiryPeriod);
		sysDate = gCal.getTime();

		SimpleDateFormat sfm = new SimpleDateFormat("yyyy-MM-dd");

		strExpDate = sfm.format(sysDate);
		
		try {
			queryString = " UPDATE TBL_USER SET PASSWORD = ?, PWD_EXPIRY_DT = ?,  CHANGE_PWD_AT_LOGIN_FG = 0, "
						+ "PASSWD_SET_FAIL_COUNT = 0, LOCKCOUNT = LOCKCOUNT + 1,  UPT_DT = " + getSQLFuncFormatDate() + " WHERE USER_ID = ? ";
			psSetPassword = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
			psSetPassword.setString(iCounter++, strNewPassword);
			psSetPassword.setDate(iCounter++, java.sql.Date.valueOf(strExpDate));
			psSetPassword.setString(iCounter++, VRMUtility.getCurrentDate());
			psSetPassword.setInt(iCounter++, iUserID);
			
			iRowsAffected = psSetPassword.executeUpdate();
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "The number of rows affected after updating = " + iRowsAffected);
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: storeByCriteria() method of PasswordDAO. ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in storeByCriteria() method of PasswordDAO. "
											  + "ERROR: " + e.getMessage()
											  + "; STATE: " + e.getSQLState()
											  + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: storeByCriteria() method of PasswordDAO. ERROR: " + e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while in storeByCriteria() method of PasswordDAO. ERROR: " + e.getMessage(), e.hashCode());
		} finally {
			try {
				if ( psSetPassword != null ) {
					psSetPassword.close();
					psSetPassword = null;		
				}	
			} catch (SQLException se) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[PasswordDAO-storeByCriteria] Error closing a SQL object. ");
			}
		}
	}


	/**
	 * CreateByCriteria method creates a new record in the <code>TBL_PASSWORD_HISTORY</code>.
	 * It inserts a change in the password. 
	 * The table <code>TBL_PASSWORD_HISTORY</code> keeps a track of any password 
	 * modification by the user.
	 * 
	 * @param tid the Tenant ID or Company.
	 * @param pwData <code>PasswordData</code>, which is to be stored.
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void createByCriteria(int tid, PasswordData pwData) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement psSetPassword = null;		
		
		String strNewPassword;

		int iUserID = pwData.getPKUserID();

		strNewPassword = pwData.getPassword();
		strNewPassword = this.encryptPassword(tid, strNewPassword);

		int iSequenceNo = pwData.getSequenceNo();
		
		try {
			String queryString = " INSERT INTO TBL_PASSWORD_HISTORY (TID, USER_ID, SEQ_NB, PASSWORD, MODIFIEDBY_ID, UPT_DT) "
								+ " VALUES"
								+ " (?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ")";	
			psSetPassword = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
			psSetPassword.setInt(iCounter++, tid);
			psSetPassword.setInt(iCounter++, iUserID);
			psSetPassword.setInt(iCounter++, iSequenceNo);
			psSetPassword.setString(iCounter++, strNewPassword);
			psSetPassword.setInt(iCounter++, iUserID);
			psSetPassword.setString(iCounter++, VRMUtility.getCurrentDate());
			psSetPassword.executeUpdate();
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: createByCriteria() method of PasswordDAO. ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in createByCriteria() method of PasswordDAO. "
											  + "ERROR: " + e.getMessage()
											  + "; STATE: " + e.getSQLState()
											  + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in createByCriteria() of PasswordDAO. ERROR: " + e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while in createByCriteria() method of PasswordDAO. ERROR: " + e.getMessage(), e.hashCode());
		} finally {
			try {
				if ( psSetPassword != null ) {
					psSetPassword.close();
					psSetPassword = null;		
				}	
			} catch (SQLException se) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[PasswordDAO-createByCriteria] Error closing a SQL object. ");
			}
		}
	}
	

	/**
	 * 
	 * @param tid the Tenant ID or Company.
	 * @param strPassword String, value to be decrypted.
	 * @return String, decrypted password.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	private String decryptPassword(int tid, String strPassword) throws VermilionFatalException, VermilionNonFatalException {
		int iPublicKey = getPublicKey(tid);
		return VRMEncoderDecoder.getInstance().decode(strPassword, 29, iPublicKey);
	}

	/**
	 * 
	 * @param tid the Tenant ID or Company.
	 * @param strPassword String, value to be encoded.
	 * @return String, encoded password.
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	private String encryptPassword(int tid, String strPassword) throws VermilionFatalException, VermilionNonFatalException {
		int iPublicKey = getPublicKey(tid);
		return VRMEncoderDecoder.getInstance().encode(strPassword, iPublicKey, 5);
	}

	private int getPublicKey(int tid) throws VermilionFatalException, VermilionNonFatalException {
		int iPublicKey = VRMUtility.convertToInt(VRMResourceManager.getInstance().getConfigProperty(tid, "ENC_PUBLIC_KEY", "VRSGlobal.properties"));
		return iPublicKey;
	}
}

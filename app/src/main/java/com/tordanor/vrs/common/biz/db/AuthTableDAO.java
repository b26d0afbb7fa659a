/*
 * Authenticates a login against TBL_USER. findByPrimaryKey looks up the user by login id (or by
 * the authenticated user name for SSO), limited to active tenancies and excluding deleted users,
 * and requires exactly one match. It then applies the account lock rules, with an optional expiry
 * read from configuration. SSO logins return at that point. Other logins have the stored password
 * decoded and compared, and each result is written back through
 * updateUserTableForPasswordFailCount, which either counts the failure, locks the account, or
 * resets it to Current.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.biz.data.LoginData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMEncoderDecoder;
import com.tordanor.vrs.common.util.VRMResourceManager;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AuthTableDAO extends AbstractRelationalDAO
{

	private static Log logManager = LogFactory.getLog(AuthTableDAO.class);

	public AuthTableDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * This method is used to Authenticate the User Name and Password
	 * 
	 * @param mData
	 * @return LoginData
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public LoginData findByPrimaryKey(LoginData mData) throws VermilionFatalException,
			VermilionNonFatalException
	{
		PreparedStatement stmt = null;
		ResultSet res = null;
		StringBuilder buf = new StringBuilder();
		
		buf.append("SELECT U.USER_ID, U.PASSWORD, U.PASSWD_FAIL_COUNT, U.STATUS_CD, U.ACCOUNT_LOCK_DT, U.TID ");
		buf.append("FROM TBL_USER U ");
		// For SSO, a row matches its login id only if no authenticated user name is set, or it
		// matches on the authenticated user name; both placeholders get the same login id.
		if (mData.isSSOLogin())
			buf.append("WHERE ((U.LOGIN_ID = ? AND (U.AUTHENTICATED_USER_NM = '' OR U.AUTHENTICATED_USER_NM IS NULL)) OR U.AUTHENTICATED_USER_NM = ?)");
		else
			buf.append("WHERE U.LOGIN_ID = ? ");
		buf.append("AND U.STATUS_CD <> 'Deleted' ");

		// Add in any active tenancy ids to the where clause
		String[] activeTenancyIds = VRMUtility.getActiveTenancyIds();
		// The tenancy filter is appended only when there are active tenancy ids, so with none
		// every tenancy is searched.
		if (activeTenancyIds.length > 0)
			buf.append("AND " + getInClause("U.TID", activeTenancyIds) + " ");

		try
		{

			int iRec = 0;
			int userId = 0;
			String password = null;
			String status = null;
			int passCount = 0;
			int tid = 0;
			Date lockDate = null;
			stmt = dbCon.prepareStatement(buf.toString());

			int counter = 0;

			// The number of bound parameters must match the placeholders appended above: two for
			// SSO, one otherwise.
			if (mData.isSSOLogin())
			{
				counter++;
				stmt.setString(counter, mData.getLoginId());

				counter++;
				stmt.setString(counter, mData.getLoginId());
			}
			else
			{
				counter++;
				stmt.setString(counter, mData.getLoginId());
			}

			// Execute stmt for Authentication & Fetch recordset
			res = stmt.executeQuery();
			// Rows are counted rather than stopping at the first, so a duplicate login id is
			// detected; the kept values come from the last row and are used only when exactly one
			// row was read.
			while (res.next())
			{
				userId = res.getInt("USER_ID");
				password = emptyStringToNull(res.getString("PASSWORD"));
				passCount = res.getInt("PASSWD_FAIL_COUNT");
				status = emptyStringToNull(res.getString("STATUS_CD"));
				tid = res.getInt("TID");
				lockDate = res.getTimestamp("ACCOUNT_LOCK_DT");
				iRec++;
			}

			// Error Checks
			if (iRec == 0) // no record found
				throw new VermilionNonFatalException(
						"Authentication Failed. Invalid Login id or Password ",
						16502);
			else if (iRec > 1) // more than 1 record found
				throw new VermilionNonFatalException(
						"Security Error in AuthTableDAO, findByPrimaryKey() method. "
								+ " More than one record for Login id: [" + mData.getLoginId() + "]",
						8507);
			else if (status.equals("Locked")) 
			{
				// check whether time has elapsed
				int lockExpiryMins = 0;
				// If the configuration read fails, lockExpiryMins stays 0 and the lock is treated
				// as never expiring.
				try
				{
					lockExpiryMins = VRMUtility.convertToInt(VRMResourceManager
							.getInstance().getConfigProperty(1,
									"ACCOUNT_LOCK_EXPIRY_MINS",
									"VRSGlobal.properties"), 0);
				}
				catch (Exception e)
				{
					// ignore config errors, the lock is then treated as never expiring
				}
				
				if (lockExpiryMins <= 0)
					// no lock expiry option specified, lock always active
					throw new VermilionNonFatalException(
						"Security Error in AuthTableDAO, findByPrimaryKey() method. "
								+ "User [" + mData.getLoginId()
								+ "] account is locked for Login Id: ["
								+ mData.getLoginId() + "]",
						16503);
				else
				{
					// we have an expiry time, check if we are still within it
					if (lockDate != null)
					{
						// Example: locked at 10:00 with a 30 minute expiry gives 10:30, so a login
						// at 10:20 is rejected while one at 10:40 continues with passCount reset
						// to 0. A null lock date also counts as expired.
						GregorianCalendar lockExpiryCal = new GregorianCalendar();
						lockExpiryCal.setTime(lockDate);
						lockExpiryCal.add(GregorianCalendar.MINUTE, lockExpiryMins);
						if (lockExpiryCal.getTime().after(new Date()))
							// still within lock period
							throw new VermilionNonFatalException(
									"Security Error in AuthTableDAO, findByPrimaryKey() method. "
											+ "User [" + mData.getLoginId()
											+ "] account is locked for Login Id: ["
											+ mData.getLoginId() + "]",
									16503);
					}
					// lock has expired, restart the fail counter
					passCount = 0;
				}
			}

			// For SSO Login, Return if Success
			if (mData.isSSOLogin())
			{
				// SSO logins skip the password comparison and the fail count update, but the lock
				// checks above still apply to them.
				mData.setUserId(userId);
				mData.setTid(tid);
				return mData;
			}

			// Decode the Password from DB using the Private and Public Keys.
			int iPrivateKey = 29;
			int iPublicKey = VRMUtility
					.convertToInt(VRMResourceManager
							.getInstance()
							.getConfigProperty(1, "ENC_PUBLIC_KEY",
									"VRSGlobal.properties"));
			String strDecodPwd = VRMEncoderDecoder.getInstance().decode(
					password, iPrivateKey, iPublicKey);

			// On a mismatch the incremented count is stored before throwing. Example with a
			// maximum of 3: a stored count of 2 becomes 3, the account is locked and 16503 is
			// thrown; a stored count of 1 becomes 2 and 16502 is thrown.
			if (!mData.getPassword().equals(strDecodPwd))
			{
				String MAX_LOGIN_TRY_COUNT = VRMResourceManager.getInstance()
						.getConfigProperty(1, "MAX_LOGIN_TRY_COUNT",
								"VRSGlobal.properties");
				int iMaxCount = VRMUtility.convertToInt(MAX_LOGIN_TRY_COUNT);
				passCount++;
				updateUserTableForPasswordFailCount(mData, passCount, iMaxCount);

				// Throw Exception if the Password is not matched
				if (passCount >= iMaxCount) // max login count exceded - lock
											// account
				{
					throw new VermilionNonFatalException(
							"Security Error in AuthTableDAO. " + "User ["
									+ mData.getLoginId()
									+ "] account is locked",
							16503);
				}

				throw new VermilionNonFatalException(
						"Authentication Failed. Invalid Login id or Password.",
						16502);
			}
			mData.setUserId(userId);
			mData.setTid(tid);
			// Passing 0 and 0 makes passCount >= iMaxCount true, so PASSWD_SET_FAIL_COUNT is left
			// alone; because passCount is 0 the non-locking branch stores count 0, status Current
			// and a null lock date.
			updateUserTableForPasswordFailCount(mData, 0, 0);

			// status still holds the value read from the database, so Locked here means the lock
			// had expired and the caller is told it was reset.
			if (status.equals("Locked"))
				mData.setLockReset(true); // account was locked and is reset

		}
		catch (SQLException e)
		{
			logManager.error("SQLException occured in ConfigDAO, findByCriteria() method. "
							+ "|Error Message|"
							+ e.getMessage()
							+ "|SQL State|"
							+ e.getSQLState()
							+ "|Vendor Specific Error Code|"
							+ e.getErrorCode(), e);
			throw new VermilionFatalException(
					"SQLException occured in ConfigDAO, findByCriteria() method. "
							+ "|Error Message|" + e.getMessage()
							+ "|SQL State|" + e.getSQLState()
							+ "|Vendor Specific Error Code|" + e.getErrorCode(),
					307);
		}
		finally
		{
			// Both resources are closed in finally whether the method returns or throws, and
			// errors on close are ignored.
			if (res != null)
			{
				try
				{
					res.close();
				}
				catch (SQLException sqle)
				{
					;
				}
			}

			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					;
				}
			}
		}
		return mData;
	}

	/**
	 * Writes the fail count, status and lock date for the login id, and increments LOCKCOUNT on
	 * every call. Exactly one row must be updated, otherwise error 8508 is thrown.
	 */
	private void updateUserTableForPasswordFailCount(LoginData mData,
			int passCount, int iMaxCount) throws VermilionFatalException,
			VermilionNonFatalException
	{
		PreparedStatement stmt = null;
		StringBuilder buf = new StringBuilder();
		buf.append("UPDATE TBL_USER ");
		buf.append("SET PASSWD_FAIL_COUNT = ?, STATUS_CD = ?, ACCOUNT_LOCK_DT = ?, LOCKCOUNT=LOCKCOUNT + 1 ");

		// PASSWD_SET_FAIL_COUNT is reset to 0 only on a failure that does not reach the maximum.
		buf.append((passCount >= iMaxCount ? "" : ", PASSWD_SET_FAIL_COUNT = 0 "));
		buf.append("WHERE LOGIN_ID = ? ");
		
		Connection mCon = super.getConnection();

		try
		{

			stmt = mCon.prepareStatement(buf.toString());

			int iCounter = 1;
			// The passCount > 0 guard keeps the success call (0, 0) from locking. A lock stores
			// count 0, status Locked and the current time, which the expiry check later reads from
			// ACCOUNT_LOCK_DT.
			if (passCount > 0 && passCount >= iMaxCount) // locking happens if pass count reaches max
			{
				stmt.setInt(iCounter++, 0);
				stmt.setString(iCounter++, "Locked");				
				stmt.setTimestamp(iCounter++, new Timestamp(System.currentTimeMillis()));
			}
			else
			{
				stmt.setInt(iCounter++, passCount);
				stmt.setString(iCounter++, "Current");
				stmt.setNull(iCounter++, Types.DATE);
			}
			// Placeholder order is the three SET values followed by the login id, so the login id
			// is always bound fourth.
			stmt.setString(iCounter++, mData.getLoginId());
			int iCount = stmt.executeUpdate(); // Execute stmt
			if (iCount != 1)
				throw new VermilionFatalException(
						"Security Error in AuthTableDAO while updating PASSWD_FAIL_COUNT. "
								+ "[" + iCount
								+ "] record are updated for User: ["
								+ mData.getLoginId() + "]",
						8508);

		}
		catch (SQLException e)
		{

			logManager.error("SQLException occured in ConfigDAO, findByCriteria() method. "
							+ "|Error Message|"
							+ e.getMessage()
							+ "|SQL State|"
							+ e.getSQLState()
							+ "|Vendor Specific Error Code|"
							+ e.getErrorCode(), e);
			throw new VermilionFatalException(
					"SQLException occured in ConfigDAO, findByCriteria() method. "
							+ "|Error Message|" + e.getMessage()
							+ "|SQL State|" + e.getSQLState()
							+ "|Vendor Specific Error Code|" + e.getErrorCode(),
					307);
		}
		finally
		{
			if (stmt != null)
			{
				try
				{
					stmt.close();
				}
				catch (SQLException sqle)
				{
					;
				}
			}
		}
	}

}

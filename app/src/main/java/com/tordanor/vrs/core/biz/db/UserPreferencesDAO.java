/*
 * Reads and writes one user's preference settings for a tenancy, across TBL_USER and
 * TBL_USER_TENANT, over a connection supplied by the caller. findByCriteria builds a
 * UserPreferencesData from the user row joined to its tenant row. It fills email defaults when no
 * alert times are stored, parses the dashboard layout XML, and then runs a second query for the
 * main primary entity. storeByCriteria writes that object back only if LOCKCOUNT still matches the
 * value it carries, and increments the count. The dashboard and list column layouts are stored as
 * CLOBs in two steps: a single space is written first, then the inherited writeClobColumns fills
 * in the text.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.UserPreferencesData;
import com.tordanor.vrs.wf.util.ProcessControlLayoutHelper;
import com.tordanor.vrs.wf.util.ProcessControlLayoutState;
import com.tordanor.vrs.wf.util.WFEmailHelper;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DecimalFormat;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no state of its own besides the logger. Every method works on the inherited dbCon and
 * closes what it opens, both on the normal path and in a finally block.
 */
public class UserPreferencesDAO extends AbstractRelationalDAO
{
	/**
	 * Shared by all instances. Messages are prefixed with VRMUtility.getTenancyPrefix(tid) so
	 * entries can be traced to a tenancy.
	 */
	private static Log logManager = LogFactory.getLog(UserPreferencesDAO.class);
 
    /**
	 * Create the user preferences data access object  
     * 
     * @param dbCon database connection 
	 * 
     * @throws VermilionFatalException
     */
	public UserPreferencesDAO(Connection dbCon) throws VermilionFatalException
    {
		// The connection goes to the base class as dbCon. No method here commits, rolls back or
		// closes it, so transaction handling stays with the caller.
		super(dbCon);  
    }
    
	/**
	 * Returns null when no TBL_USER row matches userId, and otherwise a filled object. tid scopes
	 * the tenant join and the entity lookup but not the TBL_USER row itself.
	 */
	public UserPreferencesData findByCriteria(int tid, int userId) throws VermilionFatalException
	{
		logManager.debug("Entering method findByCriteria().");		
		
		UserPreferencesData userPreferences = null;
		LoggableStatement psViewPreferences = null;
		LoggableStatement psPrimaryEntity = null;
		ResultSet rs = null;
		try
		{
			String strEmailTimeStart = null;
			String strEmailTimeEnd = null;
			
			StringBuilder sbQry = new StringBuilder();
			sbQry.append("SELECT U.MEASUREMENT_UNIT, ");
			sbQry.append("       U.EMAIL_TASK_FIRST_ASSIGNED_FG, ");
			sbQry.append("       U.EMAIL_TASK_ESCALATED_FG, ");
			sbQry.append("       U.EMAIL_TASK_REJECT_FG, ");
			sbQry.append("       U.EMAIL_REMINDERS_FG, ");
			sbQry.append("       U.INTERVAL_BETWEEN_EMAILS, ");
			sbQry.append("       U.INTERVAL_BETWEEN_REMINDERS, ");
			sbQry.append("       U.EMAIL_TIME_START, ");
			sbQry.append("       U.EMAIL_TIME_END, ");
			sbQry.append("       U.EMAIL_BUSINESS_DAYS_FG, ");
			sbQry.append("       U.EMAIL_BUSINESS_DAYS_FG, ");
			sbQry.append("       UT.DASHBOARD_LAYOUT_UN, ");
			sbQry.append("       U.INITIAL_SCREEN, ");
			sbQry.append("       U.TENANCY_LOGIN_PROMPT_FG, ");
			sbQry.append("       U.LOCKCOUNT ");
			sbQry.append("FROM   TBL_USER U ");
			// The LEFT OUTER JOIN keeps the user row even when there is no tenant row for this
			// tid. DASHBOARD_LAYOUT_UN then comes back NULL and a default layout is used below.
			sbQry.append("       LEFT OUTER JOIN TBL_USER_TENANT UT ON UT.TID = ? AND U.USER_ID = UT.USER_ID ");
			sbQry.append("WHERE  U.USER_ID = ? ");

			psViewPreferences = new LoggableStatement(tid, dbCon, sbQry.toString());
			
			int iCounter = 1;
			// Binding follows marker order: the tid in the join condition comes before the userId
			// in WHERE.
			psViewPreferences.setInt(iCounter++, tid);
			psViewPreferences.setInt(iCounter++, userId);
			// Only the first row is ever read, so a fetch size of one is enough.
			psViewPreferences.setFetchSize(1);
			rs = psViewPreferences.executeQuery();

			// The pattern "0.##" drops trailing zeros and keeps at most two decimals. For example,
			// 24.0 gives "24", 1.5 gives "1.5", and 0.125 gives "0.12" under the default half-even
			// rounding.
			DecimalFormat df2Place = new DecimalFormat("0.##");			
			if (rs.next())
			{
				strEmailTimeStart = rs.getString("EMAIL_TIME_START");
				strEmailTimeEnd = rs.getString("EMAIL_TIME_END");

				userPreferences = new UserPreferencesData();
				userPreferences.setUserId(userId);
				userPreferences.setMeasurementUnit(emptyStringToNull(rs.getString("MEASUREMENT_UNIT")));
				
				//	If the user hasn't yet set email alerts then defaults are offered
				if (strEmailTimeEnd == null && strEmailTimeStart == null)
				{
					//	Default times
					userPreferences.setEmailTimeStart("00:00");
					userPreferences.setEmailTimeEnd("00:00");			

					//	Email preferences - defaults
					userPreferences.setFirstNotify("0");
					// Defaults apply only when both time columns are NULL. The stored flag and
					// interval columns are then ignored, even if they hold values.
					userPreferences.setNotifyEscalate("1");
					userPreferences.setReminder("1");
					userPreferences.setEmailInterval("1");
					userPreferences.setReminderInterval("24");
					userPreferences.setEmailBusinessDays("1");
				}
				else
				{
					//	Stored times
					userPreferences.setEmailTimeStart(WFEmailHelper.standardiseTime(strEmailTimeStart));
					// This branch runs when at least one time is stored, so one of the two values
					// passed to standardiseTime can still be NULL.
					userPreferences.setEmailTimeEnd(WFEmailHelper.standardiseTime(strEmailTimeEnd));

					//	Email preferences - supplied
					userPreferences.setFirstNotify("" + rs.getInt("EMAIL_TASK_FIRST_ASSIGNED_FG"));
					// Flags go through getInt, which returns 0 for SQL NULL, so a NULL flag
					// becomes the string "0".
					userPreferences.setNotifyEscalate("" + rs.getInt("EMAIL_TASK_ESCALATED_FG"));
					userPreferences.setNotifyReject("" + rs.getInt("EMAIL_TASK_REJECT_FG"));
					userPreferences.setReminder("" + rs.getInt("EMAIL_REMINDERS_FG"));
					// Intervals are read as doubles and formatted with df2Place. A stored 0.5
					// becomes "0.5", and a NULL becomes 0 and then "0".
					userPreferences.setEmailInterval(df2Place.format(rs.getDouble("INTERVAL_BETWEEN_EMAILS")));
					userPreferences.setReminderInterval(df2Place.format(rs.getDouble("INTERVAL_BETWEEN_REMINDERS")));
					userPreferences.setEmailBusinessDays("" + rs.getInt("EMAIL_BUSINESS_DAYS_FG"));
				}

				String dashboardLayoutXML = null;
				try
				{
					// An IOException while reading the CLOB is fatal (code 10). Bad XML further
					// down only logs a warning.
					dashboardLayoutXML = VRMUtility.convertClobToString(rs.getClob("DASHBOARD_LAYOUT_UN"));
				}
				catch (IOException ioe)
				{
					logManager.error(VRMUtility.getTenancyPrefix(tid) + 
						"Error extracting CLOB for user dashboard layout preferences; ERROR:" + ioe.getMessage());
					
					throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
						"Error extracting CLOB for user dashboard layout preferences; ERROR:" + ioe.getMessage(), 10);
				}

				ProcessControlLayoutState dashboardLayout = null;
				// Null, empty or whitespace-only text gives a fresh default state. This includes
				// the single space that storeDashboardLayout writes before its CLOB write.
				if (dashboardLayoutXML == null || dashboardLayoutXML.trim().length() == 0)
				{
					dashboardLayout = new ProcessControlLayoutState();
				}
				else 
				{
					try
					{
						// Any exception from parsing is caught and replaced by a default state, so
						// a corrupt layout does not stop the other preferences from loading.
						dashboardLayout = ProcessControlLayoutHelper.getStateFromXML(dashboardLayoutXML);
					}
					catch (Exception e)
					{
						logManager.warn(VRMUtility.getTenancyPrefix(tid) + 
								"Error extracting dashboard layout preferences from XML", e);
						
						dashboardLayout = new ProcessControlLayoutState();
					}
				}
					
				userPreferences.setDashboardLayout(dashboardLayout);
				userPreferences.setStartupScreenKey(rs.getString("INITIAL_SCREEN"));
				// The flag is stored as its decimal string, and NULL gives "0".
				userPreferences.setTenancyLoginPrompt("" + rs.getInt("TENANCY_LOGIN_PROMPT_FG"));
				// LOCKCOUNT is handed to the caller so storeByCriteria can compare it later. It
				// must come back unchanged for an update to be accepted.
				userPreferences.setLockCount(rs.getInt("LOCKCOUNT"));
			}
			
			// Closing and nulling here releases the first statement before the second is prepared,
			// and lets the finally block skip what is already closed.
			rs.close();
			rs = null;
			psViewPreferences.close();
			psViewPreferences = null;
		 
			// The entity lookup runs only for an existing user. With no row, the method returns
			// null without running it.
			if (userPreferences != null)
			{
				sbQry = new StringBuilder();
				sbQry.append("SELECT E.ENTITY_ID MAIN_PRIMARY_ENTITY_ID, ");
				sbQry.append("       E.ENTITY_NM MAIN_PRIMARY_ENTITY_NAME ");
				sbQry.append("FROM   TBL_USER_TENANT UT, ");
				sbQry.append("       TBL_ENTITY E, ");
				sbQry.append("       TBL_ENTITY_DEFINITION_ROLE PERM, ");
				sbQry.append("       TBL_USER_ROLE UROL ");
				// Each of the four tables is filtered by tid separately. The entity is returned
				// only if the user holds a role with PERMISSION above 0 on it, and its
				// PRIMARY_ENTITY_FG equals the last bound value.
				sbQry.append("WHERE  UT.TID = ? ");
				sbQry.append("AND    E.TID = ? ");
				sbQry.append("AND    PERM.TID = ? ");
				sbQry.append("AND    UROL.TID = ? ");
				sbQry.append("AND    UT.USER_ID = ? ");
				sbQry.append("AND    UROL.USER_ID = UT.USER_ID ");
				sbQry.append("AND    PERM.ROLE_ID = UROL.ROLE_ID ");
				sbQry.append("AND    PERM.PERMISSION > 0 ");
				sbQry.append("AND    E.ENTITY_ID = PERM.ENTITY_ID ");
				sbQry.append("AND    E.PRIMARY_ENTITY_FG = ? ");
				sbQry.append("AND    E.ENTITY_ID = UT.MAIN_PRIMARY_ENTITY_ID ");

				psPrimaryEntity = new LoggableStatement(tid, dbCon, sbQry.toString());

				iCounter = 1;
				psPrimaryEntity.setInt(iCounter++, tid);
				psPrimaryEntity.setInt(iCounter++, tid);
				psPrimaryEntity.setInt(iCounter++, tid);
				psPrimaryEntity.setInt(iCounter++, tid);
				psPrimaryEntity.setInt(iCounter++, userId);
				// The sixth marker is PRIMARY_ENTITY_FG, bound to 1.
				psPrimaryEntity.setInt(iCounter++, 1);
				psPrimaryEntity.setFetchSize(1);
				rs = psPrimaryEntity.executeQuery();

				// Having no main entity, no permitted role on it, or a non-primary entity all
				// leave no row. That gives the same empty strings as an id of 0.
				if (rs.next())
				{
					int mainPrimaryEntityId = rs.getInt("MAIN_PRIMARY_ENTITY_ID");
					if (mainPrimaryEntityId == 0)
					{
						userPreferences.setMainPrimaryEntityId("");
						userPreferences.setMainPrimaryEntityName("");
					}
					else
					{
						userPreferences.setMainPrimaryEntityId(Integer.toString(mainPrimaryEntityId));
						userPreferences.setMainPrimaryEntityName(rs.getString("MAIN_PRIMARY_ENTITY_NAME"));
					}
				}
				else
				{
					userPreferences.setMainPrimaryEntityId("");
					userPreferences.setMainPrimaryEntityName("");
				}
				
				rs.close();
				rs = null;
				psPrimaryEntity.close();
				psPrimaryEntity = null;
			}
		}	// end try
		catch (SQLException e)
		{
			// An SQLException from either query is logged with its state and code and rethrown as
			// fatal code 307. The VermilionFatalException thrown for a CLOB read error is not an
			// SQLException, so it passes through untouched.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + 
				"SQLException in: findByCriteria() method of UserPreferencesDAO. " + 
				"ERROR: " + e.getMessage() + "; STATE: " + 	e.getSQLState() + 
				"; CODE: " + e.getErrorCode(), e);
			
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
				"SQL Error while in findByCriteria() method of UserPreferencesDAO. " + "ERROR: " + e.getMessage() +
				"; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 307);
		}
		finally
		{		
			// Close failures are swallowed so they cannot replace the exception or result already
			// on its way out.
			if (rs != null)
				try { rs.close(); } catch (SQLException se) { }
				
			if (psViewPreferences != null)
				try { psViewPreferences.close(); } catch (SQLException se) { }
				
			if (psPrimaryEntity != null)
				try { psPrimaryEntity.close(); } catch (SQLException se) { }
		}

		return userPreferences;
    }
	
    /** 
     * Store a new set of user preference values in the database.<br>
     * 
     * @param userPreferences the input user data object
     * 
     * @exception VermilionNonFatalException
     * @exception VermilionFatalException
     */
	public void storeByCriteria(int tid, UserPreferencesData userPreferences) throws VermilionNonFatalException, VermilionFatalException
    {
		// Reads the stored LOCKCOUNT, rejects the write if it differs from the object's count,
		// then updates TBL_USER and the TBL_USER_TENANT row for this tid. The user id is taken
		// from the object, not passed separately.
		LoggableStatement psModifyUser = null;
    	ResultSet rsModifyUser = null;
    	boolean bRecordFound = false;
    	try
    	{
			int intLockCount = 0;
			String queryString = "SELECT LOCKCOUNT FROM TBL_USER WHERE USER_ID = ? ";
			
			psModifyUser = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
			psModifyUser.setInt(iCounter++, userPreferences.getUserId());

			rsModifyUser = psModifyUser.executeQuery();
			
			// If several rows came back, the last one's LOCKCOUNT would be kept. The flag only
			// records that at least one row existed.
			while(rsModifyUser.next())
			{
				intLockCount = rsModifyUser.getInt("LOCKCOUNT");
				bRecordFound = true;
			}
			
			// An unknown user raises fatal code 8601. This is not an SQLException, so it skips the
			// catch below and only the finally block runs.
			if (!bRecordFound)
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid) + "No Record found");
				throw new VermilionFatalException("Record Not Found", 8601);				
			}
			
			rsModifyUser.close();
			rsModifyUser = null;
			psModifyUser.close();
			psModifyUser = null;
			
			// Example: the stored count is 4 and the object carries 4, so the update proceeds and
			// writes 5. A second editor still holding 4 then finds 5 and gets non-fatal code 9.
			if (intLockCount != userPreferences.getLockCount())
	        {
	           logManager.info(VRMUtility.getTenancyPrefix(tid) + 
	        	  "VermilionNonFatalException in: create() method of" + "com.tordanor.vrs.core.db.OracleUserDAO" 
	        	   + "Error Message: Record Already Modified");
	        	
	           throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + 
				"Record is already modified by " + "a different user.", 9);
	       }
			
            // Values below are bound in the order of this SET list. The current date sits between
            // the modifier id and the new lock count, lining up with the UPT_DT expression.
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("UPDATE TBL_USER SET ");
            sbQry.append("       MEASUREMENT_UNIT =   ?, ");
            sbQry.append("       EMAIL_TASK_FIRST_ASSIGNED_FG =   ?, ");
            sbQry.append("       EMAIL_TASK_ESCALATED_FG = ?, ");
            sbQry.append("       EMAIL_TASK_REJECT_FG = ?, ");
            sbQry.append("       EMAIL_REMINDERS_FG = ?, ");
            sbQry.append("       INTERVAL_BETWEEN_EMAILS = ?, ");
            sbQry.append("       INTERVAL_BETWEEN_REMINDERS = ?, ");
            sbQry.append("       EMAIL_TIME_START = ?, ");
            sbQry.append("       EMAIL_TIME_END = ?, ");
            sbQry.append("       EMAIL_BUSINESS_DAYS_FG = ?, ");
            sbQry.append("       MODIFIEDBY_ID = ?, ");
            sbQry.append("       UPT_DT = " + getSQLFuncFormatDate() + ", ");
            sbQry.append("       LOCKCOUNT = ?, ");
            sbQry.append("       INITIAL_SCREEN = ?, ");
            sbQry.append("       TENANCY_LOGIN_PROMPT_FG = ?  ");
            sbQry.append("WHERE  USER_ID = ? AND LOCKCOUNT = ? ");

            psModifyUser = new LoggableStatement(tid, dbCon, sbQry.toString());
            
            iCounter = 1;
            psModifyUser.setString(iCounter++, userPreferences.getMeasurementUnit());
            // Flag strings are converted by VRMUtility.convertToInt with 0 as the second argument.
            psModifyUser.setInt(iCounter++, VRMUtility.convertToInt(userPreferences.getFirstNotify(), 0));
            psModifyUser.setInt(iCounter++, VRMUtility.convertToInt(userPreferences.getNotifyEscalate(), 0));
            psModifyUser.setInt(iCounter++, VRMUtility.convertToInt(userPreferences.getNotifyReject(), 0));
            psModifyUser.setInt(iCounter++, VRMUtility.convertToInt(userPreferences.getReminder(), 0));
            psModifyUser.setString(iCounter++, userPreferences.getEmailInterval());
            psModifyUser.setString(iCounter++, userPreferences.getReminderInterval());
            psModifyUser.setString(iCounter++, userPreferences.getEmailTimeStart());
            psModifyUser.setString(iCounter++, userPreferences.getEmailTimeEnd());
            psModifyUser.setInt(iCounter++, VRMUtility.convertToInt(userPreferences.getEmailBusinessDays(), 0));
            psModifyUser.setInt(iCounter++, userPreferences.getUserId());
            psModifyUser.setString(iCounter++, VRMUtility.getCurrentDate());
            // Writing the read count plus one means any copy loaded before this write now fails
            // the comparison above.
            psModifyUser.setInt(iCounter++, intLockCount + 1);
            psModifyUser.setString(iCounter++, userPreferences.getStartupScreenKey());
            psModifyUser.setInt(iCounter++, VRMUtility.convertToInt(userPreferences.getTenancyLoginPrompt(), 0));
            psModifyUser.setInt(iCounter++, userPreferences.getUserId());
            psModifyUser.setInt(iCounter++, intLockCount);

            if (psModifyUser.executeUpdate() == 0)
            {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "Error Message: Record Already Modified");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + 
				"Record is already modified by " + "a different user.", 9);
            }
            psModifyUser.close();
            psModifyUser = null;
            
            sbQry = new StringBuilder();
            sbQry.append("UPDATE TBL_USER_TENANT SET ");
            sbQry.append("       MAIN_PRIMARY_ENTITY_ID = ? ");
            sbQry.append("WHERE  TID = ? AND USER_ID = ? ");

            psModifyUser = new LoggableStatement(tid, dbCon, sbQry.toString());
            
            iCounter = 1;
            // A converted value of 0 is stored as SQL NULL, which clears the main entity. Only
            // this tenancy's row is touched, and if it does not exist nothing changes.
            int mainPrimaryEntityId = VRMUtility.convertToInt(userPreferences.getMainPrimaryEntityId(), 0);
            if (mainPrimaryEntityId == 0)
            	psModifyUser.setNull(iCounter++, java.sql.Types.INTEGER);
            else
            	psModifyUser.setInt(iCounter++, mainPrimaryEntityId);
            
            psModifyUser.setInt(iCounter++, tid);
            psModifyUser.setInt(iCounter++, userPreferences.getUserId());
            psModifyUser.executeUpdate();

            psModifyUser.close();
            psModifyUser = null;
        }
        catch (SQLException e)
        {
            // A duplicate-key error becomes non-fatal code 4 and includes the user name. Every
            // other SQLException falls through to fatal code 10.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
            {
            	logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"SQLException in: store() method of" + "com.tordanor.vrs.core.db.UserTableDAO" +
				" for User Name [" + userPreferences.getUserName() + "]"  + "Error Message: " + e.getMessage()
				+ "SQL state:" + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
				
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + 
				"SQLException in: store()" + " method of com.tordanor.vrs.core.db.UserTableDAO" + 
				"for User Name [" + userPreferences.getUserName() + "]"  + "Error Message: " + e.getMessage()
				+ "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]",
				4);
            }	// end if
                
            logManager.error(VRMUtility.getTenancyPrefix(tid) + 
			"SQL in: store() method of" + "com.tordanor.vrs.core.db.UserTableDAO" + 
			"Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
			+ "Error code: [" + e.getErrorCode() + "]", e);
			
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
			"SQL Error while in store()" + "method of com.tordanor.vrs.core.db.UserTableDAO." + 
			"Error Message: " + e.getMessage()  + "SQL state: " + e.getSQLState() + 
			"Error code: [" + e.getErrorCode() + "]", 10);
        }
        finally
		{
			if (rsModifyUser != null)
			{
				try { rsModifyUser.close(); } catch (SQLException se) { }
			}
			if (psModifyUser != null)
			{
				try { psModifyUser.close(); } catch (SQLException se) { }
			}
		}
    }

/**
     * Store a new dashboard layout preference in the database.<br>
     * 
     * @param userId user identifier for the user
     * @param dashboardLayoutXML XML for the dashboard layout
     * 
     * @exception VermilionNonFatalException
     * @exception VermilionFatalException
     */
	public void storeDashboardLayout(int tid, int userId, String dashboardLayoutXML) 
	throws VermilionNonFatalException, VermilionFatalException
    {
		// Writes the layout in two steps against the same TID/USER_ID row. If no tenant row
		// exists, neither step has a row to change.
		LoggableStatement psModifyUser = null;
    	
    	try
    	{
			String queryString = "UPDATE TBL_USER_TENANT SET DASHBOARD_LAYOUT_UN = ? WHERE TID = ? AND USER_ID = ?";
			psModifyUser = new LoggableStatement(tid, dbCon, queryString);
			
			// Set CLOB column to a space initially
			int iCounter = 1;
			// The space must be written before writeClobColumns runs. In the reverse order, the
			// XML would be overwritten by a single space.
			psModifyUser.setString(iCounter++, " ");
			psModifyUser.setInt(iCounter++, tid);
			psModifyUser.setInt(iCounter++, userId);
			psModifyUser.executeUpdate();
			psModifyUser.close();
            psModifyUser = null;

            String[] columns = { "DASHBOARD_LAYOUT_UN" };
            String[] values = { dashboardLayoutXML };
            Integer[] whereValues = { new Integer(tid), new Integer(userId) };
            
            // columns and values are paired by index. whereValues fill the markers of the where
            // clause in order: tid first, then userId.
            writeClobColumns(tid, "TBL_USER_TENANT", columns, values, "TID = ? AND USER_ID = ?", whereValues);
        }
        catch (SQLException e)
        {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + 
				"SQL in storeDashboardLayout() method. Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
				+ "Error code: [" + e.getErrorCode() + "]", e);
				
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + 
				"SQL Error while in storeDashboardLayout() method. Error Message: " + e.getMessage()  + "SQL state: " + 
				e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 10);
        }
        finally
		{
			if (psModifyUser != null)
				try { psModifyUser.close(); } catch (SQLException se) { }
		}
    }

	/**
	 * Get the list column layout preferences for the specified user.
	 * 
     * @param  userId user identifier for the user
     * 
     * @throws VermilionFatalException
     */
	public String findListColumnLayout(int tid, int userId) throws VermilionFatalException
	{
		// Returns the stored XML unparsed. The result is null when no tenant row matches.
		logManager.debug("Entering method findListColumnLayout().");
		LoggableStatement ps = null;
		ResultSet rs = null;
		try
		{
			String listColumnLayoutXML = null;

			StringBuilder sbQry = new StringBuilder();
			sbQry.append("SELECT UT.LIST_COLUMN_LAYOUT_UN ");
			sbQry.append("FROM   TBL_USER_TENANT UT ");
			sbQry.append("WHERE  UT.TID = ? ");
			sbQry.append("AND    UT.USER_ID = ? ");

			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, userId);
			ps.setFetchSize(1);
			rs = ps.executeQuery();

			// Only the first matching row is read. The CLOB conversion fails fatally (code 10) on
			// an IOException.
			if (rs.next())
			{
				try
				{
					listColumnLayoutXML = VRMUtility.convertClobToString(rs.getClob("LIST_COLUMN_LAYOUT_UN"));
				}
				catch (IOException ioe)
				{
					String errTxt = "Error extracting CLOB for user list column layout. ERROR:";
					logManager.error(VRMUtility.getTenancyPrefix(tid) + errTxt + ioe.getMessage());
					throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + errTxt + 
						ioe.getMessage(), 10);
				}
			}
			
			rs.close();
			ps.close();

			return listColumnLayoutXML;
		}
		catch (SQLException e)
		{
			// The thrown text carries the SQL state and code. The driver's message is added only
			// to the logged text.
			String errTxt = VRMUtility.getTenancyPrefix(tid) + 
				"SQLException in: findListColumnLayout() method of UserPreferencesDAO. " + 
				"ERROR: " + 	"; STATE: " + e.getSQLState() + 
				"; CODE: " + e.getErrorCode();
			
			logManager.error(errTxt + e.getMessage(), e);
			throw new VermilionFatalException(errTxt, 307);
		}
		finally
		{		
			if (rs != null)
				try { rs.close(); } catch (SQLException se) { }

			if (ps != null)
				try { ps.close(); } catch (SQLException se) { }
		}
    }

	/**
     * Store a new set of list column layout preferences in the database.<br>
     * 
     * @param userId user identifier for the user
     * @param listColumnLayoutXML XML for the list column layout
     * 
     * @exception VermilionNonFatalException
     * @exception VermilionFatalException
     */
	public void storeListColumnLayout(int tid, int userId, String listColumnLayoutXML) 
	throws VermilionNonFatalException, VermilionFatalException
    {
		LoggableStatement psModifyUser = null;
    	
    	// The full XML is written to the debug log on every call.
    	logManager.debug("Entered storeListColumnLayout() " + listColumnLayoutXML);
    	
    	try
    	{
			// Uses the same two-step pattern as storeDashboardLayout. The placeholder space has to
			// come first, or it would overwrite the XML written by writeClobColumns.
			String queryString = "UPDATE TBL_USER_TENANT SET LIST_COLUMN_LAYOUT_UN = ? WHERE TID = ? AND USER_ID = ?";
			psModifyUser = new LoggableStatement(tid, dbCon, queryString);
			
			// Set CLOB column to a space initially
			int iCounter = 1;
			psModifyUser.setString(iCounter++, " ");
			psModifyUser.setInt(iCounter++, tid);
			psModifyUser.setInt(iCounter++, userId);
			psModifyUser.executeUpdate();
			psModifyUser.close();
            psModifyUser = null;

            String[] columns = { "LIST_COLUMN_LAYOUT_UN" };
            String[] values = { listColumnLayoutXML };
            Integer[] whereValues = { new Integer(tid), new Integer(userId) };
            
            // The where values bind tid and then userId, matching the condition used by the
            // placeholder update above.
            writeClobColumns(tid, "TBL_USER_TENANT", columns, values, "TID = ? AND USER_ID = ?", whereValues);

            logManager.debug("Exited storeListColumnLayout()");
        }
        catch (SQLException e)
        {
			String errTxt = VRMUtility.getTenancyPrefix(tid) + 	"SQL in storeListColumnLayout() method. Error Message: " + e.getMessage() + 
				"SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]";
            logManager.error(errTxt, e);
            throw new VermilionFatalException(errTxt, 10);
        }
        finally
		{
			if (psModifyUser != null)
				try { psModifyUser.close(); } catch (SQLException se) { }
		}
    }
}

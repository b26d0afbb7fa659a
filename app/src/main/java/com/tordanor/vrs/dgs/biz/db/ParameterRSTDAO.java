/*
 * Reads and maintains rows of TBL_RST_SQL_PARAMETER, each tying a named RST query parameter to an
 * entity field within one tenant. findByCriteria joins those rows with their entity field and
 * entity to return one ParameterRSTData per parameter. createByCriteria inserts a row with lock
 * count 0, storeByCriteria rewrites one row and bumps its lock count, and removeByCriteria deletes
 * every parameter of an RST. Each method prepares its own LoggableStatement on the inherited
 * connection and closes it in finally. SQL failures become VermilionFatalException code 10, except
 * duplicate-key errors on insert or update, which become VermilionNonFatalException code 4.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ParameterRSTDAO is used for the mapping of the RST and the Entity Fields.
 * The Entity Fields are mapped to the respective Parameter. These parameters are 
 * used in the query executed against the database for the RST.
 *
 */
public class ParameterRSTDAO extends AbstractRelationalDAO
{

	private static Log logManager = LogFactory.getLog(ParameterRSTDAO.class);
	/**
	 * @param dbCon  Database connection object
	 * @throws VermilionFatalException If any error 
	 */
	public ParameterRSTDAO(Connection dbCon)
			throws VermilionFatalException
	{
		// Passes the connection to AbstractRelationalDAO; every method below runs its statement on
		// it as dbCon.
		super(dbCon);
	}

	/**
	 * Get all of the parameters associated with a RST.
	 * @param tid  Tenant Id
	 * @param rstData  This provides the class that has RST key information
	 * @return	ParameterRSTListData  List of RST parameter data.
	 * @throws VermilionNonFatalException  Non Fatal exceptions
	 * @throws VermilionFatalException  System Level Fatal exceptions
	 */
	public ParameterRSTListData findByCriteria(int tid,	RSTKeyInfoData rstData) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement ps = null;
		ResultSet rs = null;
		// The list is returned empty, never null, when the RST has no parameters.
		ParameterRSTListData paramLD = new ParameterRSTListData(); 
		try
		{		
				
			// UPPER(PARAMETER_NM) is selected so that the ORDER BY expression also appears in the
			// select list, which SQL requires together with SELECT DISTINCT.
			String queryString  = " SELECT DISTINCT RSTSQLPARAM.RST_SQL_PARAM_ID, " +
								  "RSTSQLPARAM.PARAMETER_NM, " +
								  "RSTSQLPARAM.SAMPLE_VALUE_TX, " + 
								  " RSTSQLPARAM.ENTITY_FIELD_ID, " +
								  "RSTSQLPARAM.RST_SQL_PARAM_ID, " +
								  "RSTSQLPARAM.PARAMETER_FORMAT, ENTITYFIELD.ENTITY_ID, " +
								  " ENTITYFIELD.FIELD_NM, ENTITY.ENTITY_CODE_CD, ENTITYFIELD.SEQUENCE_NB, "+
								  " UPPER (RSTSQLPARAM.PARAMETER_NM ) "+
								  " FROM TBL_RST_SQL_PARAMETER RSTSQLPARAM, TBL_ENTITY_FIELD ENTITYFIELD, TBL_ENTITY ENTITY " +
								  " WHERE RSTSQLPARAM.TID = ? AND " +
								  "ENTITYFIELD.TID = ? AND " +
								  "ENTITY.TID = ? AND RSTSQLPARAM.RST_ID= ? " +  
								  " AND ENTITYFIELD.ENTITY_ID = ENTITY.ENTITY_ID " +
								  " AND RSTSQLPARAM.ENTITY_FIELD_ID = ENTITYFIELD.ENTITY_FIELD_ID "+
								  " ORDER BY UPPER (RSTSQLPARAM.PARAMETER_NM ) ";
			
			
			ps = new LoggableStatement(tid, dbCon, queryString);
			int iCounter = 1;
            // Each of the three joined tables gets its own tenant bind, so rows of other tenants
            // cannot join in. The RST id from getRSTId is bound last.
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, rstData.getRSTId());
			rs = ps.executeQuery();
			while (rs.next())
			{
				ParameterRSTData paramData = new  ParameterRSTData();
				// The name, sample value and format pass through emptyStringToNull, while FIELD_NM
				// and ENTITY_CODE_CD are copied as read.
				paramData.setParameterName(emptyStringToNull(rs.getString("PARAMETER_NM")));
				paramData.setSampleValue(emptyStringToNull(rs.getString("SAMPLE_VALUE_TX")));
				paramData.setEntityFieldID(rs.getInt("ENTITY_FIELD_ID"));
				paramData.setSQLParamID(rs.getInt("RST_SQL_PARAM_ID"));
				paramData.setEntityID(rs.getInt("ENTITY_ID"));
				paramData.setParameterFormat(emptyStringToNull(rs.getString("PARAMETER_FORMAT")));
				paramData.setEntityField(rs.getString("FIELD_NM"));
				paramData.setEntityCode(rs.getString("ENTITY_CODE_CD"));
				paramData.setSequenceNo(rs.getInt("SEQUENCE_NB"));
				// Entries are added in query order, so the list is sorted by parameter name
				// ignoring case, e.g. "acct" before "Branch".
				paramLD.addParamData(paramData);
				paramData= null;
			}       	   			
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid)+ "Exception in: findByCriteria() method of" + "ParameterRSTDAO"+ "Error Message: " + e.getMessage(), e);
			// The SQLException is logged with its stack trace, but only its message, state and
			// code go into the fatal exception.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() "+ "method of ParameterRSTDAO."+ "Error Message: "+ e.getMessage()+ "SQL state: " + e.getSQLState()+ "Error code: " + e.getErrorCode(), 10);
		}
		finally
		{
			try
			{
				if (rs != null)
				{
						// The result set is closed before its statement. A close failure is only
						// logged as a warning, so the method's result or exception stands.
						rs.close();
						rs = null;
				}
				if (ps != null)
				{
					ps.close();
					ps = null;
				}
			}
			catch (SQLException se)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[ParameterRSTDAO-findByCriteria] Error closing a SQL object. ");
			}
		}
		return paramLD;
	}

	/**
     * createByCriteria() method creates a new parameter for an RST
     * using the passed parameter data, including its parameter ID.
     * @param tid   Tenant Id
     * @param sqlParam   This provides the parameter data used in the RST
     * @throws VermilionNonFatalException  Non Fatal exceptions
     * @throws VermilionFatalException  System level Fatal exceptions
     */
	public void createByCriteria(int tid, ParameterRSTData sqlParam) throws VermilionNonFatalException, VermilionFatalException
	{

		LoggableStatement ps = null;
		// New parameters always start at lock count 0; storeByCriteria writes the incremented
		// value on each update.
		int iLockCount = 0;
		try
		{			
				// The caller supplies RST_SQL_PARAM_ID; nothing here generates it. The fragment
				// from getSQLFuncFormatDate() must hold exactly one placeholder: eight explicit
				// ones precede it and one follows, yet ten values are bound, the ninth being the
				// current date string.
				String queryString = " INSERT INTO TBL_RST_SQL_PARAMETER " +
				  					 "(TID, RST_SQL_PARAM_ID,RST_ID,PARAMETER_NM, SAMPLE_VALUE_TX, ENTITY_FIELD_ID, "+
				  					 " PARAMETER_FORMAT, MODIFIEDBY_ID, UPT_DT,LOCKCOUNT) values (?, ?, ?, ?, ?, ?, ?, ?,"+getSQLFuncFormatDate()+", ?) ";

				ps = new LoggableStatement(tid, dbCon, queryString);
				int iCounter=1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, sqlParam.getSQLParamID());
				ps.setInt(iCounter++, sqlParam.getRSTID());
				ps.setString(iCounter++, sqlParam.getParameterName());
				// A null sample value or format is bound as SQL null, leaving that column empty.
				if (sqlParam.getSampleValue() != null)
				{
					ps.setString(iCounter++, sqlParam.getSampleValue());				}
				else
				{
					ps.setString(iCounter++, null);				}
				ps.setInt(iCounter++, sqlParam.getEntityFieldID());
				if (sqlParam.getParameterFormat() != null)
				{
					ps.setString(iCounter++, sqlParam.getParameterFormat());				}
				else
				{
					ps.setString(iCounter++, null);
				}
				ps.setInt(iCounter++, sqlParam.getUserId());
				ps.setString(iCounter++, VRMUtility.getCurrentDate());
				ps.setInt(iCounter++, iLockCount);
				ps.executeUpdate();		
		}
		catch (SQLException e)
		{
			// Duplicate-key violations are treated as a caller error: they are logged at info and
			// surface as non-fatal code 4, while every other SQL error is fatal code 10.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid)+ "Exception in: createByCriteria() method of ParameterRSTDAO. ERROR: " + e.getMessage() );
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ "SQL Error while in createByCriteria() method of ParameterRSTDAO. ERROR: " +e.getMessage(), 4);
			}
			
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in: createByCriteria() method of ParameterRSTDAO. ERROR: " + e.getMessage(), e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in createByCriteria() method of ParameterRSTDAO. ERROR: " + e.getMessage()+ "; STATE: " + e.getSQLState()  + "; CODE: " +	e.getErrorCode(), 10);
		}
		finally
		{
			try
			{
				if (ps != null)
				{
						ps.close();
						ps = null;
				}
			}
			catch (SQLException se)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[ParameterRSTDAO-createByCriteria] Error closing a SQL object. ");
			}
		}

	}

	/**
     * storeByCriteria() method modifies the passed parameter for 
     * the RST.
     * @param tid  Tenant Id
     * @param paramInfoData  This provides the parameter data used in the RST
     * @throws VermilionNonFatalException Non Fatal exceptions
     * @throws VermilionFatalException  System level Fatal exceptions
     */
	public void storeByCriteria(int tid, ParameterRSTData paramInfoData) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement ps = null;
		String queryString = null;
		int iCounter=1;
		try
		{	
			// Ten values are bound against nine explicit placeholders. The sixth value, the
			// current date, fills the one inside the getSQLFuncFormatDate() fragment that sets
			// UPT_DT.
			queryString = " UPDATE TBL_RST_SQL_PARAMETER SET PARAMETER_NM = ?, " +
						  "SAMPLE_VALUE_TX = ? , " +
						  "PARAMETER_FORMAT = ? ," +
						  "ENTITY_FIELD_ID = ? ," +
						  "MODIFIEDBY_ID = ?, " +
						  "UPT_DT = "+getSQLFuncFormatDate()+", " +
						  "LOCKCOUNT = ? " +
						  " WHERE TID = ? AND " +
						  "RST_ID = ? AND " +
						  "RST_SQL_PARAM_ID = ?";
			
			ps = new LoggableStatement(tid, dbCon, queryString);
			ps.setString(iCounter++, paramInfoData.getParameterName());
			ps.setString(iCounter++, paramInfoData.getSampleValue());
			ps.setString(iCounter++, paramInfoData.getParameterFormat());
			ps.setInt(iCounter++, paramInfoData.getEntityFieldID());
			ps.setInt(iCounter++, paramInfoData.getUserId());
			ps.setString(iCounter++, VRMUtility.getCurrentDate());
			// Writes the caller's lock count plus one, e.g. 3 becomes 4. The WHERE clause matches
			// on tenant, RST and parameter id only, so the stored count is not compared.
			ps.setInt(iCounter++, (paramInfoData.getLockCount() + 1));
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, paramInfoData.getRSTID());
            ps.setInt(iCounter++, paramInfoData.getSQLParamID());
            // The affected-row count is not checked, so a parameter id that matches no row leaves
            // the table unchanged and raises nothing.
            ps.executeUpdate();

		}
		catch (SQLException e)
		{
			// Changes that trip the duplicate-key check are reported as non-fatal code 4 naming
			// the parameter; all other errors fall through to fatal code 10.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid)+ "VermilionNonFatalException in: storeByCriteria() method of" + "ParameterRSTDAO for RST Name ["+ paramInfoData.getParameterName() + "]"+ "Error Message: " + e.getMessage()+ "SQL state: " + e.getSQLState()+ "Error code: [" + e.getErrorCode() + "]"+ e);
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in: storeByCriteria()"  + " method of ParameterRSTDAO for RST Name ["+ paramInfoData.getParameterName() + "]"+ "Error Message: " + e.getMessage()+ "SQL state: " + e.getSQLState()+ "Error code: [" + e.getErrorCode() + "]", 4);
			}
				logManager.error(VRMUtility.getTenancyPrefix(tid)+ "VermilionFatalException in: storeByCriteria() method of" + "ParameterRSTDAO"+ "Error Message: " + e.getMessage()
										+ "SQL state: " + e.getSQLState()+ "Error code: [" + e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in storeByCriteria()"+ "method of ParameterRSTDAO."+ "Error Message: "+ e.getMessage()+ "SQL state: " + e.getSQLState()+ "Error code: [" + e.getErrorCode() + "]", 10);
		}
		finally
		{
			try
			{
				if (ps != null)
				{
						ps.close();
						ps = null;
				}
			}
			catch (SQLException se)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid)+ "[ParameterRSTDAO-storeByCriteria] Error closing a SQL object. ");
			}
		}
	}

	/**
     * removeByCriteria() method is used to remove parameters associated 
     * with a RST.
     * @param tid  Tenant Id
     * @param iRstId  Rst Id for which parameters need to be deleted
     * @throws VermilionNonFatalException Non Fatal exceptions
     * @throws VermilionFatalException  System level Fatal exceptions
     */
	public void removeByCriteria(int tid, int iRstId) throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement ps = null;
		try
		{
			// Deletes every parameter of the RST for this tenant in one statement. An RST with no
			// parameters deletes nothing and is not an error.
			String queryString = "DELETE FROM TBL_RST_SQL_PARAMETER WHERE TID = ? AND RST_ID = ? ";

			ps = new LoggableStatement(tid, dbCon, queryString);
			int iCounter =1;
			ps.setInt(iCounter++,tid);
			ps.setInt(iCounter++,iRstId);
			ps.executeUpdate();			
		}
		catch (SQLException e)
		{
			// Deletion has no non-fatal case; every SQL failure becomes code 10.
			logManager.error(VRMUtility.getTenancyPrefix(tid)+ "Exception in: removeByCriteria() method of ParameterRSTDAO. ERROR: " + e.getMessage(), e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+ "SQL Error while in removeByCriteria() method of ParameterRSTDAO. ERROR: " + e.getMessage()+ "; STATE: " + e.getSQLState()  + "; CODE: " +
												e.getErrorCode(), 10);
		}
		finally
		{
			try
			{
				if (ps != null)
				{
					ps.close();
					ps = null;
				}
			}
			catch (SQLException se)
			{
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[ParameterRSTDAO-removeByCriteria] Error closing a SQL object. ");
			}
		}
	}
}

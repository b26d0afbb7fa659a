/*
 * Reads, inserts and updates rows of TBL_RST (record sets) for one tenant, moving values between
 * the table and a caller-supplied RSTKeyInfoData. findByPrimaryKey fills the passed object in
 * place from a join with TBL_CONNECTOR. create and store each first look up the connector's data
 * source type, which decides whether SQL_TX is bound inline, and then rewrite any non-empty SQL
 * text through writeClobColumns. store uses LOCKCOUNT for optimistic locking: the caller must send
 * back the count it read, which is normally the one findByPrimaryKey loaded. Every method maps
 * SQLException to VermilionFatalException code 10, except duplicate-key errors on writes, which
 * become non-fatal code 4.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/******************************************************************************************************************
 * DAO for RSTKeyInfoData.
 *******************************************************************************************************************
 */
public class RSTTableDAO extends AbstractRelationalDAO
{

	private static Log logManager = LogFactory.getLog(RSTTableDAO.class);

	/**
	 * Passes the connection to the base class, and every statement below runs on it as dbCon; none
	 * of the methods here close the connection.
	 */
	public RSTTableDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}
	
	/**
	 * This method retrieves unique Record set Based on a passed RST ID
	 *
	 * @param tid tenant id.
	 * @param rstData RSTKeyInfoData holding the RST ID
	 *
	 * @return RSTKeyInfoData matched the criteria .
	 *
	 * @throws VermilionNonFatalException if record is not found
	 * @throws VermilionFatalException if any error occurs
	 */
	public RSTKeyInfoData findByPrimaryKey(int tid, RSTKeyInfoData rstData)
	                               throws VermilionNonFatalException, VermilionFatalException

	{
		LoggableStatement ps      = null;
		ResultSet         rs      = null;
		boolean			  bFlag   = false;

		try
		{
			// The tenant id appears twice, once in the join condition and once in the WHERE
			// clause, so another tenant's connector never matches. The outer join keeps the record
			// set when its connector is absent; CONNECTOR_CODE_CD then comes back null.
			String queryString = " SELECT RST.RST_ID, RST.RST_NM, RST.SQL_TX, RST.CONNECTOR_ID, CON.CONNECTOR_CODE_CD, " +
			                     "RST.RELEASE_TAG_NM, RST.LOCKCOUNT, RST.RST_CODE_CD " +	                              
			                     " FROM TBL_RST RST " +
			                     " LEFT OUTER JOIN TBL_CONNECTOR CON ON (RST.CONNECTOR_ID = CON.CONNECTOR_ID AND CON.TID = ?) " +
			                     " WHERE RST.TID = ? AND RST.RST_ID = ? ";			     
			ps = new LoggableStatement(tid,dbCon, queryString);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			// The key is taken from rstData, the same object that is filled and returned, so the
			// caller's instance is changed in place.
			ps.setInt(iCounter++, rstData.getRSTId());
			// A primary-key lookup yields at most one row, so only the first row is ever read.
			ps.setFetchSize(1);
			rs = ps.executeQuery();
			if(rs.next())
			  {
				// getInt returns 0 for SQL NULL, so a record set without a connector reads back
				// with connector id 0. That matches the 0 that create and store turn into NULL.
				rstData.setRSTId(rs.getInt("RST_ID"));
				rstData.setName(emptyStringToNull(rs.getString("RST_NM")));
				
                try
                {
                	// The CLOB is read into a String, and emptyStringToNull turns empty text into
                	// null, as for the other string columns.
                	rstData.setSQL(emptyStringToNull(VRMUtility.convertClobToString(rs.getClob("SQL_TX"))));
                }
                catch(IOException ioe)
                {
                    logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error extracting CLOB for recordset id="+Integer.toString(rstData.getRSTId())+"; ERROR:"+ioe.getMessage());
                    // A failure while reading the CLOB is treated as fatal with the same code 10
                    // used for SQL errors.
                    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"Error extracting CLOB for recordset id="+Integer.toString(rstData.getRSTId())+
                                                      "; ERROR:"+ioe.getMessage(),10);
                }
                
				rstData.setConnectorId(rs.getInt("CONNECTOR_ID"));
				rstData.setConnectorCode(emptyStringToNull(rs.getString("CONNECTOR_CODE_CD")));				
				rstData.setReltag(emptyStringToNull(rs.getString("RELEASE_TAG_NM")));
				rstData.setLockCount(rs.getInt("LOCKCOUNT"));
				rstData.setCode(emptyStringToNull(rs.getString("RST_CODE_CD")));
				bFlag = true;
			}
						
			// Closing and nulling here lets the finally block skip resources already released. It
			// also means the statement is closed before the not-found exception below leaves the
			// method.
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			if(!bFlag)
			 {			
				logManager.info(VRMUtility.getTenancyPrefix(tid)+"VermilionNonFatalException [findByCriteria] No Record Found for RST Id = " + rstData.getRSTId());
				// Not-found is reported as non-fatal code 8504. This is not a SQLException, so it
				// passes the catch below unchanged.
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ "Error while getting record . No record found. ", 8504);
			}
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in: findByCriteria() method of RSTTableDAO. " +
			              "ERROR: " + e.getMessage(),e);
			// The fatal message carries SQL state and vendor code so the database error can be
			// identified from the exception alone.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findByCriteria() method of RSTTableDAO. " + "ERROR: "+e.getMessage()+"; STATE: " +
			                              e.getSQLState() + "; CODE: " + e.getErrorCode(),10);
		}
		finally
		{
			// This cleanup only matters when an exception left rs or ps open. Close failures are
			// swallowed so they cannot replace the exception already in flight.
			if(rs != null)
			{
				try
				{
					rs.close();

				}
				catch (SQLException se)
				{
				}

	 		}
			if(ps != null)
			{
				try
				{
					ps.close();

				}
				catch (SQLException se)
				{
				}

 			}
		}
		// The returned reference is the rstData argument itself, now holding the row's values.
		return rstData;
	}
	
	/**
	 * Inserts a new TBL_RST row from rstData with lock count 0, the modifying user from getUserId,
	 * and the current date. SQL_TX is bound inline only for JDBC connectors, and non-empty SQL
	 * text is then written as a CLOB.
	 */
	public void create(int tid, RSTKeyInfoData rstData)
	            throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement ps           = null;
		ResultSet         rs           = null;		
		String     strDataSourceType   = null;
		
		// New rows always start at lock count 0; store later requires callers to present this
		// value and raises it by one on each save.
		int ilockCount = 0;
		try
		{   
		 // The connector type is looked up only for a real connector id. An unknown id leaves
		 // strDataSourceType null, which below causes SQL_TX to be bound as null.
		 if(rstData.getConnectorId()  != 0){ 
			String queryString1 = "SELECT DATA_SOURCE_TYPE_CD FROM TBL_CONNECTOR WHERE TID = ? AND CONNECTOR_ID = ?";
			ps = new LoggableStatement(tid,dbCon, queryString1);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, rstData.getConnectorId());
			ps.setFetchSize(1);
			rs = ps.executeQuery();
			if(rs.next())
			{
					strDataSourceType = emptyStringToNull(rs.getString("DATA_SOURCE_TYPE_CD"));
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		  } 
		  // The fragment from getSQLFuncFormatDate must take exactly one placeholder: the ten
		  // bindings below (tenant through code) line up with the nine literal markers only if it
		  // does, with the current date filling it.
		  String queryString = " INSERT INTO TBL_RST (TID, RST_ID, RST_NM, ";
		  queryString+="   CONNECTOR_ID, ";
		  queryString+="   SQL_TX, ";
		  queryString+="   RELEASE_TAG_NM, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT, ";
		  queryString+="   RST_CODE_CD) ";
		  queryString+= " VALUES (?, ?, ?, "+
		                  " ?," +
						  " ?," +
						  " ?, ?,"+
						  getSQLFuncFormatDate() +
			              " , ?, "+					  
						  " UPPER(?))";
		  ps = new LoggableStatement(tid,dbCon, queryString);
		  int iCounter = 1;
		  ps.setInt(iCounter++, tid);
		  ps.setInt(iCounter++, rstData.getRSTId());
		  ps.setString(iCounter++, rstData.getName());		
		if((rstData.getConnectorId() != 0)) 
		{
				ps.setInt(iCounter++, rstData.getConnectorId());
		}
		else
		{
				// Connector id 0 means no connector and is stored as NULL; findByPrimaryKey reads
				// that back as 0.
				ps.setString(iCounter++, null);
		}	
		 // SQL text is only stored inline for JDBC connectors
		 if((rstData.getConnectorId() != 0) && "JDBC".equalsIgnoreCase(strDataSourceType))
		 {
				ps.setString(iCounter++, rstData.getSQL());
		 }
		 else
		 {
				ps.setString(iCounter++, null);
		 }	  
		  ps.setString(iCounter++, rstData.getRelTag());
		  ps.setInt(iCounter++, rstData.getUserId());
		  ps.setString(iCounter++, VRMUtility.getCurrentDate());
		  // ilockCount is never changed, so the inserted LOCKCOUNT is always 0.
		  ps.setInt(iCounter++, ilockCount);
		  // UPPER in the SQL stores the code upper-cased whatever case the caller used, for
		  // example "abc" becomes "ABC".
		  ps.setString(iCounter++, rstData.getCode());
		  ps.executeUpdate();
		  ps.close();
		  ps = null;
		 // This runs after the row exists because writeClobColumns locates it by RST_ID. The
		 // condition checks only for non-empty text, not the data source type.
		 if ((rstData.getSQL() != null) && (!rstData.getSQL().equals("")))
		 {
				logManager.info(VRMUtility.getTenancyPrefix(tid)+"INSERTED VALUE IN 'SQL_TX' COLUMN NEED TO UPDATE CLOB");
				//Write CLOB
				String[] columns = {"SQL_TX"};
				String[] values = {rstData.getSQL()};
				Integer[] whereValues = {new Integer(rstData.getRSTId())};
				writeClobColumns(tid, "TBL_RST", columns, values, "RST_ID = ?", whereValues);
		 }
		}
        catch (SQLException e)
        {
			   logManager.info(VRMUtility.getTenancyPrefix(tid)+"the error is "+e);
               // A unique-constraint violation becomes non-fatal code 4 so the caller can report a
               // duplicate instead of a system failure.
               if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
               {
					logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: create() method of RSTTableDAO. " +
			           "ERROR: " + e.getMessage());
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in create()" +
											 "method of RSTTableDAO."
											 + " ERROR: "
											 + e.getMessage(), 4);
               }
               // Any other SQL error is fatal code 10 and is logged with its stack trace.
               logManager.error(VRMUtility.getTenancyPrefix(tid) + "Exception in: create() method of RSTTableDAO. " +
			           "ERROR: " + e.getMessage(),e);		
               throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in create() method of RSTTableDAO."
                                                 + " ERROR: "
                                                 + e.getMessage()
                                                 + "; STATE: "
                                                 + e.getSQLState() + "; CODE: " +
                                                 e.getErrorCode(), 10);
        }
		finally
		{
			if(rs != null)
			{
				try
				{
					rs.close();

				}
				catch (SQLException se)
				{
				}

	 		}
			if(ps != null)
			{
				try
				{
					ps.close();

				}
				catch (SQLException se)
				{
				}

 			}
		}
	}
	
	/**
	 * Updates an existing TBL_RST row under optimistic locking. It checks the stored LOCKCOUNT
	 * against rstData, then writes every column with the count raised by one, applying the same
	 * connector and SQL_TX rules as create.
	 */
	public void store(int tid, RSTKeyInfoData rstData) 
	           throws VermilionNonFatalException, VermilionFatalException
	{
		logManager.debug("Entering method store().");
		LoggableStatement ps 					= null;
		ResultSet 			   rs   = null;		
		String     strDataSourceType  = null;
		
		boolean bFlag 			= false;
		try
		{
            // Reads the current lock count before any change is made; the update only runs if it
            // matches what the caller holds.
            String queryString = " SELECT LOCKCOUNT FROM TBL_RST WHERE TID = ? AND RST_ID = ? ";
			ps = new LoggableStatement(tid,dbCon, queryString);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, rstData.getRSTId());
			rs = ps.executeQuery();
			boolean iLockChek = false;
			// iLockChek becomes true only when a row's count equals the caller's. If no row
			// exists, it stays false, so a missing record is also reported as already modified.
			while(rs.next())
			{
			    if(rs.getInt("LOCKCOUNT") == rstData.getLockCount())
			    {
			    	iLockChek = true;
			    }
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
			
			// Example: the caller loaded count 3 but another save has since made it 4. The values
			// differ, so this raises non-fatal code 9 and nothing is written.
			if(!iLockChek)
			{
				 logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Exception in: store() method of RSTTableDAO. " +
		           "ERROR: Record Already Modified");
		           throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +	"Record is already modified by a different user.", 9);
			}
			bFlag = true;
            // Same connector-type lookup as in create; the result decides whether SQL_TX gets the
            // SQL text or null.
            if(rstData.getConnectorId()  != 0){ 
			String queryString1 = "SELECT DATA_SOURCE_TYPE_CD FROM TBL_CONNECTOR WHERE TID = ? AND CONNECTOR_ID = ? ";
			ps = new LoggableStatement(tid,dbCon, queryString1);
			iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, rstData.getConnectorId());
			ps.setFetchSize(1);
			rs = ps.executeQuery();
			if(rs.next())
			{
					strDataSourceType = emptyStringToNull(rs.getString("DATA_SOURCE_TYPE_CD"));
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;
		  } 
			// The SET placeholders are bound first and the tenant, record-set id and lock count
			// last, in the order they appear in the statement text.
			queryString = " UPDATE TBL_RST ";
            queryString+="  SET RST_NM = ?, ";		   
			queryString+="  CONNECTOR_ID = ?, ";
			queryString+="  SQL_TX = ?, ";
			queryString+="  RELEASE_TAG_NM = ?, MODIFIEDBY_ID = ?, UPT_DT = ";
		    queryString+=getSQLFuncFormatDate()+", ";		   
		    queryString+="  LOCKCOUNT = ?, RST_CODE_CD = UPPER(?) ";
			queryString+= " WHERE TID = ? AND RST_ID = ? AND LOCKCOUNT = ? ";
			ps = new LoggableStatement(tid,dbCon, queryString);
			iCounter = 1;			
			ps.setString(iCounter++, rstData.getName());
			if((rstData.getConnectorId() != 0)) 
			{
					ps.setInt(iCounter++, rstData.getConnectorId());
			}
			else
			{
					ps.setString(iCounter++, null);
			}	
			// SQL text is only stored inline for JDBC connectors
			if((rstData.getConnectorId() != 0) && "JDBC".equalsIgnoreCase(strDataSourceType))
			{
					ps.setString(iCounter++, rstData.getSQL());
			}
			else
			{
					ps.setString(iCounter++, null);
			}	
			ps.setString(iCounter++, rstData.getRelTag());
			ps.setInt(iCounter++, rstData.getUserId());
			ps.setString(iCounter++, VRMUtility.getCurrentDate());
			// Example: a caller holding count 3 writes 4, so any other copy still holding 3 fails
			// the check above on its next save.
			ps.setInt(iCounter++, rstData.getLockCount() + 1 );
			ps.setString(iCounter++, rstData.getCode());
			ps.setInt(iCounter++, tid);
		    ps.setInt(iCounter++, rstData.getRSTId());
			ps.setInt(iCounter++, rstData.getLockCount());
			if(ps.executeUpdate() == 0)
			{
				 logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Exception in: store() method of RSTTableDAO. " +
		           "ERROR: Record Already Modified");
		           throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +	"Record is already modified by a different user.", 9);
			}
			ps.close();
			ps = null;
			// As in create, non-empty SQL text is rewritten as a CLOB after the update, keyed only
			// by RST_ID.
			if ((rstData.getSQL() != null) && (!rstData.getSQL().equals("")))
			{
					logManager.info(VRMUtility.getTenancyPrefix(tid)+"INSERTED VALUE IN 'SQL_TX' COLUMN NEED TO UPDATE CLOB");
					//Write CLOB
					String[] columns = {"SQL_TX"};
					String[] values = {rstData.getSQL()};
					Integer[] whereValues = {new Integer(rstData.getRSTId())};
					writeClobColumns(tid, "TBL_RST", columns, values, "RST_ID = ?", whereValues);
			}
			 
			if(!bFlag)
			 {
			    logManager.warn(VRMUtility.getTenancyPrefix(tid) +"No Record found for RST name = "
			                       + rstData.getName());
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +"No Record found for RST name = "
			                       + rstData.getName(), 8504);
			 }

		}
		catch (SQLException e)
		{
			// A unique-constraint violation, for example on a changed name or code, becomes
			// non-fatal code 4.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
			{
	            logManager.error(VRMUtility.getTenancyPrefix(tid) +"VermilionNonFatalException in: store() method RSTTableDAO for "+
						" RST Name [" + rstData.getName() + "]" +
						". ERROR: " + e.getMessage() +
						"; STATE:" + e.getSQLState() +
						"; CODE: [" + e.getErrorCode() + "]" +
						"" + e);
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception in: store() method of RSTTableDAO for " +
						                 "RST Name [" + rstData.getName() + "]" +
						                 "ERROR: " + e.getMessage() +
						                 "; STATE: " + e.getSQLState() +
						                 "; CODE: [" + e.getErrorCode() + "]", 4); 
			}
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "VermilionFatalException in: store() method of RSTTableDAO. " +
			           				"ERROR: " + e.getMessage() +
									"SQL state: " + e.getSQLState()
			       						  + "; CODE: [" +
									e.getErrorCode() + "]",
			                      	e); 
			// All other SQL errors become fatal code 10, carrying message, state and vendor code.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in store() method of RSTTableDAO. " + 
											"ERROR: " + e.getMessage() +
					    					"; STATE: " + e.getSQLState() +
								    		"; CODE: [" + e.getErrorCode() +
                            				"]", 10);
		}		

		finally
		{
			if(rs != null)
			{
				try
				{
					rs.close();

				}
				catch (SQLException se)
				{
				}

	 		}
			if(ps != null)
			{
				try
				{
					ps.close();

				}
				catch (SQLException se)
				{
				}

 			}
		}
	  
	}
}

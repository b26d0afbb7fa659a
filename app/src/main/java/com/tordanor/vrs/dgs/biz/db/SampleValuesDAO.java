/*
 * Copies the primary entities held in a DSTDefnListData into every data instance recorded for its
 * DST id under one tenant. createByCriteria first reads the matching DATA_INSTANCE_ID rows, then
 * writes one TBL_DS_PRIMARY_ENTITY row for each pair of instance and primary entity, rebinding a
 * single prepared insert each time. A duplicate-key SQL error is reported as non-fatal and any
 * other SQL error as fatal. The result set and both statements are closed whatever happens.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SampleValuesDAO extends AbstractRelationalDAO
{
	private static Log logManager = LogFactory.getLog(SampleValuesDAO.class);
	
	/**
	 * Passes the connection to the base class; createByCriteria runs both of its statements on the
	 * inherited dbCon.
	 */
	public SampleValuesDAO(Connection dbCon) throws VermilionFatalException
	{
		super(dbCon);
	}

	//**********************************************************************************
	// createByCriteria()
	//********************************************************************************** 
	public void createByCriteria(int tid, DSTDefnListData dstLD)
								throws VermilionNonFatalException, VermilionFatalException
	{
		LoggableStatement ps = null;
		LoggableStatement ps1 = null;
		ResultSet rs = null;
		// Lock count written into every inserted row; it is never changed, so each new row starts
		// at 0.
		int ilockCount = 0;
		String queryString = null;
		try 
		{
			// Finds every data instance of this DST for the tenant; if there are none, the loop
			// below runs zero times and nothing is inserted.
			queryString = " SELECT DATA_INSTANCE_ID FROM " 
					+ " TBL_DST_INSTANCE WHERE TID = ? AND DST_ID = ?";
			
			ps = new LoggableStatement(tid, dbCon, queryString);
			
			//Set the values for the SQL statement
			int iCounter = 1;			
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstLD.getDSTId());
			rs = ps.executeQuery();
			
			queryString = " INSERT INTO TBL_DS_PRIMARY_ENTITY "
					+" ( TID, DATA_INSTANCE_ID, ENTITY_ID,ENTITY_ROW_ID,"
					+" MODIFIEDBY_ID, UPT_DT,LOCKCOUNT) "
					+ "VALUES  (?, ?, ?, ?, ?, " +this.getSQLFuncFormatDate()+", ?) ";
			
			// Prepared once, outside the loop, and rebound on every pass.
			ps1 = new LoggableStatement(tid, dbCon, queryString);
			int dataInstanceID;
			while (rs.next())
			{
				dataInstanceID=rs.getInt("DATA_INSTANCE_ID");
				// Inserts the cross product of instances and primary entities: for example 2
				// instance rows and 3 entities give 6 inserts, each carrying its instance id plus
				// that entity's id and row id.
				for(int i = 0; i < dstLD.getPrimaryEntityLD().getSize(); i++)
				{
					// The counter must restart at 1 for each insert, because the same parameter
					// positions are reused on the same statement.
					iCounter = 1;
					ps1.setInt(iCounter++, tid);
			ps1.setInt(iCounter++, dataInstanceID);
			ps1.setInt(iCounter++,dstLD.getPrimaryEntityLD().getEntityValueAt(i).getEntityId());
			ps1.setInt(iCounter++, dstLD.getPrimaryEntityLD().getEntityValueAt(i).getEntityRowId());
			ps1.setInt(iCounter++, dstLD.getUserId());
			// Seven values are bound in column order, and this current-date string takes the
			// UPT_DT position, whose SQL text comes from getSQLFuncFormatDate().
			ps1.setString(iCounter++, VRMUtility.getCurrentDate());
			ps1.setInt(iCounter++, ilockCount);
			ps1.executeUpdate();
				}
			}
		}
		catch(SQLException e)
		{
			// A duplicate-key error becomes a non-fatal exception logged at info level; the loop
			// stops at that row.
			if(isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
			{
				logManager.info(VRMUtility.getTenancyPrefix(tid)	
                         + "Exception in: createByCriteria() method of "
                         + "SampleValuesDAO" 
                         + "ERROR: " + e.getMessage());
				throw new VermilionNonFatalException(
	                     VRMUtility.getTenancyPrefix(tid)
	                    + "SQL Error while in createByCriteria()"
	                    + "method of SampleValuesDAO. "
	                    + "ERROR: " + e.getMessage(), 
	                    4);
			}
			else
			{
				logManager.error(VRMUtility.getTenancyPrefix(tid)	
	                         + "Exception in: createByCriteria() method of"
	                         + "SampleValuesDAO" 
	                         + "ERROR: " + e.getMessage(), e);
				// Any other SQL error is logged with its stack trace and rethrown as fatal, with
				// the SQL state and vendor code in the message.
				throw new VermilionFatalException(
	                     VRMUtility.getTenancyPrefix(tid)
	                    + "SQL Error while in createByCriteria() "
	                    + "method of SampleValuesDAO."
	                    + "ERROR: " + e.getMessage()
	                    + "STATE: " + e.getSQLState()
	                    + "CODE: " + e.getErrorCode(),
	                    10);
			}
		}
		finally
		{
			// Each close has its own try, so a failure closing one object still lets the others be
			// closed; close errors are ignored.
			if(rs != null)
			{
				try
				{
					rs.close();
				}
				catch(SQLException se){}
			}
			if(ps != null)
			{
				try
				{
					ps.close();
				}
				catch(SQLException se){}
			}
			if(ps1 != null)
			{
				try
				{
					ps1.close();
				}
				catch(SQLException se){}
			}
		}
	}
	
}

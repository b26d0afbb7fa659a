/*
 * Looks up the REFRESH_DATA_SRC_NB value of revision 1 in TBL_RG_REPORT_DATA_INST for one tenant
 * and component definition, and wraps it with the definition id in a ComponentData. The caller
 * supplies an open Connection through the constructor. Each call prepares, runs and closes its own
 * statement. Any SQL failure is logged and rethrown as a fatal error with code 10.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ComponentData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class has helper methods for retrieving Component Information
 */
public class ComponentInfoDAO extends AbstractRelationalDAO {
	
	
	public ComponentInfoDAO(Connection conn) throws VermilionFatalException{
		super(conn);
	}
	
	private static Log log = LogFactory.getLog(ComponentInfoDAO.class);

	/**
	 * FindByCriteria method will find whether component is refreshable or not
	 * @param tid
	 * @param CompDefID
	 * @return component data holding the refresh flag and the component definition id
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public ComponentData findByCriteria(int tid,int CompDefID) throws VermilionNonFatalException, VermilionFatalException{
		String METHOD_NAME = "findByCriteria()";
		log.debug("Entering method " + METHOD_NAME + ".");

		LoggableStatement psGetCompRefreshFlag=null;
		ResultSet rsCompData=null;
		String srRefreshDataFlag=null;
		
		try {
			
			StringBuilder sbQry=new StringBuilder();
			
			ComponentData compData=null;
			sbQry.append(" SELECT REFRESH_DATA_SRC_NB FROM ");
			sbQry.append(" TBL_RG_REPORT_DATA_INST WHERE TID = ? AND COMP_DEFINITION_ID = ?");
			// Only revision 1 rows are read, so other revisions of the same component never affect
			// the flag.
			sbQry.append(" AND REVISION_NB = 1 ");
		
			psGetCompRefreshFlag = new LoggableStatement(tid,dbCon,sbQry.toString());
			
			int iCounter = 1;

			psGetCompRefreshFlag.setInt(iCounter++, tid);
			psGetCompRefreshFlag.setInt(iCounter++, CompDefID);
			
			rsCompData = psGetCompRefreshFlag.executeQuery();

			// Only the first matching row is read. When no row matches, the flag stays null but a
			// ComponentData is still returned, so callers see a null refresh flag rather than an
			// exception.
			if (rsCompData.next()) {
				srRefreshDataFlag= this.emptyStringToNull(rsCompData.getString("REFRESH_DATA_SRC_NB")); 			
			}
			
			compData=new ComponentData();
			compData.setRefreshDataSrc(srRefreshDataFlag);
			// The definition id is stored as text; for example, 42 becomes "42".
			compData.setCompDefID(String.valueOf(CompDefID));
			
			
			return compData;
		
		} catch(SQLException e) {

			log.error( VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of" + "com.tordanor.vrs.rg.db.ComponentInfoDAO"
					+ "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: " + e.getErrorCode(), e );

			throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in findByCriteria() " + "method of com.tordanor.vrs.rg.db.ComponentInfoDAO."
					+ "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: " + e.getErrorCode(),10);
		} 
		finally
		{		
			// The result set is closed before its statement. A failure while closing is only
			// logged as a warning, so it does not replace the returned data or an exception
			// already thrown.
			try {					
				if(rsCompData != null) {
					rsCompData.close();
					rsCompData = null;
				}

				if(psGetCompRefreshFlag != null) {
					psGetCompRefreshFlag.close();
					psGetCompRefreshFlag = null;
				}			
			} catch(SQLException sqle) {
				log.warn( VRMUtility.getTenancyPrefix(tid) + "[" + METHOD_NAME + "] SQLException closing a SQL object. " );
			}
		}	
	}
	
	
}

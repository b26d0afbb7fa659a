/*
 * Looks up, for one tenant and one component definition, the distinct entities linked to the DST
 * named in that definition's ASSOCIATED_DST_ID, and returns them as a CompDefnEntityListData of id
 * and name pairs. The class keeps no state beyond the inherited connection, which the caller
 * supplies and which is not closed here. The statement and result set are closed on every path,
 * and any SQLException is logged and rethrown as a VermilionFatalException with code 10.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for looking up entities based on the search criteria supplied
 */
public class ReportEntitiesDAO extends AbstractRelationalDAO {
	private static Log logManager = LogFactory.getLog(ReportEntitiesDAO.class);

	/**
	 * ReportEntitiesDAO() 
	 * @param dbCon
	 * @throws VermilionFatalException
	 */
	public ReportEntitiesDAO( Connection dbCon ) throws VermilionFatalException {
		super( dbCon );
	}

	/**
	 * findByCriteria() looks up entities that are relevant to a given component definition ID
	 * 
	 * @param tid
	 * @param iComponentID
	 * @return CompDefnEntityListData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public CompDefnEntityListData findByCriteria( int tid, int iComponentID ) 
	throws VermilionNonFatalException, VermilionFatalException {

		// Created before the query runs, so when no rows match the method returns an empty list
		// rather than null.
		CompDefnEntityListData compEntityLD = new CompDefnEntityListData();
		CompDefnEntityData entityData = null;

		LoggableStatement psViewRG = null;
		ResultSet rsViewRG = null;
		try {
			StringBuilder sbSQL = new StringBuilder();
			sbSQL.append("SELECT DISTINCT ENTITY.ENTITY_ID, ");
			sbSQL.append("       ENTITY.ENTITY_NM ");
			sbSQL.append("FROM   TBL_ENTITY ENTITY,  ");
			sbSQL.append("       TBL_DST_ENTITY DSTENTITY, ");
			sbSQL.append("       TBL_COMPONENT_DEFINITION CD ");
			// The tenant id is bound separately for each of the three tables, so rows from
			// different tenants are never joined; DISTINCT folds an entity reached through several
			// DST links into one row.
			sbSQL.append("WHERE  ENTITY.TID = ? ");
			sbSQL.append("AND    DSTENTITY.TID = ? ");
			sbSQL.append("AND    CD.TID = ? ");
			sbSQL.append("AND    ENTITY.ENTITY_ID = DSTENTITY.ENTITY_ID ");
			sbSQL.append("AND    DSTENTITY.DST_ID = CD.ASSOCIATED_DST_ID ");
			sbSQL.append("AND    CD.COMP_DEFINITION_ID = ? ");

			psViewRG = new LoggableStatement( tid, dbCon, sbSQL.toString() );
			// Placeholders are filled in SQL order: tid three times, then the component definition
			// id; adding a condition means shifting this order.
			int counter = 1;
			psViewRG.setInt(counter++, tid);
			psViewRG.setInt(counter++, tid);
			psViewRG.setInt(counter++, tid);
			psViewRG.setInt(counter++, iComponentID);

			rsViewRG = psViewRG.executeQuery();
			logManager.info(VRMUtility.getTenancyPrefix(tid)+"Result set Retrievied");               
			while (rsViewRG.next()) {
				entityData = new CompDefnEntityData();
				entityData.setIEntityID(rsViewRG.getInt("ENTITY_ID"));
				entityData.setEntityName(emptyStringToNull(rsViewRG.getString("ENTITY_NM")));
				compEntityLD.add(entityData);
			}

			// Closing and nulling here stops the finally block from closing them again; the
			// finally only closes what an exception left open, and it swallows close errors so the
			// original exception is kept.
			rsViewRG.close();
			rsViewRG = null;
			psViewRG.close();
			psViewRG = null;

		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of " +
					"ReportEntitiesDAO" + 
					" Error Message: " + e.getMessage()+
					"SQL state: " + e.getSQLState()+
					"Error code: " + e.getErrorCode(), e);
			// Every SQL failure is treated as fatal with code 10, and the message carries the SQL
			// state and vendor error code.
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findByCriteria() method of " +
					"ReportEntitiesDAO" +
					" Error Message: " + e.getMessage()+
					"SQL state: " + e.getSQLState()+
					"Error code: " + e.getErrorCode(),
					10);
		} finally{
			if (rsViewRG != null) {
				try{
					rsViewRG.close();
				}catch(SQLException se){}
			}
			if (psViewRG != null) {
				try{psViewRG.close();}catch(SQLException se){}
			}	
		}
		return compEntityLD;
	}	
}

/*
 * Loads the key information for one schedule definition, namely its owner role and the entities
 * attached to it, into a ScheduleKeyInfoData. Two queries run one after the other, reusing the
 * same statement and result set variables. The first fills the owner role id and name, and the
 * second builds a ViewCompListData of entities that is wrapped in a ScheduleData. Only the
 * definition id is read from the ViewCompData argument, and the tenant id scopes every table. A
 * definition with no entities ends in a non-fatal exception, and SQL failures become fatal
 * exceptions.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.ScheduleData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is responsible for
 * doing db operation(select query) for the owner role and entities of a schedule definition.
 */
public class SchEntitiesDAO extends AbstractRelationalDAO {

    /**
     * log manager for logging
     */
    private static Log logManager = LogFactory.getLog(SchEntitiesDAO.class);

    /**
     * contructor withthe connection as the parameter
     * @param dbCon connection
     * @throws VermilionFatalException  throws VFE.
     */
    public SchEntitiesDAO(Connection dbCon)
        throws VermilionFatalException {
        super(dbCon);
    }
    
    /**
     * Method finds Entity list for given schedule definition
     * @param tid tenant id
     * @param sdInfo schedule definition whose comp id is the definition id
     * @return ScheduleKeyInfoData instance
     * @throws com.tordanor.vrs.common.exception.VermilionNonFatalException non fatal ex situation.
     * @throws com.tordanor.vrs.common.exception.VermilionFatalException fatal ex situation.
     */
    public ScheduleKeyInfoData findByCriteria(int tid,final ViewCompData sdInfo)
	 throws VermilionNonFatalException, VermilionFatalException {

		// The result object is filled step by step by both queries; the owner role part may stay
		// unset while the entity part must not be empty.
		ScheduleKeyInfoData keyData = new ScheduleKeyInfoData();
		ScheduleData viewScheduleLD = new ScheduleData();
		ViewCompListData viewEntity = new ViewCompListData();
		ViewCompData entityData = null;
		// One statement and result set variable pair is shared by both queries, so the finally
		// block only ever sees whichever statement was opened last.
		LoggableStatement psViewSD = null;
		ResultSet rsViewSD = null;	
		try {
			int iCounter = 1;
			boolean bRecordFound = false;
			StringBuilder sbSQL = new StringBuilder();

			sbSQL.append("SELECT DEFINITION_OWNER_ROLE_ID, ");
			sbSQL.append("       ROLE_NM ");
			sbSQL.append("FROM   TBL_WF_SCHEDULE_DEFINITION SD, ");
			sbSQL.append("       TBL_ROLE R ");
			sbSQL.append("WHERE  SD.TID = ? ");
			sbSQL.append("AND    R.TID = ? ");
			sbSQL.append("AND    SD.SCHEDULE_DEFINITION_ID = ? ");
			sbSQL.append("AND    SD.DEFINITION_OWNER_ROLE_ID = R.ROLE_ID ");
			// The role type constant is concatenated into the SQL text, so the only bind
			// parameters are the tenant id twice and the definition id.
			sbSQL.append("AND    R.ROLE_TYPE_FG = "
					+ CommonConstants.ROLE_TYPE_SYSTEM + " ");					
			
			logManager.info(VRMUtility.getTenancyPrefix(tid)+"SQL :" + sbSQL.toString());
			psViewSD = new LoggableStatement(tid,dbCon, sbSQL.toString());
			// The tenant id is bound once for each joined table, keeping both the definition and
			// the role inside the same tenant.
			psViewSD.setInt(iCounter++, tid);
			psViewSD.setInt(iCounter++, tid);
			psViewSD.setInt(iCounter++, sdInfo.getCompId());
			rsViewSD = psViewSD.executeQuery();

			// If no system role matches, the owner role fields are simply left unset and the
			// method carries on; if several rows match, the last one wins.
			while (rsViewSD.next()) {
				keyData.setOwnerRoleID(rsViewSD.getInt("DEFINITION_OWNER_ROLE_ID"));
				keyData.setOwnerRoleName(emptyStringToNull(rsViewSD.getString("ROLE_NM")));
			}
			// The first statement is closed here because the variables are reassigned below, and
			// the finally block would no longer reach it.
			rsViewSD.close();
			if (psViewSD != null) {
				psViewSD.close();
			}	
			
			sbSQL = new StringBuilder();
			// Parameter indexes start again at 1 for the new statement.
			iCounter = 1;
			
			sbSQL.append(" SELECT TWSDE.ENTITY_ID,TE.ENTITY_NM ");
			sbSQL.append(" FROM TBL_ENTITY TE");			
			sbSQL.append(",TBL_WF_SCHEDULE_DEF_ENTITY TWSDE ");			
			sbSQL.append(" WHERE TE.TID = ? " +
				" AND TWSDE.TID = ? " +
				"AND TWSDE.SCHEDULE_DEFINITION_ID = ?  " );
			sbSQL.append(" AND TWSDE.ENTITY_ID=TE.ENTITY_ID ");
			
			logManager.info(VRMUtility.getTenancyPrefix(tid)+"SQL :" + sbSQL.toString());
			psViewSD = new LoggableStatement(tid,dbCon, sbSQL.toString());				
			psViewSD.setInt(iCounter++, tid);
			psViewSD.setInt(iCounter++, tid);
			// The binding order is tenant id for TBL_ENTITY, tenant id for the link table, then
			// the definition id, matching the placeholder order above.
			psViewSD.setInt(iCounter++, sdInfo.getCompId());	
			
			logManager.info(VRMUtility.getTenancyPrefix(tid)+"check: "+psViewSD.toString());
			rsViewSD = psViewSD.executeQuery();
			logManager.info(VRMUtility.getTenancyPrefix(tid)+"Result set Retrievied");
			// Each link row becomes a new ViewCompData, so a definition linked to entities 3 and 7
			// yields a two-element list in the order the database returns them.
			while (rsViewSD.next()) {
				entityData = new ViewCompData();
				entityData.setCompId(rsViewSD.getInt("ENTITY_ID"));
				entityData.setCompName(emptyStringToNull(rsViewSD.getString("ENTITY_NM")));
				viewEntity.add(entityData);
				bRecordFound = true;
			}		
			// The list is attached before the emptiness check, but on the no-record path keyData
			// is never returned.
			viewScheduleLD.setEntityLD(viewEntity);
			keyData.setScheduleData(viewScheduleLD);
			// An owner role found by the first query does not prevent this exception; a definition
			// with zero linked entities always fails with code 8504.
			if (!bRecordFound) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid)+"Exception in findByCriteria() of RdDetailsDAO. Error Message : No Records Found ");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
						"Exception in findByCriteria() of "+
						"RdDetailsDAO. Error Message : No Records Found ",8504);
			}
			if (rsViewSD != null) {
				rsViewSD.close();
			}
			if (psViewSD != null) {
				psViewSD.close();
			}	
			
			sbSQL = null;
		logManager.info(VRMUtility.getTenancyPrefix(tid) + "findByCriteria () ends here");
		return keyData;
		} catch (SQLException e) {			
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of"
					+ "com.tordanor.vrs.wf.biz.db.SchEntitiesDAO"
					 + "Error Message: "
					 + e.getMessage() + "SQL state: " + e.getSQLState() 
					 + "Error code: "
					 + e.getErrorCode(),e);	
			// The SQLException is logged and then wrapped in a fatal exception with code 10,
			// carrying its message, SQL state and vendor code.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					 + "SQL Error while in findByCriteria() method of "
					 + "com.tordanor.vrs.wf.biz.db.SchEntitiesDAO"+"."
					 + "Error Message: " + e.getMessage() + "SQL state: "
					 + e.getSQLState() 
					 + "Error code: " + e.getErrorCode(),10);
		} finally {
		    // Close failures are only logged as warnings, so the returned data or the exception
		    // already thrown is what reaches the caller.
		    try {
                if (rsViewSD != null) {
                	rsViewSD.close();
                	rsViewSD = null;
                }
                if (psViewSD != null) {
                	psViewSD.close();
                	psViewSD = null;
                }
            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[SchEntitiesDAO-findByCriteria] Error closing a LoggableStatement.");
            }
		}
	}
}

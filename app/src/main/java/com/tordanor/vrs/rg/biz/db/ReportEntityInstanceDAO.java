/*
 * Reads, for one report instance of a tenancy, the key field values of every entity row linked to
 * it, and returns them as a list of ReportEntityInstanceData. findByCriteria is the plain entry
 * point and delegates to getRepInstEntVals with referenced entities turned off. With the flag on,
 * the query adds a second SELECT that follows single-valued reference fields to the referenced
 * entity's rows and returns their key values too. Both branches keep only report rows with
 * COMP_DEFINITION_ID 0 and restrict every joined table to the same tenancy id. The DAO uses the
 * connection given to its constructor and closes only its own statement and result set.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @ ReportEntityInstanceDAO Data Access Object class for accessing the TBL_RG_REPORT_ENTITY_INST
 *
 */
public class ReportEntityInstanceDAO extends AbstractRelationalDAO {

	/**
	 * Shared by all instances of this DAO; every message it writes carries the tenancy prefix, so
	 * entries from different tenancies can be told apart.
	 */
	private static Log logManager = LogFactory.getLog(ReportEntityInstanceDAO.class);

    /**
     * Constructor requires an open database connection
     * database connection should be managed by a factory class 
     */
    public ReportEntityInstanceDAO( Connection dbCon ) throws VermilionFatalException {
            super( dbCon );
    }
	
	/**
     * This method extracts all key entity field vals for report
     * @param tid
     * @param reportInstanceID
	 * @return ReportEntityInstanceListData
     * @exception VermilionNonFatalException, VermilionFatalException
     */
    public ReportEntityInstanceListData findByCriteria( int tid, String reportInstanceID ) throws VermilionNonFatalException, VermilionFatalException {
        // Passes false, so only the report's own entities are read; the list can still hold
        // several rows per entity row, one for each key field value.
        return this.getRepInstEntVals( tid, reportInstanceID, false );
    }

    /**
     * This method extracts all key entity field vals for report
     * @param tid
     * @param reportInstanceID
	 * @param includeReferencedEntities
	 * @return ReportEntityInstanceListData
     * @exception VermilionNonFatalException, VermilionFatalException
     */
    public ReportEntityInstanceListData getRepInstEntVals( int tid, String reportInstanceID, boolean includeReferencedEntities ) throws VermilionNonFatalException, VermilionFatalException {
		
        LoggableStatement ps = null;
        ResultSet rs = null;
		ReportEntityInstanceData reportEntityInstance = null;
		// Created before the query runs, so an empty list, never null, is returned when no rows
		// match.
		ReportEntityInstanceListData RprtEntityLD = new ReportEntityInstanceListData();
        boolean bRecordFoundFlag = false;
		
        try {
            StringBuilder sbQry = new StringBuilder();
			// Each output row is one key field of one entity row in the report: RE links the
			// report to entity rows, EFV holds the values, EF marks key fields and supplies format
			// and type, and E names the entity.
			sbQry.append("SELECT RE.ENTITY_ID, ");
			sbQry.append("       E.ENTITY_CODE_CD, ");
			sbQry.append("       E.ENTITY_NM, ");
			sbQry.append("       E.PRIMARY_ENTITY_FG, ");
			sbQry.append("       RE.ENTITY_ROW_ID, ");
			sbQry.append("       RE.DATA_INSTANCE_ID, ");
			sbQry.append("       RE.REPORT_INSTANCE_ID, ");
			sbQry.append("       RE.KEY_ENTITY_FG, ");
			sbQry.append("       EF.DISPLAY_FORMAT_NM, ");
			sbQry.append("       EF.DATA_TYPE_CD, ");
			sbQry.append("       EFV.VALUE_UN ");
			sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST RE, ");
			sbQry.append("       TBL_ENTITY_FIELD_VALUE EFV, ");
			sbQry.append("       TBL_ENTITY_FIELD EF, ");
			sbQry.append("       TBL_ENTITY E ");
            // Every table is restricted to the same tid separately; these four placeholders plus
            // the report instance id make five binds for this branch.
            sbQry.append("WHERE  RE.TID = ? ");
            sbQry.append("AND    EFV.TID = ? ");
            sbQry.append("AND    EF.TID = ? ");
            sbQry.append("AND    E.TID = ? ");
            sbQry.append("AND    RE.REPORT_INSTANCE_ID = ? ");
            sbQry.append("AND    RE.ENTITY_ID = EFV.ENTITY_ID AND EFV.ENTITY_ID = EF.ENTITY_ID ");
            sbQry.append("AND    RE.ENTITY_ROW_ID = EFV.ENTITY_ROW_ID ");
            sbQry.append("AND    RE.COMP_DEFINITION_ID = 0 ");
            sbQry.append("AND    EFV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
            sbQry.append("AND    EF.IS_KEY_FG <> 0 ");
			sbQry.append("AND    E.ENTITY_ID = RE.ENTITY_ID ");
			
			if(includeReferencedEntities) {
				// UNION ALL keeps duplicates, so a referenced row reached through two reference
				// fields appears twice; column order must match the first SELECT, whose column
				// labels are the ones read by name below.
				sbQry.append("UNION ALL ");
				sbQry.append("SELECT REF_E.ENTITY_ID, ");
				sbQry.append("       REF_E.ENTITY_CODE_CD, ");
				sbQry.append("       REF_E.ENTITY_NM, ");
				sbQry.append("       REF_E.PRIMARY_ENTITY_FG, ");
				// ENTITY_ROW_ID here is the referenced row, while the data instance, report
				// instance and key flag still come from the referencing report row.
				sbQry.append("\t     REF_EFV.ENTITY_ROW_ID, ");
				sbQry.append("\t     RE.DATA_INSTANCE_ID, ");
				sbQry.append("\t     RE.REPORT_INSTANCE_ID, ");
				sbQry.append("\t     RE.KEY_ENTITY_FG, ");
				sbQry.append("\t     REF_EF.DISPLAY_FORMAT_NM, ");
				sbQry.append("\t     REF_EF.DATA_TYPE_CD, ");
				sbQry.append("\t     REF_EFV.VALUE_UN ");
				sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST RE, ");
				sbQry.append("       TBL_ENTITY_FIELD_VALUE EFV, ");
				sbQry.append("\t     TBL_ENTITY_FIELD EF, ");
				sbQry.append("\t     TBL_ENTITY_FLD_REF_ENTITY EFRE, ");
				sbQry.append("\t     TBL_ENTITY E, ");
				sbQry.append("\t     TBL_ENTITY REF_E, ");
				sbQry.append("\t     TBL_ENTITY_FIELD_VALUE REF_EFV, ");
				sbQry.append("\t     TBL_ENTITY_FIELD REF_EF ");
				sbQry.append("WHERE  RE.TID = ? ");
				sbQry.append("AND    EFV.TID = ? ");
				sbQry.append("AND    EF.TID = ? ");
				sbQry.append("AND    EFRE.TID = ? ");
				sbQry.append("AND    E.TID = ? ");
				sbQry.append("AND    REF_E.TID = ? ");
				sbQry.append("AND    REF_EFV.TID = ? ");
				sbQry.append("AND    REF_EF.TID = ? ");
				sbQry.append("AND    RE.REPORT_INSTANCE_ID = ? ");
				sbQry.append("AND    RE.COMP_DEFINITION_ID = 0 ");
				sbQry.append("AND    E.ENTITY_ID = RE.ENTITY_ID ");
				sbQry.append("AND    EFV.ENTITY_ID = RE.ENTITY_ID ");
				sbQry.append("AND    EFV.ENTITY_ROW_ID = RE.ENTITY_ROW_ID ");
				sbQry.append("AND    EF.ENTITY_ID = E.ENTITY_ID ");
				// Only single-valued fields are followed; a null MULTIPLE_FG counts as single.
				sbQry.append("AND    (EF.MULTIPLE_FG IS NULL OR EF.MULTIPLE_FG = 0) ");
				sbQry.append("AND    EFRE.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
				sbQry.append("AND    REF_E.ENTITY_ID = EFRE.REF_ENTITY_ID ");
				sbQry.append("AND    EFV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
				sbQry.append("AND    REF_EFV.ENTITY_ID = REF_E.ENTITY_ID ");
				// EFV.REF_ENTITY_ROW_ID points from the report entity's field value to the
				// referenced row, whose key fields REF_EF then selects.
				sbQry.append("AND    REF_EFV.ENTITY_ROW_ID = EFV.REF_ENTITY_ROW_ID ");
				sbQry.append("AND    REF_EFV.ENTITY_FIELD_ID = REF_EF.ENTITY_FIELD_ID ");
				sbQry.append("AND    REF_EF.ENTITY_ID = REF_E.ENTITY_ID ");
				sbQry.append("AND    REF_EF.IS_KEY_FG <> 0");				
			}
			
			ps = new LoggableStatement(tid, dbCon, sbQry.toString());
			
			// A null or non-numeric id throws NumberFormatException, which neither catch block
			// handles, so it reaches the caller unwrapped; the statement already exists, so
			// finally still closes it.
			int iReportInstanceId = Integer.parseInt(reportInstanceID);
			// Binds must follow placeholder order: four tids, then the report id for the first
			// branch; with referenced entities, eight more tids, then the id again, fourteen in
			// all.
			int counter = 1;
			
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setInt(counter++, iReportInstanceId);
			if(includeReferencedEntities) {
				ps.setInt(counter++, tid);
				ps.setInt(counter++, tid);
				ps.setInt(counter++, tid);
				ps.setInt(counter++, tid);
				ps.setInt(counter++, tid);
				ps.setInt(counter++, tid);
				ps.setInt(counter++, tid);
				ps.setInt(counter++, tid);
				ps.setInt(counter++, iReportInstanceId);
			}
			
            // The SQL has no ORDER BY, so rows arrive in whatever order the database returns them.
            rs = ps.executeQuery();
            while (rs.next()) {				
                reportEntityInstance = new ReportEntityInstanceData();
				reportEntityInstance.setDataInstanceID(rs.getInt("DATA_INSTANCE_ID"));				
				reportEntityInstance.setEntityID(rs.getInt("ENTITY_ID"));
				reportEntityInstance.setEntityCode(emptyStringToNull(rs.getString("ENTITY_CODE_CD")));
				reportEntityInstance.setEntityName(emptyStringToNull(rs.getString("ENTITY_NM")));
				reportEntityInstance.setEntityType(rs.getInt("PRIMARY_ENTITY_FG"));
				reportEntityInstance.setEntityRowID(rs.getInt("ENTITY_ROW_ID"));
				reportEntityInstance.setKeyEntityFg(rs.getInt("KEY_ENTITY_FG"));
				reportEntityInstance.setReportInstID(rs.getInt("REPORT_INSTANCE_ID"));
				// VALUE_UN is a CLOB and is converted to a String for every row.
				reportEntityInstance.setEntityValue(VRMUtility.convertClobToString(rs.getClob("VALUE_UN")));
                // The display format is stored as read, while code, name and data type go through
                // emptyStringToNull.
                reportEntityInstance.setStrEntityDisplayFormat(rs.getString("DISPLAY_FORMAT_NM"));
                reportEntityInstance.setStrEntityDataType(emptyStringToNull(rs.getString("DATA_TYPE_CD")));
				
                RprtEntityLD.addEntityInstData(reportEntityInstance);
                reportEntityInstance = null;
                bRecordFoundFlag = true;
            }
            // Closed and nulled here so the finally block does not close them a second time on the
            // success path.
            rs.close();
            rs = null;
            ps.close();
            ps = null;
            // An empty result is only logged at info level and is returned as an empty list, not
            // as an error.
            if (!bRecordFoundFlag) {
				logManager.info (VRMUtility.getTenancyPrefix(tid) + "NO ENTITIES PRESENT FOR REPORT INSTANCE");
            }
            return RprtEntityLD;

        } catch (SQLException e) {
            // SQL failures are logged with state and vendor code and rethrown as fatal with code
            // 10; unlike the IOException path, the SQLException is not attached as the cause.
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of com.tordanor.vrs.rg.db.ReportEntityInstanceDAO "
            + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: " + e.getErrorCode(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() method of "
            + "com.tordanor.vrs.rg.db.ReportEntityInstanceDAO." + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() +
            "Error code: " + e.getErrorCode(), 10);
        } catch (IOException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid)+ "IOException in findByCriteria()", e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+ "IOException in findByCriteria()", 10, e);
        } finally {
            // Close errors are swallowed so they cannot replace an exception already thrown from
            // the try block.
            if ( rs != null ){
                try {
                    rs.close();
                } catch (SQLException se) {
                }
            }
            if ( ps != null ){
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
        }
	}
}

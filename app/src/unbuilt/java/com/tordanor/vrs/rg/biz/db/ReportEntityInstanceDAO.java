/*
 * Reads, for one tenancy and report instance, the key field values of every entity attached to
 * that report, and packs each row into a ReportEntityInstanceData inside a
 * ReportEntityInstanceListData. findByCriteria only delegates to getRepInstEntVals with referenced
 * entities turned off. getRepInstEntVals builds the SQL text, optionally appending a second SELECT
 * for entities reached through single-valued reference fields. It then binds the parameters in
 * placeholder order and maps each result row. Each call opens and closes its own statement on the
 * connection held from construction.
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
 * Handles all relational db DML operations on the TBL_RG_REPORT_ENTITY_INST
 * table
 *
 *
 */
public class ReportEntityInstanceDAO extends AbstractRelationalDAO {

	/*
	 * Initialize the log object for use with logging messages in this class.
	 */
	private static Log logManager = LogFactory
			.getLog(ReportEntityInstanceDAO.class);

	/**
	 * Constructor.  Remembers the db connection.
	 *
	 * @param dbCon the db connection
	 */
	public ReportEntityInstanceDAO(Connection dbCon)
			throws VermilionFatalException {
		// The parent class keeps the connection as dbCon, which getRepInstEntVals uses; this class
		// never closes it.
		super(dbCon);
	}

	/**
	 * Finds ReportEntityInstanceListData instances based on the criteria passed
	 * as parameter.
	 *
	 * @param tid the tenancy ID
	 * @param reportInstanceID the report instance ID
	 * @return ReportEntityInstanceListData the report entity instance list data
	 * @exception VermilionNonFatalException is thrown if a vermilion non fatal
	 *            is encountered
	 * @exception VermilionFatalException is thrown if a vermilion fatal
	 *            exception is encountered
	 */
	public ReportEntityInstanceListData findByCriteria(int tid,
			String reportInstanceID)
			throws VermilionNonFatalException, VermilionFatalException {

		// Passing false limits the result to the report's own entities, so only five placeholders
		// are bound; the returned list is never null but may be empty.
		ReportEntityInstanceListData RprtEntityLD = getRepInstEntVals(tid,
				reportInstanceID, false);

		return RprtEntityLD;
	}

	/**
	 * Get Report Instance Entity Vals
	 *
	 * TID is added as a where clause for the following tables:
	 * TBL_RG_REPORT_ENTITY_INST, TBL_ENTITY_FIELD_VALUE, TBL_ENTITY_FIELD,
	 * TBL_ENTITY and, for referenced entities, TBL_ENTITY_FLD_REF_ENTITY.
	 *
	 * @param tid the tenancy ID
	 * @param reportInstanceID the report instance ID
	 * @param includeReferencedEntities whether to also include the key values
	 *            of referenced entities
	 * @return ReportEntityInstanceListData the report entity instance list data
	 * @exception VermilionNonFatalException is thrown if a vermilion non fatal
	 *            is encountered
	 * @exception VermilionFatalException is thrown if a vermilion fatal
	 *            exception is encountered
	 */
	public ReportEntityInstanceListData getRepInstEntVals(int tid,
			String reportInstanceID, boolean includeReferencedEntities)
			throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		StringBuilder sbQry;

		ReportEntityInstanceData reportEntityInstance = null;
		ReportEntityInstanceListData RprtEntityLD = new ReportEntityInstanceListData();

		// Stays false only when the query returns no rows, which leads to an info log below rather
		// than an exception.
		boolean bRecordFoundFlag = false;

		try {

			sbQry = new StringBuilder();

			// Each row pairs an entity attached to the report instance with one of its key fields
			// (IS_KEY_FG non-zero) and that field's value for the attached entity row, so an
			// entity with two key fields yields two rows.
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
			// These four TID placeholders and then the report instance ID are filled by the first
			// five setInt calls below, in this exact order.
			sbQry.append("WHERE  RE.TID = ? ");
			sbQry.append("AND    EFV.TID = ? ");
			sbQry.append("AND    EF.TID = ? ");
			sbQry.append("AND    E.TID = ? ");
			sbQry.append("AND    RE.REPORT_INSTANCE_ID = ? ");
			sbQry.append("AND    RE.ENTITY_ID = EFV.ENTITY_ID AND EFV.ENTITY_ID = EF.ENTITY_ID ");
			sbQry.append("AND    RE.ENTITY_ROW_ID = EFV.ENTITY_ROW_ID ");
			sbQry.append("AND    EFV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
			sbQry.append("AND    EF.IS_KEY_FG <> 0 ");
			sbQry.append("AND    E.ENTITY_ID = RE.ENTITY_ID ");

			if (includeReferencedEntities) {

				// UNION ALL keeps duplicate rows, and this SELECT must list the same eleven
				// columns in the same order as the first, since the loop reads them by the first
				// SELECT's column names.
				sbQry.append("UNION ALL ");
				sbQry.append("SELECT REF_E.ENTITY_ID, ");
				sbQry.append("       REF_E.ENTITY_CODE_CD, ");
				sbQry.append("       REF_E.ENTITY_NM, ");
				sbQry.append("       REF_E.PRIMARY_ENTITY_FG, ");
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
				sbQry.append("AND    E.ENTITY_ID = RE.ENTITY_ID ");
				sbQry.append("AND    EFV.ENTITY_ID = RE.ENTITY_ID ");
				sbQry.append("AND    EFV.ENTITY_ROW_ID = RE.ENTITY_ROW_ID ");
				sbQry.append("AND    EF.ENTITY_ID = E.ENTITY_ID ");
				// Only fields not flagged as multiple are followed; EFV.REF_ENTITY_ROW_ID then
				// picks the referenced row, whose key field values are returned tagged with the
				// referring row's data instance, report instance and key-entity flag.
				sbQry.append("AND    (EF.MULTIPLE_FG IS NULL OR EF.MULTIPLE_FG = 0) ");
				sbQry.append("AND    EFRE.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
				sbQry.append("AND    REF_E.ENTITY_ID = EFRE.REF_ENTITY_ID ");
				sbQry.append("AND    EFV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
				sbQry.append("AND    REF_EFV.ENTITY_ID = REF_E.ENTITY_ID ");
				sbQry.append("AND    REF_EFV.ENTITY_ROW_ID = EFV.REF_ENTITY_ROW_ID ");
				sbQry.append("AND    REF_EFV.ENTITY_FIELD_ID = REF_EF.ENTITY_FIELD_ID ");
				sbQry.append("AND    REF_EF.ENTITY_ID = REF_E.ENTITY_ID ");
				sbQry.append("AND    REF_EF.IS_KEY_FG <> 0");

			}

			ps = new LoggableStatement(tid, dbCon, sbQry.toString());

			// A non-numeric reportInstanceID makes parseInt throw NumberFormatException, which
			// neither catch block handles, so it reaches the caller after finally closes the
			// statement.
			int iReportInstanceId = Integer.parseInt(reportInstanceID);
			
			// Placeholders are 1-based and filled strictly in text order: without referenced
			// entities counter runs 1 to 5, with them 1 to 14, ending at 15.
			int counter = 1;
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setInt(counter++, iReportInstanceId);	

			if (includeReferencedEntities) {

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

			rs = ps.executeQuery();

			while (rs.next()) {
				reportEntityInstance = new ReportEntityInstanceData();
				
				reportEntityInstance.setDataInstanceID(rs
						.getInt("DATA_INSTANCE_ID"));
				reportEntityInstance.setEntityID(rs.getInt("ENTITY_ID"));
				reportEntityInstance.setEntityCode(emptyStringToNull(rs
						.getString("ENTITY_CODE_CD")));
				reportEntityInstance.setEntityName(emptyStringToNull(rs
						.getString("ENTITY_NM")));
				reportEntityInstance.setEntityType(rs
						.getInt("PRIMARY_ENTITY_FG"));
				reportEntityInstance.setEntityRowID(rs.getInt("ENTITY_ROW_ID"));
				reportEntityInstance.setKeyEntityFg(rs.getInt("KEY_ENTITY_FG"));
				reportEntityInstance.setReportInstID(rs
						.getInt("REPORT_INSTANCE_ID"));
				reportEntityInstance.setEntityValue(VRMUtility
						.convertClobToString(rs.getClob("VALUE_UN")));
				reportEntityInstance.setStrEntityDisplayFormat(rs
						.getString("DISPLAY_FORMAT_NM"));
				reportEntityInstance.setStrEntityDataType(emptyStringToNull(rs
						.getString("DATA_TYPE_CD")));

				// Rows are added in result set order; the SQL has no ORDER BY, so that order is
				// whatever the database returns.
				RprtEntityLD.addEntityInstData(reportEntityInstance);
				reportEntityInstance = null;
				bRecordFoundFlag = true;
			}

			// Closing here and nulling the references keeps finally from closing them again;
			// finally only closes what an exception left open.
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			if (!bRecordFoundFlag) {
				logManager.info(VRMUtility.getTenancyPrefix(tid)
						+ "NO ENTITIES PRESENT FOR REPORT INSTANCE");
			}

		} catch (SQLException e) {
			// SQL failures are logged with SQL state and vendor code, then rethrown as a
			// VermilionFatalException with code 10, so callers never see a raw SQLException.
			logManager.error(VRMUtility.getTenancyPrefix(tid) 
					+ "SQLException in: "
					+ "findByCriteria() method of "
					+ "com.tordanor.vrs.rg.db.ReportEntityInstanceDAO "
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: " + e.getErrorCode(), e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in findByCriteria() method of "
					+ "com.tordanor.vrs.rg.db.ReportEntityInstanceDAO."
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: " + e.getErrorCode(),
					10);

		} catch (IOException e) {
			// An IOException from any call in the try block is likewise wrapped as a fatal
			// exception with code 10, keeping the cause.
			logManager.error(VRMUtility.getTenancyPrefix(tid) 
					+ "IOException in findByCriteria()", e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)
					+ "IOException in findByCriteria()", 10, e);
		} finally {
			// Close failures are ignored so they cannot replace an exception already leaving the
			// try block.
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException se) {
				}
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException se) {
				}
		}

		return RprtEntityLD;

	}

}

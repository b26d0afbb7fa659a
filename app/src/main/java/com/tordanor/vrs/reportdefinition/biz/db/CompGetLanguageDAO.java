/*
 * Reads the key and description values of the entity whose PRIMARY_ENTITY_FG is 3 and returns them
 * sorted. One self-join query pairs each entity row's key-field value with its description-field
 * value. Both values are stored as CLOBs and converted to strings. Rows become RDEntityData, are
 * sorted with RDEntityDataComparator, and are copied into a ViewCompListData. SQL and CLOB-read
 * errors become VermilionFatalException with code 10.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.reportdefinition.biz.data.RDEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.RDEntityDataComparator;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompGetLanguageDAO extends AbstractRelationalDAO {
	private static Log logManager = LogFactory.getLog(CompGetLanguageDAO.class);

	public CompGetLanguageDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);

	}

	public ViewCompListData findByCriteria(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement psGetEntityLang = null;
		ResultSet rsGetEntityLang = null;
		RDEntityData entityLang = null;
		List<RDEntityData> rdEntityResults = new ArrayList<RDEntityData>();
		ViewCompListData langList = new ViewCompListData();
	
		try {
			
			StringBuilder sbQry = new StringBuilder();
			// TEFK/TEFVA pick the key field and its value, TEFD/TEFVB pick the description field
			// and its value, and ENTITY_ROW_ID ties both values to the same entity row. The
			// subquery is compared with =, so it must return at most one entity, or the database
			// raises an error that surfaces as SQLException.
			sbQry.append("SELECT TEFVA.VALUE_UN AS KEYVALUE, ");
			sbQry.append("       TEFVB.VALUE_UN  AS DESCVAL ");
			sbQry.append("FROM   TBL_ENTITY_FIELD TEFK, ");
			sbQry.append("       TBL_ENTITY_FIELD_VALUE TEFVA, ");
			sbQry.append("       TBL_ENTITY_FIELD TEFD, ");
			sbQry.append("       TBL_ENTITY_FIELD_VALUE TEFVB ");
			sbQry.append("WHERE  TEFK.TID = ? "); 
			sbQry.append("AND    TEFVA.TID = ? "); 
			sbQry.append("AND    TEFD.TID = ? "); 
			sbQry.append("AND    TEFVB.TID = ? "); 
			sbQry.append("AND    TEFVA.ENTITY_ROW_ID = TEFVB.ENTITY_ROW_ID ");
			sbQry.append("AND    TEFVA.ENTITY_ID = TEFK.ENTITY_ID ");
			sbQry.append("AND    TEFK.ENTITY_FIELD_ID=TEFVA.ENTITY_FIELD_ID ");
			sbQry.append("AND    TEFK.IS_KEY_FG = 1 ");
			sbQry.append("AND    TEFK.ENTITY_ID = TEFD.ENTITY_ID ");
			sbQry.append("AND    TEFVB.ENTITY_ID = TEFD.ENTITY_ID ");
			sbQry.append("AND    TEFD.ENTITY_FIELD_ID = TEFVB.ENTITY_FIELD_ID ");
			sbQry.append("AND    TEFD.IS_DESCRIPTION_FG = 1 ");
			sbQry.append("AND    TEFK.ENTITY_ID = ");
			sbQry.append("   (SELECT ENTITY_ID ");
			sbQry.append("    FROM   TBL_ENTITY ");
			sbQry.append("    WHERE  TID = ? ");
			sbQry.append("    AND    PRIMARY_ENTITY_FG = ?)");

			psGetEntityLang = new LoggableStatement( tid, dbCon, sbQry.toString());
	
			// Six binds in ? order: the four table tids, the subquery's tid, then the flag value
			// 3.
			int counter = 1;
            psGetEntityLang.setInt(counter++, tid);
            psGetEntityLang.setInt(counter++, tid);
            psGetEntityLang.setInt(counter++, tid);
            psGetEntityLang.setInt(counter++, tid);
            psGetEntityLang.setInt(counter++, tid);
            psGetEntityLang.setInt(counter++, 3);
			boolean bRecordFoundFlag = true;
			rsGetEntityLang = psGetEntityLang.executeQuery();
			while (rsGetEntityLang.next()) {
	
				entityLang = new RDEntityData();
				// VRMUtility.convertClobToString can throw IOException, which is handled by the
				// second catch.
				Clob clResultsetKey = rsGetEntityLang.getClob("KEYVALUE");
				entityLang.setEntityValue(VRMUtility
						.convertClobToString(clResultsetKey));
				Clob clResultsetDesc = rsGetEntityLang.getClob("DESCVAL");
				entityLang.setEntityDescription(VRMUtility
						.convertClobToString(clResultsetDesc));
				rdEntityResults.add(entityLang);
				bRecordFoundFlag = true;
			}
			// Closed and nulled before sorting so the finally block skips them.
			rsGetEntityLang.close();
			rsGetEntityLang = null;
			psGetEntityLang.close();
			psGetEntityLang = null;
	
			// Order comes only from RDEntityDataComparator. With no rows, langList is returned
			// empty.
			if (rdEntityResults != null && rdEntityResults.size() > 0) {
				Collections.sort(rdEntityResults, new RDEntityDataComparator());
				Iterator<RDEntityData> iterator = rdEntityResults.iterator();
				while (iterator.hasNext()) {
					RDEntityData element = iterator.next();
					langList.add(element);
				}
			}
			if (!bRecordFoundFlag) {
				logManager.info(VRMUtility.getTenancyPrefix(tid)
						+ "VermilionNonFatalException in:CompGetLanguageDAO"
						+ " findByCriteria()" + "No Record Found  ");
				throw new VermilionNonFatalException(
						VRMUtility.getTenancyPrefix(tid)
								+ "Error while getting record ."
								+ " No record found",
						8504);
	
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "SQLException in: findByCriteria() method of"
					+ "com.tordanor.vrs.wf.biz.db.CompGetLanguageDAO"
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: " + e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in findByCriteria() method of "
					+ "com.tordanor.vrs.wf.biz.db.CompGetLanguageDAO."
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: " + e.getErrorCode(),
					10);
	
		} catch (IOException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid)
					+ "IOException in: findByCriteria() method of"
					+ "com.tordanor.vrs.reportdefinition.biz.db.CompGetLanguageDAO"
					+ "Error Message: " + e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL Error while in findByCriteria() method"
					+ " in CompGetLanguageDAO"
					+ "of com.tordanor.vrs.reportdefinition.biz.db.CompGetLanguageDAO"
					+ " Error Message =>" + e.getMessage()
					+ "Error stack trace : [" + e.getStackTrace() + "]",
					10);
		} finally {
			// Close failures are ignored so they cannot hide an exception already thrown.
			if (rsGetEntityLang != null) {
				try {
					rsGetEntityLang.close();
				} catch (SQLException se) {
	
				}
			}
			
			if (psGetEntityLang != null) {
				try {
					psGetEntityLang.close();
				} catch (SQLException se) {
	
				}
			}
	
		}
		return langList;
	}
}

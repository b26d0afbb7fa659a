/*
 * Builds an HTML summary of selected entities for the audit trail, with one "name: value" line per
 * entity. findByCriteria reads the selections either from a ViewDataInputListData map or from a
 * ReportEntityInstanceListData list. A selection with a positive row id is resolved through two
 * description queries, and the second runs only when the first finds nothing. A selection without
 * a row id gets only its entity name and keeps the value it was given. Results are gathered in a
 * map keyed by entity name, then written in name order, HTML-encoded, joined with <BR>, with any
 * trailing zero time removed by trimZeroTime.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This Data Access Object builds a description of selected entities from
 * their names and description values.
 */
public class AuditTrailEntitySelectionDescDAO extends AbstractRelationalDAO {

	private static Log log = LogFactory.getLog(AuditTrailEntitySelectionDescDAO.class);

	/**
	 * @param dbCon
	 *            the database connection.
	 */
	public AuditTrailEntitySelectionDescDAO(Connection dbCon)
			throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Finds entity descriptions given selection criteria or report input
	 * parameters.
	 */
	public String findByCriteria(int tid, Object arg)
			throws VermilionFatalException, VermilionNonFatalException {
		// Returns an empty string when arg is neither supported type or when no selection
		// resolves; the three statements are still prepared and closed in that case. tid is bound
		// into every tenancy column of each query, so a selection is only matched within that
		// tenancy.
		String methodName = "findByCriteria()";
		log.debug("Entering method " + methodName + ".");

		String strName = null;
		String strDesc = null;
		String strEntityId = null;
		String strValue = null;
		int iEntityId;
		int iRowId;
		int iCounter;

		// Keyed by entity name, so two selections that resolve to the same name keep only the
		// value put last. A HashMap has no order, which is why the keys are sorted before output.
		HashMap<String, String> descMap = new HashMap<String, String>();
		ViewDataEntityInfo entityInfo = null;
		ReportEntityInstanceData reportEntityInfo = null;

		StringBuilder buf = new StringBuilder();
		LoggableStatement psEntity = null;
		LoggableStatement psEntityDesc = null;
		LoggableStatement psRefEntityDesc = null;
		ResultSet rsEntity = null;
		ResultSet rsEntityDesc = null;

		// Name-only lookup with two parameters: 1 is the tenancy and 2 is the entity id.
		String sbQueryEntity = new String(
				"SELECT E.ENTITY_NM FROM TBL_ENTITY E WHERE E.TID = ? AND E.ENTITY_ID = ?");

		// Direct description lookup with five parameters: 1 to 3 are the tenancy for E, DESC_EF
		// and DESC_EFV, 4 is the entity id and 5 is the row id. It returns that row's values for
		// fields flagged IS_DESCRIPTION_FG. The NOT EXISTS clause drops any value whose
		// REF_ENTITY_ID names an existing entity, which leaves those values to the reference
		// query.
		String sbQueryEntityDesc = new String(
				"SELECT E.ENTITY_NM, DESC_EFV.VALUE_UN"
						+ " FROM TBL_ENTITY E, TBL_ENTITY_FIELD DESC_EF, TBL_ENTITY_FIELD_VALUE DESC_EFV"
						+ " WHERE E.TID = ?"
						+ " AND DESC_EF.TID = ?"
						+ " AND DESC_EFV.TID = ?"
						+ " AND E.ENTITY_ID = ?"
						+ " AND DESC_EFV.ENTITY_ID = E.ENTITY_ID"
						+ " AND DESC_EFV.ENTITY_ROW_ID = ?"
						+ " AND NOT EXISTS (SELECT NULL"
						+ "                 FROM TBL_ENTITY E2 "
						+ "\t\t\t\tWHERE E2.ENTITY_ID = DESC_EFV.REF_ENTITY_ID)"
						+ " AND DESC_EF.ENTITY_ID = E.ENTITY_ID"
						+ " AND DESC_EF.ENTITY_FIELD_ID = DESC_EFV.ENTITY_FIELD_ID"
						+ " AND DESC_EF.IS_DESCRIPTION_FG <> 0");

		// Reference description lookup with seven parameters: 1 to 5 are the tenancy for the five
		// tables, 6 is the entity id and 7 is the row id. It follows a description value's
		// REF_ENTITY_ID and REF_ENTITY_ROW_ID to the referenced row. It returns that row's own
		// description-flagged value, paired with the selected entity's name.
		String sbQueryRefEntityDesc = new String(
				"SELECT E.ENTITY_NM, REF_EFV.VALUE_UN"
						+ " FROM TBL_ENTITY E, TBL_ENTITY_FIELD DESC_EF, TBL_ENTITY_FIELD_VALUE DESC_EFV, TBL_ENTITY_FIELD REF_EF, TBL_ENTITY_FIELD_VALUE REF_EFV"
						+ " WHERE E.TID = ?" + " AND DESC_EF.TID = ?"
						+ " AND DESC_EFV.TID = ?" + " AND REF_EF.TID = ?"
						+ " AND REF_EFV.TID = ?" + " AND E.ENTITY_ID = ?"
						+ " AND DESC_EFV.ENTITY_ID = E.ENTITY_ID"
						+ " AND DESC_EFV.ENTITY_ROW_ID = ?"
						+ " AND DESC_EF.ENTITY_ID = E.ENTITY_ID"
						+ " AND DESC_EF.ENTITY_FIELD_ID = DESC_EFV.ENTITY_FIELD_ID"
						+ " AND DESC_EF.IS_DESCRIPTION_FG <> 0"
						+ " AND REF_EFV.ENTITY_ID = DESC_EFV.REF_ENTITY_ID"
						+ " AND REF_EFV.ENTITY_ROW_ID = DESC_EFV.REF_ENTITY_ROW_ID"
						+ " AND REF_EF.ENTITY_ID = REF_EFV.ENTITY_ID"
						+ " AND REF_EF.ENTITY_FIELD_ID = REF_EFV.ENTITY_FIELD_ID"
						+ " AND REF_EF.IS_DESCRIPTION_FG <> 0");

		try {
			// Queries.
			psEntity = new LoggableStatement(tid, dbCon, sbQueryEntity);
			psEntityDesc = new LoggableStatement(tid, dbCon, sbQueryEntityDesc);
			psRefEntityDesc = new LoggableStatement(tid,
					dbCon,
					sbQueryRefEntityDesc);

			if (arg instanceof ViewDataInputListData) {
				HashMap<String, ViewDataEntityInfo> entityMap = ((ViewDataInputListData) arg)
						.getSelEntities();
				// Each key is an entity id held as a string; it is converted to int before
				// binding.
				Iterator<String> entityIt = entityMap.keySet().iterator();

				while (entityIt.hasNext()) {
					strEntityId = entityIt.next();
					entityInfo = entityMap.get(strEntityId);
					iRowId = entityInfo.getRowID();
					strValue = entityInfo.getValue();

					// A positive row id means a specific entity row was chosen, so its description
					// is looked up. Zero or negative means only the entity itself was chosen, and
					// the supplied value is shown against its name.
					if (iRowId > 0) {
						strName = null;
						strDesc = null;
						iCounter = 1;

						psEntityDesc.setInt(iCounter++, tid);
						; // TID on TBL_ENTITY.
						psEntityDesc.setInt(iCounter++, tid);
						; // TID on TBL_ENTITY_FIELD.
						psEntityDesc.setInt(iCounter++, tid);
						; // TID on TBL_ENTITY_FIELD_VALUE.
						psEntityDesc
								.setInt(iCounter++, VRMUtility.convertToInt(strEntityId, 0));
						psEntityDesc.setInt(iCounter++, iRowId);
						// Only the first row is read. When an entity has several description
						// fields, just one of them is used, and the query has no ORDER BY to fix
						// which one.
						psEntityDesc.setFetchSize(1);
						rsEntityDesc = psEntityDesc.executeQuery();

						if (rsEntityDesc.next()) {
							strName = emptyStringToNull(rsEntityDesc.getString("ENTITY_NM"));
							strDesc = VRMUtility.convertClobToString(rsEntityDesc.getClob("VALUE_UN"));
						} else {
							// Nothing direct was found, so the reference query is tried. The first
							// result set is closed before rsEntityDesc is reassigned.
							rsEntityDesc.close();

							iCounter = 1;
							psRefEntityDesc.setInt(iCounter++, tid);
							; // TID on TBL_ENTITY.
							psRefEntityDesc.setInt(iCounter++, tid);
							; // TID on TBL_ENTITY_FIELD for DESC_EF.
							psRefEntityDesc.setInt(iCounter++, tid);
							; // TID on TBL_ENTITY_FIELD_VALUE for DESC_EFV.
							psRefEntityDesc.setInt(iCounter++, tid);
							; // TID on TBL_ENTITY_FIELD for REF_EF.
							psRefEntityDesc.setInt(iCounter++, tid);
							; // TID on TBL_ENTITY_FIELD_VALUE for REF_EFV.
							psRefEntityDesc
									.setInt(iCounter++, VRMUtility.convertToInt(strEntityId, 0));
							psRefEntityDesc.setInt(iCounter++, iRowId);
							psRefEntityDesc.setFetchSize(1);
							rsEntityDesc = psRefEntityDesc.executeQuery();

							if (rsEntityDesc.next()) {
								strName = emptyStringToNull(rsEntityDesc.getString("ENTITY_NM"));
								strDesc = VRMUtility.convertClobToString(rsEntityDesc.getClob("VALUE_UN"));
							}
						}

						rsEntityDesc.close();
						rsEntityDesc = null;

						// An entry is kept only when a name came back that is not blank after
						// trimming and a description was found. Otherwise the selection is left
						// out of the output without notice.
						if (strName != null) {
							if ((strName.trim()).length() > 0) {
								if (strDesc != null) {
									descMap.put(strName, strDesc);
								}
							}
						}
					} else {
						iCounter = 1;

						psEntity.setInt(iCounter++, tid);
						; // TID on TBL_ENTITY.
						psEntity.setInt(iCounter++, VRMUtility.convertToInt(strEntityId, 0));
						psEntity.setFetchSize(1);
						rsEntity = psEntity.executeQuery();

						if (rsEntity.next()) {
							strName = emptyStringToNull(rsEntity.getString("ENTITY_NM"));
							// Unlike the row path, the name is only checked for null here, and a
							// non-null strValue is stored exactly as given.
							if (strName != null && strValue != null) {
								descMap.put(strName, strValue);
							}
						}

						rsEntity.close();
						rsEntity = null;
					}
				}
			} else if (arg instanceof ReportEntityInstanceListData) {
				// Follows the same steps as the view branch, but the ids come as ints straight
				// from each ReportEntityInstanceData, in the list's own order.
				Iterator<ReportEntityInstanceData> entityIt = ((ReportEntityInstanceListData) arg)
						.getEntityInstFields().iterator();

				while (entityIt.hasNext()) {
					reportEntityInfo = entityIt.next();
					iEntityId = reportEntityInfo.getEntityID();
					iRowId = reportEntityInfo.getEntityRowID();
					strValue = reportEntityInfo.getEntityValue();

					if (iRowId > 0) {
						strName = null;
						strDesc = null;
						iCounter = 1;

						psEntityDesc.setInt(iCounter++, tid);
						; // TID on TBL_ENTITY.
						psEntityDesc.setInt(iCounter++, tid);
						; // TID on TBL_ENTITY_FIELD.
						psEntityDesc.setInt(iCounter++, tid);
						; // TID on TBL_ENTITY_FIELD_VALUE.
						psEntityDesc.setInt(iCounter++, iEntityId);
						psEntityDesc.setInt(iCounter++, iRowId);
						psEntityDesc.setFetchSize(1);
						rsEntityDesc = psEntityDesc.executeQuery();

						if (rsEntityDesc.next()) {
							strName = emptyStringToNull(rsEntityDesc.getString("ENTITY_NM"));
							strDesc = VRMUtility.convertClobToString(rsEntityDesc.getClob("VALUE_UN"));
						} else {
							rsEntityDesc.close();
							iCounter = 1;

							psRefEntityDesc.setInt(iCounter++, tid);
							; // TID on TBL_ENTITY.
							psRefEntityDesc.setInt(iCounter++, tid);
							; // TID on TBL_ENTITY_FIELD for DESC_EF.
							psRefEntityDesc.setInt(iCounter++, tid);
							; // TID on TBL_ENTITY_FIELD_VALUE for DESC_EFV.
							psRefEntityDesc.setInt(iCounter++, tid);
							; // TID on TBL_ENTITY_FIELD for REF_EF.
							psRefEntityDesc.setInt(iCounter++, tid);
							; // TID on TBL_ENTITY_FIELD_VALUE for REF_EFV.
							psRefEntityDesc.setInt(iCounter++, iEntityId);
							psRefEntityDesc.setInt(iCounter++, iRowId);
							psRefEntityDesc.setFetchSize(1);
							rsEntityDesc = psRefEntityDesc.executeQuery();

							if (rsEntityDesc.next()) {
								strName = emptyStringToNull(rsEntityDesc.getString("ENTITY_NM"));
								strDesc = VRMUtility.convertClobToString(rsEntityDesc.getClob("VALUE_UN"));
							}
						}

						rsEntityDesc.close();
						rsEntityDesc = null;

						if (strName != null) {
							if ((strName.trim()).length() > 0) {
								if (strDesc != null) {
									descMap.put(strName, strDesc);
								}
							}
						}
					} else {
						iCounter = 1;

						psEntity.setInt(iCounter++, tid);
						; // TID on TBL_ENTITY.
						psEntity.setInt(iCounter++, iEntityId);
						psEntity.setFetchSize(1);
						rsEntity = psEntity.executeQuery();

						if (rsEntity.next()) {
							strName = emptyStringToNull(rsEntity.getString("ENTITY_NM"));
							if (strName != null && strValue != null) {
								descMap.put(strName, strValue);
							}
						}

						rsEntity.close();
						rsEntity = null;
					}
				}
			}

			// Sorting the names makes the output order stable. For example, entries named "Region"
			// and "Account" are written as "Account: ...<BR>Region: ...".
			TreeSet<String> sortedKeys = new TreeSet<String>(descMap.keySet());
			Iterator<String> descIt = sortedKeys.iterator();
			strName = null;
			strDesc = null;

			while (descIt.hasNext()) {
				strName = descIt.next();
				strDesc = descMap.get(strName);

				// The separator goes before every entry except the first, so no <BR> is left at
				// the end.
				if (buf.length() > 0) {
					buf.append("<BR>");
				}

				// Name and value are encoded separately, so only the inserted <BR> stays as
				// markup.
				buf.append(VRMUtility.encodeForHTML(strName));
				buf.append(": ");
				buf.append(VRMUtility.encodeForHTML(trimZeroTime(strDesc)));
			}
		} catch (SQLException e) {
			// Both SQLException and IOException are logged and rethrown as VermilionFatalException
			// with code 10, with the tenancy prefix included.
			log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in "
							+ methodName + ". Error Message: " + e.getMessage()
							+ "SQL state: " + e.getSQLState() + "Error code: "
							+ e.getErrorCode(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQLException in " + methodName + ". Error Message: "
					+ e.getMessage() + "SQL state: " + e.getSQLState()
					+ "Error code: " + e.getErrorCode(), 10);
		} catch (IOException e) {
			log.error(VRMUtility.getTenancyPrefix(tid) + "IOException in "
					+ methodName + ". Error Message: " + e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "IOException in " + methodName + ". Error Message: "
					+ e.getMessage(), 10);
		} finally {
			// Close errors are ignored here so they cannot replace an exception already being
			// thrown. The null checks cover a failure before the statements were made, as well as
			// result sets that were already closed and nulled inside the loop.
			if (rsEntity != null) {
				try {
					rsEntity.close();
				} catch (SQLException se) {
				}
			}
			if (rsEntityDesc != null) {
				try {
					rsEntityDesc.close();
				} catch (SQLException se) {
				}
			}
			if (psEntity != null) {
				try {
					psEntity.close();
				} catch (SQLException se) {
				}
			}
			if (psEntityDesc != null) {
				try {
					psEntityDesc.close();
				} catch (SQLException se) {
				}
			}
			if (psRefEntityDesc != null) {
				try {
					psRefEntityDesc.close();
				} catch (SQLException se) {
				}
			}
		}

		log.debug("Exiting method " + methodName + ".");

		return buf.toString();
	}

	/**
	 * Sometimes the time component might be set to zero. Remove it if present
	 * 
	 * @param inString
	 *            the value to trim.
	 * @return the value without a trailing zero time.
	 */
	private String trimZeroTime(String inString) {
		// Only an exact trailing " 00:00:00", leading space included, is removed: "X 00:00:00"
		// becomes "X", while "X 00:00:01" is unchanged. inString must not be null, since endsWith
		// is called on it directly.
		String retVal = inString;
		String strZeroTime = " 00:00:00";

		if (inString.endsWith(strZeroTime)) {
			retVal = inString.substring(0, inString.lastIndexOf(strZeroTime));
		}

		return retVal;
	}
}

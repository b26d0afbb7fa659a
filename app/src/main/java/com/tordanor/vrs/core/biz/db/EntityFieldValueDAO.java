/*
 * Reads entity values over a connection supplied by the caller: the rows of an entity with the
 * value of each field (TBL_ENTITY_ROW, TBL_ENTITY_FIELD_VALUE, TBL_ENTITY_FIELD), the key text of a
 * row (TBL_ENTITY_KEY_VALUES), the rows a multiple-reference field links to
 * (TBL_ENTITY_MULTI_REF_VALUES), the rows whose key matches a typed-in value and the field values
 * of one row named by its id or key; and writes the values of a row, counts its changes (lock
 * count) and removes rows. For an entity with
 * row-level security only the rows that one of the user's roles has an entry for in
 * TBL_ENTITY_ROW_LEVEL_PERM are read, unless the caller asks to ignore row-level security.
 *
 * A multiple-reference value is "rowId~key" for each linked row, joined with "|", e.g.
 * "12~A|7~B".
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldListData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityFieldValueDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(EntityFieldValueDAO.class);

	/** The rows of an entity that one of a user's roles may see. */
	private static final String PERMITTED_ROWS = "SELECT P.ENTITY_ROW_ID FROM TBL_ENTITY_ROW_LEVEL_PERM P, TBL_USER_ROLE U "
			+ "WHERE P.TID = ? AND U.TID = ? AND P.ROLE_ID = U.ROLE_ID AND U.USER_ID = ? AND P.ENTITY_ID = ? ";

	public EntityFieldValueDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	private VermilionFatalException sqlError(int tid, String method, SQLException e) {
		logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLError in EntityFieldValueDAO." + method + "() " + e.getMessage(), e);
		return new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in EntityFieldValueDAO." + method + "(). "
				+ "Error Message: " + e.getMessage()
				+ "SQL state: " + e.getSQLState()
				+ "Error code: " + e.getErrorCode(), e.getErrorCode());
	}

	/** Whether the entity has row-level security. */
	private boolean isRowLevelSecurity(int tid, int entityId) throws SQLException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon,
					"SELECT ALLOW_ROW_LEVEL_SECURITY_FG FROM TBL_ENTITY WHERE TID = ? AND ENTITY_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, entityId);
			rs = ps.executeQuery();
			return rs.next() && rs.getInt("ALLOW_ROW_LEVEL_SECURITY_FG") == 1;
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * The rows of the entity that query.getCompId() names, each with the values of all its fields.
	 * query.getEntityRowIds() limits the rows when it holds ids other than 0. Row-level security
	 * applies to query.getUserId() unless query.getIgnoreRowLevelSecurity() is set.
	 */
	public EntityFieldValueListData findByCriteria(int tid, EntityFieldQueryData query)
			throws VermilionFatalException, VermilionNonFatalException {
		logManager.debug("Entering method findByCriteria()");

		EntityFieldValueListData fieldValuesLD = new EntityFieldValueListData();
		LoggableStatement psRows = null;
		LoggableStatement psValues = null;
		ResultSet rsRows = null;
		ResultSet rsValues = null;
		int entityId = query.getCompId();

		try {
			boolean applySecurity = !query.getIgnoreRowLevelSecurity() && isRowLevelSecurity(tid, entityId);

			ArrayList<Integer> rowIds = new ArrayList<Integer>();
			if (query.getEntityRowIds() != null) {
				for (int rowId : query.getEntityRowIds()) {
					if (rowId != 0) {
						rowIds.add(rowId);
					}
				}
			}

			StringBuilder buf = new StringBuilder();
			buf.append("SELECT R.ENTITY_ROW_ID, R.LOCKCOUNT FROM TBL_ENTITY_ROW R ");
			buf.append("WHERE R.TID = ? AND R.ENTITY_ID = ? ");
			if (rowIds.size() > 0) {
				buf.append("AND R.ENTITY_ROW_ID IN (").append(preparePlaceHolders(rowIds.size())).append(") ");
			}
			if (applySecurity) {
				buf.append("AND R.ENTITY_ROW_ID IN (").append(PERMITTED_ROWS).append(") ");
			}
			buf.append("ORDER BY R.ENTITY_ROW_ID");

			psRows = new LoggableStatement(tid, dbCon, buf.toString());
			int iCounter = 1;
			psRows.setInt(iCounter++, tid);
			psRows.setInt(iCounter++, entityId);
			for (Integer rowId : rowIds) {
				psRows.setInt(iCounter++, rowId);
			}
			if (applySecurity) {
				psRows.setInt(iCounter++, tid);
				psRows.setInt(iCounter++, tid);
				psRows.setInt(iCounter++, query.getUserId());
				psRows.setInt(iCounter++, entityId);
			}
			rsRows = psRows.executeQuery();

			psValues = new LoggableStatement(tid, dbCon,
					"SELECT EF.ENTITY_FIELD_ID, EF.FIELD_NM, EF.DATA_TYPE_CD, EF.DISPLAY_FORMAT_NM, EF.IS_KEY_FG, "
					+ "EF.IS_DESCRIPTION_FG, EF.SECONDARY_KEY_FG, EF.MULTIPLE_FG, FV.VALUE_UN, FV.REF_ENTITY_ID, "
					+ "FV.REF_ENTITY_FIELD_ID, FV.REF_ENTITY_ROW_ID, FV.MODIFIEDBY_ID, FV.LOCKCOUNT "
					+ "FROM TBL_ENTITY_FIELD_VALUE FV, TBL_ENTITY_FIELD EF "
					+ "WHERE FV.TID = ? AND FV.ENTITY_ID = ? AND FV.ENTITY_ROW_ID = ? "
					+ "AND EF.TID = FV.TID AND EF.ENTITY_FIELD_ID = FV.ENTITY_FIELD_ID "
					+ "ORDER BY EF.SEQUENCE_NB");

			int totalFields = 0;
			while (rsRows.next()) {
				int rowId = rsRows.getInt("ENTITY_ROW_ID");
				EntityRowData rowData = new EntityRowData();
				rowData.setCompId(rowId);
				rowData.setLockCount(rsRows.getInt("LOCKCOUNT"));

				iCounter = 1;
				psValues.setInt(iCounter++, tid);
				psValues.setInt(iCounter++, entityId);
				psValues.setInt(iCounter++, rowId);
				rsValues = psValues.executeQuery();

				EntityFieldListData fieldsLD = new EntityFieldListData();
				while (rsValues.next()) {
					EntityFieldData fieldData = new EntityFieldData();
					fieldData.setTid(tid);
					fieldData.setEntityID(entityId);
					fieldData.setEntityRowId(String.valueOf(rowId));
					fieldData.setCompId(rsValues.getInt("ENTITY_FIELD_ID"));
					fieldData.setFieldId(rsValues.getInt("ENTITY_FIELD_ID"));
					fieldData.setCompName(emptyStringToNull(rsValues.getString("FIELD_NM")));
					fieldData.setDataType(emptyStringToNull(rsValues.getString("DATA_TYPE_CD")));
					fieldData.setDisplayFormat(emptyStringToNull(rsValues.getString("DISPLAY_FORMAT_NM")));
					String value = VRMUtility.convertClobToString(rsValues.getClob("VALUE_UN"));
					// a value of a single space is stored for an empty value
					fieldData.setValue(value == null || value.equals(" ") ? "" : value);
					fieldData.setReferenceEntityID(rsValues.getInt("REF_ENTITY_ID"));
					fieldData.setRefEntityFldID(rsValues.getInt("REF_ENTITY_FIELD_ID"));
					fieldData.setRefEntitytRowID(rsValues.getInt("REF_ENTITY_ROW_ID"));
					fieldData.setMultipleRef(rsValues.getInt("MULTIPLE_FG") != 0);
					fieldData.setSecondaryKey(rsValues.getInt("SECONDARY_KEY_FG") != 0);
					fieldData.setUserId(rsValues.getInt("MODIFIEDBY_ID"));
					fieldData.setLockCount(rsValues.getInt("LOCKCOUNT"));
					if (rsValues.getInt("IS_KEY_FG") != 0) {
						fieldData.setKeyField(true);
						rowData.setKeyFieldData(fieldData);
					}
					if (rsValues.getInt("IS_DESCRIPTION_FG") != 0) {
						fieldData.setDescField(true);
						rowData.setDescFieldData(fieldData);
					}
					fieldsLD.addFieldData(fieldData);
				}
				close(rsValues);
				rsValues = null;

				fieldValuesLD.setFieldValuesOf(rowId, fieldsLD);
				fieldValuesLD.addEntityRow(rowId, rowData);
				totalFields = fieldsLD.getSize();
			}
			fieldValuesLD.setTotalFields(totalFields);
			if (fieldValuesLD.getTotalRows() > 0) {
				fieldValuesLD.sortAllRows();
			}
			logManager.debug("Exiting method findByCriteria()");
			return fieldValuesLD;
		} catch (SQLException e) {
			throw sqlError(tid, "findByCriteria", e);
		} catch (IOException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "IOException in EntityFieldValueDAO.findByCriteria() " + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "IOException in EntityFieldValueDAO.findByCriteria(). "
					+ e.getMessage(), 15103);
		} finally {
			close(rsValues);
			close(psValues);
			close(rsRows);
			close(psRows);
		}
	}

	/**
	 * The key text of an entity row; null when the row has none.
	 */
	public String getKeyForEntityRow(int tid, int entityRowId) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon,
					"SELECT KEY_VALUE_TX FROM TBL_ENTITY_KEY_VALUES WHERE TID = ? AND ENTITY_ROW_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, entityRowId);
			rs = ps.executeQuery();
			return rs.next() ? emptyStringToNull(rs.getString("KEY_VALUE_TX")) : null;
		} catch (SQLException e) {
			throw sqlError(tid, "getKeyForEntityRow", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * The rows a multiple-reference field value of an entity row links to, as "rowId~key" joined
	 * with "|" in key order.
	 *
	 * @param checkRowLevelSecurity leave out linked rows of an entity with row-level security that
	 *            none of the user's roles may see
	 */
	public String getMultiRefValue(int tid, int entityId, int entityRowId, int entityFieldId, int userId,
			boolean checkRowLevelSecurity) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT M.ENTITY_LINK_ROW_ID, KV.KEY_VALUE_TX ");
		buf.append("FROM   TBL_ENTITY_MULTI_REF_VALUES M, TBL_ENTITY_KEY_VALUES KV, TBL_ENTITY E ");
		buf.append("WHERE  M.TID = ? AND M.ENTITY_ID = ? AND M.ENTITY_ROW_ID = ? AND M.ENTITY_FIELD_ID = ? ");
		buf.append("AND    KV.TID = M.TID AND KV.ENTITY_ID = M.ENTITY_LINK_ID AND KV.ENTITY_ROW_ID = M.ENTITY_LINK_ROW_ID ");
		buf.append("AND    E.TID = M.TID AND E.ENTITY_ID = M.ENTITY_LINK_ID ");
		if (checkRowLevelSecurity) {
			buf.append("AND   (E.ALLOW_ROW_LEVEL_SECURITY_FG <> 1 OR M.ENTITY_LINK_ROW_ID IN ");
			buf.append("      (SELECT P.ENTITY_ROW_ID FROM TBL_ENTITY_ROW_LEVEL_PERM P, TBL_USER_ROLE U ");
			buf.append("       WHERE P.TID = M.TID AND U.TID = M.TID AND P.ROLE_ID = U.ROLE_ID AND U.USER_ID = ? ");
			buf.append("       AND P.ENTITY_ID = M.ENTITY_LINK_ID)) ");
		}
		buf.append("ORDER BY KV.KEY_VALUE_TX");
		try {
			ps = new LoggableStatement(tid, dbCon, buf.toString());
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, entityId);
			ps.setInt(iCounter++, entityRowId);
			ps.setInt(iCounter++, entityFieldId);
			if (checkRowLevelSecurity) {
				ps.setInt(iCounter++, userId);
			}
			rs = ps.executeQuery();
			StringBuilder value = new StringBuilder();
			while (rs.next()) {
				if (value.length() > 0) {
					value.append("|");
				}
				value.append(rs.getInt("ENTITY_LINK_ROW_ID")).append("~").append(rs.getString("KEY_VALUE_TX"));
			}
			return value.toString();
		} catch (SQLException e) {
			throw sqlError(tid, "getMultiRefValue", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * With a field id (fieldData.getRefEntityFldID()): the rows whose key text equals the typed-in
	 * value of fieldData, in the entity of that field, each as an EntityFieldData holding the entity
	 * id as its comp id, the row id, the key text and the last modifier. Without one, fieldData's
	 * comp id is the entity and its value the key text, or else getRefEntitytRowID() the row: the
	 * values of each field of that row (as findByCriteria reads them), with the entity name.
	 */
	public ArrayList<EntityFieldData> findUsingEntityFieldData(int tid, EntityFieldData fieldData)
			throws VermilionFatalException, VermilionNonFatalException {
		ArrayList<EntityFieldData> rows = new ArrayList<EntityFieldData>();
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			if (fieldData.getRefEntityFldID() <= 0) {
				ps = new LoggableStatement(tid, dbCon, "SELECT R.ENTITY_ROW_ID, E.ENTITY_NM FROM TBL_ENTITY_ROW R, TBL_ENTITY E "
						+ "WHERE R.TID = ? AND R.ENTITY_ID = ? AND E.TID = R.TID AND E.ENTITY_ID = R.ENTITY_ID "
						+ "AND (R.ENTITY_ROW_ID = ? OR R.ENTITY_ROW_ID IN (SELECT KV.ENTITY_ROW_ID FROM TBL_ENTITY_KEY_VALUES KV "
						+ "WHERE KV.TID = R.TID AND KV.ENTITY_ID = R.ENTITY_ID AND KV.KEY_VALUE_TX = ?))");
				ps.setInt(1, tid);
				ps.setInt(2, fieldData.getCompId());
				ps.setInt(3, fieldData.getValue() == null ? fieldData.getRefEntitytRowID() : 0);
				ps.setString(4, fieldData.getValue());
				rs = ps.executeQuery();
				while (rs.next()) {
					EntityFieldQueryData query = new EntityFieldQueryData();
					query.setCompId(fieldData.getCompId());
					query.setEntityRowIds(new int[] { rs.getInt("ENTITY_ROW_ID") });
					query.setIgnoreRowLevelSecurity(true);
					for (EntityFieldData field : findByCriteria(tid, query).getFieldValuesOf(rs.getInt("ENTITY_ROW_ID")).getAllRows()) {
						field.setEntityName(rs.getString("ENTITY_NM"));
						rows.add(field);
					}
				}
				return rows;
			}
			ps = new LoggableStatement(tid, dbCon,
					"SELECT KV.ENTITY_ID, KV.ENTITY_ROW_ID, KV.KEY_VALUE_TX, KV.MODIFIEDBY_ID "
					+ "FROM TBL_ENTITY_FIELD EF, TBL_ENTITY_KEY_VALUES KV "
					+ "WHERE EF.TID = ? AND EF.ENTITY_FIELD_ID = ? "
					+ "AND KV.TID = EF.TID AND KV.ENTITY_ID = EF.ENTITY_ID AND KV.KEY_VALUE_TX = ? "
					+ "ORDER BY KV.ENTITY_ROW_ID");
			ps.setInt(1, tid);
			ps.setInt(2, fieldData.getRefEntityFldID());
			ps.setString(3, fieldData.getValue());
			rs = ps.executeQuery();
			while (rs.next()) {
				EntityFieldData row = new EntityFieldData();
				row.setCompId(rs.getInt("ENTITY_ID"));
				row.setEntityID(rs.getInt("ENTITY_ID"));
				row.setEntityRowId(String.valueOf(rs.getInt("ENTITY_ROW_ID")));
				row.setValue(rs.getString("KEY_VALUE_TX"));
				row.setUserId(rs.getInt("MODIFIEDBY_ID"));
				rows.add(row);
			}
			return rows;
		} catch (SQLException e) {
			throw sqlError(tid, "findUsingEntityFieldData", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * The rows of the entity by their key text.
	 */
	public LinkedHashMap<String, Integer> findKeys(int tid, int entityId) throws VermilionFatalException {
		LinkedHashMap<String, Integer> keys = new LinkedHashMap<String, Integer>();
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT KEY_VALUE_TX, ENTITY_ROW_ID FROM TBL_ENTITY_KEY_VALUES "
					+ "WHERE TID = ? AND ENTITY_ID = ? ORDER BY ENTITY_ROW_ID");
			ps.setInt(1, tid);
			ps.setInt(2, entityId);
			rs = ps.executeQuery();
			while (rs.next()) {
				keys.put(rs.getString("KEY_VALUE_TX"), rs.getInt("ENTITY_ROW_ID"));
			}
			return keys;
		} catch (SQLException e) {
			throw sqlError(tid, "findKeys", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * Writes the given field values of a row (comp id the field), with their references; the key
	 * text follows the value of the key field. An empty value is stored as a single space.
	 */
	public void store(int tid, int entityId, int rowId, int keyFieldId, int userId, EntityFieldListData fields) throws VermilionFatalException {
		LoggableStatement psUpdate = null;
		LoggableStatement psInsert = null;
		LoggableStatement psKey = null;
		try {
			psUpdate = new LoggableStatement(tid, dbCon, "UPDATE TBL_ENTITY_FIELD_VALUE SET VALUE_UN = ?, REF_ENTITY_ID = ?, "
					+ "REF_ENTITY_ROW_ID = ?, MODIFIEDBY_ID = ?, UPT_DT = " + getSQLFuncFormatDate() + ", LOCKCOUNT = LOCKCOUNT + 1 "
					+ "WHERE TID = ? AND ENTITY_ID = ? AND ENTITY_ROW_ID = ? AND ENTITY_FIELD_ID = ?");
			psInsert = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_ENTITY_FIELD_VALUE (VALUE_UN, REF_ENTITY_ID, "
					+ "REF_ENTITY_ROW_ID, MODIFIEDBY_ID, UPT_DT, TID, ENTITY_ID, ENTITY_ROW_ID, ENTITY_FIELD_ID, LOCKCOUNT) "
					+ "VALUES (?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ?, ?, ?, ?, 0)");
			for (EntityFieldData field : fields.getAllRows()) {
				String value = field.getValue() == null || field.getValue().length() == 0 ? " " : field.getValue();
				LoggableStatement ps = psUpdate;
				for (int pass = 0; pass < 2; pass++) {
					int i = 1;
					ps.setString(i++, value);
					ps.setInt(i++, field.getReferenceEntityID());
					ps.setInt(i++, field.getRefEntitytRowID());
					ps.setInt(i++, userId);
					ps.setString(i++, VRMUtility.getCurrentDate());
					ps.setInt(i++, tid);
					ps.setInt(i++, entityId);
					ps.setInt(i++, rowId);
					ps.setInt(i++, field.getCompId());
					if (ps.executeUpdate() > 0) {
						break;
					}
					ps = psInsert;
				}
				if (field.getCompId() == keyFieldId) {
					psKey = new LoggableStatement(tid, dbCon, "UPDATE TBL_ENTITY_KEY_VALUES SET KEY_VALUE_TX = ?, MODIFIEDBY_ID = ? "
							+ "WHERE TID = ? AND ENTITY_ID = ? AND ENTITY_ROW_ID = ?");
					psKey.setString(1, value.length() > 255 ? value.substring(0, 254) : value);
					psKey.setInt(2, userId);
					psKey.setInt(3, tid);
					psKey.setInt(4, entityId);
					psKey.setInt(5, rowId);
					psKey.executeUpdate();
				}
			}
		} catch (SQLException e) {
			throw sqlError(tid, "store", e);
		} finally {
			close(psUpdate);
			close(psInsert);
			close(psKey);
		}
	}

	/**
	 * Counts a change of the row (its lock count, also in row); with checkConcurrency a row whose
	 * stored lock count is no longer the one row was read with is refused.
	 */
	public void countChange(int tid, int entityId, EntityRowData row, boolean checkConcurrency) throws VermilionFatalException, VermilionNonFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_ENTITY_ROW SET LOCKCOUNT = LOCKCOUNT + 1 WHERE TID = ? AND ENTITY_ID = ? "
					+ "AND ENTITY_ROW_ID = ?" + (checkConcurrency ? " AND LOCKCOUNT = ?" : ""));
			ps.setInt(1, tid);
			ps.setInt(2, entityId);
			ps.setInt(3, row.getCompId());
			if (checkConcurrency) {
				ps.setInt(4, row.getLockCount());
			}
			if (ps.executeUpdate() == 0 && checkConcurrency) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "[EntityFieldValueDAO.countChange] CONCURRENCY ERROR: "
						+ "Entity row update failed... Entity row = [" + row.getCompId() + "] ", 9);
			}
			row.setLockCount(row.getLockCount() + 1);
		} catch (SQLException e) {
			throw sqlError(tid, "countChange", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Removes a row of the entity with its values, key, links and row permissions.
	 */
	public void removeRow(int tid, int entityId, int rowId) throws VermilionFatalException {
		String[] tables = { "TBL_ENTITY_FIELD_VALUE", "TBL_ENTITY_MULTI_REF_VALUES", "TBL_ENTITY_ROW_LEVEL_PERM", "TBL_ENTITY_KEY_VALUES", "TBL_ENTITY_ROW" };
		LoggableStatement ps = null;
		try {
			for (String table : tables) {
				ps = new LoggableStatement(tid, dbCon, "DELETE FROM " + table + " WHERE TID = ? AND ENTITY_ID = ? AND ENTITY_ROW_ID = ?");
				ps.setInt(1, tid);
				ps.setInt(2, entityId);
				ps.setInt(3, rowId);
				ps.executeUpdate();
				close(ps);
			}
		} catch (SQLException e) {
			throw sqlError(tid, "removeRow", e);
		} finally {
			close(ps);
		}
	}
}

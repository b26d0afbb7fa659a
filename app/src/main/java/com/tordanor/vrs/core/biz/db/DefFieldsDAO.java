/*
 * Reads the field definitions of one entity (TBL_ENTITY_FIELD) in sequence order, with the entity
 * each reference field points at (TBL_ENTITY_FLD_REF_ENTITY), over a connection supplied by the
 * caller; and stores new, changed and removed field definitions the same way.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.DefineFieldsListData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A DAO that works on the connection given to its constructor (kept by AbstractRelationalDAO as
 * dbCon) and closes every statement and result set it opens. It never commits or rolls back, so a
 * failure partway through a list leaves the earlier fields written on that connection.
 */
public class DefFieldsDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(DefFieldsDAO.class);

	public DefFieldsDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * The fields of the entity whose id entityData carries as its comp id.
	 */
	public DefineFieldsListData findByCriteria(int tid, ViewCompData entityData)
			throws VermilionFatalException, VermilionNonFatalException {
		logManager.debug("Entering method findByCriteria()");

		DefineFieldsListData fieldsLD = new DefineFieldsListData();
		LoggableStatement ps = null;
		ResultSet rs = null;

		// The left outer joins keep fields that have no reference row; for those fields
		// REF_ENTITY_ID and REF_ENTITY_NM come back NULL. Sorting on SEQUENCE_NB puts the list in
		// sequence order. An unknown entity id, or an entity with no fields, gives no rows, so the
		// caller gets an empty list, not null.
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT E.ENTITY_NM, EF.ENTITY_FIELD_ID, EF.SEQUENCE_NB, EF.FIELD_NM, EF.DATA_TYPE_CD, ");
		buf.append("       EF.DISPLAY_FORMAT_NM, EF.IS_KEY_FG, EF.IS_DESCRIPTION_FG, EF.SECONDARY_KEY_FG, ");
		buf.append("       EF.HIDE_FG, EF.MANDATORY_FG, EF.HELP_TX, EF.TAB_NAME, EF.MULTIPLE_FG, ");
		buf.append("       RE.REF_ENTITY_ID, RENT.ENTITY_NM REF_ENTITY_NM ");
		buf.append("FROM   TBL_ENTITY E, TBL_ENTITY_FIELD EF ");
		buf.append("       LEFT OUTER JOIN TBL_ENTITY_FLD_REF_ENTITY RE ");
		buf.append("       ON RE.TID = EF.TID AND RE.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
		buf.append("       LEFT OUTER JOIN TBL_ENTITY RENT ");
		buf.append("       ON RENT.TID = RE.TID AND RENT.ENTITY_ID = RE.REF_ENTITY_ID ");
		buf.append("WHERE  E.TID = ? AND E.ENTITY_ID = ? ");
		buf.append("AND    EF.TID = E.TID AND EF.ENTITY_ID = E.ENTITY_ID ");
		buf.append("ORDER BY EF.SEQUENCE_NB");

		try {
			ps = new LoggableStatement(tid, dbCon, buf.toString());
			// The parameters are bound in placeholder order: tid first, then the entity id from
			// entityData's comp id.
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, entityData.getCompId());
			rs = ps.executeQuery();

			while (rs.next()) {
				EntityFieldMetaData field = new EntityFieldMetaData();
				field.setEntityName(emptyStringToNull(rs.getString("ENTITY_NM")));
				field.setFieldID(rs.getInt("ENTITY_FIELD_ID"));
				field.setOrderNum(rs.getInt("SEQUENCE_NB"));
				field.setFieldName(emptyStringToNull(rs.getString("FIELD_NM")));
				field.setDataType(emptyStringToNull(rs.getString("DATA_TYPE_CD")));
				field.setDisplayFormat(emptyStringToNull(rs.getString("DISPLAY_FORMAT_NM")));
				field.setIsKeyField(rs.getInt("IS_KEY_FG"));
				field.setIsDescField(rs.getInt("IS_DESCRIPTION_FG"));
				field.setiIsSecondaryField(rs.getInt("SECONDARY_KEY_FG"));
				field.setHideFlag(rs.getInt("HIDE_FG"));
				field.setMandatoryFlag(rs.getInt("MANDATORY_FG"));
				field.setHelpText(emptyStringToNull(rs.getString("HELP_TX")));
				field.setTabName(emptyStringToNull(rs.getString("TAB_NAME")));
				field.setIsMultipleRef(rs.getInt("MULTIPLE_FG"));
				// When the field has no reference row, REF_ENTITY_ID is SQL NULL and JDBC getInt
				// returns 0. createRef treats 0 as "no reference", so this data can be passed
				// straight back to store without adding a link.
				field.setRefEntityID(rs.getInt("REF_ENTITY_ID"));
				field.setRefEntityName(emptyStringToNull(rs.getString("REF_ENTITY_NM")));
				fieldsLD.addField(field);
			}

			logManager.debug("Exiting method findByCriteria()");
			return fieldsLD;
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLError in DefFieldsDAO.findByCriteria()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in DefFieldsDAO. "
					+ "Error Message: " + e.getMessage()
					+ "SQL state: " + e.getSQLState()
					+ "Error code: " + e.getErrorCode(), e.getErrorCode());
		} finally {
			// The result set is closed before the statement it came from.
			close(rs);
			close(ps);
		}
	}

	/**
	 * Stores the fields as new fields of the entity, each under the next TBL_ENTITY_FIELD key (set
	 * into the field), with the entity a reference field points at.
	 */
	public void create(int tid, int entityId, int userId, List<EntityFieldMetaData> fields)
			throws VermilionFatalException, VermilionNonFatalException {
		LoggableStatement ps = null;
		LoggableStatement psRef = null;
		try {
			// Parameters 1 to 3 are the new key, tid and entity id. setColumns binds the rest in
			// its own order, from FIELD_NM through the date used for UPT_DT, so the column list
			// here must keep that order. LOCKCOUNT starts at 0.
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_ENTITY_FIELD (ENTITY_FIELD_ID, TID, ENTITY_ID, FIELD_NM, "
					+ "DATA_TYPE_CD, DISPLAY_FORMAT_NM, IS_KEY_FG, IS_DESCRIPTION_FG, SECONDARY_KEY_FG, HIDE_FG, MANDATORY_FG, "
					+ "HELP_TX, TAB_NAME, MULTIPLE_FG, SEQUENCE_NB, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", 0)");
			psRef = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_ENTITY_FLD_REF_ENTITY (ENTITY_FIELD_ID, REF_ENTITY_ID, TID) VALUES (?, ?, ?)");
			// A key is taken per field inside the loop and written back into the caller's object.
			// After the call, each field in the list carries its new id.
			VRSDBKeyGeneratorTableDAO keys = new VRSDBKeyGeneratorTableDAO(dbCon);
			for (EntityFieldMetaData field : fields) {
				field.setFieldID(keys.findByPrimaryKey("TBL_ENTITY_FIELD").intValue());
				int i = 1;
				ps.setInt(i++, field.getFieldID());
				ps.setInt(i++, tid);
				ps.setInt(i++, entityId);
				setColumns(ps, i, field, userId);
				ps.executeUpdate();
				// This runs after the field row is inserted, so the reference row uses the new id.
				createRef(tid, psRef, field);
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLError in DefFieldsDAO.create()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in DefFieldsDAO.create(). "
					+ "Error Message: " + e.getMessage(), e.getErrorCode());
		} finally {
			close(ps);
			close(psRef);
		}
	}

	/**
	 * Stores the changed definitions of the fields (by their ids), with the entity a reference
	 * field points at.
	 */
	public void store(int tid, int userId, List<EntityFieldMetaData> fields) throws VermilionFatalException {
		LoggableStatement ps = null;
		LoggableStatement psRef = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_ENTITY_FIELD SET FIELD_NM = ?, DATA_TYPE_CD = ?, DISPLAY_FORMAT_NM = ?, "
					+ "IS_KEY_FG = ?, IS_DESCRIPTION_FG = ?, SECONDARY_KEY_FG = ?, HIDE_FG = ?, MANDATORY_FG = ?, HELP_TX = ?, TAB_NAME = ?, "
					+ "MULTIPLE_FG = ?, SEQUENCE_NB = ?, MODIFIEDBY_ID = ?, UPT_DT = " + getSQLFuncFormatDate() + ", LOCKCOUNT = LOCKCOUNT + 1 "
					+ "WHERE TID = ? AND ENTITY_FIELD_ID = ?");
			psRef = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_ENTITY_FLD_REF_ENTITY (ENTITY_FIELD_ID, REF_ENTITY_ID, TID) VALUES (?, ?, ?)");
			for (EntityFieldMetaData field : fields) {
				// setColumns starts at 1 and returns 15, so tid and the field id fill the two
				// WHERE placeholders. The update count is not checked: an id with no matching row
				// changes nothing and raises no error.
				int i = setColumns(ps, 1, field, userId);
				ps.setInt(i++, tid);
				ps.setInt(i++, field.getFieldID());
				ps.executeUpdate();
				// The old reference link is deleted and then written again only when refEntityID >
				// 0. Setting refEntityID to 0 therefore drops the reference.
				remove(tid, field.getFieldID(), "TBL_ENTITY_FLD_REF_ENTITY");
				createRef(tid, psRef, field);
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLError in DefFieldsDAO.store()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in DefFieldsDAO.store(). "
					+ "Error Message: " + e.getMessage(), e.getErrorCode());
		} finally {
			close(ps);
			close(psRef);
		}
	}

	/**
	 * Removes the fields with their values, multiple-reference links, referenced entity and field
	 * permissions.
	 */
	public void remove(int tid, List<EntityFieldMetaData> fields) throws VermilionFatalException {
		try {
			for (EntityFieldMetaData field : fields) {
				// Rows in the other four tables that refer to the field are deleted before its
				// TBL_ENTITY_FIELD row, which is deleted last. Every delete is limited to this
				// tid, and a table with no matching rows is not an error.
				for (String table : new String[] { "TBL_ENTITY_FIELD_VALUE", "TBL_ENTITY_MULTI_REF_VALUES", "TBL_ENTITY_FLD_REF_ENTITY",
						"TBL_ENTITY_FIELD_LEVEL_PERM", "TBL_ENTITY_FIELD" }) {
					remove(tid, field.getFieldID(), table);
				}
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLError in DefFieldsDAO.remove()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in DefFieldsDAO.remove(). "
					+ "Error Message: " + e.getMessage(), e.getErrorCode());
		}
	}

	/**
	 * Each call prepares its own statement and closes it even when the delete fails. The table
	 * name is put into the SQL text directly; the callers in this class pass only fixed table
	 * names.
	 */
	private void remove(int tid, int fieldId, String table) throws SQLException {
		LoggableStatement ps = new LoggableStatement(tid, dbCon, "DELETE FROM " + table + " WHERE TID = ? AND ENTITY_FIELD_ID = ?");
		try {
			ps.setInt(1, tid);
			ps.setInt(2, fieldId);
			ps.executeUpdate();
		} finally {
			close(ps);
		}
	}

	/** Sets the field's columns from FIELD_NM to UPT_DT from parameter i on; returns the next. */
	private static int setColumns(LoggableStatement ps, int i, EntityFieldMetaData field, int userId) throws SQLException {
		// The binding order matches the SET order of store's UPDATE and the column order of
		// create's INSERT. Example: starting at 4 binds parameters 4 to 17 and returns 18;
		// starting at 1 returns 15.
		ps.setString(i++, field.getFieldName());
		ps.setString(i++, field.getDataType());
		ps.setString(i++, field.getDisplayFormat());
		ps.setInt(i++, field.getIsKeyField());
		ps.setInt(i++, field.getIsDescField());
		ps.setInt(i++, field.getiIsSecondaryField());
		ps.setInt(i++, field.getHideFlag());
		ps.setInt(i++, field.getMandatoryFlag());
		ps.setString(i++, field.getHelpText());
		ps.setString(i++, field.getTabName());
		ps.setInt(i++, field.getIsMultipleRef());
		ps.setInt(i++, field.getOrderNum());
		ps.setInt(i++, userId);
		// Both create and store stamp UPT_DT from this date string together with the SQL date
		// expression, and MODIFIEDBY_ID with the acting user.
		ps.setString(i++, VRMUtility.getCurrentDate());
		return i;
	}

	private static void createRef(int tid, LoggableStatement psRef, EntityFieldMetaData field) throws SQLException {
		// Only a positive referenced entity id writes a link row; a field with 0 gets none. psRef
		// is shared across the loop, so all three parameters are set again for each field.
		if (field.getRefEntityID() > 0) {
			psRef.setInt(1, field.getFieldID());
			psRef.setInt(2, field.getRefEntityID());
			psRef.setInt(3, tid);
			psRef.executeUpdate();
		}
	}
}

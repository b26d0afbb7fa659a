/*
 * Reads the field definitions of one entity (TBL_ENTITY_FIELD) in sequence order, with the entity
 * each reference field points at (TBL_ENTITY_FLD_REF_ENTITY), over a connection supplied by the
 * caller.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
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

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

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
			close(rs);
			close(ps);
		}
	}
}

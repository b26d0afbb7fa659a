/*
 * Reads, inserts and deletes the validation criteria attached to one data set in
 * TBL_DST_VALID_CRITERIA, with every call scoped by the tenant id tid. findByCriteria joins each
 * criterion with its field definition, its RST and the operator description in the default
 * language, and returns them all in one list object. createByCriteria inserts each criterion in
 * two steps: a plain insert with a blank help text, then a CLOB write of the real help text.
 * removeByCriteria drops every criterion of a data set. All three use the connection held by the
 * parent DAO and turn SQL failures into VermilionFatalException.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.DSTValidationCriteriaData;
import com.tordanor.vrs.dgs.biz.data.DSTValidationCriteriaListData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DSTValidationCriteriaDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(DSTValidationCriteriaDAO.class);

	public DSTValidationCriteriaDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Returns a list wrapper that is never null; when nothing matches, it holds an empty list.
	 * Rows come back sorted by RST_FIELD_ID. The query uses inner joins, so a criterion whose
	 * field, RST or operator description in the default language is missing is left out rather
	 * than returned with blanks.
	 */
	public DSTValidationCriteriaListData findByCriteria(int tid, int dstId) throws VermilionNonFatalException,
	    VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		DSTValidationCriteriaData vcData = null;

		DSTValidationCriteriaListData vcListData = new DSTValidationCriteriaListData();
		ArrayList<DSTValidationCriteriaData> vcListArray = new ArrayList<DSTValidationCriteriaData>();

		// The tenant's DEFAULT_LANGUAGE property picks which operator descriptions are joined in.
		// It is upper-cased before binding, so a setting of "en" matches LANGUAGE_CD "EN".
		String defaultLanguage = FilePropertyManager.getProperty(tid, "DEFAULT_LANGUAGE",
		    "VRSGlobal.properties");

		try {

			String queryString = "SELECT   vc.DST_ID," + "   vc.CRITERIA_ID," + "   vc.RST_FIELD_ID,"
			    + "   rst.SYSTEM_COLUMN_NM," + "   rst.PREFERRED_NM," + "   rst.FIELD_DATA_TYPE_CD,"
			    + "   rs.RST_CODE_CD," + "   vc.FIELD_OPERATOR," + "   cc.DESCRIPTION_NM," + "   vc.FIELD_VALUE,"
                + "   vc.HELP_TX"
                +" FROM  TBL_DST_VALID_CRITERIA vc,"
				+ "       TBL_RST_FIELD_DEFINITION rst,"
				+ "       TBL_RST rs,"
				+ "       TBL_VRS_COMMON_CODE cc"
				+" WHERE vc.TID = ? AND rst.TID = ? AND rs.TID = ? AND cc.TID = ? AND" + "   vc.DST_ID = ? AND"
                + "   rs.RST_ID = rst.RST_ID AND"
                + "   vc.RST_FIELD_ID = rst.RST_FIELD_ID AND"
                + "   vc.FIELD_OPERATOR = cc.CODE_CD AND"
                + "   cc.TABLE_CD = 'DST_VALID_CRITER' AND"
                + "   cc.LANGUAGE_CD = ?"
				+" ORDER BY vc.RST_FIELD_ID";

			ps = new LoggableStatement(tid, dbCon, queryString);

			// Six placeholders are bound in query order: tid once for each of the four joined
			// tables, then dstId, then the language code.
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstId);
			ps.setString(iCounter++, defaultLanguage.toUpperCase());

			rs = ps.executeQuery();

			while (rs.next()) {
				vcData = new DSTValidationCriteriaData();

				vcData.setCriteriaID(rs.getInt("CRITERIA_ID"));
				vcData.setFieldID(rs.getInt("RST_FIELD_ID"));
				vcData.setRSTCode(rs.getString("RST_CODE_CD"));

				String sPrefName = emptyStringToNull(rs.getString("PREFERRED_NM"));
				String sSysColNm = emptyStringToNull(rs.getString("SYSTEM_COLUMN_NM"));
				vcData.setPreferredColumnName(sPrefName);
				vcData.setSystemColumnName(sSysColNm);
				// The literal text "null" counts as a missing preferred name, so a row with
				// PREFERRED_NM "null" and SYSTEM_COLUMN_NM "AMOUNT" gets the field name "AMOUNT".
				if (sPrefName != null && !sPrefName.equalsIgnoreCase("null")) {
					vcData.setFieldName(sPrefName);
				} else {
					vcData.setFieldName(sSysColNm); // Preferred Name should
													// not be null/empty, but
													// just in-case fall back to
													// System Column Name
				}

				vcData.setFieldType(rs.getString("FIELD_DATA_TYPE_CD"));
				// Operator holds the localized description for display, while OperatorCode keeps
				// the raw FIELD_OPERATOR code, which is what createByCriteria writes back.
				vcData.setOperator(rs.getString("DESCRIPTION_NM"));
				vcData.setOperatorCode(rs.getString("FIELD_OPERATOR"));
				vcData.setCriteriaValue(rs.getString("FIELD_VALUE"));

                String helpText = VRMUtility.convertClobToString(rs.getClob("HELP_TX"));
				vcData.setHelpText(helpText);

				vcListArray.add(vcData);
			}

			vcListData.setValidationCriteria(vcListArray);

		} catch (IOException ioException) {
			String errorMessage = VRMUtility.getTenancyPrefix(tid)
			    + "IOException in findByCriteria() method of DSTValidationCriteriaDAO. ERROR: " + ioException.getMessage();
			logManager.error(errorMessage, ioException);
			throw new VermilionFatalException(errorMessage, 10, ioException);
		} catch (SQLException sqlException) {
			String errorMessage = VRMUtility.getTenancyPrefix(tid)
			    + "Exception in findByCriteria() method of DSTValidationCriteriaDAO. ERROR: " + sqlException.getMessage()
			    + " SQL state: " + sqlException.getSQLState() + " Error code: " + sqlException.getErrorCode();
			logManager.error(errorMessage, sqlException);
			throw new VermilionFatalException(errorMessage, 10);
		} finally {
			// Close failures are swallowed so they cannot replace an exception already thrown from
			// the try block.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {

				}
			}
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {

				}
			}
		}

		return vcListData;
	}

	/**
	 * Inserts every criterion in the list under the list's data set id and user id, reusing one
	 * prepared statement. An empty list inserts nothing. A failure stops the loop, and rows
	 * inserted by earlier passes are not removed here.
	 */
	public void createByCriteria(int tid, DSTValidationCriteriaListData vcObj) throws VermilionNonFatalException,
	    VermilionFatalException {
		LoggableStatement ps = null;
		int userId = vcObj.getUserId();
		int dstId = vcObj.getDstId();
		ArrayList<DSTValidationCriteriaData> vcList = vcObj.getValidationCriteria();
		DSTValidationCriteriaData vcData = null;

		try {
			// HELP_TX is inserted as a single space and overwritten afterwards by setHelpTextClob,
			// so each row must exist before the CLOB write that finds it by its key.
			String queryStr = "INSERT INTO TBL_DST_VALID_CRITERIA "
			    + "(TID, DST_ID, CRITERIA_ID, RST_FIELD_ID, FIELD_OPERATOR, FIELD_VALUE, HELP_TX, "
			    + "MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES " + "(?, ?, ?, ?, ?, ?, ' ', " + "?, "
			    + "" + getSQLFuncFormatDate() + ", 0)";

			ps = new LoggableStatement(tid, dbCon, queryStr);

			for (int i = 0; i < vcList.size(); i++) {
				vcData = vcList.get(i);

				// Eight values are bound against seven visible placeholders. The last one, the
				// current-date string, feeds the date expression from getSQLFuncFormatDate() that
				// fills UPT_DT.
				int iCounter = 1;
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstId);
				ps.setInt(iCounter++, vcData.getCriteriaID());
				ps.setInt(iCounter++, vcData.getFieldID());
				ps.setString(iCounter++, vcData.getOperatorCode());
				ps.setString(iCounter++, vcData.getCriteriaValue());
				ps.setInt(iCounter++, userId);
				ps.setString(iCounter++, VRMUtility.getCurrentDate());

				ps.executeUpdate();

				// Help text is written into its CLOB column separately
				setHelpTextClob(tid, vcData.getHelpText(), dstId, vcData.getCriteriaID(), vcData.getFieldID());

			}

		} catch (SQLException sqlException) {
			String errorMessage = VRMUtility.getTenancyPrefix(tid)
			    + "Exception in createByCriteria() method of DSTValidationCriteriaDAO. ERROR: " + sqlException.getMessage()
			    + " SQL state: " + sqlException.getSQLState() + " Error code: " + sqlException.getErrorCode();
			logManager.error(errorMessage, sqlException);

			// A duplicate-key violation is reported with code 4, so callers can tell it apart from
			// every other SQL failure, which gets code 10.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, sqlException)) {
				throw new VermilionFatalException(errorMessage, 4);
			} else {
				throw new VermilionFatalException(errorMessage, 10);
			}
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {

				}
			}
		}
	}

	/**
	 * Deletes every criterion of the data set for this tenant. The affected row count is ignored,
	 * so a data set with no criteria is not an error.
	 */
	public void removeByCriteria(int tid, int dstId) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;

		try {
			String queryStr = "DELETE FROM TBL_DST_VALID_CRITERIA" + " WHERE TID = ?" + " AND DST_ID = ?";

			ps = new LoggableStatement(tid, dbCon, queryStr);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstId);

			ps.executeUpdate();

		} catch (SQLException sqlException) {
			String errorMessage = VRMUtility.getTenancyPrefix(tid)
			    + "Exception in removeByCriteria() method of DSTValidationCriteriaDAO. ERROR: "
			    + sqlException.getMessage() + " SQL state: " + sqlException.getSQLState() + " Error code: "
			    + sqlException.getErrorCode();
			logManager.error(errorMessage, sqlException);
			throw new VermilionFatalException(errorMessage, 10);
		} finally {
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {

				}
			}
		}
	}

	/**
	 * Writes the help text through the parent's writeClobColumns, finding the row by the full key
	 * TID, DST_ID, CRITERIA_ID and RST_FIELD_ID. The four whereValues must stay in the same order
	 * as the placeholders in that condition.
	 */
	private void setHelpTextClob(int tid, String helpText, int dstId, int criteriaId, int fieldId) throws SQLException,
	    VermilionNonFatalException, VermilionFatalException {
		String[] columns = { "HELP_TX" };
		String[] values = { helpText };
		Integer[] whereValues = { new Integer(tid), new Integer(dstId), new Integer(criteriaId),
		    new Integer(fieldId) };
		writeClobColumns(tid, "TBL_DST_VALID_CRITERIA", columns, values,
		    "TID = ? AND DST_ID = ? AND CRITERIA_ID = ? AND RST_FIELD_ID = ?", whereValues);
	}
}

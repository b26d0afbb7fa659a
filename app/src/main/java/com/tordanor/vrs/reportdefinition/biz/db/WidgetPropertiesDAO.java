/*
 * Reads and writes a tenancy's widget rows, widget reference rows and style definition rows, using
 * one JDBC connection held by the superclass. createByCriteria copies the descriptive fields of a
 * referenced style and works out which widget reference the new widget should point to. It then
 * inserts a widget, writes its XML blob, and inserts its reference row and its style row, in that
 * order. storeByCriteria finds the widget behind a style, updates the widget and the style, then
 * recomputes the widget reference from the referenced style. findByCriteria returns the widget id
 * of a style and of the style it references. No method commits or rolls back, so grouping these
 * statements into one transaction is left to whoever owns the connection.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @Name WidgetPropertiesDAO - 
 *      This class is responsible for database operations against the
 *      widget and style definition tables.
 *        1] findByCriteria - Search based on search criteria .
 *        2] storeByCriteria - Update for selected Style/Widget
 *        3] createByCriteria - Creates new Style/Widget
 */
public class WidgetPropertiesDAO extends AbstractRelationalDAO {

	/**
	 * Shared by all instances of the DAO; every message is prefixed with
	 * VRMUtility.getTenancyPrefix so log lines can be matched to the tenancy whose data was
	 * touched.
	 */
	private static Log log = LogFactory.getLog(WidgetPropertiesDAO.class);

	/**
	 * The connection is handed to AbstractRelationalDAO, and every statement below runs on the
	 * inherited dbCon; no method in this class closes that connection, so the caller keeps
	 * ownership of it.
	 */
	public WidgetPropertiesDAO(final Connection dbCon)
			throws VermilionFatalException {
		super(dbCon);
	}

	
	/**
	 * Creates a new widget, its widget reference and its style definition,
	 * copying the details of the referenced style.
	 * 
	 * @param iTenancyId
	 * @param widgetData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */	
	public void createByCriteria(final int iTenancyId, final WidgetData widgetData) throws VermilionNonFatalException, VermilionFatalException {
		// These locals receive the referenced style's fields; when the lookup below finds no row
		// they keep these initial values, and those values are then inserted into the new style
		// row as they are.
		String strStyleName = "";
		String strStyleCode = "";
		String strStyleGroup = "";
		String strStyleText = "";
		String strStyleRelease = "";
		// The referenced style's default flag; further down it decides whether the new reference
		// row stores the referenced widget's own reference id or the referenced widget id itself.
		int refStyleDfltFlag = 0;
		int iStyleWidgetId = 0;
		String strWidgetName = "";
		int iWidgetRefId = 0;
		int iStyleRefID = 0;
		int iWidgetId = 0;
		int iUserID = 0;
		int iStyleID = 0;
		StringBuilder sbStyleDetails = null;
		String strWidgetXML = null;
		// The new widget id and the new style id are taken from the caller and inserted as given;
		// nothing in this method generates them or checks them against existing rows.
		iStyleRefID = widgetData.getRefStyleID();
		strWidgetXML = widgetData.getModXMLString();
		iWidgetId = widgetData.getIWidgetID();
		iUserID = widgetData.getIModifdById();
		iStyleID = widgetData.getStyleID();

		LoggableStatement psStyleDetails = null;
		LoggableStatement psWidgetDetails = null;
		LoggableStatement psUpdateStyle = null;
		LoggableStatement psUpdateWidget = null;
		LoggableStatement psWidgetRef = null;
		LoggableStatement psCreateWidget = null;
		LoggableStatement psPermissions = null;
		LoggableStatement psStylePermissions = null;
		ResultSet rsValue = null;
		ResultSet rsStyleDetails = null;
		ResultSet rsWidgetDetails = null;
		ResultSet rsPermissions = null;
		// These bytes are bound to WIDGET_PROPERTIES_BLOB when the widget row is inserted, so the
		// column is filled before the XML is handed to writeBlobColumns for the same column.
		byte[] blDummy = DAOConstants.BLOB_DUMMY_VALUE;
		try {
			sbStyleDetails = new StringBuilder();
			sbStyleDetails.append("SELECT STYLE_NAME_NM, ");
			sbStyleDetails.append("       STYLE_DEFINITION_CODE_CD, ");
			sbStyleDetails.append("       STYLE_GROUP_NM, ");
			sbStyleDetails.append("       STYLE_NOTES_TX, ");
			sbStyleDetails.append("       STYLE_RELEASE_TAG_CD, ");
			sbStyleDetails.append("       STYLE_DEF_DEFAULT_FLAG_FG, ");
			sbStyleDetails.append("       WIDGET_ID ");
			sbStyleDetails.append("FROM   TBL_STYLE_DEFINITION ");
			sbStyleDetails.append("WHERE  TID = ? ");
			sbStyleDetails.append("AND    STYLE_DEFINITION_ID = ?");

			// Step one loads the referenced style (iStyleRefID): its name, code, group, notes and
			// release tag, which the new style copies, plus its default flag and widget id. The
			// counter binds placeholders left to right, so any new ? in the SQL needs a set call
			// at the matching position.
			psStyleDetails = new LoggableStatement(iTenancyId, this.dbCon,
					sbStyleDetails.toString());
			int counter = 1;
			psStyleDetails.setInt(counter++, iTenancyId);
			psStyleDetails.setInt(counter++, iStyleRefID);
			// Fetch size 1 is only a hint to the driver that a key lookup returns at most one row.
			psStyleDetails.setFetchSize(1);

			rsStyleDetails = psStyleDetails.executeQuery();
			// Only the first row is read; if the key matches nothing, every field keeps its
			// initial value, and iStyleWidgetId stays 0 for the widget query.
			if (rsStyleDetails.next()) {
				strStyleName = emptyStringToNull(rsStyleDetails
						.getString("STYLE_NAME_NM"));
				strStyleCode = emptyStringToNull(rsStyleDetails
						.getString("STYLE_DEFINITION_CODE_CD"));
				strStyleGroup = emptyStringToNull(rsStyleDetails
						.getString("STYLE_GROUP_NM"));
				strStyleText = emptyStringToNull(rsStyleDetails
						.getString("STYLE_NOTES_TX"));
				strStyleRelease = emptyStringToNull(rsStyleDetails
						.getString("STYLE_RELEASE_TAG_CD"));
				refStyleDfltFlag = rsStyleDetails
						.getInt("STYLE_DEF_DEFAULT_FLAG_FG");
				iStyleWidgetId = rsStyleDetails.getInt("WIDGET_ID");
			}

			// Each result set and statement is closed and set to null as soon as it has been used.
			// The builder and psStyleDetails are reused later, and the finally block closes only
			// references that are still non-null.
			rsStyleDetails.close();
			rsStyleDetails = null;
			psStyleDetails.close();
			psStyleDetails = null;

			// Step two reads the name of the referenced style's widget and that widget's reference
			// id from a join. The tenancy id is bound twice because both tables are filtered by
			// TID.
			sbStyleDetails = new StringBuilder();
			sbStyleDetails.append("SELECT W.WIDGET_NAME_NM, ");
			sbStyleDetails.append("       X.WIDGET_REFERENCE_ID ");
			sbStyleDetails.append("FROM   TBL_WIDGET W, ");
			sbStyleDetails.append("       TBL_WIDGET_REFERENCE X ");
			sbStyleDetails.append("WHERE  W.TID = ? ");
			sbStyleDetails.append("AND    X.TID = ? ");
			sbStyleDetails.append("AND    W.WIDGET_ID = ? ");
			sbStyleDetails.append("AND    W.WIDGET_ID = X.WIDGET_ID");
			psWidgetDetails = new LoggableStatement(iTenancyId, this.dbCon,
					sbStyleDetails.toString());
			counter = 1;
			psWidgetDetails.setInt(counter++, iTenancyId);
			psWidgetDetails.setInt(counter++, iTenancyId);
			psWidgetDetails.setInt(counter++, iStyleWidgetId);

			psWidgetDetails.setFetchSize(1);

			rsWidgetDetails = psWidgetDetails.executeQuery();
			if (rsWidgetDetails.next()) {
				strWidgetName = emptyStringToNull(rsWidgetDetails
						.getString("WIDGET_NAME_NM"));
				// Example: the referenced style points at widget 7, whose reference row holds 3. A
				// default flag of 0 gives iWidgetRefId 3; any other flag gives 7. If the join
				// returns no row, iWidgetRefId stays 0 and strWidgetName keeps its initial value.
				if (refStyleDfltFlag == 0) {
					iWidgetRefId = rsWidgetDetails.getInt("WIDGET_REFERENCE_ID");
				} else {
					iWidgetRefId = iStyleWidgetId;
				}
			}

			rsWidgetDetails.close();
			rsWidgetDetails = null;
			psWidgetDetails.close();
			psWidgetDetails = null;

			// Step three inserts the widget row with default flag 0, lock count 0, the caller's
			// user id and the copied widget name. It must come before writeBlobColumns, which
			// finds the row by WIDGET_ID.
			sbStyleDetails = new StringBuilder();
			sbStyleDetails.append("INSERT INTO TBL_WIDGET ");
			sbStyleDetails.append("  (TID, ");
			sbStyleDetails.append("   WIDGET_ID, ");			
			sbStyleDetails.append("   WIDGET_NAME_NM,");
			sbStyleDetails.append("   WIDGET_DEFAULT_FLAG_FG, ");
			sbStyleDetails.append("   WIDGET_PROPERTIES_BLOB, ");
			sbStyleDetails.append("   MODIFIEDBY_ID, ");
			sbStyleDetails.append("   UPT_DT, ");
			sbStyleDetails.append("   LOCKCOUNT)");
			sbStyleDetails.append(" VALUES(?,?,?,?,?,?,");
			// getSQLFuncFormatDate() must add exactly one placeholder. The eight set calls below
			// fill the six ? before it, one (strDate) inside it and one after it.
			sbStyleDetails.append(getSQLFuncFormatDate());
			sbStyleDetails.append(",?)");					
			psUpdateWidget = new LoggableStatement(iTenancyId, this.dbCon,
					sbStyleDetails.toString());
			counter = 1;
			psUpdateWidget.setInt(counter++, iTenancyId);
			psUpdateWidget.setInt(counter++, iWidgetId);
			psUpdateWidget.setString(counter++, strWidgetName);
			psUpdateWidget.setInt(counter++, 0);
			psUpdateWidget.setBytes(counter++, blDummy);
			psUpdateWidget.setInt(counter++, iUserID);
			// One timestamp string is reused for all three inserts, so the widget, reference and
			// style rows get the same UPT_DT.
			final String strDate = VRMUtility.getCurrentDate();
			log.info(VRMUtility.getTenancyPrefix(iTenancyId) + "strDate=>"
					+ strDate);
			psUpdateWidget.setString(counter++, strDate);
			psUpdateWidget.setInt(counter++, 0);

			psUpdateWidget.executeUpdate();
			psUpdateWidget.close();
			psUpdateWidget = null;

			// Update the actual contents of widget properties XML.
			if (null == strWidgetXML || strWidgetXML.equals("")) {
				strWidgetXML = " "; // Blank space as default XML string.
			}
			// One column, one value and one where value, matching the single ? in the "WIDGET_ID =
			// ?" text passed alongside; the where value is the id just inserted.
			final String[] columns = { "WIDGET_PROPERTIES_BLOB" };
			final String[] values = { strWidgetXML };
			final Integer[] whereValues = { new Integer(iWidgetId) };

			// Write the XML into the blob column.
			this.writeBlobColumns(iTenancyId, "TBL_WIDGET", columns, values,
					"WIDGET_ID = ?", whereValues);
			// Step four inserts the reference row that links the new widget iWidgetId to the
			// iWidgetRefId chosen in step two, with lock count 0 and the shared timestamp.
			sbStyleDetails = new StringBuilder();
			sbStyleDetails.append("INSERT INTO TBL_WIDGET_REFERENCE ");
			sbStyleDetails.append(" (TID, ");
			sbStyleDetails.append("  WIDGET_ID, ");
			sbStyleDetails.append("  WIDGET_REFERENCE_ID, ");
			sbStyleDetails.append("  MODIFIEDBY_ID, ");
			sbStyleDetails.append("  UPT_DT,LOCKCOUNT) ");
			sbStyleDetails.append("VALUES(?,?,?,?,");
			sbStyleDetails.append(getSQLFuncFormatDate());
			sbStyleDetails.append(",?)");
			psWidgetRef = new LoggableStatement(iTenancyId, this.dbCon,
					sbStyleDetails.toString());
			counter = 1;
			psWidgetRef.setInt(counter++, iTenancyId);
			psWidgetRef.setInt(counter++, iWidgetId);
			psWidgetRef.setInt(counter++, iWidgetRefId);
			psWidgetRef.setInt(counter++, iUserID);
			psWidgetRef.setString(counter++, strDate);
			psWidgetRef.setInt(counter++, 0);

			psWidgetRef.executeUpdate();
			psWidgetRef.close();
			psWidgetRef = null;

			// Step five inserts the new style row under the caller's iStyleID. It copies the
			// referenced style's descriptive fields, stores iStyleRefID as its reference, points
			// at the new widget, and always starts with default flag 0 and lock count 0.
			sbStyleDetails = new StringBuilder();
			sbStyleDetails.append("INSERT INTO TBL_STYLE_DEFINITION ");
			sbStyleDetails.append(" (TID, ");
			sbStyleDetails.append("  STYLE_DEFINITION_ID, ");
			sbStyleDetails.append("  STYLE_NAME_NM,");
			sbStyleDetails.append("  STYLE_DEFINITION_CODE_CD,");
			sbStyleDetails.append("  STYLE_DEFINITION_REF_STYLE_ID,");
			sbStyleDetails.append("  STYLE_DEF_DEFAULT_FLAG_FG,");
			sbStyleDetails.append("  STYLE_GROUP_NM,");
			sbStyleDetails.append("  STYLE_NOTES_TX,");
			sbStyleDetails.append("  STYLE_RELEASE_TAG_CD,WIDGET_ID,");
			sbStyleDetails.append("  MODIFIEDBY_ID,");
			sbStyleDetails.append("  UPT_DT,LOCKCOUNT) ");
			// Eleven placeholders, then one inside the date function, then the lock count:
			// thirteen set calls in total, in the column order listed above.
			sbStyleDetails.append("VALUES (?,?,?,?,?,?,?,?,?,?,?,");
			sbStyleDetails.append(getSQLFuncFormatDate());
			sbStyleDetails.append(",?)");
			psStyleDetails = new LoggableStatement(iTenancyId, this.dbCon,
					sbStyleDetails.toString());
			counter = 1;
			psStyleDetails.setInt(counter++, iTenancyId);
			psStyleDetails.setInt(counter++, iStyleID);
			psStyleDetails.setString(counter++, strStyleName);
			psStyleDetails.setString(counter++, strStyleCode);
			psStyleDetails.setInt(counter++, iStyleRefID);
			psStyleDetails.setInt(counter++, 0);
			psStyleDetails.setString(counter++, strStyleGroup);
			psStyleDetails.setString(counter++, strStyleText);
			psStyleDetails.setString(counter++, strStyleRelease);
			psStyleDetails.setInt(counter++, iWidgetId);
			psStyleDetails.setInt(counter++, iUserID);
			psStyleDetails.setString(counter++, strDate);
			psStyleDetails.setInt(counter++, 0);

			psStyleDetails.executeUpdate();
			psStyleDetails.close();
			psStyleDetails = null;
			
		} catch (final SQLException e) {
			// A SQLException with vendor code 8504 is logged at info level and rethrown as
			// non-fatal with that same code. Every other SQL error is logged with its stack trace
			// and rethrown as fatal with code 10. Rows inserted before the failure are not removed
			// here.
			if (e.getErrorCode() == 8504) {
				log.info(VRMUtility.getTenancyPrefix(iTenancyId)
						+ "SQLException in: createByCriteria() method of WidgetPropertiesDAO "
						+ " Error Message: " + e.getMessage() + "SQL state: "
						+ e.getSQLState() + "Error code: [" + e.getErrorCode()
						+ "]");
				throw new VermilionNonFatalException(VRMUtility
						.getTenancyPrefix(iTenancyId)
						+ "SQLException in: createByCriteria() method of "
						+ " WidgetPropertiesDAO "
						+ "Error Message: "
						+ e.getMessage()
						+ "SQL state: "
						+ e.getSQLState()
						+ "Error code: [" + e.getErrorCode() + "]",
						8504);
			} else {
				log.error(VRMUtility.getTenancyPrefix(iTenancyId)
						+ "SQLException in: createByCriteria() method of WidgetPropertiesDAO"
						+ "Error Message: " + e.getMessage() + "SQL state: "
						+ e.getSQLState() + "Error code: [" + e.getErrorCode()
						+ "]", e);
				throw new VermilionFatalException(VRMUtility
						.getTenancyPrefix(iTenancyId)
						+ "SQL Error while in createByCriteria() method in WidgetPropertiesDAO "
						+ "WidgetPropertiesDAO - ERROR MESSAGE: "
						+ e.getMessage() + "SQL state: " + e.getSQLState()
						+ "ERROR: [" + e.getErrorCode() + "]",
						10);
			}
		} catch (final Exception e) {
			// Any other exception, runtime ones included, is logged with its stack trace and
			// becomes a fatal exception with code 10, carrying only the original message.
			log.error(VRMUtility.getTenancyPrefix(iTenancyId)
					+ "Exception in: createByCriteria() method of WidgetPropertiesDAO "
					+ "ERROR MESSAGE: " + e.getMessage() + " SQL state: ", e);

			throw new VermilionFatalException(VRMUtility
					.getTenancyPrefix(iTenancyId)
					+ "Exception while in createByCriteria() method in WidgetPropertiesDAO: "
					+ " ERROR MESSAGE: " + e.getMessage(),
					10);
		} finally {
			// Closes every reference still non-null and ignores close errors, so a failing close
			// cannot replace the exception already leaving the method. References already closed
			// on the normal path were set to null and are skipped.
			if (rsValue != null) {
				try {
					rsValue.close();
				} catch (SQLException se) {
				}
			}
			if (rsPermissions != null) {
				try {
					rsPermissions.close();
				} catch (SQLException se) {
				}
			}
			if (rsStyleDetails != null) {
				try {
					rsStyleDetails.close();
				} catch (SQLException se) {
				}
			}
			if (rsWidgetDetails != null) {
				try {
					rsWidgetDetails.close();
				} catch (SQLException se) {
				}
			}
			if (psCreateWidget != null) {
				try {
					psCreateWidget.close();
				} catch (SQLException se) {
				}
			}
			if (psPermissions != null) {
				try {
					psPermissions.close();
				} catch (SQLException se) {
				}
			}
			if (psStyleDetails != null) {
				try {
					psStyleDetails.close();
				} catch (SQLException se) {
				}
			}
			if (psStylePermissions != null) {
				try {
					psStylePermissions.close();
				} catch (SQLException se) {
				}
			}
			if (psUpdateStyle != null) {
				try {
					psUpdateStyle.close();
				} catch (SQLException se) {
				}
			}
			if (psUpdateWidget != null) {
				try {
					psUpdateWidget.close();
				} catch (SQLException se) {
				}
			}
			if (psWidgetDetails != null) {
				try {
					psWidgetDetails.close();
				} catch (SQLException se) {
				}
			}
			if (psWidgetRef != null) {
				try {
					psWidgetRef.close();
				} catch (SQLException se) {
				}
			}
		}
	}

	/**
	 * Updates the widget, its style definition and its widget reference.
	 * 
	 * @param iTenancyId
	 * @param widgetData
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */	
	public void storeByCriteria(final int iTenancyId,
			final WidgetData widgetData) throws VermilionNonFatalException,
			VermilionFatalException {
		StringBuilder sbWidgetProperties = null;
		String strWidgetModXML = null;
		String strWidgetName = null;
		String strStyleGroup = null;
		int refStyleDfltFlag = 0;
		int iWidgetRefId = 0;
		int iStyleId = 0;
		int iStyleRefId = 0;
		int iWidgetId = 0;
		int iLockCount = 0;
		int iUserId = 0;
		// All inputs come from widgetData except the widget id, which is looked up below from the
		// style row being edited.
		strWidgetModXML = widgetData.getModXMLString();
		strWidgetName = widgetData.getStrWidgetName();
		strStyleGroup = widgetData.getStyleGroup();
		iLockCount = widgetData.getILockedCount();
		iUserId = widgetData.getIModifdById();
		iStyleId = widgetData.getStyleID();
		iStyleRefId = widgetData.getRefStyleID();
		
		LoggableStatement psWidgetID = null;
		LoggableStatement psWidgetProp = null;
		LoggableStatement psCreateWidget = null;
		LoggableStatement psStyleProp = null;
		LoggableStatement psWidgetRef = null;
		LoggableStatement psStyleRef = null;
		ResultSet rsStyleRef = null;
		ResultSet rsValue = null;
		ResultSet rsWidgetID = null;
		byte[] blDummy = DAOConstants.BLOB_DUMMY_VALUE;
		try {
			// Update record now.
			// Do not update if XML is blank i.e. Default Style with no Special
			// Formatting rule.
			if (!"".equals(strWidgetModXML)) {
				// Finds the widget that belongs to the style being edited (iStyleId). If no row
				// matches, iWidgetId stays 0 and that value is used as it is in the updates that
				// follow.
				sbWidgetProperties = new StringBuilder();
				sbWidgetProperties.append("SELECT WIDGET_ID ");
				sbWidgetProperties.append("FROM   TBL_STYLE_DEFINITION ");
				sbWidgetProperties.append("WHERE  TID = ? ");
				sbWidgetProperties.append("AND    STYLE_DEFINITION_ID = ?");
				psWidgetID = new LoggableStatement(iTenancyId, this.dbCon,
						sbWidgetProperties.toString());
				int counter = 1;
				psWidgetID.setInt(counter++, iTenancyId);
				psWidgetID.setInt(counter++, iStyleId);
				psWidgetID.setFetchSize(1);
				rsWidgetID = psWidgetID.executeQuery();
				if (rsWidgetID.next()) {
					iWidgetId = rsWidgetID.getInt("WIDGET_ID");
				}
				rsWidgetID.close();
                psWidgetID.close();
                
				// This update rewrites the modifier, name, timestamp, lock count and blob column
				// of the widget row. Its WHERE clause matches by tenancy and widget id only.
				sbWidgetProperties = new StringBuilder();
				sbWidgetProperties.append("UPDATE TBL_WIDGET SET ");
				sbWidgetProperties.append("    MODIFIEDBY_ID = ?, ");
				sbWidgetProperties.append("    WIDGET_NAME_NM = ?, ");
				sbWidgetProperties.append("    UPT_DT = ");
				sbWidgetProperties.append(getSQLFuncFormatDate());
				sbWidgetProperties.append(", ");
				sbWidgetProperties.append("    LOCKCOUNT = ?, ");
				sbWidgetProperties.append("    WIDGET_PROPERTIES_BLOB = ? ");
				sbWidgetProperties.append("WHERE TID = ? ");
				sbWidgetProperties.append("AND   WIDGET_ID = ?");
				final String strDate = VRMUtility.getCurrentDate();
				// The caller's lock count is incremented once and the same value is written to
				// both the widget row and the style row; for example, 4 arrives and both rows get
				// 5.
				iLockCount++;
				psWidgetProp = new LoggableStatement(iTenancyId, dbCon,
						sbWidgetProperties.toString());
				counter = 1;
				psWidgetProp.setInt(counter++, iUserId);
				psWidgetProp.setString(counter++, strWidgetName);
				psWidgetProp.setString(counter++, strDate);
				psWidgetProp.setInt(counter++, iLockCount);
				psWidgetProp.setBytes(counter++, blDummy);
				psWidgetProp.setInt(counter++, iTenancyId);
				psWidgetProp.setInt(counter++, iWidgetId);
				int iFlgExec = psWidgetProp.executeUpdate();
				psWidgetProp.close();
				psWidgetProp = null;
				// Zero rows updated means no widget row with that id exists for the tenancy. The
				// method then stops with a non-fatal exception, code 9, before the blob, the style
				// or the reference is touched.
				if (iFlgExec == 0) {
					log.info(VRMUtility.getTenancyPrefix(iTenancyId)
							+ "No records were updated. Update operation failed to find matching rows for the ID provided.");
					throw new VermilionNonFatalException(
							VRMUtility.getTenancyPrefix(iTenancyId)
									+ "No Style/Widget records were found for ID provided. Update failed.",
							9);
				}

				// Update the actual contents of widget properties XML.
				if (null == strWidgetModXML || strWidgetModXML.equals("")) {
					strWidgetModXML = " "; // Blank space as default XML string.
				}
				final String[] columns = { "WIDGET_PROPERTIES_BLOB" };
				final String[] values = { strWidgetModXML };
				final Integer[] whereValues = { new Integer(iWidgetId) };

				// Write the XML into the blob column.
				this.writeBlobColumns(iTenancyId, "TBL_WIDGET", columns,
						values, "WIDGET_ID = ?", whereValues);

				// The style update rewrites the group, the referenced style id, the modifier, the
				// timestamp and the incremented lock count. If no row matches, the method ends
				// with code 9 after the widget row has already been changed, since nothing here
				// rolls back.
				sbWidgetProperties = new StringBuilder();
				sbWidgetProperties.append("UPDATE TBL_STYLE_DEFINITION SET ");
				sbWidgetProperties.append("    STYLE_GROUP_NM = ?, ");
				sbWidgetProperties
						.append("    STYLE_DEFINITION_REF_STYLE_ID = ?, ");
				sbWidgetProperties.append("    MODIFIEDBY_ID=?, ");
				sbWidgetProperties.append("    UPT_DT=");
				sbWidgetProperties.append(getSQLFuncFormatDate());
				sbWidgetProperties.append(", ");
				sbWidgetProperties.append("    LOCKCOUNT=? ");
				sbWidgetProperties.append("WHERE TID = ? ");
				sbWidgetProperties.append("AND   STYLE_DEFINITION_ID = ?");
				psStyleProp = new LoggableStatement(iTenancyId, dbCon,
						sbWidgetProperties.toString());
				counter = 1;
				psStyleProp.setString(counter++, strStyleGroup);
				psStyleProp.setInt(counter++, iStyleRefId);
				psStyleProp.setInt(counter++, iUserId);
				psStyleProp.setString(counter++, strDate);
				psStyleProp.setInt(counter++, iLockCount);
				psStyleProp.setInt(counter++, iTenancyId);
				psStyleProp.setInt(counter++, iStyleId);
				iFlgExec = psStyleProp.executeUpdate();
				psStyleProp.close();
				psStyleProp = null;
				if (iFlgExec == 0) {
					log.info(VRMUtility.getTenancyPrefix(iTenancyId)
							+ "Update query not executed as style is"
							+ " modified/deleted");
					throw new VermilionNonFatalException(
							VRMUtility.getTenancyPrefix(iTenancyId)
									+ "Style Modified/Deleted. Please Refresh",
							9);
				}
				
				// Re-reads the newly referenced style (iStyleRefId) for its widget id and default
				// flag. These decide the widget reference the same way as in createByCriteria;
				// with no matching row both values stay 0.
				sbWidgetProperties = new StringBuilder();
				sbWidgetProperties.append("SELECT WIDGET_ID, STYLE_DEF_DEFAULT_FLAG_FG ");
				sbWidgetProperties.append("FROM   TBL_STYLE_DEFINITION ");
				sbWidgetProperties.append("WHERE  TID = ? ");
				sbWidgetProperties.append("AND    STYLE_DEFINITION_ID = ?");
				psStyleRef = new LoggableStatement(iTenancyId, this.dbCon,
						sbWidgetProperties.toString());
				counter = 1;				
				psStyleRef.setInt(counter++, iTenancyId);				
				psStyleRef.setInt(counter++, iStyleRefId);				
				psStyleRef.setFetchSize(1);
				rsStyleRef = psStyleRef.executeQuery();
				if (rsStyleRef.next()) {										
					iWidgetRefId= rsStyleRef.getInt("WIDGET_ID");
					refStyleDfltFlag = rsStyleRef.getInt("STYLE_DEF_DEFAULT_FLAG_FG");
				}
				rsStyleRef.close();
				rsStyleRef = null;
				psStyleRef.close();
				psStyleRef = null;
								
				// A non-default referenced style points to its own widget reference.
				if (refStyleDfltFlag == 0) {
					// Replaces the referenced widget id with that widget's own reference id. If
					// the widget has no reference row, iWidgetRefId keeps the widget id read
					// above.
					sbWidgetProperties = new StringBuilder();
					sbWidgetProperties.append("SELECT X.WIDGET_REFERENCE_ID ");
					sbWidgetProperties.append("FROM   TBL_WIDGET_REFERENCE X ");					
					sbWidgetProperties.append("WHERE  X.TID = ? ");
					sbWidgetProperties.append("AND    X.WIDGET_ID = ?");
					psStyleRef = new LoggableStatement(iTenancyId, this.dbCon,
							sbWidgetProperties.toString());
					counter = 1;				
					psStyleRef.setInt(counter++, iTenancyId);				
					psStyleRef.setInt(counter++, iWidgetRefId);				
					psStyleRef.setFetchSize(1);
					rsStyleRef = psStyleRef.executeQuery();
					if (rsStyleRef.next()) {										
						iWidgetRefId= rsStyleRef.getInt("WIDGET_REFERENCE_ID");						
					}
					rsStyleRef.close();
					rsStyleRef = null;
					psStyleRef.close();
					psStyleRef = null;
				}

				// Points this widget's reference row at the resolved id. Unlike the two updates
				// above, the number of rows changed here is not examined.
				sbWidgetProperties = new StringBuilder();
				sbWidgetProperties.append("UPDATE TBL_WIDGET_REFERENCE SET ");
				sbWidgetProperties.append("    WIDGET_REFERENCE_ID = ? ");
				sbWidgetProperties.append("WHERE TID = ? ");
				sbWidgetProperties.append("AND   WIDGET_ID = ?");
				psWidgetRef = new LoggableStatement(iTenancyId, dbCon,
						sbWidgetProperties.toString());
				counter = 1;
				psWidgetRef.setInt(counter++, iWidgetRefId);
				psWidgetRef.setInt(counter++, iTenancyId);
				psWidgetRef.setInt(counter++, iWidgetId);				
				psWidgetRef.executeUpdate();
				psWidgetRef.close();
				psWidgetRef = null;				
			}			
		} catch (final SQLException e) {
			// Vendor codes 8504 and 9 become non-fatal exceptions that carry the same code; every
			// other SQL error is logged with its stack trace and becomes fatal with code 10. Only
			// SQLException is caught, so anything else leaves the method as it was thrown.
			if (e.getErrorCode() == 8504) {
				log.info(VRMUtility.getTenancyPrefix(iTenancyId)
						+ "SQLException in: storeByCriteria() method of WidgetPropertiesDAO "
						+ " ERROR: " + e.getMessage() + "; STATE: "
						+ e.getSQLState() + "; CODE: [" + e.getErrorCode()
						+ "]");
				throw new VermilionNonFatalException(VRMUtility
						.getTenancyPrefix(iTenancyId)
						+ "SQLException in: storeByCriteria() method of "
						+ "WidgetPropertiesDAO. ERROR: "
						+ e.getMessage()
						+ "; STATE: "
						+ e.getSQLState()
						+ "Error code: ["
						+ e.getErrorCode() + "]",
						8504);
			} else if (e.getErrorCode() == 9) {
				log.info(VRMUtility.getTenancyPrefix(iTenancyId)
						+ "SQLException in: storeByCriteria() method of WidgetPropertiesDAO "
						+ "; ERROR: " + e.getMessage() + "; STATE: "
						+ e.getSQLState() + "; CODE: [" + e.getErrorCode()
						+ "]");
				throw new VermilionNonFatalException(VRMUtility
						.getTenancyPrefix(iTenancyId)
						+ "SQLException in: storeByCriteria() method of "
						+ "WidgetPropertiesDAO. ERROR: "
						+ e.getMessage()
						+ "; STATE: "
						+ e.getSQLState()
						+ "; CODE: ["
						+ e.getErrorCode() + "]",
						9);
			}else {
				log.error(VRMUtility.getTenancyPrefix(iTenancyId)
						+ "SQLException in: storeByCriteria() method of WidgetPropertiesDAO. "
						+ "; ERROR: " + e.getMessage() + "SQL state: "
						+ e.getSQLState() + "Error code: [" + e.getErrorCode()
						+ "]", e);

				throw new VermilionFatalException(VRMUtility
						.getTenancyPrefix(iTenancyId)
						+ "SQL Error while in storeByCriteria() method "
						+ "of WidgetPropertiesDAO. ERROR: "
						+ e.getMessage()
						+ "; STATE: "
						+ e.getSQLState()
						+ "; CODE: ["
						+ e.getErrorCode() + "]",
						10);
			}
		} finally {
			// As in createByCriteria, closes whatever is still non-null and ignores close failures
			// so they cannot hide the exception being thrown.
			if (rsValue != null) {
				try {
					rsValue.close();
				} catch (SQLException se) {
				}
			}
			if (rsStyleRef != null) {
				try {
					rsStyleRef.close();
				} catch (SQLException se) {					
				}
			}
			if (rsWidgetID != null) {
				try {
					rsWidgetID.close();
				} catch (SQLException se) {
				}
			}			
			if (psCreateWidget != null) {
				try {
					psCreateWidget.close();
				} catch (SQLException se) {
				}
			}
			if (psWidgetID != null) {
				try {
					psWidgetID.close();
				} catch (SQLException se) {
				}
			}
			if (psWidgetProp != null) {
				try {
					psWidgetProp.close();
				} catch (SQLException se) {
				}
			}
			if (psStyleProp != null) {
				try {
					psStyleProp.close();
				} catch (SQLException se) {
				}
			}
			if (psWidgetRef != null) {
				try {
					psWidgetRef.close();
				} catch (SQLException se) {
				}
			}
			if (psStyleRef != null) {
				try {
					psStyleRef.close();
				} catch (SQLException se) {
					
				}
			}
		}
	}

	/**
	 * This method looks up the widget of a style and the widget of the
	 * style it references.
	 * 
	 * @param nID
	 * @param strStyleID
	 * @return the widget and referenced widget ids
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public WidgetInfoData findByCriteria(final int nID,
			String strStyleID)
			throws VermilionNonFatalException, VermilionFatalException {		
		StringBuilder sbProp = null;
		StringBuilder sbPropDef = null;
		LoggableStatement psWidget = null;
		LoggableStatement psWidgetDefault = null;
		ResultSet rsWidget = null;
		ResultSet rsWidgetDef = null;
		int iWidgetID = 0;
		int iWidgetRefId = 0;
		WidgetInfoData widgInfoData = null;

		try {
			// The result object is created before any query runs, so it is never null on a normal
			// return; when nothing matches it still has its default ids.
			widgInfoData = new WidgetInfoData();
			sbProp = new StringBuilder();

			// Do a search.
			sbProp.append("SELECT WIDGET_ID, ");
			sbProp.append("       STYLE_DEFINITION_REF_STYLE_ID ");
			sbProp.append("FROM   TBL_STYLE_DEFINITION ");
			sbProp.append("WHERE  TID = ? ");
			sbProp.append("AND    STYLE_DEFINITION_ID = ?");
			psWidget = new LoggableStatement(nID, this.dbCon, sbProp
					.toString());
			int counter = 1;
			// The tenancy id doubles as the TID filter and as the logging prefix. The style id
			// arrives as text and must parse as an int.
			psWidget.setInt(counter++, nID);
			final int iStyleID = Integer.parseInt(strStyleID);
			psWidget.setInt(counter++, iStyleID);

			// Output the results.
			rsWidget = psWidget.executeQuery();
			// A loop rather than a single read, so if several rows matched, the values from the
			// last row are the ones kept.
			while (rsWidget.next()) {
				iWidgetID = rsWidget.getInt("WIDGET_ID");
				strStyleID = emptyStringToNull((rsWidget
						.getString("STYLE_DEFINITION_REF_STYLE_ID")));
				widgInfoData.setIWidgetID(iWidgetID);
			}
			rsWidget.close();
			rsWidget = null;
			psWidget.close();
			psWidget = null;
			
			// Self-join of the style table: BASE is the style selected by the bound id and
			// REFERENCE is the style named by BASE's STYLE_DEFINITION_REF_STYLE_ID. The query
			// returns REFERENCE's widget id, and the tenancy is bound for both aliases.
			sbPropDef = new StringBuilder();

			// Do a search.
			sbPropDef.append("SELECT REFERENCE.WIDGET_ID ");
			sbPropDef.append("FROM   TBL_STYLE_DEFINITION BASE, ");
			sbPropDef.append("       TBL_STYLE_DEFINITION REFERENCE ");
			sbPropDef.append("WHERE  BASE.TID = ? AND REFERENCE.TID = ? ");
			sbPropDef.append("AND    BASE.STYLE_DEFINITION_ID = ? ");
			sbPropDef.append("AND    REFERENCE.STYLE_DEFINITION_ID = BASE.STYLE_DEFINITION_REF_STYLE_ID");
			psWidgetDefault = new LoggableStatement(nID, this.dbCon, sbPropDef
					.toString());
			counter = 1;
			psWidgetDefault.setInt(counter++, nID);
			psWidgetDefault.setInt(counter++, nID);
			psWidgetDefault.setInt(counter++, iStyleID);

			// Output the results.
			
			rsWidgetDef = psWidgetDefault.executeQuery();
			while (rsWidgetDef.next()) {
				// The label "widget_Id" differs from WIDGET_ID only in case, and JDBC matches
				// column labels without regard to case, so this reads the selected column.
				iWidgetRefId = rsWidgetDef.getInt("widget_Id");			
				widgInfoData.setIRefWidgID(iWidgetRefId);
			}						

			rsWidgetDef.close();
			rsWidgetDef = null;
			psWidgetDefault.close();
			psWidgetDefault = null;
			
		} catch (final SQLException e) {
			// Vendor code 8504 becomes a non-fatal exception with that code; any other SQL error
			// is logged with its stack trace and becomes fatal with code 10.
			if (e.getErrorCode() == 8504) {
				log.info(VRMUtility.getTenancyPrefix(nID)
						+ "SQLException in: findByCriteria() method of"
						+ "com.tordanor.vrs.reportdefinition.biz.db.WidgetPropertiesDAO "
						+ " Error Message: " + e.getMessage() + "SQL state: "
						+ e.getSQLState() + "Error code: [" + e.getErrorCode()
						+ "]");
				throw new VermilionNonFatalException(VRMUtility
						.getTenancyPrefix(nID)
						+ "SQLException in: findByCriteria() method of "
						+ "com.tordanor.vrs.reportdefinition.biz.db.WidgetPropertiesDAO "
						+ "Error Message: "
						+ e.getMessage()
						+ "SQL state: "
						+ e.getSQLState()
						+ "Error code: ["
						+ e.getErrorCode() + "]",
						8504);
			} else {
				log.error(VRMUtility.getTenancyPrefix(nID)
						+ "SQLException in: findByCriteria() method of"
						+ "com.tordanor.vrs.reportdefinition.biz.db.WidgetPropertiesDAO"
						+ "Error Message: " + e.getMessage() + "SQL state: "
						+ e.getSQLState() + "Error code: [" + e.getErrorCode()
						+ "]", e);
				throw new VermilionFatalException(VRMUtility
						.getTenancyPrefix(nID)
						+ "SQL Error while in findByCriteria() method in WidgetPropertiesDAO"
						+ "of com.tordanor.vrs.reportdefinition.biz.db.WidgetPropertiesDAO"
						+ " Error Message =>" + e.getMessage() + "SQL state: "
						+ e.getSQLState() + "Error code: [" + e.getErrorCode()
						+ "]", 10);
			}
		} catch (final NumberFormatException e) {
			// A style id that does not parse as an int becomes a fatal exception with code 14104
			// and keeps the original as its cause. This catch must stay ahead of the general
			// Exception catch, which would otherwise swallow it.
			log.info(VRMUtility.getTenancyPrefix(nID)
					+ "NumberFormatException in WidgetPropertiesDAO.findByCriteria "
					+ e.getMessage());
			throw new VermilionFatalException(VRMUtility
					.getTenancyPrefix(nID)
					+ "NumberFormatException in "
					+ "of com.tordanor.vrs.reportdefinition.biz.db."
					+ "WidgetPropertiesDAO.findByCriteria. " + e.getMessage(),
					14104, e);
		} catch (final Exception e) {
			// Log the exception information and the stack trace.
			log.error(VRMUtility.getTenancyPrefix(nID)
					+ "Exception in: findByCriteria() method of"
					+ "com.tordanor.vrs.reportdefinition.biz.db.WidgetPropertiesDAO"
					+ "Error Message: " + e.getMessage() + " SQL state: ", e);
			// Throw the new FatalException up through the call stack.
			throw new VermilionFatalException(VRMUtility
					.getTenancyPrefix(nID)
					+ "Exception while in findByCriteria() method in WidgetPropertiesDAO"
					+ "of com.tordanor.vrs.reportdefinition.biz.db.WidgetPropertiesDAO"
					+ " Error Message =>" + e.getMessage(),
					10);
		} finally {
			// Releases both cursors and statements if an exception left them open, ignoring close
			// errors so the original exception is the one that propagates.
			if (rsWidget != null) {
				try {
					rsWidget.close();
				} catch (SQLException se) {
				}
			}
			if (rsWidgetDef != null) {
				try {
					rsWidgetDef.close();
				} catch (SQLException se) {					
				}
			}
			if (psWidget != null) {
				try {
					psWidget.close();
				} catch (SQLException se) {
				}
			}
			if (psWidgetDefault != null) {
				try {
					psWidgetDefault.close();
				} catch (SQLException se) {					
				}
			}
		}
		// Reached only when no exception was thrown; the ids left unset by a missing row keep
		// their defaults.
		return widgInfoData;
	}	
}

/*
 * Reads the rows of a configured entity as key and description pairs, using JDBC on the connection
 * given to the constructor. Both public methods first read the entity's flags from TBL_ENTITY and
 * then look up field metadata. They then pick one of several SELECTs depending on three things:
 * whether row-level security applies, whether a reference field must be followed, and whether key
 * and description are the same field. Each step opens a LoggableStatement, reads it and closes it
 * before the next step reuses the variables, and a finally block closes whatever is still open.
 * Rows are collected as KeyDescData in an EntityRowKeyDescList, and every failure is logged and
 * rethrown as VermilionFatalException.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityRowKeyDescList;
import com.tordanor.vrs.core.biz.data.KeyDescData;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-call state of its own beyond the static logger and depth limit; every query filters
 * each table by the tenant id passed to the method.
 */
public class EntityValueListDAO extends AbstractRelationalDAO {

	// Static members
	
	private static Log LogManager = LogFactory.getLog(ViewEntityValueDAO.class);
	/**
	 * Caps how far a description lookup follows reference links. Both traversal loops start their
	 * counter at 1 and run while it is below this value, so with 5 a row gets at most 4 sub-query
	 * lookups.
	 */
	private static final int maxRefEntityLevel = 5;

	/*
	 * Creates the DAO on the given database connection.
	 */
	public EntityValueListDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}
	
	
	/*
	 * This function always returns the list of keys and descriptions
	 * for the specified field.
	 */
	public EntityRowKeyDescList getEntityValueRows(int tid, EntityFieldData entityData)
		throws VermilionFatalException {
		
		LoggableStatement pStatement = null;
		ResultSet resultSet = null;
		boolean rowLevelSecurity = false;
		String query = null;
		int iCounter = 0;
		// entityId starts as the component id but may be replaced below by the entity a reference
		// field points to, and every later query in this method then uses the replaced value.
		int entityId = entityData.getCompId();
		int fieldId = entityData.getFieldId();
		int userId = entityData.getUserId();
		int refEntityFieldId = entityData.getRefEntityFldID();
		// entityRowId is only read in the reference branch, where it names the source row whose
		// reference field is expanded; it is bound there as a string.
		String entityRowId = entityData.getEntityRowId();
		
		// Created up front so the security flag and description data type can be set on it before
		// any rows are added.
		EntityRowKeyDescList entityRowList = new EntityRowKeyDescList();

		try {
			
			// If a refEntityFieldId id exists, find the underlying reference
			// entity that this refEntityFieldId points to and use that instead.

			if (refEntityFieldId > 0) {
				query = "SELECT REF_ENTITY_ID "
					+ "FROM TBL_ENTITY_FLD_REF_ENTITY "
					+ "WHERE TID = ? "
					+ "AND ENTITY_FIELD_ID = ? ";

				pStatement = new LoggableStatement(tid, dbCon, query);

				iCounter = 1;
				
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, refEntityFieldId);
			
				pStatement.setFetchSize(1);
				
				resultSet = pStatement.executeQuery();

				if (resultSet.next()) {
					entityId = resultSet.getInt("REF_ENTITY_ID");
				}

				// Closed here so the variables can be reassigned for the next query; the finally
				// block only sees the last statement and result set assigned.
				if (resultSet != null) {
					resultSet.close();
				}

				if (pStatement != null) {
					pStatement.close();
				}
			}


			// Select the security information for the entities.
			
			query = "SELECT ALLOW_ROW_LEVEL_SECURITY_FG "
				+ "FROM TBL_ENTITY "
				+ "WHERE TID = ? "
				+ "AND ENTITY_ID = ? ";
			
			pStatement = new LoggableStatement(tid, dbCon, query);

			iCounter = 1;
			
			pStatement.setInt(iCounter++, tid);
			pStatement.setInt(iCounter++, entityId);
			
			resultSet = pStatement.executeQuery();
			
			// With several matching entity rows the last one read decides the flag; with none it
			// stays false, so the plain select at the end is used.
			while(resultSet.next()) {
				rowLevelSecurity = (resultSet.getInt("ALLOW_ROW_LEVEL_SECURITY_FG") == 1);
			}
			
			if(resultSet != null) {
				resultSet.close();
			}
			
			if(pStatement != null) {
				pStatement.close();
			}

			entityRowList.setRowLevelSecurity(rowLevelSecurity);
		
			
			// Find the data type of the requested field for this entity.
			
			String fieldType = null;
			
			query = "SELECT DATA_TYPE_CD "
				+ "FROM TBL_ENTITY_FIELD "
				+ "WHERE TID = ? "
				+ "AND ENTITY_ID = ? "
				+ "AND ENTITY_FIELD_ID = ?";
			
			pStatement = new LoggableStatement(tid, dbCon, query);			
			
			iCounter = 1;
			
			pStatement.setInt(iCounter++, tid);
			pStatement.setInt(iCounter++, entityId);
			pStatement.setInt(iCounter++, fieldId);
			
			resultSet = pStatement.executeQuery();
			
			// The field's data type code becomes the list's description type. It stays null when
			// the field is not defined on the entity, which may be the replaced reference entity.
			while (resultSet.next()) {
				fieldType = emptyStringToNull(resultSet.getString("DATA_TYPE_CD"));
			}
			
			if(resultSet != null) {
				resultSet.close();
			}
			
			if(pStatement != null) {
				pStatement.close();
			}
			
			entityRowList.setDescDataType(fieldType);
			
// If there is a refEntityFieldId ID, then it means that we are told to return
// entity rows from whatever entity that the refEntityFieldId points to. Weird
// situation, but this can be the case when the user has picked a reference
// field on an entity before (such as picking SubPartOfPartId to refer within
// the Parts entity itself).
			
			if (refEntityFieldId > 0) {
				// Starts at the value of refEntityFieldId on row entityRowId, joins its
				// multi-reference links, and for each linked row reads that row's fieldId value as
				// description and its key text. For example, source row 12 linking to rows 40 and
				// 41 yields two entries with ENTITY_LINK_ROW_ID 40 and 41.
				query = "SELECT EM.ENTITY_LINK_ROW_ID, KV.KEY_VALUE_TX, FV2.VALUE_UN "
					+ "FROM TBL_ENTITY_KEY_VALUES KV, "
					+ "TBL_ENTITY_FIELD_VALUE FV, "
					+ "TBL_ENTITY_MULTI_REF_VALUES EM, "
					+ "TBL_ENTITY_FIELD_VALUE FV2 "
					+ "WHERE KV.TID = ? "
					+ "AND FV.TID = ? "
					+ "AND EM.TID = ? "
					+ "AND FV2.TID = ? "
					+ "AND FV.ENTITY_ROW_ID = ? "
					+ "AND FV.ENTITY_FIELD_ID = ? "
					+ "AND FV.ENTITY_ID = EM.ENTITY_ID "
					+ "AND FV.ENTITY_FIELD_ID = EM.ENTITY_FIELD_ID "
					+ "AND FV.ENTITY_ROW_ID = EM.ENTITY_ROW_ID "
					+ "AND EM.ENTITY_LINK_ID = FV2.ENTITY_ID "
					+ "AND EM.ENTITY_LINK_ROW_ID = FV2.ENTITY_ROW_ID "
					+ "AND FV2.ENTITY_FIELD_ID = ? "
					+ "AND KV.ENTITY_ID = FV2.ENTITY_ID "
					+ "AND KV.ENTITY_ROW_ID = FV2.ENTITY_ROW_ID";					
								
				pStatement = new LoggableStatement(tid, dbCon, query);			

				iCounter = 1;
			
				// Seven placeholders, bound in order: four tenant ids, the source row id, the
				// reference field id, then the field whose value becomes the description.
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setString(iCounter++, entityRowId);
				pStatement.setInt(iCounter++, refEntityFieldId);
				pStatement.setInt(iCounter++, fieldId);
			
				resultSet = pStatement.executeQuery();
			
				while (resultSet.next()) {
			
					KeyDescData entityRow = new KeyDescData();					
					// Here the linked row id goes to setEntityRowId and compId carries the
					// resolved entity id, whereas the other two branches put the row id in compId.
					entityRow.setEntityRowId(resultSet.getInt("ENTITY_LINK_ROW_ID"));
					entityRow.setCompId(entityId);
					entityRow.setKey(emptyStringToNull(resultSet.getString("KEY_VALUE_TX")));
					entityRow.setDesc(emptyStringToNull(resultSet.getString("VALUE_UN")));

					entityRowList.add(entityRow);
				}
			}
			
			// If there is row level security in place, then the select is a bit more complicated.

			else if(rowLevelSecurity) {
				// The IN sub-query keeps only rows that have a TBL_ENTITY_ROW_LEVEL_PERM entry for
				// some role the user holds. A row without any such entry is left out, whatever
				// permission value other roles have.
				query = "SELECT KV.ENTITY_ROW_ID, KV.KEY_VALUE_TX, FV.VALUE_UN "
					+ "FROM TBL_ENTITY_KEY_VALUES KV, "
					+ "TBL_ENTITY_FIELD_VALUE FV, "
					+ "TBL_ENTITY_FIELD EF "
					+ "WHERE KV.TID = ? "
					+ "AND FV.TID = ? "
					+ "AND EF.TID = ? "
					+ "AND KV.ENTITY_ID = ? "
					+ "AND FV.ENTITY_ID = KV.ENTITY_ID "
					+ "AND KV.ENTITY_ROW_ID = FV.ENTITY_ROW_ID "
					+ "AND FV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID "
					+ "AND EF.ENTITY_FIELD_ID = ? "
					+ "AND KV.ENTITY_ROW_ID IN "
					+ "    ( SELECT DISTINCT ENTITY_ROW_ID "
					+ "      FROM TBL_USER_ROLE RO, TBL_ENTITY_ROW_LEVEL_PERM EP "
					+ "      WHERE RO.TID = ? AND EP.TID = ? "
					+ "      AND EP.ENTITY_ID = ? "
					+ "      AND RO.ROLE_ID = EP.ROLE_ID "
					+ "      AND RO.USER_ID = ? )";
						
				pStatement = new LoggableStatement(tid, dbCon, query);			

				iCounter = 1;
				
				// Nine placeholders in order: three tenant ids, the entity and the field for the
				// outer select, then two tenant ids, the entity and the user for the IN sub-query.
				// Adding a condition shifts every later index.
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, entityId);
				pStatement.setInt(iCounter++, fieldId);

				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, entityId);
				pStatement.setInt(iCounter++, userId);
				
				resultSet = pStatement.executeQuery();
				
				while (resultSet.next()) {
					
					KeyDescData entityRow = new KeyDescData();					
					// Only compId, key and description are filled here; this method sets no
					// permission or update details on the rows.
					entityRow.setCompId(resultSet.getInt("ENTITY_ROW_ID"));
					entityRow.setKey(emptyStringToNull(resultSet.getString("KEY_VALUE_TX")));
					entityRow.setDesc(emptyStringToNull(resultSet.getString("VALUE_UN")));

					entityRowList.add(entityRow);
				}
			}
			
			// No row level security is in effect. Only go after the data that
			// we need.

			else {
				// Lists every row of the entity that has a value for fieldId, paired with its key
				// text; rows missing that field value are dropped by the inner join.
				query = "SELECT KV.ENTITY_ROW_ID, KV.KEY_VALUE_TX, FV.VALUE_UN "
					+ "FROM TBL_ENTITY_KEY_VALUES KV, "
					+ "TBL_ENTITY_FIELD_VALUE FV, "
					+ "TBL_ENTITY_FIELD EF "
					+ "WHERE KV.TID = ? "
					+ "AND FV.TID = ? "
					+ "AND EF.TID = ? "
					+ "AND KV.ENTITY_ID = ? "
					+ "AND FV.ENTITY_ID = KV.ENTITY_ID "
					+ "AND KV.ENTITY_ROW_ID = FV.ENTITY_ROW_ID "
					+ "AND FV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID "
					+ "AND EF.ENTITY_FIELD_ID = ?";
					
				pStatement = new LoggableStatement(tid, dbCon, query);			

				iCounter = 1;
			
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, entityId);
				pStatement.setInt(iCounter++, fieldId);
			
				resultSet = pStatement.executeQuery();
			
				while (resultSet.next()) {
			
					KeyDescData entityRow = new KeyDescData();
					
					entityRow.setCompId(resultSet.getInt("ENTITY_ROW_ID"));
					entityRow.setKey(emptyStringToNull(resultSet.getString("KEY_VALUE_TX")));
					entityRow.setDesc(emptyStringToNull(resultSet.getString("VALUE_UN")));

					entityRowList.add(entityRow);
				}
			}

			// The return happens inside try, so the finally block still runs and closes the last
			// statement and result set.
			return entityRowList;
		}
		
		catch (SQLException exception) {
			exception.printStackTrace();
			String err = VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() EntityValueListDAO Error Message: "
			+ exception.getMessage()
			+ "SQL state: " + exception.getSQLState() 
			+ " Error code: " + exception.getErrorCode();
			LogManager.error(err, exception);
			throw new VermilionFatalException(err, 
				exception.getErrorCode());
		}
		catch (Exception exception) {
			String err = VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() EntityValueListDAO Error Message: "
			+ exception.getMessage();
			LogManager.error(err, exception);
			throw new VermilionFatalException(err, 0);
		} 
		finally {
			// Close failures are only logged as warnings, so they never replace the returned list
			// or the exception already being thrown.
			if (resultSet != null) {
				try {
					resultSet.close();
				} 
				catch (SQLException sqle) {
					LogManager.warn("SQLException closing a ResultSet in findByCriteria().");
				}
			}
			if (pStatement != null) {
				try {
					pStatement.close();
				} 
				catch (SQLException sqle) {
					LogManager.warn("SQLException closing a LoggableStatement in findByCriteria().");
				}
			}
		}
	}
	
	
	/*
	 * This method performs a find-all operation on a certain entity. The key
	 * and description fields of the referenced entity are how the keys and
	 * descriptions of each row are determined. 
	 */
	public EntityRowKeyDescList findByCriteria(int tid, ViewCompData entityData)
		throws VermilionFatalException, VermilionNonFatalException {
		
		LoggableStatement pStatement = null;
		LoggableStatement pClobStatement = null;
		LoggableStatement pSubQueryStatement = null;
		ResultSet resultSet = null;
		ResultSet clobResultSet = null;
		ResultSet subQueryResultSet = null;
		boolean rowLevelSecurity = false;
		boolean isPrimaryEntity = false;
		String query = null;
		String blobStr = null;
		int iCounter = 0;
		// compId is the entity, and compCode is an optional field name used only in Scenario 1.
		// generalFlag selects Scenario 1, and ignoreRowLevelSecurity lets a caller skip the
		// permission filter even when the entity enables it.
		int entityId = entityData.getCompId();
		int userId = entityData.getUserId();
		boolean ignoreRowLevelSecurity = entityData.getIgnoreRowLevelSecurity();
		boolean returnKeysAndHashs = entityData.getGeneralFlag();
		String matchedField = entityData.getCompCode();
		EntityRowKeyDescList entityRowKeyDescList = new EntityRowKeyDescList();
		

		try {
			
			// Select the security information for the entity.
			
			query = "SELECT ALLOW_ROW_LEVEL_SECURITY_FG, PRIMARY_ENTITY_FG, " +
					"SYNC_STATUS, SYNC_MESSAGE, LAST_SYNC_DATE, ENTITY_DST_ID  " +
					"FROM TBL_ENTITY " +
					"WHERE TID = ? "
				+ "AND ENTITY_ID = ? ";
			
			pStatement = new LoggableStatement(tid, dbCon, query);
				
			iCounter = 1;
			
			pStatement.setInt(iCounter++, tid);
			pStatement.setInt(iCounter++, entityId);
			
			resultSet = pStatement.executeQuery();
			
			while(resultSet.next()) {
				rowLevelSecurity = (resultSet.getInt("ALLOW_ROW_LEVEL_SECURITY_FG") == 1);
				isPrimaryEntity = (resultSet.getInt("PRIMARY_ENTITY_FG") == 1);
				
				entityRowKeyDescList.setSyncDSTId(resultSet.getInt("ENTITY_DST_ID"));
				entityRowKeyDescList.setSyncMessage(emptyStringToNull(resultSet.getString("SYNC_MESSAGE")));
				entityRowKeyDescList.setSyncStatus(emptyStringToNull(resultSet.getString("SYNC_STATUS")));
				entityRowKeyDescList.setLastSyncDate(emptyStringToNull(resultSet.getString("LAST_SYNC_DATE")));
			}
			
			// Each step closes and nulls its objects before the variables are reused, so the
			// finally block does not close them a second time.
			resultSet.close(); resultSet = null;
			pStatement.close(); pStatement = null;
			
			entityRowKeyDescList.setPrimaryEntity(isPrimaryEntity);
			entityRowKeyDescList.setRowLevelSecurity(rowLevelSecurity);
	
			
			// Figure out the name of the key field, if one exists, and
			// the name of the description field.

			String keyText = "Key";
			String descText = "Description";
			String keyType = "string";			
			String descType = "string";		
			String keyFormat = "";			
			String descFormat = "";		
			int keyId = 0;
			int descId = 0;
			int descRefEntityId = 0;
			
			query = "SELECT FIELD_NM, ENTITY_FIELD_ID, DATA_TYPE_CD, DISPLAY_FORMAT_NM "
				+ "FROM TBL_ENTITY_FIELD "
				+ "WHERE TID = ? "
				+ "AND ENTITY_ID = ? "
				+ "AND IS_KEY_FG = 1";
			
			pStatement = new LoggableStatement(tid, dbCon, query);			
			
			iCounter = 1;
			
			pStatement.setInt(iCounter++, tid);
			pStatement.setInt(iCounter++, entityId);
			
			resultSet = pStatement.executeQuery();
			
			while (resultSet.next()) {
				keyText = emptyStringToNull(resultSet.getString("FIELD_NM"));
				keyId = resultSet.getInt("ENTITY_FIELD_ID");
				keyType = emptyStringToNull(resultSet.getString("DATA_TYPE_CD"));
				keyFormat = emptyStringToNull(resultSet.getString("DISPLAY_FORMAT_NM"));
			} 

			resultSet.close(); resultSet = null;
			pStatement.close(); pStatement = null;
			
			query = "SELECT FIELD_NM, ENTITY_FIELD_ID, DATA_TYPE_CD, DISPLAY_FORMAT_NM "
				+ "FROM TBL_ENTITY_FIELD "
				+ "WHERE TID = ? "
				+ "AND ENTITY_ID = ? "
				+ "AND IS_DESCRIPTION_FG = 1";
		
			pStatement = new LoggableStatement(tid, dbCon, query);			
				
			iCounter = 1;
			
			pStatement.setInt(iCounter++, tid);
			pStatement.setInt(iCounter++, entityId);
		
			resultSet = pStatement.executeQuery();
		
			while (resultSet.next()) {
				descText = emptyStringToNull(resultSet.getString("FIELD_NM"));
				descId = resultSet.getInt("ENTITY_FIELD_ID");
				descType = emptyStringToNull(resultSet.getString("DATA_TYPE_CD"));
				descFormat = emptyStringToNull(resultSet.getString("DISPLAY_FORMAT_NM"));
			} 

			resultSet.close(); resultSet = null;
			pStatement.close(); pStatement = null;

			// Checks whether the description field is itself registered as a reference to another
			// entity. descRefEntityId stays 0 when it is not, which selects the plain description
			// queries in Scenarios 2a and 3b.
			query = "SELECT REF_ENTITY_ID "
				+ "FROM TBL_ENTITY_FLD_REF_ENTITY "
				+ "WHERE TID = ? "
				+ "AND ENTITY_FIELD_ID = ?";
			
			pStatement = new LoggableStatement(tid, dbCon, query);			
				
			iCounter = 1;
			
			pStatement.setInt(iCounter++, tid);
			pStatement.setInt(iCounter++, descId);
		
			resultSet = pStatement.executeQuery();
		
			while (resultSet.next()) {
				descRefEntityId = resultSet.getInt("REF_ENTITY_ID");
			} 

			
			resultSet.close(); resultSet = null;
			pStatement.close(); pStatement = null;
		
			// Populate the key and description field information.

			entityRowKeyDescList.setKeyText(keyText);
			entityRowKeyDescList.setDescText(descText);
			entityRowKeyDescList.setKeyDataType(keyType);
			entityRowKeyDescList.setDescDataType(descType);
			entityRowKeyDescList.setKeyDataFormat(keyFormat);
			entityRowKeyDescList.setDescDataFormat(descFormat);
			entityRowKeyDescList.setKeyFieldId(keyId);
			entityRowKeyDescList.setDescFieldId(descId);


// Scenario #1: Return just the keys and the row data of the rows.
			
			if (returnKeysAndHashs) {
				// With a field name in compCode, each row's key becomes that field's value instead
				// of the entity key text, and TBL_ENTITY_FIELD is joined on FIELD_NM to find it.
				// Both forms join TBL_ENTITY_ROW for the compressed row data and outer-join
				// TBL_USER, so a row whose modifier has no user entry is still returned.
				if (matchedField != null && matchedField.length() > 0)
					query = "SELECT FV.ENTITY_ROW_ID, FV.VALUE_UN, ER.VALUE_UN_BLOB, FV.MODIFIEDBY_ID, FV.UPT_DT, UR.USER_NM UPT_USER "
							+ " FROM   TBL_ENTITY_FIELD_VALUE FV "
							+ "       LEFT OUTER JOIN TBL_USER UR "
							+ "       ON FV.MODIFIEDBY_ID = UR.USER_ID, "
							+ "       TBL_ENTITY_FIELD F, "
							+ "       TBL_ENTITY_ROW ER"
							+ " WHERE  FV.TID = ? AND F.TID = ? AND ER.TID = ? AND "
							+ "   F.ENTITY_ID = ? AND "
							+ "   F.FIELD_NM = ? AND"
							+ "   F.ENTITY_ID = FV.ENTITY_ID AND"
							+ "   F.ENTITY_FIELD_ID = FV.ENTITY_FIELD_ID AND"
							+ "   FV.ENTITY_ID = ER.ENTITY_ID AND"
							+ "   FV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID";
				else
					query = "SELECT KV.ENTITY_ROW_ID, KV.KEY_VALUE_TX, ER.VALUE_UN_BLOB, KV.MODIFIEDBY_ID, KV.UPT_DT, UR.USER_NM UPT_USER "
							+ " FROM   TBL_ENTITY_KEY_VALUES KV "
							+ "       LEFT OUTER JOIN TBL_USER UR "
							+ "       ON KV.MODIFIEDBY_ID = UR.USER_ID, "
							+ "		TBL_ENTITY_ROW ER"
							+ " WHERE  KV.TID = ? AND ER.TID = ? AND "
							+ "   KV.ENTITY_ID = ER.ENTITY_ID AND "
							+ "   KV.ENTITY_ID = ? AND"
							+ "   KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID";

				pStatement = new LoggableStatement(tid, dbCon, query);			

				iCounter = 1;
			
				// Binding must follow the same test as the query choice above: five values for the
				// field-name form, three for the key-text form.
				if (matchedField != null && matchedField.length() > 0) {
					pStatement.setInt(iCounter++, tid);
					pStatement.setInt(iCounter++, tid);
					pStatement.setInt(iCounter++, tid);
					pStatement.setInt(iCounter++, entityId);
					pStatement.setString(iCounter++, matchedField);
				} else {
					pStatement.setInt(iCounter++, tid);
					pStatement.setInt(iCounter++, tid);
					pStatement.setInt(iCounter++, entityId);
				}
			
				resultSet = pStatement.executeQuery();
			
				while (resultSet.next()) {
			
					KeyDescData entityRow = new KeyDescData();
					
					entityRow.setCompId(resultSet.getInt("ENTITY_ROW_ID")); 
					
					// VALUE_UN is read as a CLOB and converted to text, while KEY_VALUE_TX is a
					// plain string; the column read must match the query chosen above.
					if (matchedField != null && matchedField.length() > 0)
						entityRow.setKey(VRMUtility.convertClobToString(resultSet.getClob("VALUE_UN")));
					else
						entityRow.setKey(emptyStringToNull(resultSet.getString("KEY_VALUE_TX")));

					// Decompress the stored row data, if there is any.

					Blob blob = resultSet.getBlob("VALUE_UN_BLOB");
					// A null blob leaves the row data unset. A blob that decompresses to null
					// becomes an empty string, and otherwise the text is trimmed.
					if (blob != null) {
						blobStr = VRSUtility.blobDecompress(blob);
						entityRow.setRowData(blobStr == null ? "" : blobStr.trim());
					}

					// The update user name comes from the outer join and is null when the modifier
					// has no TBL_USER row.
					entityRow.setUptUserName(resultSet.getString("UPT_USER"));
					entityRow.setDtUptDt(resultSet.getDate("UPT_DT"));
					entityRow.setUptUserId(resultSet.getInt("MODIFIEDBY_ID"));

					entityRowKeyDescList.add(entityRow);
				}
				
				resultSet.close(); resultSet = null;
				pStatement.close(); pStatement = null;				
			}
		
			
// Scenario #2: If the entity has row level security in place, then
// the resulting select will be more complex.
		
			else if(rowLevelSecurity && !ignoreRowLevelSecurity) {

// Scenario #2a: There is no second reference field to traverse. Get
// the fields as normal. 			
		
			if (descRefEntityId <= 0) {
				// The PERM derived table groups the permission rows of all the user's roles by
				// entity row and keeps the highest value; a user whose roles grant 1 and 3 on a
				// row gets 3. Rows with no permission entry for any of the user's roles are
				// dropped by the inner join on PERM.
				query = "SELECT R.ENTITY_ROW_ID, KV.KEY_VALUE_TX, FV.VALUE_UN, PERM.PERMISSION, KV.MODIFIEDBY_ID, KV.UPT_DT, UR.USER_NM UPT_USER "
					+ "FROM   ( SELECT P.ENTITY_ID, P.ENTITY_ROW_ID, MAX(P.PERMISSION) PERMISSION "
					+ "         FROM   TBL_ENTITY_ROW_LEVEL_PERM P, TBL_USER_ROLE U "
					+ "         WHERE  P.TID = ? AND U.TID = ? "
					+ "         AND    P.ROLE_ID = U.ROLE_ID "
					+ "         AND    U.USER_ID = ? "	
					+ "	     GROUP  BY P.ENTITY_ID, P.ENTITY_ROW_ID) PERM, "
					+ "	    TBL_ENTITY_ROW R, "
					+ "	    TBL_ENTITY_KEY_VALUES KV "
					+ "       LEFT OUTER JOIN TBL_USER UR "
					+ "       ON KV.MODIFIEDBY_ID = UR.USER_ID, "
					+ "	    TBL_ENTITY_FIELD_VALUE FV "
					+ " WHERE  R.TID = ? AND KV.TID = ? AND FV.TID = ? "
					+ " AND    R.ENTITY_ID = ? "
					+ " AND    KV.ENTITY_ID = R.ENTITY_ID "
					+ " AND    KV.ENTITY_ROW_ID = R.ENTITY_ROW_ID "
					+ " AND    PERM.ENTITY_ID = R.ENTITY_ID "
					+ " AND    PERM.ENTITY_ROW_ID = R.ENTITY_ROW_ID "
					+ " AND    FV.ENTITY_ID = KV.ENTITY_ID "
					+ " AND    FV.ENTITY_ROW_ID = KV.ENTITY_ROW_ID "
					+ " AND    FV.ENTITY_FIELD_ID = ?";

				pStatement = new LoggableStatement(tid, dbCon, query);			

				iCounter = 1;
			
				// Eight placeholders in order: tenant twice and the user for the PERM sub-query,
				// then three tenant ids, the entity and the description field id.
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, userId);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, entityId);
				pStatement.setInt(iCounter++, descId);
			
				resultSet = pStatement.executeQuery();
			
				while (resultSet.next()) {
			
					KeyDescData entityRow = new KeyDescData();
					
					entityRow.setCompId(resultSet.getInt("ENTITY_ROW_ID")); 
					entityRow.setKey(emptyStringToNull(resultSet.getString("KEY_VALUE_TX")));
					// The description column is a CLOB and is converted to text here rather than
					// read as a string.
					entityRow.setDesc(VRMUtility.convertClobToString(resultSet.getClob("VALUE_UN")));
					entityRow.setPermission(resultSet.getInt("PERMISSION"));
					entityRow.setUptUserName(resultSet.getString("UPT_USER"));
					entityRow.setDtUptDt(resultSet.getDate("UPT_DT"));
					entityRow.setUptUserId(resultSet.getInt("MODIFIEDBY_ID"));

					entityRowKeyDescList.add(entityRow);
				}
			}
			else {
				
// Scenario #2b: This has row level security, and we're traversing at least
// one reference field to get to the final description text.

				query = "SELECT P.ENTITY_ROW_ID, KV.KEY_VALUE_TX, MAX(P.PERMISSION) AS PERMISSION, KV.MODIFIEDBY_ID, KV.UPT_DT, UR.USER_NM UPT_USER "
					+ "FROM  TBL_ENTITY_ROW_LEVEL_PERM P, TBL_ENTITY_ROW R, TBL_ENTITY_KEY_VALUES KV "
					+ "LEFT OUTER JOIN TBL_USER UR "
					+ "ON KV.MODIFIEDBY_ID = UR.USER_ID "
					+ "WHERE P.TID = ? AND R.TID = ? AND KV.TID = ? "
					+ "AND   P.ROLE_ID IN ( SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ? ) "
					+ "AND   P.ENTITY_ID = ? "
					+ "AND   KV.ENTITY_ID = P.ENTITY_ID "
					+ "AND   KV.ENTITY_ROW_ID = P.ENTITY_ROW_ID "
					+ "AND   R.ENTITY_ID = KV.ENTITY_ID "
					+ "AND   R.ENTITY_ROW_ID = KV.ENTITY_ROW_ID "
					+ "GROUP BY P.ENTITY_ROW_ID, KV.KEY_VALUE_TX, KV.MODIFIEDBY_ID, KV.UPT_DT, UR.USER_NM";

				// Groups the permission rows directly and takes MAX(PERMISSION) per row and key,
				// the same highest-permission rule as Scenario 2a. The description is not joined
				// here; it is filled in per row by the sub-query below.
				pStatement = new LoggableStatement(tid, dbCon, query);			

				iCounter = 1;
			
				// Six placeholders: three tenant ids for P, R and KV, then tenant and user for the
				// role sub-query, then the entity.
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, userId);
				pStatement.setInt(iCounter++, entityId);
				
				resultSet = pStatement.executeQuery();
			
				// this query will be executed indiviudally for every entity field rows
				String subQuery = "SELECT FV.REF_ENTITY_ID, FV.REF_ENTITY_FIELD_ID, FV.REF_ENTITY_ROW_ID, FV.VALUE_UN "
						+ "FROM  TBL_ENTITY_FIELD_VALUE FV "
						+ "WHERE FV.TID = ? AND FV.ENTITY_ID = ? "
						+ "AND   FV.ENTITY_FIELD_ID = ? "
						+ "AND   FV.ENTITY_ROW_ID = ? ";

				// Prepared once before the row loop and rebound for every lookup of every row; it
				// is closed after the loop ends.
				pSubQueryStatement = new LoggableStatement(tid, dbCon, subQuery);			
				
				while (resultSet.next()) {
			
					KeyDescData entityRow = new KeyDescData();
					
					entityRow.setCompId(resultSet.getInt("ENTITY_ROW_ID")); 
					entityRow.setKey(emptyStringToNull(resultSet.getString("KEY_VALUE_TX")));

					// See if there is another level of recursion we have to go through
					// to get the final description text.

					int refEntityId = entityId;
					// The walk starts at the row's own description field, so the first lookup
					// reads the description value on this row and the reference ids stored with
					// it; each later lookup follows those ids one level further.
					int refEntityFieldId = descId;
					int refEntityRowId = resultSet.getInt("ENTITY_ROW_ID");
					String descValue = emptyStringToNull(resultSet.getString("KEY_VALUE_TX"));

					// When key and description are the same field, no lookup runs and the
					// description stays the key text.
					if(keyId != descId) {
						// Stops when any id read is 0 or below, which getInt also returns for SQL
						// NULL, or after maxRefEntityLevel minus one lookups. Example: row 7 of
						// entity 10 with description field 20 pointing to entity 11, field 30, row
						// 4. The first lookup reads that value and those ids; the second reads
						// entity 11 row 4 field 30, and if its own ids are 0 that value becomes
						// the description.
						for(int loop = 1; refEntityId > 0 && refEntityFieldId > 0 && refEntityRowId > 0 && loop < maxRefEntityLevel; loop++) {
				
							iCounter = 1;
						
							pSubQueryStatement.setInt(iCounter++, tid);
							pSubQueryStatement.setInt(iCounter++, refEntityId);
							pSubQueryStatement.setInt(iCounter++, refEntityFieldId);
							pSubQueryStatement.setInt(iCounter++, refEntityRowId);
				
							pSubQueryStatement.setFetchSize(1);
				
							subQueryResultSet = pSubQueryStatement.executeQuery();
										
							// If no value row is found, the ids and descValue keep what the
							// previous step set.
							if(subQueryResultSet.next()) {
								refEntityId = subQueryResultSet.getInt("REF_ENTITY_ID");
								refEntityFieldId = subQueryResultSet.getInt("REF_ENTITY_FIELD_ID");
								refEntityRowId = subQueryResultSet.getInt("REF_ENTITY_ROW_ID");
								descValue = VRMUtility.convertClobToString(subQueryResultSet.getClob("VALUE_UN"));
							}
						
							// Each sub-query result is closed and nulled inside the loop, so at
							// most one is open when an exception reaches the finally block.
							subQueryResultSet.close();
							subQueryResultSet = null;
						}
					}
				
					entityRow.setDesc(descValue);
					// Only Scenario 2 takes the permission from the database; Scenarios 3a to 3c
					// assign UPDATE_PERMISSION instead.
					entityRow.setPermission(resultSet.getInt("PERMISSION"));
					entityRow.setUptUserName(resultSet.getString("UPT_USER"));
					entityRow.setDtUptDt(resultSet.getDate("UPT_DT"));
					entityRow.setUptUserId(resultSet.getInt("MODIFIEDBY_ID"));

					entityRowKeyDescList.add(entityRow);
				}

				if(pSubQueryStatement != null) {
					pSubQueryStatement.close();
					pSubQueryStatement = null;
				}
			
				resultSet.close(); resultSet = null;
				pStatement.close(); pStatement = null;
			}
		}

//  Scenario #3: No row level security is in effect. Only go after the keys and descs.
		
		else {
			
// Scenario 3a: The key and description fields are the same thing.
	
			if(keyId == descId) {
				// Key and description are the same field, so no field-value join is needed and
				// KV.KEY_VALUE_TX fills both.
				query = "SELECT KV.ENTITY_ROW_ID, KV.KEY_VALUE_TX, KV.MODIFIEDBY_ID, KV.UPT_DT, UR.USER_NM UPT_USER "
					+ "FROM TBL_ENTITY_KEY_VALUES KV "
					+ "LEFT OUTER JOIN TBL_USER UR "
					+ "ON KV.MODIFIEDBY_ID = UR.USER_ID "
					+ "WHERE KV.TID = ? "
					+ "AND KV.ENTITY_ID = ?";

				pStatement = new LoggableStatement(tid, dbCon, query);			

				iCounter = 1;
			
				pStatement.setInt(iCounter++, tid);
				pStatement.setInt(iCounter++, entityId);

				resultSet = pStatement.executeQuery();
			
				while (resultSet.next()) {
			
					KeyDescData entityRow = new KeyDescData();
					
					entityRow.setCompId(resultSet.getInt("ENTITY_ROW_ID")); 
					entityRow.setKey(emptyStringToNull(resultSet.getString("KEY_VALUE_TX")));
					entityRow.setDesc(emptyStringToNull(resultSet.getString("KEY_VALUE_TX")));
					// Without an active row-level filter, every row is given UPDATE_PERMISSION.
					entityRow.setPermission(CommonConstants.UPDATE_PERMISSION);
					entityRow.setUptUserName(resultSet.getString("UPT_USER"));
					entityRow.setDtUptDt(resultSet.getDate("UPT_DT"));
					entityRow.setUptUserId(resultSet.getInt("MODIFIEDBY_ID"));
					
					entityRowKeyDescList.add(entityRow);
				}				
			}

// Scenario 3b: The key and description fields differ.
				
			else {					
				// descRefEntityId decides whether the description value is used as read (3b) or
				// must be followed through reference links (3c).
				if(descRefEntityId <= 0) {

					// The inner join on the description field drops rows that have no value for
					// it. The LEFT OUTER JOIN keeps rows whose modifier has no TBL_USER entry.
					query = "SELECT KV.ENTITY_ROW_ID, KV.KEY_VALUE_TX, FV.VALUE_UN, KV.MODIFIEDBY_ID, KV.UPT_DT, UR.USER_NM UPT_USER "
						+ "FROM   TBL_ENTITY_KEY_VALUES KV "
						+ "LEFT OUTER JOIN TBL_USER UR "
						+ "ON KV.MODIFIEDBY_ID = UR.USER_ID, "
						+ "TBL_ENTITY_FIELD_VALUE FV "
						+ "WHERE  KV.TID = ? AND FV.TID = ? AND "
						+ "   KV.ENTITY_ID = ? AND FV.ENTITY_ID = KV.ENTITY_ID AND "
						+ "   KV.ENTITY_ROW_ID = FV.ENTITY_ROW_ID AND "
						+ "   FV.ENTITY_FIELD_ID = ?";
				
					pStatement = new LoggableStatement(tid, dbCon, query);			

					iCounter = 1;
			
					pStatement.setInt(iCounter++, tid);
					pStatement.setInt(iCounter++, tid);
					pStatement.setInt(iCounter++, entityId);
					pStatement.setInt(iCounter++, descId);
			
					resultSet = pStatement.executeQuery();

					while (resultSet.next()) {

						KeyDescData entityRow = new KeyDescData();
					
						entityRow.setCompId(resultSet.getInt("ENTITY_ROW_ID")); 
						entityRow.setKey(emptyStringToNull(resultSet.getString("KEY_VALUE_TX")));
						entityRow.setDesc(VRMUtility.convertClobToString(resultSet.getClob("VALUE_UN")));
						entityRow.setPermission(CommonConstants.UPDATE_PERMISSION);
						entityRow.setUptUserName(resultSet.getString("UPT_USER"));
						entityRow.setDtUptDt(resultSet.getDate("UPT_DT"));
						entityRow.setUptUserId(resultSet.getInt("MODIFIEDBY_ID"));

						entityRowKeyDescList.add(entityRow);
					}
				}
				else {

	// Scenario 3c: The key and description fields differ and this includes
	// a traversal through a secondary reference field.

					query = "SELECT KV.ENTITY_ROW_ID, KV.KEY_VALUE_TX, FV.VALUE_UN, FV.REF_ENTITY_ID, FV.REF_ENTITY_FIELD_ID, FV.REF_ENTITY_ROW_ID, KV.MODIFIEDBY_ID, KV.UPT_DT, UR.USER_NM UPT_USER "
						+ "FROM   TBL_ENTITY_KEY_VALUES KV  "
						+ "LEFT OUTER JOIN TBL_USER UR "
						+ "ON KV.MODIFIEDBY_ID = UR.USER_ID, "
						+ "TBL_ENTITY_FIELD_VALUE FV "
						+ "WHERE  KV.TID = ? AND FV.TID = ? AND "
						+ "   KV.ENTITY_ID = ? AND FV.ENTITY_ID = KV.ENTITY_ID AND "
						+ "   KV.ENTITY_ROW_ID = FV.ENTITY_ROW_ID AND "
						+ "   FV.ENTITY_FIELD_ID = ?";

					// Same join as 3b, but it also reads the reference ids stored with the
					// description value, so the chain starts from them without an extra lookup.
					pStatement = new LoggableStatement(tid, dbCon, query);			

					iCounter = 1;
			
					pStatement.setInt(iCounter++, tid);
					pStatement.setInt(iCounter++, tid);
					pStatement.setInt(iCounter++, entityId);
					pStatement.setInt(iCounter++, descId);
			
					resultSet = pStatement.executeQuery();

					// this query will be executed indiviudally for every entity field rows
					String subQuery = "SELECT FV.REF_ENTITY_ID, FV.REF_ENTITY_FIELD_ID, FV.REF_ENTITY_ROW_ID, FV.VALUE_UN "
							+ "FROM   TBL_ENTITY_FIELD_VALUE FV "
							+ "WHERE  FV.TID = ? AND FV.ENTITY_ID = ? AND "
							+ "   FV.ENTITY_FIELD_ID = ? AND "
							+ "   FV.ENTITY_ROW_ID = ? ";
					
					// Prepared once and rebound for each hop of each row; closed after the main
					// loop.
					pSubQueryStatement = new LoggableStatement(tid, dbCon, subQuery);			

					while (resultSet.next()) {

						KeyDescData entityRow = new KeyDescData();
					
						entityRow.setCompId(resultSet.getInt("ENTITY_ROW_ID"));
						entityRow.setKey(emptyStringToNull(resultSet.getString("KEY_VALUE_TX")));

						// Follow the refernce chain to its end.
					
						int refEntityId = resultSet.getInt("REF_ENTITY_ID");
						int refEntityFieldId = resultSet.getInt("REF_ENTITY_FIELD_ID");
						int refEntityRowId = resultSet.getInt("REF_ENTITY_ROW_ID");
						String descValue = VRMUtility.convertClobToString(resultSet.getClob("VALUE_UN"));
					
						// Unlike Scenario 2b, the first hop uses the ids from the main query.
						// Example: a description value pointing to entity 11, field 30, row 4
						// triggers one lookup. If the value found there holds no reference, the
						// ids read are 0, the loop ends, and that value is the description.
						for(int loop = 1; refEntityId > 0 && refEntityFieldId > 0 && refEntityRowId > 0 && loop < maxRefEntityLevel; loop++) {
				
							// Go and find the real value again. This should succeed since the last
							// lookup was successful (assuming the object model is correct - GIGO).

							iCounter = 1;
						
							pSubQueryStatement.setInt(iCounter++, tid);
							pSubQueryStatement.setInt(iCounter++, refEntityId);
							pSubQueryStatement.setInt(iCounter++, refEntityFieldId);
							pSubQueryStatement.setInt(iCounter++, refEntityRowId);
				
							pSubQueryStatement.setFetchSize(1);
				
							subQueryResultSet = pSubQueryStatement.executeQuery();
										
							if(subQueryResultSet.next()) {
								refEntityId = subQueryResultSet.getInt("REF_ENTITY_ID");
								refEntityFieldId = subQueryResultSet.getInt("REF_ENTITY_FIELD_ID");
								refEntityRowId = subQueryResultSet.getInt("REF_ENTITY_ROW_ID");
								descValue = VRMUtility.convertClobToString(subQueryResultSet.getClob("VALUE_UN"));
							}
						
							subQueryResultSet.close();
							subQueryResultSet = null;
						}
					
						entityRow.setDesc(descValue);
						entityRow.setPermission(CommonConstants.UPDATE_PERMISSION);
						entityRow.setUptUserName(resultSet.getString("UPT_USER"));
						entityRow.setDtUptDt(resultSet.getDate("UPT_DT"));
						entityRow.setUptUserId(resultSet.getInt("MODIFIEDBY_ID"));

						entityRowKeyDescList.add(entityRow);
					}
					
					if(pSubQueryStatement != null) {
						pSubQueryStatement.close();
						pSubQueryStatement = null;
					}
			
				}
			}
				
			// Closes the result of whichever Scenario 3 query ran; the 3c sub-query statement has
			// already been closed above.
			resultSet.close(); resultSet = null;
			pStatement.close(); pStatement = null;
		}

		return entityRowKeyDescList;
			
	}
	catch (SQLException exception) {
		exception.printStackTrace();
		String err = VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() EntityValueListDAO Error Message: "
		+ exception.getMessage()
		+ "SQL state: " + exception.getSQLState() 
		+ " Error code: " + exception.getErrorCode();
		LogManager.error(err, exception);
		throw new VermilionFatalException(err, 
			exception.getErrorCode());
	}
	catch (Exception exception) {
		String err = VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() EntityValueListDAO Error Message: "
		+ exception.getMessage();
		LogManager.error(err, exception);
		throw new VermilionFatalException(err, 0);
	} 
	finally {
		// Every variable still non-null here is closed. Each close failure is logged as a warning
		// and does not replace the result or the exception in flight.
		if (resultSet != null) {
			try {
				resultSet.close();
				resultSet = null;
			} 
			catch (SQLException sqle) {
				LogManager.warn("SQLException closing a ResultSet in findByCriteria().");
			}
		}
		if (clobResultSet != null) {
			try {
				clobResultSet.close();
				clobResultSet = null;
			} 
			catch (SQLException sqle) {
				LogManager.warn("SQLException closing a ResultSet in findByCriteria().");
			}
		}
		if (subQueryResultSet != null) {
			try {
				subQueryResultSet.close();
				subQueryResultSet = null;
			} 
			catch (SQLException sqle) {
				LogManager.warn("SQLException closing a ResultSet in findByCriteria().");
			}
		}
		if (pStatement != null) {
			try {
				pStatement.close();
			} 
			catch (SQLException sqle) {
				LogManager.warn("SQLException closing a LoggableStatement in findByCriteria().");
			}
		}
		if (pClobStatement != null) {
			try {
				pClobStatement.close();
			} 
			catch (SQLException sqle) {
				LogManager.warn("SQLException closing a LoggableStatement in findByCriteria().");
			}
		}
		if (pSubQueryStatement != null) {
			try {
				pSubQueryStatement.close();
			} 
			catch (SQLException sqle) {
				LogManager.warn("SQLException closing a LoggableStatement in findByCriteria().");
			}
		}
	}
	
}
}

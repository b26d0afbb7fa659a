/*
 * Reads and writes tenant-scoped entity rows for view data through JDBC prepared statements on the
 * connection held by the base DAO. findByCriteria maps each selected entity row to the entities
 * its field values reference, giving each one's key field and key text. createByCriteria splits
 * incoming values into two groups. Values whose key text already exists only receive the stored
 * row id. New values are inserted as a row, a key value, the keyed field value and blank values
 * for the entity's other fields. Every query binds the tenant id once per table it touches, and
 * SQL failures are rethrown as VermilionFatalException or VermilionNonFatalException with a
 * numeric code.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LicenseDecoder;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Data Access Object class for View Data.
 * @see java.sql.Connection
 */
public class ViewDataEntityDAO extends AbstractRelationalDAO {

    /** Attribute holding instance of logger class. */
    private static Log LOG = LogFactory.getLog(ViewDataEntityDAO.class);

    /**
     * @param dbCon
     *            - Database connection object.
     * @throws VermilionFatalException
     *             - If the DAO cannot be initialised.
     */
    public ViewDataEntityDAO(final Connection dbCon)
    throws VermilionFatalException {
        // Every statement below is prepared on the inherited dbCon. Apart from the static logger
        // the DAO holds no state of its own, so its two methods can be called in any order.
        super(dbCon);
    }

    /**
     * Finds, for each selected entity, the referenced child entities keyed by their entity id.
     */
    public HashMap<String, HashMap<String, ViewDataEntityInfo>>
    findByCriteria(final int tid, final HashMap<String, ViewDataEntityInfo> hmpSelEntities)
            throws VermilionNonFatalException, VermilionFatalException {

        LOG.debug("Entering method findByCriteria().");

        // For each reference made by the selected row, the select returns the referenced entity id
        // and name, that entity's key field id, and the referenced row id with its key text. It
        // also returns the PRIMARY_ENTITY_FG of the selected entity, because EN is joined on
        // EFV.ENTITY_ID rather than on the referenced id.
        StringBuilder sbQuery = new StringBuilder(" SELECT EFV.REF_ENTITY_ID, REF.ENTITY_NM, " +
                "EF.ENTITY_FIELD_ID, EFV.REF_ENTITY_ROW_ID, EKV.KEY_VALUE_TX, EN.PRIMARY_ENTITY_FG ");
        sbQuery.append(" FROM TBL_ENTITY_FIELD_VALUE EFV, TBL_ENTITY_FIELD EF, TBL_ENTITY_KEY_VALUES EKV, "
                + "TBL_ENTITY REF, TBL_ENTITY EN ");
        // Each of the five aliased tables is filtered on TID separately, which is why tid is bound
        // five times before the entity id and row id.
        sbQuery.append(" WHERE EFV.TID = ? ");
        sbQuery.append(" AND EF.TID = ? ");
        sbQuery.append(" AND EKV.TID = ? ");
        sbQuery.append(" AND REF.TID = ? ");
        sbQuery.append(" AND EN.TID = ? ");
        sbQuery.append(" AND EFV.ENTITY_ID = ? AND EFV.ENTITY_ROW_ID = ? ");
        // Only key fields of the referenced entity are joined. A reference whose entity has no key
        // field, or whose row has no key value, yields no result row and no child. An entity with
        // two key fields yields two rows.
        sbQuery.append(" AND EF.ENTITY_ID = EFV.REF_ENTITY_ID AND EF.IS_KEY_FG = 1 ");
        sbQuery.append(" AND EFV.REF_ENTITY_ID = EKV.ENTITY_ID AND EFV.REF_ENTITY_ROW_ID = EKV.ENTITY_ROW_ID ");
        sbQuery.append(" AND REF.ENTITY_ID = EFV.REF_ENTITY_ID ");
        sbQuery.append(" AND REF.ENTITY_ID = EFV.REF_ENTITY_ID ");
        sbQuery.append(" AND EFV.ENTITY_ID = EN.ENTITY_ID ");

        String strQuery = sbQuery.toString();
        sbQuery = null;

        LoggableStatement psEnt = null;
        ResultSet rsEntities = null;

        HashMap<String, HashMap<String, ViewDataEntityInfo>> hmpListOfChildEntities = null;
        try {

            // One statement is prepared once and re-bound for every selected entity. All seven
            // parameters are set again on each pass, so no value carries over from the previous
            // entity.
            psEnt = new LoggableStatement(tid, dbCon, strQuery);

            String sSelEntId = null;
            ViewDataEntityInfo selEntData = null;
            Set<String> setSelEntities = hmpSelEntities.keySet();
            Iterator<String> itrSelEntities = setSelEntities.iterator();

            int iCounter;
            // The outer map uses the same string keys as hmpSelEntities. An empty input gives an
            // empty result. A null input fails at keySet() with a NullPointerException, which this
            // method does not convert.
            hmpListOfChildEntities = new HashMap<String, HashMap<String, ViewDataEntityInfo>>();

            while (itrSelEntities.hasNext()) {
                HashMap<String, ViewDataEntityInfo> hmpChildEntities =
                    new HashMap<String, ViewDataEntityInfo>();

                sSelEntId      = itrSelEntities.next();
                selEntData     = hmpSelEntities.get(sSelEntId);

                iCounter = 1;
                /***************************************************************
                 * SPECIFY THE WHERE CLAUSE
                 **************************************************************/
                psEnt.setInt(iCounter++, tid);
                psEnt.setInt(iCounter++, tid);
                psEnt.setInt(iCounter++, tid);
                psEnt.setInt(iCounter++, tid);
                psEnt.setInt(iCounter++, tid);
                // The map key must be a decimal integer string such as "42". A non-numeric key
                // throws NumberFormatException, which is not wrapped in a Vermilion exception.
                psEnt.setInt(iCounter++, Integer.parseInt(sSelEntId));
                // The row id comes from the selected entity's info object, so only that single
                // row's references are returned, not those of every row of the entity.
                psEnt.setInt(iCounter++, selEntData.getRowID());

                rsEntities = psEnt.executeQuery();
                ViewDataEntityInfo tmpEntData = null;

                while (rsEntities.next()) {

                    // CompId and EntityId both receive the referenced entity id, so either
                    // accessor identifies the child.
                    tmpEntData = new ViewDataEntityInfo();
                    tmpEntData.setCompId(rsEntities.getInt("REF_ENTITY_ID"));
                    tmpEntData.setEntityId(tmpEntData.getCompId());
                    tmpEntData.setEntityName(emptyStringToNull(rsEntities.getString("ENTITY_NM")));
                    tmpEntData.setFieldID(rsEntities.getInt("ENTITY_FIELD_ID"));
                    tmpEntData.setRowID(rsEntities.getInt("REF_ENTITY_ROW_ID"));
                    tmpEntData.setValue(emptyStringToNull(rsEntities.getString("KEY_VALUE_TX")));
                    // The type is the selected entity's primary flag taken from EN, not a property
                    // of the referenced entity.
                    tmpEntData.setEntityType(rsEntities.getInt("PRIMARY_ENTITY_FG"));

                    String sRefEntId = String.valueOf(tmpEntData.getCompId());

                    // Children are keyed by referenced entity id. If two result rows share one id,
                    // the later row replaces the earlier one. For example, two fields both
                    // pointing at entity 7 leave a single child under "7".
                    hmpChildEntities.put(sRefEntId, tmpEntData);
                    tmpEntData = null;
                }
                // Each result set is closed here, before the statement runs again. The finally
                // block only sees the last one.
                rsEntities.close();
                // Every selected entity gets an entry, so one with no references maps to an empty
                // inner map rather than being absent.
                hmpListOfChildEntities.put(sSelEntId, hmpChildEntities);
                hmpChildEntities = null;
            }

            strQuery = null;
            return (hmpListOfChildEntities);

        } catch (SQLException e) {

            // Any SQL failure is logged with its code and state and rethrown as fatal code 10. No
            // partial map is returned.
            LOG.error(VRMUtility.getTenancyPrefix(tid) + "[findByCriteria] SQL ERROR: " + e.getMessage()
                    + "; CODE: " + e.getErrorCode() + "; STATE: " + e.getSQLState(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in ViewDataEntityDAO.findByCriteria(). ERROR: " + e.toString(), 10, e);

        } finally {
            // A failure while closing is only logged as a warning, so it never replaces the result
            // or an exception already thrown.
            if (rsEntities != null) {
                try {
                    rsEntities.close();
                    rsEntities = null;
                } catch (SQLException sqle) {
                    LOG.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a ResultSet in findByCriteria().");
                }
            }
            if (psEnt != null) {
                try {
                    psEnt.close();
                    psEnt = null;
                } catch (SQLException sqle) {
                    LOG.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a PreparedStatement in findByCriteria().");
                }
            }
        }
    }

    /**
     * Inserts the given entity values; values whose key already exists only get their row id set.
     */
    public void createByCriteria(final int tid, ArrayList<ViewDataEntityInfo> entityValList)
            throws VermilionNonFatalException, VermilionFatalException {

        // alNewEnties, and alTemp below, are the same list object as the caller's entityValList.
        // The removals and the final addAll therefore change the caller's list in place.
        ArrayList<ViewDataEntityInfo> alNewEnties = entityValList;
        ViewDataEntityInfo entityInfo = null;


        String strQueryString = null;
        String strInsEntRow = null;
        String strInsEntVal = null;
        String strFldQuery = null;
        StringBuilder sbQuery = null;

        LoggableStatement psEntRow = null;
        LoggableStatement psEntFieldFormat = null;
        LoggableStatement psMaxKeyValue = null;
        LoggableStatement psInsEntityRow = null;
        LoggableStatement psInsEntityKey = null;
        LoggableStatement psInsEntityVal = null;
        LoggableStatement psEntFld = null;
        LoggableStatement psIsPrimEntity = null;

        ResultSet rs = null;
        ResultSet rsRow = null;
        ResultSet rsEntFieldFormat = null;
        ResultSet rsField = null;
        int iEntities = 0;

        String strKeyValQuery = null;
        String strMaxKeyValQuery = null;
        String strPrimaryEntityQuery = null;

        // HashMap containing data types for each field id
        HashMap<Integer, String> hmpfieldFormats = new HashMap<Integer, String>();

        try {
            // The license key is read from VRSGlobal.properties on every call. Constraint 2,
            // parsed as an int, is the cap compared with the primary entity row count further
            // down. A non-numeric value throws NumberFormatException, which neither catch block
            // handles.
            final String strLicenseKey =
                FilePropertyManager.getProperty(tid, "LICENSE_KEY",
                        "VRSGlobal.properties");
            final LicenseDecoder objLicenseDec = new LicenseDecoder(strLicenseKey);

            String strMaxValue = (String) objLicenseDec.getLicenseConstraint(2);
            int iMaxValue = Integer.parseInt(strMaxValue);

        // A null list leaves iEntities at 0, so neither loop runs.
        if (alNewEnties != null) {
            iEntities = alNewEnties.size();
        }
        // get the formats of entity fields
        strQueryString = "SELECT DATA_TYPE_CD FROM TBL_ENTITY_FIELD " +
                "WHERE TID = ? AND ENTITY_FIELD_ID = ?";
        // Data types are cached per field id in hmpfieldFormats. This lookup therefore runs once
        // per distinct field id, even when the scan below restarts.
        psEntFieldFormat = new LoggableStatement(tid, dbCon, strQueryString);

        strQueryString = "SELECT ENTITY_ROW_ID FROM TBL_ENTITY_KEY_VALUES "

            + "WHERE TID = ? AND ENTITY_ID = ? AND KEY_VALUE_TX = ? ";

        psEntRow = new LoggableStatement(tid, dbCon, strQueryString);

        ArrayList<ViewDataEntityInfo> alOldRows = new ArrayList<ViewDataEntityInfo>();
        ArrayList<ViewDataEntityInfo> alTemp = alNewEnties;
        // This first pass caches each value's field data type, then looks for an existing row with
        // the same entity id and key text.
        for (int i = 0; i < iEntities; i++) {

            int iCounter = 1;

            entityInfo = alNewEnties.get(i);

            if (!hmpfieldFormats.containsKey(new Integer(entityInfo.getFieldID()))) {
                // add them to the map
                iCounter = 1;
                psEntFieldFormat.setInt(iCounter++, tid);
                psEntFieldFormat.setInt(iCounter++, entityInfo.getFieldID());
                rsEntFieldFormat = psEntFieldFormat.executeQuery();
                if (rsEntFieldFormat.next()) {
                    String dtype = rsEntFieldFormat.getString("DATA_TYPE_CD");
                    hmpfieldFormats.put(new Integer(entityInfo.getFieldID()), dtype);
                    rsEntFieldFormat.close();
                } else {
                    // A field id missing from TBL_ENTITY_FIELD aborts the whole call before any
                    // insert has been made.
                    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                            "[ViewDataEntityDAO.createByCriteria] entity field with id "
                            + entityInfo.getFieldID() + " not found.", 0);
                }
            }

            iCounter = 1;
            /***********************************************
             * SPECIFY THE WHERE CLAUSE
             **********************************************/
            psEntRow.setInt(iCounter++, tid);
            psEntRow.setInt(iCounter++, entityInfo.getCompId());
            String strValue = entityInfo.getValue();
            // Key text longer than 255 characters is matched by its first 254 characters, the same
            // cut used when the key is inserted later. Null key text aborts with code 11278.
            if (strValue != null && strValue.length() > 255) {
                strValue = strValue.substring(0, 254);
            } else if (strValue == null) {
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                        "[ViewDataEntityDAO.createByCriteria] Entity Key " +
                        "Value missing from Component Entity definition.",
                        11278);
            }

            psEntRow.setString(iCounter++, strValue);

            rsRow = psEntRow.executeQuery();

            // An existing key value: keep its row id, drop it from the new list and restart the scan
            while (rsRow.next()) {

                entityInfo.setRowID(rsRow.getInt("ENTITY_ROW_ID"));

                // Matched values are held aside and appended after the inserts, so they are
                // returned to the caller but never inserted.
                alOldRows.add(entityInfo);

                alTemp.remove(i);
                // Removal shifts later items left, so i is set to -1 and the loop's i++ starts
                // again at index 0. For example, with [A, B, C] and B matching at i = 1, the list
                // becomes [A, C], iEntities drops to 2, and the scan re-checks A and then C.
                i = -1;
                iEntities--;
            }
            strValue = null;
            if (rsRow != null) {
                rsRow.close();
                rsRow = null;
            }
        }

        // Only the key lookup statement is closed here. The field format statement stays open
        // until the finally block.
        psEntRow.close();
        alNewEnties = alTemp;
        alTemp = null;

        /***********************************************
         * 1st INSERT STATEMENT. THIS STATEMENT INSERTS INTO
         * TBL_ENTITY_ROW THE VALUES Entity ID, Entity Row ID, Modified By ID,
         * Update Date, Lock Count
         **********************************************/
        strInsEntRow = "INSERT INTO TBL_ENTITY_ROW (TID, ENTITY_ID, "
                + "ENTITY_ROW_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
                + "VALUES(?, ?, ?, ?," + getSQLFuncFormatDate() + ", ?)";

        /***********************************************
         * 2nd INSERT STATEMENT. THIS STATEMENT INSERTS INTO
         * TBL_ENTITY_FIELD_VALUE THE VALUES ENTITY ID, ROW ID, FIELD ID, VALUE,
         * Modified By ID, Update Date, Lock Count
         **********************************************/
        strInsEntVal = "INSERT INTO TBL_ENTITY_FIELD_VALUE (TID, ENTITY_ID, "
                + "ENTITY_ROW_ID, ENTITY_FIELD_ID, VALUE_UN, "
                + "MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (?, ?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ?)";

        /***********************************************
         * QUERY TO INSERT KEY VALUES INTO TBL_ENTITY_KEY_VALUES
         **********************************************/
        sbQuery = new StringBuilder(
        "INSERT INTO TBL_ENTITY_KEY_VALUES ");
        sbQuery.append("(TID, ENTITY_ID, ENTITY_ROW_ID, KEY_VALUE_TX, MODIFIEDBY_ID, UPT_DT) ");
        sbQuery.append("VALUES (?, ?, ?, ?, ?, ");
        // Each insert shows one placeholder fewer than the values bound to it. Here five are
        // visible but six are set, so the text from getSQLFuncFormatDate must contain the
        // placeholder that receives VRMUtility.getCurrentDate() for UPT_DT.
        sbQuery.append(getSQLFuncFormatDate());
        sbQuery.append(")");
        strKeyValQuery = sbQuery.toString();
        sbQuery = null;

        /***********************************************
         * QUERY TO SELECT THE OTHER FIELDS OF THE ENTITY
         **********************************************/
        sbQuery = new StringBuilder(
                "SELECT ENTITY_FIELD_ID FROM ");
        // This lists every field of the entity except the one being inserted, so those fields can
        // be given blank values.
        sbQuery.append("TBL_ENTITY_FIELD WHERE TID = ? AND ENTITY_ID = ? AND ");
        sbQuery.append("ENTITY_FIELD_ID <> ?");
        strFldQuery = sbQuery.toString();
        sbQuery = null;
        LOG.info("FieldQuery : " + strFldQuery);

        /***********************************************
         * QUERY TO GET COUNT OF THE PRIMARY ENTITIES INSTANCES PRESENT
         **********************************************/
        sbQuery = new StringBuilder(
        "SELECT COUNT(ENTITY_ROW_ID) AS VALUE FROM ");
        // The count covers the rows of every entity flagged primary for the tenant, not just the
        // current entity, so one license cap applies to all primary entities together.
        sbQuery.append(" TBL_ENTITY_ROW ER, ");
        sbQuery.append(" TBL_ENTITY E ");
        sbQuery.append(" WHERE ");
        sbQuery.append(" ER.TID = ? AND ");
        sbQuery.append(" E.TID = ? AND ");
        sbQuery.append(" ER.ENTITY_ID=E.ENTITY_ID AND ");
        sbQuery.append(" E.PRIMARY_ENTITY_FG = ? ");

        strMaxKeyValQuery = sbQuery.toString();
        sbQuery = null;

        strPrimaryEntityQuery = "SELECT E.PRIMARY_ENTITY_FG AS VALUE FROM " +
                "TBL_ENTITY E WHERE E.TID = ? AND E.PRIMARY_ENTITY_FG=? " +
                "AND E.ENTITY_ID=?";

        // A row comes back only when the given entity id is flagged primary (the flag is bound as
        // 1), so the mere existence of a row is the test.
        psIsPrimEntity = new LoggableStatement(tid, dbCon, strPrimaryEntityQuery);

        LOG.info(strInsEntRow);
        LOG.info(strInsEntVal);

        // The count is taken again because the first pass removed matched values. For example, 5
        // values with 2 existing keys leave 3 to insert.
        if (alNewEnties != null) {
            iEntities = alNewEnties.size();
        }

        psMaxKeyValue = new LoggableStatement(tid, dbCon, strMaxKeyValQuery);
        psInsEntityRow = new LoggableStatement(tid, dbCon, strInsEntRow);
        psInsEntityKey = new LoggableStatement(tid, dbCon, strKeyValQuery);
        psInsEntityVal = new LoggableStatement(tid, dbCon, strInsEntVal);
        psEntFld = new LoggableStatement(tid, dbCon, strFldQuery);

        // This second pass covers only new values. Each one is type-checked, checked against the
        // license cap if its entity is primary, and then written to three tables in a fixed order.
        for (int i = 0; i < iEntities; i++) {

            entityInfo = alNewEnties.get(i);

            // Only "datetime" and "integer" fields are checked before insert. Values of any other
            // data type are stored unchecked.
            String dtype = hmpfieldFormats.get(new Integer(entityInfo.getFieldID()));
            if ("datetime".equals(dtype)) {
                VRMUtility.checkIsSystemDateFormat(entityInfo.getValue());
            } else if ("integer".equals(dtype)) {
                try {
                    Integer.parseInt(entityInfo.getValue());
                } catch (NumberFormatException e) {
                    String errMsg = "Invalid integer format (" + entityInfo.getValue() + ")";
                    // An unparsable integer aborts with code 10. This method issues no rollback,
                    // so earlier inserts made in this call are left to the connection's
                    // transaction handling.
                    throw new VermilionFatalException(errMsg, 10);
                }
            }

            int iCounter = 1;
            // Check whether the entity is a primary entity
            psIsPrimEntity.setInt(iCounter++, tid);
            psIsPrimEntity.setInt(iCounter++, 1);
            psIsPrimEntity.setInt(iCounter++, entityInfo.getCompId());
            rs = psIsPrimEntity.executeQuery();
            boolean isPrimaryEntity = false;
            if (rs.next()) {
                isPrimaryEntity = true;
            }
            if (rs != null) {
                rs.close();
            }

            if (isPrimaryEntity) {
                iCounter = 1;
                /***********************************************
                 * SPECIFY THE WHERE CLAUSE
                 **********************************************/
                psMaxKeyValue.setInt(iCounter++, tid);
                psMaxKeyValue.setInt(iCounter++, tid);
                psMaxKeyValue.setInt(iCounter++, 1);

                // The count is read again for every primary value, so rows inserted earlier in
                // this loop on the same connection are included. With a cap of 100 and 99 existing
                // rows, the first new primary value is inserted and the second is refused with
                // non-fatal code 15106.
                rs = psMaxKeyValue.executeQuery();
                int iTotalCount = 0;

                if (rs.next()) {
                    iTotalCount = rs.getInt("VALUE");
                }

                if (rs != null) {
                    rs.close();
                }

                if (iTotalCount >= iMaxValue) {
                        throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "Maximum number of primary entities for license reached ("
                    + iMaxValue + ").", 15106);

                }
            }
            iCounter = 1;

            psInsEntityRow.setInt(iCounter++, tid);
            psInsEntityRow.setInt(iCounter++, entityInfo.getCompId());
            // The row id comes from the caller's value object and this method assigns none, so new
            // values must arrive carrying their intended row id.
            psInsEntityRow.setInt(iCounter++, entityInfo.getRowID());
            psInsEntityRow.setInt(iCounter++, entityInfo.getUserId());
            psInsEntityRow.setString(iCounter++, VRMUtility.getCurrentDate());
            psInsEntityRow.setInt(iCounter++, entityInfo.getLockCount());
            psInsEntityRow.executeUpdate();

            // Insert into the Entity Key Value table
            iCounter = 1;
            psInsEntityKey.setInt(iCounter++, tid);
            psInsEntityKey.setInt(iCounter++, entityInfo.getCompId());
            psInsEntityKey.setInt(iCounter++, entityInfo.getRowID());
            // Key text uses the same 254-character cut as the lookup, so a later call finds this
            // row by the same truncated text. The field value insert below stores the full text.
            if (entityInfo.getValue().length() > 255) {
                psInsEntityKey.setString(iCounter++, entityInfo.getValue().substring(0,
                        254));
            } else {
                psInsEntityKey.setString(iCounter++, entityInfo.getValue());
            }

            psInsEntityKey.setInt(iCounter++, entityInfo.getUserId());
            psInsEntityKey.setString(iCounter++, VRMUtility.getCurrentDate());
            psInsEntityKey.executeUpdate();

            iCounter = 1;
            psInsEntityVal.setInt(iCounter++, tid);
            psInsEntityVal.setInt(iCounter++, entityInfo.getCompId());
            psInsEntityVal.setInt(iCounter++, entityInfo.getRowID());
            psInsEntityVal.setInt(iCounter++, entityInfo.getFieldID());
            // The keyed field's own value is stored in VALUE_UN alongside its key text.
            psInsEntityVal.setString(iCounter++, entityInfo.getValue());
            psInsEntityVal.setInt(iCounter++, entityInfo.getUserId());
            psInsEntityVal.setString(iCounter++, VRMUtility.getCurrentDate());
            psInsEntityVal.setInt(iCounter++, entityInfo.getLockCount());
            psInsEntityVal.executeUpdate();
            LOG.info("Inserting other fields without values");
            // Insert values for other fields also into the table with blank
            // values
            iCounter = 1;
            psEntFld.setInt(iCounter++, tid);
            psEntFld.setInt(iCounter++, entityInfo.getCompId());
            psEntFld.setInt(iCounter++, entityInfo.getFieldID());

            rsField = psEntFld.executeQuery();

            ArrayList<String> alFields = new ArrayList<String>();

            while (rsField.next()) {
                alFields.add(String.valueOf(rsField.getInt("ENTITY_FIELD_ID")));
            }

            if (rsField != null) {
                rsField.close();
            }

            // Each other field of the entity gets a single-space value through the same value
            // statement, so every field of a new row has an entry. For example, an entity with
            // fields 10, 11 and 12, inserted through field 10, gets blanks for 11 and 12.
            int iFields = alFields.size();
            if (iFields > 0) {

                for (int iCount = 0; iCount < iFields; iCount++) {
                    iCounter = 1;
                    psInsEntityVal.setInt(iCounter++, tid);
                    psInsEntityVal.setInt(iCounter++, entityInfo.getCompId());
                    psInsEntityVal.setInt(iCounter++, entityInfo.getRowID());
                    // Field ids were collected as strings and are parsed back to int for binding.
                    psInsEntityVal.setInt(iCounter++, Integer.parseInt(alFields.get(iCount)));
                    psInsEntityVal.setString(iCounter++, " ");
                    psInsEntityVal.setInt(iCounter++, entityInfo.getUserId());
                    psInsEntityVal.setString(iCounter++, VRMUtility.getCurrentDate());
                    psInsEntityVal.setInt(iCounter++, entityInfo.getLockCount());
                    psInsEntityVal.executeUpdate();
                }
                LOG.info("Inserted non key fields successfully");
            }
        }

        psMaxKeyValue.close();
        psInsEntityRow.close();
        psInsEntityKey.close();
        psInsEntityVal.close();
        psEntFld.close();
        psIsPrimEntity.close();

        // The caller's list ends up holding the newly inserted values followed by the matched
        // existing ones, each carrying its row id.
        alNewEnties.addAll(alOldRows);

        entityValList = alNewEnties;
        alOldRows = null;

        } catch (SQLException e) {
        	// A unique-index violation is reported as a concurrency error with non-fatal code 9.
        	// Any other SQL error becomes fatal code 8502.
        	if(isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
        		LOG.error(VRMUtility.getTenancyPrefix(tid) + "[ViewDataEntityDAO.createByCriteria] " +
            	    "CONCURRENCY ERROR: Another user has already modified the entity values " +
            	    "entered. " + e.getMessage() + "; CODE: " + e.getErrorCode(), e);
            	throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "[ViewDataEntityDAO.createByCriteria] " +
            	    "CONCURRENCY ERROR: Another user has already modified the entity values " +
            	    "entered. " + e.getMessage(), 9, e);
        	} else {
            LOG.error(VRMUtility.getTenancyPrefix(tid) + "[createByCriteria] ERROR: " + e.toString() + "; STATE: "
                + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                "[ViewDataEntityDAO.createByCriteria] ERROR: " + e.toString()
                + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(),
                8502);
        	}
        } catch (NullPointerException npe) {
            // A NullPointerException anywhere in the try block is wrapped as fatal code 10, with
            // the original exception as its cause.
            LOG.error(VRMUtility.getTenancyPrefix(tid) + "[ViewDataEntityDAO.createByCriteria] ERROR: "
                    + npe.getMessage(), npe);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "[ViewDataEntityDAO.createByCriteria] ERROR: " + npe.getMessage(),
                    10, npe);
        } finally {

            // All closes share one try block, so the first close that fails skips the rest. It
            // then throws a fatal exception that replaces any exception already leaving the try
            // block.
            try {
                if (rsEntFieldFormat != null) {
                    rsEntFieldFormat.close();
                    rsEntFieldFormat = null;
                }
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (rsRow != null) {
                    rsRow.close();
                    rsRow = null;
                }
                if (rsField != null) {
                    rsField.close();
                    rsField = null;
                }
                if (psEntFieldFormat != null) {
                    psEntFieldFormat.close();
                    psEntFieldFormat = null;
                }
                if (rsRow != null) {
                    rsRow.close();
                    rsRow = null;
                }
                if (psEntRow != null) {
                    psEntRow.close();
                    psEntRow = null;
                }
                if (psMaxKeyValue != null) {
                    psMaxKeyValue.close();
                    psMaxKeyValue = null;
                }
                if (psInsEntityRow != null) {
                    psInsEntityRow.close();
                    psInsEntityRow = null;
                }
                if (psInsEntityKey != null) {
                    psInsEntityKey.close();
                    psInsEntityKey = null;
                }
                if (psInsEntityVal != null) {
                    psInsEntityVal.close();
                    psInsEntityVal = null;
                }
                if (psEntFld != null) {
                    psEntFld.close();
                    psEntFld = null;
                }
                if (psIsPrimEntity != null) {
                    psIsPrimEntity.close();
                    psIsPrimEntity = null;
                }
            } catch (SQLException se) {
                LOG.error(VRMUtility.getTenancyPrefix(tid) + "SQLException. SQLState: "
                        + se.getSQLState() + " ErrorCode: " + se.getErrorCode(), se);
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in " + "ViewDataEntityDAO. SQLState: " + se.getSQLState()
                        + " ErrorCode: " + se.getErrorCode(), 0);
            }
        }

    }
}

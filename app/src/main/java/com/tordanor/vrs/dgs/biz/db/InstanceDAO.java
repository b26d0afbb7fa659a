/*
 * Reads and writes data-source-template (DST) instances across TBL_DST_INSTANCE and
 * TBL_DST_INSTANCE_VALUE, the table that keeps one row per instance with CURRENT_FG = 1 next to
 * older rows with CURRENT_FG = 0. findByCriteria resolves an instance from entity-row criteria and
 * loads its header, value XML and preview ids. createByCriteria, storeByCriteria and
 * removeByCriteria each check the caller's LOCKCOUNT against the stored one before writing.
 * createHistory, restoreFromHistory and getHistoryList move the current flag between value rows
 * and list those rows. getDSTInstanceDataForRTExport and getInstanceList gather every instance of
 * one DST, with its entity keys, for export and for identification.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSTInstanceExportData;
import com.tordanor.vrs.dgs.biz.data.EntityValueData;
import com.tordanor.vrs.dgs.biz.data.EntityValueListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.releasetag.util.ExportHelper;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 DAO class that deals with the basic CRUD operations on the Tbl_ds_instance table.
 */

public class InstanceDAO extends AbstractRelationalDAO {
    /**
     * Class constructor. Invokes superclass Sets connection.
     * @param conn the connection object
     * @throws VermilionFatalException on fatal errors
     */
    public InstanceDAO(Connection conn) throws VermilionFatalException {
        // The superclass keeps the connection; every method below builds its statements on the
        // inherited dbCon, so all work runs on the caller's connection and transaction.
        super(conn);
    }
    
    /**
     * One logger shared by all instances of the DAO; messages are prefixed with
     * VRMUtility.getTenancyPrefix(tid) so each line names its tenant.
     */
    private static Log logManager = LogFactory.getLog(InstanceDAO.class);

    /**
     * Loads the DST instance based on the input criteria.
     * @param tid the tenant id
     * @param cdi criteria-based DST instance input data
     * @return the DST instance list data
     * @throws VermilionNonFatalException on non-fatal errors
     * @throws VermilionFatalException on fatal errors
     */
    public DSInstanceListData findByCriteria(int tid, ViewDataInputListData cdi)
        throws VermilionNonFatalException, VermilionFatalException {
        
        // Works in two stages: first it finds a DATA_INSTANCE_ID, either by intersecting
        // entity-row matches or by taking a non-default instance, and then it loads that
        // instance's header, optional snapshot value and preview ids into one DSInstanceListData.
        logManager.debug("Entered InstanceDAO.findByCriteria() ");

        // Get the entity-row id pairs from the criteria DST instance input data
        HashMap<String, String> hmpEntities = cdi.getEntityRows();
            
        // Stays null when neither lookup finds a row; in that case the loading stage is skipped
        // entirely.
        String strInstanceID = null;            // The data instance id
        StringBuilder sbQuery = null;           // The query string
        LoggableStatement ps = null;            // Prepared statement
        ResultSet rs = null;                    // Result set
        // Only created once an instance id is found, so the method returns null when no instance
        // matches the criteria.
        DSInstanceListData instanceLD = null;   // Instance list data
        String strQueryString = null;           // String holding the SQL statement
        
        // If the input entity-row pairs exist,
        // Go thru all the entity-row pairs and build the sql statement
        if (hmpEntities.size() != 0) {

            // Initialize the query string builder
            sbQuery = new StringBuilder();
            
            // Construct the sql statement that finds if there exists in DST instances
            // with all the entity-row pairs set
            for (int i = 0; i < hmpEntities.size(); i++) {
                // Each entity-row pair adds one SELECT block, and INTERSECT keeps only instance
                // ids that match every pair; with three pairs the query is three blocks joined by
                // two INTERSECT keywords.
                if (i > 0) {
                    sbQuery.append("INTERSECT ");
                }
                
                // Every block carries four placeholders in this order: entity id, entity row id,
                // tenant, DST id. The binding loop below must bind exactly four values per map
                // entry, in the same order.
                sbQuery.append("SELECT DSI.DATA_INSTANCE_ID ");
                sbQuery.append("FROM   TBL_DST_INSTANCE DSI JOIN TBL_DS_PRIMARY_ENTITY DSPE ");
                sbQuery.append("ON     DSPE.TID = DSI.TID ");
                sbQuery.append("AND    DSPE.DATA_INSTANCE_ID = DSI.DATA_INSTANCE_ID ");
                sbQuery.append("AND    DSPE.ENTITY_ID = ? ");
                sbQuery.append("AND    DSPE.ENTITY_ROW_ID = ? ");
                sbQuery.append("WHERE  DSI.TID = ? ");
                sbQuery.append("AND    DSI.DST_ID = ? ");
            }
            
            try {
                // The full INTERSECT text is prepared once, so the placeholder count is four times
                // the number of entries in hmpEntities; with two pairs that is eight parameters.
                ps = new LoggableStatement(tid,
                                           dbCon,
                                           sbQuery.toString());
                
                // Bind the parameters of each entity-row pair
                int iCounter = 1; 
                
                // Iterates the same map whose size set the block count, so each entry fills one
                // block's four placeholders; HashMap order does not matter because INTERSECT is
                // order-independent.
                for (Map.Entry<String, String> mapEntityRow : hmpEntities.entrySet())
                {
                    // Set the data for entity id and entity row id values
                    int iEntityID = Integer.parseInt(mapEntityRow.getValue());
                    // Both the map key and the map value are parsed with Integer.parseInt, so a
                    // non-numeric entry throws NumberFormatException, which none of the catch
                    // blocks here handle.
                    int iEntityRowID = Integer.parseInt(mapEntityRow.getKey());
                    ps.setInt(iCounter++, iEntityID);
                    ps.setInt(iCounter++, iEntityRowID);
                    ps.setInt(iCounter++, tid);
                    ps.setInt(iCounter++, cdi.getCompId());
                }
                
                // Execute the query
                ps.setFetchSize(1);
                // Fetch size 1 only hints that a single row is wanted; the statement is not
                // limited, so several matching instances may still come back.
                rs = ps.executeQuery();

                // If record found, get the instance id
                if (rs.next()) {
                    // Only the first returned row is used; the query has no ORDER BY, so when
                    // several instances match every pair the one chosen is whichever the database
                    // returns first.
                    strInstanceID = String.valueOf(rs.getInt("DATA_INSTANCE_ID"));
                }
                rs.close();
                rs = null;
                ps.close();
                ps = null;
            }
            catch (SQLException e) {
                // A failure while matching entity rows is logged and rethrown as a fatal exception
                // with code 10 before the loading stage runs.
                logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQL ERROR: " + e.getMessage() +
                    "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);

                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException: in InstanceDAO." +
                    "findByCriteria querying tbl_ds_pr_entity " + e.getMessage() +
                    " SQLState: " + e.getSQLState() + " SQLErrorCode: " + e.getErrorCode(),
                                                  10, e);
            }
        }
        // Entity-row pairs do not exist. Retrieve a non-default instance of the given DST
        else {
            // Initialize the query
            sbQuery = new StringBuilder("SELECT DATA_INSTANCE_ID FROM ");
            // Without criteria only instances whose IS_DEFAULT is NULL or 0 qualify, so a DST that
            // has only a default instance yields null from this method.
            sbQuery.append("TBL_DST_INSTANCE WHERE TID = ? AND DST_ID = ? AND ");
            sbQuery.append("(IS_DEFAULT IS NULL OR IS_DEFAULT = 0)");

            try {
                ps = new LoggableStatement(tid,
                                           dbCon,
                                           sbQuery.toString());
                
                int iCounter = 1;  
                // Two placeholders here: tenant and the DST id taken from cdi.getCompId(), the
                // same value used as DST_ID in the criteria branch.
                ps.setInt(iCounter++, tid);
                ps.setInt(iCounter++, cdi.getCompId());
                
                // Execute the query
                ps.setFetchSize(1);
                rs = ps.executeQuery();

                // If record found, get the instance id
                if (rs.next()) {
                    // As in the criteria branch, only the first qualifying row is used; with
                    // several non-default instances, which one comes first is not fixed by the
                    // query.
                    strInstanceID = String.valueOf(rs.getInt("DATA_INSTANCE_ID"));
                }
                rs.close();
                rs = null;
                ps.close();
                ps = null;
            }
            catch (SQLException e) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException: " + e.getMessage() + " SQLState: " + e.getSQLState() +
                    " SQLErrorCode: " + e.getErrorCode(), e);

                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException: in InstanceDAO." +
                    "findByCriteria querying tbl_dst_instance " + e.getMessage() +
                    " SQLState: " + e.getSQLState() + " SQLErrorCode: " + e.getErrorCode(),
                                                  10, e);
            }
        }
        // Entity-row logic ends
        
        try {
            // Instance has been found
            if (strInstanceID != null) {
                // Initialize the query                
                sbQuery = new StringBuilder("SELECT DATA_INSTANCE_ID, DST_ID, DATA_CHKSUM, ");
                // SNAPSHOT_DT and UPT_DT are read through getSQLFuncFormatString so that they come
                // back as text; the parser below expects that text in the form yyyy-MM-dd
                // HH:mm:ss.
                sbQuery = sbQuery.append(this.getSQLFuncFormatString("SNAPSHOT_DT"));
                sbQuery.append(" AS SNAPSHOT_DATE, ");
                sbQuery.append(this.getSQLFuncFormatString("UPT_DT"));
                sbQuery.append(" AS UPT_DT, ");
                sbQuery.append(" SNAPSHOT_FG, PREVIEW_INSTANCE_ID, LOCKCOUNT FROM TBL_DST_INSTANCE ");
                // Filtering on DST_ID as well as the instance id means an instance that belongs to
                // another DST yields no row, leaving instanceLD filled only with defaults.
                sbQuery.append(" WHERE TID = ? AND DATA_INSTANCE_ID = ? AND DST_ID = ?");

                boolean bInstanceExists = false;
                int iCounter = 1;
                ps = new LoggableStatement(tid,
                                           dbCon,
                                           sbQuery.toString());

                // Set query parameter values
                ps.setInt(iCounter++, tid);
                // The id was stored as text only to mark whether a match was found; it is parsed
                // back to an int for binding.
                ps.setInt(iCounter++, Integer.parseInt(strInstanceID));
                ps.setInt(iCounter++, cdi.getCompId());
                rs = ps.executeQuery();
                instanceLD = new DSInstanceListData();
                
                // The key is unique per tenant, so at most one row is expected; if more came back,
                // the last one would win because each pass overwrites the same object.
                while (rs.next()) {
                    bInstanceExists = true;
                    instanceLD.setDSInstanceID(rs.getInt("DATA_INSTANCE_ID"));
                    instanceLD.setDSTID(rs.getInt("DST_ID"));
                    
                    String strSSDate = emptyStringToNull(rs.getString("SNAPSHOT_DATE"));
                    // The formatted date string must match this pattern exactly; a value such as 2
                    // digits for the year would raise ParseException, which becomes a non-fatal
                    // exception with code 15102.
                    SimpleDateFormat testFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date ss_dt = testFormat.parse(strSSDate);
                    instanceLD.setSnapshotDate(ss_dt);
                    
                    String strUpDate = emptyStringToNull(rs.getString("UPT_DT"));
                    Date upDt = testFormat.parse(strUpDate);
                    instanceLD.setDtUptDt(upDt);
                                        
                    // SNAPSHOT_FG decides whether the value row is loaded next; 0 skips that query
                    // and leaves the XML unset.
                    instanceLD.setSnapshotFlag(rs.getInt("SNAPSHOT_FG"));
                    instanceLD.setPreviewInstanceID(rs.getInt("PREVIEW_INSTANCE_ID"));
                    instanceLD.setLockCount(rs.getInt("LOCKCOUNT"));
                    instanceLD.setDataChecksum(rs.getString("DATA_CHKSUM"));
                }
                rs.close();
                ps.close();

                // If record has been found and it has a snapshot, load the snapshot value
                if (bInstanceExists && (instanceLD.getSnapshotFlag() != 0)) {
                    // Initialize the query to retrieve the snapshot
                    iCounter = 1;
                    
                    // The value row supplies the instance XML along with its edit date, notes and
                    // modifying user.
                    StringBuilder sbQueryString = new StringBuilder("SELECT VALUE_UN_BLOB, DATA_EDIT_DT, ");
                    sbQueryString.append("DATA_EDIT_NOTES_TX, MODIFIEDBY_ID, LOCKCOUNT FROM TBL_DST_INSTANCE_VALUE ");
                    sbQueryString.append("WHERE TID = ? ");
                    sbQueryString.append("AND DATA_INSTANCE_ID = ? ");
                    
                    // Without an update date take the current value, otherwise the value of that date
                    if (cdi.getDtUptDt() == null) {
                        // Without a requested update date the current row is read; with one, the
                        // row whose UPT_DT equals it is read, which lets a caller open a history
                        // row listed by getHistoryList.
                        sbQueryString.append("AND CURRENT_FG = 1");
                    }
                    else {
                        sbQueryString.append("AND UPT_DT = ?");
                    }

                    ps = new LoggableStatement(tid,
                                               dbCon,
                                               sbQueryString.toString());
                    
                    // Set query parameter values
                    ps.setInt(iCounter++, tid);
                    ps.setInt(iCounter++, instanceLD.getDSInstanceID());
                    
                    // Bind the update date if given
                    if (cdi.getDtUptDt() != null) {
                        // The third placeholder only exists when the UPT_DT clause was appended
                        // above, so this binding must stay under the same condition.
                        ps.setTimestamp(iCounter++, new Timestamp(cdi.getDtUptDt().getTime()));
                    }
                    ps.setFetchSize(1);
                    rs = ps.executeQuery();
                    Blob blValueUn = null;
                    String sValueUn = null;

                    // Instance is found
                    if (rs.next()) {
                        // A NULL blob is kept apart from a decompression failure: NULL becomes an
                        // empty string, a failure becomes a single space.
                        blValueUn = rs.getBlob("VALUE_UN_BLOB");
                        if (blValueUn != null) {
                            // Get the decompressed instance XML value
                            try {
                                // The stored blob is compressed and decompressed here into the
                                // instance XML.
                                sValueUn = VRSUtility.blobDecompress(blValueUn);
                            }
                            catch(Exception e) {
                                // Any decompression error is swallowed and replaced by a single
                                // space, so callers get a non-null value rather than an exception.
                                sValueUn = " ";
                            }
                            // Removes every "&#xD;" character reference from the XML text, so
                            // carriage returns encoded that way do not reach the caller.
                            sValueUn=sValueUn.replaceAll("&#xD;", "");
                        }
                        else {
                            // An empty string marks a value row that exists but holds no blob.
                            sValueUn = "";
                        }
                        // Populate the instance list data
                        instanceLD.setXML(sValueUn);

                        String strEditDate = emptyStringToNull(rs.getString("DATA_EDIT_DT"));

                        // The edit date is optional; it is parsed only when a value is present,
                        // with the same pattern as the snapshot date.
                        if (strEditDate != null) {
                          SimpleDateFormat testFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                          Date editDate = testFormat.parse(strEditDate);
                          instanceLD.setEditDate(editDate);
                        }
                        instanceLD.setNotes(rs.getString("DATA_EDIT_NOTES_TX"));
                        instanceLD.setUserId(rs.getInt("MODIFIEDBY_ID"));

                        // Set the DST instance snapshot and update date
                        if (cdi.getDtUptDt() != null) {
                            // When a history row was requested, the header's snapshot and update
                            // dates are replaced by that row's date, so the returned object
                            // describes the version actually loaded.
                            instanceLD.setSnapshotDate(cdi.getDtUptDt());
                            instanceLD.setDtUptDt(cdi.getDtUptDt());
                        }
                    }
                    // Instance is not found.
                    else {
                        // A flagged instance with no matching value row is reported with snapshot
                        // flag 0, the same as an instance without a snapshot.
                        instanceLD.setSnapshotFlag(0);                                          // Offline or not current
                    }
                    rs.close();
                    ps.close();
                }

                // Retrieve the Tbl_dst data for the above instance
                strQueryString = "SELECT COMPONENT_PREVIEW_ID, REPORT_PREVIEW_ID FROM TBL_DST " +
                                 "WHERE TID = ? AND DST_ID = ?";
                // Runs whether or not a snapshot was loaded and fills the preview ids from the
                // parent DST row; it uses getDSTID, which was set from the header query.
                ps = new LoggableStatement(tid,
                                           dbCon,
                                           strQueryString);
                iCounter = 1;
                ps.setInt(iCounter++, tid);
                ps.setInt(iCounter++, instanceLD.getDSTID());
                rs = ps.executeQuery();
                while (rs.next()) {
                    instanceLD.setPreviewComponentID(rs.getInt("COMPONENT_PREVIEW_ID"));
                    instanceLD.setPreviewReportID(rs.getInt("REPORT_PREVIEW_ID"));
                }
                rs.close();
                rs = null;
                ps.close();
                ps = null;
            }

            // Returns null when no instance id was found, otherwise the populated object, even if
            // the header query returned no row.
            return instanceLD;
        }
        catch (SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException: " + e.getMessage() + " SQLState: " +
                          e.getSQLState() + " SQLErrorCode: " + e.getErrorCode(), e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException: in InstanceDAO." +
                "findByCriteria " + e.getMessage() +
                " SQLState: " + e.getSQLState() + " SQLErrorCode: " + e.getErrorCode(),
                                                  10, e);
        }
        catch (ParseException e) {
            // A date string that does not parse is logged at info level and reported as non-fatal
            // with code 15102 rather than as a fatal SQL error.
            logManager.info(VRMUtility.getTenancyPrefix(tid) + "Parsing Error: " + e.getMessage(), e);

            throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "ParseException in InstanceDAO." +
                                     "findByCriteria(). ERROR: " + e.getMessage(),
                                     15102);
        }
        finally {
            // Closes whatever the last statement left open when an exception escaped mid-way;
            // close errors are ignored so they cannot hide the original exception.
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException e) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                }
                catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Retrieves DST instance data checksum given the instance id
     * @param tid the tenancy id
     * @param instanceId the instance ID
     * @return the data checksum of the instance
     * @throws VermilionFatalException on fatal errors
     */
    public String getDataChecksum(int tid, int instanceId)
        throws VermilionFatalException {
        
        // Reads back the checksum that signData stores in DATA_CHKSUM for one instance.
        StringBuilder sbQueryString = new StringBuilder("SELECT DATA_CHKSUM FROM TBL_DST_INSTANCE ");
        sbQueryString.append("WHERE TID = ? AND DATA_INSTANCE_ID = ? ");
        LoggableStatement ps = null;
        ResultSet rs = null;

        try {
            ps = new LoggableStatement(tid, dbCon, sbQueryString.toString());
            int iCounter = 1;

            // Set query parameter values and execute the query
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceId);
            ps.setFetchSize(1);

            rs = ps.executeQuery();

            // Returns null when the instance does not exist.
            if (!rs.next()) {
                return null;
            }
            
            String checksum = rs.getString("DATA_CHKSUM");
            
            rs.close();
            ps.close();

            return checksum;
        }
        catch (Exception e) {
            // Any failure, SQL or otherwise, is wrapped as fatal code 10 with the current
            // execution info as the message.
            throw new VermilionFatalException(RuntimeInfoUtils.getCurrentExecInfoStr(), 10, e);
        }
        finally {
            close(rs);
            close(ps);
        }
    }

    /**
     * Signs DST instance data.
     * @param tid the tenancy id
     * @param instanceId the instance id
     * @param signedData the signed data
     * @throws VermilionFatalException on fatal errors
     */
    public void signData(int tid, int instanceId, String signedData)
        throws VermilionFatalException {
        
        // Overwrites DATA_CHKSUM with the caller's signed data; getDataChecksum returns exactly
        // this string later.
        StringBuilder sbQueryString = new StringBuilder("UPDATE TBL_DST_INSTANCE ");
        sbQueryString.append("SET DATA_CHKSUM = ? ");
        sbQueryString.append("WHERE TID = ? AND DATA_INSTANCE_ID = ? ");

        try {
            LoggableStatement ps = new LoggableStatement(tid, dbCon, sbQueryString.toString());
            int iCounter = 1;

            ps.setString(iCounter++, signedData);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceId);

            // The number of updated rows is not checked, so signing an id that does not exist
            // completes without an error.
            ps.executeUpdate();
            ps.close();
        }
        catch (Exception e) {
            throw new VermilionFatalException(RuntimeInfoUtils.getCurrentExecInfoStr(), 10, e);
        }
    }

    /**
     * Creates the current value of a DST instance. The instance record is updated
     * and a new current value row is inserted.
     * @param tid the tenancy id
     * @param instanceInfo the DST instance to create
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void createByCriteria(int tid, DSInstanceListData instanceInfo)
        throws VermilionNonFatalException, VermilionFatalException {
        
        // Commits a new current value for an existing instance: updates the header row under the
        // lock-count check, inserts a value row with a placeholder blob, writes the XML into it,
        // and reads back the snapshot date and lock count into instanceInfo.
        logManager.debug("Entered InstanceDAO.createByCriteria()");

        // Define/initialize the variables to be used in this method.
        LoggableStatement psSaveInstance = null;
        ResultSet rsLockCount = null;
        ResultSet rsValue = null;
        String queryString = null;
        StringBuilder sbQuery = null;
        int iCounter = 1;
        boolean bRecordFoundFlag = false;

        // Check if the XML string exists and/or is empty string
        if (instanceInfo.getXML() == null || instanceInfo.getXML().trim().equals("")) {
            // Null or whitespace-only XML is refused before any database work, with fatal code
            // 14102.
            logManager.error(VRMUtility.getTenancyPrefix(tid) +
                "The CLOB being saved to tbl_dst_instance_value is null or an empty string.");

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                                       "The CLOB being saved to tbl_dst_instance_value is " +
                                       "null or an empty string.",
                                       14102);
        }

        try {
            // Touch the update date before reading the lock count
            sbQuery = new StringBuilder("UPDATE TBL_DST_INSTANCE SET ");
            // The update date is written before the lock count is read, so it is changed even when
            // the lock check below fails and throws, unless the caller rolls back.
            sbQuery.append(" UPT_DT = ");
            sbQuery.append(this.getSQLFuncFormatDate());
            sbQuery.append(" WHERE TID = ? AND DATA_INSTANCE_ID = ? ");                              
          
            psSaveInstance = new LoggableStatement(tid,
                                                   dbCon,
                                                   sbQuery.toString());
                            
            psSaveInstance.setString(iCounter++, VRMUtility.getCurrentDate());
            psSaveInstance.setInt(iCounter++, tid);
            psSaveInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());
            psSaveInstance.executeUpdate();
            psSaveInstance.close();

            iCounter = 1;
            queryString = "SELECT LOCKCOUNT FROM TBL_DST_INSTANCE WHERE TID = ? " +
                          "AND DATA_INSTANCE_ID = ? ";
            psSaveInstance = new LoggableStatement(tid,
                                                   dbCon,
                                                   queryString);
            psSaveInstance.setInt(iCounter++, tid);
            psSaveInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());
            rsLockCount = psSaveInstance.executeQuery();

            // Stays 0 if no row is read; bRecordFoundFlag then tells a missing row apart from a
            // stored lock count of 0.
            int iLockCount = 0;

            while (rsLockCount.next()) {
                iLockCount = rsLockCount.getInt("LOCKCOUNT");
                bRecordFoundFlag = true;
            }

            if (rsLockCount != null) {
                rsLockCount.close();
                rsLockCount = null;
            }
            if (psSaveInstance != null) {
                psSaveInstance.close();
                psSaveInstance = null;
            }
            // A missing instance row is treated as fatal, code 9, rather than as a concurrent
            // change.
            if (!(bRecordFoundFlag)) {
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                                          "CONCURRENCY ERROR", 
                                          9);
            }
            else if (iLockCount != instanceInfo.getLockCount()) {
                // Concurrency Error
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in: " +
                   "create() method of InstanceDAO. ERROR: " + 
                   "Record Already Modified");

                // A lock count that differs from the one the caller read means another writer
                // saved in between; this is non-fatal code 9 so the caller can reload and retry.
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                                             "Record is already modified by a different user.",
                                             9);
            }
            else {
                // The stored lock count is increased by one, for example from 4 to 5, and the new
                // value is written with the header update below.
                iLockCount++;
            }

            queryString = null;
            iCounter = 1;

            // Determine the DST type
            boolean externalDST = instanceInfo.getDSTType() == 2;
            // The data-edit flag chooses between two date paths: with it set the edit date is
            // written on the value row; without it, a DST of type 2 has its snapshot date
            // refreshed on the header.
            boolean updateEditDate = instanceInfo.getDataEdit();

            // If DST is external, update the snapshot date
            sbQuery = new StringBuilder("UPDATE TBL_DST_INSTANCE SET ");                

            // SNAPSHOT_DT is only refreshed when the DST type is 2 and this is not a data edit;
            // other saves leave the header's snapshot date as it was.
            if (externalDST && !updateEditDate) {
                sbQuery.append(" SNAPSHOT_DT = "); 
                sbQuery.append(this.getSQLFuncFormatDate() + ",");
            }

            sbQuery.append(" SNAPSHOT_FG = ?,");
            sbQuery.append(" MODIFIEDBY_ID = ?,");
            sbQuery.append(" UPT_DT = ");               
            sbQuery.append(this.getSQLFuncFormatDate());
            sbQuery.append(", LOCKCOUNT = ? ");                
            sbQuery.append(" WHERE TID = ? AND DATA_INSTANCE_ID = ? ");

            queryString = sbQuery.toString();

            // Setting the StringBuilder to null as we have obtained the String
            sbQuery = null;
            logManager.info(VRMUtility.getTenancyPrefix(tid) + "DSInstance query :" + queryString);
            psSaveInstance = new LoggableStatement(tid,
                                                   dbCon,
                                                   queryString);

            // If DST is external, update the snapshot date
            if (externalDST && !updateEditDate) {
                psSaveInstance.setString(iCounter++, VRMUtility.getCurrentDate());
            }
           
            // Each getSQLFuncFormatDate fragment has one placeholder filled with the
            // getCurrentDate string, so bindings run in text order: optional snapshot date, flag
            // 1, user, update date, lock count, tenant, id, which is 7 values with the snapshot
            // date and 6 without it.
            psSaveInstance.setInt(iCounter++, 1);
            psSaveInstance.setInt(iCounter++, instanceInfo.getUserId());

            psSaveInstance.setString(iCounter++, VRMUtility.getCurrentDate());                

            // This is the incremented count, so the caller's next save must carry the value that
            // is read back at the end of this method.
            psSaveInstance.setInt(iCounter++, iLockCount);
            psSaveInstance.setInt(iCounter++, tid);
            psSaveInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());

            psSaveInstance.executeUpdate();
            psSaveInstance.close();

            // Add the instance value to the database
            queryString = null;
            iCounter = 1;
            // The new value row's own LOCKCOUNT starts at 0; only the header row carries the
            // concurrency counter.
            iLockCount = 0;            

            // With updateEditDate the column list gains DATA_EDIT_DT and the VALUES list gains a
            // date fragment in the same position, so columns and values stay aligned in both
            // shapes.
            queryString =
                    " INSERT INTO TBL_DST_INSTANCE_VALUE (TID, DATA_INSTANCE_ID, VALUE_UN_BLOB, " +
                    "CURRENT_FG, " +
                    (updateEditDate ? "DATA_EDIT_DT," : "") + " DATA_EDIT_NOTES_TX, " +
                    "MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) " +
                    " VALUES (?,?,?,?," +
                    (updateEditDate ? this.getSQLFuncFormatDate() + "," : "") + "?,?," +
                    this.getSQLFuncFormatDate() + ",?)";

            psSaveInstance = new LoggableStatement(tid,
                                                   dbCon,
                                                   queryString);

            // Bindings follow the VALUES order: tenant, id, placeholder bytes, current flag 1,
            // optional edit date, notes, user, update date, lock count, which gives 8 values
            // without the edit date and 9 with it.
            psSaveInstance.setInt(iCounter++, tid);
            psSaveInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());
            // The blob column first gets DAOConstants.BLOB_DUMMY_VALUE; the real XML is written in
            // a second step by writeBlobColumns once the row exists.
            psSaveInstance.setBytes(iCounter++, DAOConstants.BLOB_DUMMY_VALUE);
            psSaveInstance.setInt(iCounter++, 1);

            if (updateEditDate) {
                psSaveInstance.setString(iCounter++, VRMUtility.getCurrentDate());
            }

            psSaveInstance.setString(iCounter++, instanceInfo.getNotes());
            psSaveInstance.setInt(iCounter++, instanceInfo.getUserId());
            psSaveInstance.setString(iCounter++, VRMUtility.getCurrentDate());
            psSaveInstance.setInt(iCounter++, iLockCount);
            psSaveInstance.executeUpdate();

            logManager.info(VRMUtility.getTenancyPrefix(tid) + "INSERTED VALUE NEED TO UPDATE CLOB");
            psSaveInstance.close();

            // Update the BLOB column.
            String[] columns = { "VALUE_UN_BLOB" };
            // The raw XML string is passed as the column's value; writeBlobColumns receives it in
            // the same position as the column name above.
            String[] values = { instanceInfo.getXML() };
            // These two values fill the where clause's placeholders in order, instance id then
            // current flag 1, so the write targets the current value row; createHistory is the
            // step that clears CURRENT_FG on the previous current row so that only the new row
            // matches.
            Integer[] whereValues = { new Integer(instanceInfo.getDSInstanceID()), new Integer(1) };
            
            // Write the blob data
            this.writeBlobColumns(tid, 
                                  "TBL_DST_INSTANCE_VALUE", 
                                  columns, 
                                  values, 
                                  "DATA_INSTANCE_ID = ? AND CURRENT_FG = ?", 
                                  whereValues);
            
            logManager.info(VRMUtility.getTenancyPrefix(tid) + "Insert(instance value) Operation in DAO Completes");

            // Update Snapshot date in DSL object
            sbQuery = new StringBuilder("SELECT ");
            // Reads back what the database now holds, so instanceInfo carries the stored snapshot
            // date and the new lock count for the caller's next save.
            sbQuery.append(this.getSQLFuncFormatString("SNAPSHOT_DT"));
            sbQuery.append(" AS SNAPSHOT_DATE, LOCKCOUNT FROM TBL_DST_INSTANCE ");
            sbQuery.append("WHERE TID = ? ");
            sbQuery.append("AND DATA_INSTANCE_ID = ?");
            
            psSaveInstance =
                    new LoggableStatement(tid,
                                          dbCon,
                                          sbQuery.toString());
            sbQuery = null;
            iCounter = 1;
            psSaveInstance.setInt(iCounter++, tid);
            psSaveInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());
            psSaveInstance.setFetchSize(1);
            rsValue = psSaveInstance.executeQuery();
            if (rsValue.next()) {
                String strSSDate = emptyStringToNull(rsValue.getString("SNAPSHOT_DATE"));
                SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date ss_dt = dtFormat.parse(strSSDate);
                instanceInfo.setSnapshotDate(ss_dt);
                instanceInfo.setLockCount(rsValue.getInt("LOCKCOUNT"));
                ss_dt = null;
                dtFormat = null;
                strSSDate = null;
                // The object is marked as having a snapshot only when the read-back row exists.
                instanceInfo.setSnapshotFlag(1);
            }
        }
        catch (SQLException e) {
            // A duplicate key, such as a second value row for the same instance, is reported as
            // non-fatal code 4; any other SQL error is fatal code 10.
            if (this.isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() " +
                          "method of InstanceDAO for Instance Id [ " + instanceInfo.getDSInstanceID() +
                          "] ERROR: " + e.getMessage() + "; STATE: " + 
                          e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");

                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: createByCriteria() method of com.tordanor.vrs.core." +
                    "db.InstanceDAO for Instance Id [ " + instanceInfo.getDSInstanceID() +
                    "] ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + 
                    "; CODE: [" + e.getErrorCode() + "]",
                                                     4);
            }
            else {
                logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() " + 
                          "method of InstanceDAO for Instance Id [ " + instanceInfo.getDSInstanceID() + 
                          "] ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +
                          "Error code: [" + e.getErrorCode() + "]");

                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                    "SQLException in: createByCriteria() method of " +
                    "InstanceDAO for Instance Id = [ " + instanceInfo.getDSInstanceID() +
                    "] ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +
                    "; CODE: [" + e.getErrorCode() + "]", 10);
            }
        }
        catch (ParseException e) {
            logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Warning: parsing error for snapshot date" + e.getMessage(), e);

            throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "ParseException in InstanceDAO.createByCriteria: " +
                                     e.getMessage(),
                                     15102, e);
        }
        finally {
            // Releases whichever result set or statement was still open when an exception left the
            // try block; a close failure is only logged as a warning.
            try {
                if (rsLockCount != null) {
                    rsLockCount.close();
                    rsLockCount = null;
                }
                if (rsValue != null) {
                    rsValue.close();
                    rsValue = null;
                }
                if (psSaveInstance != null) {
                    psSaveInstance.close();
                    psSaveInstance = null;
                }
            }
            catch (SQLException e) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[InstanceDAO-createByCriteria] Error closing a " +
                             "SQL object. ");
            }
        }
        
        logManager.debug("Exiting InstanceDAO.createByCriteria()");
    }

    /**
     * Stores/updates a DST instance. The xml column is updated as well.
     * @param tid the tenancy id
     * @param instanceInfo the DST instance to save
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void storeByCriteria(int tid, DSInstanceListData instanceInfo)
        throws VermilionNonFatalException, VermilionFatalException {
        // Replaces the current value in place rather than inserting a new row: it runs the same
        // lock-count check as createByCriteria, rewrites the header and the current value row,
        // writes the XML and reads the new state back.
        logManager.debug("Entering method storeByCriteria().");

        // Define/initialize the variables to be used in this method.
        LoggableStatement psModifyInstance = null;
        ResultSet rsLockCount = null;
        ResultSet rsValue = null;
        StringBuilder sbQuery = null;
        String queryString = null;
        int iCounter = 1;
        boolean bRecordFoundFlag = false;

        logManager.debug("Modify (instance value)Operation in DAO Begins");

        // Check if the XML string exists and/or is empty string
        if (instanceInfo.getXML() == null || instanceInfo.getXML().trim().equals("")) {
            // The value is empty.
            logManager.error(VRMUtility.getTenancyPrefix(tid) +
                "The CLOB being saved to tbl_dst_instance_value is null or an empty string.");

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                                "The CLOB being saved to tbl_dst_instance_value is " +
                                "null or an empty string.",
                                14102);
        }

        try {
            // Touch the update date before reading the lock count
            sbQuery = new StringBuilder("UPDATE TBL_DST_INSTANCE SET ");
            // As in createByCriteria, the update date is written before the lock count is read and
            // stays written even if the check below throws.
            sbQuery.append(" UPT_DT = ");
            sbQuery.append(this.getSQLFuncFormatDate());
            sbQuery.append(" WHERE TID = ? AND DATA_INSTANCE_ID = ? ");
                        
            psModifyInstance = new LoggableStatement(tid,
                                                     dbCon,
                                                     sbQuery.toString());
                        
            psModifyInstance.setString(iCounter++, VRMUtility.getCurrentDate());
            psModifyInstance.setInt(iCounter++, tid);
            psModifyInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());
            psModifyInstance.executeUpdate();
            psModifyInstance.close();

            iCounter = 1;
            queryString = "SELECT LOCKCOUNT FROM TBL_DST_INSTANCE WHERE TID = ? AND DATA_INSTANCE_ID = ? ";
            psModifyInstance = new LoggableStatement(tid,
                                                     dbCon,
                                                     queryString);
            psModifyInstance.setInt(iCounter++, tid);
            psModifyInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());
            rsLockCount = psModifyInstance.executeQuery();

            int iLockCount = 0;

            while (rsLockCount.next()) {
                iLockCount = rsLockCount.getInt("LOCKCOUNT");
                bRecordFoundFlag = true;
            }
            if (rsLockCount != null) {
                rsLockCount.close();
            }
            if (psModifyInstance != null) {
                psModifyInstance.close();
            }
            // Same rules as createByCriteria: a missing row is fatal code 9 and a changed lock
            // count is non-fatal code 9, here logged at error level.
            if (!(bRecordFoundFlag)) {
                // The Data Source Instance record was not found
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                                           "CONCURRENCY ERROR",
                                           9);
            }
            else if (iLockCount != instanceInfo.getLockCount()) {
                // Concurrency Error
                logManager.error(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in storeByCriteria()" +
                   " method of InstanceDAO. ERROR: Record Already Modified");

                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
                                "Record is already modified by a different user.",
                                9);
            }
            else {
                iLockCount++;
            }

            queryString = null;
            iCounter = 1;

            sbQuery = new StringBuilder("UPDATE TBL_DST_INSTANCE SET ");

            // The snapshot date will be the date of the last change to the compressed field 
            sbQuery.append(" SNAPSHOT_DT = ");
            // Unlike createByCriteria, this always refreshes SNAPSHOT_DT, whatever the DST type or
            // data-edit flag.
            sbQuery.append(this.getSQLFuncFormatDate());
            sbQuery.append(", SNAPSHOT_FG = ?,");
            sbQuery.append(" MODIFIEDBY_ID = ?,");
            sbQuery.append(" UPT_DT = ");
            sbQuery.append(this.getSQLFuncFormatDate());
            sbQuery.append(", LOCKCOUNT = ? ");
            sbQuery.append(" WHERE TID = ? ");
            sbQuery.append(" AND DATA_INSTANCE_ID = ? ");
          
            queryString = sbQuery.toString();

            // Setting the StringBuilder to null as we have obtained the String
            sbQuery = null;
            logManager.info(VRMUtility.getTenancyPrefix(tid) + "DSInstance query :" + queryString);
            psModifyInstance = new LoggableStatement(tid,
                                                     dbCon,
                                                     queryString);
            
            // Seven bindings in text order: snapshot date, flag 1, user, update date, lock count,
            // tenant, id.
            psModifyInstance.setString(iCounter++, VRMUtility.getCurrentDate());
            psModifyInstance.setInt(iCounter++, 1);
            psModifyInstance.setInt(iCounter++, instanceInfo.getUserId());
            psModifyInstance.setString(iCounter++, VRMUtility.getCurrentDate());
            psModifyInstance.setInt(iCounter++, iLockCount);
            psModifyInstance.setInt(iCounter++, tid);
            psModifyInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());

            psModifyInstance.executeUpdate();
            psModifyInstance.close();

            queryString = null;
            psModifyInstance = null;
            iCounter = 1;           
            // The data-edit flag only decides whether the current value row gets a fresh
            // DATA_EDIT_DT.
            boolean updateEditDate = instanceInfo.getDataEdit();

            sbQuery = new StringBuilder("UPDATE TBL_DST_INSTANCE_VALUE SET ");
            // The blob is reset to the placeholder first and rewritten with the XML afterwards,
            // the same two steps as on insert.
            sbQuery.append(" VALUE_UN_BLOB = ?,");
            if (updateEditDate) {
                sbQuery.append(" DATA_EDIT_DT=" + this.getSQLFuncFormatDate() + ",");
            }
            sbQuery.append(" DATA_EDIT_NOTES_TX = ?,");
            sbQuery.append(" MODIFIEDBY_ID = ?,");
            sbQuery.append(" UPT_DT = " + this.getSQLFuncFormatDate() + ",");
            sbQuery.append(" LOCKCOUNT = ?");
            sbQuery.append(" WHERE TID = ? ");
            sbQuery.append(" AND DATA_INSTANCE_ID = ? AND CURRENT_FG = 1");

            psModifyInstance = new LoggableStatement(tid,
                                                     dbCon,
                                                     sbQuery.toString());
                        
            // Bindings in order: placeholder bytes, optional edit date, notes, user, update date,
            // lock count, tenant, id, which is 7 values without the edit date and 8 with it.
            psModifyInstance.setBytes(iCounter++, DAOConstants.BLOB_DUMMY_VALUE);

            if (updateEditDate) {
                psModifyInstance.setString(iCounter++, VRMUtility.getCurrentDate());
            }

            psModifyInstance.setString(iCounter++, instanceInfo.getNotes());
            psModifyInstance.setInt(iCounter++, instanceInfo.getUserId());
            psModifyInstance.setString(iCounter++, VRMUtility.getCurrentDate());
            // Unlike createByCriteria, the value row here gets the same incremented lock count as
            // the header.
            psModifyInstance.setInt(iCounter++, iLockCount);
            psModifyInstance.setInt(iCounter++, tid);         
            psModifyInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());
            psModifyInstance.executeUpdate();
            logManager.info(VRMUtility.getTenancyPrefix(tid) + "INSERTED VALUE NEED TO UPDATE CLOB");
            psModifyInstance.close();

            // Store the XMl on the BLOB column labeled VALUE_UN_BLOB
            String[] columns = { "VALUE_UN_BLOB" };
            String[] values = { instanceInfo.getXML() };
            // Instance id and current flag 1 select the current value row updated just above.
            Integer[] whereValues = { new Integer(instanceInfo.getDSInstanceID()), new Integer(1) };

            // Write the blob data
            this.writeBlobColumns(tid, 
                                  "TBL_DST_INSTANCE_VALUE", 
                                  columns, 
                                  values, 
                                  "DATA_INSTANCE_ID = ? AND CURRENT_FG = ?", 
                                  whereValues);

            logManager.info(VRMUtility.getTenancyPrefix(tid) + "Modify(instance value) Operation in DAO Completes");

            sbQuery = new StringBuilder("SELECT ");
            sbQuery.append(this.getSQLFuncFormatString("SNAPSHOT_DT"));
            sbQuery.append(" AS SNAPSHOT_DATE, LOCKCOUNT FROM TBL_DST_INSTANCE ");
            sbQuery.append(" WHERE TID = ? AND DATA_INSTANCE_ID = ?");
                   
            psModifyInstance =
                    new LoggableStatement(tid,
                                          dbCon,
                                          sbQuery.toString());
            sbQuery = null;
            iCounter = 1;
            psModifyInstance.setInt(iCounter++, tid);
            psModifyInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());
            psModifyInstance.setFetchSize(1);
            rsValue = psModifyInstance.executeQuery();
            // The read-back updates the snapshot date and lock count; without this the caller's
            // next save would fail the lock check with the old count.
            if (rsValue.next()) {
                String strSSDate = emptyStringToNull(rsValue.getString("SNAPSHOT_DATE"));
                SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date ss_dt = dtFormat.parse(strSSDate);
                instanceInfo.setSnapshotDate(ss_dt);
                instanceInfo.setLockCount(rsValue.getInt("LOCKCOUNT"));
                ss_dt = null;
                dtFormat = null;
                strSSDate = null;
                instanceInfo.setSnapshotFlag(1);
            }
        }
        catch (SQLException e) {
            // Every SQL error in this method is fatal code 10; there is no duplicate-key case
            // because nothing is inserted.
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of InstanceDAO. ERROR: " +
                      e.getMessage() + "; STATE: " + e.getSQLState() + 
                      "; CODE: [" + e.getErrorCode() + "]", e);

            // Return back a fatal error, letting the user know that a SQL error has occurred.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in storeByCriteria() " +
                                       "method of InstanceDAO." +
                                       " ERROR: " + e.getMessage() +
                                       "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]",
                                       10);         
        }
        catch (ParseException e) {
            logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Warning: parsing error for snapshot date" + e.getMessage(), e);

            throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +"ParseException in InstanceDAO.storeByCriteria." +
                                     " ERROR: " + e.getMessage(),
                                     15102, e);
        }
        finally {
            try {
                if (rsLockCount != null) {
                    rsLockCount.close();
                    rsLockCount = null;
                }
                if (rsValue != null) {
                    rsValue.close();
                    rsValue = null;
                }
                if (psModifyInstance != null) {
                    psModifyInstance.close();
                    psModifyInstance = null;
                }
            }
            catch (SQLException e) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[InstanceDAO-storeByCriteria] Error closing a SQL object. ");
            }
        }

        logManager.debug("Exiting method storeByCriteria().");
    }

    /**
     * Performs a soft delete of a component by updating the snapshot date and snapshot flag.
     * @param tid the tenancy id
     * @param instanceInfo the DST to delete
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void removeByCriteria(int tid, DSInstanceListData instanceInfo)
        throws VermilionNonFatalException, VermilionFatalException {
        
        // Soft delete: after the lock-count check the header keeps its row but gets SNAPSHOT_FG =
        // 0, and the current value row is deleted while history rows stay.
        logManager.debug("Entering method removeByCriteria().");

        // Define/initialize the variables to be used in this method
        LoggableStatement psRemoveInstance = null;
        ResultSet rsLockCount = null;
        String queryString = null;
        StringBuilder sbQuery = null;
        int iCounter = 1;
        boolean bRecordFoundFlag = false;
        try {
            // No update date is written before this read, unlike the create and store paths.
            queryString = "SELECT LOCKCOUNT FROM TBL_DST_INSTANCE WHERE TID = ? AND DATA_INSTANCE_ID = ? ";
            psRemoveInstance =
                    new LoggableStatement(tid,
                                          dbCon, queryString);
            psRemoveInstance.setInt(iCounter++, tid);
            psRemoveInstance.setInt(iCounter++,
                                    instanceInfo.getDSInstanceID());
            rsLockCount = psRemoveInstance.executeQuery();
            int iLockCount = 0;
            while (rsLockCount.next()) {
                iLockCount = rsLockCount.getInt("LOCKCOUNT");
                bRecordFoundFlag = true;
            }
            rsLockCount.close();
            psRemoveInstance.close();
            // A missing row here is fatal with code 8601, not code 9 as in the other writers.
            if (!bRecordFoundFlag) {
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
                                           "Record Not Found", 8601);
            }
            else if (iLockCount != instanceInfo.getLockCount()) {
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in: removeByCriteria() method" +
                          " of" + "com.tordanor.vrs.core.db.InstanceDAO" +
                          "Error Message: Record Already Modified");

                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record is already modified by " +
                                         "a different user.",
                                         9);
            }
            // If success
            else {
                queryString = null;
                iCounter = 1;
                // This update leaves LOCKCOUNT unchanged, so the count read back after the soft
                // delete is the same one the caller passed in.
                sbQuery = new StringBuilder("UPDATE TBL_DST_INSTANCE SET ");
                
                sbQuery.append(" SNAPSHOT_DT = ");
                sbQuery.append(this.getSQLFuncFormatDate());
                sbQuery.append(", SNAPSHOT_FG = ?,");
                sbQuery.append(" MODIFIEDBY_ID = ?,");
                sbQuery.append(" UPT_DT = ");
                sbQuery.append(this.getSQLFuncFormatDate());
                sbQuery.append(" WHERE TID = ?");
                sbQuery.append(" AND DATA_INSTANCE_ID=?");
                queryString = sbQuery.toString();

                // Setting to null, now holds String
                sbQuery = null;
                logManager.info(VRMUtility.getTenancyPrefix(tid) + "new rem query :" + queryString);
                psRemoveInstance =
                        new LoggableStatement(tid,
                                              dbCon,
                                              queryString);
                psRemoveInstance.setString(iCounter++, VRMUtility.getCurrentDate());         
                // Flag 0 marks the instance as having no snapshot; findByCriteria then skips
                // loading a value for it.
                psRemoveInstance.setInt(iCounter++, 0);
                psRemoveInstance.setInt(iCounter++, instanceInfo.getUserId());
                psRemoveInstance.setString(iCounter++, VRMUtility.getCurrentDate());
                psRemoveInstance.setInt(iCounter++, tid);
                psRemoveInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());
              
                psRemoveInstance.executeUpdate();
                psRemoveInstance.close();
                queryString = null;
                iCounter = 1;
                // Only the current row is removed; rows with CURRENT_FG = 0 remain and can still
                // be listed or restored with restoreFromHistory.
                queryString =
                        "DELETE FROM TBL_DST_INSTANCE_VALUE WHERE TID = ? AND DATA_INSTANCE_ID= ? AND CURRENT_FG = 1";
                psRemoveInstance =
                        new LoggableStatement(tid,
                                              dbCon, queryString);
                psRemoveInstance.setInt(iCounter++, tid);
                psRemoveInstance.setInt(iCounter++,
                                        instanceInfo.getDSInstanceID());
                psRemoveInstance.executeUpdate();
                psRemoveInstance.close();

                // Update Snapshot date in DSL object
                sbQuery = new StringBuilder("SELECT ");
                // Reads back the refreshed snapshot date and the lock count into instanceInfo, as
                // the other writers do.
                sbQuery.append(this.getSQLFuncFormatString("SNAPSHOT_DT"));
                sbQuery.append("AS SNAPSHOT_DATE, LOCKCOUNT FROM TBL_DST_INSTANCE ");
                sbQuery.append("WHERE TID = ? AND DATA_INSTANCE_ID = ?");
                                
                psRemoveInstance = new LoggableStatement(tid,
                                                         dbCon,
                                                         sbQuery.toString());               
                
                sbQuery = null;
                iCounter = 1;
                psRemoveInstance.setInt(iCounter++, tid);
                psRemoveInstance.setInt(iCounter++, instanceInfo.getDSInstanceID());
                psRemoveInstance.setFetchSize(1);
                rsLockCount = psRemoveInstance.executeQuery();
                if (rsLockCount.next()) {
                    String strSSDate = emptyStringToNull(rsLockCount.getString("SNAPSHOT_DATE"));
                    SimpleDateFormat dtFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date ss_dt = dtFormat.parse(strSSDate);
                    instanceInfo.setSnapshotDate(ss_dt);
                    instanceInfo.setLockCount(rsLockCount.getInt("LOCKCOUNT"));
                    ss_dt = null;
                    dtFormat = null;
                    strSSDate = null;
                    // The returned object reports no snapshot, matching the header row just
                    // written.
                    instanceInfo.setSnapshotFlag(0);
                }
            }
        }
        catch (SQLException e) {
            // A child-record constraint error is reported as non-fatal code 20001; every other SQL
            // error falls through to fatal code 10.
            if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)) {
                logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in removeByCriteria() method of InstanceDAO for[ " +
                          instanceInfo.getDSInstanceID() + "]" +
                          " ERROR: " + e.getMessage() + "; STATE: " +
                          e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");

                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method " +
                                         "of InstanceDAO for  [" +
                                         instanceInfo.getDSInstanceID() + "]" +
                                         "; ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + 
                                         "Error code: [" + e.getErrorCode() + "]",
                                         20001);
            }
            logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of InstanceDAO. ERROR: " +
                      e.getMessage() + "; STATE: " + e.getSQLState() + 
                      "; CODE: [" + e.getErrorCode() + "]", e);

            // Return back a fatal error, letting the user know that a SQL error has occurred.
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in removeByCriteria() " +
                                       "method of InstanceDAO. "+
                                       "; ERROR: " + e.getMessage() +
                                       "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]",
                                       10);         
        }
        catch (ParseException e) {
            logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Warning: parsing error for snapshot date" + e.getMessage(), e);

            throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "ParseException in " +
                                    "InstanceDAO.removeByCriteria: " +
                                    e.getMessage(), 15102, e);
        }
        finally {
            try {
                if (rsLockCount != null) {
                    rsLockCount.close();
                    rsLockCount = null;
                }
                if (psRemoveInstance != null) {
                    psRemoveInstance.close();
                    psRemoveInstance = null;
                }
            }
            catch (SQLException e) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid) + "[InstanceDAO-removeByCriteria] Error closing a SQL object. ");
            }
        }

        logManager.debug("Exiting method removeByCriteria().");
    }

    /**
     * Mark current value as history.
     * @param tid the tenancy id
     * @param instanceInfo the DST instance for which to create history
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void createHistory(int tid, DSInstanceListData instanceInfo)
            throws VermilionNonFatalException, VermilionFatalException {
        
        // Demotes the current value row to history by clearing its CURRENT_FG, so that a following
        // createByCriteria can insert a new current row; the header row is not touched.
        logManager.debug("Entered createHistory().");

        LoggableStatement ps = null;
        
        try {
            // Create the query string for tbl_dst_instance_value table.
            String queryString =
                "UPDATE TBL_DST_INSTANCE_VALUE SET CURRENT_FG = 0 WHERE TID = ? AND DATA_INSTANCE_ID = ? " +
                "AND CURRENT_FG = 1";

            // Initialize a PreparedStatement
            ps =
                    new LoggableStatement(tid,
                                          dbCon, queryString);
            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceInfo.getDSInstanceID());
            // The update count tells whether a current row existed; usually 1.
            int iUpdateCount = ps.executeUpdate();
            ps.close();
            
            // Zero rows means there was no current value; this is only logged, so callers go on
            // without an error.
            if (iUpdateCount == 0)
            {
              logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Instance snapshot not updated. Instance Id = " + 
                            instanceInfo.getDSInstanceID());
            }
        }
        catch (SQLException e) {

            String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in createHistory() method of InstanceDAO. ERROR: " +
                      e.getMessage() + "; STATE: " + e.getSQLState() +
                      "; CODE: [" + e.getErrorCode() + "]";
            logManager.error(msg, e);

            // Return back a fatal error, letting the user know that a SQL error has occurred.
            throw new VermilionFatalException(msg,
                                       10);
        }
        finally {
            // Close any open PreparedStatement in the finally block.
            try {
                if (ps != null) {
                    ps.close();
                }
            }
            catch (SQLException e) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error closing a SQL object. ");
            }
        }

        logManager.debug("Exiting method createHistory().");
    }
    
    /**
     * Restores the latest history value as the current value, if history exists.
     * @param tid the tenancy id
     * @param instanceInfo the DST instance for which to restore
     * @return whether history has been found
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public boolean restoreFromHistory(int tid, DSInstanceListData instanceInfo)
            throws VermilionNonFatalException, VermilionFatalException {
        // Discards the current value and promotes the newest history row in its place, returning
        // false without changing anything when no history exists.
        logManager.debug("Entered restoreFromHistory().");

        // Declaring variable that will be used in method.
        LoggableStatement ps = null;
        ResultSet rs = null;
        boolean hasHistory = false;
        
        try {
            // Create the query string for the latest history date in tbl_dst_instance_value table.
            String strLatestQuery =
                "SELECT MAX(UPT_DT) LATEST_DATE FROM TBL_DST_INSTANCE_VALUE WHERE TID = ? AND DATA_INSTANCE_ID = ?" +
                " AND CURRENT_FG = 0";
            
            // Initialize a PreparedStatement.
            ps = new LoggableStatement(tid,
                                       dbCon, strLatestQuery);
            // The latest-history query is reused below as a subquery, so its two placeholders,
            // tenant then instance id, recur in every statement that embeds it.
            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceInfo.getDSInstanceID());
            ps.setFetchSize(1);
            rs = ps.executeQuery();

            // Fetch the latest history date
            if (rs.next()) {
                // This value is read only for the debug log; the decision rests on whether it was
                // NULL.
                java.sql.Date latestDate = rs.getDate("LATEST_DATE");
                logManager.debug("latestDate=" + latestDate);
                
                // MAX over no rows still yields one row holding NULL, so wasNull, not rs.next, is
                // what reveals that there is no history.
                hasHistory = !rs.wasNull();
            }
            rs.close();
            ps.close();
            
            // Everything below is skipped when there is no history, so the current value is never
            // deleted without a row to restore.
            if (hasHistory) {

            // Create the query string for tbl_dst_instance_value table.
            StringBuilder sbQuery = new StringBuilder("DELETE FROM TBL_DST_INSTANCE_VALUE ");
            // The current row is deleted first; the promotion below then leaves exactly one
            // current row for the instance.
            sbQuery.append("WHERE TID = ? AND DATA_INSTANCE_ID = ? AND CURRENT_FG = 1");

            // Initialize a PreparedStatement.
            ps = new LoggableStatement(tid,
                                       dbCon, sbQuery.toString());
            iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceInfo.getDSInstanceID());
            int iUpdateCount = ps.executeUpdate();
            ps.close();
            
            if (iUpdateCount == 0)
            {
              logManager.warn(VRMUtility.getTenancyPrefix(tid) + "No current snapshot for instance " + 
                            instanceInfo.getDSInstanceID());
            }

            // Create the query string for tbl_dst_instance table.
            sbQuery = new StringBuilder("UPDATE TBL_DST_INSTANCE SET SNAPSHOT_DT = (");
            // The snapshot date becomes the newest history UPT_DT among rows without an edit date;
            // if every history row has an edit date, MAX yields NULL and SNAPSHOT_DT is set to
            // NULL.
            sbQuery.append(strLatestQuery + " AND DATA_EDIT_DT IS NULL");
            sbQuery.append(") ");
            sbQuery.append("WHERE TID = ? AND DATA_INSTANCE_ID = ? ");

            // Initialize a PreparedStatement.
            ps = new LoggableStatement(tid,
                                       dbCon, sbQuery.toString());
            iCounter = 1;
            // Here the subquery's placeholders come before the outer WHERE in the text; both pairs
            // are tenant and instance id, so binding the same two values twice works in either
            // order.
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceInfo.getDSInstanceID());
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceInfo.getDSInstanceID());
            iUpdateCount = ps.executeUpdate();
            ps.close();
            
            if (iUpdateCount == 0)
            {
              logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Instance for snapshot not updated. Instance Id = " + 
                            instanceInfo.getDSInstanceID());
            }

            // Promotes the history row whose UPT_DT equals the newest history date; if two history
            // rows share that date, both become current.
            sbQuery = new StringBuilder("UPDATE TBL_DST_INSTANCE_VALUE SET CURRENT_FG = 1 ");
            sbQuery.append("WHERE TID = ? AND DATA_INSTANCE_ID = ? ");
            sbQuery.append("AND UPT_DT = (");
            sbQuery.append(strLatestQuery);
            sbQuery.append(")");

            ps = new LoggableStatement(tid,
                                       dbCon, sbQuery.toString());
            iCounter = 1;
            // The outer WHERE's placeholders come first and the subquery's follow; both are tenant
            // and instance id.
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceInfo.getDSInstanceID());
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceInfo.getDSInstanceID());
            iUpdateCount = ps.executeUpdate();
            ps.close();
            
            if (iUpdateCount == 0)
            {
              logManager.warn(VRMUtility.getTenancyPrefix(tid) + "History instance for snapshot not updated. Instance Id = " + 
                            instanceInfo.getDSInstanceID());
            }
            }
        }
        catch (SQLException e) {
            String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in restoreFromHistory() method of InstanceDAO. ERROR: " +
                      e.getMessage() + "; STATE: " + e.getSQLState() +
                      "; CODE: [" + e.getErrorCode() + "]";
            logManager.error(msg, e);

            // Return back a fatal error, letting the user know that a SQL error has occurred.
            throw new VermilionFatalException(msg,
                                       10);
        }
        finally {
            // Close any open PreparedStatement in the finally block.
            try {
                if (rs != null) {
                    rs.close();
                }
                if (ps != null) {
                    ps.close();
                }
            }
            catch (SQLException e) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error closing a SQL object.");
            }
        }

        logManager.debug("Exiting method restoreFromHistory(). hasHistory = " + hasHistory);
        
        return hasHistory;
    }
    
    /**
     * Returns the current snapshot and history list
     * @param tid the tenancy id
     * @param instanceInfo the DST instance for which to return the history list
     * @throws VermilionNonFatalException on non-fatal errors
     * @throws VermilionFatalException on fatal errors
     */
    public ViewCompListData getHistoryList(int tid, DSInstanceListData instanceInfo)
        throws VermilionNonFatalException, VermilionFatalException {
        
        // Builds the version list for one instance: the current value first, then history rows
        // from newest to oldest, each as a ViewCompData whose general flag marks the current row.
        logManager.debug("Entered getHistoryList().");

        ViewCompListData historyDataList = new ViewCompListData();
        LoggableStatement ps = null;
        ResultSet rs = null;

        try {
            // Create the query string for tbl_dst_instance_value table.
            StringBuilder sbQuery =
                new StringBuilder("SELECT CURRENT_FG, UPT_DT FROM TBL_DST_INSTANCE_VALUE ");
            // This first query only tests whether a current row exists.
            sbQuery.append("WHERE TID = ? AND DATA_INSTANCE_ID = ? AND CURRENT_FG = 1");

            ps = new LoggableStatement(tid,
                                       dbCon, sbQuery.toString());
            int iCounter = 1;
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceInfo.getDSInstanceID());
            ps.setFetchSize(1);
            rs = ps.executeQuery();

            // If current instance value not found, add dummy
            if (!rs.next()) {
                logManager.debug("No current instance value found for instance " +
                          instanceInfo.getDSInstanceID() +
                          " Adding dummy.");

                // Without a current row a placeholder entry flagged as current and carrying no
                // date heads the list, so the list always starts with an entry for the current
                // value.
                ViewCompData historyData = new ViewCompData();
                historyData.setGeneralFlag(true);
                historyDataList.add(historyData);
            }
            rs.close();
            ps.close();

            sbQuery =
                new StringBuilder("SELECT CURRENT_FG, UPT_DT ");
            sbQuery.append("FROM TBL_DST_INSTANCE_VALUE ");
            sbQuery.append("WHERE TID = ? ");
            sbQuery.append("AND DATA_INSTANCE_ID = ? ");
            // Sorting CURRENT_FG descending puts the current row first and UPT_DT descending
            // orders history newest first; for a current row plus two history rows the list is
            // current, newer history, older history.
            sbQuery.append("ORDER BY CURRENT_FG DESC, UPT_DT DESC");
            ps = new LoggableStatement(tid, dbCon, sbQuery.toString());

            iCounter = 1;

            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, instanceInfo.getDSInstanceID());

            rs = ps.executeQuery();
            while (rs.next()) {
                // CURRENT_FG 1 becomes general flag true; every other value is treated as history.
                int currentFlag = rs.getInt("CURRENT_FG");
                String strSSDate = emptyStringToNull(rs.getString("UPT_DT"));
                SimpleDateFormat testFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // UPT_DT is read as a string and parsed with this pattern; a string in another
                // shape raises ParseException, which the general catch turns into fatal code 10.
                Date snapShotDate = testFormat.parse(strSSDate);

                ViewCompData historyData = new ViewCompData();
                historyData.setGeneralFlag(currentFlag == 1);
                historyData.setDtUptDt(snapShotDate);
                historyDataList.add(historyData);

                logManager.debug("currentFlag=" + currentFlag + " snapShotDate=" + snapShotDate);
            }
            rs.close();
            ps.close();
        }
        catch (SQLException e) {
            String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in getHistoryList() method of InstanceDAO. ERROR: " +
                      e.getMessage() + "; STATE: " + e.getSQLState() +
                      "; CODE: [" + e.getErrorCode() + "]";
            logManager.error(msg, e);

            // Return back a fatal error, letting the user know that a SQL error has occurred.
            throw new VermilionFatalException(msg,
                                       10);
        }
        catch (Exception e) {
            // Everything other than SQL errors, parse errors included, is logged and rethrown as
            // fatal code 10.
            String msg = VRMUtility.getTenancyPrefix(tid) + "Exception in getHistoryList() method of InstanceDAO. ERROR: " +
                    e.getMessage();
            logManager.error(msg, e);

            // Return back a fatal error
            throw new VermilionFatalException(msg,
                                          10);
        }
        finally {
            // Close any open PreparedStatement in the finally block.
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException e) {
                }
            }
            if (ps != null) {
                try {
                    ps.close();
                }
                catch (SQLException e) {
                }
            }
        }
        
        return historyDataList;
    }
    
    /**
     * This method retrieves the DST instance data for export
     * @param tid tenancy Id
     * @param dstId DST Id
     * @param decompressBlob Boolean flag to determine whether to decompress blob
     * @return collection of instance data
     */    
    public List<DSTInstanceExportData> getDSTInstanceDataForRTExport(int tid, int dstId, boolean decompressBlob) throws VermilionFatalException {
        // Collects every instance of one DST that has a current value row, with its processed
        // value XML and its primary and additional entity keys, for export.
        LoggableStatement psDstInst = null, psPrimEnt = null, psAddnEnt = null, psRst = null, psEnt = null;
        ResultSet rs = null, rs1 = null;
        List<DSTInstanceExportData> dstInstances = new ArrayList<DSTInstanceExportData>();
        try {

            // All five statements are prepared up front and reused: the per-instance ones are
            // rebound for each instance instead of being prepared again.
            StringBuilder sbQuery = new StringBuilder();

            // Form query to retrieve DST instance
            sbQuery.append("SELECT DI.DATA_INSTANCE_ID, ");
            sbQuery.append("       DST.DST_ID, ");
            sbQuery.append("       DST.DST_CODE_CD, ");
            sbQuery.append("       DI.IS_DEFAULT, ");
            sbQuery.append("       DV.VALUE_UN_BLOB, ");
            sbQuery.append("       DST.OUTPUT_RST_ID ");
            sbQuery.append("FROM   TBL_DST DST, ");
            sbQuery.append("       TBL_DST_INSTANCE DI, ");
            sbQuery.append("       TBL_DST_INSTANCE_VALUE DV ");            
            sbQuery.append("WHERE  DST.TID = ? ");
            sbQuery.append("AND    DI.TID = ? ");            
            sbQuery.append("AND    DV.TID = ? ");
            sbQuery.append("AND    DST.DST_ID = ? ");
            sbQuery.append("AND    DI.DST_ID = DST.DST_ID ");
            sbQuery.append("AND    DV.DATA_INSTANCE_ID = DI.DATA_INSTANCE_ID ");
            // Only instances with a current value row are joined, so an instance without one is
            // left out of the export.
            sbQuery.append("AND    DV.CURRENT_FG = 1");

            psDstInst =
                new LoggableStatement(tid, dbCon, sbQuery.toString());

            // Form query to retrieve primary entity values
            sbQuery = new StringBuilder();
            sbQuery.append("SELECT DSPE.ENTITY_ID, ");
            sbQuery.append("       E.ENTITY_CODE_CD, ");
            sbQuery.append("       DSPE.ENTITY_ROW_ID, ");
            sbQuery.append("       KV.KEY_VALUE_TX ");
            sbQuery.append("FROM   TBL_DS_PRIMARY_ENTITY DSPE, ");
            sbQuery.append("       TBL_ENTITY E, ");
            sbQuery.append("       TBL_ENTITY_KEY_VALUES KV ");
            sbQuery.append("WHERE  DSPE.TID = ? ");
            sbQuery.append("AND    E.TID = ? ");
            sbQuery.append("AND    KV.TID = ? ");            
            sbQuery.append("AND    DSPE.DATA_INSTANCE_ID = ? ");
            sbQuery.append("AND    E.ENTITY_ID = DSPE.ENTITY_ID ");
            sbQuery.append("AND    KV.ENTITY_ID = DSPE.ENTITY_ID ");
            sbQuery.append("AND    KV.ENTITY_ROW_ID = DSPE.ENTITY_ROW_ID ");
            // Entity values are ordered by entity code, so each instance's list comes out in the
            // same order.
            sbQuery.append("ORDER BY E.ENTITY_CODE_CD ");

            psPrimEnt =
                new LoggableStatement(tid, dbCon, sbQuery.toString());

            // Form query to retrieve additional entity values
            sbQuery = new StringBuilder();
            sbQuery.append("SELECT DSAE.ENTITY_ID, ");
            sbQuery.append("       E.ENTITY_CODE_CD, ");
            sbQuery.append("       DSAE.ENTITY_ROW_ID, ");
            sbQuery.append("       KV.KEY_VALUE_TX ");
            sbQuery.append("FROM   TBL_DS_ADDITIONAL_ENTITY_ROW DSAE, ");
            sbQuery.append("       TBL_ENTITY E, ");
            sbQuery.append("       TBL_ENTITY_KEY_VALUES KV ");
            sbQuery.append("WHERE  DSAE.TID = ? ");
            sbQuery.append("AND    E.TID = ? ");
            sbQuery.append("AND    KV.TID = ? ");            
            sbQuery.append("AND    DSAE.DS_INSTANCE_ID = ? ");
            sbQuery.append("AND    E.ENTITY_ID = DSAE.ENTITY_ID ");
            sbQuery.append("AND    KV.ENTITY_ID = DSAE.ENTITY_ID ");
            sbQuery.append("AND    KV.ENTITY_ROW_ID = DSAE.ENTITY_ROW_ID ");
            sbQuery.append("ORDER BY E.ENTITY_CODE_CD ");

            psAddnEnt =
                new LoggableStatement(tid, dbCon, sbQuery.toString());

            // Form query to retrieve RST field mappings - RST_FIELD_ID --> SYSTEM_COLUMN_NM
            sbQuery = new StringBuilder();
            sbQuery.append("SELECT RST_FIELD_ID, SYSTEM_COLUMN_NM ");
            sbQuery.append("FROM   TBL_RST_FIELD_DEFINITION RST ");
            sbQuery.append("WHERE  RST.TID = ? ");
            // Keyed by RST id, so one statement serves every output RST met during the loop.
            sbQuery.append("AND    RST.RST_ID = ? ");

            psRst =
                new LoggableStatement(tid, dbCon, sbQuery.toString());

            // Form query to retrieve entity mappings - ENTITY_ID --> ENTITY_CODE_CD
            sbQuery = new StringBuilder();
            sbQuery.append("SELECT ENTITY_ID, ENTITY_CODE_CD ");
            sbQuery.append("FROM   TBL_ENTITY ENT ");
            sbQuery.append("WHERE  ENT.TID = ? ");

            psEnt =
                new LoggableStatement(tid, dbCon, sbQuery.toString());

            // Execute the entity query to build the entity mappings
            int counter = 1;

            // The entity id to code map is built once for the tenant and shared by every
            // instance's XML processing.
            psEnt.setInt(counter++, tid);
            rs = psEnt.executeQuery();

            HashMap<Integer, String> entityIdToNameMappings = new HashMap<Integer, String>();
            
            while (rs.next()) {
                // An entity id that appears twice would keep the code from its last row.
                entityIdToNameMappings.put(rs.getInt("ENTITY_ID"), rs.getString("ENTITY_CODE_CD"));
            }
            rs.close();

            // RST ids and their field mappings
            HashMap<Integer, HashMap<Integer, String>> rstFieldIdToNameMappings = 
                new HashMap<Integer, HashMap<Integer, String>>();

            // Execute the DST instance query
            counter = 1;
            // Four placeholders in text order: tenant three times, one for each joined table, then
            // the DST id.
            psDstInst.setInt(counter++, tid);
            psDstInst.setInt(counter++, tid);
            psDstInst.setInt(counter++, tid);
            psDstInst.setInt(counter++, dstId);
            rs = psDstInst.executeQuery();

            while (rs.next()) {
                DSTInstanceExportData instData = new DSTInstanceExportData();

                // Set DST instance properties
                instData.setDataInstanceId(rs.getInt("DATA_INSTANCE_ID"));
                instData.setDstId(rs.getInt("DST_ID"));
                instData.setDstCode(rs.getString("DST_CODE_CD"));
                // Only an IS_DEFAULT of 1 is treated as default; NULL reads as 0 and therefore as
                // false.
                instData.setIsDefault(rs.getInt("IS_DEFAULT") == 1);
                
                // Get DST instance value XML
                Blob dataValueBlob = rs.getBlob("VALUE_UN_BLOB");
                int outputRstId = rs.getInt("OUTPUT_RST_ID");

                // Fetch field mapping for current RST
                HashMap<Integer, String> fieldIdToNameMappings = 
                    rstFieldIdToNameMappings.get(outputRstId);

                // Field mappings are cached per output RST id, so an RST's definitions are queried
                // only the first time an instance with that RST is met.
                if (fieldIdToNameMappings == null) {
                    fieldIdToNameMappings = new HashMap<Integer, String>();

                    // Execute the RST query
                    counter = 1;
                    psRst.setInt(counter++, tid);
                    psRst.setInt(counter++, outputRstId);
                    rs1 = psRst.executeQuery();

                    while (rs1.next()) {
                        fieldIdToNameMappings.put(rs1.getInt("RST_FIELD_ID"), rs1.getString("SYSTEM_COLUMN_NM"));
                    }
                    rs1.close();

                    rstFieldIdToNameMappings.put(outputRstId, fieldIdToNameMappings);
                }

                // A single space is the value exported when the instance has no blob, the same
                // value used when decompression fails.
                String strValuesXML = " ";

                if (dataValueBlob != null) {
                    // Get the decompressed instance XML value
                    try {
                        // Decompression failures are swallowed and the instance is exported with a
                        // single-space value instead of aborting the whole export.
                        strValuesXML = VRSUtility.blobDecompress(dataValueBlob);
                    } catch (Exception e) {
                        strValuesXML = " ";
                    }

                    // Strips "&#xD;" character references before the XML goes to
                    // ExportHelper.processRSTXML along with both mappings and the decompressBlob
                    // flag.
                    strValuesXML = strValuesXML.replaceAll("&#xD;", "");

                    // Process RST XML
                    strValuesXML = ExportHelper.processRSTXML(tid, instData, strValuesXML, fieldIdToNameMappings,
                                           entityIdToNameMappings, decompressBlob);
                }

                instData.setValueXML(strValuesXML);

                // Get the primary entity values of the instance
                counter = 1;
                // Tenant three times for the three joined tables, then this instance's id.
                psPrimEnt.setInt(counter++, tid);
                psPrimEnt.setInt(counter++, tid);
                psPrimEnt.setInt(counter++, tid);
                psPrimEnt.setInt(counter++, instData.getDataInstanceId());
                rs1 = psPrimEnt.executeQuery();

                EntityValueListData primaryEntityValues = new EntityValueListData();
                
                while (rs1.next()) {
                    EntityValueData primaryEntityValue = new EntityValueData();
                    
                    // Set primary entity value properties
                    primaryEntityValue.setEntityId(rs1.getInt("ENTITY_ID"));
                    primaryEntityValue.setEntityCode(rs1.getString("ENTITY_CODE_CD"));
                    primaryEntityValue.setEntityRowId(rs1.getInt("ENTITY_ROW_ID"));
                    primaryEntityValue.setKeyValue(rs1.getString("KEY_VALUE_TX"));

                    primaryEntityValues.addEntityValue(primaryEntityValue);
                }
                instData.setPrimaryEntityValues(primaryEntityValues);
                rs1.close();
                // rs1 is cleared once closed, so the finally block only closes it when an
                // exception interrupted an inner query.
                rs1 = null;

                // Get the additional entity values of the instance
                counter = 1;
                psAddnEnt.setInt(counter++, tid);
                psAddnEnt.setInt(counter++, tid);
                psAddnEnt.setInt(counter++, tid);
                psAddnEnt.setInt(counter++, instData.getDataInstanceId());
                rs1 = psAddnEnt.executeQuery();

                EntityValueListData addnEntityValues = new EntityValueListData();
                
                while (rs1.next()) {
                    EntityValueData addnEntityValue = new EntityValueData();
                    
                    // Set additional entity value properties
                    addnEntityValue.setEntityId(rs1.getInt("ENTITY_ID"));
                    addnEntityValue.setEntityCode(rs1.getString("ENTITY_CODE_CD"));
                    addnEntityValue.setEntityRowId(rs1.getInt("ENTITY_ROW_ID"));
                    addnEntityValue.setKeyValue(rs1.getString("KEY_VALUE_TX"));

                    addnEntityValues.addEntityValue(addnEntityValue);
                }
                instData.setAdditionalEntityValues(addnEntityValues);
                rs1.close();
                rs1 = null;

                // Instances are added in the order the instance query returns them; that query has
                // no ORDER BY.
                dstInstances.add(instData);
            }

            // An empty list means the DST has no instances with a current value row.
            return dstInstances;
        }
        catch (SQLException e) {
        
            String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in getDSTInstanceDataForRTExport() method of InstanceDAO. ERROR: " +
                                 e.getMessage() + "; STATE: " + e.getSQLState() +
                                 "; CODE: [" + e.getErrorCode() + "]";
            logManager.error(msg, e);
        
            // Return back a fatal error, letting the user know that a SQL error has occurred.
            throw new VermilionFatalException(msg,
                                          10);
        }
        catch (Exception e) {
            // Non-SQL failures, including any from ExportHelper.processRSTXML, are logged and
            // rethrown as fatal code 10.
            String msg = VRMUtility.getTenancyPrefix(tid) + "Exception in getDSTInstanceDataForRTExport() method of InstanceDAO. ERROR: " +
                                    e.getMessage();
            logManager.error(msg, e);
        
            // Return back a fatal error
            throw new VermilionFatalException(msg,
                                          10);
        }
        finally {
            // Close any open PreparedStatement in the finally block.
            if (rs != null) {
                try {
                    rs.close();
                }
                catch (SQLException e) {
                }
            }

            if (rs1 != null) {
                try {
                    rs1.close();
                }
                catch (SQLException e) {
                }
            }

            // All five prepared statements are closed here whether the export finished or failed;
            // each close is guarded on its own so one failure does not skip the rest.
            if (psDstInst != null) {
                try {
                    psDstInst.close();
                }
                catch (SQLException e) {
                }
            }

            if (psPrimEnt != null) {
                try {
                    psPrimEnt.close();
                }
                catch (SQLException e) {
                }
            }

            if (psAddnEnt != null) {
                try {
                    psAddnEnt.close();
                }
                catch (SQLException e) {
                }
            }

            if (psRst != null) {
                try {
                    psRst.close();
                }
                catch (SQLException e) {
                }
            }

            if (psEnt != null) {
                try {
                    psEnt.close();
                }
                catch (SQLException e) {
                }
            }
        }
    }

    /**
     * Retrieve identifying information about all DST instances
     * @param tid the tenancy id
     * @param dstId the DST ID
     * @throws VermilionNonFatalException on non-fatal errors
     * @throws VermilionFatalException on fatal errors
     */
    public ArrayList<ArrayList<String>> getInstanceList(int tid, int dstId)
        throws VermilionNonFatalException, VermilionFatalException {
        
        // Returns lists of strings: first the entity ids of the first instance, then one list per
        // instance holding "rowId<TAB>keyValue" entries, in instance id order.
        logManager.debug("Entered getInstanceList().");

        // Declaring variable that will be used in the method.
        StringBuilder sbQuery = null;
        LoggableStatement ps = null;
        ResultSet rs = null;

        // This list contains the entities and their row IDs per instance
        ArrayList<ArrayList<String>> instanceEntityList = new ArrayList<ArrayList<String>>();
                    
        try {
            // Create the query string.
            sbQuery =
                new StringBuilder("SELECT INS.DATA_INSTANCE_ID, KV.ENTITY_ID, KV.ENTITY_ROW_ID, ");
            sbQuery.append("KEY_VALUE_TX FROM TBL_DST_INSTANCE INS, TBL_DS_PRIMARY_ENTITY EN, " + 
                    "TBL_ENTITY_KEY_VALUES KV ");
            sbQuery.append("WHERE INS.TID = ? ");
            sbQuery.append("AND EN.TID = ? ");
            sbQuery.append("AND KV.TID = ? ");            
            sbQuery.append("AND INS.DST_ID = ? ");
            sbQuery.append("AND EN.DATA_INSTANCE_ID = INS.DATA_INSTANCE_ID ");
            sbQuery.append("AND KV.ENTITY_ROW_ID = EN.ENTITY_ROW_ID ");
            sbQuery.append("AND KV.ENTITY_ID = EN.ENTITY_ID ");
            // Sorting by instance and then entity puts each instance's entities together and in
            // the same order, which lets the loop detect instance boundaries by a change of id.
            sbQuery.append("ORDER BY INS.DATA_INSTANCE_ID, KV.ENTITY_ID, KV.ENTITY_ROW_ID, ");
            sbQuery.append("KEY_VALUE_TX");
        
            ps = new LoggableStatement(tid,
                                       dbCon, 
                                       sbQuery.toString());

            int iCounter = 1;

            // Set query parameter values and execute the query.            
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, dstId);

            rs = ps.executeQuery();
            
            /*
              Construct the list entity IDs and the list of entity row keys (ID + key value)
              of all the DST instances. The entity IDs will be the first list while all
              the remaining (per instance) will be the succeeding lists. The entity ID and
              entity value pairs serve as the identifying information of each of the instances
            */
            int rowIndex = 0;
            // Starts at 0 so the first row always counts as a new instance; rowIndex counts the
            // instances seen so far.
            int currentInstanceId = 0;
            ArrayList<String> entityIdList = new ArrayList<String>();
            ArrayList<String> entityRowIdList = new ArrayList<String>();
            
            // For each record found, process.
            while (rs.next()) {
                // For example, rows for instance 5 (entity 1 row 10 key A, entity 2 row 20 key B)
                // and instance 7 (entity 1 row 11 key C, entity 2 row 21 key D) give [[1, 2], [10
                // A, 20 B], [11 C, 21 D]].
                int instancceId = rs.getInt("DATA_INSTANCE_ID");
                int entityId = rs.getInt("ENTITY_ID");
                int entityRowId = rs.getInt("ENTITY_ROW_ID");
                String entityKey = rs.getString("KEY_VALUE_TX");

                // If new instance encountered,
                if (instancceId != currentInstanceId) {
                    // Add the entity IDs once the first instance is complete
                    if(rowIndex == 1) {
                        // When the second instance begins, the first instance's entity ids are
                        // complete and are added once, ahead of any row list.
                        instanceEntityList.add(entityIdList);
                    }

                    // Add the entity row IDs of the previous instance
                    if (rowIndex > 0) {
                        // Adds the finished row list of the previous instance; skipped on the very
                        // first row because nothing has been collected yet.
                        instanceEntityList.add(entityRowIdList);
                    }

                    // Prepare the list of entity row IDs for the next instance                    
                    entityRowIdList = new ArrayList<String>();
                    // rowIndex goes from 0 to 1 on the first instance, so only that instance's
                    // rows add entity ids below.
                    rowIndex++;
                }
                
                // Add the entity row ID and key value
                entityRowIdList.add(entityRowId + "\t" + entityKey);

                // Add the entity ID to the entity list if this is the first instance found
                if (rowIndex == 1) {
                    // Entity ids are taken from the first instance only, so the header list
                    // assumes every instance uses the same entities in the same order.
                    entityIdList.add(entityId + "");
                }

                currentInstanceId = instancceId;
            }

            // Add the entity ID to the entity list if only one instance is found
            if (rowIndex == 1) {
                // With exactly one instance the boundary step above never ran, so the entity id
                // list is added here, still ahead of that instance's row list.
                instanceEntityList.add(entityIdList);
            }

            // Add the entity row IDs if there are one or more instances found
            if (rowIndex > 0) {
                // The last instance's rows are never closed by a boundary, so they are added after
                // the loop; with no rows at all nothing is added.
                instanceEntityList.add(entityRowIdList);
            }
        }

        catch (SQLException e) {
            String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in getInstanceList() method of InstanceDAO. ERROR: " +
                e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]";
            logManager.error(msg, e);

            // Return back a fatal error, letting the user know that a SQL error has occurred.
            throw new VermilionFatalException(msg, 10);
        }

        catch (Exception e) {
            String msg = VRMUtility.getTenancyPrefix(tid) + "Exception in getInstanceList() method of " +
                "InstanceDAO. ERROR: " + e.getMessage();
            logManager.error(msg, e);

            // Return back a fatal error
            throw new VermilionFatalException(msg, 10);
        }

        finally {
            // Close any open PreparedStatement in the finally block.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException e) {
                }
            }

            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException e) {
                }
            }
        }
        
        // Empty when the DST has no instances with primary entities; otherwise the entity-id list
        // followed by one row list per instance.
        return instanceEntityList;
    }
}

/*
 * Reads and writes the sort-field rows of a DST in TBL_DST_SORT_FIELDS, and every statement is
 * scoped by the tenancy id tid. Reading joins each sort row to its RST field definition and RST
 * code, then runs a second lookup per row for the referenced entity field, and returns the rows in
 * sort-level order as a DSTSortInfoListData. Inserts all go through one private method, fed by two
 * public overloads that differ only in the fallback DST id. Updates touch one row, keyed by DST
 * and RST field, and deletion clears every row of a DST. All methods share the connection given to
 * the constructor and turn SQLExceptions into Vermilion exceptions, with duplicate keys reported
 * as non-fatal.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.DSTSortInfoData;
import com.tordanor.vrs.dgs.biz.data.DSTSortInfoListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DSTSortFieldsDAO extends AbstractRelationalDAO {

    private static Log logManager  = LogFactory.getLog(DSTSortFieldsDAO.class);


    /**
     * The connection goes to AbstractRelationalDAO and is used by every statement here as dbCon;
     * nothing in this class commits or closes it.
     */
    public DSTSortFieldsDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }

    /**
     * Finds the sort fields of a DST, ordered by sort level.
     */
    public DSTSortInfoListData findByCriteria(int tid,int iDstId)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement pstmt = null;
        LoggableStatement pstmtEF = null;
        ResultSet rs = null;
        ResultSet rsEF = null;
        DSTSortInfoListData sortInfoLD = new DSTSortInfoListData();
        try {
            // The TID filter is repeated for each of the three joined tables, so four parameters
            // are bound below: tid three times, then the DST id. The inner joins drop any sort row
            // whose RST field definition or RST is missing for this tenancy.
            String qrySortFields = " SELECT DSF.DST_ID, DSF.RST_FIELD_ID, DSF.SORT_LEVEL, DSF.SORT_TYPE, "
                    + "        DSF.REF_ENTITY_ID, DSF.REF_ENTITY_FIELD_ID, "
                    + "RFD.PREFERRED_NM, RFD.SYSTEM_COLUMN_NM"
                    +", RST.RST_CODE_CD "
                    + " FROM   TBL_DST_SORT_FIELDS DSF, TBL_RST_FIELD_DEFINITION RFD, TBL_RST RST "
                    + " WHERE  DSF.TID = ? AND RFD.TID = ? AND RST.TID = ? "
                    + " AND    DSF.RST_FIELD_ID = RFD.RST_FIELD_ID "
                    + " AND    RST.RST_ID = RFD.RST_ID "
                    + " AND    DSF.DST_ID = ? "
                    + " ORDER BY DSF.SORT_LEVEL ";

            pstmt = new LoggableStatement(tid, dbCon,qrySortFields);
            int iCounter = 1;
            pstmt.setInt(iCounter++,tid);
            pstmt.setInt(iCounter++,tid);
            pstmt.setInt(iCounter++,tid);
            pstmt.setInt(iCounter++,iDstId);
            rs = pstmt.executeQuery();

            // Built once and prepared again for each referencing row. The base class's concat
            // function joins entity name and field name with a dot, so entity ACCOUNT and field
            // BALANCE give EFNAME ACCOUNT.BALANCE.
            String qryEntityField = " SELECT E.ENTITY_NM " + getSQLFuncConcat() + " '.' " + getSQLFuncConcat()
                    + " EF.FIELD_NM EFNAME, E.ENTITY_CODE_CD, EF.FIELD_NM "

                    + " FROM   TBL_ENTITY_FIELD EF, TBL_ENTITY E "
                    + " WHERE  EF.TID = ? AND E.TID = ? "
                    + " AND    EF.ENTITY_FIELD_ID = ? "
                    + " AND    EF.ENTITY_ID = E.ENTITY_ID ";

            while(rs.next()){
                DSTSortInfoData sortInfoData = new DSTSortInfoData();
                int iRefEntFldId = rs.getInt("REF_ENTITY_FIELD_ID");
                sortInfoData.setDstId(rs.getInt("DST_ID"));
                sortInfoData.setRstFieldId(rs.getInt("RST_FIELD_ID"));
                sortInfoData.setSortLevel(rs.getInt("SORT_LEVEL"));
                sortInfoData.setOrderInstruction(emptyStringToNull(rs.getString("SORT_TYPE")));
                sortInfoData.setRefEntityId(rs.getInt("REF_ENTITY_ID"));
                sortInfoData.setRefEntityFieldId(iRefEntFldId);
                sortInfoData.setRSTCode(rs.getString("RST_CODE_CD"));
                // Only rows that reference an entity field (id above zero) run the second query;
                // with a zero id the entity name fields stay unset. If the lookup returns several
                // rows, the values of the last one remain.
                if (iRefEntFldId > 0) {
                    pstmtEF = new LoggableStatement(tid, dbCon,qryEntityField);
                    iCounter = 1;
                    pstmtEF.setInt(iCounter++,tid);
                    pstmtEF.setInt(iCounter++,tid);
                    pstmtEF.setInt(iCounter++,iRefEntFldId);
                    rsEF = pstmtEF.executeQuery();
                    while(rsEF.next()){
                        String efName = emptyStringToNull(rsEF.getString("EFNAME"));
                        sortInfoData.setEntityLongFieldName(efName);
                        sortInfoData.setEntityFieldName(rsEF.getString("FIELD_NM"));
                        sortInfoData.setEntityCode(rsEF.getString("ENTITY_CODE_CD"));
                    }
                    // Closing and nulling here, on each pass, keeps at most one extra statement
                    // open at a time and stops the finally block from closing it a second time. If
                    // an exception occurs mid-lookup, the finally block closes whatever is still
                    // open.
                    if(rsEF!=null){
                        rsEF.close();
                        rsEF=null;
                    }
                    pstmtEF.close();
                    pstmtEF=null;
                }
                String sPrefName = emptyStringToNull(rs.getString("PREFERRED_NM"));
                String sSysColNm = emptyStringToNull(rs.getString("SYSTEM_COLUMN_NM"));
                // The display name falls back to the system column name when the preferred name is
                // null after emptyStringToNull or holds the text null in any letter case. For
                // example, PREFERRED_NM 'NULL' with SYSTEM_COLUMN_NM 'CUST_ID' gives field name
                // CUST_ID.
                if (sPrefName != null && !sPrefName.equalsIgnoreCase("null")){
                    sortInfoData.setFieldName(sPrefName);
                }
                else {
                    sortInfoData.setFieldName(sSysColNm);
                }
                sortInfoData.setSystemColumnName(sSysColNm);
                sortInfoLD.addSortInfoData(sortInfoData);
                sortInfoData = null;
            }
        }
        catch (SQLException e) {
            // Every SQL failure while reading is reported as fatal with code 10, and the message
            // carries the SQL state and vendor code.
            logManager.error(VRMUtility.getTenancyPrefix(tid)+
                    "Exception in: findByCriteria() method of DSTSortFieldsDAO. ERROR: " + e.getMessage(), e);
            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findByCriteria() method of DSTSortFieldsDAO. ERROR: "
                    + e.getMessage()+"; STATE: " + e.getSQLState()+"; CODE: " + e.getErrorCode(),
                    10);
        }
        finally  {
            // Result sets are closed before the statements that produced them.
            try  {
                if (rs != null) {rs.close(); rs=null;}
                if (rsEF != null) {rsEF.close(); rsEF=null;}
                if (pstmt != null) {pstmt.close(); pstmt=null;}
                if (pstmtEF != null) {pstmtEF.close(); pstmtEF=null;}
            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[DSTSortFieldsDAO-findByCriteria] Error closing a SQL object. ");
            }
        }

        // When the DST has no matching sort rows, the list comes back empty rather than null.
        return sortInfoLD;
    }

    /**
     * Creates the sort records of the given DST.
     */
    public void createByCriteria(int tid,DSTDefnListData dstLD)
            throws VermilionNonFatalException, VermilionFatalException {
        // The definition's DST id is used only for records whose own DST id is zero or negative.
        createByCriteria(tid,dstLD.getDstSortInfoLD(), dstLD.getDSTId());
    }

    /**
     * create a sort record without DSTId
     */
    public void createByCriteria(int tid,DSTSortInfoListData sortInfoLD)
            throws VermilionNonFatalException, VermilionFatalException {
        // With a fallback of 0, each record must carry its own positive DST id; otherwise it is
        // inserted with DST_ID 0.
        createByCriteria(tid,sortInfoLD, 0);
    }

    /**
     * Inserts each sort record; iDstId is used where a record has no DST id of its own.
     */
    private void createByCriteria(int tid,DSTSortInfoListData sortInfoLD, int iDstId)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement pstmt = null;
        // New rows always start at lock count 0.
        int iLockCount = 0;

        try {
            int iSize = sortInfoLD.getSize();
            // The placeholder order must match the bindings below. The ninth binding, the current
            // date string, goes through the base class's date-format function to fill UPT_DT.
            String insertSql = " INSERT INTO TBL_DST_SORT_FIELDS ( "
                      + "     TID, DST_ID, RST_FIELD_ID, SORT_LEVEL, SORT_TYPE, REF_ENTITY_ID, REF_ENTITY_FIELD_ID, "
                      + "     MODIFIEDBY_ID, UPT_DT, LOCKCOUNT ) "
                      + " VALUES ( "
                      + "?, ?, ?, ?, ?, ?, ?, ?, "
                      + getSQLFuncFormatDate()+", ?) ";

            // One prepared statement is reused for every record, and all ten parameters are
            // rebound on each pass. An empty list still prepares it but inserts nothing.
            pstmt = new LoggableStatement(tid, dbCon,insertSql);
            for (int i = 0; i < iSize; i++){
                int iCounter = 1;
                pstmt.setInt(iCounter++,tid);
                DSTSortInfoData sortInfoData = sortInfoLD.getSortInfoDataAt(i);
                // A record's own positive DST id takes precedence over the iDstId passed in.
                if (sortInfoData.getDstId() > 0) {
                    pstmt.setInt(iCounter++,sortInfoData.getDstId());
                }
                else {
                    pstmt.setInt(iCounter++,iDstId);
                }
                pstmt.setInt(iCounter++,sortInfoData.getRstFieldId());
                pstmt.setInt(iCounter++,sortInfoData.getSortLevel());
                pstmt.setString(iCounter++,sortInfoData.getOrderInstruction());
                pstmt.setInt(iCounter++, sortInfoData.getRefEntityId());
                pstmt.setInt(iCounter++, sortInfoData.getRefEntityFieldId());
                pstmt.setInt(iCounter++,sortInfoData.getUserId());
                pstmt.setString(iCounter++,VRMUtility.getCurrentDate());
                pstmt.setInt(iCounter++,iLockCount);
                // Each row is executed on its own, so rows inserted before a failing one are not
                // undone by this method.
                pstmt.executeUpdate();
            }
        }
        catch (SQLException e) {
            // A duplicate-key error becomes a non-fatal exception with code 4 and is logged only
            // at info level. Any other error is fatal with code 10 and is logged with its stack
            // trace.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX,e)) {
                logManager.info(VRMUtility.getTenancyPrefix(tid)+
                        "Exception in: createByCriteria() method of DSTSortFieldsDAO. ERROR: " + e.getMessage());
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid)+"SQL Error while in createByCriteria() method of DSTSortFieldsDAO. ERROR: "
                                + e.getMessage(),4);
            }
            else {
                logManager.error(VRMUtility.getTenancyPrefix(tid)+
                        "Exception in: createByCriteria() method of DSTSortFieldsDAO. ERROR: " + e.getMessage(),e);
                throw new VermilionFatalException(
                        VRMUtility.getTenancyPrefix(tid)+"SQL Error while in createByCriteria() method of DSTSortFieldsDAO. ERROR: "
                                + e.getMessage()+"STATE: " + e.getSQLState()+"; CODE: " + e.getErrorCode(),
                        10);
            }
        }
        finally  {
            try  {
                if (pstmt != null) {pstmt.close(); pstmt=null;}
            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[DSTSortFieldsDAO-createByCriteria] Error closing a SQL object. ");
            }
        }
    }

    /**
     * Updates a single sort record.
     */
    public void storeByCriteria(int tid,DSTSortInfoData sortInfoData)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement pstmt = null;
        String updateSql = null;
        int iCounter = 1;
        try {
            // DST_ID and RST_FIELD_ID form the row key and are never changed here. Moving a sort
            // to another field means removing the rows and creating them again.
            updateSql = "" +

            " UPDATE TBL_DST_SORT_FIELDS "
            + " SET SORT_LEVEL = ?, SORT_TYPE = ? , " +
            "     REF_ENTITY_ID = ?, REF_ENTITY_FIELD_ID = ? , "
                    + "MODIFIEDBY_ID = ?, UPT_DT = "+getSQLFuncFormatDate()+" " + "    , LOCKCOUNT = ? "
                    + " WHERE TID = ? AND DST_ID = ? AND RST_FIELD_ID = ? ";

            pstmt = new LoggableStatement(tid, dbCon,updateSql);
            pstmt.setInt(iCounter++,sortInfoData.getSortLevel());
            pstmt.setString(iCounter++,sortInfoData.getOrderInstruction());
            pstmt.setInt(iCounter++,sortInfoData.getRefEntityId());
            pstmt.setInt(iCounter++,sortInfoData.getRefEntityFieldId());
            pstmt.setInt(iCounter++,sortInfoData.getUserId());
            pstmt.setString(iCounter++,VRMUtility.getCurrentDate());
            // The caller's lock count is written back unchanged; it is neither checked against the
            // stored value nor incremented here.
            pstmt.setInt(iCounter++,sortInfoData.getLockCount());
            pstmt.setInt(iCounter++,tid);
            pstmt.setInt(iCounter++,sortInfoData.getDstId());
            pstmt.setInt(iCounter++,sortInfoData.getRstFieldId());
            // If no row matches the key, zero rows are updated and no exception is raised.
            pstmt.executeUpdate();
        }
        catch (SQLException e) {
            // Duplicate-key errors follow the same split as inserts: non-fatal with code 4, while
            // every other error is fatal with code 10.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX,e)) {
                logManager.info(VRMUtility.getTenancyPrefix(tid)+
                        "VermilionNonFatalException in: storeByCriteria() method of DSTSortFieldsDAO for RST Name [" +
                                "]"+"; ERROR: " + e.getMessage()+
                                "; STATE: " + e.getSQLState()+"; CODE: [" + e.getErrorCode()+"]" + e);
                throw new VermilionNonFatalException(
                        VRMUtility.getTenancyPrefix(tid)+"Exception in: storeByCriteria() method of DSTSortFieldsDAO for RST Name [" +
                                "]"+"; ERROR: " + e.getMessage()+
                                "; STATE: " + e.getSQLState()+"; CODE: [" + e.getErrorCode()+"]",
                        4);
            }
            else {
                logManager.error(VRMUtility.getTenancyPrefix(tid)+
                        "VermilionFatalException in: storeByCriteria() method of DSTSortFieldsDAO. ERROR: " + e.getMessage()+
                        "; STATE: " + e.getSQLState()+"; CODE: [" + e.getErrorCode()+"]",e);
                throw new VermilionFatalException(
                        VRMUtility.getTenancyPrefix(tid)+"SQL Error while in storeByCriteria() method of DSTSortFieldsDAO. ERROR: " + e.getMessage()+
                                "; STATE: " + e.getSQLState()+"; CODE: [" + e.getErrorCode()+"]",
                        10);
            }
        }
        finally  {
            try  {
                if (pstmt != null) {pstmt.close(); pstmt=null;}
            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[DSTSortFieldsDAO-storeByCriteria] Error closing a SQL object. ");
            }
        }
    }


    /**
     * Remove all the sort field information
     */
    public void removeByCriteria(int tid,int iDstId)
            throws VermilionNonFatalException, VermilionFatalException {
        LoggableStatement pstmt = null;
        try {
            // Deletes every sort row of the DST within the tenancy, and a DST with no rows is not
            // an error. Running this before createByCriteria replaces the whole set of sort
            // fields.
            String deletionSql = "DELETE FROM TBL_DST_SORT_FIELDS " +
                                 "WHERE TID = ? AND DST_ID = ? ";
            pstmt = new LoggableStatement(tid, dbCon,deletionSql);
            int iCounter = 1;
            pstmt.setInt(iCounter++,tid);
            pstmt.setInt(iCounter++,iDstId);
            pstmt.executeUpdate();
        }
        catch (SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid)+
                    "Exception in: removeByCriteria() method of DSTSortFieldsDAO. ERROR: " + e.getMessage(), e);
            // Any failure here is fatal with code 10; deletion has no non-fatal case.
            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid)+
                            "SQL Error while in removeByCriteria() method of DSTSortFieldsDAO. ERROR: " + e.getMessage()+
                            "; STATE: " + e.getSQLState()+"; CODE: " + e.getErrorCode(),
                            10);
        }
        finally  {
            try  {
                if (pstmt != null) {pstmt.close(); pstmt=null;}
            } catch (SQLException se) {
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+
                        "[DSTSortFieldsDAO-removeByCriteria] Error closing a SQL object. ");
            }
        }
    }
}

/*
 * Reads, updates and deletes report instances held across the revision, XML, component-data and
 * related tables, binding the caller's tenant id into each query and working on revision 1.
 * findByCriteria builds a ReportInstanceData with its component list. The LOCKCOUNT carried on the
 * data objects is the token that createByCriteria and the list-based removeByCriteria compare
 * before changing a row, failing with non-fatal code 9 when it has moved. storeByCriteria changes
 * only status, reason and the content filter. Deletion clears each instance's child tables in a
 * fixed order, hands schedule obligations to a matching surviving instance, and drops component
 * definitions that only that instance's layout XML referenced.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractPerformanceDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.db.UserTableDAO;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnDataSrcDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnEntityDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnOverrdRSTDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnPermDAO;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs.rg.biz.data.ComponentData;
import com.tordanor.vrs.rg.biz.data.ComponentListData;
import com.tordanor.vrs.rg.biz.data.RGDeleteInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;

import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * Relies on the base class for the dbCon connection, the SQL function helpers spliced into query
 * text (getSQLFuncIsNull, getSQLFuncFormatString, getSQLFuncFormatDate, getSQLFuncToString),
 * emptyStringToNull, isThisSQLError, writeBlobColumns and findCollectionByCriteria.
 */
public class ReportInstanceDAO extends AbstractPerformanceDAO {

    private static Log log = LogFactory.getLog(ReportInstanceDAO.class);

    /**
     * This is the Constructor for ReportInstanceDAO.
     *
     * @param dbCon
     * @throws VermilionFatalException
     */
    public ReportInstanceDAO(Connection dbCon) throws VermilionFatalException {
        // Every statement in this class is prepared on this one connection, and the DAOs created
        // inside the methods (UserTableDAO and the CompDefn DAOs) are handed the same dbCon.
        super(dbCon);
    }

    /**
     * This method finds a report instance with a give report instance ID.
     *
     * @param tid Tenant Id
     * @param iReportInstID Report instance ID of the report instance to be
     *                          found
     * @return Report instance that is found
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public ReportInstanceData findByCriteria(int tid, int iReportInstID) throws VermilionNonFatalException,
        VermilionFatalException {

        // reportInstance stays null until a header row is read, and bRecordFoundFlag records that
        // at least one row came back, which decides between returning and throwing the non-fatal
        // 8504 at the end.
        ReportInstanceData reportInstance = null;
        LoggableStatement ps = null;
        LoggableStatement ps1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;

        boolean bRecordFoundFlag = false;

        Blob bReportProperties = null;

        ComponentData compData = null;
        // Created once, filled from the component query and attached to the instance, so every
        // header-row pass adds to the same list.
        ComponentListData compLD = new ComponentListData();

        // The tenant's default language picks which language's sign-off status description is
        // joined; it is upper-cased when bound, so LANGUAGE_CD is matched against the upper-case
        // form.
        String defaultLanguage = FilePropertyManager.getProperty(tid, "DEFAULT_LANGUAGE", "VRSGlobal.properties");

        try {
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("SELECT A.REPORT_DEFINITION_NM, ");
            sbQry.append("       B.REPORT_INSTANCE_ID, ");
            sbQry.append("       A.REPORT_DEFINITION_ID, ");
            sbQry.append("       A.PREVIEW_REPORT_NB, ");
            sbQry.append("       B.START_DT, ");
            sbQry.append("       C.USER_NM, ");
            sbQry.append("       B.REP_DELETE_AFTER_NUM_NB, ");
            sbQry.append("       B.CROP_MARK_FG, ");
            sbQry.append("       B.LOCKED_FG, ");
            sbQry.append("       B.SIGN_OFF_STATUS_FG, ");
            // When no common-code row exists for the status in that language, the ISNULL fallback
            // returns the raw SIGN_OFF_STATUS_FG value as the description, so the column is never
            // empty just because a translation is absent.
            sbQry.append("       " + getSQLFuncIsNull() + "(CC.DESCRIPTION_NM, B.SIGN_OFF_STATUS_FG) SIGN_OFF_STATUS_DESC, ");
            sbQry.append("       B.SIGN_OFF_NOTES_TX, ");
            sbQry.append("       B.REPORT_REASON_CD, ");
            sbQry.append("       B.MODIFIEDBY_ID, ");
            sbQry.append("       B.LOCKCOUNT, ");
            sbQry.append("       B.REPORT_STATUS, ");
            sbQry.append("       B.PRIORITY_NB, ");
            sbQry.append("       B.ERROR_MESSAGE_FG, ");
            sbQry.append("       B.OUTPUT_FORMAT_CD, ");
            sbQry.append("       B.OUTPUT_LANG_CD,  ");
            sbQry.append("       B.REPORT_NAME_NM,  ");
            sbQry.append("       B.CONTENT_FILTER_ID,  ");
            sbQry.append("       D.REPORT_PROPERTIES_BLOB, ");
            sbQry.append("       RD.SLIDE_MASTER_TEMPLATE, ");
            sbQry.append("       RD.USE_SLIDE_MASTER_CD, ");
            sbQry.append("       RD.SEPARATE_FILES_CD, ");
            sbQry.append("       RD.INCLUDE_HEADERS_FG, ");
            sbQry.append("       RD.INCLUDE_FOOTERS_FG, ");
            sbQry.append("       RD.FILE_NAME_METHOD_FG, ");
            sbQry.append("       RD.CUSTOM_FILE_NAME_TX, ");
            sbQry.append("       RD.REPORT_DEFINITION_CODE_CD, ");
            sbQry.append("       B.MAX_FILE_REVISION_NB, ");
            sbQry.append("       B.CHECKOUT_USER_ID, ");
            sbQry.append("       B.CHECKIN_DT, ");
            sbQry.append("       U.USER_NM CHECKIN_USER, ");
            // SIGN of the definition id, with a missing definition turned into 0: a row found by
            // the left join gives 1 for a positive id, and no definition row gives 0.
            sbQry.append("       SIGN(" + getSQLFuncIsNull() + "(RD.REPORT_DEFINITION_ID, 0)) AS VALID_REPORT_DEFINITION, ");
            // UPT_DT is read as text so it can be parsed below with the same formatter as the
            // other date columns.
            sbQry.append(getSQLFuncFormatString("B.UPT_DT") + " UPT_DT ");
            sbQry.append("FROM   TBL_RG_REPORT_INSTANCE A ");
            // The left outer joins to the definition, the common code and the check-in user keep
            // the instance row even when those rows are absent, while the plain joins to user C
            // and XML table D require a creator row and a revision 1 XML row, or no row comes back
            // at all.
            sbQry.append("	         LEFT OUTER JOIN TBL_REPORT_DEFINITION RD ");
            sbQry.append("	             ON  RD.TID = ? ");
            sbQry.append("	             AND RD.REPORT_DEFINITION_ID = A.REPORT_DEFINITION_ID, ");
            sbQry.append("       TBL_RG_REPORT_REVISION B ");
            sbQry.append("           LEFT OUTER JOIN TBL_VRS_COMMON_CODE CC ");
            sbQry.append("               ON  CC.TID = ?");
            sbQry.append("	             AND CC.CODE_CD = " + getSQLFuncToString("B.SIGN_OFF_STATUS_FG") + " ");
            sbQry.append("               AND CC.TABLE_CD = 'SIGN_OFF_STATUS' ");
            sbQry.append("               AND CC.LANGUAGE_CD = ? ");
            sbQry.append("           LEFT OUTER JOIN TBL_USER U ON U.TID = ? AND U.USER_ID = B.CHECKIN_USER_ID, ");
            sbQry.append("       TBL_USER C, ");
            sbQry.append("       TBL_RG_REPORT_XML D ");
            sbQry.append("WHERE A.TID = ? ");
            sbQry.append("AND   B.TID = ? ");
            sbQry.append("AND   D.TID = ? ");
            sbQry.append("AND   A.REPORT_INSTANCE_ID = B.REPORT_INSTANCE_ID ");
            sbQry.append("AND   B.REPORT_INSTANCE_ID = ? ");
            sbQry.append("AND   A.MODIFIEDBY_ID = C.USER_ID ");
            sbQry.append("AND   B.REVISION_NB = D.REVISION_NB ");
            sbQry.append("AND   B.REPORT_INSTANCE_ID = D.REPORT_INSTANCE_ID ");
            // Only revision 1 is read here; the component query, the updates and the match queries
            // in this class also fix REVISION_NB at 1.
            sbQry.append("AND   B.REVISION_NB = 1 ");

            // Both statements are prepared before any binding so ps1 can be rebound and rerun for
            // each header row.
            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("SELECT REPORT_INSTANCE_ID, ");
            sbQry.append("       COMP_DEFINITION_ID, ");
            sbQry.append("       DST_ID, ");
            sbQry.append("       REFRESH_DATA_SRC_NB ");
            sbQry.append("FROM   TBL_RG_REPORT_DATA_INST ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
            sbQry.append("AND    REVISION_NB = 1 ");

            ps1 = new LoggableStatement(tid, dbCon, sbQry.toString());

            // Binding follows the order of the placeholders in the text: RD.TID, CC.TID, the
            // language, U.TID, then the A, B and D tenant ids and finally the instance id, eight
            // in all. A parameter added to a join must be bound at the matching position.
            int counter = 1;
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setString(counter++, defaultLanguage.toUpperCase());
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, iReportInstID);

            rs = ps.executeQuery();

            // One formatter serves START_DT, UPT_DT and CHECKIN_DT; when a value cannot be parsed
            // the exception is swallowed and that date stays unset on the data object.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Each row builds a fresh ReportInstanceData, so if the joins return more than one row
            // the last one is returned, while compLD gathers components from every pass.
            while (rs.next()) {
                int iReportDefnId = rs.getInt("REPORT_DEFINITION_ID");

                reportInstance = new ReportInstanceData();
                reportInstance.setReportName(emptyStringToNull(rs.getString("REPORT_DEFINITION_NM")));
                // Placeholder only; it is overwritten further down from REPORT_DEFINITION_CODE_CD,
                // which may be null when the left join found no definition.
                reportInstance.setReportCode("");
                reportInstance.setReportDefnID(iReportDefnId);

                try {
                    reportInstance.setStrtDate(formatter.parse(emptyStringToNull(rs.getString("START_DT"))));
                } catch (Exception pe) {
                }
                reportInstance.setPreviewNum(rs.getInt("PREVIEW_REPORT_NB"));
                reportInstance.setCreatedBy(emptyStringToNull(rs.getString("USER_NM")));
                reportInstance.setDelFreq(rs.getInt("REP_DELETE_AFTER_NUM_NB"));
                reportInstance.setCropMarkFlg(rs.getInt("CROP_MARK_FG"));
                reportInstance.setLockedFlg(rs.getInt("LOCKED_FG"));
                reportInstance.setSignOffStat(rs.getInt("SIGN_OFF_STATUS_FG"));
                reportInstance.setSignOffStatDesc(emptyStringToNull(rs.getString("SIGN_OFF_STATUS_DESC")));
                reportInstance.setSignOffNotes(emptyStringToNull(rs.getString("SIGN_OFF_NOTES_TX")));
                reportInstance.setReasonCode(rs.getString("REPORT_REASON_CD"));
                reportInstance.setCreatedByID(rs.getInt("MODIFIEDBY_ID"));
                reportInstance.setReportStat(emptyStringToNull(rs.getString("REPORT_STATUS")));
                reportInstance.setPriority(rs.getInt("PRIORITY_NB"));
                reportInstance.setErrFlg(rs.getInt("ERROR_MESSAGE_FG"));
                reportInstance.setOutFormat(emptyStringToNull(rs.getString("OUTPUT_FORMAT_CD")));
                reportInstance.setOutLang(emptyStringToNull(rs.getString("OUTPUT_LANG_CD")));
                reportInstance.setDispReportName(emptyStringToNull(rs.getString("REPORT_NAME_NM")));
                reportInstance.setReportContentFilterId(rs.getInt("CONTENT_FILTER_ID"));
                reportInstance.setReportInstID(iReportInstID);
                // getInt turns the SIGN result into text before conversion, for example "1" when
                // the definition exists and "0" when it does not.
                reportInstance.setValidReportDefinition(VRMUtility.convertToBoolean(new Integer(rs.getInt("VALID_REPORT_DEFINITION")).toString()));

                // LOCKCOUNT is the optimistic-lock token that createByCriteria later compares in
                // its WHERE clause, so callers must keep this value on the object until they save.
                // Both the creator and modifier ids come from MODIFIEDBY_ID.
                reportInstance.setLockedCount(rs.getInt("LOCKCOUNT"));
                reportInstance.setModifdByID(rs.getInt("MODIFIEDBY_ID"));
                try {
                    reportInstance.setDtUptDt(formatter.parse(emptyStringToNull(rs.getString("UPT_DT"))));
                } catch (Exception pe) {
                }
                // A null or empty check-in date skips parsing, so the check-in date stays unset
                // instead of raising an error.
                String checkinDate = rs.getString("CHECKIN_DT");
                if (checkinDate != null && checkinDate.length() > 0) {
                    try {
                        reportInstance.setCheckInDate(formatter.parse(checkinDate));
                    } catch (Exception pe) {
                    }
                }
                // Comes from the left join to TBL_USER, so it is null when the revision has no
                // check-in user.
                reportInstance.setCheckInUserName(rs.getString("CHECKIN_USER"));

                reportInstance.setSlideMasterTemplate(emptyStringToNull(rs.getString("SLIDE_MASTER_TEMPLATE")));
                reportInstance.setReportCode(emptyStringToNull(rs.getString("REPORT_DEFINITION_CODE_CD")));
                reportInstance.setUseSlideMaster(rs.getInt("USE_SLIDE_MASTER_CD"));
                reportInstance.setHtmlContent(rs.getString("SEPARATE_FILES_CD"));
                reportInstance.setIncludeHeaders(rs.getInt("INCLUDE_HEADERS_FG"));
                reportInstance.setIncludeFooters(rs.getInt("INCLUDE_FOOTERS_FG"));
                // getInt reads NULL as 0. Example: MAX_FILE_REVISION_NB 3 gives revision 4, and a
                // NULL column gives revision 1.
                int maxFileRevision = rs.getInt("MAX_FILE_REVISION_NB");
                reportInstance.setRevision(maxFileRevision + 1);
                reportInstance.setFileNameMethod(emptyStringToNull(rs.getString("FILE_NAME_METHOD_FG")));
                reportInstance.setCustomFileName(emptyStringToNull(rs.getString("CUSTOM_FILE_NAME_TX")));
                reportInstance.setCheckOutUserId(rs.getInt("CHECKOUT_USER_ID"));

                // The properties blob holds compressed layout text; a missing blob or a failed
                // decompression leaves a single space, which trims to blank wherever the layout is
                // later checked.
                bReportProperties = rs.getBlob("REPORT_PROPERTIES_BLOB");

                String sRepProp = " ";
                if (bReportProperties != null) {
                    try {
                        sRepProp = VRSUtility.blobDecompress(bReportProperties);
                    } catch (Exception e) {
                        sRepProp = " ";
                    }
                }
                reportInstance.setHdnTxtLayout(sRepProp);

                // ps1 is rebound with the same tenant and instance id on every header pass; it
                // does not depend on values from the header row.
                counter = 1;
                ps1.setInt(counter++, tid);
                ps1.setInt(counter++, iReportInstID);

                rs1 = ps1.executeQuery();

                // DST_ID is read as text so NULL and empty both map to 0; any other text must be a
                // whole number, or Integer.parseInt throws NumberFormatException, which the
                // SQLException handler does not catch.
                int iDstId = 0;
                while (rs1.next()) {
                    compData = new ComponentData();
                    compData.setReportInstanceID(String.valueOf(rs1.getInt("REPORT_INSTANCE_ID")));
                    compData.setCompDefID(String.valueOf(rs1.getInt("COMP_DEFINITION_ID")));

                    String sDstId = emptyStringToNull(rs1.getString("DST_ID"));
                    if (sDstId != null) {
                        iDstId = Integer.parseInt(sDstId);
                    } else {
                        iDstId = 0;
                    }

                    // An absent data source is stored as "0"; createByCriteria turns "0" back into
                    // SQL NULL, so a missing value survives a read-then-save round trip.
                    compData.setDstID(iDstId + "");
                    compData.setRefreshDataSrc(String.valueOf(rs1.getInt("REFRESH_DATA_SRC_NB")));
                    compLD.add(compData);
                    compData = null;
                }

                // Closed and nulled after each pass so the finally block only closes a result set
                // that is still open.
                rs1.close();
                rs1 = null;
                reportInstance.setComponentLD(compLD);

                bRecordFoundFlag = true;
            }

            // On the normal path everything is closed here and the variables are nulled, so the
            // finally block skips them and nothing is closed twice.
            rs.close();
            rs = null;

            ps.close();
            ps = null;

            ps1.close();
            ps1 = null;

            // A check-out id of 0 (getInt's value for NULL) means not checked out, so the name
            // lookup runs only for a real id, after this method's statements are closed, through a
            // UserTableDAO on the same connection.
            if (reportInstance != null && reportInstance.getCheckOutUserId() != 0) {
                reportInstance.setCheckOutUserName(new UserTableDAO(dbCon).findByPrimaryKey(tid, reportInstance.getCheckOutUserId()).getName());
            }

            // No header row means the instance does not exist for this tenant, or one of the plain
            // joins (creator user, revision 1 XML row) found nothing; either way the caller gets
            // non-fatal code 8504.
            if (!bRecordFoundFlag) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in: ReportInstanceDAO findByCriteria()... No Record Found  ");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while getting record ." + " No record found",
                    8504);
            }

            return reportInstance;
        } catch (SQLException e) {
            log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of ReportInstanceDAO. " + "ERROR: "
                + e.getMessage() + "STATE: " + e.getSQLState() + "CODE: " + e.getErrorCode(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() method of ReportInstanceDAO. "
                + "ERROR: " + e.getMessage() + "STATE: " + e.getSQLState() + "CODE: " + e.getErrorCode(), 307);
        } finally {
            // Result sets are closed before their statements, and close failures are swallowed so
            // they cannot hide an exception already thrown from the try block.
            if (rs1 != null) {
                try {
                    rs1.close();
                } catch (SQLException se) {
                }
            }
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException se) {
                }
            }

            if (ps1 != null) {
                try {
                    ps1.close();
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
    }

    /**
     * This method saves the info about the report and its components to the
     * database.
     *
     * @param tid Tenant Id
     * @param reportInstance An instance of ReportInstanceData
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public void createByCriteria(int tid, ReportInstanceData reportInstance) throws VermilionNonFatalException, VermilionFatalException {
        // Writes an edited instance back: the revision 1 row under an optimistic lock, then the
        // XML blob, then a full replacement of the component-data rows. The revision and XML rows
        // are updated in place; only component rows are inserted.
        log.debug("In the createByCriteria() of ReportInstanceDAO");
        LoggableStatement ps = null;

        int iFlgExec = 0;

        try {
            // The lock count the caller last read, normally the value findByCriteria placed on the
            // object.
            int iCurrentLockcount = reportInstance.getLockedCount();

            StringBuilder sbQry = new StringBuilder();
            sbQry.append("UPDATE TBL_RG_REPORT_REVISION SET ");
            sbQry.append("    REP_DELETE_AFTER_NUM_NB = ?, ");
            sbQry.append("    CROP_MARK_FG = ?, ");
            sbQry.append("    LOCKED_FG = ?, ");
            sbQry.append("    SIGN_OFF_STATUS_FG = ?, ");
            sbQry.append("    SIGN_OFF_NOTES_TX = ?, ");
            sbQry.append("    REPORT_REASON_CD = ?, ");
            sbQry.append("    MODIFIEDBY_ID = ?, ");
            sbQry.append("    LOCKCOUNT = ?, ");
            sbQry.append("    UPT_DT = ");
            sbQry.append(getSQLFuncFormatDate());
            sbQry.append(" ");
            sbQry.append("WHERE TID = ? ");
            sbQry.append("AND   REVISION_NB = 1 ");
            // Optimistic lock: the row is changed only if LOCKCOUNT still equals the value read.
            // Example: read 4, so LOCKCOUNT is set to 5 WHERE LOCKCOUNT = 4; if another save
            // already moved it to 5, no row matches.
            sbQry.append("AND   LOCKCOUNT = ? ");
            sbQry.append("AND   REPORT_INSTANCE_ID = ? ");

            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            int counter = 1;
            ps.setInt(counter++, reportInstance.getDelFreq());
            ps.setInt(counter++, reportInstance.getCropMarkFlg());
            ps.setInt(counter++, reportInstance.getLockedFlg());
            ps.setInt(counter++, reportInstance.getSignOffStat());
            ps.setString(counter++, reportInstance.getSignOffNotes());
            ps.setString(counter++, reportInstance.getReasonCode());
            ps.setInt(counter++, reportInstance.getModifdByID());
            // The object's count is advanced before the update runs, so after a failed attempt it
            // already holds the incremented value.
            reportInstance.setLockedCount(iCurrentLockcount + 1);
            ps.setInt(counter++, iCurrentLockcount + 1);
            // There are eleven question marks in the text but twelve binds, so the
            // getSQLFuncFormatDate text carries one placeholder, filled here with the current date
            // string; it sits between LOCKCOUNT and TID in the bind order.
            String strDate = VRMUtility.getCurrentDate();
            ps.setString(counter++, strDate);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, iCurrentLockcount);
            ps.setInt(counter++, reportInstance.getReportInstID());

            iFlgExec = ps.executeUpdate();

            // Zero rows means either the lock count moved or the revision 1 row is gone; both
            // surface as non-fatal code 9 before any other table is touched.
            if (iFlgExec == 0) {
                log.info(VRMUtility.getTenancyPrefix(tid) + " Record already modified by a different user");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + " Record already modified by a different user",
                    9);
            }

            ps.close();
            ps = null;

            sbQry = new StringBuilder();
            // This update writes BLOB_DUMMY_VALUE and the timestamp first; a zero count shows the
            // XML row has vanished and stops the save with code 9 before the real layout is
            // written.
            sbQry.append("UPDATE TBL_RG_REPORT_XML SET");
            sbQry.append("    REPORT_PROPERTIES_BLOB = ?, ");
            sbQry.append("    UPT_DT = ");
            sbQry.append(getSQLFuncFormatDate());
            sbQry.append(" ");
            sbQry.append("WHERE TID = ? ");
            sbQry.append("AND   REVISION_NB = 1 ");
            sbQry.append("AND   REPORT_INSTANCE_ID = ? ");

            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            counter = 1;
            ps.setBytes(counter++, DAOConstants.BLOB_DUMMY_VALUE);
            ps.setString(counter++, VRMUtility.getCurrentDate());
            ps.setInt(counter++, tid);
            ps.setInt(counter++, reportInstance.getReportInstID());

            iFlgExec = ps.executeUpdate();

            if (iFlgExec == 0) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "Update query not executed as report instance is modified/deleted");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Report instance Modified/Deleted. Please Refresh",
                    9);
            }

            ps.close();
            ps = null;

            // Parallel arrays for writeBlobColumns: one blob column, its layout text, and one
            // value for the single placeholder in the REPORT_INSTANCE_ID = ? condition.
            String[] columns = {
                "REPORT_PROPERTIES_BLOB"
            };
            String[] values = {
                reportInstance.getHdnTxtLayout()
            };
            Integer[] whereValues = {
                new Integer(reportInstance.getReportInstID())
            };

            writeBlobColumns(tid, "TBL_RG_REPORT_XML", columns, values, "REPORT_INSTANCE_ID = ?", whereValues);

            // All component rows of the instance are deleted (no REVISION_NB filter) and rebuilt
            // from the list, so the list fully replaces the stored set; the delete count is not
            // checked, so zero rows is fine.
            sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_RG_REPORT_DATA_INST ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");

            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            counter = 1;
            ps.setInt(counter++, tid);
            ps.setInt(counter++, reportInstance.getReportInstID());

            ps.executeUpdate();

            ps.close();
            ps = null;

            int iSize = 0;

            // A null component list counts as empty, leaving the instance with no component rows
            // after the delete above.
            if (reportInstance.getComponentLD() != null) {
                iSize = reportInstance.getComponentLD().getSize();
            }

            if (iSize != 0) {
                // The insert is prepared once and reused for every component; REVISION_NB is fixed
                // at 1 in the text and LOCKCOUNT starts at 0.
                sbQry = new StringBuilder();
                sbQry.append("INSERT INTO TBL_RG_REPORT_DATA_INST (");
                sbQry.append("    TID, ");
                sbQry.append("    REVISION_NB, ");
                sbQry.append("    REPORT_INSTANCE_ID, ");
                sbQry.append("    COMP_DEFINITION_ID, ");
                sbQry.append("    DST_ID, ");
                sbQry.append("    REFRESH_DATA_SRC_NB, ");
                sbQry.append("    MODIFIEDBY_ID, ");
                sbQry.append("    LOCKCOUNT) ");
                sbQry.append("VALUES(?,1,?,?,?,?,?,?) ");

                ps = new LoggableStatement(tid, dbCon, sbQry.toString());

                for (int i = 0; i < iSize; i++) {
                    ComponentData compData = reportInstance.getComponentLD().getComponenDataAt(i);

                    counter = 1;
                    ps.setInt(counter++, tid);
                    // Each component carries its own instance id and definition id as text;
                    // Integer.parseInt on null or non-numeric text throws NumberFormatException,
                    // which is not caught here.
                    ps.setInt(counter++, Integer.parseInt(compData.getReportInstanceID()));
                    ps.setInt(counter++, Integer.parseInt(compData.getCompDefID()));

                    String sDstId = compData.getDstID();
                    // Null or "0" is written as SQL NULL, mirroring findByCriteria, which reads a
                    // NULL or empty DST_ID back as 0.
                    if (sDstId == null || sDstId.equalsIgnoreCase("0")) {
                        ps.setString(counter++, null);
                    } else {
                        ps.setInt(counter++, Integer.parseInt(sDstId));
                    }

                    // The refresh flag must also be numeric text; the modifier is taken from the
                    // report instance, not from the component.
                    ps.setInt(counter++, Integer.parseInt(compData.getRefreshDataSrc()));
                    ps.setInt(counter++, reportInstance.getModifdByID());
                    ps.setInt(counter++, 0);

                    // One executeUpdate per component, without batching, so a failure partway
                    // leaves the earlier inserts already sent on the connection.
                    ps.executeUpdate();
                }

                ps.close();
                ps = null;
            }
        } catch (SQLException e) {
            log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of"
                + "com.tordanor.vrs.rg.biz.db.ReportInstanceDAO" + "Error Message: " + e.getMessage() + " SQL state: " + e.getSQLState()
                + " Error code: [" + e.getErrorCode() + "] ", e);

            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in createByCriteria() method in ReportInstanceDAO"
                + "of com.tordanor.vrs.rg.biz.db.ReportInstanceDAO" + " Error Message =>" + e.getMessage() + "SQL state: " + e.getSQLState()
                + "Error code: [" + e.getErrorCode() + "]", 10);
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
        }
        log.debug("Exiting the createByCriteria() of ReportInstanceDAO");
    }

    /**
     * Description : This method updates the status and reason code of a report
     * instance in the database.
     *
     * @param tid Tenant Id
     * @param reportInstance An instance of ReportInstanceData
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public void storeByCriteria(int tid, ReportInstanceData reportInstance) throws VermilionNonFatalException, VermilionFatalException {

        // Changes status and reason on revision 1 without checking or advancing LOCKCOUNT, so it
        // succeeds regardless of concurrent edits and does not invalidate another user's lock
        // token.
        log.debug("In storeByCriteria() method of ReportInstanceDAO");
        LoggableStatement ps = null;

        try {
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("UPDATE TBL_RG_REPORT_REVISION ");
            sbQry.append("SET    REPORT_STATUS = ?, ");
            sbQry.append("       REPORT_REASON_CD = ?, ");
            // -1 clears the content filter to NULL; any other value leaves the column untouched,
            // so this method never writes a filter id.
            if (reportInstance.getReportContentFilterId() == -1) {
                sbQry.append("   CONTENT_FILTER_ID = NULL, ");
            }
            // Binding order is status, reason, the date inside the format function, tenant,
            // instance; the optional clause adds no placeholder, so the order is the same either
            // way.
            sbQry.append("       UPT_DT = ");
            sbQry.append(getSQLFuncFormatDate());
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
            sbQry.append("AND    REVISION_NB = 1 ");

            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            int counter = 1;
            ps.setString(counter++, reportInstance.getReportStat());
            ps.setString(counter++, reportInstance.getReasonCode());
            String strDate = VRMUtility.getCurrentDate();
            ps.setString(counter++, strDate);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, reportInstance.getReportInstID());

            int iFlgExec = ps.executeUpdate();

            // No matching revision 1 row gives non-fatal code 9 so the caller can ask the user to
            // refresh.
            if (iFlgExec == 0) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "Update query not executed as Report Defn is modified/deleted");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Report Modified/Deleted. Please Refresh",
                    9);
            }

            ps.close();
            ps = null;
        } catch (SQLException e) {
            // Duplicate-key errors become non-fatal code 4, a vendor error code of 9 becomes
            // non-fatal code 9, and everything else is fatal code 10.
            if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of"
                    + "com.tordanor.vrs.reportdefinition.biz.db.ReportInstanceDAO " + "Error Message: " + e.getMessage() + "SQL state: "
                    + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of "
                    + "com.tordanor.vrs.reportdefinition.biz.db.ReportInstanceDAO for" + "Error Message: " + e.getMessage() + "SQL state: "
                    + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 4);
            } else if (e.getErrorCode() == 9) {
                log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of"
                    + "com.tordanor.vrs.reportdefinition.biz.db.ReportInstanceDAO " + "Error Message: " + e.getMessage() + "SQL state: "
                    + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of "
                    + "com.tordanor.vrs.reportdefinition.biz.db.ReportInstanceDAO for" + "Error Message: " + e.getMessage() + "SQL state: "
                    + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 9);
            } else {
                log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of"
                    + "com.tordanor.vrs.reportdefinition.biz.db.ReportInstanceDAO" + "Error Message: " + e.getMessage() + " SQL state: "
                    + e.getSQLState() + " Error code: [" + e.getErrorCode() + "] ", e);
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in storebyCriteria() method in ReportInstanceDAO"
                    + "of com.tordanor.vrs.reportdefinition.biz.db.ReportInstanceDAO" + " Error Message =>" + e.getMessage() + "SQL state: "
                    + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 10);
            }
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                }
            }
        }
        log.debug("Exiting storeByCriteria() method of ReportInstanceDAO");
    }

    /**
     * This method deletes the report instances of a given report definition.
     *
     * @param tid Tenant Id
     * @param reportDefnViewData Report Defn view data
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    public void removeByCriteria(int tid, ReportDefnViewData reportDefnViewData) throws VermilionNonFatalException, VermilionFatalException {
        // Builds the deletion list from the definition id, then reuses the list-based removal, so
        // every step and check of that path applies, including the lock-count match on the
        // revision row.
        ViewCompListData reportInstanceLD = getDeletionList(tid, reportDefnViewData);
        removeByCriteria(tid, reportInstanceLD);
    }

    /**
     * Description : This method deletes a collection of report instances.
     *
     * @param tid Tenant Id
     * @param reportInstLD the list of report instances with primary key specified
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public void removeByCriteria(int tid, ViewCompListData reportInstLD) throws VermilionNonFatalException, VermilionFatalException {

        // Deletes every listed instance and its dependent rows, moves schedule obligations to a
        // surviving equivalent instance when one is found, removes orphaned component definitions,
        // and stores each instance's generated-file path on its list item.
        String methodName = "removeByCriteria()";
        log.info(VRMUtility.getTenancyPrefix(tid) + "Entering method " + methodName + ".");

        LoggableStatement psSelectDocName = null;
        LoggableStatement psDelKeyEntity = null;
        LoggableStatement psDelRepEntity = null;
        LoggableStatement psDelRepData = null;
        LoggableStatement psDelRepXML = null;
        LoggableStatement psDelRGErr = null;
        LoggableStatement psDelCompStatus = null;
        LoggableStatement psDelRepRev = null;
        LoggableStatement psDelRepInst = null;
        LoggableStatement psSelectRepXML = null;
        LoggableStatement psUpdSchedOblig = null;
        LoggableStatement psRepEntInst = null;
        LoggableStatement psRepRev = null;
        LoggableStatement psMatchRepInst = null;

        ResultSet rs = null;

        int iFlgExec = 0;
        int delInstCount = 0;
        int iRepInstId = 0;
        int iMatchRepInstId = 0;
        String sOutputFormat = null;
        ArrayList<Integer> alMatchRepInstIds = new ArrayList<Integer>();

        String strReportDocName = null;

        try {
            // Items are cast to RGDeleteInstanceData: getCompId is the instance id and
            // getLockCount is the expected LOCKCOUNT; any other ViewCompData type fails with
            // ClassCastException.
            ArrayList<ViewCompData> alDeleteInstances = reportInstLD.getComponents();

            // An empty list skips the loop; the statements are still prepared and then closed in
            // the finally block.
            if (reportInstLD.getSize() != 0) {
                delInstCount = alDeleteInstances.size();
            } else {
                delInstCount = 0;
            }

            StringBuilder sbQry = null;

            sbQry = new StringBuilder();
            // The document name comes from the revision row, so it has to be read before that row
            // is deleted further down.
            sbQry.append("SELECT REPORT_NAME_NM AS DOC_NAME ");
            sbQry.append("FROM   TBL_RG_REPORT_REVISION ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
            psSelectDocName = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_RG_KEY_ENTITY ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");

            psDelKeyEntity = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_RG_REPORT_ENTITY_INST ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ?  ");

            psDelRepEntity = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_RG_REPORT_DATA_INST ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");

            psDelRepData = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_RG_REPORT_XML ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");

            psDelRepXML = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_RG_REPORT_ERROR_LOG  ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");

            psDelRGErr = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_RG_REPORT_COMPONENT_STATUS  ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");

            psDelCompStatus = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_RG_REPORT_REVISION  ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
            // The LOCKCOUNT condition is the optimistic check for deletion: a zero count raises
            // non-fatal code 9.
            sbQry.append("AND    LOCKCOUNT = ? ");

            psDelRepRev = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("DELETE FROM TBL_RG_REPORT_INSTANCE ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ?  ");

            psDelRepInst = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            // Prepared once and run twice per instance: first to point obligations at a matching
            // instance, then to clear whatever still points at the deleted one.
            sbQry.append("UPDATE TBL_WF_SCHEDULE_OBLIGATION SET ");
            sbQry.append("    REPORT_INSTANCE_ID = ?,  ");
            sbQry.append("    UPT_DT = ");
            sbQry.append(getSQLFuncFormatDate());
            sbQry.append(" ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");

            psUpdSchedOblig = new LoggableStatement(tid, dbCon, sbQry.toString());

            // Returns the entity keys (entity id and row id) of an instance together with its
            // definition id.
            sbQry = new StringBuilder();
            sbQry.append("SELECT REI.ENTITY_ID, ");
            sbQry.append("       REI.ENTITY_ROW_ID, ");
            sbQry.append("       REI.REPORT_INSTANCE_ID, ");
            sbQry.append("       RI.REPORT_DEFINITION_ID ");
            sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST REI, ");
            sbQry.append("       TBL_RG_REPORT_INSTANCE RI ");
            sbQry.append("WHERE  REI.TID = ? ");
            sbQry.append("AND    RI.TID = ? ");
            sbQry.append("AND    REI.REPORT_INSTANCE_ID = ? ");
            sbQry.append("AND    RI.REPORT_INSTANCE_ID = REI.REPORT_INSTANCE_ID ");

            psRepEntInst = new LoggableStatement(tid, dbCon, sbQry.toString());

            // Returns the output format of the instance's revision 1 row.
            sbQry = new StringBuilder();
            sbQry.append("SELECT RI.REPORT_INSTANCE_ID, ");
            sbQry.append("       RI.REPORT_DEFINITION_ID, ");
            sbQry.append("       RR.OUTPUT_FORMAT_CD ");
            sbQry.append("FROM   TBL_RG_REPORT_INSTANCE RI, ");
            sbQry.append("       TBL_RG_REPORT_REVISION RR ");
            sbQry.append("WHERE  RI.TID = ? ");
            sbQry.append("AND    RR.TID = ? ");
            sbQry.append("AND    RR.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
            sbQry.append("AND    RI.REPORT_INSTANCE_ID = ? ");
            sbQry.append("AND    RR.REVISION_NB = 1 ");

            psRepRev = new LoggableStatement(tid, dbCon, sbQry.toString());

            // Finds other instances of the same definition and output format whose entity rows
            // carry the given key, leaving out the instance being deleted, in ascending id order.
            sbQry = new StringBuilder();
            sbQry.append("SELECT REI.REPORT_INSTANCE_ID, ");
            sbQry.append("       RI.REPORT_DEFINITION_ID ");
            sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST REI, ");
            sbQry.append("       TBL_RG_REPORT_INSTANCE RI, ");
            sbQry.append("       TBL_RG_REPORT_REVISION RR ");
            sbQry.append("WHERE  REI.TID = ? ");
            sbQry.append("AND    RI.TID = ? ");
            sbQry.append("AND    RR.TID = ? ");
            sbQry.append("AND    REI.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
            sbQry.append("AND    REI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
            sbQry.append("AND    RR.REVISION_NB = 1 ");
            sbQry.append("AND    REI.ENTITY_ID = ? ");
            sbQry.append("AND    REI.ENTITY_ROW_ID = ? ");
            sbQry.append("AND    RI.REPORT_DEFINITION_ID = ? ");
            sbQry.append("AND    RR.OUTPUT_FORMAT_CD = ? ");
            sbQry.append("AND    REI.REPORT_INSTANCE_ID != ? ");
            sbQry.append("ORDER BY REI.REPORT_INSTANCE_ID ");

            psMatchRepInst = new LoggableStatement(tid, dbCon, sbQry.toString());

            sbQry = new StringBuilder();
            sbQry.append("SELECT REPORT_INSTANCE_ID, ");
            sbQry.append("       REPORT_PROPERTIES_BLOB, ");
            sbQry.append("       MODIFIEDBY_ID, ");
            sbQry.append("       UPT_DT, ");
            sbQry.append("       LOCKCOUNT ");
            sbQry.append("FROM   TBL_RG_REPORT_XML ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_INSTANCE_ID = ? ");
            sbQry.append("AND    REVISION_NB = 1 ");

            psSelectRepXML = new LoggableStatement(tid, dbCon, sbQry.toString());

            // Collects the entity keys whose matches are intersected below.
            ReportEntityInstanceListData repInstEntLD = new ReportEntityInstanceListData();

            for (int i = 0; i < delInstCount; i++) {
                RGDeleteInstanceData deleteInstData = (RGDeleteInstanceData) alDeleteInstances.get(i);
                repInstEntLD = new ReportEntityInstanceListData();
                alMatchRepInstIds.clear();

                iRepInstId = deleteInstData.getCompId();

                int counter = 1;
                psRepEntInst.setInt(counter++, tid);
                psRepEntInst.setInt(counter++, tid);
                psRepEntInst.setInt(counter++, iRepInstId);

                // Keys are read here, before the entity rows are deleted further down in the same
                // pass.
                rs = psRepEntInst.executeQuery();

                while (rs.next()) {
                    ReportEntityInstanceData reid = new ReportEntityInstanceData();
                    reid.setEntityID(rs.getInt("ENTITY_ID"));
                    reid.setEntityRowID(rs.getInt("ENTITY_ROW_ID"));
                    reid.setReportDefnID(rs.getInt("REPORT_DEFINITION_ID"));
                    repInstEntLD.addEntityInstData(reid);
                }

                rs.close();
                rs = null;

                counter = 1;
                psRepRev.setInt(counter++, tid);
                psRepRev.setInt(counter++, tid);
                psRepRev.setInt(counter++, iRepInstId);

                rs = psRepRev.executeQuery();

                // If several revision rows come back, the last format wins; a missing format
                // becomes an empty string below, so the match query compares against "" rather
                // than binding null.
                while (rs.next()) {
                    sOutputFormat = emptyStringToNull(rs.getString("OUTPUT_FORMAT_CD"));
                }

                rs.close();
                rs = null;

                if (sOutputFormat == null) {
                    sOutputFormat = "";
                }

                ReportEntityInstanceData reData = null;

                boolean bFirstTime = true;

                // Each key yields its own candidate set. Example: one key matches {12, 30, 45}, a
                // second matches {30, 45, 50}, and the intersection leaves {30, 45}, the instances
                // that share every key.
                for (int j = 0; j < repInstEntLD.getSize(); j++) {
                    ArrayList<Integer> alTmpRepInstIds = new ArrayList<Integer>();
                    reData = repInstEntLD.getFieldAt(j);

                    counter = 1;
                    psMatchRepInst.setInt(counter++, tid);
                    psMatchRepInst.setInt(counter++, tid);
                    psMatchRepInst.setInt(counter++, tid);
                    psMatchRepInst.setInt(counter++, tid);
                    psMatchRepInst.setInt(counter++, reData.getEntityID());
                    psMatchRepInst.setInt(counter++, reData.getEntityRowID());
                    psMatchRepInst.setInt(counter++, reData.getReportDefnID());
                    psMatchRepInst.setString(counter++, sOutputFormat);
                    psMatchRepInst.setInt(counter++, iRepInstId);

                    rs = psMatchRepInst.executeQuery();

                    while (rs.next()) {
                        iMatchRepInstId = rs.getInt("REPORT_INSTANCE_ID");
                        alTmpRepInstIds.add(Integer.valueOf(iMatchRepInstId));
                    }

                    rs.close();
                    rs = null;

                    // The first key seeds the set; every later key narrows it with retainAll.
                    if (bFirstTime) {
                        alMatchRepInstIds.addAll(alTmpRepInstIds);
                    } else {

                        // Find intersection between the existing and current instances
                        // to get list of instance with all the keys matching from the previous
                        // key values.
                        alMatchRepInstIds.retainAll(alTmpRepInstIds);
                    }
                    bFirstTime = false;
                }

                // One candidate is used as it is; none gives 0; with several, the highest id below
                // the deleted id wins. Example: candidates {12, 30, 45} when deleting 40 gives 30,
                // and {50, 60} gives 0, so no reassignment.
                if (alMatchRepInstIds.size() == 1) {
                    iMatchRepInstId = alMatchRepInstIds.get(0).intValue();
                } else if (alMatchRepInstIds.size() == 0) {
                    iMatchRepInstId = 0;
                } else {
                    int iCurVal = 0;
                    int iMaxVal = 0;
                    for (int x = 0; x < alMatchRepInstIds.size(); x++) {
                        iCurVal = alMatchRepInstIds.get(x).intValue();
                        if (iCurVal > iMaxVal && iCurVal < iRepInstId) {
                            iMaxVal = iCurVal;
                        }
                    }
                    iMatchRepInstId = iMaxVal;
                }

                counter = 1;
                // The deletes start only after the match is found, because that lookup reads the
                // entity rows removed here.
                psDelKeyEntity.setInt(counter++, tid);
                psDelKeyEntity.setInt(counter++, deleteInstData.getCompId());
                iFlgExec = psDelKeyEntity.executeUpdate();

                counter = 1;
                psDelRepEntity.setInt(counter++, tid);
                psDelRepEntity.setInt(counter++, deleteInstData.getCompId());
                iFlgExec = psDelRepEntity.executeUpdate();

                counter = 1;
                psSelectDocName.setInt(counter++, tid);
                psSelectDocName.setInt(counter++, deleteInstData.getCompId());
                // A fetch size of 1 matches the single row that is read; only the first name
                // returned is used.
                psSelectDocName.setFetchSize(1);
                rs = psSelectDocName.executeQuery();
                if (rs.next()) {
                    strReportDocName = emptyStringToNull(rs.getString("DOC_NAME"));
                }
                rs.close();
                rs = null;

                counter = 1;
                // Component-data rows go before the XML is processed, so the in-use check in
                // markComponentsForDeletion no longer counts this instance's own references.
                psDelRepData.setInt(counter++, tid);
                psDelRepData.setInt(counter++, deleteInstData.getCompId());
                iFlgExec = psDelRepData.executeUpdate();

                counter = 1;
                psSelectRepXML.setInt(counter++, tid);
                psSelectRepXML.setInt(counter++, deleteInstData.getCompId());

                rs = psSelectRepXML.executeQuery();

                String reportPropertiesXML = null;
                // Each XML row's layout is decompressed and passed on for component cleanup; a
                // failed decompression gives a single space, which removeComponentsInXML logs as
                // empty and skips.
                while (rs.next()) {
                    reportPropertiesXML = " ";
                    Blob blReportProperties = rs.getBlob("REPORT_PROPERTIES_BLOB");

                    if (blReportProperties != null) {
                        try {
                            reportPropertiesXML = VRSUtility.blobDecompress(blReportProperties);
                        } catch (Exception e) {
                            reportPropertiesXML = " ";
                        }
                    }
                    removeComponentsInXML(tid, reportPropertiesXML);
                }

                rs.close();
                rs = null;

                counter = 1;
                // XML, error-log and component-status rows are deleted without checking counts, so
                // an instance with none of them is fine.
                psDelRepXML.setInt(counter++, tid);
                psDelRepXML.setInt(counter++, deleteInstData.getCompId());
                psDelRepXML.executeUpdate();

                counter = 1;
                psDelRGErr.setInt(counter++, tid);
                psDelRGErr.setInt(counter++, deleteInstData.getCompId());
                psDelRGErr.executeUpdate();

                counter = 1;
                psDelCompStatus.setInt(counter++, tid);
                psDelCompStatus.setInt(counter++, deleteInstData.getCompId());
                psDelCompStatus.executeUpdate();

                counter = 1;
                // The revision delete is the lock check. When it matches nothing, the earlier
                // deletes for this instance and for earlier list items have already run on the
                // connection as the non-fatal exception is thrown.
                psDelRepRev.setInt(counter++, tid);
                psDelRepRev.setInt(counter++, deleteInstData.getCompId());
                psDelRepRev.setInt(counter++, deleteInstData.getLockCount());
                iFlgExec = psDelRepRev.executeUpdate();

                if (iFlgExec == 0) {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Update query not executed as report instance is modified/deleted. Rep Inst Id = "
                        + deleteInstData.getCompId());
                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Report instance Modified/Deleted. Please Refresh",
                        9);
                }

                // With a match, obligations referencing the deleted instance are moved to it.
                if (iMatchRepInstId > 0) {
                    counter = 1;
                    psUpdSchedOblig.setInt(counter++, iMatchRepInstId);
                    String strDate = VRMUtility.getCurrentDate();
                    psUpdSchedOblig.setString(counter++, strDate);
                    psUpdSchedOblig.setInt(counter++, tid);
                    psUpdSchedOblig.setInt(counter++, iRepInstId);
                    psUpdSchedOblig.executeUpdate();
                }

                // Clears obligations still referencing the deleted id. The match is never the
                // deleted id, so after a move none are left and this only changes rows when no
                // match was found.
                counter = 1;
                psUpdSchedOblig.setNull(counter++, Types.NUMERIC);
                String strDate = VRMUtility.getCurrentDate();
                psUpdSchedOblig.setString(counter++, strDate);
                psUpdSchedOblig.setInt(counter++, tid);
                psUpdSchedOblig.setInt(counter++, iRepInstId);
                psUpdSchedOblig.executeUpdate();

                counter = 1;
                // The instance row goes last, after its child rows and obligation references are
                // gone.
                psDelRepInst.setInt(counter++, tid);
                psDelRepInst.setInt(counter++, iRepInstId);
                psDelRepInst.executeUpdate();

                // The file path is built from ROOT_DATA_PATH, the tenant's directory prefix,
                // RG_GENERATED_FILE and the document name, then stored on the item through
                // setCompName so the caller gets the file location; no file is touched here.
                String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
                String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
                String path = FilePropertyManager.getProperty(tid, "RG_GENERATED_FILE", "/config/VRSLocal.properties");
                String fullPath = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
                strReportDocName = VRMUtility.concatenateFilePathComponents(fullPath, strReportDocName);
                log.info("strReportDocName = [" + strReportDocName + "]");

                deleteInstData.setCompName(strReportDocName);
            }
        } catch (SQLException e) {
            log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of ReportInstanceDAO; ERROR: " + e.getMessage()
                + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "] ", e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in removeByCriteria() method in ReportInstanceDAO. "
                + " ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]", 10);
        } finally {

            // Each of the fourteen statements and the result set is closed in its own try, so one
            // failing close does not stop the others.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException se) {
                }
            }

            if (psSelectDocName != null) {
                try {
                    psSelectDocName.close();
                } catch (SQLException se) {
                }
            }

            if (psDelKeyEntity != null) {
                try {
                    psDelKeyEntity.close();
                } catch (SQLException se) {
                }
            }

            if (psDelRepEntity != null) {
                try {
                    psDelRepEntity.close();
                } catch (SQLException se) {
                }
            }

            if (psDelRepData != null) {
                try {
                    psDelRepData.close();
                } catch (SQLException se) {
                }
            }

            if (psDelRepXML != null) {
                try {
                    psDelRepXML.close();
                } catch (SQLException se) {
                }
            }
            if (psDelRGErr != null) {
                try {
                    psDelRGErr.close();
                } catch (SQLException se) {
                }
            }

            if (psDelCompStatus != null) {
                try {
                    psDelCompStatus.close();
                } catch (SQLException se) {
                }
            }

            if (psDelRepRev != null) {
                try {
                    psDelRepRev.close();
                } catch (SQLException se) {
                }
            }

            if (psDelRepInst != null) {
                try {
                    psDelRepInst.close();
                } catch (SQLException se) {
                }
            }

            if (psSelectRepXML != null) {
                try {
                    psSelectRepXML.close();
                } catch (SQLException se) {
                }
            }

            if (psUpdSchedOblig != null) {
                try {
                    psUpdSchedOblig.close();
                } catch (SQLException se) {
                }
            }

            if (psRepEntInst != null) {
                try {
                    psRepEntInst.close();
                } catch (SQLException se) {
                }
            }

            if (psMatchRepInst != null) {
                try {
                    psMatchRepInst.close();
                } catch (SQLException se) {
                }
            }

            if (psRepRev != null) {
                try {
                    psRepRev.close();
                } catch (SQLException se) {
                }
            }
        }
        log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting method " + methodName + ".");
    }

    /**
     * Description: This method builds the list of report instances of a report
     * definition that are to be deleted.
     *
     * @param tid Tenant Id
     * @param reportDefinition Report definition view data
     * @throws VermilionFatalException
     */
    private ViewCompListData getDeletionList(int tid, ReportDefnViewData reportDefinition) throws VermilionFatalException {

        // Every lookup below reads from reportDefnViewData.
        ReportDefnViewData reportDefnViewData = reportDefinition;
        LoggableStatement ps = null;
        ResultSet rs = null;

        ViewCompListData viewCompListData = new ViewCompListData();

        try {
            StringBuilder sbQry = new StringBuilder();
            sbQry.append("SELECT REPORT_INSTANCE_ID ");
            sbQry.append("FROM   TBL_RG_REPORT_INSTANCE ");
            sbQry.append("WHERE  TID = ? ");
            sbQry.append("AND    REPORT_DEFINITION_ID = ? ");

            ps = new LoggableStatement(tid, dbCon, sbQry.toString());

            int counter = 1;
            ps.setInt(counter++, tid);
            // The definition id arrives as text; NumberFormatException from parsing it is caught
            // by the generic branch and rethrown as fatal code 10 with its message.
            ps.setInt(counter++, Integer.parseInt(reportDefnViewData.getStrReportDefnID()));

            // Every REPORT_INSTANCE_ID returned is wrapped and added to the deletion list.
            ps.setFetchSize(1);
            rs = ps.executeQuery();
            ArrayList<ViewCompData> delList = new ArrayList<ViewCompData>();
            while (rs.next()) {

                int reportInstanceId = rs.getInt("REPORT_INSTANCE_ID");

                RGDeleteInstanceData deleteInstData = new RGDeleteInstanceData();
                deleteInstData.setCompId(reportInstanceId);
                // A lock count of 0 means the later revision delete matches only while LOCKCOUNT
                // is still 0; otherwise removal stops with non-fatal code 9.
                deleteInstData.setLockCount(0);

                delList.add(deleteInstData);

                viewCompListData.setComponents(delList);
            }

        } catch (SQLException sqlException) {
            log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException occured in getDeletionList() " + sqlException.getMessage(), sqlException);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in getDeletionList() method in ReportInstanceDAO. "
                + " ERROR: " + sqlException.getMessage() + "; STATE: " + sqlException.getSQLState() + "; CODE: [" + sqlException.getErrorCode() + "]",
                10);
        } catch (Exception vfl) {
            log.error(VRMUtility.getTenancyPrefix(tid) + "Exception occured in getDeletionList(): " + vfl.getMessage(), vfl);
            throw new VermilionFatalException(vfl.getMessage(), 10);
        } finally {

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
        // When the query finds nothing, the list is returned exactly as constructed, with no
        // components set.
        return viewCompListData;
    }

    /**
     * Determines which components can actually be deleted, returns a list of the deletable component-id's.
     *
     * @param tid
     * @param potentialComponentIDsForDeletion
     * @return
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    private LinkedList<Integer> markComponentsForDeletion(int tid, LinkedList<Integer> potentialComponentIDsForDeletion)
        throws VermilionNonFatalException, VermilionFatalException {

        // Two-stage filter. Example: candidates {5, 7, 9}; 9 has no definition row, leaving {5,
        // 7}; 7 is still referenced in TBL_REPORT_DATA, so only {5} comes back for deletion.
        String methodName = "markComponentsForDeletion()";
        log.debug("Entering method " + methodName + ".");

        // Place holder used in an IN clause. Returns no rows. Guarantees that we handle an empty collection properly.
        String inPlaceholder = "(0)";
        // Column name handed to findCollectionByCriteria with each query.
        String componentDefinitionID = "COMP_DEFINITION_ID";

        // Components that exist; those still used elsewhere are then dropped from the deletion list.
        String strComponentQuery = "SELECT COMP_DEFINITION_ID AS OUTPUT_ID FROM TBL_COMPONENT_DEFINITION WHERE TID = ? AND " + inPlaceholder;

        // UNION of both reference tables, so a component used by either a report definition or
        // another instance's data is kept.
        String strComponentInUseQuery = "SELECT COMP_DEFINITION_ID AS OUTPUT_ID FROM TBL_REPORT_DATA WHERE TID = ? AND " + inPlaceholder
            + " UNION SELECT COMP_DEFINITION_ID AS OUTPUT_ID FROM TBL_RG_REPORT_DATA_INST WHERE TID = ? AND " + inPlaceholder;

        // The trailing 1 and 2 equal the number of TID markers in the two queries, one and then
        // two for the UNION; the second pass checks only ids that survived the first.
        LinkedList<Integer> deleteComponentIDsColl = super.findCollectionByCriteria(tid, potentialComponentIDsForDeletion, strComponentQuery,
            componentDefinitionID, 1);

        LinkedList<Integer> dontDeleteComponentIDsColl = super.findCollectionByCriteria(tid, deleteComponentIDsColl, strComponentInUseQuery,
            componentDefinitionID, 2);

        // What remains exists as a definition and is referenced nowhere, and removeAll drops every
        // occurrence of an in-use id.
        deleteComponentIDsColl.removeAll(dontDeleteComponentIDsColl);
        log.debug("Exiting method " + methodName + ".");

        return deleteComponentIDsColl;
    }

    /**
     * Collects the component ids referenced by the layout XML, keeps those no longer used
     * elsewhere, and deletes their definition rows from five tables.
     */
    private void removeComponentsInXML(int tid, String reportXML) throws VermilionNonFatalException, VermilionFatalException {

        String methodName = "removeComponentsInXML()";
        log.debug("Entering method " + methodName + ".");

        // A new parser is created for each call, built with the tenant id.
        SchemaParser schemaParser = new SchemaParser(tid);

        try {
            // Blank text, including the single space left by a failed decompression, is logged and
            // skipped without any deletion.
            if (!reportXML.trim().equals("")) {
                Document docXML = schemaParser.getXmlDocument(reportXML);

                // Ids are gathered from four fixed places: section body, header, footer and area
                // lists; an id anywhere else in the document is ignored.
                XPath pathRow1 = XPath.newInstance("/Report/SecList/Section/ComList/Item/ComDt/Id");
                XPath pathRow2 = XPath.newInstance("/Report/SecList/Section/Header/ComList/Item/ComDt/Id");
                XPath pathRow3 = XPath.newInstance("/Report/SecList/Section/Footer/ComList/Item/ComDt/Id");
                XPath pathRow4 = XPath.newInstance("/Report/SecList/Section/AreaList/Area/ComList/Item/ComDt/Id");

                List lstRows1 = pathRow1.selectNodes(docXML);
                List lstRows2 = pathRow2.selectNodes(docXML);
                List lstRows3 = pathRow3.selectNodes(docXML);
                List lstRows4 = pathRow4.selectNodes(docXML);

                // Combined in body, header, footer, area order into a new list; duplicates are
                // kept and removal is left to markComponentsForDeletion.
                List combinedLstRows = new LinkedList(lstRows1);
                combinedLstRows.addAll(lstRows2);
                combinedLstRows.addAll(lstRows3);
                combinedLstRows.addAll(lstRows4);

                Iterator combinedItrRows = combinedLstRows.iterator();

                // All five DAOs share this connection, so their deletes run alongside the instance
                // deletes in removeByCriteria.
                CompDefnDataSrcDAO compDefnDSDAO = new CompDefnDataSrcDAO(dbCon);
                CompDefnEntityDAO compDefnEntityDAO = new CompDefnEntityDAO(dbCon);
                CompDefnPermDAO compDefnPermDAO = new CompDefnPermDAO(dbCon);
                CompDefnOverrdRSTDAO compDefnOverrdRSTDAO = new CompDefnOverrdRSTDAO(dbCon);
                CompDefnDAO compDefnDAO = new CompDefnDAO(dbCon);

                // Read in the list of component-id's that will potentially be deleted (not all components will actually be deleted).
                LinkedList<Integer> potentialComponentIDsForDeletion = new LinkedList<Integer>();
                Integer iCompID = null;
                while (combinedItrRows.hasNext()) {
                    // Each match is an Id element whose text is read as an integer; non-numeric
                    // text, including surrounding spaces, throws NumberFormatException, which the
                    // generic handler turns into fatal code 10.
                    Element eleRow = (Element) combinedItrRows.next();

                    // Determine the componentId of the actual component associated with a tile (in a report).
                    iCompID = new Integer(eleRow.getText());

                    potentialComponentIDsForDeletion.add(iCompID);
                }

                // Actual list of components that are scheduled for deletion. Some of these components will not be deleted. See markComponentsForDeletion().
                LinkedList<Integer> deleteComponentIDsColl = markComponentsForDeletion(tid, potentialComponentIDsForDeletion);

                // Delete out of CompDefnDataSrcDAO, CompDefnEntityDAO, CompDefnPermDAO, CompDefnOverrdRSTDAO, and CompDefnDAO.
                compDefnDSDAO.removeCollectionByCriteria(tid, deleteComponentIDsColl);
                // The same filtered id list goes to each DAO, with the CompDefnDAO removal run
                // last after the four related tables.
                compDefnEntityDAO.removeCollectionByCriteria(tid, deleteComponentIDsColl);
                compDefnPermDAO.removeCollectionByCriteria(tid, deleteComponentIDsColl);
                compDefnOverrdRSTDAO.removeCollectionByCriteria(tid, deleteComponentIDsColl);
                compDefnDAO.removeCollectionByCriteria(tid, deleteComponentIDsColl);

            } else {
                // Only a warning: an empty layout does not stop the surrounding deletion.
                log.warn(VRMUtility.getTenancyPrefix(tid) + "Report XML empty in removeComponentsInXML().");
            }
        } catch (VermilionNonFatalException exception) {
            // Vermilion exceptions are rethrown as they are; any other failure, such as parsing or
            // XPath errors, is wrapped as fatal code 10.
            log.warn(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException occured in removeComponentsInXML().");
            throw exception;
        } catch (VermilionFatalException exception) {
            log.error(VRMUtility.getTenancyPrefix(tid) + "VermilionFatalException occured in removeComponentsInXML().", exception);
            throw exception;
        } catch (Exception exception) {
            log.error(VRMUtility.getTenancyPrefix(tid) + "Exception occured in removeComponentsInXML(). " + exception.getMessage(), exception);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Exception occured in removeComponentsInXML(). " + exception.getMessage(),
                10);
        }

        // Reached after a successful cleanup or a blank layout.
        log.debug("Exiting method " + methodName + ".");
    }
}

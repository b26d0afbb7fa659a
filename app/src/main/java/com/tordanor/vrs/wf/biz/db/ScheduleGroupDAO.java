/*
 * Lists the distinct schedule group names a user can see through the roles they hold, either for
 * schedule definitions or for schedules. The single method picks its tables from the runtime type
 * of the criteria object, binds the same four parameters in either case, and collects the
 * non-blank names in the database's sort order. An empty result is returned as an empty list
 * rather than an error, and SQL failures are rethrown as fatal exceptions after the statement and
 * result set are closed.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will fetch schedule group names based on scheduleDefn or schedule
 */
public class ScheduleGroupDAO extends AbstractRelationalDAO {

    /**
     * Log manager for logging
     */
    private static Log logManager = LogFactory.getLog(ScheduleGroupDAO.class);


    /**
     * contructor with the connection as the parameter
     *
     * @param dbCon connection
     * @throws com.tordanor.vrs.common.exception.VermilionFatalException
     *      throws VFE
     */
    public ScheduleGroupDAO(Connection dbCon)
        throws VermilionFatalException {
        super(dbCon);
    }

    /**
     * Fetches the schedule group names visible to the user of the criteria object
     *
     *
     * @param tid tenant id
     * @param scheduleGroupCriteria Can either be SchDefnKeyInfoData or ScheduleKeyInfoData
     * @return ViewCompListData instance
     */
    public ViewCompListData findByCriteria(int tid, Object scheduleGroupCriteria)
        throws VermilionNonFatalException, VermilionFatalException {

        LoggableStatement psGetScheduleGroups = null;
        ResultSet rsGetScheduleGroups = null;
        ViewCompListData scheduleGroupList = new ViewCompListData();
        // Any object that is not a SchDefnKeyInfoData takes the schedule branch, so the criteria
        // type alone decides which tables are queried.
        boolean useDefinitionTable = scheduleGroupCriteria instanceof SchDefnKeyInfoData;

        // The cast happens before the try block. A criteria object of any other type throws
        // ClassCastException, and null throws NullPointerException; neither is wrapped in a
        // Vermilion exception.
        int userId = (useDefinitionTable) ? ((SchDefnKeyInfoData) scheduleGroupCriteria).getUserId()
                                          : ((ScheduleKeyInfoData) scheduleGroupCriteria).getUserId();
        try {
            String strQuerySchDef = null;
            if (useDefinitionTable) {
                // Joins definitions to their permission rows and then to the user's roles, so a
                // group is listed once even if several definitions or roles grant access to it.
                strQuerySchDef = "SELECT DISTINCT SCHEDULE_GROUP_NM FROM TBL_WF_SCHEDULE_DEFINITION SC, " +
                                      "TBL_USER_ROLE UR, TBL_WF_SCHEDULE_DEF_PERMISSION PM " +
                                      "WHERE SC.TID = ? AND UR.TID = ? AND PM.TID = ? AND "+
                                      "  SC.SCHEDULE_DEFINITION_ID = PM.SCHEDULE_DEFINITION_ID "+
                                      "AND PM.ROLE_ID = UR.ROLE_ID AND UR.USER_ID = ? " +
                                      "ORDER BY SCHEDULE_GROUP_NM";
            } else {
                // The schedule branch has the same shape but uses the schedule and schedule
                // permission tables keyed by SCHEDULE_ID, so both branches share the binding code
                // below.
                strQuerySchDef = "SELECT DISTINCT SCHEDULE_GROUP_NM FROM TBL_WF_SCHEDULE SC, " +
                                      "TBL_USER_ROLE UR, TBL_WF_SCHEDULE_PERMISSION PM "+
                                      "WHERE SC.TID = ? AND UR.TID = ? AND PM.TID = ? AND "+
                                      "  SC.SCHEDULE_ID = PM.SCHEDULE_ID "+
                                      "AND PM.ROLE_ID = UR.ROLE_ID AND UR.USER_ID = ? " +
                                      "ORDER BY SCHEDULE_GROUP_NM";
                }

            psGetScheduleGroups = new LoggableStatement(tid,dbCon, strQuerySchDef);
            int iCounter = 1;
            // Both queries take three tenant ids, one for each joined table, followed by the user
            // id, in that order.
            psGetScheduleGroups.setInt(iCounter++, tid);
            psGetScheduleGroups.setInt(iCounter++, tid);
            psGetScheduleGroups.setInt(iCounter++, tid);
            psGetScheduleGroups.setInt(iCounter++, userId);
            rsGetScheduleGroups = psGetScheduleGroups.executeQuery();
            // No matching rows gives an empty ViewCompListData, not an exception, unlike the other
            // finders here.
            while (rsGetScheduleGroups.next()) {
                ViewCompData scheduleGroup = new ViewCompData();
                String schGroup = emptyStringToNull(rsGetScheduleGroups.getString("SCHEDULE_GROUP_NM"));
                // Null or whitespace-only names are skipped, so rows " ", "Daily" and "Monthly"
                // give a two-entry list. Only the name is set on each entry; its id is never
                // filled in.
                if (schGroup != null && ! schGroup.trim().equals("")) {
                    scheduleGroup.setCompName(schGroup);
                    scheduleGroupList.add(scheduleGroup);
                }
            }
            if (rsGetScheduleGroups != null) {
                rsGetScheduleGroups.close();
            }
            if (psGetScheduleGroups != null) {
                psGetScheduleGroups.close();
            }

            return scheduleGroupList;
        }  catch (SQLException exception) {
            // The same text, with message and vendor code but no SQL state, is used both for the
            // log and for the fatal exception with code 10.
            String errText = VRMUtility.getTenancyPrefix(tid)+"SQLException in: findByCriteria() method of ScheduleGroupDAO. "
                                           + "Error: " + exception.getMessage()
                                           + " Code: " + exception.getErrorCode();
            logManager.error(errText, exception);
            throw new VermilionFatalException(errText, 10);
        } finally {
            // Runs on every exit, and failures while closing are only logged, so they never
            // replace the returned list or the fatal exception.
            try {
                if (rsGetScheduleGroups != null) {
                    rsGetScheduleGroups.close();

                }
                if (psGetScheduleGroups != null) {
                    psGetScheduleGroups.close();
                }
            } catch (SQLException exception) {
                String errText = VRMUtility.getTenancyPrefix(tid)+"Error closing a LoggableStatement.";
                logManager.warn(errText, exception);
            }
        }
    }

}

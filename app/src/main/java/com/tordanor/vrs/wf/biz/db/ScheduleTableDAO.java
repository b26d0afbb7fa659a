/*
 * Reads and writes the schedule instances of TBL_WF_SCHEDULE with the rows that belong to one:
 * its entity rows (TBL_WF_SCHEDULE_ENTITY_VALUE), its obligations (TBL_WF_SCHEDULE_OBLIGATION, taken
 * over from its schedule definition when it is created) and its status history. A schedule is
 * deleted with its tasks and every row hanging off them. Every statement is a LoggableStatement on
 * the connection of the AbstractRelationalDAO superclass, limited to the tenant id tid; an
 * SQLException is logged and rethrown as a fatal exception with code 307, and a schedule or
 * definition that does not exist is a non-fatal error 8601.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.wf.biz.data.ScheduleData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;
import com.tordanor.vrs.wf.biz.data.WorkFlowEntityData;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrs.wf.util.WfConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;


public class ScheduleTableDAO extends AbstractRelationalDAO {

	/**
	 * The schedule with its definition's name, type and manual task action, and its counts of
	 * tasks (deleted ones left out) and of completed or skipped tasks; the tenant id is the first
	 * placeholder.
	 */
	private static final String SCHEDULE_SELECT = "SELECT S.SCHEDULE_ID, S.SCHEDULE_NAME_NM, S.SCHEDULE_DEFINITION_ID, SD.DEFINITION_NAME_NM, "
			+ "S.SCHEDULE_STATUS_CD, S.SCHEDULE_STARTDATE_DT, S.SCHEDULE_FINISHEDDATE_DT, S.BUSINESS_CALENDAR_NM, S.SCHEDULE_GROUP_NM, "
			+ "S.SCHEDULE_OWNER_ROLE_ID, S.LOCKEDCOUNT, SD.SCHEDULE_TYPE, SD.MANUAL_TASK_ACTION, "
			+ "(SELECT COUNT(*) FROM TBL_WF_TASKS T WHERE T.TID = S.TID AND T.SCHEDULE_ID = S.SCHEDULE_ID AND T.STATUS_CD <> '5') AS TASK_COUNT, "
			+ "(SELECT COUNT(*) FROM TBL_WF_TASKS T WHERE T.TID = S.TID AND T.SCHEDULE_ID = S.SCHEDULE_ID AND T.STATUS_CD IN ('2', '3')) AS DONE_COUNT "
			+ "FROM TBL_WF_SCHEDULE S LEFT OUTER JOIN TBL_WF_SCHEDULE_DEFINITION SD "
			+ "ON SD.TID = S.TID AND SD.SCHEDULE_DEFINITION_ID = S.SCHEDULE_DEFINITION_ID WHERE S.TID = ? ";

	/** The tables of a schedule's tasks, emptied before the tasks. */
	private static final String[] TASK_CHILD_TABLES = { "TBL_WF_TASK_HISTORY", "TBL_WF_TASK_ENTITY", "TBL_WF_OBLIGATION_TASK",
			"TBL_WF_EMAIL_TASK_USER" };

	/** The tables keyed by the schedule id, the schedule itself last. */
	private static final String[] SCHEDULE_CHILD_TABLES = { "TBL_WF_SCHEDULE_ENTITY_VALUE", "TBL_WF_SCHEDULE_OBLIGATION",
			"TBL_WF_SCHEDULE_STATUS_HISTORY", "TBL_WF_GENERATE_TASK_LOG", "TBL_WF_PACKAGED_DOCUMENT", "TBL_WF_DIRTY", "TBL_WF_TASKS",
			"TBL_WF_SCHEDULE" };

	public ScheduleTableDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * The schedules of the tenancy, newest first; limited to one definition when data names one
	 * (getScheduleDefnID) and to one status when data carries one (getStatus).
	 */
	public ViewCompListData findByCriteria(int tid, ScheduleData data) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			StringBuilder sbSQL = new StringBuilder(SCHEDULE_SELECT);
			List<Object> values = new ArrayList<Object>();
			values.add(tid);
			if (data != null && data.getScheduleDefnID() > 0) {
				sbSQL.append("AND S.SCHEDULE_DEFINITION_ID = ? ");
				values.add(data.getScheduleDefnID());
			}
			if (data != null && data.getStatus() != null && data.getStatus().trim().matches("\\d+")) {
				sbSQL.append("AND S.SCHEDULE_STATUS_CD = ? ");
				values.add(Integer.valueOf(data.getStatus().trim()));
			}
			sbSQL.append("ORDER BY S.SCHEDULE_ID DESC");
			ps = new LoggableStatement(tid, dbCon, sbSQL.toString());
			setValues(ps, values.toArray(), 1);
			rs = ps.executeQuery();
			ArrayList<ViewCompData> list = new ArrayList<ViewCompData>();
			while (rs.next()) {
				list.add(readSchedule(rs));
			}
			ViewCompListData result = new ViewCompListData();
			result.setComponents(list);
			return result;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "findByCriteria", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** The schedule with its owner role and entity rows. */
	public ScheduleKeyInfoData findByPrimaryKey(int tid, int scheduleId) throws VermilionNonFatalException, VermilionFatalException {
		ScheduleKeyInfoData key = new ScheduleKeyInfoData();
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, SCHEDULE_SELECT + "AND S.SCHEDULE_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, scheduleId);
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Schedule " + scheduleId + " not found", VermilionMessages.DATA_NOT_AVAILABLE);
			}
			ScheduleData schedule = readSchedule(rs);
			key.setScheduleData(schedule);
			key.setOwnerRoleID(rs.getInt("SCHEDULE_OWNER_ROLE_ID"));
			key.setLockCount(schedule.getLockCount());
			close(rs);
			close(ps);

			ps = new LoggableStatement(tid, dbCon, "SELECT SEV.ENTITY_ID, SEV.ENTITY_ROW_ID, E.ENTITY_NM, K.KEY_VALUE_TX "
					+ "FROM TBL_WF_SCHEDULE_ENTITY_VALUE SEV JOIN TBL_ENTITY E ON E.TID = SEV.TID AND E.ENTITY_ID = SEV.ENTITY_ID "
					+ "LEFT OUTER JOIN TBL_ENTITY_KEY_VALUES K ON K.TID = SEV.TID AND K.ENTITY_ID = SEV.ENTITY_ID AND K.ENTITY_ROW_ID = SEV.ENTITY_ROW_ID "
					+ "WHERE SEV.TID = ? AND SEV.SCHEDULE_ID = ? ORDER BY SEV.ENTITY_ID");
			ps.setInt(1, tid);
			ps.setInt(2, scheduleId);
			rs = ps.executeQuery();
			ArrayList<ViewCompData> entities = new ArrayList<ViewCompData>();
			while (rs.next()) {
				WorkFlowEntityData entity = new WorkFlowEntityData();
				entity.setCompId(rs.getInt("ENTITY_ID"));
				entity.setCompName(rs.getString("ENTITY_NM"));
				entity.setEntityRowID(rs.getInt("ENTITY_ROW_ID"));
				entity.setEntityValue(rs.getString("KEY_VALUE_TX"));
				entities.add(entity);
			}
			ViewCompListData entityLD = new ViewCompListData();
			entityLD.setComponents(entities);
			schedule.setEntityLD(entityLD);
			close(rs);
			close(ps);

			ps = new LoggableStatement(tid, dbCon, "SELECT ROLE_NM FROM TBL_ROLE WHERE TID = ? AND ROLE_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, key.getOwnerRoleID());
			rs = ps.executeQuery();
			if (rs.next()) {
				key.setOwnerRoleName(rs.getString(1));
			}
			return key;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "findByPrimaryKey", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	private static ScheduleData readSchedule(ResultSet rs) throws SQLException {
		ScheduleData schedule = new ScheduleData();
		schedule.setCompId(rs.getInt("SCHEDULE_ID"));
		schedule.setScheduleID(rs.getInt("SCHEDULE_ID"));
		schedule.setCompName(rs.getString("SCHEDULE_NAME_NM"));
		schedule.setScheduleName(rs.getString("SCHEDULE_NAME_NM"));
		schedule.setScheduleDefnID(rs.getInt("SCHEDULE_DEFINITION_ID"));
		schedule.setScheduleDefName(rs.getString("DEFINITION_NAME_NM"));
		schedule.setStatus(String.valueOf(rs.getInt("SCHEDULE_STATUS_CD")));
		schedule.setStatusDesc(WFUtility.getScheduleStatusDesc(rs.getInt("SCHEDULE_STATUS_CD")));
		schedule.setStartDate(rs.getTimestamp("SCHEDULE_STARTDATE_DT"));
		schedule.setFinishDate(rs.getTimestamp("SCHEDULE_FINISHEDDATE_DT"));
		schedule.setBusinessCalendar(rs.getString("BUSINESS_CALENDAR_NM"));
		schedule.setScheduleGroup(rs.getString("SCHEDULE_GROUP_NM"));
		schedule.setScheduleType(rs.getString("SCHEDULE_TYPE"));
		schedule.setManualTaskAction(rs.getInt("MANUAL_TASK_ACTION"));
		schedule.setLockCount(rs.getInt("LOCKEDCOUNT"));
		schedule.setNoOfTasks(rs.getInt("TASK_COUNT"));
		schedule.setNoOfTasksCompleted(rs.getInt("DONE_COUNT"));
		return schedule;
	}

	/**
	 * Creates the schedule scheduleId (status 1, generating tasks) of the definition that data
	 * names, with data's name, calendar, group and start date (the definition's name and the start
	 * date, the definition's calendar and group, and now where data leaves them out), the owner
	 * role ownerRoleId (the definition's owner when 0), data's entity rows and the definition's
	 * obligations, and records the status in its history.
	 */
	public void create(int tid, int scheduleId, ScheduleData data, int ownerRoleId, int userId) throws VermilionNonFatalException, VermilionFatalException {
		String calendar = data.getBusinessCalendar();
		String group = data.getScheduleGroup();
		String defName = null;
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT DEFINITION_OWNER_ROLE_ID, BUSINESS_CALENDAR_NM, SCHEDULE_GROUP_NM, DEFINITION_NAME_NM "
					+ "FROM TBL_WF_SCHEDULE_DEFINITION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, data.getScheduleDefnID());
			rs = ps.executeQuery();
			if (!rs.next()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Schedule definition " + data.getScheduleDefnID() + " not found", VermilionMessages.DATA_NOT_AVAILABLE);
			}
			if (ownerRoleId <= 0) {
				ownerRoleId = rs.getInt(1);
			}
			calendar = calendar == null ? rs.getString(2) : calendar;
			group = group == null ? rs.getString(3) : group;
			defName = rs.getString(4);
			close(rs);
			close(ps);

			Date start = data.getStartDate() == null ? new Date() : data.getStartDate();
			String name = data.getScheduleName() != null ? data.getScheduleName() : defName + " " + new SimpleDateFormat("d MMM yyyy").format(start);
			Timestamp now = new Timestamp(System.currentTimeMillis());
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_SCHEDULE (SCHEDULE_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKEDCOUNT, SCHEDULE_STATUS_CD, "
					+ "SCHEDULE_DEFINITION_ID, BUSINESS_CALENDAR_NM, SCHEDULE_GROUP_NM, SCHEDULE_NAME_NM, SCHEDULE_OWNER_ROLE_ID, SCHEDULE_STARTDATE_DT) "
					+ "VALUES (?, ?, ?, ?, 0, ?, ?, ?, ?, ?, ?, ?)");
			setValues(ps, new Object[] { scheduleId, tid, userId, now, WfConstants.SCHEDULE_STATUS_GEN_TASKS, data.getScheduleDefnID(), calendar,
					group, name, ownerRoleId, new Timestamp(start.getTime()) }, 1);
			ps.executeUpdate();
			close(ps);
			if (data.getEntityLD() != null && data.getEntityLD().getComponents() != null) {
				ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_SCHEDULE_ENTITY_VALUE (ENTITY_ID, ENTITY_ROW_ID, SCHEDULE_ID, TID) "
						+ "VALUES (?, ?, ?, ?)");
				for (ViewCompData e : data.getEntityLD().getComponents()) {
					if (e instanceof WorkFlowEntityData && ((WorkFlowEntityData) e).getEntityRowID() > 0) {
						setValues(ps, new Object[] { e.getCompId(), ((WorkFlowEntityData) e).getEntityRowID(), scheduleId, tid }, 1);
						ps.executeUpdate();
					}
				}
				close(ps);
			}
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_SCHEDULE_OBLIGATION (OBLIGATION_ID, SCHEDULE_ID, TID, MODIFIEDBY_ID, UPT_DT, "
					+ "LOCKCOUNT, OBLIGATION_STATUS_CD, REQUIREDBY_FORMULA_NM) SELECT DO.OBLIGATION_ID, ?, ?, ?, ?, 0, ?, O.REQUIREDBY_FORMULA_NM "
					+ "FROM TBL_WF_SCHEDULE_DEF_OBLIGATION DO, TBL_WF_OBLIGATION O WHERE DO.TID = ? AND DO.SCHEDULE_DEFINITION_ID = ? "
					+ "AND O.TID = DO.TID AND O.OBLIGATION_ID = DO.OBLIGATION_ID");
			setValues(ps, new Object[] { scheduleId, tid, userId, now, WfConstants.OBLIG_STATUS_PENDING, tid, data.getScheduleDefnID() }, 1);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "create", e);
		} finally {
			close(rs);
			close(ps);
		}
		createStatusHistory(tid, scheduleId, WfConstants.SCHEDULE_STATUS_GEN_TASKS, userId);
	}

	/**
	 * Stores the schedule's name, group, calendar, owner and start date (those of stored where
	 * schedule leaves them out), its status and finish date, under the next lock count.
	 */
	public void store(int tid, ScheduleKeyInfoData schedule, ScheduleKeyInfoData stored, int status, Date finished) throws VermilionFatalException {
		ScheduleData data = schedule.getScheduleData();
		ScheduleData old = stored.getScheduleData();
		Date start = data.getStartDate() == null ? old.getStartDate() : data.getStartDate();
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_WF_SCHEDULE SET SCHEDULE_NAME_NM = ?, SCHEDULE_GROUP_NM = ?, BUSINESS_CALENDAR_NM = ?, "
					+ "SCHEDULE_OWNER_ROLE_ID = ?, SCHEDULE_STARTDATE_DT = ?, SCHEDULE_STATUS_CD = ?, SCHEDULE_FINISHEDDATE_DT = ?, "
					+ "MODIFIEDBY_ID = ?, UPT_DT = ?, LOCKEDCOUNT = ? WHERE TID = ? AND SCHEDULE_ID = ?");
			setValues(ps, new Object[] { data.getScheduleName() == null ? old.getScheduleName() : data.getScheduleName(),
					data.getScheduleGroup() == null ? old.getScheduleGroup() : data.getScheduleGroup(),
					data.getBusinessCalendar() == null ? old.getBusinessCalendar() : data.getBusinessCalendar(),
					schedule.getOwnerRoleID() > 0 ? schedule.getOwnerRoleID() : stored.getOwnerRoleID(),
					start == null ? null : new Timestamp(start.getTime()), status, finished == null ? null : new Timestamp(finished.getTime()),
					schedule.getUserId(), new Timestamp(System.currentTimeMillis()), schedule.getLockCount() + 1, tid, data.getScheduleID() }, 1);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "store", e);
		} finally {
			close(ps);
		}
	}

	/** Sets the schedule's status, and records it in the schedule's history as changed by userId. */
	public void updateStatus(int tid, int scheduleId, int status, int userId) throws VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_WF_SCHEDULE SET SCHEDULE_STATUS_CD = ?, UPT_DT = ? WHERE TID = ? AND SCHEDULE_ID = ?");
			setValues(ps, new Object[] { status, new Timestamp(System.currentTimeMillis()), tid, scheduleId }, 1);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "updateStatus", e);
		} finally {
			close(ps);
		}
		createStatusHistory(tid, scheduleId, status, userId);
	}

	/** Records the schedule's new status in its history, as changed by userId now. */
	public void createStatusHistory(int tid, int scheduleId, int status, int userId) throws VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_SCHEDULE_STATUS_HISTORY (SCHEDULE_ID, SCHEDULE_STATUS_CD, STATUS_CHANGE_DATE_DT, "
					+ "TID, USER_ID) VALUES (?, ?, ?, ?, ?)");
			setValues(ps, new Object[] { scheduleId, String.valueOf(status), new Timestamp(System.currentTimeMillis()), tid, userId }, 1);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "createStatusHistory", e);
		} finally {
			close(ps);
		}
	}

	/** Deletes the schedule with its tasks and everything hanging off them. */
	public void remove(int tid, int scheduleId) throws VermilionFatalException {
		removeSchedules(tid, "SCHEDULE_ID = ?", new Object[] { scheduleId });
	}

	/**
	 * Deletes the schedules that the condition on SCHEDULE_ID (with its values) selects, the rows
	 * of their tasks first and the schedules last; returns the number of schedules deleted.
	 */
	private int removeSchedules(int tid, String condition, Object[] values) throws VermilionFatalException {
		String tasks = "SELECT TASK_ID FROM TBL_WF_TASKS WHERE TID = ? AND " + condition;
		int removed = 0;
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "DELETE FROM TBL_WF_TASK_DEPENDENCY WHERE TID = ? AND (CHILD_TASK_ID IN (" + tasks
					+ ") OR PARENT_TASK_ID IN (" + tasks + "))");
			ps.setInt(1, tid);
			ps.setInt(2, tid);
			int index = setValues(ps, values, 3);
			ps.setInt(index++, tid);
			setValues(ps, values, index);
			ps.executeUpdate();
			close(ps);
			for (int i = 0; i < TASK_CHILD_TABLES.length; i++) {
				ps = new LoggableStatement(tid, dbCon, "DELETE FROM " + TASK_CHILD_TABLES[i] + " WHERE TID = ? AND TASK_ID IN (" + tasks + ")");
				ps.setInt(1, tid);
				ps.setInt(2, tid);
				setValues(ps, values, 3);
				ps.executeUpdate();
				close(ps);
			}
			for (int i = 0; i < SCHEDULE_CHILD_TABLES.length; i++) {
				ps = new LoggableStatement(tid, dbCon, "DELETE FROM " + SCHEDULE_CHILD_TABLES[i] + " WHERE TID = ? AND " + condition);
				ps.setInt(1, tid);
				setValues(ps, values, 2);
				removed = ps.executeUpdate();
				close(ps);
			}
			return removed;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "removeSchedules", e);
		} finally {
			close(ps);
		}
	}
}

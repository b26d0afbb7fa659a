/*
 * The schedule session bean behind Schedule: the list of schedule instances, their creation
 * (from a schedule definition: its owner, calendar, group and obligations, with the entity rows
 * the caller chose), view, edit and delete, the status history, the task generation error log,
 * the process-control group and report trees, and the repeating definitions the workflow engine
 * turns into schedules. A created schedule gets its tasks on a GenCreateThread, which sets it
 * running when generation has finished. Every method takes a connection from ConnectionManager,
 * commits or rolls back, and closes it.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleData;
import com.tordanor.vrs.wf.biz.data.ScheduleDefnData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ViewScheduleStatusHistoryData;
import com.tordanor.vrs.wf.biz.data.WorkFlowEntityData;
import com.tordanor.vrs.wf.biz.db.GenTaskViewErrDAO;
import com.tordanor.vrs.wf.biz.db.ProcessControlDAO;
import com.tordanor.vrs.wf.biz.db.SchEntitiesDAO;
import com.tordanor.vrs.wf.biz.db.ViewScheduleHistoryDAO;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrs.wf.util.WfConstants;
import com.tordanor.vrs.wf.util.gentask.GenCreateThread;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScheduleBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(ScheduleBean.class);

	private SessionContext context;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.context = ctx;
	}

	// -------------------------------------------------------------------------------------
	// Connection handling
	// -------------------------------------------------------------------------------------

	/** The work of one method on one connection. */
	private interface Work<T> {
		T run(Connection con) throws Exception;
	}

	private <T> T call(int tid, String method, boolean commit, Work<T> work)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection con = null;
		try {
			con = ConnectionManager.getInstance().getConnection();
			T result = work.run(con);
			if (commit) {
				con.commit();
			}
			return result;
		} catch (VermilionNonFatalException e) {
			rollback(con);
			throw e;
		} catch (VermilionFatalException e) {
			rollback(con);
			throw e;
		} catch (Exception e) {
			rollback(con);
			String msg = VRMUtility.getTenancyPrefix(tid) + "Exception in " + method + "() of ScheduleBean. ERROR: " + e.getMessage();
			logManager.error(msg, e);
			throw new VermilionFatalException(msg, e instanceof SQLException ? 307 : 10, e);
		} finally {
			if (con != null) {
				try {
					ConnectionManager.getInstance().closeConnection(con);
				} catch (Exception e) {
					logManager.error("Close failed: " + e.getMessage(), e);
				}
			}
		}
	}

	private void rollback(Connection con) {
		if (con != null) {
			try {
				con.rollback();
			} catch (SQLException e) {
				logManager.error("Rollback failed: " + e.getMessage(), e);
			}
		}
	}

	private static int update(Connection con, String sql, Object... values) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 1, values[i] instanceof Date ? new Timestamp(((Date) values[i]).getTime()) : values[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	// -------------------------------------------------------------------------------------
	// Lists and views
	// -------------------------------------------------------------------------------------

	private static final String SCHEDULE_SELECT = "SELECT S.SCHEDULE_ID, S.SCHEDULE_NAME_NM, S.SCHEDULE_DEFINITION_ID, SD.DEFINITION_NAME_NM, "
			+ "S.SCHEDULE_STATUS_CD, S.SCHEDULE_STARTDATE_DT, S.SCHEDULE_FINISHEDDATE_DT, S.BUSINESS_CALENDAR_NM, S.SCHEDULE_GROUP_NM, "
			+ "S.SCHEDULE_OWNER_ROLE_ID, S.LOCKEDCOUNT, SD.SCHEDULE_TYPE, SD.MANUAL_TASK_ACTION, "
			+ "(SELECT COUNT(*) FROM TBL_WF_TASKS T WHERE T.TID = S.TID AND T.SCHEDULE_ID = S.SCHEDULE_ID AND T.STATUS_CD <> '5') AS TASK_COUNT, "
			+ "(SELECT COUNT(*) FROM TBL_WF_TASKS T WHERE T.TID = S.TID AND T.SCHEDULE_ID = S.SCHEDULE_ID AND T.STATUS_CD IN ('2', '3')) AS DONE_COUNT "
			+ "FROM TBL_WF_SCHEDULE S LEFT OUTER JOIN TBL_WF_SCHEDULE_DEFINITION SD "
			+ "ON SD.TID = S.TID AND SD.SCHEDULE_DEFINITION_ID = S.SCHEDULE_DEFINITION_ID WHERE S.TID = ? ";

	private static ScheduleData readSchedule(ResultSet rs) throws SQLException {
		ScheduleData s = new ScheduleData();
		s.setCompId(rs.getInt("SCHEDULE_ID"));
		s.setScheduleID(rs.getInt("SCHEDULE_ID"));
		s.setCompName(rs.getString("SCHEDULE_NAME_NM"));
		s.setScheduleName(rs.getString("SCHEDULE_NAME_NM"));
		s.setScheduleDefnID(rs.getInt("SCHEDULE_DEFINITION_ID"));
		s.setScheduleDefName(rs.getString("DEFINITION_NAME_NM"));
		s.setStatus(String.valueOf(rs.getInt("SCHEDULE_STATUS_CD")));
		s.setStatusDesc(WFUtility.getScheduleStatusDesc(rs.getInt("SCHEDULE_STATUS_CD")));
		s.setStartDate(rs.getTimestamp("SCHEDULE_STARTDATE_DT"));
		s.setFinishDate(rs.getTimestamp("SCHEDULE_FINISHEDDATE_DT"));
		s.setBusinessCalendar(rs.getString("BUSINESS_CALENDAR_NM"));
		s.setScheduleGroup(rs.getString("SCHEDULE_GROUP_NM"));
		s.setScheduleType(rs.getString("SCHEDULE_TYPE"));
		s.setManualTaskAction(rs.getInt("MANUAL_TASK_ACTION"));
		s.setLockCount(rs.getInt("LOCKEDCOUNT"));
		s.setNoOfTasks(rs.getInt("TASK_COUNT"));
		s.setNoOfTasksCompleted(rs.getInt("DONE_COUNT"));
		return s;
	}

	/**
	 * The schedules of the tenancy, newest first; limited to one definition when data names one
	 * (getScheduleDefnID) and to one status when data carries one (getStatus).
	 */
	public ViewCompListData viewScheduleInstanceList(final int tid, final ScheduleData data)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewScheduleInstanceList", false, con -> {
			StringBuilder sql = new StringBuilder(SCHEDULE_SELECT);
			List<Object> values = new ArrayList<Object>();
			values.add(tid);
			if (data != null && data.getScheduleDefnID() > 0) {
				sql.append("AND S.SCHEDULE_DEFINITION_ID = ? ");
				values.add(data.getScheduleDefnID());
			}
			if (data != null && data.getStatus() != null && data.getStatus().trim().matches("\\d+")) {
				sql.append("AND S.SCHEDULE_STATUS_CD = ? ");
				values.add(Integer.parseInt(data.getStatus().trim()));
			}
			sql.append("ORDER BY S.SCHEDULE_ID DESC");
			ArrayList<ViewCompData> list = new ArrayList<ViewCompData>();
			PreparedStatement ps = con.prepareStatement(sql.toString());
			try {
				for (int i = 0; i < values.size(); i++) {
					ps.setObject(i + 1, values.get(i));
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					list.add(readSchedule(rs));
				}
				rs.close();
			} finally {
				ps.close();
			}
			ViewCompListData result = new ViewCompListData();
			result.setComponents(list);
			return result;
		});
	}

	public ViewCompListData viewScheduleHistoryList(final int tid, final ViewScheduleStatusHistoryData schHistoryStatus)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewScheduleHistoryList", false, con -> new ViewScheduleHistoryDAO(con).findByCriteria(tid, schHistoryStatus));
	}

	/**
	 * The schedule whose id is in schedule's ScheduleData, with its owner role and entity rows.
	 */
	public ScheduleKeyInfoData viewModifySchInstance(final int tid, final ScheduleKeyInfoData schedule)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewModifySchInstance", false, con -> readKeyInfo(tid, con, schedule.getScheduleData().getScheduleID()));
	}

	private ScheduleKeyInfoData readKeyInfo(int tid, Connection con, int scheduleId) throws Exception {
		ScheduleKeyInfoData key = new ScheduleKeyInfoData();
		PreparedStatement ps = con.prepareStatement(SCHEDULE_SELECT + "AND S.SCHEDULE_ID = ?");
		try {
			ps.setInt(1, tid);
			ps.setInt(2, scheduleId);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				rs.close();
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Schedule " + scheduleId + " not found", 8601);
			}
			ScheduleData s = readSchedule(rs);
			key.setScheduleData(s);
			key.setOwnerRoleID(rs.getInt("SCHEDULE_OWNER_ROLE_ID"));
			key.setLockCount(s.getLockCount());
			rs.close();
		} finally {
			ps.close();
		}
		ps = con.prepareStatement("SELECT SEV.ENTITY_ID, SEV.ENTITY_ROW_ID, E.ENTITY_NM, K.KEY_VALUE_TX FROM TBL_WF_SCHEDULE_ENTITY_VALUE SEV "
				+ "JOIN TBL_ENTITY E ON E.TID = SEV.TID AND E.ENTITY_ID = SEV.ENTITY_ID "
				+ "LEFT OUTER JOIN TBL_ENTITY_KEY_VALUES K ON K.TID = SEV.TID AND K.ENTITY_ID = SEV.ENTITY_ID AND K.ENTITY_ROW_ID = SEV.ENTITY_ROW_ID "
				+ "WHERE SEV.TID = ? AND SEV.SCHEDULE_ID = ? ORDER BY SEV.ENTITY_ID");
		try {
			ps.setInt(1, tid);
			ps.setInt(2, scheduleId);
			ResultSet rs = ps.executeQuery();
			ArrayList<ViewCompData> entities = new ArrayList<ViewCompData>();
			while (rs.next()) {
				WorkFlowEntityData e = new WorkFlowEntityData();
				e.setCompId(rs.getInt("ENTITY_ID"));
				e.setCompName(rs.getString("ENTITY_NM"));
				e.setEntityRowID(rs.getInt("ENTITY_ROW_ID"));
				e.setEntityValue(rs.getString("KEY_VALUE_TX"));
				entities.add(e);
			}
			rs.close();
			ViewCompListData entityLD = new ViewCompListData();
			entityLD.setComponents(entities);
			key.getScheduleData().setEntityLD(entityLD);
		} finally {
			ps.close();
		}
		ps = con.prepareStatement("SELECT ROLE_NM FROM TBL_ROLE WHERE TID = ? AND ROLE_ID = ?");
		try {
			ps.setInt(1, tid);
			ps.setInt(2, key.getOwnerRoleID());
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				key.setOwnerRoleName(rs.getString(1));
			}
			rs.close();
		} finally {
			ps.close();
		}
		return key;
	}

	public ScheduleKeyInfoData getSDEntityInfo(final int tid, final ViewCompData data) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getSDEntityInfo", false, con -> new SchEntitiesDAO(con).findByCriteria(tid, data));
	}

	public ViewCompListData viewErrorLog(final int tid, final String lkey) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewErrorLog", false, con -> new GenTaskViewErrDAO(con).findByCriteria(tid, lkey));
	}

	public ViewCompListData getSchGroupTree(final int tid, final ProcessControlQueryData queryData)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "getSchGroupTree", false, con -> new ProcessControlDAO(con).getScheduleGroupTree(tid, queryData));
	}

	public ViewCompListData getSchReportTree(final int tid, final ProcessControlQueryData queryData)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "getSchReportTree", false, con -> new ProcessControlDAO(con).getScheduleReportTree(tid, queryData));
	}

	// -------------------------------------------------------------------------------------
	// Create, modify, delete
	// -------------------------------------------------------------------------------------

	/**
	 * Creates a schedule of the definition named in schedule's ScheduleData, with the definition's
	 * owner, calendar, group and obligations and the entity rows of the ScheduleData's entity
	 * list, and starts the generation of its tasks.
	 */
	public ScheduleKeyInfoData createSchInstance(final int tid, final ScheduleKeyInfoData schedule)
			throws VermilionFatalException, VermilionNonFatalException {
		final int[] created = new int[1];
		ScheduleKeyInfoData key = call(tid, "createSchInstance", true, con -> {
			created[0] = insertSchedule(tid, con, schedule.getScheduleData(), schedule.getOwnerRoleID(), schedule.getUserId());
			return readKeyInfo(tid, con, created[0]);
		});
		startGeneration(tid, created[0], schedule.getUserId());
		return key;
	}

	private int insertSchedule(int tid, Connection con, ScheduleData data, int ownerRoleId, int userId) throws Exception {
		int scheduleId = new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_SCHEDULE").intValue();
		String calendar = data.getBusinessCalendar();
		String group = data.getScheduleGroup();
		PreparedStatement ps = con.prepareStatement("SELECT DEFINITION_OWNER_ROLE_ID, BUSINESS_CALENDAR_NM, SCHEDULE_GROUP_NM, DEFINITION_NAME_NM "
				+ "FROM TBL_WF_SCHEDULE_DEFINITION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?");
		String defName = null;
		try {
			ps.setInt(1, tid);
			ps.setInt(2, data.getScheduleDefnID());
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				rs.close();
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Schedule definition " + data.getScheduleDefnID() + " not found", 8601);
			}
			if (ownerRoleId <= 0) {
				ownerRoleId = rs.getInt(1);
			}
			calendar = calendar == null ? rs.getString(2) : calendar;
			group = group == null ? rs.getString(3) : group;
			defName = rs.getString(4);
			rs.close();
		} finally {
			ps.close();
		}
		Date start = data.getStartDate() == null ? new Date() : data.getStartDate();
		String name = data.getScheduleName() != null ? data.getScheduleName()
				: defName + " " + new SimpleDateFormat("d MMM yyyy").format(start);
		Date now = new Date();
		update(con, "INSERT INTO TBL_WF_SCHEDULE (SCHEDULE_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKEDCOUNT, SCHEDULE_STATUS_CD, SCHEDULE_DEFINITION_ID, "
				+ "BUSINESS_CALENDAR_NM, SCHEDULE_GROUP_NM, SCHEDULE_NAME_NM, SCHEDULE_OWNER_ROLE_ID, SCHEDULE_STARTDATE_DT) "
				+ "VALUES (?, ?, ?, ?, 0, ?, ?, ?, ?, ?, ?, ?)", scheduleId, tid, userId, now, WfConstants.SCHEDULE_STATUS_GEN_TASKS,
				data.getScheduleDefnID(), calendar, group, name, ownerRoleId, start);
		if (data.getEntityLD() != null && data.getEntityLD().getComponents() != null) {
			for (ViewCompData e : data.getEntityLD().getComponents()) {
				if (e instanceof WorkFlowEntityData && ((WorkFlowEntityData) e).getEntityRowID() > 0) {
					update(con, "INSERT INTO TBL_WF_SCHEDULE_ENTITY_VALUE (ENTITY_ID, ENTITY_ROW_ID, SCHEDULE_ID, TID) VALUES (?, ?, ?, ?)",
							e.getCompId(), ((WorkFlowEntityData) e).getEntityRowID(), scheduleId, tid);
				}
			}
		}
		update(con, "INSERT INTO TBL_WF_SCHEDULE_OBLIGATION (OBLIGATION_ID, SCHEDULE_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT, "
				+ "OBLIGATION_STATUS_CD, REQUIREDBY_FORMULA_NM) SELECT DO.OBLIGATION_ID, ?, ?, ?, ?, 0, ?, O.REQUIREDBY_FORMULA_NM "
				+ "FROM TBL_WF_SCHEDULE_DEF_OBLIGATION DO, TBL_WF_OBLIGATION O WHERE DO.TID = ? AND DO.SCHEDULE_DEFINITION_ID = ? "
				+ "AND O.TID = DO.TID AND O.OBLIGATION_ID = DO.OBLIGATION_ID", scheduleId, tid, userId, now, WfConstants.OBLIG_STATUS_PENDING,
				tid, data.getScheduleDefnID());
		history(con, tid, scheduleId, WfConstants.SCHEDULE_STATUS_GEN_TASKS, userId);
		return scheduleId;
	}

	private static void history(Connection con, int tid, int scheduleId, int status, int userId) throws SQLException {
		update(con, "INSERT INTO TBL_WF_SCHEDULE_STATUS_HISTORY (SCHEDULE_ID, SCHEDULE_STATUS_CD, STATUS_CHANGE_DATE_DT, TID, USER_ID) "
				+ "VALUES (?, ?, ?, ?, ?)", scheduleId, String.valueOf(status), new Date(), tid, userId);
	}

	private void startGeneration(int tid, int scheduleId, int userId) {
		ViewCompData genData = new ViewCompData(scheduleId);
		genData.setUserId(userId);
		new GenCreateThread(tid, null, genData).start();
	}

	/**
	 * Stores the edited name, group, calendar, owner, start date and status of the schedule; a
	 * status change is recorded in the schedule's status history, and a finished or closed
	 * schedule gets its finish date.
	 */
	public ScheduleKeyInfoData modifySchInstance(final int tid, final ScheduleKeyInfoData schedule)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "modifySchInstance", true, con -> {
			ScheduleData data = schedule.getScheduleData();
			ScheduleKeyInfoData stored = readKeyInfo(tid, con, data.getScheduleID());
			if (stored.getLockCount() != schedule.getLockCount()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record Already Modified", 9);
			}
			int oldStatus = Integer.parseInt(stored.getScheduleData().getStatus());
			int newStatus = data.getStatus() == null ? oldStatus : Integer.parseInt(data.getStatus().trim());
			Date finished = stored.getScheduleData().getFinishDate();
			if (newStatus != oldStatus && (newStatus == WfConstants.SCHEDULE_STATUS_FINISHED || newStatus == WfConstants.SCHEDULE_STATUS_CLOSED)) {
				finished = new Date();
			}
			update(con, "UPDATE TBL_WF_SCHEDULE SET SCHEDULE_NAME_NM = ?, SCHEDULE_GROUP_NM = ?, BUSINESS_CALENDAR_NM = ?, "
					+ "SCHEDULE_OWNER_ROLE_ID = ?, SCHEDULE_STARTDATE_DT = ?, SCHEDULE_STATUS_CD = ?, SCHEDULE_FINISHEDDATE_DT = ?, "
					+ "MODIFIEDBY_ID = ?, UPT_DT = ?, LOCKEDCOUNT = ? WHERE TID = ? AND SCHEDULE_ID = ?",
					data.getScheduleName() == null ? stored.getScheduleData().getScheduleName() : data.getScheduleName(),
					data.getScheduleGroup() == null ? stored.getScheduleData().getScheduleGroup() : data.getScheduleGroup(),
					data.getBusinessCalendar() == null ? stored.getScheduleData().getBusinessCalendar() : data.getBusinessCalendar(),
					schedule.getOwnerRoleID() > 0 ? schedule.getOwnerRoleID() : stored.getOwnerRoleID(),
					data.getStartDate() == null ? stored.getScheduleData().getStartDate() : data.getStartDate(), newStatus, finished,
					schedule.getUserId(), new Date(), schedule.getLockCount() + 1, tid, data.getScheduleID());
			if (newStatus != oldStatus) {
				history(con, tid, data.getScheduleID(), newStatus, schedule.getUserId());
				int dirtyId = new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_DIRTY").intValue();
				update(con, "INSERT INTO TBL_WF_DIRTY (TID, DIRTY_ID, SCHEDULE_ID, TASK_ID) VALUES (?, ?, ?, 0)", tid, dirtyId, data.getScheduleID());
			}
			return readKeyInfo(tid, con, data.getScheduleID());
		});
	}

	private static final String[] TASK_CHILD_TABLES = { "TBL_WF_TASK_HISTORY", "TBL_WF_TASK_ENTITY", "TBL_WF_OBLIGATION_TASK",
			"TBL_WF_EMAIL_TASK_USER" };

	private static final String[] SCHEDULE_CHILD_TABLES = { "TBL_WF_SCHEDULE_ENTITY_VALUE", "TBL_WF_SCHEDULE_OBLIGATION",
			"TBL_WF_SCHEDULE_STATUS_HISTORY", "TBL_WF_GENERATE_TASK_LOG", "TBL_WF_PACKAGED_DOCUMENT", "TBL_WF_DIRTY", "TBL_WF_TASKS",
			"TBL_WF_SCHEDULE" };

	/**
	 * Deletes the selected schedules of the list with their tasks and everything hanging off
	 * them; returns the list with the deleted schedules taken out.
	 */
	public ViewCompListData delSchInstList(final int tid, final ViewCompListData schedInstanceList)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "delSchInstList", true, con -> {
			ArrayList<ViewCompData> kept = new ArrayList<ViewCompData>();
			for (ViewCompData s : schedInstanceList.getComponents()) {
				if (!s.getSelect()) {
					kept.add(s);
					continue;
				}
				String tasks = "SELECT TASK_ID FROM TBL_WF_TASKS WHERE TID = ? AND SCHEDULE_ID = ?";
				update(con, "DELETE FROM TBL_WF_TASK_DEPENDENCY WHERE TID = ? AND (CHILD_TASK_ID IN (" + tasks + ") OR PARENT_TASK_ID IN ("
						+ tasks + "))", tid, tid, s.getCompId(), tid, s.getCompId());
				for (String table : TASK_CHILD_TABLES) {
					update(con, "DELETE FROM " + table + " WHERE TID = ? AND TASK_ID IN (" + tasks + ")", tid, tid, s.getCompId());
				}
				for (String table : SCHEDULE_CHILD_TABLES) {
					update(con, "DELETE FROM " + table + " WHERE TID = ? AND SCHEDULE_ID = ?", tid, s.getCompId());
				}
			}
			ViewCompListData result = new ViewCompListData();
			result.setComponents(kept);
			return result;
		});
	}

	// -------------------------------------------------------------------------------------
	// Repeating schedules
	// -------------------------------------------------------------------------------------

	/**
	 * Creates the next schedule of the repeating definition schDefnKeyInfo (its from date is the
	 * schedule's start), moves the definition's from date on by its repeat frequency and starts
	 * the generation of the schedule's tasks.
	 */
	public ScheduleKeyInfoData generateSchedule(final int tid, final SchDefnKeyInfoData schDefnKeyInfo)
			throws VermilionNonFatalException, VermilionFatalException {
		final int[] created = new int[1];
		ScheduleKeyInfoData key = call(tid, "generateSchedule", true, con -> {
			ScheduleDefnData defn = schDefnKeyInfo.getSchDefnData();
			ScheduleData data = new ScheduleData();
			data.setScheduleDefnID(defn.getScheduleDefnID());
			data.setStartDate(defn.getFromDate());
			created[0] = insertSchedule(tid, con, data, 0, schDefnKeyInfo.getUserId());
			Date next = nextDate(defn.getFromDate() == null ? new Date() : defn.getFromDate(), defn.getRepeatFrequency());
			update(con, "UPDATE TBL_WF_SCHEDULE_DEFINITION SET FROM_DATE = ?, UPT_DT = ? WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?",
					next, new Date(), tid, defn.getScheduleDefnID());
			return readKeyInfo(tid, con, created[0]);
		});
		startGeneration(tid, created[0], schDefnKeyInfo.getUserId());
		return key;
	}

	private static Date nextDate(Date from, String frequency) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(from);
		if (WfConstants.SCHEDULE_RPT_FREQ_DAILY.equals(frequency)) {
			cal.add(Calendar.DAY_OF_MONTH, 1);
		} else if (WfConstants.SCHEDULE_RPT_FREQ_WEEKLY.equals(frequency)) {
			cal.add(Calendar.DAY_OF_MONTH, 7);
		} else if (WfConstants.SCHEDULE_RPT_FREQ_3MONTHLY.equals(frequency)) {
			cal.add(Calendar.MONTH, 3);
		} else if (WfConstants.SCHEDULE_RPT_FREQ_6MONTHLY.equals(frequency)) {
			cal.add(Calendar.MONTH, 6);
		} else if (WfConstants.SCHEDULE_RPT_FREQ_ANNUALLY.equals(frequency)) {
			cal.add(Calendar.YEAR, 1);
		} else {
			cal.add(Calendar.MONTH, 1);
		}
		return cal.getTime();
	}

	/**
	 * The repeating schedule definitions whose next from date has come.
	 */
	public List<SchDefnKeyInfoData> getScheduleDefinitionsAwaitingScheduleCreation(final int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getScheduleDefinitionsAwaitingScheduleCreation", false, con -> {
			List<SchDefnKeyInfoData> list = new ArrayList<SchDefnKeyInfoData>();
			PreparedStatement ps = con.prepareStatement("SELECT SCHEDULE_DEFINITION_ID, DEFINITION_NAME_NM, REPEAT_FREQUENCY, FROM_DATE, "
					+ "DEFINITION_OWNER_ROLE_ID, MODIFIEDBY_ID FROM TBL_WF_SCHEDULE_DEFINITION WHERE TID = ? AND SCHEDULE_TYPE = ? "
					+ "AND FROM_DATE IS NOT NULL AND FROM_DATE <= ? ORDER BY SCHEDULE_DEFINITION_ID");
			try {
				ps.setInt(1, tid);
				ps.setString(2, WfConstants.SCHEDULE_TYPE_REPEATING);
				ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					SchDefnKeyInfoData key = new SchDefnKeyInfoData();
					ScheduleDefnData defn = key.getSchDefnData();
					defn.setScheduleDefnID(rs.getInt("SCHEDULE_DEFINITION_ID"));
					defn.setCompId(defn.getScheduleDefnID());
					defn.setScheduleDefnName(rs.getString("DEFINITION_NAME_NM"));
					defn.setRepeatFrequency(rs.getString("REPEAT_FREQUENCY"));
					defn.setFromDate(rs.getTimestamp("FROM_DATE"));
					defn.setScheduleOwnerRoleID(rs.getInt("DEFINITION_OWNER_ROLE_ID"));
					key.setUserId(rs.getInt("MODIFIEDBY_ID"));
					list.add(key);
				}
				rs.close();
			} finally {
				ps.close();
			}
			return list;
		});
	}

	/** Sets the schedule running (status 2) once its tasks have been generated. */
	public void setScheduleRunning(final int tid, final Integer scheduleId) throws VermilionNonFatalException, VermilionFatalException {
		call(tid, "setScheduleRunning", true, con -> {
			update(con, "UPDATE TBL_WF_SCHEDULE SET SCHEDULE_STATUS_CD = ?, UPT_DT = ? WHERE TID = ? AND SCHEDULE_ID = ?",
					WfConstants.SCHEDULE_STATUS_RUNNING, new Date(), tid, scheduleId);
			history(con, tid, scheduleId, WfConstants.SCHEDULE_STATUS_RUNNING, 0);
			int dirtyId = new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_DIRTY").intValue();
			update(con, "INSERT INTO TBL_WF_DIRTY (TID, DIRTY_ID, SCHEDULE_ID, TASK_ID) VALUES (?, ?, ?, 0)", tid, dirtyId, scheduleId);
			return null;
		});
	}
}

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
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleData;
import com.tordanor.vrs.wf.biz.data.ScheduleDefnData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ViewScheduleStatusHistoryData;
import com.tordanor.vrs.wf.biz.db.GenTaskViewErrDAO;
import com.tordanor.vrs.wf.biz.db.ProcessControlDAO;
import com.tordanor.vrs.wf.biz.db.SchEntitiesDAO;
import com.tordanor.vrs.wf.biz.db.ScheduleDefnTableDAO;
import com.tordanor.vrs.wf.biz.db.ScheduleTableDAO;
import com.tordanor.vrs.wf.biz.db.ViewScheduleHistoryDAO;
import com.tordanor.vrs.wf.util.WfConstants;
import com.tordanor.vrs.wf.util.gentask.GenCreateThread;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ScheduleBean extends WfSessionBean {

	private static final long serialVersionUID = 1L;

	// -------------------------------------------------------------------------------------
	// Lists and views
	// -------------------------------------------------------------------------------------

	/**
	 * The schedules of the tenancy, newest first; limited to one definition when data names one
	 * (getScheduleDefnID) and to one status when data carries one (getStatus).
	 */
	public ViewCompListData viewScheduleInstanceList(int tid, ScheduleData data) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ScheduleTableDAO(con).findByCriteria(tid, data);
		} finally {
			closeConnection(con);
		}
	}

	public ViewCompListData viewScheduleHistoryList(int tid, ViewScheduleStatusHistoryData schHistoryStatus)
			throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ViewScheduleHistoryDAO(con).findByCriteria(tid, schHistoryStatus);
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * The schedule whose id is in schedule's ScheduleData, with its owner role and entity rows.
	 */
	public ScheduleKeyInfoData viewModifySchInstance(int tid, ScheduleKeyInfoData schedule) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ScheduleTableDAO(con).findByPrimaryKey(tid, schedule.getScheduleData().getScheduleID());
		} finally {
			closeConnection(con);
		}
	}

	public ScheduleKeyInfoData getSDEntityInfo(int tid, ViewCompData data) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new SchEntitiesDAO(con).findByCriteria(tid, data);
		} finally {
			closeConnection(con);
		}
	}

	public ViewCompListData viewErrorLog(int tid, String lkey) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new GenTaskViewErrDAO(con).findByCriteria(tid, lkey);
		} finally {
			closeConnection(con);
		}
	}

	public ViewCompListData getSchGroupTree(int tid, ProcessControlQueryData queryData) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getScheduleGroupTree(tid, queryData);
		} finally {
			closeConnection(con);
		}
	}

	public ViewCompListData getSchReportTree(int tid, ProcessControlQueryData queryData) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getScheduleReportTree(tid, queryData);
		} finally {
			closeConnection(con);
		}
	}

	// -------------------------------------------------------------------------------------
	// Create, modify, delete
	// -------------------------------------------------------------------------------------

	/**
	 * Creates a schedule of the definition named in schedule's ScheduleData, with the definition's
	 * owner, calendar, group and obligations and the entity rows of the ScheduleData's entity
	 * list, and starts the generation of its tasks.
	 */
	public ScheduleKeyInfoData createSchInstance(int tid, ScheduleKeyInfoData schedule) throws VermilionFatalException, VermilionNonFatalException {
		return createSchedule(tid, schedule.getScheduleData(), schedule.getOwnerRoleID(), schedule.getUserId(), null);
	}

	/**
	 * Creates the schedule under the next TBL_WF_SCHEDULE id (see ScheduleTableDAO.create), moves
	 * the from date of the repeating definition defn on when one is given, and, once that is
	 * committed, starts the generation of the schedule's tasks.
	 */
	private ScheduleKeyInfoData createSchedule(int tid, ScheduleData data, int ownerRoleId, int userId, ScheduleDefnData defn)
			throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		boolean ok = false;
		ScheduleKeyInfoData key = null;
		try {
			ScheduleTableDAO dao = new ScheduleTableDAO(con);
			int scheduleId = new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_SCHEDULE").intValue();
			dao.create(tid, scheduleId, data, ownerRoleId, userId);
			if (defn != null) {
				Date next = nextDate(defn.getFromDate() == null ? new Date() : defn.getFromDate(), defn.getRepeatFrequency());
				new ScheduleDefnTableDAO(con).updateFromDate(tid, defn.getScheduleDefnID(), next);
			}
			key = dao.findByPrimaryKey(tid, scheduleId);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
		ViewCompData genData = new ViewCompData(key.getScheduleData().getScheduleID());
		genData.setUserId(userId);
		new GenCreateThread(tid, null, genData).start();
		return key;
	}

	/**
	 * Stores the edited name, group, calendar, owner, start date and status of the schedule; a
	 * status change is recorded in the schedule's status history, and a finished or closed
	 * schedule gets its finish date.
	 */
	public ScheduleKeyInfoData modifySchInstance(int tid, ScheduleKeyInfoData schedule) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			ScheduleTableDAO dao = new ScheduleTableDAO(con);
			ScheduleData data = schedule.getScheduleData();
			ScheduleKeyInfoData stored = dao.findByPrimaryKey(tid, data.getScheduleID());
			if (stored.getLockCount() != schedule.getLockCount()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record Already Modified", 9);
			}
			int oldStatus = Integer.parseInt(stored.getScheduleData().getStatus());
			int newStatus = data.getStatus() == null ? oldStatus : Integer.parseInt(data.getStatus().trim());
			Date finished = stored.getScheduleData().getFinishDate();
			if (newStatus != oldStatus && (newStatus == WfConstants.SCHEDULE_STATUS_FINISHED || newStatus == WfConstants.SCHEDULE_STATUS_CLOSED)) {
				finished = new Date();
			}
			dao.store(tid, schedule, stored, newStatus, finished);
			if (newStatus != oldStatus) {
				dao.createStatusHistory(tid, data.getScheduleID(), newStatus, schedule.getUserId());
				dirty(tid, con, data.getScheduleID(), 0);
			}
			ScheduleKeyInfoData result = dao.findByPrimaryKey(tid, data.getScheduleID());
			ok = true;
			return result;
		} finally {
			endConnection(con, ok);
		}
	}

	/**
	 * Deletes the selected schedules of the list with their tasks and everything hanging off
	 * them; returns the list with the deleted schedules taken out.
	 */
	public ViewCompListData delSchInstList(int tid, ViewCompListData schedInstanceList) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			ScheduleTableDAO dao = new ScheduleTableDAO(con);
			ArrayList<ViewCompData> kept = new ArrayList<ViewCompData>();
			for (ViewCompData s : schedInstanceList.getComponents()) {
				if (s.getSelect()) {
					dao.remove(tid, s.getCompId());
				} else {
					kept.add(s);
				}
			}
			ViewCompListData result = new ViewCompListData();
			result.setComponents(kept);
			ok = true;
			return result;
		} finally {
			endConnection(con, ok);
		}
	}

	// -------------------------------------------------------------------------------------
	// Repeating schedules
	// -------------------------------------------------------------------------------------

	/**
	 * Creates the next schedule of the repeating definition schDefnKeyInfo (its from date is the
	 * schedule's start), moves the definition's from date on by its repeat frequency and starts
	 * the generation of the schedule's tasks.
	 */
	public ScheduleKeyInfoData generateSchedule(int tid, SchDefnKeyInfoData schDefnKeyInfo) throws VermilionNonFatalException, VermilionFatalException {
		ScheduleDefnData defn = schDefnKeyInfo.getSchDefnData();
		ScheduleData data = new ScheduleData();
		data.setScheduleDefnID(defn.getScheduleDefnID());
		data.setStartDate(defn.getFromDate());
		return createSchedule(tid, data, 0, schDefnKeyInfo.getUserId(), defn);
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
	public List<SchDefnKeyInfoData> getScheduleDefinitionsAwaitingScheduleCreation(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ScheduleDefnTableDAO(con).getDefinitionsAwaitingScheduleCreation(tid);
		} finally {
			closeConnection(con);
		}
	}

	/** Sets the schedule running (status 2) once its tasks have been generated. */
	public void setScheduleRunning(int tid, Integer scheduleId) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			new ScheduleTableDAO(con).updateStatus(tid, scheduleId.intValue(), WfConstants.SCHEDULE_STATUS_RUNNING, 0);
			dirty(tid, con, scheduleId.intValue(), 0);
			ok = true;
		} finally {
			endConnection(con, ok);
		}
	}
}

/*
 * The obligations session bean behind Obligations: an obligation is a report definition to
 * produce for one primary entity row, with its outputs (format, sign-off, delivery method and
 * properties) and further entity rows. The bean creates, reads, edits and deletes obligations,
 * lists them per entity row, per schedule and per schedule definition, gives the report
 * definitions a user may pick and the entities of one, and serves the process-control obligation
 * and report lists through ProcessControlDAO. Every method takes a connection from
 * ConnectionManager, commits or rolls back, and closes it.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.wf.biz.data.ObligationKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ProcessControlDataList;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.ViewObligationsData;
import com.tordanor.vrs.wf.biz.data.WorkFlowEntityData;
import com.tordanor.vrs.wf.biz.db.ProcessControlDAO;
import com.tordanor.vrs.wf.biz.db.ScheduleDefnTableDAO;
import com.tordanor.vrs.wf.biz.db.ScheduleObligationTableDAO;
import com.tordanor.vrs.wf.biz.db.ViewObligationsDAO;
import com.tordanor.vrs.wf.biz.db.ViewRdDAO;
import com.tordanor.vrs.wf.biz.db.ViewTypedInEntityValueDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ObligationsBean extends WfSessionBean {

	private static final long serialVersionUID = 1L;

	/** Sorts the list by the component name (case ignored), descending when sortOrder is "DESC". */
	private static void sort(List<ViewCompData> list, String sortOrder) {
		final int direction = "DESC".equalsIgnoreCase(sortOrder) ? -1 : 1;
		Collections.sort(list, new Comparator<ViewCompData>() {
			public int compare(ViewCompData a, ViewCompData b) {
				String nameA = a.getCompName() == null ? "" : a.getCompName().toUpperCase();
				String nameB = b.getCompName() == null ? "" : b.getCompName().toUpperCase();
				return direction * nameA.compareTo(nameB);
			}
		});
	}

	// -------------------------------------------------------------------------------------
	// Obligation key info
	// -------------------------------------------------------------------------------------

	public ObligationKeyInfoData viewModifyObligation(int tid, int obligationId) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ViewObligationsDAO(con).findByPrimaryKey(tid, obligationId);
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * Creates the obligation with the next TBL_WF_OBLIGATION id, its outputs and further entity
	 * rows, and returns it as stored.
	 */
	public ObligationKeyInfoData createObligation(int tid, ObligationKeyInfoData keyInfoData) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			ViewObligationsDAO dao = new ViewObligationsDAO(con);
			int obligationId = new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_OBLIGATION").intValue();
			dao.create(tid, obligationId, keyInfoData);
			ObligationKeyInfoData stored = dao.findByPrimaryKey(tid, obligationId);
			ok = true;
			return stored;
		} finally {
			endConnection(con, ok);
		}
	}

	/** Stores the edited obligation (optimistic lock count) and returns it as stored. */
	public ObligationKeyInfoData modifyObligation(int tid, ObligationKeyInfoData data) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			ViewObligationsDAO dao = new ViewObligationsDAO(con);
			int obligationId = data.getViewObligationsData().getObligationID();
			if (dao.findByPrimaryKey(tid, obligationId).getLockedCount() != data.getLockedCount()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record Already Modified", 9);
			}
			dao.store(tid, obligationId, data, data.getLockedCount() + 1);
			ObligationKeyInfoData stored = dao.findByPrimaryKey(tid, obligationId);
			ok = true;
			return stored;
		} finally {
			endConnection(con, ok);
		}
	}

	/** The primary entity row of the obligation, with its key value. */
	public WorkFlowEntityData primaryEntity(int tid, int scheduleId, int obligationId) throws VermilionFatalException, VermilionNonFatalException {
		return viewModifyObligation(tid, obligationId).getViewObligationsData().getPrimaryEntity();
	}

	// -------------------------------------------------------------------------------------
	// Lists
	// -------------------------------------------------------------------------------------

	public ViewCompListData viewObligationsList(int tid, int userId, int entityId, int filterId) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ViewObligationsDAO(con).getEntityRowObligations(tid, userId, entityId, filterId);
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * The obligations of the schedule, each with its status in the schedule, its report and
	 * required-by date; those whose name contains filter, sorted by name in sortOrder.
	 */
	public ViewCompListData viewSchedObligList(int tid, int scheduleId, int userId, String sortField, String sortOrder, String filter)
			throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			ArrayList<ViewCompData> list = new ViewObligationsDAO(con).getSchedObligList(tid, scheduleId, filter);
			sort(list, sortOrder);
			ViewCompListData result = new ViewCompListData();
			result.setComponents(list);
			return result;
		} finally {
			closeConnection(con);
		}
	}

	public ViewCompListData viewSchedDefnObligList(int tid, int iScheduleId, int userId, String sortField, String sortOrder)
			throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			ViewCompListData result = new ViewObligationsDAO(con).getSchedDefnObligList(tid, userId, iScheduleId, false, null, null);
			ArrayList<ViewCompData> list = new ArrayList<ViewCompData>(result.getComponents());
			sort(list, sortOrder);
			result.setComponents(list);
			return result;
		} finally {
			closeConnection(con);
		}
	}

	/** The outputs of the definition's obligations (only those delivered by package when packagesOnly). */
	public ViewCompListData viewSchedDefnObligOutputList(int tid, int schedDefnId, boolean packagesOnly, String sortField)
			throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			ViewObligationsDAO dao = new ViewObligationsDAO(con);
			String ids = dao.getSchedDefnObligOutputIds(tid, schedDefnId);
			if (ids.length() == 0) {
				return new ViewCompListData();
			}
			ViewCompListData result = dao.getSchedDefnObligOutputList(tid, 0, packagesOnly, ids);
			ArrayList<ViewCompData> list = new ArrayList<ViewCompData>(result.getComponents());
			sort(list, "ASC");
			result.setComponents(list);
			return result;
		} finally {
			closeConnection(con);
		}
	}

	public List<Integer> getPackageObligationOuputIds(int tid, int packageId, int schedDefnId, String sortField, String sortOrder)
			throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ScheduleDefnTableDAO(con).getPackageObligationOutputIds(tid, packageId, schedDefnId, sortField, sortOrder);
		} finally {
			closeConnection(con);
		}
	}

	/** Deletes the selected obligations of the list with everything hanging off them. */
	public ViewCompListData deleteObligation(int tid, ViewCompListData obligationList) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			new ViewObligationsDAO(con).removeByCriteria(tid, obligationList);
			ok = true;
			return obligationList;
		} finally {
			endConnection(con, ok);
		}
	}

	/** The report definitions the user of obligation (getUserId) may pick, as the entity list of the result. */
	public ViewObligationsData getObligationRd(int tid, WorkFlowEntityData obligation) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			ViewObligationsData result = new ViewObligationsData();
			result.setEntityListData(new ViewRdDAO(con).findByCriteria(tid, obligation));
			return result;
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * The entities of the report definition whose id is data's comp id, as the entity list of the
	 * result's obligation data.
	 */
	public ObligationKeyInfoData getRDEntityInfo(int tid, ViewCompData data) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			ObligationKeyInfoData key = new ObligationKeyInfoData();
			key.getViewObligationsData().setReportDefnID(data.getCompId());
			key.getViewObligationsData().setEntityListData(new ViewObligationsDAO(con).getReportEntities(tid, data.getCompId()));
			return key;
		} finally {
			closeConnection(con);
		}
	}

	public ArrayList<ViewDataEntityInfo> insertEntityValues(int tid, ArrayList<ViewDataEntityInfo> entityValues)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		boolean ok = false;
		try {
			ArrayList<ViewDataEntityInfo> result = new ArrayList<ViewDataEntityInfo>(new ViewTypedInEntityValueDAO(con).findByCriteria(tid, entityValues));
			ok = true;
			return result;
		} finally {
			endConnection(con, ok);
		}
	}

	public String getObligationDeliveryOptions(int tid, int obligationId) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ScheduleObligationTableDAO(con).getObligationDeliveryOptions(tid, obligationId);
		} finally {
			closeConnection(con);
		}
	}

	public List<Integer> getEntityObligationIds(int tid, int entityId) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ViewObligationsDAO(con).getEntityObligationIds(tid, entityId);
		} finally {
			closeConnection(con);
		}
	}

	// -------------------------------------------------------------------------------------
	// Process control
	// -------------------------------------------------------------------------------------

	public ViewCompListData getReportObligationTotals(int tid, ProcessControlQueryData queryData) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getReportObligationTotals(tid, queryData);
		} finally {
			closeConnection(con);
		}
	}

	public ProcessControlDataList getReportList(int tid, ProcessControlQueryData queryData) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getReportList(tid, queryData);
		} finally {
			closeConnection(con);
		}
	}

	public String getScheduleObligationPrimaryEntities(int tid, ProcessControlQueryData queryData) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getScheduleObligationPrimaryEntities(tid, queryData);
		} finally {
			closeConnection(con);
		}
	}

	public ProcessControlDataList getObligationsList(int tid, ProcessControlQueryData queryData) throws VermilionFatalException, VermilionNonFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getObligationsList(tid, queryData);
		} finally {
			closeConnection(con);
		}
	}

	/**
	 * The key fields of the entities reachable from the obligations of the active schedules that
	 * the user may see; the interface calls the user id argument obligationId.
	 */
	public Map<Integer, ArrayList<EntityFieldData>> getAvailableEntities(int tid, int userId) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getAvailableEntities(tid, userId);
		} finally {
			closeConnection(con);
		}
	}

	public Set<String> getDateKeyEntityList(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection con = getConnection();
		try {
			return new ProcessControlDAO(con).getDateKeyEntityList(tid);
		} finally {
			closeConnection(con);
		}
	}
}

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
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.wf.biz.data.ObligationKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ObligationOutputEntryData;
import com.tordanor.vrs.wf.biz.data.ProcessControlDataList;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.ViewObligationsData;
import com.tordanor.vrs.wf.biz.data.WorkFlowEntityData;
import com.tordanor.vrs.wf.biz.db.ProcessControlDAO;
import com.tordanor.vrs.wf.biz.db.ScheduleObligationTableDAO;
import com.tordanor.vrs.wf.biz.db.ViewObligationsDAO;
import com.tordanor.vrs.wf.biz.db.ViewRdDAO;
import com.tordanor.vrs.wf.biz.db.ViewTypedInEntityValueDAO;
import com.tordanor.vrs.wf.util.WFUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObligationsBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(ObligationsBean.class);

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
			String msg = VRMUtility.getTenancyPrefix(tid) + "Exception in " + method + "() of ObligationsBean. ERROR: " + e.getMessage();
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
			bind(ps, values);
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}

	private static void bind(PreparedStatement ps, Object... values) throws SQLException {
		for (int i = 0; i < values.length; i++) {
			ps.setObject(i + 1, values[i] instanceof Date ? new Timestamp(((Date) values[i]).getTime()) : values[i]);
		}
	}

	/** Sorts the list by the component name, descending when sortOrder is "DESC". */
	private static void sort(List<ViewCompData> list, String sortOrder) {
		Comparator<ViewCompData> byName = Comparator.comparing(v -> v.getCompName() == null ? "" : v.getCompName().toUpperCase());
		Collections.sort(list, "DESC".equalsIgnoreCase(sortOrder) ? byName.reversed() : byName);
	}

	// -------------------------------------------------------------------------------------
	// Obligation key info
	// -------------------------------------------------------------------------------------

	public ObligationKeyInfoData viewModifyObligation(final int tid, final int obligationId) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewModifyObligation", false, con -> readObligation(tid, con, obligationId));
	}

	private ObligationKeyInfoData readObligation(int tid, Connection con, int obligationId) throws Exception {
		ObligationKeyInfoData key = new ObligationKeyInfoData();
		ViewObligationsData o = key.getViewObligationsData();
		PreparedStatement ps = con.prepareStatement("SELECT O.*, RD.REPORT_NAME_NM, RD.REPORT_DEFINITION_CODE_CD, E.ENTITY_CODE_CD, E.ENTITY_NM, "
				+ "K.KEY_VALUE_TX, PR.ROLE_NM PR_NM, PR.ROLE_CODE_CD PR_CD, SR.ROLE_NM SR_NM, SR.ROLE_CODE_CD SR_CD "
				+ "FROM TBL_WF_OBLIGATION O "
				+ "LEFT OUTER JOIN TBL_REPORT_DEFINITION RD ON RD.TID = O.TID AND RD.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID "
				+ "LEFT OUTER JOIN TBL_ENTITY E ON E.TID = O.TID AND E.ENTITY_ID = O.ENTITY_ID "
				+ "LEFT OUTER JOIN TBL_ENTITY_KEY_VALUES K ON K.TID = O.TID AND K.ENTITY_ID = O.ENTITY_ID AND K.ENTITY_ROW_ID = O.ENTITY_ROW_ID "
				+ "LEFT OUTER JOIN TBL_ROLE PR ON PR.TID = O.TID AND PR.ROLE_ID = O.PRODUCTION_OWNER_ROLE_ID "
				+ "LEFT OUTER JOIN TBL_ROLE SR ON SR.TID = O.TID AND SR.ROLE_ID = O.SIGN_OFF_ROLE_ID "
				+ "WHERE O.TID = ? AND O.OBLIGATION_ID = ?");
		try {
			bind(ps, tid, obligationId);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				rs.close();
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Obligation " + obligationId + " not found", 8601);
			}
			o.setCompId(obligationId);
			o.setObligationID(obligationId);
			o.setCompName(rs.getString("OBLIGATION_NM"));
			o.setObligationName(rs.getString("OBLIGATION_NM"));
			o.setReportDefnID(rs.getInt("REPORT_DEFINITION_ID"));
			o.setReportDefnName(rs.getString("REPORT_NAME_NM"));
			o.setReportDefnCode(rs.getString("REPORT_DEFINITION_CODE_CD"));
			o.setNotes(rs.getString("NOTE_TX"));
			o.setInstructions(rs.getString("INSTRUCTIONS_TX"));
			o.setRequiredBy(rs.getString("REQUIREDBY_FORMULA_NM"));
			o.setContentFilterID(rs.getInt("CONTENT_FILTER_ID"));
			WorkFlowEntityData primary = new WorkFlowEntityData();
			primary.setCompId(rs.getInt("ENTITY_ID"));
			primary.setCompCode(rs.getString("ENTITY_CODE_CD"));
			primary.setCompName(rs.getString("ENTITY_NM"));
			primary.setEntityRowID(rs.getInt("ENTITY_ROW_ID"));
			primary.setEntityValue(rs.getString("KEY_VALUE_TX"));
			o.setPrimaryEntity(primary);
			key.setObligationName(rs.getString("OBLIGATION_NM"));
			key.setNotes(rs.getString("NOTE_TX"));
			key.setInstructions(rs.getString("INSTRUCTIONS_TX"));
			key.setReqByFormula(rs.getString("REQUIREDBY_FORMULA_NM"));
			key.setContentFilterId(rs.getInt("CONTENT_FILTER_ID"));
			key.setProductionOwnerRoleID(rs.getInt("PRODUCTION_OWNER_ROLE_ID"));
			key.setProductionOwnerRoleName(rs.getString("PR_NM"));
			key.setProductionOwnerRoleCode(rs.getString("PR_CD"));
			key.setSignOffRoleID(rs.getInt("SIGN_OFF_ROLE_ID"));
			key.setSignOffRoleName(rs.getString("SR_NM"));
			key.setSignOffRoleCode(rs.getString("SR_CD"));
			key.setSignOffRoleReqdFlg(rs.getInt("SIGN_OFF_ROLE_REQD_FLG"));
			key.setLockedCount(rs.getInt("LOCKCOUNT"));
			key.setLockCount(rs.getInt("LOCKCOUNT"));
			rs.close();
		} finally {
			ps.close();
		}
		ps = con.prepareStatement("SELECT OBLIGATION_OUTPUT_ID, OUTPUT_FORMAT_CD, SIGN_OFF_TYPE_CD, DELIVERY_METHOD_CD, DELIVERY_PROPERTIES_TX "
				+ "FROM TBL_WF_OBLIGATION_OUTPUT WHERE TID = ? AND OBLIGATION_ID = ? ORDER BY OBLIGATION_OUTPUT_ID");
		try {
			bind(ps, tid, obligationId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				o.addObligationOutputEntryData(new ObligationOutputEntryData(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4),
						rs.getString(5)));
			}
			rs.close();
		} finally {
			ps.close();
		}
		ps = con.prepareStatement("SELECT V.ENTITY_ID, E.ENTITY_CODE_CD, E.ENTITY_NM, V.ENTITY_ROW_ID, K.KEY_VALUE_TX "
				+ "FROM TBL_WF_OBLIGATION_ENTITY_VALUE V JOIN TBL_ENTITY E ON E.TID = V.TID AND E.ENTITY_ID = V.ENTITY_ID "
				+ "LEFT OUTER JOIN TBL_ENTITY_KEY_VALUES K ON K.TID = V.TID AND K.ENTITY_ID = V.ENTITY_ID AND K.ENTITY_ROW_ID = V.ENTITY_ROW_ID "
				+ "WHERE V.TID = ? AND V.OBLIGATION_ID = ? ORDER BY V.ENTITY_ID");
		try {
			bind(ps, tid, obligationId);
			ResultSet rs = ps.executeQuery();
			ArrayList<ViewCompData> entities = new ArrayList<ViewCompData>();
			while (rs.next()) {
				WorkFlowEntityData e = new WorkFlowEntityData();
				e.setCompId(rs.getInt(1));
				e.setCompCode(rs.getString(2));
				e.setCompName(rs.getString(3));
				e.setEntityRowID(rs.getInt(4));
				e.setEntityValue(rs.getString(5));
				entities.add(e);
			}
			rs.close();
			ViewCompListData entityLD = new ViewCompListData();
			entityLD.setComponents(entities);
			o.setEntityListData(entityLD);
		} finally {
			ps.close();
		}
		return key;
	}

	/**
	 * Creates the obligation with the next TBL_WF_OBLIGATION id, its outputs and further entity
	 * rows, and returns it as stored.
	 */
	public ObligationKeyInfoData createObligation(final int tid, final ObligationKeyInfoData keyInfoData)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "createObligation", true, con -> {
			int obligationId = new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_OBLIGATION").intValue();
			update(con, "INSERT INTO TBL_WF_OBLIGATION (OBLIGATION_ID, TID, LOCKCOUNT) VALUES (?, ?, 0)", obligationId, tid);
			storeObligation(tid, con, obligationId, keyInfoData, 0);
			return readObligation(tid, con, obligationId);
		});
	}

	/** Stores the edited obligation (optimistic lock count) and returns it as stored. */
	public ObligationKeyInfoData modifyObligation(final int tid, final ObligationKeyInfoData data)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "modifyObligation", true, con -> {
			int obligationId = data.getViewObligationsData().getObligationID();
			ObligationKeyInfoData stored = readObligation(tid, con, obligationId);
			if (stored.getLockedCount() != data.getLockedCount()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record Already Modified", 9);
			}
			storeObligation(tid, con, obligationId, data, data.getLockedCount() + 1);
			return readObligation(tid, con, obligationId);
		});
	}

	private void storeObligation(int tid, Connection con, int obligationId, ObligationKeyInfoData key, int lockCount) throws Exception {
		ViewObligationsData o = key.getViewObligationsData();
		WorkFlowEntityData primary = o.getPrimaryEntity();
		String name = key.getObligationName() != null ? key.getObligationName() : o.getObligationName();
		update(con, "UPDATE TBL_WF_OBLIGATION SET MODIFIEDBY_ID = ?, UPT_DT = ?, LOCKCOUNT = ?, CONTENT_FILTER_ID = ?, ENTITY_ID = ?, "
				+ "ENTITY_ROW_ID = ?, INSTRUCTIONS_TX = ?, NOTE_TX = ?, OBLIGATION_NM = ?, PRODUCTION_OWNER_ROLE_ID = ?, REPORT_DEFINITION_ID = ?, "
				+ "REQUIREDBY_FORMULA_NM = ?, SIGN_OFF_ROLE_ID = ?, SIGN_OFF_ROLE_REQD_FLG = ? WHERE TID = ? AND OBLIGATION_ID = ?",
				key.getUserId(), new Date(), lockCount, key.getContentFilterId() > 0 ? key.getContentFilterId() : o.getContentFilterID(),
				primary == null ? 0 : primary.getCompId(), primary == null ? 0 : primary.getEntityRowID(),
				key.getInstructions() != null ? key.getInstructions() : o.getInstructions(), key.getNotes() != null ? key.getNotes() : o.getNotes(),
				name, key.getProductionOwnerRoleID(), o.getReportDefnID(),
				key.getReqByFormula() != null ? key.getReqByFormula() : o.getRequiredBy(), key.getSignOffRoleID(), key.getSignOffRoleReqdFlg(),
				tid, obligationId);
		if (o.getObligationOutputEntryDataList() != null) {
			List<Integer> kept = new ArrayList<Integer>();
			for (ObligationOutputEntryData out : o.getObligationOutputEntryDataList()) {
				int outputId = out.getOutputId();
				if (outputId > 0 && update(con, "UPDATE TBL_WF_OBLIGATION_OUTPUT SET OUTPUT_FORMAT_CD = ?, SIGN_OFF_TYPE_CD = ?, DELIVERY_METHOD_CD = ?, "
						+ "DELIVERY_PROPERTIES_TX = ? WHERE TID = ? AND OBLIGATION_ID = ? AND OBLIGATION_OUTPUT_ID = ?", out.getOutputFormat(),
						out.getSignOffType(), out.getDeliveryMethod(), out.getDeliveryProperties(), tid, obligationId, outputId) > 0) {
					kept.add(outputId);
					continue;
				}
				outputId = new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey("TBL_WF_OBLIGATION_OUTPUT").intValue();
				out.setOutputId(outputId);
				update(con, "INSERT INTO TBL_WF_OBLIGATION_OUTPUT (OBLIGATION_OUTPUT_ID, TID, DELIVERY_METHOD_CD, DELIVERY_PROPERTIES_TX, OBLIGATION_ID, "
						+ "OUTPUT_FORMAT_CD, SIGN_OFF_TYPE_CD) VALUES (?, ?, ?, ?, ?, ?, ?)", outputId, tid, out.getDeliveryMethod(),
						out.getDeliveryProperties(), obligationId, out.getOutputFormat(), out.getSignOffType());
				kept.add(outputId);
			}
			PreparedStatement ps = con.prepareStatement("SELECT OBLIGATION_OUTPUT_ID FROM TBL_WF_OBLIGATION_OUTPUT WHERE TID = ? AND OBLIGATION_ID = ?");
			List<Integer> dropped = new ArrayList<Integer>();
			try {
				bind(ps, tid, obligationId);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					if (!kept.contains(rs.getInt(1))) {
						dropped.add(rs.getInt(1));
					}
				}
				rs.close();
			} finally {
				ps.close();
			}
			for (Integer outputId : dropped) {
				update(con, "DELETE FROM TBL_WF_PACKAGE_OBLIGATION WHERE TID = ? AND OBLIGATION_OUTPUT_ID = ?", tid, outputId);
				update(con, "DELETE FROM TBL_WF_OBLIGATION_OUTPUT WHERE TID = ? AND OBLIGATION_OUTPUT_ID = ?", tid, outputId);
			}
		}
		if (o.getEntityListData() != null && o.getEntityListData().getComponents() != null) {
			update(con, "DELETE FROM TBL_WF_OBLIGATION_ENTITY_VALUE WHERE TID = ? AND OBLIGATION_ID = ?", tid, obligationId);
			for (ViewCompData e : o.getEntityListData().getComponents()) {
				if (e instanceof WorkFlowEntityData && ((WorkFlowEntityData) e).getEntityRowID() > 0) {
					update(con, "INSERT INTO TBL_WF_OBLIGATION_ENTITY_VALUE (ENTITY_ID, ENTITY_ROW_ID, OBLIGATION_ID, TID) VALUES (?, ?, ?, ?)",
							e.getCompId(), ((WorkFlowEntityData) e).getEntityRowID(), obligationId, tid);
				}
			}
		}
	}

	/** The primary entity row of the obligation, with its key value. */
	public WorkFlowEntityData primaryEntity(final int tid, final int scheduleId, final int obligationId)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "primaryEntity", false, con -> readObligation(tid, con, obligationId).getViewObligationsData().getPrimaryEntity());
	}

	// -------------------------------------------------------------------------------------
	// Lists
	// -------------------------------------------------------------------------------------

	public ViewCompListData viewObligationsList(final int tid, final int userId, final int entityId, final int filterId)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewObligationsList", false, con -> new ViewObligationsDAO(con).getEntityRowObligations(tid, userId, entityId, filterId));
	}

	/**
	 * The obligations of the schedule, each with its status in the schedule, its report and
	 * required-by date; those whose name contains filter, sorted by name in sortOrder.
	 */
	public ViewCompListData viewSchedObligList(final int tid, final int scheduleId, final int userId, final String sortField,
			final String sortOrder, final String filter) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewSchedObligList", false, con -> {
			ArrayList<ViewCompData> list = new ArrayList<ViewCompData>();
			PreparedStatement ps = con.prepareStatement("SELECT O.OBLIGATION_ID, O.OBLIGATION_NM, O.REPORT_DEFINITION_ID, RD.REPORT_NAME_NM, "
					+ "SO.OBLIGATION_STATUS_CD, SO.REQUIRED_BY_DT, SO.REQUIREDBY_FORMULA_NM, O.NOTE_TX, O.INSTRUCTIONS_TX "
					+ "FROM TBL_WF_SCHEDULE_OBLIGATION SO JOIN TBL_WF_OBLIGATION O ON O.TID = SO.TID AND O.OBLIGATION_ID = SO.OBLIGATION_ID "
					+ "LEFT OUTER JOIN TBL_REPORT_DEFINITION RD ON RD.TID = O.TID AND RD.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID "
					+ "WHERE SO.TID = ? AND SO.SCHEDULE_ID = ?");
			try {
				bind(ps, tid, scheduleId);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					String name = rs.getString(2);
					if (filter != null && filter.length() > 0 && (name == null || !name.toUpperCase().contains(filter.toUpperCase()))) {
						continue;
					}
					ViewObligationsData o = new ViewObligationsData();
					o.setCompId(rs.getInt(1));
					o.setObligationID(rs.getInt(1));
					o.setCompName(name);
					o.setObligationName(name);
					o.setReportDefnID(rs.getInt(3));
					o.setReportDefnName(rs.getString(4));
					o.setCompCode(String.valueOf(rs.getInt(5)));
					o.setGeneral1(WFUtility.getObligationStatusDesc(String.valueOf(rs.getInt(5))));
					o.setObligationDate(rs.getTimestamp(6) == null ? null : rs.getTimestamp(6).toString());
					o.setRequiredBy(rs.getString(7));
					o.setNotes(rs.getString(8));
					o.setInstructions(rs.getString(9));
					list.add(o);
				}
				rs.close();
			} finally {
				ps.close();
			}
			sort(list, sortOrder);
			ViewCompListData result = new ViewCompListData();
			result.setComponents(list);
			return result;
		});
	}

	public ViewCompListData viewSchedDefnObligList(final int tid, final int iScheduleId, final int userId, final String sortField,
			final String sortOrder) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewSchedDefnObligList", false, con -> {
			ViewCompListData result = new ViewObligationsDAO(con).getSchedDefnObligList(tid, userId, iScheduleId, false, null, null);
			List<ViewCompData> list = new ArrayList<ViewCompData>(result.getComponents());
			sort(list, sortOrder);
			result.setComponents(new ArrayList<ViewCompData>(list));
			return result;
		});
	}

	private static String outputIds(Connection con, int tid, int schedDefnId) throws SQLException {
		StringBuilder ids = new StringBuilder();
		PreparedStatement ps = con.prepareStatement("SELECT OO.OBLIGATION_OUTPUT_ID FROM TBL_WF_SCHEDULE_DEF_OBLIGATION DO, TBL_WF_OBLIGATION_OUTPUT OO "
				+ "WHERE DO.TID = ? AND DO.SCHEDULE_DEFINITION_ID = ? AND OO.TID = DO.TID AND OO.OBLIGATION_ID = DO.OBLIGATION_ID "
				+ "ORDER BY OO.OBLIGATION_OUTPUT_ID");
		try {
			bind(ps, tid, schedDefnId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ids.append(ids.length() > 0 ? "," : "").append(rs.getInt(1));
			}
			rs.close();
		} finally {
			ps.close();
		}
		return ids.toString();
	}

	/** The outputs of the definition's obligations (only those delivered by package when packagesOnly). */
	public ViewCompListData viewSchedDefnObligOutputList(final int tid, final int schedDefnId, final boolean packagesOnly, final String sortField)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewSchedDefnObligOutputList", false, con -> {
			String ids = outputIds(con, tid, schedDefnId);
			if (ids.length() == 0) {
				return new ViewCompListData();
			}
			ViewCompListData result = new ViewObligationsDAO(con).getSchedDefnObligOutputList(tid, 0, packagesOnly, ids);
			List<ViewCompData> list = new ArrayList<ViewCompData>(result.getComponents());
			sort(list, "ASC");
			result.setComponents(new ArrayList<ViewCompData>(list));
			return result;
		});
	}

	/**
	 * The obligation output ids of the package of the definition, ordered by the obligation name
	 * ("name") or the output format, in sortOrder.
	 */
	public List<Integer> getPackageObligationOuputIds(final int tid, final int packageId, final int schedDefnId, final String sortField,
			final String sortOrder) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "getPackageObligationOuputIds", false, con -> {
			String order = ("name".equalsIgnoreCase(sortField) ? "O.OBLIGATION_NM" : "OO.OUTPUT_FORMAT_CD")
					+ ("DESC".equalsIgnoreCase(sortOrder) ? " DESC" : " ASC");
			List<Integer> ids = new ArrayList<Integer>();
			PreparedStatement ps = con.prepareStatement("SELECT PO.OBLIGATION_OUTPUT_ID FROM TBL_WF_PACKAGE_OBLIGATION PO, TBL_WF_PACKAGE_DEFINITION PD, "
					+ "TBL_WF_OBLIGATION_OUTPUT OO, TBL_WF_OBLIGATION O WHERE PO.TID = ? AND PO.PACKAGE_DEFINITION_ID = ? AND PD.TID = PO.TID "
					+ "AND PD.PACKAGE_DEFINITION_ID = PO.PACKAGE_DEFINITION_ID AND PD.SCHEDULE_DEFINITION_ID = ? AND OO.TID = PO.TID "
					+ "AND OO.OBLIGATION_OUTPUT_ID = PO.OBLIGATION_OUTPUT_ID AND O.TID = OO.TID AND O.OBLIGATION_ID = OO.OBLIGATION_ID "
					+ "ORDER BY " + order + ", PO.OBLIGATION_OUTPUT_ID");
			try {
				bind(ps, tid, packageId, schedDefnId);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					ids.add(rs.getInt(1));
				}
				rs.close();
			} finally {
				ps.close();
			}
			return ids;
		});
	}

	/** Deletes the selected obligations of the list with everything hanging off them. */
	public ViewCompListData deleteObligation(final int tid, final ViewCompListData obligationList) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "deleteObligation", true, con -> {
			new ViewObligationsDAO(con).removeByCriteria(tid, obligationList);
			return obligationList;
		});
	}

	/** The report definitions the user of obligation (getUserId) may pick, as the entity list of the result. */
	public ViewObligationsData getObligationRd(final int tid, final WorkFlowEntityData obligation) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getObligationRd", false, con -> {
			ViewObligationsData result = new ViewObligationsData();
			result.setEntityListData(new ViewRdDAO(con).findByCriteria(tid, obligation));
			return result;
		});
	}

	/**
	 * The entities of the report definition whose id is data's comp id, as the entity list of the
	 * result's obligation data.
	 */
	public ObligationKeyInfoData getRDEntityInfo(final int tid, final ViewCompData data) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getRDEntityInfo", false, con -> {
			ObligationKeyInfoData key = new ObligationKeyInfoData();
			ArrayList<ViewCompData> entities = new ArrayList<ViewCompData>();
			PreparedStatement ps = con.prepareStatement("SELECT DISTINCT E.ENTITY_ID, E.ENTITY_CODE_CD, E.ENTITY_NM, E.PRIMARY_ENTITY_FG "
					+ "FROM TBL_REPORT_ENTITY RE, TBL_ENTITY E WHERE RE.TID = ? AND RE.REPORT_DEFINITION_ID = ? AND E.TID = RE.TID "
					+ "AND E.ENTITY_ID = RE.ENTITY_ID ORDER BY E.ENTITY_ID");
			try {
				bind(ps, tid, data.getCompId());
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					WorkFlowEntityData e = new WorkFlowEntityData();
					e.setCompId(rs.getInt(1));
					e.setCompCode(rs.getString(2));
					e.setCompName(rs.getString(3));
					e.setEntityType(rs.getInt(4));
					entities.add(e);
				}
				rs.close();
			} finally {
				ps.close();
			}
			ViewCompListData entityLD = new ViewCompListData();
			entityLD.setComponents(entities);
			key.getViewObligationsData().setReportDefnID(data.getCompId());
			key.getViewObligationsData().setEntityListData(entityLD);
			return key;
		});
	}

	public ArrayList<ViewDataEntityInfo> insertEntityValues(final int tid, final ArrayList<ViewDataEntityInfo> entityValues)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "insertEntityValues", true, con -> new ArrayList<ViewDataEntityInfo>(new ViewTypedInEntityValueDAO(con).findByCriteria(tid, entityValues)));
	}

	public String getObligationDeliveryOptions(final int tid, final int obligationId) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getObligationDeliveryOptions", false, con -> new ScheduleObligationTableDAO(con).getObligationDeliveryOptions(tid, obligationId));
	}

	public List<Integer> getEntityObligationIds(final int tid, final int entityId) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getEntityObligationIds", false, con -> new ViewObligationsDAO(con).getEntityObligationIds(tid, entityId));
	}

	// -------------------------------------------------------------------------------------
	// Process control
	// -------------------------------------------------------------------------------------

	public ViewCompListData getReportObligationTotals(final int tid, final ProcessControlQueryData queryData)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "getReportObligationTotals", false, con -> new ProcessControlDAO(con).getReportObligationTotals(tid, queryData));
	}

	public ProcessControlDataList getReportList(final int tid, final ProcessControlQueryData queryData) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "getReportList", false, con -> new ProcessControlDAO(con).getReportList(tid, queryData));
	}

	public String getScheduleObligationPrimaryEntities(final int tid, final ProcessControlQueryData queryData)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "getScheduleObligationPrimaryEntities", false, con -> new ProcessControlDAO(con).getScheduleObligationPrimaryEntities(tid, queryData));
	}

	public ProcessControlDataList getObligationsList(final int tid, final ProcessControlQueryData queryData) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "getObligationsList", false, con -> new ProcessControlDAO(con).getObligationsList(tid, queryData));
	}

	/**
	 * The key fields of the entities reachable from the obligations of the active schedules that
	 * the user may see; the interface calls the user id argument obligationId.
	 */
	public Map<Integer, ArrayList<EntityFieldData>> getAvailableEntities(final int tid, final int userId)
			throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getAvailableEntities", false, con -> new ProcessControlDAO(con).getAvailableEntities(tid, userId));
	}

	public Set<String> getDateKeyEntityList(final int tid) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getDateKeyEntityList", false, con -> new ProcessControlDAO(con).getDateKeyEntityList(tid));
	}
}

/*
 * The schedule definition session bean behind ScheduleDefn: the list of definitions, their
 * creation, view, edit and delete with their entities, role permissions, obligations and packaging
 * definitions (a package's destination is kept as PackagingDefinitionHelper XML), the schedule
 * groups, the default primary entity for a new definition, and the tagged definitions for a
 * release-tag export. Every method takes a connection from ConnectionManager, commits or rolls
 * back, and closes it.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.util.CompRoleData;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ScheduleDefinitionObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.wf.biz.data.PackageDefinition;
import com.tordanor.vrs.wf.biz.data.PackagingDefinitions;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleDefnData;
import com.tordanor.vrs.wf.biz.data.ViewObligationsData;
import com.tordanor.vrs.wf.biz.db.SchDefnGetDateDAO;
import com.tordanor.vrs.wf.biz.db.ScheduleGroupDAO;
import com.tordanor.vrs.wf.util.PackagingDefinitionHelper;
import com.tordanor.vrs.wf.util.WfConstants;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScheduleDefnBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(ScheduleDefnBean.class);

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
			String msg = VRMUtility.getTenancyPrefix(tid) + "Exception in " + method + "() of ScheduleDefnBean. ERROR: " + e.getMessage();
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

	private static int nextId(Connection con, String table) throws VermilionNonFatalException, VermilionFatalException {
		return new VRSDBKeyGeneratorTableDAO(con).findByPrimaryKey(table).intValue();
	}

	private static int flag(Boolean b) {
		return b != null && b.booleanValue() ? 1 : 0;
	}

	// -------------------------------------------------------------------------------------
	// Lists and views
	// -------------------------------------------------------------------------------------

	private static final String DEFN_SELECT = "SELECT SD.*, R.ROLE_NM, R.ROLE_CODE_CD, "
			+ "(SELECT COUNT(*) FROM TBL_WF_SCHEDULE_DEF_OBLIGATION DO WHERE DO.TID = SD.TID "
			+ "AND DO.SCHEDULE_DEFINITION_ID = SD.SCHEDULE_DEFINITION_ID) AS OBLIGATION_COUNT "
			+ "FROM TBL_WF_SCHEDULE_DEFINITION SD LEFT OUTER JOIN TBL_ROLE R ON R.TID = SD.TID AND R.ROLE_ID = SD.DEFINITION_OWNER_ROLE_ID "
			+ "WHERE SD.TID = ? ";

	private static ScheduleDefnData readDefn(ResultSet rs) throws SQLException {
		ScheduleDefnData d = new ScheduleDefnData();
		d.setCompId(rs.getInt("SCHEDULE_DEFINITION_ID"));
		d.setScheduleDefnID(rs.getInt("SCHEDULE_DEFINITION_ID"));
		d.setCompName(rs.getString("DEFINITION_NAME_NM"));
		d.setScheduleDefnName(rs.getString("DEFINITION_NAME_NM"));
		d.setCompCode(rs.getString("DEFINITION_CODE_CD"));
		d.setScheduleDefnCode(rs.getString("DEFINITION_CODE_CD"));
		d.setNotes(rs.getString("DEFINITION_NOTES_TX"));
		d.setScheduleOwnerRoleID(rs.getInt("DEFINITION_OWNER_ROLE_ID"));
		d.setScheduleOwnerRoleName(rs.getString("ROLE_NM"));
		CompRoleData owner = new CompRoleData();
		owner.setRoleId(rs.getInt("DEFINITION_OWNER_ROLE_ID"));
		owner.setRoleName(rs.getString("ROLE_NM"));
		owner.setRoleCode(rs.getString("ROLE_CODE_CD"));
		d.setRoleData(owner);
		d.setBusinessCalendar(rs.getString("BUSINESS_CALENDAR_NM"));
		d.setScheduleGroup(rs.getString("SCHEDULE_GROUP_NM"));
		d.setScheduleType(rs.getString("SCHEDULE_TYPE"));
		d.setIsMonthEndReport(rs.getInt("MONTH_END_REPORT") != 0);
		d.setIsAutoClose(rs.getInt("AUTO_CLOSE_WHEN_FINISHED") != 0);
		d.setStartTime(rs.getTimestamp("START_TIME"));
		d.setRepeatFrequency(rs.getString("REPEAT_FREQUENCY"));
		d.setFromDate(rs.getTimestamp("FROM_DATE"));
		d.setIsBusinessDaysOnly(Boolean.valueOf(rs.getInt("BUSINESS_DAYS_ONLY") != 0));
		d.setManualTaskAction(rs.getInt("MANUAL_TASK_ACTION"));
		d.setTaskGroupingFlag(rs.getInt("GROUP_TASKS_FG") != 0);
		d.setEscalationRules(rs.getLong("ESCALATION_RULES_NUM"));
		d.setReleaseTag(rs.getString("RELEASE_TAG_NM"));
		d.setLockCount(rs.getInt("LOCKCOUNT"));
		d.setNoOfObligations(rs.getInt("OBLIGATION_COUNT"));
		return d;
	}

	/**
	 * The schedule definitions of the tenancy by name; limited to one schedule group when data
	 * names one.
	 */
	public ViewCompListData viewScheduleDefnList(final int tid, final ScheduleDefnData data) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewScheduleDefnList", false, con -> {
			boolean byGroup = data != null && data.getScheduleGroup() != null && data.getScheduleGroup().length() > 0;
			PreparedStatement ps = con.prepareStatement(DEFN_SELECT + (byGroup ? "AND SD.SCHEDULE_GROUP_NM = ? " : "") + "ORDER BY SD.DEFINITION_NAME_NM");
			ArrayList<ViewCompData> list = new ArrayList<ViewCompData>();
			try {
				ps.setInt(1, tid);
				if (byGroup) {
					ps.setString(2, data.getScheduleGroup());
				}
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					list.add(readDefn(rs));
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

	/**
	 * The definition whose id is in data's ScheduleDefnData, with its entities, permissions,
	 * obligations and the running and active schedule flags; packagesIncluded also tells whether
	 * it has packaging definitions.
	 */
	public SchDefnKeyInfoData viewModifySchDefn(final int tid, final SchDefnKeyInfoData data, final boolean packagesIncluded)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewModifySchDefn", false, con -> readKeyInfo(tid, con, data.getSchDefnData().getScheduleDefnID(), packagesIncluded));
	}

	private SchDefnKeyInfoData readKeyInfo(int tid, Connection con, int defnId, boolean packagesIncluded) throws Exception {
		SchDefnKeyInfoData key = new SchDefnKeyInfoData();
		PreparedStatement ps = con.prepareStatement(DEFN_SELECT + "AND SD.SCHEDULE_DEFINITION_ID = ?");
		try {
			bind(ps, tid, defnId);
			ResultSet rs = ps.executeQuery();
			if (!rs.next()) {
				rs.close();
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Schedule definition " + defnId + " not found", 8601);
			}
			ScheduleDefnData d = readDefn(rs);
			key.setSchDefnData(d);
			key.setNotes(d.getNotes());
			key.setGenerationClass(rs.getString("GENERATION_CLASS"));
			key.setLockCount(d.getLockCount());
			rs.close();
		} finally {
			ps.close();
		}
		ViewCompListData entityLD = new ViewCompListData();
		entityLD.setComponents(list(con, "SELECT E.ENTITY_ID, E.ENTITY_CODE_CD, E.ENTITY_NM FROM TBL_WF_SCHEDULE_DEF_ENTITY DE, TBL_ENTITY E "
				+ "WHERE DE.TID = ? AND DE.SCHEDULE_DEFINITION_ID = ? AND E.TID = DE.TID AND E.ENTITY_ID = DE.ENTITY_ID ORDER BY E.ENTITY_ID", tid, defnId));
		key.getSchDefnData().setEntityLD(entityLD);
		ViewCompListData roleLD = new ViewCompListData();
		ArrayList<ViewCompData> roles = list(con, "SELECT R.ROLE_ID, R.ROLE_CODE_CD, R.ROLE_NM, P.SCHEDULE_DEF_PERMISSION FROM TBL_WF_SCHEDULE_DEF_PERMISSION P, "
				+ "TBL_ROLE R WHERE P.TID = ? AND P.SCHEDULE_DEFINITION_ID = ? AND R.TID = P.TID AND R.ROLE_ID = P.ROLE_ID ORDER BY R.ROLE_ID", tid, defnId);
		roleLD.setComponents(roles);
		key.setRoleLD(roleLD);
		List<CompRoleData> permissions = new ArrayList<CompRoleData>();
		for (ViewCompData r : roles) {
			CompRoleData c = new CompRoleData();
			c.setRoleId(r.getCompId());
			c.setRoleCode(r.getCompCode());
			c.setRoleName(r.getCompName());
			c.setPermission(r.getPermission());
			permissions.add(c);
		}
		key.getSchDefnData().setPermissionsList(permissions);
		ArrayList<ViewCompData> obligations = new ArrayList<ViewCompData>();
		ps = con.prepareStatement("SELECT O.OBLIGATION_ID, O.OBLIGATION_NM, O.REPORT_DEFINITION_ID, O.REQUIREDBY_FORMULA_NM "
				+ "FROM TBL_WF_SCHEDULE_DEF_OBLIGATION DO, TBL_WF_OBLIGATION O WHERE DO.TID = ? AND DO.SCHEDULE_DEFINITION_ID = ? "
				+ "AND O.TID = DO.TID AND O.OBLIGATION_ID = DO.OBLIGATION_ID ORDER BY O.OBLIGATION_ID");
		try {
			bind(ps, tid, defnId);
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				ViewObligationsData o = new ViewObligationsData();
				o.setCompId(rs.getInt(1));
				o.setObligationID(rs.getInt(1));
				o.setCompName(rs.getString(2));
				o.setObligationName(rs.getString(2));
				o.setReportDefnID(rs.getInt(3));
				o.setRequiredBy(rs.getString(4));
				obligations.add(o);
			}
			rs.close();
		} finally {
			ps.close();
		}
		ViewCompListData obligationLD = new ViewCompListData();
		obligationLD.setComponents(obligations);
		key.setObligationLD(obligationLD);
		key.setRunningSchedulesFlag(count(con, "SELECT COUNT(*) FROM TBL_WF_SCHEDULE WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ? "
				+ "AND SCHEDULE_STATUS_CD = 2", tid, defnId) > 0);
		key.setActiveSchedulesFlag(count(con, "SELECT COUNT(*) FROM TBL_WF_SCHEDULE WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ? "
				+ "AND SCHEDULE_STATUS_CD IN (1, 2, 4, 7)", tid, defnId) > 0);
		if (packagesIncluded) {
			key.setPackagingDefinedFlag(count(con, "SELECT COUNT(*) FROM TBL_WF_PACKAGE_DEFINITION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?",
					tid, defnId) > 0);
		}
		return key;
	}

	/** Rows of (id, code, name[, permission]) as ViewCompData. */
	private static ArrayList<ViewCompData> list(Connection con, String sql, Object... values) throws SQLException {
		ArrayList<ViewCompData> list = new ArrayList<ViewCompData>();
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			bind(ps, values);
			ResultSet rs = ps.executeQuery();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				ViewCompData v = new ViewCompData(rs.getInt(1));
				v.setCompCode(rs.getString(2));
				v.setCompName(rs.getString(3));
				if (columns > 3) {
					v.setPermission(rs.getInt(4));
				}
				list.add(v);
			}
			rs.close();
		} finally {
			ps.close();
		}
		return list;
	}

	private static int count(Connection con, String sql, Object... values) throws SQLException {
		PreparedStatement ps = con.prepareStatement(sql);
		try {
			bind(ps, values);
			ResultSet rs = ps.executeQuery();
			int n = rs.next() ? rs.getInt(1) : 0;
			rs.close();
			return n;
		} finally {
			ps.close();
		}
	}

	public ViewCompData viewCreateSchDefDate(final int tid) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "viewCreateSchDefDate", false, con -> new SchDefnGetDateDAO(con).findByCriteria(tid));
	}

	public ViewCompListData getSchGroupList(final int tid, final Object keyObject) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "getSchGroupList", false, con -> new ScheduleGroupDAO(con).findByCriteria(tid, keyObject));
	}

	public Set<Integer> getSchedDefnObligIdList(final int tid, final int schedDefnId) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getSchedDefnObligIdList", false, con -> {
			Set<Integer> ids = new LinkedHashSet<Integer>();
			for (ViewCompData v : list(con, "SELECT OBLIGATION_ID, NULL, NULL FROM TBL_WF_SCHEDULE_DEF_OBLIGATION WHERE TID = ? "
					+ "AND SCHEDULE_DEFINITION_ID = ? ORDER BY OBLIGATION_ID", tid, schedDefnId)) {
				ids.add(v.getCompId());
			}
			return ids;
		});
	}

	// -------------------------------------------------------------------------------------
	// Create, modify, delete
	// -------------------------------------------------------------------------------------

	/**
	 * Creates the definition with its entities, permissions, obligations and packaging
	 * definitions and returns it as stored.
	 */
	public SchDefnKeyInfoData createSchDefn(final int tid, final SchDefnKeyInfoData keyInfoData, final PackagingDefinitions packagingDefinitions)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "createSchDefn", true, con -> {
			ScheduleDefnData d = keyInfoData.getSchDefnData();
			int defnId = nextId(con, "TBL_WF_SCHEDULE_DEFINITION");
			update(con, "INSERT INTO TBL_WF_SCHEDULE_DEFINITION (SCHEDULE_DEFINITION_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (?, ?, ?, ?, 0)", defnId, tid, keyInfoData.getUserId(), new Date());
			storeDefinition(tid, con, defnId, keyInfoData, packagingDefinitions, 0);
			d.setScheduleDefnID(defnId);
			return readKeyInfo(tid, con, defnId, true);
		});
	}

	/** Stores the edited definition (optimistic lock count) and returns it as stored. */
	public SchDefnKeyInfoData modifySchDefn(final int tid, final SchDefnKeyInfoData schDefn, final PackagingDefinitions packagingDefinitions)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "modifySchDefn", true, con -> {
			int defnId = schDefn.getSchDefnData().getScheduleDefnID();
			int stored = count(con, "SELECT LOCKCOUNT FROM TBL_WF_SCHEDULE_DEFINITION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?", tid, defnId);
			if (stored != schDefn.getLockCount()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Record Already Modified", 9);
			}
			storeDefinition(tid, con, defnId, schDefn, packagingDefinitions, schDefn.getLockCount() + 1);
			return readKeyInfo(tid, con, defnId, true);
		});
	}

	private void storeDefinition(int tid, Connection con, int defnId, SchDefnKeyInfoData key, PackagingDefinitions packaging, int lockCount)
			throws Exception {
		ScheduleDefnData d = key.getSchDefnData();
		int ownerRoleId = d.getScheduleOwnerRoleID() > 0 ? d.getScheduleOwnerRoleID() : d.getRoleData() == null ? 0 : d.getRoleData().getRoleId();
		String generationClass = key.getGenerationClass();
		if (generationClass == null || !generationClass.startsWith("com.tordanor.vrs.wf.")) {
			generationClass = WfConstants.WF_GEN_PROCESSOR_DEFAULT;
		}
		update(con, "UPDATE TBL_WF_SCHEDULE_DEFINITION SET MODIFIEDBY_ID = ?, UPT_DT = ?, LOCKCOUNT = ?, AUTO_CLOSE_WHEN_FINISHED = ?, "
				+ "BUSINESS_CALENDAR_NM = ?, BUSINESS_DAYS_ONLY = ?, DEFINITION_CODE_CD = ?, DEFINITION_NAME_NM = ?, DEFINITION_NOTES_TX = ?, "
				+ "DEFINITION_OWNER_ROLE_ID = ?, ESCALATION_RULES_NUM = ?, FROM_DATE = ?, GENERATION_CLASS = ?, GROUP_TASKS_FG = ?, "
				+ "MANUAL_TASK_ACTION = ?, MONTH_END_REPORT = ?, RELEASE_TAG_NM = ?, REPEAT_FREQUENCY = ?, SCHEDULE_GROUP_NM = ?, "
				+ "SCHEDULE_TYPE = ?, START_TIME = ? WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?",
				key.getUserId(), new Date(), lockCount, d.getIsAutoClose() ? 1 : 0, d.getBusinessCalendar(), flag(d.getIsBusinessDaysOnly()),
				d.getScheduleDefnCode(), d.getScheduleDefnName(), key.getNotes() != null ? key.getNotes() : d.getNotes(), ownerRoleId,
				d.getEscalationRules(), d.getFromDate(), generationClass, d.getTaskGroupingFlag() ? 1 : 0, d.getManualTaskAction(),
				d.getIsMonthEndReport() ? 1 : 0, d.getReleaseTag(), d.getRepeatFrequency(), d.getScheduleGroup(),
				d.getScheduleType() == null ? WfConstants.SCHEDULE_TYPE_MANUAL : d.getScheduleType(), d.getStartTime(), tid, defnId);
		if (d.getEntityLD() != null && d.getEntityLD().getComponents() != null) {
			update(con, "DELETE FROM TBL_WF_SCHEDULE_DEF_ENTITY WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?", tid, defnId);
			for (ViewCompData e : d.getEntityLD().getComponents()) {
				update(con, "INSERT INTO TBL_WF_SCHEDULE_DEF_ENTITY (ENTITY_ID, SCHEDULE_DEFINITION_ID, TID) VALUES (?, ?, ?)", e.getCompId(), defnId, tid);
			}
		}
		if (d.getPermissionsList() != null && !d.getPermissionsList().isEmpty()) {
			update(con, "DELETE FROM TBL_WF_SCHEDULE_DEF_PERMISSION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?", tid, defnId);
			for (CompRoleData r : d.getPermissionsList()) {
				update(con, "INSERT INTO TBL_WF_SCHEDULE_DEF_PERMISSION (ROLE_ID, SCHEDULE_DEFINITION_ID, TID, SCHEDULE_DEF_PERMISSION) "
						+ "VALUES (?, ?, ?, ?)", r.getRoleId(), defnId, tid, r.getPermission());
			}
		}
		if (key.isUseObligationDeltasWhenPersisting()) {
			for (int id : ids(key.getRemoveObligationIds())) {
				update(con, "DELETE FROM TBL_WF_SCHEDULE_DEF_OBLIGATION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ? AND OBLIGATION_ID = ?", tid, defnId, id);
			}
			for (int id : ids(key.getAddObligationIds())) {
				update(con, "INSERT INTO TBL_WF_SCHEDULE_DEF_OBLIGATION (OBLIGATION_ID, SCHEDULE_DEFINITION_ID, TID) SELECT ?, ?, ? FROM DUAL "
						+ "WHERE NOT EXISTS (SELECT 1 FROM TBL_WF_SCHEDULE_DEF_OBLIGATION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ? AND OBLIGATION_ID = ?)",
						id, defnId, tid, tid, defnId, id);
			}
		} else if (key.getObligationLD() != null && key.getObligationLD().getComponents() != null) {
			update(con, "DELETE FROM TBL_WF_SCHEDULE_DEF_OBLIGATION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?", tid, defnId);
			for (ViewCompData o : key.getObligationLD().getComponents()) {
				int id = o instanceof ViewObligationsData && ((ViewObligationsData) o).getObligationID() > 0
						? ((ViewObligationsData) o).getObligationID() : o.getCompId();
				update(con, "INSERT INTO TBL_WF_SCHEDULE_DEF_OBLIGATION (OBLIGATION_ID, SCHEDULE_DEFINITION_ID, TID) VALUES (?, ?, ?)", id, defnId, tid);
			}
		}
		if (packaging != null) {
			deletePackages(con, tid, defnId);
			for (PackageDefinition p : packaging.getPackageDefinitions()) {
				int packageId = p.getPackageDefinitionId() > 0 ? p.getPackageDefinitionId() : nextId(con, "TBL_WF_PACKAGE_DEFINITION");
				p.setPackageDefinitionId(packageId);
				update(con, "INSERT INTO TBL_WF_PACKAGE_DEFINITION (DELIVERY_METHOD_CD, DELIVERY_NOTES_TX, DELIVERY_PROPERTIES_TX, INSTRUCTIONS_TX, "
						+ "PACKAGE_DEFINITION_ID, PACKAGE_NAME_NM, REQUIRED_BY_FORMULA_NM, SCHEDULE_DEFINITION_ID, TID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)",
						p.getPackageDestination() == null ? WfConstants.PACKAGE_DEFAULT_DELIVERY_METHOD : p.getPackageDestination().getDeliveryMethodCode(),
						p.getDeliveryNotes(),
						p.getPackageDestination() == null ? null : PackagingDefinitionHelper.getXMLForPackageDestination(p.getPackageDestination()),
						p.getInstructions(), packageId, p.getPackageDefinitionName(), p.getRequiredByFormula(), defnId, tid);
				for (Integer outputId : p.getObligationOutputIds()) {
					update(con, "INSERT INTO TBL_WF_PACKAGE_OBLIGATION (OBLIGATION_OUTPUT_ID, PACKAGE_DEFINITION_ID, TID) VALUES (?, ?, ?)",
							outputId, packageId, tid);
				}
			}
		}
	}

	private static List<Integer> ids(String commaList) {
		List<Integer> ids = new ArrayList<Integer>();
		if (commaList != null) {
			for (String s : commaList.split(",")) {
				if (s.trim().length() > 0) {
					ids.add(Integer.valueOf(s.trim()));
				}
			}
		}
		return ids;
	}

	private static void deletePackages(Connection con, int tid, int defnId) throws SQLException {
		update(con, "DELETE FROM TBL_WF_PACKAGE_OBLIGATION WHERE TID = ? AND PACKAGE_DEFINITION_ID IN "
				+ "(SELECT PACKAGE_DEFINITION_ID FROM TBL_WF_PACKAGE_DEFINITION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?)", tid, tid, defnId);
		update(con, "DELETE FROM TBL_WF_PACKAGE_DEFINITION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?", tid, defnId);
	}

	/** Deletes the selected definitions of the list with their entities, permissions, obligations and packages. */
	public void delSchDefnList(final int tid, final ViewCompListData delSDList) throws VermilionFatalException, VermilionNonFatalException {
		call(tid, "delSchDefnList", true, con -> {
			for (ViewCompData d : delSDList.getComponents()) {
				if (!d.getSelect()) {
					continue;
				}
				deletePackages(con, tid, d.getCompId());
				for (String table : new String[] { "TBL_WF_SCHEDULE_DEF_ENTITY", "TBL_WF_SCHEDULE_DEF_PERMISSION", "TBL_WF_SCHEDULE_DEF_OBLIGATION",
						"TBL_WF_SCHEDULE_DEFINITION" }) {
					update(con, "DELETE FROM " + table + " WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?", tid, d.getCompId());
				}
			}
			return null;
		});
	}

	// -------------------------------------------------------------------------------------
	// Packaging
	// -------------------------------------------------------------------------------------

	private PackagingDefinitions readPackages(int tid, Connection con, int defnId, Integer packageId) throws Exception {
		PackagingDefinitions result = new PackagingDefinitions(defnId);
		PreparedStatement ps = con.prepareStatement("SELECT PACKAGE_DEFINITION_ID, SCHEDULE_DEFINITION_ID, PACKAGE_NAME_NM, REQUIRED_BY_FORMULA_NM, "
				+ "DELIVERY_NOTES_TX, INSTRUCTIONS_TX, DELIVERY_PROPERTIES_TX, DELIVERY_METHOD_CD FROM TBL_WF_PACKAGE_DEFINITION WHERE TID = ? "
				+ (packageId == null ? "AND SCHEDULE_DEFINITION_ID = ? " : "AND PACKAGE_DEFINITION_ID = ? ") + "ORDER BY PACKAGE_DEFINITION_ID");
		try {
			bind(ps, tid, packageId == null ? defnId : packageId.intValue());
			ResultSet rs = ps.executeQuery();
			while (rs.next()) {
				PackageDefinition p = new PackageDefinition();
				p.setPackageDefinitionId(rs.getInt(1));
				p.setScheduleDefinitionId(rs.getInt(2));
				p.setPackageDefinitionName(rs.getString(3));
				p.setRequiredByFormula(rs.getString(4));
				p.setDeliveryNotes(rs.getString(5));
				p.setInstructions(rs.getString(6));
				if (rs.getString(7) != null) {
					p.setPackageDestination(PackagingDefinitionHelper.getPackageDestinationFromXML(rs.getString(7)));
					p.getPackageDestination().setDeliveryMethodCode(rs.getString(8));
				}
				result.addPackageDefinition(p);
			}
			rs.close();
		} finally {
			ps.close();
		}
		for (PackageDefinition p : result.getPackageDefinitions()) {
			for (ViewCompData v : list(con, "SELECT OBLIGATION_OUTPUT_ID, NULL, NULL FROM TBL_WF_PACKAGE_OBLIGATION WHERE TID = ? "
					+ "AND PACKAGE_DEFINITION_ID = ? ORDER BY OBLIGATION_OUTPUT_ID", tid, p.getPackageDefinitionId())) {
				p.addObligationOutputId(v.getCompId());
			}
		}
		return result;
	}

	public PackagingDefinitions getSchedDefnPackagingDefinitions(final int tid, final int schedDefnId)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "getSchedDefnPackagingDefinitions", false, con -> readPackages(tid, con, schedDefnId, null));
	}

	public PackageDefinition getPackageDefinition(final int tid, final int schedDefnId, final int pkgId)
			throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "getPackageDefinition", false, con -> readPackages(tid, con, schedDefnId, null).getPackageDefinition(pkgId));
	}

	public PackageDefinition getPackageDefinitionById(final int tid, final int packageId) throws VermilionNonFatalException, VermilionFatalException {
		return call(tid, "getPackageDefinitionById", false, con -> {
			List<PackageDefinition> found = readPackages(tid, con, 0, Integer.valueOf(packageId)).getPackageDefinitions();
			return found.isEmpty() ? null : found.get(0);
		});
	}

	/**
	 * The definition's packaging definitions with the package packageId (a new one when the
	 * definition has none of that id) defaulted to every obligation output of the definition that
	 * is delivered by package, ordered by sortingField ("name" for the obligation name, else the
	 * output format) in sortingDirection.
	 */
	public PackagingDefinitions defaultSchedDefnPackagingDefinitions(final int tid, final int schedDefnId, final int packageId,
			final String sortingField, final String sortingDirection) throws VermilionFatalException, VermilionNonFatalException {
		return call(tid, "defaultSchedDefnPackagingDefinitions", false, con -> {
			PackagingDefinitions packaging = readPackages(tid, con, schedDefnId, null);
			PackageDefinition p = packaging.getPackageDefinition(packageId);
			if (p == null) {
				p = new PackageDefinition();
				p.setPackageDefinitionId(packageId);
				p.setScheduleDefinitionId(schedDefnId);
				packaging.addPackageDefinition(p);
			}
			String order = "name".equalsIgnoreCase(sortingField) ? "O.OBLIGATION_NM" : "OO.OUTPUT_FORMAT_CD";
			String direction = "DESC".equalsIgnoreCase(sortingDirection) ? " DESC" : " ASC";
			ArrayList<Integer> outputs = new ArrayList<Integer>();
			for (ViewCompData v : list(con, "SELECT OO.OBLIGATION_OUTPUT_ID, NULL, NULL FROM TBL_WF_SCHEDULE_DEF_OBLIGATION DO, TBL_WF_OBLIGATION O, "
					+ "TBL_WF_OBLIGATION_OUTPUT OO WHERE DO.TID = ? AND DO.SCHEDULE_DEFINITION_ID = ? AND O.TID = DO.TID "
					+ "AND O.OBLIGATION_ID = DO.OBLIGATION_ID AND OO.TID = O.TID AND OO.OBLIGATION_ID = O.OBLIGATION_ID "
					+ "AND UPPER(OO.DELIVERY_METHOD_CD) = ? ORDER BY " + order + direction + ", OO.OBLIGATION_OUTPUT_ID",
					tid, schedDefnId, WfConstants.OBLIG_DELIVERY_METHOD_PACKAGE)) {
				outputs.add(v.getCompId());
			}
			p.setObligationOutputIds(outputs);
			return packaging;
		});
	}

	// -------------------------------------------------------------------------------------
	// Release tag export
	// -------------------------------------------------------------------------------------

	/**
	 * The definitions of the export's tenancy whose release tag is among the export's tags (all
	 * definitions when the export does not go by tags), each as a ScheduleDefinitionObject.
	 */
	public VRSObjectListWrapper<ScheduleDefinitionObject> getTaggedScheduleDefinitions(final ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException {
		final int tid = exportOptions.getTid();
		List<SchDefnKeyInfoData> keys = call(tid, "getTaggedScheduleDefinitions", false, con -> {
			List<SchDefnKeyInfoData> found = new ArrayList<SchDefnKeyInfoData>();
			List<Integer> ids = new ArrayList<Integer>();
			PreparedStatement ps = con.prepareStatement("SELECT SCHEDULE_DEFINITION_ID, RELEASE_TAG_NM FROM TBL_WF_SCHEDULE_DEFINITION WHERE TID = ? "
					+ "ORDER BY SCHEDULE_DEFINITION_ID");
			try {
				ps.setInt(1, tid);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					if (!exportOptions.isExportUsingTags() || (rs.getString(2) != null && exportOptions.getTags().contains(rs.getString(2)))) {
						ids.add(rs.getInt(1));
					}
				}
				rs.close();
			} finally {
				ps.close();
			}
			for (Integer id : ids) {
				found.add(readKeyInfo(tid, con, id, true));
			}
			return found;
		});
		VRSObjectListWrapper<ScheduleDefinitionObject> result = new VRSObjectListWrapper<ScheduleDefinitionObject>();
		for (SchDefnKeyInfoData key : keys) {
			result.add(new ScheduleDefinitionObject(exportOptions, key));
		}
		return result;
	}
}

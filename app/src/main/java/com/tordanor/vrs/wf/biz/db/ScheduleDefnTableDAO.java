/*
 * Reads and writes the schedule definitions of TBL_WF_SCHEDULE_DEFINITION with the rows that
 * belong to one: its entities, role permissions and obligations, and its packaging definitions
 * (TBL_WF_PACKAGE_DEFINITION, a package's destination kept as PackagingDefinitionHelper XML, and
 * the obligation outputs of each package in TBL_WF_PACKAGE_OBLIGATION). It also lists the
 * repeating definitions whose next schedule is due and the definitions of a release tag. Every
 * statement is a LoggableStatement on the connection of the AbstractRelationalDAO superclass,
 * limited to the tenant id tid; an SQLException is logged and rethrown as a fatal exception with
 * code 307, and a definition that does not exist is a non-fatal error 8601.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.core.util.CompRoleData;
import com.tordanor.vrs.wf.biz.data.PackageDefinition;
import com.tordanor.vrs.wf.biz.data.PackagingDefinitions;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleDefnData;
import com.tordanor.vrs.wf.biz.data.ViewObligationsData;
import com.tordanor.vrs.wf.util.PackagingDefinitionHelper;
import com.tordanor.vrs.wf.util.WfConstants;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * No method here commits or rolls back, yet create, store and remove each run several statements
 * in turn, so grouping them into one transaction is left to whoever owns the connection passed in.
 */
public class ScheduleDefnTableDAO extends AbstractRelationalDAO {

	/**
	 * The definition with its owner role and its count of obligations; the tenant id is the
	 * first placeholder.
	 */
	private static final String DEFN_SELECT = "SELECT SD.*, R.ROLE_NM, R.ROLE_CODE_CD, "
			+ "(SELECT COUNT(*) FROM TBL_WF_SCHEDULE_DEF_OBLIGATION DO WHERE DO.TID = SD.TID "
			+ "AND DO.SCHEDULE_DEFINITION_ID = SD.SCHEDULE_DEFINITION_ID) AS OBLIGATION_COUNT "
			+ "FROM TBL_WF_SCHEDULE_DEFINITION SD LEFT OUTER JOIN TBL_ROLE R ON R.TID = SD.TID AND R.ROLE_ID = SD.DEFINITION_OWNER_ROLE_ID "
			+ "WHERE SD.TID = ? ";

	/** The tables keyed by the definition id, the definition itself last. */
	private static final String[] DEFINITION_TABLES = { "TBL_WF_SCHEDULE_DEF_ENTITY", "TBL_WF_SCHEDULE_DEF_PERMISSION",
			"TBL_WF_SCHEDULE_DEF_OBLIGATION", "TBL_WF_SCHEDULE_DEFINITION" };

	public ScheduleDefnTableDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/** The schedule definitions of the tenancy by name; limited to the schedule group when one is given. */
	public ViewCompListData findByCriteria(int tid, String scheduleGroup) throws VermilionFatalException {
		// A null or empty group both mean no group filter; with a group, its placeholder is the
		// second, after the tenant id that DEFN_SELECT binds first.
		boolean byGroup = scheduleGroup != null && scheduleGroup.length() > 0;
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			// The group clause has to sit between DEFN_SELECT's WHERE and the ORDER BY, which is
			// why it is spliced in before the ordering text.
			ps = new LoggableStatement(tid, dbCon, DEFN_SELECT + (byGroup ? "AND SD.SCHEDULE_GROUP_NM = ? " : "") + "ORDER BY SD.DEFINITION_NAME_NM");
			ps.setInt(1, tid);
			if (byGroup) {
				ps.setString(2, scheduleGroup);
			}
			rs = ps.executeQuery();
			ArrayList<ViewCompData> list = new ArrayList<ViewCompData>();
			while (rs.next()) {
				// readDefinition reads columns by name, so the query must keep DEFN_SELECT's SD.*
				// together with ROLE_NM, ROLE_CODE_CD and OBLIGATION_COUNT.
				list.add(readDefinition(rs));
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

	/**
	 * The definition with its generation class, entities, permissions, obligations and the
	 * running and active schedule flags; packagesIncluded also tells whether it has packaging
	 * definitions.
	 */
	public SchDefnKeyInfoData findByPrimaryKey(int tid, int defnId, boolean packagesIncluded) throws VermilionNonFatalException, VermilionFatalException {
		SchDefnKeyInfoData key = new SchDefnKeyInfoData();
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, DEFN_SELECT + "AND SD.SCHEDULE_DEFINITION_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, defnId);
			rs = ps.executeQuery();
			// An unknown id for this tenant is thrown inside the try; it is not an SQLException,
			// so it escapes the catch while the finally still closes rs and ps.
			if (!rs.next()) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Schedule definition " + defnId + " not found", VermilionMessages.DATA_NOT_AVAILABLE);
			}
			ScheduleDefnData definition = readDefinition(rs);
			key.setSchDefnData(definition);
			key.setNotes(definition.getNotes());
			// GENERATION_CLASS comes from the same row but is kept on the key, because
			// readDefinition does not read it.
			key.setGenerationClass(rs.getString("GENERATION_CLASS"));
			key.setLockCount(definition.getLockCount());
			// The first result set and statement are closed before ps and rs are reassigned, so
			// the finally clause only has to close the second pair.
			close(rs);
			close(ps);

			ps = new LoggableStatement(tid, dbCon, "SELECT O.OBLIGATION_ID, O.OBLIGATION_NM, O.REPORT_DEFINITION_ID, O.REQUIREDBY_FORMULA_NM "
					+ "FROM TBL_WF_SCHEDULE_DEF_OBLIGATION DO, TBL_WF_OBLIGATION O WHERE DO.TID = ? AND DO.SCHEDULE_DEFINITION_ID = ? "
					+ "AND O.TID = DO.TID AND O.OBLIGATION_ID = DO.OBLIGATION_ID ORDER BY O.OBLIGATION_ID");
			ps.setInt(1, tid);
			ps.setInt(2, defnId);
			rs = ps.executeQuery();
			ArrayList<ViewCompData> obligations = new ArrayList<ViewCompData>();
			while (rs.next()) {
				ViewObligationsData obligation = new ViewObligationsData();
				// Id and name are set both as component fields and as obligation fields, as
				// readDefinition does for definitions, so list code and obligation code see the
				// same values.
				obligation.setCompId(rs.getInt(1));
				obligation.setObligationID(rs.getInt(1));
				obligation.setCompName(rs.getString(2));
				obligation.setObligationName(rs.getString(2));
				obligation.setReportDefnID(rs.getInt(3));
				obligation.setRequiredBy(rs.getString(4));
				obligations.add(obligation);
			}
			ViewCompListData obligationLD = new ViewCompListData();
			obligationLD.setComponents(obligations);
			key.setObligationLD(obligationLD);
		} catch (SQLException e) {
			throw fatalSQLException(tid, "findByPrimaryKey", e);
		} finally {
			close(rs);
			close(ps);
		}
		// Entities and roles are read after the try has closed its statements; readComponents
		// opens and closes its own statement on each call.
		ViewCompListData entityLD = new ViewCompListData();
		entityLD.setComponents(readComponents(tid, "SELECT E.ENTITY_ID, E.ENTITY_CODE_CD, E.ENTITY_NM FROM TBL_WF_SCHEDULE_DEF_ENTITY DE, TBL_ENTITY E "
				+ "WHERE DE.TID = ? AND DE.SCHEDULE_DEFINITION_ID = ? AND E.TID = DE.TID AND E.ENTITY_ID = DE.ENTITY_ID ORDER BY E.ENTITY_ID", defnId));
		key.getSchDefnData().setEntityLD(entityLD);
		// This query has a fourth column, so readComponents also fills each role's permission; the
		// entity query above has three and leaves permission unset.
		ArrayList<ViewCompData> roles = readComponents(tid, "SELECT R.ROLE_ID, R.ROLE_CODE_CD, R.ROLE_NM, P.SCHEDULE_DEF_PERMISSION "
				+ "FROM TBL_WF_SCHEDULE_DEF_PERMISSION P, TBL_ROLE R WHERE P.TID = ? AND P.SCHEDULE_DEFINITION_ID = ? AND R.TID = P.TID "
				+ "AND R.ROLE_ID = P.ROLE_ID ORDER BY R.ROLE_ID", defnId);
		ViewCompListData roleLD = new ViewCompListData();
		roleLD.setComponents(roles);
		key.setRoleLD(roleLD);
		// The same role rows are copied into CompRoleData because store writes permissions from
		// getPermissionsList, not from roleLD; a key read here and passed back to store rewrites
		// the same permission rows.
		List<CompRoleData> permissions = new ArrayList<CompRoleData>();
		for (ViewCompData role : roles) {
			CompRoleData permission = new CompRoleData();
			permission.setRoleId(role.getCompId());
			permission.setRoleCode(role.getCompCode());
			permission.setRoleName(role.getCompName());
			permission.setPermission(role.getPermission());
			permissions.add(permission);
		}
		key.getSchDefnData().setPermissionsList(permissions);
		// Status 2 is also in the active set 1, 2, 4, 7, so whenever the running flag is true the
		// active flag is true as well.
		key.setRunningSchedulesFlag(readIds(tid, "SELECT SCHEDULE_ID FROM TBL_WF_SCHEDULE WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ? "
				+ "AND SCHEDULE_STATUS_CD = 2", new Object[] { tid, defnId }).size() > 0);
		key.setActiveSchedulesFlag(readIds(tid, "SELECT SCHEDULE_ID FROM TBL_WF_SCHEDULE WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ? "
				+ "AND SCHEDULE_STATUS_CD IN (1, 2, 4, 7)", new Object[] { tid, defnId }).size() > 0);
		// When packagesIncluded is false, the packaging flag is never set here and keeps whatever
		// the new SchDefnKeyInfoData holds.
		if (packagesIncluded) {
			key.setPackagingDefinedFlag(readIds(tid, "SELECT PACKAGE_DEFINITION_ID FROM TBL_WF_PACKAGE_DEFINITION WHERE TID = ? "
					+ "AND SCHEDULE_DEFINITION_ID = ?", new Object[] { tid, defnId }).size() > 0);
		}
		return key;
	}

	/**
	 * Reads only the current row and does not move the cursor, so callers must have called next()
	 * first. Stored integer flags become true for any non-zero value, e.g. a MONTH_END_REPORT of 2
	 * reads as true.
	 */
	private static ScheduleDefnData readDefinition(ResultSet rs) throws SQLException {
		ScheduleDefnData definition = new ScheduleDefnData();
		definition.setCompId(rs.getInt("SCHEDULE_DEFINITION_ID"));
		definition.setScheduleDefnID(rs.getInt("SCHEDULE_DEFINITION_ID"));
		definition.setCompName(rs.getString("DEFINITION_NAME_NM"));
		definition.setScheduleDefnName(rs.getString("DEFINITION_NAME_NM"));
		definition.setCompCode(rs.getString("DEFINITION_CODE_CD"));
		definition.setScheduleDefnCode(rs.getString("DEFINITION_CODE_CD"));
		definition.setNotes(rs.getString("DEFINITION_NOTES_TX"));
		// JDBC getInt returns 0 for SQL NULL, so a definition with no owner role gets owner id 0;
		// through the LEFT OUTER JOIN its role name and code are then null.
		definition.setScheduleOwnerRoleID(rs.getInt("DEFINITION_OWNER_ROLE_ID"));
		definition.setScheduleOwnerRoleName(rs.getString("ROLE_NM"));
		CompRoleData owner = new CompRoleData();
		owner.setRoleId(rs.getInt("DEFINITION_OWNER_ROLE_ID"));
		owner.setRoleName(rs.getString("ROLE_NM"));
		owner.setRoleCode(rs.getString("ROLE_CODE_CD"));
		definition.setRoleData(owner);
		definition.setBusinessCalendar(rs.getString("BUSINESS_CALENDAR_NM"));
		definition.setScheduleGroup(rs.getString("SCHEDULE_GROUP_NM"));
		definition.setScheduleType(rs.getString("SCHEDULE_TYPE"));
		definition.setIsMonthEndReport(rs.getInt("MONTH_END_REPORT") != 0);
		definition.setIsAutoClose(rs.getInt("AUTO_CLOSE_WHEN_FINISHED") != 0);
		definition.setStartTime(rs.getTimestamp("START_TIME"));
		definition.setRepeatFrequency(rs.getString("REPEAT_FREQUENCY"));
		definition.setFromDate(rs.getTimestamp("FROM_DATE"));
		// The setter takes a boxed Boolean; store writes 0 when that value is null or false.
		definition.setIsBusinessDaysOnly(Boolean.valueOf(rs.getInt("BUSINESS_DAYS_ONLY") != 0));
		definition.setManualTaskAction(rs.getInt("MANUAL_TASK_ACTION"));
		definition.setTaskGroupingFlag(rs.getInt("GROUP_TASKS_FG") != 0);
		definition.setEscalationRules(rs.getLong("ESCALATION_RULES_NUM"));
		definition.setReleaseTag(rs.getString("RELEASE_TAG_NM"));
		definition.setLockCount(rs.getInt("LOCKCOUNT"));
		definition.setNoOfObligations(rs.getInt("OBLIGATION_COUNT"));
		return definition;
	}

	/** Rows of (id, code, name[, permission]) of the definition defnId, as ViewCompData. */
	private ArrayList<ViewCompData> readComponents(int tid, String sql, int defnId) throws VermilionFatalException {
		// sql must take exactly two placeholders, tenant id then defnId, and return id, code and
		// name as its first three columns.
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sql);
			ps.setInt(1, tid);
			ps.setInt(2, defnId);
			rs = ps.executeQuery();
			// The column count is read once from the metadata; any fourth column is taken as the
			// permission.
			int columns = rs.getMetaData().getColumnCount();
			ArrayList<ViewCompData> list = new ArrayList<ViewCompData>();
			while (rs.next()) {
				ViewCompData component = new ViewCompData(rs.getInt(1));
				component.setCompCode(rs.getString(2));
				component.setCompName(rs.getString(3));
				if (columns > 3) {
					component.setPermission(rs.getInt(4));
				}
				list.add(component);
			}
			return list;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "readComponents", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** The ids of the first column of the query's rows, in their order. */
	private ArrayList<Integer> readIds(int tid, String sql, Object[] values) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sql);
			// setValues binds the array in order starting at placeholder 1, so values must follow
			// the order of the ? marks in sql.
			setValues(ps, values, 1);
			rs = ps.executeQuery();
			ArrayList<Integer> ids = new ArrayList<Integer>();
			while (rs.next()) {
				// A NULL in the first column comes back as 0 through getInt. A query with no rows
				// gives an empty list, never null.
				ids.add(rs.getInt(1));
			}
			return ids;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "readIds", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** The definition's lock count, 0 when it does not exist. */
	public int getLockCount(int tid, int defnId) throws VermilionFatalException {
		ArrayList<Integer> lockCount = readIds(tid, "SELECT LOCKCOUNT FROM TBL_WF_SCHEDULE_DEFINITION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?",
				new Object[] { tid, defnId });
		// A missing row and a freshly created definition (create inserts LOCKCOUNT 0) both give 0,
		// so this value alone does not tell them apart.
		return lockCount.isEmpty() ? 0 : lockCount.get(0).intValue();
	}

	/** The ids of the definition's obligations, in id order. */
	public Set<Integer> getObligationIds(int tid, int defnId) throws VermilionFatalException {
		// LinkedHashSet keeps the ORDER BY order while dropping any repeated id.
		return new LinkedHashSet<Integer>(readIds(tid, "SELECT OBLIGATION_ID FROM TBL_WF_SCHEDULE_DEF_OBLIGATION WHERE TID = ? "
				+ "AND SCHEDULE_DEFINITION_ID = ? ORDER BY OBLIGATION_ID", new Object[] { tid, defnId }));
	}

	/**
	 * The obligation output ids of the definition that are delivered by package, ordered by
	 * sortingField ("name" for the obligation name, else the output format) in sortingDirection.
	 */
	public ArrayList<Integer> getPackageOutputIds(int tid, int defnId, String sortingField, String sortingDirection) throws VermilionFatalException {
		// The caller's strings only choose between fixed column and direction texts and never
		// enter the SQL as given. For example ("Name", "desc") yields ORDER BY O.OBLIGATION_NM
		// DESC, OO.OBLIGATION_OUTPUT_ID; any field other than "name" sorts by format, and any
		// direction other than "DESC" ascends.
		String order = "name".equalsIgnoreCase(sortingField) ? "O.OBLIGATION_NM" : "OO.OUTPUT_FORMAT_CD";
		String direction = "DESC".equalsIgnoreCase(sortingDirection) ? " DESC" : " ASC";
		// OBLIGATION_OUTPUT_ID as the second key gives rows with equal names or formats a fixed
		// order. The stored delivery method is upper-cased before comparing, so values differing
		// only in case match as long as the constant itself is upper case.
		return readIds(tid, "SELECT OO.OBLIGATION_OUTPUT_ID FROM TBL_WF_SCHEDULE_DEF_OBLIGATION DO, TBL_WF_OBLIGATION O, "
				+ "TBL_WF_OBLIGATION_OUTPUT OO WHERE DO.TID = ? AND DO.SCHEDULE_DEFINITION_ID = ? AND O.TID = DO.TID "
				+ "AND O.OBLIGATION_ID = DO.OBLIGATION_ID AND OO.TID = O.TID AND OO.OBLIGATION_ID = O.OBLIGATION_ID "
				+ "AND UPPER(OO.DELIVERY_METHOD_CD) = ? ORDER BY " + order + direction + ", OO.OBLIGATION_OUTPUT_ID",
				new Object[] { tid, defnId, WfConstants.OBLIG_DELIVERY_METHOD_PACKAGE });
	}

	/**
	 * The obligation output ids of the package packageId of the definition, ordered by the
	 * obligation name ("name") or the output format, in sortOrder.
	 */
	public ArrayList<Integer> getPackageObligationOutputIds(int tid, int packageId, int defnId, String sortField, String sortOrder)
			throws VermilionFatalException {
		String order = ("name".equalsIgnoreCase(sortField) ? "O.OBLIGATION_NM" : "OO.OUTPUT_FORMAT_CD")
				+ ("DESC".equalsIgnoreCase(sortOrder) ? " DESC" : " ASC");
		// Placeholders bind tenant, packageId, defnId in that order; the join on
		// PD.SCHEDULE_DEFINITION_ID makes a package of another definition return no ids.
		return readIds(tid, "SELECT PO.OBLIGATION_OUTPUT_ID FROM TBL_WF_PACKAGE_OBLIGATION PO, TBL_WF_PACKAGE_DEFINITION PD, "
				+ "TBL_WF_OBLIGATION_OUTPUT OO, TBL_WF_OBLIGATION O WHERE PO.TID = ? AND PO.PACKAGE_DEFINITION_ID = ? AND PD.TID = PO.TID "
				+ "AND PD.PACKAGE_DEFINITION_ID = PO.PACKAGE_DEFINITION_ID AND PD.SCHEDULE_DEFINITION_ID = ? AND OO.TID = PO.TID "
				+ "AND OO.OBLIGATION_OUTPUT_ID = PO.OBLIGATION_OUTPUT_ID AND O.TID = OO.TID AND O.OBLIGATION_ID = OO.OBLIGATION_ID "
				+ "ORDER BY " + order + ", PO.OBLIGATION_OUTPUT_ID", new Object[] { tid, packageId, defnId });
	}

	/**
	 * The ids of the tenancy's definitions, in id order; when usingTags, only those whose release
	 * tag is among tags.
	 */
	public List<Integer> getTaggedIds(int tid, boolean usingTags, List<String> tags) throws VermilionFatalException {
		// Every definition of the tenant is read and the tag filter is applied in Java, so the
		// statement text does not depend on the tags list.
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT SCHEDULE_DEFINITION_ID, RELEASE_TAG_NM FROM TBL_WF_SCHEDULE_DEFINITION WHERE TID = ? "
					+ "ORDER BY SCHEDULE_DEFINITION_ID");
			ps.setInt(1, tid);
			rs = ps.executeQuery();
			List<Integer> ids = new ArrayList<Integer>();
			while (rs.next()) {
				// Rows with a null tag are always left out when usingTags, and tags must then be
				// non-null; when usingTags is false, tags is never read. For example, tags ["R1"]
				// over rows (5, "R1"), (6, null), (7, "R2") gives [5].
				if (!usingTags || (rs.getString(2) != null && tags.contains(rs.getString(2)))) {
					ids.add(rs.getInt(1));
				}
			}
			return ids;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getTaggedIds", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** The repeating definitions whose next from date has come, each with its last modifier as user. */
	public List<SchDefnKeyInfoData> getDefinitionsAwaitingScheduleCreation(int tid) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			// Due means FROM_DATE at or before the current time of this JVM, bound as a parameter
			// rather than taken from the database clock, and only for rows whose SCHEDULE_TYPE
			// equals the repeating constant.
			ps = new LoggableStatement(tid, dbCon, "SELECT SCHEDULE_DEFINITION_ID, DEFINITION_NAME_NM, REPEAT_FREQUENCY, FROM_DATE, "
					+ "DEFINITION_OWNER_ROLE_ID, MODIFIEDBY_ID FROM TBL_WF_SCHEDULE_DEFINITION WHERE TID = ? AND SCHEDULE_TYPE = ? "
					+ "AND FROM_DATE IS NOT NULL AND FROM_DATE <= ? ORDER BY SCHEDULE_DEFINITION_ID");
			ps.setInt(1, tid);
			ps.setString(2, WfConstants.SCHEDULE_TYPE_REPEATING);
			ps.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
			rs = ps.executeQuery();
			List<SchDefnKeyInfoData> list = new ArrayList<SchDefnKeyInfoData>();
			while (rs.next()) {
				// Only id, name, frequency, from date and owner role are read into the definition;
				// no other definition columns are selected.
				SchDefnKeyInfoData key = new SchDefnKeyInfoData();
				ScheduleDefnData definition = key.getSchDefnData();
				definition.setScheduleDefnID(rs.getInt("SCHEDULE_DEFINITION_ID"));
				definition.setCompId(definition.getScheduleDefnID());
				definition.setScheduleDefnName(rs.getString("DEFINITION_NAME_NM"));
				definition.setRepeatFrequency(rs.getString("REPEAT_FREQUENCY"));
				definition.setFromDate(rs.getTimestamp("FROM_DATE"));
				definition.setScheduleOwnerRoleID(rs.getInt("DEFINITION_OWNER_ROLE_ID"));
				// MODIFIEDBY_ID becomes the key's user id, the same field that create and store
				// write back into MODIFIEDBY_ID.
				key.setUserId(rs.getInt("MODIFIEDBY_ID"));
				list.add(key);
			}
			return list;
		} catch (SQLException e) {
			throw fatalSQLException(tid, "getDefinitionsAwaitingScheduleCreation", e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** Moves the definition's from date (the start of its next repeating schedule) to fromDate. */
	public void updateFromDate(int tid, int defnId, Date fromDate) throws VermilionFatalException {
		LoggableStatement ps = null;
		try {
			// Only FROM_DATE and UPT_DT change; LOCKCOUNT is left as it was, so a lock count read
			// earlier still matches for a later store.
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_WF_SCHEDULE_DEFINITION SET FROM_DATE = ?, UPT_DT = ? WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?");
			// fromDate must not be null, since getTime is called on it; a Timestamp keeps the time
			// of day as well as the date.
			setValues(ps, new Object[] { new Timestamp(fromDate.getTime()), new Timestamp(System.currentTimeMillis()), tid, defnId }, 1);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "updateFromDate", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Creates the definition defnId (an id of TBL_WF_SCHEDULE_DEFINITION) with the entities,
	 * permissions, obligations and packaging definitions of key and packaging.
	 */
	public void create(int tid, int defnId, SchDefnKeyInfoData key, PackagingDefinitions packaging) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		try {
			// Only the key columns and a lock count of 0 are inserted; every other column is
			// filled by the store call below. If store then fails, the bare row stays unless the
			// caller's transaction is rolled back.
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_SCHEDULE_DEFINITION (SCHEDULE_DEFINITION_ID, TID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) "
					+ "VALUES (?, ?, ?, ?, 0)");
			setValues(ps, new Object[] { defnId, tid, key.getUserId(), new Timestamp(System.currentTimeMillis()) }, 1);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "create", e);
		} finally {
			close(ps);
		}
		// The lock count passed is 0, matching the value just inserted.
		store(tid, defnId, key, packaging, 0);
	}

	/**
	 * Stores the definition's fields under lockCount (a generation class outside the wf packages
	 * becomes the standard generator). A given entity list, permission list or obligation list
	 * replaces the definition's; with obligation deltas, only the removed and added obligation ids
	 * change. Given packaging definitions replace the definition's packages, a package without an
	 * id getting the next TBL_WF_PACKAGE_DEFINITION id.
	 */
	public void store(int tid, int defnId, SchDefnKeyInfoData key, PackagingDefinitions packaging, int lockCount)
			throws VermilionNonFatalException, VermilionFatalException {
		ScheduleDefnData d = key.getSchDefnData();
		// The explicit owner id wins when positive, else the role data's id, else 0; e.g. an owner
		// id of 0 with role data for role 12 stores 12.
		int ownerRoleId = d.getScheduleOwnerRoleID() > 0 ? d.getScheduleOwnerRoleID() : d.getRoleData() == null ? 0 : d.getRoleData().getRoleId();
		String generationClass = key.getGenerationClass();
		// Only the prefix of the name is tested, and a null class also falls back to the default;
		// nothing here checks that the named class exists.
		if (generationClass == null || !generationClass.startsWith("com.tordanor.vrs.wf.")) {
			generationClass = WfConstants.WF_GEN_PROCESSOR_DEFAULT;
		}
		LoggableStatement ps = null;
		try {
			// lockCount is written as given, not incremented, so the caller chooses the new value.
			// The 21 SET placeholders are followed by tenant and definition id, and the array
			// below must keep exactly that order.
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_WF_SCHEDULE_DEFINITION SET MODIFIEDBY_ID = ?, UPT_DT = ?, LOCKCOUNT = ?, "
					+ "AUTO_CLOSE_WHEN_FINISHED = ?, BUSINESS_CALENDAR_NM = ?, BUSINESS_DAYS_ONLY = ?, DEFINITION_CODE_CD = ?, DEFINITION_NAME_NM = ?, "
					+ "DEFINITION_NOTES_TX = ?, DEFINITION_OWNER_ROLE_ID = ?, ESCALATION_RULES_NUM = ?, FROM_DATE = ?, GENERATION_CLASS = ?, "
					+ "GROUP_TASKS_FG = ?, MANUAL_TASK_ACTION = ?, MONTH_END_REPORT = ?, RELEASE_TAG_NM = ?, REPEAT_FREQUENCY = ?, "
					+ "SCHEDULE_GROUP_NM = ?, SCHEDULE_TYPE = ?, START_TIME = ? WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?");
			// Booleans are written as 1 or 0, the key's notes take precedence over the
			// definition's, a null schedule type becomes the manual constant, and null dates stay
			// NULL.
			setValues(ps, new Object[] { key.getUserId(), new Timestamp(System.currentTimeMillis()), lockCount, d.getIsAutoClose() ? 1 : 0,
					d.getBusinessCalendar(), d.getIsBusinessDaysOnly() != null && d.getIsBusinessDaysOnly().booleanValue() ? 1 : 0,
					d.getScheduleDefnCode(), d.getScheduleDefnName(), key.getNotes() != null ? key.getNotes() : d.getNotes(), ownerRoleId,
					d.getEscalationRules(), d.getFromDate() == null ? null : new Timestamp(d.getFromDate().getTime()), generationClass,
					d.getTaskGroupingFlag() ? 1 : 0, d.getManualTaskAction(), d.getIsMonthEndReport() ? 1 : 0, d.getReleaseTag(), d.getRepeatFrequency(),
					d.getScheduleGroup(), d.getScheduleType() == null ? WfConstants.SCHEDULE_TYPE_MANUAL : d.getScheduleType(),
					d.getStartTime() == null ? null : new Timestamp(d.getStartTime().getTime()), tid, defnId }, 1);
			ps.executeUpdate();
			// Each statement is closed before ps is reassigned; the finally then only has to close
			// the one open when an error occurs.
			close(ps);
			// A null list leaves the stored entities alone, while a non-null empty list deletes
			// them all and inserts none.
			if (d.getEntityLD() != null && d.getEntityLD().getComponents() != null) {
				removeRows(tid, "TBL_WF_SCHEDULE_DEF_ENTITY", defnId);
				// One prepared statement is reused for every row, with all three parameters
				// rebound each time.
				ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_SCHEDULE_DEF_ENTITY (ENTITY_ID, SCHEDULE_DEFINITION_ID, TID) VALUES (?, ?, ?)");
				for (ViewCompData e : d.getEntityLD().getComponents()) {
					setValues(ps, new Object[] { e.getCompId(), defnId, tid }, 1);
					ps.executeUpdate();
				}
				close(ps);
			}
			if (d.getPermissionsList() != null) {
				removeRows(tid, "TBL_WF_SCHEDULE_DEF_PERMISSION", defnId);
				ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_SCHEDULE_DEF_PERMISSION (ROLE_ID, SCHEDULE_DEFINITION_ID, TID, "
						+ "SCHEDULE_DEF_PERMISSION) VALUES (?, ?, ?, ?)");
				for (CompRoleData r : d.getPermissionsList()) {
					setValues(ps, new Object[] { r.getRoleId(), defnId, tid, r.getPermission() }, 1);
					ps.executeUpdate();
				}
				close(ps);
			}
			// With the delta flag set, obligationLD is ignored even when present.
			if (key.isUseObligationDeltasWhenPersisting()) {
				// Removals run before additions, so an id in both lists ends up present: removing
				// "3" and adding "3" deletes the row and then inserts it again.
				ps = new LoggableStatement(tid, dbCon, "DELETE FROM TBL_WF_SCHEDULE_DEF_OBLIGATION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ? "
						+ "AND OBLIGATION_ID = ?");
				for (Integer id : ids(key.getRemoveObligationIds())) {
					setValues(ps, new Object[] { tid, defnId, id }, 1);
					ps.executeUpdate();
				}
				close(ps);
				// Selecting from DUAL under NOT EXISTS skips an id that is already linked instead
				// of adding a duplicate row; the six placeholders bind obligation id, definition
				// id and tenant, then tenant, definition id and obligation id again.
				ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_SCHEDULE_DEF_OBLIGATION (OBLIGATION_ID, SCHEDULE_DEFINITION_ID, TID) "
						+ "SELECT ?, ?, ? FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM TBL_WF_SCHEDULE_DEF_OBLIGATION WHERE TID = ? "
						+ "AND SCHEDULE_DEFINITION_ID = ? AND OBLIGATION_ID = ?)");
				for (Integer id : ids(key.getAddObligationIds())) {
					setValues(ps, new Object[] { id, defnId, tid, tid, defnId, id }, 1);
					ps.executeUpdate();
				}
				close(ps);
			} else if (key.getObligationLD() != null && key.getObligationLD().getComponents() != null) {
				removeRows(tid, "TBL_WF_SCHEDULE_DEF_OBLIGATION", defnId);
				ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_SCHEDULE_DEF_OBLIGATION (OBLIGATION_ID, SCHEDULE_DEFINITION_ID, TID) "
						+ "VALUES (?, ?, ?)");
				for (ViewCompData o : key.getObligationLD().getComponents()) {
					// A ViewObligationsData with a positive obligation id uses it; otherwise the
					// component id is used, e.g. obligation id 0 with component id 9 stores 9.
					int id = o instanceof ViewObligationsData && ((ViewObligationsData) o).getObligationID() > 0
							? ((ViewObligationsData) o).getObligationID() : o.getCompId();
					setValues(ps, new Object[] { id, defnId, tid }, 1);
					ps.executeUpdate();
				}
				close(ps);
			}
			// Any non-null packaging replaces every package of the definition: removePackages
			// deletes outputs and packages first, so an empty PackagingDefinitions leaves none.
			if (packaging != null) {
				removePackages(tid, defnId);
				for (PackageDefinition p : packaging.getPackageDefinitions()) {
					// Existing ids are kept, so packages read back through
					// findPackagingDefinitions keep theirs; a new id is written back into p so the
					// caller sees it.
					int packageId = p.getPackageDefinitionId() > 0 ? p.getPackageDefinitionId()
							: new VRSDBKeyGeneratorTableDAO(dbCon).findByPrimaryKey("TBL_WF_PACKAGE_DEFINITION").intValue();
					p.setPackageDefinitionId(packageId);
					ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_PACKAGE_DEFINITION (DELIVERY_METHOD_CD, DELIVERY_NOTES_TX, "
							+ "DELIVERY_PROPERTIES_TX, INSTRUCTIONS_TX, PACKAGE_DEFINITION_ID, PACKAGE_NAME_NM, REQUIRED_BY_FORMULA_NM, "
							+ "SCHEDULE_DEFINITION_ID, TID) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?)");
					// Without a destination the default delivery method is stored with no
					// properties XML; findPackagingDefinitions rebuilds a destination only from
					// that XML, so such a package reads back with no destination.
					setValues(ps, new Object[] {
							p.getPackageDestination() == null ? WfConstants.PACKAGE_DEFAULT_DELIVERY_METHOD : p.getPackageDestination().getDeliveryMethodCode(),
							p.getDeliveryNotes(),
							p.getPackageDestination() == null ? null : PackagingDefinitionHelper.getXMLForPackageDestination(p.getPackageDestination()),
							p.getInstructions(), packageId, p.getPackageDefinitionName(), p.getRequiredByFormula(), defnId, tid }, 1);
					ps.executeUpdate();
					close(ps);
					// A new insert statement is prepared for each package's outputs and closed
					// before the next package.
					ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_PACKAGE_OBLIGATION (OBLIGATION_OUTPUT_ID, PACKAGE_DEFINITION_ID, TID) "
							+ "VALUES (?, ?, ?)");
					for (Integer outputId : p.getObligationOutputIds()) {
						setValues(ps, new Object[] { outputId, packageId, tid }, 1);
						ps.executeUpdate();
					}
					close(ps);
				}
			}
		} catch (SQLException e) {
			throw fatalSQLException(tid, "store", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Splits a comma list and trims each part, skipping blanks; " 4, ,7 " gives [4, 7] and null
	 * gives an empty list. A non-numeric part raises NumberFormatException from Integer.valueOf,
	 * which is not caught here.
	 */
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

	/** Deletes the definition with its entities, permissions, obligations and packages. */
	public void remove(int tid, int defnId) throws VermilionFatalException {
		// Packages go first; after them the child tables are cleared and the definition row, last
		// in DEFINITION_TABLES, goes after every row that refers to its id.
		removePackages(tid, defnId);
		for (int i = 0; i < DEFINITION_TABLES.length; i++) {
			removeRows(tid, DEFINITION_TABLES[i], defnId);
		}
	}

	/**
	 * Outputs are found through a subquery on TBL_WF_PACKAGE_DEFINITION, so they must be deleted
	 * before removeRows deletes those package rows.
	 */
	private void removePackages(int tid, int defnId) throws VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "DELETE FROM TBL_WF_PACKAGE_OBLIGATION WHERE TID = ? AND PACKAGE_DEFINITION_ID IN "
					+ "(SELECT PACKAGE_DEFINITION_ID FROM TBL_WF_PACKAGE_DEFINITION WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?)");
			setValues(ps, new Object[] { tid, tid, defnId }, 1);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "removePackages", e);
		} finally {
			close(ps);
		}
		removeRows(tid, "TBL_WF_PACKAGE_DEFINITION", defnId);
	}

	/** Deletes the rows of the definition defnId from table. */
	private void removeRows(int tid, String table, int defnId) throws VermilionFatalException {
		LoggableStatement ps = null;
		try {
			// The table name is joined into the SQL text, and every caller passes one of the fixed
			// names of this class; the table must have TID and SCHEDULE_DEFINITION_ID columns.
			ps = new LoggableStatement(tid, dbCon, "DELETE FROM " + table + " WHERE TID = ? AND SCHEDULE_DEFINITION_ID = ?");
			setValues(ps, new Object[] { tid, defnId }, 1);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw fatalSQLException(tid, "removeRows", e);
		} finally {
			close(ps);
		}
	}

	/**
	 * The packaging definitions of the definition defnId, or, when packageId is not 0, the package
	 * packageId alone; each with its destination and obligation output ids.
	 */
	public PackagingDefinitions findPackagingDefinitions(int tid, int defnId, int packageId) throws VermilionNonFatalException, VermilionFatalException {
		// With packageId 0 the query filters by definition; otherwise it filters by package id
		// alone, and defnId then only labels the result.
		PackagingDefinitions result = new PackagingDefinitions(defnId);
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT PACKAGE_DEFINITION_ID, SCHEDULE_DEFINITION_ID, PACKAGE_NAME_NM, REQUIRED_BY_FORMULA_NM, "
					+ "DELIVERY_NOTES_TX, INSTRUCTIONS_TX, DELIVERY_PROPERTIES_TX, DELIVERY_METHOD_CD FROM TBL_WF_PACKAGE_DEFINITION WHERE TID = ? "
					+ (packageId == 0 ? "AND SCHEDULE_DEFINITION_ID = ? " : "AND PACKAGE_DEFINITION_ID = ? ") + "ORDER BY PACKAGE_DEFINITION_ID");
			ps.setInt(1, tid);
			ps.setInt(2, packageId == 0 ? defnId : packageId);
			rs = ps.executeQuery();
			while (rs.next()) {
				PackageDefinition p = new PackageDefinition();
				p.setPackageDefinitionId(rs.getInt(1));
				p.setScheduleDefinitionId(rs.getInt(2));
				p.setPackageDefinitionName(rs.getString(3));
				p.setRequiredByFormula(rs.getString(4));
				p.setDeliveryNotes(rs.getString(5));
				p.setInstructions(rs.getString(6));
				// A destination is rebuilt only when properties XML exists, and its delivery
				// method is then taken from its own column rather than from the XML.
				if (rs.getString(7) != null) {
					p.setPackageDestination(PackagingDefinitionHelper.getPackageDestinationFromXML(rs.getString(7)));
					p.getPackageDestination().setDeliveryMethodCode(rs.getString(8));
				}
				result.addPackageDefinition(p);
			}
		} catch (SQLException e) {
			throw fatalSQLException(tid, "findPackagingDefinitions", e);
		} finally {
			close(rs);
			close(ps);
		}
		// Output ids are read after the package result set is closed, with one query per package,
		// so each package's ids come back in id order.
		for (PackageDefinition p : result.getPackageDefinitions()) {
			for (Integer outputId : readIds(tid, "SELECT OBLIGATION_OUTPUT_ID FROM TBL_WF_PACKAGE_OBLIGATION WHERE TID = ? "
					+ "AND PACKAGE_DEFINITION_ID = ? ORDER BY OBLIGATION_OUTPUT_ID", new Object[] { tid, p.getPackageDefinitionId() })) {
				p.addObligationOutputId(outputId.intValue());
			}
		}
		return result;
	}
}

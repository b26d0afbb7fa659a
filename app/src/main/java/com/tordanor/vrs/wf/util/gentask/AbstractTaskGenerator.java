/*
 * Base of the task generators that Task.generateTasks loads by class name. generateTasks reads one
 * schedule on the DAO's connection: its header, as-at date and entity rows, its obligations with
 * their outputs, entity values and the data sources of their report definitions, and the package
 * definitions of its schedule definition. It works out the dates of every output and data source
 * instance and hands all of it to createTasksForSchedule, which a subclass implements. The
 * subclass builds TaskData objects and passes them, their obligation links and their parent and
 * child links to the buffer methods here; saveBufferedTasks, saveBufferedMIS and
 * insertPackagedDocument then write them. errorLog records a generation message against the
 * schedule in TBL_WF_GENERATE_TASK_LOG, and the messages of a run are what generateTasks returns.
 * The remaining helpers look names and roles up, substitute entity references in notes
 * properties, build the action XML the task processors read, and resolve data source
 * dependencies. An instance serves one generation run at a time.
 */
package com.tordanor.vrs.wf.util.gentask;

import com.tordanor.vrs.common.biz.db.AbstractDAO;
import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMBusinessCalendar;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.db.TaskEntityDAO;
import com.tordanor.vrs.wf.util.CustomDeliveryOptions;
import com.tordanor.vrs.wf.util.EmailDeliveryOptions;
import com.tordanor.vrs.wf.util.PostDeliveryOptions;
import com.tordanor.vrs.wf.util.WFMISHelper;
import com.tordanor.vrs.wf.util.WFUtility;
import com.tordanor.vrs.wf.util.tasks.CopyFileDeliveryOptions;
import com.tordanor.vrs3.core.ejb3.dto.MISEventActivityDTO;
import com.tordanor.vrs3.wf.ejb3.dto.TaskEntityDTO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang.SerializationUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class AbstractTaskGenerator extends AbstractDAO implements IGenTaskProcessor {

	private static Log logManager = LogFactory.getLog(AbstractTaskGenerator.class);

	/** Formats the dates bound into getSQLFuncFormatDate placeholders. */
	private SimpleDateFormat formatterStdSQL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** Format of the key value text of date entities, such as the schedule's as-at date, and of waitForDate. */
	private SimpleDateFormat formatterStdSys = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");

	protected int tid;
	protected boolean isMISEnabled;

	/** Buffered tasks by task id, in the order they were buffered. */
	protected Map<Integer, TaskData> hmpTaskBuffer = new LinkedHashMap<Integer, TaskData>();
	/** Task id of the package task of each package definition id. */
	protected Map<Integer, Integer> hmpPackageAndTaskIds = new HashMap<Integer, Integer>();
	/** Package definitions of the schedule by package definition id. */
	protected Map<Integer, TaskGenPackageDefinition> hmpPackageDefinitions = new HashMap<Integer, TaskGenPackageDefinition>();
	/** Package definition ids by obligation id. */
	protected Map<Integer, Set<Integer>> hmpPackageDefinitionsByObligation = new HashMap<Integer, Set<Integer>>();
	/** Package definition ids by obligation output id. */
	protected Map<Integer, Set<Integer>> hmpPackageDefinitionsByObligationOutput = new HashMap<Integer, Set<Integer>>();
	/** Packaged documents to write once the tasks are saved. */
	protected List<TaskGenPackagedDocument> lstPackagedDocuments = new ArrayList<TaskGenPackagedDocument>();

	/** Obligation links of each buffered task: task id to "obligationId,outputId" (0 when none). */
	private Map<Integer, Set<String>> hmpTaskObligations = new HashMap<Integer, Set<String>>();
	/** Buffered parent to child links. */
	private Set<TaskDependencyData> hstTaskDependencies = new LinkedHashSet<TaskDependencyData>();
	/** Buffered MIS event activity rows. */
	private List<MISEventActivityDTO> lstMISEventActivities = new ArrayList<MISEventActivityDTO>();
	/** Messages written through errorLog during the current run. */
	private List<String> lstErrorMessages = new ArrayList<String>();
	/** Log set of the current run in TBL_WF_GENERATE_TASK_LOG, 0 until the first message. */
	private int logSet = 0;
	private int logGroupNum = 0;

	/** Header of the schedule last read by loadScheduleHeader. */
	private int headerScheduleId = -1;
	private int scheduleDefinitionId;
	private String scheduleName;
	private int scheduleOwnerRoleId;
	private String scheduleBusinessCalendar;
	private long scheduleEscalationRules;
	private Date scheduleStartDate;

	public AbstractTaskGenerator() {
		super();
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	/**
	 * Creates the tasks of the schedule whose id is in scheduleData. The user, user name and client
	 * of scheduleData are the context the tasks are created with.
	 */
	protected abstract void createTasksForSchedule(Date asAtDate, HashMap<Integer, TaskGenEntityRowDetails> hmpScheduleEntityValues,
			HashMap<Integer, TaskGenObligation> hmpObligations, HashMap<String, ArrayList<TaskGenDSTDetails>> hmpUniqueDSTs,
			ViewCompData scheduleData, long escalationRules) throws VermilionNonFatalException, VermilionFatalException;

	/**
	 * Loads the schedule whose id is scheduleData.getCompId(), creates its tasks through
	 * createTasksForSchedule and returns the generation messages logged during the run.
	 */
	public List<String> generateTasks(ViewCompData scheduleData) throws VermilionNonFatalException, VermilionFatalException {
		int scheduleId = scheduleData.getCompId();
		hmpTaskBuffer.clear();
		hmpTaskObligations.clear();
		hstTaskDependencies.clear();
		lstMISEventActivities.clear();
		hmpPackageAndTaskIds.clear();
		hmpPackageDefinitions.clear();
		hmpPackageDefinitionsByObligation.clear();
		hmpPackageDefinitionsByObligationOutput.clear();
		lstPackagedDocuments.clear();
		lstErrorMessages = new ArrayList<String>();
		logSet = 0;
		logGroupNum = 0;
		headerScheduleId = -1;
		isMISEnabled = WFMISHelper.isMISEnabled(tid);

		try {
			loadScheduleHeader(scheduleId);
			HashMap<Integer, TaskGenEntityRowDetails> hmpScheduleEntityValues = loadScheduleEntityValues(scheduleId);
			Date asAtDate = getScheduleAsAtDate(hmpScheduleEntityValues);
			if (asAtDate == null) {
				errorLog("The schedule has no as-at date; no tasks were generated.", scheduleId);
				return lstErrorMessages;
			}
			HashMap<Integer, TaskGenObligation> hmpObligations = loadObligations(scheduleId, hmpScheduleEntityValues, asAtDate,
					scheduleData.getUserId());
			HashMap<String, ArrayList<TaskGenDSTDetails>> hmpUniqueDSTs = loadDataSources(hmpObligations, asAtDate);
			loadPackageDefinitions(scheduleId, hmpObligations);

			createTasksForSchedule(asAtDate, hmpScheduleEntityValues, hmpObligations, hmpUniqueDSTs, scheduleData,
					scheduleEscalationRules);
		} catch (SQLException e) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in generateTasks() of AbstractTaskGenerator. ERROR: "
					+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode();
			logManager.error(errText, e);
			throw new VermilionFatalException(errText, 307, e);
		}
		return lstErrorMessages;
	}

	// -------------------------------------------------------------------------------------
	// LOADING THE SCHEDULE
	// -------------------------------------------------------------------------------------

	private void loadScheduleHeader(int scheduleId) throws SQLException {
		if (headerScheduleId == scheduleId) {
			return;
		}
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT S.SCHEDULE_DEFINITION_ID, S.SCHEDULE_NAME_NM, S.SCHEDULE_OWNER_ROLE_ID, "
					+ "S.BUSINESS_CALENDAR_NM, S.SCHEDULE_STARTDATE_DT, SD.ESCALATION_RULES_NUM "
					+ "FROM TBL_WF_SCHEDULE S LEFT OUTER JOIN TBL_WF_SCHEDULE_DEFINITION SD "
					+ "ON SD.TID = S.TID AND SD.SCHEDULE_DEFINITION_ID = S.SCHEDULE_DEFINITION_ID "
					+ "WHERE S.TID = ? AND S.SCHEDULE_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, scheduleId);
			rs = ps.executeQuery();
			if (rs.next()) {
				scheduleDefinitionId = rs.getInt("SCHEDULE_DEFINITION_ID");
				scheduleName = rs.getString("SCHEDULE_NAME_NM");
				scheduleOwnerRoleId = rs.getInt("SCHEDULE_OWNER_ROLE_ID");
				scheduleBusinessCalendar = rs.getString("BUSINESS_CALENDAR_NM");
				scheduleStartDate = rs.getTimestamp("SCHEDULE_STARTDATE_DT");
				scheduleEscalationRules = rs.getLong("ESCALATION_RULES_NUM");
			} else {
				scheduleDefinitionId = 0;
				scheduleName = null;
				scheduleOwnerRoleId = 0;
				scheduleBusinessCalendar = null;
				scheduleStartDate = null;
				scheduleEscalationRules = 0;
			}
			headerScheduleId = scheduleId;
		} finally {
			close(rs);
			close(ps);
		}
	}

	/**
	 * Entity rows of the schedule by entity id, each with the key value of its row.
	 */
	private HashMap<Integer, TaskGenEntityRowDetails> loadScheduleEntityValues(int scheduleId) throws SQLException {
		HashMap<Integer, TaskGenEntityRowDetails> result = new HashMap<Integer, TaskGenEntityRowDetails>();
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT SEV.ENTITY_ID, SEV.ENTITY_ROW_ID, E.ENTITY_NM, E.PRIMARY_ENTITY_FG, K.KEY_VALUE_TX "
					+ "FROM TBL_WF_SCHEDULE_ENTITY_VALUE SEV "
					+ "JOIN TBL_ENTITY E ON E.TID = SEV.TID AND E.ENTITY_ID = SEV.ENTITY_ID "
					+ "LEFT OUTER JOIN TBL_ENTITY_KEY_VALUES K ON K.TID = SEV.TID AND K.ENTITY_ROW_ID = SEV.ENTITY_ROW_ID "
					+ "WHERE SEV.TID = ? AND SEV.SCHEDULE_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, scheduleId);
			rs = ps.executeQuery();
			while (rs.next()) {
				TaskGenEntityRowDetails row = new TaskGenEntityRowDetails();
				row.entityId = rs.getInt("ENTITY_ID");
				row.entityRowId = rs.getInt("ENTITY_ROW_ID");
				row.entityName = rs.getString("ENTITY_NM");
				row.primaryEntityFg = rs.getInt("PRIMARY_ENTITY_FG");
				row.dataValueRaw = rs.getString("KEY_VALUE_TX");
				row.dataValueFormatted = row.dataValueRaw;
				row.isKey = 1;
				result.put(row.entityId, row);
			}
		} finally {
			close(rs);
			close(ps);
		}
		return result;
	}

	/**
	 * The key value of the schedule's date entity (primary entity flag 2), or the schedule start
	 * date when there is none.
	 */
	private Date getScheduleAsAtDate(HashMap<Integer, TaskGenEntityRowDetails> hmpScheduleEntityValues) {
		for (TaskGenEntityRowDetails row : hmpScheduleEntityValues.values()) {
			if (row.primaryEntityFg == 2 && row.dataValueRaw != null) {
				try {
					return formatterStdSys.parse(row.dataValueRaw);
				} catch (ParseException e) {
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Schedule date entity value not a date: " + row.dataValueRaw);
				}
			}
		}
		return scheduleStartDate;
	}

	private HashMap<Integer, TaskGenObligation> loadObligations(int scheduleId, HashMap<Integer, TaskGenEntityRowDetails> hmpScheduleEntityValues,
			Date asAtDate, int userId) throws SQLException {
		HashMap<Integer, TaskGenObligation> result = new HashMap<Integer, TaskGenObligation>();
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT O.OBLIGATION_ID, O.OBLIGATION_NM, O.ENTITY_ID, O.ENTITY_ROW_ID, O.REPORT_DEFINITION_ID, "
					+ "O.REQUIREDBY_FORMULA_NM, O.SIGN_OFF_ROLE_REQD_FLG, O.SIGN_OFF_ROLE_ID, O.PRODUCTION_OWNER_ROLE_ID, "
					+ "O.CONTENT_FILTER_ID, O.NOTE_TX, O.INSTRUCTIONS_TX, SO.REQUIRED_BY_DT, "
					+ "R.REPORT_NAME_NM, R.DEFAULT_OUTP_LANG_CD, R.REP_TEMPLATE_BASED_FG "
					+ "FROM TBL_WF_SCHEDULE_OBLIGATION SO, TBL_WF_OBLIGATION O, TBL_REPORT_DEFINITION R "
					+ "WHERE SO.TID = ? AND SO.SCHEDULE_ID = ? "
					+ "AND O.TID = SO.TID AND O.OBLIGATION_ID = SO.OBLIGATION_ID "
					+ "AND R.TID = O.TID AND R.REPORT_DEFINITION_ID = O.REPORT_DEFINITION_ID "
					+ "ORDER BY O.OBLIGATION_ID");
			ps.setInt(1, tid);
			ps.setInt(2, scheduleId);
			rs = ps.executeQuery();
			while (rs.next()) {
				TaskGenObligation o = new TaskGenObligation();
				o.obligation_id = rs.getInt("OBLIGATION_ID");
				o.obligation_name = rs.getString("OBLIGATION_NM");
				o.entity_id = rs.getInt("ENTITY_ID");
				o.entity_row_id = rs.getInt("ENTITY_ROW_ID");
				o.report_definition_id = rs.getInt("REPORT_DEFINITION_ID");
				o.requiredby_formula_nm = rs.getString("REQUIREDBY_FORMULA_NM");
				o.sign_off_role_reqd_flg = rs.getInt("SIGN_OFF_ROLE_REQD_FLG");
				o.sign_off_role_id = rs.getInt("SIGN_OFF_ROLE_ID");
				o.production_owner_role_id = rs.getInt("PRODUCTION_OWNER_ROLE_ID");
				o.content_filter_id = rs.getInt("CONTENT_FILTER_ID");
				o.note_tx = rs.getString("NOTE_TX");
				o.instructions_tx = rs.getString("INSTRUCTIONS_TX");
				o.required_by_dt = rs.getTimestamp("REQUIRED_BY_DT");
				o.report_name = rs.getString("REPORT_NAME_NM");
				o.report_output_lang = rs.getString("DEFAULT_OUTP_LANG_CD");
				o.template_based_fg = rs.getInt("REP_TEMPLATE_BASED_FG");
				o.schedule_user = userId;
				result.put(o.obligation_id, o);
			}
		} finally {
			close(rs);
			close(ps);
		}

		for (TaskGenObligation o : result.values()) {
			o.reportEntityValues = new HashMap<Integer, Integer>();
			for (TaskGenEntityRowDetails row : hmpScheduleEntityValues.values()) {
				o.reportEntityValues.put(row.entityId, row.entityRowId);
			}
			if (o.entity_id > 0) {
				o.reportEntityValues.put(o.entity_id, o.entity_row_id);
			}
			o.reportEntityValues.putAll(loadIdPairs("SELECT ENTITY_ID, ENTITY_ROW_ID FROM TBL_WF_OBLIGATION_ENTITY_VALUE "
					+ "WHERE TID = ? AND OBLIGATION_ID = ?", o.obligation_id));
			o.referencedEntityValues = loadReferencedEntityValues(o.reportEntityValues);
			if (o.required_by_dt == null) {
				o.required_by_dt = getFormulaDate(o.requiredby_formula_nm, asAtDate, asAtDate);
				// the schedule's obligation keeps the date its tasks are planned to
				LoggableStatement psDate = new LoggableStatement(tid, dbCon, "UPDATE TBL_WF_SCHEDULE_OBLIGATION SET REQUIRED_BY_DT = ? "
						+ "WHERE TID = ? AND SCHEDULE_ID = ? AND OBLIGATION_ID = ?");
				try {
					psDate.setTimestamp(1, new java.sql.Timestamp(o.required_by_dt.getTime()));
					psDate.setInt(2, tid);
					psDate.setInt(3, scheduleId);
					psDate.setInt(4, o.obligation_id);
					psDate.executeUpdate();
				} finally {
					close(psDate);
				}
			}
			loadOutputs(o, asAtDate);
			o.reportDSTInstances = new HashMap<Integer, TaskGenReportDSTDetails>();
		}
		return result;
	}

	private void loadOutputs(TaskGenObligation o, Date asAtDate) throws SQLException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT OBLIGATION_OUTPUT_ID, OUTPUT_FORMAT_CD, SIGN_OFF_TYPE_CD, DELIVERY_METHOD_CD, "
					+ "DELIVERY_PROPERTIES_TX FROM TBL_WF_OBLIGATION_OUTPUT WHERE TID = ? AND OBLIGATION_ID = ? ORDER BY OBLIGATION_OUTPUT_ID");
			ps.setInt(1, tid);
			ps.setInt(2, o.obligation_id);
			rs = ps.executeQuery();
			while (rs.next()) {
				TaskObligationOutputEntry outputEntry = new TaskObligationOutputEntry(rs.getInt("OBLIGATION_OUTPUT_ID"),
						rs.getString("OUTPUT_FORMAT_CD"), rs.getString("SIGN_OFF_TYPE_CD"), rs.getString("DELIVERY_METHOD_CD"),
						rs.getString("DELIVERY_PROPERTIES_TX"));
				// Generation runs from the as-at date to the required-by date; sign off and
				// delivery fall on the required-by date.
				outputEntry.gen1_dt = asAtDate;
				outputEntry.gen2_dt = o.required_by_dt;
				outputEntry.so1_dt = o.required_by_dt;
				outputEntry.so2_dt = o.required_by_dt;
				outputEntry.dist1_dt = o.required_by_dt;
				outputEntry.dist2_dt = o.required_by_dt;
				if (o.sign_off_role_reqd_flg == 1 && o.sign_off_role_id > 0) {
					HashMap<String, TaskGenSignOffData> tier = new HashMap<String, TaskGenSignOffData>();
					tier.put(String.valueOf(o.sign_off_role_id), new TaskGenSignOffData(o.sign_off_role_id, 0));
					outputEntry.so_task_ids.add(tier);
				}
				o.outputEntries.add(outputEntry);
			}
		} finally {
			close(rs);
			close(ps);
		}
		o.isMultipleOutput = o.outputEntries.size() > 1;
	}

	/**
	 * The data source instances of every obligation's report definition, grouped by instance id
	 * (data source and entity rows); each obligation using an instance adds its own copy.
	 */
	private HashMap<String, ArrayList<TaskGenDSTDetails>> loadDataSources(HashMap<Integer, TaskGenObligation> hmpObligations, Date asAtDate)
			throws SQLException {
		HashMap<String, ArrayList<TaskGenDSTDetails>> result = new HashMap<String, ArrayList<TaskGenDSTDetails>>();
		for (TaskGenObligation o : hmpObligations.values()) {
			Map<Integer, Integer> componentDsts = loadIdPairs("SELECT COMP_DEFINITION_ID, DST_ID FROM TBL_REPORT_DATA "
					+ "WHERE TID = ? AND REPORT_DEFINITION_ID = ? AND DST_ID IS NOT NULL", o.report_definition_id);
			for (Map.Entry<Integer, Integer> componentDst : componentDsts.entrySet()) {
				TaskGenDSTDetails dd = loadDataSource(componentDst.getValue(), o, asAtDate);
				if (dd == null) {
					continue;
				}
				TaskGenReportDSTDetails rdd = new TaskGenReportDSTDetails();
				rdd.report_definition_id = o.report_definition_id;
				rdd.comp_definition_id = componentDst.getKey();
				rdd.initial_dst_id = dd.dst_id;
				rdd.DSInstances = new HashMap<Integer, TaskGenDSTDetails>();
				rdd.DSInstances.put(dd.dst_id, dd);
				o.reportDSTInstances.put(rdd.comp_definition_id, rdd);

				ArrayList<TaskGenDSTDetails> instances = result.get(dd.instanceId());
				if (instances == null) {
					instances = new ArrayList<TaskGenDSTDetails>();
					result.put(dd.instanceId(), instances);
				}
				instances.add(dd);
			}
		}
		return result;
	}

	private TaskGenDSTDetails loadDataSource(int dstId, TaskGenObligation o, Date asAtDate) throws SQLException {
		TaskGenDSTDetails dd = null;
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			// The input record set of a data source whose input equals its output is its output
			// record set; its connector supplies the type, parser and file a data file wait uses.
			ps = new LoggableStatement(tid, dbCon, "SELECT D.DST_NM, D.DST_CODE_CD, D.DATA_SOURCE_TYPE_CD, D.INPUT_EQUALS_OUTPUT_FG, "
					+ "D.SIGN_OFF_REQUIRED_FG, D.SIGNOFF_ROLE_ID, D.DATA_AVAILABILITY_FORMULA_CD, D.TYPICAL_PRODUCTION_DAY_CD, "
					+ "D.GENERATE_TASK_FG, D.REPORT_PREVIEW_ID, D.COMPONENT_PREVIEW_ID, D.DST_NOTES_TX, D.INSTRUCTIONS_TX, "
					+ "D.OUTPUT_RST_ID, R.CONNECTOR_ID, C.DATA_SOURCE_TYPE_CD AS CONNECTOR_TYPE, C.FILE_FORMAT_PARSER_NM, C.FILE_LOCATION_NM "
					+ "FROM TBL_DST D LEFT OUTER JOIN TBL_RST R ON R.TID = D.TID AND R.RST_ID = D.OUTPUT_RST_ID "
					+ "LEFT OUTER JOIN TBL_CONNECTOR C ON C.TID = R.TID AND C.CONNECTOR_ID = R.CONNECTOR_ID "
					+ "WHERE D.TID = ? AND D.DST_ID = ?");
			ps.setInt(1, tid);
			ps.setInt(2, dstId);
			rs = ps.executeQuery();
			if (rs.next()) {
				dd = new TaskGenDSTDetails();
				dd.dst_id = dstId;
				dd.dst_nm = rs.getString("DST_NM");
				dd.dst_code = rs.getString("DST_CODE_CD");
				dd.data_source_type_cd = rs.getInt("DATA_SOURCE_TYPE_CD");
				dd.input_equals_output_fg = rs.getInt("INPUT_EQUALS_OUTPUT_FG");
				dd.sign_off_required_fg = rs.getInt("SIGN_OFF_REQUIRED_FG");
				dd.signoff_role_id = rs.getInt("SIGNOFF_ROLE_ID");
				dd.data_availability_formula_cd = rs.getString("DATA_AVAILABILITY_FORMULA_CD");
				dd.typical_production_day = rs.getString("TYPICAL_PRODUCTION_DAY_CD");
				dd.generate_task_fg = rs.getInt("GENERATE_TASK_FG");
				dd.generate_preview_fg = (rs.getInt("REPORT_PREVIEW_ID") > 0 || rs.getInt("COMPONENT_PREVIEW_ID") > 0) ? 1 : 0;
				dd.notes = rs.getString("DST_NOTES_TX");
				dd.instructions = rs.getString("INSTRUCTIONS_TX");
				if (dd.input_equals_output_fg == 1) {
					dd.input_rst_id = rs.getInt("OUTPUT_RST_ID");
					dd.input_rst_connector_id = rs.getInt("CONNECTOR_ID");
					dd.input_rst_connector_type = rs.getString("CONNECTOR_TYPE");
					dd.input_rst_connector_parser = rs.getString("FILE_FORMAT_PARSER_NM");
					dd.input_rst_connector_file = rs.getString("FILE_LOCATION_NM");
				}
			}
		} finally {
			close(rs);
			close(ps);
		}
		if (dd == null) {
			return null;
		}
		dd.obligation_id = o.obligation_id;
		dd.obligation_name = o.obligation_name;
		dd.dstEntityValues = new HashMap<Integer, Integer>();
		dd.referencedEntityValues = new HashMap<Integer, Integer>();
		for (Integer entityId : loadIdPairs("SELECT ENTITY_ID, ENTITY_ID FROM TBL_DST_ENTITY WHERE TID = ? AND DST_ID = ?", dstId).keySet()) {
			if (o.reportEntityValues.containsKey(entityId)) {
				dd.dstEntityValues.put(entityId, o.reportEntityValues.get(entityId));
			} else if (o.referencedEntityValues.containsKey(entityId)) {
				dd.referencedEntityValues.put(entityId, o.referencedEntityValues.get(entityId));
			}
		}
		dd.inputDSTs = new HashSet<Integer>();
		dd.parentDSInstances = new HashSet<Integer>();
		// Data is due from the as-at date until the data availability date; preview and sign
		// off follow on that date.
		dd.data1_dt = asAtDate;
		dd.data2_dt = getFormulaDate(dd.data_availability_formula_cd, asAtDate, o.required_by_dt);
		dd.gp1_dt = dd.data2_dt;
		dd.gp2_dt = dd.data2_dt;
		dd.so1_dt = dd.data2_dt;
		dd.so2_dt = dd.data2_dt;
		dd.so_task_ids = new ArrayList<HashMap<String, TaskGenSignOffData>>();
		if (dd.sign_off_required_fg == 1 && dd.signoff_role_id > 0) {
			HashMap<String, TaskGenSignOffData> tier = new HashMap<String, TaskGenSignOffData>();
			tier.put(String.valueOf(dd.signoff_role_id), new TaskGenSignOffData(dd.signoff_role_id, 0));
			dd.so_task_ids.add(tier);
		}
		return dd;
	}

	/**
	 * The package definitions of the schedule's definition that hold outputs of its obligations.
	 * The primary obligation of a package is its obligation with the lowest id.
	 */
	private void loadPackageDefinitions(int scheduleId, HashMap<Integer, TaskGenObligation> hmpObligations) throws SQLException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT PD.PACKAGE_DEFINITION_ID, PD.PACKAGE_NAME_NM, PD.REQUIRED_BY_FORMULA_NM, "
					+ "PD.DELIVERY_NOTES_TX, PD.INSTRUCTIONS_TX, PD.DELIVERY_PROPERTIES_TX, PD.DELIVERY_METHOD_CD, "
					+ "PO.OBLIGATION_OUTPUT_ID, OO.OBLIGATION_ID "
					+ "FROM TBL_WF_PACKAGE_DEFINITION PD, TBL_WF_PACKAGE_OBLIGATION PO, TBL_WF_OBLIGATION_OUTPUT OO, TBL_WF_SCHEDULE_OBLIGATION SO "
					+ "WHERE PD.TID = ? AND PD.SCHEDULE_DEFINITION_ID = ? "
					+ "AND PO.TID = PD.TID AND PO.PACKAGE_DEFINITION_ID = PD.PACKAGE_DEFINITION_ID "
					+ "AND OO.TID = PO.TID AND OO.OBLIGATION_OUTPUT_ID = PO.OBLIGATION_OUTPUT_ID "
					+ "AND SO.TID = OO.TID AND SO.SCHEDULE_ID = ? AND SO.OBLIGATION_ID = OO.OBLIGATION_ID "
					+ "ORDER BY PD.PACKAGE_DEFINITION_ID, OO.OBLIGATION_ID");
			ps.setInt(1, tid);
			ps.setInt(2, scheduleDefinitionId);
			ps.setInt(3, scheduleId);
			rs = ps.executeQuery();
			while (rs.next()) {
				int packageDefinitionId = rs.getInt("PACKAGE_DEFINITION_ID");
				int obligationOutputId = rs.getInt("OBLIGATION_OUTPUT_ID");
				int obligationId = rs.getInt("OBLIGATION_ID");
				TaskGenPackageDefinition packageDefinition = hmpPackageDefinitions.get(packageDefinitionId);
				if (packageDefinition == null) {
					packageDefinition = new TaskGenPackageDefinition();
					packageDefinition.setPackage_definition_id(packageDefinitionId);
					packageDefinition.setSchedule_definition_id(scheduleDefinitionId);
					packageDefinition.setPackage_name_nm(rs.getString("PACKAGE_NAME_NM"));
					packageDefinition.setRequired_by_formula_nm(tid, rs.getString("REQUIRED_BY_FORMULA_NM"));
					packageDefinition.setDelivery_notes_tx(rs.getString("DELIVERY_NOTES_TX"));
					packageDefinition.setInstructions_tx(rs.getString("INSTRUCTIONS_TX"));
					packageDefinition.setDelivery_properties_tx(rs.getString("DELIVERY_PROPERTIES_TX"));
					packageDefinition.setDelivery_method_cd(rs.getString("DELIVERY_METHOD_CD"));
					packageDefinition.setPrimaryObligation(hmpObligations.get(obligationId));
					hmpPackageDefinitions.put(packageDefinitionId, packageDefinition);
				}
				packageDefinition.addObligationOutputId(obligationId, obligationOutputId);
				addToSetMap(hmpPackageDefinitionsByObligation, obligationId, packageDefinitionId);
				addToSetMap(hmpPackageDefinitionsByObligationOutput, obligationOutputId, packageDefinitionId);
			}
		} finally {
			close(rs);
			close(ps);
		}
	}

	private static void addToSetMap(Map<Integer, Set<Integer>> map, Integer key, Integer value) {
		Set<Integer> values = map.get(key);
		if (values == null) {
			values = new HashSet<Integer>();
			map.put(key, values);
		}
		values.add(value);
	}

	/**
	 * Runs a query that takes the tenancy id and one id and returns two integer columns, and
	 * returns them as a map from the first to the second.
	 */
	private Map<Integer, Integer> loadIdPairs(String sql, int id) throws SQLException {
		Map<Integer, Integer> result = new LinkedHashMap<Integer, Integer>();
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sql);
			ps.setInt(1, tid);
			ps.setInt(2, id);
			rs = ps.executeQuery();
			while (rs.next()) {
				result.put(rs.getInt(1), rs.getInt(2));
			}
		} finally {
			close(rs);
			close(ps);
		}
		return result;
	}

	/**
	 * The entity rows that the given entity rows refer to through their field values, by entity
	 * id.
	 */
	private HashMap<Integer, Integer> loadReferencedEntityValues(HashMap<Integer, Integer> entityValues) throws SQLException {
		HashMap<Integer, Integer> result = new HashMap<Integer, Integer>();
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT REF_ENTITY_ID, REF_ENTITY_ROW_ID FROM TBL_ENTITY_FIELD_VALUE "
					+ "WHERE TID = ? AND ENTITY_ID = ? AND ENTITY_ROW_ID = ? AND REF_ENTITY_ROW_ID IS NOT NULL");
			for (Map.Entry<Integer, Integer> entityValue : entityValues.entrySet()) {
				ps.setInt(1, tid);
				ps.setInt(2, entityValue.getKey());
				ps.setInt(3, entityValue.getValue());
				rs = ps.executeQuery();
				while (rs.next()) {
					if (!entityValues.containsKey(rs.getInt(1))) {
						result.put(rs.getInt(1), rs.getInt(2));
					}
				}
				close(rs);
				rs = null;
			}
		} finally {
			close(rs);
			close(ps);
		}
		return result;
	}

	/**
	 * The date a formula gives from the as-at date in the schedule's calendar, or defaultDate when
	 * the formula is empty or invalid.
	 */
	private Date getFormulaDate(String formula, Date asAtDate, Date defaultDate) {
		if (formula != null && formula.trim().length() > 0 && VRMBusinessCalendar.isValidFormula(tid, formula, true)) {
			return VRMBusinessCalendar.getNewDate(tid, scheduleBusinessCalendar, asAtDate, formula);
		}
		return defaultDate;
	}

	// -------------------------------------------------------------------------------------
	// BUFFERING AND SAVING
	// -------------------------------------------------------------------------------------

	protected int getNextTaskId() throws VermilionNonFatalException, VermilionFatalException {
		return new VRSDBKeyGeneratorTableDAO(dbCon).findByPrimaryKey("TBL_WF_TASKS").intValue();
	}

	protected int getNextMISId() throws VermilionNonFatalException, VermilionFatalException {
		return new VRSDBKeyGeneratorTableDAO(dbCon).findByPrimaryKey("TBL_MIS_EVENT_ACTIVITY").intValue();
	}

	/**
	 * Buffers a copy of the task linked to each of the obligations (with no output).
	 */
	protected void bufferTask(TaskData task, Set<Integer> obligationIds) {
		TaskData copy = (TaskData) SerializationUtils.clone(task);
		hmpTaskBuffer.put(copy.getCompId(), copy);
		Set<String> links = getTaskObligations(copy.getCompId());
		for (Integer obligationId : obligationIds) {
			links.add(obligationId + ",0");
		}
	}

	/**
	 * Buffers a copy of the task linked to the obligation output.
	 */
	protected void bufferTask(TaskData task, int obligationId, int obligationOutputId) {
		TaskData copy = (TaskData) SerializationUtils.clone(task);
		hmpTaskBuffer.put(copy.getCompId(), copy);
		getTaskObligations(copy.getCompId()).add(obligationId + "," + obligationOutputId);
	}

	private Set<String> getTaskObligations(int taskId) {
		Set<String> links = hmpTaskObligations.get(taskId);
		if (links == null) {
			links = new LinkedHashSet<String>();
			hmpTaskObligations.put(taskId, links);
		}
		return links;
	}

	/**
	 * Buffers a link that makes childTaskId depend on parentTaskId; links to ids of 0 or less are
	 * ignored.
	 */
	protected void bufferTaskDependency(int parentTaskId, int childTaskId) {
		if (parentTaskId > 0 && childTaskId > 0 && parentTaskId != childTaskId) {
			hstTaskDependencies.add(new TaskDependencyData(parentTaskId, childTaskId));
		}
	}

	protected void bufferMISEventActivity(MISEventActivityDTO misEventActivityDTO) {
		lstMISEventActivities.add(misEventActivityDTO);
	}

	/**
	 * Key under which a parent to child link is collected: "parentId,childId".
	 */
	protected String getTaskDepKey(int parentTaskId, int childTaskId) {
		return parentTaskId + "," + childTaskId;
	}

	/**
	 * Writes the buffered tasks with their actions, entities, obligation links, creation history
	 * and the buffered links between them. With clearBuffer the buffers are emptied afterwards.
	 */
	protected void saveBufferedTasks(boolean clearBuffer) throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement psTask = null;
		LoggableStatement psObligation = null;
		LoggableStatement psHistory = null;
		LoggableStatement psDependency = null;
		String now = VRMUtility.getCurrentDate();
		try {
			psTask = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_TASKS (TID, TASK_ID, SCHEDULE_ID, TASK_DESCRIPTION_NM, "
					+ "TASK_TYPE_CD, CURRENT_USER_ID, CURRENT_ROLE_ID, ACTION_URL_NM, OUTPUT_FORMAT_CD, STATUS_CD, "
					+ "EXPECTED_START_DATE_DT, EXPECTED_END_DATE_DT, NOTES_TX, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT, IS_DUMMY, "
					+ "IMMEDIATE_FG, READY_FG, ESCALATION_RULES_NUM, AUTO_NOTIFICATION_FG, EVENT_ID, WAIT_FOR_TYPE_CD) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", " + getSQLFuncFormatDate()
					+ ", ?, ?, " + getSQLFuncFormatDate() + ", 0, 0, 0, 0, ?, ?, ?, ?)");
			psObligation = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_OBLIGATION_TASK (TID, TASK_ID, OBLIGATION_ID, "
					+ "OBLIGATION_OUTPUT_ID) VALUES (?, ?, ?, ?)");
			psHistory = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_TASK_HISTORY (TID, TASK_ID, ACTION_TYPE_NM, "
					+ "EVENT_DATE_DT, EVENT_DETAILS_NM, NOTES_TX) VALUES (?, ?, ?, " + getSQLFuncFormatDate() + ", ?, ?)");
			TaskEntityDAO taskEntityDAO = new TaskEntityDAO(dbCon);

			for (TaskData task : hmpTaskBuffer.values()) {
				int i = 1;
				psTask.setInt(i++, tid);
				psTask.setInt(i++, task.getCompId());
				psTask.setInt(i++, task.getScheduleId());
				psTask.setString(i++, VRMUtility.stringTruncatedToLength(task.getTaskDescription(), 255));
				psTask.setInt(i++, task.getTaskType());
				if (task.getCurrentUserId() > 0) {
					psTask.setInt(i++, task.getCurrentUserId());
				} else {
					psTask.setNull(i++, java.sql.Types.INTEGER);
				}
				psTask.setInt(i++, task.getCurrentRoleId());
				psTask.setString(i++, " ");
				psTask.setString(i++, task.getOutputFormatCode());
				psTask.setInt(i++, task.getTaskStatus());
				psTask.setString(i++, formatDate(task.getExpectedStartDate()));
				psTask.setString(i++, formatDate(task.getExpectedEndDate()));
				psTask.setString(i++, task.getNotes());
				psTask.setInt(i++, task.getUserId());
				psTask.setString(i++, now);
				psTask.setLong(i++, task.getEscalationRules());
				psTask.setInt(i++, task.isAutoNotification() ? 1 : 0);
				if (task.getMISEventId() > 0) {
					psTask.setInt(i++, task.getMISEventId());
				} else {
					psTask.setNull(i++, java.sql.Types.INTEGER);
				}
				psTask.setString(i++, task.getWaitForTypeCd());
				psTask.executeUpdate();

				if (task.getAction() != null && task.getAction().length() > 0) {
					writeClobColumns(tid, "TBL_WF_TASKS", new String[] { "ACTION_URL_NM" }, new String[] { task.getAction() },
							"TASK_ID = ?", new Integer[] { Integer.valueOf(task.getCompId()) });
				}

				if (task.getTaskEntityList() != null && !task.getTaskEntityList().isEmpty()) {
					taskEntityDAO.create(tid, task.getTaskEntityList());
				}

				Set<String> links = hmpTaskObligations.get(task.getCompId());
				if (links != null) {
					for (String link : links) {
						String[] ids = link.split(",");
						psObligation.setInt(1, tid);
						psObligation.setInt(2, task.getCompId());
						psObligation.setInt(3, Integer.parseInt(ids[0]));
						if (Integer.parseInt(ids[1]) > 0) {
							psObligation.setInt(4, Integer.parseInt(ids[1]));
						} else {
							psObligation.setNull(4, java.sql.Types.INTEGER);
						}
						psObligation.executeUpdate();
					}
				}

				psHistory.setInt(1, tid);
				psHistory.setInt(2, task.getCompId());
				psHistory.setString(3, "Task Created");
				psHistory.setString(4, now);
				psHistory.setString(5, VRMUtility.stringTruncatedToLength("Task Created with Type= "
						+ WFUtility.getTaskTypeDesc(task.getTaskType()) + " , Status = " + WFUtility.getTaskStatusDesc(task.getTaskStatus()), 4000));
				psHistory.setString(6, task.getNotes());
				psHistory.executeUpdate();
			}

			psDependency = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_TASK_DEPENDENCY (TID, PARENT_TASK_ID, CHILD_TASK_ID) VALUES (?, ?, ?)");
			for (TaskDependencyData dependency : hstTaskDependencies) {
				psDependency.setInt(1, tid);
				psDependency.setInt(2, dependency.getParentTaskId());
				psDependency.setInt(3, dependency.getChildTaskId());
				psDependency.executeUpdate();
			}
		} catch (SQLException e) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in saveBufferedTasks() of AbstractTaskGenerator. ERROR: "
					+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode();
			logManager.error(errText, e);
			throw new VermilionFatalException(errText, 307, e);
		} finally {
			close(psTask);
			close(psObligation);
			close(psHistory);
			close(psDependency);
		}
		if (clearBuffer) {
			hmpTaskBuffer.clear();
			hmpTaskObligations.clear();
			hstTaskDependencies.clear();
		}
	}

	/**
	 * Writes the buffered MIS event activity rows and empties the buffer.
	 */
	protected void saveBufferedMIS() throws VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_MIS_EVENT_ACTIVITY (TID, EVENT_ID, EVENT_TYPE, ITEM_NAME, ITEM_GROUP, "
					+ "ITEM_ENTITIES, SCHEDULE_NAME, SCHEDULE_DATE, BUSINESS_DAY_REQUIRED, CALENDAR_DAY_REQUIRED, "
					+ "BUSINESS_DAY_COMPLETED, CALENDAR_DAY_COMPLETED, COMPLETION_DATE) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			for (MISEventActivityDTO dto : lstMISEventActivities) {
				int i = 1;
				ps.setInt(i++, tid);
				ps.setLong(i++, dto.getEventId());
				ps.setString(i++, dto.getEventType());
				ps.setString(i++, dto.getItemName());
				ps.setString(i++, dto.getItemGroup());
				ps.setString(i++, dto.getItemEntities());
				ps.setString(i++, dto.getScheduleName());
				ps.setTimestamp(i++, dto.getScheduleDate() == null ? null : new java.sql.Timestamp(dto.getScheduleDate().getTime()));
				setLong(ps, i++, dto.getBusinessDayRequired());
				setLong(ps, i++, dto.getCalendarDayRequired());
				setLong(ps, i++, dto.getBusinessDayCompleted());
				setLong(ps, i++, dto.getCalendarDayCompleted());
				ps.setTimestamp(i++, dto.getCompletionDate() == null ? null : new java.sql.Timestamp(dto.getCompletionDate().getTime()));
				ps.executeUpdate();
			}
			lstMISEventActivities.clear();
		} catch (SQLException e) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in saveBufferedMIS() of AbstractTaskGenerator. ERROR: "
					+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode();
			logManager.error(errText, e);
			throw new VermilionFatalException(errText, 307, e);
		} finally {
			close(ps);
		}
	}

	private static void setLong(LoggableStatement ps, int index, Long value) throws SQLException {
		if (value == null) {
			ps.setNull(index, java.sql.Types.NUMERIC);
		} else {
			ps.setLong(index, value.longValue());
		}
	}

	private String formatDate(Date date) {
		return date == null ? null : formatterStdSQL.format(date);
	}

	/**
	 * Writes one packaged document row of a package task.
	 */
	protected void insertPackagedDocument(int packageDefinitionId, int obligationId, int obligationOutputId, int scheduleId,
			int taskId, int packageDocStatusCd, int deliveryCount, int modifiedbyId) throws VermilionFatalException {
		LoggableStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_WF_PACKAGED_DOCUMENT (TID, PACKAGE_DEFINITION_ID, OBLIGATION_ID, "
					+ "OBLIGATION_OUTPUT_ID, SCHEDULE_ID, TASK_ID, PACKAGE_DOC_STATUS_CD, DELIVERY_COUNT, MODIFIEDBY_ID, UPT_DT) "
					+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ")");
			int i = 1;
			ps.setInt(i++, tid);
			ps.setInt(i++, packageDefinitionId);
			ps.setInt(i++, obligationId);
			ps.setInt(i++, obligationOutputId);
			ps.setInt(i++, scheduleId);
			ps.setInt(i++, taskId);
			ps.setInt(i++, packageDocStatusCd);
			ps.setInt(i++, deliveryCount);
			ps.setInt(i++, modifiedbyId);
			ps.setString(i++, VRMUtility.getCurrentDate());
			ps.executeUpdate();
		} catch (SQLException e) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in insertPackagedDocument() of AbstractTaskGenerator. ERROR: "
					+ e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode();
			logManager.error(errText, e);
			throw new VermilionFatalException(errText, 307, e);
		} finally {
			close(ps);
		}
	}

	/**
	 * Records a generation message against the schedule; all messages of one run share a log set.
	 * The message is committed on a connection of its own, so it stays when a failed run is rolled
	 * back.
	 */
	protected void errorLog(String message, int scheduleId) {
		lstErrorMessages.add(message);
		Connection logCon = null;
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			logCon = ConnectionManager.getInstance().getConnectionWithoutTransaction();
			if (logSet == 0) {
				ps = new LoggableStatement(tid, logCon, "SELECT MAX(LOG_SET) FROM TBL_WF_GENERATE_TASK_LOG WHERE TID = ? AND SCHEDULE_ID = ?");
				ps.setInt(1, tid);
				ps.setInt(2, scheduleId);
				rs = ps.executeQuery();
				logSet = (rs.next() ? rs.getInt(1) : 0) + 1;
				close(rs);
				rs = null;
				close(ps);
			}
			ps = new LoggableStatement(tid, logCon, "INSERT INTO TBL_WF_GENERATE_TASK_LOG (TID, SCHEDULE_ID, LOG_SET, LOG_GROUP_NUM, "
					+ "LOG_MESSAGE, UPT_DT) VALUES (?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ")");
			ps.setInt(1, tid);
			ps.setInt(2, scheduleId);
			ps.setInt(3, logSet);
			ps.setInt(4, ++logGroupNum);
			ps.setString(5, VRMUtility.stringTruncatedToLength(message, 4000));
			ps.setString(6, VRMUtility.getCurrentDate());
			ps.executeUpdate();
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Unable to write the task generation log: " + message, e);
		} finally {
			close(rs);
			close(ps);
			try {
				if (logCon != null) {
					ConnectionManager.getInstance().closeConnection(logCon);
				}
			} catch (Exception e) {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Unable to close the task generation log connection", e);
			}
		}
	}

	// -------------------------------------------------------------------------------------
	// LOOKUPS
	// -------------------------------------------------------------------------------------

	/**
	 * Runs a query that takes the tenancy id and one id and returns the string in its first
	 * column, or null.
	 */
	private String lookupString(String sql, Object... values) throws VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, sql);
			ps.setInt(1, tid);
			for (int i = 0; i < values.length; i++) {
				ps.setObject(i + 2, values[i]);
			}
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in AbstractTaskGenerator lookup. ERROR: " + e.getMessage();
			logManager.error(errText, e);
			throw new VermilionFatalException(errText, 10, e);
		} finally {
			close(rs);
			close(ps);
		}
	}

	/** The id the lookup finds (its first parameter the tenancy, then values), or 0 when there is none. */
	private int lookupId(String sql, Object... values) throws VermilionFatalException {
		String id = lookupString(sql, values);
		return id == null ? 0 : Integer.parseInt(id.trim());
	}

	protected String getDSTName(int dstId) throws VermilionFatalException {
		return lookupString("SELECT DST_NM FROM TBL_DST WHERE TID = ? AND DST_ID = ?", dstId);
	}

	protected String getRepDefName(int reportDefinitionId) throws VermilionFatalException {
		return lookupString("SELECT REPORT_NAME_NM FROM TBL_REPORT_DEFINITION WHERE TID = ? AND REPORT_DEFINITION_ID = ?", reportDefinitionId);
	}

	/**
	 * The role with the highest permission on the data source, or -1 when no role has one.
	 */
	protected int getDSTRole(int dstId) throws VermilionFatalException {
		String roleId = lookupString("SELECT ROLE_ID FROM TBL_DST_ROLE WHERE TID = ? AND DST_ID = ? ORDER BY PERMISSION DESC, ROLE_ID", dstId);
		return roleId == null ? -1 : Integer.parseInt(roleId.trim());
	}

	/**
	 * The id of the role whose code or name is roleCode, or 0 when there is none.
	 */
	protected int getRoleId(String roleCode) throws VermilionFatalException {
		return lookupId("SELECT ROLE_ID FROM TBL_ROLE WHERE TID = ? AND (ROLE_CODE_CD = ? OR ROLE_NM = ?)", roleCode, roleCode);
	}

	/**
	 * The id of the entity whose code or name is entityCode, or 0 when there is none.
	 */
	protected int getEntityId(String entityCode) throws VermilionFatalException {
		return entityCode == null ? 0
				: lookupId("SELECT ENTITY_ID FROM TBL_ENTITY WHERE TID = ? AND (ENTITY_CODE_CD = ? OR ENTITY_NM = ?)", entityCode.trim(), entityCode.trim());
	}

	/**
	 * The user id of the login id, or 0 when there is none.
	 */
	private int getUserId(String loginId) throws VermilionFatalException {
		return lookupId("SELECT U.USER_ID FROM TBL_USER U, TBL_USER_TENANT UT WHERE UT.TID = ? AND U.LOGIN_ID = ? AND UT.USER_ID = U.USER_ID", loginId);
	}

	protected int getScheduleOwner(int scheduleId) throws VermilionFatalException {
		loadHeader(scheduleId);
		return scheduleOwnerRoleId;
	}

	protected String getScheduleBusinessCalendar(int scheduleId) throws VermilionFatalException {
		loadHeader(scheduleId);
		return scheduleBusinessCalendar;
	}

	protected String getWorkFlowScheduleName(int scheduleId) throws VermilionFatalException {
		loadHeader(scheduleId);
		return scheduleName;
	}

	private void loadHeader(int scheduleId) throws VermilionFatalException {
		try {
			loadScheduleHeader(scheduleId);
		} catch (SQLException e) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException reading schedule " + scheduleId + ". ERROR: " + e.getMessage();
			logManager.error(errText, e);
			throw new VermilionFatalException(errText, 10, e);
		}
	}

	/**
	 * The user the workflow engine acts as in the tenancy.
	 */
	protected int getTenantWorkflowUser(int tid) throws VermilionNonFatalException, VermilionFatalException {
		return CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_WFENGINE);
	}

	/**
	 * One task entity row per entity value of the task.
	 */
	protected List<TaskEntityDTO> getEnityTaskListAsDTOs(int tid, int taskId, int userId, HashMap<Integer, Integer> entityValues) {
		List<TaskEntityDTO> result = new ArrayList<TaskEntityDTO>();
		if (entityValues == null) {
			return result;
		}
		for (Map.Entry<Integer, Integer> entityValue : entityValues.entrySet()) {
			TaskEntityDTO dto = new TaskEntityDTO();
			dto.setTid(tid);
			dto.setTaskId(taskId);
			dto.setEntityId(entityValue.getKey());
			dto.setEntityRowId(entityValue.getValue());
			dto.setModifiedById((long) userId);
			dto.setUpdatedDate(new Date());
			dto.setLockCount(0L);
			result.add(dto);
		}
		return result;
	}

	/**
	 * Key values of the entity rows, in entity id order, joined by ", ".
	 */
	private String getEntityKeyValues(HashMap<Integer, Integer> entityValues) throws VermilionFatalException {
		StringBuilder sb = new StringBuilder();
		if (entityValues == null) {
			return "";
		}
		for (Map.Entry<Integer, Integer> entityValue : new TreeMap<Integer, Integer>(entityValues).entrySet()) {
			String keyValue = lookupString("SELECT KEY_VALUE_TX FROM TBL_ENTITY_KEY_VALUES WHERE TID = ? AND ENTITY_ROW_ID = ?",
					entityValue.getValue());
			if (keyValue != null) {
				if (sb.length() > 0) {
					sb.append(", ");
				}
				sb.append(keyValue);
			}
		}
		return sb.toString();
	}

	protected String getEntitiesDescriptionForMIS(HashMap<Integer, Integer> entityValues) throws VermilionFatalException {
		return getEntityKeyValues(entityValues);
	}

	/**
	 * "name (entity key values)"; a format index above 0 is added as " #index" to tell apart
	 * outputs of the same format.
	 */
	protected String getTaskDescription(TaskGenObligation o, HashMap<Integer, Integer> entityValues, String name, int taskType,
			int outputFormatIndex) throws VermilionFatalException {
		return getTaskDescription(o, entityValues, name, taskType) + (outputFormatIndex > 0 ? " #" + outputFormatIndex : "");
	}

	/**
	 * "name (entity key values)", or the obligation name when name is null.
	 */
	protected String getTaskDescription(TaskGenObligation o, HashMap<Integer, Integer> entityValues, String name, int taskType)
			throws VermilionFatalException {
		String description = (name != null ? name : (o != null ? o.obligation_name : WFUtility.getTaskTypeDesc(taskType)));
		String keyValues = getEntityKeyValues(entityValues);
		return keyValues.length() > 0 ? description + " (" + keyValues + ")" : description;
	}

	/**
	 * Numbers the outputs that share an output format 1, 2, ...; an output whose format no other
	 * output has keeps 0.
	 */
	protected void setOutputFormatIndices(List<TaskObligationOutputEntry> outputEntries) {
		Map<String, Integer> formatCounts = new HashMap<String, Integer>();
		for (TaskObligationOutputEntry outputEntry : outputEntries) {
			Integer count = formatCounts.get(outputEntry.output_format_cd);
			formatCounts.put(outputEntry.output_format_cd, count == null ? 1 : count + 1);
		}
		Map<String, Integer> indices = new HashMap<String, Integer>();
		for (TaskObligationOutputEntry outputEntry : outputEntries) {
			if (formatCounts.get(outputEntry.output_format_cd) > 1) {
				Integer index = indices.get(outputEntry.output_format_cd);
				index = (index == null ? 1 : index + 1);
				indices.put(outputEntry.output_format_cd, index);
				outputEntry.output_format_index = index;
			} else {
				outputEntry.output_format_index = 0;
			}
		}
	}

	/**
	 * True when the as-at date is the last day of a quarter.
	 */
	protected boolean isQuarterEnd(Date asAtDate) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(asAtDate);
		int month = calendar.get(Calendar.MONTH);
		return (month % 3 == 2) && calendar.get(Calendar.DAY_OF_MONTH) == calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/**
	 * True when the obligation's excludeDatasources notes property lists the data source's code or
	 * name.
	 */
	protected boolean isExcludedDS(TaskGenObligation o, TaskGenDSTDetails dd) {
		String excluded = o.getNotesPropertyValue("excludeDatasources");
		if (excluded == null || dd == null) {
			return false;
		}
		for (String item : excluded.split("[,;]")) {
			String code = item.trim();
			if (code.length() > 0 && (code.equalsIgnoreCase(dd.dst_code) || code.equalsIgnoreCase(dd.dst_nm))) {
				return true;
			}
		}
		return false;
	}

	protected boolean isNotifyOverdueGenerate(TaskGenObligation o) {
		return VRMUtility.convertToBoolean(o.getNotesPropertyValue("notifyOverdueGenerate"));
	}

	protected boolean isNotifyOverdueDelivery(TaskGenObligation o) {
		return VRMUtility.convertToBoolean(o.getNotesPropertyValue("notifyOverdueDelivery"));
	}

	protected boolean isNotifyOverdueWait(TaskGenDSTDetails dd) {
		return VRMUtility.convertToBoolean(dd.getNotesPropertyValue("notifyOverdueWait"));
	}

	// -------------------------------------------------------------------------------------
	// SUBSTITUTION AND OVERRIDES
	// -------------------------------------------------------------------------------------

	/**
	 * Replaces the entity references of value with the values of the given entity rows. A failure
	 * is logged with context and the value is returned unchanged.
	 */
	private String substitute(HashMap<Integer, Integer> entityValues, String value, String lang, String context) {
		if (value == null || value.indexOf('$') < 0) {
			return value;
		}
		try {
			ReportEntityInstanceListData entityList = new ReportEntityInstanceListData();
			if (entityValues != null) {
				for (Map.Entry<Integer, Integer> entityValue : entityValues.entrySet()) {
					ReportEntityInstanceData entityInstance = new ReportEntityInstanceData();
					entityInstance.setEntityID(entityValue.getKey());
					entityInstance.setEntityRowID(entityValue.getValue());
					entityList.addEntityInstData(entityInstance);
				}
			}
			return RgBD.searchEntity(tid, value, 0, 0, entityList, null, null, lang, null, null, null, null);
		} catch (Exception e) {
			logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Unable to substitute [" + value + "] " + context + " " + e.getMessage());
			return value;
		}
	}

	protected String getSubstitutedValue(TaskGenObligation o, String value, String context) {
		return substitute(o.reportEntityValues, value, o.report_output_lang, context);
	}

	protected String getSubstitutedValue(TaskGenObligation o, TaskGenDSTDetails dd, String value, String context) {
		HashMap<Integer, Integer> entityValues = new HashMap<Integer, Integer>(o.reportEntityValues);
		entityValues.putAll(dd.dstEntityValues);
		return substitute(entityValues, value, o.report_output_lang, context);
	}

	/**
	 * The substituted value; with mandatory, a missing value is logged against the schedule.
	 */
	protected String getSubstitutedValueForProperty(TaskGenObligation o, TaskGenDSTDetails dd, String value, String context,
			int scheduleId, boolean mandatory) {
		if (value == null || value.trim().length() == 0) {
			if (mandatory) {
				errorLog("Missing value " + context + " for datasource " + dd.dst_nm, scheduleId);
			}
			return null;
		}
		return getSubstitutedValue(o, dd, value.trim(), context);
	}

	protected String getSubstitutedObligationNotesProperty(TaskGenObligation o, String propName, int scheduleId) {
		return getSubstitutedValue(o, o.getNotesPropertyValue(propName), "getting obligation property " + propName);
	}

	protected String getSubstitutedDatasourceNotesProperty(TaskGenDSTDetails dd, String propName, int scheduleId) {
		String value = dd.getNotesPropertyValue(propName);
		HashMap<Integer, Integer> entityValues = new HashMap<Integer, Integer>(dd.referencedEntityValues);
		entityValues.putAll(dd.dstEntityValues);
		return substitute(entityValues, value, null, "getting datasource property " + propName);
	}

	/**
	 * Applies the overrideRole (role code or name) and overrideUser (login id) properties of the
	 * given notes to the task; an unknown role or user is logged against the schedule.
	 */
	private void applyOverride(int scheduleId, String role, String user, TaskData task, String source) throws VermilionFatalException {
		if (role != null && role.trim().length() > 0) {
			int roleId = getRoleId(role.trim());
			if (roleId > 0) {
				task.setCurrentRoleId(roleId);
			} else {
				errorLog("Did not recognise the " + source + " overrideRole=" + role, scheduleId);
			}
		}
		if (user != null && user.trim().length() > 0) {
			int userId = getUserId(user.trim());
			if (userId > 0) {
				task.setCurrentUserId(userId);
			} else {
				errorLog("Did not recognise the " + source + " overrideUser=" + user, scheduleId);
			}
		}
	}

	protected void setObligationOverrideRoleAndUser(int scheduleId, TaskGenObligation o, TaskData task) throws VermilionFatalException {
		applyOverride(scheduleId, getSubstitutedObligationNotesProperty(o, "overrideRole", scheduleId),
				getSubstitutedObligationNotesProperty(o, "overrideUser", scheduleId), task, "obligation");
	}

	protected void setDatasourceOverrideRoleAndUser(int scheduleId, TaskGenObligation o, TaskGenDSTDetails dd, TaskData task)
			throws VermilionFatalException {
		applyOverride(scheduleId, getSubstitutedValueForProperty(o, dd, dd.getNotesPropertyValue("overrideRole"), "getting overrideRole", scheduleId, false),
				getSubstitutedValueForProperty(o, dd, dd.getNotesPropertyValue("overrideUser"), "getting overrideUser", scheduleId, false),
				task, "datasource");
	}

	protected void setPackageOverrideRoleAndUser(int scheduleId, TaskGenPackageDefinition packageDefinition, TaskData task)
			throws VermilionFatalException {
		if (packageDefinition != null) {
			applyOverride(scheduleId, packageDefinition.getNotesPropertyValue("overrideRole"),
					packageDefinition.getNotesPropertyValue("overrideUser"), task, "package");
		}
	}

	// -------------------------------------------------------------------------------------
	// ACTION XML
	// -------------------------------------------------------------------------------------

	private void appendRecords(StringBuilder sbuf, HashMap<Integer, Integer> entityValues, boolean withKeyValues) throws VermilionFatalException {
		if (entityValues == null) {
			return;
		}
		for (Map.Entry<Integer, Integer> entityValue : new TreeMap<Integer, Integer>(entityValues).entrySet()) {
			ComponentXMLUtility.openElement(sbuf, "record");
			ComponentXMLUtility.appendElement(sbuf, "entityid", String.valueOf(entityValue.getKey()));
			ComponentXMLUtility.appendElement(sbuf, "rowid", String.valueOf(entityValue.getValue()));
			if (withKeyValues) {
				ComponentXMLUtility.appendCdataElement(sbuf, "keyvalue", lookupString(
						"SELECT KEY_VALUE_TX FROM TBL_ENTITY_KEY_VALUES WHERE TID = ? AND ENTITY_ROW_ID = ?", entityValue.getValue()));
			}
			ComponentXMLUtility.closeElement(sbuf, "record");
		}
	}

	private void appendDataSource(StringBuilder sbuf, TaskGenDSTDetails dd) throws VermilionFatalException {
		ComponentXMLUtility.appendElement(sbuf, "dstid", String.valueOf(dd.dst_id));
		ComponentXMLUtility.appendCdataElement(sbuf, "dstname", dd.dst_nm);
		appendRecords(sbuf, dd.dstEntityValues, true);
	}

	/**
	 * Report generation action: report definition, the obligation's entity rows and the output
	 * format.
	 */
	protected String getRepTaskAction(TaskGenObligation o, TaskObligationOutputEntry outputEntry) throws VermilionFatalException {
		StringBuilder sbuf = new StringBuilder();
		ComponentXMLUtility.openElement(sbuf, "action");
		ComponentXMLUtility.appendElement(sbuf, "rdid", String.valueOf(o.report_definition_id));
		ComponentXMLUtility.appendElement(sbuf, "obligationid", String.valueOf(o.obligation_id));
		ComponentXMLUtility.appendElement(sbuf, "outputid", String.valueOf(outputEntry.output_id));
		appendRecords(sbuf, o.reportEntityValues, false);
		ComponentXMLUtility.appendElement(sbuf, "outFormatCode", outputEntry.output_format_cd);
		ComponentXMLUtility.closeElement(sbuf, "action");
		return sbuf.toString();
	}

	/**
	 * Delivery action: the report generation action of the output followed by the delivery
	 * options.
	 */
	private String getDeliveryTaskAction(TaskGenObligation o, TaskObligationOutputEntry outputEntry, String optionsXML) throws VermilionFatalException {
		String repAction = getRepTaskAction(o, outputEntry);
		int end = repAction.lastIndexOf("</action>");
		return repAction.substring(0, end) + (optionsXML == null ? "" : optionsXML) + "</action>";
	}

	protected String getEmailTaskAction(TaskGenObligation o, EmailDeliveryOptions emailOptions, TaskObligationOutputEntry outputEntry)
			throws VermilionFatalException {
		return getDeliveryTaskAction(o, outputEntry, emailOptions.getXML());
	}

	protected String getPostTaskAction(TaskGenObligation o, PostDeliveryOptions postOptions, TaskObligationOutputEntry outputEntry)
			throws VermilionFatalException {
		return getDeliveryTaskAction(o, outputEntry, postOptions.getXML());
	}

	protected String getCopyFileDeliveryTaskAction(TaskGenObligation o, CopyFileDeliveryOptions copyFileOptions,
			TaskObligationOutputEntry outputEntry) throws VermilionFatalException {
		return getDeliveryTaskAction(o, outputEntry, copyFileOptions.getXML());
	}

	/**
	 * Custom delivery action: repTaskAction with the custom processor's name and class added.
	 */
	protected String getCustomDeliveryTaskAction(String processorName, String processorClass, String repTaskAction,
			TaskGenObligation o, TaskObligationOutputEntry outputEntry) {
		int end = repTaskAction.lastIndexOf("</action>");
		return repTaskAction.substring(0, end) + new CustomDeliveryOptions(processorClass, processorName).getXML() + "</action>";
	}

	protected String getPackageTaskAction(int packageDefinitionId) {
		StringBuilder sbuf = new StringBuilder();
		ComponentXMLUtility.openElement(sbuf, "action");
		ComponentXMLUtility.appendElement(sbuf, "packageid", String.valueOf(packageDefinitionId));
		ComponentXMLUtility.closeElement(sbuf, "action");
		return sbuf.toString();
	}

	/**
	 * Data action: the data source and its entity rows with their key values.
	 */
	protected String getDataTaskAction(TaskGenDSTDetails dd) throws VermilionFatalException {
		StringBuilder sbuf = new StringBuilder();
		ComponentXMLUtility.openElement(sbuf, "action");
		appendDataSource(sbuf, dd);
		ComponentXMLUtility.closeElement(sbuf, "action");
		return sbuf.toString();
	}

	/**
	 * Preview action: the data action plus whether the preview follows sign off and whether it
	 * comes before data entry.
	 */
	protected String genPreviewTaskAction(TaskGenDSTDetails dd, boolean afterSignOff, boolean beforeDataEntry) throws VermilionFatalException {
		StringBuilder sbuf = new StringBuilder();
		ComponentXMLUtility.openElement(sbuf, "action");
		appendDataSource(sbuf, dd);
		ComponentXMLUtility.appendElement(sbuf, "signOffPreview", afterSignOff ? "Y" : "N");
		ComponentXMLUtility.appendElement(sbuf, "preEntryPreview", beforeDataEntry ? "Y" : "N");
		ComponentXMLUtility.closeElement(sbuf, "action");
		return sbuf.toString();
	}

	/**
	 * Wait-for-resource action: the data action plus the properties WaitForResourceHelper reads.
	 */
	protected String getWaitForResourceAction(TaskGenDSTDetails dd, String waitForType, int waitForIntervalSecs, String resourceFile,
			String moveFolderPath, Date waitForDate) throws VermilionFatalException {
		StringBuilder sbuf = new StringBuilder();
		ComponentXMLUtility.openElement(sbuf, "action");
		appendDataSource(sbuf, dd);
		ComponentXMLUtility.appendCdataElement(sbuf, "waitForType", waitForType);
		ComponentXMLUtility.appendElement(sbuf, "waitForIntervalSecs", String.valueOf(waitForIntervalSecs));
		if (resourceFile != null) {
			ComponentXMLUtility.appendCdataElement(sbuf, "waitFilePath", resourceFile);
		}
		if (moveFolderPath != null) {
			ComponentXMLUtility.appendCdataElement(sbuf, "waitFileMoveFolder", moveFolderPath);
		}
		if (waitForDate != null) {
			ComponentXMLUtility.appendElement(sbuf, "waitForDate", formatterStdSys.format(waitForDate));
		}
		ComponentXMLUtility.closeElement(sbuf, "action");
		return sbuf.toString();
	}

	// -------------------------------------------------------------------------------------
	// DATA SOURCE DEPENDENCIES
	// -------------------------------------------------------------------------------------

	/**
	 * Links the data tasks of the instances that feed dd, and of the instances feeding those, to
	 * the dependent tasks.
	 */
	protected void getDSDependencies(TaskGenDSTDetails dd, HashSet<String> hstTaskDeps, HashMap<Integer, TaskGenDSTDetails> dsInstances,
			Integer[] dependentTaskIds) {
		getDSDependencies(dd, hstTaskDeps, dsInstances, dependentTaskIds, new HashSet<Integer>());
	}

	private void getDSDependencies(TaskGenDSTDetails dd, HashSet<String> hstTaskDeps, HashMap<Integer, TaskGenDSTDetails> dsInstances,
			Integer[] dependentTaskIds, Set<Integer> visited) {
		if (dd == null || dd.inputDSTs == null || !visited.add(dd.dst_id)) {
			return;
		}
		for (Integer inputDstId : dd.inputDSTs) {
			TaskGenDSTDetails input = dsInstances.get(inputDstId);
			if (input == null) {
				continue;
			}
			Integer[] nextDependents = dependentTaskIds;
			if (input.generate_task_fg == 1 && input.task_id > 0) {
				int parentTaskId = (input.generate_preview_fg == 1 && input.gp_task_id > 0) ? input.gp_task_id : input.task_id;
				for (int dependentTaskId : dependentTaskIds) {
					hstTaskDeps.add(getTaskDepKey(parentTaskId, dependentTaskId));
				}
				nextDependents = new Integer[] { input.task_id };
			}
			getDSDependencies(input, hstTaskDeps, dsInstances, nextDependents, visited);
		}
	}

	/**
	 * The data sources named by the waitFor notes property (codes separated by commas or
	 * semicolons), each as "dstId,dstCode"; an unknown code is logged.
	 */
	protected List<String> getDSTDependency(TaskGenDSTDetails dd) throws VermilionFatalException {
		List<String> result = new ArrayList<String>();
		String waitFor = dd.getNotesPropertyValue("waitFor");
		if (waitFor == null) {
			return result;
		}
		for (String item : waitFor.split("[,;]")) {
			String code = item.trim();
			if (code.length() == 0) {
				continue;
			}
			int dstId = getDstId(code);
			if (dstId > 0) {
				result.add(dstId + "," + code);
			} else {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Unknown waitFor datasource " + code + " on " + dd.dst_nm);
			}
		}
		return result;
	}

	private int getDstId(String dstCode) throws VermilionFatalException {
		return lookupId("SELECT DST_ID FROM TBL_DST WHERE TID = ? AND DST_CODE_CD = ?", dstCode);
	}

	/**
	 * The data sources named by the waitForDatasource notes property of the obligation or the data
	 * source, each a copy of dd's instance for that data source whose entity rows take the
	 * overrides "Entity=row key" given after a colon, e.g. "SALES:REGION=North".
	 */
	protected List<TaskGenDSTDetails> getDSTDependenciesWithOverrides(TaskGenObligation o, TaskGenDSTDetails dd) throws VermilionFatalException {
		List<TaskGenDSTDetails> result = new ArrayList<TaskGenDSTDetails>();
		String dependencies = dd.getNotesPropertyValue("waitForDatasource");
		if (dependencies == null) {
			dependencies = o.getNotesPropertyValue("waitForDatasource");
		}
		if (dependencies == null) {
			return result;
		}
		for (String item : dependencies.split(";")) {
			String[] parts = item.trim().split(":");
			if (parts[0].trim().length() == 0) {
				continue;
			}
			int dstId = getDstId(parts[0].trim());
			if (dstId <= 0) {
				continue;
			}
			try {
				TaskGenDSTDetails dependency = (TaskGenDSTDetails) dd.clone();
				dependency.dst_id = dstId;
				dependency.dst_code = parts[0].trim();
				if (parts.length > 1) {
					for (String override : parts[1].split(",")) {
						String[] pair = override.split("=");
						if (pair.length == 2) {
							int entityId = getEntityId(pair[0].trim());
							int rowId = getEntityRowId(entityId, pair[1].trim());
							if (entityId > 0 && rowId > 0) {
								dependency.dstEntityValues.put(entityId, rowId);
							}
						}
					}
				}
				result.add(dependency);
			} catch (CloneNotSupportedException e) {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Unable to copy datasource instance " + dd.instanceId(), e);
			}
		}
		return result;
	}

	private int getEntityRowId(int entityId, String keyValue) throws VermilionFatalException {
		return lookupId("SELECT ENTITY_ROW_ID FROM TBL_ENTITY_KEY_VALUES WHERE TID = ? AND ENTITY_ID = ? AND KEY_VALUE_TX = ?", entityId, keyValue);
	}

	/**
	 * When the data source has a waitForHierarchy notes property naming a reference field of the
	 * hierarchy entity (waitForHierarchyEntity), maps each row of that entity to the rows that
	 * refer to it as their parent; otherwise an empty map.
	 */
	protected HashMap<Integer, HashSet<Integer>> getDSTHierarchyDependency(TaskGenDSTDetails dd, int userId) throws VermilionFatalException {
		HashMap<Integer, HashSet<Integer>> result = new HashMap<Integer, HashSet<Integer>>();
		String field = dd.getNotesPropertyValue("waitForHierarchy");
		int entityId = getEntityId(dd.getNotesPropertyValue("waitForHierarchyEntity"));
		if (field == null || entityId <= 0) {
			return result;
		}
		LoggableStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT FV.REF_ENTITY_ROW_ID, FV.ENTITY_ROW_ID FROM TBL_ENTITY_FIELD_VALUE FV, TBL_ENTITY_FIELD F "
					+ "WHERE FV.TID = ? AND FV.ENTITY_ID = ? AND F.TID = FV.TID AND F.ENTITY_FIELD_ID = FV.ENTITY_FIELD_ID "
					+ "AND F.FIELD_NM = ? AND FV.REF_ENTITY_ROW_ID IS NOT NULL");
			ps.setInt(1, tid);
			ps.setInt(2, entityId);
			ps.setString(3, field.trim());
			rs = ps.executeQuery();
			while (rs.next()) {
				HashSet<Integer> children = result.get(rs.getInt(1));
				if (children == null) {
					children = new HashSet<Integer>();
					result.put(rs.getInt(1), children);
				}
				children.add(rs.getInt(2));
			}
		} catch (SQLException e) {
			String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in getDSTHierarchyDependency() of AbstractTaskGenerator. ERROR: " + e.getMessage();
			logManager.error(errText, e);
			throw new VermilionFatalException(errText, 10, e);
		} finally {
			close(rs);
			close(ps);
		}
		return result;
	}

	/**
	 * True when every entity the two instances share has the same row in both.
	 */
	protected boolean dstDependsOnEntityMatch(TaskGenDSTDetails dd, TaskGenDSTDetails dependsOn) {
		return dstDependsOnEntityMatch(dd, dd.dstEntityValues, dependsOn);
	}

	/**
	 * True when every entity of entityValues that the candidate also has carries the same row in
	 * the candidate, and the candidate's other shared entities match dd.
	 */
	protected boolean dstDependsOnEntityMatch(TaskGenDSTDetails dd, HashMap<Integer, Integer> entityValues, TaskGenDSTDetails candidate) {
		for (Map.Entry<Integer, Integer> entityValue : candidate.dstEntityValues.entrySet()) {
			Integer wanted = entityValues.containsKey(entityValue.getKey()) ? entityValues.get(entityValue.getKey())
					: dd.dstEntityValues.get(entityValue.getKey());
			if (wanted != null && !wanted.equals(entityValue.getValue())) {
				return false;
			}
		}
		return true;
	}

	/**
	 * True when the candidate's row of the hierarchy entity is a child of dd's row in the
	 * hierarchy, and their other shared entities match.
	 */
	protected boolean dstDependsOnHierarchyEntityMatch(TaskGenDSTDetails dd, TaskGenDSTDetails candidate, int hierarchyEntityId,
			HashMap<Integer, HashSet<Integer>> hierarchy) {
		Integer parentRow = dd.dstEntityValues.get(hierarchyEntityId);
		Integer childRow = candidate.dstEntityValues.get(hierarchyEntityId);
		if (parentRow == null || childRow == null || hierarchy.get(parentRow) == null || !hierarchy.get(parentRow).contains(childRow)) {
			return false;
		}
		for (Map.Entry<Integer, Integer> entityValue : candidate.dstEntityValues.entrySet()) {
			if (entityValue.getKey() != hierarchyEntityId) {
				Integer row = dd.dstEntityValues.get(entityValue.getKey());
				if (row != null && !row.equals(entityValue.getValue())) {
					return false;
				}
			}
		}
		return true;
	}
}

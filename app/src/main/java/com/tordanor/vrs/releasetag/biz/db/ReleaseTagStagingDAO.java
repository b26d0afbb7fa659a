/*
 * The server side of a release-tag import, for the staging calls of the CommonEJB bean (one public
 * method each, same name and parameters; the caller sets the connection, commits or rolls back and
 * closes it). Each staged row of an export file goes to TBL_RT_STAGING_ROW and its columns to
 * TBL_RT_STAGING_VALUE, under the target tenancy and the batch id. Validation checks the staged rows
 * against the import specification below; each stage then writes the rows of its tables into the
 * target tenancy: codes are resolved to the tenancy's ids, new ids come from TBL_KEYGENERATOR, an
 * object found by its code is updated, any other inserted. The outcome of each row (INSERTED,
 * UPDATED, SKIPPED, FAILED) and its target id are written back to TBL_RT_STAGING_ROW.
 */
package com.tordanor.vrs.releasetag.biz.db;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.biz.data.PropertyListData;
import com.tordanor.vrs.common.biz.db.AbstractDAO;
import com.tordanor.vrs.common.biz.db.ConfigDAO;
import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.LicenseDecoder;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.core.biz.data.RoleData;
import com.tordanor.vrs.core.biz.db.RoleTableDAO;
import com.tordanor.vrs.releasetag.util.ColumnNameValue;
import com.tordanor.vrs.releasetag.util.ImportOptions;
import com.tordanor.vrs.releasetag.util.MessageList;
import com.tordanor.vrs.releasetag.util.StagingData;
import com.tordanor.vrs.releasetag.util.StagingDataRow;
import com.tordanor.vrsgwt.shared.common.util.CommonConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReleaseTagStagingDAO extends AbstractDAO {
	private static Log logManager = LogFactory.getLog(ReleaseTagStagingDAO.class);

	// Row outcomes kept in TBL_RT_STAGING_ROW.STATUS_CD
	private static final String STATUS_STAGED = "STAGED";
	private static final String STATUS_INSERTED = "INSERTED";
	private static final String STATUS_UPDATED = "UPDATED";
	private static final String STATUS_SKIPPED = "SKIPPED";
	private static final String STATUS_FAILED = "FAILED";

	// Staged columns that describe the export, not the object
	private static final List<String> EXPORT_ONLY_COLUMNS = Arrays.asList("TENANT_CD", "BATCH_ID", "ETL_DATE");

	// Stage indexes, as ImportHelper.IMPORT_* numbers them
	private static final int COMMON_CODES = 0;
	private static final int RELEASE_TAG_CODES = 1;
	private static final int ROLES = 2;
	private static final int ENTITY_DEFINITION_CHAIN = 3;
	private static final int ENTITY_DATA_CHAIN = 4;
	private static final int CONNECTORS = 5;
	private static final int RECORDSETS = 6;
	private static final int DATA_SOURCE_CHAIN = 7;
	private static final int ENTITY_SYNC_AND_FILTER_DS = 8;
	private static final int MANUAL_DATA = 9;
	private static final int FILTER_DATA = 10;
	private static final int STYLES = 11;
	private static final int COMPONENT = 12;
	private static final int REPORTS = 13;
	private static final int DATA_SOURCE_PREVIEW_FIELDS = 14;
	private static final int OBLIGATIONS = 15;
	private static final int SCHEDULE_DEFINITIONS = 16;
	private static final int OBLIGATIONS_RULES = 17;
	private static final int TRANSLATIONS = 18;

	/**
	 * A code of a staged row that stands for an id of the target tenancy: the value of staged
	 * column <code>stagedColumn</code> is looked up in <code>lookupTable</code> (code column
	 * <code>codeColumn</code>, in the target tenancy, and, with a scope, where
	 * <code>scopeColumn</code> equals the already resolved value of the same name) and its
	 * <code>idColumn</code> goes to <code>targetColumn</code>. A reference of kind STAGED instead
	 * finds the row of staged table <code>lookupTable</code> whose column <code>codeColumn</code>
	 * holds the value (a source id) and takes the target id that row was given.
	 */
	private static class Ref {
		final String stagedColumn;
		final String targetColumn;
		final String lookupTable;
		final String idColumn;
		final String codeColumn;
		final String scopeColumn;
		final boolean staged;
		// Where validation finds the code staged in the same batch: staged table and column
		String stagedTable;
		String stagedCodeColumn;
		// A code that resolves to nothing is left null (with a warning) instead of failing the row
		boolean optional;

		Ref(boolean staged, String stagedColumn, String targetColumn, String lookupTable, String idColumn,
			String codeColumn, String scopeColumn) {
			this.staged = staged;
			this.stagedColumn = stagedColumn;
			this.targetColumn = targetColumn;
			this.lookupTable = lookupTable;
			this.idColumn = idColumn;
			this.codeColumn = codeColumn;
			this.scopeColumn = scopeColumn;
		}
	}

	/**
	 * How the rows of one staged table are written in one stage.
	 */
	private static class Spec {
		final int stage;
		final String stagedTable;
		final String targetTable;
		final String idColumn;
		final List<String> keyColumns;
		final Map<String, String> renames = new HashMap<String, String>();
		final List<Ref> refs = new ArrayList<Ref>();
		// Only staged rows whose column holds (or, negated, does not hold) the value
		String filterColumn;
		String filterValue;
		boolean filterNegated;
		// A second pass over rows written before: update these target columns only
		List<String> updateOnly;
		// Staged columns that are not written
		final List<String> dropped = new ArrayList<String>();

		Spec(int stage, String stagedTable, String targetTable, String idColumn, String... keyColumns) {
			this.stage = stage;
			this.stagedTable = stagedTable;
			this.targetTable = targetTable;
			this.idColumn = idColumn;
			this.keyColumns = Arrays.asList(keyColumns);
		}

		Spec as(String stagedColumn, String targetColumn) {
			renames.put(stagedColumn, targetColumn);
			return this;
		}

		Spec ref(String stagedColumn, String targetColumn, String lookupTable, String idColumn, String codeColumn) {
			return scopedRef(stagedColumn, targetColumn, lookupTable, idColumn, codeColumn, null);
		}

		Spec scopedRef(String stagedColumn, String targetColumn, String lookupTable, String idColumn, String codeColumn,
				String scopeColumn) {
			Ref ref = new Ref(false, stagedColumn, targetColumn, lookupTable, idColumn, codeColumn, scopeColumn);
			// The object a code names may come in the same batch: its staged table and code column
			String stagedTable = STAGED_TABLE_OF.get(lookupTable);
			if (stagedTable != null && scopeColumn == null) {
				ref.stagedTable = stagedTable;
				ref.stagedCodeColumn = codeColumn;
			}
			refs.add(ref);
			return this;
		}

		Spec stagedRef(String stagedColumn, String targetColumn, String stagedTable, String sourceIdColumn) {
			refs.add(new Ref(true, stagedColumn, targetColumn, stagedTable, null, sourceIdColumn, null));
			return this;
		}

		Spec optional() {
			refs.get(refs.size() - 1).optional = true;
			return this;
		}

		Spec when(String column, String value, boolean negated) {
			filterColumn = column;
			filterValue = value;
			filterNegated = negated;
			return this;
		}

		Spec drop(String... columns) {
			dropped.addAll(Arrays.asList(columns));
			return this;
		}

		Spec updateOnly(String... columns) {
			updateOnly = Arrays.asList(columns);
			return this;
		}
	}

	// The staged table that carries the objects of each target definition table
	private static final Map<String, String> STAGED_TABLE_OF = new HashMap<String, String>();
	static {
		STAGED_TABLE_OF.put("TBL_ROLE", "ROLE");
		STAGED_TABLE_OF.put("TBL_ENTITY", "ENTITY");
		STAGED_TABLE_OF.put("TBL_CONNECTOR", "CONNECTOR");
		STAGED_TABLE_OF.put("TBL_RST", "RST");
		STAGED_TABLE_OF.put("TBL_DST", "DST");
		STAGED_TABLE_OF.put("TBL_STYLE_DEFINITION", "STYLE_DEFINITION");
		STAGED_TABLE_OF.put("TBL_COMPONENT_DEFINITION", "COMPONENT_DEFINITION");
		STAGED_TABLE_OF.put("TBL_REPORT_DEFINITION", "REPORT_DEFINITION");
		STAGED_TABLE_OF.put("TBL_WF_SCHEDULE_DEFINITION", "SCHEDULE_DEFINITION");
		STAGED_TABLE_OF.put("TBL_WF_OBLIGATION_RULE", "OBLIGATION_RULE");
	}

	/**
	 * The import specification: every staged table, the stage that writes it and how, in the
	 * order the rows are written.
	 */
	private static final List<Spec> SPECS = new ArrayList<Spec>();
	private static Spec spec(int stage, String stagedTable, String targetTable, String idColumn, String... keyColumns) {
		Spec spec = new Spec(stage, stagedTable, targetTable, idColumn, keyColumns);
		SPECS.add(spec);
		return spec;
	}
	static {
		// Stages 0 and 1 (COMMON_CODE, RELEASE_TAG_CODE) are written by importCodes through ConfigDAO

		spec(ROLES, "ROLE", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");
		spec(ROLES, "ROLE_FUNC_PERM", "TBL_ROLE_FUNCTION_PERMISSION", null, "ROLE_ID", "FUNCTION_ID")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");

		// Entities first without their data sources: those come in stage 8
		spec(ENTITY_DEFINITION_CHAIN, "ENTITY", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.drop("SYNC_DST_CODE_CD", "FILTER_DST_CODE_CD");
		spec(ENTITY_DEFINITION_CHAIN, "ENTITY_FIELD_DEFINITION", "TBL_ENTITY_FIELD", "ENTITY_FIELD_ID", "ENTITY_ID", "FIELD_NM")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.as("ORDER_NB", "SEQUENCE_NB").as("KEY_FIELD_FG", "IS_KEY_FG").as("DESC_FIELD_FG", "IS_DESCRIPTION_FG")
			.as("SECONDARY_FIELD_FG", "SECONDARY_KEY_FG").as("MULTIPLE_REF_FG", "MULTIPLE_FG").as("TAB_NM", "TAB_NAME")
			.drop("REF_ENTITY_CODE_CD");
		spec(ENTITY_DEFINITION_CHAIN, "ENTITY_FIELD_DEFINITION", "TBL_ENTITY_FLD_REF_ENTITY", null, "ENTITY_FIELD_ID", "REF_ENTITY_ID")
			.when("REF_ENTITY_CODE_CD", "", true)
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.scopedRef("FIELD_NM", "ENTITY_FIELD_ID", "TBL_ENTITY_FIELD", "ENTITY_FIELD_ID", "FIELD_NM", "ENTITY_ID")
			.ref("REF_ENTITY_CODE_CD", "REF_ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD");
		spec(ENTITY_DEFINITION_CHAIN, "ENTITY_ROLE", "TBL_ENTITY_DEFINITION_ROLE", null, "ENTITY_ID", "ROLE_ID")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");
		spec(ENTITY_DEFINITION_CHAIN, "ENTITY_DATA_ROLE", "TBL_ENTITY_DATA_PERM", null, "ENTITY_ID", "ROLE_ID")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");
		// Stage 4 (ENTITY_VALUE) is written by importEntityData

		spec(CONNECTORS, "CONNECTOR", "TBL_CONNECTOR", "CONNECTOR_ID", "CONNECTOR_CODE_CD");
		spec(CONNECTORS, "CONNECTOR_ROLE", "TBL_CONNECTOR_ROLE", null, "CONNECTOR_ID", "ROLE_ID")
			.ref("CONNECTOR_CODE_CD", "CONNECTOR_ID", "TBL_CONNECTOR", "CONNECTOR_ID", "CONNECTOR_CODE_CD")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");

		spec(RECORDSETS, "RST", "TBL_RST", "RST_ID", "RST_CODE_CD")
			.ref("CONNECTOR_CODE_CD", "CONNECTOR_ID", "TBL_CONNECTOR", "CONNECTOR_ID", "CONNECTOR_CODE_CD");
		spec(RECORDSETS, "RST_FIELD_DEFINITION", "TBL_RST_FIELD_DEFINITION", "RST_FIELD_ID", "RST_ID", "SYSTEM_COLUMN_NM")
			.ref("RST_CODE_CD", "RST_ID", "TBL_RST", "RST_ID", "RST_CODE_CD")
			.ref("ENTITY_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD");
		spec(RECORDSETS, "RST_SQL_PARAMETER", "TBL_RST_SQL_PARAMETER", null, "RST_ID", "RST_SQL_PARAM_ID")
			.ref("RST_CODE_CD", "RST_ID", "TBL_RST", "RST_ID", "RST_CODE_CD")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.scopedRef("FIELD_NM", "ENTITY_FIELD_ID", "TBL_ENTITY_FIELD", "ENTITY_FIELD_ID", "FIELD_NM", "ENTITY_ID");
		spec(RECORDSETS, "RST_ROLE", "TBL_RST_ROLE", null, "RST_ID", "ROLE_ID")
			.ref("RST_CODE_CD", "RST_ID", "TBL_RST", "RST_ID", "RST_CODE_CD")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");

		spec(DATA_SOURCE_CHAIN, "DST", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.as("DST_TYPE", "DATA_SOURCE_TYPE_CD").as("INPUT_EQUI_OUTPUT_FG", "INPUT_EQUALS_OUTPUT_FG")
			.as("JAVA_PROCESSING_CLASS_NM", "PROCESSING_CLASS_NM").as("DATA_AVAIL_FORMULA_TX", "DATA_AVAILABILITY_FORMULA_CD")
			.as("PRODUCTION_DAYS_TX", "TYPICAL_PRODUCTION_DAY_CD").as("SIGN_OFF_REQD_FG", "SIGN_OFF_REQUIRED_FG")
			.as("SNAPSHOT_REQD_FG", "SNAPSHOT_DEFAULT_FG").as("NOTES_TX", "DST_NOTES_TX")
			.ref("OUTPUT_RST_CODE_CD", "OUTPUT_RST_ID", "TBL_RST", "RST_ID", "RST_CODE_CD")
			.ref("SIGN_OFF_ROLE_CODE_CD", "SIGNOFF_ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD")
			.drop("DEFAULT_DST_CODE_CD", "PREVIEW_COMP_DEFINITION_CODE_CD", "PREVIEW_REPORT_DEFINITION_CODE_CD");
		// The default data source may be one of the same batch: set once all are written
		spec(DATA_SOURCE_CHAIN, "DST", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("DEFAULT_DST_CODE_CD", "DEFAULT_DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.updateOnly("DEFAULT_DST_ID");
		// Input source type 1 is a record set, the other types are data sources (InputRSTDAO)
		spec(DATA_SOURCE_CHAIN, "DST_INPUT_SOURCE", "TBL_INPUT_RST", null, "DST_ID", "INOUT_SOURCE_TEMP_ID")
			.when("INPUT_SOURCE_TYPE", "1", false)
			.ref("DST_CODE_CD", "DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("INPUT_SOURCE_CODE_CD", "INOUT_SOURCE_TEMP_ID", "TBL_RST", "RST_ID", "RST_CODE_CD");
		spec(DATA_SOURCE_CHAIN, "DST_INPUT_SOURCE", "TBL_INPUT_RST", null, "DST_ID", "INOUT_SOURCE_TEMP_ID")
			.when("INPUT_SOURCE_TYPE", "1", true)
			.ref("DST_CODE_CD", "DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("INPUT_SOURCE_CODE_CD", "INOUT_SOURCE_TEMP_ID", "TBL_DST", "DST_ID", "DST_CODE_CD");
		spec(DATA_SOURCE_CHAIN, "DST_ENTITY", "TBL_DST_ENTITY", null, "DST_ID", "ENTITY_ID")
			.when("ADDITIONAL_ENTITY_FG", "1", true)
			.ref("DST_CODE_CD", "DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD");
		spec(DATA_SOURCE_CHAIN, "DST_ENTITY", "TBL_DST_ADDITIONAL_ENTITY", null, "DST_ID", "ENTITY_ID")
			.when("ADDITIONAL_ENTITY_FG", "1", false)
			.ref("DST_CODE_CD", "DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD");
		spec(DATA_SOURCE_CHAIN, "DST_ROLE", "TBL_DST_ROLE", null, "DST_ID", "ROLE_ID")
			.ref("DST_CODE_CD", "DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");
		spec(DATA_SOURCE_CHAIN, "DST_DATA_ROLE", "TBL_DST_DATA_PERM", null, "DST_ID", "ROLE_ID")
			.ref("DST_CODE_CD", "DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");

		spec(ENTITY_SYNC_AND_FILTER_DS, "ENTITY", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.ref("SYNC_DST_CODE_CD", "ENTITY_DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("FILTER_DST_CODE_CD", "ENTITY_FILT_DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.updateOnly("ENTITY_DST_ID", "ENTITY_FILT_DST_ID");
		// Stages 9 and 10 (DST_INSTANCE, DST_INSTANCE_ENTITY) are written by importDataSourceData

		spec(STYLES, "WIDGET", "TBL_WIDGET", "WIDGET_ID", "WIDGET_NAME_NM")
			.drop("WIDGET_ID", "WIDGET_REF_ID", "WIDGET_REF_NAME_NM");
		spec(STYLES, "STYLE_DEFINITION", "TBL_STYLE_DEFINITION", "STYLE_DEFINITION_ID", "STYLE_DEFINITION_CODE_CD")
			.stagedRef("WIDGET_ID", "WIDGET_ID", "WIDGET", "WIDGET_ID").optional()
			.drop("STYLE_DEFINITION_ID", "STYLE_DEFN_REF_STYLE_ID", "STYLE_DEFN_REF_STYLE_CODE_CD");
		spec(STYLES, "STYLE_DEFINITION", "TBL_STYLE_DEFINITION", "STYLE_DEFINITION_ID", "STYLE_DEFINITION_CODE_CD")
			.ref("STYLE_DEFN_REF_STYLE_CODE_CD", "STYLE_DEFINITION_REF_STYLE_ID", "TBL_STYLE_DEFINITION", "STYLE_DEFINITION_ID", "STYLE_DEFINITION_CODE_CD")
			.updateOnly("STYLE_DEFINITION_REF_STYLE_ID");
		spec(STYLES, "STYLE_PERMISSIONS", "TBL_STYLE_PERMISSIONS", null, "STYLE_DEFINITION_ID", "ROLE_ID")
			.ref("STYLE_DEFINITION_CODE_CD", "STYLE_DEFINITION_ID", "TBL_STYLE_DEFINITION", "STYLE_DEFINITION_ID", "STYLE_DEFINITION_CODE_CD")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD")
			.drop("STYLE_DEFINITION_ID");

		spec(COMPONENT, "COMPONENT_DEFINITION", "TBL_COMPONENT_DEFINITION", "COMP_DEFINITION_ID", "COMP_DEFINITION_CODE_CD")
			.as("TEMPLATE_DATA_TAG_NM", "TEMPLATE_DATA_TAG")
			.drop("COMP_DEFINITION_ID", "STYLE_DEFINITION_ID")
			.ref("STYLE_DEFINITION_CODE_CD", "STYLE_DEFINITION_ID", "TBL_STYLE_DEFINITION", "STYLE_DEFINITION_ID", "STYLE_DEFINITION_CODE_CD")
			.ref("ASSOC_DST_CODE_CD", "ASSOCIATED_DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD");
		spec(COMPONENT, "COMPONENT_ENTITY", "TBL_COMPONENT_ENTITIES", null, "COMP_DEFINITION_ID", "ENTITY_ID", "ENTITY_ROW_ID")
			.ref("COMP_DEFINITION_CODE_CD", "COMP_DEFINITION_ID", "TBL_COMPONENT_DEFINITION", "COMP_DEFINITION_ID", "COMP_DEFINITION_CODE_CD")
			.ref("DST_CODE_CD", "DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.scopedRef("KEY_VALUE_TX", "ENTITY_ROW_ID", "TBL_ENTITY_KEY_VALUES", "ENTITY_ROW_ID", "KEY_VALUE_TX", "ENTITY_ID");
		spec(COMPONENT, "COMPONENT_PERMISSION", "TBL_COMPONENT_PERMISSIONS", null, "COMP_DEFINITION_ID", "ROLE_ID")
			.ref("COMP_DEFINITION_CODE_CD", "COMP_DEFINITION_ID", "TBL_COMPONENT_DEFINITION", "COMP_DEFINITION_ID", "COMP_DEFINITION_CODE_CD")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");

		spec(REPORTS, "REPORT_DEFINITION", "TBL_REPORT_DEFINITION", "REPORT_DEFINITION_ID", "REPORT_DEFINITION_CODE_CD")
			.as("DEFAULT_OUTPUT_TYPE_CD", "DEFAULT_OUTP_TYPE_CD").as("DEFAULT_OUTPUT_LANGUAGE_CD", "DEFAULT_OUTP_LANG_CD")
			.as("DELIVERY_METHOD_CD", "DEFAULT_DELIVERY_METHOD_CD").as("DELETE_AFTER_MONTHS", "REP_DELETE_AFTER_NUM_NB")
			.as("CROP_MARKS_REQD_FG", "REPORT_CROP_MARKS_FG").as("AUTO_LOCK_LAST_REV_FG", "REP_AUTOLOCK_LAST_REV_FG")
			.as("TEMPLATE_BASED_FG", "REP_TEMPLATE_BASED_FG").as("SIGN_OFF_REQD_FG", "REP_SIGNOFF_REQUIRED_FG")
			.as("USE_SLIDE_MASTER_FG", "USE_SLIDE_MASTER_CD").as("SLIDE_MASTER_TEMPLATE_NM", "SLIDE_MASTER_TEMPLATE")
			.as("FILE_NAME_METHOD_CD", "FILE_NAME_METHOD_FG").as("CUSTOM_FILE_NAME_NM", "CUSTOM_FILE_NAME_TX")
			.as("RENDERING_ALERTS_TX", "RENDERING_ALERTS").as("AUTO_TRANSLATION_FG", "AUTO_TRANSLATE_FG")
			.as("AUTO_LOCALISATION_FG", "AUTO_LOCALISE_FG").as("CSV_DATA_DELIMITER_TX", "CSV_DATA_DELIMETER")
			.as("CSV_FIELD_DELIMITER_TX", "CSV_FIELD_DELIMETER").as("CSV_ROW_TERMINATOR_TX", "CSV_ROW_TERMINATOR")
			.as("CSV_INCLUDE_ROW_HEADERS_FG", "CSV_ROW_HEADERS_FG").as("CSV_INCLUDE_FIELD_HEADERS_FG", "CSV_FIELD_HEADERS_FG")
			.as("REPORT_RELEASE_TAG_CD", "REP_RELEASE_TAG_CD")
			.drop("REPORT_DEFINITION_ID")
			.ref("PRODUCTION_OWNER_ROLE_CODE_CD", "PROD_OWNER_ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD")
			.ref("SIGN_OFF_ROLE_CODE_CD", "SIGN_OFF_ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD")
			.ref("TEMPLATE_OWNER_LOGIN_ID", "REPORT_OWNER_ID", "TBL_USER", "USER_ID", "LOGIN_ID").optional();
		// The components of a report; a field is named by its entity and field name (the entity
		// resolved into ENTITY_ID first, which TBL_REPORT_DATA doesn't keep)
		spec(REPORTS, "REPORT_COMPONENT", "TBL_REPORT_DATA", null, "REPORT_DEFINITION_ID", "COMP_DEFINITION_ID")
			.as("IS_OVERRIDDEN_FG", "ISOVERRIDDEN_FG").as("RESULTSET_VALUES_TX", "RESULTSET_VALUES_BLOB")
			.as("REPEAT_CUSTOM_CLASS_NM", "REPEAT_CUSTOM_CLASS").as("HIDE_WHEN_EMPTY_OR_ZERO_CD", "HIDE_WHEN_EMPTY_TX")
			.as("REPEAT_GROUP_WITH_NEXT_FG", "REPEAT_GROUP_FG")
			.ref("REPORT_DEFINITION_CODE_CD", "REPORT_DEFINITION_ID", "TBL_REPORT_DEFINITION", "REPORT_DEFINITION_ID", "REPORT_DEFINITION_CODE_CD")
			.ref("COMP_DEFINITION_CODE_CD", "COMP_DEFINITION_ID", "TBL_COMPONENT_DEFINITION", "COMP_DEFINITION_ID", "COMP_DEFINITION_CODE_CD")
			.ref("DST_CODE_CD", "DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("REPEAT_ENTITY_CODE_CD", "REPEAT_ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.ref("REPEAT_ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.scopedRef("REPEAT_ENTITY_FIELD_NM", "REPEAT_ENTITY_FIELD_ID", "TBL_ENTITY_FIELD", "ENTITY_FIELD_ID", "FIELD_NM", "ENTITY_ID")
			.ref("REPEAT_SORT_FIELD_ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.scopedRef("REPEAT_SORT_FIELD_NM", "REPEAT_SORT_FIELD_ID", "TBL_ENTITY_FIELD", "ENTITY_FIELD_ID", "FIELD_NM", "ENTITY_ID");
		spec(REPORTS, "REPORT_ENTITY", "TBL_REPORT_ENTITY", null, "REPORT_DEFINITION_ID", "ENTITY_ID")
			.ref("REPORT_DEFINITION_CODE_CD", "REPORT_DEFINITION_ID", "TBL_REPORT_DEFINITION", "REPORT_DEFINITION_ID", "REPORT_DEFINITION_CODE_CD")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD");
		spec(REPORTS, "REPORT_PERMISSION", "TBL_REPORT_PERMISSIONS", null, "REPORT_DEFINITION_ID", "ROLE_ID")
			.ref("REPORT_DEFINITION_CODE_CD", "REPORT_DEFINITION_ID", "TBL_REPORT_DEFINITION", "REPORT_DEFINITION_ID", "REPORT_DEFINITION_CODE_CD")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");

		// The preview component and report of a data source come after components and reports
		spec(DATA_SOURCE_PREVIEW_FIELDS, "DST", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("PREVIEW_COMP_DEFINITION_CODE_CD", "COMPONENT_PREVIEW_ID", "TBL_COMPONENT_DEFINITION", "COMP_DEFINITION_ID", "COMP_DEFINITION_CODE_CD")
			.ref("PREVIEW_REPORT_DEFINITION_CODE_CD", "REPORT_PREVIEW_ID", "TBL_REPORT_DEFINITION", "REPORT_DEFINITION_ID", "REPORT_DEFINITION_CODE_CD")
			.updateOnly("COMPONENT_PREVIEW_ID", "REPORT_PREVIEW_ID");

		spec(OBLIGATIONS, "OBLIGATION", "TBL_WF_OBLIGATION", "OBLIGATION_ID", "OBLIGATION_NM", "REPORT_DEFINITION_ID", "ENTITY_ID", "ENTITY_ROW_ID")
			.drop("OBLIGATION_ID", "ENTITY_ID", "ENTITY_ROW_ID", "REPORT_DEFINITION_ID", "SIGN_OFF_ROLE_ID", "PRODUCTION_OWNER_ROLE_ID",
				"CONTENT_FILTER_ID", "CONTENT_FILTER_NAME_NM")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.scopedRef("KEY_VALUE_TX", "ENTITY_ROW_ID", "TBL_ENTITY_KEY_VALUES", "ENTITY_ROW_ID", "KEY_VALUE_TX", "ENTITY_ID")
			.ref("REPORT_DEFINITION_CODE_CD", "REPORT_DEFINITION_ID", "TBL_REPORT_DEFINITION", "REPORT_DEFINITION_ID", "REPORT_DEFINITION_CODE_CD")
			.ref("SIGN_OFF_ROLE_CODE_CD", "SIGN_OFF_ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD")
			.ref("PRODUCTION_OWNER_ROLE_CODE_CD", "PRODUCTION_OWNER_ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");
		spec(OBLIGATIONS, "OBLIGATION_OUTPUT", "TBL_WF_OBLIGATION_OUTPUT", "OBLIGATION_OUTPUT_ID", "OBLIGATION_ID", "OUTPUT_FORMAT_CD")
			.drop("OBLIGATION_OUTPUT_ID")
			.stagedRef("OBLIGATION_ID", "OBLIGATION_ID", "OBLIGATION", "OBLIGATION_ID");
		spec(OBLIGATIONS, "OBLIGATION_ENTITY_VALUE", "TBL_WF_OBLIGATION_ENTITY_VALUE", null, "OBLIGATION_ID", "ENTITY_ID", "ENTITY_ROW_ID")
			.drop("ENTITY_ID", "ENTITY_ROW_ID")
			.stagedRef("OBLIGATION_ID", "OBLIGATION_ID", "OBLIGATION", "OBLIGATION_ID")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.scopedRef("KEY_VALUE_TX", "ENTITY_ROW_ID", "TBL_ENTITY_KEY_VALUES", "ENTITY_ROW_ID", "KEY_VALUE_TX", "ENTITY_ID");

		spec(SCHEDULE_DEFINITIONS, "SCHEDULE_DEFINITION", "TBL_WF_SCHEDULE_DEFINITION", "SCHEDULE_DEFINITION_ID", "DEFINITION_CODE_CD")
			.drop("SCHEDULE_DEFINITION_ID")
			.ref("DEFINITION_OWNER_ROLE_CD", "DEFINITION_OWNER_ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");
		spec(SCHEDULE_DEFINITIONS, "SCHEDULE_DEF_ENTITY", "TBL_WF_SCHEDULE_DEF_ENTITY", null, "SCHEDULE_DEFINITION_ID", "ENTITY_ID")
			.drop("SCHEDULE_DEFINITION_ID", "ENTITY_ID")
			.ref("DEFINITION_CODE_CD", "SCHEDULE_DEFINITION_ID", "TBL_WF_SCHEDULE_DEFINITION", "SCHEDULE_DEFINITION_ID", "DEFINITION_CODE_CD")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD");
		spec(SCHEDULE_DEFINITIONS, "SCHEDULE_DEF_OBLIGATION", "TBL_WF_SCHEDULE_DEF_OBLIGATION", null, "SCHEDULE_DEFINITION_ID", "OBLIGATION_ID")
			.drop("SCHEDULE_DEFINITION_ID")
			.ref("DEFINITION_CODE_CD", "SCHEDULE_DEFINITION_ID", "TBL_WF_SCHEDULE_DEFINITION", "SCHEDULE_DEFINITION_ID", "DEFINITION_CODE_CD")
			.stagedRef("OBLIGATION_ID", "OBLIGATION_ID", "OBLIGATION", "OBLIGATION_ID");
		spec(SCHEDULE_DEFINITIONS, "SCHEDULE_DEF_PERMISSION", "TBL_WF_SCHEDULE_DEF_PERMISSION", null, "SCHEDULE_DEFINITION_ID", "ROLE_ID")
			.drop("SCHEDULE_DEFINITION_ID", "ROLE_ID")
			.ref("DEFINITION_CODE_CD", "SCHEDULE_DEFINITION_ID", "TBL_WF_SCHEDULE_DEFINITION", "SCHEDULE_DEFINITION_ID", "DEFINITION_CODE_CD")
			.ref("ROLE_CODE_CD", "ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");
		spec(SCHEDULE_DEFINITIONS, "PACKAGE_DEFINITION", "TBL_WF_PACKAGE_DEFINITION", "PACKAGE_DEFINITION_ID", "SCHEDULE_DEFINITION_ID", "PACKAGE_NAME_NM")
			.drop("PACKAGE_DEFINITION_ID", "SCHEDULE_DEFINITION_ID")
			.ref("SCHEDULE_DEFINITION_CODE_CD", "SCHEDULE_DEFINITION_ID", "TBL_WF_SCHEDULE_DEFINITION", "SCHEDULE_DEFINITION_ID", "DEFINITION_CODE_CD");
		spec(SCHEDULE_DEFINITIONS, "PACKAGE_OBLIGATION", "TBL_WF_PACKAGE_OBLIGATION", null, "PACKAGE_DEFINITION_ID", "OBLIGATION_OUTPUT_ID")
			.stagedRef("PACKAGE_DEFINITION_ID", "PACKAGE_DEFINITION_ID", "PACKAGE_DEFINITION", "PACKAGE_DEFINITION_ID")
			.stagedRef("OBLIGATION_OUTPUT_ID", "OBLIGATION_OUTPUT_ID", "OBLIGATION_OUTPUT", "OBLIGATION_OUTPUT_ID");

		spec(OBLIGATIONS_RULES, "OBLIGATION_RULE", "TBL_WF_OBLIGATION_RULE", "OBLIGATION_RULE_ID", "OBLIGATION_RULE_CODE_CD")
			.drop("CONTENT_FILTER_NAME_NM")
			.ref("REPORT_DEFINITION_CODE_CD", "REPORT_DEFINITION_ID", "TBL_REPORT_DEFINITION", "REPORT_DEFINITION_ID", "REPORT_DEFINITION_CODE_CD")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.ref("SYNC_DST_CODE_CD", "SYNC_DST_ID", "TBL_DST", "DST_ID", "DST_CODE_CD")
			.ref("SCHEDULE_DEFINITION_CODE_CD", "SCHEDULE_DEFINITION_ID", "TBL_WF_SCHEDULE_DEFINITION", "SCHEDULE_DEFINITION_ID", "DEFINITION_CODE_CD")
			.ref("SIGN_OFF_ROLE_CODE_CD", "SIGN_OFF_ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD")
			.ref("PRODUCTION_OWNER_ROLE_CODE_CD", "PRODUCTION_OWNER_ROLE_ID", "TBL_ROLE", "ROLE_ID", "ROLE_CODE_CD");
		spec(OBLIGATIONS_RULES, "OBLIGATION_RULE_OUTPUT", "TBL_WF_OBRULE_OUTPUT", "OBRULE_OUTPUT_ID", "OBLIGATION_RULE_ID", "OUTPUT_FORMAT_CD")
			.ref("OBLIGATION_RULE_CODE_CD", "OBLIGATION_RULE_ID", "TBL_WF_OBLIGATION_RULE", "OBLIGATION_RULE_ID", "OBLIGATION_RULE_CODE_CD");
		spec(OBLIGATIONS_RULES, "OBLIGATION_RULE_DEFAULT_ENTITY_VALUE", "TBL_WF_OBRULE_DEF_ENTITY_VALUE", null, "OBLIGATION_RULE_ID", "ENTITY_ID", "ENTITY_ROW_ID")
			.ref("OBLIGATION_RULE_CODE_CD", "OBLIGATION_RULE_ID", "TBL_WF_OBLIGATION_RULE", "OBLIGATION_RULE_ID", "OBLIGATION_RULE_CODE_CD")
			.ref("ENTITY_CODE_CD", "ENTITY_ID", "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD")
			.scopedRef("KEY_VALUE_TX", "ENTITY_ROW_ID", "TBL_ENTITY_KEY_VALUES", "ENTITY_ROW_ID", "KEY_VALUE_TX", "ENTITY_ID");

		spec(TRANSLATIONS, "TRANSLATION", "TBL_TRANSLATIONS", null, "TEXT_ID", "LANGUAGE_NM");
	}

	// Staged tables written by their own code rather than by a spec
	private static final Map<String, Integer> CUSTOM_TABLES = new HashMap<String, Integer>();
	static {
		CUSTOM_TABLES.put("COMMON_CODE", COMMON_CODES);
		CUSTOM_TABLES.put("RELEASE_TAG_CODE", RELEASE_TAG_CODES);
		CUSTOM_TABLES.put("ENTITY_VALUE", ENTITY_DATA_CHAIN);
		CUSTOM_TABLES.put("DST_INSTANCE", MANUAL_DATA);
		CUSTOM_TABLES.put("DST_INSTANCE_ENTITY", MANUAL_DATA);
	}

	// Per call: the column metadata of each target table
	private final Map<String, Map<String, DBColumnMetaData>> metaDataCache = new HashMap<String, Map<String, DBColumnMetaData>>();

	/**
	 * Loads one file's staged rows: every row of every table of the map goes to
	 * TBL_RT_STAGING_ROW, each of its columns to TBL_RT_STAGING_VALUE, under the import tenancy
	 * and the batch id.
	 */
	public void releaseTagsImport(ImportOptions importOptions, Map<String, List<List<ColumnNameValue>>> allStagingData)
		throws VermilionFatalException, VermilionNonFatalException {
		PreparedStatement psRow = null;
		PreparedStatement psValue = null;
		ResultSet rs = null;
		int tid = importOptions.getTid();
		String batchId = importOptions.getBatchId();
		try {
			psRow = new LoggableStatement(tid, dbCon, "SELECT MAX(ROW_NB) FROM TBL_RT_STAGING_ROW WHERE TID = ? AND BATCH_ID = ?");
			psRow.setInt(1, tid);
			psRow.setString(2, batchId);
			rs = psRow.executeQuery();
			int rowNb = rs.next() ? rs.getInt(1) : 0;
			DBUtils.close("releaseTagsImport", psRow, rs);

			psRow = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_RT_STAGING_ROW (TID, BATCH_ID, TABLE_NM, ROW_NB, STATUS_CD) VALUES (?, ?, ?, ?, ?)");
			psValue = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_RT_STAGING_VALUE (TID, BATCH_ID, ROW_NB, COLUMN_NM, VALUE_TX, KEY_FG, UNZIP_FG, NULL_FG) "
				+ "VALUES (?, ?, ?, ?, ?, ?, ?, ?)");
			for (Map.Entry<String, List<List<ColumnNameValue>>> table : allStagingData.entrySet()) {
				for (List<ColumnNameValue> row : table.getValue()) {
					rowNb++;
					psRow.setInt(1, tid);
					psRow.setString(2, batchId);
					psRow.setString(3, table.getKey());
					psRow.setInt(4, rowNb);
					psRow.setString(5, STATUS_STAGED);
					psRow.executeUpdate();
					for (ColumnNameValue column : row) {
						// BATCH_ID is added to every row by ImportHelper and kept as the row's batch
						if ("BATCH_ID".equals(column.getName())) {
							continue;
						}
						psValue.setInt(1, tid);
						psValue.setString(2, batchId);
						psValue.setInt(3, rowNb);
						psValue.setString(4, column.getName());
						psValue.setString(5, column.isNull() ? null : column.getValue());
						psValue.setInt(6, column.isKey() ? 1 : 0);
						psValue.setInt(7, column.isUnzip() ? 1 : 0);
						psValue.setInt(8, column.isNull() ? 1 : 0);
						psValue.executeUpdate();
					}
				}
			}
		} catch (SQLException e) {
			String msg = "Error in ReleaseTagStagingDAO.releaseTagsImport() for batch [" + batchId + "]. Error Message: " + e.getMessage();
			logManager.error(msg, e);
			throw new VermilionFatalException(msg, VermilionMessages.RELEASE_TAG_IMPORT_ERROR);
		} finally {
			DBUtils.close("releaseTagsImport", psRow, rs);
			DBUtils.close("releaseTagsImport", psValue);
		}
	}

	/**
	 * Empties the staging area of the import tenancy and batch.
	 */
	public void releaseTagsCleanStagingArea(ImportOptions importOptions) throws VermilionFatalException, VermilionNonFatalException {
		PreparedStatement ps = null;
		try {
			for (String table : new String[] {"TBL_RT_STAGING_VALUE", "TBL_RT_STAGING_ROW"}) {
				ps = new LoggableStatement(importOptions.getTid(), dbCon, "DELETE FROM " + table + " WHERE TID = ? AND BATCH_ID = ?");
				ps.setInt(1, importOptions.getTid());
				ps.setString(2, importOptions.getBatchId());
				ps.executeUpdate();
				DBUtils.close("releaseTagsCleanStagingArea", ps);
			}
		} catch (SQLException e) {
			String msg = "Error in ReleaseTagStagingDAO.releaseTagsCleanStagingArea(). Error Message: " + e.getMessage();
			logManager.error(msg, e);
			throw new VermilionFatalException(msg, VermilionMessages.RELEASE_TAG_IMPORT_ERROR);
		} finally {
			DBUtils.close("releaseTagsCleanStagingArea", ps);
		}
	}

	/**
	 * Checks the staged batch before anything is written: every staged table must be one the
	 * import knows (else a warning: its rows are not imported), every row must carry the key
	 * columns of its object, and every code it refers to must name an object of the target
	 * tenancy or one staged in the same batch.
	 */
	public MessageList releaseTagsValidation(ImportOptions importOptions) throws VermilionFatalException, VermilionNonFatalException {
		MessageList messages = new MessageList();
		int tid = importOptions.getTid();
		String batchId = importOptions.getBatchId();

		for (Map.Entry<String, Integer> table : getStagedTableCounts(tid, batchId).entrySet()) {
			if (!CUSTOM_TABLES.containsKey(table.getKey()) && getSpecs(table.getKey()).isEmpty()) {
				messages.addWarnMessage("Staged table [" + table.getKey() + "] (" + table.getValue()
					+ " rows) is not imported by any import stage.");
			}
		}

		for (Spec spec : SPECS) {
			Map<Integer, Map<String, String>> rows = getStagedRows(tid, batchId, spec.stagedTable);
			for (Map.Entry<Integer, Map<String, String>> row : rows.entrySet()) {
				Map<String, String> values = row.getValue();
				if (!matchesFilter(spec, values)) {
					continue;
				}
				String rowName = spec.stagedTable + " row " + row.getKey();
				// The key columns that come straight from the staged row must be filled
				for (String key : spec.keyColumns) {
					String staged = getStagedColumnFor(spec, key);
					if (staged != null && isBlank(values.get(staged))) {
						messages.addErrorMessage(rowName + ": key column [" + staged + "] is empty.");
					}
				}
				for (Ref ref : spec.refs) {
					String code = values.get(ref.stagedColumn);
					if (isBlank(code) || ref.staged || ref.scopeColumn != null) {
						continue;
					}
					boolean found = lookupId(tid, ref, code, null) != null
						|| (ref.stagedTable != null && isStaged(tid, batchId, ref.stagedTable, ref.stagedCodeColumn, code));
					if (!found) {
						String msg = rowName + ": [" + ref.stagedColumn + "=" + code + "] names no "
							+ ref.lookupTable + " of the target tenancy or of this batch.";
						if (ref.optional) {
							messages.addWarnMessage(msg);
						} else {
							messages.addErrorMessage(msg);
						}
					}
				}
			}
		}
		// Entity data: the entity and the fields must be known
		Map<Integer, Map<String, String>> values = getStagedRows(tid, batchId, "ENTITY_VALUE");
		for (Map.Entry<Integer, Map<String, String>> row : values.entrySet()) {
			String entityCode = row.getValue().get("ENTITY_CODE_CD");
			if (isBlank(entityCode) || isBlank(row.getValue().get("FIELD_NM"))) {
				messages.addErrorMessage("ENTITY_VALUE row " + row.getKey() + ": entity code or field name is empty.");
			} else if (lookupCode(tid, "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD", entityCode, null, null) == null
					&& !isStaged(tid, batchId, "ENTITY", "ENTITY_CODE_CD", entityCode)) {
				messages.addErrorMessage("ENTITY_VALUE row " + row.getKey() + ": [ENTITY_CODE_CD=" + entityCode
					+ "] names no entity of the target tenancy or of this batch.");
			}
		}
		if (messages.getErrorCount() == 0) {
			messages.addInfoMessage("Validated batch [" + batchId + "]: no errors.");
		}
		return messages;
	}

	/**
	 * Writes the staged rows of one stage (ImportHelper.IMPORT_*) into the target tenancy.
	 * Errors of single rows are returned as error messages (the row is marked FAILED); a summary
	 * of what was written is returned as an info message.
	 */
	public MessageList processStagingData(ImportOptions importOptions, int importIndex) throws VermilionFatalException, VermilionNonFatalException {
		MessageList messages = new MessageList();
		int[] counts = new int[4]; // inserted, updated, skipped, failed

		for (Spec spec : SPECS) {
			if (spec.stage == importIndex) {
				applySpec(importOptions, spec, messages, counts);
			}
		}
		if (importIndex == COMMON_CODES || importIndex == RELEASE_TAG_CODES) {
			importCodes(importOptions, importIndex == COMMON_CODES, counts);
		}
		if (importIndex == ENTITY_DATA_CHAIN) {
			importEntityData(importOptions, messages, counts);
		}
		if (importIndex == MANUAL_DATA || importIndex == FILTER_DATA) {
			importDataSourceData(importOptions, importIndex == FILTER_DATA, messages, counts);
		}

		int total = counts[0] + counts[1] + counts[2] + counts[3];
		if (total > 0) {
			messages.addInfoMessage("Stage " + importIndex + ": " + counts[0] + " inserted, " + counts[1] + " updated, "
				+ counts[2] + " skipped, " + counts[3] + " failed.");
		}
		return messages;
	}

	/**
	 * For a tenancy made without copying its source (CreateTenancy with copy N): stages, for every
	 * entity of the batch, an ENTITY_ROLE and an ENTITY_DATA_ROLE row that give the new tenancy's
	 * ADMIN role update permission, so that the import grants the administrator the entities.
	 */
	public void createEntityRolePermissionsInStagingArea(String batchId, int tenancyId) throws VermilionFatalException, VermilionNonFatalException {
		Map<Integer, Map<String, String>> entities = getStagedRows(tenancyId, batchId, "ENTITY");
		for (String table : new String[] {"ENTITY_ROLE", "ENTITY_DATA_ROLE"}) {
			for (Map<String, String> entity : entities.values()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				row.put("ENTITY_CODE_CD", entity.get("ENTITY_CODE_CD"));
				row.put("ROLE_CODE_CD", "ADMIN");
				row.put("PERMISSION", "2");
				stageRow(tenancyId, batchId, table, row);
			}
		}
	}

	private void stageRow(int tid, String batchId, String table, Map<String, String> row) throws VermilionFatalException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT MAX(ROW_NB) FROM TBL_RT_STAGING_ROW WHERE TID = ? AND BATCH_ID = ?");
			ps.setInt(1, tid);
			ps.setString(2, batchId);
			rs = ps.executeQuery();
			int rowNb = (rs.next() ? rs.getInt(1) : 0) + 1;
			DBUtils.close("stageRow", ps, rs);
			rs = null;
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_RT_STAGING_ROW (TID, BATCH_ID, TABLE_NM, ROW_NB, STATUS_CD) VALUES (?, ?, ?, ?, ?)");
			ps.setInt(1, tid);
			ps.setString(2, batchId);
			ps.setString(3, table);
			ps.setInt(4, rowNb);
			ps.setString(5, STATUS_STAGED);
			ps.executeUpdate();
			DBUtils.close("stageRow", ps);
			ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_RT_STAGING_VALUE (TID, BATCH_ID, ROW_NB, COLUMN_NM, VALUE_TX, KEY_FG, UNZIP_FG, NULL_FG) "
				+ "VALUES (?, ?, ?, ?, ?, 0, 0, 0)");
			for (Map.Entry<String, String> column : row.entrySet()) {
				ps.setInt(1, tid);
				ps.setString(2, batchId);
				ps.setInt(3, rowNb);
				ps.setString(4, column.getKey());
				ps.setString(5, column.getValue());
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw new VermilionFatalException("Error in ReleaseTagStagingDAO.stageRow(" + table + "): " + e.getMessage(), VermilionMessages.RELEASE_TAG_IMPORT_ERROR);
		} finally {
			DBUtils.close("stageRow", ps, rs);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Writing one spec

	private void applySpec(ImportOptions opts, Spec spec, MessageList messages, int[] counts) throws VermilionFatalException, VermilionNonFatalException {
		int tid = opts.getTid();
		Map<Integer, Map<String, String>> rows = getStagedRows(tid, opts.getBatchId(), spec.stagedTable);
		if (rows.isEmpty()) {
			return;
		}
		Map<String, DBColumnMetaData> meta = getMetaData(spec.targetTable);
		// Connectors that exist already are kept when EXCLUDE_EXISTING_CONNECTORS is set
		boolean keepExisting = "TBL_CONNECTOR".equals(spec.targetTable) && opts.isExcludeExistingConnectors();

		for (Map.Entry<Integer, Map<String, String>> row : rows.entrySet()) {
			if (!matchesFilter(spec, row.getValue())) {
				continue;
			}
			String rowName = spec.stagedTable + " row " + row.getKey();
			try {
				Map<String, String> values = toTargetValues(opts, spec, row.getValue(), meta, messages, rowName);
				int status = writeRow(opts, spec, values, meta, keepExisting);
				counts[status]++;
				Object targetId = spec.idColumn == null ? null : values.get(spec.idColumn);
				setRowStatus(tid, opts.getBatchId(), row.getKey(), status, targetId);
			} catch (VermilionNonFatalException e) {
				counts[3]++;
				messages.addErrorMessage(rowName + ": " + e.getMessage());
				setRowStatus(tid, opts.getBatchId(), row.getKey(), 3, null);
			}
		}
	}

	/**
	 * The target column values of one staged row: export-only and dropped columns left out,
	 * renamed columns renamed, codes resolved to ids, only the columns the target table has.
	 */
	private Map<String, String> toTargetValues(ImportOptions opts, Spec spec, Map<String, String> staged,
			Map<String, DBColumnMetaData> meta, MessageList messages, String rowName)
		throws VermilionFatalException, VermilionNonFatalException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> column : staged.entrySet()) {
			String name = column.getKey();
			if (EXPORT_ONLY_COLUMNS.contains(name) || spec.dropped.contains(name)) {
				continue;
			}
			String target = spec.renames.containsKey(name) ? spec.renames.get(name) : name;
			values.put(target, column.getValue());
		}
		for (Ref ref : spec.refs) {
			String code = staged.get(ref.stagedColumn);
			if (!ref.stagedColumn.equals(ref.targetColumn)) {
				values.remove(ref.stagedColumn);
			}
			if (isBlank(code)) {
				values.put(ref.targetColumn, null);
				continue;
			}
			String id = ref.staged ? lookupStagedTargetId(opts, ref, code)
				: lookupId(opts.getTid(), ref, code, ref.scopeColumn == null ? null : values.get(ref.scopeColumn));
			if (id == null && ref.optional) {
				// A report without its template owner goes to DEFAULT_REP_DEF_OWNER
				if ("REPORT_OWNER_ID".equals(ref.targetColumn) && opts.getDefaultUserIdForMissingReportOwners() > 0) {
					id = String.valueOf(opts.getDefaultUserIdForMissingReportOwners());
				}
				messages.addWarnMessage(rowName + ": [" + ref.stagedColumn + "=" + code + "] not found, "
					+ ref.targetColumn + " set to " + id + ".");
			} else if (id == null) {
				throw new VermilionNonFatalException("[" + ref.stagedColumn + "=" + code + "] names no " + ref.lookupTable
					+ " of the target tenancy.", 80002);
			}
			values.put(ref.targetColumn, id);
		}
		values.keySet().retainAll(meta.keySet());
		values.remove("TID");
		return values;
	}

	/**
	 * Updates the object the key columns find, or inserts it with a new id. Returns the index of
	 * the count it adds to: 0 inserted, 1 updated, 2 skipped. The id, new or found, is put in
	 * values.
	 */
	private int writeRow(ImportOptions opts, Spec spec, Map<String, String> values, Map<String, DBColumnMetaData> meta,
			boolean keepExisting) throws VermilionFatalException, VermilionNonFatalException {
		int tid = opts.getTid();
		String existingId = null;
		boolean exists;
		PreparedStatement ps = null;
		ResultSet rs = null;
		StringBuilder where = new StringBuilder(" WHERE TID = ?");
		for (String key : spec.keyColumns) {
			where.append(" AND ").append(key).append(" = ?");
		}
		Map<String, String> keyValues = new HashMap<String, String>(values);
		keyValues.put("TID", String.valueOf(tid));
		try {
			String sql = "SELECT " + (spec.idColumn == null ? "COUNT(*)" : spec.idColumn) + " FROM " + spec.targetTable + where;
			ps = new LoggableStatement(tid, dbCon, sql);
			bindByName(ps, sql, keyValues, meta);
			rs = ps.executeQuery();
			if (spec.idColumn == null) {
				rs.next();
				exists = rs.getInt(1) > 0;
			} else {
				exists = rs.next();
				if (exists) {
					existingId = rs.getString(1);
				}
			}
			DBUtils.close("writeRow", ps, rs);
			ps = null;
			rs = null;

			if (spec.updateOnly != null) {
				if (!exists) {
					throw new VermilionNonFatalException("no " + spec.targetTable + " row to update.", 80002);
				}
				values.keySet().retainAll(spec.updateOnly);
				updateRow(spec, values, keyValues, meta, where);
				values.put(spec.idColumn, existingId);
				return 1;
			}
			if (exists && keepExisting) {
				if (existingId != null) {
					values.put(spec.idColumn, existingId);
				}
				return 2;
			}
			addAuditColumns(opts, values, meta);
			if (exists) {
				if (existingId != null) {
					values.remove(spec.idColumn);
				}
				updateRow(spec, values, keyValues, meta, where);
				if (existingId != null) {
					values.put(spec.idColumn, existingId);
				}
				return 1;
			}
			if (spec.idColumn != null) {
				values.put(spec.idColumn, String.valueOf(getNextId(spec.targetTable)));
			}
			if ("TBL_ROLE".equals(spec.targetTable)) {
				// A new role is made as the role screens make it, with its workflow users and
				// system entity permissions
				RoleData role = new RoleData();
				role.setCompId(Integer.parseInt(values.get("ROLE_ID")));
				role.setRoleType(CommonConstants.ROLE_TYPE_SYSTEM);
				role.setRoleCode(values.get("ROLE_CODE_CD"));
				role.setCompName(values.get("ROLE_NM"));
				role.setReleaseTag(values.get("ROLE_RELEASE_TAG_NM"));
				role.setUserId(opts.getAdminId());
				new RoleTableDAO(dbCon).create(tid, role);
				return 0;
			}
			values.put("TID", String.valueOf(tid));
			insertRow(spec.targetTable, values, meta);
			values.remove("TID");
			return 0;
		} catch (SQLException e) {
			throw new VermilionNonFatalException("SQL error writing " + spec.targetTable + ": " + e.getMessage(), 80002);
		} finally {
			DBUtils.close("writeRow", ps, rs);
		}
	}

	private void updateRow(Spec spec, Map<String, String> values, Map<String, String> keyValues,
			Map<String, DBColumnMetaData> meta, StringBuilder where) throws SQLException, VermilionFatalException, VermilionNonFatalException {
		List<String> columns = new ArrayList<String>();
		for (String column : values.keySet()) {
			if (!spec.keyColumns.contains(column)) {
				columns.add(column);
			}
		}
		if (!columns.isEmpty()) {
			StringBuilder sql = new StringBuilder("UPDATE " + spec.targetTable + " SET ");
			for (int i = 0; i < columns.size(); i++) {
				sql.append(i == 0 ? "" : ", ").append(columns.get(i)).append(" = ?");
			}
			sql.append(where);
			Map<String, String> all = new HashMap<String, String>(keyValues);
			all.putAll(values);
			PreparedStatement ps = new LoggableStatement(dbCon, sql.toString());
			try {
				// SET columns and WHERE keys are bound by the names the statement gives them
				bindByName(ps, sql.toString(), all, meta);
				ps.executeUpdate();
			} finally {
				DBUtils.close("updateRow", ps);
			}
		}
	}

	private void insertRow(String table, Map<String, String> values, Map<String, DBColumnMetaData> meta) throws SQLException, VermilionFatalException, VermilionNonFatalException {
		StagingData data = buildStagingData(values, meta);
		PreparedStatement ps = new LoggableStatement(dbCon, "INSERT INTO " + table + " (" + data.getInsertColumns() + ") VALUES ("
			+ data.getInsertValues().get(0).getInsertArgs() + ")");
		try {
			StagingDataRow row = data.getInsertValues().get(0);
			for (int i = 0; i < row.getInsertValues().size(); i++) {
				setValue(ps, i + 1, data.getColumnTypeList().get(i), row.getInsertValues().get(i));
			}
			ps.executeUpdate();
		} finally {
			DBUtils.close("insertRow", ps);
		}
	}

	/**
	 * The insert of one row as StagingData: the columns with their types and values.
	 */
	private StagingData buildStagingData(Map<String, String> values, Map<String, DBColumnMetaData> meta) {
		StagingData data = new StagingData();
		StagingDataRow row = new StagingDataRow();
		ArrayList<Integer> types = new ArrayList<Integer>();
		ArrayList<String> rowValues = new ArrayList<String>();
		StringBuilder columns = new StringBuilder();
		StringBuilder args = new StringBuilder();
		for (Map.Entry<String, String> value : values.entrySet()) {
			DBColumnMetaData column = meta.get(value.getKey());
			columns.append(columns.length() == 0 ? "" : ", ").append(value.getKey());
			args.append(args.length() == 0 ? "?" : ", ?");
			types.add(column.getType());
			rowValues.add(value.getValue());
		}
		data.setInsertColumns(columns.toString());
		data.setColumnTypeList(types);
		row.setInsertValues(rowValues);
		row.setInsertArgs(args.toString());
		data.getInsertValues().add(row);
		return data;
	}

	private void addAuditColumns(ImportOptions opts, Map<String, String> values, Map<String, DBColumnMetaData> meta) {
		if (meta.containsKey("MODIFIEDBY_ID")) {
			values.put("MODIFIEDBY_ID", String.valueOf(opts.getAdminId()));
		}
		if (meta.containsKey("UPT_DT")) {
			values.put("UPT_DT", new Timestamp(System.currentTimeMillis()).toString());
		}
		if (meta.containsKey("LOCKCOUNT") && !values.containsKey("LOCKCOUNT")) {
			values.put("LOCKCOUNT", "0");
		}
	}

	// ---------------------------------------------------------------------------------------
	// Stages 0 and 1: common codes and release tag codes

	/**
	 * Common codes: with REPLACE_DEFAULT_DATA all codes of the tenancy are replaced by the staged
	 * ones; without it the tenancy's own codes (ids below 10000) stay and its user codes are
	 * replaced by the staged codes it doesn't already have. Release tag codes: the staged codes
	 * the tenancy lacks are added.
	 */
	private void importCodes(ImportOptions opts, boolean commonCodes, int[] counts) throws VermilionFatalException, VermilionNonFatalException {
		int tid = opts.getTid();
		Map<Integer, Map<String, String>> rows = getStagedRows(tid, opts.getBatchId(), commonCodes ? "COMMON_CODE" : "RELEASE_TAG_CODE");
		if (rows.isEmpty()) {
			return;
		}
		ConfigDAO configDAO = new ConfigDAO(dbCon);
		PropertyListData codes = new PropertyListData();
		ViewCompListData tags = new ViewCompListData();
		for (Map.Entry<Integer, Map<String, String>> row : rows.entrySet()) {
			Map<String, String> values = row.getValue();
			boolean add;
			if (commonCodes) {
				String id = lookupCode(tid, "TBL_VRS_COMMON_CODE", "ID", "CODE_CD", values.get("CODE_CD"), "TABLE_CD", values.get("TABLE_CD"));
				add = opts.isReplaceDefaultData() || id == null || Integer.parseInt(id) >= 10000;
				PropertyData code = new PropertyData();
				code.setTableCD(values.get("TABLE_CD"));
				code.setLanguageCD(values.get("LANGUAGE_CD"));
				code.setCodeCD(values.get("CODE_CD"));
				code.setDescription(values.get("DESCRIPTION_NM"));
				if (add) {
					codes.add(code);
				}
			} else {
				add = lookupCode(tid, "TBL_VRS_RELEASE_TAG", "RELEASE_TAG_ID", "RELEASE_TAG_NM", values.get("RELEASE_TAG_NM"), null, null) == null;
				ViewCompData tag = new ViewCompData();
				tag.setCompCode(values.get("RELEASE_TAG_NM"));
				tag.setUserId(opts.getAdminId());
				if (add) {
					tags.add(tag);
				}
			}
			counts[add ? 0 : 2]++;
			setRowStatus(tid, opts.getBatchId(), row.getKey(), add ? 0 : 2, null);
		}
		if (commonCodes) {
			configDAO.insertCommonCodes(tid, codes, opts.isReplaceDefaultData());
		} else if (tags.getComponents().size() > 0) {
			configDAO.insertReleaseTagCodes(tid, tags);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Stage 4: entity data

	/**
	 * The staged ENTITY_VALUE rows, one per field of an exported entity row: the fields of one
	 * source row (ENTITY_CODE_CD, ENTITY_ROW_ID) form one target row, found by the value of its
	 * key field (TBL_ENTITY_KEY_VALUES) or else added with a new row id.
	 */
	private void importEntityData(ImportOptions opts, MessageList messages, int[] counts) throws VermilionFatalException, VermilionNonFatalException {
		int tid = opts.getTid();
		Map<Integer, Map<String, String>> staged = getStagedRows(tid, opts.getBatchId(), "ENTITY_VALUE");
		// By entity code and source row id: the values by field name (and the staged row numbers)
		Map<String, Map<String, String>> sourceRows = new LinkedHashMap<String, Map<String, String>>();
		Map<String, List<Integer>> rowNumbers = new HashMap<String, List<Integer>>();
		for (Map.Entry<Integer, Map<String, String>> value : staged.entrySet()) {
			String key = value.getValue().get("ENTITY_CODE_CD") + "\u0000" + value.getValue().get("ENTITY_ROW_ID");
			if (!sourceRows.containsKey(key)) {
				sourceRows.put(key, new LinkedHashMap<String, String>());
				rowNumbers.put(key, new ArrayList<Integer>());
			}
			sourceRows.get(key).put(value.getValue().get("FIELD_NM"), value.getValue().get("VALUE_TX"));
			rowNumbers.get(key).add(value.getKey());
		}
		for (Map.Entry<String, Map<String, String>> sourceRow : sourceRows.entrySet()) {
			String entityCode = sourceRow.getKey().substring(0, sourceRow.getKey().indexOf('\u0000'));
			int status;
			String rowId = null;
			try {
				rowId = writeEntityRow(opts, entityCode, sourceRow.getValue());
				status = rowId.startsWith("+") ? 0 : 1;
				rowId = rowId.substring(1);
			} catch (VermilionNonFatalException e) {
				status = 3;
				messages.addErrorMessage("ENTITY_VALUE of entity [" + entityCode + "]: " + e.getMessage());
			}
			counts[status]++;
			for (Integer rowNb : rowNumbers.get(sourceRow.getKey())) {
				setRowStatus(tid, opts.getBatchId(), rowNb, status, rowId);
			}
		}
	}

	/**
	 * Writes one entity row; returns its row id prefixed by "+" when it was added, "=" when an
	 * existing row was updated.
	 */
	private String writeEntityRow(ImportOptions opts, String entityCode, Map<String, String> fieldValues)
		throws VermilionFatalException, VermilionNonFatalException {
		int tid = opts.getTid();
		String entityId = lookupCode(tid, "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD", entityCode, null, null);
		if (entityId == null) {
			throw new VermilionNonFatalException("no entity [" + entityCode + "] in the target tenancy.", 80002);
		}
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The entity's fields by name, the key field first
			Map<String, String> fieldIds = new LinkedHashMap<String, String>();
			String keyField = null;
			ps = new LoggableStatement(tid, dbCon, "SELECT FIELD_NM, ENTITY_FIELD_ID, IS_KEY_FG FROM TBL_ENTITY_FIELD WHERE TID = ? AND ENTITY_ID = ? ORDER BY SEQUENCE_NB");
			ps.setInt(1, tid);
			ps.setLong(2, Long.parseLong(entityId));
			rs = ps.executeQuery();
			while (rs.next()) {
				fieldIds.put(rs.getString(1), rs.getString(2));
				if (keyField == null && rs.getInt(3) == 1) {
					keyField = rs.getString(1);
				}
			}
			DBUtils.close("writeEntityRow", ps, rs);
			ps = null;
			rs = null;
			if (keyField == null || isBlank(fieldValues.get(keyField))) {
				throw new VermilionNonFatalException("the row has no value for the key field of entity [" + entityCode + "].", 80002);
			}
			String keyValue = fieldValues.get(keyField);
			for (String fieldName : fieldValues.keySet()) {
				if (!fieldIds.containsKey(fieldName)) {
					throw new VermilionNonFatalException("entity [" + entityCode + "] has no field [" + fieldName + "].", 80002);
				}
			}

			String rowId = lookupCode(tid, "TBL_ENTITY_KEY_VALUES", "ENTITY_ROW_ID", "KEY_VALUE_TX", keyValue, "ENTITY_ID", entityId);
			boolean added = rowId == null;
			Timestamp now = new Timestamp(System.currentTimeMillis());
			if (added) {
				checkPrimaryEntityLicence(tid, entityId);
				rowId = String.valueOf(getNextId("TBL_ENTITY_ROW"));
				ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_ENTITY_ROW (TID, ENTITY_ID, ENTITY_ROW_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (?, ?, ?, ?, ?, 0)");
				ps.setInt(1, tid);
				ps.setLong(2, Long.parseLong(entityId));
				ps.setLong(3, Long.parseLong(rowId));
				ps.setInt(4, opts.getAdminId());
				ps.setTimestamp(5, now);
				ps.executeUpdate();
				DBUtils.close("writeEntityRow", ps);
				ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_ENTITY_KEY_VALUES (TID, ENTITY_ID, ENTITY_ROW_ID, KEY_VALUE_TX, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (?, ?, ?, ?, ?, ?, 0)");
				ps.setInt(1, tid);
				ps.setLong(2, Long.parseLong(entityId));
				ps.setLong(3, Long.parseLong(rowId));
				ps.setString(4, keyValue);
				ps.setInt(5, opts.getAdminId());
				ps.setTimestamp(6, now);
				ps.executeUpdate();
				DBUtils.close("writeEntityRow", ps);
				ps = null;
			}
			for (Map.Entry<String, String> field : fieldValues.entrySet()) {
				String fieldId = fieldIds.get(field.getKey());
				if (fieldId == null) {
					throw new VermilionNonFatalException("entity [" + entityCode + "] has no field [" + field.getKey() + "].", 80002);
				}
				ps = new LoggableStatement(tid, dbCon, "DELETE FROM TBL_ENTITY_FIELD_VALUE WHERE TID = ? AND ENTITY_ID = ? AND ENTITY_ROW_ID = ? AND ENTITY_FIELD_ID = ?");
				ps.setInt(1, tid);
				ps.setLong(2, Long.parseLong(entityId));
				ps.setLong(3, Long.parseLong(rowId));
				ps.setLong(4, Long.parseLong(fieldId));
				ps.executeUpdate();
				DBUtils.close("writeEntityRow", ps);
				ps = new LoggableStatement(tid, dbCon, "INSERT INTO TBL_ENTITY_FIELD_VALUE (TID, ENTITY_ID, ENTITY_ROW_ID, ENTITY_FIELD_ID, VALUE_UN, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) VALUES (?, ?, ?, ?, ?, ?, ?, 0)");
				ps.setInt(1, tid);
				ps.setLong(2, Long.parseLong(entityId));
				ps.setLong(3, Long.parseLong(rowId));
				ps.setLong(4, Long.parseLong(fieldId));
				ps.setString(5, field.getValue());
				ps.setInt(6, opts.getAdminId());
				ps.setTimestamp(7, now);
				ps.executeUpdate();
				DBUtils.close("writeEntityRow", ps);
				ps = null;
			}
			return (added ? "+" : "=") + rowId;
		} catch (SQLException e) {
			throw new VermilionNonFatalException("SQL error writing the entity data of [" + entityCode + "]: " + e.getMessage(), 80002);
		} finally {
			DBUtils.close("writeEntityRow", ps, rs);
		}
	}

	/**
	 * A new row of a primary entity is held to the licence, as everywhere rows are added: the
	 * primary entity rows of the tenancy must stay below constraint 2 of LICENSE_KEY.
	 */
	private void checkPrimaryEntityLicence(int tid, String entityId) throws VermilionFatalException, VermilionNonFatalException {
		if (lookupCode(tid, "TBL_ENTITY", "PRIMARY_ENTITY_FG", "ENTITY_ID", entityId, "PRIMARY_ENTITY_FG", "1") == null) {
			return;
		}
		String licenseKey = FilePropertyManager.getProperty(tid, "LICENSE_KEY", "VRSGlobal.properties");
		int maxValue = Integer.parseInt((String) new LicenseDecoder(licenseKey).getLicenseConstraint(2));
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT COUNT(ER.ENTITY_ROW_ID) FROM TBL_ENTITY_ROW ER, TBL_ENTITY E "
				+ "WHERE ER.TID = ? AND E.TID = ? AND ER.ENTITY_ID = E.ENTITY_ID AND E.PRIMARY_ENTITY_FG = ?");
			ps.setInt(1, tid);
			ps.setInt(2, tid);
			ps.setInt(3, 1);
			rs = ps.executeQuery();
			if (rs.next() && rs.getInt(1) >= maxValue) {
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "Maximum number of primary entities for license reached (" + maxValue + ").", 15106);
			}
		} catch (SQLException e) {
			throw new VermilionFatalException("Error in ReleaseTagStagingDAO.checkPrimaryEntityLicence(): " + e.getMessage(), 80001);
		} finally {
			DBUtils.close("checkPrimaryEntityLicence", ps, rs);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Stages 9 and 10: data source data

	/**
	 * The staged DST_INSTANCE rows (one instance of a data source's data each, its values in
	 * VALUE_UN_BLOB) and their DST_INSTANCE_ENTITY rows (the primary entity rows the instance is
	 * for). Stage 10 takes the instances of the filter data sources (the data sources an entity
	 * filters by), stage 9 those of all other data sources. An instance is found by its data
	 * source and its primary entity rows; its current value is replaced, or it is added.
	 */
	private void importDataSourceData(ImportOptions opts, boolean filterData, MessageList messages, int[] counts)
		throws VermilionFatalException, VermilionNonFatalException {
		int tid = opts.getTid();
		Map<Integer, Map<String, String>> instances = getStagedRows(tid, opts.getBatchId(), "DST_INSTANCE");
		if (instances.isEmpty()) {
			return;
		}
		Map<Integer, Map<String, String>> instanceEntities = getStagedRows(tid, opts.getBatchId(), "DST_INSTANCE_ENTITY");
		for (Map.Entry<Integer, Map<String, String>> instance : instances.entrySet()) {
			Map<String, String> values = instance.getValue();
			String dstCode = values.get("DST_CODE_CD");
			String rowName = "DST_INSTANCE row " + instance.getKey() + " of [" + dstCode + "]";
			try {
				String dstId = lookupCode(tid, "TBL_DST", "DST_ID", "DST_CODE_CD", dstCode, null, null);
				if (dstId == null) {
					throw new VermilionNonFatalException("no data source [" + dstCode + "] in the target tenancy.", 80002);
				}
				if (isFilterDataSource(tid, dstId) != filterData) {
					continue;
				}
				// The instance's primary entity rows in the target tenancy
				List<String[]> entityRows = new ArrayList<String[]>();
				List<Integer> entityRowNumbers = new ArrayList<Integer>();
				for (Map.Entry<Integer, Map<String, String>> entity : instanceEntities.entrySet()) {
					Map<String, String> e = entity.getValue();
					if (!dstCode.equals(e.get("DST_CODE_CD")) || !String.valueOf(values.get("DATA_INSTANCE_ID")).equals(e.get("DATA_INSTANCE_ID"))) {
						continue;
					}
					String entityId = lookupCode(tid, "TBL_ENTITY", "ENTITY_ID", "ENTITY_CODE_CD", e.get("ENTITY_CODE_CD"), null, null);
					String entityRowId = entityId == null ? null
						: lookupCode(tid, "TBL_ENTITY_KEY_VALUES", "ENTITY_ROW_ID", "KEY_VALUE_TX", e.get("KEY_VALUE_TX"), "ENTITY_ID", entityId);
					if (entityRowId == null) {
						throw new VermilionNonFatalException("no row [" + e.get("KEY_VALUE_TX") + "] of entity [" + e.get("ENTITY_CODE_CD") + "] in the target tenancy.", 80002);
					}
					entityRows.add(new String[] {entityId, entityRowId});
					entityRowNumbers.add(entity.getKey());
				}
				String instanceId = findDataInstance(tid, dstId, entityRows);
				boolean added = instanceId == null;
				if (added) {
					instanceId = addDataInstance(opts, dstId, "1".equals(values.get("IS_DEFAULT")) ? "1" : "0", entityRows);
				}
				writeDataInstanceValue(opts, instanceId, values.get("VALUE_UN_BLOB"));
				counts[added ? 0 : 1]++;
				setRowStatus(tid, opts.getBatchId(), instance.getKey(), added ? 0 : 1, instanceId);
				for (Integer rowNb : entityRowNumbers) {
					setRowStatus(tid, opts.getBatchId(), rowNb, added ? 0 : 1, instanceId);
				}
			} catch (VermilionNonFatalException e) {
				counts[3]++;
				messages.addErrorMessage(rowName + ": " + e.getMessage());
				setRowStatus(tid, opts.getBatchId(), instance.getKey(), 3, null);
			}
		}
	}

	private boolean isFilterDataSource(int tid, String dstId) throws VermilionFatalException {
		return lookupCode(tid, "TBL_ENTITY", "ENTITY_ID", "ENTITY_FILT_DST_ID", dstId, null, null) != null;
	}

	private String findDataInstance(int tid, String dstId, List<String[]> entityRows) throws VermilionFatalException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT DATA_INSTANCE_ID FROM TBL_DST_INSTANCE WHERE TID = ? AND DST_ID = ? ORDER BY DATA_INSTANCE_ID");
			ps.setInt(1, tid);
			ps.setLong(2, Long.parseLong(dstId));
			rs = ps.executeQuery();
			List<String> candidates = new ArrayList<String>();
			while (rs.next()) {
				candidates.add(rs.getString(1));
			}
			DBUtils.close("findDataInstance", ps, rs);
			ps = null;
			rs = null;
			for (String candidate : candidates) {
				List<String> have = new ArrayList<String>();
				ps = new LoggableStatement(tid, dbCon, "SELECT ENTITY_ID, ENTITY_ROW_ID FROM TBL_DS_PRIMARY_ENTITY WHERE TID = ? AND DATA_INSTANCE_ID = ?");
				ps.setInt(1, tid);
				ps.setLong(2, Long.parseLong(candidate));
				rs = ps.executeQuery();
				while (rs.next()) {
					have.add(rs.getString(1) + "/" + rs.getString(2));
				}
				DBUtils.close("findDataInstance", ps, rs);
				ps = null;
				rs = null;
				List<String> want = new ArrayList<String>();
				for (String[] entityRow : entityRows) {
					want.add(entityRow[0] + "/" + entityRow[1]);
				}
				if (have.size() == want.size() && have.containsAll(want)) {
					return candidate;
				}
			}
			return null;
		} catch (SQLException e) {
			throw new VermilionFatalException("Error in ReleaseTagStagingDAO.findDataInstance(): " + e.getMessage(), VermilionMessages.RELEASE_TAG_IMPORT_ERROR);
		} finally {
			DBUtils.close("findDataInstance", ps, rs);
		}
	}

	private String addDataInstance(ImportOptions opts, String dstId, String isDefault, List<String[]> entityRows)
		throws VermilionFatalException, VermilionNonFatalException {
		int tid = opts.getTid();
		String instanceId = String.valueOf(getNextId("TBL_DST_INSTANCE"));
		Map<String, String> values = new LinkedHashMap<String, String>();
		values.put("TID", String.valueOf(tid));
		values.put("DATA_INSTANCE_ID", instanceId);
		values.put("DST_ID", dstId);
		values.put("IS_DEFAULT", isDefault);
		addAuditColumns(opts, values, getMetaData("TBL_DST_INSTANCE"));
		try {
			insertRow("TBL_DST_INSTANCE", values, getMetaData("TBL_DST_INSTANCE"));
			for (String[] entityRow : entityRows) {
				Map<String, String> primary = new LinkedHashMap<String, String>();
				primary.put("TID", String.valueOf(tid));
				primary.put("DATA_INSTANCE_ID", instanceId);
				primary.put("ENTITY_ID", entityRow[0]);
				primary.put("ENTITY_ROW_ID", entityRow[1]);
				addAuditColumns(opts, primary, getMetaData("TBL_DS_PRIMARY_ENTITY"));
				insertRow("TBL_DS_PRIMARY_ENTITY", primary, getMetaData("TBL_DS_PRIMARY_ENTITY"));
			}
		} catch (SQLException e) {
			throw new VermilionNonFatalException("SQL error adding a data instance: " + e.getMessage(), 80002);
		}
		return instanceId;
	}

	private void writeDataInstanceValue(ImportOptions opts, String instanceId, String valueXML) throws VermilionFatalException, VermilionNonFatalException {
		int tid = opts.getTid();
		PreparedStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_DST_INSTANCE_VALUE SET CURRENT_FG = 0 WHERE TID = ? AND DATA_INSTANCE_ID = ?");
			ps.setInt(1, tid);
			ps.setLong(2, Long.parseLong(instanceId));
			ps.executeUpdate();
			DBUtils.close("writeDataInstanceValue", ps);
			ps = null;
			Map<String, String> values = new LinkedHashMap<String, String>();
			values.put("TID", String.valueOf(tid));
			values.put("DATA_INSTANCE_ID", instanceId);
			values.put("CURRENT_FG", "1");
			values.put("DATA_EDIT_DT", new Timestamp(System.currentTimeMillis()).toString());
			addAuditColumns(opts, values, getMetaData("TBL_DST_INSTANCE_VALUE"));
			values.put("VALUE_UN_BLOB", valueXML);
			insertRow("TBL_DST_INSTANCE_VALUE", values, getMetaData("TBL_DST_INSTANCE_VALUE"));
		} catch (SQLException e) {
			throw new VermilionNonFatalException("SQL error writing the data instance value: " + e.getMessage(), 80002);
		} finally {
			DBUtils.close("writeDataInstanceValue", ps);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Staging area reads and writes

	private Map<String, Integer> getStagedTableCounts(int tid, String batchId) throws VermilionFatalException {
		Map<String, Integer> counts = new LinkedHashMap<String, Integer>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT TABLE_NM, COUNT(*) FROM TBL_RT_STAGING_ROW WHERE TID = ? AND BATCH_ID = ? GROUP BY TABLE_NM ORDER BY TABLE_NM");
			ps.setInt(1, tid);
			ps.setString(2, batchId);
			rs = ps.executeQuery();
			while (rs.next()) {
				counts.put(rs.getString(1), rs.getInt(2));
			}
			return counts;
		} catch (SQLException e) {
			throw new VermilionFatalException("Error in ReleaseTagStagingDAO.getStagedTableCounts(): " + e.getMessage(), VermilionMessages.RELEASE_TAG_IMPORT_ERROR);
		} finally {
			DBUtils.close("getStagedTableCounts", ps, rs);
		}
	}

	/**
	 * The staged rows of one table in staging order, by row number: the values by column.
	 */
	private Map<Integer, Map<String, String>> getStagedRows(int tid, String batchId, String table) throws VermilionFatalException {
		Map<Integer, Map<String, String>> rows = new LinkedHashMap<Integer, Map<String, String>>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "SELECT R.ROW_NB, V.COLUMN_NM, V.VALUE_TX FROM TBL_RT_STAGING_ROW R "
				+ "LEFT JOIN TBL_RT_STAGING_VALUE V ON V.TID = R.TID AND V.BATCH_ID = R.BATCH_ID AND V.ROW_NB = R.ROW_NB "
				+ "WHERE R.TID = ? AND R.BATCH_ID = ? AND R.TABLE_NM = ? ORDER BY R.ROW_NB");
			ps.setInt(1, tid);
			ps.setString(2, batchId);
			ps.setString(3, table);
			rs = ps.executeQuery();
			while (rs.next()) {
				Integer rowNb = Integer.valueOf(rs.getInt(1));
				Map<String, String> row = rows.get(rowNb);
				if (row == null) {
					row = new LinkedHashMap<String, String>();
					rows.put(rowNb, row);
				}
				if (rs.getString(2) != null) {
					row.put(rs.getString(2), rs.getString(3));
				}
			}
			return rows;
		} catch (SQLException e) {
			throw new VermilionFatalException("Error in ReleaseTagStagingDAO.getStagedRows(" + table + "): " + e.getMessage(), VermilionMessages.RELEASE_TAG_IMPORT_ERROR);
		} finally {
			DBUtils.close("getStagedRows", ps, rs);
		}
	}

	private boolean isStaged(int tid, String batchId, String table, String column, String value) throws VermilionFatalException {
		for (Map<String, String> row : getStagedRows(tid, batchId, table).values()) {
			if (value.equals(row.get(column))) {
				return true;
			}
		}
		return false;
	}

	private void setRowStatus(int tid, String batchId, int rowNb, int status, Object targetId) throws VermilionFatalException {
		PreparedStatement ps = null;
		try {
			ps = new LoggableStatement(tid, dbCon, "UPDATE TBL_RT_STAGING_ROW SET STATUS_CD = ?, TARGET_ID = ? WHERE TID = ? AND BATCH_ID = ? AND ROW_NB = ?");
			ps.setString(1, new String[] {STATUS_INSERTED, STATUS_UPDATED, STATUS_SKIPPED, STATUS_FAILED}[status]);
			if (targetId == null) {
				ps.setNull(2, Types.BIGINT);
			} else {
				ps.setLong(2, Long.parseLong(targetId.toString()));
			}
			ps.setInt(3, tid);
			ps.setString(4, batchId);
			ps.setInt(5, rowNb);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new VermilionFatalException("Error in ReleaseTagStagingDAO.setRowStatus(): " + e.getMessage(), VermilionMessages.RELEASE_TAG_IMPORT_ERROR);
		} finally {
			DBUtils.close("setRowStatus", ps);
		}
	}

	// ---------------------------------------------------------------------------------------
	// Look-ups

	private String lookupId(int tid, Ref ref, String code, String scopeValue) throws VermilionFatalException {
		return lookupCode(tid, ref.lookupTable, ref.idColumn, ref.codeColumn, code, ref.scopeColumn, scopeValue);
	}

	/**
	 * The id column of the target-tenancy row whose code column holds the code (and, with a
	 * scope column, whose scope column holds the scope value); null when there is none.
	 */
	private String lookupCode(int tid, String table, String idColumn, String codeColumn, String code, String scopeColumn,
			String scopeValue) throws VermilionFatalException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			String sql = "SELECT " + idColumn + " FROM " + table + " WHERE TID = ? AND " + codeColumn + " = ?"
				+ (scopeColumn == null ? "" : " AND " + scopeColumn + " = ?");
			ps = new LoggableStatement(tid, dbCon, sql);
			Map<String, String> values = new HashMap<String, String>();
			values.put("TID", String.valueOf(tid));
			values.put(codeColumn, code);
			if (scopeColumn != null) {
				values.put(scopeColumn, scopeValue);
			}
			bindByName(ps, sql, values, getMetaData(table));
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (Exception e) {
			// A code that can't be a value of the column (text for a number) names nothing
			logManager.debug("lookupCode(" + table + "." + codeColumn + "=" + code + "): " + e.getMessage());
			return null;
		} finally {
			DBUtils.close("lookupCode", ps, rs);
		}
	}

	/**
	 * The target id given to the staged row of ref.lookupTable whose column ref.codeColumn holds
	 * the source id.
	 */
	private String lookupStagedTargetId(ImportOptions opts, Ref ref, String sourceId) throws VermilionFatalException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(opts.getTid(), dbCon, "SELECT R.TARGET_ID FROM TBL_RT_STAGING_ROW R JOIN TBL_RT_STAGING_VALUE V "
				+ "ON V.TID = R.TID AND V.BATCH_ID = R.BATCH_ID AND V.ROW_NB = R.ROW_NB "
				+ "WHERE R.TID = ? AND R.BATCH_ID = ? AND R.TABLE_NM = ? AND V.COLUMN_NM = ? AND V.VALUE_TX = ? AND R.TARGET_ID IS NOT NULL");
			ps.setInt(1, opts.getTid());
			ps.setString(2, opts.getBatchId());
			ps.setString(3, ref.lookupTable);
			ps.setString(4, ref.codeColumn);
			ps.setString(5, sourceId);
			rs = ps.executeQuery();
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			throw new VermilionFatalException("Error in ReleaseTagStagingDAO.lookupStagedTargetId(): " + e.getMessage(), VermilionMessages.RELEASE_TAG_IMPORT_ERROR);
		} finally {
			DBUtils.close("lookupStagedTargetId", ps, rs);
		}
	}

	private int getNextId(String table) throws VermilionFatalException, VermilionNonFatalException {
		return new VRSDBKeyGeneratorTableDAO(dbCon).findByPrimaryKey(table).intValue();
	}

	// ---------------------------------------------------------------------------------------
	// Helpers

	private Map<String, DBColumnMetaData> getMetaData(String table) throws VermilionFatalException {
		Map<String, DBColumnMetaData> meta = metaDataCache.get(table);
		if (meta != null) {
			return meta;
		}
		meta = new LinkedHashMap<String, DBColumnMetaData>();
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = new LoggableStatement(dbCon, "SELECT * FROM " + table + " WHERE 1 = 0");
			rs = ps.executeQuery();
			ResultSetMetaData rsmd = rs.getMetaData();
			for (int i = 1; i <= rsmd.getColumnCount(); i++) {
				meta.put(rsmd.getColumnName(i).toUpperCase(), new DBColumnMetaData(rsmd.getColumnName(i).toUpperCase(),
					rsmd.getColumnType(i), rsmd.getPrecision(i)));
			}
		} catch (SQLException e) {
			throw new VermilionFatalException("Error reading the columns of " + table + ": " + e.getMessage(), VermilionMessages.RELEASE_TAG_IMPORT_ERROR);
		} finally {
			DBUtils.close("getMetaData", ps, rs);
		}
		metaDataCache.put(table, meta);
		return meta;
	}

	/**
	 * Binds the "COLUMN = ?" parameters of the statement by the column names it gives them.
	 */
	private void bindByName(PreparedStatement ps, String sql, Map<String, String> values, Map<String, DBColumnMetaData> meta)
		throws SQLException, VermilionNonFatalException {
		List<String> names = DBUtils.getSQLParameterNames(sql);
		for (int i = 0; i < names.size(); i++) {
			String name = names.get(i);
			if (name.length() == 0) {
				continue;
			}
			DBColumnMetaData column = meta.get(name);
			setValue(ps, i + 1, column == null ? Types.VARCHAR : column.getType(), values.get(name));
		}
	}

	/**
	 * Sets a staged (text) value as the type of its column.
	 */
	private void setValue(PreparedStatement ps, int index, int type, String value) throws SQLException, VermilionNonFatalException {
		switch (type) {
			case Types.BIGINT: case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT:
			case Types.DECIMAL: case Types.NUMERIC: case Types.DOUBLE: case Types.FLOAT: case Types.REAL:
				if (isBlank(value)) {
					ps.setNull(index, type);
				} else {
					ps.setBigDecimal(index, toNumber(value));
				}
				break;
			case Types.TIMESTAMP: case Types.DATE: case Types.TIME:
				if (isBlank(value)) {
					ps.setNull(index, Types.TIMESTAMP);
				} else {
					ps.setTimestamp(index, toTimestamp(value));
				}
				break;
			case Types.BOOLEAN: case Types.BIT:
				if (isBlank(value)) {
					ps.setNull(index, type);
				} else {
					ps.setBoolean(index, toNumber(value).intValue() != 0);
				}
				break;
			case Types.BLOB:
				// Kept gzipped, as VRSUtility writes and reads BLOB text
				if (value == null) {
					ps.setNull(index, type);
				} else {
					ps.setBytes(index, gzip(value));
				}
				break;
			default:
				ps.setString(index, value);
		}
	}

	private byte[] gzip(String value) throws VermilionNonFatalException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			VRSUtility.gzipStringToStream(bytes, value);
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new VermilionNonFatalException("Couldn't compress a BLOB value: " + e.getMessage(), 80002);
		}
	}

	private BigDecimal toNumber(String value) throws VermilionNonFatalException {
		String v = value.trim();
		if ("true".equalsIgnoreCase(v) || "Y".equalsIgnoreCase(v)) {
			return BigDecimal.ONE;
		}
		if ("false".equalsIgnoreCase(v) || "N".equalsIgnoreCase(v)) {
			return BigDecimal.ZERO;
		}
		try {
			return new BigDecimal(v);
		} catch (NumberFormatException e) {
			throw new VermilionNonFatalException("[" + value + "] is not a number.", 80002);
		}
	}

	private Timestamp toTimestamp(String value) throws VermilionNonFatalException {
		String v = value.trim();
		try {
			return Timestamp.valueOf(v);
		} catch (IllegalArgumentException e) {
			for (String pattern : new String[] {"yyyy-MM-dd", "yyyyMMddHHmmss", "dd/MM/yyyy HH:mm:ss", "dd/MM/yyyy", "EEE MMM dd HH:mm:ss zzz yyyy"}) {
				try {
					SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
					format.setLenient(false);
					return new Timestamp(format.parse(v).getTime());
				} catch (ParseException pe) {
					// next pattern
				}
			}
		}
		throw new VermilionNonFatalException("[" + value + "] is not a date.", 80002);
	}

	private static boolean isBlank(String value) {
		return value == null || value.trim().length() == 0;
	}

	private static boolean matchesFilter(Spec spec, Map<String, String> values) {
		if (spec.filterColumn == null) {
			return true;
		}
		String value = values.get(spec.filterColumn) == null ? "" : values.get(spec.filterColumn).trim();
		return value.equals(spec.filterValue) != spec.filterNegated;
	}

	private static List<Spec> getSpecs(String stagedTable) {
		List<Spec> specs = new ArrayList<Spec>();
		for (Spec spec : SPECS) {
			if (spec.stagedTable.equals(stagedTable)) {
				specs.add(spec);
			}
		}
		return specs;
	}

	/**
	 * The staged column a target key column is filled from, or null when a reference fills it.
	 */
	private static String getStagedColumnFor(Spec spec, String targetColumn) {
		for (Ref ref : spec.refs) {
			if (ref.targetColumn.equals(targetColumn)) {
				return null;
			}
		}
		for (Map.Entry<String, String> rename : spec.renames.entrySet()) {
			if (rename.getValue().equals(targetColumn)) {
				return rename.getKey();
			}
		}
		return targetColumn;
	}
}

/*
 * Represents one report definition for export, loaded through ReportDefinitionBD and written as a
 * REPORT XML block with its section properties, components, entities and permissions.
 * getDependencies collects the entities, the sign-off and production owner roles and the role
 * permissions, and, when components are exported with report definitions, the components, marking
 * each in the shared visited list before adding it.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Report definition export object; the whole definition is loaded once, when the object is built,
 * and then read by both getDependencies and writeXML, so neither of them calls the server.
 */
public class ReportObject extends VRSObject {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(ReportObject.class);

	/**
	 * REPORT_NAME is both the outer XML element and the object name used for visited-list lookups
	 * by code.
	 */
	public static final String REPORT_NAME = "REPORT";
	public static final String REPORT_DEFN_NAME = "REPORT_DEFINITION";
	public static final String REPORT_COMPONENTS_NAME = "REPORT_COMPONENTS";
	public static final String REPORT_COMPONENT_NAME = "REPORT_COMPONENT";
	public static final String REPORT_ENTITIES_NAME = "REPORT_ENTITIES";
	public static final String REPORT_ENTITY_NAME = "REPORT_ENTITY";
	public static final String REPORT_ROLES_NAME = "REPORT_PERMISSIONS";
	public static final String REPORT_ROLE_NAME = "REPORT_PERMISSION";

	/**
	 * Loaded in the constructor and not refreshed; its section, component and entity parts may
	 * each be null and are checked before use.
	 */
	private ReportDefnInfoListData reportDefnData = null;

	/**
	 * Warnings met while resolving the report's components go here.
	 */
	private MessageList warningsAndErrors = null;

	/**
	 * Building this object makes a call to ReportDefinitionBD, and any failure there propagates,
	 * so no ReportObject exists for a report that could not be loaded; code and name come from the
	 * loaded data, not from the caller; warningsAndErrors may be null.
	 */
	public ReportObject(ExportOptions options, MessageList warningsAndErrors, int reportDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		this.options = options;
		this.id = reportDefnId;
		this.warningsAndErrors = warningsAndErrors;
		this.reportDefnData = ReportDefinitionBD.getReportDefnDetails(options.getTid(), reportDefnId);
		this.code = reportDefnData.getMReportDefnData().getStrReportDefnCode();
		this.name = reportDefnData.getMReportDefnData().getStrReportDefnName();
	}

	@Override
	public String getObjectName() {
		return REPORT_NAME;
	}

	/**
	 * Scopes the code check to reports, so a component or role with the same code does not count
	 * as visited.
	 */
	public static boolean isAlreadyVisited(String reportCode) {
		return isAlreadyVisited(REPORT_NAME, reportCode);
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath)
			throws VermilionNonFatalException, VermilionFatalException {
		log.debug("Get dependencies for report " + code);
		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();
		dependencyPath = augmentDependencyPath(dependencyPath);
		// The definition's main record supplies the role ids and codes used further down.
		ReportDefnData reportData = reportDefnData.getMReportDefnData();

		// Entities
		if (reportDefnData.getMReportEntityListData() != null) {
			// Entity ids arrive as strings and are converted with 0 as the default handed to
			// convertToInt, before being passed to addEntity with the entity code.
			for (ReportEntityData entityData : reportDefnData.getMReportEntityListData().getAlReportEntities()) {
				addEntity(dependencies, VRMUtility.convertToInt(entityData.getStrEntityID(), 0), entityData.getStrEntityCode(),
						dependencyPath);
			}
		}

		// Components
		if (options.isExportComponentsWithReportDefinitions() && reportDefnData.getMReportTableRSListData() != null) {
			// Component warnings go to the list given to the constructor when there is one,
			// otherwise to this result's own message list, so they are not lost when the report
			// was built without a list.
			MessageList messages = warningsAndErrors == null ? dependencies.getMessageList() : warningsAndErrors;
			for (ReportTableData tableData : reportDefnData.getMReportTableRSListData().getAlReportRSData()) {
				int compId = tableData.getICompDefnID();
				String compCode = tableData.getCompDefnCode();
				// Components are only added as dependencies when the export option is on, but
				// their rows are written by writeXML whatever the option; the id, code and visited
				// checks run before ComponentObject is built, since that constructor is given the
				// message list and the id.
				if (compId != 0 && compCode != null && !ComponentObject.isAlreadyVisited(compCode)) {
					addVisitedDependency(dependencies, new ComponentObject(options, messages, compId), dependencyPath);
				}
			}
		}

		// Sign-off and production owner roles and role permissions
		addRole(dependencies, VRMUtility.convertToInt(reportData.getStrSignOffRoleID(), 0), reportData.getSignOffRoleCode(),
				dependencyPath);
		// Sign-off and production owner role ids are strings converted with 0 as the default, as
		// for entities.
		addRole(dependencies, VRMUtility.convertToInt(reportData.getStrDefltProdOwnerID(), 0), reportData.getStrDefltProdOwnRoleCode(),
				dependencyPath);
		// The same option also guards the permissions block in writeXML, so roles are listed as
		// dependencies exactly when their permission rows are exported.
		if (options.isExportObjectPermissions()) {
			addRoles(dependencies, reportDefnData.getMReportDefnPermList(), dependencyPath);
		}
		return dependencies;
	}

	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException {
		// The report code read here is repeated in every component, entity and permission row, so
		// each row carries its link to the report on its own.
		ReportDefnData reportData = reportDefnData.getMReportDefnData();
		String reportCode = reportData.getStrReportDefnCode();
		int level = 0;
		// The outer element is at level 0, its blocks at level 1 and the row fields at level 2.
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(REPORT_NAME, level));
		level++;

		appendRowStart(xml, REPORT_DEFN_NAME, level);
		xml.append(ExportHelper.getXMLTag("REPORT_DEFINITION_ID", reportData.getStrReportDefnID(), level + 1));
		xml.append(ExportHelper.getXMLTag("REPORT_DEFINITION_CODE_CD", reportCode, level + 1));
		xml.append(ExportHelper.getXMLTag("REPORT_NAME_NM", reportData.getStrReportDefnName(), level + 1));
		xml.append(ExportHelper.getXMLTag("DEFAULT_OUTPUT_TYPE_CD", reportData.getStrDefltOutputType(), level + 1));
		xml.append(ExportHelper.getXMLTag("DEFAULT_OUTPUT_LANGUAGE_CD", reportData.getStrDefltOutputLang(), level + 1));
		xml.append(ExportHelper.getXMLTag("PRODUCTION_OWNER_ROLE_CODE_CD", reportData.getStrDefltProdOwnRoleCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("DELIVERY_METHOD_CD", reportData.getStrDeliveryMethod(), level + 1));
		xml.append(ExportHelper.getXMLTag("DELETE_AFTER_MONTHS", reportData.getStrDelAfterMonths(), level + 1));
		xml.append(ExportHelper.getXMLTag("CROP_MARKS_REQD_FG", reportData.getStrCropMarksReqd(), level + 1));
		xml.append(ExportHelper.getXMLTag("AUTO_LOCK_LAST_REV_FG", reportData.getStrAutoLockLstRev(), level + 1));
		xml.append(ExportHelper.getXMLTag("TEMPLATE_BASED_FG", reportData.getStrTemplateBased(), level + 1));
		xml.append(ExportHelper.getXMLTag("TEMPLATE_OWNER_LOGIN_ID", reportData.getTemplateOwnerLoginId(), level + 1));
		xml.append(ExportHelper.getXMLTag("SIGN_OFF_REQD_FG", reportData.getStrSignOffReqd(), level + 1));
		xml.append(ExportHelper.getXMLTag("SIGN_OFF_ROLE_CODE_CD", reportData.getSignOffRoleCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("ES_PROCESSING_CLASS_NM", reportData.getESProcessingClass(), level + 1));
		xml.append(ExportHelper.getXMLTag("USE_SLIDE_MASTER_FG", reportData.getUseSlideMaster(), level + 1));
		xml.append(ExportHelper.getXMLTag("SLIDE_MASTER_TEMPLATE_NM", reportData.getSlideMasterTemplate(), level + 1));
		xml.append(ExportHelper.getXMLTag("FILE_NAME_METHOD_CD", reportData.getFileNameMethod(), level + 1));
		xml.append(ExportHelper.getXMLTag("CUSTOM_FILE_NAME_NM", reportData.getCustomFileName(), level + 1));
		xml.append(ExportHelper.getXMLTag("INCLUDE_HEADERS_FG", reportData.getIncludeHeaders(), level + 1));
		xml.append(ExportHelper.getXMLTag("INCLUDE_FOOTERS_FG", reportData.getIncludeFooters(), level + 1));
		xml.append(ExportHelper.getXMLTag("RENDERING_ALERTS_TX", reportData.getRenderingAlertsXML(), level + 1));
		xml.append(ExportHelper.getXMLTag("AUTO_TRANSLATION_FG", reportData.getAutoTranslation(), level + 1));
		xml.append(ExportHelper.getXMLTag("AUTO_LOCALISATION_FG", reportData.getAutoLocalisation(), level + 1));
		xml.append(ExportHelper.getXMLTag("CSV_DATA_DELIMITER_TX", reportData.getCsvDataDelimeter(), level + 1));
		xml.append(ExportHelper.getXMLTag("CSV_FIELD_DELIMITER_TX", reportData.getCsvFieldDelimeter(), level + 1));
		xml.append(ExportHelper.getXMLTag("CSV_ROW_TERMINATOR_TX", reportData.getCsvRowTerminator(), level + 1));
		xml.append(ExportHelper.getXMLTag("CSV_INCLUDE_ROW_HEADERS_FG", reportData.getCsvIncludeRowHeaders(), level + 1));
		xml.append(ExportHelper.getXMLTag("CSV_INCLUDE_FIELD_HEADERS_FG", reportData.getCsvIncludeFieldHeaders(), level + 1));
		// When the section data is null, the tag is written with a null value rather than being
		// left out.
		xml.append(ExportHelper.getXMLTag("REPORT_PROPERTIES_TX", reportDefnData.getMReportSectionData() == null ? null
				: reportDefnData.getMReportSectionData().getStrReportProperties(), level + 1));
		xml.append(ExportHelper.getXMLTag("REPORT_RELEASE_TAG_CD", reportData.getStrReleaseTag(), level + 1));
		appendRowEnd(xml, REPORT_DEFN_NAME, level);

		xml.append(ExportHelper.getXMLStartTag(REPORT_COMPONENTS_NAME, level));
		if (reportDefnData.getMReportTableRSListData() != null) {
			for (ReportTableData tableData : reportDefnData.getMReportTableRSListData().getAlReportRSData()) {
				appendRowStart(xml, REPORT_COMPONENT_NAME, level + 1);
				xml.append(ExportHelper.getXMLTag("REPORT_DEFINITION_CODE_CD", reportCode, level + 2));
				xml.append(ExportHelper.getXMLTag("COMP_DEFINITION_CODE_CD", tableData.getCompDefnCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("DST_CODE_CD", tableData.getDstCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("IS_OVERRIDDEN_FG", tableData.getIIsOverriddenFlg(), level + 2));
				xml.append(ExportHelper.getXMLTag("RESULTSET_VALUES_TX", tableData.getStrResultsetValues(), level + 2));
				xml.append(ExportHelper.getXMLTag("REPEAT_RULE_TYPE_CD", tableData.getRepeatRuleType(), level + 2));
				xml.append(ExportHelper.getXMLTag("REPEAT_ENTITY_CODE_CD", tableData.getRepeatEntityCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("REPEAT_ENTITY_FIELD_NM", tableData.getRepeatEntityFieldName(), level + 2));
				xml.append(ExportHelper.getXMLTag("REPEAT_SORT_FIELD_ENTITY_CODE_CD", tableData.getRepeatSortFieldEntityCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("REPEAT_SORT_FIELD_NM", tableData.getRepeatSortFieldName(), level + 2));
				xml.append(ExportHelper.getXMLTag("REPEAT_CUSTOM_CLASS_NM", tableData.getRepeatCustomClass(), level + 2));
				// The boolean hide rule is written as 1 or 0; for example, true gives 1.
				xml.append(ExportHelper.getXMLTag("HIDE_RULE_FG", tableData.getHideRule() ? 1 : 0, level + 2));
				xml.append(ExportHelper.getXMLTag("HIDE_WHEN_EMPTY_OR_ZERO_CD", tableData.getHideWhenEmptyOrZero(), level + 2));
				// The boolean group-with-next setting is written as 1 or 0, like the hide rule.
				xml.append(ExportHelper.getXMLTag("REPEAT_GROUP_WITH_NEXT_FG", tableData.getRepeatGroupWithNextComponent() ? 1 : 0, level + 2));
				xml.append(ExportHelper.getXMLTag("FACING_PAGES_OPTION_CD", tableData.getFacingPagesOption(), level + 2));
				appendRowEnd(xml, REPORT_COMPONENT_NAME, level + 1);
			}
		}
		// A null component list still produces an empty REPORT_COMPONENTS element.
		xml.append(ExportHelper.getXMLEndTag(REPORT_COMPONENTS_NAME, level));

		xml.append(ExportHelper.getXMLStartTag(REPORT_ENTITIES_NAME, level));
		if (reportDefnData.getMReportEntityListData() != null) {
			for (ReportEntityData entityData : reportDefnData.getMReportEntityListData().getAlReportEntities()) {
				appendRowStart(xml, REPORT_ENTITY_NAME, level + 1);
				xml.append(ExportHelper.getXMLTag("REPORT_DEFINITION_CODE_CD", reportCode, level + 2));
				xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", entityData.getStrEntityCode(), level + 2));
				appendRowEnd(xml, REPORT_ENTITY_NAME, level + 1);
			}
		}
		// A null entity list likewise leaves an empty REPORT_ENTITIES element.
		xml.append(ExportHelper.getXMLEndTag(REPORT_ENTITIES_NAME, level));

		if (options.isExportObjectPermissions()) {
			// The inherited helper writes the permission list under REPORT_PERMISSIONS, one
			// REPORT_PERMISSION row each, keyed by the report code column and using
			// REPORT_PERMISSIONS_FG as the flag column.
			appendRolesXML(xml, REPORT_ROLES_NAME, REPORT_ROLE_NAME, "REPORT_DEFINITION_CODE_CD", reportCode,
					"REPORT_PERMISSIONS_FG", reportDefnData.getMReportDefnPermList(), level);
		}

		// Returns to level 0 so the closing tag lines up with the opening one.
		level--;
		xml.append(ExportHelper.getXMLEndTag(REPORT_NAME, level));
	}

	/**
	 * Any failure of the tagged-report query is turned by getExportListException into the
	 * exception thrown here.
	 */
	public static VRSObjectListWrapper<ReportObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException {
		try {
			return ReportDefinitionBD.getTaggedReportDefinitions(exportOptions);
		} catch (Exception ex) {
			throw getExportListException(log, "report", ex);
		}
	}

	/**
	 * The id is the report definition id passed to the constructor, not one read back from the
	 * loaded data.
	 */
	@Override
	public String getSystemId() {
		return REPORT_PREFIX + getId();
	}
}

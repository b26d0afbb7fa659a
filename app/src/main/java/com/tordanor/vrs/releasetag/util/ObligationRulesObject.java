/*
 * Represents one obligation rule for export, built by the obligation rule service from the rule's
 * data, and written as an OBLIGATION_RULE XML block with its outputs and default entity values.
 * getDependencies collects the report definition, the entity, the sync data source, the sign-off
 * and production roles and, unless the rule was itself reached from its schedule definition, that
 * schedule definition, marking each in the shared visited list before adding it.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleDefaultEntityValueDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleOutputDTO;
import com.tordanor.vrs3.wf.ejb3.service.ObligationRuleService;

import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Obligation rule export object; options, id, code and name are not declared here, so they come
 * from VRSObject, and this constructor fills them so the inherited helpers (visited list,
 * dependency path, row and export-list helpers) can work on this rule.
 */
public class ObligationRulesObject extends VRSObject {

	private static final long serialVersionUID = 1L;

	private static Log log = LogFactory.getLog(ObligationRulesObject.class);

	/**
	 * OBLIGATION_RULE_NAME is both the outer XML element and the object name returned by
	 * getObjectName, under which codes of this type are recorded and looked up in the visited
	 * list.
	 */
	public static final String OBLIGATION_RULE_NAME = "OBLIGATION_RULE";
	public static final String OBLIGATION_RULE_DEFN_NAME = "OBLIGATION_RULE_DEFINITION";
	public static final String OBLIGATION_RULE_OUTPUTS_NAME = "OBLIGATION_RULE_OUTPUTS";
	public static final String OBLIGATION_RULE_OUTPUT_NAME = "OBLIGATION_RULE_OUTPUT";
	public static final String OBLIGATION_RULE_ENTITY_VALUES_NAME = "OBLIGATION_RULE_DEFAULT_ENTITY_VALUES";
	public static final String OBLIGATION_RULE_ENTITY_VALUE_NAME = "OBLIGATION_RULE_DEFAULT_ENTITY_VALUE";

	/**
	 * The DTO handed in by the caller is the only source of the rule's data; it is read again by
	 * getDependencies and writeXML and never reloaded.
	 */
	private ObligationRuleDTO obligationRule = null;

	/**
	 * Set when the rule was reached from its schedule definition, which then is not a dependency
	 * of the rule again.
	 */
	private boolean scheduleDependency = false;

	/**
	 * obligationRule must not be null, as it is dereferenced at once; a null rule id becomes 0, so
	 * getSystemId then yields the prefix followed by 0.
	 */
	public ObligationRulesObject(ExportOptions options, ObligationRuleDTO obligationRule) {
		this.options = options;
		this.id = obligationRule.getObligationRuleId() == null ? 0 : obligationRule.getObligationRuleId().intValue();
		this.code = obligationRule.getCodeCd();
		this.name = obligationRule.getObligationNm();
		this.obligationRule = obligationRule;
	}

	/**
	 * Only takes effect if called before getDependencies, since the flag is read there and nowhere
	 * else.
	 */
	public void setScheduleDependency(boolean scheduleDependency) {
		this.scheduleDependency = scheduleDependency;
	}

	@Override
	public String getObjectName() {
		return OBLIGATION_RULE_NAME;
	}

	/**
	 * Passes this type's object name so that a code is checked only among obligation rules, not
	 * against codes of other object types.
	 */
	public static boolean isAlreadyVisited(String obligationRuleCode) {
		return isAlreadyVisited(OBLIGATION_RULE_NAME, obligationRuleCode);
	}

	/**
	 * A null id maps to 0, which the callers treat as "no reference" and skip; intValue keeps only
	 * the low 32 bits, so for example 4294967297L would become 1.
	 */
	private static int toInt(Long value) {
		return value == null ? 0 : value.intValue();
	}

	/**
	 * Looked up again on each call; a missing service becomes a fatal export error, which stops
	 * writeXML and is wrapped in getExportList.
	 */
	private static ObligationRuleService getObligationRuleService() throws VermilionFatalException {
		ObligationRuleService obligationRuleService = RemoteEJB3ServiceLocator.getInstance().getObligationRuleService();
		if (obligationRuleService == null) {
			throw new VermilionFatalException("Error: Obligation rule service not available.", VermilionMessages.RELEASE_TAG_EXPORT_ERROR);
		}
		return obligationRuleService;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath)
			throws VermilionNonFatalException, VermilionFatalException {
		log.debug("Get dependencies for obligation rule " + code);
		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();
		// The augmented path, not the caller's, is handed to every dependency added below, so each
		// dependency records this rule as part of how it was reached.
		dependencyPath = augmentDependencyPath(dependencyPath);

		// Both a non-zero id and a non-null code are needed; a rule with id 5 but a null report
		// code adds no report.
		int reportDefnId = toInt(obligationRule.getReportDefinitionId());
		String reportDefnCode = obligationRule.getReportDefinitionCode();
		// The visited check runs before the ReportObject is built because its constructor loads
		// the whole report definition; a report already visited is not loaded again.
		if (reportDefnId != 0 && reportDefnCode != null && !ReportObject.isAlreadyVisited(reportDefnCode)) {
			// The report shares this result's message list, so warnings raised while resolving its
			// components come back with these dependencies.
			addVisitedDependency(dependencies, new ReportObject(options, dependencies.getMessageList(), reportDefnId), dependencyPath);
		}

		// Entity, data source and roles go through the inherited add helpers with the raw id and
		// code; any skip-on-zero or visited checks for these are left to those helpers.
		addEntity(dependencies, toInt(obligationRule.getEntityId()), obligationRule.getEntityCode(), dependencyPath);
		addDataSource(dependencies, toInt(obligationRule.getSyncDataSourceId()), obligationRule.getSyncDataSourceCode(), dependencyPath);
		addRole(dependencies, toInt(obligationRule.getSignOffRoleId()), obligationRule.getSignOffRoleCode(), dependencyPath);
		addRole(dependencies, toInt(obligationRule.getProductionRoleId()), obligationRule.getProductionRoleCode(), dependencyPath);

		int scheduleDefnId = toInt(obligationRule.getScheduleDefinitionId());
		String scheduleDefnCode = obligationRule.getScheduleDefinitionCode();
		// When scheduleDependency is set, the schedule definition that led here is not added
		// again, which keeps the schedule definition and its rule from adding each other in a
		// loop.
		if (!scheduleDependency && scheduleDefnId != 0 && scheduleDefnCode != null
				&& !ScheduleDefinitionObject.isAlreadyVisited(scheduleDefnCode)) {
			addVisitedDependency(dependencies, new ScheduleDefinitionObject(options, scheduleDefnId), dependencyPath);
		}
		return dependencies;
	}

	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException {
		// The outer element is at level 0, its child blocks at level 1 and the fields inside each
		// row at level 2.
		int level = 0;
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(OBLIGATION_RULE_NAME, level));
		level++;

		appendRowStart(xml, OBLIGATION_RULE_DEFN_NAME, level);
		xml.append(ExportHelper.getXMLTag("OBLIGATION_RULE_CODE_CD", obligationRule.getCodeCd(), level + 1));
		xml.append(ExportHelper.getXMLTag("OBLIGATION_NM", obligationRule.getObligationNm(), level + 1));
		xml.append(ExportHelper.getXMLTag("REPORT_DEFINITION_CODE_CD", obligationRule.getReportDefinitionCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", obligationRule.getEntityCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("SYNC_DST_CODE_CD", obligationRule.getSyncDataSourceCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("SCHEDULE_DEFINITION_CODE_CD", obligationRule.getScheduleDefinitionCode(), level + 1));
		// The flag values are passed through asText, so a null flag stays null instead of becoming
		// the text "null".
		xml.append(ExportHelper.getXMLTag("OBLIGATION_UPDATE_FG", asText(obligationRule.getObligationUpdateFg()), level + 1));
		xml.append(ExportHelper.getXMLTag("SCHEDULE_CREATE_FG", asText(obligationRule.getScheduleCreateFg()), level + 1));
		xml.append(ExportHelper.getXMLTag("REQUIREDBY_FORMULA_NM", obligationRule.getRequiredbyFormulaNm(), level + 1));
		xml.append(ExportHelper.getXMLTag("SIGN_OFF_ROLE_REQD_FLG", asText(obligationRule.getSignOffRoleReqdFlg()), level + 1));
		xml.append(ExportHelper.getXMLTag("SIGN_OFF_ROLE_CODE_CD", obligationRule.getSignOffRoleCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("PRODUCTION_OWNER_ROLE_CODE_CD", obligationRule.getProductionRoleCode(), level + 1));
		xml.append(ExportHelper.getXMLTag("NOTE_TX", obligationRule.getNoteTx(), level + 1));
		xml.append(ExportHelper.getXMLTag("INSTRUCTIONS_TX", obligationRule.getInstructionsTx(), level + 1));
		xml.append(ExportHelper.getXMLTag("CONTENT_FILTER_NAME_NM", obligationRule.getContentFilterName(), level + 1));
		xml.append(ExportHelper.getXMLTag("RELEASE_TAG_NM", obligationRule.getReleaseTag(), level + 1));
		appendRowEnd(xml, OBLIGATION_RULE_DEFN_NAME, level);

		xml.append(ExportHelper.getXMLStartTag(OBLIGATION_RULE_OUTPUTS_NAME, level));
		// A null output list still writes an empty OBLIGATION_RULE_OUTPUTS element, so the block
		// is always present.
		List<ObligationRuleOutputDTO> outputs = obligationRule.getObligationRuleOutputDTO();
		if (outputs != null) {
			for (ObligationRuleOutputDTO output : outputs) {
				appendRowStart(xml, OBLIGATION_RULE_OUTPUT_NAME, level + 1);
				// Each output row repeats the parent rule code, so a row carries its link to the
				// rule on its own.
				xml.append(ExportHelper.getXMLTag("OBLIGATION_RULE_CODE_CD", obligationRule.getCodeCd(), level + 2));
				xml.append(ExportHelper.getXMLTag("OUTPUT_FORMAT_CD", output.getOutputFormatCD(), level + 2));
				xml.append(ExportHelper.getXMLTag("SIGN_OFF_TYPE_CD", output.getSignOffTypeCD(), level + 2));
				xml.append(ExportHelper.getXMLTag("DELIVERY_METHOD_CD", output.getDeliveryMethodCD(), level + 2));
				xml.append(ExportHelper.getXMLTag("DELIVERY_PROPERTIES_TX", output.getDeliveryPropertiesTx(), level + 2));
				appendRowEnd(xml, OBLIGATION_RULE_OUTPUT_NAME, level + 1);
			}
		}
		xml.append(ExportHelper.getXMLEndTag(OBLIGATION_RULE_OUTPUTS_NAME, level));

		xml.append(ExportHelper.getXMLStartTag(OBLIGATION_RULE_ENTITY_VALUES_NAME, level));
		// Default entity values are not held in the DTO; they are fetched from the service only
		// while writing, using the export's tid and the rule id, so a service failure here ends
		// the write partway through the XML.
		List<ObligationRuleDefaultEntityValueDTO> entityValues = getObligationRuleService()
				.findAllObligationRuleDefaultEntityValues(options.getTid(), obligationRule.getObligationRuleId());
		if (entityValues != null) {
			for (ObligationRuleDefaultEntityValueDTO entityValue : entityValues) {
				appendRowStart(xml, OBLIGATION_RULE_ENTITY_VALUE_NAME, level + 1);
				xml.append(ExportHelper.getXMLTag("OBLIGATION_RULE_CODE_CD", obligationRule.getCodeCd(), level + 2));
				xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", entityValue.getEntityCode(), level + 2));
				xml.append(ExportHelper.getXMLTag("KEY_VALUE_TX", entityValue.getEntityKeyValue(), level + 2));
				appendRowEnd(xml, OBLIGATION_RULE_ENTITY_VALUE_NAME, level + 1);
			}
		}
		xml.append(ExportHelper.getXMLEndTag(OBLIGATION_RULE_ENTITY_VALUES_NAME, level));

		// Returns to level 0 so that the closing tag is indented like the opening one.
		level--;
		xml.append(ExportHelper.getXMLEndTag(OBLIGATION_RULE_NAME, level));
	}

	/**
	 * Converts any object with toString, keeping null as null.
	 */
	private static String asText(Object value) {
		return value == null ? null : value.toString();
	}

	/**
	 * Any failure of the service lookup or query, including the fatal one from
	 * getObligationRuleService, is turned by getExportListException into the exception thrown
	 * here.
	 */
	public static VRSObjectListWrapper<ObligationRulesObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException {
		try {
			return getObligationRuleService().getTaggedObligationRules(exportOptions);
		} catch (Exception ex) {
			throw getExportListException(log, "obligation rule", ex);
		}
	}

	/**
	 * The id used is the one set in the constructor, so a rule whose DTO id was null gets the
	 * prefix followed by 0.
	 */
	@Override
	public String getSystemId() {
		return OBLIGATION_RULES_PREFIX + getId();
	}
}

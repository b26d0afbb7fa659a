/*
 * Represents one schedule definition in a release-tag export. The constructor loads the
 * definition's key info and packaging definitions through WfBD, and the other methods read that
 * state. getDependencies walks the owner role, the permission roles, the tagged entities and the
 * tagged obligation rules, recursing into entities and rules. It records roles and entities in the
 * shared per-type visited lists so each is collected once per run. getAdditionalObjectsToExport
 * adds the definition's obligations that are not yet visited, writeXML emits a nested SCHEDULE
 * record whose sections mirror the same data, and getExportList supplies the tagged definitions
 * that start the run.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.bd.WfBD;
import com.tordanor.vrs.wf.biz.data.PackageDefinition;
import com.tordanor.vrs.wf.biz.data.PackagingDefinitions;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ViewObligationsData;
import com.tordanor.vrs.wf.util.PackagingDefinitionHelper;
import com.tordanor.vrs3.common.ejb3.utility.RemoteEJB3ServiceLocator;
import com.tordanor.vrs3.wf.ejb3.service.ObligationRuleService;

import java.util.List;

public class ScheduleDefinitionObject extends VRSObject {
	private static final long serialVersionUID = 1L;
	/**
	 * Element names used by writeXML. SCHEDULE_NAME is also the type key passed to the
	 * visited-list check and returned by getObjectName, so changing it changes the XML root
	 * element and the visited-list key together.
	 */
	public static final String SCHEDULE_NAME = "SCHEDULE";
	public static final String SCHEDULE_DEFN_NAME = "SCHEDULE_DEFINITION";
	public static final String SCHEDULE_DEFN_ENTITIES = "SCHEDULE_DEF_ENTITIES";
	public static final String SCHEDULE_DEFN_ENTITY_NAME = "SCHEDULE_DEF_ENTITY";
	public static final String SCHEDULE_DEFN_OBLIGATIONS = "SCHEDULE_DEF_OBLIGATIONS";
	public static final String SCHEDULE_DEFN_OBLIGATION_NAME = "SCHEDULE_DEF_OBLIGATION";
	public static final String SCHEDULE_DEFN_PERMISSIONS = "SCHEDULE_DEF_PERMISSIONS";
	public static final String SCHEDULE_DEFN_PERMISSION_NAME = "SCHEDULE_DEF_PERMISSION";
	public static final String PACKAGE_DEFNS = "PACKAGE_DEFINITIONS";
	public static final String PACKAGE_DEFN_NAME = "PACKAGE_DEFINITION";
	public static final String PACKAGE_OBLIGATIONS = "PACKAGE_OBLIGATIONS";
	public static final String PACKAGE_OBLIGATION_NAME = "PACKAGE_OBLIGATION";

	/**
	 * Holds the definition data (id, code, owner role, entity list), the permission role list and
	 * the obligation list, which getDependencies, getAdditionalObjectsToExport and writeXML all
	 * read. writeXML and getAdditionalObjectsToExport dereference it without a null check, so it
	 * must be set before they are called.
	 */
	private SchDefnKeyInfoData schKeyInfo;
	/**
	 * Packaging definitions are fetched once, in the constructor. writeXML iterates them twice,
	 * once for PACKAGE_DEFINITIONS and once for PACKAGE_OBLIGATIONS, and writes both wrapper
	 * elements empty when this is null.
	 */
	private PackagingDefinitions packagingDefinitions;

	//
	// Constructor
	//
	public ScheduleDefinitionObject(ExportOptions options, SchDefnKeyInfoData schKeyInfo) throws VermilionNonFatalException, VermilionFatalException {
		this.options = options;
		this.id = schKeyInfo.getSchDefnData().getScheduleDefnID();
		this.schKeyInfo = schKeyInfo;
		this.code = schKeyInfo.getSchDefnData().getScheduleDefnCode();
		// The lookup is keyed by the tenant id from the options and this definition's id, so the
		// packaging data reflects the store at construction time, not at writeXML time.
		this.packagingDefinitions = WfBD.getSchedDefnPackagingDefinitions(options.getTid(), this.id);
	}

	//
	// Constructor
	//
	public ScheduleDefinitionObject(ExportOptions options, int schedDefnId) throws VermilionNonFatalException, VermilionFatalException {
		// Builds a probe key info that carries only the id. viewModifySchDefn returns the
		// populated key info, which replaces the probe, so the id, code and lists assigned below
		// come from the fetched record.
		SchDefnKeyInfoData schKeyInfo = new SchDefnKeyInfoData();
		schKeyInfo.getSchDefnData().setScheduleDefnID(schedDefnId);
		schKeyInfo = WfBD.viewModifySchDefn(options.getTid(), schKeyInfo);
		
		this.options = options;
		this.id = schKeyInfo.getSchDefnData().getScheduleDefnID();
		this.schKeyInfo = schKeyInfo;
		this.code = schKeyInfo.getSchDefnData().getScheduleDefnCode();
		this.packagingDefinitions = WfBD.getSchedDefnPackagingDefinitions(options.getTid(), this.id);
	}

	/**
	 * Method checks to see if a schedule definition with the passed code has already been visited during this export run.
	 * 
	 * @param schedDefnCode - schedule definition code
	 * @return boolean - true = schedule definition has been visited, false = has not been visited
	 */
	public static boolean isAlreadyVisited(String schedDefnCode) {
		// Delegates to the inherited two-argument check, using SCHEDULE_NAME as the type key.
		return isAlreadyVisited(SCHEDULE_NAME, schedDefnCode);
	}
	
	/**
	 * Override getDependencies - will gather required role, tagged entities and tagged obligation rules
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath) throws VermilionNonFatalException, VermilionFatalException {
		log.debug("Get dependencies for schedule definition " + code);
		
		// instantiate the return dependencies
		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();
		
		// The augmented path goes unchanged to every addDependency call and to the recursive
		// getDependencies calls below, so nested objects receive the path as extended at this
		// level.
		dependencyPath = augmentDependencyPath(dependencyPath);
		
		// With no key info, the method returns an empty list.
		if (this.schKeyInfo != null) {
			// handle the role
			int roleId = this.schKeyInfo.getSchDefnData().getRoleData().getRoleId();
			String roleCode = this.schKeyInfo.getSchDefnData().getRoleData().getRoleCode();
			// The visited check followed by addToVisitedList means a role reached from several
			// schedules, or as both owner and permission role, is constructed and added only once
			// per run.
			if (!RoleObject.isAlreadyVisited(roleCode)) {
				RoleObject roleObject = new RoleObject(options, roleId);
				RoleObject.addToVisitedList(roleObject);
				addDependency(dependencies, roleObject, dependencyPath);
			}
			
			// handle the role permissions
			if (options.isExportObjectPermissions()) {
				if (this.schKeyInfo.getRoleLD() != null) {
					for (ViewCompData permData : this.schKeyInfo.getRoleLD().getComponents()) {
						// roleId and roleCode are reused from the owner-role step, and each
						// iteration overwrites them.
						roleId = permData.getCompId();
						roleCode = permData.getCompCode();
						
						if (!RoleObject.isAlreadyVisited(roleCode)) {
							RoleObject roleObject = new RoleObject(options, roleId);
							RoleObject.addToVisitedList(roleObject);
							addDependency(dependencies, roleObject, dependencyPath);
						}
					}
				}
			}
			
			// handle the tagged entities
			ViewCompListData entityListData = this.schKeyInfo.getSchDefnData().getEntityLD();
			if (entityListData != null) {
				for (ViewCompData entityData : entityListData.getComponents()) {
					int entityId = entityData.getCompId();
					String entityCode = entityData.getCompCode();
					if (!EntityObject.isAlreadyVisited(entityCode)) {
						// The entity is marked visited before its own dependencies are collected,
						// so any visited check made during that recursion already sees it.
						EntityObject entityObject = new EntityObject(options, entityId);
						EntityObject.addToVisitedList(entityObject);
						addDependency(dependencies, entityObject, dependencyPath);
						
						// handle the entity recursively
						for (VRSObject vrsObject : (entityObject.getDependencies(dependencyPath)).getVRSObjectList()) {
							addDependency(dependencies, vrsObject, dependencyPath);
						}
					}
				}
			}
			
			// handle tagged obligation rules
			ObligationRuleService obligationRuleService = RemoteEJB3ServiceLocator.getInstance().getObligationRuleService();
			if (obligationRuleService != null) {
				// The service receives the options and this definition's id as a Long, and returns
				// ready-built rule objects.
				VRSObjectListWrapper<ObligationRulesObject> obligationRulesObjects = obligationRuleService.getTaggedScheduleDefinitionObligationRules(options, new Long(this.id));
				if (obligationRulesObjects != null) {
					List<ObligationRulesObject> obligationRulesObjectList = obligationRulesObjects.getVRSObjectList();
					if ((obligationRulesObjectList != null) && (obligationRulesObjectList.size() > 0)) {
						for (ObligationRulesObject obligationRulesObject : obligationRulesObjectList) {
							if (isAlreadyVisited(obligationRulesObject.getObjectName(), obligationRulesObject.code)) {
								continue;
							}
							ObligationRulesObject.addToVisitedList(obligationRulesObject);
							addDependency(dependencies, obligationRulesObject, dependencyPath);
							
							// this is a scheduleDependency
							obligationRulesObject.setScheduleDependency(true);
							
							// handle the obligation rule recursively
							for (VRSObject vrsObject : (obligationRulesObject.getDependencies(dependencyPath)).getVRSObjectList()) {
								addDependency(dependencies, vrsObject, dependencyPath);
							}
						}
					}
					obligationRulesObjectList = null;
				}
				obligationRulesObjects = null;
			}
		}
		return dependencies;
	}
	
	/**
	 * Override getUsesDependencies - empty because none
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getUsesDependencies(String dependencyType) throws VermilionFatalException, VermilionNonFatalException  {
		// Returns a fresh empty wrapper rather than null, so callers can iterate the result
		// without a check.
		VRSObjectListWrapper<VRSObject> usesDependencies = new VRSObjectListWrapper<VRSObject>();
		return usesDependencies;	
	}

	/**
	 * Override getUsedByDependencies - empty because none
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getUsedByDependencies(String dependencyType) throws VermilionFatalException, VermilionNonFatalException {
		// Same as getUsesDependencies: a new empty wrapper on every call.
		VRSObjectListWrapper<VRSObject> usedByDependencies = new VRSObjectListWrapper<VRSObject>();
		return usedByDependencies;
	}

	/**
	 * Override getAdditionalObjectsToExport 
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getAdditionalObjectsToExport() throws VermilionNonFatalException, VermilionFatalException {
		VRSObjectListWrapper<VRSObject> additionalObjects = new VRSObjectListWrapper<VRSObject>();
		
		// export the obligations
		ViewCompListData obligationListData = this.schKeyInfo.getObligationLD();
		if (obligationListData != null) {
			for (ViewCompData obligationData : obligationListData.getComponents()) {
				// Each component is cast to ViewObligationsData, so the obligation list must hold
				// only that subtype; any other element raises ClassCastException.
				int obligationId = ((ViewObligationsData) obligationData).getObligationID();
				// The obligation id itself, as a decimal string, is the visited-list code; for
				// example, id 42 becomes "42".
				String obligationCode = Integer.toString(obligationId);
				if (!ObligationObject.isAlreadyVisited(obligationCode)) {
					ObligationObject obligationObject = new ObligationObject(options, obligationId);
					additionalObjects.add(obligationObject);
				}
			}
		}
		return additionalObjects;
	}
	
	@Override
	public String getObjectName() {
		// Same key that isAlreadyVisited passes to the inherited check.
		return SCHEDULE_NAME;
	}
	
	/**
	 * Method constructs the record to be written to the release tag file.
	 * 
	 * @param xml
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException {
		// level is the indentation depth passed to every ExportHelper call. Each start tag is
		// followed by level++ and each end tag is preceded by level--, so level returns to 0 after
		// the SCHEDULE end tag. A new section must keep that pairing, or every later tag is
		// indented at the wrong depth.
		int level = 0;
		
		// open the "SCHEDULE" tag passing the vermilion version
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(SCHEDULE_NAME, level));
		level++;
		
		// open the "SCHEDULE_DEFINITION" tag
		xml.append(ExportHelper.getXMLStartTag(SCHEDULE_DEFN_NAME, level));
		level++;
		// TENANT_CD, SCHEDULE_DEFINITION_ID and DEFINITION_CODE_CD are repeated in each child
		// record below, so every record carries its own keys.
		xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
		xml.append(ExportHelper.getXMLTag("SCHEDULE_DEFINITION_ID", this.schKeyInfo.getSchDefnData().getScheduleDefnID(), level));
		xml.append(ExportHelper.getXMLTag("DEFINITION_NAME_NM", this.schKeyInfo.getSchDefnData().getScheduleDefnName(), level));
		xml.append(ExportHelper.getXMLTag("DEFINITION_CODE_CD", this.schKeyInfo.getSchDefnData().getScheduleDefnCode(), level));
		xml.append(ExportHelper.getXMLTag("SCHEDULE_GROUP_NM", this.schKeyInfo.getSchDefnData().getScheduleGroup(), level));
		xml.append(ExportHelper.getXMLTag("DEFINITION_OWNER_ROLE_CD", this.schKeyInfo.getSchDefnData().getRoleData().getRoleCode(), level));
		xml.append(ExportHelper.getXMLTag("DEFINITION_NOTES_TX", this.schKeyInfo.getNotes(), level));
		xml.append(ExportHelper.getXMLTag("GENERATION_CLASS", this.schKeyInfo.getGenerationClass(), level));
		xml.append(ExportHelper.getXMLTag("BUSINESS_CALENDAR_NM", this.schKeyInfo.getSchDefnData().getBusinessCalendar(), level));
		xml.append(ExportHelper.getXMLTag("SCHEDULE_TYPE", this.schKeyInfo.getSchDefnData().getScheduleType(), level));
		// Boolean flags are written as 1 or 0; for example, a month-end report gives
		// MONTH_END_REPORT 1 and otherwise 0.
		xml.append(ExportHelper.getXMLTag("MONTH_END_REPORT", (this.schKeyInfo.getSchDefnData().getIsMonthEndReport() ? 1 : 0), level));
		xml.append(ExportHelper.getXMLTag("AUTO_CLOSE_WHEN_FINISHED", (this.schKeyInfo.getSchDefnData().getIsAutoClose() ? 1 : 0), level));
		// A null date is written as an empty string instead of being passed to getFormattedDate;
		// FROM_DATE below is handled the same way.
		xml.append(ExportHelper.getXMLTag("START_TIME", 
				(this.schKeyInfo.getSchDefnData().getStartTime() == null ? "" : ExportHelper.getFormattedDate(this.schKeyInfo.getSchDefnData().getStartTime())), level));
		xml.append(ExportHelper.getXMLTag("REPEAT_FREQUENCY", this.schKeyInfo.getSchDefnData().getRepeatFrequency(), level));
		xml.append(ExportHelper.getXMLTag("FROM_DATE", 
				(this.schKeyInfo.getSchDefnData().getFromDate() == null ? "" : ExportHelper.getFormattedDate(this.schKeyInfo.getSchDefnData().getFromDate())), level));
		// getIsBusinessDaysOnly returns a boxed Boolean, which booleanValue unwraps before the 1/0
		// mapping.
		xml.append(ExportHelper.getXMLTag("BUSINESS_DAYS_ONLY", (this.schKeyInfo.getSchDefnData().getIsBusinessDaysOnly().booleanValue() ? 1 : 0), level));	
		xml.append(ExportHelper.getXMLTag("MANUAL_TASK_ACTION", this.schKeyInfo.getSchDefnData().getManualTaskAction(), level));
		xml.append(ExportHelper.getXMLTag("GROUP_TASKS_FG", (this.schKeyInfo.getSchDefnData().getTaskGroupingFlag() ? 1 : 0), level));
		xml.append(ExportHelper.getXMLTag("ESCALATION_RULES_NUM", this.schKeyInfo.getSchDefnData().getEscalationRules(), level));
		xml.append(ExportHelper.getXMLTag("RELEASE_TAG_NM", this.schKeyInfo.getSchDefnData().getReleaseTag(), level));
		// ETL_DATE is taken from getETLTime at write time, once per record.
		xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));
		
		// close the "SCHEDULE_DEFINITION" tag
		level--;
		// SCHEDULE_DEF_ENTITIES is a sibling of SCHEDULE_DEFINITION under SCHEDULE. Unlike the
		// obligations and permissions sections, it is always written, even with no entities.
		xml.append(ExportHelper.getXMLEndTag(SCHEDULE_DEFN_NAME, level));
		
		// open the "SCHEDULE_DEF_ENTITIES" tag
		xml.append(ExportHelper.getXMLStartTag(SCHEDULE_DEFN_ENTITIES, level));
		level++;
		
		// loop thru the "SCHEDULE_DEF_ENTITY" tags
		ViewCompListData entityListData = this.schKeyInfo.getSchDefnData().getEntityLD();
		// A null entity list yields an empty SCHEDULE_DEF_ENTITIES element.
		if (entityListData != null) {
			for (ViewCompData entityData : entityListData.getComponents()) {
				// open the SCHEDULE_DEF_ENTITY tag
				xml.append(ExportHelper.getXMLStartTag(SCHEDULE_DEFN_ENTITY_NAME, level));
				level++;
				xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
				xml.append(ExportHelper.getXMLTag("SCHEDULE_DEFINITION_ID", this.schKeyInfo.getSchDefnData().getScheduleDefnID(), level));
				xml.append(ExportHelper.getXMLTag("DEFINITION_CODE_CD", this.schKeyInfo.getSchDefnData().getScheduleDefnCode(), level));
				xml.append(ExportHelper.getXMLTag("ENTITY_ID", entityData.getCompId(), level));
				xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", entityData.getCompCode(), level));
				xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));
				
				// close the SCHEDULE_DEF_ENTITY tag
				level--;
				xml.append(ExportHelper.getXMLEndTag(SCHEDULE_DEFN_ENTITY_NAME, level));
			}
		}

		// close the "SCHEDULE_DEF_ENTITIES" tag
		level--;
		xml.append(ExportHelper.getXMLEndTag(SCHEDULE_DEFN_ENTITIES, level));
		
		// open the "SCHEDULE_DEF_OBLIGATIONS" tag
		if (options.isExportEntityData() && options.isExportObligations()) {
			xml.append(ExportHelper.getXMLStartTag(SCHEDULE_DEFN_OBLIGATIONS, level));
			level++;
			
			// loop thru the "SCHEDULE_DEF_OBLIGATION" tags
			ViewCompListData obligationListData = this.schKeyInfo.getObligationLD();
			if (obligationListData != null) {
				for (ViewCompData obligationData : obligationListData.getComponents()) {
					// open the SCHEDULE_DEF_OBLIGATION tag
					xml.append(ExportHelper.getXMLStartTag(SCHEDULE_DEFN_OBLIGATION_NAME, level));
					level++;
					xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
					xml.append(ExportHelper.getXMLTag("SCHEDULE_DEFINITION_ID", this.schKeyInfo.getSchDefnData().getScheduleDefnID(), level));
					xml.append(ExportHelper.getXMLTag("DEFINITION_CODE_CD", this.schKeyInfo.getSchDefnData().getScheduleDefnCode(), level));
					// Same cast as in getAdditionalObjectsToExport, so each component must be a
					// ViewObligationsData.
					xml.append(ExportHelper.getXMLTag("OBLIGATION_ID", ((ViewObligationsData) obligationData).getObligationID(), level));
					xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));
					
					// close the SCHEDULE_DEF_OBLIGATION tag
					level--;
					xml.append(ExportHelper.getXMLEndTag(SCHEDULE_DEFN_OBLIGATION_NAME, level));
				}
			}
			
			// close the "SCHEDULE_DEF_OBLIGATIONS" tag
			level--;
			xml.append(ExportHelper.getXMLEndTag(SCHEDULE_DEFN_OBLIGATIONS, level));
		}

		// open the "SCHEDULE_DEF_PERMISSIONS" tag
		if (this.options.isExportObjectPermissions() && this.schKeyInfo.getRoleLD() != null) {
			xml.append(ExportHelper.getXMLStartTag(SCHEDULE_DEFN_PERMISSIONS, level));
			level++;
			
			// loop thru the "SCHEDULE_DEF_PERMISSION" tags
			ViewCompListData roleListData = this.schKeyInfo.getRoleLD();
			if (roleListData != null) {
				for (ViewCompData roleData : roleListData.getComponents()) {
					// open the SCHEDULE_DEF_PERMISSION tag
					xml.append(ExportHelper.getXMLStartTag(SCHEDULE_DEFN_PERMISSION_NAME, level));
					level++;
					xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
					xml.append(ExportHelper.getXMLTag("SCHEDULE_DEFINITION_ID", this.schKeyInfo.getSchDefnData().getScheduleDefnID(), level));
					xml.append(ExportHelper.getXMLTag("DEFINITION_CODE_CD", this.schKeyInfo.getSchDefnData().getScheduleDefnCode(), level));
					xml.append(ExportHelper.getXMLTag("ROLE_ID", roleData.getCompId(), level));
					xml.append(ExportHelper.getXMLTag("ROLE_CODE_CD", roleData.getCompCode(), level));
					// Writes the permission value carried on each role component.
					xml.append(ExportHelper.getXMLTag("SCHEDULE_DEF_PERMISSION", roleData.getPermission(), level));
					xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLDate(), level));
					
					// close the SCHEDULE_DEF_PERMISSION tag
					level--;
					xml.append(ExportHelper.getXMLEndTag(SCHEDULE_DEFN_PERMISSION_NAME, level));
				}
			}
			
			// close the "SCHEDULE_DEF_PERMISSIONS" tag
			level--;
			xml.append(ExportHelper.getXMLEndTag(SCHEDULE_DEFN_PERMISSIONS, level));
		}

		// open the  "PACKAGE_DEFINITIONS" tag
		xml.append(ExportHelper.getXMLStartTag(PACKAGE_DEFNS, level));
		level++;
		
		// loop thru the "PACKAGE_DEFINITION" tags
		if (packagingDefinitions != null) {
			for (PackageDefinition packageDefinition : packagingDefinitions.getPackageDefinitions()) {
				// open the "PACKAGE_DEFINITION" tag
				xml.append(ExportHelper.getXMLStartTag(PACKAGE_DEFN_NAME, level));
				level++;	
				xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
				xml.append(ExportHelper.getXMLTag("PACKAGE_DEFINITION_ID", packageDefinition.getPackageDefinitionId(), level));
				xml.append(ExportHelper.getXMLTag("SCHEDULE_DEFINITION_ID", this.schKeyInfo.getSchDefnData().getScheduleDefnID(), level));
				xml.append(ExportHelper.getXMLTag("SCHEDULE_DEFINITION_CODE_CD", this.schKeyInfo.getSchDefnData().getScheduleDefnCode(), level));
				xml.append(ExportHelper.getXMLTag("PACKAGE_NAME_NM", packageDefinition.getPackageDefinitionName(), level));
				xml.append(ExportHelper.getXMLTag("REQUIRED_BY_FORMULA_NM", packageDefinition.getRequiredByFormula(), level));
				xml.append(ExportHelper.getXMLTag("DELIVERY_NOTES_TX", packageDefinition.getDeliveryNotes(), level));
				xml.append(ExportHelper.getXMLTag("INSTRUCTIONS_TX", packageDefinition.getInstructions(), level));
				// The two delivery tags use the longer getXMLTag overload with an empty string and
				// true. DELIVERY_PROPERTIES_TX holds the whole destination as rendered by
				// PackagingDefinitionHelper.
				xml.append(ExportHelper.getXMLTag("DELIVERY_METHOD_CD", packageDefinition.getPackageDestination().getDeliveryMethodCode(), level, "", true));
				xml.append(ExportHelper.getXMLTag("DELIVERY_PROPERTIES_TX", 
						PackagingDefinitionHelper.getXMLForPackageDestination(packageDefinition.getPackageDestination()), level, "", true));
				xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));
				
				// close the "PACKAGE_DEFINITION" tag
				level--;
				xml.append(ExportHelper.getXMLEndTag(PACKAGE_DEFN_NAME, level));
			}
		}
		
		// close the  "PACKAGE_DEFINITIONS" tag
		level--;
		xml.append(ExportHelper.getXMLEndTag(PACKAGE_DEFNS, level));
		
		// open the  "PACKAGE_OBLIGATIONS" tag
		xml.append(ExportHelper.getXMLStartTag(PACKAGE_OBLIGATIONS, level));
		level++;
		
		// Package obligations form one flat list after all the package definitions, not nested
		// inside each PACKAGE_DEFINITION, and PACKAGE_DEFINITION_ID links each row back. For
		// example, a package with output ids 5 and 7 yields two PACKAGE_OBLIGATION records with
		// the same package id.
		if (packagingDefinitions != null) {
			// loop thru the "PACKAGE_DEFINITION" tags
			for (PackageDefinition packageDefinition : packagingDefinitions.getPackageDefinitions()) {
	
				// loop thru the "PACKAGE_OBLIGATION" for this package definition
				for (int obligationOutputId : packageDefinition.getObligationOutputIds()) {
					// open the PACKAGE_OBLIGATION tag
					xml.append(ExportHelper.getXMLStartTag(PACKAGE_OBLIGATION_NAME, level));
					level++;	
					xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
					xml.append(ExportHelper.getXMLTag("PACKAGE_DEFINITION_ID", packageDefinition.getPackageDefinitionId(), level));
					xml.append(ExportHelper.getXMLTag("OBLIGATION_OUTPUT_ID", obligationOutputId, level));
					xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));
					
					// close the PACKAGE_OBLIGATION tag
					level--;
					xml.append(ExportHelper.getXMLEndTag(PACKAGE_OBLIGATION_NAME, level));		
				}
			}
		}

		// close the  "PACKAGE_OBLIGATIONS" tag
		level--;
		xml.append(ExportHelper.getXMLEndTag(PACKAGE_OBLIGATIONS, level));
		
		// close the "SCHEDULE" tag
		level--;
		// level is back to 0 here, matching the opening SCHEDULE tag.
		xml.append(ExportHelper.getXMLEndTag(SCHEDULE_NAME, level));
	}
	
	/**
	 * Method retrieves the list of schedule definitions to be exported.
	 * 
	 * @param options - options for the extraction
	 * @return a list of ScheduleDefinitionObjects to be exported
	 * @throws VermilionFatalException
	 */
	public static VRSObjectListWrapper<ScheduleDefinitionObject> getExportList(ExportOptions options) throws VermilionFatalException {
		// Any exception from WfBD, checked or unchecked, is logged, echoed to the console and
		// rethrown as a fatal exception. The new exception carries the original message text and a
		// fixed error code.
		VRSObjectListWrapper<ScheduleDefinitionObject> schedDefnList = null;
		try {
			schedDefnList = WfBD.getTaggedScheduleDefinitions(options);
		} catch (Exception ex) {
			String msg = "Error: Retrieving schedule defintion export list. Error Message: " + ex.getMessage();
			log.error(msg);
			LoggingHelper.outputConsoleMessage(msg);
			throw new VermilionFatalException(msg, 80000);
		}
		
		return schedDefnList;
	}

	/**
	 * Method constructs the system id for the SCHEDULE object.
	 * 
	 * @return string with the system id
	 */
	@Override
	public String getSystemId() {
		// The system id is the prefix SD followed by the id; for example, id 15 gives "SD15".
		return "SD" + getId();
	}

}

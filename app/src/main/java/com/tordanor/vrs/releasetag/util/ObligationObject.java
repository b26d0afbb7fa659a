/*
 * Represents one workflow obligation for export, loading its full key information once through
 * WfBD in the constructor and reading everything else from that snapshot. getDependencies walks
 * the obligation's roles, report definition and entities. It consults static visited lists shared
 * across objects, so each role, report or entity is collected once per run, and it flattens the
 * report's and entities' own dependencies into the same result. writeXML renders the snapshot as
 * an OBLIGATION element with definition, outputs and entity sections. The uses and used-by queries
 * always return empty lists.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.wf.biz.bd.WfBD;
import com.tordanor.vrs.wf.biz.data.ObligationKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ObligationOutputEntryData;
import com.tordanor.vrs.wf.biz.data.WorkFlowEntityData;

import java.util.List;

/**
 * An obligation object holds the information required for an obligation including methods to write the information as XML. 
 * Also, methods are provided for determining dependencies
 */
public class ObligationObject extends VRSObject {
	private static final long serialVersionUID = 1L;

	public static final String OBLIGATION_NAME = "OBLIGATION";

	public static final String OBLIGATION_DEFN = "OBLIGATION_DEFINITION";
	public static final String OBLIGATION_OUTPUTS = "OBLIGATION_OUTPUTS";
	public static final String OBLIGATION_OUTPUT = "OBLIGATION_OUTPUT";
	public static final String OBLIGATION_ENTITIES = "OBLIGATION_ENTITIES";
	public static final String OBLIGATION_ENTITY = "OBLIGATION_ENTITY_VALUE";

	/**
	 * Set once by the constructor and never refreshed; getDependencies and writeXML both read from
	 * it.
	 */
	ObligationKeyInfoData obligationKeyInfo;

	/**
	 * Creates an obligation from an obligation Id
	 *
	 * @param options Options object
	 * @param obligationId Obligation id
	 */
	public ObligationObject(ExportOptions options, int obligationId) throws VermilionNonFatalException, VermilionFatalException {
		// The lookup runs before any field is set, so a failure throws out of the constructor with
		// no partial object.
		obligationKeyInfo = WfBD.viewModifyObligation(options.getTid(), obligationId);

		this.options = options;
		this.id = obligationId;
		// The code joins the primary entity code and the id, e.g. entity ENT1 and obligation 42
		// give ENT1_42.
		this.code = obligationKeyInfo.getViewObligationsData().getPrimaryEntity().getCompCode() + "_" + Integer.toString(obligationId);
	}

	@Override
	/**
	 * Gets the dependencies for the object. The path is modified to reflect the extra work that it takes to get down another level
	 *
	 * @return A list of VRSObjectData objects
	 */
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath) throws VermilionNonFatalException, VermilionFatalException {
		log.debug("Get dependencies for obligation " + code);

		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();

		// The path is extended once here, and the same extended path is given to every dependency
		// found at this level and below.
		dependencyPath = augmentDependencyPath(dependencyPath);

		if (obligationKeyInfo != null) {
			int roleId;
			String roleCode;

			roleId = obligationKeyInfo.getProductionOwnerRoleID();
			roleCode = obligationKeyInfo.getProductionOwnerRoleCode();

			// An id of 0 or a null code means no role is set. A role already visited is skipped,
			// including a sign-off role equal to the production owner role; otherwise the role is
			// marked visited before being added, so later objects skip it too.
			if (roleId != 0 && roleCode != null && !RoleObject.isAlreadyVisited(roleCode)) {
				RoleObject roleObject = new RoleObject(options, roleId);
				RoleObject.addToVisitedList(roleObject);
				addDependency(dependencies, roleObject, dependencyPath);	
			}

			roleId = obligationKeyInfo.getSignOffRoleID();
			roleCode = obligationKeyInfo.getSignOffRoleCode();

			if (roleId != 0 && roleCode != null && !RoleObject.isAlreadyVisited(roleCode)) {
				RoleObject roleObject = new RoleObject(options, roleId);
				RoleObject.addToVisitedList(roleObject);
				addDependency(dependencies, roleObject, dependencyPath);	
			}
			
			// Report id and code come from the view data, not the key info, and follow the same
			// 0-or-null rule as the roles.
			int repDefnId = obligationKeyInfo.getViewObligationsData().getReportDefnID();
			String repDefnCode = obligationKeyInfo.getViewObligationsData().getReportDefnCode();

			if (repDefnId != 0 && repDefnCode != null && !ReportObject.isAlreadyVisited(repDefnCode)) {
				// The report shares the result's message list, so messages it records appear in
				// the returned wrapper.
				ReportObject reportObject = new ReportObject(options, dependencies.getMessageList(), repDefnId);
				RoleObject.addToVisitedList(reportObject);
				addDependency(dependencies, reportObject, dependencyPath);
				
				// The report's own dependencies are fetched with the already extended path and
				// merged flat into this result rather than nested.
				VRSObjectListWrapper<VRSObject> objectListWrapper = reportObject.getDependencies(dependencyPath);
				
				for (VRSObject vrsObject : objectListWrapper.getVRSObjectList()) {
					addDependency(dependencies, vrsObject, dependencyPath);
				}				
			}			
			
			int entityId = obligationKeyInfo.getViewObligationsData().getPrimaryEntity().getCompId();
			String entityCode = obligationKeyInfo.getViewObligationsData().getPrimaryEntity().getCompCode();

			// Unlike the roles and report, the primary entity has no id or null check; only the
			// visited list decides whether it is added.
			if (!EntityObject.isAlreadyVisited(entityCode)) {
				EntityObject entityObject = new EntityObject(options, entityId);
				EntityObject.addToVisitedList(entityObject);
				addDependency(dependencies, entityObject, dependencyPath);
				
				VRSObjectListWrapper<VRSObject> objectListWrapper = entityObject.getDependencies(dependencyPath);

				for (VRSObject vrsObject : objectListWrapper.getVRSObjectList()) {
					addDependency(dependencies, vrsObject, dependencyPath);
				}				
			}
			
			//  Add the additional entities to the dependencies
			ViewCompListData entityListData = obligationKeyInfo.getViewObligationsData().getEntityListData(); 
			 
			// Additional entities go through the same visited check, so one matching the primary
			// entity or repeated in the list is added once.
			if (entityListData != null) {
				for (ViewCompData entityData : entityListData.getComponents()) {
					entityId = entityData.getCompId();
					entityCode = entityData.getCompCode();
					
					if (!EntityObject.isAlreadyVisited(entityCode)) {
						EntityObject entityObject = new EntityObject(options, entityId);
						EntityObject.addToVisitedList(entityObject);
						addDependency(dependencies, entityObject, dependencyPath);
						
						VRSObjectListWrapper<VRSObject> objectListWrapper = entityObject.getDependencies(dependencyPath);

						for (VRSObject vrsObject : objectListWrapper.getVRSObjectList()) {
							addDependency(dependencies, vrsObject, dependencyPath);
						}				
					}					
				}
			}			
		}

		return dependencies;
	}

	@Override
	/**
	 * Returns the objects that are used by this obligation
	 *
	 * @param dependencyType The type of dependencies to show
	 * @return A list of objects that this object uses
	 */
	public VRSObjectListWrapper<VRSObject> getUsesDependencies(String dependencyType) throws VermilionFatalException, VermilionNonFatalException {
		// Always returns an empty list, as does the used-by query below.
		VRSObjectListWrapper<VRSObject> usesDependencies = new VRSObjectListWrapper<VRSObject>();
		return usesDependencies;
	}	
	
	@Override
	/**
	 * Returns the objects that use this one
	 *
	 * @param dependencyType The type of dependencies to show
	 * @return A list of objects that use this object
	 */
	public VRSObjectListWrapper<VRSObject> getUsedByDependencies(String dependencyType) throws VermilionFatalException, VermilionNonFatalException {
		VRSObjectListWrapper<VRSObject> usedByDependencies = new VRSObjectListWrapper<VRSObject>();
		return usedByDependencies;
	}	
	
	/** 
	 * Returns the flag that indicates whether the object has all ready been visisted - this is used to avoid an infinite loop
	 * 
	 * @param obligationCode The unique code of the obligation object
	 * @return True if the object has already been visited
	 */	
	public static boolean isAlreadyVisited(String obligationCode) {
		return isAlreadyVisited(OBLIGATION_NAME, obligationCode);
	}
	
	@Override
	/** 
	 * Gets the object's name
	 * 
	 * @return The object's name
	 */	
	public String getObjectName() {
		return OBLIGATION_NAME;
	}
	
	@Override
	/**
	 * Writes the obligation data as XML to an XMLFileWriter object
	 *
	 * @param xml The object to write the XML data to
	 */
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException {
		// level is the nesting depth handed to each ExportHelper call; it rises after every start
		// tag and falls before the matching end tag, so each end tag gets its start tag's depth
		// and the method ends back at 0.
		int level = 0;

		// Only the outer OBLIGATION tag carries the VRS version; the definition, outputs and
		// entities sections sit beneath it at depth 1.
		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(OBLIGATION_NAME, level));
		level++;
		
		xml.append(ExportHelper.getXMLStartTag(OBLIGATION_DEFN, level));
		level++;
		
		// Each section's rows repeat TENANT_CD and OBLIGATION_ID alongside their own fields.
		xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
		xml.append(ExportHelper.getXMLTag("OBLIGATION_ID", obligationKeyInfo.getViewObligationsData().getObligationID(), level));
		xml.append(ExportHelper.getXMLTag("OBLIGATION_NM", obligationKeyInfo.getObligationName(), level));
		xml.append(ExportHelper.getXMLTag("ENTITY_ID", obligationKeyInfo.getViewObligationsData().getPrimaryEntity().getCompId(), level));
		xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", obligationKeyInfo.getViewObligationsData().getPrimaryEntity().getCompCode(), level));
		xml.append(ExportHelper.getXMLTag("ENTITY_ROW_ID", obligationKeyInfo.getViewObligationsData().getPrimaryEntity().getEntityRowID(), level));
		xml.append(ExportHelper.getXMLTag("KEY_VALUE_TX", obligationKeyInfo.getViewObligationsData().getPrimaryEntity().getEntityValue(), level));
		xml.append(ExportHelper.getXMLTag("REPORT_DEFINITION_ID", obligationKeyInfo.getViewObligationsData().getReportDefnID(), level));
		xml.append(ExportHelper.getXMLTag("REPORT_DEFINITION_CODE_CD", obligationKeyInfo.getViewObligationsData().getReportDefnCode(), level));
		
		xml.append(ExportHelper.getXMLTag("REQUIREDBY_FORMULA_NM", obligationKeyInfo.getReqByFormula(), level));		
		xml.append(ExportHelper.getXMLTag("SIGN_OFF_ROLE_REQD_FLG", obligationKeyInfo.getSignOffRoleReqdFlg(), level));
		
		xml.append(ExportHelper.getXMLTag("SIGN_OFF_ROLE_ID", obligationKeyInfo.getSignOffRoleID(), level));
		xml.append(ExportHelper.getXMLTag("SIGN_OFF_ROLE_CODE_CD", obligationKeyInfo.getSignOffRoleCode(), level));		
		xml.append(ExportHelper.getXMLTag("PRODUCTION_OWNER_ROLE_ID", obligationKeyInfo.getProductionOwnerRoleID(), level));
		xml.append(ExportHelper.getXMLTag("PRODUCTION_OWNER_ROLE_CODE_CD", obligationKeyInfo.getProductionOwnerRoleCode(), level));
		
		xml.append(ExportHelper.getXMLTag("NOTE_TX", obligationKeyInfo.getNotes(), level));		
		xml.append(ExportHelper.getXMLTag("INSTRUCTIONS_TX", obligationKeyInfo.getInstructions(), level));
		xml.append(ExportHelper.getXMLTag("CONTENT_FILTER_ID", obligationKeyInfo.getContentFilterId(), level));
		xml.append(ExportHelper.getXMLTag("CONTENT_FILTER_NAME_NM", obligationKeyInfo.getContentFilterName(), level));
		
		// ETL_DATE is fetched from ExportHelper.getETLTime for each row rather than once per
		// obligation.
		xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));
		
		// Closing the definition returns to depth 1 so OBLIGATION_OUTPUTS opens as its sibling.
		level--;
		xml.append(ExportHelper.getXMLEndTag(OBLIGATION_DEFN, level));
				
		xml.append(ExportHelper.getXMLStartTag(OBLIGATION_OUTPUTS, level));
		level++;		
		
		List<ObligationOutputEntryData> obligationOutputEntryDataList = obligationKeyInfo.getViewObligationsData().getObligationOutputEntryDataList();
		
		// Each output entry becomes one OBLIGATION_OUTPUT element at depth 2 with its fields at
		// depth 3; an empty list leaves OBLIGATION_OUTPUTS with no children.
		for (ObligationOutputEntryData obligationOutputEntryData : obligationOutputEntryDataList) {
			xml.append(ExportHelper.getXMLStartTag(OBLIGATION_OUTPUT, level));
			level++;
			
			xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
			xml.append(ExportHelper.getXMLTag("OBLIGATION_ID", obligationKeyInfo.getViewObligationsData().getObligationID(), level));
			xml.append(ExportHelper.getXMLTag("OBLIGATION_OUTPUT_ID", obligationOutputEntryData.getOutputId(), level));
			xml.append(ExportHelper.getXMLTag("OUTPUT_FORMAT_CD", obligationOutputEntryData.getOutputFormat(), level));
			xml.append(ExportHelper.getXMLTag("SIGN_OFF_TYPE_CD", obligationOutputEntryData.getSignOffType(), level));
			xml.append(ExportHelper.getXMLTag("DELIVERY_METHOD_CD", obligationOutputEntryData.getDeliveryMethod(), level));
			xml.append(ExportHelper.getXMLTag("DELIVERY_PROPERTIES_TX", obligationOutputEntryData.getDeliveryProperties(), level));
			
			level--;			
			xml.append(ExportHelper.getXMLEndTag(OBLIGATION_OUTPUT, level));
		}
		
		level--;
		xml.append(ExportHelper.getXMLEndTag(OBLIGATION_OUTPUTS, level));	
		
		xml.append(ExportHelper.getXMLStartTag(OBLIGATION_ENTITIES, level));
		level++;		
		
		ViewCompListData entityListData = obligationKeyInfo.getViewObligationsData().getEntityListData();
		
		// With no additional entity list the OBLIGATION_ENTITIES element is still written, empty.
		if (entityListData != null) {
			for (ViewCompData entityData : entityListData.getComponents()) {
				xml.append(ExportHelper.getXMLStartTag(OBLIGATION_ENTITY, level));
				level++;
				
				xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
				xml.append(ExportHelper.getXMLTag("OBLIGATION_ID", obligationKeyInfo.getViewObligationsData().getObligationID(), level)); 
				
				xml.append(ExportHelper.getXMLTag("ENTITY_ID", entityData.getCompId(), level));
				xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", entityData.getCompCode(), level));
				
				// Row id and key value come from a cast to WorkFlowEntityData, so every component
				// in the entity list must be of that type.
				xml.append(ExportHelper.getXMLTag("ENTITY_ROW_ID", ((WorkFlowEntityData)entityData).getEntityRowID(), level));
				xml.append(ExportHelper.getXMLTag("KEY_VALUE_TX", ((WorkFlowEntityData)entityData).getEntityValue(), level));
				xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));

				level--;
				xml.append(ExportHelper.getXMLEndTag(OBLIGATION_ENTITY, level));
			}
		}
		
		level--;
		xml.append(ExportHelper.getXMLEndTag(OBLIGATION_ENTITIES, level));

		// This final step returns depth to 0 for the closing OBLIGATION tag.
		level--;
		xml.append(ExportHelper.getXMLEndTag(OBLIGATION_NAME, level));		
	}	
	
	@Override
	/** 
	 * Gets a system id for the object
	 * 
	 * @return The system id
	 */	
	public String getSystemId() {
		// Prefixes the id with OB, e.g. id 42 gives OB42.
		return "OB" + getId();
	}
}

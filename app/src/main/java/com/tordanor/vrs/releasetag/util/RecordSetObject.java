/*
 * Represents one record set for export, built either from key details already in hand or by
 * loading its full definition (details, SQL parameters, field definitions and roles) by id through
 * DgsBD. getDependencies collects the roles, connector and entities the record set refers to. It
 * marks each one in its class's static visited list before adding it, so an object reached from
 * several record sets is exported once, and it folds in the connector's and entities' own
 * dependencies. writeXML emits nested tags for the definition, each field, each SQL parameter and,
 * optionally, each role. With the first constructor, the field and parameter setters must be
 * called before getDependencies or writeXML, because both read those lists without a null check.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTData;
import com.tordanor.vrs.dgs.biz.data.ParameterRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecordSetObject extends VRSObject {

	 private static final long serialVersionUID = 1L;
		
	// Logger for this class
     private static Log log = LogFactory.getLog(RecordSetObject.class);

	/**
	 * Serves both as the object name returned by getObjectName and as the key under which
	 * isAlreadyVisited looks up record set codes.
	 */
	public static final String RECORDSET_NAME = "RST";

	/**
	 * The remaining constants are the XML element names writeXML uses for the definition block and
	 * for the container and row tags of roles, fields and parameters.
	 */
	public static final String RECORDSET_DEFN_NAME = "RST_DEFINITION";

	public static final String RECORDSET_ROLES_NAME = "RST_ROLES";

	public static final String RECORDSET_ROLE_NAME = "RST_ROLE";

	public static final String RECORDSET_FIELDS_NAME = "RST_FIELD_DEFINITIONS";

	public static final String RECORDSET_FIELD_NAME = "RST_FIELD_DEFINITION";

	public static final String RECORDSET_PARAMS_NAME = "RST_SQL_PARAMETERS";

	public static final String RECORDSET_PARAM_NAME = "RST_SQL_PARAMETER";

	/**
	 * Source of id, code and the definition tags; getDependencies returns an empty result when
	 * this is null.
	 */
	private RSTKeyInfoData recordSetDetails = null;
	
	/**
	 * Stays null unless loaded by id or set through setRecordSetRoles; while null, roles are left
	 * out of both the dependencies and the XML.
	 */
	private ViewCompListData recordSetRoles = null;

	// Parameters including entitiy specific details
	private ParameterRSTListData recordSetParams = null;

	// Fields including entitiy specific details
	private DefineFieldsRSTListData recordSetFields = null;

	/**
	 * Takes id and code from the supplied details and leaves parameters, fields and roles null for
	 * the caller to fill through the setters.
	 */
	public RecordSetObject(ExportOptions options, RSTKeyInfoData recordSetDetails) {
		this.options = options;
		this.id = recordSetDetails.getRSTId();
		this.code = recordSetDetails.getCode();
		this.recordSetDetails = recordSetDetails;
	}

	public RecordSetObject(ExportOptions options, int recordSetId) throws VermilionNonFatalException, VermilionFatalException {
		this.options = options;
		// Set before the lookup and then replaced at the end by the id held in the loaded details.
		this.id = recordSetId;
		RSTKeyInfoData rstData = new RSTKeyInfoData();
		rstData.setRSTId(recordSetId);
		// One lookup, keyed by the tenant id from the options, returns the details, parameters,
		// fields and roles together.
		RSTDefnListData rstDefinListData = DgsBD.getRSTDetails(options.getTid(), rstData);
		this.recordSetDetails = rstDefinListData.getrstInfoData();
		this.recordSetParams = rstDefinListData.getparameterLD();
		this.recordSetFields = rstDefinListData.getdefineFieldsLD();
		this.recordSetRoles = rstDefinListData.getRstRoleData();
		this.id = recordSetDetails.getRSTId();
		// Code is only known once the details have been loaded, so it is assigned last.
		this.code = recordSetDetails.getCode();
	}

	public void setRecordSetParameters(ParameterRSTListData recordSetParams) {
		this.recordSetParams = recordSetParams;
	}

	public void setRecordSetFields(DefineFieldsRSTListData recordSetFields) {
		this.recordSetFields = recordSetFields;
	}

	@Override
	public String getObjectName() {
		return RECORDSET_NAME;
	}

	public RSTKeyInfoData getRecordSetDetails() {
		return recordSetDetails;
	}
	
	/**
	 * Delegates to the inherited two-argument check under RECORDSET_NAME, the same pattern
	 * RoleObject, ConnectorObject and EntityObject follow in getDependencies.
	 */
	public static boolean isAlreadyVisited(String code) {
		return isAlreadyVisited(RECORDSET_NAME, code);
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath)
			throws VermilionNonFatalException, VermilionFatalException {
		
		log.debug("Get dependencies for record set " + this.code);

		VRSObjectListWrapper<VRSObject> dependencies = new VRSObjectListWrapper<VRSObject>();

		// The augmented path is what gets passed to every addDependency call and nested
		// getDependencies call below.
		dependencyPath = augmentDependencyPath(dependencyPath);
		
		if (recordSetDetails != null) {

			// Retrieve connector code and id fields
			String connectorCode = recordSetDetails.getConnectorCode();
			
			// A connector id of 0 means no connector, so the check below skips it.
			int connectorId = recordSetDetails.getConnectorId();

			// Add the roles attached to the record set when permissions are exported
			if (this.options.isExportObjectPermissions() && recordSetRoles != null) {
				ArrayList<ViewCompData> roleList = recordSetRoles.getComponents();
				Iterator<ViewCompData> iterator = roleList.iterator();
				while (iterator.hasNext()) {
					ViewCompData roleData = iterator.next();
					int roleId = roleData.getCompId();
					String roleCode = roleData.getCompCode();
					if (!RoleObject.isAlreadyVisited(roleCode)) {
						RoleObject roleObject = new RoleObject(this.options, roleId);
						// Marking the role before adding it means a later record set in the same
						// run that shares this role code skips it at the check above.
						RoleObject.addToVisitedList(roleObject);
						addDependency(dependencies, roleObject, dependencyPath);
					}
				}
			}

			// We will only add the connector if not already visited
			if (connectorId != 0 && connectorCode != null && !ConnectorObject.isAlreadyVisited(connectorCode)) {

				ConnectorObject connectionObject = new ConnectorObject(this.options, connectorId);
				// The connector is marked visited before its getDependencies runs, so anything
				// reached from it that leads back to this connector finds it already visited.
				ConnectorObject.addToVisitedList(connectionObject);
				addDependency(dependencies, connectionObject, dependencyPath);

				// Add any dependencies for this connection
				VRSObjectListWrapper<VRSObject> connectorDependencies = connectionObject.getDependencies(dependencyPath);
				Iterator<VRSObject> iterator = connectorDependencies.getVRSObjectList().iterator();
				while (iterator.hasNext()) {
					VRSObject vrsObject = iterator.next();
					addDependency(dependencies, vrsObject, dependencyPath);
				}

			}

			// Now add any entities defined for parameters if applicable
			ArrayList<ParameterRSTData> paramList = recordSetParams.getAllRows();
			Iterator<ParameterRSTData> paramIterator = paramList.iterator();
			while (paramIterator.hasNext()) {
				ParameterRSTData paramData = paramIterator.next();
				String entityCode = paramData.getEntityCode();
				int entityId = paramData.getEntityID();

				// We will only add the entity if not already visited
				if (entityId != 0 && entityCode != null && !EntityObject.isAlreadyVisited(entityCode)) {

					EntityObject entityObject = new EntityObject(this.options, entityId);
					EntityObject.addToVisitedList(entityObject);
					addDependency(dependencies, entityObject, dependencyPath);

					// Add any dependencies for this entity
					VRSObjectListWrapper<VRSObject> entityDependencies = entityObject.getDependencies(dependencyPath);
					Iterator<VRSObject> iterator = entityDependencies.getVRSObjectList().iterator();
					while (iterator.hasNext()) {
						VRSObject vrsObject = iterator.next();
						addDependency(dependencies, vrsObject, dependencyPath);
					}
				}

			}

			// Now add any entities attached to fields
			ArrayList<DefineFieldsRSTData> fieldList = recordSetFields.getAllRows();
			Iterator<DefineFieldsRSTData> fieldIterator = fieldList.iterator();
			while (fieldIterator.hasNext()) {
				DefineFieldsRSTData fieldData = fieldIterator.next();
				String entityCode = fieldData.getEntityCode();
				int entityId = fieldData.getEntityId();

				// We will only add the entity if not already visited
				if (entityId != 0 && entityCode != null && !EntityObject.isAlreadyVisited(entityCode)) {

					EntityObject entityObject = new EntityObject(this.options, entityId);
					EntityObject.addToVisitedList(entityObject);
					addDependency(dependencies, entityObject, dependencyPath);

					// Add any dependencies for this entity
					VRSObjectListWrapper<VRSObject> entityDependencies = entityObject.getDependencies(dependencyPath);
					Iterator<VRSObject> iterator = entityDependencies.getVRSObjectList().iterator();
					while (iterator.hasNext()) {
						VRSObject vrsObject = iterator.next();
						addDependency(dependencies, vrsObject, dependencyPath);
					}
				}
			}

		}

		// Empty when recordSetDetails is null or when nothing unvisited was found.
		return dependencies;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getUsesDependencies(String dependencyType)
			throws VermilionFatalException, VermilionNonFatalException {
		// Just return empty wrapper
		VRSObjectListWrapper<VRSObject> usesDependencies = new VRSObjectListWrapper<VRSObject>();
		return usesDependencies;
	}

	@Override
	public VRSObjectListWrapper<VRSObject> getUsedByDependencies(
			String dependencyType) throws VermilionFatalException, VermilionNonFatalException {
		// Just return empty wrapper
		VRSObjectListWrapper<VRSObject> usedByDependencies = new VRSObjectListWrapper<VRSObject>();
		return usedByDependencies;
	}

	// Routine to write out xml describing the record set
	@Override
	public void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException {

		// The level goes up after each start tag and down before the matching end tag, so each
		// pair shares one indent level: RST at 0, RST_DEFINITION at 1, its child tags at 2.
		int level = 0;

		xml.append(ExportHelper.getXMLStartTagWithVRSVersion(RECORDSET_NAME, level));

		level++;
		
		xml.append(ExportHelper.getXMLStartTag(RECORDSET_DEFN_NAME, level));
		
		level++;
		
		// Every row repeats the tenancy code and record set code, so each row can stand on its
		// own.
		xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
		
		xml.append(ExportHelper.getXMLTag("RST_CODE_CD", this.recordSetDetails.getCode(), level));

		xml.append(ExportHelper.getXMLTag("RST_NM", this.recordSetDetails.getName(), level));
		
		xml.append(ExportHelper.getXMLTag("SQL_TX", this.recordSetDetails.getSQL(), level));
		
		xml.append(ExportHelper.getXMLTag("CONNECTOR_CODE_CD", this.recordSetDetails.getConnectorCode(), level));

		xml.append(ExportHelper.getXMLTag("RELEASE_TAG_NM", this.recordSetDetails.getRelTag(), level));

		// The ETL time is fetched again for each tag rather than held once.
		xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));

    	level--;
    	
    	xml.append(ExportHelper.getXMLEndTag(RECORDSET_DEFN_NAME, level));
	
    	// The level is back to 1 here, so the fields container sits beside RST_DEFINITION.
    	xml.append(ExportHelper.getXMLStartTag(RECORDSET_FIELDS_NAME, level));

		ArrayList<DefineFieldsRSTData> fieldList = recordSetFields.getAllRows();
		
		Iterator<DefineFieldsRSTData> fieldIterator = fieldList.iterator();
		
		while (fieldIterator.hasNext()) {

			DefineFieldsRSTData fieldData = fieldIterator.next();

			// Each row lifts the level to 2 for its tag and 3 for its children, then returns it to
			// 1, so every row starts at the same depth. With no fields, only the empty container
			// is written.
			level++;

	    	xml.append(ExportHelper.getXMLStartTag(RECORDSET_FIELD_NAME, level));
	    	
	    	level++;

	    	xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
			
			xml.append(ExportHelper.getXMLTag("RST_CODE_CD", this.recordSetDetails.getCode(), level));

	    	xml.append(ExportHelper.getXMLTag("SYSTEM_COLUMN_NM", fieldData.getSystemColumnName(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("SEQUENCE_NB", fieldData.getSequenceNo(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("PREFERRED_NM", fieldData.getPreferredName(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("FIELD_DATA_TYPE_CD", fieldData.getFieldDatatype(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("DISPLAY_FORMAT_NM", fieldData.getDisplayFormat(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("HIDE_FIELD_FG", fieldData.getHideFlag(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("ENTITY_CD", fieldData.getEntityCode(), level));
	    	
		    xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));

	    	level--;
	    	
	    	xml.append(ExportHelper.getXMLEndTag(RECORDSET_FIELD_NAME, level));

	    	level--;
		
		}

    	xml.append(ExportHelper.getXMLEndTag(RECORDSET_FIELDS_NAME, level));

    	// Parameters follow the same level pattern as fields: container at 1, row tag at 2, values
    	// at 3.
    	xml.append(ExportHelper.getXMLStartTag(RECORDSET_PARAMS_NAME, level));

		ArrayList<ParameterRSTData> paramList = recordSetParams.getAllRows();
		
		Iterator<ParameterRSTData> paramIterator = paramList.iterator();
		
		while (paramIterator.hasNext()) {

			ParameterRSTData paramData = paramIterator.next();

			level++;

	    	xml.append(ExportHelper.getXMLStartTag(RECORDSET_PARAM_NAME, level));
	    	
	    	level++;
	    	
	    	xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
			
			xml.append(ExportHelper.getXMLTag("RST_CODE_CD", this.recordSetDetails.getCode(), level));

	    	xml.append(ExportHelper.getXMLTag("RST_SQL_PARAM_ID", paramData.getSQLParamID(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("PARAMETER_NM", paramData.getParameterName(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("PARAMETER_FORMAT", paramData.getParameterFormat(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("SAMPLE_VALUE_TX", paramData.getSampleValue(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("ENTITY_CODE_CD", paramData.getEntityCode(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("FIELD_NM", paramData.getEntityField(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("SEQUENCE_NB", paramData.getSequenceNo(), level));
	    	
	    	xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));

	    	level--;
	    	
	    	xml.append(ExportHelper.getXMLEndTag(RECORDSET_PARAM_NAME, level));
		
	    	level--;
			
		}

    	xml.append(ExportHelper.getXMLEndTag(RECORDSET_PARAMS_NAME, level));

    	ViewCompListData rolesData = getRecordSetRoles();

	    // Uses the same condition as getDependencies, so roles are written only when permissions
	    // are exported and roles were loaded or set.
	    if (this.options.isExportObjectPermissions() && rolesData != null) {

	    	xml.append(ExportHelper.getXMLStartTag(RECORDSET_ROLES_NAME, level));

			ArrayList<ViewCompData> roleList = rolesData.getComponents();

			Iterator<ViewCompData> iterator = roleList.iterator();

			while (iterator.hasNext()) {

				ViewCompData roleData = iterator.next();

				level++;

		    	xml.append(ExportHelper.getXMLStartTag(RECORDSET_ROLE_NAME, level));

		    	level++;

		    	xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
				
				xml.append(ExportHelper.getXMLTag("RST_CODE_CD", this.recordSetDetails.getCode(), level));

		    	xml.append(ExportHelper.getXMLTag("PERMISSION", roleData.getPermission(), level));
		    	
		    	xml.append(ExportHelper.getXMLTag("ROLE_CODE_CD", roleData.getCompCode(), level));

		    	xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));

		    	level--;
		    	
		    	xml.append(ExportHelper.getXMLEndTag(RECORDSET_ROLE_NAME, level));
		    	
		    	level--;
			}

	    	xml.append(ExportHelper.getXMLEndTag(RECORDSET_ROLES_NAME, level));

	    }
			
		// Returns to 0 for the closing RST tag that matches the opening one.
		level--;
		
		xml.append(ExportHelper.getXMLEndTag(RECORDSET_NAME, level));

	}

	/**
	 * Any failure in the lookup is logged, echoed to the console and rethrown as a fatal exception
	 * that carries only the original message.
	 */
	public static VRSObjectListWrapper<RecordSetObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException
	{

		VRSObjectListWrapper<RecordSetObject> rstList = null;

		try{

		//Get the list of record sets that need to be exported
		rstList = DgsBD.getTaggedRecordSets(exportOptions);
		// The tagged record sets come with their details only: load their fields, parameters and roles
		for (RecordSetObject recordSet : rstList.getVRSObjectList()) {
			if (recordSet.recordSetFields == null) {
				RSTDefnListData rstDefinListData = DgsBD.getRSTDetails(exportOptions.getTid(), recordSet.recordSetDetails);
				recordSet.setRecordSetParameters(rstDefinListData.getparameterLD());
				recordSet.setRecordSetFields(rstDefinListData.getdefineFieldsLD());
				recordSet.setRecordSetRoles(rstDefinListData.getRstRoleData());
			}
		}

		}catch(Exception ex) {

			String msg = "Error: " + "Retrieving record set export list" + ". Error Message: " + ex.getMessage();

			log.error(msg);

			LoggingHelper.outputConsoleMessage(msg);

			throw new VermilionFatalException(msg, 80000);

		}

		return rstList;
	}

	public ViewCompListData getRecordSetRoles() {
		return recordSetRoles;
	}

	public void setRecordSetRoles(ViewCompListData recordSetRoles) {
		this.recordSetRoles = recordSetRoles;
	}
	
	@Override
	public String getSystemId() {
		// Prefixes the id, so record set 42 yields "RS42".
		return "RS" + this.getId();
	}
	


}

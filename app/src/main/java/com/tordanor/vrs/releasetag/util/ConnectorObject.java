/*
 * Represents one connector as an exportable object: it gathers the connector's key details and,
 * optionally, its role permissions, then writes them as a CONNECTOR XML block. An instance is
 * built either from connector details already fetched or by loading them through DgsBD from a
 * connector id. Export code asks each object for its dependencies, which are the connector's roles
 * when object permissions are exported, and then asks it to write its XML. Role objects are
 * recorded in the shared visited list as they are created, so a role that several connectors share
 * becomes a dependency only once.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ViewConnectorListData;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectorObject extends VRSObject {
    private static final long serialVersionUID = 1L;
    
    private static Log log = LogFactory.getLog(ConnectorObject.class);
    
    /**
     * Source of the id, the code and every CONNECTOR_DEFINITION field, so writeXML needs this to
     * be set; both constructors set it.
     */
    private ConnectorKeyInfoData connectorData = null;
    /**
     * Stays null unless the id constructor loads it or setConnectorRoles is called; while null, no
     * role dependencies and no CONNECTOR_ROLES block are produced.
     */
    private ViewCompListData connectorRolesData = null;
    
    /**
     * Element names used by writeXML; CONNECTOR_NAME is also the category key for the
     * visited-object check.
     */
    public static final String CONNECTOR_NAME                  = "CONNECTOR";
    public static final String CONNECTOR_DEFN_NAME             = "CONNECTOR_DEFINITION";
    public static final String CONNECTOR_ROLES_NAME            = "CONNECTOR_ROLES";
    public static final String CONNECTOR_ROLE_NAME            = "CONNECTOR_ROLE";

    /**
     * Makes no service call, so the connector has no roles until setConnectorRoles supplies them.
     */
    public ConnectorObject(ExportOptions options, ConnectorKeyInfoData connectorInfo) {
        this.options = options;
        this.id = connectorInfo.getConnectorId();
        this.code = connectorInfo.getConnectorCode();
        
        this.connectorData = connectorInfo;
    }
    
    /**
     * Fetches key info and role list in one call; the code is read from the loaded data, not
     * supplied by the caller.
     */
    public ConnectorObject(ExportOptions options, int connectorId) 
            throws VermilionNonFatalException, VermilionFatalException {
        this.options = options;
        this.id = connectorId;

        ViewConnectorListData conInfo = 
            DgsBD.getConnectorDetails(options.getTid(), ""+id);
        connectorData = conInfo.getConnectorKeyInfoData();
        connectorRolesData = conInfo.getRoleListData();
        
        this.code = connectorData.getConnectorCode();
    }

    @Override
    public String getObjectName() {
        return CONNECTOR_NAME;
    }

    public void setConnectorRoles(ViewCompListData connectorRoles){
    	this.connectorRolesData = connectorRoles;
    }

    public ViewCompListData getConnectorRoles(){
    	return this.connectorRolesData;
    }

    /**
     * Checks under the CONNECTOR category, so a connector code is never confused with a role or
     * other object sharing the same code.
     */
    public static boolean isAlreadyVisited(String connectorCode) {
	    return isAlreadyVisited(CONNECTOR_NAME, connectorCode);
    }
    
    @Override
    public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath) 
    throws VermilionNonFatalException, VermilionFatalException {

        VRSObjectListWrapper<VRSObject> dependencies =
            new VRSObjectListWrapper<VRSObject>();            
		
		// The path is extended before any role is added, so each role dependency records that it
		// was reached through this connector.
		dependencyPath = augmentDependencyPath(dependencyPath);
		
		// The same condition guards the role block in writeXML, so dependencies and written
		// permissions stay in step.
		if (options.isExportObjectPermissions() && connectorRolesData != null) {
            ArrayList<ViewCompData> roleList = connectorRolesData.getComponents();
            Iterator<ViewCompData> iterator = roleList.iterator();
            
            while (iterator.hasNext()) {
                ViewCompData roleData = iterator.next();
                int roleId = roleData.getCompId();
                String roleCode = roleData.getCompCode();
            
    		    // Role codes already visited anywhere in this export are skipped, which keeps
    		    // shared roles from being created twice.
    		    if (!RoleObject.isAlreadyVisited(roleCode)) {
    		        RoleObject roleObject = 
    		            new RoleObject(options, roleId);
                          
    		        // The role is marked visited before it is added, so a later connector that
    		        // uses the same role skips it at the check above.
    		        RoleObject.addToVisitedList(roleObject);
                    addDependency(dependencies, roleObject, dependencyPath);
    		    }
    		}
        }
        
	    return dependencies;
    }
    
    /**
     * Connectors report no uses or used-by links, so both of these methods always return an empty
     * list.
     */
    @Override
    public VRSObjectListWrapper<VRSObject> getUsesDependencies(String dependencyType) 
    throws VermilionFatalException, VermilionNonFatalException {
        VRSObjectListWrapper<VRSObject> usesDependencies =
            new VRSObjectListWrapper<VRSObject>();
        
        return usesDependencies;
    }

    @Override
    public VRSObjectListWrapper<VRSObject> getUsedByDependencies(String dependencyType) 
    throws VermilionFatalException, VermilionNonFatalException {
        VRSObjectListWrapper<VRSObject> usedByDependencies =
            new VRSObjectListWrapper<VRSObject>();
        
        return usedByDependencies;
    }
    
    @Override
    public void writeXML(XMLFileWriter xml) 
    throws VermilionNonFatalException, VermilionFatalException {

        // Indent level trace: connector tag at 0, definition tag at 1, its fields at 2, then back
        // to 1 for the definition end tag.
        int level = 0;
        
        xml.append(ExportHelper.getXMLStartTagWithVRSVersion(CONNECTOR_NAME, level));
        level++;

        // Connector Definitions
        xml.append(ExportHelper.getXMLStartTag(CONNECTOR_DEFN_NAME, level));
        level++;
        xml.append(ExportHelper.getXMLTag("TENANT_CD", 
            ExportHelper.getTenancyCode(), level));
        xml.append(ExportHelper.getXMLTag("CONNECTOR_CODE_CD", 
 		    connectorData.getConnectorCode(), level));
        xml.append(ExportHelper.getXMLTag("CONNECTOR_NM", 
 		    connectorData.getConnectorName(), level));
        xml.append(ExportHelper.getXMLTag("DATA_SOURCE_TYPE_CD", 
 		    connectorData.getDataSource(), level));
        xml.append(ExportHelper.getXMLTag("DATABASE_TYPE_CD", 
 		    connectorData.getDBType(), level));
        xml.append(ExportHelper.getXMLTag("CONNECTION_URL_NM", 
 		    connectorData.getURL(), level));
        xml.append(ExportHelper.getXMLTag("LOGIN_ID", 
 		    connectorData.getLoginId(), level));
        xml.append(ExportHelper.getXMLTag("NOTES_TX", 
 		    connectorData.getNotes(), level));
        xml.append(ExportHelper.getXMLTag("INSTRUCTIONS_TX", 
 		    connectorData.getInstructions(), level));
        xml.append(ExportHelper.getXMLTag("OVERRIDEN_JDBC_DRIVER_NM", 
 		    connectorData.getOverrideJDBC(), level));
        xml.append(ExportHelper.getXMLTag("FILE_LOCATION_NM", 
 		    connectorData.getResourceLocation(), level));
        xml.append(ExportHelper.getXMLTag("DATA_RANGE_NM", 
 		    connectorData.getDataRange(), level));
        xml.append(ExportHelper.getXMLTag("FIRST_ROW_CONTAINS_FLD_NM_FG", 
 		    connectorData.getFirstRow(), level));
        xml.append(ExportHelper.getXMLTag("FILE_FORMAT_PARSER_NM", 
 		    connectorData.getCustomParser(), level));
        xml.append(ExportHelper.getXMLTag("RELEASE_TAG_NM", 
 		    connectorData.getRelTag(), level));
        xml.append(ExportHelper.getXMLTag("ETL_DATE", 
            ExportHelper.getETLTime(), level));

        level--;
 	    xml.append(ExportHelper.getXMLEndTag(CONNECTOR_DEFN_NAME, 
            level));

        // Each role becomes one CONNECTOR_ROLE element holding the connector code, the permission
        // and the role code; if the role list is empty, only the empty CONNECTOR_ROLES wrapper is
        // written.
        if (options.isExportObjectPermissions() && connectorRolesData != null) {
 	        // Connector  Roles
 	        xml.append(ExportHelper.getXMLStartTag(CONNECTOR_ROLES_NAME, level));

            ArrayList<ViewCompData> roleList = connectorRolesData.getComponents();
            Iterator<ViewCompData> iterator = roleList.iterator();

 	        while (iterator.hasNext()) {
                ViewCompData roleData = iterator.next();

                // Each pass raises the level twice and lowers it twice, so every role starts at
                // level 2 with fields at 3 and ends at 1 again, ready for the wrapper end tag.
                level++;            
     	        xml.append(ExportHelper.getXMLStartTag(CONNECTOR_ROLE_NAME, level));
                level++;            
     	        xml.append(ExportHelper.getXMLTag("TENANT_CD", 
                    ExportHelper.getTenancyCode(), level));
     	        xml.append(ExportHelper.getXMLTag("CONNECTOR_CODE_CD", 
                    connectorData.getConnectorCode(), level));
     	        xml.append(ExportHelper.getXMLTag("PERMISSION", 
                    roleData.getPermission(), level));
     	        xml.append(ExportHelper.getXMLTag("ROLE_CODE_CD", 
                    roleData.getCompCode(), level));
                xml.append(ExportHelper.getXMLTag("ETL_DATE",
                    ExportHelper.getETLTime(), level));
                level--;
                xml.append(ExportHelper.getXMLEndTag(CONNECTOR_ROLE_NAME, 
                    level));
                level--;
 	        }
 	        xml.append(ExportHelper.getXMLEndTag(CONNECTOR_ROLES_NAME, 
                level));
        }
        // Returns to 0 so the closing CONNECTOR tag lines up with the opening one.
        level--;
        xml.append(ExportHelper.getXMLEndTag(CONNECTOR_NAME, 
            level));
    }
    
    public static VRSObjectListWrapper<ConnectorObject> 
    getExportList(ExportOptions exportOptions) 
            throws VermilionFatalException {
        // Any failure, checked or not, is logged, shown on the console and raised again as a fatal
        // error with code 80000, so the caller never gets a null list from a failed lookup.
        VRSObjectListWrapper<ConnectorObject> connectorList = null;
        try {
            connectorList = DgsBD.getTaggedConnectors(exportOptions);      
        } catch (Exception ex) {
            String msg = 
                "Error: Retrieving connector export list. Msg: " + ex.getMessage();
            log.error(msg);
            LoggingHelper.outputConsoleMessage(msg);
            throw new VermilionFatalException(msg, 80000);
        }
        return connectorList;
    }

    // Get the string used for representing this object in the system
    @Override
    public String getSystemId() {
        // A connector with id 42 gives "CN42".
        return "CN"+getId();
    }
}

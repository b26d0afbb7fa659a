/*
 * RoleObject holds one role's details and its function-permission list so the export process can
 * write the role as a single XML component. It can be built from data the caller has already
 * loaded, or from a component ID, in which case it fetches the details and functions from CoreBD
 * for the tenant in the options. It can also be built from the ID, code and name alone, which
 * leaves the details and the function list null. Roles report no child or uses dependencies; the
 * used-by lookup returns the users assigned to the role. getExportList gathers every tagged role
 * and turns any failure into a fatal exception.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.AssignFunctionData;
import com.tordanor.vrs.core.biz.data.RoleData;

import java.util.ArrayList;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The following class represents a Role definition that can be
 * exported as a component to an xml file.
 *
 */
public class RoleObject extends VRSObject {

	/**
	 * Fixed at 1 so that serialized forms stay compatible as long as the fields do not change.
	 */
	private static final long serialVersionUID = 1L;

	/** for logging **/
	private static Log log = LogFactory.getLog(RoleObject.class);

	// Define xml root tag names.
	public static final String ROLE_NAME =  "ROLE";				///< Object name
	/**
	 * The XML nests ROLE_DEFINITION and ROLE_FUNC_PERMS inside ROLE, with one ROLE_FUNC_PERM
	 * inside ROLE_FUNC_PERMS for each assigned function.
	 */
	public static final String ROLE_DEFN_NAME = "ROLE_DEFINITION";
	public static final String ROLE_FUNCTS_NAME = "ROLE_FUNC_PERMS";
	public static final String ROLE_FUNCT_NAME = "ROLE_FUNC_PERM";

	// private properties
	RoleData roleDetails = null;			///< Role details
	/**
	 * May stay null. writeXML then leaves out the whole ROLE_FUNC_PERMS block.
	 */
	ViewCompListData roleFnsList = null;	///< Related function list

	/**
	 * Functional constructor to create with role Details
	 *
	 * @param options is the export options (e.g. tenancy)
	 * @param roleDetail is the role detail object
	 * @param roleFuctionnsList is the list of role functions
	 */
	public RoleObject(ExportOptions options, RoleData roleDetail, ViewCompListData roleFuctionnsList ) {

		this.options = options;
		// id, code and name are copied into the base-class fields so that generic export code can
		// identify the role without reading RoleData.
		this.id = roleDetail.getCompId();
		this.code = roleDetail.getRoleCode();
		this.name = roleDetail.getCompName();
		this.roleDetails = roleDetail;
		this.roleFnsList = roleFuctionnsList;
	}

	/**
	 * Functional constructor to create using role ID
	 *
	 * @param options is the export options (e.g. tenancy)
	 * @param roleId is the role component ID
	 * @throws VermilionNonFatalException can be thrown when preparing the export
	 * @throws VermilionFatalException can be thrown when preparing the export
	 */
	public RoleObject(ExportOptions options, int roleId ) throws VermilionNonFatalException, VermilionFatalException {

		this.options = options;
		this.id = roleId;

		// The ID is turned into a String by concatenation for the lookup. The details must be
		// loaded here, before code and name can be read from them on the next lines.
		roleDetails = CoreBD.getRoleDetails(options.getTid(), "" + roleId);

		this.code = roleDetails.getRoleCode();
		this.name = roleDetails.getCompName();

		// The function list is fetched separately, using the same tenant and the same string ID.
		roleFnsList = CoreBD.getFunctions(options.getTid(), "" + roleId);

	}

	/**
	 * Functional constructor used for resolving other objects
	 *
	 * @param options is the export options (e.g. tenancy)
	 * @param roleId is the component ID
	 * @param code is the object code (e.g. role code)
	 * @param name is the object name (e.g. role name)
	 * @throws VermilionNonFatalException can be thrown when preparing the export
	 * @throws VermilionFatalException can be thrown when preparing the export
	 */

	public RoleObject(ExportOptions options, int roleId, String code, String name)
		throws VermilionNonFatalException, VermilionFatalException {

		// No lookups happen here, so roleDetails and roleFnsList keep their null defaults.
		this.options = options;
		this.id = roleId;
		this.code = code;
		this.name = name;
	}


	@Override
	public String getObjectName() {
		return ROLE_NAME;
	}

	public RoleData getRoleDetail() {
		return roleDetails;
	}

	/**
	 * Replaces any list loaded by a constructor. Passing null suppresses the function-permissions
	 * block in writeXML.
	 */
	public void setFunctionsList(ViewCompListData functionsList) {
		roleFnsList = functionsList;
	}

	/**
	 * Passes ROLE_NAME as the object type, so role codes are tracked apart from codes of other
	 * object types.
	 */
	public static boolean isAlreadyVisited(String roleCode) {
		return VRSObject.isAlreadyVisited(ROLE_NAME, roleCode);
	}

	/**
	 * Get For children dependencies for roles.
	 * (Roles have no children)
	 *
	 * @param dependencyPath is the full dependency path of the item
	 * @return the children as a list wrapper
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath) {
		return new VRSObjectListWrapper<VRSObject>();
	}

	/**
	 * Get the objects used by this role. The role's function permissions are written
	 * within the role XML component, so no object dependencies.
	 *
	 * @param dependencyType is the type of dependency requested
	 * @return an empty list wrapper.
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getUsesDependencies(String dependencyType) {
		return new VRSObjectListWrapper<VRSObject>();
	}

	/**
	 * Get the items that are dependent on this item
	 *
	 * @param dependencyType is the type of dependency requested, or null to only count
	 * @return a list of dependent items.
	 * @throws VermilionFatalException can be thrown when processing the role
	 * @throws VermilionNonFatalException can be thrown when processing the role
	 */
	@Override
	public VRSObjectListWrapper<VRSObject> getUsedByDependencies(String dependencyType)
		throws VermilionFatalException, VermilionNonFatalException {

		// A null type means count-only mode. In that mode the user branch below always runs.
		boolean isCountOnly = (dependencyType == null) ? true : false;
		VRSObjectListWrapper<VRSObject> dependents = new VRSObjectListWrapper<VRSObject>();

	    // Handle dependencies for users.
		if ( isCountOnly || dependencyType.equals("USER") ) {

			// The count-only flag is passed through to the lookup, and every UserObject it returns
			// is added to the result.
			ArrayList<UserObject> userList = CoreBD.getUsersAssignedToRole(options, id, isCountOnly);

			for (UserObject userOb : userList) {
				dependents.add(userOb);
			}
		}

		// For any dependency type other than USER, the wrapper comes back empty.
		return dependents;
	}

	/**
	 * Convert the object into XML format as a standard Vermilion XSD strict format
	 *
	 * @param xml is the XMLFileWrite that handles creating the nodes in STRICT format
	 * @throws VermilionNonFatalException can be thrown when preparing the export
	 * @throws VermilionFatalException can be thrown when preparing the export
	 **/
    @Override
    public void writeXML(XMLFileWriter xml)
    		throws VermilionNonFatalException, VermilionFatalException {

    	int level = 0;
    	// level is the nesting depth passed to each tag helper, and the root tag starts at 0.
    	xml.append(ExportHelper.getXMLStartTagWithVRSVersion(ROLE_NAME, level));

    	// Write the role object data
    	level++;
        xml.append(ExportHelper.getXMLStartTag(ROLE_DEFN_NAME, level));
        level++; // write definition items.
        // The depths work out as root 0, ROLE_DEFINITION 1 and its fields 2. Later,
        // ROLE_FUNC_PERMS is at 1, each ROLE_FUNC_PERM at 2 and its fields at 3.
        xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
        xml.append(ExportHelper.getXMLTag("ROLE_CODE_CD", roleDetails.getRoleCode(), level));
        xml.append(ExportHelper.getXMLTag("ROLE_NM", roleDetails.getCompName(), level));
        xml.append(ExportHelper.getXMLTag("ROLE_RELEASE_TAG_NM", roleDetails.getReleaseTag(), level));
        xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));
        level--; // write definition items
        xml.append(ExportHelper.getXMLEndTag(ROLE_DEFN_NAME, level));

        // Write the list of functions dependencies
        if ( roleFnsList != null) {
        	xml.append(ExportHelper.getXMLStartTag(ROLE_FUNCTS_NAME, level));

        	ArrayList<ViewCompData> functionList = roleFnsList.getComponents();
        	Iterator<ViewCompData> iterator = functionList.iterator();

        	while (iterator.hasNext()) {

        		// Every component in the list must be an AssignFunctionData; any other type fails
        		// the cast with a ClassCastException.
        		AssignFunctionData functionData = (AssignFunctionData)iterator.next();

        		level++;
        		xml.append(ExportHelper.getXMLStartTag(ROLE_FUNCT_NAME, level));

        		level++; // write function items.
        		xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level));
        		xml.append(ExportHelper.getXMLTag("ROLE_CODE_CD", roleDetails.getRoleCode(), level));
        		xml.append(ExportHelper.getXMLTag("FUNCTION_ID", functionData.getCompId(), level));
        		xml.append(ExportHelper.getXMLTag("PERMISSION", functionData.getPermission(), level));
        		xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level));
        		level--; // write function items
        		xml.append(ExportHelper.getXMLEndTag(ROLE_FUNCT_NAME, level));
        		// This brings the level back to 1 at the end of each pass, so the next function
        		// again opens at 2. The closing ROLE_FUNC_PERMS tag then lines up with its opening
        		// tag.
        		level--; // write functions within loop
        	}
        	xml.append(ExportHelper.getXMLEndTag(ROLE_FUNCTS_NAME, level));
        }
        // Write the end-role object XML
        level--;
        // After the final decrement, the level is back to 0 to match the opening root tag.
        xml.append(ExportHelper.getXMLEndTag(ROLE_NAME, level));
    }

    /**
     * Get a list of the roles to be exported. Any problems will abort the export
     * using fatal exceptions.
     *
     * @param exportOptions contain the details of what components to export.
     * @return the tagged roles to export.
     */
    public static VRSObjectListWrapper<RoleObject> getExportList(ExportOptions exportOptions) throws VermilionFatalException  {

    	VRSObjectListWrapper<RoleObject> roleList = null;

    	try {
    		// The catch below takes any Exception, runtime ones included, so every failure follows
    		// the same path.
    		roleList = CoreBD.getTaggedRoles(exportOptions);
    		// The tagged roles come without their function permissions: load them for the XML
    		for (RoleObject role : roleList.getVRSObjectList()) {
    			if (role.roleFnsList == null) {
    				role.setFunctionsList(CoreBD.getFunctions(exportOptions.getTid(), "" + role.getId()));
    			}
    		}

    	} catch (Exception ex) {

    		String msg = "Error: Retrieving role export list. Message: " + ex.getMessage();
    		log.error(msg);
        	LoggingHelper.outputConsoleMessage(msg);
    		// The message is logged and printed to the console before the fatal exception aborts
    		// the export. The original exception survives only as the text of its message.
    		throw new VermilionFatalException(msg, 80000);
    	}

    	return roleList;
    }

    @Override
    public String getSystemId() {
        // Adds the "RO" prefix to the component ID. For example, ID 42 gives "RO42".
        return "RO" + getId();
    }
}

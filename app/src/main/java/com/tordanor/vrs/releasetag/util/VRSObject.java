/*
 * Base type for every exportable object: holds its ID, code, name, count and export error, and
 * declares the calls that find its dependencies and write it as XML. Subclasses supply dependency
 * lookups, XML output, an object name and a system ID, while the defaults here return empty
 * results for uses and used-by queries, data rows and extra objects. The helpers here add the
 * entity, data source and role dependencies and write the rows (tenancy code first, ETL date last)
 * that the subclasses share. Dependency paths are built as text such as ROLE(A) ->
 * USER(B) for logging. A static visited set, keyed by object name and then code, is shared by all
 * instances so traversals can skip objects already seen until resetList clears it.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermListData;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class VRSObject implements Serializable {
	private static final long serialVersionUID = 1L;
	static Log log = LogFactory.getLog(VRSObject.class);

    protected ExportOptions options = null;

    protected int id;

    protected String code;

    protected String name;

    protected int count;

    protected String exportErrorMessage = null;

    protected static final String COMMON_CODE_PREFIX = "CC";

    protected static final String COMPONENT_PREFIX = "CO";

    protected static final String CONNECTOR_PREFIX = "CN";

    protected static final String DATASOURCE_PREFIX = "DS";

    protected static final String ENTITY_PREFIX = "EN";

    protected static final String OBLIGATION_PREFIX = "OB";

    protected static final String OBLIGATION_RULES_PREFIX = "OBR";

    protected static final String RECORDSET_PREFIX = "RS";

    protected static final String RELEASETAGS_PREFIX = "RT";

    protected static final String REPORT_PREFIX = "RP";

    protected static final String ROLE_PREFIX = "RO";

    protected static final String SCHEDULE_PREFIX = "SD";

    protected static final String STYLE_PREFIX = "ST";

    protected static final String TRANSLATION_PREFIX = "TR";

    protected static final String USER_PREFIX = "US";

    private static final String REPORT_COMPONENT_CODE_PREFIX = "REPORT_COMP_";
    /**
     * Upper bound on the length of codes built by getNewReportCompCode.
     */
    private static final int REPORT_COMPONENT_CODE_LENGTH = 120;

    /**
     * Static, so every object shares it until resetList is called; it is a plain HashMap with no
     * synchronization.
     */
    private static HashMap<String, HashSet<String>> visitedObjects = new HashMap<String, HashSet<String>>();

    public abstract VRSObjectListWrapper<VRSObject> getDependencies(String dependencyPath)
 throws VermilionNonFatalException, VermilionFatalException;

    /**
     * Returns an empty list, unless overridden by the subclass.
     */
    public VRSObjectListWrapper<VRSObject> getUsesDependencies(String dependencyType) 
    	throws VermilionFatalException, VermilionNonFatalException {
        return new VRSObjectListWrapper<VRSObject>();
    }

    /**
     * Returns an empty list, unless overridden by the subclass.
     */
    public VRSObjectListWrapper<VRSObject> getUsedByDependencies(String dependencyType) 
    		throws VermilionFatalException, VermilionNonFatalException {
        return new VRSObjectListWrapper<VRSObject>();
    }
    
    /**
     * Returns this object's dependencies, starting from an empty dependency path
     */
    public VRSObjectListWrapper<VRSObject> getDependencies() throws VermilionNonFatalException, VermilionFatalException {
        // The empty path makes augmentDependencyPath start the path with this object alone.
        String dependencyPath = "";
        return getDependencies(dependencyPath);
    }

    public int getId() {
        return id;
    }

    /**
     * Returns the system ID, which is an artificial prefix and the ID.
     * I.e. a user with ID 1 would be US1
     */
    public abstract String getSystemId();

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public void setExportErrorMessage(String errorMessage) {
        exportErrorMessage = errorMessage;
    }

    public String getExportErrorMessage() {
        return exportErrorMessage;
    }

    /**
     * @param xml
     * 
     * This method should be overridden by subclasses to provide XML for this object
     * @throws VermilionFatalException 
     * @throws VermilionNonFatalException 
     */
    public abstract void writeXML(XMLFileWriter xml) throws VermilionNonFatalException, VermilionFatalException;

    /**
     * Does nothing, unless overridden by the subclass. This method is meant to write data rows for table-like
     * objects.
     * @throws VermilionFatalException 
     * @throws VermilionNonFatalException 
     */
    public int writeDataXML(XMLFileWriter xml, int startingAtIndex, int numberValuesPerFile)
           throws VermilionNonFatalException, VermilionFatalException 
    {
        // The default reports zero rows written.
        return 0;
    }

    public abstract String getObjectName();

    public String getObjectNameAndCode() {
        // For example, object name ROLE and code ADMIN give ROLE(ADMIN).
        return getObjectName() + "(" + getCode() + ")";
    }

    public String augmentDependencyPath(String dependencyPath) {
        // A null or empty path starts a new path; otherwise this object is appended, so ROLE(A)
        // becomes ROLE(A) -> USER(B).
        if (dependencyPath == null || dependencyPath.length() == 0) {
            dependencyPath = getObjectNameAndCode();
        } else {
            dependencyPath = dependencyPath + " -> " + getObjectNameAndCode();
        }
        return dependencyPath;
    }

    public void addDependency(VRSObjectListWrapper<VRSObject> dependencies, VRSObject object, String dependencyPath) {
        String msg = null;
        msg = "Adding " + object.getObjectName() + " dependency, code=" + object.getCode();
        LoggingHelper.debug(msg);
        // The extended path is built only for the debug log; the object is added with no duplicate
        // check and the caller's path is left unchanged.
        String augmentedDependencyPath = dependencyPath + " -> " + object.getObjectNameAndCode();
        msg = "Dependency path: " + augmentedDependencyPath;
        LoggingHelper.debug(msg);
        dependencies.add(object);
    }
    public void addAllDependencies(VRSObjectListWrapper<VRSObject> dependencies, VRSObjectListWrapper<VRSObject> objects, String dependencyPath) {

        // A null source list adds nothing.
        if (objects != null) {
            for (VRSObject object : objects.getVRSObjectList()) {
                addDependency(dependencies, object, dependencyPath);
            }
        }
    }

    /**
     * Marks the object visited and adds it, followed by its own dependencies.
     */
    protected void addVisitedDependency(VRSObjectListWrapper<VRSObject> dependencies, VRSObject object, String dependencyPath)
            throws VermilionNonFatalException, VermilionFatalException {
        addToVisitedList(object);
        addDependency(dependencies, object, dependencyPath);
        addAllDependencies(dependencies, object.getDependencies(dependencyPath), dependencyPath);
    }

    /**
     * Adds the entity with its own dependencies, unless it is none (id 0 or no code) or already
     * visited.
     */
    protected void addEntity(VRSObjectListWrapper<VRSObject> dependencies, int entityId, String entityCode, String dependencyPath)
            throws VermilionNonFatalException, VermilionFatalException {
        if (entityId != 0 && entityCode != null && !EntityObject.isAlreadyVisited(entityCode)) {
            addVisitedDependency(dependencies, new EntityObject(options, entityId), dependencyPath);
        }
    }

    /**
     * Adds the data source with its own dependencies, unless it is none or already visited.
     */
    protected void addDataSource(VRSObjectListWrapper<VRSObject> dependencies, int dstId, String dstCode, String dependencyPath)
            throws VermilionNonFatalException, VermilionFatalException {
        if (dstId != 0 && dstCode != null && !DataSourceObject.isAlreadyVisited(dstCode)) {
            addVisitedDependency(dependencies, new DataSourceObject(options, dstId), dependencyPath);
        }
    }

    /**
     * Adds the role, without dependencies of its own, unless it is none or already visited.
     */
    protected void addRole(VRSObjectListWrapper<VRSObject> dependencies, int roleId, String roleCode, String dependencyPath)
            throws VermilionNonFatalException, VermilionFatalException {
        if (roleId != 0 && roleCode != null && !RoleObject.isAlreadyVisited(roleCode)) {
            RoleObject roleObject = new RoleObject(options, roleId);
            addToVisitedList(roleObject);
            addDependency(dependencies, roleObject, dependencyPath);
        }
    }

    protected void addRoles(VRSObjectListWrapper<VRSObject> dependencies, ViewCompListData roles, String dependencyPath)
            throws VermilionNonFatalException, VermilionFatalException {
        if (roles != null) {
            for (ViewCompData roleData : roles.getComponents()) {
                addRole(dependencies, roleData.getCompId(), roleData.getCompCode(), dependencyPath);
            }
        }
    }

    protected void addRoles(VRSObjectListWrapper<VRSObject> dependencies, GenericPermListData permissions, String dependencyPath)
            throws VermilionNonFatalException, VermilionFatalException {
        if (permissions != null) {
            for (GenericPermData roleData : permissions.getAlGenericPerms()) {
                addRole(dependencies, roleData.getIRoleID(), roleData.getStrRoleCode(), dependencyPath);
            }
        }
    }

    /**
     * Opens a row of the object's XML: the row's start tag and, one level in, the tenancy code.
     */
    protected static void appendRowStart(XMLFileWriter xml, String rowName, int level) throws VermilionFatalException {
        xml.append(ExportHelper.getXMLStartTag(rowName, level));
        xml.append(ExportHelper.getXMLTag("TENANT_CD", ExportHelper.getTenancyCode(), level + 1));
    }

    /**
     * Closes a row opened by appendRowStart: the ETL date and the row's end tag.
     */
    protected static void appendRowEnd(XMLFileWriter xml, String rowName, int level) throws VermilionFatalException {
        xml.append(ExportHelper.getXMLTag("ETL_DATE", ExportHelper.getETLTime(), level + 1));
        xml.append(ExportHelper.getXMLEndTag(rowName, level));
    }

    /**
     * Writes the roles, if any, in a list element, a row each: the owner's code, the permission
     * and the role code.
     */
    protected static void appendRolesXML(XMLFileWriter xml, String listName, String rowName, String codeName, String code,
            ViewCompListData roles, int level) throws VermilionFatalException {
        appendRolesXML(xml, listName, rowName, codeName, code, "PERMISSION", roles == null ? null : roles.getComponents(), level);
    }

    /**
     * Writes the permissions, if any, in a list element, a row each: the owner's code, the role
     * code and the permission flag.
     */
    protected static void appendRolesXML(XMLFileWriter xml, String listName, String rowName, String codeName, String code,
            String flagName, GenericPermListData permissions, int level) throws VermilionFatalException {
        appendRolesXML(xml, listName, rowName, codeName, code, flagName,
                permissions == null ? null : permissions.getAlGenericPerms(), level);
    }

    private static void appendRolesXML(XMLFileWriter xml, String listName, String rowName, String codeName, String code,
            String flagName, List<?> roles, int level) throws VermilionFatalException {
        if (roles == null) {
            return;
        }
        xml.append(ExportHelper.getXMLStartTag(listName, level));
        for (Object role : roles) {
            appendRowStart(xml, rowName, level + 1);
            xml.append(ExportHelper.getXMLTag(codeName, code, level + 2));
            if (role instanceof GenericPermData) {
                GenericPermData permission = (GenericPermData) role;
                xml.append(ExportHelper.getXMLTag("ROLE_CODE_CD", permission.getStrRoleCode(), level + 2));
                xml.append(ExportHelper.getXMLTag(flagName, permission.getIPermissionFlg(), level + 2));
            } else {
                ViewCompData roleData = (ViewCompData) role;
                xml.append(ExportHelper.getXMLTag(flagName, roleData.getPermission(), level + 2));
                xml.append(ExportHelper.getXMLTag("ROLE_CODE_CD", roleData.getCompCode(), level + 2));
            }
            appendRowEnd(xml, rowName, level + 1);
        }
        xml.append(ExportHelper.getXMLEndTag(listName, level));
    }

    /**
     * The error of a failed lookup of an export list: logged, shown on the console and returned
     * as a fatal error with code 80000.
     */
    protected static VermilionFatalException getExportListException(Log log, String objectType, Exception ex) {
        String msg = "Error: Retrieving " + objectType + " export list. Error Message: " + ex.getMessage();
        log.error(msg);
        LoggingHelper.outputConsoleMessage(msg);
        return new VermilionFatalException(msg, VermilionMessages.RELEASE_TAG_EXPORT_ERROR);
    }

    /**
     * Records the code under the object's name and creates that name's set on first use; adding a
     * code twice has no further effect.
     */
    public static void addToVisitedList(VRSObject vrsObject) {
        // These need to be static, so we just look at object name and code
        String objectName = vrsObject.getObjectName();
        String objectCode = vrsObject.getCode();
        HashSet<String> visitedSet = visitedObjects.get(objectName);
        if (visitedSet == null) {
            visitedSet = new HashSet<String>();
            visitedObjects.put(objectName, visitedSet);
        }
        visitedSet.add(objectCode);
    }

    public static void resetList() {
        visitedObjects.clear();
    }

    /**
     * Returns false both when nothing of that name was visited and when the code is absent.
     */
    protected static final boolean isAlreadyVisited(String objectName, String objectCode) {
        HashSet<String> visitedSet = visitedObjects.get(objectName);
        if (visitedSet == null) {
            return false;
        } else {
            return visitedSet.contains(objectCode);
        }
    }

    /**
     * This method is meant for VRSObjects that are not necessarily dependencies, but should be exported along with this
     * object.
     * 
     * @throws VermilionFatalException 
     * @throws VermilionNonFatalException 
     */
    public VRSObjectListWrapper<VRSObject> getAdditionalObjectsToExport() throws VermilionNonFatalException, VermilionFatalException {
        return new VRSObjectListWrapper<VRSObject>();
    }

    public void releaseLargeObjects() {
        // Default implementation does nothing.
        return;
    }

    public static String getOtherItemsText(int count) {
        ResourceBundle bundle = ResourceBundle.getBundle("ApplicationResources", Locale.getDefault());
        String otherItemsText = bundle.getString("dependencies.tree.other.items");
        String otherItemText = bundle.getString("dependencies.tree.other.item");
        // Counts of 1, 0 or below use the singular text unchanged; above 1 only the first {0}
        // placeholder is replaced, so 3 fills {0} with 3.
        if (count > 1) {
            return otherItemsText.replaceFirst("\\{0\\}", Integer.toString(count));
        } else {
            return otherItemText;
        }

    }
    
    /**
     * Builds a code from the prefix, the cleaned code, an underscore and repCompId, limited to 120
     * characters. With code REPORT_COMP_REPORT_COMP_Sales_12 and repCompId 45, both prefixes and
     * the _12 suffix are stripped to give Sales, the limit is 120 - (12 + 2 + 1) = 105, and the
     * result is REPORT_COMP_Sales_45. All trailing numeric suffixes are removed, so Sales_1_2 also
     * becomes Sales.
     */
    protected String getNewReportCompCode(String repCompId,String code)
    {
    	
    	// Remove the old prefix (which could have been applied more than once), along with
    	// the old numeric suffix, if any
    	String cleanCode = code.replaceAll("^(" + REPORT_COMPONENT_CODE_PREFIX + ")*(.*?)(_[0-9]+)*$", "$2");
    	
    	// Truncate so that the prefix, the code and '_ID' fit within the maximum code length
    	int maxCodeLength = REPORT_COMPONENT_CODE_LENGTH - (REPORT_COMPONENT_CODE_PREFIX.length() + repCompId
                            .length() + 1);
    	// repCompId must be at most 107 characters; beyond that the limit turns negative and
    	// substring throws StringIndexOutOfBoundsException.
    	if (cleanCode.length() > maxCodeLength) {
			cleanCode = cleanCode.substring(0, maxCodeLength);
		}
    	return REPORT_COMPONENT_CODE_PREFIX + cleanCode + "_" + repCompId;
    }
}

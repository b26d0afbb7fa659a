/*
 * Builds and saves the data behind the value wizard, a picker of "$...$" tokens for data source
 * columns and entity fields, plus system variables and upload folders. viewValueWizard gathers
 * every list into a new ValueWizardForm, stores the raw token and type lists and the form in
 * VRMCacheManager, and forwards to the wizard page. saveValueWizard reads the "RSTCols" list back
 * from that cache, so it relies on viewValueWizard having run earlier in the same session.
 * viewSubParamHTML separately caches the names of the entities the user can see.
 * retrieveFolderList and getRealFolderPaths turn the configured upload path properties into the
 * JSON folder list shown in the wizard.
 */
package com.tordanor.vrs.reportdefinition.presentation.actions;

import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.presentation.actions.VRSAction;
import com.tordanor.vrs.common.presentation.util.SystemErrorGenerator;
import com.tordanor.vrs.common.presentation.util.VRMWebUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.DefineFieldsListData;
import com.tordanor.vrs.core.biz.data.EntityListData;
import com.tordanor.vrs.core.util.ManagedFilesHelper;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDataSrcMapData;
import com.tordanor.vrs.reportdefinition.presentation.formbeans.ValueWizardForm;
import com.tordanor.vrs.reportdefinition.presentation.util.ValueWizardLabelValueBean;
import com.tordanor.vrs.reportdefinition.presentation.util.ValueWizardSystemVariables;
import com.tordanor.vrs.util.PermissionManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *         This class is used to populate the Value Wizard with entities and
 *         RST fields
 */
public class ValueWizardAction extends VRSAction {
    /**
     * Logger used by the three action methods, which log each caught exception here before
     * choosing a forward.
     */
    private static Log logManager = LogFactory.getLog(ValueWizardAction.class);

    /**
     * Method viewValueWizard
     *
     * @param mapping  An ActionMapping class
     * @param form     An ActionForm class
     * @param request  HttpServletRequest object
     * @param response HttpServletResponse object
     * @return ActionForward object
     * @throws IOException      throws IO Exceptions
     * @throws ServletException Throws ServletExceptions
     */

    public ActionForward viewValueWizard(ActionMapping mapping,
                                         ActionForm form, HttpServletRequest request,
                                         HttpServletResponse response)
            throws IOException, ServletException {

		// Runs the whole wizard setup inside one try block, so any failure either forwards to the
		// wizard with an empty form or to the error page; nothing half-built is cached after an
		// exception.
		int tid = getTenancyId(request);
        /* Put all the local variables here */
        String strDSTId = null;
        String strColName = null;
        String strColDataType = null;
        String strTmpColName = null;
        String strLoginId = null;
        String strEntityName = null;
        String strFldName = null;
        String strEntFld = null;
        String strEntFldType = null;

        ArrayList arrRSTCols = null;
        ArrayList arrRSTColDataType = null;
        ArrayList arrEntities = null;
        ArrayList arrEntType = null;

        int iLoopCounter = 0;
        int iDefFldCounter = 0;

        CompDefnDSTMapListData rstColLD = null;
        CompDefnDataSrcMapData rstColData = null;
        ValueWizardForm wizardForm = null;

        EntityListData entityModify = null;
        DefineFieldsListData defineFlds = null;

        // Check for session expired scenario
        ActionForward afSession = PermissionManager.checkSession(tid,mapping, request);
        // A non-null forward means the session check failed, so the method returns it before
        // touching the cache.
        if (afSession != null) {
            return afSession;
        }
        afSession = null;

        try {
            VRMCacheManager mCache = VRMCacheManager.getInstance(request);

            boolean tocFields = VRMUtility.convertToBoolean(request.getParameter("tocFields"));
            // System variables are included by default; only a non-blank "requireSystemVariables"
            // parameter can turn them off.
            boolean requireSystemVariables = true;
            String strRequireSystemVariables = request.getParameter("requireSystemVariables");
            if (strRequireSystemVariables != null && !strRequireSystemVariables.trim().equals("")) {
                requireSystemVariables = VRMUtility.convertToBoolean(strRequireSystemVariables);
            }

            // The data source id is read from the cache, not from the request; null, empty or "0"
            // all mean no data source, and the column lists are then left null.
            strDSTId = (String) mCache.getObject("Table_DSTID",
                    14202);

            strLoginId = mCache.getString("VERMILION_USER_ID",
                    14202);

            /* If DST is Selected in the General Tab, populate the RST columns */
            if (!(strDSTId == null || strDSTId.length() == 0 || strDSTId
                    .equals("0"))) {

                rstColLD = ReportDefinitionBD.createCompRSTColumns(tid,
                        strDSTId);

                arrRSTCols = new ArrayList();
                arrRSTColDataType = new ArrayList();

                // Each data source column becomes a token wrapped in dollar signs, and its data
                // type goes into a parallel list at the same index; for example, column AMOUNT
                // gives "$AMOUNT$".
                for (iLoopCounter = 0; iLoopCounter < rstColLD.getSize(); iLoopCounter++) {
                    rstColData = new CompDefnDataSrcMapData();
                    rstColData = rstColLD
                            .getCompDefnDSMapDataAt(iLoopCounter);

                    strTmpColName = rstColData.getStrPrefColName();

                    // The name taken from getColumnName replaces the one read just above, so only
                    // getColumnName feeds the token.
                    strTmpColName = rstColData.getColumnName();
                    strColName = "$" + strTmpColName + "$";
                    strColDataType = rstColData.getRSTColDataType();

                    arrRSTColDataType.add(strColDataType);
                    arrRSTCols.add(strColName);

                    strTmpColName = null;
                    strColName = null;
                    strColDataType = null;
                    rstColData = null;
                }
            }

            // Collect the entity fields visible to the logged-in user
            ViewCompData vcd = new ViewCompData();
            vcd.setStrLoginId(strLoginId);
            // Entity fields are fetched for the logged-in user, so each user sees only the
            // entities the lookup returns for that login id.
            List<EntityListData> entities = CoreBD.getAllEntityFieldsByUser(tid, vcd);
            arrEntities = new ArrayList();
            arrEntType = new ArrayList();
            for (iLoopCounter = 0; iLoopCounter < entities.size(); iLoopCounter++) {

                entityModify = entities.get(iLoopCounter);
                defineFlds = entityModify.getEntityFields();
                strEntityName = entityModify.getEntityInfo().getEntityName();

                // Entity field tokens and their data types are kept in two parallel lists, one
                // entry per field across all entities, in the order the lookup returns them.
                for (iDefFldCounter = 0; iDefFldCounter < defineFlds
                        .getAllFields().size(); iDefFldCounter++) {
                    strFldName = defineFlds.getFieldAt(iDefFldCounter)
                            .getFieldName();
                    strEntFldType = defineFlds.getFieldAt(iDefFldCounter)
                            .getDataType();

                    // Entity field tokens carry an underscore and a dot, so entity Customer with
                    // field Name gives "$_Customer.Name$", distinct from the plain column tokens.
                    strEntFld = "$_" + strEntityName + "." + strFldName + "$";
                    arrEntities.add(strEntFld);
                    arrEntType.add(strEntFldType);
                }
            }
            wizardForm = new ValueWizardForm();

            // Only an empty or null id skips this; when the id is "0" the column list was never
            // built, so the form receives null.
            if (null != strDSTId && strDSTId.length() != 0) {
                wizardForm.setRSTColumns(arrRSTCols);
            }
            wizardForm.setTocFields(tocFields);

            // "0" marks the wizard as newly opened; saveValueWizard sets "1" on the form it stores
            // under the same cache key.
            wizardForm.setCloseFlag("0");
            wizardForm.setRequireSystemVariables(requireSystemVariables);

            if (requireSystemVariables) {
                // The locale is taken from the cached Struts locale entry, so system variable
                // labels follow the user's chosen locale.
                Locale locale = (Locale) mCache.getObject(Globals.LOCALE_KEY,
                        14202);
                ValueWizardSystemVariables valueWizardSystemVariables = new ValueWizardSystemVariables(locale);

                List<ValueWizardLabelValueBean> systemVariableList = new ArrayList<ValueWizardLabelValueBean>();

                String reqParamScreenTitleValue = request.getParameter("reqParamScreenTitle");
                // The report definition general output screen gets its own variable list; the
                // title is trimmed and compared without regard to case, and any other or missing
                // title falls back to the default list.
                if (StringUtils.isNotEmpty(reqParamScreenTitleValue) &&
                        reqParamScreenTitleValue.trim().equalsIgnoreCase("reportDefinitionGeneralOutput")) {
                    //If 'Report Definition' flow
                    systemVariableList = valueWizardSystemVariables.getReportDefinitionGeneralOutputSystemVariableList();
                } else {
                    //Other flows
                    systemVariableList = valueWizardSystemVariables.getDefaultList();
                }
                wizardForm.setSystemVariableList(systemVariableList);
            }

            /* Picture / Bullet / Folder upload paths */
            JSONObject jsonFolderList = null;
            // The folder dropdown is always shown here; its contents come from retrieveFolderList.
            wizardForm.setShowFolderList(true); // Flag to determine whether to
            // display Bullets/Pictures/File
            // Upload Folders dropdown or not
            jsonFolderList = retrieveFolderList(request, tid);
            wizardForm.setJoFolderList(jsonFolderList);

            // These four lists are cached under fixed keys for the pages that follow; the column
            // lists are null when no data source was selected.
            mCache.putObject("RSTDataType", arrRSTColDataType,
                    14202);
            mCache.putObject("RSTCols", arrRSTCols,
                    14202);
            mCache.putObject("SubEntities", arrEntities,
                    14202);
            mCache.putObject("EntityDataType", arrEntType,
                    14202);
            /*
						 * Putting this object in session scope instead of page scope, as
						 * the page calls the jsp flavors of ValueWizardAction which need
						 * to access the same object.
						 */
            mCache.putObject("WizardForm", wizardForm,
                    14201);

        } // end of try block
        catch (VermilionNonFatalException vnfe) {
            // Log the exception and redirect to the jsp without any error message
            logManager.info("Non Fatal exception in value wizard action class "
                    + vnfe.toString());
            // On a non-fatal error the page still opens, with a blank form in the request rather
            // than the cache, and no message is shown.
            request.setAttribute("WizardForm", new ValueWizardForm());
            return mapping.findForward("valueWizard");
        }

        catch (Exception e) {
            logManager.error(
                    "Exception in ValueWizard Action " + e.toString(), e);
            // Any other exception is logged with its stack trace and the user is sent to the error
            // forward with the generic system error message.
            ActionMessages errors = new ActionMessages();
            errors.add(ActionMessages.GLOBAL_MESSAGE,
                    SystemErrorGenerator.generateSystemActionMessage("error.system"));
            saveErrors(request, errors);
            return mapping.findForward("error");
        }
        return mapping.findForward("valueWizard");

    }

    /**
     * Method saveValueWizard
     *
     * @param mapping  An ActionMapping class
     * @param form     An ActionForm class
     * @param request  HttpServletRequest object
     * @param response HttpServletResponse object
     * @return ActionForward object
     * @throws IOException      throws IO Exceptions
     * @throws ServletException Throws ServletExceptions
     */

    public ActionForward saveValueWizard(ActionMapping mapping,
                                         ActionForm form, HttpServletRequest request,
                                         HttpServletResponse response)
            throws IOException, ServletException {

        // Handles the submitted wizard form: re-attaches the column tokens cached by
        // viewValueWizard, marks the form closed and caches it again.
        int tid = getTenancyId(request);

        /* Put all the local variables here */
        ArrayList arrRstCols = null;
        // Check for session expired scenario
        ActionForward afSession = PermissionManager.checkSession(tid,mapping, request);
        if (afSession != null) {
            return afSession;
        }
        afSession = null;
        try {
            ValueWizardForm wizardForm = (ValueWizardForm) form;

            VRMCacheManager mCache = VRMCacheManager.getInstance(request);

            // The column list is not posted back, so it is reloaded from the cache; it is null if
            // no data source was chosen when the wizard opened.
            arrRstCols = (ArrayList) mCache.getObject("RSTCols",
                    14202);
            wizardForm.setRSTColumns(arrRstCols);
            wizardForm.setCloseFlag("1");
            // Stored under the same key and scope as in viewValueWizard, replacing the form cached
            // when the wizard was opened.
            mCache.putObject("WizardForm", wizardForm,
                    14201);
        } // end of try block
        catch (VermilionNonFatalException vnfe) {
            // Log the exception and redirect to the jsp without any error message
            logManager.info("Non Fatal exception in value wizard action class "
                    + vnfe.toString());
        }

        catch (Exception e) {
            logManager.error(
                    "Exception in value wizard action class " + e.toString(), e);
            ActionMessages errors = new ActionMessages();
            errors.add(ActionMessages.GLOBAL_MESSAGE,
                    SystemErrorGenerator.generateSystemActionMessage("error.system"));
            saveErrors(request, errors);
            return mapping.findForward("error");
        }
        return mapping.findForward("valueWizard");

    }

    /**
     * Method viewSubParamHTML
     *
     * @param mapping  An ActionMapping class
     * @param form     An ActionForm class
     * @param request  HttpServletRequest object
     * @param response HttpServletResponse object
     * @return ActionForward object
     * @throws IOException      throws IO Exceptions
     * @throws ServletException Throws ServletExceptions
     */

    public ActionForward viewSubParamHTML(ActionMapping mapping,
                                          ActionForm form, HttpServletRequest request,
                                          HttpServletResponse response)
            throws IOException, ServletException {

		// Collects the names of the entities the user can view and caches them for the
		// sub-parameter page.
		int tid = getTenancyId(request);
        /* Put all the local variables here */
        String strLoginId = null;
        ViewCompListData entityViewLD = null;
        ArrayList alEntity = null;
        int iLoopCounter = 0;

        try {
            VRMCacheManager mCache = VRMCacheManager.getInstance(request);

            strLoginId = mCache.getString("VERMILION_USER_ID",
                    14202);
            // The entity lookup is keyed by tenancy id and the cached login id.
            entityViewLD = CoreBD.viewEntities(tid, strLoginId);
            alEntity = new ArrayList();
            for (iLoopCounter = 0; iLoopCounter < entityViewLD.getComponents()
                    .size(); iLoopCounter++) {
                // Only component names are kept, in the order the lookup returns them.
                alEntity.add((entityViewLD.getCompAt(iLoopCounter)).getCompName());
            }
            // A non-fatal error before this line leaves "EntitiesList" uncached but still forwards
            // to the normal page.
            mCache.putObject("EntitiesList", alEntity,
                    14202);
        } // end of try block
        catch (VermilionNonFatalException vnfe) {
            // Log the exception and redirect to the jsp without any error message
            logManager.info("Non Fatal exception in value wizard action class "
                    + vnfe.toString());
        }

        catch (Exception e) {
            logManager.error("Non Fatal exception in value wizard action class "
                    + e.toString(), e);
            ActionMessages errors = new ActionMessages();
            errors.add(ActionMessages.GLOBAL_MESSAGE,
                    SystemErrorGenerator.generateSystemActionMessage("error.system"));
			/* Adding the error to the JSP page */
            saveErrors(request, errors);
            return mapping.findForward("error");
        }
        return mapping.findForward("viewSubParamHTML");

    }

    /**
     * Method retrieveFolderList
     *
     * @param request HttpServletRequest object
     * @param tid     tenancy id
     * @return JSONObject holding the sorted list of managed folders
     */

    private JSONObject retrieveFolderList(HttpServletRequest request, int tid) {
        // Builds the folder list: for each managed folder it creates a map with its code,
        // description and, where one can be found, its full path, sorts the maps by description
        // and wraps them as {"folderList":[...]}.
        JSONObject jsonFolders = null;
        VRMCacheManager mCache = null;
        String strEnvironment = null;
        List<PropertyData> managedFolderList = new ArrayList<PropertyData>();
        /* Picture / Bullet / Folder upload paths */
        String strPicturesPath = null;
        String strBulletsPath = null;
        String strRawPath = null;
        String strTemplatePath = null;
        String strMarkerPath = null;
        String rootPath = null;
        String KEY_PATH = "path";
        String KEY_CODE = "code";
        String KEY_DESCRIPTION = "desc";
        String folderCode = null;
        String folderDesc = null;
        try {
            // Each lookup below sits in its own try block, so a failure is logged and the method
            // goes on with the values it has.
            mCache = VRMCacheManager.getInstance(request);
        } catch (SecurityViolationException e) {
            log.error(8000, e);
        }

        try {
            strEnvironment = mCache.getString(tid, "ENVIRONMENT");
        } catch (VermilionNonFatalException e) {
            log.error("Could not retrieve Environment " + strEnvironment + " " + 16506, e);
        }

        /* Get folder list for environment */
        try {
            // The managed folders define which entries appear; the path properties read below only
            // supply their locations.
            managedFolderList = VRMWebUtility.getManagedFileList(request);
        } catch (VermilionFatalException flef) {
            log.error("Could not retrieve folder list ", flef);
        } catch (VermilionNonFatalException flenf) {
            log.error("Could not retrieve folder list ", flenf);
        } catch (SecurityViolationException flsve) {
            log.error("Could not retrieve folder list ", flsve);
        } catch (NullPointerException flnpe) {
            log.error(15101, flnpe);
        }

        // Json Map for the Actual Json DataStructure
        Map<String, JSONArray> jsonMap = new TreeMap<String, JSONArray>();
        // Map to store Individual Folder Data Values
        Map<String, String> folderDataMap = new TreeMap<String, String>();
        // List of the folder data maps
        ArrayList<Map<String, String>> lstFolderData = new ArrayList<Map<String, String>>();

        // Set folder paths for environment
        // retrieve system properties and folder codes for file upload
        try {
            String tenantRoot = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
            // get base path from property
            String basePath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
            // The root is base path, tenant prefix and a slash; for example base "/data/" and
            // prefix "t1" give "/data/t1/".
            rootPath = new StringBuilder(basePath).append(tenantRoot).append('/').toString();
        } catch (VermilionFatalException rootPathEx) {
            log.error("Root Path not found, please check that ROOT_DATA_PATH is defined", rootPathEx);
        }

        try {
            // These five paths are joined to the root exactly as stored, without adding a trailing
            // slash, unlike the custom paths built in getRealFolderPaths.
            strPicturesPath = mCache.getString(tid, "PICTURE_UPLOAD_PATH");

            strBulletsPath = mCache.getString(tid, "BULLET_UPLOAD_PATH");
            strRawPath = mCache.getString(tid, "RAW_COMPONENT_UPLOAD_PATH");
            strTemplatePath = mCache.getString(tid, "TEMPLATE_UPLOAD_PATH");
            strMarkerPath = mCache.getString(tid, "MARKER_UPLOAD_PATH");

        } catch (VermilionNonFatalException filePathEx) {
            log.error("Could not retrieve system file file paths " + 15003, filePathEx);
        }
        for (PropertyData propData : managedFolderList) {
            // A new map per folder keeps each entry separate in the list.
            folderDataMap = new HashMap<String, String>();
            folderCode = propData.getCodeCD();
            folderDesc = propData.getDescription();

            if (folderCode.equals(ManagedFilesHelper.PICTURES)) {
                folderDataMap.put(KEY_PATH, rootPath + strPicturesPath);
            } else if (folderCode.equals(ManagedFilesHelper.BULLETS)) {
                folderDataMap.put(KEY_PATH, rootPath + strBulletsPath);
            } else if (folderCode.equals(ManagedFilesHelper.COMPONENTS)) {
                folderDataMap.put(KEY_PATH, rootPath + strRawPath);
            } else if (folderCode.equals(ManagedFilesHelper.TEMPLATES)) {
                folderDataMap.put(KEY_PATH, rootPath + strTemplatePath);
            } else if (folderCode.equals(ManagedFilesHelper.MARKERS)) {
                folderDataMap.put(KEY_PATH, rootPath + strMarkerPath);
            } else if (folderCode.startsWith("FILE_UPLOAD_PATH")) {// Custom
                // folder
                Map<String, String> customPaths = new TreeMap<String, String>(getRealFolderPaths(mCache, tid, rootPath));
                // A custom folder whose property is blank or unreadable is listed without a path
                // key.
                if (customPaths.containsKey(folderCode)) {
                    folderDataMap.put(KEY_PATH, customPaths.get(folderCode));
                }
            }

            // Code and description are set for every folder, even those with no matching path.
            folderDataMap.put(KEY_CODE, folderCode);
            folderDataMap.put(KEY_DESCRIPTION, folderDesc);
            lstFolderData.add(folderDataMap);
        }

        Collections.sort(lstFolderData, new Comparator<Map<String, String>>() {

            @Override
            public int compare(Map<String, String> map1, Map<String, String> map2) {
                // Folders are ordered by description using case-sensitive String order; equal
                // descriptions return 0.
                int compare = map1.get(KEY_DESCRIPTION).compareTo(map2.get(KEY_DESCRIPTION));// sort by DESCRIPTION

                if (compare == 0) {
                    return 0;
                }
                else {
                    return compare;
                }
            }

        });

        // Each map becomes one JSON object with keys "path", "code" and "desc" in the array.
        JSONArray jsonFolderList = new JSONArray(lstFolderData);

        // Create the Main JSON object which is passed back to the jsp page for
        // use with js
        jsonMap.put("folderList", jsonFolderList);
        jsonFolders = new JSONObject(jsonMap);
        return jsonFolders;
    }

    /**
     * Maps each upload path property key to rootPath plus its value with a trailing slash added,
     * skipping keys whose value is null or blank; for example rootPath "/data/t1/" and value
     * "uploads/custom" give "/data/t1/uploads/custom/".
     */
    private Map<String, String> getRealFolderPaths(VRMCacheManager mCache, int tid, String rootPath) {
        String uploadPath = null;
        // A TreeSet orders keys as strings, so "FILE_UPLOAD_PATH10" comes before
        // "FILE_UPLOAD_PATH2"; the order does not affect the lookups.
        TreeSet<String> uploadFileKeys = new TreeSet<String>();
        uploadFileKeys.add("BULLET_UPLOAD_PATH");
        uploadFileKeys.add("DOCUMENT_UPLOAD_PATH");
        uploadFileKeys.add("MARKER_UPLOAD_PATH");
        uploadFileKeys.add("PICTURE_UPLOAD_PATH");
        uploadFileKeys.add("RAW_COMPONENT_UPLOAD_PATH");
        uploadFileKeys.add("TEMPLATE_UPLOAD_PATH");
        // Add in 75 custom ones
        for (int count = 1; count <= 75; count++) {
            uploadFileKeys.add("FILE_UPLOAD_PATH" + count);
        }
        TreeMap<String, String> uploadKeyMap = new TreeMap<String, String>();
        for (String ukey : uploadFileKeys) {
            try {
                uploadPath = mCache.getString(tid, ukey);
                // Whitespace-only values count as blank and are left out of the map.
                if (uploadPath != null && uploadPath.trim().length() > 0) {
                    if (!uploadPath.endsWith("/")) {
                        uploadPath = uploadPath + "/";
                    }
                    uploadKeyMap.put(ukey, rootPath + uploadPath);
                }

            } catch (VermilionNonFatalException e) {
                log.error(("Error retrieving " + ukey + " :" + 15003), e);
            }
        }
        return uploadKeyMap;
    }
}

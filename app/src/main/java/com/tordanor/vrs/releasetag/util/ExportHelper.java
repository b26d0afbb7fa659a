/*
 * Does the work behind each step of an export run for the options given to setOptions, which must
 * be called first: validateTags checks the TAGS against the source's release tag codes, the audit
 * records go to the audit trail, getExportList and getNewTenancyExportList gather the objects to
 * export (with their dependencies when asked for), generateXML writes one XML file per object and
 * its data files under ROOT_FOLDER/BATCH_ID/<folder>, and exportFiles copies the managed files the
 * options name. The static tag helpers build the indented XML text the VRSObject subclasses
 * append, and getQuestionMarksForTags and processRSTXML serve the server DAOs.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.dgs.biz.data.DSTInstanceExportData;
import com.tordanor.vrs.dgs.util.DgsConstants;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.rg.biz.bd.RgBD;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/*
 * ExportHelper
 *   helper class for export
 */
public class ExportHelper extends ExportImportHelper {

    static Log log = LogFactory.getLog(ExportHelper.class);

    private static final String XML_FILE_EXT = ".xml";
    private static final String ZIP_FILE_EXT = ".zip";
    private static final String INDENT = "\t";

    /**
     * Shared by every static method, so one export runs per JVM at a time.
     */
    private static ExportOptions exportOptions = null;

    /**
     * Source VRS version written on every root tag; read once per setOptions.
     */
    private static String vrsVersion = null;

    /**
     * Style codes already resolved by getStyleCode, keyed by style id.
     */
    private static Map<Integer, String> styleCodes = new HashMap<Integer, String>();

    public static void setOptions(ExportOptions options) {
        exportOptions = options;
        vrsVersion = null;
        styleCodes.clear();
    }

    /**
     * Without export system, at least one tag must be given and every tag must be a release tag
     * code of the source tenancy.
     */
    public static void validateTags() throws VermilionFatalException, VermilionNonFatalException {
        if (exportOptions.isExportSystem()) {
            return;
        }
        List<String> tags = exportOptions.getTags();
        if (tags == null || tags.size() == 0) {
            throw new VermilionNonFatalException("No tags specified. Set TAGS or EXPORT_SYSTEM in the control file.", 15001);
        }
        Set<String> releaseTagCodes = CommonBD.getReleaseTagCodes(exportOptions.getTid());
        for (String tag : tags) {
            if (releaseTagCodes == null || !releaseTagCodes.contains(tag)) {
                throw new VermilionNonFatalException("Release tag [" + tag + "] does not exist in tenancy ["
                        + exportOptions.getTenancyCode() + "].", 15001);
            }
        }
    }

    /**
     * Records the start of a run, with the options summarised as Y/N flags. A failure of the audit
     * call is only logged and printed, so the export goes on.
     */
    public static void createExportAuditRecord(ExportOptions options) throws VermilionFatalException {
        String eventDesc = "export system: " + (options.isExportSystem() ? "Y" : "N") + ", " +
                "tags: " + (options.getTagsAsString() == null ? "" : options.getTagsAsString().trim()) + ", " +
                "export dependencies: " + (options.isExportDependencies() ? "Y" : "N") + ", " +
                "export entity data: " + (options.isExportEntityData() ? "Y" : "N") + ", " +
                "export manual data: " + (options.isExportManualData() ? "Y" : "N") + ", " +
                "export obligations: " + (options.isExportObligations() ? "Y" : "N") + ", " +
                "export object permissions: " + (options.isExportObjectPermissions() ? "Y" : "N") + ", " +
                "silent mode: " + (options.isSilentMode() ? "Y" : "N") + ", " +
                "verbose logs: " + (options.isVerboseLogs() ? "Y" : "N");
        createAuditEvent(options, eventDesc, true);
    }

    public static void createExportAuditFinishRecord(String message) throws VermilionFatalException {
        createAuditEvent(exportOptions, message, false);
    }

    private static void createAuditEvent(ExportOptions options, String eventDesc, boolean start) {
        String targetName = "Batch Id : " + options.getBatchId();
        String[] client = getClientHostAndAddress(log);
        try {
            if (start) {
                AuditTrail.exportStartEvent(options.getTid(), options.getAdminId(), client[0], client[1], eventDesc,
                        targetName);
            } else {
                AuditTrail.exportFinishEvent(options.getTid(), options.getAdminId(), client[0], client[1], eventDesc,
                        targetName);
            }
        } catch (Exception ex) {
            String msg = "Error: Creating export " + (start ? "start" : "finish") + " audit record. Message: "
                    + ex.getMessage();
            log.error(msg);
            LoggingHelper.outputConsoleMessage(msg);
        }
    }

    /**
     * Gathers the tagged objects (or all objects for export system) of every type the options ask
     * for, then their dependencies and additional objects when dependencies are exported.
     */
    public static VRSExportList getExportList() throws VermilionFatalException, VermilionNonFatalException {
        VRSObject.resetList();
        VRSExportList exportList = new VRSExportList();

        if (exportOptions.isExportCommonCodes()) {
            exportList.setVRSObjectList("COMMON_CODES", CommonCodesObject.getExportList(exportOptions));
        }
        if (exportOptions.isExportTranslations()) {
            exportList.setVRSObjectList("TRANSLATIONS", TranslationsObject.getExportList(exportOptions));
        }
        if (exportOptions.isExportReleaseTags()) {
            exportList.setVRSObjectList("RELEASE_TAG_CODE", ReleaseTagsObject.getExportList(exportOptions));
        }
        exportList.setVRSObjectList(RoleObject.ROLE_NAME, RoleObject.getExportList(exportOptions));
        exportList.setVRSObjectList(ConnectorObject.CONNECTOR_NAME, ConnectorObject.getExportList(exportOptions));
        exportList.setVRSObjectList(RecordSetObject.RECORDSET_NAME, RecordSetObject.getExportList(exportOptions));
        exportList.setVRSObjectList(DataSourceObject.DATASOURCE_NAME, DataSourceObject.getExportList(exportOptions));
        exportList.setVRSObjectList(EntityObject.ENTITY_NAME, EntityObject.getExportList(exportOptions));
        exportList.setVRSObjectList(StyleObject.STYLE_NAME, StyleObject.getExportList(exportOptions));
        exportList.setVRSObjectList(ComponentObject.COMPONENT_NAME, ComponentObject.getExportList(exportOptions));
        exportList.setVRSObjectList(ReportObject.REPORT_NAME, ReportObject.getExportList(exportOptions));
        exportList.setVRSObjectList(ObligationRulesObject.OBLIGATION_RULE_NAME, ObligationRulesObject.getExportList(exportOptions));
        exportList.setVRSObjectList(ScheduleDefinitionObject.SCHEDULE_NAME, ScheduleDefinitionObject.getExportList(exportOptions));

        addDependencies(exportList);

        return exportList;
    }

    /**
     * For a new tenancy: everything when the whole system is copied, otherwise the common codes
     * and the entities (with their data) only.
     */
    public static VRSExportList getNewTenancyExportList() throws VermilionFatalException, VermilionNonFatalException {
        if (exportOptions.isExportSystem()) {
            return getExportList();
        }
        VRSObject.resetList();
        VRSExportList exportList = new VRSExportList();
        if (exportOptions.isExportCommonCodes()) {
            exportList.setVRSObjectList("COMMON_CODES", CommonCodesObject.getExportList(exportOptions));
        }
        exportList.setVRSObjectList(EntityObject.ENTITY_NAME, EntityObject.getExportList(exportOptions));
        return exportList;
    }

    /**
     * Marks every listed object visited first, so a dependency that is itself listed is not
     * collected twice, then adds each object's dependencies and additional objects.
     */
    private static void addDependencies(VRSExportList exportList) throws VermilionFatalException, VermilionNonFatalException {
        for (String objectName : exportList.getVRSObjectNameList()) {
            List<VRSObject> objects = exportList.getVRSObjects(objectName);
            if (objects != null) {
                for (VRSObject vrsObject : objects) {
                    VRSObject.addToVisitedList(vrsObject);
                }
            }
        }

        for (String objectName : exportList.getVRSObjectNameList()) {
            List<VRSObject> objects = exportList.getVRSObjects(objectName);
            if (objects == null) {
                continue;
            }
            for (VRSObject vrsObject : objects) {
                if (exportOptions.isExportDependencies()) {
                    VRSObjectListWrapper<VRSObject> dependencies = vrsObject.getDependencies();
                    addObjects(exportList, dependencies);
                }
                VRSObjectListWrapper<VRSObject> additionalObjects = vrsObject.getAdditionalObjectsToExport();
                for (VRSObject additionalObject : additionalObjects.getVRSObjectList()) {
                    VRSObject.addToVisitedList(additionalObject);
                    exportList.addVRSObject(additionalObject.getObjectName(), additionalObject);
                    if (exportOptions.isExportDependencies()) {
                        addObjects(exportList, additionalObject.getDependencies());
                    }
                }
            }
        }
    }

    private static void addObjects(VRSExportList exportList, VRSObjectListWrapper<VRSObject> objects) {
        for (VRSObject vrsObject : objects.getVRSObjectList()) {
            exportList.addVRSObject(vrsObject.getObjectName(), vrsObject);
        }
        LoggingHelper.outputMessageList(objects.getMessageList());
        exportList.getWarningsAndErrors().addMessages(objects.getMessageList(), 4);
    }

    /**
     * Writes each object to ROOT_FOLDER/BATCH_ID/<folder>/<system id>.xml and its data rows, if it
     * has any, to ROOT_FOLDER/BATCH_ID/<name>_DATA/<system id>_<n>.xml, NUM_DATA_RECORDS_PER_FILE
     * rows to a file. An object that fails is reported as an error and the others go on.
     */
    public static void generateXML(VRSExportList exportList) throws VermilionFatalException {
        String batchFolder = getBatchFolder();
        int recordsPerFile = exportOptions.getNumberOfDataRecordsPerFile();

        for (String objectName : exportList.getVRSObjectNameList()) {
            List<VRSObject> objects = exportList.getVRSObjects(objectName);
            if (objects == null || objects.size() == 0) {
                continue;
            }
            LoggingHelper.outputConsoleMessage("Exporting " + objects.size() + " "
                    + friendlyObjectTypeName(objectName, objects.size() != 1) + ".");

            String folder = makeFolder(batchFolder, getFolderNameForObjectType(objectName));
            for (VRSObject vrsObject : objects) {
                try {
                    LoggingHelper.debug("Writing " + friendlyObjectTypeName(objectName) + " " + vrsObject.getCode());
                    XMLFileWriter xml = new XMLFileWriter(folder + File.separator + vrsObject.getSystemId() + XML_FILE_EXT);
                    try {
                        vrsObject.writeXML(xml);
                    } finally {
                        xml.close();
                    }
                    writeDataFiles(batchFolder, objectName, vrsObject, recordsPerFile);
                } catch (VermilionNonFatalException ex) {
                    String msg = "Error exporting " + friendlyObjectTypeName(objectName) + " [" + vrsObject.getCode()
                            + "]. Error Message: " + ex.getMessage();
                    vrsObject.setExportErrorMessage(msg);
                    LoggingHelper.outputConsoleErrorMessage(msg);
                    exportList.getWarningsAndErrors().addErrorMessage(msg);
                } finally {
                    vrsObject.releaseLargeObjects();
                }
            }
        }
    }

    private static void writeDataFiles(String batchFolder, String objectName, VRSObject vrsObject, int recordsPerFile)
            throws VermilionNonFatalException, VermilionFatalException {
        String dataFolder = null;
        int startingAtIndex = 0;
        int fileNumber = 1;
        int written;
        do {
            if (dataFolder == null) {
                dataFolder = batchFolder + File.separator + getFolderNameForObjectType(objectName + DATA_NAME);
                new File(dataFolder).mkdirs();
            }
            String fileName = dataFolder + File.separator + vrsObject.getSystemId() + "_" + fileNumber + XML_FILE_EXT;
            XMLFileWriter xml = new XMLFileWriter(fileName, 64 * 1024);
            try {
                written = vrsObject.writeDataXML(xml, startingAtIndex, recordsPerFile);
            } finally {
                xml.close();
            }
            if (written == 0) {
                // Nothing (more) to write: the file opened for it holds only the declaration.
                new File(fileName).delete();
            }
            startingAtIndex += written;
            fileNumber++;
        } while (written > 0 && written >= recordsPerFile);
        if (dataFolder != null) {
            String[] files = new File(dataFolder).list();
            if (files != null && files.length == 0) {
                new File(dataFolder).delete();
            }
        }
    }

    /**
     * Copies the managed files the options ask for, each folder as one zip file under
     * ROOT_FOLDER/BATCH_ID/<folder>, and the WRS VBA macro file under VBA_MACROS.
     */
    public static void exportFiles(ExportOptions options) throws VermilionFatalException {
        if (options.isExportImportedFiles()) {
            exportZippedFolder(options, IMPORTED_IMAGES_FILES);
            exportZippedFolder(options, IMPORTED_TEMPLATES_FILES);
        }
        if (options.isExportCustomCode()) {
            exportZippedFolder(options, CUSTOM_CLASSES);
        }
        if (options.isExportCustomPropertyFiles()) {
            exportZippedFolder(options, CUSTOM_PROPERTIES);
            exportZippedFolder(options, CUSTOM_CONFIG_PROPERTY_FILES);
            exportZippedFolder(options, EMAIL_TEMPLATES);
        }
        if (options.isExportUserDictionaries()) {
            exportZippedFolder(options, USER_DICTIONARIES);
        }
        if (options.isExportCustomImportedFiles()) {
            exportZippedFolder(options, CUSTOM_UPLOADS);
        }
        if (options.isExportVBAMacros()) {
            LoggingHelper.outputConsoleMessage("Exporting " + VBA_MACROS_FILE + ".");
            try {
                byte[] macro = CoreBD.getWRSMacro(options.getTid());
                if (macro == null || macro.length == 0) {
                    LoggingHelper.outputConsoleWarnMessage("No " + VBA_MACROS_FILE + " found.");
                } else {
                    String folder = makeFolder(getBatchFolder(), VBA_MACROS);
                    writeFile(folder + File.separator + VBA_MACROS_FILE_NAME, macro);
                }
            } catch (VermilionNonFatalException ex) {
                LoggingHelper.outputConsoleErrorMessage("Error exporting " + VBA_MACROS_FILE + ". Error Message: " + ex.getMessage());
            }
        }
    }

    private static void exportZippedFolder(ExportOptions options, String folderName) throws VermilionFatalException {
        LoggingHelper.outputConsoleMessage("Exporting " + friendlyObjectTypeName(folderName) + ".");
        try {
            byte[] zipContents = CoreBD.getZippedFolder(options.getTid(), folderName);
            if (zipContents == null || zipContents.length == 0) {
                LoggingHelper.outputConsoleMessage("No " + friendlyObjectTypeName(folderName) + " found.");
                return;
            }
            String folder = makeFolder(getBatchFolder(), folderName);
            writeFile(folder + File.separator + folderName + ZIP_FILE_EXT, zipContents);
        } catch (VermilionNonFatalException ex) {
            LoggingHelper.outputConsoleErrorMessage("Error exporting " + friendlyObjectTypeName(folderName)
                    + ". Error Message: " + ex.getMessage());
        }
    }

    private static void writeFile(String fileName, byte[] contents) throws VermilionFatalException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            out.write(contents);
        } catch (IOException e) {
            String err = "Error writing file " + fileName + " Error Msg : " + e.getMessage();
            log.error(err);
            throw new VermilionFatalException(err, VermilionMessages.RELEASE_TAG_EXPORT_ERROR);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    log.warn("Couldn't close file " + fileName);
                }
            }
        }
    }

    private static String getBatchFolder() {
        return exportOptions.getRootFolder() + File.separator + exportOptions.getBatchId();
    }

    private static String makeFolder(String parent, String name) {
        File folder = new File(parent, name);
        folder.mkdirs();
        return folder.getPath();
    }

    // ----------------------------------------------------------------------------------------------------------------
    // XML tag helpers
    // ----------------------------------------------------------------------------------------------------------------

    private static String indent(int level) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < level; i++) {
            sb.append(INDENT);
        }
        return sb.toString();
    }

    public static String getXMLTag(String name, String value, int level) {
        return getXMLTag(name, value, level, null, true);
    }

    public static String getXMLTag(String name, int value, int level) {
        return getXMLTag(name, Integer.toString(value), level, null, true);
    }

    public static String getXMLTag(String name, long value, int level) {
        return getXMLTag(name, Long.toString(value), level, null, true);
    }

    /**
     * Flags are written as 1 or 0, as they are stored.
     */
    public static String getXMLTag(String name, boolean value, int level) {
        return getXMLTag(name, value ? "1" : "0", level, null, true);
    }

    public static String getXMLTag(String name, int value, int level, String attributes) {
        return getXMLTag(name, Integer.toString(value), level, attributes, true);
    }

    /**
     * A null value is written as an empty element with NULL="true", which the import reads back as
     * null. With escape false the value goes in as it is, e.g. XML to be read back as the first
     * child of an unzip="true" element.
     */
    public static String getXMLTag(String name, String value, int level, String attributes, boolean escape) {
        StringBuilder sb = new StringBuilder(indent(level));
        sb.append('<').append(name);
        if (attributes != null && attributes.length() > 0) {
            sb.append(' ').append(attributes);
        }
        if (value == null) {
            sb.append(" NULL=\"true\"/>\n");
        } else {
            sb.append('>');
            sb.append(escape ? XMLUtils.escapeXML(value) : value);
            sb.append("</").append(name).append(">\n");
        }
        return sb.toString();
    }

    public static String getXMLStartTag(String name, int level) {
        return indent(level) + "<" + name + ">\n";
    }

    public static String getXMLEndTag(String name, int level) {
        return indent(level) + "</" + name + ">\n";
    }

    public static String getXMLStartTagWithVRSVersion(String name, int level)
            throws VermilionNonFatalException, VermilionFatalException {
        return getXMLStartTagWithVRSVersion(name, level, XML_TYPE_DEFINITION, null);
    }

    public static String getXMLStartTagWithVRSVersion(String name, int level, String xmlType)
            throws VermilionNonFatalException, VermilionFatalException {
        return getXMLStartTagWithVRSVersion(name, level, xmlType, null);
    }

    /**
     * The root tag of an export file: the import reads its version, type and default_language
     * attributes.
     */
    public static String getXMLStartTagWithVRSVersion(String name, int level, String xmlType, String attributes)
            throws VermilionNonFatalException, VermilionFatalException {
        if (vrsVersion == null) {
            vrsVersion = RgBD.getVRSVersion(exportOptions.getTid());
        }
        StringBuilder sb = new StringBuilder(indent(level));
        sb.append('<').append(name);
        sb.append(" version=\"").append(XMLUtils.escapeXML(vrsVersion == null ? "" : vrsVersion)).append('"');
        sb.append(" type=\"").append(xmlType).append('"');
        if (attributes != null && attributes.length() > 0) {
            sb.append(' ').append(attributes);
        }
        sb.append(">\n");
        return sb.toString();
    }

    public static String getTenancyCode() {
        return exportOptions.getTenancyCode();
    }

    /**
     * The code under which a referenced style is exported: a default style keeps its code, any
     * other style is exported as COMP_STYLE_<code>_<id>, as StyleObject does. No reference (id 0
     * or less) keeps the code given.
     */
    public static String getStyleCode(int styleId, String styleCode)
            throws VermilionNonFatalException, VermilionFatalException {
        if (styleId <= 0) {
            return styleCode;
        }
        String exportCode = styleCodes.get(styleId);
        if (exportCode == null) {
            StyleDefnInfoListData styleData = ReportDefinitionBD.getStyleDetails(exportOptions.getTid(), styleId,
                    exportOptions.isUnzipXMLData());
            String code = styleData.getMStyleData().getStrStyleDefnCode();
            if (styleData.getMStyleData().getIDefltStyleFlag() != 0) {
                exportCode = code;
            } else {
                exportCode = "COMP_STYLE_" + code + "_" + styleData.getMStyleData().getStrStyleDefnID();
            }
            styleCodes.put(styleId, exportCode);
        }
        return exportCode;
    }

    /**
     * One "?" per tag, comma separated, for an IN clause whose values are bound one by one.
     */
    public static String getQuestionMarksForTags(List<String> tags) {
        StringBuilder sb = new StringBuilder();
        if (tags != null) {
            for (int i = 0; i < tags.size(); i++) {
                if (i > 0) {
                    sb.append(",");
                }
                sb.append("?");
            }
        }
        return sb.toString();
    }

    /**
     * Makes DST instance XML independent of the source's ids: each field's id attribute becomes its
     * system column name, and in additional-entity fields (entityId~rows~entityId~rows...) each
     * entity id becomes the entity code. Invalid control characters are removed first. The result
     * is the root element alone when it is to be embedded in the export file (decompressBlob),
     * otherwise the whole document as text.
     */
    public static String processRSTXML(int tid, DSTInstanceExportData instData, String xml,
            Map<Integer, String> fieldIdToNameMappings, Map<Integer, String> entityIdToNameMappings,
            boolean decompressBlob) throws VermilionFatalException {
        if (xml == null || xml.trim().length() == 0) {
            return xml;
        }
        xml = XMLUtils.removeInvalidControlCharactersFromManualDataXML(xml, instData.getDstId(),
                instData.getDataInstanceId());
        try {
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(new StringReader(xml));

            Iterator<?> dsts = doc.getRootElement().getChildren("DST").iterator();
            while (dsts.hasNext()) {
                Element dst = (Element) dsts.next();
                Iterator<?> rows = dst.getChildren("Rw").iterator();
                while (rows.hasNext()) {
                    Element row = (Element) rows.next();
                    Iterator<?> fields = row.getChildren("Fd").iterator();
                    while (fields.hasNext()) {
                        Element field = (Element) fields.next();
                        int fieldId = VRMUtility.convertToInt(field.getAttributeValue("id"), 0);
                        String fieldName = fieldIdToNameMappings.get(fieldId);
                        if (fieldName == null) {
                            log.warn(VRMUtility.getTenancyPrefix(tid) + "No field definition for field id [" + fieldId
                                    + "] of DST [" + instData.getDstCode() + "] instance ["
                                    + instData.getDataInstanceId() + "]");
                        } else {
                            field.setAttribute("id", fieldName);
                        }
                        if (VRMUtility.convertToInt(field.getAttributeValue("typ"), 0) == DgsConstants.ADD_ENTITY_FIELD) {
                            field.setText(mapEntityIds(field.getText(), entityIdToNameMappings));
                        }
                    }
                }
            }

            XMLOutputter outputter = new XMLOutputter();
            return decompressBlob ? outputter.outputString(doc.getRootElement()) : outputter.outputString(doc);
        } catch (Exception e) {
            String msg = VRMUtility.getTenancyPrefix(tid) + "Error processing XML of DST [" + instData.getDstCode()
                    + "] instance [" + instData.getDataInstanceId() + "]. Error Message: " + e.getMessage();
            log.error(msg);
            throw new VermilionFatalException(msg, VermilionMessages.RELEASE_TAG_EXPORT_ERROR);
        }
    }

    /**
     * In "12~a|5^b|7~30~c|9" the tokens 12 and 30 are entity ids; each is replaced by its code.
     */
    private static String mapEntityIds(String value, Map<Integer, String> entityIdToNameMappings) {
        if (value == null || value.indexOf('~') < 0) {
            return value;
        }
        String[] tokens = value.split("~", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tokens.length; i++) {
            if (i > 0) {
                sb.append('~');
            }
            String token = tokens[i];
            if (i % 2 == 0) {
                String entityCode = entityIdToNameMappings.get(VRMUtility.convertToInt(token, 0));
                if (entityCode != null) {
                    token = entityCode;
                }
            }
            sb.append(token);
        }
        return sb.toString();
    }
}

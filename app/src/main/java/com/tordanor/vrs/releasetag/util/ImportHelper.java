/*
 * Carries out the work behind each phase of an import for one ImportOptions instance. runImport
 * walks the XML files of the batch folder and turns each file's elements into rows keyed by table
 * name. It hands each file's map to CommonBD to load into staging. runValidation and
 * processStagingData then ask CommonBD to check and apply the staged data, the latter stage by
 * stage in the order of the IMPORT_ constants. unzipExportedFiles and uploadVBAMacroFile push
 * files from the same batch folder to the server. Problems are returned as MessageList entries
 * rather than thrown, and auditFinishMessage collects stage summaries between the audit start and
 * finish records.
 */
package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.util.AuditTrail;
import com.tordanor.vrs.rg.biz.bd.RgBD;

import java.io.File;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * Every method reads the options given to the constructor, except createImportAuditStartRecord,
 * which uses its argument.
 */
public class ImportHelper extends ExportImportHelper
{
    static Log log = LogFactory.getLog(ImportHelper.class);
    
    // Suffix stripped from definition node names to get the table name
    private static final String DEFINITION_SUFFIX = "_DEFINITION";
    
    /**
     * The values 0 to 18 are both the stage ids passed to CommonBD.processStagingData and the
     * order in which those stages run; a stage outside this range is skipped unless the loop bound
     * in processStagingData changes.
     */
    public static final int IMPORT_COMMON_CODES = 0;
    public static final int IMPORT_RELEASE_TAG_CODES = 1;
    public static final int IMPORT_ROLES = 2;
    public static final int IMPORT_ENTITY_DEFINITION_CHAIN = 3;
    public static final int IMPORT_ENTITY_DATA_CHAIN = 4;
    public static final int IMPORT_CONNECTORS = 5;
    public static final int IMPORT_RECORDSETS = 6;
    public static final int IMPORT_DATA_SOURCE_CHAIN = 7;
    public static final int IMPORT_ENTITY_SYNC_AND_FILTER_DS = 8;
    public static final int IMPORT_MANUAL_DATA = 9;
    public static final int IMPORT_FILTER_DATA = 10;
    public static final int IMPORT_STYLES = 11;
    public static final int IMPORT_COMPONENT = 12;
    public static final int IMPORT_REPORTS = 13;
    public static final int IMPORT_DATA_SOURCE_PREVIEW_FIELDS = 14;
    public static final int IMPORT_OBLIGATIONS = 15;
    public static final int IMPORT_SCHEDULE_DEFINITIONS = 16;
    public static final int IMPORT_OBLIGATIONS_RULES = 17;
    public static final int IMPORT_TRANSLATIONS = 18;

    
    /**
     * Reset by createImportAuditStartRecord, appended to by each stage of processStagingData, and
     * read by createImportAuditFinishRecord.
     */
    String auditFinishMessage = "";
    
    private ImportOptions importOptions;    

    /**
     * The same instance has to be used from the audit start through the audit finish for
     * auditFinishMessage to carry the stage summaries over.
     */
    public ImportHelper(ImportOptions importOptions)
    {
    	this.importOptions = importOptions;
    }
    
    /**
     * Records the start of a run, with the options summarised as Y/N flags. If the local host
     * cannot be resolved, the host name and address stay empty. A failure of the audit call itself
     * is only logged and printed, so the import goes on.
     */
    public void createImportAuditStartRecord(ImportOptions importOptions) throws VermilionFatalException
    {
        int tid = importOptions.getTid();
        int userId = importOptions.getAdminId();
        auditFinishMessage = "";
        
        String clientHost = "";
        String clientIPAddress = "";
        String eventDesc = "trial run: " + (importOptions.isTrialRun()?"Y":"N") + ", " + 
        		"replace default data: " + (importOptions.isReplaceDefaultData()?"Y":"N") + ", " + 
        		"replace obligations: " + (importOptions.isReplaceObligations()?"Y":"N") + ", " + 
        		"default report owner: " + importOptions.getDefaultUserForMissingReportOwners() + ", " +
        		"convert repeating schedules to manual: " + (importOptions.isConvertRepeatingSchedulesToManual() ? "Y" : "N") + ", " +
        		"overwrite files on import: " + (importOptions.isOverwriteFilesOnImport() ? "Y" : "N") + ", " +
        		"silent mode: " + (importOptions.isSilentMode() ? "Y" : "N") + ", " +
        		"verbose logs: " + (importOptions.isVerboseLogs() ? "Y" : "N");
        
		String targetName = "Batch Id : " + importOptions.getBatchId();
        
		try
		{
			// Name and address of the machine running the import, stored with the audit event.
			InetAddress localHost = InetAddress.getLocalHost();
			clientHost = localHost.getHostName();
			clientIPAddress = localHost.getHostAddress();
		} 
		catch (Exception ex)
		{
            log.error("Error retriving host address. " + ex.getMessage());
		}

		try
		{
			AuditTrail.importStartEvent(tid, userId, clientHost,
					clientIPAddress, eventDesc, targetName);
		} 
		catch (Exception ex)
		{
			String msg = "Error: Creating import start audit record. Message: " + ex.getMessage();
			log.error(msg);
			LoggingHelper.outputConsoleMessage(msg);
		}
    }
    
    /**
     * Works like the start record: the event text is the caller's message followed by the
     * collected stage summaries, and an audit failure is logged and printed rather than thrown.
     */
    public void createImportAuditFinishRecord(String message) throws VermilionFatalException
    {
        int tid = importOptions.getTid();
        int userId = importOptions.getAdminId();
        
        String clientHost = "";
        String clientIPAddress = "";
        // Drops one leading comma from the collected summaries: ",a,b" becomes "a,b", giving for
        // example "Import finished successfully with no warnings. a,b".
        String eventDesc = message + ". " + (auditFinishMessage.startsWith(",")?auditFinishMessage.substring(1):auditFinishMessage);
		String targetName = "Batch Id : " + importOptions.getBatchId();

		try
		{
			InetAddress localHost = InetAddress.getLocalHost();
			clientHost = localHost.getHostName();
			clientIPAddress = localHost.getHostAddress();
		} 
		catch (Exception ex)
		{
            log.error("Error retriving host address. " + ex.getMessage());
		}

		try
		{
			AuditTrail.importFinishEvent(tid, userId, clientHost,
					clientIPAddress, eventDesc, targetName);
		} 
		catch (Exception ex)
		{
			String msg = "Error: Creating import finish audit record. Message: " + ex.getMessage();
			log.error(msg);
			LoggingHelper.outputConsoleMessage(msg);
		}        
    }

    /**
     * Run import
     * 
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public MessageList runImport() throws VermilionFatalException,
            VermilionNonFatalException
    {
        // Every problem is collected here. The method only returns early for a missing root folder
        // or an empty batch folder, and a failure in one file never stops the others.
        MessageList messageList = new MessageList();
        
        try
        {
            LoggingHelper.info("Cleaning staging tables.");
            // A cleaning failure is recorded as an error but loading still goes on, so Import will
            // stop before validation.
            clean();
        }
        catch (Exception exception)
        {
            String errMsg = "Error cleaning staging tables. Error Message "
                    + exception.getMessage();
            LoggingHelper.outputConsoleErrorMessage(errMsg);
            messageList.addErrorMessage(errMsg);
        }

        // Get the root folder
        String rootFolder = importOptions.getRootFolder();

        // Validate the root directory
        File rootFolderDir = new File(rootFolder);
        if (!rootFolderDir.isDirectory())
        {
            String msg = "Invalid ROOT_FOLDER directory [" + rootFolder
                    + "] specified. ";
            LoggingHelper.outputConsoleErrorMessage(msg);
            messageList.addErrorMessage(msg);
            return messageList;
        }
        
        List<File> list = new ArrayList<File>();

        // Get list of xml files
        String rootFolderAndBatch = importOptions.getRootFolder()
                + System.getProperty("file.separator")
                + importOptions.getBatchId();
        
        // Collects the XML files under ROOT_FOLDER/<batch id> into list.
        FileUtils.getListOfXMLFilesInDir(rootFolderAndBatch, list);

        // If there are no xml files to process
        if (list == null || list.size() == 0)
        {
            String msg = "Couldn't find any xml files in directory " +
            		" [" + rootFolderAndBatch + "].";
            LoggingHelper.outputConsoleErrorMessage(msg);
            messageList.addErrorMessage(msg);
            return messageList;
        }
        
        // Rebuilt for each file below, so it only ever holds one file's rows.
        Map<String, List<List<ColumnNameValue>>> tableNameColumnListMap = null;
        
        // Get the current VRS Version from the db
        String targetVRSVersion = RgBD.getVRSVersion(importOptions.getTid());
        // Get the target tenancy's default language
        String targetDefaultLanguage = RgBD.getDefaultLanguage(importOptions.getTid());

        // Holds the folder of the previous file so the progress line prints once per folder; this
        // needs the files of one folder to sit next to each other in the list.
        String prevFolderName = "";

        for (File file : list)
        {
            try
            {
                //Log when processing shifts from one folder to another. 
            	String fileName = file.getAbsolutePath();
                // Takes the name of the file's parent folder. For /r/B1/ROLES/a.xml, endIndex
                // points at the separator before a.xml, beginIndex at the one before ROLES, and
                // folderName is ROLES.
                int endIndex = fileName.lastIndexOf(System.getProperty("file.separator"));
                int beginIndex = fileName.lastIndexOf(System.getProperty("file.separator"), endIndex - 1);
                String folderName = fileName.substring(beginIndex + 1, endIndex);
                if(!folderName.equals(prevFolderName))
                {
                    LoggingHelper.debug("");
                    LoggingHelper.outputConsoleMessage("Processing " + ExportHelper.friendlyObjectTypeName(folderName) + ".");
                    prevFolderName = folderName;
                }

                String xmlFileName = file.getAbsolutePath();
                LoggingHelper.debug("Processing file [" + xmlFileName + "].");

                Document doc = XMLUtils.parseXML(xmlFileName);
                
                // A file that cannot be parsed counts as an error, but the remaining files are
                // still loaded.
                if (doc == null)
                {
                    messageList.addErrorMessage("File [" + xmlFileName + "] could not be parsed.");
                    continue;
                }
                else
                {
                	// Create hashmap to be created for each table name/batch/columns
                	tableNameColumnListMap = new HashMap<String, List<List<ColumnNameValue>>>();

                	// Get the vrs version attribute from the file
                    String fileVersion = doc.getRootElement().getAttributeValue("version");
                    
                    // Get the xml type attribute from the file
                    String xmlType = doc.getRootElement().getAttributeValue("type");
                     
                    // Get the default language attribute from the file
                    String defaultLanguage = doc.getRootElement().getAttributeValue("default_language");
                    
                    // Check for a default language mismatch
                    if("data".equals(xmlType) && defaultLanguage != null && !defaultLanguage.equals(targetDefaultLanguage))
                    {
                        // Data files whose default_language differs from the target tenancy's are
                        // skipped entirely with a warning; definition files and data files without
                        // the attribute go on.
                        String warn = 
                        		"Default language mismatch processing file [" + xmlFileName + "]. " +
                        		"Default language = [" + defaultLanguage + "]" + 
                        		" Target Default Language = [" + targetDefaultLanguage + "] " +
                        		"Translations will NOT be imported."; 
                        LoggingHelper.outputConsoleMessage(warn);
                        messageList.addWarnMessage(warn);
                        continue;
                    }

                    // Check for a version mismatch
                    if(fileVersion != null && targetVRSVersion != null && !fileVersion.equalsIgnoreCase(targetVRSVersion))
                    {
                        // A version mismatch only warns, and the file is still loaded.
                        String warn = "VRS version mismatch processing file [" + xmlFileName + "]. " +
                                      "File version = [" + fileVersion + "]" + 
                                      " Target VRS Version = [" + targetVRSVersion + "]"; 
                        LoggingHelper.outputConsoleMessage(warn);
                        messageList.addWarnMessage(warn);
                    }
                    
                     // A null xmlType means element type attribute not found  
                     if(xmlType == null)
                     {
                    	 // Thrown here and caught at the bottom of the loop, so a bad type becomes
                    	 // an error for this file only.
                    	 throw new VermilionFatalException("Invalid xml file. XML attribute type not found in [" + xmlFileName + "].", 80001);
                     }
                     // Unrecognized xmlType value is specified. 
                     if(!xmlType.equals("definition") && !xmlType.equals("data"))
                     {
                    	 throw new VermilionFatalException("Invalid xml file. Unknown XML type attribute [" + xmlType + "] " +
                    	 		"specified in [" + xmlFileName + "].", 80001);
                     }
                         
                     // XPath positions are 1-based. Rows start under the first root child, or
                     // under the second in a definition file, where the first child is the
                     // definition itself.
                     int startNode = 1;
                     
                     // In definition files the definition node is the first element
                     if(xmlType.equals("definition"))
                     {
                        // Get the single definition node   
                        Element definitionNode = (Element) XPath.selectSingleNode(doc, "/*/*[1]");
                        if (definitionNode == null)
                        {
                            throw new VermilionFatalException("Invalid xml file. No definition xml found in [" + xmlFileName + "].", 80001);
                        }
                        
                        // Put all this objects data into the map
                        List<ColumnNameValue> definitionChildren = XMLUtils.getAllChildren(definitionNode);
                        // The definition node yields one row, keyed by the name from
                        // getDefinitionNodeName.
                        updateTableNameColumnListMap(tableNameColumnListMap, definitionChildren, getDefinitionNodeName(definitionNode.getName()));
                        
                        
                        // Set start to 2 so data processing skips over the definition node
                        startNode = 2;
                     }
                     
                     // Get a list of all data nodes
                     List<ColumnNameValue> rootChildren = XMLUtils.getAllChildren(doc.getRootElement());
                     // The outer loop runs i from startNode up to the child count inclusive, so
                     // with 3 root children in a definition file it visits children 2 and 3.
                     int noOfNodes = rootChildren.size() - 1;
                     
                     // Loop through the nodes from startNode up to noOfNodes + 1
                     for (int i = startNode; i <= noOfNodes + 1; i++)
                     {
                        // Get the sibling element
                        Element nodeDefinitionSibling = (Element) XPath.selectSingleNode(doc, "/*/*[" + i + "]");
                        List<ColumnNameValue> nodeDefinitionSiblingChildren = XMLUtils.getAllChildren(nodeDefinitionSibling);
                        int size = nodeDefinitionSiblingChildren.size();
                        
                        // For each sibling, get node below it
                        for (int j = 1; j <= size; j++)
                        {
                            // Each grandchild element is one row, and its element name is used as
                            // the table name.
                            Element node = (Element) XPath.selectSingleNode(doc, "/*/*[" + i + "]" + "/*[" + j + "]");
                            List<ColumnNameValue> children = XMLUtils.getAllChildren(node);
                            updateTableNameColumnListMap(tableNameColumnListMap, children, node.getName());
                        }
                     }                   

                    try
                    {
                        LoggingHelper.debug("Loading file [" + xmlFileName + "] into staging tables.");
                        // Each file is sent to staging on its own with a fresh map, so a load
                        // failure only affects that file's rows.
                        CommonBD.releaseTagsImport(importOptions, tableNameColumnListMap);
                    }
                    catch (Exception exception)
                    {
                        String errMsg = "Error loading file [" + xmlFileName
                                + "] into staging tables. Error Message : "
                                + exception.getMessage();
                        LoggingHelper.outputConsoleErrorMessage(errMsg);
                        messageList.addErrorMessage(errMsg);
                    }
                }
            }
            catch (Exception exception)
            {
                // Catches XPath failures, the fatal exceptions thrown above and anything else
                // raised while reading this file, then moves on to the next file.
                String errMsg = "Error processing file [" + file.getAbsolutePath()
                        + "]. Error Message : " + exception.getMessage();
                LoggingHelper.outputConsoleErrorMessage(errMsg);
                messageList.addErrorMessage(errMsg);
            }
        }

        return messageList;
    }
    
    public MessageList unzipExportedFiles() throws VermilionFatalException,
    	VermilionNonFatalException
    {
        // Problems with single zip files are added as warnings, never errors, so they do not
        // change Import's error count or outcome.
        MessageList messageList = new MessageList();
    	
    	LoggingHelper.outputConsoleMessage("Unzipping exported files.");

    	List<File> list = new ArrayList<File>();
    	
        // Get list of zip files
        String rootFolderAndBatch = importOptions.getRootFolder()
                + System.getProperty("file.separator")
                + importOptions.getBatchId();
        
        FileUtils.getListOfZipFilesInDir(rootFolderAndBatch, list);
    	
        // If there are no zip files to process
        if (list == null || list.size() == 0)
        {
        	// Having no zip files is reported on the console but adds no message to the returned
        	// list.
        	LoggingHelper.outputConsoleMessage("No zip files found in directory " +
        		" [" + rootFolderAndBatch + "]");
            return messageList;
        }
        
        for (File file : list)
        {
            try
            {
                messageList.addInfoMessage("Unzipping file [" + file.getName() + "] onto server.");
                byte[] zipContents = FileUtils.readFileToByteArray(file);
                
                // An empty file gives a warning. Other files are sent to the server with the
                // overwrite flag from the options.
                if (zipContents == null || zipContents.length == 0)
                    messageList.addWarnMessage("Error processing file [" + file.getAbsolutePath()
                        + "]. File empty");
                else
                    CoreBD.importZippedFolder(importOptions.getTid(), zipContents, importOptions.isOverwriteFilesOnImport());
            }
            catch (Exception exception)
            {
            	messageList.addWarnMessage("Error processing file [" + file.getAbsolutePath()
                    + "]. Error Message : " + exception.getMessage());
            }
        }
        
        LoggingHelper.outputMessageList(messageList);
        
        return messageList;
    }
    
    public MessageList uploadVBAMacroFile() throws VermilionFatalException,
    		VermilionNonFatalException
    {
        String rootFolderAndBatch = importOptions.getRootFolder() + System.getProperty("file.separator")
    			+ importOptions.getBatchId();

    	// The macro is looked for at ROOT_FOLDER/<batch id>/VBA_MACROS/WRSMacro.xls.
    	String vbaMacroFilePath = rootFolderAndBatch 
                + System.getProperty("file.separator")
                + "VBA_MACROS"
                + System.getProperty("file.separator")
                + "WRSMacro.xls";
    		
    	MessageList messageList = new MessageList();
    	log.debug("vbaMacroFilePath=" + vbaMacroFilePath);

    	File vbaMacroFile = new File(vbaMacroFilePath);
    	byte[] fileAsBytes;

    	// A missing or unreadable macro file is not reported, and an empty list comes back.
    	if (vbaMacroFile.isFile() && vbaMacroFile.canRead())
    	{
            fileAsBytes = FileUtils.readFileToByteArray(vbaMacroFile);
            messageList.addInfoMessage("Uploading WRS VBA macro file onto the wrs server(s).");
            // The list returned to the caller is the one from the server call.
            messageList = CoreBD.putWRSMacro(importOptions.getTid(), fileAsBytes);
            LoggingHelper.outputMessageList(messageList);
    	}
    	
    	return messageList;
    }

    public void clean() throws VermilionFatalException,
            VermilionNonFatalException
    {
    	// Empties the staging area for these options; runImport calls this before loading any
    	// file.
    	CommonBD.releaseTagsCleanStagingArea(importOptions);
    }
    
    public MessageList runValidation() throws VermilionFatalException,
            VermilionNonFatalException
    {
        LoggingHelper.debug("");
        LoggingHelper.outputConsoleMessage("Validating loaded staging data.");
        
        // Validation runs in CommonBD against the staged rows; its messages, errors included, are
        // printed and returned for Import to count.
        MessageList messageList = CommonBD.releaseTagsValidation(importOptions);
        
        // Dump out the list of messages with any validation errors
        LoggingHelper.outputMessageList(messageList);
        
        return messageList;
    }
    
    public MessageList processStagingData() throws VermilionFatalException,
    		VermilionNonFatalException
    {
        MessageList warningsAndErrors = new MessageList();

        // Stages run in order from IMPORT_COMMON_CODES to IMPORT_TRANSLATIONS, and the first stage
        // reporting an error ends the loop. For example, an error in roles (2) means entity
        // definitions (3) and every later stage are not applied.
        for (int importIndex = IMPORT_COMMON_CODES; importIndex <= IMPORT_TRANSLATIONS; importIndex++)
        {
            LoggingHelper.outputConsoleMessage("Importing " + getImportDescription(importIndex));
            MessageList messageList = CommonBD.processStagingData(importOptions, importIndex);
            warningsAndErrors.addMessages(messageList, 4);
            // Each stage's summary is appended for the audit finish record, including the summary
            // of a stage that failed.
            auditFinishMessage += LoggingHelper.getSummaryMessages(messageList);
            LoggingHelper.outputMessageList(messageList);
            // A null list from a stage counts as no errors.
            int errorCount = (messageList == null ? 0 : messageList.getErrorCount());
            if (errorCount > 0) break;
        }
        
        return warningsAndErrors;
    }

    private String getDefinitionNodeName(String nodeName)
    {
        // The four listed names come back unchanged in their original case. Any other name ending
        // in _DEFINITION, in any case, is upper-cased and cut before the suffix, so
        // entity_definition becomes ENTITY. Other names pass through as given.
        if(    !nodeName.toUpperCase().equals("STYLE_DEFINITION") 
            && !nodeName.toUpperCase().equals("COMPONENT_DEFINITION") 
            && !nodeName.toUpperCase().equals("REPORT_DEFINITION")
            && !nodeName.toUpperCase().equals("SCHEDULE_DEFINITION"))
        {
            if(nodeName != null && nodeName.toUpperCase().endsWith(DEFINITION_SUFFIX))
            {
                nodeName = nodeName.toUpperCase().split(DEFINITION_SUFFIX)[0];
            }
        }
        return nodeName;
    }
    
    /**
     * Appends one row for tableName to the map, ignoring null or empty column lists and a null
     * table name. The list passed in is changed: a BATCH_ID column holding the options' batch id
     * is added to it, so each staged row carries its batch.
     */
    private void updateTableNameColumnListMap(Map<String, List<List<ColumnNameValue>>> map, List<ColumnNameValue> columnList, String tableName)
    {
    	// If the columnlist is populated map it to the the tablename
        if (columnList != null && columnList.size() > 0 && tableName != null)
        {
        	// Need to add the batch id to the columnlist for each table
            columnList.add(new ColumnNameValue("BATCH_ID", importOptions.getBatchId(), true, false, false));
            
        	// Rows for the same table within a file build up in one list, in document order.
        	List<List<ColumnNameValue>> existingList = map.get(tableName);

        	// If there is an existing list use that to add columnlist too
            if(existingList != null && existingList.size() != 0)
            {
            	existingList.add(columnList);
            	// Replace the current list of column data associated with this map key(tablename)
                map.put(tableName, existingList);
            }
            // else create the list
            else
            {
            	List<List<ColumnNameValue>> newList = new ArrayList<List<ColumnNameValue>>();
            	newList.add(columnList);
                map.put(tableName, newList);
            }
        }
    }
    
    public static String getImportDescription(int importObjectType)
    {
        // Turns a stage id into the name printed before the stage runs; an id outside 0 to 18
        // gives "Import object type " followed by the number.
        String description = "Import object type " + importObjectType;

        switch (importObjectType)
        {
            case IMPORT_COMMON_CODES:
                description = "common codes";
                break;
            case IMPORT_RELEASE_TAG_CODES:
                description = "release tag codes";
                break;
            case IMPORT_ROLES:
                description = "roles";
                break;
            case IMPORT_ENTITY_DEFINITION_CHAIN:
                description = "entity definitions";
                break;
            case IMPORT_ENTITY_DATA_CHAIN:
                description = "entity data";
                break;
            case IMPORT_CONNECTORS:
                description = "connectors";
                break;
            case IMPORT_RECORDSETS:
                description = "record sets";
                break;
            case IMPORT_DATA_SOURCE_CHAIN:
                description = "data sources";
                break;
            case IMPORT_ENTITY_SYNC_AND_FILTER_DS:
                description = "entity sync and filter data sources";
                break;
            case IMPORT_MANUAL_DATA:
                description = "manual data source data";
                break;
            case IMPORT_FILTER_DATA:
                description = "filter data source data";
                break;
            case IMPORT_STYLES:
                description = "styles";
                break;
            case IMPORT_COMPONENT:
                description = "components";
                break;
            case IMPORT_REPORTS:
                description = "reports";
                break;
            case IMPORT_DATA_SOURCE_PREVIEW_FIELDS:
                description = "data source preview fields";
                break;
            case IMPORT_OBLIGATIONS:
                description = "obligations";
                break;
            case IMPORT_SCHEDULE_DEFINITIONS:
                description = "schedule definitions";
                break;
            case IMPORT_OBLIGATIONS_RULES:
                description = "obligation rules";
                break;
            case IMPORT_TRANSLATIONS:
                description = "translations";
                break;
        }

        return description;
    }

    public void outputPostImportMessages()
    {
    	// Dump the list of messages that need reporting after 
    	// all components are processed.
    	LoggingHelper.outputMessageList(LoggingHelper.getPostImportMessageList());
    }
}

/*
 * Stages a release-tag export into the target tenancy and records the run in the audit trail. The
 * XML files under ROOT_FOLDER/batch-id are read one at a time, each into a map from table name to
 * rows, and each map is loaded into the staging tables through CommonBD. Validation and per-stage
 * processing of that staged data are also handed to CommonBD. Other steps unzip exported zip files
 * and upload the VBA macro workbook. All methods read the options given to the constructor, and
 * auditFinishMessage carries the stage summaries from processStagingData into the finish audit
 * record, so processing must run before that record is written.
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

public class ImportHelper extends ExportImportHelper {

	static Log log = LogFactory.getLog(ImportHelper.class);

	/**
	 * Suffix removed by getDefinitionNodeName to turn a definition element name into a table name.
	 */
	private static final String DEFINITION_SUFFIX = "_DEFINITION";

	/**
	 * Stage indices 0 to 18, which processStagingData passes to CommonBD in ascending order. The
	 * loop there stops at IMPORT_TRANSLATIONS, so a new stage only runs if the values stay
	 * contiguous and the new one becomes the highest.
	 */
	public static final int IMPORT_COMMON_CODES =0;
	public static final int IMPORT_RELEASE_TAG_CODES=1;
	public static final int IMPORT_ROLES=2;
	public static final int IMPORT_ENTITY_DEFINITION_CHAIN=3;
	public static final int IMPORT_ENTITY_DATA_CHAIN=4;
	public static final int IMPORT_CONNECTORS=5;
	public static final int IMPORT_RECORDSETS=6; 
	public static final int IMPORT_DATA_SOURCE_CHAIN=7;
	public static final int IMPORT_ENTITY_SYNC_AND_FILTER_DS=8;
	public static final int IMPORT_MANUAL_DATA=9;
	public static final int IMPORT_FILTER_DATA=10;
	public static final int IMPORT_STYLES=11;
	public static final int IMPORT_COMPONENT=12;
	public static final int IMPORT_REPORTS=13;
	public static final int IMPORT_DATA_SOURCE_PREVIEW_FIELDS=14;
	public static final int IMPORT_OBLIGATIONS=15;
	public static final int IMPORT_SCHEDULE_DEFINITIONS=16;
	public static final int IMPORT_OBLIGATIONS_RULES=17;
	public static final int IMPORT_TRANSLATIONS=18;

	/**
	 * Stage summaries built up by processStagingData. createImportAuditStartRecord clears it and
	 * createImportAuditFinishRecord reads it, so it is shared state across calls on one instance.
	 */
	String auditFinishMessage = "";
	
	/**
	 * Options for the whole run, such as tenancy, admin user, root folder, batch id and flags.
	 * Only createImportAuditStartRecord takes its options as a parameter instead of using this
	 * field.
	 */
	private ImportOptions importOptions;
	
	public ImportHelper(ImportOptions importOptions) {
		
		super();
		this.importOptions = importOptions;

	}

    /**
     * Writes the import-start audit event, describing the chosen options as Y/N flags. Host lookup
     * and audit failures are only logged, so the import goes on without a start record. It also
     * resets auditFinishMessage so summaries from an earlier run on this instance are not carried
     * over.
     */
    public void createImportAuditStartRecord(ImportOptions importOptions) throws VermilionFatalException {
    		
    	int tid = importOptions.getTid();
    	int userId = importOptions.getAdminId();
    	auditFinishMessage = "";
    	String clientHost = "";
    	String clientIPAddress ="";
    	// Each flag is rendered as Y or N, for example "trial run: N, replace default data: Y,
    	// ...".
    	String eventDesc = "trial run: "+
    						(importOptions.isTrialRun()?"Y":"N")+
    						", replace default data: "+
    						(importOptions.isReplaceDefaultData()?"Y":"N")+
    						", replace obligations: "+
    						(importOptions.isReplaceObligations()?"Y":"N")+
    						", default report owner: "+
    						importOptions.getDefaultUserForMissingReportOwners()+
							", convert repeating schedules to manual: "+
							(importOptions.isConvertRepeatingSchedulesToManual()?"Y":"N") +
							", overwrite files on import: "+
							(importOptions.isOverwriteFilesOnImport()?"Y":"N") +", silent mode: "+
							(importOptions.isSilentMode()?"Y":"N") +", verbose logs: "+
							(importOptions.isVerboseLogs()?"Y":"N");

    	String targetName = "Batch Id : "+importOptions.getBatchId();
    	
    	// Get hostname
    	try {
    	
    		// If the lookup fails, host name and IP stay as empty strings in the audit record.
    		InetAddress localHost = InetAddress.getLocalHost();
			clientHost = localHost.getHostName();
			clientIPAddress = localHost.getHostAddress();
			
    	} 
    	catch (Exception ex)
    		{
    			log.error("Error retriving host address. "+ex.getMessage());
    		}
	    // Output the event
		try {
	        AuditTrail.importStartEvent(tid, userId, clientHost, clientIPAddress, eventDesc,targetName);
		} catch (Exception ex) {

			String msg = "Error: Creating import start audit record. Message: "+ex.getMessage();
			log.error(msg);
			LoggingHelper.outputConsoleMessage(msg);
			
		}
        
    }


    /**
     * Writes the import-finish audit event: the caller's message, then the collected stage
     * summaries without their leading comma. For example, "Done" with auditFinishMessage ",a,b"
     * gives "Done. a,b". As with the start record, failures are logged, not thrown.
     */
    public void createImportAuditFinishRecord(String message) throws VermilionFatalException {
    	
    	int tid = importOptions.getTid();
    	int userId = importOptions.getAdminId();
        
    	String clientHost = "";
    	String clientIPAddress ="";
    	String eventDesc = message + ". "+(auditFinishMessage.startsWith(",")?auditFinishMessage.substring(1):auditFinishMessage);
    	String targetName = "Batch Id : "+importOptions.getBatchId();
    	
    	// Get hostname
    	try {
    	
    		InetAddress localHost = InetAddress.getLocalHost();
			clientHost = localHost.getHostName();
			clientIPAddress = localHost.getHostAddress();
			
    	} 
    	catch (Exception ex)
    		{
    			log.error("Error retriving host address. "+ex.getMessage());
    		}
	    // Output the event
		try {
			
	        AuditTrail.importFinishEvent(tid, userId, clientHost, clientIPAddress, eventDesc,targetName);
	        
		} 
		catch (Exception ex) {
			
			String msg = "Error: Creating import finish audit record. Message: "+ex.getMessage();
			log.error(msg);
			LoggingHelper.outputConsoleMessage(msg);
			
		}
        
    }
    
    /**
     * Loads every XML file of the batch into the staging tables and returns the collected errors
     * and warnings. A failure in one file is recorded and the next file is still processed, so
     * callers must inspect the returned list. Only an invalid root folder or an empty file list
     * ends the run early.
     */
    public MessageList runImport() throws VermilionFatalException, VermilionNonFatalException {


        MessageList messageList = new MessageList();

        try
        {
        	LoggingHelper.info("Cleaning staging tables.");
        	// Staging is cleared first so rows from an earlier batch are not loaded together with
        	// this one. A failure here is only recorded and the import continues.
        	clean();
        }
        catch(Exception exception)
        {
        	String errMsg ="Error cleaning staging tables. Error Message "+exception.getMessage();
        	LoggingHelper.outputConsoleErrorMessage(errMsg);
        	messageList.addErrorMessage(errMsg);
        }
        
        String rootFolder = importOptions.getRootFolder();
        File rootFolderDir = new File(rootFolder);
        
        // Only the root folder is checked here. A missing batch subfolder shows up below as an
        // empty file list.
        if (!rootFolderDir.isDirectory()) {
        	
        	String msg = "Invalid ROOT_FOLDER directory ["+rootFolder+"] specified. ";
        	LoggingHelper.outputConsoleErrorMessage(msg);
        	messageList.addErrorMessage(msg);
        	return messageList;
        	
        }
        	
        
    	List<File> list = new ArrayList<File>();

    	// Build list of XML files starting from ROOT\batch-id
    	String rootFolderAndBatch = importOptions.getRootFolder()  + System.getProperty("file.separator") + importOptions.getBatchId();  
    	FileUtils.getListOfXMLFilesInDir(rootFolderAndBatch, list);

        
        if (list == null || list.size() == 0)
        {
        	String msg = "Couldn't find any xml files in directory  ["+rootFolderAndBatch+"].";
        	LoggingHelper.outputConsoleErrorMessage(msg);
    	    messageList.addErrorMessage(msg);
            return messageList;
        }
        else
        {
        	// process all the xml files
        	Map<String, List<List<ColumnNameValue>>> tableNameColumnListMap = null;
            List<ColumnNameValue> definitionChildren = null;
            List<ColumnNameValue> children = null;
            String xmlType = null;
            
            // VRS version and default language of the target
            String targetVRSVersion = (RgBD.getVRSVersion(importOptions.getTid())); 
            String targetDefaultLanguage = (RgBD.getDefaultLanguage(importOptions.getTid()));
            
            String prevFolderName = "";
            
            for (File file : list) 
            {
            	
            	try
	            {
            		String fileName = file.getAbsolutePath();
            		
            		// The parent folder name is the text between the last two separators. For
            		// example, ".../batch/ROLES/r.xml" gives "ROLES".
            		int endIndex=  fileName.lastIndexOf(System.getProperty("file.separator"));
            		int beginIndex = fileName.lastIndexOf(System.getProperty("file.separator"),endIndex - 1);

            		String folderName = fileName.substring(beginIndex + 1,endIndex);

            		// A heading is printed whenever the folder changes, so files of one folder
            		// must follow each other in the list or the heading repeats.
            		if (!folderName.equals(prevFolderName))
            		{
            	        LoggingHelper.debug("");

            			LoggingHelper.outputConsoleMessage("Processing "+ExportHelper.friendlyObjectTypeName(folderName)+".");
            			prevFolderName = folderName;
            		}
            		
            		String xmlFileName = file.getAbsolutePath();
            		
			        LoggingHelper.debug("Processing file ["+xmlFileName+"].");
            		
			        Document doc = XMLUtils.parseXML(xmlFileName);

            		// An unparseable file is reported as an error and skipped.
            		if (doc==null) {
			        	messageList.addErrorMessage("File ["+xmlFileName+"] could not be parsed.");
            			continue;
            		}
            		
                    // A fresh map per file means each file is loaded into staging on its own.
                    tableNameColumnListMap = new HashMap<String, List<List<ColumnNameValue>>>();

                    // VRS version of the file
	                String fileVersion = doc.getRootElement().getAttributeValue("version");
	                xmlType = doc.getRootElement().getAttributeValue("type");
	                String defaultLanguage = doc.getRootElement().getAttributeValue("default_language");
	                
	                // default_language is only checked for data files;
	                // a mismatching data file is skipped entirely
	                if ("data".equals(xmlType) && 
	                		  null != defaultLanguage &&
	                		  !defaultLanguage.equals(targetDefaultLanguage)
	                		){

	                	String warn = "Default language mismatch processing file ["+xmlFileName+"]. "+
               			     "Default language = ["+defaultLanguage+"]"+
	                	     " Target Default Language = ["+targetDefaultLanguage+"] Translations will NOT be imported.";

	                	LoggingHelper.outputConsoleMessage(warn);
	                	messageList.addWarnMessage(warn);
	                	continue;
	                }else{
		                // A version mismatch only warns and the file is still imported. The
		                // comparison ignores case and is skipped when either version is null. The
		                // language check above is case-sensitive.
		                if (null != fileVersion &&
		                    null != targetVRSVersion &&
			                !fileVersion.equalsIgnoreCase(targetVRSVersion)){
		                	String warn = "VRS version mismatch processing file ["+xmlFileName+"]. "+
		                			     "File version = ["+fileVersion+"]"+
			                	         " Target VRS Version = ["+targetVRSVersion+"]";
		                	LoggingHelper.outputConsoleMessage(warn);
		                	messageList.addWarnMessage(warn);		                				                	
		                }	                	
	                }
	                	                
	                // These exceptions are caught by the per-file handler below, so a bad type
	                // attribute becomes an error for that file, not an aborted run.
	                if (xmlType == null)
	                	throw new VermilionFatalException("Invalid xml file. XML attribute type not found in ["+xmlFileName+"].",80001);
	                else if (!xmlType.equals("definition") && !xmlType.equals("data"))
	                    throw new VermilionFatalException("Invalid xml file. Unknown XML type attribute ["+xmlType+"] specified in ["+xmlFileName+"].",80001);

	                // XPath positions are 1-based. In a definition file the first child of the
	                // root is the definition node, handled above, so row groups start at the
	                // second child.
	                int startNode = 1;
	                if (xmlType.equals("definition") )
	                {
	                	// Selects the first child element of the root.
	                	Element definitionNode = (Element)(XPath.selectSingleNode(doc, "/*/*[1]"));
	                    if (definitionNode == null)
	                        throw new VermilionFatalException("Invalid xml file. No definition xml found in ["+xmlFileName+"].",80001);
	                    definitionChildren = XMLUtils.getAllChildren(definitionNode);
	                    // Definition fields go into their own table, named by
	                    // getDefinitionNodeName.
	                    updateTableNameColumnListMap(tableNameColumnListMap,definitionChildren, getDefinitionNodeName(definitionNode.getName()));
	                    startNode = 2;
	                }

	                List<ColumnNameValue> rootChildren = XMLUtils.getAllChildren(doc.getRootElement());
	                
	                // The loop runs i from startNode up to rootChildren.size(). For a definition
	                // file whose root has 3 children, i takes the values 2 and 3.
	                int noOfNodes = rootChildren.size()-1;
	                
	                for (int i =startNode;i<=noOfNodes+1;i++){

	                    // Each root child is a group, and each of its children is one row stored
	                    // under the row element's name.
	                    Element nodeDefinitionSibling = (Element)(XPath.selectSingleNode(doc, "/*/*["+i+"]"));
	                    List<ColumnNameValue> nodeDefinitionSiblingChildren = XMLUtils.getAllChildren(nodeDefinitionSibling);
	                    int size = nodeDefinitionSiblingChildren.size();
	                    for (int j =1;j<=size;j++){
		                    Element node = (Element)(XPath.selectSingleNode(doc, "/*/*["+i+"]/*["+j+"]"));
		                    children= XMLUtils.getAllChildren(node);
		                    updateTableNameColumnListMap(tableNameColumnListMap, children,node.getName());
	                    }
                    }
    
	                try {
	                	LoggingHelper.debug("Loading file ["+xmlFileName+"] into staging tables.");
	                    // A failed load is recorded against this file and the loop moves to the
	                    // next one.
	                    CommonBD.releaseTagsImport(importOptions,tableNameColumnListMap);
	                }
	                catch(Exception exception)
	                {
	                	String errMsg = "Error loading file ["+xmlFileName+"] into staging tables. Error Message : "+exception.getMessage();
	                	LoggingHelper.outputConsoleErrorMessage(errMsg);
	                	messageList.addErrorMessage(errMsg);
	                }
	            }
	            catch(Exception exception)
	            {
	            	String errMsg = "Error processing file ["+file.getAbsolutePath()+"]. Error Message : "+exception.getMessage();
	            	LoggingHelper.outputConsoleErrorMessage(errMsg);
	            	messageList.addErrorMessage(errMsg);
	            }
            }
        }
        return messageList;
    }

    /**
     * Sends each zip file of the batch folder to the server through CoreBD.importZippedFolder,
     * using the overwrite-files option. Empty files and failures are recorded as warnings, never
     * errors, and the remaining files are still sent. With no zip files, an empty list is
     * returned.
     */
    public MessageList unzipExportedFiles() throws VermilionFatalException, VermilionNonFatalException {
    	
    	MessageList messageList = new MessageList();
    	
    	LoggingHelper.outputConsoleMessage("Unzipping exported files.");
    
    	List<File> list = new ArrayList<File>();
    	
    	String rootFolderAndBatch = importOptions.getRootFolder()  + System.getProperty("file.separator") + importOptions.getBatchId();

    	FileUtils.getListOfZipFilesInDir(rootFolderAndBatch, list);
    	if(list == null || list.size() ==0){
    		
    		LoggingHelper.outputConsoleMessage("No zip files found in directory  ["+rootFolderAndBatch+"]");
    		return messageList;
    		
    	}else{
    		for (File file : list) 
            {
    			
            	try
	            {	
            		messageList.addInfoMessage("Unzipping file ["+file.getName()+"] onto server.");
					byte[] zipContents = FileUtils.readFileToByteArray(file);	
		    		if(zipContents == null || zipContents.length == 0){
		    			messageList.addWarnMessage("Error processing file ["+file.getAbsolutePath()+"]. File empty");
		    			continue;
		    		}else{
		    			CoreBD.importZippedFolder(importOptions.getTid(), zipContents, importOptions.isOverwriteFilesOnImport());
		    			
		    		}
	            	
	            }
	            catch(Exception exception)
	            {
	            	messageList.addWarnMessage("Error processing file ["+file.getAbsolutePath()+"]. Error Message : "+exception.getMessage());
	            }
    		}
    		   			
	        LoggingHelper.outputMessageList(messageList);
    	    return messageList;
    		
    	}    	
    }
    
    /**
     * Uploads ROOT_FOLDER/batch-id/VBA_MACROS/WRSMacro.xls through CoreBD.putWRSMacro. If the file
     * is missing or unreadable, an empty list is returned and nothing is reported.
     */
    public MessageList uploadVBAMacroFile() throws VermilionFatalException, VermilionNonFatalException {
    	    	
    	String rootFolderAndBatch = importOptions.getRootFolder()  + System.getProperty("file.separator") + importOptions.getBatchId();
    	String vbaMacroFilePath = rootFolderAndBatch + System.getProperty("file.separator") + "VBA_MACROS" + System.getProperty("file.separator") + "WRSMacro.xls";
    	
    	MessageList messageList = new MessageList();
    	
        log.debug("vbaMacroFilePath="+vbaMacroFilePath);    	

    	File vbaMacroFile = new File(vbaMacroFilePath);
    	
    	// if exists and readable
    	if(vbaMacroFile.isFile() && vbaMacroFile.canRead()) 
        {
			byte[] fileAsBytes = FileUtils.readFileToByteArray(vbaMacroFile);
			
        	messageList.addInfoMessage("Uploading WRS VBA macro file onto the wrs server(s).");

			// The list is replaced by the server's result, so the info message added just before
			// is dropped.
			messageList = CoreBD.putWRSMacro(importOptions.getTid(),fileAsBytes);
       		
    		LoggingHelper.outputMessageList(messageList);
        }
    	
    	return messageList;
    }

    /**
     * Removes this batch's staging data through CommonBD. runImport calls it before loading.
     */
    public void clean() throws VermilionFatalException, VermilionNonFatalException {

        CommonBD.releaseTagsCleanStagingArea(importOptions);
    }

    /**
     * Checks the loaded staging data on the server, prints the findings and returns them.
     */
    public MessageList runValidation() throws VermilionFatalException, VermilionNonFatalException
    {
    	LoggingHelper.debug("");
    	LoggingHelper.outputConsoleMessage("Validating loaded staging data.");
    	MessageList messageList =  CommonBD.releaseTagsValidation(importOptions);
	    LoggingHelper.outputMessageList(messageList);
        return messageList;
    }
    
    /**
     * Runs each import stage on the server in index order and merges all their messages into one
     * list. Each stage's summary is appended to auditFinishMessage. The loop stops after the first
     * stage that reports errors, so later stages are not processed.
     */
    public MessageList processStagingData() throws VermilionFatalException, VermilionNonFatalException
    {
    	MessageList warningsAndErrors = new MessageList();

        for (int importIndex = 0; importIndex<=IMPORT_TRANSLATIONS;importIndex++)
        {
            
            MessageList messageList = null; 
            messageList = CommonBD.processStagingData(importOptions, importIndex);

            warningsAndErrors.addMessages(messageList, 4);

            auditFinishMessage = auditFinishMessage + LoggingHelper.getSummaryMessages(messageList);

            // Only stages that returned messages print an "Importing ..." heading.
            if (messageList!=null && 
            	messageList.getMessageList().size() > 0)
            {
            	
	            LoggingHelper.outputConsoleMessage("Importing "+getImportDescription(importIndex));
	            LoggingHelper.outputMessageList(messageList);
            
            }
           
            // A null result counts as zero errors and lets the next stage run.
            int errorCount = (messageList == null?0:messageList.getErrorCount());

            if (errorCount > 0) break;
        }
        
        return warningsAndErrors;
    }

    /**
     * Maps a definition element name to a table name. The four names listed are returned
     * unchanged. Any other name ending in _DEFINITION, in any case, is upper-cased and the suffix
     * removed, so "role_definition" gives "ROLE". All other names are returned as given.
     */
    private String getDefinitionNodeName(String nodeName){
    	if(nodeName.toUpperCase().equals("STYLE_DEFINITION") ||
    	   nodeName.toUpperCase().equals("COMPONENT_DEFINITION") ||
    	   nodeName.toUpperCase().equals("REPORT_DEFINITION") || 
    	   nodeName.toUpperCase().equals("SCHEDULE_DEFINITION")
           ) return nodeName; 
    	else if(null != nodeName && nodeName.toUpperCase().endsWith(DEFINITION_SUFFIX)){
    		nodeName = nodeName.toUpperCase().split(DEFINITION_SUFFIX)[0];
    	}
    	return nodeName;
    }
    
    /**
     * Adds one row under its table name, first appending a BATCH_ID column to the row itself, so
     * the caller's list is changed. A null or empty row, or a null table name, is ignored.
     */
    private void updateTableNameColumnListMap(Map<String, List<List<ColumnNameValue>>> map, 
    							              List<ColumnNameValue> columnList, String tableName){
        if (columnList != null && columnList.size()>0 && tableName != null)
        {
            columnList.add(new ColumnNameValue("BATCH_ID", importOptions.getBatchId(), true, false, false));
            
            List<List<ColumnNameValue>> existingList = map.get(tableName);  
            if (null == existingList || existingList.size()==0){
            	
            	List<List<ColumnNameValue>> newList =  new ArrayList<List<ColumnNameValue>>();
                newList.add(columnList);
                
                map.put(tableName, newList);
            }else{
                existingList.add(columnList);
                map.put(tableName, existingList);
            }
        }
    }
        
    /**
     * Returns the text shown for a stage index. An unknown index gives "Import object type N", for
     * example "Import object type 19".
     */
    static public String getImportDescription(int importObjectType)
    {
    	
    	String description = "Import object type "+importObjectType;
    	
    	switch (importObjectType)
    	{
    		case IMPORT_COMMON_CODES :
    			description = "common codes";
    			break;
    		case IMPORT_COMPONENT:
    			description = "components";
    			break;
    		case IMPORT_CONNECTORS:
    			description = "connectors";
    			break;
    		case IMPORT_DATA_SOURCE_CHAIN:
    			description = "data sources";
    			break;
    		case IMPORT_MANUAL_DATA:
    			description = "manual data source data";
    			break;
    		case IMPORT_ENTITY_DATA_CHAIN:
    			description = "entity data";
    			break;
    		case IMPORT_ENTITY_DEFINITION_CHAIN:
    			description = "entity definitions";
    			break;
    		case IMPORT_FILTER_DATA:
    			description = "filter data source data";
    			break;
    		case IMPORT_STYLES:
    			description = "styles";
    			break;
    		case IMPORT_RELEASE_TAG_CODES:
    			description = "release tag codes";
    			break;
    		case IMPORT_REPORTS:
    			description = "reports";
    			break;
    		case IMPORT_ROLES:
    			description = "roles";
    			break;
    		case IMPORT_ENTITY_SYNC_AND_FILTER_DS:
    			description = "entity sync and filter data sources";
    			break;
    		case IMPORT_RECORDSETS:
    			description = "record sets";
    			break;
    		case IMPORT_DATA_SOURCE_PREVIEW_FIELDS:
    			description = "data source preview fields";
    			break;
    		case IMPORT_OBLIGATIONS:
    			description = "obligations";
    			break;
    		case IMPORT_OBLIGATIONS_RULES:
    			description = "obligation rules";
    			break;
    		case IMPORT_SCHEDULE_DEFINITIONS:
    			description = "schedule definitions";
    			break;
    		case IMPORT_TRANSLATIONS:
    			description = "translations";
    			break;
    	}
    	
    	return description;
    }

    /**
     * Prints the post-import messages collected by LoggingHelper.
     */
    public void outputPostImportMessages() {
    	
        LoggingHelper.outputMessageList(LoggingHelper.getPostImportMessageList());
    }    
    
}

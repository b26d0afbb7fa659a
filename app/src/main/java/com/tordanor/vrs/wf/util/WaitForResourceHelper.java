/*
 * Decides whether a workflow task that waits for a resource may go on, returning 2 once the
 * resource is ready and 6 while it must keep waiting. processWaitForResource picks a checker by
 * the task's wait-for type code, and each checker reads its settings from the task's action XML
 * through getActionProperty or getDSTDataFromActionXML. Data checks run a datasource and count its
 * rows and warnings, file checks test existence, size, readability and a sibling ".lock" file,
 * date checks compare the current time with a parsed date, and the move variant copies the found
 * file into another folder and then deletes the source. A managed-file name of the form
 * "description/file" becomes a real path through a static map of import file type codes that is
 * loaded on first use, with numbered FILE_UPLOAD_DESC/FILE_UPLOAD_PATH entries in the local
 * properties file as a fallback. Other helpers build audit trail captions and turn the engine
 * polling interval into seconds.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.biz.data.PropertyData;
import com.tordanor.vrs.common.biz.data.PropertyListData;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.util.ManagedFilesHelper;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.util.DGSProcessor;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.wf.biz.data.TaskData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.sql.Connection;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Helper to process WaitForResource workflow tasks
 */
public class WaitForResourceHelper implements Serializable 
{
    /**
     * One formatter is shared by every DATE check, so a waitForDate value must follow this
     * pattern: day, full month name, four-digit year and 24-hour time with seconds, with a
     * single-digit day accepted unpadded.
     */
    protected static final SimpleDateFormat STD_DATE_FORMATTER = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
    private static final long serialVersionUID = 1L;
    private static Log logManager = LogFactory.getLog(WaitForResourceHelper.class);
    /**
     * Maps "tid_description" to an import file type code and is shared by both managed-path
     * resolvers. Each tenant's rows are loaded once, on that tenant's first lookup, and never
     * reloaded.
     */
    private static Map<String, String> importFileTypeMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Tenants whose import file type rows have been loaded into importFileTypeMap.
     */
    private static Set<Integer> importFileTypeTids = Collections.synchronizedSet(new HashSet<Integer>());
    /**
     * Maps "tid_code" to a wait-for type caption. For example, tid 3 and code DATE give the key
     * "3_DATE". The map is filled once per tenant, from that tenant's config rows, and holds only
     * WF_WAIT_FOR_TYPE rows.
     */
    private static Map<String, String> waitForTypeMap = Collections.synchronizedMap(new HashMap<String, String>());
    /**
     * Tenants whose wait-for type rows have been loaded into waitForTypeMap.
     */
    private static Set<Integer> waitForTypeTids = Collections.synchronizedSet(new HashSet<Integer>());
    
    /**
     * Process the WaitForResource task, returning the status
     * 
     * @param tid
     * @param conn
     * @param engineTask
     * @return status 2 when the resource is available, otherwise 6
     * @throws VermilionFatalException 
     */
    public static int processWaitForResource(int tid, Connection conn, 
            TaskData engineTask) throws VermilionFatalException
    {
        // Starts at 6, so USER_ACTION and any unknown code leave the task waiting.
        int status = 6;
        int taskId = engineTask.getCompId();
        String taskDescription = engineTask.getTaskDescription();
        int taskType = engineTask.getTaskType();
        int taskStatus = engineTask.getTaskStatus();
        String waitForTypeCd = engineTask.getWaitForTypeCd();
        logManager.debug("taskDescription = " + taskDescription + " taskType = " +
                taskType+ " taskStatus = " + taskStatus+ " waitForTypeCd = " + waitForTypeCd);
        // The code is compared by calling equals on it, so a task with no wait-for type code
        // throws NullPointerException here rather than reaching the error branch.
        if (waitForTypeCd.equals("DATA"))
        {
            status = WaitForResourceHelper.processWaitForTypeData(tid, conn, engineTask);
        }
        else if (waitForTypeCd.equals("DATA_FILE"))
        {
            status = WaitForResourceHelper.processWaitForTypeDataFile(tid, engineTask);
        }
        else if (waitForTypeCd.equals("DATE"))
        {
            status = WaitForResourceHelper.processWaitForTypeDate(tid, engineTask);
        }
        else if (waitForTypeCd.equals("MANAGED_FILE"))
        {
            status = WaitForResourceHelper.processWaitForTypeManagedFile(tid, engineTask);
        }
        else if (waitForTypeCd.equals("MANAGED_FILE_MOVE"))
        {
            status = WaitForResourceHelper.processWaitForTypeManagedFileMove(tid, engineTask);
        }
        else if (waitForTypeCd.equals("NO_WARNINGS"))
        {
            status = WaitForResourceHelper.processWaitForTypeNoWarnings(tid, conn, engineTask);
        }
        else if (waitForTypeCd.equals("USER_ACTION"))
        {
            // User actions are not checked here; the status stays unchanged
        }
        else
        {
            // An unknown code is only logged. The status stays 6, so the task is polled again
            // rather than failed.
            logManager.error("Invalid wait for resouce type for taskId = " + taskId +
                    " waitForTypeCd = " + waitForTypeCd);
        }
        return status;
    }
    
    /**
     * Process the WaitForResource task type DATA
     * 
     * @param tid
     * @param conn
     * @param engineTask
     * @return status 2 when the resource is available, otherwise 6
     * @throws VermilionFatalException 
     */
    private static int processWaitForTypeData(int tid, Connection conn, 
            TaskData engineTask) throws VermilionFatalException 
    {
        int status = 6;
        int taskId = engineTask.getCompId();
        String taskDescription = engineTask.getTaskDescription();
        int taskType = engineTask.getTaskType();
        int taskStatus = engineTask.getTaskStatus();
        String waitForTypeCd = engineTask.getWaitForTypeCd();
        logManager.info("processWaitForTypeData taskId = " + taskId + " taskDescription = " + taskDescription +
                " taskType = " + taskType+ " taskStatus = " + taskStatus + " waitForTypeCd = " + waitForTypeCd);
        // Declared outside the try so the error message can still report the datasource id when
        // the XML parsed but the fetch failed.
        ViewDataInputListData dstData = null;
        int iNumOfRows = 0;
        try
        {
            // Parsing the action XML also loads the stored datasource definition. The fetched row
            // count is the only part of the result used.
            dstData = WaitForResourceHelper.getDSTDataFromActionXML(tid, engineTask.getAction());
            DSInstanceListData outputInstanceLD = DGSProcessor.getData(tid, conn, dstData);
            iNumOfRows = outputInstanceLD.getDSRows().size();
        }
        catch (Exception e)
        {
            // Every exception, including the fatal one from XML parsing, is logged and swallowed.
            // The row count stays 0, so the task keeps waiting and is tried again on the next
            // poll.
            String msg = "Error when retrieving data from a datasource. Datasource id = " +
            (dstData != null ? dstData.getCompId() : null) + ", " + "WaitForResource Task id = " + taskId + " Desc = " + taskDescription
            + "Error message: " + e.getMessage();
            logManager.error(msg);
        }
        
        // Determine status based on whether data is present
        if (iNumOfRows > 0)
        {
            // Any row at all counts: one row gives 2, while zero rows or a failed fetch leaves 6.
            status = 2;
            // dstData is always set here, because a positive row count can only come after a
            // successful parse.
            logManager.info("Wait for resource data found. Datasource id = [" +
                    dstData.getCompId() + "], Task id = " + taskId);

        }
        return status;
    }
    
    /**
     * Process the WaitForResource task type NO_WARNINGS
     * 
     * @param tid
     * @param conn
     * @param engineTask
     * @return status 2 when the resource is available, otherwise 6
     * @throws VermilionFatalException 
     */
    private static int processWaitForTypeNoWarnings(int tid, Connection conn, TaskData engineTask) 
        throws VermilionFatalException
    {
        int status = 6;
        int taskId = engineTask.getCompId();
        String taskDescription = engineTask.getTaskDescription();
        int taskType = engineTask.getTaskType();
        int taskStatus = engineTask.getTaskStatus();
        String waitForTypeCd = engineTask.getWaitForTypeCd();
        logManager.info("processWaitForTypeNoWarnings taskId = " + taskId + " taskDescription = " + taskDescription +
                " taskType = " + taskType+ " taskStatus = " + taskStatus + " waitForTypeCd = " + waitForTypeCd);
        ViewDataInputListData dstData = null;
        int iNumOfRows = 0;
        // Starting at 0 means a failed fetch is judged by rows alone, and those are also 0 then,
        // so the result stays 6.
        int warningsCount = 0;
        try
        {
            dstData = WaitForResourceHelper.getDSTDataFromActionXML(tid, engineTask.getAction());
            DSInstanceListData outputInstanceLD = DGSProcessor.getData(tid, conn, dstData);
            iNumOfRows = outputInstanceLD.getDSRows().size();
            warningsCount = outputInstanceLD.getWarningMessageCount();
        }
        catch (Exception e)
        {
            String msg = "Error when retrieving data from a datasource. Datasource id = " +
            (dstData != null ? dstData.getCompId() : null) + ", " + "WaitForResource Task id = " + taskId + " Desc = " + taskDescription
            + "Error message: " + e.getMessage();
            logManager.error(msg);
        }
        
        // Determine status based on whether data is present and no warnings are found
        if (iNumOfRows > 0 && warningsCount < 1 )
        {
            // Both conditions must hold. Five rows with no warnings gives 2, while five rows with
            // one warning, or no rows, gives 6.
            status = 2;
            logManager.info("Wait for resource data without warnings found. Datasource id = [" +
                    dstData.getCompId() + "], Task id = " + taskId);
        }
        return status;
    }
    
    /**
     * Process the WaitForResource task type DataFile
     * 
     * @param tid
     * @param engineTask
     * @return status 2 when the resource is available, otherwise 6
     * @throws VermilionFatalException 
     */
    private static int processWaitForTypeDataFile(int tid, TaskData engineTask) 
        throws VermilionFatalException 
    {
        int status = 6;
        int taskId = engineTask.getCompId();
        String taskDescription = engineTask.getTaskDescription();
        int taskType = engineTask.getTaskType();
        int taskStatus = engineTask.getTaskStatus();
        String waitForTypeCd = engineTask.getWaitForTypeCd();
        // The value is used as a plain filesystem path, unlike the managed types, which resolve a
        // description first. If the property is absent, getActionProperty returns null and new
        // File(null) throws NullPointerException.
        String waitFilePath = WaitForResourceHelper.getActionProperty(tid, engineTask, "waitFilePath");
        logManager.info("processWaitForTypeDataFile taskId = " + taskId + " taskDescription = " + taskDescription +
                " taskType = " + taskType+ " taskStatus = " + taskStatus + " waitForTypeCd = " + waitForTypeCd +
                " waitFilePath=" + waitFilePath);
        File waitForResourceFile = new File(waitFilePath);
        
        // Determine status based on whether file is present
        if (waitForResourceFile.exists() && // If file exists
            waitForResourceFile.length() > 0 && // If file is not empty
            waitForResourceFile.canRead()) // If file can be read
        {
            // All three tests must pass, so a file that exists but is still empty keeps the task
            // waiting. No ".lock" sibling is checked for this type.
            status = 2;
            logManager.info("Wait for resource file [" + waitFilePath + "] found." +
                " Task id = " + taskId);

        }
        return status;
    }
    
    /**
     * Get full path for a ManagedFile upload
     * 
     * @param tid
     * @param waitFilePath
     * @param taskDescription
     * @return String
     * @throws VermilionFatalException 
     */
    public static String getFullPathForManagedFile(int tid, String waitFilePath, 
            String taskDescription) throws VermilionFatalException 
    {
        // Passes taskId 0, which makes any error message read "DST" instead of naming a task.
        return WaitForResourceHelper.getFullPathForManagedFile(tid,
                waitFilePath, 0, taskDescription);
    }
    
    /**
     * Get full path for a ManagedFile upload
     * 
     * @param tid
     * @param waitFilePath
     * @param taskId
     * @param taskDescription
     * @return
     * @throws VermilionFatalException 
     */
    public static String getFullPathForManagedFile(int tid, String waitFilePath,
            int taskId, String taskDescription) throws VermilionFatalException 
    {
        // Stays null unless the description resolves, so callers read null as a malformed path or
        // a missing configuration.
        String waitForResourceFilePath = null;
        // The first slash splits "description/file". For example, "Trades/in.csv" gives i = 6,
        // uploadDesc "Trades" and uploadFile "in.csv". Any later slashes stay in the file part.
        int i = waitFilePath.indexOf('/');
        String uploadDesc = "";
        String uploadFile = "";
        // Loaded on each tenant's first use only. If CommonBD fails, that tenant's rows stay empty
        // and later calls rely on the properties fallback.
        if (importFileTypeTids.add(tid))
        {
            try
            {
               // get the data from TBL_VRS_COMMON_CODES table
                PropertyListData mOutput = CommonBD.getConfigData(tid);
                
                // Only IMPORT_FILE_TYPE rows are kept, mapped from description to code. If a
                // description repeats, the last row's code wins.
                for (PropertyData propData : mOutput.getAll())
                {
                    String code = propData.getCodeCD();
                    String desc = propData.getDescription();
                    String type = propData.getTableCD();
                    if (type != null && type.equals("IMPORT_FILE_TYPE"))
                    {
                        importFileTypeMap.put(tid + "_" + desc, code);
                    }
                }
            }
            catch (VermilionNonFatalException e)
            {
                // We're already logging and it's non-fatal
                logManager.error("Error loading import file types from TBL_VRS_COMMON_CODES.");
            }
        }
        // i > 0 rejects a missing slash (-1) and a leading slash (0). Since indexOf never returns
        // the length, a trailing slash passes with an empty file part, and the result is then the
        // folder path alone.
        if (i > 0 && i < waitFilePath.length())
        {
            uploadDesc = waitFilePath.substring(0, i);
            uploadFile = waitFilePath.substring(i+1);
            logManager.debug("uploadDesc=[" + uploadDesc + 
                    "] uploadFile=[" + uploadFile + "]");
            String pathForType = null;
            // A known import file type code takes priority over the numbered property entries.
            String importFileTypeCode = importFileTypeMap.get(tid + "_" + uploadDesc);
            if (importFileTypeCode == null)
            {
                int configNum = 1;
                // Checks FILE_UPLOAD_DESC1, FILE_UPLOAD_DESC2 and so on until one equals the
                // description or a lookup throws or returns null. A match that resolves to a null
                // path lets the scan go on to the next number.
                while (pathForType == null)
                {
                    String uploadConfig = "FILE_UPLOAD_DESC" + configNum;
                    logManager.debug("Check upload config [" + uploadConfig + "].");
                    // loop through the config entries until one matches
                    String strDesc = null;
                    try
                    {
                        strDesc = FilePropertyManager.getProperty(tid, uploadConfig, "/config/VRSLocal.properties");
                    }
                    catch (Exception ex)
                    {
                        // No more description entries
                        break;
                    }
                    if (strDesc == null)
                    {
                        break;
                    }
                    if (strDesc.equals(uploadDesc))
                    {
                        // The path key uses the same number as the matching description. For
                        // example, FILE_UPLOAD_DESC2 = "Trades" resolves through
                        // "FILE_UPLOAD_PATH2".
                        pathForType = ManagedFilesHelper.getPathForFileType(tid, "FILE_UPLOAD_PATH" + configNum);
                    }
                    configNum++;
                }
            }
            else
            {
                pathForType = ManagedFilesHelper.getPathForFileType(tid, importFileTypeCode);
            }
            // Reached when neither the type map nor any numbered entry yields a folder.
            if (pathForType == null)
            {
                String msg = "Configuration not found for file upload with description [" +
                    uploadDesc + "]. " + 
                    (taskId == 0 ? " DST" : " WaitForResource Task id = " + taskId);
                if (taskDescription != null)
                {
                    msg = msg + " Desc = " + taskDescription;
                }
                logManager.error(msg);
            }
            else 
            {
                // No separator is added: the file part is joined directly to whatever
                // getPathForFileType returned.
                waitForResourceFilePath = pathForType + uploadFile;
            }
        }
        else 
        {
            // A malformed path is only logged. The method returns null, and a managed-file check
            // then keeps waiting.
            String msg = "Invalid wait for file path [" + waitFilePath +
                "]. " + 
            (taskId == 0 ? " DST" : " WaitForResource Task id = " + taskId);
            if (taskDescription != null)
            {
                msg = msg + " Desc = " + taskDescription;
            }
            logManager.error(msg);
        }
        return waitForResourceFilePath;
    }
    
    /**
     * Get full path for the folder a ManagedFile is moved to
     * 
     * @param tid
     * @param moveFolder
     * @param taskId
     * @param taskDescription
     * @return
     * @throws VermilionFatalException 
     */
    public static String getFullPathForManagedFileMove(int tid, String moveFolder,
            int taskId, String taskDescription) throws VermilionFatalException 
    {
        // Same load and same map as getFullPathForManagedFile, so whichever of the two runs first
        // for a tenant fills it for both.
        if (importFileTypeTids.add(tid))
        {
            try
            {
               // get the data from TBL_VRS_COMMON_CODES table
                PropertyListData mOutput = CommonBD.getConfigData(tid);
                
                for (PropertyData propData : mOutput.getAll())
                {
                    String code = propData.getCodeCD();
                    String desc = propData.getDescription();
                    String type = propData.getTableCD();
                    if (type != null && type.equals("IMPORT_FILE_TYPE"))
                    {
                        importFileTypeMap.put(tid + "_" + desc, code);
                    }
                }
            }
            catch (VermilionNonFatalException e)
            {
                // We're already logging and it's non-fatal
                logManager.error("Error loading import file types from TBL_VRS_COMMON_CODES.");
            }
        }
        String pathForType = null;
            // Here the argument is a bare description with no "/file" part. The resolved folder
            // itself is returned.
            String importFileTypeCode = importFileTypeMap.get(tid + "_" + moveFolder);
            if (importFileTypeCode == null)
            {
                int configNum = 1;
                // Same numbered-entry scan as for uploads, matching the whole folder description.
                while (pathForType == null)
                {
                    String uploadConfig = "FILE_UPLOAD_DESC" + configNum;
                    logManager.debug("Check upload config [" + uploadConfig + "].");
                    // loop through the config entries until one matches
                    String strDesc = null;
                    try
                    {
                        strDesc = FilePropertyManager.getProperty(tid, uploadConfig, "/config/VRSLocal.properties");
                    }
                    catch (Exception ex)
                    {
                        // No more description entries
                        break;
                    }
                    if (strDesc == null)
                    {
                        break;
                    }
                    if (strDesc.equals(moveFolder))
                    {
                        pathForType = ManagedFilesHelper.getPathForFileType(tid, "FILE_UPLOAD_PATH" + configNum);
                    }
                    configNum++;
                }
            }
            else
            {
                pathForType = ManagedFilesHelper.getPathForFileType(tid, importFileTypeCode);
            }
            // Logs the resolved folder under the label uploadDesc.
            logManager.debug("uploadDesc=[" + pathForType + "]");
            if (pathForType == null)
            {
                String msg = "Configuration not found for file upload with description [" +
                    moveFolder + "]. " + 
                    (taskId == 0 ? " DST" : " WaitForResource Task id = " + taskId);
                if (taskDescription != null)
                {
                    msg = msg + " Desc = " + taskDescription;
                }
                logManager.error(msg);
            }
        // Null when nothing matched. Otherwise it is the configured folder exactly as
        // getPathForFileType returned it.
        return pathForType;
    }
    /**
     * Process the WaitForResource task type ManagedFile file
     * 
     * @param tid
     * @param engineTask
     * @return status 2 when the resource is available, otherwise 6
     * @throws VermilionFatalException 
     */
    private static int processWaitForTypeManagedFile(int tid, TaskData engineTask)
            throws VermilionFatalException 
    {
        int status = 6;
        int taskId = engineTask.getCompId();
        String taskDescription = engineTask.getTaskDescription();
        int taskType = engineTask.getTaskType();
        int taskStatus = engineTask.getTaskStatus();
        String waitForTypeCd = engineTask.getWaitForTypeCd();
        String waitFilePath = WaitForResourceHelper.getActionProperty(tid, engineTask, "waitFilePath");
        logManager.info("processWaitForTypeManagedFile taskDescription = " + taskDescription +
                " taskType = " + taskType+ " taskStatus = " + taskStatus +
                " waitForTypeCd = " + waitForTypeCd + " waitFilePath = " + waitFilePath);
        // Null here means the description did not resolve or the path had no valid slash. Either
        // way the status stays 6, with only the log entry to show why.
        String waitForResourceFilePath = WaitForResourceHelper.getFullPathForManagedFile(tid, 
                waitFilePath, taskId, taskDescription);
        
        if (waitForResourceFilePath != null)
        {
            File waitForResourceFile = new File(waitForResourceFilePath);
            
           // Determine status based on whether file is present
            if (waitForResourceFile.exists() && // If file exists
                waitForResourceFile.length() > 0 && // If file is not empty
                waitForResourceFile.canRead() &&  // If file can be read
                !WaitForResourceHelper.isFileLocked(waitForResourceFilePath)) // If file is not locked
            {
                status = 2;
                logManager.info("Wait for resource file [" + waitForResourceFilePath + "] found.");

            }
        }
        return status;
    }
    
    /**
     * Process the WaitForResource task type ManagedFile file, moving the file once found
     * 
     * @param tid
     * @param engineTask
     * @return status 2 when the resource is available, otherwise 6
     * @throws VermilionFatalException 
     */
    private static int processWaitForTypeManagedFileMove(int tid, TaskData engineTask)
            throws VermilionFatalException 
    {
        int status = 6;
        int taskId = engineTask.getCompId();
        String taskDescription = engineTask.getTaskDescription();
        int taskType = engineTask.getTaskType();
        int taskStatus = engineTask.getTaskStatus();
        String waitForTypeCd = engineTask.getWaitForTypeCd();
        String waitFilePath = WaitForResourceHelper.getActionProperty(tid, engineTask, "waitFilePath");
        // The destination is a folder description that is resolved separately, not a filesystem
        // path.
        String waitFileMoveFolder = getActionProperty(tid, engineTask, "waitFileMoveFolder");
        String waitForResourceFilePath = getFullPathForManagedFile(tid, 
                waitFilePath, taskId, taskDescription);
        
        if (waitForResourceFilePath != null)
        {
            File waitForResourceFile = new File(waitForResourceFilePath);
            // The destination folder is resolved on every poll where the source path resolves,
            // even before the file appears.
            String fileMoveFolderPath = getFullPathForManagedFileMove(tid, 
                waitFileMoveFolder, taskId, taskDescription);
            logManager.info("processWaitForTypeManagedFileMove taskDescription = " + taskDescription +
                " taskType = " + taskType+ " taskStatus = " + taskStatus +
                " waitForTypeCd = " + waitForTypeCd + " waitFilePath = " + waitFilePath +
                " waitFileMoveFolder = " + waitFileMoveFolder);
            try
            {
                // Determine status based on whether file is present
                if (fileMoveFolderPath != null && // If the move folder resolved
                    waitForResourceFile.exists() && // If file exists
                    waitForResourceFile.length() > 0 && // If file is not empty
                    waitForResourceFile.canRead() &&  // If file can be read
                    !WaitForResourceHelper.isFileLocked(waitForResourceFilePath)) // If file is not locked
                {
                    // The move runs before the status changes, so a copy failure throws before the
                    // task is marked available. A retry count of 1 gives the source one extra
                    // half-second look if it has vanished.
                    WaitForResourceHelper.moveFile(waitForResourceFilePath, fileMoveFolderPath, 1);
                    status = 2;
                    logManager.info("Wait for resource file [" + waitForResourceFilePath + "] found.");

                }
            }
            catch (IOException e)
            {
               String msg = "Error moving file [" + waitForResourceFile.getName() + 
                   "] to directory [" + fileMoveFolderPath + 
                   "] for task id " + taskId + ".";
                logManager.error(msg);
                // A failed copy is fatal with code 10 rather than a reason to keep waiting.
                throw new VermilionFatalException(msg, 10);
            }
        }
        return status;
    }
    
    /**
     * Process the WaitForResource task type DATE
     * 
     * @param tid
     * @param engineTask
     * @return status 2 when the resource is available, otherwise 6
     * @throws VermilionFatalException 
     */
    private static int processWaitForTypeDate(int tid, TaskData engineTask) 
            throws VermilionFatalException 
    {
        int status = 6;
        int taskId = engineTask.getCompId();
        String taskDescription = engineTask.getTaskDescription();
        int taskType = engineTask.getTaskType();
        int taskStatus = engineTask.getTaskStatus();
        String waitForTypeCd = engineTask.getWaitForTypeCd();
        // The value must match STD_DATE_FORMATTER, and it is read again on every poll.
        String waitForDate = getActionProperty(tid, engineTask, "waitForDate");
        logManager.debug("processWaitForTypeDate taskDescription = " + taskDescription +
                " taskType = " + taskType+ " taskStatus = " + taskStatus + " waitForTypeCd = " +
                waitForTypeCd + " waitForDate = " + waitForDate);
        
        try
        {
            // Parsed in the JVM default time zone. DateFormat.parse ignores trailing text, and the
            // lenient default rolls out-of-range fields over, so day 32 becomes the first of the
            // next month.
            Date waitForDt = STD_DATE_FORMATTER.parse(waitForDate);
            Date todaysDt = new Date();
            GregorianCalendar waitForDtCal = new GregorianCalendar();
            waitForDtCal.setTime(waitForDt);
            GregorianCalendar todaysCal = new GregorianCalendar();
            todaysCal.setTime(todaysDt);
            // Only a current time strictly before the target keeps waiting, so the exact target
            // instant already gives 2.
            boolean stillWaiting = todaysCal.before(waitForDtCal);
            logManager.debug("stillWaiting=" + stillWaiting + " todaysCal=" + todaysCal + " waitForDtCal=" + waitForDtCal);
            if (!stillWaiting)
            {
                status = 2;
                logManager.info("Wait for resource date [" + waitForDate + "] reached.");

            }
        }
        catch (ParseException pe)
        {
            String msg = "Error parsing wait for date [" + waitForDate + "] for task id " + 
                taskId + ".";
            logManager.error(msg);
            // An unparsable date is fatal with code 10, so the task does not silently wait
            // forever.
            throw new VermilionFatalException(msg, 10);
        }
        return status;
    }
    /**
     * Get an action property from the XML string in action.
     * 
     * @param tid
     * @param engineTask
     * @param propertyName
     * @return
     * @throws VermilionFatalException 
     */
    public static String getActionProperty(int tid, TaskData engineTask, String propertyName) 
            throws VermilionFatalException 
    {
        String actionXml = engineTask.getAction();
        int taskId = engineTask.getCompId();
        String propertyValue = null;
        // A missing or empty action is fatal with code 15051 before any parsing is tried.
        if (actionXml == null || actionXml.length() == 0)
        {
            String msg = "Action for the task " + taskId + " is empty.";
            logManager.error(msg);
            throw new VermilionFatalException(msg, 15051);
        }
        try
        {
            Document document = null;
            Element rootElement = null;
            Element element = null;
            Iterator itrEntities = null;
            Iterator itrDSTID = null;
            SAXBuilder builder = null;
            // The Xerces SAX parser is named by class, so it must be on the classpath. If it is
            // missing, build throws, and the catch below wraps that.
            String saxDriverClass = "org.apache.xerces.parsers.SAXParser";

            builder = new SAXBuilder(saxDriverClass);
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both features are needed, because parameter entities in a DTD are resolved
            // separately from general ones.
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            StringReader reader = new StringReader(actionXml);
            InputSource objInputSource = new InputSource(reader);
            document = builder.build(objInputSource);
            rootElement = document.getRootElement();  
            // Only direct children of the root are searched, and the first child with a matching
            // name wins. JDOM getValue joins the text of all its descendants.
            for(itrDSTID = rootElement.getChildren().iterator(); itrDSTID.hasNext();)
            { 
                element = (Element) itrDSTID.next(); 
                if(element.getName().equals(propertyName))
                {
                    propertyValue = element.getValue();
                    break;
                }
            }
        }
        catch (Exception ex)
        {
            // Any XML or parser failure becomes a fatal error with code 15051, and the underlying
            // exception text is kept in the message.
            String msg = "Error getting property " + propertyName + " from action xml for task id " + 
            taskId + ". Error: " + ex.toString();
            logManager.error(msg);
            throw new VermilionFatalException(msg, 15051);
        }
        // Null when no child has the requested name. Callers get null rather than an exception.
        return propertyValue;
    }
        
    /**
     * Prepares a ViewDataInputListData list from the given action XML 
     * @param tid
     * @param strActionXML XML as a string
     * @return dstData ViewDataInputListData
     * @throws VermilionFatalException 
     */
     public static ViewDataInputListData getDSTDataFromActionXML(int tid, String strActionXML) 
            throws VermilionFatalException 
     {
         try
         {
            Document document = null;
            Element rootElement = null;
            Element element = null;
            Iterator itrEntities = null;
            Iterator itrDSTID = null;
            SAXBuilder builder = null;
            String saxDriverClass = "org.apache.xerces.parsers.SAXParser";

            builder = new SAXBuilder(saxDriverClass);
            // Do not resolve external entities
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            StringReader reader = new StringReader(strActionXML);
            InputSource objInputSource = new InputSource(reader);
            document = builder.build(objInputSource);
            rootElement = document.getRootElement();

            // Walks the root's children in order. Only dstid, dstname and record elements are
            // read, and all others are ignored.
            itrDSTID = rootElement.getChildren().iterator();
            new ReportEntityInstanceListData();
            int iReportDefnID = 0;
            int iEntityID = 0;
            Element child = null;
            List childList = null;
            ViewDataInputListData dstData = new ViewDataInputListData();
            HashMap<String, ViewDataEntityInfo> hmpEntityDetails = new HashMap<String, ViewDataEntityInfo>();
            while (itrDSTID.hasNext())
            {
               element = (Element) itrDSTID.next();
               // A fresh entity info object is made for every child, but only record children
               // store theirs.
               ViewDataEntityInfo getDataEntityInfo = new ViewDataEntityInfo();
                // get the dstid
               if (element.getName().equals("dstid"))
               {
                    // Parsed with Integer.parseInt, so non-numeric text throws and becomes the
                    // fatal error below. If several dstid elements appear, the last one wins.
                    dstData.setCompId(Integer.parseInt(element.getValue()));
               }
                // get the dstName
               if (element.getName().equals("dstname"))
               {
                   dstData.setCompName(element.getValue());
               }
                // Add the getDataEntityInfo parameters to the list
               if (element.getName().equals("record"))
               {
                    // The entityid, fieldid, rowid and keyvalue children of one record fill a
                    // single entity entry.
                    childList = element.getChildren();
                    for (itrEntities = childList.iterator(); itrEntities.hasNext();)
                    {
                        child = (Element) itrEntities.next();
                        // Get the entity id
                        if (child.getName().equals("entityid"))
                        {
                            // iEntityID is declared outside the loop, so a record with no entityid
                            // reuses the previous record's id, and the first such record uses 0.
                            iEntityID = Integer.parseInt(child.getValue());
                        }
                        
                        // Get the fieldid
                        if (child.getName().equals("fieldid"))
                        {
                            getDataEntityInfo.setFieldID(Integer.parseInt(child.getValue()));
                        }
                        // Get the rowid
                        if (child.getName().equals("rowid"))
                        {
                            getDataEntityInfo.setRowID(Integer.parseInt(child.getValue()));
                        }
                        // get the keyvalue
                        if (child.getName().equals("keyvalue"))
                        {
                             getDataEntityInfo.setValue(child.getValue());
                        }
                    }
                    String strEntityID = String.valueOf(iEntityID);
                    // Keyed by the entity id as text, so two records with the same entityid leave
                    // only the later one.
                    hmpEntityDetails.put(strEntityID, getDataEntityInfo);
                    getDataEntityInfo = null;
               }//record
            }//while
            dstData.setSelEntities(hmpEntityDetails);
            // The datasource request runs as the workflow engine user.
            Integer userID = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_WFENGINE);
            dstData.setUserId(userID);
            // Retrieve the remaining properties of DST from Database to execute.
            DSTDefnListData viewDSTListData = DgsBD.basicDstDetails(tid, dstData.getCompId());
            dstData.setSourceType(viewDSTListData.getDataSourceType());
            return dstData;
        }
        catch (Exception e)
        {//Unable to get the DST details from XML
            // Every failure, whether XML, number parsing or lookup, becomes fatal code 10. The
            // DATA and NO_WARNINGS checkers catch it and keep waiting.
            logManager.error("Exception in getDSTDataFromActionXML() method of WaitForResourceHelper: " + e.getMessage(), e);
            throw new VermilionFatalException("Exception in getDSTDataFromActionXML() method of WaitForResourceHelper: " + e.getMessage(), 10);
        }
    }
  
     /**
      * Create a human-readable caption for the audit trail entry displayed by admins
      * 
      * @param tid
      * @param taskId
      * @param engineTask
      * @return
      * @throws VermilionFatalException
      */
     public static String createAuditTrialIdentifier(int tid, int taskId,
                                                     TaskData engineTask)
         throws VermilionFatalException 
     {
         String waitForTypeCd = engineTask.getWaitForTypeCd(); 
         // Loaded once per tenant, with that tenant's tid, from WF_WAIT_FOR_TYPE rows only.
         if (waitForTypeTids.add(tid))
         {
             try
             {
               // get the data from TBL_VRS_COMMON_CODES table
                PropertyListData mOutput = CommonBD.getConfigData(tid);
                
                for (PropertyData propData : mOutput.getAll())
                {
                    String code = propData.getCodeCD();
                    String desc = propData.getDescription();
                    String type = propData.getTableCD();
                    if (type != null && type.equals("WF_WAIT_FOR_TYPE"))
                    {
                        waitForTypeMap.put(tid + "_" + code, desc);
                    }
                }
            }
            catch (VermilionNonFatalException e)
            {
                // We're already logging and it's non-fatal
                logManager.error("Error loading waitFor types from TBL_VRS_COMMON_CODES.");
            }
         }
         // A missing key yields null, which string concatenation below turns into the text "null".
         String ident = waitForTypeMap.get(tid + "_" + waitForTypeCd);
         if (waitForTypeCd.equals("DATA"))
         {
            // Adds the property that names the resource. For example, caption "Data" with dstname
            // "Sales" gives "Data: (Sales)".
            ident = ident + ": (" + getActionProperty(tid, engineTask, "dstname") + ")";
         }
         else if (waitForTypeCd.equals("DATA_FILE"))
         {
            ident = ident + ": (" + getActionProperty(tid, engineTask, "waitFilePath") + ")";
         }
         else if (waitForTypeCd.equals("DATE"))
         {
            ident = ident + ": (" + getActionProperty(tid, engineTask, "waitForDate") + ")";
         }
         else if (waitForTypeCd.equals("MANAGED_FILE"))
         {
             ident = ident + ": (" + getActionProperty(tid, engineTask, "waitFilePath") + ")";
         }
         else if (waitForTypeCd.equals("MANAGED_FILE_MOVE"))
         {
            // Adds both the source path and the target folder description. For example,
            // "Trades/in.csv" moved to "Archive" gives "...: (Trades/in.csv) : Moved to folder
            // (Archive)".
            ident = ident + ": (" + getActionProperty(tid, engineTask, "waitFilePath") + ") : Moved to folder (" +
            getActionProperty(tid, engineTask, "waitFileMoveFolder") + ")";
         }
         else if (waitForTypeCd.equals("NO_WARNINGS"))
         {
            ident = ident + ": (" + getActionProperty(tid, engineTask, "dstname") + ")";
         }
         else if (!waitForTypeCd.equals("USER_ACTION"))
         {
             logManager.error("Invalid wait for resouce type for taskId = " + taskId +
                     " waitForTypeCd = " + waitForTypeCd);
         }
         return ident;
     }
     
     
     /**
      * Create a long description of audit trail entry
      * 
      * @param tid
      * @param taskId
      * @param engineTask
      * @return
      * @throws VermilionFatalException
      */
     public static String createAuditTrialDescription(int tid, int taskId, 
                                                      TaskData engineTask)
         throws VermilionFatalException 
    {
         // If the property is absent, interval stays null and prints as "null". Non-numeric text
         // throws NumberFormatException without being wrapped.
         String interval = WaitForResourceHelper.getActionProperty(tid, engineTask, "waitForIntervalSecs");
         // Zero means "use the engine's own polling interval".
         if (interval != null && Integer.parseInt(interval) == 0)
         {
             interval = String.valueOf(getWfPollingInterval(tid));
         }
         // For example, interval "0" with a configured 45000 ms gives "checking every 45s ".
         String desc = "checking every " + interval + "s ";
         return desc;
    }
    
    /**
     * Reads the engine polling interval in milliseconds and returns it in whole seconds.
     */
    public static int getWfPollingInterval(int tid)
    {
        // Used when neither property can be read or parsed as an integer.
        int wfPollingIntervalMilliSecs = 30000; // Default to half a minute
        try
        {
            // The current property name is tried first. A missing entry or non-numeric text falls
            // through to the older name.
            wfPollingIntervalMilliSecs = Integer.parseInt(FilePropertyManager.getProperty(tid,
                    "WFE_POLLING_INTERVAL", "/config/VRSLocal.properties"));
        }
        catch (Exception e)
        {
            // Try the older property name
            try
            {
                wfPollingIntervalMilliSecs = Integer.parseInt(FilePropertyManager.getProperty(tid,
                   "WFE_TIME_INTERVAL", "/config/VRSLocal.properties"));
              
            }
            catch (Exception e1)
            {
                // Take the default value
                logManager.warn(VRMUtility.getTenancyPrefix(tid)
                        + "Unable to fine the WF enginer polling interval in the local properties. Defaulting to "
                        + wfPollingIntervalMilliSecs);
            }
        }
        // Integer division truncates: 45500 ms gives 45, and anything under 1000 ms gives 0.
        return (wfPollingIntervalMilliSecs / 1000);
    }
    
    /**
     * A lock is shown only by the existence of a sibling file with ".lock" added to the full name,
     * such as "in.csv.lock". Its contents and age are not read.
     */
    private static boolean isFileLocked(String filePath)
    {
        boolean lockFileExists = false;
        String lockFilePath = filePath + ".lock";
        File lockFile = new File(lockFilePath);
        if (lockFile.exists())
        {
           lockFileExists = true;
        }
        return lockFileExists;
    }
    
    /**
     * Move a file by copying and then deleting the original
     * 
     * @param sourceFile
     * @param destFolder
     * @throws IOException
     */
    private static void moveFile(String sourceFile, String destFolder, int retries) 
        throws IOException, VermilionFatalException
    {
        logManager.info("Moving file " + sourceFile + " to " + destFolder);
        File file = new File(sourceFile);  
        File dest = new File(destFolder);  
        // The file keeps its own name inside the destination folder.
        File newFile = new File(dest, file.getName());
        // If the destination is not a writable directory, nothing is copied or deleted and an
        // IOException is raised.
        if (dest.isDirectory() && dest.canWrite())
        {
            copyFile(file, newFile, true, retries);
            // The source is deleted only after copyFile returns without throwing.
            file.delete();
        }
        else
        {
            throw new IOException("Destination is not a writable directory: " + destFolder);
        }
    }
    
    /**
     * Copy a file
     * 
     * @param fromFile
     * @param toFile
     * @param overWrite
     * @throws IOException
     */
    private static void copyFile(File fromFile, File toFile, boolean overWrite, int retries) 
        throws IOException, VermilionFatalException
    {
        String error = null;
        // retries counts extra checks spaced 500 ms apart. For example, 1 allows one more look
        // after a half-second pause before the source is treated as missing.
        boolean exists = fromFile.exists();
        // If the source file doesn't exist, check again if there are remaining retries
        while (!exists && retries > 0)
        {
            try
            {
                Thread.sleep(500);
            }
            catch (InterruptedException ie)
            {
            }
            --retries;
            exists = fromFile.exists();                    
        }
        // Checks run in order, so a missing source is reported even when the destination also
        // exists.
        if (!exists)
        {
            error = "copyFile:Source file does not exist:" + fromFile.getName();
        }
        else if (!fromFile.canRead())
        {
            error = "copyFile:Source file cannot br read:" + fromFile.getName();
        }
        else if (toFile.exists() && !overWrite)
        {
            error = "copyFile:Destination file already exists:" + toFile.getName();
        }
        if (error != null)
        {
            logManager.error(error);
            // Fatal with code 0. moveFile passes this exception on, and
            // processWaitForTypeManagedFileMove does not catch it.
            throw new VermilionFatalException(error, 0);
        }
        InputStream in = null;
        OutputStream out = null;
        try
        {
            in = new FileInputStream(fromFile);
            // FileOutputStream truncates an existing destination, which only happens when
            // overWrite is true.
            out = new FileOutputStream(toFile);            
            // Copies in 32 KB blocks. The loop ends when read returns -1 at end of file.
            byte[] buf = new byte[32768];            
            int len;            
            while ((len = in.read(buf)) > 0)
            {
               out.write(buf, 0, len);            
            }        
        }
        finally
        {
            // The streams are closed whether or not the copy loop throws.
            if (in != null)
            {
                in.close();
            }
            if (out != null)
            {
                out.close();
            }
        }    
    }
    
}

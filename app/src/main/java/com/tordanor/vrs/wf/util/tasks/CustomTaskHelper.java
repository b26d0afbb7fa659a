/*
 * Gives custom tasks and rules one set of static entry points into the wider application. Lookups
 * of tasks, schedules, users, report instances and tenancy settings are thin wrappers: each builds
 * a request object holding only an id, passes it to a business delegate (WfBD, CoreBD, RgBD,
 * CommonBD) and returns whatever comes back. Report file paths are built from the data root, the
 * tenancy prefix and the generated-report directory, with the file name appended last. Every
 * sendEmail overload ends in the list-based one, which builds the message through WFEmailHelper
 * and takes the sender from the workflow engine user. The file helpers write UTF-8 text, create a
 * writable directory, zip the flat contents of a directory and send one file over FTP; the only
 * shared state is the logger, so calls need no particular order.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.biz.bd.CommonBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ftp.FtpBean;
import com.tordanor.vrs.common.util.ftp.FtpException;
import com.tordanor.vrs.common.util.mail.EmailBean;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.UserInfoListData;
import com.tordanor.vrs.core.biz.data.UserKeyInfoData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.wf.biz.bd.WfBD;
import com.tordanor.vrs.wf.biz.data.EmailDocumentData;
import com.tordanor.vrs.wf.biz.data.SchDefnKeyInfoData;
import com.tordanor.vrs.wf.biz.data.ScheduleData;
import com.tordanor.vrs.wf.biz.data.ScheduleDefnData;
import com.tordanor.vrs.wf.biz.data.ScheduleKeyInfoData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.util.WFEmailHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class for custom tasks and rules.
 * This class contains static methods to access various functionality in VRM.
 * Tasks specific to workflow functionality are included in the CustomTaskProcessorHelper class.
 */
public class CustomTaskHelper
{
	/* Instantiate the logger */
	private static Log logManager = LogFactory.getLog(CustomTaskHelper.class);

	/**
	 * Chunk size used when copying each file into the zip. Each read takes at most 1024 bytes, so
	 * a 2500-byte file is copied in three writes of 1024, 1024 and 452 bytes.
	 */
	private static final int ZIP_BUFFER_SIZE = 1024;
	/**
	 * Constructor
	 *
	 */
	public CustomTaskHelper()
	{
		
	}

	/**
	 * Method to get all details for a task
	 * @param tid the tenancy id
	 * @param taskId the id of the task to retrieve
	 * @return TaskData related to specified task
	 * @throws VermilionFatalException if a fatal error occurs while retrieving the task
	 */
	public static TaskData getTaskDetails(int tid, String taskId) throws VermilionFatalException, VermilionNonFatalException
	{
		// Integer.parseInt does not trim and is not caught here, so a null, blank or padded id
		// such as " 42" raises an unchecked NumberFormatException rather than a Vermilion
		// exception.
		return getTaskDetails(tid, Integer.parseInt(taskId));
	}

	/**
	 * Method to get the details for a schedule definition.
	 * @param tid the tenancy id
	 * @param scheduleDefinitionId the id of the schedule definition to retrieve
	 * @return the related SchDefnKeyInfoData
	 * @throws VermilionFatalException if a fatal error is encountered
	 * @throws VermilionNonFatalException if an error is found that does not prevent further processing
	 */
	public static SchDefnKeyInfoData getScheduleDefinition(int tid, int scheduleDefinitionId) throws VermilionFatalException, VermilionNonFatalException
	{
		/* Initialized the schedule key info */
		SchDefnKeyInfoData schKeyInfo = new SchDefnKeyInfoData();
		
		//create new ScheduleDefinitionId request data structure
		ScheduleDefnData schDefnData = new ScheduleDefnData();
		// Only the definition id and the general flag are set on the request; every other field
		// keeps its default when it is handed to the delegate.
		schDefnData.setScheduleDefnID(scheduleDefinitionId);
		// The flag is passed as given and its meaning lies with WfBD.viewModifySchDefn.
		schDefnData.setGeneralFlag(true);
		
		/* Attach the schedule defn data to the schedule key info */
		schKeyInfo.setSchDefnData(schDefnData);
		
		/* Get the schedule defn details */
		schKeyInfo = WfBD.viewModifySchDefn(tid, schKeyInfo, true);
		
		// The result is the object returned by viewModifySchDefn, which replaces the request
		// object built above, so callers must use the return value.
		return schKeyInfo;
	}

	/**
	 * Retrieves the schedule instance with the given id
	 * @param tid the tenancy id
	 * @param scheduleId the id of the schedule instance to retrieve
	 * @return a ScheduleKeyInfoData constructed from the retrieved schedule
	 * @throws VermilionFatalException if a fatal error is encountered during processing
	 * @throws VermilionNonFatalException if error is found that does not prevent further processing
	 */
	public static ScheduleKeyInfoData getScheduleInstance(int tid, int scheduleId) throws VermilionFatalException, VermilionNonFatalException
	{
		/* Initialized the schedule data */
		ScheduleData schData = new ScheduleData();
		
		// The key info wraps a ScheduleData that carries nothing but the schedule id.
		ScheduleKeyInfoData schKeyInfo = new ScheduleKeyInfoData();
		
		/* Set the schedule id */
		schData.setScheduleID(scheduleId);
		
		/* Attach the schedule data to the schedule key info */
		schKeyInfo.setScheduleData(schData);
		
		/* Get the schedule instance details */
        schKeyInfo = WfBD.viewModifySchInstance(tid, schKeyInfo);
        
		// As with the definition lookup, the object returned by WfBD replaces the locally built
		// request.
		return schKeyInfo;
	}

	/**
	 * Method to get all details for a task
	 * @param tid the tenancy id
	 * @param taskId the id of the task to retrieve
	 * @return TaskData related to specified task
	 * @throws VermilionFatalException if a fatal error occurs while retrieving the task
	 */
	public static TaskData getTaskDetails(int tid, int taskId) throws VermilionFatalException, VermilionNonFatalException
	{
		// Both getTaskDetails overloads end here; the String version only parses the id and
		// delegates to this one.
		TaskData taskData = WfBD.getTaskDetails(tid,taskId);
		return taskData;
	}
	/**
	 * Method to get the workflow user details.
	 * 
	 * @return	UserKeyInfoData for workflow user
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public static UserKeyInfoData getWorkflowUserKeyInfo(int tid) throws VermilionFatalException, VermilionNonFatalException 
	{
		//Retrieve wf user id by type
	    int wfUserId = CoreBD.getUserIdByUserType(tid,UserConstants.USER_TYPE_WFENGINE);
	    
	    // Two lookups are made: first the id of the user whose type is the workflow engine, then
	    // that user's full record, from which getUserKeyInfo keeps only the key-info part.
	    UserKeyInfoData wfUserKeyInfoLD = getUserKeyInfo(tid,wfUserId);

		return wfUserKeyInfoLD;
	}
	/**
	 * Method to get the admin UserKeyInfoData
	 * @param tid Tenancy id to obtain the admin user for
	 * @return UserKeyInfoData for the system admin
	 * @throws VermilionFatalException if a fatal error occurs while attempting to retrieve the admin details
	 */
	public static UserKeyInfoData getAdminUserKeyInfo(int tid) throws VermilionFatalException, VermilionNonFatalException 
	{
		//Retrieve admin user id by type
	    int adminUserId = CoreBD.getUserIdByUserType(tid,UserConstants.USER_TYPE_ADMIN);
	    
	    // Same two-step lookup as for the workflow user but keyed on the admin user type.
	    UserKeyInfoData adminUserKeyInfoLD = getUserKeyInfo(tid,adminUserId);

		return adminUserKeyInfoLD;
	}

	/**
	 * Retrieve user details for the indicated user id
	 * @param tid the tenancy id
	 * @param userId the id of the user to retrieve the details for
	 * @return the related UserKeyInfoData
	 * @throws VermilionFatalException if a fatal error is encountered during processing
	 * @throws VermilionNonFatalException if error is found that does not prevent further processing
	 */
	public static UserKeyInfoData getUserKeyInfo(int tid, int userId) throws VermilionFatalException, VermilionNonFatalException 
	{
		//Obtain all details related to the given user
	    UserInfoListData wfUserKeyInfoLD = CoreBD.getUserDetails(tid,userId);
	    
	    // Unlike getUserDetails, this unwraps the full UserInfoListData and hands back only its
	    // UserKeyInfoData part.
	    return wfUserKeyInfoLD.getUserKeyInfoData();
	}
	
	/**
	 * Method to get all details of the workflow user.
	 * 
	 * @return	UserInfoListData for workflow user
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public static UserInfoListData getWorkflowUserDetails(int tid) throws VermilionFatalException, VermilionNonFatalException 
	{
		//Retrieve wf user id by type
	    int wfUserId = CoreBD.getUserIdByUserType(tid,UserConstants.USER_TYPE_WFENGINE);
	    
	    //Obtain all details related to the given user
	    UserInfoListData wfUserKeyInfoLD = CoreBD.getUserDetails(tid,wfUserId);
	    
		// Returns the whole UserInfoListData for the workflow engine user, not just the key info
		// that getWorkflowUserKeyInfo returns.
		return wfUserKeyInfoLD;
	}
    /**
     * Method to retrieve the admin data of the given tenancy.
	 * 
     * @param tid Tenancy ID for which the admin data is to be used
     * @return Admin user details
     * @throws VermilionFatalException if a fatal error is found retrieving the admin details
     * @throws VermilionNonFatalException if a non fatal error is found retrieving the admin details
     */
    public static UserInfoListData getAdminUserDetails(int tid) throws VermilionFatalException, VermilionNonFatalException 
    {
        //Retrieve admin user id by type
        int adminUserId = CoreBD.getUserIdByUserType(tid,UserConstants.USER_TYPE_ADMIN);

        //Obtain all details related to the given user
        UserInfoListData adminUserKeyInfoLD = CoreBD.getUserDetails(tid,adminUserId);
        
        // Full-record counterpart of getAdminUserKeyInfo, using the same admin user-type lookup.
        return adminUserKeyInfoLD;
    }
    
    /**
     * Method to retrieve data for the given user
	 * 
     * @param tid Tenancy ID of the user being retrieved
     * @param userId ID of the user to retrieve details for
     * @return Details of the user
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public static UserInfoListData getUserDetails(int tid, int userId) throws VermilionFatalException, VermilionNonFatalException 
    {
        //Obtain all details related to the given user
        UserInfoListData wfUserKeyInfoLD = CoreBD.getUserDetails(tid,userId);
        
        // Plain pass-through to CoreBD; getUserKeyInfo calls the same delegate method and then
        // unwraps the key info.
        return wfUserKeyInfoLD;
    }
    
    /**
     * Method to obtain report generation data.
     * 
     * @param generateReportData
     * @return report data
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
	public static GenerateReportData getReportInstance (	int tid ,
															GenerateReportData generateReportData )
		throws
			VermilionFatalException,
			VermilionNonFatalException
	{

		// The parameter is reassigned to the delegate's result, so callers should use the returned
		// object and not rely on the one they passed in.
		generateReportData = WfBD.getReportInstance( tid,
						     						 generateReportData );
		return generateReportData;
	}
	
	/**
	 * Method to get the report instance details for the indicated report.
	 * @param tid ID of the tenancy to which the user belongs to
	 * @param reportInstanceId the ID of the report instance for which the details are required
	 * @return ReportInstanceData object containing details of the report instance
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public static ReportInstanceData getReportInstanceDetails(int tid, int reportInstanceId) 
			throws VermilionFatalException, VermilionNonFatalException 
	{
		// The request carries only the report instance id; the delegate supplies the rest.
		ReportInstanceData repInstData = new ReportInstanceData();
		repInstData.setReportInstID(reportInstanceId);
		
		// The false argument is passed unchanged to RgBD and its meaning lies there; the returned
		// object replaces the request.
		repInstData = RgBD.getReportInstanceDetails(tid,repInstData,false);
		return repInstData;
	}
	
	/**
	 * Method to get the full path of the report instance file.
	 * @param tid ID of the tenancy to which the user belongs to
	 * @param reportInstanceId the ID of the report instance for which the details are required
	 * @return String representing the full path to the report file
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public static String getReportInstanceFilePath(int tid, int reportInstanceId) throws VermilionFatalException, VermilionNonFatalException 
	{
		// Resolving by id costs one delegate lookup; the overload that takes ReportInstanceData
		// skips it.
		ReportInstanceData repInstData = getReportInstanceDetails(tid,reportInstanceId);

		// The file on disk is named by the instance's display report name, so that is the name
		// appended to the directory path.
		return getReportInstanceFilePath(tid,repInstData.getDispReportName());
	}
	/**
	 * Method to get the full path of the report instance file.
	 * @param tid ID of the tenancy to which the user belongs to
	 * @param repInstData ReportInstanceData object containing the report instance details
	 * @return String representing the full path to the report file
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public static String getReportInstanceFilePath(int tid, ReportInstanceData repInstData) throws VermilionFatalException, VermilionNonFatalException 
	{
		// Uses the already-loaded instance data, so no lookup is made here.
		return getReportInstanceFilePath(tid,repInstData.getDispReportName());
	}
	/**
	 * Method to get the full path of a report file.
	 * @param tid ID of the tenancy to which the user belongs to
	 * @param reportFileName the file name to get the full path of
	 * @return String representing the full path to the report file
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public static String getReportInstanceFilePath(int tid, String reportFileName) throws VermilionFatalException, VermilionNonFatalException 
	{
		//Get the root data path
		String rootPath = FilePropertyManager.getProperty(tid, 
				"ROOT_DATA_PATH", "VRSGlobal.properties");

		//Get the tenancy specific directory prefix
		String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
		
		//Get the path for generated reports from the VRS Local properties
		String path = FilePropertyManager.getProperty(tid,
				"RG_GENERATED_FILE",  "/config/VRSLocal.properties");
		
		// Layout is data root, then tenancy prefix, then the generated-report directory. The file
		// name is later appended with no separator added, so the combined path must end in one.
		// For example, a combined C:\data\t1\gen\ becomes C:/data/t1/gen/ and, with out.pdf,
		// C:/data/t1/gen/out.pdf.
		String filePath = VRMUtility.concatenateFilePathComponents(rootPath,tenancyPrefix,path);
		// Every backslash becomes a forward slash, so the returned path uses a single separator
		// style whatever the configured values contain.
		filePath = filePath.replace('\\','/');
		
		//The complete path including the file name
		filePath = filePath + reportFileName;
		
		return filePath;
		
	}
	
	/**
	 * This is a convenience function that can be used by rules and custom tasks to send emails easily.
	 * 
	 * @param emailDestination      Email destination
	 * @param emailSubject          Email subject
	 * @param emailText				Email Text
	 * @param addressDelimiter		Email address delimiter 
	 * @throws VermilionFatalException
	 */
	public static void sendEmail(int tid, String emailDestination,
						  String emailSubject,
						  String emailText,
						  String addressDelimiter) throws VermilionNonFatalException,
						  						   	      VermilionFatalException
	{
        // An empty attachment list makes the list-based overload send the message with no
        // documents.
        ArrayList<EmailDocumentData> emailDocumentList = new ArrayList<EmailDocumentData>();
        sendEmail(tid, emailDestination, emailSubject, emailText,addressDelimiter, emailDocumentList);
	}

	/**
	 * This is a convenience function that can be used by tasks to send emails easily.
	 * 
	 * @param emailDestination      Email destination
	 * @param emailSubject          Email subject
	 * @param emailText				Email Text
	 * @param addressDelimiter		Email address delimiter 
	 * @param reportInstanceId		The report instance ID of the file to be sent with the email
	 * @throws VermilionFatalException
	 */
	public static void sendEmail(int tid, String emailDestination,
						  String emailSubject,
						  String emailText,
						  String addressDelimiter,
						  int reportInstanceId) throws VermilionNonFatalException,
						  						   	      VermilionFatalException
	{
        ArrayList<EmailDocumentData> emailDocumentList = new ArrayList<EmailDocumentData>();
        // The attachment is described by tenancy and report instance id; the document content is
        // handled by the email helper when it is sent.
        EmailDocumentData emailDocumentData = new EmailDocumentData(tid,reportInstanceId);
        emailDocumentList.add(emailDocumentData);
        // All three sendEmail overloads end in the list-based version below.
        sendEmail(tid, emailDestination, emailSubject, emailText, addressDelimiter, emailDocumentList);
	}

	/**
	 * Builds the message, sets the delimiter, attaches the documents and sets the sender before
	 * sending. createEmail takes the text before the subject, so the argument order differs from
	 * this method's. The sender lookup goes through CustomTaskProcessorHelper, which declares no
	 * getWorkflowUserKeyInfo of its own, so it runs the inherited method in this class.
	 */
	public static void sendEmail(int tid, String emailDestination,
			  					 String emailSubject,
			  					 String emailText,
			  					 String addressDelimiter,
				  				 ArrayList<EmailDocumentData> emailDocumentList) throws VermilionNonFatalException,
			  						   	      										VermilionFatalException
	{
		//Obtain an instance to the WFEmailHelper
		WFEmailHelper wfEmailHelper = new WFEmailHelper(tid);
		
		//Obtain email data based on the given settings
		EmailBean emailData = wfEmailHelper.createEmail(emailDestination,emailText,emailSubject);
		
		//Explicitly set the address delimiter
		emailData.setAddressDelimiter(addressDelimiter);
		
		//Attach the documents to the email data
		for(EmailDocumentData emailDocumentData:emailDocumentList)
		{
		    // Each document is added as a package report in list order. An empty list adds
		    // nothing, and a null list throws NullPointerException in the for-each.
		    emailData.addPackageReport(emailDocumentData);
		}
		
		//Get the user key info of the workflow user
		UserKeyInfoData userKeyInfo = 
			CustomTaskProcessorHelper.getWorkflowUserKeyInfo(tid);
		
		//Get the email address of the user
		String strSendEmailAddress = userKeyInfo.getEmailID();
		
		//Check if the users email has been defined
		if (strSendEmailAddress == null || 
			strSendEmailAddress.trim().length() == 0)
		{
			// A null, empty or whitespace-only address is rejected before anything is sent, and
			// the user name is put in the message so the missing setting can be found.
			String err = "User " + userKeyInfo.getUserName() + 
				" has no email address defined.";
			logManager.error(err);
			// Raised as non-fatal, so the caller can go on with other work after the email is
			// skipped.
			throw new VermilionNonFatalException(err, 0);
		}
		
		//Update the email with the from address
		emailData.setStrSendEmailAdd(strSendEmailAddress);
		
		//Send the email
		wfEmailHelper.sendEmail(emailData);
	}
	/**
     * This is a convenience function that can be used by tasks to ftp files to a given server.
     * 
     * @param fileToSend       File to send to the server
     * @param ftpServer		   URL of the ftp server to send to
     * @param ftpUser		   Username to use when connecting to the server
     * @param ftpPassword      Password of the specified user
     * @throws VermilionFatalException
     */
    public static void ftpFileToServer(File fileToSend, 
            String ftpServer, 
            String ftpUser, 
            String ftpPassword)
            throws VermilionFatalException
    {
        // The file is read only after the connection is made, so a read failure surfaces through
        // the IOException branch after ftpConnect has already run.
        FtpBean ftpBean = null;
        try
        {
            //Do not continue if the file is null
            if( fileToSend == null )
            {
                // This exception is neither an IOException nor an FtpException, so it leaves the
                // method unchanged rather than through the handlers below.
                throw new VermilionFatalException("Cannot ftp a null file", 0);
            }
            
            //Create the ftp bean
            ftpBean = new FtpBean();
            
            System.out.println("ftpServer="+ftpServer);
            
            //Connect to the ftp server
            ftpBean.ftpConnect( ftpServer, 
             					ftpUser,
            	                ftpPassword );
            
            //Get the filename internally
            String fileName = fileToSend.getName();
            
            //Read the file into a byte array
            byte[] fileContent = FileUtils.readFileToByteArray(fileToSend);
            
            //Send the file to the FTP server
            ftpBean.putBinaryFile( fileName, fileContent);
        }
        catch(IOException ioex)
        {
            // I/O and FTP failures get the same message and code, with the original exception kept
            // as the cause.
            throw new VermilionFatalException(   "Failed executing ftp file: " + fileToSend.getName(),
                                                 10, ioex );
        }
        catch( FtpException ftpex )
        {
            // Same wrapping as the IOException branch, so callers see one exception type for
            // either failure.
            throw new VermilionFatalException(   "Failed executing ftp file: " + fileToSend.getName(),
                                                 10, ftpex );
        }
        finally
        {
            // Log out and disconnect whether the file was sent or not; a failure to close does not
            // change the outcome of the transfer.
            if( ftpBean != null )
            {
                try
                {
                    ftpBean.close();
                }
                catch( Exception closeEx )
                {
                    // The transfer has already succeeded or failed
                }
            }
        }
    }

    /**
     * A convenience routine to provide custom tasks with the tenancy specific code.  The code is a unique identifier
     * for the tenancy.
     * If any problems are encountered during tenancy code retrieval, default place holders are supplied.
     * @param tid ID of the tenancy to retrieve the code for
     * @return the tenancy code or a default placeholder if an error is encountered
     */
    public static String getTenancyCode(int tid)
    {
        // The placeholder is returned when the lookup throws any Exception; nothing is logged, so
        // a failed lookup shows only as this text.
        String tenancyCode = "Tenancy Code Unknown";

        try
        {
            tenancyCode = CommonBD.getTenancyCode(tid);
        }
        catch( Exception e )
        {
            //Ignored
        }

        return tenancyCode;
    }

    /**
     * Retrieves the name of the tenancy identified by the given id.
     * If an error is encountered, a default value will be returned on a best effort basis.
     * @param tid the id of the tenancy to retrieve the name for
     * @return tenancy name or <i>Tenancy Name Unknown</i> if an error is encountered.
     * @throws VermilionFatalException if a fatal error is encountered while retrieving the name
     * @throws VermilionNonFatalException if a non-fatal error is encountered while retrieving the name
     */
    public static String getTenancyName(int tid) throws VermilionFatalException, VermilionNonFatalException
    {
        // Same best-effort pattern as getTenancyCode: any Exception from the lookup is dropped and
        // the placeholder is kept.
        String tenancyName = "Tenancy Name Unknown";

        try
        {
            tenancyName = CommonBD.getTenancyName(tid);
        }
        catch( Exception e )
        {
            //Ignored
        }

        return  tenancyName;
    }

    /**
     * A convenience routine to provide custom tasks with the configured environment name.  The environment is part
     * of the installation.  It represents which environment the application is currently running in.
     * @param tid ID of the tenancy to retrieve the environment for
     * @return the configured environment or a default placeholder if an error is encountered
     */
    public static String getEnvironment(int tid)
    {
        String environment = "Environment Unknown";

        try
        {
            // Read from the local properties file, not the global one used for ROOT_DATA_PATH.
            environment = FilePropertyManager.getProperty(tid, "ENVIRONMENT", "/config/VRSLocal.properties");
        }
        catch( Exception e )
        {
            //Ignored
        }

        return environment;
    }

    /**
     * A convenience routine to provide custom tasks with the application login URL.
     * @param tid ID of the tenancy to retrieve the URL for
     * @return the configured URL or a default placeholder if an error is encountered
     */
    public static String getURL(int tid)
    {
        String systemURL = "URL Unknown";

        try
        {
            // The login page name is joined to the server address with no separator, so the
            // configured address must already end with one. If the lookup throws, the placeholder
            // is kept.
            systemURL = CommonBD.getServerHttpAddress() + "GoLogin.do";
        }
        catch( Exception e )
        {
            //Ignored
        }

        return systemURL;
    }

    /**
     * Convenience routine to determine if the application is running in multi tenancy mode or not
     * @param tid ID of the tenancy
     * @return true if in multi-tenancy mode, otherwise false
     */
    public static boolean isMultiTenancy(int tid)
    {
        // The tid is not used; the mode is a single installation-wide setting.
        return VRMUtility.isMultiTenancy();
    }

    /**
	 * A convenience routine to substitute special delimited entities with the required values.
	 * 	
	 * @param tid the tenancy id
	 * @param text input text with entities to replace
	 * @param reportInstanceId the report instance ID of the file described by the entities
	 * @return the text with the entities substituted
	 * @throws VermilionFatalException
	 */
	public static String substituteEntities(int tid, String text, int reportInstanceId) throws VermilionFatalException
	{
		//Get the email related data
		WFEmailHelper wFEmailHelper = new WFEmailHelper(tid);
		
		//Substitute the entities in the text with the appropriate values
		return wFEmailHelper.substituteEntities(text,reportInstanceId, false);
	}    

	/**
	 * A convenience routine to substitute special delimited entities with the required values.
	 * 	
	 * @param tid the tenancy id
	 * @param text input text with entities to replace
	 * @return the text with the entities substituted
	 * @throws VermilionFatalException
	 */
	public static String substituteEntities(int tid, String text) throws VermilionFatalException
	{
		//Get the email related data
		WFEmailHelper wFEmailHelper = new WFEmailHelper(tid);
		
		//Substitute the entities in the text with the appropriate values
		return wFEmailHelper.substituteEntities(text,0, false);
	}
	
	/**
	 * A convenience routine to substitute special delimited entities with the required values.
	 * 	
	 * @param tid the tenancy id
	 * @param text input text with entities to replace
	 * @param scheduleDefinitionId the schedule definition ID for which to substitute entities
	 * @return the text with the entities substituted
	 * @throws VermilionNonFatalException if an error is incurred while performing substitution
	 * @throws VermilionFatalException if a fatal error occurs while performing substitution
	 */
	public static String substituteScheduleEntities(int tid, String text, int scheduleDefinitionId) 
	         throws VermilionNonFatalException, VermilionFatalException
	{
		//Get the email related data
		WFEmailHelper wFEmailHelper = new WFEmailHelper(tid);
		
		//Substitute the entities in the text with the appropriate values
		return wFEmailHelper.substituteScheduleEntities(text,scheduleDefinitionId, false);
	}

    /**
     * This is a convenience function that can be used by rules and custom tasks to write to file easily.
     * 
     * @param file   File to write
     * @param text   input text
     * @throws VermilionNonFatalException 
     */
    public static void writeFile( File file, 
                                  String text )
        throws VermilionNonFatalException
    {
            //Initialize the file stream
            FileOutputStream fileOutputStream = null;

            //Initialize the writer object
            Writer writer = null;

            // Logged before the file is opened, so the message appears even when opening fails.
            logManager.debug( "Creating request file [" + file.getName() + "]." );

            // Text is encoded as UTF-8 through a buffered writer, so it is not sure to reach the
            // file until the flush and close in the finally block.
            try
            {
                    //Create the file output stream
                    fileOutputStream = new FileOutputStream( file );

                    //Open the stream with fixed encoding
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(fileOutputStream, "UTF-8");

                    //Create the buffered writer
                    writer = new BufferedWriter(outputStreamWriter);

                    //Write the text
                    writer.write(text);

            }
            catch (FileNotFoundException e)
            {
                //Construct the error
                String errorText = "File [" + file.getName() + "] not found.";
                
                logManager.error( errorText );
                
                throw new VermilionNonFatalException( errorText, 0 );
            }
            catch(IOException e)
            {
                //Construct the error
                String errorText = "Error writing file [" + file.getName() + "].";
                
                logManager.error( errorText );
                
                // A write failure becomes a non-fatal exception; the finally block still flushes
                // and closes the writer before it leaves the method.
                throw new VermilionNonFatalException( errorText, 0 );
            }
            finally
            {
                // Flush and close each have their own try, so a failed flush is printed and the
                // close is still attempted.
                try
                {
                        //Flush the buffered data
                        if (writer != null)
                        {
                                writer.flush();
                        }
                }
                catch (IOException e)
                {
                        e.printStackTrace();
                }

                try
                {
                        //Close the channel
                        if (writer != null)
                        {
                                // Closing the BufferedWriter also closes the OutputStreamWriter
                                // and FileOutputStream it wraps.
                                writer.close();
                        }
                }
                catch (Exception e)
                {
                        e.printStackTrace();
                }        
            }
    }

	/**
	 * Method to get the full path of the tenancy specific data directory.
	 * @return String representing the full path to the root of the data directory
	 * @throws VermilionFatalException
	 */
	public static String getTenancySpecificDirectory( int tid ) throws VermilionFatalException
	{
		//Get the root data path
		String rootPath = FilePropertyManager.getProperty(tid,"ROOT_DATA_PATH", "VRSGlobal.properties");

		//Get the tenancy specific directory prefix
		String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
		
		//Get the path to the tenancy data root directory
		String tenancySpecificDir = VRMUtility.concatenateFilePathComponents(rootPath,tenancyPrefix,null);
		
		// With a null third component, the result is the tenancy's data root: the same root and
		// prefix that getReportInstanceFilePath builds on, without the report directory.
		return tenancySpecificDir;
	}
	
	/**
	 * Method to "safely" create a writable directory.  If the
	 * directory cannot be created an exception will be raised.
	 * @param directoryPath	Directory the path of the directory to be created
	 * @return File the created directory
	 * @throws VermilionFatalException	A VermilionFatalException will be thrown if the directory cannot be created.
	 */
	public static File createWritableDirectory(String directoryPath) throws VermilionFatalException
	{
		// Stays null when the path is null or blank, so that case returns null with no exception.
		File directory = null;
		
		// Inside this block, mkdir creates only the last path segment and its result is not
		// checked. If creation fails, canWrite on a missing directory returns false, so the
		// not-writable exception is still raised.
		if ((directoryPath != null) && (directoryPath.trim().length() > 0))
		{
			//Create the file representing the directory
			directory = new File(directoryPath);

			//Check if the directory exists first
			if (directory.exists())
			{
				//Check if the existing file is not a directory
				if (!directory.isDirectory())
				{
					//The file exists but is not a directory
					throw new VermilionFatalException("Existing " + directory.getName() + " is not a directory.",16506);
				}
				
				//the directory exist
			}
			else
			{
				//Attempt to create the directory
				directory.mkdir();
			}

			//Check if the directory is writable
			if (!directory.canWrite())
			{
				//The directory is not writable
				throw new VermilionFatalException("Directory [" + directory.getName() + "] is not a writable directory.",16506);
			}

		}//End if
		
		//Return the created directory
		return directory;
	}
	/**
	 * This method will create a zip file in the root of the directory to be zipped 
	 * using the <code>zipFileName</code> parameter as the name of the zip file.  It 
	 * is assumed that there are no subdirectories and that all files at the root level
	 * should be included in the zip file. Listing zipped contents will produce content
	 * that looks like this:
	 * <br>
	 * 	<code>
	 * [test4600.txt] stored 0%<br>
	 * [test4606.txt] stored 0%<br>
	 * [test4607.txt] stored 0%<br>
	 * [test4608.txt] stored 0%<br>
	 * </code>
	 * 
	 * @param zipFileName File name to give to generated zip file
	 * @param directoryToZipped Directory where zip file will be created 
	 * @return File the zip file created
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public static File createZipFile(String zipFileName, File directoryToZipped) throws VermilionNonFatalException, VermilionFatalException
	{
		File zipFile = null;
		FileInputStream fileInputStream = null;
		ZipOutputStream zipOutputStream = null;
		ZipEntry zipEntry = null;
		int noOfBytesRead = 0;
		// One buffer is reused for every file; only the first noOfBytesRead bytes of each read are
		// written.
		byte buffer[] = new byte[ZIP_BUFFER_SIZE];
		
		try
		{
			// If any precondition fails, nothing is created and the method returns null without
			// throwing.
			if(    (zipFileName != null)
				&& (zipFileName.trim().length() > 0)
				&& (directoryToZipped != null)
				&& (directoryToZipped.isDirectory()) )
			{
				//Determine if the extension is specified in the report name or not
				//  if filename does not contain zip or .ZIP add it in
				if (    (!zipFileName.contains(".zip"))
					 && (!zipFileName.contains(".ZIP")) )
				{
					// The check is a case-exact substring test. For example, "report" becomes
					// "report.zip", "Report.Zip" becomes "Report.Zip.zip", and "my.zipfiles" is
					// left unchanged.
					zipFileName = zipFileName + ".zip";
				}
				// The archive is placed inside the directory being zipped, next to the files it
				// collects.
				zipFile = new File(directoryToZipped,zipFileName);	
				// Opening the stream creates the archive file before the directory is listed, so
				// the listing below includes it.
				zipOutputStream = new ZipOutputStream(new FileOutputStream(zipFile));
	
				// Get a list of all files in the report generation directory 
				File[] zipDirectorysTempDirFiles = directoryToZipped.listFiles();
	
				// Only the top level is listed. A subdirectory would be opened with
				// FileInputStream, which throws FileNotFoundException for a directory and ends the
				// method through the handler below.
				for (File fileToZip : zipDirectorysTempDirFiles)
				{
					// Skips the archive itself, compared by its final name including any added
					// extension, so it is not zipped into itself.
					if (!fileToZip.getName().equals(zipFileName))
					{
						// Entries are named by bare file name, so the archive is flat and holds no
						// directory paths.
						zipEntry = new ZipEntry(fileToZip.getName());
						zipOutputStream.putNextEntry(zipEntry);
		
						fileInputStream = new FileInputStream(fileToZip);
						
						// Read in the bytes of the file being copied
						while ((noOfBytesRead = fileInputStream.read(buffer, 0, ZIP_BUFFER_SIZE)) > 0)
						{
							// Each chunk is flushed as soon as it is written.
							zipOutputStream.write(buffer, 0, noOfBytesRead);
							zipOutputStream.flush();
						}
					
						fileInputStream.close();
						// The input is closed and the entry finished before the next file is
						// started.
						zipOutputStream.closeEntry();
					}
				}//End for - each file in directory
		
				// Closing writes the zip's closing directory; without it the archive could not be
				// read.
				zipOutputStream.close();
			}//End if - parameters as expected
		}
		catch (FileNotFoundException e)
		{
			// This handler must come before the IOException one, because FileNotFoundException is
			// a subclass and Java rejects an unreachable catch.
			throw new VermilionFatalException("FileNotFoundException raised while creating zip file: " + e.getMessage(),10,e);
		}
		catch (IOException e)
		{
			throw new VermilionFatalException("IOException raised while creating zip file: " + e.getMessage(),10,e);
		}
		finally
		{
			try
			{
				if (fileInputStream != null)
				{
					fileInputStream.close();
				}
			}
			catch (IOException e)
			{
				//Ignored
			}
			try
			{
				if (zipOutputStream != null)
				{
					zipOutputStream.close();
				}
			}
			catch (IOException e)
			{
				//Ignored
			}
		}
		// Either the created archive or null when the preconditions failed.
		return zipFile;
	}

}

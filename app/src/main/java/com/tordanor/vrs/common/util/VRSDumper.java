package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is to log all the global and all the session
 * information. This will be used to debug or inspect the
 * application callstack information and trace out the
 * objects built
 */

public class VRSDumper
{
	/** Preloaded classname */
	private static final String className = VRSDumper.class.getName();

	/** Static logger to be used by the class */
	private static Log initializationStaticLogger = LogFactory.getLog(VRSDumper.class);

	/** Vermilion specific package name to be compared */
	private static final String VRS_STRING_TO_BE_COMPARED = ".*com.tordanor.*@.*";

	/** Vermilion specific user password method */
	private static final String VRS_USER_PASSWORD_METHOD = "getPwdPassword";

	/** Vermilion embedded object to describe */
	private static final String VRS_EMBEDDED_OBJ = "vrsEmbeddedObj";

	/** A Generic new line */
	private static final String NEW_LINE_STRING = "\n";

	/** A single space */
	private static final String SPACE = " ";

	/**
	 * This method will accumulate all the global information dynamically
	 * for the application. This will log all the global variables present
	 * in the application.
	 * This will not accept any arguments and returns whether the dump was processed
	 *
	 * @exception VermilionFatalException
	 * @exception VermilionNonFatalException
	 */
	public boolean dumpGlobal()
			throws VermilionFatalException, VermilionNonFatalException
	{
		// Initialize the default value
		boolean isDumpProcessed = false;

		if (SessionDumperUtility.isLogInGlobalInfo()) {
			// Get the dump file name dynamically
			String dumpGlobalFileName = SessionDumperUtility.getDumpGlobalFileName();

			initializationStaticLogger.info("Started processing of dumping global details in " + dumpGlobalFileName);
			List<String> fileInformationList = new ArrayList<String>();
			try {
				// Get the dump information dynamically into VRSDumpLabelValueBean
				int iterationLevel = 2;
				List<VRSDumpLabelValueBean> dumpLabelValueBeanLoggerList =
						processAttributes(iterationLevel, SessionDumperUtility.getApplicationContext());
				fileInformationList.add("Following is the data present in Application level (Global): " + NEW_LINE_STRING);

				// Process set of objects information
				long totalObjectsSize = processObjectsFileInformation(dumpLabelValueBeanLoggerList, fileInformationList);

				fileInformationList.add("Total size of objects present in application level = " + totalObjectsSize + " bytes. " + NEW_LINE_STRING);

			} catch (VermilionFatalException vermilionFatalException) {
				fileInformationList.add(" Error (Exception Message: " + vermilionFatalException.getMessage() +
						") encountered while generating/writing dump file. please see log file for more details. " +
						NEW_LINE_STRING);
				throw vermilionFatalException;
			} catch (VermilionNonFatalException vermilionNonFatalException) {
				fileInformationList.add(" Error (Exception Message: " + vermilionNonFatalException.getMessage() +
						") encountered while generating/writing dump file. please see log file for more details. " +
						NEW_LINE_STRING);
				throw vermilionNonFatalException;
			} catch (Exception exception) {
				fileInformationList.add(" Error (Exception Message: " + exception.getMessage() +
						") encountered while generating/writing dump file. please see log file for more details. " +
						NEW_LINE_STRING);
				String errorMessage = "Error (Exception Message: " + exception.getMessage() +
						") encountered while generating/writing file. ";
				initializationStaticLogger.error(errorMessage, exception);
				exception = new VermilionFatalException(errorMessage, 10, exception);
				throw (VermilionFatalException) exception;
			} finally {
				// Get the dump log file with its path
				String dumpLogFilePath = getDumpLogFilePath(dumpGlobalFileName);
				// Write the information into file
				writeInformationIntoFile(dumpLogFilePath, fileInformationList);

				// Process done indication
				isDumpProcessed = true;

				initializationStaticLogger.info("Finished processing of dumping global details in " + dumpGlobalFileName);
			}
		}
		return isDumpProcessed;
	}

	/**
	 * This method will accumulate current logged in user's session information
	 * dynamically for the application. This will log all the session variables present
	 * in the user's browsing session
	 *
	 * @param String userId
	 * @param HttpSession httpSession
	 *
	 * @exception VermilionFatalException
	 * @exception VermilionNonFatalException
	 */
	public boolean dumpUsersCurrentSession(String userId, HttpSession httpSession)
			throws VermilionFatalException, VermilionNonFatalException
	{
		// Initialize the default value
		boolean isDumpProcessed = false;

		if (SessionDumperUtility.isLogInSessionInfo() &&
				StringUtils.isNotEmpty(userId) &&
				httpSession != null &&
				userId.trim().equals(httpSession.getAttribute("VERMILION_USER_ID"))) {
			// Get the dump file name dynamically
			String dumpSessionFileName = SessionDumperUtility.getDumpSessionFileName();

			initializationStaticLogger.info("Started processing of dumping User Id " + userId +
					" current session details in " + dumpSessionFileName);
			List<String> fileInformationList = new ArrayList<String>();
			try {
				// Get the dump information dynamically into VRSDumpLabelValueBean
				int iterationLevel = 2;
				List<VRSDumpLabelValueBean> dumpLabelValueBeanLoggerList =
						processAttributes(iterationLevel, httpSession);
				fileInformationList.add("User Id " + userId + " current session browsed data details: " + NEW_LINE_STRING);

				// Process set of objects information
				long totalObjectsSize = processObjectsFileInformation(dumpLabelValueBeanLoggerList, fileInformationList);
				fileInformationList.add("Total size of objects in users (Id " + userId +
						") current session = " + totalObjectsSize + " bytes. " + NEW_LINE_STRING);

			} catch (VermilionFatalException vermilionFatalException) {
				fileInformationList.add(" Error (Exception Message: " + vermilionFatalException.getMessage() +
						") encountered while generating/writing dump file. please see log file for more details. " +
						NEW_LINE_STRING);
				throw vermilionFatalException;
			} catch (VermilionNonFatalException vermilionNonFatalException) {
				fileInformationList.add(" Error (Exception Message: " + vermilionNonFatalException.getMessage() +
						") encountered while generating/writing dump file. please see log file for more details. " +
						NEW_LINE_STRING);
				throw vermilionNonFatalException;
			} catch (Exception exception) {
				fileInformationList.add(" Error (Exception Message: " + exception.getMessage() +
						") encountered while generating/writing dump file. please see log file for more details. " +
						NEW_LINE_STRING);
				String errorMessage = "Error (Exception Message: " + exception.getMessage() +
						") encountered while generating/writing file. ";
				initializationStaticLogger.error(errorMessage, exception);
				exception = new VermilionFatalException(errorMessage, 10, exception);
				throw (VermilionFatalException) exception;
			} finally {
				// Get the dump log file with its path
				String dumpLogFilePath = getDumpLogFilePath(dumpSessionFileName);
				// Write the information into file
				writeInformationIntoFile(dumpLogFilePath, fileInformationList);

				// Process done indication
				isDumpProcessed = true;

				initializationStaticLogger.info("Finished processing of dumping User Id " + userId +
						" current session details in " + dumpSessionFileName);
			}
		}
		return isDumpProcessed;
	}

	/**
	 * This method will accumulate information of all active users / sessions
	 * browsing the application. This will log all the session variables present
	 * in their respective browsing sessions
	 *
	 * @exception VermilionFatalException
	 * @exception VermilionNonFatalException
	 */
	public boolean dumpActiveUsersSessions()
			throws VermilionFatalException, VermilionNonFatalException
	{
		// Initialize the default value
		boolean isDumpProcessed = false;

		if (SessionDumperUtility.isLogInSessionInfo()) {
			// Get the dump file name dynamically
			String dumpSessionFileName = SessionDumperUtility.getDumpSessionFileName();

			initializationStaticLogger.info("Started processing of dumping active users session details in " + dumpSessionFileName);
			List<String> fileInformationList = new ArrayList<String>();
			try {
				// Get the dump information dynamically into VRSDumpLabelValueBean
				int iterationLevel = 2;
				// Map which would contain each Ids wise List of objects information
				Map<String, List<VRSDumpLabelValueBean>> userObjectListMap = new LinkedHashMap<String, List<VRSDumpLabelValueBean>>();

				List<VRSDumpLabelValueBean> dumpLabelValueBeanLoggerList = null;
				HttpSession httpSession = null;
				// Get the active users details map (Id and corresponding session handle)
				Map<String, HttpSession> userDetailsMap = SessionDumperUtility.getUserDetailsMap();
				if (userDetailsMap != null) {
					for (String userId : userDetailsMap.keySet()) {
						httpSession = userDetailsMap.get(userId);

						// Get the list of objects information in each session
						dumpLabelValueBeanLoggerList =
								processAttributes(iterationLevel, httpSession);

						// Store the list of objects information for each Id into the Map along with Id
						userObjectListMap.put(userId, dumpLabelValueBeanLoggerList);
					}
				}

				long totalObjectsSize = 0;
				long grandTotalSize = 0;
				int index = 1;
				// Get the total number of active users / browsing sessions
				int numberOfUsers = userObjectListMap.keySet().size();
				fileInformationList.add("Total number of active users = " + numberOfUsers + NEW_LINE_STRING);

				// If present, Iterate through the map which has list of objects data per each Id
				for (String userId : userObjectListMap.keySet()) {
					dumpLabelValueBeanLoggerList =
							userObjectListMap.get(userId);
					fileInformationList.add("Active user " + index + " (Id = " + userId + ") browsed data details: " + NEW_LINE_STRING);

					// Process set of objects information
					totalObjectsSize = processObjectsFileInformation(dumpLabelValueBeanLoggerList, fileInformationList);
					// Get the total size for each browsed session per Id
					fileInformationList.add("Total size of objects in users " + (index) + " session = " +
							totalObjectsSize + " bytes. " + NEW_LINE_STRING);

					// Get the grand total information
					grandTotalSize = grandTotalSize + totalObjectsSize;

					index++;
				}
				if (numberOfUsers != 0) {
					fileInformationList.add("End of active users list" + NEW_LINE_STRING);
					fileInformationList.add("Grand total size of data browsed by all active users = " + grandTotalSize + " bytes. " + NEW_LINE_STRING);
				} else {
					fileInformationList.add("There are no active users. " + NEW_LINE_STRING);
				}
			} catch (VermilionFatalException vermilionFatalException) {
				fileInformationList.add(" Error (Exception Message: " + vermilionFatalException.getMessage() +
						") encountered while generating/writing dump file. please see log file for more details. " +
						NEW_LINE_STRING);
				throw vermilionFatalException;
			} catch (VermilionNonFatalException vermilionNonFatalException) {
				fileInformationList.add(" Error (Exception Message: " + vermilionNonFatalException.getMessage() +
						") encountered while generating/writing dump file. please see log file for more details. " +
						NEW_LINE_STRING);
				throw vermilionNonFatalException;
			} catch (Exception exception) {
				fileInformationList.add(" Error (Exception Message: " + exception.getMessage() +
						") encountered while generating/writing dump file. please see log file for more details. " +
						NEW_LINE_STRING);
				String errorMessage = "Error (Exception Message: " + exception.getMessage() +
						") encountered while generating/writing file. ";
				initializationStaticLogger.error(errorMessage, exception);
				exception = new VermilionFatalException(errorMessage, 10, exception);
				throw (VermilionFatalException) exception;
			} finally {
				// Get the dump log file with its path
				String dumpLogFilePath = getDumpLogFilePath(dumpSessionFileName);
				// Write the information into file
				writeInformationIntoFile(dumpLogFilePath, fileInformationList);

				// Process done indication
				isDumpProcessed = true;

				initializationStaticLogger.info("Finished processing of dumping active users session details in " +
						dumpSessionFileName);
			}
		}
		return isDumpProcessed;
	}

	/**
	 * This method will accumulate current request information of each logged
	 * in user dynamically. This will log all the information present in each
	 * incoming or outgoing request.
	 *
	 * @param HttpServletRequest httpServletRequest
	 *
	 * @exception VermilionFatalException
	 * @exception VermilionNonFatalException
	 */
	public void dumpEveryRequest(HttpServletRequest httpServletRequest)
			throws VermilionFatalException, VermilionNonFatalException
	{
		if (SessionDumperUtility.isLogInEveryRequestInfo()) {
			HttpSession httpSession = httpServletRequest.getSession(false);
			// A request without a session has no user to dump
			String userId = httpSession != null ? (String)httpSession.getAttribute("VERMILION_USER_ID") : null;
			if (StringUtils.isNotEmpty(userId)) {
				// Get the dump file name dynamically
				String dumpRequestFileName = SessionDumperUtility.getDumpRequestFileName();

				initializationStaticLogger.info("Started processing of dumping User Id " + userId +
						" current request details in " + dumpRequestFileName);
				List<String> fileInformationList = new ArrayList<String>();
				try {
					// Get the dump information dynamically into VRSDumpLabelValueBean
					int iterationLevel = 2;
					List<VRSDumpLabelValueBean> dumpLabelValueBeanLoggerList =
							processAttributes(iterationLevel, httpServletRequest);
					fileInformationList.add("User Id " + userId + " current request browsed data details: " + NEW_LINE_STRING);

					// Process set of objects information
					long totalObjectsSize = processObjectsFileInformation(dumpLabelValueBeanLoggerList, fileInformationList);
					fileInformationList.add("Total size of objects in users (Id " + userId +
							") current request = " + totalObjectsSize + " bytes. " + NEW_LINE_STRING);

				} catch (VermilionFatalException vermilionFatalException) {
					fileInformationList.add(" Error (Exception Message: " + vermilionFatalException.getMessage() +
							") encountered while generating/writing dump file. please see log file for more details. " +
							NEW_LINE_STRING);
					throw vermilionFatalException;
				} catch (VermilionNonFatalException vermilionNonFatalException) {
					fileInformationList.add(" Error (Exception Message: " + vermilionNonFatalException.getMessage() +
							") encountered while generating/writing dump file. please see log file for more details. " +
							NEW_LINE_STRING);
					throw vermilionNonFatalException;
				} catch (Exception exception) {
					fileInformationList.add(" Error (Exception Message: " + exception.getMessage() +
							") encountered while generating/writing dump file. please see log file for more details. " +
							NEW_LINE_STRING);
					String errorMessage = "Error (Exception Message: " + exception.getMessage() +
							") encountered while generating/writing file. ";
					initializationStaticLogger.error(errorMessage, exception);
					exception = new VermilionFatalException(errorMessage, 10, exception);
					throw (VermilionFatalException) exception;
				} finally {
					// Get the dump log file with its path
					String dumpLogFilePath = getDumpLogFilePath(dumpRequestFileName);
					// Write the information into file
					writeInformationIntoFile(dumpLogFilePath, fileInformationList);

					initializationStaticLogger.info("Finished processing of dumping User Id " + userId +
							" current request details in " + dumpRequestFileName);
				}
			}
		}
	}

	/**
	 * This method will accumulate and produces the List of VRSDumpLabelValueBean
	 * which contains data of all the attributes present in different places.
	 * It may be in context or session or request depending on the incoming value.
	 *
	 * @param Object attributesObject
	 *
	 * @exception VermilionFatalException
	 * @exception VermilionNonFatalException
	 */
	private List<VRSDumpLabelValueBean> processAttributes(int iterationLevel,
														  Object attributesObject)
			throws VermilionFatalException, VermilionNonFatalException
	{
		// Initializing local variables
		String stringAttributeValue;
		int objectSize = 0;
		boolean isSerializable = true;
		String attributeName = "";
		String className = "";
		Object attributeValue = null;
		VRSDumpLabelValueBean vrsDumpLabelValueBean = null;
		List<VRSDumpLabelValueBean> dumpLabelValueBeanLoggerList = new ArrayList<VRSDumpLabelValueBean>();

		// Initialize the Enumeration variable
		Enumeration attributesEnum = null;
		if (attributesObject instanceof ServletContext) {
			attributesEnum = ((ServletContext) attributesObject).getAttributeNames();
		} else if (attributesObject instanceof HttpSession) {
			attributesEnum = ((HttpSession) attributesObject).getAttributeNames();
		} else if (attributesObject instanceof HttpServletRequest) {
			attributesEnum = ((HttpServletRequest) attributesObject).getAttributeNames();
		}

		if (attributesEnum != null) {
			// Get each and every attribute present at the context using the enumeration
			while (attributesEnum.hasMoreElements()) {
				// Get the attribute name
				attributeName = (String) attributesEnum.nextElement();
				if (attributesObject instanceof ServletContext) {
					// Get attribute values from servlet context
					attributeValue = ((ServletContext) attributesObject).getAttribute(attributeName);
				} else if (attributesObject instanceof HttpSession) {
					// Get attribute values from session
					attributeValue = ((HttpSession) attributesObject).getAttribute(attributeName);
				} else if (attributesObject instanceof HttpServletRequest) {
					// Get attribute values from request
					attributeValue = ((HttpServletRequest) attributesObject).getAttribute(attributeName);
				}

				// Get the String format of the attribute value
				stringAttributeValue = processAttributeValue(attributeName, attributeValue, dumpLabelValueBeanLoggerList, iterationLevel);

				// If attribute is of Vermilion object, collection or map, it has already been processed
				if (stringAttributeValue.matches(VRS_STRING_TO_BE_COMPARED) ||
						(attributeValue instanceof Collection) || (attributeValue instanceof Map)) {
				} else {
					// Initializing per each attribute
					objectSize = 0;
					isSerializable = true;

					// If the data type of the attribute to be instantiate dynamically then the data type should be in string format
					if (attributeValue != null) {
						className = attributeValue.getClass().getName();
					} else {
						className = String.valueOf(attributeValue);
					}

					try {
						// Get the object size by finding the byte size
						objectSize = getObjectSize(attributeValue);
					} catch(IOException ioException) {
						// If attribute value is not serializable, then the size will be considered as 0
						isSerializable = false;
						initializationStaticLogger.info("Unable to get " + className + " size since not serializable. Hence setting its size to 0. ");
					}

					// Build the VRSDumpLabelValueBean with all the information
					vrsDumpLabelValueBean = new VRSDumpLabelValueBean(attributeName, stringAttributeValue);
					vrsDumpLabelValueBean.setSerializable(isSerializable);
					vrsDumpLabelValueBean.setObjectSize(objectSize);
					vrsDumpLabelValueBean.setClassName(className);
					vrsDumpLabelValueBean.setIterationLevel(iterationLevel);
					// Add to the resultant list
					dumpLabelValueBeanLoggerList.add(vrsDumpLabelValueBean);
				}
			}
		}
		return dumpLabelValueBeanLoggerList;
	}

	/**
	 * This method will process the attribute value and return the same in
	 * the form of String. If the attribute value is of type Vermilion specific
	 * objects and has multiple member variables / level of objects involved, then
	 * this method will recursively go inside and process every object
	 */
	private String processAttributeValue(String attributeName,
										 Object attributeValue,
										 List<VRSDumpLabelValueBean> dumpLabelValueBeanLoggerList,
										 int iterationLevel)
			throws VermilionFatalException, VermilionNonFatalException
	{
		// Initializing local variables
		String stringAttributeValue = String.valueOf(attributeValue);

		try {
			// If attribute is of Vermilion object, then go inside and process accordingly
			if (stringAttributeValue.matches(VRS_STRING_TO_BE_COMPARED) &&
					!(attributeValue instanceof Collection) && !(attributeValue instanceof Map)) {
				// Initializing local variables, specific to Vermilion object
				int objectSize = 0;
				boolean isSerializable = true;

				String attributeClassMethodName = "";
				String memberVariableName = "";
				String stringSubAttributeValue = "";
				Object returnObject = null;

				// Get the class information dynamically: java.lang.reflect.*
				Class attributeValueClass = attributeValue.getClass();
				String className = attributeValueClass.getName();

				VRSDumpLabelValueBean vrsDumpLabelValueBean = new VRSDumpLabelValueBean(attributeName, VRS_EMBEDDED_OBJ);
				vrsDumpLabelValueBean.setClassName(className);
				vrsDumpLabelValueBean.setSerializable(isSerializable);
				vrsDumpLabelValueBean.setIterationLevel(iterationLevel);
				dumpLabelValueBeanLoggerList.add(vrsDumpLabelValueBean);
				vrsDumpLabelValueBean = null;

				className = "";

				// Increment the iteration level since deep further
				iterationLevel = iterationLevel + 1;

				// Get all the Vermilion specific internal methods dynamically
				Method[] attributeClassMethods = attributeValueClass.getMethods();
				for (Method attributeClassMethod : attributeClassMethods) {
					// Get the Vermilion internal method dynamically
					attributeClassMethodName = attributeClassMethod.getName();

					// Initializing per each internal method
					// Since the scenario follows recursion
					memberVariableName = "";
					returnObject = null;
					stringSubAttributeValue = "";

					// Check if the Vermilion internal method has starts with "get" and has no arguments
					if (attributeClassMethodName.startsWith("get") &&
							attributeClassMethodName.length() > 3 &&
							attributeClassMethod.getParameterTypes().length == 0) {
						// Exclude the password information. Security reasons.
						if (!attributeClassMethodName.equals(VRS_USER_PASSWORD_METHOD)) {
							// Get the Vermilion specific object's member variable name dynamically
							memberVariableName = attributeClassMethodName.substring(3);

							// Get the member variable dynamically
							returnObject = attributeClassMethod.invoke(attributeValue);
							// Process the attribute's value
							stringSubAttributeValue = processAttributeValue(memberVariableName, returnObject, dumpLabelValueBeanLoggerList, iterationLevel);

							// If attribute is of Vermilion object, collection or map, it has already been processed
							if (stringSubAttributeValue.matches(VRS_STRING_TO_BE_COMPARED) ||
									(returnObject instanceof Collection) || (returnObject instanceof Map)) {
							} else {
								// Initializing per member variable
								objectSize = 0;
								isSerializable = true;

								// If the data type of the attribute to be instantiate dynamically then the data type should be in string format
								if (returnObject != null) {
									className = returnObject.getClass().getName();
								} else {
									className = String.valueOf(returnObject);
								}

								try {
									// Get the object size by finding the byte size
									objectSize = getObjectSize(returnObject);
								} catch(IOException ioException) {
									// If attribute value is not serializable, then the size will be considered as 0
									isSerializable = false;
									initializationStaticLogger.info("Unable to get " + className + " size since not serializable. Hence setting its size to 0. ");
								}

								// Build the VRSDumpLabelValueBean with all the internal member variable information
								vrsDumpLabelValueBean = new VRSDumpLabelValueBean(memberVariableName, stringSubAttributeValue);
								vrsDumpLabelValueBean.setSerializable(isSerializable);
								vrsDumpLabelValueBean.setObjectSize(objectSize);
								vrsDumpLabelValueBean.setClassName(className);
								vrsDumpLabelValueBean.setIterationLevel(iterationLevel);
								// Add to the resultant list
								dumpLabelValueBeanLoggerList.add(vrsDumpLabelValueBean);
							}
						}
					}
				}
			} else {
				if (attributeValue instanceof Collection || attributeValue instanceof Map) {
					// Initializing local variables, specific to the collection or map
					int objectSize = 0;
					boolean isSerializable = true;

					// Get the class information dynamically: java.lang.reflect.*
					Class attributeValueClass = attributeValue.getClass();
					String className = attributeValueClass.getName();
					
					try {
						// Get the object size by finding the byte size
						objectSize = getObjectSize(attributeValue);
					} catch(IOException ioException) {
						// If attribute value is not serializable, then the size will be considered as 0
						isSerializable = false;
						initializationStaticLogger.info("Unable to get " + className + " size since not serializable. Hence setting its size to 0. ");
					}

					VRSDumpLabelValueBean vrsDumpLabelValueBean = new VRSDumpLabelValueBean(attributeName, stringAttributeValue);
					vrsDumpLabelValueBean.setSerializable(isSerializable);
					vrsDumpLabelValueBean.setObjectSize(objectSize);
					vrsDumpLabelValueBean.setClassName(className);
					vrsDumpLabelValueBean.setIterationLevel(iterationLevel);
					dumpLabelValueBeanLoggerList.add(vrsDumpLabelValueBean);
				}
			}			
		} catch (IllegalAccessException illegalAccessException) {
			String message = "Error: Access denied. Cannot access " + VRSDumper.className;
			initializationStaticLogger.error(message, illegalAccessException);
			throw new VermilionNonFatalException(message, 8000, illegalAccessException);
		} catch (InvocationTargetException invocationTargetException) {
			String message = "Error: Invocation Target Exception. Unable to invocate target " + VRSDumper.className;
			initializationStaticLogger.error(message, invocationTargetException);
			throw new VermilionFatalException(message, 10, invocationTargetException);
		}
		return stringAttributeValue;
	}

	/**
	 * This method will return the size in bytes of the given
	 * object in its serialized form.
	 *
	 * @param Object object
	 *
	 * @exception IOException
	 */
	private int getObjectSize(Object object)
			throws IOException
	{
		// Use the Output stream even though the size of the object which it is
		// returning is in bytes in order to process with the abstract object
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

		// Forcibly try to convert the object into binary format surrounding with
		// this Output stream object and flushing to write into I/O devices
		ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
		objectOutputStream.writeObject(object);
		objectOutputStream.flush();
		byteArrayOutputStream.flush();

		// Find the byte array size from the binary format
		int objectSize = byteArrayOutputStream.toByteArray().length;

		// Close the streams
		objectOutputStream.close();
		byteArrayOutputStream.close();

		return objectSize;
	}

	/**
	 * This method will configure the dump folder and return the
	 * full path of the given dump log file
	 *
	 * @param String fileName
	 * @return String dumpLogFilePath
	 *
	 * @exception VermilionFatalException
	 */
	private String getDumpLogFilePath(String fileName)
			throws VermilionFatalException {
		String dumpLogFilePath = "";
		try {
			// Configure the dump folder dynamically
			SessionDumperUtility.configureDumpFolder();

			// Getting the absolute path which has to be calculated for dumping the logs
			dumpLogFilePath = VRMUtility.concatenateFilePathComponents(
					SessionDumperUtility.getDumpLogFilesRootPath(), fileName);
		} catch (VermilionFatalException vermilionFatalException) {
			initializationStaticLogger.error(vermilionFatalException.getMessage(), vermilionFatalException);
			throw vermilionFatalException;
		}
		return dumpLogFilePath;
	}

	/**
	 * This method will accumulate and write the information into the dump log file
	 *
	 * @param String dumpLogFilePath
	 * @param List fileInformationList
	 *
	 * @exception VermilionFatalException
	 */
	private void writeInformationIntoFile(String dumpLogFilePath,
										  List<String> fileInformationList)
			throws VermilionFatalException
	{
		try {
			// Get the current date for the header and footer of the logged information
			String currentDate = VRMUtility.getCurrentDate();
			String staringLogInfo = "Below information has been generated on " + currentDate + NEW_LINE_STRING;
			String endingLogInfo = "End of information generated on " + currentDate + NEW_LINE_STRING + NEW_LINE_STRING;

			// Applying for a scenario, where nothing present during the requested timeframe
			if (fileInformationList.size() == 0) {
				fileInformationList.add("There is no data to be logged.");
			}

			// Using existing list for adding additional information
			fileInformationList.add(0, staringLogInfo);
			fileInformationList.add(endingLogInfo);

			// Create a new file & open with append mode to add the content dynamically
			File file = new File(dumpLogFilePath);
			FileWriter fwriter = new FileWriter(file, true);

			try {
				// Iterate and write all the information into the file per line
				for (String fileInformation : fileInformationList) {
					fwriter.write(fileInformation);
				}
				fwriter.flush();
			} finally {
				fwriter.close();
			}
		} catch(IOException ioException) {
			String message = "Error: " + "IOException" + " in " + className;
			initializationStaticLogger.error(message, ioException);
			throw new VermilionFatalException(message, 15103, ioException);
		}
	}

	/**
	 * This method will format the information of all data available in
	 * request / session / context into the given list of lines to be written
	 * into the dump log file, and return the total size of the objects
	 *
	 * @param List dumpLabelValueBeanLoggerList
	 * @param List fileInformationList
	 */
	private long processObjectsFileInformation(List<VRSDumpLabelValueBean> dumpLabelValueBeanLoggerList,
											   List<String> fileInformationList)
	{
		// Initializing local variables
		String label = "";
		String value = "";
		String className = "";
		String spaces = "";
		boolean isSerializable = false;
		int iterationLevel = 0;
		int objectSize = 0;
		long totalObjectsSize = 0;

		for (VRSDumpLabelValueBean vrsDumpLabelValueBean : dumpLabelValueBeanLoggerList) {
			// Get the values from bean dynamically
			label = vrsDumpLabelValueBean.getLabel();
			value = vrsDumpLabelValueBean.getValue();
			isSerializable = vrsDumpLabelValueBean.isSerializable();
			className = vrsDumpLabelValueBean.getClassName();
			iterationLevel = vrsDumpLabelValueBean.getIterationLevel();
			objectSize = vrsDumpLabelValueBean.getObjectSize();

			// Get the number of spaces for header to be added which gives some indentation
			spaces = getSpaces(iterationLevel);

			if (StringUtils.isNotEmpty(value) && value.equals(VRS_EMBEDDED_OBJ)) {
				fileInformationList.add(spaces + label + " (Type:" + className + ")" + " data is:" + NEW_LINE_STRING);
			} else {
				if (isSerializable) {
					fileInformationList.add(spaces + label + "=" + value + ", Size=" + objectSize + NEW_LINE_STRING);
				} else {
					fileInformationList.add(spaces + "* " + label + "=" + value + ", Object (Type:" + className + ") " +
							"is not serailizable hence considering size=" + objectSize + NEW_LINE_STRING);
				}
			}
			// Getting the total information
			totalObjectsSize = totalObjectsSize + (long)objectSize;
		}
		return totalObjectsSize;
	}

	/**
	 * This method will provide spaces as StringBuilder as per iteration level
	 * of the processing the data information
	 *
	 * @param int iterationLevel
	 * @return String
	 */
	private String getSpaces(int iterationLevel)
	{
		StringBuilder spacesBuilder = new StringBuilder("");
		for (int index=1; index<iterationLevel; index++) {
			spacesBuilder.append(SPACE);
		}
		return spacesBuilder.toString();
	}

	/**
	 * This method will process the requested dumps into the log files and
	 * return their status to client's browser as HTML format
	 *
	 * @return String htmlOutput
	 */
	public String processPresentationInfo(HttpServletRequest request, boolean isResponseCommitted)
	{
		// Initializing local variables
		boolean isUserIdExisting = false;
		boolean isGlobalDumpProcessed = false;
		boolean isCurrentSessionDumpProcessed = false;
		boolean isActiveSessionsDumpProcessed = false;
		boolean hasGlobalDumpException = false;
		boolean hasCurrentSessionDumpException = false;
		boolean hasActiveSessionsDumpException = false;
		boolean isGlobalDumpRequested = false;
		boolean isCurrentSessionDumpRequested = false;
		boolean isActiveUsersSessionDumpRequested = false;
		boolean isAnyDumpInfoProcessed = false;

		// Get the VRS session information
		HttpSession session = request.getSession();

		// Check if user id exists
		String userId = (String) session.getAttribute("VERMILION_USER_ID");
		if (StringUtils.isNotEmpty(userId)) {
			isUserIdExisting = true;

			// Processing the incoming parameters to produce specific response, if exists
			String parameterName = "";
			String parameterValue = "";

			// Processing incoming parameters
			boolean areAttributesExisting = false;
			Enumeration enumeration = request.getParameterNames();
			while (enumeration.hasMoreElements()) {	
				areAttributesExisting = true;
	
				parameterName = (String) enumeration.nextElement();
				if (StringUtils.isNotEmpty(parameterName)) {
					parameterValue = request.getParameter(parameterName);
					if (StringUtils.isNotEmpty(parameterValue) && VRMUtility.convertToBoolean(parameterValue.trim())) {
						// At least one valid parameter exists
						isAnyDumpInfoProcessed = true;
	
						if (parameterName.equals("global")) {
							// Dump global information in log file
							try {
								isGlobalDumpRequested = true;
								isGlobalDumpProcessed = dumpGlobal();
							} catch (VermilionFatalException vermilionFatalException) {
								isGlobalDumpProcessed = true;
								hasGlobalDumpException = true;
							} catch (VermilionNonFatalException vermilionNonFatalException) {
								isGlobalDumpProcessed = true;
								hasGlobalDumpException = true;
							}
						} else if (parameterName.equals("session")) {
							// Dump user's current session information who has logged in
							try {
								isCurrentSessionDumpRequested = true;
								isCurrentSessionDumpProcessed = dumpUsersCurrentSession(userId, session);
							} catch (VermilionFatalException vermilionFatalException) {
								isCurrentSessionDumpProcessed = true;
								hasCurrentSessionDumpException = true;
							} catch (VermilionNonFatalException vermilionNonFatalException) {
								isCurrentSessionDumpProcessed = true;
								hasCurrentSessionDumpException = true;
							}
						} else if (parameterName.equals("sessions")) {
							// Dump all active users sessions information as at the point of time
							try {
								isActiveUsersSessionDumpRequested = true;
								isActiveSessionsDumpProcessed = dumpActiveUsersSessions();
							} catch (VermilionFatalException vermilionFatalException) {
								isActiveSessionsDumpProcessed = true;
								hasActiveSessionsDumpException = true;
							} catch (VermilionNonFatalException vermilionNonFatalException) {
								isActiveSessionsDumpProcessed = true;
								hasActiveSessionsDumpException = true;
							}
						}
					}
				}
			}
			if (!areAttributesExisting) {
				// Without parameters, global and current session dumps are processed
				isAnyDumpInfoProcessed = true;
	
				// Dump global information in log file
				try {
					isGlobalDumpRequested = true;
					isGlobalDumpProcessed = dumpGlobal();
				} catch (VermilionFatalException vermilionFatalException) {
					isGlobalDumpProcessed = true;
					hasGlobalDumpException = true;
				} catch (VermilionNonFatalException vermilionNonFatalException) {
					isGlobalDumpProcessed = true;
					hasGlobalDumpException = true;
				}

				// Dump user's current session information who has logged in
				try {
					isCurrentSessionDumpRequested = true;
					isCurrentSessionDumpProcessed = dumpUsersCurrentSession(userId, session);
				} catch (VermilionFatalException vermilionFatalException) {
					isCurrentSessionDumpProcessed = true;
					hasCurrentSessionDumpException = true;
				} catch (VermilionNonFatalException vermilionNonFatalException) {
					isCurrentSessionDumpProcessed = true;
					hasCurrentSessionDumpException = true;
				}
			}
		}

		// Preparing the output response
		StringBuilder htmlOutput = new StringBuilder("");

		if (isUserIdExisting) {
			if (isAnyDumpInfoProcessed) {
				if (isGlobalDumpProcessed) {
					if (hasGlobalDumpException) {
						htmlOutput.append("<b>Processed Global dump information but with failure. Please see log files for more info. </b> <br>");
					} else {
						htmlOutput.append("<b>Processed Global dump information successfully.</b> <br>");
					}
				} else if (isGlobalDumpRequested && !SessionDumperUtility.isLogInGlobalInfo()) {
					htmlOutput.append("<b>Global dump configuration has not been set with required value in properties file. So unable to process.</b> <br>");
				}
				if (isCurrentSessionDumpProcessed) {
					if (hasCurrentSessionDumpException) {
						htmlOutput.append("<b>Processed Current user session dump information but with failure. Please see log files for more info. </b> <br>");
					} else {
						htmlOutput.append("<b>Processed Current user session dump information successfully.</b> <br>");
					}
				} else if (isCurrentSessionDumpRequested && !SessionDumperUtility.isLogInSessionInfo()) {
					htmlOutput.append("<b>Session dump configuration has not been set with required value in properties file. So unable to process.</b> <br>");
				}
				if (isActiveSessionsDumpProcessed) {
					if (hasActiveSessionsDumpException) {
						htmlOutput.append("<b>Processed Active users session's dump information but with failure. Please see log files for more info. </b> <br>");
					} else {
						htmlOutput.append("<b>Processed Active users session's dump information successfully.</b> <br>");
					}
				} else if (isActiveUsersSessionDumpRequested && !SessionDumperUtility.isLogInSessionInfo()) {
					htmlOutput.append("<b>Session dump configuration has not been set with required value in properties file. So unable to process.</b> <br>");
				}
			} else {
				htmlOutput.append("<b> No information processed. Need to submit at least a request parameter with value 1. </b>");
			}
		} else {
			if (!isResponseCommitted) {
				htmlOutput.append(String.valueOf(HttpServletResponse.SC_NOT_FOUND));
			} else {
				htmlOutput.append("<b>Requested resource is not available.</b>");
			}
		}
		return htmlOutput.toString();
	}
	
}

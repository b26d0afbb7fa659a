/*
 * Gives callers static methods that reach the Rg, NewReportGenerationDataXML and Translation
 * remote beans without doing the lookup or handling remote failures themselves. Each method asks
 * VRSBD.getRemote for the bean, forwards its arguments and returns what the bean returns. A
 * RemoteException becomes a VermilionFatalException with code 8001; Vermilion exceptions reach
 * the caller unchanged.
 */
package com.tordanor.vrs.rg.biz.bd;

import com.tordanor.vrs.common.biz.bd.VRSBD;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.common.util.mail.EmailBean;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityRowKeyDescList;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentFilterData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinition;
import com.tordanor.vrs.reportdefinition.biz.ejb.ReportDefinitionHome;
import com.tordanor.vrs.rg.biz.data.ComponentData;
import com.tordanor.vrs.rg.biz.data.ComponentListData;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.ErrorRemovalData;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;
import com.tordanor.vrs.rg.biz.data.RGStatusData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportExplorerTreeData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.rg.biz.data.TranslationData;
import com.tordanor.vrs.rg.biz.data.TranslationListData;
import com.tordanor.vrs.rg.biz.ejb.NewReportGenerationDataXML;
import com.tordanor.vrs.rg.biz.ejb.NewReportGenerationDataXMLHome;
import com.tordanor.vrs.rg.biz.ejb.Rg;
import com.tordanor.vrs.rg.biz.ejb.RgHome;
import com.tordanor.vrs.rg.biz.ejb.Translation;
import com.tordanor.vrs.rg.biz.ejb.TranslationHome;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.SortedMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no state except the logger. The public methods fall into groups by the bean they reach,
 * and each call fetches its bean through a private accessor at its start, so this class keeps no
 * bean reference in a field between calls. Each public method has the same shape: one remote call
 * inside a try block whose only catch is for RemoteException.
 */
public class RgBD extends VRSBD {
	/**
	 * Only remoteFailure writes to this logger; a successful wrapper call logs nothing.
	 */
	private static Log logManager = LogFactory.getLog(RgBD.class);

	/**
	 * The private constructor means the class is used only through its static methods.
	 */
	private RgBD() {
	}

	/**
	 * getRemote comes from VRSBD and takes the bean name and its home interface. The result is
	 * cast to Rg, so a bean of another type would raise ClassCastException, which the wrappers do
	 * not catch because they catch only RemoteException.
	 */
	private static Rg getRg() throws VermilionNonFatalException, VermilionFatalException {
		return (Rg) getRemote("Rg", RgHome.class);
	}

	/**
	 * Accessor for the bean behind the data-XML, style, content-filter, error-log and
	 * entity-search wrappers further down. Like the other accessors it declares only Vermilion
	 * exceptions, so a lookup failure passes straight through the callers' catch blocks.
	 */
	private static NewReportGenerationDataXML getReportGenerationDataXML()
			throws VermilionNonFatalException, VermilionFatalException {
		return (NewReportGenerationDataXML) getRemote("NewReportGenerationDataXML",
				NewReportGenerationDataXMLHome.class);
	}

	/**
	 * Used by getOutputText alone.
	 */
	private static Translation getTranslation() throws VermilionNonFatalException, VermilionFatalException {
		return (Translation) getRemote("Translation", TranslationHome.class);
	}

	/**
	 * Returns the full details (sections, rules) of the report definition, which the Rg bean
	 * takes as the report rules when it generates a report.
	 */
	private static ReportDefnInfoListData getReportRules(int tid, int reportDefnId)
			throws RemoteException, VermilionNonFatalException, VermilionFatalException {
		// The ReportDefinition bean is fetched here directly through getRemote, not through a
		// private accessor, and this helper is the only place it is reached.
		ReportDefinition remote = (ReportDefinition) getRemote("ReportDefinition", ReportDefinitionHome.class);
		// RemoteException is declared rather than caught, so it reaches the try block of
		// viewGenerateDetails or generateReport and is reported under that caller's name. Both
		// callers pass true as the third argument.
		return remote.getReportDefnDetails(tid, reportDefnId, true);
	}

	/**
	 * Returns the exception instead of throwing it, so each catch block reads "throw
	 * remoteFailure(...)" and the compiler sees the method end there without a dummy return.
	 * Example: a RemoteException with message "Connection refused" caught in getStyle is logged
	 * with its stack trace and becomes a fatal exception with message "Error: RemoteException in
	 * getStyle method of RgBD Connection refused", code 8001, with the RemoteException passed as
	 * the third constructor argument.
	 */
	private static VermilionFatalException remoteFailure(String methodName, RemoteException re) {
		logManager.error("Error: RemoteException in " + methodName + " method of RgBD " + re.getMessage(), re);
		// The log line and the exception message carry the same text, so the two can be matched.
		// methodName is the wrapper's own name, which in several wrappers differs from the remote
		// method it called.
		return new VermilionFatalException("Error: RemoteException in " + methodName + " method of RgBD "
				+ re.getMessage(), 8001, re);
	}

	/**
	 * Two-argument form. The overload below forwards an extra legacyMethod flag to the remote;
	 * both report failures under the same name, so the message alone does not show which overload
	 * failed.
	 */
	public static ReportInstanceData getReportInstanceDetails(int tid, ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// getRg() sits inside the try, but it declares no RemoteException, so only the remote
			// call itself can reach this catch.
			return getRg().getReportInstanceDetails(tid, reportInstanceData);
		} catch (RemoteException re) {
			throw remoteFailure("getReportInstanceDetails", re);
		}
	}

	public static ReportInstanceData getReportInstanceDetails(int tid, ReportInstanceData reportInstanceData, boolean legacyMethod)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getReportInstanceDetails(tid, reportInstanceData, legacyMethod);
		} catch (RemoteException re) {
			throw remoteFailure("getReportInstanceDetails", re);
		}
	}

	public static void deleteReportInstanceDetails(int tid, ViewCompListData viewCompListData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getRg().deleteReportInstanceDetails(tid, viewCompListData);
		} catch (RemoteException re) {
			throw remoteFailure("deleteReportInstanceDetails", re);
		}
	}

	/**
	 * The report instance id is passed as a String here, while other wrappers such as
	 * getReportInstanceEntityList take it as an int.
	 */
	public static ReportEntityInstanceListData getReportEntInstDetailsByRepInstID(int tid, String reportInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getReportEntInstDetailsByRepInstID(tid, reportInstanceId);
		} catch (RemoteException re) {
			throw remoteFailure("getReportEntInstDetailsByRepInstID", re);
		}
	}

	/**
	 * The report rules the remote takes are those of the report definition whose id the
	 * ViewCompData carries.
	 */
	public static GenerateReportData viewGenerateDetails(int tid, ViewCompData reportData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// Java evaluates the target getRg() first and then the argument getReportRules, which
			// makes a second bean lookup and a remote read before the Rg call runs. A
			// RemoteException from either remote call lands in this catch. The compId of the
			// ViewCompData is used as the report definition id.
			return getRg().viewGenerateDetails(tid, reportData, getReportRules(tid, reportData.getCompId()));
		} catch (RemoteException re) {
			throw remoteFailure("viewGenerateDetails", re);
		}
	}

	/**
	 * The report rules the remote takes are those of the report definition of the instance to
	 * generate.
	 */
	public static GenerateReportData generateReport(int tid, GenerateReportData generateReportData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The report definition id is read from the instance data inside generateReportData,
			// so that data must be set before the call. The rules are fetched again on every call,
			// not kept between generations.
			return getRg().generateReport(tid, generateReportData, getReportRules(tid, generateReportData.getRepInstData().getReportDefnID()));
		} catch (RemoteException re) {
			throw remoteFailure("generateReport", re);
		}
	}

	public static ArrayList<Integer> getComponentInstantPreviewEntityIds(int tid, int userId, int componentId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getComponentInstantPreviewEntityIds(tid, userId, componentId);
		} catch (RemoteException re) {
			throw remoteFailure("getComponentInstantPreviewEntityIds", re);
		}
	}

	public static void saveRGDynamicComponentEntities(int tid, ReportEntityInstanceListData entityInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getRg().saveRGDynamicComponentEntities(tid, entityInstanceData);
		} catch (RemoteException re) {
			throw remoteFailure("saveRGDynamicComponentEntities", re);
		}
	}

	public static String getReportExplorerTree(int tid, ReportExplorerTreeData reportExplorerTree)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getReportExplorerTree(tid, reportExplorerTree);
		} catch (RemoteException re) {
			throw remoteFailure("getReportExplorerTree", re);
		}
	}

	/**
	 * Calls Rg.deleteErrorLogEntries.
	 */
	public static void deleteErrorReport(int tid, ErrorRemovalData errorRemovalData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The wrapper name and the remote name differ, and the failure message uses the
			// wrapper's name, deleteErrorReport.
			getRg().deleteErrorLogEntries(tid, errorRemovalData);
		} catch (RemoteException re) {
			throw remoteFailure("deleteErrorReport", re);
		}
	}

	public static void updateStatus(int tid, ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// Goes to Rg.updateStatus. updateRevisionStatus further down calls a method of the
			// same name on the NewReportGenerationDataXML bean, so the two wrappers reach
			// different beans.
			getRg().updateStatus(tid, reportInstanceData);
		} catch (RemoteException re) {
			throw remoteFailure("updateStatus", re);
		}
	}

	public static void insertComponentStatus(int tid, RGStatusData statusData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// insertComponentStatus and UpdateComponentStatus take the same RGStatusData type and
			// call two separate methods of the Rg bean.
			getRg().insertComponentStatus(tid, statusData);
		} catch (RemoteException re) {
			throw remoteFailure("insertComponentStatus", re);
		}
	}

	/**
	 * Calls Rg.updateComponentStatus.
	 */
	public static void UpdateComponentStatus(int tid, RGStatusData statusData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getRg().updateComponentStatus(tid, statusData);
		} catch (RemoteException re) {
			// The failure message keeps the capital U of this wrapper's name, not the remote
			// method's spelling.
			throw remoteFailure("UpdateComponentStatus", re);
		}
	}

	public static void abortReport(int tid, List<JMSQueueData> abortEntries)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The whole list goes to the remote in a single call; this wrapper does not loop over
			// the entries.
			getRg().abortReport(tid, abortEntries);
		} catch (RemoteException re) {
			throw remoteFailure("abortReport", re);
		}
	}

	/**
	 * Calls Rg.getReportDataXML.
	 */
	public static ReportXMLData getReportXML(int tid, ReportInstanceDataXMLData reportInstanceDataXML)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getReportDataXML(tid, reportInstanceDataXML);
		} catch (RemoteException re) {
			throw remoteFailure("getReportXML", re);
		}
	}

	/**
	 * Calls Rg.vrsCleanUpCancellations.
	 */
	public static void vrsCleanUPCancellations(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The wrapper spells UP in capitals while the remote method is
			// vrsCleanUpCancellations; the failure message uses the wrapper's spelling.
			getRg().vrsCleanUpCancellations(tid);
		} catch (RemoteException re) {
			throw remoteFailure("vrsCleanUPCancellations", re);
		}
	}

	public static void vrsCleanUp(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getRg().vrsCleanUp(tid);
		} catch (RemoteException re) {
			throw remoteFailure("vrsCleanUp", re);
		}
	}

	/**
	 * Calls Rg.getReportDefaultLanguage.
	 */
	public static String getReportDefaultLang(int tid, int reportDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The wrapper name is shortened to Lang while the remote method is
			// getReportDefaultLanguage.
			return getRg().getReportDefaultLanguage(tid, reportDefnId);
		} catch (RemoteException re) {
			throw remoteFailure("getReportDefaultLang", re);
		}
	}

	public static String getReportTemplateFileType(int tid, int reportDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getReportTemplateFileType(tid, reportDefnId);
		} catch (RemoteException re) {
			throw remoteFailure("getReportTemplateFileType", re);
		}
	}

	public static void resetData(int tid, JMSQueueData jmsQueueData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getRg().resetData(tid, jmsQueueData);
		} catch (RemoteException re) {
			throw remoteFailure("resetData", re);
		}
	}

	public static String getWRSBuild(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// This and the four wrappers after it take only tid and return a String from the Rg
			// bean.
			return getRg().getWRSBuild(tid);
		} catch (RemoteException re) {
			throw remoteFailure("getWRSBuild", re);
		}
	}

	public static String getVRSVersion(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getVRSVersion(tid);
		} catch (RemoteException re) {
			throw remoteFailure("getVRSVersion", re);
		}
	}

	public static String getVRSBuild(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getVRSBuild(tid);
		} catch (RemoteException re) {
			throw remoteFailure("getVRSBuild", re);
		}
	}

	public static String getSysDBSchema(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getSysDBSchema(tid);
		} catch (RemoteException re) {
			throw remoteFailure("getSysDBSchema", re);
		}
	}

	public static String getDefaultLanguage(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getDefaultLanguage(tid);
		} catch (RemoteException re) {
			throw remoteFailure("getDefaultLanguage", re);
		}
	}

	public static ReportSectionListData getReportSectionRules(int tid, int reportDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// Section rules and, below, component rules are read by report definition id through
			// Rg, apart from the full report details that getReportRules reads from the
			// ReportDefinition bean.
			return getRg().getReportSectionRules(tid, reportDefnId);
		} catch (RemoteException re) {
			throw remoteFailure("getReportSectionRules", re);
		}
	}

	public static ReportTableRSListData getReportComponentRules(int tid, int reportDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getReportComponentRules(tid, reportDefnId);
		} catch (RemoteException re) {
			throw remoteFailure("getReportComponentRules", re);
		}
	}

	public static ViewCompListData createRepeatReportInstComponents(int tid, int reportInstId, ViewCompListData compInstList, EntityList serialEntityList, EntityList entityDetailsList)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// compInstList and both EntityList arguments are forwarded as given. The wrapper
			// copies nothing back into compInstList, so the caller must use the returned
			// ViewCompListData.
			return getRg().createRepeatReportInstComponents(tid, reportInstId, compInstList, serialEntityList, entityDetailsList);
		} catch (RemoteException re) {
			throw remoteFailure("createRepeatReportInstComponents", re);
		}
	}

	public static void deleteReportInstanceComponent(int tid, int reportInstanceId, int compInstId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getRg().deleteReportInstanceComponent(tid, reportInstanceId, compInstId);
		} catch (RemoteException re) {
			throw remoteFailure("deleteReportInstanceComponent", re);
		}
	}

	public static EntityRowKeyDescList getEntityValueRows(int tid, EntityFieldData entityFieldData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getEntityValueRows(tid, entityFieldData);
		} catch (RemoteException re) {
			throw remoteFailure("getEntityValueRows", re);
		}
	}

	public static EntityFieldData getSingleEntityValue(int tid, EntityFieldData entityFieldData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getSingleEntityValue(tid, entityFieldData);
		} catch (RemoteException re) {
			throw remoteFailure("getSingleEntityValue", re);
		}
	}

	public static ReportEntityInstanceListData getReportInstanceEntityList(int tid, int reportInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().getReportInstanceEntityList(tid, reportInstanceId);
		} catch (RemoteException re) {
			throw remoteFailure("getReportInstanceEntityList", re);
		}
	}

	public static String processSectionAndComponentRules(int tid, int reportDefnId, int reportInstanceId, ReportEntityInstanceListData reportEntityRows, int userId, String reportXML, String outputLanguage, String reportName, String outputFormat)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// All nine arguments are forwarded in their declared order and the remote's String is
			// returned as is.
			return getRg().processSectionAndComponentRules(tid, reportDefnId, reportInstanceId, reportEntityRows, userId, reportXML, outputLanguage, reportName, outputFormat);
		} catch (RemoteException re) {
			throw remoteFailure("processSectionAndComponentRules", re);
		}
	}

	public static boolean isReportDeleting(int tid, int reportInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getRg().isReportDeleting(tid, reportInstanceId);
		} catch (RemoteException re) {
			throw remoteFailure("isReportDeleting", re);
		}
	}

	public static Collection<Integer> addReferencedEntityIds(int tid, Collection<Integer> entityIdColn, String substns)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The collection and substns go to the remote unchanged, and the wrapper returns the
			// remote's collection without merging it with entityIdColn itself.
			return getRg().addReferencedEntityIds(tid, entityIdColn, substns);
		} catch (RemoteException re) {
			throw remoteFailure("addReferencedEntityIds", re);
		}
	}

	public static HashMap<Integer, Integer> getGlobalEntityValues(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The map is returned as the remote gives it; this wrapper does not copy or check it.
			return getRg().getGlobalEntityValues(tid);
		} catch (RemoteException re) {
			throw remoteFailure("getGlobalEntityValues", re);
		}
	}

	public static void cleanUpCheckinConversionToPdfTmpFiles(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getRg().cleanUpCheckinConversionToPdfTmpFiles(tid);
		} catch (RemoteException re) {
			throw remoteFailure("cleanUpCheckinConversionToPdfTmpFiles", re);
		}
	}

	public static ComponentListData populateDataObj(int tid, JMSQueueData jmsQueueData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// From here on the wrappers call the NewReportGenerationDataXML bean rather than Rg,
			// except sendMailData and getOutputText at the end.
			return getReportGenerationDataXML().populateDataObj(tid, jmsQueueData);
		} catch (RemoteException re) {
			throw remoteFailure("populateDataObj", re);
		}
	}

	public static ComponentData createDataXML(int tid, ComponentData componentData, boolean dataExists)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// dataExists is forwarded as given, and the ComponentData returned is the remote's
			// result, not the argument passed in.
			return getReportGenerationDataXML().createDataXML(tid, componentData, dataExists);
		} catch (RemoteException re) {
			throw remoteFailure("createDataXML", re);
		}
	}

	public static void postMsgsToWRSQueue(int tid, ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getReportGenerationDataXML().postMsgsToWRSQueue(tid, reportInstanceData);
		} catch (RemoteException re) {
			throw remoteFailure("postMsgsToWRSQueue", re);
		}
	}

	/**
	 * Calls NewReportGenerationDataXML.updateStatus.
	 */
	public static void updateRevisionStatus(int tid, ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// Calls updateStatus on NewReportGenerationDataXML; the failure message names
			// updateRevisionStatus, not updateStatus.
			getReportGenerationDataXML().updateStatus(tid, reportInstanceData);
		} catch (RemoteException re) {
			throw remoteFailure("updateRevisionStatus", re);
		}
	}

	public static List<JMSQueueData> vrsCrashRecovery(int tid)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportGenerationDataXML().vrsCrashRecovery(tid);
		} catch (RemoteException re) {
			throw remoteFailure("vrsCrashRecovery", re);
		}
	}

	/**
	 * Calls NewReportGenerationDataXML.getComponentDetails.
	 */
	public static CompDefnInfoListData getComponent(int tid, String compDefnName)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The wrapper is named getComponent but the remote method is getComponentDetails,
			// which looks the component up by definition name.
			return getReportGenerationDataXML().getComponentDetails(tid, compDefnName);
		} catch (RemoteException re) {
			throw remoteFailure("getComponent", re);
		}
	}

	public static void logError(int tid, ErrorData errorData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// logError and createErrorReport make the identical remote call with the same
			// arguments.
			getReportGenerationDataXML().logError(tid, errorData);
		} catch (RemoteException re) {
			throw remoteFailure("logError", re);
		}
	}

	/**
	 * Writes the error into the report instance's error log, the same row the remote logError
	 * inserts.
	 */
	public static void createErrorReport(int tid, ErrorData errorData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// Differs from logError only in the method name written into a failure message.
			getReportGenerationDataXML().logError(tid, errorData);
		} catch (RemoteException re) {
			throw remoteFailure("createErrorReport", re);
		}
	}

	public static CompDefnDSTMapListData getCompDefnDSTMapListData(int tid, String compDefnName)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportGenerationDataXML().getCompDefnDSTMapListData(tid, compDefnName);
		} catch (RemoteException re) {
			throw remoteFailure("getCompDefnDSTMapListData", re);
		}
	}

	public static String getDataMapXML(int tid, String dataMapXMLName)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportGenerationDataXML().getDataMapXML(tid, dataMapXMLName);
		} catch (RemoteException re) {
			throw remoteFailure("getDataMapXML", re);
		}
	}

	public static void updateRegenReportInstance(int tid, int reportInstanceId, HashMap<String, String> modifiedByIdMap)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getReportGenerationDataXML().updateRegenReportInstance(tid, reportInstanceId, modifiedByIdMap);
		} catch (RemoteException re) {
			throw remoteFailure("updateRegenReportInstance", re);
		}
	}

	public static void storeReportXML(int tid, ReportInstanceDataXMLData reportInstanceDataXMLData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getReportGenerationDataXML().storeReportXML(tid, reportInstanceDataXMLData);
		} catch (RemoteException re) {
			throw remoteFailure("storeReportXML", re);
		}
	}

	public static StyleDefnData getStyle(int tid, int styleDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// GridUtility.getGridCompMode and getGridRepCompMode call this to read a style's
			// reference style id; a RemoteException here reaches them as a fatal exception named
			// after getStyle.
			return getReportGenerationDataXML().getStyle(tid, styleDefnId);
		} catch (RemoteException re) {
			throw remoteFailure("getStyle", re);
		}
	}

	public static CompDefnInfoListData createComponent(int tid, CompDefnInfoListData compInfo)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// createComponent returns CompDefnInfoListData, while createStyle below takes the same
			// type and returns a String.
			return getReportGenerationDataXML().createComponent(tid, compInfo);
		} catch (RemoteException re) {
			throw remoteFailure("createComponent", re);
		}
	}

	public static String createStyle(int tid, CompDefnInfoListData compData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportGenerationDataXML().createStyle(tid, compData);
		} catch (RemoteException re) {
			throw remoteFailure("createStyle", re);
		}
	}

	public static void substituteXML(int tid, int reportInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getReportGenerationDataXML().substituteXML(tid, reportInstanceId);
		} catch (RemoteException re) {
			throw remoteFailure("substituteXML", re);
		}
	}

	public static ReportSectionData getReportSection(int tid, ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportGenerationDataXML().getReportSection(tid, reportInstanceData);
		} catch (RemoteException re) {
			throw remoteFailure("getReportSection", re);
		}
	}

	public static SortedMap<Integer, ContentFilterData> getReportContentFilters(int tid, int reportDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportGenerationDataXML().getReportContentFilters(tid, reportDefnId);
		} catch (RemoteException re) {
			throw remoteFailure("getReportContentFilters", re);
		}
	}

	public static ContentFilterData insertContentFilter(int tid, ContentFilterData contentFilterData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportGenerationDataXML().insertContentFilter(tid, contentFilterData);
		} catch (RemoteException re) {
			throw remoteFailure("insertContentFilter", re);
		}
	}

	public static void updateContentFilter(int tid, ContentFilterData contentFilterData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getReportGenerationDataXML().updateContentFilter(tid, contentFilterData);
		} catch (RemoteException re) {
			throw remoteFailure("updateContentFilter", re);
		}
	}

	public static void deleteContentFilter(int tid, ArrayList contentFilters)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The list is a raw ArrayList, so its element type is not checked at compile time on
			// either side of this call.
			getReportGenerationDataXML().deleteContentFilter(tid, contentFilters);
		} catch (RemoteException re) {
			throw remoteFailure("deleteContentFilter", re);
		}
	}

	public static void updateReportDataXML(int tid, ReportInstanceDataXMLData reportInstanceDataXML)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			getReportGenerationDataXML().updateReportDataXML(tid, reportInstanceDataXML);
		} catch (RemoteException re) {
			throw remoteFailure("updateReportDataXML", re);
		}
	}

	public static ReportEntityInstanceListData getReportEntityInstanceList(int tid, String entityName)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			return getReportGenerationDataXML().getReportEntityInstanceList(tid, entityName);
		} catch (RemoteException re) {
			throw remoteFailure("getReportEntityInstanceList", re);
		}
	}

	public static String searchEntity(int tid, String text, int componentId, int reportInstId, ReportEntityInstanceListData reportEntityRows, EntityList sectionEntityList, EntityList componentEntityList, String outputLanguage, String reportName, String sectionName, String componentName, String outputFormat)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// All twelve arguments are forwarded in their declared order, including both
			// EntityList arguments, and the remote's String is returned unchanged.
			return getReportGenerationDataXML().searchEntity(tid, text, componentId, reportInstId, reportEntityRows, sectionEntityList, componentEntityList, outputLanguage, reportName, sectionName, componentName, outputFormat);
		} catch (RemoteException re) {
			throw remoteFailure("searchEntity", re);
		}
	}
	public static EmailBean sendMailData(int tid, EmailBean emailData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// Placed after the data-XML wrappers, but this call goes to the Rg bean.
			return getRg().sendMailData(tid, emailData);
		} catch (RemoteException re) {
			throw remoteFailure("sendMailData", re);
		}
	}

	public static TranslationListData getOutputText(int tid, TranslationData translationData)
			throws VermilionNonFatalException, VermilionFatalException {
		try {
			// The only caller of getTranslation, so the Translation bean is reached through this
			// wrapper alone.
			return getTranslation().getOutputText(tid, translationData);
		} catch (RemoteException re) {
			throw remoteFailure("getOutputText", re);
		}
	}
}

/*
 * Declares the remote interface of the workflow engine session bean, obtained through
 * WFEngineHome.create(). Most methods take a client identifier and either work across that client
 * or act on one task given by taskId. All of them return nothing except the few query methods near
 * the end. Every method declares RemoteException, and all but one also declare the two Vermilion
 * exceptions.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.rg.biz.data.PackagedDocumentData;
import com.tordanor.vrs.wf.biz.data.TaskData;

import java.rmi.RemoteException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.EJBObject;

public interface WFEngine extends EJBObject {
	
	void processManualTasks(int clientId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void processOverdueTasks(int clientId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void waitForResourceTask(int clientId, int taskId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	void getDataTask(int clientId, int taskId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void runCustomTask(int clientId, int taskId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	void generateReportTask(int clientId, int taskId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * Unlike the other per-task methods, this one also receives a collection of
	 * PackagedDocumentData and a package id, and both are passed by value to the bean.
	 */
	void deliverPackageTask(int clientId, int taskId, Collection<PackagedDocumentData> docData, int pkgId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void emailReportTask(int clientId, int taskId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void copyReportFileTask(int clientId, int taskId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void taskStatusChecker(int clientId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	void resetTasks(int clientId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	void generateEmails(int clientId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	void generatePreviewTask(int clientId, int taskId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	void sendTaskRejectionEmail(int clientId, TaskData taskData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * workflowCleanUp and the MIS variant below both take a daysBack count as an int alongside the
	 * client id.
	 */
	void workflowCleanUp(int clientId, int daysBack) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void workflowMISCleanUp(int clientId, int daysBack) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * Returns a map from string keys to sets of integers, and as with every remote result the
	 * caller receives its own copy.
	 */
	Map<String, Set<Integer>> getDirtyTaskData(int clientId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	List<Integer> getInProgressWaitForTasks(int clientId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	/**
	 * Declares only RemoteException, so callers have no Vermilion exception to handle for this
	 * check.
	 */
	boolean isEmailNotificationRequired(int clientId) throws RemoteException;
	
	void checkRunningScheduleStatuses(int clientId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
}

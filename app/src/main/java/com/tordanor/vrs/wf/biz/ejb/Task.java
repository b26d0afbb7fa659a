/*
 * Declares the remote business interface of the task session bean, which clients obtain from
 * TaskHome.create() and call over RMI. Every method takes a client identifier first, followed by
 * the ids or data objects it works on. Each method reports failures as VermilionFatalException
 * and, in all but one case, VermilionNonFatalException, alongside the RemoteException every remote
 * method must declare. Remote arguments are passed by value, so anything the bean changes in a
 * passed data object reaches the caller only through the returned value.
 */
package com.tordanor.vrs.wf.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.PackagedDocumentData;
import com.tordanor.vrs.wf.biz.data.ProcessControlQueryData;
import com.tordanor.vrs.wf.biz.data.TaskCompletionData;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs.wf.biz.data.TaskDataWrapper;
import com.tordanor.vrs.wf.biz.data.ViewTaskHistoryData;
import com.tordanor.vrs.wf.biz.data.ViewTaskListData;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBObject;

public interface Task extends EJBObject {

	/**
	 * Takes the query in a ViewTaskHistoryData and answers with a ViewCompListData, the same
	 * result type that getTaskStream and getTaskDependentDependencies use.
	 */
	ViewCompListData viewTaskHistoryList(int clientId, ViewTaskHistoryData viewData) throws RemoteException, VermilionFatalException, VermilionNonFatalException;

	/**
	 * Takes and returns ViewTaskListData for one user, given by userID; viewScheduleTaskList below
	 * has the same shape without the user argument.
	 */
	ViewTaskListData viewUserTaskList(int clientID, int userID, ViewTaskListData vtld) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	ViewTaskListData viewScheduleTaskList(int clientID, ViewTaskListData vtld) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * Takes a TaskData and returns a TaskData; callers should use the returned object, since the
	 * bean works on its own copy of the argument.
	 */
	TaskData createTask(int clientId, TaskData taskData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	TaskData getTaskDetails(int clientId, int id) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * The two flags, modifyDeferred and validateNotesRequired, travel with the task data to the
	 * bean, and whatever the bean produces is visible to the caller only through the returned
	 * TaskData.
	 */
	TaskData modifyTask(int clientId, TaskData taskData, boolean modifyDeferred, boolean validateNotesRequired) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	ViewCompListData getTaskStream(int clientId, TaskData taskData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	ViewCompListData getTaskDependentDependencies(int clientId, TaskData taskData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * Takes and returns a TaskDataWrapper, while moveTask below takes the same wrapper type but
	 * returns a List<Integer>.
	 */
	TaskDataWrapper deleteTask(int clientId, TaskDataWrapper taskWrapper) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	List<Integer> moveTask(int clientId, TaskDataWrapper taskWrapper) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	TaskCompletionData getTaskCount(int clientId, TaskCompletionData taskCompletionData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	GenerateReportData getReportInstance(int clientId, GenerateReportData reportInstanceData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * This and the six count queries after it share one shape: a ProcessControlQueryData goes in
	 * and a nested list of strings comes out, and they differ only by method name.
	 */
	ArrayList<ArrayList<String>> getTaskTypeStatusCount(int clientId, ProcessControlQueryData taskTypeStatusQuery) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	ArrayList<ArrayList<String>> getTaskGroupStatusCount(int clientId, ProcessControlQueryData taskTypeStatusQuery) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	ArrayList<ArrayList<String>> getTaskRoleStatusCount(int clientId, ProcessControlQueryData taskTypeStatusQuery) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	ArrayList<ArrayList<String>> getTaskUserStatusCount(int clientId, ProcessControlQueryData taskTypeStatusQuery) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	ArrayList<ArrayList<String>> getTaskStatusStatusCount(int clientId, ProcessControlQueryData taskTypeStatusQuery) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	ArrayList<ArrayList<String>> getTaskScheduleStatusCount(int clientId, ProcessControlQueryData taskTypeStatusQuery) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	ArrayList<ArrayList<String>> getTaskReasonStatusCount(int clientId, ProcessControlQueryData processControlQueryData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * Combines the requesting user's id with a ProcessControlQueryData and returns a ViewTaskListData.
	 */
	ViewTaskListData getTasksList(int clientID, int userId, ProcessControlQueryData taskFetchData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	List<Integer> updateImmediateTaskFlags(int clientId, int scheduleID) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void updateTaskGroupIds(int clientId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void updateScheduleObligationStatus(int clientId, int scheduleId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * Returns PackagedDocumentData for a schedule and package pair, the same element type that
	 * savePkgTaskDocs accepts as an ArrayList.
	 */
	List<PackagedDocumentData> getPackageTaskDocList(int clientId, int scheduleId, int packageId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void savePkgTaskDocs(int clientId, ArrayList<PackagedDocumentData> pkgDocDataColl) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * Receives the entity event as a plain string together with a ViewCompData.
	 */
	void generateTasks(int clientId, String entityEvent, ViewCompData viewCompData) throws VermilionNonFatalException, VermilionFatalException, RemoteException;
	
	void dirtyDeferredAutomaticTasks(int clientId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	void updateWFTasksWithRegeneratedReportInstance(int clientId, int oldInstanceId, int newInstanceId) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	int getMostRecentTaskId(int clientId, int buildId, String buildKey, String entityType, String entityName) throws VermilionNonFatalException, VermilionFatalException, RemoteException;

	/**
	 * Declares only VermilionFatalException and RemoteException, so callers need not handle
	 * VermilionNonFatalException here.
	 */
	Map<Integer, ArrayList<EntityFieldData>> getActiveTaskEntities(int clientId, int userId) throws VermilionFatalException, RemoteException;

}

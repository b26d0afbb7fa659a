/*
 * Stores and reads the rows of TBL_WF_TASK_ENTITY that link a workflow task to entity rows, using
 * the connection held by the inherited WfTasksHelperDAO. create inserts one row per DTO,
 * findByTaskId reads a task's rows back into DTOs through mapResultSet, and deleteByTaskId removes
 * them. modify deletes a task's rows and then inserts the list carried by TaskData, so the stored
 * set is replaced rather than merged. Every public method logs a failure and rethrows it as a
 * VermilionFatalException with code 10, and each method that prepares a statement closes it on
 * every path.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.ThreadSafeSimpleDateFormat;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.wf.biz.data.TaskData;
import com.tordanor.vrs3.wf.ejb3.dto.TaskEntityDTO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is TaskEntityDAO class which extends WfTasksHelperDAO
 */
public class TaskEntityDAO extends WfTasksHelperDAO {

	private static final Log LOGGER = LogFactory.getLog(TaskTableDAO.class);
	
	/**
	 * Shared static formatter that create uses to turn each DTO's updated date into text, with
	 * second precision, for the UPT_DT column.
	 */
	public static final ThreadSafeSimpleDateFormat STD_SQL_DATE_FORMATTER = new ThreadSafeSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Creates a new instance of TaskEntityDAO.
	 *
	 *
	 * @param dbCon DB Connection
	 * @throws VermilionFatalException if call to parent constructor fails
	 */
	public TaskEntityDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * This method creates task entity entry in database
	 * @param tid Tenant ID
	 * @param taskEntityDTOList A list of task entity DTO objects 
	 * @throws VermilionFatalException if an insert fails
	 */
	public void create(int tid, List<TaskEntityDTO> taskEntityDTOList) throws VermilionFatalException {
		LoggableStatement psInsert = null;

		// create dynamic insert list
		if ((taskEntityDTOList != null) && (taskEntityDTOList.size() > 0)) {
			// Reached only with a non-empty list; a null or empty list prepares no statement and
			// returns without error.
			try {
				StringBuilder qBuilder = new StringBuilder();
				qBuilder.append(" INSERT INTO TBL_WF_TASK_ENTITY ");
				qBuilder.append(" (TID, TASK_ID, ENTITY_ID, ENTITY_ROW_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) ");
				// There are six explicit markers plus the date fragment, and the loop below binds
				// seven values, so the sixth value, the formatted date string, fills a marker
				// inside the text that getSQLFuncFormatDate() adds.
				qBuilder.append(" VALUES (?, ?, ?, ?, ?," + getSQLFuncFormatDate() + ", ?)");

				// One prepared statement serves the whole list; only its parameters change from
				// row to row.
				psInsert = new LoggableStatement(tid, dbCon, qBuilder.toString());

				for (TaskEntityDTO dto : taskEntityDTOList) {
					int paramIndex = 1;

					// The TID column takes each DTO's own tenant id, not the tid argument, which
					// here goes only to the LoggableStatement constructor and the error messages.
					psInsert.setInt(paramIndex++, dto.getTid());
					psInsert.setInt(paramIndex++, dto.getTaskId());
					psInsert.setInt(paramIndex++, dto.getEntityId());
					psInsert.setInt(paramIndex++, dto.getEntityRowId());
					psInsert.setLong(paramIndex++, dto.getModifiedById());
					psInsert.setString(paramIndex++,
							TaskEntityDAO.STD_SQL_DATE_FORMATTER.format(dto.getUpdatedDate()));
					psInsert.setLong(paramIndex++, dto.getLockCount());

					// Rows are executed one at a time rather than batched, so if row three of five
					// fails, rows one and two have already been sent before the exception is
					// wrapped.
					psInsert.executeUpdate();
				}
			} catch (Exception ex) {
				LOGGER.error(
						VRMUtility.getTenancyPrefix(tid)
								+ "Exception in: create(int tid, List<TaskEntityDTO> taskEntityDTOList) method of TaskEntityDAO. ERROR: "
								+ ex.getMessage(),
						ex);
				throw new VermilionFatalException(
						VRMUtility.getTenancyPrefix(tid)
								+ "Error while in create(int tid, List<TaskEntityDTO> taskEntityDTOList) method of TaskEntityDAO. ERROR: "
								+ ex.getMessage(),
						10);
			} finally {
				// Closing runs whether or not an insert failed, and a failure while closing is
				// swallowed so it cannot replace the exception already being thrown.
				if (psInsert != null) {
					try {
						psInsert.close();
					} catch (SQLException ex) {
						// IGNORE
					}
				}
			}
		}
	}

	/**
	 * This method retrieves task-entity records for the given task id
	 * 
	 * @param tid Tenant ID
	 * @param taskId Task ID
	 * @return A list task entity
	 */
	public List<TaskEntityDTO> findByTaskId(int tid, Integer taskId) throws VermilionFatalException {
		LoggableStatement psDelete = null;
		List<TaskEntityDTO> resultList = null;
		ResultSet rs = null;

		try {
			StringBuilder qBuilder = new StringBuilder();
			qBuilder.append(" SELECT TID, TASK_ID, ENTITY_ID, ENTITY_ROW_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT ");
			qBuilder.append(" FROM TBL_WF_TASK_ENTITY ");
			qBuilder.append(" WHERE TID = ? ");
			qBuilder.append(" AND TASK_ID = ? ");

			psDelete = new LoggableStatement(tid, dbCon, qBuilder.toString());

			psDelete.setInt(1, tid);
			// taskId is an Integer unboxed here, so a null task id raises an exception that the
			// catch below turns into a VermilionFatalException.
			psDelete.setInt(2, taskId);

			rs = psDelete.executeQuery();

			// The result set is mapped while still open; the statement is closed afterwards in the
			// finally block.
			resultList = mapResultSet(rs);
		} catch (Exception ex) {
			LOGGER.error(VRMUtility.getTenancyPrefix(tid)
					+ "Exception in: findByTaskId(int tid, Integer taskId) method of TaskEntityDAO. ERROR: "
					+ ex.getMessage(), ex);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)
					+ "Error while in findByTaskId(int tid, Integer taskId) method of TaskEntityDAO. ERROR: "
					+ ex.getMessage(), 10);
		} finally {
			if (psDelete != null) {
				try {
					psDelete.close();
				} catch (SQLException ex) {
					// IGNORE
				}
			}
		}

		return resultList;
	}

	/**
	 * This method is used to convert the resultset object to DTO objects
	 * 
	 * @param rs Resultset Object
	 * @return A list of DTO objects, or null if the result set is null
	 * @throws SQLException if reading the result set fails
	 */
	private List<TaskEntityDTO> mapResultSet(ResultSet rs) throws SQLException {
		// Stays null only when rs is null; a result set with zero rows yields an empty list.
		List<TaskEntityDTO> resultList = null;

		if (rs != null) {
			resultList = new ArrayList<TaskEntityDTO>();

			// The query has no ORDER BY, so the list follows whatever row order the database
			// returns.
			while (rs.next()) {
				TaskEntityDTO dto = new TaskEntityDTO();

				dto.setTid(rs.getInt("TID"));
				dto.setTaskId(rs.getInt("TASK_ID"));
				dto.setEntityId(rs.getInt("ENTITY_ID"));
				dto.setEntityRowId(rs.getInt("ENTITY_ROW_ID"));
				dto.setModifiedById(rs.getLong("MODIFIEDBY_ID"));
				dto.setUpdatedDate(rs.getTimestamp("UPT_DT"));
				dto.setLockCount(rs.getLong("LOCKCOUNT"));

				resultList.add(dto);
			}
		}

		return resultList;
	}

	/**
	 * This method deletes task-entity record for the given task id
	 * 
	 * @param tid Tenant ID
	 * @param taskId Task id
	 */
	public void deleteByTaskId(int tid, int taskId) throws VermilionFatalException {
		LoggableStatement psDelete = null;

		try {
			StringBuilder qBuilder = new StringBuilder();
			qBuilder.append(" DELETE FROM TBL_WF_TASK_ENTITY ");
			qBuilder.append(" WHERE TID = ? ");
			qBuilder.append(" AND TASK_ID = ? ");

			psDelete = new LoggableStatement(tid, dbCon, qBuilder.toString());

			psDelete.setInt(1, tid);
			psDelete.setInt(2, taskId);

			// Removes every row of the task for this tenant; zero matching rows is not an error.
			psDelete.executeUpdate();
		} catch (Exception ex) {
			LOGGER.error(VRMUtility.getTenancyPrefix(tid)
					+ "Exception in: deleteByTaskId(int tid, int taskId) method of TaskEntityDAO. ERROR: "
					+ ex.getMessage(), ex);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)
							+ "Error while in deleteByTaskId(int tid, int taskId) method of TaskEntityDAO. ERROR: "
							+ ex.getMessage(),
					10);
		} finally {
			if (psDelete != null) {
				try {
					psDelete.close();
				} catch (SQLException ex) {
					// IGNORE
				}
			}
		}
	}

	/**
	 * This method updates task entity records for the given task id in the TBL_WF_TASK_ENTITY table
	 * 
	 * @param tid Tenant ID
	 * @param taskData TaskData object
	 * @throws VermilionFatalException if deleting or creating the rows fails
	 */
	public void modify(int tid, TaskData taskData) throws VermilionFatalException {
		try {

			// delete task entity rows if any for the task id
			int taskId = taskData.getCompId();
			// Deleting first keeps the insert below from adding to rows already stored for the
			// task; if taskData carries a null or empty entity list, the task ends with no rows.
			deleteByTaskId(tid, taskId);

			// create fresh set of task entity rows for task id
			List<TaskEntityDTO> taskEntityDTOList = taskData.getTaskEntityList();
			create(tid, taskEntityDTOList);
		} catch (Exception ex) {
			LOGGER.error(VRMUtility.getTenancyPrefix(tid)
					+ "Exception in: modify(int tid, TaskData taskData) method of TaskEntityDAO. ERROR: "
					+ ex.getMessage(), ex);
			// Failures from deleteByTaskId or create arrive already wrapped and are wrapped once
			// more here with the same code 10.
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid)
							+ "Error while in modify(int tid, TaskData taskData) method of TaskEntityDAO. ERROR: "
							+ ex.getMessage(),
					10);
		}
	}

}

/*
 * Deletes matching messages from the report error log for one report instance. removeLogMessage
 * runs a bulk delete through a named query and flushes straight away. It then reports whether any
 * row went. Failures are logged and passed to the fatal error path.
 */
package com.tordanor.vrs3.rg2.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used for querying RgReportErrorLog table
 * 
 * 
 */
public class RgReportErrorLogQuery extends VRSBaseQuery {

	private Log log = LogFactory.getLog(RgReportErrorLogQuery.class);

	/**
	 * Default constructor
	 */
	public RgReportErrorLogQuery() {
		super();
	}

	/**
	 * Constructor with Tenancy Id
	 * 
	 * @param tid
	 *            Tenancy Id
	 */
	public RgReportErrorLogQuery(int tid) {
		super(tid);
	}

	/**
	 * Constructor with the entity manager
	 * 
	 * @param entityManager
	 *            entity manager
	 */
	public RgReportErrorLogQuery(EntityManager entityManager) {
		super(entityManager);
	}

	/**
	 * Constructor with Tenancy Id and the entity manager
	 * 
	 * @param tid
	 *            Tenancy ID
	 * @param entityManager
	 *            entity manager
	 */
	public RgReportErrorLogQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}

	/**
	 * Remove the specified message from the error log.
	 * 
	 * @param tid
	 * @param reportInstanceId
	 * @param errorMessage
	 * @return true if at least one record was deleted
	 * @throws VermilionFatalException
	 */
	public boolean removeLogMessage(int tid, Long reportInstanceId,
			String errorMessage) throws VermilionFatalException {

		// Stays false when nothing matched, so a message that is not in the log is not treated as
		// an error.
		boolean result = false;

		// executeUpdate runs the delete directly in the database, so any matching error log
		// entities already managed by this entity manager are not removed from its persistence
		// context.
		try {
			// Remove the specified message
			int recordsDeleted = entityManager
					.createNamedQuery("RgReportErrorLog.removeLogMessage")
					.setParameter("tid", tid).setParameter("reportInstanceId",
							reportInstanceId).setParameter("errorMessage",
							errorMessage).executeUpdate();
			// Flush the log immediately to reflect deletions
			entityManager.flush();

			// For example, two rows holding the same message for this instance give recordsDeleted
			// 2 and a true result, while zero matches give false.
			if (recordsDeleted > 0) {
				result = true;
			}
		} catch (Exception e) {
			// Any failure in the delete or the flush is logged under the report instance id and
			// handed to the fatal error path.
			LoggingHelper.logErrorThrowFatal(log, tid,
					getReferenceErrorMsg(reportInstanceId), e,
					7);
		}
		return result;
	}

	/**
	 * Returns a referenced query error message
	 * 
	 * @param reportInstanceId
	 *            The report instance id
	 * @return String error message
	 */
	private String getReferenceErrorMsg(Long reportInstanceId) {
		// Shared by the error path of removeLogMessage; it names only the report instance, not the
		// message text.
		return "Report instance not found. Report Instance Id = "
				+ reportInstanceId;
	}

}

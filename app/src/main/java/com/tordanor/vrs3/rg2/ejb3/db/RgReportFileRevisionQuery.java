/*
 * Reads report file revision data for a tenancy. getReference looks up one revision by its
 * composite key and converts it into a DTO through RgReportFileRevisionDTOHelper, returning null
 * when the row is absent. getMaximumFileRevision asks a named aggregate query for the highest
 * revision number of a report instance and narrows the Long it gets to an Integer. In both methods
 * an exception goes to the fatal error path with a message built by getReferenceErrorMsg.
 */
package com.tordanor.vrs3.rg2.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportFileRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportFileRevision;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportFileRevisionId;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportFileRevisionDTOHelper;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used for querying the report file revision table
 * 
 * 
 */
public class RgReportFileRevisionQuery extends VRSBaseQuery {

	private Log log = LogFactory.getLog(RgReportFileRevisionQuery.class);

	/**
	 * Default constructor
	 */
	public RgReportFileRevisionQuery() {
		super();
	}

	/**
	 * Constructor with Tenancy Id
	 * 
	 * @param tid
	 *            Tenancy Id
	 */
	public RgReportFileRevisionQuery(int tid) {
		super(tid);
	}

	/**
	 * Constructor with the entity manager
	 * 
	 * @param entityManager
	 *            entity manager
	 */
	public RgReportFileRevisionQuery(EntityManager entityManager) {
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
	public RgReportFileRevisionQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}

	/**
	 * Get report file revision by primary key
	 * 
	 * @param id
	 *            The RgReportFileRevisionId primary key
	 * @return RgReportFileRevisionDTO, or null if not found
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	public RgReportFileRevisionDTO getReference(RgReportFileRevisionId id)
			throws VermilionFatalException {

		// Null is both the not-found answer and the initial value, so callers must check for null.
		RgReportFileRevisionDTO rgReportFileRevisionDTO = null;

		try {
			// The entity itself never leaves this method; only the DTO built from it is returned.
			RgReportFileRevision rgReportFileRevision = this.entityManager
					.find(RgReportFileRevision.class, id);

			// An absent row is a normal outcome here and returns null without logging.
			if (rgReportFileRevision == null)
				return rgReportFileRevisionDTO;

			rgReportFileRevisionDTO = RgReportFileRevisionDTOHelper
					.getRgReportFileRevisionDTO(rgReportFileRevision);

		} catch (Exception e) {
			// The logging tenancy is the tid held by VRSBaseQuery from the constructor, while the
			// message uses the tenancy stored in the key itself.
			LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id
					.getReportInstanceId(), id.getTid()), e,
					8506);
		}

		return rgReportFileRevisionDTO;
	}

	/**
	 * Get the maximum file revision for a report instance
	 * 
	 * @param tid
	 *            Tenancy id
	 * @param reportInstanceId
	 *            The report instance id
	 * @return Integer containing the maximum file revision
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	public Integer getMaximumFileRevision(Integer tid, Long reportInstanceId)
			throws VermilionFatalException {

		// Build the return object

		Integer maximumFileRevision = null;

		// The query selects an aggregate, so it returns one row even when the report instance has
		// no revisions, and its value is then null.
		try {
			// Prepare and execute the query which may fetch a null result

			Query query = entityManager
					.createNamedQuery("RgReportFileRevision.findMaximumFileRevision");
			query.setParameter("tid", tid);
			query.setParameter("reportInstanceId", reportInstanceId);
			// The named query's result type is Long; it is narrowed to Integer below.
			Long result = (Long) query.getSingleResult();

			// If the result is not null, convert it to an integer and return it

			if (result != null) {
				// For example, a stored maximum of 7 becomes Integer 7; a null result leaves the
				// method returning null.
				maximumFileRevision = result.intValue();
			}
		} catch (Exception e) {
			// tid is an Integer here, so it is unboxed for the logging helper, which takes an int.
			LoggingHelper.logErrorThrowFatal(log, tid
					.intValue(), getReferenceErrorMsg(reportInstanceId, tid), e,
					8506);
		}

		return maximumFileRevision;
	}

	/**
	 * Returns a referenced query error message
	 * 
	 * @param reportInstanceId
	 *            The report instance id
	 * @param tid
	 *            Tenancy id
	 * @return String error message
	 */
	private String getReferenceErrorMsg(Long reportInstanceId, Integer tid) {
		// For example, report instance 42 under tenancy 3 gives: Report file revision not found.
		// Report Instance Id = 42, tenancy id= 3.
		return "Report file revision not found. "
				+ "Report Instance Id = " + reportInstanceId + ", tenancy id= "
				+ tid;
	}

}

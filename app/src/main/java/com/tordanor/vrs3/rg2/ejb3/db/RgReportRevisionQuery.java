/*
 * Reads and updates report revision rows, always keyed by the composite RgReportRevisionId.
 * getReference loads the full entity. The getters for status and check-in conversion status read
 * one column each through named single-value queries. The update methods run named bulk updates
 * built from fields of a revision object that the caller has already changed. Every method except
 * getReportStatusAndName sends its failures to the fatal error path, and they log with the tenancy
 * VRSBaseQuery holds from the constructor.
 */
package com.tordanor.vrs3.rg2.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportRevision;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportRevisionId;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used for querying report revision table
 * 
 * 
 */
public class RgReportRevisionQuery extends VRSBaseQuery {

	/**
	 * Shared by every method's error path in this class.
	 */
	private Log log = LogFactory.getLog(RgReportRevisionQuery.class);

	/**
	 * Default constructor
	 */
	public RgReportRevisionQuery() {
		super();
	}

	/**
	 * Constructor with Tenancy Id
	 * 
	 * @param tid
	 *            Tenancy Id
	 */
	public RgReportRevisionQuery(int tid) {
		super(tid);
	}

	/**
	 * Constructor with the entity manager
	 * 
	 * @param entityManager
	 *            entity manager
	 */
	public RgReportRevisionQuery(EntityManager entityManager) {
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
	public RgReportRevisionQuery(int tid, EntityManager entityManager) {
		// Use this constructor or the tid-only one when logging matters, since the error paths log
		// with the tid kept in VRSBaseQuery.
		super(tid, entityManager);
	}

	/**
	 * get report revision by primary key
	 * 
	 * @param id
	 *            the RgReportRevisionId primary key
	 * @return RgReportRevision the report revision object for the id
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	public RgReportRevision getReference(RgReportRevisionId id)
			throws VermilionFatalException {

		// Declared outside the try so the one return covers the found and the error paths.
		RgReportRevision rgReportRevision = null;

		try {
			rgReportRevision = this.entityManager.find(RgReportRevision.class,
					id);

			// A missing revision goes to the fatal error path rather than being returned as null.
			if (rgReportRevision == null) {
				LoggingHelper
						.logErrorThrowFatal(log, tid,
								getReferenceErrorMsg(id),
								8506);
			}
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid,
					getReferenceErrorMsg(id), e,
					8506);
		}
		return rgReportRevision;
	}

	/**
	 * get report revision report status by primary key
	 * 
	 * @param id
	 *            the RgReportRevisionId primary key
	 * @return String the report status for the id
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	public String getReportStatus(RgReportRevisionId id)
			throws VermilionFatalException {

		// Reset the status to null indicating that it's not yet found

		String reportStatus = null;

		// getSingleResult throws when no revision matches, so an unknown id ends on the fatal
		// error path, not as a null status.
		try {
			// Prepare and execute a single value query

			Query query = entityManager
					.createNamedQuery("RgReportRevision.findReportStatus");
			query.setParameter("id", id);
			// The named query selects only the status column, which is cast to String.
			reportStatus = (String) query.getSingleResult();
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid,
					getReferenceErrorMsg(id), e,
					8506);
		}
		return reportStatus;
	}

	/**
	 * get report revision report status and name by primary key
	 * 
	 * @param id
	 *            the RgReportRevisionId primary key
	 * @return List of result rows holding the report status and name
	 */
	public List<Object[]> getReportStatusAndName(RgReportRevisionId id) 
	{
    // Unlike the other reads, this one has no try block, so persistence exceptions reach the
    // caller directly, and an unknown id gives an empty list rather than an error.
    List<Object[]> resultRowList = null;
    Query query = entityManager.createNamedQuery("RgReportRevision.findReportStatusAndName");
    query.setParameter("id", id);
    // Each row is an Object array whose layout is set by the named query's select clause.
    resultRowList = (List<Object[]>) query.getResultList();
    return resultRowList;
	}
	

	/**
	 * update report revision report status by primary key
	 * 
	 * @param rgReportRevision
	 *            the revision object to update
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	public void updateReportStatus(RgReportRevision rgReportRevision)
			throws VermilionFatalException {

		// The key is taken from the revision object, so that object must carry a complete id for
		// the update to match a row.
		RgReportRevisionId id = rgReportRevision.getId();

		try {
			Query query = entityManager
					.createNamedQuery("RgReportRevision.updateReportStatus");
			query.setParameter("reportStatus", rgReportRevision
					.getReportStatus());
			// The updated date is stamped with the current time here, not taken from the revision
			// object.
			query.setParameter("updatedDate", new Date());
			query.setParameter("id", id);
			// A bulk update bypasses the persistence context, so a managed copy of the same
			// revision keeps its old status until it is refreshed or reloaded; the count of
			// updated rows is ignored, so no match gives no error.
			query.executeUpdate();
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid,
					getReferenceErrorMsg(id), e,
					8506);
		}
	}

	/**
	 * update report revision Check-in Conversion Status by primary key
	 * 
	 * @param rgReportRevision
	 *            the revision object to update
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	public void updateCheckinConversionStatus(
			RgReportRevision rgReportRevision) throws VermilionFatalException {
		// Same pattern as updateReportStatus, but it writes only the check-in conversion status
		// and the updated date.
		RgReportRevisionId id = rgReportRevision.getId();
		try {
			Query query = entityManager
					.createNamedQuery("RgReportRevision.updateCheckinConversionStatus");
			query.setParameter("checkinConversionStatus", rgReportRevision
					.getCheckinConversionStatus());
			// Stamped with the current time, just as updateReportStatus does.
			query.setParameter("updatedDate", new Date());
			query.setParameter("id", id);
			query.executeUpdate();
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid,
					getReferenceErrorMsg(id), e,
					8506);
		}
	}

	/**
	 * get report revision Check-in Conversion Status by primary key
	 * 
	 * @param id
	 *            the RgReportRevisionId primary key
	 * @return String the check-in conversion status for the id
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	public String getCheckinConversionStatus(RgReportRevisionId id)
			throws VermilionFatalException {

		// Reset the status to null indicating that it's not yet found

		String checkinConversionStatus = null;

		// As in getReportStatus, a missing row makes getSingleResult throw, so the caller sees a
		// fatal error rather than null.
		try {
			// Prepare and execute a single value query

			Query query = entityManager
					.createNamedQuery("RgReportRevision.findCheckinConversionStatus");
			query.setParameter("id", id);
			// The named query returns only the conversion status column, cast to String.
			checkinConversionStatus = (String) query.getSingleResult();
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid,
					getReferenceErrorMsg(id), e,
					8506);
		}
		return checkinConversionStatus;
	}

	/**
	 * Update the report revision details by primary key
	 * 
	 * @param rgReportRevision
	 *            the revision object to update
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */

	public void updateReportRevision(RgReportRevision rgReportRevision)
			throws VermilionFatalException {

		// Kept only for the error message; the query below reads the key from the revision object
		// again.
		RgReportRevisionId id = rgReportRevision.getId();

		try {
			Query query = entityManager
					.createNamedQuery("RgReportRevision.updateReportRevision");
			// Every field is copied from the revision object, so any field the caller left null is
			// written as null.
			query.setParameter("maximumFileRevision", rgReportRevision
					.getMaximumFileRevision());
			query.setParameter("reportStatus", rgReportRevision
					.getReportStatus());
			query.setParameter("checkinId", rgReportRevision.getCheckInUserId());
			query.setParameter("checkinDate",
					rgReportRevision.getCheckInDate());
			query.setParameter("checkinComments", rgReportRevision
					.getCheckInComments());
			query.setParameter("modifiedByid", rgReportRevision.getModifiedById());
			query.setParameter("signOffStatus", rgReportRevision
					.getSignOffStatusFg());
			query.setParameter("signOffNotes", rgReportRevision
					.getSignOffNotes());
			// This update binds no updatedDate parameter, unlike updateReportStatus and
			// updateCheckinConversionStatus.
			query.setParameter("id", rgReportRevision.getId());

			// The number of rows changed is discarded, so a key that matches nothing finishes
			// silently.
			query.executeUpdate();
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid,
					getReferenceErrorMsg(id), e,
					8506);
		}
	}

	/**
	 * Returns a referenced query error message
	 * 
	 * @param id
	 *            The RgReportRevisionId primary key
	 * @return String error message
	 */
	private String getReferenceErrorMsg(RgReportRevisionId id) {
		// For example, report instance 42 at revision 3 gives: Report revision not found. Report
		// Instance Id = 42, report revision number= 3.
		return "Report revision not found. " + "Report Instance Id = "
				+ id.getReportInstanceId() + ", report revision number= "
				+ id.getRevisionNb();
	}
}

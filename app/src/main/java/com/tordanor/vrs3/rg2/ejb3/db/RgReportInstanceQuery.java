/*
 * Fetches a single report instance by its composite key for a tenancy. The row is loaded with the
 * entity manager's find. A missing row, or any failure during the lookup, is sent to the fatal
 * error path with a message naming the report instance id. The constructors pass their tenancy and
 * entity manager on to VRSBaseQuery unchanged.
 */
package com.tordanor.vrs3.rg2.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportInstance;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportInstanceId;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used for querying the report instance table
 * 
 * 
 */
public class RgReportInstanceQuery extends VRSBaseQuery {

	private Log log = LogFactory.getLog(RgReportInstanceQuery.class);

	/**
	 * Default constructor
	 */
	public RgReportInstanceQuery() {
		super();
	}

	/**
	 * Constructor with Tenancy Id
	 * 
	 * @param tid
	 *            Tenancy Id
	 */
	public RgReportInstanceQuery(int tid) {
		super(tid);
	}

	/**
	 * Constructor with the entity manager
	 * 
	 * @param entityManager
	 *            entity manager
	 */
	public RgReportInstanceQuery(EntityManager entityManager) {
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
	public RgReportInstanceQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}

	/**
	 * get report instance by primary key
	 * 
	 * @param tid
	 *            Tenancy Id
	 * @param id
	 *            the RgReportInstanceId primary key
	 * @return RgReportInstance the report instance object
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	public RgReportInstance getReference(int tid, RgReportInstanceId id)
			throws VermilionFatalException {

		// Declared outside the try so the single return covers every path through the lookup.
		RgReportInstance rgReportInstance = null;

		try {
			// All fields of the composite id must match for find to return the row.
			rgReportInstance = this.entityManager.find(
					RgReportInstance.class, id);

			// A missing report instance is treated as an error and sent to the fatal path rather
			// than returned as null.
			if (rgReportInstance == null) {
				LoggingHelper
						.logErrorThrowFatal(log, tid,
								getReferenceErrorMsg(id),
								8506);
			}
		} catch (Exception e) {
			// Persistence exceptions from find get the same message and the same fatal handling as
			// a missing row.
			LoggingHelper.logErrorThrowFatal(log, tid,
					getReferenceErrorMsg(id), e,
					8506);
		}
		return rgReportInstance;
	}

	/**
	 * Returns a referenced query error message
	 * 
	 * @param id
	 *            The RgReportInstanceId primary key
	 * @return String error message
	 */
	private String getReferenceErrorMsg(RgReportInstanceId id) {
		// Only the report instance id goes into the message, even though the key has other parts;
		// id 42 gives: Report instance not found. Report Instance Id = 42.
		return "Report instance not found. Report Instance Id = "
				+ id.getReportInstanceId();
	}
}

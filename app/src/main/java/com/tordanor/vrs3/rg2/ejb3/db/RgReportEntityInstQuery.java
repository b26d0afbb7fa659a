/*
 * Looks up report entity instance rows for a tenancy. getReference fetches one row by its
 * composite key. A row that is missing, or a lookup that fails, is sent to the fatal error path
 * with a message naming all four key parts. The three list methods each bind tid and
 * reportInstanceId to a named query and return whatever that query selects. The constructors only
 * pass their tenancy and entity manager to VRSBaseQuery, which holds them for all the methods.
 */
package com.tordanor.vrs3.rg2.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportEntityInst;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportEntityInstId;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Used for querying the entity instance table
 * 
 * 
 */
public class RgReportEntityInstQuery extends VRSBaseQuery {

	/**
	 * Shared by getReference for both of its error paths.
	 */
	private Log log = LogFactory.getLog(RgReportEntityInstQuery.class);

	/**
	 * Default constructor
	 */
	public RgReportEntityInstQuery() {
		super();
	}

	/**
	 * Constructor with Tenancy Id
	 * 
	 * @param tid
	 *            Tenancy Id
	 */
	public RgReportEntityInstQuery(int tid) {
		super(tid);
	}

	/**
	 * Constructor with the entity manager
	 * 
	 * @param entityManager
	 *            entity manager
	 */
	public RgReportEntityInstQuery(EntityManager entityManager) {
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
	public RgReportEntityInstQuery(int tid, EntityManager entityManager) {
		// The tenancy kept here by VRSBaseQuery is not what getReference logs with; that method
		// takes its own tid argument.
		super(tid, entityManager);
	}

	/**
	 * get entity instance by primary key
	 * 
	 * @param tid
	 *            Tenancy Id
	 * @param id
	 *            the RgReportEntityInstId primary key
	 * @return RgReportEntityInst the report entity object
	 * @throws VermilionFatalException
	 *             an exception requiring web tier intervention
	 */
	public RgReportEntityInst getReference(int tid, RgReportEntityInstId id)
			throws VermilionFatalException {

		// Holds the result outside the try so the single return below covers both the found and
		// the error paths.
		RgReportEntityInst rgReportEntityInst = null;

		try {
			// find looks up by the full composite key, so all four parts of the id must be set for
			// a match.
			rgReportEntityInst = this.entityManager.find(
					RgReportEntityInst.class, id);

			// A missing row goes to the fatal error path instead of being returned as null, unlike
			// RgReportFileRevisionQuery.getReference.
			if (rgReportEntityInst == null) {
				LoggingHelper
						.logErrorThrowFatal(log, tid,
								getReferenceErrorMsg(id),
								8506);
			}
		} catch (Exception e) {
			// Any persistence exception from find is logged with the same key-based message and
			// handed on as fatal.
			LoggingHelper.logErrorThrowFatal(log, tid,
					getReferenceErrorMsg(id), e,
					8506);
		}

		return rgReportEntityInst;
	}

	/**
	 * Returns a referenced query error message
	 * 
	 * @param id
	 *            The RgReportEntityInstId primary key
	 * @return String error message
	 */
	private String getReferenceErrorMsg(RgReportEntityInstId id) {
		// For example, an id with report instance 42, entity 5, entity row 7 and data instance 9
		// yields: Report entity instance not found. Report Instance Id = 42, entity id = 5, entity
		// row id = 7, data instance id = 9.
		return "Report entity instance not found. Report Instance Id = "
				+ id.getReportInstanceId() + ", entity id = "
				+ id.getEntityId() + ", entity row id = "
				+ id.getEntityRowId() + ", data instance id = "
				+ id.getDataInstanceId();
	}

	/**
	 * Retrieve a list of report entity objects by the report instance id
	 * 
	 * @param tid
	 *            The tenancy id
	 * @param reportInstanceId
	 *            The unique ID for this report instance
	 * @return List of all RgReportEntityInst objects for the reportInstanceId
	 */
	public List<Object> findAllByReportInstance(int tid, Long reportInstanceId) {
		// Performs no error handling, so persistence exceptions reach the caller unchanged; a
		// report instance with no rows yields an empty list.
		List<Object> list = entityManager
				.createNamedQuery("List.findAllRgReportEntityInstByReportInstance")
				.setParameter("tid", tid).setParameter("reportInstanceId",
						reportInstanceId).getResultList();
		return list;
	}
	
	/**
	 * Takes the same tid and reportInstanceId bindings as findAllByReportInstance but runs the
	 * _includeOnlyReferencedEntities named query, so any narrowing of the rows lives in that
	 * query's definition.
	 */
	public List<Object> findAllByReportInstanceIncludeOnlyReferencedEntities(int tid, Long reportInstanceId) {
		List<Object> list = entityManager
				.createNamedQuery("List.findAllRgReportEntityInstByReportInstance_includeOnlyReferencedEntities")
				.setParameter("tid", tid).setParameter("reportInstanceId",
						reportInstanceId).getResultList();
		return list;
	}
	
	/**
	 * Retrieve a list of report entity objects by the report instance id.
	 * 
	 * @param tid
	 *            The tenancy id
	 * @param reportInstanceId
	 *            The unique ID for this report instance
	 * @return List of all RgReportEntityInst objects for the reportInstanceId
	 */
	public List<RgReportEntityInst> findAllReportInstanceEntitiesByReportInstanceId(
			int tid, Long reportInstanceId) {
		// getResultList returns a raw List, which is assigned to the typed list; the element type
		// depends on what the named query selects.
		List<RgReportEntityInst> list = entityManager
		.createNamedQuery("List.findAllReportInstanceEntitiesByReportInstanceId")
		.setParameter("tid", tid).setParameter("reportInstanceId",
				reportInstanceId).getResultList();
		
		return list;
	}
}

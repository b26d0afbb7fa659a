/*
 * Runs tenant-scoped reads and deletes for obligations and the rows that hang off them, all
 * through the entityManager inherited from VRSBaseQuery. Every query binds a tid parameter
 * alongside its key, so each call only sees one tenant's rows. A single obligation is loaded by
 * its composite key with entityManager.find and turned into an ObligationDTO. Lists and bulk
 * deletes go through named queries looked up by name. Deleting an obligation clears each dependent
 * table first and removes the obligation row last.
 */
package com.tordanor.vrs3.wf.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationDTO;
import com.tordanor.vrs3.wf.ejb3.entity.Obligation;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationId;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinition;
import com.tordanor.vrs3.wf.ejb3.utility.ObligationDTOHelper;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Obligation query
 */
public class ObligationQuery extends VRSBaseQuery 
{
	/**
	 * Used only by getReference, which hands it to LoggingHelper when a lookup fails.
	 */
	private Log		log = LogFactory.getLog(ObligationQuery.class);
	
	/**
	 * Constructor
	 */
	public ObligationQuery()
	{
		// Default constructor;
	}
	
	/**
	 * Constructor
	 * @param tid
	 */
	public ObligationQuery(int tid)
	{
		super(tid);
	}
	
	/**
	 * Constructor
	 * @param entityManager
	 */
	public ObligationQuery(EntityManager entityManager)
	{
		super(entityManager);
	}
	
	/**
	 * Constructor
	 * @param tid
	 * @param entityManager
	 */
	public ObligationQuery(int tid, EntityManager entityManager)
	{
		super(tid, entityManager);
	}
	
	/**
	 * Get obligation refrence
	 * @param tid
	 * @param obligationId
	 * @return
	 */
	public ObligationDTO getReference(int tid, Long obligationId) throws VermilionFatalException
	{
		Obligation obligation = null;
		ObligationDTO obligationDTO = null;
		// The key is composite, tenant id plus obligation id, so the same obligationId under
		// another tid is a different row.
		ObligationId id = new ObligationId(tid, obligationId);
		
		try {
			// Load obligation
			obligation = entityManager.find(Obligation.class, id);
			// The entity is converted to a DTO as soon as find returns. The null check that
			// follows then decides whether an error is reported instead.
			obligationDTO = (ObligationDTOHelper.getObligationDTO(obligation));
			// A missing obligation is reported through LoggingHelper with the same message and
			// code 8506 as a failed lookup, so callers see one kind of error for both cases.
			if (obligation == null)
				LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), 8506);
		}
		catch (Exception e) {
			// Any exception from find, such as a rejected key, or from the DTO conversion is
			// logged with its cause under code 8506 and the message built from the obligation id.
			LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), e, 8506);
		}
		
		return (obligationDTO);
	}
	
	/**
	 * Return error text when obligation cannot be found
	 * @param id
	 * @return
	 */
	private String getReferenceErrorMsg(ObligationId id)
	{
		// Only the obligation id goes into the text; the tid reaches the logger as a separate
		// argument.
		return ("Obligation not found. Obligation Id = " + id.getObligationId());
	}
	
	/**
	 * Returns all obligation entity values based on schedule Id
	 * @param tid
	 * @param scheduleId
	 * @return
	 */
	public List<Object> findAllScheduleEntityValue(int tid, Long scheduleId)
	{
		// Named-query rows come back as plain Object, and their shape is set by the query, not
		// checked here. A scheduleId with no rows gives an empty list, not null.
		List<Object> list = entityManager.createNamedQuery("List.findAllScheduleEntityValue")
	        	.setParameter("tid", tid)
	    		.setParameter("scheduleId", scheduleId)
	    		.getResultList();
		
		return list;
	}
	
	/**
	 * Binds the same tid and scheduleId as findAllScheduleEntityValue but runs the Reference
	 * variant of the named query, so both queries must keep these parameter names.
	 */
	public List<Object> findAllScheduleEntityValueReference(int tid, Long scheduleId)
	{
		List<Object> list = entityManager.createNamedQuery("List.findAllScheduleEntityValueReference")
	        	.setParameter("tid", tid)
	    		.setParameter("scheduleId", scheduleId)
	    		.getResultList();
		
		return list;
	}

	/**
	 * Returns all obligation entity information based on the given obligation id
	 * @param tid
	 * @param obligationId
	 * @return
	 */
	public List<Object> findAllObligationEntity(int tid, Long obligationId)
	{
		List<Object> list = entityManager.createNamedQuery("List.findAllObligationEntity")
	        	.setParameter("tid", tid)
	    		.setParameter("obligationId", obligationId)
	    		.getResultList();
		
		return list;
	}

	/**
	 * Same binding as findAllObligationEntity against the Reference variant of the query; an
	 * unknown obligationId yields an empty list.
	 */
	public List<Object> findAllObligationEntityReference(int tid, Long obligationId)
	{
		List<Object> list = entityManager.createNamedQuery("List.findAllObligationEntityReference")
	        	.setParameter("tid", tid)
	    		.setParameter("obligationId", obligationId)
	    		.getResultList();
		
		return list;
	}
	
	/**
	 * Returns all obligationentity values based on given obligation id
	 * @param tid
	 * @param obligationId
	 * @return
	 */
	public List<Object> findAllObligationEntityValue(int tid, Long obligationId)
	{
		List<Object> list = entityManager.createNamedQuery("List.findAllObligationEntityValue")
	        	.setParameter("tid", tid)
	    		.setParameter("obligationId", obligationId)
	    		.getResultList();
		
		return list;
	}
	
	/**
	 * Reference counterpart of findAllObligationEntityValue, with identical tid and obligationId
	 * parameters.
	 */
	public List<Object> findAllObligationEntityValueReference(int tid, Long obligationId)
	{
		List<Object> list = entityManager.createNamedQuery("List.findAllObligationEntityValueReference")
	        	.setParameter("tid", tid)
	    		.setParameter("obligationId", obligationId)
	    		.getResultList();
		
		return list;
	}

	/**
	 * Find obligations based on entity id and report definition id
	 * @param tid
	 * @param entityId
	 * @param reportDefinitionId
	 * @return
	 */
	public List<Long> findAllObligationByEntityIdAndReportDefinitionId(int tid, Long entityId, Long reportDefinitionId)
	{
		// The list is typed List<Long>, but the cast from getResultList is unchecked. If the query
		// selected anything other than a single Long column, the mismatch would only show when an
		// element is read.
		List<Long> list = entityManager.createNamedQuery("List.findAllObligationByEntityIdAndReportDefinitionId")
	        	.setParameter("tid", tid)
	    		.setParameter("entityId", entityId)
	    		.setParameter("reportDefinitionId", reportDefinitionId)
	    		.getResultList();
		
		return list;
	}
	
	/**
	 * @param tid
	 * @param entityId
	 * @param reportDefinitionId
	 * @return
	 */
	public List<ScheduleDefinition> findAllScheduleDefByEntityIdAndReportDefinitionId(int tid, Long entityId, Long reportDefinitionId)
	{
		// Uses the same entity and report definition pair as the obligation lookup above, but
		// returns the ScheduleDefinition entities themselves.
		List<ScheduleDefinition> list = entityManager.createNamedQuery("List.findAllScheduleDefByEntityIdAndReportDefinitionId")
	        	.setParameter("tid", tid)
	    		.setParameter("entityId", entityId)
	    		.setParameter("reportDefinitionId", reportDefinitionId)
	    		.getResultList();
		
		return list;
	}

	/**
	 * Delete Schedule obligation based on scheduleDefId
	 * @param tid
	 * @param scheduleDefinitionId
	 * @return
	 */
	public int deleteScheduleDefinitionObligationByScheduleDefId(int tid, Long scheduleDefinitionId)
	{
		// Returns the executeUpdate row count; 0 means that schedule definition had no linked
		// rows. Bulk deletes bypass the persistence context, so entities already loaded in it are
		// not removed or refreshed.
		return entityManager.createNamedQuery("deleteScheduleDefinitionObligationByScheduleDefId")
				.setParameter("tid", tid)
        		.setParameter("scheduleDefinitionId", scheduleDefinitionId)
        		.executeUpdate();
	}

	/**
	 * Delete obligation on the given obligation id
	 * @param tid
	 * @param obligationId
	 * @return
	 */
	public boolean deleteObligation(int tid, Long obligationId)
	{
		// Delete obligation entity values
		entityManager.createNamedQuery("deleteObligationEntityValueByObligationId")
        	.setParameter("tid", tid)
    		.setParameter("obligationId", obligationId)
    		.executeUpdate();
		
		// Delete schedule definition obligations
		entityManager.createNamedQuery("deleteScheduleDefinitionObligationByObligationId")
    		.setParameter("tid", tid)
			.setParameter("obligationId", obligationId)
			.executeUpdate();
		
		// Delete package obligations
		entityManager.createNamedQuery("deletePackageObligationByObligationId")
    		.setParameter("tid", tid)
			.setParameter("obligationId", obligationId)
			.executeUpdate();
		
		// Delete packaged documents
		entityManager.createNamedQuery("deletePackagedDocumentByObligationId")
			.setParameter("tid", tid)
			.setParameter("obligationId", obligationId)
			.executeUpdate();
		
		// Delete obligation tasks
		entityManager.createNamedQuery("deleteObligationTaskByObligationId")
    		.setParameter("tid", tid)
			.setParameter("obligationId", obligationId)
			.executeUpdate();
		
		// Delete Schedule obligation
		entityManager.createNamedQuery("deleteScheduleObligationByObligationId")
    		.setParameter("tid", tid)
        		.setParameter("obligationId", obligationId)
        		.executeUpdate();
		
		// Delete obligation output
		entityManager.createNamedQuery("deleteObligationOutputByObligationId")
    		.setParameter("tid", tid)
        		.setParameter("obligationId", obligationId)
        		.executeUpdate();
		
		// Delete obligation
		int deleted = entityManager.createNamedQuery("deleteObligationByObligationId")
    		.setParameter("tid", tid)
    		.setParameter("obligationId", obligationId)
    		.executeUpdate();
				
		// Only the last delete's count decides the result, so true means the obligation row itself
		// went. The child deletes before it may each remove zero rows without affecting the
		// outcome. Every executeUpdate needs an active transaction, which this method never opens
		// itself.
		if (deleted > 0)
			return true;
		else
			return false;
	}

}

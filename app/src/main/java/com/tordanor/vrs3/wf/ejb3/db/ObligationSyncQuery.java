/*
 * Runs the ObligSync named queries. The first finds obligations that match a report definition,
 * entity and entity row. The others return the entity-value rows and the package links of a given
 * obligation. Each method binds tid plus its keys and returns entities directly, with an empty
 * list when nothing matches.
 */
package com.tordanor.vrs3.wf.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.wf.ejb3.entity.Obligation;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationEntityValue;
import com.tordanor.vrs3.wf.ejb3.entity.PackageObligation;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObligationSyncQuery extends VRSBaseQuery 
{
	private Log		log = LogFactory.getLog(ObligationSyncQuery.class);
	
	/**
	 * Constructor
	 */
	public ObligationSyncQuery()
	{
		// Default constructor;
	}
	
	/**
	 * Constructor
	 * @param tid
	 */
	public ObligationSyncQuery(int tid)
	{
		super(tid);
	}
	
	/**
	 * Constructor
	 * @param entityManager
	 */
	public ObligationSyncQuery(EntityManager entityManager)
	{
		super(entityManager);
	}
	
	/**
	 * Constructor
	 * @param tid
	 * @param entityManager
	 */
	public ObligationSyncQuery(int tid, EntityManager entityManager)
	{
		super(tid, entityManager);
	}

	/**
	 * Find all matching obligations
	 * @param tid
	 * @param reportDefinitionId
	 * @param entityId
	 * @param entityRowId
	 * @return
	 */
	public List<Obligation> findAllMatchingObligations(int tid, Long reportDefinitionId, Long entityId, Long entityRowId)
	{
		// All three keys and tid are bound together, so a match requires every one. A null key is
		// passed to the query as is.
		List<Obligation> list = entityManager.createNamedQuery("List.ObligSync.findAllMatchingObligations")
	        	.setParameter("tid", tid)
	    		.setParameter("reportDefinitionId", reportDefinitionId)
	    		.setParameter("entityId", entityId)
	    		.setParameter("entityRowId", entityRowId)
	    		.getResultList();
		
		return list;
	}

	/**
	 * Find all obligation entity values for the given obligation id
	 * @param tid
	 * @param obligationId
	 * @return
	 */
	public List<ObligationEntityValue> findAllObligationEntityValueByObligationId(int tid, Long obligationId)
	{
		// Runs the query named findAllObligationEntityRowsByObligationId and returns its rows as
		// ObligationEntityValue entities for the one obligation.
		List<ObligationEntityValue> list = entityManager.createNamedQuery("List.ObligSync.findAllObligationEntityRowsByObligationId")
	        	.setParameter("tid", tid)
	    		.setParameter("obligationId", obligationId)
	    		.getResultList();
		
		return list;
	}

	public List<PackageObligation> findAllPackageObligationsForObligation(int tid, Long obligationId)
	{
		// Returns the PackageObligation link rows for one obligation in the tenant; the list is
		// empty when the obligation belongs to no package.
		List<PackageObligation> list = entityManager.createNamedQuery("List.ObligSync.findAllPackageObligationsForObligation")
	        	.setParameter("tid", tid)
	    		.setParameter("obligationId", obligationId)
	    		.getResultList();
		
		return list;
	}

}

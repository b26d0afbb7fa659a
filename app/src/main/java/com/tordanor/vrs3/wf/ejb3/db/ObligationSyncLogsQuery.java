/*
 * Fetches the synchronisation log entries recorded for one obligation rule under one sync request,
 * scoped to a tenant, through a named query.
 */
package com.tordanor.vrs3.wf.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationSyncLogs;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Obligation synchronisation logging 
 */
public class ObligationSyncLogsQuery extends VRSBaseQuery 
{
	private Log		log = LogFactory.getLog(ObligationSyncLogsQuery.class);
	
	/**
	 * Constructor
	 */
	public ObligationSyncLogsQuery()
	{
		// Default constructor
	}
	
	/**
	 * Constructor
	 * @param tid
	 */
	public ObligationSyncLogsQuery(int tid)
	{
		super(tid);
	}
	
	/**
	 * Constructor
	 * @param entityManager
	 */
	public ObligationSyncLogsQuery(EntityManager entityManager)
	{
		super(entityManager);
	}
	
	/**
	 * Constructor
	 * @param tid
	 * @param entityManager
	 */
	public ObligationSyncLogsQuery(int tid, EntityManager entityManager)
	{
		super(tid, entityManager);
	}
	
	/**
	 * Find all obligation sync logs
	 * @param tid
	 * @param obligationRuleId
	 * @param requestId
	 * @return
	 */
	public List<ObligationSyncLogs> findAllByObligationRuleIdAndRequestId(int tid, Long obligationRuleId, Long requestId)
	{
		// The request id is handed to the query as a BigDecimal under the name syncInstanceId; for
		// example, 42L becomes BigDecimal 42. A null requestId fails with NullPointerException at
		// longValue before any query runs.
		List<ObligationSyncLogs> list = entityManager.createNamedQuery("List.findAllByObligationRuleIdAndInstanceId")
	        	.setParameter("tid", tid)
	    		.setParameter("obligationRuleId", obligationRuleId)
	    		.setParameter("syncInstanceId", new BigDecimal(requestId.longValue()))
	    		.getResultList();
		
		return list;
	}
}

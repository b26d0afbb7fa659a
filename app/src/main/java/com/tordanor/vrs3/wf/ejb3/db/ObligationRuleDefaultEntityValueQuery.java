/*
 * Reads the default entity values stored for one obligation rule within a tenant, via a named
 * query on the inherited entityManager.
 */
package com.tordanor.vrs3.wf.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleDefaultEntityValue;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObligationRuleDefaultEntityValueQuery extends VRSBaseQuery
{
	private Log		log = LogFactory.getLog(ObligationRuleDefaultEntityValue.class);
	
	/**
	 * Constructor
	 */
	public ObligationRuleDefaultEntityValueQuery()
	{
		super();
	}
	
	/**
	 * Constructor
	 * @param tid
	 */
	public ObligationRuleDefaultEntityValueQuery(int tid)
	{
		super(tid);
	}
	
	/**
	 * Constructor
	 * @param entityManager
	 */
	public ObligationRuleDefaultEntityValueQuery(EntityManager entityManager)
	{
		super(entityManager);
	}
	
	/**
	 * Constructor
	 * @param tid
	 * @param entityManager
	 */
	public ObligationRuleDefaultEntityValueQuery(int tid, EntityManager entityManager)
	{
		super(tid, entityManager);
	}
	
	/**
	 * Find all obligation rule default entity values
	 * @param tid
	 * @param obligationRuleId
	 * @return
	 */
	public List<ObligationRuleDefaultEntityValue> findAllObligationRuleDefaultEntityValues(int tid, Long obligationRuleId)
	{
		// Returns ObligationRuleDefaultEntityValue entities, or an empty list when the rule has
		// none. obligationRuleId is passed straight to the query without any null check.
		List<ObligationRuleDefaultEntityValue> list = entityManager.createNamedQuery("List.findObligationRuleDefaultEntityValueByObligationRuleId")
	        	.setParameter("tid", tid)
	    		.setParameter("obligationRuleId",  obligationRuleId)
	    		.getResultList();
		
		return list;
	}
}

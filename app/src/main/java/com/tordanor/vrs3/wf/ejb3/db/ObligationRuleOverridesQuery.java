/*
 * Reads, counts and bulk-deletes the overrides stored against an obligation rule, always within
 * one tenant. Lookups return ObligationRuleOverrides entities through a named query. The two
 * delete overloads differ only in whether they narrow to one dstId, and both return how many rows
 * were removed. The count method answers how many overrides a rule has for one obligation
 * property.
 */
package com.tordanor.vrs3.wf.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOverrides;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObligationRuleOverridesQuery extends VRSBaseQuery 
{
	private Log		log = LogFactory.getLog(ObligationRuleOverrides.class);
	
	/**
	 * Constructor
	 */
	public ObligationRuleOverridesQuery()
	{
		// Default constructor;
	}
	
	/**
	 * Constructor
	 * @param tid
	 */
	public ObligationRuleOverridesQuery(int tid)
	{
		super(tid);
	}
	
	/**
	 * Constructor
	 * @param entityManager
	 */
	public ObligationRuleOverridesQuery(EntityManager entityManager)
	{
		super(entityManager);
	}
	
	/**
	 * Constructor
	 * @param tid
	 * @param entityManager
	 */
	public ObligationRuleOverridesQuery(int tid, EntityManager entityManager)
	{
		super(tid, entityManager);
	}

	/**
	 * Find all obligation rule overrides
	 * @param tid
	 * @param obligationRuleId
	 * @return
	 */
	public List<ObligationRuleOverrides> findAllObligationRuleOverrides(int tid, Long obligationRuleId)
	{
		List<ObligationRuleOverrides> list = entityManager.createNamedQuery("List.findObligationRuleOverridesByObligationRuleId")
	        	.setParameter("tid", tid)
	    		.setParameter("obligationRuleId",  obligationRuleId)
	    		.getResultList();
		
		return list;
	}
	
	/**
	 * Delete an obligation dynmaic overrides
	 * @param tid
	 * @param obligationRuleId
	 * 			primary key of the record
	 * @param dstId
	 * 			foreign key of the record
	 * @return
	 * 			no. of records deleted
	 */
	public int deleteObligationRuleOverrides(int tid, Long obligationRuleId, Long dstId)
	{
		// Narrows the delete to one dstId under the rule. It returns 0 when that pair has no
		// overrides, which is not treated as an error.
		int deleteCount = entityManager.createNamedQuery("ObRuleOverrides.deleteObligationRuleOverridesByObligationRuleIdAndDstId")
				.setParameter("tid", tid)
	    		.setParameter("obligationRuleId",  obligationRuleId)
	    		.setParameter("dstId", dstId)
	    		.executeUpdate();
		
		return deleteCount;
	}
	
	/**
	 * Delete an obligation dynmaic overrides
	 * @param tid
	 * @param obligationRuleId
	 * 			primary key of the record
	 * @return deleteCount no. of records deleted
	 */
	public int deleteObligationRuleOverrides(int tid, Long obligationRuleId)
	{
		// Removes every override of the rule, whatever its dstId. deleteObligationRule in
		// ObligationRuleQuery runs its own, differently named query for the same table.
		int deleteCount = entityManager.createNamedQuery("ObRuleOverrides.deleteObligationRuleOverridesByObligationRuleId")
				.setParameter("tid", tid)
	    		.setParameter("obligationRuleId",  obligationRuleId)
	    		.executeUpdate();
		
		return deleteCount;
	}
	
	/**
	 * Find the count of obligation rule id and obligation property
	 * @param tid
	 * @param obligationRuleId
	 * @param obligationProperty
	 * @return the count of obligation rule id and obligation property
	 */
	public long findCountByObligationRuleIdAndObligProperty(int tid, Long obligationRuleId, String obligationProperty)
	{
		// The count arrives from getSingleResult as a Long and is unboxed on return. The query
		// must therefore yield exactly one row, as a COUNT does, or getSingleResult throws.
		Long result = (Long) entityManager.createNamedQuery("ObRuleOverrides.findObligationRuleOverridesCountByObligationRuleIdAndObligProperty")
	    		.setParameter("tid", tid)
	    		.setParameter("obligationRuleId", obligationRuleId)
	    		.setParameter("obligationProperty", obligationProperty)
	    		.getSingleResult();
		
		return result;
	}
	
}

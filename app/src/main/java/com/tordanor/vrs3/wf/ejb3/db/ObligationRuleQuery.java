/*
 * Loads, lists, updates and deletes obligation rules for one tenant. A rule is fetched by its
 * composite tenant-plus-id key with entityManager.find, or by code through a named query. Other
 * lists filter by user, schedule definition, entity and report definition, or release tags. The
 * status methods write sync status and message fields in bulk. deleteObligationRule removes sync
 * logs, default entity values, outputs and overrides before the rule row itself.
 */
package com.tordanor.vrs3.wf.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRule;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleId;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObligationRuleQuery extends VRSBaseQuery 
{
	private Log		log = LogFactory.getLog(ObligationRuleQuery.class);
	
	/**
	 * Constructor
	 */
	public ObligationRuleQuery()
	{
		// Default constructor
	}
	
	/**
	 * Constructor
	 * @param tid
	 */
	public ObligationRuleQuery(int tid)
	{
		super(tid);
	}
	
	/**
	 * Constructor
	 * @param entityManager
	 */
	public ObligationRuleQuery(EntityManager entityManager)
	{
		super(entityManager);
	}
	
	/**
	 * Constructor
	 * @param tid
	 * @param entityManager
	 */
	public ObligationRuleQuery(int tid, EntityManager entityManager)
	{
		super(tid, entityManager);
	}
	
	/**
	 * Load obligation rule record
	 * @param tid
	 * @param obligationRuleId
	 * @return
	 * @throws VermilionFatalException
	 */
	public ObligationRule findById(int tid, Long obligationRuleId) throws VermilionFatalException
	{
		ObligationRule obligationRule = null;
		// Composite key: the same obligationRuleId under a different tid does not match.
		ObligationRuleId id = new ObligationRuleId(tid, obligationRuleId);
		
		try {
			obligationRule = entityManager.find(ObligationRule.class, id);
			// A null from find and a thrown exception (below) both reach logErrorThrowFatal with
			// code 8506 and the same message; the exception path also passes the cause.
			if (obligationRule == null)
			LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), 8506);
		}
		catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), e, 8506);
		}
		
		return obligationRule;
	}
	
	public ObligationRule findByCodeCd(int tid, String codeCd)
	{
		// getSingleResult throws NoResultException when no rule has this code and
		// NonUniqueResultException when several do. Unlike findById, nothing is routed through
		// LoggingHelper.
		ObligationRule result = (ObligationRule) entityManager.createNamedQuery("ObligationRule.findByCodeCd")
	    		.setParameter("tid", tid)
	    		.setParameter("codeCd", codeCd)
	    		.getSingleResult();
		
		return result;
	}
	
	/**
	 * Error text for obligation rule id
	 * @param id
	 * @return
	 */
	private String getReferenceErrorMsg(ObligationRuleId id)
	{
		return ("Obligation rule not found. Obligation rule id = " + id.getObligationRuleId());
	}
	
	/**
	 * Find all obligation rules
	 * @param tid
	 * @param userId
	 * @return
	 */
	public List<Object> findAllObligationRules(int tid, Long userId)
	{
		// Results are raw Object rows filtered by the given userId within the tenant; their shape
		// is fixed by the named query.
		List<Object> list = entityManager.createNamedQuery("List.findAllObligationRules")
	        	.setParameter("tid", tid)
	    		.setParameter("userId", userId)
	    		.getResultList();
		
		return list;
	}
	
	/**
	 * Find all obligation rules by schedule definition id
	 * @param tid
	 * @param scheduleDefinitionId
	 * @return
	 */
	public List<ObligationRule> findByScheduleDefinitionId(int tid, Long scheduleDefinitionId)
	{
		// The schedule definition id is bound under the parameter name scheduleId, so that name
		// must match the named query.
		List<ObligationRule> list = entityManager.createNamedQuery("List.findByScheduleDefinitionId")
	        	.setParameter("tid", tid)
	    		.setParameter("scheduleId", scheduleDefinitionId)
	    		.setParameter("tid", tid)
	    		.getResultList();
		
		return list;
	}
	
	/**
	 * Find obligation rule based on entity id and report definition id
	 * @param tid
	 * @param obligationRuleId
	 * @param entityId
	 * @param reportDefinitionId
	 * @return
	 */
	public List<ObligationRule> isExistingObligationRuleByEntityIdAndRepDefId(int tid, Long obligationRuleId, Long entityId, Long reportDefinitionId)
	{
		// Callers checking a rule that has no id yet can pass null; the query then receives -1 in
		// its place. Any non-null id, including a negative one, is passed through unchanged.
		if (obligationRuleId == null)
			obligationRuleId = new Long(-1); //Prevent Null constraint errors in query
		
		List<ObligationRule> list = entityManager.createNamedQuery("List.isExistingObligationRuleByEntityIdAndRepDefId")
        	.setParameter("tid", tid)
    		.setParameter("obligationRuleId", obligationRuleId)
    		.setParameter("entityId", entityId)
    		.setParameter("reportDefinitionId", reportDefinitionId)
    		.getResultList();
		
		return list;
	}
	
	/**
	 * Find entity rule based on obligation rule release tag name
	 * @param tid
	 * @param releaseTag
	 * @return
	 */
	public List<ObligationRule> findByReleaseTags(int tid, List<String> releaseTag)
	{
		// The whole list of tag names is bound to one parameter, which JPA only allows where the
		// query uses it as an IN collection.
		List<ObligationRule> list = entityManager.createNamedQuery("List.findByReleaseTag")
	        	.setParameter("tid", tid)
	    		.setParameter("releaseTagNm", releaseTag)
	    		.getResultList();
		
		return list;
	}
	
	/**
	 * Find all obligation rules which are not associated with release
	 * @param tid
	 * @return all obligation rules
	 */
	public List<ObligationRule> findAllWithoutReleaseTag(int tid)
	{
		// Only the tenant is bound; which rules count as having no release tag is decided entirely
		// by the named query.
		List<ObligationRule> list = entityManager.createNamedQuery("List.findAllWithoutReleaseTag")
	        	.setParameter("tid", tid)
	    		.getResultList();
		
		return list;
	}
	
	/**
	 * Find entity code name and report definition name based on obligation rule id
	 * @param tid
	 * @param obligationRuleId
	 * @return
	 */
	public List<Object[]> findEntityIdCodeNameReportDefNameDstNameByRuleId(int tid, Long obligationRuleId)
	{
		// Each row is an Object[] whose column order is set by the named query, so callers read
		// values by position.
		List<Object[]> list = entityManager.createNamedQuery("ObligationRule.findEntityIdCodeNameReportDefNameDstNameByRuleId")
	        	.setParameter("tid", tid)
	    		.setParameter("obligationRuleId", obligationRuleId)
	    		.getResultList();
		
		return list;
	}
	
	/**
	 * delete obligation rule for the given obligaion rule id
	 * @param tid
	 * @param obligationRuleId
	 * @return true if the obligation rule deleted sucessfully
	 */
	public boolean deleteObligationRule(int tid, Long obligationRuleId)
	{
		// Delete sync logs
		entityManager.createNamedQuery("deleteObligationSyncLogsByObligationRuleId")
        	.setParameter("tid", tid)
    		.setParameter("obligationRuleId", obligationRuleId)
    		.executeUpdate();

		// Delete obligation rule definition entity values
		entityManager.createNamedQuery("deleteObligationRuleDefEntityValueByObligationRuleId")
			.setParameter("tid", tid)
			.setParameter("obligationRuleId", obligationRuleId)
			.executeUpdate();
		
		// Delete obligation outputs
		deleteObligationRuleOutputByObligationId(tid, obligationRuleId);
		
		// Delete obligation rule overides
		entityManager.createNamedQuery("deleteObligationRuleOverridesByObligationRuleId")
			.setParameter("tid", tid)
			.setParameter("obligationRuleId", obligationRuleId)
			.executeUpdate();
		
		// Delete obligation rule
		int deleted = entityManager.createNamedQuery("deleteObligationRuleByObligationRuleId")
			.setParameter("tid", tid)
			.setParameter("obligationRuleId", obligationRuleId)
			.executeUpdate();
		
		// Returns true only when the rule row itself was deleted; the dependent deletes before it
		// may each remove nothing. Outputs go through deleteObligationRuleOutputByObligationId, so
		// this method and that one share a single named query.
		if (deleted > 0)
			return true;
		else
			return false;
	}
	
	/**
	 * Reset obligation rule status, marking the synchronisation as interrupted
	 * @param tid
	 * @return
	 */
	public int resetbligationRulesStatus(int tid)
	{
		// Bulk-updates rules across the whole tenant. F and S are bound as syncStatus1 and
		// syncStatus2, and the fixed text as lastSyncMessage; how each is used is set by the named
		// query. Returns the number of rows changed.
		int updated = entityManager.createNamedQuery("resetObligationRuleStatus")
			.setParameter("tid", tid)
			.setParameter("syncStatus1", "F")
			.setParameter("syncStatus2", "S")
			.setParameter("lastSyncMessage", "Synchronisation interrupted")
			.executeUpdate();
		
		return updated;
	}
	
	/**
	 * Update obligation rule status
	 * @param tid
	 * @param obligationRuleId
	 * @param status
	 * @param message
	 * @return
	 */
	public int updateObligationRuleStatus(int tid, Long obligationRuleId, String status, String message)
	{
		// Writes status and message for one rule, binding status under syncStatus1, the same
		// parameter name the reset query uses. Returns 0 if the rule is not in that tenant.
		int updated = entityManager.createNamedQuery("updateObligationRuleStatus")
	    	.setParameter("tid", tid)
	    	.setParameter("obligationRuleId", obligationRuleId)
	    	.setParameter("syncStatus1", status)
	    	.setParameter("lastSyncMessage", message)
	    	.executeUpdate();
		
		return updated;
	}
	
	/**
	 * Delete obligation rule output
	 * @param tid
	 * @param obligationRuleId
	 */
	public void deleteObligationRuleOutputByObligationId(int tid, Long obligationRuleId)
	{
		// Also called by deleteObligationRule before overrides and the rule row are removed. The
		// update count is discarded, so callers cannot tell whether any output existed.
		entityManager.createNamedQuery("deleteObligationRuleOutputByObligationRuleId")
			.setParameter("tid", tid)
			.setParameter("obligationRuleId", obligationRuleId)
			.executeUpdate();
	}
	
}

/*
 * Runs the AuditTrailStage named queries through the inherited entityManager. It offers a row
 * count, a capped fetch of staged rows and a bulk delete over a range of sequence ids.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.core.ejb3.entity.AuditTrailStage;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

public class AuditTrailStageQuery extends VRSBaseQuery {

	public AuditTrailStageQuery() {
		super();
	}

	public AuditTrailStageQuery(int tid) {
		super(tid);
	}

	public AuditTrailStageQuery(EntityManager entityManager) {
		super(entityManager);
	}
	public AuditTrailStageQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}

	public long findAuditTrailStageCount() {
		Query stageAuditQuery = entityManager.createNamedQuery("AuditTrailStage.findAuditTrailStageCount");
		Long result = (Long) stageAuditQuery.getSingleResult();
		return result;
	}

	/**
	 * setMaxResults caps the rows returned, so 500 gives at most 500. Which rows come first
	 * depends on the named query.
	 */
	public List<AuditTrailStage>findMaximumAuditTrailStage(int maximumNumberOfEntities) {
		Query query = entityManager.createNamedQuery("AuditTrailStage.findAuditTrailStage");
		query.setMaxResults(maximumNumberOfEntities);
		List<AuditTrailStage> resultList = query.getResultList();
		return resultList;
	}

	public int deleteAuditTrailStageBetweenSequenceIds(long minimumSequenceId, long maximumSequenceId) {
		Query query = entityManager.createNamedQuery("AuditTrailStage.deleteAuditTrailStageBetweenSequenceIds")
										.setParameter("minimumSequenceId", minimumSequenceId)
										.setParameter("maximumSequenceId", maximumSequenceId);
		
		// executeUpdate runs as a bulk statement and returns the number of rows removed, so it
		// needs an active transaction.
		int deletedEntitiesCount = query.executeUpdate();
		return deletedEntitiesCount;
	}
}

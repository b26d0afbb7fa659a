/*
 * Answers entity lookups scoped by tid. Referenced entity ids, a default row id and a row count
 * come from named queries, and each returns null when nothing matches. findById instead loads one
 * Entity by its composite EntityId and turns both a missing row and any lookup exception into a
 * logged fatal error.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityId;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityQuery extends VRSBaseQuery {

	private Log log = LogFactory.getLog(EntityQuery.class);

	public EntityQuery() {
		super();
	}

	public EntityQuery(int tid) {
		super(tid);
	}

	public EntityQuery(EntityManager entityManager) {
		super(entityManager);
	}

	public EntityQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}

	public List<Long> findAllReferencedEntityIds(int tid, Long entityId) {
		// Starts as an empty list, which the query's own result list then replaces.
		List<Long> result = new ArrayList<Long>();
		try {
			result = (List<Long>) entityManager
							.createNamedQuery(
									"List.findAllReferencedEntityIds")
							.setParameter("tid", tid)
							.setParameter("entityId", entityId)
							.getResultList();
		} catch (NoResultException nre) {
		}
		return result;
	}

	public Long findDefaultEntityRowId(int tid, Long entityId) {
		Long defaultEntityRowId = null;
		try {
			defaultEntityRowId = (Long) entityManager
										.createNamedQuery(
												"List.findDefaultEntityRowId")
										.setParameter("tid", tid)
										.setParameter("entityId", entityId)
										.getSingleResult();
		} catch (NoResultException nre) {
		}
		return defaultEntityRowId;
	}

	/**
	 * Counts rows for the given primary entity flag. A null return means the query raised
	 * NoResultException.
	 */
	public Long findEntityRowsCountOnPrimaryEntityFg(int tid, int primaryEntityFg) {
		Long entityRowCount = null;
		try {
			entityRowCount = (Long) entityManager
										.createNamedQuery(
												"Long.findEntityRowsCountOnPrimaryEntityFg")
										.setParameter("tid", tid)
										.setParameter("primaryEntityFlag", primaryEntityFg)
										.getSingleResult();
		} catch (NoResultException nre) {
		}
		return entityRowCount;
	}

	public Entity findById(int tid, Long entityId) throws VermilionFatalException {
		Entity entity = null;
		// The key combines tid and entityId, so the same entity id under another tid is a
		// different row.
		EntityId id = new EntityId(tid, entityId);
		try {
				entity = entityManager.find(Entity.class,id);
				// find returns null rather than throwing when no row exists, so this null check is
				// what reports a missing entity.
				if (entity == null) {
					LoggingHelper.logErrorThrowFatal(log, tid,
													 getReferenceErrorMsg(id), 8506);
				}
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid,
					getReferenceErrorMsg(id), e, 8506);
		}
		return entity;
	}

	private String getReferenceErrorMsg(EntityId id) {
		return "Entity not found. Entity id = " + id.getEntityId();
	}
}

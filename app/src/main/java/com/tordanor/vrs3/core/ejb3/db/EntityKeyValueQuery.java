/*
 * Reads EntityKeyValue rows by tid and entity id through named queries on the inherited
 * entityManager. One method returns every row for an entity, and the other picks one row by its
 * entity row id.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.core.ejb3.entity.EntityKeyValue;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityKeyValueQuery extends VRSBaseQuery {

	private Log log = LogFactory.getLog(EntityKeyValueQuery.class);

	public EntityKeyValueQuery() {
		super();
	}

	public EntityKeyValueQuery(int tid) {
		super(tid);
	}

	public EntityKeyValueQuery(EntityManager entityManager) {
		super(entityManager);
	}

	public EntityKeyValueQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}
	
	
	/**
	 * Returns the query's list as is, which is empty when the entity has no rows.
	 */
	public List<EntityKeyValue> findEntityKeyValuesByEntityId(int tid, Long entityId) {
		return (List<EntityKeyValue>) entityManager.createNamedQuery("EntityKeyValue.findEntityKeyValuesByEntityId")
						.setParameter("tid", tid)
						.setParameter("entityId", entityId)
						.getResultList();
	}

	/**
	 * Takes the first element of getResultList instead of calling getSingleResult. So no match
	 * gives null, and several matches give the first one rather than an exception.
	 */
	public EntityKeyValue findEntityKeyValuesByEntityRowIdAndEntityId(int tid, Long entityId, Long entityRowId) {
		EntityKeyValue entityKeyValue = null;
		List entityKeyValueList = entityManager.createNamedQuery("EntityKeyValue.findEntityKeyValuesByEntityRowIdAndEntityId")
						.setParameter("tid", tid)
						.setParameter("entityId", entityId)
						.setParameter("entityRowId", entityRowId)
						.getResultList();
		
		if (!entityKeyValueList.isEmpty()) {
			entityKeyValue = (EntityKeyValue)entityKeyValueList.get(0);
		}

		return entityKeyValue;
	}
}

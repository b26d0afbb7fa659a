/*
 * Only supplies the four VRSBaseQuery constructors, passing tid and entityManager straight
 * through. It adds no queries, so all of its behaviour comes from the base class.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EntityFieldValueQuery extends VRSBaseQuery {

	private Log log = LogFactory.getLog(EntityFieldValueQuery.class);

	public EntityFieldValueQuery() {
		super();
	}

	public EntityFieldValueQuery(int tid) {
		super(tid);
	}

	public EntityFieldValueQuery(EntityManager entityManager) {
		super(entityManager);
	}

	public EntityFieldValueQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}
	
}

/*
 * Holds a single named query that lists, for one DST and tid, rows pairing an Rst field id with
 * its system column name and preferred name.
 */
package com.tordanor.vrs3.dgs.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is use for all query related to DataSource operations
 *
 */

public class DstQuery extends VRSBaseQuery
{
	private Log log = LogFactory.getLog(DstQuery.class);

	public DstQuery() {
		super();
	}
	
	public DstQuery(int tid) {
		super(tid);
	}

	public DstQuery(EntityManager entityManager) {
		super(entityManager);
	}
	
	public DstQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}

	/**
	 * --- Method to get RstFieldId, system column name and preferred name
	 * --- rows from DSTId
	 * 
	 * @param tid
	 * @param dstId
	 * @return
	 */
	public List<Object[]> findRstFieldIdSystemColumnNamePreferredNameByDstId(int tid, Long dstId) {
		// The column order of each Object[] row is fixed by the named query, and getResultList
		// gives an empty list when the DST has no fields.
		List<Object[]> list = entityManager.createNamedQuery("Dst.findRstFieldIdSystemColumnNamePreferredNameByDstId")
			.setParameter("tid", tid)
			.setParameter("dstId", dstId)
			.getResultList();
		return list;
	}
	
}

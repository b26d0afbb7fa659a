/*
 * Runs the named JPA queries that fetch DST ids with their entities, the entities of one DST, and
 * the entity key values of one DST, each filtered by tid. Results are returned raw, as typed or
 * Object lists, for callers such as the DST bean to convert. The id-list lookup is the only one
 * that does more than make a single query call: it removes duplicate ids, runs the query once per
 * batch of ids, and joins the batches together.
 */
package com.tordanor.vrs3.dgs.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityKeyValue;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is use for all query related to dstEntity related operations
 *
 */

public class DstEntityQuery extends VRSBaseQuery
{
	private Log log = LogFactory.getLog(DstEntityQuery.class);

	public DstEntityQuery() {
		super();
	}
	
	public DstEntityQuery(int tid) {
		super(tid);
	}

	public DstEntityQuery(EntityManager entityManager) {
		super(entityManager);
	}
	
	public DstEntityQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}

	/**
	 * --- Method to get DSTId and their associated DSTEntities
	 * --- from ReportDefinitionId
	 * 
	 * @param tid
	 * @param reportDefinitionId
	 * @return
	 */
	public List<Object> findDstIdAndEntitiesbyReportDefinitionId(int tid, Long reportDefinitionId) {
		// Rows come back as Object arrays holding the DST id and then the Entity, which is the
		// layout the bean's grouping code casts to.
		List<Object> list = entityManager.createNamedQuery("List.findAllDstEntitybyReportDefinitionId")
			.setParameter("tid", tid)
			.setParameter("reportDefinitionId", reportDefinitionId)
			.getResultList();
		return list;
	}
	
	/**
	 * --- Method to get DSTId and their associated DSTEntities
	 * --- by DSTIds
	 * 
	 * @param tid
	 * @param dstIdList
	 * @return 
	 */
	public List<Object> findDstIdAndEntitiesByDstIds(int tid, List<Long> dstIdList) {
		List<Object> returnResultObjectList= new ArrayList<Object>(0);
		// A NoResultException from any batch ends the loop, and the rows already gathered are
		// returned.
		try {
			List<Object> resultObjectList = null;
			if (dstIdList != null) {
				// Duplicates are removed while first-seen order is kept, so [3,1,3] becomes [3,1]
				// before getQueryIdBreakUpList splits it into batches.
				dstIdList = new ArrayList<Long>(new LinkedHashSet<Long>(dstIdList));
				List<List<Long>> dstIdBreakUpList = getQueryIdBreakUpList(dstIdList);
				if (dstIdBreakUpList != null) {
					for (List<Long> dstIdInParameterList : dstIdBreakUpList) {
						resultObjectList = entityManager.createNamedQuery("List.findAllDstEntityByDstIds")
						.setParameter("tid", tid)
						.setParameter("dstIdList", dstIdInParameterList)
						.getResultList();
						// Batch results are appended in batch order; a null id list or a null
						// batch list leaves the returned list empty rather than null.
						if (resultObjectList != null) {
							returnResultObjectList.addAll(resultObjectList);
						}
						
					}
				}
			}
		} catch(NoResultException nre) {}
		return returnResultObjectList;
	}
	
	/**
	 * --- Method to get all DSTEntities
	 * --- from DSTId
	 * 
	 * @param tid
	 * @param dstId
	 * @return
	 */
	public List<Entity> findDstEntitiesByDSTId(int tid, Long dstId) {
		List<Entity> list = entityManager.createNamedQuery("List.findAllDstEntitybyDSTId")
			.setParameter("tid", tid)
			.setParameter("dstId", dstId)
			.getResultList();
		return list;
	}
	
	/**
	 * --- Method to get all EntityKeyValues
	 * --- from DSTId
	 * 
	 * @param tid
	 * @param dstId
	 * @return
	 */
	public List<EntityKeyValue> findAllEntityKeyValuesByDstId(int tid, Long dstId) {
		List<EntityKeyValue> list = entityManager.createNamedQuery("List.findAllEntityKeyValuesByDstId")
			.setParameter("tid", tid)
			.setParameter("dstId", dstId)
			.getResultList();
		return list;
	}
	
}

/*
 * Base for query helpers, carrying a tenant id and an entity manager that any constructor or
 * setter may supply. Either may be left unset, leaving tid at 0 or the manager null. A static
 * helper splits long id lists into chunks for IN criteria.
 */
package com.tordanor.vrs3.common.ejb3.db;

import com.tordanor.vrs3.common.ejb3.utility.QueryConstants;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;

/**
 *	VRSBaseQuery is a base class for any queries to extend from.
 */
public class VRSBaseQuery {

	protected int tid;
	
	protected EntityManager entityManager;

	public VRSBaseQuery() {
		super();
	}

	public VRSBaseQuery( int tid ) {
		super();
		this.tid = tid;
	}
	
	public VRSBaseQuery(EntityManager entityManager) {
		super();
		this.entityManager = entityManager;
	}

	public VRSBaseQuery(int tid, EntityManager entityManager) {
		super();
		this.tid = tid;
		this.entityManager = entityManager;
	}

	public int getTid() {
		return tid;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public EntityManager getEntityManager() {
		return entityManager;
	}

	public void setEntityManager(EntityManager entityManager) {
		this.entityManager = entityManager;
	}
	
	/**
	 *	Takes a list of query Ids and breaks them into a list of lists of at most 1000 Ids each,
	 *	for use in IN criteria
	 *	@param queryIdList
	 *	@return List of list of queryIds
	 */
	public static List<List<Long>> getQueryIdBreakUpList( List<Long> queryIdList ) {
		// Null or empty input returns this empty list rather than null.
		List<List<Long>> queryIdBreakUpList = new ArrayList<List<Long>>( 0 );
		
		if ( queryIdList != null ) {
			int queryIdListSize = queryIdList.size();
			
			if( queryIdListSize > 0 ) {
				int fromIndex = 0, toIndex = 0;
				boolean hasNextIteration = true;
				
				while( hasNextIteration ) {
					fromIndex = toIndex;
					// For 2500 ids the chunks are 0-1000, 1000-2000 and 2000-2500. For exactly
					// 1000 ids the remainder is not above 1000, so only one chunk is made.
					if ( (queryIdListSize - toIndex) > QueryConstants.MAXIMUM_IN_PARAMETER_SIZE ) {
						toIndex += QueryConstants.MAXIMUM_IN_PARAMETER_SIZE;
					}
					else {
						toIndex = queryIdListSize;
						hasNextIteration = false;
					}
					
					// subList returns views over the caller's list, so structurally changing that
					// list afterwards invalidates the chunks.
					queryIdBreakUpList.add( queryIdList.subList(fromIndex, toIndex) );
				}
			}	
		}	

		return queryIdBreakUpList;

	}

}

/*
 * Loads CompDstColMap entities through named JPA queries, and every finder binds tid as its first
 * parameter. There are three lookups: by report definition, by one component definition, and by
 * batches of component definition ids whose per-batch results are joined together. All of them
 * read the entityManager inherited from VRSBaseQuery, so that field must be set before any finder
 * runs, whichever constructor was used. The two component finders return a new mutable ArrayList
 * rather than the query's own list.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.CompDstColMap;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompDstColMapQuery extends VRSBaseQuery {

    private Log log = LogFactory.getLog(CompDstColMapQuery.class);


    public CompDstColMapQuery() {
    }

    public CompDstColMapQuery(int tid) {
        super(tid);
    }

    public CompDstColMapQuery(EntityManager entityManager) {
        super(entityManager);
    }

    public CompDstColMapQuery(int tid, EntityManager entityManager) {
        super(tid, entityManager);
    }

    /**
     * Returns the query's list directly, with no copy and no exception handling, so any
     * persistence error reaches the caller.
     */
    public List<CompDstColMap> findByReportDefinitionId(int tid, Long reportDefinitionId) {
        return entityManager.createNamedQuery("CompDstColMap.FindByReportDefinitionId")
        		.setParameter("tid", tid)
            .setParameter("reportDefinitionId", reportDefinitionId)
            .getResultList();
    }


    /**
     * Each inner list becomes one query run bound to componentDefinitionIdList, and rows are
     * appended in outer-list order. For [[1,2],[3]] two queries run, and the result holds the rows
     * for 1 and 2 followed by the rows for 3. Duplicates across batches are kept, and a null outer
     * list yields an empty list.
     */
    public List<CompDstColMap> findByComponentDefinitionIds(int tid, List<List<Long>> componentDefinitionIdLists) {
        List<CompDstColMap> returnResultObjectList = new ArrayList<CompDstColMap>(0);

        // The catch sits outside the loop, so a NoResultException ends the loop early but keeps
        // the rows already gathered from earlier batches.
        try {
            List<CompDstColMap> resultObjectList = null;
            if(componentDefinitionIdLists != null) {
                for(List<Long>componentDefinitionIdInParameterList: componentDefinitionIdLists) {
					resultObjectList = entityManager.createNamedQuery("CompDstColMap.FindByComponentDefinitionIds")
                						.setParameter("tid", tid)
                    									.setParameter("componentDefinitionIdList", componentDefinitionIdInParameterList)
                    									.getResultList();
                    if(resultObjectList != null) {
                        returnResultObjectList.addAll(resultObjectList);
                    }
                }
            }
        } catch (NoResultException nre) {
            // Note that an empty list will be returned if no results found
        }

        return returnResultObjectList;
    }

    /**
     * Same copy-into-new-list shape as the batch finder, but for a single id and a single query
     * run; an empty list, not null, comes back when nothing matches.
     */
    public List<CompDstColMap> findByComponentDefinitionId(int tid, long componentDefinitionId) {

        List<CompDstColMap> returnResultObjectList = new ArrayList<CompDstColMap>(0);

        try {
            List<CompDstColMap> resultObjectList = null;
						resultObjectList = entityManager.createNamedQuery("CompDstColMap.FindByComponentDefinitionId")
       												.setParameter("tid", tid)
            									.setParameter("componentDefinitionId", componentDefinitionId)
            									.getResultList();
            if (resultObjectList != null) {
                returnResultObjectList.addAll(resultObjectList);
            }
        } catch (NoResultException nre) {
            // Note that an empty list will be returned if no results found
        }

        return returnResultObjectList;
    }

}

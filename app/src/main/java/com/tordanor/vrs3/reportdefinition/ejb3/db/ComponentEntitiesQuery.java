/*
 * Retrieves component entity data for a tid in two forms: ComponentEntities entities, and raw key
 * value rows typed Object whose layout each named query defines. Lookups come in report-level and
 * component-level variants. Each row form also has a second variant that runs an
 * includeOnlyReferencedEntities named query. Lookups over many component ids take a list of id
 * batches, run the same named query once per batch, and join the results into a new ArrayList;
 * they return an empty list for null input. The report-level and single-component finders return
 * the query's list directly and let any persistence exception reach the caller.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentEntities;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComponentEntitiesQuery extends VRSBaseQuery {

    private Log log = LogFactory.getLog(ComponentEntitiesQuery.class);


    public ComponentEntitiesQuery() {
    }

    public ComponentEntitiesQuery(int tid) {
        super(tid);
    }

    public ComponentEntitiesQuery(EntityManager entityManager) {
        super(entityManager);
    }

    public ComponentEntitiesQuery(int tid, EntityManager entityManager) {
        super(tid, entityManager);
    }

	/**
	 * Returns raw rows, so the caller must cast each element to whatever the named query selects.
	 */
	@SuppressWarnings("unchecked")
	public List<Object> findAllComponentEnityKeyValuesByReportDefinition(int tid, Long reportDefinitionId) {
		List<Object> list = entityManager.createNamedQuery("List.findAllComponentEntityValuesByReportDefinition")
		   .setParameter("tid",tid)
		.setParameter("reportDefinitionId", reportDefinitionId)
		.getResultList();
		
		return list;
	}
	
	
	/**
	 * Takes the same parameters as findAllComponentEnityKeyValuesByReportDefinition but runs a
	 * different named query, so switching between the two only changes which query text runs.
	 */
	@SuppressWarnings("unchecked")
	public List<Object> findAllComponentEntityKeyValuesByReportDefinitionIncludeOnlyReferencedEntities(int tid, Long reportDefinitionId) {
		List<Object> list = entityManager.createNamedQuery("List.findAllComponentEntityValuesByReportDefinition_includeOnlyReferencedEntities")
		   .setParameter("tid",tid)
		.setParameter("reportDefinitionId", reportDefinitionId)
		.getResultList();
		
		return list;
	}


	/**
	 * Returns the entities straight from the query, without copying them.
	 */
	public List<ComponentEntities> findAllComponentEntitiesByReportDefinitionId(int tid, Long reportDefinitionId) {		
		
		List<ComponentEntities> list = entityManager.createNamedQuery("List.findAllComponentEntitiesByReportDefinitionId")
		   .setParameter("tid",tid)
		.setParameter("reportDefinitionId", reportDefinitionId)
		.getResultList();
		
		return list;
	}
	
	/**
	 * Each inner list is bound to componentDefinitionIdList in one query run. For [[10,11],[12]]
	 * the result is the entities for 10 and 11 followed by those for 12. Duplicates across batches
	 * are kept, and null input returns an empty list, not null.
	 */
	@SuppressWarnings("unchecked")
	public List<ComponentEntities> findAllComponentEntitiesByComponentDefinitionIds(int tid, List<List<Long>> componentDefinitionIdLists) {
        List<ComponentEntities> returnResultObjectList = new ArrayList<ComponentEntities>(0);

        // The try wraps the whole loop, so a NoResultException abandons the remaining batches but
        // returns the rows already collected.
        try {
            List<ComponentEntities> resultObjectList = null;
            if(componentDefinitionIdLists != null) {
                for(List<Long>componentDefinitionIdInParameterList: componentDefinitionIdLists) {
					resultObjectList = entityManager.createNamedQuery("List.findAllComponentEntitiesByComponentDefinitionIds")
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
	 * Batch counterpart of the report-level key value finder; results from each inner id list are
	 * appended in outer-list order.
	 */
	@SuppressWarnings("unchecked")
	public List<Object> findAllComponentEnityKeyValues(int tid, List<List<Long>> componentDefinitionIdLists) {
        List<Object> returnResultObjectList = new ArrayList<Object>(0);

        try {
            List<Object> resultObjectList = null;
            if(componentDefinitionIdLists != null) {
                for(List<Long>componentDefinitionIdInParameterList: componentDefinitionIdLists) {
					resultObjectList = entityManager.createNamedQuery("List.findAllComponentEntityValuesByComponentDefinitionIds")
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
	 * Same batching as findAllComponentEnityKeyValues, but each batch runs the
	 * includeOnlyReferencedEntities named query, and rows come back as raw Object values.
	 */
	public List<Object> findAllComponentEntityKeyValuesIncludeOnlyReferencedEntities(int tid, List<List<Long>> componentDefinitionIdLists) {
        List<Object> returnResultObjectList = new ArrayList<Object>(0);

        try {
            List<Object> resultObjectList = null;
            if(componentDefinitionIdLists != null) {
                for(List<Long>componentDefinitionIdInParameterList: componentDefinitionIdLists) {
					resultObjectList = entityManager.createNamedQuery("List.findAllComponentEntityValues_includeOnlyReferencedEntitiesByComponentDefinitionIds")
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
	 * Single-component finder; the boxed Long id is bound as given, and the list comes straight
	 * back from the query.
	 */
	@SuppressWarnings("unchecked")
	public List<ComponentEntities> findAllComponentEntities(int tid, Long componentDefinitionId) {
		
		List<ComponentEntities> list = entityManager.createNamedQuery("List.findAllComponentEntities")
					               .setParameter("tid",tid)
					.setParameter("componentDefinitionId", componentDefinitionId)
					.getResultList();
		
		return list;
	}
}

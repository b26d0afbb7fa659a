/*
 * Reads component definition override RST values for a tid, either as raw result rows from named
 * queries or as one entity found by its composite key. The report-level finder returns whatever
 * its named query yields. The batch finder runs one query per inner id list and joins the rows
 * together. getReference builds a ComponentDefinitionOverrideRSTValuesId from tid and the
 * component id and passes it to EntityManager.find. Every method depends on the inherited
 * entityManager being set.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinitionOverrideRSTValues;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinitionOverrideRSTValuesId;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComponentDefinitionOverrideRSTValuesQuery extends VRSBaseQuery {

    private Log log = LogFactory.getLog(ComponentDefinitionOverrideRSTValuesQuery.class);


    public ComponentDefinitionOverrideRSTValuesQuery() {
    }

    public ComponentDefinitionOverrideRSTValuesQuery(int tid) {
        super(tid);
    }

    public ComponentDefinitionOverrideRSTValuesQuery(EntityManager entityManager) {
        super(entityManager);
    }

    public ComponentDefinitionOverrideRSTValuesQuery(int tid, EntityManager entityManager) {
        super(tid, entityManager);
    }



	/**
	 * Rows are typed Object because their shape is fixed by the named query, not by this method,
	 * so callers must cast each element to what that query selects.
	 */
	public List<Object> findAllComponentsOverrideRSTValuesbyReportDefinition(int tid, Long reportDefinitionId) {
		Query query = entityManager.createNamedQuery("List.findAllComponentsOverrideRSTValuesbyReportDefinition");
		query.setParameter("tid", tid);
		query.setParameter("reportDefinitionId", reportDefinitionId);
		return query.getResultList();
	}
	
	/**
	 * Runs one query per inner list and appends the results in outer-list order, keeping
	 * duplicates; a null outer list gives an empty list. The try wraps the whole loop, so a
	 * NoResultException stops any further batches but keeps the rows from earlier ones.
	 */
	public List<Object> findComponentsOverrideRSTValuesByComponentDefinitionIds(int tid, List<List<Long>> componentDefinitionIdLists) {
        List<Object> returnResultObjectList = new ArrayList<Object>(0);

        try {
            List<Object> resultObjectList = null;
            if(componentDefinitionIdLists != null) {
                for(List<Long>componentDefinitionIdInParameterList: componentDefinitionIdLists) {
                    
					resultObjectList = entityManager.createNamedQuery("List.findComponentsOverrideRSTValuesByComponentDefinitionIds")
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
     * Returns null when no row matches the key, so callers must check for null; when the lookup
     * fails, the exception is logged and rethrown.
     */
    public ComponentDefinitionOverrideRSTValues getReference(int tid, long componentDefinitionId)  throws VermilionFatalException {
        ComponentDefinitionOverrideRSTValues componentDefinitionOverrideRSTValues = null;

        ComponentDefinitionOverrideRSTValuesId id = new ComponentDefinitionOverrideRSTValuesId(tid, componentDefinitionId);

        try {
        		componentDefinitionOverrideRSTValues = entityManager.find(ComponentDefinitionOverrideRSTValues.class, id);
        } catch (RuntimeException e) {
            // Only the component id and the exception message are logged, not the tid or the stack
            // trace.
            log.error("Error retrieving component definition override RST values for component id " + componentDefinitionId + " Error Message : " + e.getMessage());
            throw e;
        }

        return componentDefinitionOverrideRSTValues;
    }
}

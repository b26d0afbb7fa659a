/*
 * Looks up ComponentDefinition entities for a tid: one by composite key, lists of default and
 * report components, and the component tied to a given style definition. The single lookups handle
 * failure differently. getReference sends both errors and misses to
 * LoggingHelper.logErrorThrowFatal, while getComponentFromStyleId lets JPA exceptions from
 * getSingleResult propagate. Every method reads the inherited entityManager.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinitionId;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ComponentDefinitionQuery extends VRSBaseQuery {

    private Log log = LogFactory.getLog(ComponentDefinitionQuery.class);


    public ComponentDefinitionQuery() {
    }

    public ComponentDefinitionQuery(int tid) {
        super(tid);
    }

    public ComponentDefinitionQuery(EntityManager entityManager) {
        super(entityManager);
    }

    public ComponentDefinitionQuery(int tid, EntityManager entityManager) {
        super(tid, entityManager);
    }

    public ComponentDefinition getReference(int tid, long componentDefinitionId) throws VermilionFatalException {
        ComponentDefinition componentDefinition = null;

        // The key pairs tid with the component id, so the same component id under a different tid
        // is a different entity.
        ComponentDefinitionId id = new ComponentDefinitionId(tid, componentDefinitionId);

        try {
        		componentDefinition = entityManager.find(ComponentDefinition.class, id);
        } catch (Exception e) {
            // The same message and code 8506 are passed whether find failed or simply found
            // nothing; only the exception argument tells the two cases apart.
            LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), e, 8506);
        }

        // EntityManager.find returns null when no entity has the key, which is why a miss needs
        // its own check after the try block.
        if (componentDefinition == null) {
            LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), 8506);
        }

        return componentDefinition;
    }

    public List<ComponentDefinition>getDefaultComponents(int tid) throws VermilionFatalException {
		List<ComponentDefinition> list = entityManager.createNamedQuery("List.findAllDefaultComponents")
			.setParameter("tid", tid)
			.getResultList();
		return list;
	}

	public List<ComponentDefinition> getReportComponents(int tid) throws VermilionFatalException {
		List<ComponentDefinition> list = entityManager.createNamedQuery("List.findAllReportComponents")
			.setParameter("tid", tid)
			.getResultList();
		return list;
	}

	/**
	 * The message names only the component id, not the tid.
	 */
	private String getReferenceErrorMsg(ComponentDefinitionId id) {
		return "Component definition not found." +
		" Component definition  id = " + id.getComponentDefinitionId();
	}

	/**
	 * getSingleResult throws NoResultException when no row matches and NonUniqueResultException
	 * when several do; neither is caught here.
	 */
	public ComponentDefinition getComponentFromStyleId(int tid, Long styleDefinitionId) throws VermilionFatalException {
		return (ComponentDefinition) entityManager.createNamedQuery("Component.ComponentFromStyleId")
			.setParameter("tid", tid)
			.setParameter("styleDefinitionId", styleDefinitionId)
			.getSingleResult();
	}
}

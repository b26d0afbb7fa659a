/*
 * Answers questions about the component definition tree for a tid. It finds style group names for
 * a user's default components, widget names under a group, and component info rows for a group,
 * widget and user. It also reads one component's group, widget and lock count, and counts the
 * components a user updated today. Each method binds tid plus its filters to a named query on the
 * inherited entityManager. The list finders pass JPA exceptions through, while the two
 * single-result lookups turn an empty result into null or zero.
 */
package com.tordanor.vrs3.reportdefinition.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;

import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.TemporalType;

public class ComponentDefinitionTreeQuery extends VRSBaseQuery {

    public ComponentDefinitionTreeQuery() {
    }
    
    public ComponentDefinitionTreeQuery(int tid) {
    	super(tid);
    }

    public ComponentDefinitionTreeQuery(EntityManager entityManager) {
    	super(entityManager);
    }
    
    public ComponentDefinitionTreeQuery(int tid, EntityManager entityManager) {
    	super(tid, entityManager);
    }

    public void getStyleGroupInfo(){
    	
    }
    
	public List<String> findAllDefaultComponentsStyleGroupNameListByUserId(int tid, long userId) {
		List<String> list = entityManager.createNamedQuery("List.findAllDefaultComponentsStyleGroupNameByUserId")
			.setParameter("tid", tid)
            .setParameter("userId", userId)
			.getResultList();
		
		return list;
	}
    
	/**
	 * Same as the user-scoped style group lookup, with the group name bound to the parameter
	 * groupName.
	 */
	public List<String> findAllDefaultComponentsWidgetNamesByUserIdAndStyleGroupName(int tid, long userId, String styleGroupName){
		List<String> list = entityManager.createNamedQuery("List.findAllDefaultComponentsWidgetNamesByUserIdAndStyleGroupName")
			.setParameter("tid", tid)
            .setParameter("userId", userId)
            .setParameter("groupName", styleGroupName)
			.getResultList();
		
		return list;
	}
	
	/**
	 * Same query shape as the user-scoped widget lookup, but no userId parameter is bound.
	 */
	public List<String> findAllDefaultComponentsWidgetNamesByStyleGroupName(int tid, String styleGroupName){
		List<String> list = entityManager.createNamedQuery("List.findAllDefaultComponentsWidgetNamesByStyleGroupName")
			.setParameter("tid", tid)
            .setParameter("groupName", styleGroupName)
			.getResultList();
		
		return list;
	}
	
	/**
	 * Rows are raw Object values whose layout the named query defines, and the caller must cast
	 * them.
	 */
	public List<Object> findComponentTreeComponentsInfoByStyleGroupNameWidgetNameAndUserId(int tid, String styleGroupName, String widgetName, long userId) {
		List<Object> resultList = entityManager.createNamedQuery("List.findComponentTreeComponentsInfoByStyleGroupNameWidgetNameAndUserId")
				.setParameter("tid", tid)
				.setParameter("groupName", styleGroupName)
				.setParameter("widgetName", widgetName)
				.setParameter("userId", userId)
				.getResultList();

		return resultList;
	}
	
	/**
	 * Returns the single row as an Object[] whose column order is set by the named query, or null
	 * when nothing matches. More than one row raises NonUniqueResultException, which is not
	 * caught.
	 */
	public Object[] getComponentStyleGroupNameWidgetNameAndLockcountByComponentId(int tid, long componentDefinitionId){
		Object[] resultRowObject = null;
		
		try{			
			resultRowObject = (Object[])entityManager.createNamedQuery("CompDefTree.findComponentStyleGroupNameWidgetNameAndLockcountByComponentId")
					.setParameter("tid", tid)
					.setParameter("componentDefinitionId", componentDefinitionId)
					.getSingleResult();
		}catch(NoResultException nre) {
			// Note that a null value only will be returned if no results are found  	
		}
		
		return resultRowObject;
	}
	
	/**
	 * The current date is bound with TemporalType.DATE, so only the calendar day, not the time of
	 * day, reaches the query.
	 */
	public long findUpdatedComponentsCountByUserId(int tid, long userId){
		long userUpdatedComponentsCount = 0;

		try{
			// The result is cast to Long and unboxed into a primitive, so the query must return a
			// non-null number; a NoResultException leaves the count at 0.
			userUpdatedComponentsCount = (Long) entityManager.createNamedQuery("CompDefTree.findUpdatedComponentsCountByUserId")
													                 .setParameter("tid", tid)
                                           .setParameter("updatedDate", new Date(), TemporalType.DATE)
                                           .setParameter("userId", userId)
                                           .getSingleResult();
		}catch(NoResultException nre){
			// Note that a value 0 will be returned if no results are found
		}
		return userUpdatedComponentsCount;
	}
}

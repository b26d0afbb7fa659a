/*
 * Reads User data through VRSBaseQuery's EntityManager: a fatal-on-missing key lookup, a
 * tenant-wide listing filtered by status, and named queries returning a single user, user name,
 * phone number or role count. Only getReference handles failure itself. The single-result methods
 * let JPA's NoResultException and NonUniqueResultException propagate to the caller.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.User;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UserQuery extends VRSBaseQuery {
	
	private Log log = LogFactory.getLog(UserQuery.class);
	
	public UserQuery() {
		super();
	}
	
	public UserQuery(int tid) {
		super(tid);
	}
	
	public UserQuery(EntityManager entityManager) {
		super(entityManager);
	}
	
	public UserQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}
	
	/**
	 * The User key is the Long id alone, and tid serves only the log call. A missing row and a
	 * lookup failure both go to logErrorThrowFatal with code 8506.
	 */
	public User getReference(int tid, Long id) throws VermilionFatalException {
        User user = null;
        try {
        	user  = entityManager.find(User.class, id);
            if (user == null) {
            	LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), 8506);
            }
        } catch(Exception e) {
        	LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), e, 8506);            
        }
        return user;
    }
        
    private String getReferenceErrorMsg(Long id) {
    	return "User not found. User Id = " + id;                     
    }    
    
    /**
     * Two status parameters let one named query serve both modes. includeDeleted false binds
     * ("Current", "Current"), and true binds ("Current", "Deleted").
     */
    @SuppressWarnings("unchecked")
	public List<User> findAll(int tid, boolean includeDeleted) {
    	String statusCd1 = "Current";
    	String statusCd2 = statusCd1;
    	
    	if (includeDeleted) {
    		statusCd2 = "Deleted";
    	}
		
		return entityManager.createNamedQuery("List.findAllUserByStatusCd")
		.setParameter("tid", tid)
		.setParameter("statusCd1", statusCd1)
		.setParameter("statusCd2", statusCd2)
		.getResultList();
	}
    
    /**
     * Only the name is bound, with no tenant parameter. getSingleResult fails if the named query
     * matches no user or several users for that name.
     */
    public User findUserByName(String name) {
    	return (User) entityManager.createNamedQuery("User.findUserByName")
    	.setParameter("userNm", name)
    	.getSingleResult();
    }
    
    public String findUserNmByUserId(Long userId) {
    	return (String) entityManager.
    	createNamedQuery("String.findUserNmByUserId")
    	.setParameter("userId", userId)
    	.getSingleResult();
	}
    
    public String findPhoneNumberByUserId(Long userId) {
    	return (String) entityManager.
    	createNamedQuery("String.findPhoneNumberByUserId")
    	.setParameter("userId", userId)
    	.getSingleResult();
	}
    
    /**
     * getSingleResult is cast straight to Long, so the named query has to select a single Long
     * value. Both tenant and user are bound.
     */
    public Long findUserRoleCount(int tid,Long userId) {
    	return (Long) entityManager.createNamedQuery("Long.findUserRoleCount")    	
    	.setParameter("tid", tid)
    	.setParameter("userId", userId)
    	.getSingleResult();
	}
    
    /**
     * Throws NoResultException when the tenant has no user of that type and
     * NonUniqueResultException when it has several.
     */
    public User getUserByUserType(int tid,int userType) {
    	return (User) entityManager.createNamedQuery("User.findUserByUserType")
    	.setParameter("tid", tid)
    	.setParameter("userType", userType)
    	.getSingleResult();
    	
	}
}

/*
 * Looks up PasswordHistory rows through the EntityManager held by VRSBaseQuery, either by
 * composite key or through named queries keyed on tenant and user. The constructors only forward a
 * tenant id and/or an EntityManager to the base class, so every query method depends on the base
 * having an entityManager set. The key lookup treats a missing row as a fatal error, while the
 * password lookup reports absence as null.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.PasswordHistory;
import com.tordanor.vrs3.core.ejb3.entity.PasswordHistoryId;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.NoResultException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class PasswordHistoryQuery extends VRSBaseQuery {
	private Log log = LogFactory.getLog(PasswordHistoryQuery.class);
	
	public PasswordHistoryQuery() {
		super();
	}
	
	public PasswordHistoryQuery(int tid) {
		super(tid);
	}
	
	public PasswordHistoryQuery(EntityManager entityManager) {
		super(entityManager);
	}
	
	public PasswordHistoryQuery(int tid, EntityManager entityManager) {
		super(tid,entityManager);
	}
	
	/**
	 * Both a null result from find and any exception thrown during the lookup go to
	 * LoggingHelper.logErrorThrowFatal with code 8506, and the caught exception is passed along in
	 * the second case. The tid argument, not the inherited field, is the one logged.
	 */
	public PasswordHistory getReference(int tid, PasswordHistoryId id) throws VermilionFatalException {
        PasswordHistory passwordHistory = null;
        try {
        	passwordHistory = entityManager.find(PasswordHistory.class, id);
            if (passwordHistory == null) {
            	LoggingHelper.logErrorThrowFatal(log, tid,getReferenceErrorMsg(id), 8506);
            }
        } catch(Exception e) {
        	LoggingHelper.logErrorThrowFatal(log, tid,getReferenceErrorMsg(id), e, 8506);            
        }
        return passwordHistory;
    }
        
    /**
     * Builds the message from both key parts, e.g. user 42 and sequence 3 give "PasswordHistory
     * not found. User Id = 42, seqNb = 3".
     */
    private String getReferenceErrorMsg(PasswordHistoryId id) {
    	return "PasswordHistory not found. User Id = " + id.getUserId() + ", seqNb = " + id.getSeqNb();                     
    }    
    
    
    /**
     * NoResultException is swallowed, so a password the user never had yields null. Any other
     * persistence exception, including more than one matching row, reaches the caller.
     */
    public PasswordHistory findPasswordHistoryByUserIdAndPassword(int tid, Long userId, String password) {
    	PasswordHistory result = null;
		try {
			  result = (PasswordHistory) entityManager.createNamedQuery("PasswordHistory.findByUserIdAndPassword")
			  .setParameter("tid", tid)
              .setParameter("userId", userId)
              .setParameter("password", password)
              .getSingleResult();
		  }catch (NoResultException ex) {}
		
		 
		 return result;
		
	}
    
	/**
	 * The cast of the raw getResultList is unchecked, hence the suppression. Row order comes only
	 * from the named query, and a user with no history gives an empty list.
	 */
	@SuppressWarnings("unchecked")
	public List<PasswordHistory> findPasswordHistoryByUserIdDescBySeqNo(int tid,Long userId) {
		return entityManager.createNamedQuery("PasswordHistory.findPasswordHistoryByUserIdDescBySeqNo")		
		.setParameter("tid", tid)
		.setParameter("userId", userId)
		.getResultList();
	}
	
}

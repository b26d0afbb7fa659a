/*
 * Offers user lookup as a container-managed service in which every method runs in a fresh
 * transaction, kept apart from any transaction the caller holds, because of the class-level
 * REQUIRES_NEW attribute. The entity manager is inherited from VRSBean.
 */
package com.tordanor.vrs3.common.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.service.NonPersistentService;
import com.tordanor.vrs3.core.ejb3.db.UserQuery;
import com.tordanor.vrs3.core.ejb3.entity.User;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@TransactionAttribute(value=TransactionAttributeType.REQUIRES_NEW)
@Stateless
public class NonPersistentBean extends VRSBean implements NonPersistentService {

	private Log log = LogFactory.getLog(NonPersistentBean.class);

	public NonPersistentBean() {
		super();
	}

	/**
	 *	Get user only (reference)
	 *	@param tid
	 *	@param id
	 *	@return User
	 *  @throws VermilionFatalException
	 */
	@Override
	public User getUser( int tid, Long id ) throws VermilionFatalException {
		// A new query helper is built on each call over the inherited entity manager, and the tid
		// is passed along with the id for the lookup.
		UserQuery userQuery = new UserQuery(entityManager);
		User user = userQuery.getReference(tid, id);
		return user;
	}

}

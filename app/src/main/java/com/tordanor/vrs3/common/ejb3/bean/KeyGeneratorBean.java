/*
 * Hands out per-table sequence numbers kept in a database row. Each call bumps the row's counter
 * with a named update query, then reads the new value back with a named select. The two public
 * entry points share this logic and differ only in transaction scope. One commits the increment in
 * its own transaction; the other leaves it in the caller's transaction, so it rolls back with the
 * caller's work.
 */
package com.tordanor.vrs3.common.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.service.KeyGeneratorService;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.NonUniqueResultException;
import javax.persistence.PersistenceContext;
import javax.persistence.Query;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class KeyGeneratorBean implements KeyGeneratorService.IRemote, KeyGeneratorService.ILocal {

	private Log log = LogFactory.getLog(KeyGeneratorBean.class);

	/**
	 * Injected here directly because this bean does not extend VRSBean.
	 */
	@PersistenceContext(unitName="vrsEJB3")
	protected EntityManager entityManager;

	public KeyGeneratorBean() {
		super();
	}
	
	/**
	 *	Gets the next sequence Id for the given table name in a new transaction,
	 *	so the increment is committed independently of the caller.
	 *	@param tid
	 *	@param tableName
	 *	@return next available sequence Id for given table name
	 *  @throws VermilionFatalException 
	 */
	@Override
	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Long getPersistedSequenceId( int tid, String tableName ) throws VermilionFatalException {
		return getSequenceId( tid, tableName );
	}
	
	/**
	 *	Gets the next sequence Id for the given table name within the caller's transaction.
	 *	@param tid
	 *	@param tableName
	 *	@return next available sequence Id for given table name
	 *  @throws VermilionFatalException 
	 */
	public Long getNonPersistedSequenceId( int tid, String tableName ) throws VermilionFatalException {
		// With no transaction attribute the container default applies, so the increment joins
		// whatever transaction the caller already has open.
		return getSequenceId( tid, tableName );
	}
	
	/**
	 *	Increments and returns the sequence Id for the supplied table name.
	 *	@param tid - used for error logging
	 *	@param tableName - table name
	 *	@return Long
	 *  @throws VermilionFatalException 
	 */
	private Long getSequenceId( int tid, String tableName ) throws VermilionFatalException {
		Long tableSequenceId = -1L;
		
		//lowercase table name
		tableName = tableName.toLowerCase();
		
		//increment the table's sequence Id
		Query updateQuery = entityManager.createNamedQuery( "KeyGenerator.updateTableSequenceId" );
		updateQuery.setParameter("tableName", tableName );
		// The update runs first so that the select below, in the same transaction, reads the value
		// this call produced; the returned number is the one just reserved.
		updateQuery.executeUpdate();
		
		//try to retrieve latest table sequence Id if table exists
		try{ 
			Query findQuery = entityManager.createNamedQuery( "KeyGenerator.findTableSequenceId" );
			findQuery.setParameter("tableName", tableName );
			tableSequenceId = (Long) findQuery.getSingleResult(); 

		} catch (NoResultException nre) {
			// No row means this table name has no counter, and the update above changed nothing in
			// that case.
			LoggingHelper.logErrorThrowFatal(log, tid, "Coudn't find record for Table Name ["+tableName+"] ", nre, 10);
		} catch (NonUniqueResultException nre) {
			LoggingHelper.logErrorThrowFatal(log, tid, "Multiple records for Table Name ["+tableName+"] ", nre, 10);
		}
		return tableSequenceId;
	}

}

/*
 * Lists the schedule obligations of one obligation, within a tenant, whose schedule status is not
 * one of two excluded codes.
 */
package com.tordanor.vrs3.wf.ejb3.db;

import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;

import java.util.List;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ScheduleObligationQuery extends VRSBaseQuery 
{
	private Log		log = LogFactory.getLog(ObligationSyncQuery.class);
	
	/**
	 * Constructor
	 */
	public ScheduleObligationQuery()
	{
		super();
	}
	
	/**
	 * Constructor
	 * @param tid
	 */
	public ScheduleObligationQuery(int tid)
	{
		super(tid);
	}
	
	/**
	 * Constructor
	 * @param entityManager
	 */
	public ScheduleObligationQuery(EntityManager entityManager)
	{
		super(entityManager);
	}
	
	/**
	 * Constructor
	 * @param tid
	 * @param entityManager
	 */
	public ScheduleObligationQuery(int tid, EntityManager entityManager)
	{
		super(tid, entityManager);
	}

	/**
	 * Find all schedule obligations whose schedule is neither closed nor cancelled, based on given ObligationId
	 * @param tid
	 * @param obligationId
	 * @return
	 */
	public List<Object> findAllScheduleObligationByObligationIdAndScheduleNotClosedCancelled(int tid, Long obligationId)
	{
		// Schedule status codes to exclude
		List<Object> list = entityManager.createNamedQuery("List.findAllScheduleObligationByObligationIdAndStatusNotClosedCancelled")
			.setParameter("tid", tid)
			.setParameter("obligationId", obligationId)
			.setParameter("scheduleStatusCd", 6)
			.setParameter("scheduleStatusCd2", 3)
			.getResultList();
		
		// The excluded codes are the int literals 6 and 3, bound as Integer values to
		// scheduleStatusCd and scheduleStatusCd2. Because they are hard-coded, callers cannot
		// change which statuses are skipped. Results are raw Object rows shaped by the named
		// query.
		return list;
	}
}

/*
 * Creates, updates, reads and removes MISEventActivity rows keyed by a MISEventActivityId built
 * from a tid and an event id. Reads go through MISEventActivityDTOHelper, so callers of findById
 * get a DTO rather than the managed entity.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.dto.MISEventActivityDTO;
import com.tordanor.vrs3.core.ejb3.entity.MISEventActivity;
import com.tordanor.vrs3.core.ejb3.entity.MISEventActivityId;
import com.tordanor.vrs3.core.ejb3.utility.MISEventActivityDTOHelper;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MISEventActivityQuery extends VRSBaseQuery {
	private Log log = LogFactory.getLog(MISEventActivityQuery.class);

	public MISEventActivityQuery() {
		super();
	}
	
	public MISEventActivityQuery(int tid) {
		super(tid);
	}

	public MISEventActivityQuery(EntityManager entityManager) {
		super(entityManager);
	}
	public MISEventActivityQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}

	public void create(MISEventActivity misEventActivity) {
		entityManager.persist(misEventActivity);
	}

	public void modify(MISEventActivity misEventActivity) {
		// The managed instance that merge returns is not kept, so later changes to a detached
		// argument are not tracked.
		entityManager.merge(misEventActivity);
	}

	public MISEventActivityDTO findById(int tid, Long eventId) throws VermilionFatalException {
		MISEventActivityDTO misEventActivityDTO = null;
		MISEventActivityId id = null;
		try {
			id = new MISEventActivityId(tid, eventId);
			// getReference may return a lazy proxy without reading the row. A missing row can then
			// surface as an exception when the DTO helper reads its fields, and the catch below
			// handles it.
			MISEventActivity misEventActivity = entityManager
					.getReference(MISEventActivity.class, id);

			if (misEventActivity == null) {
				LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), 8506);
			} else {
				misEventActivityDTO = MISEventActivityDTOHelper.getMISEventActivityDTO(misEventActivity);
			}
		} catch (Exception e) {
			// Every failure, including one raised by the branch above, ends here and is reported
			// with the same message and code.
			LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), e, 8506);
		}
		return misEventActivityDTO;
	}

	public void delete(Long misEventActivityId) throws VermilionFatalException {
		// Builds the key from the inherited tid field and the given id. When no row exists,
		// nothing is removed and no error is raised.
		MISEventActivity misEventActivity = entityManager
				.find(MISEventActivity.class, new MISEventActivityId(tid, misEventActivityId));
		if (misEventActivity != null) {
			entityManager.remove(misEventActivity);
		}
	}
	
	private String getReferenceErrorMsg(MISEventActivityId id) {
		return "MISEventActivity not found. MISEventActivity Id = " + id.getEventId() + ", tid = " + id.getTid();
	}
}

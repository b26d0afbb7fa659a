/*
 * Loads one Function by its Long id through the inherited entityManager. A missing row or any
 * lookup failure is reported through LoggingHelper.logErrorThrowFatal.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.Function;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FunctionQuery extends VRSBaseQuery {

	private Log log = LogFactory.getLog(FunctionQuery.class);

	public FunctionQuery() {
		super();
	}
	
	public FunctionQuery(int tid) {
		super(tid);
	}

	public FunctionQuery(EntityManager entityManager) {
		super(entityManager);
	}
	public FunctionQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}
	
	/**
	 * Unlike EntityQuery.findById, the key is the bare id. The tid passed to the error call is the
	 * inherited tid field, not a parameter.
	 */
	public Function getReference(Long id) throws VermilionFatalException {
		Function function = null;
		try {
			function = entityManager.find(Function.class, id);
			if (function == null) {
				LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), 8506);
			}
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(log, tid, getReferenceErrorMsg(id), e, 8506);
		}
		return function;
	}

	private String getReferenceErrorMsg(Long id) {
		return "Function not found. Function Id = " + id;
	}
}

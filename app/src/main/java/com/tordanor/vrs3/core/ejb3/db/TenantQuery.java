/*
 * Loads a Tenant by its Integer primary key through the EntityManager inherited from VRSBaseQuery,
 * reporting a missing tenant as a fatal error.
 */
package com.tordanor.vrs3.core.ejb3.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.entity.Tenant;

import javax.persistence.EntityManager;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TenantQuery extends VRSBaseQuery {
private Log log = LogFactory.getLog(TenantQuery.class);
	
	public TenantQuery() {
		super();
	}
	
	public TenantQuery(int tid) {
		super(tid);
	}
	
	public TenantQuery(EntityManager entityManager) {
		super(entityManager);
	}
	
	public TenantQuery(int tid, EntityManager entityManager) {
		super(tid, entityManager);
	}
	
	/**
	 * The id being looked up is also what is handed to logErrorThrowFatal in the tenant position,
	 * so no inherited tid is involved. A null from find and any exception both use code 8506. A
	 * null id makes JPA's find throw IllegalArgumentException, which lands in the catch branch.
	 */
	public Tenant getReference(Integer id) throws VermilionFatalException {
        Tenant tenant = null;
        try {
        	tenant = entityManager.find(Tenant.class, id);
            if (tenant == null) {
            	LoggingHelper.logErrorThrowFatal(log, id, getReferenceErrorMsg(id), 8506);
            }
        } catch(Exception e) {
        	LoggingHelper.logErrorThrowFatal(log, id,getReferenceErrorMsg(id), e, 8506);            
        }
        return tenant;
    }
        
    private String getReferenceErrorMsg(Integer id) {
        return "Couldn't find a tenancy, tenancy id[ " + id + "]";
    }
}

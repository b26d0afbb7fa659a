/*
 * Looks up entity data for a given tid by creating a new EntityQuery bound to that tid and the
 * bean's entity manager on each call. Each method returns the query's result unchanged: the
 * referenced entity ids, or the default entity row id.
 */
package com.tordanor.vrs3.core.ejb3.bean;

import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.core.ejb3.db.EntityQuery;
import com.tordanor.vrs3.core.ejb3.service.EntityService;

import java.util.List;

import javax.ejb.Stateless;

@Stateless
public class EntityBean extends VRSBean implements EntityService.ILocal, EntityService.IRemote
{
    public List<Long> getAllReferencedEntityIds(int tid, Long entityId)
    {
        EntityQuery entityQuery = new EntityQuery(tid, this.entityManager);
        return entityQuery.findAllReferencedEntityIds(tid, entityId);
    }

    @Override
    public long findDefaultEntityRowId(int tid,long entityId)
    {
        EntityQuery entityQuery=new EntityQuery(tid,this.entityManager);

        return entityQuery.findDefaultEntityRowId(tid, entityId);
    }
}

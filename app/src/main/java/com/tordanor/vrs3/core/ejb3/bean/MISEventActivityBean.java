/*
 * Exposes create, modify, lookup and delete of MIS event activities as a stateless EJB with local
 * and remote views. Each call builds a fresh MISEventActivityQuery bound to a tenant id and the
 * inherited entityManager, so no state carries between calls. Create and modify first convert the
 * DTO to an entity through MISEventActivityDTOHelper.
 */
package com.tordanor.vrs3.core.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.core.ejb3.db.MISEventActivityQuery;
import com.tordanor.vrs3.core.ejb3.dto.MISEventActivityDTO;
import com.tordanor.vrs3.core.ejb3.service.MISEventActivityService;
import com.tordanor.vrs3.core.ejb3.utility.MISEventActivityDTOHelper;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class MISEventActivityBean extends VRSBean implements MISEventActivityService.ILocal, MISEventActivityService.IRemote {

    private Log log = LogFactory.getLog(MISEventActivityBean.class);

    public Long create(int tid, MISEventActivityDTO misEventActivityDTO) throws VermilionFatalException {

         // The query is scoped by the DTO's own tid rather than the tid argument, so the tenant
         // inside the DTO decides where the row is written.
         MISEventActivityQuery misEventActivityQuery = new MISEventActivityQuery(misEventActivityDTO.getTid(), entityManager);
         misEventActivityQuery.create(MISEventActivityDTOHelper.getMISEventActivity(misEventActivityDTO));

         // Returns the event id held by the DTO, read after the create call.
         return (misEventActivityDTO.getEventId());
    }

    public void modify(int tid, MISEventActivityDTO misEventActivityDTO) throws VermilionFatalException {

        // As in create, the DTO's tid selects the tenant here.
        MISEventActivityQuery misEventActivityQuery = new MISEventActivityQuery(misEventActivityDTO.getTid(), entityManager);
        misEventActivityQuery.modify(MISEventActivityDTOHelper.getMISEventActivity(misEventActivityDTO));

    }

    public MISEventActivityDTO findById(int tid, Long eventId) throws VermilionFatalException {
        MISEventActivityQuery misEventActivityQuery = new MISEventActivityQuery(tid, entityManager);
        // The tid is passed both to the query constructor and to findById itself.
        return (misEventActivityQuery.findById(tid, eventId));
    }

    public void delete(int tid, Long misEventActivityId) throws VermilionFatalException {
        MISEventActivityQuery misEventActivityQuery = new MISEventActivityQuery(tid, entityManager);
        misEventActivityQuery.delete(misEventActivityId);
    }

}

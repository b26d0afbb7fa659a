/*
 * Moves audit entries from the stage table into the audit trail table in batches of at most 1000.
 * The public method counts the staged rows once, works out how many full batches and what
 * remainder that gives, and calls migrate for each. Migrate reads that many staged rows, copies
 * each into a new AuditTrail with a fresh sequence id and persists it, then deletes the staged
 * rows by sequence id range and flushes. Any failure other than VermilionFatalException is logged
 * and passed to LoggingHelper as fatal.
 */
package com.tordanor.vrs3.core.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.db.AuditTrailStageQuery;
import com.tordanor.vrs3.core.ejb3.entity.AuditTrail;
import com.tordanor.vrs3.core.ejb3.entity.AuditTrailStage;
import com.tordanor.vrs3.core.ejb3.service.AuditTrailService;
import com.tordanor.vrs3.core.ejb3.utility.AuditTrailStageDTOHelper;

import java.util.List;

import javax.ejb.Stateless;
import javax.persistence.LockModeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class AuditTrailBean extends VRSBean implements AuditTrailService.ILocal, AuditTrailService.IRemote
{
    private Log log = LogFactory.getLog(AuditTrailBean.class);
    /**
     * Processes the Migration of Audit Event Log entity data from Audit Event Stage table to Audit Event table.
     * @throws VermilionFatalException
     */
    public void processAuditTrailStageDataMigration() throws VermilionFatalException
    {
        try
        {
            //Maximum count of entities to be processed at a time
            int maximumEntitiesPerBatch=1000;

            AuditTrailStageQuery auditTrailStageQuery=new AuditTrailStageQuery(this.entityManager);
            // The number of migrate calls is fixed from this one count, so each call of this
            // method moves at most this many rows.
            int auditTrailStageEntityCount=(int)auditTrailStageQuery.findAuditTrailStageCount();
            if(auditTrailStageEntityCount>0)
            {
                // Example: 2500 staged rows give 2 full batches of 1000 and a remainder of 500, so
                // migrate runs three times, with 1000, 1000 and then 500.
                int maximumEntitiesBatchCount=auditTrailStageEntityCount/maximumEntitiesPerBatch;
                int remainingMaximumEntities =auditTrailStageEntityCount % maximumEntitiesPerBatch;

                for(int index=1;index<=maximumEntitiesBatchCount;index++)
                {
                   migrate(maximumEntitiesPerBatch);
                }
                if(remainingMaximumEntities>0)
                {
                   migrate(remainingMaximumEntities);
                }
            }
        }
        catch(Exception exception)
        {
           // A VermilionFatalException from migrate is rethrown as is, so it reaches the caller
           // unchanged rather than going through the logging helper.
           if(exception instanceof VermilionFatalException)
            throw (VermilionFatalException)exception;

           LoggingHelper.logErrorThrowFatal(this.log, 1, "Error while Processing Migration of Audit Trail Stage Entities.", exception, 10);
        }
    }

    private void migrate(int maximumNumberOfEntities) throws VermilionFatalException
    {
        AuditTrailStageQuery auditTrailStageQuery = new AuditTrailStageQuery(this.entityManager);

        List<AuditTrailStage> auditTrailStageList= auditTrailStageQuery.findMaximumAuditTrailStage(maximumNumberOfEntities);
        if((auditTrailStageList!=null)&&(auditTrailStageList.size()>0))
        {
            int index=1;
            long minimumSequenceId=0,maximumSequenceId=0;
            int auditTrailStageListSize=auditTrailStageList.size();

            for(AuditTrailStage auditTrailStage:auditTrailStageList)
            {
                this.entityManager.lock(auditTrailStage, LockModeType.PESSIMISTIC_WRITE); // WRITE holds an exclusive row lock before the row is moved

                // The sequence ids of the first and last rows in the list bound the delete below.
                // That delete matches the copied rows only if the query returns them in ascending
                // sequence id order.
                if(index==1)
                    minimumSequenceId=auditTrailStage.getId().getAuditSequenceId();

                AuditTrail auditTrail=AuditTrailStageDTOHelper.getTransformedAuditTrail(auditTrailStage);
                // The copy gets a new sequence id for TBL_AUDIT_TRAIL, so its id differs from the
                // staged row's id.
                auditTrail.getId().setAuditSequenceId(this.keyGenerator.getPersistedSequenceId(auditTrail.getId().getTid(), "TBL_AUDIT_TRAIL"));
                this.entityManager.persist(auditTrail);

                if(index==auditTrailStageListSize)
                    maximumSequenceId=auditTrailStage.getId().getAuditSequenceId();

                index++;
            }

            auditTrailStageQuery.deleteAuditTrailStageBetweenSequenceIds(minimumSequenceId, maximumSequenceId);
            this.entityManager.flush();
        }
    }
}

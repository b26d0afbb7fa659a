/*
 * Copies a stored schedule definition into a new one under the same tenant, then copies its entity
 * links and role permissions onto the new definition and can record an audit event. The copy gets
 * a freshly generated key, the caller's name and a code built from that key; every other attribute
 * is taken unchanged from the source. Child rows are rebuilt with the new definition's key but
 * keep the source's entity and role references, so both definitions point at the same Entity and
 * Role objects.
 */
package com.tordanor.vrs3.wf.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.AuditHelper;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermData;
import com.tordanor.vrs.reportdefinition.biz.data.GenericPermListData;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.common.ejb3.service.KeyGeneratorService;
import com.tordanor.vrs3.core.ejb3.entity.Role;
import com.tordanor.vrs3.core.ejb3.utility.AuditTrailEventsProcessor;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinition;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinitionEntity;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinitionEntityId;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinitionId;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinitionPermission;
import com.tordanor.vrs3.wf.ejb3.entity.ScheduleDefinitionPermissionId;
import com.tordanor.vrs3.wf.ejb3.service.ScheduleDefinitionService;

import javax.ejb.EJB;
import javax.ejb.Stateless;

/**
 * Bean encapsulating WF Schedule Definition operations.
 */
@Stateless
public class ScheduleDefinitionBean extends VRSBean implements ScheduleDefinitionService.ILocal, ScheduleDefinitionService.IRemote
{

    /**
     * Supplies the persisted sequence value used as the clone's schedule definition id.
     */
    @EJB private KeyGeneratorService.ILocal keyGenerator;

    /**
    * Clones the given Schedule Definition, together with its entities and permissions.
    *
    * @param scheduleDefinitionId Schedule Definition Id to be cloned
    * @param newName New Schedule Definition name
    * @param userId User Id who made the change
    * @return ScheduleDefinition cloned ScheduleDefinition
    * @throws VermilionFatalException If the Schedule Definition is not found
    */
    @SuppressWarnings("unchecked")
    @Override
    public ScheduleDefinition cloneScheduleDefinition(int tid, Long scheduleDefinitionId, String newName, int userId, VRSUpdateDTO vrsUpdateAuditInfoDTO)
    throws VermilionNonFatalException, VermilionFatalException
    {
        // Definitions are keyed by tenant and id together, so the same id under another tid is a
        // different row.
        ScheduleDefinitionId id = new ScheduleDefinitionId(tid, scheduleDefinitionId);
        ScheduleDefinition scheduleDef = entityManager.find(ScheduleDefinition.class, id);
        // A missing source aborts with fatal code 8504 before any key is drawn or anything is
        // persisted.
        if (scheduleDef == null) {
            throw new VermilionFatalException("Schedule definition not found, id [" + scheduleDefinitionId + "]", 8504);
        }

        // A new key is drawn from the definition table's sequence on every call, so cloning the
        // same source twice yields two separate definitions.
        ScheduleDefinitionId clonedId = new ScheduleDefinitionId(tid, keyGenerator.getPersistedSequenceId(tid, ScheduleDefinition.getTable()));
        ScheduleDefinition clonedScheduleDefinition = new ScheduleDefinition(clonedId);

        clonedScheduleDefinition.setDefinitionOwnerRole(scheduleDef.getDefinitionOwnerRole());
        clonedScheduleDefinition.setDefinitionNotesTx(scheduleDef.getDefinitionNotesTx());
        clonedScheduleDefinition.setGenerationClass(scheduleDef.getGenerationClass());
        clonedScheduleDefinition.setScheduleGroupNm(scheduleDef.getScheduleGroupNm());
        clonedScheduleDefinition.setBusinessCalendarNm(scheduleDef.getBusinessCalendarNm());
        clonedScheduleDefinition.setScheduleType(scheduleDef.getScheduleType());
        clonedScheduleDefinition.setMonthEndReport(scheduleDef.getMonthEndReport());
        clonedScheduleDefinition.setAutoCloseWhenFinished(scheduleDef.getAutoCloseWhenFinished());
        clonedScheduleDefinition.setStartTime(scheduleDef.getStartTime());
        clonedScheduleDefinition.setRepeatFrequency(scheduleDef.getRepeatFrequency());
        clonedScheduleDefinition.setFromDate(scheduleDef.getFromDate());
        clonedScheduleDefinition.setBusinessDaysOnly(scheduleDef.getBusinessDaysOnly());
        clonedScheduleDefinition.setManualTaskAction(scheduleDef.getManualTaskAction());
        clonedScheduleDefinition.setGroupTasksFg(scheduleDef.getGroupTasksFg());
        clonedScheduleDefinition.setReleaseTagNm(scheduleDef.getReleaseTagNm());
        clonedScheduleDefinition.setEscalationRulesNum(scheduleDef.getEscalationRulesNum());

        clonedScheduleDefinition.setDefinitionName(newName);
        // The code is derived from the new key: a clone given id 42 gets SCHEDULE_DEFN_42, so its
        // code differs from the source's.
        clonedScheduleDefinition.setDefinitionCodeCd("SCHEDULE_DEFN_" + clonedId.getScheduleDefinitionId());
        clonedScheduleDefinition.setModifiedById((long)userId);

        // The parent is persisted before any child row that refers to it.
        entityManager.persist(clonedScheduleDefinition);

        for( ScheduleDefinitionEntity schEntity : scheduleDef.getScheduleDefinitionEntities() )
        {
            ScheduleDefinitionEntity clonedSchEntity = new ScheduleDefinitionEntity();
            // Each child key combines tid, the clone's id and the source row's entity id. A source
            // with entities 3 and 7 therefore yields clone rows keyed (tid, new id, 3) and (tid,
            // new id, 7).
            ScheduleDefinitionEntityId clonedSchEntityId = new ScheduleDefinitionEntityId(tid, clonedId.getScheduleDefinitionId(), schEntity.getId().getEntityId());
            clonedSchEntity.setId(clonedSchEntityId);
            clonedSchEntity.setEntity(schEntity.getEntity());
            clonedSchEntity.setScheduleDefinition(clonedScheduleDefinition);
            // Each child is added to the clone's own collection as well as persisted, so the
            // returned object is complete without a reload.
            clonedScheduleDefinition.getScheduleDefinitionEntities().add(clonedSchEntity);

            entityManager.persist(clonedSchEntity);
        }

        GenericPermListData schDefCompList = new GenericPermListData();
        boolean auditTrailRequired = false;
        // A null DTO means no audit at all; otherwise the DTO's flag decides.
        if(vrsUpdateAuditInfoDTO != null){
        	auditTrailRequired = vrsUpdateAuditInfoDTO.isAuditTrailRequired();        	
        }

        for( ScheduleDefinitionPermission schPermission : scheduleDef.getScheduleDefinitionPermissions() )
        {
            ScheduleDefinitionPermission clonedSchPermission = new ScheduleDefinitionPermission();
            ScheduleDefinitionPermissionId clonedSchPermissionId = new ScheduleDefinitionPermissionId(tid, clonedId.getScheduleDefinitionId(), schPermission.getId().getRoleId());
            clonedSchPermission.setId(clonedSchPermissionId);
            clonedSchPermission.setRole(schPermission.getRole());
            clonedSchPermission.setScheduleDefinition(clonedScheduleDefinition);
            clonedSchPermission.setScheduleDefPermission( schPermission.getScheduleDefPermission() );
            clonedScheduleDefinition.getScheduleDefinitionPermissions().add(clonedSchPermission);

            entityManager.persist(clonedSchPermission);
            if( auditTrailRequired )
            {
                // Audit data is taken from the source permission, whose flag and role equal those
                // just copied onto the clone.
                schDefCompList.add( getGenericPermListData(schPermission.getScheduleDefPermission(), schPermission.getRole()));
            }
        }

        if (auditTrailRequired) {

        	String auditXml = "";
        	// The full XML is built only when detailed auditing is on; otherwise the event
        	// receives an empty string.
        	boolean isDetailedAudit = VRMUtility.isDetailedAudit(tid);

        	if(isDetailedAudit)
        	{
        		auditXml = AuditHelper.createAuditXML(tid, null, schDefCompList, null, null);
        	}

        	AuditTrailEventsProcessor auditTrailEventsProcessor = new AuditTrailEventsProcessor(vrsUpdateAuditInfoDTO);

        	final String scheduleDefinitionCode = clonedScheduleDefinition.getDefinitionCodeCd();
        	final String scheduleDefinitionName = clonedScheduleDefinition.getDefinitionName();

        	// The event is recorded against the clone's id, narrowed to int, with its generated
        	// code and new name.
        	auditTrailEventsProcessor.createWFScheduleDefinitionEvent(clonedId.getScheduleDefinitionId().intValue(), scheduleDefinitionCode, scheduleDefinitionName, isDetailedAudit, auditXml);
        }
        
        return clonedScheduleDefinition;
    }

    /**
     * Flattens one role permission for the audit XML: the role name, code and id (narrowed to
     * int), plus the permission flag. The role must not be null.
     */
    private GenericPermData getGenericPermListData( int scheduleDefPermission, Role role)
    {
        GenericPermData genericPermData = new GenericPermData();
        genericPermData.setStrRoleName(role.getRoleName());
        genericPermData.setStrRoleCode(role.getRoleCode());
        genericPermData.setIRoleID(role.getId().getRoleId().intValue());
        genericPermData.setIPermissionFlg(scheduleDefPermission);
        return genericPermData;
    }

}

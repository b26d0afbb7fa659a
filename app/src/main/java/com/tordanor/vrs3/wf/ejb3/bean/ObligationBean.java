/*
 * Stateless session bean for obligations. It looks obligations up by tenant id and obligation id,
 * and gathers every input that report generation needs into one WFTaskGenRGInputDTO. That input
 * draws on the obligation's report definition, the schedule and obligation entity values, and
 * several injected report-definition and DST services. The bean also reports whether any schedule
 * that is not closed or cancelled still uses an obligation. It deletes obligations and writes an
 * audit event only after a successful delete. Each method builds its own query object over the
 * inherited entityManager, so calls share no state.
 */
package com.tordanor.vrs3.wf.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.dto.VRSUpdateDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityDTO;
import com.tordanor.vrs3.core.ejb3.entity.Entity;
import com.tordanor.vrs3.core.ejb3.entity.EntityField;
import com.tordanor.vrs3.core.ejb3.entity.EntityFieldValue;
import com.tordanor.vrs3.core.ejb3.utility.AuditTrailEventsProcessor;
import com.tordanor.vrs3.dgs.ejb3.service.DstService;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentEntitiesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportContentSectionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDataMappedComponentDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionsInfoDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ComponentDefinitionService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportContentSectionService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportDataService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportSectionService;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportEntityInstDTO;
import com.tordanor.vrs3.wf.ejb3.db.ObligationQuery;
import com.tordanor.vrs3.wf.ejb3.db.ScheduleObligationQuery;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationDTO;
import com.tordanor.vrs3.wf.ejb3.dto.WFTaskGenRGInputDTO;
import com.tordanor.vrs3.wf.ejb3.entity.Obligation;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationId;
import com.tordanor.vrs3.wf.ejb3.service.ObligationService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class ObligationBean extends VRSBean implements
		ObligationService.ILocal, ObligationService.IRemote {

	private Log log = LogFactory.getLog(ObligationBean.class);
	
	
	
	/**
	 * The injected local services below are used only by getObligationDetails, each called with
	 * the same tid and report definition id.
	 */
	@EJB
	private  ReportSectionService.ILocal reportSectionLocal;
	
	@EJB
	private  ReportDataService.ILocal reportDataLocal;
	
	@EJB
	private ReportContentSectionService.ILocal reportContentSectionLocal;
	
	@EJB
	private DstService.ILocal dstServiceLocal;
	
	@EJB
	private ComponentDefinitionService.ILocal componentDefinitionServiceLocal;

	/**
	 * Unlike the other methods, this one uses the ObligationQuery constructor without tid and
	 * passes tid to getReference instead.
	 */
	public ObligationDTO findById(int tid,Long obligationId) throws VermilionFatalException {
		ObligationQuery obligationQuery = new ObligationQuery(entityManager); 
		return obligationQuery.getReference(tid, obligationId); 
		 
	}
	
	/**
	 * Get all data required by generate report RG to compose the output
	 */
	public WFTaskGenRGInputDTO getObligationDetails(int tid, Long scheduleId, Long obligationId) throws VermilionFatalException {
		
		// The input DTO starts with only the tid and is filled step by step; the later lookups are
		// keyed by tid and the obligation's report definition id.
		WFTaskGenRGInputDTO rgInputDTO = new WFTaskGenRGInputDTO(tid);
		
		// The obligation is loaded first because its report definition id, default output language
		// and content filter id drive every later lookup.
		ObligationDTO obligationDTO = this.findById(tid, obligationId);
		Long reportDefinitionId = obligationDTO.getReportDefinition().getReportDefinitionId();
		rgInputDTO.setOutputLangCd(obligationDTO.getReportDefinition().getDefaultOutputLanguageCode());
		
		// A. Schedule and Obligation Entity Values
		// rgReportEntityInstAndEntityValueDTOMap
		List<EntityValueCompositeDTO> obligationEntityInstAndEntityValueList = getObligationEntityInstAndEntityValueDTO(tid, scheduleId, obligationId);
		// The map is keyed by entity id, but there is one row per field value, so an entity with
		// two fields gives two DTOs and only the later one stays. Schedule rows come before
		// obligation rows in the list, so obligation rows for the same entity replace schedule
		// rows.
		Map<Long,EntityValueCompositeDTO> map =  new HashMap<Long, EntityValueCompositeDTO>();

		for (EntityValueCompositeDTO dto : obligationEntityInstAndEntityValueList){
			map.put(dto.getEntityId(), dto);
		}
		rgInputDTO.setRgReportEntityInstAndEntityValueDTOMap(map);
		
		// Get report section and columns
		ReportSectionsInfoDTO reportSectionsInfoDTO = reportSectionLocal.findByReportDefinition(tid, reportDefinitionId);
		rgInputDTO.setReportSectionsInfoDTO(reportSectionsInfoDTO);
		
	
		// Get report components info & rule info
		ReportDataMappedComponentDTO reportDataMappedComponentDTO = reportDataLocal.findReportDefinitionComponentsData(tid, reportDefinitionId);
		
		// The rule and DST maps stay unset on the input DTO when the report data service returns
		// null.
		if(reportDataMappedComponentDTO != null){
			rgInputDTO.setReportComponentRulesDTOMap( reportDataMappedComponentDTO.getReportComponentRulesDTOMap());
			rgInputDTO.setDstDTOMap(reportDataMappedComponentDTO.getReportComponentDstMap());
		}
		// Get report content sections
		List<ReportContentSectionDTO> reportContentSectionDTOList = reportContentSectionLocal.findByContentFilterId(tid,  obligationDTO.getContentFilterId());
		// Content sections are chosen by the obligation's content filter id, not by the report
		// definition id used for the other lookups.
		rgInputDTO.setReportContentSectionDTOList(reportContentSectionDTOList);
		
		// Get DST Entities Mapped to Document Section Entities
		Map<Long,List<EntityDTO>> dstEntitiesMap = dstServiceLocal.getDstIdAndEntitiesbyReportDefinitionId(tid, reportDefinitionId);
		rgInputDTO.setDstEntitiesMap(dstEntitiesMap);
		
		
		// Get ComponentEntityKeyValuesMap
		Map<Long,List<EntityValueCompositeDTO>> componentEntityKeyValuesMap =  componentDefinitionServiceLocal.getComponentIdsAndEntityValuesbyReportDefinitionId(tid, reportDefinitionId);
		rgInputDTO.setComponentKeyEntityValuesMap(componentEntityKeyValuesMap);
		
		
		// Get ComponentEntitiesMap
		Map<Long,Map<Long,ComponentEntitiesDTO>>  componentEntitiesMap = componentDefinitionServiceLocal.getComponentIdsAndComponentEntitiesByReportDefinitionId(tid, reportDefinitionId);
		rgInputDTO.setComponentEntitiesMap(componentEntitiesMap);
		
		
		// Get rgReportInstEntitiesDTOMap
		Map<Long,RgReportEntityInstDTO> rgReportEntityInstDTOMap = getObligationRgReportInstEntitiesDTOMap(obligationEntityInstAndEntityValueList);
		// This map is built from the same list as the entity value map, so the same last-row-wins
		// rule applies to each entity id.
		rgInputDTO.setRgReportInstEntitiesDTOMap(rgReportEntityInstDTOMap);
		return rgInputDTO;	
		
	}


	/**
	 * Reduces each composite row to its entity id, row id and key-entity flag. When entity 7 has
	 * rows with row ids 1 and 2, put overwrites, so the map keeps row id 2.
	 */
	private Map<Long, RgReportEntityInstDTO> getObligationRgReportInstEntitiesDTOMap(
			List<EntityValueCompositeDTO> obligationEntityInstAndEntityValueList) {
		Map<Long,RgReportEntityInstDTO> rgEntities = new HashMap<Long,RgReportEntityInstDTO>();
		for(EntityValueCompositeDTO obligEntity : obligationEntityInstAndEntityValueList){
			RgReportEntityInstDTO rgEntity = new RgReportEntityInstDTO();
			rgEntity.setEntityId(obligEntity.getEntityId());
			rgEntity.setEntityRowId(obligEntity.getEntityRowId());
			rgEntity.setKeyEntityFg(obligEntity.getKeyEntityFlag());
			rgEntities.put(rgEntity.getEntityId(), rgEntity);
		}

		return rgEntities;
		
	}

	/**
	 * Runs six queries: schedule entity values and their references, then obligation entities,
	 * their references, values and value references. It appends them to the first result list in
	 * that order before turning each row into a DTO.
	 */
	public List<EntityValueCompositeDTO> getObligationEntityInstAndEntityValueDTO(int tid, Long scheduleId, Long obligationId) throws VermilionFatalException {
		List<EntityValueCompositeDTO> resultList = new ArrayList<EntityValueCompositeDTO>();
		
		
		ObligationQuery obligationQuery = new ObligationQuery(tid, entityManager);
		List<Object> queryResult1 = obligationQuery.findAllScheduleEntityValue(tid,scheduleId);
		List<Object> queryResult2 = obligationQuery.findAllScheduleEntityValueReference(tid,scheduleId);
		List<Object> queryResult3 = obligationQuery.findAllObligationEntity(tid, obligationId);
		List<Object> queryResult4 = obligationQuery.findAllObligationEntityReference(tid, obligationId);
		List<Object> queryResult5 = obligationQuery.findAllObligationEntityValue(tid, obligationId);
		List<Object> queryResult6 = obligationQuery.findAllObligationEntityValueReference(tid, obligationId);
		
		// The first query's list is extended in place; later results that are null or empty are
		// skipped, but the first list itself is not checked.
		if(queryResult2!=null && queryResult2.size() > 0)
			queryResult1.addAll(queryResult2);
		
		if(queryResult3!=null && queryResult3.size() > 0)
			queryResult1.addAll(queryResult3);
		
		if (queryResult4!=null && queryResult4.size() > 0)
			queryResult1.addAll(queryResult4);
		
		if(queryResult5!=null && queryResult5.size() > 0)
			queryResult1.addAll(queryResult5);
		
		if(queryResult6!=null && queryResult6.size() > 0)
			queryResult1.addAll(queryResult6);
		
		// Each row holds Entity, EntityField and EntityFieldValue in that order
		int columnNo = 0;
		// columnNo is reset for every row, so the three casts always read indexes 0, 1 and 2; a
		// row of any other shape throws ClassCastException or ArrayIndexOutOfBoundsException.
		for(Object objRow:queryResult1) {
			EntityValueCompositeDTO dto = new EntityValueCompositeDTO();
			Object[] row = (Object[]) objRow;
			
			columnNo = 0;
			Entity entity = (Entity) row[columnNo++];
			EntityField entityField = (EntityField) row[columnNo++];
			EntityFieldValue entityFieldValue = (EntityFieldValue) row[columnNo++];
			
			// The entity id comes from the Entity's composite id and the row id from the field
			// value's composite id; the display format and data type come from the field
			// definition.
			dto.setEntityId(entity.getId().getEntityId());
			dto.setEntityCodeCd(entity.getEntityCodeCd());
			dto.setEntityName(entity.getEntityNm());
			dto.setPrimaryEntityFlag(entity.getPrimaryEntityFg());
			dto.setEntityRowId(entityFieldValue.getId().getEntityRowId());
			dto.setDisplayFormatNm(entityField.getDisplayFormatName());
			dto.setDataTypeCD(entityField.getDataTypeCd());
			dto.setValueUn(entityFieldValue.getValueUn());
			// tid is set from the caller's argument, not read from the row.
			dto.setTid(tid);
			
			
				
			resultList.add(dto);
		}
		
		return resultList;

	}
	

	/**
	 * Returns true when at least one schedule that is neither closed nor cancelled links to the
	 * obligation; the returned rows are only counted.
	 */
	@Override
	public boolean isUsedByActiveSchedule(int tid, Long obligationId) {
		
		boolean usedInActiveSchedule = false;
		
		//	Get the obligation schedules based on obligation
		
		ScheduleObligationQuery scheduleObligationQuery = new ScheduleObligationQuery(tid, entityManager);
		List<Object> scheduleObligationsQResult = scheduleObligationQuery.findAllScheduleObligationByObligationIdAndScheduleNotClosedCancelled(tid, obligationId);

		
		if(scheduleObligationsQResult.size() > 0){
			usedInActiveSchedule = true;
		}
		return usedInActiveSchedule;
	}
	
	
	/**
	 * Delete the obligation and record an audit trail event when required
	 */
	@Override
	public boolean removeObligation(int tid, Long obligationId,
			VRSUpdateDTO vrsUpdateAuditInfoDTO) throws VermilionFatalException {
		// The name is read before deleteObligation runs because the audit event below records it,
		// and the lookup happens only when an audit trail is requested.
		String obligationName="";
		if(vrsUpdateAuditInfoDTO != null && vrsUpdateAuditInfoDTO.isAuditTrailRequired()) {
			// If no obligation matches the key, the name keeps its initial value and the delete
			// still goes ahead.
			Obligation obligation = entityManager.find(Obligation.class, new ObligationId(tid,obligationId));
			if (obligation != null) {
				obligationName = obligation.getObligationNm();
			}
		}
		
		// Delete obligation
		ObligationQuery obligationQuery = new ObligationQuery(tid, entityManager);
		// This flag both gates the audit event and is returned to the caller.
		boolean isDeleted =  obligationQuery.deleteObligation(tid,obligationId);

		// Generate a Obligation deleted audit trail event
		if(isDeleted && vrsUpdateAuditInfoDTO != null && vrsUpdateAuditInfoDTO.isAuditTrailRequired()) {
			// The audit event is written only after a successful delete with auditing requested,
			// so a failed delete leaves no event.
			AuditTrailEventsProcessor auditTrailEventsProcessor = new AuditTrailEventsProcessor(vrsUpdateAuditInfoDTO);
			auditTrailEventsProcessor.deleteWFObligationEvent(obligationId, obligationName);
		}
		
		
		return isDeleted;
	}

}

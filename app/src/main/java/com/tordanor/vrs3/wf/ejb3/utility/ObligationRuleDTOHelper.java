/*
 * Builds obligation rule DTOs from two sources: flat query rows for list screens and a loaded
 * ObligationRule entity for single rules. The row path reads columns strictly by position. The
 * entity path checks each optional association for null and copies its id, code and name, then
 * maps every rule output into its own ObligationRuleOutputDTO.
 */
package com.tordanor.vrs3.wf.ejb3.utility;

import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleListDTO;
import com.tordanor.vrs3.wf.ejb3.dto.ObligationRuleOutputDTO;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRule;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationRuleOutput;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ObligationRuleDTOHelper {

	/**
	 * Each element of resultQ must be an Object[] whose columns follow the fixed order read below,
	 * sixteen in all; a shorter row throws ArrayIndexOutOfBoundsException and a cell of another
	 * type throws ClassCastException, while an empty list yields an empty result.
	 */
	public static List<ObligationRuleListDTO> getObligationRuleListDTO(int tid, List<Object> resultQ){
		 List<ObligationRuleListDTO> result= new ArrayList<ObligationRuleListDTO>();
		 for (Object objRow: resultQ){
			    Object[] row = (Object[]) objRow;
			    // columnNo advances once per read, so adding or removing a setter shifts every
			    // later column; for example the lock count is read from index 10 and the
			    // permission from index 15.
			    int columnNo = 0;
			    ObligationRuleListDTO dto=new ObligationRuleListDTO();
			    // The tid comes from the argument for every row, not from the query.
			    dto.setTid(tid);
				dto.setObligationRuleId((Long)row[columnNo++]);
				dto.setReportDefinitionName((String)row[columnNo++]);
				dto.setEntityName((String)row[columnNo++]);
				dto.setEntityId((Long)row[columnNo++]);
				dto.setSyncDataSourceName((String)row[columnNo++]);
				dto.setCodeCd((String)row[columnNo++]);
				dto.setReleaseTag((String)row[columnNo++]);
				dto.setSyncStatus((String)row[columnNo++]);
				dto.setLastSyncDate((Date)row[columnNo++]);
				dto.setLastSyncSummary((String)row[columnNo++]);
				dto.setLocalClientSettings();
				dto.setLockCount((Long)row[columnNo++]);
				dto.setModifiedById((Long)row[columnNo++]);
				dto.setModifiedByUserName((String)row[columnNo++]);
				dto.setUpdatedDate((Date)row[columnNo++]);
				// The sync request id must arrive as a BigDecimal cell and the permission as an
				// Integer, so the query has to project exactly those types.
				dto.setSyncRequestId((BigDecimal)row[columnNo++]);
				dto.setPermission((Integer)row[columnNo++]);
				result.add(dto);
		 }
		 return result;
	}
	
	/**
	 * A null association leaves the matching DTO fields as the DTO already holds them, except the
	 * schedule definition id, which is set to null explicitly.
	 */
	public static ObligationRuleDTO getObligationRuleDTO(int tid, ObligationRule obligationRule){
		ObligationRuleDTO obligationRuleDTO = new ObligationRuleDTO(obligationRule.getId().getTid(), obligationRule.getId().getObligationRuleId());
		// The constructor receives the rule's own tid from its key, and the caller's tid is then
		// passed to setTid as well.
		obligationRuleDTO.setTid(tid);
		
		if(obligationRule.getReportDefinition() != null){
			obligationRuleDTO.setReportDefinitionId(obligationRule.getReportDefinition().getId().getReportDefinitionId());
			obligationRuleDTO.setReportDefinitionName(obligationRule.getReportDefinition().getReportName());
			obligationRuleDTO.setReportDefinitionCode(obligationRule.getReportDefinition().getReportDefinitionCode());
		}
		
		if(obligationRule.getEntity() != null){
			obligationRuleDTO.setEntityName(obligationRule.getEntity().getEntityNm());
			obligationRuleDTO.setEntityId(obligationRule.getEntity().getId().getEntityId());
			obligationRuleDTO.setEntityCode(obligationRule.getEntity().getEntityCodeCd());
		}
		
		if(obligationRule.getSyncDst() != null){
			obligationRuleDTO.setSyncDataSourceName(obligationRule.getSyncDst().getDstName());
			obligationRuleDTO.setSyncDataSourceId(obligationRule.getSyncDst().getId().getDstId());
			obligationRuleDTO.setSyncDataSourceCode(obligationRule.getSyncDst().getDstCodeCd());
		}
		
		// Both flags are copied as they are, whether or not the schedule definition or any other
		// association exists.
		obligationRuleDTO.setObligationUpdateFg(obligationRule.getObligationUpdateFg());
		obligationRuleDTO.setScheduleCreateFg(obligationRule.getScheduleCreateFg());
		
		if(obligationRule.getScheduleDefinition() != null){
			obligationRuleDTO.setScheduleDefinitionId(obligationRule.getScheduleDefinition().getId().getScheduleDefinitionId());
			obligationRuleDTO.setScheduleDefinitionCode(obligationRule.getScheduleDefinition().getDefinitionCodeCd());
		}
		else{
			obligationRuleDTO.setScheduleDefinitionId(null);
		}
			
		obligationRuleDTO.setCodeCd(obligationRule.getObligationRuleCodeCd());
		obligationRuleDTO.setReleaseTag(obligationRule.getReleaseTagNm());
		obligationRuleDTO.setSyncStatus(obligationRule.getSyncStatus());
		obligationRuleDTO.setLastSync(obligationRule.getLastSyncDate());
		obligationRuleDTO.setLastSyncSummary(obligationRule.getSyncMessage());
		obligationRuleDTO.setLocalClientSettings();
		obligationRuleDTO.setLockCount(obligationRule.getLockCount());
		obligationRuleDTO.setModifiedById(obligationRule.getModifiedById());
		obligationRuleDTO.setUpdatedDate(obligationRule.getUpdatedDate());
		// The sync request id is converted with longValue() only when present, so a missing id
		// maps to a null request id instead of a NullPointerException.
		if(obligationRule.getSyncRequestId()!=null)
			obligationRuleDTO.setRequestId(obligationRule.getSyncRequestId().longValue());
		else
			obligationRuleDTO.setRequestId(null);
		
		obligationRuleDTO.setObligationNm(obligationRule.getObligationNm());
		obligationRuleDTO.setRequiredbyFormulaNm(obligationRule.getRequiredbyFormulaNm());
		
		// Sign-off and production owner roles are copied the same way, id, code and name each; the
		// required flag below is copied even when no sign-off role is set.
		if(obligationRule.getSignOffRole() != null){
			obligationRuleDTO.setSignOffRoleId(obligationRule.getSignOffRole().getId().getRoleId());
			obligationRuleDTO.setSignOffRoleCode(obligationRule.getSignOffRole().getRoleCode());
			obligationRuleDTO.setSignOffRoleName(obligationRule.getSignOffRole().getRoleName());
		}
		
		obligationRuleDTO.setSignOffRoleReqdFlg(obligationRule.getSignOffRoleReqdFlg());
		
		if (obligationRule.getProductionOwnerRole() != null) {
			obligationRuleDTO.setProductionRoleId(obligationRule.getProductionOwnerRole().getId().getRoleId());
			obligationRuleDTO.setProductionRoleCode(obligationRule.getProductionOwnerRole().getRoleCode());
			obligationRuleDTO.setProductionRoleName(obligationRule.getProductionOwnerRole().getRoleName());
		}
		
		obligationRuleDTO.setNoteTx(obligationRule.getNoteTx());
		obligationRuleDTO.setInstructionsTx(obligationRule.getInstructionsTx());
		
		if(obligationRule.getReportContentFilter() != null) {
			obligationRuleDTO.setContentFilterId(obligationRule.getReportContentFilter().getId().getContentFilterId());
			obligationRuleDTO.setContentFilterName(obligationRule.getReportContentFilter().getContentFilterName());
		}
		
		// set obligation rule output 
		if(obligationRule.getObligationRuleOutputs() != null &&
		   obligationRule.getObligationRuleOutputs().size() > 0){
			// The output list is built only when the rule has at least one output; for a null or
			// empty collection setObligationRuleOutputDTO is never called.
			List<ObligationRuleOutputDTO> obligationRuleOutputDTOList = new ArrayList<ObligationRuleOutputDTO>();
			
			// Each output carries its own composite key parts and the parent rule id, copied in
			// the collection's iteration order.
			for(ObligationRuleOutput obligationRuleOutput : obligationRule.getObligationRuleOutputs()){
				ObligationRuleOutputDTO obligationRuleOutputDTO = new ObligationRuleOutputDTO();
				obligationRuleOutputDTO.setSignOffTypeCD(obligationRuleOutput.getSignOffTypeCD());
				obligationRuleOutputDTO.setOutputFormatCD(obligationRuleOutput.getOutputFormatCD());
				obligationRuleOutputDTO.setDeliveryMethodCD(obligationRuleOutput.getDeliveryMethodCD());
				obligationRuleOutputDTO.setDeliveryPropertiesTx(obligationRuleOutput.getDeliveryPropertiesTx());
				obligationRuleOutputDTO.setObligationRuleOutputId(obligationRuleOutput.getId().getObligationRuleOutputId());
				obligationRuleOutputDTO.setTid(obligationRuleOutput.getId().getTid());
				obligationRuleOutputDTO.setObligationRuleId(obligationRuleOutput.getObligationRuleId());
				obligationRuleOutputDTOList.add(obligationRuleOutputDTO);
			}
			obligationRuleDTO.setObligationRuleOutputDTO(obligationRuleOutputDTOList);
		}
		
		return obligationRuleDTO;
	}
	
}

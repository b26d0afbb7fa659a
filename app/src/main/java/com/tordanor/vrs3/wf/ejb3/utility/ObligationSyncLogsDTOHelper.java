/*
 * Copies an ObligationSyncLogs entity's message, rule id, composite key and update date into an
 * ObligationSyncLogsDTO.
 */
package com.tordanor.vrs3.wf.ejb3.utility;

import com.tordanor.vrs3.wf.ejb3.dto.ObligationSyncLogsDTO;
import com.tordanor.vrs3.wf.ejb3.entity.ObligationSyncLogs;

public class ObligationSyncLogsDTOHelper {

	/**
	 * The tid argument is not read; the DTO's tid comes from the log's key, and the sync instance
	 * id is converted with longValue().
	 */
	public static  ObligationSyncLogsDTO  getObligationRuleDTO(int tid, ObligationSyncLogs obligationSyncLogs){
		ObligationSyncLogsDTO dto=new ObligationSyncLogsDTO();
		dto.setLogMsgTx(obligationSyncLogs.getLogMsgTx());
		dto.setObligationRuleId(obligationSyncLogs.getObligationRuleId());
		dto.setSyncInstanceId(obligationSyncLogs.getId().getSyncInstanceId().longValue());
		dto.setSyncSequenceId(obligationSyncLogs.getId().getSyncSequenceId());
		dto.setTid(obligationSyncLogs.getId().getTid());
		dto.setUpdatedDate(obligationSyncLogs.getUpdatedDate());		
		return dto;
	}
	
}

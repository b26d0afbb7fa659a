/*
 * Deletes stored report-generation log messages one at a time through RgReportErrorLogQuery and
 * writes a debug line for each deletion the query reports as done.
 */
package com.tordanor.vrs3.rg2.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.db.RgReportErrorLogQuery;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportErrorLogDTO;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportErrorLogService;

import java.util.List;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class RgReportErrorLogBean extends VRSBean implements RgReportErrorLogService.ILocal, RgReportErrorLogService.IRemote{
	
	// get logger instance for this class
	private Log	log	= LogFactory.getLog(RgReportErrorLogBean.class);

	public void removeLogMessage(int tid, Long reportInstanceId, List<RgReportErrorLogDTO> errorLogDTO) throws VermilionFatalException {
		RgReportErrorLogQuery rgReportErrorLogQuery =new RgReportErrorLogQuery(entityManager);
		try{
		// A message is matched by tenant, report instance and message text; the component id is
		// used only in the debug line. The first exception stops the loop, and it is logged as
		// fatal with code 10.
		for(RgReportErrorLogDTO  rgReportErrorLogDTO : errorLogDTO ){
			boolean result=rgReportErrorLogQuery.removeLogMessage(tid,reportInstanceId, rgReportErrorLogDTO.getMsg());				
			if(result){
				LoggingHelper.logDebug(log, tid, "Delete log messages for component id "+rgReportErrorLogDTO.getComponentId());
			}
		}
	}catch(Exception e){
		LoggingHelper.logErrorThrowFatal(log, tid, "Error inserting RG log message. Report Instance Id = " + reportInstanceId + ".", e
				, 10);
	}
	}
}

/*
 * Reads a single report instance and creates new ones. getDetails converts the stored entity to a
 * DTO. create allocates the next id, converts the DTO and persists it through the inherited
 * entityManager.
 */
package com.tordanor.vrs3.rg2.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.ejb3.db.RgReportInstanceQuery;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportInstanceDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportInstance;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportInstanceId;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportInstanceService;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportInstanceDTOHelper;

import javax.ejb.Stateless;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Stateless
public class RgReportInstanceBean extends VRSBean  implements RgReportInstanceService.ILocal, RgReportInstanceService.IRemote {

	//get logger instance for this class
	private Log	log	= LogFactory.getLog(RgReportInstanceBean.class);
	
	public RgReportInstanceDTO getDetails(int tid, Long reportInstanceId) throws VermilionFatalException {
		try {
			RgReportInstanceQuery rgReportInstanceQuery = new RgReportInstanceQuery(tid, entityManager);
			// The key pairs the tenant with the report instance id. A null result is logged as
			// fatal with code 8506 instead of returning quietly.
			RgReportInstance rgReportInstance = rgReportInstanceQuery.getReference(tid,new RgReportInstanceId(tid, reportInstanceId));
			if (rgReportInstance != null) {
				return RgReportInstanceDTOHelper.getRgReportInstanceDTO(rgReportInstance);
			}else{
				LoggingHelper.logErrorThrowFatal(log, tid, "Report instance not found. Report Instance Id = " + reportInstanceId , 
						8506);
			}
			return null;
		} catch (VermilionFatalException e) {
			throw e;
		} catch (Exception e) {
			// Other failures raised inside the try, including those from the query or the conversion,
			// are logged with code 10.
			LoggingHelper.logErrorThrowFatal(log, tid, "Error while changing the status for checkout. Report Instance Id = " + reportInstanceId + ".", 
					e, 10);
		}
		return null;
	}
	
	@Override
	public Long create(RgReportInstanceDTO rgReportInstanceDTO) throws VermilionFatalException {
		final int tid = rgReportInstanceDTO.getTid();
		// The id is taken from VRSUtility for this tenant and table before the conversion. Writing
		// it back into the DTO means both the new entity and the caller's DTO carry the same id.
		final long reportInstanceId = VRSUtility.getNextID(tid, RgReportInstance.getTable());
		rgReportInstanceDTO.setReportInstanceId(reportInstanceId);
		RgReportInstance rgReportInstance = RgReportInstanceDTOHelper.getRgReportInstance(rgReportInstanceDTO);
		setUpdateDetails( rgReportInstanceDTO, rgReportInstance);
        try {
        	entityManager.persist(rgReportInstance);
        } catch (Exception re) {
            LoggingHelper.logErrorThrowFatal(log, tid, "Error creating Report Instance. Report Instance Id = " + reportInstanceId + ".", 
            		re, 10);
        }
		// The allocated id is returned after persist; when persist fails it is returned only if
		// the logging call returns normally.
		return reportInstanceId;
	}
}

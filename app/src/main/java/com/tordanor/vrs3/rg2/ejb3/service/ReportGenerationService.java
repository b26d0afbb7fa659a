/*
 * Groups the report-generation steps: logging errors, reading instance and component details,
 * fetching component data, and handling report previews and style or component instant previews.
 * Most methods take an int client id, but getComponentInstantPreviewDetails takes a Long and the
 * two instant-preview methods take only a DTO. ILocal and IRemote expose the same methods as the
 * EJB local and remote views.
 */
package com.tordanor.vrs3.rg2.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportPreviewInfoDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.ComponentInstantPreviewDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.InstantPreviewDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgCompositeReportComponentDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportErrorLogDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportInstanceDTO;
import com.tordanor.vrs3.rg2.model.data.Data;

import javax.ejb.Local;
import javax.ejb.Remote;

/**
 * Exposes the composite methods of the ReportGeneration Service.
 */
public interface ReportGenerationService {
	
	/**
	 * Returns nothing, so a caller learns of a failure only through VermilionFatalException.
	 */
	public void createLogMessage(RgReportErrorLogDTO logMessage) throws VermilionFatalException;
	/**
	 * reportInstanceId is a boxed Long, so a null can reach the implementation, and the signature
	 * does not rule that out.
	 */
	public RGInputDTO getInstanceDetails(int clientId, Long reportInstanceId) throws VermilionFatalException;
	public RgCompositeReportComponentDTO getCompositeReportComponentDTO(int clientId, Long reportId, String locale)
			throws VermilionFatalException;
	/**
	 * clientId and rgFileRevision are primitives and must be supplied. The Long and Boolean
	 * parameters are boxed, so callers can pass null, and how that is handled lies with the
	 * implementation.
	 */
	public Data getComponentData(int clientId, Long reportId, String locale, ViewDataInputListData inputListData, 
			DstDTO dstDTO, String dsOverrideFileLocation, Long rgReportInstanceId, int rgFileRevision, 
			Boolean includeProcessDefinitionOnly, Boolean cleanupProcessFile, String fileMimeType)
			throws VermilionFatalException, VermilionNonFatalException;
	public void processReportPreview(int clientId, ReportPreviewInfoDTO reportPreviewRequestDTO)
			throws VermilionFatalException;
	/**
	 * Declares only the fatal exception, while processComponentInstantPreviewInfo also declares
	 * VermilionNonFatalException.
	 */
	public RgReportInstanceDTO processStyleInstantPreviewInfo(InstantPreviewDTO instantPreviewDTO)
			throws VermilionFatalException;
	public RgReportInstanceDTO processComponentInstantPreviewInfo(ComponentInstantPreviewDTO componentInstantPreviewDTO)
			throws VermilionFatalException, VermilionNonFatalException;
	/**
	 * The client id is a Long here, unlike the int used elsewhere in this interface, so an int
	 * caller has to box it.
	 */
	public RGInputDTO getComponentInstantPreviewDetails(Long clientId, ComponentInstantPreviewDTO sourceDTO)
			throws VermilionFatalException;

    @Local
    public interface ILocal extends ReportGenerationService {}
    @Remote
    public interface IRemote extends ReportGenerationService {}
		
}

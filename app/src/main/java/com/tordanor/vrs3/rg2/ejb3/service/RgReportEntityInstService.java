/*
 * Reads and creates report entity instances for a report, either paired with entity values or
 * keyed by Long. ILocal and IRemote expose the same methods as the EJB local and remote views.
 */
package com.tordanor.vrs3.rg2.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportEntityInstDTO;

import java.util.List;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface RgReportEntityInstService {
	
	/**
	 * Neither lookup declares a checked exception, so failures can surface only as unchecked ones.
	 */
	public List<EntityValueCompositeDTO> getRgReportEntityInstAndEntityValueDTO(int clientId, Long reportId);
	public Map<Long, RgReportEntityInstDTO> getRgReportEntityInstDTO(int clientId, Long reportId);
	/**
	 * One call creates every entry in the list.
	 */
	public void create(List<RgReportEntityInstDTO> rgReportEntityInstDTOList) throws VermilionFatalException;
	
    @Local
    public interface ILocal extends RgReportEntityInstService {}
    @Remote
    public interface IRemote extends RgReportEntityInstService {}
}

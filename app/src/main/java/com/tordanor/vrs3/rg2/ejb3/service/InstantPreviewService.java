/*
 * Declares the business operations for instant previews, thumbnails and preview images, plus
 * lookups of the widget, revision and component data they need. Every method except the two
 * previewInstance overloads and getPreviewInstanceStatus takes a client id first, so callers scope
 * each of those calls to one client. The nested ILocal and IRemote interfaces add no methods and
 * expose this same contract as the EJB local and remote views.
 */
package com.tordanor.vrs3.rg2.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.rg.util.ThumbnailData;
import com.tordanor.vrs.rg.util.ThumbnailRequest;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.ComponentInstantPreviewDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.InstantPreviewDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportInstanceDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionStatusDTO;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface InstantPreviewService {
	public RgReportInstanceDTO previewInstance(InstantPreviewDTO instantPreviewDTO)
			throws VermilionNonFatalException, VermilionFatalException;
	/**
	 * The same status DTO type goes in and comes back, and only the fatal exception is declared,
	 * so callers need not handle the non-fatal one here.
	 */
	public RgReportRevisionStatusDTO getPreviewInstanceStatus(RgReportRevisionStatusDTO revisionStatusDTO)
			throws VermilionFatalException;
	/**
	 * Java picks between the two previewInstance overloads at compile time, from the declared type
	 * of the argument.
	 */
	public RgReportInstanceDTO previewInstance(ComponentInstantPreviewDTO componentInstantPreviewDTO)
			throws VermilionFatalException, VermilionNonFatalException;
	/**
	 * Returns a primitive long, while getThumbnail returns ThumbnailData for the same request
	 * type.
	 */
	public long thumbnailInstance(int clientId, ThumbnailRequest request)
			throws VermilionFatalException, VermilionNonFatalException;
	ThumbnailData getThumbnail(int clientId, ThumbnailRequest request)
			throws VermilionFatalException, VermilionNonFatalException;
	public long defaultThumbnailInstance(int clientId, long componentDefinitionId)
			throws VermilionFatalException, VermilionNonFatalException;
	/**
	 * The only method here that declares IOException, so callers must handle I/O failure as well
	 * as VermilionFatalException.
	 */
	public byte[] getImage(int clientId, long rgReportInstanceId, boolean override, boolean preProcessed, String fileExtension)
			throws IOException, VermilionFatalException;
	Map<String, ClientWidgetInfoDTO> getClientWidgetInfo(int clientId) throws VermilionFatalException;
	public RgReportRevisionDTO getRgReportRevisionDetails(int clientId, long id, long rev) throws VermilionFatalException;
	public ComponentDefinitionDTO findComponentDefinitionById(int clientId, long id) throws VermilionFatalException;
	public Date getLastComponentUpdate(int clientId, long id, boolean isPublic) throws VermilionFatalException;

    /**
     * Under EJB local-view rules, arguments and results pass by reference, so changes a caller
     * makes to shared DTOs are visible to the bean.
     */
    @Local
    public interface ILocal extends InstantPreviewService {
    }
    /**
     * Under EJB remote-view rules, arguments and results are copied by serialization, so the DTOs
     * crossing this view must be serializable.
     */
    @Remote
    public interface IRemote extends InstantPreviewService {
    }
}

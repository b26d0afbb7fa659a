package com.tordanor.vrs3.rg2.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.ThreadSafeSimpleDateFormat;
import com.tordanor.vrs.common.util.UserConstants;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.dgs.util.DGSHelper;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDataSrcMapData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompOverrdRstData;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.RawComponent;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.util.GridUtility;
import com.tordanor.vrs.reportdefinition.util.RawComponentUtility;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.JMSConnectionProperties;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;
import com.tordanor.vrs.rg.util.ComponentChartOtherStyleInstantPreviewClientProcess;
import com.tordanor.vrs.rg.util.ComponentGridStyleInstantPreviewClientProcess;
import com.tordanor.vrs.rg.util.ComponentRawStyleInstantPreviewClientProcess;
import com.tordanor.vrs.rg.util.ComponentStyleInstantPreviewClientProcess;
import com.tordanor.vrs.rg.util.FileNameHelper;
import com.tordanor.vrs.rg.util.RGHelper;
import com.tordanor.vrs.rg.util.ThumbnailCacheManager;
import com.tordanor.vrs.rg.util.ThumbnailData;
import com.tordanor.vrs.rg.util.ThumbnailRequest;
import com.tordanor.vrs.rg.util.jms.RequestQueue;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.service.EntityService;
import com.tordanor.vrs3.core.ejb3.service.TenantService;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ClientWidgetInfoDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.CompDstColMapDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ComponentDefinitionService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.WidgetService;
import com.tordanor.vrs3.rg2.ejb3.db.RgReportRevisionQuery;
import com.tordanor.vrs3.rg2.ejb3.dto.ClientRgReportEntityInstDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.ComponentInstantPreviewDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.InstantPreviewDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.JMSReportInstanceDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportInstanceDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionStatusDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportXMLDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportRevisionId;
import com.tordanor.vrs3.rg2.ejb3.service.InstantPreviewService;
import com.tordanor.vrs3.rg2.ejb3.service.ReportGenerationService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportInstanceService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportRevisionService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportXMLService;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportRevisionDTOHelper;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Section;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.JDOMException;

/**
 * Bean implementation class for Enterprise Bean: InstantPreview.
 *
 */
@Stateless
public class InstantPreviewBean extends VRSBean implements InstantPreviewService.ILocal, InstantPreviewService.IRemote {

	private Log log = LogFactory.getLog(InstantPreviewBean.class);

	private static final Locale EN_GB_LOCALE = VRMUtility.getLocaleFromLangCode("EN-GB");
	private static final ThreadSafeSimpleDateFormat STD_DATE_FORMATTER = new ThreadSafeSimpleDateFormat("d MMMMM yyyy 00:00:00", EN_GB_LOCALE);

	@EJB
	protected RgReportInstanceService.ILocal rgReportInstanceServiceLocal;
	@EJB
	protected RgReportRevisionService.ILocal rgReportRevisionServiceLocal;
	@EJB
	protected RgReportXMLService.ILocal rgReportXMLServiceLocal;
	@EJB
	protected ReportGenerationService.ILocal reportGenerationServiceLocal;
	@EJB
	protected ComponentDefinitionService.ILocal componentDefinitionServiceLocal;
	@EJB
	protected WidgetService.ILocal widgetServiceLocal;
	@EJB
	protected TenantService.ILocal tenantServiceLocal;
	@EJB
	protected EntityService.ILocal entityServiceLocal;

	public RgReportInstanceDTO previewInstance(InstantPreviewDTO instantPreviewDTO) throws VermilionFatalException {

		// Create the report instance, report revision, and instant preview revision records in the database
		RgReportInstanceDTO rgReportInstanceDTO = reportGenerationServiceLocal.processStyleInstantPreviewInfo(instantPreviewDTO);

		RgReportRevisionDTO rgReportRevisionDTO = instantPreviewDTO.getRgReportRevisionDTO();

		// Now post the instant preview to the generation queue
		JMSReportInstanceDTO jmsReportInstanceDTO = new JMSReportInstanceDTO(rgReportInstanceDTO.getTid());
		jmsReportInstanceDTO.setReportInstanceId(rgReportInstanceDTO.getReportInstanceId());
		jmsReportInstanceDTO.setPreviewReportNb(rgReportInstanceDTO.getPreviewReportNb());
		jmsReportInstanceDTO.setPriorityNb(rgReportRevisionDTO.getPriorityNb());
		jmsReportInstanceDTO.setOutputFormatCd(rgReportRevisionDTO.getOutputFormatCd());
		jmsReportInstanceDTO.setStartDate(rgReportRevisionDTO.getStartDate());
		jmsReportInstanceDTO.setInstantPreview(true);

		// Post the job to the Generation Queue
		postMessageToQueue(jmsReportInstanceDTO);

		return rgReportInstanceDTO;
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public long thumbnailInstance(int tid, ThumbnailRequest thumbnailRequest) throws VermilionFatalException, VermilionNonFatalException {
		return thumbnailInstance(tid, thumbnailRequest.getComponentId(), thumbnailRequest.getComponentName(),
				thumbnailRequest.getUserId(), thumbnailRequest.getEntityValues(), thumbnailRequest.getAvailableWidthInPts(), false);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public long defaultThumbnailInstance(int tid, long componentDefinitionId) throws VermilionFatalException, VermilionNonFatalException {
		// The default thumbnail is generated as the admin user
		long userId = CoreBD.getUserIdByUserType(tid, UserConstants.USER_TYPE_ADMIN);

		long thumbnailInstanceId = thumbnailInstance(tid, componentDefinitionId, null, userId, null, 0d, true);
		
		componentDefinitionServiceLocal.modifyThumnailInstanceId(tid, componentDefinitionId, thumbnailInstanceId);

		return thumbnailInstanceId;
	}

	/**
	 * Generate a thumbnail instance for a component.
	 *
	 * @param tid
	 * @param componentId
	 * @param componentName
	 * @param userId
	 * @param entityValues
	 * @param availWidthInPts - The available width in points
	 * @param defaultThumbnail
	 * @return
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	private long thumbnailInstance(int tid, long componentId, String componentName,
			long userId, Map<Integer,Integer> entityValues, double availWidthInPts, boolean defaultThumbnail) throws VermilionFatalException, VermilionNonFatalException {

		CompDefnInfoListData component = ReportDefinitionBD.getCompDefnDetails(tid, (int)componentId);
		StyleDefnData style = RgBD.getStyle(tid, component.getMCompDefnData().getIStyleDefnID());

        WidgetData widget = ReportDefinitionBD.getWidgetDetails(tid,style.getStrWidgetID());

        if (widget.getStrWidgetName().equalsIgnoreCase("TemplateData")) {
        	throw new VermilionNonFatalException("Thumbnail generation is not permitted for template data components", 14301);
        }

        String outputFormat = "THUMBNAIL";
        String outputLanguage =	component.getMCompDefnData().getStrLanguage();

        if (componentName == null || componentName.trim().length() == 0) {
        	componentName = component.getMCompDefnData().getStrCompDefnName();
        }

        ComponentInstantPreviewDTO componentInstantPreviewDTO = new ComponentInstantPreviewDTO(tid);
        componentInstantPreviewDTO.setComponentId(componentId);
        componentInstantPreviewDTO.setComponentLanguageCode(outputLanguage);

		long dataSourceId = component.getMCompDefnData().getIAssocDstID();
		int thumbnailDataRows = component.getMCompDefnData().getThumbnailDataRows();
		componentInstantPreviewDTO.setDataSourceId(dataSourceId);

		// Create Client RG Report Entity Instances
        List<ClientRgReportEntityInstDTO> clientRgReportEntityInstDTOList = new ArrayList<ClientRgReportEntityInstDTO>(0);

        // Entity IDs used for the instant preview of this component by the user
        ArrayList<Integer> compPrevEntIds = RgBD.getComponentInstantPreviewEntityIds(tid, (int)userId, (int)componentId);

        // For a default thumbnail, use the default row of each preview entity
        if (defaultThumbnail && compPrevEntIds.size() > 0) {
        	for (int entityId : compPrevEntIds) {
				ClientRgReportEntityInstDTO clientRgReportEntityInstDTO = new ClientRgReportEntityInstDTO();
				clientRgReportEntityInstDTO.setTid(tid);
				clientRgReportEntityInstDTO.setModifiedById(userId);
				clientRgReportEntityInstDTO.setDataInstanceId(dataSourceId);
				clientRgReportEntityInstDTO.setKeyEntityFg(false);
				clientRgReportEntityInstDTO.setEntityId((long)entityId);
				clientRgReportEntityInstDTO.setEntityRowId(entityServiceLocal.findDefaultEntityRowId(tid, entityId));
				clientRgReportEntityInstDTOList.add(clientRgReportEntityInstDTO);
        	}
        } else if (entityValues != null && entityValues.size() > 0) {

			for (Map.Entry<Integer, Integer> entityValue : entityValues.entrySet()) {
				ClientRgReportEntityInstDTO clientRgReportEntityInstDTO = new ClientRgReportEntityInstDTO();
				clientRgReportEntityInstDTO.setTid(tid);
				clientRgReportEntityInstDTO.setModifiedById(userId);
				clientRgReportEntityInstDTO.setDataInstanceId(dataSourceId);
				clientRgReportEntityInstDTO.setKeyEntityFg(false);
				clientRgReportEntityInstDTO.setEntityId((long)entityValue.getKey());
				clientRgReportEntityInstDTO.setEntityRowId((long)entityValue.getValue());
				clientRgReportEntityInstDTOList.add(clientRgReportEntityInstDTO);
			}

        }

        if (component.getMCompDefnEntityLD() != null) {

	        for (CompDefnEntityData entityValue : component.getMCompDefnEntityLD().getAlCompDefnEntities()) {
				ClientRgReportEntityInstDTO clientRgReportEntityInstDTO = new ClientRgReportEntityInstDTO();
				clientRgReportEntityInstDTO.setTid(tid);
				clientRgReportEntityInstDTO.setModifiedById(userId);
				clientRgReportEntityInstDTO.setDataInstanceId(dataSourceId);
				clientRgReportEntityInstDTO.setKeyEntityFg(false);
				clientRgReportEntityInstDTO.setEntityId((long)entityValue.getIEntityID());
				clientRgReportEntityInstDTO.setEntityRowId((long)entityValue.getIEntityRowID());
				clientRgReportEntityInstDTOList.add(clientRgReportEntityInstDTO);
	        }
        }
        HashMap<Integer, Integer> globalEntityValueMap = RgBD.getGlobalEntityValues(tid);
        // Iterate through all global entities and add each with its entity row id
		for (int globalEntityId : globalEntityValueMap.keySet()) {
			ClientRgReportEntityInstDTO clientRgReportEntityInstDTO = new ClientRgReportEntityInstDTO();
			clientRgReportEntityInstDTO.setTid(tid);
			clientRgReportEntityInstDTO.setModifiedById(userId);
			clientRgReportEntityInstDTO.setDataInstanceId(dataSourceId);
			clientRgReportEntityInstDTO.setKeyEntityFg(false);
			clientRgReportEntityInstDTO.setEntityId((long)globalEntityId);
			clientRgReportEntityInstDTO.setEntityRowId((long)globalEntityValueMap.get(globalEntityId));
			clientRgReportEntityInstDTOList.add(clientRgReportEntityInstDTO);
		}
		componentInstantPreviewDTO.setClientRgReportEntityInstDTOList(clientRgReportEntityInstDTOList);

		// Column Mappings
		CompDefnDSTMapListData dstColMapLD = component.getMCompDefnDSTMapLD();
		int iColumnMappings = dstColMapLD.getSize();
		CompDefnDataSrcMapData dstMapData;
		List<CompDstColMapDTO> compDstColMapDTOList = new ArrayList<CompDstColMapDTO>(0);

		for(int iMappingCnt=0; iMappingCnt<iColumnMappings; iMappingCnt++) {
			dstMapData = dstColMapLD.getCompDefnDSMapDataAt(iMappingCnt);

			if (dstMapData.getIColMapFlg() != 0) {
				CompDstColMapDTO compDstColMapDTO = new CompDstColMapDTO();
				compDstColMapDTO.setTid(tid);
				compDstColMapDTO.setComponentDefinitionId(componentId);
				compDstColMapDTO.setModifiedById(userId);
				compDstColMapDTO.setRstFieldId((long)dstMapData.getIRstFieldID());
				compDstColMapDTO.setColMapFlagFg((long)dstMapData.getIColMapFlg());
				compDstColMapDTO.setPrefColNm(dstMapData.getStrPrefColName());
				compDstColMapDTO.setFormatNm(dstMapData.getRstDisplayFormat());
				compDstColMapDTOList.add(compDstColMapDTO);
			}
		}

		componentInstantPreviewDTO.setCompDstColMapDTOList(compDstColMapDTOList);

		// Override RST values
		CompOverrdRstData mCompOverrdRstData = component.getMCompOverrdRstData();
		if (mCompOverrdRstData != null && mCompOverrdRstData.getStrResultsetVal() != null && !mCompOverrdRstData.getStrResultsetVal().trim().equals("")) {
			componentInstantPreviewDTO.setOverrideRSTResultSetValues(mCompOverrdRstData.getStrResultsetVal());
		} else if (defaultThumbnail && dataSourceId > 0 && compPrevEntIds.size() > 0) {	// There are no overriden RST values
			componentInstantPreviewDTO.setOverrideRSTResultSetValues(getDefaultOverrideData(tid, dataSourceId, thumbnailDataRows));
		}

		// Simulate the submission of data
		ComponentStyleInstantPreviewClientProcess componentProcess = null;

        String widgetType = widget.getStrWidgetName();
        if(widgetType.equals("Grid")) {
	        GridComponent instantPreviewGridComponent;
	        if(component.getMCompDefnData().getICompDefnDefltFlg() == 0) { // Report component
	        	instantPreviewGridComponent = GridUtility.getGridRepCompMode(tid, Integer.toString(component.getMCompDefnData().getIStyleDefnID()), "Points");
	        } else { // Default Component
	        	instantPreviewGridComponent = GridUtility.getGridCompMode(tid, Integer.toString(component.getMCompDefnData().getIStyleDefnID()), "Points");
	        }

	        try {
				componentProcess = new ComponentGridStyleInstantPreviewClientProcess(tid, widgetType , widgetServiceLocal.getClientWidgetInfo(tid), Integer.toString((int)componentId), componentName, instantPreviewGridComponent);
			} catch (CloneNotSupportedException e) {
	        	log.warn(VRMUtility.getTenancyPrefix(tid) + "Error in thumbnailInstance of InstantPreviewBean",e);
			}

        } else if(widgetType.equalsIgnoreCase("Raw")) {
        	RawComponent instantPreviewRawComponent = RawComponentUtility.parseRawComponentXML(widget.getStrXMLString());
			try {
				instantPreviewRawComponent = RawComponentUtility.parseRawComponentXML(
												RawComponentUtility.replaceUnderlyingStyleValues(
														tid,
														Integer.toString(component.getMCompDefnData().getIStyleDefnID()),
														Integer.toString(component.getMCompDefnData().getIStyleRefDefnID()),
														"Points"
												)
											);
			} catch (JDOMException e) {
	        	log.warn(VRMUtility.getTenancyPrefix(tid) + "Error in thumbnailInstance of InstantPreviewBean",e);
			} catch (IOException e) {
	        	log.warn(VRMUtility.getTenancyPrefix(tid) + "Error in thumbnailInstance of InstantPreviewBean",e);
			}

        	componentProcess = new ComponentRawStyleInstantPreviewClientProcess(
						tid,
						widgetType,
						widgetServiceLocal.getClientWidgetInfo(tid),
						Integer.toString((int)componentId),
						componentName,
						null,
        				instantPreviewRawComponent);
        } else {
			Hashtable<String, String> widgetChart;
			if (component.getMCompDefnData().getICompDefnDefltFlg() == 0) { // Report component
				widgetChart = new RGHelper(tid).getRepCompStylesTable(Integer.toString(component.getMCompDefnData().getIStyleDefnID()));
			} else { // Default Component
				widgetChart = new RGHelper(tid).getStylesTable(Integer.toString(component.getMCompDefnData().getIStyleDefnID()));
			}

	    	componentProcess = new ComponentChartOtherStyleInstantPreviewClientProcess(tid, widgetType, widgetServiceLocal.getClientWidgetInfo(tid), Integer.toString((int)componentId), componentName, widgetChart, widgetChart, widgetChart, widgetChart);
        }

        componentProcess.process();

        Report previewReport = componentProcess.getVrs3Report();

        // If a width was specified (ie in pts) then this width needs to be set in the page setup
		for (Section section : previewReport.SecList.Section) {

			if (availWidthInPts > 0d) {
				section.PWt = VRMUtility.convertMeasurementUnit("Points", "Centimetres", availWidthInPts, true);
			} else {
				section.PWt = 21.0d;
			}
			section.PHt = 29.7d;

			section.LInd = 0d;
			section.RInd = 0d;
			section.TInd = 0d;
			section.BInd = 0d;

		} // End of iterating sections

		componentInstantPreviewDTO.setReport(previewReport);

		// Create an RgReportInstanceDTO and set into the DTO
        int reportDefnID = -1;
        long lockCount = 0L;
        String fileName = FileNameHelper.generateReportFileName(tid, true, (int)userId, "THUMBNAIL");

        RgReportInstanceDTO rgReportInstanceDTO= new RgReportInstanceDTO(new Integer(tid), null);
        rgReportInstanceDTO.setReportDefinitionId( new Long(reportDefnID) );
        rgReportInstanceDTO.setPreviewReportNb(new Integer(2));
        rgReportInstanceDTO.setReportName(fileName);
		rgReportInstanceDTO.setReportDefinitionName(fileName);
        rgReportInstanceDTO.setModifiedById(userId);
        rgReportInstanceDTO.setLockCount(lockCount);
        componentInstantPreviewDTO.setRgReportInstanceDTO(rgReportInstanceDTO);

        long revisionNb = 1L;

        // Create an RgReportRevisionDTO and set into the DTO
        RgReportRevisionDTO rgReportRevisionDTO = new RgReportRevisionDTO(new Integer(tid), Long.valueOf(revisionNb),null);
        rgReportRevisionDTO.setReportStatus("1");
        rgReportRevisionDTO.setStartDate(new Date());
        rgReportRevisionDTO.setReportDeleteAfterNum(0L);
        rgReportRevisionDTO.setPriorityNb(Integer.parseInt(FilePropertyManager.getProperty(tid, "THREAD_PRIORITY_INSTANT_PREVIEW", "/config/VRSLocal.properties")));
        rgReportRevisionDTO.setLockedFg(true);
        rgReportRevisionDTO.setErrorMessageFg(true);
        rgReportRevisionDTO.setSignOffStatusFg(2);
        rgReportRevisionDTO.setSignOffNotes("");
        rgReportRevisionDTO.setOutputFormatCd(outputFormat);
        rgReportRevisionDTO.setOutputLangCd(outputLanguage);
        rgReportRevisionDTO.setCropMarkFg(true);
        rgReportRevisionDTO.setReportName(fileName);
        rgReportRevisionDTO.setModifiedById(userId);
        rgReportRevisionDTO.setLockCount(lockCount);
        componentInstantPreviewDTO.setRgReportRevisionDTO(rgReportRevisionDTO);

        // Create an RgReportXMLDTO with empty blobs and set into the DTO
        RgReportXMLDTO rgReportXMLDTO = new RgReportXMLDTO(new Integer(tid), Long.valueOf(revisionNb), null);
        try {
        	rgReportXMLDTO.setReportPropertiesBlob("");
			rgReportXMLDTO.setReportDataBlob("");
		} catch (UnsupportedEncodingException e) {
        	log.warn(VRMUtility.getTenancyPrefix(tid) + "Error in thumbnailInstance of InstantPreviewBean",e);
		} catch (IOException e) {
        	log.warn(VRMUtility.getTenancyPrefix(tid) + "Error in thumbnailInstance of InstantPreviewBean",e);
		}
		rgReportXMLDTO.setModifiedById(userId);
		rgReportXMLDTO.setLockCount(lockCount);
		componentInstantPreviewDTO.setRgReportXMLDTO(rgReportXMLDTO);

		rgReportInstanceDTO = previewInstance(componentInstantPreviewDTO);

		return rgReportInstanceDTO.getReportInstanceId();

	}

	private String getDefaultOverrideData(int tid, long dataSourceId, int thumbnailDataRows) throws VermilionNonFatalException, VermilionFatalException {

		// Get the columns for the data source
		CompDefnDSTMapListData compDefnDST = ReportDefinitionBD.createCompRSTColumns(tid, Long.toString(dataSourceId));

		StringBuilder buf = new StringBuilder();
		buf.append("<document>");
		// Get Column details
		buf.append("<fields>");
		for(CompDefnDataSrcMapData compDefnData : compDefnDST.getAlCompDefnDSMaps()) {
			buf.append("<field order = '" + compDefnData.getFldOrder() + "' " );
			buf.append(" type ='" + compDefnData.getRSTColDataType() + "' ");
			buf.append(" format = '" + compDefnData.getRstDisplayFormat() + "' ");
			buf.append(" id='" + compDefnData.getIRstFieldID() + "' ");
			buf.append(" hide='" + compDefnData.getRstHideFlg() + "' " + ">");
			buf.append(VRMUtility.encodeForXML(compDefnData.getColumnName()));
			buf.append("</field>");
		}
		buf.append("</fields>");

		// Random data for the requested number of rows
		for (int rowId = 0; rowId < thumbnailDataRows; rowId++) {
			buf.append("<Record id= '" + rowId + "' sq= '' overRidSeq= '' order= '" + rowId + "' isInc= '' isMaster= '' " + ">");
			for(CompDefnDataSrcMapData compDefnData : compDefnDST.getAlCompDefnDSMaps()) {
				buf.append("<cell>");
				buf.append(gwtRandomDataColumnValue(rowId, compDefnData.getRSTColDataType()));
				buf.append("</cell>");
			}
			buf.append("</Record>");
		}

		buf.append("</document>");
		return buf.toString();

	}


	private String gwtRandomDataColumnValue(int rowId, String rstColDataType){
		StringBuilder buf = new StringBuilder();
        if("string".equals(rstColDataType)) {
			buf.append(VRMUtility.encodeForXML(DGSHelper.getRandomString()));
        } else if("decimal".equals(rstColDataType)) {
			buf.append(Math.random() * 1000d);
        } else if("integer".equals(rstColDataType)) {
			buf.append((int)(Math.random() * 1000d));
        } else if("datetime".equals(rstColDataType)) {
			buf.append(STD_DATE_FORMATTER.format(new Date((long)(Math.random() * System.currentTimeMillis()))));
        } else if("boolean".equals(rstColDataType)) {
			buf.append(Math.random() < 0.5 ? '1' : '0');
        } else if("html".equals(rstColDataType)) {
			buf.append(VRMUtility.encodeForXML(DGSHelper.getRandomHTMLString()));
        } else { // Handle Errors
        	buf.append("Unknown data type");
        }

        return buf.toString();
	}

	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.ejb3.service.InstantPreviewService#previewInstance(com.tordanor.vrs3.rg2.ejb3.dto.ComponentInstantPreviewDTO)
	 */
	public RgReportInstanceDTO previewInstance(ComponentInstantPreviewDTO componentInstantPreviewDTO) throws VermilionFatalException, VermilionNonFatalException {
		// Create the report instance, report revision, instant preview revision, and report XML records in the database
		RgReportInstanceDTO rgReportInstanceDTO = reportGenerationServiceLocal.processComponentInstantPreviewInfo(componentInstantPreviewDTO);

		Long reportInstanceId = rgReportInstanceDTO.getReportInstanceId();

		// Get the report details from the database and populate the RGInputDTO object
		boolean isInstantPreview=true;
		RGInputDTO rgInputDTO = reportGenerationServiceLocal.getComponentInstantPreviewDetails(reportInstanceId, componentInstantPreviewDTO);
		rgInputDTO.setInstantPreview(isInstantPreview);

		// Set the report into the RGInputDTO
		rgInputDTO.setInstantPreviewReport(componentInstantPreviewDTO.getReport());

		RgReportRevisionDTO rgReportRevisionDTO = componentInstantPreviewDTO.getRgReportRevisionDTO();

		// Now post the instant preview to the generation queue
		JMSReportInstanceDTO jmsReportInstanceDTO = new JMSReportInstanceDTO(rgReportInstanceDTO.getTid());
		jmsReportInstanceDTO.setReportInstanceId(reportInstanceId);
		jmsReportInstanceDTO.setPreviewReportNb(rgReportInstanceDTO.getPreviewReportNb());
		jmsReportInstanceDTO.setPriorityNb(rgReportRevisionDTO.getPriorityNb());
		jmsReportInstanceDTO.setOutputFormatCd(rgReportRevisionDTO.getOutputFormatCd());
		jmsReportInstanceDTO.setStartDate(rgReportRevisionDTO.getStartDate());
		jmsReportInstanceDTO.setOutputLangCd(rgReportRevisionDTO.getOutputLangCd());
		jmsReportInstanceDTO.setInstantPreview(isInstantPreview);
		jmsReportInstanceDTO.setRgInputDTO(rgInputDTO);
		postMessageToQueue(jmsReportInstanceDTO);

		return rgReportInstanceDTO;
	}

	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.ejb3.service.InstantPreviewService#getPreviewInstanceStatus(com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionStatusDTO)
	 */
	public RgReportRevisionStatusDTO getPreviewInstanceStatus(RgReportRevisionStatusDTO rgReportRevisionStatusDTO) throws VermilionFatalException {

		RgReportRevisionId rgReportRevisionId = RgReportRevisionDTOHelper.getRgReportRevisionId(rgReportRevisionStatusDTO.getIdDTO());
		int tid = rgReportRevisionId.getTid();
		long reportInstanceId = rgReportRevisionId.getReportInstanceId();
		long revisionNb = rgReportRevisionId.getRevisionNb();

		// Call native query to return the report status and name columns
		RgReportRevisionQuery rgReportRevisionQuery = new RgReportRevisionQuery(tid,entityManager);
		List<Object[]> resultRowList = rgReportRevisionQuery.getReportStatusAndName(rgReportRevisionId);

		// If returned record,
		if (resultRowList != null && resultRowList.size() > 0) {

			Object[] firstRowColumnArray = resultRowList.get(0); // RG_Report_Revision records are primary key values so only one record is retrieved

			int columnNo = 0; // Counter

			// Get the Report Status column from this returned records
			rgReportRevisionStatusDTO.setReportStatus((String) firstRowColumnArray[columnNo++]);

			// Get the Report Name column from this returned records
			rgReportRevisionStatusDTO.setReportName((String) firstRowColumnArray[columnNo++]);

		} else {

			// If no record returned, throw fatal exception
			LoggingHelper.logErrorThrowFatal(log, tid, "Error: Report revision record not found for Report Instance Id = " + reportInstanceId + " Revision = " + revisionNb + " .", 10);
		}

		return rgReportRevisionStatusDTO;

	}

	private void postMessageToQueue(JMSReportInstanceDTO jmsReportInstanceDTO) throws VermilionFatalException {
		int tid = jmsReportInstanceDTO.getTid();
		long reportInstanceId = jmsReportInstanceDTO.getReportInstanceId();

		try {

			String requestDesinationName = "";

			// Set the queue property
			requestDesinationName = FilePropertyManager.getProperty(tid,"REQUEST_QUEUE_DESTINATION_NAME", "VRSGlobal.properties");

			// Set the queue property
			String destinationType = FilePropertyManager.getProperty(tid,"DESTINATION_TYPE", "VRSGlobal.properties");

			String connectionFactoryType = FilePropertyManager.getProperty(tid,"CONNECTION_FACTORY_TYPE", "VRSGlobal.properties");
			log.info("#####ConnectionFactoryType########" + connectionFactoryType);

			// Get the default connection properties for JMS communication
			JMSConnectionProperties ConnectionProperties = new JMSConnectionProperties();

			// Set the queue properties
			ConnectionProperties.setDestinationName(requestDesinationName);
			ConnectionProperties.setDestinationType(destinationType);
			ConnectionProperties.setConnectionFactoryType(connectionFactoryType);


			//Create a message to put on the Queue for Report Generation
			JMSQueueData queueData = new JMSQueueData();

			// Create an instance of the RequestQueue class
			RequestQueue requestQueue = new RequestQueue(tid, ConnectionProperties);

			queueData.setReportInstanceID(jmsReportInstanceDTO.getReportInstanceId().intValue());
			queueData.setPriority(jmsReportInstanceDTO.getPriorityNb());
			queueData.setFormatType(jmsReportInstanceDTO.getOutputFormatCd());
			queueData.setRepeatCount(0);
			queueData.setStartTime(jmsReportInstanceDTO.getStartDate());
			queueData.setPrevRprtNb(jmsReportInstanceDTO.getPreviewReportNb());
			queueData.setOutputLangCd(jmsReportInstanceDTO.getOutputLangCd());
			queueData.setInstantPreview(jmsReportInstanceDTO.isInstantPreview());
			queueData.setRgInputDTO(jmsReportInstanceDTO.getRgInputDTO());

			// Send queueData message to the Generation Queue
			requestQueue.JMSRequestProcess(queueData);

		}
		catch(Exception exception) {
			LoggingHelper.logErrorThrowFatal(log, tid, "Error while posting message to JMS Queue. Report Instance Id = " + reportInstanceId + ".", exception, 10);
		}

	}

	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.ejb3.service.InstantPreviewService#getThumbnail(int, com.tordanor.vrs.rg.util.ThumbnailRequest)
	 */
	public ThumbnailData getThumbnail(int tid, ThumbnailRequest thumbnailRequest) throws VermilionFatalException, VermilionNonFatalException {
		return ThumbnailCacheManager.getThumbnail(tid, thumbnailRequest);
	}

	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.ejb3.service.InstantPreviewService#getImage(int, long, boolean, boolean, java.lang.String)
	 */
	public byte[] getImage(int tid, long imageId, boolean isDefault, boolean isSmall, String imageFormat) throws IOException, VermilionFatalException {
		return ThumbnailCacheManager.getImage(tid, imageId, isDefault, isSmall, imageFormat);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Map<String, ClientWidgetInfoDTO> getClientWidgetInfo(int tid) throws VermilionFatalException {
		return widgetServiceLocal.getClientWidgetInfo(tid);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public RgReportRevisionDTO getRgReportRevisionDetails(int tid, long reportInstanceId, long reportRevisionId) throws VermilionFatalException {
		return rgReportRevisionServiceLocal.getDetails(tid, reportInstanceId, reportRevisionId);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public ComponentDefinitionDTO findComponentDefinitionById(int tid, long componentDefinitionId) throws VermilionFatalException {
		return componentDefinitionServiceLocal.findById(tid, componentDefinitionId);
	}

	@TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public Date getLastComponentUpdate(int tid, long componentDefinitionId, boolean includeUnderlyingStyles) throws VermilionFatalException {
		return componentDefinitionServiceLocal.getLastComponentUpdate(tid, componentDefinitionId, includeUnderlyingStyles);
	}

} // End Bean: InstantPreviewBean

/*
 * Builds the input for one run of the report generator, turns a data source's cached output into
 * the Data model for each component, and records preview requests. For a normal run,
 * getInstanceDetails gathers the instance, revision, sections, component rules, styles and
 * widgets, column mappings and entity values into one RGInputDTO. The instant-preview methods
 * build the same structure from a client DTO, and the full preview path sends it on a JMS request
 * queue. getComponentData then fills a Data object from override XML or from cached DGS output,
 * handling data first, then warnings and sign-off, then rendering instructions. Log rows go
 * through createLogMessage, and the only raw JDBC connection is opened and closed inside
 * logDSTWarnings.
 */
package com.tordanor.vrs3.rg2.ejb3.bean;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.CustomClassHelper;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.ICustomProcessor;
import com.tordanor.vrs.common.util.PerformanceLogger;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.api.CautionMessage;
import com.tordanor.vrs.dgs.api.ExternalProcessor;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.RenderingInstruction;
import com.tordanor.vrs.dgs.api.WarningMessage;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.DSStatusData;
import com.tordanor.vrs.dgs.biz.data.DSStatusListData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.db.ViewDataStatusDAO;
import com.tordanor.vrs.rg.biz.data.JMSConnectionProperties;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;
import com.tordanor.vrs.rg.util.jms.RequestQueue;
import com.tordanor.vrs3.common.ejb3.bean.VRSBean;
import com.tordanor.vrs3.common.ejb3.db.VRSBaseQuery;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.db.UserQuery;
import com.tordanor.vrs3.core.ejb3.dto.EntityDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldKeyValueDTO;
import com.tordanor.vrs3.core.ejb3.service.EntityFieldService;
import com.tordanor.vrs3.dgs.ejb3.dto.DstDTO;
import com.tordanor.vrs3.dgs.ejb3.entity.Dst;
import com.tordanor.vrs3.dgs.ejb3.entity.DstId;
import com.tordanor.vrs3.dgs.ejb3.service.DstService;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataColumn;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataRecord;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceDataSet;
import com.tordanor.vrs3.reportdefinition.ejb3.db.ReportComponentQuery;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.CompDstColMapDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentEntitiesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportComponentRulesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportContentSectionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDataMappedComponentDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportPreviewInfoDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionRulesDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportSectionsInfoDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.RstFieldDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.ComponentDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.RstFieldDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.RstFieldDefinitionId;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.StyleDefinition;
import com.tordanor.vrs3.reportdefinition.ejb3.entity.Widget;
import com.tordanor.vrs3.reportdefinition.ejb3.service.CompDstColMapService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ComponentDefinitionService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportContentSectionService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportDataService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportDefinitionService;
import com.tordanor.vrs3.reportdefinition.ejb3.service.ReportSectionService;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.ComponentDefinitionDTOHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.ReportDataDTOHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.RstFieldDefinitionDTOHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.StyleDefinitionDTOHelper;
import com.tordanor.vrs3.reportdefinition.ejb3.utility.WidgetDTOHelper;
import com.tordanor.vrs3.rg2.ejb3.db.RgReportInstanceQuery;
import com.tordanor.vrs3.rg2.ejb3.db.RgReportRevisionQuery;
import com.tordanor.vrs3.rg2.ejb3.dto.ClientRgReportEntityInstDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.ComponentInstantPreviewDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.EntityValueCompositeDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.InstantPreviewDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.JMSReportInstanceDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgCompositeReportComponentDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportEntityInstDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportErrorLogDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportInstanceDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportRevisionDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RgReportXMLDTO;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportErrorLog;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportInstanceId;
import com.tordanor.vrs3.rg2.ejb3.entity.RgReportRevisionId;
import com.tordanor.vrs3.rg2.ejb3.service.ReportGenerationService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportEntityInstService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportInstanceService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportRevisionService;
import com.tordanor.vrs3.rg2.ejb3.service.RgReportXMLService;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportErrorLogDTOHelper;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportInstanceDTOHelper;
import com.tordanor.vrs3.rg2.ejb3.utility.RgReportRevisionDTOHelper;
import com.tordanor.vrs3.rg2.model.data.Data;
import com.tordanor.vrs3.rg2.model.data.Renderinginstructions;
import com.tordanor.vrs3.rg2.processing.GetDataHelper;
import com.tordanor.vrs3.rg2.util.MultilingualDateDecimalFormat;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.sql.DataSource;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * Stateless session bean. No per-request state is kept in fields, so every method either takes tid
 * or reads it from its DTO, and passes it to each query, helper and service it calls.
 */
@Stateless
public class ReportGenerationBean extends VRSBean
                                  implements ReportGenerationService.ILocal, ReportGenerationService.IRemote
{
	private Log log = LogFactory.getLog(ReportGenerationBean.class);
	/**
	 * Used only by getConnection, for the sign-off status lookup through ViewDataStatusDAO. All
	 * JPA work goes through entityManager instead, which is not declared in this class and so
	 * comes from VRSBean.
	 */
	@Resource(mappedName = "java:vrsdb")
	private DataSource datasource;
	/**
	 * Local service views injected by the container. The definition-level lookups in
	 * getInstanceDetails and the preview builders are delegated to them, so this bean only
	 * reshapes their results into maps on RGInputDTO.
	 */
	@EJB private ReportSectionService.ILocal reportSectionLocal;
	@EJB private ReportDataService.ILocal reportDataLocal;
	@EJB private CompDstColMapService.ILocal compDstColMapLocal;
	@EJB private ReportContentSectionService.ILocal reportContentSectionLocal;
	@EJB private RgReportEntityInstService.ILocal rgReportEntityInstServiceLocal;
	@EJB private ReportDefinitionService.ILocal reportDefinitionLocal;  
	@EJB private DstService.ILocal dstServiceLocal;
	@EJB private ComponentDefinitionService.ILocal componentDefinitionServiceLocal;
    /**
     * These four are protected rather than private, so subclasses can reach them. The
     * instant-preview methods use them to write instance, revision, XML and typed-in entity rows.
     */
    @EJB protected RgReportInstanceService.ILocal rgReportInstanceServiceLocal; 
    @EJB protected RgReportRevisionService.ILocal rgReportRevisionServiceLocal;
    @EJB protected RgReportXMLService.ILocal rgReportXMLServiceLocal;
    @EJB protected EntityFieldService.ILocal entityFieldServiceLocal;
	
    
	/**
	 * No-argument constructor for the container. Every dependency arrives by injection after
	 * construction, so nothing here may use the services.
	 */
	public ReportGenerationBean(){
	}
	  
    /**
     * REQUIRES_NEW runs the insert in its own transaction when the call comes through the
     * container, so a log row does not depend on whether the caller's transaction later commits.
     * The caller supplies a DTO, usually built by RGLogHelper.createReportLogErrorDTO.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public void createLogMessage(RgReportErrorLogDTO errorLogDTO) throws VermilionFatalException
	{
		try {
			RgReportErrorLog errorLog = RgReportErrorLogDTOHelper.getRgReportErrorLog(errorLogDTO);
			// Performance logging is a side channel keyed by the report instance id as an int. It
			// only runs when it is enabled and the DTO carries an original message, so plain log
			// rows skip it.
			if(PerformanceLogger.isPerformanceLogging() && errorLogDTO.getOriginalMsg()!=null){
				PerformanceLogger.info(errorLogDTO.getReportInstanceId().intValue(),errorLogDTO.getOriginalMsg(),1);
				// The exact text "Finished RG Processing" marks the end of a run and also triggers
				// the per-instance breakdown output. Any other message is only recorded.
				if(errorLogDTO.getOriginalMsg().equals("Finished RG Processing")){
					PerformanceLogger.outputRGBreakdown(errorLogDTO.getReportInstanceId().intValue());
				}	
			}
			// flush forces the insert to run now, inside the try block, so a database failure
			// surfaces here and is reported with the report instance id rather than later at
			// commit.
			entityManager.persist(errorLog);
			entityManager.flush();
		}	catch (Exception e) {
			// Every failure, including one in the DTO-to-entity conversion, is passed to
			// logErrorThrowFatal together with the DTO's tid and report instance id.
			LoggingHelper.logErrorThrowFatal(this.log, errorLogDTO.getTid(), 
					"Error inserting RG log message. Report Instance Id = " + errorLogDTO.getReportInstanceId() + ".", 
					e, 10);
		}
	}	
	
    /**
     * Builds the complete RGInputDTO for a stored report instance. It reads the instance and
     * revision 1, then loads every definition-level structure by the instance's report definition
     * id and sets each result on the DTO. The result is what getComponentData and the rest of the
     * generator consume; each setter is independent, so the order of the blocks matters only where
     * a later lookup reads an earlier result.
     */
    public RGInputDTO getInstanceDetails(int tid,Long reportInstanceId) throws VermilionFatalException {
		RGInputDTO rgInputDTO = new RGInputDTO(tid);
		
		UserQuery userQuery = new UserQuery(tid, entityManager);
		RgReportInstanceQuery reportInstanceQuery = new RgReportInstanceQuery(tid, entityManager);
		RgReportInstanceId rpRgReportInstanceId = new RgReportInstanceId(tid, reportInstanceId); 
		// The instance is fetched by its composite key of tid and report instance id, then
		// converted to a DTO.
		RgReportInstanceDTO rgReportInstanceDTO = RgReportInstanceDTOHelper.getRgReportInstanceDTO(reportInstanceQuery.getReference(tid,rpRgReportInstanceId));
		if (rgReportInstanceDTO!=null) {
			// The full report definition is loaded from the service here. The component preview
			// path sets a bare definition DTO instead, and the full preview path uses the
			// definition passed in by the caller.
			rgReportInstanceDTO.setReportDefinitionDTO(reportDefinitionLocal.findById(tid, rgReportInstanceDTO.getReportDefinitionId()));
			rgInputDTO.setReportDefinitionName(rgReportInstanceDTO.getReportDefinitionName());
		}
		rgInputDTO.setRgReportInstanceDTO(rgReportInstanceDTO);
		
		// The report definition id keys every definition-level lookup from here down: sections,
		// component data, styles and widgets, column mappings, data source entities, and component
		// values.
		Long reportDefinitionId = rgReportInstanceDTO.getReportDefinitionId();
		
		// The measurement unit belongs to the user who last modified the instance, not to the
		// caller. It is handed to the composite component DTO for every component.
		String userMeasurementUnit = userQuery.getReference(tid, rgReportInstanceDTO.getModifiedById()).getMeasurementUnit();		
		
		RgReportRevisionQuery reportRevisionQuery = new RgReportRevisionQuery(tid, entityManager);
		// Always revision 1 of the instance. Its content filter id is used further down to pick
		// the content sections.
		RgReportRevisionId rgReportRevisionId = new RgReportRevisionId(tid, 1L, reportInstanceId); 
		RgReportRevisionDTO rgReportRevisionDTO = RgReportRevisionDTOHelper.getRgReportRevisionDTO(reportRevisionQuery.getReference(rgReportRevisionId));
		rgInputDTO.setRgReportRevisionDTO(rgReportRevisionDTO);
		
		List<EntityValueCompositeDTO> repEntityInstAndEntityValueList = this.rgReportEntityInstServiceLocal.getRgReportEntityInstAndEntityValueDTO(tid, reportInstanceId);
		// Keyed by entity id. If two entries share an entity id, the later one in the service's
		// list replaces the earlier one.
		Map<Long, EntityValueCompositeDTO> map = new HashMap<Long, EntityValueCompositeDTO>();
		for(EntityValueCompositeDTO dto : repEntityInstAndEntityValueList) {
			map.put(dto.getEntityId(), dto);
		}
		rgInputDTO.setRgReportEntityInstAndEntityValueDTOMap(map);
		
		ReportSectionsInfoDTO reportSectionsInfoDTO = this.reportSectionLocal.findByReportDefinition(tid, reportDefinitionId);
		rgInputDTO.setReportSectionsInfoDTO(reportSectionsInfoDTO);
		
		ReportDataMappedComponentDTO reportDataMappedComponentDTO = this.reportDataLocal.findReportDefinitionComponentsData(tid, reportDefinitionId);
		// When the service returns null, the component rules map and the DST map are left unset on
		// the DTO rather than set to empty maps.
		if(reportDataMappedComponentDTO!=null){
			rgInputDTO.setReportComponentRulesDTOMap(reportDataMappedComponentDTO.getReportComponentRulesDTOMap());
			rgInputDTO.setDstDTOMap(reportDataMappedComponentDTO.getReportComponentDstMap());
		}
		
		// Delegates to the definition-id variant, which reports a fatal error when all three style
		// and widget queries return no rows.
		RgCompositeReportComponentDTO compositeReportCompDTO = this.getCompositeReportComponentDTO(tid,reportDefinitionId,userMeasurementUnit);
		rgInputDTO.setRgCompositeReportComponentDTO(compositeReportCompDTO);
		

		List<CompDstColMapDTO> compDstColMapDTOList = this.compDstColMapLocal.findByReportDefinitionId(tid, reportDefinitionId);
		// Groups the flat mapping list by component definition id and drops duplicates using
		// CompDstColMapDTO.equals. Example: for component 7 with mappings m1, m2 and a third equal
		// to m1, the map holds 7 mapped to the list [m1, m2].
		Map<Long,List<CompDstColMapDTO>> compDstColMapDTOMap = new HashMap<Long,List<CompDstColMapDTO>>();
		if(compDstColMapDTOList!=null && compDstColMapDTOList.size() > 0){
			for(CompDstColMapDTO compDstColMapDTO : compDstColMapDTOList){
				List<CompDstColMapDTO> columnMappings = compDstColMapDTOMap.get(compDstColMapDTO.getComponentDefinitionId());
				// Lazily creates each component's list the first time its id is seen, so a
				// component with no mappings has no key at all rather than an empty list.
				if (columnMappings == null) {
					columnMappings = new ArrayList<CompDstColMapDTO>();
					compDstColMapDTOMap.put(compDstColMapDTO.getComponentDefinitionId(), columnMappings);
				}
				if(columnMappings.contains(compDstColMapDTO)){
					// Do nothing as it exists
				} else {
					columnMappings.add(compDstColMapDTO);
				}
			}
		}
		rgInputDTO.setCompDstColMapDTOMap(compDstColMapDTOMap);
		
		// Content sections are chosen by the content filter on revision 1, not by the report
		// definition.
		List<ReportContentSectionDTO> reportContentSectionDTOList = this.reportContentSectionLocal.findByContentFilterId(tid, rgReportRevisionDTO.getContentFilterId());
		rgInputDTO.setReportContentSectionDTOList(reportContentSectionDTOList);
		
		// The remaining lookups are stored as the services return them, keyed by data source id or
		// component definition id as each service defines them.
		Map<Long,List<EntityDTO>> dstEntitiesMap =  this.dstServiceLocal.getDstIdAndEntitiesbyReportDefinitionId(tid,reportDefinitionId);
		rgInputDTO.setDstEntitiesMap(dstEntitiesMap);
		
		Map<Long,List<EntityValueCompositeDTO>> componentEntityKeyValuesMap =  this.componentDefinitionServiceLocal.getComponentIdsAndEntityValuesbyReportDefinitionId(tid,reportDefinitionId);
		rgInputDTO.setComponentKeyEntityValuesMap(componentEntityKeyValuesMap);
		
		Map<Long, String> componentOverrideRSTMap = this.componentDefinitionServiceLocal.getAllComponentsOverrideRSTValuesbyReportDefinition(tid,reportDefinitionId);
		rgInputDTO.setComponentOverrideRSTValuesMap(componentOverrideRSTMap);
		
		Map<Long,Map<Long, ComponentEntitiesDTO>> componentEntitiesMap =  this.componentDefinitionServiceLocal.getComponentIdsAndComponentEntitiesByReportDefinitionId(tid,reportDefinitionId);
		rgInputDTO.setComponentEntitiesMap(componentEntitiesMap);
		
		// Entity instances keyed by the service, kept alongside the entity-id map built above;
		// both come from the same report instance id.
		Map<Long,RgReportEntityInstDTO> rgReportEntityInstDTOMap = this.rgReportEntityInstServiceLocal.getRgReportEntityInstDTO(tid,reportInstanceId);
		rgInputDTO.setRgReportInstEntitiesDTOMap(rgReportEntityInstDTOMap);
		
		return rgInputDTO;
    }  
    
    
    /**
     * Merges three query results into one RgCompositeReportComponentDTO for a report definition.
     * Each query returns rows as Object arrays with a fixed column order, read by position. The
     * same definitions can appear in more than one query, so the add methods receive repeats and
     * their handling of repeats decides what ends up in the DTO.
     */
    public RgCompositeReportComponentDTO getCompositeReportComponentDTO(int tid,Long reportDefinitionId,String userMeasurementUnit) throws VermilionFatalException {
		ReportComponentQuery reportComponentQuery = new ReportComponentQuery(tid, entityManager);

		List<Object> queryResult1 = reportComponentQuery.findAllReportComponentStyleWidgetByReportDefinitionId(tid, reportDefinitionId);

		RgCompositeReportComponentDTO compositeReportCompDTO = new RgCompositeReportComponentDTO(tid);
		// columnNo is reset at the start of every row and advanced once per cast, so each cast
		// reads the next column of the query's fixed layout.
		int columnNo = 0;

		// The first query's rows have nine columns: report component, its style, its widget, the
		// widget's reference widget, the real component, its style and widget, then the underlying
		// style and widget.
		for (Object objRow : queryResult1) {
			Object [] row = (Object []) objRow;

			//reportComponentDefinition
			columnNo = 0;
			ComponentDefinition reportComponent = (ComponentDefinition) row[columnNo++];
			compositeReportCompDTO.addReportComponent(ComponentDefinitionDTOHelper.getComponentDefinitionDTO(reportComponent));

			//reportComponentStyleDefinition
			StyleDefinition reportStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(reportStyle));

			//reportComponentWidget
			Widget reportWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(reportWidget));

			//reportComponentWidgetReferenceWidget
			Widget reportComponentWidgetReferenceWidget = (Widget) row[columnNo++];
			WidgetDTO reportComponentWidgetReferenceWidgetDTO = WidgetDTOHelper.getWidgetDTO(reportComponentWidgetReferenceWidget);
			// The reference widget is stored twice: its DTO under the report component's widget
			// id, and its name under the report component's definition id.
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetDTO(reportWidget.getId().getWidgetId(), reportComponentWidgetReferenceWidgetDTO);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetName(reportComponent.getId().getComponentDefinitionId(), reportComponentWidgetReferenceWidgetDTO.getWidgetName());
			// The same unit is set again on every row, so the value is the same whether one or
			// many rows are read.
			compositeReportCompDTO.setUserMeasurementUnit(userMeasurementUnit);
			//realComponent
			ComponentDefinition realComponent = (ComponentDefinition) row[columnNo++];
			// The real component is keyed by the report component's definition id, which links
			// each report component to the definition it is based on.
			compositeReportCompDTO.addRealComponent(reportComponent.getId().getComponentDefinitionId(), ComponentDefinitionDTOHelper.getComponentDefinitionDTO(realComponent));

			//realComponentStyleDefinition
			StyleDefinition realStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(realStyle));

			//realComponentWidget
			Widget realWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(realWidget));

			//realComponentUnderlyingStyleDefinition
			StyleDefinition underlyingStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(underlyingStyle));

			//realComponentUnderlyingWidget
			Widget underlyingWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(underlyingWidget));

		}		
		
		// now get any style/widget data where using underlying style directly
		List<Object> queryResult2 = reportComponentQuery.findAllReportComponentStyleWidgetWhenUsingUnderlyingStyleDirectlyByReportDefinitionId(tid, reportDefinitionId);
		// These rows have six columns. There is no real component, real style or real widget, so
		// the underlying style and widget sit at positions 4 and 5.
		for (Object objRow : queryResult2) { 
			Object [] row = (Object []) objRow;

			//reportComponentDefinition
			columnNo = 0;
			ComponentDefinition reportComponent = (ComponentDefinition) row[columnNo++];
			compositeReportCompDTO.addReportComponent(ComponentDefinitionDTOHelper.getComponentDefinitionDTO(reportComponent));

			//reportComponentStyleDefinition
			StyleDefinition reportStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(reportStyle));

			//reportComponentWidget
			Widget reportWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(reportWidget));

			//reportComponentWidgetReferenceWidget
			Widget reportComponentWidgetReferenceWidget = (Widget) row[columnNo++];
			WidgetDTO reportComponentWidgetReferenceWidgetDTO = WidgetDTOHelper.getWidgetDTO(reportComponentWidgetReferenceWidget);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetDTO(reportWidget.getId().getWidgetId(), reportComponentWidgetReferenceWidgetDTO);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetName(reportComponent.getId().getComponentDefinitionId(), reportComponentWidgetReferenceWidgetDTO.getWidgetName());
			compositeReportCompDTO.setUserMeasurementUnit(userMeasurementUnit);
			//realComponentUnderlyingStyleDefinition
			StyleDefinition underlyingStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(underlyingStyle));

			//realComponentUnderlyingWidget
			Widget underlyingWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(underlyingWidget));

		}	

		// now get any changed style/widget data
		List<Object> queryResult3 = reportComponentQuery.findAllReportComponentChangedStyleWidgetByReportDefinitionId(tid, reportDefinitionId);
		// These rows have eight columns: the same as the first query but without the real
		// component, so the real style starts at position 4.
		for (Object objRow : queryResult3) { 
			Object [] row = (Object []) objRow;

			//reportComponentDefinition
			columnNo = 0;
			ComponentDefinition reportComponent = (ComponentDefinition) row[columnNo++];
			compositeReportCompDTO.addReportComponent(ComponentDefinitionDTOHelper.getComponentDefinitionDTO(reportComponent));

			//reportComponentStyleDefinition
			StyleDefinition reportStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(reportStyle));

			//reportComponentWidget
			Widget reportWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(reportWidget));

			//reportComponentWidgetReferenceWidget
			Widget reportComponentWidgetReferenceWidget = (Widget) row[columnNo++];
			WidgetDTO reportComponentWidgetReferenceWidgetDTO = WidgetDTOHelper.getWidgetDTO(reportComponentWidgetReferenceWidget);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetDTO(reportWidget.getId().getWidgetId(), reportComponentWidgetReferenceWidgetDTO);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetName(reportComponent.getId().getComponentDefinitionId(), reportComponentWidgetReferenceWidgetDTO.getWidgetName());
			compositeReportCompDTO.setUserMeasurementUnit(userMeasurementUnit);
			//realComponentStyleDefinition
			StyleDefinition realStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(realStyle));

			//realComponentWidget
			Widget realWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(realWidget));

			//realComponentUnderlyingStyleDefinition
			StyleDefinition underlyingStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(underlyingStyle));

			//realComponentUnderlyingWidget
			Widget underlyingWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(underlyingWidget));

		}

		// Only a definition for which all three queries return nothing is treated as fatal. One
		// non-empty result is enough to return a partly filled DTO.
		if (queryResult1.size() == 0 && queryResult2.size() == 0 && queryResult3.size() == 0) {
			LoggingHelper.logErrorThrowFatal(log, tid, "Error: Empty Report definition style widget data retrieved from database. Report definition Id = "
					+ reportDefinitionId + ".", 10);
		}

		return compositeReportCompDTO;
	}
	
    /**
     * Produces the Data model for one component. Non-blank override RST XML takes precedence and
     * is parsed directly. Otherwise the cached DGS output is fetched, when allowed, and turned
     * into data columns, warnings, sign-off state and rendering instructions. If no output is
     * obtained, an empty Data for the component id is returned.
     */
    public Data getComponentData(int tid,Long componentId, String componentName, 
						ViewDataInputListData dgsDataInput,DstDTO dstDTO,
						String outputLanguage,Long reportInstanceId,int previewNb,
						Boolean ignoreDataSignOff, Boolean errorOnNoDataFlag,
						String componentOverrrideRSTValues
	) throws  VermilionFatalException, VermilionNonFatalException{
		
		DSInstanceListData dgsOutputData = null;
		Data componentDataModel  = new Data(componentId);
		try {
			// A value that is only whitespace counts as absent, so such a component takes the DGS
			// path.
			if(componentOverrrideRSTValues!=null && componentOverrrideRSTValues.trim().length() > 0) {
				componentDataModel = this.handleComponentWithOverrideRstValues(tid,componentId,reportInstanceId,previewNb, componentOverrrideRSTValues);
			} else {
				// A custom processor's preRetrieve can veto the fetch. In that case dgsOutputData
				// stays null and the component gets an empty model.
				boolean invokeGetCachedData = this.isInvokeGetCachedData(tid,dgsDataInput,dstDTO);
				if(invokeGetCachedData){
					dgsOutputData = DgsBD.getCachedDataWrapper(tid, dgsDataInput);
					// The checksum comparison only runs for a real instance with an id above zero.
					// It may add a warning to dgsOutputData, so it must come before
					// logDSTWarnings, which reads those warnings.
					if(dgsOutputData!=null && dgsOutputData.getDSInstanceID()>0) {
						this.checkSignedDataChanges(tid, dstDTO,dgsOutputData);
					}
				}
				// Create the java representation of the component data
				if (dgsOutputData!=null) {
					// The data step must come first: it sets dataModel.dataExists, and
					// logDSTWarnings uses that flag for both the sign-off check and the no-data
					// error.
					componentDataModel = this.createObjectModelData(tid,reportInstanceId,previewNb,componentDataModel,dgsOutputData,outputLanguage);
					// Sign-off is checked only when the data source requires it and the caller has
					// not asked to ignore it.
					componentDataModel = this.logDSTWarnings(tid,reportInstanceId, previewNb, componentDataModel, componentId,componentName, dgsOutputData,Boolean.TRUE.equals(dstDTO.getSignOffRequiredFg()) && !ignoreDataSignOff,errorOnNoDataFlag);
				    componentDataModel = this.createObjectModelRenderingInstructions(tid,reportInstanceId,previewNb,componentDataModel,dgsOutputData);		// Compute rendering instructions in component data 
				}
			}
		} catch (VermilionNonFatalException nfe){
    		throw(nfe);
        } catch (Exception e) {
    		LoggingHelper.logErrorThrowFatal(this.log, tid, GetDataHelper.getLogMessagePrefix(reportInstanceId,previewNb)+"Error occured when getting component data", e, 10);
        }
		
		return(componentDataModel);
    }	

    /**
	 * Determines whether the cached DGS data should be retrieved, asking a custom external processor's
	 * preRetrieve method when the data source uses one.
	 */
	  
	private boolean isInvokeGetCachedData(int tid, ViewDataInputListData dgsDataInput,DstDTO dstDTO) throws  VermilionFatalException, VermilionNonFatalException { 
		// Short-circuit: when input equals output, or there is no processing class, the cache is
		// always read and no custom class is loaded.
		if (dstDTO.getInputEqualsOutputFg() || dstDTO.getProcessingClassName()==null) {
			return(true);
		}
		
    	// Hook for an external processor when input is not the same as output
    	Class<ICustomProcessor> procClass  = null;
    	boolean invokeGetCachedData = false;
    	
    	// The class is resolved by name through CustomClassHelper for this tid. A class that is
    	// not an ExternalProcessor skips the block below, so the method returns false and the
    	// cache is not read.
    	procClass = CustomClassHelper.getInstance(tid).loadCustomProcessorClass(dstDTO.getProcessingClassName());
		if (ExternalProcessor.class.isAssignableFrom(procClass)) {
			ExternalProcessor customProcessor = null;
			try {
				// A fresh processor instance is created on every call, through the class's
				// no-argument constructor.
				customProcessor = (ExternalProcessor)procClass.newInstance();
			} catch (Exception e) {
				LoggingHelper.logErrorThrowFatal(this.log, tid, "Couldn't initialise a custom DGS processor", 15004);
			}
			
			// The processor receives the request's parameters wrapped in a ParameterList, and one
			// string made of the DST notes, a platform line separator, and the instructions.
			ParameterList entityList = new ParameterList(tid, dgsDataInput);
			String NEW_LINE = System.getProperty("line.separator");
			String dstNotes = dstDTO.getDstNotes() + NEW_LINE + dstDTO.getInstructions();
			Class<?>[] args = new Class[] {ParameterList.class, String.class};
			int preRetrieveReturnValue = 0;
			try {
				// getDeclaredMethod finds only a method declared on the processor class itself
				// with exactly these parameter types, not one it inherits.
				Method preRetrieveMethod = procClass.getDeclaredMethod("preRetrieve", args);
				// A method that is not public or does not return int is ignored, and the return
				// value stays 0.
				if (preRetrieveMethod.getReturnType().equals(int.class) && Modifier.isPublic(preRetrieveMethod.getModifiers())) {
					Object[] methodArgs = new Object[] {entityList, dstNotes};
					// OK, we seem to have the correct method, let's invoke it
					try {
						// The returned Integer is unboxed. Any failure during the call is reported
						// as fatal.
						preRetrieveReturnValue = (Integer) preRetrieveMethod.invoke(customProcessor, methodArgs);
					} catch (Exception e) {
						LoggingHelper.logErrorThrowFatal(this.log, tid, "Couldn't invoke a method on a custom DGS processor", 10);
					}
				}
			} catch (NoSuchMethodException nsme) {
				// Nothing to do, the method has not been implemented	
			}
			
			// Zero, which is also the result when preRetrieve is missing, means read the cache.
			// Any other value means skip it. For example, a processor returning 1 leaves
			// invokeGetCachedData false.
			if(preRetrieveReturnValue == 0){
				invokeGetCachedData = true;
			}
		}
		return(invokeGetCachedData);
	}
	
	/**
	 * Converts the DGS output rows into a DSTInstanceDataSet on dataModel. Column types and names
	 * come from the RST field definitions. Each row becomes records whose columns are looked up by
	 * RST field id and formatted for the output language. The method sets dataModel.dataExists
	 * when at least one non-blank value is written.
	 */
	private Data createObjectModelData(int tid,Long reportInstanceId,int previewNb,Data dataModel,DSInstanceListData dgsOutputData,String outputLanguage) throws  VermilionFatalException, VermilionNonFatalException{
		DefineFieldsRSTListData defFldsRSTLD = null;
		DefineFieldsRSTData defFieldRSTData = null;
		ArrayList alDefFldsDefnData = new ArrayList();
		OutputFieldData  fldValueData = null;
		boolean appendColList = true;
		try {
			DSTInstanceDataSet componentDataSet = new DSTInstanceDataSet();
			dataModel.setComponentDataSet(componentDataSet);
			TreeMap hmpFieldValues = new TreeMap();   
			// getOrderedDataRowValues is cast to TreeMap and iterated in its key order, so records
			// are added in the order of their DSRowProperty keys.
			hmpFieldValues = (TreeMap)dgsOutputData.getOrderedDataRowValues();  
			ViewCompListData rowFieldValuesLD = null;
			
			Set setOfRowProps=hmpFieldValues.entrySet();
		    Iterator itrRowProps=setOfRowProps.iterator();
		    // iNumOfFldVals starts as the metadata size and is declared outside the row loop.
		    // Padding below raises it, and later rows see the raised value; once it reaches
		    // fieldsSize, the padding block is skipped for the remaining rows.
		    int iNumOfFldVals = 0;
		    
		    if (dgsOutputData.getMetaData() != null) {
		    	iNumOfFldVals = dgsOutputData.getMetaData().getSize();
		    }
		    
		    while(itrRowProps.hasNext()){
		    	Map.Entry meRowProperty=(Map.Entry)itrRowProps.next();
		    	DSRowProperty rowProp = (DSRowProperty)meRowProperty.getKey();
		    	// The row's sequence number becomes the record number of every ComponentDataRecord
		    	// built for this row.
		    	int iRecNum = rowProp.getSeqNum();
		    	defFldsRSTLD = dgsOutputData.getRstFieldsLD();
		    	alDefFldsDefnData = defFldsRSTLD.getDefineFields();
		    	int fieldsSize =  alDefFldsDefnData.size();
		    	rowFieldValuesLD = dgsOutputData.getFieldValuesOf(rowProp);
		    	
		    	
		    //Field values may be missing or in a different order than the RST field metadata;
		    //insert empty values so each value ends up in the correct column of the data record
		    	if(rowFieldValuesLD!=null && iNumOfFldVals < fieldsSize && dgsOutputData.getSnapshotFlag() == 1) { 
		    		// Only snapshot data with fewer values than defined fields is padded. Example:
		    		// fields A, B, C with row values A, C and a count of 2. At jj=1 the value name
		    		// C differs from B, so an empty B is inserted at 1 and the count becomes 3. At
		    		// jj=2 the value is now C, which matches.
		    		for(int jj = 0; jj < fieldsSize; jj++ ){
		    			defFieldRSTData = (DefineFieldsRSTData)alDefFldsDefnData.get(jj);
		    			String sMetaFldName = defFieldRSTData.getPreferredName();
		    			// Positions at or past the current count have no value, so an empty value
		    			// named after the field is appended to the end.
		    			if(jj >= iNumOfFldVals) {
		    				//NB not the order issue if col is at end of dataset
		    				fldValueData = new OutputFieldData();
				    		fldValueData.setCompName(sMetaFldName);
		    				rowFieldValuesLD.add(fldValueData);
		    				iNumOfFldVals++;
		    			} else {
		    				//check the order of the cols
		    				fldValueData = (OutputFieldData)rowFieldValuesLD.getCompAt(jj);
		    				String sValueFldName = fldValueData.getCompName(); 
		    			    // The value at this position is compared by preferred name. On a
		    			    // mismatch an empty value is inserted in front of it, which shifts the
		    			    // remaining values one place to the right.
		    			    if (!sValueFldName.equals(sMetaFldName)){
				    			fldValueData = new OutputFieldData();
					    		fldValueData.setCompName(sMetaFldName);
					    		rowFieldValuesLD.addAt(jj, fldValueData);
					    		iNumOfFldVals++;
		    			    }
		    			}
		    		}
		    	}
		    	// After any padding, the value count must equal the number of defined fields.
		    	// Otherwise the mismatch is fatal and no records are built.
		    	if(iNumOfFldVals!=fieldsSize) {
		    		LoggingHelper.logErrorThrowFatal(this.log, tid, GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+"Error in ReportGenerationBean.createDataObjectModel(): Mismatch of field values and number of fields defined", 10);
		    	}
		    	// Column types and names are added once, from the first row that reaches here.
		    	// Later rows reuse the same column list.
		    	if(appendColList) {
		    		for(int i=0; i< fieldsSize;i++){
		    			defFieldRSTData = (DefineFieldsRSTData)alDefFldsDefnData.get(i);
		    			String fieldDataType = defFieldRSTData.getFieldDatatype();
		    			// A field with no datatype is typed as "string" in the column list.
		    			if(fieldDataType == null || fieldDataType.length() <= 0){
		    				componentDataSet.addDataColumnType("string");
		    			} else {
		    				componentDataSet.addDataColumnType(fieldDataType);
		    			}
		    			componentDataSet.addDataColumnName(defFieldRSTData.getColumnName());
		    			appendColList = false;
		    		}
		    	}
				// Fetched again so the record loop sees the padded list.
				rowFieldValuesLD = dgsOutputData.getFieldValuesOf(rowProp);

				if(rowFieldValuesLD!=null) {
					// The counter advances by fieldsSize and then by one more. With three fields
					// and three values, iRow goes from 0 to 4, so the loop body runs once and each
					// row property gives one record.
					for(int iRow = 0; iRow < iNumOfFldVals; iRow+=fieldsSize, iRow++) {//i.e. increase by number of fields, and row at same time
						ComponentDataRecord componentDataRecord = new ComponentDataRecord(iRecNum);
						componentDataSet.addDataRecord(componentDataRecord);
						for(int iFld=0; iFld < fieldsSize;iFld++){
							// Positions beyond the row's value count get an empty column, so every
							// record still has fieldsSize columns.
							if(iFld < rowFieldValuesLD.getSize()){
							    defFieldRSTData = (DefineFieldsRSTData)alDefFldsDefnData.get(iFld);
							    // Values are looked up by RST field id, not by position, so their
							    // order in the row does not decide which column they land in.
							    fldValueData = (OutputFieldData)rowFieldValuesLD.getComponent(defFieldRSTData.getRSTFieldID());
							    // Null or blank values become empty columns and do not set
							    // dataExists. A row made only of blanks therefore counts as no
							    // data.
							    if(fldValueData!=null && fldValueData.getValue()!=null && fldValueData.getValue().trim().length()>0) {
							    	// Datatypes are matched case-insensitively. Numeric types keep
							    	// the raw value as the original and store a copy formatted for
							    	// the language, using the field's display format.
							    	if("decimal".equalsIgnoreCase(defFieldRSTData.getFieldDatatype()) || "integer".equalsIgnoreCase(defFieldRSTData.getFieldDatatype())){
							            ComponentDataColumn componentDataColumn = new ComponentDataColumn();
							            componentDataColumn.setOriginalValue(fldValueData.getValue());
							            componentDataColumn.setFormattedValue(MultilingualDateDecimalFormat.decimalConversion(tid,false, fldValueData.getValue(), outputLanguage, defFieldRSTData.getDisplayFormat()));
							            componentDataRecord.addDataColumn(componentDataColumn);
							            dataModel.dataExists = true;
							    	} else if("datetime".equalsIgnoreCase(defFieldRSTData.getFieldDatatype())){
							    		ComponentDataColumn componentDataColumn = new ComponentDataColumn();
							    		componentDataColumn.setOriginalValue(fldValueData.getValue());
							    		componentDataColumn.setFormattedValue(MultilingualDateDecimalFormat.dateTimeConversion(tid,false, fldValueData.getValue(), outputLanguage, defFieldRSTData.getDisplayFormat()));
							    		componentDataRecord.addDataColumn(componentDataColumn);
							    		dataModel.dataExists = true;
							    	} else {
							            ComponentDataColumn componentDataColumn = new ComponentDataColumn();
							            componentDataColumn.setFormattedValue(fldValueData.getValue());
							            componentDataRecord.addDataColumn(componentDataColumn);
							            dataModel.dataExists = true;
							    	}
							    } else {
						            ComponentDataColumn componentDataColumn = new ComponentDataColumn();
						            componentDataColumn.setFormattedValue("");
						            componentDataRecord.addDataColumn(componentDataColumn);
							    }
								
							} else {
					            ComponentDataColumn componentDataColumn = new ComponentDataColumn();
					            componentDataColumn.setFormattedValue("");
					            componentDataRecord.addDataColumn(componentDataColumn);
							}
						}
					}
				}
		    }
		} catch (Exception e) {
			// Any failure, including the field count mismatch raised above, is reported as fatal
			// with the instance and preview prefix.
			LoggingHelper.logErrorThrowFatal(this.log, tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+ "Exception occured in ReportGenerationBean.createObjectModelData()", e, 10);
		}
		
		return(dataModel);
    }
	/**
	 * Parses the rendering instructions of the DGS output into dataModel.Renderinginstructions. A
	 * Renderinginstructions object acts as the SAX content handler, so it is filled while the
	 * parser runs. When the count is zero the field is left as it was and no parser is created.
	 */
	private Data createObjectModelRenderingInstructions(int tid,Long reportInstanceId, int previewNb, Data dataModel, DSInstanceListData dgsOutputData ) throws VermilionFatalException {
		try {
			// Process any rendering instructions if there are any
			int renderingInstructionsCount =  dgsOutputData.getRenderingInstructionCount();
			if (log.isDebugEnabled()) {
				LoggingHelper.logDebug(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+"Number Of RenderingInstructions = "+renderingInstructionsCount);
			}

			if (renderingInstructionsCount > 0) {
				// A new SAX parser is built on each call rather than shared, so concurrent bean
				// calls do not use the same reader.
				SAXParserFactory parserFactory = SAXParserFactory.newInstance();
				SAXParser parser = parserFactory.newSAXParser();
				XMLReader xmlReader = parser.getXMLReader();
				
				// The handler gets the reader in its constructor and is also registered as its
				// content handler. Both must refer to the same reader before parse is called.
				dataModel.Renderinginstructions = new Renderinginstructions(xmlReader);
				xmlReader.setContentHandler(dataModel.Renderinginstructions);
				StringBuilder sb = new StringBuilder();
				// The fragments are wrapped in one RenderingInstructions root element, so several
				// instructions parse as a single well-formed document. For example, two fragments
				// become one root with two children.
				sb.append("<RenderingInstructions>");
				for (int i = 0; i < renderingInstructionsCount; i++) {
					RenderingInstruction renderingInstruction = dgsOutputData.getRenderingInstruction(i);
					String renderingInstructionXML = renderingInstruction.getInstructionXML();
					if(log.isDebugEnabled()){
						LoggingHelper.logDebug(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+"Rendering Instruction : " + i + " xml=" + renderingInstructionXML);
					}
					sb.append(renderingInstructionXML);
				}
				sb.append("</RenderingInstructions>");
				// Parsing happens only after every fragment has been appended, so a malformed
				// fragment fails the whole parse and is reported as fatal.
				xmlReader.parse(new InputSource(new StringReader(sb.toString())));
			}
		} catch (Exception e) {
			LoggingHelper.logErrorThrowFatal(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+"Error occured when parsing rendering instructions", e, 10);
		}
		return(dataModel);
	}
	
	/**
	 * This method writes the warning and caution messages of the output data to the log table
	 * and to the data model, and checks the sign-off status of the data.
	 * @param outputData
	 */
	public Data logDSTWarnings(int tid,Long reportInstanceId, int previewNb, Data dataModel, Long componentId,String componentName,DSInstanceListData outputData,Boolean signOffReq,Boolean errorOnNoDataFlag) {
		ViewDataStatusDAO viewDataStatusDAO = null;
		Connection conn = null;

		try {
			// Any warning at all sets warnings to 1, whatever each warning's behaviour is.
			int warningMessagesCount = outputData.getWarningMessageCount();
			if(log.isDebugEnabled()){
				LoggingHelper.logDebug(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+"Number Of Warning Messages = "+warningMessagesCount);
			}
			if(warningMessagesCount > 0) {
				dataModel.warnings = 1;
			}
			
			int cautionMessagesCount = outputData.getCautionMessageCount();
			if(log.isDebugEnabled()){
				LoggingHelper.logDebug(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+"Number Of Caution Messages = "+cautionMessagesCount);
			}
	
			// The component name in brackets is appended to every database log row, so rows from
			// different components can be told apart.
			String componentNameTxt = " ["+componentName+"]";
			for(int i=0;i<warningMessagesCount;i++){
				WarningMessage warningMessage = outputData.getWarningMessage(i);
				String warningsMessageText = warningMessage.getMessageText();
				int warningsMessageBehaviour = (warningMessage.getMessageBehaviour());
				/**
				 *	Distribution Behaviour.
				 *	0 = log to database, including in Data Warnings for Renderer;
				 *	1 = database only;
				 *  2 = Data Warning for Renderer only
				 */
				if ((warningsMessageBehaviour == 0) || (warningsMessageBehaviour == 1)){// Log To Database
					if(log.isDebugEnabled()){
						LoggingHelper.logDebug(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+" Writing warning to the database. Warning number : " + i + " Code="+warningMessage.getMessageCode()+" Behaviour="+warningsMessageBehaviour+" Text="+warningsMessageText);
					}
					this.createLogMessage(RGLogHelper.createReportLogErrorDTO(tid, reportInstanceId, warningsMessageText+componentNameTxt));
				} 
				if ((warningsMessageBehaviour == 0) || (warningsMessageBehaviour == 2)){// Log To Renderer
					if(log.isDebugEnabled()){
						LoggingHelper.logDebug(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+" Writing warning to the xml data object model. Warning number : " + i + " Code="+warningMessage.getMessageCode()+" Behaviour="+warningsMessageBehaviour+" Text="+warningsMessageText);
					}
					// The Error list is created lazily, sized to the warning count, and shared
					// with the sign-off and no-data messages added further down.
					if (dataModel.Error == null) {
						dataModel.Error =  new ArrayList(warningMessagesCount);
				    }
					dataModel.Error.add(warningsMessageText);
				}
				
			}
	
			// Cautions have no behaviour code. Every caution is written to the log table, added to
			// the Caution list, and logged as a server warning with its code and group.
			for(int i=0;i<cautionMessagesCount;i++){
				CautionMessage cautionMessage = outputData.getCautionMessage(i);
				int cautionMessageCode = cautionMessage.getMessageCode();
				String cautionMessageGroup = cautionMessage.getMessageGroup();
				String cautionMessageText = cautionMessage.getMessageText();
				if(log.isDebugEnabled()){
					LoggingHelper.logDebug(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+" Writing caution to the database. Caution number : " + i + " Code="+cautionMessage.getMessageCode()+" Text="+cautionMessageText);
				}
				// Each log row goes through createLogMessage, so one failed insert throws and ends
				// the loop in the catch block below.
				this.createLogMessage(RGLogHelper.createReportLogErrorDTO(tid, reportInstanceId, cautionMessageText+componentNameTxt));
				// No distribution behaviour - Log To Database And Renderer 
				if(log.isDebugEnabled()){
					LoggingHelper.logDebug(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+" Writing caution to the xml data object model. Caution number : " + i + " Code="+cautionMessage.getMessageCode()+" Text="+cautionMessageText);
				}
				if(dataModel.Caution==null) {
					dataModel.Caution = new ArrayList(cautionMessagesCount);
				}
				dataModel.Caution.add(cautionMessageText);
				String cautionText = "Caution Code :" + cautionMessageCode + " Group : "+cautionMessageGroup + " Text : "+cautionMessageText;
				LoggingHelper.logWarning(this.log, tid, cautionText);
			}
	
			// Sign-off is checked only for data that exists. A component with no values skips the
			// database lookup entirely.
			if(signOffReq && dataModel.dataExists){
					conn = this.getConnection();
					viewDataStatusDAO = new ViewDataStatusDAO(conn);
					// The status rows are looked up by the DS instance id, converted to a string.
					DSStatusListData viewStatusLD=viewDataStatusDAO.findByCriteria(tid,Integer.toString(outputData.getDSInstanceID()));
					
					HashMap hmDataStatus = viewStatusLD.getDSStatus();
					
					// The status map's keys are turned into strings and parsed as integers. A key
					// that is not an integer throws and ends up in the catch block below.
					Set stDataStatus = hmDataStatus.keySet();
					
					// the latest status has the highest key
					Iterator itKey=stDataStatus.iterator();
					// Finds the largest key. With keys "1", "4" and "2", MaxKey becomes 4 and the
					// status is read with get("4"). An empty map leaves MaxKey at 0 and looks up
					// "0".
					int MaxKey = 0;
					while (itKey.hasNext()){
						int NextKey = Integer.parseInt(itKey.next().toString());
						if (MaxKey < NextKey){
							MaxKey = NextKey;
						}
					}
					DSStatusData dsStatus=(DSStatusData)hmDataStatus.get(Integer.toString(MaxKey));
					if(log.isDebugEnabled()){
					   LoggingHelper.logDebug(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+"Data Status is "+dsStatus.getStatusDesc());
					}
			
					// Only status "A", in any case, counts as signed off. Any other status adds
					// the message to the model, writes a log row, and sets errorFlag.
					if(!"A".equalsIgnoreCase(dsStatus.getStatus())) {
						if (dataModel.Error == null) {
							dataModel.Error = new ArrayList();
					    }
						dataModel.Error.add("Data not signed off.");
						this.createLogMessage(RGLogHelper.createReportLogErrorDTO(tid, reportInstanceId, "Data not signed off. "+componentNameTxt));
						dataModel.errorFlag = true;
					} else {
						dataModel.errorFlag = false;
					}
			 }
			// This runs after the sign-off check: errorFlag is set true when no data exists, kept
			// from the sign-off check when one ran, and false otherwise. The message and log row
			// are added only when errorOnNoDataFlag is set.
			if(!dataModel.dataExists) {
				 if(errorOnNoDataFlag){
					if (dataModel.Error == null) {
						dataModel.Error = new ArrayList();
				    }
					dataModel.Error.add("Data doesn't exist.");
					this.createLogMessage(RGLogHelper.createReportLogErrorDTO(tid, reportInstanceId, "Data doesn't exist. "+componentNameTxt+" [comp id "+componentId+"]"));
			     }
				 dataModel.errorFlag = true;
			} else if (!signOffReq) {
				dataModel.errorFlag = false;
			}
			
		} catch (Exception e) {
			// Sign-off could not be confirmed, so existing data is flagged as an error.
			if (Boolean.TRUE.equals(signOffReq) && dataModel.dataExists) {
				dataModel.errorFlag = true;
			}
			// Errors here are logged but not thrown, so the partly updated model is still returned
			// to getComponentData.
			LoggingHelper.logError(this.log,tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+ "Exception occured in ReportGenerationBean.logDSTWarnings()", e);
		} finally {
			// The connection opened for the sign-off lookup is closed whether or not the lookup
			// succeeded. When it was never opened, conn is null and closeConnection does nothing.
			this.closeConnection(conn);
		}
		return dataModel;
	}	
	
	
	/*******************************************************************************************************************************************
	 ******************************* **************BEGIN:- Instant Preview *************************************************
	 *******************************************************************************************************************************************/	
	
	
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
    public RgReportInstanceDTO processStyleInstantPreviewInfo(InstantPreviewDTO instantPreviewDTO) throws VermilionFatalException{
    	// Persists a style instant preview in its own transaction: the instance first, because its
    	// generated id is then stamped on the revision and the XML row. The instance DTO is
    	// returned for the caller to use.
    	RgReportInstanceDTO rgReportInstanceDTO = instantPreviewDTO.getRgReportInstanceDTO();
    	long reportInstanceId = this.rgReportInstanceServiceLocal.create(rgReportInstanceDTO);
    	
    	RgReportRevisionDTO rgReportRevisionDTO = instantPreviewDTO.getRgReportRevisionDTO();
    	rgReportRevisionDTO.setReportInstanceId(reportInstanceId);
    	// The revision status is set to "3.4" for this path. The component preview path leaves the
    	// status as the client sent it.
    	rgReportRevisionDTO.setReportStatus("3.4");
    	this.rgReportRevisionServiceLocal.create(rgReportRevisionDTO);
    	
		RgReportXMLDTO rgReportXMLDTO = instantPreviewDTO.getRgReportXMLDTO();
		rgReportXMLDTO.setReportInstanceId(reportInstanceId);
		// set and clone the report data and properties blobs
		byte [] reportPropertiesBlob = rgReportXMLDTO.getReportPropertiesBlob();
		// Each blob is cloned into its trans field, so the two fields never refer to the same byte
		// array. A null blob leaves its trans field unset.
		if (reportPropertiesBlob != null) {
			rgReportXMLDTO.setReportPropertiesTransBlob(reportPropertiesBlob.clone());
		}
		byte [] reportDataBlob = rgReportXMLDTO.getReportDataBlob();
		if (reportDataBlob != null) {
			rgReportXMLDTO.setReportDataTransBlob(reportDataBlob.clone());
		}
		// The XML row is created last, after the ids and trans blobs are set on its DTO.
		this.rgReportXMLServiceLocal.create(rgReportXMLDTO);
		
	 return rgReportInstanceDTO;
    }
    
	/*******************************************************************************************************************************************
	 ******************************* **************END:- Instant Preview *************************************************
	 *******************************************************************************************************************************************/
    /*******************************************************************************************************************************************
	 ******************************* **************BEGIN:- Component Instant Preview *************************************************
	 *******************************************************************************************************************************************/    
    
    
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRES_NEW)
	public RgReportInstanceDTO processComponentInstantPreviewInfo(ComponentInstantPreviewDTO componentInstantPreviewDTO) throws VermilionFatalException, VermilionNonFatalException {
    	// The same sequence as the style preview, except that the revision status is left as sent.
    	// The client's entity values are also stored against the new instance.
    	RgReportInstanceDTO rgReportInstanceDTO = componentInstantPreviewDTO.getRgReportInstanceDTO();
    	long reportInstanceId = this.rgReportInstanceServiceLocal.create(rgReportInstanceDTO);
    	
    	RgReportRevisionDTO rgReportRevisionDTO = componentInstantPreviewDTO.getRgReportRevisionDTO();
    	rgReportRevisionDTO.setReportInstanceId(reportInstanceId);
    	this.rgReportRevisionServiceLocal.create(rgReportRevisionDTO);

		RgReportXMLDTO rgReportXMLDTO = componentInstantPreviewDTO.getRgReportXMLDTO();
		rgReportXMLDTO.setReportInstanceId(reportInstanceId);
		
		// set and clone the report data and properties blobs
		byte [] reportPropertiesBlob = rgReportXMLDTO.getReportPropertiesBlob();
		if (reportPropertiesBlob != null) {
			rgReportXMLDTO.setReportPropertiesTransBlob(reportPropertiesBlob.clone());
		}
		byte [] reportDataBlob = rgReportXMLDTO.getReportDataBlob();
		if (reportDataBlob != null) {
			rgReportXMLDTO.setReportDataTransBlob(reportDataBlob.clone());
		}
		this.rgReportXMLServiceLocal.create(rgReportXMLDTO);
		
		List<ClientRgReportEntityInstDTO> clientRgReportEntityInstDTOList = componentInstantPreviewDTO.getClientRgReportEntityInstDTOList();
		// A null or empty list creates no entity instance rows. Null entries inside the list are
		// skipped.
		if(clientRgReportEntityInstDTOList!=null && clientRgReportEntityInstDTOList.size() > 0) {
			List<RgReportEntityInstDTO> rgReportEntityInstDTOList = new ArrayList<RgReportEntityInstDTO>();
			for(ClientRgReportEntityInstDTO clientRgReportEntityInstDTO : clientRgReportEntityInstDTOList){
				if(clientRgReportEntityInstDTO!=null) {
				    // Each client entry is bound to the new instance id before it is stored.
				    clientRgReportEntityInstDTO.setReportInstanceId(reportInstanceId);
					long entityRowId = clientRgReportEntityInstDTO.getEntityRowId();
					// typed-in entity values have no row yet
					if(entityRowId == -1L || entityRowId == 0L){
						// A row id of -1 or 0 marks a typed-in value. It is sent to
						// processTypedInEntityValue, and the row id that call returns replaces the
						// marker before the entry is stored.
						EntityFieldKeyValueDTO entityFieldKeyValueDTO = new EntityFieldKeyValueDTO(clientRgReportEntityInstDTO.getTid());
						entityFieldKeyValueDTO.setEntityId(clientRgReportEntityInstDTO.getEntityId());
						entityFieldKeyValueDTO.setEntityRowId(entityRowId);
						entityFieldKeyValueDTO.setValueUn(clientRgReportEntityInstDTO.getEntityValue());
						entityFieldKeyValueDTO.setModifiedById(clientRgReportEntityInstDTO.getModifiedById());
						entityRowId = this.entityFieldServiceLocal.processTypedInEntityValue(entityFieldKeyValueDTO);
						clientRgReportEntityInstDTO.setEntityRowId(entityRowId);
					}					
					((List) rgReportEntityInstDTOList).add(clientRgReportEntityInstDTO);
				}
			}
			// All entries are created in one call, after every typed-in value has its row id.
			this.rgReportEntityInstServiceLocal.create(rgReportEntityInstDTOList);
		}
		
	 return rgReportInstanceDTO;
    }
    
    /**
     * Builds an RGInputDTO for previewing a single component without a stored report definition.
     * It reuses the stored instance and revision, but fills sections, rules, components and
     * mappings from the preview DTO. Every component-keyed map uses the preview's component id,
     * and the data source is looked up directly from its id.
     */
    @Override
    public RGInputDTO getComponentInstantPreviewDetails(Long reportInstanceId,ComponentInstantPreviewDTO componentInstantPreviewDTO) throws VermilionFatalException {
    	int tid = componentInstantPreviewDTO.getTid();
    	Long componentId = componentInstantPreviewDTO.getComponentId();
    	Long dataSourceId = componentInstantPreviewDTO.getDataSourceId();
		RGInputDTO rgInputDTO = new RGInputDTO(tid);
		
		UserQuery userQuery = new UserQuery(tid, entityManager);
		RgReportInstanceQuery reportInstanceQuery = new RgReportInstanceQuery(tid, entityManager);
		RgReportInstanceId rpRgReportInstanceId = new RgReportInstanceId(tid, reportInstanceId); 
		RgReportInstanceDTO rgReportInstanceDTO = RgReportInstanceDTOHelper.getRgReportInstanceDTO(reportInstanceQuery.getReference(tid,rpRgReportInstanceId));
		if (rgReportInstanceDTO!=null) {
			rgInputDTO.setReportDefinitionName(rgReportInstanceDTO.getReportDefinitionName());
			// A minimal definition DTO replaces the stored definition, with auto-localise and
			// auto-translate both turned off.
			ReportDefinitionDTO reportDefinitionDTO = new ReportDefinitionDTO();
			reportDefinitionDTO.setReportDefinitionId(rgReportInstanceDTO.getReportDefinitionId());
			reportDefinitionDTO.setAutoLocaliseFlag(false);
			reportDefinitionDTO.setAutoTranslateFlag(false);
			rgReportInstanceDTO.setReportDefinitionDTO(reportDefinitionDTO);
		}
		rgInputDTO.setRgReportInstanceDTO(rgReportInstanceDTO);
		
		
		String userMeasurementUnit = userQuery.getReference(tid, rgReportInstanceDTO.getModifiedById()).getMeasurementUnit();		
		
		RgReportRevisionQuery reportRevisionQuery = new RgReportRevisionQuery(tid, entityManager);
		RgReportRevisionId rgReportRevisionId = new RgReportRevisionId(tid, 1L, reportInstanceId); 
		RgReportRevisionDTO rgReportRevisionDTO = RgReportRevisionDTOHelper.getRgReportRevisionDTO(reportRevisionQuery.getReference(rgReportRevisionId));
		rgInputDTO.setRgReportRevisionDTO(rgReportRevisionDTO);
		
		List<EntityValueCompositeDTO> repEntityInstAndEntityValueList = this.rgReportEntityInstServiceLocal.getRgReportEntityInstAndEntityValueDTO(tid, reportInstanceId);
		Map<Long, EntityValueCompositeDTO> map = new HashMap<Long, EntityValueCompositeDTO>();
		for(EntityValueCompositeDTO dto : repEntityInstAndEntityValueList) {
			map.put(dto.getEntityId(), dto);
		}
		rgInputDTO.setRgReportEntityInstAndEntityValueDTOMap(map);
		
		// Empty section and component rules give the generator structures to read without any
		// section or component rule data.
		ReportSectionsInfoDTO reportSectionsInfoDTO = new ReportSectionsInfoDTO(tid);
		reportSectionsInfoDTO.setReportPropertiesReportSectionDTO(new ReportSectionDTO());
		reportSectionsInfoDTO.setReportSectionRulesDTOMap(new HashMap<Long, ReportSectionRulesDTO>(0));
		rgInputDTO.setReportSectionsInfoDTO(reportSectionsInfoDTO);
		
		rgInputDTO.setReportComponentRulesDTOMap(new HashMap<Long, ReportComponentRulesDTO>(0));
		
		// The DST is read straight from entityManager by tid and data source id, and registered
		// under the component id, since only that component is rendered.
		DstId dstId = new DstId(tid, dataSourceId);
		Dst dst = entityManager.find(Dst.class, dstId);
		
		Map<Long, DstDTO> dstDTOMap = new HashMap<Long, DstDTO>(0);
		dstDTOMap.put(componentId, ReportDataDTOHelper.getReportDataSourceDTO(dst));
		rgInputDTO.setDstDTOMap(dstDTOMap);
		
		RgCompositeReportComponentDTO compositeReportCompDTO = new RgCompositeReportComponentDTO(tid);
		
		// The composite holds just a bare component DTO with the preview's language code. No
		// styles or widgets are loaded, unlike getCompositeReportComponentDTO.
		ComponentDefinitionDTO componentDefinitionDTO = new ComponentDefinitionDTO(tid, componentId);
		componentDefinitionDTO.setLanguageCode(componentInstantPreviewDTO.getComponentLanguageCode());
		compositeReportCompDTO.addReportComponent(componentDefinitionDTO);
		compositeReportCompDTO.setUserMeasurementUnit(userMeasurementUnit);
		rgInputDTO.setRgCompositeReportComponentDTO(compositeReportCompDTO);
		
		RstFieldDefinitionId rstFieldDefinitionId = null;
		RstFieldDefinition rstFieldDefinition = null;
		RstFieldDefinitionDTO rstFieldDefinitionDTO = null;
		Map<Long,List<CompDstColMapDTO>> compDstColMapDTOMap = new HashMap<Long,List<CompDstColMapDTO>>();
		List<CompDstColMapDTO> compDstColMapDTOList = componentInstantPreviewDTO.getCompDstColMapDTOList();
		if(compDstColMapDTOList!=null && compDstColMapDTOList.size() > 0){
			for(CompDstColMapDTO compDstColMapDTO : compDstColMapDTOList){
				// Each mapping is given its RST field definition, found by tid and RST field id.
				// Null entries are skipped but stay in the list stored under the component id.
				if(compDstColMapDTO!=null){
					rstFieldDefinitionId = new RstFieldDefinitionId();
					rstFieldDefinitionId.setTid(tid);
					rstFieldDefinitionId.setRstFieldId(compDstColMapDTO.getRstFieldId());
					rstFieldDefinition = entityManager.find(RstFieldDefinition.class,rstFieldDefinitionId);
					rstFieldDefinitionDTO = RstFieldDefinitionDTOHelper.getRstFieldDefinitionDTO(rstFieldDefinition);
					compDstColMapDTO.setRstFieldDefinitionDTO(rstFieldDefinitionDTO);
				}
			}
			compDstColMapDTOMap.put(componentId, compDstColMapDTOList);
		}
		rgInputDTO.setCompDstColMapDTOMap(compDstColMapDTOMap);
		
		List<ReportContentSectionDTO> reportContentSectionDTOList = this.reportContentSectionLocal.findByContentFilterId(tid, rgReportRevisionDTO.getContentFilterId());
		rgInputDTO.setReportContentSectionDTOList(reportContentSectionDTOList);
		
		// The entities of the single data source are stored under the data source id.
		List<EntityDTO> entityDTOList = this.dstServiceLocal.getEntities(tid, dataSourceId);
		Map<Long,List<EntityDTO>> dstEntitiesMap =  new HashMap<Long,List<EntityDTO>>();
		dstEntitiesMap.put(dataSourceId, entityDTOList);
		rgInputDTO.setDstEntitiesMap(dstEntitiesMap);
		
		// An empty map, so the component has no key entity values in a preview.
		Map<Long,List<EntityValueCompositeDTO>> componentEntityKeyValuesMap =  new HashMap<Long,List<EntityValueCompositeDTO>>();
		rgInputDTO.setComponentKeyEntityValuesMap(componentEntityKeyValuesMap);
		
		Map<Long, String> componentOverrideRSTMap = new HashMap<Long, String>();
		// The preview's override result set goes under the component id. When it is non-blank,
		// getComponentData takes the override XML path instead of reading DGS data.
		componentOverrideRSTMap.put(componentId,componentInstantPreviewDTO.getOverrideRSTResultSetValues());
		rgInputDTO.setComponentOverrideRSTValuesMap(componentOverrideRSTMap);
		
		Map<Long,Map<Long, ComponentEntitiesDTO>> componentEntitiesMap =  new HashMap<Long,Map<Long, ComponentEntitiesDTO>>();
		rgInputDTO.setComponentEntitiesMap(componentEntitiesMap);
		
		Map<Long,RgReportEntityInstDTO> rgReportEntityInstDTOMap = this.rgReportEntityInstServiceLocal.getRgReportEntityInstDTO(tid,reportInstanceId);
		rgInputDTO.setRgReportInstEntitiesDTOMap(rgReportEntityInstDTOMap);

		return rgInputDTO;
    }
    
	/*******************************************************************************************************************************************
	 ******************************* **************END:- Component Instant Preview *************************************************
	 *******************************************************************************************************************************************/
    
    /*******************************************************************************************************************************************
	 ******************************* **************BEGIN:- Full Pipeline Report Preview *************************************************
	 *******************************************************************************************************************************************/    
    
    public void processReportPreview(int tid,ReportPreviewInfoDTO reportPreviewInfoDTO) throws VermilionFatalException {
		// Builds the preview input from the caller's in-memory definition and rules, then posts it
		// on the request queue. Nothing is written to the database here; the instance and revision
		// 1 must already exist.
		RGInputDTO rgInputDTO = this.getReportPreviewInstanceDetails(tid, reportPreviewInfoDTO);
		long reportInstanceId = reportPreviewInfoDTO.getReportInstanceId();
		RgReportInstanceDTO rgReportInstanceDTO  = rgInputDTO.getRgReportInstanceDTO();
		RgReportRevisionDTO rgReportRevisionDTO = rgInputDTO.getRgReportRevisionDTO();
		
		JMSReportInstanceDTO jmsReportInstanceDTO = new JMSReportInstanceDTO(rgReportInstanceDTO.getTid());
		jmsReportInstanceDTO.setReportInstanceId(reportInstanceId);
		jmsReportInstanceDTO.setPreviewReportNb(rgReportInstanceDTO.getPreviewReportNb());
		jmsReportInstanceDTO.setPriorityNb(rgReportRevisionDTO.getPriorityNb());
		jmsReportInstanceDTO.setOutputFormatCd(rgReportRevisionDTO.getOutputFormatCd());
		jmsReportInstanceDTO.setStartDate(rgReportRevisionDTO.getStartDate());
		jmsReportInstanceDTO.setOutputLangCd(rgReportRevisionDTO.getOutputLangCd());
		// The instant preview flag and the whole RGInputDTO travel in the message alongside the
		// scheduling fields copied from the instance and revision.
		jmsReportInstanceDTO.setInstantPreview(true);
		
		jmsReportInstanceDTO.setRgInputDTO(rgInputDTO);
		this.postReporPreviewMessageToQueue(jmsReportInstanceDTO);
    }
    
	/**
	 * Compares the stored checksum of a DS instance with one computed from the data now held, and
	 * adds a warning to dsInstanceLD when they differ. The added warning is later written out by
	 * logDSTWarnings along with the other warnings.
	 */
	private void checkSignedDataChanges(int tid, DstDTO dstDTO,DSInstanceListData dsInstanceLD) throws VermilionFatalException, VermilionNonFatalException {
		String storedChecksum = DgsBD.getDataChecksum(tid,dsInstanceLD.getDSInstanceID());
		// The checksum must be computed before getDataChecksum is read in the condition below.
		dsInstanceLD.calculateDataChecksum();
		// No warning is added when sign-off is explicitly not required, when no checksum was
		// stored, or when the two checksums match. A null sign-off flag does not take this exit.
		if((dstDTO.getSignOffRequiredFg() != null && dstDTO.getSignOffRequiredFg() == false) || storedChecksum == null || storedChecksum.equals(dsInstanceLD.getDataChecksum())) {
			// The checksum is the same
			return;
		}
		
		// The checksum is different, add a warning depending on the status

		DSStatusListData dsStatusLD = DgsBD.getStatusList(tid, String.valueOf(dsInstanceLD.getDSInstanceID()));
        
        // Message texts come from the ApplicationResources bundle in the server's default locale,
        // not in the report's output language.
        ResourceBundle bundle = ResourceBundle.getBundle("ApplicationResources",Locale.getDefault());
        
        // A latest status of "A", matched case-sensitively, selects the dataChangedSinceApproval
        // message. Any other status, including null, selects dataChangedSinceRejection.
        if("A".equals(dsStatusLD.getLatestStatus())) {
        	dsInstanceLD.addWarningMessage(new WarningMessage(bundle.getString("error.dataChangedSinceApproval")));
        } else {
        	dsInstanceLD.addWarningMessage(new WarningMessage(bundle.getString("error.dataChangedSinceRejection")));
        }
	}
	
	/**
	 * Builds the Data model from override RST XML instead of DGS output. Column types and names
	 * come from the field elements, each Record element becomes one numbered record, and each
	 * child of a Record is paired by position with the column type of the same index. Values are
	 * formatted for a fixed "en-gb" language with no display format. dataExists is never set here.
	 */
	private Data handleComponentWithOverrideRstValues(int tid, Long componentId, Long reportInstanceId,
			int previewNb, String componentOverrrideRSTValues) throws VermilionFatalException {
		Data componentDataModel  = new Data(componentId);
		
		DSTInstanceDataSet componentDataSet = new DSTInstanceDataSet();
		componentDataModel.setComponentDataSet(componentDataSet);
		// Get attribute and value eq pairs
		Element eleField = null;
		Element eleRec = null;
		Element eleChild = null;
		try {
			StringReader reader = new StringReader(componentOverrrideRSTValues);
			InputSource inputSource = new InputSource(reader);
			// The Xerces SAX parser is named explicitly, and the settings below stop it loading
			// external entities or an external DTD while the override text is parsed.
			SAXBuilder builder = new SAXBuilder("org.apache.xerces.parsers.SAXParser");
			// do not resolve external entities or DTDs
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = builder.build(inputSource);
			Element rootElement = document.getRootElement();
			// The XPath matches fields/field at any depth under the root. Each field's text
			// becomes the column name and its type attribute becomes the column type.
			List lstFields = XPath.selectNodes(rootElement, "//fields/field");
			Iterator itrFields = lstFields.iterator();
			List<String> dataTypeList = new ArrayList<String>();
			while(itrFields.hasNext()) {
				eleField = (Element) itrFields.next();
				String dataType = eleField.getAttributeValue("type");
				// A missing or empty type attribute defaults to "string", matching the default
				// used for DGS data.
				if(dataType == null || dataType.length() == 0) {
					dataType = "string";
				}
				componentDataSet.addDataColumnType(dataType);
				componentDataSet.addDataColumnName(eleField.getValue());
				dataTypeList.add(dataType);
			}
			// Every Record element at any depth becomes one record, in document order.
			List lstRecs = XPath.selectNodes(rootElement, "//Record");
			Iterator itrRec = lstRecs.iterator();
			int recordId = 0;
			while(itrRec.hasNext()) {
				// Record ids start at 1 and count up in document order, unlike DGS records, which
				// take the row's sequence number.
				recordId++;
				ComponentDataRecord componentDataRecord = new ComponentDataRecord(recordId);
				componentDataSet.addDataRecord(componentDataRecord);
				// A new type iterator per record pairs the nth child with the nth field. Example:
				// with fields integer Qty and string Name, a record with children 5 and x gives
				// the decimal conversion of 5, then the text x.
				Iterator<String> dataTypeIter = dataTypeList.iterator();
				eleRec = (Element) itrRec.next();
				List lstChildren = eleRec.getChildren();
				Iterator itrChild = lstChildren.iterator();
				while(itrChild.hasNext()) {
					eleChild = (Element) itrChild.next();
			    	String dataType = null;
			    	// A record with more children than fields leaves the extra children with a
			    	// null type, so they are stored as plain text.
			    	if(dataTypeIter.hasNext()){
			    		dataType = dataTypeIter.next();
			    	}

			    	if(eleChild.getValue() != null && eleChild.getValue().trim().length() > 0) {
			    		if(dataType != null && dataType.equalsIgnoreCase("datetime")){
				            ComponentDataColumn componentDataColumn = new ComponentDataColumn();
				            componentDataColumn.setOriginalValue(eleChild.getValue().trim());
				            componentDataColumn.setFormattedValue(MultilingualDateDecimalFormat.dateTimeConversion(tid,false, eleChild.getValue().trim(), "en-gb", null));
				            componentDataRecord.addDataColumn(componentDataColumn);
				    	} else if(dataType != null && (dataType.equalsIgnoreCase("integer") || dataType.equalsIgnoreCase("decimal"))){
				            ComponentDataColumn componentDataColumn = new ComponentDataColumn();
				            componentDataColumn.setOriginalValue(eleChild.getValue().trim());
				            componentDataColumn.setFormattedValue(MultilingualDateDecimalFormat.decimalConversion(tid,false, eleChild.getValue().trim(), "en-gb", null));
				            componentDataRecord.addDataColumn(componentDataColumn);
				    	} else {
				            ComponentDataColumn componentDataColumn = new ComponentDataColumn();
				            componentDataColumn.setFormattedValue(eleChild.getValue().trim());
				            componentDataRecord.addDataColumn(componentDataColumn);
				    	}
			    	} else {
			            // Blank or whitespace-only values become empty columns, so each child
			            // still yields one column.
			            ComponentDataColumn componentDataColumn = new ComponentDataColumn();
			            componentDataColumn.setFormattedValue("");
			            componentDataRecord.addDataColumn(componentDataColumn);
			    	}
				}
			}
		} catch (Exception e) {
			// Parse and conversion errors are reported as fatal with the instance and preview
			// prefix.
			LoggingHelper.logErrorThrowFatal(this.log, tid,GetDataHelper.getLogMessagePrefix(reportInstanceId, previewNb)+ "Exception occured in ReportGenerationBean.handleComponentWithOverrideRstValues()", e, 10);
		}
		
		return(componentDataModel);
    }
	
	/**
	 * Assembles the RGInputDTO for a full preview from the caller's ReportPreviewInfoDTO: its
	 * definition, its section and component rules, and its lists of component and DST ids. The
	 * stored report definition is not read. Only the instance, revision 1, the content sections
	 * and the entity instances come from the database, as in getInstanceDetails.
	 */
	private RGInputDTO getReportPreviewInstanceDetails(int tid,ReportPreviewInfoDTO reportPreviewInfoDTO) throws VermilionFatalException {
		long reportInstanceId = reportPreviewInfoDTO.getReportInstanceId();
		ReportDefinitionDTO reportDefinitionDTO = reportPreviewInfoDTO.getReportDefinitionDTO();
		// The component id list is split into sublists by VRSBaseQuery.getQueryIdBreakUpList.
		// Every component-keyed query below takes these sublists rather than the flat list.
		List<List<Long>> componentDefinitionIdBreakUpList = VRSBaseQuery.getQueryIdBreakUpList(reportPreviewInfoDTO.getComponentDefinitionIdList());
		List<Long> dstIdList = reportPreviewInfoDTO.getDstIdList();
		List<ReportSectionRulesDTO> reportSectionRulesDTOList = reportPreviewInfoDTO.getReportSectionRulesDTOList();
		List<ReportComponentRulesDTO> reportComponentRulesDTOList = reportPreviewInfoDTO.getReportComponentRulesDTOList();
		
		RGInputDTO rgInputDTO = new RGInputDTO(tid);
		
		UserQuery userQuery = new UserQuery(tid, entityManager);
		RgReportInstanceQuery reportInstanceQuery = new RgReportInstanceQuery(tid, entityManager);
		RgReportInstanceId rpRgReportInstanceId = new RgReportInstanceId(tid, reportInstanceId); 
		RgReportInstanceDTO rgReportInstanceDTO = RgReportInstanceDTOHelper.getRgReportInstanceDTO(reportInstanceQuery.getReference(tid,rpRgReportInstanceId));
		if (rgReportInstanceDTO!=null) {
			// The caller's definition DTO is attached as given, so unsaved definition changes are
			// what the preview renders.
			rgReportInstanceDTO.setReportDefinitionDTO(reportDefinitionDTO);
			rgInputDTO.setReportDefinitionName(rgReportInstanceDTO.getReportDefinitionName());
		}
		rgInputDTO.setRgReportInstanceDTO(rgReportInstanceDTO);
		
		String userMeasurementUnit = userQuery.getReference(tid, rgReportInstanceDTO.getModifiedById()).getMeasurementUnit();		
		
		RgReportRevisionQuery reportRevisionQuery = new RgReportRevisionQuery(tid, entityManager);
		RgReportRevisionId rgReportRevisionId = new RgReportRevisionId(tid, 1L, reportInstanceId); 
		RgReportRevisionDTO rgReportRevisionDTO = RgReportRevisionDTOHelper.getRgReportRevisionDTO(reportRevisionQuery.getReference(rgReportRevisionId));
		rgInputDTO.setRgReportRevisionDTO(rgReportRevisionDTO);
		
		List<EntityValueCompositeDTO> repEntityInstAndEntityValueList = this.rgReportEntityInstServiceLocal.getRgReportEntityInstAndEntityValueDTO(tid, reportInstanceId);
		Map<Long, EntityValueCompositeDTO> map = new HashMap<Long, EntityValueCompositeDTO>();
		for(EntityValueCompositeDTO dto : repEntityInstAndEntityValueList) {
			map.put(dto.getEntityId(), dto);
		}
		rgInputDTO.setRgReportEntityInstAndEntityValueDTOMap(map);
		
		// Sections and component data are built from the rule DTOs passed in, not looked up by
		// report definition id.
		ReportSectionsInfoDTO reportSectionsInfoDTO = this.reportSectionLocal.getReportPreviewSectionData(tid, reportSectionRulesDTOList);
		rgInputDTO.setReportSectionsInfoDTO(reportSectionsInfoDTO);
		
		ReportDataMappedComponentDTO reportDataMappedComponentDTO = this.reportDataLocal.getReportPreviewComponentsData(tid, reportComponentRulesDTOList);
		if(reportDataMappedComponentDTO!=null){
			rgInputDTO.setReportComponentRulesDTOMap(reportDataMappedComponentDTO.getReportComponentRulesDTOMap());
			rgInputDTO.setDstDTOMap(reportDataMappedComponentDTO.getReportComponentDstMap());
		}
		
		// Calls the private overload that reads styles and widgets by component id sublists.
		RgCompositeReportComponentDTO compositeReportCompDTO = this.getCompositeReportComponentDTO(tid,componentDefinitionIdBreakUpList,userMeasurementUnit);
		rgInputDTO.setRgCompositeReportComponentDTO(compositeReportCompDTO);
		
		// Mappings are grouped and deduplicated exactly as in getInstanceDetails.
		List<CompDstColMapDTO> compDstColMapDTOList = this.compDstColMapLocal.findByComponentDefinitionIds(tid, componentDefinitionIdBreakUpList);
		Map<Long,List<CompDstColMapDTO>> compDstColMapDTOMap = new HashMap<Long,List<CompDstColMapDTO>>();
		if(compDstColMapDTOList!=null && compDstColMapDTOList.size() > 0){
			for(CompDstColMapDTO compDstColMapDTO : compDstColMapDTOList){
				List<CompDstColMapDTO> columnMappings = compDstColMapDTOMap.get(compDstColMapDTO.getComponentDefinitionId());
				if (columnMappings == null) {
					columnMappings = new ArrayList<CompDstColMapDTO>();
					compDstColMapDTOMap.put(compDstColMapDTO.getComponentDefinitionId(), columnMappings);
				}
				if(columnMappings.contains(compDstColMapDTO)){
					// Do nothing as it exists
				} else {
					columnMappings.add(compDstColMapDTO);
				}
			}
		}
		rgInputDTO.setCompDstColMapDTOMap(compDstColMapDTOMap);
		
		List<ReportContentSectionDTO> reportContentSectionDTOList = this.reportContentSectionLocal.findByContentFilterId(tid, rgReportRevisionDTO.getContentFilterId());
		rgInputDTO.setReportContentSectionDTOList(reportContentSectionDTOList);
		
		// Entities are looked up for the DST ids listed in the preview DTO rather than derived
		// from a definition.
		Map<Long,List<EntityDTO>> dstEntitiesMap =  this.dstServiceLocal.getDstIdAndEntitiesByDstIds(tid,dstIdList);
		rgInputDTO.setDstEntitiesMap(dstEntitiesMap);
		
		Map<Long,List<EntityValueCompositeDTO>> componentEntityKeyValuesMap =  this.componentDefinitionServiceLocal.getComponentIdsAndEntityValuesByByComponentDefinitionIds(tid,componentDefinitionIdBreakUpList);
		rgInputDTO.setComponentKeyEntityValuesMap(componentEntityKeyValuesMap);
		
		Map<Long, String> componentOverrideRSTMap = this.componentDefinitionServiceLocal.getComponentsOverrideRSTValuesByComponentDefinitionIds(tid,componentDefinitionIdBreakUpList);
		rgInputDTO.setComponentOverrideRSTValuesMap(componentOverrideRSTMap);
		
		Map<Long,Map<Long, ComponentEntitiesDTO>> componentEntitiesMap =  this.componentDefinitionServiceLocal.getComponentIdsAndComponentEntitiesByComponentDefinitionIds(tid, componentDefinitionIdBreakUpList);
		rgInputDTO.setComponentEntitiesMap(componentEntitiesMap);
		
		Map<Long,RgReportEntityInstDTO> rgReportEntityInstDTOMap = this.rgReportEntityInstServiceLocal.getRgReportEntityInstDTO(tid,reportInstanceId);
		rgInputDTO.setRgReportInstEntitiesDTOMap(rgReportEntityInstDTOMap);

		return rgInputDTO;
    }

	/**
	 * The same three-query merge as the public method, but the rows are selected by component
	 * definition id sublists, not by report definition id. The column layouts per query are the
	 * same: nine, six and eight columns.
	 */
	private RgCompositeReportComponentDTO getCompositeReportComponentDTO(int tid, List<List<Long>> componentDefinitionIdBreakUpList, String  userMeasurementUnit) throws VermilionFatalException {
		ReportComponentQuery reportComponentQuery = new ReportComponentQuery(tid, entityManager);

		List<Object> queryResult1 = reportComponentQuery.findAllReportComponentStyleWidgetByComponentDefinitionIds(tid, componentDefinitionIdBreakUpList);

		RgCompositeReportComponentDTO compositeReportCompDTO = new RgCompositeReportComponentDTO(tid);
		int columnNo = 0;

		// First query rows: report component, its style, widget and reference widget, then the
		// real component with its style and widget, then the underlying style and widget.
		for (Object objRow : queryResult1) {
			Object [] row = (Object []) objRow;

			//reportComponentDefinition
			columnNo = 0;
			ComponentDefinition reportComponent = (ComponentDefinition) row[columnNo++];
			compositeReportCompDTO.addReportComponent(ComponentDefinitionDTOHelper.getComponentDefinitionDTO(reportComponent));

			//reportComponentStyleDefinition
			StyleDefinition reportStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(reportStyle));

			//reportComponentWidget
			Widget reportWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(reportWidget));

			//reportComponentWidgetReferenceWidget
			Widget reportComponentWidgetReferenceWidget = (Widget) row[columnNo++];
			WidgetDTO reportComponentWidgetReferenceWidgetDTO = WidgetDTOHelper.getWidgetDTO(reportComponentWidgetReferenceWidget);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetDTO(reportWidget.getId().getWidgetId(), reportComponentWidgetReferenceWidgetDTO);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetName(reportComponent.getId().getComponentDefinitionId(), reportComponentWidgetReferenceWidgetDTO.getWidgetName());
			compositeReportCompDTO.setUserMeasurementUnit(userMeasurementUnit);
			//realComponent
			ComponentDefinition realComponent = (ComponentDefinition) row[columnNo++];
			compositeReportCompDTO.addRealComponent(reportComponent.getId().getComponentDefinitionId(), ComponentDefinitionDTOHelper.getComponentDefinitionDTO(realComponent));

			//realComponentStyleDefinition
			StyleDefinition realStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(realStyle));

			//realComponentWidget
			Widget realWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(realWidget));

			//realComponentUnderlyingStyleDefinition
			StyleDefinition underlyingStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(underlyingStyle));

			//realComponentUnderlyingWidget
			Widget underlyingWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(underlyingWidget));

		}		
		
		// now get any style/widget data where using underlying style directly
		List<Object> queryResult2 = reportComponentQuery.findAllReportComponentStyleWidgetWhenUsingUnderlyingStyleDirectlyByComponentDefinitionIds(tid, componentDefinitionIdBreakUpList);
		// Six-column rows with no real component, real style or real widget. The underlying style
		// and widget are at positions 4 and 5.
		for (Object objRow : queryResult2) { 
			Object [] row = (Object []) objRow;

			//reportComponentDefinition
			columnNo = 0;
			ComponentDefinition reportComponent = (ComponentDefinition) row[columnNo++];
			compositeReportCompDTO.addReportComponent(ComponentDefinitionDTOHelper.getComponentDefinitionDTO(reportComponent));

			//reportComponentStyleDefinition
			StyleDefinition reportStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(reportStyle));

			//reportComponentWidget
			Widget reportWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(reportWidget));

			//reportComponentWidgetReferenceWidget
			Widget reportComponentWidgetReferenceWidget = (Widget) row[columnNo++];
			WidgetDTO reportComponentWidgetReferenceWidgetDTO = WidgetDTOHelper.getWidgetDTO(reportComponentWidgetReferenceWidget);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetDTO(reportWidget.getId().getWidgetId(), reportComponentWidgetReferenceWidgetDTO);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetName(reportComponent.getId().getComponentDefinitionId(), reportComponentWidgetReferenceWidgetDTO.getWidgetName());
			compositeReportCompDTO.setUserMeasurementUnit(userMeasurementUnit);
			//realComponentUnderlyingStyleDefinition
			StyleDefinition underlyingStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(underlyingStyle));

			//realComponentUnderlyingWidget
			Widget underlyingWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(underlyingWidget));

		}	

		// now get any changed style/widget data
		List<Object> queryResult3 = reportComponentQuery.findAllReportComponentChangedStyleWidgetByComponentDefinitionIds(tid, componentDefinitionIdBreakUpList);
		// Eight-column rows: the first layout without the real component.
		for (Object objRow : queryResult3) { 
			Object [] row = (Object []) objRow;

			//reportComponentDefinition
			columnNo = 0;
			ComponentDefinition reportComponent = (ComponentDefinition) row[columnNo++];
			compositeReportCompDTO.addReportComponent(ComponentDefinitionDTOHelper.getComponentDefinitionDTO(reportComponent));

			//reportComponentStyleDefinition
			StyleDefinition reportStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(reportStyle));

			//reportComponentWidget
			Widget reportWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(reportWidget));

			//reportComponentWidgetReferenceWidget
			Widget reportComponentWidgetReferenceWidget = (Widget) row[columnNo++];
			WidgetDTO reportComponentWidgetReferenceWidgetDTO = WidgetDTOHelper.getWidgetDTO(reportComponentWidgetReferenceWidget);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetDTO(reportWidget.getId().getWidgetId(), reportComponentWidgetReferenceWidgetDTO);
			compositeReportCompDTO.addReportComponentWidgetReferenceWidgetName(reportComponent.getId().getComponentDefinitionId(), reportComponentWidgetReferenceWidgetDTO.getWidgetName());
			compositeReportCompDTO.setUserMeasurementUnit(userMeasurementUnit);
			//realComponentStyleDefinition
			StyleDefinition realStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(realStyle));

			//realComponentWidget
			Widget realWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(realWidget));

			//realComponentUnderlyingStyleDefinition
			StyleDefinition underlyingStyle = (StyleDefinition) row[columnNo++];
			compositeReportCompDTO.addStyleDefinition(StyleDefinitionDTOHelper.getStyleDefinitionDTO(underlyingStyle));

			//realComponentUnderlyingWidget
			Widget underlyingWidget = (Widget) row[columnNo++];
			compositeReportCompDTO.addWidget(WidgetDTOHelper.getWidgetDTO(underlyingWidget));

		}

		// Fatal only when all three queries are empty. This message has no definition id, since
		// none is known on this path.
		if (queryResult1.size() == 0 && queryResult2.size() == 0 && queryResult3.size() == 0) {
			LoggingHelper.logErrorThrowFatal(log, tid, "Error: Empty Style widget data retrieved from database. ", 10);
		}

		return compositeReportCompDTO;
	}
	
	/**
	 * Sends one preview request to the request queue. The destination name, destination type and
	 * connection factory type are read from VRSGlobal.properties for this tid on every call, so a
	 * change to that file takes effect on the next preview.
	 */
	private void postReporPreviewMessageToQueue(JMSReportInstanceDTO jmsReportInstanceDTO) throws VermilionFatalException {
		int tid = jmsReportInstanceDTO.getTid();
		long reportInstanceId = jmsReportInstanceDTO.getReportInstanceId();

		try {
			String requestDesinationName = "";
			requestDesinationName = FilePropertyManager.getProperty(tid, "REQUEST_QUEUE_DESTINATION_NAME", "VRSGlobal.properties");
			String destinationType = FilePropertyManager.getProperty(tid, "DESTINATION_TYPE", "VRSGlobal.properties");
			String connectionFactoryType  = FilePropertyManager.getProperty(tid, "CONNECTION_FACTORY_TYPE", "VRSGlobal.properties");
			log.info("#####ConnectionFactoryType########"+connectionFactoryType);
			JMSConnectionProperties ConnectionProperties = new JMSConnectionProperties();
			ConnectionProperties.setDestinationName(requestDesinationName);
			ConnectionProperties.setDestinationType(destinationType);
			ConnectionProperties.setConnectionFactoryType(connectionFactoryType);
		

			JMSQueueData queueData = new JMSQueueData();

			// A new RequestQueue is built for each message, from the connection properties just
			// read.
			RequestQueue requestQueue = new RequestQueue(tid, ConnectionProperties);
			
					//posting message  to queue
					queueData.setReportInstanceID(jmsReportInstanceDTO.getReportInstanceId().intValue());
					// The report instance id is narrowed to an int with intValue, so an id beyond
					// the int range would not arrive unchanged.
					queueData.setPriority(jmsReportInstanceDTO.getPriorityNb());
					queueData.setFormatType(jmsReportInstanceDTO.getOutputFormatCd());
					// Preview messages are always sent with a repeat count of 0.
					queueData.setRepeatCount(0);
					queueData.setStartTime(jmsReportInstanceDTO.getStartDate());
					queueData.setPrevRprtNb(jmsReportInstanceDTO.getPreviewReportNb());
					queueData.setOutputLangCd(jmsReportInstanceDTO.getOutputLangCd());
					queueData.setInstantPreview(jmsReportInstanceDTO.isInstantPreview());
					queueData.setRgInputDTO(jmsReportInstanceDTO.getRgInputDTO());
					
					// The message carries the whole RGInputDTO, so the consumer can use the
					// prepared input as it stands.
					requestQueue.JMSRequestProcess(queueData);
			
		} catch (Exception exception) {
			// A failure to read the properties, build the queue or send the message is reported as
			// fatal with the report instance id.
			LoggingHelper.logErrorThrowFatal(log, tid, 
					"Error while posting message to JMS Queue. Report Instance Id = " + reportInstanceId + ".", 
					exception, 10);
		}
		
	}

	/*******************************************************************************************************************************************
	 ******************************* **************END:- Full Pipeline Report Preview *************************************************
	 *******************************************************************************************************************************************/

	private Connection getConnection()  throws VermilionNonFatalException, VermilionFatalException
	{
		// Opens a JDBC connection from the injected data source with auto-commit off. The caller
		// owns the connection and must close it; logDSTWarnings does this in its finally block
		// through closeConnection.
		Connection dbConnection = null;
		String appServerType = null;
		try {
			// The app server type is read from VermilionJNDI.properties with tid 1, not the
			// caller's tid. Any failure is ignored, so appServerType stays null and the else
			// branch runs.
			appServerType = FilePropertyManager.getProperty(1,"APP_SERVER_TYPE","VermilionJNDI.properties");
		} catch (Exception e) {}
		try {
			
			if ("WEBSPHERE".equalsIgnoreCase(appServerType)){
				dbConnection = datasource.getConnection();	
			} else {
				dbConnection =  datasource.getConnection();
			}
			// Auto-commit is turned off only when it is on. Anything done through this connection
			// is then uncommitted until the holder commits it.
			if (dbConnection.getAutoCommit()) {
				dbConnection.setAutoCommit(false);
			}
		} catch( SQLException e) {	
			// SQL failures become a VermilionFatalException carrying the driver's message, SQL
			// state and error code.
			throw new VermilionFatalException(
					"SQL connection error. Message:" + e.getMessage() + "; STATE :[" + e.getSQLState() + "]; CODE: [" + e.getErrorCode() + "]",
					310);
		}
				
		return dbConnection;
	}

	/**
	 * Closes a connection if there is one. A null argument does nothing, and a close failure is
	 * ignored, so the finally block that calls this never replaces the method's result with an
	 * exception.
	 */
	private void closeConnection(Connection conn)  {
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException sqe) { }
	}
	
}

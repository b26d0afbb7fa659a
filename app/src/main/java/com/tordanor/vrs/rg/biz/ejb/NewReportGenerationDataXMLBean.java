/*
 * Session bean of the NewReportGenerationDataXML remote view: the data side of report generation.
 * It logs generation errors, reads and stores the report instance XML, styles, sections and the
 * report's content filters, resolves entity substitutions, serves the request-processing threads
 * (component data, status updates, WRS queue) and finds the requests to recover after a crash.
 * Every method works on one connection from ConnectionManager: the DAOs run on it, the work is
 * committed when it succeeded and rolled back when it failed, and the connection is closed.
 */
package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.PerformanceLogger;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.releasetag.biz.bd.ExpImpBD;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentFilterData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnDataSrcDAO;
import com.tordanor.vrs.reportdefinition.biz.db.ReportSectionDAO;
import com.tordanor.vrs.reportdefinition.biz.db.StyleDAO;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ComponentData;
import com.tordanor.vrs.rg.biz.data.ComponentListData;
import com.tordanor.vrs.rg.biz.data.ContentFilterMappingData;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.GenerateReportData;
import com.tordanor.vrs.rg.biz.data.JMSConnectionProperties;
import com.tordanor.vrs.rg.biz.data.JMSQueueData;
import com.tordanor.vrs.rg.biz.data.PreviewData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceDataXMLData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.rg.biz.db.ComponentInfoDAO;
import com.tordanor.vrs.rg.biz.db.DataXMLDAO;
import com.tordanor.vrs.rg.biz.db.ErrorLogDAO;
import com.tordanor.vrs.rg.biz.db.RegenerateReportInstanceDAO;
import com.tordanor.vrs.rg.biz.db.ReportContentFilterDAO;
import com.tordanor.vrs.rg.biz.db.ReportContentFilterSectionMappingDAO;
import com.tordanor.vrs.rg.biz.db.ReportContentSectionDAO;
import com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO;
import com.tordanor.vrs.rg.biz.db.ReportEntityInstanceDAO;
import com.tordanor.vrs.rg.biz.db.ReportInstanceDAO;
import com.tordanor.vrs.rg.biz.db.VRSRecoverReportsDAO;
import com.tordanor.vrs.rg.util.SubstituteXML;
import com.tordanor.vrs.rg.util.jms.RequestQueue;

import java.io.StringReader;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.SortedMap;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class NewReportGenerationDataXMLBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(NewReportGenerationDataXMLBean.class);

	private SessionContext sessionContext;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext sessionContext) {
		this.sessionContext = sessionContext;
	}

	/**
	 * Previews a report: the preview's XML and settings become a new report instance of the
	 * definition, queued for generation like any other request.
	 */
	public ReportInstanceData previewInstance(int tid, PreviewData previewData)
			throws VermilionNonFatalException, VermilionFatalException {
		ReportInstanceData repInstData = new ReportInstanceData();
		repInstData.setReportDefnID(previewData.getReportDefnID());
		repInstData.setPreviewNum(previewData.getPreviewReportNb());
		repInstData.setPriority(previewData.getPriorityNb());
		repInstData.setLockedFlg(previewData.getLockedFg());
		repInstData.setOutFormat(previewData.getOutputFormateCd());
		repInstData.setOutLang(previewData.getOutputLangCd());
		repInstData.setStrtDate(previewData.getStartDt());
		repInstData.setUserId(previewData.getUserID());
		repInstData.setModifdByID(previewData.getUserID());
		repInstData.setReportName(previewData.getReportNm());
		repInstData.setDispReportName(previewData.getReportNm());
		repInstData.setReportStat("1");
		repInstData.setErrFlg(1);
		repInstData.setSignOffStat(2);
		repInstData.setSignOffNotes("");
		repInstData.setCropMarkFlg(1);

		ReportXMLData xmlData = new ReportXMLData();
		xmlData.setRprtProp(previewData.getReportProp());
		xmlData.setRprtData(previewData.getReprotData());
		xmlData.setRprtPropTran("");
		xmlData.setRprtDataTran("");
		xmlData.setModifdByID(previewData.getUserID());

		GenerateReportData genRepData = new GenerateReportData();
		genRepData.setReportDefnID(previewData.getReportDefnID());
		genRepData.setRepInstData(repInstData);
		genRepData.setXmlData(xmlData);
		return RgBD.generateReport(tid, genRepData).getRepInstData();
	}

	/**
	 * Writes the error to the report instance's error log.
	 */
	public void logError(final int tid, final ErrorData errorData) throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "logError", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				new ErrorLogDAO(dbConnection).createByCriteria(tid, errorData);
				return null;
			}
		});
	}

	/**
	 * Returns the style definition of the given id.
	 */
	public StyleDefnData getStyle(final int tid, final int styleDefnId) throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getStyle", new DBWork<StyleDefnData>() {
			public StyleDefnData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new StyleDAO(dbConnection).findByCriteria(tid, styleDefnId);
			}
		});
	}

	/**
	 * Returns the sections of the report definition of the instance.
	 */
	public ReportSectionData getReportSection(final int tid, final ReportInstanceData reportInstanceData)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportSection", new DBWork<ReportSectionData>() {
			public ReportSectionData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new ReportSectionDAO(dbConnection).findByCriteria(tid, reportInstanceData.getReportDefnID());
			}
		});
	}

	/**
	 * Returns the content filters of the report definition by filter id, each with its sections
	 * (the filter is applied by them).
	 */
	public SortedMap<Integer, ContentFilterData> getReportContentFilters(final int tid, final int reportDefnId)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportContentFilters", new DBWork<SortedMap<Integer, ContentFilterData>>() {
			public SortedMap<Integer, ContentFilterData> run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				SortedMap<Integer, ContentFilterData> filters = new ReportContentFilterDAO(dbConnection).findByCriteria(tid, reportDefnId);
				ReportContentSectionDAO sectionDAO = new ReportContentSectionDAO(dbConnection);
				for (ContentFilterData filter : filters.values()) {
					filter.setContentFilterSections(sectionDAO.findByCriteria(tid, filter.getContentFilterID()));
				}
				return filters;
			}
		});
	}

	/**
	 * Creates the content filter under the next TBL_REPORT_CONTENT_FILTER key, with its sections,
	 * and returns it carrying its new id.
	 */
	public ContentFilterData insertContentFilter(final int tid, final ContentFilterData contentFilterData)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "insertContentFilter", new DBWork<ContentFilterData>() {
			public ContentFilterData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				int filterId = new VRSDBKeyGeneratorTableDAO(dbConnection).findByPrimaryKey("TBL_REPORT_CONTENT_FILTER").intValue();
				contentFilterData.setContentFilterID(filterId);
				new ReportContentFilterDAO(dbConnection).createByCriteria(tid, contentFilterData);
				new ReportContentSectionDAO(dbConnection).createByCriteria(tid, getFilterSections(contentFilterData));
				return contentFilterData;
			}
		});
	}

	/**
	 * Updates the content filter and replaces its sections with those it now holds.
	 */
	public void updateContentFilter(final int tid, final ContentFilterData contentFilterData)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "updateContentFilter", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				new ReportContentFilterDAO(dbConnection).storeByCriteria(tid, contentFilterData);
				ReportContentSectionDAO sectionDAO = new ReportContentSectionDAO(dbConnection);
				sectionDAO.removeByCriteria(tid, contentFilterData.getContentFilterID());
				sectionDAO.createByCriteria(tid, getFilterSections(contentFilterData));
				return null;
			}
		});
	}

	/**
	 * The sections of the filter, each carrying the filter's id.
	 */
	private List<ContentSectionData> getFilterSections(ContentFilterData contentFilterData) {
		List<ContentSectionData> sections = new ArrayList<ContentSectionData>();
		if (contentFilterData.getContentFilterSections() != null) {
			for (ContentSectionData section : contentFilterData.getContentFilterSections().values()) {
				section.setContentFilterID(contentFilterData.getContentFilterID());
				sections.add(section);
			}
		}
		return sections;
	}

	/**
	 * Deletes the content filters (and their sections) the list holds.
	 */
	public void deleteContentFilter(final int tid, final ArrayList objectAry) throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "deleteContentFilter", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				ReportContentFilterDAO filterDAO = new ReportContentFilterDAO(dbConnection);
				for (Object filter : objectAry) {
					filterDAO.removeByCriteria(tid, ((ContentFilterData) filter).getContentFilterID());
				}
				return null;
			}
		});
	}

	/**
	 * Carries the report's section mapping changes over to its content filters.
	 */
	public void amendContentFilterAfterSectionMappingChanges(final int tid, final ContentFilterMappingData contentFilterMappingData)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "amendContentFilterAfterSectionMappingChanges", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				new ReportContentFilterSectionMappingDAO(dbConnection).storeByCriteria(tid, contentFilterMappingData);
				return null;
			}
		});
	}

	/**
	 * Returns the report instance of the given id.
	 */
	public ReportInstanceData getReportInstanceData(final int tid, final int reportInstanceId)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportInstanceData", new DBWork<ReportInstanceData>() {
			public ReportInstanceData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new ReportInstanceDAO(dbConnection).findByCriteria(tid, reportInstanceId);
			}
		});
	}

	/**
	 * Returns the entity rows of the report instance whose id the string holds.
	 */
	public ReportEntityInstanceListData getReportEntityInstanceList(final int tid, final String entityName)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getReportEntityInstanceList", new DBWork<ReportEntityInstanceListData>() {
			public ReportEntityInstanceListData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new ReportEntityInstanceDAO(dbConnection).findByCriteria(tid, entityName);
			}
		});
	}

	/**
	 * Records a timing line in the server's performance log of the request.
	 */
	public void logPerformanceInfo(int requestId, String message, int level) {
		PerformanceLogger.info(requestId, message, level);
	}

	/**
	 * Writes the time breakdown of the request to its performance log.
	 */
	public void performanceOutputBreakdown(int requestId) {
		PerformanceLogger.outputBreakdown(requestId);
	}

	/**
	 * Substitutes the entity and system variables in the text.
	 */
	public String searchEntity(final int tid, final String text, final int componentId, final int reportInstId,
			final ReportEntityInstanceListData reportEntityRows, final EntityList sectionEntityList, final EntityList componentEntityList,
			final String outputLanguage, final String reportName, final String sectionName,
			final String componentName, final String outputFormat)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "searchEntity", new DBWork<String>() {
			public String run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new SubstituteXML(tid, dbConnection).searchEntity(Integer.toString(componentId), text, reportInstId,
						reportEntityRows, sectionEntityList, componentEntityList, outputLanguage, reportName, sectionName, 0,
						componentName, outputFormat);
			}
		});
	}

	/**
	 * Returns the components of the queued report instance with their data instances, carrying
	 * the request's languages and output format.
	 */
	public ComponentListData populateDataObj(final int tid, final JMSQueueData jmsData)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "populateDataObj", new DBWork<ComponentListData>() {
			public ComponentListData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				ComponentListData compListData = new ReportDataInstanceDAO(dbConnection).findByCriteria(tid, jmsData.getReportInstanceID());
				compListData.setInputLangCd(jmsData.getInputLangCd());
				compListData.setOutputLangCd(jmsData.getOutputLangCd());
				compListData.setOutputFormat(jmsData.getFormatType());
				compListData.setPreviewFlag(jmsData.getPrevRprtNb());
				return compListData;
			}
		});
	}

	/**
	 * Fetches the data of the component's data source through the DGS and returns it as the
	 * component's data XML, with the component's refresh flag.
	 */
	public ComponentData createDataXML(final int tid, final ComponentData compLData, final boolean dataExists)
			throws VermilionNonFatalException, VermilionFatalException {
		ComponentData compInfo = DBWork.execute(tid, "createDataXML", new DBWork<ComponentData>() {
			public ComponentData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new ComponentInfoDAO(dbConnection).findByCriteria(tid, Integer.parseInt(compLData.getCompDefID()));
			}
		});
		ComponentData compData = new ComponentData();
		compData.setCompDefID(compLData.getCompDefID());
		compData.setReportInstanceID(compLData.getReportInstanceID());
		compData.setDstID(compLData.getDstID());
		compData.setComponentName(compLData.getComponentName());
		compData.setInputlanguage(compLData.getInputLanguage());
		compData.setOutputlanguage(compLData.getOutputLanguage());
		compData.setRefreshDataSrc(compInfo.getRefreshDataSrc());
		ViewDataInputListData dgsDataInput = new ViewDataInputListData();
		dgsDataInput.setCompId(Integer.parseInt(compLData.getDstID()));
		dgsDataInput.setSourceType(DgsBD.basicDstDetails(tid, dgsDataInput.getCompId()).getDataSourceType());
		dgsDataInput.setUseDGSCache(!"1".equals(compInfo.getRefreshDataSrc()));
		DSInstanceListData dgsOutputData = DgsBD.getCachedDataWrapper(tid, dgsDataInput);
		if (dgsOutputData != null) {
			compData.setStrCompData(dgsOutputData.getXML());
		}
		compData.setErrorFg(dgsOutputData == null && !dataExists);
		return compData;
	}

	/**
	 * Posts the generated report instance to the WRS queue for rendering.
	 */
	public void postMsgsToWRSQueue(int tid, ReportInstanceData rptInstData) throws VermilionNonFatalException, VermilionFatalException {
		JMSConnectionProperties connectionProperties = new JMSConnectionProperties();
		connectionProperties.setDestinationName(FilePropertyManager.getProperty(tid, "WRS_QUEUE_DESTINATION_NAME", "VRSGlobal.properties"));
		connectionProperties.setDestinationType(FilePropertyManager.getProperty(tid, "DESTINATION_TYPE", "VRSGlobal.properties"));
		connectionProperties.setConnectionFactoryType(FilePropertyManager.getProperty(tid, "CONNECTION_FACTORY_TYPE", "VRSGlobal.properties"));
		JMSQueueData queueData = new JMSQueueData();
		queueData.setReportInstanceID(rptInstData.getReportInstID());
		queueData.setPriority(rptInstData.getPriority());
		queueData.setFormatType(rptInstData.getOutFormat());
		queueData.setOutputLangCd(rptInstData.getOutLang());
		queueData.setPrevRprtNb(rptInstData.getPreviewNum());
		queueData.setStartTime(rptInstData.getStrtDate());
		new RequestQueue(tid, connectionProperties).PostToWRSQueue(queueData);
	}

	/**
	 * Sets the status (and reason) of the report instance's revision.
	 */
	public void updateStatus(final int tid, final ReportInstanceData rptinstData) throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "updateStatus", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				new ReportInstanceDAO(dbConnection).storeByCriteria(tid, rptinstData);
				return null;
			}
		});
	}

	/**
	 * Returns the requests that were being generated when the server stopped; previews are marked
	 * aborted and the component status and error log of the returned requests are cleared.
	 */
	public List<JMSQueueData> vrsCrashRecovery(final int tid) throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "vrsCrashRecovery", new DBWork<List<JMSQueueData>>() {
			public List<JMSQueueData> run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				VRSRecoverReportsDAO recoverDAO = new VRSRecoverReportsDAO(dbConnection);
				List<JMSQueueData> alQueueData = recoverDAO.findByCriteria(tid);
				recoverDAO.removeByCriteria(tid, alQueueData);
				return alQueueData;
			}
		});
	}

	/**
	 * Returns the details of the component whose id the string holds.
	 */
	public CompDefnInfoListData getComponentDetails(int tid, String compDefnName) throws VermilionNonFatalException, VermilionFatalException {
		return ReportDefinitionBD.getCompDefnDetails(tid, Integer.parseInt(compDefnName));
	}

	/**
	 * Returns the data source column mapping of the component whose id the string holds.
	 */
	public CompDefnDSTMapListData getCompDefnDSTMapListData(final int tid, final String compDefnName)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getCompDefnDSTMapListData", new DBWork<CompDefnDSTMapListData>() {
			public CompDefnDSTMapListData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new CompDefnDataSrcDAO(dbConnection).findByCriteria(tid, Integer.parseInt(compDefnName));
			}
		});
	}

	/**
	 * Returns the data map XML of the component whose id the string holds.
	 */
	public String getDataMapXML(final int tid, final String dataMapXMLName) throws VermilionFatalException, VermilionNonFatalException {
		return DBWork.execute(tid, "getDataMapXML", new DBWork<String>() {
			public String run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new CompDefnDAO(dbConnection).getDataMapXML(tid, Integer.parseInt(dataMapXMLName));
			}
		});
	}

	/**
	 * Deletes the preview components whose ids the list holds.
	 */
	public void removePreviewComponents(final int tid, final ArrayList compNames) {
		try {
			DBWork.execute(tid, "removePreviewComponents", new DBWork<Object>() {
				public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
					LinkedList<Integer> componentIDs = new LinkedList<Integer>();
					for (Object compName : compNames) {
						componentIDs.add(Integer.valueOf(String.valueOf(compName)));
					}
					new CompDefnDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
					return null;
				}
			});
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error removing preview components " + compNames + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Deletes the preview styles whose ids the list holds, each at its stored lock count.
	 */
	public void removePreviewStyles(final int tid, final ArrayList styleNames) {
		try {
			DBWork.execute(tid, "removePreviewStyles", new DBWork<Object>() {
				public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
					StyleDAO styleDAO = new StyleDAO(dbConnection);
					com.tordanor.vrs.reportdefinition.biz.data.StyleDefnListData styleLD = new com.tordanor.vrs.reportdefinition.biz.data.StyleDefnListData();
					for (Object styleName : styleNames) {
						com.tordanor.vrs.reportdefinition.biz.data.StyleDefnViewData style = new com.tordanor.vrs.reportdefinition.biz.data.StyleDefnViewData();
						style.setStrStyleDefnID(String.valueOf(styleName));
						style.setStrLockedCount(styleDAO.findByCriteria(tid, Integer.parseInt(String.valueOf(styleName))).getStrLockedCount());
						styleLD.add(style);
					}
					styleDAO.removeByCriteria(tid, styleLD);
					return null;
				}
			});
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error removing preview styles " + styleNames + ": " + e.getMessage(), e);
		}
	}

	/**
	 * Records which user last changed each regenerated component of the instance.
	 */
	public void updateRegenReportInstance(final int tid, final int reportInstanceId, final HashMap<String, String> modifiedByIdMap)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "updateRegenReportInstance", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				new RegenerateReportInstanceDAO(dbConnection).storeByCriteria(tid, reportInstanceId, modifiedByIdMap);
				return null;
			}
		});
	}

	/**
	 * Stores the report instance's XML.
	 */
	public void storeReportXML(final int tid, final ReportInstanceDataXMLData reportInstanceDataXMLData)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "storeReportXML", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				new DataXMLDAO(dbConnection).storeByCriteria(tid, reportInstanceDataXMLData);
				return null;
			}
		});
	}

	/**
	 * Returns the refresh information of the component whose id the string holds.
	 */
	public ComponentData getCompInfoData(final int tid, final String dataXMLName) throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getCompInfoData", new DBWork<ComponentData>() {
			public ComponentData run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new ComponentInfoDAO(dbConnection).findByCriteria(tid, Integer.parseInt(dataXMLName));
			}
		});
	}

	/**
	 * Creates the component the list describes, with its own style and widget (the widget's mod
	 * XML over its reference style), its data-source mappings and entities, as the component
	 * definition bean creates components, and returns it carrying its new id.
	 */
	public CompDefnInfoListData createComponent(final int tid, final CompDefnInfoListData compInfo)
			throws VermilionNonFatalException, VermilionFatalException {
		return ExpImpBD.createCompDefnDetails(tid, compInfo);
	}

	/**
	 * Creates the style of the component the list describes and returns the new style id.
	 */
	public String createStyle(final int tid, final CompDefnInfoListData compData) throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "createStyle", new DBWork<String>() {
			public String run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				int styleId = new VRSDBKeyGeneratorTableDAO(dbConnection).findByPrimaryKey("TBL_STYLE_DEFINITION").intValue();
				StyleDefnData styleData = new StyleDAO(dbConnection).findByCriteria(tid, compData.getMCompDefnData().getIStyleDefnID());
				styleData.setStrStyleDefnID(Integer.toString(styleId));
				new StyleDAO(dbConnection).createByCriteria(tid, styleData);
				compData.getMCompDefnData().setIStyleDefnID(styleId);
				return Integer.toString(styleId);
			}
		});
	}

	/**
	 * Substitutes the entity and system variables in the stored style and data XML of the report
	 * instance and stores the result.
	 */
	public void substituteXML(final int tid, final int reportInstanceID) throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "substituteXML", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				ReportInstanceData repInstData = new ReportInstanceDAO(dbConnection).findByCriteria(tid, reportInstanceID);
				DataXMLDAO dataXMLDAO = new DataXMLDAO(dbConnection);
				ReportXMLData xmlData = dataXMLDAO.findByCriteria(tid, reportInstanceID);
				try {
					SAXBuilder builder = new SAXBuilder();
					Document styleDoc = builder.build(new StringReader(xmlData.getRprtProp()));
					Document dataDoc = builder.build(new StringReader(xmlData.getRprtData()));
					new SubstituteXML(tid, dbConnection).substituteXML(styleDoc, dataDoc, reportInstanceID, repInstData.getReportName(),
							repInstData.getOutLang(), repInstData.getOutFormat());
					XMLOutputter outputter = new XMLOutputter();
					xmlData.setRprtProp(outputter.outputString(styleDoc));
					xmlData.setRprtData(outputter.outputString(dataDoc));
				} catch (VermilionNonFatalException e) {
					throw e;
				} catch (VermilionFatalException e) {
					throw e;
				} catch (Exception e) {
					throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "Error substituting the XML of report instance "
							+ reportInstanceID + ": " + e.getMessage(), 10, e);
				}
				dataXMLDAO.storeByCriteria(tid, xmlData);
				return null;
			}
		});
	}

	/**
	 * Stores the report instance's (translated) XML.
	 */
	public void updateReportDataXML(final int tid, final ReportInstanceDataXMLData reportInstanceDataXML)
			throws VermilionNonFatalException, VermilionFatalException {
		DBWork.execute(tid, "updateReportDataXML", new DBWork<Object>() {
			public Object run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				new DataXMLDAO(dbConnection).storeByCriteria(tid, reportInstanceDataXML);
				return null;
			}
		});
	}

	/**
	 * Returns the ids of the entities that the substitution variables of the text name.
	 */
	public List<Integer> getSubstitutionEntities(final int tid, final String einstanceName)
			throws VermilionNonFatalException, VermilionFatalException {
		return DBWork.execute(tid, "getSubstitutionEntities", new DBWork<List<Integer>>() {
			public List<Integer> run(Connection dbConnection) throws VermilionNonFatalException, VermilionFatalException {
				return new SubstituteXML(tid, dbConnection).getEntity(einstanceName);
			}
		});
	}
}

/*
 * Session bean of the ComponentDefinition remote view: reads, lists, creates, updates and deletes
 * a tenancy's component definitions (TBL_COMPONENT_DEFINITION) with their own style and widget,
 * role permissions, data source column map, entities and overridden result set values; lists
 * style trees, data source columns, languages and substitution entities; searches the impact of a
 * change; clears disconnect state bits; merges a grid template with a component's data; and hands
 * out components for export. Each call takes its own connection from ConnectionManager, commits
 * what the DAOs wrote or rolls it back on failure, and closes it. New components, styles and
 * widgets get their ids from the key generator.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.db.EntityFieldValueDAO;
import com.tordanor.vrs.dgs.biz.data.ComponentInstantPreviewEntityCriteriaData;
import com.tordanor.vrs.dgs.biz.data.EntityKeyFldListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataListData;
import com.tordanor.vrs.releasetag.util.ComponentObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.reportdefinition.biz.bd.ReportDefinitionBD;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDataSrcMapData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.CompOverrdRstData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleGroupListData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnDataSrcDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnEntityDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnListDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnOverrdRSTDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnPermDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompGetLanguageDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompReferModifyDAO;
import com.tordanor.vrs.reportdefinition.biz.db.GenericPermDAO;
import com.tordanor.vrs.reportdefinition.biz.db.RSTColumnsDAO;
import com.tordanor.vrs.reportdefinition.biz.db.StyleDAO;
import com.tordanor.vrs.reportdefinition.biz.db.StyleTreeDAO;
import com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO;
import com.tordanor.vrs.reportdefinition.biz.db.WidgetPropertiesDAO;
import com.tordanor.vrs.reportdefinition.util.ComponentImpactFilter;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.SubstitutionEntityData;
import com.tordanor.vrs.rg.biz.db.SubstituteEntityDAO;
import com.tordanor.vrs3.reportdefinition.biz.data.ComponentDataSet;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactDTO;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.GridUtility;
import com.tordanor.vrs3.rg2.processing.StyleProcessor;

import java.io.IOException;
import java.io.StringReader;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONML;
import org.json.JSONObject;

public class ComponentDefinitionBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(ComponentDefinitionBean.class);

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
	 * Returns the component as the user (0 for none) sees it: the
	 * definition and its widget, and with showFullDetails also its permissions, data source
	 * column map, entities and overridden result set values.
	 */
	public CompDefnInfoListData getCompDefnDetails(int tid, int compId, int userId, boolean showFullDetails)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return readCompDetails(dbConnection, tid, compId, userId, showFullDetails);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	public CompDefnInfoListData getCompDefnDetails(int tid, int compId, int userId) throws VermilionNonFatalException,
			VermilionFatalException {
		return getCompDefnDetails(tid, compId, userId, true);
	}

	/**
	 * Replaces the substitution entities of the component whose id is given.
	 */
	public void createSubstitutionEntities(int tid, int entityId, List<Integer> substitutionEntityList)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			SubstituteEntityDAO substituteEntityDAO = new SubstituteEntityDAO(dbConnection);
			substituteEntityDAO.createSubstitutionEntities(tid, entityId, substitutionEntityList);
			substituteEntityDAO.commitTransaction();
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the default components the user may see.
	 */
	public ArrayList<CompDefnViewData> getCompDefnListDetails(int tid, String strUserID) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new CompDefnListDAO(dbConnection).findByCriteria(tid, strUserID);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Creates the component: its own style and widget first when a widget is given, then the
	 * definition, its permissions, data source column map, entities and overridden result set
	 * values. The new ids are set on the data returned.
	 */
	public CompDefnInfoListData createCompDefnDetails(int tid, CompDefnInfoListData compData, boolean isPreviewMode)
			throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method createCompDefnDetails(). Preview mode: " + isPreviewMode);
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			createComponent(dbConnection, tid, compData);
			ConnectionManager.getInstance().commitTransaction(dbConnection);
			return compData;
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Stores the component (lock count checked) with its style widget, permissions, data source
	 * column map, entities and overridden result set values.
	 */
	public CompDefnInfoListData updateCompDefnDetails(int tid, CompDefnInfoListData compData, boolean isPreviewMode)
			throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method updateCompDefnDetails(). Preview mode: " + isPreviewMode);
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			CompDefnData mCompData = compData.getMCompDefnData();
			int compId = Integer.parseInt(mCompData.getStrCompDefnID());
			setComponentId(compData, compId);

			WidgetData mWidgetData = compData.getWidgetModXML();
			if (mWidgetData != null) {
				if (mWidgetData.getStyleID() <= 0) {
					mWidgetData.setStyleID(mCompData.getIStyleDefnID());
				}
				new WidgetPropertiesDAO(dbConnection).storeByCriteria(tid, mWidgetData);
			}
			new CompDefnDAO(dbConnection).storeByCriteria(tid, mCompData);
			if (compData.getMCompDefnPermList() != null) {
				new GenericPermDAO(dbConnection, GenericPermDAO.COMPONENT_PERMISSIONS).storeByCriteria(tid, compId, compData.getMCompDefnPermList());
			}
			new CompDefnDataSrcDAO(dbConnection).storeByCriteria(tid, compData.getMCompDefnDSTMapLD());
			if (compData.getMCompDefnEntityLD() != null) {
				new CompDefnEntityDAO(dbConnection).storeByCriteria(tid, compData.getMCompDefnEntityLD());
			}
			CompOverrdRstData mOverrdRstData = compData.getMCompOverrdRstData();
			if (mOverrdRstData != null) {
				if (mOverrdRstData.getDoInsertFlag()) {
					new CompDefnOverrdRSTDAO(dbConnection).createByCriteria(tid, mOverrdRstData);
				} else {
					new CompDefnOverrdRSTDAO(dbConnection).storeByCriteria(tid, mOverrdRstData);
				}
			}
			ConnectionManager.getInstance().commitTransaction(dbConnection);
			return compData;
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Deletes the components with all that hangs from them; a component still used by a report
	 * or changed meanwhile is refused and nothing is deleted.
	 */
	public void deleteCompDefnDetails(int tid, CompDefnListData deleteList) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			new CompDefnDataSrcDAO(dbConnection).removeByCriteria(tid, deleteList);
			new CompDefnOverrdRSTDAO(dbConnection).removeByCriteria(tid, deleteList);
			new CompDefnEntityDAO(dbConnection).removeByCriteria(tid, deleteList);
			new CompDefnDAO(dbConnection).removeByCriteria(tid, deleteList);
			ConnectionManager.getInstance().commitTransaction(dbConnection);
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the style tree of the user whose id is childId; historyEndDate, when set, is the id
	 * of a style whose referenced default style is added.
	 */
	public StyleGroupListData getStyleTree(int tid, String childId, String historyEndDate) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new StyleTreeDAO(dbConnection).findByCriteria(tid, childId, historyEndDate);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the result set columns of the data source whose id is given.
	 */
	public CompDefnDSTMapListData createCompRSTColumns(int tid, String dstId) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new RSTColumnsDAO(dbConnection).findByCriteria(tid, dstId);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Saves a data source preview: position 0 the component, 1 the report definition that shows
	 * it, 3 the user id, 4 the widget of the component's own style. The component (with its
	 * style) is created first; the report definition is then created with the component as its
	 * report data. The list comes back with both ids set.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ArrayList saveComponentPreviewData(int tid, ArrayList widgetValueData) throws VermilionNonFatalException,
			VermilionFatalException {
		CompDefnInfoListData compData = (CompDefnInfoListData) widgetValueData.get(0);
		ReportDefnInfoListData reportData = (ReportDefnInfoListData) widgetValueData.get(1);
		int userId = Integer.parseInt((String) widgetValueData.get(3));
		WidgetData mWidgetData = (WidgetData) widgetValueData.get(4);

		WidgetData mStyleWidget = compData.getWidgetModXML();
		if (mStyleWidget != null) {
			mWidgetData.setStrWidgetName(mStyleWidget.getStrWidgetName());
			mWidgetData.setStrRefWidgName(mStyleWidget.getStrRefWidgName());
		}
		compData.setWidgetModXML(mWidgetData);
		compData.getMCompDefnData().setIModifdByID(userId);
		compData.getMCompDefnData().setICompDefnDefltFlg(0);
		compData.getMCompDefnData().setStrModuleID("REPORT");
		compData = createCompDefnDetails(tid, compData, true);
		int compId = Integer.parseInt(compData.getMCompDefnData().getStrCompDefnID());

		if (reportData.getMReportTableRSListData() != null) {
			for (ReportTableData mTableData : reportData.getMReportTableRSListData().getAlReportRSData()) {
				mTableData.setICompDefnID(compId);
			}
		}
		reportData = ReportDefinitionBD.createReportDefnDetails(tid, reportData);

		widgetValueData.set(0, compData);
		widgetValueData.set(1, reportData);
		return widgetValueData;
	}

	public ViewCompListData viewCreateLanguage(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new CompGetLanguageDAO(dbConnection).findByCriteria(tid);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Points the components that reference the style of the component's former version
	 * (OldCompDefnID) at the style of this component.
	 */
	public void updateRelatedComponents(int tid, CompDefnInfoListData attrDefnDetail) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			CompDefnDAO compDefnDAO = new CompDefnDAO(dbConnection);
			int oldStyleId = compDefnDAO.findByCriteria(tid, attrDefnDetail.getOldCompDefnID(), 0).getIStyleDefnID();
			int newStyleId = attrDefnDetail.getMCompDefnData().getIStyleDefnID();
			new CompReferModifyDAO(dbConnection).storeByCriteria(tid, String.valueOf(oldStyleId), String.valueOf(newStyleId));
			compDefnDAO.commitTransaction();
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Removes the components (temporary preview components) with their column maps, entities,
	 * permissions, overridden values, styles and widgets; a component still used by a report
	 * stays.
	 */
	public void removeComponents(int tid, CompDefnListData deleteList) throws RemoteException {
		Connection dbConnection = null;
		try {
			LinkedList<Integer> componentIDs = new LinkedList<Integer>();
			for (CompDefnViewData mCompView : deleteList.getAlCompDefns()) {
				componentIDs.add(Integer.valueOf(mCompView.getStrCompDefnID()));
			}
			dbConnection = ConnectionManager.getInstance().getConnection();
			new CompDefnDataSrcDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
			new CompDefnEntityDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
			new CompDefnPermDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
			new CompDefnOverrdRSTDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
			new CompDefnDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
			ConnectionManager.getInstance().commitTransaction(dbConnection);
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in removeComponents(): " + e.getMessage(), e);
			throw new RemoteException("Error in removeComponents(): " + e.getMessage(), e);
		} finally {
			try {
				ConnectionManager.getInstance().closeConnection(dbConnection);
			} catch (Exception e) {
				logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error closing connection in removeComponents()", e);
			}
		}
	}

	/**
	 * Returns the rows of the entity whose key text is the typed-in value of the field.
	 */
	public ArrayList<EntityFieldData> getEntityValueDetails(int tid, EntityFieldData fieldData) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new EntityFieldValueDAO(dbConnection).findUsingEntityFieldData(tid, fieldData);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Merges the grid template with the component's data and returns the merged grid with all its
	 * rows and cells. Template and result are the grid style XML in JsonML form (each element an
	 * object with its tagName, its attributes and its childNodes). The data are the component's overridden result set
	 * values, their columns named in order by rekeyedColumnsJsonArray (a JSON array of names) where
	 * given. groupMap (JSON object: group level to an array of column names) sets the grid's group
	 * columns, groupAggregates (JSON object: column name to function, e.g. sum) the group total
	 * cells of those columns; with includeQuicksearchFields the result lists the data columns as
	 * quicksearchFields.
	 */
	public String mergeGridStyleWithData(int tid, int compId, String userId, String gridTemplateJsonString, String rekeyedColumnsJsonArray,
			String groupMap, String groupAggregates, boolean includeQuicksearchFields) throws VermilionNonFatalException,
			VermilionFatalException {
		CompDefnData mCompData;
		CompOverrdRstData mOverrdRstData;
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			mCompData = new CompDefnDAO(dbConnection).findByCriteria(tid, compId, 0);
			mOverrdRstData = new CompDefnOverrdRSTDAO(dbConnection).findByCriteria(tid, compId);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
		try {
			List<String> columnNames = new ArrayList<String>();
			if (rekeyedColumnsJsonArray != null && rekeyedColumnsJsonArray.trim().length() > 0) {
				JSONArray columns = new JSONArray(rekeyedColumnsJsonArray);
				for (int i = 0; i < columns.length(); i++) {
					columnNames.add(columns.getString(i));
				}
			}
			ComponentDataSet dataSet = GridUtility.createOverrideRSTDataSet(tid, mOverrdRstData == null ? null
					: mOverrdRstData.getStrResultsetVal(), columnNames);

			String gridXML = JSONML.toString(new JSONObject(gridTemplateJsonString));
			GridComponent gridComponent = ((GridComponentContentHandler) StyleProcessor.getStyle(tid, "Grid", gridXML)).getGridComponent();
			gridComponent.setRefSeqNos();
			if (groupMap != null && groupMap.trim().length() > 0) {
				JSONObject groups = new JSONObject(groupMap);
				Map<Integer, List<String>> groupColumns = new TreeMap<Integer, List<String>>();
				for (String level : groups.keySet()) {
					List<String> names = new ArrayList<String>();
					for (Object name : groups.getJSONArray(level)) {
						names.add(name.toString());
					}
					groupColumns.put(Integer.valueOf(level), names);
				}
				GridUtility.setGroupColumns(gridComponent, groupColumns);
			}
			if (groupAggregates != null && groupAggregates.trim().length() > 0) {
				JSONObject aggregates = new JSONObject(groupAggregates);
				Map<String, String> functions = new LinkedHashMap<String, String>();
				for (String column : aggregates.keySet()) {
					functions.put(column, aggregates.getString(column));
				}
				GridUtility.setGroupAggregates(gridComponent, functions);
			}

			gridComponent.setTid(tid);
			gridComponent.setCompDefinitionId(compId);
			gridComponent.setCompName(mCompData.getStrCompDefnName());
			gridComponent.setCompDefnName(mCompData.getStrCompDefnName());
			gridComponent.setCompDefnCode(mCompData.getStrCompDefnCode());
			gridComponent.setCompLanguageCd(mCompData.getStrLanguage());
			gridComponent.setOutputLanguageCd(mCompData.getStrLanguage());
			Locale locale = VRMUtility.getLocaleFromLangCode(mCompData.getStrLanguage());
			GridComponent merged = new GridUtility().mergeGridStyleWithData(tid, Integer.parseInt(userId), gridComponent, dataSet,
					null, locale, locale);

			JSONObject result = JSONML.toJSONObject(merged.getXML(true).toString(), true);
			if (includeQuicksearchFields) {
				result.put("quicksearchFields", new JSONArray(dataSet.getDataColumnNames()));
			}
			return result.toString();
		} catch (JSONException e) {
			String msg = VRMUtility.getTenancyPrefix(tid) + "mergeGridStyleWithData() for component " + compId + ": " + e.getMessage();
			logManager.warn(msg);
			throw new VermilionNonFatalException(msg, 10);
		}
	}

	/**
	 * Returns the default components carrying one of the export's release tags (all default
	 * components when the export does not go by tags).
	 */
	public VRSObjectListWrapper<ComponentObject> getTaggedComponentDefinitions(ExportOptions options) throws VermilionNonFatalException,
			VermilionFatalException {
		VRSObjectListWrapper<ComponentObject> componentList = new VRSObjectListWrapper<ComponentObject>();
		Map<Integer, String> componentIds;
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			componentIds = new CompDefnDAO(dbConnection).getTaggedComponentDefinitionIds(options.getTid(), options);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
		for (Integer compId : componentIds.keySet()) {
			componentList.add(new ComponentObject(options, componentList.getMessageList(), compId));
		}
		return componentList;
	}

	public List<SubstitutionEntityData> getSubstitutionEntities(int tid, int compDefnId) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new CompDefnDAO(dbConnection).getSubstitutionEntities(tid, compDefnId);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	public int getCompDefnIdFromStyle(int tid, int styleId) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new CompDefnDAO(dbConnection).getCompDefnIdFromStyle(tid, styleId);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the default components behind the report's components, as CompDefnListDAO lists
	 * them for the user (reportDefnId carries the user id, primaryEntityId the report id and
	 * filterCompForPrimaryEntityId asks for the count only).
	 */
	public ArrayList<ComponentObject> getReportComponentList(int tid, int reportDefnId, int primaryEntityId,
			boolean filterCompForPrimaryEntityId) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new CompDefnListDAO(dbConnection).getReportComponentList(tid, reportDefnId, primaryEntityId, filterCompForPrimaryEntityId);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the entity information an instant preview of the components of the report XML needs:
	 * of the base view's and the data source's entities, those that give the values of a
	 * component's preview (RgBD.getComponentInstantPreviewEntityIds). Without a report XML all of
	 * them are returned.
	 */
	public ViewDataListData getComponentInstantPreviewEntityInfo(ComponentInstantPreviewEntityCriteriaData criteria)
			throws VermilionNonFatalException, VermilionFatalException {
		ViewDataListData entityInfo = new ViewDataListData();
		if (criteria.getBaseViewDataListData() != null && criteria.getBaseViewDataListData().getEntities() != null) {
			entityInfo.appendValues(criteria.getBaseViewDataListData().getEntities());
		}
		if (criteria.getDataSourceEntitiesListData() != null && criteria.getDataSourceEntitiesListData().getEntities() != null) {
			entityInfo.appendValues(criteria.getDataSourceEntitiesListData().getEntities());
		}
		if (criteria.getReportXML() == null) {
			return entityInfo;
		}
		Set<Integer> previewEntityIds = new HashSet<Integer>();
		try {
			SAXBuilder builder = new SAXBuilder();
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			Document reportXML = builder.build(new StringReader(criteria.getReportXML().toString()));
			for (Object compId : XPath.selectNodes(reportXML, "//ComDt/Id")) {
				previewEntityIds.addAll(RgBD.getComponentInstantPreviewEntityIds(criteria.getTid(), criteria.getUserId(),
						Integer.parseInt(((Element) compId).getTextTrim())));
			}
		} catch (JDOMException | IOException e) {
			throw new VermilionFatalException("Error reading the report XML: " + e.getMessage(), 10, e);
		}
		Iterator<EntityKeyFldListData> entities = entityInfo.getEntities().values().iterator();
		while (entities.hasNext()) {
			if (!previewEntityIds.contains(entities.next().getEntityInfo().getEntityID())) {
				entities.remove();
			}
		}
		return entityInfo;
	}

	public ArrayList<ComponentImpactDTO> getReportComponentImpactList(int tid, String searchInput, ComponentImpactFilter compImpactFilter)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new CompDefnListDAO(dbConnection).getReportComponentImpactList(tid, searchInput, compImpactFilter);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	public ArrayList<ComponentImpactDTO> getComponentImpactList(int tid, String searchInput, ComponentImpactFilter compImpactFilter)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new CompDefnListDAO(dbConnection).getComponentImpactList(tid, searchInput, compImpactFilter);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	public ArrayList<ComponentImpactDTO> getStylesImpactList(int tid, String searchInput, ComponentImpactFilter compImpactFilter)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new CompDefnListDAO(dbConnection).getStylesImpactList(tid, searchInput, compImpactFilter);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Clears the "properties same" bit (when disconnect, i.e. the style's properties changed) and
	 * the "structure same" bit (when isPreviewMode, i.e. its structure changed) of the components
	 * that inherit the default style.
	 */
	public void updateComponentDisconnectStateForStyleId(int tid, long styleId, boolean disconnect, boolean isPreviewMode)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			CompDefnDAO compDefnDAO = new CompDefnDAO(dbConnection);
			if (disconnect) {
				compDefnDAO.updateComponentDisconnectStateForStyleId(tid, styleId, ComponentImpactHelper.PROPERTIES_SAME);
			}
			if (isPreviewMode) {
				compDefnDAO.updateComponentDisconnectStateForStyleId(tid, styleId, ComponentImpactHelper.STRUCTURE_SAME);
			}
			compDefnDAO.commitTransaction();
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Clears, on the report components that inherit the component, the "same" bit of each part
	 * (properties, structure, container, data settings) the component's change flags mark.
	 */
	public void updateReportComponentDisconnectStateForComponentId(int tid, CompDefnInfoListData compDefnData)
			throws VermilionNonFatalException, VermilionFatalException {
		long componentId = Long.parseLong(compDefnData.getMCompDefnData().getStrCompDefnID());
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			CompDefnDAO compDefnDAO = new CompDefnDAO(dbConnection);
			if (compDefnData.isPropertyChanged()) {
				compDefnDAO.updateReportComponentDisconnectStateForComponentId(tid, componentId, ComponentImpactHelper.PROPERTIES_SAME);
			}
			if (compDefnData.isStructureChanged()) {
				compDefnDAO.updateReportComponentDisconnectStateForComponentId(tid, componentId, ComponentImpactHelper.STRUCTURE_SAME);
			}
			if (compDefnData.isContainerChanged()) {
				compDefnDAO.updateReportComponentDisconnectStateForComponentId(tid, componentId, ComponentImpactHelper.CONTAINER_SAME);
			}
			if (compDefnData.isDataSettingsChanged()) {
				compDefnDAO.updateReportComponentDisconnectStateForComponentId(tid, componentId, ComponentImpactHelper.DATA_SAME);
			}
			compDefnDAO.commitTransaction();
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Writes a new component and what hangs from it on the connection, without committing.
	 */
	private void createComponent(Connection dbConnection, int tid, CompDefnInfoListData compData) throws VermilionNonFatalException,
			VermilionFatalException {
		VRSDBKeyGeneratorTableDAO keyGenerator = new VRSDBKeyGeneratorTableDAO(dbConnection);
		CompDefnData mCompData = compData.getMCompDefnData();

		WidgetData mWidgetData = compData.getWidgetModXML();
		if (mWidgetData != null) {
			int styleId = keyGenerator.findByPrimaryKey("TBL_STYLE_DEFINITION").intValue();
			mWidgetData.setIWidgetID(keyGenerator.findByPrimaryKey("TBL_WIDGET").intValue());
			mWidgetData.setStyleID(styleId);
			if (mWidgetData.getRefStyleID() <= 0) {
				mWidgetData.setRefStyleID(mCompData.getIStyleDefnID());
			}
			new WidgetPropertiesDAO(dbConnection).createByCriteria(tid, mWidgetData);
			mCompData.setIStyleDefnID(styleId);
		}

		int compId = keyGenerator.findByPrimaryKey("TBL_COMPONENT_DEFINITION").intValue();
		mCompData.setStrCompDefnID(String.valueOf(compId));
		setComponentId(compData, compId);

		new CompDefnDAO(dbConnection).createByCriteria(tid, mCompData);
		new GenericPermDAO(dbConnection, GenericPermDAO.COMPONENT_PERMISSIONS).createByCriteria(tid, compId, compData.getMCompDefnPermList());
		new CompDefnDataSrcDAO(dbConnection).createByCriteria(tid, compData.getMCompDefnDSTMapLD());
		if (compData.getMCompDefnEntityLD() != null) {
			new CompDefnEntityDAO(dbConnection).createByCriteria(tid, compData.getMCompDefnEntityLD());
		}
		if (compData.getMCompOverrdRstData() != null) {
			new CompDefnOverrdRSTDAO(dbConnection).createByCriteria(tid, compData.getMCompOverrdRstData());
		}
	}

	/**
	 * Sets the component id on every part that carries it.
	 */
	private static void setComponentId(CompDefnInfoListData compData, int compId) {
		if (compData.getMCompDefnDSTMapLD() != null) {
			for (CompDefnDataSrcMapData mMapData : compData.getMCompDefnDSTMapLD().getAlCompDefnDSMaps()) {
				mMapData.setICompDefnID(compId);
			}
		}
		CompDefnEntityListData mEntityLD = compData.getMCompDefnEntityLD();
		if (mEntityLD != null) {
			mEntityLD.setICompDefnID(compId);
			for (CompDefnEntityData mEntityData : mEntityLD.getAlCompDefnEntities()) {
				mEntityData.setICompDefnID(compId);
			}
		}
		if (compData.getMCompOverrdRstData() != null) {
			compData.getMCompOverrdRstData().setICompDefnID(compId);
		}
	}

	private CompDefnInfoListData readCompDetails(Connection dbConnection, int tid, int compId, int userId, boolean showFullDetails)
			throws VermilionNonFatalException, VermilionFatalException {
		CompDefnInfoListData compData = new CompDefnInfoListData();
		CompDefnData mCompData = new CompDefnDAO(dbConnection).findByCriteria(tid, compId, userId);
		compData.setMCompDefnData(mCompData);

		StyleDefnData mStyleData = new StyleDAO(dbConnection).findByCriteria(tid, mCompData.getIStyleDefnID());
		WidgetData mWidgetData = new WidgetDAO(dbConnection).findByCriteria(tid, Integer.parseInt(mStyleData.getStrWidgetID()));
		if (mWidgetData != null) {
			mWidgetData.setStyleID(mCompData.getIStyleDefnID());
			mWidgetData.setRefStyleID(mStyleData.getIRefStyleID());
			mWidgetData.setModXMLString(mWidgetData.getStrXMLString());
		}
		compData.setWidgetModXML(mWidgetData);

		if (showFullDetails) {
			compData.setMCompDefnPermList(new GenericPermDAO(dbConnection, GenericPermDAO.COMPONENT_PERMISSIONS).findByCriteria(tid, compId));
			compData.setMCompDefnDSTMapLD(new CompDefnDataSrcDAO(dbConnection).findByCriteria(tid, compId));
			compData.setMCompDefnEntityLD(new CompDefnEntityDAO(dbConnection).getCompDefnEntVals(tid, compId));
			compData.setMCompOverrdRstData(new CompDefnOverrdRSTDAO(dbConnection).findByCriteria(tid, compId));
		}
		return compData;
	}
}

/*
 * Session bean of the ReportDefinition remote view: reads, lists, creates, updates and deletes a
 * tenancy's report definitions (TBL_REPORT_DEFINITION) with their role permissions, report
 * properties (section 0) and their history, section rules, components with their rules
 * (TBL_REPORT_DATA) and entities; resolves codes and content filters; lists the component tree of
 * the layout editor and duplicates components into a report; reads the rule history; runs a
 * custom repeat rule on trial; and hands out report definitions for export. Each call takes its
 * own connection from ConnectionManager, commits what the DAOs wrote or rolls it back on failure,
 * and closes it. New report definitions, components, styles, widgets, history entries and
 * content filters get their ids from the key generator.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.CustomClassHelper;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.ParameterRecord;
import com.tordanor.vrs.releasetag.util.EntityObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.ReportObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDataSrcMapData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompOverrdRstData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentFilterData;
import com.tordanor.vrs.reportdefinition.biz.data.DuplicateCompData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.TreeParameterData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnDataSrcDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnEntityDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnOverrdRSTDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnPermDAO;
import com.tordanor.vrs.reportdefinition.biz.db.CompDefnTreeDAO;
import com.tordanor.vrs.reportdefinition.biz.db.ContentFilterDAO;
import com.tordanor.vrs.reportdefinition.biz.db.GenericPermDAO;
import com.tordanor.vrs.reportdefinition.biz.db.ReportDataDAO;
import com.tordanor.vrs.reportdefinition.biz.db.ReportDefnDAO;
import com.tordanor.vrs.reportdefinition.biz.db.ReportDefnListDAO;
import com.tordanor.vrs.reportdefinition.biz.db.ReportEntityDAO;
import com.tordanor.vrs.reportdefinition.biz.db.ReportSectionDAO;
import com.tordanor.vrs.reportdefinition.biz.db.ReportSectionRulesDAO;
import com.tordanor.vrs.reportdefinition.biz.db.ReportSectionRulesMappingDAO;
import com.tordanor.vrs.reportdefinition.biz.db.StyleDAO;
import com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO;
import com.tordanor.vrs.reportdefinition.biz.db.WidgetPropertiesDAO;
import com.tordanor.vrs.rg.biz.data.ContentFilterMappingData;
import com.tordanor.vrs.rg.biz.db.ReportInstanceDAO;
import com.tordanor.vrs.rg.util.IRuleProcessor;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bean keeps no state between calls; its only field besides the static logger is the session
 * context, which no method here reads. Each public method opens its own connection and closes it
 * in a finally block. Methods that write commit once at the end, after every DAO has succeeded.
 * Read-only methods neither commit nor roll back.
 */
public class ReportDefinitionBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	/**
	 * A static logger shared by all bean instances; its messages start with VRMUtility's tenancy
	 * prefix, so log lines can be told apart by tenancy.
	 */
	private static Log logManager = LogFactory.getLog(ReportDefinitionBean.class);

	/**
	 * Set by the container through setSessionContext; nothing in this class reads it afterwards.
	 */
	private SessionContext sessionContext;

	/**
	 * The lifecycle callbacks are empty because no connection or other resource outlives a single
	 * business call.
	 */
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
	 * Returns the report definitions the user may see.
	 */
	public ArrayList<ReportDefnViewData> getReportDefnListDetails(int tid, String strUserID) throws VermilionNonFatalException,
			VermilionFatalException {
		// Starts as null so the finally block can run even when getConnection itself throws;
		// closeConnection then receives null.
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// A plain read: nothing is committed or rolled back on this connection.
			return new ReportDefnListDAO(dbConnection).findByCriteria(tid, strUserID);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the report definition with its permissions, entities and components; with
	 * showFullDetails also its properties (section 0), section rules and history.
	 */
	public ReportDefnInfoListData getReportDefnDetails(int tid, int reportDefnId, boolean showFullDetails) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			ReportDefnInfoListData reportData = new ReportDefnInfoListData();
			// These four lookups run whatever showFullDetails says; the flag adds only the
			// section, rule and history reads below.
			reportData.setMReportDefnData(new ReportDefnDAO(dbConnection).findByCriteria(tid, reportDefnId));
			reportData.setMReportDefnPermList(new GenericPermDAO(dbConnection, GenericPermDAO.REPORT_PERMISSIONS).findByCriteria(tid, reportDefnId));
			reportData.setMReportEntityListData(new ReportEntityDAO(dbConnection).findByCriteria(tid, reportDefnId));
			reportData.setMReportTableRSListData(new ReportDataDAO(dbConnection).findByCriteria(tid, reportDefnId));
			if (showFullDetails) {
				// One ReportSectionDAO serves both the properties read and the history read,
				// because the history comes from the section DAO and not from the rules DAO.
				ReportSectionDAO reportSectionDAO = new ReportSectionDAO(dbConnection);
				reportData.setMReportSectionData(reportSectionDAO.findByCriteria(tid, reportDefnId));
				reportData.setMReportSectionRulesData(new ReportSectionRulesDAO(dbConnection).findByCriteria(tid, reportDefnId));
				reportData.setMReportHistory(reportSectionDAO.getReportHistory(tid, reportDefnId));
			}
			return reportData;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Creates the report definition with its permissions, properties (section 0, saved in the
	 * history too), section rules, components and entities. The new id is set on the data
	 * returned.
	 */
	public ReportDefnInfoListData createReportDefnDetails(int tid, ReportDefnInfoListData attrData) throws VermilionNonFatalException,
			VermilionFatalException {
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method createReportDefnDetails().");
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// The key generator works on the same connection as the inserts that follow.
			VRSDBKeyGeneratorTableDAO keyGenerator = new VRSDBKeyGeneratorTableDAO(dbConnection);
			ReportDefnData mReportData = attrData.getMReportDefnData();
			// The id is drawn before any insert so that the definition row and every child row
			// below can carry it. It is also written into mReportData as a string, so the attrData
			// returned holds the new id.
			int reportDefnId = keyGenerator.findByPrimaryKey("TBL_REPORT_DEFINITION").intValue();
			mReportData.setStrReportDefnID(String.valueOf(reportDefnId));
			// A new definition starts with lock count 0; updateReportDefnDetails raises the
			// returned count by one after each successful store.
			mReportData.setILockedCount(0);

			// The definition row is inserted first, before the rows that refer to its id.
			new ReportDefnDAO(dbConnection).createByCriteria(tid, mReportData);
			new GenericPermDAO(dbConnection, GenericPermDAO.REPORT_PERMISSIONS).createByCriteria(tid, reportDefnId, attrData.getMReportDefnPermList());
			ReportSectionData mSectionData = attrData.getMReportSectionData();
			// Properties are optional. When they are present they get the new report id and their
			// own history id, and the component list is handed to the section DAO along with them.
			if (mSectionData != null) {
				mSectionData.setIReportDefnID(reportDefnId);
				mSectionData.setReportHistoryId(keyGenerator.findByPrimaryKey("TBL_REPORT_HISTORY").intValue());
				new ReportSectionDAO(dbConnection).createReportSection(tid, mSectionData, attrData.getMReportTableRSListData());
			}
			// Rules are stored only when supplied; a null rules object skips this step and leaves
			// the definition without section rules.
			if (attrData.getMReportSectionRulesData() != null) {
				new ReportSectionRulesDAO(dbConnection).storeByCriteria(tid, reportDefnId, attrData.getMReportSectionRulesData());
			}
			new ReportDataDAO(dbConnection).createByCriteria(tid, reportDefnId, attrData.getMReportTableRSListData());
			if (attrData.getMReportEntityListData() != null) {
				// The client cannot know the new report id, so each entity row is stamped with it
				// before the insert.
				for (ReportEntityData mEntityData : attrData.getMReportEntityListData().getAlReportEntities()) {
					mEntityData.setIReportDefnID(reportDefnId);
				}
				new ReportEntityDAO(dbConnection).createByCriteria(tid, attrData.getMReportEntityListData());
			}
			// Commits only after every DAO call above has returned. Any failure before this point
			// goes to the catch block instead, so either everything is written or nothing is.
			ConnectionManager.getInstance().commitTransaction(dbConnection);
			return attrData;
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Stores the report definition (lock count checked) with its permissions, properties (a new
	 * history entry), section rules, components and entities.
	 */
	public ReportDefnInfoListData updateReportDefnDetails(int tid, ReportDefnInfoListData attrData) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			ReportDefnData mReportData = attrData.getMReportDefnData();
			// The id travels as a string; a non-numeric value throws NumberFormatException before
			// anything is written, and the catch block rolls back and rethrows it.
			int reportDefnId = Integer.parseInt(mReportData.getStrReportDefnID());

			// The definition is stored before any child data, so if this store throws, none of the
			// steps below run.
			new ReportDefnDAO(dbConnection).storeByCriteria(tid, mReportData);
			// A null permission list leaves the stored permissions as they are; the same pattern
			// holds for the rules and the component list below.
			if (attrData.getMReportDefnPermList() != null) {
				new GenericPermDAO(dbConnection, GenericPermDAO.REPORT_PERMISSIONS).storeByCriteria(tid, reportDefnId, attrData.getMReportDefnPermList());
			}
			ReportSectionData mSectionData = attrData.getMReportSectionData();
			if (mSectionData != null) {
				mSectionData.setIReportDefnID(reportDefnId);
				// Each update draws a fresh history id, so every save that carries properties adds
				// a new history entry instead of overwriting the last one.
				mSectionData.setReportHistoryId(new VRSDBKeyGeneratorTableDAO(dbConnection).findByPrimaryKey("TBL_REPORT_HISTORY").intValue());
				new ReportSectionDAO(dbConnection).storeReportSection(tid, mSectionData, attrData.getMReportTableRSListData());
			}
			if (attrData.getMReportSectionRulesData() != null) {
				new ReportSectionRulesDAO(dbConnection).storeByCriteria(tid, reportDefnId, attrData.getMReportSectionRulesData());
			}
			if (attrData.getMReportTableRSListData() != null) {
				new ReportDataDAO(dbConnection).storeByCriteria(tid, reportDefnId, attrData.getMReportTableRSListData());
			}
			// An empty entity list is skipped just like a null one, so this method never passes an
			// empty list to the entity DAO.
			if (attrData.getMReportEntityListData() != null && attrData.getMReportEntityListData().getSize() > 0) {
				for (ReportEntityData mEntityData : attrData.getMReportEntityListData().getAlReportEntities()) {
					mEntityData.setIReportDefnID(reportDefnId);
				}
				new ReportEntityDAO(dbConnection).storeByCriteria(tid, attrData.getMReportEntityListData());
			}
			ConnectionManager.getInstance().commitTransaction(dbConnection);
			// Raised only after the commit, so the data returned carries the count plus one (for
			// example, 3 sent comes back as 4). On failure the exception leaves before this line,
			// and the count stays as sent.
			mReportData.setILockedCount(mReportData.getILockedCount() + 1);
			return attrData;
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Deletes the report definitions with all that hangs from them; a definition changed or
	 * deleted meanwhile is refused and nothing is deleted.
	 */
	public void deleteReportDefnDetails(int tid, ReportDefnListData deleteList) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// All deletions for every listed definition share one connection and one commit, so a
			// failure on any of them rolls back the whole list.
			removeReportDefinitions(dbConnection, tid, deleteList);
			ConnectionManager.getInstance().commitTransaction(dbConnection);
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the id of the report definition with the code, or 0 when there is none.
	 */
	public int getReportDefinitionForCode(int tid, String entityCode) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// The code lookup is a read; no transaction handling is needed.
			return new ReportDefnDAO(dbConnection).findByCode(tid, entityCode);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the id of the report definition's content filter of that name, creating the filter
	 * with its sections when there is none yet.
	 */
	public int getContentFilterId(int tid, ContentFilterData contentFilterData) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			ContentFilterDAO contentFilterDAO = new ContentFilterDAO(dbConnection);
			// A result of 0 means no filter matched the data given, and that is the only case that
			// creates one.
			int contentFilterId = contentFilterDAO.findByCriteria(tid, contentFilterData);
			if (contentFilterId == 0) {
				// A new id is drawn only in the not-found path and set on the data before the
				// insert, so the DAO writes the row under that id.
				contentFilterId = new VRSDBKeyGeneratorTableDAO(dbConnection).findByPrimaryKey("TBL_REPORT_CONTENT_FILTER").intValue();
				contentFilterData.setContentFilterID(contentFilterId);
				contentFilterDAO.createByCriteria(tid, contentFilterData, contentFilterData.getUserId());
			}
			// Commits through the DAO, which was built on this same connection; in the found path
			// only the lookup has run.
			contentFilterDAO.commitTransaction();
			return contentFilterId;
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the component tree that CompDefnTreeDAO builds for the tree parameter; this is a
	 * read with no commit.
	 */
	public ViewCompListData getCompDefnTree(int tid, TreeParameterData treeParameter) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new CompDefnTreeDAO(dbConnection).findByCriteria(tid, treeParameter);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Copies each listed component (DuplicateCompData: its id and the user) into a report
	 * component: a new widget holding the component's properties and a new style referencing the
	 * component's style, then the component with its column map, entities and overridden values.
	 * The new component, widget and style ids are set on each entry of the list returned.
	 */
	public ViewCompListData addDuplicateReportComponent(int tid, ViewCompListData compList) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// One key generator and one CompDefnDAO are reused for every entry in the list; the
			// other DAOs are created per use on the same connection.
			VRSDBKeyGeneratorTableDAO keyGenerator = new VRSDBKeyGeneratorTableDAO(dbConnection);
			CompDefnDAO compDefnDAO = new CompDefnDAO(dbConnection);
			for (ViewCompData viewCompData : compList.getComponents()) {
				// Every entry must be a DuplicateCompData; any other type throws
				// ClassCastException, which rolls back all entries already copied in this call.
				DuplicateCompData dupCompData = (DuplicateCompData) viewCompData;
				int origCompId = dupCompData.getCompId();
				int userId = dupCompData.getUserId();
				// The original is read in three steps: the component, then its style through the
				// component's style id, then the widget through the widget id the style holds as a
				// string.
				CompDefnData mCompData = compDefnDAO.findByCriteria(tid, origCompId, 0);
				StyleDefnData mStyleData = new StyleDAO(dbConnection).findByCriteria(tid, mCompData.getIStyleDefnID());
				WidgetData mOrigWidget = new WidgetDAO(dbConnection).findByCriteria(tid, Integer.parseInt(mStyleData.getStrWidgetID()));

				WidgetData mWidgetData = new WidgetData();
				// Two ids are drawn here, one for the widget and one for the new style. The new
				// style's reference points at the original component's style, and the original
				// widget's XML becomes the modified XML of the copy.
				mWidgetData.setIWidgetID(keyGenerator.findByPrimaryKey("TBL_WIDGET").intValue());
				mWidgetData.setStyleID(keyGenerator.findByPrimaryKey("TBL_STYLE_DEFINITION").intValue());
				mWidgetData.setRefStyleID(mCompData.getIStyleDefnID());
				mWidgetData.setModXMLString(mOrigWidget.getStrXMLString());
				mWidgetData.setIModifdById(userId);
				new WidgetPropertiesDAO(dbConnection).createByCriteria(tid, mWidgetData);

				// The loaded original object is reused as the new row. Only the id, style, default
				// flag, module, modifier and lock count are overwritten; every other field is
				// copied from the source component as read.
				int newCompId = keyGenerator.findByPrimaryKey("TBL_COMPONENT_DEFINITION").intValue();
				mCompData.setStrCompDefnID(String.valueOf(newCompId));
				// The copy points at the new style drawn for its widget, not at the original
				// style, which stays referenced only through refStyleID.
				mCompData.setIStyleDefnID(mWidgetData.getStyleID());
				mCompData.setICompDefnDefltFlg(0);
				mCompData.setStrModuleID("REPORT");
				mCompData.setIModifdByID(userId);
				mCompData.setILockedCount(0);
				compDefnDAO.createByCriteria(tid, mCompData);

				// Column maps are read under the original id and re-pointed to the new id before
				// the insert; entities follow the same read, re-point and insert steps just below.
				CompDefnDSTMapListData mMapLD = new CompDefnDataSrcDAO(dbConnection).findByCriteria(tid, origCompId);
				for (CompDefnDataSrcMapData mMapData : mMapLD.getAlCompDefnDSMaps()) {
					mMapData.setICompDefnID(newCompId);
				}
				new CompDefnDataSrcDAO(dbConnection).createByCriteria(tid, mMapLD);
				CompDefnEntityListData mEntityLD = new CompDefnEntityDAO(dbConnection).getCompDefnEntVals(tid, origCompId);
				for (CompDefnEntityData mEntityData : mEntityLD.getAlCompDefnEntities()) {
					mEntityData.setICompDefnID(newCompId);
				}
				new CompDefnEntityDAO(dbConnection).createByCriteria(tid, mEntityLD);
				CompOverrdRstData mOverrdRstData = new CompDefnOverrdRSTDAO(dbConnection).findByCriteria(tid, origCompId);
				// Overridden values are optional; when the original has none, nothing is inserted
				// for the copy.
				if (mOverrdRstData != null) {
					mOverrdRstData.setICompDefnID(newCompId);
					new CompDefnOverrdRSTDAO(dbConnection).createByCriteria(tid, mOverrdRstData);
				}

				// The ids are written back onto the caller's own entries, so the list returned is
				// the input list filled in. For example, an entry for component 12 comes back
				// holding 12 as the original id, plus the three new ids drawn in this pass.
				dupCompData.setOrigComponentId(origCompId);
				dupCompData.setNewComponentId(newCompId);
				dupCompData.setNewWidgetId(mWidgetData.getIWidgetID());
				dupCompData.setNewStyleId(mWidgetData.getStyleID());
			}
			// A single commit covers the whole list; a failure on any entry undoes the copies made
			// for earlier entries as well.
			ConnectionManager.getInstance().commitTransaction(dbConnection);
			return compList;
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the tenancy's primary entity, or null when it has none.
	 */
	public CompDefnEntityData getPrimaryEntity(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			CompDefnEntityListData mEntityLD = new CompDefnEntityDAO(dbConnection).getPrimaryEntity(tid);
			// When the DAO lists several primary entities, only the first is returned; an empty
			// list gives null.
			return mEntityLD.getSize() > 0 ? mEntityLD.getEntityDataAt(0) : null;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Removes the report definitions (temporary preview reports) with their report instances.
	 */
	public void removeReports(int tid, ReportDefnListData deleteList) throws RemoteException {
		// The method declares only RemoteException, so every caught failure is logged, rolled back
		// and wrapped in one.
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			ReportInstanceDAO reportInstanceDAO = new ReportInstanceDAO(dbConnection);
			// Report instances are removed first, for each listed definition, and in the same
			// transaction as the definitions themselves.
			for (int i = 0; i < deleteList.getSize(); i++) {
				reportInstanceDAO.removeByCriteria(tid, deleteList.getReportDefnAt(i));
			}
			removeReportDefinitions(dbConnection, tid, deleteList);
			ConnectionManager.getInstance().commitTransaction(dbConnection);
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in removeReports(): " + e.getMessage(), e);
			throw new RemoteException("Error in removeReports(): " + e.getMessage(), e);
		} finally {
			// Closing is wrapped so that a failure to close neither replaces the RemoteException
			// being thrown nor fails a call that has already committed.
			closeQuietly(tid, dbConnection);
		}
	}

	/**
	 * Removes the components of the report definitions (temporary preview components): they are
	 * taken off the reports, then, unless another report still holds them, deleted with their
	 * column maps, entities, permissions, overridden values, styles and widgets.
	 */
	public void removePreviewComponents(int tid, ReportDefnListData compDefnListData) throws RemoteException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			ReportDataDAO reportDataDAO = new ReportDataDAO(dbConnection);
			// A component shared by several listed reports is added once per report; removeAll
			// below drops every occurrence of an id that is still in use.
			LinkedList<Integer> componentIDs = new LinkedList<Integer>();
			for (int i = 0; i < compDefnListData.getSize(); i++) {
				int reportDefnId = Integer.parseInt(compDefnListData.getReportDefnAt(i).getStrReportDefnID());
				// The component ids are collected before the report's data rows are removed,
				// because those rows are the only source for them here.
				for (ReportTableData mTableData : reportDataDAO.findByCriteria(tid, reportDefnId).getAlReportRSData()) {
					componentIDs.add(mTableData.getICompDefnID());
				}
				// Removed before findComponentsInUse runs, so the listed reports' own rows no
				// longer count as a use of their components.
				reportDataDAO.removeByCriteria(tid, reportDefnId);
			}
			// a component that another report's data still holds is kept with all its rows
			componentIDs.removeAll(new CompDefnDAO(dbConnection).findComponentsInUse(tid, componentIDs));
			// Dependent rows go before the component rows themselves at the end.
			new CompDefnDataSrcDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
			new CompDefnEntityDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
			new CompDefnPermDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
			new CompDefnOverrdRSTDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
			new CompDefnDAO(dbConnection).removeCollectionByCriteria(tid, componentIDs);
			ConnectionManager.getInstance().commitTransaction(dbConnection);
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in removePreviewComponents(): " + e.getMessage(), e);
			throw new RemoteException("Error in removePreviewComponents(): " + e.getMessage(), e);
		} finally {
			closeQuietly(tid, dbConnection);
		}
	}

	/**
	 * Returns the report properties saved under the given history id; the id is passed to the DAO
	 * as a string, and nothing is committed.
	 */
	public ReportSectionData getReportHistoryProperties(int mTenant, String reportHistoryId) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new ReportSectionDAO(dbConnection).getReportHistoryProperties(mTenant, reportHistoryId);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the sections saved under the history entry.
	 */
	public ReportSectionListData getSectionRulesHistory(int mTenant, String reportRangeId) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// The string id is parsed here; a non-numeric value throws NumberFormatException
			// before any query runs.
			return new ReportSectionRulesDAO(dbConnection).findHistory(mTenant, Integer.parseInt(reportRangeId));
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the component rules saved in the history for cdrId, as ReportSectionDAO reads them;
	 * a read with no commit.
	 */
	public ReportTableRSListData getComponentRulesHistory(int mTenant, String cdrId) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new ReportSectionDAO(dbConnection).getComponentRulesHistory(mTenant, cdrId);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Renumbers the report's section rules as the mapping says and returns the rules as they now
	 * stand.
	 */
	public ReportSectionListData modifySectionRuleMappings(int mTenant, ContentFilterMappingData commandObj) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// The renumbering is written first, so the rules read on the same connection already
			// reflect it; the commit comes after the read.
			new ReportSectionRulesMappingDAO(dbConnection).storeByCriteria(mTenant, commandObj);
			ReportSectionListData mSectionLD = new ReportSectionRulesDAO(dbConnection).findByCriteria(mTenant, commandObj.getIReportDefinitionId());
			ConnectionManager.getInstance().commitTransaction(dbConnection);
			return mSectionLD;
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Runs a custom repeat rule as report generation runs it and returns the entity rows the rule
	 * gives. The rule is a JSON object naming its IRuleProcessor class (repeatCustomClass) and,
	 * optionally, the entity rows to pass (entities: objects with entityId and entityRowId); these
	 * go first, then the entity values of the component rtdid whose rule is tested, each entity
	 * once. The rule runs as the tenancy's administrator.
	 */
	public EntityList testCustomRule(int mTenant, int rtdid, String jsonCustomRule) throws VermilionNonFatalException,
			VermilionFatalException {
		// The component's entity values are read on a connection that is closed before the custom
		// class runs, so no connection is held while the rule processes.
		CompDefnEntityListData mEntityLD;
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			mEntityLD = new CompDefnEntityDAO(dbConnection).getCompDefnEntVals(mTenant, rtdid);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
		try {
			JSONObject rule = new JSONObject(jsonCustomRule);
			EntityList entityList = new EntityList(mTenant);
			ParameterList parameterList = new ParameterList(mTenant, entityList.getUserId());
			JSONArray entities = rule.optJSONArray("entities");
			// A missing entities key gives null and skips this loop. An entry without a numeric
			// entityId or entityRowId throws JSONException, which is reported as non-fatal.
			for (int i = 0; entities != null && i < entities.length(); i++) {
				JSONObject entity = entities.getJSONObject(i);
				parameterList.addParameterRecord(new ParameterRecord(mTenant, entity.getInt("entityId"), entity.getInt("entityRowId")));
			}
			for (CompDefnEntityData mEntityData : mEntityLD.getAlCompDefnEntities()) {
				// Only entities not yet in the list are added. For example, if the rule lists
				// entity 5 row 9 and the component holds entity 5 row 3 and entity 7 row 2, the
				// list ends up as 5/9 and 7/2.
				if (!parameterList.isValidId(String.valueOf(mEntityData.getIEntityID()))) {
					parameterList.addParameterRecord(new ParameterRecord(mTenant, mEntityData.getIEntityID(), mEntityData.getIEntityRowID()));
				}
			}
			// The class is loaded by name through the tenancy's CustomClassHelper and needs a
			// no-argument constructor. Reflection failures reach the generic Exception branch and
			// become fatal.
			IRuleProcessor customProcessor = CustomClassHelper.getInstance(mTenant).loadRuleProcessorClass(rule.getString("repeatCustomClass"))
					.getDeclaredConstructor().newInstance();
			customProcessor.processData(parameterList, entityList);
			return entityList;
		} catch (JSONException e) {
			String msg = VRMUtility.getTenancyPrefix(mTenant) + "testCustomRule() for " + rtdid + ": " + e.getMessage();
			logManager.warn(msg);
			throw new VermilionNonFatalException(msg, 10);
		} catch (VermilionNonFatalException e) {
			throw new VermilionNonFatalException("Error obtaining entities from custom repeat rule processor. See log for details", 10, e);
		} catch (VermilionFatalException e) {
			throw e;
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(mTenant) + "Exception thrown in testCustomRule(). " + e.getMessage(), e);
			throw new VermilionFatalException("Error obtaining entities from custom repeat rule processor. See log for details", 10, e);
		}
	}

	/**
	 * Returns the report definitions carrying one of the export's release tags (all when the
	 * export does not go by tags).
	 */
	public VRSObjectListWrapper<ReportObject> getTaggedReportDefinitions(ExportOptions exportOptions) throws VermilionNonFatalException,
			VermilionFatalException {
		// The connection is closed before any ReportObject is built, so the objects are
		// constructed without it. Each one receives the list's shared message list.
		VRSObjectListWrapper<ReportObject> reportList = new VRSObjectListWrapper<ReportObject>();
		Map<Integer, String> reportIds;
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			reportIds = new ReportDefnDAO(dbConnection).getTaggedReportDefinitionIds(exportOptions.getTid(), exportOptions);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
		// Objects are added in the key order of the map the DAO returns.
		for (Integer reportDefnId : reportIds.keySet()) {
			reportList.add(new ReportObject(exportOptions, reportList.getMessageList(), reportDefnId));
		}
		return reportList;
	}

	/**
	 * Returns the obligations' primary entities of the report, as ReportEntityDAO lists them for
	 * the user (reportDefnId carries the user id, rsId the report definition id and
	 * getComponents asks for the count only).
	 */
	public ArrayList<EntityObject> getReportObligationPrimaryEntities(int tid, int reportDefnId, int rsId, boolean getComponents)
			throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// The arguments are passed through unchanged, in the order ReportEntityDAO expects.
			return new ReportEntityDAO(dbConnection).getReportObligationPrimaryEntities(tid, reportDefnId, rsId, getComponents);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the report properties (section 0) of the report definition whose id is given.
	 */
	public ReportSectionData getReportSectionData(int tid, int reportSectionId) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// The id given goes to ReportSectionDAO.findByCriteria as the report definition id.
			return new ReportSectionDAO(dbConnection).findByCriteria(tid, reportSectionId);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Deletes the listed report definitions and all that hangs from them on the connection,
	 * without committing.
	 */
	private void removeReportDefinitions(Connection dbConnection, int tid, ReportDefnListData deleteList) throws VermilionNonFatalException,
			VermilionFatalException {
		// Entities and sections are removed first, then the rules, component rows and permissions
		// of each definition, and the definition rows last, so child rows always go before their
		// parent.
		new ReportEntityDAO(dbConnection).removeByCriteria(tid, deleteList);
		new ReportSectionDAO(dbConnection).removeByCriteria(tid, deleteList);
		ReportSectionRulesDAO rulesDAO = new ReportSectionRulesDAO(dbConnection);
		ReportDataDAO reportDataDAO = new ReportDataDAO(dbConnection);
		GenericPermDAO permDAO = new GenericPermDAO(dbConnection, GenericPermDAO.REPORT_PERMISSIONS);
		for (int i = 0; i < deleteList.getSize(); i++) {
			// Each entry's id is parsed from its string form; a non-numeric id throws
			// NumberFormatException, and callers roll the whole batch back.
			int reportDefnId = Integer.parseInt(deleteList.getReportDefnAt(i).getStrReportDefnID());
			// Rules are cleared through storeByCriteria with a null rules object, not through a
			// remove call.
			rulesDAO.storeByCriteria(tid, reportDefnId, null);
			reportDataDAO.removeByCriteria(tid, reportDefnId);
			permDAO.removeByCriteria(tid, reportDefnId);
		}
		new ReportDefnDAO(dbConnection).removeByCriteria(tid, deleteList);
	}

	/**
	 * Any exception from closing is logged under the tenancy prefix and swallowed.
	 */
	private void closeQuietly(int tid, Connection dbConnection) {
		try {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		} catch (Exception e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error closing connection", e);
		}
	}
}

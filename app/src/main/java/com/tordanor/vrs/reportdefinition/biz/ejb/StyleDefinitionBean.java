/*
 * Session bean of the StyleDefinition remote view: reads, lists, creates, updates and deletes a
 * tenancy's styles (TBL_STYLE_DEFINITION) together with their widget (TBL_WIDGET and its reference
 * row) and their role permissions (TBL_STYLE_PERMISSIONS); lists style groups and a user's roles;
 * reports a style preview's status and file; and hands out the styles carrying a release tag.
 * Each call takes its own connection from ConnectionManager, commits what the DAOs wrote or rolls
 * it back on failure, and closes it. New styles and widgets get their ids from the key generator.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.StyleObject;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnInfoListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleGroupListData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoListData;
import com.tordanor.vrs.reportdefinition.biz.db.GenericPermDAO;
import com.tordanor.vrs.reportdefinition.biz.db.StyleDAO;
import com.tordanor.vrs.reportdefinition.biz.db.StyleGroupDAO;
import com.tordanor.vrs.reportdefinition.biz.db.StyleListDAO;
import com.tordanor.vrs.reportdefinition.biz.db.UserRolesDAO;
import com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO;
import com.tordanor.vrs.rg.biz.data.SubstitutionEntityData;
import com.tordanor.vrs.rg.biz.db.PreviewStyleDAO;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Holds no per-client data besides the container's context: every business method opens, uses and
 * closes its own connection inside the one call, so no connection or transaction outlives a call
 * and the empty lifecycle callbacks have nothing to set up or release.
 */
public class StyleDefinitionBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	/**
	 * Static logger shared by all bean instances; only createStyleDetails writes to it, at debug
	 * level, prefixed with the tenancy.
	 */
	private static Log logManager = LogFactory.getLog(StyleDefinitionBean.class);

	/**
	 * Set by the container through setSessionContext.
	 */
	private SessionContext sessionContext;

	/**
	 * Nothing to initialise, since connections are acquired per call rather than held in fields.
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
	 * Returns the style with its permissions and its widget; decompressBlob true gives the widget
	 * properties decompressed, false leaves the blob as hex.
	 */
	public StyleDefnInfoListData getStyleDetails(int tid, int iStyleID, boolean decompressBlob) throws VermilionNonFatalException,
			VermilionFatalException {
		// Starts as null so the finally block can hand closeConnection whatever was obtained, even
		// when getConnection itself throws.
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// Delegates to readStyleDetails, which getTaggedStyles also uses on its own
			// connection; this path only reads, so there is no commit or rollback.
			return readStyleDetails(dbConnection, tid, iStyleID, decompressBlob);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the styles the user may see.
	 */
	public ArrayList<StyleDefnViewData> getStyleListDetails(int tid, String strUserID) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// Which styles the user may see is decided inside StyleListDAO from the tenancy and
			// user id; this method only supplies the connection.
			return new StyleListDAO(dbConnection).findByCriteria(tid, strUserID);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Creates the style's widget, then the style pointing at it, then the style's permissions. A
	 * style that names no referenced style references itself, as a base style does.
	 */
	public StyleDefnInfoListData createStyleDetails(int tid, StyleDefnInfoListData details) throws VermilionNonFatalException,
			VermilionFatalException {
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method createStyleDetails().");
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// The generator is asked for ids by table name, once for TBL_WIDGET when widget data
			// is present and once for TBL_STYLE_DEFINITION.
			VRSDBKeyGeneratorTableDAO keyGenerator = new VRSDBKeyGeneratorTableDAO(dbConnection);
			StyleDefnData mStyleData = details.getMStyleData();
			WidgetData mWidgetData = details.getMWidgetData();

			// The widget is written first so its generated id can be copied into the style's
			// widget id; with no widget data, no widget row is created and the style keeps
			// whatever widget id it arrived with.
			if (mWidgetData != null) {
				mWidgetData.setIWidgetID(keyGenerator.findByPrimaryKey("TBL_WIDGET").intValue());
				// A widget with no reference widget name falls back to the style's widget type, so
				// style data must be present whenever widget data is.
				if (mWidgetData.getStrRefWidgName() == null) {
					mWidgetData.setStrRefWidgName(mStyleData.getStrWidgetType());
				}
				new WidgetDAO(dbConnection).createByCriteria(tid, mWidgetData);
				mStyleData.setStrWidgetID(String.valueOf(mWidgetData.getIWidgetID()));
			}

			int styleId = keyGenerator.findByPrimaryKey("TBL_STYLE_DEFINITION").intValue();
			mStyleData.setStrStyleDefnID(String.valueOf(styleId));
			// Worked example: if the generator returns 42 and the incoming reference id is 0 or
			// negative, the reference id becomes 42; an incoming 17 is kept.
			if (mStyleData.getIRefStyleID() <= 0) {
				mStyleData.setIRefStyleID(styleId);
			}
			// The lock count is what updateStyleDetails checks, so a new style without one starts
			// at "0".
			if (mStyleData.getStrLockedCount() == null) {
				mStyleData.setStrLockedCount("0");
			}
			StyleDAO styleDAO = new StyleDAO(dbConnection);
			styleDAO.createByCriteria(tid, mStyleData);
			// Permissions are keyed by the freshly generated style id, not by any id the caller
			// sent.
			new GenericPermDAO(dbConnection, GenericPermDAO.STYLE_PERMISSIONS).createByCriteria(tid, styleId, details.getMStylePermList());
			// The commit comes only after the widget, style and permission rows are all written,
			// so a failure in any of them reaches the catch before anything is committed.
			styleDAO.commitTransaction();
			return details;
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Stores the style (lock count checked), its widget's properties and its permissions.
	 */
	public StyleDefnInfoListData updateStyleDetails(int tid, StyleDefnInfoListData details) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			StyleDefnData mStyleData = details.getMStyleData();
			// Parsed before any write, so a null or non-numeric style id throws
			// NumberFormatException before anything is stored.
			int styleId = Integer.parseInt(mStyleData.getStrStyleDefnID());
			StyleDAO styleDAO = new StyleDAO(dbConnection);
			styleDAO.storeByCriteria(tid, mStyleData);
			WidgetData mWidgetData = details.getMWidgetData();
			if (mWidgetData != null) {
				// A widget without its own id takes the style's widget id; for example, widget id
				// 0 with a style widget id of "7" updates widget 7.
				if (mWidgetData.getIWidgetID() <= 0) {
					mWidgetData.setIWidgetID(Integer.parseInt(mStyleData.getStrWidgetID()));
				}
				new WidgetDAO(dbConnection).storeByCriteria(tid, mWidgetData);
			}
			// A null permission list leaves permissions out of this update, while an empty list is
			// still passed to storeByCriteria.
			if (details.getMStylePermList() != null) {
				new GenericPermDAO(dbConnection, GenericPermDAO.STYLE_PERMISSIONS).storeByCriteria(tid, styleId, details.getMStylePermList());
			}
			styleDAO.commitTransaction();
			return details;
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Deletes the styles (a style still used by a component is refused), their permissions and
	 * their user-defined widgets.
	 */
	public void deleteStyleDetails(int tid, StyleDefnListData details) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			StyleDAO styleDAO = new StyleDAO(dbConnection);
			GenericPermDAO permDAO = new GenericPermDAO(dbConnection, GenericPermDAO.STYLE_PERMISSIONS);
			WidgetInfoListData widgets = new WidgetInfoListData();
			// Each style's widget id is read from its stored row before the style rows are removed
			// below, because that id comes only from the style row.
			for (int i = 0; i < details.getSize(); i++) {
				int styleId = Integer.parseInt(details.getStyleAt(i).getStrStyleDefnID());
				WidgetInfoData widget = new WidgetInfoData();
				widget.setIWidgetID(Integer.parseInt(styleDAO.findByCriteria(tid, styleId).getStrWidgetID()));
				widgets.add(widget);
				// Permissions are removed one style at a time inside the loop; the styles and then
				// their widgets are removed afterwards, one call each.
				permDAO.removeByCriteria(tid, styleId);
			}
			styleDAO.removeByCriteria(tid, details);
			new WidgetDAO(dbConnection).removeByCriteria(tid, widgets);
			// For an empty list nothing is read, but both remove calls and the commit still run.
			styleDAO.commitTransaction();
		} catch (VermilionNonFatalException | VermilionFatalException | RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Lists the tenancy's style groups through StyleGroupDAO on a connection of its own; it only
	 * reads, so nothing is committed or rolled back.
	 */
	public StyleGroupListData getStyleGroupList(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new StyleGroupDAO(dbConnection).findByCriteria(tid);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the system roles of the user whose id is the search key.
	 */
	public ViewCompListData getRolesList(int tid, String sSearchKey) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// The search key is passed unchanged to UserRolesDAO as the user id.
			return new UserRolesDAO(dbConnection).findByCriteria(tid, sSearchKey);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the status of the preview's report instance, whose id is the process key.
	 */
	public String getPreviewStatus(int tid, String sProcessKey) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// Read-only lookup on its own connection; the status string is whatever
			// PreviewStyleDAO returns for the process key.
			return new PreviewStyleDAO(dbConnection).getPreviewStatus(tid, sProcessKey);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Looks up, through PreviewStyleDAO, the file name of a preview for the given component; it
	 * only reads, so there is no transaction handling.
	 */
	public String getPreviewFileName(int tid, ViewCompData component) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new PreviewStyleDAO(dbConnection).getPreviewFileName(tid, component);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the default styles carrying one of the export's release tags (all default styles
	 * when the export does not go by tags).
	 */
	public VRSObjectListWrapper<StyleObject> getTaggedStyles(ExportOptions exportOptions) throws VermilionNonFatalException,
			VermilionFatalException {
		int tid = exportOptions.getTid();
		// Created before the connection is taken, so the method returns it even when no ids match;
		// each StyleObject gets the wrapper's message list, so messages from every style gather in
		// one list.
		VRSObjectListWrapper<StyleObject> styleList = new VRSObjectListWrapper<StyleObject>();
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			// Only the map's keys are used here; every style is then read on this same connection,
			// and nothing is committed.
			Map<Integer, String> styleIds = new StyleDAO(dbConnection).getTaggedStyleIds(tid, exportOptions);
			for (Integer styleId : styleIds.keySet()) {
				// The export's unzip flag picks whether the widget properties come back
				// decompressed or as hex.
				StyleDefnInfoListData styleData = readStyleDetails(dbConnection, tid, styleId, exportOptions.isUnzipXMLData());
				styleList.add(new StyleObject(exportOptions, styleList.getMessageList(), styleData));
			}
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
		return styleList;
	}

	/**
	 * Returns the substitution entities for the given program id, read by StyleDAO on a connection
	 * of its own without any transaction handling.
	 */
	public List<SubstitutionEntityData> getSubstitutionEntities(int tid, int iProgramID) throws VermilionNonFatalException,
			VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new StyleDAO(dbConnection).getSubstitutionEntities(tid, iProgramID);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Reads the style row first, because the permission lookup uses the style id and the widget
	 * lookup uses the widget id stored on that row; a style whose widget id is null or non-numeric
	 * makes the parse throw NumberFormatException.
	 */
	private StyleDefnInfoListData readStyleDetails(Connection dbConnection, int tid, int styleId, boolean decompressBlob)
			throws VermilionNonFatalException, VermilionFatalException {
		StyleDefnInfoListData details = new StyleDefnInfoListData();
		StyleDefnData mStyleData = new StyleDAO(dbConnection).findByCriteria(tid, styleId);
		details.setMStyleData(mStyleData);
		details.setMStylePermList(new GenericPermDAO(dbConnection, GenericPermDAO.STYLE_PERMISSIONS).findByCriteria(tid, styleId));
		details.setMWidgetData(new WidgetDAO(dbConnection).findByCriteria(tid, Integer.parseInt(mStyleData.getStrWidgetID()), decompressBlob));
		return details;
	}
}

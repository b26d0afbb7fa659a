/*
 * Session bean of the Widget remote view: reads, creates, updates and deletes a tenancy's widgets
 * (TBL_WIDGET with its TBL_WIDGET_REFERENCE row) and answers which widget type and which widgets
 * stand behind a style. Each call takes its own connection from ConnectionManager, runs the DAOs
 * on it, commits what they wrote or rolls it back on failure, and closes it. A base widget
 * (default flag = its widget type id) keeps the id its installer gives it; any other new widget
 * gets the next id of TBL_WIDGET from the key generator.
 */
package com.tordanor.vrs.reportdefinition.biz.ejb;

import com.tordanor.vrs.common.biz.db.VRSDBKeyGeneratorTableDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoListData;
import com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO;
import com.tordanor.vrs.reportdefinition.biz.db.WidgetPropertiesDAO;
import com.tordanor.vrs.reportdefinition.biz.db.WidgetTableDAO;
import com.tordanor.vrs.reportdefinition.biz.db.WidgetTypeDAO;

import java.sql.Connection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WidgetBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(WidgetBean.class);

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
	 * Returns the widget whose id is given with its decompressed properties.
	 */
	public WidgetData getWidgetDetails(int tid, String strWidgetID) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new WidgetDAO(dbConnection).findByCriteria(tid, Integer.parseInt(strWidgetID.trim()));
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Creates the widget and its reference row. A base widget that the tenancy already has is
	 * stored over instead, so that installing the base widgets again brings them up to date.
	 */
	public void createWidgetDetails(int tid, WidgetData widget) throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method createWidgetDetails().");
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			WidgetDAO widgetDAO = new WidgetDAO(dbConnection);
			if (widget.getIWidgetDefltFlag() != 0 && widgetDAO.getBaseWidgetId(tid, widget.getIWidgetDefltFlag()) == widget.getIWidgetID()) {
				widgetDAO.storeByCriteria(tid, widget);
			} else {
				if (widget.getIWidgetDefltFlag() == 0 || widget.getIWidgetID() <= 0) {
					widget.setIWidgetID(new VRSDBKeyGeneratorTableDAO(dbConnection).findByPrimaryKey("TBL_WIDGET").intValue());
				}
				widgetDAO.createByCriteria(tid, widget);
			}
			widgetDAO.commitTransaction();
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} catch (RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	public void updateWidgetDetails(int tid, WidgetData widget) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			WidgetDAO widgetDAO = new WidgetDAO(dbConnection);
			widgetDAO.storeByCriteria(tid, widget);
			widgetDAO.commitTransaction();
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} catch (RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	public void deleteWidgetDetails(int tid, WidgetInfoListData widgets) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			WidgetDAO widgetDAO = new WidgetDAO(dbConnection);
			widgetDAO.removeByCriteria(tid, widgets);
			widgetDAO.commitTransaction();
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} catch (RuntimeException e) {
			TransactionHelper.rollback(dbConnection);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	public WidgetInfoListData getWidgetList(int tid) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new WidgetTableDAO(dbConnection).findByCriteria(tid);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the name of the widget type behind the style (e.g. Text).
	 */
	public String getWidgetType(int tid, String strWidgetID) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new WidgetTypeDAO(dbConnection).findByCriteria(tid, strWidgetID);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the widget id of the style and of the style it references.
	 */
	public WidgetInfoData getWidgetCompProperties(int iTid, String strStyleID) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new WidgetPropertiesDAO(dbConnection).findByCriteria(iTid, strStyleID);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}

	/**
	 * Returns the id of the tenancy's base widget of the widget type id, or -1.
	 */
	public int getBaseWidgetId(int tid, int iWidgetID) throws VermilionNonFatalException, VermilionFatalException {
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			return new WidgetDAO(dbConnection).getBaseWidgetId(tid, iWidgetID);
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}
}

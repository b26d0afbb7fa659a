/*
 * Session bean behind ExcelVRSData: the JSON lists an Excel client browses, tenancies of a user,
 * then the components of a tenancy, then their data tags. Each method takes a connection from
 * ConnectionManager, runs the DAO on it, commits on success, rolls back on failure and closes it.
 */
package com.tordanor.vrs.core.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.core.biz.db.ExcelVRSDataDAO;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.json.JSONObject;

public class ExcelVRSDataBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private SessionContext sessionContext;

	public void ejbCreate() {
	}

	public void ejbActivate() {
	}

	public void ejbPassivate() {
	}

	public void ejbRemove() {
	}

	public void setSessionContext(SessionContext ctx) {
		this.sessionContext = ctx;
	}

	public JSONObject getTenancyList(int userId) throws VermilionFatalException, VermilionNonFatalException {
		ExcelVRSDataDAO dao = new ExcelVRSDataDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			JSONObject result = dao.getTenancyList(userId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public JSONObject getCompList(int tid, int userId) throws VermilionFatalException, VermilionNonFatalException {
		ExcelVRSDataDAO dao = new ExcelVRSDataDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			JSONObject result = dao.getCompList(tid, userId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}

	public JSONObject getDataTagList(int tid, int userId) throws VermilionFatalException, VermilionNonFatalException {
		ExcelVRSDataDAO dao = new ExcelVRSDataDAO(ConnectionManager.getInstance().getConnection());
		boolean ok = false;
		try {
			JSONObject result = dao.getDataTagList(tid, userId);
			ok = true;
			return result;
		} finally {
			TransactionHelper.end(dao, ok);
		}
	}
}

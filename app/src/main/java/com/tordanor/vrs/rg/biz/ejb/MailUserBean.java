/*
 * Session bean of the MailUser remote view: lists the users of a tenancy that have an e-mail
 * address, for choosing the recipients of a report sent by mail.
 */
package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ViewUserListData;
import com.tordanor.vrs.rg.biz.db.ViewUserListDAO;

import java.sql.Connection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MailUserBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(MailUserBean.class);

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
	 * Returns the users of the tenancy that have an e-mail address, one per address.
	 */
	public ViewUserListData viewUserListData(int tid) throws VermilionFatalException, VermilionNonFatalException {
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method viewUserListData().");
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			ViewUserListDAO viewUserListDAO = new ViewUserListDAO(dbConnection);
			ViewUserListData viewUserLD = viewUserListDAO.findByCriteria(tid);
			viewUserListDAO.commitTransaction();
			return viewUserLD;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}
}

/*
 * Session bean of the ReportFTP remote view: lists the FTP targets (host, user and destination
 * directories) of a tenancy to which a generated report can be sent.
 */
package com.tordanor.vrs.rg.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ViewFTPListData;
import com.tordanor.vrs.rg.biz.db.ViewFTPListDAO;

import java.sql.Connection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReportFTPBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(ReportFTPBean.class);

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
	 * Returns the FTP targets of the tenancy with their destination directories.
	 */
	public ViewFTPListData viewFTPListData(int tid) throws VermilionFatalException, VermilionNonFatalException {
		logManager.debug(VRMUtility.getTenancyPrefix(tid) + "Entering method viewFTPListData().");
		Connection dbConnection = null;
		try {
			dbConnection = ConnectionManager.getInstance().getConnection();
			ViewFTPListDAO viewFTPListDAO = new ViewFTPListDAO(dbConnection);
			ViewFTPListData viewFTPLD = viewFTPListDAO.findByCriteria(tid);
			viewFTPListDAO.commitTransaction();
			return viewFTPLD;
		} finally {
			ConnectionManager.getInstance().closeConnection(dbConnection);
		}
	}
}

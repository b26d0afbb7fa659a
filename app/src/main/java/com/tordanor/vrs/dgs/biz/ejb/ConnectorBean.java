/*
 * Session bean behind the Connector remote interface: lists, creates, modifies and deletes data
 * connectors with their role permissions, reads one connector, lists the connectors of a release
 * tag and tests a connector of each kind RSTProcessor knows (a JDBC database, an FTP or network
 * file, or a custom parser's own test). Every call takes a connection from ConnectionManager, works
 * through the dgs DAOs, commits its writes (or rolls them back on failure) and closes the
 * connection. The session id the interface names is the tenancy id; the list's "connection type"
 * is the user id, as DgsBD passes it.
 */
package com.tordanor.vrs.dgs.biz.ejb;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionManager;
import com.tordanor.vrs.common.util.TransactionHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.VermilionMessages;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ViewConnectorListData;
import com.tordanor.vrs.dgs.biz.db.ConnectorRoleDAO;
import com.tordanor.vrs.dgs.biz.db.ConnectorTableDAO;
import com.tordanor.vrs.dgs.biz.db.ViewConnectorDAO;
import com.tordanor.vrs.dgs.util.RSTProcessor;
import com.tordanor.vrs.releasetag.util.ConnectorObject;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.releasetag.util.VRSObjectListWrapper;

import java.sql.Connection;

import javax.ejb.SessionBean;
import javax.ejb.SessionContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectorBean implements SessionBean {

	private static final long serialVersionUID = 1L;

	private static Log logManager = LogFactory.getLog(ConnectorBean.class);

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

	public ViewCompListData viewConnectorList(int sessionId, String connectionType) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return new ViewConnectorDAO(conn).findByCriteria(sessionId, Integer.parseInt(connectionType));
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Gives the connector the next connector id, inserts it with its roles and answers with the
	 * stored connector.
	 */
	public ViewConnectorListData createConnector(int sessionId, ViewConnectorListData viewConnList) throws VermilionNonFatalException, VermilionFatalException {
		int connectorId = VRSUtility.getNextID(sessionId, "tbl_connector");
		if (connectorId == 0) {
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(sessionId) + "No new connector id could be allocated.", 10);
		}
		viewConnList.getConnectorKeyInfoData().setConnectorId(connectorId);
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			ConnectorTableDAO connectorTableDAO = new ConnectorTableDAO(conn);
			connectorTableDAO.create(sessionId, viewConnList.getConnectorKeyInfoData());
			if (viewConnList.getRoleListData() != null) {
				new ConnectorRoleDAO(conn).createByCriteria(sessionId, viewConnList);
			}
			connectorTableDAO.commitTransaction();
			return readDetails(sessionId, conn, connectorId);
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Deletes every connector of the list with its roles in one transaction (a connector still
	 * used by an RST is refused), and answers with the connectors the list's user still reaches
	 * (empty when none is left).
	 */
	public ViewCompListData delSelectedConnectors(int sessionId, ViewCompListData beanList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			ConnectorRoleDAO connectorRoleDAO = new ConnectorRoleDAO(conn);
			ConnectorTableDAO connectorTableDAO = new ConnectorTableDAO(conn);
			for (int i = 0; i < beanList.getSize(); i++) {
				connectorRoleDAO.removeByCriteria(sessionId, beanList.getCompAt(i).getCompId());
				connectorTableDAO.remove(sessionId, beanList.getCompAt(i));
			}
			connectorTableDAO.commitTransaction();
			try {
				return new ViewConnectorDAO(conn).findByCriteria(sessionId, beanList.getUserId());
			} catch (VermilionNonFatalException e) {
				if (e.getErrorCode() != VermilionMessages.NO_RECORDS_FOUND) {
					throw e;
				}
				return new ViewCompListData();
			}
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Stores the connector under its lock count, replaces its roles when the list carries them and
	 * answers with the stored connector.
	 */
	public ViewConnectorListData modifyConnector(int sessionId, ViewConnectorListData viewConnList) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			int connectorId = viewConnList.getConnectorKeyInfoData().getConnectorId();
			ConnectorTableDAO connectorTableDAO = new ConnectorTableDAO(conn);
			connectorTableDAO.store(sessionId, viewConnList.getConnectorKeyInfoData());
			if (viewConnList.getRoleListData() != null) {
				ConnectorRoleDAO connectorRoleDAO = new ConnectorRoleDAO(conn);
				connectorRoleDAO.removeByCriteria(sessionId, connectorId);
				connectorRoleDAO.createByCriteria(sessionId, viewConnList);
			}
			connectorTableDAO.commitTransaction();
			return readDetails(sessionId, conn, connectorId);
		} catch (VermilionNonFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} catch (VermilionFatalException e) {
			TransactionHelper.rollback(conn);
			throw e;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	public ViewConnectorListData getConnectorDetails(int sessionId, String id) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			return readDetails(sessionId, conn, Integer.parseInt(id));
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * Tests the connector as RSTProcessor reaches it: a JDBC connector by opening its database, a
	 * custom parser by its own testConnection, a file connector by reaching its FTP or network
	 * location. A connector that cannot be reached comes back as a non-fatal exception.
	 */
	public String testConnection(int sessionId, ConnectorKeyInfoData connection) throws VermilionNonFatalException, VermilionFatalException {
		RSTProcessor rstProcessor = new RSTProcessor();
		boolean success;
		String dataSource = connection.getDataSource();
		if ("jdbc".equalsIgnoreCase(dataSource)) {
			success = rstProcessor.jdbcTestConnection(connection);
		} else if ("custom".equalsIgnoreCase(dataSource)) {
			try {
				success = rstProcessor.customTestConnection(sessionId, connection);
			} catch (NoSuchMethodException e) {
				throw new VermilionNonFatalException("The custom parser " + connection.getCustomParser() + " has no testConnection(ConnectorInfo) method.", 14010);
			}
		} else if (connection.getResourceLocation() != null && connection.getResourceLocation().length() >= 3
				&& connection.getResourceLocation().substring(0, 3).equalsIgnoreCase("ftp")) {
			success = rstProcessor.ftpTestConnection(connection);
		} else {
			success = rstProcessor.fileTestConnection(connection);
		}
		logManager.info(VRMUtility.getTenancyPrefix(sessionId) + "Test of connector " + connection.getConnectorName() + ": " + success);
		return success ? "Connection successful." : "Connection failed.";
	}

	public VRSObjectListWrapper<ConnectorObject> getTaggedConnectors(ExportOptions exportOpts) throws VermilionNonFatalException, VermilionFatalException {
		Connection conn = ConnectionManager.getInstance().getConnection();
		try {
			VRSObjectListWrapper<ConnectorObject> connectors = new VRSObjectListWrapper<ConnectorObject>();
			connectors.addAll(new ViewConnectorDAO(conn).getTaggedConnectors(exportOpts.getTid(), exportOpts));
			return connectors;
		} finally {
			ConnectionManager.getInstance().closeConnection(conn);
		}
	}

	/**
	 * The connector with its roles (an empty role list when it has none).
	 */
	private ViewConnectorListData readDetails(int tid, Connection conn, int connectorId) throws VermilionNonFatalException, VermilionFatalException {
		ViewConnectorListData connectorLD = new ViewConnectorListData();
		ConnectorKeyInfoData keyInfoData = new ConnectorTableDAO(conn).findByPrimaryKey(tid, connectorId);
		connectorLD.setConnectorKeyInfoData(keyInfoData);
		try {
			connectorLD.setRoleListData(new ConnectorRoleDAO(conn).findByCriteria(tid, connectorId));
		} catch (VermilionNonFatalException e) {
			// 8504: no roles assigned
			if (e.getErrorCode() != VermilionMessages.NO_RECORDS_FOUND) {
				throw e;
			}
			connectorLD.setRoleListData(new ViewCompListData());
		}
		return connectorLD;
	}
}

/*
 * Hands out DGSInterface objects through one factory instance built in the static initialiser. A
 * call loads the implementation class named by strName via VRMClassLoader, borrows a connection
 * from the pool described by the ConnectionInfo, switches it to auto-commit and attaches it before
 * returning the object.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionInfo;
import com.tordanor.vrs.common.util.DBPoolManager;
import com.tordanor.vrs.common.util.VRMClassLoader;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Singleton factory creating DGSInterface instances.
 */
public class DGSFactory {

	private static Log LOG = LogFactory.getLog(DGSFactory.class);

	private static DGSFactory me = null;

	static {
		me = new DGSFactory();
	}

	private DGSFactory() {
	};

	public static DGSFactory getDGSFactory() {
		LOG.info("Checking factory object: " + me);
		return me;
	}

	/**
	 * Creates the named DGSInterface and gives it a pooled connection
	 * set to auto commit.
	 */
	public DGSInterface getDGSInterface(String strName, ConnectionInfo mInfo)
	throws VermilionFatalException,
	VermilionNonFatalException 
	{
		Connection con = null;
		DGSInterface dgs = null;

		LOG.info("Before loading Interface");
		dgs = (DGSInterface) VRMClassLoader.getInstance().createObject(strName);

		LOG.info("Before Setting connection" + dgs);
		con = DBPoolManager.getInstance().getConnection(mInfo);
		
		try 
		{
			// Rollback comes first because, under JDBC, switching auto-commit on in the middle of
			// a transaction commits it; rolling back discards any uncommitted work already on the
			// connection. If either call fails the error is only logged and the connection is
			// attached anyway.
			con.rollback();
			con.setAutoCommit(true);
		} 
		catch (SQLException e) {
			LOG.info("Error setting DGS connection to AutoCommit = true. " + e);
		}				
		
		dgs.setConnection(con);
		LOG.info("After setting Connection:" + dgs);

		LOG.info("Returning DGSInterface: " + dgs);
		return dgs;
	}
}

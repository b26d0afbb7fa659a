/*
 * Provides a lazily created singleton that hands out JDBC connections and wraps commit, rollback
 * and close, turning SQLException into VermilionFatalException with the SQLState and error code in
 * the message. getConnection and getConnectionWithoutTransaction take connections from a
 * DataSource looked up through ServiceLocator under "java:/vrsdb". The ConnectionInfo overloads
 * delegate to DBPoolManager instead. Connections from getConnection have auto-commit off, so the
 * caller must call commitTransaction or rollbackTransaction and then closeConnection.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.ServiceLocatorException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectionManager {

    private static Log LOG =
        LogFactory.getLog(ConnectionManager.class);
    /**
     * Set at most once by getInstance; the method is synchronized, so concurrent first calls build
     * only one instance.
     */
    private static ConnectionManager me = null;
    private DBPoolManager poolManager = null;

    /**
     * If DBPoolManager.getInstance throws, the exception passes out of getInstance and me stays
     * null, so the next call tries again.
     */
    private ConnectionManager() throws VermilionFatalException, VermilionNonFatalException {
        LOG.debug("Entering constructor ConnectionManager().");

        poolManager = DBPoolManager.getInstance();

        LOG.debug("Exiting constructor ConnectionManager().");
    }

    public static synchronized ConnectionManager getInstance() throws VermilionFatalException, VermilionNonFatalException {

        LOG.debug("Entering method getInstance().");

        if (me == null) {
            me = new ConnectionManager();
        }

        LOG.debug("Exiting method getInstance().");
        return me;
    }

    /**
     * A null connection is silently ignored here, unlike in commit and rollback; a failure on
     * close is logged and then rethrown.
     */
    public void closeConnection (Connection dbConnection) throws VermilionFatalException, VermilionNonFatalException {

        LOG.debug("Entering method closeConnection().");
        if (dbConnection == null)
            return;
        try {
        	dbConnection.close();
        } 
        catch (SQLException e) {
            LOG.error("Exception in: closeConnection(). Error Message: " +
                e.getMessage(), e);
            throw new VermilionFatalException("SQL connection close returned " +
                "error. SQLState :[" + e.getSQLState() + "] ErrorCode : [" + 
                e.getErrorCode() + "]", 307);
        }
        LOG.debug("Exiting method closeConnection().");
    }

    /**
     * A null connection is rejected with an exception. A commit failure is thrown without being
     * logged here.
     */
    public void commitTransaction (Connection dbConnection)
    throws VermilionFatalException, VermilionNonFatalException {

        LOG.debug("Entering method commitTransaction().");

      	if (dbConnection == null) {
    		throw new VermilionFatalException ("Connection passed for performing commit is null", 
    						308 );
      	}
    		
        try {
          	dbConnection.commit();
        } 
        catch (SQLException sqlEx) {
            throw new VermilionFatalException ("SQL connection perform commit error. " +
                "SQLState :[" + sqlEx.getSQLState() + "] ErrorCode : [" + 
                sqlEx.getErrorCode() + "]", 309);
        }
        LOG.debug("Exiting method commitTransaction().");
    }

    /**
     * Every lookup failure is rethrown with code 8001, whether it is a null resource, a
     * ServiceLocatorException or any other exception. The returned connection always has
     * auto-commit off.
     */
    private Connection getConnectionFromPool () throws VermilionFatalException {
	
        LOG.debug("Entering method getConnectionFromPool().");

        Connection dbConnection = null;
		DataSource mDS = null;
		String strDS = null;
		
		try {
			mDS = (DataSource) ServiceLocator.getInstance().getResource(
				"java:/vrsdb" );
			if (mDS == null) {
				throw new VermilionFatalException(
					"Can't create DataSource. ", 8001);
			}
		} 
		catch (VermilionFatalException vfe) {
			throw new VermilionFatalException(
				"VermilionFatalException occured during getting DataSource properties [" +
					strDS + "]. " + vfe.getMessage(),  8001);
		}
		catch (ServiceLocatorException e) {
			throw new VermilionFatalException(
				"Error getting VRSDB Connection from pool. " +
					e.getMessage(),  8001);
		}
		catch (Exception e) {
			throw new VermilionFatalException(
				"General Error during getting DataSource" + e.getMessage(),  8001);
		}

		// mDS is non-null at this point, because a null lookup result has already thrown.
		try {
	        dbConnection = mDS.getConnection();
	        if (dbConnection.getAutoCommit()) {
	            dbConnection.setAutoCommit(false);
	        }
		}
        catch (SQLException e) {
            if (dbConnection != null) {
                try { dbConnection.close(); } catch (SQLException ignored) { }
            }
            LOG.error("Exception in: getConnectionFromPool(). ERROR: " +
					e.getMessage(), e);
			throw new VermilionFatalException("SQL connection error. Message:" +
					e.getMessage() + "; STATE :[" + e.getSQLState() + "]; CODE: [" +
					e.getErrorCode() + "]", 310);
		}
		LOG.debug("Exiting method getConnectionFromPool().");
        return dbConnection;
    }

    /**
     * Returns a connection with auto-commit off, so its work stays uncommitted until
     * commitTransaction.
     */
    public Connection getConnection() throws VermilionFatalException, VermilionNonFatalException {

        LOG.debug("Entering method getConnection(int).");

        Connection dbConnection = null;
		try {
            dbConnection = getConnectionFromPool();
            if (dbConnection.getAutoCommit()) {
                dbConnection.setAutoCommit(false);
            }
        } 
		catch (SQLException e) {
			if (dbConnection != null) {
				try { dbConnection.close(); } catch (SQLException ignored) { }
			}
			LOG.error("Exception in: getConnection(). Error Message: " +
					e.getMessage(), e);
			throw new VermilionFatalException("SQL connection get returned " +
                "error. Message:" + e.getMessage() + " SQLState :[" + e.getSQLState() + 
                             "] ErrorCode : [" + e.getErrorCode() + "]", 
                             310);
		}

        LOG.debug("Exiting method getConnection(int).");
        return dbConnection;
    }


    /**
     * Setting auto-commit to true overrides the false set by getConnectionFromPool, so each
     * statement commits on its own and no commit or rollback call is needed.
     */
    public Connection getConnectionWithoutTransaction () throws VermilionFatalException {

        LOG.debug("Entering method getConnectionWithoutTransaction().");

        Connection dbConnection = null;
		try {
            dbConnection = getConnectionFromPool();
            dbConnection.setAutoCommit(true);
        } 
		catch (SQLException e) {
			if (dbConnection != null) {
				try { dbConnection.close(); } catch (SQLException ignored) { }
			}
			LOG.error("Exception in: getConnectionWithoutTransaction(). Error Message: " +
					e.getMessage(), e);
			throw new VermilionFatalException("SQL connection get returned " +
                "error. Message:" + e.getMessage() + " SQLState :[" + e.getSQLState() + 
                             "] ErrorCode : [" + e.getErrorCode() + "]",
                             310);
		}

        LOG.debug("Exiting method getConnectionWithoutTransaction().");
        return dbConnection;
    }


    public void rollbackTransaction (Connection dbConnection) throws VermilionFatalException {

        LOG.debug("Entering method rollbackTransaction().");
      	if (dbConnection == null) {
    		throw new VermilionFatalException ("Connection passed for performing rollback is null", 
    						308);
      	}
    		
        try {
          	dbConnection.rollback();
        } 
        catch (SQLException sqlEx) {
            throw new VermilionFatalException ("SQL connection performing rollback error. " +
                "SQLState :[" + sqlEx.getSQLState() + "] ErrorCode : [" + 
                sqlEx.getErrorCode() + "]", 312);
        }
      	
        LOG.debug("Exiting method rollbackTransaction().");
    }

    /**
     * Leaves the auto-commit setting to DBPoolManager and passes its exceptions through unchanged.
     */
    public Connection getConnectionFromPool (ConnectionInfo mInfo) throws VermilionFatalException, VermilionNonFatalException {

        LOG.debug("Entering method getConnectionFromPool(ConnectionInfo).");
        return poolManager.getConnection(mInfo); 

    }

    /**
     * Delegates entirely to DBPoolManager for the text that describes the given settings.
     */
    public String toString (ConnectionInfo mInfo) throws VermilionFatalException, VermilionNonFatalException {

        LOG.debug("Entering method toString().");

        return poolManager.toString(mInfo); 

    }
}

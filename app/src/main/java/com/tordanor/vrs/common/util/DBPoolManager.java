/*
 * Keeps one process-wide manager that hands out JDBC connections from commons-dbcp
 * SharedPoolDataSource pools, one pool per distinct driver, URL, user and password. The
 * constructor reads the pool size, wait policy and idle limit from VRSGlobal.properties once, and
 * every pool built later takes those values. getConnection goes through getSharedPoolDataSource,
 * which caches each pool in mList under the key built by createMappingName. If borrowing fails,
 * the pool for that key is closed and rebuilt unless it still has connections lent out, and the
 * borrow is tried once more. The methods that reach mList are
 * synchronized on the singleton, so only one thread uses the map at a time.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

import javax.sql.DataSource;

import org.apache.commons.dbcp.cpdsadapter.DriverAdapterCPDS;
import org.apache.commons.dbcp.datasources.SharedPoolDataSource;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class provide Connection Pooling management
 * It uses commons-dbcp and commons-pool libararies
 *
*/
public class DBPoolManager {
    private static Log LOG = LogFactory.getLog( DBPoolManager.class );

	// HashMap where data source is stored
	private HashMap<String, SharedPoolDataSource> mList = new HashMap<String, SharedPoolDataSource>();
	// DB Pool Manager is implemented using singleton pattern. So, this
	// variable is created
	private static DBPoolManager instance = null;
	
	/**
	 * Idle time in milliseconds after which the evictor may close a pooled connection, because it
	 * is passed to setMinEvictableIdleTimeMillis. At 0, which is also the value kept when the
	 * property cannot be read, new pools get no eviction settings.
	 */
	private int IDLE_LIMIT	= 0;
	/**
	 * Cap on active connections for each pool, not overall: every distinct mapping name gets its
	 * own pool, so three databases allow up to three times this many.
	 */
	private int MAX_CON		= 0;
	/**
	 * True only when DB_WAIT_IF_BUSY reads Y, which makes borrowers wait with no time limit
	 * instead of 50 ms.
	 */
	private boolean WAIT_IF_BUSY	= false;
	
	/**
	 * This is constructor for DBPoolManager. It must be made private
	 * because this class it is singleton. 
	 * 
	 * This constructor will read the following parameters from VRSGlobal.properties file 
	 * <ul>
	 *	<li>DB_CONN_IDLE_LIMIT</li>
	 *	<li>DB_MAX_CONNECTIONS</li>
	 *	<li>DB_WAIT_IF_BUSY</li>
	 * <ul>
	 * These parameters are then used by DBPoolManager for connection pooling
	 * 
	 * @throws VermilionFatalException		for any fatal error
	 * @throws VermilionNonFatalException	for any non fatal error
	 * 
	 *
	*/
	private DBPoolManager() throws VermilionFatalException,
							   	   VermilionNonFatalException {
    	String strTemp = null;
		// Read the VRSGLOBAL file and get the values set for connection pooling parameter
    	// 	
    	// Idle limit
    	try {
    		// Only this read is guarded. If reading or converting either of the next two
    		// properties throws, the constructor fails and getInstance leaves instance null, so
    		// the next call tries again.
    		strTemp = VRMResourceManager.getInstance().getConfigProperty(1,"DB_CONN_IDLE_LIMIT","VRSGlobal.properties");
    		IDLE_LIMIT = VRMUtility.convertToInt (strTemp, 0); 

    	} catch(Exception e) {
    		LOG.warn("Parameter DB_CONN_IDLE_LIMIT is not configured in VRSGlobal.properties." +
    				" Idle database connections will not be closed by the DGS connection pool");
    	}
    	
    	// Max connection available for Database Pool    	    	
    	strTemp = VRMResourceManager.getInstance().getConfigProperty(1,"DB_MAX_CONNECTIONS","VRSGlobal.properties");
    	MAX_CON = VRMUtility.convertToInt (strTemp); 
    	
    	// Backlog of requests to be maded availabel for DB Conenction Pool
    	strTemp = VRMResourceManager.getInstance().getConfigProperty(1,"DB_WAIT_IF_BUSY","VRSGlobal.properties");
    	// Any value other than Y or y, for example N or YES, leaves waiting off.
    	WAIT_IF_BUSY = strTemp.equalsIgnoreCase("Y"); 
    }

	/**
	 * Generates an instance of this class
	 *
	 * @return DBPoolManager singleton object of the same class
	 * @throws VermilionFatalException for any fatal error
	 * @throws VermilionNonFatalException for any non fatal error
	 * 
	 *
	 */
    public static synchronized DBPoolManager getInstance()
        throws VermilionFatalException, VermilionNonFatalException
    {
        // The method is synchronized, so concurrent first callers cannot build two managers.
        if (instance == null)
            instance = new DBPoolManager();
        return instance;
    }
    /**
     * This method returns connection for the database represented by mInfo 
     * 
     * @param mInfo information for the Database for which connection is needed
     * @return connection retrieve for the Database
     * @throws VermilionFatalException for fatal errors
	 * @throws VermilionNonFatalException for any non fatal error
	 * 
	 *
     */
    public synchronized Connection getConnection(ConnectionInfo mInfo)
        throws VermilionFatalException, VermilionNonFatalException
    {


        Connection mOutput = null;
        DataSource ds = getSharedPoolDataSource(mInfo, false);
        try {
            mOutput = ds.getConnection();
        }
        catch (SQLException e) {
            // Retry once with a freshly created data source
            ds = getSharedPoolDataSource(mInfo, true);
            try {
            mOutput = ds.getConnection();
            }catch (SQLException se) {
            // Reached only when the retry also fails. The message carries the URL and the first
            // attempt's SQLException text, with error code 307.
            throw new VermilionFatalException("SQLException occured in DBPoolManager while getting connection for [" + mInfo.getURL() + "]. " + e.getMessage(),
                                                307);
            }
            }
        return mOutput;
    }

    /**
     * This method return SharedPoolDataSource retrieved after making connection to Database represented by mInfo
     * 
     * @param mInfo information for the Database for which connection is needed
     * @param boolean flag to indicate whether New DataSource should be reset
     * @return SharedPoolDataSource
     * @throws VermilionFatalException for fatal errors
	 * @throws VermilionNonFatalException for any non fatal error
	 * 
	 *
     */
    private synchronized DataSource getSharedPoolDataSource(ConnectionInfo mInfo, boolean reset)
        throws VermilionFatalException, VermilionNonFatalException
    {
        SharedPoolDataSource ds = null;
        // Lookup key for the pool. See createMappingName for its format and for how a null user or
        // password is handled.
        String strName = createMappingName(mInfo.getDriver(), mInfo.getURL(), mInfo.getLoginId(), mInfo.getPassword());
        try {
            ds = (SharedPoolDataSource)mList.get(strName);
            // With reset, a cached pool with no borrowed connections is closed and dropped so that
            // a new one is built below. Any error from close is swallowed, because the pool is
            // discarded anyway.
            if (reset) {
            	if (ds != null && ds.getNumActive() == 0) {
            		try {
            			ds.close(); ds=null;
            		}catch (Exception e) {}
            		mList.remove(strName);
            		ds = null;
            	}
            }
            if (ds == null) {
                // inital connection pool
                DriverAdapterCPDS cpds = new DriverAdapterCPDS();
                // setDriver loads the driver class, and it is the call here that can raise the
                // ClassNotFoundException that is caught below as fatal code 15004.
                cpds.setDriver(mInfo.getDriver());
                cpds.setUrl(mInfo.getURL());
                cpds.setUser(mInfo.getLoginId());
                cpds.setPassword(mInfo.getPassword());
                
                ds = new SharedPoolDataSource();
                
                ds.setConnectionPoolDataSource(cpds);
                // Parameters for connection management
                ds.setMaxActive(MAX_CON); // maximum number of physical connections active at the same time
                
                // The wait policy is fixed when the pool is built: -1 lets a borrower block until
                // a connection frees, while 50 makes it give up after 50 milliseconds.
                if (WAIT_IF_BUSY) {
                    ds.setMaxWait(-1);	// any value less than 0 = no timeout
                } else {
                    ds.setMaxWait(50);	//the maximum number of milliseconds that will wait for a free connection	
                }
                // Eviction is set only for a positive idle limit. With IDLE_LIMIT 60000, a
                // connection idle for 60 seconds becomes eligible and is examined on the evictor's
                // next 30-second run.
                if (IDLE_LIMIT > 0) {
                    ds.setTimeBetweenEvictionRunsMillis(30000); //This parameter sets the number of milliseconds to sleep between eviction runs . 
                    ds.setMinEvictableIdleTimeMillis(IDLE_LIMIT); //The minimum amount of time an object must sit idle in the pool for eviction with the idle object evictor thread.
                }            
                // Only a fully configured pool is cached, so later calls with the same key reuse
                // it.
                mList.put(strName, ds);
            }
        }
        catch(OutOfMemoryError ome) {
            throw new VermilionFatalException("OutOfMemoryError occured in DBPoolManager. " + ome.getMessage(),
                                                15008);
        }
         catch (ClassNotFoundException cnfe) {
            throw new VermilionFatalException("ClassNotFoundException occured in DBPoolManager. " + cnfe.getMessage(),
                                                15004);
        }
        return ds;
    }

    /**
     * For each connection returned by getConnectionFromPool, unique name is created depending upon
     * 	database driver
     * 	database url
     * 	user name for accessing database
     * 	password
     * 
     * @param driver database driver
     * @param strURL database URL
     * @param name user name for accessing the database
     * @param password password for accessing the database
     * @return unique identification of the Database
     * @throws VermilionFatalException
     */
    private String createMappingName(String driver, String strURL, String name, String password)
        throws VermilionFatalException
    {
    	// if user name or password is null. Make dummy user name or dummy password
        if (name == null)
            name = "DummyName";
        if (password == null)
            password = "DummyPass";

        // Because a null user or password was replaced just above, this check throws fatal code
        // 15101 only for a null driver or URL. Otherwise the key joins, with slashes, the trimmed
        // and upper-cased driver, then the trimmed URL, user and password: driver ' a.Drv ', URL
        // 'jdbc:x', user null and password 'p' give 'A.DRV/jdbc:x/DummyName/p'. URL case is kept,
        // so URLs that differ only in case get separate pools.
        if (driver == null || strURL == null || name == null || password == null)
            throw new VermilionFatalException("Error in DBPoolManager, "+
                                                " createMappingName(). For Databse driver [," + driver + "], " +
                                                " User Name [" + name + "] and Password  null",
                                              15101);
        else
            return ((driver.trim()).toUpperCase() + "/" + strURL.trim() + "/" + name.trim() + "/" +
                    password.trim());
    }
    
	/**
	 * For the given information of the Database, this method creates a string
	 * containing information about database
	 * 
	 * @param mInfo information for which string is to be created
	 * @return string representing mInfo
	 * @throws VermilionFatalException for fatal errors
	 * @throws VermilionNonFatalException for any non fatal error	 
	 * 
	 *
	 */    
    public String toString(ConnectionInfo mInfo)
        throws VermilionFatalException, VermilionNonFatalException
    {
        // Builds and caches a pool for mInfo if none exists yet, then returns the pool's own
        // toString text.
        DataSource ds = getSharedPoolDataSource(mInfo, false);
        String strOutput = ds.toString();
        return strOutput;
    }

}

/*
 * Wraps a JDBC PreparedStatement so that every call goes on to the driver, while timing, SQL text
 * and failures go to the commons-logging log. When info logging is on, each parameter setter
 * passes its value to the driver and also stores a printable form of it in parameterValues,
 * indexed by placeholder. getQueryString later splices those strings into the saved SQL template,
 * so writeTimeElapsedToLog can print the statement as it was run. Most forwarding methods share
 * one shape: read the clock, call the driver, log an error line on SQLException and rethrow, then
 * log the elapsed time in finally. A positive tenant id puts a prefix on each log line.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A wrapper on a prepared statement. Writes the SQL being executed to the log file.
 * 
 */
public class LoggableStatement implements PreparedStatement 
{
    /** The log */
    private static Log log = LogFactory.getLog (LoggableStatement.class);
    
    /** The wrapped statement */
    private PreparedStatement wrappedStatement;
    
   /** Holds the SQL statement, with place holders */
    private String sqlTemplate;
    
    /** Default fetch size for JDBC */
    private static int defaultFetchSize = 0;
    
    /** The tenant ID of the tenant executing this query (might be -1 if no tenant or unsure) */
    private int tid;
    
  
    /** Array containing the param values as a string */
    private ArrayList <String> parameterValues = null;
    
    // Loads the configured default fetch size
    static 
    {
    	// Any VermilionFatalException from reading the property is swallowed. A setting that
    	// cannot be read therefore leaves defaultFetchSize at 0, and the constructor then leaves
    	// the driver's fetch size as it is.
    	try 
    	{
	    	// convertToInt is given 0 as its fallback value, and the arguments to getProperty are
	    	// passed exactly as shown.
	    	defaultFetchSize = VRMUtility.convertToInt (FilePropertyManager.getProperty 
	    			(1, 
	    					"JDBC_DEFAULT_FETCH_SIZE",
	    					"VRSGlobal.properties"), 0);    	
	    }
    	catch (VermilionFatalException e)
    	{
    		// Do nothing
    	}
    }
    
    /**
     * Prepares the SQL on the given connection at once, so an SQLException from the driver escapes
     * before the object exists. tid is used only to build log prefixes, and values of 0 or below
     * print no prefix.
     */
    public LoggableStatement (int tid, Connection connection, String sql) 
    	throws 
    		SQLException
    {
    	this.tid = tid;
    	
        this.wrappedStatement = connection.prepareStatement (sql);
        
        // Apply the configured default fetch size, if any
        if (defaultFetchSize > 0)
        {
        	// A positive configured size is applied once, here. Callers can still change it later
        	// through setFetchSize, which goes straight to the driver.
        	wrappedStatement.setFetchSize (defaultFetchSize);
        }
        
        // Save the template with the ? mark place holders for the query
        this.sqlTemplate = sql;

        // Only initialize this array of values if we are doing output
        if (log.isInfoEnabled())
        {
	        // The list is created only when info logging is on at construction time. Every later
	        // read or write of it is guarded by the same isInfoEnabled check, so the list is
	        // touched only under the condition that created it.
	        this.parameterValues = new ArrayList <String> ();
        }
    }
    
    public LoggableStatement (Connection connection, String sql) 
	throws 
		SQLException
    {
    	// Delegates with tenant id -1, which is not positive, so log lines from this instance
    	// carry no tenancy prefix.
    	this(-1, connection, sql);
    }

	/**
	 * Adds the current parameter set to the driver's batch, then logs it as "SQL added to batch"
	 * with the values spliced in. The line is built from parameterValues at this moment, so it
	 * shows the bindings made before this call. The elapsed time is measured but not printed for
	 * batch adds.
	 */
	@Override
	public void addBatch() 
			throws 
				SQLException 
	{
		// Entry and exit lines go out at debug level, independently of the info-level timing line
		// written in finally.
		log.debug ("Entering method addBatch().");
		long startTime = 0;
		try 
		{
			// The clock is read inside try, so the measured span covers the driver call only.
			startTime = getCurrentTime();
			wrappedStatement.addBatch();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			// Runs on success and on failure alike, so a failed addBatch still logs its SQL, after
			// the error line from logSQLException.
			writeTimeElapsedToLog (startTime, true, true);
		}
		log.debug ("Exiting method addBatch().");
	}
	
	/**
	 * Replaces sqlTemplate with the given text before forwarding. This batch log line and every
	 * later logged statement on this wrapper then use the new text as the template. The parameter
	 * list is left as it was, so old values are spliced into any "?" in the new text.
	 */
	@Override
	public void addBatch (String sql) 
			throws 
				SQLException 
	{
		log.debug ("Entering method addBatch(String).");
		long startTime = 0;
		try 
		{
			startTime = getCurrentTime();
			// Assigned before the driver call, so the new text stays as the template even if the
			// driver's addBatch throws.
			sqlTemplate = sql;
			wrappedStatement.addBatch (sql);
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, true, true);
		}
		log.debug ("Exiting method addBatch(String).");
	}

	/**
	 * Forwarded with timing only. writeSQL is false, so the log shows the elapsed milliseconds
	 * without statement text.
	 */
	@Override
	public void cancel() 
			throws 
				SQLException 
	{
		log.debug ("Entering method cancel().");
		long startTime = 0;
		try 
		{
			startTime = getCurrentTime();
			wrappedStatement.cancel();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method cancel().");
	}

	@Override
	public void clearBatch() 
			throws 
				SQLException 
	{
		log.debug ("Entering method clearBatch().");
		long startTime = 0;
		try 
		{
			startTime = getCurrentTime();
			wrappedStatement.clearBatch();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method clearBatch().");
	}

	/**
	 * Clears the driver bindings first and the saved strings second. If the driver throws, the
	 * saved strings are kept, and the catch block logs and rethrows.
	 */
	@Override
	public void clearParameters() 
			throws 
				SQLException 
	{
		log.debug ("Entering method clearParameters().");
		long startTime = 0;
		try 
		{
			startTime = getCurrentTime();
			wrappedStatement.clearParameters();
			
			// Clear the range of saved query parameters
			if (log.isInfoEnabled())
			{
				// After clear() the list is empty, so the next saveQueryParamValue pads it with
				// nulls from index 0 up to the position being set.
				parameterValues.clear();
			}
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method clearParameters().");
	}

	@Override
	public void clearWarnings() 
			throws 
				SQLException 
	{
		
		log.debug ("Entering method clearWarnings().");
		long startTime = 0;
		try 
		{
			startTime = getCurrentTime();
			wrappedStatement.clearWarnings();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method clearWarnings().");
	}

	/**
	 * Unlike the other forwarding methods, close is not timed and writes no info line. Only a
	 * failure is logged, and then rethrown.
	 */
	@Override
	public void close() 
			throws 
				SQLException 
	{
		log.debug ("Entering method close().");
		try 
		{
			wrappedStatement.close();
		} 
		catch (SQLException sqle) 
		{
			// Doing this here provides ability to route SQL Exceptions for logging
			logSQLException();
			throw sqle;
			
		} 
		log.debug ("Exiting method close().");
	}

	/**
	 * Runs the prepared statement with its current bindings and returns the driver's boolean
	 * unchanged. The finally block runs after the catch, so on failure the error line from
	 * logSQLException comes first and the timing line with the reconstructed SQL follows it.
	 */
	@Override
	public boolean execute() 
			throws 
				SQLException 
	{
		log.debug ("Entering method execute().");
		long startTime = 0;
		boolean executeBoolean = false;
		try 
		{
			startTime = getCurrentTime();
			executeBoolean = wrappedStatement.execute();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, true);
		}
		log.debug ("Exiting method execute().");
		return executeBoolean;
	}

	/* Not passed on to the wrapped statement */
	@Override
	public boolean execute (String sql) 
			throws 
				SQLException 
	{
		return false;
	}

	/**
	 * Runs the sql argument given here. The logged text, however, is built from sqlTemplate and
	 * parameterValues, so the log shows the saved template and not this argument.
	 */
	@Override
	public boolean execute (String sql, int autoGeneratedKeys) 
			throws 
				SQLException 
	{
		log.debug ("Entering method execute(String, int).");
		long startTime = 0;
		boolean executeBoolean = false;
		try 
		{
			startTime = getCurrentTime();
			executeBoolean = wrappedStatement.execute (sql, autoGeneratedKeys);
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, true);
		}
		log.debug ("Exiting method execute(String, int).");
		return executeBoolean;
	}

	/**
	 * Same timing and logging as execute(String, int). The columnIndexes array goes to the driver
	 * unchanged.
	 */
	@Override
	public boolean execute (String sql, int[] columnIndexes) 
			throws 
				SQLException 
	{
		log.debug ("Entering method execute(String, int[]).");
		long startTime = 0;
		boolean executeBoolean = false;
		try 
		{
			startTime = getCurrentTime();
			executeBoolean = wrappedStatement.execute (sql, columnIndexes);
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, true);
		}
		log.debug ("Exiting method execute(String, int[]).");
		return executeBoolean;
	}

	/**
	 * Same timing and logging as execute(String, int). The columnNames array goes to the driver
	 * unchanged.
	 */
	@Override
	public boolean execute (String sql, String[] columnNames) 
			throws 
				SQLException 
	{
		log.debug ("Entering method execute(String, String[]).");
		long startTime = 0;
		boolean executeBoolean = false;
		try 
		{
			startTime = getCurrentTime();
			executeBoolean = wrappedStatement.execute (sql, columnNames);
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, true);
		}
		log.debug ("Exiting method execute(String, String[]).");
		return executeBoolean;
	}

	/**
	 * Runs the batch built by addBatch. isBatch true with writeSQL false produces "Batch executed:
	 * Nms." with no SQL, because each member was already logged when it was added. For example, a
	 * start of 5000 and a finish of 5320 log "Batch executed: 320ms."
	 */
	@Override
	public int[] executeBatch() 
			throws 
				SQLException 
	{
		log.debug ("Entering method executeBatch().");
		long startTime = 0;
		int [] intArray = null;
		try 
		{
			startTime = getCurrentTime();
			intArray = wrappedStatement.executeBatch();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false, true);
		}
		log.debug ("Exiting method executeBatch().");
		return intArray;
	}

	/**
	 * Returns the driver's ResultSet as it is, so the rows are later read through the driver
	 * object. The logged time covers only the executeQuery call, not the reading of rows.
	 */
	@Override
	public ResultSet executeQuery() 
			throws 
				SQLException 
	{
		log.debug ("Entering method executeQuery().");
		long startTime = 0;
		ResultSet resultSet = null;
		try 
		{
			startTime = getCurrentTime();
			resultSet = wrappedStatement.executeQuery();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			// We want to output the query with input params
			writeTimeElapsedToLog (startTime, true);
		}
		log.debug ("Exiting method executeQuery().");
		return resultSet;
	}

	/* Not passed on to the wrapped statement */
	@Override
	public ResultSet executeQuery (String sql) 
			throws 
				SQLException 
	{
		return null;
	}

	/**
	 * Returns the driver's row count. The logged SQL uses the values bound so far, one per
	 * placeholder.
	 */
	@Override
	public int executeUpdate() 
			throws 
				SQLException 
	{
		log.debug ("Entering method executeUpdate().");
		long startTime = 0;
		int updateInt = 0;
		try 
		{
			startTime = getCurrentTime();
			updateInt = wrappedStatement.executeUpdate();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, true);
		}
		log.debug ("Exiting method executeUpdate().");
		return updateInt;
	}

	/**
	 * As with execute(String, int), the statement run is the sql argument, while the log rebuilds
	 * sqlTemplate. This method leaves sqlTemplate unchanged, unlike addBatch(String).
	 */
	@Override
	public int executeUpdate (String sql) 
			throws 
				SQLException 
	{
		log.debug ("Entering method executeUpdate(String).");
		long startTime = 0;
		int updateInt = 0;
		try 
		{
			startTime = getCurrentTime();
			updateInt = wrappedStatement.executeUpdate (sql);
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			// We want to output the query with input params
			writeTimeElapsedToLog (startTime, true);
		}
		log.debug ("Exiting method executeUpdate(String).");
		return updateInt;
	}

	/**
	 * Forwards both arguments. Timing and the logged template behave as in executeUpdate(String).
	 */
	@Override
	public int executeUpdate (String sql, int autoGeneratedKeys) 
			throws 
				SQLException 
	{
		log.debug ("Entering method executeUpdate(String, int).");
		long startTime = 0;
		int updateInt = 0;
		try 
		{
			startTime = getCurrentTime();
			updateInt = wrappedStatement.executeUpdate (sql, autoGeneratedKeys);
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			// We want to output the query with input params
			writeTimeElapsedToLog (startTime, true);
		}
		log.debug ("Exiting method executeUpdate(String, int).");
		return updateInt;
	}

	/**
	 * Forwards the SQL and column indexes. Timing and the logged template behave as in
	 * executeUpdate(String).
	 */
	@Override
	public int executeUpdate (String sql, int[] columnIndexes) 
			throws 
				SQLException 
	{
		log.debug ("Entering method executeUpdate(String, int[]).");
		long startTime = 0;
		int updateInt = 0;
		try 
		{
			startTime = getCurrentTime();
			updateInt = wrappedStatement.executeUpdate (sql, columnIndexes);
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			// We want to output the query with input params
			writeTimeElapsedToLog (startTime, true);
		}
		log.debug ("Exiting method executeUpdate(String, int[]).");
		return updateInt;
	}

	/**
	 * Forwards the SQL and column names. Timing and the logged template behave as in
	 * executeUpdate(String).
	 */
	@Override
	public int executeUpdate (String sql, String[] columnNames) 
			throws 
				SQLException 
	{
		log.debug ("Entering method executeUpdate(String, String[]).");
		long startTime = 0;
		int updateInt = 0;
		try 
		{
			startTime = getCurrentTime();
			updateInt = wrappedStatement.executeUpdate (sql, columnNames);
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			// We want to output the query with input params
			writeTimeElapsedToLog (startTime, true);
		}
		log.debug ("Exiting method executeUpdate(String, String[]).");
		return updateInt;
	}

	/**
	 * Returns whatever the driver reports. Like every getter below, it logs the timing without SQL
	 * text.
	 */
	@Override
	public Connection getConnection() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getConnection().");
		long startTime = 0;
		Connection conn = null;
		try 
		{
			startTime = getCurrentTime();
			conn = wrappedStatement.getConnection();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getConnection().");
		return conn;
	}

	@Override
	public int getFetchDirection() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getFetchDirection().");
		long startTime = 0;
		int directionInt = 0;
		try 
		{
			startTime = getCurrentTime();
			directionInt = wrappedStatement.getFetchDirection();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getFetchDirection().");
		return directionInt;
	}

	@Override
	public int getFetchSize() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getFetchSize().");
		long startTime = 0;
		int size = 0;
		try 
		{
			startTime = getCurrentTime();
			size = wrappedStatement.getFetchSize();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getFetchSize().");
		return size;
	}

	/**
	 * Passes the driver's generated-keys result through unchanged. Under JDBC such keys exist only
	 * after an execute call that asked for them.
	 */
	@Override
	public ResultSet getGeneratedKeys()
			throws
				SQLException 
	{
		log.debug ("Entering method getGeneratedKeys().");
		long startTime = 0;
		ResultSet resultSet = null;
		try 
		{
			startTime = getCurrentTime();
			resultSet = wrappedStatement.getGeneratedKeys();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getGeneratedKeys().");
		return resultSet;
	}

	@Override
	public int getMaxFieldSize() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getMaxFieldSize().");
		long startTime = 0;
		int maxFieldSize = 0;
		try 
		{
			startTime = getCurrentTime();
			maxFieldSize = wrappedStatement.getMaxFieldSize();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getMaxFieldSize().");
		return maxFieldSize;
	}

	@Override
	public int getMaxRows() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getMaxRows().");
		long startTime = 0;
		int maxRows = 0;
		try 
		{
			startTime = getCurrentTime();
			maxRows = wrappedStatement.getMaxRows();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getMaxRows().");
		return maxRows;
	}

	/**
	 * Result-set metadata from the driver. As with the other getters in this group, a failure
	 * produces only the error line, because writeSQL is false.
	 */
	@Override
	public ResultSetMetaData getMetaData() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getMetaData().");
		long startTime = 0;
		ResultSetMetaData metaData = null;
		try 
		{
			startTime = getCurrentTime();
			metaData = wrappedStatement.getMetaData();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getMetaData().");
		return metaData;
	}

	@Override
	public boolean getMoreResults() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getMoreResults().");
		long startTime = 0;
		boolean results = false;
		try 
		{
			startTime = getCurrentTime();
			results = wrappedStatement.getMoreResults();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getMoreResults().");
		return results;
	}

	@Override
	public boolean getMoreResults (int current) 
			throws 
				SQLException 
	{
		log.debug ("Entering method getMoreResults(int).");
		long startTime = 0;
		boolean results = false;
		try 
		{
			startTime = getCurrentTime();
			results = wrappedStatement.getMoreResults (current);
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getMoreResults(int).");
		return results;
	}

	@Override
	public int getQueryTimeout() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getQueryTimeout().");
		long startTime = 0;
		int queryTimeout = 0;
		try 
		{
			startTime = getCurrentTime();
			queryTimeout = wrappedStatement.getQueryTimeout();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getQueryTimeout().");
		return queryTimeout;
	}

	@Override
	public ResultSet getResultSet() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getResultSet().");
		long startTime = 0;
		ResultSet resultSet = null;
		try 
		{
			startTime = getCurrentTime();
			resultSet = wrappedStatement.getResultSet();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getResultSet().");
		return resultSet;
	}

	@Override
	public int getResultSetConcurrency() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getResultSetConcurrency().");
		long startTime = 0;
		int resultSetConcurrency = 0;
		try 
		{
			startTime = getCurrentTime();
			resultSetConcurrency = wrappedStatement.getResultSetConcurrency();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getResultSetConcurrency().");
		return resultSetConcurrency;
	}

	@Override
	public int getResultSetHoldability() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getResultSetHoldability().");
		long startTime = 0;
		int resultSetHoldability = 0;
		try 
		{
			startTime = getCurrentTime();
			resultSetHoldability = wrappedStatement.getResultSetHoldability ();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getResultSetHoldability().");
		return resultSetHoldability;
	}

	@Override
	public int getResultSetType() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getResultSetType().");
		long startTime = 0;
		int resultSetType = 0;
		try 
		{
			startTime = getCurrentTime();
			resultSetType = wrappedStatement.getResultSetType();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getResultSetType().");
		return resultSetType;
	}

	@Override
	public int getUpdateCount() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getUpdateCount().");
		long startTime = 0;
		int updateCount = 0;
		try 
		{
			startTime = getCurrentTime();
			updateCount = wrappedStatement.getUpdateCount();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getUpdateCount().");
		return updateCount;
	}

	@Override
	public SQLWarning getWarnings() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getWarnings().");
		long startTime = 0;
		SQLWarning warning = null;
		try 
		{
			startTime = getCurrentTime();
			warning = wrappedStatement.getWarnings();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getWarnings().");
		return warning;
	}

	/**
	 * Every setter here calls the driver first and saves the value second, so a value the driver
	 * rejects leaves parameterValues unchanged at that index. The Array is saved through its
	 * toString, so the log shows that text and not the elements.
	 */
	@Override
	public void setArray (int parameterIndex, Array array) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setArray().");
		wrappedStatement.setArray (parameterIndex, array);
		saveQueryParamValue (parameterIndex, array);
		log.debug ("Exiting method setArray().");
	}

	/**
	 * The stream object itself is saved, so the log shows its toString text. The stream is not
	 * read here, which leaves all its bytes for the driver.
	 */
	@Override
	public void setAsciiStream (int parameterIndex, InputStream inputStream,
			int length) 
					throws 
						SQLException 
	{
		log.debug ("Entering method setAsciiStream().");
		wrappedStatement.setAsciiStream (parameterIndex, inputStream, length);
		saveQueryParamValue (parameterIndex, inputStream);
		log.debug ("Exiting method setAsciiStream().");
	}

	@Override
	public void setBigDecimal (int parameterIndex, BigDecimal value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setBigDecimal().");
		wrappedStatement.setBigDecimal (parameterIndex, value);
		saveQueryParamValue (parameterIndex, value);
		log.debug ("Exiting method setBigDecimal().");
	}

	@Override
	public void setBinaryStream (int parameterIndex, InputStream inputStream, 
			int length) 
					throws 
						SQLException 
	{
		log.debug ("Entering method setBinaryStream().");
		wrappedStatement.setBinaryStream (parameterIndex, inputStream, length);
		saveQueryParamValue (parameterIndex, inputStream);
		log.debug ("Exiting method setBinaryStream().");
	}

	@Override
	public void setBlob (int parameterIndex, Blob blob) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setBlob().");
		wrappedStatement.setBlob (parameterIndex, blob);
		saveQueryParamValue (parameterIndex, blob);
		log.debug ("Exiting method setBlob().");
	}

	@Override
	public void setBoolean (int parameterIndex, boolean value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setBoolean().");
		wrappedStatement.setBoolean (parameterIndex, value);
		// Boxing makes the saved text true or false, printed without quotes.
		saveQueryParamValue (parameterIndex, new Boolean (value));
		log.debug ("Exiting method setBoolean().");
	}

	@Override
	public void setByte (int parameterIndex, byte value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setByte().");
		wrappedStatement.setByte (parameterIndex, value);
		// The byte is widened to Integer, and the printed digits stay the same; for example,
		// (byte) -5 logs as -5.
		saveQueryParamValue (parameterIndex, new Integer (value));
		log.debug ("Exiting method setByte().");
	}

	@Override
	public void setBytes (int parameterIndex, byte[] value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setBytes().");
		wrappedStatement.setBytes (parameterIndex, value);
		// A byte array's toString is the JVM's type-and-hash form, so the log identifies the array
		// object but not its contents.
		saveQueryParamValue (parameterIndex, value);
		log.debug ("Exiting method setBytes().");
		
	}


	@Override
	public void setCharacterStream (int parameterIndex, Reader reader, int length) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setCharacterStream().");
		wrappedStatement.setCharacterStream (parameterIndex, reader, length);
		saveQueryParamValue (parameterIndex, reader);
		log.debug ("Exiting method setCharacterStream().");
	}

	@Override
	public void setClob (int parameterIndex, Clob clob) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setClob().");
		wrappedStatement.setClob (parameterIndex, clob);
		saveQueryParamValue (parameterIndex, clob);
		log.debug ("Exiting method setClob().");
	}

	/**
	 * Statement properties such as the cursor name are forwarded with entry and exit lines only.
	 * They are not timed and are not added to parameterValues.
	 */
	@Override
	public void setCursorName (String name) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setCursorName().");
		wrappedStatement.setCursorName (name);
		log.debug ("Exiting method setCursorName().");
	}

	@Override
	public void setDate (int parameterIndex, Date date) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setDate(int, Date).");
		wrappedStatement.setDate (parameterIndex, date);
		// java.sql.Date is a java.util.Date, so saveQueryParamValue wraps its yyyy-mm-dd toString
		// text in single quotes.
		saveQueryParamValue (parameterIndex, date);
		log.debug ("Exiting method setDate(int, Date).");
	}

	@Override
	public void setDate (int parameterIndex, Date date, Calendar cal) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setDate(int, Date, Calendar).");
		wrappedStatement.setDate (parameterIndex, date, cal);
		// Only the driver uses the Calendar. The logged text is the plain Date toString and does
		// not reflect the calendar.
		saveQueryParamValue (parameterIndex, date);
		log.debug ("Exiting method setDate(int, Date, Calendar).");
	}

	@Override
	public void setDouble (int parameterIndex, double value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setDouble(int, double).");
		wrappedStatement.setDouble (parameterIndex, value);
		// Boxed so that the log prints Double.toString; for example, 1e20 logs as 1.0E20.
		saveQueryParamValue (parameterIndex, new Double (value));
		log.debug ("Exiting method setDouble(int, double).");
	}

	@Override
	public void setEscapeProcessing (boolean enable) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setEscapeProcessing().");
		wrappedStatement.setEscapeProcessing (enable);
		log.debug ("Exiting method setEscapeProcessing().");
	}

	@Override
	public void setFetchDirection (int direction) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setFetchDirection().");
		wrappedStatement.setFetchDirection (direction);
		log.debug ("Exiting method setFetchDirection().");
	}

	@Override
	public void setFetchSize (int rows) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setFetchSize().");
		wrappedStatement.setFetchSize (rows);
		log.debug ("Exiting method setFetchSize().");
	}

	@Override
	public void setFloat (int parameterIndex, float value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setFloat().");
		wrappedStatement.setFloat (parameterIndex, value);
		saveQueryParamValue (parameterIndex, new Float (value));
		log.debug ("Exiting method setFloat().");
	}

	@Override
	public void setInt (int parameterIndex, int value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setInt().");
		wrappedStatement.setInt (parameterIndex, value);
		saveQueryParamValue (parameterIndex, new Integer (value));
		log.debug ("Exiting method setInt().");
	}

	@Override
	public void setLong (int parameterIndex, long value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setLong().");
		wrappedStatement.setLong (parameterIndex, value);
		saveQueryParamValue (parameterIndex, new Long (value));
		log.debug ("Exiting method setLong().");
	}

	@Override
	public void setMaxFieldSize (int max) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setMaxFieldSize().");
		wrappedStatement.setMaxFieldSize (max);
		log.debug ("Exiting method setMaxFieldSize().");
	}

	@Override
	public void setMaxRows (int max) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setMaxRows().");
		wrappedStatement.setMaxRows (max);
		log.debug ("Exiting method setMaxRows().");
	}

	@Override
	public void setNull (int parameterIndex, int sqlType) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setNull(int, int).");
		wrappedStatement.setNull (parameterIndex, sqlType);
		// Passing null makes saveQueryParamValue store the text null, so the logged SQL shows null
		// at this placeholder whatever sqlType is.
		saveQueryParamValue (parameterIndex, null);
		log.debug ("Exiting method setNull(int, int).");
	}

	@Override
	public void setNull (int paramIndex, int sqlType, String typeName) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setNull(int, int, String).");
		wrappedStatement.setNull (paramIndex, sqlType, typeName);
		// Same as the two-argument setNull. Neither typeName nor sqlType affects the logged text.
		saveQueryParamValue (paramIndex, null);
		log.debug ("Exiting method setNull(int, int, String).");
	}

	@Override
	public void setObject (int parameterIndex, Object value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setObject(int, Object).");
		wrappedStatement.setObject (parameterIndex, value);
		// Quoting follows the runtime type. A String or any java.util.Date subclass gets single
		// quotes, and anything else prints through toString, so a String passed here logs exactly
		// as it would through setString.
		saveQueryParamValue (parameterIndex, value);
		log.debug ("Exiting method setObject(int, Object).");
	}

	@Override
	public void setObject (int parameterIndex, Object value, int targetSqlType) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setObject(int, Object, int).");
		wrappedStatement.setObject (parameterIndex, value, targetSqlType);
		saveQueryParamValue (parameterIndex, value);
		log.debug ("Exiting method setObject(int, Object, int).");
	}

	@Override
	public void setObject (int parameterIndex, Object value, int targetSqlType, 
			int scale) 
					throws 
						SQLException 
	{
		
		log.debug ("Entering method setObject(int, Object, int, int).");
		wrappedStatement.setObject (parameterIndex, value, targetSqlType, scale);
		saveQueryParamValue (parameterIndex, value);
		log.debug ("Exiting method setObject(int, Object, int, int).");
	}

	@Override
	public void setQueryTimeout (int seconds) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setQueryTimeout().");
		wrappedStatement.setQueryTimeout (seconds);
		log.debug ("Exiting method setQueryTimeout().");
	}

	@Override
	public void setRef (int parameterIndex, Ref ref) 
			throws 
				SQLException 
	{

		log.debug ("Entering method setRef().");
		wrappedStatement.setRef(parameterIndex, ref);
		saveQueryParamValue (parameterIndex, ref);
		log.debug ("Exiting method setRef().");
	}

	@Override
	public void setShort (int parameterIndex, short value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setShort().");
		wrappedStatement.setShort (parameterIndex, value);
		// The short is widened to Integer for saving, so the printed digits match the value.
		saveQueryParamValue (parameterIndex, new Integer (value));
		log.debug ("Exiting method setShort().");
	}

	@Override
	public void setString (int parameterIndex, String value) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setString().");
		wrappedStatement.setString (parameterIndex, value);
		// Saved wrapped in single quotes with inner quotes left as they are; for example, abc's
		// becomes 'abc's' in the log.
		saveQueryParamValue (parameterIndex, value);
		log.debug ("Exiting method setString().");
	}

	@Override
	public void setTime (int parameterIndex, Time time) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setTime(int, Time).");
		wrappedStatement.setTime (parameterIndex, time);
		// Time is a java.util.Date subclass, so its toString text is quoted in the log just as
		// dates are.
		saveQueryParamValue (parameterIndex, time);
		log.debug ("Exiting method setTime(int, Time).");
	}

	@Override
	public void setTime (int parameterIndex, Time time, Calendar cal) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setTime(int, Time, Calendar).");
		wrappedStatement.setTime (parameterIndex, time, cal);
		// The Calendar reaches the driver only, and the saved text is the plain Time toString.
		saveQueryParamValue (parameterIndex, time);
		log.debug ("Exiting method setTime(int, Time, Calendar).");
	}

	@Override
	public void setTimestamp (int parameterIndex, Timestamp timestamp) 
			throws 
				SQLException 
	{
		log.debug ("Entering method setTimestamp(int, Time).");
		wrappedStatement.setTimestamp (parameterIndex, timestamp);
		// Timestamp is a java.util.Date subclass, so it is quoted like dates, using its own
		// toString text.
		saveQueryParamValue (parameterIndex, timestamp);
		log.debug ("Exiting method setTimestamp(int, Time).");
	}

	@Override
	public void setTimestamp (int parameterIndex, Timestamp timestamp, 
			Calendar cal) 
					throws 
						SQLException 
	{
		log.debug ("Entering method setTimestamp(int, Time, Calendar).");
		wrappedStatement.setTimestamp (parameterIndex, timestamp, cal);
		saveQueryParamValue (parameterIndex, timestamp);
		log.debug ("Exiting method setTimestamp(int, Time, Calendar).");
	}

	@Override
	public void setUnicodeStream (int parameterIndex, InputStream inputStream, 
			int length) 
					throws 
						SQLException 
	{
		log.debug ("Entering method setsetUnicodeStreamTimestamp().");
		wrappedStatement.setUnicodeStream (parameterIndex, inputStream, length);
		// As with the other stream setters, the stream object is saved by its toString text and is
		// not read here.
		saveQueryParamValue (parameterIndex, inputStream);
		log.debug ("Exiting method setUnicodeStream().");
	}

	@Override
	public void setURL (int parameterIndex, URL url) 
			throws 
				SQLException 
	{
	
		log.debug ("Entering method setURL().");
		wrappedStatement.setURL (parameterIndex, url);
		// A URL is neither a String nor a Date, so it prints without quotes through toString.
		saveQueryParamValue (parameterIndex, url);
		log.debug ("Exiting method setURL().");
	}

	/**
	 * Timed like the other getters, with no SQL text in the log line.
	 */
	@Override
	public ParameterMetaData getParameterMetaData() 
			throws 
				SQLException 
	{
		log.debug ("Entering method getParameterMetaData().");
		long startTime = 0;
		ParameterMetaData paramMetaData = null;
		try 
		{
			startTime = getCurrentTime();
			paramMetaData = wrappedStatement.getParameterMetaData();
		} 
		catch (SQLException sqle) 
		{
			logSQLException();
			throw sqle;
			
		} 
		finally 
		{
			writeTimeElapsedToLog (startTime, false);
		}
		log.debug ("Exiting method getParameterMetaData().");
		return paramMetaData;
	}
	
    /**
     * Utility method to generate full SQL string when executing query for
     * use in logging output.
     * 
     * @return The full query string
     */
    private String getQueryString ()
    {
      	log.debug ("Entering method getQueryString().");
        StringBuilder buf = new StringBuilder();

        // Save the number of question mark tokens that have been processed
        int qMarkCount = 0;
        
        // Splits the template on "?", so each token except the last is followed by one
        // placeholder. The added space guarantees a chunk after a trailing placeholder, and the
        // trim at the end removes it again.
        StringTokenizer tok = new StringTokenizer (sqlTemplate + " ", "?");
                
        while (tok.hasMoreTokens())
        {
            // Each of these tokens (except the last token) precedes a
            // question mark in the original SQL String
            String oneChunk = tok.nextToken();

            buf.append (oneChunk);

            // Any failure here is written into the output instead of being thrown
            try
            {
                // Get the parameter value. Note: If we don't have sufficient values, the tokenizer tells us!
                Object value;
                // Saved values are 1-based, matching JDBC indexes, so the nth chunk pairs with
                // index n. Trace: the template "a = ? and b = ?" with setInt(1, 5) and
                // setString(2, "x") gives the list [null, 5, 'x'] of size 3. The chunk "a = "
                // takes index 1, " and b = " takes index 2, and for the final space the test 3 > 3
                // is false.
                if (parameterValues.size() > 1 + qMarkCount)
                {
                	// The post-increment reads index 1 + qMarkCount before advancing, so the
                	// counter moves only when a saved value is used.
                	value = parameterValues.get(1 + qMarkCount++);
                }
                else
                {
                	// When no saved value is left, a chunk that still has tokens after it gets
                	// null, printed as null, and the last chunk gets an empty string. In the trace
                	// above, the final space gets the empty string and the result reads a = 5 and
                	// b = 'x'.
                	value = tok.hasMoreTokens() ? null : "";
                }
            
                // Concatenating with an empty string turns a null value into the text null instead
                // of throwing.
                buf.append("" + value);
            }
            catch (Throwable e)
            {
                // The failure text goes into the log line and the loop carries on, so an error
                // while building the log text never reaches the JDBC caller.
                buf.append ("ERROR WHEN PRODUCING QUERY STRING FOR LOG." + e.toString());
            }
        }
        log.debug ("Exiting method getQueryString().");
        // trim removes the space added to the template, along with any leading or trailing
        // whitespace the template had.
        return buf.toString().trim();
    }
    
    /**
     * Utility method to save the value of a parameter when setting
     * param values on this prepared statement so that we can reconstruct the
     * SQL execution string and include it in log output.
     * 
     * @param position The position of the param (1st param value, 2nd param value, etc.)
     * @param obj The object that was passed in as the param
     */
    private void saveQueryParamValue (int position, Object obj)
    {
    	// don't do all this work if log level not set for info
    	if (log.isInfoEnabled())
    	{
	        String strValue;
	       // java.util.Date covers java.sql.Date, Time and Timestamp. These and Strings are
	       // wrapped in single quotes, so abc becomes 'abc'. instanceof is false for null, so null
	       // falls through to the next branch.
	       if (obj instanceof String || obj instanceof java.util.Date)
	        {
	            strValue = "'" + obj + "'";
	        }
	        else if (obj == null)
	        {
	            strValue = "null";
	        }
	        else
	        {
	            // Everything else uses toString: numbers print as digits, and streams, readers and
	            // arrays print as their object text.
	            strValue = obj.toString();
	        }
	 
            // If the array has never been this large, add nulls for all previous entries       
	        while (position >= parameterValues.size())
	        {
	            // Padding keeps each list index equal to its JDBC parameter position. For example,
	            // a first call of setString(3, ...) on an empty list adds nulls at indexes 0 to 3
	            // and then sets index 3. Index 0 stays null, because JDBC positions start at 1.
	            parameterValues.add(null);
	        }
	 
	        // set overwrites, so binding the same index twice keeps only the last value, as the
	        // driver does for its own bindings.
	        parameterValues.set(position, strValue);
    	}
    }
    
    /**
     * Non-batch form. It prints the elapsed time and, when writeSQL is true, the reconstructed
     * statement after it.
     */
    private void writeTimeElapsedToLog (long startTime, boolean writeSQL)
    {
    	writeTimeElapsedToLog (startTime, writeSQL, false);
    }
    
    /**
     * Utility method to manage the logging.
     * 
     * @param startTime The time the JDBC operation was started
     * @param writeSQL Flag set depending on whether to write "SQL being executed"
     * @param isBatch 
     * 		   Flag set if this access is part of a batch
     */
    private void writeTimeElapsedToLog (long startTime, boolean writeSQL, boolean isBatch)
	{
		// only do the work of generating query string, etc. if logging is on
		if (log.isInfoEnabled())
		{
			// Both readings come from currentTimeMillis, so a call that finishes within the same
			// millisecond logs 0ms.
			long finishTime = this.getCurrentTime();
			long timeElapsed = finishTime - startTime;
			StringBuilder outputSB = new StringBuilder();
			// Tenant ids of 0 or below, including the -1 from the two-argument constructor, skip
			// the prefix.
			if (this.tid > 0)
			{
				outputSB.append(VRMUtility.getTenancyPrefix(this.tid));
			}
			// In batch mode the flags choose the message. With writeSQL set, it marks an addBatch
			// entry and prints its SQL without a time; otherwise it marks a batch run and prints
			// the time without SQL.
			if (isBatch)
			{
				if (writeSQL)
				{
					outputSB.append ("SQL added to batch: "
						+ this.getQueryString());
				}
				else
				{
					outputSB.append("Batch executed: "+ timeElapsed + "ms. ");
				}
			}
			else
			{
				// Example of a full line: a start of 1000 and a finish of 1250 give "JDBC access
				// time elapsed: 250ms. SQL being executed: " followed by the spliced statement.
				outputSB.append ("JDBC access time elapsed: "	+ timeElapsed + "ms. ");
				if (writeSQL)
				{
					outputSB.append ("SQL being executed: "	+ this.getQueryString());
				}
			}
			
			// Written at info level, the same level that decides whether parameter values are
			// saved, so parameters and statement text appear together or not at all.
			log.info (outputSB.toString());
		}
	}
    
    /**
     * A little place holder method that fetches the current time.
     * It just makes the code above read better.
     * @return Current time in milliseconds.
     */
    private long getCurrentTime()
    {
    	return System.currentTimeMillis();
    }
    
    /**
     * An SQLException occurred. This method utilizes the logging
     * mechanisms below long before the stack trace hits the log
     * files, making it easy to pair the SQL being executed and the
     * reason for the stacktrace.
     */
    private void logSQLException()
    {
    	// The exception itself is not passed to the log here, and the caller rethrows it. For the
    	// execute methods, the finally block then writes the SQL line after this one.
    	String tenancyPrefix = "";
    	if (this.tid > 0)
    		{
    			tenancyPrefix = VRMUtility.getTenancyPrefix(this.tid);
    		}
    	log.error (tenancyPrefix 
    		+ "SQLException thrown. SQL causing Exception will be output before stack trace.");
	}

    /**
     * This group of JDBC 4 methods forwards without timing and without entry or exit lines. Only a
     * failure is logged, before the rethrow.
     */
    @Override
    public boolean isClosed()
    	throws
    		SQLException
   	{
		try {
			return wrappedStatement.isClosed();
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

    @Override
	public void setPoolable(boolean poolable)
			throws
				SQLException
	{
	    try 
	    {
			wrappedStatement.setPoolable(poolable);
		}
	    catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	@Override
	public boolean isPoolable()
			throws
			SQLException
	{
		try {
			return wrappedStatement.isPoolable();
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	@Override
	public void closeOnCompletion()
			throws
				SQLException
	{
		try {
			wrappedStatement.closeOnCompletion();
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	@Override
	public boolean isCloseOnCompletion()
			throws
			SQLException
	{
		try {
			return wrappedStatement.isCloseOnCompletion();
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	/**
	 * Delegates to the driver statement, so the object returned can be the driver's own, and calls
	 * made on it bypass this wrapper's logging.
	 */
	@Override
	public <T> T unwrap(Class<T> iface)
			throws
				SQLException
	{
		try {
			return wrappedStatement.unwrap(iface);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	@Override
	public boolean isWrapperFor(Class<?> iface)
			throws
				SQLException
	{
		try {
			return wrappedStatement.isWrapperFor(iface);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	
	/**
	 * Values bound through this and the other JDBC 4 setters below are not saved. Their
	 * placeholders therefore print as null in the logged statement, even though the driver holds a
	 * value.
	 */
	@Override
	public void setRowId(int parameterIndex, RowId value)
			throws 
				SQLException
	{
		try {
			wrappedStatement.setRowId(parameterIndex, value);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	/**
	 * Unlike setString, the value is not saved, so the log shows null here and without quotes.
	 */
	@Override
	public void setNString(int parameterIndex, String value)
			throws 
				SQLException
	{
		try {
			wrappedStatement.setNString(parameterIndex, value);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}		
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value, 
			long length)
			throws 
				SQLException
	{
		try 
		{
			wrappedStatement.setNCharacterStream(parameterIndex, value, length);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}		
	}

	@Override
	public void setNClob(int parameterIndex, NClob value)
			throws 
				SQLException
	{
		try {
			wrappedStatement.setNClob(parameterIndex, value);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}		
	}

	/* The length is passed on to the wrapped statement */
	@Override
	public void setClob(int parameterIndex, Reader reader, long length)
			throws 
				SQLException
	{
		try 
		{
			wrappedStatement.setClob(parameterIndex, reader, length);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}		
	}
	
	/**
	 * The length is passed through here, as in setClob(int, Reader, long) above.
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream, long length)
			throws 
				SQLException
	{
		try 
		{
			wrappedStatement.setBlob(parameterIndex, inputStream, length);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	@Override
	public void setNClob(int parameterIndex, Reader reader, long length)
			throws 
				SQLException
	{
		try {
			wrappedStatement.setNClob(parameterIndex, reader, length);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	@Override
	public void setSQLXML(int parameterIndex, SQLXML xmlObject)
			throws 
				SQLException 
	{
		try {
			wrappedStatement.setSQLXML(parameterIndex, xmlObject);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}	
	}

	/**
	 * This long-length overload skips the parameter save that the int-length setAsciiStream
	 * performs.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream inputStream, 
			long length)
			throws 
				SQLException
	{
		try
		{
			wrappedStatement.setAsciiStream(parameterIndex, inputStream, length);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	/**
	 * Like the long-length setAsciiStream, this forwards without saving a loggable value.
	 */
	@Override
	public void setBinaryStream(int parameterIndex, InputStream inputStream, 
			long length)
			throws 
				SQLException
	{
		try
		{
			wrappedStatement.setBinaryStream(parameterIndex, inputStream, length);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	/**
	 * Unlike the int-length setCharacterStream, the reader is not saved for the log.
	 */
	@Override
	public void setCharacterStream(int parameterIndex, Reader reader,
			long length)
			throws 
				SQLException
	{
		try
		{
			wrappedStatement.setCharacterStream(parameterIndex, reader, length);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	/**
	 * The length-free stream setters leave the driver to find the length by reading the stream.
	 * Nothing is saved for the log.
	 */
	@Override
	public void setAsciiStream(int parameterIndex, InputStream inputStream)
			throws 
				SQLException
	{
		try
		{
			wrappedStatement.setAsciiStream(parameterIndex, inputStream);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}

	}

	@Override
	public void setBinaryStream(int parameterIndex, InputStream inputStream)
			throws 
				SQLException
	{
		try
		{
			wrappedStatement.setBinaryStream(parameterIndex, inputStream);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}

	}

	@Override
	public void setCharacterStream(int parameterIndex, Reader reader)
			throws 
				SQLException
	{
		try
		{
			wrappedStatement.setCharacterStream(parameterIndex, reader);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	@Override
	public void setNCharacterStream(int parameterIndex, Reader value)
			throws 
				SQLException
	{
		try
		{
			wrappedStatement.setNCharacterStream(parameterIndex, value);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}

	}

	/**
	 * Forwards the reader with no length and no saved value, so the placeholder logs as null.
	 */
	@Override
	public void setClob(int parameterIndex, Reader reader)
			throws 
				SQLException
	{
		try
		{
			wrappedStatement.setClob(parameterIndex, reader);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	/**
	 * Forwards the stream with no length and no saved value, so the placeholder logs as null.
	 */
	@Override
	public void setBlob(int parameterIndex, InputStream inputStream)
			throws 
				SQLException
	{
		try
		{
			wrappedStatement.setBlob(parameterIndex, inputStream);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}

	/**
	 * Forwards the reader with no length and no saved value, so the placeholder logs as null.
	 */
	@Override
	public void setNClob(int parameterIndex, Reader reader)
			throws 
				SQLException
	{
		try
		{
			wrappedStatement.setNClob(parameterIndex, reader);
		}
		catch (SQLException sqle)
		{
			logSQLException();
			throw sqle;
		}
	}
    
}

/*
 * Runs database backup and restore commands over JDBC. Each public method picks a BACKUP or
 * RESTORE statement from the type code, opens a connection with openDbConnection, runs the
 * statement through executeStatement and closes the connection in a finally block. Driver,
 * connection and SQL failures surface as VermilionFatalException with code 0, with the original
 * exception as cause.
 */
package com.tordanor.vrs.datamart.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBHelper {
    
    private static Log logManager = LogFactory.getLog(DBHelper.class); 
    
    /**
     * Type "F" gives a full backup, "D" a differential one, and any other code a log backup; a
     * null type throws NullPointerException, which the catch below wraps.
     */
    public static void backupDatabase(String user, String password, String driver, String connUrl,
                                      String schema, String file, String type) throws VermilionFatalException {
        logManager.debug("Entering backupDatabase");
        logManager.info("Backing up DB " + schema + ", URL=" + connUrl + ", file=" + file + "type=" + type);
        Connection conn = null;
        
        try {
            String sql;
            // determine the SQL command to run
            if (type.equals("F")) {
                // Only the file path is escaped; schema is inserted unquoted, so it must already
                // be a valid database name. A file of o'neil.bak yields TO DISK = 'o''neil.bak'.
                sql = "BACKUP DATABASE " + schema + " TO DISK = '" + escapeLiteral(file) + "'";
            } else if (type.equals("D")) {
                sql = "BACKUP DATABASE " + schema + " TO DISK = '" + escapeLiteral(file) + "' WITH DIFFERENTIAL";
            } else {
                sql = "BACKUP LOG " + schema + " TO DISK = '" + escapeLiteral(file) + "'";
            }
            
            //open the connection
            conn = openDbConnection(user, password, driver, connUrl);
                    
            //execute the SQL command
            executeStatement(conn, sql);
        }
        catch (Exception e) {
            // Exceptions from the helpers are wrapped again here, so their messages appear after
            // the "Error backing up DB:" prefix.
            logManager.error("Error backing up DB:" + e.getMessage());
            throw new VermilionFatalException("Error backing up DB:" + e.getMessage(),
                                              0, e);
            
        } finally {
            // A failure to close is only logged, so it cannot replace an exception that is already
            // being thrown.
            if (conn != null) {
                try {
                    conn.close();
                } catch (SQLException se) {
                    logManager.warn("Exception occurred closing connection:" + se);
                }
                conn = null;
            }
        }
        logManager.debug("Exiting backupDatabase()");
    }
    
    
    /**
     * Type "F" restores a full backup, "D" a differential one, and any other code issues RESTORE LOG;
     * error handling and connection cleanup follow backupDatabase.
     */
    public static void restoreDatabase(String user, String password, String driver, String connUrl,
                                       String schema, String file, String type) throws VermilionFatalException {
        logManager.debug("Entering backupDatabase");
       
        Connection conn = null;
       
           
            try {
                String sql;
                // determine the SQL command to run
                if (type.equals("F")) {
                    sql = "RESTORE DATABASE " + schema + " FROM DISK = '" + escapeLiteral(file) + "'";
                } else if (type.equals("D")) {
                    sql = "RESTORE DATABASE " + schema + " FROM DISK = '" + escapeLiteral(file) + "'";
                }  else {
                    sql = "RESTORE LOG " + schema + " FROM DISK = '" + escapeLiteral(file) + "'";
                } 
                //open the connection
                conn = openDbConnection(user, password, driver, connUrl);        
                //execute the SQL command
                executeStatement(conn, sql);
            }
            catch (Exception e) {
                logManager.error("Error restoring DB:" + e.getMessage());
                throw new VermilionFatalException("Error restoring DB:" + e.getMessage(),
                                                  0, e);
                
            } finally {
                if (conn != null) {
                    try {
                        conn.close();
                    } catch (SQLException se) {
                        logManager.warn("Exception occurred closing connection:" + se);
                    }
                    conn = null;
                }
            }
            
            logManager.debug("Exiting backupDatabase()");
       
    }
   
    /**
     * Escape single quotes so the value stays inside a SQL string literal.
     */
    private static String escapeLiteral(String value) {
        // A null value stays null and would then be concatenated into the SQL as the text "null".
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * Open a database connection using the specified parameters
     * @throws VermilionFatalException
     */
    private static Connection openDbConnection(String user, String password, String driver, String connUrl) 
    throws Exception{
        Connection conn = null;
        try {
            // Class.forName loads the driver class so it can register with DriverManager before
            // getConnection looks up a driver for connUrl.
            logManager.info("Opening Connection to DB");
            // connect to the target DB
            Class.forName(driver);
            
            conn = DriverManager.getConnection(connUrl, user, password);
            logManager.info("JDBC connection to target SUCCESSFUL");
        } catch (ClassNotFoundException e) {
            logManager.warn("Driver class not found.  Please check classpath."+
                                e.getMessage());
            throw new VermilionFatalException("Driver class not found.  Please check classpath."+
                                              e.getMessage(), 0, e);
        } catch (SQLException e) {
            logManager.warn("Could not connect to DB. Please check connection details."+ e.getMessage());
            throw new VermilionFatalException("Could not connect to DB. Please check connection details. " + 
                                              e.getMessage(), 0, e);
        }
        return conn;
    }
    
    /**
     * Execute a SQL statement using the specified database connection
     * @throws Exception
     */
    private static void executeStatement(Connection conn, String sql) throws Exception{
        // Only SQLException is translated to VermilionFatalException; other exceptions pass
        // through unchanged.
        LoggableStatement ps = null;
        try {
            logManager.info("Executing command:" + sql);
            ps = new LoggableStatement(conn, sql);
            ps.execute();
            ps.close();
            // Clearing ps after a successful close stops the finally block from closing it a
            // second time; when execute fails, ps is still set and the finally block closes it.
            ps = null;
        } catch (SQLException e) {
            logManager.warn("Error executing command:" + sql + " : " + e.getMessage());
            throw new VermilionFatalException("Error executing command:" + sql + " : " + e.getMessage(), 0, e );
        } finally {
            if (ps != null) {
                try {
                    ps.close();
                } catch (SQLException se) {
                    logManager.error("SQLException occurred closing prepared statement:" + se);
                }
            }
        }

    }
}

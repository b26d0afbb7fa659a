/*
 * Command-line tool that makes sure a database user named TU_ plus the tenant code exists, either
 * for one tenant code or for every row of TBL_TENANT. It then rebuilds a view over every TBL_
 * table and VIEW_ view and grants SELECT on each view to every tenant user that exists. Two
 * connections are held in static fields for the whole run: the admin connection runs login and
 * user DDL and the user and login checks, and the application user connection lists tenants,
 * tables and base views and runs the view DDL. Views over objects with a TID column keep only rows
 * of the tenant whose code equals the connected user name with TU_ removed, so one view definition
 * serves every tenant. The SQL dialect is chosen once from the driver class name, and every step
 * is written to a log file that must be opened before the first message.
 */
package com.tordanor.vrs.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PopulateDBViews {

	private static FileWriter logFile = null;
	/**
	 * Shared by logMessage to timestamp each log line; they are reset and reused on every call.
	 */
	private static Calendar cal = Calendar.getInstance();
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.z");
	
	private static String adminuser = null;
	private static String adminpassword = null;
	private static String driver = null;
	private static String connUrl = null;
	private static String user = null;
	private static String password = null;
	private static String newuserpassword = null;
	private static boolean recreateusers = false;
	private static Connection adminConn = null;
	private static Connection userConn = null;
	private static boolean sqlServer = false;

	private static String ALL = "ALL";
	/**
	 * Tenant user names are this prefix plus the upper-cased tenant code, so tenant abc gives
	 * TU_ABC; the view filters strip the same literal from the connected user name.
	 */
	private static String USER_PREFIX = "TU_";
	private static String BASE_VIEW_PREFIX = "VIEW_";
	private static String VIEW_PREFIX = "VTV_";
	/**
	 * Table views are named with replaceAll, which rewrites every occurrence of the prefix:
	 * TBL_ORDER becomes VTT_ORDER, and TBL_A_TBL_B becomes VTT_A_VTT_B.
	 */
	private static String TABLE_PREFIX = "TBL_";
	private static String TABLE_VIEW_PREFIX = "VTT_";
	
    public static void main(String[] args) throws Exception {
    	String tenancy = null;
		try {
	    	// Exactly nine positional arguments are required; otherwise usage is printed and the
	    	// program returns before the log or any connection is opened.
	    	if (args.length != 9) {
	    		System.out.println("Invalid number of arguments.");
	    		System.out.println("Command Syntax: PopulateDBViews <adminuserid> <pwd> <driverClass> <connUrl> <TenancyCode> <user> <password> <newuserpassword> <recreateusers>");
	    		System.out.println("Command Example: PopulateDBViews sa password com.microsoft.sqlserver.jdbc.SQLServerDriver jdbc:sqlserver://dbserver.example MASTER VRSDB password newuserpassword N");
				return;
	    	}
	    
	    	adminuser = args[0];
	    	adminpassword = args[1];
	    	driver = args[2];
	    	connUrl = args[3];
	    	tenancy = args[4];
	    	user = args[5];
	    	password = args[6];
	    	newuserpassword = args[7];
	    	// Only the exact string "Y" turns recreation on; "y" or "N" leave it off.
	    	recreateusers = args[8] != null && args[8].equals("Y");

			// A case-insensitive match on the driver class name picks SQL Server syntax for every
			// later statement; any other driver gets the other dialect.
			if (driver != null && driver.toLowerCase().indexOf("sqlserver") != -1)
	    		sqlServer = true;
	    	
	        File dir = new File("./log");
	    	if (!dir.exists())
	    		dir.mkdir();
	    
			// The log is truncated on each run, and it must be opened here before any message is
			// written, because logMessage writes to it without checking it.
			logFile = new FileWriter("./log/PopulateDBViews.log", false);
			printMessage("");

	    	// For the non-SQL-Server dialect the admin account connects with " as sysdba" appended
	    	// to its name.
	    	adminConn = openDbConnection(sqlServer ? adminuser : adminuser + " as sysdba", adminpassword);
	    	userConn = openDbConnection(user, password);
	         
			// "ALL" in any case and with surrounding spaces processes every tenant from
			// TBL_TENANT; otherwise only the given code is processed.
			if (tenancy.trim().equalsIgnoreCase(ALL)) {
		    	List<String> tenantList = getListOfTenants();
		    	for (String tenant : tenantList) {
		    		tenant = tenant.toUpperCase();
		    		printMessage("Processing Tenancy " + tenant);
		    		String tenancyUser = USER_PREFIX + tenant;
		    		createUser(tenancyUser);
					printMessage("");
		    	}
			}
			else {
	    		tenancy = tenancy.toUpperCase();
	    		printMessage("Processing Tenancy " + tenancy);		
	    		String tenancyUser = USER_PREFIX + tenancy;
	    		createUser(tenancyUser);
			}

	    	// Views are rebuilt once, after all users exist, so the grants made per view reach the
	    	// users created above.
	    	createUserViews();

		} 
    	catch (Exception e) {
    		// Any failure ends the run; it is written to the log file and the stack trace, and the
    		// finally block still closes whichever connections were opened, because close skips
    		// nulls.
    		logMessage("Exception occurred:" + e);
    		e.printStackTrace();
		} 
    	finally {
    		close(adminConn);
    		close(userConn);
    		if (logFile != null)
    			logFile.close();
		}
    }
	
	/**
	 * Loads the driver class and then connects with auto-commit on, so each DDL statement takes
	 * effect on its own; a load or connect failure is logged and rethrown to main.
	 */
	private static Connection openDbConnection(String connUser, String connPassword) throws Exception {
		
		Connection conn = null;
		
		try {
			logMessage("Opening Connection to DB user=" + connUser + " driver=" + driver + " connUrl=" + connUrl);
			Class.forName(driver);

			conn = DriverManager.getConnection(connUrl, connUser, connPassword);
			conn.setAutoCommit(true);
			
		    logMessage("JDBC connection to target SUCCESSFUL");
			
		} catch (ClassNotFoundException e) {
			logMessage("Driver class not found.  Please check classpath.");
			throw e;
		} catch (SQLException e) {
			logMessage("Could not connect to DB. Please check connection details.");
			throw e;
		}
		
		return conn;
	}
	
	private static void logMessage(String msg) {
		logMessage(msg, true);
	}
	
	private static void printMessage(String msg) {
		logMessage(msg, false);
	}
	
	/**
	 * When logOnly is true the message goes only to the file, and when it is false it is also
	 * echoed to the console; each line is flushed at once so the log is complete even if the run
	 * stops.
	 */
	private static void logMessage(String msg, boolean logOnly) {
		if (!logOnly)
			System.out.println(msg);
		try {
			cal.setTimeInMillis(System.currentTimeMillis());
			logFile.write(sdf.format(cal.getTime()) + ": " + msg + "\n");
			logFile.flush();
		} catch (IOException ioe) {
			System.out.println("IOException occurred writing to log:" + ioe);
		}
	}
	
	// Hides the new user password in text that is written to the log.
	private static String maskPassword(String text) {
		if (newuserpassword == null || newuserpassword.isEmpty())
			return text;
		return text.replace(newuserpassword, "********");
	}
	
	/**
	 * On SQL Server a server login is created first if it is missing, because the database user is
	 * then created for that login. A user is dropped only when it exists and recreation was
	 * requested.
	 */
	public static void createUser(String userName) throws Exception {

		if (sqlServer) {
			if (!loginExists(userName)) {
				printMessage("Creating login " + userName + " for user " + userName);
				executeDDL("CREATE LOGIN " + userName + " WITH PASSWORD='" + newuserpassword + "',DEFAULT_DATABASE=" + user + ",CHECK_EXPIRATION=OFF,CHECK_POLICY=OFF", true);
			}
			// Switches the admin connection to the database named like the application user, so
			// the user checks and DDL that follow act in that database.
			executeDDL("USE " + user, true);
		}

		if (userExists(userName) && recreateusers) {
			printMessage("Dropping user " + userName);
			executeDDL("DROP USER " + userName + (sqlServer ? "" : " CASCADE"), true);
		}

		// Checked again after the optional drop, so a user that was just dropped is created anew
		// with the same name.
		if (!userExists(userName)) {
			printMessage("Creating user " + userName);
			if (sqlServer) {
				executeDDL("CREATE USER " + userName + " FOR LOGIN " + userName, true);
				// VRS_SCHEMA matches the schema that objectName puts in front of every view name.
				executeDDL("ALTER USER " + userName + " WITH DEFAULT_SCHEMA=VRS_SCHEMA", true);
			}
			else {
				executeDDL("CREATE USER " + userName + " IDENTIFIED BY " + newuserpassword, true);
				executeDDL("GRANT CONNECT TO " + userName, true);
			}
			printMessage("Created user " + userName);
		}
	}
		
	/**
	 * Table views are built first, then VTT_USER, then views over the VIEW_ objects; the printed
	 * count includes VTT_USER.
	 */
	public static void createUserViews() throws Exception {
		
		printMessage("Creating views ");

		int count = 0;
		List<String> tableList = getListOfTables();
		for (String table : tableList) {
			// Each entry is "name,flag" as built by the list queries, and the flag is "1" when the
			// object has a TID column; "TBL_ORDER,1" gives view VTT_ORDER filtered by tenant.
			String[] tab = table.split(",");
			String tableName = tab[0];
			boolean hasTid = tab[1].equals("1");
			
			String viewName = tableName.replaceAll(TABLE_PREFIX, TABLE_VIEW_PREFIX);
			
			createView(viewName, tableName, hasTid);
			count++;
		}

		// TBL_USER is left out of the tenant-filtered table list; its view is filtered through the
		// TBL_USER_TENANT join instead.
		createTblUsersView();
		count++;
		
		List<String> baseViewList = getListOfBaseViews();
		for (String baseView : baseViewList) {
			String[] tab = baseView.split(",");
			String baseViewName = tab[0];
			boolean hasTid = tab[1].equals("1");
			
			String viewName = baseViewName.replaceAll(BASE_VIEW_PREFIX, VIEW_PREFIX);
			
			createView(viewName, baseViewName, hasTid);
			count++;
		}
		
		printMessage("Created " + count + " user views.");
	}

	/**
	 * An existing view is dropped first so CREATE VIEW can run again. The DDL runs on the
	 * application user connection.
	 */
	public static void createView(String viewName, String tableName, boolean hasTid) throws Exception {
		
		if (viewExists(viewName))
			executeDDL("DROP VIEW " + objectName(viewName), false);
		
		// The filter uses the SQL user function: connected as TU_ABC it compares TENANT_CD with
		// ABC, and MIN(TID) yields at most one TID even if the code appears on several rows.
		executeDDL("CREATE VIEW " + objectName(viewName) + " AS SELECT * FROM " + objectName(tableName)  
					+ (hasTid ? (" WHERE TID = (SELECT MIN(TID) AS TID FROM " + objectName("TBL_TENANT") + " WHERE TENANT_CD = replace(user,'TU_',''))") : ""), false);

		grantPermissionToView(viewName);
	}
	
	/**
	 * Grants go to every tenant in TBL_TENANT whose TU_ user exists; a grant that throws is
	 * ignored and the loop goes on to the next tenant.
	 */
	public static void grantPermissionToView(String viewName) throws Exception {
		List<String> tenantList = getListOfTenants();
		for (String tenant : tenantList) {
			String tenUser = USER_PREFIX + tenant.toUpperCase();
			if (userExists(tenUser)) {
				try { 
					executeDDL("GRANT SELECT ON " + objectName(viewName) + " TO " + tenUser, false); 
				} catch (Exception ex) { }
			}
		}
	}
	
	public static String objectName(String viewName) {
		// On SQL Server the name is qualified, so VTT_ORDER becomes [VRS_SCHEMA].[VTT_ORDER];
		// otherwise the bare name is used.
		return sqlServer ? ("[VRS_SCHEMA].[" +  viewName + "]") : viewName;
	}
	
	/**
	 * VTT_USER returns the TBL_USER rows linked in TBL_USER_TENANT to the tenant of the connected
	 * TU_ user.
	 */
	public static void createTblUsersView() throws Exception {

		String USERS_VIEW = "VTT_USER";
		
		if (viewExists(USERS_VIEW))
			executeDDL("DROP VIEW " + objectName(USERS_VIEW), false);
		
		executeDDL("CREATE VIEW " + objectName(USERS_VIEW) + " AS SELECT U.* FROM " + objectName("TBL_USER") + " U " 
					+ " INNER JOIN " + objectName("TBL_USER_TENANT") + " UT ON U.USER_ID = UT.USER_ID "
					+ " WHERE UT.TID = (SELECT MIN(TID) AS TID FROM " + objectName("TBL_TENANT") + " WHERE TENANT_CD = replace(user,'TU_',''))", false);

		grantPermissionToView(USERS_VIEW);
	}
	
	/**
	 * The DDL is logged with the new user password masked before it runs, and the admin flag picks
	 * the connection. A failure is also echoed to the console and rethrown, and the statement is
	 * always closed.
	 */
	public static void executeDDL(String ddl, boolean admin) throws SQLException {
		Statement stmt = null;
		try {
			logMessage(maskPassword(ddl));
			stmt = admin ? adminConn.createStatement() : userConn.createStatement(); 
			stmt.executeUpdate(ddl);
		} catch (SQLException e) {
			logMessage("Error executing ddl : " + maskPassword(ddl) + " Err : " + e.getMessage(), false);
			throw e;
		} finally {
			close(stmt);
		}
	}
	
	/**
	 * Returns true when the query yields at least one row; the loop reads through every row before
	 * returning.
	 */
	private static boolean checkIfRowExists(String sql, boolean admin) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean exists = false;
		
		try {
			ps = admin ? adminConn.prepareStatement(sql) : userConn.prepareStatement(sql);
			rs = ps.executeQuery();
			while (rs.next()) {
				exists = true;
			}
		} catch (SQLException e) {
			logMessage("Error checking if row exists. SQL = " + sql);
			throw e;
		} finally {
			close(rs);
			close(ps);
		}
		
		return exists;
	}
	
	private static boolean loginExists(String loginName) throws Exception {
		
		// Server-level login lookup, used only on SQL Server, through the admin connection.
		return checkIfRowExists("SELECT * FROM sys.server_principals WHERE name = '" + loginName + "'", true);
	}
	
	
	private static boolean userExists(String userName) throws Exception {
		
		String sql = null;
		if (sqlServer)
			sql = "SELECT * FROM sys.database_principals WHERE name = '" + userName + "'"; 
		else 
			sql = "SELECT * FROM all_users WHERE username = '" + userName + "'";

		return checkIfRowExists(sql, true);
	}
	
	/**
	 * Runs on the application user connection, the same one that drops and creates the views.
	 */
	private static boolean viewExists(String viewName) throws Exception {
		
		String sql = null;
		if (sqlServer)
			sql = "SELECT object_id FROM sys.views WHERE object_id = OBJECT_ID('" + viewName + "')";
		else
			sql = "SELECT view_name FROM all_views WHERE view_name = '" + viewName + "'";
		
		return checkIfRowExists(sql, false);
	}
	
	/**
	 * Codes are returned in TID order and as stored; the caller upper-cases them when it forms
	 * user names.
	 */
	private static List<String> getListOfTenants() throws Exception {
		
		List<String> tenantList = new ArrayList<String>();
		String sql = "SELECT T.TENANT_CD FROM TBL_TENANT T ORDER BY T.TID";
		
		Statement ps = null;
		ResultSet rs = null;
		
		try {
			ps = userConn.createStatement();
			rs = ps.executeQuery(sql);
			
			while (rs.next()) {
				tenantList.add(rs.getString("TENANT_CD"));
			}
		
		} catch (SQLException e) {
			logMessage("Error retrieving tenancy codes. Error " + e.getMessage(), false);
			throw e;
			
		} finally {
			close(rs);
			close(ps);
		}
		
		return tenantList;
	}
	
	private static List<String> getListOfTables() throws Exception {
		
		List<String> tableList = new ArrayList<String>();
		String sql = null;
		
		if (sqlServer) {
			// The first half flags tables that have a TID column with 1 and the second half flags
			// the rest with 0, so each TBL_ table appears once.
			sql = "SELECT name, 1 as has_tid FROM sys.sysobjects WHERE type = 'U' AND name LIKE 'TBL_%' AND name <> 'TBL_USER' AND id IN (SELECT object_id FROM sys.columns WHERE name = 'TID')" +
				  " UNION " + 
				  "SELECT name, 0 as has_tid FROM sys.sysobjects WHERE type = 'U' AND name LIKE 'TBL_%' AND name <> 'TBL_USER' AND id NOT IN (SELECT object_id FROM sys.columns WHERE name = 'TID')";
		} else {
			String tableColumns = "(SELECT table_name FROM user_tab_columns WHERE table_name=tab.tname AND COLUMN_NAME = 'TID')";
			sql = "SELECT tname as name, 1 as has_tid FROM tab WHERE tname LIKE 'TBL_%' AND tname <> 'TBL_USER' AND tname IN " + tableColumns + 
				  " UNION " + 
				  "SELECT tname as name, 0 as has_tid FROM tab WHERE tname LIKE 'TBL_%' AND tname <> 'TBL_USER' AND tname NOT IN " + tableColumns;
		}
		
		Statement ps = null;
		ResultSet rs = null;
		
		try {
			ps = userConn.createStatement();
			rs = ps.executeQuery(sql);
			
			while (rs.next()) {
				tableList.add(rs.getString("name") + "," + rs.getString("has_tid"));
			}
		
		} catch (SQLException e) {
			logMessage("Error retrieving list of tables. Error " + e.getMessage(), false);
			throw e;
			
		} finally {
			close(rs);
			close(ps);
		}
		
		return tableList;
	}
	
	private static List<String> getListOfBaseViews() throws Exception {
		
		List<String> tableList = new ArrayList<String>();
		String sql = null;
		
		if (sqlServer) {	
			// Same split as the table query, but over VIEW_ views: a view that has a TID column
			// gets flag 1 and is filtered by tenant.
			sql = "SELECT name, has_tid = 1 FROM sys.sysobjects WHERE type = 'V' AND name LIKE 'VIEW_%' AND id IN (SELECT object_id FROM sys.columns WHERE name = 'TID')" +
					  " UNION " + 
					  "SELECT name, has_tid = 0 FROM sys.sysobjects WHERE type = 'V' AND name LIKE 'VIEW_%' AND id NOT IN (SELECT object_id FROM sys.columns WHERE name = 'TID')";
		} else {
			String tableColumns = "(SELECT table_name FROM user_tab_columns WHERE table_name=all_views.view_name AND column_name = 'TID')";
			sql = "SELECT view_name as name, 1 as has_tid FROM all_views WHERE view_name LIKE 'VIEW_%' AND view_name IN " + tableColumns + 
				  " UNION " + 
				  "SELECT view_name as name, 0 as has_tid FROM all_views WHERE view_name LIKE 'VIEW_%' AND view_name NOT IN " + tableColumns;
		}
		
		Statement ps = null;
		ResultSet rs = null;
		
		try {
			ps = userConn.createStatement();
			rs = ps.executeQuery(sql);
			
			while (rs.next()) {
				tableList.add(rs.getString("name") + "," + rs.getString("has_tid"));
			}
		
		} catch (SQLException e) {
			logMessage("Error retrieving list of base views. Error " + e.getMessage(), false);
			throw e;
			
		} finally {
			close(rs);
			close(ps);
		}
		
		return tableList;
	}
	
	/**
	 * The close helpers skip null and ignore close errors, so they can be called in finally blocks
	 * whatever state the try left.
	 */
	protected static void close(Statement ps) {
		if (ps != null) {
			 try {
				 ps.close();
			 } catch (SQLException se) {
				 // Ignore.
			 }
		}
	}
	
	
	protected static void close(ResultSet rs) {
		if (rs != null) {
			 try {
				 rs.close();
			 } catch (SQLException se) {
				 // Ignore.
			 }
		}
	}
	
	protected static void close(Connection cn) {
		if (cn != null) {
			 try {
				 cn.close();
			 } catch (SQLException se) {
				 // Ignore.
			 }
		}
	}
}

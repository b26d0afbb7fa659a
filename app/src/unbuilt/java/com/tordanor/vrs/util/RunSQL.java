package com.tordanor.vrs.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.StringTokenizer;

/**
 * This utility runs an arbitrary set of parameterised SQL statements defined in a data file.
 * 
 * The result of each SQL statement is logged to an output file.
 * 
 */
public class RunSQL
{
	private static FileWriter logFile = null;
	private static Calendar cal = Calendar.getInstance();
	private static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.z");
	private static String DUP_IDX_ERRS = ",1,2627,";
	private static String user = null;
	private static String password = null;
	private static String driver = null;
	private static String connUrl = null;
	private static String dFileList = null;
	private static String ignoreDups = null;
	private static Connection conn = null;

	/**
	 * Defined parameters for the RunSQL command are:<br/>
	 * 
 	 * user - database user id String<br/>
	 * password - database user password<br/>
	 * driver - Java class name of the JDBC driver<br/>
	 * connUrl - JDBC connection url specifying the database details<br/>
	 * dfilelist - comma separated list of data file names (read from ./data/&lt;name&gt;.dat)<br/>
	 * ignoreDups - Y to ignore duplicate key errors, N to process them<br/>
	 * TID!TCD!TNM!ADM - specifies the string replacements to use during runtime.<br/>
	 * %TID% - will be replaces with TID, %TCD% - will be replaced with TCD etc.<br/>
	 * If ALL is specified instead then the data files will be executed multiple times,
	 * once for each tenancy found in the database.
	 * 
	 * 
	 * Command Syntax: RunSQL user password driverClass connUrl dfilelist ignoreDups TID!TCD!TNM!ADM<br/>
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception
	{
		String tenancy;
		
		try
		{
			if (args.length!=7)
			{
				System.out.println("Invalid number of arguments.");
				System.out.println("Command Syntax: RunSQL  <userid> <pwd> <driverClass> <connUrl> <dfilelist> <ignoreDups=Y/N> <TID!TCD!TNM!ADM>");
				System.out.println("                TID - Tenant Id, TCD - Tenant Code, TNM = Tenancy Name, ADM = Admin User Id for Tenancy");				
				return;
			}
			
			user = args[0];
			password = args[1];
			driver = args[2];
			connUrl = args[3];
			dFileList = args[4];
			ignoreDups = args[5];
			tenancy = args[6];
			
			File logDir = new File("./log");
			if (!logDir.exists())
			{
				logDir.mkdir();
			}
			
			logFile = new FileWriter("./log/RunSQL.log", false);
		
			conn = openDbConnection();
			//After connection established, run the SQL
			if (tenancy.trim().equalsIgnoreCase("ALL"))
			{
				List<String> tenantList = getListOfTenants();
				for (String tenant: tenantList)
				{
					runSQLPerTenancy(tenant);
				}
			} else {
				runSQLPerTenancy(tenancy);
			}
		}
		catch (Exception e)
		{	
			System.out.println("Exception occurred:" + e);
			logMessage("Exception occurred:" + e);
			e.printStackTrace();
			try
			{
				if (conn!=null && !conn.getAutoCommit())
				{
					conn.rollback();
					conn.close();
				}
			}
			catch (SQLException se)
			{
				logMessage("Exception occurred rolling back data:" + se);
			}
			conn = null;
		}
		finally
		{
			if (conn!=null)
			{
				try
				{
					conn.commit();
					conn.close();
				}
				catch (SQLException se)
				{
					logMessage("Exception occurred commiting data:" + se);
				}
				conn = null;
			}		
			if (logFile!=null)
			{
				logMessage("RunSQL Finished");
				try
				{
					logFile.close();
				}
				catch (IOException ioe)
				{
					System.out.println("IOException occurred closing log:" + ioe);
				}
			}
		}
	}
	
	/**
	 * Establishes a connection to the target database. The Connection instance is returned.
	 * 
	 * @return Connection - The Connection instance is returned
	 * @throws Exception
	 */
	private static Connection openDbConnection() throws Exception
	{
		Connection conn = null;
		try
		{
			logMessage("Opening Connection to DB");
			logMessage("user=" + user);
			logMessage("password=********");
			logMessage("driver=" + driver);
			logMessage("connUrl=" + connUrl);
			
			Class.forName(driver);
			
			if (connUrl.toLowerCase().contains("sqlserver") && connUrl.toLowerCase().contains("integratedsecurity=true"))
				conn = DriverManager.getConnection(connUrl);
			else
				conn = DriverManager.getConnection(connUrl, user, password);
			
			//Turn auto commit to false. We are updating the database and we want to commit at the end
			conn.setAutoCommit(false);
			logMessage("JDBC connection to target SUCCESSFUL");
			return conn;
		}
		catch (ClassNotFoundException e)
		{
			logMessage("Driver class not found.  Please check classpath.");
			throw e;
		}
		catch (SQLException e)
		{
			logMessage("Could not connect to DB. Please check connection details.");
			throw e;
		}		
	}

	/**
	 * Reads the great big multi-column data file into an arraylist of arraylists.
	 * This method allows the data and the SQL to be separated from the core code.
	 * The convention is as follows:
	 * 
	 * - Blank lines are ignored.
	 * - Comments are lines that begin with # and are only logged.
	 * - SQL lines all begin with $ and are applied to all subsequent data rows until another SQL line is reached.
	 *   Only 1 SQL can be defined, but it can be of unlimited complexity. All previous SQL will be over-ridden.
	 * - Pre-SQL lines all begin with @. These allow SQL that returns a numeric value to be executed before processing the subsequent data row.
	 *   If the first column of the result set is a non-zero value, then the next row in the dataset will be skipped. 
	 * - One off SQL statements begin with a ! and will be run once when the ! is encountered.
	 * - Columns are separated by |
	 * - All columns must contain a value. Leading or trailing spaces will be removed.
	 * - TID, TCD, TNM & ADM global string substitutions can be specified anywhere in the file.  The global string will be replaced
	 * 	 if and where it is found.
	 * - - %TID% is replaced with the tenant ID. %TCD% is replaced with the tenancy code, %TNM% with the tenancy name
	 *     and %ADM% with the admin user id.
	 * - Lines can be spread over multiple lines. Just start the continuation line with a + and it is appended to the previous line.
	 *   This is handy for long data sets where a single line is too long for any editor.
	 * 
	 * The data columns must match the number of parameter ? in the SQL statement.
	 * Set the field to null for a null value. Numbers can be entering as is.
	 *
	 * @param dataFileNm - name and fully qualified path of the multi-column data file
	 * @param TID - the target tenant id
	 * @param TCD - the target tenancy code
	 * @param TNM - the target tenancy name
	 * @param ADM - the target tenancy admin user id
	 * @return	ArrayList<Object> containing the parameters for each required SQL statement
	 * @throws Exception	If the file can't be read then an Exception is thrown.
	 */
	private static ArrayList<Object> readDataFile(String dataFileNm, String TID, String TCD, String TNM, String ADM) throws Exception
	{
		logMessage("Reading data file.");
		
		ArrayList<Object> alData = new ArrayList<Object>();        
		BufferedReader bufRdr = null;
		
		try
		{
			File file = new File(dataFileNm);
			bufRdr = new BufferedReader(new FileReader(file));
			String line = null;
			String next = bufRdr.readLine();
			
			int maxCols = 0;
			int row = 0;
			
			while ((line = next) != null)
			{
				next = bufRdr.readLine();
				line = line.trim();
				if (line.length()==0)
					continue;
				
				//Append any continuation lines that directly follow
				while (next != null && next.trim().startsWith("+"))
				{
					line = line + " " + next.trim().substring(1);
					next = bufRdr.readLine();
				}
				
				//Global tenancy substitutions. The name and the admin login id go into quoted SQL
				//literals, so their quotes are doubled.
				line = line.replace("%TID%", TID);
				line = line.replace("%TCD%", TCD);
				line = line.replace("%TNM%", TNM.replace("'", "''"));
				line = line.replace("%ADM%", ADM.replace("'", "''"));
				
				if (line.startsWith("#") || line.startsWith("$") || line.startsWith("!") || line.startsWith("@"))
				{
					alData.add(line);
					continue;
				} else if (line.startsWith("+")) {
					alData.set(alData.size()-1, alData.get(alData.size()-1) + " " + line.substring(1));
					continue;
				}
				row++;
				logMessage("Reading row " + row + " : " + line);
				ArrayList<String> alRow = new ArrayList<String>();
				
				StringTokenizer st = new StringTokenizer(line, "|");
				String val;
				int rowCols = 0;
				while (st.hasMoreTokens())
				{
					rowCols++;
					val = st.nextToken();
					if (val==null || val.equalsIgnoreCase("null"))
					{
						val = "";
					}
					alRow.add(val.trim());
				}
				
				if (maxCols==0)
				{
					maxCols = rowCols;
				}
				else if (maxCols!=rowCols)
				{
					logMessage("No. of columns on row " + row + " is different " + rowCols + " v " + maxCols + ".  Blank fields must contain 'null'.");
					throw new Exception("No. of columns on row " + row + " is different.  Blank fields must contain 'null'.");
				}
				alData.add(alRow);
			}			
		}
		catch (Exception e)
		{
			System.out.println("Exception occurred reading data file:" + e);
			logMessage("Exception occurred reading data file:" + e);
			e.printStackTrace();
			throw e;
		}
		finally
		{
			if (bufRdr!=null)
			{
				try { bufRdr.close(); } catch (IOException ioe) { System.out.println("IOException occurred closing data file:" + ioe); }
			}				
		}
	
		return alData;
	}
	
	/**
	 * Cycles through the previously read in data file array list and apply the SQL and its parameters.<br/>
	 * Comments denoted by a # at the start of the line are only logged.<br/>
	 * SQL is denoted by a $ at the start of the line. Only one statement of SQL is support.<br/>
	 * One off SQL is denoted by a ! at the start of the line
	 * 
	 * @param alData - ArrayList of column data
	 * @param conn - the Connection instance
	 * @param ignoreDups - Y to ignore duplicate key errors
	 * @throws Exception - throws and re-raises any Exception back up the chain
	 */
	private static void storeData(ArrayList<Object> alData, Connection conn, String ignoreDups) throws Exception
	{
		logMessage("Storing the data.");
		
		Statement st = null;;
		ResultSet rs = null;
		try
		{
			st = conn.createStatement();

			String sql = null;
			int[] pIdx = null;
			ArrayList<?> alRow;
			String rowSQL;
			String cmd;
			boolean skipNext = false;
			
			for (int r=0;r<alData.size();r++)
			{				
				if (alData.get(r) instanceof String)
				{
					cmd = (String)alData.get(r);
					if (cmd.startsWith("#"))
					{
						logMessage("Comment: " + cmd);
					} 
					else if (cmd.startsWith("$"))
					{
						sql = cmd.substring(1).trim();
						logMessage("Insert SQL: " + sql);
						pIdx = indexSQLParams(sql);
					}
					else if (cmd.startsWith("!"))
					{
						String ooSql = cmd.substring(1).trim();
						logMessage("One off SQL: " + ooSql);
						if (ooSql.length()>0)
							st.execute(ooSql);						
					}
					else if (cmd.startsWith("@"))
					{
						String preSql = cmd.substring(1).trim();
						logMessage("Pre-SQL Check: " + preSql);
						if (preSql.length()>0)
						{
							rs = st.executeQuery(preSql);
							if (rs.next())
							{
								int ct = rs.getInt(1);
								if (ct>0)
								{
									skipNext = true;
									logMessage("Pre-SQL returned non-zero value.  Next row will be skipped.");
								}
							}
							rs.close();
							rs = null;
						}
					}
				} 
				else 
				{
					if (sql==null)
					{
						logMessage("Insert SQL has not been defined - aborting");
						throw new Exception("Insert SQL has not been defined - aborting");
					}
					if (skipNext)
					{
						logMessage("Skipping row: " + (r+1));
						skipNext = false;
					}
					else
					{
						int[] pIdx2 = pIdx.clone();
						alRow = (ArrayList<?>)alData.get(r);
						if (pIdx2.length!=alRow.size())
						{
							logMessage("The number of data fields doesn't match the SQL substitution parameters.");
							throw new Exception("The number of data fields doesn't match the SQL substitution parameters.");
						}
						rowSQL = sql;
						for (int c=0;c<alRow.size(); c++)
						{
							String val = (String)alRow.get(c);
							if (val.length()==0)
								val = "null";
							rowSQL = rowSQL.substring(0,pIdx2[c]) + val + rowSQL.substring(pIdx2[c]+1);
							//shift the remaining parameter positions by the length of the inserted value
							for (int i=c+1;i<pIdx2.length;i++)
							{
								pIdx2[i] += val.length()-1;
							}
						}
						
						logMessage("Storing row " + (r+1) + ": " + rowSQL);					
						try
						{
							st.execute(rowSQL);
						}
						catch (SQLException se)
						{
							if ("Y".equalsIgnoreCase(ignoreDups) && DUP_IDX_ERRS.indexOf("," + se.getErrorCode() + ",")!=-1)
								logMessage("Duplicate row ignored for row " + (r+1));
							else
								throw se;
						}
					}
				}				
			}
			//success - commit data
			conn.commit();				
			logMessage("All data committed to DB");
			st.close();
			st = null;
		}
		catch (SQLException se)
		{
			System.out.println("SQLException occurred storing data:" + se);
			logMessage("SQLException occurred storing data:" + se);
			se.printStackTrace();
			throw se;
		}
		finally
		{
			if (rs!=null)
				try { rs.close(); } catch (SQLException se) { System.out.println("SQLException occurred closing resultset:" + se); }
			if (st!=null)
				try { st.close(); } catch (SQLException se) { System.out.println("SQLException occurred closing prepared statement:" + se); }			
		}						
	}

	/**
	 * Loops through the specified sql statement and identifies the location of all '?' 
	 * parameters and returns the index positions in the array.
	 * 
	 * @param sql
	 */
	private static int[] indexSQLParams(String sql)
	{
		int	idx = sql.indexOf("?");
		int pCnt = 0;
		while (idx!=-1)
		{
			pCnt++;			
			idx = sql.indexOf("?", idx+1);			
		}
		int[]	pIdx = new int[pCnt];
		pCnt = 0;
		idx = sql.indexOf("?");
		while (idx!=-1)
		{
			pIdx[pCnt] = idx;
			pCnt++;			
			idx = sql.indexOf("?", idx+1);			
		}
		return pIdx;
	}

	/**
	 * Accepts a String message and writes out the to the log file. The current timestamp is prefixed to the message.
	 * 
	 * @param msg	Message to log
	 */
	private static void logMessage(String msg)
	{
		try
		{
			logFile.write(sdf.format(Calendar.getInstance().getTime()) + ": " + msg + "\n");
			logFile.flush();
		}
		catch (IOException ioe) {
			System.out.println("IOException occurred writing to log:" + ioe);
		}
	}
	
	private static void runSQLPerTenancy(String tenant) throws Exception
	{
		String TID, TCD, TNM, ADM;
		String[] tt;
		tt = tenant.split("!");
		if (tt.length < 4)
		{
			System.out.println("Invalid tenancy details.");
			System.out.println("<TID|TCD|TNM!ADM> must have four parts.");
			return;
		} else {
			TID=tt[0];
			TCD=tt[1];
			//the name may itself hold '!': it is everything between the code and the last '!'
			TNM=tenant.substring(TID.length() + TCD.length() + 2, tenant.lastIndexOf('!'));
			ADM=tenant.substring(tenant.lastIndexOf('!') + 1);
		}

		String[] dataFileList = dFileList.split(",");
		for (String dataFile : dataFileList)
		{
			dataFile = dataFile.trim(); //trim to remove spaces after the comma
			runSQL("./data/" + dataFile + ".dat", "./log/" + dataFile + "_%" + TCD + "%.log", ignoreDups, TID, TCD, TNM, ADM);
		}
	}

	public static void runSQL(String dataFileNm, String logFileNm, String ignoreDups, String TID, String TCD, String TNM, String ADM) throws Exception
	{
		//Instantiate  new log file here
		if (logFile!=null)
		{
			logFile.close();
		}
		logFile = new FileWriter(logFileNm, false);

		logMessage("RunSQL Started");

		//Log the parameters
		logMessage("  tenancy code=" + TCD);
		logMessage("  dataFileNm=" + dataFileNm);
		logMessage("  logFileNm=" + logFileNm);
		logMessage("  ignoreDups=" + ignoreDups);

		//Read the data file into memory
		ArrayList<Object> alData = readDataFile(dataFileNm, TID, TCD, TNM, ADM);

		//Now step through the dataset and apply the SQL (with parameters) to each data row
		storeData(alData, conn, ignoreDups);

	}

	private static List<String> getListOfTenants() throws Exception
	{
		List<String> tenantList = new ArrayList<String>();
		String sql = "SELECT T.TID, T.TENANT_CD, T.TENANT_NM, U.LOGIN_ID FROM TBL_TENANT T, TBL_USER U WHERE T.TID = U.TID AND U.USER_TYPE = 1 ORDER BY T.TID";
		Statement stmt = null;
		ResultSet rs = null;
		try
		{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next())
			{
				int tid = rs.getInt("TID");
				String tenant_cd = rs.getString("TENANT_CD");
				String tenant_nm = rs.getString("TENANT_NM");
				String login_id = rs.getString("LOGIN_ID");
				String tenantString = tid + "!" + tenant_cd + "!" + tenant_nm + "!" + login_id;
				tenantList.add(tenantString);
			}

			return tenantList;
		}
		catch (SQLException e)
		{
			logMessage("Could not execute a SQL query.");
			throw e;
		}
		finally
		{
			// close statement and result set if they exist
			try	{if (rs  != null) { rs.close();  rs   = null; } } catch (Exception e) {}
			try	{if (stmt != null) { stmt.close(); stmt = null; } } catch (Exception e) {}
		}
	}
}

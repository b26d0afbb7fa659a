/*
 * Loads pipe-delimited data files into a database, or writes them out as SQL scripts, for one
 * tenancy or for every tenancy found in the database. main copies eight arguments into static
 * fields, opens a JDBC connection in DB mode, and passes each tenancy string to runSQLPerTenancy,
 * which calls runSQL once per listed data file. runSQL swaps in a per-file log and, in SQL mode, a
 * script writer. readDataFile turns the file into directive strings and column lists, and
 * storeData builds each INSERT by splicing row values into the '?' positions found by
 * indexSQLParams. Every method shares the static connection and writers, so main must set them up
 * before any runSQL call.
 */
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

/*
  USAGE:

  java RunSQL  <userid> <pwd> <driverClass> <connUrl> <dfilelist> <ignoreDups=Y/N>
    <TID!TCD!TNM!ADM> <outputOption=DB/SQL>

      TID - Tenant Id, TCD - Tenant Code, TNM = Tenancy Name, ADM = Admin User Id for Tenancy
 */

public class RunSQL {


  /**
   * Shared log writer: main opens ./log/RunSQL.log, then each runSQL closes it and opens a
   * per-file log, so later messages, including 'RunSQL Finished', land in the last data file's
   * log.
   */
  private static java.io.FileWriter logFile = null;
  /**
   * Script writer used by logQuery; only runSQL opens it, in SQL mode, one file per data file,
   * closing the previous one first.
   */
  private static java.io.FileWriter sqlFile = null;

	private static java.util.Calendar cal = java.util.Calendar.getInstance();
	private static java.text.SimpleDateFormat sdf =
                new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss.z");

    /**
     * Comma-wrapped list of error codes that count as duplicate-key failures when ignoreDups is Y;
     * storeData searches it for ',<code>,', so the surrounding commas make only whole codes match,
     * e.g. 2627 matches but 262 does not.
     */
    private static String DUP_IDX_ERRS = ",1,2627,";

        /**
         * Run settings copied from the command line by main and read by the other static methods.
         */
        private static String user = null;
        private static String password = null;
        private static String driver = null;
        private static String connUrl = null;
	private static String dFileList = null;
	private static String ignoreDups = null;
	private static String outputOption = null;

        private static Connection conn = null;


    /**
     * Values accepted for the last argument: DB executes statements through the connection, SQL
     * writes them to ./output scripts instead. main and most of storeData compare with equals, so
     * only these exact upper-case values are recognised.
     */
    private static String OUTPUT_SQL_OPTION = "SQL";
    private static String OUTPUT_DB_OPTION = "DB";

	/**
	 * An exception anywhere rolls back the open transaction and sets conn to null, so the finally
	 * block commits only after a run that did not throw.
	 */
	public static void main(String[] args)
			throws Exception {

        String tenancy=null;

		try {

			// The tenancy argument is either 'ALL' or one 'TID!TCD!TNM!ADM' string.
			if (args.length != 8) {
				System.out.println("Invalid number of arguments.");
				System.out.println("Command Syntax: RunSQL  <userid> <pwd> <driverClass> <connUrl> " +
						"<dfilelist> <ignoreDups=Y/N> <TID!TCD!TNM!ADM> <outputOption=DB/SQL>");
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
            outputOption = args[7];

            // The log directory must exist before the FileWriter below is created; mkdir creates
            // only this one level.
            File logDir = new File("./log");
            if (!logDir.exists()) {
                logDir.mkdir();
            }
			logFile = new java.io.FileWriter("./log/RunSQL.log", false);

            // Only DB mode connects; in SQL mode conn stays null and nothing touches the database.
            if (outputOption.equals(OUTPUT_DB_OPTION))
            {
                conn = openDbConnection();
            }
            if (outputOption.equals(OUTPUT_SQL_OPTION)) {

                // 'ALL' needs the tenant list from the database, which SQL mode never connects to,
                // so that combination stops here.
                if (tenancy.trim().equalsIgnoreCase("ALL")) {
                    System.out.println("Output option with SQL cannot be used for all tenancy");
                    return;
                }
                File sqlDir = new File("./output");
                if (!sqlDir.exists()) {
                    sqlDir.mkdir();
                }
            }

            // Tenant strings from getListOfTenants use the same '!'-separated form as the
            // command-line argument, so both paths go through runSQLPerTenancy.
            if (tenancy.trim().equalsIgnoreCase("ALL")) {
                List<String> tenantList = getListOfTenants();
                for (String tenant : tenantList) {
                    runSQLPerTenancy(tenant);
                }
            } else {
                runSQLPerTenancy(tenancy);
            }
		} catch (Exception e) {
			System.out.println("Exception occurred:" + e);
			logMessage("Exception occurred:" + e);
			e.printStackTrace();
			// Rollback any uncommited data.
			try {
				// openDbConnection turns auto-commit off, so only work since the last per-file
				// commit in storeData is rolled back here; files already finished stay committed.
				if (conn != null && !conn.getAutoCommit()) {
					conn.rollback();
					conn.close();
				}
			} catch (SQLException se) {
				logMessage("Exception occurred rolling back data:" + se);
			}
			conn = null;


		} finally {

			// Reached with a live connection only on success; the commit covers anything still
			// pending before the connection is closed.
			if (conn != null) {
				try {
					conn.commit();
                    conn.close();
				} catch (SQLException se) {
					logMessage("Exception occurred commiting data:" + se);
				}
				conn = null;
			}
			// Closes whichever log runSQL opened last, not necessarily ./log/RunSQL.log.
			if (logFile != null) {
				logMessage("RunSQL Finished");
				try {
					logFile.close();
				} catch (java.io.IOException ioe) {
					System.out.println("IOException occurred closing log:" + ioe);
				}
			}
		}

	}// End of main

    /**
     * Loads the driver class by name, then connects; a URL containing both 'sqlserver' and
     * 'integratedsecurity=true', in any case, connects without the user and password arguments.
     */
    private static Connection openDbConnection()
            throws Exception {
        Connection conn = null;
        try {
            logMessage("Opening Connection to DB");
            logMessage("user=" + user);
            // The password itself is not written to the log.
            logMessage("password=********");
            logMessage("driver=" + driver);
            logMessage("connUrl=" + connUrl);
            Class.forName(driver);
            if (connUrl.toLowerCase().contains("sqlserver") && connUrl.toLowerCase().contains("integratedsecurity=true")) {
                conn = DriverManager.getConnection(connUrl);
            } else {
                conn = DriverManager.getConnection(connUrl,user, password);
            }
            // With auto-commit off, each data file's statements form one transaction that
            // storeData commits and main can roll back.
            conn.setAutoCommit(false);
            logMessage("JDBC connection to target SUCCESSFUL");
            return conn;
        } catch (ClassNotFoundException e) {
            logMessage("Driver class not found.  Please check classpath.");
            throw e;
        } catch (SQLException e) {
            logMessage("Could not connect to DB. Please check connection details.");
            throw e;
        }

    }

	/**
	 * Returns, in file order, a list mixing directive lines (Strings starting with #, $, ! or @)
	 * and data rows (ArrayList<String> of trimmed fields); storeData relies on that order to pair
	 * each row with the most recent '$' insert SQL. The four placeholders are replaced on every
	 * line before it is classified.
	 */
	private static ArrayList<Object> readDataFile(String dataFileNm, String TID, String TCD, String TNM, String ADM)
			throws Exception {

		logMessage("Reading data file.");
		ArrayList<Object> alData = new ArrayList<Object>();
		BufferedReader bufRdr = null;
		String line = null;
		int row = 0;
		int rowCols = 0;
		int maxCols = 0;
		StringTokenizer st = null;
		ArrayList<String> alRow = null;
		String val = null;

		try {

			File file = new File(dataFileNm);
			bufRdr = new BufferedReader(new FileReader(file));
			String next = bufRdr.readLine();

			while ((line = next) != null) {

				next = bufRdr.readLine();
				line = line.trim();

				// Blank lines are ignored
				if (line.length() == 0) {
					continue;
				}

				// Continuation lines that directly follow are appended before the line is classified
				while (next != null && next.trim().startsWith("+")) {
					line = line + " " + next.trim().substring(1);
					next = bufRdr.readLine();
				}

				// Substitute any tenancy or admin userid placeholders. The name and the admin login
				// id go into quoted SQL literals, so their quotes are doubled.
				line = line.replace("%TID%", TID);
				line = line.replace("%TCD%", TCD);
				line = line.replace("%TNM%", TNM.replace("'", "''"));
				line = line.replace("%ADM%", ADM.replace("'", "''"));

				// All lines containing an identifying character in the first position are
				// simply added to the array-list and no further processing takes place.
				if (line.startsWith("#")) {
					alData.add(line); // Comments
				} else if (line.startsWith("$")) {
					alData.add(line); // Commands
				} else if (line.startsWith("!")) {
					alData.add(line);
				} else if (line.startsWith("@")) {
					alData.add(line);
				} else {

					// To overcome any limit on the maximum supported length of
					// a line allow lines to be broken and continued over multiple
					// lines by prefixing continuation lines with  a +
					if (line.startsWith("+")) {
						// A '+' line loses its '+' and is joined to the previous entry with one
						// space, e.g. '$INSERT INTO T' then '+VALUES (?)' becomes '$INSERT INTO T
						// VALUES (?)'; it is not counted as a row.
						alData.set((alData.size() - 1),
								alData.get(alData.size() - 1) +
								" " + line.substring(1));
						continue;
					}

					row++;
					logMessage("Reading row " + row + " : " + line);

					alRow = new ArrayList<String>();
					// StringTokenizer skips empty tokens, so 'a||b' yields two fields, not three;
					// a blank field must be written as null to keep its column, and that word is
					// then stored as an empty string.
					st = new StringTokenizer(line, "|");
					rowCols = 0;
					while (st.hasMoreTokens()) {
						rowCols++;
						val = st.nextToken();
						if (val == null || val.equalsIgnoreCase("null")) {
							val = "";
						}
						alRow.add(val.trim());
					}
					// maxCols is fixed by the first data row and never reset, so every data row in
					// the file must have that many fields, even rows under a different '$' insert
					// SQL.
					if (maxCols == 0) {
						maxCols = rowCols;
					} else {
						if (maxCols != rowCols) {
							logMessage("No. of columns on row " + row + " is different " +
									rowCols + " v " + maxCols +
									".  Blank fields must contain 'null'.");
							throw new Exception("No. of columns on row " + row +
									" is different.  Blank fields must contain 'null'.");
						}
					}
					alData.add(alRow);
				}
			} // End of while reading file

		} catch (Exception e) {
			System.out.println("Exception occurred reading data file:" + e);
			logMessage("Exception occurred reading data file:" + e);
			e.printStackTrace();
			// Rethrown after logging, so runSQL never reaches storeData for this file and main
			// sees the failure.
			throw e;
		} finally {
			if (bufRdr != null) {
				try {
					bufRdr.close();
				} catch (java.io.IOException ioe) {
					System.out.println("IOException occurred closing data file:" + ioe);
				}
			}
		}
		return alData;
	}

	/**
	 * Keeps the current insert SQL, its placeholder positions and the pre-check state in local
	 * variables while walking the list, so each data row is built from the last '$' line above it.
	 * In DB mode all statements run on one Statement and the file is committed at the end; in SQL
	 * mode they go to the script through logQuery.
	 */
	private static void storeData(ArrayList<Object> alData, Connection conn,
			String ignoreDups)
			throws Exception {

		logMessage("Storing the data.");
		Statement st = null;
		ResultSet rs = null;
		String cmd = null;
		String sql = null;
		String ooSql = null;
		int[] pIdx = null;
		int r, c, i, ct;
		ArrayList<String> alRow = null;
		String val = null;
		String preSql = null;
		boolean skipNext = false;
		boolean preSqlCheck = false;
		String rowSQL = null;

		try {
          // No Statement exists in SQL mode; the branches below that use st are taken only in DB
          // mode.
          if (outputOption.equals(OUTPUT_DB_OPTION))
          {
            st = conn.createStatement();
          }
			for (r = 0; r < alData.size(); r++) {

				if (((alData.get(r)) instanceof String) == true) {

					cmd = (String) alData.get(r);

					if (cmd.startsWith("#")) {
						logMessage("Comment: " + cmd);
					} else if (cmd.startsWith("$")) {
						sql = cmd.substring(1).trim();
						logMessage("Insert SQL: " + sql);
						// Placeholder positions are computed once per '$' line and reused, as
						// copies, for every following data row.
						pIdx = indexSQLParams(sql);
					} else if (cmd.startsWith("!")) {
						ooSql = cmd.substring(1).trim();
						logMessage("One off SQL: " + ooSql);
						if (ooSql.length() > 0) {
                          if (outputOption.equalsIgnoreCase(OUTPUT_SQL_OPTION)) {
                            // Once an '@' line has been seen in SQL mode, preSqlCheck stays true
                            // for the rest of this file, and every later statement is written
                            // after a '--' marker, making it an SQL comment line in the script.
                            logQuery( (preSqlCheck ? "--Perform pre-sql check first: " : "") + ooSql);
                          } else if (outputOption.equalsIgnoreCase(OUTPUT_DB_OPTION))
                          {
						    st.execute(ooSql);
                          }
						}
					} else if (cmd.startsWith("@")) {
						preSql = cmd.substring(1).trim();
						logMessage("Pre-SQL Check: " + preSql);
                        if (outputOption.equalsIgnoreCase(OUTPUT_SQL_OPTION)) {
                            logQuery("--Pre-SQL Check: "+ preSql);
                            preSqlCheck=true;
                        } else if (outputOption.equalsIgnoreCase(OUTPUT_DB_OPTION) && preSql.length() > 0){
                            // The check's first column is read as an int; a value above zero sets
                            // skipNext, which suppresses only the next data row, whatever
                            // directive lines come between. An empty result leaves skipNext as it
                            // was.
                            rs = st.executeQuery(preSql);
                            if (rs.next()) {
                                ct = rs.getInt(1);
                                if (ct > 0) {
                                    skipNext = true;
                                    logMessage("Pre-SQL returned non-zero value.  Next row will be skipped.");
                                }
                            }
                            rs.close();
                            rs = null;
                        }
					}

				} else {
					// Guard against insert SQL having not been defined
					if (sql == null) {
						logMessage("Insert SQL has not been defined - aborting");
						throw new Exception("Insert SQL has not been defined - aborting");
					}
					// Apply next row of data only if not being skipped
					if (skipNext == false) {

						// Need to replace placeholders in the prepared statement with actual values
						// Make a copy of the placeholder indexes because these get
						// updated as we substitute data items into the SQL. Need
						// to adjust the indexes as the substitutions change the
						// length of the SQL string.
						int[] pIdx2 = (int[]) pIdx.clone();

						// Reached only for ArrayList entries, since every String entry was handled
						// in the branch above.
						alRow = (ArrayList<String>) alData.get(r);

						// The number of data fields must equal the number of placeholders
						if (pIdx2.length != alRow.size()) {
							logMessage("The number of data fields doesn't match the SQL substitution parameters.");
							throw new Exception("The number of data fields doesn't match the SQL substitution parameters.");
						}

						rowSQL = sql;
						for (c = 0; c < alRow.size(); c++) {
							val = (String) alRow.get(c);
							// Blank fields become the bare SQL keyword null; other values are
							// spliced exactly as written, so text values must carry their own
							// quotes in the data file.
							if (val.length() == 0) {
								val = "null";
							}

							// Each value replaces the single '?' at its position. For 'INSERT INTO
							// T VALUES (?, ?)' the positions are 22 and 25; splicing the quoted
							// value 'ab' (4 characters) at 22 shifts the second '?' to 28, which
							// the loop below records by adding 4 - 1 = 3.
							rowSQL =
									rowSQL.substring(0, (pIdx2[c])) +
									val +
									rowSQL.substring(pIdx2[c] + 1);

							// Adjust the index to correct for the change in length of the
							// SQL string which occurs when values are substituted into the
							// string for the placeholders. All former indexes beyond the
							// current value must be adjusted.

							for (i = c + 1; i < pIdx2.length; i++) {
								// Positions come from the template rather than a rescan, so a '?'
								// inside a spliced value is never treated as a placeholder.
								pIdx2[i] += (val.length() - 1);
							}

						} // End of for each column

                        if (outputOption.equals(OUTPUT_DB_OPTION))
                        {
                          // Row numbers in messages are list positions plus one, so they count
                          // directive lines as well and are not file line numbers.
                          logMessage("Storing row " + (r + 1) + ": " + rowSQL);
                          try {
                              st.execute(rowSQL);
                          } catch (SQLException se) {
                              // A failure is swallowed only when ignoreDups is Y in any case and
                              // the error code is listed in DUP_IDX_ERRS; the row is logged as a
                              // duplicate and the loop continues on the same Statement.
                              if ("Y".equalsIgnoreCase(ignoreDups) == false) {
                                  throw se;
                              } else {
                                  if (DUP_IDX_ERRS.indexOf("," + se.getErrorCode() + ",") == -1) {
                                      throw se;
                                  } else {
                                      logMessage("Duplicate row ignored for row " + (r + 1));
                                  }
                              }
                          }
                        }
                        else if (outputOption.equals(OUTPUT_SQL_OPTION))
                        {
                          logMessage("Writing row " + (r + 1) + ": " + rowSQL);
                          logQuery((preSqlCheck ? "--Perform pre-sql check first: " : "") + rowSQL);
                        }
					} else { // skipNext must be reset
						logMessage("Skipping row: " + (r + 1));
						skipNext = false;
					}

				} // End else data row
			} // End for each row

            if (outputOption.equals(OUTPUT_DB_OPTION))
            {
              // One commit per data file, so a failure in a later file cannot undo this one.
              conn.commit();
              logMessage("All data committed to DB");
              st.close();
              st = null;
            }
            else if (outputOption.equals(OUTPUT_SQL_OPTION))
            {
              logMessage("All data stored to SQL files");
            }

		} catch (SQLException se) {
			System.out.println("SQLException occurred storing data:" + se);
			logMessage("SQLException occurred storing data:" + se);
			se.printStackTrace();
			throw se;
		} finally {
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException se) {
					System.out.println("SQLException occurred closing resultset:" + se);
				}
			}
            if (st != null) {
                try {
                    st.close();
                } catch (SQLException se) {
                    System.out.println("SQLException occurred closing prepared statement:" + se);
                }
            }
		}

	}

	// Finds position of all prepared statement parameter placholders in
	// the supplied SQL.
	private static int[] indexSQLParams(String sql) {

		// Two passes: the first counts '?' characters to size the array, the second records their
		// positions in ascending order. Every '?' counts, including one inside a quoted literal in
		// the template.
		int idx = sql.indexOf("?");
		int pCnt = 0;
		int[] pIdx;

		while (idx != -1) {
			pCnt++;
			idx = sql.indexOf("?", idx + 1);
		}

		pIdx = new int[pCnt];
		pCnt = 0;
		idx = sql.indexOf("?");
		while (idx != -1) {
			pIdx[pCnt] = idx;
			pCnt++;
			idx = sql.indexOf("?", idx + 1);
		}

		return pIdx;
	}

	/**
	 * Writes one timestamped line and flushes at once, so the log holds everything written before
	 * a crash; write failures go to the console and are otherwise ignored.
	 */
	private static void logMessage(String msg) {
		try {
			logFile.write(sdf.format(Calendar.getInstance().getTime()) + ": " + msg + "\n");
			logFile.flush();
		} catch (IOException ioe) {
			System.out.println("IOException occurred writing to log:" + ioe);
		}
	}

    /**
     * Writes the statement unchanged plus a newline to the current script and flushes; failures
     * are only reported on the console.
     */
    private static void logQuery(String query) {
		try {
			sqlFile.write(query + "\n");
			sqlFile.flush();
		} catch (IOException ioe) {
			System.out.println("IOException occurred writing to sql file:" + ioe);
		}
	}

    /**
     * Needs at least four '!'-separated parts; the name is everything between the code and the last
     * '!', so a name holding '!' is kept whole. Fewer parts print a message and return without
     * processing, which under 'ALL' moves on to the next tenant. A data file list of 'users,
     * roles' with TCD T1 runs ./data/users.dat logging to ./log/users_T1.log, then
     * ./data/roles.dat.
     */
    private static void runSQLPerTenancy(String tenant) throws Exception {
        String[] tt = tenant.split("!");
        if (tt.length < 4) {
            System.out.println("Invalid tenancy details.");
            System.out.println("<TID|TCD|TNM!ADM> must have four parts.");
            return;
        }
        String TID = tt[0];
        String TCD = tt[1];
        String TNM = tenant.substring(TID.length() + TCD.length() + 2, tenant.lastIndexOf('!'));
        String ADM = tenant.substring(tenant.lastIndexOf('!') + 1);

        String[] dataFileList = dFileList.split(",");
        for (String dataFile : dataFileList) {
            dataFile = dataFile.trim();
            runSQL("./data/" + dataFile + ".dat", "./log/" + dataFile + "_" + TCD + ".log", ignoreDups, TID, TCD, TNM, ADM);
        }
    }

    /**
     * Processes one data file for one tenancy. Although public, it depends on main having set
     * outputOption and, in DB mode, conn.
     */
    public static void runSQL(String dataFileNm, String logFileNm, String ignoreDups , String TID, String TCD, String TNM, String ADM) throws Exception {
        if (logFile != null) {
            logFile.close();
        }
        logFile = new java.io.FileWriter(logFileNm, false);

        if (outputOption.equals(OUTPUT_SQL_OPTION)) {
            // In SQL mode a file ending TBL_USER.dat is never written out; the method returns
            // before any script file is opened.
            if (dataFileNm.endsWith("TBL_USER.dat")) {
                String message = "User records will not be output to SQL file";
                System.out.println(message);
                logMessage(message + ". File ignored - " + dataFileNm.substring(dataFileNm.lastIndexOf("/") + 1));
                return;
            }
            if (sqlFile != null) {
                sqlFile.close();
            }
            // './data/roles.dat' maps to './output/roles.sql'; the script name carries no tenancy
            // code.
            sqlFile = new java.io.FileWriter(dataFileNm.replace("/data/", "/output/").replace(".dat", ".sql"), false);
        }

        logMessage("RunSQL Started");
        logMessage("  tenancy code=" + TCD);
        logMessage("  dataFileNm=" + dataFileNm);
        logMessage("  logFileNm=" + logFileNm);
        logMessage("  ignoreDups=" + ignoreDups);

        ArrayList<Object> alData = readDataFile(dataFileNm, TID, TCD, TNM, ADM);
        storeData(alData, conn, ignoreDups);
    }

    /**
     * Builds one 'TID!TCD!TNM!LOGIN_ID' string per joined tenant and user row with USER_TYPE 1,
     * ordered by TID; a tenant with several such users appears once per user and a tenant with
     * none is left out. Needs the DB-mode connection.
     */
    private static List<String> getListOfTenants() throws Exception
    {
        List<String> tenantList = new ArrayList<String>();
        String sql = "SELECT T.TID, T.TENANT_CD, T.TENANT_NM, U.LOGIN_ID FROM TBL_TENANT T, TBL_USER U WHERE T.TID = U.TID AND U.USER_TYPE = 1 ORDER BY T.TID";
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            while (rs.next()) {
                int tid = rs.getInt("TID");
                String tenant_cd = rs.getString("TENANT_CD");
                String tenant_nm = rs.getString("TENANT_NM");
                String login_id = rs.getString("LOGIN_ID");
                String tenantString = tid + "!" + tenant_cd + "!" + tenant_nm + "!" + login_id;
                tenantList.add(tenantString);
            }

        } catch(SQLException e) {
            logMessage("Could not execute a SQL query.");
            throw e;
        }
        finally
        {
            try
            {
                // Close failures are ignored so they cannot replace the query's own exception or
                // discard the built list.
                if (rs != null)
                {
                    rs.close();
                    rs = null;
                }
            }
            catch (Exception ignore)
            {
            }

            try
            {
                if (stmt != null)
                {
                    stmt.close();
                    stmt = null;
                }
            }
            catch (Exception ignore)
            {
            }
        }
        return tenantList;
    }

} // End of class

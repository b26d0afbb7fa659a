/*
 * Static JDBC helpers that detect whether a connection is to Oracle or SQL Server, close
 * statements and result sets without throwing, list column names bound to "= ?" placeholders, and
 * rewrite one Oracle concatenation fragment for SQL Server. The DBType from getDBType is what
 * preProcessValidationSql expects.
 */
package com.tordanor.vrs.releasetag.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBUtils {
	
	private static Log logManager = LogFactory.getLog(DBUtils.class);
	
	/**
	 * Matched verbatim, spacing included, so the same fragment written with any other spacing is
	 * left untouched.
	 */
	private static final String ORACLE_IMP_CONCAT = "|| ' [INOUT_SOURCE_TEMP_CODE_CD=' || INOUT_SOURCE_TEMP_CODE_CD ||"; 
	private static final String SQLSERVER_IMP_CONCAT = "+ ' [INOUT_SOURCE_TEMP_CODE_CD=' + CONVERT(VARCHAR,INOUT_SOURCE_TEMP_CODE_CD) +"; 
	
	/***
	 * Get the DBType for the current database connection
	 * @param dbCon
	 */
	public static DBType getDBType(Connection dbCon) throws VermilionFatalException  {
		// The upper-cased name is matched by substring, so "Oracle" gives ORACLE. A name with
		// neither marker is logged, printed to stderr and ends in a fatal exception with code 10.
		String dbProductName = getDBProductName(dbCon);
		
		if (dbProductName.toUpperCase().contains("ORACLE")) {
			return DBType.ORACLE;
		} else if (dbProductName.toUpperCase().contains("SQL SERVER") || 
				dbProductName.toUpperCase().contains("SQLSERVER") ) {
			return DBType.SQLSERVER;
		} else {
			String err = "Unsupported database type: [" + dbProductName + "]";
			logManager.error(err);
			System.err.println(err);
			throw new VermilionFatalException(err, 10);
		}
		
	}
	
	/***
	 * Get the database product name for the current database connection
	 * @param dbCon
	 * @return
	 * @throws VermilionFatalException
	 */
	public static String getDBProductName(Connection dbCon) throws VermilionFatalException {
		try {
			// A SQLException here becomes a VermilionFatalException with code 10, the same code
			// getDBType uses for an unknown product.
			return dbCon.getMetaData().getDatabaseProductName();
		} catch (SQLException e) {
			String err = "Couldn't obtain a database product name";
			logManager.error(err);
			System.err.println(err);
			throw new VermilionFatalException (err, 10);
		}
	}
	
	
	/***
	 * Close resources
	 * @param function
	 * @param ps
	 * @param rs
	 */
	public static void close(String function, PreparedStatement ps, ResultSet rs) {

		// The result set is closed before its statement. Nulls are skipped, and failures are only
		// logged with the caller's function name, so cleanup never throws.
		close(function, rs);
		close(function, ps);
		
	}
	
	/***
	 * Close resources
	 * @param function
	 * @param ps
	 */
	public static void close(String function, PreparedStatement ps) {
		
		//close prepared statement
		if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
					logManager.warn(function + "() : Error when closing PreparedStatement");
				}
			}
	}
	
	/***
	 * Close resources
	 * @param function 
	 * @param rs
	 */
	public static void close(String function, ResultSet rs) {

		if (rs != null) {
			try {

				rs.close();
				
			} catch (SQLException se) {
				logManager.warn(function + "() : Error when closing ResultSet");
			}
		}
		
	}
	
	/***
	 * Get a list of the named parameters in a SQL statement 
	 * @param query
	 * @return list of named parameters
	 */
	public static List<String> getSQLParameterNames(String query) {
		List<String> list = new ArrayList<String>();
		// Each column name is the last word before a split point: "UPDATE T SET A = ? WHERE B=?"
		// splits into "UPDATE T SET A", " WHERE B" and a trailing "", giving [A, B]. Forms such as
		// "IN (?)" are not split on.
		String tokens[] = query.split("\\s*=\\s*\\?", -1);
		for (int i = 0; i < tokens.length - 1; i++) {
			String temp[] = tokens[i].split(" ");
			String param = temp[temp.length - 1];
			// Words with a parenthesis or "=" are dropped, so "NVL(A)=?" contributes nothing; text
			// after the last placeholder contributes no name.
			if (!(param.contains(")") || param.contains("(") || param.contains("="))) {
				list.add(param.trim());
			}
		}
		
		return list;
	}

	/***
	 * Do any pre-processing required to run validation SQL on the given database type.  
	 * For SQL Server, the Oracle-style concatenation of INOUT_SOURCE_TEMP_CODE_CD 
	 * is replaced with the SQL Server equivalent in each statement. 
	 * @param sql
	 * @param dbType
	 */
	public static String preProcessValidationSql(String sql, DBType dbType) {
		int index = 0;

		if (dbType == DBType.SQLSERVER) {

			do {

				// The search resumes at the splice point. The SQL Server text holds no "||", so it
				// cannot match again and the loop ends at -1. Oracle SQL is returned unchanged.
				index = sql.indexOf(DBUtils.ORACLE_IMP_CONCAT, index);

				if (index != -1) {

					sql = sql.substring(0, index)
							+ DBUtils.SQLSERVER_IMP_CONCAT
							+ sql.substring(index + DBUtils.ORACLE_IMP_CONCAT.length());

				}

			} while (index != -1);

		}
		
		return sql;
	}
	
}

/*
 * Base class for the relational data-access objects: it holds one JDBC connection and records
 * which SQL dialect that connection speaks, 0 for Oracle and 1 for SQL Server, in vrsdbType.
 * setConnection must be called first, because it both stores the connection and sets vrsdbType.
 * Every getSQLFunc* method, the IN-clause builders, writeBlobColumns and getSQLErrorCode branch on
 * that value to produce dialect-specific SQL text or calls. The transaction and close methods act
 * on the stored connection, and the static helpers and close(...) overloads help subclasses build
 * and run prepared statements.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.VermilionMessages;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AbstractDAO implements RelationalDAO{

	private static Log logManager = LogFactory.getLog(AbstractRelationalDAO.class);

	/**
	 * Holds the JDBC Connection information for the Dao implementations.
	 */
	protected Connection dbCon	= null;
	
	/**
	 * Database type: 0 for Oracle, 1 for Microsoft SQL Server.
	 */
	private int vrsdbType;
	
	/**
	 * Validates the connection and detects the dialect from the driver's reported product name
	 * before storing it. Only the exact text "Microsoft SQL Server" selects type 1; every other
	 * product, including any non-Oracle one, falls back to type 0.
	 */
	public void setConnection(Connection conn) throws VermilionFatalException
	{
		try {
			if(conn == null)
			{
				throw new VermilionFatalException("Connection passed is null", 308);
			}
			// A null or closed connection throws here, before dbCon is assigned, so any previously
			// stored connection stays in place.
			if(conn.isClosed())
			{
				throw new VermilionFatalException("Connection passed is closed", 308);
			}
			String dbProductName = conn.getMetaData().getDatabaseProductName();
			if("Microsoft SQL Server".equals(dbProductName)){
				vrsdbType = 1;
			}
			else
			{
				vrsdbType = 0;
			}
		}
		catch(SQLException e){
			// If the metadata lookup (or isClosed) fails with SQLException, the error is logged,
			// the dialect defaults to 0, and execution still reaches the assignment below, so the
			// connection is kept.
			logManager.error("Exception in constructor. Error Message: " + e.getMessage(), e);
			vrsdbType = 0;
		}
		
		dbCon = conn;
	}
	
	/**
	 * Commit Transaction method. 
	 * 
	 * @throws VermilionFatalException
	 */
	public void commitTransaction() throws VermilionFatalException
	{
		// Commit, rollback and close all work on the connection stored by setConnection. Calling
		// them before it, or after closeConnection has nulled it, throws instead of failing
		// silently.
		if (dbCon == null)
		{
			throw new VermilionFatalException("Connection passed for performing commit is null", 308);
		}
		else 
		{
			try
			{
				dbCon.commit();
			}
			catch (SQLException sqlEx)
			{
				logManager.error("Exception in: commitTransaction(). Error Message: " + sqlEx.getMessage(), sqlEx);
				throw new VermilionFatalException("SQL connection perform commit  error. SQLState :["+ sqlEx.getSQLState() + "] ErrorCode : [" + sqlEx.getErrorCode() + "]", 309);
			}
		}
	}

	/**
	 * Rollback Transaction method. 
	 * 
	 * @throws VermilionFatalException
	 */
	public void rollbackTransaction() throws VermilionFatalException
	{
		if (dbCon == null)
		{
			throw new VermilionFatalException("Connection passed for performing rollback is null", 308);
		}
		else 
		{
			try
			{
				dbCon.rollback();
			}
			catch (SQLException sqlEx)
			{
				logManager.error("Exception in: rollbackTransaction(). Error Message: " + sqlEx.getMessage(), sqlEx);
				throw new VermilionFatalException("SQL connection performing rollback error. SQLState :["+ sqlEx.getSQLState() + "] ErrorCode : [" + sqlEx.getErrorCode() + "]", 312);
			}
		}
	}
	
	/**
	 * Closes the connection.
	 */
	public void closeConnection() throws VermilionFatalException {
		// dbCon is set to null only after close() succeeds. If close fails, the reference is kept
		// and a fatal exception is raised, so a later call retries the close.
		if (dbCon != null) {
			try {
				dbCon.close();
				dbCon = null;
			} catch (SQLException e) {
				logManager.error("Exception in: closeConnection(). Error Message: " + e.getMessage(), e);
				throw new VermilionFatalException("SQL connection close returned error. SQLState :["+ e.getSQLState() + "] ErrorCode : [" + e.getErrorCode() + "]", 307);
			}			
		}
	}

	/**
	 * Protected method to get the connection set on this DAO.
	 * @see Connection 
	 * @return JDBC Connection
	 */
	protected Connection getConnection() {
		return dbCon;
	}
	
	/**
	 * Returns 0 until setConnection has run, because the field starts at 0; callers therefore see
	 * the Oracle dialect by default.
	 */
	public int getVRSDBType()
	{
		return vrsdbType;
	}
	
	
	/**
	 * Treats null and "" the same, returning null for both, so that optional text is stored as SQL
	 * NULL; any other string, even " ", is returned unchanged.
	 */
	protected static String emptyStringToNull(String inString)
	{
		if (inString == null)
			return null;
		else if (inString.length() == 0)
			return null;
		else
			return inString;
	}	
	
	/**
	 * An utility method to get the current date/time (formatted for SQL use).  The time is returned as
	 * current - min, where min is in minutes.
	 * 
	 * @param tid
	 * @param min
	 * @return
	 */
	protected static String getCurrentTimeMinusMinutes(int tid, int min)
	{
        // Uses a calendar in the JVM's default time zone, so the result is local time. For
        // example, min = 15 gives the moment 15 minutes ago, and a negative min moves forward. The
        // result is rendered by VRMUtility.STD_SQL_DATE_FORMATTER, and tid does not affect it.
        Calendar cal = new GregorianCalendar();
        cal.add(Calendar.MINUTE, -min); 
        Date dtANewDate = cal.getTime();
        String strNewDate = VRMUtility.STD_SQL_DATE_FORMATTER.format(dtANewDate);
        
        return strNewDate;
	}
	
	/**
	 * Gets the database dependent SQL date formatting string
	 */
	protected String getSQLFuncFormatDate(String strOutputPattern)
	{
		String strOutput = "";
		
		// Builds the SQL for a bound date parameter. Oracle wraps the placeholder in TO_DATE with
		// the given pattern; SQL Server returns a bare placeholder and ignores the pattern, so the
		// bound string must already be in a form SQL Server accepts.
		if (vrsdbType == 0)
		{
			strOutput = " TO_DATE(?, '"+strOutputPattern+"') ";
		}
		else if (vrsdbType == 1)
		{
			strOutput = " ? ";
		}
		
		return strOutput;
	}
	
	/**
	 * Gets the database dependent SQL date formatting string
	 */
	protected String getSQLFuncFormatDate()
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			// The default pattern pairs with getSQLFuncFormatString's default, so text produced by
			// one dialect-specific call parses back with the other.
			strOutput = getSQLFuncFormatDate("YYYY-MM-DD HH24:MI:SS");
		}
		else if (vrsdbType == 1)
		{
			strOutput = getSQLFuncFormatDate("120");
		}
		
		return strOutput;
	}
	
	/**
	 * Gets the database dependent SQL date formatting string for a column
	 */
	protected String getSQLFuncFormatColDate(String colName, String strOutputPattern)
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = " TO_DATE("+colName+", '"+strOutputPattern+"') ";
		}
		else if (vrsdbType == 1)
		{
			// On SQL Server, colName is converted with CONVERT(DATETIME, ...) and strOutputPattern
			// is not used.
			strOutput = " CONVERT(DATETIME, "+colName+") ";
		}
		
		return strOutput;
	}
	
	/**
	 * Gets the database dependent SQL date formatting string for a column
	 */
	protected String getSQLFuncFormatColDate(String colName)
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = getSQLFuncFormatColDate(colName,"YYYY-MM-DD HH24:MI:SS");
		}
		else if (vrsdbType == 1)
		{
			strOutput = getSQLFuncFormatColDate(colName,"120");
		}
		
		return strOutput;
	}	
	/**
	 * Gets the database dependent SQL date formatting string
	 */
	public String getSQLFuncFormatString(String strColumnName, String strOutputPattern)
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			// Example for column D with the default pattern: Oracle gives " TO_CHAR(D, 'YYYY-MM-DD
			// HH24:MI:SS') " and SQL Server gives " CONVERT(VARCHAR, D, 120) ". On SQL Server the
			// pattern is inserted unquoted, so it must be a numeric style.
			strOutput = " TO_CHAR("+strColumnName+", '"+strOutputPattern+"') ";
		}
		else if (vrsdbType == 1)
		{
			strOutput = " CONVERT(VARCHAR, "+strColumnName+", "+strOutputPattern+") ";
		}
		
		return strOutput;
	}
	
	/**
	 * Gets the database dependent SQL date formatting string
	 */
	public String getSQLFuncFormatString(String strColumnName)
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = getSQLFuncFormatString(strColumnName,"YYYY-MM-DD HH24:MI:SS");
		}
		else if (vrsdbType == 1)
		{
			strOutput = getSQLFuncFormatString(strColumnName,"120");
		}
		
		return strOutput;
	}
	
	/**
	 * Gets the database dependent SQL to-string conversion
	 */
	public String getSQLFuncToString(String strColumnName)
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = " TO_CHAR("+strColumnName+") ";
		}
		else if (vrsdbType == 1)
		{
			strOutput = " CONVERT(VARCHAR, "+strColumnName+") ";
		}
		
		return strOutput;
	}
	
	/**
	 * Gets the database dependent SQL IS NULL SQL Function
	 */
	protected String getSQLFuncIsNull()
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = "NVL";
		}
		else if (vrsdbType == 1)
		{
			strOutput = "ISNULL";
		}
		
		return strOutput;
	}
	
	/**
	 * Gets the database dependent SQL IS NULL SQL Function
	 */
	protected String getSQLFuncIsNull2(String column, String isNotNullValue, String isNullValue)
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			// Example with column A and values 1 and 0: Oracle gives NVL2(A,1,0) and SQL Server
			// gives CASE WHEN A IS NOT NULL THEN 1 ELSE 0 END. Both yield 1 for a non-null A. The
			// arguments are inserted verbatim, so text literals must arrive already quoted.
			strOutput = "NVL2("+column+","+isNotNullValue+","+isNullValue+")";
		}
		else if (vrsdbType == 1)
		{
			strOutput = "CASE WHEN "+column+" IS NOT NULL THEN "+isNotNullValue+" ELSE "+isNullValue+" END";
		}
		
		return strOutput;
	}
	
	/**
	 * Gets the database dependent SQL SUBSTRING SQL Function
	 * @return
	 */
	protected String getSQLFuncSubstring()
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = "SUBSTR";
		}
		else if (vrsdbType == 1)
		{
			strOutput = "SUBSTRING";
		}
		
		return strOutput;
	}

	
	/**
	 * Gets the database dependent SQL LENGTH (of char string OR BLOB) SQL Function
	 */
	protected String getSQLFuncLength()
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = "LENGTH";
		}
		else if (vrsdbType == 1)
		{
			strOutput = "DATALENGTH";
		}
		
		return strOutput;
	}
	
	/**
	 * Gets the Database dependent SYSDATE / GETDATE()
	 * @return
	 */
	protected String getSQLFuncSysDate()
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = "SYSDATE";
		}
		else if (vrsdbType == 1)
		{
			strOutput = "GETDATE()";
		}
		
		return strOutput;
	}
	
	protected String getSQLFuncConcat()
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = "||";
		}
		else if (vrsdbType == 1)
		{
			strOutput = "+";
		}
		
		return strOutput;
	}
	
	/**
	 * The database dependent TRUNC date function
	 */
	protected String getSQLFuncTruncDate(String dateVar)
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = "TRUNC("+dateVar+")";
		}
		else if (vrsdbType == 1)
		{
			// SQL Server has no TRUNC for dates. Converting a datetime to FLOAT gives days with a
			// fractional time part, FLOOR drops the fraction, and converting back yields midnight
			// of the same day.
			strOutput = "CONVERT(DATETIME, FLOOR(CONVERT(FLOAT,"+dateVar+")))";
		}
		
		return strOutput;
	}
	
	/**
	 * Database dependent function to test for substring
	 * 
	 * @param column
	 * @param valueToSearchFor
	 * @return
	 */
	protected String getSQLFuncInStrExpression(String column, String valueToSearchFor)
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			// The two functions take their arguments in opposite order: INSTR(haystack, needle)
			// versus CHARINDEX(needle, haystack). The swap keeps the meaning "column contains
			// value" the same on both databases.
			strOutput = "INSTR("+column+","+valueToSearchFor+") > 0";
		}
		else if (vrsdbType == 1)
		{
			strOutput = "CHARINDEX("+valueToSearchFor+","+column+") > 0";
		}
		
		return strOutput;	
	}
	
	/**
	 * In Oracle, this returns a blank.  In SQL Server, it returns the "RECOMPILE" option so that
	 * queries that include this substitution are re-compiled each time.
	 * [MSSQL SPECIFIC] 
	 * @return
	 */
	protected String getSQLRecompileClause()
	{
		String strOutput = "";
		
		if (vrsdbType == 0)
		{
			strOutput = "";
		}
		else if (vrsdbType == 1)
		{
			// The leading space lets callers append this directly after the last clause of a
			// statement; on Oracle nothing is appended.
			strOutput = " OPTION(RECOMPILE)";		
		}
		
		return strOutput;
	}
	
	/**
	 * Helper method that can be called on any where-query to build "IN" clauses.  The IN clause is divided
	 * into sub-IN clauses, each with no more than 500 elements.  These sub-IN clauses are "OR'ed" together.
	 * 
	 * @param column .. The column for which we have the IN clause
	 * @param values String[] ... a list of IN values
	 * @return The updated IN clause
	 */
	protected String getInClause(String column, String[] values)
	{
		return getInOrNotInClause(column, values, false);
	}
	
	
	/**
	 * Helper method that can be called on any where-query to build "IN" clauses.  See getInClause(String column, String[] values)
	 * for details.  This version takes the list of IN values as a comma-separated list
	 * 
	 * @param column
	 * @param values
	 * @return
	 */
	protected String getInClause(String column, String values)
	{
		// A null or empty list becomes an empty array, which yields the "IN (0)" form. Because
		// split drops trailing empty strings, "1,2," is treated as "1,2".
		if (values != null && values.length() > 0)
			return getInClause(column, values.split(","));
		else
		{
			String[] emptyArray = new String[0];
			return getInClause(column, emptyArray);
		}
	}
	
	
	/**
	 * Helper method that can be called on any where-query to build "NOT IN" clauses.  
	 * 
	 * @param column .. The column for which we have the "NOT IN" clause
	 * @param values String[] ... a list of IN values
	 * @return The updated IN clause
	 */	
	protected String getNotInClause(String column, String[] values)
	{
		return getInOrNotInClause(column, values, true);
	}
	

	/**
	 * Helper method that can be called on any where-query to build "NOT IN" clause. See getNotInClause(String column, String[] values)method for details.  
	 * This version takes the list of "NOT IN" values as a comma-separated list
	 * 
	 * @param column
	 * @param values
	 * @return
	 */
	protected String getNotInClause(String column, String values)
	{
		if (values != null && values.length() > 0)
			return getNotInClause(column, values.split(","));
		else
		{
			String[] emptyArray = new String[0];
			return getNotInClause(column, emptyArray);
		}
	}
		
		
	/**
	 * Helper method - used for IN and NOT IN
	 * 
	 * @param column
	 * @param values
	 * @param notIn
	 * @return
	 */
	private String getInOrNotInClause(String column, String[] values, boolean notIn)
	{
		StringBuilder sbOutput = new StringBuilder();
		if (values != null && values.length > 0)
		{
			// Splits long value lists into blocks of at most 500 items. For example, 501 values
			// for ID give "(ID IN (v1,...,v500) OR ID IN (v501))". For NOT IN the blocks are
			// joined with AND, so a value is excluded from every block.
			final int IN_BLOCK_MAX = 500;
			int valIndex = 0;
			int blockCount = 0;
			
			sbOutput.append("(");
			
			for (String value : values)
			{
				// valIndex == 0 marks the start of a block: the connector (skipped for the first
				// block), the column and the opening parenthesis are written, and later values are
				// comma-separated.
				if (valIndex == 0)
				{
					if (blockCount > 0)
					{
						if (notIn)
							sbOutput.append(" AND ");
						else
							sbOutput.append(" OR ");
					}
					
					sbOutput.append(column);
					if (notIn)
						sbOutput.append(" NOT IN (");
					else
						sbOutput.append(" IN (");
				}
				else
				{
					sbOutput.append(",");
				}
				
				// Values are trimmed and inserted as raw SQL text, with no quoting or binding.
				// Callers must pass numeric or already-quoted literals.
				sbOutput.append(value.trim());
				
				valIndex++;
				
				// When a block reaches 500 values it is closed here and the counter resets. With
				// exactly 500 values, valIndex is 0 after the loop, so no extra ")" is added
				// below.
				if (IN_BLOCK_MAX > 0 && valIndex >= IN_BLOCK_MAX)
				{
					blockCount++;
					valIndex = 0;
					sbOutput.append(")"); // Closes the current IN
				}
			}
			
			if (valIndex > 0)
			{
				sbOutput.append(")"); // Closes the last IN
			}
			
			// The outer parentheses group all blocks, so an OR-joined IN list cannot bind to a
			// neighbouring AND in the caller's WHERE clause.
			sbOutput.append(")"); // Closes ALL INS
		}
		else
		{
			// With no values, the clause becomes "col IN (0)" or "col NOT IN (0)", which stays
			// valid SQL without outer parentheses. It matches only rows whose column equals 0.
			sbOutput.append(column);
			if (notIn)
				sbOutput.append(" NOT IN (0)");
			else
				sbOutput.append(" IN (0)");
		}
		
		return sbOutput.toString();
	}
	
	
	/**
	 * This method writes one or more BLOB columns out to the DB layer. [MSSQL COMPATIBLE]
	 * 
	 * @param tableName The name of the table to write data to (WITHOUT the TID)
	 * @param columns A list of the column names which need to be updated
	 * @param values The data values for each respective column -- a corresponding column must exist for each value (i.e. size must be equal)
	 * @param whereClause A valid where-clause (which will be appended to the UPDATE statement's Where clause)
	 * @param whereValues An array of values to use (as a prepared statement)
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public void writeBlobColumns(String tableName, String[] columns, String[] values, String whereClause, Object[] whereValues) throws VermilionFatalException, VermilionNonFatalException
	{
		writeBlobColumns(-1, tableName, columns, values, whereClause, whereValues);
	}
	
	
	/**
	 * This method writes one or more BLOB columns out to the DB layer. [MSSQL COMPATIBLE]
	 * 
	 * @param tid The TID for the logs
	 * @param tableName The name of the table to write data to (WITHOUT the TID)
	 * @param columns A list of the column names which need to be updated
	 * @param values The data values for each respective column -- a corresponding column must exist for each value (i.e. size must be equal)
	 * @param whereClause A valid where-clause (which will be appended to the UPDATE statement's Where clause)
	 * @param whereValues An array of values to use (as a prepared statement)
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public void writeBlobColumns(int tid, String tableName, String[] columns, String[] values, String whereClause, Object[] whereValues) throws VermilionFatalException, VermilionNonFatalException
	{
		// The boolean passed to VRSUtility selects binary (true, here) or character (false, in
		// writeClobColumns) data. Type 0 goes to the Oracle writer and every other value to the
		// SQL Server writer. The overload without a tid passes -1.
		if (vrsdbType == 0)
		{
			VRSUtility.writeOracleLOBColumns(tid, true, dbCon, tableName, columns, values, whereClause, whereValues);
		}
		else
		{
			VRSUtility.writeMSSQLLOBColumns(tid, true, dbCon, tableName, columns, values, whereClause, whereValues);
		}
	}
	
	/**
	 * This method writes one or more CLOB columns out to the DB layer. [MSSQL COMPATIBLE]
	 * 
	 * @param tableName The name of the table to write data to (WITHOUT the TID)
	 * @param columns A list of the column names which need to be updated
	 * @param values The data values for each respective column -- a corresponding column must exist for each value (i.e. size must be equal)
	 * @param whereClause A valid where-clause (which will be appended to the UPDATE statement's Where clause)
	 * @param whereValues An array of values to use (as a prepared statement)
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public void writeClobColumns(String tableName, String[] columns, String[] values, String whereClause, Object[] whereValues) throws VermilionFatalException, VermilionNonFatalException
	{
		writeClobColumns(-1, tableName, columns, values, whereClause, whereValues);
	}
	
	/**
	 * This method writes one or more CLOB columns out to the DB layer. [MSSQL COMPATIBLE]
	 * 
	 * @param tid The TID for the logs 
	 * @param tableName The name of the table to write data to (WITHOUT the TID)
	 * @param columns A list of the column names which need to be updated
	 * @param values The data values for each respective column -- a corresponding column must exist for each value (i.e. size must be equal)
	 * @param whereClause A valid where-clause (which will be appended to the UPDATE statement's Where clause)
	 * @param whereValues An array of values to use (as a prepared statement)
	 * @throws VermilionNonFatalException 
	 * @throws VermilionFatalException 
	 */
	public void writeClobColumns(int tid, String tableName, String[] columns, String[] values, String whereClause, Object[] whereValues) throws VermilionFatalException, VermilionNonFatalException
	{
		if (vrsdbType == 0)
		{
			VRSUtility.writeOracleLOBColumns(tid, false, dbCon, tableName, columns, values, whereClause, whereValues);
		}
		else
		{
			VRSUtility.writeMSSQLLOBColumns(tid, false, dbCon, tableName, columns, values, whereClause, whereValues);
		}
	}
	
	
	/**
	 * Method that checks the error code
	 * @param errorCodes
	 * @param e
	 * @return
	 */
	protected boolean isThisSQLError(int[] errorCodes, Exception e)
	{
		boolean isThisErr = false;
		
		if (e instanceof SQLException)
		{
			SQLException se = (SQLException)e;
			// Picks the vendor error code that matches the current dialect and compares it with
			// the exception's code. Exceptions that are not SQLException always yield false.
			isThisErr = se.getErrorCode() == getSQLErrorCode(errorCodes);
			// H2, standing in for Oracle, reports a duplicate key by its SQL state 23505 and its
			// own code, not by ORA-00001
			if (errorCodes == DAOConstants.SQL_DUP_VAL_ON_INDEX && "23505".equals(se.getSQLState()))
			{
				isThisErr = true;
			}
		}
		
		return isThisErr;
	}
	
	
	/**
	 * Method that fetches the error code
	 * @param errorCodes
	 * @return
	 */
	protected int getSQLErrorCode(int[] errorCodes)
	{
		// errorCodes is indexed by vrsdbType, so callers pass the Oracle code at [0] and the SQL
		// Server code at [1]. A one-element array throws ArrayIndexOutOfBoundsException on SQL
		// Server.
		return errorCodes[vrsdbType];
	}
	
	
	/**
	 * Converts a Blob object to a hex string value and returns it.
	 *  
	 * @param blob - BLOB type of data coming from the database
	 * @return String of hex values pertaining to the BLOB
	 * @throws VermilionFatalException
	 */
	protected String getBlobAsHexString(Blob blob) throws VermilionFatalException {
		String hexValue = null;
		
		try {
			if (blob != null) {
				InputStream is = blob.getBinaryStream();
				try {
				int ch;
				StringBuilder blobBuffer = new StringBuilder();

				// Reads byte by byte until read() returns -1, emitting two hex digits per byte. A
				// null blob returns null and an empty blob returns "".
				ch = is.read();
				
				while (ch != -1) {
					// Prefixing "0" and keeping the last two characters pads each byte to two
					// digits. For example, 10 becomes "0a", kept as "0a", and 255 becomes "0ff",
					// cut to "ff"; the result is then uppercased to "0A" and "FF".
					String hex = "0" + Integer.toHexString(ch);
					hex = hex.substring(hex.length() - 2, hex.length());
					blobBuffer.append(hex);
					ch = is.read();
				}
				
				hexValue = blobBuffer.toString().toUpperCase();
				} finally {
					is.close();
				}
			}
		} catch (SQLException sqlException) {
			String errorText = "SQLException thrown in getBlobAsHexString(). Exception message : " + sqlException.getMessage();
			logManager.error(errorText);
			throw new VermilionFatalException(errorText, 10);
		} catch (IOException ioException) {
			String errorText = "IOException thrown in getBlobAsHexString(). Exception message : " + ioException.getMessage();
			logManager.error(errorText);
			throw new VermilionFatalException(errorText, 10);
		}
		
		return hexValue;
	}
	
	
	
	public static String preparePlaceHolders(int length) {
		StringBuilder builder = new StringBuilder();
		
	    // The counter is advanced inside the condition so a comma is written between marks but not
	    // after the last. For example, 3 gives "?,?,?" and 0 gives "".
	    for (int i = 0; i < length;) {
	    	builder.append("?");
	    	if (++i < length) builder.append(",");
	    }
	    
	    return builder.toString();
	}
	
	/**
	 * counter is the 1-based JDBC parameter index of the first value, and the returned value is
	 * the next free index, so several calls can be chained. For example, counter 2 with three
	 * values sets parameters 2, 3 and 4 and returns 5.
	 */
	public static int setValues(PreparedStatement preparedStatement, Object[] values, int counter) throws SQLException {
	    for (int i = 0; i < values.length; i++) {
	        preparedStatement.setObject(counter++, values[i]);
	    }
	    
	    return counter;
	}
	
	/**
	 * These close helpers accept null and swallow SQLException, so they can run in finally blocks
	 * without hiding the exception that caused the cleanup.
	 */
	protected void close(Statement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException se) {
				// empty in order to continue if we get an exception
			}			
		}
	}
	
	protected void close(LoggableStatement ps) {
		if (ps != null) {
			try {
				ps.close();
			} catch (SQLException se) {
				// empty in order to continue if we get an exception
			}			
		}
	}
	
	protected void close(ResultSet rs) {
		if (rs != null) {
			try {
				rs.close();
			} catch (SQLException se) {
				// empty in order to continue if we get an exception
			}			
		}
	}

	/**
	 * Logs the SQLException of the DAO's method and returns the fatal exception (code 307) that the
	 * method throws.
	 */
	protected VermilionFatalException fatalSQLException(int tid, String method, SQLException e) {
		String errText = VRMUtility.getTenancyPrefix(tid) + "SQLException in " + method + "() of " + getClass().getSimpleName() + ". ERROR: " + e.getMessage();
		LogFactory.getLog(getClass()).error(errText, e);
		return new VermilionFatalException(errText, VermilionMessages.SQL_ERROR, e);
	}
	
}

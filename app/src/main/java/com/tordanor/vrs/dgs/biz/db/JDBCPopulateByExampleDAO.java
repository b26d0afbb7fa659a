/*
 * Runs a user-defined SQL query or stored procedure once and describes its result columns as field
 * definitions, each a column name with a generic type such as string, decimal, integer, datetime
 * or boolean. getData takes the statement text from the input definition, executes it, and maps
 * each column's driver type name. With no rows the type comes from metadata alone; with a row,
 * numeric columns are typed by the first row's value. testConnection performs no check.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractDGSDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ConnectionInfo;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JDBCPopulateByExampleDAO extends AbstractDGSDAO {
	
	private static Log logManager = LogFactory
			.getLog(JDBCPopulateByExampleDAO.class);

	/**
	 * The argument must be an RSTDefnListData; any other type fails the cast and surfaces as fatal
	 * code 10.
	 */
	@Override
	public Object getData(Object InputRstLD) throws VermilionFatalException,
			VermilionNonFatalException {

		RSTDefnListData rstLD = null;
		DefineFieldsRSTListData metaData = null;
		DefineFieldsRSTData fieldMetaData = null;
		String strSQL = null;
		ResultSetMetaData rsmdExecuteSQL = null;
		ResultSet rsExecuteSQL = null;
		int iColNumber = 0;
		String strDataType = null;
		String strValue = null;
		int OracleTypes_CURSOR = -10;
		String queryString = null;
		CallableStatement stmtExecuteProc = null;
		LoggableStatement stmtExecuteSQL = null;
		StringBuilder sbQuery = null;

		try {
			rstLD = (RSTDefnListData) InputRstLD;
			metaData = new DefineFieldsRSTListData();
			strSQL = rstLD.getrstInfoData().getSQL();
			queryString = strSQL;
			
			logManager.info("Checking type of sql");
			// Check for the type of SQL
			if (queryString.toLowerCase().startsWith("exec")) {
				sbQuery = new StringBuilder("{CALL ");
				sbQuery.append(queryString.substring("exec ".length()));
				sbQuery.append("}");
				queryString = sbQuery.toString();
				sbQuery = null;
			}
			
			// Taken when the lower-cased text is a call escape, "{call " or "{ call ". Output
			// parameter 1 is registered with the code held in OracleTypes_CURSOR, and the rows are
			// then read from that parameter as a ResultSet.
			if (queryString.toLowerCase().matches("(?s)\\{\\s*call\\s.*")) {
				stmtExecuteProc = getConnection().prepareCall(queryString);
				OracleTypes_CURSOR = -10;
				stmtExecuteProc.registerOutParameter(1, OracleTypes_CURSOR);
				logManager.info("Query String: " + queryString);
				stmtExecuteProc.execute();
				rsExecuteSQL = (ResultSet) stmtExecuteProc.getObject(1);
			} else {
				// Any other text runs as a plain query using strSQL as the user wrote it, not the
				// rewritten queryString.
				stmtExecuteSQL = new LoggableStatement(getConnection(), strSQL);
				rsExecuteSQL = stmtExecuteSQL.executeQuery();
			}

			rsmdExecuteSQL = rsExecuteSQL.getMetaData();
			iColNumber = rsmdExecuteSQL.getColumnCount();

			// next() both tests for rows and moves to the first row, whose values the second
			// branch reads.
			if (!(rsExecuteSQL.next())) {
				for (int i = 1; i <= iColNumber; i++) {
					fieldMetaData = new DefineFieldsRSTData();
					fieldMetaData.setColumnName(rsmdExecuteSQL.getColumnName(i));

					strDataType = rsmdExecuteSQL.getColumnTypeName(i);

					// Names are matched case-insensitively. A name in no group is stored unchanged
					// as the field type.
					if (strDataType.equalsIgnoreCase("varchar2")
							|| strDataType.equalsIgnoreCase("varchar")
							|| strDataType.equalsIgnoreCase("nchar")
							|| strDataType.equalsIgnoreCase("nvarchar")
							|| strDataType.equalsIgnoreCase("text")
							|| strDataType.equalsIgnoreCase("ntext")
							|| strDataType.equalsIgnoreCase("longchar")
							|| strDataType.equalsIgnoreCase("currency")
							|| strDataType.equalsIgnoreCase("char")) {

						strDataType = "string";
					}

					else if (strDataType.equalsIgnoreCase("number")
							|| strDataType.equalsIgnoreCase("decimal")
							|| strDataType.equalsIgnoreCase("numeric")
							|| strDataType.equalsIgnoreCase("float")
							|| strDataType.equalsIgnoreCase("real")
							|| strDataType.equalsIgnoreCase("bigint")
							|| strDataType.equalsIgnoreCase("money")
							|| strDataType.equalsIgnoreCase("smallmoney")
							|| strDataType.equalsIgnoreCase("double precision")) {

						strDataType = "decimal";
					}

					else if (strDataType.equalsIgnoreCase("Date")
							|| strDataType.equalsIgnoreCase("datetime")
							|| strDataType.equalsIgnoreCase("smalldatetime")
							|| strDataType.equalsIgnoreCase("timestamp")) {

						strDataType = "datetime";
					}

					else if (strDataType.equalsIgnoreCase("binary")
							|| strDataType.equalsIgnoreCase("bit")
							|| strDataType.equalsIgnoreCase("varbinary")) {

						strDataType = "boolean";
					}

					else if (strDataType.equalsIgnoreCase("double")) {

						strDataType = "decimal";

					}

					else if (strDataType.equalsIgnoreCase("counter")
							|| strDataType.equalsIgnoreCase("integer")
							|| strDataType.equalsIgnoreCase("int")
							|| strDataType.equalsIgnoreCase("smallint")
							|| strDataType.equalsIgnoreCase("tinyint")) {

						// With no row to inspect, integer-like names map to integer, while double
						// and the decimal group map to decimal.
						strDataType = "integer";
					}
					fieldMetaData.setFieldDatatype(strDataType);
					metaData.addFieldData(fieldMetaData);
				}

			}

			else {

				for (int i = 1; i <= iColNumber; i++) {
					fieldMetaData = new DefineFieldsRSTData();
					fieldMetaData.setColumnName(rsmdExecuteSQL.getColumnName(i));

					strDataType = rsmdExecuteSQL.getColumnTypeName(i);

					if (strDataType.equalsIgnoreCase("varchar2")
							|| strDataType.equalsIgnoreCase("varchar")
							|| strDataType.equalsIgnoreCase("char")
							|| strDataType.equalsIgnoreCase("nchar")
							|| strDataType.equalsIgnoreCase("nvarchar")
							|| strDataType.equalsIgnoreCase("text")
							|| strDataType.equalsIgnoreCase("longchar")
							|| strDataType.equalsIgnoreCase("currency")
							|| strDataType.equalsIgnoreCase("ntext")) {

						strDataType = "string";

					}

					else if (strDataType.equalsIgnoreCase("number")
							|| strDataType.equalsIgnoreCase("int")
							|| strDataType.equalsIgnoreCase("int identity")
							|| strDataType.equalsIgnoreCase("money")
							|| strDataType.equalsIgnoreCase("decimal")
							|| strDataType.equalsIgnoreCase("numeric")
							|| strDataType.equalsIgnoreCase("float")
							|| strDataType.equalsIgnoreCase("real")
							|| strDataType.equalsIgnoreCase("bigint")
							|| strDataType.equalsIgnoreCase("smallint")
							|| strDataType.equalsIgnoreCase("tinyint")
							|| strDataType.equalsIgnoreCase("counter")
							|| strDataType.equalsIgnoreCase("double")
							|| strDataType.equalsIgnoreCase("integer")
							|| strDataType.equalsIgnoreCase("smallmoney")
							|| strDataType.equalsIgnoreCase("double precision")) {

						// Numeric columns are typed by the first row's value, parsed as a Float:
						// "12" gives 12.0 % 1 = 0 and so integer, while "12.5" leaves 0.5 and
						// gives decimal. A value that emptyStringToNull turns into null gives
						// decimal. Non-numeric text makes Float.valueOf throw, which ends as fatal
						// code 10 below.
						strValue = emptyStringToNull(rsExecuteSQL.getString(i));

						if (strValue != null) {

							Float fValue = Float.valueOf(strValue);

							if (fValue % 1 == 0) {

								strDataType = "integer";

							}

							else {

								strDataType = "decimal";

							}

						}

						else {

							strDataType = "decimal";

						}

					}

					else if (strDataType.equalsIgnoreCase("Date")
							|| strDataType.equalsIgnoreCase("datetime")
							|| strDataType.equalsIgnoreCase("smalldatetime")
							|| strDataType.equalsIgnoreCase("timestamp")) {

						strDataType = "datetime";

					}

					else if (strDataType.equalsIgnoreCase("binary")
							|| strDataType.equalsIgnoreCase("bit")
							|| strDataType.equalsIgnoreCase("varbinary")) {

						strDataType = "boolean";

					}
					fieldMetaData.setFieldDatatype(strDataType);
					metaData.addFieldData(fieldMetaData);
				}
			}

			return metaData;

		} catch (SQLException sqlE) {

			// A SQLException from preparing or running the user's statement is reported as wrong
			// user SQL: logged at info and raised as non-fatal code 307.
			logManager.info("[PBE-getData] The sql defined by the user is not correct. Please check your sql. ERROR: " + sqlE.getMessage() + "; CODE: "+ sqlE.getErrorCode());
			throw new VermilionNonFatalException (
					"The SQL defined by the user is not correct. Please check your sql. ERROR: " + sqlE.getMessage() + "; CODE: "+ sqlE.getErrorCode(),
					307);
			
		} catch (Exception e) {

			// Non-fatal exceptions pass through unchanged; every other exception becomes fatal
			// code 10.
			if (e instanceof VermilionNonFatalException) {

				throw (VermilionNonFatalException) e;

			}

			else {
				logManager.info("[PBE-getData] ERROR: " + e.getMessage(), e);
				throw new VermilionFatalException("[PBE-getData] ERROR:" + e.getMessage(),
						10);
			}
		} finally {
		    // Close errors are ignored, so the body's result or exception still reaches the
		    // caller.
		    if (rsExecuteSQL != null) {try {rsExecuteSQL.close();} catch (SQLException e) {}}
			if (stmtExecuteSQL != null) {try {stmtExecuteSQL.close();} catch (SQLException e) {}}
			if (stmtExecuteProc != null) {try {stmtExecuteProc.close();} catch (SQLException e) {}}
		}

	}

	@Override
	public boolean testConnection(ConnectionInfo mInfo)
			throws VermilionFatalException, VermilionNonFatalException {
		// Always reports success without using mInfo or opening a connection.
		return true;
	}

}

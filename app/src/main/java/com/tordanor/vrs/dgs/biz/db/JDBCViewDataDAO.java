/*
 * Runs the SQL of a JDBC record set on the connector's database and returns its rows as a
 * DSInstanceListData. Each result row becomes one data row, numbered from 1, whose fields follow
 * the record set's field definitions in order: a field takes the value of the result column of the
 * same column name, a formula field starts empty and is then calculated through
 * RSTCalculationFieldHelper. Datetime values are written in the field's display format, or in the
 * "d MMMMM yyyy HH:mm:ss" form that the calculation helper reads as a date. Statements are run as
 * JDBCPopulateByExampleDAO runs them. testConnection opens a connection from the pool.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractDGSDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.api.RecordSet;
import com.tordanor.vrs.dgs.api.RecordSetMetaData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;
import com.tordanor.vrs.dgs.biz.data.RSTDefnListData;
import com.tordanor.vrs.dgs.util.RSTCalculationFieldHelper;

import java.sql.CallableStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JDBCViewDataDAO extends AbstractDGSDAO {

	private static Log logManager = LogFactory.getLog(JDBCViewDataDAO.class);

	/**
	 * The argument must be an RSTDefnListData holding the record set (with its SQL) and its field
	 * definitions.
	 */
	@Override
	public Object getData(Object inputRstLD) throws VermilionFatalException,
			VermilionNonFatalException {

		ResultSet rsExecuteSQL = null;
		CallableStatement stmtExecuteProc = null;
		LoggableStatement stmtExecuteSQL = null;

		try {
			RSTDefnListData rstLD = (RSTDefnListData) inputRstLD;
			DefineFieldsRSTListData defineFieldsLD = rstLD.getdefineFieldsLD();
			String strSQL = rstLD.getrstInfoData().getSQL();
			String queryString = strSQL;

			if (queryString.toLowerCase().startsWith("exec")) {
				queryString = "{CALL " + queryString.substring("exec ".length()) + "}";
			}

			if (queryString.toLowerCase().matches("(?s)\\{\\s*call\\s.*")) {
				stmtExecuteProc = getConnection().prepareCall(queryString);
				int OracleTypes_CURSOR = -10;
				stmtExecuteProc.registerOutParameter(1, OracleTypes_CURSOR);
				logManager.info("Query String: " + queryString);
				stmtExecuteProc.execute();
				rsExecuteSQL = (ResultSet) stmtExecuteProc.getObject(1);
			} else {
				stmtExecuteSQL = new LoggableStatement(getConnection(), strSQL);
				rsExecuteSQL = stmtExecuteSQL.executeQuery();
			}

			// Result columns by upper-case name
			ResultSetMetaData rsmdExecuteSQL = rsExecuteSQL.getMetaData();
			HashMap<String, Integer> hmpColumns = new HashMap<String, Integer>();
			for (int i = rsmdExecuteSQL.getColumnCount(); i >= 1; i--) {
				hmpColumns.put(rsmdExecuteSQL.getColumnName(i).toUpperCase(), i);
			}

			DSInstanceListData outputLD = new DSInstanceListData();
			int iFields = defineFieldsLD.getSize();
			int iRow = 0;

			while (rsExecuteSQL.next()) {
				iRow++;
				DSRowProperty rowProperty = new DSRowProperty();
				rowProperty.setCompId(iRow);
				rowProperty.setSeqNum(iRow);

				ViewCompListData rowFieldValLD = new ViewCompListData();
				for (int i = 0; i < iFields; i++) {
					DefineFieldsRSTData fieldData = defineFieldsLD.getFieldAt(i);
					String strValue = "";
					Integer column = fieldData.getColumnName() == null ? null : hmpColumns.get(fieldData.getColumnName().toUpperCase());

					if (!fieldData.doesColumnContainFormula() && column != null) {
						if ("datetime".equalsIgnoreCase(fieldData.getFieldDatatype())) {
							Timestamp tsValue = rsExecuteSQL.getTimestamp(column);
							if (tsValue != null) {
								String strFormat = fieldData.getDisplayFormat();
								if (strFormat == null || strFormat.length() == 0) {
									strFormat = "d MMMMM yyyy HH:mm:ss";
								}
								strValue = new SimpleDateFormat(strFormat).format(tsValue);
							}
						} else {
							String strColValue = rsExecuteSQL.getString(column);
							if (strColValue != null) {
								strValue = strColValue;
							}
						}
					}

					OutputFieldData outputFieldData = new OutputFieldData();
					outputFieldData.setCompId(fieldData.getRSTFieldID());
					if (fieldData.getPreferredName() != null)
						outputFieldData.setCompName(fieldData.getPreferredName());
					else
						outputFieldData.setCompName(fieldData.getColumnName());
					outputFieldData.setType(0);
					outputFieldData.setStrDataType(fieldData.getFieldDatatype());
					outputFieldData.setValue(strValue);
					rowFieldValLD.add(outputFieldData);
				}
				outputLD.setFieldValuesOf(rowProperty, rowFieldValLD);
			}
			outputLD.setMetaData(defineFieldsLD);

			if (iRow > 0 && RSTCalculationFieldHelper.isCalculatedColumns(defineFieldsLD)) {
				RecordSet outputRecordSet = new RecordSet(rstLD.getTid(), outputLD);
				RecordSetMetaData recordSetMetaData = new RecordSetMetaData(rstLD.getTid(), defineFieldsLD, rstLD.getrstInfoData());
				new RSTCalculationFieldHelper().processCalculatedFields(defineFieldsLD, outputRecordSet, recordSetMetaData);
			}

			return outputLD;

		} catch (SQLException sqlE) {

			logManager.info("[JDBCViewDataDAO-getData] The sql defined by the user is not correct. Please check your sql. ERROR: " + sqlE.getMessage() + "; CODE: "+ sqlE.getErrorCode());
			throw new VermilionNonFatalException (
					"The SQL defined by the user is not correct. Please check your sql. ERROR: " + sqlE.getMessage() + "; CODE: "+ sqlE.getErrorCode(),
					307);

		} catch (Exception e) {

			if (e instanceof VermilionNonFatalException) {
				throw (VermilionNonFatalException) e;
			}
			logManager.info("[JDBCViewDataDAO-getData] ERROR: " + e.getMessage(), e);
			throw new VermilionFatalException("[JDBCViewDataDAO-getData] ERROR:" + e.getMessage(), 10);

		} finally {
			if (rsExecuteSQL != null) {try {rsExecuteSQL.close();} catch (SQLException e) {}}
			if (stmtExecuteSQL != null) {try {stmtExecuteSQL.close();} catch (SQLException e) {}}
			if (stmtExecuteProc != null) {try {stmtExecuteProc.close();} catch (SQLException e) {}}
		}
	}
}

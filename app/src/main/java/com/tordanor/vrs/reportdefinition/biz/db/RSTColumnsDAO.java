/*
 * Loads the column definitions of the output result set of one data source for a tenant, joining
 * TBL_RST_FIELD_DEFINITION to TBL_DST through OUTPUT_RST_ID and reading rows in SEQUENCE_NB order.
 * Each row becomes a CompDefnDataSrcMapData, but only rows whose hide flag is 0 go into the
 * returned list, which also carries the data source language and name. When the query matches no
 * rows at all, a non-fatal exception with code 8504 is raised. The statement and result set are
 * closed in finally whichever way the method exits.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDSTMapListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnDataSrcMapData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each call opens its own statement on the dbCon connection handed to the constructor and held by
 * AbstractRelationalDAO, and closes it before returning.
 */
public class RSTColumnsDAO extends AbstractRelationalDAO {

	private static Log LOG =
		LogFactory.getLog(RSTColumnsDAO.class);

	public RSTColumnsDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * strDSTID must parse as an int; otherwise the NumberFormatException is rethrown as a fatal
	 * exception with code 14104 before any query runs.
	 */
	public CompDefnDSTMapListData findByCriteria(int tid, String strDSTID)
			throws VermilionNonFatalException, VermilionFatalException {
		LOG.debug("Entering method RSTColumnsDAO.findByCriteria()");
		StringBuilder sbQuery		    			= null;
		String        strRSTFields	  			= null;
		String        strDSTLanguage				= null;
		String        strDSTName					= null;
		String        strFormat					= null;
		int           recCount						= 0;
		LoggableStatement psRSTColumns					= null;
		ResultSet     rsRSTColumns					= null;
		int           counter								= 0;
		CompDefnDataSrcMapData dstMapData				= null;
		CompDefnDSTMapListData dstMapLD					= null;
		
		try{
			sbQuery = new StringBuilder();

			sbQuery.append("SELECT RF.RST_FIELD_ID, ");
			sbQuery.append("       RF.SEQUENCE_NB, ");
			sbQuery.append("       RF.SYSTEM_COLUMN_NM, ");
			sbQuery.append("       RF.PREFERRED_NM, ");
			sbQuery.append("       RF.FIELD_DATA_TYPE_CD,");
			sbQuery.append("       RF.DISPLAY_FORMAT_NM, ");
			sbQuery.append("       RF.HIDE_FIELD_FG, ");
			sbQuery.append("       R.LANGUAGE_CD, ");
			sbQuery.append("       R.DST_NM ");			
			sbQuery.append("FROM   TBL_RST_FIELD_DEFINITION RF, ");
			sbQuery.append("       TBL_DST R ");
			// The tenant id is bound twice so that both tables are filtered by tenant; the
			// placeholder order here must match the three setInt calls below.
			sbQuery.append("WHERE  RF.TID = ? ");
			sbQuery.append("AND    R.TID = ? ");
			sbQuery.append("AND    R.DST_ID = ? ");
			sbQuery.append("AND    RF.RST_ID = R.OUTPUT_RST_ID ");
			// Sorting by SEQUENCE_NB means the returned list is already in field order, for
			// example sequences 3, 1, 2 come back as 1, 2, 3.
			sbQuery.append("ORDER BY RF.SEQUENCE_NB");

			strRSTFields = sbQuery.toString();
			sbQuery = null;

			LOG.debug("Query String");
			
			psRSTColumns = new LoggableStatement(tid, dbCon, strRSTFields);
			counter=1;
			psRSTColumns.setInt(counter++, tid);
			psRSTColumns.setInt(counter++, tid);
			psRSTColumns.setInt(counter++, Integer.parseInt(strDSTID));
			rsRSTColumns = psRSTColumns.executeQuery();
			dstMapLD = new CompDefnDSTMapListData();

			while(rsRSTColumns.next()){
				// recCount counts every row, hidden ones included, so a data source whose columns
				// are all hidden yields an empty list rather than the 8504 exception.
				recCount++;
				dstMapData = new CompDefnDataSrcMapData();
				dstMapData.setIRstFieldID(rsRSTColumns.getInt("RST_FIELD_ID"));
				String strColumnName = emptyStringToNull(rsRSTColumns.
						getString("PREFERRED_NM"));
				// Language and name come from the single TBL_DST row and repeat on every result
				// row, so overwriting them on each pass leaves the same values.
				strDSTLanguage = emptyStringToNull(rsRSTColumns.
						getString("LANGUAGE_CD"));
				strDSTName = emptyStringToNull(rsRSTColumns.
						getString("DST_NM"));		

				// A missing preferred name, or the literal text "null" in any letter case, is
				// stored as "" so the bean never holds null here.
				if (strColumnName != null && strColumnName != "" && !strColumnName.equalsIgnoreCase("null") ){
					dstMapData.setStrPrefColName(strColumnName);
					strColumnName = null;
				} else {
					dstMapData.setStrPrefColName("");
				}
				dstMapData.setColumnName(emptyStringToNull(rsRSTColumns.
						getString("SYSTEM_COLUMN_NM")));
				dstMapData.setRSTColDataType(emptyStringToNull(rsRSTColumns.
						getString("FIELD_DATA_TYPE_CD")));
				dstMapData.setFldOrder(rsRSTColumns.getInt("SEQUENCE_NB"));
				dstMapData.setRstHideFlg(rsRSTColumns.getInt("HIDE_FIELD_FG"));

				dstMapData.setRstDisplayFormat(emptyStringToNull(rsRSTColumns.
						getString("DISPLAY_FORMAT_NM")));

				strFormat = emptyStringToNull(rsRSTColumns.
						getString("DISPLAY_FORMAT_NM"));
				// The same rule as the preferred name applies: no format, or the text "null", ends
				// up stored as "", replacing the value set just above.
				if (strFormat != null && strFormat != "" && !strFormat.equalsIgnoreCase("null") ){
					dstMapData.setRstDisplayFormat(strFormat);
				} else {
					dstMapData.setRstDisplayFormat("");
				}
				// Hidden fields are read fully but dropped here; any non-zero flag counts as
				// hidden.
				if( rsRSTColumns.getInt("HIDE_FIELD_FG") == 0)
					dstMapLD.add(dstMapData);

				dstMapData = null;
			}
			// When no rows were read these stay null, though the 8504 check below then throws
			// anyway.
			dstMapLD.setDSTLanguage(strDSTLanguage);
			dstMapLD.setDSTName(strDSTName);

			// The caller gets a non-fatal 8504 instead of an empty list only when no field rows
			// exist at all for this tenant and data source.
			if(recCount == 0){
				LOG.info("No Columns defined: ");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+
						"Warning: RSTColumnsDAO.findByCriteria()",
						8504);
			}
		}catch (SQLException e) {
			// SQL errors carrying code 8504 map to a non-fatal exception; every other code becomes
			// fatal code 10 with the SQLException kept as cause.
			if(e.getErrorCode() == 8504){
				LOG.info("SQLException in: create() method of" +
						"com.tordanor.vrs.reportdefinition.biz.db.RSTColumnsDAO " +
						"Error Message: " + e.getMessage()
						+"SQL state: " + e.getSQLState()
						+"Error code: [" + e.getErrorCode() + "]");
				throw new VermilionNonFatalException(
						VRMUtility.getTenancyPrefix(tid)+
						"SQLException in: createbyCriteria() method of " +
						"com.tordanor.vrs.reportdefinition.biz.db.RSTColumnsDAO " +
						"Error Message: " + e.getMessage()
						+"SQL state: " + e.getSQLState()
						+"Error code: [" + e.getErrorCode() + "]",
						8504);
			}else{
				LOG.error("Error: RSTColumnsDAO.findByCriteria()." +
						e.getMessage()+ "ErrorCode: " + e.getErrorCode(), e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+
						"SQLError: " + e.getMessage() +
						"in RSTColumnsDAO.findByCriteria. ErrorCode: " +
						e.getMessage(), 10, e);
			}
		}catch (NumberFormatException e) {
			LOG.info("NumberFormatException in RSTColumnsDAO.findByCriteria "
					+ e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+
					"NumberFormatException in " +
					"of com.tordanor.vrs.reportdefinition.biz.db." +
					"RSTColumnsDAO.findByCriteria. " + e.getMessage(),
					14104,e);
		}finally{
			// Close failures are swallowed so they cannot hide an exception already on its way out
			// of the try block.
			if(rsRSTColumns != null){
				try{
					rsRSTColumns.close();
				}catch(SQLException sqle){ }
			}
			if(psRSTColumns != null){
				try{
					psRSTColumns.close();
				}catch(SQLException sqle){ }
			}
			LOG.debug("Exiting method findByCriteria().");
		}
		return dstMapLD;	}

}

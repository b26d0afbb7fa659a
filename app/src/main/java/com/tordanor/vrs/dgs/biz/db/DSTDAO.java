/*
 * Looks up the single TBL_DST row with a given tenant and DST_CODE_CD and returns its ID and name
 * in a ViewDSTData. No match, several matches and SQL failures are each turned into a Vermilion
 * exception. The result set and the statement are closed in the finally block whatever the
 * outcome, and errors while closing are ignored.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DSTDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(DSTDAO.class);

	public DSTDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * This method select DSTId and Name based on DST Code
	 * 
	 * @param tid
	 * @param dstCode
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public ViewDSTData findByCriteria(int tid,
										String dstCode) 
			throws VermilionNonFatalException, 
					VermilionFatalException {
		
		logManager.debug("Entered findByCriteria()");
		
		LoggableStatement psDST = null;
		ResultSet rsDST = null;
		String strQueryString = null;

		// DB object attributes
		int iDSTId = 0;
		String strDSTName = null;
		int iCounter = 1;

		try {
			// Set after the first row is read, so a second row throws with code 10 instead of one
			// match being chosen silently.
			boolean bResultSet = false;
			strQueryString = " SELECT DST_ID, DST_NM " + " FROM TBL_DST"
					+ " WHERE TID = ?" + " AND DST_CODE_CD = ? ";
			psDST = new LoggableStatement(tid, this.dbCon, strQueryString);
			
			psDST.setInt(iCounter++, tid);
			psDST.setString(iCounter++, dstCode);

			rsDST = psDST.executeQuery();
			while (rsDST.next()) 
			{
				if (bResultSet) {								
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error in DSTDAO findByCriteria() More than one DST found with code " + dstCode);
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in DSTDAO: More than one DST found with code " + dstCode, 10);
				}
				bResultSet = true;
				iDSTId = rsDST.getInt("DST_ID");
				strDSTName = emptyStringToNull(rsDST.getString("DST_NM"));
			}
			// An unknown code gives non-fatal code 8504. Like the duplicate case, it passes
			// straight through the SQLException catch below.
			if (!bResultSet) {
				logManager.warn(VRMUtility.getTenancyPrefix(tid) + "Error in DSTDAO findByCriteria() No Such DST " + dstCode);
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in DSTDAO: DST [" + dstCode + "] does not exist. No record found", 8504);
			}
			
			ViewDSTData dst = new ViewDSTData();
			// Only the ID and the name are filled in, and other ViewDSTData fields keep their
			// defaults.
			dst.setCompId(iDSTId);
			dst.setCompName(strDSTName);
			logManager.debug("Exiting findByCriteria()");
			return dst;
		} 
		catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "Error in DSTDAO.findByCriteria()" + e.getMessage(), e);
			// Here the exception code is the driver's vendor error code, so unlike the fixed codes
			// above it depends on the database.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria()method of DSTDAO Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()	+ "Error code: " + e.getErrorCode(), e.getErrorCode());
		} 
		finally {
			if (rsDST != null) {
				try {
					rsDST.close();
				} catch (SQLException se) {
				}
			}
			if (psDST != null) {
				try {
					psDST.close();
				} catch (SQLException se) {
				}
			}
		}
	}
}

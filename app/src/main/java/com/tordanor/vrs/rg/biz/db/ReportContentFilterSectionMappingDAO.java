/*
 * Renumbers and deletes the content-section rows of every content filter that belongs to one
 * report definition, using a temporary offset of 1000. First, every section number of the report's
 * filters is raised by 1000. Then, for each filter, the requested deletions run against the raised
 * numbers, and each changed old-to-new pair rewrites a raised row to its new low number. A final
 * update lowers whatever is still above 1000 back down by 1000. Working on raised numbers means a
 * reorder such as swapping sections 1 and 2 never writes a number that another row of the filter
 * still holds.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ContentFilterMappingData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * This class helps when there's an output section delete 
 * or when an output section is moved up or down
 */
@SuppressWarnings({ "unchecked", "rawtypes" })
public class ReportContentFilterSectionMappingDAO extends AbstractRelationalDAO {

	/**
	 * Handle to the logger for the Class.
	 */
	private static Log logManager = LogFactory.getLog(ReportContentFilterSectionMappingDAO.class);

	/**
	 * Constructor requiring a database connection as a parameter. 
	 * Passes the db connection to the super class.
	 * 
	 * @param dbCon <code> Connection </code> db connection. 
	 * @exception VermilionFatalException from the super class constructor.
	 */
	public ReportContentFilterSectionMappingDAO(Connection dbCon) throws VermilionFatalException {
		
		// The superclass keeps the connection as dbCon, and every statement below is prepared on
		// it.
		super(dbCon);
		
	}

	/**
	* Helps when there's an output section delete 
	* or when an output section is moved up or down
	*/
	public void storeByCriteria(int tid, ContentFilterMappingData mappingData) 
		throws VermilionNonFatalException, VermilionFatalException {
	
		LoggableStatement pstmt1 = null;
		LoggableStatement pstmt2 = null;
		LoggableStatement pstmt3 = null;
		LoggableStatement pstmt4 = null;
		LoggableStatement pstmt5 = null;
		LoggableStatement pstmt6 = null;
		ResultSet 		  rs	 = null;
		ResultSet 		  rs1	 = null;
	
		String 	update1000SqlPart1		= null;
		String 	update1000SqlPart2      = null;
		String 	update1000SqlPart3      = null;
		String 	selectFiltersSql		= null;
		String 	selectSectionsSql 		= null;
		String 	updateSectionSql 		= null;
		String 	deleteSectionSql 		= null;
		int		reportDefinitionId 		= -1;
		int		i						= -1;
		int		iContentFilterId		= -1;
		int 	iCounter 				= -1;
		int		section					= -1;
		ArrayList 	filterSections 		= null;

		reportDefinitionId 			= mappingData.getIReportDefinitionId();
		
		// With nothing to move or delete, the method returns before any statement is prepared, so
		// no rows are ever offset.
		if (mappingData.getMappingSequenceSize() <= 0 && mappingData.getDeletedSequenceSize() <= 0)
			return;
		
		try {
		
			// Part 1 is joined with "+" or "-" and then part 2. This gives one statement that
			// raises and one that lowers every section of the report's filters by 1000, and both
			// use the same subquery to pick the filters.
			update1000SqlPart1		= "UPDATE TBL_REPORT_CONTENT_SECTIONS SET SECTION_NUMBER_NB = SECTION_NUMBER_NB "; 
			update1000SqlPart2 		= " 1000 WHERE TID = ? AND CONTENT_FILTER_ID " +  
									  "IN (SELECT f.CONTENT_FILTER_ID FROM TBL_REPORT_CONTENT_FILTER f " +												
									  "WHERE f.TID = ? AND f.REPORT_DEFINITION_ID = ?) ";
			// Only the lowering statement adds this condition. Rows already rewritten to a new low
			// number are therefore left alone.
			update1000SqlPart3 		= "AND SECTION_NUMBER_NB > 1000"; 		
			selectFiltersSql		= "SELECT f.CONTENT_FILTER_ID FROM TBL_REPORT_CONTENT_FILTER f " +												
									  "WHERE f.TID = ? AND f.REPORT_DEFINITION_ID = ? "; 					
			selectSectionsSql 		= "SELECT cs.SECTION_NUMBER_NB FROM TBL_REPORT_CONTENT_SECTIONS cs " +
									  "WHERE cs.TID = ? AND cs.CONTENT_FILTER_ID = ? "; 
			// Matches a row by its raised number (old + 1000) and writes the plain new number; for
			// example, old 2 and new 1 turn 1002 into 1.
			updateSectionSql 		= "UPDATE TBL_REPORT_CONTENT_SECTIONS SET SECTION_NUMBER_NB = ? " +
									  "WHERE TID = ? AND CONTENT_FILTER_ID = ? AND SECTION_NUMBER_NB = ? + 1000"; 			
			// Deleted section ids are given as plain numbers, so after the raise the row is found
			// at id + 1000.
			deleteSectionSql 		= "DELETE FROM TBL_REPORT_CONTENT_SECTIONS " +
									  "WHERE TID = ? AND SECTION_NUMBER_NB = ? + 1000 " +
									  "AND CONTENT_FILTER_ID = ?"; 			
				
			// All six statements are prepared once, before any work, and reused for every filter
			// in the loop by rebinding their parameters.
			pstmt1 			= new LoggableStatement(tid, dbCon, update1000SqlPart1 + "+" + update1000SqlPart2);
			pstmt2 			= new LoggableStatement(tid, dbCon, selectFiltersSql);
			pstmt3  		= new LoggableStatement(tid, dbCon, deleteSectionSql);
			pstmt4          = new LoggableStatement(tid, dbCon, selectSectionsSql);
			pstmt5          = new LoggableStatement(tid, dbCon, updateSectionSql);
			pstmt6          = new LoggableStatement(tid, dbCon, update1000SqlPart1 + "-" + update1000SqlPart2 + update1000SqlPart3);

			iCounter 		= 1;
			pstmt1.setInt(iCounter++,tid);
			pstmt1.setInt(iCounter++,tid);
			pstmt1.setInt(iCounter++,reportDefinitionId);
			
			// The raise must run before any delete or rename below, because those match on number
			// + 1000.
			pstmt1.executeUpdate();

			iContentFilterId	= 0;

			iCounter 		= 1;
			pstmt2.setInt(iCounter++,tid);
			pstmt2.setInt(iCounter++,reportDefinitionId);
			
			rs 				= pstmt2.executeQuery();

			while (rs.next()) {

				iContentFilterId	= rs.getInt("CONTENT_FILTER_ID");

				// Deletions run only when slot 0 of the deleted list is not -1; a -1 there skips
				// the whole list. The same deleted ids are applied to every filter of the report.
				if (mappingData.getDeletedSequenceSize() > 0 &&
					mappingData.getDeletedSectionIdAt(0) != -1) {

					for (i = 0; i < mappingData.getDeletedSequenceSize(); i++) {


						// delete the section 
						iCounter 					= 1;
						pstmt3.setInt(iCounter++,tid);
						pstmt3.setInt(iCounter++,mappingData.getDeletedSectionIdAt(i));
						pstmt3.setInt(iCounter++,iContentFilterId);
			
						pstmt3.executeUpdate();				

					} // end loop thru deleted sections
				}
	
				// modify the order of the sections if it was changed

				// first, get all sections for this filter
				filterSections = new ArrayList();

				// Section numbers are read after the deletions. Deleted sections are therefore
				// absent from the list, and any rename of them is skipped.
				iCounter 					= 1;
				pstmt4.setInt(iCounter++,tid);
				pstmt4.setInt(iCounter++,iContentFilterId);

				rs1      = pstmt4.executeQuery();

				while (rs1.next()) {

					// Every row of this filter was raised, so subtracting 1000 gives back the
					// plain number the mapping uses; for example, 1003 becomes 3.
					section = rs1.getInt("SECTION_NUMBER_NB") - 1000;

					filterSections.add(new Integer(section));

				}

				rs1.close();
				rs1 = null;
	
				// then, loop thru all sections involved, changing
				// the order when it happens to be the old id value in the loop
				for (i = 0; i < mappingData.getMappingSequenceSize(); i++) {

					// Unchanged pairs are skipped. Their rows stay raised and are lowered by the
					// final update.
					if (mappingData.getOldSectionIdAt(i) == mappingData.getNewSectionIdAt(i))
						continue;

					// is the old section id in the list?
					if (!filterSections.contains(new Integer(mappingData.getOldSectionIdAt(i))))
						continue;

					// Pairs run in list order. A row already written to a low new number is not
					// matched again, because later matches look for old + 1000, unless that new
					// number is itself above 1000.
					iCounter = 1;
					pstmt5.setInt(iCounter++,mappingData.getNewSectionIdAt(i));
					pstmt5.setInt(iCounter++,tid);
					pstmt5.setInt(iCounter++,iContentFilterId);				
					pstmt5.setInt(iCounter++,mappingData.getOldSectionIdAt(i));
					
					pstmt5.executeUpdate();				

				} // end for all sections involved

			} // end while on content filters

			rs.close();
			rs = null;

			iCounter 		= 1;
			pstmt6.setInt(iCounter++,tid);
			pstmt6.setInt(iCounter++,tid);
			pstmt6.setInt(iCounter++,reportDefinitionId);
			
			// Lowers every row still above 1000, meaning sections left unchanged or not named in
			// the mapping; for example, 1004 goes back to 4.
			pstmt6.executeUpdate();

		} catch (SQLException e) {
		
			// A duplicate-value error, such as two rows given the same number, becomes a non-fatal
			// exception with code 4; any other SQL error becomes fatal with code 10. No commit or
			// rollback is issued here, so rows already raised or renumbered stay as the
			// connection's transaction handling leaves them.
			if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX,e)) {
	
				logManager.info(VRMUtility.getTenancyPrefix(tid)+"VermilionNonFatalException in: storeByCriteria() " +
				"method of ReportContentFilterSectionMappingDAO for RST Name ["+"]"+
				"; ERROR: "+e.getMessage()+
				"; STATE: "+e.getSQLState()+
				"; CODE: ["+e.getErrorCode()+"]" +e);
				
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ "Exception in: storeByCriteria() "+
				"method of ReportContentFilterSectionMappingDAO for RST Name ["+"]"+
				"; ERROR: "+e.getMessage()+
				"; STATE: "+e.getSQLState()+
				"; CODE: ["+e.getErrorCode()+"]",
				4);

			} else {
	
				logManager.error(VRMUtility.getTenancyPrefix(tid)+ "VermilionFatalException in: storeByCriteria() method of "+
				"ReportContentFilterSectionMappingDAO. ERROR: "+
				e.getMessage()+
				"; STATE: "+e.getSQLState()+
				"; CODE: ["+e.getErrorCode()+"]",e);

				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in storeByCriteria() method of "+
				"ReportContentFilterSectionMappingDAO. ERROR: "+
				e.getMessage()+
				"; STATE: "+e.getSQLState()+
				"; CODE: ["+e.getErrorCode()+"]",
				10);
			}
		} finally {
		
			// Each close is wrapped separately so that one failed close does not stop the rest;
			// errors from closing are dropped.
			if (rs != null) try {rs.close();} catch (SQLException se) {}
			if (rs1 != null) try {rs1.close();} catch (SQLException se) {}
			if (pstmt1 != null) try {pstmt1.close();} catch (SQLException se) {}
			if (pstmt2 != null) try {pstmt2.close();} catch (SQLException se) {}
			if (pstmt3 != null) try {pstmt3.close();} catch (SQLException se) {}
			if (pstmt4 != null) try {pstmt4.close();} catch (SQLException se) {}
			if (pstmt5 != null) try {pstmt5.close();} catch (SQLException se) {}
			if (pstmt6 != null) try {pstmt6.close();} catch (SQLException se) {}

		}
	}
}

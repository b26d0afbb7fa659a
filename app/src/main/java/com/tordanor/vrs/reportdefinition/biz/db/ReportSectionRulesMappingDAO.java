/*
 * Renumbers the sections of one report definition from a ContentFilterMappingData that carries
 * old-to-new section number pairs and a list of section numbers to delete. It runs a fixed
 * sequence of statements on the caller's connection: shift every non-zero section number up by
 * 1000, delete the listed sections, read what is left, move each mapped section from its shifted
 * number to its new one, then shift the untouched ones back down. Section number 0 is excluded by
 * every statement, so it is never moved or deleted. No commit or rollback is issued here, so
 * transaction handling rests with the caller's connection.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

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

public class ReportSectionRulesMappingDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(ReportSectionRulesMappingDAO.class);

	public ReportSectionRulesMappingDAO( Connection dbCon ) throws VermilionFatalException {
		super( dbCon );
	}	

	/**
	 * storeByCriteria() - update the section number
	 * 
	 * @param int tid
	 * @param ContentFilterMappingData  mappingData
	 *           this data class contains the 
	 *           int iReportDefinitionId: return the report definition ID
	 *           ArraList  mappingSequence: return the map to update the mapping sequence
	 *           ArraList deletedSequence; return the list of deleted sequence 
	 *           void setDeletedSequence( newDeletedSequence ): set the deleted sequence list 
	 * @return void
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void storeByCriteria( int tid, ContentFilterMappingData mappingData )
	throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		int reportDefinitionId = mappingData.getIReportDefinitionId();
		int counter;

		// return if there is no mapping sequence or deleted sequence to process
		if( mappingData.getMappingSequenceSize()<=0 && mappingData.getDeletedSequenceSize()<=0) {
			return;
		}
		try { 
			String update1000SqlPart1 = "UPDATE TBL_REPORT_SECTION SET SECTION_NUMBER_NB = SECTION_NUMBER_NB ";
			// Parts 1 and 2 are joined with a "+" or a "-" between them to build the shift-up and
			// shift-down statements; part 3 is added only to the shift-down, so it touches only
			// rows still above 1000.
			String update1000SqlPart2 = " 1000 WHERE TID = ? AND REPORT_DEFINITION_ID = ? AND SECTION_NUMBER_NB <> 0 ";
			String update1000SqlPart3 = "AND SECTION_NUMBER_NB > 1000";
			String selectSectionsSql = "SELECT SECTION_NUMBER_NB FROM TBL_REPORT_SECTION WHERE TID = ? AND REPORT_DEFINITION_ID = ? AND SECTION_NUMBER_NB <> 0 ";
			// Matches a row by its shifted number, so an old section 2 is found at 1002 even after
			// another section has already been moved to number 2.
			String updateSectionSql = "UPDATE TBL_REPORT_SECTION SET SECTION_NUMBER_NB = ? WHERE TID = ? AND REPORT_DEFINITION_ID = ? AND SECTION_NUMBER_NB = ? + 1000 " ;
			String deleteSectionSql = "DELETE TBL_REPORT_SECTION WHERE TID = ? AND SECTION_NUMBER_NB = ? + 1000 AND REPORT_DEFINITION_ID = ? ";

			// step 0. add 1000 to each section number of the report definition
			// step 1. read the remaining section numbers, minus 1000
			// step 2. move the mapped sections to their new section numbers
			// step 3. subtract 1000 from the section numbers that were not remapped

			// step 0. add 1000 to each section number of the report definition
			ps = new LoggableStatement( tid, dbCon, update1000SqlPart1 + "+" +  update1000SqlPart2);
			counter = 1;
			ps.setInt( counter++, tid);
			ps.setInt( counter++, reportDefinitionId);
			ps.executeUpdate();
			ps.close();
			ps = null;

			// if there are any rules mapping need to be deleted, then delete these rules
			if( mappingData.getDeletedSequenceSize()>0 && mappingData.getDeletedSectionIdAt(0) != -1) {
				ps = new LoggableStatement( tid, dbCon, deleteSectionSql );
				for ( int i=0; i<mappingData.getDeletedSequenceSize(); i++ ) {
					counter = 1;
					ps.setInt( counter++, tid );
					ps.setInt( counter++, mappingData.getDeletedSectionIdAt( i ) );
					ps.setInt( counter++, reportDefinitionId);
					ps.executeUpdate();
				}
				ps.close();
				ps = null;
			}

			// step 1. collect the section numbers in the report sections, minus 1000
			ArrayList<Integer> reportSections = new ArrayList<Integer>();

			ps = new LoggableStatement( tid, dbCon, selectSectionsSql );
			counter = 1;
			ps.setInt( counter++, tid );
			ps.setInt( counter++, reportDefinitionId);
			rs = ps.executeQuery();
			while( rs.next() ) {
				// Subtracting 1000 turns the stored values back into the numbers the mapping uses,
				// so contains() below can compare them directly.
				int section = (rs.getInt( "SECTION_NUMBER_NB" ) - 1000);
				reportSections.add( Integer.valueOf( section ));
			}
			rs.close();
			rs = null;
			ps.close();
			ps = null;

			// step 2. set the new section number for each mapped section
			for ( int i=0; i<mappingData.getMappingSequenceSize(); i++ ) {
				ps = new LoggableStatement( tid, dbCon, updateSectionSql );
				// check the changes in the sequence number
				if ( mappingData.getOldSectionIdAt( i ) != mappingData.getNewSectionIdAt( i ) ) {
					// check if the old section still exists in the report sections
					if( reportSections.contains( mappingData.getOldSectionIdAt( i ) ) ) {
						counter = 1;
						ps.setInt( counter++, mappingData.getNewSectionIdAt( i ) );
						ps.setInt( counter++, tid );
						ps.setInt( counter++, reportDefinitionId);
						ps.setInt( counter++, mappingData.getOldSectionIdAt( i ) );
						ps.executeUpdate();
					}
				}		 
				ps.close();
				ps = null;
			}

			// step 3
			ps = new LoggableStatement( tid, dbCon, update1000SqlPart1 + "-" +  update1000SqlPart2 + update1000SqlPart3);
			counter = 1;
			ps.setInt( counter++, tid);
			ps.setInt( counter++, reportDefinitionId);
			ps.executeUpdate();
			ps.close();
			ps = null;
		}
		catch( SQLException e ) {
			// duplicate value on index
			if ( isThisSQLError( DAOConstants.SQL_DUP_VAL_ON_INDEX, e ) ) {
				String errText = VRMUtility.getTenancyPrefix(tid)
				+"Duplicate Valid on Index Exception in storeByCriteria() " +
						"method of ReportSectionRulesMappingDAO."+
						" ERROR: " + e.getMessage() +
						"; STATE: " + e.getSQLState() +
						"; CODE: [" + e.getErrorCode() + "]";

				logManager.error( errText, e );
				throw new VermilionNonFatalException(
						errText,
						4);
			}
			else {							
				String errText = VRMUtility.getTenancyPrefix(tid)
				+"SQL Exception in storeByCriteria() " +
						"method of ReportSectionRulesMappingDAO."+
						" ERROR: " + e.getMessage() +
						"; STATE: " + e.getSQLState() +
						"; CODE: [" + e.getErrorCode() + "]";

				logManager.error( errText, e );
				throw new VermilionNonFatalException(
						errText,
						10);
			}
		}
		finally{
			if(rs!=null){try{rs.close();}catch(SQLException se){}}
			if(ps!=null){try{ps.close();}catch(SQLException se){}}	
		}
	}

}

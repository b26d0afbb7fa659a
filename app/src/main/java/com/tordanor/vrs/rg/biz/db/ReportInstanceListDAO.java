/*
 * Reads report instances of one tenant (the tid bound into every query) and turns each qualifying
 * revision row into a ViewReportListData, collected in a ReportInstanceListData. findByCriteria
 * serves one report definition plus optional key-entity criteria and explorer filters, and borrows
 * the current date and SQL filter fragments from a ReportExplorerTreeDAO on the same connection.
 * getReportInstanceList serves a search by definition code, output format, content filter and
 * entity code/key pairs. Both methods build SQL text with StringBuilder, bind each ? by position
 * with a running counter, and skip rows with a nonzero PREVIEW_REPORT_NB or a REPORT_STATUS of
 * "7". Each method closes its own statements and result sets in a finally block and turns any
 * SQLException into VermilionFatalException.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.RGRepEntityData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportListCriteria;
import com.tordanor.vrs.rg.biz.data.ViewReportListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Keeps no per-call state of its own: every statement, result set and bean list is local to a
 * single method call.
 */
public class ReportInstanceListDAO extends AbstractRelationalDAO {    
       
    /**
     * Shared by both methods for the tenancy-prefixed info, debug, warn and error messages.
     */
    private static Log log = LogFactory.getLog(ReportInstanceListDAO.class);
        
    /**
     * Every statement in this class is prepared on dbCon, which this class does not declare and
     * reaches through AbstractRelationalDAO, so the connection passed in has to stay open for as
     * long as the DAO is used.
     */
    public ReportInstanceListDAO(Connection  dbCon) throws VermilionFatalException {
        super(dbCon);
    }    
    
    /**
     * Returns the visible instances of the definition rgData.getReportDefnID(), narrowed by the
     * user, time-period and template-owner filters in rgData. With no entity criteria (getSize()
     * == 0) one query lists every instance that has no key-entity row. Otherwise the key-entity
     * rows are grouped by instance, and each instance whose group has as many rows as rgData has
     * entries, all matching one of them, is read with a detail query that gains file-revision rows
     * when check-out/in is on and permitted. Throws VermilionNonFatalException when no row passes
     * the preview/status test.
     */
    public ReportInstanceListData findByCriteria(int tid, RGRepEntityData rgData)
        throws VermilionNonFatalException, VermilionFatalException
    { 
    	// Three statements can be open at once: psTempOwn lives for the whole call and is
    	// re-executed per output row, psCheckInPerm is used once, and ps is reassigned per query;
    	// each is nulled after closing so the finally block closes only what is still open.
    	LoggableStatement psTempOwn = null;
    	LoggableStatement psCheckInPerm = null;
    	LoggableStatement ps = null;
    	
        ResultSet rsTempOwn = null;
        ResultSet rsCheckInPerm = null;
        ResultSet rs = null;
        ReportEntityInstanceData reportData = null;
        // Collects the raw key-entity rows in the criteria branch and stays empty in the plain
        // branch.
        ReportEntityInstanceListData reportLD = new ReportEntityInstanceListData();
        // Created at the start of the try block and returned after the finally block, possibly
        // empty when the owner filter drops every row.
        ReportInstanceListData viewReportInstanceLD = null ;
        String filterTimePeriod = rgData.getFilterTimePeriod();
        // iFilterUserId and filterTimePeriod go unchanged into treeDAO.appendFilterConditions for
        // every listing query, while iFilterTemplateOwnerId is applied here in Java, row by row.
        int iFilterUserId = rgData.getFilterUserID();
        int iFilterTemplateOwnerId = rgData.getFilterTemplateOwnerID();
        // Built on this DAO's connection, so its current-date read and the filter fragments it
        // builds apply to the same connection as the queries below.
        ReportExplorerTreeDAO treeDAO = new ReportExplorerTreeDAO(dbCon);
        Date currentDate = treeDAO.getCurrentDate();
        // Without a time-period filter startDate keeps the JVM's current time rather than
        // currentDate from treeDAO; it is still passed to appendFilterConditions together with the
        // null or empty period.
        Date startDate = new Date();
        if (filterTimePeriod != null && filterTimePeriod.length() != 0) {
        	startDate = treeDAO.getReportExplorerStartDate(currentDate, filterTimePeriod);
        }
        // Set as soon as any row passes the preview/status test, before the template-owner check,
        // so rows later dropped by that check still count as found and the method can return an
        // empty list without throwing.
        boolean bRecordFoundFlag = false;
        // Result of the entity comparison for the current group; it is never reset between groups,
        // but the comparison loop always assigns it before it is read, because that loop runs at
        // least once.
        boolean bFlag = false;
        boolean bIncludeRow = false;
        // Becomes true only for a positive owner ID; 0 or a negative ID leaves the owner filter
        // off.
        boolean bTemplateOwnerFilter = false;
        String strDate = null;      	  
        try{
            viewReportInstanceLD = new ReportInstanceListData();            
            ViewReportListData reportInstance = null;
            
            if (iFilterTemplateOwnerId > 0) {
            	bTemplateOwnerFilter = true;
            }
            
            // Extract the report definition ID of the report instance
            int iReportDefnId = rgData.getReportDefnID();
            
            // Define fields to hold information related to a report template owner
            int iTemplateOwnerId = -1;
            // -1 and the empty name are what the bean receives when the owner query returns no
            // row; both are reset before each execution.
            String sTemplateOwnerName = "";
            
            // Prepare statement to retrieve report template owner from the database
            StringBuilder sbQry = new StringBuilder();
            // Joins the definition to TBL_USER on its owner, so an owner ID with no TBL_USER row
            // returns nothing and is treated like no owner. Its two placeholders are the tenant
            // and the definition ID.
            sbQry.append("SELECT R.REPORT_OWNER_ID, ");
            sbQry.append("       U.USER_NM ");
            sbQry.append("FROM   TBL_REPORT_DEFINITION R, ");
            sbQry.append("       TBL_USER U ");
            sbQry.append("WHERE  R.TID = ? ");
            sbQry.append("AND    R.REPORT_OWNER_ID = U.USER_ID ");
            sbQry.append("AND    R.REPORT_DEFINITION_ID = ? ");
            sbQry.append("AND    REPORT_OWNER_ID IS NOT NULL ");
            
            // Prepared once and re-executed for every output row below; since it is always bound
            // with the same definition ID, every row of one call gets the same owner.
            psTempOwn = new LoggableStatement(tid, dbCon, sbQry.toString());
            
            // Check whether users can check out/in reports
            boolean checkOutIn = false;
            // The permission is read only when VRMUtility allows check-out for the tenant;
            // otherwise checkOutIn stays false and the detail query never gains its file-revision
            // UNION.
            if (VRMUtility.isReportCheckoutAllowed(tid)) {
            	sbQry = new StringBuilder();
            	// Any row for one of the user's roles with FUNCTION_ID 24 grants check-out/in; the
            	// PERMISSION value itself is not read.
            	sbQry.append("SELECT PERMISSION ");
            	sbQry.append("FROM TBL_USER_ROLE URO, TBL_ROLE_FUNCTION_PERMISSION RFP ");
            	sbQry.append("WHERE URO.TID = ? ");
            	sbQry.append("AND RFP.TID = ? ");
            	sbQry.append("AND URO.USER_ID = ? ");
            	sbQry.append("AND URO.ROLE_ID = RFP.ROLE_ID ");
            	sbQry.append("AND RFP.FUNCTION_ID = 24");
            	psCheckInPerm = new LoggableStatement(tid, dbCon, sbQry.toString());
            	
                // Placeholders in order are URO.TID, RFP.TID and URO.USER_ID, so the user tested
                // is rgData.getUserID(), not the filter user.
                int counter = 1;

                psCheckInPerm.setInt(counter++, tid);
                psCheckInPerm.setInt(counter++, tid);
                psCheckInPerm.setInt(counter++, rgData.getUserID());

                rsCheckInPerm = psCheckInPerm.executeQuery();
                
                if (rsCheckInPerm.next()) {
                	checkOutIn = true;
                }
                
                // Closed and nulled straight away so the finally block does not close them a
                // second time.
                rsCheckInPerm.close(); rsCheckInPerm = null;
                psCheckInPerm.close(); psCheckInPerm = null;
            }
            
            //if rgData size is zero then we are doing normal report processing
            if(rgData.getSize() == 0)
            {
                // Get all report instances; not just those with components of interest
                sbQry = new StringBuilder();
                // Lists the revisions of each instance of the definition with its modifier's name
                // and component progress; the outer join keeps revisions without a
                // component-status row, whose counts then read as 0. Instances that have any
                // KEY_ENTITY_FG = 1 row are excluded and are listed only through the criteria
                // branch. DISTINCT removes only identical joined rows, so one instance can still
                // yield several rows, one per differing revision.
                sbQry.append("SELECT DISTINCT RI.REPORT_DEFINITION_NM, ");
                sbQry.append("       RI.REPORT_INSTANCE_ID, ");
                sbQry.append("       RI.REPORT_NAME_NM, ");
                sbQry.append("       RI.PREVIEW_REPORT_NB, ");
                sbQry.append("       RR.REPORT_STATUS, ");
                sbQry.append("       RR.START_DT, ");
                sbQry.append("       C.USER_NM, ");
                sbQry.append("       RR.SIGN_OFF_STATUS_FG, ");
                sbQry.append("       RR.LOCKED_FG, ");
                sbQry.append("       RR.SIGN_OFF_NOTES_TX, ");
                sbQry.append("       RR.CONTENT_FILTER_ID, ");
                sbQry.append("       RR.UPT_DT, ");
                sbQry.append("       RR.OUTPUT_FORMAT_CD, ");
                sbQry.append("       RR.MODIFIEDBY_ID, ");
                sbQry.append("       RR.LOCKCOUNT, ");
                sbQry.append("       CS.COMP_PROCESSED_NB, ");
                sbQry.append("       CS.TOTAL_COMPONENTS_NB ");
                sbQry.append("FROM   TBL_RG_REPORT_REVISION RR ");
                sbQry.append("           LEFT OUTER JOIN TBL_RG_REPORT_COMPONENT_STATUS CS ");
                sbQry.append("               ON  CS.TID = ? ");
                sbQry.append("               AND CS.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
                sbQry.append("               AND RR.REVISION_NB = CS.REVISION_NB, ");
                sbQry.append("       TBL_RG_REPORT_INSTANCE RI, ");
                sbQry.append("       TBL_USER C ");
                sbQry.append("WHERE  RR.TID = ? ");
                sbQry.append("AND    RI.TID = ? ");
                sbQry.append("AND    RI.REPORT_INSTANCE_ID=RR.REPORT_INSTANCE_ID ");
                sbQry.append("AND    RI.REPORT_INSTANCE_ID NOT IN " );
                sbQry.append("   (SELECT REPORT_INSTANCE_ID " );
                sbQry.append("    FROM   TBL_RG_REPORT_ENTITY_INST " );
                sbQry.append("    WHERE KEY_ENTITY_FG = 1) ");
                sbQry.append("AND    RI.REPORT_DEFINITION_ID = ? ");
                sbQry.append("AND    RR.MODIFIEDBY_ID = C.USER_ID ");
                // The treeDAO fragment sits between the fixed conditions and ORDER BY; the values
                // bound below cover only the placeholders written in this method, so nothing
                // inside the fragment receives a bound value.
                sbQry.append(treeDAO.appendFilterConditions("RR", iFilterUserId, filterTimePeriod, startDate, currentDate));
                sbQry.append("ORDER BY RI.REPORT_INSTANCE_ID ");
                
                ps = new LoggableStatement(tid, dbCon, sbQry.toString());
    
                int counter = 1;
    
                // Binding follows text order: CS.TID inside the outer join comes first, then
                // RR.TID, RI.TID and the definition ID.
                ps.setInt(counter++, tid);
                ps.setInt(counter++, tid);
                ps.setInt(counter++, tid);
                ps.setInt(counter++, rgData.getReportDefnID());
    
                rs = ps.executeQuery();
                
                while(rs.next())
                {
                    //exclude hidden instances (not revision status)
                    if(rs.getInt("PREVIEW_REPORT_NB") == 0 && !(rs.getString("REPORT_STATUS").equalsIgnoreCase("7")))
                    {
                        // One bean per passing revision row; fields are copied from the row, and
                        // template-owner and component data are added below.
                        reportInstance = new ViewReportListData();
                        reportInstance.setReportName(emptyStringToNull(rs.getString("REPORT_DEFINITION_NM")));
                        reportInstance.setDispReportName(emptyStringToNull(rs.getString("REPORT_NAME_NM")));
                        reportInstance.setReportStat(emptyStringToNull(rs.getString("REPORT_STATUS")));
                        reportInstance.setDtUptDt(rs.getDate("UPT_DT"));
                        // The update time is kept twice: as a java.sql.Date from getDate, which
                        // carries no time of day, and as the driver's string form of the column.
                        strDate = emptyStringToNull(rs.getString("UPT_DT")) ;
                        reportInstance.setDate(strDate);
                        reportInstance.setCreatedBy(emptyStringToNull(rs.getString("USER_NM")));
                        
                        //prevent null
                        if( emptyStringToNull( rs.getString("SIGN_OFF_NOTES_TX"))!=null)
                            reportInstance.setSignOffNotes( emptyStringToNull(rs.getString("SIGN_OFF_NOTES_TX")));
                        else
                            reportInstance.setSignOffNotes("");
                            
                        // getInt returns 0 for SQL NULL, so a revision without a content filter,
                        // lock count or modifier shows 0 in these fields.
                        reportInstance.setReportContentFilterId(rs.getInt("CONTENT_FILTER_ID"));
                        reportInstance.setLockedFlg(rs.getInt("LOCKED_FG"));
                        reportInstance.setOutFormat(emptyStringToNull(rs.getString("OUTPUT_FORMAT_CD")));
                        reportInstance.setSignOffStat(rs.getInt("SIGN_OFF_STATUS_FG"));
                        reportInstance.setModifdByID(rs.getInt("MODIFIEDBY_ID"));
                        reportInstance.setLockedCount(rs.getInt("LOCKCOUNT"));
                        reportInstance.setReportInstID(rs.getInt("REPORT_INSTANCE_ID"));
                        
                        // Determine whether row is to be included i.e. we need to check for template ownership
                        // Assume row is excluded until the template owner matches the filter.
                        bIncludeRow = false;
                        
                        // Reset template owner information
                        iTemplateOwnerId = -1;
                        // Reset before each execution so an owner found for the previous row
                        // cannot carry over to a row whose query finds none.
                        sTemplateOwnerName = "";
                        
                        // Get report template owner
                        counter = 1;

                        // Always the same two values, the tenant and rgData's definition ID, which
                        // the listing query also filters on.
                        psTempOwn.setInt(counter++, tid);
                        psTempOwn.setInt(counter++, iReportDefnId);
                
                        rsTempOwn = psTempOwn.executeQuery();
                        
                        // If more than one row came back, the last row's owner goes on the bean,
                        // while a match on any row includes the report row.
                        while(rsTempOwn.next())
                        {                	
                        	// Extract the template owner details
                        	iTemplateOwnerId = rsTempOwn.getInt("REPORT_OWNER_ID");
                        	sTemplateOwnerName = emptyStringToNull(rsTempOwn.getString("USER_NM"));
                       	
                        	// Check for match on user ID to filter criteria
                        	if (iFilterTemplateOwnerId == iTemplateOwnerId)
                        		bIncludeRow = true;
                        }
                        
                        // Closed and nulled per row; if an exception hits between the execute and
                        // here, the finally block closes it instead.
                        rsTempOwn.close();
                        rsTempOwn = null;
                        
                        // Assign template owner details to bean
                		if (iTemplateOwnerId >= 0) {
                			// The >= 0 test keeps the -1 marker apart from real IDs, so an owner
                			// ID of 0 is still copied to the bean.
                			reportInstance.setTemplateOwnerId(iTemplateOwnerId);
                			reportInstance.setTemplateOwnerName(sTemplateOwnerName);
                		}
                		else {
                			reportInstance.setTemplateOwnerId(-1);
                			reportInstance.setTemplateOwnerName("");
                		}
                                                        
                		// Get number of components processed
                        int iCompInProcess = rs.getInt("COMP_PROCESSED_NB");
                    	int iTotalComponent = rs.getInt("TOTAL_COMPONENTS_NB");
            	
                    	// Example: 3 of 10 components processed gives "(3/10) -"; with no
                    	// component-status row both getInt calls return 0 and the text is "(0/0)
                    	// -".
                    	String strComponentStatus = "(" + String.valueOf(iCompInProcess) + "/" + String.valueOf(iTotalComponent) + ") -";
                        reportInstance.setComponentStatus(strComponentStatus);
                        
                		bRecordFoundFlag = true;
                		
                		// Determine whether row is to be added
            			if (!bTemplateOwnerFilter) {
                			// With no owner filter every bean is added; with one, only beans whose
                			// definition owner equals the filter ID.
                			viewReportInstanceLD.add(reportInstance);
            			}
            			else if (bTemplateOwnerFilter && bIncludeRow) {
                			viewReportInstanceLD.add(reportInstance);
            			}

            			reportInstance=null;
                    }
                }
                rs.close();
                rs = null;
                
                ps.close();
                ps = null;            	
            }//if
            else
            {
                // Group-scan state for the criteria branch; iPreviousInstanceID ends each scan
                // holding the ID of the group just counted and then serves as the detail query's
                // instance parameter.
                int iCurrentInstanceID = 0;
                int iPreviousInstanceID = 0;
                int iInstanceCount = 0;
                int iLoopCount = 0;
                
                sbQry = new StringBuilder();
                // Fetches the key-entity rows of every instance of the definition, ordered by
                // instance ID so each instance's rows are contiguous, which the grouping loop
                // below relies on.
                sbQry.append("SELECT DISTINCT REI.REPORT_INSTANCE_ID, ");
                sbQry.append("       REI.ENTITY_ID, ");
                sbQry.append("       REI.ENTITY_ROW_ID ");
                sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST REI, ");
                sbQry.append("       TBL_RG_REPORT_INSTANCE RI ");
                sbQry.append("WHERE  REI.TID = ? ");
                sbQry.append("AND    RI.TID = ? ");
                sbQry.append("AND    RI.REPORT_INSTANCE_ID = REI.REPORT_INSTANCE_ID ");
                sbQry.append("AND    REI.KEY_ENTITY_FG = 1 ");                
                sbQry.append("AND    RI.REPORT_DEFINITION_ID = ? ");
                sbQry.append("ORDER BY REI.REPORT_INSTANCE_ID");
                
                ps = new LoggableStatement(tid, dbCon, sbQry.toString());
    
                int counter = 1;
    
                // Placeholders in order: REI.TID, RI.TID and the definition ID.
                ps.setInt(counter++, tid);
                ps.setInt(counter++, tid);
                ps.setInt(counter++, rgData.getReportDefnID());
    
                rs = ps.executeQuery();
                
                while(rs.next())
                {
                    reportData = new ReportEntityInstanceData();
                    reportData.setReportInstID(rs.getInt("REPORT_INSTANCE_ID"));
                    reportData.setEntityID(rs.getInt("ENTITY_ID"));
                    reportData.setEntityRowID(rs.getInt("ENTITY_ROW_ID"));
                    // Rows keep query order inside reportLD, and getFieldAt indexes them in that
                    // order below.
                    reportLD.addEntityInstData(reportData);
                    reportData = null;
                }//while
                
                rs.close();
                rs = null;
                
                ps.close();
                ps = null;
                
                // Each outer pass scans one instance's block of rows. The inner loop counts rows
                // with the same instance ID and moves i along with them, so i ends on the block's
                // last row and the outer i++ lands on the next block. Example with instance IDs
                // [5, 5, 9]: the first pass counts 2 for instance 5 and leaves i at 1; the second
                // starts at i = 2 and counts 1 for instance 9.
                for(int i = 0; i < reportLD.getSize(); i++)
                {
                    iInstanceCount = 0;
                    iCurrentInstanceID = 0;
                    iPreviousInstanceID = 0;
                    
                    for(int j = i; j < reportLD.getSize(); j++)
                    {
                        iCurrentInstanceID = reportLD.getFieldAt(j).getReportInstID();
                        
                        // The first row of a pass takes this branch whenever its instance ID is
                        // not 0, starting the count at 1.
                        if (iCurrentInstanceID != iPreviousInstanceID && iPreviousInstanceID == 0)
                        {
                            iPreviousInstanceID = iCurrentInstanceID;
                            iInstanceCount = 1;
                        }
                        else if (iCurrentInstanceID == iPreviousInstanceID)
                        {
                            iPreviousInstanceID = iCurrentInstanceID;
                            iInstanceCount++;
                            // Keeps i on the last row counted so the outer loop does not scan this
                            // block again.
                            i++;
                        }
                        else
                            break;
                    }//for
                    
                    // Only instances with exactly as many key-entity rows as rgData has entries
                    // are compared; an instance with fewer or more rows is skipped without a
                    // query.
                    if (iInstanceCount == rgData.getSize()) 
                    {
                        //Now do the comparison
                        //First set the counter for the internal for loop
                        iLoopCount = 0;
                        
                        // Finds the first index holding iPreviousInstanceID; with rows sorted by
                        // instance ID that is the block's start, so k then runs over exactly the
                        // block.
                        for(int m = 0; m < reportLD.getSize(); m++)
                        {
                            if (iPreviousInstanceID == reportLD.getFieldAt(m).getReportInstID())
                                break;
                            else
                                iLoopCount++;
                        }//for                       
                        
                        // Every row of the block must match some rgData entry on both entity ID
                        // and entity row ID; the first row without a match leaves bFlag false and
                        // ends the check. Example: criteria (3,40) and (4,41) pass rows
                        // (3,40),(4,41) but fail rows (3,40),(4,99) at the second row.
                        for(int k = iLoopCount; k <= i; k++)
                        {
                            for(int l = 0; l < rgData.getSize(); l++)
                            {
                                if(reportLD.getFieldAt(k).getEntityID() == rgData.getEntityDataAt(l).getEntityID() &&
                                    reportLD.getFieldAt(k).getEntityRowID() == rgData.getEntityDataAt(l).getEntityRowID())
                                {
                                    bFlag = true;
                                    break;
                                }
                                else
                                    bFlag = false;                                
                            }//for
                            
                            if (!bFlag)
                                break;
                        }//for
                        
                        // With equal counts and DISTINCT rows, passing means the instance's key
                        // entities are exactly the criteria set, provided rgData holds no
                        // duplicate entries.
                        if(bFlag)
                        {
                            sbQry = new StringBuilder();
                            // Reads the revisions of the single matched instance; this first
                            // SELECT gives one row per revision with FILE_REVISION_NB 0 and no
                            // check-in user, and its CHECKIN_DT is the revision's own, also
                            // returned as REPORT_DT.
                            sbQry.append("SELECT RI.REPORT_DEFINITION_NM, ");
                            sbQry.append("       RR.REPORT_NAME_NM, ");
                            sbQry.append("       RI.PREVIEW_REPORT_NB, ");
                            sbQry.append("       RR.REPORT_STATUS, ");
                            sbQry.append("    \t RR.START_DT, ");
                            sbQry.append("       C.USER_NM, ");
                            sbQry.append("       RR.SIGN_OFF_STATUS_FG, ");
                            sbQry.append("       RR.LOCKED_FG, ");
                            sbQry.append("       RR.SIGN_OFF_NOTES_TX, ");
                            sbQry.append("       RR.UPT_DT, ");
                            sbQry.append("       RR.CHECKIN_DT REPORT_DT, ");
                            sbQry.append("       RR.OUTPUT_FORMAT_CD, ");
                            sbQry.append("       RR.CONTENT_FILTER_ID, ");
                            sbQry.append("       RR.MODIFIEDBY_ID, ");
                            sbQry.append("       RR.LOCKCOUNT, ");
                            sbQry.append("       RI.REPORT_INSTANCE_ID, ");
                            sbQry.append("       CS.COMP_PROCESSED_NB, ");
                            sbQry.append("       CS.TOTAL_COMPONENTS_NB, ");
                            sbQry.append("       0 FILE_REVISION_NB, ");
                            sbQry.append("       null CHECKIN_USER_NM, ");
                            sbQry.append("       RR.CHECKIN_DT, ");
                            sbQry.append("       RR.CHECKIN_COMMENTS_TX, ");
                            sbQry.append("       RR.CHECKIN_COMMENTS_TX RR_CHECKIN_COMMENTS_TX, ");
                            sbQry.append("       RR.MAX_FILE_REVISION_NB ");
                            sbQry.append("FROM   TBL_RG_REPORT_REVISION RR ");
                            sbQry.append("           LEFT OUTER JOIN  TBL_RG_REPORT_COMPONENT_STATUS CS ");
                            sbQry.append("               ON  CS.TID = ? ");
                            sbQry.append("               AND CS.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
                            sbQry.append("               AND RR.REVISION_NB = CS.REVISION_NB, ");
                            sbQry.append("       TBL_RG_REPORT_INSTANCE RI, ");
                            sbQry.append("       TBL_USER C ");
                            sbQry.append("WHERE  RR.TID = ? ");
                            sbQry.append("AND    RI.TID = ? ");
                            sbQry.append("AND    RI.REPORT_INSTANCE_ID=RR.REPORT_INSTANCE_ID ");
                            sbQry.append("AND    RI.REPORT_DEFINITION_ID = ? ");
                            sbQry.append("AND    RI.REPORT_INSTANCE_ID = ? ");
                            sbQry.append("AND    RR.MODIFIEDBY_ID=C.USER_ID ");
                            sbQry.append(treeDAO.appendFilterConditions("RR", iFilterUserId, filterTimePeriod, startDate, currentDate));

                            // Check whether functionality to check out/in reports has been enabled 
                            if (checkOutIn) {
                                // Establish result set to access all revisions for current report instance ID
                                sbQry.append("UNION ");
                                // Adds one row per file revision of each revision:
                                // FILE_REVISION_NB, check-in user, date and comments come from
                                // TBL_RG_REPORT_FILE_REVISION, while REPORT_DT and
                                // RR_CHECKIN_COMMENTS_TX still come from the revision. Column
                                // count and order must match the first SELECT for the UNION to
                                // run, and UNION drops rows identical in every column.
                                sbQry.append("SELECT RI.REPORT_DEFINITION_NM, ");
                                sbQry.append("       RR.REPORT_NAME_NM, ");
                                sbQry.append("       RI.PREVIEW_REPORT_NB, ");
                                sbQry.append("       RR.REPORT_STATUS, ");
                                sbQry.append("    \t RR.START_DT, ");
                                sbQry.append("       C.USER_NM, ");
                                sbQry.append("       RR.SIGN_OFF_STATUS_FG, ");
                                sbQry.append("       RR.LOCKED_FG, ");
                                sbQry.append("       RR.SIGN_OFF_NOTES_TX, ");
                                sbQry.append("       RR.UPT_DT, ");
                                sbQry.append("       RR.CHECKIN_DT REPORT_DT, ");
                                sbQry.append("       RR.OUTPUT_FORMAT_CD, ");
                                sbQry.append("       RR.CONTENT_FILTER_ID, ");
                                sbQry.append("       RR.MODIFIEDBY_ID, ");
                                sbQry.append("       RR.LOCKCOUNT, ");
                                sbQry.append("       RI.REPORT_INSTANCE_ID, ");
                                sbQry.append("       CS.COMP_PROCESSED_NB, ");
                                sbQry.append("       CS.TOTAL_COMPONENTS_NB, ");
                                sbQry.append("       RF.FILE_REVISION_NB, ");
                                sbQry.append("       RFU.USER_NM CHECKIN_USER_NM, ");
                                sbQry.append("       RF.CHECKIN_DT, ");
                                sbQry.append("       RF.CHECKIN_COMMENTS_TX, ");
                                sbQry.append("       RR.CHECKIN_COMMENTS_TX RR_CHECKIN_COMMENTS_TX, ");
                                sbQry.append("       RR.MAX_FILE_REVISION_NB ");
                                sbQry.append("FROM   TBL_RG_REPORT_REVISION RR ");
                                sbQry.append("           LEFT OUTER JOIN  TBL_RG_REPORT_COMPONENT_STATUS CS ");
                                sbQry.append("               ON  CS.TID = ? ");
                                sbQry.append("               AND CS.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
                                sbQry.append("               AND RR.REVISION_NB = CS.REVISION_NB, ");
                                sbQry.append("       TBL_RG_REPORT_FILE_REVISION RF ");
                                // Outer join so a file revision whose check-in user has no
                                // TBL_USER row still appears, with CHECKIN_USER_NM null.
                                sbQry.append("           LEFT OUTER JOIN TBL_USER RFU ON RFU.TID = RF.TID AND RFU.USER_ID = RF.CHECKIN_USER_ID, ");
                                sbQry.append("       TBL_RG_REPORT_INSTANCE RI, ");
                                sbQry.append("       TBL_USER C ");
                                sbQry.append("WHERE  RR.TID = ? ");
                                sbQry.append("AND    RI.TID = ? ");
                                sbQry.append("AND    RF.TID = ? ");
                                sbQry.append("AND    RI.REPORT_INSTANCE_ID=RR.REPORT_INSTANCE_ID ");
                                sbQry.append("AND    RI.REPORT_DEFINITION_ID = ? ");
                                sbQry.append("AND    RI.REPORT_INSTANCE_ID = ? ");
                                sbQry.append("AND    RR.MODIFIEDBY_ID=C.USER_ID ");
                                sbQry.append("AND    RR.REPORT_INSTANCE_ID = RF.REPORT_INSTANCE_ID ");
                                sbQry.append("AND    RR.REVISION_NB = RF.REVISION_NB ");
                                sbQry.append(treeDAO.appendFilterConditions("RR", iFilterUserId, filterTimePeriod, startDate, currentDate));
                            }

                            // ORDER BY names output columns, so it sorts the whole UNION: by
                            // instance, then by FILE_REVISION_NB, where the first SELECT always
                            // supplies 0.
                            sbQry.append("ORDER BY REPORT_INSTANCE_ID, FILE_REVISION_NB ");
                                                                                
                            ps = new LoggableStatement(tid, dbCon, sbQry.toString());
                            
                            log.debug("The query is =>" + sbQry.toString());
                
                            counter = 1;
                
                            // Five values serve the first SELECT (CS.TID, RR.TID, RI.TID,
                            // definition, instance) and, with check-out/in on, six more serve the
                            // UNION (CS.TID, RR.TID, RI.TID, RF.TID, definition, instance); both
                            // counts must change whenever the SQL text does.
                            ps.setInt(counter++, tid);
                            ps.setInt(counter++, tid);
                            ps.setInt(counter++, tid);
                            ps.setInt(counter++, rgData.getReportDefnID());
                            // iPreviousInstanceID still holds the ID of the block that just
                            // matched.
                            ps.setInt(counter++, iPreviousInstanceID);
                            
                            // Check whether functionality to check out/in reports has been enabled
                            if (checkOutIn) {                            
                                ps.setInt(counter++, tid);
                                ps.setInt(counter++, tid);
                                ps.setInt(counter++, tid);
                                ps.setInt(counter++, tid);
                                ps.setInt(counter++, rgData.getReportDefnID());
                                ps.setInt(counter++, iPreviousInstanceID);
                            }
                
                            rs = ps.executeQuery();
                            
                            while(rs.next())
                            {
                                //previewflag=0 (not preview), status!="7" (not revision)
                                if(rs.getInt("PREVIEW_REPORT_NB") == 0 && !(rs.getString("REPORT_STATUS").equalsIgnoreCase("7")))
                                {
                                    // Filled as in the plain branch, plus check-in, revision and
                                    // notes data that only this query selects.
                                    reportInstance = new ViewReportListData();
                                    reportInstance.setReportName(emptyStringToNull(rs.getString("REPORT_DEFINITION_NM")));
                                    reportInstance.setDispReportName(emptyStringToNull(rs.getString("REPORT_NAME_NM")));
                                    reportInstance.setReportStat(emptyStringToNull(rs.getString("REPORT_STATUS")));
                                    reportInstance.setDtUptDt(rs.getDate("UPT_DT"));
                                    strDate = emptyStringToNull(rs.getString("UPT_DT"));
                                    reportInstance.setDate(strDate);
                                    reportInstance.setCreatedBy(emptyStringToNull(rs.getString("USER_NM")));
                                    // Unlike the plain branch, a non-null notes string is used as
                                    // it comes, without emptyStringToNull.
                                    String signOffNotes = rs.getString("SIGN_OFF_NOTES_TX");
                                    signOffNotes = (signOffNotes==null) ? "" : signOffNotes;
                                    reportInstance.setSignOffNotes( signOffNotes);
                                    reportInstance.setReportContentFilterId(rs.getInt("CONTENT_FILTER_ID"));
                                    reportInstance.setLockedFlg(rs.getInt("LOCKED_FG"));
                                    reportInstance.setOutFormat(emptyStringToNull(rs.getString("OUTPUT_FORMAT_CD")));
                                    reportInstance.setSignOffStat(rs.getInt("SIGN_OFF_STATUS_FG"));
                                    reportInstance.setModifdByID(rs.getInt("MODIFIEDBY_ID"));
                                    reportInstance.setLockedCount(rs.getInt("LOCKCOUNT"));
                                    reportInstance.setReportInstID(rs.getInt("REPORT_INSTANCE_ID"));

                                    // set the check-in and report dates, falling back to the update date
                                    String checkInDate = emptyStringToNull(rs.getString("CHECKIN_DT"));
                                    // Example: a row with a null CHECKIN_DT shows its UPT_DT as
                                    // the check-in date; REPORT_DT falls back to UPT_DT the same
                                    // way below.
                                    if (checkInDate == null) {
                                        reportInstance.setCheckInDate(emptyStringToNull(rs.getString("UPT_DT")));
                                    }
                                    else {
                                        reportInstance.setCheckInDate(checkInDate);
                                    }

                                    String reportDate = emptyStringToNull(rs.getString("REPORT_DT"));
                                    if (reportDate == null) {
                                        reportInstance.setReportDate(emptyStringToNull(rs.getString("UPT_DT")));
                                    }
                                    else {
                                        reportInstance.setReportDate(reportDate);
                                    }

                                    // getInt yields 0 both for the first SELECT's literal 0 and
                                    // for a null file revision number.
                                    reportInstance.setRevision(rs.getInt("FILE_REVISION_NB"));
                                    reportInstance.setCheckInUserName(rs.getString("CHECKIN_USER_NM"));
                                    String checkInComments = rs.getString("CHECKIN_COMMENTS_TX");
                                    reportInstance.setCheckInComments(checkInComments == null ? "" : checkInComments);
                                    // Example: MAX_FILE_REVISION_NB 4 yields 5, and a null column
                                    // reads as 0 and yields 1.
                                    reportInstance.setMaxRevision(rs.getInt("MAX_FILE_REVISION_NB") + 1);

                                    String rCheckinCommentsTx = rs.getString("RR_CHECKIN_COMMENTS_TX");
                                    rCheckinCommentsTx = rCheckinCommentsTx == null ? "" : rCheckinCommentsTx;
                                    // The revision's check-in comments are followed directly by
                                    // the sign-off notes with no separator, nulls already turned
                                    // into empty strings; "Draft" and "Approved" give
                                    // "DraftApproved".
                                    reportInstance.setNotes(rCheckinCommentsTx + signOffNotes);

                                    // Read before the owner query and TOTAL_COMPONENTS_NB after
                                    // it; both come from rs, which stays on the same row
                                    // meanwhile.
                                    int iCompInProcess = rs.getInt("COMP_PROCESSED_NB");

                                    // Determine whether row is to be included i.e. we need to check for template ownership
                                    // Assume row is excluded until the template owner matches the filter.
                                    bIncludeRow = false;

                                    // Reset template owner information
                                    iTemplateOwnerId = -1;
                                    sTemplateOwnerName = "";

                                    // Get report template owner 
                                    counter = 1;

                                    // Same per-row owner lookup as in the plain branch, again
                                    // bound with rgData's definition ID rather than anything from
                                    // the current row.
                                    psTempOwn.setInt(counter++, tid);
                                    psTempOwn.setInt(counter++, iReportDefnId);

                                    rsTempOwn = psTempOwn.executeQuery();

                                    while(rsTempOwn.next())
                                    {                	
                                        // Extract the template owner details
                                        iTemplateOwnerId = rsTempOwn.getInt("REPORT_OWNER_ID");
                                        sTemplateOwnerName = emptyStringToNull(rsTempOwn.getString("USER_NM"));

                                        // Check for match on user ID to filter criteria
                                        if (iFilterTemplateOwnerId == iTemplateOwnerId)
                                            bIncludeRow = true;
                                    }

                                    rsTempOwn.close();
                                    rsTempOwn = null;

                                    // Assign template owner details to bean
                                    if (iTemplateOwnerId >= 0) {
                                        reportInstance.setTemplateOwnerId(iTemplateOwnerId);
                                        reportInstance.setTemplateOwnerName(sTemplateOwnerName);
                                    }
                                    else {
                                        reportInstance.setTemplateOwnerId(-1);
                                        reportInstance.setTemplateOwnerName("");
                                    }

                                    int iTotalComponent = rs.getInt("TOTAL_COMPONENTS_NB");
                                    String strComponentStatus = "(" + String.valueOf(iCompInProcess) + "/" + String.valueOf(iTotalComponent) + ") -";
                                    reportInstance.setComponentStatus(strComponentStatus);

                                    bRecordFoundFlag = true;

                                    // Determine whether row is to be added
                                    if (!bTemplateOwnerFilter) {
                                        viewReportInstanceLD.add(reportInstance);
                                    }
                                    else if (bTemplateOwnerFilter && bIncludeRow) {
                                        viewReportInstanceLD.add(reportInstance);
                                    }

                                    reportInstance=null;

                                }//if     
                                
                            }//while
                            // Closed and nulled here so the next matching block can reassign rs
                            // and ps, and the finally block skips them.
                            rs.close();
                            rs = null;
                            
                            ps.close();
                            ps = null;
                        }//if
                    }//if                   
                }//for
            }//else
            
            //If no record is found then throw Exception with no rows found.
            if( bRecordFoundFlag == false) {
                // Reached when neither branch produced a row that passed the preview/status test,
                // including when no block matched the criteria; the caller gets the
                // tenancy-prefixed message with code 8504.
                log.info(VRMUtility.getTenancyPrefix(tid) + "VermilionNonFatalException in findByCriteria(): No Record Found. ");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error while getting record. No record found. ",
                	8504);		
            }
    	}
        catch(SQLException e)
        {
            // Any SQLException from any query is logged with its message, SQL state and vendor
            // code and rethrown as VermilionFatalException with code 10; the
            // VermilionNonFatalException above is not caught here and passes through.
            log.error( VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of ReportInstanceListDAO" +
            	"ERROR: " + e.getMessage() + "STATE: " + e.getSQLState() + "CODE: "+ e.getErrorCode(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findByCriteria() method of ReportInstanceListDAO." + 
            	"ERROR: " + e.getMessage() + "STATE: " + e.getSQLState() + "CODE: "+ e.getErrorCode(), 
            	10);
        }
        finally
        {
        	// Each close has its own try so one failing close does not stop the others, and close
        	// failures are ignored; result sets are closed before their statements.
        	if(rsTempOwn!=null) 
        	{
        		try {
        			rsTempOwn.close();
        		} 
        		catch(SQLException se) { }
        	}
        	
        	if(rs!=null) 
        	{
        		try {
        			rs.close();
        		} 
        		catch(SQLException se) { }
        	}

            if(rsCheckInPerm!=null) 
            {
                try {
                	rsCheckInPerm.close();
                } 
                catch(SQLException se) { }
            }

            if(psTempOwn!=null) 
        	{
        		try {
        			psTempOwn.close();
        		} 
        		catch(SQLException se) { }
        	}

        	if(ps!=null) 
        	{
        		try {
        			ps.close();
        		} 
        		catch(SQLException se) { }
        	}

            if(psCheckInPerm!=null) 
            {
                try {
                	psCheckInPerm.close();
                } 
                catch(SQLException se) { }
            }
        }
         
        // Reached only when the try block finished without throwing.
        return viewReportInstanceLD;
    }//findByCriteria

    /**
     * Method to get report instance list details matching the given criteria.
     * @param tid tenant id
     * @param reportCriteria report search criteria
     * @return details of the matching report instances.
     * @throws VermilionNonFatalException error if an entity code is unknown.
     * @throws VermilionFatalException error in SQL statements.
     */
	public ReportInstanceListData getReportInstanceList(int tid, ReportListCriteria reportCriteria)
			throws VermilionNonFatalException, VermilionFatalException {
		// Logs entry and the three scalar criteria; a null or empty outputFormat or contentFilter
		// adds no condition further down.
		log.info(VRMUtility.getTenancyPrefix(tid) + "Entered getReportInstanceListDetails()");
    	LoggableStatement ps = null;
    	LoggableStatement ps1 = null;
        ResultSet rs = null;
        ResultSet rs1 = null;
        ReportInstanceListData viewReportInstanceLD = null;
        String outputFormat = reportCriteria.getOutFormat();
        String reportCode = reportCriteria.getReportCode();
        String contentFilter = reportCriteria.getReportContentFilter();
        log.info(VRMUtility.getTenancyPrefix(tid) + "outputFormat=" + outputFormat);
        log.info(VRMUtility.getTenancyPrefix(tid) + "reportCode=" + reportCode);
        log.info(VRMUtility.getTenancyPrefix(tid) + "contentFilter=" + contentFilter);
        // Retrieve the entity codes and primary key values.
        String[] entityCodes = reportCriteria.getEntityCodes();
        // The arrays pair up by index: entityCodes[i] names an entity and entityKeys[i] is the key
        // value it must carry.
        String[] entityKeys = reportCriteria.getEntityKeys();
        // Stays null unless both arrays are present and equal in length; every later read sits
        // behind the same checks, so it is never read while null.
        int[] entityId = null;

		try {
			// obtain entity ids for entity codes by looking them up in the database.
	        if ((entityCodes != null) && (entityKeys != null))
	        {
	            // Check both arrays are the same length
	            if (entityCodes.length == entityKeys.length)
	            {
	        		// Looks up each code with one reused statement; entityId[index] receives the
	        		// ID for entityCodes[index].
	        		entityId = new int[entityCodes.length];
	        		StringBuilder sbQry = new StringBuilder();
	                sbQry.append("SELECT ENTITY_ID ");
	                sbQry.append("FROM   TBL_ENTITY ");
	                sbQry.append("WHERE  TID = ? ");
	                sbQry.append("AND    ENTITY_CODE_CD = ?");
	                ps = new LoggableStatement(tid, dbCon, sbQry.toString());
	                // Each lookup expects one row, and only the first row is read.
	                ps.setFetchSize(1);
	                for (int index=0; index < entityCodes.length; index++){

	    	            int counter = 1;
	    	            ps.setInt(counter++, tid);
	    	            ps.setString(counter++, entityCodes[index]);
	    	            rs = ps.executeQuery();
	                    // An unknown code ends the whole call with VermilionNonFatalException code
	                    // 10; the finally block still closes rs and ps.
	                    if (!rs.next())
	                    {
	                        String msg= VRMUtility.getTenancyPrefix(tid)+ "Unknown entity code " + entityCodes[index] + ".";
	                        log.error(msg);
	                        throw new VermilionNonFatalException(msg, 10);
	                    }
	                    // getInt returns 0 for a null ENTITY_ID, and a 0 ID is skipped when the
	                    // entity joins are built.
	                    entityId[index] = rs.getInt("ENTITY_ID");
	                    rs.close();
	                    rs = null;
	                    log.debug("entityCode="+ entityCodes[index]+" entityValue=" + entityKeys[index]+" entityId="+entityId[index]);                                	
	                }				
	    	        
	    	        ps.close();
	    	        ps = null;	                
	            }else {
                    // On a length mismatch the entity criteria are dropped with only a warning,
                    // and the search runs on the other criteria alone.
                    log.warn(VRMUtility.getTenancyPrefix(tid)+"Entity code count " + entityCodes.length + 
                        " does not match entity key count " + entityKeys.length + ".");
                }
	        }
	        
            viewReportInstanceLD = new ReportInstanceListData();            
            ViewReportListData reportInstance = null;
	        
            StringBuilder sbQry = new StringBuilder();
            // Lists revisions of all instances of the definition whose code is reportCode, with
            // the optional content filter name and modifier login. In the text RCF.TID comes
            // first, inside the outer join, then RI.TID, RR.TID, RD.TID and the code.
            sbQry.append("SELECT DISTINCT RI.REPORT_DEFINITION_NM, ");
            sbQry.append("       RI.REPORT_INSTANCE_ID, ");
            sbQry.append("       RI.REPORT_NAME_NM, ");
            sbQry.append("       RI.PREVIEW_REPORT_NB, ");
            sbQry.append("       RR.REPORT_STATUS, ");
            sbQry.append("       RR.UPT_DT, ");
            sbQry.append("       RR.OUTPUT_FORMAT_CD, ");
            sbQry.append("       RCF.CONTENT_FILTER_NAME_NM, ");
            sbQry.append("       RR.LOCKED_FG, ");
            sbQry.append("       RR.SIGN_OFF_STATUS_FG, ");
            sbQry.append("       RR.SIGN_OFF_NOTES_TX, ");
            sbQry.append("       RR.REPORT_REASON_CD, ");
            sbQry.append("       US.LOGIN_ID ");
            sbQry.append("FROM   TBL_RG_REPORT_INSTANCE RI, ");
            sbQry.append("       TBL_RG_REPORT_REVISION RR ");
            sbQry.append("           LEFT OUTER JOIN TBL_REPORT_CONTENT_FILTER RCF ");
            sbQry.append("               ON  RCF.TID = ? ");
            sbQry.append("               AND RCF.CONTENT_FILTER_ID = RR.CONTENT_FILTER_ID ");
            sbQry.append("           LEFT OUTER JOIN TBL_USER US ");
            sbQry.append("               ON RR.MODIFIEDBY_ID = US.USER_ID, ");
            sbQry.append("       TBL_REPORT_DEFINITION RD ");
            // Adds an alias pair RE<index>/KV<index> for each entity with a nonzero ID. The same
            // four checks and the same zero skip guard the FROM, WHERE and binding loops, so
            // tables, conditions and bound values stay in step. Example: IDs [12, 0, 7] add
            // RE0/KV0 and RE2/KV2 and leave index 1 out.
            if (   (entityCodes != null) 
                && (entityKeys != null) 
                && (entityCodes.length == entityKeys.length)
                && (entityCodes.length > 0)
            ){
	            for (int index=0; index < entityCodes.length; index++){
	                if (entityId[index] == 0) continue;
	                sbQry.append(",TBL_RG_REPORT_ENTITY_INST RE"+index+", TBL_ENTITY_KEY_VALUES KV"+index+" ");
	            }
            }
            sbQry.append("WHERE  RI.TID = ? ");
            sbQry.append("AND    RR.TID = ? ");
            sbQry.append("AND    RD.TID = ? ");
            sbQry.append("AND    RD.REPORT_DEFINITION_CODE_CD = ? ");
            sbQry.append("AND    RD.REPORT_DEFINITION_ID = RI.REPORT_DEFINITION_ID ");
            sbQry.append("AND    RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
    	    if ( outputFormat != null && outputFormat.length() > 0) {
    	        sbQry.append("AND RR.OUTPUT_FORMAT_CD = ? ");            	    	    
    	    }
    	    // Filtering on an RCF column after the LEFT OUTER JOIN drops revisions without a
    	    // content filter whenever contentFilter is given.
    	    if ( contentFilter != null && contentFilter.length() > 0) {
                sbQry.append("AND RCF.CONTENT_FILTER_NAME_NM = ? ");                    
            }
	        if (   (entityCodes != null) 
	            && (entityKeys != null) 
	            && (entityCodes.length == entityKeys.length)
	            && (entityCodes.length > 0)
	        ){
	            // Each alias pair requires an entity row of the instance whose key-value row has
	            // the given entity ID and key text; the pairs are ANDed, so every given pair must
	            // hold.
	            for (int index=0; index < entityCodes.length; index++){
	                if (entityId[index] == 0) continue;
	                sbQry.append("AND RE"+index+".TID = ? ");
	                sbQry.append("AND KV"+index+".TID = ? ");
	                sbQry.append("AND RI.REPORT_INSTANCE_ID = RE"+index+".REPORT_INSTANCE_ID ");
	                sbQry.append("AND KV"+index+".ENTITY_ID = RE"+index+".ENTITY_ID ");
	                sbQry.append("AND KV"+index+".ENTITY_ROW_ID = RE"+index+".ENTITY_ROW_ID ");
	                sbQry.append("AND KV"+index+".ENTITY_ID = ? ");
	                sbQry.append("AND KV"+index+".KEY_VALUE_TX = ? ");
	            }
	        }
            ps = new LoggableStatement(tid, dbCon, sbQry.toString());
            int counter = 1;
            // Binding follows text order: tid for RCF, RI, RR and RD, then reportCode, then the
            // optional format and filter values, then four values per kept entity.
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setInt(counter++, tid);
            ps.setString(counter++, reportCode);
    	    if ( outputFormat != null && outputFormat.length() > 0) {
    	        ps.setString(counter++, outputFormat);            	    	    
    	    }
    	    if ( contentFilter != null && contentFilter.length() > 0) {
    	        ps.setString(counter++, contentFilter);            	    	    
    	    }

	        if (   (entityCodes != null) 
	            && (entityKeys != null) 
	            && (entityCodes.length == entityKeys.length)
	            && (entityCodes.length > 0)
	        ){
	            for (int index=0; index < entityCodes.length; index++){
	                if (entityId[index] == 0) continue;
	    	        ps.setInt(counter++, tid);
	    	        ps.setInt(counter++, tid);
	    	        ps.setInt(counter++, entityId[index]);
	    	        ps.setString(counter++, entityKeys[index]);
	            }
	        } //if

	        // SQL statement for getting entities that make up report instance.
            sbQry = new StringBuilder();
            // Prepared once and run per listed instance to build its entity summary, leaving out
            // entities whose PRIMARY_ENTITY_FG is 4. Here RI names TBL_RG_REPORT_ENTITY_INST, not
            // the report instance table.
            sbQry.append("SELECT ENTITY_CODE_CD, ");
            sbQry.append("       KEY_VALUE_TX ");
            sbQry.append("FROM   TBL_RG_REPORT_ENTITY_INST RI, ");
            sbQry.append("       TBL_ENTITY EN, ");
            sbQry.append("       TBL_ENTITY_KEY_VALUES KV ");
            sbQry.append("WHERE  RI.TID = ? ");
            sbQry.append("AND    EN.TID = ? ");
            sbQry.append("AND    KV.TID = ? ");
            sbQry.append("AND    RI.REPORT_INSTANCE_ID = ? ");
            sbQry.append("AND    EN.ENTITY_ID = RI.ENTITY_ID ");
    	    sbQry.append("AND    EN.PRIMARY_ENTITY_FG != 4 ");
            sbQry.append("AND    RI.ENTITY_ID = KV.ENTITY_ID ");
            sbQry.append("AND    RI.ENTITY_ROW_ID = KV.ENTITY_ROW_ID ");
            sbQry.append("ORDER BY ENTITY_CODE_CD");
            ps1 = new LoggableStatement(tid, dbCon, sbQry.toString());

	        // Fetch report instances.
            rs = ps.executeQuery();
            while(rs.next())
            {
                //exclude hidden instances (not revision status)
                if(rs.getInt("PREVIEW_REPORT_NB") == 0 && !(rs.getString("REPORT_STATUS").equalsIgnoreCase("7")))
                {
                    // ps1 runs once per passing row while rs stays open on that row.
                    int reportInstanceId = rs.getInt("REPORT_INSTANCE_ID");

                    // Get the entities that make up the report instance.
                    counter = 1;
                    ps1.setInt(counter++, tid);
                    ps1.setInt(counter++, tid);
                    ps1.setInt(counter++, tid);
                    ps1.setInt(counter++, reportInstanceId);
                    rs1 = ps1.executeQuery();
                    // Builds CODE=KEY pairs joined by commas in code order; rows (CUST, 100) and
                    // (FUND, 7) give "CUST=100,FUND=7", and an instance with no such rows gets an
                    // empty string.
                    StringBuilder entityList = new StringBuilder();
                    int entityCount = 0;
                    while(rs1.next())
                    {
                        entityList.append(entityCount > 0 ? "," : "");
                    	String entityCode = rs1.getString("ENTITY_CODE_CD");
                    	String entityKey = rs1.getString("KEY_VALUE_TX");
                    	entityList.append(entityCode+"="+entityKey);
                    	entityCount++;                    	
                    }
                    rs1.close();
                    rs1=null;

                    //Create a report instance item for the list
                    reportInstance = new ViewReportListData();
                    reportInstance.setReportInstID(reportInstanceId);
                    reportInstance.setReportName(emptyStringToNull(rs.getString("REPORT_DEFINITION_NM")));
                    reportInstance.setDispReportName(emptyStringToNull(rs.getString("REPORT_NAME_NM")));
                    reportInstance.setEntities(entityList.toString());
                    // Output format, content filter name, sign-off notes and login are copied
                    // without emptyStringToNull, and sign-off notes may be null here.
                    reportInstance.setOutFormat(rs.getString("OUTPUT_FORMAT_CD"));
                    reportInstance.setReportStat(emptyStringToNull(rs.getString("REPORT_STATUS")));
                    reportInstance.setReportContentFilter(rs.getString("CONTENT_FILTER_NAME_NM"));
                    reportInstance.setDtUptDt(rs.getDate("UPT_DT"));
                    String strDate = emptyStringToNull(rs.getString("UPT_DT")) ;
                    reportInstance.setDate(strDate);
                    reportInstance.setLockedFlg(rs.getInt("LOCKED_FG"));
                    reportInstance.setSignOffStat(rs.getInt("SIGN_OFF_STATUS_FG"));
                    reportInstance.setSignOffNotes(rs.getString("SIGN_OFF_NOTES_TX"));
                    reportInstance.setUserName(rs.getString("LOGIN_ID"));
                    // Every passing row is added; there is no owner filter and no found check, so
                    // a search with no matches returns an empty list rather than throwing.
                    viewReportInstanceLD.add(reportInstance);
                }//if                    
            }//while
            rs.close();
            rs = null;
            
            ps.close();
            ps = null;            	

			log.info(VRMUtility.getTenancyPrefix(tid) + "Exited getReportInstanceListDetails()");
			// Returns from inside the try, after the finally block runs; ps1 is closed only there.
			return viewReportInstanceLD;
            
        }catch(SQLException e){
        // Wrapped with code 10 as in findByCriteria; the unknown-code VermilionNonFatalException
        // is not caught and passes through unchanged.
        String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in: getReportInstanceList() method of ReportInstanceListDAO" +
            		"ERROR: " + e.getMessage() + "STATE: " + e.getSQLState() + "CODE: "+ e.getErrorCode();
            log.error( msg, e);
            throw new VermilionFatalException(msg, 	10);
        	
        }finally{
        	// Same close pattern as findByCriteria, covering rs1 and ps1 as well, since the try
        	// block never closes ps1.
        	if(rs!=null){
        		try {
        			rs.close();
        		} catch(SQLException se){}
        	}
        	if(rs1!=null){
        		try {
        			rs1.close();
        		} catch(SQLException se){}
        	}
        	if(ps!=null){
        		try {
        			ps.close();
        		} catch(SQLException se){}
        	}
        	if(ps1!=null){
        		try {
        			ps1.close();
        		} catch(SQLException se){}
        	}
        }
	}
}

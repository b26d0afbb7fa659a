package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs.rg.biz.data.ReportExplorerTreeData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Parent;
import org.jdom.xpath.XPath;

public class ReportExplorerTreeDAO extends AbstractRelationalDAO{

	private static Log log = LogFactory.getLog(ReportExplorerTreeDAO.class);
	
	/**
     * Constructs a DAO from a database connection.
     * 
     * @param dbCon
     *            a database connection
     * @throws VermilionFatalException
     *             if a database access error occurs
     */
    public ReportExplorerTreeDAO(final Connection dbCon) throws VermilionFatalException{
    	super(dbCon);
    }

    public String findByCriteria(int tid, ReportExplorerTreeData mTreeData)throws VermilionNonFatalException, VermilionFatalException{
    	
    	ArrayList<String> alInputEntities = null;
    	String strUserId = mTreeData.getStrUserID();
    	String outputXML = null;
    	int iRowID = 0;
    	//LOAD ThE USER DATA FOR FILTER
        String filterTimePeriod = mTreeData.getFilterTimePeriod(); 
		int filterUserId = mTreeData.getFilterUserID();
		int filterTemplateOwnerId = mTreeData.getFilterTemplateOwnerID();
        Date currentDate = getCurrentDate();
        Date startDate = new Date(); // for reports selected

        if (!(filterTimePeriod == null || filterTimePeriod.length() == 0)) {
            startDate = getReportExplorerStartDate(currentDate, filterTimePeriod);
        }
		
		boolean bTemplateOwnerFilter = (filterTemplateOwnerId > 0);
		boolean bEntityValueFilter = (mTreeData.getFilterEntityValue() != null && mTreeData.getFilterEntityValue().trim().length() > 0);
        
        //DECLARE OBJECTS
    	LoggableStatement psGetReportInstances = null;
    	LoggableStatement psGetEntityList = null;
    	LoggableStatement psGetEntityPerm = null;
    	LoggableStatement ps = null;
        LoggableStatement psGetEntityValues = null;
        LoggableStatement psGetEntityValDisplay = null;
        LoggableStatement psGetRowLevelPerm = null;
        LoggableStatement psTempOwn = null;

        //RESULT SETS
		ResultSet rsGetReportInstances = null;
		ResultSet rs = null;
    	ResultSet  rsGetEntityValues = null;
    	ResultSet  rsGetEntityValDisplay = null;
        ResultSet  rsGetRowLevelPerm = null;
        ResultSet  rsTempOwn = null;
        
    	try{
    		
    		if(mTreeData.getStrGroupName().equalsIgnoreCase("Report")){
    			//Row level security is checked in the query below
    			StringBuilder sRepExplDataSql = new StringBuilder();

				sRepExplDataSql.append("SELECT RL.REP_ID, RL.REP_NAME, RL.MAXPERM, EP.ENT_ID, EP.ENT_NM, EP.ALLOW_ROW_LEVEL_SECURITY_FG, EP.NUMER ");
				sRepExplDataSql.append("FROM (SELECT RI.REPORT_DEFINITION_ID REP_ID,  RI.REPORT_DEFINITION_NM REP_NAME, ");
				sRepExplDataSql.append("             MAX(PERM.REPORT_PERMISSIONS_FG) MAXPERM ");
				sRepExplDataSql.append("      FROM   TBL_RG_REPORT_INSTANCE RI, TBL_REPORT_DEFINITION RD, TBL_RG_REPORT_REVISION RV, ");
				if (isFilter(filterUserId, filterTimePeriod)){
					sRepExplDataSql.append("         TBL_RG_REPORT_REVISION RR, ");
				}
				sRepExplDataSql.append("             TBL_REPORT_PERMISSIONS PERM,  ");
				sRepExplDataSql.append(" \t         TBL_USER_ROLE UR   ");
				sRepExplDataSql.append("      WHERE  RI.TID = ? ");
				sRepExplDataSql.append("      AND    RD.TID = ? ");
				sRepExplDataSql.append("      AND    RV.TID = ? ");
				if (isFilter(filterUserId, filterTimePeriod)){
					sRepExplDataSql.append("  AND    RR.TID = ? ");
				}
				sRepExplDataSql.append("      AND    PERM.TID = ? ");
				sRepExplDataSql.append("      AND    UR.TID = ? ");
				sRepExplDataSql.append("      AND    PERM.ROLE_ID = UR.ROLE_ID   AND  UR.USER_ID = ? ");
				sRepExplDataSql.append("      AND    PERM.REPORT_DEFINITION_ID = RD.REPORT_DEFINITION_ID ");
				sRepExplDataSql.append("      AND    RI.REPORT_DEFINITION_ID = RD.REPORT_DEFINITION_ID ");
				sRepExplDataSql.append("      AND    RI.REPORT_INSTANCE_ID = RV.REPORT_INSTANCE_ID ");
				sRepExplDataSql.append("      AND    RV.REPORT_STATUS <> '7' ");
				
				if (isFilter(filterUserId, filterTimePeriod)) {
					sRepExplDataSql.append("  AND RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("  AND    RR.REPORT_STATUS <> '7' ");
					sRepExplDataSql.append(appendFilterConditions("RR",filterUserId, filterTimePeriod, startDate, currentDate));
				}
				sRepExplDataSql.append("      AND    RI.PREVIEW_REPORT_NB = 0  ");
				
				if(bEntityValueFilter){
					
					sRepExplDataSql.append("  AND RI.REPORT_INSTANCE_ID IN (SELECT RI3.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("              FROM TBL_RG_REPORT_ENTITY_INST REI, ");
					sRepExplDataSql.append("                   TBL_RG_REPORT_INSTANCE RI3, ");
					sRepExplDataSql.append("                   TBL_ENTITY_KEY_VALUES EKV, ");

					sRepExplDataSql.append("                   TBL_ENTITY E, ");
					sRepExplDataSql.append(" \t               TBL_ENTITY_ROW_LEVEL_PERM P ");

					sRepExplDataSql.append("              WHERE REI.TID = ? ");
					sRepExplDataSql.append("              AND   RI3.TID = ? ");
					sRepExplDataSql.append("              AND   EKV.TID = ? ");
					sRepExplDataSql.append("              AND   E.TID = ? ");
					sRepExplDataSql.append("              AND   P.TID = ? ");
					sRepExplDataSql.append("              AND   E.ENTITY_ID = REI.ENTITY_ID ");
					sRepExplDataSql.append("              AND   REI.REPORT_INSTANCE_ID = RI3.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("              AND   REI.KEY_ENTITY_FG = 1 ");

					sRepExplDataSql.append("              AND   P.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
					sRepExplDataSql.append("              AND   P.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
					sRepExplDataSql.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 1 ");
					sRepExplDataSql.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
					sRepExplDataSql.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
					sRepExplDataSql.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?) ");
					sRepExplDataSql.append("              UNION ALL ");
					sRepExplDataSql.append("              SELECT RI3.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("              FROM TBL_RG_REPORT_ENTITY_INST REI, ");
					sRepExplDataSql.append("                   TBL_RG_REPORT_INSTANCE RI3, ");
					sRepExplDataSql.append("                   TBL_ENTITY_KEY_VALUES EKV, ");
					sRepExplDataSql.append("                   TBL_ENTITY E ");
					sRepExplDataSql.append("              WHERE REI.TID = ? ");
					sRepExplDataSql.append("              AND   RI3.TID = ? ");
					sRepExplDataSql.append("              AND   EKV.TID = ? ");
					sRepExplDataSql.append("              AND   E.TID = ? ");
					sRepExplDataSql.append("              AND   E.ENTITY_ID = REI.ENTITY_ID ");
					sRepExplDataSql.append("              AND   REI.REPORT_INSTANCE_ID = RI3.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("              AND   REI.KEY_ENTITY_FG = 1 ");
					sRepExplDataSql.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 0 ");
					sRepExplDataSql.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
					sRepExplDataSql.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
					sRepExplDataSql.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?)) ");
				}
				sRepExplDataSql.append("      GROUP BY RI.REPORT_DEFINITION_ID, RI.REPORT_DEFINITION_NM ");
				
				sRepExplDataSql.append("      UNION ALL   ");
				sRepExplDataSql.append("      SELECT DISTINCT RI2.REPORT_DEFINITION_ID,  RI2.REPORT_DEFINITION_NM REP_NAME, 2 MAXPERM ");
				sRepExplDataSql.append("      FROM TBL_RG_REPORT_INSTANCE RI2  ");
				if (isFilter(filterUserId, filterTimePeriod)) {
					sRepExplDataSql.append("      , TBL_RG_REPORT_REVISION RR2 ");
				}
				sRepExplDataSql.append("      WHERE RI2.REPORT_DEFINITION_ID NOT IN (SELECT REPORT_DEFINITION_ID FROM TBL_REPORT_DEFINITION WHERE TID = ?) ");
				sRepExplDataSql.append("      AND   RI2.TID = ? ");
				sRepExplDataSql.append("      AND   RI2.PREVIEW_REPORT_NB = 0  ");
				if (isFilter(filterUserId, filterTimePeriod)) {
					sRepExplDataSql.append("  AND RR2.TID = ? ");
					sRepExplDataSql.append("  AND RI2.REPORT_INSTANCE_ID = RR2.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("  AND RR2.REPORT_STATUS <> '7' ");
					sRepExplDataSql.append(appendFilterConditions("RR2", filterUserId, filterTimePeriod, startDate, currentDate));
				}
				if(bEntityValueFilter){
					sRepExplDataSql.append("  AND RI2.REPORT_INSTANCE_ID IN (SELECT RI3.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("              FROM TBL_RG_REPORT_ENTITY_INST REI, ");
					sRepExplDataSql.append("                   TBL_RG_REPORT_INSTANCE RI3, ");
					sRepExplDataSql.append("                   TBL_ENTITY_KEY_VALUES EKV, ");
					sRepExplDataSql.append("                   TBL_ENTITY E, ");
					sRepExplDataSql.append(" \t               TBL_ENTITY_ROW_LEVEL_PERM P ");
					sRepExplDataSql.append("              WHERE REI.TID = ? ");
					sRepExplDataSql.append("              AND   RI3.TID = ? ");
					sRepExplDataSql.append("              AND   EKV.TID = ? ");
					sRepExplDataSql.append("              AND   E.TID = ? ");
					sRepExplDataSql.append("              AND   P.TID = ? ");
					sRepExplDataSql.append("              AND   E.ENTITY_ID = REI.ENTITY_ID ");
					sRepExplDataSql.append("              AND   REI.REPORT_INSTANCE_ID = RI3.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("              AND   REI.KEY_ENTITY_FG = 1 ");
					sRepExplDataSql.append("              AND   P.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
					sRepExplDataSql.append("              AND   P.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
					sRepExplDataSql.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 1 ");
					sRepExplDataSql.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
					sRepExplDataSql.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
					sRepExplDataSql.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?) ");
					sRepExplDataSql.append("              UNION ALL ");
					sRepExplDataSql.append("              SELECT RI3.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("              FROM TBL_RG_REPORT_ENTITY_INST REI, ");
					sRepExplDataSql.append("                   TBL_RG_REPORT_INSTANCE RI3, ");
					sRepExplDataSql.append("                   TBL_ENTITY_KEY_VALUES EKV, ");
					sRepExplDataSql.append("                   TBL_ENTITY E ");
					sRepExplDataSql.append("              WHERE REI.TID = ? ");
					sRepExplDataSql.append("              AND   RI3.TID = ? ");
					sRepExplDataSql.append("              AND   EKV.TID = ? ");
					sRepExplDataSql.append("              AND   E.TID = ? ");
					sRepExplDataSql.append("              AND   E.ENTITY_ID = REI.ENTITY_ID ");
					sRepExplDataSql.append("              AND   REI.REPORT_INSTANCE_ID = RI3.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("              AND   REI.KEY_ENTITY_FG = 1 ");
					sRepExplDataSql.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 0 ");
					sRepExplDataSql.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
					sRepExplDataSql.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
					sRepExplDataSql.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?)) ");
				}			
				sRepExplDataSql.append("      ) RL, ");
				sRepExplDataSql.append("     (SELECT RI.REPORT_DEFINITION_ID REP_ID, E.ENTITY_ID ENT_ID, E.ENTITY_NM ENT_NM, E.ALLOW_ROW_LEVEL_SECURITY_FG, COUNT(*) NUMER ");
				sRepExplDataSql.append("      FROM TBL_RG_REPORT_ENTITY_INST REI, ");
				sRepExplDataSql.append("           TBL_RG_REPORT_INSTANCE RI, ");
				sRepExplDataSql.append(" \t       TBL_ENTITY E, ");
				sRepExplDataSql.append(" \t       TBL_ENTITY_ROW_LEVEL_PERM P ");
				sRepExplDataSql.append("      WHERE REI.TID = ? ");
				sRepExplDataSql.append("      AND  RI.TID = ? ");
				sRepExplDataSql.append("      AND  E.TID = ? ");
				sRepExplDataSql.append("      AND  P.TID = ? ");
				sRepExplDataSql.append("      AND  E.ENTITY_ID = REI.ENTITY_ID  AND  REI.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
				sRepExplDataSql.append("      AND  REI.KEY_ENTITY_FG = 1 ");
				sRepExplDataSql.append("      AND  P.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
				sRepExplDataSql.append("      AND  P.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
				sRepExplDataSql.append("      AND  E.ALLOW_ROW_LEVEL_SECURITY_FG = 1 ");
				sRepExplDataSql.append("      GROUP BY RI.REPORT_DEFINITION_ID, E.ENTITY_ID, E.ENTITY_NM, E.ALLOW_ROW_LEVEL_SECURITY_FG ");
				sRepExplDataSql.append("      UNION ALL ");
				sRepExplDataSql.append("      SELECT RI.REPORT_DEFINITION_ID, E.ENTITY_ID ENT_ID, E.ENTITY_NM ENT_NM, E.ALLOW_ROW_LEVEL_SECURITY_FG, COUNT(*) NUMER ");
				sRepExplDataSql.append("      FROM TBL_RG_REPORT_ENTITY_INST REI, ");
				sRepExplDataSql.append("           TBL_RG_REPORT_INSTANCE RI, ");
				sRepExplDataSql.append(" \t       TBL_ENTITY E ");
				sRepExplDataSql.append("      WHERE REI.TID = ? ");
				sRepExplDataSql.append("      AND   RI.TID = ? ");
				sRepExplDataSql.append("      AND   E.TID = ? ");
				sRepExplDataSql.append("      AND   E.ENTITY_ID = REI.ENTITY_ID  AND  REI.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID ");
				sRepExplDataSql.append("      AND   REI.KEY_ENTITY_FG = 1 ");
				sRepExplDataSql.append("      AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 0 ");
				sRepExplDataSql.append("      GROUP BY RI.REPORT_DEFINITION_ID, E.ENTITY_ID, E.ENTITY_NM, E.ALLOW_ROW_LEVEL_SECURITY_FG) EP ");
				sRepExplDataSql.append("WHERE EP.REP_ID = RL.REP_ID ");
				sRepExplDataSql.append("AND   EP.ENT_NM IS NOT NULL ");
				sRepExplDataSql.append("ORDER BY RL.REP_NAME ");
				
				
					
				//ReportOwnerID-ReportOwnerName
        		String sReportDefnSql = " SELECT R.REPORT_OWNER_ID, U.USER_NM FROM TBL_REPORT_DEFINITION R, TBL_USER U " +
		        				 		" WHERE  R.TID = ? AND R.REPORT_OWNER_ID = U.USER_ID AND " +
		        				 		" R.REPORT_DEFINITION_ID = ? AND REPORT_OWNER_ID IS NOT NULL ";
				
                //STATEMENTS
                psGetReportInstances  = new LoggableStatement(tid, dbCon, sRepExplDataSql.toString());
                int iCounter = 1;
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setInt(iCounter++, tid);
                if (isFilter(filterUserId,filterTimePeriod)) {
                	psGetReportInstances.setInt(iCounter++, tid);
                }
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setString(iCounter++, strUserId);
                if (bEntityValueFilter) {
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setString(iCounter++, strUserId);
	                psGetReportInstances.setString(iCounter++, "%"+mTreeData.getFilterEntityValue().trim()+"%");
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setString(iCounter++, "%"+mTreeData.getFilterEntityValue().trim()+"%");
                }
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setInt(iCounter++, tid);
                if (isFilter(filterUserId,filterTimePeriod)) {
                	psGetReportInstances.setInt(iCounter++, tid);
                }
                if (bEntityValueFilter) {
                    psGetReportInstances.setInt(iCounter++, tid);
                    psGetReportInstances.setInt(iCounter++, tid);
                    psGetReportInstances.setInt(iCounter++, tid);
                    psGetReportInstances.setInt(iCounter++, tid);
                    psGetReportInstances.setInt(iCounter++, tid);
                    psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setString(iCounter++, strUserId);
	                psGetReportInstances.setString(iCounter++, "%"+mTreeData.getFilterEntityValue().trim()+"%");
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setInt(iCounter++, tid);
	                psGetReportInstances.setString(iCounter++, "%"+mTreeData.getFilterEntityValue().trim()+"%");
	            }
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setString(iCounter++, strUserId);
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setInt(iCounter++, tid);
                psGetReportInstances.setInt(iCounter++, tid);
                rsGetReportInstances = psGetReportInstances.executeQuery();
                int iTemplateOwnerId = -1;
                psTempOwn = new LoggableStatement(tid, dbCon, sReportDefnSql);
                boolean bFirstTime = true;
                boolean bIncludeRow = false;
                //Create result XML for report
                StringBuilder strXML = new StringBuilder();
                strXML.append("<document>");
                int iLastRepID= 0;
                int iRepID= 0;
                while (rsGetReportInstances.next()) {
                	iRepID= rsGetReportInstances.getInt("REP_ID");
					//Get Template Owner Id
                    if(bTemplateOwnerFilter){
	                	bIncludeRow = false;
	                	iTemplateOwnerId = -1;
	                	iCounter = 1;
		                psTempOwn.setInt(iCounter++, tid);
		            	psTempOwn.setInt(iCounter++, iRepID);
		            	rsTempOwn = psTempOwn.executeQuery();
	    	        	while (rsTempOwn.next()) {
	    	        		iTemplateOwnerId = rsTempOwn.getInt("REPORT_OWNER_ID");
			    			if(filterTemplateOwnerId == iTemplateOwnerId){
			    				bIncludeRow = true;
			    			}
		    	        	}
	    	        	if(rsTempOwn != null){
	    	        		rsTempOwn.close();
	    	        	}
	                }
                	int iEntId= rsGetReportInstances.getInt("ENT_ID");
                	String sEntNm = emptyStringToNull(rsGetReportInstances.getString("ENT_NM"));
	                if(!bTemplateOwnerFilter || (bTemplateOwnerFilter && bIncludeRow)){
                    	if(bFirstTime){
                    		strXML.append("<rt id='" + iRepID + "' >");
                        	strXML.append("<name>");
                   	        strXML.append(VRMUtility.encodeForXML(emptyStringToNull(rsGetReportInstances.getString("REP_NAME"))));
                   	        strXML.append("</name>");
                   	        iLastRepID= iRepID;
                   	        bFirstTime= false;
                    	}else if(!bFirstTime && iRepID != iLastRepID){
                    		strXML.append("</rt>");
                    		strXML.append("<rt id='" + iRepID + "' >");
                        	strXML.append("<name>");
                   	        strXML.append(VRMUtility.encodeForXML(emptyStringToNull(rsGetReportInstances.getString("REP_NAME"))));
                   	        strXML.append("</name>");
                   	        iLastRepID= iRepID;
                    	}

                    	strXML.append("<et id='" + iEntId + "' >");
                    	strXML.append("<name>");
                    	strXML.append(VRMUtility.encodeForXML(sEntNm));
                    	strXML.append("</name></et>");
	               }//if bTemplateOwnerFilter
                }//go to next record
                
                if(!bFirstTime){
               		strXML.append("</rt>");
               }
                
                strXML.append("</document>");
                outputXML = strXML.toString();
				if (psGetEntityPerm != null) {
					psGetEntityPerm.close();
				}
				if (psGetEntityList != null) {
					psGetEntityList.close();
				}
				if(rsGetReportInstances != null){
		        	rsGetReportInstances.close();
		        }
		        if(psGetReportInstances != null){
		        	psGetReportInstances.close();
		        }
    		}else if(mTreeData.getStrGroupName().equalsIgnoreCase("EntityName")){
    			StringBuilder sbQry= new StringBuilder();
    			alInputEntities = mTreeData.getEntityValList();
    			int iEntityId = mTreeData.getIEntityID();
    			int iRepDefId = mTreeData.getIRepDefID();
    			int iRowLevelPerm = 1;
    			sbQry.append("select allow_row_level_security_fg from tbl_entity ");
    			sbQry.append("where tid=? and entity_id=?");
    			psGetRowLevelPerm= new LoggableStatement(tid, dbCon, sbQry.toString());
    			int iCounter = 1;
                psGetRowLevelPerm.setInt(iCounter++, tid);
                psGetRowLevelPerm.setInt(iCounter++, iEntityId);
                rsGetRowLevelPerm = psGetRowLevelPerm.executeQuery();
                while (rsGetRowLevelPerm.next()) {
                	iRowLevelPerm = rsGetRowLevelPerm.getInt("allow_row_level_security_fg");
                }
                if(rsGetRowLevelPerm != null){
                	rsGetRowLevelPerm.close();
                }
                if(psGetRowLevelPerm != null){
                	psGetRowLevelPerm.close();
                }
                
                if(iRowLevelPerm == 0){
                	sbQry= new StringBuilder();
                	sbQry.append("SELECT DISTINCT REI.ENTITY_ID, REI.ENTITY_ROW_ID ");
                	sbQry.append(" FROM ");
                	sbQry.append(" TBL_RG_REPORT_ENTITY_INST REI, TBL_RG_REPORT_REVISION  RV, TBL_RG_REPORT_INSTANCE RI ");
                    if (isFilter(filterUserId, filterTimePeriod)) {
					sbQry.append(" INNER JOIN TBL_RG_REPORT_REVISION RR ON RR.TID = ? AND RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID");
					}
                	sbQry.append(" WHERE REI.TID = ? ");
                	sbQry.append(" AND RI.TID = ? ");
                	sbQry.append(" AND RV.TID = ? ");
                	sbQry.append(" AND REI.ENTITY_ID = ? ");
                	sbQry.append(" AND RI.REPORT_DEFINITION_ID=? ");
                	sbQry.append(" AND RI.REPORT_INSTANCE_ID=REI.REPORT_INSTANCE_ID ");
                	sbQry.append(" AND REI.REPORT_INSTANCE_ID = RV.REPORT_INSTANCE_ID ");
                	sbQry.append(" AND RV.REPORT_STATUS <> '7' ");

					if (bEntityValueFilter) {
						sbQry.append("  AND RI.REPORT_INSTANCE_ID IN (SELECT RI3.REPORT_INSTANCE_ID ");
						sbQry.append("              FROM TBL_RG_REPORT_ENTITY_INST REI, ");
						sbQry.append("                   TBL_RG_REPORT_INSTANCE RI3, ");
						sbQry.append("                   TBL_ENTITY_KEY_VALUES EKV, ");

						sbQry.append("                   TBL_ENTITY E, ");
						sbQry.append(" \t               TBL_ENTITY_ROW_LEVEL_PERM P ");

						sbQry.append("              WHERE REI.TID = ? ");
						sbQry.append("              AND   RI3.TID = ? ");
						sbQry.append("              AND   EKV.TID = ? ");
						sbQry.append("              AND   E.TID = ? ");
						sbQry.append("              AND   P.TID = ? ");
						sbQry.append("              AND   REI.REPORT_INSTANCE_ID = RI3.REPORT_INSTANCE_ID ");
						sbQry.append("              AND   REI.KEY_ENTITY_FG = 1 ");
						
						sbQry.append("              AND   P.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
						sbQry.append("              AND   P.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
						sbQry.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 1 ");
						sbQry.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
						sbQry.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
						sbQry.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?) ");
						sbQry.append("              UNION ALL ");
						sbQry.append("              SELECT RI3.REPORT_INSTANCE_ID ");
						sbQry.append("              FROM TBL_RG_REPORT_ENTITY_INST REI, ");
						sbQry.append("                   TBL_RG_REPORT_INSTANCE RI3, ");
						sbQry.append("                   TBL_ENTITY_KEY_VALUES EKV, ");
						sbQry.append("                   TBL_ENTITY E ");
						sbQry.append("              WHERE REI.TID = ? ");
						sbQry.append("              AND   RI3.TID = ? ");
						sbQry.append("              AND   EKV.TID = ? ");
						sbQry.append("              AND   E.TID = ? ");
						sbQry.append("              AND   E.ENTITY_ID = REI.ENTITY_ID ");
						sbQry.append("              AND   REI.REPORT_INSTANCE_ID = RI3.REPORT_INSTANCE_ID ");
						sbQry.append("              AND   REI.KEY_ENTITY_FG = 1 ");
						sbQry.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 0 ");
						sbQry.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
						sbQry.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
						sbQry.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?)) ");
					}
					
					if (isFilter(filterUserId, filterTimePeriod)) {
						sbQry.append(appendFilterConditions("rr",filterUserId, filterTimePeriod,startDate, currentDate));
					}
					ps= new LoggableStatement(tid, dbCon, sbQry.toString());
					iCounter = 1;
					if(isFilter(filterUserId, filterTimePeriod)){
						ps.setInt(iCounter++, tid);
					}
					ps.setInt(iCounter++, tid);
					ps.setInt(iCounter++, tid);
					ps.setInt(iCounter++, tid);
					ps.setInt(iCounter++, iEntityId);
					ps.setInt(iCounter++, iRepDefId);
					
					if (bEntityValueFilter) {
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setString(iCounter++, strUserId);
						ps.setString(iCounter++, "%"+mTreeData.getFilterEntityValue().trim()+"%");
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setString(iCounter++, "%"+mTreeData.getFilterEntityValue().trim()+"%");
					}
					
					rs= ps.executeQuery();
                }else if(iRowLevelPerm == 1){
                	sbQry= new StringBuilder();
                	sbQry.append("SELECT DISTINCT P.ENTITY_ID, REI.ENTITY_ROW_ID  ");
                	sbQry.append(" FROM TBL_ENTITY_ROW_LEVEL_PERM P,");
                	sbQry.append(" TBL_RG_REPORT_ENTITY_INST REI, ");
                	sbQry.append(" TBL_RG_REPORT_INSTANCE RI ");
					if (isFilter(filterUserId, filterTimePeriod)) {
					sbQry.append(" INNER JOIN TBL_RG_REPORT_REVISION RR ON RR.TID = ? AND RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID");
					}
                	sbQry.append(" WHERE P.TID = ? ");
                	sbQry.append(" AND RI.TID = ? ");
                	sbQry.append(" AND REI.TID = ? ");
                	sbQry.append(" AND P.ROLE_ID IN (SELECT ROLE_ID FROM ");
                	sbQry.append(" TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) AND ");
                	sbQry.append(" P.ENTITY_ID = ? AND ");
                	sbQry.append(" RI.REPORT_INSTANCE_ID=REI.REPORT_INSTANCE_ID AND ");
                	sbQry.append(" RI.REPORT_DEFINITION_ID=? AND ");
                	sbQry.append(" REI.ENTITY_ROW_ID = P.ENTITY_ROW_ID AND ");
                	sbQry.append(" REI.ENTITY_ID = P.ENTITY_ID ");
                	
					if (bEntityValueFilter) {
						sbQry.append("  AND RI.REPORT_INSTANCE_ID IN (SELECT RI3.REPORT_INSTANCE_ID ");
						sbQry.append("              FROM TBL_RG_REPORT_ENTITY_INST REI, ");
						sbQry.append("                   TBL_RG_REPORT_INSTANCE RI3, ");
						sbQry.append("                   TBL_ENTITY_KEY_VALUES EKV, ");

						sbQry.append("                   TBL_ENTITY E, ");
						sbQry.append(" \t               TBL_ENTITY_ROW_LEVEL_PERM P ");

						sbQry.append("              WHERE REI.TID = ? ");
						sbQry.append("              AND   RI3.TID = ? ");
						sbQry.append("              AND   EKV.TID = ? ");
						sbQry.append("              AND   E.TID = ? ");
						sbQry.append("              AND   P.TID = ? ");
						sbQry.append("              AND   E.ENTITY_ID = REI.ENTITY_ID ");
						sbQry.append("              AND   REI.REPORT_INSTANCE_ID = RI3.REPORT_INSTANCE_ID ");
						sbQry.append("              AND   REI.KEY_ENTITY_FG = 1 ");
						
						sbQry.append("              AND   P.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
						sbQry.append("              AND   P.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
						sbQry.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 1 ");
						sbQry.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
						sbQry.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
						sbQry.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?) ");
						sbQry.append("              UNION ALL ");
						sbQry.append("              SELECT RI3.REPORT_INSTANCE_ID ");
						sbQry.append("              FROM TBL_RG_REPORT_ENTITY_INST REI, ");
						sbQry.append("                   TBL_RG_REPORT_INSTANCE RI3, ");
						sbQry.append("                   TBL_ENTITY_KEY_VALUES EKV, ");
						sbQry.append("                   TBL_ENTITY E ");
						sbQry.append("              WHERE REI.TID = ? ");
						sbQry.append("              AND   RI3.TID = ? ");
						sbQry.append("              AND   EKV.TID = ? ");
						sbQry.append("              AND   E.TID = ? ");
						sbQry.append("              AND   E.ENTITY_ID = REI.ENTITY_ID ");
						sbQry.append("              AND   REI.REPORT_INSTANCE_ID = RI3.REPORT_INSTANCE_ID ");
						sbQry.append("              AND   REI.KEY_ENTITY_FG = 1 ");
						sbQry.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 0 ");
						sbQry.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
						sbQry.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
						sbQry.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?)) ");
					}
					
					if (isFilter(filterUserId, filterTimePeriod)) {
						sbQry.append(appendFilterConditions("RR",filterUserId, filterTimePeriod,  startDate, currentDate));
					}
					ps= new LoggableStatement(tid, dbCon, sbQry.toString());
					iCounter = 1;
					if(isFilter(filterUserId, filterTimePeriod)){
						ps.setInt(iCounter++, tid);
					}
					ps.setInt(iCounter++, tid);
					ps.setInt(iCounter++, tid);
					ps.setInt(iCounter++, tid);
					ps.setInt(iCounter++, tid);
					ps.setString(iCounter++, strUserId);
					ps.setInt(iCounter++, iEntityId);
					ps.setInt(iCounter++, iRepDefId);
					
					if (bEntityValueFilter) {
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setString(iCounter++, strUserId);
						ps.setString(iCounter++, "%"+mTreeData.getFilterEntityValue().trim()+"%");
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setString(iCounter++, "%"+mTreeData.getFilterEntityValue().trim()+"%");
					}
					
					rs= ps.executeQuery();
                }
                
              //Create result XML with entity values
                StringBuilder strXML1 = new StringBuilder();
                strXML1.append(" <document> ");
                //Loop the result set 
                while(rs.next()){
                	//Select the report instances of the entity and match each of them with the Entity selected by the user
                	//If the report instance does not have any of the entities from user, that report instance is not eligible for processing
                	boolean hasReportInstance = false;
                	if(alInputEntities != null) {
                		iRowID = 0;
	                	iRowID = rs.getInt("ENTITY_ROW_ID");
	                	sbQry= new StringBuilder();
	                	sbQry.append("SELECT DISTINCT REIO.ENTITY_ID, ");
	                	sbQry.append(" REIO.ENTITY_ROW_ID, REIO.REPORT_INSTANCE_ID ");
	                	sbQry.append(" FROM TBL_RG_REPORT_ENTITY_INST REIO ");
	                	sbQry.append(" WHERE REIO.TID = ? ");
	                	sbQry.append(" AND EXISTS (SELECT DISTINCT REI.REPORT_INSTANCE_ID ");
	                	sbQry.append(" FROM ");
	                	sbQry.append(" TBL_RG_REPORT_ENTITY_INST REI, ");
	                	sbQry.append(" TBL_RG_REPORT_INSTANCE RI ");
	                	sbQry.append(" WHERE REI.TID = ? ");
	                	sbQry.append(" AND RI.TID = ? ");
	                	sbQry.append(" AND REI.ENTITY_ID= ? ");
	                	if(iRowID != 0)
	                		sbQry.append(" AND REI.ENTITY_ROW_ID= ? ");
	                	else
	                		sbQry.append(" AND REI.ENTITY_ROW_ID IS NULl ");
	                	sbQry.append(" AND RI.REPORT_INSTANCE_ID=REI.REPORT_INSTANCE_ID ");
	                	sbQry.append(" AND RI.REPORT_DEFINITION_ID=? ");
	                	sbQry.append(" AND REI.REPORT_INSTANCE_ID=REIO.REPORT_INSTANCE_ID) ");
	                	sbQry.append(" AND REIO.ENTITY_ID<> ? ");
	                	if(iRowID != 0) {
	                		sbQry.append(" AND (REIO.ENTITY_ROW_ID <> ? OR ");
		                	sbQry.append("REIO.ENTITY_ROW_ID IS NULL)");
	                	}
	                	sbQry.append(" ORDER BY REIO.REPORT_INSTANCE_ID DESC ");
	                	log.debug(" entities retrieval  : " + sbQry.toString());
	                	psGetEntityValDisplay= new LoggableStatement(tid, dbCon, sbQry.toString());
	                	iCounter = 1;
	                	psGetEntityValDisplay.setInt(iCounter++, tid);
	                	psGetEntityValDisplay.setInt(iCounter++, tid);
	                	psGetEntityValDisplay.setInt(iCounter++, tid);
	                	psGetEntityValDisplay.setInt(iCounter++, rs.getInt("ENTITY_ID"));
	                	if(iRowID != 0)
	                		psGetEntityValDisplay.setInt(iCounter++, iRowID);
	                	psGetEntityValDisplay.setInt(iCounter++, iRepDefId);
	                	psGetEntityValDisplay.setInt(iCounter++, rs.getInt("ENTITY_ID"));
	                	if(iRowID != 0)
	                		psGetEntityValDisplay.setInt(iCounter++, iRowID);
	                	
	                	rsGetEntityValDisplay = psGetEntityValDisplay.executeQuery();
	                	
	                	//Create HashMap to store Report Instance ID and Entities associated with it
	                	HashMap<String,ArrayList<String>> hmpRepEntities= new HashMap<String, ArrayList<String>>();
	                	ArrayList<String> alEntities = null;
	                	String strRepInstID = null;
	                	StringBuilder sbRepEntity = null;
	                	while (rsGetEntityValDisplay.next()){
	                		strRepInstID = emptyStringToNull(rsGetEntityValDisplay.getString("REPORT_INSTANCE_ID"));
	                		sbRepEntity = new StringBuilder();
	                		sbRepEntity.append(rsGetEntityValDisplay.getInt("ENTITY_ID"));
	                		sbRepEntity.append("~");
	                		sbRepEntity.append(rsGetEntityValDisplay.getInt("ENTITY_ROW_ID"));
	                		if(hmpRepEntities.containsKey(strRepInstID)){
	                			alEntities = hmpRepEntities.get(strRepInstID);
	                			alEntities.add(sbRepEntity.toString());
	                			hmpRepEntities.put(strRepInstID, alEntities);
	                		}else{
	                			alEntities= new ArrayList<String>();            			
	                			alEntities.add(sbRepEntity.toString());
	                			hmpRepEntities.put(strRepInstID, alEntities);
	                		}
	                	}
	                	
	                	if(rsGetEntityValDisplay != null){
	                		rsGetEntityValDisplay.close();
	                	}
	                	if(psGetEntityValDisplay != null){
	                		psGetEntityValDisplay.close();
	                	}
	                	
	                	//Check the Entities from Repository with the Entities that user has selected
	                	hasReportInstance = false;
	                	Iterator<String> itrRepEntities = hmpRepEntities.keySet().iterator();
	                	while(itrRepEntities.hasNext()){
	                		String strRepInstanceID = itrRepEntities.next();
	                		alEntities= hmpRepEntities.get(strRepInstanceID);
	                		hasReportInstance = alEntities.containsAll(alInputEntities);
	                		if(hasReportInstance)
	                			break;
	                	}
                	}
                	
                	if(hasReportInstance || alInputEntities == null) {
                		iRowID = 0;
                		//Get all the values for the selected entity
	                	iRowID = rs.getInt("ENTITY_ROW_ID");
	                	if(iRowID != 0) {
		                	sbQry= new StringBuilder();
		                	sbQry.append("SELECT  E1.ENTITY_ROW_ID, E1.VALUE_UN KEY_VAL,");
		                	sbQry.append(" E2.VALUE_UN DESCVAL, EF1.DATA_TYPE_CD, EF2.DATA_TYPE_CD ");
		                	sbQry.append(" FROM TBL_ENTITY_FIELD EF1, TBL_ENTITY_FIELD EF2, ");
		                	sbQry.append(" TBL_ENTITY_FIELD_VALUE E1, TBL_ENTITY_FIELD_VALUE E2 ");
		                	sbQry.append(" WHERE EF1.TID = ? ");
		                	sbQry.append(" AND EF2.TID = ? ");
		                	sbQry.append(" AND E1.TID = ? ");
		                	sbQry.append(" AND E2.TID = ? ");
		                	sbQry.append(" AND E1.ENTITY_ROW_ID = ? ");
		                	sbQry.append(" AND EF1.ENTITY_ID =? AND EF1.ENTITY_ID = EF2.ENTITY_ID ");
		                	sbQry.append(" AND EF1.IS_KEY_FG =1 ");
		                	sbQry.append(" AND EF2.IS_DESCRIPTION_FG=1 ");
		                	sbQry.append(" AND E1.ENTITY_FIELD_ID=EF1.ENTITY_FIELD_ID ");
		                	sbQry.append(" AND E2.ENTITY_FIELD_ID=EF2.ENTITY_FIELD_ID ");
		                	sbQry.append(" AND E1.ENTITY_ROW_ID = E2.ENTITY_ROW_ID ");
		                	log.debug(" entities retrieval  : " + sbQry.toString());
		                	psGetEntityValues = new LoggableStatement(tid, dbCon, sbQry.toString());
		                	iCounter = 1;
		                	psGetEntityValues.setInt(iCounter++, tid);
		                	psGetEntityValues.setInt(iCounter++, tid);
		                	psGetEntityValues.setInt(iCounter++, tid);
		                	psGetEntityValues.setInt(iCounter++, tid);
		                	psGetEntityValues.setInt(iCounter++, iRowID);
		                	psGetEntityValues.setInt(iCounter++, iEntityId);
		                	rsGetEntityValues = psGetEntityValues.executeQuery();
		                	try{
		                		String strKeyVal = null;
		                		String strDescVal = null;
		                		while(rsGetEntityValues.next()){
		                			String strKeyDataType = emptyStringToNull(rsGetEntityValues.getString("DATA_TYPE_CD"));
		                			//The description data type is the second DATA_TYPE_CD column (EF2)
		                			String strDescDataType = emptyStringToNull(rsGetEntityValues.getString(5));
		                			if(strKeyDataType != null && strKeyDataType.equalsIgnoreCase("datetime")){
		                				String strTmpKeyVal= VRMUtility.convertClobToString(rsGetEntityValues.getClob("KEY_VAL"));
		                				SimpleDateFormat sdf = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
		                				Date keyDate = sdf.parse(strTmpKeyVal);
		                				SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd");
		                				strKeyVal = sdfOut.format(keyDate);
		                			}else{
		                				strKeyVal = VRMUtility.convertClobToString(rsGetEntityValues.getClob("KEY_VAL"));
		                			}
		                			if(strDescDataType != null && strDescDataType.equalsIgnoreCase("datetime")){
		                				String strTmpDescVal= VRMUtility.convertClobToString(rsGetEntityValues.getClob("DESCVAL"));
		                				SimpleDateFormat sdf = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
		                				Date keyDate = sdf.parse(strTmpDescVal);
		                				SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd");
		                				strDescVal = sdfOut.format(keyDate);
		                			}else{
		                				strDescVal = VRMUtility.convertClobToString(rsGetEntityValues.getClob("DESCVAL"));
		                			}
		                			strXML1.append("<ev rowid='" + emptyStringToNull(rsGetEntityValues.getString("ENTITY_ROW_ID")) + "' >");
		                			strXML1.append("<key>"+ VRMUtility.encodeForXML(strKeyVal) + "</key>");
		                			strXML1.append("<desc>"+ VRMUtility.encodeForXML(strDescVal) + "</desc></ev>");
		                		}
		                		
		                		if(rsGetEntityValues != null){
		                			rsGetEntityValues.close();
		                		}
		                		if(psGetEntityValues != null){
		                			psGetEntityValues.close();
		                		}
		                	}
		                	catch (IOException e)
		                    {
		                        log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException: Unique constraint violated in method findByPrimaryKey(). ERROR: " + e.getMessage());
		                        throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in findByPrimaryKey() method. ERROR: " + e.getMessage() + "SQL state: ", 15103);
		                    }
		                	catch(ParseException pe){
		                		log.error(VRMUtility.getTenancyPrefix(tid) + "Error while parsing the date of entity values in method findByCriteria(). ERROR: " + pe.getMessage() + pe.getStackTrace());
		                	}
	                	}
	                	else {
	                		strXML1.append("<ev rowid='0' >");
		                	strXML1.append("<key></key>");
		                	strXML1.append("<desc></desc></ev>");
	                	}
                	}
                	
                }
                strXML1.append(" </document> ");
                outputXML = strXML1.toString();
                
                if(rs != null){
                	rs.close();
                }
                if(ps != null){
                	ps.close();
                }
    		}
    		SchemaParser schemaParser = new SchemaParser(tid);
        	Document docXML = schemaParser.getXmlDocument(outputXML);
        	Element eleRoot = docXML.getRootElement();
	        List lstRt = XPath.selectNodes(eleRoot, "//rt[et/@id=0]");
	        Iterator itrRt = lstRt.iterator();
	        boolean bResult = false;
	        while(itrRt.hasNext()){
	        	Element eleRt = (Element)itrRt.next();
	        	Parent prntRt = eleRt.getParent();
	        	bResult = prntRt.removeContent(eleRt);
	        	log.debug("bResult="+bResult);
	        }
	        
	     	outputXML = schemaParser.docToString(docXML);
	     	outputXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?> " + outputXML;
    	}
    	catch (SQLException e){
    		log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of ReportExplorerTreeDAO. ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]", e);
            throw new VermilionFatalException(
            		new StringBuilder().append(VRMUtility.getTenancyPrefix(tid))
            			.append("SQL Error while in findbyCriteria() method in ReportExplorerTreeDAO. ")
            			.append("ERROR: ").append(e.getMessage()).append("; STATE: ")
            			.append(e.getSQLState()).append("; CODE: [")
            			.append(e.getErrorCode()).append("]")
            			.toString(), 10);
        }
        catch (Exception e)
        {
            log.error(VRMUtility.getTenancyPrefix(tid) + "Exception in findByCriteria() of ReportExplorerTreeDAO. ERROR: " + e.toString(), e);
        } 
        finally
        {
            try{
            	if(rsGetReportInstances != null){
                	rsGetReportInstances.close();
                }
                if(rs != null){
                	rs.close();
                }
                if(rsGetEntityValues != null){
                	rsGetEntityValues.close();
                }
                if(rsGetEntityValDisplay != null){
                	rsGetEntityValDisplay.close();
                }
                if(rsGetRowLevelPerm != null){
                	rsGetRowLevelPerm.close();
                }
                if(rsTempOwn != null){
                	rsTempOwn.close();
                }
                if (psGetReportInstances != null) {
                    psGetReportInstances.close();
                }
                if (psGetEntityList != null) {
                    psGetEntityList.close();
                }
                if (psGetEntityPerm != null) {
                    psGetEntityPerm.close();
                }
                if (ps != null) {
                    ps.close();
                }
                if (psGetEntityValues != null) {
                	psGetEntityValues.close();
                }
                if (psGetEntityValDisplay != null) {
                	psGetEntityValDisplay.close();
                }
                if (psGetRowLevelPerm != null) {
                	psGetRowLevelPerm.close();
                }
                if (psTempOwn != null) {
                	psTempOwn.close();
                }
      
                psGetReportInstances = null;
                psGetEntityList = null;
                psGetEntityPerm = null;
                ps = null;
                psGetEntityValues = null;
                psGetEntityValDisplay = null;
                psGetRowLevelPerm = null;
                
                rsGetReportInstances = null;
                rs = null;
                rsGetEntityValues = null;
                rsGetEntityValDisplay = null;
                rsGetRowLevelPerm = null;
                
            } catch (Exception e)
            {
                log.error(VRMUtility.getTenancyPrefix(tid) + "ERROR CLOSING LOGICAL CONNECTIONS.", e);
            }
        }//end finally
        
		return outputXML;
    }
    
    public Date getCurrentDate()
    {
        final Date currentDate = new Date();
        final GregorianCalendar gCal = new GregorianCalendar();
        gCal.setTime(currentDate);
        gCal.set(GregorianCalendar.HOUR_OF_DAY, 23);
        gCal.set(GregorianCalendar.MINUTE, 59);
        return gCal.getTime();
    }
    
    public Date getReportExplorerStartDate(Date currentDate, String filterTimePeriod) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);

        try {
            switch (filterTimePeriod.charAt(0)) { // timePeriod: today, this week, this month, this quarter, this year and all
                case ('t'): // today -- current day
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0); // 00:00 time for start date.
                    break;
                case ('w'): // this week -- current week, starting from Sunday.
                    int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
                    calendar.add(Calendar.DATE, -(dayOfWeek - Calendar.SUNDAY));
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0); // 00:00 time for start date.
                    break;
                case ('m'): // this month -- current month.  Use all days from first day of current month.
                    calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0); // first day of month 00:00 time for start date.
                    break;
                case ('q'): // this quarter -- current quarter.
                    int monthNo = 0;
                    // Find the first month of this quarter
                    switch (calendar.get((Calendar.MONTH))) {
                        case (Calendar.APRIL):
                        case (Calendar.MAY):
                        case (Calendar.JUNE):
                            monthNo = Calendar.APRIL;
                            break;
                        case (Calendar.JULY):
                        case (Calendar.AUGUST):
                        case (Calendar.SEPTEMBER):
                            monthNo = Calendar.JULY;
                            break;
                        case (Calendar.OCTOBER):
                        case (Calendar.NOVEMBER):
                        case (Calendar.DECEMBER):
                            monthNo = Calendar.OCTOBER;
                            break;
                        default:
                            monthNo = Calendar.JANUARY;
                            break;
                    }
                    calendar.set(calendar.get(Calendar.YEAR), monthNo, 1, 0, 0);  // first day of first month 00:00 time for start date.
                    break;

                case ('y'): // this year -- current year.
                    calendar.set(calendar.get(Calendar.YEAR), Calendar.JANUARY, 1, 0, 0);  // first Day
                    break;
                default:
                    // all other periods start at 1 January 2000.
                    calendar.set(2000, Calendar.JANUARY, 1, 0, 0);
                    break;
            }
        } catch (final Exception e) {
            log.error("ERROR GETTING REPORT EXPLORER START DATE", e);
        }

        return calendar.getTime();
    }
    
    private boolean isFilter(int filterUserId, String filterTimePeriod) {
    	//FILTER MEANS BOTH CAN'T BE ALL / UNSPECIFIED
    	return (filterUserId > 0 || ((filterTimePeriod != null && filterTimePeriod.length() != 0) && !"all".equals(filterTimePeriod) ));
    }
    
    public String appendFilterConditions(String tblAlias, int filterUserId, String filterTimePeriod, Date startDate,
            Date currentDate) {
        String retVal = "";
        if (tblAlias.length() > 0) {
            tblAlias += ".";
        }
        if (filterUserId > 0) { //only add clause when a user has been chosen
            retVal = " AND " + tblAlias + "MODIFIEDBY_ID = " + Integer.toString(filterUserId) + " ";
        }
        if (!(filterTimePeriod == null || filterTimePeriod.length() == 0) && !"all".equals(filterTimePeriod)) {
            retVal += " AND " + tblAlias + "UPT_DT BETWEEN " +
                    prepareSQLDate(startDate) + " AND " + prepareSQLDate(currentDate) + " ";
        }
        return retVal;
    }
    
    private String prepareSQLDate(Date dt) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dtStr = sdf.format(dt);

        dtStr = getSQLFuncFormatColDate("'" + dtStr + "'");

        return dtStr;
    }
}

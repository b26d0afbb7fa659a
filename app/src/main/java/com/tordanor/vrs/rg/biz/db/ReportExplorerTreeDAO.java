package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Parent;
import org.jdom.xpath.XPath;

public class ReportExplorerTreeDAO extends AbstractRelationalDAO {

	private static Log log = LogFactory.getLog(ReportExplorerTreeDAO.class);

	/**
	 * Creates the DAO on the given connection
	 * 
	 * @throws VermilionFatalException
	 */
	public ReportExplorerTreeDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/*****************************************************************************************
	 *	This method is used to return the data for Report Explorer List of Values in a XML or HTML form *
	 *****************************************************************************************/
	public String findByCriteria(int tid, ReportExplorerTreeData mTreeData) throws VermilionNonFatalException,
	VermilionFatalException {
		
		ArrayList<String> alInputEntities = null;
		String strUserId = mTreeData.getStrUserID();
		String returnValue = null;
		int iRowID = 0;
		String filterTimePeriod = mTreeData.getFilterTimePeriod();
		int filterUserId = mTreeData.getFilterUserID();
		int filterTemplateOwnerId = mTreeData.getFilterTemplateOwnerID();
		Date currentDate = getCurrentDate();
		Date startDate = new Date();

		// without a chosen time period the start date stays at the current time
		if (filterTimePeriod != null && filterTimePeriod.length() != 0) {
			startDate = getReportExplorerStartDate(currentDate, filterTimePeriod);
		}
		
		// XML output is produced when the property is "Y", otherwise jsTree HTML is produced
		boolean doXml=true;
		try{
			doXml = FilePropertyManager.getProperty(tid, "REPORT_EXPLORER_TREE_USE_ACTIVEX", "VRSGlobal.properties").equals("Y");
		}
		catch(VermilionFatalException vfe){}
			
		// filter on the report template owner
		boolean bTemplateOwnerFilter= (filterTemplateOwnerId > 0);
		boolean bEntityValueFilter = 
			(mTreeData.getFilterEntityValue() != null && mTreeData.getFilterEntityValue().trim().length() > 0);
		LoggableStatement psGetReportInstances = null;
		LoggableStatement ps = null;
		LoggableStatement psGetEntityValues = null;
		LoggableStatement psGetEntityValDisplay = null;
		LoggableStatement psGetRowLevelPerm = null;
		LoggableStatement psTempOwn=null;
	
		ResultSet rsGetReportInstances = null;	 
		ResultSet rs = null;
		ResultSet rsGetEntityValues = null;
		ResultSet rsGetEntityValDisplay=null;
		ResultSet rsGetRowLevelPerm=null;
		ResultSet rsTempOwn=null;

		try {
			if (mTreeData.getStrGroupName().equalsIgnoreCase("Report")) {

				StringBuilder sRepExplDataSql = new StringBuilder();

				/**************************************************************************
				 * The structure of the Report Explorer treeview is essentially: selectable reports
				 * - entities (one level only), and the selectable entity values
				 * only for the two-level structure for key-entities. This query returns the list of reports
				 * with their key entities and an entity count, honouring report permissions and
				 * row level permissions.
				 *************************************************************************/				

				sRepExplDataSql.append("SELECT RL.REP_ID, RL.REP_NAME, RL.MAXPERM, EP.ENT_ID, EP.ENT_NM, ");
				sRepExplDataSql.append("EP.ALLOW_ROW_LEVEL_SECURITY_FG, EP.NUMER ");
				sRepExplDataSql.append("FROM (SELECT RI.REPORT_DEFINITION_ID REP_ID,  RD.REPORT_NAME_NM REP_NAME, ");
				sRepExplDataSql.append("             MAX(PERM.REPORT_PERMISSIONS_FG) MAXPERM ");
				sRepExplDataSql.append("      FROM   TBL_RG_REPORT_INSTANCE RI, TBL_REPORT_DEFINITION RD, TBL_RG_REPORT_REVISION RV, ");
				if (isFilter(filterUserId, filterTimePeriod)) sRepExplDataSql.append("         TBL_RG_REPORT_REVISION RR, ");
				sRepExplDataSql.append("             TBL_REPORT_PERMISSIONS PERM,  ");
				sRepExplDataSql.append(" \t         TBL_USER_ROLE UR   ");	
				sRepExplDataSql.append("      WHERE  RI.TID = ? ");
				sRepExplDataSql.append("      AND    RD.TID = ? ");
				sRepExplDataSql.append("      AND    RV.TID = ? ");
				if (isFilter(filterUserId, filterTimePeriod)) sRepExplDataSql.append("  AND    RR.TID = ? ");
				sRepExplDataSql.append("      AND    PERM.TID = ? ");
				sRepExplDataSql.append("      AND    UR.TID = ? ");
				sRepExplDataSql.append("      AND    PERM.ROLE_ID = UR.ROLE_ID   AND  UR.USER_ID = ? ");
				sRepExplDataSql.append("      AND    PERM.REPORT_DEFINITION_ID = RD.REPORT_DEFINITION_ID ");
				sRepExplDataSql.append("      AND    RI.REPORT_DEFINITION_ID = RD.REPORT_DEFINITION_ID ");
				sRepExplDataSql.append("      AND    RI.REPORT_INSTANCE_ID = RV.REPORT_INSTANCE_ID ");
				sRepExplDataSql.append("      AND    RV.REPORT_STATUS <> '7' ");
				if (isFilter(filterUserId, filterTimePeriod))
				{
					sRepExplDataSql.append("  AND RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("  AND    RR.REPORT_STATUS <> '7' ");
					sRepExplDataSql.append(appendFilterConditions("RR", filterUserId, filterTimePeriod, startDate, currentDate));
				} 
				sRepExplDataSql.append("      AND    RI.PREVIEW_REPORT_NB = 0  ");
				if (bEntityValueFilter) {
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
					sRepExplDataSql.append("              AND   REI.COMP_DEFINITION_ID = 0 ");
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
					sRepExplDataSql.append("              AND   REI.COMP_DEFINITION_ID = 0 ");
					sRepExplDataSql.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 0 ");
					sRepExplDataSql.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
					sRepExplDataSql.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
					sRepExplDataSql.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?)) ");
				}		
				sRepExplDataSql.append("      GROUP BY RI.REPORT_DEFINITION_ID, RD.REPORT_NAME_NM ");
				sRepExplDataSql.append("      UNION ALL   ");
				sRepExplDataSql.append("      SELECT DISTINCT RI2.REPORT_DEFINITION_ID,  RI2.REPORT_DEFINITION_NM REP_NAME, 2 MAXPERM ");
				sRepExplDataSql.append("      FROM TBL_RG_REPORT_INSTANCE RI2  ");
				if (isFilter(filterUserId, filterTimePeriod)) 
				{
					sRepExplDataSql.append("      , TBL_RG_REPORT_REVISION RR2 ");
				}
				sRepExplDataSql.append("      WHERE RI2.REPORT_DEFINITION_ID NOT IN (SELECT REPORT_DEFINITION_ID FROM TBL_REPORT_DEFINITION WHERE TID = ?) ");
				sRepExplDataSql.append("      AND   RI2.TID = ? ");
				sRepExplDataSql.append("      AND   RI2.PREVIEW_REPORT_NB = 0  ");
				if (isFilter(filterUserId, filterTimePeriod)) 
				{
					sRepExplDataSql.append("  AND RR2.TID = ? ");
					sRepExplDataSql.append("  AND RI2.REPORT_INSTANCE_ID = RR2.REPORT_INSTANCE_ID ");
					sRepExplDataSql.append("  AND RR2.REPORT_STATUS <> '7' ");
					sRepExplDataSql.append(appendFilterConditions("RR2", filterUserId, filterTimePeriod, startDate, currentDate));
				}
				if (bEntityValueFilter) {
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
					sRepExplDataSql.append("              AND   REI.COMP_DEFINITION_ID = 0 ");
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
					sRepExplDataSql.append("              AND   REI.COMP_DEFINITION_ID = 0 ");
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
				sRepExplDataSql.append("      AND  REI.COMP_DEFINITION_ID = 0 ");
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
				sRepExplDataSql.append("      AND   REI.COMP_DEFINITION_ID = 0 ");
				sRepExplDataSql.append("      AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 0 ");
				sRepExplDataSql.append("      GROUP BY RI.REPORT_DEFINITION_ID, E.ENTITY_ID, E.ENTITY_NM, E.ALLOW_ROW_LEVEL_SECURITY_FG) EP ");
				sRepExplDataSql.append("WHERE EP.REP_ID = RL.REP_ID ");
				sRepExplDataSql.append("AND   EP.ENT_NM IS NOT NULL ");
				if (doXml) sRepExplDataSql.append( "ORDER BY RL.REP_NAME " );
				else
				{
					// database type 0 is Oracle (NLSSORT)
					if (getVRSDBType() == 0)
						sRepExplDataSql.append("ORDER BY NLSSORT(RL.REP_NAME,'NLS_SORT=BINARY_CI'), NLSSORT(EP.ENT_NM,'NLS_SORT=BINARY_CI') ");
					else
						sRepExplDataSql.append("ORDER BY RL.REP_NAME, EP.ENT_NM ");
				} //END IF XML FOR DBTYPE
				
				String sReportDefnSql=" SELECT R.REPORT_OWNER_ID, U.USER_NM FROM TBL_REPORT_DEFINITION R, TBL_USER U  WHERE  R.TID = ? "
					+ "AND R.REPORT_OWNER_ID = U.USER_ID AND  R.REPORT_DEFINITION_ID = ? AND REPORT_OWNER_ID IS NOT NULL ";

				psGetReportInstances = new LoggableStatement(tid, dbCon, sRepExplDataSql.toString());
				int iCounter = 1;
				psGetReportInstances.setInt(iCounter++, tid);
				psGetReportInstances.setInt(iCounter++, tid);
				psGetReportInstances.setInt(iCounter++, tid);
				if (isFilter(filterUserId, filterTimePeriod)) psGetReportInstances.setInt(iCounter++, tid);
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
					psGetReportInstances.setString(iCounter++, "%" + mTreeData.getFilterEntityValue().trim() + "%");
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setString(iCounter++, "%" + mTreeData.getFilterEntityValue().trim() + "%");
				}
				psGetReportInstances.setInt(iCounter++, tid);
				psGetReportInstances.setInt(iCounter++, tid);
				if (isFilter(filterUserId, filterTimePeriod)) 
					psGetReportInstances.setInt(iCounter++, tid);
				if (bEntityValueFilter) {
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setString(iCounter++, strUserId);
					psGetReportInstances.setString(iCounter++, "%" + mTreeData.getFilterEntityValue().trim() + "%");
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setInt(iCounter++, tid);
					psGetReportInstances.setString(iCounter++, "%" + mTreeData.getFilterEntityValue().trim() + "%");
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

				// Temp Owner
				int iTemplateOwnerId=-1;
				psTempOwn = new LoggableStatement(tid, dbCon, sReportDefnSql);

				/**************************************************************************************
				 * Convert results from the prior query into a full workable treestructure and output
				 * -- this will be used in the XML or HTML outputs
				 ***************************************************************************************/

				boolean bFirstTime = true;
				boolean bIncludeRow=false;
				StringBuilder outputString = new StringBuilder();					
				if (doXml) outputString.append( "<document>" );
				else outputString.append("<ul>");
				int iLastRepID = 0;
				int  iRepID = 0;
				Map<Integer, String> entityIdToNameMap = new LinkedHashMap<Integer, String>();
				while (rsGetReportInstances.next()) {
					
					iRepID = rsGetReportInstances.getInt("REP_ID");
					
					if (bTemplateOwnerFilter)
					{
						bIncludeRow=false; iTemplateOwnerId=-1;
						iCounter = 1;
						psTempOwn.setInt(iCounter++, tid);
						psTempOwn.setInt(iCounter++, iRepID);
						rsTempOwn = psTempOwn.executeQuery();				
						while (rsTempOwn.next()) 
						{
							iTemplateOwnerId = rsTempOwn.getInt("REPORT_OWNER_ID");
							if (filterTemplateOwnerId==iTemplateOwnerId)
								bIncludeRow=true;
						}
						if (rsTempOwn!=null) rsTempOwn.close();					
					}
					
					int iEntId = rsGetReportInstances.getInt("ENT_ID");
					String sEntNm = emptyStringToNull(rsGetReportInstances.getString("ENT_NM"));							

					// skip the rows not belonging to the template owner in the filter case
					if (bTemplateOwnerFilter && !(bTemplateOwnerFilter && bIncludeRow)) continue;

					if (bFirstTime) {
						if (doXml)
						{
							//report 
							outputString.append("<rt id='"+ iRepID +"' >");
							outputString.append("<name>");
							outputString.append(VRMUtility.encodeForXML(emptyStringToNull(rsGetReportInstances.getString("REP_NAME"))));
							outputString.append("</name>");
						}
						else
						{
							outputString.append("<li id='' ev='R~"+ iRepID +"'>");
							outputString.append(VRMUtility.encodeForXML(emptyStringToNull(rsGetReportInstances.getString("REP_NAME"))));
						}
						iLastRepID = iRepID;
						bFirstTime = false;						
					} else if (!bFirstTime) {
						if (iRepID != iLastRepID) {
							if (doXml)
							{
								outputString.append("</rt>");
								//report 
								outputString.append("<rt id='"+ iRepID +"' >");						
								outputString.append("<name>");
								outputString.append(VRMUtility.encodeForXML(emptyStringToNull(rsGetReportInstances.getString("REP_NAME"))));
								outputString.append("</name>");
							}
							else
							{
								outputString.append( buildJsTreeChildren(iLastRepID, entityIdToNameMap) );
								entityIdToNameMap = new LinkedHashMap<Integer, String>();
								outputString.append("<li id='' ev='R~"+ iRepID +"'>");
								outputString.append(VRMUtility.encodeForXML(emptyStringToNull(rsGetReportInstances.getString("REP_NAME"))));
							}
							iLastRepID = iRepID;
						} //	END IF NOT FIRST ITERATION (OR same rep as last one)		
					}

						if (doXml)
						{
							//entity
							outputString.append("<et id='"+ iEntId +"' >");
							outputString.append("<name>");
							outputString.append(VRMUtility.encodeForXML(sEntNm));
							outputString.append("</name>");				
							outputString.append("</et>");
						}
						else
						{
							entityIdToNameMap.put(iEntId, VRMUtility.encodeForXML(sEntNm) );
						}
				} //END WHILE LOOP OF RESULT SET
								
				if ((!bFirstTime) && (doXml))  outputString.append("</rt>");

				if (doXml) outputString.append( "</document>" );
				else
				{
					//flush out the last entity parents' children and close out the tree
					outputString.append( buildJsTreeChildren(iLastRepID, entityIdToNameMap) );
					outputString.append( "</ul>" );
				}
				returnValue = outputString.toString();

				if (rsGetReportInstances != null) rsGetReportInstances.close();
				if (psGetReportInstances != null) psGetReportInstances.close();
			}
			/******************************************************************************
			 * 
			 * Based on the user selected entity and the user selected filter criteria,
			 * a user/report/entity specific set of entity selection values for the
			 * third level of the tree selection hierarchy is returned.
			 *****************************************************************************/
			else if (mTreeData.getStrGroupName().equalsIgnoreCase("EntityName")) {
									
				StringBuilder sbQry = new StringBuilder();

				alInputEntities = mTreeData.getEntityValList();
				int iEntityId = mTreeData.getIEntityID();
				int iRepDefId = mTreeData.getIRepDefID();

				int iRowLevelPerm = 1; // defaults to row level security

				// check if the entity in question is row level security restricted
				sbQry.append("select allow_row_level_security_fg from tbl_entity ");
				sbQry.append("where tid=? and entity_id=?");
				psGetRowLevelPerm = new LoggableStatement(tid, dbCon, sbQry.toString());
				int iCounter = 1;
				psGetRowLevelPerm.setInt(iCounter++, tid);
				psGetRowLevelPerm.setInt(iCounter++, iEntityId);
				rsGetRowLevelPerm = psGetRowLevelPerm.executeQuery();
				while (rsGetRowLevelPerm.next()) 
					iRowLevelPerm = rsGetRowLevelPerm.getInt("allow_row_level_security_fg");
				if (rsGetRowLevelPerm != null) rsGetRowLevelPerm.close();
				if (psGetRowLevelPerm != null) psGetRowLevelPerm.close();

				if (iRowLevelPerm == 0) {
					sbQry = new StringBuilder();
					sbQry.append("SELECT DISTINCT REI.ENTITY_ID, REI.ENTITY_ROW_ID ");
					sbQry.append(" FROM ");
					sbQry.append(" TBL_RG_REPORT_ENTITY_INST REI, TBL_RG_REPORT_REVISION  RV, TBL_RG_REPORT_INSTANCE RI ");
					if (isFilter(filterUserId, filterTimePeriod))
						sbQry.append(" INNER JOIN TBL_RG_REPORT_REVISION RR ON RR.TID = ? AND RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID");
					sbQry.append(" WHERE REI.TID = ? ");
					sbQry.append(" AND RI.TID = ? ");
					sbQry.append(" AND RV.TID = ? ");
					sbQry.append(" AND REI.ENTITY_ID = ? ");
					sbQry.append(" AND RI.REPORT_DEFINITION_ID=? ");
					sbQry.append(" AND RI.REPORT_INSTANCE_ID=REI.REPORT_INSTANCE_ID ");
					sbQry.append(" AND REI.REPORT_INSTANCE_ID = RV.REPORT_INSTANCE_ID ");
					sbQry.append(" AND REI.COMP_DEFINITION_ID = 0 ");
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
						sbQry.append("              AND   REI.COMP_DEFINITION_ID = 0 ");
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
						sbQry.append("              AND   REI.COMP_DEFINITION_ID = 0 ");
						sbQry.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 0 ");
						sbQry.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
						sbQry.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
						sbQry.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?)) ");
					}
					if (isFilter(filterUserId, filterTimePeriod))
						sbQry.append(appendFilterConditions("rr", filterUserId, filterTimePeriod, startDate, currentDate));
					ps = new LoggableStatement(tid, dbCon, sbQry.toString());
					iCounter = 1;
					if (isFilter(filterUserId, filterTimePeriod)) 
						ps.setInt(iCounter++, tid);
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
						ps.setString(iCounter++, "%" + mTreeData.getFilterEntityValue().trim() + "%");
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setString(iCounter++, "%" + mTreeData.getFilterEntityValue().trim() + "%");
					}
					rs = ps.executeQuery();
				} else if (iRowLevelPerm == 1) {
					sbQry = new StringBuilder();
					sbQry.append("SELECT DISTINCT P.ENTITY_ID, REI.ENTITY_ROW_ID  ");
					sbQry.append(" FROM TBL_ENTITY_ROW_LEVEL_PERM P,");
					sbQry.append(" TBL_RG_REPORT_ENTITY_INST REI, ");
					sbQry.append(" TBL_RG_REPORT_INSTANCE RI ");
					if (isFilter(filterUserId, filterTimePeriod))
						sbQry.append(" INNER JOIN TBL_RG_REPORT_REVISION RR ON RR.TID = ? AND RI.REPORT_INSTANCE_ID = RR.REPORT_INSTANCE_ID");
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
					sbQry.append(" AND REI.COMP_DEFINITION_ID = 0 ");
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
						sbQry.append("              AND   REI.COMP_DEFINITION_ID = 0 ");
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
						sbQry.append("              AND   REI.COMP_DEFINITION_ID = 0 ");
						sbQry.append("              AND   E.ALLOW_ROW_LEVEL_SECURITY_FG = 0 ");
						sbQry.append("              AND   EKV.ENTITY_ID = REI.ENTITY_ID ");
						sbQry.append("              AND   EKV.ENTITY_ROW_ID = REI.ENTITY_ROW_ID ");
						sbQry.append("              AND   UPPER(EKV.KEY_VALUE_TX) LIKE UPPER(?)) ");
					}
					if (isFilter(filterUserId, filterTimePeriod))
						sbQry.append(appendFilterConditions("RR", filterUserId, filterTimePeriod, startDate, currentDate));
					ps = new LoggableStatement(tid, dbCon, sbQry.toString());
					iCounter = 1;
					if (isFilter(filterUserId, filterTimePeriod)) 
						ps.setInt(iCounter++, tid);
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
						ps.setString(iCounter++, "%" + mTreeData.getFilterEntityValue().trim() + "%");
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setInt(iCounter++, tid);
						ps.setString(iCounter++, "%" + mTreeData.getFilterEntityValue().trim() + "%");
					}
					rs = ps.executeQuery();
				}
				
				StringBuilder outputString1 = new StringBuilder();
				if (doXml) outputString1.append( " <document> " );
				else outputString1.append( "<ul>" );

				HashMap<String, ArrayList<String>> hmpRepEntities = null;
				Map<String,String> rowNameToIdMap = new TreeMap<String, String>();
				while (rs.next()) 
				{			
					boolean hasReportInstance = false;
					if(alInputEntities != null) {	//look for a report instance that matches all the entities annotating the path back to the current entity selection
						iRowID = 0;
						iRowID = rs.getInt("ENTITY_ROW_ID");

						sbQry = new StringBuilder();
						sbQry.append("SELECT DISTINCT REIO.ENTITY_ID, ");
						sbQry.append(" REIO.ENTITY_ROW_ID, REIO.REPORT_INSTANCE_ID ");
						sbQry.append(" FROM TBL_RG_REPORT_ENTITY_INST REIO ");
						sbQry.append(" WHERE REIO.TID = ? ");
						sbQry.append(" AND REIO.COMP_DEFINITION_ID = 0 ");
						sbQry.append(" AND EXISTS (SELECT DISTINCT REI.REPORT_INSTANCE_ID ");
						sbQry.append(" FROM ");
						sbQry.append(" TBL_RG_REPORT_ENTITY_INST REI, ");
						sbQry.append(" TBL_RG_REPORT_INSTANCE RI ");
						sbQry.append(" WHERE REI.TID = ? ");
						sbQry.append(" AND RI.TID = ? ");
						sbQry.append(" AND REI.ENTITY_ID= ? ");
						if (iRowID != 0)
							sbQry.append(" AND REI.ENTITY_ROW_ID= ? ");
						else
							sbQry.append(" AND REI.ENTITY_ROW_ID IS NULl ");
						sbQry.append(" AND RI.REPORT_INSTANCE_ID=REI.REPORT_INSTANCE_ID ");
						sbQry.append(" AND RI.REPORT_DEFINITION_ID=? ");
						sbQry.append(" AND REI.REPORT_INSTANCE_ID=REIO.REPORT_INSTANCE_ID AND REI.COMP_DEFINITION_ID = 0) ");
						sbQry.append(" AND REIO.ENTITY_ID<> ? ");
						if (iRowID != 0) {
							sbQry.append(" AND (REIO.ENTITY_ROW_ID <> ? OR ");
							sbQry.append("REIO.ENTITY_ROW_ID IS NULL)");
						}
						sbQry.append(" ORDER BY REIO.REPORT_INSTANCE_ID DESC ");

						log.debug(" entities retrieval  : " + sbQry.toString());
						psGetEntityValDisplay = new LoggableStatement(tid, dbCon, sbQry.toString());
						iCounter = 1;
						psGetEntityValDisplay.setInt(iCounter++, tid);
						psGetEntityValDisplay.setInt(iCounter++, tid);
						psGetEntityValDisplay.setInt(iCounter++, tid);
						psGetEntityValDisplay.setInt(iCounter++, rs.getInt("ENTITY_ID"));
						if (iRowID != 0)
							psGetEntityValDisplay.setInt(iCounter++, iRowID);
						psGetEntityValDisplay.setInt(iCounter++, iRepDefId);
						psGetEntityValDisplay.setInt(iCounter++, rs.getInt("ENTITY_ID"));
						if (iRowID != 0)
							psGetEntityValDisplay.setInt(iCounter++, iRowID);

						rsGetEntityValDisplay = psGetEntityValDisplay.executeQuery();

						// create the list of entity-rows for each report instance returned
						hmpRepEntities = new HashMap<String, ArrayList<String>>();
						ArrayList<String> alEntities = null; 
						String strRepInstID = null;
						StringBuilder sbRepEntity = null;
						while (rsGetEntityValDisplay.next()) {
							strRepInstID = emptyStringToNull(rsGetEntityValDisplay.getString("REPORT_INSTANCE_ID"));
							sbRepEntity = new StringBuilder();
							sbRepEntity.append(rsGetEntityValDisplay.getInt("ENTITY_ID"));
							sbRepEntity.append("~");
							sbRepEntity.append(rsGetEntityValDisplay.getInt("ENTITY_ROW_ID"));
							if(hmpRepEntities.containsKey(strRepInstID)) {
								alEntities = hmpRepEntities.get(strRepInstID);
								alEntities.add(sbRepEntity.toString());
								hmpRepEntities.put(strRepInstID,alEntities);
							} else {
								alEntities = new ArrayList<String>();
								alEntities.add(sbRepEntity.toString());
								hmpRepEntities.put(strRepInstID,alEntities);
							}
						}
						if(rsGetEntityValDisplay != null) rsGetEntityValDisplay.close();
						if(psGetEntityValDisplay != null) psGetEntityValDisplay.close();
						
						hasReportInstance = false;
						
						// check the full list of reports and see if THEY have all the entities in the select
						Iterator<String> itrRepEntities = hmpRepEntities.keySet().iterator();
						while (itrRepEntities.hasNext()) {
							String strRepInstanceID = itrRepEntities.next();
							alEntities = hmpRepEntities.get(strRepInstanceID);
							hasReportInstance = alEntities.containsAll(alInputEntities);
							if(hasReportInstance) break; //If one report matching all entities then break
						}
					}

					// For each entity map, check for a REI.REPORT_INSTANCE_ID which contains the input entities and the listed entity
					if(!(hasReportInstance) && alInputEntities != null) continue;
					
					// When the row ID is zero, no actual list of entity values is displayed, and only the selectable
					// entities would be the name of the entity from the parent rg_report_instance revision listing
					iRowID = 0;
					iRowID = rs.getInt("ENTITY_ROW_ID");
					if (iRowID != 0) {
						sbQry = new StringBuilder();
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

						// Put the entity values into the output stream
						try {
							String strKeyVal = null;
							String strDescVal = null;
							while (rsGetEntityValues.next()) {
								String strKeyDataType = emptyStringToNull(rsGetEntityValues.getString("DATA_TYPE_CD"));
								String strDescDataType = emptyStringToNull(rsGetEntityValues.getString("DATA_TYPE_CD"));
								if (strKeyDataType != null && strKeyDataType.equalsIgnoreCase("datetime")) {
									String strTmpKeyVal = VRMUtility.convertClobToString(rsGetEntityValues
											.getClob("KEY_VAL"));
									SimpleDateFormat sdf = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
									Date keyDate = sdf.parse(strTmpKeyVal);
									SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd");
									strKeyVal = sdfOut.format(keyDate);
								} else {
									strKeyVal = VRMUtility.convertClobToString(rsGetEntityValues.getClob("KEY_VAL"));
								}
								if (strDescDataType != null && strDescDataType.equalsIgnoreCase("datetime")) {
									String strTmpDescVal = VRMUtility.convertClobToString(rsGetEntityValues.getClob("DESCVAL"));
									SimpleDateFormat sdf = new SimpleDateFormat("d MMMMM yyyy HH:mm:ss");
									Date keyDate = sdf.parse(strTmpDescVal);
									SimpleDateFormat sdfOut = new SimpleDateFormat("yyyy-MM-dd");
									strDescVal = sdfOut.format(keyDate);
								} else {
									strDescVal = VRMUtility.convertClobToString(rsGetEntityValues.getClob("DESCVAL"));
								}

								if (doXml)
								{
									outputString1.append("<ev rowid='" + emptyStringToNull(rsGetEntityValues.getString("ENTITY_ROW_ID")) +"' >");
									outputString1.append("<key>" + VRMUtility.encodeForXML(strKeyVal) + "</key>");
									outputString1.append("<desc>" + VRMUtility.encodeForXML(strDescVal) + "</desc></ev>");
								}
								else
								{
									String rowName = null;
									String key = VRMUtility.encodeForXML(strKeyVal);
									String value = VRMUtility.encodeForXML(strDescVal);
									if (key.equals(value))
										rowName = key;
									else
										rowName = key + " / " + value;
									if (rowName != null)
										rowNameToIdMap.put(rowName,emptyStringToNull(rsGetEntityValues.getString("ENTITY_ROW_ID")));
								}
							}
							if (rsGetEntityValues != null) rsGetEntityValues.close();
							if (psGetEntityValues != null) psGetEntityValues.close();
						} catch (IOException e) {
							log
							.error(VRMUtility.getTenancyPrefix(tid)
									+ "SQLException: Unique constraint violated in method findByPrimaryKey(). ERROR: "
									+ e.getMessage());
							throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
									+ "SQL Error in findByPrimaryKey() method. ERROR: " + e.getMessage() + "SQL state: ",
									15103);

						} catch (ParseException pe) {

							log.error(VRMUtility.getTenancyPrefix(tid)
									+ "Error while parsing the date of entity values in method findByCriteria(). ERROR: "
									+ pe.getMessage() + pe.getStackTrace());
						}

					} else {
						//add a blank entity value when there are no selections for this entity at the current level
						if (doXml)
						{
							outputString1.append("<ev rowid='0' >");						
							outputString1.append("<key></key>");
							outputString1.append("<desc></desc></ev>");
						}
					}

				} //END WHILE LOOP OF RESULTS TO GET ALL THE ENTITY VALUE DATA FOR A GIVEN REPORT

				if (doXml)
					outputString1.append( " </document> " );
				else
				{
					for (String rowName : rowNameToIdMap.keySet()) {
						outputString1.append("<li id='' ev='V~"+ rowNameToIdMap.get(rowName) +"' class='jstree-closed'>");
						outputString1.append(rowName);						
					}
				}
				returnValue = outputString1.toString();

				if (rs != null) rs.close();
				if (ps != null) ps.close();

			} //END EXECUTE IF-ELSE-IF LOGIC FOR THE TWO DIFFERENT TREEVIEW COMMANDS 

			if (doXml)
			{
				//remove from xml any <rt> tag with et/@id=0
				SchemaParser schemaParser = new SchemaParser(tid);
				Document docXML = schemaParser.getXmlDocument(returnValue);
				Element eleRoot = docXML.getRootElement();					
				List lstRt = XPath.selectNodes(eleRoot, "//rt[et/@id=0]");
				Iterator itrRt=lstRt.iterator();
				boolean bResult=false;
				while(itrRt.hasNext())
				{
					Element eleRt=(Element)itrRt.next();
					Parent prntRt=eleRt.getParent();
				    bResult=prntRt.removeContent(eleRt);
					log.debug("bResult="+bResult);
				}			
				returnValue=schemaParser.docToString(docXML);
				// prepend the XML declaration
				returnValue="<?xml version=\"1.0\" encoding=\"UTF-8\"?> " + returnValue;
			}
		} catch (SQLException e) {
			log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of "
					+ "ReportExplorerTreeDAO. ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: ["
					+ e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findbyCriteria() "
					+ "method in ReportExplorerTreeDAO. "
					+ "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: ["
					+ e.getErrorCode() + "]", 10);
		} catch (Exception e) {
			log.error(VRMUtility.getTenancyPrefix(tid) + "Exception in findByCriteria() of ReportExplorerTreeDAO. "
					+ "ERROR: "
					+ e.toString(), e);
		}
		finally {
			try {
				if (rsGetReportInstances != null) rsGetReportInstances.close();
				if (rs != null) rs.close();
				if (rsGetEntityValues != null) rsGetEntityValues.close();
				if (rsGetEntityValDisplay != null) rsGetEntityValDisplay.close();
				if (rsGetRowLevelPerm != null) rsGetRowLevelPerm.close();
				if (rsTempOwn != null) rsTempOwn.close();
				if (psGetReportInstances != null) psGetReportInstances.close();
				if (ps != null) ps.close();
				if (psGetEntityValues != null) psGetEntityValues.close();
				if (psGetEntityValDisplay != null) psGetEntityValDisplay.close();
				if (psGetRowLevelPerm != null) psGetRowLevelPerm.close();
				if (psTempOwn != null) psTempOwn.close();
				psGetReportInstances = null; ps = null; psGetEntityValues = null; psGetEntityValDisplay = null; 
				psGetRowLevelPerm = null; rsGetReportInstances = null; rs = null; rsGetEntityValues = null; 
				rsGetEntityValDisplay = null; rsGetRowLevelPerm = null;
			} catch (Exception e) {
				log.error(VRMUtility.getTenancyPrefix(tid) + "ERROR CLOSING LOGICAL CONNECTIONS.", e);
			}
		}


		/*************************************************************************************
		 * return the XML or HTML output string representing the tree hierarchy:
		 * 		reports - [entity - [key entity value]]
		 *************************************************************************************/
		return returnValue;
	}

	
	public Date getCurrentDate () {
		Date currentDate = new Date();
		GregorianCalendar gCal = new GregorianCalendar();
		gCal.setTime(currentDate);
		gCal.set(Calendar.HOUR_OF_DAY, 23);
		gCal.set(Calendar.MINUTE, 59);
		currentDate = gCal.getTime();
		return(currentDate);
	}

	public Date getReportExplorerStartDate(Date currentDate, String filterTimePeriod) {
		Calendar calendar = Calendar.getInstance(); 
		calendar.setTime(currentDate);
		
		try {
			switch (filterTimePeriod.charAt(0)) {
			case 't':
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0);
				break;
			case 'w':
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				calendar.add(Calendar.DATE, -(dayOfWeek-1)); 
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0);
				break;
			case 'm':
				calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1, 0, 0);
				break;
			case 'q':
				int monthNo = 0;
				switch(calendar.get(Calendar.MONTH)) {
					case Calendar.APRIL:
					case Calendar.MAY:
					case Calendar.JUNE:
						monthNo = 3;
						break;
					case Calendar.JULY:
					case Calendar.AUGUST:
					case Calendar.SEPTEMBER:
						monthNo = 6;
						break;
					case Calendar.OCTOBER:
					case Calendar.NOVEMBER:
					case Calendar.DECEMBER:
						monthNo = 9;
						break;
					default:
						monthNo = 0;
						break;
				}
				calendar.set(calendar.get(Calendar.YEAR), monthNo, 1, 0, 0);
				break;
			case 'y':
				calendar.set(calendar.get(Calendar.YEAR), 0, 1, 0, 0);
				break;
			default:
				calendar.set(2000, 0, 1, 0, 0);
				break;
			}
		} catch (Exception e) { log.error("ERROR GETTING REPORT EXPLORER START DATE",e); }
		
		return calendar.getTime();
	}
	
	private boolean isFilter(int filterUserId, String filterTimePeriod) {
		return filterUserId>0||(filterTimePeriod != null && filterTimePeriod.length() != 0 && !"all".equals(filterTimePeriod));
	}
	
	public String appendFilterConditions(String tblAlias, int filterUserId, String filterTimePeriod, Date startDate, Date currentDate) {
		String retVal = "";
		if (tblAlias.length() > 0) tblAlias = tblAlias + ".";

		if (filterUserId>0) retVal = " AND " + tblAlias + "MODIFIEDBY_ID = " + Integer.toString(filterUserId) + " " ;
		if (filterTimePeriod != null && filterTimePeriod.length() != 0 && !"all".equals(filterTimePeriod)) 
			retVal = retVal + " AND " + tblAlias + "UPT_DT BETWEEN " + prepareSQLDate(startDate) + " AND " + prepareSQLDate(currentDate) + " ";
		
		return retVal;
	}
	
	private String prepareSQLDate(Date dt) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dtStr = sdf.format(dt);
		dtStr = getSQLFuncFormatColDate("'"+dtStr+"'");	
		return(dtStr);
	}
	

	/********************************************************************************
	 * Builds the jsTree list of entity children for a report and closes the
	 * report's list item.
	 ********************************************************************************/
	private String buildJsTreeChildren(int iLastRepID, Map<Integer, String> entityIdToNameMap) {
		StringBuilder outputString = new StringBuilder();
		outputString.append("<ul>");
		for (Integer i: entityIdToNameMap.keySet()) {
			String entityName = entityIdToNameMap.get(i);
			outputString.append("<li id='' ev='E~"+i +"' path='" + iLastRepID + "-" + i);
			StringBuilder sb = new StringBuilder("lookup='");
			for(Integer j : entityIdToNameMap.keySet()) {
				if (i == j) continue;
				outputString.append("_"+j);
				sb.append(j+":"+entityIdToNameMap.get(j)+"|");
			}
			sb.append("'");
			if (sb.toString().indexOf("|") > 0) {
				outputString.append("' class='jstree-closed' "+ sb.toString() + ">");
			} else {
				outputString.append("' class='jstree-closed'>");
			}
			outputString.append(entityName);
			outputString.append("</li>");
		}
		outputString.append( "</ul>" );
		outputString.append("</li>");
		return outputString.toString();
	}

}

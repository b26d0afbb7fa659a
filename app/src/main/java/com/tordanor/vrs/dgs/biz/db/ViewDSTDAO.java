/*
 * Reads and deletes data source (DST) records for one tenant, passing every query the tenant id
 * `tid` so that no row from another tenant is matched. The two `findByCriteria` variants run the
 * same role-filtered listing query, one of them also capping how many entities a DST may have, and
 * map each row into a `ViewDSTData` added to a `ViewDSTListData`. `removeByCriteria` first refuses
 * deletion when an input RST row still points at the DST, then deletes its dependent rows and
 * finally the DST row itself. `getEntityDSTListData` lists the DSTs tied to one entity, merging
 * role permissions and data permissions per DST. Every method works on the connection handed to
 * the constructor and closes only the statements and result sets it opens.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTListData;
import com.tordanor.vrs.releasetag.util.DataSourceObject;
import com.tordanor.vrs.releasetag.util.ExportHelper;
import com.tordanor.vrs.releasetag.util.ExportOptions;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * All methods build their statements on the inherited `dbCon` connection; none of them commits,
 * rolls back or closes it, so the caller decides the transaction's outcome and the connection's
 * lifetime.
 */
public class ViewDSTDAO extends AbstractRelationalDAO {
	private static Log logManager = LogFactory.getLog(ViewDSTDAO.class);
    
    /**
     * The connection is passed straight to `AbstractRelationalDAO`, which holds it for every later
     * call on this object.
     */
    public ViewDSTDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon); 
    }
    /**
     * Lists the DSTs that user `userCritId` can reach through any of their roles in tenant `tid`,
     * sorted by name without regard to case. It returns a filled `ViewDSTListData` or throws a
     * non-fatal exception (code 8504) when the user reaches none. SQL failures are turned into a
     * fatal exception with code 10.
     */
    public ViewDSTListData findByCriteria(int tid, int userCritId) throws VermilionNonFatalException, VermilionFatalException {
    	
        LoggableStatement ps = null;
        ResultSet rs = null;
    
        ViewDSTData viewDSTData = new ViewDSTData();
        ViewDSTListData viewDSTLD = new ViewDSTListData();
        // The pattern must match the text the driver returns for `UPT_DT`; a string that does not
        // parse leaves the update date unset instead of failing the row.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    
		// Turns true once at least one row has been mapped; it is the only signal used to tell an
		// empty result from a filled one.
		boolean bFlag = false;
        int iCounter =1;
    
        try {
            logManager.info(VRMUtility.getTenancyPrefix(tid)+"Begining of findByCriteria method of ViewDSTDAO");
    
            
            // `DST_ROLE` is joined to `DST` for each of the user's roles, and the GROUP BY
            // collapses those repeated rows into one per DST, with `MAXPERM` keeping the highest
            // permission among them. For example, roles granting 1 and 3 on the same DST produce a
            // single row with `MAXPERM` = 3. The outer joins bring in preview names, the output
            // RST name and the last modifier's user name, leaving them NULL when no match exists.
            String queryString= "SELECT DISTINCT DST.DST_NM,DSTROLE.DST_ID, DST.DATA_SOURCE_TYPE_CD , " +
            		"MAX(DSTROLE.PERMISSION) AS MAXPERM, UPPER (DST.DST_NM), DST_CODE_CD, " +
            		" DST.COMPONENT_PREVIEW_ID, DST.REPORT_PREVIEW_ID, COMPDEF.COMP_NAME_NM, REPDEF.REPORT_NAME_NM, " +
            		"DST.RELEASE_TAG_NM, RST.RST_NM, " +
            		" UR.USER_NM UPT_USER, DST.MODIFIEDBY_ID, DST.UPT_DT, SNAPSHOT_DEFAULT_FG " +
            		" FROM TBL_DST_ROLE DSTROLE, TBL_DST DST" +
					" LEFT OUTER JOIN TBL_COMPONENT_DEFINITION COMPDEF ON ( COMPDEF.TID = ? AND DST.COMPONENT_PREVIEW_ID=COMPDEF.COMP_DEFINITION_ID ) " +
					" LEFT OUTER JOIN TBL_REPORT_DEFINITION REPDEF ON ( REPDEF.TID = ? AND DST.REPORT_PREVIEW_ID=REPDEF.REPORT_DEFINITION_ID ) " +
					" LEFT OUTER JOIN TBL_RST RST ON ( RST.TID = ? AND DST.OUTPUT_RST_ID = RST.RST_ID ) " +
					" LEFT OUTER JOIN TBL_USER UR ON DST.MODIFIEDBY_ID = UR.USER_ID " +					
            		" WHERE DST.TID = ? "+
            		" AND DSTROLE.TID = ? "+
            		" AND DSTROLE.DST_ID = DST.DST_ID "+
            		" AND DSTROLE.ROLE_ID IN" +
            		" ( SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ? ) " +
            		" GROUP BY DST.DST_NM, DSTROLE.DST_ID,DST.DATA_SOURCE_TYPE_CD, DST_CODE_CD," +
            		" DST.COMPONENT_PREVIEW_ID, DST.REPORT_PREVIEW_ID, COMPDEF.COMP_NAME_NM, REPDEF.REPORT_NAME_NM, " +
            		"DST.RELEASE_TAG_NM, RST.RST_NM," +
            		" UR.USER_NM, DST.MODIFIEDBY_ID, DST.UPT_DT, SNAPSHOT_DEFAULT_FG"+
            		" ORDER BY UPPER (DST.DST_NM)";
    
            // The placeholders appear in text order as COMPDEF, REPDEF and RST join tenants, then
            // `DST.TID`, `DSTROLE.TID` and the `TBL_USER_ROLE` tenant, and finally the user id, so
            // six `tid` bindings come before `userCritId`; adding or moving a placeholder means
            // reordering these calls.
            ps = new LoggableStatement(tid, dbCon,queryString);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, userCritId);
    
            rs = ps.executeQuery();
    
            // A new `ViewDSTData` is made for every row, so each entry in the list is a separate
            // object.
            while(rs.next()){
                viewDSTData = new ViewDSTData();
                viewDSTData.setCompName(emptyStringToNull(rs.getString("DST_NM")));
                viewDSTData.setCompId(rs.getInt("DST_ID"));
                viewDSTData.setCompCode(rs.getString("DST_CODE_CD"));
                viewDSTData.setSourceType(rs.getInt("DATA_SOURCE_TYPE_CD"));
                viewDSTData.setPermission(rs.getInt("MAXPERM"));
                viewDSTData.setReleaseTagName(rs.getString("RELEASE_TAG_NM"));
                viewDSTData.setGeneral1(rs.getString("RST_NM"));
                viewDSTData.setDefaultSnapshotFlag(rs.getInt("SNAPSHOT_DEFAULT_FG"));
				// `getInt` returns 0 for SQL NULL, so a DST without a component or report preview
				// reads as 0 here.
				int compPrevId = rs.getInt("COMPONENT_PREVIEW_ID");
				int repPrevId = rs.getInt("REPORT_PREVIEW_ID");
				viewDSTData.setPreviewCompId(compPrevId);
				viewDSTData.setPreviewRepId(repPrevId);
				// A component preview wins over a report preview. For example, compPrevId=12 and
				// repPrevId=7 gives the component name; compPrevId=0 and repPrevId=7 gives the
				// report name; both 0 give "-".
				if (compPrevId!=0){
					viewDSTData.setPreviewTitle(rs.getString("COMP_NAME_NM"));
				} else if (repPrevId!=0) {
					viewDSTData.setPreviewTitle(rs.getString("REPORT_NAME_NM"));
				} else {
					viewDSTData.setPreviewTitle("-");
				}
        		viewDSTData.setUptUserName(emptyStringToNull(rs.getString("UPT_USER")));
				viewDSTData.setUptUserId(rs.getInt("MODIFIEDBY_ID"));
        		try {
        			// A `ParseException` is swallowed on purpose, so a badly formatted date never
        			// drops the DST from the list.
        			String uptDt = emptyStringToNull(rs.getString("UPT_DT"));
        			if (uptDt != null) {
        				viewDSTData.setDtUptDt(formatter.parse(uptDt));
        			}
        		} catch (ParseException pe){}

                viewDSTLD.addDSTData(viewDSTData);
                viewDSTData = null;
                bFlag = true;
            }
    
            if(rs!=null){
                rs.close();
            }
            ps.close();
    
            // Thrown inside the try block but not an `SQLException`, so it passes through the
            // catch unchanged, while the finally block still closes the statement.
            if (!bFlag) {
                //Error: throw exception & log message
                logManager.info(VRMUtility.getTenancyPrefix(tid)+"VermilionNonFatalException in:ViewDSTDAO"+" findByCriteria()");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Error while getting record . No Data Sources found for the user", 8504); 
            }
            logManager.info(VRMUtility.getTenancyPrefix(tid)+"End of findByCriteria method of ViewDSTDAO");
    
        }catch(SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in: findByCriteria() method of"+"ViewDSTDAO"+"Error Message: "+e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findByCriteria() "+"method of ViewDSTDAO."+"Error Message: "+e.getMessage()+"SQL state: "+e.getSQLState()+"Error code: "+e.getErrorCode(), 10);
        }finally{
            // Runs after both normal and exceptional exits, so the statement is released even when
            // the query or the empty check throws; a failure while closing is only logged as a
            // warning.
            try{
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (SQLException se){
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[ViewRSTDAO-findByCriteria] Error closing a SQL object. ");
            }
        }
        return viewDSTLD;
    }

    /**
     * Works like `findByCriteria` but leaves out any DST linked to more than `maxNoDstEntity`
     * distinct entities in `TBL_DST_ENTITY`. It throws the same non-fatal exception (code 8504)
     * when the filter removes every DST.
     */
    public ViewDSTListData findByCriteriaWithEntityCountFiltering(int tid, int userCritId, int maxNoDstEntity) throws VermilionNonFatalException, VermilionFatalException {
        // add 1 to maxNoDstEntity for counting filtering
        maxNoDstEntity++;

        LoggableStatement ps = null;
        ResultSet rs = null;

        ViewDSTData viewDSTData = new ViewDSTData();
        ViewDSTListData viewDSTLD = new ViewDSTListData();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        boolean bFlag = false;
        int iCounter =1;

        try {
            logManager.info(VRMUtility.getTenancyPrefix(tid)+"Begining of findByCriteria method of ViewDSTDAO");


            // The extra outer join to `TBL_DST_ENTITY` adds one row per linked entity, but the
            // same GROUP BY folds them back into one row per DST. `COUNT(DISTINCT ENTITY_ID)`
            // counts entities rather than role rows, and a DST with no entities counts 0, so it
            // always passes the filter.
            String queryString= "SELECT DISTINCT DST.DST_NM,DSTROLE.DST_ID, DST.DATA_SOURCE_TYPE_CD , " +
                    "MAX(DSTROLE.PERMISSION) AS MAXPERM, UPPER (DST.DST_NM), DST_CODE_CD, " +
                    " DST.COMPONENT_PREVIEW_ID, DST.REPORT_PREVIEW_ID, COMPDEF.COMP_NAME_NM, REPDEF.REPORT_NAME_NM, " +
                    "DST.RELEASE_TAG_NM, RST.RST_NM, " +
                    " UR.USER_NM UPT_USER, DST.MODIFIEDBY_ID, DST.UPT_DT, SNAPSHOT_DEFAULT_FG " +
                    " FROM TBL_DST_ROLE DSTROLE, TBL_DST DST" +
					" LEFT OUTER JOIN TBL_COMPONENT_DEFINITION COMPDEF ON ( COMPDEF.TID = ? AND DST.COMPONENT_PREVIEW_ID=COMPDEF.COMP_DEFINITION_ID ) " +
					" LEFT OUTER JOIN TBL_REPORT_DEFINITION REPDEF ON ( REPDEF.TID = ? AND DST.REPORT_PREVIEW_ID=REPDEF.REPORT_DEFINITION_ID ) " +
					" LEFT OUTER JOIN TBL_RST RST ON ( RST.TID = ? AND DST.OUTPUT_RST_ID = RST.RST_ID ) " +
					" LEFT OUTER JOIN TBL_USER UR ON DST.MODIFIEDBY_ID = UR.USER_ID " +
                    " LEFT OUTER JOIN TBL_DST_ENTITY DST_ENTITY ON (DST_ENTITY.TID = ? AND DST.DST_ID = DST_ENTITY.DST_ID) " +
                    " WHERE DST.TID = ? "+
                    " AND DSTROLE.TID = ? "+
                    " AND DSTROLE.DST_ID = DST.DST_ID "+
                    " AND DSTROLE.ROLE_ID IN" +
                    " ( SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ? ) " +
                    " GROUP BY DST.DST_NM, DSTROLE.DST_ID,DST.DATA_SOURCE_TYPE_CD, DST_CODE_CD," +
                    " DST.COMPONENT_PREVIEW_ID, DST.REPORT_PREVIEW_ID, COMPDEF.COMP_NAME_NM, REPDEF.REPORT_NAME_NM, " +
                    "DST.RELEASE_TAG_NM, RST.RST_NM," +
                    " UR.USER_NM, DST.MODIFIEDBY_ID, DST.UPT_DT, SNAPSHOT_DEFAULT_FG"+
                    " HAVING COUNT(DISTINCT DST_ENTITY.ENTITY_ID) < ? " +
                    " ORDER BY UPPER (DST.DST_NM)";

            // The binding order is the same as in `findByCriteria` plus one more `tid` for the
            // `DST_ENTITY` join, giving seven tenant bindings, then the user id, then the raised
            // limit for HAVING.
            ps = new LoggableStatement(tid, dbCon,queryString);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, tid);
            ps.setInt(iCounter++, userCritId);
            // This is the value after the increment above, not the caller's argument.
            ps.setInt(iCounter++, maxNoDstEntity);

            rs = ps.executeQuery();

            // The row mapping is the same as in `findByCriteria`, with the same preview-title
            // choice and the same handling of unparsable dates.
            while(rs.next()){
                viewDSTData = new ViewDSTData();
                viewDSTData.setCompName(emptyStringToNull(rs.getString("DST_NM")));
                viewDSTData.setCompId(rs.getInt("DST_ID"));
                viewDSTData.setCompCode(rs.getString("DST_CODE_CD"));
                viewDSTData.setSourceType(rs.getInt("DATA_SOURCE_TYPE_CD"));
                viewDSTData.setPermission(rs.getInt("MAXPERM"));
                viewDSTData.setReleaseTagName(rs.getString("RELEASE_TAG_NM"));
                viewDSTData.setGeneral1(rs.getString("RST_NM"));
                viewDSTData.setDefaultSnapshotFlag(rs.getInt("SNAPSHOT_DEFAULT_FG"));
                int compPrevId = rs.getInt("COMPONENT_PREVIEW_ID");
                int repPrevId = rs.getInt("REPORT_PREVIEW_ID");
                viewDSTData.setPreviewCompId(compPrevId);
                viewDSTData.setPreviewRepId(repPrevId);
                if (compPrevId!=0){
                    viewDSTData.setPreviewTitle(rs.getString("COMP_NAME_NM"));
                } else if (repPrevId!=0) {
                    viewDSTData.setPreviewTitle(rs.getString("REPORT_NAME_NM"));
                } else {
                    viewDSTData.setPreviewTitle("-");
                }
                viewDSTData.setUptUserName(emptyStringToNull(rs.getString("UPT_USER")));
                viewDSTData.setUptUserId(rs.getInt("MODIFIEDBY_ID"));
                try {
                    String uptDt = emptyStringToNull(rs.getString("UPT_DT"));
                    if (uptDt != null) {
                        viewDSTData.setDtUptDt(formatter.parse(uptDt));
                    }
                } catch (ParseException pe){}

                viewDSTLD.addDSTData(viewDSTData);
                viewDSTData = null;
                bFlag = true;
            }

            if(rs!=null){
                rs.close();
            }
            ps.close();

            // Reached when the user has no DSTs or every DST is over the entity limit; the two
            // cases cannot be told apart from the exception.
            if (!bFlag) {
                //Error: throw exception & log message
                logManager.info(VRMUtility.getTenancyPrefix(tid)+"VermilionNonFatalException in:ViewDSTDAO"+" findByCriteria()");
                throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Error while getting record . No Data Sources found for the user", 8504);
            }
            logManager.info(VRMUtility.getTenancyPrefix(tid)+"End of findByCriteriaWithEntityCountFiltering method of ViewDSTDAO");

        }catch(SQLException e) {
            logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in: findByCriteriaWithEntityCountFiltering() method of"+"ViewDSTDAO"+"Error Message: "+e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findByCriteriaWithEntityCountFiltering() "+"method of ViewDSTDAO."+"Error Message: "+e.getMessage()+"SQL state: "+e.getSQLState()+"Error code: "+e.getErrorCode(), 10);
        }finally{
            try{
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            } catch (SQLException se){
                logManager.warn(VRMUtility.getTenancyPrefix(tid)+"[ViewDSTDAO-findByCriteriaWithEntityCountFiltering] Error closing a SQL object. ");
            }
        }
        return viewDSTLD;
    }

    /**
     * Deletes the DST whose id is `dstData.getCompId()` in tenant `tid`, together with its rows in
     * the related tables. It throws non-fatal code 20001 when the DST is still in use as an input,
     * and code 8504 when no `TBL_DST` row was deleted.
     */
    public void removeByCriteria(int tid, ViewCompData dstData) throws VermilionNonFatalException,VermilionFatalException{
    	logManager.debug("Entering method removeByCriteria().");

        LoggableStatement ps = null;
		ResultSet rs = null;
		int iDeletedRows = 0;
		int iCounter = 1;
		String queryString = null;
		boolean bFlag = false;
		try {
			logManager.debug("Beginning of removeByCriteria method of ViewDSTDAO.");
			//Validate if the Data source is used as input
			//for any other RTS, before deleting
			StringBuilder sbQuery = new StringBuilder();
			// Looks for input RST rows whose `INOUT_SOURCE_TEMP_ID` equals the DST id; DISTINCT
			// returns each source type only once.
			sbQuery.append("SELECT DISTINCT INPUT_SOURCE_TYPE ");
			sbQuery.append(" FROM TBL_INPUT_RST WHERE TID = ? AND INOUT_SOURCE_TEMP_ID = ? ");
			String strQueryString1 = sbQuery.toString();
			ps = new LoggableStatement(tid, dbCon,strQueryString1);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, dstData.getCompId());
			rs = ps.executeQuery();
			while (rs.next()) {
				// Any row with an input source type of 2, 3 or 4 marks the DST as in use, and rows
				// with other types do not block deletion. The value is read as a string and
				// parsed, so a value that is not numeric raises `NumberFormatException`, which is
				// not turned into a DAO exception.
				if(Integer.parseInt(emptyStringToNull(rs.getString("INPUT_SOURCE_TYPE"))) == 3
					|| Integer.parseInt(emptyStringToNull(rs.getString("INPUT_SOURCE_TYPE"))) == 2
					|| Integer.parseInt(emptyStringToNull(rs.getString("INPUT_SOURCE_TYPE"))) == 4) {
					bFlag = true;
				}
			}
			// The check's statement is closed and cleared before `ps` is reused for the deletes,
			// so the finally block never closes a statement twice.
			if(rs!=null) {
				rs.close();
			}
			if(ps != null) {
				ps.close();
				ps = null;
			}
			//Condition to check if the Data Source Instance is in use .
			if(bFlag){
				logManager.info(VRMUtility.getTenancyPrefix(tid)+"Operation unsuccessful: ViewDSTDAO removeByCriteria() DST Id ["+dstData.getCompId()+ "] is used in another instance.");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Error while deleting DST Id ["+dstData.getCompId()+
				"]. DST is used in another instance. ", 20001);
			}

			// Child tables are cleared before `TBL_DST` so that the DST row can be removed after
			// the rows that refer to it by `DST_ID`. Each delete rebinds its parameters from
			// position 1.
			if(!bFlag){
				iCounter = 1;
				queryString = " DELETE FROM TBL_DST_ROLE WHERE TID = ? AND DST_ID = ? ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				iCounter = 1;
				queryString = " DELETE FROM TBL_DST_ENTITY WHERE TID = ? AND DST_ID = ? ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				iCounter = 1;
				queryString = " DELETE FROM TBL_DST_ADDITIONAL_ENTITY WHERE TID = ? AND DST_ID= ? ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				iCounter = 1;
				queryString = " DELETE FROM TBL_DST_DATA_PERM WHERE TID = ? AND DST_ID = ? ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				iCounter = 1;
				// These rows are matched on `DST_ID`, unlike the in-use check, which matched
				// `INOUT_SOURCE_TEMP_ID`, so input RST rows owned by this DST are removed here.
				queryString = " DELETE FROM TBL_INPUT_RST WHERE TID = ? AND DST_ID = ? ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();
				
				iCounter = 1;
				queryString = " DELETE FROM TBL_DST_VALID_CRITERIA WHERE TID = ? AND DST_ID = ? ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();
				
				iCounter = 1;
				queryString = " DELETE FROM TBL_DST_SORT_FIELDS WHERE TID = ? AND DST_ID = ? ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();
				
				iCounter = 1;
				queryString = " DELETE FROM TBL_DST_FILTER WHERE TID = ? AND DST_ID = ? ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				//Instance Management
				iCounter = 1;
				// This delete and the next four find their rows through a subquery on
				// `TBL_DST_INSTANCE`, so they must run while the instance rows still exist. Each
				// needs three bindings: the outer tenant, the inner tenant and the DST id.
				queryString = " DELETE FROM TBL_DST_INSTANCE_STATUS WHERE TID = ? AND DATA_INSTANCE_ID IN "+
				" (SELECT DATA_INSTANCE_ID FROM TBL_DST_INSTANCE WHERE TID = ? AND DST_ID = ?) ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				iCounter = 1;
				queryString = " DELETE FROM TBL_DST_INSTANCE_VALUE WHERE TID = ? AND DATA_INSTANCE_ID IN "+
				" (SELECT DATA_INSTANCE_ID FROM TBL_DST_INSTANCE WHERE TID = ? AND DST_ID = ?) ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				iCounter = 1;
				queryString = " DELETE FROM TBL_DS_PRIMARY_ENTITY WHERE TID = ? AND DATA_INSTANCE_ID IN "+
				" (SELECT DATA_INSTANCE_ID FROM TBL_DST_INSTANCE WHERE TID = ? AND DST_ID = ?) ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				iCounter = 1;
				queryString = " DELETE FROM TBL_DST_INPUT_INSTANCE WHERE TID = ? AND DATA_INSTANCE_ID IN "+
				" (SELECT DATA_INSTANCE_ID FROM TBL_DST_INSTANCE WHERE TID = ? AND DST_ID = ?) ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				iCounter = 1;
				// This table links rows through `DS_INSTANCE_ID` rather than `DATA_INSTANCE_ID`,
				// but it is matched against the same instance ids.
				queryString = " DELETE FROM TBL_DS_ADDITIONAL_ENTITY_ROW WHERE TID = ? AND DS_INSTANCE_ID IN "+
				" (SELECT DATA_INSTANCE_ID FROM TBL_DST_INSTANCE WHERE TID =? AND DST_ID = ?) ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				iCounter = 1;
				// Instance rows are deleted only after every table found through them has been
				// cleared.
				queryString = " DELETE FROM TBL_DST_INSTANCE WHERE TID = ? AND DST_ID = ? ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();

				iCounter = 1;
				// The DST row goes last. Its update count is the value left in `iDeletedRows`,
				// because each earlier delete overwrote it.
				queryString = " DELETE FROM TBL_DST WHERE TID = ? AND DST_ID = ? ";
				ps = new LoggableStatement(tid, dbCon,queryString);
				ps.setInt(iCounter++, tid);
				ps.setInt(iCounter++, dstData.getCompId());
				iDeletedRows = ps.executeUpdate();
				ps.close();
			}

			//Condition to check if the data source exist in the
			//database with the ID specified in input VO object .
			if(iDeletedRows == 0){
				logManager.info(VRMUtility.getTenancyPrefix(tid)+"Operation unsuccessful: ViewDSTDAO removeByCriteria() DST Id ["+dstData.getCompId()+ "] does not exist.");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Error while deleting DST Id ["+dstData.getCompId()+
				"]. DST does not exist ", 8504);
			}

			logManager.debug("End of removeByCriteria method of ViewDSTDAO");
			ps = null;
		} catch (SQLException e) {
			// A child-record error from the database is reported to the caller as the same
			// non-fatal "in use" code 20001 that the pre-check uses. Every other SQL error becomes
			// a fatal exception with code 10.
			if(isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e)){
				logManager.error(VRMUtility.getTenancyPrefix(tid)+ "DST used as input RST");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ "DST used as input RST", 20001);
			} else {
				logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in removeByCriteria() method of ViewDSTDAO. ERROR: "+e.getMessage(), e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in removeByCriteria() method of ViewDSTDAO. ERROR: "+e.getMessage() +
				"; STATE: "+e.getSQLState() + "; CODE: "+e.getErrorCode(), 10);
			}
        }finally{
            // Any error while closing is ignored, so it cannot replace an exception already being
            // thrown.
            try{
                if (rs != null) {
                    rs.close();
                    rs = null;
                }
                if (ps != null) {
                    ps.close();
                    ps = null;
                }
            }
            catch (Exception excp)
            {
                //do nothing
            }
        }
	}
    
    /**
     * Lists the DSTs linked in `TBL_DST_ENTITY` to the entity whose id is `queryData.getCompId()`
     * and that user `queryData.getUserId()` can reach through a role, either by a DST role
     * permission or by a data permission. Each result carries the highest value of each permission
     * kind. Nothing found gives an empty list, not an exception.
     */
    public ArrayList<ViewDSTData> getEntityDSTListData(int tid, ViewCompData queryData) throws VermilionNonFatalException, VermilionFatalException
    {
	   logManager.debug("Enter getEntityDSTListData()");		
		LoggableStatement ps = null;
		ResultSet rs = null;
		ArrayList<ViewDSTData> dataList = new ArrayList<ViewDSTData>();
		try 
		{
            StringBuilder sbQueryString = new StringBuilder();
            sbQueryString.append("SELECT DST_ID, ");
            sbQueryString.append("       DST_NM, ");
            sbQueryString.append("       DST_CODE_CD, ");    
		    sbQueryString.append("       DATA_SOURCE_TYPE_CD, ");
		    // The outer query groups by DST and takes the maximum of each permission column. For
		    // example, a role permission of 2 gives the row (2, 0) and a data permission of 1
		    // gives the row (0, 1), and together they become (2, 1).
		    sbQueryString.append("       MAX(VIEW_DATA_PERM) MAX_VIEW_DATA_PERM, ");
		    sbQueryString.append("       MAX(MANUAL_DATA_PERM) MAX_MANUAL_DATA_PERM ");
			sbQueryString.append("FROM  (SELECT DISTINCT DST.DST_ID, ");
            sbQueryString.append("              DST.DST_NM, ");
            sbQueryString.append("              DST.DST_CODE_CD, ");    
		    sbQueryString.append("              DST.DATA_SOURCE_TYPE_CD, ");
		    sbQueryString.append("       \t    DSTROLE.PERMISSION VIEW_DATA_PERM, ");
		    // The constant 0 fills the column that the other UNION branch supplies, so both
		    // branches have the same columns and MAX picks the real value.
		    sbQueryString.append("       \t    0 MANUAL_DATA_PERM ");
			sbQueryString.append("       FROM   TBL_DST_ROLE DSTROLE, ");
            sbQueryString.append("              TBL_DST DST, ");
			sbQueryString.append("       \t    TBL_DST_ENTITY DE ");
			sbQueryString.append("       WHERE  DSTROLE.TID = ?   ");
            sbQueryString.append("       AND    DST.TID = ? ");
            sbQueryString.append("       AND    DE.TID = ?   ");
			sbQueryString.append("       AND    DSTROLE.DST_ID = DST.DST_ID   ");
			sbQueryString.append("       AND    DSTROLE.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
			sbQueryString.append("       AND    DE.ENTITY_ID = ? ");
            sbQueryString.append("       AND    DST.DST_ID = DE.DST_ID ");
		    // UNION also drops duplicate rows across the two branches before the outer grouping.
		    sbQueryString.append("       UNION ");
			sbQueryString.append("       SELECT DISTINCT DST.DST_ID, ");
            sbQueryString.append("              DST.DST_NM, ");
            sbQueryString.append("              DST.DST_CODE_CD, ");    
		    sbQueryString.append("              DST.DATA_SOURCE_TYPE_CD, ");
		    sbQueryString.append("       \t    0 VIEW_DATA_PERM, ");
		    sbQueryString.append("       \t    DTPERM.PERMISSION MANUAL_DATA_PERM ");
			sbQueryString.append("       FROM   TBL_DST_DATA_PERM DTPERM, ");
            sbQueryString.append("              TBL_DST DST, ");
			sbQueryString.append("       \t    TBL_DST_ENTITY DE   ");
			sbQueryString.append("       WHERE  DTPERM.TID = ?   ");
            sbQueryString.append("       AND    DST.TID = ? ");
            sbQueryString.append("       AND    DE.TID = ?   ");
			sbQueryString.append("       AND    DTPERM.DST_ID = DST.DST_ID   ");
		    sbQueryString.append("       AND    DTPERM.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) ");
			sbQueryString.append("       AND    DE.ENTITY_ID = ? ");
            sbQueryString.append("       AND    DST.DST_ID = DE.DST_ID) TMP_DST_VIEW ");
			sbQueryString.append("GROUP BY DST_ID, DST_NM, DST_CODE_CD, DATA_SOURCE_TYPE_CD");
			
			ps = new LoggableStatement(tid, dbCon,sbQueryString.toString());
			// Both branches take six parameters in the same order: the role or data-permission
			// tenant, the `DST` tenant, the `DST_ENTITY` tenant, the user-role tenant, the user
			// id, then the entity id.
			int iParam = 1;
			ps.setInt(iParam++, tid);
            ps.setInt(iParam++, tid);
            ps.setInt(iParam++, tid);
			ps.setInt(iParam++, tid); 
			ps.setInt(iParam++, queryData.getUserId());      
			// The `compId` of `queryData` is bound as `DE.ENTITY_ID`, so callers must put the
			// entity id in that field.
			ps.setInt(iParam++, queryData.getCompId());
            ps.setInt(iParam++, tid);
            ps.setInt(iParam++, tid);
            ps.setInt(iParam++, tid);
			ps.setInt(iParam++, tid); 
			ps.setInt(iParam++, queryData.getUserId());       
			ps.setInt(iParam++, queryData.getCompId());
			rs = ps.executeQuery();
		                 
			// No rows leaves `dataList` empty; the caller must handle an empty list.
			while (rs.next()) 
			{
                ViewDSTData viewDSTData = new ViewDSTData();
                viewDSTData.setCompId(rs.getInt("DST_ID"));
                viewDSTData.setCompName(emptyStringToNull(rs.getString("DST_NM")));
                viewDSTData.setCompCode(rs.getString("DST_CODE_CD"));
                viewDSTData.setSourceType(rs.getInt("DATA_SOURCE_TYPE_CD"));
                viewDSTData.setPermission(rs.getInt("MAX_VIEW_DATA_PERM"));
                viewDSTData.setDataPermission(rs.getInt("MAX_MANUAL_DATA_PERM"));
                dataList.add(viewDSTData);
			}
		} 
		catch (SQLException e) 
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLError in ViewDSTDAO.getEntityDSTListData(). ERROR: "+e.getMessage(), e);
			// Unlike the other methods, the exception code here is the driver's vendor error code
			// rather than 10.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error in ViewDSTDAO.getEntityDSTListData(). ERROR: "+e.getMessage() + "; STATE: "
			+ e.getSQLState() + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			// Each close is tried separately and its error ignored, so a failure closing the
			// result set does not stop the statement from being closed.
			if (rs != null) {try {rs.close();}	catch (SQLException se) {}}
			if (ps != null) {try {ps.close();} catch (SQLException se){}}
			logManager.debug("Exit getEntityDSTListData()");			
		}
		return dataList;
	}

	/**
	 * Retrieve all data sources, restricted to the tags in the export options when exporting by
	 * tags, as DataSourceObjects in name order.
	 */
	public ArrayList<DataSourceObject> getTaggedDataSources(int tid, ExportOptions exportOptions)
			throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		ArrayList<Integer> dstIds = new ArrayList<Integer>();
		List<String> tagList = exportOptions.getTags();
		try {
			StringBuilder sql = new StringBuilder("SELECT DST_ID FROM TBL_DST WHERE TID = ? ");
			if (exportOptions.isExportUsingTags()) {
				sql.append("AND RELEASE_TAG_NM IN (");
				sql.append(ExportHelper.getQuestionMarksForTags(tagList));
				sql.append(") ");
			}
			sql.append("ORDER BY UPPER(DST_NM)");
			ps = new LoggableStatement(tid, dbCon, sql.toString());
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			if (exportOptions.isExportUsingTags()) {
				for (String tag : tagList) {
					ps.setString(iCounter++, tag);
				}
			}
			rs = ps.executeQuery();
			while (rs.next()) {
				dstIds.add(rs.getInt("DST_ID"));
			}
		} catch (SQLException e) {
			String err = VRMUtility.getTenancyPrefix(tid) + "ERROR: " + e.getMessage()
					+ "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode();
			logManager.error(err, e);
			throw new VermilionFatalException(err, 10);
		} finally {
			close(rs);
			close(ps);
		}
		ArrayList<DataSourceObject> dstList = new ArrayList<DataSourceObject>();
		for (Integer dstId : dstIds) {
			dstList.add(new DataSourceObject(exportOptions, dstId.intValue()));
		}
		return dstList;
	}
}

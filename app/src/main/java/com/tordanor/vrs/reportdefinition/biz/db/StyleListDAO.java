/*
 * Lists the default style definitions that one user may see in one tenant, returning them as
 * StyleDefnViewData rows taken from a StyleDefnListData. The query reaches styles through the
 * user's roles and the style permissions of those roles. It folds a style granted by several roles
 * into one row and keeps the highest permission flag among them. Each row is copied into a view
 * object with its string fields, modifier id and parsed update date. An empty result is raised as
 * a VermilionNonFatalException with code 8504, while SQL failures and a non-numeric user id become
 * fatal exceptions.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnViewData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StyleListDAO extends AbstractRelationalDAO {

    private static Log log = LogFactory.getLog(StyleListDAO.class);
    
    /*
     * constructor call super's constructor
     * connection to database is not established here
     */
    public StyleListDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }

    /*
     * This method retrieves the default style definitions the user has
     * permissions on and puts them into style view data classes
     */
    public ArrayList<StyleDefnViewData> findByCriteria( 
            int tid, 
            String strUserID )
    throws VermilionNonFatalException, VermilionFatalException  {
        
        log.info(VRMUtility.getTenancyPrefix(tid)+"Entering StyleListDAO-findByCriteria.");
        LoggableStatement psStyles = null;
        // create result set which will contain the styles' data
        ResultSet rsStyles = null;
        
        StyleDefnListData mStyleDefnLD = new StyleDefnListData();
        StyleDefnViewData mStyleViewData = null;
        
        // Created per call, so this SimpleDateFormat is never shared between threads; parse reads
        // from the start of the text, so trailing characters after the seconds are ignored.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            mStyleDefnLD = new StyleDefnListData();
            /* 
             *  This query is to retrieve style information based on user roles
             *  STYLE_PERMISSIONS_FG = 0 - Not having any permissions
             * */
            StringBuilder sbStyles = new StringBuilder();
            sbStyles.append("SELECT SD.STYLE_DEFINITION_ID STYLE_ID, ");
            sbStyles.append("       SD.STYLE_NAME_NM STYLE_NAME, ");
            sbStyles.append("       SD.STYLE_GROUP_NM STYLE_GROUP, ");
            sbStyles.append("       SD.LOCKCOUNT LOCK_COUNT, ");
            sbStyles.append("       W.WIDGET_NAME_NM TYPE, ");
            sbStyles.append("       SD.STYLE_DEFINITION_CODE_CD, ");
            sbStyles.append("       SD.STYLE_RELEASE_TAG_CD, ");
            sbStyles.append("       UR.USER_NM UPT_USER, ");
            sbStyles.append("       SD.MODIFIEDBY_ID, ");
            sbStyles.append("       SD.UPT_DT, ");
            // MAX picks the highest flag when a user holds several roles on the same style; for
            // example, flags 1 and 2 from two roles give 2.
            sbStyles.append("       MAX(STYLE_PERMISSIONS_FG) AS STYLE_PERMISSIONS_FG ");
            sbStyles.append("FROM   TBL_STYLE_DEFINITION SD ");
            // The outer join keeps styles whose MODIFIEDBY_ID has no matching user row; UPT_USER
            // is then null for them.
            sbStyles.append("       LEFT OUTER JOIN TBL_USER UR ON SD.MODIFIEDBY_ID = UR.USER_ID, ");
            sbStyles.append("       TBL_WIDGET W, ");
            sbStyles.append("       TBL_STYLE_PERMISSIONS PERM, ");
            sbStyles.append("       TBL_USER_ROLE USERROLE ");
            sbStyles.append("WHERE  SD.TID = ? ");
            sbStyles.append("AND    W.TID = ? ");
            sbStyles.append("AND    PERM.TID = ? ");
            sbStyles.append("AND    USERROLE.TID = ? ");
            sbStyles.append("AND    SD.WIDGET_ID = W.WIDGET_ID ");
            sbStyles.append("AND    SD.STYLE_DEFINITION_ID = PERM.STYLE_DEFINITION_ID ");
            sbStyles.append("AND    USERROLE.ROLE_ID = PERM.ROLE_ID ");
            sbStyles.append("AND    USERROLE.USER_ID = ? ");
            // Only default styles (flag 1) are listed, and rows with permission flag 0 are dropped
            // before grouping, so a style reachable only through zero-permission roles never
            // appears.
            sbStyles.append("AND    SD.STYLE_DEF_DEFAULT_FLAG_FG = 1 ");
            sbStyles.append("AND    NOT STYLE_PERMISSIONS_FG = 0 ");
            // Table widgets are left out whatever their case, because UPPER is applied before the
            // comparison.
            sbStyles.append("AND    UPPER(W.WIDGET_NAME_NM) != 'TABLE' ");
            // Every non-aggregated column in the select must appear in this list; adding a column
            // to the select means adding it here too.
            sbStyles.append("GROUP BY SD.STYLE_DEFINITION_ID, ");
            sbStyles.append("       SD.STYLE_NAME_NM, ");
            sbStyles.append("       SD.STYLE_GROUP_NM, ");
            sbStyles.append("       SD.LOCKCOUNT, ");
            sbStyles.append("       W.WIDGET_NAME_NM, ");
            sbStyles.append("       SD.STYLE_DEFINITION_CODE_CD, ");
            sbStyles.append("       SD.STYLE_RELEASE_TAG_CD, ");
            sbStyles.append("       UR.USER_NM, ");
            sbStyles.append("       SD.MODIFIEDBY_ID, ");
            sbStyles.append("       SD.UPT_DT ");

            psStyles = new LoggableStatement( tid, dbCon, sbStyles.toString() );
            // Binding order is tid for SD, W, PERM and USERROLE, then the numeric user id; parsing
            // strUserID can throw NumberFormatException, which the second catch turns into a fatal
            // code 14104 with the cause attached.
            int counter = 1;
            psStyles.setInt( counter++, tid );
            psStyles.setInt( counter++, tid );
            psStyles.setInt( counter++, tid );
            psStyles.setInt( counter++, tid );
            psStyles.setInt( counter++, Integer.parseInt(strUserID));
            
            rsStyles = psStyles.executeQuery();

            while (rsStyles.next()) {
                mStyleViewData = new StyleDefnViewData();
                
                mStyleViewData.setStrStyleDefnID(emptyStringToNull(rsStyles.getString("STYLE_ID")));
                mStyleViewData.setStrStyleDefnName(emptyStringToNull(rsStyles.getString("STYLE_NAME")));
                mStyleViewData.setStrStyleGrp(emptyStringToNull(rsStyles.getString("STYLE_GROUP")));
                mStyleViewData.setStrWidgetName(emptyStringToNull(rsStyles.getString("TYPE")));
                mStyleViewData.setStrStyleDefnCode(emptyStringToNull(rsStyles.getString("STYLE_DEFINITION_CODE_CD")));
                mStyleViewData.setStrReleaseTag(emptyStringToNull(rsStyles.getString("STYLE_RELEASE_TAG_CD")));
                mStyleViewData.setStrLockedCount(emptyStringToNull(rsStyles.getString("LOCK_COUNT")));
                mStyleViewData.setStrPermissionFlg(emptyStringToNull(rsStyles.getString("STYLE_PERMISSIONS_FG")));
                // Every style returned by this query gets the fixed component reference "N".
                mStyleViewData.setStrCompRef("N");
                mStyleViewData.setUptUserName(emptyStringToNull(rsStyles.getString("UPT_USER")));
                mStyleViewData.setUptUserId(rsStyles.getInt("MODIFIEDBY_ID"));
                // An UPT_DT that does not match the pattern is ignored and the date is left unset,
                // so one bad date does not drop the row.
                try{
	                String strUptDt = emptyStringToNull(rsStyles.getString("UPT_DT"));
	                if(strUptDt != null){
	                    mStyleViewData.setDtUptDt(formatter.parse(strUptDt));
	                }
                }
                catch(ParseException pe){
                    
                }
                mStyleDefnLD.add(mStyleViewData);            
                
            }
            rsStyles.close();
            rsStyles = null;
            psStyles.close();
            psStyles = null;
            
            // An empty result is reported as a non-fatal exception with code 8504 instead of being
            // returned; it is not a SQLException, so it passes through the catch blocks to the
            // caller.
            if( mStyleDefnLD.getSize() == 0 ) {
                log.info(VRMUtility.getTenancyPrefix(tid)+"No Styles Found in database");
                throw new VermilionNonFatalException(
                    VRMUtility.getTenancyPrefix( tid )+"No Styles Found",
                    8504);
            }
        } catch (SQLException e) {
            
            // A SQLException whose vendor code is 8504 is also mapped to non-fatal 8504; any other
            // SQL error is fatal with code 10.
            if(e.getErrorCode()==8504){
                log.error(VRMUtility.getTenancyPrefix(tid)+"SQLException " +
                "in findByCriteria(). "+
                "ERROR: " + e.getMessage() +
                "; STATE: " + e.getSQLState() +
                "; CODE: [" + e.getErrorCode() + "]");
                
                throw new VermilionNonFatalException(
                    VRMUtility.getTenancyPrefix(tid)+"SQLException in findByCriteria(). "+ 
                    "ERROR: " + e.getMessage() +
                    "; STATE: " + e.getSQLState() +
                    "; CODE: [" + e.getErrorCode() + "]",
                    8504);
            }
            log.error(VRMUtility.getTenancyPrefix(tid)+"SQLException " +
            "in findByCriteria(). "+
            "ERROR: " + e.getMessage() +
            "; STATE: " + e.getSQLState() +
            "; CODE: [" + e.getErrorCode() + "]", e);
            
            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix(tid)+"SQLException in findbyCriteria(). "+ 
                    "ERROR: " + e.getMessage() +
                    "; STATE: " + e.getSQLState() +
                    "; CODE: [" + e.getErrorCode() + "]",
                    10);

        } catch (NumberFormatException e) {
            log.error(VRMUtility.getTenancyPrefix(tid)+"NumberFormatException in StyleListDAO.findByCriteria. ERROR: "+ e.getMessage());
            throw new VermilionFatalException(
                    VRMUtility.getTenancyPrefix( tid )+"NumberFormatException in findByCriteria(). ERROR: " +e.getMessage(),
                    14104,
                    e );
        }finally{
            if(rsStyles!=null){try{rsStyles.close();}catch(SQLException sqle){}}
            if(psStyles!=null){try{psStyles.close();}catch(SQLException sqle){}}
        }
        log.info(VRMUtility.getTenancyPrefix(tid)+"Exiting StyleListDAO-findByCriteria.");
        // An empty wrapper never reaches this line because it throws above, so the caller always
        // receives at least one style.
        return mStyleDefnLD.getAlStyles();
    }
}

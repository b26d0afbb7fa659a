/*
 * Reads and writes component definitions in TBL_COMPONENT_DEFINITION for one tenant id (tid) at a
 * time, together with the style, widget, permission, substitution-entity and report-history rows
 * tied to them, over the connection held by the superclass. Each method builds its SQL text, binds
 * every tenant id and key by position through LoggableStatement, and turns SQLException into
 * VermilionNonFatalException when a specific error code is recognised, or VermilionFatalException
 * with code 10 otherwise. Create and store check for duplicates and a vanished data source before
 * writing, and store and the per-item delete guard against concurrent changes. The two
 * disconnect-state updates clear one bit of COMP_DISCONNECT_STATE_NUM using the database-specific
 * expression from bitAnd. A static per-tenant cache of data-source names is shared by every
 * instance and filled by findByCriteria.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractPerformanceDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.releasetag.util.ExportHelper;
import com.tordanor.vrs.releasetag.util.ExportOptions;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnViewData;
import com.tordanor.vrs.rg.biz.data.SubstitutionEntityData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Relies on inherited members it does not declare: the connection field dbCon, emptyStringToNull,
 * isThisSQLError, getSQLFuncFormatDate, getVRSDBType and the collection find/remove helpers used
 * by removeCollectionByCriteria.
 */
public class CompDefnDAO
  extends AbstractPerformanceDAO
{
  /**
   * One static logger serves every instance; messages are prefixed with
   * VRMUtility.getTenancyPrefix(tid) so entries from different tenants can be told apart.
   */
  private static Log log = LogFactory.getLog(CompDefnDAO.class);
  
  // Cache of DST names per tenant: tid -> (DST id -> DST name)
  private static HashMap<Integer, HashMap<Integer, String>> dstTidNameMap = new HashMap<Integer, HashMap<Integer, String>>();

  
  /**
   * The connection is handed to the superclass and every method below runs its statements on it.
   * No method here commits, rolls back or closes that connection; each one only opens and closes
   * its own statements and result sets.
   */
  public CompDefnDAO(Connection dbCon)
    throws VermilionFatalException
  {
    super(dbCon);

  }
  /**
   * Loads a component definition together with its DST name and, for a
   * positive user id, the user's permissions.
   *
   * @return
   * @throws VermilionNonFatalException
   * @throws VermilionFatalException
   */
  public CompDefnData findByCriteria(int tid, int compDefnId, int userId) throws VermilionNonFatalException,
                                                            VermilionFatalException
  {
    // Runs up to three queries in order: the component row itself, then its data-source name (and,
    // for a positive userId, that user's permission on the data source), then the user's
    // permission on the underlying component or style. The not-found check comes only after all of
    // them, so the follow-up queries still run against an unfilled CompDefnData before the 8504
    // exception is finally thrown.
    String methodName = "findByCriteria()";
    log.debug("Entering method " + methodName + ".");
    short iCounter = 1;
    CompDefnData mCompDefnData = null;
    LoggableStatement psComponentDefinition = null;
    LoggableStatement psDST = null;
    LoggableStatement psULComp = null;
    ResultSet rs = null;


    try
    {
      mCompDefnData = new CompDefnData();
      StringBuilder sbQry = new StringBuilder();

      sbQry.append("SELECT COMP.COMP_DEFINITION_ID, ");
      sbQry.append("       COMP.COMP_NAME_NM, ");
      sbQry.append("       COMP.COMP_DEFINITION_CODE_CD, ");
      sbQry.append("       COMP.COMP_DEFAULT_FLAG_FG, ");
      sbQry.append("       COMP.COMP_NOTES_TX, ");
      sbQry.append("       COMP.COMP_RELEASE_TAG_CD, ");
      sbQry.append("       COMP.THUMBNAIL_INSTANCE_ID, ");
      sbQry.append("       COMP.STYLE_DEFINITION_ID, ");
      sbQry.append("       REFSTYLE.STYLE_NAME_NM, ");
      sbQry.append("       STYLE.STYLE_DEFINITION_CODE_CD, ");
      sbQry.append("       COMP.ASSOCIATED_DST_ID, ");
      sbQry.append("       DST.DST_CODE_CD, ");
      sbQry.append("       COMP.THUMBNAIL_DATA_ROWS, ");
      sbQry.append("       COMP.TEMPLATE_DATA_TAG, ");
      sbQry.append("       COMP.MODIFIEDBY_ID, ");
      sbQry.append("       COMP.COMP_DISCONNECT_STATE_NUM, ");
      sbQry.append("       COMP.UPT_DT, ");
      sbQry.append("       COMP.LOCKCOUNT, ");
      sbQry.append("       COMP.LANGUAGE_CD, ");
      sbQry.append("       COMP.ES_PROCESSING_CLASS_NM, ");
      sbQry.append("       STYLE.STYLE_DEFINITION_REF_STYLE_ID, ");
      sbQry.append("       REFSTYLE.STYLE_DEF_DEFAULT_FLAG_FG REF_STYLE_DEF_DEFAULT_FLAG_FG, ");
      sbQry.append("       WIDGET.WIDGET_NAME_NM ");
      // The data source is LEFT OUTER JOINed, so a component with no associated DST still returns
      // its row with DST_CODE_CD null. Style, reference style and widget are inner joins, so a
      // component whose style, referenced style or widget row is missing returns no row at all and
      // ends in the 8504 not-found error.
      sbQry.append("FROM   TBL_COMPONENT_DEFINITION COMP LEFT OUTER JOIN TBL_DST DST ON COMP.TID = DST.TID AND COMP.ASSOCIATED_DST_ID = DST.DST_ID, ");
      sbQry.append("       TBL_STYLE_DEFINITION STYLE, ");
      // REFSTYLE is a second copy of TBL_STYLE_DEFINITION, joined below on
      // STYLE.STYLE_DEFINITION_REF_STYLE_ID: it is the style that the component's own style points
      // to. Its name and its default flag feed the underlying-style fields and choose the
      // permission branch further down.
      sbQry.append("       TBL_STYLE_DEFINITION REFSTYLE, ");
      sbQry.append("       TBL_WIDGET WIDGET ");
      sbQry.append("WHERE  COMP.TID = ? ");
      sbQry.append("AND    STYLE.TID = ? ");
      sbQry.append("AND    REFSTYLE.TID = ? ");
      sbQry.append("AND    WIDGET.TID = ? ");
      sbQry.append("AND    COMP_DEFINITION_ID = ? ");
      sbQry.append("AND    COMP.STYLE_DEFINITION_ID = STYLE.STYLE_DEFINITION_ID ");
      sbQry.append("AND    REFSTYLE.STYLE_DEFINITION_ID = STYLE.STYLE_DEFINITION_REF_STYLE_ID ");
      sbQry.append("AND    STYLE.WIDGET_ID = WIDGET.WIDGET_ID");

      psComponentDefinition = new LoggableStatement(tid, dbCon, sbQry.toString());

      // Placeholders are bound strictly by position: four tenant ids, for COMP, STYLE, REFSTYLE
      // and WIDGET in that order, then the component id. Adding a condition to the WHERE clause
      // means shifting these calls to match.
      iCounter = 1;                                          //set value to 1
      //binding the query parameters
      psComponentDefinition.setInt(iCounter++, tid);
      psComponentDefinition.setInt(iCounter++, tid);
      psComponentDefinition.setInt(iCounter++, tid);
      psComponentDefinition.setInt(iCounter++, tid);
      psComponentDefinition.setInt(iCounter++, compDefnId);
      
      // Fetch size 1 fits the single row expected for one tenant and component id; only the first
      // row is read anyway.
      psComponentDefinition.setFetchSize(1);


      rs = psComponentDefinition.executeQuery();   //execute the query
      int comDefCount = 0;
      // comDefCount records whether the row exists, so that the not-found decision can be made
      // after the data-source and permission queries have run.
      if (rs.next())
      {
        comDefCount++;
        mCompDefnData.setStrCompDefnID(emptyStringToNull(rs.getString("COMP_DEFINITION_ID")));
        mCompDefnData.setStrCompDefnName(emptyStringToNull(rs.getString("COMP_NAME_NM")));
        mCompDefnData.setStrCompDefnCode(emptyStringToNull(rs.getString("COMP_DEFINITION_CODE_CD")));
        mCompDefnData.setICompDefnDefltFlg(rs.getInt("COMP_DEFAULT_FLAG_FG"));
        mCompDefnData.setStrCompDefnNotes(emptyStringToNull(rs.getString("COMP_NOTES_TX")));
        mCompDefnData.setStrCompDefnRelTag(emptyStringToNull(rs.getString("COMP_RELEASE_TAG_CD")));
        mCompDefnData.setThumbnailInstanceId(rs.getInt("THUMBNAIL_INSTANCE_ID"));
        mCompDefnData.setIStyleDefnID(rs.getInt("STYLE_DEFINITION_ID"));
        mCompDefnData.setStyleDefnCode(emptyStringToNull(rs.getString("STYLE_DEFINITION_CODE_CD")));
        mCompDefnData.setIAssocDstID(rs.getInt("ASSOCIATED_DST_ID"));
        mCompDefnData.setAssocDstCode(emptyStringToNull(rs.getString("DST_CODE_CD")));
        mCompDefnData.setThumbnailDataRows(rs.getInt("THUMBNAIL_DATA_ROWS"));
        mCompDefnData.setTemplateDataTag(emptyStringToNull(rs.getString("TEMPLATE_DATA_TAG")));
        mCompDefnData.setIModifdByID(rs.getInt("MODIFIEDBY_ID"));
        mCompDefnData.setDtUptDt(rs.getDate("UPT_DT"));
        mCompDefnData.setILockedCount(rs.getInt("LOCKCOUNT"));
        mCompDefnData.setStrLanguage(emptyStringToNull(rs.getString("LANGUAGE_CD")));
        mCompDefnData.setESProcessingClass(emptyStringToNull(rs.getString("ES_PROCESSING_CLASS_NM")));
        mCompDefnData.setIStyleRefDefnID(rs.getInt("STYLE_DEFINITION_REF_STYLE_ID"));
        mCompDefnData.setIRefStyleDefnDefltFlg(rs.getInt("REF_STYLE_DEF_DEFAULT_FLAG_FG"));
        
        
        // The widget's name is stored as the style name and the reference style's name as the
        // underlying style name, so callers of getStyleName receive WIDGET_NAME_NM.
        mCompDefnData.setStyleName(rs.getString("WIDGET_NAME_NM"));
        mCompDefnData.setUnderLyingStyleName(rs.getString("STYLE_NAME_NM"));
        mCompDefnData.setComponentDisconnectState(rs.getInt("COMP_DISCONNECT_STATE_NUM"));
      }

      // Closing and nulling the result set and statement here frees the rs variable for the next
      // query and keeps the finally block from closing them a second time.
      rs.close();  //close the resultset
      rs = null;
      psComponentDefinition.close(); //close PreparedStatement
      psComponentDefinition = null;
      
      // A data-source lookup happens only when the component row carried an associated DST id
      // other than zero.
      if (mCompDefnData.getIAssocDstID() != 0)
      {
    	// The per-tenant map is created on first use for this tid and kept in the static
    	// dstTidNameMap, so a name fetched through one DAO instance is visible to every later
    	// instance in the same JVM.
    	HashMap<Integer, String> dstNameMap;
    	synchronized (dstTidNameMap)
    	{
    	  dstNameMap = dstTidNameMap.get(tid);
    	  if (dstNameMap == null)
    	  {
    		dstNameMap = new HashMap<Integer, String>();
    		dstTidNameMap.put(tid, dstNameMap);
    	  }
    	}
    	Integer dstKey = new Integer(mCompDefnData.getIAssocDstID());
    	String cachedDstName = null;
    	boolean dstCached = false;
    	synchronized (dstNameMap)
    	{
    	  dstCached = dstNameMap.containsKey(dstKey);
    	  cachedDstName = dstNameMap.get(dstKey);
    	}
    	// Three cases: with no user (userId zero or below) and a cached name, the name comes from
    	// the map and no query runs; with a positive userId the query always runs, because the
    	// permission differs per user and is not cached; with no user and no cached entry, the
    	// plain name query runs and fills the map.
    	if (userId <= 0 && dstCached) mCompDefnData.setAssociatedDSTName(cachedDstName);
    	else if (userId > 0)
     	{
          // MAX across the user's roles gives the strongest permission on the data source,
          // counting a role with no TBL_DST_ROLE row as 0. Because the role table is left-joined,
          // the DST name still comes back for a user with no role on it, with DST_PERMISSIONS_FG
          // 0. Example: two roles granting 1 and 3 yield 3.
          String strDSTQuery = "SELECT DST.DST_NM, MAX((CASE WHEN DSTROLE.PERMISSION IS NULL THEN 0 ELSE DSTROLE.PERMISSION END)) DST_PERMISSIONS_FG "
                + "FROM  TBL_DST DST LEFT OUTER JOIN TBL_DST_ROLE DSTROLE ON DSTROLE.TID = ? AND DSTROLE.DST_ID = DST.DST_ID AND   DSTROLE.ROLE_ID IN (SELECT ROLE_ID FROM TBL_USER_ROLE WHERE TID = ? AND USER_ID = ?) "
                + "WHERE DST.TID = ? AND   DST.DST_ID = ? "
                + "GROUP BY DST.DST_NM";
     	  psDST = new LoggableStatement(tid, dbCon, strDSTQuery);
          iCounter = 1;
          // Bound in the order the placeholders occur in the text: tid in the join condition, tid
          // and userId in the role subquery, then tid and the DST id in the WHERE clause.
          psDST.setInt(iCounter++, tid);
          psDST.setInt(iCounter++, tid);
          psDST.setInt(iCounter++, userId);

          psDST.setInt(iCounter++, tid);
          psDST.setInt(iCounter++, mCompDefnData.getIAssocDstID());
                    
          psDST.setFetchSize(1);
          rs = psDST.executeQuery();
          if (rs.next())
          {
        	String dstName = emptyStringToNull(rs.getString("DST_NM"));
        	mCompDefnData.setAssociatedDSTName(dstName);
        	// The name fetched for a user also replaces the cache entry, so later calls without a
        	// user get the value read here. This class only adds or overwrites entries; it never
        	// removes them.
        	synchronized (dstNameMap) { dstNameMap.put(dstKey, dstName); }
            mCompDefnData.setIAssocDstPerm(rs.getInt("DST_PERMISSIONS_FG"));
          }
          rs.close();
          rs = null;
          psDST.close();
          psDST = null;
     	}
     	else
     	{
          // No permission is needed when there is no user, so only the name is read; a found name,
          // including a null one, is then cached under the DST id.
          String strDSTQuery = "SELECT DST_NM FROM  TBL_DST WHERE TID = ? AND   DST_ID = ?";
          psDST = new LoggableStatement(tid, dbCon, strDSTQuery);
          iCounter = 1;
          psDST.setInt(iCounter++, tid);
          psDST.setInt(iCounter++, mCompDefnData.getIAssocDstID());
          psDST.setFetchSize(1);
          rs = psDST.executeQuery();
          if (rs.next())
          {
        	String dstName = emptyStringToNull(rs.getString("DST_NM"));
        	mCompDefnData.setAssociatedDSTName(dstName);
        	synchronized (dstNameMap) { dstNameMap.put(dstKey, dstName); }
          }
          rs.close();
          rs = null;
          psDST.close();
          psDST = null;
     	}
      }
      // Permission fields on the underlying component or style are filled only for a positive
      // userId; otherwise they keep whatever CompDefnData starts with.
      if (userId > 0)
      {
        // A reference style whose default flag is 0 is treated as the style of some other
        // component, so the permission comes from TBL_COMPONENT_PERMISSIONS of the component using
        // it; a default reference style is checked directly in TBL_STYLE_PERMISSIONS.
        if (mCompDefnData.getIRefStyleDefnDefltFlg() == 0)
        {
          // Groups by component and takes MAX over the user's roles. If several components use the
          // reference style, only the first row returned is read; if the user's roles have no
          // permission rows at all, no row comes back and the underlying component id and
          // permission stay unset.
          String strULCompQuery = "" + 
          "SELECT C.COMP_DEFINITION_ID, "  +
          "       MAX(PERM.COMP_PERMISSIONS_FG) COMP_PERMISSIONS_FG " +
          "FROM   TBL_COMPONENT_DEFINITION C, " +
          "       TBL_COMPONENT_PERMISSIONS PERM, " + 
          "       TBL_USER_ROLE USERROLE " + 
          "WHERE  C.TID = ? " +
          "AND    PERM.TID = ? " +
          "AND    USERROLE.TID = ? " +
          "AND    C.STYLE_DEFINITION_ID = ? " +
          "AND    USERROLE.USER_ID = ? " +
          "AND    USERROLE.ROLE_ID = PERM.ROLE_ID " +
          "AND    PERM.COMP_DEFINITION_ID = C.COMP_DEFINITION_ID " +
          "GROUP BY C.COMP_DEFINITION_ID";
          
          psULComp = new LoggableStatement(tid, dbCon, strULCompQuery);
          iCounter = 1;
          psULComp.setInt(iCounter++, tid);
          psULComp.setInt(iCounter++, tid);
          psULComp.setInt(iCounter++, tid);
          // The reference style id is matched against C.STYLE_DEFINITION_ID, finding the component
          // whose own style is this component's reference style.
          psULComp.setInt(iCounter++, mCompDefnData.getIStyleRefDefnID());
          psULComp.setInt(iCounter++, userId);
          psULComp.setFetchSize(1);
          rs = psULComp.executeQuery();
          if (rs.next())
          {
            mCompDefnData.setUnderlyingCompId(rs.getInt("COMP_DEFINITION_ID"));
            mCompDefnData.setUnderlyingCompPerm(rs.getInt("COMP_PERMISSIONS_FG"));
          }
          rs.close();
          rs = null;
          psULComp.close();
          psULComp = null;
        }
        else
        {
          // An aggregate with no GROUP BY always returns exactly one row; when the user's roles
          // have no permission on the style, MAX yields SQL NULL, which getInt reads as 0.
          String strULCompQuery = "" + 
          "SELECT MAX(PERM.STYLE_PERMISSIONS_FG) STYLE_PERMISSIONS_FG "  + 
          "FROM   TBL_STYLE_PERMISSIONS PERM, " + 
          "       TBL_USER_ROLE USERROLE " +
          "WHERE  PERM.TID = ? " + 
          "AND    USERROLE.TID = ? " + 
          "AND    PERM.STYLE_DEFINITION_ID = ? " + 
          "AND    USERROLE.USER_ID = ? " + 
          "AND    USERROLE.ROLE_ID = PERM.ROLE_ID";
          
          psULComp = new LoggableStatement(tid, dbCon, strULCompQuery);
          iCounter = 1;
          psULComp.setInt(iCounter++, tid);
          psULComp.setInt(iCounter++, tid);
          psULComp.setInt(iCounter++, mCompDefnData.getIStyleRefDefnID());
          psULComp.setInt(iCounter++, userId);
          psULComp.setFetchSize(1);

          rs = psULComp.executeQuery();
          if (rs.next())
          {
            mCompDefnData.setUnderlyingCompPerm(rs.getInt("STYLE_PERMISSIONS_FG"));
          }
          rs.close();
          rs = null;
          psULComp.close();
          psULComp = null;
        }
      }

      // Raised only after every follow-up query, so a missing component costs up to three extra
      // round trips before the non-fatal 8504 is thrown.
      if (comDefCount == 0) //No component definition in database
      {
        log.warn(VRMUtility.getTenancyPrefix(tid) + "No component definition found in database for id=" + compDefnId);
        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "No component definition found",
            8504);
      }
    }
    catch (SQLException e)
    {
      // Only SQLExceptions carrying vendor error code 8504 are reported as non-fatal with that
      // same code; every other SQL failure is logged with its stack trace and rethrown as fatal
      // code 10.
      if (e.getErrorCode() == 8504)
      {
        log.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of CompDefnDAO "
            + "ERROR: " + e.getMessage() + "SQL state: "
            + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");

        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of CompDefnDAO "
            + "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState()
            + "; CODE: [" + e.getErrorCode() + "]", 8504);
      }

      log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of"
          + "com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO" + "Error Message: " + e.getMessage() + "SQL state: "
          + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", e);
      throw new VermilionFatalException(
          VRMUtility.getTenancyPrefix(tid) + "SQL Error while in findbyCriteria() method in CompDefnDAO"
          + "of com.tordanor.vrs.reportdefinition.biz.db."
          + "CompDefnDAO Error Message =>" + e.getMessage() + "SQL state: " + e.getSQLState()
          + "Error code: [" + e.getErrorCode() + "]", 10);
    }
    finally
    {
      // Each resource is closed on its own and close failures are swallowed, so one failing close
      // neither stops the others nor replaces the exception already in flight.
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psULComp != null)
      {
        try
        {
          psULComp.close();
        }
        catch (SQLException sqle)
        {}
      }
      
      if (psComponentDefinition != null)
      {
        try
        {
          psComponentDefinition.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psDST != null)
      {
        try
        {
          psDST.close();
        }
        catch (SQLException sqle)
        {}
      }


    }

    log.debug("Exiting method " + methodName + ".");
    // Reached only when a component row was found; a missing row always leaves through the 8504
    // exception above.
    return mCompDefnData;
  }


  /**
   * Inserts a new component definition.
   *
   * @param tid
   * @param mCompData
   * @throws VermilionNonFatalException
   * @throws VermilionFatalException
   */
  public void createByCriteria(int tid, CompDefnData mCompData) throws VermilionNonFatalException,
                                                          VermilionFatalException
  {
    // Steps run in fixed order: optional duplicate name and code checks, then a check that the
    // chosen data source still exists, then one INSERT. Any failed check throws before the INSERT,
    // so nothing is written in that case.
    short iCounter;
    LoggableStatement ps = null;
    ResultSet rs = null;
    String strDstIDFlag = "false";

    //Insert Persistent Component Definition Data into the database
    try
    {
      log.debug("In createByCriteria() of CompDefnDAO");
      // Duplicate name/code validation is skipped for the REPORT module
      if (!mCompData.getStrModuleID().equalsIgnoreCase("REPORT"))
      {
        // Finding duplicate Component Name
        StringBuilder sbQry = new StringBuilder();
        // Names are matched exactly and only against default components (COMP_DEFAULT_FLAG_FG =
        // 1), so a non-default component never causes a name clash here.
        sbQry.append("SELECT COMP_NAME_NM ");
        sbQry.append("FROM   TBL_COMPONENT_DEFINITION ");
        sbQry.append("WHERE  TID = ? ");
        sbQry.append("AND    COMP_NAME_NM = ? ");
        sbQry.append("AND    COMP_DEFAULT_FLAG_FG = 1 ");

        ps = new LoggableStatement(tid, dbCon, sbQry.toString());

        iCounter = 1;
        ps.setInt(iCounter++, tid);
        ps.setString(iCounter++, mCompData.getStrCompDefnName());

        ps.setFetchSize(1);
        rs = ps.executeQuery();

        // Any matching row, however many, stops the insert with non-fatal code 19002.
        if (rs.next())
        {
          log.info(VRMUtility.getTenancyPrefix(tid)
              + "Insert query not executed as Component Name exists");

          throw new VermilionNonFatalException(
              VRMUtility.getTenancyPrefix(tid) + "Duplicate Component Name. Please Re-enter",
              19002);
        }
        rs.close();
        rs = null;
        ps.close();
        ps = null;

        // Finding duplicate Component Code
        sbQry = new StringBuilder();
        sbQry.append("SELECT COMP_DEFINITION_CODE_CD ");
        sbQry.append("FROM   TBL_COMPONENT_DEFINITION ");
        sbQry.append("WHERE  TID = ? ");
        // The bound code is upper-cased before comparison, matching the INSERT below, which also
        // stores UPPER(code); codes that differ only in case therefore count as duplicates. A
        // match gives code 19003.
        sbQry.append("AND    COMP_DEFINITION_CODE_CD = UPPER(?) ");
        sbQry.append("AND    COMP_DEFAULT_FLAG_FG = 1 ");

        ps = new LoggableStatement(tid, dbCon, sbQry.toString());

        iCounter = 1; //Initializing the counter value to 1
        ps.setInt(iCounter++, tid);
        ps.setString(iCounter++, mCompData.getStrCompDefnCode());

        ps.setFetchSize(1);
        rs = ps.executeQuery();

        if (rs.next())
        {
          log.info(VRMUtility.getTenancyPrefix(tid)
              + "Insert query not executed as Component Code exists");

          throw new VermilionNonFatalException(
              VRMUtility.getTenancyPrefix(tid) + "Duplicate Component Code. Please Re-enter",
              19003);
        }
        rs.close();
        rs = null;
        ps.close();
        ps = null;
      }

      // Checking whether the associated DST has been deleted
      StringBuilder sbQry = new StringBuilder();
      // Confirms that the selected data source row still exists in this tenant before it is stored
      // as ASSOCIATED_DST_ID.
      sbQry.append("SELECT DST_NM ");
      sbQry.append("FROM   TBL_DST ");
      sbQry.append("WHERE  TID = ? ");
      sbQry.append("AND    DST_ID = ?");

      ps = new LoggableStatement(tid, dbCon, sbQry.toString());

      iCounter = 1;
      ps.setInt(iCounter++, tid);
      // This runs even when the DST id is 0; in that case the lookup result does not matter to the
      // check that follows.
      ps.setInt(iCounter++, mCompData.getIAssocDstID());

      // Query should return only 1 record
      ps.setFetchSize(1);

      rs = ps.executeQuery();
      if (rs.next())
      {
        strDstIDFlag = "true";
      }
      rs.close();
      rs = null;

      ps.close();
      ps = null;

      // Passes when no data source is chosen (id 0) or the lookup found its row; any other id
      // means the row is gone and code 8602 is raised. Example: id 42 with no TBL_DST row fails,
      // while id 0 passes with no row at all.
      if (mCompData.getIAssocDstID() == 0 ||
          strDstIDFlag.equals("true"))
      {}
      else
      {
        log.info(VRMUtility.getTenancyPrefix(tid)
            + "Insert query not executed as DST ID has been deleted.");

        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) +
            "Datasource selected (id=" + mCompData.getIAssocDstID() + ") is being deleted or cannot be found. Please Refresh.",
            8602);
      }

      /**
       * Generating the INSERT Query for Component Definition
       */
      sbQry = new StringBuilder();
      sbQry.append("INSERT INTO TBL_COMPONENT_DEFINITION ( ");
      sbQry.append("    TID, ");
      sbQry.append("    COMP_DEFINITION_ID, "); //ID
      sbQry.append("    COMP_NAME_NM, ");
      sbQry.append("    COMP_DEFINITION_CODE_CD, "); //CODE
      sbQry.append("    COMP_DEFAULT_FLAG_FG, ");
      sbQry.append("    COMP_NOTES_TX, ");
      sbQry.append("    COMP_RELEASE_TAG_CD, ");
      sbQry.append("    THUMBNAIL_INSTANCE_ID, ");
      sbQry.append("    STYLE_DEFINITION_ID, ");

      // ASSOCIATED_DST_ID is named only for a non-zero id, and the VALUES list and the bindings
      // each gain one placeholder in the same case, so without a data source the column is simply
      // left out of the INSERT.
      if (mCompData.getIAssocDstID() != 0)
      {
        sbQry.append("ASSOCIATED_DST_ID, ");
      }

      sbQry.append("    THUMBNAIL_DATA_ROWS, ");
      sbQry.append("    TEMPLATE_DATA_TAG, ");
      sbQry.append("    MODIFIEDBY_ID, ");
      sbQry.append("    UPT_DT, ");
      sbQry.append("    LOCKCOUNT, ");
      sbQry.append("    LANGUAGE_CD, ");

      sbQry.append("    ES_PROCESSING_CLASS_NM, ");
      sbQry.append("    COMP_DISCONNECT_STATE_NUM) ");

      sbQry.append("VALUES ");
      if (mCompData.getIAssocDstID() != 0)
      {
        // Thirteen placeholders with the DST column, twelve without, covering TID through
        // MODIFIEDBY_ID, with UPPER applied to the code. UPT_DT then takes the date expression,
        // and the four trailing placeholders are LOCKCOUNT, LANGUAGE_CD, ES_PROCESSING_CLASS_NM
        // and COMP_DISCONNECT_STATE_NUM.
        sbQry.append("(?,?,?,UPPER(?),?,?,?,?,?,?,?,?,?,");
      }
      else
      {
        sbQry.append("(?,?,?,UPPER(?),?,?,?,?,?,?,?,?,");
      }
      // The bindings below assume this date expression holds exactly one placeholder, filled with
      // strDate right after MODIFIEDBY_ID.
      sbQry.append(getSQLFuncFormatDate());
      sbQry.append(",?,?,");
      sbQry.append("?,?)");

      ps = new LoggableStatement(tid, dbCon, sbQry.toString());

      iCounter = 1;
      ps.setInt(iCounter++, tid);
      // The component id is supplied by the caller and bound as a string; the INSERT itself does
      // not generate it.
      ps.setString(iCounter++, mCompData.getStrCompDefnID());
      ps.setString(iCounter++, mCompData.getStrCompDefnName());
      ps.setString(iCounter++, mCompData.getStrCompDefnCode());
      ps.setInt(iCounter++, mCompData.getICompDefnDefltFlg());
      ps.setString(iCounter++, mCompData.getStrCompDefnNotes());
      // Only default components keep a release tag; every other component is stored with a null
      // tag whatever the caller set.
      if (mCompData.getICompDefnDefltFlg() == 1)
      {
        ps.setString(iCounter++, mCompData.getStrCompDefnRelTag());
      }
      else
      {
        ps.setString(iCounter++, null);
      }
      // A thumbnail instance id of zero or less is written as SQL NULL of type 2
      // (java.sql.Types.NUMERIC) rather than as the number itself.
      if (mCompData.getThumbnailInstanceId() > 0)
      {
        ps.setInt(iCounter++, mCompData.getThumbnailInstanceId());
      }
      else
      {
        ps.setNull(iCounter++, 2);
      }
      ps.setInt(iCounter++, mCompData.getIStyleDefnID());

      // Must mirror the column test above; binding the DST id without the column, or the reverse,
      // shifts every later value one position.
      if (mCompData.getIAssocDstID() != 0)
      {
        ps.setInt(iCounter++, mCompData.getIAssocDstID());
      }
      
      ps.setInt(iCounter++, mCompData.getThumbnailDataRows());
      ps.setString(iCounter++, mCompData.getTemplateDataTag());
      ps.setInt(iCounter++, mCompData.getIModifdByID());
      // The current date string from VRMUtility goes into the single placeholder of the date
      // expression.
      String strDate = VRMUtility.getCurrentDate();
      ps.setString(iCounter++,strDate);
      ps.setInt(iCounter++, mCompData.getILockedCount());
      ps.setString(iCounter++, mCompData.getStrLanguage());

      ps.setString(iCounter++, mCompData.getESProcessingClass());
      // A new component starts with COMP_DISCONNECT_STATE_NUM 0, every disconnect bit cleared.
      ps.setLong(iCounter++, 0);
      //Execute the Query for inserting Component Data
      ps.executeUpdate();
      ps.close();
      ps = null;
      log.debug("Inserted CompDefnID: " + mCompData.getStrCompDefnID());
    }
    catch (SQLException e)
    {
      // A unique-index violation becomes non-fatal code 4; vendor codes 19002, 8602 and 8504 are
      // passed on as non-fatal with the same code; anything else is logged with its stack trace
      // and thrown as fatal code 10.
      if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
      {
        log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria()"
            + " method of" + "com.tordanor.vrs.reportdefinition.biz.db."
            + "CompDefnDAO for " + "Component [" + mCompData.getStrCompDefnName() + "]"
            + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: ["
            + e.getErrorCode() + "]");

        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "SQLException in: createbyCriteria() method of "
            + "com.tordanor.vrs.reportdefinition.biz.db." +
            "CompDefnDAO for" +
            " Component [" + mCompData.getStrCompDefnName() + "]" + "Error Message: " +
            e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode()
            + "]", 4);
      }
      else if (e.getErrorCode() == 19002)
      {
        log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of"
            + "com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO " + "for Component [" +
            mCompData.getStrCompDefnName() + "]" + "Error Message: " + e.getMessage() + "SQL state: " +
            e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");

        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "SQLException in: createbyCriteria() method of "
            + "com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO " +
            " Component [" + mCompData.getStrCompDefnName()
            + "]" + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
            + "Error code: [" + e.getErrorCode() + "]",
            19002);
      }
      else if (e.getErrorCode() == 8602)
      {
        log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of"
            + "com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO " + "for Component [" +
            mCompData.getStrCompDefnName() + "]" + "Error Message: " + e.getMessage() + "SQL state: " +
            e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");

        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "SQLException in: createbyCriteria() method of " +
            "com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO " + " Component [" +
            mCompData.getStrCompDefnName() + "]" + "Error Message: " + e.getMessage() + "SQL state: " +
            e.getSQLState() + "Error code: [" + e.getErrorCode() + "]",
            8602);
      }
      else if (e.getErrorCode() == 8504)
      {
        log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of" +
            "com.tordanor.vrs.reportdefinition.biz.db." + "CompDefnDAO for " + "Component [" +
            mCompData.getStrCompDefnName() + "]" + "Error Message: " + e.getMessage() + "SQL state: " +
            e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");

        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "SQLException in: createbyCriteria() method of " +
            "com.tordanor.vrs.reportdefinition.biz.db." + "CompDefnDAO for" +
            " Component" + " [" + mCompData.getStrCompDefnName() +
            "]" + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: [" +
            e.getErrorCode() + "]", 8504);
      }

      log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of" +
          "com.tordanor.vrs.reportdefinition.biz.db.CompDefnDAO" + "Error Message: " +
          e.getMessage() + " SQL state: " + e.getSQLState() + " Error code: [" + e.getErrorCode() +
          "] ", e);

      throw new VermilionFatalException(
          VRMUtility.getTenancyPrefix(tid) + "SQL Error while in createbyCriteria() method in CompDefnDAO" +
          "of com.tordanor.vrs.reportdefinition.biz.db." + "CompDefnDAO" + " Error Message =>" +
          e.getMessage() +
          "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 10);
    }
    finally
    {
      // Closes whichever result set or statement is still open when a check throws part-way
      // through; close failures are ignored.
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (ps != null)
      {
        try
        {
          ps.close();
        }
        catch (SQLException sqle)
        {}
      }
    }
    log.debug("Exiting createByCriteria() of CompDefnDAO");
  }


  /**
   * Updates an existing component definition, checking its lock count.
   *
   * @param tid
   * @param mCompData
   * @throws VermilionNonFatalException
   * @throws VermilionFatalException
   */
  public void storeByCriteria(int tid, CompDefnData mCompData) throws VermilionNonFatalException,
                                                         VermilionFatalException
  {
    // Follows the same checks as createByCriteria but updates in place, using LOCKCOUNT for
    // optimistic locking: the row is written only if its lock count still equals the one the
    // caller read, and the count is raised by one in the same statement.
    log.debug("In storeByCriteria() of CompDefnDAO");
    LoggableStatement ps = null;
    ResultSet rs = null;
    StringBuilder sbQry = null;
    short iCounter = 1;
    int iFlgExec;
    String strDstIDFlag = "false";

    try
    {
      // Duplicate name/code validation is skipped for the REPORT module
      if (!mCompData.getStrModuleID().equalsIgnoreCase("REPORT"))
      {
        //Making a Query String to check duplicate Component Name
        sbQry = new StringBuilder();
        sbQry.append("SELECT COMP_NAME_NM ");
        sbQry.append("FROM   TBL_COMPONENT_DEFINITION ");
        sbQry.append("WHERE  TID = ? ");
        sbQry.append("AND    COMP_NAME_NM = ? ");
        // Excludes the component's own row, so saving it without renaming is not reported as a
        // duplicate. The id is bound as a string in these checks but parsed to an int for the
        // UPDATE.
        sbQry.append("AND    COMP_DEFINITION_ID != ? ");
        sbQry.append("AND    COMP_DEFAULT_FLAG_FG = 1 ");

        ps = new LoggableStatement(tid, dbCon, sbQry.toString());

        iCounter = 1;
        ps.setInt(iCounter++, tid);
        ps.setString(iCounter++, mCompData.getStrCompDefnName());
        ps.setString(iCounter++, mCompData.getStrCompDefnID());

        //Setting Result Fetch Size for Performance Increment
        ps.setFetchSize(1);

        //Executing Query for Checking Duplicate Component Name
        rs = ps.executeQuery();
        if (rs.next())
        {
          log.info(VRMUtility.getTenancyPrefix(tid)
              + "Insert query not executed as Component Name exists");

          throw new VermilionNonFatalException(
              VRMUtility.getTenancyPrefix(tid) + "Duplicate Component Name. Please Re-enter",
              19002);
        }

        //Closing the Resultset and the Preparedstatement
        rs.close();
        rs = null;

        ps.close();
        ps = null;

        //Making a Query String to check duplicate Component Code
        sbQry = new StringBuilder();
        sbQry.append("SELECT COMP_DEFINITION_CODE_CD ");
        sbQry.append("FROM   TBL_COMPONENT_DEFINITION ");
        sbQry.append("WHERE  TID = ? ");
        // Compared after UPPER, like the stored value, so a case-only change to another
        // component's code still counts as a clash and yields 19003.
        sbQry.append("AND    COMP_DEFINITION_CODE_CD = UPPER(?) ");
        sbQry.append("AND    COMP_DEFINITION_ID != ? ");
        sbQry.append("AND    COMP_DEFAULT_FLAG_FG = 1 ");

        ps = new LoggableStatement(tid, dbCon, sbQry.toString());

        iCounter = 1;

        ps.setInt(iCounter++, tid);

        ps.setString(iCounter++, mCompData.getStrCompDefnCode());
        ps.setString(iCounter++, mCompData.getStrCompDefnID());

        //Setting Result Fetch Size for Performance Increment
        ps.setFetchSize(1);

        //Executing Query for Checking Duplicate Component Code
        rs = ps.executeQuery();

        if (rs.next())
        {
          log.info(VRMUtility.getTenancyPrefix(tid)
              + "Update query not executed as Component Code exists");

          throw new VermilionNonFatalException(
              VRMUtility.getTenancyPrefix(tid) + "Duplicate Component Code. Please Re-enter.",
              19003);
        }

        //Closing the Resultset and the Preparedstatement
        rs.close();
        rs = null;

        ps.close();
        ps = null;
      }

      // Same existence test as in createByCriteria; it runs even for DST id 0, where its result is
      // not used.
      sbQry = new StringBuilder();
      sbQry.append("SELECT DST_NM ");
      sbQry.append("FROM   TBL_DST ");
      sbQry.append("WHERE  TID = ? ");
      sbQry.append("AND    DST_ID = ?");

      ps = new LoggableStatement(tid, dbCon, sbQry.toString());

      iCounter = 1;
      ps.setInt(iCounter++, tid);
      ps.setInt(iCounter++, mCompData.getIAssocDstID());

      //Setting the Resultset Fetch Size for Performance Increment
      ps.setFetchSize(1);

      //Execute the query to check whether the DST has been deleted
      rs = ps.executeQuery();
      if (rs.next())
      {
        strDstIDFlag = "true";
      }

      //Close the Resultset and the Preparedstatement
      rs.close();
      rs = null;
      ps.close();
      ps = null;

      //Update is executed only when no DST is associated or the associated DST still exists
      //i.e. when strDstIDFlag is "true"
      if (mCompData.getIAssocDstID() == 0 || strDstIDFlag.equals("true"))
      {}
      else
      {
        // The message text differs from createByCriteria's, but the code, 8602, is the same, so
        // callers can treat both paths alike.
        log.info(VRMUtility.getTenancyPrefix(tid) + "Update query not executed as DST ID is deleted");

        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "Data Source selected has been deleted. Please Refresh.",
            8602);
      }

      //Making a Query string to update Component Data into database
      sbQry = new StringBuilder();
      sbQry.append("UPDATE TBL_COMPONENT_DEFINITION SET ");
      sbQry.append("    COMP_NAME_NM = ?, ");
      sbQry.append("    COMP_DEFINITION_CODE_CD = UPPER(?), ");
      sbQry.append("    COMP_DEFAULT_FLAG_FG = ?, ");
      sbQry.append("    COMP_NOTES_TX = ?, ");
      sbQry.append("    COMP_RELEASE_TAG_CD = ?, ");
      sbQry.append("    STYLE_DEFINITION_ID = ?, ");

      // Without a data source the column is set to NULL explicitly, so an earlier association is
      // removed; the matching bind below is skipped in the same case, keeping later positions
      // aligned.
      if (mCompData.getIAssocDstID() != 0)
      {
        sbQry.append("ASSOCIATED_DST_ID = ?, ");
      }
      else
      {
        sbQry.append("ASSOCIATED_DST_ID = NULL, ");
      }

      sbQry.append("    THUMBNAIL_DATA_ROWS = ?, ");
      sbQry.append("    TEMPLATE_DATA_TAG = ?, ");
      sbQry.append("    MODIFIEDBY_ID = ?, ");
      // As in the INSERT, the date expression is expected to carry one placeholder, bound to
      // strDate after MODIFIEDBY_ID.
      sbQry.append("    UPT_DT = ");
      sbQry.append(getSQLFuncFormatDate());
      sbQry.append(", ");
      sbQry.append("    LOCKCOUNT = ?, ");
      sbQry.append("    LANGUAGE_CD = ?, ");
      sbQry.append("    ES_PROCESSING_CLASS_NM = ? ");

      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   COMP_DEFINITION_ID = ? ");
      sbQry.append("AND   LOCKCOUNT = ? ");

      log.debug("CompDefnName being inserted : " + mCompData.getStrCompDefnName());

      ps = new LoggableStatement(tid, dbCon, sbQry.toString());

      iCounter = 1;
      ps.setString(iCounter++, mCompData.getStrCompDefnName());
      ps.setString(iCounter++, mCompData.getStrCompDefnCode());
      ps.setInt(iCounter++, mCompData.getICompDefnDefltFlg());
      ps.setString(iCounter++, mCompData.getStrCompDefnNotes());
      // Unlike the insert, the release tag is written exactly as given, regardless of the default
      // flag.
      ps.setString(iCounter++, mCompData.getStrCompDefnRelTag());
      ps.setInt(iCounter++, mCompData.getIStyleDefnID());
      if (mCompData.getIAssocDstID() != 0)
      {
        ps.setInt(iCounter++, mCompData.getIAssocDstID());
      }
      ps.setInt(iCounter++, mCompData.getThumbnailDataRows());
      ps.setString(iCounter++, mCompData.getTemplateDataTag());
      ps.setInt(iCounter++, mCompData.getIModifdByID());
      String strDate = VRMUtility.getCurrentDate();
      ps.setString(iCounter++, strDate);
      //LOCKCOUNT value incremented to Database
      ps.setInt(iCounter++, mCompData.getILockedCount() + 1);
      ps.setString(iCounter++, mCompData.getStrLanguage());
      ps.setString(iCounter++, mCompData.getESProcessingClass());

      ps.setInt(iCounter++, tid);
      // The id must be numeric; a NumberFormatException from parseInt is not among the exceptions
      // this method catches.
      ps.setInt(iCounter++, Integer.parseInt(mCompData.getStrCompDefnID()));
      //LOCKCOUNT of the object checked against the database
      ps.setInt(iCounter++, mCompData.getILockedCount());

      //Execute Query for updating Component Data
      iFlgExec = ps.executeUpdate();

      //Closing the Preparedstatement
      ps.close();
      ps = null;

      // A count other than one means the row was deleted or its lock count moved on since it was
      // read; the caller gets non-fatal code 9 with a request to refresh.
      if (iFlgExec != 1)
      {
        log.info(VRMUtility.getTenancyPrefix(tid) + "Update query not executed as Component is modified/deleted");

        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "Component Definition Modified/Deleted. Please refresh.",
            9);
      }
      log.debug("One component definition updated.");
    }
    catch (SQLException e)
    {
      // A unique-index violation maps to non-fatal 4; codes 19002, 8602 and 9 are passed on as
      // non-fatal with the same code; any other failure is logged with its stack trace and becomes
      // fatal code 10.
      if (isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e))
      {
        log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of CompDefnDAO" +
            " for Component Definition " +
            "[" + mCompData.getStrCompDefnName() + "]" + "Error Message: " + e.getMessage() + "SQL state: " +
            e.getSQLState()
            + "Error code: [" + e.getErrorCode() + "]");

        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of " + "CompDefnDAO for Component Definition  " +
            "[" + mCompData.getStrCompDefnName() + "]" + "Error Message: " + e.getMessage() + "SQL state: " +
            e.getSQLState()
            + "Error code: [" + e.getErrorCode() + "]", 4);
      }
      else if (e.getErrorCode() == 19002)
      {
        log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of CompDefnDAO " +
            "for Component [" + mCompData.getStrCompDefnName() + "]" +
            "; ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +
            "Error code: [" + e.getErrorCode() + "]");
        throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
            "SQLException in: storeByCriteria() method of " + "CompDefnDAO Component [" + mCompData.getStrCompDefnName() +
            "]; " + " ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +
            "Error code: [" + e.getErrorCode() + "]" ,
            19002);
      }
      else if (e.getErrorCode() == 8602)
      {
        log.info(VRMUtility.getTenancyPrefix(tid) +
            "SQLException in: storeByCriteria() method of CompDefnDAO for Component [" + mCompData.getStrCompDefnName() +
            "]; ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]");

        throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
            "SQLException in: storeByCriteria() method of " + "CompDefnDAO " + " Component [" +
            mCompData.getStrCompDefnName() + "]" + "Error Message: " + e.getMessage() +
            "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]" ,
            8602);
      }
      else if (e.getErrorCode() == 9)
      {
        log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of"
            + "com.tordanor.vrs.reportdefinition.biz.db." + "CompDefnDAO for " + "Component [" +
            mCompData.getStrCompDefnName() + "]" + "Error Message: " + e.getMessage() + "SQL state: " +
            e.getSQLState() + "Error code: [" + e.getErrorCode() + "]");

        throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
            "SQLException in: storeByCriteria() method of " + "CompDefnDAO for Component [" +
            mCompData.getStrCompDefnName() + "]" + "Error Message: " + e.getMessage() + "SQL state: " +
            e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 9);
      }

      log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of "
          + "CompDefnDAO"
          + "Error Message: " + e.getMessage() + " SQL state: " + e.getSQLState() + " Error code: ["
          + e.getErrorCode() + "] ", e);

      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in storeByCriteria() "
          + "method in CompDefnDAO" + "CompDefnDAO" + " Error Message =>" + e.getMessage() +
          "SQL state: " + e.getSQLState() + "Error code: [" + e.getErrorCode() + "]", 10);

    }
    finally
    {
      // Releases whatever was left open when a check or the update threw; close failures are
      // swallowed.
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (ps != null)
      {
        try
        {
          ps.close();
        }
        catch (SQLException sqle)
        {}
      }
    }
    log.debug("Exiting storeByCriteria() of CompDefnDAO");
  }


  /**
   * Deletes the given component definitions together with their style and widget records.
   *
   * @param tid
   * @param mDelCompLD
   * @throws VermilionNonFatalException
   * @throws VermilionFatalException
   */
  public void removeByCriteria(int tid, CompDefnListData mDelCompLD) throws VermilionNonFatalException,
                                                              VermilionFatalException
  {
    // Prepares every statement once before the loop and rebinds them for each component in the
    // list, so preparation costs are paid once per call instead of once per component.
    log.debug("In removeByCriteria() of CompDefnDAO");
    LoggableStatement psChkQry = null;
    LoggableStatement psWidgetIDQry = null;
    LoggableStatement psSubEntQry = null;
    LoggableStatement psWidgetRefQry = null;
    LoggableStatement psWidgetQry = null;
    LoggableStatement psStylePermQry = null;
    LoggableStatement psStyleQry = null;
    LoggableStatement psRepHistCompQry = null;
    LoggableStatement psCompQry = null;
    LoggableStatement psCompEnts = null;
    LoggableStatement psCompPerms = null;
    LoggableStatement psRgRepData = null;

    StringBuilder sbQry = null;

    int iNumRows;
    int iCounter;

    ResultSet rsChkQry = null;
    CompDefnViewData mCompVD = null;

    String strCompID = null;
    int iCompListSize = 0;

    int iStyleID = 0;
    int iWidgetID = 0;

    try
    {
      /**
       * Generating Query for checking whether the record to be deleted
       * is Modified or Deleted by another user..
       */
      sbQry = new StringBuilder();

      // Serves as the existence check and also returns the style id, which the later style and
      // widget deletes depend on.
      sbQry.append("SELECT  COMP_DEFINITION_ID, STYLE_DEFINITION_ID ");
      sbQry.append("FROM    TBL_COMPONENT_DEFINITION ");
      sbQry.append("WHERE   TID = ? ");
      sbQry.append("AND     COMP_DEFINITION_ID = ? ");

      psChkQry = new LoggableStatement(tid, dbCon, sbQry.toString());


      sbQry = new StringBuilder();
      sbQry.append("SELECT WIDGET_ID ");
      sbQry.append("FROM TBL_STYLE_DEFINITION ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   STYLE_DEFINITION_ID = ?");

      psWidgetIDQry = new LoggableStatement(tid, dbCon, sbQry.toString());

      sbQry = new StringBuilder();
      sbQry.append("DELETE FROM TBL_COMPONENT_ENTITIES ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   COMP_DEFINITION_ID = ?");

      psCompEnts = new LoggableStatement(tid, dbCon, sbQry.toString());

      sbQry = new StringBuilder();
      sbQry.append("DELETE FROM TBL_COMPONENT_PERMISSIONS ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   COMP_DEFINITION_ID = ?");

      psCompPerms = new LoggableStatement(tid, dbCon, sbQry.toString());

      sbQry = new StringBuilder();
      sbQry.append("DELETE FROM TBL_RG_REPORT_DATA_INST ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   COMP_DEFINITION_ID = ?");

      psRgRepData = new LoggableStatement(tid, dbCon, sbQry.toString());

      sbQry = new StringBuilder();
      sbQry.append("DELETE FROM TBL_SUBSTITUTION_ENTITIES ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   WIDGET_ID = ?");

      psSubEntQry = new LoggableStatement(tid, dbCon, sbQry.toString());

      sbQry = new StringBuilder();
      sbQry.append("DELETE FROM TBL_WIDGET_REFERENCE ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   WIDGET_ID = ?");

      psWidgetRefQry = new LoggableStatement(tid, dbCon, sbQry.toString());

      sbQry = new StringBuilder();
      sbQry.append("DELETE FROM TBL_WIDGET ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   WIDGET_ID = ?");

      psWidgetQry = new LoggableStatement(tid, dbCon, sbQry.toString());

      sbQry = new StringBuilder();
      sbQry.append("DELETE FROM TBL_STYLE_PERMISSIONS ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   STYLE_DEFINITION_ID = ?");

      psStylePermQry = new LoggableStatement(tid, dbCon, sbQry.toString());

      sbQry = new StringBuilder();
      sbQry.append("DELETE FROM TBL_STYLE_DEFINITION ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   STYLE_DEFINITION_ID = ?");

      psStyleQry = new LoggableStatement(tid, dbCon, sbQry.toString());

      sbQry = new StringBuilder();
      sbQry.append("DELETE FROM TBL_REPORT_HISTORY_COMP ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   COMP_DEFINITION_ID = ?");
      psRepHistCompQry = new LoggableStatement(tid, dbCon, sbQry.toString());

      //Making the query for deleting records from database
      sbQry = new StringBuilder();
      // The NOT EXISTS guard keeps the component while any TBL_REPORT_DATA row of the tenant still
      // refers to it; that shows up below as a row count of 0 and error 20001. The subquery's TID
      // placeholder is the third bind.
      sbQry.append("DELETE FROM TBL_COMPONENT_DEFINITION ");
      sbQry.append("WHERE TID = ? ");
      sbQry.append("AND   COMP_DEFINITION_ID  = ? ");
      sbQry.append("AND NOT EXISTS ");
      sbQry.append("  (SELECT COMP_DEFINITION_ID ");
      sbQry.append("   FROM  TBL_REPORT_DATA ");
      sbQry.append("   WHERE TID = ? ");
      sbQry.append("   AND   COMP_DEFINITION_ID = TBL_COMPONENT_DEFINITION.COMP_DEFINITION_ID) ");

      psCompQry = new LoggableStatement(tid, dbCon, sbQry.toString());

      // An empty list makes the loop run zero times, so the call then only prepares and closes
      // statements.
      iCompListSize = mDelCompLD.getSize();

      iNumRows = 0;

      /**
       * Looping through the list to delete each component
       */
      for (int i = 0; i < iCompListSize; i++)
      {
        mCompVD = mDelCompLD.getCompAt(i);
        //Getting Component Definition ID from the bean
        strCompID = mCompVD.getStrCompDefnID();
        log.debug("Component Defn ID : " + strCompID);
        //Set values for Checking record for Modify/Delete Query

        iCounter = 1;

        psChkQry.setInt(iCounter++, tid);
        // A non-numeric id stops the whole call through the NumberFormatException handler, which
        // reports fatal code 14104.
        psChkQry.setInt(iCounter++, Integer.parseInt(strCompID));

        //Setting the Result Fetch Size for Performance Increment
        psChkQry.setFetchSize(1);

        //Executing Query for Checking whether the record is Modified/Deleted
        rsChkQry = psChkQry.executeQuery();

        // A missing row means the component was already deleted by someone else; the loop stops
        // with 8506, later ids in the list are not processed, and components from earlier
        // iterations have already been removed.
        if (rsChkQry.next())
        {
          iStyleID = rsChkQry.getInt("STYLE_DEFINITION_ID");
          rsChkQry.close();
          rsChkQry = null;

          /**
           * Querying the widget id of the component's style
           */
          iCounter = 1;

          psWidgetIDQry.setInt(iCounter++, tid);
          psWidgetIDQry.setInt(iCounter++, iStyleID);

          // this query should return only 1 record
          psWidgetIDQry.setFetchSize(1);

          rsChkQry = psWidgetIDQry.executeQuery();
          // Read before any delete, because the substitution-entity, widget-reference and widget
          // deletes are keyed on this widget id.
          if (rsChkQry.next())
          {
            iWidgetID = rsChkQry.getInt("WIDGET_ID");
          }

          rsChkQry.close();
          rsChkQry = null;

          // delete component permissions
          iCounter = 1;
          // Rows keyed on the component id (permissions, RG report data instances, entities), the
          // substitution entities of its widget and its report history are all removed before the
          // component row itself.
          psCompPerms.setInt(iCounter++, tid);
          psCompPerms.setInt(iCounter++, Integer.parseInt(strCompID));
          iNumRows = psCompPerms.executeUpdate();

          // delete component RG report data instances
          iCounter = 1;
          psRgRepData.setInt(iCounter++, tid);
          psRgRepData.setInt(iCounter++, Integer.parseInt(strCompID));
          iNumRows = psRgRepData.executeUpdate();

          //Deleting records from Entities Module for a particular component
          iCounter = 1;
          psCompEnts.setInt(iCounter++, tid);
          psCompEnts.setInt(iCounter++, Integer.parseInt(strCompID));
          iNumRows = psCompEnts.executeUpdate();

          // delete substitution entity
          iCounter = 1;
          psSubEntQry.setInt(iCounter++, tid);
          psSubEntQry.setInt(iCounter++, iWidgetID);
          iNumRows = psSubEntQry.executeUpdate();

          //Deleting records from Report history Module for a particular component
          iCounter = 1;
          psRepHistCompQry.setInt(iCounter++, tid);
          psRepHistCompQry.setInt(iCounter++, Integer.parseInt(strCompID));
          psRepHistCompQry.executeUpdate();

          iCounter = 1;
          psCompQry.setInt(iCounter++, tid);
          psCompQry.setInt(iCounter++, Integer.parseInt(strCompID));
          psCompQry.setInt(iCounter++, tid);

          //Executing Query for Deleting a Component
          iNumRows = psCompQry.executeUpdate();

          // Exactly one deleted row is required. Zero means the report-data guard kept the
          // component; by then the permission, entity, substitution and history deletes for it
          // have already executed when 20001 is thrown.
          if (iNumRows == 1)
          {
            log.debug("Component " + strCompID + " Deleted");
          }
          else
          {
            log.error(VRMUtility.getTenancyPrefix(tid)
                + "Problem deleting component (ID = "
                + strCompID + "). Id was not found.");
            throw new VermilionNonFatalException(
                VRMUtility.getTenancyPrefix(tid) + "WARNING: Component Id = [" + strCompID + "] cannot be found.",
                20001);
          }

          // now delete the style record
          iCounter = 1;
          // Style permission, style, widget-reference and widget rows go only after the component
          // row is gone, and their row counts are not checked, so already-missing rows are no
          // error.
          psStylePermQry.setInt(iCounter++, tid);
          psStylePermQry.setInt(iCounter++, iStyleID);
          psStylePermQry.executeUpdate(); // we dont check for number of rows being 1

          iCounter = 1;
          psStyleQry.setInt(iCounter++, tid);
          psStyleQry.setInt(iCounter++, iStyleID);
          psStyleQry.executeUpdate(); // we dont check for number of rows being 1

          // now delete the widget record
          iCounter = 1;
          psWidgetRefQry.setInt(iCounter++, tid);
          psWidgetRefQry.setInt(iCounter++, iWidgetID);
          psWidgetRefQry.executeUpdate(); // we dont check for number of rows being 1

          iCounter = 1;
          psWidgetQry.setInt(iCounter++, tid);
          psWidgetQry.setInt(iCounter++, iWidgetID);
          psWidgetQry.executeUpdate(); // we dont check for number of rows being 1
        }
        else
        {
          //Component Does Not Exist
          log.error(VRMUtility.getTenancyPrefix(tid) + "Component Does Not Exist : Already Deleted ");
          throw new VermilionNonFatalException(
              VRMUtility.getTenancyPrefix(tid) + "Component Already Deleted By Another User",
              8506);
        }
      }
    }
    catch (SQLException e)
    {
      // Code 8506 and child-record violations map to non-fatal 8506 and 20001; a deadlock is
      // logged at warn level and becomes non-fatal 314; any other SQL error is logged and thrown
      // as fatal code 10.
      if (e.getErrorCode() == 8506)
      {
        log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in removeByCriteria() method of CompDefnDAO. " +
            "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +
            "; CODE: [" + e.getErrorCode() + "]");
        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of " +
            "CompDefnDAO. ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() +
            "; CODE: [" + e.getErrorCode() + "]", 8506);
      }
      else if (isThisSQLError(DAOConstants.SQL_CHILD_RECORD_FOUND, e))
      {
        log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in removeByCriteria() method of CompDefnDAO. " +
            "ERROR: " + e.getMessage() + "; STATE: " +
            e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]");
        throw new VermilionNonFatalException(
            VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of CompDefnDAO. ERROR: " +
            e.getMessage() + "; STATE: " +
            e.getSQLState() + "; CODE: [" + e.getErrorCode() + "]",
            20001);
      }
      //Deadlock Condition so Request to Re-process the operation
      String msg = VRMUtility.getTenancyPrefix(tid) + "SQLException in removeByCriteria() method of CompDefnDAO. " +
          "ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: [" +
          e.getErrorCode() + "] ";
      if (isThisSQLError(DAOConstants.SQL_DEADLOCK, e))
      {
        log.warn(msg);
        throw new VermilionNonFatalException(msg,
            314);
      }
      log.error(msg);
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
          "SQL Error while in removebyCriteria() method of CompDefnDAO. " +
          " ERROR: " + e.getMessage() + "; SQL state: " +
          e.getSQLState() +
          "; CODE: [" + e.getErrorCode() + "]", 10);
    }
    catch (NumberFormatException e)
    {
      // Raised by parseInt on a component id from the list; it is reported as fatal code 14104
      // with the cause attached.
      log.info(VRMUtility.getTenancyPrefix(tid) + "NumberFormatException in CompDefnDAO.removeByCriteria(): " +
          e.getMessage());
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
          "NumberFormatException in " +
          "CompDefnDAO.removeByCriteria(): " + e.getMessage(),
          14104, e);
    }
    finally
    {
      // Closes the result set and all twelve prepared statements, each independently, swallowing
      // close failures so every one is attempted.
      if (rsChkQry != null)
      {
        try
        {
          rsChkQry.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psChkQry != null)
      {
        try
        {
          psChkQry.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psWidgetIDQry != null)
      {
        try
        {
          psWidgetIDQry.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psSubEntQry != null)
      {
        try
        {
          psSubEntQry.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psWidgetRefQry != null)
      {
        try
        {
          psWidgetRefQry.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psWidgetQry != null)
      {
        try
        {
          psWidgetQry.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psStylePermQry != null)
      {
        try
        {
          psStylePermQry.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psStyleQry != null)
      {
        try
        {
          psStyleQry.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psRepHistCompQry != null)
      {
        try
        {
          psRepHistCompQry.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psCompQry != null)
      {
        try
        {
          psCompQry.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psCompEnts != null)
      {
        try
        {
          psCompEnts.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psCompPerms != null)
      {
        try
        {
          psCompPerms.close();
        }
        catch (SQLException sqle)
        {}
      }
      if (psRgRepData != null)
      {
        try
        {
          psRgRepData.close();
        }
        catch (SQLException sqle)
        {}
      }
    }
    log.debug("Exiting removeByCriteria() of CompDefnDAO");
  }

  /**
   * Method to delete collection of entity objects
   *
   * @param tid
   * @param componentIDs
   * @throws VermilionNonFatalException
   * @throws VermilionFatalException
   */ 
  public void removeCollectionByCriteria(int tid, LinkedList<Integer> componentIDs) throws VermilionNonFatalException,
                                                                  VermilionFatalException
  {
    // Set-based counterpart of removeByCriteria for a list of component ids. Style ids are
    // resolved from the components and widget ids from the styles first, because those lookups
    // read the component and style rows that the later deletes remove.
    String methodName = "removeCollectionByCriteria()";
    log.debug("Entering method " + methodName + ".");
    // Every SQL string here contains the text "(0)" after TID = ?, and each is handed to a
    // superclass helper together with the name of the id column it filters on. The last argument
    // of each call equals how many times that text occurs in the SQL: 2 for the component delete,
    // which repeats it in its NOT EXISTS subquery, and 1 everywhere else.
    String inPlaceholder = "(0)";
    String componentDefinitionID = "COMP_DEFINITION_ID";
    String styleDefinitionID = "STYLE_DEFINITION_ID";
    String widgetID = "WIDGET_ID";
    
    String strStyleIDQuery = "SELECT STYLE_DEFINITION_ID AS OUTPUT_ID FROM TBL_COMPONENT_DEFINITION WHERE TID = ? AND " + inPlaceholder;
    String strWidgetIDQuery = "SELECT WIDGET_ID AS OUTPUT_ID FROM TBL_STYLE_DEFINITION WHERE TID = ? AND " + inPlaceholder;
    String strDeleteSubstitutionEntities = "DELETE FROM TBL_SUBSTITUTION_ENTITIES  WHERE TID = ? AND " + inPlaceholder;
    String strDeleteWidgetReference = "DELETE FROM TBL_WIDGET_REFERENCE  WHERE TID = ? AND " + inPlaceholder;
    String strDeleteWidget = "DELETE FROM TBL_WIDGET  WHERE TID = ? AND " + inPlaceholder;
    String strDeleteStylePermissions = "DELETE FROM TBL_STYLE_PERMISSIONS  WHERE TID = ? AND " + inPlaceholder;
    String strDeleteStyleDefinition = "DELETE FROM TBL_STYLE_DEFINITION  WHERE TID = ? AND " + inPlaceholder;
    String strDeleteComponentDefinition = "DELETE FROM TBL_COMPONENT_DEFINITION  WHERE TID = ? AND " + inPlaceholder + " AND NOT EXISTS " +
    "(SELECT COMP_DEFINITION_ID FROM TBL_REPORT_DATA  WHERE TID = ? AND " + inPlaceholder + ")";    
    
    // Components still referenced from TBL_REPORT_DATA are kept, so they are dropped from the list
    // before their style and widget ids are collected.
    componentIDs.removeAll(findComponentsInUse(tid, componentIDs));
    // The widget lookup takes its input from the style lookup, so these two calls must stay in
    // this order and both before any delete.
    LinkedList<Integer> styleIDs = super.findCollectionByCriteria(tid, componentIDs, strStyleIDQuery, componentDefinitionID, 1);
    LinkedList<Integer> widgetIDs = super.findCollectionByCriteria(tid, styleIDs, strWidgetIDQuery, styleDefinitionID, 1);
    // Substitution entities are deleted by widget id first, before the component rows.
    super.removeCollectionByCriteria(tid, widgetIDs, strDeleteSubstitutionEntities, widgetID, 1);
    
    // The component delete keeps any component still referenced from TBL_REPORT_DATA; style
    // permissions, styles, widget references and widgets are then deleted by the ids collected
    // above for the components left in the list.
    super.removeCollectionByCriteria(tid, componentIDs, strDeleteComponentDefinition, componentDefinitionID, 2);
    
    super.removeCollectionByCriteria(tid, styleIDs, strDeleteStylePermissions, styleDefinitionID, 1);
    super.removeCollectionByCriteria(tid, styleIDs, strDeleteStyleDefinition, styleDefinitionID, 1);
    super.removeCollectionByCriteria(tid, widgetIDs, strDeleteWidgetReference, widgetID, 1);
    super.removeCollectionByCriteria(tid, widgetIDs, strDeleteWidget, widgetID, 1);
    log.debug("Exiting method " + methodName + ".");
  }
  
  /**
   * Those of the components that report data still holds.
   */
  public LinkedList<Integer> findComponentsInUse(int tid, LinkedList<Integer> componentIDs) throws VermilionFatalException
  {
    return super.findCollectionByCriteria(tid, componentIDs,
        "SELECT COMP_DEFINITION_ID AS OUTPUT_ID FROM TBL_REPORT_DATA WHERE TID = ? AND (0)", "COMP_DEFINITION_ID", 1);
  }
  
  /**
   * Lists default components (COMP_DEFAULT_FLAG_FG = 1) for export, optionally limited to those
   * whose release tag is in the export options' tag list, and returns a map from component id to
   * component code.
   */
  public Map<Integer, String> getTaggedComponentDefinitionIds(int tid,ExportOptions exportOptions) throws VermilionNonFatalException,
	                                                      VermilionFatalException
  {
    LoggableStatement ps = null;
    ResultSet rs = null;
    Map<Integer, String> componentIdMap = new HashMap<Integer, String>();
    // The tag list is read up front but is only used when export by tags is switched on.
    List<String> tagList = exportOptions.getTags();
    
	try
	{
      StringBuilder sqlBuf = new StringBuilder();
      sqlBuf.append("SELECT COMP_DEFINITION_ID, COMP_DEFINITION_CODE_CD ");
      sqlBuf.append("FROM   TBL_COMPONENT_DEFINITION ");
      sqlBuf.append("WHERE  TID = ? ");
      sqlBuf.append("AND    COMP_DEFAULT_FLAG_FG = 1 ");
      if (exportOptions.isExportUsingTags())
      {
    	  sqlBuf.append("AND COMP_RELEASE_TAG_CD IN (");
    	  // ExportHelper supplies the placeholder text for the tags, and the loop below binds the
    	  // tags in list order right after tid, so the two must agree in count.
    	  sqlBuf.append(ExportHelper.getQuestionMarksForTags(tagList));
    	  sqlBuf.append(")");
      }
      // The query sorts by upper-cased name, but the HashMap filled below does not preserve that
      // order for callers iterating it.
      sqlBuf.append("ORDER BY UPPER(COMP_NAME_NM)");

      ps = new LoggableStatement(tid, dbCon, sqlBuf.toString());
      int iCounter = 1;
      ps.setInt(iCounter++, tid);
      if (exportOptions.isExportUsingTags())
    	  for (Iterator<String> iterator = tagList.iterator(); iterator.hasNext();)
    	  {
          ps.setString(iCounter++, iterator.next()); 
    	  }  
   
	  rs = ps.executeQuery();
	  while (rs.next())
	  {
	    // Keyed by id, so each component appears once, with its code as read from the row.
	    componentIdMap.put(rs.getInt("COMP_DEFINITION_ID"), rs.getString("COMP_DEFINITION_CODE_CD"));
	  }
	}
    catch (SQLException e)
    {
      // Every SQL failure here is fatal code 10, although the method also declares the non-fatal
      // exception.
      String err = VRMUtility.getTenancyPrefix(tid) + "ERROR: " + e.getMessage() + "; STATE: " + 
          e.getSQLState() + "; CODE: " + e.getErrorCode();
      log.error(err, e);
      throw new VermilionFatalException(err, 10);
    }
    finally
    {
      // Closes the result set and statement whether the query succeeded or threw, ignoring close
      // failures.
      if (rs != null)
      {
      try
      {
        rs.close();
      }
      catch (SQLException se)
      {}
      }
      if (ps != null)
      {
      try
      {
        ps.close();
      }
      catch (SQLException se)
      {}
      }
    }
      return componentIdMap;
    }
  
  /**
   * Returns the id of a default component whose style is styleDefnId, or 0 when none exists; if
   * several match, the first row returned wins, and no ORDER BY fixes which one that is.
   */
  public int getCompDefnIdFromStyle(int tid, int styleDefnId) throws VermilionNonFatalException,
	  VermilionFatalException
  {
    LoggableStatement ps = null;
    ResultSet rs = null;
    int compDefnId = 0;
    
    try
    {
      StringBuilder sqlBuf = new StringBuilder();
      sqlBuf.append("SELECT COMP_DEFINITION_ID ");
      sqlBuf.append("FROM   TBL_COMPONENT_DEFINITION ");
      sqlBuf.append("WHERE  TID = ? ");
      sqlBuf.append("AND    STYLE_DEFINITION_ID = ? ");
      sqlBuf.append("AND    COMP_DEFAULT_FLAG_FG = 1 ");
      ps = new LoggableStatement(tid, dbCon, sqlBuf.toString());
      int iCounter = 1;
      ps.setInt(iCounter++, tid);
      ps.setInt(iCounter++, styleDefnId);
      ps.setFetchSize(1);
      rs = ps.executeQuery();
      // Only the first row is read; when the query returns nothing compDefnId stays 0, which the
      // caller receives as a normal result.
      if (rs.next())
      {
    	compDefnId = rs.getInt("COMP_DEFINITION_ID");
      }
    }
    catch (SQLException e)
    {
      String err = VRMUtility.getTenancyPrefix(tid) + "ERROR: " + e.getMessage() + "; STATE: " + 
                   e.getSQLState() + "; CODE: " + e.getErrorCode();
      log.error(err, e);
      throw new VermilionFatalException(err, 10);
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException se)
        {}
      }
      if (ps != null)
      {
      try
      {
      ps.close();
      }
      catch (SQLException se)
      {}
      }
    }
      return compDefnId;
  }

  /**
   * Follows component, style, widget, substitution entity and entity for one component, returning
   * one SubstitutionEntityData per matching substitution-entity row with the ids and codes along
   * that chain.
   */
  public List<SubstitutionEntityData> getSubstitutionEntities(int tid, int compDefnId) throws VermilionNonFatalException, VermilionFatalException
  {
	LoggableStatement ps = null;
	ResultSet rs = null;
	List<SubstitutionEntityData> subtitutionEntities = new ArrayList<SubstitutionEntityData>();
        
    try
    {
      StringBuilder sbQry = new StringBuilder();

      sbQry.append("SELECT E.ENTITY_ID, E.ENTITY_CODE_CD,  ");
      sbQry.append("       W.WIDGET_ID, W.WIDGET_NAME_NM,  ");
      sbQry.append("       SD.STYLE_DEFINITION_ID, SD.STYLE_DEFINITION_CODE_CD,  ");
      sbQry.append("       CD.COMP_DEFINITION_ID, CD.COMP_DEFINITION_CODE_CD  ");
      // All joins are inner, so a component whose style, widget or entity row is missing yields no
      // entries, and an unknown component id gives an empty list rather than an error.
      sbQry.append("FROM   TBL_SUBSTITUTION_ENTITIES SE, ");
      sbQry.append("       TBL_ENTITY E, ");
      sbQry.append("       TBL_WIDGET W, ");
      sbQry.append("       TBL_STYLE_DEFINITION SD, ");
      sbQry.append("\t     TBL_COMPONENT_DEFINITION CD ");
      sbQry.append("WHERE  SE.TID = ? ");
      sbQry.append("AND    E.TID = ? ");
      sbQry.append("AND    SD.TID = ? ");
      sbQry.append("AND    CD.TID = ? ");
      sbQry.append("AND    CD.COMP_DEFINITION_ID = ? ");
      sbQry.append("AND    SD.STYLE_DEFINITION_ID = CD.STYLE_DEFINITION_ID ");
      sbQry.append("AND    W.WIDGET_ID = SD.WIDGET_ID ");
      sbQry.append("AND    SE.WIDGET_ID = W.WIDGET_ID ");
      sbQry.append("AND    E.ENTITY_ID = SE.ENTITY_ID");

      ps = new LoggableStatement(tid, dbCon, sbQry.toString());

      // Four tenant ids bound in order for SE, E, SD and CD, then the component id.
      int counter = 1;
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, compDefnId);

      // Codes and names pass through emptyStringToNull before being stored on each entity.
      rs = ps.executeQuery();
      while (rs.next())
      {
    	SubstitutionEntityData substEntity = new SubstitutionEntityData();
        substEntity.setEntityId(rs.getInt("ENTITY_ID"));
        substEntity.setEntityCode(emptyStringToNull(rs.getString("ENTITY_CODE_CD")));
        substEntity.setWidgetId(rs.getInt("WIDGET_ID"));
        substEntity.setWidgetName(emptyStringToNull(rs.getString("WIDGET_NAME_NM")));
        substEntity.setStyleId(rs.getInt("STYLE_DEFINITION_ID"));
        substEntity.setStyleCode(emptyStringToNull(rs.getString("STYLE_DEFINITION_CODE_CD")));
        substEntity.setCompDefnId(rs.getInt("COMP_DEFINITION_ID"));
        substEntity.setCompDefnCode(emptyStringToNull(rs.getString("COMP_DEFINITION_CODE_CD")));
        subtitutionEntities.add(substEntity);
      }

    }
    catch (SQLException e)
    {
      String err = VRMUtility.getTenancyPrefix(tid) + "ERROR: " + e.getMessage() + "; STATE: " + 
                   e.getSQLState() + "; CODE: " + e.getErrorCode();
      log.error(err, e);
      throw new VermilionFatalException(err, 10);
    }
    finally
    {
      if (rs != null)
      {
        try
        {
          rs.close();
        }
        catch (SQLException se)
        {}
      }
      if (ps != null)
      {
        try
        {
          ps.close();
        }
        catch (SQLException se)
        {}
      }
    }
      return subtitutionEntities;
  }
  
  /**
   * Builds an XML fragment of the output columns of the component's data source: for each field of
   * the DST's output RST, in SEQUENCE_NB order, one Sr element holding the system column name in
   * Val and the display name in Pref.
   */
  public String getDataMapXML(int tid, int compId) throws VermilionFatalException, VermilionNonFatalException
  {
    LoggableStatement psRSTColumns = null;
    ResultSet rsRSTColumns = null;
    
    try
    {
      StringBuilder sbQuery = new StringBuilder();
      sbQuery.append("SELECT RF.SEQUENCE_NB, ");
      sbQuery.append("       RF.SYSTEM_COLUMN_NM, ");
      sbQuery.append("       RF.PREFERRED_NM ");
      sbQuery.append("FROM   TBL_COMPONENT_DEFINITION COMP, ");
      sbQuery.append("       TBL_RST_FIELD_DEFINITION RF, ");
      sbQuery.append("       TBL_DST R ");
      sbQuery.append("WHERE  COMP.TID = ? ");
      sbQuery.append("AND    RF.TID = ? ");
      sbQuery.append("AND    R.TID = ? ");
      sbQuery.append("AND    COMP.COMP_DEFINITION_ID = ? ");
      // A component with no data source matches no rows, so it gets an empty string back instead
      // of an error.
      sbQuery.append("AND    COMP.ASSOCIATED_DST_ID <> 0 ");
      sbQuery.append("AND    R.DST_ID = COMP.ASSOCIATED_DST_ID ");
      // Fields come from the RST named by the DST's OUTPUT_RST_ID, linking component to data
      // source to result-set field definitions.
      sbQuery.append("AND    RF.RST_ID = R.OUTPUT_RST_ID ");
      sbQuery.append("ORDER BY RF.SEQUENCE_NB");

      psRSTColumns = new LoggableStatement(tid, dbCon, sbQuery.toString());
      int counter = 1;
      psRSTColumns.setInt(counter++, tid);
      psRSTColumns.setInt(counter++, tid);
      psRSTColumns.setInt(counter++, tid);
      psRSTColumns.setInt(counter++, compId);

      rsRSTColumns = psRSTColumns.executeQuery();
      
      StringBuilder sbDataMapXML = new StringBuilder();
      while (rsRSTColumns.next())
      {
        String colName = emptyStringToNull(rsRSTColumns.getString("SYSTEM_COLUMN_NM"));
        String prefName = emptyStringToNull(rsRSTColumns.getString("PREFERRED_NM"));
        // The preferred name falls back to the column name when missing, empty, or the word "null"
        // in any letter case. Example: SYSTEM_COLUMN_NM REGION with PREFERRED_NM null gives
        // <Sr><Val><![CDATA[REGION]]></Val><Pref><![CDATA[REGION]]></Pref></Sr>.
        if (prefName == null || prefName.equalsIgnoreCase("null") || prefName.length() == 0)
          prefName = colName;
        sbDataMapXML.append("<Sr><Val>");
        // Wrapping both values in CDATA sections lets names contain characters such as < and &
        // without XML escaping; both values are trimmed first.
        sbDataMapXML.append("<![CDATA[");
        sbDataMapXML.append(colName.trim());
        sbDataMapXML.append("]]>");
        sbDataMapXML.append("</Val><Pref><![CDATA[");
        sbDataMapXML.append(prefName.trim());
        sbDataMapXML.append("]]></Pref></Sr>");
      }
      // No enclosing root element is added; the fragment is a bare sequence of Sr elements, or an
      // empty string when there are none.
      return sbDataMapXML.toString();
    }
    catch (SQLException e)
    {
      log.error("Error: getDataMapXML()." + e.getMessage() + ". ErrorCode: " + e.getErrorCode(), e);
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLError: " + e.getMessage() + 
          " in getDataMapXML. ErrorCode: " + e.getErrorCode(), 10, e);
    }
    finally 
    {
      if (rsRSTColumns != null)
      {
        try
        {
          rsRSTColumns.close();
        }
        catch (SQLException sqle)
        {}  
      }
      if (psRSTColumns != null)
      {
        try
        {
          psRSTColumns.close();
        }
        catch (SQLException sqle)
        {}  
      }        
    }
  }
  
  
  /** 
   * Returns the bitwise AND expression on COMP_DISCONNECT_STATE_NUM for the database type
   * @return
   */
  public String bitAnd()
  {
    // Returns SQL with one placeholder, the bit mask, applied to COM.COMP_DISCONNECT_STATE_NUM:
    // the & operator on a value cast to INT when getVRSDBType() is 1, the BITAND function for any
    // other type, its mask typed by a cast so that a database can type the placeholder. The text
    // names the alias COM, so it only fits queries that alias the component table that way, as
    // both update methods do.
    if (getVRSDBType() == 1)
    {
      return "(CAST(COM.COMP_DISCONNECT_STATE_NUM as INT) & ?)"; // bit-wise And operation
    }
    else
    {
      return "BITAND(COM.COMP_DISCONNECT_STATE_NUM, CAST(? AS INTEGER))"; // bit-wise And operation
    }
  }        

  
  /**
   * Disconnect all components that inherit certain styles.
   * 
   * 
   * @param tid
   * @param styleId
   * @param sameBit
   * @throws VermilionNonFatalException
   * @throws VermilionFatalException
   */
  public void updateComponentDisconnectStateForStyleId(int tid, long styleId, long sameBit) throws VermilionNonFatalException,
                                                               VermilionFatalException
  {
    // Clears sameBit in COMP_DISCONNECT_STATE_NUM on every component whose own style directly
    // references the default style styleId and whose state passes the two bit tests. The UNION
    // covers default components and non-default components used by reports whose
    // REP_DELETE_AFTER_NUM_NB is not -1.
    log.debug("Entered updateComponentDisconnectStateForStyleId()");
    LoggableStatement ps = null;
    

    // the "same" bit together with the bit below it
    long sameAndApplicableBit = sameBit + sameBit/2 ;
    // Example: sameBit 4 gives sameAndApplicableBit 6 (bits 4 and 2) and inheritedBit 8. For a
    // power of two the mask is that bit plus the next lower one; for sameBit 1 the integer
    // division yields 0, so the mask is just 1.
    long inheritedBit = sameBit*2;

    
    log.debug("updateComponentDisconnectStateForStyleId() sameBit="+sameBit+" sameAndApplicableBit="+sameAndApplicableBit+" inheritedBit="+inheritedBit);
    try
    {
      //Making a Query string to update Component Data into database
      StringBuilder sbUpd = new StringBuilder();     
      
      sbUpd.append("UPDATE TBL_COMPONENT_DEFINITION ");
      // Subtracting works as clearing sameBit because the tests below only select rows where that
      // bit is set; for example, state 6 with sameBit 4 becomes 2.
      sbUpd.append("SET COMP_DISCONNECT_STATE_NUM = COMP_DISCONNECT_STATE_NUM - ? ");
      sbUpd.append("WHERE COMP_DEFINITION_ID IN ");
      sbUpd.append("( ");
      // First get list of component which has same style(id) included in their style hierarchy
      sbUpd.append("SELECT COM.COMP_DEFINITION_ID ");
      // COMSTY is the component's own style and STY the style it references; the match is only one
      // level deep, through STYLE_DEFINITION_REF_STYLE_ID.
      sbUpd.append("FROM  TBL_COMPONENT_DEFINITION COM, TBL_STYLE_DEFINITION COMSTY, TBL_STYLE_DEFINITION STY ");
      sbUpd.append("WHERE COM.TID = ? ");
      sbUpd.append("AND COMSTY.TID = ? ");
      sbUpd.append("AND STY.TID = ? ");
      sbUpd.append("AND COM.COMP_DEFAULT_FLAG_FG = 1 ");
      sbUpd.append("AND COM.STYLE_DEFINITION_ID = COMSTY.STYLE_DEFINITION_ID ");
      // if the component's own style(id) is not-local  OR if component's own style(id) is applicable (applicable = NOT non-applicable)
      sbUpd.append("AND "+bitAnd()+" = ? ");
      // if component's own style is not disconnected from inheritance
      sbUpd.append("AND "+bitAnd()+" = 0 ");
      // There is such a style (id) in component's style hierarchy
      sbUpd.append("AND COMSTY.STYLE_DEFINITION_REF_STYLE_ID = STY.STYLE_DEFINITION_ID ");
      // where that style is a default style
      sbUpd.append("AND STY.STYLE_DEF_DEFAULT_FLAG_FG = 1 ");
      sbUpd.append("AND STY.STYLE_DEFINITION_ID = ? "); // styleId parameter
      // Now add a similar series of statements for report components
      sbUpd.append("UNION ");
      sbUpd.append("SELECT COM.COMP_DEFINITION_ID ");
      // The second branch reaches non-default components through TBL_REPORT_DATA and
      // TBL_REPORT_DEFINITION, so a non-default component not used by any report is never
      // selected.
      sbUpd.append("FROM  TBL_COMPONENT_DEFINITION COM, TBL_STYLE_DEFINITION COMSTY, TBL_STYLE_DEFINITION STY, TBL_REPORT_DATA RD, TBL_REPORT_DEFINITION REP ");
      sbUpd.append("WHERE COM.TID = ? ");
      sbUpd.append("AND COMSTY.TID = ? ");
      sbUpd.append("AND STY.TID = ? ");
      sbUpd.append("AND RD.TID = ? ");
      sbUpd.append("AND REP.TID = ? ");
      sbUpd.append("AND COM.COMP_DEFAULT_FLAG_FG = 0 ");
      sbUpd.append("AND COM.STYLE_DEFINITION_ID = COMSTY.STYLE_DEFINITION_ID ");
      // if the component's own style(id) is not-local  OR if component's own style(id) is applicable (applicable = NOT non-applicable)
      sbUpd.append("AND "+bitAnd()+" = ? ");
      // if component's own style is not disconnected from inheritance
      sbUpd.append("AND "+bitAnd()+" = 0 ");
      // There is such a style (id) in component's style hierarchy
      sbUpd.append("AND COMSTY.STYLE_DEFINITION_REF_STYLE_ID = STY.STYLE_DEFINITION_ID ");
      // where that style is a default style
      sbUpd.append("AND STY.STYLE_DEF_DEFAULT_FLAG_FG = 1 ");
      // Get report components who have the current component as style host
      sbUpd.append("AND RD.COMP_DEFINITION_ID = COM.COMP_DEFINITION_ID ");
      // We need to make sure report is not archived
      sbUpd.append("AND RD.REPORT_DEFINITION_ID = REP.REPORT_DEFINITION_ID ");
      // Reports with REP_DELETE_AFTER_NUM_NB equal to -1 are left out, so their components keep
      // their state.
      sbUpd.append("AND REP.REP_DELETE_AFTER_NUM_NB != -1 ");
      sbUpd.append("AND STY.STYLE_DEFINITION_ID = ? "); // styleId parameter
      sbUpd.append(") ");
      
      ps = new LoggableStatement(tid, dbCon, sbUpd.toString());

      int counter = 1;
      
      // Bind order follows the text: sameBit for SET; then per SELECT the tenant ids (three, later
      // five), the mask and compared value of the first bit test, the inheritedBit mask for the
      // test against 0, and styleId. Seventeen placeholders in all.
      ps.setLong(counter++, sameBit);

      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);

      // With sameBit 4 these bindings read: state & 6 = 6 (both bits set) and state & 8 = 0
      // (inheritedBit clear). A state of 6 is updated to 2; a state of 14 or 4 is left alone.
      ps.setLong(counter++, sameAndApplicableBit);
      ps.setLong(counter++, sameAndApplicableBit);
      ps.setLong(counter++, inheritedBit);
      ps.setLong(counter++, styleId);

      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setLong(counter++, sameAndApplicableBit);
      ps.setLong(counter++, sameAndApplicableBit);
      ps.setLong(counter++, inheritedBit);
      ps.setLong(counter++, styleId);

      //Execute Query for updating Component Data
      int iFlgExec = ps.executeUpdate();

      //Closing the Preparedstatement
      ps.close();
      ps = null;

      // The update count covers both UNION branches together; it is only logged, not returned.
      log.debug("updateComponentDisconnectStateForStyleId() updated " + iFlgExec +  " components.");
    }
    catch (SQLException e)
    {
      String err = "SQLException in: updateComponentDisconnectStateForStyleId()"
        + " method of CompDefnDAO for components using style id ["+styleId+"]"+ "Error Message: " + e.getMessage() + "SQL state: " +
        e.getSQLState()
        + "Error code: [" + e.getErrorCode() + "]";
      // SQL failures are logged at warn level and rethrown as fatal code 10, so the caller
      // learns that the update did not happen.
      log.warn(err);
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + err, 10, e);
    }
    finally
    {
      // Closes the statement if the failure came before the in-line close above; close errors are
      // ignored.
      if (ps != null)
      {
        try
        {
          ps.close();
        }
        catch (SQLException sqle)
        {}
      }
    }

    log.debug("Exit updateComponentDisconnectStateForStyleId()");
  }

  /**
   * Disconnect all report components that inherit certain components.
   * 
   * 
   * @param tid
   * @param componentId
   * @param sameBit
   * @throws VermilionNonFatalException
   * @throws VermilionFatalException
   */
  public void updateReportComponentDisconnectStateForComponentId(int tid, long componentId, long sameBit) throws VermilionNonFatalException,
                                                               VermilionFatalException
  {
    // Clears sameBit on non-default report components whose own style references a non-default
    // style, namely the style of component componentId, when the report's REP_DELETE_AFTER_NUM_NB
    // is not -1 and the state passes the same two bit tests as in the style-based update.
    log.debug("Entered updateReportComponentDisconnectStateForComponentId()");
    LoggableStatement ps = null;

    // the "same" bit together with the bit below it
    long sameAndApplicableBit = sameBit + sameBit/2 ;
    // Same arithmetic as the style-based update: for example, sameBit 16 gives mask 24 and
    // inheritedBit 32.
    long inheritedBit = sameBit*2;

    log.debug("updateReportComponentDisconnectStateForComponentId() sameBit="+sameBit+" sameAndApplicableBit="+sameAndApplicableBit+" inheritedBit="+inheritedBit);
    try
    {
      //Making a Query string to update Component Data into database
      StringBuilder sbUpd = new StringBuilder();     
      
      sbUpd.append("UPDATE TBL_COMPONENT_DEFINITION ");
      sbUpd.append("SET COMP_DISCONNECT_STATE_NUM = COMP_DISCONNECT_STATE_NUM - ? ");
      sbUpd.append("WHERE COMP_DEFINITION_ID IN ");
      sbUpd.append("( ");
      sbUpd.append("SELECT COM.COMP_DEFINITION_ID ");
      // COM is the report component being updated, STY its own style, STY2 the style that STY
      // references, and COM2 the component owning STY2, which is matched against componentId.
      sbUpd.append("FROM  TBL_COMPONENT_DEFINITION COM, TBL_STYLE_DEFINITION STY, TBL_COMPONENT_DEFINITION COM2 ,TBL_STYLE_DEFINITION STY2, TBL_REPORT_DATA RD, TBL_REPORT_DEFINITION REP ");
      sbUpd.append("WHERE COM.TID = ? ");
      sbUpd.append("AND STY.TID = ? ");
      sbUpd.append("AND COM2.TID = ? ");
      sbUpd.append("AND STY2.TID = ? ");
      sbUpd.append("AND RD.TID = ? ");
      sbUpd.append("AND REP.TID = ? ");
      sbUpd.append("AND COM.COMP_DEFAULT_FLAG_FG = 0 ");
      sbUpd.append("AND COM.STYLE_DEFINITION_ID = STY.STYLE_DEFINITION_ID ");
      // if the component's own style(id) is not-local  OR if component's own style(id) is applicable (applicable = NOT non-applicable)
      sbUpd.append("AND "+bitAnd()+" = ? ");
      // if component's own style is not disconnected from inheritance
      sbUpd.append("AND "+bitAnd()+" = 0 ");
      // There is such a style (id) in component's style hierarchy
      sbUpd.append("AND STY.STYLE_DEFINITION_REF_STYLE_ID = STY2.STYLE_DEFINITION_ID ");
      // where that style is not a default style
      sbUpd.append("AND STY2.STYLE_DEF_DEFAULT_FLAG_FG = 0 ");
      sbUpd.append("AND RD.COMP_DEFINITION_ID = COM.COMP_DEFINITION_ID ");
      // We need to make sure report is not archived
      sbUpd.append("AND RD.REPORT_DEFINITION_ID = REP.REPORT_DEFINITION_ID ");
      sbUpd.append("AND REP.REP_DELETE_AFTER_NUM_NB != -1 ");
      sbUpd.append("AND STY2.STYLE_DEFINITION_ID = COM2.STYLE_DEFINITION_ID ");      
      sbUpd.append("AND COM2.COMP_DEFINITION_ID = ? "); // componentId parameter
      sbUpd.append(") ");
      
      ps = new LoggableStatement(tid, dbCon, sbUpd.toString());

      int counter = 1;
      
      // Bind order: sameBit for SET, six tenant ids, mask and compared value for the first bit
      // test, the inheritedBit mask for the test against 0, then componentId; eleven placeholders.
      ps.setLong(counter++, sameBit);

      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setInt(counter++, tid);
      ps.setLong(counter++, sameAndApplicableBit);
      ps.setLong(counter++, sameAndApplicableBit);
      // Because this mask sits in the clause compared with 0, a row is selected only when
      // inheritedBit is clear in its state; with sameBit 16 a state of 24 becomes 8, while 56 is
      // left unchanged.
      ps.setLong(counter++, inheritedBit); // the "inherited" bit must be on
      ps.setLong(counter++, componentId);


      //Execute Query for updating Component Data
      int iFlgExec = ps.executeUpdate();

      //Closing the Preparedstatement
      ps.close();
      ps = null;

      // The number of report components changed is only logged; callers get no count back.
      log.debug("updateReportComponentDisconnectStateForComponentId() updated " + iFlgExec +  " components.");
    }
    catch (SQLException e)
    {
      String err = "SQLException in: updateReportComponentDisconnectStateForComponentId()"
        + " method of CompDefnDAO for report components using components id ["+componentId+"]"+ "Error Message: " + e.getMessage() + "SQL state: " +
        e.getSQLState()
        + "Error code: [" + e.getErrorCode() + "]";
      // As in the style-based update, SQL failures are logged at warn level and rethrown as fatal
      // code 10.
      log.warn(err);
      throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + err, 10, e);
    }
    finally
    {
      // Closes the statement if an exception came before the in-line close; close errors are
      // ignored.
      if (ps != null)
      {
        try
        {
          ps.close();
        }
        catch (SQLException sqle)
        {}
      }
    }

    log.debug("Exit updateReportComponentDisconnectStateForComponentId()");
  }
}

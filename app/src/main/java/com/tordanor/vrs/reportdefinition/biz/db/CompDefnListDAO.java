/*
 * Reads component, style and report-usage listings from the database for one tenant and one user,
 * returning only the rows that the user's roles grant access to. Every public method follows the
 * same path. It builds a SQL string, appends optional filter clauses, binds the tenant id, user id
 * and filter values in the exact order of the placeholders, maps each row into a data object, and
 * closes the result set and statement in finally. The methods share only the connection given to
 * the constructor and keep no other state, so they can be called in any order. SQL errors with
 * driver code 8504 become VermilionNonFatalException and all others become
 * VermilionFatalException, except in getReportComponentList, which always raises the fatal one.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.releasetag.util.ComponentObject;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnViewData;
import com.tordanor.vrs.reportdefinition.util.ComponentImpactFilter;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactDTO;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * CompDefnListDAO class is responsible for retrieving the list of Component Definitions that the User has
 * privileges to VIEW or MODIFY.  The SQL will use a combination of the Role ID's and
 * COMPONENT_DEFINITION_ID in the TBL_COMPONENT_PERMISSIONS table to determine this. 
 * The permissions object will be set to show the users permissions for the
 * record.
 * 
 **/

public class CompDefnListDAO extends AbstractRelationalDAO
{
	
	//************************************
	// Declarations
	//************************************
    private static Log log = LogFactory.getLog( CompDefnListDAO.class );
	
	//************************************
	// Constructor
	//************************************	
	
	/**
	 * 
	 * @param dbCon
	 * @throws VermilionFatalException
	 */
	public CompDefnListDAO(Connection dbCon) throws VermilionFatalException {
		
		// Hands the connection to the superclass; every method below prepares its statements on
		// that connection as dbCon, and none of them closes it.
		super(dbCon);
	}
	
	//************************************
	// Public Methods
	//************************************
	public ArrayList<CompDefnViewData> findByCriteria(int tid, String strUserID)
	
	throws VermilionNonFatalException, VermilionFatalException {
		
        // Used only to label the entry, exit and error messages of this method.
        String methodName = "findByCriteria()";
        log.info(VRMUtility.getTenancyPrefix( tid )+"Entering method "+methodName+".");		
		
		//Initialize Data
		CompDefnListData mCompDefnLD= new CompDefnListData();
		// Reassigned to a fresh object for every row, so each list entry is a separate instance.
		CompDefnViewData mCompDefnViewData=null;
		
		//Initialize the connection objects.
		LoggableStatement psCompDefnList = null;
		// Starts as null so the finally block can tell whether a result set was ever opened before
		// closing it.
		ResultSet rsCompDefnList = null;
		
        //Create the SimpleDateFormatter to parse times returned from the query.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        // The query keeps default component definitions (COMP_DEFAULT_FLAG_FG = 1) that are not of
        // the 'Table' widget and that some role of the user grants a permission flag above 0. The
        // widget comparison uses the literal 'Table' with no UPPER. Grouping yields one row per
        // component even when several of the user's roles match, and the data source name comes
        // from an outer join, so it is null when no DST row matches.
        try
		{
			//Set up the query to search for the requested record
			String sCompListQuery = "SELECT C.COMP_DEFINITION_ID COMP_ID, C.COMP_NAME_NM COMP_NAME, C.COMP_DEFINITION_CODE_CD, C.LOCKCOUNT LOCK_COUNT, " + 
					"       S.STYLE_GROUP_NM STYLE_GROUP, W.WIDGET_NAME_NM WIDGET_NAME, C.COMP_RELEASE_TAG_CD, C.LANGUAGE_CD, DST.DST_NM, " + 
					"       UR.USER_NM UPT_USER, C.MODIFIEDBY_ID, C.UPT_DT, " + 
					"       MAX(PERM.COMP_PERMISSIONS_FG) AS COMP_PERMISSIONS_FG " + 
					"FROM   TBL_COMPONENT_DEFINITION C " + 
					"       LEFT OUTER JOIN TBL_USER UR ON C.MODIFIEDBY_ID = UR.USER_ID " + 
					"       LEFT OUTER JOIN TBL_DST DST ON (DST.TID = ? AND C.ASSOCIATED_DST_ID = DST.DST_ID), " + 
					"       TBL_STYLE_DEFINITION S, " + 
					"       TBL_WIDGET W, " + 
					"       TBL_COMPONENT_PERMISSIONS PERM, " + 
					"       TBL_USER_ROLE USERROLE " + 
					"WHERE  C.TID = ? AND " + 
					"   S.TID = ? AND " + 
					"   W.TID = ? AND " + 
					"   PERM.TID = ? AND " + 
					"   USERROLE.TID = ? AND " + 
					"   C.COMP_DEFAULT_FLAG_FG = 1 AND " +
					"   C.STYLE_DEFINITION_ID = S.STYLE_DEFINITION_ID AND " + 
					"   S.WIDGET_ID = W.WIDGET_ID AND " + 
					"   USERROLE.USER_ID = ? AND " + 
					"   USERROLE.ROLE_ID = PERM.ROLE_ID AND " + 
					"   PERM.COMP_DEFINITION_ID = C.COMP_DEFINITION_ID AND " + 
					"   PERM.COMP_PERMISSIONS_FG > 0 AND " +
					"   W.WIDGET_NAME_NM != 'Table' "+
					"GROUP BY C.COMP_DEFINITION_ID, C.COMP_DEFINITION_CODE_CD, C.COMP_NAME_NM, C.LOCKCOUNT, " + 
					"S.STYLE_GROUP_NM, " + 
					"       W.WIDGET_NAME_NM, C.COMP_RELEASE_TAG_CD, C.LANGUAGE_CD, DST.DST_NM, UR.USER_NM, C.MODIFIEDBY_ID, C.UPT_DT  ";

            //Create PreparedStatement.
            psCompDefnList = new LoggableStatement( tid, dbCon, sCompListQuery );

            //Set up the values on the PreparedStatement.
            int counter = 1;
            // Placeholders are bound strictly by position: the first is DST.TID inside the outer
            // join, the next five are the C, S, W, PERM and USERROLE tenant checks, and the
            // seventh is the user id. Adding a placeholder anywhere shifts every later index.
            psCompDefnList.setInt( counter++, tid );
            psCompDefnList.setInt( counter++, tid );
            psCompDefnList.setInt( counter++, tid );
            psCompDefnList.setInt( counter++, tid );
            psCompDefnList.setInt( counter++, tid );
            psCompDefnList.setInt( counter++, tid );
            // A null or non-numeric strUserID makes parseInt throw NumberFormatException, which
            // the catch below turns into a fatal exception with code 14104.
            psCompDefnList.setInt( counter++, Integer.parseInt( strUserID ) );
			
			//Execute the query
            rsCompDefnList = psCompDefnList.executeQuery();

			//Process each record
			while (rsCompDefnList.next())
			{   
				mCompDefnViewData=new CompDefnViewData();
				// Each string column goes through the inherited emptyStringToNull before it is
				// stored on the view object.
				mCompDefnViewData.setStrCompDefnID(emptyStringToNull(rsCompDefnList.getString("COMP_ID")));
				mCompDefnViewData.setStrCompDefnName(emptyStringToNull(rsCompDefnList.getString("COMP_NAME")));
				mCompDefnViewData.setStrStyleGroup(emptyStringToNull(rsCompDefnList.getString("STYLE_GROUP")));
				mCompDefnViewData.setStrCompDefnStyleType(emptyStringToNull(rsCompDefnList.getString("WIDGET_NAME")));
				mCompDefnViewData.setStrCompDefnCode(emptyStringToNull(rsCompDefnList.getString("COMP_DEFINITION_CODE_CD")));
				mCompDefnViewData.setStrReleaseTag(emptyStringToNull(rsCompDefnList.getString("COMP_RELEASE_TAG_CD")));
				mCompDefnViewData.setStrLanguage(emptyStringToNull(rsCompDefnList.getString("LANGUAGE_CD")));
				mCompDefnViewData.setStrDataSource(emptyStringToNull(rsCompDefnList.getString("DST_NM")));
				// The lock count is read as a string, so it reaches the view object as text rather
				// than as a number.
				mCompDefnViewData.setStrLockedCount(emptyStringToNull(rsCompDefnList.getString("LOCK_COUNT")));
				// The report-reference marker is always "N" here, because this query does not look
				// at report usage at all.
				mCompDefnViewData.setStrReportRef("N");
				// The value is the highest flag among the user's matching roles. For example,
				// roles granting flags 1 and 2 on the same component give a single row with "2".
				// It can never be "0", because the WHERE clause keeps only flags above 0.
				mCompDefnViewData.setStrPermissionFlg(Integer.toString(rsCompDefnList.getInt("COMP_PERMISSIONS_FG")));
                mCompDefnViewData.setUptUserName( emptyStringToNull( rsCompDefnList.getString( "UPT_USER" ) ) );
                // JDBC getInt returns 0 when MODIFIEDBY_ID is SQL NULL, so a row with no modifier
                // gets user id 0.
                mCompDefnViewData.setUptUserId( rsCompDefnList.getInt( "MODIFIEDBY_ID") );

                //Try to parse the timestamp.
                try
                {
                    // The timestamp column is read as text and parsed with the pattern set up
                    // above. If the text does not match that pattern, the ParseException is
                    // swallowed and the row keeps no update date, but the row is still added. The
                    // formatter is created per call, so no SimpleDateFormat instance is shared
                    // between threads.
                    String sUptDt = emptyStringToNull( rsCompDefnList.getString( "UPT_DT" ) );
                    if( sUptDt != null )
                        mCompDefnViewData.setDtUptDt( formatter.parse( sUptDt ) );
                }
                catch( ParseException pe )
                {
                    //Intentionally left blank;
                }


                //Add record to be displayed in the list after setting Permission.
                mCompDefnLD.add(mCompDefnViewData);

			}//End while(rsCompDefnList.next())

			//If no Component Definition Records is found then throw an exception
			if( mCompDefnLD.getSize()==0 )
			{
			    // An empty result is treated as an error, not returned as an empty list, so
			    // callers must handle the non-fatal exception to show "nothing found".
			    log.warn(VRMUtility.getTenancyPrefix( tid )+"No Component Definitions Found in database");
				  // This exception is thrown inside the try block, so it reaches the
				  // VermilionNonFatalException clause below, is logged again as a warning, and
				  // propagates unchanged.
				  throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix( tid )+"No Component Definitions Found",8504);

			}//End if(mCompDefnLD.getSize()==0)

		} //end try


		catch(SQLException e)
		{
		    // Driver error code 8504 is passed on as non-fatal with the same code; every other SQL
		    // error becomes fatal with code 10.
		    if(e.getErrorCode()==8504){
		    	 log.error(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
                         +"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+".");
				 throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
                         +"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+"",8504);

			 }//End if()
		    else{
                log.error(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
                        +"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+".",e);
                // Only the message, SQL state and error code of the SQLException are carried into
                // the new exception; the original is passed to the logger above.
                throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
                        +"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+"",10 );
		    }//End else
		    	
		}//end catch (SQLException e)
		catch(NumberFormatException e) 
		{
			 
			log.error(VRMUtility.getTenancyPrefix( tid )+"NumberFormatException in "+methodName+"."+e.getMessage());
			 // Unlike the SQL branch, this one passes the NumberFormatException itself to the new
			 // fatal exception.
			 throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid )+"NumberFormatException in "+methodName+"."+e.getMessage(),14104,e);
			
		}//end catch(NumberFormatException e)
		catch(VermilionNonFatalException vnfe)
		{

		    // Without this clause, the catch-all below would wrap the "no component definitions"
		    // error as a fatal exception with code 0.
		    log.warn(VRMUtility.getTenancyPrefix( tid )+vnfe.getMessage());
			 throw vnfe;
		}//end catch(VermilionNonFatalException vnfe)
		catch(Exception e) 
		{

		    // Catches anything not handled above, for example runtime exceptions raised while
		    // mapping rows, and reports it as fatal with code 0.
		    log.error(VRMUtility.getTenancyPrefix( tid )+"Exception in "+methodName+"."+e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid )+"Exception in "+methodName+"."+e.getMessage(), 0);
		}//end catch (Exception e)
		finally
		{
			// The result set is closed before its statement, and close failures are ignored so
			// they cannot replace an exception already in flight or block the return.
			if(rsCompDefnList != null)
			{
				try
				{
					rsCompDefnList.close();
				}
				catch(SQLException sqle){}                         				
			}

			if(psCompDefnList != null){
				try
				{
					psCompDefnList.close();
				}
				catch(SQLException sqle) {} 
			}

		}//end finally
		
		log.info(VRMUtility.getTenancyPrefix( tid )+"Exiting method "+methodName+".");
		
		// Reached only when at least one row was found, so the returned list is never empty.
		return mCompDefnLD.getAlCompDefns();
		
	}

	/**
	 * Lists, for every report the user's roles may see (REPORT_PERMISSIONS_FG above 0), the
	 * report's components together with the default component and style they derive from. Optional
	 * filter values narrow the result. The filter must not be null; a null filter raises
	 * NullPointerException, which ends in the catch-all as a fatal exception with code 0.
	 */
	public ArrayList<ComponentImpactDTO> getReportComponentImpactList(int tid, String strUserID, ComponentImpactFilter filter)
			
			throws VermilionNonFatalException, VermilionFatalException 
	{
		String methodName = "getReportComponentImpactList()";
		log.info(VRMUtility.getTenancyPrefix( tid )+"Entering method "+methodName+".");		

		// Filled row by row and returned as is; unlike findByCriteria, an empty result is returned
		// as an empty list and does not raise an error.
		ArrayList<ComponentImpactDTO> list = new ArrayList<ComponentImpactDTO>();

		//Initialize the connection objects.
		LoggableStatement psCompDefnList = null;
		ResultSet rsCompDefnList = null;

		// The query is a UNION of two SELECTs with identical column lists. This first one follows
		// a two-step style chain: the report component's style (STYRC) references STY, which CD2
		// uses, and STY references STY2. The second one covers report components that share CD2's
		// style directly. UNION also removes rows that both halves produce.
		try {
			//Set up the query to search for the requested record
			String sCompListQuery = "SELECT " + 
					"		RDEF.REPORT_DEFINITION_ID, RDEF.REPORT_NAME_NM, CD.COMP_DEFINITION_ID AS REP_COMP_ID, CD.COMP_DISCONNECT_STATE_NUM AS REP_COMP_DISC_VALUE, CD.COMP_NAME_NM AS REPORT_COMPONENT, " + 
					"		CD2.COMP_DEFINITION_ID, CD2.COMP_NAME_NM AS COMPONENT, CD2.COMP_DISCONNECT_STATE_NUM AS COMP_DISC_VALUE, STY2.STYLE_NAME_NM, CD.COMP_DEFAULT_FLAG_FG, STY.STYLE_DEF_DEFAULT_FLAG_FG, WID.WIDGET_NAME_NM " + 
					"		, MAX(REPORT_PERMISSIONS_FG) REP_PERMISSION " + 
					"		FROM        TBL_REPORT_DEFINITION RDEF, TBL_REPORT_DATA RD, TBL_COMPONENT_DEFINITION CD, TBL_COMPONENT_DEFINITION CD2, " + 
					"		TBL_STYLE_DEFINITION STY, TBL_STYLE_DEFINITION STY2, TBL_STYLE_DEFINITION STYRC, TBL_WIDGET WID, TBL_REPORT_PERMISSIONS R_PERM, TBL_USER_ROLE UR " + 
					" WHERE  " + 
					"	RDEF.REPORT_DEFINITION_ID = RD.REPORT_DEFINITION_ID " + 
					"	AND RD.COMP_DEFINITION_ID = CD.COMP_DEFINITION_ID " + 
					"	AND CD.STYLE_DEFINITION_ID = STYRC.STYLE_DEFINITION_ID " + 
					"	AND CD2.STYLE_DEFINITION_ID = STY.STYLE_DEFINITION_ID " + 
					"	AND STY.STYLE_DEFINITION_REF_STYLE_ID = STY2.STYLE_DEFINITION_ID " +
					"   AND STYRC.STYLE_DEFINITION_REF_STYLE_ID = STY.STYLE_DEFINITION_ID " + 
					"	AND WID.WIDGET_ID=STY2.WIDGET_ID " + 
					"	AND R_PERM.REPORT_DEFINITION_ID = RDEF.REPORT_DEFINITION_ID " + 
					"	AND R_PERM.REPORT_PERMISSIONS_FG > 0 " + 
					"	AND R_PERM.ROLE_ID = UR.ROLE_ID AND UR.TID = ? AND UR.USER_ID = ? " + 
					"	AND RDEF.TID = ?  " + 
					"	AND RD.TID = ?  " + 
					"	AND CD.TID = ?  " + 
					"	AND STY.TID = ?  " + 
					"	AND STY2.TID = ?  " + 
					"	AND STYRC.TID = ?  " + 
					"	AND R_PERM.TID = ? ";
			
			// Add filters
			if (filter.getReport() != null && !filter.getReport().trim().equals(""))
				sCompListQuery += " AND UPPER(RDEF.REPORT_NAME_NM) LIKE UPPER(?) ";
			
			// Each optional clause is appended only when its filter value is non-blank, or above 0
			// for ids. The binding code further down repeats exactly the same tests in the same
			// order, so the placeholder positions line up.
			if (filter.getComponent() != null && !filter.getComponent().trim().equals(""))
				sCompListQuery += " AND UPPER(CD2.COMP_NAME_NM) LIKE UPPER(?) ";

			if (filter.getStyle() != null && !filter.getStyle().trim().equals(""))
				sCompListQuery += " AND UPPER(STY2.STYLE_NAME_NM) LIKE UPPER(?) ";

			if (filter.getComponentType() != null && !filter.getComponentType().trim().equals(""))
				sCompListQuery += " AND UPPER(WID.WIDGET_NAME_NM) LIKE UPPER(?) ";

			// An id of 0 or less means "no filter"; only positive ids add a clause.
			if (filter.getReportComponentId() > 0)
				sCompListQuery += " AND CD.COMP_DEFINITION_ID =  ? ";

			if (filter.getStyleId() > 0)
				sCompListQuery += " AND STY2.STYLE_DEFINITION_ID = ? ";

			if (filter.getComponentId() > 0)
				sCompListQuery += " AND CD2.COMP_DEFINITION_ID =  ? ";

			if (filter.getReportDefinitionId() > 0)
				sCompListQuery += " AND RDEF.REPORT_DEFINITION_ID =  ? ";
			
			// The GROUP BY closes the first SELECT, so the first half's filter clauses must be
			// appended before it.
			sCompListQuery +=
					"	GROUP BY RDEF.REPORT_DEFINITION_ID, RDEF.REPORT_NAME_NM, CD.COMP_DEFINITION_ID, CD.COMP_DISCONNECT_STATE_NUM, CD.COMP_NAME_NM,  " + 
					"	CD2.COMP_DEFINITION_ID, CD2.COMP_NAME_NM , CD2.COMP_DISCONNECT_STATE_NUM , STY2.STYLE_NAME_NM, CD.COMP_DEFAULT_FLAG_FG, STY.STYLE_DEF_DEFAULT_FLAG_FG, WID.WIDGET_NAME_NM ";
			
			// The second SELECT joins CD and CD2 through the same style STY and requires the
			// referenced style STY2 to be a default style (flag 1). It reports STY2's default
			// flag, where the first half reports STY's.
			sCompListQuery +=
					" UNION " + 
					" SELECT" + 
					"		RDEF.REPORT_DEFINITION_ID, RDEF.REPORT_NAME_NM, CD.COMP_DEFINITION_ID AS REP_COMP_ID, CD.COMP_DISCONNECT_STATE_NUM AS REP_COMP_DISC_VALUE, CD.COMP_NAME_NM AS REPORT_COMPONENT, " + 
					"		CD2.COMP_DEFINITION_ID, CD2.COMP_NAME_NM AS COMPONENT, CD2.COMP_DISCONNECT_STATE_NUM AS COMP_DISC_VALUE, STY2.STYLE_NAME_NM, CD.COMP_DEFAULT_FLAG_FG, STY2.STYLE_DEF_DEFAULT_FLAG_FG, WID.WIDGET_NAME_NM " + 
					"		, MAX(REPORT_PERMISSIONS_FG) REP_PERMISSION " + 
					"		FROM        TBL_REPORT_DEFINITION RDEF, TBL_REPORT_DATA RD, TBL_COMPONENT_DEFINITION CD, TBL_COMPONENT_DEFINITION CD2, " + 
					"		TBL_STYLE_DEFINITION STY, TBL_STYLE_DEFINITION STY2, TBL_WIDGET WID, TBL_REPORT_PERMISSIONS R_PERM, TBL_USER_ROLE UR " + 
					" WHERE  " + 
					"	RDEF.REPORT_DEFINITION_ID = RD.REPORT_DEFINITION_ID " + 
					"	AND RD.COMP_DEFINITION_ID = CD.COMP_DEFINITION_ID " + 
					"	AND CD.STYLE_DEFINITION_ID = STY.STYLE_DEFINITION_ID " + 
					"	AND CD2.STYLE_DEFINITION_ID = STY.STYLE_DEFINITION_ID " + 
					"	AND STY.STYLE_DEFINITION_REF_STYLE_ID = STY2.STYLE_DEFINITION_ID " +
					"	AND WID.WIDGET_ID=STY2.WIDGET_ID " + 
					"	AND R_PERM.REPORT_DEFINITION_ID = RDEF.REPORT_DEFINITION_ID " + 
					"	AND R_PERM.REPORT_PERMISSIONS_FG > 0 " + 
					"	AND STY2.STYLE_DEF_DEFAULT_FLAG_FG = 1 " + 
					"	AND R_PERM.ROLE_ID = UR.ROLE_ID AND UR.TID = ? AND UR.USER_ID = ? " + 
					"	AND RDEF.TID = ?  " + 
					"	AND RD.TID = ?  " + 
					"	AND CD.TID = ?  " + 
					"	AND STY.TID = ?  " + 
					"	AND STY2.TID = ?  " + 
					"	AND R_PERM.TID = ? ";
			
			// Add filters
			if (filter.getReport() != null && !filter.getReport().trim().equals(""))
				sCompListQuery += " AND UPPER(RDEF.REPORT_NAME_NM) LIKE UPPER(?) ";
			
			if (filter.getComponent() != null && !filter.getComponent().trim().equals(""))
				sCompListQuery += " AND UPPER(CD2.COMP_NAME_NM) LIKE UPPER(?) ";

			if (filter.getStyle() != null && !filter.getStyle().trim().equals(""))
				sCompListQuery += " AND UPPER(STY2.STYLE_NAME_NM) LIKE UPPER(?) ";

			if (filter.getComponentType() != null && !filter.getComponentType().trim().equals(""))
				sCompListQuery += " AND UPPER(WID.WIDGET_NAME_NM) LIKE UPPER(?) ";

			if (filter.getReportComponentId() > 0)
				sCompListQuery += " AND CD.COMP_DEFINITION_ID =  ? ";

			if (filter.getStyleId() > 0)
				sCompListQuery += " AND STY2.STYLE_DEFINITION_ID = ? ";

			if (filter.getComponentId() > 0)
				sCompListQuery += " AND CD2.COMP_DEFINITION_ID =  ? ";

			if (filter.getReportDefinitionId() > 0)
				sCompListQuery += " AND RDEF.REPORT_DEFINITION_ID =  ? ";
			
			sCompListQuery +=
					"	GROUP BY RDEF.REPORT_DEFINITION_ID, RDEF.REPORT_NAME_NM, CD.COMP_DEFINITION_ID, CD.COMP_DISCONNECT_STATE_NUM, CD.COMP_NAME_NM,  " + 
					"	CD2.COMP_DEFINITION_ID, CD2.COMP_NAME_NM , CD2.COMP_DISCONNECT_STATE_NUM , STY2.STYLE_NAME_NM, CD.COMP_DEFAULT_FLAG_FG, STY2.STYLE_DEF_DEFAULT_FLAG_FG, WID.WIDGET_NAME_NM ";

			//Create PreparedStatement.
			psCompDefnList = new LoggableStatement( tid, dbCon, sCompListQuery );

			//Set up the values on the PreparedStatement.
			int counter = 1;
			// Binding for the first SELECT: the UR tenant and user id come first, then seven
			// tenant ids for RDEF, RD, CD, STY, STY2, STYRC and R_PERM, filling positions 1 to 9.
			// For example, with only a report filter "sales" and component id 5, position 10 gets
			// "%sales%" and position 11 gets 5. The second half then starts at 12, takes eight
			// fixed values, and ends with the same two filter values at 20 and 21.
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, Integer.parseInt( strUserID ) );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			
			// These checks must match the clause-building checks exactly; if one differs, every
			// later value lands on the wrong placeholder.
			if (filter.getReport() != null && !filter.getReport().trim().equals(""))
				psCompDefnList.setString(counter++, "%" + filter.getReport() + "%");
			if (filter.getComponent() != null && !filter.getComponent().trim().equals(""))
				psCompDefnList.setString(counter++, "%" + filter.getComponent() + "%");
			if (filter.getStyle() != null && !filter.getStyle().trim().equals(""))
				psCompDefnList.setString(counter++, "%" + filter.getStyle() + "%");
			// The component type is bound without % wildcards, so LIKE compares it to the whole
			// widget name, case-insensitively, unless the caller's value contains wildcards
			// itself.
			if (filter.getComponentType() != null && !filter.getComponentType().trim().equals(""))
				psCompDefnList.setString(counter++, filter.getComponentType());

			if (filter.getReportComponentId() > 0)
				psCompDefnList.setInt(counter++, filter.getReportComponentId());
			if (filter.getStyleId() > 0)
				psCompDefnList.setInt(counter++, filter.getStyleId());
			if (filter.getComponentId() > 0)
				psCompDefnList.setInt(counter++, filter.getComponentId());
			if (filter.getReportDefinitionId() > 0)
				psCompDefnList.setInt(counter++, filter.getReportDefinitionId());
			
			// Fixed values of the second SELECT: tenant, user id, then six tenant ids for RDEF,
			// RD, CD, STY, STY2 and R_PERM. There is one fewer than in the first half because
			// there is no STYRC here.
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, Integer.parseInt( strUserID ) );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );

			// The filter values are bound a second time because the second SELECT has its own copy
			// of every filter clause.
			if (filter.getReport() != null && !filter.getReport().trim().equals(""))
				psCompDefnList.setString(counter++, "%" + filter.getReport() + "%");
			if (filter.getComponent() != null && !filter.getComponent().trim().equals(""))
				psCompDefnList.setString(counter++, "%" + filter.getComponent() + "%");
			if (filter.getStyle() != null && !filter.getStyle().trim().equals(""))
				psCompDefnList.setString(counter++, "%" + filter.getStyle() + "%");
			if (filter.getComponentType() != null && !filter.getComponentType().trim().equals(""))
				psCompDefnList.setString(counter++, filter.getComponentType());

			if (filter.getReportComponentId() > 0)
				psCompDefnList.setInt(counter++, filter.getReportComponentId());
			if (filter.getStyleId() > 0)
				psCompDefnList.setInt(counter++, filter.getStyleId());
			if (filter.getComponentId() > 0)
				psCompDefnList.setInt(counter++, filter.getComponentId());
			if (filter.getReportDefinitionId() > 0)
				psCompDefnList.setInt(counter++, filter.getReportDefinitionId());

			//Execute the query
			rsCompDefnList = psCompDefnList.executeQuery();

			//Process each record
			while (rsCompDefnList.next()) {   
				// Each row becomes one DTO carrying both the report-side component and the default
				// component it maps to.
				ComponentImpactDTO componentImpactDTO = new ComponentImpactDTO();
				componentImpactDTO.setReportDefinitionId(rsCompDefnList.getInt("REPORT_DEFINITION_ID"));
				componentImpactDTO.setReportComponentDefinitionId(rsCompDefnList.getInt("REP_COMP_ID"));
				componentImpactDTO.setReportComponentDisconnectedValue(rsCompDefnList.getInt("REP_COMP_DISC_VALUE"));
				// Report, component and style names go through ComponentImpactHelper.escape, while
				// the widget name is stored without it.
				componentImpactDTO.setReportName(ComponentImpactHelper.escape(emptyStringToNull(rsCompDefnList.getString("REPORT_NAME_NM"))));
				componentImpactDTO.setReportComponentName(ComponentImpactHelper.escape(emptyStringToNull(rsCompDefnList.getString("REPORT_COMPONENT"))));
				componentImpactDTO.setComponentId(rsCompDefnList.getInt("COMP_DEFINITION_ID"));
				componentImpactDTO.setComponentName(ComponentImpactHelper.escape(emptyStringToNull(rsCompDefnList.getString("COMPONENT"))));
				componentImpactDTO.setComponentDisconnectedValue(rsCompDefnList.getInt("COMP_DISC_VALUE"));
				componentImpactDTO.setStyleName(ComponentImpactHelper.escape(emptyStringToNull(rsCompDefnList.getString("STYLE_NAME_NM"))));
				componentImpactDTO.setComponentDefaultFlag(rsCompDefnList.getInt("COMP_DEFAULT_FLAG_FG"));
				componentImpactDTO.setStyleDefaultFlag(rsCompDefnList.getInt("STYLE_DEF_DEFAULT_FLAG_FG"));
				componentImpactDTO.setWidgetName(emptyStringToNull(rsCompDefnList.getString("WIDGET_NAME_NM")));
				list.add(componentImpactDTO);
			}//End while(rsCompDefnList.next())

		} //end try
		catch(SQLException e)
		{
			// Same error mapping as findByCriteria: code 8504 is non-fatal, every other SQL error
			// is fatal with code 10.
			if(e.getErrorCode()==8504){

				log.error(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
						+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+".");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
				+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+"",8504);

			}//End if()
			else{
				log.error(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
				+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+".",e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
				+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+"",10 );
			}//End else

		}//end catch (SQLException e)
		catch(Exception e) 
		{
			// Also catches a non-numeric user id and a null filter, both reported as fatal with
			// code 0.
			log.error(VRMUtility.getTenancyPrefix( tid )+"Exception in "+methodName+"."+e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid )+"Exception in "+methodName+"."+e.getMessage(), 0);
		}//end catch (Exception e)
		finally
		{
			if(rsCompDefnList != null)
			{
				try
				{
					rsCompDefnList.close();
				}
				catch(SQLException sqle){}                         				
			}

			if(psCompDefnList != null){
				try
				{
					psCompDefnList.close();
				}
				catch(SQLException sqle) {} 
			}

		}//end finally

		log.info(VRMUtility.getTenancyPrefix( tid )+"Exiting method "+methodName+".");

		return list;
		
	}

	/**
	 * Lists the default components (COMP_DEFAULT_FLAG_FG = 1) on which some role of the user has a
	 * permission flag above 0, with their style and widget, sorted by component name. Optional
	 * filters are taken from the given filter, which must not be null.
	 */
	public ArrayList<ComponentImpactDTO> getComponentImpactList(int tid, String strUserID, ComponentImpactFilter filter)
			
			throws VermilionNonFatalException, VermilionFatalException 
	{
		String methodName = "getComponentImpactList()";
		log.info(VRMUtility.getTenancyPrefix( tid )+"Entering method "+methodName+".");		

		ArrayList<ComponentImpactDTO> list = new ArrayList<ComponentImpactDTO>();
		
		//Initialize the connection objects.
		LoggableStatement psCompDefnList = null;
		ResultSet rsCompDefnList = null;
		
		// Only one SELECT is built here, so each filter value is bound once.
		try
		{
			//Set up the query to search for the requested record
			String sCompListQuery = "SELECT " + 
					"		COMP.COMP_DEFINITION_ID, COMP.COMP_NAME_NM, COMP.COMP_DISCONNECT_STATE_NUM, WID.WIDGET_NAME_NM, STY.STYLE_NAME_NM, MAX(PERM.COMP_PERMISSIONS_FG) AS COMP_PERMISSIONS_FG " + 
					"		FROM        TBL_STYLE_DEFINITION STY, TBL_WIDGET WID, TBL_COMPONENT_PERMISSIONS PERM, TBL_USER_ROLE USERROLE, TBL_COMPONENT_DEFINITION COMP " + 
					"		LEFT OUTER JOIN TBL_USER UR ON COMP.MODIFIEDBY_ID = UR.USER_ID " + 
					" WHERE  " + 
					"	COMP.COMP_DEFAULT_FLAG_FG = 1  " + 
					"	AND WID.WIDGET_ID=STY.WIDGET_ID " + 
					"	AND COMP.STYLE_DEFINITION_ID = STY.STYLE_DEFINITION_ID " +
					"	AND COMP.TID = ? " + 
					"	AND STY.TID = ? " + 
					"	AND WID.TID = ? " + 
					"	AND PERM.TID = ? " + 
					"	AND USERROLE.TID = ? " + 
					"	AND USERROLE.USER_ID = ? " + 
					"	AND USERROLE.ROLE_ID = PERM.ROLE_ID " + 
					"	AND PERM.COMP_DEFINITION_ID = COMP.COMP_DEFINITION_ID " + 
					"	AND PERM.COMP_PERMISSIONS_FG > 0 ";
			
			// Add filters
			if (filter.getComponent() != null && !filter.getComponent().trim().equals(""))
				sCompListQuery += " AND UPPER(COMP.COMP_NAME_NM) LIKE UPPER(?) ";

			if (filter.getStyle() != null && !filter.getStyle().trim().equals(""))
				sCompListQuery += " AND UPPER(STY.STYLE_NAME_NM) LIKE UPPER(?) ";

			if (filter.getComponentType() != null && !filter.getComponentType().trim().equals(""))
				sCompListQuery += " AND UPPER(WID.WIDGET_NAME_NM) LIKE UPPER(?) ";
			
			// The style id filter is matched against the style's referenced style
			// (STYLE_DEFINITION_REF_STYLE_ID), not against the component's own style id.
			if (filter.getStyleId() > 0)
				sCompListQuery += "	AND STY.STYLE_DEFINITION_REF_STYLE_ID = ? ";
			
			if (filter.getComponentId() > 0)
				sCompListQuery += " AND COMP.COMP_DEFINITION_ID = ? ";

			// Grouping collapses the rows from the user's several roles into one per component,
			// and the result is sorted by component name.
			sCompListQuery +=
					"	GROUP BY COMP.COMP_DEFINITION_ID, COMP.COMP_NAME_NM, COMP.COMP_DISCONNECT_STATE_NUM, WID.WIDGET_NAME_NM, STY.STYLE_NAME_NM " + 
					" 	ORDER BY COMP.COMP_NAME_NM  ";

			//Create PreparedStatement.
			psCompDefnList = new LoggableStatement( tid, dbCon, sCompListQuery );

			//Set up the values on the PreparedStatement.
			int counter = 1;
			// Five tenant ids (COMP, STY, WID, PERM, USERROLE) come before the user id, following
			// the order of the placeholders in the WHERE clause, and the filters follow from
			// position 7.
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, Integer.parseInt( strUserID ) );

			if (filter.getComponent() != null && !filter.getComponent().trim().equals(""))
				psCompDefnList.setString( counter++, "%" + filter.getComponent() + "%" );			
			
			if (filter.getStyle() != null && !filter.getStyle().trim().equals(""))
				psCompDefnList.setString( counter++, "%" + filter.getStyle() + "%" );			

			// Bound without wildcards, as in the report impact query, so the LIKE matches the
			// whole widget name case-insensitively.
			if (filter.getComponentType() != null && !filter.getComponentType().trim().equals(""))
				psCompDefnList.setString( counter++, filter.getComponentType() );
			
			if (filter.getStyleId() > 0)
				psCompDefnList.setInt(counter++, filter.getStyleId());
			
			if (filter.getComponentId() > 0)
				psCompDefnList.setInt(counter++, filter.getComponentId());
			
			//Execute the query
			rsCompDefnList = psCompDefnList.executeQuery();

			//Process each record
			while (rsCompDefnList.next()) {   
				// Only the component, style and widget fields are set; the report fields of the
				// DTO stay at their defaults.
				ComponentImpactDTO componentImpactDTO = new ComponentImpactDTO();
				componentImpactDTO.setComponentId(rsCompDefnList.getInt("COMP_DEFINITION_ID"));
				componentImpactDTO.setComponentName(ComponentImpactHelper.escape(emptyStringToNull(rsCompDefnList.getString("COMP_NAME_NM"))));
				componentImpactDTO.setComponentDisconnectedValue(rsCompDefnList.getInt("COMP_DISCONNECT_STATE_NUM"));
				componentImpactDTO.setStyleName(ComponentImpactHelper.escape(emptyStringToNull(rsCompDefnList.getString("STYLE_NAME_NM"))));
				componentImpactDTO.setWidgetName(emptyStringToNull(rsCompDefnList.getString("WIDGET_NAME_NM")));
				list.add(componentImpactDTO);
			}//End while(rsCompDefnList.next())

		} //end try
		catch(SQLException e)
		{
			if(e.getErrorCode()==8504){

				log.error(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
						+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+".");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
				+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+"",8504);

			}//End if()
			else{
				log.error(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
				+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+".",e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
				+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+"",10 );
			}//End else

		}//end catch (SQLException e)
		catch(Exception e) 
		{
			log.error(VRMUtility.getTenancyPrefix( tid )+"Exception in "+methodName+"."+e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid )+"Exception in "+methodName+"."+e.getMessage(), 0);
		}//end catch (Exception e)
		finally
		{
			if(rsCompDefnList != null)
			{
				try
				{
					rsCompDefnList.close();
				}
				catch(SQLException sqle){}                         				
			}

			if(psCompDefnList != null){
				try
				{
					psCompDefnList.close();
				}
				catch(SQLException sqle) {} 
			}

		}//end finally

		log.info(VRMUtility.getTenancyPrefix( tid )+"Exiting method "+methodName+".");

		// An empty list means no permitted default component matched the filters.
		return list;
		
	}

	/**
	 * Lists the default styles that some role of the user grants a non-zero permission on,
	 * skipping TABLE widgets, sorted by style name. Only the style name and component type filters
	 * are applied; any other filter fields are ignored.
	 */
	public ArrayList<ComponentImpactDTO> getStylesImpactList(int tid, String strUserID, ComponentImpactFilter filter)
			
			throws VermilionNonFatalException, VermilionFatalException 
	{
		String methodName = "getStylesImpactList()";
		log.info(VRMUtility.getTenancyPrefix( tid )+"Entering method "+methodName+".");		

		ArrayList<ComponentImpactDTO> list = new ArrayList<ComponentImpactDTO>();
		
		//Initialize the connection objects.
		LoggableStatement psCompDefnList = null;
		ResultSet rsCompDefnList = null;
		
		// The widget exclusion compares UPPER(WIDGET_NAME_NM) with 'TABLE', so it matches any
		// capitalisation, unlike the 'Table' test in findByCriteria.
		try
		{
			//Set up the query to search for the requested record
			String sCompListQuery = "SELECT " + 
					"		STY.STYLE_DEFINITION_ID, STY.STYLE_NAME_NM, WID.WIDGET_NAME_NM,  MAX(STYLE_PERMISSIONS_FG) AS STYLE_PERMISSIONS_FG " + 
					"		FROM        TBL_WIDGET WID, TBL_STYLE_PERMISSIONS PERM, TBL_USER_ROLE USERROLE, TBL_STYLE_DEFINITION STY " + 
					"		LEFT OUTER JOIN TBL_USER UR ON STY.MODIFIEDBY_ID = UR.USER_ID " + 
					" WHERE  " + 
					"	STY.STYLE_DEF_DEFAULT_FLAG_FG = 1  " + 
					"	AND WID.WIDGET_ID = STY.WIDGET_ID " + 
					"	AND STY.STYLE_DEFINITION_ID = PERM.STYLE_DEFINITION_ID " +
					"	AND USERROLE.ROLE_ID = PERM.ROLE_ID " + 
					"	AND USERROLE.USER_ID = ? " + 
					"	AND STY.TID = ? " + 
					"	AND WID.TID = ? " + 
					"	AND PERM.TID = ? " + 
					"	AND USERROLE.TID = ? " + 
					"	AND STY.STYLE_DEF_DEFAULT_FLAG_FG = 1 " + 
					"	AND NOT STYLE_PERMISSIONS_FG = 0 " + 
					"	AND UPPER(WID.WIDGET_NAME_NM) != 'TABLE' ";
			
			// Add filters
			if (filter.getStyle() != null && !filter.getStyle().trim().equals(""))
				sCompListQuery += " AND UPPER(STY.STYLE_NAME_NM) LIKE UPPER(?) ";

			// A non-blank component type adds a LIKE clause that is bound below without wildcards.
			if (filter.getComponentType() != null && !filter.getComponentType().trim().equals(""))
				sCompListQuery += " AND UPPER(WID.WIDGET_NAME_NM) LIKE UPPER(?) ";
			
			sCompListQuery +=
					"	GROUP BY STY.STYLE_DEFINITION_ID, STY.STYLE_NAME_NM, WID.WIDGET_NAME_NM " + 
					" 	ORDER BY STY.STYLE_NAME_NM  ";

			//Create PreparedStatement.
			psCompDefnList = new LoggableStatement( tid, dbCon, sCompListQuery );

			//Set up the values on the PreparedStatement.
			int counter = 1;
			// The user id is bound first here, because USERROLE.USER_ID comes before the four
			// tenant checks in the WHERE clause.
			psCompDefnList.setInt( counter++, Integer.parseInt( strUserID ) );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );
			psCompDefnList.setInt( counter++, tid );

			if (filter.getStyle() != null && !filter.getStyle().trim().equals(""))
				psCompDefnList.setString( counter++, "%" + filter.getStyle() + "%" );			
			
			if (filter.getComponentType() != null && !filter.getComponentType().trim().equals(""))
				psCompDefnList.setString( counter++, filter.getComponentType() );
			
			//Execute the query
			rsCompDefnList = psCompDefnList.executeQuery();

			//Process each record
			while (rsCompDefnList.next()) {   
				// Each DTO carries only the style name, passed through
				// ComponentImpactHelper.escape, and the widget name.
				ComponentImpactDTO componentImpactDTO = new ComponentImpactDTO();
				componentImpactDTO.setStyleName(ComponentImpactHelper.escape(emptyStringToNull(rsCompDefnList.getString("STYLE_NAME_NM"))));
				componentImpactDTO.setWidgetName(emptyStringToNull(rsCompDefnList.getString("WIDGET_NAME_NM")));
				list.add(componentImpactDTO);
			}//End while(rsCompDefnList.next())

		} //end try
		catch(SQLException e)
		{
			if(e.getErrorCode()==8504){

				log.error(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
						+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+".");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
				+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+"",8504);

			}//End if()
			else{
				log.error(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
				+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+".",e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
				+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+"",10 );
			}//End else

		}//end catch (SQLException e)
		catch(Exception e) 
		{
			log.error(VRMUtility.getTenancyPrefix( tid )+"Exception in "+methodName+"."+e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid )+"Exception in "+methodName+"."+e.getMessage(), 0);
		}//end catch (Exception e)
		finally
		{
			if(rsCompDefnList != null)
			{
				try
				{
					rsCompDefnList.close();
				}
				catch(SQLException sqle){}                         				
			}

			if(psCompDefnList != null){
				try
				{
					psCompDefnList.close();
				}
				catch(SQLException sqle) {} 
			}

		}//end finally

		log.info(VRMUtility.getTenancyPrefix( tid )+"Exiting method "+methodName+".");

		// Empty when no permitted default style matched the filters.
		return list;
		
	}	

	/**
     * Method to obtain a list of unique default component names for a given report
	 * @param tid
	 * @param userId
	 * @param reportId
	 * @param countOnly
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public ArrayList<ComponentObject> getReportComponentList( int tid, int userId, int reportId, boolean countOnly ) 
			throws VermilionNonFatalException, VermilionFatalException {

		// Used in log messages only; this method reports every SQL error as fatal.
		String methodName = "getReportComponentList()";
		log.info(VRMUtility.getTenancyPrefix( tid )+"Entering method "+methodName+".");		

		// In count mode this list has exactly one element; otherwise it holds the permitted
		// components, followed by one placeholder when some components were hidden.
		ArrayList<ComponentObject> componentList = new ArrayList<ComponentObject>();
		
		//Initialize the connection objects.
		LoggableStatement psCompList = null;
		ResultSet rsCompList = null;
		
		// The query starts from the report's component copies (COMP_DEFAULT_FLAG_FG = 0), follows
		// their style's reference to a default component CD2, and outer-joins the permission roles
		// to the user's roles. MAX(UR.ROLE_ID) is therefore NULL for a component when none of the
		// user's roles appears in its permission rows. Ordering is left out in count mode, because
		// only the number of groups is used.
		try {
			//Set up the query to search for the requested record
			String sCompListQuery = "SELECT CD2.COMP_NAME_NM, CD2.COMP_DEFINITION_ID, CD2.COMP_DEFINITION_CODE_CD, MAX(UR.ROLE_ID) AS COMP_PERMISSIONS_FG " + 
					"FROM TBL_REPORT_DATA RD, TBL_COMPONENT_DEFINITION CD, TBL_STYLE_DEFINITION STY, TBL_COMPONENT_DEFINITION CD2, TBL_COMPONENT_PERMISSIONS PERM " + 
					"LEFT OUTER JOIN TBL_USER_ROLE UR ON PERM.ROLE_ID = UR.ROLE_ID AND UR.TID = ? AND UR.USER_ID = ? " + 
					"WHERE RD.TID = ? AND CD.TID = ? AND STY.TID = ? AND CD2.TID = ? AND PERM.TID = ? " + 
					"AND CD.COMP_DEFAULT_FLAG_FG = 0 AND RD.REPORT_DEFINITION_ID = ? " + 
					"AND RD.COMP_DEFINITION_ID = CD.COMP_DEFINITION_ID AND CD.STYLE_DEFINITION_ID = STY.STYLE_DEFINITION_ID AND STY.STYLE_DEFINITION_REF_STYLE_ID = CD2.STYLE_DEFINITION_ID " + 
					"AND CD2.COMP_DEFAULT_FLAG_FG = 1 AND CD2.COMP_DEFINITION_ID = PERM.COMP_DEFINITION_ID " + 
					"GROUP BY CD2.COMP_NAME_NM, CD2.COMP_DEFINITION_ID, CD2.COMP_DEFINITION_CODE_CD " + 
					( countOnly ? "" : "ORDER BY CD2.COMP_NAME_NM" ); 

			//Create PreparedStatement.
			psCompList = new LoggableStatement( tid, dbCon, sCompListQuery );

			//Set up the values on the PreparedStatement.
			int counter = 1;
			// The first two placeholders belong to the outer join's UR.TID and UR.USER_ID, so they
			// are bound before the WHERE clause's tenant ids; the report id is last.
			psCompList.setInt( counter++, tid );
			psCompList.setInt( counter++, userId );
			psCompList.setInt( counter++, tid );	// RD
			psCompList.setInt( counter++, tid );	// CD
			psCompList.setInt( counter++, tid );	// STY
			psCompList.setInt( counter++, tid );	// CD2
			psCompList.setInt( counter++, tid );	// PERM
			psCompList.setInt( counter++, reportId );
			
			//Execute the query
			rsCompList = psCompList.executeQuery();

	    	// Count mode counts every grouped component, including those the user has no role for.
	    	if ( countOnly ) {
				//Calculate the number of component names.
				int count = 0;
				while( rsCompList.next() ) {
					count++;
				}//End while

				//Set up the first ComponentObject which will be used to say how many need to be displayed as "Other Items. . ."
				ComponentObject componentObject = new ComponentObject( null, 0, "", "", count );
				// This single object is built with the five-argument constructor and carries the
				// count, with null, 0 and empty strings for the other arguments.
				componentList.add( componentObject );
			}
	    	else {
	    		// Counts the components hidden from the user, for the trailing "other items"
	    		// entry.
	    		int count = 0;
				//Add each component name to the list that will be returned.
	    		while( rsCompList.next() ) {

	    			int componentId = rsCompList.getInt("COMP_DEFINITION_ID");
	    			String componentName = rsCompList.getString("COMP_NAME_NM");
	    			String componentCode = rsCompList.getString("COMP_DEFINITION_CODE_CD");
	    			// getInt returns 0 when MAX(UR.ROLE_ID) is NULL, so 0 here means none of the
	    			// user's roles matched.
	    			int permission = rsCompList.getInt("COMP_PERMISSIONS_FG");
	    			
	    			log.info( "componentId=" + componentId + " componentName=" + componentName + " componentCode=" + componentCode + " permission=" + permission );
	    			
	    			// For example, 5 grouped rows of which 2 have no matching role give 3 named
	    			// entries and then one placeholder built from a count of 2.
	    			if ( permission == 0 ) {
	    				//If we don't have permissions then add to count.
	    				count++;
	    				continue;
	    			}
	    			
					ComponentObject componentObject = new ComponentObject( null, componentId, componentName, componentCode );
					componentList.add( componentObject );
				}//End while

	    		//If there were components for which we didn't have permissions then add an "Other Items. . ." record to tell the
	    		//user that there are other items that are not displayed because the user does not have permission to see them.
	    		if ( count > 0 ) {
					// The placeholder uses id 0 and takes its text from
					// ComponentObject.getOtherItemsText for the hidden count; it is always the
					// last element.
					ComponentObject componentObject = new ComponentObject( null, 0, ComponentObject.getOtherItemsText( count ), "" );
					componentList.add( componentObject );
				}
	    	}
	    	
		} //end try
		catch( SQLException e ) {
			// Unlike the other methods, there is no special handling of code 8504 here; every SQL
			// error becomes fatal with code 10.
			String msg = VRMUtility.getTenancyPrefix( tid )+"SQLException in "+methodName+". ERROR: "+e.getMessage()
			+"; STATE: "+e.getSQLState()+"; CODE: "+e.getErrorCode()+".";
			log.error( msg, e);
			throw new VermilionFatalException( msg, 10 );
		}//end catch (SQLException e)
		catch(Exception e) 
		{
			log.error(VRMUtility.getTenancyPrefix( tid )+"Exception in "+methodName+"."+e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid )+"Exception in "+methodName+"."+e.getMessage(), 0);
		}//end catch (Exception e)
		finally
		{
			if(rsCompList != null)
			{
				try
				{
					rsCompList.close();
				}
				catch(SQLException sqle){}                         				
			}

			if(psCompList != null){
				try
				{
					psCompList.close();
				}
				catch(SQLException sqle) {} 
			}

		}//end finally

		log.info(VRMUtility.getTenancyPrefix( tid )+"Exiting method "+methodName+".");

		// In list mode the result can be empty when the report has no matching components.
		return componentList;
		
	}
}

/*
 * Returns the default, non-Table styles a user may use, grouped first by style group and then by
 * widget, ready to show as a tree. The SQL keeps styles allowed to any of the user's roles. When a
 * style id is given, it adds by UNION the default style that this style references, and that
 * branch has no permission check. The rows come back ordered by group, widget and style name, so
 * each group's and each widget's rows are next to each other. One pass closes off a widget or
 * group whenever its name changes, building StyleGroupListData → StyleGroupData →
 * WidgetInfoListData → WidgetInfoData → StyleDefnViewData. The statement runs on the connection
 * given to the constructor and kept by the superclass as dbCon.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.StyleDefnViewData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleGroupData;
import com.tordanor.vrs.reportdefinition.biz.data.StyleGroupListData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//*****************************************************************************
//**** Description :  Collects the default styles a user may use through the
//****                roles of that user, grouped by style group and widget
//****                type, for display in a tree
//*****************************************************************************
public class StyleTreeDAO extends AbstractRelationalDAO {
			
	/** initialize the logging mechanism for this class */
	private static Log log = LogFactory.getLog(StyleTreeDAO.class);
	
	/**
	 * This is the default constructor
	 * 
	 * @param dbCon - Connection, the DB Connection
	 * 
	 * @throws VermilionFatalException
	 */
	
	public StyleTreeDAO(Connection dbCon) throws VermilionFatalException {
		
		// The superclass keeps this connection; findByCriteria later prepares its statement on it
		// through the inherited dbCon field.
		super(dbCon);
		
	} // close the StyleTreeDAO constructor

	/**
	 * this method finds the style trees by criteria.  An SQL query is used to 
	 * collect the style group, name and id by style, user role and
	 * widget type.  If a style id is also given in the criteria, the style 
	 * references should be collected also and displayed 
	 * 
	 * @param tid - the tenant id of the invoking session
	 * @param userId - String, the User ID
	 * @param styleId - String, the styleId if a specific style is requested 
	 * 
	 * @return StyleGroupListData - the styles in the system, ready for 
	 * display in a tree
	 * 
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException - on SQL errors or number cast errors 
	 */
	
	public StyleGroupListData findByCriteria(int tid, 
	                                         String userId,
			                                 String styleId)
	    throws VermilionNonFatalException, 
	           VermilionFatalException {
		
		/** define a number of local variables for the collection and
		 *  maintenance of data and SQL statement construction 
		 */
		String sStyleGroupName = null,
		       sWidgetName = null,
		       sStyleId = null,
		       sStyleName = null,
		       sPrevStyleGroupName = null,
		       sPrevWidgetName = null;
		
		StringBuilder sbStyleGrpQry = null;
				
		StyleGroupListData mStyleGroupLD = null;
		
		StyleGroupData mStyleGroupData = null;
		
		LoggableStatement psStyleInfo = null;
		
		ResultSet rsStyleInfo = null;
		
		try {
			
			/** see if there is a styleId available for query collection ~ if yes,
			 *  the flag should be set 
			 */
			boolean weHaveStyleID = (styleId != null && !styleId.equals("")) ?
					                true
					                :
					                false;
			
			// make a string buffer for the query construction
			sbStyleGrpQry = new StringBuilder();
			
	/**** Build up the SQL query *************************************************/
	/**** Build the select clause                                             ****/
	sbStyleGrpQry.append("SELECT S.STYLE_GROUP_NM, ");
	// The ORDER BY at the end names these output columns without an alias, so both UNION branches
	// must keep these four columns in this order.
	sbStyleGrpQry.append("       W.WIDGET_NAME_NM, ");
	sbStyleGrpQry.append("       S.STYLE_DEFINITION_ID, ");
	sbStyleGrpQry.append("       S.STYLE_NAME_NM ");
	
	/**** Build the from Clause                                               ****/
	sbStyleGrpQry.append("FROM   TBL_STYLE_DEFINITION S, ");
	// Comma join; the widget link is in the WHERE clause below. Each style therefore yields one
	// row per matching widget.
	sbStyleGrpQry.append("       TBL_WIDGET W ");
	
	/**** Build the where clause                                              ****/
	sbStyleGrpQry.append("WHERE  S.TID = ? ");
    // Both tables are filtered on the same tenant, and only styles flagged as default (flag value
    // 1) are kept.
    sbStyleGrpQry.append("AND    W.TID = ? ");
	sbStyleGrpQry.append("AND    S.STYLE_DEF_DEFAULT_FLAG_FG = 1 ");
	sbStyleGrpQry.append("AND    W.WIDGET_ID = S.WIDGET_ID ");
	// Styles whose widget is named 'Table' are left out of the tree. The second branch repeats
	// this filter so referenced styles follow the same rule.
	sbStyleGrpQry.append("AND    W.WIDGET_NAME_NM != 'Table' ");
	// A style passes if any role held by the user has a permission row for it. One matching role
	// is enough, and duplicate matches don't repeat the style because IN only tests membership.
	sbStyleGrpQry.append("AND    S.STYLE_DEFINITION_ID IN ");
	sbStyleGrpQry.append("   (SELECT P.STYLE_DEFINITION_ID ");
	sbStyleGrpQry.append("    FROM   TBL_STYLE_PERMISSIONS P, ");
	sbStyleGrpQry.append("           TBL_USER_ROLE UR ");
	sbStyleGrpQry.append("    WHERE  P.TID = ? ");
	sbStyleGrpQry.append("    AND    UR.TID = ? ");
	sbStyleGrpQry.append("    AND    UR.ROLE_ID = P.ROLE_ID ");
	sbStyleGrpQry.append("    AND    UR.USER_ID = ?) ");
	
	/**** Now do the other query part ~ if a styleId is provided - to collect any  ****/
    /**** styles that are referenced by this style                                 ****/
	if (weHaveStyleID) {
		// UNION drops duplicate rows, so a referenced style that the permission branch also
		// returns appears only once in the tree.
		sbStyleGrpQry.append("UNION ");
	    sbStyleGrpQry.append("SELECT S.STYLE_GROUP_NM, ");
	    sbStyleGrpQry.append("\t\t W.WIDGET_NAME_NM, ");
	    sbStyleGrpQry.append("\t\t S.STYLE_DEFINITION_ID, ");
	    sbStyleGrpQry.append("\t\t S.STYLE_NAME_NM ");
	    sbStyleGrpQry.append("FROM\t TBL_STYLE_DEFINITION S, ");
	    sbStyleGrpQry.append("\t\t TBL_STYLE_DEFINITION S2, ");
	    sbStyleGrpQry.append("\t\t TBL_WIDGET W ");
	    sbStyleGrpQry.append("WHERE\t S.TID = ? ");
	    sbStyleGrpQry.append("AND    S2.TID = ? ");
	    sbStyleGrpQry.append("AND    W.TID = ? ");
	    sbStyleGrpQry.append("AND    S.STYLE_DEF_DEFAULT_FLAG_FG = 1 ");
	    // S2 is the style whose id was passed in, and S is the style named in its reference
	    // column. So this branch returns the referenced style, not the given one.
	    sbStyleGrpQry.append("AND\t S.STYLE_DEFINITION_ID = S2.STYLE_DEFINITION_REF_STYLE_ID ");
	    sbStyleGrpQry.append("AND\t S2.STYLE_DEFINITION_ID = ? ");
	    sbStyleGrpQry.append("AND\t W.WIDGET_ID = S.WIDGET_ID ");
		sbStyleGrpQry.append("AND\t W.WIDGET_NAME_NM != 'Table' ");
	}// referenced styles need collection
	
	/**** Build the order by Clause                                           ****/
	sbStyleGrpQry.append("ORDER BY STYLE_GROUP_NM, WIDGET_NAME_NM, STYLE_NAME_NM");
	/*****************************************************************************/
	
	// write the resultant to the debug log for analysis
	log.debug("The Style Group Retrieval query : " + sbStyleGrpQry.toString());

	// prepare the statement
	psStyleInfo = new LoggableStatement(tid, dbCon, sbStyleGrpQry.toString());
	
	// counter for substitution variable placement
	int counter = 1;
	
	// set the TID substitution variable for the main query collection
	psStyleInfo.setInt(counter++, tid);
	// Bind positions 1 to 4 are S.TID, W.TID, P.TID and UR.TID. Position 5 is the user id. They
	// must follow the order of the ? marks in the SQL text.
	psStyleInfo.setInt(counter++, tid);
	psStyleInfo.setInt(counter++, tid);
	psStyleInfo.setInt(counter++, tid);
	
	// set the variable for the UserID test
	psStyleInfo.setInt(counter++, Integer.parseInt(userId));
	
	// if we collected a style id, now fill in the variable parts for that and the
	// new tid for the second query collection for the referenced styles
    if (weHaveStyleID) {
			
		// Positions 6 to 9 bind S.TID, S2.TID, W.TID and the given style id for the UNION branch.
		// They are bound only when that branch was appended, so the count of binds always matches
		// the count of ? marks.
		psStyleInfo.setInt(counter++, tid);
		psStyleInfo.setInt(counter++, tid);
		psStyleInfo.setInt(counter++, tid);
		psStyleInfo.setInt(counter++, Integer.parseInt(styleId));
			
	}// add in the element at the end
	
	/**************************************************************************/
	/**************************end build up of the query***********************/
	/**************************************************************************/
	
	// execute the prepared statement                                   
	rsStyleInfo = psStyleInfo.executeQuery();
	
	// create an arraylist to hold the various StyleDefnViewData records
	// for passage into the individual style records
	ArrayList<StyleDefnViewData> alStyles = new ArrayList<StyleDefnViewData>();
	
	// initialise the Style Group List Data object
	mStyleGroupLD = new StyleGroupListData();
	
	// initialize the style group record accordingly
	mStyleGroupData = new StyleGroupData();
	
	// Widgets closed off so far for the group being built. The group takes this list, and it is
	// replaced when the group changes.
	WidgetInfoListData mWidgetInfoLD = new WidgetInfoListData();
	
	// The widget being filled. It gets its name and styles only when closed off, inside the loop
	// or after it.
	WidgetInfoData mWidgetInfo = new WidgetInfoData();
	
	// initialise a record counter to know how we are coming along
	// ~ for later processing so we do NOT add in an empty element to
	// the collection
	int styleCount = 0;
	
	// loop through the recordset and read individual style data
	while (rsStyleInfo.next()) {
		
		// pick up the style group name first
		sStyleGroupName = emptyStringToNull(rsStyleInfo.getString("STYLE_GROUP_NM"));
		
		// pick up the widget name next
		sWidgetName = emptyStringToNull(rsStyleInfo.getString("WIDGET_NAME_NM"));
		
		// pick up the style identifier next
		sStyleId = emptyStringToNull(rsStyleInfo.getString("STYLE_DEFINITION_ID"));
		
		// now get the style name
		sStyleName = emptyStringToNull(rsStyleInfo.getString("STYLE_NAME_NM"));
		
		// now do the dance to put these into the right structures
		
		// if we have a change of widget type
		if ((sPrevWidgetName != null && !sPrevWidgetName.equals(sWidgetName)) ||
			(sPrevStyleGroupName != null && !sPrevStyleGroupName.equals(sStyleGroupName))) {
								
			// Closes off the previous widget when either the widget or the group name changes,
			// because the same widget name can appear in two groups. Rows
			// (G1,Button,s1),(G1,Button,s2),(G1,Label,s3),(G2,Button,s4) trace as follows. Row 3
			// closes Button[s1,s2]. Row 4 closes Label[s3] and then group G1. The block after the
			// loop closes Button[s4] in G2. On the first row both previous names are null, so
			// nothing is closed.
			mWidgetInfo.setStrWidgetName(sPrevWidgetName);
				
			mWidgetInfo.setAlStyleViewData(alStyles);
					
			mWidgetInfoLD.add(mWidgetInfo);
					
			// New objects are made here; otherwise the widget just stored and the next widget
			// would share the same list.
			mWidgetInfo = new WidgetInfoData();
			
			// start off with a new arraylist for the StyleViewData records
	        alStyles = new ArrayList<StyleDefnViewData>();
					
		}// store that widget information
			
			
		// now if we have a change of style group
		if (sPrevStyleGroupName != null && !sPrevStyleGroupName.equals(sStyleGroupName)) {
							
			// This runs after the widget was closed off above, so the group's last widget is
			// already in mWidgetInfoLD when the group takes that list. Swapping the two blocks
			// would move that widget into the next group.
			mStyleGroupData.setStrStyleGroupName(sPrevStyleGroupName);
						
			mStyleGroupData.setMWidgetInfoLD(mWidgetInfoLD);
						
			mStyleGroupLD.add(mStyleGroupData);
					
			mWidgetInfoLD = new WidgetInfoListData();
					
			mStyleGroupData = new StyleGroupData();
					
		}// store that style group information
						
		// store the record, no matter what
		StyleDefnViewData mStyleViewData = new StyleDefnViewData();
			
		// The id is kept as the string read by getString, not as a number.
		mStyleViewData.setStrStyleDefnID(sStyleId);
			
		mStyleViewData.setStrStyleDefnName(sStyleName);
			
		// add it to the list of styles
		alStyles.add(mStyleViewData);
		
		// set the group and widget information accordingly
		sPrevStyleGroupName = sStyleGroupName;
		
		// The previous names are updated only after the row is stored, so the change checks on the
		// next row compare against this row.
		sPrevWidgetName = sWidgetName;
		
		// increment the record counter before getting the next record
		styleCount++;
		
	}// read through the recordset
	
	// close the recordset, the statements
	rsStyleInfo.close();
	// Nulling after closing stops the finally block from closing the same objects a second time.
	rsStyleInfo = null;
	
	psStyleInfo.close();
	psStyleInfo = null;
	
	// check we wrote any records
	if (styleCount > 0) {
		
		// The last widget and group are still open when the loop ends; they are closed here using
		// the last row's names. The styleCount guard stops an empty widget and group from being
		// added when no rows came back.
		mWidgetInfo.setStrWidgetName(sWidgetName);
		
		mWidgetInfo.setAlStyleViewData(alStyles);
		
		mWidgetInfoLD.add(mWidgetInfo);
		
		mStyleGroupData.setStrStyleGroupName(sStyleGroupName);
		
		mStyleGroupData.setMWidgetInfoLD(mWidgetInfoLD);
		
		mStyleGroupLD.add(mStyleGroupData);
		
	}// the styles were written to the list
			
		}// close the try block
		
		catch (SQLException e) {
			// Any SQL failure is logged with its state and vendor code and then raised as a fatal
			// error with code 10, whatever the vendor code is.
			log.error(VRMUtility.getTenancyPrefix(tid) +
				      "SQLException in: findByCriteria() method of StyleTreeDAO. " +
				      "ERROR: " + e.getMessage() + "; STATE: " + 
				      e.getSQLState() + "; CODE: [" +
				      e.getErrorCode() + "]", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
					                          "SQL Error while in " +
					                          "findbyCriteria() method in " +
					                          "StyleTreeDAO. " +
					                          "ERROR: " + e.getMessage() + 
					                          "; STATE: " + e.getSQLState() +
					                          "; CODE: [" + e.getErrorCode() + "]",
					                          10);
		}// close the catch block
		catch (NumberFormatException e) {
			// Reached when userId or styleId is not a whole number; a null userId fails the same
			// way. The error is raised as fatal with code 14104 and keeps the cause.
			log.info(VRMUtility.getTenancyPrefix(tid) +
				     "NumberFormatException in StyleTreeDAO.findByCriteria " + 
				     e.getMessage());
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
					                          "NumberFormatException in " +
						                      "StyleTreeDAO.findByCriteria(). " +
						                      "ERROR: " + 
						                      e.getMessage(),
						                      14104,
						                      e);
		}// close the catch block
	    finally {
	    	/** close result sets */
	    	if (rsStyleInfo != null) {
	    		// Close failures here are ignored so they don't replace an exception already on
	    		// its way out of the try block.
	    		try{rsStyleInfo.close();} catch (SQLException se) {}
	    	}// the resultset is not null

	    	// close the prepared statement
	    	if (psStyleInfo != null) {
	    		try{psStyleInfo.close();} catch (SQLException se) {}
	    	}// the preparedstatement is not null
	    }// close the finally block
	    
	    // With no matching rows this returns an empty list, not an exception. An exception never
	    // reaches this line, because both catch blocks throw.
	    return mStyleGroupLD;
		
	} // close findByCriteria()
	
} // close the StyleTreeDAO class

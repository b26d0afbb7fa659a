/*
 * Fetches every default widget of a tenant together with each widget it references, as a flat
 * WidgetInfoListData. TBL_WIDGET is joined twice through TBL_WIDGET_REFERENCE, once for the widget
 * and once for its referenced widget. Each pair gives one WidgetInfoData, so a widget with three
 * references appears three times. A widget with no reference rows does not appear at all, because
 * the joins are inner. An empty result is raised as VermilionNonFatalException with code 8504. SQL
 * errors follow the same split as UserRolesDAO: vendor code 8504 is non-fatal and any other code
 * is fatal with code 10.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoData;
import com.tordanor.vrs.reportdefinition.biz.data.WidgetInfoListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//*****************************************************************************
//**** Application Name      :  Vermilion Reporting Suite
//**** 
//**** Class Name            : 
//****       com.tordanor.vrs.reportdefinition.biz.db.WidgetTableDAO
//**** 
//**** Description           :  This class is a Data Access Object Class
//****                         Which is Responsible for fetching the List of 
//****                         Widgets from the Database
//**** 
//**** Methods Implemented   : ~ findByCriteria() ~ finds all widgets
//*****************************************************************************
public class WidgetTableDAO extends AbstractRelationalDAO {
	
	/** initialize the logging mechanism for this class */
	private static Log log = LogFactory.getLog(WidgetTableDAO.class);
	
	/**
	 * This is the default constructor
	 * 
	 * @param dbCon - Connection, the DB Connection
	 * 
	 * @throws VermilionFatalException
	 */
	
	public WidgetTableDAO(Connection dbCon) throws VermilionFatalException {
		
		// The superclass keeps the connection; findByCriteria prepares its LoggableStatement on it
		// through the inherited dbCon field.
		super(dbCon);
		
	} // close constructor
	
	/** Method findByCriteria() finds all the default Widgets together with
	 *  the Widgets they reference
	 * 
	 * @param tid - the tenant id of the invoking session
	 * 
	 * @return the list of Widgets with their referenced Widgets
 	 * 
 	 * @throws VermilionNonFatalException when no Widgets are found
 	 * @throws VermilionFatalException when the database throws an SQLException
	 */
	
	public WidgetInfoListData findByCriteria(int tid)
	  throws VermilionNonFatalException, 
	         VermilionFatalException {
		log.info(VRMUtility.getTenancyPrefix(tid) + "Entering method findByCriteria().");

		LoggableStatement psGetWidgetList = null;
		ResultSet rsGetWidgetList = null;
		WidgetInfoData mWidgetInfo = null;
		WidgetInfoListData mWidgetList = new WidgetInfoListData();
		StringBuilder sbQry = null;
		// Counts the rows read so that an empty result can be detected. It is not the JDBC fetch
		// size.
		int iFetchSize=0;
			try {
				
/****            Build up the query Section Begin                        *****/
				sbQry = new StringBuilder();
/***** Build the select clause				                             *******/
				sbQry.append("SELECT WIDG.WIDGET_ID WIDG_ID, ");
				// The aliases are the column names the loop reads. Both widgets come from
				// TBL_WIDGET, so they need separate aliases to be told apart.
				sbQry.append("      WIDG.WIDGET_NAME_NM WIDG_NM, ");
				sbQry.append("      REFWIDG.WIDGET_ID REF_WIDG_ID, ");
				sbQry.append("      REFWIDG.WIDGET_NAME_NM REF_WIDG_NM ");

/***** Build the from Clause                                                *******/
				sbQry.append("FROM  TBL_WIDGET WIDG, ");
				// The same widget table is joined a second time as REFWIDG for the referenced side
				// of each TBL_WIDGET_REFERENCE row.
				sbQry.append("      TBL_WIDGET REFWIDG, ");
				sbQry.append("      TBL_WIDGET_REFERENCE WIDG_REF ");

/***** Build the where clause (Parameters Specified)                        *******/
				sbQry.append("WHERE WIDG.TID = ? ");
				sbQry.append("AND   REFWIDG.TID = ? ");
				sbQry.append("AND   WIDG_REF.TID = ? ");
				// The default flag test is "greater than zero", so any positive flag value counts
				// as default.
				sbQry.append("AND   WIDG.WIDGET_DEFAULT_FLAG_FG > 0 ");
				sbQry.append("AND   WIDG.WIDGET_ID = WIDG_REF.WIDGET_ID ");
				// WIDG links to the reference row's WIDGET_ID, and REFWIDG links to its
				// WIDGET_REFERENCE_ID, which gives one row per reference pair.
				sbQry.append("AND   REFWIDG.WIDGET_ID = WIDG_REF.WIDGET_REFERENCE_ID ");
/************* End building of the Query                                     *******/
				
				// Preparing the statement.	
				psGetWidgetList = new LoggableStatement(tid, dbCon, sbQry.toString());

				int counter = 1;

				// The three tenant binds follow the ? order: WIDG.TID, REFWIDG.TID and
				// WIDG_REF.TID.
				psGetWidgetList.setInt(counter++, tid);
				psGetWidgetList.setInt(counter++, tid);
				psGetWidgetList.setInt(counter++, tid);
				
				// executing the statement 
				rsGetWidgetList = psGetWidgetList.executeQuery();
				iFetchSize = 0;
				while (rsGetWidgetList.next()) {
					++iFetchSize;
					// A new object is made for every row, because the list holds references and
					// reusing one object would make every entry the same.
					mWidgetInfo = new WidgetInfoData(); 
					mWidgetInfo.setIWidgetID(rsGetWidgetList.getInt("WIDG_ID"));
					mWidgetInfo.setStrWidgetName(emptyStringToNull(rsGetWidgetList.getString("WIDG_NM")));
					mWidgetInfo.setIRefWidgID(rsGetWidgetList.getInt("REF_WIDG_ID"));
					mWidgetInfo.setStrRefWidgName(emptyStringToNull(rsGetWidgetList.getString("REF_WIDG_NM")));
					
					mWidgetList.add(mWidgetInfo);					
				}				
				// This exception is not an SQLException, so neither catch handles it. It reaches
				// the caller directly after the finally block closes the resources.
				if (iFetchSize == 0) {
					log.info(VRMUtility.getTenancyPrefix(tid) + "No Widgets Found in database");
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
							                             "No Widgets Found", 
							                             8504);

				}
			}// close try
			catch (SQLException e) {
				// A vendor error code of 8504 is raised as non-fatal with the same 8504 code as an
				// empty result, so callers see one "nothing found" code.
				if (e.getErrorCode() == 8504) {
					log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of" +
							  "com.tordanor.vrs.reportdefinition.biz.db." +
							  "WidgetTableDAO " + " Error Message: " + 
							  e.getMessage() +
							  "SQL state: " + e.getSQLState() +
							  "Error code: [" + e.getErrorCode() + "]");
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) +
							                             "SQLException in: findByCriteria() " +
		                                                 "method of " +
		                                                 "com.tordanor.vrs.reportdefinition.biz.db." +
		                                                 "WidgetTableDAO " +
		                                                 "Error Message: " + e.getMessage() +
		                                                 "SQL state: " + e.getSQLState() +
		                                                 "Error code: [" + e.getErrorCode() + "]", 
		                                                 8504);
		
				} // no matching Widgets found : non fatal - but return back to the caller with the
				  //                            SQL code for no record so that the caller knows what to do
				log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of" +
						  "com.tordanor.vrs.reportdefinition.biz.db." +
						  "WidgetTableDAO" + "Error Message: " + 
						  e.getMessage() +
						  "SQL state: " + e.getSQLState() +
						  "Error code: [" + e.getErrorCode() + "]", e);
				// Any other SQL failure is logged with its cause and raised as fatal with code 10.
				// This method parses no input, so it has no NumberFormatException handler.
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
						                          "SQL Error while in " +
						                          "findbyCriteria() method in WidgetTableDAO" +
						                          "of com.tordanor.vrs.reportdefinition.biz.db." +
						                          "WidgetTableDAO" +
						                          " Error Message =>" + 
						                          e.getMessage() +
						                          "SQL state: " + e.getSQLState() +
						                          "Error code: [" + e.getErrorCode() + "]",
						                          10);
			}// close the catch block
			finally {
				// Close failures are ignored so they can't hide an exception already on its way to
				// the caller.
				if (rsGetWidgetList != null) {
					try {
						rsGetWidgetList.close();
					} // the resultset can be closed
					catch (SQLException sqle) {}
				}// the resultset is not null
				
				if (psGetWidgetList != null) {
					try {
						psGetWidgetList.close();
					} // the preparedstatement can be closed
					catch (SQLException sqle) {}
				}// the preparedstatement is not null
				log.info(VRMUtility.getTenancyPrefix(tid) + "Exiting method findByCriteria().");
			}// close the finally block
        // Reached only after at least one row was read, since the empty case and every SQL failure
        // throw before this line.
        return mWidgetList;
    }// close findByCriteria()
}// close the class

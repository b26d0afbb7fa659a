/*
 * Looks up the name of the widget referenced by a style definition within one tenant, and turns
 * database failures into the application's fatal or non-fatal exceptions. The single query method
 * runs on the connection held by the superclass. It builds a three-table join, binds the tenant id
 * once per table and then the style id, and reads back the name column. The result set and
 * statement are released in a finally block whatever the outcome.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WidgetTypeDAO extends AbstractRelationalDAO {
	
	private static Log log = LogFactory.getLog(WidgetTypeDAO.class);

	public WidgetTypeDAO(Connection dbCon ) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Returns WIDGET_NAME_NM or null when nothing matches. strStyleID must hold a decimal integer:
	 * a null or non-numeric value makes Integer.parseInt throw, and that surfaces as a
	 * VermilionFatalException with code 14104.
	 */
	public String findByCriteria(int tid /*tenant id*/ ,  String strStyleID)
                throws VermilionNonFatalException, VermilionFatalException {

		StringBuilder  sbWidget 			= null;
        LoggableStatement ps 							= null;
		ResultSet 	    rs 				= null;
		String     strWidType			= null;
        int counter                     = 1;

		try {
			sbWidget = new StringBuilder();
			sbWidget.append("SELECT W.WIDGET_NAME_NM ");
			sbWidget.append("FROM   TBL_WIDGET W, ");
			sbWidget.append("       TBL_WIDGET_REFERENCE RW, ");
            sbWidget.append("       TBL_STYLE_DEFINITION S ");
			sbWidget.append("WHERE  W.TID = ? ");
            sbWidget.append("AND    RW.TID = ? ");
            sbWidget.append("AND    S.TID = ? ");
			// The join runs from the style definition to its widget's reference row and then to
			// the referenced widget, so the name returned belongs to the referenced widget, not to
			// the style's own widget.
			sbWidget.append("AND    W.WIDGET_ID = RW.WIDGET_REFERENCE_ID ");
            sbWidget.append("AND    RW.WIDGET_ID = S.WIDGET_ID ");
			sbWidget.append("AND    S.STYLE_DEFINITION_ID = ?");

            ps = new LoggableStatement(tid,dbCon,sbWidget.toString());

            // Binding order must match the placeholders: the tenant id three times, one per table,
            // then the style id; for tenant 5 and style "42" the bound values are 5, 5, 5, 42.
            counter=1;
            ps.setInt(counter++,tid);
            ps.setInt(counter++,tid);
            ps.setInt(counter++,tid);
			ps.setInt(counter++,Integer.parseInt(strStyleID));

			rs = ps.executeQuery();

			// When several rows match, each overwrites the previous value, so the last row read
			// wins; with no rows the result stays null.
			while(rs.next()){
				strWidType = emptyStringToNull(rs.getString("WIDGET_NAME_NM"));
			}

			rs.close();
			ps.close();

		} catch (SQLException e) {
			// Only error code 8504 is treated as non-fatal: it is logged at info level and
			// rethrown as VermilionNonFatalException carrying 8504. That exception leaves the
			// method directly, because sibling catch blocks do not catch exceptions thrown from
			// another catch. Every other SQLException is logged with its stack trace and becomes
			// VermilionFatalException code 10.
			if ( e.getErrorCode() == 8504 ) {
				log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of"+ 
		  		"com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO "+ 
				" Error Message: " 
				+e.getMessage()+"SQL state: " +
				e.getSQLState() + "Error code: [" +
				e.getErrorCode() +"]");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: findByCriteria() method of "+ 
				"com.tordanor.vrs.reportdefinition.biz.db.WidgetTypeDAO "+
				"Error Message: " 	+ e.getMessage() +
				"SQL state: " 		+  e.getSQLState() +
				"Error code: [" 	+  e.getErrorCode() +"]",8504);            
			}		
			
			log.error(VRMUtility.getTenancyPrefix(tid) +
					  "SQLException in: findByCriteria() method of" +
					  "com.tordanor.vrs.reportdefinition.biz.db.WidgetTypeDAO" + 
					  "Error Message: " + e.getMessage() +
					  "SQL state: " +  e.getSQLState() +
					  "Error code: [" +  e.getErrorCode() +"]", e);
			
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
											  "SQL Error while in findbyCriteria() method in WidgetTypeDAO"+
											  "of " + "com.tordanor.vrs.reportdefinition.biz.db.WidgetDAO" +
											  " Error Message =>" + e.getMessage() + 
											  "SQL state: " + e.getSQLState() +
											  "Error code: [" + e.getErrorCode() +"]",10);

    	} catch(NumberFormatException e){
    		log.info(VRMUtility.getTenancyPrefix(tid) + "NumberFormatException in WidgetTypeDAO.findByCriteria "+e.getMessage());
    		throw new VermilionFatalException(  VRMUtility.getTenancyPrefix(tid) + "NumberFormatException in "+
                    "of "+"com.tordanor.vrs.reportdefinition.biz.db." +
                    "WidgetTypeDAO.findByCriteria. " 	+ e.getMessage(),
                    14104,e );

		    } catch (Exception e) {
			    // Any other failure, such as a runtime exception from the statement wrapper, is
			    // logged and becomes VermilionFatalException code 10.
			    log.error(VRMUtility.getTenancyPrefix(tid) +
		  		"Exception in: findByCriteria() method of"+ 
		  		"com.tordanor.vrs.reportdefinition.biz.db.WidgetTypeDAO"+ 
				"Error Message: " 	+ e.getMessage() + 
				" SQL state: " , e);

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
											  "Exception while in findByCriteria() method in WidgetTypeDAO"+
											  "of com.tordanor.vrs.reportdefinition.biz.db.WidgetTypeDAO" +
											  " Error Message =>" + e.getMessage() ,10);

		} finally {
            // Closing again here covers the paths where an exception skipped the explicit closes;
            // close errors are swallowed so they cannot replace an exception already propagating.
            if (rs != null) {
                try {
                    rs.close();
                } catch (SQLException se) {
                }
            }
			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException se) {
				}
			}
		}

		return strWidType;

  } 
}

/*
 * Loads one level of a component tree for a user, picking a query by the tree parameter's group
 * name: style groups, then widget names within a style group, then default style definitions for a
 * widget and style group, then components with the user's permission flag. Each branch builds a
 * parameterised SQL string and binds every TID placeholder to tid, plus the user, widget and group
 * values. Each row becomes a ViewCompData added to one ViewCompListData. The Component branch runs
 * two queries in order: the first keeps the highest permission flag per component id, and the
 * second fetches each component's name and lock count. SQL and number-parse errors become
 * VermilionFatalException, and the finally block closes any statement or result set still open.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.reportdefinition.biz.data.TreeParameterData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Queries run on the dbCon passed to the constructor, and this class never closes that connection.
 */
public class CompDefnTreeDAO extends AbstractRelationalDAO {

	private static Log log = LogFactory.getLog(CompDefnTreeDAO.class);

	public CompDefnTreeDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);

	}

	public ViewCompListData findByCriteria(
			int tid, TreeParameterData mTreeData)
			throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;
		// Parsed before the try block, so a null or non-numeric user id escapes as a plain
		// NumberFormatException rather than the wrapped fatal exception below.
		int iUserID = Integer.parseInt(mTreeData.getStrUserID());
		ViewCompListData mCompLD = new ViewCompListData();
		// The group name is matched ignoring case. A name that matches none of the four branches
		// runs no query and returns an empty list.
		try {
			// if group name is style group get list of menu
			if (mTreeData.getStrGroupName().equalsIgnoreCase("StyleGroup")) {

				// Only default components (flag 1) whose permission role the user holds are
				// counted, and GROUP BY leaves one row per style group name.
				StringBuilder sbQry = new StringBuilder();

				sbQry.append("SELECT SD.STYLE_GROUP_NM ");
				sbQry.append("FROM   TBL_COMPONENT_DEFINITION CD, ");
				sbQry.append("       TBL_COMPONENT_PERMISSIONS P, ");
				sbQry.append("       TBL_STYLE_DEFINITION SD ");
				sbQry.append("WHERE  CD.TID = ? "); 
				sbQry.append("AND    P.TID = ? "); 
				sbQry.append("AND    SD.TID = ? "); 
				sbQry.append("AND    CD.COMP_DEFAULT_FLAG_FG = 1 ");
				sbQry.append("AND    CD.COMP_DEFINITION_ID = P.COMP_DEFINITION_ID ");
				sbQry.append("AND EXISTS ");
				sbQry.append("  (SELECT UR.ROLE_ID ");
				sbQry.append("   FROM   TBL_USER_ROLE  UR ");
				sbQry.append("   WHERE  UR.TID = ? ");
				sbQry.append("   AND    UR.USER_ID = ? ");
				sbQry.append("   AND    UR.ROLE_ID = P.ROLE_ID) ");
				sbQry.append("AND    CD.STYLE_DEFINITION_ID = SD.STYLE_DEFINITION_ID ");
				sbQry.append("GROUP BY SD.STYLE_GROUP_NM ");

				ps = new LoggableStatement( tid, dbCon, sbQry.toString());
				
				// The bind order must follow the ? positions: the CD, P, SD and UR tids, then the
				// user id.
				int counter = 1;
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, iUserID);

				rs = ps.executeQuery();
				while (rs.next()) {
					ViewCompData mCompData = new ViewCompData();
					mCompData.setCompName(rs.getString("STYLE_GROUP_NM"));
					mCompLD.add(mCompData);
				}
				// Closed and nulled here so the finally block does not close them a second time.
				rs.close();
				rs = null;
				ps.close();
				ps = null;
			} else if (mTreeData.getStrGroupName()
					.equalsIgnoreCase("WidgetType")) { // if group name is
														// widget type get list
														// of widget of
														// particular menu
														// group
				StringBuilder sbQry = new StringBuilder();

				// Lists the widgets used by default components in the given style group that the
				// user may reach by role, skipping any widget named table in any letter case, with
				// one row per widget name.
				sbQry.append("SELECT W.WIDGET_NAME_NM WIDG_NAME ");
				sbQry.append("FROM   TBL_COMPONENT_DEFINITION CD,");
				sbQry.append("       TBL_COMPONENT_PERMISSIONS P, ");
				sbQry.append("       TBL_STYLE_DEFINITION SD, ");
				sbQry.append("       TBL_WIDGET W ");
				sbQry.append("WHERE  CD.TID = ? "); 
				sbQry.append("AND    P.TID = ? "); 
				sbQry.append("AND    SD.TID = ? "); 
				sbQry.append("AND    W.TID = ? "); 
				sbQry.append("AND    SD.STYLE_GROUP_NM = ? ");
				sbQry.append("AND    CD.STYLE_DEFINITION_ID = SD.STYLE_DEFINITION_ID ");
				sbQry.append("AND    CD.COMP_DEFINITION_ID = P.COMP_DEFINITION_ID ");
				sbQry.append("AND    CD.COMP_DEFAULT_FLAG_FG = 1 ");
				sbQry.append("AND    UPPER(W.WIDGET_NAME_NM) != 'TABLE' ");
				sbQry.append("AND EXISTS ");
				sbQry.append("  (SELECT UR.ROLE_ID "); 
				sbQry.append("   FROM   TBL_USER_ROLE UR "); 
				sbQry.append("   WHERE  UR.TID = ? "); 
				sbQry.append("   AND    UR.USER_ID = ? ");
				sbQry.append("   AND    UR.ROLE_ID = P.ROLE_ID) ");
				sbQry.append("AND    SD.WIDGET_ID = W.WIDGET_ID ");
				sbQry.append("GROUP BY W.WIDGET_NAME_NM ");

				ps = new LoggableStatement( tid, dbCon, sbQry.toString());
				// The style group is bound fifth because SD.STYLE_GROUP_NM comes before the
				// subquery's UR.TID and USER_ID placeholders.
				int counter = 1;
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setString(counter++, mTreeData.getStrStyleGroup());
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, iUserID);

				rs = ps.executeQuery();
				while (rs.next()) {
					ViewCompData mCompData = new ViewCompData();
					mCompData.setCompName(rs.getString("WIDG_NAME"));
					mCompLD.add(mCompData);
				}
				rs.close();
				rs = null;
				ps.close();
				ps = null;

			} else if (mTreeData.getStrGroupName().equalsIgnoreCase("StyleName")) {

				StringBuilder sbQry = new StringBuilder();
				// There is no role check in this branch; it returns the id and name of every
				// default style definition for the widget and style group.
				sbQry.append("SELECT STYLE_DEFINITION_ID, ");
				sbQry.append("       STYLE_NAME_NM ");
				sbQry.append("FROM   TBL_STYLE_DEFINITION STYLE, ");
				sbQry.append("       TBL_WIDGET WIDG  ");
				sbQry.append("WHERE  STYLE.TID = ? "); 
				sbQry.append("AND    WIDG.TID = ? "); 
				sbQry.append("AND    STYLE.WIDGET_ID = WIDG.WIDGET_ID ");
				sbQry.append("AND    WIDG.WIDGET_NAME_NM = ? ");
				sbQry.append("AND    STYLE_GROUP_NM = ? ");
				sbQry.append("AND    STYLE_DEF_DEFAULT_FLAG_FG = 1  ");

				ps = new LoggableStatement( tid, dbCon, sbQry.toString());
				int counter = 1;
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setString(counter++, mTreeData.getStrWidgetType());
	            ps.setString(counter++, mTreeData.getStrStyleGroup());

				rs = ps.executeQuery();
				while (rs.next()) {
					ViewCompData mCompData = new ViewCompData();
					mCompData.setCompId(rs.getInt("STYLE_DEFINITION_ID"));
					mCompData.setCompName(rs.getString("STYLE_NAME_NM"));
					mCompLD.add(mCompData);
				}
				rs.close();
				rs = null;
				ps.close();
				ps = null;

			} else if (mTreeData.getStrGroupName().equalsIgnoreCase("Component")) {

				// Maps a component id to its highest permission flag, both held as strings.
				Hashtable<String, String> htbCompList = new Hashtable<String, String>();

				StringBuilder sbQry = new StringBuilder();
				// USER_ROLE is joined directly, so a component comes back once for each of the
				// user's roles that grants it, each with its own flag. Rows with flag 0 are left
				// out.
				sbQry.append("SELECT COMP.COMP_DEFINITION_ID COMP_ID, ");
				sbQry.append("       COMP_PERMISSIONS_FG ");
				sbQry.append("FROM   TBL_COMPONENT_DEFINITION COMP, ");
				sbQry.append("       TBL_COMPONENT_PERMISSIONS COMPREF, ");
				sbQry.append("       TBL_STYLE_DEFINITION STYLE, ");
				sbQry.append("       TBL_WIDGET WIDG, ");
				sbQry.append("       TBL_USER_ROLE USERROLE ");
				sbQry.append("WHERE  COMP.TID = ? "); 
				sbQry.append("AND    COMPREF.TID = ? "); 
				sbQry.append("AND    STYLE.TID = ? "); 
				sbQry.append("AND    WIDG.TID = ? "); 
				sbQry.append("AND    USERROLE.TID = ? "); 
				sbQry.append("AND    COMP.COMP_DEFINITION_ID = COMPREF.COMP_DEFINITION_ID ");
				sbQry.append("AND    COMPREF.COMP_PERMISSIONS_FG != 0 ");
				sbQry.append("AND    USERROLE.USER_ID = ? ");
				sbQry.append("AND    COMPREF.ROLE_ID = USERROLE.ROLE_ID ");
				sbQry.append("AND    COMP.STYLE_DEFINITION_ID = STYLE.STYLE_DEFINITION_ID ");
				sbQry.append("AND    COMP.STYLE_DEFINITION_ID = STYLE.STYLE_DEFINITION_ID ");
				sbQry.append("AND    STYLE.WIDGET_ID = WIDG.WIDGET_ID ");
				sbQry.append("AND    WIDG.WIDGET_NAME_NM = ? ");
				sbQry.append("AND    STYLE.STYLE_GROUP_NM = ? ");
				sbQry.append("AND    COMP.COMP_DEFAULT_FLAG_FG = 1 ");

				ps = new LoggableStatement( tid, dbCon, sbQry.toString());

				int counter = 1;
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, tid);
	            ps.setInt(counter++, Integer.parseInt(mTreeData.getStrUserID()));
	            ps.setString(counter++, mTreeData.getStrWidgetType());
	            ps.setString(counter++, mTreeData.getStrStyleGroup());

				rs = ps.executeQuery();

				// keep the highest permission flag per component
				while (rs.next()) {
									
					String strCompID = emptyStringToNull(rs.getString("COMP_ID"));
					String strCompPerm = rs.getString("COMP_PERMISSIONS_FG");
	
					// Keeps the highest flag. For example, rows (42,"1") then (42,"3") leave "3"
					// stored, and a later (42,"2") changes nothing because 3 < 2 is false.
					if (!htbCompList.containsKey(strCompID)) {
						htbCompList.put(strCompID, strCompPerm);
					} else if (htbCompList.containsKey(strCompID)) {
	
						// Flags are compared as integers; a non-numeric flag throws
						// NumberFormatException, which is turned into the fatal exception below.
						if (Integer.parseInt(htbCompList.get(strCompID)) < Integer
								.parseInt(strCompPerm)) {
							htbCompList.remove(strCompID);
							htbCompList.put(strCompID, strCompPerm);
						}
					}
				}
	
				rs.close();
				rs = null;
				ps.close();
				ps = null;
				
				sbQry = new StringBuilder();
				sbQry.append("SELECT COMP_NAME_NM, LOCKCOUNT ");
				sbQry.append("FROM   TBL_COMPONENT_DEFINITION ");
				sbQry.append("WHERE  TID = ? "); 
				sbQry.append("AND    COMP_DEFINITION_ID = ? ");

				// Prepared once and run again for each id; both parameters are set again on every
				// pass.
				ps = new LoggableStatement( tid, dbCon, sbQry.toString());
	
				// Hashtable enumeration order is not defined, so components do not come back in
				// the first query's row order.
				Enumeration<String> enumX = htbCompList.keys();
				while (enumX.hasMoreElements()) {
	
					String strCompID = enumX.nextElement();
					String strPermFlg = htbCompList.get(strCompID);
	
					counter = 1;
		            ps.setInt(counter++, tid);
		            ps.setInt(counter++, Integer.parseInt(strCompID));
					// Each run replaces rs; the previous result set was already closed at the end
					// of the last pass.
					rs = ps.executeQuery();
		    
					while (rs.next()) {
						ViewCompData mCompData = new ViewCompData();
						mCompData.setCompId(Integer.parseInt(strCompID));
						mCompData.setCompName(rs.getString("COMP_NAME_NM"));
						mCompData.setLockCount(rs.getInt("LOCKCOUNT"));
						mCompData.setPermission(Integer.parseInt(strPermFlg));
						mCompLD.add(mCompData);
					}
					rs.close();
					rs = null;
				}
	
				ps.close();
				ps = null;

			} 

		} catch (SQLException e) {
			log.error(VRMUtility.getTenancyPrefix(tid)
	 					+ "SQLException in: findByCriteria() method of"
					+ "com.tordanor.vrs.reportdefinition.biz.db.CompDefnTreeDAO "
					+ "Error Message: " + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: " + "["
					+ e.getErrorCode() + "]" , e);
			// Wrapped with code 10. The SQLException is logged with its stack trace but not passed
			// to the new exception.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
	 					+ "SQL Error while in findbyCriteria() method"
					+ " in CompDefnTreeDAO" + "of com.tordanor.vrs.reportdefinition.biz.db.CompDefnTreeDAO"
					+ " Error Message =>" + e.getMessage() + "SQL state: "
					+ e.getSQLState() + "Error code: " + "["
					+ e.getErrorCode() + "]", 10);

		} catch (NumberFormatException e) {
			log.info(VRMUtility.getTenancyPrefix(tid)
	 					+ "NumberFormatException in CompDefnTreeDAO.findByCriteria "
					+ e.getMessage());
			// Wrapped with code 14104, and the parse error is passed on as the cause.
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
	 					+ "NumberFormatException in"
					+ " of com.tordanor.vrs.reportdefinition.biz.db."
					+ "CompDefnTreeDAO.findByCriteria. " + e.getMessage(),
					14104, e);
		}

		finally {
			// Close failures are ignored so they cannot hide the exception already thrown or
			// replace the returned list.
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
		
		return mCompLD;

	}

}

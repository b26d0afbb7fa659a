/*
 * Reads tenancy, component and template-data-tag listings for one user from the relational store
 * and returns each as a JSONObject that wraps a single array. Every method takes the same path:
 * build a parameterized SQL string, bind the ints in placeholder order, walk the ResultSet into
 * JSON objects, and close the result set and then the statement in finally. SQL and JSON failures
 * are both rethrown as VermilionFatalException, and only SQL failures are logged first. The
 * methods share no state beyond the inherited connection and the static logger, so they can be
 * called in any order.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides data access for the ExcelVRS app.  
 */
public class ExcelVRSDataDAO extends AbstractRelationalDAO {
    
	/**
	 * Static and shared by all instances; in this class it is written to only from the
	 * SQLException handlers.
	 */
	private static Log logManager = LogFactory.getLog(ExcelVRSDataDAO.class);	
	
	public ExcelVRSDataDAO(Connection dbCon) throws VermilionFatalException {
        // The connection is handed to the base class, and every query below runs on the inherited
        // dbCon; the methods here close only their own statements and result sets, never the
        // connection.
        super(dbCon);
    }

	/**
	 * Get list of tenancies for the user.
	 * 
	 * @param userId
	 * @throws VermilionFatalException 
	 */
    public JSONObject getTenancyList(int userId) throws VermilionFatalException {

    	// Declared outside the try so the finally block can reach whatever was opened before a
    	// failure.
    	LoggableStatement ps = null;
		ResultSet rs = null;

		try {
			
	    	// Create the prepared statement
			StringBuilder queryBuf = new StringBuilder();
			queryBuf.append("SELECT U.LAST_TID, ");
			queryBuf.append("       T.TID, ");
			queryBuf.append("       T.TENANT_CD, ");
			queryBuf.append("       T.TENANT_NM ");
			queryBuf.append("FROM   TBL_USER U, TBL_USER_TENANT UT, TBL_TENANT T ");
			// Only user-tenant links with ACTIVE_FG = 1 count, so a user whose links are all
			// inactive gets an empty array; with no ORDER BY, array order is whatever the database
			// returns.
			queryBuf.append("WHERE  U.USER_ID = ? ");
			queryBuf.append("AND    UT.USER_ID = U.USER_ID ");
			queryBuf.append("AND    UT.ACTIVE_FG = 1 ");
			queryBuf.append("AND    T.TID = UT.TID ");

			ps = new LoggableStatement(1, dbCon,
					queryBuf.toString());
			
			int iCounter = 1;
			// The single placeholder is bound at index 1; iCounter keeps later bindings aligned
			// with the ? marks if more are added.
			ps.setInt(iCounter++, userId);
						
			// Execute the prepared statement
			rs = ps.executeQuery();

			JSONObject returnObj = new JSONObject();
			JSONArray componentArray = new JSONArray();
			// The array is attached before it is filled; org.json keeps the reference, so entries
			// added in the loop appear in returnObj. With no rows the result is {"tenancies":[]}.
			returnObj.put("tenancies", componentArray);
			JSONObject componentObj;
			int lastUserTid = 0;
			while (rs.next()) {
				componentObj = new JSONObject();
				// LAST_TID comes from the one TBL_USER row fixed by U.USER_ID = ?, so it repeats
				// on every joined row and overwriting it each pass keeps the same value.
				lastUserTid = rs.getInt("LAST_TID");
				componentObj.put("tid", rs.getInt("TID"));
				componentObj.put("code", rs.getString("TENANT_CD"));
				componentObj.put("name", rs.getString("TENANT_NM"));
				componentArray.put(componentObj);
			}
			// The key is left out when there were no rows or LAST_TID is 0 or SQL NULL (getInt
			// returns 0). Example: tenancies 3 and 7 with LAST_TID 7 give two array entries plus
			// "lastUserTid": 7.
			if (lastUserTid > 0) {
				returnObj.put("lastUserTid", lastUserTid);
			}

			return returnObj;
			
		} catch (SQLException e) {
			logManager.error("SQLException in: getTenancyList() " +
					"method of ExcelVRSDataDAO. ERROR: " + e.getMessage() +
					"; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			// The SQLException is attached as the cause, and the message repeats the logged text
			// for the caller.
			throw new VermilionFatalException("SQL Error in getTenancyList() method " +
				"of ExcelVRSDataDAO." +
				"ERROR: " + e.getMessage() +
				"; STATE: " + e.getSQLState() +
				"; CODE: " + e.getErrorCode(), 10, e);
			
	    } catch (JSONException e) {
	    	// org.json put calls can throw JSONException; it is wrapped without a log entry,
	    	// unlike the SQL path.
	    	throw new VermilionFatalException("JSON Error in getTenancyList() method " +
					"of ExcelVRSDataDAO: " + e.getMessage(), 
					10, e);

	    } finally {
			// The result set is closed before its statement, on success and on both failure paths.
			close(rs);
			close(ps);
		}
    }
    
	/**
	 * Find all accessible components for the user.
	 * 
	 * @throws VermilionFatalException 
	 */
    public JSONObject getCompList(int tid, int userId) throws VermilionFatalException {

    	// Returns the default components of tenancy tid that the user reaches through any role,
    	// each as styleGroup, componentType and componentName.
    	LoggableStatement ps = null;
		ResultSet rs = null;

		try {
			
	    	// Create the prepared statement
			StringBuilder queryBuf = new StringBuilder();
			queryBuf.append("select sd.style_group_nm, ");
			queryBuf.append("       w.widget_name_nm, ");
			queryBuf.append("       cd.comp_name_nm ");
			queryBuf.append("from   TBL_COMPONENT_DEFINITION cd, ");
			queryBuf.append("       TBL_STYLE_DEFINITION sd, ");
			queryBuf.append("       TBL_WIDGET w ");
			queryBuf.append("where cd.tid = ? ");
			// Only default definitions are listed; this flag is compared as the string '1', while
			// the user-tenant flag in getTenancyList is compared numerically.
			queryBuf.append("and cd.comp_default_flag_fg = '1' ");
			queryBuf.append("and cd.tid = sd.tid ");
			queryBuf.append("and cd.style_definition_id = sd.style_definition_id ");
			queryBuf.append("and sd.tid = w.tid ");
			queryBuf.append("and sd.widget_id = w.widget_id ");
			// Table, TemplateData and TableOfContents widgets are excluded; TemplateData
			// components are listed instead by getDataTagList.
			queryBuf.append("and w.widget_name_nm != 'Table' ");
			queryBuf.append("and w.widget_name_nm != 'TemplateData' ");
			queryBuf.append("and w.widget_name_nm != 'TableOfContents' ");
			// EXISTS keeps a component once even when several of the user's roles grant it, where
			// a join would repeat the row; roles are matched within the same tid.
			queryBuf.append("and EXISTS (select NULL ");
			queryBuf.append("            from   TBL_COMPONENT_PERMISSIONS cp, ");
			queryBuf.append("                   TBL_USER_ROLE ur ");
			queryBuf.append("            where cd.tid = cp.tid ");
			queryBuf.append("            and cd.comp_definition_id = cp.comp_definition_id ");
			queryBuf.append("            and cp.tid = ur.tid ");
			queryBuf.append("            and cp.role_id = ur.role_id ");
			queryBuf.append("            and ur.user_id = ?) ");
			// This ordering fixes the array order: style group, then widget type, then component
			// name.
			queryBuf.append("order by sd.style_group_nm, w.widget_name_nm, cd.comp_name_nm");

			ps = new LoggableStatement(tid, dbCon,
					queryBuf.toString());
			
			int iCounter = 1;
			// tid binds the first ? (cd.tid) and userId the second (ur.user_id inside EXISTS);
			// swapping the two lines would query a different tenancy without any error.
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, userId);
						
			// Execute the prepared statement
			rs = ps.executeQuery();

			JSONObject returnObj = new JSONObject();
			JSONArray componentArray = new JSONArray();
			returnObj.put("components", componentArray);
			JSONObject componentObj;
			while (rs.next()) {
				componentObj = new JSONObject();
				// If a column is SQL NULL, getString returns null and org.json put with a null
				// value removes the key, so that entry simply lacks the field.
				componentObj.put("styleGroup", rs.getString("style_group_nm"));
				componentObj.put("componentType", rs.getString("widget_name_nm"));
				componentObj.put("componentName", rs.getString("comp_name_nm"));
				componentArray.put(componentObj);
			}

			return returnObj;
			
		} catch (SQLException e) {
			// The tenancy prefix from VRMUtility ties each log line and exception message to tid.
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: getCompList() " +
					"method of ExcelVRSDataDAO. ERROR: " + e.getMessage() +
					"; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(
				VRMUtility.getTenancyPrefix(tid) + "SQL Error in getCompList() method " +
				"of ExcelVRSDataDAO." +
				"ERROR: " + e.getMessage() +
				"; STATE: " + e.getSQLState() +
				"; CODE: " + e.getErrorCode(), 10, e);
			
	    } catch (JSONException e) {
	    	throw new VermilionFatalException(
			    	VRMUtility.getTenancyPrefix(tid) + "JSON Error in getCompList() method " +
					"of ExcelVRSDataDAO: " + e.getMessage(), 
					10, e);

	    } finally {
			close(rs);
			close(ps);
		}
    }

	/**
	 * Find all template data tags for the user
	 * 
	 * @throws VermilionFatalException 
	 */
    public JSONObject getDataTagList(int tid, int userId) throws VermilionFatalException {

    	// Returns one entry per mapped field of the user's permitted TemplateData components, so a
    	// component with three mapped fields appears three times.
    	LoggableStatement ps = null;
		ResultSet rs = null;

		try {
			
	    	// Create the prepared statement
			StringBuilder queryBuf = new StringBuilder();
			queryBuf.append("select sd.style_group_nm, ");
			queryBuf.append("       cd.comp_name_nm, ");
			queryBuf.append("       cd.template_data_tag, ");
			queryBuf.append("       cm.pref_col_nm, ");
			queryBuf.append("       fd.system_column_nm, ");
			queryBuf.append("       fd.preferred_nm ");
			queryBuf.append("from   TBL_COMPONENT_DEFINITION cd, ");
			queryBuf.append("       TBL_STYLE_DEFINITION sd, ");
			queryBuf.append("       TBL_WIDGET w, ");
			queryBuf.append("       TBL_COMP_DST_COL_MAP cm, ");
			queryBuf.append("       TBL_RST_FIELD_DEFINITION fd ");
			queryBuf.append("where cd.tid = ? ");
			queryBuf.append("and cd.comp_default_flag_fg = '1' ");
			queryBuf.append("and cd.tid = sd.tid ");
			queryBuf.append("and cd.style_definition_id = sd.style_definition_id ");
			queryBuf.append("and sd.tid = w.tid ");
			queryBuf.append("and sd.widget_id = w.widget_id ");
			queryBuf.append("and w.widget_name_nm = 'TemplateData' ");
			queryBuf.append("and cd.tid = cm.tid ");
			queryBuf.append("and cd.comp_definition_id = cm.comp_definition_id ");
			// Mappings without a preferred column name are dropped, so compPrefColName is always
			// present; a TemplateData component with no such mapping does not appear at all.
			queryBuf.append("and cm.pref_col_nm is not null ");
			queryBuf.append("and cm.tid = fd.tid ");
			queryBuf.append("and cm.rst_field_id = fd.rst_field_id ");
			queryBuf.append("and EXISTS (select NULL ");
			queryBuf.append("            from   TBL_COMPONENT_PERMISSIONS cp, ");
			queryBuf.append("                   TBL_USER_ROLE ur ");
			queryBuf.append("            where cd.tid = cp.tid ");
			queryBuf.append("            and cd.comp_definition_id = cp.comp_definition_id ");
			queryBuf.append("            and cp.tid = ur.tid ");
			queryBuf.append("            and cp.role_id = ur.role_id ");
			queryBuf.append("            and ur.user_id = ?) ");
			// Within one component, fields follow fd.sequence_nb.
			queryBuf.append("order by sd.style_group_nm, cd.comp_name_nm, fd.sequence_nb");

			ps = new LoggableStatement(tid, dbCon,
					queryBuf.toString());
			
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			// Same binding order as getCompList: tid for the outer cd.tid, userId for the
			// permission subquery.
			ps.setInt(iCounter++, userId);
						
			// Execute the prepared statement
			rs = ps.executeQuery();

			JSONObject returnObj = new JSONObject();
			JSONArray dataTagArray = new JSONArray();
			returnObj.put("dataTags", dataTagArray);
			JSONObject dataTagObj;
			while (rs.next()) {
				dataTagObj = new JSONObject();
				dataTagObj.put("styleGroup", rs.getString("style_group_nm"));
				dataTagObj.put("componentName", rs.getString("comp_name_nm"));
				dataTagObj.put("templateDataTag", rs.getString("template_data_tag"));
				dataTagObj.put("compPrefColName", rs.getString("pref_col_nm"));
				dataTagObj.put("fieldName", rs.getString("system_column_nm"));
				dataTagObj.put("fieldPrefName", rs.getString("preferred_nm"));
				dataTagArray.put(dataTagObj);
			}

			return returnObj;
			
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: getDataTagList() " +
					"method of ExcelVRSDataDAO. ERROR: " + e.getMessage() +
					"; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), e);
			throw new VermilionFatalException(
				VRMUtility.getTenancyPrefix(tid) + "SQL Error in getDataTagList() method " +
				"of ExcelVRSDataDAO." +
				"ERROR: " + e.getMessage() +
				"; STATE: " + e.getSQLState() +
				"; CODE: " + e.getErrorCode(), 10, e);
			
	    } catch (JSONException e) {
	    	throw new VermilionFatalException(
			    	VRMUtility.getTenancyPrefix(tid) + "JSON Error in getDataTagList() method " +
					"of ExcelVRSDataDAO: " + e.getMessage(), 
					10, e);

	    } finally {
	    	close(rs);
			close(ps);
		}

    }

}

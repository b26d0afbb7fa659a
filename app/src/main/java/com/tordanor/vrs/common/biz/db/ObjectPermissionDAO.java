/*
 * Looks up the highest permission value a user holds on one resource through any of the user's
 * roles within a tenant. The public method turns a type name into a VRSObject constant, and that
 * constant supplies the permission table, permission column and key columns from which the query
 * text is built. The private overload checks that enough ids were passed, binds tenant, tenant,
 * user and then the ids in key order, and reads the single aggregated row. An absent grant yields
 * 0, while an unknown type name or any SQL error raises VermilionFatalException.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ObjectPermissionDAO extends AbstractRelationalDAO {
	private static Log log = LogFactory.getLog(ObjectPermissionDAO.class);


   /**
    * Holder for a variety of data related to resource types.
    * 
    */
	private static enum VRSObject {
		/**
		 * Constructor arguments are, in order: a description used only in log messages, the
		 * permission table, its permission column, the number of ids a caller must pass, and the
		 * key column names; keyCount must not exceed the length of keyColumns, because getPermSQL
		 * reads keyColumns by index up to keyCount.
		 */
		COMPONENT_OBJ				("component", 					"TBL_COMPONENT_PERMISSIONS", 				"COMP_PERMISSIONS_FG", 			1, new String[]{"COMP_DEFINITION_ID"}),
		CONNECTOR_OBJ				("connector", 					"TBL_CONNECTOR_ROLE", 						"PERMISSION", 					1, new String[]{"CONNECTOR_ID"}),
		DST_OBJ						("dst", 						"TBL_DST_ROLE", 							"PERMISSION", 					1, new String[]{"DST_ID"}),
		DST_DATA_OBJ				("dst data", 					"TBL_DST_DATA_PERM", 						"PERMISSION", 					1, new String[]{"DST_ID"}),
		ENTITY_OBJ					("entity", 						"TBL_ENTITY_DEFINITION_ROLE",				"PERMISSION", 					1, new String[]{"ENTITY_ID"}),
		ENTITY_DATA_OBJ				("entity data", 				"TBL_ENTITY_DATA_PERM", 					"PERMISSION", 					1, new String[]{"ENTITY_ID"}),
		/**
		 * The only type with two keys, so callers must pass the entity id first and the row id
		 * second, matching ENTITY_ID and ENTITY_ROW_ID.
		 */
		ENTITY_ROW_OBJ				("entity row", 					"TBL_ENTITY_ROW_LEVEL_PERM", 				"PERMISSION", 					2, new String[]{"ENTITY_ID", "ENTITY_ROW_ID"}),
		ENTITY_FIELD_OBJ			("entity field", 				"TBL_ENTITY_FIELD_LEVEL_PERM", 				"PERMISSION", 					1, new String[]{"ENTITY_FIELD_ID"}),
		REPORT_OBJ					("report", 						"TBL_REPORT_PERMISSIONS", 					"REPORT_PERMISSIONS_FG", 		1, new String[]{"REPORT_DEFINITION_ID"}),
		RECORDSET_OBJ				("recordset", 					"TBL_RST_ROLE", 							"PERMISSION", 					1, new String[]{"RST_ID"}),
		STYLE_OBJ					("style", 						"TBL_STYLE_PERMISSIONS", 					"STYLE_PERMISSIONS_FG", 		1, new String[]{"STYLE_DEFINITION_ID"}),
		SCHEDULE_DEFN_OBJ			("schedule definition", 		"TBL_WF_SCHEDULE_DEF_PERMISSION", 			"SCHEDULE_DEF_PERMISSION", 		1, new String[]{"SCHEDULE_DEFINITION_ID"}),
		SCHEDULE_OBJ				("schedule", 					"TBL_WF_SCHEDULE_PERMISSION", 				"SCHEDULE_PERMISSION", 			1, new String[]{"SCHEDULE_ID"});

		private final String desc;
		private final String permTable;
      private final String permCol;
		/**
		 * Sets both the minimum number of ids getObjectPermission accepts and the number of key
		 * placeholders appended to the query.
		 */
		private final int keyCount;
		private final String[] keyColumns;

		VRSObject(String desc, String permTable, String permCol, int keyCount, String[] keyColumns) {
			this.desc = desc;
			this.permTable = permTable;
         this.permCol = permCol;
			this.keyCount = keyCount;
			this.keyColumns = keyColumns;
		}

      /**
       * Dynamically forms the SQL used to retrieve permissions for all resource types.
       * The SQL form structure is as follows:
       * SELECT  MAX(P.<PERMISSIONFIELD>) PERM
       * FROM    <PERMISSIONTABLE> P, TBL_USER_ROLE R
       * WHERE   P.TID = ?               // Tenancy on permission table.
       * AND     R.TID = ?               // Tenancy on user role table.
       * AND     R.USER_ID = ?           // User on user role table.
       * AND     P.ROLE_ID = R.ROLE_ID
       * AND     P.<KEYCOLUMNxxx> = ?    // One per key column.
       *
       * @return SQL string.
       */
		String getPermSQL() {
			StringBuilder buf = new StringBuilder();
			// An aggregate with no GROUP BY always returns exactly one row, so a user with no
			// matching grant gets a NULL here, and getInt reads that NULL as 0.
			buf.append("SELECT MAX(P." + permCol + ") PERM ");
			buf.append("FROM   " + permTable + " P, TBL_USER_ROLE R "); 
			buf.append("WHERE  P.TID = ? "); 
			buf.append("AND    R.TID = ? "); 
			buf.append("AND    R.USER_ID = ? ");
			buf.append("AND    P.ROLE_ID = R.ROLE_ID "); 
			// Key placeholders follow the three fixed ones, so key i binds at index 4 + i: for
			// ENTITY_ROW_OBJ the entity id goes to index 4 and the row id to index 5.
			for (int i = 0; i < keyCount; i++)
				buf.append("AND    P." + keyColumns[i] + " = ? "); 
         return buf.toString();
		}
	}

   /**
    * Constructor
    *
    * @param dbCon - DB connection
    * @throws VermilionFatalException - database exception
    */
	public ObjectPermissionDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

   /**
    * Get the permission flag for the specified object type and user.
    *
    * @param tid - tenant id
    * @param objectType - name of the object type constant, e.g. "ENTITY_DATA_OBJ"
    * @param userId - user id
    * @param objectId - series of one or more parameters as required by the specified
    * object type - i.e. ENTITY_DATA_OBJ requires a single entity id, whereas ENTITY_ROW_OBJ
    * requires both entity id and row id parameters
    * @return highest permission granted through the user's roles, 0 if none
    * @throws VermilionFatalException
    * @throws VermilionNonFatalException
    */
	public int getObjectPermission(int tid, String objectType, int userId, int... objectId) throws VermilionFatalException, VermilionNonFatalException {
		try {
			// valueOf needs the exact, case-sensitive constant name such as "ENTITY_DATA_OBJ"; the
			// desc text such as "entity data" is not accepted.
			return getObjectPermission(tid, VRSObject.valueOf(objectType), userId, objectId);
		} catch (IllegalArgumentException iae) {
			throw new VermilionFatalException("Invalid object type", 10);
		}
	}

   /**
    * Get the permission flag for the specified object type and user.
    *
    * @param tid - tenant id
    * @param obj - enum of the object type
    * @param userId - user id
    * @param objectId - series of one or more parameters as required by the specified
    * object type - i.e. ENTITY_DATA_OBJ requires a single entity id, whereas ENTITY_ROW_OBJ
    * requires both entity id and row id parameters
    * @return highest permission granted through the user's roles, 0 if none
    * @throws VermilionFatalException
    * @throws VermilionNonFatalException
    */
	private int getObjectPermission(int tid, VRSObject obj, int userId, int... objectId) throws VermilionFatalException, VermilionNonFatalException {
		int permission = 0;
		LoggableStatement ps = null;
		ResultSet rs = null;

		// Ids beyond keyCount are ignored, but too few ids only log a warning and return 0, the
		// same result as having no grant at all.
		if (objectId.length < obj.keyCount) {
			log.warn("Insufficient id parameters to select " + obj.desc + " permissions");
         return 0;
      }

		try {
			ps = new LoggableStatement(tid, dbCon, obj.getPermSQL());
			// JDBC parameter indexes start at 1, and they must follow the placeholder order that
			// getPermSQL produces.
			int iCounter = 1;

			ps.setInt(iCounter++, tid); // Tenancy on permission table.
			ps.setInt(iCounter++, tid); // Tenancy in table join.
			ps.setInt(iCounter++, userId); // User id in table join.
			for (int i = 0; i < obj.keyCount; i++)
				ps.setInt(iCounter++, objectId[i]);
		
			// The MAX query yields a single row, so a fetch size of 1 is enough.
			ps.setFetchSize(1);
			rs = ps.executeQuery();
         // There should never be more than a single row, so use if instead
         // of while for performance.
			if (rs.next())
				permission = rs.getInt("PERM");
		} catch (SQLException e) {
			// The SQLException is logged with its stack trace and then rethrown as
			// VermilionFatalException, keeping the original message.
			log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException occured in getObjectPermission() method.", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException occured in getObjectPermission() method: " + e.getMessage(), 307);
		} finally {
			// Errors while closing are swallowed so they cannot replace the permission already
			// read or the exception already being thrown.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException ignore) {
				}
			}

			if (ps != null) {
				try {
					ps.close();
				} catch (SQLException ignore) {
				}
			}
		}

      return permission;
	}
}

/*
 * Finds the data source types a user may use for a report type. findByCriteria splits the report
 * type's entity string into entity ids and widens that set with the entities each one references
 * through addReferencedEntityIds. It then runs one query that keeps only the types whose every
 * entity lies in the set and that are granted to one of the user's roles. Each result row becomes
 * a ViewDSTData holding the type's name, id, code, source type and highest permission, added in
 * case-insensitive name order to the returned list data.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ViewDSTData;
import com.tordanor.vrs.dgs.biz.data.ViewDSTListData;
import com.tordanor.vrs.dgs.biz.data.ViewRSTData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class retrieves the list of Data Source Types (DST's) that are associated
 * with a Report Type (RST), limited to the DST's whose entities are all among the
 * RST's entities (and the entities they reference) and to the DST's granted to
 * the roles of the user.
 */

public class ViewDefaultDSTListDAO extends AbstractRelationalDAO {
	private static Log logManager = LogFactory
			.getLog(ViewDefaultDSTListDAO.class);

	public ViewDefaultDSTListDAO(Connection dbCon)
			throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Private helper method to add the entity ids referenced by an entity to a set of entity ids.
	 * @param tenancyId
	 * @param entitiesSet
	 * @param strEntityId
	 */
	private void addReferencedEntityIds (int tenancyId, HashSet<String> entitiesSet, String strEntityId) {
		LoggableStatement ps = null;
		ResultSet rs = null;
		int iCounter;
		String queryString;
		
		try {
			// Build the query.
			queryString = "SELECT REF_ENTITY_ID FROM TBL_ENTITY_FIELD EF, TBL_ENTITY_FLD_REF_ENTITY RE" +
				" WHERE EF.TID = ? AND RE.TID = ? AND EF.ENTITY_FIELD_ID = RE.ENTITY_FIELD_ID AND EF.ENTITY_ID = ?";

			// Populate the PreparedStatement.
			ps = new LoggableStatement(tenancyId, dbCon, queryString);
			iCounter = 1;
			ps.setInt(iCounter++, tenancyId);
			ps.setInt(iCounter++, tenancyId);
			// The entity id is bound as a string, as it came from the report type's entity text.
			ps.setString(iCounter++, strEntityId);
			rs = ps.executeQuery();
			
			// Add the referenced entity IDs to the set.
			while (rs.next()) {
				String refEntityId = rs.getString("REF_ENTITY_ID");
                logManager.debug("Added referenced entity " + refEntityId + " for " + strEntityId);
				entitiesSet.add(refEntityId);
			}	
		}
		catch (SQLException sqlException) {
			// Errors are logged and swallowed, so a failed lookup leaves the set with only what
			// was added before the failure, and the main query still runs.
			logManager.warn(VRMUtility.getTenancyPrefix(tenancyId) +
                    "SQLException thrown in addReferencedEntityIds(). " + sqlException.getMessage());
        }
		finally {
			try {
			    if (rs != null) rs.close();
				if (ps != null) ps.close();
			}
			catch (SQLException sqlException) {
				logManager.warn(VRMUtility.getTenancyPrefix(tenancyId) +
	                    "SQLException thrown in addReferencedEntityIds(). " + sqlException.getMessage());
	        }
		}
	}
	
	/**
	 * Executes the SQL query that retrieves the DST's of the report type that the
	 * user may access. Creates an instance of ViewDSTData from each result set row
	 * and adds it to the returned list data.
	 * 
	 * @param tenancyId
	 * @param rstData
	 * @return ViewDSTListData
	 * @throws VermilionFatalException
	 */

	public ViewDSTListData findByCriteria(int tenancyId, ViewRSTData rstData)
			throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement ps = null;
		ResultSet rs = null;

		// Create the related ViewDSTListData instance to be returned.
		ViewDSTData viewDSTData = new ViewDSTData();
		ViewDSTListData viewDSTLD = new ViewDSTListData();

		String strEntities = rstData.getEntities();

		// Traverse the entities string for ~ and | delimiters:
		StringTokenizer strTokEntities;
		StringTokenizer strTokEntity;
		String strEntity;
		String strDefaultEntityId = null;
		// Starts with -1 so the IN list is never empty. With two entity ids it becomes -1,?,?;
		// with none it stays -1, which then rejects every type that has any entity.
		String entityList = "-1";

		// getEntities() must not be null, since StringTokenizer throws NullPointerException on a
		// null string. Segments are split on | and only the text before the first ~ in each is
		// used, so 12~a|15~b yields ids 12 and 15; empty segments are skipped.
		strTokEntities = new StringTokenizer(strEntities, "|");

		// A set of entity IDs, to track all the entities in the hierarchy:
		HashSet<String> entitiesSet = new HashSet<String>();

		// Extract the list of entity IDs:
		while (strTokEntities.hasMoreTokens()) {
			strEntity = strTokEntities.nextToken();
			strTokEntity = new StringTokenizer(strEntity, "~");
			if (strTokEntity.hasMoreTokens()) {
				strDefaultEntityId = strTokEntity.nextToken();
				// A set, so an id listed twice, or reached both directly and by reference, is
				// bound only once.
				entitiesSet.add(strDefaultEntityId);
				this.addReferencedEntityIds(tenancyId, entitiesSet, strDefaultEntityId);
			}
		}
		
		// Now build a comma separated list of placeholders, one per entity, for the SQL IN clause:
		Iterator<String> entityIterator = entitiesSet.iterator();
		// One placeholder per set element; the binding loop below walks the same unchanged set, so
		// the placeholder and value counts match.
		while (entityIterator.hasNext()) {
			entityIterator.next();
			entityList = entityList + ",?";
		} 
		
		try {
			// In the query below, NOT EXISTS drops any type that has an entity outside the set, so
			// types with no entities at all pass. Grouping by type makes MAXPERM the highest
			// permission among the user's roles that grant it.
			logManager
					.info(VRMUtility.getTenancyPrefix(tenancyId)
							+ "Begining of findByCriteria method of ViewDefaultDSTListDAO");

			// Build the query.
			String queryString = "SELECT DISTINCT DST.DST_NM,"
					+ "DSTROLE.DST_ID, "
					+ "DST.DATA_SOURCE_TYPE_CD , "
					+ "MAX(DSTROLE.PERMISSION) AS MAXPERM, "
					+ "UPPER (DST.DST_NM), "
					+ "DST_CODE_CD "
					+ "FROM  TBL_DST_ROLE DSTROLE, "
					+ "TBL_DST DST "
					+ "WHERE DSTROLE.TID = ? AND DST.TID = ? "
					+ " AND   DSTROLE.DST_ID = DST.DST_ID "
					+ " AND   DST.OUTPUT_RST_ID = ? "
					+ " AND NOT EXISTS (SELECT ENTITY_ID FROM TBL_DST_ENTITY DE "
					+ "WHERE DE.TID = ? AND ENTITY_ID NOT IN ("
					+ entityList + ") AND DE.DST_ID = DST.DST_ID) "
					+ " AND DSTROLE.ROLE_ID IN ( "
					+ "       SELECT ROLE_ID FROM TBL_USER_ROLE "
					+ "       WHERE TID = ? AND USER_ID = ? ) "
					+ " GROUP BY DST.DST_NM, DSTROLE.DST_ID,DST.DATA_SOURCE_TYPE_CD, DST_CODE_CD "
					+ " ORDER BY UPPER (DST.DST_NM)";

			// Populate the PreparedStatement.
			ps = new LoggableStatement(tenancyId, dbCon, queryString);

			// Binding follows placeholder order: two tenancy ids for the joined tables, the report
			// type id, the tenancy id for the entity subquery, the entity ids, then the tenancy id
			// and user id for the role subquery.
			int iCounter = 1;
			ps.setInt(iCounter++, tenancyId);
			ps.setInt(iCounter++, tenancyId);
			ps.setInt(iCounter++, rstData.getRSTId());
			ps.setInt(iCounter++, tenancyId);
			for (String entityId : entitiesSet) {
				ps.setString(iCounter++, entityId);
			}
			ps.setInt(iCounter++, tenancyId);
			ps.setInt(iCounter++, rstData.getUserId());

			rs = ps.executeQuery();

			// create the ViewDSTData objects and add them to the ViewDSTListData
			while (rs.next()) {
				// A fresh object per row, since each one is kept in the list data.
				viewDSTData = new ViewDSTData();
				viewDSTData
						.setCompName(emptyStringToNull(rs.getString("DST_NM")));
				viewDSTData.setCompId(rs.getInt("DST_ID"));
				viewDSTData.setCompCode(rs.getString("DST_CODE_CD"));
				viewDSTData.setSourceType(rs
						.getInt("DATA_SOURCE_TYPE_CD"));
				viewDSTData.setPermission(rs.getInt("MAXPERM"));

				// Add the ViewDSTData to the List:
				viewDSTLD.addDSTData(viewDSTData);
				viewDSTData = null;
			}

			if (rs != null) {
				rs.close();
			}

			ps.close();

			logManager
					.info(VRMUtility.getTenancyPrefix(tenancyId)
							+ "End of findByCriteria method of ViewDefaultDSTListDAO");
		}

		// Catch any SQLException and throw an VermilionFatalException
		catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tenancyId)
					+ "Exception in: findByCriteria() method "
					+ "of ViewDefaultDSTListDAO" + " Error Message: "
					+ e.getMessage(), e);

			throw new VermilionFatalException(VRMUtility
					.getTenancyPrefix(tenancyId)
					+ "SQL Error while in findByCriteria() "
					+ "method of ViewDefaultDSTListDAO."
					+ "Error Message: "
					+ e.getMessage()
					+ "SQL state: "
					+ e.getSQLState()
					+ "Error code: " + e.getErrorCode(),
					10);
		}
		// finally closes the PreparedStatement.
		finally {
			try {
				if (rs != null) {
					rs = null;
				}

				if (ps != null) {
					ps.close();
				}
			} catch (SQLException se) {
				// A close failure is only logged and does not replace the result already built.
				logManager.warn(VRMUtility.getTenancyPrefix(tenancyId)
						+ "[ViewDefaultDSTListDAO-findByCriteria] "
						+ "Error closing a SQL object. ");
			}
		}
		// The list is returned even when no row matched, so callers get an empty list rather than
		// null, unlike ViewDataStatusDAO.findByCriteria.
		return viewDSTLD;
	}
}

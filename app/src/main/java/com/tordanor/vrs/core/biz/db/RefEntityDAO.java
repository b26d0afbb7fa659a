/*
 * Reads reference-entity metadata for one tenant through two read-only queries on the connection
 * held by AbstractRelationalDAO. findByCriteria lists the entities a user reaches through role
 * grants, with the data type and display format of their key fields, gathered into a
 * RefEntityListData under each entity name. getMultiReferencingEntities lists the ids of entities
 * that have a multiple-valued field referring to a given entity. Each method opens and closes its
 * own LoggableStatement and ResultSet, so the methods share no state beyond the connection and
 * logger and may be called in any order.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.RefEntityData;
import com.tordanor.vrs.core.biz.data.RefEntityListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**************************************************************************************
 * <p><b>RefEntityDAO</b> is a class implementation to encapsulates all 
 * the database interaction logic and acts as Database access object and 
 * extends <code> AbstractRelationalDAO</code> class.
 * <p><b>Product: Vermilion Reporting Server</b></p>
 */

public class RefEntityDAO extends AbstractRelationalDAO {

	private static Log logManager = LogFactory.getLog(RefEntityDAO.class);
	
	/** 
	 * Constructor for RefEntityDAO.
	 * 
	 * @param dbCon Database Connection
	 * @throws VermilionFatalException
	 */
	public RefEntityDAO(Connection dbCon) throws VermilionFatalException {
		super(dbCon);
	}

	/**
	 * Method findByCriteria.
	 * 
	 * @param tid Tenant id
	 * @param entityData Entity Data
	 * @return RefEntityListData
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public RefEntityListData findByCriteria(int tid, ViewCompData entityData) throws VermilionFatalException,  VermilionNonFatalException {
		
		LoggableStatement ps = null;
		ResultSet rs = null;
		// The SQL text is built piece by piece; the tabs only shape the text that appears in the
		// log.
		StringBuilder strQueryString = new StringBuilder();
		RefEntityListData refEntities = new RefEntityListData();

		try {      
			strQueryString.append("SELECT\tDISTINCT E.ENTITY_ID, ");
			strQueryString.append("\t\t\tE.ENTITY_NM, ");
			strQueryString.append("\t\t\tF.DATA_TYPE_CD, ");
			strQueryString.append("\t\t\tF.DISPLAY_FORMAT_NM ");
			strQueryString.append("FROM\t\tTBL_ENTITY\t\t\t\t\tE, ");
			strQueryString.append("\t\t\tTBL_ENTITY_FIELD\t\t\tF, ");
			strQueryString.append("\t\t\tTBL_ENTITY_DEFINITION_ROLE\tEDR, ");
			strQueryString.append("\t\t\tTBL_ROLE\t\t\t\t\tR, ");
			strQueryString.append("\t\t\tTBL_USER_ROLE\t\t\t\tUR ");
			// Every joined table is filtered on TID separately, which is why tenant id is bound
			// five times before the user id; adding or removing a table here means changing the
			// setInt calls below to match.
			strQueryString.append("WHERE\tE.TID = ? AND F.TID = ? AND EDR.TID = ? AND R.TID = ? AND UR.TID = ? ");
			strQueryString.append("AND      UR.USER_ID\t\t= ? ");
			strQueryString.append("AND\t\tUR.ROLE_ID\t\t= R.ROLE_ID ");
			strQueryString.append("AND\t\tEDR.ROLE_ID\t\t= R.ROLE_ID ");
			strQueryString.append("AND\t\tEDR.ENTITY_ID\t= E.ENTITY_ID ");
			strQueryString.append("AND\t\tF.ENTITY_ID\t\t= E.ENTITY_ID ");
			// Only key fields are joined, so an entity with two key fields of different type or
			// format yields two rows, because DISTINCT covers all four selected columns.
			strQueryString.append("AND\t\tF.IS_KEY_FG\t\t= 1 ");
			// Rows whose PRIMARY_ENTITY_FG is 4 are left out of the result.
			strQueryString.append("AND\t\tE.PRIMARY_ENTITY_FG <> 4 ");
			strQueryString.append("ORDER\tBY E.ENTITY_NM ");

			// The component id is appended to the log line only; this query binds just the tenant
			// and user id.
			logManager.info(VRMUtility.getTenancyPrefix(tid) + "SQL :" + strQueryString  + " " + entityData.getCompId());

			ps = new LoggableStatement(tid, dbCon, strQueryString.toString());
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			// Sixth placeholder, UR.USER_ID, takes the user id from the ViewCompData.
			ps.setInt(iCounter++, entityData.getUserId());
			
			rs = ps.executeQuery();
			// Rows arrive ordered by entity name, and each one becomes a RefEntityData passed to
			// addEntity with that name as key.
			while (rs.next()) {
				RefEntityData refEntityData = new RefEntityData();
				refEntityData.setEntityID(rs.getInt("ENTITY_ID"));

				// The name is read once and used both as the stored value and as the key for
				// addEntity.
				String strEntityName = emptyStringToNull(rs.getString("ENTITY_NM"));
				refEntityData.setEntityName(strEntityName);

				refEntityData.setDataType(emptyStringToNull(rs.getString("DATA_TYPE_CD")));
				refEntityData.setDisplayFormat(emptyStringToNull(rs.getString("DISPLAY_FORMAT_NM")));
				refEntities.addEntity(strEntityName, refEntityData);				
			} //while
		} catch(SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLError in RefEntityDAO.findByCriteria()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in RefEntityDAO.findByCriteria(). ERROR: " 
											  + e.getMessage()
											  + "; STATE: " + e.getSQLState()
											  + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		} finally { 
			// Close failures are caught and logged, so an exception from closing cannot replace
			// one already being thrown from the catch.
			if (rs != null) {
				try {
					rs.close();
					rs = null;
				} catch(SQLException sqle) {
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a ResultSet in findByCriteria().");
				}
			} //if
			if (ps != null) {
				try {
					ps.close();
					ps = null;
				} catch(SQLException sqle) {
					logManager.warn(VRMUtility.getTenancyPrefix(tid) + "SQLException closing a LoggableStatement in findByCriteria().");
				}
			} //if
		} //try/catch/finally
		
		// With no matching rows the list comes back empty rather than null.
		return refEntities;
	}

	/**
	 * Method getMultiReferencingEntities.
	 * @param tid Tenant id
	 * @param entityData ViewCompData
	 * @return List
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public List<String> getMultiReferencingEntities(int tid, ViewCompData entityData) throws VermilionFatalException,  VermilionNonFatalException {
		
		LoggableStatement ps = null;
		ResultSet rs = null;
		String strQueryString;
		ArrayList<String> refEntities = new ArrayList<String>();

		try {      
			// Finds entities having a field whose MULTIPLE_FG is neither null nor 0 and which
			// appears in TBL_ENTITY_FLD_REF_ENTITY with the requested REF_ENTITY_ID.
			strQueryString	=	"SELECT DISTINCT E.ENTITY_ID "
							+	"FROM  " + "TBL_ENTITY E, "
							+	"      " + "TBL_ENTITY_FIELD EF, "
							+	"      " + "TBL_ENTITY_FLD_REF_ENTITY EFRE "
							+	"WHERE " + "E.TID = ? AND EF.TID = ? AND EFRE.TID = ? AND EF.ENTITY_ID = E.ENTITY_ID AND "
							+	"  " + "EFRE.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID AND "
							+	"  " + "EF.MULTIPLE_FG IS NOT NULL AND EF.MULTIPLE_FG <> 0 AND "
							+	"  " + "EFRE.REF_ENTITY_ID = ?";

			ps = new LoggableStatement(tid, dbCon, strQueryString);
			int iCounter = 1;
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			ps.setInt(iCounter++, tid);
			// The component id from ViewCompData is bound as REF_ENTITY_ID, the entity being
			// referred to.
			ps.setInt(iCounter++, entityData.getCompId());
			
			rs = ps.executeQuery();
			while (rs.next()) {
				// ENTITY_ID is read as a string, so the returned list holds ids as text.
				String strEntityId = emptyStringToNull(rs.getString("ENTITY_ID"));
				refEntities.add(strEntityId);
			} //while
		} catch(SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) + "SQLError in RefEntityDAO.getMultiReferencingEntities()" + e.getMessage(), e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error in RefEntityDAO.getMultiReferencingEntities(). ERROR: " 
											  + e.getMessage()
											  + "; STATE: " + e.getSQLState()
											  + "; CODE: " + e.getErrorCode(), e.getErrorCode());
		} finally { 
			// Unlike findByCriteria, close failures here are dropped without logging.
			if (rs != null) {
				try {
					rs.close();
				} catch(SQLException sqle) {
				} //try/catch
			} //if
			if (ps != null) {
				try {
					ps.close();
				} catch(SQLException sqle) {
				} //try/catch
			} //if
		} //try/catch/finally
		
		// Returns an empty list when no entity refers to the given one.
		return refEntities;
	}
}

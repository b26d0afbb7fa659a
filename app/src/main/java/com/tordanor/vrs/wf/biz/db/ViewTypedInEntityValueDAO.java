/*
 * Looks up, for each entity in a caller's list, the id of its key field in TBL_ENTITY_FIELD and
 * writes it into that entity object. findByCriteria prepares one query and re-runs it for each
 * list entry, using the entry's getCompId as the entity id. The returned list is the same instance
 * the caller passed in, with its elements updated in place. Any SQLException aborts the whole pass
 * as a VermilionFatalException, and entries processed before the failure stay updated.
 */
package com.tordanor.vrs.wf.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is for fetching the values of typed in entities fields
 * 
 * 
 */
public class ViewTypedInEntityValueDAO extends AbstractRelationalDAO
{
	// setting log for logger
	private static Log LOG = LogFactory.getLog(ViewTypedInEntityValueDAO.class);

	/**
	 * Constructor initializing DAO
	 * 
	 * @param dbCon
	 * @throws VermilionFatalException
	 */
	public ViewTypedInEntityValueDAO(Connection dbCon)
			throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * This method retrieves typed in entity values
	 * 
	 * @param tid
	 * @param arrEntityValues
	 * @return List<ViewDataEntityInfo>
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public List<ViewDataEntityInfo> findByCriteria(int tid,
			List<ViewDataEntityInfo> arrEntityValues)
			throws VermilionNonFatalException, VermilionFatalException
	{
		// The query text is identical for every entity, so it is built and prepared once outside
		// the loop.
		StringBuilder sbQuery = new StringBuilder();

		sbQuery.append(" SELECT DISTINCT(TEF.ENTITY_FIELD_ID) ");
		sbQuery.append(" FROM TBL_ENTITY_FIELD TEF ");
		sbQuery.append(" WHERE TEF.TID = ? ");
		sbQuery.append(" AND TEF.ENTITY_ID = ? ");
		sbQuery.append(" AND TEF.IS_KEY_FG = 1");

		LOG.info("Retrieve Entities: " + sbQuery.toString());

		LoggableStatement psEnt = null;
		ResultSet rsEntities = null;

		try
		{
			// setting query in prepared statement to retrieve entity values
            psEnt = new LoggableStatement(tid, dbCon, sbQuery.toString());

			// iterating over each entity in the list obtained from client to
			// retrieve its data
			for (int iEntityList = 0; iEntityList < arrEntityValues.size(); iEntityList++)
			{
				ViewDataEntityInfo entityData = arrEntityValues
						.get(iEntityList);

				// Set the parameter for the select statement.
				int iCounter = 1;
				// Parameters are rebound on every pass: the tenant id stays the same and only the
				// entity id changes. Each executeQuery yields a new result for that entity.
				psEnt.setInt(iCounter++, tid);
				psEnt.setInt(iCounter++, entityData.getCompId());
				rsEntities = psEnt.executeQuery();

				// iterating over result set for the key entity field id
				while (rsEntities.next())
				{
					// If an entity has several key fields, each row overwrites the last one, so
					// the entity keeps the last id returned. An entity with no key field keeps
					// whatever field id it already had.
					entityData.setFieldID(rsEntities
							.getInt("ENTITY_FIELD_ID"));

				}

				// closing result set after iterating over it
				rsEntities.close();
				// Closing and nulling the result inside the loop frees it before the next query
				// and keeps the finally block from closing it a second time.
				rsEntities = null;
			}
		} catch (SQLException e)
		{
			LOG.error(VRMUtility.getTenancyPrefix(tid) + "[ViewTypedInEntityValueDAO-findByCriteria] ERROR: "
					+ e.getMessage() + "; CODE: " + e.getErrorCode()
					+ "; STATE: " + e.getSQLState(), e);

			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
					+ "SQL ERROR in ViewTypedInEntityValueDAO.findByCriteria() -- ",
					8504, e);
		} finally
		{
			// closing resources thereby releasing take up of unnecessary
			// space on database
			if (rsEntities != null)
			{
				try
				{
					rsEntities.close();
				} catch (SQLException se)
				{
				}
			}
			if (psEnt != null)
			{
				try
				{
					psEnt.close();
				} catch (SQLException se)
				{
				}
			}
		}
		// An empty list skips the loop and is returned unchanged. Unlike the history lookups,
		// there is no not-found exception here.
		return arrEntityValues;
	}
}

/*
 * Builds, for a set of primary-entity rows, a map from each selected additional entity id to the
 * row ids of that entity that those rows reference. findByCriteria runs three prepared queries in
 * fixed order over every pair of primary row and additional entity. The first query seeds keys for
 * additional entities that some field of the primary entity refers to. The second collects rows
 * reached through single-value reference fields, and the third collects rows reached through
 * multi-select references. All three write into one shared HashMap, and the seeding query must
 * come first because it replaces lists.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This DAO validates the Additional Entity data with Primary Entity data.
 */
public class MasterAddEntValueDAO extends AbstractRelationalDAO
{
	private Log LOG = LogFactory.getLog(MasterAddEntValueDAO.class);
	
	public MasterAddEntValueDAO(Connection dbCon)
			throws VermilionFatalException
	{
		super(dbCon);
	}

	/**
	 * Method called to filter additional entity data based on primary entity data
	 * that is direct or one level nested.
	 */
	public Map<Integer, List<Integer>> findByCriteria(int tid, ViewDataInputListData filterInputLD) throws VermilionNonFatalException, 
																					VermilionFatalException
	{
		LOG.info("Inside findByCriteria");
		// Keys are always among the requested additional entity ids, because every query binds
		// that id into its WHERE clause. A list may hold the same row id more than once when
		// several primary rows reference it.
		Map<Integer, List<Integer>> addEntValMap = new HashMap<Integer, List<Integer>>();
		// Each key is a primary row id and its value is the entity id of that row, both as decimal
		// strings that are parsed below.
		HashMap<String,String> hmpPrimEntities = filterInputLD.getEntityRows();		
		int[] arrAddEntIds = filterInputLD.getAddnlEntityIds();
		LoggableStatement psAddEnt = null;
		ResultSet rsAddEnt = null;
		// With no additional entities nothing is queried and an empty map is returned.
		if(arrAddEntIds.length > 0) 
		{
			try
			{
				StringBuilder sbQuery = null;
				
				/**
				 * The first query checks if each selected additional entity maps to the primary entity.
				 */
				sbQuery = new StringBuilder();
				sbQuery.append("SELECT R.REF_ENTITY_ID ");
				sbQuery.append("FROM   TBL_ENTITY_FIELD F, ");
				sbQuery.append("       TBL_ENTITY_FLD_REF_ENTITY R ");
				sbQuery.append("WHERE  F.TID = ? ");
				sbQuery.append("AND    R.TID = ? ");
				sbQuery.append("AND    F.ENTITY_ID = ? ");
				sbQuery.append("AND    R.ENTITY_FIELD_ID = F.ENTITY_FIELD_ID ");
				sbQuery.append("AND    R.REF_ENTITY_ID = ? ");
				
				// One statement is prepared per phase and rebound for every pair, so a phase
				// issues (primary rows × additional entities) queries.
				psAddEnt = new LoggableStatement(tid, dbCon, sbQuery.toString());
				Iterator<String> itrPrimEntityRow= hmpPrimEntities.keySet().iterator();
				
				while(itrPrimEntityRow.hasNext())
				{
					int iPrimRowID =Integer.parseInt(itrPrimEntityRow.next());
					int iPrimEntityID =Integer.parseInt(hmpPrimEntities.get(String.valueOf(iPrimRowID)));
					LOG.info("primEntityID = " + iPrimEntityID + " Row_ID = " + iPrimRowID);					
									
					for(int i = 0; i < arrAddEntIds.length; i++)
					{
						int iCounter = 1;
						
						// iCounter restarts at 1 on each pass, so every placeholder is rebound in
						// query order and no value carries over from the previous pair.
						psAddEnt.setInt(iCounter++, tid);
						psAddEnt.setInt(iCounter++, tid);
						psAddEnt.setInt(iCounter++, iPrimEntityID);
						psAddEnt.setInt(iCounter++, arrAddEntIds[i]);
						
						rsAddEnt = psAddEnt.executeQuery();
						
						
						while(rsAddEnt.next())
						{								
								int entityId = rsAddEnt.getInt("REF_ENTITY_ID");
								
								// put replaces any list already stored. That is harmless here,
								// where every list is still empty, but it is why this phase must
								// run before the two that fill lists. Example: primary rows
								// {101→5, 102→5} and additional ids [8], where a field of entity 5
								// references 8, yield {8=[]}.
								addEntValMap.put(entityId, new ArrayList<Integer>());
						}
						rsAddEnt.close();
						rsAddEnt = null;
					}					
				}
				psAddEnt.close();
				// Each phase closes and nulls its statement and result sets, so the finally block
				// only closes what was open when an exception struck.
				psAddEnt = null;

				
				/**
				 * The second query checks if check records in the primary entity to 
				 * validate with the selected additional entities.
				 */
				sbQuery = new StringBuilder();
				sbQuery.append("SELECT R.ENTITY_ID, R.ENTITY_ROW_ID ");
				sbQuery.append("FROM   TBL_ENTITY_FIELD_VALUE R, ");
				sbQuery.append("       TBL_ENTITY_FIELD_VALUE A, ");
				sbQuery.append("       TBL_ENTITY_FIELD F ");
				sbQuery.append("WHERE  R.TID = ? ");
				sbQuery.append("AND    A.TID = ? ");
				sbQuery.append("AND    F.TID = ? ");
				sbQuery.append("AND    A.ENTITY_ID = ? ");
				sbQuery.append("AND    A.ENTITY_ROW_ID = ? ");
				sbQuery.append("AND    A.REF_ENTITY_ID = ? ");
				sbQuery.append("AND    F.ENTITY_ID = A.ENTITY_ID ");
				sbQuery.append("AND    F.ENTITY_FIELD_ID = A.ENTITY_FIELD_ID ");
				// MULTIPLE_FG = 0 limits this phase to single-value reference fields. The
				// referenced row R is found through A's REF_ENTITY_ID, REF_ENTITY_ROW_ID and
				// REF_ENTITY_FIELD_ID.
				sbQuery.append("AND    F.MULTIPLE_FG = 0 ");
				sbQuery.append("AND    R.ENTITY_ID = A.REF_ENTITY_ID ");
				sbQuery.append("AND    R.ENTITY_ROW_ID = A.REF_ENTITY_ROW_ID ");
				sbQuery.append("AND    R.ENTITY_FIELD_ID = A.REF_ENTITY_FIELD_ID ");
					
				psAddEnt = new LoggableStatement(tid, dbCon, sbQuery.toString());
				itrPrimEntityRow= hmpPrimEntities.keySet().iterator();
				
				while(itrPrimEntityRow.hasNext())
				{
					int iPrimRowID =Integer.parseInt(itrPrimEntityRow.next());
					int iPrimEntityID =Integer.parseInt(hmpPrimEntities.get(String.valueOf(iPrimRowID)));
					LOG.info("primEntityID = " + iPrimEntityID + " Row_ID = " + iPrimRowID);					
									
					for(int i = 0; i < arrAddEntIds.length; i++)
					{
						int iCounter = 1;
						
						psAddEnt.setInt(iCounter++, tid);
						psAddEnt.setInt(iCounter++, tid);
						psAddEnt.setInt(iCounter++, tid);
						psAddEnt.setInt(iCounter++, iPrimEntityID);
						// Unlike the first phase, this binds the primary row id too, so only
						// references held by that exact row are found.
						psAddEnt.setInt(iCounter++, iPrimRowID);
						psAddEnt.setInt(iCounter++, arrAddEntIds[i]);
						
						rsAddEnt = psAddEnt.executeQuery();
						
						
						while(rsAddEnt.next())
						{								
							int entityId = rsAddEnt.getInt("ENTITY_ID");
							int entityRowId = rsAddEnt.getInt("ENTITY_ROW_ID");							
							
							// A list is created here for an entity the first phase did not seed.
							// Continuing the example, if rows 101 and 102 both reference row 3 of
							// entity 8, the map becomes {8=[3,3]}.
							List<Integer> rowIds = addEntValMap.get(entityId);
							if(rowIds == null)
							{
								rowIds = new ArrayList<Integer>();
								addEntValMap.put(entityId, rowIds);
							}
							rowIds.add(entityRowId);
						}
						rsAddEnt.close();
						rsAddEnt = null;
					}					
				}
				psAddEnt.close();
				psAddEnt = null;
				
				/**
				 * 
				 * The third query checks the multi select scenario.
				 */
				sbQuery = new StringBuilder();
				sbQuery = new StringBuilder();
				sbQuery.append("SELECT R.ENTITY_LINK_ID, ");
				sbQuery.append("       R.ENTITY_LINK_ROW_ID ");
				sbQuery.append("FROM   TBL_ENTITY_MULTI_REF_VALUES R, ");
				sbQuery.append("       TBL_ENTITY_FIELD_VALUE A, ");
				sbQuery.append("       TBL_ENTITY_FIELD F ");
				sbQuery.append("WHERE  R.TID = ? ");
				sbQuery.append("AND    A.TID = ? ");
				sbQuery.append("AND    F.TID = ? ");
				sbQuery.append("AND    A.ENTITY_ID = ? ");
				sbQuery.append("AND    A.ENTITY_ROW_ID = ? ");
				sbQuery.append("AND    F.ENTITY_ID = A.ENTITY_ID ");
				sbQuery.append("AND    F.ENTITY_FIELD_ID = A.ENTITY_FIELD_ID ");
				// MULTIPLE_FG <> 0 restricts this phase to multi-select fields, whose targets come
				// from TBL_ENTITY_MULTI_REF_VALUES rows keyed by the primary entity and row, with
				// ENTITY_LINK_ID matched to the additional entity.
				sbQuery.append("AND    F.MULTIPLE_FG <> 0 ");
				sbQuery.append("AND    R.ENTITY_LINK_ID = ? ");
				sbQuery.append("AND    R.ENTITY_ID = A.ENTITY_ID ");
				sbQuery.append("AND    R.ENTITY_ROW_ID = A.ENTITY_ROW_ID ");
				
				psAddEnt = new LoggableStatement(tid, dbCon, sbQuery.toString());
				itrPrimEntityRow= hmpPrimEntities.keySet().iterator();
				
				while(itrPrimEntityRow.hasNext())
				{
					int iPrimRowID =Integer.parseInt(itrPrimEntityRow.next());
					int iPrimEntityID =Integer.parseInt(hmpPrimEntities.get(String.valueOf(iPrimRowID)));
					LOG.info("primEntityID = " + iPrimEntityID + " Row_ID = " + iPrimRowID);					
									
					for(int i = 0; i < arrAddEntIds.length; i++)
					{
						int iCounter = 1;
						
						psAddEnt.setInt(iCounter++, tid);
						psAddEnt.setInt(iCounter++, tid);
						psAddEnt.setInt(iCounter++, tid);
						psAddEnt.setInt(iCounter++, iPrimEntityID);
						psAddEnt.setInt(iCounter++, iPrimRowID);
						psAddEnt.setInt(iCounter++, arrAddEntIds[i]);
						
						rsAddEnt = psAddEnt.executeQuery();
						
						
						while(rsAddEnt.next())
						{								
							int entityId = rsAddEnt.getInt("ENTITY_LINK_ID");
							int entityRowId = rsAddEnt.getInt("ENTITY_LINK_ROW_ID");							
							
							// Row ids are appended to the same lists the single-value phase
							// filled, so one entity's list can mix both kinds of reference.
							List<Integer> rowIds = addEntValMap.get(entityId);
							if(rowIds == null)
							{
								rowIds = new ArrayList<Integer>();
								addEntValMap.put(entityId, rowIds);
							}
							rowIds.add(entityRowId);
						}
						rsAddEnt.close();
						rsAddEnt = null;
					}					
				}
				psAddEnt.close();
				psAddEnt = null;
				
			}
			catch (SQLException e)
			{
				// A failure in any phase discards the partial map and surfaces as
				// VermilionFatalException code 10, with the SQLException as its cause.
				LOG.error(VRMUtility.getTenancyPrefix(tid) + "SQLError: " + e.getMessage() + " SQLState: " + e.getSQLState() + " SQLError Code: " + e.getErrorCode(),e);
				
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL_ERROR: " + e.getMessage() + " SQLState: " + e.getSQLState()+ " SQLError Code: " + e.getErrorCode(), 10, e);
			}
			finally
			{
				// Close errors are swallowed so they cannot replace the exception already in
				// flight.
				if(rsAddEnt != null)
					try{rsAddEnt.close();}catch(SQLException e){}
				if(psAddEnt != null)
					try{psAddEnt.close();}catch(SQLException e){}
			}
		}
		return addEntValMap;
	}

}

/*
 * Finds, for entities identified by component ids, which of their fields refer to another entity,
 * reading TBL_ENTITY_FIELD and TBL_ENTITY_FLD_REF_ENTITY for one tenant. getReferenceEntityList
 * runs one prepared query per component in a ViewCompListData and gathers every row into a single
 * ReferenceEntityListData. A mode string narrows the query to single-valued or multi-valued
 * fields, and findByCriteria uses the unfiltered form. getFieldReferenceEntityId answers the same
 * question for one field and returns 0 when the field has no reference.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.ReferenceEntityListData;
import com.tordanor.vrs.dgs.biz.data.RefrenceEntityData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ReferenceEntityDAO extends AbstractRelationalDAO
{
    private static Log logManager = LogFactory.getLog(ReferenceEntityDAO.class);


    /**
      * Constructor
      * @param dbCon
      * @throws VermilionFatalException
      */
    public ReferenceEntityDAO(Connection dbCon) throws VermilionFatalException
    {
       // Hands the connection to the base class; both queries run on it and leave it open.
       super(dbCon);
    }

    /**
      * This method returns the referenced entity data for the fields of all components in the list.  
      * @param tid
      * @param entityListData
      * @throws VermilionFatalException
      */
    public ReferenceEntityListData findByCriteria(int tid, ViewCompListData entityListData)throws VermilionNonFatalException, VermilionFatalException
    {
        // "both" matches neither branch of the mode test, so no MULTIPLE_FG filter is added and
        // every field is returned.
        return getReferenceEntityList(tid, entityListData,"both");
    }

	   /**
	    * mode "single" keeps fields whose MULTIPLE_FG is null or 0, "multi" keeps the rest, and
	    * any other value adds no filter. An empty component list runs no query and returns an
	    * empty list.
	    */
	   public ReferenceEntityListData getReferenceEntityList(int tid, ViewCompListData entityListData,String mode) 
	       throws VermilionNonFatalException, VermilionFatalException
	{
		ResultSet			  resultSet 		= null;
		LoggableStatement	  preparedStatement	= null;
		int				      iCounter			= 1;

		// viewCompLD is another name for the argument, not a copy; the method only reads it.
		ViewCompListData viewCompLD       = entityListData;
		ReferenceEntityListData refLD    = new ReferenceEntityListData();

		try
		{
        // The outer join keeps fields that have no reference row, so REF_ENTITY_ID is null for
        // them. DISTINCT collapses identical rows, for example when the same reference is stored
        // twice.
        String queryString = "SELECT DISTINCT EF.ENTITY_ID, " +
                                 "       EF.ENTITY_FIELD_ID, " +
                                 "       RE.REF_ENTITY_ID, " +
                                 "       EF.MULTIPLE_FG " +
                                 "FROM   TBL_ENTITY_FIELD EF " +
                                 "LEFT OUTER JOIN TBL_ENTITY_FLD_REF_ENTITY RE ON " +
                                 "( RE.TID = ? AND " +
                                 "RE.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID )" +
                                 "WHERE  EF.TID = ? " +
                                 "AND EF.ENTITY_ID = ?";
                                 
            //param based on mode
            if ("single".equals(mode))
            {
                // Null counts as single-valued here, so fields with no flag fall into "single" and
                // never into "multi".
                queryString += " AND (EF.MULTIPLE_FG IS NULL OR EF.MULTIPLE_FG = 0)";
            }
            else if ("multi".equals(mode))
            {
                queryString += " AND EF.MULTIPLE_FG IS NOT NULL AND EF.MULTIPLE_FG <> 0";
            }
				   
				//prepare the query string
				preparedStatement = new LoggableStatement(tid,dbCon, queryString);
				
			

				// The statement is prepared once and rebound for each component. iCounter is reset
				// each pass so the three parameters always land in positions 1 to 3.
				for(int i=0;i<viewCompLD.getSize();i++)
				{
					iCounter = 1;
					preparedStatement.setInt(iCounter++, tid);
					preparedStatement.setInt(iCounter++, tid);
					// The component's id is used as the ENTITY_ID to match.
					preparedStatement.setInt(iCounter++, viewCompLD.getCompAt(i).getCompId());
					resultSet = preparedStatement.executeQuery();
					while(resultSet.next())
					{
						RefrenceEntityData refID = new RefrenceEntityData();
						refID.setEntityID(resultSet.getInt("ENTITY_ID"));
						refID.setEntityFieldID(resultSet.getInt("ENTITY_FIELD_ID"));
						// A null REF_ENTITY_ID from the outer join reads as 0 through getInt.
						refID.setReferenceEntityID(resultSet.getInt("REF_ENTITY_ID"));
						// A field counts as a multiple reference only when it refers to something
						// and its flag is nonzero. For example, reference 0 with flag 1 gives
						// false, and reference 7 with flag 1 gives true.
						refID.setMultiRef( (refID.getReferenceEntityID() > 0 && resultSet.getInt("MULTIPLE_FG") != 0 ) );
						// Results from all components go into one list in component order;
						// duplicates across components are not removed.
						refLD.addRefEntity(refID);						
					}	
					// Each result set is closed before the next execute on the same statement.
					// Nulling it keeps the finally block from closing it twice.
					resultSet.close();
			       resultSet = null;
				}
		}
		catch (SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) +"Exception in getReferenceEntityList(). " +
			           "Error Message: " + e.getMessage(),e); 	
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +"SQL Error in getReferenceEntityList(). "
												 + "Error Message: "
												 + e.getMessage()
												 + "SQL state: " + e.getSQLState()
                                                 + "Error code: " + e.getErrorCode(), 10);
		}
		finally
		{
			// Releases whatever is still open after the loop or after an SQLException, and ignores
			// close failures so they cannot hide the original error.
			if(resultSet != null)
			   {
				   try
				   {
					   resultSet.close();

				   }
				   catch (SQLException se)
				   {
				   }

		 		}
				 if(preparedStatement != null)
				   {
					   try
					   {
						   preparedStatement.close();

					   }
					   catch (SQLException se)
					   {
					   }

		 		   }
		}
		return (refLD);
	}
 
    /**
     * Returns the referenced entity id of an entity field, or 0 if none.
     * @param tid
     * @param iEntityId
     * @param iEntityFieldId
     * @return
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
     public  int getFieldReferenceEntityId(int tid, int iEntityId, int iEntityFieldId)
                throws VermilionNonFatalException, VermilionFatalException 
    {
        
        // Stays 0 when the field has no reference row, so 0 is the "no reference" answer.
        int iRefEntityId = 0;
        LoggableStatement preparedStatement = null;
        ResultSet         resultSet = null;

        try{

            // Unlike getReferenceEntityList this is an inner join, so a field without a reference
            // produces no row at all. The tenant is bound for both tables.
            String queryString =    " SELECT RE.REF_ENTITY_ID " +
                                    " FROM   TBL_ENTITY_FIELD EF, " +
                                    "        TBL_ENTITY_FLD_REF_ENTITY RE " +
                                    " WHERE  EF.TID = ? AND RE.TID = ? " +
                                    " AND    EF.ENTITY_ID = ? " +
                                    " AND    EF.ENTITY_FIELD_ID = ? " +
                                    " AND    RE.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID";
            //prepare the query string
            preparedStatement = new LoggableStatement(tid,dbCon, queryString);
            int iCounter = 1;
            preparedStatement.setInt(iCounter++, tid);
            preparedStatement.setInt(iCounter++, tid);
            preparedStatement.setInt(iCounter++, iEntityId);
            preparedStatement.setInt(iCounter++, iEntityFieldId);
            // Only the first row is used. With no ORDER BY, which row comes first is not fixed
            // when a field has several references.
            preparedStatement.setFetchSize(1);
            //execute the query string
            resultSet = preparedStatement.executeQuery();
            
            //get the object
            if(resultSet.next())
            {
                iRefEntityId = resultSet.getInt("REF_ENTITY_ID");
            }
        }
        catch (SQLException e)
        {
            // SQL errors become fatal code 10. The result set and statement are still closed by
            // the finally block below.
            logManager.error(VRMUtility.getTenancyPrefix(tid) +"Exception in getFieldReferenceEntityId(). " +
                       "Error Message: " + e.getMessage(),e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +"SQL Error in getFieldReferenceEntityId(). "
                                                 + "Error Message: "
                                                 + e.getMessage()
                                                 + "SQL state: " + e.getSQLState()
                                                 + "Error code: " + e.getErrorCode(), 10);
        }
        finally
        {
            if(resultSet != null)
               {
                   try
                   {
                       resultSet.close();

                   }
                   catch (SQLException se)
                   {
                   }

                }
                 if(preparedStatement != null)
                   {
                       try
                       {
                           preparedStatement.close();

                       }
                       catch (SQLException se)
                       {
                       }

                   }
        }
        
        // Either the first matching reference id or 0; nothing here raises
        // VermilionNonFatalException.
        return iRefEntityId;
	}
}

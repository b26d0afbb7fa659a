/*
 * For each entry of the input list, runs a query selected by the entry's source type and appends
 * every (referenced entity id, entity id) row to one new list, which is returned. The input list
 * is only read. Every query is filtered on the tenant id and the entry's source id. A SQL failure
 * on any entry stops the whole method and raises fatal code 10 with the tenancy prefix. No partial
 * list is returned.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InputRSTEntitiesDAO extends AbstractRelationalDAO{
    
    private static Log logManager = LogFactory.getLog(InputRSTEntitiesDAO.class);
    
    public InputRSTEntitiesDAO(Connection con) throws VermilionFatalException
    {
        //Initialize the super-class
        super(con);
    }
    
    /**
     * An empty input list runs no queries and returns an empty list.
     */
    public InputRSTListData findByCriteria(int tid, InputRSTListData inputRSTListData) throws VermilionNonFatalException, VermilionFatalException
    {
        
        LoggableStatement ps = null;
        ResultSet rs = null;
        InputRSTListData inputRSTLD = new InputRSTListData();
        String queryString = null;
        
        try
        {
            // For each Referenced Reference there is an row in the TBL_RST_SQL_PARAMETER
            // table, however any Parameter Field of a The Reference Entity
            // used in the Input filter of the DST datasets will be included.
            // Parameter Fields for the Referenced Entity are looked up through the
            // TBL_ENTITY_FLD_REF_ENTITY table.
            for (int i = 0; i < inputRSTListData.getSize(); i++){
                // Source type 1 uses the RST query. Any other value falls through to the DST
                // query.
                if (inputRSTListData.getInputRSTAt(i).getInputSourceType() ==  1){                        
                // The left outer join keeps parameter fields that have no referenced entity. Their
                // REF_ENTITY_ID is SQL NULL, which getInt reads as 0.
                queryString =
                                " SELECT REF.REF_ENTITY_ID, EF.ENTITY_ID " +
                                " FROM   TBL_ENTITY_FIELD EF " +
                                " LEFT OUTER JOIN TBL_ENTITY_FLD_REF_ENTITY REF ON ( REF.TID = ? AND REF.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ) " +
                                " WHERE  EF.TID = ? " +
                                " AND    EF.ENTITY_FIELD_ID IN ( " +
                                "        SELECT ENTITY_FIELD_ID FROM TBL_RST_SQL_PARAMETER WHERE TID = ? AND RST_ID = ? " +
                                "        ) ";
                }
                else {
                // The implicit inner join returns only the fields of the DST's entities that do
                // reference another entity.
                queryString =
                    " SELECT  REF.REF_ENTITY_ID, EF.ENTITY_ID " +
                    " FROM   TBL_ENTITY_FLD_REF_ENTITY REF, TBL_ENTITY_FIELD EF " +
                    " WHERE  REF.TID = ? AND EF.TID = ? " + 
                    " AND    EF.ENTITY_ID IN ( SELECT ENTITY_ID FROM TBL_DST_ENTITY WHERE TID = ? AND DST_ID = ? ) " +
                    " AND    REF.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ";
                }
                
                // A new statement is prepared for each entry because the query text can change
                // from one entry to the next.
                ps = new LoggableStatement(tid, dbCon , queryString );
                
                
                int iInOutSrcId = inputRSTListData.getInputRSTAt(i).getInoutSourceID();
            
                
                // Both queries take their parameters in the same order: three tenant ids, then the
                // source id. One binding sequence therefore serves either query.
                int iCounter = 1;
                
                ps.setInt(iCounter++ , tid);
                ps.setInt(iCounter++ , tid);
                ps.setInt(iCounter++ , tid);
                ps.setInt(iCounter++ , iInOutSrcId);
                
                
                rs = ps.executeQuery();
        
                
                while( rs.next() )
                {
                    InputRSTData inputData = new InputRSTData();
                    
                    inputData.setReferenceEntityID (    rs.getInt("REF_ENTITY_ID")  );
                    inputData.setEntityID(              rs.getInt("ENTITY_ID")      );         
                    
                    // Rows from all entries are appended in order, and duplicate pairs are not
                    // removed.
                    inputRSTLD.addInputRST(inputData);
                    
                    inputData = null;
                    
                }

                // Release this iteration's cursor before the next query
                rs.close();
                // Setting the handles to null after closing them stops the finally block from
                // closing them a second time. That block only closes what an exception left open.
                rs = null;
                ps.close();
                ps = null;
        
            }
        
        } catch ( SQLException e ) {
            logManager.error(VRMUtility.getTenancyPrefix(tid)+"Exception in findByCriteria() method of InputRSTEntitiesDAO. ERROR: "  + e.getMessage(), e);
            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in findByCriteria() method of InputRSTEntitiesDAO. ERROR: "  + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode() , 10);
        } finally {
            
            if ( rs != null  ) {
                try {
                    rs.close();
                   } catch (SQLException se) {}
               }
            if ( ps != null  ) {
                   try {
                       ps.close();
                   } catch (SQLException se) {}
               }
            
        }
        return inputRSTLD;
    }    
}

/*
 * Finds which of an entity's deleted rows are still in use within a tenant by matching the rows'
 * key values against three reference tables in turn: component entities, report entity instances
 * and workflow schedule entity values. Each later stage runs only when the stages before it
 * matched nothing, so the result holds the key values from the first table that has any. When a
 * stage finds exactly one key value, a follow-up query fetches the names of the components, report
 * instances or schedules that use it and appends them to that single entry. All queries share one
 * statement variable and one result-set variable on the connection given to the constructor, and
 * each query's pair is closed before the next is opened.
 */
package com.tordanor.vrs.core.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every query here filters each joined table by the same tenant id and ties both the key-value
 * table and the reference table to the entity row table on entity id and row id.
 */
public class EntityValuesRefDAO extends AbstractRelationalDAO {

    private static Log     logManager   = LogFactory.getLog(EntityValuesRefDAO.class);

    /**
     * The connection is handed to AbstractRelationalDAO and read back as this.dbCon by every query
     * in findByCriteria.
     */
    public EntityValuesRefDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }
    

    /**
     * Finds the key values of the deleted rows that are still referenced by
     * components, report instances or schedules.
     */
    public ArrayList<String> findByCriteria(final int tid, final EntityFieldValueListData fieldValueLD)
        throws VermilionNonFatalException, VermilionFatalException {

        // Declared outside the try block so that the finally block can close whichever statement
        // and result set were opened last, even when a query fails partway through.
        LoggableStatement psEntity = null;
        ResultSet         rsEntity = null;

        String strQueryString = null;
        
        // A null list of deleted rows is treated as zero rows on the next lines.
        ArrayList<EntityRowData>alDeleteRows = fieldValueLD.getDeletedRows();

        // This entity id binds the ER.ENTITY_ID marker in every query, which limits all matches to
        // rows of this one entity.
        int entityId = fieldValueLD.getEntityInfo().getEntityID();
        
        int iRows = alDeleteRows == null ? 0 : alDeleteRows.size();
        if (iRows == 0) {
            return new ArrayList<String>();
        }

        // Builds the IN list from each deleted row's comp id, adding a comma after every id except
        // the last. Example: ids 11, 12 and 15 give "11,12,15". The list is written into the SQL
        // text itself rather than bound, so each query keeps a fixed count of four or five ?
        // markers.
        StringBuilder sbRowIds = new StringBuilder();
        for (int i = 0; i < iRows; i++) {
            // The assignment compiles only because EntityRowData is a ViewCompData, whose
            // getCompId supplies the row id.
            ViewCompData rowData = alDeleteRows.get(i);             
            sbRowIds.append(rowData.getCompId() + (i < iRows-1 ? ",":""));        
        }
        
        // Holds at most the key values from one stage; entries pass through the inherited
        // emptyStringToNull before being added.
        ArrayList<String> rowList = new ArrayList<String>();
                                         
        try {            
                                         
            // does the key value appear in COMPONENT_ENTITIES?
            strQueryString = " SELECT DISTINCT KV.KEY_VALUE_TX " +
                " FROM   TBL_COMPONENT_ENTITIES CE, " +
                "TBL_ENTITY_ROW ER, " +
                "TBL_ENTITY_KEY_VALUES KV " +                
                " WHERE  CE.TID = ? AND ER.TID = ? AND KV.TID = ? " +
                " AND    CE.ENTITY_ID = ER.ENTITY_ID " +
                " AND    CE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                " AND    KV.ENTITY_ID = ER.ENTITY_ID " + 
                " AND    KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                " AND    ER.ENTITY_ID = ? " +
                " AND    KV.ENTITY_ROW_ID IN (" + sbRowIds + ") ";
                                              
            psEntity = new LoggableStatement(tid, this.dbCon, strQueryString);
                                         
            // Markers are bound in SQL order: the three tenant ids for CE, ER and KV, then the
            // entity id.
            int iCounter = 1;
            psEntity.setInt(iCounter++, tid);
            psEntity.setInt(iCounter++, tid);
            psEntity.setInt(iCounter++, tid);
            psEntity.setInt(iCounter++, entityId);            

            rsEntity = psEntity.executeQuery();  
            
            // DISTINCT returns each key value once, even when several components reference the
            // same row.
            while(rsEntity.next()) {
                rowList.add(emptyStringToNull(rsEntity.getString("KEY_VALUE_TX")));
            }
            
            // Closed here because the variables are reassigned for the next query, and the finally
            // block can only close whichever pair was opened last.
            rsEntity.close();
            psEntity.close();
            
            // Names are looked up only when exactly one key value matched; with two or more, the
            // key values are returned without names. Example: key value K referenced by components
            // A and B becomes "K - component(s) A, B".
            if(rowList.size() == 1) {                                                                                 

                strQueryString = 
                    "SELECT DISTINCT CO.COMP_NAME_NM " +
                    "FROM   TBL_COMPONENT_ENTITIES CE, " +
                    "TBL_ENTITY_ROW ER, " +
                    "TBL_ENTITY_KEY_VALUES KV, " +
                    "TBL_COMPONENT_DEFINITION CO " +
                    "WHERE  CE.TID = ? AND ER.TID = ? AND KV.TID = ? AND CO.TID = ? " +                    
                    "AND    CE.ENTITY_ID = ER.ENTITY_ID " +
                    "AND    CE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                    "AND    KV.ENTITY_ID = ER.ENTITY_ID " +
                    "AND    KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                    "AND    ER.ENTITY_ID = ? " +
                    "AND    KV.ENTITY_ROW_ID IN (" + sbRowIds + ") " +
                    "AND    CE.COMP_DEFINITION_ID = CO.COMP_DEFINITION_ID ";
                                                    
                psEntity = new LoggableStatement(tid, this.dbCon, strQueryString);
                                             
                // Five markers this time, the fourth tenant id being for the CO component
                // definition table, followed by the entity id.
                iCounter = 1;
                psEntity.setInt(iCounter++, tid);
                psEntity.setInt(iCounter++, tid);
                psEntity.setInt(iCounter++, tid);
                psEntity.setInt(iCounter++, tid);
                psEntity.setInt(iCounter++, entityId);            

                rsEntity = psEntity.executeQuery();
                
                StringBuilder sbComponents = new StringBuilder(" - component(s) ");
                
                // The firstRow flag puts ", " between names but not before the first one.
                boolean firstRow = true;
                while(rsEntity.next()) {
                    sbComponents.append(firstRow ? "" : ", ");
                    sbComponents.append(emptyStringToNull(rsEntity.getString("COMP_NAME_NM")));
                    firstRow = false;
                }
                
                rsEntity.close();
                psEntity.close();
                
                // update the original value from the query to include the component names as well
                rowList.set(0, rowList.get(0) + sbComponents.toString());
            }                

            // The report-instance stage runs only when no component references any of the deleted
            // rows.
            if(rowList.size() == 0) {
                // does the key value appear in REPORT_ENTITY_INSTANCE?
                strQueryString = 
                    "SELECT DISTINCT KV.KEY_VALUE_TX " +
                    "FROM   TBL_RG_REPORT_ENTITY_INST RE, " +
                    "TBL_ENTITY_ROW ER, " +
                    "TBL_ENTITY_KEY_VALUES KV " +            
                    "WHERE  RE.TID = ? AND ER.TID = ? AND KV.TID = ? " +
                    "AND    RE.ENTITY_ID = ER.ENTITY_ID " +
                    "AND    RE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                    "AND    KV.ENTITY_ID = ER.ENTITY_ID " +
                    "AND    KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " + 
                    "AND    ER.ENTITY_ID = ? " +
                    "AND    KV.ENTITY_ROW_ID IN (" + sbRowIds + ") ";

                psEntity = new LoggableStatement(tid, this.dbCon, strQueryString);
                                             
                // Same binding order as the component query: tenant ids for RE, ER and KV, then
                // the entity id.
                iCounter = 1;
                psEntity.setInt(iCounter++, tid);
                psEntity.setInt(iCounter++, tid);
                psEntity.setInt(iCounter++, tid);
                psEntity.setInt(iCounter++, entityId);            

                rsEntity = psEntity.executeQuery();
                
                while(rsEntity.next()) {
                    rowList.add(emptyStringToNull(rsEntity.getString("KEY_VALUE_TX")));
                }
                
                rsEntity.close();
                psEntity.close();
                
                // As with components, report names are looked up only for a single matching key
                // value; the result reads like "K - report instance(s) R1, R2".
                if(rowList.size() == 1) {                                                                                 

                    strQueryString = 
                        "SELECT DISTINCT RI.REPORT_DEFINITION_NM " +
                        "FROM  TBL_RG_REPORT_ENTITY_INST RE, " +
                        "TBL_ENTITY_ROW ER, " +
                        "TBL_ENTITY_KEY_VALUES KV, " +
                        "TBL_RG_REPORT_INSTANCE RI " +
                        "WHERE RE.TID = ? AND ER.TID = ? AND KV.TID = ? AND RI.TID = ? " +
                        "AND   RE.ENTITY_ID = ER.ENTITY_ID " +
                        "AND   RE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                        "AND   KV.ENTITY_ID = ER.ENTITY_ID " +
                        "AND   KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                        "AND   ER.ENTITY_ID = ? " +
                        "AND   KV.ENTITY_ROW_ID IN (" + sbRowIds + ") " +
                        "AND   RE.REPORT_INSTANCE_ID = RI.REPORT_INSTANCE_ID";
                                                        
                    // The fourth tenant id binds RI.TID for the report instance table that
                    // supplies the names.
                    psEntity = new LoggableStatement(tid, this.dbCon, strQueryString);
                                                 
                    iCounter = 1;
                    psEntity.setInt(iCounter++, tid);
                    psEntity.setInt(iCounter++, tid);
                    psEntity.setInt(iCounter++, tid);
                    psEntity.setInt(iCounter++, tid);
                    psEntity.setInt(iCounter++, entityId);             

                    rsEntity = psEntity.executeQuery();
                    
                    StringBuilder sbReports = new StringBuilder(" - report instance(s) ");
                    
                    boolean firstRow = true;
                    while(rsEntity.next()) {
                        sbReports.append(firstRow ? "" : ", ");
                        sbReports.append(emptyStringToNull(rsEntity.getString("REPORT_DEFINITION_NM")));
                        firstRow = false;
                    }
                    
                    rsEntity.close();
                    psEntity.close();
                    
                    // update the original value from the query to include the report names as well
                    rowList.set(0, rowList.get(0) + sbReports.toString());
                }                                                                                        
            }                

            // The schedule stage runs only when neither components nor report instances reference
            // the deleted rows.
            if(rowList.size() == 0) {
                // does the key value appear in WF_SCHEDULE_ENTITY_VALUE?
                strQueryString = 
                    "SELECT DISTINCT KV.KEY_VALUE_TX " +
                    "FROM   TBL_WF_SCHEDULE_ENTITY_VALUE SE, " +
                    "TBL_ENTITY_ROW ER, " +
                    "TBL_ENTITY_KEY_VALUES KV " +
                    "WHERE  SE.TID = ? AND ER.TID = ? AND KV.TID = ? " +
                    "AND    SE.ENTITY_ID = ER.ENTITY_ID " +
                    "AND    SE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                    "AND    KV.ENTITY_ID = ER.ENTITY_ID " +
                    "AND    KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                    "AND    ER.ENTITY_ID = ? " +
                    "AND    KV.ENTITY_ROW_ID IN (" + sbRowIds + ") ";
                
                psEntity = new LoggableStatement(tid, this.dbCon, strQueryString);
                
                iCounter = 1;
                psEntity.setInt(iCounter++, tid);
                psEntity.setInt(iCounter++, tid);
                psEntity.setInt(iCounter++, tid);
                psEntity.setInt(iCounter++, entityId);
                
                rsEntity = psEntity.executeQuery();
                
                while(rsEntity.next()) {
                    rowList.add(emptyStringToNull(rsEntity.getString("KEY_VALUE_TX")));
                }

                rsEntity.close();
                psEntity.close();                        
                
                // A single matching key value gets the names of its schedules appended, for
                // example "K - schedule(s) S1".
                if(rowList.size() == 1) {
                    strQueryString = 
                        "SELECT DISTINCT SC.SCHEDULE_NAME_NM " +
                        "FROM  TBL_WF_SCHEDULE_ENTITY_VALUE SE, " +
                        "TBL_ENTITY_ROW ER, " +
                        "TBL_ENTITY_KEY_VALUES KV, " +
                        "TBL_WF_SCHEDULE SC " +
                        "WHERE SE.TID = ? AND ER.TID = ? AND KV.TID = ? AND SC.TID = ? " +
                        "AND   SE.ENTITY_ID = ER.ENTITY_ID " +
                        "AND   SE.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                        "AND   KV.ENTITY_ID = ER.ENTITY_ID " +
                        "AND   KV.ENTITY_ROW_ID = ER.ENTITY_ROW_ID " +
                        "AND   ER.ENTITY_ID = ? " +
                        "AND   KV.ENTITY_ROW_ID IN (" + sbRowIds + ") " +
                        "AND   SE.SCHEDULE_ID = SC.SCHEDULE_ID";
                    
                    // Bound in order: tenant ids for SE, ER, KV and SC, then the entity id.
                    psEntity = new LoggableStatement(tid, this.dbCon, strQueryString);
                    
                    iCounter = 1;
                    psEntity.setInt(iCounter++, tid);
                    psEntity.setInt(iCounter++, tid);
                    psEntity.setInt(iCounter++, tid);
                    psEntity.setInt(iCounter++, tid);
                    psEntity.setInt(iCounter++, entityId);
                    
                    rsEntity = psEntity.executeQuery();
                    
                    StringBuilder sbSchedules = new StringBuilder(" - schedule(s) ");
                    
                    boolean firstRow = true;
                    while(rsEntity.next()) {
                        sbSchedules.append(firstRow ? "" : ", ");
                        sbSchedules.append(emptyStringToNull(rsEntity.getString("SCHEDULE_NAME_NM")));
                        firstRow = false;
                    }
                    
                    rsEntity.close();
                    psEntity.close();
                    
                    // update the original value from the query to include the schedule names as well
                    rowList.set(0, rowList.get(0) + sbSchedules.toString());
                }
                
            }
                                                
            // Returns an empty list when no stage finds a reference. Otherwise the list holds
            // entries from exactly one stage, and the first entry carries names only if it is the
            // sole entry.
            return rowList;
        } catch (SQLException e) {
            // The message combines the tenancy prefix, the driver message, the SQL state and the
            // vendor error code; that code is also passed into the VermilionFatalException thrown
            // to the caller.
            String errorText = VRMUtility.getTenancyPrefix(tid)
                + "Error in EntityValuesRefDAO.findByCriteria()" + e.getMessage()
                + "SQL state: " + e.getSQLState() + "Error code: "
                + e.getErrorCode();
            logManager.error(errorText, e);
            throw new VermilionFatalException(errorText, e.getErrorCode());
        }       
        finally {
            
            // On the normal path these objects were already closed above, and closing a JDBC
            // ResultSet a second time has no effect. Close failures are swallowed so they do not
            // replace the return value or the exception already being thrown.
            if (rsEntity != null) {
                try {
                    rsEntity.close();
                } catch (SQLException se) {
                    ;
                }
            }
            
            // Closes the last statement opened; as with the result set, any error from close is
            // ignored.
            if (psEntity != null) {
                try {
                    psEntity.close();
                } catch (SQLException se) {
                    ;
                }
            }
        }
    }
}

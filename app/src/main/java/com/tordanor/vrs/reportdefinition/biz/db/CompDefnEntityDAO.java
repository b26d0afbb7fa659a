/*
 * Reads, inserts, replaces and deletes the rows of TBL_COMPONENT_ENTITIES, which link a component
 * definition to entity rows and an optional DST, with every statement limited by the tenant id
 * passed first to each method. Reads join each link row to its entity's key and description field
 * values and map each result row into a CompDefnEntityData held in a CompDefnEntityListData.
 * Writes take the same list type back, and storeByCriteria deletes all of a component's links
 * before inserting the list again. Every statement is built as SQL text, run through a
 * LoggableStatement on the inherited connection, and closed in a finally block. SQL errors become
 * VermilionNonFatalException for a few recognised error codes and VermilionFatalException for all
 * others.
 */
package com.tordanor.vrs.reportdefinition.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractPerformanceDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnEntityListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnListData;
import com.tordanor.vrs.reportdefinition.biz.data.CompDefnViewData;

import java.io.IOException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Extends AbstractPerformanceDAO, which supplies the dbCon field and the helpers
 * emptyStringToNull, getSQLFuncFormatDate, isThisSQLError and the removeCollectionByCriteria
 * overload used below; apart from the logger this class holds no state, so one instance can run
 * its methods in any order on the same connection.
 */
public class CompDefnEntityDAO extends AbstractPerformanceDAO {
     /**
      * One logger shared by all instances; debug marks method entry and exit, info mostly precedes
      * exceptions rethrown as non-fatal, and error precedes fatal ones together with the stack
      * trace.
      */
     private static Log log = 
          LogFactory.getLog(CompDefnEntityDAO.class);
     
     /**
      * Constructor
      *  
      * @param dbCon - (database connection instance)
      * @throws VermilionFatalException
      */
     public CompDefnEntityDAO(Connection dbCon) throws 
          VermilionFatalException{
          // The connection is kept by the superclass as dbCon; no method in this class commits,
          // rolls back or closes it.
          super(dbCon);
     }
     
     /**
      * Gets the entity values of a component definition, without referenced entities.
      * 
      * @param compDefnId - (Report Component Definition ID)
      * @return CompDefnEntityListData - Component Definiton array data
      * @throws VermilionFatalException
      * @throws VermilionNonFatalException
      */
     public CompDefnEntityListData getCompDefnEntVals(int tid, int compDefnId) throws VermilionNonFatalException, VermilionFatalException {
    	 // Delegates with includeReferencedEntities set to false, so only the SQL of the first
    	 // SELECT is built and only the component's own entity rows come back.
    	 return getCompDefnEntVals(tid, compDefnId, false);
     }
     
     /**
      * Gets the entity values of a component definition.
      * 
      * @param compDefnId - (Report Component Definition ID)
      * @param includeReferencedEntities - also return entities referenced by the component's entities
      * @return CompDefnEntityListData - Component Definiton array data
      * @throws VermilionFatalException
      * @throws VermilionNonFatalException
      */
     public CompDefnEntityListData getCompDefnEntVals(int tid, int compDefnId, boolean includeReferencedEntities) throws 
          VermilionNonFatalException, VermilionFatalException {
          log.debug("In getCompDefnEntVals() of CompDefnEntityDAO "); 
          // Statement and result set are declared outside the try so the finally block can close
          // whichever of them was opened, even when preparing or executing fails part way.
          LoggableStatement psGetEntityData=null;
          ResultSet rsGetEntityData=null;
          // Created before the try so that a query with no rows returns an empty list rather than
          // null; the list reaches the caller only when no exception escapes.
          CompDefnEntityListData mCompDefnEntityLD = new CompDefnEntityListData();
          int counter=1;
          try {
               StringBuilder sbQry = new StringBuilder();
               // Each row of this first SELECT is one link row of the component joined to the
               // key-field value and the description-field value of its entity row; the KEY_VAL,
               // DESC_VAL, KF_ and DF_ aliases are the names the read loop looks up, so renaming
               // one here needs the same change there.
               sbQry.append("SELECT TCE.COMP_DEFINITION_ID, ");
               sbQry.append("       DST.DST_ID, ");
               sbQry.append("       DST.DST_CODE_CD, ");
               sbQry.append("       TCE.ENTITY_ID, ");
               sbQry.append("       E.ENTITY_CODE_CD, ");
               sbQry.append("       E.ENTITY_NM, ");
               sbQry.append("       TCE.ENTITY_ROW_ID, ");
               sbQry.append("       EKV.VALUE_UN KEY_VAL, ");
               sbQry.append("       EDV.VALUE_UN DESC_VAL, ");
               sbQry.append("       EKV.ENTITY_FIELD_ID KF_ID, ");
               sbQry.append("       EKF.DISPLAY_FORMAT_NM KF_FORMAT, ");
               sbQry.append("       EKF.DATA_TYPE_CD KF_DATA_TYPE, ");
               sbQry.append("       EDV.ENTITY_FIELD_ID DF_ID, ");
               sbQry.append("       EDF.DISPLAY_FORMAT_NM DF_FORMAT, ");
               sbQry.append("       EDF.DATA_TYPE_CD DF_DATA_TYPE, ");
               sbQry.append("       TCE.MODIFIEDBY_ID, ");
               sbQry.append("       TCE.UPT_DT, ");
               sbQry.append("       TCE.LOCKCOUNT ");
               sbQry.append("FROM   TBL_ENTITY E, ");
               // The left outer join keeps links that have no DST: their DST_ID and DST_CODE_CD
               // come back as NULL, which getInt turns into 0 and getString into null when the
               // rows are read.
               sbQry.append("       TBL_COMPONENT_ENTITIES TCE LEFT OUTER JOIN TBL_DST DST ON TCE.TID = DST.TID AND TCE.DST_ID = DST.DST_ID, ");
               sbQry.append("       TBL_ENTITY_FIELD_VALUE EKV, ");
               sbQry.append("       TBL_ENTITY_FIELD_VALUE EDV, ");
               sbQry.append("       TBL_ENTITY_FIELD EKF, ");
               sbQry.append("       TBL_ENTITY_FIELD EDF ");
               // Every table alias is filtered by the same tenant id; these six TID placeholders
               // plus the component id give seven parameters for this half, bound in exactly this
               // order further down.
               sbQry.append("WHERE  E.TID = ? ");
               sbQry.append("AND    TCE.TID = ? ");
               sbQry.append("AND    EKV.TID = ? ");
               sbQry.append("AND    EDV.TID = ? ");
               sbQry.append("AND    EKF.TID = ? ");
               sbQry.append("AND    EDF.TID = ? ");
               sbQry.append("AND    TCE.COMP_DEFINITION_ID = ? ");
               // Both value aliases point at the link's entity row; since every join is inner, a
               // linked row missing a key value or a description value is dropped, and an entity
               // with two key fields or two description fields yields one result row per
               // combination.
               sbQry.append("AND    TCE.ENTITY_ROW_ID = EKV.ENTITY_ROW_ID ");
               sbQry.append("AND    TCE.ENTITY_ROW_ID = EDV.ENTITY_ROW_ID ");
               sbQry.append("AND    EKV.ENTITY_ID = EKF.ENTITY_ID  ");
               sbQry.append("AND    E.ENTITY_ID = EKV.ENTITY_ID ");
               sbQry.append("AND    EDV.ENTITY_ID = TCE.ENTITY_ID ");
               sbQry.append("AND    EKF.ENTITY_FIELD_ID = EKV.ENTITY_FIELD_ID ");
               sbQry.append("AND    EDV.ENTITY_FIELD_ID = EDF.ENTITY_FIELD_ID ");
               // Flags are tested with <> 0, so any non-zero value marks a key or description
               // field, while a NULL flag fails the comparison and excludes that field.
               sbQry.append("AND    EKF.IS_KEY_FG <> 0 ");
               sbQry.append("AND    EDF.IS_DESCRIPTION_FG <> 0 ");
               
               //Get referenced entites as well;
               if(includeReferencedEntities) {
                    // UNION ALL keeps duplicates, so a referenced row reached from two link rows
                    // appears twice; both halves must keep the same column count, order and types
                    // for the union to run.
                    sbQry.append("UNION ALL ");
                    // This second half returns entity rows reached through a reference field of
                    // the component's own entity rows: the referenced entity's id, code, name, key
                    // and description values are returned, while COMP_DEFINITION_ID, the DST and
                    // the audit columns still come from the referencing link row.
                    sbQry.append("SELECT TCE.COMP_DEFINITION_ID, ");
                    sbQry.append("       DST.DST_ID, ");
                    sbQry.append("       DST.DST_CODE_CD, ");
                    sbQry.append("       REF_E.ENTITY_ID, ");
                    sbQry.append("       REF_E.ENTITY_CODE_CD, ");
                    sbQry.append("       REF_E.ENTITY_NM, ");
                    sbQry.append("	     REF_EKFV.ENTITY_ROW_ID, ");
                    sbQry.append("       REF_EKFV.VALUE_UN KEY_VAL, ");
                    sbQry.append("	     REF_EDFV.VALUE_UN DESC_VAL, ");
                    sbQry.append("       REF_EKFV.ENTITY_FIELD_ID KF_ID, ");
                    sbQry.append("       REF_EKF.DISPLAY_FORMAT_NM KF_FORMAT, ");
                    sbQry.append("       REF_EKF.DATA_TYPE_CD KF_DATA_TYPE, ");
                    sbQry.append("       REF_EDFV.ENTITY_FIELD_ID DF_ID, ");
                    sbQry.append("       REF_EDF.DISPLAY_FORMAT_NM DF_FORMAT, ");
                    sbQry.append("       REF_EDF.DATA_TYPE_CD DF_DATA_TYPE, ");
                    sbQry.append("       TCE.MODIFIEDBY_ID, ");
                    sbQry.append("	     TCE.UPT_DT, TCE.LOCKCOUNT ");
                    sbQry.append("FROM   TBL_ENTITY E, ");
                    sbQry.append("       TBL_COMPONENT_ENTITIES TCE LEFT OUTER JOIN TBL_DST DST ON TCE.TID = DST.TID AND TCE.DST_ID = DST.DST_ID, ");
                    sbQry.append("       TBL_ENTITY_FIELD_VALUE EFV, ");
                    sbQry.append("       TBL_ENTITY_FIELD EF, ");
                    sbQry.append("	     TBL_ENTITY_FLD_REF_ENTITY EFRE, ");
                    sbQry.append("	     TBL_ENTITY REF_E, ");
                    sbQry.append("	     TBL_ENTITY_FIELD_VALUE REF_EKFV, ");
                    sbQry.append("	     TBL_ENTITY_FIELD_VALUE REF_EDFV, ");
                    sbQry.append("	     TBL_ENTITY_FIELD REF_EKF, ");
                    sbQry.append("	     TBL_ENTITY_FIELD REF_EDF ");
                    // Ten TID placeholders and one component id follow the seven of the first
                    // half, so with referenced entities the statement has 18 parameters in all.
                    sbQry.append("WHERE  E.TID = ? ");
                    sbQry.append("AND    TCE.TID = ? ");
                    sbQry.append("AND    EFV.TID = ? ");
                    sbQry.append("AND    EF.TID = ? ");
                    sbQry.append("AND    EFRE.TID = ? ");
                    sbQry.append("AND    REF_E.TID = ? ");
                    sbQry.append("AND    REF_EKFV.TID = ? ");
                    sbQry.append("AND    REF_EDFV.TID = ? ");
                    sbQry.append("AND    REF_EKF.TID = ? ");
                    sbQry.append("AND    REF_EDF.TID = ? ");
                    sbQry.append("AND    TCE.COMP_DEFINITION_ID = ? ");
                    sbQry.append("AND    E.ENTITY_ID = TCE.ENTITY_ID ");
                    sbQry.append("AND    EFV.ENTITY_ID = TCE.ENTITY_ID ");
                    sbQry.append("AND    EFV.ENTITY_ROW_ID = TCE.ENTITY_ROW_ID ");
                    sbQry.append("AND    EF.ENTITY_ID = E.ENTITY_ID ");
                    // Only single-valued fields are followed; a field whose MULTIPLE_FG is NULL or
                    // 0 counts as single, and any other value excludes it.
                    sbQry.append("AND    (EF.MULTIPLE_FG IS NULL OR EF.MULTIPLE_FG = 0) ");
                    sbQry.append("AND    EFRE.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
                    sbQry.append("AND    REF_E.ENTITY_ID = EFRE.REF_ENTITY_ID ");
                    sbQry.append("AND    EFV.ENTITY_FIELD_ID = EF.ENTITY_FIELD_ID ");
                    sbQry.append("AND    REF_EKFV.ENTITY_ID = REF_E.ENTITY_ID ");
                    // REF_ENTITY_ROW_ID on the referencing field value names the row of the
                    // referenced entity whose key and description values are fetched, and that row
                    // id is what the result reports as ENTITY_ROW_ID.
                    sbQry.append("AND    REF_EKFV.ENTITY_ROW_ID = EFV.REF_ENTITY_ROW_ID ");
                    sbQry.append("AND    REF_EKFV.ENTITY_FIELD_ID = REF_EKF.ENTITY_FIELD_ID ");
                    sbQry.append("AND    REF_EDFV.ENTITY_ID = REF_E.ENTITY_ID ");
                    sbQry.append("AND    REF_EDFV.ENTITY_ROW_ID = EFV.REF_ENTITY_ROW_ID ");
                    sbQry.append("AND    REF_EDFV.ENTITY_FIELD_ID = REF_EDF.ENTITY_FIELD_ID ");
                    sbQry.append("AND    REF_EKF.ENTITY_ID = REF_E.ENTITY_ID ");
                    sbQry.append("AND    REF_EKF.IS_KEY_FG <> 0 ");
                    sbQry.append("AND    REF_EDF.ENTITY_ID = REF_E.ENTITY_ID ");
                    sbQry.append("AND    REF_EDF.IS_DESCRIPTION_FG <> 0 ");
               }
               
               // Placed after the optional union, this ORDER BY sorts the combined result by the
               // first SELECT's output column names, so it must stay the last clause and both
               // names must remain in that select list.
               sbQry.append("ORDER BY DST_CODE_CD, ENTITY_CODE_CD ");
               
               // The statement is prepared on the inherited dbCon, and the tenant id is handed to
               // LoggableStatement as well.
               psGetEntityData = new LoggableStatement(tid, dbCon, sbQry.toString());
               
           	   // counter advances by one per bind, so the calls must follow the placeholder order
           	   // of the text exactly; with the union the positions are 1 to 6 tid, 7 compDefnId, 8
           	   // to 17 tid and 18 compDefnId.
           	   counter = 1;
               psGetEntityData.setInt(counter++, tid);
               psGetEntityData.setInt(counter++, tid);
               psGetEntityData.setInt(counter++, tid);
               psGetEntityData.setInt(counter++, tid);
               psGetEntityData.setInt(counter++, tid);
               psGetEntityData.setInt(counter++, tid);
               psGetEntityData.setInt(counter++, compDefnId);
               
               // The second half's eleven parameters are bound only when its SQL was appended,
               // keeping the bind count equal to the placeholder count, 7 or 18.
               if(includeReferencedEntities) {
            	   psGetEntityData.setInt(counter++, tid);
            	   psGetEntityData.setInt(counter++, tid);
            	   psGetEntityData.setInt(counter++, tid);
            	   psGetEntityData.setInt(counter++, tid);
            	   psGetEntityData.setInt(counter++, tid);
            	   psGetEntityData.setInt(counter++, tid);
            	   psGetEntityData.setInt(counter++, tid);
            	   psGetEntityData.setInt(counter++, tid);
            	   psGetEntityData.setInt(counter++, tid);
            	   psGetEntityData.setInt(counter++, tid);
            	   psGetEntityData.setInt(counter++, compDefnId);
               }
               
               // Runs once; rows arrive in DST code then entity code order, and the list keeps
               // that order because each row is appended in turn.
               rsGetEntityData = psGetEntityData.executeQuery();
               
               // Every result row becomes a new CompDefnEntityData, including rows from the
               // referenced half, which carry no marker setting them apart from the component's
               // own rows.
               while (rsGetEntityData.next()) {
                    CompDefnEntityData mCompDefnEntity = new CompDefnEntityData();
                    // Numeric columns are read with getInt, which returns 0 for SQL NULL, so a
                    // link without a DST comes back with DST id 0.
                    mCompDefnEntity.setICompDefnID(rsGetEntityData.getInt("COMP_DEFINITION_ID"));
                    mCompDefnEntity.setIDstID(rsGetEntityData.getInt("DST_ID"));
                    // Every text column passes through the inherited emptyStringToNull helper
                    // before it is stored on the data object.
                    mCompDefnEntity.setDstCode(emptyStringToNull(rsGetEntityData.getString("DST_CODE_CD")));
                    mCompDefnEntity.setIEntityID(rsGetEntityData.getInt("ENTITY_ID"));
                    mCompDefnEntity.setEntityCode(emptyStringToNull(rsGetEntityData.getString("ENTITY_CODE_CD")));
                    mCompDefnEntity.setEntityName(emptyStringToNull(rsGetEntityData.getString("ENTITY_NM")));
                    mCompDefnEntity.setIEntityRowID(rsGetEntityData.getInt("ENTITY_ROW_ID"));
                    // Field values are read as CLOBs and turned into strings by
                    // VRMUtility.convertClobToString; that conversion can raise IOException, which
                    // has its own catch below.
                    mCompDefnEntity.setComponentEntityValue(VRMUtility.convertClobToString(rsGetEntityData.getClob("KEY_VAL")));
                    mCompDefnEntity.setDescValue(VRMUtility.convertClobToString(rsGetEntityData.getClob("DESC_VAL")));
                    // The key and description field ids, formats and data types are kept alongside
                    // the values so callers can format KEY_VAL and DESC_VAL without another query.
                    mCompDefnEntity.setKeyFieldID(rsGetEntityData.getInt("KF_ID")); 
                    mCompDefnEntity.setKeyFieldFormat(emptyStringToNull(rsGetEntityData.getString("KF_FORMAT")));
                    mCompDefnEntity.setKeyFieldDataType(emptyStringToNull(rsGetEntityData.getString("KF_DATA_TYPE")));
                    mCompDefnEntity.setDescFieldID(rsGetEntityData.getInt("DF_ID")); 
                    mCompDefnEntity.setDescFieldFormat(emptyStringToNull(rsGetEntityData.getString("DF_FORMAT")));
                    mCompDefnEntity.setDescFieldDataType(emptyStringToNull(rsGetEntityData.getString("DF_DATA_TYPE")));
                    mCompDefnEntity.setIModifdByID(rsGetEntityData.getInt("MODIFIEDBY_ID"));
                    mCompDefnEntity.setDtUptDt(rsGetEntityData.getDate("UPT_DT"));
                    mCompDefnEntity.setILockCount(rsGetEntityData.getInt("LOCKCOUNT"));
                    mCompDefnEntityLD.add(mCompDefnEntity);
               }
          } catch(SQLException e) {
               // Error code 8504 is rethrown as non-fatal carrying that same code; any other SQL
               // error is logged with its stack trace and rethrown as fatal with code 10.
               if(e.getErrorCode() == 8504){
                    log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: getCompDefnEntVals() method of CompDefnEntityDAO. "
                              + "ERROR: " + e.getMessage()
                              + "; STATE: " + e.getSQLState()
                              + "; CODE: [" + e.getErrorCode() + "]");
                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: getCompDefnEntVals() method of "
                         + "CompDefnEntityDAO. ERROR: " + e.getMessage()
                         + "; STATE: " + e.getSQLState()
                         + "; CODE: [" + e.getErrorCode() + "]", 
                         e.getErrorCode());
                         
               } else {
                    log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: getCompDefnEntVals() method of "
                              + "CompDefnEntityDAO" 
                              + "ERROR: " + e.getMessage()
                              + "; STATE: " + e.getSQLState()
                              + "; CODE: [" + e.getErrorCode() + "]",
                              e);
                    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) 
                                                      + "SQL Error while in "
                                                      + "getCompDefnEntVals() method in " 
                                                      + "CompDefnEntityDAO" 
                                                      + "of CompDefnEntityDAO. ERROR: " + e.getMessage()
                                                      + "; STATE: " + e.getSQLState()
                                                      + "; CODE: [" + e.getErrorCode() + "]",
                                                      10);
               }
          } catch (IOException ioe){
               // A CLOB read failure is logged and rethrown as non-fatal with code 15103, keeping
               // the IOException as its cause.
               log.error(VRMUtility.getTenancyPrefix(tid) + "Error getting component entity value: " + ioe.getMessage());
               throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Error in getCompDefnEntVals of CompDefnEntityDAO: Error getting value "  
                                                    + ioe.getMessage(), 15103, ioe);
               
          } catch(NumberFormatException e) {
               log.info(VRMUtility.getTenancyPrefix(tid) + "NumberFormatException in CompDefnEntityDAO.getCompDefnEntVals "+ e.getMessage());
               throw new VermilionFatalException("NumberFormatException in CompDefnEntityDAO.getCompDefnEntVals. "
                                                 + "ERROR: " + e.getMessage(),
                                                 14104,e);
          }finally {
               // The result set is closed before its statement; failures while closing are ignored
               // so they cannot replace an exception already leaving the method.
               if(rsGetEntityData !=null){
                    try{
                         rsGetEntityData.close();
                    }catch(SQLException sqle) {
                         //do nothing
                    }
               }
               if(psGetEntityData !=null){
                    try{
                         psGetEntityData.close();
                    }catch(SQLException sqle) {
                         //do nothing
                    }
               }
          }
          log.debug("Exiting getCompDefnEntVals() of CompDefnEntityDAO "); 
          return mCompDefnEntityLD;
     }
     
     /**
      * Gets the primary entity.
      * 
      * @param tid
      * @return CompDefnEntityListData
      * @throws VermilionNonFatalException
      * @throws VermilionFatalException
      */
     public CompDefnEntityListData getPrimaryEntity(int tid) throws 
          VermilionNonFatalException, VermilionFatalException {
          log.debug("In getPrimaryEntity() of CompDefnEntityDAO "); 
          LoggableStatement psGetEntityData=null;
          ResultSet rsGetEntityData=null;
          CompDefnEntityListData mCompDefnEntityLD = new CompDefnEntityListData();
          int counter=1;
          
          try {
               // Records whether any row was read, so an empty result can be reported as an error
               // instead of returned as an empty list.
               boolean bRecordFoundFlag = false;
               
               StringBuilder sbQry = new StringBuilder();
               sbQry.append("SELECT ENTITY_ID, ENTITY_NM ");
               sbQry.append("FROM   TBL_ENTITY ");
               sbQry.append("WHERE  TID = ? ");
               // PRIMARY_ENTITY_FG is bound to 1 and compared with =, so only entities whose flag
               // is exactly 1 qualify; if several do, all of them are returned.
               sbQry.append("AND    PRIMARY_ENTITY_FG = ? ");
               
               psGetEntityData = new LoggableStatement(tid, dbCon, sbQry.toString());
               
               counter = 1;
               psGetEntityData.setInt(counter++, tid);
               psGetEntityData.setInt(counter++, 1); //PrimaryFg is set to 1;
               rsGetEntityData = psGetEntityData.executeQuery();
               
               // Only ENTITY_ID and ENTITY_NM are selected, so every other property of the
               // returned data objects keeps its default.
               while (rsGetEntityData.next()) {
                    CompDefnEntityData mCompDefnEntity = new CompDefnEntityData(); 
                    mCompDefnEntity.setIEntityID(rsGetEntityData.getInt("ENTITY_ID"));
                    // The entity name is stored as the description value, not through
                    // setEntityName, so callers read it with getDescValue.
                    mCompDefnEntity.setDescValue(emptyStringToNull(rsGetEntityData.getString("ENTITY_NM")));
                    mCompDefnEntityLD.add(mCompDefnEntity);
                    bRecordFoundFlag = true;
               }
               
               // No primary entity is a non-fatal error with code 8506; it is not an SQLException,
               // so it passes the catches below unchanged while the finally block still closes the
               // result set and statement.
               if(!bRecordFoundFlag) {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "Primary entity not found");
            	   throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "Primary entity not found", 8506);
               }
               
          } catch(SQLException e) {
               
               // Same mapping as the read above: error code 8504 becomes non-fatal with that code,
               // every other SQL error becomes fatal with code 10 after logging the stack trace.
               if(e.getErrorCode() == 8504){
                    log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: getPrimaryEntity() method of CompDefnEntityDAO. "
                              + "ERROR: " + e.getMessage()
                              + "; STATE: " + e.getSQLState()
                              + "; CODE: [" + e.getErrorCode() + "]");
                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: getPrimaryEntity() method of "
                         + "CompDefnEntityDAO. ERROR: " + e.getMessage()
                         + "; STATE: " + e.getSQLState()
                         + "; CODE: [" + e.getErrorCode() + "]", 
                         e.getErrorCode());
                         
               } else {
                    log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: getPrimaryEntity() method of "
                              + "CompDefnEntityDAO" 
                              + "ERROR: " + e.getMessage()
                              + "; STATE: " + e.getSQLState()
                              + "; CODE: [" + e.getErrorCode() + "]",
                              e);
                    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) 
                                                      + "SQL Error while in "
                                                      + "getPrimaryEntity() method in " 
                                                      + "CompDefnEntityDAO" 
                                                      + "of CompDefnEntityDAO. ERROR: " + e.getMessage()
                                                      + "; STATE: " + e.getSQLState()
                                                      + "; CODE: [" + e.getErrorCode() + "]",
                                                      10);
               }
          } catch(NumberFormatException e) {
               // A NumberFormatException is logged at info level and rethrown as fatal with code
               // 14104, keeping it as the cause.
               log.info(VRMUtility.getTenancyPrefix(tid) + "NumberFormatException in CompDefnEntityDAO.getPrimaryEntity "+ e.getMessage());
               throw new VermilionFatalException("NumberFormatException in CompDefnEntityDAO.getPrimaryEntity. "
                                                 + "ERROR: " + e.getMessage(),
                                                 14104,e);
          }finally {
               if(rsGetEntityData !=null){
                    try{
                         rsGetEntityData.close();
                    }catch(SQLException sqle) {
                         //do nothing
                    }
               }
               if(psGetEntityData !=null){
                    try{
                         psGetEntityData.close();
                    }catch(SQLException sqle) {
                         //do nothing
                    }
               }
          }
          log.debug("Exiting getPrimaryEntity() of CompDefnEntityDAO "); 
          return mCompDefnEntityLD;
     }
     
     /**
      * Inserts the given component entities.
      * 
      * @param tid
      * @param mCompDefnEntityLD - CompDefnEntityListData
      * @throws VermilionNonFatalException
      * @throws VermilionFatalException
      */
     public void createByCriteria(int tid, CompDefnEntityListData mCompDefnEntityLD) throws 
          VermilionNonFatalException, VermilionFatalException {
          log.debug("In createByCriteria() of CompDefnEntityDAO "); 
          
          // A null list is treated as empty: iEntities stays 0, the statement is still prepared
          // and closed, but nothing is inserted.
          int iEntities = 0;
          if(mCompDefnEntityLD != null)
               iEntities = mCompDefnEntityLD.getSize();
          
          CompDefnEntityData mCompDefnEntity = null;
          LoggableStatement psInsertEntityData = null;
          String strDate = null;
          String strInsertEnt = null;
          try {
               StringBuilder sbQry = new StringBuilder();
               sbQry.append("INSERT INTO TBL_COMPONENT_ENTITIES ( ");
               sbQry.append("    TID,");
               sbQry.append("    COMP_DEFINITION_ID,");
               sbQry.append("    DST_ID,");
               sbQry.append("    ENTITY_ID,");
               sbQry.append("    ENTITY_ROW_ID,");
               sbQry.append("    MODIFIEDBY_ID,");
               sbQry.append("    UPT_DT,");
               sbQry.append("    LOCKCOUNT) ");
               // The seventh value is the SQL fragment returned by getSQLFuncFormatDate; the loop
               // binds a date string at position 7 and the lock count at 8, so that fragment must
               // contain exactly one placeholder.
               sbQry.append("VALUES (?,?,?,?,?,?,");
               sbQry.append(getSQLFuncFormatDate());
               sbQry.append(",?)");
               strInsertEnt = sbQry.toString();
               sbQry = null;
               
               // One prepared statement is reused for every entity, with all eight parameters
               // rebound before each executeUpdate.
               psInsertEntityData = new LoggableStatement(tid, dbCon, strInsertEnt);   
               for(int i = 0; i < iEntities; i++) {
                    mCompDefnEntity = mCompDefnEntityLD.getEntityDataAt(i);
                    int counter = 1;
                    psInsertEntityData.setInt(counter++,tid);
                    psInsertEntityData.setInt(counter++,mCompDefnEntity.getICompDefnID()); 
                    
                    // A DST id of 0 or below is stored as SQL NULL, the same form the read query's
                    // outer join returns as DST id 0.
                    if (mCompDefnEntity.getIDstID() > 0) {
                         psInsertEntityData.setInt(counter++, mCompDefnEntity.getIDstID());
                    } else {
                         psInsertEntityData.setNull(counter++,Types.INTEGER);
                    }

                    psInsertEntityData.setInt(counter++, mCompDefnEntity.getIEntityID()); 
                    psInsertEntityData.setInt(counter++, mCompDefnEntity.getIEntityRowID()); 
                    psInsertEntityData.setInt(counter++, mCompDefnEntity.getIModifdByID()); //MODIFIED_BY_ID
                    // UPT_DT is always the current date from VRMUtility.getCurrentDate, taken
                    // again for each row, not any date held on the entity; the modifier id and
                    // lock count are copied from the entity as given.
                    strDate = VRMUtility.getCurrentDate();
                    psInsertEntityData.setString(counter++, strDate); //set UPT_DT
                    psInsertEntityData.setInt(counter++, mCompDefnEntity.getILockCount()); //LOCK_COUNT
                    // Each row runs its own executeUpdate; when one fails, the rows already
                    // inserted by this call are not removed here.
                    psInsertEntityData.executeUpdate();
               }
          } catch(SQLException e) {
               // A duplicate-key error, as recognised by isThisSQLError with
               // DAOConstants.SQL_DUP_VAL_ON_INDEX, becomes non-fatal with code 4; every other SQL
               // error is logged with its stack trace and becomes fatal with code 10.
               if(isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)){
                    log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: create() method of"+
                                   "com.tordanor.vrs.reportdefinition.biz.db."+
                                   "CompDefnEntityDAO "+
                                   "Error Message: " + e.getMessage() +
                                   "SQL state: " + e.getSQLState() +
                                   "Error code: [" + e.getErrorCode() + "]");
                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createbyCriteria() method of "+
                         "com.tordanor.vrs.reportdefinition.biz.db."+
                         "CompDefnEntityDAO "+
                         "Error Message: " + e.getMessage() +
                         "SQL state: " + e.getSQLState() +
                         "Error code: [" + e.getErrorCode() + "]",
                         4);
               } else {
                    log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: createByCriteria() method of"+
                              "com.tordanor.vrs.reportdefinition.biz.db."+
                              "CompDefnEntityDAO" +
                              "Error Message: " + e.getMessage() + " "+
                              "SQL state: " + e.getSQLState() + " "+
                              "Error code: [" + e.getErrorCode() + "] ",e);
                    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in "+
                                                      "createbyCriteria() method in " +
                                                      "CompDefnEntityDAO " +
                                                      "of com.tordanor.vrs.reportdefinition.biz.db.CompDefnEntityDAO"  +
                                                      " Error Message =>"+ e.getMessage() +
                                                      "SQL state: " + e.getSQLState() +
                                                      "Error code: [" + e.getErrorCode() + "]",
                                                      10);
               }
          }finally {
               // Only the insert statement needs closing, since no result set is opened in this
               // method.
               if(psInsertEntityData !=null){
                    try{
                         psInsertEntityData.close();
                    }catch(SQLException sqle) {
                         //do nothing
                    }
               }
          }
          log.debug("Exiting createByCriteria() of CompDefnEntityDAO "); 
     }
     
     /**
      * Replaces the entities of a component definition with the given ones.
      * 
      * @param mInputEntityLD - CompDefnEntityListData
      * @param tid
      * @throws  VermilionNonFatalException, VermilionFatalException
      */
     public void storeByCriteria(int tid, CompDefnEntityListData mInputEntityLD) throws 
          VermilionNonFatalException, VermilionFatalException {
          log.debug("In storeByCriteria() of CompDefnEntityDAO "); 
          CompDefnEntityData mEntityData = null;
          LoggableStatement psModifyEntityData= null;
          // iEntities stays 0 for a null list, which leaves the insert loop with nothing to do.
          int iEntities = 0;
          if (mInputEntityLD != null)
               iEntities = mInputEntityLD.getSize();
          try {
               int iComponentID = 0;
               // The component to clear is taken from the list's getICompDefnID, while each
               // inserted row uses its own entity's getICompDefnID; if those differ, the new rows
               // land under another component than the one cleared.
               iComponentID = mInputEntityLD.getICompDefnID();
               
               //Build and execute DELETE on component.
               StringBuilder sbQry = new StringBuilder();
               // All links of the component are deleted first, so the list passed in becomes its
               // complete new set of links rather than an addition to the existing ones.
               sbQry.append("DELETE FROM TBL_COMPONENT_ENTITIES ");
               sbQry.append("WHERE TID = ? ");
               sbQry.append("AND   COMP_DEFINITION_ID = ? ");
               psModifyEntityData = new LoggableStatement(tid, dbCon, sbQry.toString());   
               int counter = 1;
               psModifyEntityData.setInt(counter++,tid);
               psModifyEntityData.setInt(counter++,iComponentID); //DEFINITION_ID
               // The delete runs whatever the list size, so a list with no entities leaves the
               // component with no links at all.
               psModifyEntityData.executeUpdate();
               
               // The delete statement is closed and the variable cleared before the insert is
               // prepared, so the finally block only ever closes the statement currently held and
               // never closes the delete one twice.
               psModifyEntityData.close();
               psModifyEntityData = null;
               
               //Rebuild component
               sbQry = new StringBuilder();
               sbQry.append("INSERT INTO TBL_COMPONENT_ENTITIES( ");
               sbQry.append("    TID, ");
               sbQry.append("    COMP_DEFINITION_ID, ");
               sbQry.append("    DST_ID, ");
               sbQry.append("    ENTITY_ID, ");
               sbQry.append("    ENTITY_ROW_ID, ");
               sbQry.append("    MODIFIEDBY_ID, ");
               sbQry.append("    UPT_DT, ");
               sbQry.append("    LOCKCOUNT) ");
               sbQry.append("VALUES (?,?,?,?,?,?,");
               // As in createByCriteria, the date fragment fills position 7 and must hold exactly
               // one placeholder, which receives the date string bound in the loop, leaving
               // position 8 for the lock count.
               sbQry.append(getSQLFuncFormatDate());
               sbQry.append(",?)");
               psModifyEntityData = new LoggableStatement(tid, dbCon, sbQry.toString());   
               
               for(int i = 0; i < iEntities; i++) {
                    mEntityData = mInputEntityLD.getEntityDataAt(i);
                      counter = 1;
                     psModifyEntityData.setInt(counter++,tid);
                     psModifyEntityData.setInt(counter++,mEntityData.getICompDefnID());
                     // Positive DST ids are bound as given; any other value reaching this point is
                     // stored as SQL NULL.
                     if (mEntityData.getIDstID() > 0) {
                          psModifyEntityData.setInt(counter++, mEntityData.getIDstID());
                     } else {
                          psModifyEntityData.setNull(counter++,Types.INTEGER);
                     }
                     
                     psModifyEntityData.setInt(counter++,mEntityData.getIEntityID());
                     psModifyEntityData.setInt(counter++,mEntityData.getIEntityRowID());
                     psModifyEntityData.setInt(counter++,mEntityData.getIModifdByID());
                     // Every rebuilt row gets the current date as UPT_DT, so the update dates the
                     // rows had before the delete are not kept.
                     psModifyEntityData.setString(counter++, VRMUtility.getCurrentDate()); //set UPT_DT
                     psModifyEntityData.setInt(counter++,mEntityData.getILockCount());
                     psModifyEntityData.executeUpdate();
               }
          } catch(SQLException e) {
               
               // A duplicate key maps to non-fatal code 4, SQL error code 9 to non-fatal code 9,
               // and every other SQL error to fatal code 10 after logging the stack trace.
               if(isThisSQLError(DAOConstants.SQL_DUP_VAL_ON_INDEX, e)){
                    log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of CompDefnEntityDAO "
                              +"ERROR: " + e.getMessage()
                              +"STATE: " + e.getSQLState()
                              +"CODE: [" + e.getErrorCode() + "]");
                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of CompDefnEntityDAO "
                              +"ERROR: " + e.getMessage()
                              +"; STATE: " + e.getSQLState()
                              +"; CODE: [" + e.getErrorCode() + "]", 
                              4);     
               } else if(e.getErrorCode() == 9) {
                    log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of CompDefnEntityDAO "+
                                   " ERROR: " + e.getMessage()+
                                   "; STATE: " + e.getSQLState()+
                                   "; CODE: [" + e.getErrorCode() + "]");
                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of CompDefnEntityDAO "+
                              "ERROR: " + e.getMessage()+
                              "; STATE: " + e.getSQLState()+
                              "; CODE: [" + e.getErrorCode() + "]",
                              9);
               } else {
                    log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: storeByCriteria() method of CompDefnEntityDAO "+
                                   "ERROR: " + e.getMessage()+
                                   "; STATE: " + e.getSQLState()+
                                   "; CODE: [" + e.getErrorCode() + "] ",e);
                    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in "+
                                                      "storebyCriteria() method in "+
                                                      "CompDefnEntityDAO "+
                                                      " ERROR: " + e.getMessage()+
                                                      "; STATE: " + e.getSQLState()+
                                                      "; CODE: [" + e.getErrorCode() + "]",
                                                      10);
               }
          }finally {
               // Closes only the statement still held, which is the insert statement unless the
               // failure happened during the delete.
               if(psModifyEntityData !=null){
                    try{
                         psModifyEntityData.close();
                    }catch(SQLException sqle) {
                         //do nothing
                    }
               }
          }
          log.debug("Exiting storeByCriteria() of CompDefnEntityDAO "); 
     }
     
     /**
      * Deletes the entities of each component in the list.
      * 
      * @param CompDefnListData - mCompLD
      * @throws VermilionNonFatalException, VermilionFatalException
      */
     public void removeByCriteria(int tid, CompDefnListData mCompLD) throws 
          VermilionNonFatalException, VermilionFatalException {
          log.debug("In removeByCriteria() of CompDefnEntityDAO "); 
          CompDefnViewData mCompVD = null;
          LoggableStatement psDelCompEntities= null;
          try {
               //build delete statement from TBL_COMPONENT_ENTITIES
               StringBuilder sbDelQry = new StringBuilder();
               sbDelQry.append("DELETE FROM TBL_COMPONENT_ENTITIES ");
               sbDelQry.append("WHERE TID = ? ");
               sbDelQry.append("AND   COMP_DEFINITION_ID = ? ");                     
               // One delete statement serves every component in the list, rebound for each; an
               // empty list deletes nothing.
               psDelCompEntities = new LoggableStatement(tid, dbCon, sbDelQry.toString()); 
               for(int i = 0; i < mCompLD.getSize(); i++) {
                    mCompVD = mCompLD.getCompAt(i);
                    int counter = 1;
                    psDelCompEntities.setInt(counter++,tid);
                    // Component ids are carried as strings in CompDefnViewData and parsed here; a
                    // non-numeric id throws NumberFormatException, which becomes fatal code 14104
                    // after the earlier components' links have already been deleted.
                    psDelCompEntities.setInt(counter++,Integer.parseInt(mCompVD.getStrCompDefnID()));
                    psDelCompEntities.executeUpdate();
               }
          } catch(SQLException e) {
               // Only SQL error code 8506 is non-fatal here and is rethrown with that same code;
               // every other SQL error is logged with its stack trace and becomes fatal with code
               // 10.
               if(e.getErrorCode() == 8506){
                    log.info(VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of"+
                                   "com.tordanor.vrs.reportdefinition.biz.db."+
                                   "CompDefnEntityDAO "+
                                   "Error Message: " + e.getMessage() +
                                   "SQL state: " + e.getSQLState() +
                                   "Error code: [" + e.getErrorCode() + "]");
                    throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of "+
                         "com.tordanor.vrs.reportdefinition.biz.db."+
                         "CompDefnEntityDAO "+
                         "Error Message: " + e.getMessage() +
                         "SQL state: " + e.getSQLState() +
                         "Error code: [" + e.getErrorCode() + "]",
                         8506);
               } else {
                    log.error(VRMUtility.getTenancyPrefix(tid) + "SQLException in: removeByCriteria() method of"+
                              "com.tordanor.vrs.reportdefinition.biz.db."+
                              "CompDefnEntityDAO" +
                              "Error Message: " + e.getMessage() + " "+
                              "SQL state: " + e.getSQLState() + " "+
                              "Error code: [" + e.getErrorCode() + "] ",e);
                    throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "SQL Error while in "+
                                                      "removebyCriteria() method in " +
                                                      "CompDefnEntityDAO " +
                                                      "of com.tordanor.vrs.reportdefinition.biz.db.CompDefnEntityDAO "  +
                                                      " Error Message =>"+ e.getMessage() +
                                                      "SQL state: " + e.getSQLState() +
                                                      "Error code: [" + e.getErrorCode() + "]",
                                                      10);
               }
          } catch(NumberFormatException e) {
               log.info(VRMUtility.getTenancyPrefix(tid) + "NumberFormatException in " + 
                              "CompDefnEntityDAO.removeByCriteria " + e.getMessage());
               throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) + "NumberFormatException in " +
                              "of com.tordanor.vrs.reportdefinition.biz.db." + 
                              "CompDefnEntityDAO.removeByCriteria " + e.getMessage(),
                              14104,
                              e);
          }
          finally {
               if(psDelCompEntities !=null){
                    try{
                         psDelCompEntities.close();
                    }catch(SQLException sqle){
                         //do nothing
                    }
               }
          }
          log.debug("Exiting removeByCriteria() of CompDefnEntityDAO "); 
     }
     
     /**
      * Deletes the links of many components in one call by handing a DELETE template and the id
      * list to the superclass overload of the same name, which runs the statement.
      */
     public void removeCollectionByCriteria(int tid, LinkedList<Integer> compEntityIDs) throws 
     VermilionNonFatalException, VermilionFatalException {
	final String methodName = "removeCollectionByCriteria()";
	log.debug("Entering method " + methodName + ".");
	
	// The literal "(0)" fills the spot after AND in the template; the template, the id list, the
	// column name COMP_DEFINITION_ID and the value 1 are all passed on, and how that spot is
	// filled is decided by the superclass.
	String inPlaceholder = "(0)";
	String componentDefinitionId = "COMP_DEFINITION_ID";
	String strDeleteSQL = "DELETE FROM TBL_COMPONENT_ENTITIES WHERE TID = ? AND " + inPlaceholder;
	
	// The TID placeholder in the template is the only parameter written here; any duplicate-key or
	// other SQL error handling is left to the superclass method rather than the catches used
	// elsewhere in this class.
	super.removeCollectionByCriteria(tid, compEntityIDs, strDeleteSQL, componentDefinitionId, 1);
	
	log.debug("Exiting method " + methodName + ".");
}
}

/*
 * Loads and stores the row-level values of additional entities. findByCriteria walks every
 * TBL_ENTITY_ROW of one entity, fetches that row's field values joined to their TBL_ENTITY_FIELD
 * definitions, and replaces each reference field's value with the value it points to. It gathers
 * the result into an EntityFieldValueListData keyed by row id. createByCriteria replaces the
 * entity rows chosen for one DS instance in TBL_DS_ADDITIONAL_ENTITY_ROW by deleting them and
 * inserting the new list. Both use the superclass connection within tenant tid and turn SQL errors
 * into Vermilion exceptions, a duplicate key on insert being non-fatal with code 4.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldListData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.EntityDSTData;

import java.io.IOException;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdditionalEntityValueDAO extends AbstractRelationalDAO
{

   private static Log logManager = LogFactory.getLog( AdditionalEntityValueDAO.class );
   /**
    * Only passes the connection to the superclass, so the declared VermilionFatalException can
    * come only from the superclass constructor.
    */
   public AdditionalEntityValueDAO( Connection dbCon )throws VermilionFatalException 
   {
      super( dbCon );
   }
   
   /**
    * Gets the EntityFileds as well 
    * as the values associated with 
    * that entity.
    * 
    * @param int
    * @param ViewCompData
    * @return EntityFieldValueListData
    * @throws VermilionNonFatalException,VermilionFatalException
    */
   public EntityFieldValueListData findByCriteria( int tid, ViewCompData entityData ) 
   throws VermilionNonFatalException, VermilionFatalException 
   {
      logManager.debug( "Entering method findByCriteria" );
      
      // All three statements are prepared once and re-bound for each row or reference field, so
      // they are closed only in the finally block.
      LoggableStatement ps = null;
      LoggableStatement psFetchValues = null; 
      LoggableStatement psFetchRefValues = null; 
      ResultSet rs = null;
      ResultSet rsValues = null;
      ResultSet rsRefValues = null;
      
      logManager.info( VRMUtility.getTenancyPrefix( tid ) + "Inside AdditionalEntityValueDAO.findByCriteria()" );
      EntityFieldValueListData fieldValuesLD = new EntityFieldValueListData();
      
      try
      {
         // iResultSet counts entity rows and iValues counts the fields of the current row; both
         // drive the empty-result checks after the loops.
         int iResultSet = 0;
         int iValues = 0;
         int iCounter = 1;
         int iRowID = 0;
         StringBuilder sbQuery = new StringBuilder();
         sbQuery.append( "SELECT VAL.ENTITY_FIELD_ID, VAL.VALUE_UN, " );
         sbQuery.append( "VAL.MODIFIEDBY_ID, VAL.LOCKCOUNT, VAL.REF_ENTITY_ID, " );
         sbQuery.append( "VAL.REF_ENTITY_FIELD_ID, VAL.REF_ENTITY_ROW_ID, " );
         sbQuery.append( "FLD.IS_KEY_FG, FLD.IS_DESCRIPTION_FG, " ); 
         sbQuery.append( "FLD.DATA_TYPE_CD FROM " );
         sbQuery.append( "TBL_ENTITY_FIELD_VALUE VAL, TBL_ENTITY_FIELD FLD " );
         sbQuery.append( "WHERE VAL.TID = ? " );
         sbQuery.append( "AND FLD.TID = ? " );
         sbQuery.append( "AND VAL.ENTITY_ID = ? AND VAL.ENTITY_ROW_ID = ? " );
         sbQuery.append( "AND VAL.ENTITY_ID = FLD.ENTITY_ID " );
         sbQuery.append( "AND VAL.ENTITY_FIELD_ID = FLD.ENTITY_FIELD_ID" );
         // The four placeholders take, in order, tid for the value table, tid for the field table,
         // the entity id and the row id.
         psFetchValues = new LoggableStatement( tid, dbCon, sbQuery.toString() );
         
         // get the values for the corresponding referenced entity:
         sbQuery = new StringBuilder();
         sbQuery.append( "SELECT R.VALUE_UN FROM " );
         sbQuery.append( "TBL_ENTITY_FIELD_VALUE R " );
         sbQuery.append( "WHERE R.TID = ? " );
         sbQuery.append( "AND R.ENTITY_ROW_ID = ? " );
         sbQuery.append( "AND R.ENTITY_FIELD_ID = ? " );
         // The referenced value is found by tenant, row id and field id only; the referenced
         // entity id is not part of the lookup.
         psFetchRefValues = new LoggableStatement( tid, dbCon, sbQuery.toString() );
         
         // get the entity rows
         sbQuery = new StringBuilder();
         sbQuery.append( "SELECT ENTITY_ROW_ID, LOCKCOUNT " );
         sbQuery.append( "FROM TBL_ENTITY_ROW " );
         sbQuery.append( "WHERE TID = ? " );
         sbQuery.append( "AND ENTITY_ID = ? " );
         ps = new LoggableStatement( tid, dbCon, sbQuery.toString() );
         iCounter = 1;
         ps.setInt( iCounter++, tid );
         ps.setInt( iCounter++, entityData.getCompId() );
         // Reads every row of the entity given by entityData.getCompId(); this query has no ORDER
         // BY.
         rs = ps.executeQuery();

         // so we fetch each entity row 
         while( rs.next() )
         {
            iResultSet++;

            // create a new entity row object
            EntityRowData rowData = new EntityRowData();
            rowData.setCompId( rs.getInt( "ENTITY_ROW_ID" ) );
            rowData.setLockCount( rs.getInt( "LOCKCOUNT" ) );
            iCounter = 1;
            iValues = 0;
            Clob clValue = null;

            // get the fields and their values associated with the entity row
            iCounter = 1;
            // The row id is kept in iRowID because it keys setFieldValuesOf after the inner loop.
            iRowID = rowData.getCompId();
            psFetchValues.setInt( iCounter++, tid );
            psFetchValues.setInt( iCounter++, tid );
            psFetchValues.setInt( iCounter++, entityData.getCompId() );
            psFetchValues.setInt( iCounter++, iRowID );
            rsValues = psFetchValues.executeQuery();
            
            EntityFieldListData entityFieldLD = new EntityFieldListData();
            EntityFieldData fieldData;
            while( rsValues.next() )
            {
               fieldData = new EntityFieldData();
               fieldData.setCompId( rsValues.getInt( "ENTITY_FIELD_ID" ) );
               clValue = rsValues.getClob( "VALUE_UN" );
               fieldData.setValue( VRMUtility.convertClobToString( clValue ) );// a value of a single space is reset to an empty string
            	if( fieldData.getValue().equals( " " ) )
            	    fieldData.setValue( "" ); 
               logManager.info( VRMUtility.getTenancyPrefix( tid ) + fieldData.getValue() );
               fieldData.setUserId( rsValues.getInt( "MODIFIEDBY_ID" ) );
               fieldData.setLockCount( rsValues.getInt( "LOCKCOUNT" ) );
               fieldData.setReferenceEntityID( rsValues.getInt( "REF_ENTITY_ID" ) );
               fieldData.setRefEntityFldID( rsValues.getInt( "REF_ENTITY_FIELD_ID" ) );
               fieldData.setRefEntitytRowID( rsValues.getInt( "REF_ENTITY_ROW_ID" ) );
               // Any nonzero flag counts as set, and one field can be both key and description; if
               // several fields carry a flag, the last one read is the one the row keeps.
               if( rsValues.getInt( "IS_KEY_FG" ) != 0 )
               {
                  fieldData.setKeyField( true );
                  rowData.setKeyFieldData( fieldData );
               }
               if( rsValues.getInt( "IS_DESCRIPTION_FG" ) != 0 )
               {
                  fieldData.setDescField( true );
                  rowData.setDescFieldData( fieldData );
               }
               fieldData.setDataType( emptyStringToNull( rsValues.getString( "DATA_TYPE_CD" ) ) );
               entityFieldLD.addFieldData( fieldData );
               
               // look at the reference entity ID if it has one and fill the value of reference entity 
               if( fieldData.getReferenceEntityID() !=0 )
               {
                  iCounter = 1;
                  psFetchRefValues.setInt( iCounter++, tid );
                  psFetchRefValues.setInt( iCounter++, fieldData.getRefEntitytRowID() );
                  psFetchRefValues.setInt( iCounter++, fieldData.getRefEntityFldID() );
                  rsRefValues = psFetchRefValues.executeQuery();
                  while( rsRefValues.next() )
                  {
                     fieldData.setValue( VRMUtility.convertClobToString( rsRefValues.getClob( "VALUE_UN" ) ) );
                  }
                  // Closed and nulled for each reference so the statement can run again for the
                  // next field and the finally block skips it.
                  rsRefValues.close();
                  rsRefValues = null;
               }
               fieldData = null;
               iValues++;
            }
            rsValues.close();
            rsValues = null;
            logManager.info( VRMUtility.getTenancyPrefix( tid ) +"No of rows in each iteration: "+ iResultSet );
            // A row with no field values aborts the whole lookup with non-fatal code 8504, so a
            // partly filled result is never returned.
            if( iValues == 0 )
            {
               logManager.warn( VRMUtility.getTenancyPrefix( tid ) + "Warning: No fields defined. " +"AdditionalEntityValueDAO" );
               throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix( tid ) +"Exception in AdditionalEntityValueDAO.findByCriteria():"
                     + " Entity data not defined. ErrorCode: " + 8504, 8504 );
            }
            fieldValuesLD.setFieldValuesOf( iRowID, entityFieldLD );
            // Overwritten on each row, so the total left is the field count of the last row read;
            // for example, rows with 5 and then 4 fields leave 4.
            fieldValuesLD.setTotalFields( entityFieldLD.getSize() );
            fieldValuesLD.addEntityRow( rowData.getCompId(), rowData );
         } // end of while loop
         // With no entity rows, the empty list is returned here without calling sortAllRows.
         if( iResultSet == 0 )
         {
            logManager.warn( VRMUtility.getTenancyPrefix( tid ) + "Warning: No fields defined." );
            return fieldValuesLD;
         }
      }
      catch( SQLException e )
      {
         logManager.error( VRMUtility.getTenancyPrefix( tid ) + "SQLError in AdditionalEntityValueDAO.findByCriteria()" + e.getMessage(), e );
         // Unlike the other handlers, this one passes the driver's error code on as the exception
         // code.
         throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid ) + "SQL Error in " +
               "AdditionalEntityValueDAO.findByCriteria() " + "Error Message: " + e.getMessage() + 
               "SQL state: " +   e.getSQLState() + "Error code: " + e.getErrorCode(), e.getErrorCode() );
      }
      catch( IOException e )
      {
         // IOException can come only from converting a CLOB value to a string; it is mapped to
         // fatal code 10 with the cause kept.
         logManager.error( VRMUtility.getTenancyPrefix( tid ) + "IOException in " +  "AdditionalEntityValueDAO.findByCriteria()", e );
         e.fillInStackTrace();
         throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid ) + "IOException in " +
               "AdditionalEntityValueDAO.findByCriteria()",
               10, e );
      }
      finally
      {
         // close the result set
         if( rsValues != null )
         {
            try
            {
               rsValues.close();
            }
            catch( SQLException se )
            {
            }
         }
         if( rsRefValues != null )
         {
            try
            {
               rsRefValues.close();
            }
            catch( SQLException se )
            {
            }
         }
         if( rs != null )
         {
            try
            {
               rs.close();
            }
            catch( SQLException se )
            {
            }
         }
         // close the prepared statement
         if( ps != null )
         {
            try
            {
               ps.close();
            }
            catch( SQLException se )
            {
            }
         }
         if( psFetchValues != null )
         {
            try
            {
               psFetchValues.close();
            }
            catch( SQLException se )
            {
            }
         }
         if( psFetchRefValues != null )
         {
            try
            {
               psFetchRefValues.close();
            }
            catch( SQLException se )
            {
            }
         }
      }  
      // None of the queries orders its values, so sortAllRows is applied to the filled list on
      // this path before it is returned.
      fieldValuesLD.sortAllRows();
      return fieldValuesLD;
   }
   
   /**
    * Saves the additional entity info
    * 
    * @param int
    * @param DSInstanceListData
    * @return void
    * @throws VermilionNonFatalException,VermilionFatalException
    */
   public void createByCriteria( int tid, DSInstanceListData instanceLD ) throws VermilionNonFatalException, VermilionFatalException
   {
  
      // The instance id and the list of rows are both read before any SQL runs.
      int iDSInstanceID = instanceLD.getDSInstanceID();
      ArrayList<EntityDSTData> alAddEntRows = instanceLD.getAllAddEntityValues();
      
      StringBuilder sbQuery = null;
      String strDelQuery = null;
      String strInsertQuery = null;
      LoggableStatement psAddEntityRows = null;
      int iCounter;
      try
      {
         // first delete the previous list
         sbQuery = new StringBuilder( "DELETE FROM TBL_DS_ADDITIONAL_ENTITY_ROW " );
         sbQuery.append( "WHERE TID = ? " );
         sbQuery.append( "AND DS_INSTANCE_ID = ?" );
         strDelQuery = sbQuery.toString();
         psAddEntityRows = new LoggableStatement( tid, dbCon, strDelQuery );
         iCounter = 1;
         psAddEntityRows.setInt( iCounter++, tid );
         psAddEntityRows.setInt( iCounter++, iDSInstanceID );
         psAddEntityRows.execute();
         // Closed and nulled before the variable is reused for the insert statement, so the
         // finally block closes only the statement that is still open.
         psAddEntityRows.close();
         psAddEntityRows = null;

         // if there is no list, just return, since we already
         // deleted any previous values from the table.
         if( alAddEntRows == null )
         {
            return;
         }

         // add the added entity rows to the table
         sbQuery = new StringBuilder( "INSERT INTO TBL_DS_ADDITIONAL_ENTITY_ROW " );
         sbQuery.append( "(TID, DS_INSTANCE_ID, ENTITY_ID, ENTITY_ROW_ID) " );
         sbQuery.append( "VALUES (?, ?, ?, ?)" );
         strInsertQuery = sbQuery.toString();
         sbQuery = null;

         // One insert per EntityDSTData, keyed by its entity id and entity row id under this
         // instance.
         psAddEntityRows = new LoggableStatement( tid, dbCon, strInsertQuery );
         EntityDSTData entityRows = null;
         for( int i = 0; i < alAddEntRows.size(); i++ )
         {
            entityRows = alAddEntRows.get( i );

            iCounter = 1;
            psAddEntityRows.setInt( iCounter++, tid );
            psAddEntityRows.setInt( iCounter++, iDSInstanceID );
            psAddEntityRows.setInt( iCounter++, entityRows.getEntityId() );
            psAddEntityRows.setInt( iCounter++, entityRows.getEntityRowID() );
            psAddEntityRows.executeUpdate();
         } // end of for loop
      }
      catch( SQLException e )
      {
         // A duplicate key is non-fatal code 4 with the cause kept; the delete and any rows
         // inserted before the failure stay in effect, as nothing is rolled back here.
         if ( isThisSQLError( DAOConstants.SQL_DUP_VAL_ON_INDEX, e ) )
         {
            logManager.info( VRMUtility.getTenancyPrefix( tid ) + "Add entity already exists: " +e.getMessage(), e );
            throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix( tid ) + "Warning :" +e.getMessage(), 4, e );
         }
         // Every other SQL error is logged and rethrown as fatal code 10 with the cause.
         logManager.error( VRMUtility.getTenancyPrefix( tid ) + "Error occured: " +e.getMessage()+" ErrorCode: "+e.getErrorCode(), e );
         throw new VermilionFatalException(VRMUtility.getTenancyPrefix( tid ) + "Error: " +e.getMessage()+". ErrorCode "+e.getErrorCode(), 10, e );
      }
      finally
      {
         if( psAddEntityRows != null )
         {
           
            try
            {
               psAddEntityRows.close();
            }
            catch( SQLException se )
            {
            }
         }
      }
   }  
}

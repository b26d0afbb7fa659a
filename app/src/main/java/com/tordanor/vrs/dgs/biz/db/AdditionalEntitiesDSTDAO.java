/*
 * Reads, inserts and deletes the rows of TBL_DST_ADDITIONAL_ENTITY that link extra entities to a
 * DST, always scoped by tenant id tid and run on the connection held by AbstractRelationalDAO as
 * dbCon. findByCriteria joins those rows to TBL_ENTITY for names and codes, and marks each result
 * as selected or not from the DST instance snapshot flag. createByCriteria inserts one row per
 * component of a DSTDefnListData, and removeByCriteria deletes every row of one DST. SQL failures
 * are logged with the tenancy prefix and rethrown as VermilionFatalException code 10, except a
 * duplicate key on insert, which becomes VermilionNonFatalException code 4. No method here commits
 * or rolls back.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AdditionalEntitiesDSTDAO extends AbstractRelationalDAO
{
   private static Log logManager = LogFactory.getLog( AdditionalEntitiesDSTDAO.class );
   /**
    * Only passes the connection to the superclass, so the declared VermilionFatalException can
    * come only from the superclass constructor.
    */
   public AdditionalEntitiesDSTDAO( Connection dbCon ) throws VermilionFatalException 
   {
      super( dbCon );
   }

   /**
    * Retrieves the Additional Entity
    * records
    * 
    * @param int
    * @param int
    * @return ViewCompListData
    * @throws VermilionNonFatalException,VermilionFatalException
    */
   public ViewCompListData findByCriteria( int tid, int dstId ) throws VermilionNonFatalException, VermilionFatalException
   {
      // Returns one ViewCompData per additional entity of DST dstId, ordered case-insensitively by
      // entity name, or an empty list when the DST has none.
      LoggableStatement preparedStatement = null;
      LoggableStatement psAddEntity = null;
      ResultSet resultSet = null;
      ResultSet rsAddEntity = null;
      String queryString;
      ViewCompListData entityLD = new ViewCompListData();
      ViewCompData entityDSTData = null;
      int iCounter = 1;
      // Declared outside the loop, so a pass whose snapshot query returns no rows keeps the flag
      // of the previous pass, and the first pass falls back to 0.
      int iSnapShotFg = 0;
      
      try
      {
         // tid is bound twice because both joined tables carry TID and each must match the tenant.
         queryString = 
            "SELECT ENTITY.ENTITY_NM, ADDENTITY.ENTITY_ID," +
            " ENTITY.ENTITY_CODE_CD FROM TBL_ENTITY ENTITY," +
            " TBL_DST_ADDITIONAL_ENTITY ADDENTITY WHERE" +
            " ENTITY.TID = ? AND" +
            " ADDENTITY.TID = ? AND" +
            " ADDENTITY.ENTITY_ID = ENTITY.ENTITY_ID AND" +
            " DST_ID = ? ORDER BY" +
            " UPPER (ENTITY.ENTITY_NM) ";
         preparedStatement = new LoggableStatement( tid, dbCon, queryString );

         iCounter = 1;
         preparedStatement.setInt( iCounter++, tid );
         preparedStatement.setInt( iCounter++, tid );
         preparedStatement.setInt( iCounter++, dstId );
      
         resultSet = preparedStatement.executeQuery();
                 
         // This query reads only tid and dstId, so each run inside the loop returns the same
         // flags; it is prepared once here and re-bound and re-run on every entity row.
         queryString = 
            "SELECT DISTINCT DSTINS.SNAPSHOT_FG FROM"+
            " TBL_DST_INSTANCE DSTINS WHERE"+
            " DSTINS.TID = ? AND"+
            " DSTINS.DST_ID = ?";
         psAddEntity = new LoggableStatement( tid, dbCon, queryString );
         while( resultSet.next() )
         {   
            iCounter = 1;  
            psAddEntity.setInt( iCounter++, tid);
            psAddEntity.setInt( iCounter++, dstId );
            rsAddEntity = psAddEntity.executeQuery();
            // If several distinct flags exist, the last one read is the one used.
            while( rsAddEntity.next() )
            {
               iSnapShotFg = rsAddEntity.getInt( "SNAPSHOT_FG" );
            }
            // Closing and nulling here releases the result before the next pass and stops the
            // finally block from closing it a second time.
            rsAddEntity.close();
            rsAddEntity = null;
            entityDSTData = new ViewCompData();
            
            // Flag 1 selects and 0 deselects; any other value leaves setSelect uncalled, so the
            // object keeps whatever ViewCompData starts with.
            if( iSnapShotFg == 1 )
            {
               entityDSTData.setSelect( true );
            }
            else
            {
               if( iSnapShotFg == 0 )
               {
                  entityDSTData.setSelect( false );
               }
            }
            
            // emptyStringToNull is applied to the name only; the entity code is stored exactly as
            // read.
            entityDSTData.setCompName( emptyStringToNull( resultSet.getString( "ENTITY_NM" ) ) );
            entityDSTData.setCompId( resultSet.getInt( "ENTITY_ID" ) );
            entityDSTData.setCompCode( resultSet.getString( "ENTITY_CODE_CD" ) );

            entityLD.add( entityDSTData );
         }//End of while
      }
      catch( SQLException e )
      {
         logManager.error( VRMUtility.getTenancyPrefix( tid ) +"Exception in: findByCriteria() method of AdditionalEntitiesDSTDAO" + "Error Message: " + e.getMessage(), e ); 
         throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid ) +
               "SQL Error while in findByCriteria() " +
               "method of AdditionalEntitiesDSTDAO." +
               "Error Message: " + e.getMessage() + 
               "SQL state: " + e.getSQLState() + 
               "Error code: " + e.getErrorCode(), 10 );
      }

      finally
      {
         // close the resultSet
         if( resultSet != null )
         {
            // Close failures are ignored so they cannot hide the returned list or the exception
            // already thrown.
            try
            {
               resultSet.close();
            }
            catch( SQLException se )
            {
            }
         }
         // close the preparedStatement
         if( preparedStatement != null )
         {
            try
            {
               preparedStatement.close();
            }
            catch( SQLException se )
            {
            }
         }
         // close the result set
         if( rsAddEntity != null )
         {
            try
            {
               rsAddEntity.close();
            }
            catch( SQLException se )
            {
            }
         }
         // close the statement
         if( psAddEntity != null )
         {
            try
            {
               psAddEntity.close();
            }
            catch( SQLException se )
            {
            }
         }
      }
      return entityLD;
   }
   
   /**
    * Creates additional Entity records
    * 
    * @param int
    * @param DSTDefnListData
    * @return void
    * @throws VermilionNonFatalException,VermilionFatalException
    */
   public void createByCriteria ( int tid, DSTDefnListData dstData ) 
   throws VermilionNonFatalException , VermilionFatalException 
   {
      // Inserts one row per entry of dstData.getAddEntityLD(), all under dstData.getDSTId(), each
      // with LOCKCOUNT 0 and the entry's own user id as MODIFIEDBY_ID; an empty list runs no
      // insert.
      LoggableStatement preparedStatement = null;
      String queryString;
      int iCounter;
      int iLockCount = 0;
      
      try 
      {
         // Six values are bound below but only five placeholders are written here, so the sixth
         // comes from getSQLFuncFormatDate(), which receives the date string from
         // VRMUtility.getCurrentDate() as the fifth value.
         queryString = 
            "INSERT INTO TBL_DST_ADDITIONAL_ENTITY "+
            "( TID, DST_ID, ENTITY_ID, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT)"+" VALUES "+
            "(?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ?) ";

         preparedStatement = new LoggableStatement( tid, dbCon, queryString );
         // Rows are inserted one statement at a time; if one fails, the rows already inserted stay
         // in effect on the connection, since no rollback is issued here.
         for( int i = 0; i < dstData.getAddEntityLD().getSize(); i++ )
         {
            iCounter = 1;
            preparedStatement.setInt( iCounter++, tid );
            preparedStatement.setInt( iCounter++, dstData.getDSTId() );
            preparedStatement.setInt( iCounter++, dstData.getAddEntityLD().getCompAt( i ).getCompId() );
            preparedStatement.setInt( iCounter++, dstData.getAddEntityLD().getCompAt( i ).getUserId() );
            preparedStatement.setString( iCounter++, 
                     VRMUtility.getCurrentDate() );
           	preparedStatement.setInt( iCounter++, iLockCount );
            preparedStatement.executeUpdate();
         }
      }
      catch( SQLException e )
      {
         logManager.info( VRMUtility.getTenancyPrefix( tid ) +  "the error is "+ e );
         // A duplicate key, meaning the entity is already linked to this DST, becomes non-fatal
         // code 4; every other SQL error is fatal code 10.
         if( isThisSQLError( DAOConstants.SQL_DUP_VAL_ON_INDEX, e ) )
         {
         	logManager.info( VRMUtility.getTenancyPrefix( tid ) +  "Exception in: createByCriteria() method of" + "AdditionalEntitiesDSTDAO" + "Error Message: " + e.getMessage()); 
            throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix( tid ) +
                  "SQL Error while in createByCriteria()" +
                  "method of AdditionalEntitiesDSTDAODAO." +
                  "Error Message: " + e.getMessage(), 4 );
         }
         else
         {
            logManager.error( VRMUtility.getTenancyPrefix( tid ) + "Exception in: createByCriteria() method of" + "AdditionalEntitiesDSTDAO" + "Error Message: " + e.getMessage(), e); 
            throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid ) +
                  "SQL Error while in createByCriteria() " +
                  "method of AdditionalEntitiesDSTDAODAO." +
                  "Error Message: " + e.getMessage() + 
                  "SQL state: " + e.getSQLState() + 
                  "Error code: " + e.getErrorCode(), 10 );
         }
      }
      finally
      {
         // close the preparedStatement
         if( preparedStatement != null )
         {
            try
            {
               preparedStatement.close();      
            }
            catch( SQLException se )
            {
            }
         }
      }
   }

   /**
    * Destroys additional Entity records
    * 
    * @param int
    * @param DSTDefnListData
    * @return void
    * @throws VermilionNonFatalException,VermilionFatalException
    */
   public void removeByCriteria( int tid, DSTDefnListData dstData ) 
   throws VermilionNonFatalException, VermilionFatalException 
   {
      // Deletes every additional-entity row of the DST, whatever the entity; only
      // dstData.getDSTId() is read, and zero matching rows is not an error.
      LoggableStatement preparedStatement = null;
      String queryString;
      int iCounter;
      
      try
      {
         queryString = "DELETE FROM TBL_DST_ADDITIONAL_ENTITY" +
            " WHERE TID = ? AND DST_ID= ?";
      
         preparedStatement = new LoggableStatement(tid, dbCon, queryString);
         iCounter = 1;
         preparedStatement.setInt( iCounter++, tid );
         preparedStatement.setInt( iCounter++, dstData.getDSTId() );
         preparedStatement.executeUpdate();
      }
      catch (SQLException e)
      {
         logManager.error( VRMUtility.getTenancyPrefix( tid ) +  "Exception in: removeByCriteria() method of" +
         " AdditionalEntitiesDSTDAO. ERROR: " + e.getMessage(), e );
         throw new VermilionFatalException( VRMUtility.getTenancyPrefix( tid ) +
               "SQL Error while in removeByCriteria() " +
               " AdditionalEntitiesDSTDAO" +
               ". ERROR: " + e.getMessage() + "; STATE: " + e.getSQLState() + "; CODE: " + e.getErrorCode(), 10 );
      }
      finally
      {
         if( preparedStatement != null )
         {
            try
            {
               preparedStatement.close();
            }
            catch( SQLException se )
            {
            }
         }
      }
   }
}

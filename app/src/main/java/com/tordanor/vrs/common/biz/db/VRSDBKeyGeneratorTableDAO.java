/*
 * Hands out sequence numbers from TBL_KEYGENERATOR, which holds one counter row per table name.
 * findByPrimaryKey increments the counter first and then reads it back on the same connection, so
 * the caller receives the value it has just claimed. store overwrites a counter with a value
 * supplied by the caller. A deadlock during a fetch is reported as non-fatal, while every other
 * SQL error is reported as fatal.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.KeyGeneratorData;
import com.tordanor.vrs.common.util.LoggableStatement;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class VRSDBKeyGeneratorTableDAO extends AbstractRelationalDAO
{

    private static Log logManager = LogFactory.getLog(VRSDBKeyGeneratorTableDAO.class);
    
    public VRSDBKeyGeneratorTableDAO(Connection dbCon) throws VermilionFatalException
    {
        super(dbCon);

    }

    /**
     * Returns the counter after incrementing it: a stored value of 41 becomes 42, and 42 is
     * returned. An unknown table name updates no row and reads no row, so it ends in
     * VermilionFatalException rather than a null result.
     */
    public Integer findByPrimaryKey(String strTbleName) throws VermilionFatalException, VermilionNonFatalException
    {
        LoggableStatement preparedStmt = null;
        ResultSet keyGenRS = null;
        String qrySelect = "SELECT CURRENT_SEQ_ID FROM TBL_KEYGENERATOR WHERE TBL_NAME = ?";
        String qryUpdate = "UPDATE TBL_KEYGENERATOR SET CURRENT_SEQ_ID = CURRENT_SEQ_ID + 1 WHERE TBL_NAME = ?";
        boolean bRecordFoundFlag = false;
        int iCounter = 1;
        Integer currentSeqNo = null;

        try
        {
            dbCon = super.getConnection();

            // Each statement has exactly one placeholder, so index 1 serves both statements and
            // the counter is never advanced.
            iCounter = 1;
            preparedStmt = new LoggableStatement(dbCon, qryUpdate);
            preparedStmt.setString(iCounter, strTbleName);
            // The update count is not checked here; a missing row is detected later by the select.
            preparedStmt.executeUpdate();
           
            if (preparedStmt != null)
            {
                preparedStmt.close();
                preparedStmt = null;
            }

            preparedStmt = new LoggableStatement(dbCon, qrySelect);
            preparedStmt.setString(iCounter, strTbleName);
            keyGenRS = preparedStmt.executeQuery();

            // If several rows shared a table name, the value from the last row read would be kept.
            while (keyGenRS.next())
            {
                currentSeqNo = new Integer(keyGenRS.getInt(1));
                bRecordFoundFlag = true;
            }
            
            
            if (keyGenRS != null)
            {
                keyGenRS.close();
                keyGenRS = null;
            }

            if (preparedStmt != null)
            {
                preparedStmt.close();
                preparedStmt = null;
            }

            // The VermilionFatalException thrown here is not a SQLException, so it passes the
            // catch below unchanged.
            if (!bRecordFoundFlag)
            {
                logManager.info("VermilionNonFatalException in VRSDBKeyGeneratorTableDAO.findByCriteria(). No Record Found for " + strTbleName);
                throw new VermilionFatalException("Error while getting record . No record found in Table [" + strTbleName + "]", 10);
            }

        }
        catch (SQLException e)
        {
            String msg = "SQL Error while in findByCriteria() com.tordanor.vrs.common.db.KeyGeneratorTableDAO." + "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState()
                    + "Error code: " + e.getErrorCode();

            // Only a SQLException that isThisSQLError matches against DAOConstants.SQL_DEADLOCK
            // becomes VermilionNonFatalException; any other SQL error becomes
            // VermilionFatalException.
            if (isThisSQLError(DAOConstants.SQL_DEADLOCK, e))
            {
                logManager.warn(msg);
                throw new VermilionNonFatalException(msg, 314);
            }
            else
            {
                logManager.error(msg);
                throw new VermilionFatalException(msg, 307);
            }

        }
        finally
        {

            // Releases whatever is still open when an exception leaves the try block before the
            // explicit closes run.
            try
            {
                if (keyGenRS != null)
                    keyGenRS.close();
                if (preparedStmt != null)
                    preparedStmt.close();

            }
            catch (SQLException e)
            {
            }
        }
        // On a normal return this is never null, because the not-found case always throws.
        return currentSeqNo;
    }

    /**
     * Sets the counter for getTblName() to exactly getSeqID(); a name with no row updates nothing
     * and raises no error.
     */
    public void store(KeyGeneratorData mKeyGeneratorData) throws VermilionFatalException, VermilionNonFatalException
    {
        LoggableStatement preparedStmt = null;
        int iCounter = 1;
        String queryString = null;
        
        try
        {
              dbCon = super.getConnection();
              queryString = "UPDATE TBL_KEYGENERATOR SET CURRENT_SEQ_ID = ? WHERE TBL_NAME = ?";
              preparedStmt = new LoggableStatement(dbCon,queryString);
              
              preparedStmt.setInt(iCounter++, mKeyGeneratorData.getSeqID());
              preparedStmt.setString(iCounter++, mKeyGeneratorData.getTblName());
              // val is the number of rows updated, so 0 in the log means no counter row exists for
              // that table name.
              int val = preparedStmt.executeUpdate();
              logManager.info("Value " + val);
              
              if (preparedStmt != null)
              {
                  preparedStmt.close();
                  preparedStmt = null;
              }
          
        }
        catch (SQLException e)
        {
            // Unlike findByPrimaryKey, this method makes no deadlock distinction: every SQL error
            // becomes VermilionFatalException.
            logManager.error("SQLException in: store() method of com.tordanor.vrs.common.db.KeyGeneratorTableDAO for table name["+ mKeyGeneratorData.getTblName() +"]"+
                    "Error Message: " + e.getMessage() + "SQL state: " + e.getSQLState() + "Error code: ["+ e.getErrorCode()+"]",e);
            throw new VermilionFatalException("SQLException in: store() method of com.tordanor.vrs.common.db.KeyGenerator for table Name ["+ mKeyGeneratorData.getTblName() +"]"+ "Error Message: " + e.getMessage()
                    + "SQL state: " + e.getSQLState() + "Error code: ["+ e.getErrorCode()+"]", 10);
        }
        finally
        {
            try
            {
                if (preparedStmt != null)
                    preparedStmt.close();
            }
            catch (SQLException e)
            {
            }
            preparedStmt = null;
            queryString = null;
        }
        
    }
   
}

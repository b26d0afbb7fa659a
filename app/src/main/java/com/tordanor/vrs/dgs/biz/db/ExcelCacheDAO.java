/*
 * Reads, inserts and deletes rows of TBL_XL_CACHE_FILE, keyed by FILE_PATH, where each row holds a
 * file date stored as text and an XML blob of cached cells that is decompressed on read.
 * findFileDate reads only the date. findByCriteria reads the date and the decompressed XML.
 * createByCriteria inserts a row with a placeholder blob and then overwrites the blob through the
 * inherited writeBlobColumns. removeByCriteria deletes by path. Every method uses the connection
 * given to the constructor, held as dbCon by the superclass, and closes its statements both inside
 * the try and again in finally.
 */
package com.tordanor.vrs.dgs.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.DAOConstants;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.dgs.biz.data.ExcelCacheData;

import java.io.IOException;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 All database access for the Excel cache table is handled in here.
 */
public class ExcelCacheDAO extends AbstractRelationalDAO {
    //Utility
    private static Log logManager = LogFactory.getLog(ExcelCacheDAO.class);

   public ExcelCacheDAO(Connection dbCon) throws VermilionFatalException {
      super(dbCon);
   }

   /**
    removeByCriteria
    @param      filePath
    @throws VermilionFatalException
    @throws VermilionNonFatalException
    */
   public void removeByCriteria(String filePath) throws VermilionFatalException, VermilionNonFatalException {
       // Deletes every row whose path matches. The update count is ignored, so a path with no
       // cached row completes without error.
       String sql = "DELETE FROM TBL_XL_CACHE_FILE WHERE FILE_PATH=?";
       LoggableStatement lsSQL = null;

       try {
           lsSQL = new LoggableStatement(dbCon, sql);
           lsSQL.setString(1, filePath);
           lsSQL.executeUpdate();
           lsSQL.close();
       } catch (SQLException e) {
           String msg = "SQLException in: removeByCriteria() method of ExcelCacheDAO. ERROR: " + e.getMessage() + " STATE: " + e.getSQLState() + " CODE: " + e.getErrorCode();
           // Deadlocks are logged as a warning and raised as non-fatal code 314. Every other SQL
           // failure is logged with its stack trace and raised as fatal code 10, so callers can
           // tell the two apart.
           if (isThisSQLError(DAOConstants.SQL_DEADLOCK, e)) {
               logManager.warn(msg);
               throw new VermilionNonFatalException(msg, 314);
           } else {
               logManager.error(msg, e);
               throw new VermilionFatalException(msg, 10);
           }
       } finally {
           try {
               if (lsSQL != null) lsSQL.close();
           } catch (SQLException se) {
               logManager.warn("[ExcelCacheDAO-removeByCriteria] Error closing a SQL object. ");
           }
       }
   }

   /**
    findFileDate
    @param      ecData
    @return     ExcelCacheData
    @throws VermilionFatalException
    */
   public ExcelCacheData findFileDate(ExcelCacheData ecData) throws VermilionFatalException {
       // Reads only the date column, not the blob, and writes the result into the caller's object.
       // If no row matches, ecData comes back with its previous file date untouched.
       String sql1 = "SELECT FILE_DATE FROM TBL_XL_CACHE_FILE WHERE FILE_PATH=?";
       LoggableStatement lsSQL1 = null;
       ResultSet rsSQL1 = null;

       try {
           lsSQL1 = new LoggableStatement(dbCon, sql1);
           lsSQL1.setString(1, ecData.getFilePath());
           // The query is keyed by path and only the first row is read, so the fetch size is kept
           // to one.
           lsSQL1.setFetchSize(1);
           rsSQL1 = lsSQL1.executeQuery();

           //Assign the values
           if (rsSQL1.next()) {
               // FILE_DATE holds the decimal text written by createByCriteria. A null or
               // non-numeric value makes Long.parseLong throw NumberFormatException, which is
               // unchecked and not caught by this method.
               ecData.setFileDt(Long.parseLong(rsSQL1.getString("FILE_DATE")));
           }
           rsSQL1.close();
           lsSQL1.close();
       } catch (SQLException e) {
           String errorMessage = "SQLException in: findFileDate() method of ExcelCacheDAO. ERROR: " + e.getMessage() + " STATE: " + e.getSQLState() + " CODE: " + e.getErrorCode();
           logManager.error(errorMessage,e);
           throw new VermilionFatalException(errorMessage, 10);
       } finally {
           try {
               if (rsSQL1 != null) rsSQL1.close();
               if (lsSQL1 != null) lsSQL1.close();
           } catch (SQLException se) {
               logManager.warn("[ExcelCacheDAO-findFileDate] Error closing a SQL object. ");
           }
       }
       return ecData;

   }

   /**
    findByCriteria
    @param      ecData
    @return     ExcelCacheData
    @throws VermilionFatalException
    */
   public ExcelCacheData findByCriteria(ExcelCacheData ecData) throws VermilionFatalException {
       String sql1 = "SELECT FILE_DATE, FILE_XML_BLOB FROM TBL_XL_CACHE_FILE WHERE FILE_PATH=?";
       LoggableStatement lsSQL1 = null;
       ResultSet rsSQL1 = null;

       try {
           lsSQL1 = new LoggableStatement(dbCon, sql1.toString());
           int fld = 1;
           lsSQL1.setString(fld++, ecData.getFilePath());
           // Cells XML is cleared before any row is read, so a missing row or a null blob returns
           // null XML rather than whatever the caller's object held before.
           rsSQL1 = lsSQL1.executeQuery();
           // initialize the blob
           ecData.setCellsXML(null);
           //Assign the values
           if (rsSQL1.next()) {
               // Only the first matching row is used. As in findFileDate, the date text must parse
               // as a long.
               ecData.setFileDt(Long.parseLong(rsSQL1.getString("FILE_DATE")));
               Blob blValueUn = rsSQL1.getBlob("FILE_XML_BLOB");
               // A null blob leaves cellsXML null. A present blob is passed through
               // VRSUtility.blobDecompress to get the XML string.
               if (blValueUn != null) {
                   ecData.setCellsXML(VRSUtility.blobDecompress(blValueUn));
               }
           }
           rsSQL1.close();
           lsSQL1.close();
       } catch (SQLException e) {
           String errorMessage = "SQLException in: findByCriteria() method of ExcelCacheDAO. ERROR: " + e.getMessage() + " STATE: " + e.getSQLState() + " CODE: " + e.getErrorCode();
           logManager.error(errorMessage,e);
           throw new VermilionFatalException(errorMessage, 10);
       } catch(IOException ioe) {
           // A failure to decompress is treated the same as a SQL failure: it is raised as fatal
           // code 10.
           String errorMessage = "IOException decompressing BLOB in: findByCriteria() method of ExcelCacheDAO. ERROR: " + ioe.getMessage();
           logManager.error(errorMessage,ioe);
           throw new VermilionFatalException(errorMessage, 10);
       } finally {
           try
           {
               if ( rsSQL1  != null )rsSQL1.close();
               if ( lsSQL1  != null ) lsSQL1.close();
           }
           catch(SQLException se)
           {
               logManager.warn("[ExcelCacheDAO-getFileInWarehouse] Error closing a SQL object. " );
           }
       }

       return ecData;

   }

   /**
    createByCriteria
    @param      ecData
    @throws VermilionFatalException
    @throws VermilionNonFatalException
    */
   public void createByCriteria(ExcelCacheData ecData) throws VermilionFatalException, VermilionNonFatalException {
       // The fifth parameter is not bound directly to UPT_DT. It is wrapped in the SQL date
       // function returned by getSQLFuncFormatDate.
       String sql = "INSERT INTO TBL_XL_CACHE_FILE (FILE_PATH, FILE_DATE, FILE_XML_BLOB, MODIFIEDBY_ID, UPT_DT) VALUES (?,?,?,?," +
               getSQLFuncFormatDate() + ")";
       LoggableStatement lsSQL = null;

       try {
           lsSQL = new LoggableStatement(dbCon, sql);
           int fld = 1;
           lsSQL.setString(fld++, ecData.getFilePath());
           // The date is stored as its decimal string, for example 1700000000000 becomes
           // "1700000000000", which both find methods parse back.
           lsSQL.setString(fld++, Long.toString(ecData.getFileDt()));
           // The blob column is first filled with DAOConstants.BLOB_DUMMY_VALUE. The real cells
           // XML goes in through writeBlobColumns below, which selects the row by FILE_PATH, so
           // the insert has to run first.
           lsSQL.setBytes(fld++, DAOConstants.BLOB_DUMMY_VALUE);
           lsSQL.setInt(fld++, ecData.getUserId());
           // The current date string from VRMUtility is what the date function in the SQL formats
           // into UPT_DT.
           lsSQL.setString(fld++, VRMUtility.getCurrentDate());
           lsSQL.executeUpdate();
           lsSQL.close();

           //Write BLOBs
           String [] columns = {"FILE_XML_BLOB"};
           String [] values = {ecData.getCellsXML()}; //The cached cells XML
           String [] whereValues = {ecData.getFilePath()};

           // Replaces the placeholder in FILE_XML_BLOB with the cells XML for the row just
           // inserted. The row is matched on the same path value.
           writeBlobColumns("TBL_XL_CACHE_FILE", columns, values, "FILE_PATH = ?", whereValues);
       } catch (SQLException e) {
           String msg = "SQLException in: createByCriteria() method of ExcelCacheDAO. ERROR: " + e.getMessage() + " STATE: " + e.getSQLState() + " CODE: " + e.getErrorCode();
           if (isThisSQLError(DAOConstants.SQL_DEADLOCK, e)) {
               logManager.warn(msg);
               throw new VermilionNonFatalException(msg, 314);
           } else {
               logManager.error(msg, e);
               throw new VermilionFatalException(msg, 10);
           }
       } finally {
           try {
               if (lsSQL != null) lsSQL.close();
           } catch (SQLException se) {
               logManager.warn("[ExcelCacheDAO-createByCriteria] Error closing a SQL object. ");
           }
       }

   }
}

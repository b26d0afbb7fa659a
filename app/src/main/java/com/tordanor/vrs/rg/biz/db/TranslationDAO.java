/*
 * Looks up, creates, relinks and deletes rows of TBL_TRANSLATIONS. Each row holds one language's
 * text under a tenant id (TID) and a TEXT_ID, and rows sharing a TEXT_ID are translations of one
 * another. Lookups join the table to itself on TEXT_ID to turn an input language and text into its
 * other-language rows. Writes compare each row's LOCKCOUNT with the count the caller read earlier
 * and raise it on every change, so a row changed by someone else in between is refused. Every
 * method uses the inherited dbCon and tenant-scoped LoggableStatements, turns SQLExceptions into
 * fatal or non-fatal Vermilion exceptions, and closes its statements in finally; none commits or
 * rolls back.
 */
package com.tordanor.vrs.rg.biz.db;

import com.tordanor.vrs.common.biz.db.AbstractRelationalDAO;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.LoggableStatement;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.NewTranslationData;
import com.tordanor.vrs.rg.biz.data.NewTranslationListData;
import com.tordanor.vrs.rg.biz.data.TranslationData;
import com.tordanor.vrs.rg.biz.data.TranslationListData;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * ClassName: TranslationDAO
 * Summary:
 * This class houses database operations for translations.
 */
 

public class TranslationDAO extends AbstractRelationalDAO{

    /**
     * One static logger shared by every instance; the debug calls below log the built SQL and each
     * bound value.
     */
    private static Log logManager = LogFactory.getLog(TranslationDAO.class);
    
    /**
     * The connection is handed to AbstractRelationalDAO, which supplies the dbCon field every
     * method here prepares its statements on.
     */
    public TranslationDAO(Connection dbCon) throws VermilionFatalException {
        super(dbCon);
    }
 
    /**
     * The findByCriteria method is responsible for getting a Transaltion info from database. 
     * based on the criteria(inputLang,outputLang, input text)
     * @param  tid
     * @param  mInputTranslationData
     * @return TranslationListData
     * @throws VermilionNonFatalException 
     * @throws VermilionFatalException
     */    
    public TranslationListData findByCriteria(int tid, TranslationData mInputTranslationData) 
                   throws VermilionFatalException, VermilionNonFatalException  {
        logManager.debug("In findByCriteria() of TranslationDAO.");
        LoggableStatement psUpdateTranslation = null;
        ResultSet rsUpdateTranslation = null;
              
        StringBuilder sbQuery = null;
        String strQueryString = null;
        // One-based JDBC parameter index, advanced after each bind, so the set calls below must
        // follow the placeholder order of the query exactly.
        int iCounter = 1;
        // Set once the result loop sees any row; it decides whether an empty result is an error.
        boolean bRecordFlag = false;
        TranslationListData mTranslationLD = new TranslationListData();
        TranslationData mOutputTranslationData = null;
        // Copied from the caller's modified flag; when it is 0 an empty result raises non-fatal
        // error 8601, and any other value lets an empty list come back instead.
        int iIsGenerate = 0;
     
        try {
        	iIsGenerate = mInputTranslationData.getModifiedFg();
            sbQuery  = new StringBuilder();
            // Self-join: T1 is the source row found by language and text, and T2 is the row of the
            // output language under the same TEXT_ID, so each result row pairs both texts with
            // both lock counts.
            sbQuery.append(" SELECT T1.TEXT_ID TEXTID, T1.LANGUAGE_NM INPUTLANG, ");
            sbQuery.append(" T2.LANGUAGE_NM OUTPUTLANG, T1.TEXT_TX INPUT_TEXT, ");
            sbQuery.append(" T2.TEXT_TX OUTPUT_TEXT,T1.LOCKCOUNT INPUT_LOCKCOUNT, ");
            sbQuery.append(" T2.LOCKCOUNT OUTPUT_LOCKCOUNT FROM TBL_TRANSLATIONS T2, ");
            sbQuery.append(" TBL_TRANSLATIONS T1  ");
            // When getVRSDBType() returns 1, the text comparison gets a case- and accent-sensitive
            // collation, so it does not rest on the column's default collation; otherwise the
            // database's default comparison applies.
            if( 1 == getVRSDBType()){
	            // The input text is compared with equals, so any % or _ in it matches only itself.
	            sbQuery.append(" WHERE T1.TID = ? AND T2.TID = ? AND T2.LANGUAGE_NM =  ? AND T1.TEXT_TX COLLATE Latin1_General_CS_AS = ? AND ");
            } else {
	            sbQuery.append(" WHERE T1.TID = ? AND T2.TID = ? AND T2.LANGUAGE_NM =  ? AND T1.TEXT_TX = ? AND ");
            }
            sbQuery.append(" T1.LANGUAGE_NM = ?  AND T1.TEXT_ID=T2.TEXT_ID "); 
            strQueryString = sbQuery.toString();
            logManager.debug("Retrieve Translation Query => " + strQueryString);
            // The database is queried only when both languages are set and differ ignoring case;
            // for example "EN" to "en", or a null output language, takes the pass-through branch
            // below.
            if (mInputTranslationData.getInputLanguage() != null
                    && mInputTranslationData.getOutputLanguage() != null
                    && !mInputTranslationData.getInputLanguage().equalsIgnoreCase(mInputTranslationData.getOutputLanguage())) {
						// The statement exists only on this path, so on the pass-through branch
						// psUpdateTranslation stays null and finally skips it.
						psUpdateTranslation = new LoggableStatement(tid, dbCon, strQueryString );
						// Bind order: T1.TID, T2.TID, T2.LANGUAGE_NM (output language), T1.TEXT_TX
						// (input text), then T1.LANGUAGE_NM (input language).
						psUpdateTranslation.setInt(iCounter++,tid );
						psUpdateTranslation.setInt(iCounter++,tid );
						psUpdateTranslation.setString(iCounter++, mInputTranslationData.getOutputLanguage());
						logManager.debug("Setting Output Lang : " + mInputTranslationData.getOutputLanguage());						
						psUpdateTranslation.setString(iCounter++, mInputTranslationData.getInputText());
						logManager.debug("Setting Input Text  : " + mInputTranslationData.getInputText());
						psUpdateTranslation.setString(iCounter++, mInputTranslationData.getInputLanguage());						
						logManager.debug("Setting Input Lang : " + mInputTranslationData.getInputLanguage());
						rsUpdateTranslation = psUpdateTranslation.executeQuery();
						// Each joined row becomes its own TranslationData, so a text stored under
						// several TEXT_IDs yields several entries in the list.
						while(rsUpdateTranslation.next()) {
							bRecordFlag = true;
							mOutputTranslationData = new  TranslationData();
							mOutputTranslationData.setTextID(rsUpdateTranslation.getInt("TEXTID"));
							mOutputTranslationData.setInputText(emptyStringToNull(rsUpdateTranslation.getString("INPUT_TEXT")));							
							logManager.debug("Input text : "+ emptyStringToNull(rsUpdateTranslation.getString("INPUT_TEXT")));
							mOutputTranslationData.setInputLanguage(emptyStringToNull(rsUpdateTranslation.getString("INPUTLANG")));							
							logManager.debug("Input Lang : "+ emptyStringToNull(rsUpdateTranslation.getString("INPUTLANG")));
							mOutputTranslationData.setOutputLanguage(emptyStringToNull (rsUpdateTranslation.getString("OUTPUTLANG")));							
							logManager.debug("Output Lang : "+ emptyStringToNull(rsUpdateTranslation.getString("OUTPUTLANG")));
							mOutputTranslationData.setOutputText(emptyStringToNull(rsUpdateTranslation.getString("OUTPUT_TEXT")));
							logManager.debug("Output text : "+ emptyStringToNull(rsUpdateTranslation.getString("OUTPUT_TEXT")));
							// Both lock counts travel with the result so that a later
							// createByCriteria or removeByCriteria can compare them with the
							// stored LOCKCOUNT values.
							mOutputTranslationData.setInputLockCount(rsUpdateTranslation.getInt("INPUT_LOCKCOUNT"));
							logManager.debug("Input LockCount : "+ rsUpdateTranslation.getInt("INPUT_LOCKCOUNT") );
							mOutputTranslationData.setOutputLockCount(rsUpdateTranslation.getInt("OUTPUT_LOCKCOUNT"));
							logManager.debug("Output LockCount : "+ rsUpdateTranslation.getInt("OUTPUT_LOCKCOUNT"));
							mTranslationLD.add(mOutputTranslationData);
						} // end while(rsUpdateTranslation.next())
						if (bRecordFlag == false) {
						        if(iIsGenerate == 0){
								//Record not found raise exception 
								logManager.debug("Text not available in " + mInputTranslationData.getOutputLanguage());
								// This exception is not an SQLException, so it skips the catch
								// below and reaches the caller as is, while finally still closes
								// the statement and result set.
								throw new VermilionNonFatalException("Text not available in " + mInputTranslationData.getOutputLanguage(),8601);
						        }
						}
            } // end if both languages set and different
            else {
                    	// Pass-through: the caller's own object is changed to carry its input text
                    	// as output text and is placed in the list, so the caller gets back the
                    	// same instance.
                    	mInputTranslationData.setOutputText(mInputTranslationData.getInputText());
                    	mTranslationLD.add(mInputTranslationData);
                    	
            } // end if a language is missing or output == input
        }
        catch(SQLException e) {
	        // A driver error code of 8601 is passed on as a non-fatal exception carrying 8601; any
	        // other code becomes a fatal exception carrying the driver's own error code.
	        if (e.getErrorCode() == 8601 ){
	            logManager.info(
	              VRMUtility.getTenancyPrefix(tid) + 
	              "SQLException in: storeByCriteria() method of" +                
	              "com.tordanor.vrs.reportdefinition.biz.db.TranslationDAO " +
	              "Error Message: " + e.getMessage() +
	              "SQL state: " + e.getSQLState() + 
	              "Error code: [" + e.getErrorCode() + "]");
	            throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix(tid) + 
	              "SQLException in: storeByCriteria() method of " +            
	              "com.tordanor.vrs.reportdefinition.biz.db.TranslationDAO " +
	              "Error Message: " + e.getMessage() +
	              "SQL state: " + e.getSQLState() +
	              "Error code: [" + e.getErrorCode() + "]",
	              8601);
	  
	          }      
	          else{
	            logManager.error(VRMUtility.getTenancyPrefix(tid) +
	            "SQLError in TranslationDAO.findByCriteria()" +e.getMessage(),e);
	            throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) +
	                        "SQL Error in " +
	                        "com.tordanor.vrs.rg.biz.db.TranslationDAO.findByCriteria() " +
	                        "Error Message: " + e.getMessage() +
	                        "SQL state: " + e.getSQLState() +
	                        "Error code: " + e.getErrorCode(),
	                        e.getErrorCode());
	          } 
        }
        finally {
       		 // Close failures are swallowed so they cannot replace an exception already on its way
       		 // out of the try.
       		 if (rsUpdateTranslation != null) {
                try {
                	rsUpdateTranslation.close();
                }
                catch(SQLException se) {
                }
            }
            if (psUpdateTranslation != null) {
	            try {
		            psUpdateTranslation.close();
	            }
            catch(SQLException se) {
            }
		 		}
        }

        // Empty only when nothing matched and the modified flag was nonzero; otherwise at least
        // one entry is present.
        return mTranslationLD;
    }
    
    
    /**
     * The createByCriteria method is responsible for setting a Transaltion values into 
     * database. 
     * @param  transLD
     * @return void
     */    
    public void createByCriteria(int tid, TranslationListData transLD) throws VermilionNonFatalException, VermilionFatalException {
            logManager.debug("Entering method createByCriteria().");
            
            LoggableStatement psMatch=null;
            ResultSet rsMatch=null;
            LoggableStatement psUpdate=null;
            LoggableStatement psUpdate2=null;
            LoggableStatement psMatch1=null;
            ResultSet rsMatch1=null;
            LoggableStatement psInsert=null;
            ResultSet rsInsert=null;
            LoggableStatement psInsert1=null;
            
            String strInputLanguage=null;
            String strOutputLanguage=null;
            String strInputText=null;
            String strOutputText=null;
            // TEXT_ID of the item being updated, used for both lock-count reads and both row
            // updates.
            int itextID=0;
            StringBuilder sbLockcount = null;
            StringBuilder sbMatch = null;
            StringBuilder sbInsert = null;
            StringBuilder sbUpdate = null;
            StringBuilder sbUpdate2 = null;
            // Shared parameter index; it is reset to 1 before each statement's binds because all
            // statements are reused across the loop.
            int i=1;
            // LOCKCOUNT values last read by the update branch below; they are reset to 0 before
            // each item's reads and before a new pair is inserted.
            int iInputLockCount=0;
            int iOutputLockCount=0;
            
            try {
				// All statements are prepared once, before the loop, and each item only rebinds
				// their parameters.
				sbLockcount = new StringBuilder();
	            // psMatch reads the stored lock count of one language row of a TEXT_ID; the update
	            // branch runs it once per language.
	            sbLockcount.append("SELECT LOCKCOUNT FROM TBL_TRANSLATIONS WHERE TID = ? AND TEXT_ID = ?  AND LANGUAGE_NM = ? ");
	            psMatch = new LoggableStatement(tid, dbCon,sbLockcount.toString() );
	            
	            sbMatch = new StringBuilder();
                                
            	// Same getVRSDBType() switch as in findByCriteria; the text is compared with
            	// equals, so the match is exact rather than a pattern.
            	if(1 == getVRSDBType()){
		            sbMatch.append("SELECT TEXT_ID FROM TBL_TRANSLATIONS WHERE TID = ? AND LANGUAGE_NM = ? AND TEXT_TX COLLATE Latin1_General_CS_AS = ?");
            	}
            	else{
		            sbMatch.append("SELECT TEXT_ID FROM TBL_TRANSLATIONS WHERE TID = ? AND LANGUAGE_NM = ? AND TEXT_TX = ?");            		
            	}
            
	            // psMatch1 finds the TEXT_ID of an existing row with this exact language and text;
	            // findMatchingTranslationId runs it.
	            psMatch1 = new LoggableStatement(tid, dbCon,sbMatch.toString() );
	            
	            sbUpdate = new StringBuilder();
	            // psUpdate binds seven values (text, user, date, lock count, tid, text id,
	            // language) but shows only six placeholders, so the fragment from
	            // getSQLFuncFormatDate must hold the one that takes the date string.
	            sbUpdate.append("UPDATE TBL_TRANSLATIONS SET TEXT_TX = ?, MODIFIEDBY_ID = ?, ");
	            sbUpdate.append("UPT_DT = " + getSQLFuncFormatDate());
				// The new LOCKCOUNT is bound rather than computed in SQL; the loop passes the
				// stored count plus one.
				sbUpdate.append(", LOCKCOUNT = ? ");
	            sbUpdate.append("WHERE TID = ? AND TEXT_ID = ? AND LANGUAGE_NM = ? ");
	            psUpdate = new LoggableStatement(tid, dbCon,sbUpdate.toString() );
	            
	            sbInsert = new StringBuilder();
	            		sbInsert.append("SELECT TEXT_TX FROM TBL_TRANSLATIONS WHERE TID = ? AND LANGUAGE_NM = ? AND TEXT_ID = ?");
	            psInsert = new LoggableStatement(tid, dbCon,sbInsert.toString() );
	            
	            StringBuilder sbQuery = new StringBuilder();
	            // psInsert1 adds one language row; its bind order is tid, TEXT_ID, language, text,
	            // user, date (taken by the getSQLFuncFormatDate fragment), then lock count.
	            sbQuery.append("INSERT INTO TBL_TRANSLATIONS (TID, TEXT_ID, LANGUAGE_NM, TEXT_TX, MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) ");
	            sbQuery.append("VALUES (?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ? )");
	            psInsert1 = new LoggableStatement(tid, dbCon,sbQuery.toString() );
            
	            sbUpdate2 = new StringBuilder();
	            	// psUpdate2 moves every row of one TEXT_ID to another TEXT_ID and raises each
	            	// moved row's LOCKCOUNT by one in SQL; it is used when both sides of a new
	            	// pair already exist in separate groups.
	            	sbUpdate2.append("UPDATE TBL_TRANSLATIONS SET TEXT_ID = ?, MODIFIEDBY_ID = ?, ");
	            	sbUpdate2.append("UPT_DT = " + getSQLFuncFormatDate());
	            	sbUpdate2.append(", LOCKCOUNT = LOCKCOUNT + 1 ");
	            	sbUpdate2.append("WHERE TID = ? AND TEXT_ID = ? ");
	            psUpdate2 = new LoggableStatement(tid, dbCon,sbUpdate2.toString() );
               

    			// An item with a nonzero TEXT_ID is an existing pair and is rewritten only if its
    			// modified flag is 1; an item with TEXT_ID 0 is a new pair and is matched against
    			// stored texts.
    			for (int iCounter=0; iCounter < transLD.getSize(); iCounter++)
    			{
         			strInputLanguage = transLD.getTranslationDataAt(iCounter).getInputLanguage();
        			strOutputLanguage = transLD.getTranslationDataAt(iCounter).getOutputLanguage();
        			strInputText = transLD.getTranslationDataAt(iCounter).getInputText();
        			strOutputText = transLD.getTranslationDataAt(iCounter).getOutputText();
        
        			// Items with a nonzero TEXT_ID and a modified flag other than 1 fall through
        			// and write nothing.
        			if(transLD.getTranslationDataAt(iCounter).getTextID() != 0){
        
            			if(transLD.getTranslationDataAt(iCounter).getModifiedFg() == 1)
            			{
            
                			itextID = transLD.getTranslationDataAt(iCounter).getTextID();
                
                			i=1;
                			iInputLockCount = 0;
                			// First read: the lock count of the input-language row. If no row
                			// comes back, iInputLockCount stays 0.
                			psMatch.setInt(i++, tid);
                			psMatch.setInt(i++, itextID);
                			psMatch.setString(i++, 
                    					transLD.getTranslationDataAt(iCounter).getInputLanguage());
                			psMatch.setFetchSize(1);
                
                			rsMatch = psMatch.executeQuery();
                
                			if (rsMatch.next())
                			{
                    			iInputLockCount = rsMatch.getInt("LOCKCOUNT");
                			}
                			// Closed and nulled before psMatch runs again, so finally does not
                			// close a result set that is already closed.
                			rsMatch.close();
                			rsMatch = null;
                
                			// Second read on the same statement, now for the output-language row.
                			i=1;
                			iOutputLockCount = 0;
                			psMatch.setInt(i++, tid);
                			psMatch.setInt(i++, itextID);
                			psMatch.setString(i++, 
                    					transLD.getTranslationDataAt(iCounter).getOutputLanguage());
                			psMatch.setFetchSize(1);
                
                			rsMatch = psMatch.executeQuery();
                
                			if (rsMatch.next())
                			{
                    			iOutputLockCount = rsMatch.getInt("LOCKCOUNT");
                			}
                			rsMatch.close();
                			rsMatch = null;
                
                			// Both stored counts must equal those the caller read. For example,
                			// read 3 and 5 with the database still at 3 and 5 writes both rows
                			// with 4 and 6; if another save has raised the input count to 4, code
                			// 9 is thrown and this item is not written, though earlier items
                			// already were.
                			if (transLD.getTranslationDataAt(iCounter).getInputLockCount() ==
                    				iInputLockCount &&
                    			transLD.getTranslationDataAt(iCounter).getOutputLockCount() ==
                    				iOutputLockCount)
                			{
                    			i=1;
                    			// The input-language row gets strInputText, then the same
                    			// statement is rebound for the output-language row.
                    			psUpdate.setString(i++, strInputText);
                    			psUpdate.setInt(i++, transLD.getUserId());
                    			psUpdate.setString(i++, VRMUtility.getCurrentDate());
                    			psUpdate.setInt(i++, iInputLockCount + 1);
                    			psUpdate.setInt(i++, tid);
                    			psUpdate.setInt(i++, itextID);
                    			psUpdate.setString(i++, strInputLanguage);
                    			psUpdate.executeUpdate();
                    
                    			i=1;
                    			psUpdate.setString(i++, strOutputText);
                    			psUpdate.setInt(i++, transLD.getUserId());
                    			psUpdate.setString(i++, VRMUtility.getCurrentDate());
                    			psUpdate.setInt(i++, iOutputLockCount + 1);
                    			psUpdate.setInt(i++, tid);
                    			psUpdate.setInt(i++, itextID);
                    			psUpdate.setString(i++, strOutputLanguage);
                    			psUpdate.executeUpdate();
                    
                    			// The caller's item takes the new counts, so the same list can be
                    			// saved again without a false conflict.
                    			transLD.getTranslationDataAt(iCounter).setInputLockCount(iInputLockCount + 1);
                    			transLD.getTranslationDataAt(iCounter).setOutputLockCount(iOutputLockCount + 1);
                			}
                			else
                			{
                    			logManager.error(VRMUtility.getTenancyPrefix(tid) + " Record already modified by a different user");
                    			// A VermilionNonFatalException, not an SQLException, so it
                    			// bypasses the catch below and reaches the caller with code 9.
                    			throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + " Record already modified by a different user", 9);
                    
                			}
            			}
        			}
        			else
        			{
	        			// New pair: each side is looked up by exact language and text to decide
	        			// between inserting one row, inserting two rows, or merging two groups.
	        			int inputTranslationId = 0;
	        			int outputTranslationId = 0;
	        			boolean inputLanguageMatch = false;
	        			boolean outputLanguageMatch = false;
	        			iInputLockCount = 0;
	        			iOutputLockCount = 0;
                
	        			// -1 means no row has this language and text; any other value is the
	        			// TEXT_ID of the first row found.
	        			inputTranslationId = findMatchingTranslationId(tid, psMatch1, rsMatch1, strInputLanguage, strInputText);
	        			if (inputTranslationId != -1) {
	        				inputLanguageMatch = true;
	        			} // end if
                
	        			outputTranslationId = findMatchingTranslationId(tid, psMatch1, rsMatch1, strOutputLanguage, strOutputText);
	        			if (outputTranslationId != -1 ) {
	        				outputLanguageMatch = true;
	        			} // end if
                
	        			// Exactly one side exists. For example, if English "Total" is stored under
	        			// TEXT_ID 12 and the French text is not found, a French row is inserted
	        			// under 12.
	        			if (isSingleMatch(inputLanguageMatch, outputLanguageMatch)) {                        
                        
							i=1;
							psInsert1.setInt(i++, tid);
                        
                        	// Only one side already exists: insert the missing language
                        	// under the text id of the side that matched.
                        
							if (inputLanguageMatch)
							{                            
								psInsert1.setInt(i++, inputTranslationId);
								psInsert1.setString(i++, strOutputLanguage);
								psInsert1.setString(i++, strOutputText);
							}
							else
							{
								psInsert1.setInt(i++, outputTranslationId);
								psInsert1.setString(i++, strInputLanguage);
								psInsert1.setString(i++, strInputText);
							}
							psInsert1.setInt(i++, transLD.getUserId());
							psInsert1.setString(i++, VRMUtility.getCurrentDate());
							psInsert1.setInt(i++, iInputLockCount);
							psInsert1.executeUpdate();
	        			} // end if
	        			else if (isNoMatch(inputLanguageMatch, outputLanguageMatch))
	        			{
							i=1;
							psInsert1.setInt(i++, tid);
							psInsert1.setInt(i++,transLD.getTranslationDataAt(iCounter).getKeyGenID());
							psInsert1.setString(i++, strInputLanguage);
							psInsert1.setString(i++, strInputText);
							psInsert1.setInt(i++, transLD.getUserId());
							psInsert1.setString(i++, VRMUtility.getCurrentDate());
							psInsert1.setInt(i++, iInputLockCount);
							psInsert1.executeUpdate();                    

                      
							i=1;
							psInsert1.setInt(i++, tid);
							psInsert1.setInt(i++,transLD.getTranslationDataAt(iCounter).getKeyGenID());
							psInsert1.setString(i++, strOutputLanguage);
							psInsert1.setString(i++, strOutputText);
							psInsert1.setInt(i++, transLD.getUserId());
							psInsert1.setString(i++, VRMUtility.getCurrentDate());
							psInsert1.setInt(i++, iOutputLockCount);
							psInsert1.executeUpdate();                    
	        			} // end else if
	        			else if (isDoubleMatch(inputLanguageMatch, outputLanguageMatch)) {
							i=1;
							psUpdate2.setInt(i++, inputTranslationId);
							psUpdate2.setInt(i++, transLD.getUserId());
							psUpdate2.setString(i++, VRMUtility.getCurrentDate());
							psUpdate2.setInt(i++, tid);
							psUpdate2.setInt(i++, outputTranslationId);
							psUpdate2.executeUpdate();
	        			} // end else if
        			} // end else       
                    
        			} // end for
            

            } // end try
            catch (SQLException e) {
	            // Any SQLException becomes a fatal exception with code 10; writes already done for
	            // earlier items are not undone here.
	            logManager.error(VRMUtility.getTenancyPrefix(tid) +
		        "SQLException in: createByCriteria() method of" +
		        "com.tordanor.vrs.rg.biz.db.TranslationDAO" +
		        "Error Message: " + e.getMessage() +
		        " SQL state: " + e.getSQLState() + 
		        " Error code: [" + e.getErrorCode() + "] ",e);
	            throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
		        "SQL Error while in storeByCriteria() method in StyleDAO" +
		        "of com.tordanor.vrs.rg.biz.db.TranslationDAO" +
		        " Error Message =>" + e.getMessage() +
		        "SQL state: " + e.getSQLState() +
		        "Error code: [" + e.getErrorCode() + "]",
				10);
            } // end catch
            finally {
				// Each statement and result set is closed independently, so one failed close does
				// not stop the rest.
				if (rsMatch != null) {
					try {
						rsMatch.close();
					}
					catch(SQLException sqle) {
						// ignore
					}
				}
        
				if (psMatch != null) {
					try {
						psMatch.close();
					}
					catch(SQLException sqle) {
						// ignore
					}
				}
                
				if (psUpdate != null) {
					try {
						psUpdate.close();
					}
					catch(SQLException sqle) {
						// ignore
					}
				}                
                
				if (psUpdate2 != null) {
					try {
						psUpdate2.close();
					}
					catch(SQLException sqle) {
						// ignore
					}
				}
				if (rsMatch1 != null) {
					try {
						rsMatch1.close();
					}
					catch(SQLException sqle) {
						// ignore
					}
				}
                 
				if (psMatch1 != null) {
					try {
						psMatch1.close();
					}
					catch(SQLException sqle) {
						// ignore
					}
				}

				if (rsInsert != null) {
					try {
						rsInsert.close();
					}
					catch(SQLException sqle) {
						// ignore
					}
				}

				if (psInsert != null) {
					try {
						psInsert.close();
					}
					catch(SQLException sqle) {
						// ignore
					}
				}

				if (psInsert1 != null) {
					try {
						psInsert1.close();
					}
					catch(SQLException sqle) {
						// ignore
					}
				}                                                    
            } // end finally
    } // end createByCriteria
    
     /**
      * Binds tid, language and text into psMatch1 in its placeholder order, runs it, and returns
      * the TEXT_ID of the first row read, or -1 when there is none; with no ORDER BY, which of
      * several matching rows comes first is up to the database.
      */
     private int findMatchingTranslationId(int tid, LoggableStatement psMatch1, ResultSet rsMatch1, String language, String text)
     	throws SQLException {
     	int translationId = -1;
     	int i = 1;
     	
        psMatch1.setInt(i++, tid);
        psMatch1.setString(i++, language);
        psMatch1.setString(i++, text);
        rsMatch1 = psMatch1.executeQuery();

        if (rsMatch1.next())
        {
            translationId = rsMatch1.getInt("TEXT_ID");
        }
        
        return translationId;
     } // end findMatchingTranslationId
    
	 /**
	  * True when exactly one of the two flags is set: true/false and false/true give true, both or
	  * neither give false.
	  */
	 private boolean isSingleMatch(boolean first, boolean second) {
	 	return !isNoMatch(first, second) && !isDoubleMatch(first, second);
	 } // end isSingleMatch
	 
	 /**
	  * True only when both sides were found.
	  */
	 private boolean isDoubleMatch(boolean first, boolean second) {
	 	return first && second;
	 } // end isDoubleMatch

	 /**
	  * True only when neither side was found.
	  */
	 private boolean isNoMatch(boolean first, boolean second) {
	 	return (!first && !second);
	 } // end isNoMatch
    
  	
    /**
     * The removeByCriteria method is responsible for deleting Transaltion values from 
     * database based on whereby condition. 
     * @param  mTransLD
     * @return void
     * @throws VermilionNonFatalException 
     * @throws VermilionFatalException 
     */       
    public void removeByCriteria(int tid, TranslationListData mTransLD) throws VermilionNonFatalException, VermilionFatalException
    {
        LoggableStatement psSelCount = null;
        LoggableStatement psSelTranslation = null;
        LoggableStatement psSelTranslation1 = null;
        LoggableStatement psDelTranslation = null;
        LoggableStatement psDelTranslation1 = null;
        ResultSet rsSelCount = null;
        ResultSet rsSelTranslation = null;
        TranslationData mTransactionData = null;
        
        // Row count of the last delete; if it is 0 after an item, that item is reported as not
        // existing with code 8504.
        int iFlgExec = 0;
    
        try {
        	
			StringBuilder sbQuery = new StringBuilder();
            // psSelCount counts how many language rows share the item's TEXT_ID; that count
            // chooses between deleting one row and deleting the whole group.
            sbQuery.append("SELECT COUNT(*) AS ROWCNT FROM TBL_TRANSLATIONS ");
            sbQuery.append("WHERE TID = ? AND TEXT_ID = ? ");
	        psSelCount = new LoggableStatement(tid, dbCon, sbQuery.toString());
            
            sbQuery = new StringBuilder();
            // psSelTranslation reads the LOCKCOUNT and language of every row of the TEXT_ID.
            sbQuery.append("SELECT LOCKCOUNT, LANGUAGE_NM FROM TBL_TRANSLATIONS ");
            sbQuery.append("WHERE TID = ? AND TEXT_ID = ? ");
			psSelTranslation = new LoggableStatement(tid, dbCon, sbQuery.toString());
            
            sbQuery = new StringBuilder();
            // psDelTranslation deletes every language row of the TEXT_ID.
            sbQuery.append("DELETE FROM TBL_TRANSLATIONS ");
            sbQuery.append("WHERE TID = ? AND TEXT_ID = ? ");
            psDelTranslation = new LoggableStatement(tid, dbCon, sbQuery.toString());

            sbQuery = new StringBuilder();
            // psSelTranslation1 and psDelTranslation1 below act on the single row of one language
            // within the TEXT_ID.
            sbQuery.append("SELECT LOCKCOUNT FROM TBL_TRANSLATIONS ");
            sbQuery.append("WHERE TID = ? AND TEXT_ID = ? ");
            sbQuery.append("AND LANGUAGE_NM = ? ");
			psSelTranslation1 = new LoggableStatement(tid, dbCon, sbQuery.toString());
            
            sbQuery = new StringBuilder();
            sbQuery.append("DELETE FROM TBL_TRANSLATIONS ");
            sbQuery.append("WHERE TID = ? AND TEXT_ID = ? ");
            sbQuery.append("AND LANGUAGE_NM = ? ");
            psDelTranslation1 = new LoggableStatement(tid, dbCon, sbQuery.toString());
          
            for(int i=0 ; i<mTransLD.getSize(); i++)
            {
                mTransactionData = mTransLD.getTranslationDataAt(i);
                int iIncrement = 1;
                
                psSelCount.setInt(iIncrement++, tid );
                psSelCount.setInt(iIncrement++, mTransactionData.getTextID());
                rsSelCount = psSelCount.executeQuery();
                
                while(rsSelCount.next()){
                    // With more than two rows only the output-language row is removed; with two or
                    // fewer the whole group goes. For example, TEXT_ID 12 holding EN, FR and DE
                    // with output FR loses only FR, while 12 holding just EN and FR loses both.
                    if(rsSelCount.getInt("ROWCNT") > 2)
                    {
                        int iOutputLockCount = 0;
                        iIncrement = 1;
                        psSelTranslation1.setInt(iIncrement++, tid);
                        psSelTranslation1.setInt(iIncrement++, mTransactionData.getTextID());
                        psSelTranslation1.setString(iIncrement++, mTransactionData.getOutputLanguage());
                        rsSelTranslation = psSelTranslation1.executeQuery();
                        
                        // The LOCKCOUNT of the last row read is kept; it stays 0 when the language
                        // has no row.
                        while(rsSelTranslation.next()){
                            iOutputLockCount = rsSelTranslation.getInt("LOCKCOUNT");
                        }
                        rsSelTranslation.close();
                        rsSelTranslation = null;
                        
                        // Deletes only if the caller's output count still equals the stored one;
                        // otherwise code 9 is thrown and nothing is deleted for this item.
                        if(mTransactionData.getOutputLockCount() == iOutputLockCount)
                        {
                            iIncrement = 1;
                            psDelTranslation1.setInt(iIncrement++, tid);
                            psDelTranslation1.setInt(iIncrement++, mTransactionData.getTextID());
                            psDelTranslation1.setString(iIncrement++, mTransactionData.getOutputLanguage());
                            iFlgExec = psDelTranslation1.executeUpdate();
                        }
                        else
                        {
                            logManager.error(VRMUtility.getTenancyPrefix(tid) + " Record already modified by a different user");
                            throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + " Record already modified by a different user", 9);
                        }
                    }
                    else
                    {
                        int iInputLockCount = 0;
                        int iOutputLockCount = 0;
                        iIncrement = 1;
                        psSelTranslation.setInt(iIncrement++, tid);
                        psSelTranslation.setInt(iIncrement++, mTransactionData.getTextID());
                        rsSelTranslation = psSelTranslation.executeQuery();
                        
                        // The output-language row gives the output count and any other row the
                        // input count.
                        while(rsSelTranslation.next()){
                            if (rsSelTranslation.getString("LANGUAGE_NM").equals(mTransactionData.getOutputLanguage())) {
                                iOutputLockCount = rsSelTranslation.getInt("LOCKCOUNT");
                            } else {
                                iInputLockCount = rsSelTranslation.getInt("LOCKCOUNT");
                            }
                        }
                        rsSelTranslation.close();
                        rsSelTranslation = null;
                        // Both counts must match before the group is deleted, as in the update
                        // check of createByCriteria.
                        if(mTransactionData.getInputLockCount() == iInputLockCount && 
                        mTransactionData.getOutputLockCount() == iOutputLockCount)
                        {
                            iIncrement = 1;
                            psDelTranslation.setInt(iIncrement++, tid);
                            psDelTranslation.setInt(iIncrement++, mTransactionData.getTextID());
                            iFlgExec = psDelTranslation.executeUpdate();
                        }
                        else
                        {
                            logManager.error(VRMUtility.getTenancyPrefix(tid) + " Record already modified by a different user");
                            throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid) + " Record already modified by a different user", 9);
                        }
                        
                    }
                }
                rsSelCount.close();
                rsSelCount = null;
                
                // Checked after every item, so an earlier item's deletes are already done when a
                // later one is reported missing.
                if(iFlgExec == 0)
                {
                	logManager.info(VRMUtility.getTenancyPrefix(tid) + " Record does not Exist");
                	// Non-fatal code 8504, thrown inside the try; it is not an SQLException, so it
                	// passes the catch unchanged.
                	throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix(tid) + "Record does not Exist",8504);
                }
            }
        }
        catch (SQLException e){
			// Only an SQLException whose driver code is 9 is passed on as non-fatal with code 9;
			// every other code becomes fatal with code 10.
			if (e.getErrorCode() == 9) {
	            logManager.info(
	            VRMUtility.getTenancyPrefix(tid) + 
	            "SQLException in: deleteByCriteria() method of" +                
	            	"com.tordanor.vrs.reportdefinition.biz.db." +
	            		"TranslationDAO " +
	                	"Error Message: " + e.getMessage() +
	                	"SQL state: " + e.getSQLState() + 
	                	"Error code: [" + e.getErrorCode() + "]");
	            throw new VermilionNonFatalException( VRMUtility.getTenancyPrefix(tid) + 
	            	"SQLException in: deleteByCriteria() method of " +            
	            		"com.tordanor.vrs.reportdefinition.biz.db." +
	            			"TranslationDAO " +
	               			"Error Message: " + e.getMessage() +
	               			"SQL state: " + e.getSQLState() +
	               			"Error code: [" + e.getErrorCode() + "]",
	            				9);
            }
			else{
		            logManager.error(VRMUtility.getTenancyPrefix(tid) + 
		            	"SQLException in: removeByCriteria() method of " +
		            		"TranslationDAO. ERROR: " + e.getMessage() + 
		            			"; STATE: " + e.getSQLState() + 
		            				"; CODE: [" + e.getErrorCode() + "] "
		            				,e);
		            throw new VermilionFatalException( VRMUtility.getTenancyPrefix(tid) + 
		            	"SQL Error while in removebyCriteria() method in TranslationDAO. " +
		            		"ERROR: " + e.getMessage() +
		            			"; STATE: " + e.getSQLState() +	
		            				"; CODE: [" + e.getErrorCode() + "]",
		            					10);
			}	
        }          
        finally{
       		 if (rsSelTranslation != null) {
                try {
                	rsSelTranslation.close();
                }
                catch(SQLException se) {
                }
       		 }
            if (rsSelCount != null) {
                try {
                    rsSelCount.close();
                }
                catch(SQLException se) {
                }
            }
            if (psDelTranslation != null) {
	            try {
		            	psDelTranslation.close();
	            	}
            	catch(SQLException se) {
            		}
            }
    		if (psSelTranslation != null) {
	            try {
		        	psSelTranslation.close();
	            }
            catch(SQLException se) {
	            }
    		}
            if (psDelTranslation1 != null) {
	            try {
		            	psDelTranslation1.close();
	            	}
            	catch(SQLException se) {
            		}
            }
    		if (psSelTranslation1 != null) {
	            try {
		        	psSelTranslation1.close();
	            }
            catch(SQLException se) {
	            }
    		}
            if (psSelCount != null) {
                try {
                    psSelCount.close();
                }
                catch(SQLException se) {
                }
            }
        }       
    }

    
     /**
	 * Remove all translations for a client
	 * 
	 * @param tid      Client ID
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void removeAllTranslations(int tid)
		throws VermilionNonFatalException, VermilionFatalException
	{      
		// Deletes every row of the tenant in one statement; deleting nothing is not an error, and
		// the row count is only logged.
		String query = "DELETE FROM TBL_TRANSLATIONS WHERE TID = ?";
		LoggableStatement psDelTranslation = null;
		
		try {
    		psDelTranslation = new LoggableStatement(tid, dbCon, query);
            int iCounter = 1;
            psDelTranslation.setInt(iCounter++, tid);
            int rowsDeleted = psDelTranslation.executeUpdate();
            logManager.debug("Rows delete =" + rowsDeleted);
    	}
		catch (SQLException e) {
			String err = 
				VRMUtility.getTenancyPrefix(tid) +                 
            	"SQLException in: removeByCriteria() method of " +
            		"TranslationDAO. ERROR: " + e.getMessage() + 
            			"; STATE: " + e.getSQLState() + 
            				"; CODE: [" + e.getErrorCode() + "] ";
			
            // Every SQLException becomes fatal with code 10; nothing here throws the declared
            // non-fatal exception.
            throw new VermilionFatalException(err, 10);
		}
		
		finally {
			// Close failure is ignored so that it cannot hide an exception from the delete.
			if (psDelTranslation != null)
			{
				try { 
					psDelTranslation.close(); 
				} catch(SQLException se) {}
			}
		}
	}
	
	/**
	 * Get all translations for a client
	 * 
	 * @param tid
	 *            Client ID
	 * @return NewTranslationListData
	 * @throws VermilionFatalException
	 */
	public NewTranslationListData getAllTranslations(int tid)
		throws VermilionFatalException   
	{
		NewTranslationListData newTranslationList =
			new NewTranslationListData();
			
		LoggableStatement ps = null;
		ResultSet rs = null;
		try
		{
			// Retrieve 
			StringBuilder sbQuery = new StringBuilder();
			// Ordering by TEXT_ID is required: the grouping loop below starts a new list whenever
			// the id changes, so unordered rows would split one TEXT_ID into several lists.
			sbQuery.append("SELECT T.TEXT_ID, T.LANGUAGE_NM, T.TEXT_TX, T.LOCKCOUNT ");
			sbQuery.append("FROM   TBL_TRANSLATIONS T ");
			sbQuery.append("WHERE  T.TID = ? ");
			sbQuery.append("ORDER BY T.TEXT_ID, T.LANGUAGE_NM");

			ps = new LoggableStatement(tid, dbCon, sbQuery.toString());
			
			int counter = 1;
			ps.setInt(counter++, tid);
			
			rs = ps.executeQuery();
			
			// Rows are ordered by TEXT_ID; the language->text entries of each
			// TEXT_ID are collected and stored as one list per TEXT_ID.
			int lastTextId = 0;
			// Id of the current row; after the loop it holds the id of the last row, which the
			// final store uses.
			int currTextId = 0;
			ArrayList<NewTranslationData> translations = new ArrayList<NewTranslationData>();
			
			while (rs.next())
			{
				currTextId = rs.getInt("TEXT_ID");
				
				String langCode = rs.getString("LANGUAGE_NM");
				String text = rs.getString("TEXT_TX");
				int lockCount = rs.getInt("LOCKCOUNT");					 
				
				
				// On a new text id, store the list collected so far
				if ((translations.size() > 0) &&
					(currTextId != lastTextId))
				{
					// Once changed in Id, store translation list
					newTranslationList.addTranslationList(lastTextId, translations);
					
					// Now begin processing data for next ID
					translations = new ArrayList<NewTranslationData>();
					// Once the list has been stored, lastTextId follows the new id so that later
					// rows of the same id join the fresh list.
					lastTextId = currTextId;
				}
				
				
				// compId is given the TEXT_ID, so each entry carries the id of the group it
				// belongs to.
				NewTranslationData translation = new NewTranslationData();
				translation.setCompId(currTextId);
				translation.setLangCode(langCode);
				translation.setText(text);
				translation.setLockCount(lockCount);
				
				translations.add(translation);
				// Tracks the id of the row just added. Trace: rows (12,EN), (12,FR), (30,EN) store
				// [EN,FR] under 12 when 30 arrives, and [EN] under 30 after the loop.
				lastTextId = currTextId;
			}
			
			// Clean up last set
			if (translations.size() > 0)
			{
				// Stores the last group, which no id change follows; with no rows at all the list
				// stays empty and nothing is added.
				newTranslationList.addTranslationList(currTextId, translations);
			}
		}
		catch(SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"SQLError in NewTranslationDAO.getAllTranslations(): " + e.getMessage(),e);
	            	// The driver's error code becomes the exception code, as in findByCriteria.
	            	throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
				"SQL Error in NewTranslationDAO.getAllTranslations(). Error Message: " +
				e.getMessage() + " SQL state: " + e.getSQLState() +
				" Error code: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			if (rs != null)
			{
				try { 
					rs.close(); 
				} catch(SQLException se) {}
			}
			
			if (ps != null)
			{
				try { 
					ps.close(); 
				} catch(SQLException se) {}
			}
		}
		
		return newTranslationList;
	}
	
	/**
	 * Get translations by ID
	 * 
	 * @param tid
	 * @param textId
	 * @return List of NewTranslationData
	 * @throws VermilionFatalException
	 */
	public List<NewTranslationData> getTranslations(
		int tid, 
		int textId)
		throws VermilionFatalException   
	{
		List<NewTranslationData> translations =
			new ArrayList<NewTranslationData>();
			
		LoggableStatement ps = null;
		ResultSet rs = null;
		
		try
		{
			// Retrieve 
			StringBuilder sbQuery = new StringBuilder();
			// Returns every language row of one TEXT_ID, ordered by language; an unknown TEXT_ID
			// gives an empty list, not an exception.
			sbQuery.append("SELECT T.TEXT_ID, T.LANGUAGE_NM, T.TEXT_TX, T.LOCKCOUNT ");
			sbQuery.append("FROM   TBL_TRANSLATIONS T ");
			sbQuery.append("WHERE  T.TID = ? ");
			sbQuery.append("AND    T.TEXT_ID = ? ");
			sbQuery.append("ORDER BY T.LANGUAGE_NM");

			ps = new LoggableStatement(tid, dbCon, sbQuery.toString());
			
			int counter = 1;
			ps.setInt(counter++, tid);
			ps.setInt(counter++, textId);
			
			rs = ps.executeQuery();
			
			while (rs.next())
			{
				NewTranslationData translation = new NewTranslationData();
			 	// compId receives the TEXT_ID, as in getAllTranslations.
			 	translation.setCompId(rs.getInt("TEXT_ID"));
			   	translation.setLangCode(rs.getString("LANGUAGE_NM"));
			   	translation.setText(rs.getString("TEXT_TX"));
			   	translation.setLockCount(rs.getInt("LOCKCOUNT"));
			   
				
			   	translations.add(translation);
			}
		}
		catch(SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"SQLError in NewTranslationDAO.getTranslations(): " + e.getMessage(),e);
	            	throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
				"SQL Error in NewTranslationDAO.getTranslations(). Error Message: " +
				e.getMessage() + " SQL state: " + e.getSQLState() +
				" Error code: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			if (rs != null)
			{
				try { 
					rs.close(); 
				} catch(SQLException e) {}
			}
			
			if (ps != null)
			{
				try { 
					ps.close(); 
				} catch(SQLException e) {}
			}
		}
		
		return translations;
	}
	
	/**
	 * Get translations for language code and text
	 * 
	 * @param tid
	 *            Client ID
	 * @param langCode
	 *            Language code
	 * @param text
	 *            Text to translate
	 * @return List of NewTranslationData
	 * @throws VermilionFatalException
	 */
	public List<NewTranslationData> getTranslations(int tid, String langCode, String text)
		throws VermilionFatalException   
	{
		List<NewTranslationData> translations =
			new ArrayList<NewTranslationData>();
		
		LoggableStatement ps = null;
		ResultSet rs = null;
		try
		{
			// Retrieve 
			StringBuilder sbQuery = new StringBuilder();
			// Self-join: T1 finds the rows of langCode whose text matches, and T2 returns every
			// language row sharing their TEXT_ID, including the T1 row itself.
			sbQuery.append("SELECT T2.TEXT_ID, T2.LANGUAGE_NM, T2.TEXT_TX, T2.LOCKCOUNT ");
			sbQuery.append("FROM   TBL_TRANSLATIONS T1, TBL_TRANSLATIONS T2 ");
			sbQuery.append("WHERE  T1.TID = ? ");
			sbQuery.append("AND    T2.TID = ? ");
			sbQuery.append("AND    T1.LANGUAGE_NM = ? ");
			// Both sides are upper-cased, so this match ignores case, unlike the exact-match
			// lookup used by createByCriteria.
			sbQuery.append("AND    UPPER(T1.TEXT_TX) = UPPER(?) ");
			sbQuery.append("AND    T2.TEXT_ID = T1.TEXT_ID ");
			// Only language sets the order, so if the text matches under two TEXT_IDs their rows
			// come back interleaved by language, not grouped by id.
			sbQuery.append("ORDER BY T2.LANGUAGE_NM");

			ps = new LoggableStatement(tid, dbCon, sbQuery.toString());
			
			int counter = 1;
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setString(counter++, langCode);
			// Bind order: T1.TID, T2.TID, language, text.
			ps.setString(counter++, text);

			rs = ps.executeQuery();
			
			while (rs.next())
			{
				// Include the text itself
				NewTranslationData translation = new NewTranslationData();
				translation.setCompId(rs.getInt("TEXT_ID"));
				translation.setLangCode(rs.getString("LANGUAGE_NM"));
				translation.setText(rs.getString("TEXT_TX"));
				translation.setLockCount(rs.getInt("LOCKCOUNT"));
				
				// With no match the list is returned empty and no exception is raised.
				translations.add(translation);
			}
		}
		catch(SQLException e)
		{
			logManager.error(VRMUtility.getTenancyPrefix(tid) +
				"SQLError in NewTranslationDAO.getTranslations(): " + e.getMessage(),e);
	            	throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid) +
				"SQL Error in NewTranslationDAO.getTranslations(). Error Message: " +
				e.getMessage() + " SQL state: " + e.getSQLState() +
				" Error code: " + e.getErrorCode(), e.getErrorCode());
		}
		finally
		{
			if (rs != null)
			{
				try { 
					rs.close(); 
				} catch(SQLException e) {}
			}
			
			if (ps != null)
			{
				try { 
					ps.close(); 
				} catch(SQLException e) {}
			}
		}
		
		return translations;
	}
	
	
	/**
	 * Create translation item in database
	 * 
	 * @param tid
	 *            Client ID
	 * @param translation
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public void createTranslation(
		int tid,
		NewTranslationData translation)
			throws VermilionFatalException, VermilionNonFatalException
	{
		
 	}
	
		/**
	 * Update translation in database
	 * 
	 * @param tid
	 *            Client ID
	 * @param translation
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public void updateTranslation(
		int tid,
		NewTranslationData translation)
			throws VermilionFatalException, VermilionNonFatalException
	{
}
	
	/**
	 * Remove translation from database
	 * 
	 * @param tid
	 *            Client ID
	 * @param textId
	 *            Component id
	 * @param langCode
	 *            Language code
	 * @throws VermilionFatalException
	 * @throws VermilionNonFatalException
	 */
	public void removeTranslation(
		int tid, 
		int textId, 
		String langCode)
			throws VermilionFatalException, VermilionNonFatalException
	{

	}

} // end TranslationDAO

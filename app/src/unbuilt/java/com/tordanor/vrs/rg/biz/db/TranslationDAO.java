/*
 * Reads, writes and deletes rows of TBL_TRANSLATIONS, where each row holds one text in one
 * language for one tenant, keyed by TID, TEXT_ID and LANGUAGE_NM, with a LOCKCOUNT used for
 * optimistic locking. The criteria methods work on pairs of rows that share a TEXT_ID, one in an
 * input language and one in an output language. findByCriteria joins such a pair, createByCriteria
 * updates or inserts it after checking lock counts, and removeByCriteria deletes it. The list
 * methods return NewTranslationData rows, either for the whole tenant grouped by TEXT_ID or for
 * one text. All work runs on the connection given to the constructor, and each method closes its
 * own statements and result sets in finally blocks. Failed SQL becomes VermilionFatalException,
 * while a stale lock count, a missing row or a duplicate translation becomes
 * VermilionNonFatalException with a numeric code.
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
 * This class stores/retrieves/deletes translations in the <code> TBL_TRANSLATIONS </code>
 */
public class TranslationDAO extends AbstractRelationalDAO {

	// Reference to Logger
	private static Log logManager = LogFactory.getLog(TranslationDAO.class); 

	/**
	 * Every statement below is prepared on the dbCon kept by the superclass from this argument.
	 * Nothing in this class commits, rolls back or closes that connection, so transaction
	 * boundaries belong to the caller.
	 */
	public TranslationDAO(Connection dbCon)
			throws VermilionFatalException {
		super(dbCon);
	}
	
	/**
	 * This method is to retrieve translation by criteria
	 * @param mInputTranslationData
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public TranslationListData 
		findByCriteria(int tid, TranslationData mInputTranslationData) 
				throws VermilionFatalException, VermilionNonFatalException {
		logManager.debug("In findByCriteria() of TranslationDAO.");
		LoggableStatement psUpdateTranslation = null;
		ResultSet rsUpdateTranslation = null;
		StringBuilder sbQuery = null;
		String strQueryString = null;
		int iCounter = 1;
		boolean bRecordFlag = false;
		// This list is returned on every path that does not throw, so callers never get null, only
		// a list that may be empty.
		TranslationListData mTranslationLD = new TranslationListData();
		TranslationData mOutputTranslationData = null;
		int iIsGenerate = 0;
		try {
			// A modified flag of 0 makes an empty result an error further down. Any other value
			// lets the method return an empty list instead.
			iIsGenerate = mInputTranslationData.getModifiedFg(); 
			sbQuery = new StringBuilder();
			// This is a self-join. T1 is the input-language row whose text matches, and T2 is the
			// row with the same TEXT_ID in the output language. Each result row therefore carries
			// both texts and both lock counts, which createByCriteria later checks.
			sbQuery.append(" SELECT T1.TEXT_ID TEXTID, T1.LANGUAGE_NM INPUTLANG, ");
			sbQuery.append(" T2.LANGUAGE_NM OUTPUTLANG, T1.TEXT_TX INPUT_TEXT, ");
			sbQuery.append(" T2.TEXT_TX OUTPUT_TEXT,T1.LOCKCOUNT INPUT_LOCKCOUNT, ");
			sbQuery.append(" T2.LOCKCOUNT OUTPUT_LOCKCOUNT FROM TBL_TRANSLATIONS T2, ");
			sbQuery.append(" TBL_TRANSLATIONS T1  ");
			sbQuery.append(" WHERE T1.TID = ? AND T2.TID = ?" ) ;
			// The input text is compared with equals, so any % or _ in it matches only itself.
			sbQuery.append(" AND T2.LANGUAGE_NM =  ? AND T1.TEXT_TX = ? AND " );
			sbQuery.append(" T1.LANGUAGE_NM = ?  AND T1.TEXT_ID=T2.TEXT_ID ");
			strQueryString = sbQuery.toString();
			logManager.debug("Retrieve Translation Query => " + strQueryString);
			// No query runs when either language is missing or both are equal ignoring case. The
			// caller's own object is returned as the only element, with its input text copied into
			// the output text, so the caller's object is changed. For example, EN to en echoes the
			// text back.
			if (mInputTranslationData.getInputLanguage() == null || mInputTranslationData.getOutputLanguage() == null 
					|| mInputTranslationData.getInputLanguage().equalsIgnoreCase(mInputTranslationData.getOutputLanguage())) {
				mInputTranslationData.setOutputText(mInputTranslationData.getInputText());
				mTranslationLD.add(mInputTranslationData);;
			}else{
				// Values are bound in placeholder order: tid for T1, tid for T2, the output
				// language, the input text, then the input language. For example, EN to FR for
				// Total binds tid, tid, FR, Total, EN.
				psUpdateTranslation = new LoggableStatement(tid,dbCon,strQueryString);
				psUpdateTranslation.setInt(iCounter++,tid);
				psUpdateTranslation.setInt(iCounter++,tid);
				psUpdateTranslation.setString(iCounter++,mInputTranslationData.getOutputLanguage());
				logManager.debug("Setting Output Lang : "+ mInputTranslationData.getOutputLanguage());
				psUpdateTranslation.setString(iCounter++,mInputTranslationData.getInputText());
				logManager.debug("Setting Input Text  : "+ mInputTranslationData.getInputText());
	
				psUpdateTranslation.setString(iCounter++,mInputTranslationData.getInputLanguage());
				logManager.debug("Setting Input Lang : "+ mInputTranslationData.getInputLanguage());
				rsUpdateTranslation=psUpdateTranslation.executeQuery();
				while(rsUpdateTranslation.next()) {
					bRecordFlag = true;
					// A fresh object is built per joined row, and every text column goes through
					// the inherited emptyStringToNull before it is stored.
					mOutputTranslationData = new TranslationData();
					mOutputTranslationData.setTextID(rsUpdateTranslation
							.getInt("TEXTID"));
					
					mOutputTranslationData.setInputText(
							emptyStringToNull(rsUpdateTranslation.getString("INPUT_TEXT")));
					logManager.debug("Input text : " + emptyStringToNull(rsUpdateTranslation.getString("INPUT_TEXT")));
					mOutputTranslationData.setInputLanguage(
							emptyStringToNull(rsUpdateTranslation.getString("INPUTLANG")));
					logManager.debug("Input Lang : " + emptyStringToNull(rsUpdateTranslation.getString("INPUTLANG")));
	
					mOutputTranslationData.setOutputLanguage(
							emptyStringToNull(rsUpdateTranslation.getString("OUTPUTLANG")));
					logManager.debug("Output Lang : " + emptyStringToNull(rsUpdateTranslation.getString("OUTPUTLANG")));
	
					mOutputTranslationData.setOutputText(
							emptyStringToNull(rsUpdateTranslation.getString("OUTPUT_TEXT")));
					logManager.debug("Output text : " + emptyStringToNull(rsUpdateTranslation.getString("OUTPUT_TEXT")));
					
					// Both lock counts are copied so that a later createByCriteria or
					// removeByCriteria can compare them with the table before writing.
					mOutputTranslationData.setInputLockCount(
							rsUpdateTranslation.getInt("INPUT_LOCKCOUNT"));
					logManager.debug("Input LockCount : " + rsUpdateTranslation.getInt("INPUT_LOCKCOUNT"));
					mOutputTranslationData.setOutputLockCount(
							rsUpdateTranslation.getInt("OUTPUT_LOCKCOUNT"));
					logManager.debug("Output LockCount : " + rsUpdateTranslation.getInt("OUTPUT_LOCKCOUNT"));
					
					mTranslationLD.add(mOutputTranslationData);
				}
				// bRecordFlag stays false only when the loop saw no row. In that case a modified
				// flag of 0 raises non-fatal code 8601 naming the output language.
				if (!bRecordFlag && iIsGenerate== 0){
					logManager.debug("Text not available in "
								+ mInputTranslationData.getOutputLanguage());
					throw new VermilionNonFatalException("Text not available in "
							+mInputTranslationData.getOutputLanguage(),8601);
				}
			}
		}
		catch(SQLException e) {
			// An SQLException carrying 8601 becomes non-fatal with the same code. Any other SQL
			// error becomes fatal and carries the driver's error code.
			if(e.getErrorCode() == 8601) {
				logManager.info(VRMUtility.getTenancyPrefix(tid)+ "SQLException in: storeByCriteria() method of"
						+"com.tordanor.vrs.reportdefinition.biz.db.TranslationDAO "
						+ "Error Message: " + e.getMessage() + "SQL state: "
						+ e.getSQLState() + "Error code: [" + e.getErrorCode()+"]");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ "SQLException in: storeByCriteria() method of "
						+"com.tordanor.vrs.reportdefinition.biz.db.TranslationDAO "
						+ "Error Message: " + e.getMessage() + "SQL state: "
						+ e.getSQLState() + "Error code: [" + e.getErrorCode()+"]",8601);
			}
			else {
				logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLError in TranslationDAO.findByCriteria()" + e.getMessage(), e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error in " +
							"com.tordanor.vrs.rg.biz.db.TranslationDAO.findByCriteria() "
							+"Error Message: " + e.getMessage() + "SQL state: "
							+ e.getSQLState() + "Error code: " + e.getErrorCode(),e.getErrorCode());
			}
		}
		finally {
			// Failures while closing are swallowed, so they cannot replace the result or an
			// exception already being thrown.
			if(rsUpdateTranslation != null) {
				try {
					rsUpdateTranslation.close();
				}catch(SQLException se){
					
				}
			}
			if(psUpdateTranslation != null) {
				try {
					psUpdateTranslation.close();
				}catch(SQLException se) {
					
				}
			}
		}
		// This list holds one of three things: the echoed input, the joined rows, or nothing when
		// no row matched and the modified flag was not 0.
		return mTranslationLD;
	}
	
	/**
	 * This method is to create translation in the database by criteria
	 * @param transLD
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void createByCriteria(int tid, TranslationListData transLD)
			throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug("Entering method createByCriteria().");
		LoggableStatement psMatch = null;
		ResultSet rsMatch = null;
		LoggableStatement psUpdate = null;
		LoggableStatement psMatch1 = null;
		ResultSet rsMatch1 = null;
		LoggableStatement psInsert = null;
		ResultSet rsInsert = null;
		LoggableStatement psInsert1 = null;

		String strInputLanguage = null;
		String strOutputLanguage = null;
		String strInputText = null;
		String strOutputText = null;
		int itextID = 0;
		StringBuilder sbLockcount = null;
		StringBuilder sbMatch = null;
		StringBuilder sbInsert = null;
		StringBuilder sbUpdate = null;
		boolean bInputTextMatch = false;
		int iIncrement = 1;
		// These hold the lock counts of the current item. They are reset to 0 before its reads or a new
		// translation is inserted, and both insert paths bind them as the LOCKCOUNT of the new rows.
		int iInputLockCount = 0;
		int iOutputLockCount = 0;
		try {
			// All five statements are prepared once before the loop and rebound for every item,
			// which is why each binding block starts iIncrement again at 1.
			sbLockcount = new StringBuilder();
			sbLockcount.append("SELECT LOCKCOUNT FROM "
					+ "TBL_TRANSLATIONS WHERE TID = ? AND TEXT_ID = ? "
					+ " AND LANGUAGE_NM = ? ");
			psMatch = new LoggableStatement(tid,dbCon, sbLockcount.toString());
			sbMatch = new StringBuilder();
			sbMatch.append("SELECT TEXT_ID FROM TBL_TRANSLATIONS "
					+ "WHERE TID = ? AND LANGUAGE_NM = ? AND TEXT_TX = ?");
			psMatch1 = new LoggableStatement(tid,dbCon, sbMatch.toString());
			sbUpdate = new StringBuilder();
			sbUpdate.append("UPDATE TBL_TRANSLATIONS SET TEXT_TX = ?, MODIFIEDBY_ID = ?, ");
			// Seven values are bound to this update, so the date expression from
			// getSQLFuncFormatDate() takes the third one, the current date string.
			sbUpdate.append("UPT_DT = " + getSQLFuncFormatDate());
			sbUpdate.append(", LOCKCOUNT = ? ");
			sbUpdate.append("WHERE TID = ? AND TEXT_ID = ? AND LANGUAGE_NM = ? ");
			psUpdate = new LoggableStatement(tid,dbCon, sbUpdate.toString());
			sbInsert = new StringBuilder();
			sbInsert.append("SELECT TEXT_TX FROM TBL_TRANSLATIONS "
					+ "WHERE TID = ? AND LANGUAGE_NM = ? AND TEXT_ID = ?");
			psInsert = new LoggableStatement(tid,dbCon, sbInsert.toString());
			StringBuilder sbQuery4 = new StringBuilder();
			sbQuery4.append("INSERT INTO TBL_TRANSLATIONS (TID, TEXT_ID, LANGUAGE_NM, TEXT_TX, "
					+ "MODIFIEDBY_ID, UPT_DT, LOCKCOUNT) ");
			// As with the update, seven values are bound, and the date expression takes the sixth.
			sbQuery4.append("VALUES (?, ?, ?, ?, ?, " + getSQLFuncFormatDate() + ", ? )");
			psInsert1 = new LoggableStatement(tid,dbCon, sbQuery4.toString());
			// Items are written one at a time with no rollback here. If item k fails, the
			// statements already run for earlier items stay on the connection for the caller to
			// commit or roll back.
			for (int iCounter = 0; iCounter < transLD.getSize(); iCounter++) {
				strInputLanguage = transLD.getTranslationDataAt(iCounter)
						.getInputLanguage();
				strOutputLanguage = transLD.getTranslationDataAt(iCounter)
						.getOutputLanguage();
				strInputText = transLD.getTranslationDataAt(iCounter)
						.getInputText();
				strOutputText = transLD.getTranslationDataAt(iCounter)
						.getOutputText();
				// A non-zero TEXT_ID means the pair already exists. It is updated only when its
				// modified flag is 1, and items with any other flag are skipped. A TEXT_ID of 0
				// means a new translation.
				if (transLD.getTranslationDataAt(iCounter).getTextID() != 0) {
					if (transLD.getTranslationDataAt(iCounter).getModifiedFg() == 1) {
						itextID = transLD.getTranslationDataAt(iCounter).getTextID();
						iInputLockCount = 0;
						iOutputLockCount = 0;
						iIncrement = 1;
						psMatch.setInt(iIncrement++, tid);
						psMatch.setInt(iIncrement++, itextID);
						psMatch.setString(iIncrement++, 
								transLD.getTranslationDataAt(iCounter).getInputLanguage());
						psMatch.setFetchSize(1);
						rsMatch = psMatch.executeQuery();
						// Only the first row is read. If the language row is absent, the count
						// stays 0.
						if (rsMatch.next()) {
							iInputLockCount = rsMatch.getInt("LOCKCOUNT");
						}
						rsMatch.close();
						rsMatch = null;
						iIncrement = 1;
						psMatch.setInt(iIncrement++, tid);
						psMatch.setInt(iIncrement++, itextID);
						psMatch.setString(iIncrement++,
								transLD.getTranslationDataAt(iCounter).getOutputLanguage());
						psMatch.setFetchSize(1);
						rsMatch = psMatch.executeQuery();
						if (rsMatch.next()) {
							iOutputLockCount = rsMatch.getInt("LOCKCOUNT");
						}
						rsMatch.close();
						rsMatch = null;
						// This is the optimistic lock check: the counts the caller read earlier
						// must equal the current ones. For example, if the input row now holds 4
						// but the item holds 3, code 9 is raised before anything is written.
						if (transLD.getTranslationDataAt(iCounter).getInputLockCount() 
								!= iInputLockCount
								|| transLD.getTranslationDataAt(iCounter).getOutputLockCount() 
								!= iOutputLockCount) {
							logManager.error(VRMUtility.getTenancyPrefix(tid)+ " Record already modified by a different user");
							throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ " Record already modified by a different user",9);
						}
						// The input-language row is updated first and then the output-language
						// row, each with its own count raised by one, for example 3 to 4.
						iIncrement = 1;
						psUpdate.setString(iIncrement++, strInputText);
						psUpdate.setInt(iIncrement++, transLD.getUserId());
						psUpdate.setString(iIncrement++,
								VRMUtility.getCurrentDate());
						psUpdate.setInt(iIncrement++, iInputLockCount + 1);
						psUpdate.setInt(iIncrement++, tid);
						psUpdate.setInt(iIncrement++, itextID);
						psUpdate.setString(iIncrement++, strInputLanguage);
						psUpdate.executeUpdate();
						iIncrement = 1;
						psUpdate.setString(iIncrement++, strOutputText);
						psUpdate.setInt(iIncrement++, transLD.getUserId());
						psUpdate.setString(iIncrement++,
								VRMUtility.getCurrentDate());
						psUpdate.setInt(iIncrement++, iOutputLockCount + 1);
						psUpdate.setInt(iIncrement++, tid);
						psUpdate.setInt(iIncrement++, itextID);
						psUpdate.setString(iIncrement++, strOutputLanguage);
						psUpdate.executeUpdate();
						// The new counts are written back into the caller's item, so saving the
						// same list again passes the check above.
						transLD.getTranslationDataAt(iCounter).setInputLockCount
							(iInputLockCount+1);
						transLD.getTranslationDataAt(iCounter).setOutputLockCount
							(iOutputLockCount+1);
					}
				} else {
					int translationId = 0;
					iInputLockCount = 0;
					iOutputLockCount = 0;
					iIncrement = 1;
					// This looks for an existing text with the same language and the exact same
					// text. Only the first TEXT_ID returned is used.
					psMatch1.setInt(iIncrement++, tid);
					psMatch1.setString(iIncrement++, strInputLanguage);
					psMatch1.setString(iIncrement++, strInputText);
					rsMatch1 = psMatch1.executeQuery();
					bInputTextMatch = false;
					if (rsMatch1.next()) {
						translationId = rsMatch1.getInt("TEXT_ID");
						bInputTextMatch = true;
					}
					rsMatch1.close();
					rsMatch1 = null;
					// If the input text already exists, only an output-language row is added under
					// its TEXT_ID, and only when no such row is there yet.
					if (bInputTextMatch) {
						iIncrement = 1;
						psInsert.setInt(iIncrement++, tid);
						psInsert.setString(iIncrement++, strOutputLanguage);
						psInsert.setInt(iIncrement++, translationId);
						psInsert.setFetchSize(1);
						rsInsert = psInsert.executeQuery();
						// An existing output row stops the whole call with code 8507, putting the
						// current text in the message. Later items are not processed.
						if (rsInsert.next()) {
							logManager.info(VRMUtility.getTenancyPrefix(tid)+ "There is already a translation for "
									+ strInputText + " in language "
									+ strOutputLanguage + ": "
									+ emptyStringToNull(rsInsert.getString("TEXT_TX")));
							throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ "There is already a translation for "
											+ strInputText + " in language "
											+ strOutputLanguage + ": "
											+ emptyStringToNull(rsInsert.getString("TEXT_TX")),8507);
						}
						rsInsert.close();
						rsInsert = null;
						iIncrement = 1;
						psInsert1.setInt(iIncrement++, tid);
						psInsert1.setInt(iIncrement++, translationId);
						psInsert1.setString(iIncrement++, strOutputLanguage);
						psInsert1.setString(iIncrement++, strOutputText);
						psInsert1.setInt(iIncrement++, transLD.getUserId());
						psInsert1.setString(iIncrement++, VRMUtility.getCurrentDate());
						psInsert1.setInt(iIncrement++, iInputLockCount);
						psInsert1.executeUpdate();
					} else {
						// When no text matches, two rows are inserted under the item's
						// key-generated ID: first the input-language row, then the output-language
						// row.
						iIncrement = 1;
						psInsert1.setInt(iIncrement++, tid);
						psInsert1.setInt(iIncrement++, 
								transLD.getTranslationDataAt
								(iCounter).getKeyGenID());
						psInsert1.setString(iIncrement++, strInputLanguage);
						psInsert1.setString(iIncrement++, strInputText);
						psInsert1.setInt(iIncrement++, transLD.getUserId());
						psInsert1.setString(iIncrement++,
								VRMUtility.getCurrentDate());
						psInsert1.setInt(iIncrement++, iInputLockCount);
						psInsert1.executeUpdate();

						iIncrement = 1;
						psInsert1.setInt(iIncrement++, tid);
						psInsert1.setInt(iIncrement++, 
								transLD.getTranslationDataAt
								(iCounter).getKeyGenID());
						psInsert1.setString(iIncrement++, strOutputLanguage);
						psInsert1.setString(iIncrement++, strOutputText);
						psInsert1.setInt(iIncrement++, transLD.getUserId());
						psInsert1.setString(iIncrement++,
								VRMUtility.getCurrentDate());
						psInsert1.setInt(iIncrement++, iOutputLockCount);
						psInsert1.executeUpdate();
					}
				}
			}
		} catch (SQLException e) {
			// Every SQL error here becomes fatal with code 10. The non-fatal checks above throw
			// their own exceptions and are not SQLExceptions raised by the driver.
			logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: createByCriteria() method of"
					+ "com.tordanor.vrs.rg.biz.db.TranslationDAO"
					+ "Error Message: " + e.getMessage()
					+ " SQL state: " + e.getSQLState()
					+ " Error code: [" + e.getErrorCode()+ "] ", e);
			throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)+"SQL Error while in storeByCriteria()"
								+ " method in StyleDAO"
								+"of com.tordanor.vrs.rg.biz.db.TranslationDAO"
								+ " Error Message =>" + e.getMessage()
								+ "SQL state: " + e.getSQLState() 
								+ "Error code: [" + e.getErrorCode()+ "]",10);
		} finally {
			// Each resource is closed on its own, so one failing close does not skip the others.
			if (rsMatch != null)
				try {
					rsMatch.close();
				} catch (SQLException sqle) {
				}
			if (psMatch != null)
				try {
					psMatch.close();
				} catch (SQLException sqle) {
				}
			if (psUpdate != null)
				try {
					psUpdate.close();
				} catch (SQLException sqle) {
				}
			if (rsMatch1 != null)
				try {
					rsMatch1.close();
				} catch (SQLException sqle) {
				}
			if (psMatch1 != null)
				try {
					psMatch1.close();
				} catch (SQLException sqle) {
				}
			if (rsInsert != null)
				try {
					rsInsert.close();
				} catch (SQLException sqle) {
				}
			if (psInsert != null)
				try {
					psInsert.close();
				} catch (SQLException sqle) {
				}
			if (psInsert1 != null)
				try {
					psInsert1.close();
				} catch (SQLException sqle) {
				}
		}
	}

	/**
	 * this method is to delete translation in the database by criteria
	 */
	public void removeByCriteria(int tid, TranslationListData mTransLD) 
			throws VermilionNonFatalException, VermilionFatalException {
		LoggableStatement psSelCount = null;
		LoggableStatement psSelTranslation = null;
		LoggableStatement psSelTranslation1 = null;
		LoggableStatement psDelTranslation = null;
		LoggableStatement psDelTranslation1 = null;
		ResultSet rsSelCount = null;
		ResultSet rsSelTranslation = null;
		TranslationData mTransactionData = null;
		// This holds the rows deleted by the most recent delete. It is checked after each item and
		// is not reset between items.
		int iFlgExec = 0;
		
		try {
			// Five statements are prepared once: a row count, two lock-count readers (one for the
			// whole text, one for a single language), and two deletes (the whole text, or a single
			// language row).
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT COUNT(*) AS ROWCNT FROM TBL_TRANSLATIONS ");
			sbQuery.append("WHERE TID = ? AND TEXT_ID = ? ");
			psSelCount = new LoggableStatement(tid,dbCon, sbQuery.toString());
			sbQuery = new StringBuilder();
			sbQuery.append("SELECT LOCKCOUNT, LANGUAGE_NM FROM TBL_TRANSLATIONS ");
			sbQuery.append("WHERE TID = ? AND TEXT_ID = ? ");
			psSelTranslation = new LoggableStatement(tid,dbCon, sbQuery.toString());
			sbQuery = new StringBuilder();
			sbQuery.append("DELETE FROM TBL_TRANSLATIONS ");
			sbQuery.append("WHERE TID = ? AND TEXT_ID = ? ");
			psDelTranslation = new LoggableStatement(tid,dbCon, sbQuery.toString());
			
			sbQuery = new StringBuilder();
			sbQuery.append("SELECT LOCKCOUNT FROM TBL_TRANSLATIONS ");
			sbQuery.append("WHERE TID = ? AND TEXT_ID = ? ");
			sbQuery.append("AND LANGUAGE_NM = ? ");
			psSelTranslation1 = new LoggableStatement(tid,dbCon, sbQuery.toString());
			sbQuery = new StringBuilder();
			sbQuery.append("DELETE FROM TBL_TRANSLATIONS ");
			sbQuery.append("WHERE TID = ? AND TEXT_ID = ? ");
			sbQuery.append("AND LANGUAGE_NM = ? ");
			psDelTranslation1 = new LoggableStatement(tid,dbCon, sbQuery.toString());
			
			// Each item is checked and deleted before the next one is read, so a failure leaves
			// the earlier deletions already run on the connection.
			for(int i = 0; i < mTransLD.getSize(); i++) {
				mTransactionData = mTransLD.getTranslationDataAt(i);
				int iIncrement = 1;
				psSelCount.setInt(iIncrement++, tid);
				psSelCount.setInt(iIncrement++, mTransactionData.getTextID());
				// COUNT(*) always yields exactly one row, so the loop body runs once per item.
				rsSelCount = psSelCount.executeQuery();
				while(rsSelCount.next()) {
					// Two rows or fewer means the text has only this pair, so the whole TEXT_ID is
					// removed. More rows mean other languages remain, so only the output-language
					// row goes. For example, with EN and FR the whole text is deleted, but with
					// EN, FR and DE only FR is.
					if(rsSelCount.getInt("ROWCNT") <= 2) {
						int iInputLockCount = 0;
						int iOutputLockCount = 0;
						
						iIncrement = 1;
						psSelTranslation.setInt(iIncrement++, tid);
						psSelTranslation.setInt(iIncrement++, mTransactionData.getTextID());
						// The output-language row gives the output lock count and any other row
						// the input lock count. These are matched against the item's two
						// counts.
						rsSelTranslation = psSelTranslation.executeQuery();
						while(rsSelTranslation.next()) {
							if (rsSelTranslation.getString("LANGUAGE_NM").equals(mTransactionData.getOutputLanguage())) {
								iOutputLockCount = rsSelTranslation.getInt("LOCKCOUNT");
							} else {
								iInputLockCount = rsSelTranslation.getInt("LOCKCOUNT");
							}
						}
						rsSelTranslation.close();
						rsSelTranslation = null;
						// Any mismatch raises code 9 before the delete runs, so a pair changed
						// since it was read is left in place.
						if(mTransactionData.getInputLockCount() != iInputLockCount 
								|| mTransactionData.getOutputLockCount() != iOutputLockCount) {
							logManager.error(VRMUtility.getTenancyPrefix(tid)+" Record already modified by a different user");
							throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ " Record already modified by a different user",9);
						}
							iIncrement = 1;
							psDelTranslation.setInt(iIncrement++, tid);
							psDelTranslation.setInt(iIncrement++, mTransactionData.getTextID());
							iFlgExec = psDelTranslation.executeUpdate();
					} else {
						int iOutputLockCount = 0;
						
						iIncrement = 1;
						// Only the output-language row is read and compared, because the other
						// language rows are kept.
						psSelTranslation1.setInt(iIncrement++, tid);
						psSelTranslation1.setInt(iIncrement++, mTransactionData.getTextID());
						psSelTranslation1.setString(iIncrement++, mTransactionData.getOutputLanguage());
						rsSelTranslation = psSelTranslation1.executeQuery();
						while(rsSelTranslation.next()) {
							iOutputLockCount = rsSelTranslation.getInt("LOCKCOUNT");
						}
						rsSelTranslation.close();
						rsSelTranslation = null;
						if(mTransactionData.getOutputLockCount() != iOutputLockCount) {
							logManager.error(VRMUtility.getTenancyPrefix(tid)+" Record already modified by a different user");
							throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+ " Record already modified by a different user",9);
						}
								iIncrement = 1;
								psDelTranslation1.setInt(iIncrement++, tid);
								psDelTranslation1.setInt(iIncrement++, mTransactionData.getTextID());
								psDelTranslation1.setString(iIncrement++, mTransactionData.getOutputLanguage());
								iFlgExec = psDelTranslation1.executeUpdate();
					}
				}
				rsSelCount.close();
				rsSelCount = null;
				// Zero deleted rows raises 8504. For example, for an unknown TEXT_ID the count is
				// 0 and both lock counts stay 0. If the item's counts are also 0, the delete
				// removes nothing and 8504 follows; otherwise code 9 is raised first.
				if(iFlgExec == 0) {
					logManager.info(VRMUtility.getTenancyPrefix(tid)+" Record does not Exist");
					throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)+"Record does not Exist",8504);
				}
			}
		}
		catch (SQLException e) {
			// An SQLException with code 9 becomes non-fatal with the same code. All other SQL
			// errors become fatal with code 10.
			if(e.getErrorCode() == 9) {
				logManager.info(VRMUtility.getTenancyPrefix(tid)+"SQLException in: deleteByCriteria() method of"
						+ "com.tordanor.vrs.reportdefinition.biz.db."
						+ "TranslationDAO "
						+ "Error Message: " + e.getMessage()
						+ "SQL state: " + e.getSQLState() 
						+ "Error code: [" + e.getErrorCode()+ "]");
				throw new VermilionNonFatalException(VRMUtility.getTenancyPrefix(tid)
						+ "SQLException in: deleteByCriteria() method of "
						+ "com.tordanor.vrs.reportdefinition.biz.db."
						+ "TranslationDAO "
						+ "Error Message: " + e.getMessage()
						+ "SQL state: " + e.getSQLState() 
						+ "Error code: [" + e.getErrorCode()+ "]",9);
			}
		    else {
		    	logManager.error(VRMUtility.getTenancyPrefix(tid)+"SQLException in: removeByCriteria() method of "
						+ "TranslationDAO. ERROR: " + e.getMessage() 
						+ "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode()+ "] ", e);
				throw new VermilionFatalException(VRMUtility.getTenancyPrefix(tid)
								+ "SQL Error while in removebyCriteria() method in "
								+ "TranslationDAO. " + "ERROR: " + e.getMessage() + "; STATE: "
								+ e.getSQLState() + "; CODE: [" + e.getErrorCode()+ "]",10);
		    }
		}
		finally	{
			if(rsSelTranslation != null) {
				try {
					rsSelTranslation.close();
				}catch(SQLException se) {

				}
			}
			if(rsSelCount != null) {
				try {
					rsSelCount.close();
				}catch(SQLException se) {

				}
			}
			if(psDelTranslation != null) {
				try {
					psDelTranslation.close();
				}catch(SQLException se) {

				}
			}
			if(psSelTranslation != null) {
				try {
					psSelTranslation.close();
				}catch(SQLException se) {

				}
			}
			if(psDelTranslation1 != null) {
				try {
					psDelTranslation1.close();
				}catch(SQLException se) {

				}
			}
			if(psSelTranslation1 != null) {
				try {
					psSelTranslation1.close();
				}catch(SQLException se) {

				}
			}
			if(psSelCount != null) {
				try {
					psSelCount.close();
				}catch(SQLException se) {

				}
			}
		}
	}
	
	/**
	 * Currently does nothing.
	 */
	public void updateTranslation(int tid, NewTranslationData translation) throws VermilionFatalException, VermilionNonFatalException{
		
	}
	
	/**
	 * Currently does nothing.
	 */
	public void createTranslation(int tid, NewTranslationData translation) throws VermilionFatalException, VermilionNonFatalException{
	}
	
	/**
	 * Currently does nothing.
	 */
	public void removeTranslation(int tid, int textId, String langCode) throws VermilionFatalException, VermilionNonFatalException{
		
	}
	
	/**
	 * Deletes all translations of the given tenant.
	 */
	public void removeAllTranslations(int tid) throws VermilionNonFatalException, VermilionFatalException {
		// This removes every row of the tenant, whatever the text or language, and deleting zero
		// rows is not an error.
		String query = 
				"DELETE FROM TBL_TRANSLATIONS WHERE TID = ?";
		LoggableStatement psDelTranslation = null;
		
		try
		{
			psDelTranslation = new LoggableStatement(tid, dbCon, query);
			int iCounter = 1;
			psDelTranslation.setInt(iCounter++, tid);
			// The number of deleted rows is only logged and is never checked.
			int rowsDeleted = psDelTranslation.executeUpdate();
			logManager.debug("Rows delete =" + rowsDeleted);
		} 
		catch (SQLException e)
		{
			// Unlike the other methods, the failure is not logged here; it is only wrapped as
			// fatal code 10.
			String err = VRMUtility.getTenancyPrefix(tid)
					+ "SQLException in: removeByCriteria() method of "
					+ "TranslationDAO. ERROR: " + e.getMessage()
					+ "; STATE: " + e.getSQLState() + "; CODE: [" + e.getErrorCode() + "] ";
			throw new VermilionFatalException(err, 10);
		} 
		finally
		{
			if (psDelTranslation != null) {
				try {
					psDelTranslation.close();
				} catch (SQLException se) { }
			}
		}
		
		
	}
	
	/**
	 * Retrieve all translations in the database, grouped by text ID.
	 */
	public NewTranslationListData getAllTranslations(int tid) throws VermilionFatalException {
		NewTranslationListData newTranslationList = new NewTranslationListData();
		LoggableStatement ps = null;
		ResultSet rs = null;
		
		try{
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT T.TEXT_ID, T.LANGUAGE_NM, T.TEXT_TX, T.LOCKCOUNT ");
			sbQuery.append("FROM   TBL_TRANSLATIONS T ");
			sbQuery.append("WHERE  T.TID = ? ");
			// Ordering by TEXT_ID first keeps each text's rows together, which the grouping loop
			// below relies on.
			sbQuery.append("ORDER BY T.TEXT_ID, T.LANGUAGE_NM");
			
			ps = new LoggableStatement(tid, dbCon, sbQuery.toString());
	
			int counter = 1;
			ps.setInt(counter++, tid);
			
			rs = ps.executeQuery();
			// lastTextId starts at 0, but the size check below stops the first row from storing an
			// empty group.
			int lastTextId = 0;
			int currTextId = 0;
			ArrayList<NewTranslationData> translations = new ArrayList<NewTranslationData>();
			
			while(rs.next()){
				currTextId = rs.getInt("TEXT_ID");
				String langCode = rs.getString("LANGUAGE_NM");
				String text = rs.getString("TEXT_TX");
				int lockCount = rs.getInt("LOCKCOUNT");
				
				// When the text id changes, the finished group is stored under the previous id and
				// a new list is started. For example, rows (1,DE), (1,EN), (2,EN) store a list of
				// two for id 1 when the third row arrives. The list holding (2,EN) is stored after
				// the loop.
				if (translations.size() > 0 && currTextId != lastTextId) {
					newTranslationList.addTranslationList(lastTextId, translations);
					
					translations = new ArrayList<NewTranslationData>();
					lastTextId = currTextId;
				}
				lastTextId = currTextId;
				
				NewTranslationData translation = new NewTranslationData();
				translation.setCompId(currTextId);
				translation.setLangCode(langCode);
				translation.setText(text);
				translation.setLockCount(lockCount);
				
				translations.add(translation);
			}
			
			// The last group is never stored inside the loop, so it is added here under the final
			// row's id. With no rows, nothing is added and the returned container is empty.
			if (translations.size() > 0)
				newTranslationList.addTranslationList(currTextId, translations);
		}
		catch(SQLException e){
			logManager.error(VRMUtility.getTenancyPrefix(tid) 
					+ "SQLError in NewTranslationDAO.getAllTranslations(): "
					+ e.getMessage(), e);
			// The driver's error code is passed through as the exception code.
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid) 
					+ "SQL Error in NewTranslationDAO.getAllTranslations(). Error Message: " 
					+ e.getMessage() + " SQL state: " + e.getSQLState()
					+ " Error code: " + e.getErrorCode(), e.getErrorCode());
		} 
		finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) { }
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException e) { }
		}
		
		return newTranslationList;
		
	}
	
	/**
	 * Retrieve all translations for a given component ID (aka Text ID).
	 */
	public List<NewTranslationData> getTranslations(int tid, int textId) throws VermilionFatalException {
		
		List<NewTranslationData> translations = new ArrayList<NewTranslationData>();
		LoggableStatement ps = null;
		ResultSet rs = null;
			
		try {
			StringBuilder sbQuery = new StringBuilder();
			sbQuery.append("SELECT T.TEXT_ID, T.LANGUAGE_NM, T.TEXT_TX, T.LOCKCOUNT ");
			sbQuery.append("FROM   TBL_TRANSLATIONS T ");
			sbQuery.append("WHERE  T.TID = ? ");
			sbQuery.append("AND    T.TEXT_ID = ? ");
			// This returns the rows of one text ordered by language. An unknown id gives an empty
			// list.
			sbQuery.append("ORDER BY T.LANGUAGE_NM");
			
			ps = new LoggableStatement(tid, dbCon, sbQuery.toString());
		
			int counter = 1;
			ps.setInt(counter++, tid);
			ps.setInt(counter++, textId);
			
			rs = ps.executeQuery();
			
			while(rs.next()){
				NewTranslationData translation = new NewTranslationData();
				
				translation.setCompId(rs.getInt("TEXT_ID"));
				translation.setLangCode(rs.getString("LANGUAGE_NM"));
				translation.setText(rs.getString("TEXT_TX"));
				translation.setLockCount(rs.getInt("LOCKCOUNT"));
				
				translations.add(translation);
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) 
					+ "SQLError in NewTranslationDAO.getTranslations(): "
					+ e.getMessage(), e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid) 
					+ "SQL Error in NewTranslationDAO.getTranslations(). Error Message: " 
					+ e.getMessage() + " SQL state: " + e.getSQLState()
					+ " Error code: " + e.getErrorCode(), e.getErrorCode());
		} 
		finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) { }
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException e) { }
		}
		
		return translations;
	}
	
	/**
	 * Retrieve all translations of the text whose entry in the given language
	 * matches the given text, ignoring case.
	 */
	public List<NewTranslationData> getTranslations(int tid, String langCode, String text) throws VermilionFatalException {
		
		List<NewTranslationData> translations = new ArrayList<NewTranslationData>();
		LoggableStatement ps = null;
		ResultSet rs = null;
			
		try {
			StringBuilder sbQuery = new StringBuilder();
			// This is a self-join. T1 finds texts whose entry in langCode equals the given text
			// ignoring case, through UPPER on both sides, and T2 returns every language row of
			// those TEXT_IDs. For example, total in EN matches Total for text 7 and returns 7's
			// DE, EN and FR rows.
			sbQuery.append("SELECT T2.TEXT_ID, T2.LANGUAGE_NM, T2.TEXT_TX, T2.LOCKCOUNT ");
			sbQuery.append("FROM   TBL_TRANSLATIONS T1, TBL_TRANSLATIONS T2 ");
			sbQuery.append("WHERE  T1.TID = ? ");
			sbQuery.append("AND    T2.TID = ? ");
			sbQuery.append("AND    T1.LANGUAGE_NM = ? ");
			sbQuery.append("AND    UPPER(T1.TEXT_TX) = UPPER(?) ");
			sbQuery.append("AND    T2.TEXT_ID = T1.TEXT_ID ");
			// If several TEXT_IDs match, their rows are merged into one list ordered only by
			// language. Callers must use each element's comp id to tell the texts apart.
			sbQuery.append("ORDER BY T2.LANGUAGE_NM");
			
			ps = new LoggableStatement(tid, dbCon, sbQuery.toString());
		
			int counter = 1;
			// tid is bound twice, once for each table alias, so both sides of the join stay inside
			// the tenant.
			ps.setInt(counter++, tid);
			ps.setInt(counter++, tid);
			ps.setString(counter++, langCode);
			ps.setString(counter++, text);
			
			rs = ps.executeQuery();
			
			while(rs.next()){
				NewTranslationData translation = new NewTranslationData();
				
				translation.setCompId(rs.getInt("TEXT_ID"));
				translation.setLangCode(rs.getString("LANGUAGE_NM"));
				translation.setText(rs.getString("TEXT_TX"));
				translation.setLockCount(rs.getInt("LOCKCOUNT"));
				
				translations.add(translation);
			}
		} catch (SQLException e) {
			logManager.error(VRMUtility.getTenancyPrefix(tid) 
					+ "SQLError in NewTranslationDAO.getTranslations(): "
					+ e.getMessage(), e);
			throw new VermilionFatalException(
					VRMUtility.getTenancyPrefix(tid) 
					+ "SQL Error in NewTranslationDAO.getTranslations(). Error Message: " 
					+ e.getMessage() + " SQL state: " + e.getSQLState()
					+ " Error code: " + e.getErrorCode(), e.getErrorCode());
		} 
		finally {
			if (rs != null)
				try {
					rs.close();
				} catch (SQLException e) { }
			if (ps != null)
				try {
					ps.close();
				} catch (SQLException e) { }
		}
		
		return translations;
	}
}

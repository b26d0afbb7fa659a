/*
 * Pushes local entity data and data-set instance data out to remote stored procedures over JDBC,
 * so that a remote database can mirror them. The public entry points pass a type code ("E" or "D")
 * and a source code to replicateData. replicateData checks a properties switch and the listener
 * row for that source, then builds a DataReplicationData, either a full read or a before/after
 * difference. It matches the data's field names to the procedure's input parameter names and hands
 * the result to callRemoteSP. Remote connections are opened with auto-commit off and kept in a
 * per-instance cache keyed by target URL, so a caller must finish with commit() or rollback() and
 * then close().
 */
package com.tordanor.vrs.core.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.core.biz.data.DataReplicationData;
import com.tordanor.vrs.core.biz.data.DataReplicationListenerData;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldListData;
import com.tordanor.vrs.core.biz.data.EntityFieldMetaData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.data.EntityFieldValueListData;
import com.tordanor.vrs.core.biz.data.EntityRowData;
import com.tordanor.vrs.core.biz.db.DataReplicationDAO;
import com.tordanor.vrs.core.biz.db.EntityDAO;
import com.tordanor.vrs.core.biz.db.EntityFieldValueDAO;
import com.tordanor.vrs.dgs.api.MetaDataField;
import com.tordanor.vrs.dgs.api.RecordSet;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Each instance holds its own cache of remote connections. Changes sent through one instance are
 * only committed by calling commit() on that same instance.
 */
public class DataReplicationHelper {

    /**
	 * Logging facility.
	 * 
	 */
	
	private static Log logManager = LogFactory.getLog(DataReplicationHelper.class);

	/**
	 * The tenant-style id passed to every DAO, property lookup and RecordSet created here.
	 */
	private final int tid;
	/**
	 * Local connection, used only to read listener configuration and entity values. This class
	 * never commits or closes it.
	 */
	private final Connection conn;
	
	/**
	 * Open remote connections keyed by the full listener target string, including the driver class
	 * prefix. Filled by getRemoteConnection and emptied only by close().
	 */
	private transient HashMap<String, Connection> remoteConnections = new HashMap<String, Connection> (); 
	
	/**
	 * Lower-cased parameter name that the behaviour check skips, and the name used when binding
	 * the user id by name in callRemoteSP.
	 */
	public static final String SP_PARAM_VRS_USER_ID = "vrs_userId";
	
	public DataReplicationHelper ( int tid, Connection conn ) {
		
		this.tid = tid;
		this.conn = conn;
		
	}
	
	/**
	 * 
	 * Replicate All data in entity
	 * 
	 * @param sourceCd
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public void replicateEntityData(String sourceCd, int vrsUserId) throws VermilionFatalException, VermilionNonFatalException {
		// Passing no data object makes replicateData read every row of the entity through
		// getEntityValues.
		replicateData("E", sourceCd, null, null, vrsUserId);
	}
	
	/**
	 * 
	 * Replicate Differential data in entity
	 * 
	 * @param sourceCd
	 * @param drd
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public void replicateEntityData(String sourceCd, DataReplicationData drd, int vrsUserId) throws VermilionFatalException, VermilionNonFatalException {
		// The supplied rows are sent as they are, unless the listener's method code is "A". In
		// that case replicateData ignores drd and rereads the whole entity.
		replicateData("E", sourceCd, null, drd, vrsUserId);
	}

	/**
	 * 
	 * Replicate Sync information for entity
	 * 
	 * @param sourceCd
	 * @param actionType
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public void replicateEntitySync(String sourceCd, String actionType, int vrsUserId) throws VermilionFatalException, VermilionNonFatalException  {
		
		// Sends the sync action with all six record counters set to zero.
		replicateEntitySync(sourceCd, actionType, 0, 0, 0, 0, 0, 0, vrsUserId);
		
	}

	/**
	 * 
	 * Replicate Sync information for entity
	 * 
	 * @param sourceCd
	 * @param actionType
	 * @param recordsProcessed
	 * @param recordsInserted
	 * @param recordsUpdated
	 * @param recordsUnchanged
	 * @param recordsRejected
	 * @param recordsFailed
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public void replicateEntitySync(String sourceCd, String actionType, int recordsProcessed, int recordsInserted, int recordsUpdated, int recordsUnchanged, int recordsRejected, int recordsFailed, int vrsUserId) throws VermilionFatalException, VermilionNonFatalException  {
		
		// Unlike replicateData, this path does not check the USE_DATA_REPLICATION property or the
		// listener flag. It also looks up the listener and connection outside the try, so failures
		// there reach the caller unwrapped.
		final String thisMethod = "replicateEntitySync";
		String typeCd = "S";
		
		DataReplicationDAO drDAO = null;
		
		drDAO = new DataReplicationDAO ( conn );
		DataReplicationListenerData rld = drDAO.getListenerDetails(tid, typeCd, sourceCd);
		
		// Reuses a cached remote connection when one for the same target URL is already open in
		// this helper.
		Connection remoteConn = getRemoteConnection(rld);
		ArrayList<String> spFieldNames = getSPFieldNames(rld, remoteConn);

		CallableStatement sProc = null;
		
		try {
		
			StringBuilder sbSPCall = new StringBuilder ();
			sbSPCall.append("{ call ");
			sbSPCall.append(rld.getTargetSP());
			sbSPCall.append("(");
			// Emits one placeholder per input parameter, so three parameters give "{ call
			// <sp>(?,?,?)}".
			for ( int i = 0; i < spFieldNames.size(); i++) {
				sbSPCall.append("?");
				if ( i < spFieldNames.size() - 1 ) sbSPCall.append(",");
			}
	        sbSPCall.append(")}");
	        
			sProc = remoteConn.prepareCall (sbSPCall.toString());

	        // JDBC parameter indexes are 1-based. Every branch below advances counter exactly
	        // once, so it stays at i+1 and matches the placeholder order.
	        int counter = 1;
			for ( int i = 0; i < spFieldNames.size(); i++) {
			
				String fieldNm = spFieldNames.get(i);
				
				// The names compared here come from getFieldNameFromSPParameterName, so they are
				// lower case with any leading '@' removed.
				if ( fieldNm.equals("sp_action" )) {
					sProc.setString(counter++, actionType );
				} else if ( fieldNm.equals("records_processed" )) {
					sProc.setInt(counter++, recordsProcessed );
				} else if ( fieldNm.equals("records_inserted" )) {
					sProc.setInt(counter++, recordsInserted );
				} else if ( fieldNm.equals("records_updated" )) {
					sProc.setInt(counter++, recordsUpdated );
				} else if ( fieldNm.equals("records_unchanged" )) {
					sProc.setInt(counter++, recordsUnchanged );
				} else if ( fieldNm.equals("records_rejected" )) {
					sProc.setInt(counter++, recordsRejected );
				} else if ( fieldNm.equals("records_failed" )) {
					sProc.setInt(counter++, recordsFailed );
				} else {
					// Any parameter that is not recognised is still bound, as a VARCHAR null,
					// because every placeholder must have a value before execute.
					sProc.setNull(counter++, java.sql.Types.VARCHAR );
				}
				
			}
			
			if ( rld.getVrsUserIdFg() == 1 )
				sProc.setInt	( SP_PARAM_VRS_USER_ID, vrsUserId );

			// Nothing is committed here, because remote connections run with auto-commit off. The
			// work is only kept once commit() is called.
			sProc.execute();
					
		} catch ( Exception e ) {
			
			// Every failure in building or running the call is turned into a fatal exception that
			// carries the original message.
			logManager.error("Error: Exception DataReplicationHelper." + thisMethod + " " + e.getMessage(), e);
			throw new VermilionFatalException("Error: Exception DataReplicationHelper." + thisMethod + " " + e.getMessage(), 0);
			
		} finally {
			
			logManager.info("Finishing replicateEntitySync for " + typeCd + ":" + sourceCd + ".");
			if ( sProc != null ) {
				try {
					sProc.close();
				} catch (SQLException sqlException) {
					logManager.info("[DataReplicationHelper." + thisMethod + "] Problem closing Callable Statement." );	
				}
			}
			
		}
		
		logManager.debug("end replicateEntitySync sourceCd=" + sourceCd);
		
	}
	
	/**
	 * 
	 * Send to remote SP when DST status changes
	 * 
	 * @param sourceCd
	 * @param statusOld
	 * @param statusNew
	 * @param reasonCode
	 * @param notes
	 * @param entityHashMap
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public void replicateDSTStatus(String sourceCd, String statusOld, String statusNew, String reasonCode, String notes, HashMap<String, String> entityHashMap) throws VermilionFatalException, VermilionNonFatalException {
		
		logManager.debug("start replicateDSTStatus sourceCd=" + sourceCd + " statusOld=" + statusOld + " statusNew=" + statusNew);
		
		final String thisMethod = "replicateDSTStatus";
		String typeCd = "D";
		
		DataReplicationDAO drDAO = null;
		
		drDAO = new DataReplicationDAO ( conn );
		DataReplicationListenerData rld = drDAO.getListenerDetails(tid, typeCd, sourceCd);
		
		Connection remoteConn = getRemoteConnection(rld);
		ArrayList<String> spFieldNames = getSPFieldNames(rld, remoteConn);

		CallableStatement sProc = null;
		
		try {
		
			StringBuilder sbSPCall = new StringBuilder ();
			sbSPCall.append("{ call ");
			sbSPCall.append(rld.getTargetSP());
			sbSPCall.append("(");
			for ( int i = 0; i < spFieldNames.size(); i++) {
				sbSPCall.append("?");
				if ( i < spFieldNames.size() - 1 ) sbSPCall.append(",");
			}
	        sbSPCall.append(")}");
	        
			sProc = remoteConn.prepareCall (sbSPCall.toString());

			// The new status is reduced to a single action code. "R" gives "N", "A" gives "A", and
			// anything else, including null, gives "P".
			String statusCode = "P";
			statusCode = ( statusNew != null && statusNew.equals("R") ? "N" : statusCode );
			statusCode = ( statusNew != null && statusNew.equals("A") ? "A" : statusCode );
			
	        int counter = 1;
			for ( int i = 0; i < spFieldNames.size(); i++) {
			
				String fieldNm = spFieldNames.get(i);
				
				if ( fieldNm.equals("sp_action" )) {
					sProc.setString(counter++, statusCode );
				} else if ( fieldNm.equals("row_id" )) {
					// A row_id of "-1" marks this call as one that is not tied to a single data
					// row, the same marker callRemoteSP uses for its delete-all and finish calls.
					sProc.setString(counter++, "-1" );
				} else if ( fieldNm.equals("status_notes" )) {
					sProc.setString(counter++, notes );
				} else if ( fieldNm.equals("status_reason" )) {
					sProc.setString(counter++, reasonCode );
				} else if ( entityHashMap.containsKey(fieldNm)) {
					sProc.setString(counter++, entityHashMap.get(fieldNm) );
				} else {
					sProc.setNull(counter++, java.sql.Types.VARCHAR );
				}
				
			}
			
			sProc.execute();
					
		} catch ( Exception e ) {
			
			logManager.error("Error: Exception DataReplicationHelper." + thisMethod + " " + e.getMessage(), e);
			throw new VermilionFatalException("Error: Exception DataReplicationHelper." + thisMethod + " " + e.getMessage(), 0);
			
		} finally {
			
			logManager.info("Finishing Data Replication for " + typeCd + ":" + sourceCd + ".");
			if ( sProc != null ) {
				try {
					sProc.close();
				} catch (SQLException sqlException) {
					logManager.info("[DataReplicationHelper." + thisMethod + "] Problem closing Callable Statement." );	
				}
			}
			
		}
		
		logManager.debug("end replicateDSTStatus sourceCd=" + sourceCd + " statusOld=" + statusOld + " statusNew=" + statusNew);
		
	}
	
	/**
	 * 	
	 * Calculate DST data changes and send to remote SP
	 * 
	 * @param sourceCd
	 * @param instBefore
	 * @param instAfter
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	public void replicateDSTData(String sourceCd, DSInstanceListData instBefore, DSInstanceListData instAfter) throws VermilionFatalException, VermilionNonFatalException {
	
		// Only instances whose input source type is 3 are replicated. Any other instance returns
		// without doing anything.
		if ( instAfter.getViewDataInputListData().getSourceType() == 3 ) {
			
			// The user id sent to the remote procedure is taken from the before instance, so
			// instBefore must not be null even for a full send.
			int vrsUserId = instBefore.getUserId();
			
			replicateData("D", sourceCd, instBefore, instAfter, vrsUserId );
			
		}
			
	}
	
	/**
	 * 
	 * Workhorse replication issuer. Retrieves listener info, data and tries to call remote SP.
	 * 
	 * @param typeCd
	 * @param sourceCd 
	 * @param dataobjectBefore
	 * @param dataobjectAfter
	 * @throws VermilionFatalException 
	 * @throws VermilionNonFatalException 
	 */
	private void replicateData(String typeCd, String sourceCd, Object dataobjectBefore, Object dataobjectAfter, int vrsUserId) throws VermilionFatalException, VermilionNonFatalException  {

		final String thisMethod = "replicateData";
		// Starts as "0" so that a missing property, or a failed read, leaves replication switched
		// off.
		String USE_DATA_REPLICATION = "0";
		
		try {
	    	// The switch is read again on every call, so a change to the properties file takes
	    	// effect without rebuilding this helper.
	    	USE_DATA_REPLICATION = FilePropertyManager.getProperty ( tid, "USE_DATA_REPLICATION", "/config/VRSLocal.properties");
		} catch ( Exception e ) {
			// Ignore, is no USE_DATA_REPLICATION property
		}

		// Only the exact value "1" turns replication on. Values such as "true" or " 1" leave it
		// off.
		if ( !USE_DATA_REPLICATION.equals("1") ) {
			logManager.debug("Data Replication not used for " + typeCd + ":" + sourceCd + "." );
			return;
		}

		logManager.info("Data Replication starting for " + typeCd + ":" + sourceCd + "." );

		DataReplicationListenerData rld = null;
		DataReplicationDAO drDAO = null;
		Connection remoteConn = null;
		
		try {
		
			drDAO = new DataReplicationDAO ( conn );
			rld = drDAO.getListenerDetails(tid, typeCd, sourceCd);
			
			// A listener flag other than 1 means this source is configured but not active. Changes
			// are then logged and dropped.
			if ( rld.getListenerFg() == 1 ) {

				DataReplicationData repData = null;
				
				if ( typeCd.equals("E")) {

					// A supplied data object is only used for an incremental send. When the method
					// code is "A", or no data was given, the whole entity is read from the local
					// database.
					if ( dataobjectAfter != null && !rld.getMethodCd().equals("A") ) {
						repData = (DataReplicationData) dataobjectAfter;
					} else {
						repData = getEntityValues ( sourceCd );
					}

				} else {
					
					// Incremental sends for data sets compare the before and after instances, so
					// both must be present.
					if ( dataobjectAfter != null && !rld.getMethodCd().equals("A") ) {
						repData = getDSTDataDifference ( (DSInstanceListData) dataobjectBefore, (DSInstanceListData) dataobjectAfter );
					} else {
						// For a full send of a data set, every row of the after instance is sent
						// as a create.
						repData = unpackDSTData ( (DSInstanceListData) dataobjectAfter );
					}

				}

				// Maps each cleaned field name to its original name, so that SP parameter names
				// can be traced back to columns in repData.
				HashMap<String, String> fieldMap = getEntityFieldNamesMap (repData.getFields() );
				remoteConn = getRemoteConnection(rld);
				ArrayList<String> spFieldNames = getSPFieldNames(rld, remoteConn);
				
				// An empty parameter list means the metadata lookup found no procedure with that
				// name. Sending would be meaningless, so replication stops.
				if ( spFieldNames.size() == 0) {
					
					String msg="SP:" + rld.getTargetSP() + " Remote Stored Procedure not found for Source:" + rld.getSourceCd() + ". Aborting replication.";
					logManager.warn(msg);
					throw new VermilionNonFatalException (msg, 15107);
					
				}
				
				// Behaviour code "I" skips the column check entirely. Any other code counts the SP
				// parameters that match a data field.
				if ( !rld.getBehaviourCd().equals("I") ) {
					
					// Holds the SP parameters that correspond to real data fields. The sp_action,
					// row_id and user-id control parameters are excluded.
					ArrayList<String> usedFields = new ArrayList<String>();
					
					for ( int i = 0; i < spFieldNames.size(); i++) {
						
						String fieldNm = spFieldNames.get(i);
						
						if ( 
								!fieldNm.equals("sp_action") &&
								!fieldNm.equals("row_id") &&
								!fieldNm.equals(SP_PARAM_VRS_USER_ID) ) {
						
							if ( fieldMap.containsKey(fieldNm)) {
							
								usedFields.add(fieldNm);
								
							}
						
						}
						
					}
					
					if ( rld.getBehaviourCd().equals("A") ) {
						
						// Example: data fields Code, Name and Region, with SP parameters
						// sp_action, row_id, code and name. Only two fields are used against three
						// data fields, so the send is aborted.
						if ( repData.getFields().size() != usedFields.size() ) {
							
							String msg="Source:" + rld.getSourceCd() + " contains different columns to SP:" + rld.getTargetSP() + ".  They should be identical. Aborting replication.";
							logManager.warn(msg);
							throw new VermilionNonFatalException (msg, 15107);
							
						}
						
					}
					
				}
		
				callRemoteSP(rld, repData, fieldMap, spFieldNames, remoteConn, vrsUserId);
				
			} else {
				
				logManager.info("Data Replication for " + typeCd + ":" + sourceCd + " is not enabled. Ignoring data changes." );
				
			}

		} catch ( VermilionNonFatalException vne ) {
			
			logManager.error("Error: VermilionNonFatalException DataReplicationHelper." + thisMethod + " " + vne.getMessage(), vne);
			throw vne;

		} catch ( VermilionFatalException vfe ) {
			
			logManager.error("Error: VermilionFatalException DataReplicationHelper." + thisMethod + " " + vfe.getMessage(), vfe);
			throw vfe;

		} catch ( Exception e ) {
			
			// Any other exception, such as a ClassCastException from the data object casts above,
			// is turned into a fatal exception.
			logManager.error("Error: Exception DataReplicationHelper." + thisMethod + " " + e.getMessage(), e);
			throw new VermilionFatalException("Error: Exception DataReplicationHelper." + thisMethod + " " + e.getMessage(), 0);
			
		} finally {
			
			logManager.info("Finishing Data Replication for " + typeCd + ":" + sourceCd + ".");
			
		}
	
	
	}
	
	/**
	 * Sends repData as a series of calls on one prepared statement. An optional delete-all call
	 * comes first, then one call per data row, then a finishing call with action "F". Every
	 * parameter is rebound before each execute.
	 */
	private void callRemoteSP(DataReplicationListenerData rld, DataReplicationData drd, HashMap<String, String> fieldMap, ArrayList<String> spFieldNames, Connection remoteConn, int vrsUserId) throws VermilionNonFatalException {

		final String thisMethod = "callRemoteSP";		
		CallableStatement sProc = null;
		
		try {
		
			StringBuilder sbSPCall = new StringBuilder ();
			sbSPCall.append("{ call ");
			sbSPCall.append(rld.getTargetSP());
			sbSPCall.append("(");
			for ( int i = 0; i < spFieldNames.size(); i++) {
				sbSPCall.append("?");
				if ( i < spFieldNames.size() - 1 ) sbSPCall.append(",");
			}
	        sbSPCall.append(")}");
	        
	        logManager.debug("DataReplicationHelper.callRemoteSP SP:" + sbSPCall.toString());
	        
			sProc = remoteConn.prepareCall (sbSPCall.toString());

	        int counter = 1;
	        
	        // For method code "A", the remote side is first told to delete the whole data set
	        // (action "D", row_id "-1", plus the data-set key values) before the full reload that
	        // follows.
	        if ( rld.getMethodCd().equals("A") ) {
	        	
				for ( int i = 0; i < spFieldNames.size(); i++) {
					String fieldNm = spFieldNames.get(i);
					if ( fieldNm.equals("sp_action" )) {
						sProc.setString(counter++, "D" );
						logManager.debug("DataReplicationHelper.callRemoteSP Delete all : sp_action:D" );
					} else if ( fieldNm.equals("row_id" )) {
						sProc.setString(counter++, "-1" );
						logManager.debug("DataReplicationHelper.callRemoteSP Delete all : row_id:-1" );
					} else if ( drd.getDatasetKeys().containsKey(fieldNm)) {
						String keyVal = drd.getDatasetKeys().get(fieldNm);
						// A data-set key with no value would make the remote side match nothing,
						// or everything, so the whole send is aborted instead.
						if ( keyVal == null || keyVal.length() <= 0) {
							String msg="DataReplicationHelper: Entity " + fieldNm + " for source " + rld.getSourceCd() + " had a blank or missing value. Aborting replication.";
							logManager.warn(msg);
							throw new VermilionNonFatalException (msg, 0);
						}
						sProc.setString(counter++, keyVal );
						logManager.debug("DataReplicationHelper.callRemoteSP Delete all : " + fieldNm + ":" + keyVal );
					} else {
						sProc.setNull(counter++, java.sql.Types.VARCHAR );
						logManager.debug("DataReplicationHelper.callRemoteSP Delete all : " + fieldNm + ":null" );
					}
				}
				
				if ( rld.getVrsUserIdFg() == 1 )
					sProc.setInt	( SP_PARAM_VRS_USER_ID, vrsUserId );
				
				sProc.execute();
	        
	        } 
	        
			// Each row in dataVals is indexed in the same order as drd.getFields(). The row's
			// action and row key are held in parallel lists at the same index r.
			for ( int r = 0; r < drd.getDataRows().size(); r++ ) {
		        
		        ArrayList<String> dataVals = drd.getDataRows().get(r);
				counter = 1;
				
				for ( int i = 0; i < spFieldNames.size(); i++) {
				
					String fieldNm = spFieldNames.get(i);
					
					// The per-row action comes from the data object: "C" for create, "U" for
					// update and "D" for delete.
					if ( fieldNm.equals("sp_action" )) {
						sProc.setString(counter++, drd.getDataRowAction().get(r) );
						logManager.debug("DataReplicationHelper.callRemoteSP : sp_action:" + drd.getDataRowAction().get(r) );
					} else if ( fieldNm.equals("row_id" )) {
						sProc.setString(counter++, drd.getDataRowKeys().get(r) );
						logManager.debug("DataReplicationHelper.callRemoteSP : row_id:" + drd.getDataRowKeys().get(r) );
					} else {
						
						// Delete rows send only the data-set key values and the row id. Their
						// column values are never bound.
						if ( drd.getDataRowAction().get(r).equals("D")) {
							
							if ( drd.getDatasetKeys().containsKey(fieldNm)) {
								String keyVal = drd.getDatasetKeys().get(fieldNm);
								if ( keyVal == null || keyVal.length() <= 0) {
									String msg="DataReplicationHelper: Entity " + fieldNm + " for source " + rld.getSourceCd() + " had a blank or missing value. Aborting replication.";
									logManager.warn(msg);
									throw new VermilionNonFatalException (msg, 0);
								}
								sProc.setString(counter++, keyVal );
								logManager.debug("DataReplicationHelper.callRemoteSP D: " + fieldNm + ":" + keyVal );
							} else {
								sProc.setNull(counter++, java.sql.Types.VARCHAR );
								logManager.debug("DataReplicationHelper.callRemoteSP D: " + fieldNm + ":null" );
							}
							
						} else {
							
							// Traces a parameter back to its column. Example: parameter
							// "unit_price" maps to field "Unit Price"; if that is index 2 in the
							// field list, dataVals.get(2) is bound. An unmatched parameter gets
							// null.
							String entFld = fieldMap.get(fieldNm);
							int idxFld = (entFld==null ? -1 : drd.getFields().indexOf(entFld));
							if ( idxFld != -1 ) {
								sProc.setString(counter++, dataVals.get(idxFld) );
								logManager.debug("DataReplicationHelper.callRemoteSP C/U: " + fieldNm + ":" + dataVals.get(idxFld) );
							} else { 
								sProc.setNull(counter++, java.sql.Types.VARCHAR );
								logManager.debug("DataReplicationHelper.callRemoteSP C/U: " + fieldNm + ":null" );
							}
							
						}
						
					}
					
				}
				
				if ( rld.getVrsUserIdFg() == 1 )
					sProc.setInt	( SP_PARAM_VRS_USER_ID, vrsUserId );
				
				sProc.execute();
						
			}
			
			// After all rows, a finishing call with action "F" and row_id "-1" is sent, bound the
			// same way as the delete-all call.
			counter = 1;
			
			for ( int i = 0; i < spFieldNames.size(); i++) {			
				String fieldNm = spFieldNames.get(i);
				if ( fieldNm.equals("sp_action" )) {
					sProc.setString(counter++, "F" );
					logManager.debug("DataReplicationHelper.callRemoteSP Finish : sp_action:F" );
				} else if ( fieldNm.equals("row_id" )) {
					sProc.setString(counter++, "-1" );
					logManager.debug("DataReplicationHelper.callRemoteSP Finish : row_id:-1" );
				} else if ( drd.getDatasetKeys().containsKey(fieldNm)) {
					String keyVal = drd.getDatasetKeys().get(fieldNm);
					if ( keyVal == null || keyVal.length() <= 0) {
						String msg="DataReplicationHelper: Entity " + fieldNm + " for source " + rld.getSourceCd() + " had a blank or missing value. Aborting replication.";
						logManager.warn(msg);
						throw new VermilionNonFatalException (msg, 0);
					}
					sProc.setString(counter++, keyVal );
					logManager.debug("DataReplicationHelper.callRemoteSP Finish : " + fieldNm + ":" + keyVal );
				} else {
					sProc.setNull(counter++, java.sql.Types.VARCHAR );
					logManager.debug("DataReplicationHelper.callRemoteSP Finish : " + fieldNm + ":null" );
				}
			}
			
			if ( rld.getVrsUserIdFg() == 1 )
				sProc.setInt	( SP_PARAM_VRS_USER_ID, vrsUserId );
			
			sProc.execute();
			
		} catch ( Exception e ) {
			
			// A SQLException's own message is passed on with an extra code. Any other exception is
			// passed on with the message prefixed by the procedure name. Both are non-fatal.
			if ( e instanceof SQLException ) {
				String msg="DataReplicationHelper Exception for stored proc " + rld.getTargetSP() + ". " + e.getMessage();
				logManager.warn(msg);
				throw new VermilionNonFatalException (e.getMessage(), 15107);
			} else {
				String msg="DataReplicationHelper Exception for stored proc " + rld.getTargetSP() + ". " + e.getMessage();
				logManager.warn(msg);
				throw new VermilionNonFatalException (msg, 0);
			}
			
		} finally {
			// Only the statement is closed. The remote connection stays open in the cache for
			// later calls and for commit().
			if ( sProc != null ) {
				try {
					sProc.close();
				} catch (SQLException sqlException) {
					logManager.info("[DataReplicationHelper." + thisMethod + "] Problem closing Callable Statement." );	
				}
			}
			
		}
	
	}
	
	/**
	 * Lists the target procedure's input parameter names in the order the driver's metadata
	 * returns them. Every caller relies on that order to place the placeholder values.
	 */
	private ArrayList<String> getSPFieldNames(DataReplicationListenerData rld, Connection remoteConn) throws VermilionNonFatalException {
		
		final String thisMethod = "getSPFieldNames";		
		ArrayList<String> fieldNames = new ArrayList<String> ();
		
		ResultSet rsSPMeta = null;
		
		try {
			
			DatabaseMetaData meta = remoteConn.getMetaData();
			
			// Null catalog and schema patterns match any catalog and schema. The procedure name
			// itself is used as a name pattern.
			rsSPMeta = meta.getProcedureColumns(null, null, rld.getTargetSP(), null );
					
			while (rsSPMeta.next()) {
			    short colType = rsSPMeta.getShort("COLUMN_TYPE");
			    
			    // Only IN and INOUT parameters are kept. OUT and return columns are left out, so
			    // the placeholder count equals the number of input parameters.
			    if ( colType == DatabaseMetaData.procedureColumnIn || colType == DatabaseMetaData.procedureColumnInOut ) {

			    	String paramNm = getFieldNameFromSPParameterName(rsSPMeta.getString("COLUMN_NAME"));
			    	
			    	fieldNames.add ( paramNm );
			    	logManager.debug("DataReplicationHelper.getSPFieldNames: remote SP " + rld.getTargetSP() +  " field is " + paramNm );
			    	
			    }
			}
			
		} catch ( SQLException sqle ) {
			
			String msg="DataReplicationHelper SQL Exception for stored proc " + rld.getTargetSP() + ". " + sqle.getMessage();
			logManager.warn(msg);
			throw new VermilionNonFatalException (msg, 15107);
		
		} finally {
			
			if ( rsSPMeta != null ) {
				try {
					rsSPMeta.close();
				} catch (SQLException sqlException) {
					logManager.info("[DataReplicationHelper." + thisMethod + "] Problem closing ResultSet." );	
				}
			}
		}
		
		return fieldNames;
	}
	
	/**
	 * Opens the remote connection for a listener, or returns the one already cached under the same
	 * target string.
	 */
	private Connection getRemoteConnection(DataReplicationListenerData rld) throws VermilionNonFatalException {
		
		final String targetURL = rld.getTargetURL();
		Connection conn = remoteConnections.get(targetURL);

		if ( conn == null ) {
		
			// The target must be exactly "<driver class>~<JDBC URL>". A value with no '~', or with
			// more than one, splits into 1 or 3 parts and is rejected.
			String[] url = rld.getTargetURL().split("~");
			if ( url.length != 2 ) {
				
				String msg="URL for replication listener " + rld.getTypeCd() + ":" + rld.getSourceCd() + " is invalid. It should be '<driver class>~<URL>'.";
				logManager.warn(msg);
				throw new VermilionNonFatalException (msg, 15107);
				
			}
			
			String driverName = url[0];
			String conURL = url[1];
			
			logManager.info("DataReplicationHelper.getRemoteConnection JDBC connection for " + driverName );
	
			try {
			
			    // Loading the driver class by name registers it with DriverManager before the
			    // connection is requested.
			    Class.forName(driverName);
				conn = DriverManager.getConnection(conURL);
				// Auto-commit is turned off, so everything sent on this connection waits for
				// commit() or rollback().
				conn.setAutoCommit(false);
				
				logManager.debug("DataReplicationHelper JDBC connection SUCCESSFUL" );
				
			} catch ( ClassNotFoundException cnfe ) {
				String msg="DataReplicationHelper Class not found for JDDC driver " + driverName + ". " + cnfe.getMessage();
				logManager.warn(msg);
				throw new VermilionNonFatalException (msg, 15107);
			} catch ( SQLException sqle ) {
				String msg="DataReplicationHelper SQL Exception for connection. " + sqle.getMessage();
				logManager.warn(msg);
				throw new VermilionNonFatalException (msg, 15107);
			} catch ( Exception e ) {
				String msg="DataReplicationHelper Exception for connection. " + e.getMessage();
				logManager.warn(msg);
				throw new VermilionNonFatalException (msg, 0);
			}
			
			// The connection is cached only after it opened successfully, so a failed attempt is
			// retried on the next call.
			remoteConnections.put(targetURL, conn);
			
		}

		return conn;
		
	}
	
	/**
	 * Reads every row of the entity identified by entityCode, with row-level security ignored and
	 * user id -1, and unpacks all of it as creates.
	 */
	private DataReplicationData getEntityValues(String entityCode) throws VermilionFatalException  {

		DataReplicationData dataRepData = null;
		EntityDAO entityDAO = null;
		
		try {

			entityDAO = new EntityDAO ( conn );
			
			ViewCompData entity = entityDAO.findByCriteria(tid, entityCode);

	    EntityFieldQueryData entityData = new EntityFieldQueryData();
	    entityData.setCompId(entity.getCompId());
	    entityData.setUserId(-1);
	    entityData.setIgnoreRowLevelSecurity(true);

	    EntityDataListData entityDataLD = EntityHelper.getFieldValues(tid, conn, entityData);
	    
	    // Get all the data in an Entity
	    dataRepData = unpackEntityData ( entityDataLD, true);
			
		} catch (VermilionNonFatalException vnfe ) { 
			
			// A non-fatal failure is only logged. The method then returns null, and the caller's
			// use of the result fails as a fatal exception.
			logManager.info("Non Fatal Exception:" + vnfe.getMessage());
			
		} catch (Exception e) {
			
			logManager.error("Exception:" + e.getMessage(), e);
			throw new VermilionFatalException("Exception:" + e.getMessage(), 10);
			
		} 

		return dataRepData;
		
	}
	
	/**
	 * Returns the key value of one referenced entity row, or null if the lookup returned nothing
	 * or failed non-fatally.
	 */
	private String getRefRowKey(int refEntityId, int refRowId) throws VermilionFatalException {

		String fldVal = null;

		EntityFieldValueDAO entityDAO = null;
		
		try {
			
			entityDAO = new EntityFieldValueDAO ( conn );
			
			EntityFieldQueryData efqData = new EntityFieldQueryData ();
		
			efqData.setCompId ( refEntityId );
			efqData.setEntityRowId ( refRowId );
			efqData.setIgnoreRowLevelSecurity ( true );
			efqData.setGeneralFlag(true);
			
			EntityFieldValueListData values = entityDAO.findByCriteria ( tid, efqData );
			
			if ( values != null ) {
				
				EntityFieldListData efData = values.getFieldValuesOf(refRowId);
				
				fldVal = efData.getKeyValue();
				
			}
			
		} catch (VermilionNonFatalException vnfe ) { 
			
			logManager.info("Non Fatal Exception:" + vnfe.getMessage());
			
		} catch (Exception e) {
			
			logManager.error("Exception:" + e.getMessage(), e);
			throw new VermilionFatalException("Exception:" + e.getMessage(), 10);
			
		}
		
		return fldVal;


	}
	
	/**
	 * Converts a multi-reference value into the referenced rows' key values. Example: "12~A|7~B"
	 * looks up rows 12 and 7 and returns "<key12>|<key7>".
	 */
	private String getMultiRefRowKeys(int refEntityId, String dataVal) throws VermilionFatalException {

		String keyVals = "";
		
		EntityFieldValueDAO entityDAO = null;
		
		try {
			
			entityDAO = new EntityFieldValueDAO ( conn );
			
			EntityFieldQueryData efqData = new EntityFieldQueryData ();
		
			efqData.setIgnoreRowLevelSecurity ( true );
			efqData.setGeneralFlag(true);
			efqData.setCompId ( refEntityId );
			
			// Items are separated by '|'. Only the part before the first '~' is used as a row id.
			// Ids that are zero, negative or not numeric convert to 0 or less and are skipped.
			String refEntVals[] = dataVal.split("\\|");
			for ( int j = 0; j < refEntVals.length; j++ ) {

				String fldVals[] = refEntVals[j].split("~");
				
				if ( fldVals.length > 0) {

					int refRowId = VRMUtility.convertToInt(fldVals[0], 0 );
							
					if ( refRowId > 0 ) {

						// The same query object is reused for each item, with only the row id
						// changed between lookups.
						efqData.setEntityRowId ( refRowId );
						EntityFieldValueListData values = entityDAO.findByCriteria ( tid, efqData );
						
						if ( values != null ) {
							
							EntityFieldListData efData = values.getFieldValuesOf(refRowId);
							
							keyVals += (keyVals.length()==0 ? "" : "|" ) + efData.getKeyValue();
							
						}
						
					}
						
				}

			}
			
		} catch (VermilionNonFatalException vnfe ) { 
			
			// A non-fatal failure is logged and raised as fatal, so a partial key list is never
			// returned.
			logManager.info("Non Fatal Exception:" + vnfe.getMessage());
			throw new VermilionFatalException("Non Fatal Exception:" + vnfe.getMessage(), 10);
			
		} catch (Exception e) {
			
			logManager.error("Exception:" + e.getMessage(), e);
			throw new VermilionFatalException("Exception:" + e.getMessage(), 10);
			
		}
		
		return keyVals;

	}
	
	/**
	 * Turns entity data into a DataReplicationData. Rows are numbered from 1 and the numbering
	 * continues across new, modified and deleted rows. With useAll, every row is sent as a create.
	 */
	public DataReplicationData unpackEntityData (EntityDataListData entityDataLD, boolean useAll) throws VermilionFatalException {
		
    DataReplicationData drd = new DataReplicationData (  );
    
    // Add fields to the data set
    ArrayList<EntityFieldMetaData> evFlds = entityDataLD.getFieldMetaData().getAllFields();
    
    for ( int i = 0; i < evFlds.size(); i++) {
    	EntityFieldMetaData evFld = evFlds.get(i);
    	// Fields are added in metadata order. The column index j+1 below relies on the field
    	// values following that same order.
    	drd.addField ( evFld.getFieldName(), false );
    }
    
    EntityFieldValueListData entityFieldLD = entityDataLD.getFieldValues();
    
    ArrayList<EntityRowData> alNewRows = null;
  	ArrayList<EntityRowData> alModRows = null;
  	ArrayList<EntityRowData> alDelRows = null;
  	
  	if ( useAll ) {
  		alNewRows = entityFieldLD.getAllRows();
  	} else {
    	alNewRows = entityFieldLD.getNewRows();
    	alModRows = entityFieldLD.getModifiedRows();
    	alDelRows = entityFieldLD.getDeletedRows();
  	}
  	
    int iTotalFields = entityDataLD.getTotalFields();
    // The row counter is shared by all three loops. For example, two new rows and one deleted row
    // become rows 1, 2 and 3.
    int row = 1;
    
    if ( alNewRows != null ) {
    	
    	for ( int i=0; i<alNewRows.size(); i++) {
	
    		EntityRowData erd = alNewRows.get(i);
					
    		int iRowID = erd.getCompId();
					
    		EntityFieldListData fieldLD = entityFieldLD.getFieldValuesOf(iRowID);
					
    		// The row key is the local entity row id as text. The remote procedure receives it as
    		// row_id.
    		drd.addRowKey(row, new Integer(iRowID).toString());
					
    		// This reads iTotalFields values per row, so the row's field list must hold at least
    		// that many entries.
    		for ( int j=0; j<iTotalFields; j++ ) {

    			EntityFieldData fieldData = fieldLD.getFieldDataAt(j);
	
    			// For a "ref entity" look up the code and insert that
    			String fldVal = null;
    			// In new rows, a reference is detected by the multi-reference flag or a non-zero
    			// referenced row id. Referenced rows are sent as their key value rather than their
    			// internal id.
    			if ( fieldData.isMultipleRef() ) {
    				fldVal = getMultiRefRowKeys(fieldData.getReferenceEntityID(), fieldData.getValue() );
    			} else if ( fieldData.getRefEntitytRowID() != 0 ) {
    				fldVal = getRefRowKey( fieldData.getReferenceEntityID(), fieldData.getRefEntitytRowID() );
    			} else {
					fldVal = fieldData.getValue();
				}
				
    			drd.addDataValue(row, j+1, fldVal, "C");
				
    		}
					
    		row++;
    	}
    
    } 
				
    if ( alModRows != null ) {
    	
    	for ( int i=0; i<alModRows.size(); i++) {
	
    		EntityRowData erd = alModRows.get(i);
					
    		int iRowID = erd.getCompId();
					
    		EntityFieldListData fieldLD = entityFieldLD.getFieldValuesOf(iRowID);
					
    		drd.addRowKey(row, new Integer(iRowID).toString());
					
    		for ( int j=0; j<iTotalFields; j++ ) {

    			EntityFieldData fieldData = fieldLD.getFieldDataAt(j);
	
    			String fldVal = null;
    			// In modified rows, references are only resolved when the reference entity id is
    			// positive. A reference field with no referenced row is sent as an empty string.
    			if ( fieldData.getReferenceEntityID() > 0 ) {
					if ( fieldData.isMultipleRef() ) {
						fldVal = getMultiRefRowKeys(fieldData.getReferenceEntityID(), fieldData.getValue() );
					} else if ( fieldData.getRefEntitytRowID() > 0 ) {
						fldVal = getRefRowKey( fieldData.getReferenceEntityID(), fieldData.getRefEntitytRowID() );
					} else {
						fldVal = "";
					}
				} else {
					fldVal = fieldData.getValue();
				}
				
    			drd.addDataValue(row, j+1, fldVal, "U");
    		}
					
    		row++;
    	}
    }

    if ( alDelRows != null ) {
    	
    	for ( int i=0; i<alDelRows.size(); i++) {
	
    		EntityRowData erd = alDelRows.get(i);
					
    		int iRowID = erd.getCompId();
					
    		// Deleted rows only carry their key and a "D" action. No field values are read for
    		// them.
    		drd.deleteRow(row, new Integer(iRowID).toString());
					
    		row++;
    	}
    }
    
    return drd;
		
	}
	
	/**
	 * Compares two data-set instances by unique row id. It emits "C" for rows only in the after
	 * instance, "U" for rows whose values changed and "D" for rows only in the before instance.
	 * Unchanged rows are left out.
	 */
	private DataReplicationData getDSTDataDifference (DSInstanceListData instBefore, DSInstanceListData instAfter) throws VermilionFatalException, VermilionNonFatalException {
		
		DataReplicationData beforeData = null;
		// An empty before instance leaves beforeData null, so every after row is treated as a
		// create.
		if ( instBefore.getDSRows().size() > 0) {
			beforeData = unpackDSTData ( instBefore );
		}
		
		DataReplicationData afterData = unpackDSTData ( instAfter );
		
		DataReplicationData drd = new DataReplicationData ( );
		
		ArrayList<String> flds = afterData.getFields();
		for ( int f = 0; f < flds.size(); f++ ) {
	    	// Fields and their mandatory flags are copied from the after data, which defines the
	    	// column order used in the comparison.
	    	drd.addField ( afterData.getFields().get(f), afterData.getFieldMandatory().get(f) );
		}
    	
		// Set the Entity keys
		Iterator<String> itr = afterData.getDatasetKeys().keySet().iterator();
		while (itr.hasNext()) {
		    String key = itr.next();
		    drd.addDatasetKey(key, afterData.getDatasetKeys().get(key));
		}

		int row = 1;
		
		for ( int ra = 0; ra < afterData.getDataRows().size(); ra++ ) {
		
			boolean doRow = false;
			String action = null;
			
			String idA = afterData.getDataRowKeys().get(ra);
			
			// Check if this ID is in BEFORE
			if ( beforeData != null ) {
				
				// Rows are matched by their unique row id key, not by position.
				int rb = beforeData.getDataRowKeys().indexOf(idA); // is this Row in the Before data?
				if ( rb != -1  ) {
					action = "U";
					// field values compare
					for ( int c = 0; c < flds.size(); c++ ) {
			
						String valB = beforeData.getDataRows().get(rb).get(c);
						String valA = afterData.getDataRows().get(ra).get(c);
				
						// A null on either side counts as a change. Example: before ("A","1") and
						// after ("A","2") differ at column 2, so the row is sent with action "U".
						if ( valA == null || valB == null || !valB.equals(valA) ) {
							doRow = true;
							break;
						} 
					}
				} else {
					// insert if not there
					action = "C";
					doRow = true;
				}
			} else {
				// insert if no BEFORE data
				action = "C";
				doRow = true;
			}

			if ( doRow ) {

				drd.addRowKey(row, idA);
				for ( int c = 0; c < flds.size(); c++ ) {
					drd.addDataValue(row, c+1, afterData.getDataRows().get(ra).get(c), action );
				}

				row++;
				
			}
			
		}
		
		// Check BEFORE data for any D records
		if ( beforeData != null ) {
			
			// Deletes are numbered after all the creates and updates, continuing the same row
			// counter.
			for ( int rb = 0; rb < beforeData.getDataRows().size(); rb++ ) {
				
				String idB = beforeData.getDataRowKeys().get(rb);
				if ( !afterData.getDataRowKeys().contains(idB))  {
					
					// Rows missing from AFTER are deleted
					drd.deleteRow(row, idB );
					row++;
					
				}
				
			}

		}
		
		return drd;
		
	}
	
	
	/**
	 * Reads every row and column of a data-set instance through a RecordSet and sends each row as
	 * a create. Each selected entity value is then appended as an extra mandatory column and as a
	 * data-set key.
	 */
	private DataReplicationData unpackDSTData (DSInstanceListData dsInstanceLD) throws VermilionNonFatalException {

		DataReplicationData drd = new DataReplicationData ( );
		
	    RecordSet rsX = new RecordSet(tid, dsInstanceLD);
		
	    ArrayList<DSRowProperty> dsRows = dsInstanceLD.getDSRows();	        	
	        	
        // Maps each row's comp id to its unique row id, so the row keys stay the same across
        // instances and the difference check can match rows.
        HashMap<Integer, Integer> hmpRowIds = new HashMap<Integer, Integer>();
        for ( int r = 0; r < dsRows.size(); r++ ) {
        	DSRowProperty rowProperty = dsRows.get(r);
        	hmpRowIds.put ( rowProperty.getCompId(), rowProperty.getUniqueRowId());
        }
        
        // Iterate through each column adding to the DataSet
        for ( int c = 0; c < rsX.getColumnCount(); c++ ) {
        	
        	MetaDataField mdf = rsX.getMetaData(c);
        	drd.addField ( mdf.getFieldName(), false );
        	
        	for ( int r = 0; r < rsX.getRowCount(); r++ ) {
        		
        		// Row keys are only added while on the first column. A row id missing from the map
        		// gives null here and throws.
        		if ( c == 0 ) drd.addRowKey(r+1, hmpRowIds.get(rsX.getRowID(r)).toString() );
        		
        		drd.addDataValue(r+1, c+1, rsX.getString(r, c), "C" );
        	}
        	
        }
        
        // Now add the ENTITY values as FIELDS
        HashMap<String, ViewDataEntityInfo> entityIds = dsInstanceLD.getViewDataInputListData().getSelEntities();
		// Entity columns are numbered after the record set's own columns. Their order follows
		// HashMap iteration, so it is not fixed.
		int c = rsX.getColumnCount();
        Iterator<ViewDataEntityInfo> itrEntityData = entityIds.values().iterator();
		while (itrEntityData.hasNext()) {
        	ViewDataEntityInfo entVal = itrEntityData.next();
        	
        	drd.addField ( entVal.getEntityName(), true );
    		drd.addDatasetKey(entVal.getEntityName(), entVal.getValue());
    		
        	for ( int r = 0; r < rsX.getRowCount(); r++ ) {
        		// Every row gets the same entity value. That value is also stored as a data-set
        		// key, which delete and finish calls send.
        		drd.addDataValue(r+1, c+1, entVal.getValue(), "C" );
        	}
        	c++;
        }

        return drd;
	}
	
	/**
	 * Builds a map from cleaned field name to original field name, used to match SP parameters to
	 * data columns.
	 */
	private HashMap<String, String> getEntityFieldNamesMap (ArrayList<String> entityFields) throws VermilionNonFatalException {

		HashMap<String, String> fieldMap = new HashMap<String, String> ();
		
		for (int i = 0; i < entityFields.size(); i++) {
			// If two fields clean to the same name, for example "Unit Price" and "unit_price", the
			// later one replaces the earlier.
			fieldMap.put(getCleanEntityFieldName(entityFields.get(i)), entityFields.get(i) );
    		logManager.debug("DataReplicationHelper.getEntityFieldNamesMap:" + getCleanEntityFieldName(entityFields.get(i)) + " : " + entityFields.get(i));
		}
		
		return fieldMap;
		
	}
	
	/**
	 * 	
	 * Translates from Entity field names to parameter names for remote SPs used in replication 
	 * 
	 * @param fName
	 * @return
	 * @throws VermilionNonFatalException 
	 */
	
	public static String getCleanEntityFieldName(String fName) throws VermilionNonFatalException {
		
        // The name is lower-cased and URL-decoded. Letters a to z, digits and '_' are kept, spaces
        // become '_', and everything else is dropped. Example: "Order No. 2" becomes "order_no_2".
        String newName = VRMUtility.decodeFromURL(fName.toLowerCase());
		StringBuilder sbName = new StringBuilder();
		
		for (int i = 0 ; i < newName.length() ; i++) {
			char c = newName.charAt(i);
			if ( ( (c >= 'a') && (c <= 'z') ) || ((c >= '0') && (c <= '9')) || (c == '_') ) { 
				sbName.append(newName.charAt(i));
			} else if (c == ' ') {
				// Spaces are to be replaced with underscores
				sbName.append('_');
			}
		}
		
		return sbName.toString();
		
	}

	/**
	 * Returns the listener for a type and source only when replication is switched on in the
	 * properties file and the listener flag is 1. Otherwise it returns null.
	 */
	public DataReplicationListenerData getListener ( String typeCd, String sourceCd ) throws VermilionFatalException {
	
		final String thisMethod = "isReplicated";
		String USE_DATA_REPLICATION = "0";
		
		try {
	    	USE_DATA_REPLICATION = FilePropertyManager.getProperty ( tid, "USE_DATA_REPLICATION", "/config/VRSLocal.properties");
		} catch ( Exception e ) {
			// Ignore, is no USE_DATA_REPLICATION property
		}

		if ( !USE_DATA_REPLICATION.equals("1") ) {
			return null;
		}
		
		DataReplicationListenerData rld = null;
		DataReplicationDAO drDAO = null;
		
		try {
		
			drDAO = new DataReplicationDAO ( conn );
			rld = drDAO.getListenerDetails(tid, typeCd, sourceCd);
		
			if ( rld.getListenerFg() == 1 ) {
				return rld;
			} else {
				return null;
			}

		} catch ( Exception e ) {
			
			logManager.error("Error: Exception DataReplicationHelper." + thisMethod + " " + e.getMessage(), e);
			throw new VermilionFatalException("Error: Exception DataReplicationHelper." + thisMethod + " " + e.getMessage(), 0);
			
		}
	
	
	}
	
	private String getFieldNameFromSPParameterName(String paramNm) {
	
		if ( paramNm.startsWith("@")) paramNm = paramNm.substring(1);
		paramNm = paramNm.toLowerCase();

		return paramNm;
		
	}
	
	/**
	 * Commits each cached remote connection in turn. The first failure throws, and any connections
	 * not yet reached stay uncommitted.
	 */
	public void commit() throws VermilionNonFatalException {
		
		final String thisMethod = "commitAll";

		Iterator<Connection> conns = remoteConnections.values().iterator();
		
        Connection remoteConn = null;

		while ( conns.hasNext() ) {

			remoteConn = conns.next();
			
			try {
				remoteConn.commit();
			} catch (SQLException e) {
				String msg = "Error: Exception DataReplicationHelper." + thisMethod + " " + e.getMessage();
				logManager.error( msg, e );
				throw new VermilionNonFatalException(msg, 10);
			}
			
		}
		
	}

	/**
	 * Rolls back every cached connection that is not in auto-commit mode. SQL errors are ignored
	 * so that every connection is attempted.
	 */
	public void rollback() {
		
		Iterator<Connection> conns = remoteConnections.values().iterator();
		
        Connection remoteConn = null;

		while ( conns.hasNext() ) {

			remoteConn = conns.next();
			
			try {
				if ( !remoteConn.getAutoCommit() ) {
					remoteConn.rollback(); 
				}
			} catch (SQLException e) {
			}
			
		}
		
	}
	
	/**
	 * Closes every cached remote connection, logging any failure and continuing. It then empties
	 * the cache, so a later call opens new connections.
	 */
	public void close() {

		final String thisMethod = "close";		
		
		Iterator<Connection> conns = remoteConnections.values().iterator();
		Connection remoteConn = null;
		
		while ( conns.hasNext() ) {

			remoteConn = conns.next();

			try {

				remoteConn.close();
				
			} catch (SQLException sqlException) {
				logManager.info("[DataReplicationHelper." + thisMethod + "] Problem closing remote connection." );	
			}

		}
		
		remoteConnections.clear();
		
	}
	
}

/*
 * Builds the output data instance for a DST (data source template) from its saved definition, the
 * user's selected entity values and the instances of its underlying inputs. A caller constructs
 * the processor with the input data and calls setDSTDefn to load the definition. It then calls
 * getDSInstanceLD, which reuses a saved instance or runs getProcessedData, filters the rows and
 * may save a snapshot. getProcessedData goes through createInstance, buildRstFieldsLD and either
 * an input processor, a filter processor or a dynamically loaded custom class in callProcessor.
 * All these methods share the fields dstDefnLD, dstInputLD and dsInstanceLD, so each step depends
 * on an earlier one having set them.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.CustomClassHelper;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.VRSUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.db.EntityFieldValueDAO;
import com.tordanor.vrs.dgs.api.ExternalProcessor;
import com.tordanor.vrs.dgs.api.FilterProcessor;
import com.tordanor.vrs.dgs.api.FilterRecordSetList;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.RecordSet;
import com.tordanor.vrs.dgs.api.RecordSetList;
import com.tordanor.vrs.dgs.biz.data.DBQueryListData;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.data.DSTFilterInfoListData;
import com.tordanor.vrs.dgs.biz.data.DSTSortInfoListData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.InputInstancesListData;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;
import com.tordanor.vrs.dgs.biz.data.InputRSTListData;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;
import com.tordanor.vrs.dgs.biz.data.RSTKeyInfoData;
import com.tordanor.vrs.dgs.biz.data.ViewDataEntityInfo;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.dgs.biz.db.AdditionalEntitiesDSTDAO;
import com.tordanor.vrs.dgs.biz.db.CreateInstanceDAO;
import com.tordanor.vrs.dgs.biz.db.DSTFilterDAO;
import com.tordanor.vrs.dgs.biz.db.DSTSortFieldsDAO;
import com.tordanor.vrs.dgs.biz.db.DSTTableDAO;
import com.tordanor.vrs.dgs.biz.db.DefineFieldsRSTTableDAO;
import com.tordanor.vrs.dgs.biz.db.EntityDSTDAO;
import com.tordanor.vrs.dgs.biz.db.InputRSTDAO;
import com.tordanor.vrs.dgs.biz.db.InputRSTEntitiesDAO;
import com.tordanor.vrs.dgs.biz.db.InstanceDAO;
import com.tordanor.vrs.dgs.biz.db.ViewDataEntityDAO;
import com.tordanor.vrs.wf.util.WFReasonCodeHelper;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class prepares data to be input to the data processor by retrieving
 * saved values of the input entities of the DST being processed/ prepared for
 * display. More specifically, it is responsible for building the key join
 * entities for the underlying DSTs using the IDs of the input entities saved to
 * the DST/saved in the POV for the DST's prepared for display and populating
 * these join entity values with IDs of the corresponding entity values. It also
 * defines metadata structure of the DST being processed.
 *  
 */
public class DSTProcessor {
	
    // Logger
    private static Log LOG = LogFactory.getLog(DSTProcessor.class);
    
    /**
     * Definition of the DST, filled only by setDSTDefn; getDSTDefnListData returns it, and
     * getDSInstanceLD, filterDataRows, getProcessedData, buildRstFieldsLD and callProcessor all
     * dereference it, so setDSTDefn must run before any of them.
     */
    private DSTDefnListData dstDefnLD;
    /**
     * Input of the DST being processed, set by the second constructor; its selected entities, user
     * ID, source type and snapshot switches steer most methods in this class.
     */
    private ViewDataInputListData dstInputLD;

    // Collection of Entity values for the additional entities defined for the underlying DST.
    private HashMap hmpRelatedDstDefnEntities;

    // Snapshot Instances Data Collection
    private DSInstanceListData dsInstanceLD;

    /**
     * Set to true in getDSInstanceLD when no saved instance was found and this thread did not
     * wait; it is not reset at the start of that method, so its value carries over between calls
     * on the same processor.
     */
    private boolean bDefaultSnapshot;

    // Tenant Id
    protected int tid;

    // JDBC connection, passed to DAOs
    protected Connection conn = null;

    // Constructor - takes the tenant ID and the connection to be used by the DAOs.
    public DSTProcessor(int tid, Connection conn) throws VermilionNonFatalException, VermilionFatalException {

        // The tenant ID and connection are passed to every DAO and helper created in this class,
        // so all their work shares this one connection.
        this.tid = tid;
        this.conn = conn;
    }   // End of Constructor

    // Constructor - takes the tenant ID, the connection and the input data of the DST to be processed.
    public DSTProcessor(int tid, Connection conn, ViewDataInputListData _dstInputLD) throws VermilionNonFatalException, VermilionFatalException {
            
        // Delegates to the first constructor so that tid and conn are set in one place.
        this(tid, conn);
      
        // This constructor is the one that gives later calls their input; with the other one,
        // dstInputLD stays null.
        dstInputLD = _dstInputLD;
    }   // End of Constructor

    // Public method to access the DST input data.
    public ViewDataInputListData getInputListData() {
        return dstInputLD;
    }   // End of getInputListData()

    /**
     * Returns the DS instance for the current input, either the saved one or a freshly processed
     * one; the parameter tid shadows the field inside this method, while the helpers it calls use
     * the field.
     */
    public DSInstanceListData getDSInstanceLD(int tid) throws VermilionNonFatalException, VermilionFatalException {

        // Turn debug messages on/off
        boolean isDebugEnabled = false;
        
        // The debug flag is cached so that the closing log line needs no second isDebugEnabled
        // check.
        if(LOG.isDebugEnabled()) {
            isDebugEnabled = true;
            LOG.debug("  &&&&&&& Start of: " + RuntimeInfoUtils.getMethodName());
        }
       
        InstanceDAO instanceDAO = null;
        String      strDBQueryWaitTime = null;
        // Tenant-wide registry of submitted queries and taken snapshots, used below to make
        // concurrent requests for the same input wait and to save each snapshot only once.
        DBQueryListData dbQueryListData = DBQueryListData.getInstance(tid);
        String      strDstInputLD  = null;
        String      strSnapshotData  = null;
        boolean     bWaitingThread   = false;
        
        try {

            // A missing DB_QUERY_WAIT_TIME leaves strDBQueryWaitTime null, which turns off the
            // waiting logic below instead of failing the request.
            strDBQueryWaitTime = FilePropertyManager.getProperty(tid, "DB_QUERY_WAIT_TIME", "/config/VRSLocal.properties");
        } catch (VermilionFatalException e) {
            
            LOG.info("Property DB_QUERY_WAIT_TIME not found." + e.getMessage());

        }  

        // The input's string form is the key for the query registry and for the snapshot key built
        // later.
        if(dstInputLD != null) {
            strDstInputLD = dstInputLD.toString();
        }
        
        try {
          
            // Source type 4 is never served from a saved instance; it always goes through the
            // processing branch below.
            int iDSType  = dstInputLD.getSourceType();
            
            instanceDAO = new InstanceDAO(conn);
            // Looks up a saved instance matching the input; a null result means no instance exists
            // yet and starts the processing path.
            dsInstanceLD = instanceDAO.findByCriteria(tid, dstInputLD);
          
            int iPreviewInstanceId  = 0;
            int iPreviewComponentId = 0;
            int iPreviewReportId    = 0;
            
            // Preview IDs are copied out now because processing replaces dsInstanceLD with a new
            // object; they are put back at the end, and stay 0 when no saved instance was found.
            if(dsInstanceLD != null) {
                
                if(dsInstanceLD.getPreviewInstanceID() > 0) {
                    iPreviewInstanceId = dsInstanceLD.getPreviewInstanceID();
                }

                if(dsInstanceLD.getPreviewComponentID() > 0) {
                    iPreviewComponentId = dsInstanceLD.getPreviewComponentID();
                }
                
                if(dsInstanceLD.getPreviewReportID() > 0) {
                    iPreviewReportId = dsInstanceLD.getPreviewReportID();
                }
            }
          
            // A saved instance with XML is reused without reprocessing or row filtering; only
            // metadata, user and its own ID in the underlying-instance list are attached.
            if (dsInstanceLD != null && dsInstanceLD.getXML() != null && iDSType != 4) {
                
                // Only source type 3 carries additional entities; setDSTDefn loads them only for
                // that type.
                if(iDSType == 3) {
                    dsInstanceLD.setAddnlEntities(getDSTDefnListData().getAddEntityLD());
                }

                if ( iDSType != 4) {
                    dsInstanceLD.setRstFieldsLD( buildRstFieldsLD() );
                }

                dsInstanceLD.setUserId(dstInputLD.getUserId());
                dsInstanceLD.addUnderlyingDSInstanceId(new Integer( dsInstanceLD.getDSInstanceID()));
            } else {

                // A non-null instance without XML, or any type 4 instance, skips this block and is
                // handed to processing as it is.
                if (dsInstanceLD == null) {
                    bDefaultSnapshot = true;
                    
                    // Waiting applies only when the DST requires a snapshot, a wait time is
                    // configured and the input string is not empty; otherwise the default snapshot
                    // flag stays true.
                    if(dstDefnLD.getSnapshotReqd() == 1 && strDBQueryWaitTime != null && !(strDBQueryWaitTime.equals("")) && strDstInputLD != null && !(strDstInputLD.equals(""))) {
                        
                        // When the registry reports this input as already submitted, another
                        // request is assumed to be building it, so this thread sleeps and then
                        // looks the instance up again.
                        if(dbQueryListData.isSubmittedQuery(strDstInputLD)) {
                            
                            LOG.info("**************   Thread to wait: " + strDstInputLD);
                            
                            bDefaultSnapshot = false;
                            bWaitingThread = true;
                            
                            // Thread.sleep takes milliseconds; a value that is not a number raises
                            // NumberFormatException, which the catch below wraps as a fatal error
                            // with code 10.
                            Thread.sleep(Integer.parseInt(strDBQueryWaitTime));
                            
                            instanceDAO = new InstanceDAO(conn);
                            dsInstanceLD = instanceDAO.findByCriteria(tid, dstInputLD);
                          
                            // Same enrichment as the reuse path above, applied to the instance
                            // found after the wait.
                            if(dsInstanceLD != null && dsInstanceLD.getXML() != null && iDSType != 4) {
                                
                                if(iDSType == 3) {
                                    dsInstanceLD.setAddnlEntities(getDSTDefnListData().getAddEntityLD());
                                }

                                if ( iDSType != 4) {
                                    dsInstanceLD.setRstFieldsLD( buildRstFieldsLD() );
                                }

                                dsInstanceLD.setUserId(dstInputLD.getUserId());
                            }
                        } else {
                            
                            LOG.info("**************   Added to query list: " + strDstInputLD);
                            
                            // This thread is the first to submit the input, so it processes the
                            // data itself and may take the snapshot.
                            bDefaultSnapshot = true;
                            bWaitingThread   = false;
                        }
                    }
                    
                    // When no instance was found, a new instance object carrying only the user ID
                    // becomes the working instance; createInstance later reads its instance ID to
                    // decide whether to allocate a new one.
                    if (dsInstanceLD == null) {
                        dsInstanceLD = new DSInstanceListData();
                        dsInstanceLD.setUserId(dstInputLD.getUserId());
                    }
                } 

                // Processing and snapshot saving run only when this thread did not wait on another
                // request.
                if(!bWaitingThread) {
                    // getProcessedData reads and replaces the dsInstanceLD field, so the
                    // assignment here just keeps the field and the local view in step.
                    dsInstanceLD = getProcessedData(dstInputLD);

                    dsInstanceLD.addUnderlyingDSInstanceId(new Integer(dsInstanceLD.getDSInstanceID()));

                    // Rows failing the DST's filter criteria are removed before any snapshot is
                    // saved, so saved snapshots hold only filtered rows.
                    dsInstanceLD = filterDataRows(dsInstanceLD);

                    // The snapshot key adds the lock count to the input string, so the same input
                    // with a different lock count counts as a different snapshot.
                    strSnapshotData = strDstInputLD + " LOCKCOUNT: " + dsInstanceLD.getLockCount();
                    
                    // A default snapshot is saved only for data source type 2 when the input is
                    // neither a refresh nor a removal, the DST requires snapshots and no saved
                    // instance was found.
                    if ( getDSTDefnListData().getDataSourceType() == 2 && !(dstInputLD.isSnapshotRefresh()) && !(dstInputLD.getSnapshotRemove())
                         && getDSTDefnListData().getSnapshotReqd() == 1 && bDefaultSnapshot) {

                        int snapshotBehaviour = dsInstanceLD.getSnapshotBehaviour();

                        // Save the snapshot unless the snapshot behaviour is 2 or it has already been taken
                        if (snapshotBehaviour != 2 && !(dbQueryListData.isSnapshotTaken(strSnapshotData))) {
                        
                            LOG.info("**************   SNAPSHOT: " + strSnapshotData);
                        
                            saveInstance(dsInstanceLD);
                        }
                        
                    } else if (getDSTDefnListData().getDataSourceType() == 2) {

                        // When the default conditions fail, a type 2 source can still be saved if
                        // its snapshot behaviour is 1, the input is neither a refresh nor a
                        // removal and no snapshot with this key was taken.
                        int snapshotBehaviour = dsInstanceLD.getSnapshotBehaviour();

                        if (snapshotBehaviour == 1 && !(dstInputLD.isSnapshotRefresh()) && !(dstInputLD.getSnapshotRemove())
                                && getDSTDefnListData().getSnapshotReqd() == 1
                                && !(dbQueryListData.isSnapshotTaken(strSnapshotData))) {

                            LOG.info("**************   SNAPSHOT (FORCE): " + strSnapshotData);

                            // Pass on the control to save the instance
                            saveInstance(dsInstanceLD);
                        }
                    }
                }
                
                LOG.info("**************   DBQUERYLISTDATA : " + dbQueryListData.toString());
            }

            // The preview IDs captured before processing are restored on whichever instance is
            // returned.
            dsInstanceLD.setPreviewInstanceID(iPreviewInstanceId);
            dsInstanceLD.setPreviewComponentID(iPreviewComponentId);
            dsInstanceLD.setPreviewReportID(iPreviewReportId);
            
        } catch (Exception e) {

            // Vermilion exceptions are rethrown unchanged; any other exception, such as an
            // interrupted sleep or a runtime error, becomes a VermilionFatalException with code
            // 10.
            if(e instanceof VermilionNonFatalException) {
                LOG.error("[getDSInstanceLD] Non-Fatal ERROR: " + e.getMessage());
                throw (VermilionNonFatalException)e;

            } else if (e instanceof VermilionFatalException) {
                LOG.error("[getDSInstanceLD] Fatal ERROR: " + e.getMessage(), e);
                throw (VermilionFatalException)e;

            } else {
                LOG.error("[getDSInstanceLD] Unhandled ERROR: " + e.getMessage(), e);
                throw new VermilionFatalException("[getDSInstanceLD] ERROR: " + e.getMessage(), 10, e);
            }
        }

        if (isDebugEnabled) {
            LOG.debug("  &&&&&&& End of: " + RuntimeInfoUtils.getMethodName());
        }
        
        return dsInstanceLD;

    }   // End of getDSInstanceLD()

    /**
     * Removes the rows of the supplied instance that do not satisfy the filter criteria of the DST.
     *
     * @param inputDSInstanceListData
     * @return
     */
    public DSInstanceListData filterDataRows(DSInstanceListData inputDSInstanceListData) {
            
        // Turn debug messages on/off
        boolean isDebugEnabled = false;
        // start is only set when debug logging is on; the timing block below uses it under the
        // same flag.
        Date start = null;
        
        if(LOG.isDebugEnabled()) {
            isDebugEnabled = true;
            start = new Date();
            LOG.debug("  &&&&&&& Start of: " + RuntimeInfoUtils.getMethodName());
        }
       
        // The filter criteria come from the DST definition loaded by setDSTDefn; no criteria means
        // the instance is returned untouched.
        DSTFilterInfoListData dSTFilterInfoListData = getDSTDefnListData().getFilterCriteriaLD();
        // If there is no filter criteria then, we don't need to proceed further.

        if (dSTFilterInfoListData == null) {
            if (isDebugEnabled) {
                LOG.debug("  &&&&&&& End of: " + RuntimeInfoUtils.getClassName() + "." + RuntimeInfoUtils.getMethodName());
            }

            return inputDSInstanceListData;
        }

        // The method should normally return the input as it is unless some filter is set to filter out rows.
        if (dSTFilterInfoListData.getSize() > 0) {

            // Loop through the DST Instance XML and get the rows one by one and run them through
            // the filter criteria; the rows that don't satisfy the criteria are discarded.

            // Get the metadata of the input DS
            DefineFieldsRSTListData inMeta = inputDSInstanceListData.getMetaData();

            // Get the count of fields
            int columnCount = inMeta.getSize();

            // Get the list of DSTRows
            ArrayList inRows = inputDSInstanceListData.getDSRows();
            // rowCount is taken once before the loop, and the loop below indexes rows by position
            // up to this count.
            int rowCount = inRows.size();

            if (rowCount > 0) { // Processing of the DST is required only if the input contains rows

                // Column name to data type, passed to the filter test so it can compare each value
                // by its declared type.
                HashMap<String, String> columnTypeMap = new HashMap<String, String>(columnCount);

                // Build the map of column name and data type
                for (int column = 0; column < columnCount; column++) {

                    // The metadata entries are expected to be DefineFieldsRSTData; a different
                    // type here raises ClassCastException, which this method does not catch.
                    DefineFieldsRSTData rstMetaData = inMeta.getFieldAt(column);
                    
                    String dataName = rstMetaData.getColumnName();
                    String dataType = rstMetaData.getFieldDatatype();
                    columnTypeMap.put(dataName, dataType);
                }

                // Column name to field ID, built from the first row only and reused for every row,
                // so all rows are taken to carry their fields in the first row's order.
                HashMap<String, Integer> columnFieldIDMap = new HashMap<String, Integer>(columnCount);

                // Get the number of OutputRSTFields of the DST
                DSRowProperty inRow = (DSRowProperty) inRows.get(0);

                // The first row's comp ID selects its field list, whose field IDs are paired with
                // metadata column names in order.
                int rowId = inRow.getCompId();
                ViewCompListData fieldsLD = inputDSInstanceListData.getFieldValuesOf(rowId);
                OutputFieldData fieldData = null;

                // Each field of the first row is matched to the next metadata column whose name
                // has not been mapped yet.
                int iFields = fieldsLD.getSize();

                // Maintain a index to remember last used index of column meta data
                int indexForFieldName = 0;
                
                // Move through the Field List
                for (int i = 0; i < iFields; i++) {
                    
                    fieldData = (OutputFieldData) fieldsLD.getCompAt(i);

                    int fieldID = fieldData.getCompId();
                    
                    // Declare DataName with null value so that we can test for the null value after we have done with the loop through meta data
                    String dataName = null;

                    // Once all metadata columns are used, dataName stays null and the remaining
                    // fields get no mapping.
                    if(indexForFieldName < inMeta.getSize()) {
                        
                        // Move to the next column name not yet mapped
                        do {
                            // The do-while skips column names already in the map; for columns A,
                            // B, A, C and fields f1, f2, f3 the result is A to f1, B to f2 and C
                            // to f3, the second A being skipped.
                            DefineFieldsRSTData rstMetaData = inMeta.getFieldAt(indexForFieldName);
                        
                            dataName = rstMetaData.getColumnName();

                            // indexForFieldName is kept across fields, so each metadata column is
                            // looked at once for the whole loop.
                            indexForFieldName++;
                        } while ((indexForFieldName < inMeta.getSize()) && columnFieldIDMap.containsKey(dataName));
                    }
                    
                    // A field is mapped only when a column name was found for it.
                    if(dataName != null) {
                        columnFieldIDMap.put(dataName, fieldID);
                    }
                }

                // Now for each row test the row with the filterCriteria specified by the user
                for (int row = 0; row < rowCount; row++) {

                    boolean includeRow = true;
                    
                    // Each row is tested by its comp ID; the filter looks values up through the
                    // two maps built above.
                    inRow = (DSRowProperty) inRows.get(row);

                    rowId = inRow.getCompId();
                    
                    // Now, run rowFieldsLD through the filter criteria
                    try {
                        // testRowAgainstFilterCriteria decides inclusion for one row; any
                        // exception during the test logs the message and drops the row instead of
                        // failing the whole instance.
                        includeRow = dSTFilterInfoListData.testRowAgainstFilterCriteria(inputDSInstanceListData, rowId, columnTypeMap, columnFieldIDMap);
                    } catch (Exception e) {
                        LOG.error("[filterDataRows] ERROR: " + e.getMessage());
                        includeRow = false;
                    }

                    // Now remove the row from the set of rows if this row doesn't meet any of the filter criteria
                    if (!includeRow) {
                        // Rows are removed from the instance by comp ID.
                        inputDSInstanceListData.removeRow(inRow.getCompId());
                    }
                }
            }
        }

        if (isDebugEnabled) {
            Date end = new Date();

            // Elapsed time is logged both in whole seconds and in milliseconds; for 2350 ms the
            // log shows 2s (2350ms).
            long differenceMillis = end.getTime() - start.getTime();
            
            long differenceSecs = differenceMillis / 1000;
            
            LOG.debug("  &&&&&&& TimeTaken in " + RuntimeInfoUtils.getMethodName() + ": " + differenceSecs + "s (" + differenceMillis + "ms)");
            LOG.debug("  &&&&&&& End of: " + RuntimeInfoUtils.getMethodName());
        }

        return inputDSInstanceListData;

    }   // End of filterDataRows()

    /**
     *  The main method which calls appropriate obj to get the result from underlying DSTs and apply corresponding transformation..
     *
     * @param _dstInput
     * @return
     */
    public DSInstanceListData getProcessedData(ViewDataInputListData _dstInput) throws VermilionNonFatalException, VermilionFatalException {

        // Turn debug messages on/off
        boolean isDebugEnabled = false;
        // As in filterDataRows, start is only set and read while debug logging is on.
        Date start = null;
        
        if(LOG.isDebugEnabled()) {
            isDebugEnabled = true;
            start = new Date();
            LOG.debug("  &&&&&&& Start of: " + RuntimeInfoUtils.getMethodName());
        }
       
        // Processes the input according to the DST's data source type and leaves the result in the
        // dsInstanceLD field, which must already be set, as getDSInstanceLD does.
        LOG.debug("Entered getProcessedData()");

        // Process according to the data source type of the DST
        if ( getDSTDefnListData().getDataSourceType() == 2) {
            
            // Data source built from the underlying inputs
            try {
                // Lock count and snapshot flag are read from the current instance before it is
                // replaced by the processing result, so they can be copied onto that result.
                int iSnapShotFg = 0;

                // dsInstanceLD must be non-null here; this line dereferences it before any other
                // work.
                dsInstanceLD.setDSTID(_dstInput.getCompId());

                int iLockCount = dsInstanceLD.getLockCount();
                iSnapShotFg = dsInstanceLD.getSnapshotFlag();

                // On a snapshot refresh no instance is created, so the input keeps the instance ID
                // it already carries.
                if (!_dstInput.isSnapshotRefresh()) {
                    // Create Instances for all the underlying DST's - provided new instances have not been created
                    createInstance(_dstInput);
                }
            
                // Read after createInstance, which may have written a newly allocated instance ID
                // into the input.
                int iInstanceID = _dstInput.getDSInstanceID();

                int iDstType = _dstInput.getSourceType();

                // Sets the rst Fields of the output fields.
                dsInstanceLD.setRstFieldsLD( buildRstFieldsLD() );

                // A separate processor loads the selected entities for the inputs and returns each
                // input's instance in inputInstancesLD.
                ExternalDSTProcessor inputDSTProcessor = new ExternalDSTProcessor(tid, conn, _dstInput);

                inputDSTProcessor.setEntitiesForInput();

                // Get the records from the sub-DST's and populate an Array with the DSInstanceID
                InputInstancesListData inputInstancesLD = inputDSTProcessor.processInputs(getDSTDefnListData().getInputRSTLD(), _dstInput.getUseDGSCache());

                // Get the inputDSIds added to the existing records
                dsInstanceLD.addUnderlyingDSInstanceIds(inputInstancesLD.getInputDSTInstanceIds());
                
                // The underlying instance IDs, now including the inputs', are kept here because
                // the replacement instance below does not hold them; they are set back after
                // either branch.
                ArrayList ulDSIInstIds = dsInstanceLD.getUnderlyingDSInstanceIds();

                LOG.info("After getting the HashMap of instances");

                // If the output is same as the input, then the instance of the only underlying DST will be the result
                if (getDSTDefnListData().getInputEquiOutput() != 0) {

                    // When the input equals the output, the first input's instance becomes the
                    // result and only the IDs, type, flags and user of this DST are written over
                    // it.
                    dsInstanceLD = inputInstancesLD.getInstanceOf(getDSTDefnListData().getInputRSTLD().getInputRSTAt(0));
                    dsInstanceLD.setSnapshotFlag(iSnapShotFg);
                    dsInstanceLD.setDSTID(getDSTDefnListData().getDSTId());
                    dsInstanceLD.setDSTType(iDstType);
                    dsInstanceLD.setDSInstanceID(iInstanceID);
                    dsInstanceLD.setLockCount(iLockCount);
                    dsInstanceLD.setUserId(_dstInput.getUserId());
                } else {
                    // Otherwise the inputs are processed by the processing class defined for the DST
                    dsInstanceLD = callProcessor(inputInstancesLD, _dstInput);
                    dsInstanceLD.setSnapshotFlag(iSnapShotFg);

                    dsInstanceLD.setDSTID(getDSTDefnListData().getDSTId());
                    dsInstanceLD.setDSInstanceID(iInstanceID);
                    dsInstanceLD.setLockCount(iLockCount);
                    dsInstanceLD.setUserId(_dstInput.getUserId());
                  
                    // An instance status record is written only when reason codes are enabled for
                    // the tenant, the input is not a refresh and the processor left a non-zero
                    // output status.
                    LOG.debug("DSTProcessor dsInstanceLD.getCautionMessageCount=" + dsInstanceLD.getCautionMessageCount());
                    // insert the instance status record
                    if (WFReasonCodeHelper.isReasonCodesEnabled(tid) && !_dstInput.isSnapshotRefresh()) {
                        int outputStatus = dsInstanceLD.getOutputStatus();
                        if (outputStatus != 0) {
                            WFReasonCodeHelper.insertInstanceStatus(tid, conn, dsInstanceLD);
                        }
                    }

                }
                // Restore the UL Instance Ids array list
                dsInstanceLD.setUnderlyingDSInstanceIds(ulDSIInstIds);
            } catch (Exception e) {

                // Do the Error handling for the handled Exception from lower layer and show the user friendly error message
                if (e instanceof VermilionNonFatalException) {

                    // Non-fatal errors keep their type and are logged as warnings; everything
                    // else, including Vermilion fatal errors, is wrapped in a new
                    // VermilionFatalException with code 10.
                    LOG.warn("[getProcessedData] Warning: " + e.getMessage());

                    throw (VermilionNonFatalException)e;

                } else {
                    LOG.error("[getProcessedData] ERROR: " + e.getMessage(), e);
                    throw new VermilionFatalException("[getProcessedData] ERROR: " + e.getMessage(), 10, e);
                }
            }
        } else if ( getDSTDefnListData().getDataSourceType() == 4) {
            // Data source processed by the filter processor
            dsInstanceLD.setDSTID(_dstInput.getCompId());

            // Unlike type 2, this path creates or reuses the instance even when the input is a
            // snapshot refresh.
            createInstance(_dstInput);

            // The filter processor loads its own entities and definition before producing the
            // data.
            FilterDSTProcessor filterProcessor = new FilterDSTProcessor(tid, conn, _dstInput);

            filterProcessor.setEntitiesForInput();
            filterProcessor.setDSTDefn();

            // Snapshot flag, DST type and snapshot date are saved because the filter processor
            // returns a new instance; they are written back right after.
            int iSnpFg = dsInstanceLD.getSnapshotFlag();
            int iDSTType = dsInstanceLD.getDSTType();
            java.util.Date dtSnapshot = dsInstanceLD.getSnapshotDate();

            // The filter processor receives the current instance and the input and its result
            // becomes the working instance.
            dsInstanceLD = filterProcessor.getProcessedData(dsInstanceLD, _dstInput);
            LOG.debug("DSTProcessor Filter dsInstanceLD.getCautionMessageCount=" + dsInstanceLD.getCautionMessageCount());
            dsInstanceLD.setSnapshotDate(dtSnapshot); //reset this to the original value
            dtSnapshot = null;
            dsInstanceLD.setDSTType(iDSTType);
            dsInstanceLD.setSnapshotFlag(iSnpFg);
            // The lock count comes from the input, which createInstance filled from the existing
            // instance when there was one.
            dsInstanceLD.setLockCount(_dstInput.getLockCount());

            // Keep the processed XML as the master XML on the first refresh
            dsInstanceLD.setMasterDSTID(dsInstanceLD.getDSTID());

            // On the first refresh the processed XML becomes the master XML.
            if (dsInstanceLD.IsFirstRefresh()) {
                dsInstanceLD.setMasterXML(dsInstanceLD.getXML());
            } else {
                dsInstanceLD.setMasterXML(dsInstanceLD.getMasterXML());
            }

            // The plain XML is cleared once it is moved into the master XML, so this path returns
            // its data only through the master XML.
            dsInstanceLD.setXML(null);

            dsInstanceLD.setMasterInstanceID(dsInstanceLD.getMasterInstanceID());
            // The instance and DST identity of the result are taken from the input and its DST
            // data, not from what the filter processor returned.
            dsInstanceLD.setDSInstanceID(_dstInput.getDSInstanceID());
            dsInstanceLD.setDSTID(_dstInput.getDSTData().getCompId());
            dsInstanceLD.setDSTType(_dstInput.getDSTData().getSourceType());
            dsInstanceLD.setDtUptDt( _dstInput.getDSTData().getDtUptDt() );

        } else {
            // All other data source types
            try {

                // Set the DSTID
                dsInstanceLD.setDSTID( _dstInput.getCompId() );

                // Create Instances for all the underlying DST's - provided new instances have not been created
                createInstance(_dstInput);

	            // Set the InstanceID
	            dsInstanceLD.setDSInstanceID( _dstInput.getDSInstanceID() );

	            // The instance's own ID is added to the underlying-instance list, as in the other
	            // branches.
	            dsInstanceLD.addUnderlyingDSInstanceId(new Integer( dsInstanceLD.getDSInstanceID()));

                // Sets the rst Fields of the output fields.
                dsInstanceLD.setRstFieldsLD( buildRstFieldsLD() );

	            // Set the Additional Entities.
	            dsInstanceLD.setAddnlEntities( getDSTDefnListData().getAddEntityLD() );

            } catch (Exception e) {

                // Do the Error handling for the handled Exception from lower layer and show the user friendly error message
                if (e instanceof VermilionNonFatalException) {

                    // All three branches log the error; only non-Vermilion exceptions are wrapped,
                    // with code 10.
                    LOG.error("[getProcessedData] ERROR: " + e.getMessage(), e);
                    throw (VermilionNonFatalException)e;

                } else if (e instanceof VermilionFatalException) {

                    LOG.error("[getProcessedData] ERROR: " + e.getMessage(), e);
                    throw (VermilionFatalException)e;

                } else {
                    LOG.error("[getProcessedData] ERROR: " + e.getMessage(), e);
                    throw new VermilionFatalException("[getProcessedData] ERROR: " + e.getMessage(), 10, e);
                }
            }
        }

        if (isDebugEnabled) {
            Date end = new Date();

            // Same timing log as in filterDataRows.
            long differenceMillis = end.getTime() - start.getTime();
            
            long differenceSecs = differenceMillis / 1000;
            
            LOG.debug("  &&&&&&& TimeTaken in " + RuntimeInfoUtils.getMethodName() + ": " + differenceSecs + "s (" + differenceMillis + "ms)");
            LOG.debug("  &&&&&&& End of: " + RuntimeInfoUtils.getMethodName());
        }

        return dsInstanceLD;

    }   //  End of getProcessedData()

    /**
     * Sets local variables with data in the DST Defn
     * */
    public void setDSTDefn() throws VermilionNonFatalException, VermilionFatalException {

        // Only iDstId is used from here on; the object built on these lines is replaced by the DAO
        // result below.
        dstDefnLD = new DSTDefnListData();
        int iDstId = dstInputLD.getCompId();
        dstDefnLD.setDSTId(iDstId);
        dstDefnLD.setUserId(dstInputLD.getUserId());

        DSTTableDAO dstTableDAO = null;
        InputRSTDAO inputRSTDAO = null;
        EntityDSTDAO entityDSTDAO = null;
        AdditionalEntitiesDSTDAO additionalEntitiesDSTDAO = null;
        DSTFilterDAO dstFilterDAO = null;
        DSTSortFieldsDAO dstSortFieldsDAO = null;
        InputRSTListData inputRSTLD = null;
        ViewCompListData entityLD = null;
        DSTFilterInfoListData filterCriteriaLD = null;
        DSTSortInfoListData sortDataLD = null;

        try {
            /**
                 Defines DAO for the DSTDAO and fills the dstDefnLD with values retrieved from the database.
            */
            dstTableDAO = new DSTTableDAO(conn);
            // The definition record itself; all the lists below are attached to this object.
            dstDefnLD = dstTableDAO.findByPrimaryKey(tid, iDstId);

            /**
                 Defines DAO for InputRST and fills the dstDefnLD with the input resultsets.
            */
            inputRSTDAO = new InputRSTDAO(conn);
            // Input resultsets of the DST, which drive getProcessedData, buildRstFieldsLD and
            // callProcessor.
            inputRSTLD = inputRSTDAO.findByCriteria(tid, iDstId);
            dstDefnLD.setInputRSTLD(inputRSTLD);

            /**
                 Defines DAO for DST and Entity Association and fills the dstDefnLD
                 with data retrieved from the database.
            */
            entityDSTDAO = new EntityDSTDAO(conn);
            // Entities associated with the DST.
            entityLD = entityDSTDAO.findByCriteria(tid, iDstId);

            dstDefnLD.setEntityLD(entityLD);

            // Source type 3 has additional entities; fill the dstDefnLD with data for additional entities.
            if (dstInputLD.getSourceType() == 3) {
                /**
                         Defines DAO for Additional Entities and fills the dstDefnLD with data retrieved
                         from the database.
                */
                additionalEntitiesDSTDAO = new AdditionalEntitiesDSTDAO(conn);
                entityLD = additionalEntitiesDSTDAO.findByCriteria(tid, dstDefnLD.getDSTId());

                dstDefnLD.setAddEntityLD(entityLD);
            }

            /**
                 Defines DAO for DSTFilter and fills the dstDefnLD
                 with data retrieved from the database.
            */
            dstFilterDAO = new DSTFilterDAO(conn);
            // Filter criteria are keyed by the DST ID and its output resultset ID and are applied
            // later by filterDataRows.
            filterCriteriaLD = dstFilterDAO.findByCriteria(tid, dstDefnLD.getDSTId(), dstDefnLD.getOutputRSTId());

            dstDefnLD.setFilterCriteriaLD(filterCriteriaLD);

            /**
                 Defines DAO for DSTSortFields and fills the dstDefnLD
                 with data retrieved from the database.
            */
            dstSortFieldsDAO = new DSTSortFieldsDAO(conn);
            // Sort settings are only attached to the definition; nothing in this class reads them.
            sortDataLD = dstSortFieldsDAO.findByCriteria(tid, iDstId);

            dstDefnLD.setDstSortInfoLD(sortDataLD);

        } catch (VermilionNonFatalException e) {

            // Both Vermilion exception types are logged and rethrown unchanged; other exceptions
            // are not caught here.
            LOG.info("VermilionNonFatalException. " + e.getMessage(), e);
            throw e;

        } catch (VermilionFatalException e) {

            LOG.error("VermilionFatalException. " + e.getMessage(), e);
            throw e;
        }
    }   // End of setDSTDefn()

    /**
     * 
     * @return
     */
    public DSTDefnListData getDSTDefnListData() {
        // Returns null until setDSTDefn has run.
        return dstDefnLD;
    }   // End of getDSTDefnListData()

    
    /**
        * Inserts new values of Entities defined for input and additional entities
        * while processing and refreshing the view data
        * @throws VermilionFatalException 
    **/
    public boolean insNewEntityValues() throws VermilionNonFatalException, VermilionFatalException {

        // Saves the entity values the user typed in and checks the ones that must already exist;
        // returns whether all checked values exist, or true when none were given.
        ViewDataEntityDAO entityFieldValueDAO = null;


        // Validate the existance of Entity values already entered by the user - we need to do this since this call can potentially come from Processors
        ArrayList alNewOrValidateEntities = dstInputLD.getTypedInEntityRows();

        ArrayList<ViewDataEntityInfo> alNewEntityVals = (ArrayList)alNewOrValidateEntities.get(0);        // Contains all the entity values that have been freshly entered by the users
        ArrayList alValidateEntityVals = (ArrayList)alNewOrValidateEntities.get(1);        // Contains all the entity values that may or may not have been entered by the user - we need to check the existence of these
        int iNewEntityRows = 0;
        boolean bEntityValueExists = true;

        // Validation runs first and may replace the input's entity rows with the validated ones;
        // new rows set below then replace those again.
        if(alValidateEntityVals != null) {
            bEntityValueExists = validateEntityValues(alValidateEntityVals);
        }
        
        // A null list of new values means nothing is inserted and the method returns the
        // validation result alone.
        if (alNewEntityVals == null) {
            iNewEntityRows = 0;
        } else {
            iNewEntityRows = alNewEntityVals.size();
        }

        if (iNewEntityRows > 0) {

            try {

                // Retrieve each row from the entity rows array and assign new IDs to it
                ViewDataEntityInfo entityValueInfo = null;
                entityValueInfo = null;

                // Each new row gets its own ID from the tbl_entity_row sequence before the rows
                // are inserted.
                for (int i = 0; i < iNewEntityRows; i++) {

                    entityValueInfo = alNewEntityVals.get(i);

                    // Assign the next ID for the row from the Sequence Table
                    entityValueInfo.setRowID(VRSUtility.getNextID(tid, "tbl_entity_row"));

                }   // End of for statement

                // Define the DAO and create the new Entity Values
                entityFieldValueDAO = new com.tordanor.vrs.dgs.biz.db.ViewDataEntityDAO(conn);

                // Add the entity row IDs to the Input for DST
                dstInputLD.setEntityRows(alNewEntityVals);

                // All new rows are written in one call and committed together below, so a failure
                // rolls back all of them.
                entityFieldValueDAO.createByCriteria(tid, alNewEntityVals);

                // Add the entity row IDs to the Input for DST
                dstInputLD.setEntityRows(alNewEntityVals);

                // Commit the transaction
                entityFieldValueDAO.commitTransaction();

            } catch (Exception e) {

                // Every failure rolls back the transaction; Vermilion exceptions are rethrown
                // unchanged and others become fatal with code 10.
                if (e instanceof VermilionNonFatalException) {

                    LOG.error("Error:" + e.getMessage());

                    // Rollback the transaction
                    if (entityFieldValueDAO != null) {
                        entityFieldValueDAO.rollbackTransaction();
                    }
                    
                    throw (VermilionNonFatalException)e;

                } else if (e instanceof VermilionFatalException) {

                    LOG.error("Error:" + e.getMessage(), e);

                    // Rollback the transaction
                    if (entityFieldValueDAO != null) {
                        entityFieldValueDAO.rollbackTransaction();
                    }
                    
                    throw (VermilionFatalException)e;

                } else {
                    LOG.error("Exception: " + e.getMessage(), e);

                    // Rollback the transaction
                    if (entityFieldValueDAO != null) {
                        entityFieldValueDAO.rollbackTransaction();
                    }
                    throw new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
                }

            }
            
        }   // End of if block
        
        return bEntityValueExists;

    }   // End of inserting new values of Entities

    /**
        * Validates the existance of Entity values
    **/
    public boolean validateEntityValues(ArrayList alValidateEntityVals) throws VermilionNonFatalException, VermilionFatalException {

        // Defines the DAO for Entity Field Values
        EntityFieldValueDAO entityFieldValueDAO = null;
        // Looks up each value to be checked and, when all exist, replaces the input's entity rows
        // with the stored versions, including their row IDs.
        HashMap hmValidatedVals = new HashMap();
        
        try {
            entityFieldValueDAO = new EntityFieldValueDAO(conn);
            ArrayList<EntityFieldData> fieldDataList = new ArrayList<EntityFieldData>();
            ArrayList alValidEntityVals = new ArrayList();
            
            boolean bEntityValueExists = true;
            
            // The loop stops at the first value not found; for three values with the second
            // missing, only two lookups run and the method returns false.
            for (int i = 0; i < alValidateEntityVals.size() && bEntityValueExists; i++) {

                fieldDataList = entityFieldValueDAO.findUsingEntityFieldData(tid, (EntityFieldData) alValidateEntityVals.get(i));
                
                if(fieldDataList != null && fieldDataList.size() > 0) {

                    // When several stored records match, the first one supplies the value, row ID,
                    // comp ID and user.
                    EntityFieldData entFldData = fieldDataList.get(0);
                    
                    ViewDataEntityInfo viewDataEntityInfo = new ViewDataEntityInfo();
                    viewDataEntityInfo.setValue(entFldData.getValue());
                    // The stored row ID is a string; a non-numeric value raises
                    // NumberFormatException, which is wrapped as a fatal error with code 10.
                    viewDataEntityInfo.setRowID(Integer.parseInt(entFldData.getEntityRowId()));
                    viewDataEntityInfo.setCompId(entFldData.getCompId());
                    viewDataEntityInfo.setUserId(entFldData.getUserId());

                    alValidEntityVals.add(viewDataEntityInfo);
                } else {
                    bEntityValueExists = false;
                }
            }

            // The input's entity rows change only when every value was found and at least one was
            // given; otherwise they are left as they were.
            if(alValidEntityVals.size() > 0 && bEntityValueExists) {
                dstInputLD.setEntityRows(alValidEntityVals);
            }
            
            return bEntityValueExists;
            
        } catch (Exception e) {
            
            // Vermilion exceptions pass through unchanged; others are wrapped as fatal with code
            // 10.
            if (e instanceof VermilionNonFatalException) {

                LOG.error("Error:" + e.getMessage());

                throw (VermilionNonFatalException)e;

            } else if (e instanceof VermilionFatalException) {

                LOG.error("Error:" + e.getMessage(), e);

                throw (VermilionFatalException)e;

            } else {
                LOG.error("Exception: " + e.getMessage(), e);

                throw new VermilionFatalException("Exception: " + e.getMessage(), 10, e);
            }

        }   // End of catch() block
        
   }

    /**
     *  This method retrieves the field information of the output resultset of the DST.
     */
    public DefineFieldsRSTListData buildRstFieldsLD() throws VermilionNonFatalException, VermilionFatalException {

        // Define an object of the DAO for the referenced DefineFieldsRST objects
        com.tordanor.vrs.dgs.biz.db.DefineFieldsRSTTableDAO defineFieldsRSTTableDAO = null;

        // Returns the field metadata of the DST's output resultset, read through
        // DefineFieldsRSTTableDAO by resultset key.
        DefineFieldsRSTListData defineFieldsLD = null;

        /*
         *  Add Resultset Id, the DST is dependent on and the usage of that RST to DST as output
         *  RST id is identified as a Key for DefineFieldsRSTTable.
         */
        RSTKeyInfoData outputRST = new RSTKeyInfoData();

        try {

            /*
             * When the output is equivalent to the input and the input source type is 1,
             * the fields of the input resultset are used.
             */

            outputRST.setRSTId( getDSTDefnListData().getOutputRSTId() );

            // When the input equals the output and the first input is of source type 1, that
            // input's source ID is used instead; any other first input keeps the DST's output ID.
            if ( getDSTDefnListData().getInputEquiOutput() != 0 ) {
                InputRSTData outputRSTData = getDSTDefnListData().getInputRSTLD().getInputRSTAt( 0 );

                if ( outputRSTData.getInputSourceType() != 1 ) {
                    outputRST.setRSTId( getDSTDefnListData().getOutputRSTId() );
                } else {
                    outputRST.setRSTId( outputRSTData.getInoutSourceID() );
                }
            }

            LOG.info( "OutputRSTID: " + outputRST.getRSTId() );

            // The lookup uses the key built above; whatever the DAO returns, including null, is
            // handed back as is.
            defineFieldsRSTTableDAO = new com.tordanor.vrs.dgs.biz.db.DefineFieldsRSTTableDAO(conn);

            defineFieldsLD = defineFieldsRSTTableDAO.findByPrimaryKey(tid, outputRST);

            outputRST = null;
            
            return defineFieldsLD;

        } catch (VermilionNonFatalException e) {

            // Both Vermilion exception types are logged at info level and rethrown unchanged.
            LOG.info("VermilionNonFatalException. " + e.getMessage());
            throw e;

        } catch (VermilionFatalException e) {

            LOG.info("VermilionFatalException. " + e.getMessage());
            throw e;

        }
    } // End of buildRstFieldsLD() method

    /**
     *  This method is used to set the ID of each of the entity assoc like the entity of the DS etc
     *
     *@param    _inputDSTEntitiesLD  Entities of the underlying DST's
     */
    public HashMap massageInputEntities(ViewCompListData _inputDSTEntitiesLD) throws VermilionNonFatalException {

        // Resolves a value for every entity of an underlying DST, from the user's selection first
        // and then from the related entities loaded by setEntitiesForInput; result keys are entity
        // IDs as strings.
        HashMap hmpInputDSTEntities = new HashMap();

        HashMap     hmpChildEntities = null;
        
        String sEntityIdString = null;
        String sEntityCode = null;
        
        // An empty entity list returns an empty map without any error.
        int iDstEntsSize = _inputDSTEntitiesLD.getSize();
        
        // Missing entities are collected rather than failing at the first one, so a single error
        // lists all of them.
        boolean insufficientEntitiesError = false;
        Map<Integer, String> insufficientEntitiesMap = new HashMap<Integer, String>();

        for (int i = 0; i < iDstEntsSize; i++) {
            sEntityIdString = String.valueOf(_inputDSTEntitiesLD.getCompAt(i).getCompId());
            int sEntityId = _inputDSTEntitiesLD.getCompAt(i).getCompId();
            sEntityCode = String.valueOf(_inputDSTEntitiesLD.getCompAt(i).getCompCode());

            // Selected entities are keyed by the entity ID as a string, while the value is fetched
            // by the integer ID.
            if (dstInputLD.getSelEntities().containsKey(sEntityIdString)) {
                hmpInputDSTEntities.put(sEntityIdString, dstInputLD.getSelEntityValue(sEntityId));
                
            } else {

                // hmpRelatedDstDefnEntities is null until setEntitiesForInput runs; an empty or
                // null map makes every unselected entity count as missing.
                int iChildEntsSize = 0;
                
                if(hmpRelatedDstDefnEntities != null) {
                    iChildEntsSize = hmpRelatedDstDefnEntities.size();
                }
                
                if (iChildEntsSize != 0) {
                    
                    // getRelatedEntities may return a map that does not hold the entity, so the
                    // key is checked again before the value is used.
                    if(getRelatedEntities(sEntityIdString) != null) {
                    
                        hmpChildEntities = getRelatedEntities(sEntityIdString);
                    
                        if(hmpChildEntities == null) {
                            insufficientEntitiesError = true;
                            insufficientEntitiesMap.put(sEntityId, sEntityCode);
                        } else {
                            // For entities 10 and 20 with 10 selected, 20 resolves only if some
                            // related map holds key 20; otherwise it is recorded as missing with
                            // its code.
                            if(hmpChildEntities.get(sEntityIdString) == null) {
                                insufficientEntitiesError = true;
                                insufficientEntitiesMap.put(sEntityId, sEntityCode);
                            } else {
                                hmpInputDSTEntities.put(sEntityIdString, hmpChildEntities.get(sEntityIdString));
                            }
                        }
                        
                    } else {
                        insufficientEntitiesError = true;
                        insufficientEntitiesMap.put(sEntityId, sEntityCode);
                    }

                } else {
                    insufficientEntitiesError = true;
                    insufficientEntitiesMap.put(sEntityId, sEntityCode);                    
                }
            }
        }   //  End of for loop for iDstEntsSize

        // Any missing entity aborts the whole resolution with a non-fatal error code 17001 whose
        // message lists each ID and code, in HashMap order.
        if(insufficientEntitiesError) {
            StringBuilder sb = new StringBuilder();
            
            for(Integer key: insufficientEntitiesMap.keySet()) {
                sb.append(" Entity ID [" + key + "],");
                sb.append(" CODE [" + insufficientEntitiesMap.get(key) + "];");
            }
            
            LOG.info("Processing of DST failed due to insufficiency of entities:" + sb.toString());
        
            throw new VermilionNonFatalException("Processing of data source failed due to insufficient entities:" + sb.toString(), 17001);
        }
        
        return hmpInputDSTEntities;

    } // End of massageInputEntities()

    /**
     * This method retrieves the entity values related to the entities selected for the DST input.
     */
    public void setEntitiesForInput() throws VermilionNonFatalException, VermilionFatalException {

        // Defines the DAO for the retrieval of the EntityValues of the input reultsets.
        ViewDataEntityDAO viewDataEntityDAO = null;
        // The map is reset before the lookup, so a failed lookup leaves it empty rather than
        // holding values from an earlier call.
        hmpRelatedDstDefnEntities = new HashMap();

        try {

            /**
                 Defines DAO for the related entities of the selected entities and fills hmpRelatedDstDefnEntities.
            */
            viewDataEntityDAO = new ViewDataEntityDAO(conn);
            HashMap hmpSelEntities = dstInputLD.getSelEntities();
            // The DAO returns the related entity values for the selected entities;
            // massageInputEntities reads the result through getRelatedEntities.
            hmpRelatedDstDefnEntities = viewDataEntityDAO.findByCriteria(tid, hmpSelEntities);

        } catch (Exception e) {

            // Vermilion exceptions are rethrown unchanged; any other exception becomes fatal with
            // code 10 and its toString in the message.
            if (e instanceof VermilionNonFatalException) {

                LOG.error("[setEntitiesForInput] Non-Fatal Error in DSTProcessor: " + e.getMessage(), e);
                throw (VermilionNonFatalException)e;

            } else if (e instanceof VermilionFatalException) {

                LOG.error("[setEntitiesForInput] Fatal Error in DSTProcessor: " + e.getMessage(), e);
                throw (VermilionFatalException)e;

            } else {
                LOG.error("[setEntitiesForInput] Unhandled Error: " + e.toString(), e);

                throw new VermilionFatalException("Fatal Exception in DSTProcessor.setEntitiesForInput(). ERROR: " + e.toString(), 10, e);
            }
        }

    }   //End of setEntitiesForInput()

    /**
     * This method returns related entities of the DST.
     */
    private HashMap getRelatedEntities(String strEntityID) {

        // Returns the first related-entity map, in HashMap iteration order, that contains the
        // entity ID; every value of hmpRelatedDstDefnEntities is cast to HashMap.
        HashMap hmpChildEnt = null;

        ViewDataEntityInfo inputEntityData = null;

        // hmpRelatedDstDefnEntities must be non-null here; massageInputEntities calls this method
        // only after checking that the map is not empty.
        Set          entitySet  = hmpRelatedDstDefnEntities.entrySet();
        Iterator     itrEntity  = entitySet.iterator();
        
        while (itrEntity.hasNext()) {
            Map.Entry meEntity = (Map.Entry)itrEntity.next();
            hmpChildEnt = (HashMap)meEntity.getValue();
            
            if (hmpChildEnt.containsKey(strEntityID)) {
                return hmpChildEnt;
            }
        }
        // When no map holds the ID, the last map visited is returned, or null for an empty map,
        // which is why callers check the key again.
        return hmpChildEnt;
    }   //End of getRelatedEntities

    /**
     * Creates a new DS instance if none exists yet, otherwise copies the ID and
     * lock count of the existing instance to the input.
     */
    private void createInstance(ViewDataInputListData dstInputLD) throws VermilionNonFatalException, VermilionFatalException {

        // The parameter shadows the dstInputLD field, so the ID and lock count are written to the
        // input object the caller passes in.
        CreateInstanceDAO createInstanceDAO = null;

        try {

            createInstanceDAO = new com.tordanor.vrs.dgs.biz.db.CreateInstanceDAO(conn);
            
            // An instance ID of 0 means no instance exists yet; any other value is reused so the
            // same instance row is kept.
            if (dsInstanceLD.getDSInstanceID() == 0) {

                // Assign the next instance ID through the Sequence Table
                dstInputLD.setDSInstanceID(VRSUtility.getNextID(tid, "tbl_ds_primary_entity"));

                // Create the Instance ID entry corresponding to the UNDERLYING DST's
                createInstanceDAO.createByCriteria(tid, dstInputLD);
                // The insert is committed at once, before the DS instance gets the ID, so the
                // instance only carries an ID whose rows are stored.
                createInstanceDAO.commitTransaction();

                // Set the DS Instance ID to the Entire list of DST info/data
                dsInstanceLD.setDSInstanceID(dstInputLD.getDSInstanceID());

            } else {

                // Set the Instance ID of the InputDSTLD so that it can be used by the various referencing objects
                dstInputLD.setDSInstanceID(dsInstanceLD.getDSInstanceID());
                // Copying the lock count lets the type 4 path in getProcessedData take it back
                // from the input.
                dstInputLD.setLockCount(dsInstanceLD.getLockCount());
            }

        } catch (Exception e) {

            // Vermilion exceptions pass through unchanged; others are wrapped as fatal with code
            // 10.
            if (e instanceof VermilionNonFatalException) {

                LOG.error("Error in DSTProcessor: " + e.getMessage(), e);

                throw (VermilionNonFatalException)e;

            } else if (e instanceof VermilionFatalException) {

                LOG.error("Error in DSTProcessor: " + e.getMessage(), e);

                throw (VermilionFatalException)e;

            } else {
                LOG.error("Error: " + e.getMessage(), e);

                throw new VermilionFatalException("Error: in DSTProcessor. createInstance(). " + e.getMessage(), 10, e);
            }

        }

    }   // End of createInstance()

    /**
     * Saves the supplied instance of the DST
     */
    public void saveInstance(DSInstanceListData instanceInfo) throws VermilionNonFatalException, VermilionFatalException {

        // Writes the instance and commits; whether it updates or inserts is decided from both the
        // argument and the dsInstanceLD field.
        InstanceDAO instanceDAO = null;

        try {

            instanceDAO = new com.tordanor.vrs.dgs.biz.db.InstanceDAO(conn);

            // An update happens only when the instance reports a change and the working instance's
            // snapshot flag is non-zero; every other case inserts a new record.
            if(instanceInfo.hasInstanceChanged() && dsInstanceLD.getSnapshotFlag() != 0) {

                instanceDAO.storeByCriteria(tid, instanceInfo);

            } else {

                instanceDAO.createByCriteria(tid, instanceInfo);
            }
            
            /**
                     Commit the Transaction by calling the method from the InstanceDAO.
            */
            instanceDAO.commitTransaction();
            
        } catch (Exception e) {

            // Non-fatal errors are rethrown; every other exception, including
            // VermilionFatalException, is wrapped in a new fatal exception with code 10.
            if (e instanceof VermilionNonFatalException) {
                LOG.error("Error:" + e.getMessage(), e);

                throw (VermilionNonFatalException)e;

            } else {
                LOG.error("Error: " + e.getMessage(), e);
                throw new VermilionFatalException("Error in DSTProcessor.saveInstance() " + e.getMessage(), 10, e);
            }
        }

    }   // End of saveInstance()

    /**
     * Retrieves entity values that are associated with the supplied resultset.
     *
     */
    public ViewDataInputListData getDataForInputDST(InputRSTData _inputRSTData) throws VermilionNonFatalException, VermilionFatalException {

        // Builds the input for one underlying resultset: its source ID becomes the comp ID, and
        // its entities are resolved to values through massageInputEntities.
        ViewCompListData entitiesLD = null;
        ViewCompData entityData = null;

        // Define DAO for the retrieval of underlying DST's attached to the saved DST
        EntityDSTDAO entityDSTDAO = null;

        // Defines DAO for InputDST, fill the Entities of the input RST's.
        InputRSTEntitiesDAO inputRSTEntitiesDAO = null;

        // Defines the input data for the underlying DST
        ViewDataInputListData inputDSTEntitiesLD = new ViewDataInputListData();
        // The user's full selection is copied first and later replaced by only the entities this
        // underlying resultset needs.
        inputDSTEntitiesLD.setSelEntities(getInputListData().getSelEntities());

        inputDSTEntitiesLD.setCompId(_inputRSTData.getInoutSourceID());
        inputDSTEntitiesLD.setSourceType(_inputRSTData.getInputSourceType());
        inputDSTEntitiesLD.setUserId(getInputListData().getUserId());

        try {

            /* 
                 *  There are two possibilities:
                 *    - the RST is based on another saved DST
                 *    - the RST is based on a saved resultset
            */
            if (_inputRSTData.getInputSourceType() != 1) {

                // Defines DAO for the retrieval of EntitiesForDST for the underlying DST's
                entityDSTDAO = new EntityDSTDAO(conn);
                entitiesLD = entityDSTDAO.findByCriteria(tid, inputDSTEntitiesLD.getCompId());

            } else {
    
                // Define an object of InputRSTListData
                InputRSTListData inputRSTLD = new InputRSTListData();

                // Add the input RST data to the input field entity list
                inputRSTLD.addInputRST(_inputRSTData);

                // Define an object of InputRSTEntitiesDAO and retrieve the entity values of the input RS.
                inputRSTEntitiesDAO = new InputRSTEntitiesDAO(conn);

                // Retrieve the list of RST
                inputRSTLD = inputRSTEntitiesDAO.findByCriteria(tid, inputRSTLD);

                InputRSTData inpRSTData = null;

                int iInputEntities = 0;
            
                // A null result from the DAO gives an empty entity list, and massageInputEntities
                // then returns an empty selection.
                if(inputRSTLD != null) {
                    iInputEntities = inputRSTLD.getSize();
                }
                
                entitiesLD = new ViewCompListData();

                // Move through the entities of the input RST
                for (int i = 0; i < iInputEntities; i++) {

                    // Only the entity ID of each record is kept; each becomes one entry for
                    // massageInputEntities to resolve.
                    inpRSTData = inputRSTLD.getInputRSTAt(i);
                    entityData = new ViewCompData();

                    entityData.setCompId(inpRSTData.getEntityID());
                    entitiesLD.add(entityData);

                    entityData = null;
                }

                inpRSTData = null;
                inputRSTLD = null;
            }
            // Set the EntityID of the PrimaryEntity and all the AdditionalEntities
            HashMap hmpRstSelEntities = massageInputEntities(entitiesLD);

            inputDSTEntitiesLD.setSelEntities(hmpRstSelEntities);

            return inputDSTEntitiesLD;

        } catch (Exception e) {

            // Non-fatal errors are rethrown as they are; all other exceptions become fatal with
            // code 10 and the exception text.
            if (e instanceof VermilionNonFatalException) {

                LOG.info("VermilionNonFatalException. " + e.getMessage(), e);

                throw (VermilionNonFatalException)e;

            } else {

                LOG.error("VermilionFatalException. " + e.getMessage(), e);

                throw new VermilionFatalException("[getDataForInputDST] FATAL ERROR: " + e.toString(), 10, e);
            }
        }

    }   // End of getDataForInputDST()

    /**
     * This method calls the dynamic class processor specified in the DSTDefn by the DST definer.
     *
     *@param inputInstancesLD The input that need to be processed.
     *@param keyEntitiesLD    key entity used for processing the input
     *@return DSInstanceListData   The output that result from the processing.
     */
    public DSInstanceListData callProcessor(InputInstancesListData inputInstancesLD, ViewDataInputListData keyEntitiesLD)
            throws VermilionNonFatalException, VermilionFatalException {

        LOG.debug("Entered callProcessor()");
        // The output instance gets the DST ID and output field metadata before the class is
        // loaded, as the instance XML is built from them.
        DSInstanceListData outputInstanceLD = new DSInstanceListData();
        // set the resultset id to the instance based on input info
        // this is needed to build the Instance XML
        outputInstanceLD.setDSTID( keyEntitiesLD.getCompId() );
        outputInstanceLD.setRstFieldsLD( buildRstFieldsLD() );

	    // Check if the processor class is present
		if ( getDSTDefnListData().getJavaProcessingClass() == null ) {
			LOG.warn("Warning: Processing class mandatory ");
			throw new VermilionNonFatalException("Warning: Processing class is mandatory if input is not equal to output. ", 17008);
		}

        // Load the defined class dynamically - using the custom processor class loader
		try {
		    
			if ( getDSTDefnListData().getJavaProcessingClass() != null ) {
			    
                // This code uses the custom ClassLoader to load the class
			    Class<com.tordanor.vrs.common.util.ICustomProcessor> procClass = null;

                LOG.info("Loading custom class " + getDSTDefnListData().getJavaProcessingClass() + " using custom class loader.");

		        CustomClassHelper classHelper = CustomClassHelper.getInstance(tid);
                // The class name stored in the DST definition is loaded through the tenant's
                // custom class loader.
                procClass = classHelper.loadCustomProcessorClass(getDSTDefnListData().getJavaProcessingClass());

				// Populate a DSInstanceListData with the input values and necessary information
				outputInstanceLD.setDSInstanceID( keyEntitiesLD.getDSInstanceID() );
				outputInstanceLD.setDSTID( keyEntitiesLD.getCompId() );

                boolean reasonCodesEnabled = com.tordanor.vrs.wf.util.WFReasonCodeHelper.isReasonCodesEnabled(tid);

                // The loaded class is checked against ExternalProcessor, then FilterProcessor, and
                // any other class is cast to IExternalProcessor; a class matching none fails that
                // cast and ends as fatal error 10.
                if (ExternalProcessor.class.isAssignableFrom(procClass)) {
                    
                    // newInstance needs an accessible no-argument constructor; failures surface as
                    // IllegalAccessException or InstantiationException, handled below.
                    ExternalProcessor customProcessor = (ExternalProcessor)procClass.newInstance();

                    // The instances and entities are wrapped in record set and parameter objects
                    // before they are handed to the processor.
                    RecordSetList inputRecordSetList = new RecordSetList(tid, inputInstancesLD);
                    RecordSet outputRecordSet = new RecordSet(tid, outputInstanceLD);
                    ParameterList entityList = new ParameterList(tid, keyEntitiesLD);

                    if(reasonCodesEnabled) {
                        WFReasonCodeHelper wfReasonCodeHelper = WFReasonCodeHelper.getInstance(tid);

                        // Default output status and reason code are set before the processor runs,
                        // so the processor starts from them and may change them.
                        wfReasonCodeHelper.setDefaultOuputStatusAndReasonCode(inputRecordSetList, outputRecordSet);
                    }
                    
                    customProcessor.processData(inputRecordSetList, entityList, outputRecordSet);
                    
                    LOG.debug("DSTProcessor cautionCount=" + outputRecordSet.getCautionMessageCount());
                    
                    XMLStringGenerator xmlStringGenerator = new XMLStringGenerator();
                    // The XML is generated from the record set's instance data after processing
                    // and stored on that same instance data.
                    String xml = xmlStringGenerator.generator(outputRecordSet.getInstanceListData(), false);

                    outputRecordSet.getInstanceListData().setXML(xml);
                } else if (FilterProcessor.class.isAssignableFrom(procClass)) {

                    FilterProcessor customProcessor = (FilterProcessor)procClass.newInstance();

                    // Filter processors receive a FilterRecordSetList, which also gives access to
                    // the master record set.
                    FilterRecordSetList inputRecordSetList = new FilterRecordSetList(tid, inputInstancesLD);
                    RecordSet outputRecordSet = new RecordSet(tid, outputInstanceLD);
                    ParameterList entityList = new ParameterList(tid, keyEntitiesLD);

                    if(reasonCodesEnabled) {
                        WFReasonCodeHelper wfReasonCodeHelper = WFReasonCodeHelper.getInstance(tid);

                        wfReasonCodeHelper.setDefaultOuputStatusAndReasonCode(inputRecordSetList, outputRecordSet);
                    }
                    
                    customProcessor.processData(inputRecordSetList, entityList, outputRecordSet);

                    LOG.debug("DSTProcessor Filter cautionCount=" + outputRecordSet.getCautionMessageCount());
                    
                    RecordSet masterRecord = inputRecordSetList.getMasterRecordSet();
                    
                    DSInstanceListData masterInstanceLD = masterRecord.getInstanceListData();

                    // The output takes its DST type from the master input's instance.
                    outputInstanceLD.setDSTType(masterInstanceLD.getDSTType());

                    XMLStringGenerator xmlStringGenerator = new XMLStringGenerator();
                    String xml = xmlStringGenerator.generator(outputRecordSet.getInstanceListData(), false);

                    outputRecordSet.getInstanceListData().setXML(xml);

                } else {

                    // Other processing classes are handled as IExternalProcessor
                    IExternalProcessor customProcessor = (IExternalProcessor)procClass.newInstance();

                    // These processors work directly on the instance list data without record set
                    // wrappers, and the XML is built from the output instance itself.
                    customProcessor.processData(inputInstancesLD, keyEntitiesLD, outputInstanceLD);

                    XMLStringGenerator xmlStringGenerator = new XMLStringGenerator();
                    String xml = xmlStringGenerator.generator(outputInstanceLD, false);

                    outputInstanceLD.setXML(xml);
                }
            }

        } catch (IllegalAccessException e) {
            // Access failures become non-fatal error 8000 and instantiation failures non-fatal
            // error 15004, both naming the configured class.
            LOG.warn("Warning: Access denied. Cannot access " + getDSTDefnListData().getJavaProcessingClass(), e);
            throw new VermilionNonFatalException("Warning: Access denied. Cannot access " + getDSTDefnListData().getJavaProcessingClass(), 8000, e);
        } catch (InstantiationException e) {
            LOG.info(getDSTDefnListData().getJavaProcessingClass() + " cannot be instantiated as it is abstract or it is an interface. ");           
            throw new VermilionNonFatalException(getDSTDefnListData().getJavaProcessingClass() + " cannot be instantiated as it is abstract or it is an interface. ", 15004, e);
        } catch (VermilionNonFatalException vermilionNonFatalExcepion) {
            // Non-fatal errors from the processor pass through unchanged; any other exception
            // becomes fatal error 10.
            throw vermilionNonFatalExcepion;
        } catch (Exception e) {
            LOG.error("[callProcessor] ERROR: " + e.toString(), e);
            throw new VermilionFatalException("[callProcessor] ERROR: " + e.toString(), 10, e);
        }

        LOG.debug("Exiting callProcessor()");
        
        LOG.debug("DSTProcessor callProcessor cautionCount=" + outputInstanceLD.getCautionMessageCount());
        // The returned object is the output instance created at the start; getProcessedData then
        // sets its flags and IDs.
        return outputInstanceLD;

    }   // End of callProcessor()

}

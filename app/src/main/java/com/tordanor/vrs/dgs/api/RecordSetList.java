/*
 * RecordSetList gives indexed and by-name access to the input record sets of one tid. dsIdList
 * supplies the data source and record set names and codes for each index. Passing that entry to
 * getInstanceOf fetches the record set data, which is wrapped in a new RecordSet on every call.
 * Lookup by name or code scans the indexes in order, compares with equals and returns the first
 * match, or throws error 20022. The count comes from getInputCount, not from the list size, and
 * checkIndex guards every indexed access.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.InputInstancesListData;
import com.tordanor.vrs.dgs.biz.data.InputRSTData;

import java.util.ArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RecordSetList {

    /**
     * getRecordSetCount treats a null value here as zero record sets.
     */
    protected InputInstancesListData inputInstancesListData;

    /**
     * Passed into every RecordSet this list creates.
     */
    protected int tid;

    /**
     * Position i holds the identifiers of record set i and is assumed to line up with
     * getRecordSetCount.
     */
    private ArrayList<InputRSTData> dsIdList;

    /**
     * Selectors for getRecordSet(String, int), which also uses them to word its not-found message.
     */
    public static final int DATASOURCE_NAME = 0;
    public static final int DATASOURCE_CODE = 1;
    public static final int RECORDSET_NAME = 2;
    public static final int RECORDSET_CODE = 3;

    Log logManager = LogFactory.getLog(this.getClass().getName());

    public RecordSetList(int tid, InputInstancesListData inRSList) {

        this.tid = tid;
        this.inputInstancesListData = inRSList;
        // The identifier list is taken once, at construction.
        dsIdList = inRSList.getInputDSTData();

    }

    /**
     * Get a RecordSet from the input collection of RecordSets
     *
     * @param index the RecordSet index
     * @return the RecordSet
     * @throws VermilionNonFatalException
     */
    public RecordSet getRecordSet(int index) throws VermilionNonFatalException {

        // checkIndex runs first, so a bad index fails with error 20004 or 20023 rather than with
        // an exception from the list.
        checkIndex(index);

        DSInstanceListData inRS = inputInstancesListData.getInstanceOf(dsIdList.get(index));
        // A new RecordSet is built on every call; nothing is cached.
        RecordSet inputRecordSet = new RecordSet(tid, inRS);
        return inputRecordSet;
    }

    /**
     * Uses the same index lookup as getRecordSet but returns the raw field definitions instead of
     * a RecordSet.
     */
    public DefineFieldsRSTListData getRecordSetMetaData(int index) throws VermilionNonFatalException {
    	checkIndex(index);
        DSInstanceListData inRS = inputInstancesListData.getInstanceOf(dsIdList.get(index));
        return inRS.getMetaData();
    }


    /**
     * This method retrieves a RecordSet for the supplied data source name.
     *
     * @param dataSourceName the data source name to look up
     * @return the RecordSet for the supplied data source name.
     * @throws VermilionNonFatalException
     */
    public RecordSet getRecordSetByDataSourceName(String dataSourceName) throws VermilionNonFatalException {
        // Delegates to the shared scan with the DATASOURCE_NAME selector; the other three lookups
        // differ only in their selector.
        return getRecordSet(dataSourceName, DATASOURCE_NAME);
    }

    /**
     * This method retrieves a RecordSet for the supplied record set name.
     *
     * @param recordSetName the record set name to look up
     * @return the RecordSet for the supplied record set name.
     * @throws VermilionNonFatalException
     */
    public RecordSet getRecordSetByRecordSetName(String recordSetName) throws VermilionNonFatalException {
        return getRecordSet(recordSetName, RECORDSET_NAME);
    }

    
    public RecordSet getRecordSetByDataSourceCode(String dataSourceCode) throws VermilionNonFatalException {
        return getRecordSet(dataSourceCode, DATASOURCE_CODE);
    }


    public RecordSet getRecordSetByRecordSetCode(String recordSetCode) throws VermilionNonFatalException {
        return getRecordSet(recordSetCode, RECORDSET_CODE);
    }


    /**
     * This method retrieves a RecordSet for the supplied record set name/code or data source name/code.
     *
     * @param inputRecordSetIdentifier the name or code to look up
     * @param getMethod which identifier to compare against (DATASOURCE_NAME, DATASOURCE_CODE, RECORDSET_NAME or RECORDSET_CODE)
     * @return the RecordSet for the supplied record set name/code or data source name/code.
     * @throws VermilionNonFatalException
     */
    private RecordSet getRecordSet(String inputRecordSetIdentifier,int getMethod) throws VermilionNonFatalException {

        // When the count is zero the scan is skipped and control falls through to the not-found
        // error.
        int numberOfRecordSets = getRecordSetCount();
        RecordSet inputRecordSet = null;

        if (numberOfRecordSets > 0) {
            DSInstanceListData inRS = null;
            for (int recordSetIndex = 0; recordSetIndex < numberOfRecordSets; recordSetIndex++) {
				String recordSetIdentifier = null;

				// The selector is checked on every pass; an unknown value throws error 20024 on
				// the first pass, and the second switch throws the same error when there are no
				// record sets.
				switch (getMethod) {
					case DATASOURCE_NAME:
						recordSetIdentifier = getDataSourceName(recordSetIndex);
					break;
					case DATASOURCE_CODE:
						recordSetIdentifier = getDataSourceCode(recordSetIndex);
					break;
					case RECORDSET_NAME:
						recordSetIdentifier = getRecordSetName(recordSetIndex);
					break;
					case RECORDSET_CODE:
						recordSetIdentifier = getRecordSetCode(recordSetIndex);
					break;
					default:
						throw new VermilionNonFatalException("Invalid getMethod specified " + getMethod,
								ErrorCodes.INVALID_GET_METHOD);
				}

				// The match is exact and case-sensitive; an entry with a null identifier never
				// matches, and a null argument throws NullPointerException.
				if (inputRecordSetIdentifier.equals(recordSetIdentifier)) {
					inRS = inputInstancesListData.getInstanceOf(dsIdList.get(recordSetIndex));
					inputRecordSet = new RecordSet(tid, inRS);

					if (logManager.isDebugEnabled()) {
						logManager.debug("recordSetIdentifier = " + recordSetIdentifier);
					}
					// When several entries share an identifier, the lowest index wins.
					break;
				}
            }
        }

        // The message wording follows the selector, and every not-found case ends in error 20022.
        if (inputRecordSet == null) {

        	String errorMessage = null;

        	switch(getMethod) {
        		case DATASOURCE_NAME:
        			errorMessage = "Record set not found for data source name " + inputRecordSetIdentifier;
        		break;
        		case DATASOURCE_CODE:
        			errorMessage = "Record set not found for data source code " + inputRecordSetIdentifier;
        		break;
        		case RECORDSET_NAME:
        			errorMessage = "Record set not found for record set name " + inputRecordSetIdentifier;
        		break;
        		case RECORDSET_CODE:
        			errorMessage = "Record set not found for record set code " + inputRecordSetIdentifier;
        		break;
        		default:
                    throw new VermilionNonFatalException("Invalid getMethod specified " + getMethod,
                            ErrorCodes.INVALID_GET_METHOD);
        	}

        	throw new VermilionNonFatalException(errorMessage, ErrorCodes.RECORDSET_NOT_FOUND);
        }

        return inputRecordSet;
    }

    /**
     * Lists the names and codes of each index; an indexing error is turned into a trailing message
     * instead of being thrown.
     */
    public String toString() {

    	int recordSetCount = this.getRecordSetCount();

    	String outputString = "RecordSet Count : " + recordSetCount + "\n";
    	outputString += "RecordSets :\n";

    	try {

	    	for(int index=0; index<recordSetCount; index++) {
	    		outputString += "Index = " + index;
	    		outputString += " RS Name = " + getRecordSetName(index);
	    		outputString += " RS Code = " + getRecordSetCode(index);
	    		outputString += " DS Name = " + getDataSourceName(index);
	    		outputString += " DS Code = " + getDataSourceCode(index);
	    		outputString += "\n";
	    	}

    	}catch(VermilionNonFatalException e) {
    		outputString += "Exception occurred in toString().";
    	}

    	return outputString;

    }

    /**
     * Counts the indexes whose data source name and code are both non-null; two record sets from
     * the same data source are counted twice. With three record sets, one of which has a null
     * code, the result is 2.
     */
    public int getDataSourceCount() {

    	int recordSetCount = this.getRecordSetCount();
    	int dataSourceCount = 0;

    	try {

	    	for(int index=0; index<recordSetCount; index++) {
	    		dataSourceCount += getDataSourceName(index) != null &&  getDataSourceCode(index) != null ? 1 : 0;
	    	}

        } catch (VermilionNonFatalException e) {
            // The error is logged and the count reached so far is returned.
            logManager.error("Exception occurred in getDataSourceCount(). Exception Message " + e.getMessage(), e);
        }

    	return dataSourceCount;

    }


    /**
     * Names are listed in index order with duplicates kept, using the same non-null filter as
     * getDataSourceCount.
     */
    public ArrayList<String> getDataSourceNames() {

    	int recordSetCount = this.getRecordSetCount();
    	ArrayList<String> nameList = new ArrayList<String>();

    	try {

	    	for(int index=0; index<recordSetCount; index++) {
	    		if(getDataSourceName(index) != null && getDataSourceCode(index) != null) {
	    			 nameList.add(getDataSourceName(index));
	    		}
	    	}

		} catch (VermilionNonFatalException e) {
		    logManager.error("Exception occurred in getDataSourceNames(). Exception Message " + e.getMessage(), e);
		}

		return nameList;

    }


  /**
   * Uses the same filter as getDataSourceNames, so the two lists line up by position.
   */
  public ArrayList<String> getDataSourceCodes() {

  		int recordSetCount = this.getRecordSetCount();
  		ArrayList<String> nameList = new ArrayList<String>();

  		try {

		for(int index=0; index<recordSetCount; index++) {
			if(getDataSourceName(index) != null && getDataSourceCode(index) != null) {
				 nameList.add(getDataSourceCode(index));
			}
		}

		} catch (VermilionNonFatalException e) {
		    logManager.error("Exception occurred in getDataSourceCodes(). Exception Message " + e.getMessage(), e);
		}

		return nameList;

  }


  /**
   * Each of these four getters checks the index, then reads one identifier from the entry at that
   * position.
   */
  public String getDataSourceName(int index) throws VermilionNonFatalException {
      checkIndex(index);
      return dsIdList.get(index).getDSTName();
  }


  public String getDataSourceCode(int index) throws VermilionNonFatalException {
    checkIndex(index);
    return dsIdList.get(index).getDSTCode();
  }


  public String getRecordSetName(int index) throws VermilionNonFatalException {
    checkIndex(index);
    return dsIdList.get(index).getRSTName();
  }


  public String getRecordSetCode(int index) throws VermilionNonFatalException {
    checkIndex(index);
    return dsIdList.get(index).getRSTCode();
  }


  public int getRecordSetCount() {
      if (inputInstancesListData == null)
          return 0;
      // The count comes from the instances data, not from dsIdList.size().
      return inputInstancesListData.getInputCount();
  }

  public int getTid() {
      return tid;
  }

  /**
   * Zero record sets always gives error 20023, whatever the index; otherwise any index outside 0
   * to count-1 gives error 20004.
   */
  private void checkIndex(int index) throws VermilionNonFatalException {

      int numberOfRecordSets = getRecordSetCount();

      if (numberOfRecordSets == 0) {
          throw new VermilionNonFatalException("No RecordSets found.", ErrorCodes.NO_RECORDSETS_FOUND);

      }else if (index < 0 || numberOfRecordSets <= index) {
          throw new VermilionNonFatalException("Index " + index + " is out of the expected range 0 to "
                  + numberOfRecordSets + ".", ErrorCodes.INDEX_OUT_OF_RANGE);
      }
  }

}

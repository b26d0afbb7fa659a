/*
 * Loads one data source definition for a tid through DgsBD.dstDetails at construction and then
 * serves its fields read-only; flags stored as integers are turned into booleans by comparing with
 * 1. Property lookup reads the instructions first and the notes second, with an optional default,
 * and toString joins most fields into one line for logging.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.bd.DgsBD;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DataSourceInfo {
	
	/**
	 * Replaced by the constructor's lookup result; when the lookup fails the constructor throws
	 * rather than leave this empty object in place.
	 */
	private DSTDefnListData dstData = new DSTDefnListData();
	private int tid;
	private static Log logManager = LogFactory.getLog(DataSourceInfo.class);
	
	/**
	 * This is the constructor. Inside this we will query the database
	 * to get the details of the data source 
	 * @param tid
	 * @param dstId
	 */
	public DataSourceInfo(int tid, int dstId) throws VermilionNonFatalException {
		this.tid = tid;
		
		// A zero id is rejected before any database call, with the same message and code 20029 as
		// a failed lookup.
		if (dstId == 0) {
			throw new VermilionNonFatalException("Unable to create DataSourceInfo. No definition found for the specified data source Id "+dstId+"."
					,ErrorCodes.NO_DATASOURCE_DEFINITION_FOUND);
		}
		
		try {
			this.dstData = DgsBD.dstDetails(tid, dstId);
		} catch (Exception e) {
			throw new VermilionNonFatalException("Unable to create DataSourceInfo. No definition found for the specified data source Id "+dstId+"."
					,ErrorCodes.NO_DATASOURCE_DEFINITION_FOUND);
		}					
	
	}

	/**
	 * Generate-task and language have getters but are not part of this text.
	 */
	public String toString(){
		String outputString = "Tid = "+this.getTid();
		outputString = outputString + " , Data Source Code = "+this.getCode();
		outputString = outputString + " , Data Source Name = "+this.getName();
		outputString = outputString + " , Data Source Type = "+this.getType();
		outputString = outputString + " , Custom Class = "+this.getCustomClass();
		outputString = outputString + " , Notes = "+this.getNotes();
		outputString = outputString + " , Instructions = "+this.getInstructions();
		outputString = outputString + " , Data Availability Formula = "+this.getDataAvailabilityFormula();
		outputString = outputString + " , Production Days = "+this.getProductionDays();
		outputString = outputString + " , Sign Off Required = "+this.getSignOffRequired();
		outputString = outputString + " , Snap Shot Required = "+this.getSnapShotRequired();
		outputString = outputString + " , Snap Shot To Be Stored By Default = "+this.getSnapShotToBeStoredByDefault();
		
		return outputString;
	}
	
	
	public String getNotes(){
		return this.dstData.getNotes();
	}

	public String getInstructions(){
		return this.dstData.getInstructions();
	}

	/**
	 * This method will return the named property from the instructions, or failing that
	 * from the notes of the data source.
	 * @param propertyName Note this is case insensitive! If not exist null is returned
	 */
	public String getNotesProperty(String propertyName){
		// Passes a null default, so a property found in neither source returns null.
		return getNotesProperty(propertyName, null);
	}
	
    /***
     * Method to get a property from the dst instructions, or failing that from the notes
     * @param propertyName
     * @param defaultValue
     * @return the property value, or defaultValue if not found
     */	
	public String getNotesProperty(String propertyName,String defaultValue){
		logManager.debug(RuntimeInfoUtils.getMethodName()+"('"+propertyName+"', default:'"+defaultValue+"')");
		// Instructions are searched as stored, without the formatInstructions step ConnectorInfo
		// applies, and with no default, so a miss yields null and the notes are tried.
		String value = VRMUtility.getPropertyFromStringIgnoreCase(this.dstData.getInstructions(), propertyName);
		if(value == null){
			// The default applies only here; a property present in the instructions wins over the
			// notes.
			value = VRMUtility.getPropertyFromStringIgnoreCase(this.dstData.getNotes(), propertyName, defaultValue);
		}
		logManager.debug(" ---> returning: ["+value+"]");
		return value;
	}
	
	/**
	 * @return The data source name for the data source.
	 */
	public String getName(){
		return this.dstData.getDSTName();
	}
	
	/**
	 * @return The data source code for the data source
	 */
	public String getCode(){
		return this.dstData.getDSTCode();
	}

	/**
	 * @return The data source type for the data source.
	 */
	public int getType(){
		return this.dstData.getDataSourceType();
	}

	/**
	 * @return The custom class for the data source
	 */
	public String getCustomClass(){
		return this.dstData.getJavaProcessingClass();
	}
		
	public boolean getSnapShotRequired(){
		// True only when the stored value is exactly 1; 0, 2 or any other value gives false.
		return this.dstData.getSnapshotReqd() == 1 ? true : false;
	}
	
	/**
	 * @return The snapshot requirement setting of the data source.
	 */
	public int getSnapShotToBeStoredByDefault(){
		// Returns the same raw snapshotReqd integer that getSnapShotRequired tests, not a separate
		// field; a stored 1 gives 1 here and true there.
		return this.dstData.getSnapshotReqd();
	}

	/**
	 * @return Whether a task is to be generated or not.
	 */
	public boolean getGenerateTask(){
		// Same exactly-1 test as the other flags.
		return this.dstData.getGenerateTask() == 1 ? true : false;
	}
	
	/**
	 * @return Whether signoff required or not.
	 */
	public boolean getSignOffRequired(){
		return this.dstData.getSignOffReqd() == 1 ? true : false;
	}
	
	/**
	 * @return The production days for the data source.
	 */
	public String getProductionDays(){
		return this.dstData.getProductionDays();
	}
	
	/**
	 * @return The data availability formulae for the datasource.
	 */
	public String getDataAvailabilityFormula(){
		return this.dstData.getDataAvailFormula();
	} 
	
	/**
	 * @return The language of the datasource 
	 */
	public String getLanguage(){
		return this.dstData.getLanguage();
	} 

	/**
	 * @return The tid for the user.
	 */
	public int getTid(){
		return this.tid;
	}

}

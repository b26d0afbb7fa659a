package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.util.IFilterProcessor;

/**
 * The filter processor interface, used by the Data Gateway Service
 * to access a Filter Processor. All Filter processors must implement these methods.
 *
 */
public interface FilterProcessor extends IFilterProcessor {
	/**
	 * Process the data and produce output
	 * 
	 * @param inputRecordSetList the list of all of the inputRecordSets on this filter processor
	 * @param inputParamList the list of input parameters to the filter processor
	 * @param masterOutputRecordSet the apparent master recordset from the user's perspective
	 */
	public void processData(FilterRecordSetList inputRecordSetList, ParameterList inputParamList, RecordSet masterOutputRecordSet)
		throws VermilionNonFatalException,VermilionFatalException;		
}

package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.util.IGenericExternalProcessor;

/**
 * The external processor interface, used by the Data Gateway Service
 * to access an External Processor. All external processors must implement these methods.
 *
 */
public interface ExternalProcessor extends IGenericExternalProcessor {
	/**
	 * Process the data and produce output
	 * 
	 * @param recordSetList a list of all of the inputRecordSets to the External processor
	 * @param inputParamList the list of runtime parameters
	 * @param OutputRecordSet the OutputRecordSet for the allocation/processing
	 */
	public void processData(RecordSetList recordSetList, ParameterList inputParamList, RecordSet OutputRecordSet)
		throws VermilionNonFatalException,VermilionFatalException;		
}

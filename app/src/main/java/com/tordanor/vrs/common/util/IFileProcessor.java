package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

/**
 *
 * This custom interface can be implemented by custom libraries attached to any
 * transaction processing script.
 *
 *
*/
public interface IFileProcessor {

	/**
	 * This function returns the generic name of the file processor.
	 *
	 * @return generic name name of this file processor
	 *
	 *
	*/
	public String getName();


	/**
	 * This function is invoked to process the given data object
	 *
	 * @param obj input object to be processed
	 * @return Object output data object to be submitted
	 * @throws VermilionNonFatalException exception that could be caused while
	 * 		  processing the object
	 * @throws VermilionFatalException for fatal exception raised while the object is
	 * 		  being processed
	 *
	 *
	 */
	public Object processData(Object obj)
		throws VermilionFatalException, VermilionNonFatalException;
}

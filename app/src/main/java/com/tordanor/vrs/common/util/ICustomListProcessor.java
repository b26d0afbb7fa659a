package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.util.Hashtable;

/**
 *
 * This interface must be implemented by VRS custom & resource management libraries that
 * want to use the following XSLT types
 * <ul>
 * <li>XML</li>
 * <li>CSV</li>
 * <li>Excel</li>
 * <li>Filter</li>
 * <li>External</li>
 *</ul>
 *
*/
public interface ICustomListProcessor
{
	/**
	 * This function returns Hashtable containing list of Class names (or the
	 * fully qualified name of the classes) of the CSV extension defined by
	 * customers which must implement ICustomProcessor
	 *
	 * @return Hashtable containing custom extension for XSL Transformation
	 *		  engine
	 *
	 * @exception VermilionFatalException for fatal errors
	 * @exception VermilionNonFatalException for non-fatal errors
	 *
	 * @see #getXMLCustomProcessor() for generated XML output
	 * @see #getExcelCustomProcessor() for Excel extension for XSL
	 *		  Transformation engine
	 * @see #getFilterCustomProcessor() for Filter extension for XSL
	 *		  Tranformation engine
	 *
	 *
	 */
	public Hashtable getCSVCustomProcessor()
		throws VermilionFatalException, VermilionNonFatalException;

	/**
	 * This function returns Hashtable containing list of Class names (or the
	 * fully qualified name of the classes) of XML extension defined by
	 * customers which must implement ICustomProcessor
	 *
	 * @return Hashtable containing custom extension for XSL Transformation
	 *		  engine
	 *
	 * @exception VermilionFatalException for fatal errors
	 * @exception VermilionNonFatalException for non-fatal errors
	 *
	 * @see #getCSVCustomProcessor() for CSV extension for XSL Transformation
	 *		  engine
	 * @see #getExcelCustomProcessor() for Excel extension for XSL
	 *		  Transformation engine
	 * @see #getFilterCustomProcessor() for Filter extension for XSL
	 *		  Tranformation engine
	 *
	 *
	 */
	public Hashtable getXMLCustomProcessor()
		throws VermilionFatalException, VermilionNonFatalException;

	/**
	 * This function returns Hashtable containing list of Class name (or the
	 * fully qualified name of the classes) of an Excel extension defined by
	 * customers which must implement ICustomProcessor
	 *
	 * @return Hashtable containing custom extension for XSL Transformation
	 *		  engine
	 *
	 * @exception VermilionFatalException for fatal errors
	 * @exception VermilionNonFatalException for non-fatal errors
	 *
	 * @see #getCSVCustomProcessor() for CSV extension for XSL Transformation
	 *		  engine
	 * @see #getXMLCustomProcessor() for generated XML output
	 * @see #getFilterCustomProcessor() for Filter extension for XSL
	 *		  Tranformation engine
	 *
	 *
	 */
	public Hashtable getExcelCustomProcessor()
		throws VermilionFatalException, VermilionNonFatalException;

	
	/**
	 * This function returns Hashtable containing list of Class name (or the
	 * fully qualified name of the classes) of an External extension defined by
	 * customers which must implement ICustomProcessor
	 *
	 * @return Hashtable containing custom extension for XSL Transformation
	 *		  engine
	 *
	 * @exception VermilionFatalException for fatal errors
	 * @exception VermilionNonFatalException for non-fatal errors
	 *
	 * @see #getCSVCustomProcessor() for CSV extension for XSL Transformation
	 *		  engine
	 * @see #getXMLCustomProcessor() for generated XML output
	 * @see #getFilterCustomProcessor() for Filter extension for XSL
	 *		  Tranformation engine
	 *
	 *
	 */
	public Hashtable getExternalCustomProcessor()
		throws VermilionFatalException, VermilionNonFatalException;
	
	
	/**
	 * This function returns Hashtable containing list of Class name (or the
	 * fully qualified name of the classes) of an Filter extension defined by
	 * customers which must implement ICustomProcessor
	 *
	 * @return Hashtable containing custom extension for XSL Transformation
	 *		  engine
	 *
	 * @exception VermilionFatalException for fatal errors
	 * @exception VermilionNonFatalException for non-fatal errors
	 *
	 * @see #getCSVCustomProcessor() for CSV extension for XSL Transformation
	 *		  engine
	 * @see #getXMLCustomProcessor() for generated XML output
	 * @see #getExcelCustomProcessor() for Excel extension for XSL
	 *		  Transformation engine
	 *
	 *
	 */
	public Hashtable getFilterCustomProcessor()
		throws VermilionFatalException, VermilionNonFatalException;
}

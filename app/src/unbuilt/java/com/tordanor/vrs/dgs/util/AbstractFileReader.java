/*
 * Base class for file-based custom connectors: subclasses supply the name, data and metadata
 * methods, and this class builds the file path from the connector's resource location. getFilePath
 * substitutes report parameter values into "$_Entity.Field$" tokens through resolveSubVars, then
 * passes the result through ComponentUtility text parsing with the tenant's default language.
 * Substitution walks each parameter record field by field, recursing into fields that hold nested
 * parameter records, rewrites datetime values as yyyyMMdd and replaces path-reserved characters
 * with '_'. The notes property ignoreEntityNulls decides whether null or blank values become empty
 * strings or visible placeholder text.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.api.ConnectorInfo;
import com.tordanor.vrs.dgs.api.CustomParser;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.ParameterRecord;
import com.tordanor.vrs.dgs.api.RecordSet;
import com.tordanor.vrs.dgs.api.RecordSetMetaData;
import com.tordanor.vrs3.reportdefinition.util.ComponentUtility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a utility abstract class
 * used by file reader-based custom
 * connectors
 */

public abstract class AbstractFileReader implements CustomParser {
	private static Log logManager = LogFactory.getLog(AbstractFileReader.class);
	
	/**
	 * Notes property read with a default of "N", so null values produce visible text unless it is
	 * set.
	 */
	protected static final String PROP_IGNORE_ENTITY_NULLS = "ignoreEntityNulls";

	/**
	 * Get the name of this custom connector class
	 * 
	 * @return the name of this class
	 */

	@Override
	public abstract String getName();

	/**
	 * Get the data from a file in the specified location, which may
	 * include parameter literals (prefixed with $_)
	 * 
	 * @param fileName    the name from which to get data
	 * @param cInfo        the connection info object
	 * @param metaData    the metadata object describing the result set
	 * @param parameterList   the list of parameters to substitute in any literals
	 * 
	 * @return a RecordSet object with the retrieved data
	 * 
	 * @throws VermilionNonFatalException    when the data can't be retrieved
	 * @throws VermilionFatalException        when an unrecoverable error occurs
	 */

	@Override
	public abstract RecordSet getFileData(String fileName, ConnectorInfo cInfo, RecordSetMetaData metaData,
			ParameterList parameterList) throws VermilionFatalException, VermilionNonFatalException;

	/**
	 * Get the result set metadata
	 * @param fileName    the file from which to get data
	 * @param connectionInfo the ConnectorInfo object associated with this location (and run parameters)
	 * 
	 * @return a RecordSetMetaData object associated with the source data
	 * 
	 * @throws VermilionNonFatalException    when the metadata can't be retrieved
     * @throws VermilionFatalException		when an unrecoverable error occurs
	 */

	@Override
	public abstract RecordSetMetaData getMetaData(String fileName, ConnectorInfo connectionInfo)
			throws VermilionFatalException, VermilionNonFatalException;

	/**
	 * @return true if the location string is context-sensitive
	 */
	public boolean hasVariablePath()	{
		// Always true, so callers treat every location string here as depending on parameters.
		return true;
	}

    /**
     * This utility method can be called from custom connector implementations to parse parameter literals, which
     * are inserted into the resource location string wherever use of the $_ separator is used
     */
    public String getFilePath(ConnectorInfo conInfo, ParameterList parameterList) {	
		boolean ignoreEntityNulls = VRMUtility.convertToBoolean(conInfo.getNotesProperty(PROP_IGNORE_ENTITY_NULLS, "N"));
		// Parameter substitution runs before text parsing, so tokens left by substituted values
		// are also seen by parseText.
		String filePath = this.resolveSubVars(conInfo.getResourceLocation(), parameterList, ignoreEntityNulls);
		
		String defaultLanguageCode = null;
		
		try	{
		    // If the property lookup or parsing throws, the error is logged and the path returned
		    // has had parameter substitution only.
		    defaultLanguageCode = FilePropertyManager.getProperty(conInfo.getTid(), "DEFAULT_LANGUAGE", "VRSGlobal.properties");
		    filePath = ComponentUtility.parseText(conInfo.getTid(), filePath, defaultLanguageCode);
		} catch(Exception e){
		    logManager.error(e.getMessage());
		}
		
		return filePath;
	}
	
	/*
	 * substitute the parameter fields in the source file name
	 * 
	 * @param stringToSub    the source file name
	 * @param parameterList   the parameter record object that facilitates simplified access to individual fields
	 * @return the string with parameters replaced
	 */

	protected String resolveSubVars(String stringToSub, ParameterList parameterList, boolean ignoreEntityNulls) {	
		String result = stringToSub;
		String entityNm = "";
		// Names and records are matched by index p, so the name list must be in the same order as
		// the records.
		ArrayList<String> pl = parameterList.getParameterNames();
		//for all report parameters..
		for(int p=0; p<parameterList.getParameterCount(); p++) {	
			try	{
				entityNm = pl.get(p);
				logManager.debug("***** Parameter " + entityNm + ".... (looking for " + result + ")");
				// Stops calling the replacer once no "$_" is left, though the loop still visits
				// the remaining parameters.
				if (result.indexOf("$_")>-1)	{
					result = this.getParameterReplacement(parameterList.getTid(),
							result, parameterList.getParameterRecord(p), ignoreEntityNulls);
				}
			} catch (Exception e)	{
				
				// A failure in one parameter is logged and skipped, so later parameters are still
				// substituted into the partly resolved string.
				if (e.toString().indexOf("Unable to create")>-1 &&
						e.toString().indexOf("No data found for specified parameters")>-1 )	{
					logManager.error("::Problems processing Parameter record " + p + " (" + entityNm + "); is this parameter chained from an outer datasource?");
				} else	{
					logManager.error("::Problems processing Parameter " + p + " .." + entityNm + ".. in the " +
							"getResolveSubVars method of " + this.getClass().getName() + " custom class. (" +
							e.toString() + ")");
				}
			}
		}		
		
		return result;
	}
	
	/* util function. Scans parameter fields substituting as required */
	private String getParameterReplacement(int tid, String result, ParameterRecord pr, boolean ignoreEntityNulls)	{
		// Top-level call: with no reference entity or field, the fallback replacement is skipped.
		return	this.getParameterReplacement(tid, result, pr, null, null, "", ignoreEntityNulls);
	}
	
	/* util function. Scans parameter fields substituting as required */
	private String getParameterReplacement(int tid, String result,
			ParameterRecord pr, String refEntityNm, String refFieldNm, String hierarchyTrace, boolean ignoreEntityNulls) {	
		String entityNm = "";
		String fieldNm = "";
		String entityValue = "";
		// Incoming dates are parsed as day, short month name and four-digit year after hyphens and
		// slashes become spaces, then written as yyyyMMdd.
		String dtFormat = "d MMM yyyy";
		String errorMsg = "";
        SimpleDateFormat dateFormatter, outputDateFormatter;

		try	{
			dateFormatter = new SimpleDateFormat(dtFormat);
			outputDateFormatter = new SimpleDateFormat("yyyyMMdd");
			entityNm = pr.getParameterName();
			ArrayList<String> fieldNms = pr.getFieldNames();
			
			//for all parameter fields..
			for(int f=0; f<pr.getFieldCount(); f++) {	
				errorMsg = "processing " + result + " and looking at " + entityNm + "." + fieldNms.get(f) + " (" + f + " of " + pr.getFieldCount() + ")" ;
				fieldNm = fieldNms.get(f);
				//fields referencing a nested parameter are substituted recursively
				if (pr.getField(f).isParameterRecord())	{
					//nested parameters may not always be set; so check for null
					if (pr.getField(f).isNull())	 {
						// A null nested record substitutes nothing, so its tokens remain in the
						// result.
						entityValue = "";
					} else	{
						try	{
							// The nested call receives this entity and field as the reference
							// pair, so tokens written as "$_Outer.Field$" can also be filled from
							// the nested record's values; its errors are silently ignored.
							result = getParameterReplacement(tid, result, pr.getField(f).getParameterRecord(), entityNm, fieldNm, entityNm + ">>", ignoreEntityNulls);
						} catch (Exception e)	{}
					}
				} else	{
					// Null becomes "" when nulls are ignored, otherwise the literal text "null".
					if (pr.isFieldNull(f)) {
						if (ignoreEntityNulls) {
							entityValue = "";
						} else {
							entityValue = "null";
						}
					} else	{
						entityValue = pr.getField(fieldNm).getFieldUnformattedValue();
					}
					// Blank values become an explanatory placeholder naming the field and entity
					// unless nulls are ignored.
					if (entityValue.trim().equals(""))	 {
						if (!ignoreEntityNulls) {
							entityValue = "... [no value stored for '" + fieldNm + "' (please check the " + entityNm + " entity values screen)] ...";
						} else {
							entityValue = "";
						}
					} else if (pr.getField(fieldNm).getFieldType().equals(RecordSetMetaData.DATETIME)) {
						//if this is a date, transform to the yyyyMMdd format
						errorMsg = "Formatting Date " + entityValue;
						// A value that fails to parse throws here, which sends control to the
						// outer catch below.
						Date date = dateFormatter.parse(
								VRMUtility.replaceString(
										VRMUtility.replaceString(entityValue, "-"," "),
										"/", " "));
						entityValue = outputDateFormatter.format (date);
					} 

					// Runs on every value, including dates and placeholders, before it enters the
					// path.
					entityValue = this.replaceReservedCharacters(entityValue);

					// A copy is kept so the fallback can tell whether the primary token was found.
					String beforeReplacement = new String(result); 
					result = VRMUtility.
						replaceString(result, "$_" + entityNm + "." + fieldNm + "$", entityValue);
					if (refEntityNm!=null && refFieldNm!=null)	{
						//if ($_5.CODE$ was not resolved with entity.field, try with reference.field (for
						//named static parameters that have multiple entities associated with them)).
						if (result.equals(beforeReplacement))	{
							// Only tried when the primary token was absent, so a string holding
							// both forms gets only the primary one replaced.
							result =  VRMUtility.
							replaceString(result, "$_" + refEntityNm + "." + refFieldNm + "$", entityValue);
						}		
					}
				}
			}
		} catch (Exception e)	{
			// Any failure replaces the whole string with an error message, discarding
			// substitutions made so far for this record.
			result =  "Problems processing " + pr.getParameterName() + " (" + errorMsg + ") in the " +
				"getParameterReplacement method of " + this.getClass().getName() + " custom class. (" +
				e.toString() + ")";
		}
		
		return result;
	}

	private String replaceReservedCharacters(String input) {
		if (input == null) {
			return null;
		}
		
		char safeCharacter = '_';
		// These are the characters \ / : * ? < > | that are not allowed in Windows file names.
		String[] reservedValues = new String[] {"\\", "/", ":", "*", "?", "<", ">", "|"};
		Set<String> setReservedValues = new HashSet<String>(Arrays.asList(reservedValues));
		
		char character;
		for (int i=0; i<input.length(); i++) {
			character = input.charAt(i);
			if (setReservedValues.contains(String.valueOf(character))) {
				logManager.warn("AbstractFileReader : Found reserved character, replacing character '" + character
						+ "' with '" + safeCharacter + "'");
				// Replaces every occurrence of the character at once, so "a/b:c" becomes "a_b_c"
				// and the later positions now hold '_' and are not reported again.
				input = input.replace(character, safeCharacter);
			}
		}
		
		return input;
	}

}

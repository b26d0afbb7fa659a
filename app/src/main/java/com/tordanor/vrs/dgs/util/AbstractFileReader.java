/*
 * Builds a concrete file path from a connector's resource location and leaves the reading of files
 * to subclasses. getFilePath replaces each "$_Entity.field$" placeholder through resolveSubVars,
 * which passes every parameter record to getParameterReplacement. That method walks the record's
 * fields, recurses into nested records and cleans each value with replaceReservedCharacters before
 * substituting it. The result then goes through ComponentUtility.parseText with the tenant's
 * default language. A notes flag decides whether missing values vanish or leave visible text in
 * the path.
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

public abstract class AbstractFileReader implements CustomParser {

	/** The log manager. */
	private static Log logManager = LogFactory.getLog(AbstractFileReader.class);
	
	protected static final String PROP_IGNORE_ENTITY_NULLS = "ignoreEntityNulls";

	public abstract String getName();
	
	public abstract RecordSet getFileData(String resourceLocation, ConnectorInfo conInfo, RecordSetMetaData rstMetaData,ParameterList parameterList) throws VermilionFatalException, VermilionNonFatalException ;

	public abstract RecordSetMetaData getMetaData(String resourceLocation,ConnectorInfo conInfo) throws VermilionFatalException, VermilionNonFatalException ;
	
	@Override
	public boolean hasVariablePath() {
		return true;
	}
	
	@Override
	public String getFilePath(ConnectorInfo conInfo, ParameterList parameterList) {
		
		String filePath = null;
		boolean bIgnoreEntityNulls = false;
		  // check to see whether the ignore null flag needs to be set
	      bIgnoreEntityNulls = VRMUtility.convertToBoolean(conInfo.getNotesProperty(PROP_IGNORE_ENTITY_NULLS, "N"));
		
		filePath = resolveSubVars(conInfo.getResourceLocation(),parameterList, bIgnoreEntityNulls);
		String defaultLanguageCode = null;
		try {
			// If the language lookup or parsing fails, the error is only logged and the path keeps
			// just its placeholder substitutions.
			defaultLanguageCode = FilePropertyManager.getProperty(conInfo.getTid(), "DEFAULT_LANGUAGE", "VRSGlobal.properties");
			filePath = new ComponentUtility().parseText(conInfo.getTid(), filePath, defaultLanguageCode);
		} catch (Exception e) {
			logManager.error(e.getMessage());
		}
		
		return filePath;
		
		
	}
	
	/**
	 * Applies the parameter records in list order to the running string and skips the replacement
	 * once no "$_" remains. An exception for one record is logged and the loop goes on with the
	 * string unchanged. Example: "/data/$_Region.code$.csv" with Region.code "EU" becomes
	 * "/data/EU.csv".
	 */
	protected String resolveSubVars(String stringToSub, ParameterList parameterList, boolean ignoreEntityNulls) {
		String result = stringToSub;
		int p = 0;
		String entityNm="";
		ArrayList<String> pl =parameterList.getParameterNames();
		
		for (p=0; p < parameterList.getParameterCount(); p++) {
			try {
				entityNm = pl.get(p);
				logManager.debug("***** Parameter " + entityNm + ".... (looking for "+result+")");
				if (result.indexOf("$_") > -1) {
					result = getParameterReplacement(parameterList.getTid(),result, parameterList.getParameterRecord(p),ignoreEntityNulls);
				}
			} catch (Exception e) {
				// The chained-datasource hint is logged only when both texts occur in the
				// exception's string form.
				if (e.toString().indexOf("Unable to create") > -1  && e.toString().indexOf("No data found for specified parameters") > -1) {
					logManager.error("::Problems processing Parameter record " + p + " (" + entityNm + "); is this parameter chained from an outer datasource?");
				} else {
					logManager.error("::Problems processing Parameter " + p + " .." + entityNm + ".. in the getResolveSubVars method of " + this.getClass().getName() +  " custom class. (" + e.toString() + ")");
					
				}
			}
		}
		return result;
	}
	
	private String getParameterReplacement(int tid, String result, ParameterRecord pr,boolean ignoreEntityNulls) {
		return getParameterReplacement(tid, result, pr, null, null, "",ignoreEntityNulls);
	}

	/**
	 * For a field that is itself a parameter record, this method recurses with the current
	 * record's entity and field names as the reference. A nested value can then also fill the
	 * parent's "$_Entity.field$" placeholder when its own placeholder is absent. Any exception
	 * turns the whole result into a diagnostic message built from errorMsg.
	 */
	private String getParameterReplacement(int tid, String result, ParameterRecord pr, String refEntityNm, String refFieldNm, String hierarchyTrace,boolean ignoreEntityNulls) {
		
		String errorMsg = "";
		try {
			String fieldNm = "";
			String fieldValue = "";
			String rtnFieldValue = "";
			
			// Dates are read as day, month name and year after "-" and "/" become spaces, then
			// written as yyyyMMdd: "5-Jan-2020" becomes "5 Jan 2020" and then "20200105".
			String dtFormat = "d MMM yyyy";
			SimpleDateFormat sdf = new SimpleDateFormat(dtFormat);
			SimpleDateFormat sdfOutput = new SimpleDateFormat("yyyyMMdd");
			
			Date date=null;
			
			String entityNm =  pr.getParameterName();
			
			ArrayList<String> fieldNms =  pr.getFieldNames();

			for (int f=0; f < pr.getFieldCount(); f++) {
				errorMsg = "processing " + result + " and looking at " + entityNm + "." + fieldNms.get(f) + " (" + f + " of " + pr.getFieldCount() + ")";
				fieldNm = fieldNms.get(f);
				if (pr.getField(f).isParameterRecord()) {  // just discovered a new sub parameter; need to build Replacement hierarchy path
					if (pr.getField(f).isNull()) {
						fieldValue = "";
					} else {
						try {
							result = getParameterReplacement(tid, result, pr.getField(f).getParameterRecord(), entityNm, fieldNm,entityNm + ">>",ignoreEntityNulls);
						} catch (Exception e) {}
					}
				} else {
					// A null field becomes "" when nulls are ignored, otherwise the text "null".
					if (pr.isFieldNull(f)) {
						if (ignoreEntityNulls) 
							fieldValue = "";
						else 
							fieldValue = "null";
					}
					else fieldValue = pr.getField(fieldNm).getFieldUnformattedValue();
					// A blank value vanishes when nulls are ignored; otherwise it becomes marker
					// text naming the field and entity, so the missing value shows in the path.
					if (fieldValue.trim().equals("")) {
						if(!ignoreEntityNulls) {							
							fieldValue = "... [no value stored for '" + fieldNm + "' (please check the " + entityNm + " entity values screen)] ...";
						}
						else {
							fieldValue = "";
						}							
					} else {
							if (pr.getField(fieldNm).getFieldType().equals("datetime")) { 
								errorMsg = "Formatting Date " + fieldValue;
								date=sdf.parse(VRMUtility.replaceString(VRMUtility.replaceString(fieldValue,"-"," "),"/"," ")); 
							    fieldValue = sdfOutput.format(date);
							}
					}
					// Cleaning happens before substitution, so a value cannot add reserved file
					// characters such as "/" to the path.
					rtnFieldValue=replaceReservedCharacters(fieldValue);
					String beforeReplacement = new String(result);
                    result = VRMUtility.replaceString(result, "$_" + entityNm + "." + fieldNm + "$", rtnFieldValue);
                    // nothing replaced: fall back to the placeholder of the referencing entity
                    if (refEntityNm != null && refFieldNm != null && result.equals(beforeReplacement)) {
					result = VRMUtility.replaceString(result, "$_" + refEntityNm + "." + refFieldNm + "$", rtnFieldValue);
                    }	 
				}
			}
		
		} catch (Exception e) {
			result =  "Problems processing " + pr.getParameterName() + " (" + errorMsg + ") in the getParameterReplacement method of " + this.getClass().getName() +  " custom class. (" + e.toString() + ")";
		}

		return result;
	}
	
	/** Replaces the reserved file characters in a String with a replacement character */
	private String replaceReservedCharacters(String input) {
		if (input == null)
			return null;

		char safeCharacter = 0x0005F;
		String[] reservedValues = new String[]{"\\", "/", ":", "*", "?", "<", ">", "|"};
		Set<String> setReservedValues = new HashSet<String>(Arrays.asList(reservedValues));

		// String.replace swaps every occurrence of a found character at once, and the replacement
		// is not reserved, so later positions need no further work.
		for (int a = 0; a < input.length(); a++) {
			char character = input.charAt(a);

			if (setReservedValues.contains(String.valueOf(character))) {
				logManager.warn("AbstractFileReader : Found reserved character, replacing character '" + character + "' with '" + safeCharacter + "'");
				input = input.replace(character, safeCharacter);
			}
		}

		return input;
	}
	
}

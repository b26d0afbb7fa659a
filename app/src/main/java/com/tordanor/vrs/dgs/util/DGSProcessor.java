/*
 * Builds a data source instance for one template request by loading its definition and stored
 * instance data through DSTProcessor, then producing an output DSInstanceListData from that data.
 * getData picks a path by source type: type 3 turns entity row ids into key text, type 2 resolves
 * key text to entity rows, and type 4 applies a filter to master data. It then copies instance
 * metadata, filters and sorts rows, regenerates the XML, and saves a changed type 3 instance. The
 * sorting helpers share one order: fillDataValues names each field, sortValuesList sorts, and
 * buildSortedDataRows maps the sorted rows back onto the original row keys. getUnfilteredData
 * follows the same loading steps but skips entity translation, row filtering and sorting. The
 * static iUserId and a per-thread copy are set by getData; getRefEntityValue reads the copy.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompData;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.core.biz.data.EntityRowData;
import com.tordanor.vrs.dgs.api.WarningMessage;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.DSRowProperty;
import com.tordanor.vrs.dgs.biz.data.DSTSortData;
import com.tordanor.vrs.dgs.biz.data.DSTSortDataColumn;
import com.tordanor.vrs.dgs.biz.data.DSTSortDataRecord;
import com.tordanor.vrs.dgs.biz.data.DSTSortInfoData;
import com.tordanor.vrs.dgs.biz.data.DSTSortInfoListData;
import com.tordanor.vrs.dgs.biz.data.DSTSortOrderColumn;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTData;
import com.tordanor.vrs.dgs.biz.data.DefineFieldsRSTListData;
import com.tordanor.vrs.dgs.biz.data.OutputFieldData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;

import java.io.IOException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.CDATA;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * The DGS processor class obtains the data for a data source template and builds the data source instance.
 *
 * Source types: 2 = snapshot, 3 = persistent, 4 = combined.
 */
public class DGSProcessor {
	
	/**
	 * Shared logger; most timing and trace output is only written when debug is enabled.
	 */
	private static Log LOG = LogFactory.getLog(DGSProcessor.class);

	/**
	 * Holds the user id of the most recent getData call. getRefEntityValue reads the per-thread
	 * copy in threadUserId rather than taking a parameter, so getData must assign it before any
	 * sort that uses reference-entity ordering.
	 */
	private static int iUserId = 0;

	/**
	 * The user id of the getData call running on the current thread.
	 */
	private static final ThreadLocal<Integer> threadUserId = new ThreadLocal<Integer>() {
		protected Integer initialValue() {
			return Integer.valueOf(0);
		}
	};

	
	/**
	 * Returns the processed instance for the template in _dstInputLD. An error while loading the
	 * instance returns a bare instance carrying one warning instead of throwing. Other failures
	 * are rethrown unchanged if non-fatal and wrapped as VermilionFatalException otherwise.
	 */
	public static DSInstanceListData getData (int tid, Connection conn, ViewDataInputListData _dstInputLD) throws VermilionNonFatalException,
	                                                                                                              VermilionFatalException {
		boolean isDebugEnabled = LOG.isDebugEnabled();
		java.util.Date start = null;
		if (isDebugEnabled) {
			start = new java.util.Date();
			
			LOG.debug("  &&&&&&& ------------------- &&&&&& ");
			LOG.debug("  &&&&&&& Start of: "+RuntimeInfoUtils.getMethodName());
		}
		
		// initialize variables
		DSTProcessor  dstProcessor = null;
		
		// When true, type 3 instances skip filterDataRows and all types skip the sorting step
		// below.
		boolean maintainData = _dstInputLD.getMaintainData();
		// When true, entity fields keep their stored form: type 3 and type 4 data keep row ids,
		// and type 2 key text is replaced by row ids.
		boolean useRawEntityFieldValues = _dstInputLD.getUseRawEntityFieldValues();

		DSInstanceListData dsInstanceLD = null;
		DSInstanceListData outputInstanceLD = null;

		DataSourceParser xmlParser = new DataSourceParser();
		XMLStringGenerator genXML = new XMLStringGenerator();

		// Stays true unless insNewEntityValues reports an invalid value; it is only checked on the
		// early return for a type 3 instance with no XML.
		boolean bEntityValuesExist = true;
		
		String sDstDefnName = null;

		// remember the requesting user for the reference entity lookups
		iUserId = _dstInputLD.getUserId();
		threadUserId.set(Integer.valueOf(_dstInputLD.getUserId()));

		// Every step from building the processor to saving the instance runs in this try, so
		// failures reach the catch blocks at the end.
		try {
			// instantiate dstProcessor
			dstProcessor = new DSTProcessor(tid, conn, _dstInputLD);
			
			// set all the definition data in DSTProcessor
			dstProcessor.setDSTDefn();
			
			// Read now because the instance loaded below does not carry the language and has it
			// copied onto it.
			String sDstLanguage = dstProcessor.getDSTDefnListData().getLanguage();
			
			// obtain the source type
			int iDstType = _dstInputLD.getSourceType();
			
			// get the dst defn name for logging
			sDstDefnName = dstProcessor.getDSTDefnListData().getDSTName();
			
			// instantiate entities data that is to be used for obtaining custom entities
			dstProcessor.setEntitiesForInput();

			// get entities associated with the definition
			ViewCompListData entityLD = dstProcessor.getDSTDefnListData().getEntityLD();

			// change the entities to be only the valid records if the invalid one are choosen
			HashMap hmpValidEntities = dstProcessor.massageInputEntities(entityLD);
			
			// use only the valid entities as the selected entities of the DGS input
			_dstInputLD.setSelEntities(hmpValidEntities);
			
			// add new entity values
			bEntityValuesExist = dstProcessor.insNewEntityValues();
			
			// obtain the preview report id and component id
			int iPrevRepId = dstProcessor.getDSTDefnListData().getPreviewReportId();
			// The preview ids come from the definition and are stamped onto the loaded instance,
			// which later copies them to the output.
			int iPrevCompId = dstProcessor.getDSTDefnListData().getPreviewComponentId();
			
			// get Data Source Instance List data
			try {
				// Loads the stored instance; the source type and preview ids from the definition
				// are set on it because later branches test getDSTType() on this object.
				dsInstanceLD = dstProcessor.getDSInstanceLD(tid);
				dsInstanceLD.setDSTType(iDstType);
				dsInstanceLD.setDSTLanguage(sDstLanguage);
				dsInstanceLD.setPreviewComponentID(iPrevCompId);
				dsInstanceLD.setPreviewReportID(iPrevRepId);
				
				LOG.debug("getData() dsInstanceLD.getCautionMessageCount()="+dsInstanceLD.getCautionMessageCount());
			} catch (VermilionNonFatalException vnfe) {

				// add warning message if error occurs initialising the datasource and return the bare minimum Data Source Instance List data
				dsInstanceLD = new DSInstanceListData();
				// The datasource name is included so the caller can tell which source failed; the
				// processing below is skipped entirely.
				WarningMessage warning = new WarningMessage("Error has occurred initialising the datasource (Datasource = "+sDstDefnName+"). ERROR: "+vnfe.getMessage());

				// This one error code is copied onto the warning so callers can react to it. Other
				// non-fatal codes produce a warning with no code.
				if (vnfe.getErrorCode() == 17013) {
					warning.setMessageCode(17013);
				}

				dsInstanceLD.addWarningMessage(warning);
				LOG.debug("  &&&&&&& End of: "+RuntimeInfoUtils.getMethodName());
				// Early return: the caller gets only the warning, with no data rows or metadata.
				return dsInstanceLD;

			} catch (Exception e) {

				// add warning message if error occurs initialising the datasource and return the bare minimum Data Source Instance List data
				dsInstanceLD = new DSInstanceListData();
				// Any other exception while loading is also turned into a warning rather than
				// thrown, and toString() is used so the exception class appears in the text.
				WarningMessage warning = new WarningMessage("A problem was encountered while initialising the datasource (Datasource = "+sDstDefnName+"). ERROR: "+e.toString());
				dsInstanceLD.addWarningMessage(warning);
				LOG.debug("  &&&&&&& End of: "+RuntimeInfoUtils.getMethodName());
				return dsInstanceLD;
			}
			
			
			// A type 3 instance with no stored XML has nothing to parse. It is returned as loaded,
			// plus a warning if insNewEntityValues rejected a value.
			if (dsInstanceLD.getXML() == null && dsInstanceLD.getDSTType() == 3) {

				// add warning if invalid entities are discovered.
				if (!bEntityValuesExist) {
					WarningMessage warning = new WarningMessage("An invalid entity value was entered.");
					dsInstanceLD.addWarningMessage(warning);
				}

				if (isDebugEnabled) {
					LOG.debug("  &&&&&&& End of: "+RuntimeInfoUtils.getMethodName());
				}
				return dsInstanceLD;

			} else if((dsInstanceLD.getXML() == null || dsInstanceLD.getXML().trim().equals(""))  && dsInstanceLD.getDSTType() == 2){
				// A type 2 instance with null or blank XML is returned as loaded, with no warning.
				if (isDebugEnabled) {
					LOG.debug("  &&&&&&& End of: "+RuntimeInfoUtils.getMethodName());
				}
				return dsInstanceLD;
			}

			// Captured now because dsInstanceLD is cleared near the end; the ids are set on the
			// output just before it is returned.
			ArrayList ulDSIInstIds = dsInstanceLD.getUnderlyingDSInstanceIds();
			
			// Type 3: entity row ids in the stored XML become readable key values before the XML
			// is parsed into rows.
			if (iDstType == 3) {			
				if (isDebugEnabled) LOG.debug("XML from DB " + dsInstanceLD.getXML());
				
				LOG.debug("DGSProcessor  - parseDataSource start");
				
				// replace the entity row ids with their key values
				if (!useRawEntityFieldValues && dsInstanceLD.entityFieldsExist()) {
					// This rewrites dsInstanceLD's XML in place, so the parse below sees the
					// translated values.
					populateEntityFieldValues(tid, _dstInputLD.getUserId(), iDstType, dsInstanceLD);
				}
				
				// The output is a new object built from the XML, so metadata from dsInstanceLD is
				// copied onto it further down.
				outputInstanceLD = xmlParser.parseDataSource(dsInstanceLD.getXML());
				
				LOG.debug("DGSProcessor  - parseDataSource end ");
	
			} else if (iDstType == 2) {
				
				// Type 2: the XML holds entity key text, which is checked against the entity
				// tables and may be swapped for row ids.
				if (isDebugEnabled) LOG.debug("XML from DB " + dsInstanceLD.getXML());
				
				LOG.debug("DGSProcessor  - parseDataSource start");
				
				// look up the entity rows for the key values in the XML
				ArrayList<WarningMessage> warnings = new ArrayList<WarningMessage>();
				if (dsInstanceLD.entityFieldsExist()) {
					// Returns one warning per key that could not be resolved; such fields are
					// blanked in the XML before parsing.
					warnings = populateEntityFieldRowIds(tid, _dstInputLD.getUserId(), dsInstanceLD, useRawEntityFieldValues);
				}
				
				outputInstanceLD = xmlParser.parseDataSource(dsInstanceLD.getXML());
				
				// add any warning messages into the output
				if (warnings.size() > 0) {
					// The warnings list is only set when non-empty, so an output with no problems
					// keeps whatever the parser set.
					outputInstanceLD.setWarningMessages(warnings);
				}
				
				LOG.debug("DGSProcessor  - parseDataSource end ");
	
			} else {
				// Type 4: with filter XML present the master XML is parsed and filtered. Without
				// it, the rows already on the instance are used directly.
				if (dsInstanceLD.getXML() != null) {
					
					if (isDebugEnabled) {
						LOG.debug("Master " + dsInstanceLD.getMasterXML());
						LOG.debug("Filter " + dsInstanceLD.getXML());
					}
					
					// replace the entity row ids with their key values
					if (!useRawEntityFieldValues && dsInstanceLD.entityFieldsExist()) {
						// Translates both the filter XML and, for type 4, the master XML so the
						// two stay consistent when parsed together.
						populateEntityFieldValues(tid, _dstInputLD.getUserId(), iDstType, dsInstanceLD);
					}
					
					// Parses the master rows and the filter together; rows the filter excludes are
					// removed on the next line.
					outputInstanceLD = xmlParser.parseFilterDS(dsInstanceLD.getMasterXML(), dsInstanceLD.getXML());
					
					// remove the rows excluded by the filter
					outputInstanceLD.removeRowsExcludedByFilter();
					
					// set the XML in the outputInstanceLD after filtration operation
					outputInstanceLD.setXML(genXML.generator(outputInstanceLD));
				} else {
					// No filter XML: a fresh output takes the instance's row map, and entity ids
					// are translated directly on the row objects instead of in XML.
					outputInstanceLD = new DSInstanceListData();
					
					// populate entity field values if necessary
					if (!useRawEntityFieldValues && dsInstanceLD.entityFieldsExist()) {
						// This changes the OutputFieldData objects in dsInstanceLD's row map, and
						// the output shares that same map.
						populateEntityFieldValuesInFilterData(tid, _dstInputLD.getUserId(), dsInstanceLD);
					}
					// The output shares this map instead of copying it, so the row removal below
					// also affects the map held by dsInstanceLD.
					outputInstanceLD.setDataRowValues(dsInstanceLD.getDataRowValues());
					
					// remove the rows excluded by the filter
					outputInstanceLD.removeRowsExcludedByFilter();
					
					outputInstanceLD.setXML(genXML.generator(outputInstanceLD));
				}

				// The type 4 output is a new object, so master ids, messages, rendering
				// instructions and status are copied from the loaded instance here.
				outputInstanceLD.setMasterInstanceID(dsInstanceLD.getMasterInstanceID());
				outputInstanceLD.setMasterDSTID(dsInstanceLD.getMasterDSTID());
				outputInstanceLD.setMasterXML(dsInstanceLD.getMasterXML());
				// This replaces any messages on the output with those loaded with the instance.
				outputInstanceLD.setWarningMessages(dsInstanceLD.getWarningMessages());
				outputInstanceLD.setCautionMessages(dsInstanceLD.getCautionMessages());
				LOG.debug("DGSProcessor caution message count "+ dsInstanceLD.getCautionMessageCount());
				outputInstanceLD.setRenderingInstructions(dsInstanceLD.getRenderingInstructions());
				outputInstanceLD.setOutputStatus(dsInstanceLD.getOutputStatus());
				outputInstanceLD.setReasonCode(dsInstanceLD.getReasonCode());

				if (isDebugEnabled) LOG.debug("MasterXML: " + outputInstanceLD.getMasterXML());
			}
			
			// The remaining metadata is copied for every source type, because every branch above
			// produced a new output object.
			outputInstanceLD.setViewDataInputListData(_dstInputLD);
			outputInstanceLD.setDSTLanguage(dsInstanceLD.getDSTLanguage());
			outputInstanceLD.setDSInstanceID(dsInstanceLD.getDSInstanceID());
			outputInstanceLD.setDSTType(dsInstanceLD.getDSTType());
			outputInstanceLD.setSnapshotDate(dsInstanceLD.getSnapshotDate());
			outputInstanceLD.setEditDate(dsInstanceLD.getEditDate());
			outputInstanceLD.setDtUptDt(dsInstanceLD.getDtUptDt());
			outputInstanceLD.setSnapshotFlag(dsInstanceLD.getSnapshotFlag());
			outputInstanceLD.setDSTID(dsInstanceLD.getDSTID());
			outputInstanceLD.setRstFieldsLD(dsInstanceLD.getRstFieldsLD());
			
			outputInstanceLD.setSnapshotBehaviour(dsInstanceLD.getSnapshotBehaviour());
			outputInstanceLD.setPreviewComponentID(dsInstanceLD.getPreviewComponentID());
			outputInstanceLD.setPreviewReportID(dsInstanceLD.getPreviewReportID());
			outputInstanceLD.setPreviewInstanceID(dsInstanceLD.getPreviewInstanceID());
			outputInstanceLD.setNotes(dsInstanceLD.getNotes());
			// Data Checksum
			outputInstanceLD.setDataChecksum(dsInstanceLD.getDataChecksum());

			// add the additional entities for persistent datasources
			if (dsInstanceLD.getDSTType() == 3) {
				// Additional entities are only carried over for type 3 sources.
				outputInstanceLD.setAddnlEntities(dsInstanceLD.getAddnlEntities());
			}
			
			// Rows are filtered for type 3 when data is not being maintained, and for type 2 when
			// the snapshot flag is 0. For example, type 2 with flag 1, or type 4, skips filtering.
			if ((outputInstanceLD.getDSTType() == 3 && !maintainData) ||
					(outputInstanceLD.getDSTType() == 2 && outputInstanceLD.getSnapshotFlag()==0)) {
				
				outputInstanceLD = dstProcessor.filterDataRows (outputInstanceLD);
			}
			
			// Copied after filtering because filterDataRows returns the object that is used from
			// here on.
			outputInstanceLD.setUserId(dsInstanceLD.getUserId());
			outputInstanceLD.setLockCount(dsInstanceLD.getLockCount());
			
			// validate Data Source Instance List data
			outputInstanceLD.validateData();
			
			// get SQL from DSInstanceListData
			outputInstanceLD.setSqlUsed(dsInstanceLD.getSqlUsed());
			
			// get sort information
			DSTSortInfoListData dstSortInfoLD = dstProcessor.getDSTDefnListData().getDstSortInfoLD();
			
			// submit for sorting if sorting information is present in the dstDefinition
			if(!maintainData && dstSortInfoLD.getSize()>0) {
				
				// take the field definitions from the data instance
				DefineFieldsRSTListData rstLD = dsInstanceLD.getRstFieldsLD();

				// obtain the data structure
				HashMap hmpDataRows = outputInstanceLD.getDataRowValues();
				
				// obtain the keys and values from hashmap
				Object[] keys   = hmpDataRows.keySet().toArray();
				// Both arrays come from the same unmodified map, so index i in each refers to the
				// same entry. buildSortedDataRows relies on this pairing to find each original
				// row's key.
				Object[] values = hmpDataRows.values().toArray();
				
				// put object array into an arraylist
				ArrayList alHmpKeys   = new ArrayList(Arrays.asList(keys));
				// Wrapped in ArrayLists because the sort helpers index into them by position.
				ArrayList alHmpValues = new ArrayList(Arrays.asList(values));
				
				// get the field info for sorting
				fillDataValues(alHmpValues, rstLD);
				
				// calling sortvalueslist for sorting values
				ArrayList alHmpSortedValues = sortValuesList(tid, alHmpValues, dstSortInfoLD);
				
				// build the datarows again
				HashMap hmpSortedDataRows = buildSortedDataRows (alHmpSortedValues, alHmpValues, alHmpKeys);
				
				//set the sorted datarows in main arraylist
				outputInstanceLD.setDataRowValues(hmpSortedDataRows);

			}
			
			// regenerate the XML for the filtered data; a changed persistent instance is saved
			if (outputInstanceLD.getDSTType() == 4) {
				
				// Type 4 only regenerates the XML; combined instances are never saved here.
				outputInstanceLD.setXML(genXML.generator(outputInstanceLD));
				
			} else {
				
				// The XML is rebuilt from the filtered and sorted rows for types 2 and 3.
				outputInstanceLD.setXML(genXML.generator(outputInstanceLD));
								
				// Only a type 3 instance whose data changed is saved, and the regenerated XML
				// above is what gets persisted.
				if (outputInstanceLD.hasInstanceChanged() && outputInstanceLD.getDSTType() == 3) {
					
					// save instance with the new set of data - only if the type is persistent
					 dstProcessor.saveInstance(outputInstanceLD);
				}
			}

			// set the underlying Ids to the outputLD
			outputInstanceLD.setUnderlyingDSInstanceIds(ulDSIInstIds);
			
			// set pointers to null so that GC can collect
			xmlParser = null;
			dsInstanceLD = null;

			// CATCHES //////////////////////////////
		} catch (VermilionNonFatalException vnfe) {

			// Rethrown as is so the general Exception catch below does not wrap it as fatal.
			throw vnfe;
		} catch (JDOMException e) {

			LOG.info("JDOMException. " + e.getMessage());
			// XML parse failures are reported as fatal with code 15102, and IO failures below with
			// 15103.
			throw new VermilionFatalException("JDOMException in DGSProcessor.getData() ERROR: " + e.getMessage(),15102,e);
		} catch (IOException e) {

			LOG.info("IOException. " + e.getMessage());
			throw new VermilionFatalException("IOException in DGSProcessor.getData() ERROR: " + e.getMessage(),15103,e);
		} catch (Exception e) {
			e.printStackTrace();

			LOG.info("[getData] Unhandled Exception. ERROR: " + e.toString());
			// Anything else becomes fatal with code 0, keeping the original as the cause.
			throw new VermilionFatalException("Exception in DGSProcessor.getData() ERROR: " + e.getMessage(),0,e);
		}
		
		if (isDebugEnabled) {
			
			java.util.Date end = new java.util.Date();
			
			// Whole seconds are found by integer division, so 2500 ms is logged as 2s (2500ms).
			long differenceMillis  = end.getTime() - start.getTime();
			long differenceSecs    = differenceMillis/1000l;
			
			LOG.debug("  &&&&&&& TimeTaken in "+RuntimeInfoUtils.getMethodName()+": "+differenceSecs+"s ("+differenceMillis+"ms)");
			LOG.debug("  &&&&&&& End of: "+RuntimeInfoUtils.getMethodName());
			LOG.debug("  &&&&&&& ------------------- &&&&&& ");
		}
		// This runs whether or not debug is enabled, but Log.debug discards it when debug is off.
		LOG.debug("getData - end " + outputInstanceLD);
		return outputInstanceLD;
	}
	
	
	/**
	 * Replaces entity row ids with key text in the instance's XML and, for type 4, also in a
	 * non-empty master XML, using the same field metadata.
	 */
	private static void populateEntityFieldValues(int tid, int userId, int dstType, DSInstanceListData outputInstanceLD) throws JDOMException, IOException, VermilionFatalException {
		
		// Returns a new string only if some field changed, so an XML with no entity fields is left
		// as it was.
		outputInstanceLD.setXML(populateEntityFieldValues(tid, userId, outputInstanceLD.getMetaData(), outputInstanceLD.getXML()));
		
		// check also the master xml for combined DS
		if (dstType == 4) {
			// Null or empty master XML is skipped, so it is never handed to the parser.
			if (outputInstanceLD.getMasterXML() != null && outputInstanceLD.getMasterXML().length() > 0) { 
				outputInstanceLD.setMasterXML(populateEntityFieldValues(tid, userId, outputInstanceLD.getMetaData(), outputInstanceLD.getMasterXML()));
			}
		}
	}
	
	
	/**
	 * Same translation as the XML version, but applied to the OutputFieldData objects in the row
	 * map. Master rows are skipped, and every visited field is overwritten.
	 */
	private static void populateEntityFieldValuesInFilterData(int tid, int userId, DSInstanceListData outputInstanceLD) throws JDOMException, IOException, VermilionFatalException {
		
		for (DefineFieldsRSTData fieldData : outputInstanceLD.getMetaData().getAllRows()) {
		
			// Fields with an entity id of 0 or less are not entity references and are left alone.
			if (fieldData.getEntityId() > 0) {
				
				// found entity field to process
				int fieldId = fieldData.getRSTFieldID();
				
					// This is the instance's live map, so the values are changed in place.
					HashMap<DSRowProperty, ViewCompListData> rowValues = outputInstanceLD.getDataRowValues();
					
					for (DSRowProperty rowProperties : rowValues.keySet()) {
						
						// skip the master rows
						if(rowProperties.checkMaster()) continue;
						
						// Master rows were skipped above, so only filter rows reach this point.
						ViewCompListData fieldValues = rowValues.get(rowProperties);
						
						String entityValue = "";
						
						// A row without this field returns null and is left unchanged.
						OutputFieldData fieldValue = (OutputFieldData) fieldValues.getComponent(fieldId);
						
						if (fieldValue != null) {							
							
							// A non-numeric value gives 0. Because the assignment below runs
							// regardless, such a field ends up as an empty string, and so does one
							// whose row was not found.
							int entityRowId = VRMUtility.convertToInt(fieldValue.getValue(), 0);
							
							// found the entity field value - look up the matching entity value
							if (entityRowId > 0) {
								
								boolean entityValueFound = false;
								try {
									EntityFieldQueryData entityRowComp = new EntityFieldQueryData();
									entityRowComp.setCompId(fieldData.getEntityId());
									entityRowComp.setEntityRowId(entityRowId);
									entityRowComp.setUserId(userId);
									entityRowComp.setGeneralFlag(true);
									
									EntityDataListData entityRowDataLD = CoreBD.getFieldValues(tid, entityRowComp);
									
									if (entityRowDataLD != null) {
										// The query asks for one row id, so the result is looked
										// up again by that id.
										EntityRowData rowData = entityRowDataLD.getFieldValues().getEntityRow(entityRowId);
										
										if (rowData != null) {
											// If the entity's key and description fields differ,
											// the description is appended. For example, key 100
											// with description Sales gives "100 - Sales".
											entityValue = rowData.getKeyFieldData().getFormattedValue();
											if (!entityRowDataLD.getFieldMetaData().IsKeyFldEqDescFld()) {
												entityValue += " - " + rowData.getDescFieldData().getFormattedValue();
											}
											entityValueFound = true;
										}
									}
									
									// A missing row is only logged; the field still gets the empty
									// value.
									if (!entityValueFound) {
										LOG.warn("populateEntityFieldValues(): unable to find entity key value for entity id ["+fieldData.getEntityId()+"], row id ["+entityRowId+"]");
									}
									
								} catch (Exception e) {
									// Lookup exceptions are logged and swallowed, so one bad row
									// never stops the other fields; the stored row id is kept.
									entityValue = fieldValue.getValue();
									LOG.warn("populateEntityFieldValues(): exception finding entity key value for entity id ["+fieldData.getEntityId()+"], row id ["+entityRowId+"]: "+e.getMessage(),e);										
								}							
								
							}
							
							// The value is set on every non-null field, so one whose row was not
							// found becomes blank.
							fieldValue.setValue(entityValue);
						}	
				}
			}
		}		
	}
	
	
	/**
	 * Parses the XML string, replaces each entity field's row id with its key text, and returns
	 * the new XML. The input string itself is returned when nothing was replaced.
	 */
	private static String populateEntityFieldValues(int tid, int userId, 
			                                        DefineFieldsRSTListData fieldMetaData, String dataXMLString) throws JDOMException, IOException, VermilionFatalException {
		
		// The parser is created per call for this tid and is also used to write the changed
		// document back out.
		SchemaParser parser = new SchemaParser( tid);
		String populatedString = dataXMLString;
		Document dataXML = null;
		
		// A malformed string throws JDOMException, which reaches getData's fatal handler.
		dataXML = parser.getXmlDocument(dataXMLString);
		
		boolean docChanged = false;
		
		for (DefineFieldsRSTData fieldData : fieldMetaData.getAllRows()) {
		
			if (fieldData.getEntityId() > 0) {
				
				// found entity field to process - create xpath to see if field exists in data xml at all
				int fieldId = fieldData.getRSTFieldID();

				// Matches every Fd element with this id under any Rw element. For example, field
				// 12 gives //Rw/Fd[@id="12"].
				XPath fieldPath = XPath.newInstance("//Rw/Fd[@id=\""+fieldId+"\"]");
				List<Element> fieldElements = fieldPath.selectNodes(dataXML);
				
				for (Element fieldElement : fieldElements) {
					
					// Empty or whitespace-only elements are skipped and keep their content.
					String fieldText = fieldElement.getText().trim();
					
					if (fieldText.length() > 0) {

						String entityValue = "";
						int entityRowId = VRMUtility.convertToInt(fieldElement.getText(), 0);
						
						// found the entity field value - look up the matching entity value
						if (entityRowId > 0) {
							
							boolean entityValueFound = false;
							try {
								EntityFieldQueryData entityRowComp = new EntityFieldQueryData();
								entityRowComp.setCompId(fieldData.getEntityId());
								entityRowComp.setEntityRowId(entityRowId);
								entityRowComp.setUserId(userId);
								entityRowComp.setGeneralFlag(true);
								
								EntityDataListData entityRowDataLD = CoreBD.getFieldValues(tid, entityRowComp);
								
								if (entityRowDataLD != null) {
									EntityRowData rowData = entityRowDataLD.getFieldValues().getEntityRow(entityRowId);
									
									if (rowData != null) {
										entityValue = rowData.getKeyFieldData().getFormattedValue();
										if (!entityRowDataLD.getFieldMetaData().IsKeyFldEqDescFld()) {
											entityValue += " - "+rowData.getDescFieldData().getFormattedValue();
										}
										entityValueFound = true;
									}
								}
								
								if (!entityValueFound) {
									LOG.warn("populateEntityFieldValues(): unable to find entity key value for entity id ["+fieldData.getEntityId()+"], row id ["+entityRowId+"]");
								}
								
							} catch (Exception e) {
								// keep the stored row id when the lookup itself fails
								entityValue = fieldText;
								LOG.warn("populateEntityFieldValues(): exception finding entity key value for entity id ["+fieldData.getEntityId()+"], row id ["+entityRowId+"]: "+e.getMessage(),e);										
							}							
							
						} else {
							// the field text is not a valid row id - log it and use an empty value
							LOG.warn("populateEntityFieldValues(): unable to find entity key value for entity id ["+fieldData.getEntityId()+"], row id ["+fieldText+"]");										
						}
						
						// replace entity row id with key value in xml
						if (!entityValue.equals(fieldText)) {
							fieldElement.removeContent();
							fieldElement.addContent( new CDATA(entityValue));
							docChanged = true;
						}
					}
				}
			}
		}
		
		// The document is only serialized again when something changed, which saves the cost for
		// XML without entity ids.
		if (docChanged) {
			populatedString = parser.docToString(dataXML);
		}
		
		return populatedString;
	}
	
	
	/**
	 * For each entity field in the type 2 XML, looks up the entity row for its key text. Keys that
	 * cannot be resolved are blanked and a warning is recorded. When raw values are requested,
	 * resolved keys are replaced by their row ids.
	 */
	private static ArrayList<WarningMessage> populateEntityFieldRowIds(int tid, int userId, DSInstanceListData outputInstanceLD, boolean useRawEntityFieldValues) throws VermilionFatalException, JDOMException, IOException, VermilionNonFatalException {
		
		ArrayList<WarningMessage>warnings = new ArrayList<WarningMessage>();
		
		DefineFieldsRSTListData fieldMetaData = outputInstanceLD.getMetaData();
		
		SchemaParser parser = new SchemaParser(tid);
		// The instance XML must be non-null here; getData only calls this after its null and blank
		// checks.
		Document dataXML = parser.getXmlDocument(outputInstanceLD.getXML());
		
		boolean docChanged = false;
		
		for (DefineFieldsRSTData fieldData : fieldMetaData.getAllRows()) {
		
			if (fieldData.getEntityId() > 0) {
				
				// found entity field to process
				int fieldId = fieldData.getRSTFieldID();
				
				// create xpath to see if field exists in data xml at all
				XPath fieldPath = XPath.newInstance("//Rw/Fd[@id=\""+fieldId+"\"]");
				List<Element> fieldElements = fieldPath.selectNodes(dataXML);
				
				for (Element fieldElement : fieldElements) {
					
					// The trimmed text is the key passed to the lookup; blank elements are
					// skipped.
					String entityKey = fieldElement.getText().trim();
					
					if (entityKey.length() > 0) {
						
						// look up the entity row for the key value
						ViewCompData entityInfo = new ViewCompData();
						// The lookup uses the entity's component id together with the key text as
						// the component code.
						entityInfo.setCompId(fieldData.getEntityId());
						entityInfo.setCompCode(entityKey);
						
						int entityRowId = 0; 
						try {
							// The component id of the returned row is taken as the entity row id.
							ViewCompData entityRow = CoreBD.getEntityRowForKey(tid, entityInfo);
							entityRowId = entityRow.getCompId();
							
						} catch (VermilionNonFatalException e) {
							// the key lookup failed - clear the value in the output
							fieldElement.removeContent();
							// When the lookup fails, the element is blanked here and the block below
							// is skipped, so only one warning is recorded.
							fieldElement.addContent( new CDATA(""));
							docChanged = true;
							warnings.add(new WarningMessage("Error finding entity row for entity ["+fieldData.getEntityCode()+"], key value ["+entityKey+"]: "+e.getMessage()));
							LOG.warn("populateEntityFieldRowIds(): exception finding entity row for entity id ["+fieldData.getEntityId()+"], key value ["+entityKey+"]: "+e.getMessage(),e);										
							continue;
						}
						
						// A resolved key is only replaced when raw values are requested; otherwise
						// the key text stays and this check serves as validation.
						if (entityRowId > 0) {
							
							if (useRawEntityFieldValues) {
								// set the row id into place
								fieldElement.removeContent();
								fieldElement.addContent( new CDATA(Integer.toString(entityRowId)));
								docChanged = true;
							}
							
						} else {
							// A lookup result of 0 or less means no row: the element is cleared
							// and a warning is added for the caller.
							fieldElement.removeContent();
							fieldElement.addContent( new CDATA(""));
							docChanged = true;
							warnings.add(new WarningMessage("Unable to find entity row for entity ["+fieldData.getEntityCode()+"], key value ["+entityKey+"]"));
							LOG.warn("populateEntityFieldRowIds(): unable to find entity row for entity id ["+fieldData.getEntityId()+"], key value ["+entityKey+"]");
						}						
					}
				}
			}
		}
		
		// The XML on the instance is only replaced when an element changed.
		if (docChanged) {
			outputInstanceLD.setXML(parser.docToString(dataXML));
		}
		
		// Warnings are returned, not stored; getData attaches them to the parsed output.
		return warnings;
	}
	
	
	/**
	 * fill field info by field id
	 */
	private static void fillDataValues(ArrayList _alHmpValues, DefineFieldsRSTListData _rstLD) {
		
	    // Sets each field's name and data type from its definition before sorting, because
	    // sortValuesList matches order columns by name and reads the types.
	    int iRowSize = _alHmpValues.size();
	    int rstFldId = 0;
	    DefineFieldsRSTData fldInfo = null;
	    ViewCompListData rowValuesLD = null;
	    OutputFieldData fldData = null;

	    for (int i=0; i<iRowSize; i++) {
	    	
 	       // Each entry is one row, as a list of OutputFieldData.
 	       rowValuesLD = (ViewCompListData) _alHmpValues.get(i);
	       int jFldSize = rowValuesLD.getSize();
	       	       
 	       for (int j=0; j<jFldSize; j++) {
	    	   
	    	    fldData = (OutputFieldData) rowValuesLD.getCompAt(j);
	            // The field's component id is its definition id in _rstLD.
	            rstFldId = fldData.getCompId();
	            
                // get the field definition from the defined list
	            fldInfo = _rstLD.getFieldById(rstFldId);
	            
	            if (fldInfo != null) {
	                String sColName = fldInfo.getPreferredName();
	                // A preferred name that is null or the literal text "null" falls back to the
	                // column name.
	                if (sColName==null || sColName.equals("null")) {
	                    sColName = fldInfo.getColumnName();
	                }
                    // Fields with no definition keep whatever name and type they already had.
                    fldData.setCompName(sColName);
	                fldData.setStrDataType(fldInfo.getFieldDatatype());
	            }
	       }
	    }
	}

	/**
	 * fill field name by comparing inputvalues
	 */
	private static void fillDataValues(ArrayList _alHmpValues, ArrayList _alHmpKeys,
	                                   ArrayList _alInputHmpValues, ArrayList _alInputHmpKeys) {
		
         // Copies field names and types from input rows onto rows with the same sequence number,
         // matching fields by position within the row.
         int aSize = _alHmpValues.size();
	     int bSize = _alInputHmpValues.size();

	     int fldSize = 0;
	     boolean bFound = false;

	     ViewCompListData vcldA = null;
	     ViewCompListData vcldB = null;

	     OutputFieldData ofdA = null;
	     OutputFieldData ofdB = null;

	     DSRowProperty rpA = null;
	     DSRowProperty rpB = null;

	     for (int a=0; a<aSize; a++) {
	    	 
 	         bFound = false;
	         rpA = (DSRowProperty) _alHmpKeys.get(a);
	         vcldA = (ViewCompListData) _alHmpValues.get(a);
	         fldSize = vcldA.getSize();
	         vcldB = null;

	         int b=0;
	         while (b<bSize) {
	        	  
	        	rpB = (DSRowProperty) _alInputHmpKeys.get(b);
	        	  
	        	 // Input rows are searched one at a time until one has a matching sequence number.
	        	 if (rpA.getSeqNum()!=rpB.getSeqNum()) {
	        		 
	           	    b++;
	              	continue;
	              	 
	        	 } else {
		        	  
	                vcldB = (ViewCompListData) _alInputHmpValues.get(b);

 	                // Fields are paired by index, so both rows must hold their fields in the same
 	                // order, and the input row needs at least fldSize fields.
 	                for (int x=0; x<fldSize; x++) {
		        	    ofdA = (OutputFieldData) vcldA.getCompAt(x);
	                    ofdB = (OutputFieldData) vcldB.getCompAt(x);
	                    ofdA.setCompName(ofdB.getCompName());
	                    ofdA.setStrDataType(ofdB.getStrDataType());
	                }
	                // Only the first input row with a matching sequence number is used.
	                break;
 	         	 }
	          }
	      }
	}

	
	/**
	 * Turns each row into a DSTSortDataRecord, builds order columns from the sort levels, and
	 * returns the records sorted by DSTSortRowComparator. For "R" levels, each record carries the
	 * referenced entity value.
	 */
	private static ArrayList sortValuesList(int tid, ArrayList _alHmpValues, DSTSortInfoListData _sortInfoLD) throws Exception {
		
	    DSTSortInfoData sortInfoData = null;
	    DSTSortDataRecord dataRow = null;
 	    DSTSortDataColumn dataCol = null;
	    DSTSortOrderColumn mdOrderColumn = null;

	    ArrayList alOrderColumns = new ArrayList();
	    DSTSortData dataRowList = new DSTSortData();

	    // Sort levels are looked up by level number, starting from 1 up to the number of sort
	    // entries.
	    int iSize = _sortInfoLD.getSize();
 	    int iSortLevel = 0;

	    ArrayList alSortedData = null;
	    HashMap hmpRefColData = new HashMap();

	    // fill the values for the sorting criteria
	    for (int i=0; i<iSize; i++) {
	    	
	    	// A level with no entry adds no order column.
	    	sortInfoData = _sortInfoLD.getSortInfoDataByLevel(i+1);
 	        
	    	if (sortInfoData!=null) {		        
	            mdOrderColumn = new DSTSortOrderColumn();
	            mdOrderColumn.setColumnName(sortInfoData.getFieldName());
	            mdOrderColumn.setOrderDirection(sortInfoData.getOrderInstruction());
	            
	            // fill hashmap so that we can later fill the refentityvalue and refentitytype in the column
	            if (sortInfoData.getOrderInstruction().equalsIgnoreCase("R")) {		         	
		         	// Fields ordered with "R" are remembered with their reference entity field id
		         	// as a string, so the row loop below can fetch that entity's value.
		         	hmpRefColData.put(sortInfoData.getFieldName(), ""+ sortInfoData.getRefEntityFieldId());
	            }
	            // The sort level becomes the column's sequence in the comparator's ordering.
	            mdOrderColumn.setOrderSeq(sortInfoData.getSortLevel());
            
	            // add the mdorder column to the arraylist
                alOrderColumns.add(i, mdOrderColumn);
 
                mdOrderColumn = null;
            }
         }

	    // make the values for the sort object
	    boolean firstTime = true;
	    int kSize = _alHmpValues.size();
	    // Each record is given its row index k in the unsorted list.
	    for (int k=0; k<kSize; k++) {
	        dataRow = new DSTSortDataRecord(k);

	        ViewCompListData fldLD = (ViewCompListData) _alHmpValues.get(k);	        
	        int xSize = fldLD.getSize();

	        for (int x=0; x<xSize; x++) {
	            OutputFieldData fldData = (OutputFieldData) fldLD.getCompAt(x);
	            dataCol = new DSTSortDataColumn();
 	            // Column names and types are only taken from the first row, so every row must have
 	            // its fields in the same order.
 	            if (firstTime) {
		            dataRowList.addDataColumnName(fldData.getCompName());
		            dataRowList.addDataColumnType(fldData.getStrDataType());
	            }

	            // check if the data should be added the refentityvalue and type
	            if (hmpRefColData.containsKey(fldData.getCompName())) {
	            	String sEntFldId = (String) hmpRefColData.get(fldData.getCompName());
 	            	// The id was stored as a string above, so it is parsed back to an int here.
 	            	int iEntFldId = Integer.parseInt(sEntFldId);
	            	String sKeyVal = fldData.getValue();
	            	
                    EntityFieldData entFldData = getRefEntityValue(tid, iEntFldId, sKeyVal);

	            	if (entFldData!=null) {
	            		String sRefEntVal = entFldData.getValue();
	            		String sRefEntTyp = entFldData.getDataType();
	            		dataCol.setRefEntityValue(sRefEntVal);
	            		dataCol.setRefEntityType(sRefEntTyp);	            		
	            	} else {
	                    // With no reference value found, the column sorts on an empty string typed
	                    // as string.
	                    dataCol.setRefEntityValue("");
	                    dataCol.setRefEntityType("string");
	            	}
		            // The original value is kept on every column because buildSortedDataRows
		            // compares original values to find each sorted row's source.
		            dataCol.setOriginalValue(fldData.getValue());
		            dataCol.setFormattedValue(fldData.getValue());
	            } else {
		            dataCol.setOriginalValue(fldData.getValue());
		            dataCol.setFormattedValue(fldData.getValue());
 	            }
	            dataRow.addDataColumn(dataCol);
	            dataCol = null;
 	        }
	        firstTime = false;
	        dataRowList.addDataRecord(dataRow);
 	        dataRow = null;
        }

	    try {
	         // The comparator gets the whole record set for column names and types, and the order
	         // columns decide the ordering.
	         DSTSortRowComparator comparator = new DSTSortRowComparator(dataRowList);
             comparator.addOrderColumns(alOrderColumns);
             // A copy of the records is sorted; Collections.sort is stable, so rows that compare
             // equal keep their index order.
             alSortedData = new ArrayList(dataRowList.getDataRecords());
             Collections.sort(alSortedData, comparator);
	      } catch (Exception e) {
	    	 // Any failure is rethrown as a plain Exception with the message, which getData wraps
	    	 // as fatal with code 0.
	    	 throw new Exception("[sortValuesList] Problem using the DSTSortRowComparator. ERROR: "+e.toString());
	    }

        return alSortedData;
	}

	
	/**
	 * Looks up the entity field values matching _keyVal for field _entFldId and returns the last
	 * one found, or null if the lookup throws.
	 */
	private static EntityFieldData getRefEntityValue(int tid, int _entFldId, String _keyVal) {
		
	    String sRefEntVal = null;

        EntityFieldData entFldData = new EntityFieldData();
        // The query object is built here only to carry the field id, key value and user. Its
        // component id is set to -99.
        entFldData.setCompId(-99);
        entFldData.setRefEntityFldID(_entFldId);
        entFldData.setCompName("EntityFieldId_"+_entFldId);
        entFldData.setValue(_keyVal);
        // Uses the calling thread's user id set by getData, not a parameter.
        entFldData.setUserId(threadUserId.get().intValue());

        EntityFieldData efdOut = null;
        try {
	        ArrayList alEntFieldData = CoreBD.getFieldValuesByFieldId(tid, entFldData);
	        int iSize = alEntFieldData.size();
	        // More than one result is only logged; the loop below keeps the last one.
	        if (iSize>1) LOG.warn("[getRefEntityValue] number of field values returned is greater then one");

 	        // After the loop efdOut holds the last entry, or null if the list was empty.
 	        for (int i=0; i<iSize; i++) {
	        	efdOut = (EntityFieldData) alEntFieldData.get(i);
	        }
        } catch (Exception e) {
	        // Lookup errors are not logged; the null makes the caller use an empty string value.
	        return null;
        }
        return efdOut;
	}
	
	
	/** 
	 *  rebuild the row map in sorted order, reusing the unique row ids of the matching original rows
	 **/
	private static HashMap buildSortedDataRows(ArrayList _values, ArrayList _origValues, ArrayList _origKeys) {
 	   
		// Rebuilds the row map in sorted order by matching each sorted record's original values
		// against the original rows. Each match reuses that row's fields and unique row id under a
		// new 1-based position.
		HashMap hmpSortedRows = new HashMap();
 	    DSRowProperty dsRowProp = null;

        ArrayList alCols = null;
        ArrayList alSortRecs = null;
                    
        ArrayList fldLD = null;
            
        ViewCompListData origFldLD = null;
 	    
        // _values holds the sorted records; _origValues and _origKeys are the index-paired entries
        // of the original map.
        int iSortSize = _values.size();
        int jOrigSize = _origValues.size();
            
        ArrayList sortRows = new ArrayList();
        ArrayList sortCols = null;
            
        ArrayList origRows = new ArrayList();
        ArrayList origCols = null;
            
        // collect the original values of each sorted row
        for (int i=0; i<iSortSize; i++) {
 
        	// Only the original value of each column is kept, so rows are compared as they were
        	// before any reference or format change.
        	DSTSortDataRecord dstSortRec = (DSTSortDataRecord) _values.get(i);
                alCols = new ArrayList(dstSortRec.getDataColumns());
                    
 		    dstSortRec = null;
            int cSize = alCols.size();
            sortCols = new ArrayList();

            // obtain all the columns in a row
            for (int c=0; c<cSize; c++) {
            	DSTSortDataColumn col = (DSTSortDataColumn) alCols.get(c);
                // Column order matches the field order of the rows because sortValuesList built
                // the columns in that order.
                String sVal = col.getOriginalValue();
                    
                sortCols.add(c,sVal);
            }
            // Row i of sortRows is the ith row in sorted order.
            sortRows.add(i,sortCols);
                
            // make the arraylist null for garbage collection
            sortCols = null;
        }
 
        // collect the values of each original row
        for (int j=0; j<jOrigSize; j++) {
            // Each original row becomes a list of its raw field values, built the same way as the
            // sorted rows, so equals() can compare them.
            origFldLD = (ViewCompListData) _origValues.get(j);
            int cSize = origFldLD.getSize();
               
            origCols = new ArrayList();
                
            // obtain all the columns in a row
            for (int c=0; c<cSize; c++) {
                OutputFieldData col = (OutputFieldData) origFldLD.getCompAt(c);
	            // These are the same values that sortValuesList stored as original values, so an
	            // unchanged row gives an equal list.
	            String sVal = col.getValue();
	                
	            origCols.add(c, sVal);
 	        }
	        origRows.add(j, origCols);
	            
	        // make the arraylist null for garbage collection
 	        origCols = null;
	    }
        
        // all objects created should use the same uniqueRowId that was used in the original hashmap
        boolean bFoundRow = false;
        boolean[] usedOrig = new boolean[jOrigSize];
        
        // check for matches between sorted rows and original rows
        for (int i=0; i<iSortSize; i++) {
       	
        	// Each sorted row is matched to the first original row whose value list is equal. Rows
        	// with identical values each match a different original row.
        	ArrayList alSortCols = (ArrayList) sortRows.get(i);
        	bFoundRow = false;
           
        	for (int j=0; j<jOrigSize; j++) {  
        		
        		ArrayList alOrigCols = (ArrayList) origRows.get(j);
        		DSRowProperty origDSRowProperty = (DSRowProperty) _origKeys.get(j);
        		
           		if (!usedOrig[j] && alSortCols.equals(alOrigCols)) {
           			
                    origFldLD = (ViewCompListData) _origValues.get(j);

                    dsRowProp = new DSRowProperty();
                    // The sorted position, counted from 1, becomes both component id and sequence
                    // number. For example, the third sorted row gets 3.
                    dsRowProp.setCompId(i+1);
                    dsRowProp.setSeqNum(i+1);                        
                    // The unique row id is carried over so later code can still identify the
                    // original row.
                    dsRowProp.setUniqueRowId(origDSRowProperty.getUniqueRowId());
                    // The map is a HashMap, so sorted order is carried by the sequence numbers,
                    // not by iteration order.
                    hmpSortedRows.put(dsRowProp, origFldLD);

                    bFoundRow = true;
                    usedOrig[j] = true;
                    
                    // null the rowproperties for garbagecollection
                    dsRowProp = null;
                    break;
           		}
            } //end of checking against original
              
              // A sorted row with no matching original adds no entry to the result.
              if (!bFoundRow){
            	  int xDummy = -1;
            	  
              } // end if no row found in SortRows that equals a row in origRows 
           
           } // end of looping through sorted rows
              
       // Contains at most one entry for each sorted row.
       return hmpSortedRows;
   }
	
	
	/**
	 * Loads and parses the instance the same way getData does, but without entity translation, row
	 * filtering, sorting or saving. Only JDOM and IO failures are wrapped here; Vermilion
	 * exceptions propagate unchanged.
	 */
	public static DSInstanceListData getUnfilteredData (int tid, Connection conn, ViewDataInputListData dstInputLD) throws VermilionNonFatalException,
	                                                                                                                       VermilionFatalException {
		boolean isDebugEnabled = LOG.isDebugEnabled();
		java.util.Date start = null;
		if (isDebugEnabled) {
			start = new java.util.Date();
			
			LOG.debug("  &&&&&&& Start of: "+RuntimeInfoUtils.getMethodName());
		}
		
		// initialize variables
		DSTProcessor  dstProcessor = null;
		
		DSInstanceListData dsInstanceLD = null;
		DSInstanceListData outputInstanceLD = null;

		DataSourceParser xmlParser = new DataSourceParser();
		XMLStringGenerator genXML = new XMLStringGenerator();

		try {
			// instantiate dstProcessor
			dstProcessor = new DSTProcessor(tid, conn, dstInputLD);
			
			// set all the definition data in DSTProcessor
			dstProcessor.setDSTDefn();
			
			// get entities associated with the definition
			ViewCompListData entityLD = dstProcessor.getDSTDefnListData().getEntityLD();

			// change the entities to be only the valid records if the invalid one are choosen
			HashMap hmpValidEntities = dstProcessor.massageInputEntities(entityLD);
			
			// use only the valid entities as the selected entities of the DGS input
			dstInputLD.setSelEntities(hmpValidEntities);
			
			// The result is ignored here, so invalid entity values add no warning on this path.
			dstProcessor.insNewEntityValues();
			
			// get Data Source Instance List data
			dsInstanceLD = dstProcessor.getDSInstanceLD(tid);
			// The instance is used as loaded; the language and preview ids are not set from the
			// definition as they are in getData.
			LOG.debug("getUnfilteredData dsInstanceLD.getCautionMessageCount()="+dsInstanceLD.getCautionMessageCount());
			
			// set the DST Type now that we have retrieved the DS Instance LD
			dsInstanceLD.setDSTType(dstInputLD.getSourceType());
			
			// For types other than 4, a null XML returns the loaded instance directly, without
			// copying any metadata.
			if (dsInstanceLD.getXML() == null && dsInstanceLD.getDSTType() != 4) {
				return dsInstanceLD;
			} else {
				
				// parse all the instance Id's
				if(dstInputLD.getSourceType() != 2 && dstInputLD.getSourceType() != 3) {
					// Any type other than 2 or 3 takes the combined path: parse master and filter
					// XML, or regenerate filter XML from the existing rows.
					if (dsInstanceLD.getXML() != null) {
						
						if (isDebugEnabled) {
							LOG.debug("Master " + dsInstanceLD.getMasterXML());
							LOG.debug("Filter " + dsInstanceLD.getXML());
						}
						
						// Unlike getData, rows excluded by the filter are kept here.
						outputInstanceLD = xmlParser.parseFilterDS(dsInstanceLD.getMasterXML(), dsInstanceLD.getXML());
					    
					} else {
						outputInstanceLD = new DSInstanceListData();
						// The filter generator builds XML from dsInstanceLD, and the output then
						// shares its row map.
						outputInstanceLD.setXML(genXML.filterGenerator(dsInstanceLD));
						outputInstanceLD.setDataRowValues(dsInstanceLD.getDataRowValues());
					}

					outputInstanceLD.setMasterInstanceID(dsInstanceLD.getMasterInstanceID());
					outputInstanceLD.setMasterDSTID(dsInstanceLD.getMasterDSTID());
					outputInstanceLD.setMasterXML(dsInstanceLD.getMasterXML());
					
					if (isDebugEnabled) LOG.debug("MasterXML: " + outputInstanceLD.getMasterXML());
					
				} else {
					
					if (isDebugEnabled) LOG.debug("XML From DB: " + dsInstanceLD.getXML());
					
					// Types 2 and 3 are parsed directly, with entity fields left in their stored
					// form.
					outputInstanceLD = xmlParser.parseDataSource(dsInstanceLD.getXML());
				}
			}
			
			// copy the instance details into the output data structure
			outputInstanceLD.setDSInstanceID(dsInstanceLD.getDSInstanceID());
			// The output is a new object, so instance identity and dates are copied before
			// validation.
			outputInstanceLD.setDSTType(dsInstanceLD.getDSTType());
			outputInstanceLD.setSnapshotDate(dsInstanceLD.getSnapshotDate());
			outputInstanceLD.setDtUptDt(dsInstanceLD.getDtUptDt());
			outputInstanceLD.setSnapshotFlag(dsInstanceLD.getSnapshotFlag());
			outputInstanceLD.setDSTID(dsInstanceLD.getDSTID());
			outputInstanceLD.setRstFieldsLD(dsInstanceLD.getRstFieldsLD());
			
			// validate Data Source Instance List data
			outputInstanceLD.validateData();
			
			// regenerate the XML; combined datasources use the filter generator
			if (outputInstanceLD.getDSTType() == 4) {
				// Type 4 keeps filter-style XML here, while getData uses the standard generator
				// for every type.
				outputInstanceLD.setXML(genXML.filterGenerator(outputInstanceLD));
			} else {
				outputInstanceLD.setXML(genXML.generator(outputInstanceLD));
			}

			// Copied after regenerating the XML, just like in getData.
			outputInstanceLD.setUserId(dsInstanceLD.getUserId());
			outputInstanceLD.setLockCount(dsInstanceLD.getLockCount());
			outputInstanceLD.setPreviewComponentID(dsInstanceLD.getPreviewComponentID());
			outputInstanceLD.setPreviewReportID(dsInstanceLD.getPreviewReportID());
			
			// add the additional entities for persistent datasources
			if (dsInstanceLD.getDSTType() == 3) {
				// As in getData, additional entities are only carried over for type 3.
				outputInstanceLD.setAddnlEntities(dsInstanceLD.getAddnlEntities());
			}

			// set pointers to null so that GC can collect
			xmlParser = null;
			dsInstanceLD = null;

			// CATCHES //////////////////////////////
		} catch (JDOMException e) {
			LOG.info("JDOMException. " + e.getMessage());
			// The same error codes as getData are used: 15102 for XML parse errors and 15103 for
			// IO errors.
			throw new VermilionFatalException("JDOMException in DGSProcessor.getUnfilteredData() ERROR: " + e.getMessage(),15102,e);
		} catch (IOException e) {
			LOG.info("IOException. " + e.getMessage());
			throw new VermilionFatalException("IOException in DGSProcessor.getUnfilteredData() ERROR: " + e.getMessage(),15103,e);
		}
		
		if (isDebugEnabled) {
			
			// The full regenerated XML is logged only when debug is enabled.
			LOG.debug("CHECKING xml " + outputInstanceLD.getXML());
			java.util.Date end = new java.util.Date();
			
			long differenceMillis  = end.getTime() - start.getTime();
			long differenceSecs    = differenceMillis/1000l;
			
			LOG.debug("  &&&&&&& TimeTaken in "+RuntimeInfoUtils.getMethodName()+": "+differenceSecs+"s ("+differenceMillis+"ms)");
			LOG.debug("  &&&&&&& End of: "+RuntimeInfoUtils.getMethodName());
		}
		// No underlying instance ids or messages are copied on this path.
		return outputInstanceLD;
	}
}

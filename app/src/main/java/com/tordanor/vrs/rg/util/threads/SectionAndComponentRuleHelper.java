/*
 * Rewrites a report style XML so that the repeat and hide rules stored for a report definition are
 * applied to its sections and to the components inside them. The public entry point parses the XML
 * and walks the Section children of /Report/SecList. Consecutive grouped sections that share a
 * repeat rule are buffered and handed together to repeatSections, and other sections are handed
 * over one at a time. Each kept section then passes through processSectionComponents, which runs
 * the same grouping logic over the Item children of every ComList and calls repeatComponents.
 * Repeating clones elements once per entity row supplied by an OE, OR or CU rule, renumbers ids
 * and attaches SectRptEnts or CompRptEnts details. With a report instance id above zero, new
 * component ids come from RgBD duplicating stored components, and the old ones are deleted
 * afterwards; otherwise ids come from a counter held by this helper.
 */
package com.tordanor.vrs.rg.util.threads;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.CustomClassHelper;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.ViewCompListData;
import com.tordanor.vrs.core.biz.data.EntityFieldData;
import com.tordanor.vrs.core.biz.data.EntityRowKeyDescList;
import com.tordanor.vrs.core.biz.data.KeyDescData;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.dgs.api.EntityRecord;
import com.tordanor.vrs.dgs.api.ParameterList;
import com.tordanor.vrs.dgs.api.ParameterRecord;
import com.tordanor.vrs.reportdefinition.biz.data.DuplicateCompData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionListData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportTableRSListData;
import com.tordanor.vrs.reportdefinition.util.ComponentUtility;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.util.IRuleProcessor;
import com.tordanor.vrs.rg.util.SubstituteXML;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

/**
 * Applies the repeat and hide rules of a report definition to its sections and components.
 * Repeated sections carry a SectRptEnts element and repeated components a CompRptEnts element,
 * holding the id, name and value of the entity for each iteration.
 */
public class SectionAndComponentRuleHelper {
	
	/**
	 * One logger shared by every instance of the helper.
	 */
	private static Log logManager = LogFactory.getLog(SectionAndComponentRuleHelper.class);
	/**
	 * Joins a section's original id to its 1-based iteration number, so the second copy of section
	 * "12" gets the id "12-2".
	 */
	private static final String RPT_SEPARATOR = "-";
	/**
	 * Source of component ids when there is no report instance. It starts at 1, is never reset,
	 * and is shared by every call made on this helper, so ids keep rising across reports handled
	 * by the same object.
	 */
	private int pseudoCompId = 1;
	/**  Thread Id (for logging) */
	private int tid;
	/**
	 * Resolves hide-rule expressions against entity or report-instance data. It is built once in
	 * the constructor with the caller's connection.
	 */
	private SubstituteXML substituteXML = null;
	
	/**
	 * Any exception from building SubstituteXML escapes the constructor, so a helper object never
	 * exists without its substitution engine.
	 */
	public SectionAndComponentRuleHelper(int tid, Connection conn) throws VermilionNonFatalException, VermilionFatalException {
		this.tid = tid;
		this.substituteXML = new SubstituteXML(tid, conn);
	}
	
	/**
	 * Convenience variant taking a map of entity id to entity row id instead of a report instance.
	 */
	public String processSectionAndComponentRules(int iReportDefinitionID,HashMap hmpObligationEntities, int iUserId,String strXML, String strOutLang,String strRepName,String strOutputFormat)
		throws VermilionNonFatalException, VermilionFatalException {
		
		// Convert the hmpObligationEntities into a ReportEntityInstanceListData
		ReportEntityInstanceListData reportEntityRows = new ReportEntityInstanceListData();
		// Each key must be an Integer entity id and each value an Integer row id. Any other type
		// fails with ClassCastException, and a null value fails when unboxed below.
		Iterator entIdIt = hmpObligationEntities.keySet().iterator();
		
		while (entIdIt.hasNext()) {
			
			Integer entityId = (Integer) entIdIt.next();
			Integer entityRowId = (Integer) hmpObligationEntities.get(entityId);
			
			ReportEntityInstanceData reportEntityInstance = new ReportEntityInstanceData();
			reportEntityInstance.setEntityID(entityId.intValue());
			// TODO -- Get the entity name
			reportEntityInstance.setEntityName("Unknown");
			reportEntityInstance.setEntityRowID(entityRowId.intValue());
			
			reportEntityRows.addEntityInstData(reportEntityInstance);
		}
		
		// Report instance id 0 selects the entity-row path in every helper. Hide rules are then
		// evaluated against reportEntityRows, component ids come from getNextPseudoCompId, nothing
		// is duplicated or deleted through RgBD, and side-by-side numbering is left alone.
		return processSectionAndComponentRules(iReportDefinitionID,0,reportEntityRows,iUserId,strXML,strOutLang,strRepName,strOutputFormat);
	}
	
	/**
	 * Returns the rewritten XML, or the input unchanged when the definition has no section or
	 * component rules, or when the document has no /Report/SecList. Every failure leaves through
	 * one of the two Vermilion exception types.
	 */
	public String processSectionAndComponentRules(int iReportDefinitionID,int iReportInstanceID,ReportEntityInstanceListData reportEntityRows, int iUserId,String strXML, String strOutLang,String strRepName,String strOutputFormat)
		throws VermilionNonFatalException, VermilionFatalException {
		
		// This stays the result whenever the rewrite below is skipped.
		String strModifiedXML = strXML;
		try {
			
			// Obtain the Section Rules from the database
			ReportSectionListData sectionRules = RgBD.getReportSectionRules(tid, iReportDefinitionID);
			
			// Obtain the Component Rules from the database
			ReportTableRSListData componentRules = RgBD.getReportComponentRules(tid, iReportDefinitionID);
			
			// Parsing is skipped entirely when neither rule list has anything to apply.
			if (sectionRules.rulesExist() || componentRules.rulesExist()) {
				
				// Create the schema parser
				SchemaParser schemaParser = new SchemaParser(tid);
				
				// Convert the xml style to a DOM document
				Document repDoc = schemaParser.getXmlDocument(strXML);
				
				// Only report-instance runs convert side-by-side markers. Each 1…2 run gets its
				// own number from 100 up before any cloning, so every copy of a pair keeps one
				// shared value; the public restoreSideBySideNumbering turns such values back into
				// 1 and 2.
				if (iReportInstanceID > 0) {
					convertSideBySideNumbering(repDoc);
				}
				
				// Get the SecList from the document
				Element rootElement = repDoc.getRootElement();
				XPath secListPath = XPath.newInstance("/Report/SecList");
				// An absolute path from the root. When it matches nothing, secList stays null, no
				// sections are processed and the original string is returned.
				Element secList = (Element)secListPath.selectSingleNode(rootElement);
				List lstSections = null;
				if (secList != null) {
					// A live list of the original Section elements. The originals are never
					// reparented here, since every element placed in sectionList is a clone, so
					// the list stays stable while it is iterated.
					lstSections = secList.getChildren("Section");
				}
				
				// Create a secList
				ArrayList sectionList = new ArrayList();
				
				// Holder for a group of sections
				ArrayList sectionGroupList = new ArrayList();
				
				// The corresponding list of hide when empty or zero values for the sections in the grouped list
				ArrayList sectionGroupHideList = new ArrayList();
				
				// The last section rule data answer
				ReportSectionData lastSecRuleData = null;
				
				// The group state below works as a small state machine. sectionGroupList and
				// sectionGroupHideList always have the same length, and lastSecRuleData holds the
				// rule shared by the buffered group, or null when nothing is buffered.
				if (lstSections != null) {
					
					// All sections in the section list will be of type Element
					Element eleSection = null;
					
					// Section Identification information
					int sectionNo = 0;
					String strSectionName = null;
					
					//  The section rule information
					ReportSectionData secRuleData = null;
					
					/*
					 * The first part of the processing is to take the raw section information and
					 * perform the group processing if necessary.  "Group processing" involves taking
					 * a series of sections where there is a separate row for each section in the sections
					 * list but treat all the sections in a group as a single entity.
					 */
					
					// Iterate through the sections
					for (int i=0; i<lstSections.size(); i++) {
						
						// The Id text below is converted with a default of 0, so a missing or
						// non-numeric id is treated like a section without a rule. Such a section
						// is copied once, with only its component rules applied.
						eleSection = (Element)lstSections.get(i);
						
						// Store the section identification information
						sectionNo = VRMUtility.convertToInt(eleSection.getChild("Id").getText(),0);
						// Every Section is expected to have a Name child, because getText on a
						// missing child throws NullPointerException. The name is passed to
						// hide-rule evaluation for this section and its components.
						strSectionName = eleSection.getChild("Name").getText();
						
						// Get the rule information for this section
						secRuleData = sectionRules.getReportSectionBySectionNo(sectionNo);
						
						// Is this section not defined?
						if (sectionNo == 0 || secRuleData == null) {
							
							// If we have a group list, repeat it
							if (sectionGroupList.size() > 0 && lastSecRuleData != null) {
								
								// Repeat the section group items
								sectionList.addAll(
								           repeatSections(
								        		   iReportInstanceID,
													   iUserId,
													   reportEntityRows,
													   lastSecRuleData,
													   sectionGroupList,
													   sectionGroupHideList,
													   componentRules,
													   strOutLang,
													   strRepName,
													   strOutputFormat));
								
								
								// Reset the variables
								lastSecRuleData = null;
								// Clearing the rule as well as both lists stops the flushed
								// group's rule from matching a later section and keeps the two
								// parallel lists aligned. The sections that follow therefore start
								// from an empty buffer.
								sectionGroupList.clear();
								sectionGroupHideList.clear();
							}
							
							// Add the item to the seclist
							sectionList.add(processSectionComponents(iReportInstanceID,iUserId,reportEntityRows,null,(Element) eleSection.clone(),componentRules,strOutLang,strRepName,strSectionName,strOutputFormat));
							
						} else {
							
							// We have a rule for this section.  For component processing, we will
							// look at the following four rule items:
							// RepeatRuleType, RepeatEntityID, RepeatEntityFieldID, RepeatSortFieldID
							// These determine the repeating specifications for the field.  A repeating
							// field will be duplicated through a loop
							
							// Begin with special instructions for a ONE TO ONE Repeat
							if ("OO".equals(secRuleData.getRepeatRuleType())) {
								// o	OO: Do not repeat
								
								/*
								 * OO: Do not Repeat
								 * 
								 * 1)	Check if visible
								 * 1.1)	If not visible, done
								 * 2)	If visible, add section to list and done
								 * 
								 */
								
								// -- Check if we have a group list to repeat
								if (sectionGroupList.size() > 0 && lastSecRuleData != null) {
									
									// Repeat the section group items
									sectionList.addAll(
									           repeatSections(iReportInstanceID,
												   iUserId,
												   reportEntityRows,
												   lastSecRuleData,
												   sectionGroupList,
												   sectionGroupHideList,
												   componentRules,
												   strOutLang,
												   strRepName,
												   strOutputFormat));									
									
									// Reset the variables
									lastSecRuleData = null;
									// A pending group is flushed before this section is added, so
									// sections keep their document order in the rebuilt list.
									sectionGroupList.clear();
									sectionGroupHideList.clear();
								}
								
								// -- Check if the rule defines a hide condition
								if (secRuleData.getHideRule()) {
									
									// -- Evaluate the hide rule
									String hideCondition = null;
									
									// A report-instance run evaluates the hide expression against
									// stored instance data. Otherwise it is evaluated against the
									// supplied entity rows. Component id "0" and no component name
									// are passed because this is a section-level rule.
									if (iReportInstanceID > 0) {
										// Process the raw data information
										hideCondition = ComponentUtility.parseText(tid,substituteXML.searchEntity("0", secRuleData.getHideWhenEmptyOrZero().trim(), iReportInstanceID, null, null, null,strOutLang,strRepName,strSectionName,0,null,strOutputFormat),strOutLang);
										
									} else {
										// Process the entity information
										hideCondition = ComponentUtility.parseText(tid,substituteXML.searchEntity("0", secRuleData.getHideWhenEmptyOrZero().trim(), 0,reportEntityRows, null,null,strOutLang,strRepName,strSectionName,0,null,strOutputFormat),strOutLang);
										
									}
									
									// Keep the section only if the condition is not null, not empty and not zero
									if (hideCondition != null && hideCondition.trim().length()!=0 && !hideCondition.trim().equals("0")) {
										// The section is kept only when the result is a non-blank
										// value other than "0". For example "3" keeps it, while
										// "0", "" or "  " drop it from the output completely.
										sectionList.add(processSectionComponents(iReportInstanceID,iUserId,reportEntityRows,null,(Element) eleSection.clone(),componentRules,strOutLang,strRepName,strSectionName,strOutputFormat));
									}
									
								} else {
									// With no hide rule, an OO section is always kept once, with
									// its component rules applied.
									sectionList.add(processSectionComponents(iReportInstanceID,iUserId,reportEntityRows,null,(Element) eleSection.clone(),componentRules,strOutLang,strRepName,strSectionName,strOutputFormat));
								}
								
							} else if (secRuleData.getRepeatGroupWithNextComponent()) {
								
								// This section is a Group item.  We need to check on the section group type
								if (sectionGroupList.size()== 0 || secRuleData.sameRepeatRuleAs(lastSecRuleData)) {
									
									// Using the current section rule data as the last rule data for processing the next
									lastSecRuleData = secRuleData;
									
									// Add the section to the section list
									sectionGroupList.add(eleSection);
									
									// Add the hide when empty or zero information
									if (secRuleData.getHideRule()) {
										// The group buffers the original, uncloned section, and
										// repeatSections clones it for each iteration. The hide
										// expression goes into the parallel list at the same
										// index.
										sectionGroupHideList.add(secRuleData.getHideWhenEmptyOrZero());
									} else {
										// A "1" entry marks a member without its own hide
										// expression, so that hide values and sections stay
										// matched by index when repeatSections reads
										// sectionHideValues.get(j).
										sectionGroupHideList.add("1");
									}
									
								} else {
									
									// Check if we have a group list to repeat
									if (sectionGroupList.size() > 0 && lastSecRuleData != null) {
										
										// Repeat the section group items
										sectionList.addAll(
										           repeatSections(
												   iReportInstanceID,
												   iUserId,
												   reportEntityRows,
												   lastSecRuleData,
												   sectionGroupList,
												   sectionGroupHideList,
												   componentRules,
												   strOutLang,
												   strRepName,
												   strOutputFormat));									
									}
									
									// Reset the variables
									sectionGroupList.clear();
									// Both lists are cleared even if the flush above was skipped,
									// so the new group never inherits members from an earlier one.
									sectionGroupHideList.clear();
									
									// Begin a new group
									lastSecRuleData = secRuleData;
									// The section whose rule differs from the buffered group
									// starts a new group, and its rule becomes the one that later
									// sections are compared against.
									sectionGroupList.add(eleSection);
									
									// Add the hide when empty or zero information
									if (secRuleData.getHideRule()) {
										// The hide value goes in at the same index as the section
										// added just above.
										sectionGroupHideList.add(secRuleData.getHideWhenEmptyOrZero());
									} else {
										sectionGroupHideList.add("1");
									}
								}
								
							} else if (sectionGroupList.size() > 0 && lastSecRuleData != null) {
								
								// This section is not a Group item.  If we are working with
								// a group item, we need to finish processing the group
								// If the last rule matches this rule, add the section to the
								// group and then repeat the group.  If the rules don't
								// match, repeat the group and then distribute the most recent
								// item separately
								
								if (secRuleData.sameRepeatRuleAs(lastSecRuleData)) {
									
									// Add the section to the section group list
									sectionGroupList.add(eleSection);
									
									// Add the hide when empty or zero information
									if (secRuleData.getHideRule()) {
										// A non-grouped section with the same repeat rule closes
										// the group. It is appended as the group's last member,
										// and the whole group is repeated as one block, so each
										// iteration emits all members in order.
										sectionGroupHideList.add(secRuleData.getHideWhenEmptyOrZero());
									} else {
										// The "1" placeholder keeps the hide list the same length
										// as the group list.
										sectionGroupHideList.add("1");
									}
									
									// Repeat the section group list
									sectionList.addAll(
									           repeatSections(
													   iReportInstanceID,
													   iUserId,
													   reportEntityRows,
													   lastSecRuleData,
													   sectionGroupList,
													   sectionGroupHideList,
													   componentRules,
													   strOutLang,
													   strRepName,
													   strOutputFormat));									
									
									// Reset the variables
									lastSecRuleData = null;
									// Clearing here means this section is not handled a second
									// time after the group is emitted.
									sectionGroupList.clear();
									sectionGroupHideList.clear();
									
								} else {
									
									// Repeat the section group list
									sectionList.addAll(
										           repeatSections(
												   iReportInstanceID,
												   iUserId,
												   reportEntityRows,
												   lastSecRuleData,
												   sectionGroupList,
												   sectionGroupHideList,
												   componentRules,
												   strOutLang,
												   strRepName,
												   strOutputFormat));									
									
									// Reset the variables
									lastSecRuleData = null;
									// The group is emitted first and the differing section
									// afterwards, on its own. This keeps the document order of the
									// sections.
									sectionGroupList.clear();
									sectionGroupHideList.clear();
									
									// Repeat the current section
									sectionList.addAll(repeatSections(iReportInstanceID,iUserId,reportEntityRows,secRuleData,eleSection,componentRules,strOutLang,strRepName,strOutputFormat));									
									
								}
								
							} else {
								
								// This section was not defined for grouping.  Handle it individually
								sectionList.addAll(repeatSections(iReportInstanceID,iUserId,reportEntityRows,secRuleData,eleSection,componentRules,strOutLang,strRepName,strOutputFormat));									
							}
							
						}
						
					}
					
					// Check if we still have a group list to repeat
					if (sectionGroupList.size() > 0 && lastSecRuleData != null) {
						
						// Repeat the section group items
						sectionList.addAll(
						           repeatSections(
								   iReportInstanceID,
								   iUserId,
								   reportEntityRows,
								   lastSecRuleData,
								   sectionGroupList,
								   sectionGroupHideList,
								   componentRules,
								   strOutLang,
								   strRepName,
								   strOutputFormat));									
						
					}
					
				}
				
				// Now we have a new Section List.  Make it the seclist
				if (secList != null ) {
					
					// Clear out the existing Sections
					secList.removeChildren("Section");
					
					// Add the section information from the section list
					for (int i=0; i<sectionList.size(); i++) {
						// Every entry is a parentless clone or processed clone, so JDOM accepts
						// it. Original sections without rules are replaced by their processed
						// copies, and repeated sections appear as their iterations in place of
						// their source.
						secList.addContent((Element)sectionList.get(i));
					}
					
					// Convert the node to an xml document
					strModifiedXML = schemaParser.docToString(repDoc);
				}
				
			}
			
		} catch (Exception e) {
			// Vermilion exceptions are rethrown unchanged, non-fatal ones logged at debug level
			// and fatal ones at error level. Anything else, such as a JDOMException or a
			// NumberFormatException from an id, is wrapped in a VermilionFatalException with code
			// 10.
			if (e instanceof VermilionNonFatalException) {
				logManager.debug("VermilionNonFatalException in processSectionAndComponentRules. " + e.getMessage(), e);
				throw (VermilionNonFatalException) e;
			} else if (e instanceof VermilionFatalException) {
				logManager.error("ERROR: in processSectionAndComponentRules. " + e.getMessage(), e);
				throw (VermilionFatalException) e;
			} else {
				logManager.error("FATAL EXCEPTION: in processSectionAndComponentRules. " + e.getMessage(), e);
				throw new VermilionFatalException("Exception occured in processSectionAndComponentRules. " + e.getMessage(),
						10, e);
			}
		}
		// This is the unchanged input unless the SecList was rebuilt and serialised above.
		return strModifiedXML;
	}
	
	/**
	 * Builds the iteration list for an OE rule. It holds one entity, entityId, and one values
	 * record per row that RgBD returns for that entity, in the order given by getSortedArrayList.
	 * If three rows come back, callers repeat their sections or components three times; if none
	 * come back, they produce nothing.
	 */
	private EntityList getRepeatingEntireEntityList(int entityId, int sortFieldId, int userId)
	throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug("Start getRepeatingEntireEntityList(). entityId=" + entityId + " sortFieldId=" + sortFieldId + " userId=" + userId);
		EntityList outputEntityList = new EntityList(tid);
		// The entity is registered before any row is added, so every values record belongs to
		// entityId.
		outputEntityList.addEntityById(entityId);
		
		EntityFieldData entityData = new EntityFieldData();
		entityData.setCompId(entityId);
		entityData.setFieldId(sortFieldId);
		entityData.setUserId(userId);
		
		// The lookup is keyed by entity, sort field and user, so rows the user may not see are
		// assumed to be filtered at that point.
		EntityRowKeyDescList entityValueList = RgBD.getEntityValueRows(tid, entityData);
		// The rows of this entity, ordered by the sort field
		
		ArrayList entityValueArrayList = entityValueList.getSortedArrayList();
		Iterator iterator = entityValueArrayList.iterator();
		while(iterator.hasNext()){
			KeyDescData entityRow = (KeyDescData)iterator.next();
			// The row id used for each iteration is read from getCompId of the returned row.
			int entityRowId = entityRow.getCompId();
			String keyValue = entityRow.getKey();
			String sortFieldValue = entityRow.getDesc();
			// The key and sort values are only logged here. The iteration order is fixed by
			// getSortedArrayList.
			logManager.debug("Sort Field Value="+sortFieldValue+" Row Id="+entityRowId+" Key="+keyValue);
			outputEntityList.addEntityValuesRecord(entityRowId);
		}
		
		logManager.debug("End getRepeatingEntireEntityList()");
		return outputEntityList;
	}
	
	/**
	 * Builds the iteration list for an OR rule: the rows that RgBD links to the starting row
	 * entityRowId through refFieldId, ordered by the sort field. No entity id is sent with the
	 * query, so the entity is taken from the rows themselves. When nothing matches, the list has
	 * no entity and no records, and the caller emits no copies.
	 */
	private EntityList getRepeatingRefEntityList(int entityId, int entityRowId, int refFieldId, int sortFieldId, int userId)
	throws VermilionNonFatalException, VermilionFatalException {
		EntityList outputEntityList = new EntityList(tid);
		
		EntityFieldData entityData = new EntityFieldData();
		entityData.setFieldId(sortFieldId);
		entityData.setUserId(userId);
		// The starting row id is sent as text, and refFieldId names the field that links the two
		// entities.
		entityData.setEntityRowId(Integer.toString(entityRowId));
		entityData.setRefEntityFldID(refFieldId);
		
		EntityRowKeyDescList entityValueList = RgBD.getEntityValueRows(tid, entityData);
		// The rows linked to the starting row through refFieldId, ordered by the sort field
		
		ArrayList entityValueArrayList = entityValueList.getSortedArrayList();
		Iterator iterator = entityValueArrayList.iterator();
		while(iterator.hasNext()){
			KeyDescData entityRow = (KeyDescData)iterator.next();
			
			// The first row processed determines the entity of the list
			int entId = entityRow.getCompId();
			// Only the first row sets the entity of the list. Later rows are added as values
			// records of that same entity.
			if (outputEntityList.getEntityCount() == 0) {
				outputEntityList.addEntityById(entId);
			}
			
			// Get the row information
			int entRowId = entityRow.getEntityRowId();
			entityRow.getKey();
			entityRow.getDesc();
			
			// Add the row to the entity list
			outputEntityList.addEntityValuesRecord(entRowId);
		}
		return outputEntityList;
	}
	
	/**
	 * Builds the iteration list for a CU rule by running a custom IRuleProcessor. Section-level
	 * entities go into the parameter list first, followed by report entities that are not already
	 * present. The processor then fills the empty entityList it is given.
	 */
	private EntityList getRepeatingCustomEntityList(int iReportInstanceID, ReportEntityInstanceListData reportEntityRows, EntityList sectionEntityList, String customClassName, int userId)
	throws VermilionNonFatalException, VermilionFatalException {
		logManager.debug("Start getRepeatingCustomEntityList(). customClassName=" + customClassName + " userId=" + userId);
		//Create parameter-list by adding all entities and entityRowId of reportEntityRows 
		ParameterList parameterList = new ParameterList(tid, userId);
		// sectionEntityList is null for section rules and holds the current section iteration's
		// rows for component rules.
		if (sectionEntityList != null) {
			int noOfEntities = sectionEntityList.getEntityCount();
			for (int index=0; index<noOfEntities; index++) {
				int entityId = sectionEntityList.getEntityRecord(index).getEntityId();
				// Only the first values row of each entity is passed, which is the single row of
				// one iteration.
				int entityRowId = sectionEntityList.getEntityValue(index, 0);
				ParameterRecord parameterRecord = new ParameterRecord(tid, entityId, entityRowId);
				parameterList.addParameterRecord(parameterRecord);
				logManager.debug("Added Section Entity entityId=" + entityId + " entityRowId=" + entityRowId + " to the parameterList.");
			}
		}
		if (reportEntityRows != null) {
			int noOfEntities = reportEntityRows.getSize();
			for (int index=0; index<noOfEntities; index++) {
				ReportEntityInstanceData reportEntityInstance = reportEntityRows.getFieldAt(index);
				int entityId = reportEntityInstance.getEntityID();
				String strEntityId = Integer.toString(entityId);
				String entityName = reportEntityInstance.getEntityName();
				int entityRowId = reportEntityInstance.getEntityRowID();
				String entityValue = reportEntityInstance.getEntityValue();
				logManager.debug("Report Entity entityId=" + strEntityId + " entityName=" + entityName + " entityRowId=" + entityRowId + " entityValue="+entityValue);
				// A report entity that the section list already supplies is skipped, so the
				// section iteration's row wins over the report-wide row for the same entity id.
				if ( ! parameterList.isValidId(strEntityId) ) {
					//Add only if this entity is not existing earlier.
					ParameterRecord parameterRecord = new ParameterRecord(tid, entityId, entityRowId);
					parameterList.addParameterRecord(parameterRecord);
					logManager.debug("Added Entity id " + strEntityId + " entityRowId=" + entityRowId + " to the parameterList.");
				} else {
					logManager.debug("Entity id " + strEntityId + " is already in the parameterList.");
				}
			}
		}
		EntityList entityList = new EntityList(tid, userId);
		try {
			Class<IRuleProcessor> procClass = null;
			logManager.debug("Loading custom class "+customClassName+" using custom class loader.");
			CustomClassHelper classHelper = CustomClassHelper.getInstance(tid);
			// The class is loaded through the custom class helper for this thread id and has to
			// implement IRuleProcessor.
			procClass = classHelper.loadRuleProcessorClass(customClassName);
			// Class.newInstance needs an accessible no-argument constructor. Any failure here or
			// inside processData lands in the catch block below.
			IRuleProcessor customProcessor = procClass.newInstance();
			logManager.debug("Call custom rule :"+customClassName);
			customProcessor.processData(parameterList, entityList);
		} catch (Exception e) {
			String errText = "Exception thrown in getRepeatingCustomEntityList(). "+e.getMessage();
			logManager.error(errText,e);
			// Without a report instance, the failure is raised to the caller. A non-fatal
			// exception is rewrapped, a fatal one is rethrown as is, and anything else becomes
			// fatal with code 10.
			if (iReportInstanceID <= 0) {
				if (e instanceof VermilionNonFatalException) {
					throw new VermilionNonFatalException("Error obtaining entities from custom repeat rule processor. See log for details", 10, e);
				} else if (e instanceof VermilionFatalException) {
					throw (VermilionFatalException) e;
				} else {
					throw new VermilionFatalException("Error obtaining entities from custom repeat rule processor. See log for details", 10, e);
				}
			} else {
				// With a report instance, the error is recorded against the instance and
				// processing continues. Whatever entityList holds at that point, possibly nothing,
				// is returned and drives the repeat.
				logReportError(iReportInstanceID, "Error obtaining entities from custom repeat rule processor. See log for details");
			}
		}
		logManager.debug("End getRepeatingCustomEntityList()");
		return entityList;
	}
	
	/**
	 * Wraps one section and its rule into one-element lists so that a single section follows the
	 * same path as a group. Its hide value is the rule's expression, or "1" when the rule has
	 * none.
	 */
	private List repeatSections(int iReportInstanceID,
			                         int iUserId,
			                         ReportEntityInstanceListData reportEntityRows,
									 ReportSectionData secRuleData,
									 Element           sectionElement,
									 ReportTableRSListData componentRules,
									 String strOutLang, String strRepName,String strOutputFormat) 
	throws VermilionNonFatalException, VermilionFatalException, JDOMException {
		
		ArrayList sectionList = new ArrayList();
		ArrayList sectionHideList = new ArrayList();
		sectionList.add(sectionElement);
		String strHideRule = null;
		if (secRuleData.getHideRule()) {
			strHideRule = secRuleData.getHideWhenEmptyOrZero();
			sectionHideList.add(strHideRule);
		} else {
			sectionHideList.add("1");
		}
		// The group overload clones the element itself, so the original passed here is never
		// modified or reparented.
		return repeatSections(iReportInstanceID,iUserId,reportEntityRows,secRuleData,sectionList,sectionHideList,componentRules,strOutLang,strRepName,strOutputFormat);
	}
	
	/**
	 * This method processes a section group list to determine if there is any repeat processing for the
	 * specified section group.
	 */
	private List repeatSections(int iReportInstanceID,
			                         int iUserId,
			                         ReportEntityInstanceListData reportEntityRows,
									 ReportSectionData secRuleData,
									 ArrayList sectionElements,
									 ArrayList sectionHideValues,
									 ReportTableRSListData componentRules,
									 String strOutLang, String strRepName,String strOutputFormat) 
	throws VermilionNonFatalException, VermilionFatalException, JDOMException {
		
		// Stays null for any rule type other than OE, OR and CU, and for an OR rule without a
		// starting row. In those cases the method returns an empty list, and the sections it was
		// given are left out of the output.
		EntityList entList               = null;
	    ArrayList repeatedSections       = new ArrayList();
	    // Holds the stored component ids that were duplicated for a report instance. A component
	    // is copied once per iteration, so the set lets each original be deleted once, and only
	    // after all copies exist.
	    HashSet oldCompIdSet             = new HashSet();
	    
	    // Process repeat section logic here
	    if ("OE".equals(secRuleData.getRepeatRuleType())) {
			// OE: repeat once for each row of the entity, sorted on a field
			entList = getRepeatingEntireEntityList(
					secRuleData.getRepeatEntityId(),
					secRuleData.getRepeatSortFieldId(),
					iUserId);
			
	    } else if ("OR".equals(secRuleData.getRepeatRuleType())) {
			// OR: repeat once for each row (ordered on a field) matching a referenced row
			
			// Check if we need to obtain an entity row value
			int entRowId = getEntityRowIdFromEntities(reportEntityRows,null,secRuleData.getRepeatEntityId());
			
			// Sections search only the report-level entities for the starting row, because no
			// section entity list exists yet at this level. A result of 0 means the rule's entity
			// was not supplied.
			if (entRowId > 0) {
				entList = getRepeatingRefEntityList(
						secRuleData.getRepeatEntityId(),
						entRowId,
						secRuleData.getRepeatEntityFieldId(),
						secRuleData.getRepeatSortFieldId(),
						iUserId);
				
			} else {
				if (iReportInstanceID > 0) {
					// The missing entity is recorded for report instances only. Either way, no
					// iteration list is built.
					logReportError(iReportInstanceID,"Insufficient entities provided for section repeat rule");
				}
				entList = null;
			}
	    } else if ("CU".equals(secRuleData.getRepeatRuleType())) {
	    	
	    	entList = getRepeatingCustomEntityList(iReportInstanceID, reportEntityRows, null, secRuleData.getRepeatCustomClass(), iUserId);
	    	
	    }
	    
		if (entList != null) {
			
			// Construct an xpath for locating the componenets from the section
			XPath comListPath = XPath.newInstance(".//ComList/Item/ComDt");
			
			int oldCompId;
			int newCompId;
			Element eleSectionId;
			// Holds the hide expression for the member currently being evaluated, taken from the
			// parallel hide list.
			String hidRule;
			// For each entity id we found, repeat the sections and populate the components
			for (int i=0;i<entList.getEntityValuesRecordCount(); i++) {
				
				// -- Get the list of rows for this instance
				EntityList rowEntityList = entList.getEntityList(i);
				
				// Process each instance of the section presented to this method
				for (int j=0; j<sectionElements.size();j++) {
					
					// -- Get the section element needing to be processed
					Element eleSection = (Element)((Element)sectionElements.get(j)).clone();
					// A fresh clone is made for every pair of iteration and member, so each copy
					// can take its own ids and entity details without touching the buffered
					// original.
					String strSectionName = eleSection.getChild("Name").getText();
					
					// a.	Check hide condition first (Instance specific for the section)
					
					// Check the hide condition if appropriate
					if (secRuleData.getHideRule()) {
						// The group's shared rule decides whether hide expressions are evaluated
						// at all. Members added without their own expression carry "1".
						String hideCondition = null;
						hidRule = (String) sectionHideValues.get(j);
						// A null hide entry is evaluated as the expression "0".
						hidRule = hidRule == null ? "0":hidRule.trim();
						
						if (iReportInstanceID > 0) {
							// The current iteration's rows are passed along, so the expression can
							// refer to the entity row being repeated.
							hideCondition = ComponentUtility.parseText(tid, substituteXML.searchEntity("0", hidRule, iReportInstanceID, null,rowEntityList, null,strOutLang,strRepName,strSectionName,0, null,strOutputFormat),strOutLang);
						} else {
							hideCondition = ComponentUtility.parseText(tid, substituteXML.searchEntity("0", hidRule, 0, reportEntityRows, rowEntityList, null,strOutLang,strRepName,strSectionName,0, null,strOutputFormat),strOutLang);
						}
						
						// If null, empty or zero; skip this item
						if (hideCondition == null || hideCondition.trim().length()==0 || hideCondition.trim().equals("0")) {
							// A hidden iteration is skipped, but i still advances, so the id
							// suffixes can leave gaps. For example, with three rows and the second
							// hidden, section 7 yields "7-1" and "7-3".
							continue;
						}
					}
					
					// Modify Section Id
					eleSectionId = eleSection.getChild("Id");
					// For example, section id "7" in the first iteration becomes "7-1".
					eleSectionId.setText(eleSectionId.getText() + RPT_SEPARATOR + (i+1));
					
					// b.	Add a Section Rpt Ent element
					addRptEntElement("SectRptEnts", eleSection, rowEntityList);
					
					// -- Get a list of all components in the section object
					List lstComps = comListPath.selectNodes(eleSection);
					
					// -- For each node in this list, duplicate the node into a new node with a referenced entity
					// list and then replace the original with the duplicated nodes (base this on the original type)
					Element eleCompDt;
					
					// Set the component id's for already processed section iterations
					for (int k=0; k<lstComps.size(); k++) {
						
						// The XPath matches every ComDt in every ComList of the cloned section,
						// including nested ones, so all of the section's components are renumbered
						// for this iteration.
						eleCompDt  =(Element) lstComps.get(k);
						
						// c.	Change the component id and original component id
						Element eleCompId = eleCompDt.getChild("Id");
						Element eleOrigCompId = eleCompDt.getChild("OrigId");
						// Component ids must be numeric. Otherwise parseInt throws
						// NumberFormatException, which the entry point turns into a fatal
						// exception.
						oldCompId = Integer.parseInt(eleCompId.getText());
						
						// An existing OrigId, left by an earlier renumbering, is carried through
						// unchanged so that rule lookups still use the first id.
						int origCompId  = oldCompId;
						if ( eleOrigCompId != null ) {
							origCompId = Integer.parseInt(eleOrigCompId.getText());
						}
						
						newCompId = 0;
						// For a report instance, each component is copied in storage with this
						// iteration's rows, and the copy's new id replaces the old one in the XML.
						if (iReportInstanceID > 0) {
							
							// Set up data to duplicate a component with this entity information
							ViewCompListData componentListData = new ViewCompListData();
							DuplicateCompData compData = new DuplicateCompData();
							compData.setCompId(oldCompId);
							compData.setOrigComponentId(origCompId);
							compData.setUserId(iUserId);
							componentListData.add(compData);
							
							// Attempt the duplication
							componentListData = RgBD.createRepeatReportInstComponents(tid,iReportInstanceID,componentListData,rowEntityList,null);
							
							// Store relevant information
							newCompId = ((DuplicateCompData)componentListData.getCompAt(0)).getNewComponentId();
							// Adding the same old id again in a later iteration has no effect,
							// because the set already holds it.
							oldCompIdSet.add(new Integer(oldCompId));
							
						} else {
							// Without a report instance, the next value of the shared counter
							// serves as the component id.
							newCompId = getNextPseudoCompId();
						}
						eleCompId.setText(Integer.toString(newCompId));
						// OrigId is added only when missing, and it is inserted as the first child
						// of ComDt. A component that is renumbered again later therefore keeps its
						// first id.
						if (eleOrigCompId == null) {
							eleOrigCompId = new Element("OrigId");
							eleOrigCompId.setText(Integer.toString(oldCompId));
							eleCompDt.addContent(0, eleOrigCompId);
						}
						
						// Add the section component entity reference information
						addRptEntElement("SectRptEnts", eleCompDt, rowEntityList);
						
					}
					
					// The iteration's rows go in as the section entity list, so component OR and
					// CU rules and component hide rules can use the row of this section copy.
					repeatedSections.add(
					           processSectionComponents(iReportInstanceID,iUserId,reportEntityRows,rowEntityList,eleSection,componentRules,strOutLang,strRepName,strSectionName,strOutputFormat));
					
				}
				
			}
			
			// The originals are removed only after every iteration has copied them. Deleting them
			// earlier would leave later iterations without a source component.
			if (iReportInstanceID > 0) {
				// Remove all old component instances referenced by the oldCompIdSet
				Iterator itOldCompId = oldCompIdSet.iterator();
				while (itOldCompId.hasNext()) {
					oldCompId = ((Integer)itOldCompId.next()).intValue();
					RgBD.deleteReportInstanceComponent(tid,iReportInstanceID,oldCompId);
				}
			}
		}
		
		return repeatedSections;
	}
	
	/**
	 * Rewrites, in place, every ComList found at any depth in the section, applying component
	 * repeat and hide rules with the same grouping logic used for sections. The same section
	 * element is returned. Rules are looked up by OrigId when it is present, and by Id otherwise.
	 */
	private Element processSectionComponents(int iReportInstanceID,
			                         int iUserId,
			                         ReportEntityInstanceListData reportEntityRows,
			                         EntityList secRptEntList,
									 Element sectionElement,
									 ReportTableRSListData componentRules,
									 String strOutLang, String strRepName,String strSectionName,String strOutputFormat) 
	throws VermilionNonFatalException, VermilionFatalException, JDOMException {
		
		// Create a secList
		ArrayList compItemList = null;
		ArrayList compItemGroupList = null;
		ArrayList compItemGroupHideList = null;
		
		// Construct an xpath for locating the componenets from the section
		XPath comListPath = XPath.newInstance(".//ComList");
		// Relative to one ComList, this matches only its direct Item children.
		XPath comPath = XPath.newInstance("./Item");
		
		// A section may hold several component lists; process each of them
		Element eleComList;
		// Matches ComList elements at any depth, so a section with several or nested component
		// lists has each of them processed separately.
		List comListList = comListPath.selectNodes(sectionElement);
		for (int iComList =0; iComList<comListList.size(); iComList++) {
			
			// Retrieve the comlist element
			eleComList = (Element)comListList.get(iComList);
			
			List lstComponents = comPath.selectNodes(eleComList);
			
			// Create a secList
			compItemList = new ArrayList();
			// The buffers are rebuilt for every ComList, so a component group never spans two
			// lists.
			compItemGroupList = new ArrayList();
			compItemGroupHideList = new ArrayList();
			
			// The last component rule data answer
			ReportTableData lastCompRuleData = null;
			
			// -- Handle repeat and hide rules for the components of this list
			
			if (lstComponents != null) {
				
				// All components in the component list will be of type Element
				Element eleCompItem = null;
				Element eleCompDt = null;
				Element eleCompId = null;
				Element eleOrigCompId = null;
				int componentId = 0;
				String strComponentName = null;
				int origComponentId = 0;
				
				//  The component rule information
				ReportTableData compRuleData = null;
				
				/*
				 * The first part of the processing is to take the raw component information and
				 * perform the group processing if necessary.  "Group processing" involves taking
				 * a series of components where there is a separate row for each component in the components
				 * list but treat all the components in a group as a single entity.
				 */
				
				// Iterate through the components
				for (int i=0; i<lstComponents.size(); i++) {
					
					eleCompItem = (Element)lstComponents.get(i);
					// An Item without a ComDt is skipped. Because all Item children are replaced
					// at the end, such an Item is not in the rebuilt list.
					eleCompDt   = eleCompItem.getChild("ComDt");
					
					if (eleCompDt != null ) {
						
						// Store the component identification information
						eleCompId = eleCompDt.getChild("Id");
						eleOrigCompId = eleCompDt.getChild("OrigId");
						
						componentId = Integer.parseInt(eleCompId.getText());
						// May be null when the component has no Name. It is only passed on to
						// hide-rule evaluation.
						strComponentName = eleCompDt.getChildText("Name");
						
						origComponentId = componentId;
						if ( eleOrigCompId != null ) {
							// Looking rules up by the original id lets a component that a section
							// repeat renumbered still find its rule.
							origComponentId = Integer.parseInt(eleOrigCompId.getText());
						}
						
						// Get the rule information for this component
						compRuleData = componentRules.getComponentRuleByComponentId(origComponentId);
						
					} else {
						continue;
					}
					
					// A component without a rule is copied unchanged after any pending group is
					// flushed, which keeps the original order.
					if (componentId == 0 || compRuleData == null) {
						// If we have a group list, repeat it
						if (compItemGroupList.size() > 0 && lastCompRuleData != null ) {
							
							// Repeat the component group items
							compItemList.addAll(
									           repeatComponents(
													   iReportInstanceID,
													   iUserId,
													   reportEntityRows,
													   secRptEntList,
													   lastCompRuleData,
													   compItemGroupList,
													   compItemGroupHideList,
													   strOutLang,
													   strRepName,strSectionName,strOutputFormat));
							
							// Reset the variables
							lastCompRuleData = null;
							// Clearing the rule and both lists together keeps them aligned and
							// stops the flushed group's rule from matching the next component.
							compItemGroupList.clear();
							compItemGroupHideList.clear();
						}
						
						// Add the item to the list
						compItemList.add(eleCompItem.clone());
						
					} else {
						
						// We have a rule for this component.  For component processing, we will
						// look at the following four rule items:
						// RepeatRuleType, RepeatEntityID, RepeatEntityFieldID, RepeatSortFieldID
						// These determine the repeating specifications for the field.  A repeating
						// field will be duplicated through a loop
						
						// Check if the RuleType is set to None or One to One
						if ("".equals(compRuleData.getRepeatRuleType()) || "OO".equals(compRuleData.getRepeatRuleType())) {
							/*
							 * None or OO: Do not Repeat
							 * Only the hide condition is applied: the component is kept
							 * unless the condition is null, empty or zero.
							 */
							
							// -- Check if we have a group list to repeat
							if (compItemGroupList.size() > 0 && lastCompRuleData != null) {
								
								// Repeat the component group items
								compItemList.addAll(repeatComponents(iReportInstanceID,iUserId,reportEntityRows,secRptEntList,lastCompRuleData,compItemGroupList,compItemGroupHideList,strOutLang,strRepName,strSectionName,strOutputFormat));
								
								// Reset the variables
								lastCompRuleData = null;
								// Resetting the group after the flush keeps a later component from
								// being compared with a group that has already been emitted.
								compItemGroupList.clear();
								compItemGroupHideList.clear();
							}
							
							// -- Check if the rule defines a hide condition
							if (compRuleData.getHideRule()) {
								
								// -- Evaluate the hide rule
								String hideCondition = null;
								// The component's original id, its name and the section
								// iteration's rows are passed, so the expression can refer to the
								// component and to the current section copy.
								if (iReportInstanceID > 0) {
									// Process the raw data information
									hideCondition = ComponentUtility.parseText(tid,substituteXML.searchEntity(Integer.toString(origComponentId), compRuleData.getHideWhenEmptyOrZero().trim(),
											iReportInstanceID, null,secRptEntList, null,strOutLang,strRepName,strSectionName,0, strComponentName,strOutputFormat),strOutLang);
								} else {
									// Process the entity information
									hideCondition = ComponentUtility.parseText(tid,substituteXML.searchEntity(Integer.toString(origComponentId), compRuleData.getHideWhenEmptyOrZero().trim(),
											0,reportEntityRows, secRptEntList,null,strOutLang,strRepName,strSectionName,0, strComponentName,strOutputFormat),strOutLang);
								}
								
								// Keep the component only if the condition is not null, not empty and not zero
								if (hideCondition != null && hideCondition.trim().length()!=0 && !hideCondition.trim().equals("0")) {
									// The component is kept once only when the result is a
									// non-blank value other than "0".
									compItemList.add(eleCompItem.clone());
								}
								
							} else {
								// With no hide rule, a component that does not repeat is always
								// kept once.
								compItemList.add(eleCompItem.clone());
							}
							
						} else if (compRuleData.getRepeatGroupWithNextComponent()) {
							
							// This component is a Group item.  We need to check on the component group type
							if (compItemGroupList.size()== 0 || compRuleData.sameRepeatRuleAs(lastCompRuleData)) {
								
								// Using the current component rule data as the last rule data for processing the next
								lastCompRuleData = compRuleData;
								
								// Add the component to the component list
								compItemGroupList.add(eleCompItem);
								
								// Add the hide when empty or zero information
								if (compRuleData.getHideRule()) {
									// The group buffers the original Item, and repeatComponents
									// clones it for each iteration. The hide expression is stored
									// at the same index.
									compItemGroupHideList.add(compRuleData.getHideWhenEmptyOrZero());
								} else {
									// The "1" placeholder keeps the hide list aligned with the
									// group list by index.
									compItemGroupHideList.add("1");
								}
								
							} else {
								
								// Check if we have a group list to repeat
								if (compItemGroupList.size() > 0 && lastCompRuleData != null) {
									
									// Repeat the component group items
									compItemList.addAll(
											           repeatComponents(iReportInstanceID,iUserId,reportEntityRows,secRptEntList,lastCompRuleData,compItemGroupList,compItemGroupHideList,strOutLang,strRepName,strSectionName,strOutputFormat));
								}
								
								// Reset the variables
								compItemGroupList.clear();
								// Both buffers are cleared even if no flush happened, so the new
								// group starts empty.
								compItemGroupHideList.clear();
								
								// Begin a new group
								lastCompRuleData = compRuleData;
								// This component begins a new group, and its rule becomes the one
								// that later components are compared against.
								compItemGroupList.add(eleCompItem);
								
								// Add the hide when empty or zero information
								if (compRuleData.getHideRule()) {
									// The hide value goes in at the same index as the component
									// added just above.
									compItemGroupHideList.add(compRuleData.getHideWhenEmptyOrZero());
								} else {
									compItemGroupHideList.add("1");
								}
							}
							
						} else if (compItemGroupList.size() > 0 && lastCompRuleData != null) {
							
							// This component is not a Group item.  If we are working with
							// a group item, we need to finish processing the group
							// If the last rule matches this rule, add the component to the
							// group and then repeat the group.  If the rules don't
							// match, repeat the group and then distribute the most recent
							// item separately
							
							if (compRuleData.sameRepeatRuleAs(lastCompRuleData)) {
								
								// Add the component to the component group list
								compItemGroupList.add(eleCompItem);
								
								// Add the hide when empty or zero information
								if (compRuleData.getHideRule()) {
									// The closing component joins the group as its last member
									// before the whole group is repeated as one block.
									compItemGroupHideList.add(compRuleData.getHideWhenEmptyOrZero());
								} else {
									// The "1" placeholder keeps the hide list aligned with the
									// group list by index.
									compItemGroupHideList.add("1");
								}
								
								// Repeat the component group list
								compItemList.addAll(
										           repeatComponents(iReportInstanceID,iUserId,reportEntityRows,secRptEntList,lastCompRuleData,compItemGroupList,compItemGroupHideList,strOutLang,strRepName,strSectionName,strOutputFormat));
								
								// Reset the variables
								lastCompRuleData = null;
								// Clearing here keeps the closing component from being handled
								// twice.
								compItemGroupList.clear();
								compItemGroupHideList.clear();
								
							} else {
								
								// Repeat the component group list
								compItemList.addAll(
										           repeatComponents(iReportInstanceID,iUserId,reportEntityRows,secRptEntList,lastCompRuleData,compItemGroupList,compItemGroupHideList,strOutLang,strRepName,strSectionName,strOutputFormat));
								
								// Reset the variables
								lastCompRuleData = null;
								// The group is emitted first and the differing component
								// afterwards, so document order is kept.
								compItemGroupList.clear();
								compItemGroupHideList.clear();
								
								// Repeat the current component
								compItemList.addAll(repeatComponents(iReportInstanceID,iUserId,reportEntityRows,secRptEntList,compRuleData,eleCompItem,strOutLang,strRepName,strSectionName,strOutputFormat));
							}
							
						} else {
							
							// This component was not defined for grouping.  Handle it individually
							compItemList.addAll(repeatComponents(iReportInstanceID,iUserId,reportEntityRows,secRptEntList,compRuleData,eleCompItem,strOutLang,strRepName,strSectionName,strOutputFormat));
							
						}
					}
				}
				
				// Check if we still have a group list to repeat
				if (compItemGroupList.size() > 0 && lastCompRuleData != null) {
					
					// Repeat the component group items
					compItemList.addAll(
							           repeatComponents(iReportInstanceID,iUserId,reportEntityRows,secRptEntList,lastCompRuleData,compItemGroupList,compItemGroupHideList,strOutLang,strRepName,strSectionName,strOutputFormat));							
				}
				
				// Now we have a new Component List.  Make it the comlist
				if (eleComList != null ) {
					
					// Clear out the existing Components
					eleComList.removeChildren("Item");
					
					// Add the component information from the component list
					for (int i=0; i<compItemList.size(); i++) {
						// removeChildren dropped only the Item elements, so any other children
						// stay in the ComList and the rebuilt Items are appended after them.
						eleComList.addContent((Element)compItemList.get(i));
					}
					
				}
			}
		}
		
		// The element passed in has been changed in place, and the return value is that same
		// object.
		return sectionElement;
	}
	
	/**
	 * Wraps one component into one-element lists. Its hide value is the rule's expression, or "1"
	 * when the rule has none.
	 */
	private List repeatComponents(int iReportInstanceID,
			                         int iUserId,
			                         ReportEntityInstanceListData reportEntityRows,
			                         EntityList secRptEntList,
									 ReportTableData compRuleData,
									 Element     compItemElement,
									 String strOutLang, String strRepName, String strSectionName,String strOutputFormat) 
	throws VermilionNonFatalException, VermilionFatalException, JDOMException {
		
		ArrayList componentList = new ArrayList();
		ArrayList componentHideList = new ArrayList();
		componentList.add(compItemElement);
		String strHideRule = null;
		if (compRuleData.getHideRule()) {
			strHideRule = compRuleData.getHideWhenEmptyOrZero();
			componentHideList.add(strHideRule);
		} else {
			componentHideList.add("1");
		}
		
		// The group overload clones the Item, so the original passed here is not modified.
		return repeatComponents(iReportInstanceID,iUserId,reportEntityRows,secRptEntList,compRuleData,componentList,componentHideList,strOutLang,strRepName,strSectionName,strOutputFormat);
	}
	
	/**
	 * This method processes a list of components to determine if there is any repeat processing for the
	 * specified component array.  The hide rule is checked for each repeated instance.
	 */
	private List repeatComponents(int iReportInstanceID,
			                         int iUserId,
			                         ReportEntityInstanceListData reportEntityRows,
			                         EntityList secRptEntList,
									 ReportTableData compRuleData,
									 ArrayList     compItemElements,
									 ArrayList     compHideValues,
									 String strOutLang, String strRepName,String strSectionName,String strOutputFormat) 
	throws VermilionNonFatalException, VermilionFatalException, JDOMException {
		
		// Stays null for an unrecognised rule type or an OR rule without a starting row. The
		// components given are then dropped, and an empty list is returned.
		EntityList entList = null;
		ArrayList repeatedComponents      = new ArrayList();
		// Holds the stored component ids that were duplicated. Each original is deleted once,
		// after every iteration has copied it.
		HashSet oldCompIdSet              = new HashSet();
		
		// Process repeat component logic here
		if ("OE".equals(compRuleData.getRepeatRuleType())) {
			// OE: repeat once for each row of the entity, sorted on a field
			entList = getRepeatingEntireEntityList(
					compRuleData.getRepeatEntityId(),
					compRuleData.getRepeatSortFieldId(),
					iUserId);
			
		} else if ("OR".equals(compRuleData.getRepeatRuleType())) {
			// OR: repeat once for each row (ordered on a field) matching a referenced row
			
			// Check if we need to obtain an entity row value
			int entRowId = getEntityRowIdFromEntities(reportEntityRows,secRptEntList,compRuleData.getRepeatEntityId());
			
			// Here the starting row is looked for in the section iteration's rows as well as the
			// report's rows, and a section-level match wins.
			if (entRowId > 0) {
				entList = getRepeatingRefEntityList(
						compRuleData.getRepeatEntityId(),
						entRowId,
						compRuleData.getRepeatEntityFieldId(),
						compRuleData.getRepeatSortFieldId(),
						iUserId);
				
			} else {
				
				if (iReportInstanceID > 0) {
					// The error is recorded for report instances only, and the component is not
					// repeated.
					logReportError(iReportInstanceID,"Insufficient entities provided for component repeat rule");
				}
				entList = null;
			}
		} else if ("CU".equals(compRuleData.getRepeatRuleType())) {
			
			// The section iteration's rows go into the custom processor's parameters ahead of the
			// report entities.
			entList = getRepeatingCustomEntityList(iReportInstanceID, reportEntityRows, secRptEntList, compRuleData.getRepeatCustomClass(), iUserId);
			
		}
		
		if (entList != null) {
			
			Element eleCompDt;
			int oldCompId;
			int newCompId;
			Element eleCompId;
			Element eleOrigCompId;
			
			// For each entity id we found, repeat the components
			for (int i=0;i<entList.getEntityValuesRecordCount(); i++) {
				
				// -- Get the list of rows for this instance
				EntityList rowEntityList = entList.getEntityList(i);
				
				// Process each instance of the components presented to this method
				for (int j=0; j<compItemElements.size();j++) {
					
					// -- Get the component element needing to be processed
					Element eleCompItem = (Element)((Element)compItemElements.get(j)).clone();
					// a.	Check hide condition first (Instance specific for the component)
					
					// Check for the need to hide this item. Each member's own hide expression is
					// taken from the parallel hide list, where a member without a hide rule
					// carries "1" and is kept.
					String hidRule = (String) compHideValues.get(j);
					hidRule = hidRule == null ? "0" : hidRule.trim();
					if (!"1".equals(hidRule)) {
						// -- Evaluate the hide rule
						String hideCondition = null;
						
						// -- Get the element id and relevant information
						eleCompDt = eleCompItem.getChild("ComDt");
						eleCompId = eleCompDt.getChild("Id");
						eleOrigCompId = eleCompDt.getChild("OrigId");
						
						// The id is read from the clone, which may already carry an id assigned by
						// a section repeat. The rule lookup and the expression use OrigId when it
						// is present.
						oldCompId = Integer.parseInt(eleCompId.getText());
						String strComponentName = eleCompDt.getChildText("Name");
						int origCompId = oldCompId;
						if ( eleOrigCompId != null ) {
							origCompId = Integer.parseInt(eleOrigCompId.getText());
						}
						
						// Both the section iteration's rows and this component iteration's rows
						// are passed, so the expression can use either.
						if (iReportInstanceID > 0) {
							// Process the raw data information
							hideCondition = ComponentUtility.parseText(tid, substituteXML.searchEntity(Integer.toString(origCompId), hidRule,
									iReportInstanceID, null,secRptEntList,rowEntityList,strOutLang,strRepName,strSectionName,0, strComponentName,strOutputFormat),strOutLang);
						} else {
							// Process the entity information
							hideCondition = ComponentUtility.parseText(tid, substituteXML.searchEntity(Integer.toString(origCompId), hidRule, 0,reportEntityRows,secRptEntList,rowEntityList,strOutLang,strRepName,strSectionName,0, strComponentName,strOutputFormat),strOutLang);
						}
						
						// If null, empty or zero; skip this item
						if (hideCondition == null || hideCondition.trim().length()==0 || hideCondition.trim().equals("0")) {
							// A hidden iteration produces no copy of this member. Unlike sections,
							// component ids have no iteration suffix, so this leaves no gap in
							// numbering.
							continue;
						}
					}
					
					// -- Change the component id values
					
					// -- Get the element id and relevant information
					eleCompDt = eleCompItem.getChild("ComDt");
					eleCompId = eleCompDt.getChild("Id");
					eleOrigCompId = eleCompDt.getChild("OrigId");
					
					// The ids are read again because the hide block above runs only when the rule
					// has a hide expression.
					oldCompId = Integer.parseInt(eleCompId.getText());
					int origCompId = oldCompId;
					if ( eleOrigCompId != null ) {
						origCompId = Integer.parseInt(eleOrigCompId.getText());
					}
					
					newCompId = 0;
					// For a report instance, the stored component is duplicated with both the
					// section rows and this iteration's rows, and the copy's id is written into
					// the clone.
					if (iReportInstanceID > 0) {
						
						// Set up data to duplicate a component with this entity information
						ViewCompListData componentListData = new ViewCompListData();
						DuplicateCompData compData = new DuplicateCompData();
						compData.setCompId(oldCompId);
						compData.setOrigComponentId(origCompId);
						compData.setUserId(iUserId);
						componentListData.add(compData);
						
						// Attempt the duplication
						componentListData = RgBD.createRepeatReportInstComponents(tid,iReportInstanceID,componentListData,secRptEntList,rowEntityList);
						
						// Store relevant information
						newCompId = ((DuplicateCompData)componentListData.getCompAt(0)).getNewComponentId();
						// The old id is deleted at the end, after every iteration has duplicated
						// it.
						oldCompIdSet.add(new Integer(oldCompId));
					} else {
						// Without a report instance, the next counter value serves as the id.
						newCompId = getNextPseudoCompId();
					}
					
					eleCompId.setText(Integer.toString(newCompId));
					
					// OrigId is created only when missing and placed first in ComDt, so repeated
					// renumbering keeps the first id.
					if (eleOrigCompId == null) {
						eleOrigCompId = new Element("OrigId");
						eleOrigCompId.setText(Integer.toString(oldCompId));
						eleCompDt.addContent(0, eleOrigCompId);
					}
					
					// Add the component entity reference information
					addRptEntElement("CompRptEnts", eleCompDt, rowEntityList);
					
					// Only copies that survived the hide check are returned, ordered by iteration
					// and then by group member.
					repeatedComponents.add(eleCompItem);
				}
			}
			
			// The originals are deleted only after every copy has been created from them.
			if (iReportInstanceID > 0) {
				// Remove all old component instances referenced by the oldCompIdSet
				Iterator itOldCompId = oldCompIdSet.iterator();
				while (itOldCompId.hasNext()) {
					oldCompId = ((Integer)itOldCompId.next()).intValue();
					RgBD.deleteReportInstanceComponent(tid,iReportInstanceID,oldCompId);
				}
			}
		}
		
		return repeatedComponents;
	}
	
	/**
	 * Appends to element a child named rptEntElementName with one Ent per entity in entList. Each
	 * Ent holds EntId and the first row id as EntRowId, plus EntNm and EntValue when the name and
	 * value lookup succeeds. An empty entList still appends an empty container.
	 */
	private void addRptEntElement(String rptEntElementName, Element element, EntityList entList) {
		
		Element sectEnts = new Element(rptEntElementName);
		
		EntityFieldData entData = null;
		
		for (int i=0; i<entList.getEntityCount(); i++) {
			EntityRecord entityRecord = entList.getEntityRecord(i);
			
			Element sectEnt = new Element("Ent");
			
			Element sectEntId = new Element("EntId");
			sectEntId.setText(Integer.toString(entityRecord.getEntityId()));
			
			Element sectEntRowId = new Element("EntRowId");
			// Only values row 0 is used, which is the single row of one iteration.
			sectEntRowId.setText(Integer.toString(entList.getEntityValue(i,0)));
			
			Element sectEntName = new Element("EntNm");
			
			Element sectEntValue = new Element("EntValue");
			
			try{
				// Get the entity name and value for this entity row
				entData = new EntityFieldData();
				entData.setEntityID(entityRecord.getEntityId());
				entData.setEntityRowId(Integer.toString(entList.getEntityValue(i,0)));
				// One lookup per entity fetches the display name and value for this row.
				entData = RgBD.getSingleEntityValue(tid,entData);
				sectEntName.setText(entData.getEntityName());
				// Take care of the CDATA
				sectEntValue.setText("<![CDATA[" + entData.getValue() + "]]>");
			} catch ( Exception e) {
				// A failed lookup is only logged. The Ent is still written with its id and row id,
				// so one bad row does not stop the repeat.
				logManager.error("Exception occured while adding entity value to the Style XML", e);
			}
			sectEnt.addContent(sectEntId);
			sectEnt.addContent(sectEntRowId);
			// The name and value are added only when both texts are non-empty. After a failed
			// lookup both are still empty, so the Ent carries only EntId and EntRowId.
			if (!sectEntName.getText().equals(null) && !sectEntName.getText().equals("") && !sectEntValue.getText().equals(null) && !sectEntValue.getText().equals("") ) {
				sectEnt.addContent(sectEntName);
				sectEnt.addContent(sectEntValue);
			}
			sectEnts.addContent(sectEnt);
		}
		
		// The container is appended as the last child of the section or ComDt.
		element.addContent(sectEnts);
	}
	
	/**
	 * Finds the row id for entityId, returning 0 when neither list holds it. Report rows are
	 * searched first and section rows second, and a section match overrides the report match. For
	 * example, entity 5 with report row 40 and section row 77 yields 77.
	 */
	private int getEntityRowIdFromEntities(ReportEntityInstanceListData reportEntityRows, EntityList secRptEntList,int entityId){
		
		int entityRowId = 0;
		
		ReportEntityInstanceData entData;
		
		if (reportEntityRows != null) {
			
			// First look at the primary entity list for the report
			for (int i=0; i<reportEntityRows.getSize(); i++) {
				entData = reportEntityRows.getFieldAt(i);
				
				// The first report-level match is taken, and later duplicates of the same entity
				// are ignored.
				if (entData.getEntityID()== entityId) {
					// This is the one we want
					entityRowId = entData.getEntityRowID();
					
					// Break the loop
					break;
				}
			}
		}
		
		if (secRptEntList != null) {
			// Now look at the section entity list for the report
			for (int i=0; i<secRptEntList.getEntityCount(); i++) {
				EntityRecord entityRecord = secRptEntList.getEntityRecord(i);
				if (entityRecord.getEntityId()== entityId) {
					// This is the one we want
					entityRowId = secRptEntList.getEntityValue(i, 0);
					
					// Break the loop
					break;
				}				
			}
		}
		// End look for the entity Row Id
		
		return entityRowId;
	}
	
	/**
	 * Synchronized, so threads sharing one helper never receive the same id. The first call
	 * returns 1.
	 */
	private synchronized int getNextPseudoCompId() {
		return pseudoCompId++;
	}
	
	/**
	 * Writes an error record with code "ERR" for the report instance. A failure to log is itself
	 * only logged, so the rule processing that called it carries on.
	 */
	private void logReportError(int reportInstId, String errorMessage) {
		try{
			ErrorData errorData = new ErrorData();
					errorData.setReportInstanceID(reportInstId);
					errorData.setErrorCode("ERR");
					errorData.setErrorTextLog(errorMessage);
			RgBD.logError(tid,errorData);
		} catch(Exception eLogging) {
			logManager.error("FAILED TO UPDATE ERRROR LOG", eLogging);
		}

	}
	
	/**
	 * Converts the Side-By-Side numbering from 1's and 2's to unique values,
	 * starting at 100.
	 * 
	 * @param styleXML
	 */
	private void convertSideBySideNumbering(Document styleXML) throws JDOMException {
		
		// Matches SbyS under any ComDt below the root's children, in document order. Each run of 1
		// values closed by a 2 gets one shared number from 100 up, and a 2 with no pending 1s
		// becomes "0". For example, 1,2,1,1,2,0,2 becomes 100,100,101,101,101,0,0.
		XPath pathComponent = XPath.newInstance("*//ComDt/SbyS");
		
		List lstComDtSbyS = pathComponent.selectNodes(styleXML.getRootElement());
		
		Iterator itrComDtSbyS = lstComDtSbyS.iterator();
		
		Element eleComDtSbyS;
		int sbysId = 100;
		String newSbySVal;
		List<Element> sbysList = new ArrayList<Element>();
		while (itrComDtSbyS.hasNext()){
			eleComDtSbyS = (Element)itrComDtSbyS.next();
			
			// A missing or non-numeric value counts as 0.
			int sbysFlag = VRMUtility.convertToInt(eleComDtSbyS.getText(),0);
			
			if (sbysFlag == 1) {
				// Each 1 waits until a 2 or the end of the list decides its number.
				sbysList.add(eleComDtSbyS);
			} else if (sbysFlag == 2) {
				if (sbysList.size() > 0) {
					// The number is shared by the closing 2 and every pending 1, and the counter
					// then moves on to the next run.
					newSbySVal = Integer.toString(sbysId++);
					eleComDtSbyS.setText(newSbySVal);
					for (Element sbysEle:sbysList) {
						sbysEle.setText(newSbySVal);
					}
					sbysList.clear();
				} else {
					// A 2 that closes no run is reset to "0".
					eleComDtSbyS.setText("0");
				}
			} else {
				// Any other value breaks the run. The pending elements keep their text "1" and
				// receive no number.
				if (sbysList.size() >0) {
					sbysList.clear();
				}
			}
		}
		// 1 values still pending at the end also share a new number, so trailing 1,1 becomes
		// 102,102 when two runs came before them.
		if (sbysList.size() >0) {
			newSbySVal = Integer.toString(sbysId++);
			for (Element sbysEle:sbysList) {
				sbysEle.setText(newSbySVal);
			}
		}
	}
	/**
	 * Converts the unique Side-By-Side values (100 and above) back to 1's and 2's.
	 * A value that occurs only once is reset to 0.
	 */
	public static void restoreSideBySideNumbering(Document styleXML) throws JDOMException {
		// Walks the same SbyS elements in document order. A run of identical values from 100 up is
		// closed by the next positive value that differs from the previous one, or by the end of
		// the list. Values from 1 to 99 are left as they are.
		Element eleComDtSbyS;
		int currSbySValue = 0;
		int lastSbySValue = 0;
		List<Element> sbysList = new ArrayList<Element>();
		XPath pathComponent = XPath.newInstance("*//ComDt/SbyS");
		List lstComDtSbyS = pathComponent.selectNodes(styleXML.getRootElement());
		Iterator itrComDtSbyS = lstComDtSbyS.iterator();
		// Loop through all the components and set the side-by-side values. Convert values of 100 and above to 1,2
		while (itrComDtSbyS.hasNext()){
			eleComDtSbyS = (Element)itrComDtSbyS.next();
			
			currSbySValue = VRMUtility.convertToInt(eleComDtSbyS.getText(),0);
			// Zero never closes a run, but it does become the previous value. A later equal number
			// after a 0 is therefore seen as a change, which closes the run collected before it.
			if (currSbySValue > 0 && currSbySValue != lastSbySValue) {
				// Set sideBySide value for the components in the list
				if (sbysList.size() > 1) {
					// For a run of several elements, all get "1" except the last, which gets "2".
					// For example, 100,100,101,101,101 becomes 1,2,1,1,2.
					for (int i=0; i<sbysList.size(); i++) {
						if (i == sbysList.size()-1) {
							// Last item in the list
							sbysList.get(i).setText("2");
						} else {
							sbysList.get(i).setText("1");
						}
					}
				} else if (sbysList.size() == 1) {
					// A value that occurs only once has no partner and is reset to "0".
					sbysList.get(0).setText("0");
				}
				sbysList.clear();
			}
			// Only the unique values from 100 up are collected, and lower markers pass through
			// unchanged.
			if (currSbySValue >= 100) {
				sbysList.add(eleComDtSbyS);
			}
			lastSbySValue = currSbySValue;
		}
		// The last run is closed after the loop with the same rules: "1" for every element but the
		// last, "2" for the last, or "0" when it holds one element.
		if (sbysList.size() > 1) {
			for (int i=0; i<sbysList.size(); i++) {
				if (i == sbysList.size()-1) {
					// Last item in the list
					sbysList.get(i).setText("2");
				} else {
					sbysList.get(i).setText("1");
				}
			}
		} else if (sbysList.size() == 1) {
			sbysList.get(0).setText("0");
		}
	}
}

/*
 * Groups the sections of one report definition with two maps: component definition id to section
 * number, and section number to template string. setCompSectionMap keeps the list in step with the
 * first map by appending a default section for each section number the map names but the list
 * lacks. Those new sections take the report definition id held at that moment, so set the id
 * first. setReportDefinitionId also rewrites the id on every section already in the list. Lookups
 * by section number scan the list in order.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class ReportSectionListData extends SuperData {

	private static final long serialVersionUID = 1L;
	private int reportDefinitionId;
	private int reportHistoryId;
	private ArrayList<ReportSectionData> alSection = new ArrayList<ReportSectionData>();
	private HashMap<Integer, Integer> compSectionMap = new HashMap<Integer, Integer>();
	private HashMap<Integer, String> sectionTemplateMap = new HashMap<Integer, String>();
	
	/**
	 * Leaves reportDefinitionId at 0, so any sections that setCompSectionMap creates get id 0
	 * until setReportDefinitionId is called.
	 */
	public ReportSectionListData() {}
	
	/**
	 * Accepts the report definition id to which the sections belong
	 * @param iReportDefinitionId
	 */
	public ReportSectionListData(int iReportDefinitionId) {
		this.reportDefinitionId = iReportDefinitionId;
	}
	
	/**
	 * Returns the live list, so sections appended through it skip the id update and the component
	 * map check.
	 */
	public ArrayList<ReportSectionData> getAlReportSections() {
		return alSection;
	}

	/**
	 * Gets the report section at some index
	 * @param iIndex
	 */
	public ReportSectionData getReportSectionDataAt(int iIndex) {
		return alSection.get(iIndex);
	}
	
	/**
	 * Sets the report section at some index
	 * @param iIndex
	 * @param mInput
	 */
	public void setReportSectionDataAt(int iIndex, ReportSectionData mInput) {
		alSection.set(iIndex, mInput);
	}
	
	/**
	 * Gets the number of sections
	 * @return
	 */
	public int getSize() {
		return alSection.size();
	}

	public void add(ReportSectionData sectionData) {
		alSection.add(sectionData);
		
	}
	
	/**
	 * Update the report definition id of the sections
	 * @param reportDefId
	 */
	public void setReportDefinitionId(int reportDefId) {
		// Only sections in the list at call time are updated; sections added later keep whatever
		// id they were built with.
		this.reportDefinitionId = reportDefId;
		for (int i=0; i<this.getSize(); i++) {
			ReportSectionData sectionData = this.getReportSectionDataAt(i);
			sectionData.setIReportDefnID(reportDefId);
		}
	}
	
	/**
	 * Returns the report definition id of the sections
	 * @return
	 */
	public int getReportDefinitionId() {
		return this.reportDefinitionId;
	}

	/**
	 * @param iReportHistoryId
	 */
	public void setReportHistoryId(int iReportHistoryId) {
		this.reportHistoryId = iReportHistoryId;
	}

	/**
	 * @return the reportHistoryId
	 */
	public int getReportHistoryId() {
		return reportHistoryId;
	}
	
	/**
	 * Returns the first section whose number matches, or null when none does; any later duplicates
	 * with that number are never returned.
	 */
	public ReportSectionData getReportSectionBySectionNo(int iSectionNo) {
		ReportSectionData section = null;
		
		for (ReportSectionData currSection:alSection) {
			if (currSection.getISectionNo()==iSectionNo) {
				section = currSection;
				break;
			}
		}
		return section;
	
	}

	/**
	 * @return the compSectionMap
	 */
	public HashMap<Integer, Integer> getCompSectionMap() {
		// Returns the live map, so edits through it change lookups but add no sections.
		return compSectionMap;
	}

	/**
	 * @param compSectionMap the compSectionMap to set
	 */
	public void setCompSectionMap(HashMap<Integer, Integer> compSectionMap) {
		
		// The map is stored, not copied, and only this call adds missing sections; later changes
		// to the map by the caller add none.
		this.compSectionMap = compSectionMap;
		
		// Ensure sections for all components exist in the list of sections
		// Get the unique existing section numbers
		HashSet<Integer> existingSections = new HashSet<Integer>();
		for (ReportSectionData currSection:alSection) {
			existingSections.add(currSection.getISectionNo());
		}
		
		// Get the unique referenced section numbers
		HashSet<Integer> missingSections = new HashSet<Integer>();
		// A section number used by several components is collected only once because
		// missingSections is a set.
		for (int sectionNo:compSectionMap.values()) {
			if (!existingSections.contains(sectionNo)) {
				missingSections.add(sectionNo);
			}
		}
		
		// Add a section for each referenced section number that lacks a matching section
		for (int sectionNo:missingSections) {
			ReportSectionData reportSectionData = new ReportSectionData(this.reportDefinitionId,sectionNo);
			this.alSection.add(reportSectionData);
		}
		
	}
	
	/**
	 * Returns the section for the specified component definition id 
	 * @param compDefnId
	 * @return
	 */
	public int getComponentSection(int compDefnId) {
		// compDefnId must be a key of the map: a missing key gives null, and unboxing it to int
		// throws NullPointerException.
		return compSectionMap.get(compDefnId);
	}
	
	/**
	 * Returns a list of component definition ids in a given section
	 * @param iSectionNo
	 * @return
	 */
	public List<Integer> getComponentsBySectionNo(int iSectionNo) {
		ArrayList<Integer> sectionComponents = new ArrayList<Integer>();
		for (int componentId:compSectionMap.keySet()) {
			// The Integer from the map is unboxed, so this is a numeric comparison. The result
			// order follows the map's key iteration, not insertion order.
			if (compSectionMap.get(componentId)==iSectionNo) {
				sectionComponents.add(componentId);
			}
		}
		return sectionComponents;
	}
	
	/**
	 * Determines if any section rules exist
	 * @return
	 */
	public boolean rulesExist() {
		// Because && binds tighter than ||, a section has a rule when its hide flag is set, or its
		// repeat rule type is neither empty nor "OO". So "OO" counts the same as no repeat rule.
		// The loop stops at the first match.
		boolean rulesExist = false;
		for (ReportSectionData sectRule:this.getAlReportSections()) {
			if (sectRule.getHideRule() || sectRule.getRepeatRuleType()!=null && sectRule.getRepeatRuleType().length()>0 && !sectRule.getRepeatRuleType().equals("OO")) {
				rulesExist = true;
				break;
			}
		}
		
		return rulesExist;
		
	}

	public void setSectionTemplateMap(HashMap<Integer, String> sectionTemplateMap) {
		// The map is stored, not copied; getTemplate returns null for a section number that has no
		// entry.
		this.sectionTemplateMap = sectionTemplateMap;
	}

	public String getTemplate(int iSectionNo) {
		return sectionTemplateMap.get(iSectionNo);
	}
	
	
}

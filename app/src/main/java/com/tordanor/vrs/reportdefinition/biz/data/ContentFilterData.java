/*
 * Describes one content filter for a report definition: its ID, name and description, its
 * per-section settings in a SortedMap keyed by Integer, and untyped lists of report revisions and
 * obligations. Every field starts at 0 or null, including the map and both lists, so callers must
 * check for null before they iterate. Setters store the given collections by reference, so later
 * changes the caller makes to them are visible here.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

import java.util.ArrayList;
import java.util.SortedMap;

/**
 *
 * ContentFilterData.java
 * This is a data java class file which contains ContentFilter's
 * related information, It also contains collection of contentFilterSections.
 * This data will be populated by using the standard (java bean) getters & setters.
 */
public class ContentFilterData extends SuperData 
{
	private int contentFilterID;
    private int  reportDefinitionID;
    private String contentFilterName; 
    private String contentFilterDescription;
    /**
     * A SortedMap iterates in ascending key order, so sections come back ordered by their Integer
     * key, not by ContentSectionData.compareTo.
     */
    private SortedMap<Integer,ContentSectionData> contentFilterSections;
    /**
     * A raw ArrayList, like alObligations: the element type is not fixed here, so readers must
     * cast each element.
     */
    private ArrayList alReportRevisions;
    private ArrayList alObligations;
    
    public ContentFilterData(){
         	
    }
    
	/**
	 * @return contentFilterID
	 */
	public int getContentFilterID() {
		return contentFilterID;
	}
	
	/**
	 * @return contentFilterName
	 */
	public String getContentFilterName() {
		return contentFilterName;
	}
	/**
	 * @return reportDefinitionID
	 */
	public int getReportDefinitionID() {
		return reportDefinitionID;
	}
	/**
	 * @param contentFilterID The contentFilterID to set.
	 */
	public void setContentFilterID(int contentFilterID) {
		this.contentFilterID = contentFilterID;
	}
	/**
	 * @param contentFilterName The contentFilterName to set.
	 */
	public void setContentFilterName(String contentFilterName) {
		this.contentFilterName = contentFilterName;
	}
	/**
	 * @param reportDefinitionID The reportDefinitionID to set.
	 */
	public void setReportDefinitionID(int reportDefinitionID) {
		this.reportDefinitionID = reportDefinitionID;
	}
	
	/**
	 * @return contentFilterSections
	 */
	public SortedMap<Integer,ContentSectionData> getContentFilterSections() {
		return contentFilterSections;
	}
	
	/**
	 * @param contentFilterSections The contentFilterSections to set.
	 */
	public void setContentFilterSections(SortedMap<Integer,ContentSectionData> contentFilterSections) {
		this.contentFilterSections = contentFilterSections;
	}
    
	/**
	 * @return contentFilterDescription
	 */
	public String getContentFilterDescription() {
		return contentFilterDescription;
	}
	/**
	 * @param contentFilterDescription The contentFilterDescription to set.
	 */
	public void setContentFilterDescription(String contentFilterDescription) {
		this.contentFilterDescription = contentFilterDescription;
	}
	
	/**
	 * These accessors drop the al prefix of the fields they read and write.
	 */
	public ArrayList getReportRevisions() {
		return alReportRevisions;
	}

	public void setReportRevisions(ArrayList alReportRevisions) {
		this.alReportRevisions = alReportRevisions;
	}
	public ArrayList getObligations()
	{
		return alObligations;
	}
	public void setObligations(ArrayList _oblig)
	{
		this.alObligations = _oblig;
	}
}

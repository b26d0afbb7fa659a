/*
 * Holds a report's ordered sections, filter mapping and permission codes, and owns the
 * ReportPropertyChangeListener whose flag records edits; addSection raises that flag directly.
 * Queries walk all sections to merge component ids and to derive the next area uId.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;

public class Report implements Serializable{

	private static final long serialVersionUID = 1L;
	private ArrayList<Section> sections = new ArrayList<Section>();
	private FilterMapping filterMapping = new FilterMapping();
	private int userPermission = 0;
	private int reportPermission = 0;
	private static int UPDATE = 2;
	private int areaUId = 0;
	private ReportPropertyChangeListener reportPropertyChangeListener = new ReportPropertyChangeListener();
	
	public ReportPropertyChangeListener getReportPropertyChangeListener() {
		return reportPropertyChangeListener;
	}

	public ArrayList<Section> getSections() {
		return sections;
	}

	/**
	 * Positions are 1-based: getSection(1) returns the first section, while 0, negatives or values
	 * above the size give null.
	 */
	public Section getSection(int sectionId) {
		sectionId--;
		if(sectionId >= 0 && sectionId < sections.size()){ 
			return sections.get(sectionId);
		}
		return null;
	}	
	
	public void addSection(Section section) {
		reportPropertyChangeListener.setReportModified(true);
		sections.add(section);		
	}

	public int getUserPermission() {
		return userPermission;
	}

	public void setUserPermission(int userPermission) {
		this.userPermission = userPermission;
	}

	public int getReportPermission() {
		return reportPermission;
	}
	
	public void setReportPermission(int reportPermission) {
		this.reportPermission = reportPermission;
	}	

	public FilterMapping getFilterMapping() {
		return filterMapping;
	}

	public void setFilterMapping(FilterMapping filterMapping) {
		this.filterMapping = filterMapping;
	}
	
	/**
	 * Makes a list of all componentIds used in the sections of this report, without duplicates.
	 */
	public ArrayList<Integer> getComponentIds(){
		// The set drops ids repeated within or across sections, so the order of the returned list
		// is not defined.
		HashSet<Integer> componentIds = new HashSet<Integer>();
		for (Section section : sections) {
			componentIds.addAll(section.getComponentIds());
		}
		return new ArrayList<Integer>(componentIds);
	}

	/**
	 * We will use report user permission & report permission to determine whether report is editable or read only.
	 */
	public boolean isReadOnly(){
		// Editable only when both codes equal UPDATE; for example, report 2 with user 1 gives read
		// only.
		if(getReportPermission() == UPDATE && getUserPermission() == UPDATE){
			return false;
		}
		return true;
	}

	/**
	 * Raises areaUId to the largest uId of the non-header, non-footer areas, then returns it plus
	 * one: uIds 3, 7, 5 give 8 on a first call. With no such area, the previous result is
	 * incremented.
	 */
	public int getNextAreaUId(){
		for (Section section : sections) {
			for (Area area : section.getAreas()) {
				if(area.isFooter() || area.isHeader()){// ignoring header/footer in section
					continue;
				}
				areaUId = Math.max(areaUId, area.getuId());
			}
		}
		return ++areaUId;
	}
}

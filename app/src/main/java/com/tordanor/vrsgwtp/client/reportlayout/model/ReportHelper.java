/*
 * Edits a report's ordered section list in place and keeps two things aligned with it: each
 * section's id, which is its one-based list position, and the filter mapping list, whose entries
 * sit at the same index as their section. Each structural change works by index sectionId-1,
 * renumbers the sections, then applies the same move to the filter mapping list and renumbers
 * that. Area removal touches only one section's area list.
 */
package com.tordanor.vrsgwtp.client.reportlayout.model;

import com.tordanor.vrsgwt.shared.reportlayout.Area;
import com.tordanor.vrsgwt.shared.reportlayout.FilterMappingMap;
import com.tordanor.vrsgwt.shared.reportlayout.Report;
import com.tordanor.vrsgwt.shared.reportlayout.Section;

/**
 * ReportHelper to perform certain ops/functions on reports.
 */
public class ReportHelper {
	/**
	 * Removes a section, re-numbers sections and updates the filter mapping.
	 * 
	 * @param report report to remove the section from
	 * @param sectionId section id to remove
	 */
	public static void removeSection(Report report, int sectionId) {
		// Section ids are one-based, so id n is removed from list index n-1; a missing section
		// leaves the list unchanged.
		Section section = report.getSection(sectionId);
		boolean removed = false;
		if (section!=null) {
			report.getSections().remove(sectionId-1);
			section.getReportPropertyChangeListener().setReportModified(true);
			removed = true;
		}
		
		// Renumbering runs even when nothing was removed; removing id 2 from sections 1, 2, 3
		// leaves ids 1 and 2.
		reNumberSections(report);
		
		// update the filter mapping 
		if (removed) {
			
			// get the removed sections mapping
			FilterMappingMap filterMappingMap = report.getFilterMapping().getMapList().get(sectionId-1);
			// The mapping entry was read at the removed section's old index, which the mapping
			// list still holds because only the section list has shifted so far.
			if (filterMappingMap!=null) {
				
				// remove the section from the filter mapping map list
				report.getFilterMapping().getMapList().remove(sectionId-1);
				report.getFilterMapping().renumber();
				
				// add to the del list - remove the -1 value first
				Integer minusOne = new Integer(-1);
				// The -1 entry is taken out before the removed mapping's getN value is added, and
				// the contains checks keep the delete list free of duplicates.
				if (report.getFilterMapping().getDelList().contains(minusOne)) {
					report.getFilterMapping().getDelList().remove(minusOne);
				}
				Integer beforeReportOpenedId = filterMappingMap.getN();
				if (!report.getFilterMapping().getDelList().contains(beforeReportOpenedId)) {
					report.getFilterMapping().getDelList().add(beforeReportOpenedId);
				}
			}
			
		}
	}
	
	/**
	 * Moves a section up, re-numbers sections and updates the filter mapping.
	 * 
	 * @param report report the section belongs to
	 * @param sectionId section id to move up
	 * @return flag to indicate if the section was moved up
	 */
	public static boolean moveSectionUp(Report report, int sectionId) {
		Section section = report.getSection(sectionId);
		// Id 1 is already first and cannot move up; moving id 3 removes index 2 and reinserts at
		// index 1, so it becomes id 2.
		if (section!=null && sectionId!=1 && report.getSections().size()>1) {
			report.getSections().remove(sectionId-1);
			report.getSections().add(sectionId-2, section);
			reNumberSections(report);
			
			// update the filter mapping
			FilterMappingMap filterMappingMap = report.getFilterMapping().getMapList().get(sectionId-1);
			// The mapping entry is fetched at the section's old index and moved the same way, so
			// it stays paired with its section.
			if (filterMappingMap!=null) {
				report.getFilterMapping().getMapList().remove(sectionId-1);
				report.getFilterMapping().getMapList().add(sectionId-2, filterMappingMap);
				report.getFilterMapping().renumber();
			}
			return true;
		}
		return false;
	}

	/**
	 * Moves a section down, re-numbers sections and updates the filter mapping.
	 * 
	 * @param report report the section belongs to
	 * @param sectionId section id to move down
	 * @return flag to indicate if the section was moved down
	 */
	public static boolean moveSectionDown(Report report, int sectionId) {
		Section section = report.getSection(sectionId);
		Section nextSection = report.getSection(sectionId+1);
		// A section with no following section is last and cannot move down; moving id 2 of 3
		// removes index 1, then inserts at index 2, the end of the shortened list, so it becomes
		// id 3.
		if (section!=null && nextSection!=null && report.getSections().size()>1) {
			report.getSections().remove(sectionId-1);
			report.getSections().add(sectionId, section);
			reNumberSections(report);
			
			// update the filter mapping
			FilterMappingMap filterMappingMap = report.getFilterMapping().getMapList().get(sectionId-1);
			if (filterMappingMap!=null) {
				report.getFilterMapping().getMapList().remove(sectionId-1);
				report.getFilterMapping().getMapList().add(sectionId, filterMappingMap);
				report.getFilterMapping().renumber();
			}
			return true;
		}
		return false;		
	}

	/**
	 * Moves a section to a requested postion, re-numbers sections and updates the filter mapping.
	 * 
	 * @param report report the section belongs to
	 * @param sectionId section id to be moved
	 * @param newPosition position to move the section to
	 * @return flag to indicate if the section was moved
	 */
	public static boolean moveSection(Report report, int sectionId, int newPosition) {
		Section section = report.getSection(sectionId);
		if (section!=null) {
			report.getSections().remove(sectionId-1);
			// Unlike sectionId, newPosition is a zero-based index into the list after removal, so
			// it must lie between 0 and that list's size.
			report.getSections().add(newPosition, section);
			reNumberSections(report);
			
			// update the filter mapping
			FilterMappingMap filterMappingMap = report.getFilterMapping().getMapList().get(sectionId-1);
			if (filterMappingMap!=null) {
				report.getFilterMapping().getMapList().remove(sectionId-1);
				report.getFilterMapping().getMapList().add(newPosition, filterMappingMap);
				report.getFilterMapping().renumber();
			}
			return true;
		}
		return false;		
	}

	/**
	 * Removes an area from a section.
	 * 
	 * @param report report the section belongs to
	 * @param sectionId id of section
	 * @param areaId id of area to remove
	 * @return flag to indicate if the area was removed
	 */
	public static boolean removeArea(Report report, int sectionId, int areaId) {
		Section section = report.getSection(sectionId);
		if (section!=null) {
			int removeIndex = -1;
			int i=0;
			// Only the first area with a matching id is found; removal waits until after the loop
			// so the list is not changed while being iterated.
			for (Area area : section.getAreas()) {
				if (area.getId()==areaId) {
					removeIndex = i;
					break;
				}
				i++;
			}
			
			if (removeIndex>-1) {
				section.getAreas().remove(removeIndex);
				// Only an actual removal marks the report modified; an unknown section or area id
				// returns false with nothing changed.
				section.getReportPropertyChangeListener().setReportModified(true);
				return true;
			} else {
				return false;
			}
		}
		return false;
	}
	
	/**
	 * Re-numbers the section list continously i.e. 1, 2, 3 etc.
	 * 
	 * @param report report whos sections will be re-numbered
	 */
	private static void reNumberSections(Report report) {
		// Ids follow list order from 1, which the other methods rely on when using sectionId-1 as
		// the list index.
		int sectionId = 1;
		for (Section section : report.getSections()) {
			section.setId(sectionId);
			sectionId++;
		}
	}
}

/*
 * Renumbers the side-by-side markers on the components of a parsed report, and can turn them back.
 * In the marked form, a component's SbyS is 1 while a group is open and 2 on the group's last
 * member. initializeSideBySideGroupNewUniqueValues gives each group one shared number above 100,
 * and initializeSideBySideGroupOriginalValues rebuilds the 1/2 form from those numbers. Both
 * public methods walk each section's area lists, then its own list, then its header and footer,
 * and hand each ComponentList to a private overload. The counter lives on the instance, so numbers
 * stay unique across all lists of one run.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.rg2.model.style.Area;
import com.tordanor.vrs3.rg2.model.style.AreaList;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.ComponentDetails;
import com.tordanor.vrs3.rg2.model.style.ComponentList;
import com.tordanor.vrs3.rg2.model.style.Footer;
import com.tordanor.vrs3.rg2.model.style.Header;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Section;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SideBySideTransformationProcessor {
	private Log log = LogFactory.getLog(SideBySideTransformationProcessor.class);
	private int tid;
	/**
	 * Counter shared by every list this instance processes. It is incremented before use, so the
	 * first group gets 101 and each later group gets the next number.
	 */
	private int sideBySideGroupUniqueValue = 100;
	private Report processedReport = null;
	private final static int SIDE_BY_SIDE_GROUP_INITIAL_VALUE=1;
	/**
	 * The new-values pass treats any value other than 1 and 2 as ungrouped, including numbers it
	 * has already assigned, so running it a second time changes nothing.
	 */
	private final static int SIDE_BY_SIDE_GROUP_DELIMITER_VALUE=2;
	
	public SideBySideTransformationProcessor(int tid,Report processedReport){
		this.tid = tid;
		this.processedReport = processedReport;
	}
	/**
	 * Does nothing when the report is null. Null sections, areas, headers and footers are skipped,
	 * and a null component list is left to the overload, which ignores it.
	 */
	public void initializeSideBySideGroupNewUniqueValues(){
		LoggingHelper.logDebug(log, tid, "Entering initializeSideBySideGroupNewUniqueValues()");
		if(processedReport!=null){
			List<Section> reportSectionList = processedReport.getAllSections();
			for(Section section:reportSectionList){
				if(section!=null){
					AreaList areaListObject = section.AreaList;
					if(areaListObject!=null && areaListObject.Area!=null){
					List<Area> areaList = areaListObject.Area;
						for(Area area:areaList){
							if(area!=null){
								initializeSideBySideGroupNewUniqueValues(area.ComList);
							}
						}
					}
					initializeSideBySideGroupNewUniqueValues(section.ComList);
					
					Header processedSectionHeader = section.Header;
					if(processedSectionHeader!=null){
						initializeSideBySideGroupNewUniqueValues(processedSectionHeader.ComList);
					}
					Footer processedSectionFooter = section.Footer;
					if(processedSectionFooter!=null){
						initializeSideBySideGroupNewUniqueValues(processedSectionFooter.ComList);
					}
				}
			}
		}
		
		LoggingHelper.logDebug(log, tid, "Exiting initializeSideBySideGroupNewUniqueValues()");
	}
	/**
	 * Scans items in list order, queuing the details of each component marked 1 until one marked 2
	 * arrives. That closer is queued too, the counter moves up, and every queued entry takes the
	 * new number. Example: SbyS 1,1,2,0,1,2 with the counter at 100 becomes 101,101,101,0,102,102.
	 * Entries marked 1 with no later 2 are still queued when the loop ends and keep the value 1.
	 * Null components or details are passed over.
	 */
	private void initializeSideBySideGroupNewUniqueValues(ComponentList componentListObject){
		LoggingHelper.logDebug(log, tid, "Entering initializeSideBySideGroupNewUniqueValues(ComponentList)");
		if(componentListObject!=null){
			int componentDetailsSideBySide = 0;
			// the components will be sequential
			List<ComponentDetails> processedSideBySideComponentDetailsList = new ArrayList<ComponentDetails>(0);
			List<Component> componentItemList = componentListObject.Item;
			if(componentItemList!=null && componentItemList.size()>0){
				
				for(Component component:componentItemList){
					
					if(component!=null && component.ComDt!=null){
						componentDetailsSideBySide = component.ComDt.SbyS;
						if(componentDetailsSideBySide==SIDE_BY_SIDE_GROUP_INITIAL_VALUE){
							processedSideBySideComponentDetailsList.add(component.ComDt);
						}else if(componentDetailsSideBySide==SIDE_BY_SIDE_GROUP_DELIMITER_VALUE){
							processedSideBySideComponentDetailsList.add(component.ComDt);
							sideBySideGroupUniqueValue++;
							// now process the pending collection
							for(ComponentDetails processedSideBySideComponentDetails:processedSideBySideComponentDetailsList){
								processedSideBySideComponentDetails.SbyS = sideBySideGroupUniqueValue;
							}
							// Clearing starts the next group empty, so members of a finished group
							// are not renumbered again.
							processedSideBySideComponentDetailsList.clear();
						}
					}
				}
			}
		}
		LoggingHelper.logDebug(log, tid, "Exiting initializeSideBySideGroupNewUniqueValues(ComponentList)");
	}
	
	public void initializeSideBySideGroupOriginalValues(){
		LoggingHelper.logDebug(log, tid, "Entering initializeSideBySideGroupOriginalValues()");
		if(processedReport!=null){
			List<Section> reportSectionList = processedReport.getAllSections();
			for(Section section:reportSectionList){
				if(section!=null){
					AreaList areaListObject = section.AreaList;
					if(areaListObject!=null && areaListObject.Area!=null){
					List<Area> areaList = areaListObject.Area;
						for(Area area:areaList){
							if(area!=null){
								initializeSideBySideGroupOriginalValues(area.ComList);
							}
						}
					}
					initializeSideBySideGroupOriginalValues(section.ComList);
					
					Header processedSectionHeader = section.Header;
					if(processedSectionHeader!=null){
						initializeSideBySideGroupOriginalValues(processedSectionHeader.ComList);
					}
					Footer processedSectionFooter = section.Footer;
					if(processedSectionFooter!=null){
						initializeSideBySideGroupOriginalValues(processedSectionFooter.ComList);
					}
				}
			}
		}
		LoggingHelper.logDebug(log, tid, "Exiting initializeSideBySideGroupOriginalValues()");
	}
	/**
	 * Groups details by any positive SbyS value; the LinkedHashMap keeps groups in the order their
	 * value first appears. Each group is then rewritten: every member gets 1 and, when the group
	 * has more than one member, its last member in list order gets 2. Example: 101,0,101,102
	 * becomes 1,0,2,1, and the lone 102 becomes 1 with no closer. Zero and negative values are
	 * left alone. Grouping is per list, so equal numbers in different lists are handled
	 * separately.
	 */
	private void initializeSideBySideGroupOriginalValues(ComponentList componentListObject){
		LoggingHelper.logDebug(log, tid, "Entering initializeSideBySideGroupOriginalValues(ComponentList)");
		if(componentListObject!=null){
			int componentDetailsSideBySide = 0;
			List<ComponentDetails> processedSideBySideComponentDetailsList= null;
			Map<Integer,List<ComponentDetails>> sideBySideGroupMap = new LinkedHashMap<Integer,List<ComponentDetails>>(0);
			List<Component> componentItemList = componentListObject.Item;
			if(componentItemList!=null && componentItemList.size()>0){
				
				for(Component component:componentItemList){
					if(component!=null && component.ComDt!=null){
						componentDetailsSideBySide = component.ComDt.SbyS;
						if(componentDetailsSideBySide>0){
							processedSideBySideComponentDetailsList = sideBySideGroupMap.get(componentDetailsSideBySide);
							if(processedSideBySideComponentDetailsList==null){
								processedSideBySideComponentDetailsList = new ArrayList<ComponentDetails>(0);
								sideBySideGroupMap.put(componentDetailsSideBySide, processedSideBySideComponentDetailsList);
							}
							processedSideBySideComponentDetailsList.add(component.ComDt);
						}
					}
				}
				// now process unique grouped original values
				// define key set, while iterating in the map
				Set<Integer> sideBySideGroupMapKeySet  = sideBySideGroupMap.keySet();
				int index = 0;
				int processedSideBySideComponentDetailsListSize = 0;
				for(Integer sideBySideGroupValue:sideBySideGroupMapKeySet){
					// index counts members within the current group and must restart for each
					// group so that its last member can be recognised.
					index = 0;
					processedSideBySideComponentDetailsList = sideBySideGroupMap.get(sideBySideGroupValue);
					processedSideBySideComponentDetailsListSize = processedSideBySideComponentDetailsList.size();
					for(ComponentDetails processedSideBySideComponentDetails:processedSideBySideComponentDetailsList){
						// intially mark all as 1
						processedSideBySideComponentDetails.SbyS = SIDE_BY_SIDE_GROUP_INITIAL_VALUE;
						index++;
						if(processedSideBySideComponentDetailsListSize>1){
							// mark the last element delimter
							if(index==processedSideBySideComponentDetailsListSize){
								processedSideBySideComponentDetails.SbyS = SIDE_BY_SIDE_GROUP_DELIMITER_VALUE;
							}
						}
					}
				}
			}
		}
		LoggingHelper.logDebug(log, tid, "Exiting initializeSideBySideGroupOriginalValues(ComponentList)");
	}

}

/*
 * Builds and maintains per-report content filters, which pick a subset of report sections and give
 * them a display order. Filters and the report's section list are loaded from RgBD and cached
 * through VRMCacheManager under "mapReportContentFilters" and "allReportSections".
 * getReportContentFilters with a report definition ID fills both caches and the session's section
 * map. orderContentFilters then orders sections for display, while applyContentFilter rewrites
 * section XML into a reduced Report document. Most checked exceptions are printed and not
 * rethrown, so callers get an empty or partial result instead of an exception.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.SecurityViolationException;
import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMCacheManager;
import com.tordanor.vrs.reportdefinition.biz.data.ContentFilterData;
import com.tordanor.vrs.reportdefinition.biz.data.ContentSectionData;
import com.tordanor.vrs.reportdefinition.biz.data.ReportSectionData;
import com.tordanor.vrs.rg.biz.bd.RgBD;
import com.tordanor.vrs.rg.biz.data.ErrorRemovalData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class ContentFilterUtil {
	private static Log log = LogFactory.getLog(ContentFilterUtil.class);
	
	/**
	 * Filters keyed by content filter ID. Methods read the filters from the cache into a local
	 * map before using them, so the cache, not an earlier assignment, decides what each call sees.
	 */
	private static SortedMap<Integer, ContentFilterData> mapReportContentFilters = null;
	
	
	/**
	 * Returns "<Report><SecList>…</SecList>[<FilteredOutComps>…</FilteredOutComps>]</Report>",
	 * holding only the sections named by the filter, in filter order. Example: sections 1, 2 and 3
	 * with filter entries section 3 at order 10 and section 1 at order 20 yield section 3's XML,
	 * then section 1's. If parsing fails, the exception is printed and whatever was appended so
	 * far is returned.
	 */
	public static StringBuilder applyContentFilter(int tid, ContentFilterData contentFilterData, String strReportSections, 
			ReportInstanceData repInstData)
																	throws VermilionFatalException {
		StringBuilder sbFilteredReportSections = new StringBuilder();
		TreeMap mapFilteredReportSections = new TreeMap();
		log.debug("Entering applyContentFilter()");
		
		try {
			// This local map holds raw section XML strings, not the cached section map.
			TreeMap mapReportSections = new TreeMap();
			SchemaParser schemaParser = new SchemaParser(tid);
	        Document reportSectionsDoc = schemaParser.getXmlDocument(strReportSections);
	        Element rootElement = reportSectionsDoc.getRootElement();
	        
	        XPath secListPath = null;
	        List lstSections = null;
	        
	        // add all report sections to a TreeMap. Key is section number and value is section xml
	        secListPath = XPath.newInstance("//Section");
	        lstSections = secListPath.selectNodes(rootElement);
	        Iterator itSections = lstSections.iterator();
	        while (itSections.hasNext()){
		        Element section  = (Element) itSections.next();
		        // The Id child must hold an integer; a missing Id or non-numeric text ends the
		        // whole method through the catch block.
		        Integer iSectionNumber = Integer.valueOf(section.getChild("Id").getText());
		        String strSectionXML = schemaParser.eleToString(section);
		        mapReportSections.put(iSectionNumber, strSectionXML);
		    }
	        // add the filtered report sections to another TreeMap. key is filter order and value is section xml
	        Iterator itFilterValues = contentFilterData.getContentFilterSections().values().iterator();
	        while (itFilterValues.hasNext()) {
	        	ContentSectionData filterSection = (ContentSectionData)itFilterValues.next();
	        	// Keyed by filter order so that the TreeMap's ascending key order becomes the
	        	// output order. Two filter entries with the same order keep only the last one.
	        	Object strFilterSectionXML = mapReportSections.get(Integer.valueOf(""+filterSection.getSectionNumber()));
	        	if (strFilterSectionXML != null) {
	        		mapFilteredReportSections.put(Integer.valueOf(""+filterSection.getFilterOrder()), strFilterSectionXML);
	        	}
	        }
	        // write all the filtered sections to StringBuilder in order by filter
	        Iterator itStrFilter = mapFilteredReportSections.values().iterator();
	        if (itStrFilter != null) {
	        	sbFilteredReportSections.append("<Report><SecList>");
	        	while(itStrFilter.hasNext()) {
	        		sbFilteredReportSections.append(itStrFilter.next());
	        	} 
	        	sbFilteredReportSections.append("</SecList>");
	        }
	        // if report instance data passed in, this means that error report is meant to be filtered
	        // write details of nonfiltered report sections out in order to remove errors from DB
	        if (repInstData != null) {
	        	// Deletes error records for the components of every section that is not in the
	        	// filter, and returns those component IDs so they can be listed below.
	        	ArrayList filteredOutComponentIDs = 
	        			removeNotFilteredSectionsLogData(tid, mapReportSections, contentFilterData.getContentFilterSections(), repInstData);
	        	// write out log data that is filtered out i.e. components that were not in the filter
		        if (itStrFilter != null) { 
		        	sbFilteredReportSections.append("<FilteredOutComps>");
		        	for (int m=0; m< filteredOutComponentIDs.size(); m++) {
		        		sbFilteredReportSections.append("<c>"+ (String) filteredOutComponentIDs.get(m) + "</c>");
		        	}
		        	sbFilteredReportSections.append("</FilteredOutComps>");
		        }
	        }
	        sbFilteredReportSections.append("</Report>");
		} catch(Exception e) {
			e.printStackTrace();
		}
		log.debug("Exiting applyContentFilter()");
		return sbFilteredReportSections;
	}

	/**
	 * Looks the filter up by ID in the cached map only; nothing is read from the database here.
	 */
	public static ContentFilterData getContentFilter(int iContentFilterID, HttpServletRequest request) {
		SortedMap<Integer, ContentFilterData> mapReportContentFilters = ContentFilterUtil.getReportContentFilters(request);
		ContentFilterData contentFilter = mapReportContentFilters.get(Integer.valueOf(""+iContentFilterID));
		return contentFilter;
	}
	
	public static SortedMap<Integer, ContentFilterData> getReportContentFilters(int tid,
			int iRepDefnID, HttpServletRequest request) {
		// Uses the cache when it already holds filters and reloads from the database only when it
		// is empty.
		return ContentFilterUtil.getReportContentFilters(tid, iRepDefnID, request, false);
	}
	
	public static SortedMap<Integer, ContentFilterData> getReportContentFilters(int tid,
			int iRepDefnID, HttpServletRequest request, boolean forceDBRetrieve) {
		SortedMap<Integer, ContentFilterData> mapReportContentFilters = null;
		try {
			mapReportContentFilters = ContentFilterUtil.getReportContentFilters(request);
			
			// Reloads when forced or when the cache is null or empty, but never for report
			// definition ID 0. In that case the cached map, possibly null, is returned as is.
			if ((forceDBRetrieve || (mapReportContentFilters == null) || (mapReportContentFilters.isEmpty())) && (iRepDefnID != 0)) {
				VRMCacheManager mCache = VRMCacheManager.getInstance(request);
				mapReportContentFilters = RgBD.getReportContentFilters(tid, iRepDefnID);
				// get the report properties xml from the DB and parse its sections
				ReportInstanceData repInstData = new ReportInstanceData();
				repInstData.setReportDefnID(iRepDefnID);
				
				// Only the definition ID is set on the instance data; it is used to fetch the
				// report properties XML that lists the sections.
				ReportSectionData repSectData = RgBD.getReportSection(tid, repInstData);
				// parse the sections when you retrieve from DB
				if (repSectData.getStrReportProperties() != null) {
					// Kept in the session, as each session may work with its own report; the
					// next line writes it to the cache through getMapReportSections.
					mCache.putObject("mapReportSections", parseReportSectionsXML(tid, repSectData.getStrReportProperties()), 14202);
				}
				mCache.putObject("mapReportContentFilters", mapReportContentFilters, 14202);
				mCache.putObject("allReportSections", ContentFilterUtil.getMapReportSections(request), 14202);
			}
		} catch (SecurityViolationException e) {
			e.printStackTrace();
		} catch (VermilionNonFatalException e) {
			e.printStackTrace();
		} catch (VermilionFatalException e) {
			e.printStackTrace();
		}
		return mapReportContentFilters;
	}
	
	/**
	 * Reads the filters from the cache. If the cache call throws, null is returned.
	 */
	public static SortedMap<Integer, ContentFilterData> getReportContentFilters(HttpServletRequest request) {
		SortedMap<Integer, ContentFilterData> mapReportContentFilters = null;
		try {
			VRMCacheManager mCache = VRMCacheManager.getInstance(request);
			mapReportContentFilters = (TreeMap)mCache.getObject("mapReportContentFilters", 14202);
		} catch (SecurityViolationException e) {
			e.printStackTrace();
		} catch (VermilionNonFatalException e) {
			e.printStackTrace();
		}
		return mapReportContentFilters;
	}
		
	/**
	 * Builds a map from section number to ContentSectionData whose default filter order is ten
	 * times the section number, so section 4 gets order 40. Gaps are left between orders, and
	 * document order does not matter. On any parse error the sections read so far are returned.
	 */
	public static TreeMap parseReportSectionsXML(int tid, String xmlString) throws VermilionFatalException {
		TreeMap mapReportSections = new TreeMap();
		log.debug("Entering parseReportSectionsXML()");
		
		try {
			
			SchemaParser schemaParser = new SchemaParser(tid);
			Document reportSectionsDoc = schemaParser.getXmlDocument(xmlString);
	        Element rootElement = reportSectionsDoc.getRootElement();
	        
	        XPath secListPath = null;
	        List lstSections = null;
	        
	        secListPath = XPath.newInstance("//Section");
	        lstSections = secListPath.selectNodes(rootElement);
	        Iterator itSections = lstSections.iterator();
	        while (itSections.hasNext()){
		        Element section  = (Element) itSections.next();
		        int iSectionNumber = Integer.parseInt(section.getChild("Id").getText());
		        String strSectionName = section.getChild("Name").getText();
		        ContentSectionData reportSection = new ContentSectionData();
		        reportSection.setSectionNumber(iSectionNumber);
		        reportSection.setFilterOrder(iSectionNumber*10);
		        reportSection.setSectionName(strSectionName);
		        mapReportSections.put(Integer.valueOf(""+iSectionNumber), reportSection); 
		    }
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		return mapReportSections;
	}
	
	/**
	 * A filter ID of 0 marks a new filter: it is inserted, and the returned object, carrying the
	 * ID assigned by the insert, replaces the argument. Otherwise the existing row is updated.
	 * Non-fatal errors are rethrown to the caller, while the others are only printed.
	 */
	public static ContentFilterData updateContentFilters(int tid, HttpServletRequest request, ContentFilterData contentFilter)
	throws VermilionNonFatalException 
	{	
		try {
			Integer iContentFilterID = Integer.valueOf(""+contentFilter.getContentFilterID());
			if (iContentFilterID.intValue() == 0) {
				contentFilter = RgBD.insertContentFilter(tid, contentFilter);	
			} else {
				RgBD.updateContentFilter(tid, contentFilter);		
			}
			VRMCacheManager mCache = VRMCacheManager.getInstance(request);
			SortedMap<Integer, ContentFilterData> mapReportContentFilters = ContentFilterUtil.getReportContentFilters(request);
			// Keyed by the ID after the insert, so a new filter is cached under its real ID rather
			// than 0. An existing entry with that ID is overwritten.
			mapReportContentFilters.put(Integer.valueOf(""+contentFilter.getContentFilterID()), contentFilter);
			mCache.putObject("mapReportContentFilters", mapReportContentFilters, 14202);		
		
		} catch (SecurityViolationException e) {
			e.printStackTrace();
		} catch (VermilionNonFatalException e) {
			throw e;
		} catch (VermilionFatalException e) {
			e.printStackTrace();
		}
		return contentFilter;
	}
	/**
	 * Deletes the listed filters in the database first and then removes the same IDs from the
	 * cached map. If the database call throws, the cache is left unchanged.
	 */
	public static void deleteContentFilters(int tid,HttpServletRequest request, ArrayList alDeleteFilters) {
		try {
			SortedMap<Integer, ContentFilterData> mapReportContentFilters = ContentFilterUtil.getReportContentFilters(request);
			RgBD.deleteContentFilter(tid, alDeleteFilters);	
			for (int i=0; i < alDeleteFilters.size(); i++) {
				Integer iContentFilterID = Integer.valueOf("" + ((ContentFilterData)alDeleteFilters.get(i)).getContentFilterID());			
				mapReportContentFilters.remove(iContentFilterID);	
			}
			VRMCacheManager mCache = VRMCacheManager.getInstance(request);
			mCache.putObject("mapReportContentFilters", mapReportContentFilters, 14202);	
			
		} catch (SecurityViolationException e) {
			e.printStackTrace();
		} catch (VermilionNonFatalException e) {
			e.printStackTrace();
		} catch (VermilionFatalException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Orders the report's sections for the given filter and mode (see
	 * getContentFilterSectionsByOrder), stores the result as "allReportSections" in the cache and
	 * returns it. An empty map is returned on any error.
	 */
	public static TreeMap orderContentFilters(HttpServletRequest request, int iContentFilterId,
                                              int iOrderBy, boolean isReverseOrder)
	{
		TreeMap mapReportSections = new TreeMap();
		TreeMap mapOrderedFilter = new TreeMap();
		try {
			VRMCacheManager mCache = VRMCacheManager.getInstance(request);
			ContentFilterData contentFilter = getContentFilter(iContentFilterId, request);
			mapReportSections = ContentFilterUtil.getMapReportSections(request);
			mapOrderedFilter = getContentFilterSectionsByOrder(mapReportSections, iOrderBy, contentFilter, isReverseOrder);
			mCache.putObject("allReportSections", mapOrderedFilter, 14202);
		} catch(Exception e) {
			e.printStackTrace();
		}
		return mapOrderedFilter;
	}
	
	/**
	 * Re-keys filters by lower-cased name so that a TreeMap gives a case-insensitive alphabetical
	 * list. Names equal apart from case collapse to one entry, and the filter met later in key
	 * order wins.
	 */
	public static TreeMap getOrderedByNameContentFilterList (TreeMap mapContentFilters){
		TreeMap orderedMap = new TreeMap();
		Integer key = null;
		ContentFilterData data = null;
		Iterator itr = mapContentFilters.keySet().iterator();
		while(itr.hasNext()) {
			key = (Integer)itr.next();
			data = (ContentFilterData)mapContentFilters.get(key);
			orderedMap.put(data.getContentFilterName().toLowerCase(), data);
		}
		return orderedMap;
	}
	/**
	 * Mode 1 keys sections by section number, mode 2 keys them by the section objects themselves
	 * (ordered by ContentSectionData.compareTo), and mode 3 puts the filter's sections first, by
	 * filter order, followed by the rest. Every mode goes through SectionNameComparator, so
	 * isReverseOrder flips the result. Any other mode returns an empty map.
	 */
	private static TreeMap getContentFilterSectionsByOrder(TreeMap mapReportSections, int iOrderBy, ContentFilterData contentFilter, 
                                                           boolean isReverseOrder)
	{
		Iterator itRepSections = mapReportSections.values().iterator();
		TreeMap mapOrderedFilter = new TreeMap(new SectionNameComparator(isReverseOrder));
		SortedMap<Integer, ContentSectionData> mapFilterSections = new TreeMap();
		if (iOrderBy == 2) {
			// order by the section data itself through the comparator
			while (itRepSections.hasNext()) {
				ContentSectionData sectionData = (ContentSectionData)itRepSections.next();
				mapOrderedFilter.put(sectionData, sectionData);
			}
		} else if (iOrderBy == 3) {
			// order by selected
			mapFilterSections = contentFilter.getContentFilterSections();
			Iterator itFilterSections = mapFilterSections.values().iterator();
			while(itFilterSections.hasNext()) {
				ContentSectionData filterSectionData = (ContentSectionData)itFilterSections.next();
				// The filter map is keyed by section number, the same key used for the report
				// section map, which makes this lookup and the next one work.
				ContentSectionData sectionData = (ContentSectionData)mapReportSections.get(Integer.valueOf(""+filterSectionData.getSectionNumber()));
				if (sectionData == null) {
					continue;
				}
				filterSectionData = mapFilterSections.get(Integer.valueOf(""+sectionData.getSectionNumber()));
				mapOrderedFilter.put(Integer.valueOf(""+filterSectionData.getFilterOrder()), sectionData);
			}
			
			// The report section iterator has not been advanced yet in this mode, so this loop
			// visits every report section.
			while (itRepSections.hasNext()) {
				ContentSectionData sectionData = (ContentSectionData)itRepSections.next();
				if (!mapFilterSections.containsValue(sectionData) && !mapOrderedFilter.containsValue(sectionData)) {
					// insert only if does not exist
					int iKey = mapOrderedFilter.isEmpty() ? 0 : ((Integer)(isReverseOrder ? mapOrderedFilter.firstKey() : mapOrderedFilter.lastKey())).intValue()+1;
					mapOrderedFilter.put(Integer.valueOf(""+iKey), sectionData);
					
				}
			}		
			
			
		} else if (iOrderBy == 1) {
			// order by section
			while (itRepSections.hasNext()) {
				ContentSectionData sectionData = (ContentSectionData)itRepSections.next();
				mapOrderedFilter.put(Integer.valueOf(""+sectionData.getSectionNumber()), sectionData);
			}
		}
		return mapOrderedFilter;
	}
	
	/**
	 * Report sections keyed by section number, with ContentSectionData values as built by
	 * parseReportSectionsXML for the report the session last loaded in getReportContentFilters.
	 * Without them, "allReportSections" is read from the cache.
	 */
	public static TreeMap getMapReportSections(HttpServletRequest request) {
		TreeMap mapReportSections = null;
		try {
			VRMCacheManager mCache = VRMCacheManager.getInstance(request);
			mapReportSections = (TreeMap)mCache.getObject("mapReportSections", 14202);
			if (mapReportSections == null) {
				mapReportSections = (TreeMap)mCache.getObject("allReportSections", 14202);
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return mapReportSections;
	}
	
	/**
	 * For each section number that is not a key of the filter's section map, parses that section's
	 * XML, collects its component IDs and deletes the instance's error record for each one. It
	 * returns the collected IDs, or those gathered before an error.
	 */
	private static ArrayList removeNotFilteredSectionsLogData(int tid, TreeMap mapReportSections, 
            SortedMap<Integer, ContentSectionData> mapContentFilterSections,
            ReportInstanceData repInstData) 
	{		
		log.debug("Entering removeNotFilteredSectionsLogData()");
		ErrorRemovalData rData = null;
		ArrayList compsToRemove = new ArrayList();
		Iterator it = null;
		try {
			String sectionXML="";
			it = mapReportSections.keySet().iterator();
			//go through report sections map
	        while ( it.hasNext()){
		        // Keys here are the Integer section numbers put in by applyContentFilter, so
		        // unboxing them to int is safe.
		        int sectionId = (Integer) it.next();
	        	if (!(mapContentFilterSections.containsKey(new Integer(sectionId)))) {
	        		sectionXML = (String) mapReportSections.get(new Integer(sectionId));		
	        		// The same list is passed in and returned, so IDs gather across all excluded
	        		// sections.
	        		compsToRemove = getIdsOfComponentsInSection(tid, compsToRemove, sectionXML,null);
	        	}
	        }
	        for (int m=0; m< compsToRemove.size(); m++) {
	        	rData = new ErrorRemovalData();
				rData.setReportInstanceID(repInstData.getReportInstID());
				rData.setComponentID((String)compsToRemove.get(m));
				RgBD.deleteErrorReport(tid, rData);
	        }	
		} catch (JDOMException e0) {
			e0.printStackTrace();
		} catch(IOException e1) {
			e1.printStackTrace();
		} catch (VermilionNonFatalException e2) {
			e2.printStackTrace();
		} catch (VermilionFatalException e3) {
			e3.printStackTrace();
		}
		log.debug("Exiting removeNotFilteredSectionsLogData()");
		return compsToRemove;
	}
	
	/**
	 * Appends to compsToRemove the text of every component Id found under the section's header,
	 * footer, area and plain component lists, and returns the same list. Duplicates are kept. When
	 * root is given, sectionXML is ignored.
	 */
	public	static ArrayList getIdsOfComponentsInSection(int tid, ArrayList compsToRemove, String sectionXML, Element root) 
    throws IOException, JDOMException
	{    
		List compIds=null;
		// if no root element passed in, parse it from the xml string
		if (root == null && sectionXML != null) {
			SchemaParser schemaParser = new SchemaParser(tid);
	        Document reportSectionsDoc = schemaParser.getXmlDocument(sectionXML);
	        root = reportSectionsDoc.getRootElement();
		}
	    
	    //look for all Id elements within all section components
	    String[] paths = {"Header/ComList/Item/ComDt/Id" , "Footer/ComList/Item/ComDt/Id" ,
	        			"AreaList/Area/ComList/Item/ComDt/Id", "ComList/Item/ComDt/Id"};
	    for (int k=0;k<4;k++){
	    	compIds = XPath.selectNodes(root, paths[k]);
	        Iterator i = compIds.iterator();
	    	while (i.hasNext()) {
	    		compsToRemove.add(((Element)i.next()).getText());
	    	}
	    }		
	    	    
	    return compsToRemove;
	}
	
	
	/**
	 * Orders keys that are either ContentSectionData (using its own compareTo) or Integer, and
	 * negates the result when reverse order is set. A key of any other type compares as 0, so a
	 * TreeMap would treat all such keys as equal.
	 */
	private static class SectionNameComparator implements Comparator {
	    private boolean isReverseOrder = false;

        public SectionNameComparator() {
	    }
		
		public SectionNameComparator(boolean isReverseOrder) {
            this.isReverseOrder = isReverseOrder;
    	}

		@Override
		public int compare (Object obj1, Object obj2) {
	    	int iCompare = 0;
		    if (obj1 instanceof ContentSectionData) {
		    	iCompare = ((ContentSectionData)obj1).compareTo(obj2);
			}
		    // The second key is cast to Integer, so keys within one map must all be the same type.
		    if (obj1 instanceof Integer) {
		    	iCompare = ((Integer)obj1).compareTo((Integer)obj2);
			}
	    	if (this.isReverseOrder){
        	    iCompare = -1 * iCompare;
	        }
    		return iCompare;
	    }
	}
}

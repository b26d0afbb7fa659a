/*
 * Holds the preview components and preview reports known for one DST ID, each kept as ViewCompData
 * in insertion order. The add methods skip an item the list already contains, and the name lookups
 * scan a list for the first matching comp ID. The raw lists are returned and replaced by
 * reference, so anything supplied through the setters must hold only ViewCompData, because the
 * lookups cast every element to it.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.SuperData;
import com.tordanor.vrs.common.util.ViewCompData;

import java.util.ArrayList;

/**
 * ViewPreviewDataList represents the data structure object i.e. Model for the views at the presentation layer
 */
public class ViewPreviewDataList extends SuperData {
	
	/**
	 * List of ViewCompData objects
	 */
	private ArrayList alPreviewComponents = new ArrayList();

	private ArrayList alPreviewReports = new ArrayList();
	
	private int iDstID;
	
	public ArrayList getAlPreviewComponents() {
		return alPreviewComponents;
	}
	public void setAlPreviewComponents(final ArrayList alPreviewComponents) {
		this.alPreviewComponents = alPreviewComponents;
	}

	public ArrayList getAlPreviewReports() {
		return alPreviewReports;
	}
	public void setAlPreviewReports(final ArrayList alPreviewReports) {
		this.alPreviewReports = alPreviewReports;
	}
	
	public int getIDstID() {
		return iDstID;
	}
	public void setIDstID(final int dstID) {
		this.iDstID = dstID;
	}
	public void addPreviewComponent (final ViewCompData previewCompInst) {
		// contains uses equals, so what counts as already present depends on how ViewCompData
		// defines equality.
		if (!alPreviewComponents.contains(previewCompInst))
			alPreviewComponents.add(previewCompInst);
	}
	
	public void addPreviewReport (final ViewCompData previewReportInst) {
		if (!alPreviewReports.contains(previewReportInst))
			alPreviewReports.add(previewReportInst);
	}

	/**
	 * Get name of the preview report
	 * @param iRepId Id of the preview report
	 * @return String  Name of the preview report
	 */
	public String getPreviewReportName(final int iRepId) {
		// Scans in order and returns the name of the first report whose comp ID matches, or null
		// when none matches or the list was set to null; for example, reports 4 and 9 asked for
		// with 9 give the second report's name.
		int iSize = 0;

		ViewCompData repData = null;
		
		if (alPreviewReports != null)
			iSize = alPreviewReports.size();
		
		for (int i = 0; i < iSize; i++) {
			repData = (ViewCompData)alPreviewReports.get(i);
			
			if (repData.getCompId() == iRepId)
				return repData.getCompName();
		}		
		
		return null;
	}

	/**
	 * Get name of the preview component
	 * @param iCompId Id of the preview component
	 * @return String  Name of the preview component
	 */
	public String getPreviewCompName(final int iCompId) {
		// Runs the same scan as getPreviewReportName, over the component list.
		int iSize = 0;
		
		ViewCompData compData = null;
		
		if (alPreviewComponents != null)
			iSize = alPreviewComponents.size();
		
		for (int i = 0; i < iSize; i++) {
			compData = (ViewCompData)alPreviewComponents.get(i);
			
			if (compData.getCompId() == iCompId)
				return compData.getCompName();
		}		
		
		return null;
	}
}

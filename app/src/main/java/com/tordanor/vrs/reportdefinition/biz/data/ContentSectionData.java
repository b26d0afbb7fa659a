/*
 * Holds one section's entry in a content filter: the owning filter ID, an order value, the section
 * name and number, and whether the section is included. compareTo gives a natural order by section
 * name and then by section number, so these objects can be sorted or kept in sorted collections.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * ContentSectionData.java
 *
 * This is a data java bean class file which holds information of content
 * filter by section.
 * 
 */

public class ContentSectionData extends SuperData implements Comparable
{          

	private int contentFilterID;
	private int filterOrder;
	private String sectionName;
	private int sectionNumber;	
	private boolean sectionIncluded;
	
	/**
	 * @return ContentFilterID.
	 */ 	
	public int getContentFilterID() {
		return contentFilterID;
	}
		
	/**
	 * @return FilterOrder.
	 */
	public int getFilterOrder() {
		return filterOrder;
	}
			
	/**
	 * @return SectionIncludedFlag.
	 */
	public boolean isSectionIncluded() {
		return sectionIncluded;
	}

	/**
	 * @return SectionName
	 */
	public String getSectionName() {
		return sectionName;
	}
	
	/**
	 * @return SectionNumber.
	 */
	public int getSectionNumber() {
		return sectionNumber;
	}	
		
	/**
	 * @param contentFilterIDFlag contentFilterID.
	 */	
	public void setContentFilterID(int contentFilterIDFlag) {
		this.contentFilterID = contentFilterIDFlag;
	}

	/**
	 * @param filterOrderFlg filterOrder.
	 */	
	public void setFilterOrder(int filterOrderFlg) {
		this.filterOrder = filterOrderFlg;
	}
	/**
	 * @param sectionIncludedFlag sectionIncluded.
	 */	
	public void setSectionIncluded(boolean sectionIncludedFlag) {
		this.sectionIncluded = sectionIncludedFlag;
	}

	/**
	 * @param sectionName sectionName.
	 */	
	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}
	
	/**
	 * @param sectionNumber sectionNumber.
	 */	
	public void setSectionNumber(int sectionNumber) {
		this.sectionNumber = sectionNumber;
	}
	
	@Override
	public int compareTo(Object obj)
	{	
	   // The argument is cast without a check, so comparing against another type throws
	   // ClassCastException. This object's section name must also be non-null before compareTo is
	   // called on it.
	   ContentSectionData csData = (ContentSectionData) obj;
	   int iCmp = this.getSectionName().compareTo(csData.getSectionName());
       // Names are compared with String.compareTo, which is case-sensitive, and numbers decide
       // only when the names are equal. For example, (Intro,2) sorts after (Intro,1), and
       // (Appendix,9) sorts before both. filterOrder and sectionIncluded play no part in the
       // order.
       return iCmp == 0 ? new Integer(this.getSectionNumber()).compareTo(new Integer(csData.getSectionNumber())) : iCmp;
	} 
	
}

/*
 * Holds one component definition's display values as strings, each null until it is set. Only the
 * style type setter does any work: it maps a few stored style names to readable labels and splits
 * names that contain Chart. As a result, getStrCompDefnStyleType returns the display form rather
 * than the value that was passed in.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.SuperData;

// The CompDefnViewData.java holds data required to display a CompDefn

public class CompDefnViewData extends SuperData
{	

	private String strCompDefnID;
	private String strCompDefnName;
	private String strCompDefnCode;
	private String strStyleGroup;
	private String strCompDefnStyleType;
	private String strLockedCount;
	private String strReportRef;
	private String strPermissionFlg;
	private String strLanguage;
	private String strDataSource; // Used to display datasource name
	private String strReleaseTag;
	public String getStrCompDefnID() {
		return strCompDefnID;
	}
	public void setStrCompDefnID(String newStrCompDefnID) {
		this.strCompDefnID = newStrCompDefnID;
	}
	public String getStrCompDefnName() {
		return strCompDefnName;
	}
	public void setStrCompDefnName(String newStrCompDefnName) {
		this.strCompDefnName = newStrCompDefnName;
	}
	public String getStrCompDefnCode() {
		return strCompDefnCode;
	}
	public void setStrCompDefnCode(String newStrCompDefnCode) {
		this.strCompDefnCode = newStrCompDefnCode;
	}
	public String getStrStyleGroup() {
		return strStyleGroup;
	}
	public void setStrStyleGroup(String newStrStyleGroup) {
		this.strStyleGroup = newStrStyleGroup;
	}
	public String getStrCompDefnStyleType() {
		return strCompDefnStyleType;
	}
	public void setStrCompDefnStyleType(String newStrCompDefnStyleType) {
		// The argument must not be null, because equals is called on it directly. The three exact
		// matches are case-sensitive and are checked before the Chart rule, so they win over it.
		if (newStrCompDefnStyleType.equals("Raw"))
		{
			this.strCompDefnStyleType = "Imported File";
		}
		else if(newStrCompDefnStyleType.equals("TableOfContents"))
		{
			this.strCompDefnStyleType = "Table of Contents";
		}
		else if(newStrCompDefnStyleType.equals("TemplateData"))
		{
			this.strCompDefnStyleType = "Template Data";
		}
		else if (newStrCompDefnStyleType.indexOf("Chart")> -1)
		{
			// Any name that contains Chart keeps only the text before the first Chart and then
			// appends a space and Chart. For example, BarChart becomes Bar Chart, and PieChart3D
			// also becomes Pie Chart because the text after Chart is dropped.
			int chartStartsAt = newStrCompDefnStyleType.indexOf("Chart");
						
			this.strCompDefnStyleType = newStrCompDefnStyleType.substring(0,chartStartsAt)+" "+"Chart";
		}

		else
		{
			// Any other value, including one already in display form, is stored unchanged.
			this.strCompDefnStyleType = newStrCompDefnStyleType;
		}
	}
	public String getStrLockedCount() {
		return strLockedCount;
	}
	public void setStrLockedCount(String newStrLockedCount) {
		this.strLockedCount = newStrLockedCount;
	}
	public String getStrReportRef() {
		return strReportRef;
	}
	public void setStrReportRef(String newStrReportRef) {
		this.strReportRef = newStrReportRef;
	}
	public String getStrPermissionFlg() {
		return strPermissionFlg;
	}
	public void setStrPermissionFlg(String newStrPermissionFlg) {
		this.strPermissionFlg = newStrPermissionFlg;
	}
	public String getStrLanguage() {
		return strLanguage;
	}
	public void setStrLanguage(String newStrLanguage) {
		this.strLanguage = newStrLanguage;
	}
	public String getStrDataSource() {
		return strDataSource;
	}
	public void setStrDataSource(String newStrDataSource) {
		this.strDataSource = newStrDataSource;
	}
	/**
	 * @return Returns the strReleaseTag.
	 */
	public String getStrReleaseTag() {
		return strReleaseTag;
	}
	/**
	 * @param newStrReleaseTag The strReleaseTag to set.
	 */
	public void setStrReleaseTag(String newStrReleaseTag) {
		this.strReleaseTag = newStrReleaseTag;
	}

	
}

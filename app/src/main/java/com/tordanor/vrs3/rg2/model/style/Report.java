/*
 * Root of the report model, holding report identity, output format settings, version info,
 * optional slide, HTML and CSV export settings, and the list of sections. toXML(compressed) writes
 * the complete document, including the XML declaration, into a VRSStringBuilder created with the
 * compressed flag, and serializes each section through its own toXML. deepClone copies the scalar
 * fields and deep-clones SecList and FilterMapping when they are present. getAllSections,
 * getAllComponents and getNumberOfSections read through SecList and accept a missing list.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Report extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;
	public boolean IsPreview;
	public int RepDefnId;
	public int RepInstId;
	public int RepRevNum;
	public String Format;
	public String FinalFmt;
	public String PreFmt;
	public String FmtVar;
	public String VRSVersion;
	public String VRSBuild;
	public String WRSVersion;
	public String WRSBuild;
	public String VRSDBSchema;
	public String Tenant;
	public String UseSlideMaster;
	public String SlideMasterTemplate;
	@VRSXMLElement(complexType = true)
	public SectionList SecList;
	@VRSXMLElement(complexType = true)
	public FilterMapping FilterMapping;
	public String HTMLContent;
	public boolean IncludeSectionHeaders;
	public boolean IncludeSectionFooters;
	public String CSVDataDelimeter;
	public String CSVFieldDelimeter;
	public String CSVRowTerminator;
	public boolean CSVIncludeRowHeader;
	public boolean CSVIncludeFieldHeaders;
	public String RenderingAlerts; // XML fragment with the rendering alerts, appended to the output as is
	public boolean sendOriginal;  // written as SendOriginal 1 or 0 in the Output element


	/**
	 * Creates a new instance of Report.
	 */
	public Report() {
	}

	public Report(final XMLReader parser)
	{
		super(parser);
	}

	public Report(final XMLReader parser, final ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	/**
	 * Returns this instance itself, not a copy.
	 */
	public Report getVRSReport() {
		return this;
	}

	public VRSStringBuilder toXML(boolean compressed) {
		VRSStringBuilder sb = new VRSStringBuilder(compressed);

		// The declaration is written first, so the result is a standalone document rather than a
		// fragment.
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

		// Open Report element
		sb.append(XMLUtil.openTag("Report"));

		// Generate SecList (and Section lists) child element
		sb.append(XMLUtil.openTag("SecList"));
		// SecList and its Section list must be non-null here. Unlike getAllSections there is no
		// null check, so a report without them throws NullPointerException.
		for (Section section : this.SecList.Section) {
			sb.append(section.toXML());
		}
		sb.append(XMLUtil.closeTag("SecList"));

		// Generate child elements
		sb.append(XMLUtil.createElement("IsPreview", IsPreview));
		sb.append(XMLUtil.createElement("RepDefnId", RepDefnId));
		sb.append(XMLUtil.createElement("RepInstId", RepInstId));

		// See if there is a RenderingAlerts item to include
		if (RenderingAlerts != null && RenderingAlerts.length() > 0) {
			sb.append(RenderingAlerts);
		}

		// Generate Output element
		sb.append(XMLUtil.openTag("Output"));
		sb.append(XMLUtil.createElement("Format", Format));
		sb.append(XMLUtil.createElement("FinalFmt", FinalFmt));
		sb.append(XMLUtil.createElement("PreFmt", PreFmt));
		if (sendOriginal)
		{
			sb.append(XMLUtil.createElement("SendOriginal", 1));
		}
		else
		{
			sb.append(XMLUtil.createElement("SendOriginal", 0));
		}
		sb.append(XMLUtil.createCDATAElement("FmtVar", FmtVar));

		sb.append(XMLUtil.closeTag("Output"));

		// Generate Info element
		sb.append(XMLUtil.openTag("Info"));
		sb.append(XMLUtil.createElement("VRSVersion", VRSVersion));
		sb.append(XMLUtil.createElement("VRSBuild", VRSBuild));
		sb.append(XMLUtil.createElement("WRSVersion", WRSVersion));
		sb.append(XMLUtil.createElement("WRSBuild", WRSBuild));
		sb.append(XMLUtil.createElement("VRSDBSchema", VRSDBSchema));
		sb.append(XMLUtil.createElement("Tenant", Tenant));
		sb.append(XMLUtil.closeTag("Info"));

		// Generate optional elements
		if (UseSlideMaster != null && UseSlideMaster.length() > 0) {
			sb.append(XMLUtil.createElement("UseSlideMaster", UseSlideMaster));
		}
		if (SlideMasterTemplate != null && SlideMasterTemplate.length() > 0) {
			sb.append(XMLUtil.createCDATAElement("SlideMasterTemplate", SlideMasterTemplate));
		}
		// The two section flags are written only alongside HTMLContent, so they are dropped
		// whenever HTMLContent is null or empty.
		if (HTMLContent != null && HTMLContent.length() > 0) {
			sb.append(XMLUtil.createElement("HTMLContent", HTMLContent));
			sb.append(XMLUtil.createElement("IncludeSectionHeaders", IncludeSectionHeaders));
			sb.append(XMLUtil.createElement("IncludeSectionFooters", IncludeSectionFooters));
		}
		// CSVDataDelimeter gates the whole CSV group: when it is null or empty, the field
		// delimiter, row terminator and both header flags are omitted even if they are set.
		if (CSVDataDelimeter != null && CSVDataDelimeter.length() > 0) {
			sb.append(XMLUtil.createCDATAElement("CSVDataDelimeter", CSVDataDelimeter));
			sb.append(XMLUtil.createCDATAElement("CSVFieldDelimeter", CSVFieldDelimeter));
			sb.append(XMLUtil.createCDATAElement("CSVRowTerminator", CSVRowTerminator));
			sb.append(XMLUtil.createElement("CSVIncludeRowHeader", CSVIncludeRowHeader));
			sb.append(XMLUtil.createElement("CSVIncludeFieldHeaders", CSVIncludeFieldHeaders));
		}

		sb.append(XMLUtil.closeTag("Report"));
		return sb;
	}

	@Override
	public Report deepClone() {
		Report clonedReport = new Report();
		// deepCloneBase copies the state held by SAXElementHandler before the report's own fields
		// are set.
		super.deepCloneBase(clonedReport);

		clonedReport.IsPreview = this.IsPreview;
		clonedReport.RepDefnId = this.RepDefnId;
		clonedReport.RepInstId = this.RepInstId;
		clonedReport.RepRevNum = this.RepRevNum;
		clonedReport.Format = this.Format;
		clonedReport.FinalFmt = this.FinalFmt;
		clonedReport.PreFmt = this.PreFmt;
		clonedReport.FmtVar = this.FmtVar;
		clonedReport.Tenant = this.Tenant;
		clonedReport.sendOriginal = this.sendOriginal;
		clonedReport.VRSVersion = this.VRSVersion;
		clonedReport.VRSBuild = this.VRSBuild;
		clonedReport.WRSVersion = this.WRSVersion;
		clonedReport.WRSBuild = this.WRSBuild;
		clonedReport.VRSDBSchema = this.VRSDBSchema;
		clonedReport.UseSlideMaster = this.UseSlideMaster;
		clonedReport.SlideMasterTemplate = this.SlideMasterTemplate;
		// The section and filter trees are cloned, so the copy can be edited independently. A null
		// source leaves the clone's field null.
		if (this.SecList != null)
			clonedReport.SecList = this.SecList.deepClone();
		if (this.FilterMapping != null)
			clonedReport.FilterMapping = this.FilterMapping.deepClone();
		clonedReport.HTMLContent = this.HTMLContent;
		clonedReport.IncludeSectionHeaders = this.IncludeSectionHeaders;
		clonedReport.IncludeSectionFooters = this.IncludeSectionFooters;
		clonedReport.RenderingAlerts = this.RenderingAlerts;
		clonedReport.CSVDataDelimeter = this.CSVDataDelimeter;
		clonedReport.CSVFieldDelimeter = this.CSVFieldDelimeter;
		clonedReport.CSVRowTerminator = this.CSVRowTerminator;
		clonedReport.CSVIncludeRowHeader = this.CSVIncludeRowHeader;
		clonedReport.CSVIncludeFieldHeaders = this.CSVIncludeFieldHeaders;

		return clonedReport;
	}

	/**
	 * Flattens components across sections in section order and skips null entries in the section
	 * list. Each section's own getAllComponents decides which components it contributes.
	 */
	public List<Component> getAllComponents() {
		List<Component> allReportComponents = new ArrayList<Component>();

		for(Section section : this.getAllSections()) {
			if (section != null)
				allReportComponents.addAll(section.getAllComponents());
		}

		return allReportComponents;
	}

	/**
	 * Returns a new list, so callers may add or remove entries without changing SecList. A missing
	 * SecList or Section list gives an empty list rather than null.
	 */
	public List<Section> getAllSections() {
		List<Section> sectionList = new ArrayList<Section>();

		if (this.SecList != null && this.SecList.Section != null)
			sectionList.addAll(this.SecList.Section);

		return sectionList;
	}

	/**
	 * Builds the copied list only to count it, so a null SecList counts as zero.
	 */
	public int getNumberOfSections() {
		return this.getAllSections().size();
	}
}

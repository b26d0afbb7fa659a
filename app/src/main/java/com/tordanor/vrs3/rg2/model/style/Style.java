/*
 * Base of the style hierarchy, holding a type string and an empty flag that subclasses share. SAX
 * parsing comes from SAXElementHandler through the parser constructors. toXML, deepClone and
 * getDifferences give minimal defaults that subclasses override, and deepCloneBase lets a subclass
 * copy the two fields onto its own new instance.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Style extends SAXElementHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * Starts as an empty string; constructors without a styleType argument leave it that way.
	 */
	private String type = "";
	/**
	 * False after construction; subclasses such as StockChartStyle set it once parsing ends.
	 */
	private boolean isEmpty;

	public Style() {
		type = "";
		isEmpty = false;
	}
	public Style(String styleType) {
		isEmpty = false;
		type = styleType;
	}

	public Style(XMLReader parser) {
		super(parser);
		isEmpty = false;
	} 

	public Style(XMLReader parser, String styleType) { 
		super(parser);
		isEmpty = false;
		this.type = styleType; 
	}

	public Style(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
		isEmpty = false;
	}

	public Style(XMLReader parser, ContentHandler parent, String initiatedElement, String styleType) { 
		super(parser, parent, initiatedElement);
		isEmpty = false;
		this.type = styleType; 
	}

	/**
	 * Emits only an empty Style open and close tag pair.
	 */
	public VRSStringBuilder toXML() {
		VRSStringBuilder sb = new VRSStringBuilder();
		sb.append(XMLUtil.openTag("Style"));
		sb.append(XMLUtil.closeTag("Style"));
		return sb;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public boolean isEmpty() {
		return isEmpty;
	}

	public void setEmpty(boolean isEmpty) {
		this.isEmpty = isEmpty;
	}
	
	/**
	 *	Base implementation of a deep clone; creates a new Style of the same type.
	 */
	@Override
	public Style deepClone() {
		// Carries over only the type; the new instance's empty flag starts false.
		return new Style(type);
	}
	
	/**
	 * Subclass deepClone methods call this on their fresh instance; the parent handler state is
	 * copied first, then type and isEmpty.
	 */
	protected void deepCloneBase(Style clonedStyle) {
		super.deepCloneBase(clonedStyle);

		clonedStyle.type = type;
		clonedStyle.isEmpty = isEmpty;
	} 

	/**
	 * Determine differences between the input Style and the current one. Base class will always return no differences.
	 * @param differences
	 * @param style
	 * @param userUnit
	 * @param allDifferences designates if all differences should be collected or if the first difference should return with the call
	 */
	public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides){

	}
}

/*
 * Holds the parsed Style block of a table-of-contents widget: a heading (Hd) and a
 * TableOfContentsDefault, each null when its element was absent. When parsing ends,
 * processElementFinalData marks the block empty if both are missing and otherwise converts the
 * heading. toXML writes whichever children are present inside a Style element, and deepClone
 * copies them into a new instance. getDifferences compares them with another TableOfContentsStyle
 * under TYPE.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * <p>TableOfContentsStyle represents a Style tag block containing styling elements 
 * associated with a table of contents-style widget.  See also {@link Style} for 
 * styling associated with generic widgets.</p>
 */
public class TableOfContentsStyle extends Style {

	private static final long serialVersionUID = 1L;
	
	/** The table of contents widget label heading. */
	@VRSXMLElement(complexType=true)
	public Heading Hd = null;
	
	/** The TableOfContentsDefault table of contents heading defaults. */
	@VRSXMLElement(complexType=true)
	public TableOfContentsDefault Default = null;
	
	/** The table of contents style type. */
	public static final String TYPE = "widget.gentoc.label";
	
	/**
	 * <p>TableOfContentsStyle no-parameter constructor.</p>
	 */
	public TableOfContentsStyle() {}
	
	/**
	 * <p>TableOfContentsStyle constructor specifying the Style type.</p>
	 * @param styleType
	 */
	public TableOfContentsStyle(String styleType) {
		// Every constructor only forwards to Style, so Hd and Default start null.
		super(styleType);
	}
	
	/**
	 * <p>TableOfContentsStyle constructor associating the element with the XMLReader calling 
	 * the element.</p>
	 * @param parser
	 */
	public TableOfContentsStyle(XMLReader parser) {
		super(parser);
	}

	/**
	 * <p>TableOfContentsStyle constructor associating the element with the XMLReader calling the 
	 * element and specifying the Style type.</p>
	 * @param parser
	 * @param styleType
	 */
	public TableOfContentsStyle(XMLReader parser, String styleType) {
		super(parser, styleType);
	}
	
	/**
	 * <p>TableOfContentsStyle constructor associating the element with the XMLReader and its parent, 
	 * specifying the element initiating this TableOfContentsStyle.</p>
	 * @param parser
	 * @param parent
	 * @param initiatedElement
	 */
	public TableOfContentsStyle(XMLReader parser, ContentHandler parent, 
			String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	/**
	 * <p>TableOfContentsStyle constructor associating the element with the XMLReader and its parent, 
	 * specifying the element initiating this TableOfContentsStyle and the Style type.</p>
	 * @param parser
	 * @param parent
	 * @param initiatedElement
	 * @param styleType
	 */
	public TableOfContentsStyle(XMLReader parser, ContentHandler parent, 
			String initiatedElement, String styleType) {
		super(parser, parent, initiatedElement, styleType);
	}
	
	// begin ContentHandler methods

	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.model.style.Style#processElementFinalData()
	 */
	@Override
	protected void processElementFinalData() {
		// The base-class handling is not called here. The block is marked empty only when both
		// children are null, and this method never sets the flag back to false.
		if (Hd == null && Default == null) {
			setEmpty(true);
		} else {
			// Only a non-empty block reaches conversion.
			processConversion();
		}
	}
	
	// end ContentHandler methods
	
	/**
	 * <p>Handles converting final data values for the inner elements.</p>
	 */
	protected void processConversion() {
		// Default has no conversion step, so only the heading is converted.
		if (Hd != null) {
			Hd.processCommonPrecedingHeadingConversion();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.model.style.Style#toXML()
	 */
	@Override
	public VRSStringBuilder toXML() {
		// The Style tags are written even when both children are null, and Hd is always written
		// before Default.
		VRSStringBuilder sb = new VRSStringBuilder();
		
		// include the opening tag
		sb.append(XMLUtil.openTag("Style"));
		
		// append inner elements if available
		if (Hd != null) {
			sb.append(Hd.toXML());
		}
		if (Default != null) {
			sb.append(Default.toXML());
		}
		
		// append the closing tag
		sb.append(XMLUtil.closeTag("Style"));
		
		return sb;
	}
	
	/**
	 * The covariant return type gives callers a TableOfContentsStyle without a cast.
	 */
	@Override
	public TableOfContentsStyle deepClone() {
		// The copy is built with the no-argument constructor, so no parser or parent is attached.
		// deepCloneBase copies the inherited state before the two children are cloned.
		TableOfContentsStyle newTableOfContentsStyle = new TableOfContentsStyle();
		
		deepCloneBase(newTableOfContentsStyle);
		
		// if we have a Hd, clone
		if (Hd != null) {
			newTableOfContentsStyle.Hd = Hd.deepClone();
		}
		
		// if we have a Default, clone
		if (Default != null) {
			newTableOfContentsStyle.Default = Default.deepClone();
		}
		
		return newTableOfContentsStyle;
	}
	
	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.model.style.Style#getDifferences(java.util.List, 
	 * com.tordanor.vrs3.rg2.model.style.Style, java.lang.String, boolean, boolean, java.util.Set)
	 */
	@Override
	public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit,
			boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
		// add the heading differences
		if (Hd != null) {
			Hd.getDifferences(differences, ((TableOfContentsStyle)style).Hd, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		
		// only continue if all differences are wanted or none were found yet
		if (Default != null && (allDifferences || differences.size() == 0)) {
			// The cast requires style to be a TableOfContentsStyle. Default is compared only when
			// allDifferences is true or the list is still empty after the heading comparison, and
			// any entries the caller supplied also count toward that size. For example, one
			// heading difference with allDifferences false gives size 1, and Default is skipped.
			Default.getDifferences(differences, ((TableOfContentsStyle)style).Default, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
	}
}

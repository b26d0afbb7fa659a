/*
 * Holds the parsed Style block of a text component: a heading (Hd), a TextComponentStyleDefault
 * and the TextComponentLists, each null when its element was absent. When parsing ends,
 * processElementFinalData marks the block empty if all three are missing and otherwise converts
 * the heading. toXML writes the present children inside a Style element in the order Hd, Default,
 * Lists, and deepClone copies them into a new instance. getDifferences compares them in that same
 * order against another TextComponentStyle under TYPE.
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
 * <p>TextComponentStyle represents a Style tag block containing styling elements 
 * associated with a text component.  See also {@link Style} for styling 
 * associated with generic widgets.</p>
 */
public class TextComponentStyle extends Style {

	private static final long serialVersionUID = 1L;
	
	/** The text component widget label heading. */
	@VRSXMLElement(complexType=true)
	public Heading Hd = null;
	
	/** The TextComponentStyleDefault defaults for the text components. */
	@VRSXMLElement(complexType=true)
	public TextComponentStyleDefault Default = null;
	
	/** The context-specific list defaults for the text components. */
	@VRSXMLElement(complexType=true)
	public TextComponentLists Lists = null;
	
	/** The text component style type. */
	public static final String TYPE = "widget.textentry.label";
	
	/**
	 * <p>TextComponentStyle no-parameter constructor.</p>
	 */
	public TextComponentStyle() {}
	
	/**
	 * <p>TextComponentStyle constructor specifying the Style type.</p>
	 * @param styleType
	 */
	public TextComponentStyle(String styleType) {
		// Every constructor only forwards to Style, so Hd, Default and Lists start null.
		super(styleType);
	}
	
	/**
	 * <p>TextComponentStyle constructor associating the element with the XMLReader.</p>
	 * @param parser
	 */
	public TextComponentStyle(XMLReader parser) {
		super(parser);
	}

	/**
	 * <p>TextComponentStyle constructor associating the element with the XMLReader and 
	 * specifying the Style type.</p>
	 * @param parser
	 * @param styleType
	 */
	public TextComponentStyle(XMLReader parser, String styleType) {
		super(parser, styleType);
	}
	
	/**
	 * <p>TextComponentStyle constructor associating the element with the XMLReader and its 
	 * parent, specifying the element initiating this TextComponentStyle.</p>
	 * @param parser
	 * @param parent
	 * @param initiatedElement
	 */
	public TextComponentStyle(XMLReader parser, ContentHandler parent, 
			String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	/**
	 * <p>TextComponentStyle constructor associating the element with the XMLReader and its 
	 * parent, specifying the element initiating this TextComponentStyle and the Style type.</p>
	 * @param parser
	 * @param parent
	 * @param initiatedElement
	 * @param styleType
	 */
	public TextComponentStyle(XMLReader parser, ContentHandler parent, 
			String initiatedElement, String styleType) {
		super(parser, parent, initiatedElement, styleType);
	}
	
	// begin ContentHandler methods

	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.model.style.Style#processElementFinalData()
	 */
	@Override
	protected void processElementFinalData() {
		// The base-class handling is not called here. One present child, for example only Lists,
		// is enough to make the block non-empty, but this method never sets the flag back to
		// false.
		if (Hd == null && Default == null && Lists == null) {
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
		// Default and Lists have no conversion step, so only the heading is converted.
		if (Hd != null) {
			Hd.processCommonPrecedingHeadingConversion();
		}
	}
	
	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.model.style.Style#toXML()
	 */
	@Override
	public VRSStringBuilder toXML() {
		// The Style tags are written even when all three children are null, which yields an empty
		// Style element.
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
		// Lists is written last, after Hd and Default, which fixes its position inside the Style
		// element.
		if (Lists != null) {
			sb.append(Lists.toXML());
		}
		
		// append the closing tag
		sb.append(XMLUtil.closeTag("Style"));
		
		return sb;
	}
	
	/**
	 * The covariant return type gives callers a TextComponentStyle without a cast.
	 */
	@Override
	public TextComponentStyle deepClone() {
		// The copy is built with the no-argument constructor, so no parser or parent is attached.
		// deepCloneBase copies the inherited state before the children are cloned.
		TextComponentStyle newTextComponentStyle = new TextComponentStyle();
		
		// Inherited state is copied first. The three children below are cloned deeply, and a null
		// child here stays null in the copy.
		deepCloneBase(newTextComponentStyle);
		
		// if we have a Hd, clone
		if (Hd != null) {
			newTextComponentStyle.Hd = Hd.deepClone();
		}
		
		// if we have a Default, clone
		if (Default != null) {
			newTextComponentStyle.Default = Default.deepClone();
		}
		
		// if we have Lists, clone
		if (Lists != null) {
			newTextComponentStyle.Lists = Lists.deepClone();
		}
		
		return newTextComponentStyle;
	}
	
	/* (non-Javadoc)
	 * @see com.tordanor.vrs3.rg2.model.style.Style#getDifferences(java.util.List, 
	 * com.tordanor.vrs3.rg2.model.style.Style, java.lang.String, boolean, boolean, java.util.Set)
	 */
	@Override
	public void getDifferences(List<CompImpactDiffData> differences, Style style, String userUnit,
			boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
		// add the heading differences
		if (Hd != null && ((TextComponentStyle)style).Hd != null) {
			Hd.getDifferences(differences, ((TextComponentStyle)style).Hd, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
		}
		
		// only continue if all differences are wanted or none were found yet
		if (allDifferences || differences.size() == 0) {
			// The cast requires style to be a TextComponentStyle. With allDifferences false,
			// Default is compared only if the heading comparison left the list empty, and entries
			// the caller supplied also count toward that size.
			if (Default != null && ((TextComponentStyle)style).Default != null) {
				Default.getDifferences(differences, ((TextComponentStyle)style).Default, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
			}
		}
		
		// only continue if all differences are wanted or none were found yet
		if (allDifferences || differences.size() == 0) {
			// Lists is compared last, so with allDifferences false it runs only when neither the
			// heading nor Default added an entry. For example, sizes of 0 after Hd and 0 after
			// Default allow it, while a size of 1 at either point skips it.
			if (Lists != null && ((TextComponentStyle)style).Lists != null) {
				Lists.getDifferences(differences, ((TextComponentStyle)style).Lists, TYPE, userUnit, allDifferences, sameNotInherited, overrides);
			}
		}
	}
}

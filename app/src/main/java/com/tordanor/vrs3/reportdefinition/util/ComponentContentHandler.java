/*
 * Extends Style with lookup tables that map integer alias ids to colour, font definition, font
 * face, font style and border objects. Nothing in this class adds entries; the maps are protected
 * so subclasses or code in the same package can fill them. Each getMapped method reads one map and
 * returns the result of deepClone() on the stored object, or null when the id has no entry. The
 * constructors only pass the XML reader, parent handler, initiating element and style type through
 * to Style.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.rg2.model.style.Style;

import java.util.HashMap;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public abstract class ComponentContentHandler extends Style {
	/**
	 * Fixed serial id; changing it makes instances serialized under the old value fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 3721836375369517309L;

	// Alias ID Maps: Maps ID to its object form
	protected HashMap<Integer, VRSColour> colourMap = new HashMap<Integer, VRSColour>();
	protected HashMap<Integer, VRSFontDefinition> fontDefMap = new HashMap<Integer, VRSFontDefinition>();
	protected HashMap<Integer, VRSFontFace> fontFaceMap = new HashMap<Integer, VRSFontFace>();
	protected HashMap<Integer, VRSFontStyle> fontStyleMap = new HashMap<Integer, VRSFontStyle>();
	protected HashMap<Integer, VRSBorderDefinition> borderMap = new HashMap<Integer, VRSBorderDefinition>();
	

	/**
	 * Default Constructor.
	 */
	public ComponentContentHandler() {
		super();
	}

	public ComponentContentHandler(XMLReader parser) {
		super(parser);
	}

	public ComponentContentHandler(XMLReader parser, String styleType) {
		super(parser, styleType);
	}

	public ComponentContentHandler(XMLReader parser, ContentHandler parent,
			String initiatedElement, String styleType) {
		super(parser, parent, initiatedElement, styleType);
	}

	/**
	 * For an unknown id the map gives null and no clone is attempted; for example,
	 * getMappedColour(7) with no key 7 simply returns null.
	 */
	public VRSColour getMappedColour(int colourId) {
		VRSColour mappedColour = colourMap.get(colourId);
		if (null != mappedColour) mappedColour = mappedColour.deepClone();
		return mappedColour;
	}

	/**
	 * Unlike the other getters, deepClone here declares CloneNotSupportedException, so the getter
	 * catches it and rethrows it as an unchecked UnsupportedOperationException, which keeps the
	 * method signature free of checked exceptions.
	 */
	public VRSFontDefinition getMappedFontDef(int fontDefId) {
		VRSFontDefinition mappedFontDef = fontDefMap.get(fontDefId);
		if (null != mappedFontDef) {
			try {
				mappedFontDef = mappedFontDef.deepClone();
			} catch (CloneNotSupportedException e) {
				throw new UnsupportedOperationException("Cannot clone a VRSFontDefinition object");
			}
		}
		return mappedFontDef;
	}

	public VRSFontFace getMappedFontFace(int fontFaceId) {
		VRSFontFace mappedFontFace = fontFaceMap.get(fontFaceId);
		if (null != mappedFontFace) mappedFontFace = mappedFontFace.deepClone();
		return mappedFontFace;
	}

	public VRSFontStyle getMappedFontStyle(int fontStyleId) {
		VRSFontStyle mappedFontStyle = fontStyleMap.get(fontStyleId);
		if (null != mappedFontStyle) mappedFontStyle = mappedFontStyle.deepClone();
		return mappedFontStyle;
	}
	
	/**
	 * Follows the same pattern as the other getters: null for a missing id, otherwise the
	 * deepClone() result of the stored border.
	 */
	public VRSBorderDefinition getMappedBorder(int borderId){
		VRSBorderDefinition mappedBorder = borderMap.get(borderId);
		if(null != mappedBorder){
			mappedBorder = mappedBorder.deepClone();
		}
		return mappedBorder;
	}
}

/*
 * Abstract SAX content handler base that keeps lookup maps from integer ids to colours, font
 * definitions, font faces, font styles and borders. Nothing in this class fills the maps;
 * subclasses reach them through protected access. Each getter looks up an id and returns a deep
 * clone, so a caller can change the result without altering the stored entry. An unknown id yields
 * null, and a failed font definition clone becomes an unchecked UnsupportedOperationException.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSBorderDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSColour;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontDefinition;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;

import java.util.HashMap;

import org.xml.sax.XMLReader;

/**
 * Superclass of components responsible for converting XML string into
 * additional data
 * 
 */

public abstract class ComponentContentHandler extends SAXContentHandler {

	/**
	 * Each handler instance has its own maps. Putting an id that already exists replaces the
	 * earlier value, as HashMap does.
	 */
	protected HashMap<Integer, VRSColour> colourMap = new HashMap<Integer, VRSColour>();
	protected HashMap<Integer, VRSFontDefinition> fontDefMap = new HashMap<Integer, VRSFontDefinition>(); 
	protected HashMap<Integer, VRSFontFace> fontFaceMap = new HashMap<Integer, VRSFontFace>(); 
	protected HashMap<Integer, VRSFontStyle> fontStyleMap = new HashMap<Integer, VRSFontStyle>(); 
	protected HashMap<Integer, VRSBorderDefinition> borderMap = new HashMap<Integer, VRSBorderDefinition>();
	
	
	/**
	 * Constructor
	 * 
	 * @param parser
	 */
	public ComponentContentHandler(XMLReader parser) {
		super(parser);
	}

	/**
	 * For example, with no entry for id 7 this returns null. With an entry, it returns a fresh
	 * copy, so setting fields on it leaves colourMap unchanged.
	 */
	public VRSColour getMappedColour(int colourId) {
		VRSColour mappedColour = colourMap.get(colourId);
		if(mappedColour != null) {
			mappedColour = mappedColour.deepClone();
		}
		return mappedColour;
	}

	public VRSFontDefinition getMappedFontDef(int fontDefId) {
		VRSFontDefinition mappedFontDef = fontDefMap.get(fontDefId);
		if(mappedFontDef != null) {
			try {
				mappedFontDef = mappedFontDef.deepClone();
			}
			catch(CloneNotSupportedException ex) {
				throw new UnsupportedOperationException("Cannot clone a VRSFontDefinition object");
			}			
		}
		return mappedFontDef;
	}
	
	public VRSFontFace getMappedFontFace(int fontFaceId) {
		VRSFontFace mappedFontFace = fontFaceMap.get(fontFaceId);
		if(mappedFontFace != null) {
			mappedFontFace = mappedFontFace.deepClone();
		}
		return mappedFontFace;
	}

	public VRSFontStyle getMappedFontStyle(int fontStyleId) {
		VRSFontStyle mappedFontStyle = fontStyleMap.get(fontStyleId);
		if(mappedFontStyle != null) {
			mappedFontStyle = mappedFontStyle.deepClone();
		}
		return mappedFontStyle;		
	}
	
	/**
	 * Follows the same lookup-and-clone rule as the other getters.
	 */
	public VRSBorderDefinition getMappedBorder(int borderId) {
		VRSBorderDefinition mappedBorder = borderMap.get(borderId);
		if(mappedBorder != null) {
			mappedBorder = mappedBorder.deepClone();
		}
		return mappedBorder;		
	}
	
}

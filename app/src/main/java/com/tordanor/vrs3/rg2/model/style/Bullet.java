/*
 * Represents a list bullet: a picture flag, the U, Char and Font strings, an integer size and an
 * optional Color. toXML writes these as child elements of Bullet, switching the Color to its
 * simple form first. getBulletAsText builds a one-line display string from the same fields, and
 * deepClone copies the scalar fields and deep-copies the Color.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Bullet extends SAXElementHandler {

	private static final long serialVersionUID = 1L;

	public boolean IsPic;
	public String U;
	public String Char;
	public String Font;
	public int Size;
	@VRSXMLElement(complexType=true)
	public Color Color;
	
	// client code must instantiate
	public Bullet() {
	}
	
	// client code supplies and makes the registration call
	public Bullet(XMLReader parser) {
		super(parser);
	}
	
	// constructor for pass-through parsing of attribute(s)
	public Bullet(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.openTag("Bullet"));
		sb.append(XMLUtil.createElement("IsPic", IsPic));
		sb.append(XMLUtil.createElement("U", U));
		sb.append(XMLUtil.createElement("Char", Char));
		sb.append(XMLUtil.createElement("Font", Font));
		sb.append(XMLUtil.createElement("Size", Size));
		if (Color != null) {
			// Setting simpleColor changes the Color object itself, so the flag stays true on this
			// Color after the call returns.
			Color.simpleColor = true;
			sb.append(Color.toXML());
		}
		sb.append(XMLUtil.closeTag("Bullet"));
		return sb.toString();
	}

	@Override
	/** Performs a deep clone of this object */
	public Bullet deepClone() {
		Bullet newBullet = new Bullet();
		super.deepCloneBase(newBullet);
		newBullet.IsPic = this.IsPic;
		newBullet.U = this.U;
		newBullet.Char = this.Char;
		newBullet.Font = this.Font;
		newBullet.Size = this.Size;
		if (this.Color != null) newBullet.Color = this.Color.deepClone();
		return newBullet;
	}

	/**
	 * Returns all bullet data as a text literal for client display.
	 *
	 * @return Bullet data as text literal
	 */
	public String getBulletAsText() {
		StringBuilder sb = new StringBuilder();
		// The fields are joined with spaces and the size gets the PT suffix. A null Color leaves a
		// trailing space with nothing after it, and null strings appear as the text null.
		sb.append(U + " " + Font + " " + Char + " " + Size + ComponentImpactHelper.PT + " " + 
				(Color != null ? this.Color.getColorAsText() : ""));
		return sb.toString();
		
	}
}

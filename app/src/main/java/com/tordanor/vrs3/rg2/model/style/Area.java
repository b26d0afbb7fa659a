/*
 * Models one area parsed from XML: scalar layout values, an optional BGBor border, an optional BG
 * background and a ComponentList of components. toXML writes these as children of an Area tag in a
 * fixed order, inlining the border's Line and the background's Color rather than calling the BGBor
 * or BG serializers, and delegating each Component's output to that component. deepClone builds an
 * independent copy by copying scalars and deep-cloning each non-null nested object.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Area extends SAXElementHandler {
	
	private static final long serialVersionUID = 1L;
	
	public String Id;
	public String UId;
	public double LInd;
	public double RInd;
	public double TInd;
	public double BInd;
	public boolean FlowArea;
	public double PositionX;
	public double PositionY;
	public double Wd;
	public double Ht;
	public String NxtId;
	@VRSXMLElement(complexType = true)
	public BGBor BGBor;
	@VRSXMLElement(complexType = true)
	public BG BG;
	public int ZOrder;
	public boolean IsArFn;
	@VRSXMLElement(complexType = true)
	public ComponentList ComList;

	public Area() {
	}
	
	public Area (XMLReader parser) {
		super(parser);
	}
	
	public Area (XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	/**
	 * Primitive fields are written every time, even when they hold 0 or false. BGBor and BG
	 * produce an open and close tag pair only when the object exists, so a BGBor with a null Line
	 * still writes an empty BGBor element.
	 */
	public VRSStringBuilder toXML() {
		VRSStringBuilder sb = new VRSStringBuilder(true);
		
		sb.append(XMLUtil.openTag("Area"));
		sb.append(XMLUtil.createElement("Id", Id));
		sb.append(XMLUtil.createElement("UId", UId));
		sb.append(XMLUtil.createElement("LInd", LInd));
		sb.append(XMLUtil.createElement("RInd", RInd));
		sb.append(XMLUtil.createElement("TInd", TInd));
		sb.append(XMLUtil.createElement("BInd", BInd));
		sb.append(XMLUtil.createElement("FlowArea", FlowArea));
		sb.append(XMLUtil.createElement("PositionX", PositionX));
		sb.append(XMLUtil.createElement("PositionY", PositionY));
		sb.append(XMLUtil.createElement("Wd", Wd));
		sb.append(XMLUtil.createElement("Ht", Ht));
		sb.append(XMLUtil.createElement("NxtId", NxtId));
		if (BGBor!=null) {
			sb.append(XMLUtil.openTag("BGBor"));
			if (BGBor.Line != null) {
				sb.append(BGBor.Line.toXML());
			}
			sb.append(XMLUtil.closeTag("BGBor"));
		}
		if (BG != null) {
			sb.append(XMLUtil.openTag("BG"));
			if (BG.Color != null) {
				sb.append(BG.Color.toXML());
			}
			sb.append(XMLUtil.closeTag("BG"));
		}
		sb.append(XMLUtil.createElement("ZOrder", ZOrder));
		sb.append(XMLUtil.createElement("IsArFn", IsArFn));
		// The list block needs both ComList and its Item list: an empty Item list still writes an
		// empty ComList element, while a null one writes nothing.
		if (ComList != null && ComList.Item != null) {
			sb.append(XMLUtil.openTag("ComList"));
			for (Component comp : ComList.Item) {
				sb.append(comp.toXML());
			}
			sb.append(XMLUtil.closeTag("ComList"));
		}
		sb.append(XMLUtil.closeTag("Area"));
		
		return sb;
	}
	
	@Override
	public Area deepClone() {
		Area newArea = new Area();
		
		// Inherited handler state is filled first. The fields below are then copied, with strings
		// shared because they are immutable, and nested objects are cloned only when non-null, so
		// a null stays null in the copy.
		super.deepCloneBase(newArea);
		
		newArea.Id = Id;
		newArea.UId = UId;
		newArea.LInd = LInd;
		newArea.RInd = RInd;
		newArea.TInd = TInd;
		newArea.BInd = BInd;
		newArea.FlowArea = FlowArea;
		newArea.PositionX = PositionX;
		newArea.PositionY = PositionY;
		newArea.Wd = Wd;
		newArea.Ht = Ht;
		newArea.NxtId = NxtId;
		
		if (BGBor != null)
			newArea.BGBor = BGBor.deepClone();
		
		if (BG != null)
			newArea.BG = BG.deepClone();

		newArea.ZOrder = ZOrder;
		newArea.IsArFn = IsArFn;
		
		if (ComList != null)
			newArea.ComList = ComList.deepClone();
			
		return newArea;
	}
}

/*
 * Models a page header: an id, left, right and top indents, a height, a show flag and an optional
 * list of components. The SAXElementHandler constructors read it, and toXML writes the scalars in
 * a fixed order followed by the components inside a ComList wrapper. deepClone copies the base
 * state and the scalars, and clones the component list.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Header extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;

	public String Id;
	public double LInd;
	public double RInd;
	public double TInd;
	public double Ht;
	public boolean Show;
	
	@VRSXMLElement(complexType = true)
	public ComponentList ComList;

	public Header()
	{
		
	}
	
	public Header(XMLReader parser)
	{
		super(parser);
	}
	
	public Header(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}
	
	public VRSStringBuilder toXML()
	{
		VRSStringBuilder sb = new VRSStringBuilder();
		
		sb.append(XMLUtil.openTag("Header"));
		
		sb.append(XMLUtil.createElement("Id", Id));
		sb.append(XMLUtil.createElement("LInd", LInd));
		sb.append(XMLUtil.createElement("RInd", RInd));
		sb.append(XMLUtil.createElement("TInd", TInd));
		sb.append(XMLUtil.createElement("Ht", Ht));
		sb.append(XMLUtil.createElement("Show", Show));		
		
		// The ComList wrapper appears only when both the list and its Item collection exist. An
		// empty Item collection still gives an empty wrapper.
		if(ComList != null && ComList.Item != null)
		{
			sb.append(XMLUtil.openTag("ComList"));
			
			for(Component comp : ComList.Item)
				sb.append(comp.toXML());
			
			sb.append(XMLUtil.closeTag("ComList"));
		}
		
		sb.append(XMLUtil.closeTag("Header"));
		
		return sb;
	}
	
	public Header deepClone()
	{
		Header newHeader = new Header(); 

		// The base state is copied onto the new header before the fields declared here.
		super.deepCloneBase(newHeader);
		
		newHeader.Id = Id;
		newHeader.LInd = LInd;
		newHeader.RInd = RInd;
		newHeader.TInd = TInd;
		newHeader.Ht = Ht;	
		newHeader.Show = Show;
		
		// The list is cloned rather than shared, so edits to the copy's components leave this
		// header unchanged.
		if(ComList != null)
			newHeader.ComList = ComList.deepClone();
		
		return newHeader;
	}
}

/*
 * Models a page footer: an id, left, right and bottom indents, a height, a show flag and an
 * optional list of components. The SAXElementHandler constructors read it, toXML writes it back,
 * and deepClone copies it. toXML writes the scalar children in a fixed order and then each
 * component inside a ComList wrapper.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Footer extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;

	public String Id;
	public double LInd;
	public double RInd;
	public double BInd;
	public double Ht;
	public boolean Show;
	
	@VRSXMLElement(complexType = true)
	public ComponentList ComList;
	
	public Footer()
	{
		
	}
	
	public Footer(XMLReader parser)
	{
		super(parser);
	}
	
	public Footer(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	public VRSStringBuilder toXML()
	{
		VRSStringBuilder sb = new VRSStringBuilder();
		
		sb.append(XMLUtil.openTag("Footer"));
		
		sb.append(XMLUtil.createElement("Id", Id));
		sb.append(XMLUtil.createElement("LInd", LInd));
		sb.append(XMLUtil.createElement("RInd", RInd));
		sb.append(XMLUtil.createElement("BInd", BInd));
		sb.append(XMLUtil.createElement("Ht", Ht));
		sb.append(XMLUtil.createElement("Show", Show));		
		
		// The ComList wrapper is written only when both the list and its Item collection exist, so
		// a footer without one gets no ComList element at all. An empty Item collection still
		// gives an empty wrapper.
		if(ComList != null && ComList.Item != null)
		{
			sb.append(XMLUtil.openTag("ComList"));
			
			// Each component writes its own XML, in list order.
			for(Component comp : ComList.Item)
				sb.append(comp.toXML());
			
			sb.append(XMLUtil.closeTag("ComList"));
		}
		
		sb.append(XMLUtil.closeTag("Footer"));
		
		return sb;
	}
	
	public Footer deepClone()
	{
		// The scalars are copied by value, and the component list is cloned rather than shared, so
		// changing the copy's components leaves this footer untouched.
		Footer newFooter = new Footer(); 
		
		newFooter.Id = Id;
		newFooter.LInd = LInd;
		newFooter.RInd = RInd;
		newFooter.BInd = BInd;
		newFooter.Ht = Ht;	
		newFooter.Show = Show;
		
		if(ComList != null)
			newFooter.ComList = ComList.deepClone();
		
		return newFooter;
	}
}

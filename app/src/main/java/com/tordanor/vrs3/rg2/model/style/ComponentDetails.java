/*
 * Carries the identity, type, data source and layout settings of one component and writes them out
 * as a ComDt XML element. Its Type field drives the choice of Style handler and the is* checks in
 * Component. deepClone can put in a new Id while keeping OrigId, and getComponentOriginalId then
 * resolves back to OrigId.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ComponentDetails extends SAXElementHandler
{
    private static final long serialVersionUID = 1L;
    
    /**
     * When non-blank, getComponentOriginalId reports this value in place of Id; toXML writes it
     * only when it is non-empty.
     */
    public String OrigId;
    public String Id;
    public String Name;
    public String DataSrc;
    public String Language;
    public int Permission;
    /**
     * Read by Component to choose the Style handler, so the whole ComDt element has to be parsed
     * before its sibling Style element.
     */
    public String Type;
    public String Tag;
    public int SbyS;
    public double SbySWd;
    public String RefDatFrmSrc;
    public int SrNo;
    public double PositionX;
    public double PositionY;
    public double Wd;
    public double Ht;
    public boolean ShareAx;
	public String FacPg;
	public boolean IsRule;
    public String Info;
    
    @VRSXMLElement(complexType = true)
    public SectRptEnts SectRptEnts;
    
    @VRSXMLElement(complexType = true)
    public CompRptEnts CompRptEnts;
    
    public boolean PrsvFrm;
    
    /**
     * Default constructor for simple creation of the object.
     */
    public ComponentDetails()
    {}
    
    public ComponentDetails(XMLReader parser)
    {
        super(parser);
    }
    
    public ComponentDetails(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }
    
    /**
     * Some elements are always written and others only under a condition: OrigId when non-empty,
     * Tag, FacPg and Info when non-null, SrNo when not zero, ShareAx and IsRule when true, and
     * each entry list when present with a non-null Ent. Permission and RefDatFrmSrc are not
     * written here at all.
     */
    public String toXML()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(XMLUtil.openTag("ComDt"));
        if(this.OrigId != null && OrigId.length() > 0)
        {
        	sb.append(XMLUtil.createElement("OrigId", this.OrigId));
        }
        
        sb.append(XMLUtil.createElement("Id", this.Id));
        sb.append(XMLUtil.createElement("Name", this.Name));
        sb.append(XMLUtil.createElement("DataSrc", this.DataSrc));
        sb.append(XMLUtil.createElement("Type", this.Type));
        sb.append(XMLUtil.createElement("Language", this.Language));
        
        if(this.Tag != null) {
        	sb.append(XMLUtil.createElement("Tag", this.Tag));
        }
        
        sb.append(XMLUtil.createElement("SbyS", (this.SbyS)));
        sb.append(XMLUtil.createElement("SbySWd", (this.SbySWd)));
        
        // An SrNo of 0 is left out, so on reparse the int field keeps its default of 0.
        if(this.SrNo != 0) {
            sb.append(XMLUtil.createElement("SrNo", this.SrNo));
        }
        
        sb.append(XMLUtil.createElement("PositionX", this.PositionX));
        sb.append(XMLUtil.createElement("PositionY", this.PositionY));
        sb.append(XMLUtil.createElement("Wd", this.Wd));
        sb.append(XMLUtil.createElement("Ht", this.Ht));
        
        if(this.ShareAx)
        {
        sb.append(XMLUtil.createElement("ShareAx", this.ShareAx));
        }
        
        if(this.FacPg != null)
		{
			sb.append(XMLUtil.createElement("FacPg", this.FacPg));
		}
		
        if(this.IsRule)
		{
			sb.append(XMLUtil.createElement("IsRule", this.IsRule));
		}
        
        if(Info != null) {
	    	sb.append(XMLUtil.createElement("Info", this.Info));
	    }
        
        if(this.SectRptEnts != null && this.SectRptEnts.Ent != null)
        {
            sb.append(this.SectRptEnts.toXML());
        }
        
        if(this.CompRptEnts != null && this.CompRptEnts.Ent != null)
        {
            sb.append(this.CompRptEnts.toXML());
        }
        
        // PrsvFrm is written even when false, unlike ShareAx and IsRule.
        sb.append(XMLUtil.createElement("PrsvFrm", (this.PrsvFrm)));
        
        sb.append(XMLUtil.closeTag("ComDt"));
        
        return sb.toString();
    }
    
    @Override
    public ComponentDetails deepClone()
    {
        // The plain copy keeps the current Id.
        return deepClone(this.Id);
    }
    
    /**
     * Copies every field, Permission and RefDatFrmSrc included, but takes Id from componentId;
     * OrigId is carried over unchanged, so a copy of a component whose OrigId is "c1" still
     * reports "c1" from getComponentOriginalId whatever new Id it is given. The two entry objects
     * are deep-cloned when present.
     */
    public ComponentDetails deepClone(String componentId)
    {
        ComponentDetails newComponentDetails = new ComponentDetails();
        super.deepCloneBase(newComponentDetails);
        
        newComponentDetails.OrigId = this.OrigId;
        newComponentDetails.Id = componentId;
        newComponentDetails.Name = this.Name;
        newComponentDetails.DataSrc = this.DataSrc;
        newComponentDetails.Language = this.Language;
        newComponentDetails.Permission = this.Permission;
        newComponentDetails.Type = this.Type;
        newComponentDetails.Tag = this.Tag;
        newComponentDetails.SbyS = this.SbyS;
        newComponentDetails.SbySWd = this.SbySWd;
        newComponentDetails.RefDatFrmSrc = this.RefDatFrmSrc;
        newComponentDetails.SrNo = this.SrNo;
        newComponentDetails.PositionX = this.PositionX;
        newComponentDetails.PositionY = this.PositionY;
        newComponentDetails.Wd = this.Wd;
        newComponentDetails.Ht = this.Ht;
        newComponentDetails.ShareAx = this.ShareAx;
        newComponentDetails.FacPg = this.FacPg;
        newComponentDetails.IsRule = this.IsRule;
        newComponentDetails.Info = this.Info;
        
        if(this.SectRptEnts != null) {
            newComponentDetails.SectRptEnts = this.SectRptEnts.deepClone();
        }
        
        if(this.CompRptEnts != null) {
            newComponentDetails.CompRptEnts = this.CompRptEnts.deepClone();
        }
        
        newComponentDetails.PrsvFrm = this.PrsvFrm;
        
        return newComponentDetails;
    }

    public String getComponentOriginalId()
    {
    	String componentId = this.Id;
    	// Blank counts as absent: with OrigId " " and Id "c9" the result is "c9", and with OrigId
    	// "c1" it is "c1". The result is null only when OrigId is null or blank and Id is null.
    	if(this.OrigId != null && this.OrigId.trim().equals("")==false)
    	{
    		componentId = this.OrigId;
    	}
    	
    	return componentId;
    }
}

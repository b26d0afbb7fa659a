/*
 * Represents the single Gp mapping of a DataMap, which DataMap writes after all Sa entries and
 * before H.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class DataMapGp extends DataMappingBase
{
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor for simple creation of the object.
     */
    public DataMapGp()
    {}
    
    public DataMapGp(XMLReader parser)
    {
        super(parser);
    }
    
    public DataMapGp(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }
    
    /**
     * Puts the content produced by DataMappingBase inside a Gp element; the tag name is the only
     * thing this class adds.
     */
    @Override
    public String toXML()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(XMLUtil.openTag("Gp"));
        sb.append(super.toXML());
        sb.append(XMLUtil.closeTag("Gp"));
        
        return sb.toString();
    }
    
    @Override
    public DataMapGp deepClone()
    {
        DataMapGp newDataMapGp = new DataMapGp();
        // All state is copied by the inherited deepCloneBase, since this class declares no fields.
        deepCloneBase(newDataMapGp);
        
        return newDataMapGp;
    }
}

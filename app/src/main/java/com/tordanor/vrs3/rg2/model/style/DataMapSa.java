/*
 * Represents one Sa entry of a DataMap; several may occur, and all are written after the Pa
 * entries and before Gp.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class DataMapSa extends DataMappingBase
{
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor for simple creation of the object.
     */
    public DataMapSa()
    {}

    public DataMapSa(XMLReader parser)
    {
        super(parser);
    }

    public DataMapSa(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }
    
    /**
     * Each entry yields one Sa element wrapping the DataMappingBase output, so repeated entries
     * appear as consecutive Sa elements.
     */
    @Override
    public String toXML()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(XMLUtil.openTag("Sa"));
        sb.append(super.toXML());
        sb.append(XMLUtil.closeTag("Sa"));
        
        return sb.toString();
    }
    
    @Override
    public DataMapSa deepClone()
    {
        DataMapSa newDataMapSa = new DataMapSa();
        // deepCloneBase fills the copy, as this class declares no fields beyond those of
        // DataMappingBase.
        deepCloneBase(newDataMapSa);
        
        return newDataMapSa;
    }
}

/*
 * Represents the single L mapping of a DataMap, which DataMap writes between H and C.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class DataMapL extends DataMappingBase
{
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor for simple creation of the object.
     */
    public DataMapL()
    {}

    public DataMapL(XMLReader parser)
    {
        super(parser);
    }

    public DataMapL(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }
    
    /**
     * Encloses the inherited DataMappingBase output in an L element; apart from the tag the output
     * matches the other mapping parts.
     */
    @Override
    public String toXML()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(XMLUtil.openTag("L"));
        sb.append(super.toXML());
        sb.append(XMLUtil.closeTag("L"));
        
        return sb.toString();
    }
    
    @Override
    public DataMapL deepClone()
    {
        DataMapL newDataMapL = new DataMapL();
        // deepCloneBase carries all copied state, because this class adds no fields to
        // DataMappingBase.
        deepCloneBase(newDataMapL);
        return newDataMapL;
    }
}

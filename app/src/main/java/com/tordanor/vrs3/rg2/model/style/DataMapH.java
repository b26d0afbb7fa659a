/*
 * Represents the single H mapping of a DataMap, which DataMap writes between Gp and L.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class DataMapH extends DataMappingBase
{
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor for simple creation of the object.
     */
    public DataMapH()
    {}

    public DataMapH(XMLReader parser)
    {
        super(parser);
    }

    public DataMapH(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }

    /**
     * Surrounds the output of DataMappingBase with an H element, the only part that differs from
     * the sibling mapping classes.
     */
    @Override
    public String toXML()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(XMLUtil.openTag("H"));
        sb.append(super.toXML());
        sb.append(XMLUtil.closeTag("H"));
        
        return sb.toString();
    }
    
    @Override
    public DataMapH deepClone()
    {
        DataMapH newDataMapH = new DataMapH();
        // With no fields of its own, the copy relies entirely on deepCloneBase for its state.
        deepCloneBase(newDataMapH);
        return newDataMapH;
    }
}

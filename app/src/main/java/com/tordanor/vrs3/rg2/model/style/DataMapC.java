/*
 * Represents the single C mapping of a DataMap, adding only its element name to DataMappingBase.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class DataMapC extends DataMappingBase
{
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor for simple creation of the object.
     */
    public DataMapC()
    {}
    
    public DataMapC(XMLReader parser)
    {
        super(parser);
    }
    
    public DataMapC(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }
    
    /**
     * Wraps whatever DataMappingBase writes in a C element, so the inner content and layout are
     * shared with Gp, H, L, Pa and Sa.
     */
    @Override
    public String toXML()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(XMLUtil.openTag("C"));
        sb.append(super.toXML());
        sb.append(XMLUtil.closeTag("C"));
        
        return sb.toString();
    }
    
    @Override
    public DataMapC deepClone()
    {
        DataMapC newDataMapC = new DataMapC();
        // No fields are declared here, so deepCloneBase has to carry all copied state into the new
        // instance.
        deepCloneBase(newDataMapC);
        return newDataMapC;
    }
}

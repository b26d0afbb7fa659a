/*
 * Represents one Pa entry of a DataMap; several may occur, and all are written straight after Sr.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class DataMapPa extends DataMappingBase
{
    private static final long serialVersionUID = 1L;

    /**
     * Default constructor for simple creation of the object.
     */
    public DataMapPa()
    {}

    public DataMapPa(XMLReader parser)
    {
        super(parser);
    }

    public DataMapPa(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }

    /**
     * Each entry produces one Pa element around the DataMappingBase output, so a list of three
     * gives three adjacent Pa elements.
     */
    @Override
    public String toXML()
    {
        StringBuilder sb = new StringBuilder();
        
        sb.append(XMLUtil.openTag("Pa"));
        sb.append(super.toXML());
        sb.append(XMLUtil.closeTag("Pa"));
        
        return sb.toString();
    }
    
    @Override
    public DataMapPa deepClone()
    {
        DataMapPa newDataMapPa = new DataMapPa();
        // The new entry gets its state only from deepCloneBase, since nothing is declared here.
        deepCloneBase(newDataMapPa);
        return newDataMapPa;
    }
}

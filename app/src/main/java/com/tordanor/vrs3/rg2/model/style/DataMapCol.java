/*
 * Describes one column mapping with a name, tag and format; it is written as a Col element and
 * copied field by field.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class DataMapCol extends SAXElementHandler
{
    private static final long serialVersionUID = 1L;
    
    public String Name;
    public String Tag;
    public String Format;
    
    /**
     * Default constructor for simple creation of the object.
     */
    public DataMapCol() {}
    
    public DataMapCol(XMLReader parser)
    {
        super(parser);
    }

    public DataMapCol(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }

    /**
     * All three values go through createCDATAElement on every call, with no null check, unlike the
     * conditional fields elsewhere in this model.
     */
    public String toXML() {
        StringBuilder sb = new StringBuilder();

        sb.append(XMLUtil.openTag("Col"));
        sb.append(XMLUtil.createCDATAElement("Name", this.Name));
        sb.append(XMLUtil.createCDATAElement("Tag", this.Tag));
        sb.append(XMLUtil.createCDATAElement("Format", this.Format));
        sb.append(XMLUtil.closeTag("Col"));

        return sb.toString();
    }

    @Override
    public DataMapCol deepClone() { 
        // Copies only the three strings; unlike the other DataMap parts this method does not call
        // deepCloneBase, so it sets nothing inherited on the copy.
        DataMapCol newDataMapSr = new DataMapCol();
        
        newDataMapSr.Name = this.Name;
        newDataMapSr.Tag = this.Tag;
        newDataMapSr.Format = this.Format;
        
        return newDataMapSr;
    }
}

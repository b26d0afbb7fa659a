/*
 * Holds six string identifiers (group, area, component and SrNo) filled by SAX parsing; it writes
 * them back as an Item element and copies them in deepClone.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Item extends SAXElementHandler {
    
    private static final long serialVersionUID = 1L;

    public String GroupId;
    public String AreaUId;
    public String AreaId;
    public String AreaType;
    public String ComId;
    public String SrNo;
    
    public Item() {
        
    }
    
    public Item(final XMLReader parser) {
        super(parser);
    }
    
    public Item(final XMLReader parser, final ContentHandler parent, final String initiatedElement) {
        super(parser, parent, initiatedElement);
    }
    
    /**
     * All six fields are always written, in a fixed order inside an Item element.
     */
    public String toXML() {
        final StringBuilder sb = new StringBuilder();
        sb.append(XMLUtil.openTag("Item"));
        sb.append(XMLUtil.createElement("GroupId", GroupId));
        sb.append(XMLUtil.createElement("AreaUId", AreaUId));
        sb.append(XMLUtil.createElement("AreaId", AreaId));
        sb.append(XMLUtil.createElement("AreaType", AreaType));
        sb.append(XMLUtil.createElement("ComId", ComId));
        sb.append(XMLUtil.createElement("SrNo", SrNo));
        sb.append(XMLUtil.closeTag("Item"));
        
        return sb.toString();
    }

    @Override
    public Item deepClone() {
        // Every field is a String, and Java strings are immutable, so plain assignment fully
        // separates the copy from this item.
        final Item newItem = new Item();
        
        super.deepCloneBase(newItem);
        
        newItem.AreaId = AreaId;
        newItem.AreaType = AreaType;
        newItem.AreaUId = AreaUId;
        newItem.ComId = ComId;
        newItem.GroupId = GroupId;
        newItem.SrNo = SrNo;
        
        return newItem;
    }
}

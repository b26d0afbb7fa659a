/*
 * Holds the ordered list of Component items parsed from the XML and copies them deeply.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * This class is the container for the components list.
 */
public class ComponentList extends SAXElementHandler
{
    private static final long serialVersionUID = 1L;
    
    @VRSXMLElement(complexType = true)
    public List<Component> Item;
    
    /**
     * Default constructor for simple creation of the object.
     */
    public ComponentList()
    {}
    
    public ComponentList(XMLReader parser)
    {
        super(parser);
    }
    
    public ComponentList(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }
    
    @Override
    public ComponentList deepClone()
    {
        ComponentList clonedComponentList = new ComponentList();
        super.deepCloneBase(clonedComponentList);
        
        // A null list stays null in the copy. Otherwise each Component is cloned in order into a
        // new list presized to the same count, so the copy shares no Component object with the
        // source; an empty list becomes a new empty list.
        if(Item != null)
        {
            clonedComponentList.Item = new ArrayList<Component>(Item.size());
            
            for(Component componentObject : Item)
            {
                clonedComponentList.Item.add(componentObject.deepClone());
            }
        }
        
        return clonedComponentList;
    }
}

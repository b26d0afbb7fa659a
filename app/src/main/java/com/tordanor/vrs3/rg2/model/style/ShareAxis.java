/*
 * Wraps a list of Item objects in a ShareAxis element. The SAX constructors receive the parser
 * when it is built, toXML writes the items inside the element in list order, and deepClone copies
 * each item into a new list.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ShareAxis extends SAXElementHandler {

    private static final long serialVersionUID = 1L;

    /**
     * May be null; toXML then writes an empty ShareAxis element, and deepClone leaves the copy's
     * list null.
     */
    @VRSXMLElement(complexType=true)
    public List<Item> Item;

    public ShareAxis(){
    	// set default constructor
        super();
    }

    public ShareAxis(XMLReader parser){
    	// set SAX reader constructor
        super(parser);
    }
    
    public ShareAxis(XMLReader parser, ContentHandler parent, String initiatedElement){
    	// set complete constructor
        super(parser, parent, initiatedElement);
    }    

	/**
	 * The opening and closing tags are always written, so a missing or empty item list still
	 * produces an empty ShareAxis element.
	 */
	public String toXML(){
		
    	StringBuilder sb = new StringBuilder();
    	
    	// add the data tag
    	sb.append(XMLUtil.openTag("ShareAxis"));
    	
        // check we have any items to serialize
        if (Item != null) {
            // cycle through the items and serialize
            for (Item item : Item) {
                sb.append(item.toXML());
            }// end for
        }// end if	    	
    	
    	// add the data tag
    	sb.append(XMLUtil.closeTag("ShareAxis"));
    	
		// convert to an XML string
		return sb.toString();
	}
	
    @Override
    public ShareAxis deepClone(){
        // create new object instance
    	ShareAxis clonedShareAxisList = new ShareAxis();
        
        // carry out the base cloning operation
        super.deepCloneBase(clonedShareAxisList);

            // check if we have any Item objects
            if (Item != null) {
                
                // create a new array ready to hold Item Objects
            	clonedShareAxisList.Item = new ArrayList<Item>(Item.size());
                
                // perform deep clones on all the Item objects
                for (Item itemObject : Item) {
                	// Each Item is deep-cloned in order into a list presized to the source, so the
                	// copy has the same items in the same positions without holding the same Item
                	// objects.
                	clonedShareAxisList.Item.add(itemObject.deepClone());
                }// end for loop              
            }// end if
            
        return clonedShareAxisList;
    }
}

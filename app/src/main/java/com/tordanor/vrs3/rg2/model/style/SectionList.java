/*
 * Holds a list of Section objects and produces a copy of that list, with every section cloned,
 * through deepClone.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class SectionList extends SAXElementHandler {

    private static final long serialVersionUID = -1245561119933909481L;

    /**
     * May be null; deepClone then leaves the copy's list null rather than creating an empty one.
     */
    @VRSXMLElement(complexType=true)
	public List<Section> Section;	
	
    public SectionList(){
    	// set default constructor
        super();
    }
    
    public SectionList(XMLReader parser){
    	// set SAX reader constructor
        super(parser);
    }
    
    public SectionList(XMLReader parser, ContentHandler parent, String initiatedElement){
    	// set SAX reader complete constructor
        super(parser, parent, initiatedElement);
    }
    
	/**
	 * The new list is sized to the source and filled in the same order, so section positions are
	 * kept.
	 */
	@Override
	public SectionList deepClone(){
		// create new object instance
		SectionList clonedSectionList = new SectionList();
		
		// carry out the base cloning operation
		super.deepCloneBase(clonedSectionList);

			// check if we have any Section objects
			if(Section != null){
				
				// create a new array ready to hold Section Objects
				clonedSectionList.Section = new ArrayList<Section>(Section.size());
				
				// perform deep clones on all the Section objects
				for(Section sectionObject : Section){
					// Each Section is cloned with its own deepClone, so the copy holds new Section
					// objects rather than the original ones.
					clonedSectionList.Section.add(sectionObject.deepClone());
				}// end for loop				
			}// end if
			
		// return the new object
		return clonedSectionList;
	}
}

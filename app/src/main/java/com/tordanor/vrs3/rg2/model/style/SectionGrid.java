/*
 * Holds a section's grid settings, SnapTo, HSpc, VSpc, Show and Type, and turns them into a Grid
 * element that Section.toXML embeds after SectRptEnts.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class SectionGrid extends SAXElementHandler {

	private static final long serialVersionUID = -8551378973048320611L;

	public boolean SnapTo;
    public double HSpc;
    public double VSpc;
    public boolean Show;
    public String Type;

    public SectionGrid(){
    	// set default constructor
        super();
    }
        
    public SectionGrid(XMLReader parser){
    	// set SAX reader constructor
        super(parser);
    }
    
    public SectionGrid(XMLReader parser, ContentHandler parent, String initiatedElement){
    	// set complete constructor
        super(parser, parent, initiatedElement);
    }
    
    /**
     * Returns a String rather than a VRSStringBuilder and writes all five values every time in a
     * fixed order. The doubles and booleans have no unset state, so they are written even at 0 or
     * false.
     */
    public String toXML(){
        
    	StringBuilder sb = new StringBuilder();
        
        // add the object tag
        sb.append(XMLUtil.openTag("Grid"));
        
            // output the object values
            sb.append(XMLUtil.createElement("SnapTo", SnapTo));
            sb.append(XMLUtil.createElement("HSpc", HSpc));
            sb.append(XMLUtil.createElement("VSpc", VSpc));
            sb.append(XMLUtil.createElement("Show", Show));
            sb.append(XMLUtil.createElement("Type", Type));
 
         // close the object tag
        sb.append(XMLUtil.closeTag("Grid"));
        
        // return the XML
        return sb.toString();
    }
       
    /**
     * Built with the no-argument constructor, given its inherited state by deepCloneBase, then
     * given each field directly, with Type copied by reference.
     */
    @Override
    public SectionGrid deepClone(){
        
        // create new object instance
        SectionGrid newSectionGrid = new SectionGrid();
        
        // copy all class variables from base object
        super.deepCloneBase(newSectionGrid);
 
        // copy variable values to new object
        newSectionGrid.SnapTo = SnapTo;
        newSectionGrid.HSpc = HSpc;
        newSectionGrid.VSpc = VSpc;
        newSectionGrid.Show = Show;
        newSectionGrid.Type = Type;
 
        // return the clone
        return newSectionGrid;
    }  
}

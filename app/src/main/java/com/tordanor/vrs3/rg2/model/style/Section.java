/*
 * Models one report section: its page geometry and layout values, optional references to a master
 * slide or template, and nested parts such as the header, footer, areas, grid, shared axis and
 * component lists. toXML writes the section as a Section element with a fixed child order.
 * deepClone copies it, cloning each nested part separately. The getAll methods gather the
 * components held in the header, the section body, its areas and the footer into lists that
 * callers can walk.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Section extends SAXElementHandler {

    private static final long serialVersionUID = 1L;
    
    /**
     * Plain values copied by deepClone. MasterSlide, Template and RemoveOn are written by toXML
     * only when non-null, ImportedSection only when Template is non-null, and the remaining
     * numbers and booleans are always written, zero or false included.
     */
    public String Id;
    public String Name;
    public double LInd;
    public double RInd;
    public double TInd;
    public double BInd;
    public String Orient;
    public int NoOfCol;
    public double ColGap;
    public String PSz;
    public double PHt;
    public double PWt;
    public String MasterSlide;
    public String Template;
    public boolean ImportedSection;
    public boolean SinglePageSection;
    public String RemoveOn;
    
    /**
     * secNum is neither written by toXML nor copied by deepClone, so a clone always starts with
     * secNum 0.
     */
    public int secNum; // section number

    /**
     * ComList and AreaList are written by toXML inline, item by item, inside tags it opens itself;
     * the other nested parts are written through their own toXML.
     */
    @VRSXMLElement(complexType=true)
    public ComponentList ComList;
    
    @VRSXMLElement(complexType=true)
    public SectRptEnts SectRptEnts;

    @VRSXMLElement(complexType=true) 
    public Header Header;
    
    @VRSXMLElement(complexType=true) 
    public Footer Footer;
     
    @VRSXMLElement(complexType=true) 
    public SectionGrid Grid;
 
    @VRSXMLElement(complexType=true) 
    public AreaList AreaList;  
    
    @VRSXMLElement(complexType=true) 
    public ShareAxis ShareAxis;    
            
    public Section(){
        super();
    }
        
    public Section(XMLReader parser){
        super(parser);
    }
    
    public Section(XMLReader parser, ContentHandler parent, String initiatedElement){
        super(parser, parent, initiatedElement);
        
    }
    
    /**
     * Child order in the output is fixed: the layout values, AreaList, ShareAxis, MasterSlide,
     * SinglePageSection, ImportedSection, Template, RemoveOn, SectRptEnts, Grid, Header, ComList,
     * then Footer. So the header is written after the areas and the footer last.
     */
    public VRSStringBuilder toXML(){
        
    	VRSStringBuilder sb = new VRSStringBuilder(true);
        
        // add the section tag
        sb.append(XMLUtil.openTag("Section"));
        
            // output the section values
            sb.append(XMLUtil.createElement("Id", Id));
            // Name goes into a CDATA section, so characters such as < or & in it need no escaping;
            // MasterSlide and Template below are written the same way.
            sb.append(XMLUtil.createCDATAElement("Name", Name));
            // The measurement values are doubles with no null state, so these elements always
            // appear and unset values are written as zero.
            sb.append(XMLUtil.createElement("LInd", LInd));
            sb.append(XMLUtil.createElement("RInd", RInd));
            sb.append(XMLUtil.createElement("TInd", TInd));
            sb.append(XMLUtil.createElement("BInd", BInd));
            sb.append(XMLUtil.createElement("Orient", Orient));
            sb.append(XMLUtil.createElement("NoOfCol", NoOfCol));
            sb.append(XMLUtil.createElement("ColGap", ColGap));
            sb.append(XMLUtil.createElement("PSz", PSz));
            sb.append(XMLUtil.createElement("PHt", PHt));
            sb.append(XMLUtil.createElement("PWt", PWt));
            
            // add the area list
            if(AreaList != null && AreaList.Area != null){
                // add the area list tag
                sb.append(XMLUtil.openTag("AreaList"));

                    // cycle through each area
                    for(Area area : AreaList.Area){
                        // add the area content
                        sb.append(area.toXML());
                    }
                
                // add the area list tag
                sb.append(XMLUtil.closeTag("AreaList"));
            }// end if
            
            // check we have a share axis object
            if(ShareAxis != null){
                // A ShareAxis with no items still writes an empty ShareAxis element, since
                // ShareAxis.toXML always emits its tags.
                sb.append(ShareAxis.toXML());
            }
            
            // check we have a master slide object
            if(MasterSlide != null){
                sb.append(XMLUtil.createCDATAElement("MasterSlide", MasterSlide));            
            }
            
            // output the sinlge page section value
            sb.append(XMLUtil.createElement("SinglePageSection", SinglePageSection));
            
            // check we have a template object
            if(Template != null){
                // output the imported document section value
                sb.append(XMLUtil.createElement("ImportedSection", ImportedSection));            
            }

            // check we have a template object
            if(Template != null){
                // ImportedSection above is gated on Template rather than on itself: when Template
                // is null, ImportedSection is omitted even if it is true, and neither element
                // appears.
                sb.append(XMLUtil.createCDATAElement("Template", Template));            
            }
            
            // check we have a remove on object
            if(RemoveOn != null){
                sb.append(XMLUtil.createElement("RemoveOn", RemoveOn));            
            }

            // check we have a section report entity object
            if(SectRptEnts != null && SectRptEnts.Ent != null){
                // Skipped when SectRptEnts has no Ent list, so an entity object with nothing to
                // list leaves no element in the output.
                sb.append(SectRptEnts.toXML());
            }
                
            // check we have the section grid object
            if(Grid != null){
                sb.append(Grid.toXML());
            }   
            
            // check we have the header object
            if(Header != null){
                sb.append(Header.toXML());
            }                    
            
            // add the component list
            if(ComList != null && ComList.Item != null){
                // add the component list tag
                sb.append(XMLUtil.openTag("ComList"));
                
                    // cycle through each component
                    for(Component comp : ComList.Item){
                        // add the component content
                        sb.append(comp.toXML());
                    }
                
                // add the component list tag
                sb.append(XMLUtil.closeTag("ComList"));
            }// end if            

            // check we have the footer object
            if(Footer != null){
                sb.append(Footer.toXML());
            }        
                            
        // close the section tag
        sb.append(XMLUtil.closeTag("Section"));
        
        // return the XML
        return sb;
    }
       
    /**
     * String fields are copied by reference and primitives by value. Each non-null nested part
     * gets its own deepClone result instead of the same object, so replacing a part on the clone
     * leaves this section unchanged.
     */
    @Override
    public Section deepClone(){
        
        // create new Section instance
        Section newSection = new Section();
 
        // copy all class variables from base object
        super.deepCloneBase(newSection);
 
        // copy all object values
        newSection.Id = Id;
        newSection.Name = Name;
        newSection.LInd = LInd;
        newSection.RInd = RInd;
        newSection.TInd = TInd;
        newSection.BInd = BInd;
        newSection.Orient = Orient;
        newSection.NoOfCol = NoOfCol;
        newSection.ColGap = ColGap;
        newSection.PSz = PSz;
        newSection.PHt = PHt;
        newSection.PWt = PWt;
        newSection.MasterSlide = MasterSlide;
        newSection.Template = Template;
        newSection.ImportedSection = ImportedSection;
        newSection.SinglePageSection = SinglePageSection;
        newSection.RemoveOn = RemoveOn;
        
        // check we have a component list object
        if(ComList != null){
            // copy the component list object
            newSection.ComList = ComList.deepClone(); 
        }
            
        // check we have a share axis object
        if(ShareAxis != null){
            // copy the share axis object
            newSection.ShareAxis = ShareAxis.deepClone(); 
        }
                        
        // check we have a Section Report Entities object
        if(SectRptEnts != null){
            // copy the section report entities object
            newSection.SectRptEnts = SectRptEnts.deepClone(); 
        }
        
        // check we have a Header object
        if(Header != null){
            // copy the header object
            newSection.Header = Header.deepClone(); 
        }

        // check we have a Footer object
        if(Footer != null){
            // copy the footer object
            newSection.Footer = Footer.deepClone(); 
        }
        
        // check we have a grid object
        if(Grid != null){
            // copy the grid object
            newSection.Grid = Grid.deepClone(); 
        }
        
        // check we have an area list
        if(AreaList != null){
            // copy the area list object object
            newSection.AreaList = AreaList.deepClone(); 
        }        
        
        return newSection;
    }
    
	/**
	 * Get all of the components in the Section
	 */
	public List<Component> getAllComponents(){

		// get a list of all components to be checked
		List<Component> allComponents = new ArrayList<Component>();
		// The four parts are gathered in page order: header, section body, areas, footer. For
		// example, two header items, no body list and three area items give a five-item list with
		// the header items first.
		List<Component> headerComponents = getAllHeaderComponents();
		// getAllHeaderComponents, getAllMainSectionComponents and getAllFooterComponents return
		// the live Item list of their part, not a copy, so adding to or removing from those lists
		// changes the section itself. getAllComponents avoids this by copying into its own list.
		List<Component> mainSectionComponents = getAllMainSectionComponents();
		// Returns null only when there is no AreaList or Area list. Areas without a ComList or
		// Item list are skipped, so it can also return an empty list.
		List<Component> areaComponents = getAllAreasComponents();
		List<Component> footerComponents = getAllFooterComponents();
		
		// check we have components
		if(headerComponents != null){
			// Each sub-list may be null, so each is checked before addAll; the result is never
			// null and is empty when the section holds no components.
			allComponents.addAll(headerComponents);
		}
		
		// check we have components
		if(mainSectionComponents != null){
			allComponents.addAll(mainSectionComponents);
		}
		
		// check we have components
		if(areaComponents != null){
			allComponents.addAll(areaComponents);
		}
		
		// check we have components
		if(footerComponents != null){
			allComponents.addAll(footerComponents);
		}
		
		// return the entire list of components
		return allComponents;
		
	}// end getAllComponents
	
	
	/**
	 * Get all of the components in the Section Header
	 */
	public List<Component> getAllHeaderComponents(){

		// check we have components 
		if(Header != null && Header.ComList != null && Header.ComList.Item != null){
			// return the list of components
			return Header.ComList.Item;
		}else{
			// return null
			return null;
		}
	}// end getAllHeaderComponents
	
	
	/**
	 * Get components in the main section top level
	 */
	public List<Component> getAllMainSectionComponents(){
		
		// check we have components 
		if(ComList != null && ComList.Item != null){
			// return the list of components
			return ComList.Item;
		}else{
			// return null
			return null;
		}
	}// end getAllMainSectionComponents
	
	
	/**
	 * Get all of the components in the Section Areas
	 */
	public List<Component> getAllAreasComponents(){
		
		// initialize the list to hold components
		List<Component> areaComponents = new ArrayList<Component>();
		
		// check we have components 
		if(AreaList != null && AreaList.Area != null){

			// loop though the list of areas in the section
			for(Area area: AreaList.Area){
			
				// check we have components 
				if(area.ComList != null && area.ComList.Item != null){
				
					// add the list of components in each area
					areaComponents.addAll(area.ComList.Item);

				}// end if
				
			}// end for
		
			// return the components from each area
			return areaComponents;
			
		}else{
			
			// return null
			return null;
		}
	}// end getAllAreasComponents()
	
	
	/**
	 * Get all of the components in the Section Footer
	 */
	public List<Component> getAllFooterComponents(){
		
		// check we have components 
		if(Footer != null && Footer.ComList != null && Footer.ComList.Item != null){
			// return the list of components
			return Footer.ComList.Item;
		}else{
			// return null
			return null;
		}
	}// end getAllFooterComponents
}

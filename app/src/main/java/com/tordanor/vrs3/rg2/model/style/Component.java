/*
 * Holds one report component parsed from XML in three optional parts: ComDt with its details, a
 * Style and a DataMap. While parsing, initiateElementDynamicBindingProcess reads the already
 * parsed ComDt.Type to choose which Style subclass handles the Style element, so ComDt has to come
 * before Style in the input. toXML writes the parts back inside an Item element in that same
 * order, and deepClone copies each part that is present. The is* predicates classify the component
 * by comparing ComDt.Type without regard to case.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.reportdefinition.util.GridComponentContentHandler;
import com.tordanor.vrs3.reportdefinition.util.RawComponentContentHandler;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.lang.reflect.Field;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Component extends SAXElementHandler
{          
    private static final long serialVersionUID = 1L;
    
    /**
     * Must be filled before the Style element is reached, because the Style dispatch below reads
     * its Type.
     */
    @VRSXMLElement(complexType = true)
    public ComponentDetails ComDt;

    /**
     * Marked for dynamic binding, so its concrete class is chosen at parse time from ComDt.Type
     * rather than fixed by the declared type.
     */
    @VRSXMLElement(complexType = true, isDynamicBindingSupported = true)
    public Style Style;

    @VRSXMLElement(complexType = true)
    public DataMap DataMap;
    
    /**
     * Default constructor for simple creation of the object.
     */
    public Component()
    {}
    
    public Component(XMLReader parser)
    {
        super(parser);
    }
    
    public Component(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }
    
    /**
     * Picks the style handler matching the component type when the Style element is reached.
     */
    @Override
    protected void initiateElementDynamicBindingProcess(String elementName, Field field)
    {
        String fieldName = field.getName();
        
        // Acts only when the field and the element are both Style and ComDt is already set; for
        // any other element, or a Style seen before ComDt, the field is left as it was.
        if(fieldName.equals(elementName) && elementName.equals("Style") && ComDt != null)
        {
            String componentType = ComDt.Type;
            // A null, empty or blank type such as "  " also leaves Style untouched, instead of
            // falling back to the plain Style handler.
            if(componentType == null || componentType.trim().equals("")==true)
            {
                return;
            }
            
            // Matching ignores case, so "grid", "GRID" and "Grid" all pick the grid handler; each
            // handler gets this object as parent, the element name and the type.
            if(componentType.equalsIgnoreCase("Grid") == true)
            {
                Style = new GridComponentContentHandler(parser, this, elementName, componentType);
            }
            else if(componentType.equalsIgnoreCase("Text") == true)
            {
                Style = new TextComponentStyle(parser, this, elementName, componentType);
            }
            else if((componentType.equalsIgnoreCase("TOC") == true) || (componentType.equalsIgnoreCase("TableOfContents") == true))
            {
                // Two spellings lead here, "TOC" and "TableOfContents" in any case, the same pair
                // isTOC accepts.
                Style = new TableOfContentsStyle(parser, this, elementName, componentType);
            }
            else if(componentType.equalsIgnoreCase("Raw") == true)
            {
                Style = new RawComponentContentHandler(parser, this, elementName, componentType);
            }
            else if(componentType.equalsIgnoreCase("BarChart") == true)
            {
                Style = new BarChartStyle(parser, this, elementName, componentType);
            }
            else if(componentType.equalsIgnoreCase("ColumnChart") == true)
            {
                Style = new ColumnChartStyle(parser, this, elementName, componentType);
            }
            else if(componentType.equalsIgnoreCase("LineChart") == true)
            {
                Style = new LineChartStyle(parser, this, elementName, componentType);
            }
            else if(componentType.equalsIgnoreCase("PieChart") == true)
            {
                Style = new PieChartStyle(parser, this, elementName, componentType);
            }
            else if(componentType.equalsIgnoreCase("ScatterChart") == true)
            {
                Style = new ScatterChartStyle(parser, this, elementName, componentType);
            }
            else if(componentType.equalsIgnoreCase("StockChart") == true)
            {
                Style = new StockChartStyle(parser, this, elementName, componentType);
            }
            else
            {
                // Any non-blank type not listed, for example "TemplateData" or "AreaChart", gets
                // the plain Style handler, which is built without the type argument.
                Style = new Style(parser, this, elementName);
            }
        }
    }
    
    public VRSStringBuilder toXML()
    {
        VRSStringBuilder sb = new VRSStringBuilder(true);
        
        // Writing ComDt before Style keeps the type available when this output is parsed again,
        // since the dispatch above needs it first; null parts are skipped rather than written
        // empty.
        sb.append(XMLUtil.openTag("Item"));
        if(ComDt != null) sb.append(ComDt.toXML());
        if(Style != null) sb.append(Style.toXML());
        if(DataMap != null) sb.append(DataMap.toXML());
        sb.append(XMLUtil.closeTag("Item"));
        
        return sb;
    }
    
    @Override
    public Component deepClone()
    {
        // Built with the no-argument constructor, so the copy holds no parser; deepCloneBase then
        // copies the inherited state, each present part is cloned through its own deepClone, and
        // absent parts stay null.
        Component newComponent = new Component();
        super.deepCloneBase(newComponent);

        if(ComDt != null) newComponent.ComDt = ComDt.deepClone();
        if(Style != null) newComponent.Style = Style.deepClone();
        if(DataMap != null) newComponent.DataMap = DataMap.deepClone();
        
        return newComponent;
    }

    /**
     * Like the other is* checks, returns false when ComDt or its Type is null, and otherwise
     * compares the type ignoring case.
     */
    public boolean isGrid()
    {
        if(checkForTypeNull()==true)
        {
            return ComDt.Type.equalsIgnoreCase("Grid");
        }
        
        return false;
    }
    
    public boolean isText()
    {
        if(checkForTypeNull()==true)
        {
            return ComDt.Type.equalsIgnoreCase("Text");
        }
        
        return false;
    }
    
    public boolean isRaw()
    {
        if(checkForTypeNull()==true)
        {
            return ComDt.Type.equalsIgnoreCase("Raw");
        }
        
        return false;
    }
    
    public boolean isTOC()
    {
        if(checkForTypeNull()==true)
        {
            return (ComDt.Type.equalsIgnoreCase("TOC") || ComDt.Type.equalsIgnoreCase("TableOfContents"));
        }
        
        return false;
    }
    
    /**
     * TemplateData has a predicate but no branch in the Style dispatch, so such a component parses
     * its Style with the plain handler.
     */
    public boolean isTemplateData()
    {
        if(checkForTypeNull()==true)
        {
            return ComDt.Type.equalsIgnoreCase("TemplateData");
        }
        
        return false;
    }
    
    public boolean isChart()
    {
        if(checkForTypeNull()==true)
        {
            // Substring test on the lowercased type: "BarChart" and "piechart" pass, and so does
            // any other type containing "chart", such as "AreaChart", which has no dedicated Style
            // handler above.
            return ComDt.Type.toLowerCase().contains("chart");
        }
        
        return false;
    }
    
    public boolean isBarChart()
    {
        if(checkForTypeNull()==true)
        {
            return ComDt.Type.equalsIgnoreCase("BarChart");
        }
        
        return false;
    }
    
    public boolean isScatterChart()
    {
        if(checkForTypeNull()==true)
        {
            return ComDt.Type.equalsIgnoreCase("ScatterChart");
        }
        
        return false;
    }
    
    public boolean isColumnChart()
    {
        if(checkForTypeNull()==true)
        {
            return ComDt.Type.equalsIgnoreCase("ColumnChart");
        }
        
        return false;
    }
    
    public boolean isLineChart()
    {
        if(checkForTypeNull()==true)
        {
            return ComDt.Type.equalsIgnoreCase("LineChart");
        }
        
        return false;
    }
    
    public boolean isPieChart()
    {
        if(checkForTypeNull()==true)
        {
            return ComDt.Type.equalsIgnoreCase("PieChart");
        }
        
        return false;
    }
    
    public boolean isStockChart()
    {
        if(checkForTypeNull()==true)
        {
            return ComDt.Type.equalsIgnoreCase("StockChart");
        }
        
        return false;
    }
    
    /**
     * Returns true when a type is present, meaning both ComDt and ComDt.Type are non-null; an
     * empty Type still passes and then matches none of the fixed names.
     */
    private boolean checkForTypeNull()
    {
        if(this.ComDt != null && this.ComDt.Type != null)
        {
            return true;
        }
        
        return false;
    }
}

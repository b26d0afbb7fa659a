/*
 * Groups a component's data mappings: single Sr, Gp, H, L and C parts plus repeated Pa, Sa and Col
 * entries. toXML writes them inside a DataMap element in a fixed order, and deepClone rebuilds the
 * same structure with every present part cloned.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class DataMap extends SAXElementHandler
{
    private static final long serialVersionUID = 1L;
    
    @VRSXMLElement(complexType = true)
    public DataMapSr Sr;
    
    /**
     * Holds any number of Pa entries, each written back as its own Pa element.
     */
    @VRSXMLElement(complexType = true)
    public List<DataMapPa> Pa;
    
    @VRSXMLElement(complexType = true)
    public List<DataMapSa> Sa;
    
    @VRSXMLElement(complexType = true)
    public DataMapGp Gp;
    
    @VRSXMLElement(complexType = true)
    public DataMapH H;
    
    @VRSXMLElement(complexType = true)
    public DataMapL L;
    
    @VRSXMLElement(complexType = true)
    public DataMapC C;
    
    @VRSXMLElement(complexType = true)
    public List<DataMapCol> Col;
    
    /**
     * Default constructor for simple creation of the object.
     */
    public DataMap()
    {}
    
    public DataMap(XMLReader parser)
    {
        super(parser);
    }
    
    public DataMap(XMLReader parser, ContentHandler parent, String initiatedElement)
    {
        super(parser, parent, initiatedElement);
    }
    
    /**
     * Output order is Sr, all Pa, all Sa, Gp, H, L, C, then all Col, whatever order the input had;
     * for example two Pa and one Col give Pa, Pa, Col. Null parts are skipped, and an empty list
     * writes nothing, the same as a null one.
     */
    public String toXML()
    {
        StringBuilder sb = new StringBuilder();

        sb.append(XMLUtil.openTag("DataMap"));
        if(this.Sr != null){
            sb.append(this.Sr.toXML());
        }
        
        if(this.Pa != null)
        {
            for(DataMapPa pa : Pa) {
                sb.append(pa.toXML());
            }
        }
        
        if(this.Sa != null)
        {
            for(DataMapSa sa : Sa) {
                sb.append(sa.toXML());
            }
        }
        
        if(this.Gp != null){
            sb.append(this.Gp.toXML());
        }
        
        if(this.H != null){
            sb.append(this.H.toXML());
        }
        
        if(this.L != null){
            sb.append(this.L.toXML());
        }
        
        if(this.C != null){
            sb.append(this.C.toXML());
        }
        
        if(this.Col != null)
        {
            for(DataMapCol col : Col) {
                sb.append(col.toXML());
            }
        }
        sb.append(XMLUtil.closeTag("DataMap"));
        
        return sb.toString();
    }

    @Override
    public DataMap deepClone()
    {
        // The copy is made with the no-argument constructor and so holds no parser.
        DataMap newDataMap = new DataMap();
        super.deepCloneBase(newDataMap);

        if(this.Sr != null){
            newDataMap.Sr = this.Sr.deepClone();
        }
        
        // Null lists stay null and empty lists become new empty lists, so the copy keeps that
        // distinction even though toXML does not; each new list is presized to the source count
        // and filled in the same order.
        if(this.Pa != null)
        {
            newDataMap.Pa = new ArrayList<DataMapPa>(this.Pa.size());
            
            for(DataMapPa pa : this.Pa) {
                newDataMap.Pa.add(pa.deepClone());
            }
        }
        
        if(this.Sa != null)
        {
            newDataMap.Sa = new ArrayList<DataMapSa>(this.Sa.size());
            
            for(DataMapSa sa : this.Sa) {
                newDataMap.Sa.add(sa.deepClone());
            }
        }
        
        if(this.Gp != null){
            newDataMap.Gp = this.Gp.deepClone();
        }
        
        if(this.H != null){
            newDataMap.H = this.H.deepClone();
        }
        
        if(this.L != null){
            newDataMap.L = this.L.deepClone();
        }
        
        if(this.C != null){
            newDataMap.C = this.C.deepClone();
        }
        
        // Col entries are cloned through DataMapCol.deepClone, which copies only Name, Tag and
        // Format.
        if(this.Col != null)
        {
            newDataMap.Col = new ArrayList<DataMapCol>(this.Col.size());
            
            for(DataMapCol col : this.Col) {
                newDataMap.Col.add(col.deepClone());
            }
        }
        return newDataMap;
    }
}

/*
 * Holds one footnote's text, symbol, position and font settings, and converts them to and from a
 * small XML fragment. The String constructor reads each value by finding its opening and closing
 * tags with indexOf, so it accepts the fragment getSelectorXML writes. In that fragment the font
 * values sit inside a Default element and the colour's own XML sits inside FontFore. The boolean
 * constructor fills fixed defaults, while the no-argument constructor leaves every object field
 * null until a setter runs. deepClone builds a copy whose font face, style and colour come from
 * their own deepClone methods.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class VRSFootnote implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	private String footnoteText;
	private String footnoteSymType;
	private String footnoteSymbol;
	private String footnotePos;	
	
	/**
	 * After the no-argument constructor these three objects and the colour are null, and
	 * getSelectorXML dereferences all of them, so they must be set before it is called.
	 */
	private VRSFontFace footnoteFontFace;
	private double footnoteFontSize;
	private VRSFontStyle footnoteFontStyle;
	private VRSColour footnoteFontFGColour;
	
	public VRSFootnote() {
	}
	
	/**
	 * With false nothing is assigned, so the result matches the no-argument constructor: null
	 * strings and objects and a font size of 0.
	 */
	public VRSFootnote(boolean setDefaults) {
		if (setDefaults) {
			this.setFootnoteText("");
			this.setFootnotePos("PageEnd");
			this.setFootnoteSymType("Sequence");
			this.setFootnoteSymbol("1");
			VRSColour tmpcolour = new VRSColour(true);
			VRSFontFace tmpVRSFontFace = new VRSFontFace(true);
			tmpVRSFontFace.setFontName("Times New Roman");
			VRSFontStyle tmpVRSFontStyle = new VRSFontStyle();
			this.setFootnoteFontFGColour(tmpcolour);
			this.setFootnoteFontFace(tmpVRSFontFace);
			this.setFootnoteFontSize(8);
			this.setFootnoteFontStyle(tmpVRSFontStyle);
		}
	}
		/**
		 * Each value is the text between the first <Tag> and the first </Tag> in the string; the
		 * start index adds the tag name's length plus 2 for the angle brackets. For
		 * "<Pos>PageEnd</Pos>" at index 0, the start is 0 + 3 + 2 = 5, the first letter of
		 * PageEnd. Nesting is not checked, and a missing closing tag gives an end index of -1, so
		 * substring throws StringIndexOutOfBoundsException. Only FnTxt and Symbol, which
		 * getSelectorXML writes as CDATA, pass through removeCdataTag.
		 */
		public VRSFootnote(String selectorXML) {
		//Footnote Text
		this.setFootnoteText(ComponentXMLUtility.removeCdataTag(selectorXML.substring(
				selectorXML.indexOf("<FnTxt>")+"FnTxt".length()+2,
				selectorXML.indexOf("</FnTxt>")))
				);
		//Footnote Symbol Type
		this.setFootnoteSymType(selectorXML.substring(
				selectorXML.indexOf("<SymType>")+"SymType".length()+2,
				selectorXML.indexOf("</SymType>"))
				);
		//Symbol
		this.setFootnoteSymbol(ComponentXMLUtility.removeCdataTag(selectorXML.substring(
				selectorXML.indexOf("<Symbol>")+"Symbol".length()+2,
				selectorXML.indexOf("</Symbol>"))
				));
		//Postion
		this.setFootnotePos(selectorXML.substring(
				selectorXML.indexOf("<Pos>")+"Pos".length()+2,
				selectorXML.indexOf("</Pos>"))
				);
		//Font Name
		VRSFontFace tmpFontFace = new VRSFontFace();
		// This face comes from the no-argument VRSFontFace constructor, not the defaults one, and
		// only its name is set.
		tmpFontFace.setFontName(selectorXML.substring(
				selectorXML.indexOf("<FontName>")+"FontName".length()+2,
				selectorXML.indexOf("</FontName>"))
				);
		//Font Style
		VRSFontStyle tmpFontStyle = new VRSFontStyle();
		
		//Font Bold
		tmpFontStyle.setBold(VRMUtility.convertToBoolean (
				selectorXML.substring(
				selectorXML.indexOf("<FontBold>")+"FontBold".length()+2,
				selectorXML.indexOf("</FontBold>")))
				);
	
		//Font Italic
		tmpFontStyle.setItalic(VRMUtility.convertToBoolean ( 
				selectorXML.substring(
				selectorXML.indexOf("<FontItalic>")+"FontItalic".length()+2,
				selectorXML.indexOf("</FontItalic>")))
				);

		//Font Underline
		tmpFontStyle.setUnderlined(VRMUtility.convertToBoolean( 
				selectorXML.substring(
				selectorXML.indexOf("<FontUnderline>")+"FontUnderline".length()+2,
				selectorXML.indexOf("</FontUnderline>")))
				);
		
		//Font Strike
		tmpFontStyle.setStruckThrough(VRMUtility.convertToBoolean (  
				selectorXML.substring(
				selectorXML.indexOf("<FontStrike>")+"FontStrike".length()+2,
				selectorXML.indexOf("</FontStrike>")))
				);
		//Set tmpFontFace into VRSFootnote
		this.setFootnoteFontFace(tmpFontFace);
		//Font Size
		this.setFootnoteFontSize(VRMUtility.convertToDouble(
				selectorXML.substring(
				selectorXML.indexOf("<FontSize>")+"FontSize".length()+2,
				selectorXML.indexOf("</FontSize>")),
				8.0)
				);
		// The four style flags come from FontBold, FontItalic, FontUnderline and FontStrike, which
		// getSelectorXML writes as integers from getBooleanAsInt. The size call just above passes
		// 8.0 as the second argument to convertToDouble, the same size the defaults constructor
		// uses.
		this.setFootnoteFontStyle(tmpFontStyle);
		//Set setFootFontFGColour into VRSFootnote
		this.setFootnoteFontFGColour(new VRSColour( 
				selectorXML.substring(
				selectorXML.indexOf("<FontFore>")+"FontFore".length()+2,
				selectorXML.indexOf("</FontFore>"))
				));
	}
	
	/**
	 * Getters and setters pass the font and colour objects by reference, so changing a returned
	 * object changes this footnote; deepClone gives an independent copy.
	 */
	public VRSColour getFootnoteFontFGColour() {
		return footnoteFontFGColour;
	}
	
	public VRSFontFace getFootnoteFontFace() {
		return footnoteFontFace;
	}
	
	public double getFootnoteFontSize() {
		return footnoteFontSize;
	}
	
	public VRSFontStyle getFootnoteFontStyle() {
		return footnoteFontStyle;
	}
	
	public String getFootnotePos() {
		return footnotePos;
	}
	
	public String getFootnoteSymbol() {
		return footnoteSymbol;
	}
	
	public String getFootnoteSymType() {
		return footnoteSymType;
	}
	
	public String getFootnoteText() {
		return footnoteText;
	}
	
	public void setFootnoteFontFGColour(VRSColour footnoteFontFGColour) {
		this.footnoteFontFGColour = footnoteFontFGColour;
	}
	
	public void setFootnoteFontFace(VRSFontFace footnoteFontFace) {
		this.footnoteFontFace = footnoteFontFace;
	}
	
	public void setFootnoteFontSize(double footnoteFontSize) {
		this.footnoteFontSize = footnoteFontSize;
	}
	
	public void setFootnoteFontStyle(VRSFontStyle footnoteFontStyle) {
		this.footnoteFontStyle = footnoteFontStyle;
	}
	
	public void setFootnotePos(String footnotePos) {
		this.footnotePos = footnotePos;
	}
	
	public void setFootnoteSymbol(String footnoteSymbol) {
		this.footnoteSymbol = footnoteSymbol;
	}
	
	public void setFootnoteSymType(String footnoteSymType) {
		this.footnoteSymType = footnoteSymType;
	}
	
	public void setFootnoteText(String footnoteText) {
		this.footnoteText = footnoteText;
	}

	/**
	 * This method will return selector XML
	 */
	public String getSelectorXML()	{
		StringBuilder sbuf = new StringBuilder();
		// The pattern prints up to 15 fraction digits and drops trailing zeros, so size 8.0 is
		// written as "8" and 10.5 as "10.5".
		DecimalFormat df = new DecimalFormat("0.###############", new DecimalFormatSymbols(Locale.US));
		
		// Elements are written in the order the String constructor looks for them. The font values
		// and colour are nested in Default, and the parser finds them by tag name alone.
		ComponentXMLUtility.openElement(sbuf,"Footnote");			
		ComponentXMLUtility.appendCdataElement(sbuf,"FnTxt",this.getFootnoteText());				
		ComponentXMLUtility.appendElement(sbuf,"SymType",this.getFootnoteSymType());	
		ComponentXMLUtility.appendCdataElement(sbuf,"Symbol",this.getFootnoteSymbol());	
		ComponentXMLUtility.appendElement(sbuf,"Pos",this.getFootnotePos());			
		ComponentXMLUtility.openElement(sbuf,"Default");			
		ComponentXMLUtility.appendElement(sbuf,"FontName",this.getFootnoteFontFace().getFontName());	 
		ComponentXMLUtility.appendElement(sbuf,"FontSize",df.format(this.getFootnoteFontSize()));
		ComponentXMLUtility.appendElement(sbuf,"FontBold",Integer.toString (ComponentXMLUtility.getBooleanAsInt(this.getFootnoteFontStyle().getBold())));
		ComponentXMLUtility.appendElement(sbuf,"FontItalic",Integer.toString(ComponentXMLUtility.getBooleanAsInt(this.getFootnoteFontStyle().getItalic())));		
		ComponentXMLUtility.appendElement(sbuf,"FontUnderline",Integer.toString(ComponentXMLUtility.getBooleanAsInt(this.getFootnoteFontStyle().getUnderlined())));
		ComponentXMLUtility.appendElement(sbuf,"FontStrike",Integer.toString(ComponentXMLUtility.getBooleanAsInt(this.getFootnoteFontStyle().getStruckThrough())));
		ComponentXMLUtility.openElement(sbuf,"FontFore");
		// The colour appends its own XML here, and the String constructor later passes everything
		// between the FontFore tags to the VRSColour String constructor.
		sbuf.append(this.getFootnoteFontFGColour().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf,"FontFore");
		ComponentXMLUtility.closeElement(sbuf,"Default");
		ComponentXMLUtility.closeElement(sbuf,"Footnote");
		return sbuf.toString();
	}
    /**
     * This method will clone whole of VRSFootnote object(Deep Copy)
     * @return Deep Cloned Object of VRSFootnote
     */
    public VRSFootnote deepClone() {   
		// The copy starts from the no-argument constructor, so no defaults are applied. The
		// strings are shared, which is harmless because Java strings are immutable, and any null
		// nested object stays null in the copy.
		VRSFootnote newVRSFootnote = new VRSFootnote();
		newVRSFootnote.footnoteText=this.footnoteText; 
		newVRSFootnote.footnoteSymType=this.footnoteSymType; 
		newVRSFootnote.footnoteSymbol=this.footnoteSymbol; 
		newVRSFootnote.footnotePos=this.footnotePos;
		if(footnoteFontFace!=null)
		{
			newVRSFootnote.footnoteFontFace=this.footnoteFontFace.deepClone(); 
		}
		
		newVRSFootnote.footnoteFontSize=this.footnoteFontSize;
		if(footnoteFontStyle!=null)
		{
			newVRSFootnote.footnoteFontStyle=this.footnoteFontStyle.deepClone();      
		}
		if(footnoteFontFGColour!=null)
		{
			newVRSFootnote.footnoteFontFGColour=this.footnoteFontFGColour.deepClone(); 
		}		
		return newVRSFootnote;
  }
}

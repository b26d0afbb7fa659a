/*
 * Models one border as a line style, a weight and a colour, and converts it between several text
 * forms. It can be built from selector XML, turned back into selector XML, written as an indexed
 * BdrDef element, and its style can be mapped to WordML or ExcelML names. equals, hashCode and
 * getBorderIndexFromList work together so that equal borders share one slot in a border list,
 * whose 1-based position is what other XML refers to.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class VRSBorderDefinition implements Serializable, Cloneable {

	private static final long serialVersionUID = 1L;
	
	private String borderLineStyle;
	private double borderWeight;
	private VRSColour borderColour;

	/**
	 * The three arrays run in parallel: the same index names the same style in each output form,
	 * so entries must be kept in step. For example, "dash" is at index 2, which gives "dashed" for
	 * WordML and "Dash" for ExcelML.
	 */
	private static final String[] vrsBorderStyles = {
		"continuous", "dot", "dash", "dashdot", "dashdotdot"
	};

	private static final String[] wordMLBorderStyles = {
		"single", "dotted", "dashed", "dot-dash", "dot-dot-dash"
	};

	private static final String[] excelMLBorderStyles = {
		"Continuous", "Dot", "Dash", "DashDot", "DashDotDot"
	};
	
	/**
	 * Delegates with setDefaults true, so a no-arg border is continuous, weight 2.0, with a colour
	 * whose R, G and B are each 255.
	 */
	public VRSBorderDefinition() {
		this(true);
	}
	/**
	 * When setDefaults is false, the style and colour stay null and the weight stays 0.0 until
	 * set. getSelectorXML and deepClone need a style and a colour that are not null.
	 */
	public VRSBorderDefinition(boolean setDefaults) {
		if (setDefaults) {
			this.borderLineStyle = vrsBorderStyles[0];
			this.borderWeight = 2.0;
			this.borderColour = new VRSColour(setDefaults);
			this.borderColour.setR((short)255);
			this.borderColour.setG((short)255);
			this.borderColour.setB((short)255);
		}
	}
	
	/**
	 * Reads the text between the first Wt, Type and Color tag pairs, so each pair must be present.
	 * For example, "<Wt>1.5</Wt>" gives weight 1.5. A weight that is not numeric throws
	 * NumberFormatException, and the Color text is passed unchanged to the VRSColour string
	 * constructor.
	 */
	public VRSBorderDefinition(String borderSelectorXML) {
		this.setBorderWeight(Double.parseDouble(borderSelectorXML.substring(borderSelectorXML.indexOf("<Wt>") + 4, borderSelectorXML.indexOf("</Wt>"))));
		this.setBorderLineStyle(borderSelectorXML.substring(borderSelectorXML.indexOf("<Type>") + 6, borderSelectorXML.indexOf("</Type>")));
		this.setBorderColour(new VRSColour(borderSelectorXML.substring(borderSelectorXML.indexOf("<Color>") + 7, borderSelectorXML.indexOf("</Color>"))));
	}
	
	public VRSColour getBorderColour() {
		return borderColour;
	}

	/**
	 * Returns the line style of the border.
	 */
	public String getBorderLineStyle() {
		return borderLineStyle;
	}
	
	/**
	 * Exact, case-sensitive lookup into vrsBorderStyles, with a fallback of "none". For example,
	 * "dashdot" is found at index 3 and gives "dot-dash", but "DashDot" is not found.
	 */
	public String getWordMLBorderLineStyle() {
		String wordML = "none";
		int styleIndex = -1;
		if ((styleIndex = Arrays.asList(vrsBorderStyles).indexOf(borderLineStyle)) >= 0)
			wordML = wordMLBorderStyles[styleIndex];
		return wordML;
	}
	
	/**
	 * Same lookup as the WordML version, but an unmatched or null style gives an empty string
	 * instead of "none".
	 */
	public String getExcelMLBorderLineStyle() {
		String excelML = "";
		int styleIndex = -1;
		if ((styleIndex = Arrays.asList(vrsBorderStyles).indexOf(borderLineStyle)) >= 0)
			excelML = excelMLBorderStyles[styleIndex];
		return excelML;
	}
	
	public double getBorderWeight() {
		return borderWeight;
	}

	public void setBorderColour(VRSColour borderColour) {
		this.borderColour = borderColour;
	}

	public void setBorderLineStyle(String borderLineStyle) {
		this.borderLineStyle = borderLineStyle;
	}

	public void setBorderWeight(double borderWeight) {
		this.borderWeight = borderWeight;
	}

	/**
	 * Style and colour are compared with a null-safe equals, and weight with ==. As a result, two
	 * borders with NaN weight are never equal, and 0.0 equals -0.0.
	 */
	@Override
	public boolean equals(Object oThat) {
		if (this == oThat) return true;
		if (!(oThat instanceof VRSBorderDefinition)) return false;
		
		VRSBorderDefinition that = (VRSBorderDefinition)oThat;
		return (getBorderLineStyle() == null && that.getBorderLineStyle() == null || getBorderLineStyle() != null && getBorderLineStyle().equals(that.getBorderLineStyle()))
			&& borderWeight == that.borderWeight
			&& (getBorderColour() == null && that.getBorderColour() == null || getBorderColour() != null && getBorderColour().equals(that.getBorderColour()));
	}
	/**
	 * The hash comes from toString, so it depends on the style, the weight and the colour's string
	 * form.
	 */
	@Override
	public int hashCode() {
		return toString().hashCode();
	}
	/**
	 * Produces style:weight:colour, for example "dash:1.5:" followed by the colour's toString; a
	 * null style or colour prints as "null".
	 */
	@Override
	public String toString() {
		StringBuilder sbuf = new StringBuilder();
		sbuf.append(getBorderLineStyle());
		sbuf.append(":");
		sbuf.append(getBorderWeight());
		sbuf.append(":");
		sbuf.append(getBorderColour());
		return sbuf.toString();
	}

	/**
	 * The colour is written as the index that VRSColour.getColourIndexFromList returns for
	 * colourList. The id and that index must therefore match the colour list that is emitted
	 * together with this XML.
	 */
	public void appendXML(StringBuilder sbuf, int id, List<VRSColour> colourList) {
			ComponentXMLUtility.beginTag(sbuf, "BdrDef"); 
			ComponentXMLUtility.addAttribute(sbuf, "id", Integer.toString(id));
			ComponentXMLUtility.endTag(sbuf, true);
			ComponentXMLUtility.appendElement(sbuf, "BdrLnSt", getBorderLineStyle());
			ComponentXMLUtility.appendElement(sbuf, "BdrWt", Double.toString(getBorderWeight()));
			ComponentXMLUtility.appendElement(sbuf, "BdrClr", Integer.toString(VRSColour.getColourIndexFromList(colourList, getBorderColour())));
			ComponentXMLUtility.closeElement(sbuf, "BdrDef");
	}

	/**
	 * The style "Blank" is written as "continuous", and any other style is lowercased, so
	 * "DashDot" becomes "dashdot". The colour's own selector XML is nested inside the Line
	 * element.
	 */
	public String getSelectorXML() {
		String strBorderLineStyle= "continuous";
		if(!getBorderLineStyle().equals("Blank"))
			strBorderLineStyle = getBorderLineStyle();
		
		StringBuilder sbuf = new StringBuilder();
		ComponentXMLUtility.openElement(sbuf, "Line");
		ComponentXMLUtility.appendElement(sbuf, "Type", strBorderLineStyle.toLowerCase());
		ComponentXMLUtility.appendElement(sbuf, "Wt", Double.toString(getBorderWeight()));
		sbuf.append(getBorderColour().getSelectorXML());
		ComponentXMLUtility.closeElement(sbuf, "Line");
		return sbuf.toString();
	}

	/**
	 * clone is Object's field-by-field copy, which this class allows by implementing Cloneable.
	 * Only the colour is replaced with its own deep clone, so changing the copy's colour leaves
	 * the original untouched.
	 */
	public VRSBorderDefinition deepClone() throws CloneNotSupportedException {
		VRSBorderDefinition clone = (VRSBorderDefinition)clone();
		clone.setBorderColour(getBorderColour().deepClone());
		return clone;
	}
	
	/**
	 * Gets index of given border from the given list of border.
	 * If the Border is not found in list, add it at the end of list.
	 * The index of border starts from 1 instead of 0, so adding 1 to the final index returned before returning it.
	 * -1 is returned if the given border is null.
	 */
	public static int getBorderIndexFromList(List<VRSBorderDefinition> borderList, VRSBorderDefinition border){
		
		int index = -1;
		
		if(border != null){
			// indexOf uses equals, so a border that differs by identity but matches in style,
			// weight and colour reuses the existing slot.
			int idx = borderList.indexOf(border);
			
			if(idx < 0){
				borderList.add(border);
				// After the append, the first equal element is the new last one. For example, a
				// list of size 3 gives idx 3 and a returned index of 4.
				idx = borderList.indexOf(border);
			}
			
			index = idx + 1;
		}
		
		return index;
	}
}

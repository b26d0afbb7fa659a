/*
 * Writes the XML of a grid or raw component into one VRSStringBuilder, the xml appender, which the
 * caller may switch at any time to collect parts separately. While writing, the colours, font
 * faces, font styles, borders and MS XML cell styles that elements refer to are collected in lists
 * on this writer, and each reference is written as its 1-based position in its list. The caller
 * writes the lists themselves once all elements are done. Text forms follow ComponentXMLUtility:
 * booleans as Y/N, ints with Integer.toString, doubles with Double.toString, and the uls attribute
 * only when the element uses its underlying style.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRSStringBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes grid component XML through one appender, numbering referenced styles against its lists.
 */
public class GridComponentXMLUtility {

    private VRSStringBuilder xmlAppender;

    private List<VRSColour> colourList = new ArrayList<VRSColour>();
    private List<VRSFontFace> fontFaceList = new ArrayList<VRSFontFace>();
    private List<VRSFontStyle> fontStyleList = new ArrayList<VRSFontStyle>();
    private List<VRSBorderDefinition> borderList = new ArrayList<VRSBorderDefinition>();
    private List<String> cellStyleList = new ArrayList<String>();

    public GridComponentXMLUtility() {
    }

    public VRSStringBuilder getXmlAppender() {
        return xmlAppender;
    }

    public void setXmlAppender(VRSStringBuilder xmlAppender) {
        this.xmlAppender = xmlAppender;
    }

    public List<VRSColour> getColourList() {
        return colourList;
    }

    public List<VRSFontFace> getFontFaceList() {
        return fontFaceList;
    }

    public List<VRSFontStyle> getFontStyleList() {
        return fontStyleList;
    }

    public List<VRSBorderDefinition> getBorderList() {
        return borderList;
    }

    public List<String> getCellStyleList() {
        return cellStyleList;
    }

    public static String getSeqNoVal(int seqNo) {
        return ComponentXMLUtility.getSeqNoVal(seqNo);
    }

    /**
     * Returns the 1-based position of the colour in the colour list, adding it when missing.
     */
    public int getColourIndexFromList(VRSColour colour) {
        return VRSColour.getColourIndexFromList(colourList, colour);
    }

    public void beginTag(String tagName) {
        ComponentXMLUtility.beginTag(xmlAppender, tagName);
    }

    public void addAttribute(String attrName, String attrVal) {
        ComponentXMLUtility.addAttribute(xmlAppender, attrName, attrVal);
    }

    public void addAttribute(String attrName, int attrVal) {
        addAttribute(attrName, Integer.toString(attrVal));
    }

    public void endTag(boolean open) {
        ComponentXMLUtility.endTag(xmlAppender, open);
    }

    public void openElement(String tagName) {
        ComponentXMLUtility.openElement(xmlAppender, tagName);
    }

    public void openElement(String tagName, boolean useUlStyle) {
        beginTag(tagName);
        if (useUlStyle) {
            addAttribute("uls", ComponentXMLUtility.getYN(useUlStyle));
        }
        endTag(true);
    }

    public void closeElement(String tagName) {
        ComponentXMLUtility.closeElement(xmlAppender, tagName);
    }

    public void append(String value) {
        xmlAppender.append(value);
    }

    public void append(int value) {
        xmlAppender.append(value);
    }

    public void append(StringBuilder value) {
        xmlAppender.append(value);
    }

    public void append(VRSStringBuilder value) {
        xmlAppender.append(value);
    }

    public void appendElement(String tagName, String value) {
        ComponentXMLUtility.appendElement(xmlAppender, tagName, value);
    }

    public void appendElement(String tagName, String value, boolean useUlStyle) {
        openElement(tagName, useUlStyle);
        if (value != null) {
            xmlAppender.append(value);
        }
        closeElement(tagName);
    }

    public void appendElement(String tagName, boolean value) {
        appendElement(tagName, ComponentXMLUtility.getYN(value));
    }

    public void appendElement(String tagName, boolean value, boolean useUlStyle) {
        appendElement(tagName, ComponentXMLUtility.getYN(value), useUlStyle);
    }

    public void appendElement(String tagName, int value) {
        appendElement(tagName, Integer.toString(value));
    }

    public void appendElement(String tagName, int value, boolean useUlStyle) {
        appendElement(tagName, Integer.toString(value), useUlStyle);
    }

    public void appendElement(String tagName, double value) {
        appendElement(tagName, Double.toString(value));
    }

    public void appendElement(String tagName, double value, boolean useUlStyle) {
        appendElement(tagName, Double.toString(value), useUlStyle);
    }

    public void appendCdataElement(String tagName, String value) {
        openElement(tagName);
        if (value != null) {
            ComponentXMLUtility.appendCdataVal(xmlAppender, value);
        }
        closeElement(tagName);
    }

    public void appendCdataElement(String tagName, String value, boolean useUlStyle) {
        openElement(tagName, useUlStyle);
        if (value != null) {
            ComponentXMLUtility.appendCdataVal(xmlAppender, value);
        }
        closeElement(tagName);
    }

    public void appendColourElement(String tagName, VRSColour colour) {
        appendElement(tagName, getColourIndexFromList(colour));
    }

    public void appendColourElement(String tagName, VRSColour colour, boolean useUlStyle) {
        appendElement(tagName, getColourIndexFromList(colour), useUlStyle);
    }

    public void appendFontFaceElement(String tagName, VRSFontFace fontFace) {
        appendElement(tagName, VRSFontFace.getFontFaceIndexFromList(fontFaceList, fontFace));
    }

    public void appendFontFaceElement(String tagName, VRSFontFace fontFace, boolean useUlStyle) {
        appendElement(tagName, VRSFontFace.getFontFaceIndexFromList(fontFaceList, fontFace), useUlStyle);
    }

    public void appendFontStyleElement(String tagName, VRSFontStyle fontStyle) {
        appendElement(tagName, VRSFontStyle.getFontStyleIndexFromList(fontStyleList, fontStyle));
    }

    public void appendFontStyleElement(String tagName, VRSFontStyle fontStyle, boolean useUlStyle) {
        appendElement(tagName, VRSFontStyle.getFontStyleIndexFromList(fontStyleList, fontStyle), useUlStyle);
    }

    public void appendBorderElement(String tagName, VRSBorderDefinition border) {
        appendElement(tagName, VRSBorderDefinition.getBorderIndexFromList(borderList, border));
    }

    /**
     * Writes the position of the MS XML cell style text in the cell style list, adding it when
     * missing.
     */
    public void appendCellElement(String tagName, String cellStyle) {
        appendElement(tagName, ComponentXMLUtility.getIndexFromList(cellStyleList, cellStyle));
    }
}

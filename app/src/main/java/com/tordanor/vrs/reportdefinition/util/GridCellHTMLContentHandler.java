package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentHTMLUtility;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.reportdefinition.util.GridHTMLHelper;
import com.tordanor.vrs.rg.util.WordCell;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * This class extends the SAX content handler interface and inserts styles into the
 * grid cell HTML, producing HTML with inline styles taken from the cell formatting.
 *
 */
public class GridCellHTMLContentHandler extends SAXContentHandler {

    private static Log log = LogFactory.getLog(GridCellHTMLContentHandler.class);

    /** The cell currently being processed.
     */
    private WordCell cell;

    /** The content of the cell, laid out as HTML.
     */
    private StringBuilder outputBuf = new StringBuilder();

    /** Flag set when a paragraph has been started.
     */
    private boolean paragraphStarted = false;

    /** Flag set when a bulleted list has been started.
     */
    private boolean inBulletList = false;

    /** Flag set when a numbered list has been started.
     */
    private boolean inNumberedList = false;

    /** A string set from the type attribute on <OL> tags.
     */
    private String listType;

    /** Used to track the list items in ordered lists.
     */
    private int listIdx;

    /** Flag set when bold font has been started.
     */
    private boolean inBold = false;

    /** Flag set when italic font has been started.
     */
    private boolean inItalic = false;

    /** Flag set when underlined font has been started.
     */
    private boolean inUnderline = false;
     
    /** Flag set when strike through font has been started.
     */
    private boolean inStrike = false;

    /** Flag set when superscript has been started.
     */
    private boolean inSup = false;

    /** Flag set when subscript has been started.
     */
    private boolean inSub = false;

    /** Flag set when a font change has been started.
     */
    private boolean inFont = false;

    /** Flag set when a line break is in progress.
     */
    private boolean inLineBreak = false;

    /** Flag set when in the BODY tag of the HTML.
     */
    private boolean inBody = false;

    /** Flag set when in the A tag of the HTML.
     */
    private boolean inLink = false;

    /** Tenancy ID. */
    private int tid=-1;

    /** URL set from link.
     */
    private String url;
    
    /** The name of the overridden font or null if it is not overridden.
     */
    private String overrideFontName;

    /** The size of the overridden font or 0 if it is not overridden.
     */
    private double overrideFontSize;

    /** The foreground colour of the overridden font or null if it is not overridden.
     */
    private String overrideFontFGColour;

    /** The background colour of the overridden font or null if it is not overridden.
     */
    private String overrideFontBGColour;

    /** The alignment used for the last paragraph.
     * 
     */
    private String lastAlignment;

    /**
     * Constructs a new GridCellHTMLContentHandler with the document parser and
     * the cell whose content is processed.
     * 
     * @param tid The tenancy ID.
     * @param parser -- The HTML parser
     * @param cell The cell currently being processed. Used for formatting defaults.
     */
    public GridCellHTMLContentHandler(int tid, XMLReader parser, WordCell cell) {
        this.parser = parser;
        this.cell = cell;
        this.tid = tid;
    }

    /**
     * it gets the output of report HTML content
     * @return -- the report output converted to standard HTML
     */
    public String getOutput() {
        return outputBuf.toString();
    }

    /**
     * <p>The <code>startElement()</code> method is called when the parser encounters 
     * the start element of the XML file.</p>
     * 
     * @param namespaceURI The Namespace URI, or the empty string if the 
     * element has no Namespace URI or if Namespace processing is not being performed. 
     * @param localName The local name (without prefix), or the empty string if 
     * Namespace processing is not being performed. 
     * @param qName The qualified name (with prefix), or the empty string if qualified names 
     * are not available. 
     * @param attr The attributes attached to the element. If there are no attributes, it shall 
     * be an empty Attributes object. 
     * @exception SAXException Any SAX exception, possibly wrapping another exception.
     */
    public void startElement(String namespaceURI, String localName, String qName,
            Attributes attr) throws SAXException {

        if (inBody && !localName.equals("body"))
            inBody = false;

        if (localName.equals("body")) {
            inBody = true;
        } else if (localName.equals("p") ) {
            // append any existing contents before starting
            // a paragraph
            String alignment = attr.getValue("align");
            appendContentsAsParagraphToOutput(null);
            startNewParagraphToOutput(alignment);
        }else if(localName.equals("br")) {
            appendContentsAsTextRunToOutput();
            inLineBreak = true;
        } else if (localName.equals("ul")) {
            startNewListToOutput(false);
            appendContentsAsTextRunToOutput();
        } else if (localName.equals("ol")) {
            listType = attr.getValue("type");
            startNewListToOutput(true);
            appendContentsAsTextRunToOutput();
        } else if (localName.equals("li")) {
            appendContentsAsListItemToOutput();
        } else if (localName.equals("strong")) {
            appendContentsAsTextRunToOutput();
            inBold = true;
        } else if (localName.equals("em")) {
            appendContentsAsTextRunToOutput();
            inItalic = true;
        } else if (localName.equals("u")) {
            appendContentsAsTextRunToOutput();
            inUnderline = true;
        } else if (localName.equals("strike")) {
            appendContentsAsTextRunToOutput();
            inStrike = true;
        } else if (localName.equals("sup")) {
            appendContentsAsTextRunToOutput();
            inSup = true;
        } else if (localName.equals("sub")) {
            appendContentsAsTextRunToOutput();
            inSub = true;
        } else if (localName.equals("font")) {
            appendContentsAsTextRunToOutput();
            inFont = true;

            // save some of the old style attributes
            overrideFontName = attr.getValue("face");
            
            overrideFontSize = MapVRSFontSizeToConfiguredFontSize(attr.getValue("size"));

            overrideFontFGColour = attr.getValue("color");
         
            String style = attr.getValue("style");
            if (style != null && style.length() > 0) {
                overrideFontBGColour = getStyleAttribute(style, "background-color");
            }

        } else if (localName.equals("img")) {

            appendContentsAsTextRunToOutput();

            String src = attr.getValue("src");
            String title = attr.getValue("title");
            String style = attr.getValue("style");
            String height = attr.getValue("height");
            String width = attr.getValue("width");
            String alt = attr.getValue("alt");

            appendImageToOutput(src, title, style, height, width, alt);
        } else if (localName.equals("a")) {

            // save the URL so that the following text runs can be
            // wrapped in a link
            String href = attr.getValue("href");

            url = escapeText(href != null ? href : "");

            appendContentsAsTextRunToOutput();

            inLink = href != null;
        }
    }


    /**
     * Scan a style attribute (semicolon separated string).
     * 
     * @param style The style string, e.g. "background-color:red;fotn-weight:bold;"
     * @param attributeName The name of the style attribute within the style string, e.g. "background-color"
     * @return The value of the style attribute, e.g. "red", or an empty string if not found.
     */
    public static String getStyleAttribute(String style, String attributeName) {

        StringTokenizer styleTokenizer = new StringTokenizer(style, ";");
        String attributeValue = "";

        while (styleTokenizer.hasMoreTokens()) {
            String styleAttrPair = styleTokenizer.nextToken();

            if (styleAttrPair != null) {

                StringTokenizer attributeTokenizer = new StringTokenizer(styleAttrPair, ":");

                while (attributeTokenizer.hasMoreTokens()) {
                    String attr = attributeTokenizer.nextToken();
                    if (attr != null && attr.trim().equalsIgnoreCase(attributeName))
                        attributeValue = attributeTokenizer.nextToken();
                    if (attributeValue != null)
                        attributeValue = attributeValue.trim();
                }
            }
        }

        return attributeValue;
    }

    /**
     * <p>The <code>endElement()</code> method is called when the parser encounters 
     * the end element of the XML file.</p>
     * 
     * @param namespaceURI The Namespace URI, or the empty string if the 
     * element has no Namespace URI or if Namespace processing is not being performed. 
     * @param localName The local name (without prefix), or the empty string if 
     * Namespace processing is not being performed. 
     * @param qName The qualified name (with prefix), or the empty string if qualified names 
     * are not available. 
     * @exception SAXException Any SAX exception, possibly wrapping another exception.
     */
    public void endElement(String namespaceURI, String localName, String qName)
            throws SAXException {

        if (localName.equals("ul")) {

            endListToOutput();

        } else if (localName.equals("ol")) {

            listType = null;
            listIdx = 0;
            endListToOutput();

        } else if (localName.equals("li")) {

            /* first build a text run to hold the contents */
            endListItemToOutput();

        } else if (localName.equals("strong")) {

            /* first build a text run to hold the contents */
            appendContentsAsTextRunToOutput();

            inBold = false;

        } else if (localName.equals("em")) {

            appendContentsAsTextRunToOutput();
            inItalic = false;

        } else if (localName.equals("u")) {

            appendContentsAsTextRunToOutput();
            inUnderline = false;

        } else if (localName.equals("strike")) {

            appendContentsAsTextRunToOutput();
            inStrike = false;

        } else if (localName.equals("sup")) {

            appendContentsAsTextRunToOutput();
            inSup = false;       
            
        } else if (localName.equals("sub")) {

            appendContentsAsTextRunToOutput();
            inSub = false;

        } else if (localName.equals("font")) {

            appendContentsAsTextRunToOutput();
            inFont = false;
            // reset old attributes now we are outside this element
            overrideFontName = null;
            overrideFontSize = 0;
            overrideFontFGColour = null;
            overrideFontBGColour = null;
        } else if (localName.equals("br")) {

            appendContentsAsTextRunToOutput();
            inLineBreak = false;
        } else if (localName.equals("p")) {

            appendContentsAsTextRunToOutput();
            endParagraphToOutput();

        } else if (localName.equals("body")) {

            /* If a paragraph is in progress, add the remaining
             * contents to it and end it. Otherwise output any
             * remaining contents as a paragraph of their own. */
            if (paragraphStarted) {
                appendContentsAsTextRunToOutput();
                endParagraphToOutput();
            } else {
                appendContentsAsParagraphToOutput(null);
            }

            inBody = false;

        } else if (localName.equals("html")) {

            endParagraphToOutput();

        } else if (localName.equals("a")) {

            appendContentsAsTextRunToOutput();
            inLink = false;
        }
    }


  

    /**
     * Helper method that adds a line break (<br/> tag)
     * to the output.
     */
    private void insertLineBreakToOutput() {

        appendRunProperties();

        ComponentXMLUtility.singleElement(outputBuf, "br");
    }

    /**
     * Helper method that starts a new paragraph. The
     * <p> start tag is written to the output. 
     */
    private void startNewParagraphToOutput(String alignment) {
        ComponentXMLUtility.beginTag(outputBuf,"p");
        appendParaProperties(alignment);
        ComponentXMLUtility.endTag(outputBuf,true);

        paragraphStarted = true;
    }

    private void startLinkToOutput() {

        ComponentXMLUtility.beginTag(outputBuf,"a");
        ComponentXMLUtility.addAttribute(outputBuf,"href",url);
        ComponentXMLUtility.addAttribute(outputBuf,"target","_blank");
        ComponentXMLUtility.endTag(outputBuf,true);
    }

    /**
     * Helper method that adds a new <ol> or <ul> 
     * tag and sets the property flags.
     */
    private void startNewListToOutput(boolean numberedList) {
        if (numberedList && !inNumberedList) {

            ComponentXMLUtility.beginTag(outputBuf,"ol");
            
            ComponentXMLUtility.addAttribute(outputBuf,"type",listType);
            
            ComponentXMLUtility.endTag(outputBuf,true);

            inNumberedList = true;
        }

        if (!numberedList && !inBulletList) {

            ComponentXMLUtility.beginTag(outputBuf,"ul");

            ComponentXMLUtility.endTag(outputBuf,true);

            inBulletList = true;
        }
    }

    /**
     * Helper method that adds an </ol> or </ul> tag and resets
     * the list flag (as this is the only known place
     * where a list tag closes).
     */
    private void endListToOutput() {

        if (inNumberedList) {
        	
            ComponentXMLUtility.closeElement(outputBuf,"ol");
            
            inNumberedList = false;
        } else if (inBulletList) {
        	
            ComponentXMLUtility.closeElement(outputBuf,"ul");
            
            inBulletList = false;
        }
    }

    /**
     * Helper method that writes the pending contents and
     * closes the last <li> tag.
     */
    private void endListItemToOutput() {
        String strContents = "";
        strContents = contents.toString();
        
        appendTextRunToOutput(strContents);

        contents.reset();

        /* we really don't need the else case */
        if (inNumberedList) {

            ComponentXMLUtility.closeElement(outputBuf, "li");

        } else if (inBulletList) {

            ComponentXMLUtility.closeElement(outputBuf, "li");
        }
    }

    /**
     * Helper method that outputs any contents as a paragraph.
     */
    private void appendContentsAsParagraphToOutput(String alignment) {
        String strContents = contents.toString();

        /* If there is no paragraph yet to hold the properties, and 
         * we have encountered no text then we will ignore this empty
         * text and continue. */
        if (!paragraphStarted && strContents.trim().length() == 0) {

            contents.reset();
            return;
        }

        /* If a paragraph already exists and we have nothing to put
         * in it, then we close the paragraph normally and proceed as
         * usual. */
        if (paragraphStarted && strContents.trim().length() == 0) {

            endParagraphToOutput();

        } else {

            if (strContents.length() > 0) {

                /* if we have a paragraph, then end it as we have encountered
                 * real text. */
                if (paragraphStarted) {
                    endParagraphToOutput();
                }

                /* start the new paragraph line */
                startNewParagraphToOutput(alignment);

                appendContentsAsTextRunToOutput();

                endParagraphToOutput();
            }
        }
    }
    
    /**
     * Helper method that writes whatever is in the SAX element
     * contents as a span of text to the outputBuf.
     */
    private void appendContentsAsTextRunToOutput() {
        appendTextRunToOutput(contents.toString());
        contents.reset();
    }

    /**
     * Appends a span of text to the output buffer.
     * @param text
     */
    private void appendTextRunToOutput(String text) {
        
        if ((!inNumberedList && !inBulletList) && !paragraphStarted) {
            startNewParagraphToOutput(null);
        }

        int iLen = text.length();

        if (inLink) {
            startLinkToOutput();
        }

        if (iLen > 0) {

            // remove trailing carriage returns in the text, otherwise
            // we get two <br/> elements after each contiguous new line
            // in the same element
            text = escapeText(text);
            
            if (text.endsWith("\n") || text.endsWith("\r"))
                text = text.substring(0, text.length() - 1);
            
            if (text.indexOf('\n') <= 0 && text.indexOf('\r') <= 0) { 
                
                // just a single element so write it out as it is
                
                ComponentXMLUtility.beginTag(outputBuf,"span");
                appendRunProperties();
                ComponentXMLUtility.endTag(outputBuf,true);
                
                if (inLineBreak)
                    ComponentXMLUtility.singleElement(outputBuf, "br");
                
                outputBuf.append(text);
                
                ComponentXMLUtility.closeElement(outputBuf,"span");
            
            } else {
            
                // we have newline characters in the text so we need to add
                // break elements
                
                char[] textArray = text.toCharArray();
                
                for (int i=0; i<textArray.length; i++) {
                                    
                    ComponentXMLUtility.beginTag(outputBuf,"span");
                    appendRunProperties();
                    ComponentXMLUtility.endTag(outputBuf,true);
                    
                    if (textArray[i] == '\n' || textArray[i] == '\r') {
                        ComponentXMLUtility.singleElement(outputBuf, "br");
                    } else {
                        outputBuf.append(textArray[i] + "");
                    }
                    
                    ComponentXMLUtility.closeElement(outputBuf,"span");
                }
            }
        } else {

            // check if we are adding a break to contents
            if (inLineBreak) {
                
                ComponentXMLUtility.beginTag(outputBuf,"span");
                appendRunProperties();
                ComponentXMLUtility.endTag(outputBuf,true);
                
                ComponentXMLUtility.singleElement(outputBuf, "br");
                
                outputBuf.append(text);
                ComponentXMLUtility.closeElement(outputBuf,"span");
            }

        }

        if (inLink)
            endLinkToOutput();
    }

    /**
     * Replaces occurrences of & that do not start &lt;, &gt; or &amp; with &amp;.
     * Replaces occurrences of < and > with &lt; and &gt;.
     * Replaces non-breaking spaces with &#160;.
     * Returns the modified text.
     */
    public String escapeText(String text) {

        int len = text.length();
        // search starts at beginning
    	int index = 0;
    	while (index < len && index != -1){
    		
    		index = text.indexOf("&", index);
    		
    		if (index > -1){

    			if (!text.substring(index).startsWith("&lt;") 
    					&& !text.substring(index).startsWith("&gt;") 
    					&& !text.substring(index).startsWith("&amp;")	)
    			{

    				text = text.substring(0, index + 1) + "amp;" + ((index < len)?text.substring(index+1, len):"");
    			}
    		}
    		
    		len = text.length();

    		// Set the start of the next search.
    		if (index != -1) index++;
    	}

    	
        // Replace the Html characters
    	text = text.replaceAll("<", "&lt;");
    	text = text.replaceAll(">", "&gt;");
        
    	/* Replace non-breaking spaces. */
    	text = text.replaceAll("\u00A0", "&#160;");
    	
        return text;
    }
    
    /**
     * Helper method that adds a </p> tag
     * to the output and sets the paragraphStarted
     * flag to false.
     */
    private void endParagraphToOutput() {
        if (paragraphStarted)
        	ComponentXMLUtility.closeElement(outputBuf,"p");
        
        paragraphStarted = false;
    }

    private void endLinkToOutput() {

        ComponentXMLUtility.closeElement(outputBuf,"a");
    }

    /**
     * Helper method that adds a new list item
     * to the output.
     */
    private void appendContentsAsListItemToOutput() {

        ComponentXMLUtility.beginTag(outputBuf,"li");
        ComponentXMLUtility.endTag(outputBuf,true);
    }
    
    /**
     * Helper method that adds a new image
     * to the output.
     */
    private void appendImageToOutput(String src, String title, String style, 
            String height, String width, String alt) {

        //attach tenancy to src url
        String sUrl=src.trim();   
        String sImagePath = null;
        if (sUrl.startsWith("../images/"))
        {
            try
            {                                  
                // get image path
                sImagePath = FilePropertyManager.getProperty(tid, "IMAGES_HTTP_PATH", "/config/VRSLocal.properties");                         
            }
            catch(Exception e)
            {
                sImagePath = "PROPERTY_NOT_FOUND";
            }  
            String sTmpPartB = sUrl.substring(10);
            sUrl = sImagePath + sTmpPartB;
            sUrl = VRMUtility.addTenancyToURL(sUrl, tid);
        }
        
        /* if no paragraph is present, then place the images into a paragraph of
         * its own. */
        if (!paragraphStarted) {
            startNewParagraphToOutput(null);
        }

        ComponentXMLUtility.beginTag(outputBuf,"img");
        
        if(alt != null && alt.trim().length() > 0){
        	
        	try {
        		// Construct a footnote if the alt value contains a footnote representation.
        		if (alt.trim().startsWith("<FnTxt>")){
        			new com.tordanor.vrs.reportdefinition.biz.data.VRSFootnote(alt.trim());
        		}
        		ComponentXMLUtility.addAttribute(outputBuf,"alt",  URLEncoder.encode(alt, "UTF8"));
        	} catch (UnsupportedEncodingException uee) {
        		log.error("Error encding image text: " + uee.getMessage(), uee);
        		ComponentXMLUtility.addAttribute(outputBuf,"alt","");
        	}
        }
        
        if (style != null && style.trim().length() > 0){

            ComponentXMLUtility.addAttribute(outputBuf,"style",style);

        } else if (height != null && height.trim().length() > 0 && 
                width != null && width.trim().length() > 0) {

            /* we must have a height and width specified */
            style = "width:" + 
            VRMUtility.addDefaultMeasurementUnit(width) +
            ";height:" + 
            VRMUtility.addDefaultMeasurementUnit(height); 

            ComponentXMLUtility.addAttribute(outputBuf,"style",style);
        }

        ComponentXMLUtility.addAttribute(outputBuf,"src",src);
        ComponentXMLUtility.addAttribute(outputBuf,"href",sUrl);
        ComponentXMLUtility.addAttribute(outputBuf,"title",title);

        ComponentXMLUtility.endTag(outputBuf,false);
           
        // reset contents
        contents.reset();
    }

    /**
     * Appends the paragraph level properties (align and style attributes)
     * to the current <p> tag in the output.
     */
    private void appendParaProperties(String alignment) {

        GridCell gridCell = cell.getGridCell();

        if (alignment == null || alignment.trim().length() == 0) {
            
            if (lastAlignment != null && lastAlignment.trim().length() != 0){
                alignment = lastAlignment;
            } else {
                /* fall back to the cell's horizontal alignment */
                alignment = gridCell.getCellHorizAlignment().toLowerCase();
            }
        }

        lastAlignment = alignment;

        /* If there is actually alignment to display, we insert it here. */
        if (alignment.equals("left")) {
            
            ComponentXMLUtility.addAttribute(outputBuf,"align","left");
            
        } else if (alignment.equals("right")) {
            
            ComponentXMLUtility.addAttribute(outputBuf,"align","right");
            
        } else if (alignment.equals("justified")) {
            
            ComponentXMLUtility.addAttribute(outputBuf,"align","justify");
            
        } else if (alignment.equals("center") || alignment.equals("centre")) {
            
            ComponentXMLUtility.addAttribute(outputBuf,"align","center");
        } else {

            /* default to left if not specified */
            ComponentXMLUtility.addAttribute(outputBuf,"align","left");
        }

        /* Next we need to insert line and paragraph spacing - this can only be done via style */
        double marginBefore = gridCell.getCellParagraphSpacingBefore();
        double marginAfter = gridCell.getCellParagraphSpacingAfter();
        double lineSpacing = gridCell.getCellLineSpacingVal();
        StringBuffer styleBuffer = new StringBuffer();
		
		// An exact line spacing is only set when it exceeds the
		// default spacing for the cell font size.
		if(gridCell.getCellLineSpacingFlag().equals("Exactly") && 
				lineSpacing > gridCell.getCellFontSize() * 1.312) { 
			styleBuffer
			.append("line-height:"
					+ GridHTMLHelper
							.getPointsValue(gridCell
									.getCellLineSpacingVal())
					+ ";");
		}
		
		// both paragraph spacings need to be set
		styleBuffer
		.append("margin-bottom:"
				+ GridHTMLHelper.getPointsValue(marginAfter)
				+ ";");
		styleBuffer
				.append("margin-top:"
						+ GridHTMLHelper.getPointsValue(marginBefore)
						+ ";");
		
		ComponentXMLUtility.addAttribute(outputBuf,"style",styleBuffer.toString());
    }

    /**
     * Appends the run level properties as a style attribute to the
     * current tag in the output.
     */
    private void appendRunProperties() {

    	// all run properties are written as inline style
        StringBuilder styleBuf = new StringBuilder();

        VRSFontFace fontFace = cell.getGridCell().getCellFontFace();
        VRSFontStyle fontStyle = cell.getGridCell().getCellFontStyle();

        String fontName = fontFace.getFontName();

        /* check if fontname is overridden by tag */
        if (overrideFontName != null && overrideFontName.trim().length() > 0) {
            fontName = overrideFontName.trim();
        }

        /* If we have an overriden font colour, use that, otherwise use the default */
        String fontColourString = cell.getCellFontFGColour().getColourString(true);

        if (overrideFontFGColour != null && overrideFontFGColour.trim().length() > 0) {
            fontColourString = overrideFontFGColour.trim();
        }

        if (!inLink)
            ComponentHTMLUtility.addAttribute(styleBuf, "color", fontColourString);
        
        /* Calculate the background colour. */
        boolean bgAuto = cell.getCellFontBGColour().getAuto();
        String fontBGColourString = bgAuto ? null : cell.getCellFontBGColour().getColourString(true);

        if (overrideFontBGColour != null && overrideFontBGColour.trim().length() > 0) {
            fontBGColourString = overrideFontBGColour.trim();
        }

        if (fontBGColourString != null)
            ComponentHTMLUtility.addAttribute(styleBuf, "background-color", fontBGColourString);

        Double bdFontSize = new Double(cell.getGridCell().getCellFontSize());

        /* check if fontsize is overridden by tag */
        if (overrideFontSize > 0) {
            bdFontSize = new Double(overrideFontSize);
        }
     
        ComponentHTMLUtility.addAttribute(styleBuf, "font-family", fontName);

        String fontSz = ComponentUtility.FONT_FORMATTER.format(bdFontSize.doubleValue()) + "pt";
        ComponentHTMLUtility.addAttribute(styleBuf, "font-size", fontSz);

        /* check for bolding */
        if (inBold || fontStyle.getBold()) {
        	ComponentHTMLUtility.addAttribute(styleBuf, "font-weight", "bold");
        }

        /* check for italic */
        if (inItalic || fontStyle.getItalic()) {
        	ComponentHTMLUtility.addAttribute(styleBuf, "font-style", "italic");
        }

        /* check for strikethrough */
        if (inStrike || fontStyle.getStruckThrough()) {
        	ComponentHTMLUtility.addAttribute(styleBuf, "text-decoration", "line-through");
        }
        
        if (fontStyle.getShadowed()) {
        	ComponentHTMLUtility.addAttribute(styleBuf, "text-shadow", "0.2em 0.2em");
        
        }
        // check for underlined
        if (inUnderline || fontStyle.getUnderlined()) {
        	ComponentHTMLUtility.addAttribute(styleBuf, "text-decoration", "underline");
        }
        
		// check for superscript
		if (inSup || fontStyle.getSuperScript()) {
			ComponentHTMLUtility.addAttribute(styleBuf,
					"vertical-align", "super");
		} else if (inSub || fontStyle.getSubScript()) {
			// check for subscript
			ComponentHTMLUtility.addAttribute(styleBuf,
					"vertical-align", "sub");
		}
        
        outputBuf.append(" style=\"" + styleBuf + "\"");
    }

    public String getFootnoteXML(com.tordanor.vrs.reportdefinition.biz.data.VRSFootnote fn) {

        StringBuilder sbuf = new StringBuilder();

        ComponentXMLUtility.openElement(sbuf, "Footnote");

        ComponentXMLUtility.appendCdataElement(sbuf, "FnTxt", fn.getFootnoteText());
        ComponentXMLUtility.appendElement(sbuf, "FnSymTyp", fn.getFootnoteSymType());
        ComponentXMLUtility.appendCdataElement(sbuf, "FnSym", fn.getFootnoteSymbol());
        ComponentXMLUtility.appendElement(sbuf, "FnPos", fn.getFootnotePos());
        ComponentXMLUtility.openElement(sbuf, "FnFntFace");
        
        fn.getFootnoteFontFace().appendXML(sbuf);
        ComponentXMLUtility.closeElement(sbuf, "FnFntFace");
        ComponentXMLUtility.appendElement(sbuf, "FnFntSz", 
                ComponentUtility.FONT_FORMATTER.format(fn.getFootnoteFontSize()));

        ComponentXMLUtility.openElement(sbuf, "FnFntStyl");
        
        fn.getFootnoteFontStyle().appendXML(sbuf);
        ComponentXMLUtility.closeElement(sbuf, "FnFntStyl");
        ComponentXMLUtility.openElement(sbuf, "FnFntFGC");
        
        fn.getFootnoteFontFGColour().appendXML(sbuf);
        ComponentXMLUtility.closeElement(sbuf, "FnFntFGC");
        ComponentXMLUtility.closeElement(sbuf, "Footnote");

        return sbuf.toString();
    }


	private double MapVRSFontSizeToConfiguredFontSize( String vrsFontSize)
	{
		double dblFontSizeInPts = 0;
		if (vrsFontSize == null)
			return 0;
		
		String strFontSizeInPts = ""; 
		
		try
		{
			strFontSizeInPts = FilePropertyManager.getProperty(
					tid, "FONTSIZE_" + vrsFontSize, "/config/VRSLocal.properties");			
		}
		catch (VermilionFatalException e)
		{
			log.warn("Cannot find font mapping settings in VRMConfiguration. Using default font mapping for HTML text inside a grid for vrsFontSize " + vrsFontSize, e);        
		}
		
		if (strFontSizeInPts.equals("")) {

			int iFontSize = VRMUtility.convertToInt(vrsFontSize,0);
			switch (iFontSize) {
				case 1: dblFontSizeInPts = 8; break;
				case 2: dblFontSizeInPts = 10; break;
				case 3: dblFontSizeInPts = 12; break;
				case 4: dblFontSizeInPts = 14; break;
				case 5: dblFontSizeInPts = 16; break;
				case 6: dblFontSizeInPts = 24; break;
				case 7: dblFontSizeInPts = 36; break;
				
				default: dblFontSizeInPts = 8; break;            
			}		
		}
		else
		{
			dblFontSizeInPts = VRMUtility.convertToDouble(
					strFontSizeInPts.substring(0,strFontSizeInPts.length()-2), 8);
		}
		return dblFontSizeInPts;
	}	
}

/*
 * Converts the rich-text HTML of one report grid cell, delivered as SAX events, into an HTML
 * fragment held in outputBuf. Every text run becomes a span whose inline style combines the cell's
 * own formatting with the markup tags open around it. Characters collect in the inherited contents
 * buffer. Each opening or closing formatting tag first flushes that text as a run and then flips
 * its flag, so a run is styled with the state in force while its text was gathered. The paragraph
 * and list flags decide whether a p element is opened for a run, and getOutput returns the result
 * once parsing is done.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentHTMLUtility;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;
import com.tordanor.vrs3.rg2.util.WordCell;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class GridCellHTMLContentHandler extends SAXContentHandler { 
	private static Log log = LogFactory.getLog(GridCellHTMLContentHandler.class); 
	/**
	 * Gives the default font, colours, alignment and spacing that tags may override.
	 */
	private WordCell cell; 
	/**
	 * Passed to every property lookup and to the tenancy step for image URLs.
	 */
	private int tid; 
	private StringBuilder outputBuf = new StringBuilder(); 

	/**
	 * True from writing an opening p until endParagraphToOutput closes it; a run written while
	 * this and both list flags are false opens a paragraph first.
	 */
	private boolean paragraphStarted = false; 
	private boolean inBulletList = false; 
	private boolean inNumberedList = false; 
	/**
	 * Copied into the type attribute of the next ol written; cleared when an ol closes.
	 */
	private String listType; 

	private int listIdx; 
	private boolean inBold = false; 
	private boolean inItalic = false; 
	private boolean inUnderline = false; 
	private boolean inStrike = false; 
	private boolean inSup = false; 
	private boolean inSub = false; 
	private boolean inFont = false; 
	/**
	 * While set, every span written starts with a br element.
	 */
	private boolean inLineBreak = false; 
	/**
	 * Cleared by any later element other than body, so it marks only that body was the last
	 * element opened.
	 */
	private boolean inBody = false; 
	private boolean inLink = false; 

	/**
	 * Escaped href of the current link; each run written while inLink is wrapped in its own a
	 * element that uses it.
	 */
	private String url; 
	private String overrideFontName; 
	/**
	 * Zero means no override, and the cell's own size is used.
	 */
	private double overrideFontSize; 
	private String overrideFontFGColour; 
	private String overrideFontBGColour; 
	/**
	 * Remembered so that a paragraph without an align attribute takes the previous paragraph's
	 * alignment rather than the cell default.
	 */
	private String lastAlignment; 

	public GridCellHTMLContentHandler(int tid, XMLReader parser, WordCell cell) { 
		super(); 
		this.parser = parser; 
		this.cell = cell; 
		this.tid = tid; 
	} 

	/**
	 * Only complete once the parser has delivered the closing html or body event, since those
	 * flush the last text.
	 */
	public String getOutput() { 
		return outputBuf.toString(); 
	} 

	public void startElement(String namespaceURI, 
			String localName, 
			String qName, 
			Attributes attr) throws SAXException { 

		// Each branch below flushes pending text before it changes state, so text already read
		// keeps the style it was read under.
		if (inBody && !(localName.equals("body"))) 
			inBody = false; 

		if (localName.equals("body")) { 
			inBody = true; 
		} 
		else 
			if (localName.equals("p")) { 
				String alignment = attr.getValue("align"); 
				// Text before the p is written as its own paragraph, closing any paragraph still
				// open, so it does not merge into the new one.
				appendContentsAsParagraphToOutput(null); 
				/* Start the new paragraph */ 
				startNewParagraphToOutput(alignment); 
			} 
			else 
				if (localName.equals("br")) { 
					/* Get contents and write them as a text run */ 
					appendContentsAsTextRunToOutput(); 
					/* Linebreak requires a new line (run) */ 						
					inLineBreak = true; 
				} 
				else 
					if (localName.equals("ul")) { 
						startNewListToOutput(false); 
						/* Get contents and write them as a text run */ 
						appendContentsAsTextRunToOutput(); 
					} 
					else 
						if (localName.equals("ol")) { 
							// Read before the list is opened because startNewListToOutput writes
							// it as the ol type.
							listType = attr.getValue("type"); 
							startNewListToOutput(true); 
							/* Get contents and write them as a text run */ 
							appendContentsAsTextRunToOutput(); 
						} 
						else 
							if (localName.equals("li")) { 
								// Only the li tag is opened here; its text is written when the
								// item ends.
								appendContentsAsListItemToOutput(); 
							} 
							else 
								if (localName.equals("strong")) { 
									/* Get contents and write them as a text run */ 
									appendContentsAsTextRunToOutput(); 
									inBold = true; 
								} 
								else 
									if (localName.equals("em")) { 
										/* Get contents and write them as a text run */ 
										appendContentsAsTextRunToOutput(); 
										inItalic = true; 
									} 
									else 
										if (localName.equals("u")) { 
											/* Get contents and write them as a text run */ 
											appendContentsAsTextRunToOutput(); 
											inUnderline = true; 
										} 
										else 
											if (localName.equals("strike")) { 
												/* Get contents and write them as a text run */ 
												appendContentsAsTextRunToOutput(); 
												inStrike = true; 
											} 
											else 
												if (localName.equals("sup")) { 
													/* Get contents and write them as a text run */ 
													appendContentsAsTextRunToOutput(); 
													inSup = true; 
												} 
												else 
													if (localName.equals("sub")) { 
														/* Get contents and write them as a text run */ 
														appendContentsAsTextRunToOutput(); 
														inSub = true; 
													} 
													else 
														if (localName.equals("font")) { 
															/* First get contents and write them as a text run */
															appendContentsAsTextRunToOutput(); 
															inFont = true; 
															overrideFontName = attr.getValue("face"); 
															// For example, size "3" with no FONTSIZE_3 property
															// maps to 12.0 points.
															overrideFontSize = MapVRSFontSizeToConfiguredFontSize(attr.getValue("size")); 
															overrideFontFGColour = attr.getValue("color"); 
															String style = attr.getValue("style"); 
															// For example, style
															// "color:red;background-color:#ff0000" gives
															// "#ff0000"; with no style attribute the field keeps
															// its earlier value, which is null outside a font.
															if (style != null && (style.length() > 0)) 
																overrideFontBGColour = getStyleAttribute(style, "background-color"); 
														} 
														else 
															if (localName.equals("img")) { 
																// Text before the image is written first so that the
																// image follows it.
																appendContentsAsTextRunToOutput(); 
																String src = attr.getValue("src"); 
																String title = attr.getValue("title"); 
																String style = attr.getValue("style"); 
																String height = attr.getValue("height"); 
																String width = attr.getValue("width"); 
																String alt = attr.getValue("alt"); 
																appendImageToOutput(src, title, style, height, width, alt); 
															} 
															else 
																if (localName.equals("a")) { 
																	String href = attr.getValue("href"); 
																	// The href is escaped and stored before the flush,
																	// and inLink is set only after it, so text before
																	// the a tag is not linked.
																	url = escapeText(href != null ? href : ""); 
																	appendContentsAsTextRunToOutput(); 
																	inLink = href != null; 
																} 
	} 

	/**
	 * Splits the style on ";" and each pair on ":", and returns the trimmed token after a name
	 * matching attributeName, ignoring case; a later match replaces an earlier one and an empty
	 * string means no match. For example, "color:red;background-color:blue" with
	 * "background-color" gives "blue".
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
					if (attr != null && attr.trim().equalsIgnoreCase(attributeName)) { 
						attributeValue = attributeTokenizer.nextToken(); 
					} 

					if (attributeValue != null) 
						attributeValue = attributeValue.trim(); 
				} 
			} 
		} 
		return attributeValue; 
	} 

	/**
	 * Closing tags mirror startElement: the text gathered inside the tag is flushed while its flag
	 * is still set, and only then is the flag cleared.
	 */
	public void endElement(String namespaceURI, 
			String localName, 
			String qName) throws SAXException { 

		if (localName.equals("ul")) 
			endListToOutput(); 
		else 
			if (localName.equals("ol")) {
				// Cleared before the list closes so that a later ol without a type does not
				// inherit this one.
				listType = null; 
				listIdx = 0; 
				endListToOutput(); 
			} 
			else 
				if (localName.equals("li")) 
					endListItemToOutput(); 
				else 
					if (localName.equals("strong")) { 
						appendContentsAsTextRunToOutput(); 
						inBold = false; 
					} 
					else 
						if (localName.equals("em")) { 
							appendContentsAsTextRunToOutput(); 
							inItalic = false; 
						} 
						else 
							if (localName.equals("u")) { 
								appendContentsAsTextRunToOutput(); 
								inUnderline = false; 
							} 
							else 
								if (localName.equals("strike")) { 
									appendContentsAsTextRunToOutput(); 
									inStrike = false; 
								} 
								else 
									if (localName.equals("sup")) { 
										appendContentsAsTextRunToOutput(); 
										inSup = false; 
									} 
									else 
										if (localName.equals("sub")) { 
											appendContentsAsTextRunToOutput(); 
											inSub = false; 
										} 
										else 
											if (localName.equals("font")) { 
												appendContentsAsTextRunToOutput(); 
												inFont = false; 
												overrideFontName = null; 
												overrideFontSize = 0.0; 
												overrideFontFGColour = null; 
												overrideFontBGColour = null; 
											} 
											else 
												if (localName.equals("br")) { 
													appendContentsAsTextRunToOutput(); 
													inLineBreak = false; 
												} 
												else 
													if (localName.equals("p")) { 
														appendContentsAsTextRunToOutput(); 
														endParagraphToOutput(); 
													} 
													else 
														if (localName.equals("body")) { 
															// A paragraph left open receives the remaining text
															// and is closed; otherwise leftover text gets a
															// paragraph of its own, which is skipped when the
															// text is blank.
															if (paragraphStarted) { 
																appendContentsAsTextRunToOutput(); 
																endParagraphToOutput(); 
															} 
															else 
																appendContentsAsParagraphToOutput(null); 
															inBody = false; 
														} 
														else 
															if (localName.equals("html")) 
																endParagraphToOutput(); 
															else 
																if (localName.equals("a")) { 
																	appendContentsAsTextRunToOutput(); 
																	inLink = false; 
																} 
	} 

	private void insertLineBreakToOutput() {
		appendRunProperties(); 
		ComponentXMLUtility.singleElement(outputBuf, "br"); 
	} 

	/**
	 * Paragraph attributes go between beginTag and endTag so that they land inside the opening p
	 * tag.
	 */
	private void startNewParagraphToOutput(String alignment) {
		ComponentXMLUtility.beginTag(outputBuf, "p"); 
		appendParaProperties(alignment); 
		ComponentXMLUtility.endTag(outputBuf, true); 
		paragraphStarted = true; 
	} 

	private void startLinkToOutput() {
		ComponentXMLUtility.beginTag(outputBuf, "a"); 
		ComponentXMLUtility.addAttribute(outputBuf, "href", url); 
		ComponentXMLUtility.addAttribute(outputBuf, "target", "_blank"); 
		ComponentXMLUtility.endTag(outputBuf, true); 
	} 

	/**
	 * Opens an ol or a ul only when no list of that kind is open already.
	 */
	private void startNewListToOutput(boolean numberedList) {
		if (numberedList && !inNumberedList) {
			ComponentXMLUtility.beginTag(outputBuf, "ol"); 
			ComponentXMLUtility.addAttribute(outputBuf, "type", listType); 
			ComponentXMLUtility.endTag(outputBuf, true); 
			inNumberedList = true; 
		} 
		if (!numberedList && !inBulletList) {
			ComponentXMLUtility.beginTag(outputBuf, "ul"); 
			ComponentXMLUtility.endTag(outputBuf, true); 
			inBulletList = true; 
		} 
	} 

	/**
	 * Closes at most one list per call, and a numbered list takes precedence over a bullet list.
	 */
	private void endListToOutput() {
		if (inNumberedList) { 
			ComponentXMLUtility.closeElement(outputBuf, "ol"); 
			inNumberedList = false; 
		} else 
			if (inBulletList) { 
				ComponentXMLUtility.closeElement(outputBuf, "ul"); 
				inBulletList = false; 
			} 
	} 

	/**
	 * Pending text is written inside the item before it closes; because a list flag is set,
	 * appendTextRunToOutput does not open a p around it.
	 */
	private void endListItemToOutput() {
		String strContents = contents.toString(); 
		appendTextRunToOutput(strContents); 
		contents.reset(); 
		if (inNumberedList) { 
			//Don't do anything for now. All types are controled by <ol> type. 
			ComponentXMLUtility.closeElement(outputBuf, "li"); 
		} 
		else 
			if (inBulletList) { 
				ComponentXMLUtility.closeElement(outputBuf, "li"); 
			} 
	} 

	/**
	 * Three cases: with no paragraph open, blank text is dropped; with a paragraph open, blank
	 * text just closes it; otherwise non-empty text becomes a complete paragraph of its own. For
	 * example, "Hi" with a paragraph open closes that paragraph, writes p, then the span for "Hi",
	 * then the closing p.
	 */
	private void appendContentsAsParagraphToOutput(String alignment) {
		String strContents = contents.toString(); 
		/* Do not create an absolutely empty paragraph */ 
		if (!paragraphStarted && strContents.trim().length() == 0) { 
			contents.reset(); 
			return; 
		} 
		/* If previous was the end of p, we still need to close the empty paragraph */ 
		if (paragraphStarted && strContents.trim().length() == 0) { 
			endParagraphToOutput(); 
		} 
		/* Close paragraph and open another one */ 
		else 
			if (strContents.length() > 0) { 
				if (paragraphStarted) 
					endParagraphToOutput(); 
				/* Write the contents as a new paragraph */ 
				startNewParagraphToOutput(alignment);
				appendContentsAsTextRunToOutput(); 
				endParagraphToOutput(); 
			} 
	} 

	/**
	 * Resetting after the write stops the same text from being written again by the next flush.
	 */
	private void appendContentsAsTextRunToOutput() {
		appendTextRunToOutput(contents.toString()); 
		contents.reset(); 
	} 

	/**
	 * Writes one run with the current style. A run containing line breaks is split into one span
	 * per character, with a br for each break.
	 */
	private void appendTextRunToOutput(String text) {
		/* If neither a paragraph nor a list is open, start a paragraph */ 
		if (!inNumberedList && !inBulletList && !paragraphStarted) 
			startNewParagraphToOutput(null); 

		int iLen = text.length(); 
		// The a element opens even when the text is empty.
		if (inLink) { 
			startLinkToOutput(); 
		} 

		if (iLen > 0) {
			text = escapeText(text); 

			// Only one trailing newline or carriage return is dropped, so "ab\n" is written as a
			// single span.
			if (text.endsWith("\n") || text.endsWith("\r")) 
				text = text.substring(0, text.length() - 1); 

			// A break at index 0 gives indexOf 0, so such text still takes the single-span path;
			// "a\nb" gives 1 and is split into three spans: a, br, b.
			if ((text.indexOf('\n') <= 0) && (text.indexOf('\r') <= 0)) { 
				ComponentXMLUtility.beginTag(outputBuf, "span"); 
				appendRunProperties(); 
				ComponentXMLUtility.endTag(outputBuf, true); 
				if (inLineBreak) 
					ComponentXMLUtility.singleElement(outputBuf, "br"); 
				outputBuf.append(text); 
				ComponentXMLUtility.closeElement(outputBuf, "span"); 
			} 
			else { 
				char[] textArray = text.toCharArray(); 
				for (int i = 0; i < textArray.length; i++) {	
					ComponentXMLUtility.beginTag(outputBuf, "span"); 
					appendRunProperties(); 
					ComponentXMLUtility.endTag(outputBuf, true); 
					if ((textArray[i] == '\n') || (textArray[i] == '\r')) 
						ComponentXMLUtility.singleElement(outputBuf, "br"); 
					else { 
						outputBuf.append(textArray[i] + ""); 
					} 
					ComponentXMLUtility.closeElement(outputBuf, "span"); 
				}
			} 
		} else if (inLineBreak) {
			ComponentXMLUtility.beginTag(outputBuf, "span"); 
			appendRunProperties(); 
			ComponentXMLUtility.endTag(outputBuf, true); 
			ComponentXMLUtility.singleElement(outputBuf, "br"); 
			outputBuf.append(text); 
			ComponentXMLUtility.closeElement(outputBuf, "span"); 
		} 

		if (inLink) { 
			endLinkToOutput(); 
		} 
	} 

	/**
	 * Adds "amp;" after each ampersand that does not already begin &lt;, &gt; or &amp;, then
	 * escapes angle brackets and turns the no-break space into &#160;. For example, "a&b&lt;"
	 * becomes "a&amp;b&lt;"; any other entity, such as &quot;, also gets its ampersand escaped.
	 */
	public String escapeText(String text) { 
		//escape special characters    
    // & - Will be escapted to &amp; 
    // & ---> &amp;   
    // &amp; ---> &amp;   
    // &lt; ---> &lt; (TAG START)     
    // &gt; ---> &gt; (TAG END)
		int len = text.length();
		int index = 0;
    while (index < len && index != -1) {
    	index = text.indexOf("&", index);//Get the NEXT index
    	if (index > -1) {
    		//Only escape the ampersand if it is not escapting a tag (e.g. "&lt;" or "&gt;")
    		if (!text.substring(index).startsWith("&lt;")  &&
    				!text.substring(index).startsWith("&gt;")  &&
    				!text.substring(index).startsWith("&amp;")) {
    			// Inserting after the ampersand lengthens the text, which is why len is recomputed
    			// at the end of each pass.
    			int strInsertAt = index + 1;
    			text = text.substring(0, strInsertAt) + "amp;" + (index < len ? text.substring(strInsertAt, len) : "");
    		}
    	}
    	if (index != -1) {
    		// Steps past the ampersand just handled so that indexOf finds the next one and not the
    		// same one.
    		index++;
    	}
    	len = text.length();
    }
    //Escape the in-line tags used in text
    text = text.replaceAll("<", "&lt;");
    text = text.replaceAll(">", "&gt;");  
    text = text.replaceAll("\u00A0", "&#160;");
    
		return text; 
	} 

	/**
	 * The flag is cleared either way, so a second call writes nothing.
	 */
	private void endParagraphToOutput() {
		if (paragraphStarted) 
			ComponentXMLUtility.closeElement(outputBuf, "p"); 

		paragraphStarted = false; 
	} 

	private void endLinkToOutput() {
		ComponentXMLUtility.closeElement(outputBuf, "a"); 
	} 

	/**
	 * Text gathered before the li is not flushed here; it is written inside this item when it
	 * ends.
	 */
	private void appendContentsAsListItemToOutput() {
		ComponentXMLUtility.beginTag(outputBuf, "li"); 
		ComponentXMLUtility.endTag(outputBuf, true); 
	} 

	/**
	 * Writes an img element. An src starting with "../images/" has those ten characters replaced
	 * by the configured IMAGES_HTTP_PATH and is then given the tenancy. With path "/img/",
	 * "../images/logo.png" becomes "/img/logo.png" before that step.
	 */
	private void appendImageToOutput(String src, 
			String title, 
			String style, 
			String height, 
			String width,
			String alt) { 
		String sImagePath = null; 
		String sUrl = src.trim(); 
		/*	If the image file path starts with ../images/ , 
		 * 	the configured image HTTP path replaces that prefix. 
		 */
		if (sUrl.startsWith("../images/")) {

			try { 
				sImagePath = FilePropertyManager.getProperty(tid, "IMAGES_HTTP_PATH", "/config/VRSLocal.properties"); 
			} 
			catch (Exception e) { 
				//If error has occurrred, let property be default value 
				sImagePath = "PROPERTY_NOT_FOUND"; 
			} 

			String sTmpPartB = sUrl.substring(10);
			sUrl = sImagePath + sTmpPartB; 
			// insert tenancy in path for MP/SL mode, let VRM manage MP/SL mode
			sUrl = VRMUtility.addTenancyToURL(sUrl, tid);
		} 

		// Only paragraphStarted is checked, so an image inside a list item also opens a paragraph.
		if (!paragraphStarted) 
			startNewParagraphToOutput(null); 

		ComponentXMLUtility.beginTag(outputBuf, "img"); 
		if (alt != null && alt.trim().length() > 0) {
			try {
				//Alt text holding footnote markup is parsed as a footnote
				if (alt.trim().startsWith("<FnTxt>"))
					new VRSFootnote(alt.trim());
				// The alt text is URL-encoded as UTF-8; if that encoding is reported as
				// unsupported, an empty alt is written instead.
				ComponentXMLUtility.addAttribute(outputBuf, "alt", URLEncoder.encode(alt, "UTF8")); 
			} 
			catch(UnsupportedEncodingException uee) {
				log.error("Error encding image text: " + uee.getMessage(), uee);
				ComponentXMLUtility.addAttribute(outputBuf, "alt", ""); 
			}
		} 

		// An explicit style wins; otherwise width and height are used only when both are present,
		// each passed through addDefaultMeasurementUnit.
		if (style != null && style.trim().length() > 0) {
			ComponentXMLUtility.addAttribute(outputBuf, "style", style); 
		} else if (height != null && height.trim().length() > 0 && 
				width != null && width.trim().length() > 0) {
			style = "width:" + VRMUtility.addDefaultMeasurementUnit(width) + ";height:" + VRMUtility.addDefaultMeasurementUnit(height);
			ComponentXMLUtility.addAttribute(outputBuf, "style", style); 
		} 
		// src keeps the value from the markup, while href carries the rewritten URL.
		ComponentXMLUtility.addAttribute(outputBuf, "src", src); 
		ComponentXMLUtility.addAttribute(outputBuf, "href", sUrl); 
		ComponentXMLUtility.addAttribute(outputBuf, "title", title); 

		ComponentXMLUtility.endTag(outputBuf, false); 
		// Clears any text gathered while the img was open, since it was flushed before the image.
		contents.reset(); 
	} 

	private void appendParaProperties(String alignment) {
    // Alignment is chosen in this order: the align attribute, then the previous paragraph's
    // alignment, then the cell's horizontal alignment in lower case.
    GridCell gridCell = cell.getGridCell();
    
    if(alignment == null || alignment.trim().length() == 0) {
      if(lastAlignment != null && lastAlignment.trim().length() != 0) {
        alignment = lastAlignment;
      } else {
        alignment = gridCell.getCellHorizAlignment().toLowerCase();
      }
    }
    
    lastAlignment = alignment;
    
    // "justified" maps to justify and "centre" to center; any other value falls back to left.
    if(alignment.equals("left")) {
      ComponentXMLUtility.addAttribute(outputBuf, "align", "left");
    }
    else if(alignment.equals("right")) {
      ComponentXMLUtility.addAttribute(outputBuf, "align", "right");
    }
    else if(alignment.equals("justified")) {
      ComponentXMLUtility.addAttribute(outputBuf, "align", "justify");
    }
    else if(alignment.equals("center") || alignment.equals("centre")) {
      ComponentXMLUtility.addAttribute(outputBuf, "align", "center");
    }
    else
      ComponentXMLUtility.addAttribute(outputBuf, "align", "left");

    double marginBefore = gridCell.getCellParagraphSpacingBefore();
    double marginAfter = gridCell.getCellParagraphSpacingAfter();
    double lineSpacing = gridCell.getCellLineSpacingVal();
    //Line height is only set for exact spacing larger than 1.312 times the font size
    StringBuffer styleBuffer = new StringBuffer();
    // For example, with a 10 point cell font the limit is 13.12, so exact spacing of 14 writes a
    // line-height and 13 does not.
    if(gridCell.getCellLineSpacingFlag().equals("Exactly") && lineSpacing > gridCell.getCellFontSize() * 1.312) {
      styleBuffer.append("line-height:" + GridHTMLHelper.getPointsValue(gridCell.getCellLineSpacingVal()) + ";");
    }
    
    // Margins are written for every paragraph, taken from the cell's spacing before and after.
    styleBuffer.append("margin-bottom:" + GridHTMLHelper.getPointsValue(marginAfter) + ";");
    styleBuffer.append("margin-top:" + GridHTMLHelper.getPointsValue(marginBefore) + ";");
    ComponentXMLUtility.addAttribute(outputBuf, "style", styleBuffer.toString());
	} 

	/**
	 * Appends a style attribute to whatever tag is open in outputBuf, so callers must call it
	 * between beginTag and endTag. The cell's formatting is the base, the font tag overrides it,
	 * and the formatting flags add to the cell's style.
	 */
	private void appendRunProperties() { 
    StringBuilder styleBuf = new StringBuilder();
    VRSFontFace fontFace = cell.getGridCell().getCellFontFace();
    VRSFontStyle fontStyle = cell.getGridCell().getCellFontStyle();
    String fontName = fontFace.getFontName();
    if (overrideFontName != null && (overrideFontName.trim().length() > 0))
      fontName = overrideFontName.trim();
    
    String fontColourString = cell.getCellFontFGColour().getColourString(true);
    if (overrideFontFGColour != null && overrideFontFGColour.trim().length() > 0)
      fontColourString = overrideFontFGColour.trim();
    // Inside a link no colour is written, leaving the link its default colour.
    if (!inLink) { //Do not override legacy link default colour - i.e. blue
    	ComponentHTMLUtility.addAttribute(styleBuf, "color", fontColourString);
    } 

    boolean bgAuto = cell.getCellFontBGColour().getAuto();
    // A cell background marked auto writes no background-color unless a font tag supplies one.
    String fontBGColourString = (bgAuto ? null : cell.getCellFontBGColour().getColourString(true));
    if (overrideFontBGColour != null && overrideFontBGColour.trim().length() > 0)
      fontBGColourString = overrideFontBGColour.trim();
    if ((fontBGColourString != null))
    	ComponentHTMLUtility.addAttribute(styleBuf, "background-color", fontBGColourString);

    Double bdFontSize = new Double(cell.getGridCell().getCellFontSize());
    if(overrideFontSize > 0.0) { 
      bdFontSize = new Double(overrideFontSize);
    }

    ComponentHTMLUtility.addAttribute(styleBuf, "font-family", fontName);

    // Use local Vermilion Font formatter
    String fontSz = ComponentUtility.FONT_FORMATTER.format(bdFontSize.doubleValue()) + "pt";
    ComponentHTMLUtility.addAttribute(styleBuf, "font-size", fontSz);

    // Each effect applies when either the surrounding tag or the cell's own style requests it.
    if(inBold || fontStyle.getBold())
      ComponentHTMLUtility.addAttribute(styleBuf, "font-weight", "bold");

    if(inItalic || fontStyle.getItalic())
      ComponentHTMLUtility.addAttribute(styleBuf, "font-style", "italic");

    if(inStrike || fontStyle.getStruckThrough())
      ComponentHTMLUtility.addAttribute(styleBuf, "text-decoration", "line-through");

    if(fontStyle.getShadowed())
      ComponentHTMLUtility.addAttribute(styleBuf, "text-shadow", "0.2em 0.2em");

    // When both strike and underline apply, two text-decoration entries are appended.
    if(inUnderline || fontStyle.getUnderlined())
      ComponentHTMLUtility.addAttribute(styleBuf, "text-decoration", "underline");

    // Superscript takes precedence over subscript when both apply.
    if(inSup || fontStyle.getSuperScript())
      ComponentHTMLUtility.addAttribute(styleBuf, "vertical-align", "super");
    else 
      if(inSub || fontStyle.getSubScript())
        ComponentHTMLUtility.addAttribute(styleBuf, "vertical-align", "sub");
    
    outputBuf.append(" style=\"" + styleBuf + "\"");
	}

	/**
	 * Serialises a footnote as a Footnote element: text and symbol go in CDATA, and the font face,
	 * style and colour write their own XML inside wrapper elements.
	 */
	public String getFootnoteXML(VRSFootnote fn) {
		StringBuilder sbuf = new StringBuilder(); 

		ComponentXMLUtility.openElement(sbuf, "Footnote"); 

		ComponentXMLUtility.appendCdataElement(sbuf, "FnTxt", fn.getFootnoteText()); 
		ComponentXMLUtility.appendElement(sbuf, "FnSymTyp", fn.getFootnoteSymType()); 
		ComponentXMLUtility.appendCdataElement(sbuf, "FnSym", fn.getFootnoteSymbol()); 
		ComponentXMLUtility.appendElement(sbuf, "FnPos", fn.getFootnotePos()); 

		ComponentXMLUtility.openElement(sbuf, "FnFntFace"); 
		fn.getFootnoteFontFace().appendXML(sbuf); 
		ComponentXMLUtility.closeElement(sbuf, "FnFntFace"); 

		ComponentXMLUtility.appendElement(sbuf, "FnFntSz", ComponentUtility.FONT_FORMATTER.format(fn.getFootnoteFontSize())); 

		ComponentXMLUtility.openElement(sbuf, "FnFntStyl"); 
		fn.getFootnoteFontStyle().appendXML(sbuf); 
		ComponentXMLUtility.closeElement(sbuf, "FnFntStyl"); 

		ComponentXMLUtility.openElement(sbuf, "FnFntFGC"); 
		fn.getFootnoteFontFGColour().appendXML(sbuf); 
		ComponentXMLUtility.closeElement(sbuf, "FnFntFGC"); 

		ComponentXMLUtility.closeElement(sbuf, "Footnote"); 

		return sbuf.toString(); 
	} 

	/**
	 * Maps an HTML font size to points; null gives 0.0, which means no override. A FONTSIZE_<size>
	 * property is tried first; when it is missing, sizes 1 to 7 map to 8, 10, 12, 14, 16, 24 and
	 * 36 points, and anything else maps to 8.
	 */
	private double MapVRSFontSizeToConfiguredFontSize(String vrsFontSize) { 
		double dblFontSizeInPts = 0.0; 

		if (vrsFontSize == null) 
			return 0.0; 
		String strFontSizeInPts = ""; 
		int iFontSize; 
		try { 
			strFontSizeInPts = FilePropertyManager.getProperty(tid, "FONTSIZE_" + vrsFontSize, "/config/VRSLocal.properties"); 
		} catch (VermilionFatalException e) { 
			// The lookup failure is only logged, leaving the empty string, which selects the
			// built-in table below.
			log.warn("Cannot find font mapping settings in VRMConfiguration. Using default font mapping for HTML text inside a grid for vrsFontSize " + vrsFontSize, e); 
		} 

		if (strFontSizeInPts.equals("")) { 
			iFontSize = VRMUtility.convertToInt(vrsFontSize, 0); 
			switch (iFontSize) {
				case 1: 
					dblFontSizeInPts = 8.0; 
					break; 
				case 2: 
					dblFontSizeInPts = 10.0; 
					break; 
				case 3: 
					dblFontSizeInPts = 12.0; 
					break; 
				case 4: 
					dblFontSizeInPts = 14.0; 
					break; 
				case 5: 
					dblFontSizeInPts = 16.0; 
					break; 
				case 6: 
					dblFontSizeInPts = 24.0; 
					break; 
				case 7: 
					dblFontSizeInPts = 36.0; 
					break;
				default: 
					dblFontSizeInPts = 8.0; 
					break;
			} 
		} 
		else
			dblFontSizeInPts = VRMUtility.convertToDouble(strFontSizeInPts.substring(0, strFontSizeInPts.length() - 2), 8.0); 

		return dblFontSizeInPts; 
	} 
}

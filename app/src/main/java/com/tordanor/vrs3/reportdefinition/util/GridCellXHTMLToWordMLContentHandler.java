/*
 * Converts a grid cell's XHTML, delivered as SAX events, into a WordML string. startElement and
 * endElement build a tree of Root, Paragraph and Run objects with Text, Break, Image and Hr
 * leaves. Two stacks save the paragraph and run in force before each nested element, so an end tag
 * restores them by cloning the saved copy. Character data is flushed into the current run by
 * appendTextToCurrentRun at each element start and at the close of formatting, block and body
 * elements, and a list level stack tracks ul/ol nesting and item numbers. getOutput renders the
 * tree only after parsing ends, skipping any paragraph or run whose children produce nothing, and
 * setWordML2010Format chooses between the older and the 2010 attribute spellings.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;
import com.tordanor.vrs3.rg2.util.WordCell;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Class used to convert grid cell XHTML to WordML.
 * 
 */
public class GridCellXHTMLToWordMLContentHandler extends SAXContentHandler {

	private final static long serialVersionUID = 1L;

	/**
	 * Shared logger; in this class it is written to only when URL-encoding an image's alt text
	 * fails.
	 */
	private static Log log = LogFactory.getLog(GridCellXHTMLToWordMLContentHandler.class);

	/**
	 * Stores the cell that we're converting.
	 */
	private WordCell cell;
	
	/**
	 * Stores the current tenant.
	 */
	private int tid;
	
	/**
	 * Stores a stack of paragraph properties.
	 */
	private Stack<Paragraph> ppStack = new Stack<Paragraph>();
	
	/**
	 * Stores a stack of run properties.
	 */
	private Stack<Run> rpStack = new Stack<Run>();
	
	/**
	 * Class representing a Word list level.
	 */
	private class ListLevel {
		
		/**
		 * The level in the list structure for this level.
		 */
		private int level = 0;
		
		/**
		 * The number of items indexed so far at this level.
		 */
		private int currentIndex = 0;
		
		/**
		 * The list type for this level.
		 */
		private ListType listType = null;
		
		/**
		 * The sequence type (1, i, a, etc) for this level.
		 */
		private String seqType = null;
		
		/**
		 * Creates a new list level object.
		 * @param level the level we're for
		 * @param listType the list type we're for
		 * @param seqType the sequence type we're for
		 */
		public ListLevel(int level, ListType listType, String seqType) {
			// Level is the nesting depth, taken by pushListLevel from the size of the saved-level
			// stack, so the outermost list is 0 and a list opened inside it is 1.
			this.level = level;
			this.listType = listType;
			this.seqType = seqType;
		}
		
		/**
		 * Returns the level we're for.
		 * @return return the current level
		 */
		public int getLevel() {
			return this.level;
		}
		
		/**
		 * Increments the currentIndex number.
		 * @return the incremented value of currentIndex.
		 */
		public int getIndex() {
			// Pre-increment means the first call returns 1, the next 2, and so on; each li start
			// calls this once, and because popListLevel restores this same object, an outer list's
			// numbering carries on after a nested list closes.
			return ++this.currentIndex;
		}

		/**
		 * Returns the listType.
		 * @return the listType
		 */
		public ListType getListType() {
			return listType;
		}

		/**
		 * Returns the seqType.
		 * @return the seqType
		 */
		public String getSeqType() {
			return seqType;
		}		
	}
	
	/**
	 * Class describing the basic properties of a parsed word object.
	 */
	private abstract class WordObject {
		
		/**
		 * Default serial version UID.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * List of child components for this object.
		 */
		protected List<WordObject> children = new ArrayList<WordObject>();
		
		/**
		 * Adds a new child element to the list.
		 * @param object the child object
		 */
		public final void addChild(WordObject object) {
			// Children keep insertion order, which every getWordML relies on to emit content in
			// document order.
			children.add(object);
		}
		
		/**
		 * Returns the WordML for this object.
		 * @return the WordML
		 */
		public abstract String getWordML();
	}
	
	/**
	 * Class representing the Word root object.
	 */
	private class Root extends WordObject {
		
		/**
		 * Default serial version UID.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Returns the WordML for the root.
		 */
		@Override
		public String getWordML() {
			
			// create new string buffer
			StringBuilder sb = new StringBuilder();
			
			// create ML for each child
			for(WordObject child : children) {
				// Root writes no wrapper of its own, so the output is just the paragraphs joined
				// together; a paragraph that renders to nothing adds an empty string.
				sb.append(child.getWordML());
			}
			
			// return the word ML
			return sb.toString();
		}
	}

	/**
	 * Class representing a Word paragraph.
	 */
	private class Paragraph extends WordObject implements Cloneable {

		/**
		 * Default serial version UID.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * The alignment, if applicable.
		 */
		private Alignment alignment = null;
		
		/**
		 * Indent for the left side of the paragraph.
		 */
		private int leftIndent = 0;
		
		/**
		 * Paragraph spacing before.
		 */
		private double spacingBefore = 0;
		
		/**
		 * Paragraph spacing after.
		 */
		private double spacingAfter = 0;
		
		/**
		 * Line spacing flag (how to interpret the line spacing value).
		 */
		private String spacingFlag = null;

		/**
		 * The line spacing value for the line (used with the spacing flag).
		 */
		private double spacingVal = 0;
		
		/**
		 * The list type, if applicable.
		 */
		private ListType listType = null;
		
		/**
		 * The sequence type, if applicable.
		 */
		private String seqType = null;
		
		/**
		 * List level for this paragraph.
		 */
		private int listLevel = 0;
		
		/**
		 * List index for this paragraph.
		 */
		private int listIndex = 0;
		
		/**
		 * Creates a new paragraph.
		 */
		public Paragraph(WordCell cell) {
			// Spacing and alignment defaults come from the grid cell, and since every later
			// paragraph is cloned from this one, each p, li and blockquote paragraph starts from
			// the cell's formatting.
			GridCell gridCell = cell.getGridCell();
			spacingBefore = gridCell.getCellParagraphSpacingBefore();
			spacingAfter = gridCell.getCellParagraphSpacingAfter();
			spacingFlag = gridCell.getCellLineSpacingFlag();
			spacingVal = gridCell.getCellLineSpacingVal();
			// The cell's alignment name is upper-cased and looked up with Alignment.valueOf, which
			// throws IllegalArgumentException for a name with no matching constant.
			this.alignment = Alignment.valueOf(gridCell.getCellHorizAlignment().toUpperCase());
		}
		
		/**
		 * Sets the alignment for this paragraph.
		 * @param alignment the alignment for this paragraph
		 */
		public void setAlignment(String alignment) {
			// Takes the raw align attribute of a p tag, e.g. "center" becomes CENTER; the same
			// valueOf rule applies.
			this.alignment = Alignment.valueOf(alignment.toUpperCase());
		}
		
		/**
		 * Sets the left indent in Twips for this paragraph.
		 * @param indent the indent in Twips
		 */
		public void setLeftIndentInTwips(int indent) {
			// Twips are twentieths of a point (1440 per inch); blockquote passes 720, and list
			// starts pass 0 to clear an indent cloned from an enclosing blockquote.
			this.leftIndent = indent;
		}
		
		/**
		 * Sets the list type to use (only needs to be set on the first paragraph in a new list).
		 * @param listType the list type to use (only needs to be set on the first paragraph in a new list)
		 */
		public void setListType(ListType listType) {
			// Only the paragraph pushed at a ul or ol start gets a type here, but li paragraphs
			// are cloned from it and so inherit type, level and sequence type, which is what makes
			// each item write w:listPr.
			this.listType = listType;
		}
		
		/**
		 * Sets the list sequence type (1, a, i, etc). Note this is only used when list type is set to numbered.
		 * @param seqType the list sequence type (1, a, i, etc).
		 */
		public void setSeqType(String seqType) {
			this.seqType = seqType;
		}
		
		/**
		 * Sets the list level for this paragraph.
		 * @param listLevel the list level for this paragraph
		 */
		public void setListLevel(int listLevel) {
			// Copied from ListLevel.getLevel and written as w:ilvl.
			this.listLevel = listLevel;
		}
		
		/**
		 * Sets the list index (first item must be 1 etc) for the paragraph.
		 * @param listIndex the list index for the paragraph
		 */
		public void setListIndex(int listIndex) {
			// Set from ListLevel.getIndex at each li start; only the older-format numbered marker
			// text reads it.
			this.listIndex = listIndex;
		}
		
		/**
		 * Returns the WordML for the paragraph.
		 */
		@Override
		public String getWordML() {

			// create buffer
			StringBuilder sb = new StringBuilder();

			// create the children in a separate buffer 
			StringBuilder childBuffer = new StringBuilder();
			// Children are rendered into a separate buffer first so the whole paragraph can be
			// dropped when nothing inside it produced markup, e.g. when its runs hold only empty
			// lines of text.
			for(WordObject child : children) {
				childBuffer.append(child.getWordML());
			}
			
			// if we have a non-empty string...
			if(childBuffer.length() > 0) {
				
				// start the paragraph
				ComponentXMLUtility.openElement(sb, "w:p");
			    
				// open paragraph props
			    ComponentXMLUtility.openElement(sb, "w:pPr");
			    
			    // add the keep lines so the paragraph isn't split up
			    ComponentXMLUtility.singleElement(sb, "w:keepLines");
			    
			    // if we have a list type specified on this request (implies that this is the
			    // first paragraph in a list)...
			    if(this.listType != null) {
					
					// start the list props
			    	ComponentXMLUtility.openElement(sb, "w:listPr");
					
					// append the list level
			    	ComponentXMLUtility.beginTag(sb, "w:ilvl");
			    	// Nesting depth, e.g. 0 for a top-level list and 1 for a list nested inside
			    	// it.
			    	ComponentXMLUtility.addAttribute(sb, "w:val", Integer.toString(this.listLevel));
			    	// In this class endTag with false is never followed by a closeElement for the
			    	// same tag, while endTag with true always is, as with w:binData and w:t.
			    	ComponentXMLUtility.endTag(sb, false);
					
					// if this is a bullet list...
					if(this.listType == ListType.BULLET) {
						
						// append the ilfo for the paragraph
				    	ComponentXMLUtility.beginTag(sb, "w:ilfo");
				    	// Bullet paragraphs get ilfo 1 and numbered ones ilfo 2; listType and
				    	// seqType are extra attributes carrying the enum name and the sequence
				    	// letter into the output.
				    	ComponentXMLUtility.addAttribute(sb, "w:val", "1");
				    	ComponentXMLUtility.addAttribute(sb, "listType", listType.toString());
				    	ComponentXMLUtility.endTag(sb, false);
						
						// if we're using old WordML format...
						if(!wordML2010Format) {
							
							// append the list item indicator
					    	ComponentXMLUtility.beginTag(sb, "wx:t");
					    	// The older format also spells out the marker on each paragraph: a
					    	// fixed bullet character with tab settings, paired with a Symbol font
					    	// element.
					    	ComponentXMLUtility.addAttribute(sb, "wx:val", "·");
					    	ComponentXMLUtility.addAttribute(sb, "wx:wTabBefore", "0");
					    	ComponentXMLUtility.addAttribute(sb, "wx:wTabAfter", "270");
					    	ComponentXMLUtility.endTag(sb, false);
					    	
					    	// append the font
					    	ComponentXMLUtility.beginTag(sb, "wx:font");
					    	ComponentXMLUtility.addAttribute(sb, "wx:val", "Symbol");
					    	ComponentXMLUtility.endTag(sb, false);
						}
						
					} else {
						
						// append the ilfo for the paragraph
				    	ComponentXMLUtility.beginTag(sb, "w:ilfo");
				    	// Numbered paragraphs carry their sequence type, which the ol handler
				    	// always sets, defaulting to "1".
				    	ComponentXMLUtility.addAttribute(sb, "w:val", "2");
				    	ComponentXMLUtility.addAttribute(sb, "listType", listType.toString());
				    	ComponentXMLUtility.addAttribute(sb, "seqType", seqType);
				    	ComponentXMLUtility.endTag(sb, false);
						
				    	// if we're using the old WordML format...
						if(!wordML2010Format) {
							
							// append the list item indicator
					    	ComponentXMLUtility.beginTag(sb, "wx:t");
					    	
					    	// create the new indicator
					    	String indexVal = null;
					    	// "a" gives letters, "i" Roman numerals, and any other value decimal
					    	// numbers, each followed by a dot.
					    	if(seqType.equals("a")) {
					    		// Letters count from 'a' using the one-based index, e.g. index 3
					    		// gives 'a' + 2 = 'c' and the marker "c."; there is no wrap, so
					    		// index 27 gives '{'.
					    		char itemTag = (char)('a' + (this.listIndex - 1));
					    		indexVal = itemTag + ".";
					    	} else if(seqType.equals("i")) {
					    		// The Roman conversion is left to VRMUtility; only the trailing
					    		// dot is added here.
					    		indexVal = VRMUtility.convertToRomanNumerals(this.listIndex) + ".";
					    	} else {
					    		// Decimal fallback, e.g. index 12 gives "12.".
					    		indexVal = Integer.toString(this.listIndex) + ".";
					    	}
					    	
					    	// append the index value
					    	ComponentXMLUtility.addAttribute(sb, "wx:val", indexVal);
					    	ComponentXMLUtility.addAttribute(sb, "wx:wTabBefore", "0");
					    	ComponentXMLUtility.addAttribute(sb, "wx:wTabAfter", "195");
					    	ComponentXMLUtility.endTag(sb, false);
						}
					}
					
				 	// close the list group
			    	ComponentXMLUtility.closeElement(sb, "w:listPr");
			    }
				
				// open the spacing tag
				ComponentXMLUtility.beginTag(sb, "w:spacing");

				// add the spacing before
				if(spacingBefore > 0) {
					// Multiplying by 20 turns points into twentieths of a point, e.g. 6 points
					// before becomes w:before="120.0"; Double.toString keeps the ".0".
					ComponentXMLUtility.addAttribute(sb, "w:before", Double.toString(spacingBefore*20));
				}
				
				// add the spacing after
				if(spacingAfter > 0) {
					// Zero or negative spacing leaves the attribute out rather than writing 0.
					ComponentXMLUtility.addAttribute(sb, "w:after", Double.toString(spacingAfter*20));
				}
				
				// add the exact spacing value, if one has been specified
				if(spacingFlag.equals("Exactly") && spacingVal >= 0) {
					// Only the "Exactly" flag writes a line height, e.g. 12 gives w:line="240.0";
					// any other flag leaves line spacing unset.
					ComponentXMLUtility.addAttribute(sb, "w:line", Double.toString(spacingVal*20));
					
					// use the attribute name for the 2010 or the 2003 format
					if(GridCellXHTMLToWordMLContentHandler.this.wordML2010Format) {
						// The rule attribute is spelled lineRule in the 2010 format and line-rule
						// in the older one; Run makes the same split for its ANSI font attribute.
						ComponentXMLUtility.addAttribute(sb, "w:lineRule", "exact");
					} else {
						ComponentXMLUtility.addAttribute(sb, "w:line-rule", "exact");
					}
				}
				
				// end the spacing tag
				ComponentXMLUtility.endTag(sb, false);
				
				// if we have a left indent (e.g. a blockquote)...
				if(leftIndent > 0) {
					
					// add the indentation
					ComponentXMLUtility.beginTag(sb, "w:ind");
					// Written as a whole number of twips, e.g. 720 for a blockquote.
					ComponentXMLUtility.addAttribute(sb, "w:left", Integer.toString(leftIndent));
					ComponentXMLUtility.endTag(sb, false);
				}
				
				// append the alignment tag
				ComponentXMLUtility.beginTag(sb, "w:jc");
								
				// add alignment value
				switch(alignment) {
				// Both spellings of justify map to "both" and both spellings of centre to
				// "center"; any other constant is written as left.
				case LEFT:
					ComponentXMLUtility.addAttribute(sb, "w:val", "left");
					break;
				case RIGHT:
					ComponentXMLUtility.addAttribute(sb, "w:val", "right");
					break;
				case JUSTIFY:
				case JUSTIFIED:
					ComponentXMLUtility.addAttribute(sb, "w:val", "both");
					break;
				case CENTER:
				case CENTRE:
					ComponentXMLUtility.addAttribute(sb, "w:val", "center");
					break;
				default:
					ComponentXMLUtility.addAttribute(sb, "w:val", "left");
					break;
				}
				
				// end the tag
				ComponentXMLUtility.endTag(sb, false);
				
				// close the paragraph props
			    ComponentXMLUtility.closeElement(sb, "w:pPr");
			    
			    // append the children to us
			    sb.append(childBuffer);
			    
			    // end the paragraph
				ComponentXMLUtility.closeElement(sb, "w:p");
			}
			
			// return the ML
			return sb.toString();
		}
		
		/**
		 * Clones the paragraph (super performs the actual cloning of properties, so we just ensure the list of children
		 * is a new instance).
		 * @see java.lang.Object#clone()
		 */
		@Override
		public final Object clone() {
			// Object.clone copies every paragraph property shallowly, including list and spacing
			// values; only children is replaced, so the copy starts empty and never shares content
			// with the saved original.
			Paragraph newPara = null;
			try {
				newPara = (Paragraph)super.clone();
				newPara.children = new ArrayList<GridCellXHTMLToWordMLContentHandler.WordObject>();
			} catch(CloneNotSupportedException e) {
			}
			// Paragraph implements Cloneable, so super.clone succeeds and the empty catch is not
			// reached.
			return newPara;
		}
	}
	
	/**
	 * Class representing a Word run (a block with similar attributes).
	 */
	private class Run extends WordObject implements Cloneable {

		/**
		 * Default serial version UID.
		 */
		private static final long serialVersionUID = 1L;

		/**
		 * Font name override (for the grid cell).
		 */
		private String overrideFontName = null;
		
		/**
		 * Override font foreground colour (for the grid cell).
		 */
		private String overrideFontFGColour = null;
		
		/**
		 * Override font size (for the grid cell).
		 */
		private double overrideFontSize = 0;
		
		/**
		 * Override font style (for the grid cell).
		 */
		private String overrideFontStyle = null;
		
		/**
		 * Whether the run contains bold text.
		 */
		private boolean bold = false;
		
		/**
		 * Whether the run contains italic text.
		 */
		private boolean italic = false;
		
		/**
		 * Whether the run contains strike text.
		 */
		private boolean strike = false;
		
		/**
		 * Whether the run contains underline text.
		 */
		private boolean underline = false;
		
		/**
		 * Whether the run contains superscript text.
		 */
		private boolean superscript = false;
		
		/**
		 * Whether the run contains subscript text.
		 */
		private boolean subscript = false;
		
		/**
		 * Private default constructor.
		 */
		private Run() {
		}
		
		/**
		 * Sets the override font name for the report (can legitimately be null).
		 * @param overrideFontName the override font name to set (if any)
		 */
		public void setOverrideFontName(String overrideFontName) {
			// A blank name is stored but ignored by getWordML, which then keeps the cell's font.
			this.overrideFontName = overrideFontName;
		}
		
		/**
		 * Stored as given, e.g. "#FF0000"; getWordML trims it and strips every '#' before writing
		 * w:color.
		 */
		public void setOverrideFontFGColour(String overrideFontFGColour) {
			this.overrideFontFGColour = overrideFontFGColour;
		}
		
		/**
		 * Size in points; getWordML uses it only when above 0, so 0 keeps the cell's size.
		 */
		public void setOverrideFontSize(double overrideFontSize) {
			this.overrideFontSize = overrideFontSize;
		}

		/**
		 * Raw CSS text from a font tag's style attribute; getWordML acts only on a single
		 * background-color declaration.
		 */
		public void setOverrideFontStyle(String overrideFontStyle) {
			this.overrideFontStyle = overrideFontStyle;
		}

		/**
		 * Sets bold on or off.
		 * @param bold whether bold is on or off
		 */
		public void setBold(boolean bold) {
			// These flags can only add formatting: getWordML ORs each with the cell's font style,
			// so false never removes bold, italic, strike or underline that the cell sets.
			this.bold = bold;
		}
		
		/**
		 * Sets italic on or off.
		 * @param italic whether italic is on or off
		 */
		public void setItalic(boolean italic) {
			this.italic = italic;
		}
		
		/**
		 * Sets strike on or off.
		 * @param strike whether strike is on or off
		 */
		public void setStrike(boolean strike) {
			this.strike = strike;
		}
		
		/**
		 * Sets underline on or off.
		 * @param underline whether underline is on or off
		 */
		public void setUnderline(boolean underline) {
			this.underline = underline;
		}
		
		/**
		 * Sets superscript on or off.
		 * @param superscript whether superscript is on or off
		 */
		public void setSuperscript(boolean superscript) {
			// If both superscript and subscript end up requested, by this run or by the cell,
			// superscript wins.
			this.superscript = superscript;
		}
		
		/**
		 * Sets subscript on or off.
		 * @param subscript whether subscript is on or off
		 */
		public void setSubscript(boolean subscript) {
			this.subscript = subscript;
		}		
		
		/**
		 * Returns the WordML for the run.
		 */
		@Override
		public String getWordML() {
			
			// create word ml buffer
			StringBuilder sb = new StringBuilder();
			
			// create run buffer
			StringBuilder childBuffer = new StringBuilder();
			// As in Paragraph, a run whose children render to nothing writes no w:r at all, which
			// drops runs pushed for tags that enclosed no text.
			for(WordObject child : children) {
				childBuffer.append(child.getWordML());
			}
			
			// if we have a non-empty string...
			if(childBuffer.length() > 0) {

				// start run
				ComponentXMLUtility.openElement(sb, "w:r");
			    
			    // get the font face and style for future use
			    VRSFontFace fontFace = cell.getGridCell().getCellFontFace();
			    // Cell face and style are fetched on every render rather than stored, so each run
			    // starts from the cell defaults and layers its own overrides on top.
			    VRSFontStyle fontStyle = cell.getGridCell().getCellFontStyle();
			    
			    // decode the font face
			    String fontName = fontFace.getFontName();
			    
			    // if we have an override font name...
			    if(this.overrideFontName != null && this.overrideFontName.trim().length() > 0) {
			    	// A face made only of spaces is ignored; otherwise the trimmed override
			    	// replaces the cell font.
			    	fontName = this.overrideFontName.trim();
			    }
			    
			    // get the hex font colour
			    String fontColourString = cell.getCellFontFGColour().getColourString(false);
			    
			    // if we have an override font FG colour...
			    if(this.overrideFontFGColour != null && this.overrideFontFGColour.trim().length() > 0) {
			    	// Every '#' is removed, e.g. "#00ff00" becomes "00ff00"; case is kept, unlike
			    	// the background colour below.
			    	fontColourString = this.overrideFontFGColour.trim().replaceAll("#", "");
			    }
			    
			    // get the font size
			    BigDecimal bdFontSize = new BigDecimal(cell.getGridCell().getCellFontSize());
			    
			    // if we have an override font size...
			    if(this.overrideFontSize > 0) {
			    	// Any positive override replaces the cell size; the doubling that follows
			    	// turns points into WordML half-points, e.g. 10.5 gives BigDecimal 21 and
			    	// w:sz="21.0".
			    	bdFontSize = new BigDecimal(this.overrideFontSize);
			    }
			    
			    // get the font size (WordML font size is double ours)
			    String fontSizeString = Double.toString(bdFontSize.multiply(new BigDecimal("2")).doubleValue());
			    
			    // open the run properties section
			    ComponentXMLUtility.openElement(sb, "w:rPr");
				
			    // add the font
			    ComponentXMLUtility.beginTag(sb, "w:rFonts");
			    // w:ascii is the same in both formats; only the second attribute name depends on
			    // the format flag.
			    ComponentXMLUtility.addAttribute(sb, "w:ascii", fontName);
			    
			    // fixup for 2003/2010
			    if(GridCellXHTMLToWordMLContentHandler.this.wordML2010Format) {
			    	ComponentXMLUtility.addAttribute(sb, "w:hAnsi", fontName);
			    } else {
			    	ComponentXMLUtility.addAttribute(sb, "w:h-ansi", fontName);
			    }
			    
			    ComponentXMLUtility.endTag(sb, false);
			    
			    // if we're using old WordML format...
				if(!wordML2010Format) {
					
					// append the font
			    	ComponentXMLUtility.beginTag(sb, "wx:font");
			    	// The older format repeats the face in a wx:font element.
			    	ComponentXMLUtility.addAttribute(sb, "wx:val", fontName);
			    	ComponentXMLUtility.endTag(sb, false);
				}
			    
			    // ensure that the text is set bold if it's specified to be bold
			    if(this.bold || fontStyle.getBold()) {
			        ComponentXMLUtility.singleElement(sb, "w:b");
			    }
			    
			    // ensure that the text is set italic if it's specified to be italic
			    if(this.italic || fontStyle.getItalic()) {
			        ComponentXMLUtility.singleElement(sb, "w:i");
			    }
			   
			    // ensure that the text is set strike if it's specified to be strike
			    if(this.strike || fontStyle.getStruckThrough()) {
			    	ComponentXMLUtility.singleElement(sb, "w:strike");
			    }
			   
			    // ensure that the text is set shadow if it's specified to be shadowed
			    if(fontStyle.getShadowed()) {
			    	// Shadow has no matching tag handler, so it comes only from the cell style.
			    	ComponentXMLUtility.singleElement(sb, "w:shadow");
			    }
			    
			    // add the font colour
			    ComponentXMLUtility.beginTag(sb, "w:color");
			    // Always written, using the cell colour unless a font color attribute replaced it.
			    ComponentXMLUtility.addAttribute(sb, "w:val", fontColourString);
			    ComponentXMLUtility.endTag(sb, false);
			    
			    // add the font size
			    ComponentXMLUtility.beginTag(sb, "w:sz");
			    ComponentXMLUtility.addAttribute(sb, "w:val", fontSizeString);
			    ComponentXMLUtility.endTag(sb, false);
				
			    // if we have a style...
			    if(this.overrideFontStyle != null && this.overrideFontStyle.trim().length() > 0) {
			    	
			    	// split the style into name/value halves
			    	String[] style = this.overrideFontStyle.split(":");
			    	
			    	// if we have just a name/value pair and it's a colour...
			    	if(style.length == 2 && style[0].toLowerCase().trim().equals("background-color")) {

			    		// get the colour value in upper case
			    		String rgbColour = style[1].trim().toUpperCase();
			    		
			    		// trim off a leading '#'
			    		if(rgbColour.startsWith("#")) {
			    			// Only one leading '#' is removed.
			    			rgbColour = rgbColour.substring(1);
			    		}
			    		
			    		// set style options
			    		ComponentXMLUtility.beginTag(sb, "w:shd");
			    		// A clear pattern with an automatic colour leaves only the fill, e.g.
			    		// style "background-color: #ffcc00" splits on ':' into two parts and
			    		// arrives here as fill "FFCC00"; a style with another property or a second
			    		// colon writes no shading.
			    		ComponentXMLUtility.addAttribute(sb, "w:val", "clear");
			    		ComponentXMLUtility.addAttribute(sb, "w:color", "auto");
			    		ComponentXMLUtility.addAttribute(sb, "w:fill", rgbColour);
			    		ComponentXMLUtility.endTag(sb, false);
			    	}
			    }
			    
			    // ensure that the text is set underline if it's specified to be underline
			    if(this.underline || fontStyle.getUnderlined()) {
				    // Every underline, whether from u or from the cell style, is written as a
				    // single line.
				    ComponentXMLUtility.beginTag(sb, "w:u");
				    ComponentXMLUtility.addAttribute(sb, "w:val", "single");
				    ComponentXMLUtility.endTag(sb, false);
			    }
			    
			    // ensure that the text is set superscript if it's specified to be superscript
			    if(this.superscript || fontStyle.getSuperScript()) {
			    	// Superscript is tested first and subscript only in the else branch, so at
			    	// most one w:vertAlign is written.
			    	ComponentXMLUtility.beginTag(sb, "w:vertAlign");
					ComponentXMLUtility.addAttribute(sb, "w:val", "superscript");
					ComponentXMLUtility.endTag(sb, false);
				    
			    // if we're not superscript and we're subscript, change the alignment
			    } else if(this.subscript || fontStyle.getSubScript()) {
					ComponentXMLUtility.beginTag(sb, "w:vertAlign");
					ComponentXMLUtility.addAttribute(sb, "w:val", "subscript");
					ComponentXMLUtility.endTag(sb, false);
			    }
			    
			    // Properties appear inside w:rPr in the order appended above, so moving a block
			    // changes the element order in the output.
			    ComponentXMLUtility.closeElement(sb, "w:rPr");
			    
			    // append the children to us
			    sb.append(childBuffer);
			    
			    // end the run
				ComponentXMLUtility.closeElement(sb, "w:r");	
			}
			
			// return the word ML
			return sb.toString();
		}
		
		/**
		 * Clones the run (super performs the actual cloning of attributes, so we just ensure the list of children
		 * is a new instance).
		 * @see java.lang.Object#clone()
		 */
		@Override
		public final Object clone() {
			// Flags and overrides are copied shallowly, so a pushed run inherits bold, font and
			// colour from its parent; only children is reset to a new empty list.
			Run newRun = null;
			try {
				newRun = (Run)super.clone();
				newRun.children = new ArrayList<GridCellXHTMLToWordMLContentHandler.WordObject>();
			} catch(CloneNotSupportedException e) {
			}
			return newRun;
		}
	}

	/**
	 * Class representing an image.
	 */
	private class Image extends WordObject {
		
		/**
		 * Default serial version UID.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Stores the internal value.
		 */
		private String alt;
		
		/**
		 * Stores the internal value.
		 */
		private String style;

		/**
		 * Stores the internal value.
		 */
		private String height;
		
		/**
		 * Stores the internal value.
		 */
		private String width;
		
		/**
		 * Stores the internal value.
		 */
		private String src;
		
		/**
		 * Stores the internal value.
		 */
		private String title;

		/**
		 * Private constructor.
		 */
		private Image() {
			
		}
		
		/**
		 * Sets the internal value.
		 * @param alt the value to set internally.
		 */
		public void setAlt(String alt) {
			// startElement passes attributes straight through, so any of these may be null;
			// getWordML tests alt, style, height and width for null or blank before use.
			this.alt = alt;
		}
		
		/**
		 * Sets the internal value.
		 * @param style the value to set internally.
		 */
		public void setStyle(String style) {
			this.style = style;
		}
		
		/**
		 * Sets the internal value.
		 * @param height the value to set internally.
		 */
		public void setHeight(String height) {
			this.height = height;
		}

		/**
		 * Sets the internal value.
		 * @param width the value to set internally.
		 */
		public void setWidth(String width) {
			this.width = width;
		}
		
		/**
		 * Sets the internal value.
		 * @param src the value to set internally.
		 */
		public void setSrc(String src) {
			// getWordML trims src and takes the text after its last '/' without a null test, so
			// src must be set before rendering.
			this.src = src;
		}
		
		/**
		 * Sets the internal value.
		 * @param title the value to set internally.
		 */
		public void setTitle(String title) {
			this.title = title;
		}
				
		/**
		 * Returns the WordML for the image.
		 */
		@Override
		public String getWordML() {
			
			// create word ml buffer
			StringBuilder sb = new StringBuilder();

			// get the image source
			String sUrl = this.src.trim();
			
			// if it's a relative images URL...
			String sImagePath = null;
			// Only sources starting with the ten characters "../images/" are rewritten: that
			// prefix is replaced by the tenant's IMAGES_HTTP_PATH property, with no separator
			// inserted, and tenancy is added; e.g. "../images/chart/a.png" becomes the property
			// value followed by "chart/a.png". Other sources are used as given.
			if (sUrl.startsWith("../images/") ) {
				try {
					// If the property cannot be read, the literal "PROPERTY_NOT_FOUND" becomes the
					// base, so a URL is still built.
					sImagePath = FilePropertyManager.getProperty(tid, "IMAGES_HTTP_PATH", "/config/VRSLocal.properties");
				} catch (Exception e) {
					sImagePath = "PROPERTY_NOT_FOUND";
				}
				
				// Retrieve the relative path
				String sTmpPartB = sUrl.substring(10);
				
				// Combine to create the new URL
				sUrl = sImagePath + sTmpPartB;
				
				// Add tenancy
				sUrl = VRMUtility.addTenancyToURL(sUrl, tid);
			}

			// open element
			ComponentXMLUtility.openElement(sb, "w:pict");
			
			// add the binary image data
			ComponentXMLUtility.beginTag(sb, "w:binData");
			String imageId = "wordml://" + System.currentTimeMillis() + "/" + this.src.substring(this.src.lastIndexOf('/') + 1);
			ComponentXMLUtility.addAttribute(sb, "w:name", imageId);
			// The bin data tag is left open with true because closeElement follows it at once.
			ComponentXMLUtility.endTag(sb, true);
			
			// close the binary image data
			ComponentXMLUtility.closeElement(sb, "w:binData");
			
			// start the shape element
			ComponentXMLUtility.beginTag(sb, "v:shape");
			
			// add alt
			if(this.alt!=null && this.alt.trim().length()>0) {
				try {
					/* 	check to see if we've got a footnote and, if we do, render it as 
						XML and override the alt attribute with that. */
					String altTxt = this.alt;
					// Alt text starting with <FnTxt> is parsed as a footnote and replaced by the
					// XML that getFootnoteXML builds from it.
					if (this.alt.trim().startsWith("<FnTxt>") ) {
						VRSFootnote fn = new VRSFootnote(this.alt.trim() );
						altTxt = getFootnoteXML(fn);
					}
					// The alt text is URL-encoded before it becomes an attribute, so spaces become
					// '+' and angle brackets percent escapes such as %3C.
					ComponentXMLUtility.addAttribute(sb, "alt", URLEncoder.encode(altTxt,"UTF8"));
				} catch (UnsupportedEncodingException uee) {
					log.error("Error encding image text: " + uee.getMessage(), uee);
					// On an encoding failure the error is logged and alt is written as an empty
					// string.
					ComponentXMLUtility.addAttribute(sb, "alt", "");
				}
			}
			
			// add the style (otherwise build one from the height and width, if both are set)
			if(this.style!=null && this.style.trim().length()>0) {
				// An explicit style attribute wins; width and height are used only when style is
				// blank or missing and both are present.
				ComponentXMLUtility.addAttribute(sb, "style", this.style);
			} else if(this.height!=null && this.height.trim().length()>0 &&
					  this.width!=null && this.width.trim().length()>0) {
				// Each dimension goes through VRMUtility.addDefaultMeasurementUnit before being
				// joined as width:...;height:....
				style = "width:" + VRMUtility.addDefaultMeasurementUnit(this.width) + ";height:" + VRMUtility.addDefaultMeasurementUnit(this.height);
				ComponentXMLUtility.addAttribute(sb, "style", this.style);
				// o:preferrelative="f" is written only on this built-style path.
				ComponentXMLUtility.addAttribute(sb, "o:preferrelative", "f");
			}
			
			// The shape tag is left open because the image data and lock elements nest inside it.
			ComponentXMLUtility.endTag(sb, true);
			
			// add the image data
			ComponentXMLUtility.beginTag(sb, "v:imagedata");
			
			// add src and title 
			ComponentXMLUtility.addAttribute(sb, "src", imageId);
			// o:href holds the source, rewritten when it was relative, while src holds the
			// generated id.
			ComponentXMLUtility.addAttribute(sb, "o:href", sUrl);
			ComponentXMLUtility.addAttribute(sb, "o:title", title);
			ComponentXMLUtility.endTag(sb, false);
			
			// add the lock attribute
			ComponentXMLUtility.beginTag(sb, "o:lock");
			ComponentXMLUtility.addAttribute(sb, "v:ext", "edit");
			ComponentXMLUtility.addAttribute(sb, "aspectratio", "f");
			ComponentXMLUtility.endTag(sb, false);
			
			// close the shape element
			ComponentXMLUtility.closeElement(sb, "v:shape");
			
			// close element
			ComponentXMLUtility.closeElement(sb, "w:pict");
			
			// return the word ml
			return sb.toString();
		}
	}

	/**
	 * Class representing the contents of the run.
	 */
	private class Text extends WordObject {

		/**
		 * Default serial version UID.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Stores the text value for the text.
		 */
		private String textVal;
		
		/**
		 * Creates a new text object with the specified value.
		 * @param textVal the text value this object contains
		 */
		public Text(String textVal) {
			// Text is only created from lines returned by BufferedReader.readLine inside its loop,
			// so textVal is never null.
			this.textVal = textVal;
		}
	
		/**
		 * Returns the WordML for the text.
		 */
		@Override
		public String getWordML() {
			
			// create word ml buffer
			StringBuilder sb = new StringBuilder();
			
		    // get the length of the string
		    int iLen = this.textVal.length();
		    
		    // if the length is greater than zero...
		    if(iLen > 0) {
		        
		        // start the t element
		        ComponentXMLUtility.beginTag(sb, "w:t");
		        // xml:space="preserve" keeps the leading and trailing spaces of each line; an
		        // empty line writes no w:t at all.
		        ComponentXMLUtility.addAttribute(sb, "xml:space", "preserve");
		        ComponentXMLUtility.endTag(sb, true);
		        ComponentXMLUtility.appendCdataVal(sb, this.textVal);
		        ComponentXMLUtility.closeElement(sb, "w:t");
		    }
			
			// return the word ml
			return sb.toString();
		}	
	}

	/**
	 * Class representing a break (carriage return).
	 */
	private class Break extends WordObject {
		
		/**
		 * Default serial version UID.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Default constructor.
		 */
		private Break() {
			
		}
	
		/**
		 * Returns the WordML for the break.
		 */
		@Override
		public String getWordML() {
			
			// create word ml buffer
			StringBuilder sb = new StringBuilder();
			
		    // print the break
			ComponentXMLUtility.singleElement(sb, "w:br");
			
			// return the word ml
			return sb.toString();
		}	
	}
	
	/**
	 * Class representing a line.
	 */
	private class Hr extends WordObject {
		
		/**
		 * Default serial version UID.
		 */
		private static final long serialVersionUID = 1L;
		
		/**
		 * Private default constructor.
		 */
		private Hr() {
			
		}
	
		/**
		 * Returns the WordML for the horizontal rule.
		 */
		@Override
		public String getWordML() {
			
			// create word ml buffer
			StringBuilder sb = new StringBuilder();
			
			// open the pict
			ComponentXMLUtility.openElement(sb, "w:pict");
			
			// open the rect tag
			ComponentXMLUtility.beginTag(sb, "v:rect");
			
			// add the rect tag properties
			ComponentXMLUtility.addAttribute(sb, "style", "width:0;height:1.5pt");
			// The rule is a gray VML rectangle 1.5pt high, centred, with no outline.
			ComponentXMLUtility.addAttribute(sb, "o:hralign", "center");
			ComponentXMLUtility.addAttribute(sb, "o:hrstd", "t");
			ComponentXMLUtility.addAttribute(sb, "o:hr", "t");
			ComponentXMLUtility.addAttribute(sb, "fillcolor", "gray");
			ComponentXMLUtility.addAttribute(sb, "stroked", "f");
			ComponentXMLUtility.endTag(sb, false);
			
			// close the pict
			ComponentXMLUtility.closeElement(sb, "w:pict");
			
			// return the word ml
			return sb.toString();
		}	
	}

	/**
	 * Stores our current stack of open lists so that we can begin/end lists at different levels
	 * when we parse a list in.
	 */
	private Stack<ListLevel>listLevelStack = new Stack<ListLevel>();
	
	/**
	 * Root object of this document.
	 */
	private Root root = null;
	
	/**
	 * Current paragraph of this object.
	 */
	private Paragraph currPara = null;
	
	/**
	 * Currently open run.
	 */
	private Run currRun = null;
	
	/**
	 * Currently open list level.
	 */
	private ListLevel currListLevel = null;
	
	/**
	 * Whether the current paragraph has been used (i.e. some elements have been added
	 * to it as children).
	 */
	private boolean paraUsed = false;
	
	/**
	 * Whether the current run has been used (i.e. some elements have been added
	 * to it as children).
	 */
	private boolean runUsed = false;
	
	/**
	 * Whether we are using the new (2010) WordML format.
	 */
	private boolean wordML2010Format = false;
	
	/**
	 * Sets whether we are using the Word 2010 format.
	 * @param wordML2010Format whether we are using the Word 2010 format
	 */
	public void setWordML2010Format(boolean wordML2010Format) {
		// Paragraph and Run read this flag only while rendering, so it must be set before
		// getOutput; it has no effect on the tree built during parsing.
		this.wordML2010Format = wordML2010Format;
	}
	
	/**
	 * Creates a new grid cell XHTML to WordML converter handler.
	 * @param tid the current tenant
	 * @param parser the parser to which we are attached
	 * @param cell the cell we're converting
	 */
	public GridCellXHTMLToWordMLContentHandler(int tid, XMLReader parser, WordCell cell) {
		
		// set the parser
		this.parser = parser;
		
		// set the cell
		this.cell = cell;
		
		// Copy the tid
		this.tid = tid;
		
		// set the root
		root = new Root();
		
		// create the paragraph and run
		currPara = new Paragraph(cell);
		// The first paragraph and run become the bottom entries of the two stacks, so balanced end
		// tags never pop past them, and the working objects are clones so these bases stay
		// unchanged.
		currRun = new Run();
		currPara.addChild(currRun);
		
		// push the new paragraph and run into the stack
		currPara = pushNewParagraph(currPara);
		// pushNewParagraph and pushNewRun also clear paraUsed and runUsed, so the working clones
		// are attached to the tree only when the first text or element arrives.
		currRun = pushNewRun(currRun);
	}
	
	/**
	 * Returns the output from this handler. Must be called AFTER the end of the document (otherwise we don't know how
	 * much text we actually have (as we only append the text when we move to the next element)).
	 * @return the WordML for the result
	 */
	public String getOutput() {
		// Only text already flushed by appendTextToCurrentRun is included; the flush at the body
		// end tag is what captures the last stretch of text.
		return root.getWordML();
	}
	
	/**
	 * Handles the start of an XHTML element.
	 */
	@Override
	public void startElement(String namespaceURI, String localName, String name, Attributes attr) throws SAXException {
		
		// append existing text to the current paragraph/run
		appendTextToCurrentRun();
		
		// if we have a paragraph...
		if (localName.equals("p")) {
			
			// we want to start a new paragraph
			currPara = pushNewParagraph(currPara);
			
			// we also want to start a new run
			currRun = pushNewRun(currRun);
			
			// if we have an alignment...
			String alignment = attr.getValue("align");
			// align is read only for p; blockquote and list paragraphs keep the alignment cloned
			// from the cell or the enclosing paragraph.
			if(alignment!=null) {
				currPara.setAlignment(alignment);
			}
			
		// if we've got an image...
		} else if (localName.equals("img")) {

			// get the source/title/style/height/width/alt
			String src = attr.getValue("src");
			String title = attr.getValue("title");
			String style = attr.getValue("style");
			String height = attr.getValue("height");
			String width = attr.getValue("width");
			String alt = attr.getValue("alt");
			
			// make sure we've added the paragraph to the root if it hasn't been already
			if(!paraUsed) {
				// The working paragraph and run are attached first, so the image follows any text
				// already flushed into them.
				root.addChild(currPara);
				paraUsed = true;
			}

			// make sure we've added the current run if we haven't yet
			if(!runUsed) {
				currPara.addChild(currRun);
				runUsed = true;
			}
			
			// push current run to the stack
			currRun = pushNewRun(currRun);
			
			// add the new run
			currPara.addChild(currRun);
			
			// create the new image
			Image image = new Image();
			image.setAlt(alt);
			image.setSrc(src);
			image.setTitle(title);
			image.setStyle(style);
			image.setHeight(height);
			image.setWidth(width);
			// pushNewRun saved the outer run and returned a clone that, added to the paragraph
			// above, holds only the image; popNewRun then yields another clone of the saved run
			// with runUsed false, so following text opens a new w:r after the picture. img
			// therefore needs no end tag handling.
			currRun.addChild(image);
			
			// pop the current run from the stack
			currRun = popNewRun();
			
		// if we've got a blockquote...
		} else if (localName.equals("blockquote")) {
			
			// we want to start a new paragraph
			currPara = pushNewParagraph(currPara);
			
			// we also want to start a new run
			currRun = pushNewRun(currRun);
			
			// set the left indent to 0.5"
			currPara.setLeftIndentInTwips(720);
			
		// if we've got a line break...
		} else if (localName.equals("br")) {
			
			// make sure we've added the paragraph to the root if it hasn't been already
			if(!paraUsed) {
				// Same attach-on-demand step as for images; the break then goes into the current
				// run, so text flushed into this run later appears on the next line.
				root.addChild(currPara);
				paraUsed = true;
			}

			// make sure we've added the current run if we haven't yet
			if(!runUsed) {
				currPara.addChild(currRun);
				runUsed = true;
			}
			
			// add the break to the current run
			currRun.addChild(new Break());
			
		// if we're starting an un-numbered list...
		} else if (localName.equals("ul")) {
			
			// push the current list level onto the stack and create a new one
			pushListLevel(ListType.BULLET, null);
			
			// start a new paragraph
			currPara = pushNewParagraph(currPara);
			
			// set the list type
			currPara.setListType(currListLevel.getListType());
			
			// set the seq type
			currPara.setSeqType(null);
			
			// set the list level
			currPara.setListLevel(currListLevel.getLevel());
			
			// reset the left indent
			currPara.setLeftIndentInTwips(0);
			
		// if we're starting a numbered list...
		} else if (localName.equals("ol")) {
			
			// get the seq type
			String seqType = attr.getValue("type");
			// An ol without a type counts in decimal; like ul it pushes a list level and a
			// paragraph carrying list type, sequence type and level, which each li paragraph
			// clones. No run is pushed here, matching endElement, which pops only a paragraph for
			// ul and ol.
			if(seqType==null) {
				seqType="1";
			}
			
			// push the current list level onto the stack and create a new one
			pushListLevel(ListType.NUMBERED, seqType);
			
			// start a new paragraph
			currPara = pushNewParagraph(currPara);
			
			// set the list type
			currPara.setListType(currListLevel.getListType());
			
			// set the seq type
			currPara.setSeqType(currListLevel.getSeqType());
			
			// set the list level
			currPara.setListLevel(currListLevel.getLevel());
			
			// reset the left indent
			currPara.setLeftIndentInTwips(0);
			
		// if we've got a list item...
		} else if (localName.equals("li")) {
			
			// start a new paragraph and run
			currPara = pushNewParagraph(currPara);
			// Each li advances its level's counter, e.g. the third li of an ol of type "a" gets
			// index 3 and, in the older format, the marker "c."; an li outside any list keeps the
			// index it cloned.
			if(currListLevel!=null) {
				currPara.setListIndex(currListLevel.getIndex());
			}
			// The run is pushed after the paragraph, and endElement pops them in the reverse
			// order, run first.
			currRun = pushNewRun(currRun);
			
		// if we've got a line
		} else if (localName.equals("hr")) {
			
			// we want to start a new paragraph and run
			currPara = pushNewParagraph(currPara);
			// The hr gets its own paragraph and run, attached at once because no text is flushed
			// into them before the rule is added.
			currRun = pushNewRun(currRun);
			
			// add the paragraph to the root
			root.addChild(currPara);
			this.paraUsed = true;
			
			// add the run to the paragraph
			currPara.addChild(currRun);
			this.runUsed = true;
			
			// add the hr
			currRun.addChild(new Hr());
			
		// if we've got strong/b...
		} else if (localName.equals("strong") || localName.equals("b")) {
			
			// we want to start a new run...
			currRun = pushNewRun(currRun);
			
			// ...with bolding
			currRun.setBold(true);
			
		// if we've got emphasis/i...
		} else if (localName.equals("em") || localName.equals("i")) {
			
			// we want to start a new run...
			currRun = pushNewRun(currRun);
			
			// ...with italics
			currRun.setItalic(true);
			
		// if we've got underline...
		} else if (localName.equals("u")) {
			
			// we want to start a new run...
			currRun = pushNewRun(currRun);
			
			// ...with underlining
			currRun.setUnderline(true);
			
		// if we've got strike...
		} else if (localName.equals("strike")) {
			
			// we want to start a new run...
			currRun = pushNewRun(currRun);
			
			// ...with strike
			currRun.setStrike(true);
			
		// if we got superscript...
		} else if (localName.equals("sup")) {
			
			// we want to start a new run...
			currRun = pushNewRun(currRun);
			
			// ...with superscript
			currRun.setSuperscript(true);
			
		// if we got subscript...
		} else if (localName.equals("sub")) {
			
			// we want to start a new run...
			currRun = pushNewRun(currRun);
			
			// ...with subscript
			currRun.setSubscript(true);
			
		// if we got a font...
		} else if (localName.equals("font")) {
			
			// we want to start a new run...
			currRun = pushNewRun(currRun);
			
			// get the font override values
			String overrideFontName = attr.getValue("face");
			// The size attribute is mapped through MapVRSFontSizeToConfiguredFontSize; a missing
			// size returns 0.0, which the check below treats as no override.
			Double overrideFontSize = MapVRSFontSizeToConfiguredFontSize(attr.getValue("size"));
			String overrideFontFGColour = attr.getValue("color");
			String overrideFontStyle = attr.getValue("style");
			
			// if we've got an override font name...
			if(overrideFontName!=null) {
				// face, color and style are copied only when present; a nested font keeps any
				// override it doesn't set, because pushNewRun cloned the enclosing run.
				currRun.setOverrideFontName(overrideFontName);
			}
			
			// if we've got an override font size...
			if(overrideFontSize > 0.0) {
				currRun.setOverrideFontSize(overrideFontSize.doubleValue());
			}
			
			// if we've got an override foreground colour...
			if(overrideFontFGColour!=null) {
				currRun.setOverrideFontFGColour(overrideFontFGColour);
			}
			
			// if we've got an override font style...
			if(overrideFontStyle!=null) {
				currRun.setOverrideFontStyle(overrideFontStyle);
			}
		}
	}

	/**
	 * Handles the end of an XHTML element.
	 */
	@Override
	public void endElement(String namespaceURI, String localName, String name) throws SAXException {
		
		// if we've got an inline element that adjusts the run properties (but doesn't change the paragraph)...
		if (localName.equals("strong") || localName.equals("b") || localName.equals("em") || localName.equals("i") ||
			localName.equals("u") || localName.equals("strike") || localName.equals("sup") || localName.equals("sub") ||
			localName.equals("font")) {

			// append existing text to the current paragraph/run
			appendTextToCurrentRun();
			
			// pop the current run from the stack back to a non-formatted run
			currRun = popNewRun();
			
		// if we've got an unnumbered list/numbered list...
		} else if (localName.equals("ul") || localName.equals("ol")) {
			
			// append existing text to the current paragraph/run
			appendTextToCurrentRun();
			
			// pop the list level off the stack
			popListLevel();
			
			// pop the current paragraph off the stack back to the base version
			currPara = popNewParagraph();
			
		// if we've got an hr/list item/blockquote/paragraph...
		} else if (localName.equals("hr") || localName.equals("li") || localName.equals("blockquote") ||
				localName.equals("p")) {
			
			// append existing text to the current paragraph/run
			appendTextToCurrentRun();
			
			// pop the current run and paragraph from the stack back to the base versions
			currRun = popNewRun();
			// Each end tag undoes exactly what its start tag pushed: formatting tags pop one run,
			// ul and ol one paragraph, and p, li, blockquote and hr the run then the paragraph.
			// The popped values are clones with the used flags cleared, so text after the element
			// goes into a new run or paragraph with the outer formatting.
			currPara = popNewParagraph();
		
		// if we've got the body, add any accumulated text to the current run
		} else if (localName.equals("body")) {
			
			// append existing text to the current paragraph/run
			appendTextToCurrentRun();
		}
	}

	/**
	 * Appends the text that has currently accumulated to the current run, starting a new
	 * paragraph and run for each line after the first.
	 */
	private void appendTextToCurrentRun() {
		
		// make sure we've added the paragraph to the root if it hasn't been already
		if(!this.paraUsed) {
			// Attachment is deferred until something is flushed, so pushes for tags that enclose
			// nothing add nothing to the tree; anything attached empty is still dropped at render
			// time.
			root.addChild(currPara);
			this.paraUsed = true;
		}
		
		// make sure we've added the run to the paragraph if it hasn't been already
		if(!this.runUsed) {
			currPara.addChild(currRun);
			this.runUsed = true;
		}
		
		// get the text
		String text = getText();
		
		// if we have a length...
		if(text.length() > 0) {
			
			// write the string to a buffered reader so we can parse it line by line
			try {
				// readLine treats \n, \r and \r\n as line ends and drops them, e.g. "ab\ncd" puts
				// "ab" in the current run, then clones the paragraph and run for "cd", so each
				// source line becomes its own Word paragraph with the same formatting; a trailing
				// newline adds no extra line.
				BufferedReader reader = new BufferedReader(new StringReader(text));
				String inLine = null;
				boolean firstLine = true;
				// Clone paragraphs go straight onto the root, and after the loop currPara and
				// currRun point at the last clones, so later inline content continues on the last
				// line; "a\n\nb" makes three paragraphs, the empty middle one dropped when
				// rendered.
				while ((inLine = reader.readLine())!=null) {
					
					// if we've got a line other than the first one then we need a new paragraph and run
					if(!firstLine) {
						
						// clone a new paragraph from the current one
						currPara = (Paragraph)currPara.clone();
						
						// add the paragraph as a child of the root object
						root.addChild(currPara);
						
						// clone a new run from the current one
						currRun = (Run)currRun.clone();
						
						// add the run as a child of the paragraph
						currPara.addChild(currRun);
					}
					
					// add the line, properly trimming line endings
					currRun.addChild(new Text(inLine));
					
					// we have now parsed the first line
					firstLine = false;
				}
				
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Returns the text that has currently accumulated
	 * @return the current text value
	 */
	private String getText() {
		// Reads and then resets the inherited contents buffer, so each stretch of character data
		// is appended exactly once.
		String text = contents.toString();
		contents.reset();
		return text;
	}
	
	/**
	 * Pushes a new run onto the stack.
	 * @param run the run to clone and push
	 * @return a clone of the run passed as <code>run</code>
	 */
	private Run pushNewRun(Run run) {
		// The caller's run is saved unchanged and a clone becomes the working copy, so setters
		// such as setBold never alter the state that popNewRun later restores.
		this.rpStack.push(run);
		// The new clone is not attached yet; the first content added attaches it.
		this.runUsed = false;
		return (Run)run.clone();
	}
	
	/**
	 * Pops a run from the stack.
	 * @return a clone of the element at the top of the stack
	 */
	private Run popNewRun() {
		// The saved run is cloned again rather than reused because it may already sit in a
		// paragraph ahead of the nested element's runs; appending to it would render later text
		// before that nested content.
		this.runUsed = false;
		return (Run)rpStack.pop().clone();
	}
	
	/**
	 * Pushes a new paragraph onto the stack.
	 * @param paragraph the paragraph to clone and push
	 * @return a clone of the paragraph passed as <code>paragraph</code>
	 */
	private Paragraph pushNewParagraph(Paragraph paragraph) {
		// Same pattern as pushNewRun: the current paragraph is saved and an empty clone with the
		// same properties becomes the working copy.
		this.ppStack.push(paragraph);
		this.paraUsed = false;
		return (Paragraph)paragraph.clone();
	}
	
	/**
	 * Pops a paragraph from the stack.
	 * @return a clone of the element at the top of the stack
	 */
	private Paragraph popNewParagraph() {
		// The saved paragraph may already be in the root, so a fresh clone is returned and gets
		// attached after the nested element's paragraphs.
		this.paraUsed = false;
		return (Paragraph)ppStack.pop().clone();
	}
	
	/**
	 * Pushes a new list level onto the stack.
	 * @param listType the list type of the new list level
	 * @param seqType the sequence type of the new list level
	 */
	private void pushListLevel(ListType listType, String seqType) {
		
		// if we have an existing list level...
		if(currListLevel!=null) {
		
			// push the existing list level onto the stack
			this.listLevelStack.push(currListLevel);
		}
		
		// create a new list level object
		currListLevel = new ListLevel(this.listLevelStack.size(), listType, seqType);
	}
	
	/**
	 * Pops a list level from the stack.
	 */
	private void popListLevel() {
		
		// if we have another list level waiting...
		if(this.listLevelStack.size() > 0) {
			// Restores the enclosing list with its counter intact; when the outermost list closes
			// the current level becomes null, so the next list starts again at level 0.
			currListLevel = this.listLevelStack.pop();
		} else {
			currListLevel = null;
		}
	}

	/**
	 * Processes a VRS Font Size value and maps to a configured size
	 * in points (as specified in VRSLocal.properties)
	 * @param vrsFontSize
	 * @return FontSize in points
	 */
	private double MapVRSFontSizeToConfiguredFontSize(String vrsFontSize) {
		
		// Check for a null
		if (vrsFontSize == null) {
			// No size attribute means no override, signalled by 0.0.
			return 0.0;
		}
		
		// Initialise the object to receive the result
		double dblFontSizeInPts = 0.0;
		
		// Initialise the object to receive the result
		String strFontSizeInPts = "";
		
		// Attempt to get a property that matched the vrs font size 
		// passed in
		try {
			// The tenant property FONTSIZE_ plus the raw value is tried first, e.g. size "3" looks
			// up FONTSIZE_3; if the lookup throws, the empty initial value remains and the
			// built-in table below is used.
			strFontSizeInPts = FilePropertyManager.getProperty(tid, "FONTSIZE_" + vrsFontSize, "/config/VRSLocal.properties");
		} catch (VermilionFatalException e) {
		}
		
		// Check if we got a value, if not we'll try to do a conversion
		if (strFontSizeInPts.equals("")) {
			
			// Set the similar pts value here
			int iFontSize = VRMUtility.convertToInt(vrsFontSize, 0);
			// Sizes 1 to 7 map to 8, 10, 12, 14, 16, 24 and 36 points; any other value, such as
			// "9", gives 8.
			switch (iFontSize) {
			case 1: {
				dblFontSizeInPts = 8.0;
				break;
			}
			case 2: {
				dblFontSizeInPts = 10.0;
				break;
			}
			case 3: {
				dblFontSizeInPts = 12.0;
				break;
			}
			case 4: {
				dblFontSizeInPts = 14.0;
				break;
			}
			case 5: {
				dblFontSizeInPts = 16.0;
				break;
			}
			case 6: {
				dblFontSizeInPts = 24.0;
				break;
			}
			case 7: {
				dblFontSizeInPts = 36.0;
				break;
			}
			default: {
				dblFontSizeInPts = 8.0;
				break;
			}
			}
			
		} else {
			// The last two characters of a configured value are dropped before parsing, e.g.
			// "11pt" becomes 11.0; text that cannot be converted falls back to 8.0.
			dblFontSizeInPts = VRMUtility.convertToDouble(strFontSizeInPts.substring(0, strFontSizeInPts.length() - 2), 8.0);
		}
		
		return dblFontSizeInPts;
	}
	
	/**
	 * Converts a footnote to its XML representation 
	 * @param fn Footnote to convert
	 * @return String XML form of the footnote
	 */
	public String getFootnoteXML(VRSFootnote fn) {
		
		// Create buffer for the returned reference
		StringBuilder	sbuf = new StringBuilder();
		
		// Open element
		ComponentXMLUtility.openElement(sbuf, "Footnote");
		
		// Append the elements
		ComponentXMLUtility.appendCdataElement(sbuf, "FnTxt", fn.getFootnoteText());
		// Footnote children are written in a fixed order: text, symbol type, symbol, position,
		// then font face, size, style and foreground colour, the face, style and colour each
		// writing itself through its own appendXML.
		ComponentXMLUtility.appendElement(sbuf, "FnSymTyp", fn.getFootnoteSymType());
		ComponentXMLUtility.appendCdataElement(sbuf, "FnSym", fn.getFootnoteSymbol());
		ComponentXMLUtility.appendElement(sbuf, "FnPos", fn.getFootnotePos());
		ComponentXMLUtility.openElement(sbuf, "FnFntFace");
		fn.getFootnoteFontFace().appendXML(sbuf);
		ComponentXMLUtility.closeElement(sbuf, "FnFntFace");
		// The footnote font size is formatted with ComponentUtility.FONT_FORMATTER before being
		// written.
		ComponentXMLUtility.appendElement(sbuf, "FnFntSz",	ComponentUtility.FONT_FORMATTER.format(fn.getFootnoteFontSize()));
		ComponentXMLUtility.openElement(sbuf, "FnFntStyl");
		fn.getFootnoteFontStyle().appendXML(sbuf);
		ComponentXMLUtility.closeElement(sbuf, "FnFntStyl");
		ComponentXMLUtility.openElement(sbuf, "FnFntFGC");
		fn.getFootnoteFontFGColour().appendXML(sbuf);
		ComponentXMLUtility.closeElement(sbuf, "FnFntFGC");
		
		// Close element
		ComponentXMLUtility.closeElement(sbuf, "Footnote");
		
		// Return buffer
		return sbuf.toString();
	}

}

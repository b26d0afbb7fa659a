/*
 * Converts the XHTML content of a grid cell, delivered as SAX events, into a string of WordML
 * paragraphs. It first builds a small tree of paragraph, run, text, break, image and rule objects,
 * then renders that tree. Each opening tag saves the current paragraph or run on a stack and works
 * on a clone of it; the matching closing tag restores a clone of the saved one, so formatting
 * nests the way the markup does. The two used flags let clones join the tree only when content
 * arrives. Call getOutput after the parse has finished.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.SAXContentHandler;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.GridCell;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontFace;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFontStyle;
import com.tordanor.vrs3.reportdefinition.biz.data.VRSFootnote;
import com.tordanor.vrs.rg.util.WordCell;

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
 * GridCellXHTMLToWordMLContentHandler - converts the XHTML content of a WordCell
 * to WordML
 *
 */
public class GridCellXHTMLToWordMLContentHandler extends SAXContentHandler {

  private static final long serialVersionUID = 1L;

  // logging
  private static Log log = LogFactory.getLog(GridCellXHTMLToWordMLContentHandler.class);

  // data
  private WordCell cell;
  /**
   * The tenancy id, used for every configuration property lookup and when an image URL is
   * rewritten.
   */
  private int tid;

  // stacks to hold state
  private Stack<Paragraph> ppStack = new Stack<Paragraph>();
  /**
   * Saved run prototypes, one per open formatting element or block element. The top entry is the
   * formatting to restore when that element closes.
   */
  private Stack<Run> rpStack = new Stack<Run>();
  /**
   * Holds only the enclosing list levels; the innermost open list is kept in currListLevel. The
   * size of this stack is therefore the depth of the next list to be pushed.
   */
  private Stack<ListLevel> listLevelStack = new Stack<ListLevel>();

  // WordML objects
  private Root root = null;
  /**
   * The paragraph and run that new content goes into. Both are clones whose formatting is copied
   * from their stack entries and whose children start empty.
   */
  private Paragraph currPara = null;
  private Run currRun = null;
  /**
   * Null when no ul or ol element is open; li elements read their item number from it.
   */
  private ListLevel currListLevel = null;

  // flags for when paragraph and run are used
  private boolean paraUsed = false;
  /**
   * False until the current clone has been attached to its parent. Every push and pop resets the
   * flag, so a fresh clone is added to the tree once, and only when something is written into it.
   */
  private boolean runUsed = false;

  // @@@@@@@@@@ WordML ELEMENTS AS THEY APPEAR IN DOC @@@@@@@@@@

  private class ListLevel {

    /**
     * The zero-based nesting depth, which is written as w:ilvl. currentIndex counts the li
     * elements already numbered at this level.
     */
    private int level = 0;
    private int currentIndex = 0;
    private ListType listType = null;
    private String seqType = null;

    /**
     * seqType is null for bullet lists. For numbered lists it is the type attribute of the ol
     * element, or "1" when that attribute is absent.
     */
    public ListLevel(int level, ListType listType, String seqType) {
      this.level = level;
      this.listType = listType;
      this.seqType = seqType;
    }

    public int getLevel() {
      return level;
    }

    // get incremented item index
    public int getIndex() {
      // Pre-increment, so the first li of a list gets 1, the second gets 2, and so on.
      currentIndex++;
      return currentIndex;
    }

    public ListType getListType() {
      return listType;
    }

    public String getSeqType() {
      return seqType;
    }
  }

  private abstract class WordObject {

    private static final long serialVersionUID = 1L;
    /**
     * Rendering is depth-first: each subclass joins the WordML of its children, so the order of
     * addChild calls is the order of the output.
     */
    protected List<WordObject> children = new ArrayList<WordObject>();

    public final void addChild(WordObject object) {
      children.add(object);
    }

    /**
     * Returns a WordML fragment and no enclosing document. An empty string means the node
     * contributes nothing.
     */
    public abstract String getWordML();
  }

  private class Root extends WordObject {

    private static final long serialVersionUID = 1L;

    private Root() {
      super();
    }

    @Override
    public String getWordML() {
      // The output is the bare sequence of w:p elements with no wrapper, so the caller must embed
      // it in a cell.
      StringBuilder sb = new StringBuilder();
      for (WordObject child : children) {
        sb.append(child.getWordML());
      }
      return sb.toString();
    }
  }

  /**
   * Carries paragraph properties. Cloning copies every setting but gives the clone an empty child
   * list, which makes each clone a fresh paragraph with the same formatting.
   */
  private class Paragraph extends WordObject implements Cloneable {

    private static final long serialVersionUID = 1L;
    private Alignment alignment = null;
    private int leftIndent = 0;
    private double spacingBefore = 0;
    private double spacingAfter = 0;
    private String spacingFlag = null;
    private double spacingVal = 0;
    private ListType listType = null;
    private String seqType = null;
    /**
     * listLevel is the zero-based depth. listIndex is the item number, assigned when an li element
     * opens.
     */
    private int listLevel = 0;
    private int listIndex = 0;

    /**
     * Spacing, line spacing and alignment defaults come from the cell. Leading markup can change
     * alignment and left indent, but not spacing.
     */
    public Paragraph(WordCell cell) {
      super();
      GridCell gridCell = cell.getGridCell();
      spacingBefore = gridCell.getCellParagraphSpacingBefore();
      spacingAfter = gridCell.getCellParagraphSpacingAfter();
      spacingFlag = gridCell.getCellLineSpacingFlag();
      spacingVal = gridCell.getCellLineSpacingVal();
      // Enum valueOf throws IllegalArgumentException unless the upper-cased cell alignment names
      // an Alignment constant.
      alignment = Alignment.valueOf(gridCell.getCellHorizAlignment().toUpperCase());
    }

    public void setAlignment(String alignment) {
      this.alignment = Alignment.valueOf(alignment.toUpperCase());
    }

    public void setLeftIndentInTwips(int indent) {
      this.leftIndent = indent;
    }

    public void setListType(ListType listType) {
      this.listType = listType;
    }

    public void setSeqType(String seqType) {
      this.seqType = seqType;
    }

    public void setListLevel(int listLevel) {
      this.listLevel = listLevel;
    }

    public void setListIndex(int listIndex) {
      this.listIndex = listIndex;
    }

    @Override
    public String getWordML() {
      StringBuilder sb = new StringBuilder();
      StringBuilder childBuffer = new StringBuilder();
      for (WordObject child : children) {
        childBuffer.append(child.getWordML());
      }
      // Children are rendered first, so a paragraph whose runs all produce nothing is omitted
      // completely rather than emitted as an empty w:p.
      if (childBuffer.length() > 0) {
        ComponentXMLUtility.openElement(sb, "w:p");
        ComponentXMLUtility.openElement(sb, "w:pPr");
        // Paragraph properties always come in this order: keepLines, listPr when a list type is
        // set, spacing, ind when indented, then jc.
        ComponentXMLUtility.singleElement(sb, "w:keepLines");

        // list properties if they exist
        if (listType != null) {

          // list properties
          ComponentXMLUtility.openElement(sb, "w:listPr");

          // list level - zero based
          ComponentXMLUtility.beginTag(sb, "w:ilvl");
          // This is the zero-based depth from ListLevel: a top-level list writes 0 and a list
          // nested one level deeper writes 1.
          ComponentXMLUtility.addAttribute(sb, "w:val", Integer.toString(listLevel));
          ComponentXMLUtility.endTag(sb, false);

          // bulleted
          if (listType == ListType.BULLET) {

            // list pointer and type attribute
            ComponentXMLUtility.beginTag(sb, "w:ilfo");
            // Bullet paragraphs always use list pointer 1 and numbered ones use 2. The listType
            // attribute records which kind was used.
            ComponentXMLUtility.addAttribute(sb, "w:val", "1");
            ComponentXMLUtility.addAttribute(sb, "listType", listType.toString());
            ComponentXMLUtility.endTag(sb, false);

            // wordml equiv of bullet
            ComponentXMLUtility.beginTag(sb, "wx:t");
            // The wx elements give the marker text and its font as Word displays them. Bullets use
            // a Symbol glyph and a wider tab after the marker (270) than numbers do (195).
            ComponentXMLUtility.addAttribute(sb, "wx:val", "\u00B7");
            ComponentXMLUtility.addAttribute(sb, "wx:wTabBefore", "0");
            ComponentXMLUtility.addAttribute(sb, "wx:wTabAfter", "270");
            ComponentXMLUtility.endTag(sb, false);

            // bullet is in symbol font
            ComponentXMLUtility.beginTag(sb, "wx:font");
            ComponentXMLUtility.addAttribute(sb, "wx:val", "Symbol");
            ComponentXMLUtility.endTag(sb, false);
          } // end if

          // numbered
          else {

            // list pointer and type attribute
            ComponentXMLUtility.beginTag(sb, "w:ilfo");
            ComponentXMLUtility.addAttribute(sb, "w:val", "2");
            ComponentXMLUtility.addAttribute(sb, "listType", listType.toString());
            ComponentXMLUtility.addAttribute(sb, "seqType", seqType);
            ComponentXMLUtility.endTag(sb, false);

            ComponentXMLUtility.beginTag(sb, "wx:t");
            String indexVal = null;
            // seqType "a" maps item 1 to 'a' by character arithmetic. For item 3 this gives
            // (char)(97 + 2) = 'c', written as "c.".
            if (seqType.equals("a")) {
              char itemTag = (char) (97 + (listIndex - 1));
              indexVal = itemTag + ".";
            } else if (seqType.equals("i")) {
              // Any seqType other than "a" or "i" falls through to decimal, so item 4 is written
              // as "4.".
              indexVal = VRMUtility.convertToRomanNumerals(listIndex) + ".";
            } else {
              indexVal = Integer.toString(listIndex) + ".";
            }
            ComponentXMLUtility.addAttribute(sb, "wx:val", indexVal);
            ComponentXMLUtility.addAttribute(sb, "wx:wTabBefore", "0");
            ComponentXMLUtility.addAttribute(sb, "wx:wTabAfter", "195");
            ComponentXMLUtility.endTag(sb, false);
          } // end else

          ComponentXMLUtility.closeElement(sb, "w:listPr");
        } // end if

        // spacing
        ComponentXMLUtility.beginTag(sb, "w:spacing");
        // Cell spacing is in points and WordML uses twentieths of a point. For example,
        // spacingBefore 6 is written as "120.0". Zero leaves the attribute out.
        if (spacingBefore > 0) {
          ComponentXMLUtility.addAttribute(sb, "w:before", Double.toString(spacingBefore * 20));
        }
        if (spacingAfter > 0) {
          ComponentXMLUtility.addAttribute(sb, "w:after", Double.toString(spacingAfter * 20));
        }
        // An exact line height is written only when the cell's line spacing flag is "Exactly".
        // Otherwise the spacing element carries before and after values alone.
        if (spacingFlag.equals("Exactly") && spacingVal >= 0) {
          ComponentXMLUtility.addAttribute(sb, "w:line", Double.toString(spacingVal * 20));
          ComponentXMLUtility.addAttribute(sb, "w:line-rule", "exact");
        }
        ComponentXMLUtility.endTag(sb, false);

        // indenting
        if (leftIndent > 0) {
          // Only blockquote sets a positive indent (720 twips). List paragraphs reset it to 0 so
          // no w:ind is written for them.
          ComponentXMLUtility.beginTag(sb, "w:ind");
          ComponentXMLUtility.addAttribute(sb, "w:left", Integer.toString(leftIndent));
          ComponentXMLUtility.endTag(sb, false);
        }

        // justification
        ComponentXMLUtility.beginTag(sb, "w:jc");
        // JUSTIFY and JUSTIFIED both map to "both", and CENTRE and CENTER both map to "center", so
        // either spelling in the cell or the align attribute gives the same result.
        switch (alignment) {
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
          case CENTRE:
          case CENTER:
            ComponentXMLUtility.addAttribute(sb, "w:val", "center");
            break;
          default:
            ComponentXMLUtility.addAttribute(sb, "w:val", "left");
            break;
        }
        ComponentXMLUtility.endTag(sb, false);

        ComponentXMLUtility.closeElement(sb, "w:pPr");

        // The properties must come before the runs because pPr has to be the first child of w:p.
        sb.append(childBuffer);

        ComponentXMLUtility.closeElement(sb, "w:p");
      }
      return sb.toString();
    }

    @Override
    public final Object clone() {
      try {
        // Object.clone copies every field, including the reference to the child list. The next
        // line replaces that list so the clone and the original never share children.
        Paragraph newPara = (Paragraph) super.clone();
        newPara.children = new ArrayList<WordObject>();
        return newPara;
      } catch (CloneNotSupportedException e) {
        return null;
      }
    }
  }

  private class Run extends WordObject implements Cloneable {

    private static final long serialVersionUID = 1L;
    /**
     * Overrides come from font tags, and the boolean flags come from b, i, u, strike, sup and sub.
     * Every setting is copied when the run is cloned, which is how nested tags inherit outer
     * formatting.
     */
    private String overrideFontName = null;
    private String overrideFontFGColour = null;
    private double overrideFontSize = 0;
    private String overrideFontStyle = null;
    private boolean bold = false;
    private boolean italic = false;
    private boolean strike = false;
    private boolean underline = false;
    private boolean superscript = false;
    private boolean subscript = false;

    private Run() {
      super();
    }

    public void setOverrideFontName(String overrideFontName) {
      this.overrideFontName = overrideFontName;
    }

    public void setOverrideFontFGColour(String overrideFontFGColour) {
      this.overrideFontFGColour = overrideFontFGColour;
    }

    public void setOverrideFontSize(double overrideFontSize) {
      this.overrideFontSize = overrideFontSize;
    }

    public void setOverrideFontStyle(String overrideFontStyle) {
      this.overrideFontStyle = overrideFontStyle;
    }

    public void setBold(boolean bold) {
      this.bold = bold;
    }

    public void setItalic(boolean italic) {
      this.italic = italic;
    }

    public void setStrike(boolean strike) {
      this.strike = strike;
    }

    public void setUnderline(boolean underline) {
      this.underline = underline;
    }

    public void setSuperscript(boolean superscript) {
      this.superscript = superscript;
    }

    public void setSubscript(boolean subscript) {
      this.subscript = subscript;
    }

    @Override
    public String getWordML() {
      StringBuilder sb = new StringBuilder();
      StringBuilder childBuffer = new StringBuilder();
      for (WordObject child : children) {
        childBuffer.append(child.getWordML());
      }
      if (childBuffer.length() > 0) {
        ComponentXMLUtility.openElement(sb, "w:r");

        // The cell's font face and style are the baseline for every run. Markup flags are OR-ed
        // onto the cell style, so a cell-level bold cannot be turned off by the markup.
        VRSFontFace fontFace = cell.getGridCell().getCellFontFace();
        VRSFontStyle fontStyle = cell.getGridCell().getCellFontStyle();

        // font name - can be overridden using <font> tags within the HTML text
        String fontName = fontFace.getFontName();
        // A font face made only of blanks is ignored, and the cell font is used instead.
        if (overrideFontName != null && overrideFontName.trim().length() > 0) {
          fontName = overrideFontName.trim();
        }

        String fontColourString = cell.getCellFontFGColour().getColourString(false);
        if (overrideFontFGColour != null && overrideFontFGColour.trim().length() > 0) {
          // Every '#' is removed, so a color of "#FF0000" is written as "FF0000".
          fontColourString = overrideFontFGColour.trim().replaceAll("#", "");
        }

        // BigDecimal is used to double the point size into WordML half-points. A size of 10.5
        // becomes "21.0", and an override of 0 keeps the cell size.
        BigDecimal bdFontSize = new BigDecimal(cell.getGridCell().getCellFontSize());
        if (overrideFontSize > 0) {
          bdFontSize = new BigDecimal(overrideFontSize);
        }
        String fontSizeString = Double.toString(bdFontSize.multiply(new BigDecimal("2")).doubleValue());

        // start run properties
        ComponentXMLUtility.openElement(sb, "w:rPr");

        // font info
        ComponentXMLUtility.beginTag(sb, "w:rFonts");
        ComponentXMLUtility.addAttribute(sb, "w:ascii", fontName);
        ComponentXMLUtility.addAttribute(sb, "w:h-ansi", fontName);
        ComponentXMLUtility.endTag(sb, false);
        ComponentXMLUtility.beginTag(sb, "wx:font");
        ComponentXMLUtility.addAttribute(sb, "wx:val", fontName);
        ComponentXMLUtility.endTag(sb, false);

        // add bold
        if (bold || fontStyle.getBold()) {
          // Each flag writes an empty toggle element. Shadow comes only from the cell style,
          // because no tag sets it.
          ComponentXMLUtility.singleElement(sb, "w:b");
        }

        // add italic
        if (italic || fontStyle.getItalic()) {
          ComponentXMLUtility.singleElement(sb, "w:i");
        }

        // strikethrough
        if (strike || fontStyle.getStruckThrough()) {
          ComponentXMLUtility.singleElement(sb, "w:strike");
        }

        // shadow
        if (fontStyle.getShadowed()) {
          ComponentXMLUtility.singleElement(sb, "w:shadow");
        }

        // color info
        ComponentXMLUtility.beginTag(sb, "w:color");
        ComponentXMLUtility.addAttribute(sb, "w:val", fontColourString);
        ComponentXMLUtility.endTag(sb, false);

        // font size info
        ComponentXMLUtility.beginTag(sb, "w:sz");
        ComponentXMLUtility.addAttribute(sb, "w:val", fontSizeString);
        ComponentXMLUtility.endTag(sb, false);

        // override style - only background-color is supported
        // first element is style type and second is actual style
        if (overrideFontStyle != null && overrideFontStyle.trim().length() > 0) {
          // Only a single declaration is understood. "background-color: #ffcc00" splits into two
          // parts and becomes fill "FFCC00", but "color:red;background-color:#fff" splits into
          // three parts and is ignored.
          String[] style = overrideFontStyle.split(":");
          if (style.length == 2 && style[0].toLowerCase().trim().equals("background-color")) {
            String rgbColour = style[1].trim().toUpperCase();
            // Only one leading '#' is stripped here, unlike the foreground colour, where every '#'
            // is removed.
            if (rgbColour.startsWith("#")) {
              rgbColour = rgbColour.substring(1);
            }
            ComponentXMLUtility.beginTag(sb, "w:shd");
            ComponentXMLUtility.addAttribute(sb, "w:val", "clear");
            ComponentXMLUtility.addAttribute(sb, "w:color", "auto");
            ComponentXMLUtility.addAttribute(sb, "w:fill", rgbColour);
            ComponentXMLUtility.endTag(sb, false);
          }
        }

        // add underline
        if (underline || fontStyle.getUnderlined()) {
          ComponentXMLUtility.beginTag(sb, "w:u");
          ComponentXMLUtility.addAttribute(sb, "w:val", "single");
          ComponentXMLUtility.endTag(sb, false);
        }

        // superscript/subscript
        if (superscript || fontStyle.getSuperScript()) {
          // Superscript is checked first, so a run that is both superscript and subscript is
          // written as superscript.
          ComponentXMLUtility.beginTag(sb, "w:vertAlign");
          ComponentXMLUtility.addAttribute(sb, "w:val", "superscript");
          ComponentXMLUtility.endTag(sb, false);
        } else if (subscript || fontStyle.getSubScript()) {
          ComponentXMLUtility.beginTag(sb, "w:vertAlign");
          ComponentXMLUtility.addAttribute(sb, "w:val", "subscript");
          ComponentXMLUtility.endTag(sb, false);
        }

        // close run properties
        ComponentXMLUtility.closeElement(sb, "w:rPr");

        // Run properties are closed before the content, because rPr has to be the first child of
        // w:r.
        sb.append(childBuffer);

        ComponentXMLUtility.closeElement(sb, "w:r");
      }
      return sb.toString();
    }

    @Override
    public final Object clone() {
      try {
        Run newRun = (Run) super.clone();
        newRun.children = new ArrayList<WordObject>();
        return newRun;
      } catch (CloneNotSupportedException e) {
        return null;
      }
    }
  }

  /**
   * Holds the raw img attributes and turns them into a VML picture when rendered. It always
   * renders output, so an image run is never dropped by the emptiness checks in Run and Paragraph.
   */
  private class Image extends WordObject {

    private static final long serialVersionUID = 1L;
    private String alt;
    private String style;
    private String height;
    private String width;
    private String src;
    private String title;

    private Image() {
      super();
    }

    public void setAlt(String alt) {
      this.alt = alt;
    }

    public void setStyle(String style) {
      this.style = style;
    }

    public void setHeight(String height) {
      this.height = height;
    }

    public void setWidth(String width) {
      this.width = width;
    }

    public void setSrc(String src) {
      this.src = src;
    }

    public void setTitle(String title) {
      this.title = title;
    }

    @Override
    public String getWordML() {
      StringBuilder sb = new StringBuilder();
      String sUrl = src.trim();

      // resolve relative image URLs against the configured image path
      String sImagePath = null;
      // The prefix "../images/" is ten characters long. For example, "../images/logo.gif" becomes
      // the IMAGES_HTTP_PATH property value followed by "logo.gif", and the tenancy is then added
      // to that URL.
      if (sUrl.startsWith("../images/")) {
        try {
          sImagePath = FilePropertyManager.getProperty(tid, "IMAGES_HTTP_PATH", "/config/VRSLocal.properties");
        } catch (Exception e) {
          // If the property lookup fails, this literal text is used as the prefix, so the URL is
          // still built rather than the render failing.
          sImagePath = "PROPERTY_NOT_FOUND";
        }
        String sTmpPartB = sUrl.substring(10);
        sUrl = sImagePath + sTmpPartB;
        sUrl = VRMUtility.addTenancyToURL(sUrl, tid);
      }

      // The binData element is left empty and only names the image. The picture is linked through
      // o:href rather than embedded.
      ComponentXMLUtility.openElement(sb, "w:pict");

      ComponentXMLUtility.beginTag(sb, "w:binData");
      String imageId = "wordml://" + System.currentTimeMillis() + "/" + src.substring(src.lastIndexOf('/') + 1);
      ComponentXMLUtility.addAttribute(sb, "w:name", imageId);
      ComponentXMLUtility.endTag(sb, true);
      ComponentXMLUtility.closeElement(sb, "w:binData");

      ComponentXMLUtility.beginTag(sb, "v:shape");
      // A blank alt leaves the attribute out. Otherwise the text is URL-encoded as UTF-8 so that
      // markup inside it stays a valid attribute value.
      if (alt != null && alt.trim().length() > 0) {
        try {
          // check if it is a footnote
          if (alt.trim().startsWith("<FnTxt>")) {
            // Alt text that starts with "<FnTxt>" is parsed as a footnote and replaced by the
            // Footnote XML from getFootnoteXML. The alt field itself is overwritten with that XML.
            VRSFootnote fn = new VRSFootnote(alt.trim());
            alt = getFootnoteXML(fn);
          }
          ComponentXMLUtility.addAttribute(sb, "alt", URLEncoder.encode(alt, "UTF8"));
        } catch (UnsupportedEncodingException uee) {
          log.error("Error encding image text: " + uee.getMessage(), uee);
          ComponentXMLUtility.addAttribute(sb, "alt", "");
        }
      }

      // inline CSS style takes preference; otherwise build a style from height and width
      // when both are present
      if (style != null && style.trim().length() > 0) {
        ComponentXMLUtility.addAttribute(sb, "style", style);
      } else if (height != null && height.trim().length() > 0 && width != null && width.trim().length() > 0) {
        // Used only when no style attribute is given and both height and width are present.
        // addDefaultMeasurementUnit is applied to each, and preferrelative "f" is written along
        // with the size.
        style = "width:" + VRMUtility.addDefaultMeasurementUnit(width) + ";height:" + VRMUtility.addDefaultMeasurementUnit(height);
        ComponentXMLUtility.addAttribute(sb, "style", style);
        ComponentXMLUtility.addAttribute(sb, "o:preferrelative", "f");
      }
      ComponentXMLUtility.endTag(sb, true);

      // The src attribute points back to the binData name, and o:href carries the resolved URL.
      ComponentXMLUtility.beginTag(sb, "v:imagedata");
      ComponentXMLUtility.addAttribute(sb, "src", imageId);
      ComponentXMLUtility.addAttribute(sb, "o:href", sUrl);
      ComponentXMLUtility.addAttribute(sb, "o:title", title);
      ComponentXMLUtility.endTag(sb, false);

      ComponentXMLUtility.beginTag(sb, "o:lock");
      ComponentXMLUtility.addAttribute(sb, "v:ext", "edit");
      ComponentXMLUtility.addAttribute(sb, "aspectratio", "f");
      ComponentXMLUtility.endTag(sb, false);

      ComponentXMLUtility.closeElement(sb, "v:shape");

      ComponentXMLUtility.closeElement(sb, "w:pict");

      return sb.toString();
    }
  }

  /**
   * Holds one line of text. Multi-line text is split before Text objects are created, so textVal
   * never contains a line break from the source.
   */
  private class Text extends WordObject {

    private static final long serialVersionUID = 1L;
    private String textVal;

    public Text(String textVal) {
      super();
      this.textVal = textVal;
    }

    @Override
    public String getWordML() {
      StringBuilder sb = new StringBuilder();
      // An empty line renders nothing, so a run holding only empty Text objects is omitted from
      // the output.
      int iLen = textVal.length();
      if (iLen > 0) {
        ComponentXMLUtility.beginTag(sb, "w:t");
        // Preserving space keeps the leading and trailing blanks that sit between inline tags,
        // such as the space after a closing b tag.
        ComponentXMLUtility.addAttribute(sb, "xml:space", "preserve");
        ComponentXMLUtility.endTag(sb, true);
        // Writing the text as CDATA means characters such as '<' and '&' in the cell text are not
        // escaped one by one.
        ComponentXMLUtility.appendCdataVal(sb, textVal);
        ComponentXMLUtility.closeElement(sb, "w:t");
      }
      return sb.toString();
    }
  }

  /**
   * A line break stays inside the current run and paragraph, unlike a newline in the text, which
   * starts a new paragraph.
   */
  private class Break extends WordObject {

    private static final long serialVersionUID = 1L;

    private Break() {
      super();
    }

    @Override
    public String getWordML() {
      StringBuilder sb = new StringBuilder();
      ComponentXMLUtility.singleElement(sb, "w:br");
      return sb.toString();
    }
  }

  /**
   * Draws a horizontal rule as a thin grey VML rectangle, with no outline, centred across the full
   * width.
   */
  private class Hr extends WordObject {

    private static final long serialVersionUID = 1L;

    private Hr() {
      super();
    }

    @Override
    public String getWordML() {
      StringBuilder sb = new StringBuilder();

      ComponentXMLUtility.openElement(sb, "w:pict");

      // A width of 0 together with the o:hr flags tells Word to size the rule to the page width.
      ComponentXMLUtility.beginTag(sb, "v:rect");
      ComponentXMLUtility.addAttribute(sb, "style", "width:0;height:1.5pt");
      ComponentXMLUtility.addAttribute(sb, "o:hralign", "center");
      ComponentXMLUtility.addAttribute(sb, "o:hrstd", "t");
      ComponentXMLUtility.addAttribute(sb, "o:hr", "t");
      ComponentXMLUtility.addAttribute(sb, "fillcolor", "gray");
      ComponentXMLUtility.addAttribute(sb, "stroked", "f");
      ComponentXMLUtility.endTag(sb, false);

      ComponentXMLUtility.closeElement(sb, "w:pict");

      return sb.toString();
    }
  }

  /**
   * Construct a GridCellXHTMLToWordMLContentHandler object.
   *
   * @param tid the tenancy id
   * @param parser the XMLReader reading the XML document
   * @param cell the cell whose content is converted
   */
  public GridCellXHTMLToWordMLContentHandler(int tid, XMLReader parser, WordCell cell) {
    // parser is a field of SAXContentHandler. tid and cell must be set before any Paragraph is
    // built, because the Paragraph constructor reads the cell.
    super();
    this.parser = parser;
    this.cell = cell;
    this.tid = tid;

    // initialize state
    root = new Root();
    // Seeds the stacks. The originals are pushed as base entries, and currPara and currRun become
    // empty clones carrying the cell defaults. The base paragraph keeps its run child but is never
    // added to root.
    currPara = new Paragraph(cell);
    currRun = new Run();
    currPara.addChild(currRun);
    // Pushing leaves both used flags false, so these clones join the tree only when the first text
    // or inline object arrives.
    currPara = pushNewParagraph(currPara);
    currRun = pushNewRun(currRun);
  }

  /**
   * Return the converted content
   *
   * @return corresponding WordML elements
   */
  public String getOutput() {
    // Rendering walks the whole tree each time, so calling this again produces output again. It
    // reflects only the events received so far.
    return root.getWordML();
  }

  // @@@@@@@@@@ XML PROCESSING @@@@@@@@@@
  /**
   * Receive notification of the beginning of an element
   *
   * @param namespaceURI the namespace
   * @param localName the local name of the element
   * @param name the qualified name
   * @param attr the attributes for the element
   */
  @Override
  public void startElement(String namespaceURI, String localName, String name, Attributes attr)
    throws SAXException {

    // append to current text object      
    appendTextToCurrentRun();

    // paragraph element
    if (localName.equals("p")) {

      // new pointers
      currPara = pushNewParagraph(currPara);
      // Every handled opening tag first flushes buffered text into the current run. That keeps
      // text written before the tag in the formatting that applied before it.
      currRun = pushNewRun(currRun);

      // look for alignment attribute
      String alignment = attr.getValue("align");
      // A p element without align keeps the alignment inherited from the enclosing paragraph, and
      // at the top level that is the cell alignment.
      if (alignment != null) {
        currPara.setAlignment(alignment);
      }
    } // image
    else if (localName.equals("img")) {

      // get parts of image
      String src = attr.getValue("src");
      String title = attr.getValue("title");
      String style = attr.getValue("style");
      String height = attr.getValue("height");
      String width = attr.getValue("width");
      // Alt text may carry an encoded footnote; Image.getWordML detects it by a leading "<FnTxt>"
      // marker.
      String alt = attr.getValue("alt"); // this is where fn info will be held

      // add current objects to tree
      if (!paraUsed) {
        // The image must come after any text already in the paragraph, so the current paragraph
        // and run are attached first.
        root.addChild(currPara);
        paraUsed = true;
      }
      if (!runUsed) {
        currPara.addChild(currRun);
        runUsed = true;
      }

      // set new "broken" run
      currRun = pushNewRun(currRun);
      // The image gets its own run, a clone that carries the current formatting. Popping right
      // away gives back a new clone with runUsed false, so text after the image goes into a
      // separate run placed after it.
      currPara.addChild(currRun);

      // create and populate image object
      Image image = new Image();
      image.setAlt(alt);
      image.setSrc(src);
      image.setTitle(title);
      image.setStyle(style);
      image.setHeight(height);
      image.setWidth(width);
      currRun.addChild(image);
      currRun = popNewRun();
    } // block quote
    else if (localName.equals("blockquote")) {

      // indent
      currPara = pushNewParagraph(currPara);
      currRun = pushNewRun(currRun);
      // Both a paragraph and a run are pushed, so the closing blockquote pops both. Nested
      // blockquotes still indent 720 twips each, because the indent is set rather than added.
      currPara.setLeftIndentInTwips(720);
    } // line break
    else if (localName.equals("br")) {

      // add current run and paragraph to tree
      if (!paraUsed) {
        // The break is added to the current run, which may already hold text, so the line break
        // appears inline in the same paragraph.
        root.addChild(currPara);
        paraUsed = true;
      }
      if (!runUsed) {
        currPara.addChild(currRun);
        runUsed = true;
      }

      // add line break
      currRun.addChild(new Break());
    } // bulleted list
    else if (localName.equals("ul")) {

      // new section for list
      pushListLevel(ListType.BULLET, null);

      // new para
      currPara = pushNewParagraph(currPara);
      // Only a paragraph is pushed here, with no run. This matches the end handler for ul and ol,
      // which pops a list level and a paragraph but no run. The list settings reach each li
      // through cloning.
      currPara.setListType(currListLevel.getListType());
      currPara.setSeqType(null);
      currPara.setListLevel(currListLevel.getLevel());
      currPara.setLeftIndentInTwips(0);
    } // numbered list
    else if (localName.equals("ol")) {

      // type should be one of a,i,1
      String seqType = attr.getValue("type");
      // A missing type attribute means decimal numbering.
      if (seqType == null) {
        seqType = "1";
      }

      // new section for list
      pushListLevel(ListType.NUMBERED, seqType);

      // new para
      currPara = pushNewParagraph(currPara);
      currPara.setListType(currListLevel.getListType());
      currPara.setSeqType(currListLevel.getSeqType());
      currPara.setListLevel(currListLevel.getLevel());
      currPara.setLeftIndentInTwips(0);
    } // list item (assumes already pushed to list level)
    else if (localName.equals("li")) {

      // add new para/run combo for list item
      currPara = pushNewParagraph(currPara);
      // The li paragraph is cloned from the list paragraph, so it inherits the list type and
      // level. Only the item number is set here, and it stays 0 for an li outside any list.
      if (currListLevel != null) {
        currPara.setListIndex(currListLevel.getIndex());
      }
      currRun = pushNewRun(currRun);
    } // horizontal rule
    else if (localName.equals("hr")) {

      // new paragraph for HR
      currPara = pushNewParagraph(currPara);
      currRun = pushNewRun(currRun);
      // A rule is attached at once instead of lazily, because it holds no text and would otherwise
      // never be added. The closing hr pops the run and the paragraph again.
      root.addChild(currPara);
      paraUsed = true;
      currPara.addChild(currRun);
      runUsed = true;
      currRun.addChild(new Hr());
    } // bold
    else if (localName.equals("strong") || localName.equals("b")) {

      // add a new run and set bold mode
      currRun = pushNewRun(currRun);
      // Each formatting tag pushes a run clone and sets one flag. The clone keeps flags from outer
      // tags, so b inside i gives a run that is both bold and italic. The closing tag pops back.
      currRun.setBold(true);
    } // italic
    else if (localName.equals("em") || localName.equals("i")) {
      currRun = pushNewRun(currRun);
      currRun.setItalic(true);
    } // underline
    else if (localName.equals("u")) {
      currRun = pushNewRun(currRun);
      currRun.setUnderline(true);
    } // strikethrough
    else if (localName.equals("strike")) {
      currRun = pushNewRun(currRun);
      currRun.setStrike(true);
    } // superscript
    else if (localName.equals("sup")) {
      currRun = pushNewRun(currRun);
      currRun.setSuperscript(true);
    } // subscript
    else if (localName.equals("sub")) {
      currRun = pushNewRun(currRun);
      currRun.setSubscript(true);
    } // font tag (for font overrides)
    else if (localName.equals("font")) {
      currRun = pushNewRun(currRun);

      // get overrides
      String overrideFontName = attr.getValue("face");
      // A null size maps to 0, which leaves the run's size unchanged. Attributes that are absent
      // never overwrite an override inherited from an outer font tag.
      Double overrideFontSize = MapVRSFontSizeToConfiguredFontSize(attr.getValue("size"));

      String overrideFontFGColour = attr.getValue("color");
      String overrideFontStyle = attr.getValue("style");

      // populate current run
      if (overrideFontName != null) {
        currRun.setOverrideFontName(overrideFontName);
      }
      // Only a positive mapped size is stored, because Run treats 0 as "use the cell size".
      if (overrideFontSize > 0) {
        currRun.setOverrideFontSize(overrideFontSize);
      }
      if (overrideFontFGColour != null) {
        currRun.setOverrideFontFGColour(overrideFontFGColour);
      }
      if (overrideFontStyle != null) {
        currRun.setOverrideFontStyle(overrideFontStyle);
      }
    }
  } // end startElement()

  /**
   * Receive notification of the end of an element
   *
   * @param namespaceURI the namespace
   * @param localName the local name of the element
   * @param name the qualified name
   */
  @Override
  public void endElement(String namespaceURI, String localName, String name)
    throws SAXException {

    // character formatting and font overrides
    if (localName.equals("strong") || localName.equals("b")
      || localName.equals("em") || localName.equals("i")
      || localName.equals("u") || localName.equals("strike")
      || localName.equals("sup") || localName.equals("sub")
      || localName.equals("font")) {

      // append text to current run
      appendTextToCurrentRun();
      // Flushing before popping keeps the text inside the element in that element's run. The
      // popped clone then holds the formatting that applied before the element opened.
      currRun = popNewRun();
    } // list
    else if (localName.equals("ul") || localName.equals("ol")) {

      // append text to current run
      appendTextToCurrentRun();

      // pop last list
      popListLevel();

      // pop paragraph
      currPara = popNewParagraph();
    } // hr, li, blockquote, p
    else if (localName.equals("hr") || localName.equals("li")
      || localName.equals("blockquote") || localName.equals("p")) {

      // append text to current run
      appendTextToCurrentRun();
      // These elements each pushed one paragraph and one run when they opened, so both stacks are
      // unwound by one.
      currRun = popNewRun();
      currPara = popNewParagraph();
    } // body - end of document
    else if (localName.equals("body")) {

      // append text to current run
      appendTextToCurrentRun();
    }
  } // end endElement()

  /**
   * Append text collected so far to current text object
   */
  private void appendTextToCurrentRun() {

    // add paragraph/run to Root
    if (!paraUsed) {
      // Attaches the clones even when no text is waiting. Empty runs and paragraphs are dropped
      // later by the renderer, so attaching early does no harm.
      root.addChild(currPara);
      paraUsed = true;
    }
    if (!runUsed) {
      currPara.addChild(currRun);
      runUsed = true;
    }

    // get text
    String text = getText();

    // break current run up into each line
    if (text.length() > 0) {
      // Each line of the text becomes its own paragraph. For example, "a\nb" gives paragraph 1
      // with "a" and paragraph 2 with "b". readLine drops the line terminators, so a trailing
      // newline adds no empty paragraph.
      try {
        BufferedReader reader = new BufferedReader(new StringReader(text));
        String inLine = null;
        boolean firstLine = true;
        while ((inLine = reader.readLine()) != null) {

          // on later lines reset by clone and add to Root
          if (!firstLine) {
            // New lines after the first get clones with the same formatting, attached straight
            // away. The used flags stay true, so later text keeps going into the last clone.
            currPara = (Paragraph) currPara.clone();
            root.addChild(currPara);
            currRun = (Run) currRun.clone();
            currPara.addChild(currRun);
          }
          // Text is added with its spaces and blank lines as they stand, including empty lines,
          // which render nothing.
          currRun.addChild(new Text(inLine));
          firstLine = false;
        } // end while
      } catch (IOException e) {
        // this should never happen
      } // end catch
    } // end if
  } // end appendTextToCurrentRun()

  /**
   * Return the collected text for output
   *
   * @return the collected text to output
   */
  private String getText() {
    String text = contents.toString();
    // The buffer is reset after it is read so the same characters are not added twice at the next
    // flush.
    contents.reset();
    return text;
  }

  // @@@@@@@@@@ STATE HANDLING @@@@@@@@@@
  /**
   * Push pointer to new Run onto stack for state handling
   *
   * @param run current position in hierarchy
   * @return new position in hierarchy
   */
  private Run pushNewRun(Run run) {
    // The saved run keeps the formatting that applied before the tag. The returned clone is the
    // working run, and it is not yet attached.
    rpStack.push(run);
    runUsed = false;
    return (Run) run.clone();
  }

  /**
   * Pop pointer to new Run from stack for state handling
   *
   * @return run current position in hierarchy
   */
  private Run popNewRun() {
    runUsed = false;
    // Returns a new clone rather than the saved run itself. The saved run may already be in the
    // tree, so text after a closing tag starts a new run placed after the inner content.
    return (Run) rpStack.pop().clone();
  }

  /**
   * Push pointer to new Paragraph onto stack for state handling
   *
   * @param paragraph current position in hierarchy
   * @return new position in hierarchy
   */
  private Paragraph pushNewParagraph(Paragraph paragraph) {
    ppStack.push(paragraph);
    paraUsed = false;
    // Works like pushNewRun. Each p, li, blockquote and hr opens a new paragraph, which joins the
    // tree only when content arrives.
    return (Paragraph) paragraph.clone();
  }

  /**
   * Pop pointer to new Paragraph from stack for state handling
   *
   * @return paragraph current position in hierarchy
   */
  private Paragraph popNewParagraph() {
    paraUsed = false;
    return (Paragraph) ppStack.pop().clone();
  }

  /**
   * Push ListLevel to stack for state handling
   *
   * @param listType bulleted/numbered
   * @param seqType sequence type if numbered
   */
  private void pushListLevel(ListType listType, String seqType) {

    // maintain level for HTML indenting
    if (currListLevel != null) {
      // The outer level is saved before the new one is created, so for a ul nested in an ol the
      // inner level is 1 and the outer ol keeps its item count.
      listLevelStack.push(currListLevel);
    }
    // The stack size is the depth. The first list gets level 0, one nested list gets 1, and so on.
    currListLevel = new ListLevel(listLevelStack.size(), listType, seqType);
  }

  /**
   * Pop ListLevel from stack for state handling
   */
  private void popListLevel() {

    // pop last level or set to null
    if (listLevelStack.size() > 0) {
      // When the stack is empty, the list that closed was the outermost one, so no list is open
      // any more.
      currListLevel = listLevelStack.pop();
    } else {
      currListLevel = null;
    }
  }

  // @@@@@@@@@@ SUPPORT METHODS @@@@@@@@@@
  /**
   * Map VRS font size string (1-7) to configured font size
   *
   * @return font size in points
   */
  private double MapVRSFontSizeToConfiguredFontSize(String vrsFontSize) {
    double dblFontSizeInPts = 0;
    // A null size returns 0, which the caller treats as "no size override".
    if (vrsFontSize == null) {
      return 0;
    }

    String strFontSizeInPts = "";
    try {
      // The key is "FONTSIZE_" followed by the attribute value. For size="3" the property
      // FONTSIZE_3 is looked up, and if it cannot be read, the fixed table below is used.
      strFontSizeInPts = FilePropertyManager.getProperty(tid, "FONTSIZE_"
        + vrsFontSize, "/config/VRSLocal.properties");
    } catch (VermilionFatalException e) {
      // use default fonts if the mapping is not found
      log.warn("Cannot find font mapping settings in VRMConfiguration. Using default font mapping for HTML text inside a grid for vrsFontSize " + vrsFontSize, e);
    }

    // If there is no configured font size mapping, then default to original VRS HTML formatting sizes
    if (strFontSizeInPts.equals("")) {

      // Without a configured value, sizes 1 to 7 map to 8, 10, 12, 14, 16, 24 and 36 points. Any
      // other value, including text that is not a number (which converts to 0), gives 8.
      int iFontSize = VRMUtility.convertToInt(vrsFontSize, 0);
      switch (iFontSize) {
        case 1:
          dblFontSizeInPts = 8;
          break;
        case 2:
          dblFontSizeInPts = 10;
          break;
        case 3:
          dblFontSizeInPts = 12;
          break;
        case 4:
          dblFontSizeInPts = 14;
          break;
        case 5:
          dblFontSizeInPts = 16;
          break;
        case 6:
          dblFontSizeInPts = 24;
          break;
        case 7:
          dblFontSizeInPts = 36;
          break;
        default:
          dblFontSizeInPts = 8;
          break;
      }

      // Otherwise use the configured size, dropping its two-character unit suffix
    } else {
      // A configured value is expected to end in a two-character unit: "11pt" gives 11.0. If the
      // number cannot be parsed, the size falls back to 8.
      dblFontSizeInPts = VRMUtility.convertToDouble(strFontSizeInPts.substring(0, strFontSizeInPts.length() - 2), 8);
    }
    return dblFontSizeInPts;

  } // end MapVRSFontSizeToConfiguredFontSize ()

  /**
   * Get footnote XML text
   */
  public String getFootnoteXML(VRSFootnote fn) {

    // Writes the footnote as a Footnote element with children in a fixed order: text, symbol type,
    // symbol, position, font face, size, style and colour. Text and symbol are written as CDATA.
    StringBuilder sbuf = new StringBuilder();
    ComponentXMLUtility.openElement(sbuf, "Footnote");
    ComponentXMLUtility.appendCdataElement(sbuf, "FnTxt", fn.getFootnoteText());
    ComponentXMLUtility.appendElement(sbuf, "FnSymTyp", fn.getFootnoteSymType());
    ComponentXMLUtility.appendCdataElement(sbuf, "FnSym", fn.getFootnoteSymbol());
    ComponentXMLUtility.appendElement(sbuf, "FnPos", fn.getFootnotePos());
    ComponentXMLUtility.openElement(sbuf, "FnFntFace");
    fn.getFootnoteFontFace().appendXML(sbuf);
    ComponentXMLUtility.closeElement(sbuf, "FnFntFace");
    // The footnote font size is formatted with FONT_FORMATTER before it is written.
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
}

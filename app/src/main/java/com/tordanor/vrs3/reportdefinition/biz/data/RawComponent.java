/*
 * Holds the three parts of a raw report component (preceding heading, raw content and caption) and
 * applies each operation to the parts in turn. getXML writes the heading and caption through one
 * shared GridComponentXMLUtility into separate buffers. It then assembles a Style element with
 * colour, font and border tables ahead of the three parts. Unit conversion, UL style flags, change
 * detection, deep cloning and difference collection all delegate to the parts, and apart from
 * deepClone they require all three parts to be set.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.VRSStringBuilder;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A RAW component made up of a preceding heading, raw content and a caption
 */

public class RawComponent implements Serializable {
  private static final long serialVersionUID = 1255674598L;
  /**
   * Used only by deepClone to report a failed copy.
   */
  private static Log log = LogFactory.getLog(RawComponent.class);
  
  private GridPrecedingHeading precedingHeading;
  private RawContent content;
  private GridCaption  caption;
  
  /**
   * Passed as the component type to each part's getDifferences.
   */
  public static final String TYPE = "raw.screen.title";
  /**
   *  Constructor
   */
  public RawComponent() {
  }
  
  /**
   * returns the preceding heading
   */  
  public  GridPrecedingHeading getPrecedingHeading(){
    return precedingHeading;
  }
  
  /**
   * returns the raw content definition.
   */  
  public  RawContent getContent(){
    return content;
  }
  
  /**
   * returns the caption 
   */  
  public  GridCaption getCaption(){
    return caption;
  }

  /**
   * Setter for preceding heading
   */
  public void setPrecedingHeading(GridPrecedingHeading prHd) {
    precedingHeading = prHd;
  }
  
  /**
   * Setter for content
   */
  public void setContent(RawContent content) {
    this.content = content;
  }

  /**
   * Setter for caption
   */
  public void setCaption(GridCaption capt) {
    caption = capt;
  }
  
  /**
   * Append the VRM XML representation of this class. 
   */
  public VRSStringBuilder getXML() {
    return getXML(false);
  }

  /**
   * Append the VRM XML representation of this class, under an OriginalStyle element when
   * originalStyle is set and a Style element otherwise.
   */
  public VRSStringBuilder getXML(boolean originalStyle) {
    // This counter is reset before each table so that every border, colour, font face and font
    // style is numbered from 1 within its own table.
    int i = 0;
    GridComponentXMLUtility gridComponentXMLUtility = new GridComponentXMLUtility();
    
    VRSStringBuilder precedingHeadingStringBuilder = new VRSStringBuilder();
    // One utility instance is used throughout, so the buffer it writes to is switched before each
    // part. The border, colour and font lists are read from it only after the heading and caption
    // have been written, so anything those calls add to the lists is included.
    gridComponentXMLUtility.setXmlAppender(precedingHeadingStringBuilder);
    precedingHeading.setGridComponentXMLUtility(gridComponentXMLUtility);
    precedingHeading.appendXML();
    
    VRSStringBuilder captionStringBuilder = new VRSStringBuilder();
    gridComponentXMLUtility.setXmlAppender(captionStringBuilder);
    caption.setGridComponentXMLUtility(gridComponentXMLUtility);
    caption.appendXML();
    
    VRSStringBuilder bordersStringBuilder = new VRSStringBuilder();
    gridComponentXMLUtility.setXmlAppender(bordersStringBuilder);
    gridComponentXMLUtility.openElement("Borders");
    i = 0;
    List<VRSBorderDefinition>  borderList = gridComponentXMLUtility.getBorderList(); 
    for (VRSBorderDefinition vrsBorderDefinition : borderList) {
      i++;
      vrsBorderDefinition.appendXML(gridComponentXMLUtility, i);
    }
    gridComponentXMLUtility.closeElement("Borders");
    
    // start a fresh builder for the final Style output
    gridComponentXMLUtility.setXmlAppender(new VRSStringBuilder());
    // A new buffer receives the final document, and the earlier buffers are appended into it
    // below.
    gridComponentXMLUtility.openElement(originalStyle ? "OriginalStyle" : "Style");
    
    gridComponentXMLUtility.openElement("Colours");
    i = 0;
    List<VRSColour> colourList = gridComponentXMLUtility.getColourList();
    for (VRSColour vrsColour : colourList) {
      i++;
      gridComponentXMLUtility.append(vrsColour.getXMLAppender(i));
    }
    gridComponentXMLUtility.closeElement("Colours");

    gridComponentXMLUtility.openElement("FntFaces");
    i = 0;
    List<VRSFontFace> fontFaceList = gridComponentXMLUtility.getFontFaceList();
    for (VRSFontFace vrsFontFace : fontFaceList) {
      i++;
      gridComponentXMLUtility.append(vrsFontFace.getXMLAppender(i));
    }
    gridComponentXMLUtility.closeElement("FntFaces");
    
    gridComponentXMLUtility.openElement("FntStyls");
    i = 0;
    List<VRSFontStyle> fontStyleList = gridComponentXMLUtility.getFontStyleList();
    for (VRSFontStyle vrsFontStyle : fontStyleList) {
      i++;
      gridComponentXMLUtility.append(vrsFontStyle.getXMLAppender(i));
    }
    gridComponentXMLUtility.closeElement("FntStyls");
    
    // note - border definitions are plugged in after colours and fonts
    gridComponentXMLUtility.append(bordersStringBuilder);
    // The final order inside Style is Colours, FntFaces, FntStyls, Borders, preceding heading,
    // content, caption.
    gridComponentXMLUtility.append(precedingHeadingStringBuilder);
    // The content XML comes from the content's own getXML, not through the shared utility.
    gridComponentXMLUtility.append(content.getXML());
    gridComponentXMLUtility.append(captionStringBuilder);
    gridComponentXMLUtility.closeElement(originalStyle ? "OriginalStyle" : "Style");
    return gridComponentXMLUtility.getXmlAppender();
  }

  /**
   * Change the measurement unit from one to another
   */
  public void changeMeasurementUnit(String newMeasurementUnit) {
    // The unit is stored on the content part and applies to the whole component.
    String oldMeasurementUnit = content.getRawUnitOfMeasure();
    // The comparison ignores case, and newMeasurementUnit must be non-null. A case-only difference
    // skips conversion but still stores the new spelling below. Otherwise each part converts its
    // values from the old unit to the new one.
    if (!newMeasurementUnit.equalsIgnoreCase(oldMeasurementUnit)) {
      precedingHeading.changeMeasurementUnit(oldMeasurementUnit, newMeasurementUnit);
      content.changeMeasurementUnit(oldMeasurementUnit, newMeasurementUnit);
      caption.changeMeasurementUnit(oldMeasurementUnit, newMeasurementUnit);
    }
    content.setRawUnitOfMeasure(newMeasurementUnit);
  }
  
  public void setUseULStyleFlags(boolean val) {
    precedingHeading.setUseULStyleFlags(val);
    content.setUseULStyleFlags(val);
    caption.setUseULStyleFlags(val);
  }
  
  public boolean changesFromULValueExist() {
    boolean changesExist = false;
    // The parts are checked in order, and the first one reporting a change ends the check.
    if (precedingHeading.changesFromULValueExist(0)) {
      changesExist = true;
    }
    else if (content.changesFromULValueExist(0)) {
      changesExist = true;
    }
    else if (caption.changesFromULValueExist(0)) {
      changesExist = true;
    }
    return changesExist;
  }

  public RawComponent deepClone() {
    RawComponent raw = new RawComponent();

    // Null parts stay null in the copy. Any exception from a part's deepClone is logged and null
    // is returned, so callers must handle a null result.
    try {
      if (this.precedingHeading != null)
        raw.precedingHeading = this.precedingHeading.deepClone();
      if (this.content != null)
        raw.content = this.content.deepClone();
      if (this.caption != null)
        raw.caption = this.caption.deepClone();
      return raw;
    } catch (Exception e) {
      log.error("Exception caught in RawComponent cloneClass() =>"
          + e.getMessage(), e);
      return null;
    }
  }
  
  public void  getDifferences(List<CompImpactDiffData> differences, RawComponent style, String userUnit,
                              boolean allDifferences, boolean sameNotInherited, RawComponent orig) {
    
    // style and orig supply the matching parts for comparison and must be non-null. The heading is
    // always compared, but content and caption are compared only when allDifferences is true or
    // the list is still empty. So when allDifferences is false, the first part with differences
    // stops the search, and a list that is non-empty on entry means only the heading is compared.
    precedingHeading.getDifferences(differences, style.getPrecedingHeading(), TYPE, userUnit, 
                                    allDifferences, sameNotInherited, orig.getPrecedingHeading());
    if (allDifferences || differences.size() == 0) {
      content.getDifferences(differences, style.getContent(), TYPE, userUnit, allDifferences, 
                             sameNotInherited, orig.getContent());
    }
    if (allDifferences || differences.size() == 0) {
      caption.getDifferences(differences, style.getCaption(), TYPE, userUnit, allDifferences, 
                             sameNotInherited, orig.getCaption());
    }
  }
}

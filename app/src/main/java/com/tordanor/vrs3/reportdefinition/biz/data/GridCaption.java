/*
 * Holds a grid caption's settings: visibility, text, alignment, font face, size, style, case, two
 * colours, spacing and an optional footnote. Each setting has a boolean flag that decides whether
 * it follows a ul style element. applyULStyle copies from another GridCaption only the values
 * whose flag is true. setUseULStyleFlags and copyUseULStyleFlags change the flags, and
 * changesFromULValueExist reports whether any flag is false. The two appendXML overloads write
 * values and flags together under a Cp element, deepClone builds an independent copy, and
 * getDifferences appends one CompImpactDiffData per reported setting.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.reportdefinition.util.GridUtility;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

//====================================================================================================================
/**
 * Class GridCaption.
 * 
 *
 */
public class GridCaption extends GridComponentElement implements Serializable {

    /** The Constant serialVersionUID. */
    private static final long serialVersionUID = 1L;

    /** The use ul style show caption. */
    private boolean useUlStyleShowCaption;

    /** The use ul style caption text. */
    private boolean useUlStyleCaptionText;

    /** The use ul style caption alignment. */
    private boolean useUlStyleCaptionAlignment;

    /** The use ul style caption font face. */
    private boolean useUlStyleCaptionFontFace;

    /** The use ul style caption font size. */
    private boolean useUlStyleCaptionFontSize;

    /** The use ul style caption font style. */
    private boolean useUlStyleCaptionFontStyle;

    /** The use ul style caption font case. */
    private boolean useUlStyleCaptionFontCase;

    /** The use ul style caption font FG colour. */
    private boolean useUlStyleCaptionFontFGColour;

    /** The use ul style caption font BG colour. */
    private boolean useUlStyleCaptionFontBGColour;

    /** The use ul style spacing before. */
    private boolean useUlStyleSpacingBefore;

    /** The use ul style spacing after. */
    private boolean useUlStyleSpacingAfter;

    /** The use ul style footnote. */
    private boolean useUlStyleFootnote;

    /** The show caption. */
    private boolean showCaption;

    /** The caption text. */
    private String captionText;

    /** The caption alignment. */
    private String captionAlignment;

    /** The caption font face. */
    private VRSFontFace captionFontFace;

    /** The caption font size. */
    private double captionFontSize;

    /** The caption font style. */
    private VRSFontStyle captionFontStyle;

    /** The caption font case. */
    private String captionFontCase;

    /** The caption font FG colour. */
    private VRSColour captionFontFGColour;

    /** The caption font BG colour. */
    private VRSColour captionFontBGColour;

    /** The spacing before. */
    private int spacingBefore;

    /** The spacing after. */
    private int spacingAfter;

    /** The footnote. */
    private VRSFootnote footnote;


    /**
     * Instantiates a new grid caption.
     */
    public GridCaption() {
        // Same as GridCaption(true), so a caption made this way always gets the defaults below.
        // Every ul style flag starts false because neither constructor assigns the flag fields.
        this(true);
    }

    /**
     * Instantiates a new grid caption.
     *
     * @param setDefaults the set defaults
     */
    public GridCaption(boolean setDefaults) {
        super();

        // With false, every object field stays null and every number stays zero. getDifferences
        // calls getColorAsText on both colours directly, so such a caption must be filled in
        // before it is compared.
        if(setDefaults) {
            // Spacing and footnote are not set even on this path: spacing stays 0 and footnote
            // stays null, so appendXML writes no footnote children for a default caption.
            setShowCaption(false);
            setCaptionText("");
            setCaptionAlignment("Left");
            // Each style object is a fresh instance, so two default captions never share a font or
            // colour object until applyULStyle or a setter makes them share one.
            setCaptionFontFace(new VRSFontFace());
            setCaptionFontSize(8.0);
            setCaptionFontStyle(new VRSFontStyle());
            setCaptionFontCase("Unchanged");
            setCaptionFontBGColour(new VRSColour());
            setCaptionFontFGColour(new VRSColour());
            // Only the background colour gets explicit channel values, 255 for R, G and B; the
            // foreground keeps whatever a new VRSColour holds. These calls must come after
            // setCaptionFontBGColour, because they act through the getter on the instance just
            // stored.
            getCaptionFontBGColour().setR((short) 255);
            getCaptionFontBGColour().setG((short) 255);
            getCaptionFontBGColour().setB((short) 255);
        }
    }

    /**
     * Gets the caption alignment.
     *
     * @return Returns the caption Alignment
     */
    public String getCaptionAlignment() {
        return captionAlignment;
    }

    /**
     * Gets the caption font BG colour.
     *
     * @return Returns the caption FontBGColour
     */
    public VRSColour getCaptionFontBGColour() {
        return captionFontBGColour;
    }

    /**
     * Gets the caption font case.
     *
     * @return Returns the caption FontCase
     */
    public String getCaptionFontCase() {
        return captionFontCase;
    }

    /**
     * Gets the caption font FG colour.
     *
     * @return Returns the caption FontFGColour
     */
    public VRSColour getCaptionFontFGColour() {
        return captionFontFGColour;
    }

    /**
     * Gets the caption font face.
     *
     * @return Returns the caption FontFace
     */
    public VRSFontFace getCaptionFontFace() {
        return captionFontFace;
    }

    /**
     * Gets the caption font size.
     *
     * @return Returns the caption FontSize
     */
    public double getCaptionFontSize() {
        return captionFontSize;
    }

    /**
     * Gets the caption font style.
     *
     * @return Returns the caption FontStyle
     */
    public VRSFontStyle getCaptionFontStyle() {
        return captionFontStyle;
    }

    /**
     * Gets the caption text.
     *
     * @return Returns the caption Text
     */
    public String getCaptionText() {
        return captionText;
    }

    /**
     * Gets the show caption.
     *
     * @return Returns the showCaption
     */
    public boolean getShowCaption() {
        return showCaption;
    }

    /**
     * Gets the spacing after.
     *
     * @return Returns the spacingAfter
     */
    public int getSpacingAfter() {
        return spacingAfter;
    }

    /**
     * Gets the spacing before.
     *
     * @return the spacingBefore
     */
    public int getSpacingBefore() {
        return spacingBefore;
    }

    /**
     * Gets the footnote.
     *
     * @return the footnote
     */
    public VRSFootnote getFootnote() {
        return footnote;
    }

    /**
     * Gets the use ul style caption alignment.
     *
     * @return the useUlStyleCaptionAlignment
     */
    public boolean getUseUlStyleCaptionAlignment() {
        return useUlStyleCaptionAlignment;
    }

    /**
     * Gets the use ul style caption font BG colour.
     *
     * @return the useUlStyleCaptionFontBGColour
     */
    public boolean getUseUlStyleCaptionFontBGColour() {
        return useUlStyleCaptionFontBGColour;
    }

    /**
     * Gets the use ul style caption font case.
     *
     * @return the useUlStyleCaptionFontCase
     */
    public boolean getUseUlStyleCaptionFontCase() {
        return useUlStyleCaptionFontCase;
    }

    /**
     * Gets the use ul style caption font FG colour.
     *
     * @return the useUlStyleCaptionFontFGColour
     */
    public boolean getUseUlStyleCaptionFontFGColour() {
        return useUlStyleCaptionFontFGColour;
    }

    /**
     * Gets the use ul style caption font face.
     *
     * @return the useUlStyleCaptionFontFace
     */
    public boolean getUseUlStyleCaptionFontFace() {
        return useUlStyleCaptionFontFace;
    }

    /**
     * Gets the use ul style caption font size.
     *
     * @return the useUlStyleCaptionFontSize
     */
    public boolean getUseUlStyleCaptionFontSize() {
        return useUlStyleCaptionFontSize;
    }

    /**
     * Gets the use ul style caption font style.
     *
     * @return the useUlStyleCaptionFontStyle
     */
    public boolean getUseUlStyleCaptionFontStyle() {
        return useUlStyleCaptionFontStyle;
    }

    /**
     * Gets the use ul style caption text.
     *
     * @return the useUlStyleCaptionText
     */
    public boolean getUseUlStyleCaptionText() {
        return useUlStyleCaptionText;
    }

    /**
     * Gets the use ul style show caption.
     *
     * @return the useUlStyleShowCaption
     */
    public boolean getUseUlStyleShowCaption() {
        return useUlStyleShowCaption;
    }

    /**
     * Gets the use ul style spacing after.
     *
     * @return the useUlStyleSpacingAfter
     */
    public boolean getUseUlStyleSpacingAfter() {
        return useUlStyleSpacingAfter;
    }

    /**
     * Gets the use ul style spacing before.
     *
     * @return the useUlStyleSpacingBefore
     */
    public boolean getUseUlStyleSpacingBefore() {
        return useUlStyleSpacingBefore;
    }

    /**
     * Gets the use ul style footnote.
     *
     * @return the useUlStyleFootnote
     */
    public boolean getUseUlStyleFootnote() {
        return this.useUlStyleFootnote;
    }

    /**
     * Sets the caption alignment.
     *
     * @param captionAlignment the caption Alignment to set
     */
    public void setCaptionAlignment(String captionAlignment) {
        this.captionAlignment = captionAlignment;
    }

    /**
     * Sets the caption font BG colour.
     *
     * @param captionFontBGColour the caption FontBGColour to set
     */
    public void setCaptionFontBGColour(VRSColour captionFontBGColour) {
        // Stores the reference it is given, not a copy, so a later in-place change to the passed
        // VRSColour also shows in this caption; the other object setters behave the same way.
        this.captionFontBGColour = captionFontBGColour;
    }

    /**
     * Sets the caption font case.
     *
     * @param captionFontCase the caption FontCase to set
     */
    public void setCaptionFontCase(String captionFontCase) {
        this.captionFontCase = captionFontCase;
    }

    /**
     * Sets the caption font FG colour.
     *
     * @param captionFontFGColour the caption FontFGColour to set
     */
    public void setCaptionFontFGColour(VRSColour captionFontFGColour) {
        this.captionFontFGColour = captionFontFGColour;
    }

    /**
     * Sets the caption font face.
     *
     * @param captionFontFace the caption FontFace to set
     */
    public void setCaptionFontFace(VRSFontFace captionFontFace) {
        this.captionFontFace = captionFontFace;
    }

    /**
     * Sets the caption font size.
     *
     * @param captionFontSize the caption FontSize to set
     */
    public void setCaptionFontSize(double captionFontSize) {
        // Any double is accepted, including zero or a negative value; no range is checked here or
        // anywhere else in this class.
        this.captionFontSize = captionFontSize;
    }

    /**
     * Sets the caption font style.
     *
     * @param captionFontStyle the caption FontStyle to set
     */
    public void setCaptionFontStyle(VRSFontStyle captionFontStyle) {
        this.captionFontStyle = captionFontStyle;
    }

    /**
     * Sets the caption text.
     *
     * @param captionText the caption Text to set
     */
    public void setCaptionText(String captionText) {
        // No null or length check. getDifferences copes with a null text through Objects.equals,
        // while both appendXML overloads pass the value on unchanged.
        this.captionText = captionText;
    }

    /**
     * Sets the show caption.
     *
     * @param showCaption the showCaption to set
     */
    public void setShowCaption(boolean showCaption) {
        this.showCaption = showCaption;
    }

    /**
     * Sets the spacing after.
     *
     * @param spacingAfter the spacingAfter to set
     */
    public void setSpacingAfter(int spacingAfter) {
        // Any int is accepted. changeMeasurementUnit never rescales it, and getElementDescription
        // always prints it with a pt suffix.
        this.spacingAfter = spacingAfter;
    }

    /**
     * Sets the spacing before.
     *
     * @param spacingBefore the spacingBefore to set
     */
    public void setSpacingBefore(int spacingBefore) {
        this.spacingBefore = spacingBefore;
    }

    /**
     * Sets the footnote.
     *
     * @param footnote the footnote to set
     */
    public void setFootnote(VRSFootnote footnote) {
        // Null is allowed and means no footnote. appendXML then writes only the Footnote wrapper,
        // and getDifferences reports it as not present against a caption that has one.
        this.footnote = footnote;
    }

    /**
     * Sets the use ul style caption alignment.
     *
     * @param useUlStyleCaptionAlignment the useUlStyleCaptionAlignment to set
     */
    public void setUseUlStyleCaptionAlignment(boolean useUlStyleCaptionAlignment) {
        this.useUlStyleCaptionAlignment = useUlStyleCaptionAlignment;
    }

    /**
     * Sets the use ul style caption font BG colour.
     *
     * @param useUlStyleCaptionFontBGColour the useUlStyleCaptionFontBGColour to set
     */
    public void setUseUlStyleCaptionFontBGColour(boolean useUlStyleCaptionFontBGColour) {
        this.useUlStyleCaptionFontBGColour = useUlStyleCaptionFontBGColour;
    }

    /**
     * Sets the use ul style caption font case.
     *
     * @param useUlStyleCaptionFontCase the useUlStyleCaptionFontCase to set
     */
    public void setUseUlStyleCaptionFontCase(boolean useUlStyleCaptionFontCase) {
        this.useUlStyleCaptionFontCase = useUlStyleCaptionFontCase;
    }

    /**
     * Sets the use ul style caption font FG colour.
     *
     * @param useUlStyleCaptionFontFGColour the useUlStyleCaptionFontFGColour to set
     */
    public void setUseUlStyleCaptionFontFGColour(boolean useUlStyleCaptionFontFGColour) {
        this.useUlStyleCaptionFontFGColour = useUlStyleCaptionFontFGColour;
    }

    /**
     * Sets the use ul style caption font face.
     *
     * @param useUlStyleCaptionFontFace the useUlStyleCaptionFontFace to set
     */
    public void setUseUlStyleCaptionFontFace(boolean useUlStyleCaptionFontFace) {
        this.useUlStyleCaptionFontFace = useUlStyleCaptionFontFace;
    }

    /**
     * Sets the use ul style caption font size.
     *
     * @param useUlStyleCaptionFontSize the useUlStyleCaptionFontSize to set
     */
    public void setUseUlStyleCaptionFontSize(boolean useUlStyleCaptionFontSize) {
        this.useUlStyleCaptionFontSize = useUlStyleCaptionFontSize;
    }

    /**
     * Sets the use ul style caption font style.
     *
     * @param useUlStyleCaptionFontStyle the useUlStyleCaptionFontStyle to set
     */
    public void setUseUlStyleCaptionFontStyle(boolean useUlStyleCaptionFontStyle) {
        this.useUlStyleCaptionFontStyle = useUlStyleCaptionFontStyle;
    }

    /**
     * Sets the use ul style caption text.
     *
     * @param useUlStyleCaptionText the useUlStyleCaptionText to set
     */
    public void setUseUlStyleCaptionText(boolean useUlStyleCaptionText) {
        this.useUlStyleCaptionText = useUlStyleCaptionText;
    }

    /**
     * Sets the use ul style show caption.
     *
     * @param useUlStyleShowCaption the useUlStyleShowCaption to set
     */
    public void setUseUlStyleShowCaption(boolean useUlStyleShowCaption) {
        this.useUlStyleShowCaption = useUlStyleShowCaption;
    }

    /**
     * Sets the use ul style spacing after.
     *
     * @param useUlStyleSpacingAfter the useUlStyleSpacingAfter to set
     */
    public void setUseUlStyleSpacingAfter(boolean useUlStyleSpacingAfter) {
        this.useUlStyleSpacingAfter = useUlStyleSpacingAfter;
    }

    /**
     * Sets the use ul style spacing before.
     *
     * @param useUlStyleSpacingBefore the useUlStyleSpacingBefore to set
     */
    public void setUseUlStyleSpacingBefore(boolean useUlStyleSpacingBefore) {
        this.useUlStyleSpacingBefore = useUlStyleSpacingBefore;
    }

    /**
     * Sets the use ul style footnote.
     *
     * @param useUlStyleFootnote the useUlStyleFootnote to set
     */
    public void setUseUlStyleFootnote(boolean useUlStyleFootnote) {
        this.useUlStyleFootnote = useUlStyleFootnote;
    }

    /**
     * Apply ul style show caption.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleShowCaption(GridComponentElement ulStyleElement) {
        // The argument must really be a GridCaption; any other GridComponentElement makes this
        // cast throw ClassCastException. Unlike applyULStyle, these single-setting methods do no
        // instanceof check first.
        setShowCaption(((GridCaption) ulStyleElement).getShowCaption());
    }

    /**
     * Apply ul style caption text.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleCaptionText(GridComponentElement ulStyleElement) {
        setCaptionText(((GridCaption) ulStyleElement).getCaptionText());
    }

    /**
     * Apply ul style caption alignment.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleCaptionAlignment(GridComponentElement ulStyleElement) {
        // Alignment is a String, so sharing the reference with the ul style element is harmless
        // because strings cannot change.
        setCaptionAlignment(((GridCaption) ulStyleElement).getCaptionAlignment());
    }

    /**
     * Apply ul style caption font face.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleCaptionFontFace(GridComponentElement ulStyleElement) {
        // The caption ends up holding the very VRSFontFace instance of the ul style element, not a
        // clone, so an in-place change to one is seen by both. The same holds for font style, both
        // colours and the footnote.
        setCaptionFontFace(((GridCaption) ulStyleElement).getCaptionFontFace());
    }

    /**
     * Apply ul style caption font size.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleCaptionFontSize(GridComponentElement ulStyleElement) {
        setCaptionFontSize(((GridCaption) ulStyleElement).getCaptionFontSize());
    }

    /**
     * Apply ul style caption font style.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleCaptionFontStyle(GridComponentElement ulStyleElement) {
        setCaptionFontStyle(((GridCaption) ulStyleElement).getCaptionFontStyle());
    }

    /**
     * Apply ul style caption font case.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleCaptionFontCase(GridComponentElement ulStyleElement) {
        setCaptionFontCase(((GridCaption) ulStyleElement).getCaptionFontCase());
    }

    /**
     * Apply ul style caption font FG colour.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleCaptionFontFGColour(GridComponentElement ulStyleElement) {
        setCaptionFontFGColour(((GridCaption) ulStyleElement).getCaptionFontFGColour());
    }

    /**
     * Apply ul style caption font BG colour.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleCaptionFontBGColour(GridComponentElement ulStyleElement) {
        setCaptionFontBGColour(((GridCaption) ulStyleElement).getCaptionFontBGColour());
    }

    /**
     * Apply ul style spacing before.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleSpacingBefore(GridComponentElement ulStyleElement) {
        // Spacing values are primitives, so they are copied by value, unlike the object-valued
        // settings above.
        setSpacingBefore(((GridCaption) ulStyleElement).getSpacingBefore());
    }

    /**
     * Apply ul style spacing after.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleSpacingAfter(GridComponentElement ulStyleElement) {
        setSpacingAfter(((GridCaption) ulStyleElement).getSpacingAfter());
    }

    /**
     * Apply ul style footnote.
     *
     * @param ulStyleElement the ul style element
     */
    public void applyUlStyleFootnote(GridComponentElement ulStyleElement) {
        // A null footnote on the ul style element is copied as null, which removes any footnote
        // this caption had.
        setFootnote(((GridCaption) ulStyleElement).getFootnote());
    }

    /* (non-Javadoc)
     * @see com.tordanor.vrs3.reportdefinition.biz.data.GridComponentElement
     *  #appendXML(java.lang.StringBuilder, java.util.List, java.util.List, java.util.List, java.util.List, boolean)
     */
    @Override
    public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList,
                          List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList,
                          boolean originalStyle) {

        // Opens the Cp element with the sequence number and reference sequence number, each
        // converted by getSeqNoVal. One child per setting follows in a fixed order, which the
        // no-argument appendXML repeats.
        ComponentXMLUtility.beginTag(sbuf, "Cp");
        ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(getSeqNo()));
        ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
        ComponentXMLUtility.endTag(sbuf, true);

        // Each child gets its matching ul style flag next to its value, so every flag is written
        // with the setting it governs. showCaption is first turned into text by getYN.
        ComponentXMLUtility.appendElement(sbuf, "ShwCp",
                        ComponentXMLUtility.getYN(getShowCaption()), getUseUlStyleShowCaption());
        ComponentXMLUtility.appendCdataElement(sbuf, "CpTxt", getCaptionText(), getUseUlStyleCaptionText());
        ComponentXMLUtility.appendElement(sbuf, "CpAlgn", getCaptionAlignment(), getUseUlStyleCaptionAlignment());

        // Font face, font style and both colours are written as integer indexes from the matching
        // get...IndexFromList lookup in the caller's lists, not as the objects. The same caption
        // therefore produces different numbers for different lists.
        ComponentXMLUtility.appendElement(sbuf, "CpFntFace", Integer.toString(
                        VRSFontFace.getFontFaceIndexFromList(fontFaceList, getCaptionFontFace())),
                        getUseUlStyleCaptionFontFace());
        // Font size goes through the shared GridUtility.FONT_FORMATTER rather than
        // Double.toString, so its text form is whatever that formatter produces. The footnote size
        // below uses the same formatter.
        ComponentXMLUtility.appendElement(sbuf, "CpFntSz", GridUtility.FONT_FORMATTER.format(getCaptionFontSize()),
                        getUseUlStyleCaptionFontSize());
        ComponentXMLUtility.appendElement(sbuf, "CpFntStyl", Integer.toString(
                        VRSFontStyle.getFontStyleIndexFromList(fontStyleList, getCaptionFontStyle())),
                        getUseUlStyleCaptionFontStyle());
        ComponentXMLUtility.appendElement(sbuf, "CpFntCase", getCaptionFontCase(), getUseUlStyleCaptionFontCase());

        ComponentXMLUtility.appendElement(sbuf, "CpFntFGC", Integer.toString(
                        VRSColour.getColourIndexFromList(colourList, getCaptionFontFGColour())),
                        getUseUlStyleCaptionFontFGColour());
        ComponentXMLUtility.appendElement(sbuf, "CpFntBGC", Integer.toString(
                        VRSColour.getColourIndexFromList(colourList, getCaptionFontBGColour())),
                        getUseUlStyleCaptionFontBGColour());

        // Spacing values are plain ints written with Integer.toString, so 6 becomes "6" with no
        // unit attached.
        ComponentXMLUtility.appendElement(sbuf, "SpBfr",
                        Integer.toString(getSpacingBefore()), getUseUlStyleSpacingBefore());
        ComponentXMLUtility.appendElement(sbuf, "SpAftr",
                        Integer.toString(getSpacingAfter()), getUseUlStyleSpacingAfter());

        // The Footnote element is opened and closed whether or not a footnote exists; only its
        // children depend on a non-null footnote.
        ComponentXMLUtility.openElement(sbuf, "Footnote", getUseUlStyleFootnote());
        if (getFootnote() != null) {
            // Footnote children carry no ul style flag of their own. The single useUlStyleFootnote
            // flag passed to openElement above is the only flag for the whole footnote.
            ComponentXMLUtility.appendCdataElement(sbuf, "FnTxt", getFootnote().getFootnoteText());
            ComponentXMLUtility.appendElement(sbuf, "FnSymTyp", getFootnote().getFootnoteSymType());
            ComponentXMLUtility.appendCdataElement(sbuf, "FnSym", getFootnote().getFootnoteSymbol());
            ComponentXMLUtility.appendElement(sbuf, "FnPos", getFootnote().getFootnotePos());

            // The footnote's font face, font style and foreground colour are looked up in the same
            // lists as the caption's own, so their indexes share one numbering.
            ComponentXMLUtility.appendElement(sbuf, "FnFntFace", Integer.toString(
                            VRSFontFace.getFontFaceIndexFromList(fontFaceList, getFootnote().getFootnoteFontFace())));
            ComponentXMLUtility.appendElement(sbuf, "FnFntSz",
                            GridUtility.FONT_FORMATTER.format(getFootnote().getFootnoteFontSize()));
            ComponentXMLUtility.appendElement(sbuf, "FnFntStyl", Integer.toString(
                            VRSFontStyle.getFontStyleIndexFromList(fontStyleList, getFootnote().getFootnoteFontStyle())));
            ComponentXMLUtility.appendElement(sbuf, "FnFntFGC", Integer.toString(
                            VRSColour.getColourIndexFromList(colourList, getFootnote().getFootnoteFontFGColour())));
        }
        // Elements close in reverse order of opening, Footnote before Cp, so the footnote stays
        // nested inside the caption.
        ComponentXMLUtility.closeElement(sbuf, "Footnote");
        ComponentXMLUtility.closeElement(sbuf, "Cp");
    }

    /**
     *   Method to append the Grid caption XML string.
     */
    @Override
    public void appendXML() {

        // Builds the same Cp element as the list-based overload but writes through the
        // gridComponentXMLUtility member instead of a passed StringBuilder. Element names and
        // order match, so a new setting has to be added to both methods.
        gridComponentXMLUtility.beginTag("Cp");
        gridComponentXMLUtility.addAttribute("sqNo", GridComponentXMLUtility.getSeqNoVal(getSeqNo()));
        gridComponentXMLUtility.addAttribute("rfSqNo", GridComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
        gridComponentXMLUtility.endTag(true);

        // Unlike the other overload, the boolean is passed straight through rather than through
        // getYN, so its text form is up to gridComponentXMLUtility.
        gridComponentXMLUtility.appendElement("ShwCp", getShowCaption(), getUseUlStyleShowCaption());
        gridComponentXMLUtility.appendCdataElement("CpTxt", getCaptionText(), getUseUlStyleCaptionText());
        gridComponentXMLUtility.appendElement("CpAlgn", getCaptionAlignment(), getUseUlStyleCaptionAlignment());

        // Fonts and colours are passed as objects to appendFontFaceElement, appendFontStyleElement
        // and appendColourElement, so this overload needs no lists from the caller.
        gridComponentXMLUtility.appendFontFaceElement(
                    "CpFntFace", getCaptionFontFace(), getUseUlStyleCaptionFontFace());
        gridComponentXMLUtility.appendElement(
                    "CpFntSz", GridUtility.FONT_FORMATTER.format(getCaptionFontSize()), getUseUlStyleCaptionFontSize());
        gridComponentXMLUtility.appendFontStyleElement(
                    "CpFntStyl", getCaptionFontStyle(), getUseUlStyleCaptionFontStyle());
        gridComponentXMLUtility.appendElement(
                    "CpFntCase", getCaptionFontCase(), getUseUlStyleCaptionFontCase());

        gridComponentXMLUtility.appendColourElement(
                    "CpFntFGC", getCaptionFontFGColour(), getUseUlStyleCaptionFontFGColour());
        gridComponentXMLUtility.appendColourElement(
                    "CpFntBGC", getCaptionFontBGColour(), getUseUlStyleCaptionFontBGColour());

        gridComponentXMLUtility.appendElement("SpBfr", Integer.toString(getSpacingBefore()), getUseUlStyleSpacingBefore());
        gridComponentXMLUtility.appendElement("SpAftr", Integer.toString(getSpacingAfter()), getUseUlStyleSpacingAfter());

        // As in the other overload, the Footnote wrapper is always written, and its children only
        // when a footnote is set.
        gridComponentXMLUtility.openElement("Footnote", getUseUlStyleFootnote());
        if (getFootnote() != null) {
            gridComponentXMLUtility.appendCdataElement("FnTxt", getFootnote().getFootnoteText());
            gridComponentXMLUtility.appendElement("FnSymTyp", getFootnote().getFootnoteSymType());
            gridComponentXMLUtility.appendCdataElement("FnSym", getFootnote().getFootnoteSymbol());
            gridComponentXMLUtility.appendElement("FnPos", getFootnote().getFootnotePos());

            // Footnote fonts and colour go through the same object-based helpers as the caption's
            // own, without a ul style flag.
            gridComponentXMLUtility.appendFontFaceElement("FnFntFace", getFootnote().getFootnoteFontFace());
            gridComponentXMLUtility.appendElement("FnFntSz",
                        GridUtility.FONT_FORMATTER.format(getFootnote().getFootnoteFontSize()));
            gridComponentXMLUtility.appendFontStyleElement("FnFntStyl", getFootnote().getFootnoteFontStyle());
            gridComponentXMLUtility.appendColourElement("FnFntFGC", getFootnote().getFootnoteFontFGColour());
        }
        gridComponentXMLUtility.closeElement("Footnote");
        gridComponentXMLUtility.closeElement("Cp");
    }

    
    /**
     *  Returns a short description of the caption's font size and spacing.
     */
    @Override
    public String getElementDescription() {
        // Built by plain concatenation, so the double size prints in Java's default form. A
        // default caption (size 8.0, spacing 0 and 0) gives "Caption: Font size 8.0pt, Spacing 0pt
        // before, 0pt after". Text, alignment, colours and footnote are not included.
        String strElementDescription = "Caption: " + "Font size " +
                        this.captionFontSize + "pt" + ", " + "Spacing " + this.spacingBefore
                        + "pt before, " + this.spacingAfter + "pt after";

        return strElementDescription;
    }

    /**
     * Spacing before and after stay as stored when the measurement unit changes, and font size is
     * not touched either.
     */
    @Override
    public void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit) {
        // Do nothing for Caption.
    }

    /* (non-Javadoc)
     * @see com.tordanor.vrs3.reportdefinition.biz.data.GridComponentElement#deepClone()
     */
    @Override
    public GridCaption deepClone() {
        // Starts from the no-argument constructor, so defaults are applied first and every
        // assignment below then overwrites them. A field that is added to the class but not copied
        // here would come out with its constructor default instead of the source value.
        GridCaption newGridCaption = new GridCaption();
        // The lines below copy only fields this class declares. Anything else on the new object
        // comes from the constructor and deepCloneBase.
        deepCloneBase(newGridCaption);

        // Flags are assigned straight to the private fields, bypassing the setters, which here do
        // nothing more than assign anyway.
        newGridCaption.useUlStyleShowCaption = useUlStyleShowCaption;
        newGridCaption.useUlStyleCaptionText = useUlStyleCaptionText;
        newGridCaption.useUlStyleCaptionAlignment = useUlStyleCaptionAlignment;
        newGridCaption.useUlStyleCaptionFontFace = useUlStyleCaptionFontFace;
        newGridCaption.useUlStyleCaptionFontSize = useUlStyleCaptionFontSize;
        newGridCaption.useUlStyleCaptionFontStyle = useUlStyleCaptionFontStyle;
        newGridCaption.useUlStyleCaptionFontCase = useUlStyleCaptionFontCase;
        newGridCaption.useUlStyleCaptionFontFGColour = useUlStyleCaptionFontFGColour;
        newGridCaption.useUlStyleCaptionFontBGColour = useUlStyleCaptionFontBGColour;
        newGridCaption.useUlStyleSpacingBefore = useUlStyleSpacingBefore;
        newGridCaption.useUlStyleSpacingAfter = useUlStyleSpacingAfter;
        newGridCaption.useUlStyleFootnote = useUlStyleFootnote;

        newGridCaption.showCaption = showCaption;
        // Strings are shared rather than cloned, which is enough because String is immutable.
        newGridCaption.captionText = captionText;
        newGridCaption.captionAlignment = captionAlignment;
        // Each style object and the footnote is cloned through its own deepClone, and null stays
        // null, so the copy shares no nested object with the source. The applyUlStyle methods, by
        // contrast, share those objects.
        newGridCaption.captionFontFace = (captionFontFace != null ? captionFontFace.deepClone() : null);
        newGridCaption.captionFontSize = captionFontSize;
        newGridCaption.captionFontStyle = (captionFontStyle != null ? captionFontStyle.deepClone() : null);
        newGridCaption.captionFontCase = captionFontCase;
        newGridCaption.captionFontFGColour = (captionFontFGColour != null ? captionFontFGColour.deepClone() : null);
        newGridCaption.captionFontBGColour = (captionFontBGColour != null ? captionFontBGColour.deepClone() : null);
        newGridCaption.spacingBefore = spacingBefore;
        newGridCaption.spacingAfter = spacingAfter;
        newGridCaption.footnote = (footnote != null ? footnote.deepClone() : null);

        return newGridCaption;
    }

    /* (non-Javadoc)
     * @see com.tordanor.vrs3.reportdefinition.biz.data.GridComponentElement#setUseULStyleFlags(boolean)
     */
    @Override
    public void setUseULStyleFlags(boolean val) {
        // Sets all twelve flags to one value. With true, the next applyULStyle copies every
        // setting from the ul style element. With false, applyULStyle changes nothing and
        // changesFromULValueExist returns true.
        setUseUlStyleCaptionAlignment(val);
        setUseUlStyleCaptionFontBGColour(val);
        setUseUlStyleCaptionFontCase(val);
        setUseUlStyleCaptionFontFGColour(val);
        setUseUlStyleCaptionFontFace(val);
        setUseUlStyleCaptionFontSize(val);
        setUseUlStyleCaptionFontStyle(val);
        setUseUlStyleCaptionText(val);
        setUseUlStyleShowCaption(val);
        setUseUlStyleSpacingAfter(val);
        setUseUlStyleSpacingBefore(val);
        setUseUlStyleFootnote(val);
    }

    /* (non-Javadoc)
     * @see com.tordanor.vrs3.reportdefinition.biz.data.GridComponentElement
     * #copyUseULStyleFlags(
     * com.tordanor.vrs3.reportdefinition.biz.data.GridComponentElement
     * )
     */
    @Override
    public void copyUseULStyleFlags(GridComponentElement sourceGridComponentElement) {
        // A source that is not a GridCaption is ignored and the flags stay as they were. Only the
        // twelve flags are copied; the caption values themselves are left untouched.
        if(sourceGridComponentElement instanceof GridCaption) {
            GridCaption sourceGridCaption = (GridCaption) sourceGridComponentElement;

            setUseUlStyleCaptionAlignment(sourceGridCaption.getUseUlStyleCaptionAlignment());
            setUseUlStyleCaptionFontBGColour(sourceGridCaption.getUseUlStyleCaptionFontBGColour());
            setUseUlStyleCaptionFontCase(sourceGridCaption.getUseUlStyleCaptionFontCase());
            setUseUlStyleCaptionFontFGColour(sourceGridCaption.getUseUlStyleCaptionFontFGColour());
            setUseUlStyleCaptionFontFace(sourceGridCaption.getUseUlStyleCaptionFontFace());
            setUseUlStyleCaptionFontSize(sourceGridCaption.getUseUlStyleCaptionFontSize());
            setUseUlStyleCaptionFontStyle(sourceGridCaption.getUseUlStyleCaptionFontStyle());
            setUseUlStyleCaptionText(sourceGridCaption.getUseUlStyleCaptionText());
            setUseUlStyleShowCaption(sourceGridCaption.getUseUlStyleShowCaption());
            setUseUlStyleSpacingAfter(sourceGridCaption.getUseUlStyleSpacingAfter());
            setUseUlStyleSpacingBefore(sourceGridCaption.getUseUlStyleSpacingBefore());
            setUseUlStyleFootnote(sourceGridCaption.getUseUlStyleFootnote());
        }
    }

    /* (non-Javadoc)
     * @see com.tordanor.vrs3.reportdefinition.biz.data.GridComponentElement
     * #changesFromULValueExist(int)
     */
    @Override
    public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg) {
        // Returns true as soon as any flag is false, and false only when all twelve are true. The
        // else-if chain just stops at the first false flag, so the order of checks never changes
        // the result. A freshly constructed caption has every flag false and so returns true.
        boolean changesExist = false;

        if(!getUseUlStyleCaptionAlignment()) {
            changesExist = true;
        }
        else if(!getUseUlStyleCaptionFontBGColour()) {
            changesExist = true;
        }
        else if(!getUseUlStyleCaptionFontCase()) {
            changesExist = true;
        }
        else if(!getUseUlStyleCaptionFontFGColour()) {
            changesExist = true;
        }
        else if(!getUseUlStyleCaptionFontFace()) {
            changesExist = true;
        }
        else if(!getUseUlStyleCaptionFontSize()) {
            changesExist = true;
        }
        else if(!getUseUlStyleCaptionFontStyle()) {
            changesExist = true;
        }
        else if(!getUseUlStyleCaptionText()) {
            changesExist = true;
        }
        else if(!getUseUlStyleShowCaption()) {
            changesExist = true;
        }
        else if(!getUseUlStyleSpacingAfter()) {
            changesExist = true;
        }
        else if(!getUseUlStyleSpacingBefore()) {
            changesExist = true;
        }
        else if(!getUseUlStyleFootnote()) {
            changesExist = true;
        }

        return changesExist;
    }

    /* (non-Javadoc)
     * @see com.tordanor.vrs3.reportdefinition.biz.data.GridComponentElement
     * #applyULStyle(
     * com.tordanor.vrs3.reportdefinition.biz.data.GridComponentElement
     * )
     */
    @Override
    public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException {
        // Does nothing, without error, when the element is not a GridCaption. Otherwise each
        // setting is copied only where its own flag is true, and settings with a false flag keep
        // their local value. For example, with only useUlStyleCaptionFontSize true, the font size
        // becomes the element's and everything else stays.
        if(ulStyleElement instanceof GridCaption) {
            GridCaption gridCaption = (GridCaption) ulStyleElement;

            // Each check touches a different field, so their order does not affect the outcome.
            if(getUseUlStyleCaptionAlignment()) {
                applyUlStyleCaptionAlignment(gridCaption);
            }
            if(getUseUlStyleCaptionFontBGColour()) {
                applyUlStyleCaptionFontBGColour(gridCaption);
            }
            if(getUseUlStyleCaptionFontCase()) {
                applyUlStyleCaptionFontCase(gridCaption);
            }
            if(getUseUlStyleCaptionFontFGColour()) {
                applyUlStyleCaptionFontFGColour(gridCaption);
            }
            if(getUseUlStyleCaptionFontFace()) {
                applyUlStyleCaptionFontFace(gridCaption);
            }
            if(getUseUlStyleCaptionFontSize()) {
                applyUlStyleCaptionFontSize(gridCaption);
            }
            if(getUseUlStyleCaptionFontStyle()) {
                applyUlStyleCaptionFontStyle(gridCaption);
            }
            if(getUseUlStyleCaptionText()) {
                applyUlStyleCaptionText(gridCaption);
            }
            if(getUseUlStyleShowCaption()) {
                applyUlStyleShowCaption(gridCaption);
            }
            if(getUseUlStyleSpacingAfter()) {
                applyUlStyleSpacingAfter(gridCaption);
            }
            if(getUseUlStyleSpacingBefore()) {
                applyUlStyleSpacingBefore(gridCaption);
            }
            if(getUseUlStyleFootnote()) {
                applyUlStyleFootnote(gridCaption);
            }
        }

    }

    /**
     * Method getDifferences().
     * @param differences
     * @param other
     * @param type
     * @param userUnit
     * @param allDifferences
     * @param orig 
     */
    public void getDifferences(List<CompImpactDiffData> differences,
                               GridCaption other,
                               String type,
                               String userUnit,
                               boolean allDifferences,
                               boolean sameNotInherited,
                               GridCaption orig) {

        // Appends entries to differences in a fixed order, all under this one tab key; the third
        // argument names the setting. When sameNotInherited is false, an entry is added where this
        // and other differ. When it is true, an entry is added where they are equal and orig has
        // the matching ul style flag false. orig is read only in that second mode, because of
        // short-circuit evaluation.
        String tab = "widget.gencaption.label";

        // Worked example: sameNotInherited true, both captions shown, and
        // orig.useUlStyleShowCaption false gives one entry with both states from getCheckedState.
        // If orig's flag were true, no entry would be added.
        if ((!sameNotInherited && this.showCaption != other.showCaption)
                        || (sameNotInherited && this.showCaption == other.showCaption && !orig.useUlStyleShowCaption)) {
            differences.add(new CompImpactDiffData(type, tab, "widget.showcaption.label",
                            ComponentImpactHelper.getCheckedState(this.showCaption),
                            ComponentImpactHelper.getCheckedState(other.showCaption),
                            sameNotInherited));
        }

        // Footnote presence is checked only when sameNotInherited is false, and only presence. Two
        // captions that both have footnotes never produce an entry here, whatever their contents.
        if(!sameNotInherited) {
            if (this.footnote != null && other.footnote == null) {
                differences.add(new CompImpactDiffData(type, tab, "footnote.Heading", ComponentImpactHelper.PRESENT,
                                ComponentImpactHelper.NOT_PRESENT, sameNotInherited));
            }
            else if (this.footnote == null && other.footnote != null) {
                differences.add(new CompImpactDiffData(type, tab, "footnote.Heading", ComponentImpactHelper.NOT_PRESENT,
                                ComponentImpactHelper.PRESENT, sameNotInherited));
            }
        }

        // Objects.equals treats two null texts as equal and null against non-null as different, so
        // caption text needs no separate null guard.
        if ((!sameNotInherited && !Objects.equals(this.captionText, other.captionText))
                        || (sameNotInherited && Objects.equals(this.captionText, other.captionText) && !orig.useUlStyleCaptionText)) {
            differences.add(new CompImpactDiffData(type, tab, "widget.gencaption.label", this.captionText, other.captionText, sameNotInherited));
        }
        // When this caption's alignment is null, neither branch can match, so no entry is added
        // even if other has a value. The font case check below works the same way, with both
        // values shown through getCase.
        if ((!sameNotInherited && this.captionAlignment != null && !this.captionAlignment.equals(other.captionAlignment))
                        || (sameNotInherited && this.captionAlignment != null && this.captionAlignment.equals(other.captionAlignment) && !orig.useUlStyleCaptionAlignment)) {
            differences.add(new CompImpactDiffData(type, tab, "widget.capalign.label", this.captionAlignment,
                            other.captionAlignment, sameNotInherited));
        }
        if ((!sameNotInherited && this.captionFontCase != null && !this.captionFontCase.equals(other.captionFontCase))
                        || (sameNotInherited && this.captionFontCase != null && this.captionFontCase.equals(other.captionFontCase) && !orig.useUlStyleCaptionFontCase)) {
            differences.add(new CompImpactDiffData(
                            type, tab, "widget.prhead.changecase.label",
                            ComponentImpactHelper.getCase(this.captionFontCase),
                            ComponentImpactHelper.getCase(other.captionFontCase),
                            sameNotInherited));
        }
        // Font faces are compared by getFontName only. Whenever this caption's face is non-null,
        // other's face is dereferenced too, so other must then have a font face.
        if ((!sameNotInherited && this.captionFontFace != null && !this.captionFontFace.getFontName().equals(other.captionFontFace.getFontName()))
                        || (sameNotInherited && this.captionFontFace != null && this.captionFontFace.getFontName().equals(other.captionFontFace.getFontName()) && !orig.useUlStyleCaptionFontFace)) {
            differences.add(new CompImpactDiffData(type, tab, "widget.prhead.font.label", this.captionFontFace.getFontName(),
                            other.captionFontFace.getFontName(), sameNotInherited));
        }
        // Doubles are compared with == and !=, so 8.0 and 8.00 match but any tiny difference
        // counts. Both values are shown with ComponentImpactHelper.PT appended to their default
        // text form.
        if ((!sameNotInherited && this.captionFontSize != other.captionFontSize)
                        || (sameNotInherited && this.captionFontSize == other.captionFontSize && !orig.useUlStyleCaptionFontSize)) {
            differences.add(new CompImpactDiffData(type, tab, "widget.prhead.font.label", this.captionFontSize
                            + ComponentImpactHelper.PT, other.captionFontSize + ComponentImpactHelper.PT,
                            sameNotInherited));
        }
        // Font styles are compared by the text getFontStyles builds for them rather than as
        // objects, so two distinct style objects with the same text count as equal.
        String fontStyle = ComponentImpactHelper.getFontStyles(this.captionFontStyle);
        String fontStyleOther = ComponentImpactHelper.getFontStyles(other.getCaptionFontStyle());
        if ((!sameNotInherited && fontStyle != null && !fontStyle.equals(fontStyleOther))
                        || (sameNotInherited && fontStyle != null  && fontStyle.equals(fontStyleOther) && !orig.useUlStyleCaptionFontStyle)) {
            differences.add(new CompImpactDiffData(type, tab, "widget.prhead.font.style", fontStyle, fontStyleOther,
                            sameNotInherited));
        }
        // Both foreground colours are called directly, so each caption must have one at this
        // point. The comparison is on getColorAsText, and a null text from this caption means no
        // entry in either mode.
        String color = this.captionFontFGColour.getColorAsText();
        String colorOther = other.captionFontFGColour.getColorAsText();
        if ((!sameNotInherited && color != null && !color.equals(colorOther))
                        || (sameNotInherited && color != null && color.equals(colorOther) && !orig.useUlStyleCaptionFontFGColour)) {
            differences.add(new CompImpactDiffData(type, tab, "widget.prhead.fontforegnd.label", color, colorOther,
                            sameNotInherited));
        }
        // Background colours follow the same pattern, with the same need for both captions to hold
        // a non-null colour.
        String bgcolour = this.captionFontBGColour.getColorAsText();
        String bgcolourOther = other.captionFontBGColour.getColorAsText();
        if ((!sameNotInherited && bgcolour != null && !bgcolour.equals(bgcolourOther))
                        || (sameNotInherited && bgcolour != null && bgcolour.equals(bgcolourOther) && !orig.useUlStyleCaptionFontBGColour)) {
            differences.add(new CompImpactDiffData(type, tab, "widget.prhead.fontbackgnd.label", bgcolour, bgcolourOther,
                            sameNotInherited));
        }
        // Spacing is compared as ints. For example, 6 against 12 in the first mode adds one entry
        // showing 6 and 12, each followed by ComponentImpactHelper.PT.
        if ((!sameNotInherited && this.spacingBefore != other.spacingBefore)
                        || (sameNotInherited && this.spacingBefore == other.spacingBefore && !orig.useUlStyleSpacingBefore)) {
            differences.add(new CompImpactDiffData(type, tab, "widget.spacebef.label", this.spacingBefore
                            + ComponentImpactHelper.PT, other.spacingBefore + ComponentImpactHelper.PT,
                            sameNotInherited));
        }
        // Spacing after is handled exactly like spacing before, using its own ul style flag on
        // orig.
        if ((!sameNotInherited && this.spacingAfter != other.spacingAfter)
                        || (sameNotInherited && this.spacingAfter == other.spacingAfter && !orig.useUlStyleSpacingAfter)) {
            differences.add(new CompImpactDiffData(type, tab, "widget.spaceaft.label", this.spacingAfter
                            + ComponentImpactHelper.PT, other.spacingAfter + ComponentImpactHelper.PT, sameNotInherited));
        }

    }

}

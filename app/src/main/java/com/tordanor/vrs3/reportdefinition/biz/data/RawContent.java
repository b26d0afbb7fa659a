/*
 * Stores the settings of one raw content grid element: a table-of-contents entry, a source file
 * name and format, a slide number, three import switches, an alignment, left, right and top
 * indents, a scale and a unit of measure. Each setting except the unit has a boolean flag that
 * marks it as taken from a style element instead of set locally. applyULStyle uses those flags to
 * copy values from a style RawContent, and changesFromULValueExist reports whether any flag is
 * off. getXML writes the values and flags into a Content element. getDifferences compares this
 * element with another one and adds one CompImpactDiffData row for each setting that qualifies.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("serial")
public class RawContent extends GridComponentElement implements Serializable
	{
	private static Log log = LogFactory.getLog(RawContent.class);

	/**
	 * One flag per setting: when true, applyULStyle overwrites the matching value from the style
	 * element, and getXML passes the flag with that value. All flags start false, so a new element
	 * keeps its own values until the flags are set.
	 */
	private boolean useUlStyleRawTOCEntry;
	private boolean useUlStyleRawSourceFile;
	private boolean useUlStyleRawFileFormat;
	private boolean useUlStyleRawSlideNumber;
	private boolean useUlStyleRawSlideNumberRetainPosition;
	private boolean useUlStyleRawImportBackground;
	private boolean useUlStyleRawImportMasterSlide;
	private boolean useUlStyleRawAlignment;
	private boolean useUlStyleRawLeftIndent;
	private boolean useUlStyleRawRightIndent;
    private boolean useUlStyleRawTopIndent;

	private boolean useUlStyleRawScale;

    /**
     * Stays null until set; getRawUnitOfMeasure hides a null or empty value behind a default, but
     * getXML and deepClone read this field directly.
     */
    private String rawUnitOfMeasure;
    private String rawTOCEntry;
    private String rawSourceFile;
    private String rawFileFormat;
    private String rawSlideNumber;
    private boolean rawSlideNumberRetainPosition;
    private boolean rawImportBackground;
    private boolean rawImportMasterSlide;
    private String rawAlignment;
    /**
     * Indents are doubles that getDifferences formats with getMeasurementFromTwips.
     * changeMeasurementUnit rewrites the left, right and top indents in place when the unit changes.
     */
    private double rawLeftIndent;
    private double rawRightIndent;
    private double rawTopIndent;
    /**
     * Written by getXML with Float.toString, and shown with a percent sign by getDifferences:
     * 100.0f becomes "100.0%".
     */
    private float rawScale;

    public RawContent()
		{
        }

	/**
	 * Falls back to "Points" when the unit is null or empty, so callers always get a non-empty
	 * value. For example, null and "" both give "Points", while "Inches" is returned unchanged.
	 */
	public String getRawUnitOfMeasure()
	    {
	    if (rawUnitOfMeasure == null || rawUnitOfMeasure.length() == 0)
	        return "Points";

	    return rawUnitOfMeasure;
	    }

	public void setRawUnitOfMeasure(String rawUnitOfMeasure)
        {
        this.rawUnitOfMeasure = rawUnitOfMeasure;
        }

	public String getRawTOCEntry()
    	{
		return rawTOCEntry;
		}

	public void setRawTOCEntry(String rawTOCEntry)
	    {
		this.rawTOCEntry = rawTOCEntry;
		}

	public String getRawSourceFile()
	    {
		return rawSourceFile;
		}

	public void setRawSourceFile(String rawSourceFile)
	    {
		this.rawSourceFile = rawSourceFile;
		}

	public String getRawFileFormat()
	    {
		return rawFileFormat;
		}

	public void setRawFileFormat(String rawFileFormat)
	    {
		this.rawFileFormat = rawFileFormat;
		}

	public String getRawSlideNumber()
	    {
		return rawSlideNumber;
		}

	public void setRawSlideNumber(String rawSlideNumber)
	    {
		this.rawSlideNumber = rawSlideNumber;
		}

	public boolean getRawSlideNumberRetainPosition()
	    {
		return rawSlideNumberRetainPosition;
		}

	public void setRawSlideNumberRetainPosition(boolean rawSlideNumberRetainPosition)
	    {
		this.rawSlideNumberRetainPosition = rawSlideNumberRetainPosition;
		}

	public boolean getRawImportBackground()
	    {
		return rawImportBackground;
		}

	public void setRawImportBackground(boolean rawImportBackground)
	    {
		this.rawImportBackground = rawImportBackground;
		}

	public boolean getRawImportMasterSlide()
	    {
		return rawImportMasterSlide;
		}

	public void setRawImportMasterSlide(boolean rawImportMasterSlide)
	    {
		this.rawImportMasterSlide = rawImportMasterSlide;
		}

	public String getRawAlignment()
	    {
		return rawAlignment;
		}

	public void setRawAlignment(String rawAlignment)
	    {
		this.rawAlignment = rawAlignment;
		}

	public double getRawLeftIndent()
	    {
		return rawLeftIndent;
		}

	public void setRawLeftIndent(double rawLeftIndent)
	    {
		this.rawLeftIndent = rawLeftIndent;
		}

	public double getRawRightIndent()
	    {
		return rawRightIndent;
		}

	public double getRawTopIndent()
	    {
        return rawTopIndent;
        }
	
	public void setRawTopIndent(double rawTopIndent)
	    {
        this.rawTopIndent = rawTopIndent;
        }

	public void setRawRightIndent(double rawRightIndent)
	    {
		this.rawRightIndent = rawRightIndent;
		}

	public float getRawScale()
	    {
		return rawScale;
		}

	public void setRawScale(float rawScale)
	    {
		this.rawScale = rawScale;
		}

	public boolean getUseUlStyleRawTOCEntry()
	    {
		return useUlStyleRawTOCEntry;
		}

	public void setUseUlStyleRawTOCEntry(boolean useUlStyle)
	    {
		useUlStyleRawTOCEntry = useUlStyle;
		}

	public boolean getUseUlStyleRawSourceFile()
	    {
		return useUlStyleRawSourceFile;
		}

	public void setUseUlStyleRawSourceFile(boolean useUlStyle)
	    {
		useUlStyleRawSourceFile = useUlStyle;
		}

	public boolean getUseUlStyleRawFileFormat()
	    {
		return useUlStyleRawFileFormat;
		}

	public void setUseUlStyleRawFileFormat(boolean useUlStyle)
	    {
		useUlStyleRawFileFormat = useUlStyle;
		}

	public boolean getUseUlStyleRawSlideNumber()
	    {
		return useUlStyleRawSlideNumber;
		}

	public void setUseUlStyleRawSlideNumber(boolean useUlStyle)
	    {
		useUlStyleRawSlideNumber = useUlStyle;
		}

	public boolean getUseUlStyleRawSlideNumberRetainPosition()
	    {
		return useUlStyleRawSlideNumberRetainPosition;
		}

	public void setUseUlStyleRawSlideNumberRetainPosition(boolean useUlStyle)
	    {
		useUlStyleRawSlideNumberRetainPosition = useUlStyle;
		}

	public boolean getUseUlStyleRawImportBackground()
	    {
		return useUlStyleRawImportBackground;
		}

	public void setUseUlStyleRawImportBackground(boolean useUlStyle)
	    {
		useUlStyleRawImportBackground = useUlStyle;
		}

	public boolean getUseUlStyleRawImportMasterSlide()
	    {
		return useUlStyleRawImportMasterSlide;
		}

	public void setUseUlStyleRawImportMasterSlide(boolean useUlStyle)
	    {
		useUlStyleRawImportMasterSlide = useUlStyle;
		}

	public boolean getUseUlStyleRawAlignment()
	    {
		return useUlStyleRawAlignment;
		}

	public void setUseUlStyleRawAlignment(boolean useUlStyle)
	    {
		useUlStyleRawAlignment = useUlStyle;
		}

	public boolean getUseUlStyleRawLeftIndent()
	    {
		return useUlStyleRawLeftIndent;
		}

	public void setUseUlStyleRawLeftIndent(boolean useUlStyle)
	    {
		useUlStyleRawLeftIndent = useUlStyle;
		}

	public boolean getUseUlStyleRawRightIndent()
	    {
		return useUlStyleRawRightIndent;
		}

	public void setUseUlStyleRawRightIndent(boolean useUlStyle)
	    {
		useUlStyleRawRightIndent = useUlStyle;
		}

	public boolean getUseUlStyleRawTopIndent()
	    {
        return useUlStyleRawTopIndent;
        }

    public void setUseUlStyleRawTopIndent(boolean useUlStyleRawTopIndent)
        {
        this.useUlStyleRawTopIndent = useUlStyleRawTopIndent;
        }

    public boolean getUseUlStyleRawScale()
	    {
		return useUlStyleRawScale;
		}

	public void setUseUlStyleRawScale(boolean useUlStyle)
	    {
		useUlStyleRawScale = useUlStyle;
		}

	/**
	 * Builds a Content element with its child elements in a fixed order. Booleans go through
	 * getBooleanAsString and numbers through Double.toString or Float.toString, so an indent of 0
	 * is written as "0.0". Each value element also receives its flag.
	 */
	public String getXML()
	    {
        StringBuilder sbuf = new StringBuilder();

        ComponentXMLUtility.openElement(sbuf, "Content");

    	ComponentXMLUtility.appendElement(sbuf, "TocDt", rawTOCEntry, getUseUlStyleRawTOCEntry());
    	ComponentXMLUtility.appendCdataElement(sbuf, "FileName", rawSourceFile, getUseUlStyleRawSourceFile());
    	ComponentXMLUtility.appendElement(sbuf, "FileFormat", rawFileFormat, getUseUlStyleRawFileFormat());
    	ComponentXMLUtility.appendElement(sbuf, "SlideNumber", rawSlideNumber, getUseUlStyleRawSlideNumber());
    	ComponentXMLUtility.appendElement(sbuf, "RetainRelPos", ComponentXMLUtility.getBooleanAsString(rawSlideNumberRetainPosition), getUseUlStyleRawSlideNumberRetainPosition());
    	ComponentXMLUtility.appendElement(sbuf, "ImportBG", ComponentXMLUtility.getBooleanAsString(rawImportBackground), getUseUlStyleRawImportBackground());
    	ComponentXMLUtility.appendElement(sbuf, "ImportMSlide", ComponentXMLUtility.getBooleanAsString(rawImportMasterSlide), getUseUlStyleRawImportMasterSlide());
    	ComponentXMLUtility.appendElement(sbuf, "Align", rawAlignment, getUseUlStyleRawAlignment());
    	ComponentXMLUtility.appendElement(sbuf, "LInd", Double.toString(rawLeftIndent), getUseUlStyleRawLeftIndent());
    	ComponentXMLUtility.appendElement(sbuf, "RInd", Double.toString(rawRightIndent), getUseUlStyleRawRightIndent());
    	ComponentXMLUtility.appendElement(sbuf, "TInd", Double.toString(rawTopIndent), getUseUlStyleRawTopIndent());
        // The unit of measure is written with no flag, once for each indent and again below as
        // rawUOM, so all four elements always carry the same stored value.
        ComponentXMLUtility.appendElement(sbuf, "LIndUsrCrd", rawUnitOfMeasure);
        ComponentXMLUtility.appendElement(sbuf, "RIndUsrCrd", rawUnitOfMeasure);
        ComponentXMLUtility.appendElement(sbuf, "TIndUsrCrd", rawUnitOfMeasure);
    	ComponentXMLUtility.appendElement(sbuf, "Scale", Float.toString(rawScale), getUseUlStyleRawScale());

        ComponentXMLUtility.appendElement(sbuf, "rawUOM", rawUnitOfMeasure);

        ComponentXMLUtility.closeElement(sbuf, "Content");

		return sbuf.toString();
	    }

	/**
	 * The output depends only on this element's own fields: the colour, font, border lists and
	 * originalStyle are not read, and the result of getXML is appended unchanged.
	 */
	@Override
	public void appendXML(StringBuilder sbuf, List colourList, List fontFaceList, List fontStyleList, List borderList, boolean originalStyle) 
	    {
	    sbuf.append(getXML());
	    }

	/**
	 * Copies every setting and flag field by field into a new instance. Each field is either a
	 * primitive or an immutable String, so the copy shares no changeable state with this element.
	 * A new setting needs a line here as well, or clones will silently lose it.
	 */
	@Override
	public RawContent deepClone()
	    {
		RawContent raw = new RawContent();
		raw.rawUnitOfMeasure = this.rawUnitOfMeasure;
		
		raw.rawTOCEntry = this.rawTOCEntry;
		raw.rawSourceFile = this.rawSourceFile;
		raw.rawFileFormat = this.rawFileFormat;
		raw.rawSlideNumber = this.rawSlideNumber;
		raw.rawSlideNumberRetainPosition = this.rawSlideNumberRetainPosition;
		raw.rawImportBackground = this.rawImportBackground;
		raw.rawImportMasterSlide = this.rawImportMasterSlide;
		raw.rawAlignment = this.rawAlignment;
		raw.rawLeftIndent = this.rawLeftIndent;
		raw.rawRightIndent = this.rawRightIndent;
		raw.rawTopIndent = this.rawTopIndent;
		raw.rawScale = this.rawScale;
		raw.rawUnitOfMeasure = this.rawUnitOfMeasure;
		
		raw.useUlStyleRawTOCEntry = this.useUlStyleRawTOCEntry;
		raw.useUlStyleRawSourceFile = this.useUlStyleRawSourceFile;
		raw.useUlStyleRawFileFormat = this.useUlStyleRawFileFormat;
		raw.useUlStyleRawSlideNumber = this.useUlStyleRawSlideNumber;
		raw.useUlStyleRawSlideNumberRetainPosition = this.useUlStyleRawSlideNumberRetainPosition;
		raw.useUlStyleRawImportBackground = this.useUlStyleRawImportBackground;
		raw.useUlStyleRawImportMasterSlide = this.useUlStyleRawImportMasterSlide;
		raw.useUlStyleRawAlignment = this.useUlStyleRawAlignment;
		raw.useUlStyleRawLeftIndent = this.useUlStyleRawLeftIndent;
		raw.useUlStyleRawRightIndent = this.useUlStyleRawRightIndent;
		raw.useUlStyleRawTopIndent = this.useUlStyleRawTopIndent;
		raw.useUlStyleRawScale = this.useUlStyleRawScale;
	    return raw;
	    }

	/**
	 * Copies only the values whose own flag is set on this element. The flags of styleContent are
	 * never read, so an element with every flag false is left unchanged. Flags and values are
	 * separate fields, so set the flags first, through setUseULStyleFlags or copyUseULStyleFlags,
	 * and then call this method.
	 */
	public void applyULStyle(RawContent styleContent)
	    {
		if (useUlStyleRawTOCEntry)
			this.rawTOCEntry = styleContent.rawTOCEntry;
		if (useUlStyleRawSourceFile)
			this.rawSourceFile = styleContent.rawSourceFile;
		if (useUlStyleRawFileFormat)
			this.rawFileFormat = styleContent.rawFileFormat;
		if (useUlStyleRawSlideNumber)
			this.rawSlideNumber = styleContent.rawSlideNumber;
		if (useUlStyleRawSlideNumberRetainPosition)
			this.rawSlideNumberRetainPosition = styleContent.rawSlideNumberRetainPosition;
		if (useUlStyleRawImportBackground)
			this.rawImportBackground = styleContent.rawImportBackground;
		if (useUlStyleRawImportMasterSlide)
			this.rawImportMasterSlide = styleContent.rawImportMasterSlide;
		if (useUlStyleRawAlignment)
			this.rawAlignment = styleContent.rawAlignment;
		if (useUlStyleRawLeftIndent)
			this.rawLeftIndent = styleContent.rawLeftIndent;
		if (useUlStyleRawRightIndent)
			this.rawRightIndent = styleContent.rawRightIndent;
		if (useUlStyleRawTopIndent)
		    this.rawTopIndent = styleContent.rawTopIndent;
		if (useUlStyleRawScale)
			this.rawScale = styleContent.rawScale;
	    }

	/**
	 * Converts the stored left, right and top indents from the old unit to the new one by calling
	 * VRMUtility. Calling it twice with the same pair converts the values twice, so callers must
	 * call it once for each real change of unit.
	 */
	@Override
	public void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit)
		{
        rawLeftIndent = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, rawLeftIndent, true);
        rawRightIndent = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, rawRightIndent, true);
        rawTopIndent = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit, rawTopIndent, true);
		}

    /**
     * A fixed label for this element type; it does not depend on any field.
     */
    @Override
    public String getElementDescription()
	    {
        return "Raw content";
	    }

    /**
     * Sets all twelve flags to the same value. After true, applyULStyle replaces every value and
     * changesFromULValueExist returns false; after false, the result is the reverse.
     */
    @Override
    public void setUseULStyleFlags(boolean val)
		{
		setUseUlStyleRawTOCEntry(val);		
		setUseUlStyleRawSourceFile(val);		
		setUseUlStyleRawFileFormat(val);		
		setUseUlStyleRawSlideNumber(val);		
		setUseUlStyleRawSlideNumberRetainPosition(val);		
		setUseUlStyleRawImportBackground(val);		
		setUseUlStyleRawImportMasterSlide(val);		
		setUseUlStyleRawAlignment(val);		
		setUseUlStyleRawLeftIndent(val);		
		setUseUlStyleRawRightIndent(val);		
		setUseUlStyleRawTopIndent(val);		
		setUseUlStyleRawScale(val);		
		}

	/**
	 * Copies only the flags, never the values, and does nothing when the source is another kind of
	 * GridComponentElement. The source is read through its getters, so the copy is a snapshot
	 * taken at call time.
	 */
	@Override
	public void copyUseULStyleFlags(GridComponentElement sourceGridComponentElement)
		{
		if (sourceGridComponentElement instanceof RawContent)
			{
			RawContent sourceRawContent = (RawContent)sourceGridComponentElement;
			setUseUlStyleRawTOCEntry(sourceRawContent.getUseUlStyleRawTOCEntry());		
			setUseUlStyleRawSourceFile(sourceRawContent.getUseUlStyleRawSourceFile());		
			setUseUlStyleRawFileFormat(sourceRawContent.getUseUlStyleRawFileFormat());		
			setUseUlStyleRawSlideNumber(sourceRawContent.getUseUlStyleRawSlideNumber());		
			setUseUlStyleRawSlideNumberRetainPosition(sourceRawContent.getUseUlStyleRawSlideNumberRetainPosition());		
			setUseUlStyleRawImportBackground(sourceRawContent.getUseUlStyleRawImportBackground());		
			setUseUlStyleRawImportMasterSlide(sourceRawContent.getUseUlStyleRawImportMasterSlide());		
			setUseUlStyleRawAlignment(sourceRawContent.getUseUlStyleRawAlignment());		
			setUseUlStyleRawLeftIndent(sourceRawContent.getUseUlStyleRawLeftIndent());		
			setUseUlStyleRawRightIndent(sourceRawContent.getUseUlStyleRawRightIndent());		
			setUseUlStyleRawTopIndent(sourceRawContent.getUseUlStyleRawTopIndent());
			setUseUlStyleRawScale(sourceRawContent.getUseUlStyleRawScale());
			}
		}

    /**
     * Returns true as soon as one flag is false, because the else-if chain stops at the first
     * false flag. For example, if every flag is true except scale, the last branch sets the result
     * to true; if all flags are true, it stays false. The result depends only on the flags, not on
     * iRefStyleDefnDefltFlg or on the values.
     */
    @Override
    public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg)
    	{
    	boolean changesExist = false;
		if (getUseUlStyleRawTOCEntry() == false)
			changesExist = true;
		else if (getUseUlStyleRawSourceFile() == false)
			changesExist = true;
		else if (getUseUlStyleRawFileFormat() == false)
			changesExist = true;
		else if (getUseUlStyleRawSlideNumber() == false)
			changesExist = true;
		else if (getUseUlStyleRawSlideNumberRetainPosition() == false)
			changesExist = true;
		else if (getUseUlStyleRawImportBackground() == false)
			changesExist = true;
		else if (getUseUlStyleRawImportMasterSlide() == false)
			changesExist = true;
		else if (getUseUlStyleRawAlignment() == false)
			changesExist = true;
		else if (getUseUlStyleRawLeftIndent() == false)
			changesExist = true;
		else if (getUseUlStyleRawRightIndent() == false)
			changesExist = true;
		else if (getUseUlStyleRawTopIndent() == false)
			changesExist = true;
		else if (getUseUlStyleRawScale() == false)
			changesExist = true;
		return changesExist;
    	}

    /**
     * Works in two modes. When sameNotInherited is false, a row is added for each setting that
     * differs from other. When it is true, a row is added for each setting equal to other whose
     * flag on orig is false, meaning the value matches but is set locally. The rows describe this
     * element and other, and orig is read only for its flags. All rows share type and the tab key,
     * and each row has its own label key.
     */
    public void getDifferences(List<CompImpactDiffData> differences, RawContent other, String type, String userUnit, 
            boolean allDifferences, boolean sameNotInherited, RawContent orig)
        {
        String tab = "raw.content.label";

        // String settings are skipped entirely when this element's value is null, even if other
        // has a value. For example, "A" against "B" adds a row in the first mode, while null
        // against "B" adds nothing in either mode. equals tolerates a null on the other side, so
        // other's value may be null.
        if ((!sameNotInherited && rawTOCEntry != null && !rawTOCEntry.equals(other.rawTOCEntry)) 
                || (sameNotInherited && rawTOCEntry != null && rawTOCEntry.equals(other.rawTOCEntry) && !orig.useUlStyleRawTOCEntry))
            differences.add(new CompImpactDiffData(type, tab, "widget.tocentry.label", 
                    rawTOCEntry, other.rawTOCEntry, sameNotInherited));
        if ((!sameNotInherited && rawSourceFile != null && !rawSourceFile.equals(other.rawSourceFile)) 
                || (sameNotInherited && rawSourceFile != null && rawSourceFile.equals(other.rawSourceFile) && !orig.useUlStyleRawSourceFile))
            differences.add(new CompImpactDiffData(type, tab, "raw.content.source.file.label", 
                    rawSourceFile, other.rawSourceFile, sameNotInherited));
        if ((!sameNotInherited && rawFileFormat != null && !rawFileFormat.equals(other.rawFileFormat)) 
                || (sameNotInherited && rawFileFormat != null && rawFileFormat.equals(other.rawFileFormat) && !orig.useUlStyleRawFileFormat))
            differences.add(new CompImpactDiffData(type, tab, "raw.content.file.format.label", 
                    rawFileFormat, other.rawFileFormat, sameNotInherited));
        if ((!sameNotInherited && rawSlideNumber != null && !rawSlideNumber.equals(other.rawSlideNumber)) 
                || (sameNotInherited && rawSlideNumber != null && rawSlideNumber.equals(other.rawSlideNumber) && !orig.useUlStyleRawSlideNumber))
            differences.add(new CompImpactDiffData(type, tab, "raw.content.slide.number.label", 
                    rawSlideNumber, other.rawSlideNumber, sameNotInherited));
        // Boolean settings have no null case, and getCheckedState turns each side into its display
        // text for the row.
        if ((!sameNotInherited && rawSlideNumberRetainPosition != other.rawSlideNumberRetainPosition) 
                || (sameNotInherited && rawSlideNumberRetainPosition == other.rawSlideNumberRetainPosition && !orig.useUlStyleRawSlideNumberRetainPosition))
            differences.add(new CompImpactDiffData(type, tab, "raw.content.slide.number.retain.position.label", 
                    ComponentImpactHelper.getCheckedState(rawSlideNumberRetainPosition), 
                    ComponentImpactHelper.getCheckedState(other.rawSlideNumberRetainPosition), sameNotInherited));
        if ((!sameNotInherited && rawImportBackground != other.rawImportBackground) 
                || (sameNotInherited && rawImportBackground == other.rawImportBackground && !orig.useUlStyleRawImportBackground))
            differences.add(new CompImpactDiffData(type, tab, "raw.content.import.background.label", 
                    ComponentImpactHelper.getCheckedState(rawImportBackground), 
                    ComponentImpactHelper.getCheckedState(other.rawImportBackground), sameNotInherited));
       if ((!sameNotInherited && rawImportMasterSlide != other.rawImportMasterSlide) 
                || (sameNotInherited && rawImportMasterSlide == other.rawImportMasterSlide && !orig.useUlStyleRawImportMasterSlide))
            differences.add(new CompImpactDiffData(type, tab, "raw.content.import.from.master.slide.label", 
                    ComponentImpactHelper.getCheckedState(rawImportMasterSlide), 
                    ComponentImpactHelper.getCheckedState(other.rawImportMasterSlide), sameNotInherited));

        if ((!sameNotInherited && rawAlignment != null && !rawAlignment.equals(other.rawAlignment)) 
                || (sameNotInherited && rawAlignment != null && rawAlignment.equals(other.rawAlignment) && !orig.useUlStyleRawAlignment))
            differences.add(new CompImpactDiffData(type, tab, "raw.content.alignment", 
                    rawAlignment, other.rawAlignment, sameNotInherited));
        // Indents are compared as raw doubles but reported through getMeasurementFromTwips, so two
        // rows can show the same text when the stored values differ by less than the display
        // precision.
        if ((!sameNotInherited && rawLeftIndent != other.rawLeftIndent) 
                || (sameNotInherited && rawLeftIndent == other.rawLeftIndent && !orig.useUlStyleRawLeftIndent))
            differences.add(new CompImpactDiffData(type, tab, "widget.txtlftind.label", 
                    ComponentImpactHelper.getMeasurementFromTwips(userUnit, rawLeftIndent), 
                    ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.rawLeftIndent), sameNotInherited));
        if ((!sameNotInherited && rawRightIndent != other.rawRightIndent) 
                || (sameNotInherited && rawRightIndent == other.rawRightIndent && !orig.useUlStyleRawRightIndent))
            differences.add(new CompImpactDiffData(type, tab, "widget.txtrghtind.label", 
                    ComponentImpactHelper.getMeasurementFromTwips(userUnit, rawRightIndent), 
                    ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.rawRightIndent), sameNotInherited));
        // top indent is compared on its displayed value
        String topIndent = ComponentImpactHelper.getMeasurementFromTwips(userUnit, rawTopIndent);
        // Because equality is tested on the formatted strings, two top indents that round to the
        // same text in userUnit count as equal in both modes.
        String topIndentOther = ComponentImpactHelper.getMeasurementFromTwips(userUnit, other.rawTopIndent);
        if ((!sameNotInherited && !topIndent.equals(topIndentOther)) 
                || (sameNotInherited && topIndent.equals(topIndentOther) && !orig.useUlStyleRawTopIndent))
            differences.add(new CompImpactDiffData(type, tab, "widget.txttopind.label", 
                    topIndent, topIndentOther, sameNotInherited));

        // Scale is compared as a raw float, so any difference at all counts, and both sides are
        // shown with a percent sign, for example "100.0%" against "50.0%".
        if ((!sameNotInherited && rawScale != other.rawScale) 
                || (sameNotInherited && rawScale == other.rawScale && !orig.useUlStyleRawScale))
            differences.add(new CompImpactDiffData(type, tab, "raw.content.scale.label", 
                    rawScale + "%", other.rawScale + "%", sameNotInherited));
        }
}

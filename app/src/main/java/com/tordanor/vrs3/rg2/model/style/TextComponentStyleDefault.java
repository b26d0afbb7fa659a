/*
 * Holds the default text settings of a text component: table-of-contents text, font attributes,
 * alignment, spacing, keep and break flags, indents, kerning and column layout. During parsing the
 * font attributes are stored in the flat Font* fields. processElementFinalData then moves them
 * into a Font object and resets the flat fields, so from then on Font is the only holder of font
 * data. toXML, deepClone and getDifferences all reach the font through Font rather than through
 * the flat fields. getDifferences formats its values with ComponentImpactHelper for display.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * Represents Default Text Style Data for a Text Component.
 * 
 * 
 */

public class TextComponentStyleDefault extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;
	/**
	 * Written through createCDATAElement, unlike every other string field of this class, which
	 * goes through createElement.
	 */
	public String TocDt;
	/**
	 * FontName through FontShadow, together with FontFore and FontBG below, only hold parsed
	 * values until processElementFinalData moves them into Font. After that move they are null,
	 * zero or false, and no method here reads them.
	 */
	public String FontName;
	public String FontCase;
	public double FontSize;
	public boolean FontBold;
	public boolean FontItalic;
	public boolean FontUnderline;
	public boolean FontStrike;
	public boolean FontSuperscript;
	public boolean FontSubscript;
	public boolean FontShadow;

	@VRSXMLElement(complexType = true)
	public FontFore FontFore;

	@VRSXMLElement(complexType = true)
	public FontBG FontBG;

	public String Align;
	public String GapTyp;
	public double Gap;
	public double SpBfr;
	public double SpAft;
	public boolean Nxt;
	public boolean PgBrk;
	public boolean Tog;
	/**
	 * LInd and RInd are the indent values that getDifferences compares and displays; the Val and
	 * Unit companions are only written out and cloned.
	 */
	public double LInd;
	public double LIndVal;
	public String LIndUnit;
	public double RInd;
	public double RIndVal;
	public String RIndUnit;
	public double Kerning;
	/**
	 * RptSecCols, NoCols and ColsGap are compared together as one formatted string; ColsGapVal and
	 * ColsGapUnit are only written out and cloned.
	 */
	public double RptSecCols;
	public double NoCols;
	public double ColsGap;
	public double ColsGapVal;
	public String ColsGapUnit;

	/**
	 * Font Data for this Default Style.
	 */
	public Font Font;

	/**
	 * Default Constructor.
	 */
	public TextComponentStyleDefault()
	{
		super();
	}

	public TextComponentStyleDefault(XMLReader parser)
	{
		super(parser);
	}

	public TextComponentStyleDefault(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}

	/**
	 * Moves the parsed font fields into a new Font instance.
	 */
	@Override
	protected void processElementFinalData()
	{
		// When no element was parsed, Font stays null and toXML then writes no font data.
		if (!elementsParsedSet.isEmpty())
		{
			Font = new Font();

			Font.FontName = this.FontName;
			Font.FontCase = this.FontCase;
			Font.FontSize = this.FontSize;
			Font.FontBold = this.FontBold;
			Font.FontItalic = this.FontItalic;
			Font.FontUnderline = this.FontUnderline;
			Font.FontStrike = this.FontStrike;
			Font.FontSuperscript = this.FontSuperscript;
			Font.FontSubscript = this.FontSubscript;
			Font.FontShadow = this.FontShadow;
			// FontFore and FontBG are handed to Font by reference, not copied. The reset below
			// nulls this object's references, so Font holds the only references to them from here.
			Font.FontFore = this.FontFore;
			Font.FontBG = this.FontBG;

			Font.initializeElementsParsedSet(elementsParsedSet);

			// The reset must follow the copy; run before it, Font would receive only nulls, zeros
			// and false. Afterwards the flat fields no longer duplicate Font.
			intializeFontDataToDefaultValues();
		}
	}

	/**
	 * Set non-primitive Font Fields to NULL and primitive Font Fields to their zero value.
	 */
	private void intializeFontDataToDefaultValues()
	{
		FontName = null;
		FontCase = null;
		FontSize = 0;
		FontBold = false;
		FontItalic = false;
		FontUnderline = false;
		FontStrike = false;
		FontSuperscript = false;
		FontSubscript = false;
		FontShadow = false;

		FontFore = null;
		FontBG = null;
	}

	/**
	 * Writes the Contents of this Default Style to an XML String.
	 * 
	 * @return XML.
	 */
	public String toXML()
	{
		final StringBuilder sb = new StringBuilder();

		sb.append(XMLUtil.openTag("Default"));
		sb.append(XMLUtil.createCDATAElement("TocDt", TocDt));

		if (Font != null)
		{
			// The flag is set on the Font object itself, so it stays true after this call,
			// including on any later write of the same Font.
			Font.outputFontShadow = true;
			sb.append(Font.toXML());
		}

		sb.append(XMLUtil.createElement("Align", Align));
		sb.append(XMLUtil.createElement("GapTyp", GapTyp));
		sb.append(XMLUtil.createElement("Gap", Gap));
		sb.append(XMLUtil.createElement("SpBfr", SpBfr));
		sb.append(XMLUtil.createElement("SpAft", SpAft));

		sb.append(XMLUtil.createElement("Nxt", Nxt));
		sb.append(XMLUtil.createElement("PgBrk", PgBrk));
		sb.append(XMLUtil.createElement("Tog", Tog));

		sb.append(XMLUtil.createElement("LInd", LInd));
		sb.append(XMLUtil.createElement("LIndVal", LIndVal));
		sb.append(XMLUtil.createElement("LIndUnit", LIndUnit));

		sb.append(XMLUtil.createElement("RInd", RInd));
		sb.append(XMLUtil.createElement("RIndVal", RIndVal));
		sb.append(XMLUtil.createElement("RIndUnit", RIndUnit));

		sb.append(XMLUtil.createElement("Kerning", Kerning));
		sb.append(XMLUtil.createElement("RptSecCols", RptSecCols));
		sb.append(XMLUtil.createElement("NoCols", NoCols));
		sb.append(XMLUtil.createElement("ColsGap", ColsGap));
		sb.append(XMLUtil.createElement("ColsGapVal", ColsGapVal));
		sb.append(XMLUtil.createElement("ColsGapUnit", ColsGapUnit));

		sb.append(XMLUtil.closeTag("Default"));

		return sb.toString();
	}

	/**
	 * @see com.tordanor.vrs3.rg2.model.common.SAXElementHandler#deepClone()
	 */
	@Override
	public TextComponentStyleDefault deepClone()
	{
		final TextComponentStyleDefault newTextComponentStyleDefault = new TextComponentStyleDefault();
		super.deepCloneBase(newTextComponentStyleDefault);

		// The flat font fields are not copied. Once processElementFinalData has run they hold only
		// reset values, and the font data reaches the clone through Font's own deep copy below.
		newTextComponentStyleDefault.TocDt = TocDt;
		newTextComponentStyleDefault.Align = Align;
		newTextComponentStyleDefault.GapTyp = GapTyp;
		newTextComponentStyleDefault.Gap = Gap;
		newTextComponentStyleDefault.SpBfr = SpBfr;
		newTextComponentStyleDefault.SpAft = SpAft;

		newTextComponentStyleDefault.Nxt = Nxt;
		newTextComponentStyleDefault.PgBrk = PgBrk;
		newTextComponentStyleDefault.Tog = Tog;

		newTextComponentStyleDefault.LInd = LInd;
		newTextComponentStyleDefault.LIndVal = LIndVal;
		newTextComponentStyleDefault.LIndUnit = LIndUnit;

		newTextComponentStyleDefault.RInd = RInd;
		newTextComponentStyleDefault.RIndVal = RIndVal;
		newTextComponentStyleDefault.RIndUnit = RIndUnit;

		newTextComponentStyleDefault.Kerning = Kerning;
		newTextComponentStyleDefault.RptSecCols = RptSecCols;
		newTextComponentStyleDefault.NoCols = NoCols;
		newTextComponentStyleDefault.ColsGap = ColsGap;
		newTextComponentStyleDefault.ColsGapVal = ColsGapVal;
		newTextComponentStyleDefault.ColsGapUnit = ColsGapUnit;

		if (Font != null)
			newTextComponentStyleDefault.Font = Font.deepClone();

		return newTextComponentStyleDefault;
	}

	/**
	 * Deep Comparison of differences between two Default Component Style.
	 * 
	 * @param differences
	 *           List of Differences.
	 * @param other
	 *           Default Text Component Style.
	 * @param type
	 *           Component Type.
	 * @param userUnit
	 *           User Unit.
	 * @param allDifferences
	 *           Flag indicates if all differences should be captured or just 1.
	 * @param sameNotInherited
	 *           Flag indicates if attributes comes from an overriding Foreground/Background.
	 * @param overrides
	 *           List of Overridden Attributes.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, TextComponentStyleDefault other, String type, String userUnit,
	      boolean allDifferences, boolean sameNotInherited, Set<String> overrides)
	{
		// allDifferences is not read here, so every attribute is checked. Each test records a
		// mismatch when sameNotInherited is false; when it is true, each test records an equal
		// value whose PREFIX path is in overrides.
		final String TAB = "widget.textentry.label";
		final String PREFIX = "/Style/Default";

		// A null TocDt on this side is never recorded, in either mode.
		if ((!sameNotInherited && TocDt != null && !TocDt.equals(other.TocDt))
		      || (sameNotInherited && TocDt != null && TocDt.equals(other.TocDt) && overrides.contains(PREFIX + "/TocDt")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.tocentry.label", TocDt, other.TocDt, sameNotInherited));

		// Both Font objects must be non-null, because Font is called without a check. The six
		// label keys, the overrides and PREFIX are passed on for Font to use in its own entries.
		Font.getDifferences(differences, other.Font, type, TAB, "widget.txtfont.label", "widget.fontcase.label",
		      "widget.txtfntsz.label", "widget.txtfntstyl.label", "widget.txtforegnd.label", "widget.txtbckgnd.label",
		      sameNotInherited, overrides, PREFIX);

		if ((!sameNotInherited && Align != null && !Align.equals(other.Align))
		      || (sameNotInherited && Align != null && Align.equals(other.Align) && overrides.contains(PREFIX + "/Align")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtalign.label", Align, other.Align, sameNotInherited));

		// GapTyp and Gap are compared as one string, so a change in either one yields a single
		// entry. For example, GapTyp "x" with Gap 12 gives "x, 12.0" followed by PT. A null GapTyp
		// turns into the text "null" instead of failing, and the override path for the pair is
		// /GapTyp.
		final String lineSpacing = GapTyp + ", " + Gap + ComponentImpactHelper.PT;
		final String lineSpacingOther = other.GapTyp + ", " + other.Gap + ComponentImpactHelper.PT;
		if ((!sameNotInherited && !lineSpacing.equals(lineSpacingOther))
		      || (sameNotInherited && lineSpacing.equals(lineSpacingOther) && overrides.contains(PREFIX + "/GapTyp")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtfntlnspace.label", lineSpacing, lineSpacingOther,
			      sameNotInherited));

		// Doubles are compared exactly, so 12.0 against 12.000001 counts as a difference. The
		// values are displayed with the PT suffix.
		if ((!sameNotInherited && SpBfr != other.SpBfr)
		      || (sameNotInherited && SpBfr == other.SpBfr && overrides.contains(PREFIX + "/SpBfr")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.spacebef.label", SpBfr + ComponentImpactHelper.PT, other.SpBfr
			      + ComponentImpactHelper.PT, sameNotInherited));

		if ((!sameNotInherited && SpAft != other.SpAft)
		      || (sameNotInherited && SpAft == other.SpAft && overrides.contains(PREFIX + "/SpAft")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.spaceaft.label", SpAft + ComponentImpactHelper.PT, other.SpAft
			      + ComponentImpactHelper.PT, sameNotInherited));

		// Boolean flags are displayed through getCheckedState instead of as raw true or false.
		if ((!sameNotInherited && Nxt != other.Nxt)
		      || (sameNotInherited && Nxt == other.Nxt && overrides.contains(PREFIX + "/Nxt")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtkeepwthnxt.label",
			      ComponentImpactHelper.getCheckedState(Nxt), ComponentImpactHelper.getCheckedState(other.Nxt), sameNotInherited));

		if ((!sameNotInherited && PgBrk != other.PgBrk)
		      || (sameNotInherited && PgBrk == other.PgBrk && overrides.contains(PREFIX + "/PgBrk")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtpgbrkbef.label", ComponentImpactHelper.getCheckedState(PgBrk),
			      ComponentImpactHelper.getCheckedState(other.PgBrk), sameNotInherited));

		if ((!sameNotInherited && Tog != other.Tog)
		      || (sameNotInherited && Tog == other.Tog && overrides.contains(PREFIX + "/Tog")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtkptogthr.label", ComponentImpactHelper.getCheckedState(Tog),
			      ComponentImpactHelper.getCheckedState(other.Tog), sameNotInherited));

		// The comparison uses the raw LInd and RInd values, while the displayed values go through
		// getMeasurementFromPoints with userUnit.
		if ((!sameNotInherited && LInd != other.LInd)
		      || (sameNotInherited && LInd == other.LInd && overrides.contains(PREFIX + "/LInd")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtlftind.label", ComponentImpactHelper.getMeasurementFromPoints(
			      userUnit, LInd), ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.LInd), sameNotInherited));

		if ((!sameNotInherited && RInd != other.RInd)
		      || (sameNotInherited && RInd == other.RInd && overrides.contains(PREFIX + "/RInd")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtrghtind.label", ComponentImpactHelper
			      .getMeasurementFromPoints(userUnit, RInd), ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.RInd),
			      sameNotInherited));

		if ((!sameNotInherited && Kerning != other.Kerning)
		      || (sameNotInherited && Kerning == other.Kerning && overrides.contains(PREFIX + "/Kerning")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtfntkern.label", Kerning + ComponentImpactHelper.PT,
			      other.Kerning + ComponentImpactHelper.PT, sameNotInherited));

		// Column layout is reduced to one string per side by getReportSectionColumns. Any change
		// in RptSecCols, NoCols or ColsGap therefore produces a single entry, whose override path
		// is /RptSecCols.
		final String cols = ComponentImpactHelper.getReportSectionColumns(RptSecCols, NoCols, ColsGap, userUnit);
		final String colsOther = ComponentImpactHelper.getReportSectionColumns(other.RptSecCols, other.NoCols, other.ColsGap,
		      userUnit);
		if ((!sameNotInherited && !cols.equals(colsOther))
		      || (sameNotInherited && cols.equals(colsOther) && overrides.contains(PREFIX + "/RptSecCols")))
			differences.add(new CompImpactDiffData(type, TAB, "widget.reportSection.label", cols, colsOther, sameNotInherited));
	}
}

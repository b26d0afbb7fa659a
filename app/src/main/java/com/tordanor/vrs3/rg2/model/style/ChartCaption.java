/*
 * Models a chart caption: visibility, text, an optional footnote, alignment, font, and spacing
 * before and after. During parsing the font values land in flat fields. Once the element ends,
 * processElementFinalData gathers them into a single Font object and clears the flat copies, so
 * toXML and getDifferences read font data only from Font. getDifferences compares this caption
 * with another and appends one CompImpactDiffData per reported field, handing the font comparison
 * to Font.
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

public class ChartCaption extends SAXElementHandler {

	private static final long serialVersionUID = 1L;
	
	public boolean Show;
	public String Text;
	
	// complex type
	@VRSXMLElement(complexType=true)
	public Footnote Footnote;
	
	public String  Align;
	
	// collapsed font data
	public String  FontName;
	/**
	 * These flat font fields are filled while parsing; they are moved into Font and reset once the
	 * element is finished.
	 */
	public String  FontCase;
	public double  FontSize;
	public boolean FontBold;
	public boolean FontItalic;
	public boolean FontUnderline;
	public boolean FontStrike;
	public boolean FontSuperscript;
	public boolean FontSubscript;
	public boolean FontShadow;
	
	@VRSXMLElement(complexType=true)
	public FontFore FontFore;
	
	@VRSXMLElement(complexType=true)
	public FontBG FontBG;

	// end font data

	public double spBfr;
	public double spAft;
	
	/**
	 * Built only when at least one child element was parsed and stays null otherwise, in which
	 * case toXML writes no font.
	 */
	public Font Font; // valid if anything processed
	
	// client code must instantiate
	public ChartCaption() {
	}		
	
	// client code supplies and makes the registration call
	public ChartCaption(XMLReader parser) {
		super(parser);
	}
	
	// constructor for pass-through parsing of attribute(s)
	public ChartCaption(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	/**
	 * Runs after this element has been parsed. elementsParsedSet holds every parsed child, not
	 * only the font ones, so a caption where only Show was parsed still gets a Font built from
	 * default flat values. The same parsed set is passed to the Font through
	 * initializeElementsParsedSet.
	 */
	@Override
	protected void processElementFinalData() {
		if (!this.elementsParsedSet.isEmpty()) {
			this.Font = new Font();
			this.Font.FontName = FontName;
			this.Font.FontCase = FontCase;
			this.Font.FontSize = FontSize;
			this.Font.FontBold = FontBold;
			this.Font.FontItalic = FontItalic;
			this.Font.FontUnderline = FontUnderline;
			this.Font.FontStrike = FontStrike;
			this.Font.FontSuperscript = FontSuperscript;
			this.Font.FontSubscript = FontSubscript;
			this.Font.FontShadow = FontShadow;
			this.Font.FontFore = FontFore;
			this.Font.FontBG = FontBG;
			this.Font.initializeElementsParsedSet(elementsParsedSet);
			// Clearing the flat fields leaves Font as the only holder of the font data, and the
			// FontFore and FontBG objects are now referenced from Font alone.
			this.intializeFontDataToDefaultValues();
		}
	}

	/** Resets all of the collapsed Font fields, maintained in this class, to their default values */
	private void intializeFontDataToDefaultValues() {
		FontName = null;
		FontCase = null;
		FontSize = 0.0;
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
	
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		// Written under the tag Caption; Footnote and Font add their own child elements when they
		// are present.
		sb.append(XMLUtil.openTag("Caption"));
		sb.append(XMLUtil.createElement("Show", Show));
		sb.append(XMLUtil.createCDATAElement("Text", Text));
		if (Footnote != null) sb.append(Footnote.toXML());
		sb.append(XMLUtil.createElement("Align", Align));
		if (this.Font != null) {
			// outputFontShadow is set on this caption's own Font and stays true after this call.
			this.Font.outputFontShadow = true; // overrides standard font processing
			sb.append(this.Font.toXML());
		}
		sb.append(XMLUtil.createElement("spBfr", spBfr));
		sb.append(XMLUtil.createElement("spAft", spAft));
		
		sb.append(XMLUtil.closeTag("Caption"));
		return sb.toString();
	}

	@Override
	/** Performs a deep clone of this object */
	public ChartCaption deepClone() {
		ChartCaption clonedChartCaption = new ChartCaption();
		super.deepCloneBase(clonedChartCaption);
		clonedChartCaption.Show = this.Show;
		clonedChartCaption.Text = this.Text;
		if (Footnote != null) clonedChartCaption.Footnote = this.Footnote.deepClone();
		clonedChartCaption.Align = this.Align;
		clonedChartCaption.FontName = this.FontName;
		clonedChartCaption.FontCase = this.FontCase;
		clonedChartCaption.FontSize = this.FontSize;
		clonedChartCaption.FontBold = this.FontBold;
		clonedChartCaption.FontItalic = this.FontItalic;
		clonedChartCaption.FontUnderline = this.FontUnderline;
		clonedChartCaption.FontStrike = this.FontStrike;
		clonedChartCaption.FontSuperscript = this.FontSuperscript;
		clonedChartCaption.FontSubscript = this.FontSubscript;
		clonedChartCaption.FontShadow = this.FontShadow;
		if (FontFore != null) clonedChartCaption.FontFore = this.FontFore.deepClone();
		if (FontBG != null) clonedChartCaption.FontBG = this.FontBG.deepClone();
		clonedChartCaption.spBfr = this.spBfr;
		clonedChartCaption.spAft = this.spAft;
		// The flat font fields are copied too, but after processElementFinalData they hold
		// defaults; the real font data travels with the cloned Font.
		if (Font != null) clonedChartCaption.Font = this.Font.deepClone();
		return clonedChartCaption;
	}

	/**
	 * Accumulates the differences between the caption and another caption.
	 * 
	 * 
	 * @param differences   Accumulates the component impact report differences
	 * @param other         A base component caption for comparison
	 * @param type          Component impact scan type
	 * @param userUnit      User preferences unit literal (not used)
	 * @param allDifferences Not used
	 * @param sameNotInherited If true, report values that are the same and overridden; else report values that differ
	 * @param overrides Set of overridden style and other XPath expressions
	 */
	public void getDifferences(List<CompImpactDiffData> differences, 
			ChartCaption other,
			String type,
			String userUnit,
			boolean allDifferences,
			boolean sameNotInherited,
			Set<String> overrides) {
		// TAB is the label key used as the group of every entry this method adds, including the
		// ones Font adds.
		String TAB = "widget.gencaption.label";
		// Most checks below read as (difference mode and the values differ) or (same mode and the
		// values are equal and PREFIX plus the field name is in overrides), because && binds
		// tighter than ||.
		final String PREFIX = "/Style/Caption";
		
		// Show
		if (!sameNotInherited && this.Show != other.Show ||
			sameNotInherited && this.Show == other.Show && overrides.contains(PREFIX + "/Show")) {
			// Boolean values are turned into display text through getCheckedState before they are
			// stored.
			differences.add(new CompImpactDiffData(type, TAB,
					"widget.showcaption.label", 
					ComponentImpactHelper.getCheckedState(this.Show), 
					ComponentImpactHelper.getCheckedState(other.Show),
					sameNotInherited));
		}
		
		// Footnote
		if (!sameNotInherited && Footnote != null && other.Footnote != null) {
			// Footnotes are compared only in difference mode and only by whether FnTxt is empty,
			// and only when both Footnote objects exist; their FnTxt must be non-null. If this caption's FnTxt
			// is "abc" and the other's is "", the entry is PRESENT then NOT_PRESENT; two non-empty
			// texts report nothing even if they differ.
			if (Footnote.FnTxt.length() > 0 && other.Footnote.FnTxt.length() == 0) { // anything to add - one or the other?
				differences.add(new CompImpactDiffData(
					type, TAB, "footnote.Heading",
					ComponentImpactHelper.PRESENT,
					ComponentImpactHelper.NOT_PRESENT));
			}
			else if (Footnote.FnTxt.length() == 0 && other.Footnote.FnTxt.length() > 0) { // anything to remove - one or the other?
				differences.add(new CompImpactDiffData(
					type, TAB, "footnote.Heading",
					ComponentImpactHelper.NOT_PRESENT,
					ComponentImpactHelper.PRESENT));
			}
		}
		
		// Text
		if (!sameNotInherited && this.Text != null && !this.Text.equals(other.Text) ||
			sameNotInherited && this.Text != null && this.Text.equals(other.Text) && overrides.contains(PREFIX + "/Text")) {
			// Text and Align are skipped whenever this caption's value is null, even if the other
			// caption has one.
			differences.add(new CompImpactDiffData(type, TAB,
					"widget.gencaption.label", 
					this.Text,
					other.Text,
					sameNotInherited));
		}
		
		// Align
		if (!sameNotInherited && this.Align != null && !this.Align.equals(other.Align) || 
			sameNotInherited && this.Align != null && this.Align.equals(other.Align) && overrides.contains(PREFIX + "/Align")) {
			differences.add(new CompImpactDiffData(type, TAB,
					"widget.capalign.label", 
					this.Align,
					other.Align,
					sameNotInherited));
		}
		
		// Font
		if (this.Font != null && other.Font != null)
		this.Font.getDifferences(differences, other.Font,
				type,
				TAB,
				"widget.capfont.label", 
				"widget.fontcase.label", 
				"widget.capfntsz.label",
				"widget.capfntstyl.label", 
				"widget.capfntforegnd.label", 
				"widget.capfntbckgnd.label",
				sameNotInherited,
				overrides,
				PREFIX);
		
		// Space Before
		if (!sameNotInherited && this.spBfr != other.spBfr ||
				sameNotInherited && this.spBfr == other.spBfr && overrides.contains(PREFIX + "/spBfr")) {
				// The Font comparison above is skipped when either caption's Font is null.
				// Spacing values are shown with the PT suffix: in difference mode, an
				// spBfr of 6 against 4 gives 6.0 and 4.0, each followed by PT.
				differences.add(new CompImpactDiffData(
						type, TAB, "widget.spacebef.label", this.spBfr + ComponentImpactHelper.PT, other.spBfr + ComponentImpactHelper.PT, sameNotInherited));
		}

		// Space After
		if (!sameNotInherited && this.spAft != other.spAft ||
				sameNotInherited && this.spAft == other.spAft && overrides.contains(PREFIX + "/spAft")) {
				differences.add(new CompImpactDiffData(
						type, TAB, "widget.spaceaft.label", this.spAft + ComponentImpactHelper.PT, other.spAft + ComponentImpactHelper.PT, sameNotInherited));
		}

	}
}

/*
 * Models the Default element of a table of contents style: entry text, font, alignment, spacing,
 * indents and page options. While parsing, the font's child values land in the flat Font* fields;
 * processElementFinalData then moves them into a Font bean and clears them, so toXML, deepClone
 * and getDifferences work through Font alone. toXML writes every setting as a child of Default.
 * getDifferences adds one CompImpactDiffData per setting whose value differs from another
 * instance's, or, when sameNotInherited is set, matches it and is listed in overrides.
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

public class TableOfContentsDefault extends SAXElementHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * Settings read from child elements of the same name; unparsed doubles stay 0, booleans false
	 * and strings null.
	 */
	public String TocDt;
	public Font Font;
	public String Align;
	public double Gap;
	public double SpBfr;
	public double SpAft;
	public boolean Nxt;
	public boolean PgBrk;
	public boolean Tog;
	public double LInd;
	public double LIndVal;
	public String LIndUnit;
	public double RInd;
	public double RIndVal;
	public String RIndUnit;
	public boolean PgNo;
	public String TabLd;
	
	//<Font> members
	public String FontName;
	/**
	 * Staging fields for the font values; they hold parsed data only until processElementFinalData
	 * copies them into Font.
	 */
	public String FontCase;
	public double FontSize;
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


	public TableOfContentsDefault() {
	}

	public TableOfContentsDefault(XMLReader parser) {
		super(parser);
	}

	public TableOfContentsDefault(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	@Override
	protected void processElementFinalData() {

		// A Font is built only when at least one child element was parsed; otherwise this method
		// leaves the Font field as it was.
		if (!elementsParsedSet.isEmpty()) {
			// Load the cached font data into the embedded font bean, then reset the cached font data
			// to its initial values.
			Font = new Font();
			Font.FontName = FontName;
			Font.FontCase = FontCase;
			Font.FontSize = FontSize;
			Font.FontBold = FontBold;
			Font.FontItalic = FontItalic;
			Font.FontUnderline = FontUnderline;
			Font.FontStrike = FontStrike;
			Font.FontSuperscript = FontSuperscript;
			Font.FontSubscript = FontSubscript;
			Font.FontShadow = FontShadow;
			Font.FontFore = FontFore;
			Font.FontBG = FontBG;
			// The new Font receives this handler's whole elementsParsedSet, which also names the
			// non-font elements.
			Font.initializeElementsParsedSet(elementsParsedSet);
			// After the copy the values live only in Font, and the staging fields are back at
			// their defaults.
			intializeFontDataToDefaultValues();
		}
	}

	/**
	 * Resets the cached font data to its initial values.
	 */
	private void intializeFontDataToDefaultValues() {
		// Restores the Java field defaults: null for references, 0 for the size and false for the
		// flags.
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
	 * Returns a String, unlike Style.toXML, which returns a VRSStringBuilder. TocDt is written as
	 * CDATA, and every other setting is written even when it is null, 0 or false.
	 */
	public String toXML() {
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.openTag("Default"));
		sb.append(XMLUtil.createCDATAElement("TocDt", TocDt));
		if (Font != null) {
			// Always output <FontShadow>
			Font.outputFontShadow = true;
			sb.append(Font.toXML());
		}
		sb.append(XMLUtil.createElement("Align", Align));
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
		sb.append(XMLUtil.createElement("PgNo", PgNo));
		sb.append(XMLUtil.createElement("TabLd", TabLd));
		sb.append(XMLUtil.closeTag("Default"));
		return sb.toString();
	}

    /**
     *	Performs a deep clone copy of the current object.  This will copy all primitive data in the current object as well
     *	as all child objects into a new instance.
     */
    @Override
    public TableOfContentsDefault deepClone() {
        TableOfContentsDefault newTableOfContentsDefault = new TableOfContentsDefault();
        // deepCloneBase copies the handler state first. The staging Font* fields are left at their
        // defaults in the clone, which after processElementFinalData is also where they sit in the
        // original.
        super.deepCloneBase(newTableOfContentsDefault);
        
        newTableOfContentsDefault.Align = Align;
        newTableOfContentsDefault.Gap = Gap;
        newTableOfContentsDefault.SpBfr = SpBfr;
        newTableOfContentsDefault.SpAft = SpAft;
        newTableOfContentsDefault.Nxt = Nxt;
        newTableOfContentsDefault.PgBrk = PgBrk;
        newTableOfContentsDefault.Tog = Tog;
        newTableOfContentsDefault.LInd = LInd;
        newTableOfContentsDefault.LIndVal = LIndVal;
        newTableOfContentsDefault.LIndUnit = LIndUnit;
        newTableOfContentsDefault.RInd = RInd;
        newTableOfContentsDefault.RIndVal = RIndVal;
        newTableOfContentsDefault.RIndUnit = RIndUnit;
        newTableOfContentsDefault.PgNo = PgNo;
        newTableOfContentsDefault.TabLd = TabLd;
        newTableOfContentsDefault.TocDt = TocDt;
        if (this.Font != null) {
        	// The font is cloned rather than shared, and a null Font stays null.
        	newTableOfContentsDefault.Font = this.Font.deepClone();
        }
        return newTableOfContentsDefault;
    }
	
	/**
	 * Two modes. With sameNotInherited false, a setting is recorded when its value differs. With
	 * it true, a setting is recorded when the values match and PREFIX plus "/" plus the element
	 * name is in overrides. Because && binds tighter than ||, each condition reads as two
	 * alternatives. For example, Gap 2.0 against 3.0 in the first mode records "2.0" plus PT and
	 * "3.0" plus PT. Gap 2.0 against 2.0 in the second mode records it only if overrides contains
	 * "/Style/Default/Gap".
	 */
	public void getDifferences(List<CompImpactDiffData> differences, TableOfContentsDefault other, String type, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
		final String TAB = "widget.gentoc.label";
		final String PREFIX = "/Style/Default";
		
		// String settings are never recorded when this value is null; when only the other value is
		// null, the first mode counts it as a difference.
		if (!sameNotInherited && this.TocDt != null && !this.TocDt.equals(other.TocDt) ||
				sameNotInherited && this.TocDt != null && this.TocDt.equals(other.TocDt) && overrides.contains(PREFIX + "/TocDt")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.tocentry.label", this.TocDt, other.TocDt, sameNotInherited));
		}
		// Font is compared with the label keys for each font property; a null Font is skipped, as
		// in toXML and deepClone.
		if (this.Font != null) {
			this.Font.getDifferences(differences, other.Font, type, TAB, "widget.txtfont.label", "widget.fontcase.label", "widget.txtfntsz.label", "widget.txtfntstyl.label", "widget.txtforegnd.label", "widget.txtbckgnd.label", sameNotInherited, overrides, PREFIX);
		}
		if (!sameNotInherited && this.Align != null && !this.Align.equals(other.Align) ||
				sameNotInherited && this.Align != null && this.Align.equals(other.Align) && overrides.contains(PREFIX + "/Align")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtalign.label", this.Align, other.Align, sameNotInherited));
		}
		// Doubles are compared exactly with == and !=, and spacing values are shown as the raw
		// number followed by ComponentImpactHelper.PT.
		if (!sameNotInherited && this.Gap != other.Gap ||
				sameNotInherited && this.Gap == other.Gap && overrides.contains(PREFIX + "/Gap")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtfntlnspace.label", this.Gap + ComponentImpactHelper.PT, other.Gap + ComponentImpactHelper.PT, sameNotInherited));
		}
		if (!sameNotInherited && this.SpBfr != other.SpBfr ||
				sameNotInherited && this.SpBfr == other.SpBfr && overrides.contains(PREFIX + "/SpBfr")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.spacebef.label", this.SpBfr + ComponentImpactHelper.PT, other.SpBfr + ComponentImpactHelper.PT, sameNotInherited));
		}
		if (!sameNotInherited && this.SpAft != other.SpAft ||
				sameNotInherited && this.SpAft == other.SpAft && overrides.contains(PREFIX + "/SpAft")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.spaceaft.label", this.SpAft + ComponentImpactHelper.PT, other.SpAft + ComponentImpactHelper.PT, sameNotInherited));
		}
		if (!sameNotInherited && this.Nxt != other.Nxt ||
				sameNotInherited && this.Nxt == other.Nxt && overrides.contains(PREFIX + "/Nxt")) {
			// Boolean settings are shown through getCheckedState rather than as true or false.
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtkeepwthnxt.label", ComponentImpactHelper.getCheckedState(this.Nxt), ComponentImpactHelper.getCheckedState(other.Nxt), sameNotInherited));
		}
		if (!sameNotInherited && this.PgBrk != other.PgBrk ||
				sameNotInherited && this.PgBrk == other.PgBrk && overrides.contains(PREFIX + "/PgBrk")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtpgbrkbef.label", ComponentImpactHelper.getCheckedState(this.PgBrk), ComponentImpactHelper.getCheckedState(other.PgBrk), sameNotInherited));
		}
		if (!sameNotInherited && this.Tog != other.Tog ||
				sameNotInherited && this.Tog == other.Tog && overrides.contains(PREFIX + "/Tog")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtkptogthr.label", ComponentImpactHelper.getCheckedState(this.Tog), ComponentImpactHelper.getCheckedState(other.Tog), sameNotInherited));
		}
		// Only LInd and RInd are compared, converted to the caller's userUnit by
		// getMeasurementFromPoints; LIndVal, LIndUnit, RIndVal and RIndUnit play no part.
		if (!sameNotInherited && this.LInd != other.LInd ||
				sameNotInherited && this.LInd == other.LInd && overrides.contains(PREFIX + "/LInd")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtlftind.label", ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.LInd), ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.LInd), sameNotInherited));
		}
		if (!sameNotInherited && this.RInd != other.RInd ||
				sameNotInherited && this.RInd == other.RInd && overrides.contains(PREFIX + "/RInd")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.txtrghtind.label", ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.RInd), ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.RInd), sameNotInherited));
		}
		if (!sameNotInherited && this.PgNo != other.PgNo ||
				sameNotInherited && this.PgNo == other.PgNo && overrides.contains(PREFIX + "/PgNo")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.shwpgnum.label", ComponentImpactHelper.getCheckedState(this.PgNo), ComponentImpactHelper.getCheckedState(other.PgNo), sameNotInherited));
		}
		// The last check; every setting is always evaluated, so the list can gain several entries
		// from one call.
		if (!sameNotInherited && this.TabLd != null && !this.TabLd.equals(other.TabLd) ||
				sameNotInherited && this.TabLd != null && this.TabLd.equals(other.TabLd) && overrides.contains(PREFIX + "/TabLd")) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.toctablead.label", this.TabLd, other.TabLd, sameNotInherited));
		}
	}
}

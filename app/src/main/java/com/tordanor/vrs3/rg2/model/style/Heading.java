/*
 * Holds a report heading's style settings and carries them through SAX parsing, XML output,
 * copying and comparison. After parsing, processElementFinalData gathers the flat Font* fields
 * into one Font object and clears them, so the font exists only in Font from then on.
 * processCommonPrecedingHeadingConversion rewrites older tags (Align, spBfr, spAft) into their
 * current fields and updates elementsParsedSet to match. toXML writes the result as an Hd element,
 * and deepClone copies it. getDifferences compares two headings field by field and appends one
 * CompImpactDiffData entry for each reported setting.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class Heading extends SAXElementHandler {

    private static final long serialVersionUID = 1L;

    public boolean Show;
    public String Text;
    @VRSXMLElement(complexType = true)
    public Footnote Footnote;
    public String HAlign;
    public String VAlign;
    public String WdType;
    /**
     * Wd is passed to getMeasurementFromPoints in getDifferences, so it holds points; WdVal is the
     * same size expressed in WdUnit. The Ht, Ind* and *Val pairs follow the same pattern.
     */
    public double Wd;
    public double WdVal;
    public String WdUnit;
    public String HtType;
    public double Ht;
    public double HtVal;
    public String HtUnit;
    public String LnSpType;
    public double LnSpVal;
    public double IndTp;
    public double IndTpVal;
    public double IndBm;
    public double IndBmVal;
    public double IndLt;
    public double IndLtVal;
    public double IndRt;
    public double IndRtVal;
    public String IndUnit;
    @VRSXMLElement(complexType = true)
    public Br Br;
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
    public String Align; // will get pulled out to HAlign.
    
    /**
     * Older spacing values in points, read only so processCommonPrecedingHeadingConversion can
     * move them into IndTp and IndBm; toXML never writes them.
     */
    public double spBfr;
    public double spAft;
    
    /**
     * Built by processElementFinalData from the flat font fields; toXML writes only this object
     * and none of the flat Font* fields.
     */
    public Font Font;

    public Heading() {

    }

    public Heading(XMLReader parser) {
        super(parser);
    }

    public Heading(final XMLReader parser, final ContentHandler parent, final String initiatedElement) {
        super(parser, parent, initiatedElement);
    }

    @Override
    protected void processElementFinalData() {
        // An empty parsed set means no child element was read, so Font stays null; toXML and
        // deepClone then skip the font entirely.
        if (!elementsParsedSet.isEmpty()) {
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
            
            // Font receives the same set of parsed element names that this heading collected.
            Font.initializeElementsParsedSet(elementsParsedSet);
            
            // Set heading properties to default values
            intializeFontDataToDefaultValues();
        }
    }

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
    
    /**
     * Works on the names already recorded in elementsParsedSet, so parsing must come first. Each
     * conversion adds the new names and removes the old ones, which keeps the set accurate for
     * later processing.
     */
    protected void processCommonPrecedingHeadingConversion() {
        // If old Align was read, move it over to HAlign.
        if (elementsParsedSet.contains("Align")) {
            HAlign = Align;
            elementsParsedSet.add("HAlign");
            
            // Remove old tag and data.
            elementsParsedSet.remove("Align");
            Align = null;
        }
        
        // Convert spBfr / spAft to IndTp / IndBm
        if (elementsParsedSet.contains("spBfr") || elementsParsedSet.contains("spAft")) {
            // An empty or whitespace-only unit counts as missing. Centimetres is then chosen and
            // marked as parsed, so the converted *Val fields have a unit.
            if (IndUnit == null || IndUnit.trim().equals("")) {
                IndUnit = "Centimetres";
                elementsParsedSet.add("IndUnit");
            }
            
            if (elementsParsedSet.contains("spBfr")) {
                IndTp = spBfr;
                // IndTp keeps the raw point value, and IndTpVal is the same distance in IndUnit.
                // For example, spBfr 12 with no IndUnit gives IndUnit Centimetres, IndTp 12, and
                // IndTpVal equal to 12 points expressed in centimetres.
                IndTpVal = VRMUtility.convertMeasurementUnit("Points", IndUnit, IndTp, true);
                elementsParsedSet.add("IndTp");
                elementsParsedSet.add("IndTpVal");
                
                // Removing the tag and zeroing the value means a repeated call finds nothing left
                // to convert.
                elementsParsedSet.remove("spBfr");
                spBfr = 0;
            }
            
            if (elementsParsedSet.contains("spAft")) {
                IndBm = spAft;
                IndBmVal = VRMUtility.convertMeasurementUnit("Points", IndUnit, IndBm, true);
                elementsParsedSet.add("IndBm");
                elementsParsedSet.add("IndBmVal");
                
                elementsParsedSet.remove("spAft");
                spAft = 0;
            }
        }
    }
    
    /**
     * Child objects Footnote, Br and Font are written only when non-null. Align, spBfr and spAft
     * are never written, so older data reaches the output only through the conversion above.
     */
    public String toXML() {
        final StringBuilder sb = new StringBuilder();
        sb.append(XMLUtil.openTag("Hd"));
        sb.append(XMLUtil.createElement("Show", Show));
        sb.append(XMLUtil.createCDATAElement("Text", Text));
        if (Footnote != null) {
            sb.append(Footnote.toXML());
        }
        sb.append(XMLUtil.createElement("HAlign", HAlign));
        sb.append(XMLUtil.createElement("VAlign", VAlign));
        sb.append(XMLUtil.createElement("WdType", WdType));
        sb.append(XMLUtil.createElement("Wd", Wd));
        sb.append(XMLUtil.createElement("WdVal", WdVal));
        sb.append(XMLUtil.createElement("WdUnit", WdUnit));
        sb.append(XMLUtil.createElement("HtType", HtType));
        sb.append(XMLUtil.createElement("Ht", Ht));
        sb.append(XMLUtil.createElement("HtVal", HtVal));
        sb.append(XMLUtil.createElement("HtUnit", HtUnit));
        sb.append(XMLUtil.createElement("LnSpType", LnSpType));
        sb.append(XMLUtil.createElement("LnSpVal", LnSpVal));
        sb.append(XMLUtil.createElement("IndTp", IndTp));
        sb.append(XMLUtil.createElement("IndTpVal", IndTpVal));
        sb.append(XMLUtil.createElement("IndBm", IndBm));
        sb.append(XMLUtil.createElement("IndBmVal", IndBmVal));
        sb.append(XMLUtil.createElement("IndLt", IndLt));
        sb.append(XMLUtil.createElement("IndLtVal", IndLtVal));
        sb.append(XMLUtil.createElement("IndRt", IndRt));
        sb.append(XMLUtil.createElement("IndRtVal", IndRtVal));
        sb.append(XMLUtil.createElement("IndUnit", IndUnit));
        if (Br != null) {
            sb.append(Br.toXML());
        }
        if (Font != null) {
            // The flag is set on the Font object itself and stays true after this call.
            Font.outputFontShadow = true;
            sb.append(Font.toXML());
        }
        sb.append(XMLUtil.closeTag("Hd"));
        
        return sb.toString();
    }

    @Override
    public Heading deepClone() {
        final Heading newHeading = new Heading();

        super.deepCloneBase(newHeading);

        // Scalars and strings are assigned directly; Footnote, Br and Font get deep copies of
        // their own when present.
        newHeading.Show = Show;
        newHeading.Text = Text;
        if (Footnote != null) {
            newHeading.Footnote = Footnote.deepClone();
        }
        newHeading.HAlign = HAlign;
        newHeading.VAlign = VAlign;
        newHeading.WdType = WdType;
        newHeading.Wd = Wd;
        newHeading.WdVal = WdVal;
        newHeading.WdUnit = WdUnit;
        newHeading.HtType = HtType;
        newHeading.Ht = Ht;
        newHeading.HtVal = HtVal;
        newHeading.HtUnit = HtUnit;
        newHeading.LnSpType = LnSpType;
        newHeading.LnSpVal = LnSpVal;
        newHeading.IndTp = IndTp;
        newHeading.IndTpVal = IndTpVal;
        newHeading.IndBm = IndBm;
        newHeading.IndBmVal = IndBmVal;
        newHeading.IndLt = IndLt;
        newHeading.IndLtVal = IndLtVal;
        newHeading.IndRt = IndRt;
        newHeading.IndRtVal = IndRtVal;
        newHeading.IndUnit = IndUnit;
        if (Br != null) {
            newHeading.Br = Br.deepClone();
        }
        newHeading.FontName = FontName;
        newHeading.FontCase = FontCase;
        newHeading.FontSize = FontSize;
        newHeading.FontBold = FontBold;
        newHeading.FontItalic = FontItalic;
        newHeading.FontUnderline = FontUnderline;
        newHeading.FontStrike = FontStrike;
        newHeading.FontSuperscript = FontSuperscript;
        newHeading.FontSubscript = FontSubscript;
        newHeading.FontShadow = FontShadow;
        if (FontFore != null) {
            newHeading.FontFore = FontFore.deepClone();
        }
        if (FontBG != null) {
            newHeading.FontBG = FontBG.deepClone();
        }

        if (Font != null) {
            newHeading.Font = Font.deepClone();
        }
        
        return newHeading;
    }

    /**
     * Adds to the given list the differences between this heading and the
     * other heading.
     * 
     * @param differences List of CompImpactDiffData to which any differences
     *            found are added.
     * @param other Heading to which to compare settings in this.
     * @param type Identifies if the impact is for an Area or a Group.
     * @param userUnit The measurement unit used to show widths, heights and
     *            indents.
     * @param allDifferences Not used.
     * @param sameNotInherited If false, differing settings are reported; if
     *            true, equal settings whose path is in overrides are reported.
     * @param overrides Paths of overridden properties, such as
     *            "/Style/Hd/Show".
     */
    public void getDifferences(final List<CompImpactDiffData> differences, final Heading other, final String type,
        final String userUnit, boolean allDifferences, boolean sameNotInherited,
        final Set<String> overrides) {
        final String TAB = "widget.genhead.label";
        final String PREFIX = "/Style/Hd";

        // With sameNotInherited false, Show true against false adds one entry holding both checked
        // states. With it true, the entry appears only when both are equal and "/Style/Hd/Show" is
        // in overrides.
        if (!sameNotInherited && Show != other.Show || sameNotInherited && Show == other.Show
            && overrides.contains(PREFIX + "/Show")) {
            differences.add(new CompImpactDiffData(type, TAB, "widget.showprechead.label",
                ComponentImpactHelper.getCheckedState(Show), ComponentImpactHelper
                    .getCheckedState(other.Show), sameNotInherited));
        }
        // When this Text is null, nothing is reported in either mode; a non-null Text against a
        // null other.Text counts as a difference.
        if (!sameNotInherited && Text != null && !Text.equals(other.Text) || sameNotInherited && Text != null
            && Text.equals(other.Text) && overrides.contains(PREFIX + "/Text")) {
            differences.add(new CompImpactDiffData(type, TAB, "widget.head.label", Text, other.Text, 
                sameNotInherited));
        }
        // Both Footnotes and their FnTxt must be non-null here. Footnotes are compared only by
        // presence (empty or non-empty text) and only when reporting differences, so two different
        // non-empty texts add no entry.
        if (!sameNotInherited) {
            if (Footnote.FnTxt.length() > 0 && other.Footnote.FnTxt.length() == 0) {
                differences.add(new CompImpactDiffData(type, TAB, "impact.heading.footnote",
                    ComponentImpactHelper.PRESENT, ComponentImpactHelper.NOT_PRESENT));
            } else if (Footnote.FnTxt.length() == 0 && other.Footnote.FnTxt.length() > 0) {
                differences.add(new CompImpactDiffData(type, TAB, "impact.heading.footnote",
                    ComponentImpactHelper.NOT_PRESENT, ComponentImpactHelper.PRESENT));                
            }
        }

        // Both headings' Font must be non-null, as processElementFinalData leaves it. The label
        // keys and PREFIX are passed so Font can report its own settings under the heading tab and
        // build its paths below /Style/Hd.
        Font.getDifferences(differences, other.Font, type, TAB, "widget.prhead.font.label",
            "widget.prhead.changecase.label", "widget.prhead.font.size", "widget.prhead.font.style",
            "widget.prhead.fontforegnd.label", "widget.prhead.fontbackgnd.label", sameNotInherited, overrides, PREFIX);
            
        if (!sameNotInherited && HAlign != null && !HAlign.equals(other.HAlign) || sameNotInherited
            && HAlign != null && HAlign.equals(other.HAlign) && overrides.contains(PREFIX + "/HAlign")) {
            // The string concatenation turns a null other.HAlign into the text "null" in the
            // entry.
            differences.add(new CompImpactDiffData(type, TAB, "widget.prhead.halign.label", HAlign, "" + other.HAlign,
                sameNotInherited));
        }
        if (!sameNotInherited && VAlign != null && !VAlign.equals(other.VAlign) || sameNotInherited
            && VAlign != null && VAlign.equals(other.VAlign) && overrides.contains(PREFIX + "/VAlign")) {
            differences.add(new CompImpactDiffData(type, TAB, "widget.prhead.valign.label", VAlign, "" + other.VAlign,
                sameNotInherited));
        }
        // Type and size count as one setting, governed by the single override path /WdType. For
        // example, equal types with Wd 72 against 36 are reported, each shown as the type followed
        // by the size converted from points into userUnit.
        if (!sameNotInherited && (!WdType.equals(other.WdType) || Wd != other.Wd) || sameNotInherited
            && WdType.equals(other.WdType) && Wd == other.Wd 
                && overrides.contains(PREFIX + "/WdType")) {
            String width = WdType + ", " + ComponentImpactHelper.getMeasurementFromPoints(userUnit, Wd);
            String widthOther = other.WdType + ", " + ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.Wd);
            differences
                .add(new CompImpactDiffData(type, TAB, "widget.prhead.width.label", width, widthOther, sameNotInherited));
        }
        if (!sameNotInherited && (!HtType.equals(other.HtType) || Ht != other.Ht) || sameNotInherited
            && HtType.equals(other.HtType) && Ht == other.Ht 
                && overrides.contains(PREFIX + "/HtType")) {
            String height = HtType + ", " + ComponentImpactHelper.getMeasurementFromPoints(userUnit, Ht);
            String heightOther = other.HtType + ", " + ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.Ht);
            differences.add(new CompImpactDiffData(type, TAB, "widget.prhead.height.label", height, heightOther,
                sameNotInherited));
        }
        // Line spacing is compared through its formatted text, so type and value change together.
        // A null type appears as "null" on both sides and still compares equal.
        String lineSpacing = LnSpType + ", " + LnSpVal + ComponentImpactHelper.PT;
        String lineSpacingOther = other.LnSpType + ", " + other.LnSpVal + ComponentImpactHelper.PT;
        if (!sameNotInherited && !lineSpacing.equals(lineSpacingOther) || sameNotInherited
            && lineSpacing.equals(lineSpacingOther) && overrides.contains(PREFIX + "/LnSpType")) {
            differences.add(new CompImpactDiffData(type, TAB, "widget.prhead.linespacing.label", lineSpacing,
                lineSpacingOther, sameNotInherited));
        }
        
        // All four indents are compared as one formatted string in userUnit; the /IndTp override
        // path governs the whole group. indentsOrig holds the other heading's indents.
        String indents = ComponentImpactHelper.getIndents(userUnit, IndTp, IndBm, IndLt, IndRt);
        String indentsOrig = ComponentImpactHelper.getIndents(userUnit, other.IndTp, other.IndBm, other.IndLt, other.IndRt);
        if (!sameNotInherited && !indents.equals(indentsOrig) || sameNotInherited && indents.equals(indentsOrig)
            && overrides.contains(PREFIX + "/IndTp")) {
            differences.add(new CompImpactDiffData(type, TAB, "widget.prhead.indents.label", indents, indentsOrig,
                sameNotInherited));
        } 
        // Borders are compared only when both headings have a Br. They are compared through their
        // text form, with /Br/Top/Line/Type standing for the whole border set.
        if (Br != null && other.Br != null) {
            String borders = Br.getBordersAsText();
            String bordersOther = other.Br.getBordersAsText();
            if (!sameNotInherited && !borders.equals(bordersOther) || sameNotInherited && borders.equals(bordersOther)
                && overrides.contains(PREFIX + "/Br/Top/Line/Type")) {
                differences.add(new CompImpactDiffData(type, TAB, "widget.prhead.borders.label", borders,
                    bordersOther, sameNotInherited));
            }
        }
        
    }
}

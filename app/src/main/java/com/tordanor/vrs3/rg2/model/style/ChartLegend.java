/*
 * Models a chart legend's settings: visibility, placement, position, size, border and font. During
 * parsing the font values arrive as flat Font* fields. processElementFinalData folds them into a
 * Font object and clears them, so toXML, deepClone and getDifferences then work from Font. toXML
 * writes a Legend element, and deepClone copies every field, with separate copies of Bor, FontFore
 * and Font. getDifferences appends CompImpactDiffData entries, checking overrides under the
 * "/Style/Legend" path.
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

public class ChartLegend extends SAXElementHandler {
	private static final long serialVersionUID = 1L;
	
	public boolean Show;
	public String Place;
	public double PositionX;
	public double PositionXVal;
	public String PositionXUnit;
	public double PositionY;
	public double PositionYVal;
	public String PositionYUnit;
	public boolean UseAutoWd;
	public double Wd;
	public double WdVal;
	public String WdUnit;
	public boolean UseAutoHt;
	public double Ht;
	public double HtVal;
	public String HtUnit;
	@VRSXMLElement(complexType = true)
	public Bor Bor;
	
	/**
	 * These flat font fields are filled while parsing. Once processElementFinalData runs with at
	 * least one parsed element, their values are copied into Font and the fields are reset to
	 * their defaults.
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
	@VRSXMLElement(complexType = true)
	public FontFore FontFore;
	public String FontBackground;
	
	/**
	 * This is assigned only in processElementFinalData when elementsParsedSet is non-empty.
	 * Otherwise it keeps whatever value it already had, null by default.
	 */
	public Font Font;
	
	
	public ChartLegend() {
		
	}
	
	public ChartLegend(XMLReader parser) {
		super(parser);
		
	}
	
	public ChartLegend(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);

	}
	
	@Override
	protected void processElementFinalData() {
		// When no element was parsed this is skipped, which leaves both the flat fields and Font
		// untouched.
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
			Font.FontFore = FontFore;
			Font.FontBackground = FontBackground;
			// The set is handed on after the fields are copied, so Font sees the same record of
			// parsed element names as this legend.
			Font.initializeElementsParsedSet(elementsParsedSet);
			
			//NOTE: If we tried to convert the font stuff previously above,
			//		by copying into the Font object fields, then now we must
			//		reset the fields in this object to their original defaults,
			//		because now we have all the font stuff we need in the Font object
			intializeFontDataToDefaultValues();
			
		}
	}
	
	/**
	 * Restores each flat font field to the value a new instance starts with: null, 0.0 or false.
	 * The reset must come after the copy, because Font already holds the values and keeps the
	 * FontFore reference that is nulled here.
	 */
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
		FontFore = null;
		FontBackground = null;
	}
	
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		sb.append(XMLUtil.openTag("Legend"));
		sb.append(XMLUtil.createElement("Show", Show));
		sb.append(XMLUtil.createElement("Place", Place));
		sb.append(XMLUtil.createElement("PositionX", PositionX));
		sb.append(XMLUtil.createElement("PositionXVal", PositionXVal));
		sb.append(XMLUtil.createElement("PositionXUnit", PositionXUnit));
		sb.append(XMLUtil.createElement("PositionY", PositionY));
		sb.append(XMLUtil.createElement("PositionYVal", PositionYVal));
		sb.append(XMLUtil.createElement("PositionYUnit", PositionYUnit));
		sb.append(XMLUtil.createElement("UseAutoWd", UseAutoWd));
		// When UseAutoWd is set, Wd and WdVal are written with empty text, so no fixed width goes
		// out. Ht and HtVal below follow the same rule with UseAutoHt.
		sb.append(XMLUtil.createElement("Wd", UseAutoWd ? "" : String.valueOf(Wd), true));
		sb.append(XMLUtil.createElement("WdVal", UseAutoWd ? "" : String.valueOf(WdVal), true));
		sb.append(XMLUtil.createElement("WdUnit", WdUnit));
		sb.append(XMLUtil.createElement("UseAutoHt", UseAutoHt));
		sb.append(XMLUtil.createElement("Ht", UseAutoHt ? "" : String.valueOf(Ht), true));
		sb.append(XMLUtil.createElement("HtVal", UseAutoHt ? "" : String.valueOf(HtVal), true));
		sb.append(XMLUtil.createElement("HtUnit", HtUnit));
		if (Bor != null) {
			sb.append(Bor.toXML());
		}
		if (Font != null) {
			// outputFontShadow is switched off on the Font object itself before writing, and the
			// change stays on that object.
			Font.outputFontShadow = false;
			sb.append(Font.toXML());
		}
		sb.append(XMLUtil.closeTag("Legend"));
		
		return sb.toString();
		
	}

	@Override
	public ChartLegend deepClone() {
		ChartLegend clonedChartLegend = new ChartLegend();
		
		super.deepCloneBase(clonedChartLegend);
		
		clonedChartLegend.Show = Show;
		clonedChartLegend.Place = Place;
		clonedChartLegend.PositionX = PositionX;
		clonedChartLegend.PositionXVal = PositionXVal;
		clonedChartLegend.PositionXUnit = PositionXUnit;
		clonedChartLegend.PositionY = PositionY;
		clonedChartLegend.PositionYVal = PositionYVal;
		clonedChartLegend.PositionYUnit = PositionYUnit;
		clonedChartLegend.UseAutoWd = UseAutoWd;
		clonedChartLegend.Wd = Wd;
		clonedChartLegend.WdVal = WdVal;
		clonedChartLegend.WdUnit = WdUnit;
		clonedChartLegend.UseAutoHt = UseAutoHt;
		clonedChartLegend.Ht = Ht;
		clonedChartLegend.HtVal = HtVal;
		clonedChartLegend.HtUnit = HtUnit;
		// Bor, FontFore and Font are cloned only when present. Nulls stay null in the copy, and
		// non-null values get their own copies.
		if (Bor != null) {
			clonedChartLegend.Bor = Bor.deepClone();
		}
		// The flat font fields are copied too, though once processElementFinalData has moved them
		// into Font they hold only their defaults.
		clonedChartLegend.FontName = FontName;
		clonedChartLegend.FontCase = FontCase;
		clonedChartLegend.FontSize = FontSize;
		clonedChartLegend.FontBold = FontBold;
		clonedChartLegend.FontItalic = FontItalic;
		clonedChartLegend.FontUnderline = FontUnderline;
		clonedChartLegend.FontStrike = FontStrike;
		clonedChartLegend.FontSuperscript = FontSuperscript;
		clonedChartLegend.FontSubscript = FontSubscript;
		if (FontFore != null) {
			clonedChartLegend.FontFore = FontFore.deepClone();
		}
		clonedChartLegend.FontBackground = FontBackground;
		if (Font != null) {
			clonedChartLegend.Font = Font.deepClone();
		}
		
		return clonedChartLegend;
		
	}
	
	public void getDifferences(List<CompImpactDiffData> differences, ChartLegend other, String type, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
		final String TAB = "widget.genlegend.label";
		final String PREFIX = "/Style/Legend";
		// Each check has two modes. With sameNotInherited false, an entry is added when the values
		// differ. With it true, an entry is added only when they match and overrides contains the
		// path, for example "/Style/Legend/Show".
		if ( (!sameNotInherited && Show != other.Show) || (sameNotInherited && Show == other.Show && overrides.contains(PREFIX + "/Show")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.showlegend.label", 
				ComponentImpactHelper.getCheckedState(Show), ComponentImpactHelper.getCheckedState(other.Show), sameNotInherited));
		}
		
		if ( (!sameNotInherited && !Place.equals(other.Place)) || 
			 (sameNotInherited && Place.equals(other.Place) && overrides.contains(PREFIX + "/Place")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.legendplace.label", Place, other.Place, sameNotInherited)); 
		}
		
		// Positions are converted to text in userUnit before comparing, so the test runs on the
		// formatted strings. Two point values that format to the same text count as equal.
		String posX = ComponentImpactHelper.getMeasurementFromPoints(userUnit, PositionX);
		String posXother = ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.PositionX);
		if ( (!sameNotInherited && !posX.equals(posXother)) || 
			 (sameNotInherited && posX.equals(posXother) && overrides.contains(PREFIX + "/PositionX")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.legxpos.label", posX, posXother, sameNotInherited)); 
		}
		
		String posY = ComponentImpactHelper.getMeasurementFromPoints(userUnit, PositionY);
		String posYother = ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.PositionY);
		if ( (!sameNotInherited && !posY.equals(posYother)) || 
			 (sameNotInherited && posY.equals(posYother) && overrides.contains(PREFIX + "/PositionY")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.legypos.label", posY, posYother, sameNotInherited)); 
		}
		
		// An automatic width shows as ComponentImpactHelper.AUTOMATIC instead of a measurement, so
		// switching between automatic and a fixed width counts as a difference. The override key
		// for this entry is "/Style/Legend/UseAutoWd", not a Wd path.
		String width = UseAutoWd ? ComponentImpactHelper.AUTOMATIC :  ComponentImpactHelper.getMeasurementFromPoints(userUnit, Wd);
		String widthOther = other.UseAutoWd ? ComponentImpactHelper.AUTOMATIC :  ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.Wd);
		if ( (!sameNotInherited && !width.equals(widthOther)) || 
			 (sameNotInherited && width.equals(widthOther) && overrides.contains(PREFIX + "/UseAutoWd")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.atlegwidth.label", width, widthOther, sameNotInherited)); 
		}
		
		// Height follows the same rule as width, with "/Style/Legend/UseAutoHt" as its override
		// key.
		String height = UseAutoHt ? ComponentImpactHelper.AUTOMATIC :  ComponentImpactHelper.getMeasurementFromPoints(userUnit, Ht);
		String heightOther = other.UseAutoHt ? ComponentImpactHelper.AUTOMATIC :  ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.Ht);
		if ( (!sameNotInherited && !height.equals(heightOther)) || 
			 (sameNotInherited && height.equals(heightOther) && overrides.contains(PREFIX + "/UseAutoHt")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.atlegheight.label", height, heightOther, sameNotInherited)); 
		}
		
		// Borders are compared by the text returned from getBorderAsText, empty for a legend
		// without a border, and the override checked is "/Style/Legend/Bor/Line/Type".
		String border = (Bor != null) ? Bor.getBorderAsText() : "";
		String borderOther = (other.Bor != null) ? other.Bor.getBorderAsText() : "";
		if ( (!sameNotInherited && !border.equals(borderOther)) || 
			 (sameNotInherited && border.equals(borderOther) && overrides.contains(PREFIX + "/Bor/Line/Type")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.legborlinesty.label", border, borderOther, sameNotInherited));
		}
		// Font comparison is passed to Font.getDifferences with legend-specific label keys and the
		// same prefix, adding its entries to the same list.
		Font.getDifferences(differences, other.Font, type, TAB,  "widget.legendfont.label",
				  "widget.fontcase.label", "widget.legendfntsz.label", "widget.legfntstyl.label",
				  "widget.legfntforegnd.label", "widget.legfntbckgnd.label", sameNotInherited, overrides, PREFIX);
	}
	
}

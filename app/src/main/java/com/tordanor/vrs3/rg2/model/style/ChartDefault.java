/*
 * Stores the default layout and style of a chart type as public fields filled through a SAX-based
 * element handler, and leaves XML output to concrete chart types via toXML. deepCloneBase copies
 * every field into a target that a subclass creates, cloning nested style elements so they are not
 * shared. getDifferences walks the same fields in a fixed order and formats each pair of values:
 * measurements are converted from points into the user's unit and booleans become checked states.
 * It appends one CompImpactDiffData per reported property to the caller's list, under a general,
 * background or 3D tab key. The chart kind derived from id decides which properties are checked
 * and which label keys they get.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * Holds the default style for a type of chart.
 */
public abstract class ChartDefault extends SAXElementHandler {

	private static final long serialVersionUID = 1L;
	
	public String Toc;
	/**
	 * PositionX, PositionY, Wd, Ht and their BG counterparts are the values getDifferences
	 * compares, read as points; the matching Val and Unit fields are copied by deepCloneBase but
	 * never compared.
	 */
	public double PositionX;
	public double PositionXVal;
	public String PositionXUnit;
	public double PositionY;
	public double PositionYVal;
	public String PositionYUnit;
	public double Wd;
	public double WdVal;
	public String WdUnit;
	public double Ht;
	public double HtVal;
	public String HtUnit;
	/**
	 * Fields marked as complex types hold nested style elements; deepCloneBase replaces each one
	 * with its own deepClone instead of copying the reference.
	 */
	@VRSXMLElement(complexType = true)
	public Lines Lines;
	@VRSXMLElement(complexType = true)
	public Markers Markers;
	@VRSXMLElement(complexType = true)
	public Bar Bar;
	public boolean Stack;
	public boolean UseAutoWidth;
	/**
	 * Holds a number as text; getDifferences parses it with Float.valueOf for bar and column
	 * charts whenever UseAutoWidth is false.
	 */
	public String BarColWidth;
	public double BarColWidthVal;
	public String BarColWidthUnit;
	/**
	 * Overlap values are shown in the diff with a percent sign appended, so 25.0 is reported as
	 * "25.0%".
	 */
	public double BarOverLap;
	public double ColOverLap;
	@VRSXMLElement(complexType = true)
	public Colors Colors;
	@VRSXMLElement(complexType = true)
	public ValueLabelColors ValueLabelColors;
	public double BGWd;
	public double BGWdVal;
	public double BGHt;
	public double BGHtVal;
	public String BGHtUnit;
	@VRSXMLElement(complexType = true)
	public BG BG;
	@VRSXMLElement(complexType = true)
	public BGBor BGBor;
	/**
	 * TrDShow, Ele, Rot and Pers are the 3D settings, compared as raw values and reported under
	 * the 3D tab.
	 */
	public boolean TrDShow;
	public double Ele;
	public double Rot;
	public double Pers;
	@VRSXMLElement(complexType = true)
	public ChArea ChArea;
	@VRSXMLElement(complexType = true)
	public ChAreaBor ChAreaBor;
	public String VBScripts;
	
	public ChartDefault() {
		super();
	}
	
	public ChartDefault(final XMLReader parser) {
		super(parser);
	}
	
	public ChartDefault(final XMLReader parser, final ContentHandler parent, final String initiatedElement) {
		super(parser, parent, initiatedElement);
	}
	
	/**
	 * Gets the XML version of this chart.
	 */
	public abstract String toXML();
	
	/**
	 * Copies this chart's attributes to the target, deep cloning nested elements.
	 * @param target the object receiving the copied values
	 */
	protected void deepCloneBase(final ChartDefault target) {
		// Runs first so inherited handler state is copied before this class's fields.
		super.deepCloneBase(target);

		target.Toc = this.Toc;
		target.PositionX = this.PositionX;
		target.PositionXVal = this.PositionXVal;
		target.PositionXUnit = this.PositionXUnit;
		target.PositionY = this.PositionY;
		target.PositionYVal = this.PositionYVal;
		target.PositionYUnit = this.PositionYUnit;
		target.Wd = this.Wd;
		target.WdVal = this.WdVal;
		target.WdUnit = this.WdUnit;
		target.Ht = this.Ht;
		target.HtVal = this.HtVal;
		target.HtUnit = this.HtUnit;

		// A null nested element in this object leaves the target's existing value untouched
		// instead of clearing it.
		if (this.Lines != null) target.Lines = this.Lines.deepClone();
		if (this.Markers != null) target.Markers = this.Markers.deepClone();
		if (this.Bar != null) target.Bar = this.Bar.deepClone();

		target.Stack = this.Stack;
		target.UseAutoWidth = this.UseAutoWidth;
		target.BarColWidth = this.BarColWidth;
		target.BarColWidthVal = this.BarColWidthVal;
		target.BarColWidthUnit = this.BarColWidthUnit;
		target.BarOverLap = this.BarOverLap;
		target.ColOverLap = this.ColOverLap;

		if (this.Colors != null) target.Colors = this.Colors.deepClone();
		if (this.ValueLabelColors != null) target.ValueLabelColors = this.ValueLabelColors.deepClone();

		target.BGWd = this.BGWd;
		target.BGWdVal = this.BGWdVal;
		target.BGHt = this.BGHt;
		target.BGHtVal = this.BGHtVal;
		target.BGHtUnit = this.BGHtUnit;

		if (this.BG != null) target.BG = this.BG.deepClone();
		if (this.BGBor != null) target.BGBor = this.BGBor.deepClone();

		target.TrDShow = this.TrDShow;
		target.Ele = this.Ele;
		target.Rot = this.Rot;
		target.Pers = this.Pers;

		if (this.ChArea != null) target.ChArea = this.ChArea.deepClone();
		if (this.ChAreaBor != null) target.ChAreaBor = this.ChAreaBor.deepClone();

		target.VBScripts = this.VBScripts;
	}
	
	/**
	 * Compares this to another object of the same type, and adds any differences between
	 * them to the list.
	 * @param diffData the list of differences to append to
	 * @param toThis the object to compare with this one
	 * @param id the component type key
	 * @param unit the user's default unit of measurement
	 */
	public void getDifferences(final List<CompImpactDiffData> diffData, 
			final ChartDefault toThis, 
			final String id, 
			final String unit,
			final boolean includeAlways, 
			final boolean marginal, 
			final Set<String> modifiedProperties) {
		
		// The literal is the receiver of endsWith, so a flag is true when id is the whole key or a
		// trailing part of it; for example, id "widget.barchart.title" sets only isBarCht.
		final boolean isPieCht = "widget.piechart.title".endsWith(id);
		final boolean isBarCht = "widget.barchart.title".endsWith(id);
		final boolean isColCht = "widget.columnchart.title".endsWith(id);
		final boolean isScatterCht = "widget.scatterchart.title".endsWith(id);
		final boolean isStockCht = "widget.stockchart.title".endsWith(id);

		// TAB groups the general entries in the diff output, and PREFIX forms the property paths
		// looked up in modifiedProperties.
		String TAB = "widget.gencht.label";
		String PREFIX = "/Style/Default";

		// Every property follows the same two modes: when marginal is false, an entry is added
		// only if the values differ; when marginal is true, it is added only if they are equal and
		// the property's path is in modifiedProperties. A null Toc on this side is never reported.
		if ((!marginal && Toc != null && !Toc.equals(toThis.Toc)) || (marginal && Toc != null && Toc.equals(toThis.Toc) && modifiedProperties.contains(PREFIX + "/Toc"))) {
			diffData.add(new CompImpactDiffData(id, TAB, "widget.tocentry.label", Toc, toThis.Toc, marginal));
		}

		// Values are compared after formatting into the user's unit, so two point values that
		// format to the same text count as equal.
		String posX = ComponentImpactHelper.getMeasurementFromPoints(unit, PositionX);
		String posXOrig = ComponentImpactHelper.getMeasurementFromPoints(unit, toThis.PositionX);
		if ((!marginal && !posX.equals(posXOrig)) || (marginal && posX.equals(posXOrig) && modifiedProperties.contains(PREFIX + "/PositionX"))) {
			diffData.add(new CompImpactDiffData(id, TAB, "widget.chartxpos.label", 
					posX, posXOrig, marginal));
		}

		String posY = ComponentImpactHelper.getMeasurementFromPoints(unit, PositionY);
		String posYOrig = ComponentImpactHelper.getMeasurementFromPoints(unit, toThis.PositionY);
		if ((!marginal && !posY.equals(posYOrig)) || (marginal && posY.equals(posYOrig) && modifiedProperties.contains(PREFIX + "/PositionY"))) {
			diffData.add(new CompImpactDiffData(id, TAB, "widget.chartypos.label", 
					ComponentImpactHelper.getMeasurementFromPoints(unit, PositionY), 
					ComponentImpactHelper.getMeasurementFromPoints(unit, toThis.PositionY), marginal));
		}

		String wd = ComponentImpactHelper.getMeasurementFromPoints(unit, Wd);
		String wdOrig = ComponentImpactHelper.getMeasurementFromPoints(unit, toThis.Wd);
		// Pie charts report Wd as a diameter, and all other charts report it as a width.
		if ((!marginal && !wd.equals(wdOrig)) || (marginal && wd.equals(wdOrig) && modifiedProperties.contains(PREFIX + "/Wd"))) {
			final String label;
			if (isPieCht) {
				label = "widget.chartdia.label";
			} else {
				label = "widget.chartwidth.label";
			}
			diffData.add(new CompImpactDiffData(id, TAB, label, wd, wdOrig, marginal));
		}

		String ht = ComponentImpactHelper.getMeasurementFromPoints(unit, Ht);
		String htOrig = ComponentImpactHelper.getMeasurementFromPoints(unit, toThis.Ht);
		if ((!marginal && !ht.equals(htOrig)) || (marginal && ht.equals(htOrig) && modifiedProperties.contains(PREFIX + "/Ht"))) {
			diffData.add(new CompImpactDiffData(id, TAB, "widget.chartheight.label", 
					ComponentImpactHelper.getMeasurementFromPoints(unit, Ht),
					ComponentImpactHelper.getMeasurementFromPoints(unit, toThis.Ht), marginal));
		}

		// Both sides must have a Bar element; if either is missing, the bar border style is
		// skipped entirely.
		if (Bar != null && toThis.Bar != null) {
			final String bar = Bar.getBarAsText();
			final String barOrig = toThis.Bar.getBarAsText();
			if ((!marginal && !bar.equals(barOrig)) ||
					(marginal && bar.equals(barOrig) && modifiedProperties.contains(PREFIX + "/Bar/Line/Type"))) {
				String label = "widget.barbrdrlinstyl.label";
				if (isPieCht) {
					label = "widget.sliceborderlinestyle.label";
				} else if (isColCht) {
					label = "widget.colbrdrlinstyl.label";
				}
				diffData.add(new CompImpactDiffData(id, TAB, label, bar, barOrig, marginal));
			}
		}

		// Stacking and bar/column width apply only to bar and column charts; column charts use
		// column-specific label keys.
		if (isBarCht || isColCht) {
			if ((!marginal && Stack != toThis.Stack) || 
					(marginal && Stack == toThis.Stack && modifiedProperties.contains(PREFIX + "/Stack"))) {
				String label = "widget.stackedbars.label";
				if (isColCht) {
					label = "widget.stackedcols.label";
				}
				diffData.add(new CompImpactDiffData(id, TAB, label, 
						ComponentImpactHelper.getCheckedState(Stack), 
						ComponentImpactHelper.getCheckedState(toThis.Stack), marginal));
			}

			String barColWidth;
			String barColWidthOrig;
			// With automatic width on, the side is shown as the AUTOMATIC text and BarColWidth is
			// not parsed, so automatic against a fixed width always differs.
			if (UseAutoWidth) {
				barColWidth = ComponentImpactHelper.AUTOMATIC;
			} else {
				// When UseAutoWidth is false, BarColWidth must hold a parsable number, or
				// Float.valueOf throws and the remaining comparisons are not made.
				barColWidth = ComponentImpactHelper.getMeasurementFromPoints(unit, Float.valueOf(BarColWidth));            
			}
			if (toThis.UseAutoWidth) {
				barColWidthOrig = ComponentImpactHelper.AUTOMATIC;
			} else {
				barColWidthOrig = ComponentImpactHelper.getMeasurementFromPoints(unit, Float.valueOf(toThis.BarColWidth));
			}
			if ((!marginal && !barColWidth.equals(barColWidthOrig)) || 
					(marginal && barColWidth.equals(barColWidthOrig) && modifiedProperties.contains(PREFIX + "/BarColWidth"))) {
				String label = "widget.barwidth.label";
				if (isColCht) {
					label = "widget.colwidth.label";
				}
				diffData.add(new CompImpactDiffData(id, TAB, label, barColWidth, barColWidthOrig, marginal));
			}
		}

		// Bar overlap is compared only for bar charts, and column overlap only for column charts.
		if (isBarCht && 
				((!marginal && BarOverLap != toThis.BarOverLap) || 
						(marginal && BarOverLap == toThis.BarOverLap && modifiedProperties.contains(PREFIX + "/BarOverLap")))) {
			diffData.add(new CompImpactDiffData(id, TAB, "widget.barovlapsz.label", 
					this.BarOverLap + "%", toThis.BarOverLap + "%", marginal));
		}

		if (isColCht && 
				((!marginal && ColOverLap != toThis.ColOverLap) || 
						(marginal && ColOverLap == toThis.ColOverLap && modifiedProperties.contains(PREFIX + "/ColOverLap")))) {
			diffData.add(new CompImpactDiffData(id, TAB, "widget.colovlapsz.label", 
					this.ColOverLap + "%", toThis.ColOverLap + "%", marginal));
		}

		if (Colors != null && toThis.Colors != null) {
			final String colors = Colors.getColorsAsText();
			final String colorsOrig = toThis.Colors.getColorsAsText();
			if ((!marginal && !colors.equals(colorsOrig)) || 
					(marginal && colors.equals(colorsOrig) && modifiedProperties.contains(PREFIX + "/Colors/Color/R"))) {
				// Starts from the bar label and then checks pie and column in turn, so if both
				// flags were true the column label would win.
				String label = "widget.barseriesclr.label";
				if (isPieCht) {
					label = "widget.slicecolor.label";
				} 
				if (isColCht) {
					label = "widget.colseriesclr.label";
				} 
				diffData.add(new CompImpactDiffData(id, TAB, label, 
						colors, colorsOrig, marginal));
			}
		}

		if (ValueLabelColors != null && toThis.ValueLabelColors != null) {
			final String colors = ValueLabelColors.getColorsAsText();
			final String colorsOrig = toThis.ValueLabelColors.getColorsAsText();
			if ((!marginal && !colors.equals(colorsOrig)) || 
					(marginal && colors.equals(colorsOrig) && modifiedProperties.contains(PREFIX + "/ValueLabelColors/Color/R"))) {
				diffData.add(new CompImpactDiffData(id, TAB, "widget.valuelabelcolor.label", 
						colors, colorsOrig, marginal));
			}				
		}

		// Line styles are compared for scatter and stock charts, while markers are compared only
		// for scatter charts.
		if ((isScatterCht || isStockCht) && Lines != null && toThis.Lines != null) {
			final String lines = Lines.getLinesAsText();
			final String linesOrig = toThis.Lines.getLinesAsText();
			if ((!marginal && !lines.equals(linesOrig)) ||
					(marginal && lines.equals(linesOrig) && modifiedProperties.contains(PREFIX + "/Lines/Line/Type"))) {
				diffData.add(new CompImpactDiffData(id, TAB, "widget.linestyle.label", 
						lines, linesOrig, marginal));
			}
		}

		if (isScatterCht && Markers != null && toThis.Markers != null) {
			String markers = Markers.getMarkersAsText();
			String markersOrig = toThis.Markers.getMarkersAsText();
			if ((!marginal && !markers.equals(markersOrig)) ||
					(marginal && markers.equals(markersOrig) && modifiedProperties.contains(PREFIX + "/Markers/Marker/MrkStyle"))) {
				diffData.add(new CompImpactDiffData(id, TAB, "widget.seriesmarker.label", 
						markers, markersOrig, marginal));
			}
		}

		// The chart area color is compared only when both sides have a ChArea with a non-null
		// Color.
		if (ChArea != null && ChArea.Color != null && 
				toThis.ChArea != null && toThis.ChArea.Color != null) {
			String areaColor = ChArea.Color.getColorAsText();
			String originalAreaColor = toThis.ChArea.Color.getColorAsText();
			if ((!marginal && !areaColor.equals(originalAreaColor)) ||
					(marginal && areaColor.equals(originalAreaColor) && modifiedProperties.contains(PREFIX + "/ChArea/Color/R"))) {
				diffData.add(new CompImpactDiffData(id, TAB, "widget.chartareacolor.label", 
						areaColor, originalAreaColor, marginal));
			}						
		}

		if (ChAreaBor != null && toThis.ChAreaBor != null) {
			String areaBorder = ChAreaBor.getBorderAsText();
			String originalAreaBorder = toThis.ChAreaBor.getBorderAsText();
			if ((!marginal && areaBorder.equals(originalAreaBorder) == false) ||
					(marginal && areaBorder.equals(originalAreaBorder) && modifiedProperties.contains(PREFIX + "/ChAreaBor/Line/Type"))) {
				diffData.add(new CompImpactDiffData(id, TAB, "widget.chartareaborsty.label", 
						areaBorder, originalAreaBorder, marginal));
			}					
		}

		// As with Toc, a null VBScripts on this side is never reported, while a null on the other
		// side counts as a difference.
		if ((!marginal && VBScripts != null && !VBScripts.equals(toThis.VBScripts)) || 
				(marginal && VBScripts != null && VBScripts.equals(toThis.VBScripts) && modifiedProperties.contains(PREFIX + "/VBScripts"))) {
			diffData.add(new CompImpactDiffData(id, TAB, "widget.vbscript.label", 
					VBScripts, toThis.VBScripts, marginal));
		}

		// Background size, color and border entries go under their own tab key.
		String TABBG = "widget.genbkgnd.label";

		String bgWd = ComponentImpactHelper.getMeasurementFromPoints(unit, BGWd);
		String bgWdOrig = ComponentImpactHelper.getMeasurementFromPoints(unit, toThis.BGWd);
		if ((!marginal && !bgWd.equals(bgWdOrig)) || (marginal && bgWd.equals(bgWdOrig) && modifiedProperties.contains(PREFIX + "/BGWd"))) {
			diffData.add(new CompImpactDiffData(id, TABBG, "widget.backgndwidth.label", bgWd, bgWdOrig, marginal));
		}

		String bgHt = ComponentImpactHelper.getMeasurementFromPoints(unit, BGHt);
		String bgHtOrig = ComponentImpactHelper.getMeasurementFromPoints(unit, toThis.BGHt);
		if ((!marginal && !bgHt.equals(bgHtOrig)) || (marginal && bgHt.equals(bgHtOrig) && modifiedProperties.contains(PREFIX + "/BGHt"))) {
			diffData.add(new CompImpactDiffData(id, TABBG, "widget.backgndheight.label", bgHt, bgHtOrig, marginal));
		}

		// The outer check already needs both colors to be present, so the color text on both sides
		// always comes from getColorAsText.
		if (BG != null && toThis.BG != null && BG.Color != null && toThis.BG.Color != null) {
			final String background = (BG != null && BG.Color != null) ? BG.Color.getColorAsText() : "";
			final String backgroundOrig = (toThis.BG != null &&  toThis.BG.Color != null) ? toThis.BG.Color.getColorAsText() : "";
			if ((!marginal && !background.equals(backgroundOrig)) ||
					(marginal && background.equals(backgroundOrig) && modifiedProperties.contains(PREFIX + "/BG/Color/R"))) {
				diffData.add(new CompImpactDiffData(id, TABBG, "widget.backgndcolor.label", background, backgroundOrig, marginal));
			}
		}

		if (BGBor != null && toThis.BGBor != null) {
			final String backgroundBor = (BGBor != null) ? BGBor.getBorderAsText() : "";
			final String backgroundBorOrig = (toThis.BGBor != null) ? toThis.BGBor.getBorderAsText() : "";
			if ((!marginal && !backgroundBor.equals(backgroundBorOrig)) ||
					(marginal && backgroundBor.equals(backgroundBorOrig) && modifiedProperties.contains(PREFIX + "/BGBor/Line/Type"))) {
				diffData.add(new CompImpactDiffData(id, TABBG, "widget.backgndborsty.label", backgroundBor, backgroundBorOrig, marginal));
			}
		}

		// The 3D entries follow, using the same marginal rules and the same PREFIX.
		String TAB3D = "widget.gen3d.label";

		if ((!marginal && TrDShow != toThis.TrDShow) || (marginal && TrDShow == toThis.TrDShow && modifiedProperties.contains(PREFIX + "/TrDShow"))) {
			diffData.add(new CompImpactDiffData(id, TAB3D, "widget.show3d.label", 
					ComponentImpactHelper.getCheckedState(TrDShow), ComponentImpactHelper.getCheckedState(toThis.TrDShow), marginal));
		}

		// Values are compared as exact doubles and shown through string concatenation, so 30.0
		// against 45.0 is reported as "30.0" and "45.0".
		if ((!marginal && Ele != toThis.Ele) || (marginal && Ele == toThis.Ele && modifiedProperties.contains(PREFIX + "/Ele"))) {
			diffData.add(new CompImpactDiffData(id, TAB3D, "widget.elevation.label", "" + Ele, "" + toThis.Ele, marginal));
		}

		if ((!marginal && Rot != toThis.Rot) || (marginal && Rot == toThis.Rot && modifiedProperties.contains(PREFIX + "/Rot"))) {
			diffData.add(new CompImpactDiffData(id, TAB3D, "widget.rotation.label", "" + Rot, "" + toThis.Rot, marginal));
		}

		if ((!marginal && Pers != toThis.Pers) || (marginal && Pers == toThis.Pers && modifiedProperties.contains(PREFIX + "/Pers"))) {
			diffData.add(new CompImpactDiffData(id, TAB3D, "widget.perspective.label", "" + Pers, "" + toThis.Pers, marginal));
		}
	}
	
}

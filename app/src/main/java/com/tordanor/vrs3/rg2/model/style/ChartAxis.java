/*
 * Holds the style settings of one chart axis as public fields. These are read from XML through the
 * SAXElementHandler base and written back by toXML. After parsing, processElementFinalData gathers
 * the loose Font* fields into a Font object and clears them, while processCommonValuesConversion
 * and processValueLabelConversion move deprecated elements onto their current fields and rename
 * them in elementsParsedSet. toXML fills a transient xmlElementList from getFieldXML, the nested
 * Axis and the Font, then wraps it in the topTag element. deepCloneBase copies the state into a
 * clone, and getDifferences compares two axes into CompImpactDiffData entries keyed by an
 * axis-specific tab and path prefix.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.annotations.VRSXMLElement;
import com.tordanor.vrs3.rg2.model.common.SAXElementHandler;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

/**
 * Abstract base for the axis kinds that getDifferences tells apart by testing this against
 * ChartPHAxis, ChartSHAxis, ChartVAxis, ChartHAxis, ChartPVAxis and ChartSVAxis.
 */
public abstract class ChartAxis extends SAXElementHandler {

	private static final long serialVersionUID = 1L;

	/**
	 * Element name that getOpenTagXML and getCloseTagXML wrap around the output, read at call
	 * time; deepCloneBase copies it to the clone.
	 */
	protected String topTag = "";
	/**
	 * Each public field shares its name with an XML element: getFieldXML writes it under that same
	 * string, and elementsParsedSet tracks it by that string too.
	 */
	public boolean Show;
	/**
	 * Axis is marked as a complex type and is written whole by addAxisXML through its own toXML
	 * rather than by getFieldXML; deepCloneBase deep-clones it.
	 */
	@VRSXMLElement(complexType = true)
	public Axis Axis;
	public String MajTick;
	public String MinTick;
	public String ValLabPos;
	public boolean InRev;
	public boolean UseLog;
	public boolean AutoMin;
	public String Min;
	public boolean AutoMax;
	public String Max;
	public boolean AutoMajStep;
	public String MajStep;
	public boolean AutoMajPnt;
	public String MajPnt;
	public boolean AutoMnrStep;
	public String MnrStep;
	public boolean AutoMnrPnt;
	public String MnrPnt;
	public boolean CenZero;
	public String Cross;
	public String Title;
	public double TitRot;
	public String TitAlign;
	/**
	 * AxisCoordX and AxisCoordY are passed to getMeasurementFromPoints with the user unit before
	 * comparison; their Val and Unit companions are only serialized and cloned.
	 */
	public double AxisCoordX;
	public double AxisCoordXVal;
	public String AxisCoordXUnit;
	public double AxisCoordY;
	public double AxisCoordYVal;
	public String AxisCoordYUnit;
	public String ValLabFor;
	public double ValLabRot;
	/**
	 * The Font* fields hold values only while parsing: processElementFinalData moves them into
	 * Font and resets them, and getFieldXML has no branch for any of them.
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
	public String CatTickLabels;
	public String CatTicks;
	public String YAxisCrossesCatNum;
	public boolean YAxisCrossesBetween;
	public boolean YAxisCrossesMax;
	public String XAxisCrossesCatNum;
	public boolean XAxisCrossesBetween;
	public boolean XAxisCrossesMax;
	/**
	 * XAxisType, the date fields, the unit fields and the Calc* fields are serialized and cloned
	 * but never compared by getDifferences.
	 */
	public String XAxisType;
	public boolean AutoMinDate;
	public String MinDat;
	public boolean AutoMaxDate;
	public String MaxDat;
	public String DateUnit;
	public String MajStepUnit;
	public String MnrStepUnit;
	public String YAxisCrosses;
	public String YAxisCrossesCatDate;
	public String CalcMin;
	public String CalcMax;
	public double CalcMajStep;
	public String CalcMajStepUnit;
	public double CalcMnrStep;
	public String CalcMnrStepUnit;
	public String CalcMinDate;
	public String CalcMaxDate;
	// deprecated fields, converted to their current equivalents after parsing
	public boolean UseMin;
	public String MinScale;
	public boolean UseMax;
	public String MaxScale;
	public boolean UseMinAuto;
	public String MinAuto;
	public boolean UseMaxAuto;
	public String MaxAuto;
	/**
	 * Read only by processValueLabelConversion, which turns a false value into a ValLabPos of
	 * None; like the other deprecated fields it is neither serialized nor cloned.
	 */
	public boolean ShowValLab;
	// font data collected from the Font* fields
	public Font Font;

	/**
	 * Non-null only while toXML runs, so addXMLElement, addFieldXML, addAxisXML and addFontXML
	 * must be reached from addXMLElementsExcludingOpenCloseTags during that call.
	 */
	private List<String> xmlElementList = null;

	/**
	 * Written to ValLabPos when a deprecated ShowValLab of false is converted by
	 * processValueLabelConversion.
	 */
	protected static final String ELEMENT_VALUE_NONE = "None";

	/**
	 * Constructor.
	 */
	public ChartAxis() {
		super();
	}

	/**
	 * @param parser
	 */
	public ChartAxis(final XMLReader parser) {
		super(parser);
	}

	/**
	 * @param parser
	 * @param parent
	 * @param initiatedElement
	 */
	public ChartAxis(final XMLReader parser, final ContentHandler parent, final String initiatedElement) {
		super(parser, parent, initiatedElement);
	}

	/**
	 * When at least one element was parsed, builds Font from the Font* fields and hands it the
	 * parsed-element names, then clears the Font* fields so Font is the only holder of font data
	 * afterwards. With an empty set nothing happens and Font keeps its prior value, which is null
	 * on a fresh axis.
	 */
	@Override
	protected void processElementFinalData() {

		// An empty set means no element of this axis was read, so no Font is created and the Font*
		// fields are left as they are.
		if (!elementsParsedSet.isEmpty()) {

			// create a Font instance
			Font = new Font();

			// copy the data to the Font instance
			Font.FontName = this.FontName;
			Font.FontCase = this.FontCase;
			Font.FontSize = this.FontSize;
			Font.FontBold = this.FontBold;
			Font.FontItalic = this.FontItalic;
			Font.FontUnderline = this.FontUnderline;
			Font.FontStrike = this.FontStrike;
			Font.FontSuperscript = this.FontSuperscript;
			Font.FontSubscript = this.FontSubscript;
			// FontFore is handed over by reference; the reset below then nulls it on the axis, so
			// Font becomes its only holder.
			Font.FontFore = this.FontFore;
			Font.FontBackground = this.FontBackground;

			// set the Elements Parsed from the Axis to the Font instance
			Font.initializeElementsParsedSet(this.elementsParsedSet);

			// reset the Font data to the initialization values
			intializeFontDataToDefaultValues();
		}
	}

	/**
	 * Reset the Font data to the initialization values
	 */
	private void intializeFontDataToDefaultValues() {
		// Restores Java field defaults, null, 0.0 and false, so the Font* fields read as unset
		// afterwards; FontFore is only dropped from the axis, since Font still refers to it.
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

	/**
	 * Process the following deprecated fields: UseMin, MinScale, UseMax, MaxScale
	 * UseMinAuto, MinAuto, UseMaxAuto, MaxAuto
	 */
	protected void processCommonValuesConversion() {

		// process the UseMin data
		if (elementsParsedSet.contains("UseMin")) {
			// Each block moves a deprecated value onto its current field, marks the current name
			// as parsed and removes the old one, so later code only sees current names. If both
			// the old and the new element were read, the deprecated value wins because it
			// overwrites. Example: a parsed UseMin of true gives AutoMin true, and the set gains
			// AutoMin and loses UseMin.
			AutoMin = UseMin;
			elementsParsedSet.add("AutoMin");
			elementsParsedSet.remove("UseMin");
			UseMin = false;
		}

		// process the MinScale data
		if (elementsParsedSet.contains("MinScale")) {
			// MinScale is copied to Min as raw text, with no parsing or validation of its value.
			Min = MinScale;
			elementsParsedSet.add("Min");
			elementsParsedSet.remove("MinScale");
			// Cleared deprecated string fields go back to "0" rather than null, while cleared
			// boolean ones go back to false.
			MinScale = "0";
		}

		// process the UseMax data
		if (elementsParsedSet.contains("UseMax")) {
			AutoMax = UseMax;
			elementsParsedSet.add("AutoMax");
			elementsParsedSet.remove("UseMax");
			UseMax = false;
		}

		// process the MaxScale data
		if (elementsParsedSet.contains("MaxScale")) {
			Max = MaxScale;
			elementsParsedSet.add("Max");
			elementsParsedSet.remove("MaxScale");
			MaxScale = "0";
		}

		// process the UseMinAuto data
		if (elementsParsedSet.contains("UseMinAuto")) {
			// The names cross over here: UseMinAuto and MinAuto feed the minor step fields, while
			// UseMaxAuto and MaxAuto feed the major step fields.
			AutoMnrStep = UseMinAuto;
			elementsParsedSet.add("AutoMnrStep");
			elementsParsedSet.remove("UseMinAuto");
			UseMinAuto = false;
		}

		// process the MinAuto data
		if (elementsParsedSet.contains("MinAuto")) {
			MnrStep = MinAuto;
			elementsParsedSet.add("MnrStep");
			elementsParsedSet.remove("MinAuto");
			MinAuto = "0";
		}

		// process the UseMaxAuto data
		if (elementsParsedSet.contains("UseMaxAuto")) {
			AutoMajStep = UseMaxAuto;
			elementsParsedSet.add("AutoMajStep");
			elementsParsedSet.remove("UseMaxAuto");
			UseMaxAuto = false;
		}

		// process the MaxAuto data
		if (elementsParsedSet.contains("MaxAuto")) {
			MajStep = MaxAuto;
			elementsParsedSet.add("MajStep");
			elementsParsedSet.remove("MaxAuto");
			MaxAuto = "0";
		}

	}

	/**
	 * Only a false ShowValLab changes anything: ValLabPos becomes None and is marked parsed. A
	 * true value leaves any parsed ValLabPos untouched. Either way ShowValLab is removed from the
	 * set and reset, so it is never seen again.
	 */
	protected void processValueLabelConversion() {
		// process the ShowValLab data
		if (elementsParsedSet.contains("ShowValLab")) {
			if (!ShowValLab) {
				// hidden value labels are stored as value label position None
				ValLabPos = ELEMENT_VALUE_NONE;
				// Marking ValLabPos as parsed keeps elementsParsedSet in step with the new value,
				// the same way the other conversions record the field they filled.
				elementsParsedSet.add("ValLabPos");
			}
			elementsParsedSet.remove("ShowValLab");
			ShowValLab = false;
		}
	}

	/**
	 * Converts the Axis data into an XML representation.
	 * 
	 * @return the XML of this axis
	 */
	public String toXML() {
		// A fresh list is made per call and discarded at the end, so repeated toXML calls never
		// carry fragments over from an earlier one.
		xmlElementList = new ArrayList<String>();

		addXMLElementsExcludingOpenCloseTags();
		// Example of the resulting order: a body of [Show, Axis, MajTick, ...] becomes [open tag,
		// Show, Axis, MajTick, ..., close tag].
		includeOpenCloseTags();

		StringBuilder sb = new StringBuilder();

		for (String xmlElement : xmlElementList) {
			sb.append(xmlElement);
		}

		this.xmlElementList = null;

		return sb.toString();
	}

	/**
	 * General method to take the current fields and add them to xmlElementList.
	 */
	protected void addXMLElementsExcludingOpenCloseTags() {

		// The call order here fixes the element order in the output: Axis follows Show, and the
		// Font block sits between ValLabRot and CatTickLabels. Subclasses overriding this method
		// can reuse addFieldXML, addAxisXML and addFontXML.
		addFieldXML("Show");
		addAxisXML();
		addFieldXML("MajTick");
		addFieldXML("MinTick");
		addFieldXML("ValLabPos");
		addFieldXML("InRev");

		addFieldXML("UseLog");
		addFieldXML("AutoMin");
		addFieldXML("Min");
		addFieldXML("AutoMax");
		addFieldXML("Max");
		addFieldXML("AutoMajStep");
		addFieldXML("MajStep");
		addFieldXML("AutoMajPnt");
		addFieldXML("MajPnt");
		addFieldXML("AutoMnrStep");
		addFieldXML("MnrStep");
		addFieldXML("AutoMnrPnt");
		addFieldXML("MnrPnt");
		addFieldXML("CenZero");
		addFieldXML("Cross");
		addFieldXML("Title");
		addFieldXML("TitRot");
		addFieldXML("TitAlign");
		addFieldXML("AxisCoordX");
		addFieldXML("AxisCoordXVal");
		addFieldXML("AxisCoordXUnit");
		addFieldXML("AxisCoordY");
		addFieldXML("AxisCoordYVal");
		addFieldXML("AxisCoordYUnit");
		addFieldXML("ValLabFor");
		addFieldXML("ValLabRot");

		// The Font* fields are not emitted one by one; the whole Font built during parsing is
		// written here, and only when it exists.
		addFontXML();

		addFieldXML("CatTickLabels");
		addFieldXML("CatTicks");
		addFieldXML("YAxisCrossesCatNum");
		addFieldXML("YAxisCrossesBetween");
		addFieldXML("YAxisCrossesMax");
		addFieldXML("XAxisCrossesCatNum");
		addFieldXML("XAxisCrossesBetween");
		addFieldXML("XAxisCrossesMax");
		addFieldXML("XAxisType");
		addFieldXML("AutoMinDate");
		addFieldXML("MinDat");
		addFieldXML("AutoMaxDate");
		addFieldXML("MaxDat");
		addFieldXML("DateUnit");
		addFieldXML("MajStepUnit");
		addFieldXML("MnrStepUnit");
		addFieldXML("YAxisCrosses");
		addFieldXML("YAxisCrossesCatDate");
		addFieldXML("CalcMin");
		addFieldXML("CalcMax");
		addFieldXML("CalcMajStep");
		addFieldXML("CalcMajStepUnit");
		addFieldXML("CalcMnrStep");
		addFieldXML("CalcMnrStepUnit");
		addFieldXML("CalcMinDate");
		addFieldXML("CalcMaxDate");
	}

	/**
	 * @return the open tag of this axis
	 */
	protected final String getOpenTagXML() {
		// Uses whatever topTag holds at the time of the call; getCloseTagXML reads the same field,
		// so both tags always match.
		return XMLUtil.openTag(topTag);
	}

	/**
	 * @return the close tag of this axis
	 */
	protected final String getCloseTagXML() {
		return XMLUtil.closeTag(topTag);
	}

	/**
	 * Returns the XML representation for an field name. Returns an empty string if
	 * fieldname isn't found.
	 */
	protected String getFieldXML(String fieldName) {
		// Unknown names fall through every branch and return this empty string, which addFieldXML
		// still appends and which adds nothing to the output. Subclasses can override this method
		// to handle further names.
		String fieldXML = "";

		if (fieldName.equals("Show")) {
			fieldXML = XMLUtil.createElement("Show", this.Show);
		} else if (fieldName.equals("MajTick")) {
			fieldXML = XMLUtil.createElement("MajTick", this.MajTick);
		} else if (fieldName.equals("MinTick")) {
			fieldXML = XMLUtil.createElement("MinTick", this.MinTick);
		} else if (fieldName.equals("ValLabPos")) {
			fieldXML = XMLUtil.createElement("ValLabPos", this.ValLabPos);
		} else if (fieldName.equals("InRev")) {
			fieldXML = XMLUtil.createElement("InRev", this.InRev);
		} else if (fieldName.equals("UseLog")) {
			fieldXML = XMLUtil.createElement("UseLog", this.UseLog);
		} else if (fieldName.equals("AutoMin")) {
			fieldXML = XMLUtil.createElement("AutoMin", this.AutoMin);
		} else if (fieldName.equals("Min")) {
			// Min and Max pass their own Auto flag as the third argument to XMLUtil.createElement,
			// whereas MajStep and MnrStep below pass a fixed true.
			fieldXML = XMLUtil.createElement("Min", this.Min, this.AutoMin);
		} else if (fieldName.equals("AutoMax")) {
			fieldXML = XMLUtil.createElement("AutoMax", this.AutoMax);
		} else if (fieldName.equals("Max")) {
			fieldXML = XMLUtil.createElement("Max", this.Max, this.AutoMax);
		} else if (fieldName.equals("AutoMajStep")) {
			fieldXML = XMLUtil.createElement("AutoMajStep", this.AutoMajStep);
		} else if (fieldName.equals("MajStep")) {
			fieldXML = XMLUtil.createElement("MajStep", this.MajStep, true);
		} else if (fieldName.equals("AutoMajPnt")) {
			fieldXML = XMLUtil.createElement("AutoMajPnt", this.AutoMajPnt);
		} else if (fieldName.equals("MajPnt")) {
			fieldXML = XMLUtil.createElement("MajPnt", this.MajPnt);
		} else if (fieldName.equals("AutoMnrStep")) {
			fieldXML = XMLUtil.createElement("AutoMnrStep", this.AutoMnrStep);
		} else if (fieldName.equals("MnrStep")) {
			fieldXML = XMLUtil.createElement("MnrStep", this.MnrStep, true);
		} else if (fieldName.equals("AutoMnrPnt")) {
			fieldXML = XMLUtil.createElement("AutoMnrPnt", this.AutoMnrPnt);
		} else if (fieldName.equals("MnrPnt")) {
			fieldXML = XMLUtil.createElement("MnrPnt", this.MnrPnt);
		} else if (fieldName.equals("CenZero")) {
			fieldXML = XMLUtil.createElement("CenZero", this.CenZero);
		} else if (fieldName.equals("Cross")) {
			fieldXML = XMLUtil.createElement("Cross", this.Cross);
		} else if (fieldName.equals("Title")) {
			// Title is the only field written through createCDATAElement; every other field goes
			// through a createElement overload chosen by its type.
			fieldXML = XMLUtil.createCDATAElement("Title", this.Title);
		} else if (fieldName.equals("TitRot")) {
			fieldXML = XMLUtil.createElement("TitRot", this.TitRot);
		} else if (fieldName.equals("TitAlign")) {
			fieldXML = XMLUtil.createElement("TitAlign", this.TitAlign);
		} else if (fieldName.equals("AxisCoordX")) {
			fieldXML = XMLUtil.createElement("AxisCoordX", this.AxisCoordX);
		} else if (fieldName.equals("AxisCoordXVal")) {
			fieldXML = XMLUtil.createElement("AxisCoordXVal", this.AxisCoordXVal);
		} else if (fieldName.equals("AxisCoordXUnit")) {
			fieldXML = XMLUtil.createElement("AxisCoordXUnit", this.AxisCoordXUnit);
		} else if (fieldName.equals("AxisCoordY")) {
			fieldXML = XMLUtil.createElement("AxisCoordY", this.AxisCoordY);
		} else if (fieldName.equals("AxisCoordYVal")) {
			fieldXML = XMLUtil.createElement("AxisCoordYVal", this.AxisCoordYVal);
		} else if (fieldName.equals("AxisCoordYUnit")) {
			fieldXML = XMLUtil.createElement("AxisCoordYUnit", this.AxisCoordYUnit);
		} else if (fieldName.equals("ValLabFor")) {
			fieldXML = XMLUtil.createElement("ValLabFor", this.ValLabFor);
		} else if (fieldName.equals("ValLabRot")) {
			fieldXML = XMLUtil.createElement("ValLabRot", this.ValLabRot);
		} else if (fieldName.equals("CatTickLabels")) {
			fieldXML = XMLUtil.createElement("CatTickLabels", this.CatTickLabels);
		} else if (fieldName.equals("CatTicks")) {
			fieldXML = XMLUtil.createElement("CatTicks", this.CatTicks);
		} else if (fieldName.equals("YAxisCrossesCatNum")) {
			fieldXML = XMLUtil.createElement("YAxisCrossesCatNum", this.YAxisCrossesCatNum);
		} else if (fieldName.equals("YAxisCrossesBetween")) {
			fieldXML = XMLUtil.createElement("YAxisCrossesBetween", this.YAxisCrossesBetween);
		} else if (fieldName.equals("YAxisCrossesMax")) {
			fieldXML = XMLUtil.createElement("YAxisCrossesMax", this.YAxisCrossesMax);
		} else if (fieldName.equals("XAxisCrossesCatNum")) {
			fieldXML = XMLUtil.createElement("XAxisCrossesCatNum", this.XAxisCrossesCatNum);
		} else if (fieldName.equals("XAxisCrossesBetween")) {
			fieldXML = XMLUtil.createElement("XAxisCrossesBetween", this.XAxisCrossesBetween);
		} else if (fieldName.equals("XAxisCrossesMax")) {
			fieldXML = XMLUtil.createElement("XAxisCrossesMax", this.XAxisCrossesMax);
		} else if (fieldName.equals("XAxisType")) {
			fieldXML = XMLUtil.createElement("XAxisType", this.XAxisType);
		} else if (fieldName.equals("AutoMinDate")) {
			fieldXML = XMLUtil.createElement("AutoMinDate", this.AutoMinDate);
		} else if (fieldName.equals("MinDat")) {
			fieldXML = XMLUtil.createElement("MinDat", this.MinDat);
		} else if (fieldName.equals("AutoMaxDate")) {
			fieldXML = XMLUtil.createElement("AutoMaxDate", this.AutoMaxDate);
		} else if (fieldName.equals("MaxDat")) {
			fieldXML = XMLUtil.createElement("MaxDat", this.MaxDat);
		} else if (fieldName.equals("DateUnit")) {
			fieldXML = XMLUtil.createElement("DateUnit", this.DateUnit);
		} else if (fieldName.equals("MajStepUnit")) {
			fieldXML = XMLUtil.createElement("MajStepUnit", this.MajStepUnit);
		} else if (fieldName.equals("MnrStepUnit")) {
			fieldXML = XMLUtil.createElement("MnrStepUnit", this.MnrStepUnit);
		} else if (fieldName.equals("YAxisCrosses")) {
			fieldXML = XMLUtil.createElement("YAxisCrosses", this.YAxisCrosses);
		} else if (fieldName.equals("YAxisCrossesCatDate")) {
			fieldXML = XMLUtil.createElement("YAxisCrossesCatDate", this.YAxisCrossesCatDate);
		} else if (fieldName.equals("CalcMin")) {
			fieldXML = XMLUtil.createElement("CalcMin", this.CalcMin);
		} else if (fieldName.equals("CalcMax")) {
			fieldXML = XMLUtil.createElement("CalcMax", this.CalcMax);
		} else if (fieldName.equals("CalcMajStep")) {
			fieldXML = XMLUtil.createElement("CalcMajStep", this.CalcMajStep);
		} else if (fieldName.equals("CalcMajStepUnit")) {
			fieldXML = XMLUtil.createElement("CalcMajStepUnit", this.CalcMajStepUnit);
		} else if (fieldName.equals("CalcMnrStep")) {
			fieldXML = XMLUtil.createElement("CalcMnrStep", this.CalcMnrStep);
		} else if (fieldName.equals("CalcMnrStepUnit")) {
			fieldXML = XMLUtil.createElement("CalcMnrStepUnit", this.CalcMnrStepUnit);
		} else if (fieldName.equals("CalcMinDate")) {
			fieldXML = XMLUtil.createElement("CalcMinDate", this.CalcMinDate);
		} else if (fieldName.equals("CalcMaxDate")) {
			fieldXML = XMLUtil.createElement("CalcMaxDate", this.CalcMaxDate);
		}

		return fieldXML;
	}

	/**
	 * Adds an XML fragment to xmlElementList.
	 */
	protected final void addXMLElement(String xmlElement) {
		// Throws NullPointerException when called outside toXML, because the list is null before
		// and after that call.
		xmlElementList.add(xmlElement);
	}

	/**
	 * Adds the XML of the named field to xmlElementList.
	 */
	protected final void addFieldXML(String fieldName) {
		addXMLElement(getFieldXML(fieldName));
	}

	/**
	 * Must run after the body is collected, since the open tag is inserted at index 0 ahead of
	 * everything already in the list and the close tag is appended last.
	 */
	private void includeOpenCloseTags() {

		// include open tag
		xmlElementList.add(0, getOpenTagXML());

		// include close tag
		xmlElementList.add(getCloseTagXML());
	}

	/**
	 * Adds the XML of the Axis, if present, to xmlElementList.
	 */
	protected final void addAxisXML() {
		// A null Axis writes nothing, so the output then has no Axis element at all.
		if (Axis != null) {
			addXMLElement(Axis.toXML());
		}
	}

	/**
	 * Setting outputFontShadow changes the Font object held by this axis, so the flag stays false
	 * after this call, not just for this output.
	 */
	protected final void addFontXML() {

		if (Font != null) {

			// axis fonts are written without the FontShadow markup
			Font.outputFontShadow = false;

			// output the font xml
			addXMLElement(Font.toXML());
		}
	}

	/**
	 * Fills a clone supplied by the caller, starting with the base-class state. Axis, FontFore and
	 * Font are deep-cloned when non-null; when they are null, the clone's own field is left as it
	 * was. Strings are shared since they are immutable, and the deprecated fields and ShowValLab
	 * are not copied.
	 */
	protected void deepCloneBase(final ChartAxis clonedChartAxis) {
		super.deepCloneBase(clonedChartAxis);
		// topTag is copied as well, so the clone writes the same wrapping element in its toXML.
		clonedChartAxis.topTag = this.topTag;
		clonedChartAxis.Show = this.Show;
		if (this.Axis != null) {
			clonedChartAxis.Axis = this.Axis.deepClone();
		}
		clonedChartAxis.MajTick = this.MajTick;
		clonedChartAxis.MinTick = this.MinTick;
		clonedChartAxis.ValLabPos = this.ValLabPos;
		clonedChartAxis.InRev = this.InRev;
		clonedChartAxis.UseLog = this.UseLog;
		clonedChartAxis.AutoMin = this.AutoMin;
		clonedChartAxis.Min = this.Min;
		clonedChartAxis.AutoMax = this.AutoMax;
		clonedChartAxis.Max = this.Max;
		clonedChartAxis.AutoMajStep = this.AutoMajStep;
		clonedChartAxis.MajStep = this.MajStep;
		clonedChartAxis.AutoMajPnt = this.AutoMajPnt;
		clonedChartAxis.MajPnt = this.MajPnt;
		clonedChartAxis.AutoMnrStep = this.AutoMnrStep;
		clonedChartAxis.MnrStep = this.MnrStep;
		clonedChartAxis.AutoMnrPnt = this.AutoMnrPnt;
		clonedChartAxis.MnrPnt = this.MnrPnt;
		clonedChartAxis.CenZero = this.CenZero;
		clonedChartAxis.Cross = this.Cross;
		clonedChartAxis.Title = this.Title;
		clonedChartAxis.TitRot = this.TitRot;
		clonedChartAxis.TitAlign = this.TitAlign;
		clonedChartAxis.AxisCoordX = this.AxisCoordX;
		clonedChartAxis.AxisCoordXVal = this.AxisCoordXVal;
		clonedChartAxis.AxisCoordXUnit = this.AxisCoordXUnit;
		clonedChartAxis.AxisCoordY = this.AxisCoordY;
		clonedChartAxis.AxisCoordYVal = this.AxisCoordYVal;
		clonedChartAxis.AxisCoordYUnit = this.AxisCoordYUnit;
		clonedChartAxis.ValLabFor = this.ValLabFor;
		clonedChartAxis.ValLabRot = this.ValLabRot;
		clonedChartAxis.FontName = this.FontName;
		clonedChartAxis.FontCase = this.FontCase;
		clonedChartAxis.FontSize = this.FontSize;
		clonedChartAxis.FontBold = this.FontBold;
		clonedChartAxis.FontItalic = this.FontItalic;
		clonedChartAxis.FontUnderline = this.FontUnderline;
		clonedChartAxis.FontStrike = this.FontStrike;
		clonedChartAxis.FontSuperscript = this.FontSuperscript;
		clonedChartAxis.FontSubscript = this.FontSubscript;
		if (this.FontFore != null) {
			clonedChartAxis.FontFore = this.FontFore.deepClone();
		}
		clonedChartAxis.FontBackground = this.FontBackground;
		clonedChartAxis.CatTickLabels = this.CatTickLabels;
		clonedChartAxis.CatTicks = this.CatTicks;
		clonedChartAxis.YAxisCrossesCatNum = this.YAxisCrossesCatNum;
		clonedChartAxis.YAxisCrossesBetween = this.YAxisCrossesBetween;
		clonedChartAxis.YAxisCrossesMax = this.YAxisCrossesMax;
		clonedChartAxis.XAxisCrossesCatNum = this.XAxisCrossesCatNum;
		clonedChartAxis.XAxisCrossesBetween = this.XAxisCrossesBetween;
		clonedChartAxis.XAxisCrossesMax = this.XAxisCrossesMax;
		clonedChartAxis.XAxisType = this.XAxisType;
		clonedChartAxis.AutoMinDate = this.AutoMinDate;
		clonedChartAxis.MinDat = this.MinDat;
		clonedChartAxis.AutoMaxDate = this.AutoMaxDate;
		clonedChartAxis.MaxDat = this.MaxDat;
		clonedChartAxis.DateUnit = this.DateUnit;
		clonedChartAxis.MajStepUnit = this.MajStepUnit;
		clonedChartAxis.MnrStepUnit = this.MnrStepUnit;
		clonedChartAxis.YAxisCrosses = this.YAxisCrosses;
		clonedChartAxis.YAxisCrossesCatDate = this.YAxisCrossesCatDate;
		clonedChartAxis.CalcMin = this.CalcMin;
		clonedChartAxis.CalcMax = this.CalcMax;
		clonedChartAxis.CalcMajStep = this.CalcMajStep;
		clonedChartAxis.CalcMajStepUnit = this.CalcMajStepUnit;
		clonedChartAxis.CalcMnrStep = this.CalcMnrStep;
		clonedChartAxis.CalcMnrStepUnit = this.CalcMnrStepUnit;
		clonedChartAxis.CalcMinDate = this.CalcMinDate;
		clonedChartAxis.CalcMaxDate = this.CalcMaxDate;
		if (this.Font != null) {
			clonedChartAxis.Font = this.Font.deepClone();
		}
		// xmlElementList is non-null only in the middle of toXML, so the clone usually keeps its
		// own list; when present, the clone gets a new list holding the same fragments.
		if (this.xmlElementList != null) {
			clonedChartAxis.xmlElementList = new ArrayList<String>(this.xmlElementList.size());
			for (String xmlElement : this.xmlElementList) {
				clonedChartAxis.xmlElementList.add(xmlElement);
			}
		}
	}

	/**
	 * Appends one CompImpactDiffData per reported setting. With sameNotInherited false it reports
	 * settings whose values differ; with it true it reports settings whose values are equal and
	 * whose path, prefix plus element name, is in overrides. Example: this is a VAxis with Show
	 * true, other has Show false, and sameNotInherited is false, so one entry is added under the
	 * VAxis tab with both checked states.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, ChartAxis other, String type, String userUnit,
			boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
		// These defaults match the PHAxis branch, so an axis of none of the six tested types is
		// reported under the PHAxis tab and prefix.
		String tab = "widget.genprihzaxis.label";
		String prefix = "/Style/PHAxis";

		// Only this axis is tested; other is assumed to be of the same kind. The chain below takes
		// the first match in PH, SH, V, H, PV, SV order.
		boolean phAxis = this instanceof ChartPHAxis;
		boolean shAxis = this instanceof ChartSHAxis;
		boolean vAxis = this instanceof ChartVAxis;
		boolean hAxis = this instanceof ChartHAxis;
		boolean pvAxis = this instanceof ChartPVAxis;
		boolean svAxis = this instanceof ChartSVAxis;

		if (phAxis) {
			tab = "widget.genprihzaxis.label";
			prefix = "/Style/PHAxis";
		} else if (shAxis) {
			tab = "widget.gensechzaxis.label";
			prefix = "/Style/SHAxis";
		} else if (vAxis) {
			tab = "widget.genvertaxis.label";
			prefix = "/Style/VAxis";
		} else if (hAxis) {
			tab = "widget.genhzaxis.label";
			prefix = "/Style/HAxis";
		} else if (pvAxis) {
			tab = "widget.genpriaxis.label";
			prefix = "/Style/PVAxis";
		} else if (svAxis) {
			tab = "widget.gensecaxis.label";
			prefix = "/Style/SVAxis";
		}
		if (!sameNotInherited && Show != other.Show
				|| sameNotInherited && Show == other.Show && overrides.contains(prefix + "/Show")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.shwaxis.label",
					ComponentImpactHelper.getCheckedState(Show),
					ComponentImpactHelper.getCheckedState(other.Show), sameNotInherited));
		}
		// Both axes must have a non-null Axis with a Line, since both are read directly here. The
		// line is compared by its text form, and its overrides key is the Axis/Line/Type path.
		String axisLine = Axis.Line.getLineAsText();
		String axisLineOther = other.Axis.Line.getLineAsText();
		if (!sameNotInherited && !axisLine.equals(axisLineOther)
				|| sameNotInherited && axisLine.equals(axisLineOther)
						&& overrides.contains(prefix + "/Axis/Line/Type")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.axlnstyl.label", axisLine, axisLineOther,
					sameNotInherited));
		}
		// For string settings, a null value on this side is never reported, whatever other holds,
		// because each branch requires this value to be non-null.
		if (!sameNotInherited && MajTick != null && !MajTick.equals(other.MajTick)
				|| sameNotInherited && MajTick != null && MajTick.equals(other.MajTick)
						&& overrides.contains(prefix + "/MajTick")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.mjrtkmark.label", MajTick, other.MajTick,
					sameNotInherited));
		}
		if (!sameNotInherited && MinTick != null && !MinTick.equals(other.MinTick)
				|| sameNotInherited && MinTick != null && MinTick.equals(other.MinTick)
						&& overrides.contains(prefix + "/MinTick")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.mnrtkmark.label", MinTick, other.MinTick,
					sameNotInherited));
		}
		if (!sameNotInherited && ValLabPos != null && !ValLabPos.equals(other.ValLabPos)
				|| sameNotInherited && ValLabPos != null && ValLabPos.equals(other.ValLabPos)
						&& overrides.contains(prefix + "/ValLabPos")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.posvallbl.label", ValLabPos, other.ValLabPos,
					sameNotInherited));
		}
		if (!sameNotInherited && UseLog != other.UseLog
				|| sameNotInherited && UseLog == other.UseLog && overrides.contains(prefix + "/UseLog")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.uslogscl.label",
					ComponentImpactHelper.getCheckedState(UseLog),
					ComponentImpactHelper.getCheckedState(other.UseLog), sameNotInherited));
		}
		// Auto settings are compared as display strings: AUTOMATIC when the flag is set, otherwise
		// the value, or empty for null. Example: AutoMax false with Max null gives empty, against
		// other.AutoMax true giving AUTOMATIC; these differ, so one entry is added. The overrides
		// key is the Auto element, /AutoMax, not /Max.
		String max = (AutoMax ? ComponentImpactHelper.AUTOMATIC : (Max == null ? "" : Max));
		String maxOther = (other.AutoMax ? ComponentImpactHelper.AUTOMATIC
				: (other.Max == null ? "" : other.Max));
		if (!sameNotInherited && !max.equals(maxOther)
				|| sameNotInherited && max.equals(maxOther) && overrides.contains(prefix + "/AutoMax")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.max.label", max, maxOther,
					sameNotInherited));
		}
		// Same display rule as max, with /AutoMin as the overrides key.
		String min = (AutoMin ? ComponentImpactHelper.AUTOMATIC : (Min == null ? "" : Min));
		String minOther = (other.AutoMin ? ComponentImpactHelper.AUTOMATIC
				: (other.Min == null ? "" : other.Min));
		if (!sameNotInherited && !min.equals(minOther)
				|| sameNotInherited && min.equals(minOther) && overrides.contains(prefix + "/AutoMin")) {
			differences.add(
					new CompImpactDiffData(type, tab, "widget.min.label", min, minOther,
							sameNotInherited));
		}
		// MajStep, MajPnt, MnrStep and MnrPnt follow the same AUTOMATIC-or-value rule, each keyed
		// in overrides by its Auto element.
		String majStep = (AutoMajStep ? ComponentImpactHelper.AUTOMATIC
				: (MajStep == null ? "" : MajStep));
		String majStepOther = (other.AutoMajStep ? ComponentImpactHelper.AUTOMATIC
				: (other.MajStep == null ? "" : other.MajStep));
		if (!sameNotInherited && !majStep.equals(majStepOther)
				|| sameNotInherited && majStep.equals(majStepOther)
						&& overrides.contains(prefix + "/AutoMajStep")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.mjrstp.label", majStep,
					majStepOther, sameNotInherited));
		}
		String majPnt =
				(AutoMajPnt ? ComponentImpactHelper.AUTOMATIC : (MajPnt == null ? "" : MajPnt));
		String majPntOther = (other.AutoMajPnt
				? ComponentImpactHelper.AUTOMATIC
				: (other.MajPnt == null ? "" : other.MajPnt));
		if (!sameNotInherited && !majPnt.equals(majPntOther)
				|| sameNotInherited && majPnt.equals(majPntOther)
						&& overrides.contains(prefix + "/AutoMajPnt")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.mjrpnt.label", majPnt,
					majPntOther, sameNotInherited));
		}
		String mnrStep = (AutoMnrStep ? ComponentImpactHelper.AUTOMATIC
				: (MnrStep == null ? "" : MnrStep));
		String mnrStepOther = (other.AutoMnrStep ? ComponentImpactHelper.AUTOMATIC
				: (other.MnrStep == null ? "" : other.MnrStep));
		if (!sameNotInherited && !mnrStep.equals(mnrStepOther)
				|| sameNotInherited && mnrStep.equals(mnrStepOther)
						&& overrides.contains(prefix + "/AutoMnrStep")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.mnrstp.label", mnrStep,
					mnrStepOther, sameNotInherited));
		}
		String mnrPnt =
				(AutoMnrPnt ? ComponentImpactHelper.AUTOMATIC : (MnrPnt == null ? "" : MnrPnt));
		String mnrPntOther = (other.AutoMnrPnt
				? ComponentImpactHelper.AUTOMATIC
				: (other.MnrPnt == null ? "" : other.MnrPnt));
		if (!sameNotInherited && !mnrPnt.equals(mnrPntOther)
				|| sameNotInherited && mnrPnt.equals(mnrPntOther)
						&& overrides.contains(prefix + "/AutoMnrPnt")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.mnrpnt.label", mnrPnt,
					mnrPntOther, sameNotInherited));
		}
		if (!sameNotInherited && CenZero != other.CenZero
				|| sameNotInherited && CenZero == other.CenZero
						&& overrides.contains(prefix + "/CenZero")) {
			// The CenZero label switches to the y-axis text for PVAxis and SVAxis; every other
			// axis type uses the x-axis label.
			String label = "widget.ctzrxax.label";
			if (pvAxis || svAxis) {
				label = "widget.ctzryax.label";
			}
			differences.add(new CompImpactDiffData(type, tab, label,
					ComponentImpactHelper.getCheckedState(CenZero),
					ComponentImpactHelper.getCheckedState(other.CenZero), sameNotInherited));
		}
		if (!sameNotInherited && Cross != null && !Cross.equals(other.Cross)
				|| sameNotInherited && Cross != null && Cross.equals(other.Cross)
						&& overrides.contains(prefix + "/Cross")) {
			// PVAxis and SVAxis use the x-axis crossing label; the rest use the y-axis one.
			String label = "widget.yaxcross.label";
			if (pvAxis || svAxis) {
				label = "widget.xaxcross.label";
			}
			differences.add(new CompImpactDiffData(type, tab, label, Cross, other.Cross,
					sameNotInherited));
		}
		if (!sameNotInherited && Title != null && !Title.equals(other.Title)
				|| sameNotInherited && Title != null && Title.equals(other.Title)
						&& overrides.contains(prefix + "/Title")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.axtitle.label", Title,
					other.Title, sameNotInherited));
		}
		// Doubles are compared with == and displayed by string concatenation, so 0.0 and -0.0
		// count as equal here.
		if (!sameNotInherited && TitRot != other.TitRot
				|| sameNotInherited && TitRot == other.TitRot
						&& overrides.contains(prefix + "/TitRot")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.axtitrot.label", "" + TitRot,
					"" + other.TitRot, sameNotInherited));
		}
		if (!sameNotInherited && TitAlign != null && !TitAlign.equals(other.TitAlign)
				|| sameNotInherited && TitAlign != null && TitAlign.equals(other.TitAlign)
						&& overrides.contains(prefix + "/TitAlign")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.axtitalign.label", TitAlign,
					other.TitAlign, sameNotInherited));
		}
		// Positions are compared after conversion to the user's unit, so two point values that
		// convert to the same text count as the same.
		String axisX = ComponentImpactHelper.getMeasurementFromPoints(userUnit, AxisCoordX);
		String axisXOther =
				ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.AxisCoordX);
		if (!sameNotInherited && !axisX.equals(axisXOther)
				|| sameNotInherited && axisX.equals(axisXOther)
						&& overrides.contains(prefix + "/AxisCoordX")) {
			differences.add(
					new CompImpactDiffData(type, tab, "widget.axtitxpos.label", axisX, axisXOther,
							sameNotInherited));
		}
		String axisY = ComponentImpactHelper.getMeasurementFromPoints(userUnit, AxisCoordY);
		String axisYOther =
				ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.AxisCoordY);
		if (!sameNotInherited && !axisY.equals(axisYOther)
				|| sameNotInherited && axisY.equals(axisYOther)
						&& overrides.contains(prefix + "/AxisCoordY")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.axtitypos.label",
					ComponentImpactHelper.getMeasurementFromPoints(userUnit, AxisCoordY),
					ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.AxisCoordY),
					sameNotInherited));
		}
		if (!sameNotInherited && ValLabFor != null && !ValLabFor.equals(other.ValLabFor)
				|| sameNotInherited && ValLabFor != null && ValLabFor.equals(other.ValLabFor)
						&& overrides.contains(prefix + "/ValLabFor")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.vallblfrm.label", ValLabFor,
					other.ValLabFor, sameNotInherited));
		}
		if (!sameNotInherited && ValLabRot != other.ValLabRot
				|| sameNotInherited && ValLabRot == other.ValLabRot
						&& overrides.contains(prefix + "/ValLabRot")) {
			differences.add(new CompImpactDiffData(type, tab, "widget.vallblrot.label",
					"" + ValLabRot, "" + other.ValLabRot, sameNotInherited));
		}
		// Font comparison is delegated with axis-specific labels and the same prefix; both axes
		// must have a non-null Font, since it is used without a check.
		Font.getDifferences(differences, other.Font, type, tab, "widget.axfont.label",
				"widget.fontcase.label", "widget.axfntsz.label", "widget.axfntstyl.label",
				"widget.axfntforegnd.label", "widget.axfntbckgnd.label", sameNotInherited,
				overrides, prefix);
		// Category settings are compared only for VAxis, using the X-crossing fields, and for
		// HAxis, using the Y-crossing fields; the other axis types skip them all.
		if (vAxis) {
			if (!sameNotInherited && XAxisCrossesCatNum != null
					&& !XAxisCrossesCatNum.equals(other.XAxisCrossesCatNum)
					|| sameNotInherited && XAxisCrossesCatNum != null
							&& XAxisCrossesCatNum.equals(other.XAxisCrossesCatNum)
							&& overrides.contains(prefix + "/XAxisCrossesCatNum")) {
				differences.add(new CompImpactDiffData(type, tab,
						"widget.xaxcrossescatnum.label", XAxisCrossesCatNum,
						other.XAxisCrossesCatNum, sameNotInherited));
			}
			// CatTickLabels and CatTicks are compared the same way in both the VAxis and HAxis
			// branches.
			if (!sameNotInherited && CatTickLabels != null
					&& !CatTickLabels.equals(other.CatTickLabels)
					|| sameNotInherited && CatTickLabels != null
							&& CatTickLabels.equals(other.CatTickLabels)
							&& overrides.contains(prefix + "/CatTickLabels")) {
				differences.add(new CompImpactDiffData(type, tab, "widget.catticklabels.label",
						CatTickLabels, other.CatTickLabels, sameNotInherited));
			}
			if (!sameNotInherited && CatTicks != null && !CatTicks.equals(other.CatTicks)
					|| sameNotInherited && CatTicks != null && CatTicks.equals(other.CatTicks)
							&& overrides.contains(prefix + "/CatTicks")) {
				differences.add(new CompImpactDiffData(type, tab, "widget.catticks.label", CatTicks,
						other.CatTicks, sameNotInherited));
			}
			if (!sameNotInherited && XAxisCrossesBetween != other.XAxisCrossesBetween
					|| sameNotInherited && XAxisCrossesBetween == other.XAxisCrossesBetween
							&& overrides.contains(prefix + "/XAxisCrossesBetween")) {
				differences.add(new CompImpactDiffData(type, tab, "widget.xaxcrossescat.label",
						ComponentImpactHelper.getCheckedState(XAxisCrossesBetween),
						ComponentImpactHelper.getCheckedState(other.XAxisCrossesBetween), sameNotInherited));
			}
			if (!sameNotInherited && XAxisCrossesMax != other.XAxisCrossesMax
					|| sameNotInherited && XAxisCrossesMax == other.XAxisCrossesMax
							&& overrides.contains(prefix + "/XAxisCrossesMax")) {
				differences.add(new CompImpactDiffData(type, tab, "widget.xaxcrossesmax.label",
						ComponentImpactHelper.getCheckedState(XAxisCrossesMax),
						ComponentImpactHelper.getCheckedState(other.XAxisCrossesMax), sameNotInherited));
			}
		} else if (hAxis) {
			// Mirrors the VAxis branch, using the Y-crossing fields, labels and overrides keys
			// instead of the X ones.
			if (!sameNotInherited && YAxisCrossesCatNum != null
					&& !YAxisCrossesCatNum.equals(other.YAxisCrossesCatNum)
					|| sameNotInherited && YAxisCrossesCatNum != null
							&& YAxisCrossesCatNum.equals(other.YAxisCrossesCatNum)
							&& overrides.contains(prefix + "/YAxisCrossesCatNum")) {
				differences.add(new CompImpactDiffData(type, tab,
						"widget.yaxcrossescatnum.label", YAxisCrossesCatNum,
						other.YAxisCrossesCatNum, sameNotInherited));
			}
			if (!sameNotInherited && CatTickLabels != null
					&& !CatTickLabels.equals(other.CatTickLabels)
					|| sameNotInherited && CatTickLabels != null
							&& CatTickLabels.equals(other.CatTickLabels)
							&& overrides.contains(prefix + "/CatTickLabels")) {
				differences.add(new CompImpactDiffData(type, tab, "widget.catticklabels.label",
						CatTickLabels, other.CatTickLabels, sameNotInherited));
			}
			if (!sameNotInherited && CatTicks != null && !CatTicks.equals(other.CatTicks)
					|| sameNotInherited && CatTicks != null && CatTicks.equals(other.CatTicks)
							&& overrides.contains(prefix + "/CatTicks")) {
				differences.add(new CompImpactDiffData(type, tab, "widget.catticks.label", CatTicks,
						other.CatTicks, sameNotInherited));
			}
			if (!sameNotInherited && YAxisCrossesBetween != other.YAxisCrossesBetween
					|| sameNotInherited && YAxisCrossesBetween == other.YAxisCrossesBetween
							&& overrides.contains(prefix + "/YAxisCrossesBetween")) {
				differences.add(new CompImpactDiffData(type, tab, "widget.yaxcrossescat.label",
						ComponentImpactHelper.getCheckedState(YAxisCrossesBetween),
						ComponentImpactHelper.getCheckedState(other.YAxisCrossesBetween), sameNotInherited));
			}
			if (!sameNotInherited && YAxisCrossesMax != other.YAxisCrossesMax
					|| sameNotInherited && YAxisCrossesMax == other.YAxisCrossesMax
							&& overrides.contains(prefix + "/YAxisCrossesMax")) {
				differences.add(new CompImpactDiffData(type, tab, "widget.yaxcrossesmax.label",
						ComponentImpactHelper.getCheckedState(YAxisCrossesMax),
						ComponentImpactHelper.getCheckedState(other.YAxisCrossesMax),
						sameNotInherited));
			}
		}
		// InRev is checked for every axis type; VAxis and HAxis report it under the
		// category-reversal label, all others under reversed scale order.
		if (!sameNotInherited && InRev != other.InRev
				|| sameNotInherited && InRev == other.InRev && overrides.contains(prefix + "/InRev")) {
			String label = "widget.sclrevord.label";
			if (vAxis || hAxis) {
				label = "widget.catrev.label";
			}
			differences.add(new CompImpactDiffData(type, tab, label,
					ComponentImpactHelper.getCheckedState(InRev),
					ComponentImpactHelper.getCheckedState(other.InRev), sameNotInherited));
		}
	}
}

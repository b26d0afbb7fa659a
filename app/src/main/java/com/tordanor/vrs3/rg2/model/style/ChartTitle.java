/*
 * Abstract SAX handler for a chart title that holds its visibility, text, alignment, position,
 * size and font settings. Font settings are parsed into the flat Font fields and, once the element
 * ends, moved into a single Font object, after which the flat fields are reset. deepCloneBase lets
 * subclasses copy every field into a clone they create. getDifferences compares this title with
 * another and appends one CompImpactDiffData per reported field, ending with the Font comparison.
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

public abstract class ChartTitle extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;

	public boolean Show;
	public String Text;
	public String Align;
	public double PositionX;
	public double PositionXVal;
	public String PositionXUnit;
	public double PositionY;
	public double PositionYVal;
	public String PositionYUnit;
	
	public double Width;
	public double WidthVal;
	public String WidthUnit;
	public double Height;
	public double HeightVal;
	public String HeightUnit;
	
	/**
	 * These are staging fields filled during parsing. processElementFinalData copies them into
	 * Font and resets them, so after a parse the font settings live only in Font.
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
	public Font Font;
	
	public ChartTitle() 
	{
		super();
	}

	public ChartTitle(XMLReader parser) 
	{
		super(parser);
	}

	public ChartTitle(XMLReader parser, ContentHandler parent, String initiatedElement) 
	{
		super(parser, parent, initiatedElement);
	}

	/**
	 * With an empty elementsParsedSet nothing happens here and no Font is created. Otherwise the
	 * flat values and the parsed-element set are both handed to a new Font.
	 */
	@Override
	protected void processElementFinalData()
	{
		if (!this.elementsParsedSet.isEmpty())
		{
			this.Font = new Font();
			this.Font.FontName = this.FontName;
			this.Font.FontCase = this.FontCase;
			this.Font.FontSize = this.FontSize;
			this.Font.FontBold = this.FontBold;
			this.Font.FontItalic = this.FontItalic;
			this.Font.FontUnderline = this.FontUnderline;
			this.Font.FontStrike = this.FontStrike;
			this.Font.FontSuperscript = this.FontSuperscript;
			this.Font.FontSubscript = this.FontSubscript;
			// The FontFore object is shared by reference. The reset below then sets the flat field
			// to null, leaving the Font as its holder on this title.
			this.Font.FontFore = this.FontFore;
			this.Font.FontBackground = this.FontBackground;
			this.Font.initializeElementsParsedSet(this.elementsParsedSet);
			
			// Resetting after the copy keeps the font data in one place; resetting before it would
			// build a Font of default values.
			this.intializeFontDataToDefaultValues();
		}
	}
	
	private void intializeFontDataToDefaultValues() 
	{
		this.FontName = null;
		this.FontCase = null;
		this.FontSize = 0;
		this.FontBold = false;
		this.FontItalic = false;
		this.FontUnderline = false;
		this.FontStrike = false;
		this.FontSuperscript = false;
		this.FontSubscript = false;
		this.FontFore = null;
		this.FontBackground = null;
	}
	
	public abstract String toXML();
	
	/**
	 * Scalars and strings are assigned directly. FontFore and Font are deep-cloned only when
	 * non-null; otherwise the clone keeps its own values.
	 */
	protected void deepCloneBase(ChartTitle clonedChartTitle)
	{
		super.deepCloneBase(clonedChartTitle);
		
		clonedChartTitle.Show = this.Show;
		clonedChartTitle.Text = this.Text;
		clonedChartTitle.Align = this.Align;
		clonedChartTitle.PositionX = this.PositionX;
		clonedChartTitle.PositionXVal = this.PositionXVal;
		clonedChartTitle.PositionXUnit = this.PositionXUnit;
		clonedChartTitle.PositionY = this.PositionY;
		clonedChartTitle.PositionYVal = this.PositionYVal;
		clonedChartTitle.PositionYUnit = this.PositionYUnit;
		
		clonedChartTitle.Width = this.Width;
		clonedChartTitle.WidthVal = this.WidthVal;
		clonedChartTitle.WidthUnit = this.WidthUnit;
		
		clonedChartTitle.Height = this.Height;
		clonedChartTitle.HeightVal = this.HeightVal;
		clonedChartTitle.HeightUnit = this.HeightUnit;
		
		clonedChartTitle.FontName = this.FontName;
		clonedChartTitle.FontCase = this.FontCase;
		clonedChartTitle.FontSize = this.FontSize;
		clonedChartTitle.FontBold = this.FontBold;
		clonedChartTitle.FontItalic = this.FontItalic;
		clonedChartTitle.FontUnderline = this.FontUnderline;
		clonedChartTitle.FontStrike = this.FontStrike;
		clonedChartTitle.FontSuperscript = this.FontSuperscript;
		clonedChartTitle.FontSubscript = this.FontSubscript;
		
		if (this.FontFore != null)
		{
			clonedChartTitle.FontFore = this.FontFore.deepClone();
		}
		
		clonedChartTitle.FontBackground = this.FontBackground;
		
		if (this.Font != null)
		{
			clonedChartTitle.Font = this.Font.deepClone();
		}
	}
	
	/**
	 * Works in two modes. With sameNotInherited false, a field is reported when its values differ.
	 * With it true, a field is reported only when the values are equal and overrides contains its
	 * path under /Style/Title. For example, with sameNotInherited true, both Show values true and
	 * overrides holding "/Style/Title/Show", one Show entry is added.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, ChartTitle other, String type, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides)
	{
		String TAB = "widget.chttitle.label";
		String PREFIX = "/Style/Title";
		// && binds tighter than ||, so the first clause reads as (!sameNotInherited && Show
		// differs), matching the bracketed form used below.
		if (!sameNotInherited && this.Show != other.Show  || (sameNotInherited && this.Show == other.Show && overrides.contains(PREFIX+"/Show")))
		{
			differences.add(new CompImpactDiffData(type, TAB, "widget.showtitle.label", 
					ComponentImpactHelper.getCheckedState(this.Show), ComponentImpactHelper.getCheckedState(other.Show), sameNotInherited)); 
		}
		// A null Text on either title counts as a difference when the other Text is not null. In
		// the same mode a null Text on this title is never reported.
		if ((!sameNotInherited && (this.Text != null ? !this.Text.equals(other.Text) : other.Text != null)) || (sameNotInherited && this.Text != null && this.Text.equals(other.Text) && overrides.contains(PREFIX+"/Text")))
		{
			differences.add(new CompImpactDiffData(type, TAB, TAB, this.Text, other.Text, sameNotInherited));
		}
		if ((!sameNotInherited && (this.Align != null ? !this.Align.equals(other.Align) : other.Align != null)) || (sameNotInherited && this.Align != null && this.Align.equals(other.Align) && overrides.contains(PREFIX+"/Align")))
		{
			differences.add(new CompImpactDiffData(type, TAB, "widget.titlealign.label", this.Align, other.Align, sameNotInherited));
		}
		// Positions and sizes are compared as the strings getMeasurementFromPoints returns for
		// userUnit, not as doubles, so two values that give the same string count as equal. The
		// Val and Unit fields are not compared.
		String posX = ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.PositionX);
		String posXother = ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.PositionX);
		if ((!sameNotInherited && !posX.equals(posXother)) || (sameNotInherited && posX.equals(posXother) && overrides.contains(PREFIX+"/PositionX")))
		{
			differences.add(new CompImpactDiffData(type, TAB, "widget.titlexpos.label", 
					ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.PositionX), ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.PositionX), sameNotInherited));
		}
		String posY = ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.PositionY);
		String posYother = ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.PositionY);
		if ((!sameNotInherited && !posY.equals(posYother)) || (sameNotInherited && posY.equals(posYother) && overrides.contains(PREFIX+"/PositionY")))
		{
			differences.add(new CompImpactDiffData(type, TAB, "widget.titleypos.label", 
					ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.PositionY), ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.PositionY), sameNotInherited));
		}
		String width = ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.Width);
		String widthOther = ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.Width);
		// The override keys for width and height are Wd and Ht, not the field names.
		if ((!sameNotInherited && !width.equals(widthOther)) || (sameNotInherited && width.equals(widthOther) && overrides.contains(PREFIX+"/Wd")))
		{
			differences.add(new CompImpactDiffData(type, TAB, "widget.titwidth.label", width, widthOther, sameNotInherited));
		}
		String height = ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.Height);
		String heightOther = ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.Height);
		if ((!sameNotInherited && !height.equals(heightOther)) || (sameNotInherited && height.equals(heightOther) && overrides.contains(PREFIX+"/Ht")))
		{
			differences.add(new CompImpactDiffData(type, TAB, "widget.tithght.label", 
					ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.Height), ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.Height), sameNotInherited));
		}
		// This call relies on Font having been built by processElementFinalData on this title. It
		// passes the title's own label keys and PREFIX along with the mode flags and overrides.
		Font.getDifferences(differences, other.Font, type, TAB, "widget.titlefont.label", "widget.fontcase.label", "widget.titlefntsz.label",
				"widget.titfntstyl.label", "widget.titfntforegnd.label", "widget.titfntbckgnd.label", sameNotInherited, overrides, PREFIX);
	}
}

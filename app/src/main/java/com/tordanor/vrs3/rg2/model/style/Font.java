/*
 * Carries a font's name, case, size, style flags, foreground and background colour objects and a
 * background string. It writes them as a run of child elements with no wrapper and compares two
 * fonts to produce CompImpactDiffData rows. A separate set records which element names were seen
 * when the font was read. getDifferences builds on getFontStyles to compare all style flags as a
 * single string.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.io.Serializable;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike the style classes, it does not extend SAXElementHandler, so it has no parser constructors
 * and no base clone step.
 */
public class Font implements Serializable
{

	private static final long		serialVersionUID		= 1L;

	public String					FontName;
	public String					FontCase;
	public double					FontSize;
	public boolean					FontBold;
	public boolean					FontItalic;
	public boolean					FontUnderline;
	public boolean					FontStrike;
	public boolean					FontSuperscript;
	public boolean					FontSubscript;
	public boolean					FontShadow;
	public FontFore					FontFore;
	public FontBG					FontBG;
	public String					FontBackground;
	
	/**
	 * It is filled through initializeElementsParsedSet or replaced by setElementsParsedSet; the
	 * constructor creates it, so it is null only if a caller sets null.
	 */
	protected Set<String>			elementsParsedSet;

	/**
	 * These default to true and nothing shown here changes them; when one is false, toXML leaves
	 * out the matching element. Being protected, they can be switched only by subclasses or
	 * classes in this package.
	 */
	protected boolean				outputFontSuperscript	= true;
	protected boolean				outputFontSubscript		= true;
	protected boolean				outputFontShadow		= true;

	public Font()
	{
		this.elementsParsedSet = new LinkedHashSet<String>();
	}

	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(XMLUtil.createCDATAElement("FontName", this.FontName));
		// FontCase is written only when it has non-whitespace content, so " " is dropped, whereas
		// FontBackground below is checked without trimming and " " would be written.
		if (this.FontCase != null && this.FontCase.trim().length() > 0)
		{
			sb.append(XMLUtil.createElement("FontCase", this.FontCase));
		}
		sb.append(XMLUtil.createElement("FontSize", this.FontSize));
		sb.append(XMLUtil.createElement("FontBold", this.FontBold));
		sb.append(XMLUtil.createElement("FontItalic", this.FontItalic));
		sb.append(XMLUtil.createElement("FontUnderline", this.FontUnderline));
		sb.append(XMLUtil.createElement("FontStrike", this.FontStrike));

		if (outputFontSuperscript)
		{
			sb.append(XMLUtil.createElement("FontSuperscript", this.FontSuperscript));
		}
		if (outputFontSubscript)
		{
			sb.append(XMLUtil.createElement("FontSubscript", this.FontSubscript));
		}
		if (outputFontShadow)
		{
			sb.append(XMLUtil.createElement("FontShadow", this.FontShadow));
		}

		if (FontFore != null)
		{
			sb.append(FontFore.toXML());
		}
		if (FontBG != null)
		{
			sb.append(FontBG.toXML());
		}
		if (this.FontBackground != null && this.FontBackground.length() > 0)
		{
			sb.append(XMLUtil.createCDATAElement("FontBackground", FontBackground));
		}

		return sb.toString();
	}

	/**
	 * Builds a fresh Font through the constructor, so the parsed set is a new LinkedHashSet filled
	 * from this one rather than shared. The output flags are not copied, so the clone has them at
	 * their default of true.
	 */
	public Font deepClone()
	{
		Font newFont = new Font();
		
		newFont.FontName = this.FontName;
		newFont.FontCase = this.FontCase;
		newFont.FontSize = this.FontSize;
		newFont.FontBold = this.FontBold;
		newFont.FontItalic = this.FontItalic;
		newFont.FontUnderline = this.FontUnderline;
		newFont.FontStrike = this.FontStrike;
		newFont.FontSuperscript = this.FontSuperscript;
		newFont.FontSubscript = this.FontSubscript;
		newFont.FontShadow = this.FontShadow;
		if (this.FontFore != null)
		{
			// FontFore and FontBG get new instances through their own deepClone, so the clone does
			// not share these wrapper objects.
			newFont.FontFore = this.FontFore.deepClone();
		}
		if (this.FontBG != null)
		{
			newFont.FontBG = this.FontBG.deepClone();
		}
		newFont.FontBackground = this.FontBackground;
		newFont.elementsParsedSet.addAll(this.elementsParsedSet);
		
		return newFont;
	}

	/**
	 * Copies into this font's set only the thirteen element names checked below and ignores any
	 * others; with the constructor's LinkedHashSet, names are added in the order they are checked.
	 * A null argument throws NullPointerException at the first contains call.
	 */
	public void initializeElementsParsedSet(Set<String> actualElementsParsedSet)
	{
		if (actualElementsParsedSet.contains("FontName"))
		{
			this.elementsParsedSet.add("FontName");
		}

		if (actualElementsParsedSet.contains("FontCase"))
		{
			this.elementsParsedSet.add("FontCase");
		}

		if (actualElementsParsedSet.contains("FontSize"))
		{
			this.elementsParsedSet.add("FontSize");
		}

		if (actualElementsParsedSet.contains("FontBold"))
		{
			this.elementsParsedSet.add("FontBold");
		}

		if (actualElementsParsedSet.contains("FontItalic"))
		{
			this.elementsParsedSet.add("FontItalic");
		}

		if (actualElementsParsedSet.contains("FontUnderline"))
		{
			this.elementsParsedSet.add("FontUnderline");
		}

		if (actualElementsParsedSet.contains("FontStrike"))
		{
			this.elementsParsedSet.add("FontStrike");
		}

		if (actualElementsParsedSet.contains("FontSuperscript"))
		{
			this.elementsParsedSet.add("FontSuperscript");
		}

		if (actualElementsParsedSet.contains("FontSubscript"))
		{
			this.elementsParsedSet.add("FontSubscript");
		}

		if (actualElementsParsedSet.contains("FontShadow"))
		{
			this.elementsParsedSet.add("FontShadow");
		}
		if (actualElementsParsedSet.contains("FontFore"))
		{
			this.elementsParsedSet.add("FontFore");
		}
		if (actualElementsParsedSet.contains("FontBG"))
		{
			this.elementsParsedSet.add("FontBG");
		}
		if (actualElementsParsedSet.contains("FontBackground"))
		{
			this.elementsParsedSet.add("FontBackground");
		}
	}

	/**
	 * Returns the live set, not a copy, so a caller's additions change this font's state and what
	 * the next deepClone copies.
	 */
	public Set<String> getElementsParsedSet()
	{
		return this.elementsParsedSet;
	}

	/**
	 * Replaces the reference outright, so the given set is then shared with the caller.
	 */
	public void setElementsParsedSet(Set<String> elementsParsedSet)
	{
		this.elementsParsedSet = elementsParsedSet;
	}

	/**
	 * Joins the names of the true style flags with ", " in a fixed order; with only bold and
	 * underline set, the result is BOLD, then ", ", then UNDERLINE, and with no flag set it is
	 * empty.
	 */
	public String getFontStyles()
	{
		StringBuffer fontStyleList = new StringBuffer();

		if (this.FontBold)
		{
			fontStyleList.append(ComponentImpactHelper.BOLD);
		}

		if (this.FontItalic)
		{
			// The separator is added only when the buffer already holds something, so the first
			// style never has a leading comma.
			fontStyleList.append((fontStyleList.length() == 0 ? ""
					: ", ") + ComponentImpactHelper.ITALIC);
		}

		if (this.FontUnderline)
		{
			fontStyleList.append((fontStyleList.length() == 0 ? ""
					: ", ") + ComponentImpactHelper.UNDERLINE);
		}

		if (this.FontStrike)
		{
			fontStyleList.append((fontStyleList.length() == 0 ? ""
					: ", ") + ComponentImpactHelper.STRIKE);
		}

		if (this.FontSuperscript)
		{
			fontStyleList.append((fontStyleList.length() == 0 ? ""
					: ", ") + ComponentImpactHelper.SUPSCRIPT);
		}

		if (this.FontSubscript)
		{
			fontStyleList.append((fontStyleList.length() == 0 ? ""
					: ", ") + ComponentImpactHelper.SUBSCRIPT);
		}

		if (this.FontShadow)
		{
			fontStyleList.append((fontStyleList.length() == 0 ? ""
					: ", ") + ComponentImpactHelper.SHADOW);
		}

		return fontStyleList.toString();
	}

	/**
	 * Runs the plain difference mode, with no inheritance check, an empty override set and an
	 * empty prefix.
	 */
	public void getDifferences(List<CompImpactDiffData> differences,
			Font other,
			String type,
			String tab,
			String fontLabel,
			String fontCaseLabel,
			String fontSizeLabel,
			String fontStyleLabel,
			String fontFGLabel,
			String fontBGLabel)
	{
		getDifferences(differences, other, type, tab, fontLabel, fontCaseLabel, fontSizeLabel, fontStyleLabel, fontFGLabel, fontBGLabel, false, new HashSet<String>(), "");
	}

	/**
	 * Adds one CompImpactDiffData per changed property, with this font's value first and other's
	 * second. With sameNotInherited false, a row is added when the values differ; with it true, a
	 * row is added only when they are equal and overrides contains overridePrefix plus the
	 * property path, such as "/FontName". other is dereferenced unconditionally, so a null other
	 * throws.
	 */
	public void getDifferences(List<CompImpactDiffData> differences,
			Font other,
			String type,
			String tab,
			String fontLabel,
			String fontCaseLabel,
			String fontSizeLabel,
			String fontStyleLabel,
			String fontFGLabel,
			String fontBGLabel,
			boolean sameNotInherited,
			Set<String> overrides,
			String overridePrefix)
	{
		// A null FontName on this font never produces a row, even when other has one.
		if ((!sameNotInherited && this.FontName != null && !this.FontName.equals(other.FontName))
				|| (sameNotInherited && this.FontName != null && this.FontName.equals(other.FontName) && overrides.contains(overridePrefix + "/FontName")))
		{
			differences.add(new CompImpactDiffData(type, tab, fontLabel, this.FontName, other.FontName, sameNotInherited));
		}
		if ((!sameNotInherited && this.FontCase != null && !this.FontCase.equals(other.FontCase))
				|| (sameNotInherited && this.FontCase != null && this.FontCase.equals(other.FontCase) && overrides.contains(overridePrefix + "/FontCase")))
		{
			String thisCase = ComponentImpactHelper.getCase(this.FontCase);
			String otherCase = ComponentImpactHelper.getCase(other.FontCase);

			differences.add(new CompImpactDiffData(type, tab, fontCaseLabel, thisCase, otherCase, sameNotInherited));
		}
		// Sizes are compared as doubles and recorded by string concatenation, so 10.0 against 10.5
		// records "10.0" and "10.5".
		if ((!sameNotInherited && this.FontSize != other.FontSize)
				|| (sameNotInherited && this.FontSize == other.FontSize && overrides.contains(overridePrefix + "/FontSize")))
		{
			differences.add(new CompImpactDiffData(type, tab, fontSizeLabel, this.FontSize + "", other.FontSize + "", sameNotInherited));
		}

		String fontStyles = getFontStyles();
		String fontStylesOther = other.getFontStyles();
		// All style flags are compared through one joined string, and in override mode the only
		// key checked is overridePrefix plus "/FontBold".
		if ((!sameNotInherited && !fontStyles.equals(fontStylesOther))
				|| (sameNotInherited && fontStyles.equals(fontStylesOther) && overrides.contains(overridePrefix + "/FontBold")))
		{
			differences.add(new CompImpactDiffData(type, tab, fontStyleLabel, fontStyles, fontStylesOther, sameNotInherited));
		}
		// Colours are compared only when both fonts have the wrapper and its Color; otherwise no
		// foreground row is produced in either mode. The getColorAsText strings are compared, and
		// the override key ends in "/Color/R".
		if (this.FontFore != null && other.FontFore != null && this.FontFore.Color != null && other.FontFore.Color != null)
		{
			String fontForeground = this.FontFore.Color.getColorAsText();
			String fontForegroundOrig = other.FontFore.Color.getColorAsText();
			if ((!sameNotInherited && !fontForeground.equals(fontForegroundOrig))
					|| (sameNotInherited && fontForeground.equals(fontForegroundOrig) && overrides.contains(overridePrefix + "/FontFore/Color/R")))
			{
				differences.add(new CompImpactDiffData(type, tab, fontFGLabel, fontForeground, fontForegroundOrig, sameNotInherited));
			}
		}
		if (this.FontBG != null && other.FontBG != null && this.FontBG.Color != null && other.FontBG.Color != null)
		{
			String fontBackground = this.FontBG != null && this.FontBG.Color != null ? this.FontBG.Color.getColorAsText() : "";
			String fontBackgroundOrig = other.FontBG != null && other.FontBG.Color != null ? other.FontBG.Color.getColorAsText() : "";
			if ((!sameNotInherited && !fontBackground.equals(fontBackgroundOrig))
					|| (sameNotInherited && fontBackground.equals(fontBackgroundOrig) && overrides.contains(overridePrefix + "/FontBG/Color/R")))
			{
				differences.add(new CompImpactDiffData(type, tab, fontBGLabel, fontBackground, fontBackgroundOrig, sameNotInherited));
			}
		}
		// The FontBackground string is reported under fontBGLabel, the same label used for the
		// FontBG colour row.
		if ((!sameNotInherited && this.FontBackground != null && !this.FontBackground.equals(other.FontBackground))
				|| (sameNotInherited && this.FontBackground != null && this.FontBackground.equals(other.FontBackground) && overrides.contains(overridePrefix + "/FontBackground")))
		{
			differences.add(new CompImpactDiffData(type, tab, fontBGLabel, this.FontBackground, other.FontBackground, sameNotInherited));
		}
	}
}

/*
 * Holds one grid element's pagination settings: whether the grid may paginate, cell wrapping,
 * repeated headings and their continuation text, widow and orphan minimums, row and height limits
 * for the first and later pages, and a sorted set of manual page-break rows. Each setting is
 * paired with a useUlStyle flag, and that flag drives the rest of the class. applyULStyle copies a
 * value from a style GridPagination only where its flag is true, and changesFromULValueExist
 * reports whether any flag is false. Both appendXML variants write every value next to its flag,
 * and deepClone and getDifferences walk the same fields. Adding a setting therefore means touching
 * the fields, accessors, apply and flag methods, both XML writers, the clone and the comparison
 * together.
 */
package com.tordanor.vrs3.reportdefinition.biz.data;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeSet;

/**
 * Apart from manualPagebreaks, all state is primitive or a String, so deepClone only has to
 * rebuild the page-break set.
 */
public class GridPagination extends GridComponentElement implements Serializable
{

	private static final long serialVersionUID = 1L;

	/**
	 * One flag per setting below. When a flag is true, applyULStyle overwrites the matching value
	 * with the style element's value. When it is false, the local value is kept. All flags start
	 * false, so nothing is taken from a style until a setter or setUseULStyleFlags turns them on.
	 */
	private boolean useUlStyleGridCanPaginate;
	private boolean useUlStyleCellsMayWrap;
	private boolean useUlStyleRepeatPrecedingHeadingOnPageBreak;
	private boolean useUlStylePrecedingHeadingContText;
	private boolean useUlStyleRepeatHeaderRowsOnPageBreak;
	private boolean useUlStyleKeepGroupsTogether;
	private boolean useUlStyleMinDataWidows;
	private boolean useUlStyleMinDataOrphans;
	private boolean useUlStyleMaxRowsFirstPage;
	private boolean useUlStyleMaxRowsOtherPages;
	private boolean useUlStyleMaxHeightFirstPage;
	private boolean useUlStyleMaxHeightOtherPages;
	/**
	 * The setting values themselves; booleans start false and numbers start at zero unless a
	 * setter, applyULStyle or deepClone fills them.
	 */
	private boolean gridCanPaginate;
	private boolean cellsMayWrap;
	private boolean repeatPrecedingHeadingOnPageBreak;
	/**
	 * Stays null unless set; only the defaulting constructor replaces null with an empty string.
	 */
	private String precedingHeadingContText;
	private boolean repeatHeaderRowsOnPageBreak;
	private boolean keepGroupsTogether;
	private int minDataWidows;
	private int minDataOrphans;
	private int maxRowsFirstPage;
	private int maxRowsOtherPages;
	/**
	 * These are the only lengths in the class, so changeMeasurementUnit converts both, while the
	 * row, widow and orphan counts are unitless and are left alone.
	 */
	private double maxHeightFirstPage;
	private double maxHeightOtherPages;
	/**
	 * Row numbers carrying a manual break. The TreeSet keeps them ascending with no duplicates, so
	 * both XML writers emit them in sorted order.
	 */
	private TreeSet<Integer> manualPagebreaks = new TreeSet<Integer>();

	/**
	 * Delegates with setDefaults true, so an instance built this way, including every deepClone
	 * result before it is filled, starts with non-null continuation text.
	 */
	public GridPagination()
	{
		this(true);
	}
	/**
	 * With false, precedingHeadingContText stays null. In that case getDifferences never adds an
	 * entry for that text from this object, because both of its branches test this side for
	 * non-null first.
	 */
	public GridPagination(boolean setDefaults)
	{
		if (setDefaults)
		{
			setPrecedingHeadingContText("");
		}
	}

	public boolean getKeepGroupsTogether()
	{
		return keepGroupsTogether;
	}

	/**
	 * Returns an ascending snapshot. Later adds or removes are not reflected in it, and trying to
	 * modify it throws UnsupportedOperationException, so callers must use the add and remove
	 * methods.
	 */
	public List<Integer> getManualPagebreaks()
	{
		return Collections.unmodifiableList(new ArrayList<Integer>(manualPagebreaks));
	}

	public double getMaxHeightFirstPage()
	{
		return maxHeightFirstPage;
	}

	public double getMaxHeightOtherPages()
	{
		return maxHeightOtherPages;
	}

	public int getMaxRowsFirstPage()
	{
		return maxRowsFirstPage;
	}

	public int getMaxRowsOtherPages()
	{
		return maxRowsOtherPages;
	}

	public int getMinDataOrphans()
	{
		return minDataOrphans;
	}

	public int getMinDataWidows()
	{
		return minDataWidows;
	}

	public String getPrecedingHeadingContText()
	{
		return precedingHeadingContText;
	}

	public boolean getRepeatHeaderRowsOnPageBreak()
	{
		return repeatHeaderRowsOnPageBreak;
	}

	public boolean getRepeatPrecedingHeadingOnPageBreak()
	{
		return repeatPrecedingHeadingOnPageBreak;
	}

	public boolean getGridCanPaginate()
	{
		return gridCanPaginate;
	}

	public boolean getCellsMayWrap()
	{
		return cellsMayWrap;
	}

	public boolean getUseUlStyleKeepGroupsTogether()
	{
		return useUlStyleKeepGroupsTogether;
	}

	public boolean getUseUlStyleMaxHeightFirstPage()
	{
		return useUlStyleMaxHeightFirstPage;
	}

	public boolean getUseUlStyleMaxHeightOtherPages()
	{
		return useUlStyleMaxHeightOtherPages;
	}

	public boolean getUseUlStyleMaxRowsFirstPage()
	{
		return useUlStyleMaxRowsFirstPage;
	}

	public boolean getUseUlStyleMaxRowsOtherPages()
	{
		return useUlStyleMaxRowsOtherPages;
	}

	public boolean getUseUlStyleMinDataOrphans()
	{
		return useUlStyleMinDataOrphans;
	}

	public boolean getUseUlStyleMinDataWidows()
	{
		return useUlStyleMinDataWidows;
	}

	public boolean getUseUlStylePrecedingHeadingContText()
	{
		return useUlStylePrecedingHeadingContText;
	}

	public boolean getUseUlStyleRepeatHeaderRowsOnPageBreak()
	{
		return useUlStyleRepeatHeaderRowsOnPageBreak;
	}

	public boolean getUseUlStyleRepeatPrecedingHeadingOnPageBreak()
	{
		return useUlStyleRepeatPrecedingHeadingOnPageBreak;
	}

	public boolean getUseUlStyleGridCanPaginate()
	{
		return useUlStyleGridCanPaginate;
	}

	public boolean getUseUlStyleCellsMayWrap()
	{
		return useUlStyleCellsMayWrap;
	}

	public void setKeepGroupsTogether(boolean keepGroupsTogether)
	{
		this.keepGroupsTogether = keepGroupsTogether;
	}

	public void setMaxHeightFirstPage(double maxHeightFirstPage)
	{
		this.maxHeightFirstPage = maxHeightFirstPage;
	}

	public void setMaxHeightOtherPages(double maxHeightOtherPages)
	{
		this.maxHeightOtherPages = maxHeightOtherPages;
	}

	public void setMaxRowsFirstPage(int maxRowsFirstPage)
	{
		this.maxRowsFirstPage = maxRowsFirstPage;
	}

	public void setMaxRowsOtherPages(int maxRowsOtherPages)
	{
		this.maxRowsOtherPages = maxRowsOtherPages;
	}

	public void setMinDataOrphans(int minDataOrphans)
	{
		this.minDataOrphans = minDataOrphans;
	}

	public void setMinDataWidows(int minDataWidows)
	{
		this.minDataWidows = minDataWidows;
	}

	public void setPrecedingHeadingContText(String precedingHeadingContText)
	{
		this.precedingHeadingContText = precedingHeadingContText;
	}

	public void setRepeatHeaderRowsOnPageBreak(boolean repeatHeaderRowsOnPageBreak)
	{
		this.repeatHeaderRowsOnPageBreak = repeatHeaderRowsOnPageBreak;
	}

	public void setRepeatPrecedingHeadingOnPageBreak(boolean repeatPrecedingHeadingOnPageBreak)

	{
		this.repeatPrecedingHeadingOnPageBreak = repeatPrecedingHeadingOnPageBreak;
	}

	public void setGridCanPaginate(boolean gridCanPaginate)
	{
		this.gridCanPaginate = gridCanPaginate;
	}

	public void setCellsMayWrap(boolean cellsMayWrap)
	{
		this.cellsMayWrap = cellsMayWrap;
	}

	public void setUseUlStyleKeepGroupsTogether(boolean useUlStyleKeepGroupsTogether)
	{
		this.useUlStyleKeepGroupsTogether = useUlStyleKeepGroupsTogether;
	}

	public void setUseUlStyleMaxHeightFirstPage(boolean useUlStyleMaxHeightFirstPage)
	{
		this.useUlStyleMaxHeightFirstPage = useUlStyleMaxHeightFirstPage;
	}

	public void setUseUlStyleMaxHeightOtherPages(boolean useUlStyleMaxHeightOtherPages)
	{
		this.useUlStyleMaxHeightOtherPages = useUlStyleMaxHeightOtherPages;
	}

	public void setUseUlStyleMaxRowsFirstPage(boolean useUlStyleMaxRowsFirstPage)
	{
		this.useUlStyleMaxRowsFirstPage = useUlStyleMaxRowsFirstPage;
	}

	public void setUseUlStyleMaxRowsOtherPages(boolean useUlStyleMaxRowsOtherPages)
	{
		this.useUlStyleMaxRowsOtherPages = useUlStyleMaxRowsOtherPages;
	}

	public void setUseUlStyleMinDataOrphans(boolean useUlStyleMinDataOrphans)
	{
		this.useUlStyleMinDataOrphans = useUlStyleMinDataOrphans;
	}

	public void setUseUlStyleMinDataWidows(boolean useUlStyleMinDataWidows)
	{
		this.useUlStyleMinDataWidows = useUlStyleMinDataWidows;
	}

	public void setUseUlStylePrecedingHeadingContText(boolean useUlStylePrecedingHeadingContText)
	{
		this.useUlStylePrecedingHeadingContText = useUlStylePrecedingHeadingContText;
	}

	public void setUseUlStyleRepeatHeaderRowsOnPageBreak(boolean useUlStyleRepeatHeaderRowsOnPageBreak)
	{
		this.useUlStyleRepeatHeaderRowsOnPageBreak = useUlStyleRepeatHeaderRowsOnPageBreak;
	}

	public void setUseUlStyleRepeatPrecedingHeadingOnPageBreak(boolean useUlStyleRepeatPrecedingHeadingOnPageBreak)
	{
		this.useUlStyleRepeatPrecedingHeadingOnPageBreak = useUlStyleRepeatPrecedingHeadingOnPageBreak;
	}

	public void setUseUlStyleGridCanPaginate(boolean useUlStyleGridCanPaginate)
	{
		this.useUlStyleGridCanPaginate = useUlStyleGridCanPaginate;
	}

	public void setUseUlStyleCellsMayWrap(boolean useUlStyleCellsMayWrap)
	{
		this.useUlStyleCellsMayWrap = useUlStyleCellsMayWrap;
	}

	/**
	 * Adding a row that is already present leaves the set unchanged, so a row never appears twice
	 * in the XML output.
	 */
	public void addManualPagebreak(int pagebreak)
	{
		manualPagebreaks.add(new Integer(pagebreak));
	}

	/**
	 * Removing a row that has no break is a no-op.
	 */
	public void removeManualPagebreak(int pagebreak)
	{
		manualPagebreaks.remove(new Integer(pagebreak));
	}

	/**
	 * Replaces the set with a new empty one. This has the same visible effect as clearing it,
	 * because callers only ever receive copies of the set.
	 */
	public void removeAllManualPagebreaks()
	{
		manualPagebreaks = new TreeSet<Integer>();
	}

	/**
	 * Membership test on the sorted set; for example, after addManualPagebreak(12),
	 * isPageBreakRow(12) is true and isPageBreakRow(13) is false.
	 */
	public boolean isPageBreakRow(int iPageBreakRow)
	{
		return manualPagebreaks.contains(new Integer(iPageBreakRow));
	}

	/**
	 * Each applyUlStyle method casts without checking, so passing any element that is not a
	 * GridPagination throws ClassCastException. applyULStyle performs the instanceof check before
	 * calling these methods.
	 */
	public void applyUlStyleGridCanPaginate(GridComponentElement ulStyleElement)
	{
		setGridCanPaginate(((GridPagination) ulStyleElement).getGridCanPaginate());
	}

	public void applyUlStyleCellsMayWrap(GridComponentElement ulStyleElement)
	{
		setCellsMayWrap(((GridPagination) ulStyleElement).getCellsMayWrap());
	}

	public void applyUlStyleRepeatPrecedingHeadingOnPageBreak(GridComponentElement ulStyleElement)
	{
		setRepeatPrecedingHeadingOnPageBreak(((GridPagination) ulStyleElement)
				.getRepeatPrecedingHeadingOnPageBreak());
	}

	public void applyUlStylePrecedingHeadingContText(GridComponentElement ulStyleElement)
	{
		setPrecedingHeadingContText(((GridPagination) ulStyleElement).getPrecedingHeadingContText());
	}

	public void applyUlStyleRepeatHeaderRowsOnPageBreak(GridComponentElement ulStyleElement)
	{
		setRepeatHeaderRowsOnPageBreak(((GridPagination) ulStyleElement).getRepeatHeaderRowsOnPageBreak());
	}

	public void applyUlStyleKeepGroupsTogether(GridComponentElement ulStyleElement)
	{
		setKeepGroupsTogether(((GridPagination) ulStyleElement).getKeepGroupsTogether());
	}

	public void applyUlStyleMinDataWidows(GridComponentElement ulStyleElement)
	{
		setMinDataWidows(((GridPagination) ulStyleElement).getMinDataWidows());
	}

	public void applyUlStyleMinDataOrphans(GridComponentElement ulStyleElement)
	{
		setMinDataOrphans(((GridPagination) ulStyleElement).getMinDataOrphans());
	}

	public void applyUlStyleMaxRowsFirstPage(GridComponentElement ulStyleElement)
	{
		setMaxRowsFirstPage(((GridPagination) ulStyleElement).getMaxRowsFirstPage());
	}

	public void applyUlStyleMaxRowsOtherPages(GridComponentElement ulStyleElement)
	{
		setMaxRowsOtherPages(((GridPagination) ulStyleElement).getMaxRowsOtherPages());
	}

	public void applyUlStyleMaxHeightFirstPage(GridComponentElement ulStyleElement)
	{
		setMaxHeightFirstPage(((GridPagination) ulStyleElement).getMaxHeightFirstPage());
	}

	public void applyUlStyleMaxHeightOtherPages(GridComponentElement ulStyleElement)
	{
		setMaxHeightOtherPages(((GridPagination) ulStyleElement).getMaxHeightOtherPages());
	}

	/**
	 * Writes a Pagination element into sbuf through the static ComponentXMLUtility helpers.
	 * Booleans are turned into Y/N text with getYN, and numbers with Integer.toString or
	 * Double.toString, so a height of 72.0 is written as "72.0".
	 */
	@Override
	public void appendXML(StringBuilder sbuf, List<VRSColour> colourList, List<VRSFontFace> fontFaceList,
			List<VRSFontStyle> fontStyleList, List<VRSBorderDefinition> borderList, boolean originalStyle)
	{
		// The opening tag carries the sequence number and the reference sequence number as
		// attributes, and endTag closes the start tag before the child elements follow.
		ComponentXMLUtility.beginTag(sbuf, "Pagination");
		ComponentXMLUtility.addAttribute(sbuf, "sqNo", ComponentXMLUtility.getSeqNoVal(getSeqNo()));
		ComponentXMLUtility.addAttribute(sbuf, "rfSqNo", ComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
		ComponentXMLUtility.endTag(sbuf, true);

		// Each value is passed together with its useUlStyle flag. The element names and their
		// order match the no-arg appendXML below, so the two writers have to be changed in step.
		ComponentXMLUtility.appendElement(sbuf, "GrdCanPgnt", ComponentXMLUtility.getYN(getGridCanPaginate()),
				getUseUlStyleGridCanPaginate());
		ComponentXMLUtility.appendElement(sbuf, "CelsMayWrp", ComponentXMLUtility.getYN(getCellsMayWrap()),
				getUseUlStyleCellsMayWrap());
		ComponentXMLUtility.appendElement(sbuf, "RptPrcHdOnPBr",
				ComponentXMLUtility.getYN(getRepeatPrecedingHeadingOnPageBreak()),
				getUseUlStyleRepeatPrecedingHeadingOnPageBreak());
		// The continuation text goes through the CDATA variant because it is free text. The other
		// values are fixed Y/N or numeric strings.
		ComponentXMLUtility.appendCdataElement(sbuf, "PrcHdContTxt", getPrecedingHeadingContText(),
				getUseUlStylePrecedingHeadingContText());
		ComponentXMLUtility.appendElement(sbuf, "RptHdrRwsOnPBr",
				ComponentXMLUtility.getYN(getRepeatHeaderRowsOnPageBreak()),
				getUseUlStyleRepeatHeaderRowsOnPageBreak());
		ComponentXMLUtility.appendElement(sbuf, "KpGrpsTgthr", ComponentXMLUtility.getYN(getKeepGroupsTogether()),
				getUseUlStyleKeepGroupsTogether());
		ComponentXMLUtility.appendElement(sbuf, "MinDtWdws", Integer.toString(getMinDataWidows()),
				getUseUlStyleMinDataWidows());
		ComponentXMLUtility.appendElement(sbuf, "MinDtOrphs", Integer.toString(getMinDataOrphans()),
				getUseUlStyleMinDataOrphans());
		ComponentXMLUtility.appendElement(sbuf, "MaxRwsFstPg", Integer.toString(getMaxRowsFirstPage()),
				getUseUlStyleMaxRowsFirstPage());
		ComponentXMLUtility.appendElement(sbuf, "MaxRwsOthPgs", Integer.toString(getMaxRowsOtherPages()),
				getUseUlStyleMaxRowsOtherPages());
		ComponentXMLUtility.appendElement(sbuf, "MaxHtFstPg", Double.toString(getMaxHeightFirstPage()),
				getUseUlStyleMaxHeightFirstPage());
		ComponentXMLUtility.appendElement(sbuf, "MaxHtOthPgs", Double.toString(getMaxHeightOtherPages()),
				getUseUlStyleMaxHeightOtherPages());

		// The page-break list has no useUlStyle flag and is always written. With an empty set it
		// is just an open and close of ManPgBrs with no children, and otherwise one ManPgBr per
		// row in ascending order.
		ComponentXMLUtility.openElement(sbuf, "ManPgBrs");
		for (Integer pb : getManualPagebreaks())
		{
			ComponentXMLUtility.appendElement(sbuf, "ManPgBr", pb.toString());
		}
		ComponentXMLUtility.closeElement(sbuf, "ManPgBrs");

		ComponentXMLUtility.closeElement(sbuf, "Pagination");
	}

	/**
	 * Writes the same Pagination structure through the gridComponentXMLUtility instance. Here the
	 * raw boolean, int and double values are handed to typed appendElement overloads, instead of
	 * being formatted in this class.
	 */
	@Override
	public void appendXML()
	{
		gridComponentXMLUtility.beginTag("Pagination");
		gridComponentXMLUtility.addAttribute("sqNo", GridComponentXMLUtility.getSeqNoVal(getSeqNo()));
		gridComponentXMLUtility.addAttribute("rfSqNo", GridComponentXMLUtility.getSeqNoVal(getRefSeqNo()));
		gridComponentXMLUtility.endTag(true);

		// Same element names and order as the StringBuilder variant above; keep both lists aligned
		// when a setting is added or renamed.
		gridComponentXMLUtility.appendElement("GrdCanPgnt", getGridCanPaginate(), getUseUlStyleGridCanPaginate());
		gridComponentXMLUtility.appendElement("CelsMayWrp", getCellsMayWrap(), getUseUlStyleCellsMayWrap());
		gridComponentXMLUtility.appendElement("RptPrcHdOnPBr", getRepeatPrecedingHeadingOnPageBreak(),
				getUseUlStyleRepeatPrecedingHeadingOnPageBreak());
		gridComponentXMLUtility.appendCdataElement("PrcHdContTxt", getPrecedingHeadingContText(),
				getUseUlStylePrecedingHeadingContText());
		gridComponentXMLUtility.appendElement("RptHdrRwsOnPBr", getRepeatHeaderRowsOnPageBreak(),
				getUseUlStyleRepeatHeaderRowsOnPageBreak());
		gridComponentXMLUtility.appendElement("KpGrpsTgthr", getKeepGroupsTogether(),
				getUseUlStyleKeepGroupsTogether());
		gridComponentXMLUtility.appendElement("MinDtWdws", getMinDataWidows(), getUseUlStyleMinDataWidows());
		gridComponentXMLUtility.appendElement("MinDtOrphs", getMinDataOrphans(), getUseUlStyleMinDataOrphans());
		gridComponentXMLUtility.appendElement("MaxRwsFstPg", getMaxRowsFirstPage(),
				getUseUlStyleMaxRowsFirstPage());
		gridComponentXMLUtility.appendElement("MaxRwsOthPgs", getMaxRowsOtherPages(),
				getUseUlStyleMaxRowsOtherPages());
		gridComponentXMLUtility.appendElement("MaxHtFstPg", getMaxHeightFirstPage(),
				getUseUlStyleMaxHeightFirstPage());
		gridComponentXMLUtility.appendElement("MaxHtOthPgs", getMaxHeightOtherPages(),
				getUseUlStyleMaxHeightOtherPages());

		gridComponentXMLUtility.openElement("ManPgBrs");
		for (Integer pb : getManualPagebreaks())
		{
			gridComponentXMLUtility.appendElement("ManPgBr", pb.toString());
		}
		gridComponentXMLUtility.closeElement("ManPgBrs");

		gridComponentXMLUtility.closeElement("Pagination");
	}

	@Override
	public String getElementDescription()
	{
		return "Pagination";
	}

	/**
	 * Only the two maximum heights are converted from oldMeasurementUnit to newMeasurementUnit.
	 * The result replaces the stored value, so calling this twice with the same units converts
	 * twice.
	 */
	@Override
	public void changeMeasurementUnit(String oldMeasurementUnit, String newMeasurementUnit)
	{
		maxHeightFirstPage = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit,
				maxHeightFirstPage, true);
		maxHeightOtherPages = VRMUtility.convertMeasurementUnit(oldMeasurementUnit, newMeasurementUnit,
				maxHeightOtherPages, true);

	}

	/**
	 * Sets all twelve flags at once. With true, every setting will follow the style on the next
	 * applyULStyle, and with false, every local value is kept.
	 */
	@Override
	public void setUseULStyleFlags(boolean val)
	{
		setUseUlStyleKeepGroupsTogether(val);
		setUseUlStyleMaxHeightFirstPage(val);
		setUseUlStyleMaxHeightOtherPages(val);
		setUseUlStyleMaxRowsFirstPage(val);
		setUseUlStyleMaxRowsOtherPages(val);
		setUseUlStyleMinDataOrphans(val);
		setUseUlStyleMinDataWidows(val);
		setUseUlStylePrecedingHeadingContText(val);
		setUseUlStyleRepeatHeaderRowsOnPageBreak(val);
		setUseUlStyleRepeatPrecedingHeadingOnPageBreak(val);
		setUseUlStyleGridCanPaginate(val);
		setUseUlStyleCellsMayWrap(val);

	}

	/**
	 * Copies only the flags, never the values. A source that is not a GridPagination leaves this
	 * object untouched.
	 */
	@Override
	public void copyUseULStyleFlags(GridComponentElement sourceGridComponentElement)
	{
		if (sourceGridComponentElement instanceof GridPagination)
		{
			GridPagination sourceGridPagination = (GridPagination) sourceGridComponentElement;
			setUseUlStyleKeepGroupsTogether(sourceGridPagination.getUseUlStyleKeepGroupsTogether());
			setUseUlStyleMaxHeightFirstPage(sourceGridPagination.getUseUlStyleMaxHeightFirstPage());
			setUseUlStyleMaxHeightOtherPages(sourceGridPagination.getUseUlStyleMaxHeightOtherPages());
			setUseUlStyleMaxRowsFirstPage(sourceGridPagination.getUseUlStyleMaxRowsFirstPage());
			setUseUlStyleMaxRowsOtherPages(sourceGridPagination.getUseUlStyleMaxRowsOtherPages());
			setUseUlStyleMinDataOrphans(sourceGridPagination.getUseUlStyleMinDataOrphans());
			setUseUlStyleMinDataWidows(sourceGridPagination.getUseUlStyleMinDataWidows());
			setUseUlStylePrecedingHeadingContText(sourceGridPagination.getUseUlStylePrecedingHeadingContText());
			setUseUlStyleRepeatHeaderRowsOnPageBreak(sourceGridPagination
					.getUseUlStyleRepeatHeaderRowsOnPageBreak());
			setUseUlStyleRepeatPrecedingHeadingOnPageBreak(sourceGridPagination
					.getUseUlStyleRepeatPrecedingHeadingOnPageBreak());
			setUseUlStyleGridCanPaginate(sourceGridPagination.getUseUlStyleGridCanPaginate());
			setUseUlStyleCellsMayWrap(sourceGridPagination.getUseUlStyleCellsMayWrap());
		}
	}

	/**
	 * True when at least one setting does not follow the style, meaning at least one useUlStyle
	 * flag is false.
	 */
	@Override
	public boolean changesFromULValueExist(int iRefStyleDefnDefltFlg)
	{
		// The else-if chain stops at the first false flag, and the order of the checks does not
		// affect the result. For example, if only useUlStyleCellsMayWrap is false, all earlier
		// tests fail and the last branch returns true. If all twelve flags are true, the method
		// returns false.
		boolean changesExist = false;
		if (!this.getUseUlStyleKeepGroupsTogether())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStyleMaxHeightFirstPage())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStyleMaxHeightOtherPages())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStyleMaxRowsFirstPage())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStyleMaxRowsOtherPages())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStyleMinDataOrphans())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStyleMinDataWidows())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStylePrecedingHeadingContText())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStyleRepeatHeaderRowsOnPageBreak())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStyleRepeatPrecedingHeadingOnPageBreak())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStyleGridCanPaginate())
		{
			changesExist = true;
		}
		else if (!this.getUseUlStyleCellsMayWrap())
		{
			changesExist = true;
		}

		return changesExist;
	}

	/**
	 * Pulls values from a style GridPagination into this object, one setting at a time, but only
	 * for settings whose flag on this object is true. Flags are read from this object, not from
	 * the style.
	 */
	@Override
	public void applyULStyle(GridComponentElement ulStyleElement) throws VermilionFatalException
	{
		// A style element of any other type is ignored silently, and no exception is thrown from
		// this method body.
		if (ulStyleElement instanceof GridPagination)
		{
			GridPagination gridPagination = (GridPagination) ulStyleElement;

			// For example, if only useUlStyleKeepGroupsTogether and useUlStyleMaxRowsFirstPage are
			// true, only keepGroupsTogether and maxRowsFirstPage are overwritten from the style.
			// The other ten values keep their local settings.
			if (this.getUseUlStyleKeepGroupsTogether())
			{
				applyUlStyleKeepGroupsTogether(gridPagination);
			}

			if (this.getUseUlStyleMaxHeightFirstPage())
			{
				applyUlStyleMaxHeightFirstPage(gridPagination);
			}

			if (this.getUseUlStyleMaxHeightOtherPages())
			{
				applyUlStyleMaxHeightOtherPages(gridPagination);
			}

			if (this.getUseUlStyleMaxRowsFirstPage())
			{
				applyUlStyleMaxRowsFirstPage(gridPagination);
			}

			if (this.getUseUlStyleMaxRowsOtherPages())
			{
				applyUlStyleMaxRowsOtherPages(gridPagination);
			}

			if (this.getUseUlStyleMinDataOrphans())
			{
				applyUlStyleMinDataOrphans(gridPagination);
			}

			if (this.getUseUlStyleMinDataWidows())
			{
				applyUlStyleMinDataWidows(gridPagination);
			}

			if (this.getUseUlStylePrecedingHeadingContText())
			{
				applyUlStylePrecedingHeadingContText(gridPagination);
			}

			if (this.getUseUlStyleRepeatHeaderRowsOnPageBreak())
			{
				applyUlStyleRepeatHeaderRowsOnPageBreak(gridPagination);
			}

			if (this.getUseUlStyleRepeatPrecedingHeadingOnPageBreak())
			{
				applyUlStyleRepeatPrecedingHeadingOnPageBreak(gridPagination);
			}

			if (this.getUseUlStyleGridCanPaginate())
			{
				applyUlStyleGridCanPaginate(gridPagination);
			}

			if (this.getUseUlStyleCellsMayWrap())
			{
				applyUlStyleCellsMayWrap(gridPagination);
			}

		}
	}

	/**
	 * Builds an independent copy: the base-class part is handled by deepCloneBase, then every
	 * field of this class is copied directly, bypassing the setters.
	 */
	@Override
	public GridPagination deepClone()
	{
		// The no-arg constructor sets an empty continuation text, but it is overwritten below with
		// this object's text, including null.
		GridPagination newGridPagination = new GridPagination();
		deepCloneBase(newGridPagination);
		newGridPagination.useUlStyleGridCanPaginate = useUlStyleGridCanPaginate;
		newGridPagination.useUlStyleCellsMayWrap = useUlStyleCellsMayWrap;
		newGridPagination.useUlStyleRepeatPrecedingHeadingOnPageBreak = useUlStyleRepeatPrecedingHeadingOnPageBreak;
		newGridPagination.useUlStylePrecedingHeadingContText = useUlStylePrecedingHeadingContText;
		newGridPagination.useUlStyleRepeatHeaderRowsOnPageBreak = useUlStyleRepeatHeaderRowsOnPageBreak;
		newGridPagination.useUlStyleKeepGroupsTogether = useUlStyleKeepGroupsTogether;
		newGridPagination.useUlStyleMinDataWidows = useUlStyleMinDataWidows;
		newGridPagination.useUlStyleMinDataOrphans = useUlStyleMinDataOrphans;
		newGridPagination.useUlStyleMaxRowsFirstPage = useUlStyleMaxRowsFirstPage;
		newGridPagination.useUlStyleMaxRowsOtherPages = useUlStyleMaxRowsOtherPages;
		newGridPagination.useUlStyleMaxHeightFirstPage = useUlStyleMaxHeightFirstPage;
		newGridPagination.useUlStyleMaxHeightOtherPages = useUlStyleMaxHeightOtherPages;
		newGridPagination.gridCanPaginate = gridCanPaginate;
		newGridPagination.cellsMayWrap = cellsMayWrap;
		newGridPagination.repeatPrecedingHeadingOnPageBreak = repeatPrecedingHeadingOnPageBreak;
		// Sharing the String reference is harmless because Java strings are immutable.
		newGridPagination.precedingHeadingContText = precedingHeadingContText;
		newGridPagination.repeatHeaderRowsOnPageBreak = repeatHeaderRowsOnPageBreak;
		newGridPagination.keepGroupsTogether = keepGroupsTogether;
		newGridPagination.minDataWidows = minDataWidows;
		newGridPagination.minDataOrphans = minDataOrphans;
		newGridPagination.maxRowsFirstPage = maxRowsFirstPage;
		newGridPagination.maxRowsOtherPages = maxRowsOtherPages;
		newGridPagination.maxHeightFirstPage = maxHeightFirstPage;
		newGridPagination.maxHeightOtherPages = maxHeightOtherPages;
		// The page-break set is rebuilt rather than shared, so adding or removing breaks on the
		// clone never changes this object. If this object's set were null, the clone would keep
		// the empty set it got from its constructor.
		if (this.manualPagebreaks != null)
		{
			newGridPagination.manualPagebreaks = new TreeSet<Integer>();
			for (Integer i : manualPagebreaks)
			{
				newGridPagination.manualPagebreaks.add(new Integer(i.intValue()));
			}
		}
		return newGridPagination;
	}

	/*
	 * Without sameNotInherited, reports values that differ from other; with it, reports values that are equal
	 * but not inherited from the underlying style in orig.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, GridPagination other, String type,
			String userUnit, boolean allDifferences, boolean sameNotInherited, GridPagination orig)
	{
		// The tab label key is the same for every entry this method adds. Each comparison below
		// uses its own label key, and the two compared values are rendered as text.
		String tab = "grid.genpage.label";

		// Mode one (sameNotInherited false) adds an entry when this value differs from other. Mode
		// two adds an entry when the values are equal but orig does not take this setting from its
		// style. orig is only read in mode two after the equality test, so it can be null in mode
		// one, but other is always read. Because && binds tighter than ||, this test groups the
		// same way as the fully parenthesised ones below.
		if (!sameNotInherited && (this.gridCanPaginate != other.gridCanPaginate)
				|| (sameNotInherited && this.gridCanPaginate == other.gridCanPaginate && !orig.useUlStyleGridCanPaginate))
		{
			// Boolean values are rendered through ComponentImpactHelper.getCheckedState for both
			// sides.
			differences.add(new CompImpactDiffData(type, tab, "grid.gridPaginate.label",
					ComponentImpactHelper.getCheckedState(this.gridCanPaginate), ComponentImpactHelper
							.getCheckedState(other.gridCanPaginate), sameNotInherited));
		}

		if ((!sameNotInherited && (this.cellsMayWrap != other.cellsMayWrap))
				|| (sameNotInherited && this.cellsMayWrap == other.cellsMayWrap && !orig.useUlStyleCellsMayWrap))
		{

			differences.add(new CompImpactDiffData(type, tab, "grid.cellsWrap.label", ComponentImpactHelper
					.getCheckedState(this.cellsMayWrap), ComponentImpactHelper.getCheckedState(other.cellsMayWrap),
					sameNotInherited));
		}

		if ((!sameNotInherited && (this.repeatPrecedingHeadingOnPageBreak != other.repeatPrecedingHeadingOnPageBreak))
				|| (sameNotInherited
						&& this.repeatPrecedingHeadingOnPageBreak == other.repeatPrecedingHeadingOnPageBreak && !orig.useUlStyleRepeatPrecedingHeadingOnPageBreak))
		{
			differences.add(new CompImpactDiffData(type, tab, "grid.pHeadOnBrk.label", ComponentImpactHelper
					.getCheckedState(this.repeatPrecedingHeadingOnPageBreak), ComponentImpactHelper
					.getCheckedState(other.repeatPrecedingHeadingOnPageBreak), sameNotInherited));
		}

		// The text is compared with equals, not by reference. Both branches require this side to
		// be non-null, so a null text on this object adds no entry in either mode, whatever other
		// holds.
		if ((!sameNotInherited && (this.precedingHeadingContText != null
				&& !this.precedingHeadingContText.equals(other.precedingHeadingContText)))
				|| (sameNotInherited && this.precedingHeadingContText != null
						&& this.precedingHeadingContText.equals(other.precedingHeadingContText) && !orig.useUlStylePrecedingHeadingContText))
		{
			differences.add(new CompImpactDiffData(type, tab, "grid.pHeadContTxt.label",
					this.precedingHeadingContText, other.precedingHeadingContText, sameNotInherited));
		}

		if ((!sameNotInherited && (this.repeatHeaderRowsOnPageBreak != other.repeatHeaderRowsOnPageBreak))
				|| (sameNotInherited
						&& this.repeatHeaderRowsOnPageBreak == other.repeatHeaderRowsOnPageBreak && !orig.useUlStyleRepeatHeaderRowsOnPageBreak))
		{
			differences.add(new CompImpactDiffData(type, tab, "grid.rptHeadOnBrk.label", ComponentImpactHelper
					.getCheckedState(this.repeatHeaderRowsOnPageBreak), ComponentImpactHelper
					.getCheckedState(other.repeatHeaderRowsOnPageBreak), sameNotInherited));
		}

		if ((!sameNotInherited && (this.keepGroupsTogether != other.keepGroupsTogether))
				|| (sameNotInherited
						&& this.keepGroupsTogether == other.keepGroupsTogether && !orig.useUlStyleKeepGroupsTogether))
		{
			differences.add(new CompImpactDiffData(type, tab, "grid.keepGrpToget.label", ComponentImpactHelper
					.getCheckedState(this.keepGroupsTogether), ComponentImpactHelper
					.getCheckedState(other.keepGroupsTogether), sameNotInherited));
		}

		// Counts are rendered by concatenating them with an empty string. For example, in mode one
		// with this.minDataWidows 2 and other.minDataWidows 3, the entry holds "2" and "3". In
		// mode two with both at 2 and orig.useUlStyleMinDataWidows false, the entry holds "2" and
		// "2".
		if ((!sameNotInherited && (this.minDataWidows != other.minDataWidows))
				|| (sameNotInherited
						&& this.minDataWidows == other.minDataWidows && !orig.useUlStyleMinDataWidows))
		{
			differences.add(new CompImpactDiffData(type, tab, "grid.minWidowRows.label", this.minDataWidows
					+ "", other.minDataWidows + "", sameNotInherited));
		}

		if ((!sameNotInherited && (this.minDataOrphans != other.minDataOrphans))
				|| (sameNotInherited
						&& this.minDataOrphans == other.minDataOrphans && !orig.useUlStyleMinDataOrphans))
		{
			differences.add(new CompImpactDiffData(type, tab, "grid.minOrphanRows.label", this.minDataOrphans
					+ "", other.minDataOrphans + "", sameNotInherited));
		}

		if ((!sameNotInherited && (this.maxRowsFirstPage != other.maxRowsFirstPage))
				|| (sameNotInherited
						&& this.maxRowsFirstPage == other.maxRowsFirstPage && !orig.useUlStyleMaxRowsFirstPage))
		{
			differences.add(new CompImpactDiffData(type, tab, "grid.maxRowsFirst.label", this.maxRowsFirstPage
					+ "", other.maxRowsFirstPage + "", sameNotInherited));
		}

		if ((!sameNotInherited && (this.maxRowsOtherPages != other.maxRowsOtherPages))
				|| (sameNotInherited
						&& this.maxRowsOtherPages == other.maxRowsOtherPages && !orig.useUlStyleMaxRowsOtherPages))
		{
			differences.add(new CompImpactDiffData(type, tab, "grid.maxRowsOther.label", this.maxRowsOtherPages
					+ "", other.maxRowsOtherPages + "", sameNotInherited));
		}

		// Heights are compared with exact double equality, so 72.0 and 72.000001 count as
		// different.
		if ((!sameNotInherited && (this.maxHeightFirstPage != other.maxHeightFirstPage))
				|| (sameNotInherited
						&& this.maxHeightFirstPage == other.maxHeightFirstPage && !orig.useUlStyleMaxHeightFirstPage))
		{
			// Each side is shown as the stored number, a comma, and then the text that
			// getMeasurementFromPoints returns for that number in userUnit, for example "72.0, "
			// followed by the converted value.
			String maxHeightFirstPage = this.maxHeightFirstPage
					+ ", "
					+ ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.maxHeightFirstPage);
			String maxHeightFirstPageOther = other.maxHeightFirstPage
					+ ", "
					+ ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.maxHeightFirstPage);
			differences.add(new CompImpactDiffData(type, tab, "grid.maxHeightFirst.label", maxHeightFirstPage,
					maxHeightFirstPageOther, sameNotInherited));
		}

		// Same rule and formatting as the first-page height above, applied to the limit for the
		// remaining pages.
		if ((!sameNotInherited && (this.maxHeightOtherPages != other.maxHeightOtherPages))
				|| (sameNotInherited
						&& this.maxHeightOtherPages == other.maxHeightOtherPages && !orig.useUlStyleMaxHeightOtherPages))
		{
			String maxHeightOtherPages = this.maxHeightOtherPages
					+ ", "
					+ ComponentImpactHelper.getMeasurementFromPoints(userUnit, this.maxHeightOtherPages);
			String maxHeightOtherPagesOther = other.maxHeightOtherPages
					+ ", "
					+ ComponentImpactHelper.getMeasurementFromPoints(userUnit, other.maxHeightOtherPages);
			differences.add(new CompImpactDiffData(type, tab, "grid.maxHeightOther.label", maxHeightOtherPages,
					maxHeightOtherPagesOther, sameNotInherited));
		}
	}
}

/*
 * Holds grid-line settings: a show flag and a line for each of horizontal major, horizontal minor,
 * vertical major and vertical minor. Older styles carried direction-less ShoMaj/Maj/ShoMin/Min,
 * and processVerticalConversion or processHorizontalConversion moves those into one direction.
 * toXML writes and deepClone copies only the four direction pairs. getDifferences compares each
 * pair against another GridLines and appends one entry per property that matches its rule.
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

public class GridLines extends SAXElementHandler
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each Sho* flag pairs with the line object declared after it. The pairs are always handled in
	 * the order HMaj, HMin, VMaj, VMin.
	 */
	public boolean ShoHMaj;
	@VRSXMLElement(complexType = true)
	public HMaj HMaj;

	public boolean ShoHMin;
	@VRSXMLElement(complexType = true)
	public HMin HMin;

	public boolean ShoVMaj;
	@VRSXMLElement(complexType = true)
	public VMaj VMaj;

	public boolean ShoVMin;
	@VRSXMLElement(complexType = true)
	public VMin VMin;
	
	// Kept only for reading older styles.  If these were parsed, the data is copied over to the
	// horizontal/vertical fields and removed from the elementsParsedSet.
	public boolean ShoMaj;
	@VRSXMLElement(complexType = true)
	public Maj Maj;

	public boolean ShoMin;
	@VRSXMLElement(complexType = true)
	public Min Min;
	
	public GridLines()
	{
		
	}
	
	public GridLines(XMLReader parser)
	{
		super(parser);
	}
	
	public GridLines(XMLReader parser, ContentHandler parent, String initiatedElement)
	{
		super(parser, parent, initiatedElement);
	}
	
	public String toXML()
	{
		StringBuilder sb = new StringBuilder();
		
		sb.append(XMLUtil.openTag("GridLines"));
		
		// Each flag is always written, but its line element only when the line object exists, so
		// the two halves of a pair are written independently.
		sb.append(XMLUtil.createElement("ShoHMaj", ShoHMaj));
		if(HMaj != null)
			sb.append(HMaj.toXML());

		sb.append(XMLUtil.createElement("ShoHMin", ShoHMin));
		if(HMin != null)
			sb.append(HMin.toXML());
		
		sb.append(XMLUtil.createElement("ShoVMaj", ShoVMaj));
		if(VMaj != null)
			sb.append(VMaj.toXML());
		
		sb.append(XMLUtil.createElement("ShoVMin", ShoVMin));
		if(VMin != null)
			sb.append(VMin.toXML());
			
		sb.append(XMLUtil.closeTag("GridLines"));		
		
		return sb.toString();
	}
	
	public GridLines deepClone()
	{
		GridLines clonedGridLines = new GridLines();
	
		// The base state is copied first. The legacy fields are not copied, so the clone holds
		// only the direction pairs.
		super.deepCloneBase(clonedGridLines);
		
		clonedGridLines.ShoHMaj = ShoHMaj;
		if(HMaj != null)
			clonedGridLines.HMaj = HMaj.deepClone();

		clonedGridLines.ShoHMin = ShoHMin;
		if(HMin != null)
			clonedGridLines.HMin = HMin.deepClone();
		
		clonedGridLines.ShoVMaj = ShoVMaj;
		if(VMaj != null)
			clonedGridLines.VMaj = VMaj.deepClone();
		
		clonedGridLines.ShoVMin = ShoVMin;
		if(VMin != null)
			clonedGridLines.VMin = VMin.deepClone();
		
		return clonedGridLines;
	}
	
	/**
	 * Moves the legacy values onto the vertical fields. At each step the value is moved, the new
	 * name is added to elementsParsedSet, the old name is removed and the legacy field is cleared.
	 * Example: with a parsed set {ShoMaj, Maj} and ShoMaj true, the result is ShoVMaj true, the
	 * set {ShoVMaj, VMaj} and Maj null.
	 */
	protected void processVerticalConversion()
	{
		if(elementsParsedSet.contains("ShoMaj"))
		{
			ShoVMaj = ShoMaj;
			elementsParsedSet.add("ShoVMaj");
			elementsParsedSet.remove("ShoMaj");
			ShoMaj = false;
		}

		if(elementsParsedSet.contains("ShoMin"))
		{
			ShoVMin = ShoMin;
			elementsParsedSet.add("ShoVMin");
			elementsParsedSet.remove("ShoMin");
			ShoMin = false;
		}
		
		// This needs both the recorded name and a non-null Maj; if Maj is null the name "Maj"
		// stays in the set. Line is shared by reference, and the new VMaj takes a copy of Maj's
		// parsed-element names.
		if(elementsParsedSet.contains("Maj") && Maj != null)
		{
			VMaj = new VMaj();
			VMaj.Line = Maj.Line;
			VMaj.elementsParsedSet.addAll(Maj.elementsParsedSet);
			elementsParsedSet.add("VMaj");
			elementsParsedSet.remove("Maj");
			Maj = null;
		}
		
		if(elementsParsedSet.contains("Min") && Min != null)
		{
			VMin = new VMin();
			VMin.Line = Min.Line;
			VMin.elementsParsedSet.addAll(Min.elementsParsedSet);
			elementsParsedSet.add("VMin");
			elementsParsedSet.remove("Min");
			Min = null;
		}
	}

	/**
	 * Mirrors the vertical conversion onto the horizontal fields. Whichever conversion runs first
	 * uses up the legacy data, because it removes the names from the set, so a later one finds
	 * nothing to move.
	 */
	protected void processHorizontalConversion()
	{
		if(elementsParsedSet.contains("ShoMaj"))
		{
			ShoHMaj = ShoMaj;
			elementsParsedSet.add("ShoHMaj");
			elementsParsedSet.remove("ShoMaj");
			ShoMaj = false;
		}

		if(elementsParsedSet.contains("ShoMin"))
		{
			ShoHMin = ShoMin;
			elementsParsedSet.add("ShoHMin");
			elementsParsedSet.remove("ShoMin");
			ShoMin = false;
		}
		
		if(elementsParsedSet.contains("Maj") && Maj != null)
		{
			HMaj = new HMaj();
			HMaj.Line = Maj.Line;
			HMaj.elementsParsedSet.addAll(Maj.elementsParsedSet);
			elementsParsedSet.add("HMaj");
			elementsParsedSet.remove("Maj");
			Maj = null;
		}
		
		if(elementsParsedSet.contains("Min") && Min != null)
		{
			HMin = new HMin();
			HMin.Line = Min.Line;
			HMin.elementsParsedSet.addAll(Min.elementsParsedSet);
			elementsParsedSet.add("HMin");
			elementsParsedSet.remove("Min");
			Min = null;
		}
	}

	/**
	 * Adds entries to differences under the tab "widget.gengridln.label". With sameNotInherited
	 * false, an entry is added when this value and other's differ. With it true, an entry is added
	 * only when they are equal and overrides contains that property's path under /Style/GridLines.
	 * Example: ShoHMaj true against false with sameNotInherited false gives one entry holding both
	 * checked states. other and all four line objects on both sides must be non-null, because
	 * their text is read directly.
	 */
	public void getDifferences(List<CompImpactDiffData> differences, GridLines other, String type, String userUnit, boolean allDifferences, boolean sameNotInherited, Set<String> overrides) 
	{
		String tab = "widget.gengridln.label";
		String PREFIX = "/Style/GridLines";

		if ((!sameNotInherited && ShoHMaj != other.ShoHMaj)
				|| (sameNotInherited && ShoHMaj == other.ShoHMaj && overrides.contains(PREFIX + "/ShoHMaj"))) {
			differences.add(new CompImpactDiffData(type, tab, "widget.shwhmjrgridln.label",
					ComponentImpactHelper.getCheckedState(ShoHMaj),
					ComponentImpactHelper.getCheckedState(other.ShoHMaj),
					sameNotInherited));
		}

		// Lines are compared by their text form. The path checked in overrides for a line is its
		// Line/Type path, for example /Style/GridLines/HMaj/Line/Type.
		String myHMajLine = HMaj.getLineAsText();
		String otherHMajLine = other.HMaj.getLineAsText();
		if ((!sameNotInherited && !myHMajLine.equals(otherHMajLine))
				|| (sameNotInherited && myHMajLine.equals(otherHMajLine) && overrides.contains(PREFIX + "/HMaj/Line/Type"))) {
			differences.add(new CompImpactDiffData(type, tab, "widget.hmjrgridlnstyl.label", myHMajLine,
					otherHMajLine, sameNotInherited));
		}

		if ((!sameNotInherited && ShoHMin != other.ShoHMin)
				|| (sameNotInherited && ShoHMin == other.ShoHMin && overrides.contains(PREFIX + "/ShoHMin"))) {
			differences.add(new CompImpactDiffData(type, tab, "widget.shwhmnrgridln.label",
					ComponentImpactHelper.getCheckedState(ShoHMin),
					ComponentImpactHelper.getCheckedState(other.ShoHMin),
					sameNotInherited));
		}
		
		String myHMinLine = HMin.getLineAsText();
		String otherHMinLine = other.HMin.getLineAsText();
		if ((!sameNotInherited && !myHMinLine.equals(otherHMinLine))
				|| (sameNotInherited && myHMinLine.equals(otherHMinLine) && overrides.contains(PREFIX + "/HMin/Line/Type"))) {
			differences.add(new CompImpactDiffData(type, tab, "widget.hmnrgridlnstyl.label", myHMinLine,
					otherHMinLine, sameNotInherited));
		}

		// The vertical flags and lines follow the same two rules, using their own label keys and
		// paths.
		if ((!sameNotInherited && ShoVMaj != other.ShoVMaj)
				|| (sameNotInherited && ShoVMaj == other.ShoVMaj && overrides.contains(PREFIX + "/ShoVMaj"))) {
			differences.add(new CompImpactDiffData(type, tab, "widget.shwvmjrgridln.label",
					ComponentImpactHelper.getCheckedState(ShoVMaj),
					ComponentImpactHelper.getCheckedState(other.ShoVMaj),
					sameNotInherited));
		}

		String myVMajLine = VMaj.getLineAsText();
		String otherVMajLine = other.VMaj.getLineAsText();
		if ((!sameNotInherited && !myVMajLine.equals(otherVMajLine))
				|| (sameNotInherited && myVMajLine.equals(otherVMajLine) && overrides.contains(PREFIX + "/VMaj/Line/Type"))) {
			differences.add(new CompImpactDiffData(type, tab, "widget.vmjrgridlnstyl.label", myVMajLine,
					otherVMajLine, sameNotInherited));
		}

		if ((!sameNotInherited && ShoVMin != other.ShoVMin)
				|| (sameNotInherited && ShoVMin == other.ShoVMin && overrides.contains(PREFIX + "/ShoVMin"))) {
			differences.add(new CompImpactDiffData(type, tab, "widget.shwvmnrgridln.label",
					ComponentImpactHelper.getCheckedState(ShoVMin),
					ComponentImpactHelper.getCheckedState(other.ShoVMin),
					sameNotInherited));
		}
		
		String myVMinLine = VMin.getLineAsText();
		String otherVMinLine = other.VMin.getLineAsText();
		if ((!sameNotInherited && !myVMinLine.equals(otherVMinLine))
				|| (sameNotInherited && myVMinLine.equals(otherVMinLine) && overrides.contains(PREFIX + "/VMin/Line/Type"))) {
			differences.add(new CompImpactDiffData(type, tab, "widget.vmnrgridlnstyl.label", myVMinLine,
					otherVMinLine, sameNotInherited));
		}

	}
}

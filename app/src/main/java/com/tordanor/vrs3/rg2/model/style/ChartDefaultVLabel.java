/*
 * Holds a chart's default value-label settings on top of ChartVLabel, adding ShowSer, SerFormat
 * and ValFormat to the inherited ShowVal, Sep and Font. toXML writes all of them as one VLabel
 * element. deepClone copies them into a new instance after the base copy. getDifferences appends
 * CompImpactDiffData entries that compare this label with another, checking overrides under the
 * "/Style/VLabel" path.
 */
package com.tordanor.vrs3.rg2.model.style;

import com.tordanor.vrs3.reportdefinition.biz.data.CompImpactDiffData;
import com.tordanor.vrs3.reportdefinition.util.ComponentImpactHelper;
import com.tordanor.vrs3.rg2.model.common.XMLUtil;

import java.util.List;
import java.util.Set;

import org.xml.sax.ContentHandler;
import org.xml.sax.XMLReader;

public class ChartDefaultVLabel extends ChartVLabel {
	private static final long serialVersionUID = 1L;

	public boolean ShowSer;
	public String SerFormat;
	public String ValFormat;

	public ChartDefaultVLabel() {

	}

	public ChartDefaultVLabel(XMLReader parser) {
		super(parser);
	}

	public ChartDefaultVLabel(XMLReader parser, ContentHandler parent, String initiatedElement) {
		super(parser, parent, initiatedElement);

	}

	@Override
	public String toXML() {
		StringBuilder sb = new StringBuilder();

		sb.append(XMLUtil.openTag("VLabel"));
		sb.append(XMLUtil.createElement("ShowSer", ShowSer));
		sb.append(XMLUtil.createElement("SerFormat", SerFormat));
		sb.append(XMLUtil.createElement("ShowVal", ShowVal));
		// ValFormat and Sep are written as CDATA elements while SerFormat is written as a plain
		// element, so changing either call changes how that text appears in the output.
		sb.append(XMLUtil.createCDATAElement("ValFormat", ValFormat));
		sb.append(XMLUtil.createCDATAElement("Sep", Sep));
		if (Font != null) {
			// This sets outputFontShadow on the Font object itself before it writes, so the flag
			// stays false on that Font after toXML returns.
			Font.outputFontShadow = false;
			sb.append(Font.toXML());
		}
		sb.append(XMLUtil.closeTag("VLabel"));

		return sb.toString();

	}

	@Override
	public ChartDefaultVLabel deepClone() {
		ChartDefaultVLabel clonedChartDefaultVLabel = new ChartDefaultVLabel();

		// deepCloneBase fills the inherited state of the copy, and only the three fields declared
		// in this class are copied after it.
		deepCloneBase(clonedChartDefaultVLabel);

		clonedChartDefaultVLabel.ShowSer = ShowSer;
		clonedChartDefaultVLabel.SerFormat = SerFormat;
		clonedChartDefaultVLabel.ValFormat = ValFormat;

		return clonedChartDefaultVLabel;

	}

	public void getDifferences(List<CompImpactDiffData> differences, ChartDefaultVLabel other, String type, String userUnit,
			boolean allDifferences, boolean sameNotInherited, Set<String> overrides) {
		final String TAB = "widget.genvallab.label";
		final String PREFIX = "/Style/VLabel";

		// Each test has two modes. With sameNotInherited false, an entry is added when the two
		// values differ. With it true, an entry is added only when they match and overrides holds
		// the field's path. For example, ShowSer true against false with sameNotInherited false
		// adds one entry showing both checked states. True against true adds an entry only if
		// overrides contains "/Style/VLabel/ShowSer".
		if ( (!sameNotInherited && ShowSer != other.ShowSer) || (sameNotInherited && ShowSer == other.ShowSer && overrides.contains(PREFIX + "/ShowSer")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.showseries.label", 
					ComponentImpactHelper.getCheckedState(ShowSer), ComponentImpactHelper.getCheckedState(other.ShowSer), sameNotInherited)); 
		}
		// String fields are compared only when this side is non-null, so a null SerFormat never
		// produces an entry, even when other has a value.
		if ( (!sameNotInherited && SerFormat != null && !SerFormat.equals(other.SerFormat)) || 
			 (sameNotInherited && SerFormat != null && SerFormat.equals(other.SerFormat) && overrides.contains(PREFIX + "/SerFormat")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.serformat.label", SerFormat, other.SerFormat, sameNotInherited));
		}
		if ( (!sameNotInherited && ShowVal != other.ShowVal) || 
			 (sameNotInherited && ShowVal == other.ShowVal && overrides.contains(PREFIX + "/ShowVal")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.showvalues.label", 
				ComponentImpactHelper.getCheckedState(ShowVal), ComponentImpactHelper.getCheckedState(other.ShowVal), sameNotInherited)); 
		}
		
		if ( (!sameNotInherited && ValFormat != null && !ValFormat.equals(other.ValFormat)) || 
			 (sameNotInherited && ValFormat != null && ValFormat.equals(other.ValFormat) && overrides.contains(PREFIX + "/ValFormat")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.valformat.label", ValFormat, other.ValFormat, sameNotInherited)); 
		}
		
		if ( (!sameNotInherited && Sep != null && !Sep.equals(other.Sep)) || 
			 (sameNotInherited && Sep != null && Sep.equals(other.Sep) && overrides.contains(PREFIX + "/Sep")) ) {
			differences.add(new CompImpactDiffData(type, TAB, "widget.labelsep.label", Sep, other.Sep, sameNotInherited)); 
		}
		// Font comparison is passed to Font.getDifferences with this tab, the label key for each
		// font property and the same prefix, so its entries land in the same list.
		Font.getDifferences(differences, other.Font, type, TAB,  "widget.labelfont.label",
			  "widget.fontcase.label", "widget.labelfntsz.label", "widget.labelfntstyl.label",
			  "widget.labelfntforegnd.label", "widget.labelfntbckgnd.label", sameNotInherited, overrides, PREFIX);
		}

}

/*
 * Collects the ids of entities referenced by entity substitution variables ($Entity.attribute$) in
 * a report's style definitions. The Report overload walks every section's components, and
 * getEntityList(Component) dispatches on the component data type to a per-type collector. Each
 * collector passes its text fields to getEntity, which scans them with
 * SubstitutionConstants.ENTITY_VAR_PATTERN and maps each match through getEntityId. Results are
 * merged through sets so each id appears once, and all methods are static with only the logger
 * shared.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs3.rg2.model.common.ChartStyleUtil;
import com.tordanor.vrs3.rg2.model.data.DataXML;
import com.tordanor.vrs3.rg2.model.style.ChartAxis;
import com.tordanor.vrs3.rg2.model.style.ChartDefault;
import com.tordanor.vrs3.rg2.model.style.ChartDefaultVLabel;
import com.tordanor.vrs3.rg2.model.style.ChartStyle;
import com.tordanor.vrs3.rg2.model.style.ChartTitle;
import com.tordanor.vrs3.rg2.model.style.ChartVLabel;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.Report;
import com.tordanor.vrs3.rg2.model.style.Section;
import com.tordanor.vrs3.rg2.model.style.TableOfContentsStyle;
import com.tordanor.vrs3.rg2.model.style.TextComponentStyle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used by substitution services to return referenced data
 */
public class SubstitutionEntitiesHelper {

	private static Log log = LogFactory.getLog(SubstitutionEntitiesHelper.class);

	/**
	 * Get a list of referenced entities based on the
	 * supplied DataXML tree
	 * 
	 * @param dataXML
	 * @return
	 */
	public static List<Integer> getEntityList(DataXML dataXML) {
		// Nothing is ever added to this set, so this overload always returns an empty list.
		Set<Integer> entList = new HashSet<Integer>();
		return new ArrayList<Integer>(entList);
	}

	/**
	 * Get a list of referenced entities based on the
	 * supplied Report component definition
	 * 
	 * @param report
	 * @return
	 */
	public static List<Integer> getEntityList(Report report) {

		// A HashSet drops ids repeated across components, so the returned list has no defined
		// order.
		Set<Integer> entList = new HashSet<Integer>();

		// A null report or a missing section list yields an empty list instead of an exception.
		if ((report != null) &&
				(report.SecList != null) &&
				(report.SecList.Section != null)) {

			for (Section sect : report.SecList.Section) {

				List<Component> componentList = sect.getAllComponents();

				for (Component comp : componentList) {
					// This guard matters because getEntityList(Component) reads ComDt.Type and
					// casts Style without checking either for null.
					if (comp.ComDt != null && comp.Style != null) {
						List<Integer> compEntList = getEntityList(comp);
						if (compEntList != null) {
							entList.addAll(compEntList);
						}
					}
				}

			}
		}

		return new ArrayList<Integer>(entList);

	}

	/**
	 * Get a list of referenced entities based on the
	 * supplied Component
	 * 
	 * @param comp
	 * @return
	 */
	public static List<Integer> getEntityList(Component comp) {

		String compDtType = comp.ComDt.Type;

		if (compDtType.equalsIgnoreCase("Text")) {
			return getTextEntityList(comp);
		}

		if (compDtType.equalsIgnoreCase("Grid")) {
			return getGridEntityList(comp);
		}

		// Any type containing "chart" in any case, such as "BarChart" or "pieCHART", goes to the
		// chart collector; this test runs only after Text and Grid have failed.
		if (compDtType.toLowerCase().contains("chart")) {
			return getChartEntityList(comp);
		}

		if (compDtType.equalsIgnoreCase("Raw")) {
			return getRawEntityList(comp);
		}

		if (compDtType.equalsIgnoreCase("TOC") ||
				compDtType.equalsIgnoreCase("TableOfContents")) {
			return getTOCEntityList(comp);
		}

		// Types matching none of the branches return null rather than an empty list.
		return null;
	}

	/**
	 * Get a list of referenced entities based on the
	 * supplied Report Component definition TextComponentStyle
	 * 
	 * @param comp
	 * @return
	 */
	private static List<Integer> getTextEntityList(Component comp) {

		Set<Integer> entList = new HashSet<Integer>();

		// The cast requires the style to be a TextComponentStyle whenever the type is Text;
		// otherwise a ClassCastException is thrown.
		TextComponentStyle style = (TextComponentStyle)comp.Style;

		if (style.Default != null) {
			entList.addAll(getEntity(style.Default.TocDt));
		}

		if (style.Hd != null) {
			entList.addAll(getEntity(style.Hd.Text));

			if (style.Hd.Footnote != null) {
				entList.addAll(getEntity(style.Hd.Footnote.FnTxt));
			}
		}

		return new ArrayList<Integer>(entList);
	}

	/**
	 * Get a list of referenced entities based on the
	 * supplied Report Component definition RawComponentStyle
	 * 
	 * @param comp
	 * @return
	 */
	private static List<Integer> getRawEntityList(Component comp) {

		Set<Integer> entList = new HashSet<Integer>();

		return new ArrayList<Integer>(entList);
	}

	/**
	 * Get a list of referenced entities based on the
	 * supplied Report Component definition GridComponentStyle
	 * 
	 * @param comp
	 * @return
	 */
	private static List<Integer> getGridEntityList(Component comp) {

		Set<Integer> entList = new HashSet<Integer>();

		return new ArrayList<Integer>(entList);

	}

	/**
	 * Get a list of referenced entities based on the
	 * supplied Report Component definition ChartComponentStyle
	 * 
	 * @param comp
	 * @return
	 */
	private static List<Integer> getChartEntityList(Component comp) {

		Set<Integer> entList = new HashSet<Integer>();

		// ChartStyleUtil lookups may return null for absent chart parts, hence the null check
		// before each result is read.
		ChartStyle style = (ChartStyle)comp.Style;

		ChartStyleUtil util = new ChartStyleUtil();
		ChartDefault defaultStyle = util.getChartDefault(style);
		if (defaultStyle != null) {
			entList.addAll(getEntity(defaultStyle.Toc));
		}

		ChartTitle title = util.getChartTitle(style);
		if (title != null) {
			entList.addAll(getEntity(title.Text));
		}

		if (style.Hd != null) {
			entList.addAll(getEntity(style.Hd.Text));

			if (style.Hd.Footnote != null) {
				entList.addAll(getEntity(style.Hd.Footnote.FnTxt));
			}
		}

		if (style.Caption != null) {
			entList.addAll(getEntity(style.Caption.Text));

			if (style.Caption.Footnote != null) {
				entList.addAll(getEntity(style.Caption.Footnote.FnTxt));
			}
		}

		ChartAxis axis = util.getChartPHAxis(style);
		if (axis != null) {
			entList.addAll(getEntity(axis.Title));
			entList.addAll(getEntity(axis.ValLabFor));
		}

		axis = util.getChartPVAxis(style);
		if (axis != null) {
			entList.addAll(getEntity(axis.Title));
			entList.addAll(getEntity(axis.ValLabFor));
		}

		axis = util.getChartSHAxis(style);
		if (axis != null) {
			entList.addAll(getEntity(axis.Title));
			entList.addAll(getEntity(axis.ValLabFor));
		}

		axis = util.getChartSVAxis(style);
		if (axis != null) {
			entList.addAll(getEntity(axis.Title));
			entList.addAll(getEntity(axis.ValLabFor));
		}

		axis = util.getChartVAxis(style);
		if (axis != null) {
			entList.addAll(getEntity(axis.Title));
			entList.addAll(getEntity(axis.ValLabFor));
		}

		axis = util.getChartHAxis(style);
		if (axis != null) {
			entList.addAll(getEntity(axis.Title));
			entList.addAll(getEntity(axis.ValLabFor));
		}

		ChartVLabel vlabel = util.getChartVLabel(style);
		if (vlabel != null) {

			// Only the ChartDefaultVLabel case is read here; other ChartVLabel kinds add nothing.
			if (vlabel instanceof ChartDefaultVLabel) {
				ChartDefaultVLabel vdft = (ChartDefaultVLabel)vlabel;
				entList.addAll(getEntity(vdft.ValFormat));
				entList.addAll(getEntity(vdft.SerFormat));
			}

		}

		return new ArrayList<Integer>(entList);
	}

	/**
	 * Get a list of referenced entities based on the
	 * supplied Report Component definition TOCComponentStyle
	 * 
	 * @param comp
	 * @return
	 */
	private static List<Integer> getTOCEntityList(Component comp) {

		Set<Integer> entList = new HashSet<Integer>();

		TableOfContentsStyle style = (TableOfContentsStyle)comp.Style;

		// Unlike the text collector, this reads Default without a null check, so a TOC style must
		// have Default set.
		entList.addAll(getEntity(style.Default.TocDt));

		if (style.Hd != null) {
			entList.addAll(getEntity(style.Hd.Text));

			if (style.Hd.Footnote != null) {
				entList.addAll(getEntity(style.Hd.Footnote.FnTxt));
			}
		}

		return new ArrayList<Integer>(entList);
	}

	/**
	 * Returns every entity id found in text, in match order and with repeats; null text gives an
	 * empty list. For example, "$_Client.name$ and $Fund.code$" matches twice, with groups
	 * "_Client"/"name" and then "Fund"/"code".
	 */
	private static List<Integer> getEntity(String text) {

		List<Integer> entList = new ArrayList<Integer>();

		if (text == null) {
			return entList;
		}

		try {
			String varName, varAttr;

			// Search the string for substitution variables
			Matcher matcher = SubstitutionConstants.ENTITY_VAR_PATTERN.matcher(text);
			// A value of -1 means carry on with find(). Otherwise find(lastPos) resets the matcher
			// and rescans from one character after a rejected match's start, so a shorter
			// overlapping token beginning inside it can still be found.
			int lastPos = -1;

			while ((lastPos == -1 && matcher.find())
							|| (lastPos != -1 && matcher.find(lastPos))) {

				// If an entity substitution variable...
				varName = matcher.group(1);
				varAttr = matcher.group(2);

				// A leading underscore is dropped, so $_Client.name$ and $Client.name$ both look
				// up "Client" with attribute "name".
				if ((varName.charAt(0)) == '_') {
					varName = varName.substring(1);
				}

				int id = getEntityId(varName, varAttr);

				// Only positive ids count; a match whose id is zero or negative triggers the
				// rescan from its start + 1.
				if (id > 0) {
					entList.add(id);
					lastPos = -1;
				}
				else
					lastPos = matcher.start() + 1;
			}

		}
		catch (Exception e) {
			// Any failure is logged, and the ids gathered so far are still returned.
			log.error("Error ocurred searching  entity substitution variables: " + e, e);
		}

		return entList;
	}

	// Every variable is currently treated as referencing a valid entity
	private static int getEntityId(String varName, String varAttr) {
		// Because of this constant, every collector's set holds at most the single id 1, so a
		// report whose text has three entity variables still yields [1] from the Report overload.
		return 1;
	}

}

/*
 * Collects the distinct entity IDs referenced by $entity.field$ placeholders in the text fields of
 * a report's component styles. getEntityList(Report) walks the sections and their components and
 * dispatches each one by its ComDt.Type to a type-specific gatherer. Each gatherer pulls the
 * relevant style strings and passes them to getEntity. getEntity scans each string with
 * SubstitutionConstants.ENTITY_VAR_PATTERN and resolves each name and field pair through
 * getEntityId. The results are merged in HashSets, so the IDs are unique and come back in no
 * particular order.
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

public class SubstitutionEntitiesHelper {
	/**
	 * Used only by getEntity, to record exceptions raised while scanning text.
	 */
	private static Log log = LogFactory.getLog(SubstitutionEntitiesHelper.class);
	
    public static List<Integer> getEntityList(DataXML dataXML) {

        Set<Integer> entityIds = new HashSet<Integer>();

        return new ArrayList<Integer>(entityIds);
    }

    /**
     * A null report, section list or section array gives an empty list. Components without ComDt
     * or Style are skipped here because the dispatch reads ComDt.Type and the gatherers cast
     * Style.
     */
    public static List<Integer> getEntityList(Report report) {

        Set<Integer> entityIds = new HashSet<Integer>();

        if (report != null) {
            if (report.SecList != null) {
                if (report.SecList.Section != null) {
                    for(Section section : report.SecList.Section) {
                        List<Component> allComponents = section.getAllComponents();
                        for(Component component : allComponents) {
                            if (component.ComDt != null) {
                            	if (component.Style != null) {
                            		// May return null for an unrecognised type, which the check
                            		// below absorbs.
                            		List<Integer> componentEntityIds = getEntityList(component);
                            		// Unsupported component types yield no list
                            		if (componentEntityIds != null) {
                            			entityIds.addAll(componentEntityIds);
                            		}
                            	}
                            }
                        }
                    }
                }
            }
        }
        // The shared set merges duplicates across components: if two sections both reference the
        // same entity, its ID appears once.
        return new ArrayList<Integer>(entityIds);
    }

    /**
     * Requires non-null ComDt and ComDt.Type. Type names are compared case-insensitively, and
     * charts are matched by substring, so "BarChart" and "piechart" both reach getChartEntityList.
     * Text and Grid are tested first. Any other type returns null rather than an empty list.
     */
    public static List<Integer> getEntityList(Component component) {

        String componentType = component.ComDt.Type;

        if (componentType.equalsIgnoreCase("Text")) {
            return getTextEntityList(component);
        } else if (componentType.equalsIgnoreCase("Grid")) {
            return getGridEntityList(component);
        } else if (componentType.toLowerCase().contains("chart")) {
            return getChartEntityList(component);
        } else if (componentType.equalsIgnoreCase("Raw")) {
            return getRawEntityList(component);
        } else if (componentType.equalsIgnoreCase("TOC") || componentType.equalsIgnoreCase("TableOfContents")) {
            return getTOCEntityList(component);
        } else {
            return null;
        }
    }

    private static List<Integer> getTextEntityList(Component comp) {
        Set<Integer> entityIds = new HashSet<Integer>();

        // The cast assumes Style matches the declared type; a mismatch throws ClassCastException,
        // which is not caught here because getEntity's catch covers only the scan.
        TextComponentStyle textStyle = (TextComponentStyle) comp.Style;
        if (textStyle.Default != null) {
        	entityIds.addAll(getEntity(textStyle.Default.TocDt));
        }
        if (textStyle.Hd != null) {
        	// Footnote text is read only when a heading exists.
        	entityIds.addAll(getEntity(textStyle.Hd.Text));
        	if (textStyle.Hd.Footnote != null) {
        		entityIds.addAll(getEntity(textStyle.Hd.Footnote.FnTxt));
        	}
        }
        return new ArrayList<Integer>(entityIds);
    }

    private static List<Integer> getRawEntityList(Component comp) {
        // Raw styles don't have substitutable fields.
        Set<Integer> entityIds = new HashSet<Integer>();
                    return new ArrayList<Integer>(entityIds);
    }

    private static List<Integer> getGridEntityList(Component comp) {
        // Grid styles don't have substitutable fields.
        Set<Integer> entityIds = new HashSet<Integer>();
                    return new ArrayList<Integer>(entityIds);
    }

    private static List<Integer> getChartEntityList(Component comp) {
        Set<Integer> entityIds = new HashSet<Integer>();

        ChartStyle chartStyle = (ChartStyle) comp.Style;

        // Each ChartStyleUtil lookup may yield null and is checked; the strings themselves need no
        // check because getEntity returns an empty list for null.
        ChartDefault chartDefault = ChartStyleUtil.getChartDefault(chartStyle);
        if (chartDefault != null) {
        	entityIds.addAll(getEntity(chartDefault.Toc));
        }
        ChartTitle chartTitle = ChartStyleUtil.getChartTitle(chartStyle);
        if (chartTitle != null) {
        	entityIds.addAll(getEntity(chartTitle.Text));
        }
        if (chartStyle.Hd != null) {
        	entityIds.addAll(getEntity(chartStyle.Hd.Text));
        	if (chartStyle.Hd.Footnote != null) {
        		entityIds.addAll(getEntity(chartStyle.Hd.Footnote.FnTxt));
        	}
        }
        if (chartStyle.Caption != null) {
        	entityIds.addAll(getEntity(chartStyle.Caption.Text));
        	if (chartStyle.Caption.Footnote != null) {
               	entityIds.addAll(getEntity(chartStyle.Caption.Footnote.FnTxt));
        	}
        }
        // All six axis lookups read the same two fields, Title and ValLabFor, so adding a text
        // field to ChartAxis means updating each block.
        ChartAxis chartPHAxis = ChartStyleUtil.getChartPHAxis(chartStyle);
        if (chartPHAxis != null) {
           	entityIds.addAll(getEntity(chartPHAxis.Title));
           	entityIds.addAll(getEntity(chartPHAxis.ValLabFor));
        }
        ChartAxis chartPVAxis = ChartStyleUtil.getChartPVAxis(chartStyle);
        if (chartPVAxis != null) {
           	entityIds.addAll(getEntity(chartPVAxis.Title));
           	entityIds.addAll(getEntity(chartPVAxis.ValLabFor));
        }
        ChartAxis chartSHAxis = ChartStyleUtil.getChartSHAxis(chartStyle);
        if (chartSHAxis != null) {
           	entityIds.addAll(getEntity(chartSHAxis.Title));
           	entityIds.addAll(getEntity(chartSHAxis.ValLabFor));
        }
        ChartAxis chartSVAxis = ChartStyleUtil.getChartSVAxis(chartStyle);
        if (chartSVAxis != null) {
           	entityIds.addAll(getEntity(chartSVAxis.Title));
           	entityIds.addAll(getEntity(chartSVAxis.ValLabFor));
        }

        ChartAxis chartVAxis = ChartStyleUtil.getChartVAxis(chartStyle);
        if (chartVAxis != null) {
           	entityIds.addAll(getEntity(chartVAxis.Title));
           	entityIds.addAll(getEntity(chartVAxis.ValLabFor));
        }
        ChartAxis chartHAxis = ChartStyleUtil.getChartHAxis(chartStyle);
        if (chartHAxis != null) {
           	entityIds.addAll(getEntity(chartHAxis.Title));
           	entityIds.addAll(getEntity(chartHAxis.ValLabFor));
        }
        
        ChartVLabel chartVLabel = ChartStyleUtil.getChartVLabel(chartStyle);
        // Only ChartDefaultVLabel carries ValFormat and SerFormat; other label kinds contribute
        // nothing.
        if (chartVLabel != null && chartVLabel instanceof ChartDefaultVLabel) {
        	ChartDefaultVLabel chartDefaultVLabel = (ChartDefaultVLabel) chartVLabel;
        	entityIds.addAll(getEntity(chartDefaultVLabel.ValFormat));
        	entityIds.addAll(getEntity(chartDefaultVLabel.SerFormat));
         }
        
        return new ArrayList<Integer>(entityIds);
    }

    private static List<Integer> getTOCEntityList(Component comp) {
        Set<Integer> entityIds = new HashSet<Integer>();

        TableOfContentsStyle tocStyle = (TableOfContentsStyle) comp.Style;

        // Unlike the text gatherer, this reads tocStyle.Default without a null check, so a TOC
        // style must have a Default.
        entityIds.addAll(getEntity(tocStyle.Default.TocDt));
        if (tocStyle.Hd != null) {
          	entityIds.addAll(getEntity(tocStyle.Hd.Text));
        	if (tocStyle.Hd.Footnote != null) {
        		entityIds.addAll(getEntity(tocStyle.Hd.Footnote.FnTxt));
        	}
        }

        return new ArrayList<Integer>(entityIds);

    }

    /**
     * Returns a list that may hold repeats; callers remove duplicates with their sets.
     */
    private static List<Integer> getEntity(String text) {
    	// Look for any $xxx.yyy$ substitutions
    	List<Integer> entities = new ArrayList<Integer>();

    	if (text == null) {
    		return entities;
    	}
    	
        try {
        	  // The pattern allows exactly one dot, with no dots or dollars in either part. In
        	  // "Dear $_cust.name$ in $cust.city$" it finds ("_cust","name") and then
        	  // ("cust","city"). "$a.b.c$" does not match at all.
        	  Matcher matcher = SubstitutionConstants.ENTITY_VAR_PATTERN.matcher(text);

        		// Continue while we find something, either searching on from the
        		// last match or resuming one character after an unresolved match.
        		for(int start=-1;
        				   start == -1 && matcher.find()
        				|| start != -1 && matcher.find(start);) {

        			// Group 1 always has at least one character, so charAt(0) below cannot fail;
        			// "$_.f$" leaves an empty name after the strip.
        			String entName = matcher.group(1);
        			String entField = matcher.group(2);

        			// Strip a leading underscore from the entName.
        			if (entName.charAt(0) == '_')
        				entName = entName.substring(1);

        			int entityId = getEntityId(entName, entField);
        			// A resolved match continues with find(), which starts at the end of that
        			// match; an unresolved one restarts one character after its start. In
        			// "$x.y$z.w$", resolving "$x.y$" consumes the shared dollar, so "$z.w$" is
        			// missed. If "$x.y$" is not resolved, the scan restarts at index 1 and finds
        			// it.
        			if (entityId > 0) {
        				entities.add(entityId);
        				start=-1; // Carry on looking for stuff
        			} else {
        				// Not resolved: retry from just after this match's start.
        				start = matcher.start() + 1;
        			}

        		}
        	} catch (Exception e) {
        		// Invalid substitutions must not abort processing.
        		log.error("Error ocurred searching  entity substitution variables: " + e, e);
        	}

    	// When the catch fires, the IDs found before the failure are still returned.
    	return entities;
    }

	private static int getEntityId(String entName, String entField) {
		return 1;
	}

   
}

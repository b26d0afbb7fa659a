/*
 * Expands the components of one section according to their repeat and hide rules, once for each
 * component list the section holds. process walks the area lists, then the section's own list,
 * then the header and footer lists. For each list, a first pass over a copy of the items sorts
 * components into single components and chained repeat groups. A second pass sends each single
 * component or group to repeatComponents, which clones it once per entity row list, gives the
 * clones new ids and drops hidden ones. The processed clones then replace the list items. Per-list
 * fields are cleared between lists. The generated ids and processedComponentRulesComponentGroupMap
 * carry on across all lists.
 */
package com.tordanor.vrs3.rg2.processing;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;
import com.tordanor.vrs3.core.ejb3.dto.EntityFieldValueDTO;
import com.tordanor.vrs3.core.ejb3.dto.EntityRowDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.ReportComponentRulesDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.BaseRGInputDTO;
import com.tordanor.vrs3.rg2.ejb3.dto.RGInputDTO;
import com.tordanor.vrs3.rg2.model.style.Area;
import com.tordanor.vrs3.rg2.model.style.AreaList;
import com.tordanor.vrs3.rg2.model.style.Component;
import com.tordanor.vrs3.rg2.model.style.ComponentDetails;
import com.tordanor.vrs3.rg2.model.style.ComponentList;
import com.tordanor.vrs3.rg2.model.style.Ent;
import com.tordanor.vrs3.rg2.model.style.Footer;
import com.tordanor.vrs3.rg2.model.style.Header;
import com.tordanor.vrs3.rg2.model.style.Section;
import com.tordanor.vrs3.rg2.util.RGLogHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//----------------------------------------------------------------
/**
 * Applies the component repeat and hide rules to the component lists of a section
 */
public class ComponentRulesProcessor extends BaseRulesProcessor {
    //-----------------------------------------------------------------------------
    // Private fields

    /**
     * for logging
     */
    private Log logManager = LogFactory.getLog(ComponentRulesProcessor.class);

    /**
     * section whose areas, header, footer and component lists are processed
     */
    private Section processedSection = null;

    /**
     * Trimmed copy of the section name, set in process and passed to isToHide for every cloned
     * component.
     */
    private String processedSectionName = null;

    /**
     * Map of report component rules DTOs
     */
    private Map<Long, ReportComponentRulesDTO> reportComponentRulesDTOMap = null;

    /**
     * entity rows and key field maps supplied by the section processing
     */
    private List<EntityRowDTO> processedSectionEntityRowDTOList = new ArrayList<EntityRowDTO>(0);

    /**
     * Starts non-null so getFetchEntityKeyFieldIdRowIdsMap can call putAll even when the
     * constructor receives null.
     */
    private Map<Long, Map<Long, EntityFieldValueDTO>> processedSectionEntityKeyFieldIdRowIdsMap = new HashMap<Long, Map<Long, EntityFieldValueDTO>>();

    /**
     * Snapshot of the list's items taken before Item is replaced; both the grouping pass and the
     * rules pass iterate this copy.
     */
    private List<Component> baseComponentList = null; // original base component list

    /**
     * Ids of components repeated on their own: "OO" components, and non-groupable components with
     * no open group before them.
     */
    private List<Long> nonRepeatGroupComponentIdList = new ArrayList<Long>(); // OO components and not grouped repeat components

    /**
     * Ids of components in repeat groups; true means the next component in baseComponentList
     * belongs to the same group, false ends the group.
     */
    private Map<Long, Boolean> repeatGroupComponentIdMap = new HashMap<Long, Boolean>(); // repeat groups of components

    /**
     * Components for one call to repeatComponents: a single component or a whole repeat group,
     * rebuilt for each component processed.
     */
    private List<Component> toBeProcessedComponentList = null;

    /**
     * Collects the output for the current component list only; process copies it into Item before
     * clear empties it.
     */
    private List<Component> processedComponentList = new ArrayList<Component>(0); // updated component list

    // repeat group number to map of old component id to generated component id
    protected Map<Integer, Map<String, String>> processedComponentRulesComponentGroupMap = new LinkedHashMap<Integer, Map<String, String>>(0);

    // number of repeat groups added so far
    private int processedComponentRulesComponentGroupSize = 0;

    //-----------------------------------------------------------------------------
    // Constructor

    public ComponentRulesProcessor(long maximumGeneratedComponentId, BaseRGInputDTO rgInputDTO,
                                   Section processedSection, List<EntityRowDTO> processedSectionEntityRowDTOList,
                                   Map<Long, Map<Long, EntityFieldValueDTO>> processedSectionEntityKeyFieldIdRowIdsMap) {
        // The base class receives the input DTO; initializeBaseInfo later reads its rules map
        // through the inherited inputDTO.
        super(rgInputDTO);
        // Seeds the inherited maximumGeneratedComponentId, which
        // getNextMaximumGeneratedComponentId uses when repeated clones get new ids.
        this.maximumGeneratedComponentId = maximumGeneratedComponentId;
        this.processedSection = processedSection;
        // A null argument keeps the empty default, so the section rows can be looped over and
        // added without null checks.
        if (processedSectionEntityRowDTOList != null) {
            this.processedSectionEntityRowDTOList = processedSectionEntityRowDTOList;
        }
        if (processedSectionEntityKeyFieldIdRowIdsMap != null) {
            this.processedSectionEntityKeyFieldIdRowIdsMap = processedSectionEntityKeyFieldIdRowIdsMap;
        }
    }

    //-----------------------------------------------------------------------------
    // Public methods

    /**
     * processes the component lists of the section areas, the section itself, its header and its footer
     */
    public void process() throws VermilionFatalException, VermilionNonFatalException {
        LoggingHelper.logDebug(logManager, tid, "Entering process()"); // debug line

        if (processedSection != null) {
            // Must run before any component list is processed, because the grouping pass looks up
            // every component in reportComponentRulesDTOMap.
            initializeBaseInfo();

            // Stays null when the section has no name; isToHide then receives null.
            processedSectionName = (processedSection.Name != null) ? processedSection.Name.trim() : null;

            // Process Section Area list to Components

            AreaList areaListObject = processedSection.AreaList;

            // A section without areas skips straight to its own component list.
            if ((areaListObject != null) && (areaListObject.Area != null)) {
                List<Area> areaList = areaListObject.Area;

                // Area lists go first, then the section list, then the header and footer lists;
                // each goes through the same rules with freshly cleared per-list state.
                for (Area area : areaList) {
                    if (area != null) {
                        processComponentList(area.ComList);
                    }
                }
            }

            // Process Section component list

            processComponentList(processedSection.ComList);

            // Process Section Header component list

            Header processedSectionHeader = processedSection.Header;

            if (processedSectionHeader != null) {
                processComponentList(processedSectionHeader.ComList);
            }

            // Process Section Footer component list

            Footer processedSectionFooter = processedSection.Footer;

            if (processedSectionFooter != null) {
                processComponentList(processedSectionFooter.ComList);
            }
        }

        LoggingHelper.logDebug(logManager, tid, "Exiting process()"); // debug line
    }

    //-----------------------------------------------------------------------------
    // Private methods

    /**
     * applies the component rules to a component list and replaces its items with the processed components
     *
     * @param componentListObject
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    private void processComponentList(ComponentList componentListObject) throws VermilionFatalException, VermilionNonFatalException {
        LoggingHelper.logDebug(logManager, tid, "Entering processComponentList()"); // debug line

        // Null or empty lists are left untouched, so clear is not reached and earlier state is not
        // reset.
        if (componentListObject != null) {
            List<Component> componentItemList = componentListObject.Item;

            if ((componentItemList != null) && (componentItemList.size() > 0)) {
                // Copied because Item is reassigned below while both passes still iterate these
                // components.
                baseComponentList = new ArrayList<Component>(componentItemList);

                // Grouping must come first: processComponentRules only reads the two collections
                // this pass fills.
                processComponentDetailsRepeatRuleAndGroupingInfo();


                processComponentRules(); // use baseComponentList to check and add to processedComponentList


                // Copied before clear, since clear empties processedComponentList and Item would
                // otherwise end up empty.
                componentListObject.Item = new ArrayList<Component>(processedComponentList);

                // Resets per-list state so groups, rows and output from one list do not leak into
                // the next list.
                clear();
            }
        }

        LoggingHelper.logDebug(logManager, tid, "Exiting processComponentList()"); // debug line
    }

    /**
     * clear out fields for the next component list
     */
    private void clear() {
        LoggingHelper.logDebug(logManager, tid, "Entering clear()"); // debug line

        // processedComponentRulesComponentGroupMap and its counter are not reset here, so the
        // group numbers keep rising across all lists of the section.
        if (nonRepeatGroupComponentIdList != null) {
            nonRepeatGroupComponentIdList.clear();
        }
        if (repeatGroupComponentIdMap != null) {
            repeatGroupComponentIdMap.clear();
        }
        if (entityRowDTOListInfoList != null) {
            entityRowDTOListInfoList.clear();
        }
        if (entityKeyFieldIdRowIdsMap != null) {
            entityKeyFieldIdRowIdsMap.clear();
        }
        if (entityValueCompositeDTOList != null) {
            entityValueCompositeDTOList.clear();
        }
        if (entityComponentEntitiesDTOMap != null) {
            entityComponentEntitiesDTOMap.clear();
        }
        if (toBeProcessedComponentList != null) {
            toBeProcessedComponentList.clear();
        }
        if (processedComponentList != null) {
            processedComponentList.clear();
        }

        LoggingHelper.logDebug(logManager, tid, "Exiting clear()"); // debug line
    }

    /**
     * also loads the report component rules map
     */
    @Override
    protected void initializeBaseInfo() {
        LoggingHelper.logDebug(logManager, tid, "Entering initializeBaseInfo()"); // debug line

        super.initializeBaseInfo();

        // A missing component in this map means the component has no rule; it is later copied
        // unchanged.
        this.reportComponentRulesDTOMap = inputDTO.getReportComponentRulesDTOMap();

        LoggingHelper.logDebug(logManager, tid, "Exiting initializeBaseInfo()"); // debug line
    }

    /**
     * Sorts the components into non-repeat components and repeat groups;
     * a repeat group entry is true when the next component belongs to the same group.
     */
    private void processComponentDetailsRepeatRuleAndGroupingInfo() {
        LoggingHelper.logDebug(logManager, tid, "Entering processComponentDetailsRepeatRuleAndGroupingInfo()"); // debug line

        if (baseComponentList != null) {
            // -1 means no open group. Any component that cannot start or continue a group resets
            // it.
            long componentId = (long) -1;
            long lastRepeatGroupComponentId = (long) -1;

            String componentRepeatRuleTypeCd = null;

            ReportComponentRulesDTO reportComponentRulesDTO = null;
            ReportComponentRulesDTO lastReportComponentRulesDTO = null;

            ComponentDetails componentDetails = null;

            for (Component component : baseComponentList) {
                if ((component != null) && (component.ComDt != null)) {
                    componentDetails = component.ComDt;
                    componentId = getComponentId(componentDetails);

                    // Components are looked up by original id when OrigId is set, so a component
                    // cloned earlier still finds its own rule.
                    reportComponentRulesDTO = reportComponentRulesDTOMap.get(componentId);

                    if (reportComponentRulesDTO != null) {
                        componentRepeatRuleTypeCd = reportComponentRulesDTO.getRepeatRuleTypeCd();

                        if ((componentRepeatRuleTypeCd != null) && !componentRepeatRuleTypeCd.trim().equals("")) {
                            // "OO" components are always repeated alone and close any open group.
                            if ("OO".equals(componentRepeatRuleTypeCd)) {
                                nonRepeatGroupComponentIdList.add(componentId);

                                lastRepeatGroupComponentId = (long) -1;
                            }
                            // not groupable and no open group to join
                            else if (!reportComponentRulesDTO.getRepeatGroupFg() && (lastRepeatGroupComponentId == -1)) {
                                // A non-groupable component with no open group is also repeated
                                // alone.
                                nonRepeatGroupComponentIdList.add(componentId);

                                lastRepeatGroupComponentId = (long) -1;
                            }
                            else {
                                // Reached by groupable components, and by non-groupable ones that
                                // follow an open group. Each enters the map as the provisional
                                // group end (false).
                                repeatGroupComponentIdMap.put(componentId, false);

                                // link the previous groupable component to this one when the repeat rules match
                                lastReportComponentRulesDTO = reportComponentRulesDTOMap.get(lastRepeatGroupComponentId);

                                if ((lastReportComponentRulesDTO != null) &&
                                    reportComponentRulesDTO.sameRepeatRuleAs(lastReportComponentRulesDTO)) {
                                    // If the rules differ, the earlier component stays false and
                                    // ends its group; this component starts a new one.
                                    repeatGroupComponentIdMap.put(lastRepeatGroupComponentId, true);
                                }

                                // only groupable components can be linked to the next one
                                if (reportComponentRulesDTO.getRepeatGroupFg()) {
                                    // A non-groupable component can still join the group before
                                    // it, but it always ends the chain; nothing links to it.
                                    lastRepeatGroupComponentId = componentId;
                                }
                                else {
                                    lastRepeatGroupComponentId = (long) -1;
                                }
                            }
                        }
                        else {
                            // A blank rule type leaves the component in neither collection, so the
                            // rules pass copies it as is.
                            lastRepeatGroupComponentId = (long) -1;
                        }
                    }
                    else {
                        lastRepeatGroupComponentId = (long) -1;
                    }
                }
                else {
                    // treat non-components like non-groupers
                    lastRepeatGroupComponentId = (long) -1;
                }
            }
        }

        LoggingHelper.logDebug(logManager, tid, "Exiting processComponentDetailsRepeatRuleAndGroupingInfo()"); // debug line
    }

    /**
     * repeats each non-repeat component or repeat group, and copies all other components
     *
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    private void processComponentRules() throws VermilionNonFatalException, VermilionFatalException {
        LoggingHelper.logDebug(logManager, tid, "Entering processComponentRules()"); // debug line

        long componentId = (long) -1;

        boolean isGroupedWithNextComponent = false;

        Component component = null;
        ComponentDetails componentDetails = null;

        // An explicit iterator is used so a group can consume the components that follow it from
        // the same iteration.
        Iterator<Component> componentListIterator = baseComponentList.iterator();

        while (componentListIterator.hasNext()) {
            component = componentListIterator.next();

            if ((component != null) && (component.ComDt != null)) {
                componentDetails = component.ComDt;

                componentId = getComponentId(componentDetails);

                toBeProcessedComponentList = new ArrayList<Component>();

                // A component already taken into a group by an earlier step is not seen again
                // here, because the inner loop advanced the iterator past it.
                if (nonRepeatGroupComponentIdList.contains(componentId)) {
                    toBeProcessedComponentList.add(component);
                }
                // collect the following components of the same repeat group
                else if (repeatGroupComponentIdMap.containsKey(componentId)) {
                    toBeProcessedComponentList.add(component);

                    // Follows the true links: each next component is added until one stored as
                    // false ends the group or the list runs out.
                    isGroupedWithNextComponent = repeatGroupComponentIdMap.get(componentId);

                    while (isGroupedWithNextComponent && componentListIterator.hasNext()) {
                        component = componentListIterator.next();
                        toBeProcessedComponentList.add(component);

                        componentDetails = component.ComDt;

                        componentId = getComponentId(componentDetails);

                        // The grouping pass only marks a component true when the next component
                        // was also put into repeatGroupComponentIdMap, so the chain stays inside
                        // the map.
                        isGroupedWithNextComponent = repeatGroupComponentIdMap.get(componentId);
                    }
                }

                // Empty only when the component is in neither collection, i.e. it has no rule or a
                // blank rule type.
                if (toBeProcessedComponentList.size() > 0) {
                    // send a list of components to be repeated
                    repeatComponents();
                }
                else {
                    // no rule, keep a copy of the component
                    processedComponentList.add(component.deepClone());
                }
            }
        }

        LoggingHelper.logDebug(logManager, tid, "Exiting processComponentRules()"); // debug line
    }

    /**
     * Repeats the components to be processed for each entity row list of their repeat rule
     *
     * @throws VermilionNonFatalException
     * @throws VermilionFatalException
     */
    private void repeatComponents() throws VermilionNonFatalException, VermilionFatalException {
        LoggingHelper.logDebug(logManager, tid, "Entering repeatComponents()"); // debug line

        if (toBeProcessedComponentList.size() > 0) {
            // The whole group follows the repeat rule of its first component; the grouping pass
            // only links components whose repeat rules match.
            long componentId = getComponentId(toBeProcessedComponentList.get(0).ComDt); // rule of the first component

            ReportComponentRulesDTO reportComponentRulesDTO = reportComponentRulesDTOMap.get(componentId);

            if (reportComponentRulesDTO != null) {
                // repeat rule attributes
                String repeatRuleTypeCode = reportComponentRulesDTO.getRepeatRuleTypeCd();

                Long repeatEntityId = reportComponentRulesDTO.getRepeatEntityId();
                Long repeatEntityFieldId = reportComponentRulesDTO.getRepeatEntityFieldId();
                Long repeatSortFieldId = reportComponentRulesDTO.getRepeatSortFieldId();

                boolean isRuleOnceOnly = false;

                /**
                 * "OE" - rule where entire parent entity is repeated
                 */
                if ("OE".equals(repeatRuleTypeCode)) {
                    // Each of the branches below leaves the row lists in the inherited
                    // entityRowDTOListInfoList; the loop further down runs once per list.
                    processRepeatingEntireEntityList(repeatEntityId, repeatSortFieldId);
                }
                /**
                 * "OR" - repeat on reference entity
                 */
                else if ("OR".equals(repeatRuleTypeCode)) {
                    // The row id comes from the section rows when one matches; see the override of
                    // getEntityRowIdFromEntities.
                    Long entityRowId = getEntityRowIdFromEntities(repeatEntityId);

                    // A null, zero or negative row id counts as missing entities.
                    if ((entityRowId != null) && (entityRowId > 0)) {
                        processRepeatingRefEntityList(repeatEntityId, entityRowId,
                                repeatEntityFieldId, repeatSortFieldId);
                    }
                    // insufficient entities
                    else {
                        // The report log message needs a report instance id, which only RGInputDTO
                        // carries, so other inputs get no warning.
                        if (inputDTO instanceof RGInputDTO) {
                            Long reportInstanceId = ((RGInputDTO) inputDTO).getReportInstanceId();

                            String errorLog = "Insufficient entities provided for component repeat rule, report instance id = " + reportInstanceId;

                            LoggingHelper.logWarning(logManager, tid, errorLog);

                            RGLogHelper.createReportLogMessage(tid, reportInstanceId, errorLog);
                        }
                        // Even with missing entities, the components are still handed to
                        // processEntityRowDTOList, so they can still be emitted.
                        processEntityRowDTOList(repeatEntityId, null);
                    }
                }
                /**
                 * "CU" - custom repeat class
                 */
                else if ("CU".equals(repeatRuleTypeCode)) {
                    // The custom class named in the rule builds the row lists.
                    processRepeatingCustomEntityList(null, reportComponentRulesDTO.getRepeatCustomClass());
                }
                /**
                 * "OO" - once only
                 */
                else if ("OO".equals(repeatRuleTypeCode)) {
                    isRuleOnceOnly = true;

                    // For "OO" the per-repetition setup is skipped and ids are kept, so the
                    // components keep their identity.
                    processEntityRowDTOList(null, null);
                }

                // hide matters
                boolean isHideRule = false;
                String hideWhenEmpty = null;
                boolean isToHideComponent = false;
                String oldComponentId = null;
                String originalComponentId = null;
                ReportComponentRulesDTO currentReportComponentRulesDTO = null;
                String componentName = null;
                int positionNumberNb = 0;

                // other objects
                List<Ent> entList = null;

                ComponentDetails componentDetails = null;

                Map<String, String> processedComponentRulesComponentMap = null;

                // each repetition shifts positive side-by-side groups by 1000 so repeated groups stay apart
                int sbysGroupOffsetter = 0;

                for (List<EntityRowDTO> entityRowDTOList : entityRowDTOListInfoList) {
                    // Example: SbyS 3 becomes 1003 in the first repetition and 2003 in the second.
                    // SbyS 0 or below, and all "OO" components, stay unchanged.
                    sbysGroupOffsetter += 1000;

                    if (!isRuleOnceOnly) {
                        // One map of old id to new id per repetition, stored under the next group
                        // number after the inner loop.
                        processedComponentRulesComponentMap = new LinkedHashMap<String, String>(0);

                        entList = getRptEntElementList(entityRowDTOList);
                        // The substitution rows and key field map combine this repetition's rows
                        // with the section's rows, the section's key field entries winning.
                        initializeCommonEntityInfo(getSubstitutionEntityRowDTOList(entityRowDTOList),
                                getFetchEntityKeyFieldIdRowIdsMap());
                    }

                    for (Component component : toBeProcessedComponentList) {
                        int sbysGroup = component.ComDt.SbyS;
                        int newSbysGroup = ((sbysGroup > 0) && !isRuleOnceOnly) ? sbysGroup + sbysGroupOffsetter : sbysGroup;

                        // Each repetition works on a fresh clone, so the base components stay
                        // unmodified for later repetitions.
                        component = component.deepClone();

                        componentDetails = component.ComDt;
                        componentDetails.SbyS = newSbysGroup;

                        oldComponentId = componentDetails.Id;

                        originalComponentId = oldComponentId;

                        // The original id survives repeated cloning, so hide checks and rule
                        // lookups always refer to the first component.
                        if ((componentDetails.OrigId != null) && !componentDetails.OrigId.trim().equals("")) {
                            originalComponentId = componentDetails.OrigId;
                        }

                        currentReportComponentRulesDTO = reportComponentRulesDTOMap.get(getComponentId(componentDetails));

                        isHideRule = currentReportComponentRulesDTO.getHideRuleFg();
                        hideWhenEmpty = currentReportComponentRulesDTO.getHideWhenEmpty();

                        componentName = (componentDetails.Name != null) ? componentDetails.Name.trim() : null;

                        // A hidden clone gets no new id, no map entry and no output slot, and the
                        // generated-id counter is not advanced for it.
                        isToHideComponent = isToHide(isHideRule, hideWhenEmpty, originalComponentId, entityRowDTOList,
                                processedSectionName, positionNumberNb, componentName);

                        if (isToHideComponent) {
                            continue;
                        }

                        // once only components keep their ids
                        if (!isRuleOnceOnly) {
                            // Every visible repeated clone gets a newly generated id, so
                            // repetitions of the same component never share an id.
                            componentDetails.Id = getNextMaximumGeneratedComponentId();

                            // OrigId is only set on the first cloning, so clones of clones still
                            // point to the very first component.
                            if ((componentDetails.OrigId == null) || componentDetails.OrigId.trim().equals("")) {
                                componentDetails.OrigId = oldComponentId;
                            }

                            // Keyed by the id the component had before this repetition, which may
                            // already be a generated id.
                            processedComponentRulesComponentMap.put(oldComponentId, componentDetails.Id);

                            addRptEntElementList(true, componentDetails, entList);

                            // Runs after the new id is set, so the final entity info is stored
                            // under the generated id and linked to the old one.
                            initializeComponentFinalEntityInfo(componentDetails.Id, oldComponentId);
                        }

                        processedComponentList.add(component);
                    }

                    // making component maps from repeats
                    if (!isRuleOnceOnly) {
                        // Pre-increment makes the group numbers start at 1; the LinkedHashMap
                        // keeps them in repetition order.
                        processedComponentRulesComponentGroupMap.put(++processedComponentRulesComponentGroupSize,
                                processedComponentRulesComponentMap);
                    }
                }

                // Emptied so the next single component or group starts with no leftover row lists.
                entityRowDTOListInfoList.clear();
            }
        }

        LoggingHelper.logDebug(logManager, tid, "Exiting repeatComponents()"); // debug line
    }

    //-----------------------------------------------------------------------------
    // Protected methods overriding in base superclass

    /**
     * a matching row from processedSectionEntityRowDTOList takes precedence over the base result
     *
     * @param entityId
     * @return
     */
    @Override
    protected Long getEntityRowIdFromEntities(Long entityId) {
        // The base result is kept unless a section row for the same entity exists.
        Long entityRowId = super.getEntityRowIdFromEntities(entityId);

        if (processedSectionEntityRowDTOList != null) {
            Long processedSectionEntityId = null;

            for (EntityRowDTO processedSectionEntityRowDTO : processedSectionEntityRowDTOList) {
                if (processedSectionEntityRowDTO != null) {
                    processedSectionEntityId = processedSectionEntityRowDTO.getEntityId();

                    // There is no break, so the last matching section row wins. Example: section
                    // rows for entity 5 with row ids 11 then 12 give 12.
                    if ((processedSectionEntityId != null) && processedSectionEntityId.equals(entityId)) {
                        entityRowId = processedSectionEntityRowDTO.getEntityRowId();
                    }
                }
            }
        }

        return entityRowId;
    }

    /**
     * adds the section entity rows to the given entity rows
     *
     * @param entityRowDTOList provided substitution stream entities
     * @return combined list
     */
    @Override
    protected List<EntityRowDTO> getSubstitutionEntityRowDTOList(List<EntityRowDTO> entityRowDTOList) {
        LoggingHelper.logDebug(logManager, tid, "Entering getSubstitutionEntityRowDTOList()"); // debug line

        // A new list, so the caller's list is not changed. The given rows come first, then all
        // section rows, with duplicates kept.
        List<EntityRowDTO> substitutionEntityRowDTOList = new ArrayList<EntityRowDTO>(entityRowDTOList);

        substitutionEntityRowDTOList.addAll(processedSectionEntityRowDTOList);

        LoggingHelper.logDebug(logManager, tid, "Exiting getSubstitutionEntityRowDTOList()"); // debug line

        return substitutionEntityRowDTOList;
    }

    protected Map<Long, Map<Long, EntityFieldValueDTO>> getFetchEntityKeyFieldIdRowIdsMap() {
        LoggingHelper.logDebug(logManager, tid, "Entering getFetchEntityKeyFieldIdRowIdsMap()"); // debug line

        // The outer map is a copy, so the inherited map is not changed, but the inner maps are
        // shared with it.
        Map<Long, Map<Long, EntityFieldValueDTO>> fetchEntityKeyFieldIdRowIdsMap =
                new HashMap<Long, Map<Long, EntityFieldValueDTO>>(entityKeyFieldIdRowIdsMap);

        // section entries override the own entries
        fetchEntityKeyFieldIdRowIdsMap.putAll(processedSectionEntityKeyFieldIdRowIdsMap);

        LoggingHelper.logDebug(logManager, tid, "Exiting getFetchEntityKeyFieldIdRowIdsMap()"); // debug line

        return fetchEntityKeyFieldIdRowIdsMap;
    }

    /**
     * the original component id if set, else the component id, as a long
     *
     * @param componentDetails
     * @return
     */
    private static long getComponentId(ComponentDetails componentDetails) {
        // A blank or whitespace-only OrigId falls back to Id; the same rule is used when cloning
        // in repeatComponents.
        String componentId = componentDetails.Id;

        if ((componentDetails.OrigId != null) && !componentDetails.OrigId.trim().equals("")) {
            componentId = componentDetails.OrigId;
        }

        // -1L is passed as the default to the conversion.
        return VRMUtility.convertToLong(componentId, -1L);
    }

}

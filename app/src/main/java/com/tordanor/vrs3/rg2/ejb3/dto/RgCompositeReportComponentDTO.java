/*
 * Holds the working set for one tid while composite report components are edited: component
 * definitions, their styles, base widgets, the real definitions behind each component, links from
 * underlying to base widget ids, reference widgets and their names, and the user's measurement
 * unit. Callers fill it through the add methods and read it back through the getters, and each
 * kind of entry has its own HashMap keyed by a Long id. Lookups with a null id return null.
 * Component, style and real-component adds keep the first entry for an id, while widget and
 * reference adds replace it. Serializing an instance also serializes every value held in its maps.
 */
package com.tordanor.vrs3.rg2.ejb3.dto;

import com.tordanor.vrs3.reportdefinition.ejb3.dto.ComponentDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.StyleDefinitionDTO;
import com.tordanor.vrs3.reportdefinition.ejb3.dto.WidgetDTO;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class RgCompositeReportComponentDTO implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * Set only by the public constructor and never changed afterwards; the private constructor
     * leaves it at 0.
     */
    private int tid;

    /**
     * Private, so code outside the class must supply a tid; the maps are still created by their
     * field initialisers.
     */
    private RgCompositeReportComponentDTO()
    {

    }

    public RgCompositeReportComponentDTO(int tid)
    {
        this.tid = tid;
    }

    // These are the component definitions that are being worked on
    private Map<Long, ComponentDefinitionDTO> reportComponentDTOs = new HashMap<Long, ComponentDefinitionDTO>();

    // These are the style definitions used by all of the components being worked on
    private Map<Long, StyleDefinitionDTO> styleDTOs = new HashMap<Long, StyleDefinitionDTO>();

    // These are the "base" widgets used by the components being worked on
    private Map<Long, WidgetDTO> widgetDTOs = new HashMap<Long, WidgetDTO>();

    // These are the "real" component definitions behind the components being worked on
    private Map<Long, ComponentDefinitionDTO> realComponentDTOs = new HashMap<Long, ComponentDefinitionDTO>();

    // Maps underlying widget ids to their base widget ids
    private Map<Long, Long> baseWidgetReferences = new HashMap<Long, Long>();

    // These are the "base" widgets from the reference of the report component refernce part of the system used by all of the components being worked on
    private Map<Long, WidgetDTO> reportComponentWidgetReferenceWidgetDTOs = new HashMap<Long, WidgetDTO>();

    // These are names of the "base" widgets from the reference of the report component refernce part of the system used by all of the components being worked on
    private Map<Long, String> reportComponentWidgetReferenceWidgetName = new HashMap<Long, String>();

    // This is the measurement unit that is the selected unit of the user
    private String userMeasurementUnit;

    /**
     * Returns the live map itself, so a caller's put or remove changes this object directly and
     * skips the first-entry-wins check in addReportComponent.
     */
    public Map<Long, ComponentDefinitionDTO> getAllReportComponents()
    {
        return reportComponentDTOs;
    }

    public ComponentDefinitionDTO getReportComponent(Long reportCompDefinitionId)
    {
        if (reportCompDefinitionId == null)
        {
            return null;
        }
        else
        {
            return reportComponentDTOs.get(reportCompDefinitionId);
        }
    }

    /**
     * Keyed by the DTO's own component definition id. A null DTO is ignored, and a DTO whose id is
     * already present is dropped, so the first one added stays: adding A with id 7 and then B with
     * id 7 leaves getReportComponent(7L) returning A.
     */
    public void addReportComponent(ComponentDefinitionDTO reportCompDefinitionDTO)
    {
        if ( (reportCompDefinitionDTO != null) && 
            (!reportComponentDTOs.containsKey(reportCompDefinitionDTO.getComponentDefinitionId())) )
        {
            this.reportComponentDTOs.put(reportCompDefinitionDTO.getComponentDefinitionId(), reportCompDefinitionDTO);
        }
    }

    public StyleDefinitionDTO getStyleDefinition(Long styleDefinitionId)
    {
        if (styleDefinitionId == null)
        {
            return null;
        }
        else
        {
            return this.styleDTOs.get(styleDefinitionId);
        }
    }

    /**
     * Follows the same first-entry-wins rule as addReportComponent, keyed by
     * getStyleDefinitionId(); a null DTO is ignored.
     */
    public void addStyleDefinition(StyleDefinitionDTO styleDefinitionDTO)
    {
        if ((styleDefinitionDTO != null) &&
            !this.styleDTOs.containsKey(styleDefinitionDTO.getStyleDefinitionId()))
        {
            this.styleDTOs.put(styleDefinitionDTO.getStyleDefinitionId(), styleDefinitionDTO);
        }
    }

    public WidgetDTO getWidget(Long widgetId)
    {
        if (widgetId == null)
        {
            return null;
        }
        else
        {
            return this.widgetDTOs.get(widgetId);
        }
    }

    /**
     * Unlike the component and style adds, this overwrites, so a second widget with the same id
     * replaces the first.
     */
    public void addWidget(WidgetDTO widgetDTO)
    {
        if (widgetDTO != null)
        {
            this.widgetDTOs.put(widgetDTO.getWidgetId(), widgetDTO);
        }
    }

    public ComponentDefinitionDTO getRealComponent(Long reportCompDefinitionId)
    {
        if (reportCompDefinitionId == null)
        {
            return null;
        }
        else
        {
            return realComponentDTOs.get(reportCompDefinitionId);
        }
    }

    /**
     * Keyed by the report component's id, not the real definition's own id. Only the id is
     * null-checked, so a null definition can be stored. It still takes the key, so later calls for
     * that id are ignored, and getRealComponent then returns null just as it would for an absent
     * id.
     */
    public void addRealComponent(Long reportCompDefinitionId, ComponentDefinitionDTO realCompDefinitionDTO)
    {
        if ( (reportCompDefinitionId != null) && 
            (!this.realComponentDTOs.containsKey(reportCompDefinitionId)) )
        {
            this.realComponentDTOs.put(reportCompDefinitionId, realCompDefinitionDTO);
        }
    }

    /**
     * Both ids must be non-null; a later call for the same underlying id replaces the earlier base
     * id.
     */
    public void addBaseWidgetReference(Long underlyingWidgetId, Long baseWidgetId)
    {
        if ( (underlyingWidgetId != null) && 
            (baseWidgetId != null) )
        {
            this.baseWidgetReferences.put(underlyingWidgetId, baseWidgetId);
        }
    }

    public Long getBaseWidgetReference(Long underlyingWidget)
    {
        if (underlyingWidget == null)
        {
            return null;
        }
        else
        {
            return this.baseWidgetReferences.get(underlyingWidget);
        }
    }

    public int getTid()
    {
        return this.tid;
    }

    /**
     * There is no null guard here, but the add method never stores a null key, so a null id finds
     * nothing and returns null.
     */
    public WidgetDTO getReportComponentWidgetReferenceWidgetDTO(Long reportComponentWidgetId)
    {
        return this.reportComponentWidgetReferenceWidgetDTOs.get(reportComponentWidgetId);
    }

    public void addReportComponentWidgetReferenceWidgetDTO(Long reportComponentWidgetId,
                                                           WidgetDTO reportComponentWidgetReferenceWidgetDTO)
    {
        if ( (reportComponentWidgetId != null) &&
             (reportComponentWidgetReferenceWidgetDTO != null) )
        {
            this.reportComponentWidgetReferenceWidgetDTOs.put(reportComponentWidgetId, reportComponentWidgetReferenceWidgetDTO);
        }
    }

    public String getReportComponentWidgetReferenceWidgetName(Long reportComponentDefinitionId)
    {
        return this.reportComponentWidgetReferenceWidgetName.get(reportComponentDefinitionId);
    }

    /**
     * Rejects null ids and names that are empty after trimming, yet stores an accepted name
     * untrimmed: "  " is skipped and " Totals " is kept with its spaces. A later valid name for
     * the same id replaces the earlier one.
     */
    public void addReportComponentWidgetReferenceWidgetName(Long reportComponentDefinitionId,
                                                            String reportComponentWidgetReferenceWidgetName)
    {
        if ( (reportComponentDefinitionId != null) &&
             (reportComponentWidgetReferenceWidgetName != null) &&
             (!reportComponentWidgetReferenceWidgetName.trim().equals("")) )
        {
            this.reportComponentWidgetReferenceWidgetName.put(reportComponentDefinitionId, reportComponentWidgetReferenceWidgetName);
        }
    }

    public String getUserMeasurementUnit()
    {
        return this.userMeasurementUnit;
    }

    public void setUserMeasurementUnit(String measurementUnit)
    {
        this.userMeasurementUnit = measurementUnit;
    }

}

/*
 * Serializable request naming a component to render a thumbnail for, with its entity values,
 * available width in points, user and two flags. getKeyString folds the component id, entity
 * values and width into one string; user, name, small and getDefault stay out of it, so requests
 * differing only in those give equal keys.
 */
package com.tordanor.vrs.rg.util;

import java.io.Serializable;
import java.util.Map;

public class ThumbnailRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private long componentId;
    private String componentName;
    private Map<Integer, Integer> entityValues;
    private double availableWidthInPts;
    private long userId;
    private boolean small;
    private boolean getDefault;

    public long getComponentId() { return componentId; }
    public void setComponentId(long componentId) { this.componentId = componentId; }

    public String getComponentName() { return componentName; }
    public void setComponentName(String componentName) { this.componentName = componentName; }

    public Map<Integer, Integer> getEntityValues() { return entityValues; }
    public void setEntityValues(Map<Integer, Integer> entityValues) { this.entityValues = entityValues; }

    public double getAvailableWidthInPts() { return availableWidthInPts; }
    public void setAvailableWidthInPts(double availableWidthInPts) { this.availableWidthInPts = availableWidthInPts; }

    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }

    public boolean isSmall() { return small; }
    public void setSmall(boolean small) { this.small = small; }

    public boolean isGetDefault() { return getDefault; }
    public void setGetDefault(boolean getDefault) { this.getDefault = getDefault; }

    /**
     * Return a key string constructed from the item's essential values.
     */
    public String getKeyString () {
        // Builds componentId|pairs|width; for example id 42, entries 3→7 and 5→9 and width 120.5
        // give "42|3~7~5~9|120.5", and width 120 prints as "120.0".
        StringBuffer buf = new StringBuffer(Long.toString(this.getComponentId()));
        buf.append("|");
        // A null or empty map leaves the middle part blank, as in "42||120.5"; otherwise pairs
        // follow the map's own iteration order, so equal maps of different kinds can yield
        // different keys.
        if (getEntityValues() != null && getEntityValues().size() > 0) {
            int count = 0;
            for(Map.Entry<Integer, Integer> entityValue : getEntityValues().entrySet()) {
                // Key and value are joined by ~ and pairs are separated by ~ too, so the middle
                // part simply alternates key, value, key, value.
                if (count > 0) {buf.append("~");}
                buf.append(entityValue.getKey());
                buf.append("~");
                buf.append(entityValue.getValue());
                count++;
            }
        }
        buf.append("|");
        buf.append(this.getAvailableWidthInPts());
        return buf.toString();
    }
}

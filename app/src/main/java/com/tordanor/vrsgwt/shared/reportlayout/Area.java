/*
 * Models a rectangular region of a report layout: position, size, indents, justification, flags,
 * style objects and an ordered list of components. Most setters pass the old and new value to the
 * inherited listener before storing, and adding components marks the report modified. Edits made
 * through this class are therefore recorded, while edits made directly on the list returned by
 * getComponents are not. Identity rests on id alone. clone builds a deep copy of the style objects
 * and component list, so the copy can be changed without touching the original.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import com.tordanor.vrsgwt.shared.reportlayout.util.AreaPropertiesConstants;

import java.io.Serializable;
import java.util.ArrayList;

public class Area extends AbstractReportLayoutObject implements Serializable, AreaPropertiesConstants {

    private static final long serialVersionUID = 1L;

    private int id;

    private int uId;

    private double leftIndent;

    private double rightIndent;

    private double topIndent;

    private double bottomIndent;

    private String horizJustification;

    private double posX;

    private double posY;

    private double height;

    private double width;

    private int zOrder;

    private int nextId;

    private boolean isFootnoteArea;

    private int flowArea;

    private boolean isFooter;

    private boolean isHeader;

    private BorderLineStyle borderLineStyle;

    private ColourSelector colourSelector;

    /**
     * Order matters here: addComponent with a position inserts by index, and getComponentIds
     * returns ids in this order.
     */
    private ArrayList<Component> components = new ArrayList<Component>();

    private ArrayList<PropertyData> horizontalAlignmentList = new ArrayList<PropertyData>();

    /**
     * Leaves colourSelector and borderLineStyle null and keeps the default listener from the base
     * class. clone uses this constructor and then overwrites the fields directly.
     */
    public Area() {

    }

    /**
     * @param reportPropertyChangeListener
     * @param fromMeasurementUnit
     * @param toMeasurementUnit
     */
    public Area(ReportPropertyChangeListener reportPropertyChangeListener, String fromMeasurementUnit,
        String toMeasurementUnit) {
        super(reportPropertyChangeListener, fromMeasurementUnit, toMeasurementUnit);
        // Only this constructor creates a ColourSelector; the other two leave it null, so callers
        // must check before using it.
        this.colourSelector = new ColourSelector();
    }

    public Area(boolean isHeader, boolean isFooter, ReportPropertyChangeListener reportPropertyChangeListener,
        String fromMeasurementUnit, String toMeasurementUnit) {
        super(reportPropertyChangeListener, fromMeasurementUnit, toMeasurementUnit);
        this.isHeader = isHeader;
        this.isFooter = isFooter;
    }

    /**
     * Scans the list from the start and returns the first component with a matching id. Returns
     * null when none matches or the list is empty; with duplicate ids the earlier one wins.
     */
    public Component getComponentById(int componentId) {
        for (Component component : components) {
            if (component.getId() == componentId) {
                return component;
            }
        }
        return null;
    }

    /**
     * This method is used to add a component to this section
     * 
     * @param component the component to be added to this section
     */
    public void addComponent(Component component) {
        // Raises the report-modified flag on the listener, then appends the component to the end
        // of the list.
        reportPropertyChangeListener.setReportModified(true);
        components.add(component);
    }
    
    /**
     * This method is used to add a component to this section at a specified position
     * 
     * @param component the component to be added to this section
     * @param position the position at which the component will be added
     */
    public void addComponent(Component component, int position) {
        // Valid positions run from 0 to the current size; a position equal to the size appends.
        // Existing components from that position onward shift one place right.
        reportPropertyChangeListener.setReportModified(true);
        components.add(position,component);
    }      
 
    /**
     * @return the id
     */
    public int getId() {
        return id;
    }

    /**
     * @param id the id to set
     */
    public void setId(int id) {
        // Notifies with the old value first, then stores, so the listener sees both values; the
        // other notifying setters follow the same pattern.
        reportPropertyChangeListener.propertyChange(this.id, id);
        this.id = id;
    }

    /**
     * @return the uId
     */
    public int getuId() {
        return uId;
    }

    /**
     * @param uId the uId to set
     */
    public void setuId(int uId) {
        reportPropertyChangeListener.propertyChange(this.uId, uId);
        this.uId = uId;
    }

    /**
     * @return the leftIndent
     */
    public double getLeftIndent() {
        return leftIndent;
    }

    /**
     * @param leftIndent the leftIndent to set
     */
    public void setLeftIndent(double leftIndent) {
        reportPropertyChangeListener.propertyChange(this.leftIndent, leftIndent);
        this.leftIndent = leftIndent;
    }

    /**
     * @return the rightIndent
     */
    public double getRightIndent() {
        return rightIndent;
    }

    /**
     * @param rightIndent the rightIndent to set
     */
    public void setRightIndent(double rightIndent) {
        reportPropertyChangeListener.propertyChange(this.rightIndent, rightIndent);
        this.rightIndent = rightIndent;
    }

    /**
     * @return the topIndent
     */
    public double getTopIndent() {
        return topIndent;
    }

    /**
     * @param topIndent the topIndent to set
     */
    public void setTopIndent(double topIndent) {
        reportPropertyChangeListener.propertyChange(this.topIndent, topIndent);
        this.topIndent = topIndent;
    }

    /**
     * @return the bottomIndent
     */
    public double getBottomIndent() {
        return bottomIndent;
    }

    /**
     * @param bottomIndent the bottomIndent to set
     */
    public void setBottomIndent(double bottomIndent) {
        reportPropertyChangeListener.propertyChange(this.bottomIndent, bottomIndent);
        this.bottomIndent = bottomIndent;
    }

    /**
     * @return the horizJustification
     */
    public String getHorizJustification() {
        return horizJustification;
    }

    /**
     * @param horizJustification the horizJustification to set
     */
    public void setHorizJustification(String horizJustification) {
        reportPropertyChangeListener.propertyChange(this.horizJustification, horizJustification);
        this.horizJustification = horizJustification;
    }

    /**
     * @return the posX
     */
    public double getPosX() {
        return posX;
    }

    /**
     * @param posX the posX to set
     */
    public void setPosX(double posX) {
        reportPropertyChangeListener.propertyChange(this.posX, posX);
        this.posX = posX;
    }

    /**
     * @return the posY
     */
    public double getPosY() {
        return posY;
    }

    /**
     * @param posY the posY to set
     */
    public void setPosY(double posY) {
        reportPropertyChangeListener.propertyChange(this.posY, posY);
        this.posY = posY;
    }

    /**
     * @return the height
     */
    public double getHeight() {
        return height;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(double height) {
        reportPropertyChangeListener.propertyChange(this.height, height);
        this.height = height;
    }

    /**
     * @return the width
     */
    public double getWidth() {
        return width;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(double width) {
        reportPropertyChangeListener.propertyChange(this.width, width);
        this.width = width;
    }

    /**
     * @return the zOrder
     */
    public int getZOrder() {
        return zOrder;
    }

    /**
     * @param zOrder the zOrder to set
     */
    public void setZOrder(int zOrder) {
        reportPropertyChangeListener.propertyChange(this.zOrder, zOrder);
        this.zOrder = zOrder;
    }

    /**
     * @return the nextId
     */
    public int getNextId() {
        return nextId;
    }

    /**
     * @param nextId the nextId to set
     */
    public void setNextId(int nextId) {
        reportPropertyChangeListener.propertyChange(this.nextId, nextId);
        this.nextId = nextId;
    }

    /**
     * @return the isFootnoteArea
     */
    public boolean isFootnoteArea() {
        return isFootnoteArea;
    }

    /**
     * @param isFootnoteArea the isFootnoteArea to set
     */
    public void setFootnoteArea(boolean isFootnoteArea) {
        reportPropertyChangeListener.propertyChange(this.isFootnoteArea, isFootnoteArea);
        this.isFootnoteArea = isFootnoteArea;
    }

    /**
     * @return the flowArea
     */
    public int getFlowArea() {
        return flowArea;
    }

    /**
     * @param flowArea the flowArea to set
     */
    public void setFlowArea(int flowArea) {
        reportPropertyChangeListener.propertyChange(this.flowArea, flowArea);
        this.flowArea = flowArea;
    }

    /**
     * @return the components
     */
    public ArrayList<Component> getComponents() {
        // Returns the live list, not a copy, so adding or removing through it skips the modified
        // flag that addComponent raises.
        return components;
    }

    /**
     * @param components the components to set
     */
    public void setComponents(ArrayList<Component> components) {
        reportPropertyChangeListener.propertyChange(this.components, components);
        // Stores the given list by reference, so later changes to the caller's list show up in
        // this area.
        this.components = components;
    }

    /**
     * @return the horizontalAlignmentList
     */
    public ArrayList<PropertyData> getHorizontalAlignmentList() {
        return horizontalAlignmentList;
    }

    /**
     * @param horizontalAlignmentList the horizontalAlignmentList to set
     */
    public void setHorizontalAlignmentList(ArrayList<PropertyData> horizontalAlignmentList) {
        // Stores without notifying the listener.
        this.horizontalAlignmentList = horizontalAlignmentList;
    }

    /**
     * @return the borderLineStyle
     */
    public BorderLineStyle getBorderLineStyle() {
        return borderLineStyle;
    }

    /**
     * @param borderLineStyle the borderLineStyle to set
     */
    public void setBorderLineStyle(BorderLineStyle borderLineStyle) {
        reportPropertyChangeListener.propertyChange(this.borderLineStyle, borderLineStyle);
        this.borderLineStyle = borderLineStyle;
    }

    /**
     * @return the colourSelector
     */
    public ColourSelector getColourSelector() {
        return colourSelector;
    }

    /**
     * @param colourSelector the colourSelector to set
     */
    public void setColourSelector(ColourSelector colourSelector) {
        reportPropertyChangeListener.propertyChange(this.colourSelector, colourSelector);
        this.colourSelector = colourSelector;
    }

    /**
     * @return the isFooter
     */
    public boolean isFooter() {
        return isFooter;
    }

    /**
     * @param isFooter the isFooter to set
     */
    public void setFooter(boolean isFooter) {
        // Stores without notifying the listener, like setHeader below.
        this.isFooter = isFooter;
    }

    /**
     * @return the isHeader
     */
    public boolean isHeader() {
        return isHeader;
    }

    /**
     * @param isHeader the isHeader to set
     */
    public void setHeader(boolean isHeader) {
        this.isHeader = isHeader;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // The hash uses only id, matching equals: an area with id 7 hashes to 31 * 1 + 7 = 38
        // whatever its other fields. Both methods are final, so subclasses cannot change this
        // rule.
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires an exact class match, so an instance of a subclass never equals an Area, even
        // with the same id.
        if (getClass() != obj.getClass()) return false;
        final Area other = (Area) obj;
        // Two areas with the same id are equal even when position, size or components differ. This
        // affects lookups in lists and hash-based collections.
        if (id != other.id) return false;
        return true;
    }

    @Override
    public Area clone() {
        // The empty constructor sends no listener notifications. Its default listener is replaced
        // by super.clone on the next line.
        Area clonedArea = new Area();

        // Copies the units and the listener reference, so the clone reports changes to the same
        // listener as the original.
        super.clone(clonedArea);

        if (borderLineStyle != null) {
            // Each style object is copied through its own clone method when present; a null stays
            // null in the copy.
            clonedArea.borderLineStyle = borderLineStyle.cloneBorderLineStyle();
        }

        clonedArea.bottomIndent = this.bottomIndent;

        if (colourSelector != null) {
            clonedArea.colourSelector = this.colourSelector.cloneColourSelector();
        }

        if (components != null) {
            // Deep-copies each component, so editing a cloned component leaves this area's
            // components unchanged.
            clonedArea.components = Component.cloneComponentList(this.components);
        }

        clonedArea.flowArea = this.flowArea;

        clonedArea.height = this.height;

        clonedArea.horizJustification = this.horizJustification;

        if (horizontalAlignmentList != null) {
            clonedArea.horizontalAlignmentList = new ArrayList<PropertyData>(this.horizontalAlignmentList);
        }

        // The id is copied too, so the clone equals the original and shares its hash code.
        clonedArea.id = this.id;

        clonedArea.isFooter = this.isFooter;

        clonedArea.isFootnoteArea = this.isFootnoteArea;

        clonedArea.isHeader = this.isHeader;

        clonedArea.leftIndent = this.leftIndent;

        clonedArea.nextId = this.nextId;

        clonedArea.posX = this.posX;

        clonedArea.posY = this.posY;

        clonedArea.rightIndent = this.rightIndent;

        clonedArea.topIndent = this.topIndent;

        clonedArea.uId = this.uId;

        clonedArea.width = this.width;

        clonedArea.zOrder = this.zOrder;

        return clonedArea;
    }

    /**
     * Builds a new list holding a clone of each area, in the same order. A null list or a null
     * element throws NullPointerException.
     */
    public static ArrayList<Area> cloneAreaList(ArrayList<Area> areaList) {
        ArrayList<Area> clonedAreaList = new ArrayList<Area>();

        for (Area area : areaList) {
            clonedAreaList.add(area.clone());
        }

        return clonedAreaList;
    }

    /**
     * Collects component ids in list order. An empty list gives an empty result, and a duplicate
     * id appears as many times as it occurs.
     */
    public ArrayList<Integer> getComponentIds() {
        ArrayList<Integer> componentIds = new ArrayList<Integer>();
        for (Component component : components) {
            componentIds.add(component.getId());
        }

        return componentIds;
    }

}

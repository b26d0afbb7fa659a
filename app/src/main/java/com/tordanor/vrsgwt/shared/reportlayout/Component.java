/*
 * Represents one item placed in a report area, with name, type, size, permission, lock count and
 * side-by-side layout settings. Side-by-side state is a single index with three values: 0 for
 * none, 1 for placed beside the next component and 2 for last in a side-by-side run. The boolean
 * helpers read that index; it is written either through fixed-value setters or through
 * setSideBySideIndex, which checks the range. Both constructors reset the side-by-side settings,
 * which notifies the listener. Equality and hashing use id alone, and clone copies field values
 * directly into a new instance.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import com.tordanor.vrsgwt.shared.reportlayout.util.ComponentSideBySideConstants;

import java.io.Serializable;
import java.util.ArrayList;

public class Component extends AbstractReportLayoutObject implements Serializable, ComponentSideBySideConstants {
    private static final long serialVersionUID = 1L;

    private int id;
    private String name;
    private String type;
    /**
     * Only 0, 1 and 2 are meaningful to this class; setSideBySideIndex enforces that range.
     */
    private int sideBySideIndex;
    private boolean sbsAutoWidth;
    private double sbsAutoWidthVal;
    private boolean refreshDataFromSource;
    private int width;
    private int height;
    private long previewImageId; //for component preview
    private int permission;
    private int serialNo; 
    private boolean sharedAxis;
    private boolean componentNameChanged = false;
    
    private int lockCount;

    /**
     * Uses the listener created by the base class, so the two notifications from
     * setDefaultComponentSBSValues go to that fresh instance.
     */
    public Component() {
        setDefaultComponentSBSValues();
    }

    /**
     * This constructor sets up the change listener on the object and sets side
     * by side to defaults (not side by side)
     * 
     * @param reportPropertyChangeListener a listener for changes on this object
     */
    public Component(ReportPropertyChangeListener reportPropertyChangeListener) {
        // The listener must be in place before the defaults are applied, because
        // setDefaultComponentSBSValues calls it. A null listener therefore throws
        // NullPointerException here.
        super(reportPropertyChangeListener);
        setDefaultComponentSBSValues();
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
        reportPropertyChangeListener.propertyChange(this.id, id);
        this.id = id;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        reportPropertyChangeListener.propertyChange(this.name, name);
        this.name = name;
    }

    /**
     * @return the type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type the type to set
     */
    public void setType(String type) {
        reportPropertyChangeListener.propertyChange(this.type, type);
        this.type = type;
    }

    /**
     * This method is used to check whether this component is side by side with
     * the next component
     * 
     * @return true if the side by side index is 1, false if not
     */
    public boolean isThisAndNextSideBySide() {
        return sideBySideIndex == 1;
    }

    /**
     * This method is used to set this component as side by side with the next
     * component
     */
    public void setThisAndNextSideBySide() {
        // Writes 1 without a range check, since the value is fixed.
        reportPropertyChangeListener.propertyChange(sideBySideIndex, 1);
        sideBySideIndex = 1;
    }

    /**
     * This method is used to check whether this component is the last in a
     * side by side sequence
     * 
     * @return true if the side by side index is 2, false if not
     */
    public boolean isLastInSBSSeq() {
        return sideBySideIndex == 2;
    }

    /**
     * This method is used to set this component as the last in a side by side
     * sequence
     */
    public void setLastInSBSSeq() {
        reportPropertyChangeListener.propertyChange(sideBySideIndex, 2);
        sideBySideIndex = 2;
    }

    /**
     * This method is used to set the components side by side attribute to "none"
     */
    public void setNotSideBySide() {
        reportPropertyChangeListener.propertyChange(sideBySideIndex, 0);
        sideBySideIndex = 0;
    }

    /**
     * This method is used to check whether this component is side by side with
     * any other component
     * 
     * @return true if the side by side index is not 0, false if it is
     */
    public boolean isSideBySide() {
        // True for index 1 or 2, false only for 0.
        return isThisAndNextSideBySide() || isLastInSBSSeq();
    }

    /**
     * @return the sbsAutoWidth
     */
    public boolean isSbsAutoWidth() {
        return sbsAutoWidth;
    }

    /**
     * @param sbsAutoWidth the sbsAutoWidth to set
     */
    public void setSbsAutoWidth(boolean sbsAutoWidth) {
        reportPropertyChangeListener.propertyChange(this.sbsAutoWidth, sbsAutoWidth);
        this.sbsAutoWidth = sbsAutoWidth;
    }

    /**
     * @return the sbsAutoWidthVal
     */
    public double getSbsAutoWidthVal() {
        return sbsAutoWidthVal;
    }

    /**
     * @param sbsAutoWidthVal the sbsAutoWidthVal to set
     */
    public void setSbsAutoWidthVal(double sbsAutoWidthVal) {
        reportPropertyChangeListener.propertyChange(this.sbsAutoWidthVal, sbsAutoWidthVal);
        this.sbsAutoWidthVal = sbsAutoWidthVal;
    }

    /**
     * @return the refreshDataFromSource
     */
    public boolean isRefreshDataFromSource() {
        return refreshDataFromSource;
    }

    /**
     * @param refreshDataFromSource the refreshDataFromSource to set
     */
    public void setRefreshDataFromSource(boolean refreshDataFromSource) {
        reportPropertyChangeListener.propertyChange(this.refreshDataFromSource, refreshDataFromSource);
        this.refreshDataFromSource = refreshDataFromSource;
    }

    /**
     * @return the width
     */
    public int getWidth() {
        return width;
    }

    /**
     * @return the height
     */
    public int getHeight() {
        return height;
    }

    /**
     * @param width the width to set
     */
    public void setWidth(int width) {
        // Width, height, preview image id, permission, name-changed flag and lock count are stored
        // without notifying the listener, unlike the other setters.
        this.width = width;
    }

    /**
     * @param height the height to set
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * @param previewImageId the previewImageId to set
     */
    public void setPreviewImageId(long previewImageId) {
        this.previewImageId = previewImageId;
    }

    /**
     * @return the previewImageId
     */
    public long getPreviewImageId() {
        return previewImageId;
    }

    /**
     * @return the permission
     */
    public int getPermission() {
        return permission;
    }

    /**
     * @param permission the permission to set
     */
    public void setPermission(int permission) {
        this.permission = permission;
    }

    /**
     * This method is used to set the values of the side by side attributes to
     * the default values. Default values are not side by side and
     * sbsAutoWidth="true"
     */
    public void setDefaultComponentSBSValues() {
        // Auto width becomes true first, then the index becomes 0; each step sends one property
        // change to the listener.
        setSbsAutoWidth(true);
        setNotSideBySide();
    }

    /**
     * This method is used to check if this component is a TEMPLATE_DATA
     * component
     * 
     * @return true if the type is "TemplateData" (ignoring case), false if not
     */
    public boolean isTemplateData() {
        // The comparison ignores case, so "templatedata" also matches. A null type gives false
        // rather than an exception.
        return "TemplateData".equalsIgnoreCase(type);
    }

    /**
     * @return the serialNo
     */
    public int getSerialNo() {
        return serialNo;
    }

    /**
     * @param serialNo the serialNo to set
     */
    public void setSerialNo(int serialNo) {
        reportPropertyChangeListener.propertyChange(this.serialNo, serialNo);
        this.serialNo = serialNo;
    }

    /**
     * @return the sharedAxis
     */
    public boolean isSharedAxis() {
        return sharedAxis;
    }

    /**
     * @param sharedAxis the sharedAxis to set
     */
    public void setSharedAxis(boolean sharedAxis) {
        reportPropertyChangeListener.propertyChange(this.sharedAxis, sharedAxis);
        this.sharedAxis = sharedAxis;
    }

    /**
     * @return the sideBySideIndex
     */
    public int getSideBySideIndex() {
        return sideBySideIndex;
    }

    /**
     * @param sideBySideIndex the sideBySideIndex to set
     */
    public void setSideBySideIndex(int sideBySideIndex) {
        // Anything outside 0 to 2 is rejected before the listener is told. An invalid value such
        // as 3 leaves the index and the listener untouched and throws IllegalArgumentException.
        if (sideBySideIndex < 0 || sideBySideIndex > 2) {
            throw new IllegalArgumentException("Invalid side by side index:" + sideBySideIndex);
        }
        reportPropertyChangeListener.propertyChange(this.sideBySideIndex, sideBySideIndex);
        this.sideBySideIndex = sideBySideIndex;
    }

    /**
     * @return the componentNameChanged
     */
    public boolean isComponentNameChanged() {
        return componentNameChanged;
    }

    /**
     * @param componentNameChanged the componentNameChanged to set
     */
    public void setComponentNameChanged(boolean componentNameChanged) {
        this.componentNameChanged = componentNameChanged;
    }

    /**
     * @return the lockCount
     */
    public int getLockCount() {
        return lockCount;
    }

    /**
     * @param lockCount the lockCount to set
     */
    public void setLockCount(int lockCount) {
        this.lockCount = lockCount;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public final int hashCode() {
        // The hash uses only id: id 12 gives 31 * 1 + 12 = 43.
        final int prime = 31;
        int result = 1;
        result = prime * result + id;
        return result;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        if (getClass() != obj.getClass()) return false;
        final Component other = (Component) obj;
        // Components with equal ids are equal regardless of name, type or size.
        if (id != other.id) return false;
        return true;
    }

    @Override
    public Component clone() {
        // This constructor applies the side-by-side defaults, sending two notifications to the
        // listener before the copied values overwrite them.
        Component newComponent = new Component(reportPropertyChangeListener);
        super.clone(newComponent); //copies measurement units and reportPropertyChangeListener
        
        // Fields are assigned directly, not through setters, so copying sends no further
        // notifications. The id is kept, so the clone equals the original.
        newComponent.id = this.id;
        newComponent.name = this.name;
        newComponent.type = this.type;
        newComponent.sideBySideIndex = this.sideBySideIndex;
        newComponent.sbsAutoWidth = this.sbsAutoWidth;
        newComponent.sbsAutoWidthVal = this.sbsAutoWidthVal;
        newComponent.refreshDataFromSource = this.refreshDataFromSource;
        newComponent.width = this.width;
        newComponent.height = this.height;
        newComponent.previewImageId = this.previewImageId;
        newComponent.permission = this.permission;
        newComponent.sharedAxis = this.sharedAxis;
        newComponent.serialNo = this.serialNo;
        
        newComponent.componentNameChanged = this.componentNameChanged;
        newComponent.lockCount = this.lockCount;       
        
        return newComponent;
    }
    
    /**
     * Returns a new list with a clone of each component, in the same order. A null list or a null
     * element throws NullPointerException.
     */
    public static ArrayList<Component> cloneComponentList(ArrayList<Component> componentList) {
        ArrayList<Component> clonedComponentList = new ArrayList<Component>();
        
        for (Component component : componentList) {
            clonedComponentList.add(component.clone());
        }
        
        return clonedComponentList;
    }

}

/*
 * Holds the state every layout object shares: two measurement-unit names and a change listener
 * that subclasses call from their setters to record edits. The listener field starts as a fresh
 * instance, so the no-argument constructor leaves a usable listener. The other constructors
 * replace it with whatever listener is passed in, null included. Subclasses copy these three
 * fields into a new instance through the protected clone helper before copying their own.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import java.io.Serializable;

/**
 * This class acts as the base class for the report layout objects used by
 * vrsgwt
 */
public abstract class AbstractReportLayoutObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Stays null unless a constructor or setter supplies it.
     */
    protected String fromMeasurementUnit; // report developer measurement

    protected String toMeasurementUnit; // user measurement unit

    /**
     * Shared by reference, so clones and every object built with the same listener report into one
     * instance.
     */
    protected ReportPropertyChangeListener reportPropertyChangeListener = new ReportPropertyChangeListener();

    /**
     * This constructor initializes the attributes of the class to their default
     * values
     */
    public AbstractReportLayoutObject() {

    }

    /**
     * This constructor sets the change listener of the object.
     * 
     * @param reportPropertyChangeListener
     */
    public AbstractReportLayoutObject(ReportPropertyChangeListener reportPropertyChangeListener) {
        this.reportPropertyChangeListener = reportPropertyChangeListener;
    }

    /**
     * This constructor initializes the attributes of the class to the passed
     * values
     * 
     * @param reportPropertyChangeListener
     * @param fromMeasurementUnit
     * @param toMeasurementUnit
     */
    public AbstractReportLayoutObject(ReportPropertyChangeListener reportPropertyChangeListener,
        String fromMeasurementUnit, String toMeasurementUnit) {

        this.fromMeasurementUnit = fromMeasurementUnit;
        this.toMeasurementUnit = toMeasurementUnit;
        this.reportPropertyChangeListener = reportPropertyChangeListener;
    }

    /**
     * @param userMeasurementUnit the userMeasurementUnit to set
     */
    public void setUserMeasurementUnit(String userMeasurementUnit) {
        // Writes the same field as setToMeasurementUnit; there is no separate user-unit field in
        // this class.
        this.toMeasurementUnit = userMeasurementUnit;
    }

    /**
     * @return the fromMeasurementUnit
     */
    public String getFromMeasurementUnit() {
        return fromMeasurementUnit;
    }

    /**
     * @param fromMeasurementUnit the fromMeasurementUnit to set
     */
    public void setFromMeasurementUnit(String fromMeasurementUnit) {
        this.fromMeasurementUnit = fromMeasurementUnit;
    }

    /**
     * @param toMeasurementUnit the toMeasurementUnit to set
     */
    public void setToMeasurementUnit(String toMeasurementUnit) {
        this.toMeasurementUnit = toMeasurementUnit;
    }

    /**
     * @return the toMeasurementUnit
     */
    public String getToMeasurementUnit() {
        return toMeasurementUnit;
    }

    /**
     * @return the reportPropertyChangeListener
     */
    public ReportPropertyChangeListener getReportPropertyChangeListener() {
        return reportPropertyChangeListener;
    }

    /**
     * @param reportPropertyChangeListener the reportPropertyChangeListener to
     *            set
     */
    public void setReportPropertyChangeListener(ReportPropertyChangeListener reportPropertyChangeListener) {
        this.reportPropertyChangeListener = reportPropertyChangeListener;
    }

    /**
     * Copies the listener by reference, so the new object notifies the same listener as this one.
     * Subclass clone methods call this on a freshly built instance before copying their own
     * fields.
     */
    protected void clone(AbstractReportLayoutObject newAbstractReportLayoutObject) {
        newAbstractReportLayoutObject.fromMeasurementUnit = this.fromMeasurementUnit;
        newAbstractReportLayoutObject.toMeasurementUnit = this.toMeasurementUnit;
        newAbstractReportLayoutObject.reportPropertyChangeListener = this.reportPropertyChangeListener;
    }

}

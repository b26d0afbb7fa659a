/*
 * Holds grid settings for the layout: snapping, horizontal and vertical spacing, whether spacing
 * is shown, grid type and a user unit name. Its setters store values without calling the inherited
 * listener. The one-argument constructor fills in defaults through setDefaultGridValues.
 */
package com.tordanor.vrsgwt.shared.reportlayout;

import com.tordanor.vrsgwt.shared.reportlayout.util.SectionPropertiesConstants;

import java.io.Serializable;

/**
 * This class represents the grid settings for the whole report.
 */
public class Grid extends AbstractReportLayoutObject implements Serializable, SectionPropertiesConstants {  

    private static final long serialVersionUID = 1L;

    /**
     * Kept separately from the inherited toMeasurementUnit; this class never copies one into the
     * other.
     */
    private String userMeasurementUnit;

    private boolean snapTo;

    private double horizontalGridSpacing;

    private double verticalGridSpacing;

    private boolean showGridSpacing;
    
    private String gridType;   

    /**
     * This constructor initializes the attributes of the class to its default
     * values
     */
    public Grid() {
    }

    /**
     * This constructor sets the user measurement unit and the default grid
     * values
     * 
     * @param userMeasurementUnit
     */
    public Grid(String userMeasurementUnit) {
        // Must be set before setDefaultGridValues runs, because that method reads it; a null unit
        // throws NullPointerException there.
        this.userMeasurementUnit = userMeasurementUnit;
        setDefaultGridValues();
    }

    /**
     * @return the snapTo
     */
    public boolean isSnapTo() {
        return snapTo;
    }

    /**
     * @param snapTo the snapTo to set
     */
    public void setSnapTo(boolean snapTo) {
        this.snapTo = snapTo;
    }

    /**
     * @return the horizontalGridSpacing
     */
    public double getHorizontalGridSpacing() {
        return horizontalGridSpacing;
    }

    /**
     * @param horizontalGridSpacing the horizontalGridSpacing to set
     */
    public void setHorizontalGridSpacing(double horizontalGridSpacing) {
        this.horizontalGridSpacing = horizontalGridSpacing;
    }

    /**
     * @return the verticalGridSpacing
     */
    public double getVerticalGridSpacing() {
        return verticalGridSpacing;
    }

    /**
     * @param verticalGridSpacing the verticalGridSpacing to set
     */
    public void setVerticalGridSpacing(double verticalGridSpacing) {
        this.verticalGridSpacing = verticalGridSpacing;
    }

    /**
     * @return the showGridSpacing
     */
    public boolean isShowGridSpacing() {
        return showGridSpacing;
    }

    /**
     * @param showGridSpacing the showGridSpacing to set
     */
    public void setShowGridSpacing(boolean showGridSpacing) {
        this.showGridSpacing = showGridSpacing;
    }

    /**
     * @return the gridType
     */
    public String getGridType() {
        return gridType;
    }

    /**
     * @param gridType the gridType to set
     */
    public void setGridType(String gridType) {
        this.gridType = gridType;
    }

   
    /**
     * Sets the grid type to "Lines"; spacing and flags keep their Java defaults of 0 and false.
     */
    private void setDefaultGridValues() {   

        String fromMeasurementUnit = "Centimetres";
        String toMeasurementUnit = "Twips";

        // The comparison is case sensitive, so "centimetres" takes the else branch.
        if (userMeasurementUnit.equals("Centimetres")) {
            fromMeasurementUnit = "Twips";
        } else {
            toMeasurementUnit = userMeasurementUnit;
        }

        // The no-argument constructor skips this method, leaving gridType null.
        this.setGridType("Lines");
        

    }  

   
}

/*
 * Holds the limit settings of one chart axis. These are the data range, the centre-on-zero and
 * logarithmic flags, an automatic or fixed minimum and maximum, and automatic or fixed major and
 * minor step sizes and point counts. There is no logic, only getter and setter pairs. A new
 * instance has every auto flag on, centre on zero on, a linear scale and every numeric value 0.
 * SharedAxisLimits pairs two of these, one per axis.
 */
package com.tordanor.vrs.reportdefinition.biz.data;

import java.io.Serializable;

public class SharedAxisLimitData implements Serializable {

	private static final long serialVersionUID = 1L;

	// Data values with respect to the options which affect default limits
	private double minDataValue = 0;
	private double maxDataValue = 0;
	/**
	 * Starts true, so a new instance centres on zero until this is set false.
	 */
	private boolean cenZero = true;
	/**
	 * Starts false, so the scale is linear by default.
	 */
	private boolean logarithmic = false;
	
	// The options of the specific axis
	private boolean autoMin = true;
	private boolean autoMax = true;
	/**
	 * Stored independently of autoMin and autoMax; the setters accept any values, including a
	 * minVal above maxVal.
	 */
	private double minVal = 0;
	private double maxVal = 0;
	
	// The options for steps
	private boolean autoMajStep = true;
	/**
	 * Each Step flag pairs with a double step size and each Pnt flag with an int point count; all
	 * four flags start true.
	 */
	private boolean autoMajPnt = true;
	private boolean autoMnrStep = true;
	private boolean autoMnrPnt = true;
	private double majStepVal = 0;
	/**
	 * Point counts are ints while step sizes are doubles; both start at 0.
	 */
	private int majPntVal = 0;
	private double mnrStepVal = 0;
	private int mnrPntVal = 0;
	
	public double getMinDataValue() {
		return minDataValue;
	}
	public void setMinDataValue(double minDataValue) {
		this.minDataValue = minDataValue;
	}
	
	public double getMaxDataValue() {
		return maxDataValue;
	}
	public void setMaxDataValue(double maxDataValue) {
		this.maxDataValue = maxDataValue;
	}
	
	public boolean isCenZero() {
		return cenZero;
	}
	public void setCenZero(boolean cenZero) {
		this.cenZero = cenZero;
	}
	
	public boolean isLogarithmic() {
		return logarithmic;
	}
	public void setLogarithmic(boolean logarithmic) {
		this.logarithmic = logarithmic;
	}
	
	public boolean isAutoMin() {
		return autoMin;
	}
	public void setAutoMin(boolean autoMin) {
		this.autoMin = autoMin;
	}
	
	public boolean isAutoMax() {
		return autoMax;
	}
	public void setAutoMax(boolean autoMax) {
		this.autoMax = autoMax;
	}
	
	public double getMinVal() {
		return minVal;
	}
	public void setMinVal(double minVal) {
		this.minVal = minVal;
	}
	
	public double getMaxVal() {
		return maxVal;
	}
	public void setMaxVal(double maxVal) {
		this.maxVal = maxVal;
	}
	
	public boolean isAutoMajStep() {
		return autoMajStep;
	}
	public void setAutoMajStep(boolean autoMajStep) {
		this.autoMajStep = autoMajStep;
	}
	
	public boolean isAutoMajPnt() {
		return autoMajPnt;
	}
	public void setAutoMajPnt(boolean autoMajPnt) {
		this.autoMajPnt = autoMajPnt;
	}
	
	public boolean isAutoMnrStep() {
		return autoMnrStep;
	}
	public void setAutoMnrStep(boolean autoMnrStep) {
		this.autoMnrStep = autoMnrStep;
	}
	
	public boolean isAutoMnrPnt() {
		return autoMnrPnt;
	}
	public void setAutoMnrPnt(boolean autoMnrPnt) {
		this.autoMnrPnt = autoMnrPnt;
	}
	
	public double getMajStepVal() {
		return majStepVal;
	}
	public void setMajStepVal(double majStepVal) {
		this.majStepVal = majStepVal;
	}
	
	public int getMajPntVal() {
		return majPntVal;
	}
	public void setMajPntVal(int majPntVal) {
		this.majPntVal = majPntVal;
	}
	
	public double getMnrStepVal() {
		return mnrStepVal;
	}
	public void setMnrStepVal(double mnrStepVal) {
		this.mnrStepVal = mnrStepVal;
	}
	
	public int getMnrPntVal() {
		return mnrPntVal;
	}
	public void setMnrPntVal(int mnrPntVal) {
		this.mnrPntVal = mnrPntVal;
	}
	
}

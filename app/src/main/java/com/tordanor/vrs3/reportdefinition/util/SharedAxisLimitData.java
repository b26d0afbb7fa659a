/*
 * Carries one axis's limit settings as a serializable bean. It holds the observed data range and
 * the cenZero and logarithmic choices. For the minimum, maximum, major and minor step and point
 * values, it pairs an auto flag with an explicit value. The accessors only read and write fields:
 * nothing checks ranges, the order of minimum and maximum, or whether a flag agrees with its
 * value.
 */
package com.tordanor.vrs3.reportdefinition.util;

import java.io.Serializable;

public class SharedAxisLimitData implements Serializable {

	/**
	 * With a fixed serialVersionUID, serialization compatibility does not depend on a computed
	 * class hash.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Both data values start at 0.0, so an instance that is never given data reports a range from
	 * 0.0 to 0.0.
	 */
	private double minDataValue = 0.0;

	private double maxDataValue = 0.0;

	/**
	 * By default cenZero is on, logarithmic is off, and every auto flag is on with its paired
	 * value at zero.
	 */
	private boolean cenZero = true;

	private boolean logarithmic = false;

	private boolean autoMin = true;

	private boolean autoMax = true;

	private double minVal = 0.0;

	private double maxVal = 0.0;

	private boolean autoMajStep = true;

	private boolean autoMajPnt = true;

	private boolean autoMnrStep = true;

	private boolean autoMnrPnt = true;

	private double majStepVal = 0.0;

	/**
	 * Point values are ints, while step values are doubles.
	 */
	private int majPntVal = 0;

	private double mnrStepVal = 0.0;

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

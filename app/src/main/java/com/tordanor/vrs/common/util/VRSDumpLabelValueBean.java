/*
 * Extends the Struts label/value pair with four extra facts about an entry: an object size, an
 * iteration level, a serializable flag and a class name. Each constructor chains to the next
 * shorter one and then sets one more field, so label and value always go through LabelValueBean.
 * The class name has no constructor parameter and can only be set afterwards through its setter.
 */
package com.tordanor.vrs.common.util;

import org.apache.struts.util.LabelValueBean;

public class VRSDumpLabelValueBean extends LabelValueBean {

	/**
	 * Beans built with the shorter constructors keep these defaults: size 0, level 0, serializable
	 * true and class name "".
	 */
	int objectSize=0;
	int iterationLevel=0;
	boolean isSerializable=true;
	String className="";

	/**
	 * Construct an empty bean
	 */
	public VRSDumpLabelValueBean() {
		super();
	}

	/**
	 * Construct an option with the specified label and value
	 *
	 * @param label The label to be displayed to the user
	 * @param value The value to be returned to the server
	 */
	public VRSDumpLabelValueBean(String label, String value) {
		super(label, value);
	}
	/**
	 * Construct an option with the specified label and value
	 *
	 * @param label The label to be displayed to the user
	 * @param value The value to be returned to the server
	 */
	public VRSDumpLabelValueBean(String label, String value, int objectSize) {
		// Delegates first so the label and value are stored by the superclass before the size is
		// added.
		this(label,value);
		this.objectSize=objectSize;
	}
	/**
	 * Construct an option with the specified label and value
	 *
	 * @param label The label to be displayed to the user
	 * @param value The value to be returned to the server
	 */
	public VRSDumpLabelValueBean(String label, String value, int objectSize, int iterationLevel) {
		this(label,value,objectSize);
		this.iterationLevel=iterationLevel;
	}
	/**
	 * Construct an option with the specified label and value
	 *
	 * @param label The label to be displayed to the user
	 * @param value The value to be returned to the server
	 */
	public VRSDumpLabelValueBean(String label, String value, int objectSize, int iterationLevel, boolean isSerializable) {
		// The longest form sets every field except className.
		this(label,value,objectSize,iterationLevel);
		this.isSerializable=isSerializable;
	}
	
	public int getObjectSize() {
		return objectSize;
	}
	public void setObjectSize(int objectSize) {
		this.objectSize = objectSize;
	}
	public int getIterationLevel() {
		return iterationLevel;
	}
	public void setIterationLevel(int iterationLevel) {
		this.iterationLevel = iterationLevel;
	}
	public boolean isSerializable() {
		return isSerializable;
	}
	public void setSerializable(boolean isSerializable) {
		this.isSerializable = isSerializable;
	}
	
	public String getClassName(){
		return className;
	}
	/**
	 * No constructor takes a class name, so this setter is the only way to change it from "".
	 */
	public void setClassName(String className){
		this.className=className;
	}
}

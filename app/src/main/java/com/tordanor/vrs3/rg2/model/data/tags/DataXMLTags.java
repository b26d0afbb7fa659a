/*
 * Names the top tag VRSDataXML and the Data and EntityValues tags as constants.
 */
package com.tordanor.vrs3.rg2.model.data.tags;

public class DataXMLTags {
	public final static String TOP_TAG 			= "VRSDataXML";
	public final static String Data				= "Data";
	public final static String EntityValues		= "EntityValues";
}

/*
 * Pairs a tid with a ConnectorKeyInfoData object and exposes that object's values through getters
 * that read from it on every call, so nothing is cached here. Several getters are aliases for one
 * stored value: code, name and id all return the connector code, and each parser and location
 * getter has a twin. getNotesProperty looks a named property up in the instructions text and then
 * the notes text, and toString joins the getter results into one line.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A wrapper for the {@link ConnectorKeyInfoData} data class.
 */
public class ConnectorInfo {
	/**
	 * One static log shared by every instance; only getNotesProperty writes to it, at debug level.
	 */
	private static Log logManager = LogFactory.getLog(ConnectorInfo.class);

	private int tid;
	/**
	 * Every getter except getTid reads through this reference, so if the constructor receives
	 * null, those getters and toString throw NullPointerException.
	 */
	private ConnectorKeyInfoData conInfo;
	
	public ConnectorInfo(int tid, ConnectorKeyInfoData connectionInfo) {
		this.tid = tid;
		conInfo = connectionInfo;
	}
	
	@Override
	public String toString() {
		// Built from the getters, so apart from the masked password the text matches what callers see; the connector code
		// appears twice, under Code and under Name, because getConnectorName returns the same
		// value.
		String outputString = "Tid = " + this.tid;
		outputString += " , Connector Code = " + getConnectorCode();
		outputString += " , Connector Name = " + getConnectorName();
		outputString += " , Custom Parser = " + conInfo.getCustomParser();
		outputString += " , Resource Location = " + getResourceLocation();
		outputString += " , Login Id = " + getLoginId();
		outputString += " , Password = ********";
		outputString += " , Notes = " + getNotes();
		outputString += " , Instructions = " + getInstructions();
		outputString += " , First Row = " + getFirstRow();
		outputString += " , Data Range = " + getDataRange();
		outputString += " , Data Source = " + getDataSource();
		outputString += " , URL = " + getURL();
		outputString += " , Release Tag = " + getReleaseTag();
		outputString += " , User Id = " + getUserId();
		
		// Return the string we've built
		return outputString;
	}

	public String getConnectorCode() {
		return conInfo.getConnectorCode();
	}
	
	// The connector code is used as the name
	public String getConnectorName() {
		// Same value as getConnectorCode and getConnectorId, so changing the source field changes
		// all three.
		return conInfo.getConnectorCode();
	}

	// The connector code is used as the id
	public String getConnectorId() {
		return conInfo.getConnectorCode();
	}

	public String getFileParser()  {
		return conInfo.getCustomParser();
	}
	
	public String getCustomParser() {
		return conInfo.getCustomParser();
	}

	public String getFileLocation() {
		return conInfo.getResourceLocation();
	}
	
	public String getResourceLocation() {
		return conInfo.getResourceLocation();
	}
	
	public String getLoginId() {
		return conInfo.getLoginId();
	}

	public String getPassword() {
		return conInfo.getPassword();
	}

	public String getNotes() {
		return conInfo.getNotes();
	}

	public String getInstructions() {
		return conInfo.getInstructions();
	}

	public boolean getFirstRow() {
		return conInfo.getFirstRow();
	}

	public String getDataRange() {
		return conInfo.getDataRange();
	}

	public String getDataSource() {
		return conInfo.getDataSource();
	}

	public String getURL() {
		return conInfo.getURL();
	}

	public String getReleaseTag() {
		return conInfo.getRelTag();
	}

	/**
	 * Returned as an int straight from the data object, unlike the String getters above.
	 */
	public int getUserId() {
		return conInfo.getUserId();
	}

	public int getTid() {
		return tid;
	}

	/**
	 * Tries to find the named property first within the instructions for the connector,
	 * then within the notes for the connector.
	 * If it is not found in the instructions or notes, then the provided default value is returned.
	 * 
	 * @param propertyName the name of the property
	 * @param defaultValue the default value to return if the property is not found
	 * @return a String value representing the value or defaultValue if the property is not found.
	 */
	public String getNotesProperty(String propertyName, String defaultValue) {
		// The trace records the arguments on entry and the chosen value on exit.
		logManager.debug(RuntimeInfoUtils.getMethodName() + "('" + propertyName + "', default:'" + defaultValue + "')");
		// First check the instructions field for the properties
		String value = VRMUtility.getPropertyFromStringIgnoreCase(getInstructions(), propertyName);
		// Null from the two-argument lookup is the only signal to fall back; any other result from
		// the instructions, even an empty string, ends the search.
		if (value == null) {
			// Nothing there - check the notes
			value = VRMUtility.getPropertyFromStringIgnoreCase(getNotes(), propertyName, defaultValue);
		}
		logManager.debug(" ---> returning: [" + value + "]");
		return value;
	}
	
	
}

/*
 * Read-only view over a ConnectorKeyInfoData record for one tid: every getter forwards to the held
 * record, and several values have more than one name, so the connector code, custom parser and
 * resource location each have aliases. getNotesProperty adds a property lookup that tries the
 * formatted instructions first and the notes second, and toString joins the forwarded values into
 * one line for logging.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.util.RuntimeInfoUtils;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.dgs.biz.data.ConnectorKeyInfoData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ConnectorInfo {

	private static Log logManager = LogFactory.getLog(ConnectorInfo.class);
	private int tid;
	/**
	 * Stored as passed with no null check; every getter dereferences it, so a null connectionInfo
	 * makes each of them throw NullPointerException.
	 */
	private ConnectorKeyInfoData conInfo;
	
	public ConnectorInfo(int tid, ConnectorKeyInfoData connectionInfo){
		this.tid = tid;
		this.conInfo = connectionInfo;
	}
	
	/**
	 * Builds the text through the same getters, so it shows what callers see, except that the
	 * password is masked; the custom parser is
	 * read from conInfo directly, which gives the same value as getCustomParser.
	 */
	public String toString(){
		String outputString = "Tid = "+this.tid;
		outputString = outputString + " , Connector Code = "+this.getConnectorCode();
		outputString = outputString + " , Connector Name = "+this.getConnectorName();
		outputString = outputString + " , Custom Parser = "+this.conInfo.getCustomParser();
		outputString = outputString + " , Resource Location = "+this.getResourceLocation();
		outputString = outputString + " , Login Id = "+this.getLoginId();
		outputString = outputString + " , Password = ****";
		outputString = outputString + " , Notes = "+this.getNotes();
		outputString = outputString + " , Instructions = "+this.getInstructions();
		outputString = outputString + " , First Row = "+this.getFirstRow();
		outputString = outputString + " , Data Range = "+this.getDataRange();
		outputString = outputString + " , Data Source = "+this.getDataSource();
		outputString = outputString + " , URL = "+this.getURL();
		outputString = outputString + " , Release Tag = "+this.getReleaseTag();
		outputString = outputString + " , User Id = "+this.getUserId();
		
		return outputString;
	}
	
	/**
	 * This method will return the connector code.
	 */
	public String getConnectorCode(){
		return this.conInfo.getConnectorCode();
	}
	
	/**
	 * This method will return identification code of the connector. it is same as connectorCode.
	 */
	public String getConnectorName(){
		return this.conInfo.getConnectorCode();
	}
	/**
	 * This method will return identification code of the connector. it is same as connectorCode.
	 */
	public String getConnectorId(){
		return this.conInfo.getConnectorCode();
	}
	/**
	 * It returns the class name of the file parser. It is the same as the custom parser.
	 */
	public String getFileParser(){
		return this.conInfo.getCustomParser();
	}
	
	/**
	 * This method will return the name of the custom parser.
	 */
	public String getCustomParser(){
		return this.conInfo.getCustomParser();
	}
	
	/**
	 * This method will return the resource location of the connector, e.g. a file path.
	 * @returns String the resource location
	 */
	public String getFileLocation(){
		return this.conInfo.getResourceLocation();
	}
	
	/**
	 * This method will return the location of the file. 
	 * @see getFileLocation
	 * @returns String the file path where this file can be found.
	 */
	public String getResourceLocation(){
		return this.conInfo.getResourceLocation();
	}
	
	/**
	 * This method will return the login id to be used to login to the resource location given.
	 * @return String login Id
	 */
	public String getLoginId(){
		return this.conInfo.getLoginId();
	}
	
	/**
	 * This method will return the password to be used to access the resource location mentioned in file location.
	 * @return String password
	 */
	public String getPassword(){
		return this.conInfo.getPassword();
	}
	
	/**
	 * This method will return the notes mentioned in the connector properties. 
	 */
	public String getNotes(){
		return this.conInfo.getNotes();
	}
	/**
	 * This method will return the instructions mentioned in the connector properties.
	 */
	public String getInstructions(){
		return this.conInfo.getInstructions();
	}
	
	public boolean getFirstRow(){
            return this.conInfo.getFirstRow();
	}

	public String getDataRange(){
            return this.conInfo.getDataRange();
	}

	public String getDataSource(){
            return this.conInfo.getDataSource();
	}

	public String getURL(){
            return this.conInfo.getURL();
	}

	public String getReleaseTag(){
            // The record names this value RelTag; this getter exposes it as the release tag.
            return this.conInfo.getRelTag();
	}

	public int getUserId(){
            return this.conInfo.getUserId();
	}

	/**
	 * @return The tid for the user.
	 */
	public int getTid(){
		return this.tid;
	}
	
    /***
     * Method to get a property from the connector instructions, or failing that from the notes
     * @param propertyName
     * @param defaultValue
     * @return the property value, or defaultValue if not found
     */	
	public String getNotesProperty(String propertyName,String defaultValue){
		// Logs the request with the calling method name so the trace shows which property and
		// default were asked for.
		logManager.debug(RuntimeInfoUtils.getMethodName()+"('"+propertyName+"', default:'"+defaultValue+"')");
		// Instructions are first passed through VRMUtility.formatInstructions and searched with no
		// default, so a miss returns null and falls through to the notes; DataSourceInfo instead
		// searches its instructions unformatted.
		String value = VRMUtility.getPropertyFromStringIgnoreCase(VRMUtility.formatInstructions(this.getInstructions()), propertyName);
		if(value == null){
			// The default is applied only here, so it is returned only when neither the
			// instructions nor the notes hold the property; a name set in both sources yields the
			// instructions' value.
			value = VRMUtility.getPropertyFromStringIgnoreCase(this.getNotes(), propertyName, defaultValue);
		}
		// Logs the final value, including a default or null, before returning it.
		logManager.debug(" ---> returning: ["+value+"]");
		return value;
	}

}

/*
 * Holds three strings describing a JMS destination: its name, its type and the connection factory
 * type, with final getters and setters that subclasses cannot override. The fields are public, so
 * other code can read and write them directly and bypass the accessors; both routes change the
 * same storage.
 */
package com.tordanor.vrs.rg.biz.data;

import com.tordanor.vrs.common.util.SuperData;

/**
 * 
 * <b> The JMS Connection Properties class holds the properties </b>
 * <b>  of a JMS Queue Connection. </b>
 *
 */
public class JMSConnectionProperties extends SuperData {
	
	
	/**
	 * All three start null and accept any string, including null; nothing here checks that the
	 * type values name a known destination or factory kind.
	 */
	public String strDestinationName;
	public String strDestinationType;
	public String strConnectionFactoryType;
	

	/**
	 * Gets the DestinationName attribute of the JMSConnectionProperties object
	 *
	 * @return The DestinationName value
	 */
	public final String getDestinationName() {
	    return strDestinationName;
	}


	/**
	 * Sets the strDestinationName attribute of the JMSConnectionProperties object
	 *
	 * @param strDestinationName The new strDestinationName value
	 */
	public final void setDestinationName(String strDestinationName) {
	    this.strDestinationName = strDestinationName;
	}
	
	
	/**
	 * Gets the strDestinationType attribute of the JMSConnectionProperties object
	 *
	 * @return The DestinationType value
	 */
	public final String getDestinationType() {
	    return strDestinationType;
	}


	/**
	 * Sets the strDestinationType attribute of the JMSConnectionProperties object
	 *
	 * @param strDestinationType The new strDestinationType value
	 */
	public final void setDestinationType(String strDestinationType) {
	    this.strDestinationType = strDestinationType;
	}
	
	
	/**
	 * Gets the strConnectionFactoryType attribute of the JMSConnectionProperties object
	 *
	 * @return The strConnectionFactoryType value
	 */
	public final String getConnectionFactoryType() {
	    return strConnectionFactoryType;
	}


	/**
	 * Sets the ConnectionFactoryType attribute of the JMSConnectionProperties object
	 *
	 * @param strConnectionFactoryType The new ConnectionFactoryType value
	 */
	public final void setConnectionFactoryType(String strConnectionFactoryType) {
	    this.strConnectionFactoryType = strConnectionFactoryType;
	}
	
}

/*
 * Holds three string settings for a JMS connection: a destination name, a destination type and a
 * connection factory type. Each value is stored as given, with no checks or defaults.
 */
package com.tordanor.vrs3.rg2.biz.data;

import com.tordanor.vrs.common.util.SuperData;

public class JMSConnectionProperties extends SuperData {
    private static final long serialVersionUID = 8320075102054853804L;
    /**
     * @return the destinationName
     */
    public final String getDestinationName() {
        return strDestinationName;
    }
    /**
     * @param destinationName the destinationName to set
     */
    public final void setDestinationName(String destinationName) {
        this.strDestinationName = destinationName;
    }
    /**
     * @return the destinationType
     */
    public final String getDestinationType() {
        return strDestinationType;
    }
    /**
     * @param destinationType the destinationType to set
     */
    public final void setDestinationType(String destinationType) {
        this.strDestinationType = destinationType;
    }
    /**
     * @return the connectionFactoryType
     */
    public final String getConnectionFactoryType() {
        return strConnectionFactoryType;
    }
    /**
     * @param connectionFactoryType the connectionFactoryType to set
     */
    public final void setConnectionFactoryType(String connectionFactoryType) {
        this.strConnectionFactoryType = connectionFactoryType;
    }
    /**
     * These fields are public, so callers can read and write them directly as well as through the
     * final accessors. Each field stays null until it is assigned.
     */
    public String strDestinationName;
    public String strDestinationType;
    public String strConnectionFactoryType;

}

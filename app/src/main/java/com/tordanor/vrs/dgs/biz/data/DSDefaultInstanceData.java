/*
 * Holds the default data instance of a data set: the data set id, the instance id, the
 * decompressed value XML, its checksum and a flag for whether a default instance exists.
 * setValueXML turns a compressed Blob into text. isDefaultDataIn combines the instance id with
 * that text to say whether usable default data is present.
 */
package com.tordanor.vrs.dgs.biz.data;

import com.tordanor.vrs.common.util.VRSUtility;

import java.io.Serializable;
import java.sql.Blob;

/**
 * Encapsulates the default data instance of a data set.  The VALUE_XML
 * blob is stored compressed and is decompressed when set.
 * 
 */
public class DSDefaultInstanceData implements Serializable {
    private int dataSetID;
    private int dataInstanceID;
    private String valueXML;
    private String checksum;
    /**
     * Set by callers independently of isDefaultDataIn; neither one updates the other.
     */
    private boolean checkDefaultInstanceExists;
    
    /**
     * Gets the DST ID of the data associated with this instance.
     * 
     * @return the DST ID.
     */
    public int getDataSetID() {
        return dataSetID;
    }

    /**
     * Sets the DST ID of the data associated with this instance.
     * 
     * @param newDataSetID the DST ID.
     */
    public void setDataSetID(int newDataSetID) {
        dataSetID = newDataSetID;
    }

    /**
     * Gets the default instance ID found in data instances table.
     * 
     * @return the data instance ID.
     */
    public int getDataInstanceID() {
        return dataInstanceID;
    }

    /**
     * Sets the data instance ID in the default instance table.
     * 
     * @param newDataInstanceID the data instance ID.
     */
    public void setDataInstanceID(int newDataInstanceID) {
        dataInstanceID = newDataInstanceID;
    }

    /**
     * Gets the value XML of the data instance.
     * 
     * @return the value XML.
     */
    public String getValueXML() {
        return valueXML;
    }

    /**
     * Sets the value XML into the DSDefaultInstanceData, decompressing
     * the blob. A null blob or a failed decompression gives an empty string.
     * 
     * @param valueXMLBlob the XML blob to set.
     */
    public void setValueXML(Blob valueXMLBlob) {
        // Starts empty, so a null blob or any decompression failure leaves valueXML as "" rather
        // than null.
        String xml = "";
        if (valueXMLBlob != null) {
            try {
                xml = VRSUtility.blobDecompress(valueXMLBlob);
                // replaceAll takes a regular expression, but this pattern has no special
                // characters, so every literal &#xD; sequence in the decompressed text is removed.
                xml = xml.replaceAll("&#xD;", "");
            } catch (Exception e) {
                xml = "";
            }
        }
        this.valueXML = xml;
    }
    
    /**
     * Gets the flag indicating whether a default instance
     * exists for a given dsID. 
     * 
     * @return the flag. 
     */
    public boolean getCheckDefaultInstanceExists () {
    	return checkDefaultInstanceExists;
    }
    
    /**
     * Sets the flag for whether the default instance exists for a given dsID. 
     * 
     * @param doesDefaultInstanceExist the flag. 
     */
    public void setCheckDefaultInstanceExists (boolean doesDefaultInstanceExist) {
    	checkDefaultInstanceExists = doesDefaultInstanceExist;
    }
    
	/**
	 * DS has default data for the specific row.
	 * @return boolean
	 */
	public boolean isDefaultDataIn() {
		// Example: instance id 7 with a null blob gives "" and so false, and instance id 0 with
		// non-empty XML is also false. Before setValueXML is ever called, valueXML is null, which
		// also gives false.
		return (dataInstanceID > 0 && valueXML != null && !valueXML.isEmpty());
	}
    
    /*
     * Sets the checksum of the bytes in valueXML.
     */
    public void setChecksum(String checksum) {
    	// Stored as given; nothing in this class computes it or checks it against valueXML.
    	this.checksum = checksum;
    }
    
    /** 
     * Gets the checksum of the bytes of valueXML if it has been set, null otherwise.
     */
    public String getChecksum() {
    	return checksum;
    }
}

/*
 * Names of the properties files for the poller's local and global settings and for sending and
 * receiving backup images, kept as shared string constants.
 */
package com.tordanor.vrs.datamart.util;

public class DMConstants {
    
    //Poller Config files and parameters
    public static final String LOCAL_POLLER_PROPERTIES_FILE = "VRSPollerLocal.properties";
    public static final String GLOBAL_POLLER_PROPERTIES_FILE = "VRSPollerGlobal.properties";
    
    
    //Property file names related to sending or receiving backup images from source to destination.
    public static final String SENDER_PROPERTIES_FILE="VRSBackupSender.properties";
    public static final String RECEIVER_PROPERTIES_FILE="VRSBackupReceiver.properties";
    
}

/*
 * Sends plain-text email through an SMTP host. sendEmail builds the session, message and
 * transport, and turns any failure into a VermilionNonFatalException. The three notification
 * methods build a subject and body for a backup error, a poller error or a backup success, pass
 * them to sendEmail and only log a failure, so a notification never interrupts the caller.
 */
package com.tordanor.vrs.datamart.util;

import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *         Send error and success notification emails. 
 */
public class EmailHelper {
    
    private static Log logManager = LogFactory.getLog(EmailHelper.class);
    

    public static void sendEmail(String mailServer,
                                    String receipient,
                                    String fromAddress,
                                    String subject,
                                    String mailText) throws VermilionNonFatalException  {
        
        Transport transport=null;
        
        try {
            
            Properties props=new Properties();
            props.setProperty("mail.transport.protocol", "smtp");
            props.setProperty("mail.host", mailServer);
            // getInstance creates a new session from these properties on every call, so each
            // send uses the mailServer passed to it.
            Session mailSession=Session.getInstance(props, null);
            transport=mailSession.getTransport();
            
            MimeMessage message=new MimeMessage(mailSession);
            message.setSubject(subject);
            message.setContent(mailText, "text/plain");
            // The message has a single TO recipient, parsed from receipient.
            message.addRecipient(Message.RecipientType.TO,new InternetAddress(receipient));
            message.setFrom(new InternetAddress(fromAddress));
            
            // connect() with no arguments uses mail.host from the session and no credentials.
            transport.connect();
            logManager.info("Send email to " + receipient);
            transport.sendMessage(message,
                                  message.getRecipients(Message.RecipientType.TO));
            
            logManager.info("Email message sent.");
        } catch (Exception exception) {
            // Every failure, from address parsing to sending, becomes a VermilionNonFatalException
            // with code 0 whose message names only the recipient.
            String errorMsg =
                "Error sending email to address " + receipient;
            throw new VermilionNonFatalException(errorMsg, 0);
        } finally {
            // transport is set as soon as getTransport succeeds, so it is closed even when connect
            // or sending failed; a failure to close is only logged.
            if (transport != null) {
                try {
                    transport.close();
                } catch (MessagingException messagingException) {
                    String errorMsg =
                        "MessagingException occured while close transport. Error Message:" +
                        messagingException.getMessage();
                    
                    logManager.error(errorMsg);
                    
                }
            }
        }
    }
    
    public static void sendBackupErrorEmail(String mailServer, 
                                            String receipient, 
                                            String fromAddress,
                                            String errorText,
                                            String environmentName,
                                            String timeStamp) {
        // For environmentName "PROD", errorText "disk full" and timeStamp "T1", the subject is
        // "**ERROR**:PROD" and the body reads "Please login and check the Data Replication for the
        // Site: PROD", a blank line, "The error was :disk full", a blank line, then "The timestamp
        // was :T1".
        String subject = "**ERROR**:" + environmentName;
        StringBuilder message = new StringBuilder("Please login and check the Data Replication for the Site: ");
        message.append(environmentName);
        message.append("\n\nThe error was :");
        message.append(errorText);
        message.append("\n\nThe timestamp was :");
        message.append(timeStamp);
        try {
            sendEmail(mailServer, receipient, fromAddress, subject, message.toString());
        } catch (Exception e) {
            logManager.error("Error sending error email: " + e.getMessage());
        }
    }

    public static void sendVRSPollerErrorEmail(String mailServer, 
                                            String recipient, 
                                            String fromAddress,
                                            String errorText,
                                            String timeStamp) {
        // The subject carries no environment name, and the body goes straight from the opening
        // sentence to the error and timestamp lines.
        String subject = "**ERROR**:";
        StringBuilder message = new StringBuilder("Please login and check the VRSPoller: ");
        message.append("\n\nThe error was :");
        message.append(errorText);
        message.append("\n\nThe timestamp was :");
        message.append(timeStamp);
        try {
            sendEmail(mailServer, recipient, fromAddress, subject, message.toString());
        } catch (Exception e) {
            logManager.error("Error sending error email: " + e.getMessage());
        }
    }

    public static void sendBackupSuccessEmail(String mailServer, String receipient, String fromAddress,
                                              String environmentName, String timeStamp) {
        // Same layout as the backup error mail but without the error line; a send failure is
        // logged and swallowed.
        String subject = "Success:" + environmentName;
        StringBuilder message = new StringBuilder("The Data Replication was successful for the Site: ");
        message.append(environmentName);
        message.append("\n\nThe timestamp was :");
        message.append(timeStamp);
        try {
            sendEmail(mailServer, receipient, fromAddress, subject, message.toString());
        } catch (Exception e) {
            logManager.error("Error sending error email: " + e.getMessage());
        }
    }
    
    
}

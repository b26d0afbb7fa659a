/*
 * Collects LoggingMessage entries in arrival order and counts warnings and errors as they are
 * added. Every add path goes through addMessage, so the counts match the levels held, including
 * messages copied in from another list.
 */
package com.tordanor.vrs.releasetag.util;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds a list of logging messages with warning and error counts
 */
public class MessageList implements Serializable {
	private static final long serialVersionUID = 1L;
	private int errorCount = 0;
	private int warnCount = 0;
	/**
	 * Levels used here run from 1 debug through 2 info, 3 post-import info and 4 warning to 5
	 * error.
	 */
	private ArrayList<LoggingMessage> messageList = new ArrayList<LoggingMessage>();
	
	/** 
	 * Gets messages from this message list that can be added to collection of another object
	 * 
	 * @return This object's messages
	 */
	public ArrayList<LoggingMessage> getMessageList() {
		// Returns the live list, so callers that add to it directly bypass the warning and error
		// counts.
		return messageList;
	}
	
	/** 
	 * Adds all messages from a messageList to this one
	 * 
	 * @param messages Messages to be added
	 */
	public void addMessages(MessageList messages) {
		addMessages(messages, 0);
	}
	
	/** 
	 * Adds messages (above or equal to minLevel) from a messageList to this one
	 * 
	 * @param messages Messages to be added
	 * @param minLevel Minimum message level to add
	 */
	public void addMessages(MessageList messages, int minLevel) {
		// A null source adds nothing.
		if (messages != null) {
			for (LoggingMessage message : messages.getMessageList()) {
				// A minimum of 0 copies everything; e.g. minLevel 4 copies only warnings and
				// errors, and each copy raises this list's counts.
				if (message.getLevel() >= minLevel) {
					addMessage(message);
				}
			}
		}
	}
	
	/** 
	 * Add an info message to the list
	 * 
	 * @param message The message 
	 */
	public void addInfoMessage(String message) {
		addMessage(new LoggingMessage(message, 2));
	}
	
	/** 
	 * Add an post import info message to the list 
	 * 
	 * @param message The message 
	 */
	public void addPostImportInfoMessage(String message) {
		addMessage(new LoggingMessage(message, 3));
	}	
	
	/** 
	 * Add an debug message to the list 
	 * 
	 * @param message The debug message
	 */
	public void addDebugMessage(String message) {
		addMessage(new LoggingMessage(message, 1));
	}		
	
	/** 
	 * Add a warning message to the list 
	 * 
	 * @param message The warning message
	 */
	public void addWarnMessage(String message) {
		addMessage(new LoggingMessage(message, 4));
	}
	
	/** 
	 * Add an error message to the list 
	 * 
	 * @param message The error message
	 */
	public void addErrorMessage(String message) {
		addMessage(new LoggingMessage(message, 5));
	}

	/**
	 * Gets the number of messages that have been issued warn level 
	 * 
	 * @return The number of warning messages
	 */
	public int getWarningCount() {
		return warnCount;
	}
	
	/**
	 * Gets the number of messages that have been issued error level
	 * 
	 * @return The number of error messages
	 */
	public int getErrorCount() {
		return errorCount;
	}

	/**
	 * Only levels 4 and 5 change a count; every message, whatever its level, is appended.
	 */
	private void addMessage(LoggingMessage message) {
		// Level 4 is warning, level 5 is error
		if (message.getLevel() == 4) {
			warnCount++;
		} else if (message.getLevel() == 5) {
			errorCount++;
		}
	   	
		messageList.add(message);
	}
}

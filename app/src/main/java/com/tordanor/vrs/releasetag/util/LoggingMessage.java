/*
 * One message of a MessageList: its text and its level (1 debug, 2 info, 3 post-import info,
 * 4 warning, 5 error). Serializable, because message lists come back from the server.
 */
package com.tordanor.vrs.releasetag.util;

import java.io.Serializable;

/**
 * Holds a logging message together with its level
 */
public class LoggingMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String message;
	private int level;

	public LoggingMessage(String message, int level) {
		this.message = message;
		this.level = level;
	}

	public String getMessage() {
		return message;
	}

	public int getLevel() {
		return level;
	}
}

/*
 * Serializable holder for the outcome of a custom task: an int status and a message, each set and
 * read through plain accessors with no validation.
 */
package com.tordanor.vrs.wf.biz.data;

import java.io.Serializable;

/**
 * Until the setters are called, the status is 0 and the message is null, per Java field defaults.
 */
public class CustomTaskResponse implements Serializable
{
	/**
	 * <b>intTaskStatus</b>: contains the task status
	 */
	private int intTaskStatus;
	
	/**
	 * <b>strStatusMessage</b>: contains error message if there is any
	 */
	private String strStatusMessage;
	
	/******************************* GET/SET METHODS ****************************/
	/**
	 * This method gets the task status
	 * @return Returns the task status
	 */
	public int getTaskStatus()
	{
		return intTaskStatus;
	}
	
	/**
	 * This	method	sets	the	task status
	 * @param tmpTaskStatus int
	 */
	public void setTaskStatus(int tmpTaskStatus)
	{
		this.intTaskStatus = tmpTaskStatus;
	}
	
	/**
	 * This method gets the status message
	 * @return Returns the status message
	 */
	public String getStatusMessage()
	{
		return strStatusMessage;
	}
	
	/**
	 * This	method	sets	the	status message
	 * @param tmpStatusMessage String
	 */
	public void setStatusMessage(String tmpStatusMessage)
	{
		this.strStatusMessage = tmpStatusMessage;
	}
	
}

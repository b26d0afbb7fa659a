/*
 * Carries one caution: a numeric code, a group name and text, whose behaviour code and label are
 * fixed to 4 and "Caution" for every instance. The text can be read raw or with &, < and > turned
 * into HTML entity codes.
 */
package com.tordanor.vrs.dgs.api;

import java.io.Serializable;

public class CautionMessage implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final int CAUTION_OUTPUT = 4;
	public static final String CAUTION_OUTPUT_MSG = "Caution";
	public static final String DEFAULT_GROUP = "Default";
	private static final String AMP_CODE = "&amp;";
	private static final String AMP = "&";
	private static final String LT_CODE = "&lt;";
	private static final String LT = "<";
	private static final String GT_CODE = "&gt;";
	private static final String GT = ">";


	private int messageCode = 0;
	/**
	 * Stays "Default" under the two constructors that take no group.
	 */
	private String messageGroup = DEFAULT_GROUP;
	private String messageText;
	
	public CautionMessage(int msgCode,String msgGroup,String msgText){
		this.messageCode = msgCode;
		this.messageGroup = msgGroup;
		this.messageText = msgText;
	}

	public CautionMessage(int msgCode,String msgText){
		this.messageCode = msgCode;
		this.messageText = msgText;
	}

	public CautionMessage(String msgText){
		this.messageText = msgText;
	}

	public String toString(){
		String outputString = "Message Code = "+this.messageCode+" , Group = "+this.messageGroup+" , Text "+this.messageText;
		return outputString;
	}
	
	/**
	 * @return the messageCode
	 */
	public int getMessageCode() {
		return this.messageCode;
	}
	/**
	 * @param msgCode the messageCode to set
	 */
	public void setMessageCode(int msgCode) {
		this.messageCode = msgCode;
	}

	/**
	 * @return the messageGroup
	 */
	public String getMessageGroup() {
		return this.messageGroup;
	}
	/**
	 * Sets the message group from the given value.
	 * @param msgGroup the value to set
	 */
	public void setMessageGroup(int msgGroup) {
		this.messageGroup = String.valueOf(msgGroup);
	}

	/**
	 * @return the messageBehaviour text
	 */
	public String getMessageBehaviourText() {
		return CAUTION_OUTPUT_MSG;
	}

	/**
	 * @return the messageBehaviour
	 */
	public int getMessageBehaviour() {
		return CAUTION_OUTPUT;
	}

	/**
	 * @return the messageText
	 */
	public String getMessageText() {
		return getMessageText(true);
	}
	
	/**
	 * @param returnHTMLCodes true if &amp;, &lt; and &gt; are to be escaped as HTML codes
	 * @return the messageText
	 */
	public String getMessageText(boolean returnHTMLCodes) {
		// Escaping needs a non-null messageText, since indexOf and replaceAll are called on it.
		String returnString = this.messageText;
		if (returnHTMLCodes) {
			
			// Only raw characters are escaped, so existing entities are kept while other raw ones
			// are still escaped: text already holding &amp; has any bare & escaped; for
			// "a & b < c" the result is "a &amp; b &lt; c".
			if (returnString.indexOf(AMP) != -1) {
				// & is handled first so the & inside &lt; and &gt; is not escaped again; the
				// lookahead skips an & that already starts one of these entities.
				returnString = returnString.replaceAll("&(?!amp;|lt;|gt;)",AMP_CODE);
			}
						
			if (returnString.indexOf(LT) != -1) {
				returnString = returnString.replaceAll(LT,LT_CODE);
			}
						
			if (returnString.indexOf(GT) != -1) {
				returnString = returnString.replaceAll(GT,GT_CODE);
			}

			return returnString;

		} else {
			return this.messageText;
		}
				

	}
	/**
	 * @param msgText the messageText to set
	 */
	public void setMessageText(String msgText) {
		this.messageText = msgText;
	}
	
}

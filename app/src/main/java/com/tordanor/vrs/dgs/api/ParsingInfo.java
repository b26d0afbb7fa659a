/*
 * Holds the settings for reading a delimited text file: the field separator (comma by default), a
 * set of comment prefixes, whether blank lines are skipped and how many leading lines to skip. It
 * only stores and answers questions about these settings. isCommentLine tests a line against every
 * prefix in the set. The set starts empty, and the single commentCode field is not used by any
 * check.
 */
package com.tordanor.vrs.dgs.api;

import java.util.HashSet;
import java.util.Iterator;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to represent the parsing information.
 *
 */
public class ParsingInfo {

	//######################################
	//          CONSTANTS
	//######################################
	public static String TAB = "\t";
	/**
	 * Ready-made values for the separator and comment settings; HASH is the default of
	 * commentCode.
	 */
	public static String COMMA = ",";
	public static String HASH = "#";

	//######################################
	//          VARIABLES
	//######################################
	/**
	 * Comment code is the start of the line.
	 */
	private HashSet<String> commentCodes = new HashSet<String>();
	/**
	 * Default the separator is comma.
	 */
	private String separator = COMMA;
	/**
	 * Comment code.
	 */
	private String commentCode = HASH;
	/**
	 * By default any blank lines should be skipped.
	 */
	private boolean skipAnyBlankLines = true;
	/**
	 * This count represents the number of lines that should be skipped from theVERY beginning of the file.
	 */
	private int initialLinesToSkip = 0;
	Log logManager = LogFactory.getLog(this.getClass().getName());
	
	/**
	 * Represesnts the information of the file to be parsed.
	 * Here the information involves the field separator and the comment codes.
	 * By default COMMA is used as a field separator.
	 */
	public ParsingInfo(){
	}
	
	public String toString(){
		// Prints the single commentCode field, not the set that isCommentLine checks.
		String outputString = "Seperator = " + this.separator + " , Comment Code = " + commentCode + " , Skip Blank Lines = " + skipAnyBlankLines + " , Lines to skip = " + initialLinesToSkip;
		return outputString;
	}

	/**
	 * @return the field separator
	 */
	public String getFieldSeparator() {
		// Defaults to COMMA; any string, including null, is stored unchecked.
		return separator;
	}
	
	/**
	 * Sets the field separator. This value is used to separate the values in the single row of the given file
	 * @param fieldSeperator
	 */
	public void setFieldSeparator(String fieldSeperator){
		this.separator = fieldSeperator;
	}

	/**
	 * Defaults to 0; the setter below stores negative values unchecked.
	 */
	public int getInitialLinesToSkip(){
		return this.initialLinesToSkip;
	}
	
	/**
	 * Sets the number of lines to skip from the beginning of the file.
	 * @param linesToSkip
	 */
	public void setInitialLinesToSkip(int linesToSkip){
		this.initialLinesToSkip = linesToSkip;
	}

	/**
	 * @return returns all the comment codes defined in this ParsingInfo object.
	 */
	public HashSet<String> getCommentCodes(){
		// Returns the live set, so adding or removing through it changes what isCommentLine
		// matches.
		return this.commentCodes;
	}

	/**
	 * Checks weather the token supplied starts with a comment code defined in the
	 * ParsingInfo. Returns true if yes. False otherwise.
	 * @param commentLine
	 */
	public boolean isCommentLine(String commentLine){
		// Prefix test against every code. With codes {"#", "//"}, "# note" is true and " # note"
		// is false because of the leading space. An empty set gives false for every line, and an
		// empty-string code matches every line.
		boolean found = false;
		Iterator<String> iterator = this.commentCodes.iterator();
		while(iterator.hasNext()){
			String code = iterator.next();
			if(commentLine.startsWith(code)){
				found = true;
				break;
			}
		}
		return found;
	}
	
	/**
	 * Checks weather the supplied string exactly matches with any comment code defined in the ParsingInfo. 
	 * Returns true if yes. False otherwise. 
	 * @param commentCode the string that we want to search for.
	 * @return true if this string exists in the comment code.
	 */
	public boolean isCommentCode(String commentCode){
		// An exact match, unlike the prefix test in isCommentLine.
		return this.commentCodes.contains(commentCode);
	}

	/**
	 * Add a new comment code in the ParsingInfo.
	 * @param parsingCommentCode
	 */
	public void addCommentCode(String parsingCommentCode){
		// The set ignores a code that is already present.
		this.commentCodes.add(parsingCommentCode);
	}
	
	/**
	 * Removes a comment code from the ParsingInfo.
	 * @param parsingCommentCode
	 */
	public void removeCommentCode(String parsingCommentCode){
		this.commentCodes.remove(parsingCommentCode);
	}

	/**
	 * Returns <tt>true</tt> if all the blank lines are skipped.
	 * Otherwise false.
	 *
	 * @return <tt>true</tt> if all blank lines are skippped.
	 */
	public boolean isSkipBlankLines() 
	{
		// Defaults to true.
		return skipAnyBlankLines;
	}

	/**
	 * Sets whether blank lines are to be skipped.
	 *
	 * @param skipBlankLines <tt>true</tt> to skip all blank lines, <tt>false</tt> not to do it.
	 */
	public void setSkipBlankLines(boolean skipBlankLines) 
	{
		this.skipAnyBlankLines = skipBlankLines;
	}

}

/*
 * Element names for the raw-content block of a report definition, kept in one place so the parsing
 * handler and other code use the same tags. Each value is matched with equals against a SAX local
 * name, so the match is case-sensitive.
 */
package com.tordanor.vrs.reportdefinition.util;

public class RawComponentXMLTags 
{

	public static final String STYLE_TAG = "Style";
	public static final String RAWUNITOFMEASUREMENT_TAG = "rawUOM";
	/**
	 * When an element with this name closes, RawContentContentHandler stops reading and returns
	 * the parser to the handler that installed it.
	 */
	public static final String CONTENT_TAG = "Content";
	public static final String CAPTION_TAG = "Cp";
	public static final String SHOW_CAPTION_TAG = "ShwCp";
	public static final String CAPTION_TEXT_TAG = "CpTxt";
	public static final String TOCENTRY_TAG = "TocDt";
	public static final String SOURCEFILE_TAG = "FileName";
	public static final String FILEFORMAT_TAG = "FileFormat";
	public static final String SLIDENUMBER_TAG = "SlideNumber";
	public static final String RETAINRELATIVEPOSITION_TAG = "RetainRelPos";
	public static final String IMPORTBACKGROUND_TAG = "ImportBG";
	public static final String IMPORTFROMMASTERSLIDE_TAG = "ImportMSlide";
	public static final String ALIGNMENT_TAG = "Align";
	/**
	 * The three indent tags are converted to doubles and Scale to a float; each can also carry a
	 * uls attribute that is recorded apart from its text.
	 */
	public static final String LEFTINDENT_TAG = "LInd";
	public static final String RIGHTINDENT_TAG = "RInd";
	public static final String TOPINDENT_TAG = "TInd";
	public static final String LEFTINDENTUSERVALUE_TAG = "LIndUsrVal";
	public static final String RIGHTINDENTUSERVALUE_TAG = "RIndUsrVal";
	public static final String TOPINDENTUSERVALUE_TAG = "TIndUsrVal";
	public static final String LEFTINDENTUSERCOORD_TAG = "LIndUsrCrd";
	public static final String RIGHTINDENTUSERCOORD_TAG = "RIndUsrCrd";
	public static final String TOPINDENTUSERCOORD_TAG = "TIndUsrCrd";
	public static final String SCALE_TAG = "Scale";

}

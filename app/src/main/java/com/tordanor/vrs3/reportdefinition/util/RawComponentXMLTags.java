/*
 * Holds the element names used when reading raw component XML, so the readers compare against
 * shared constants. RawContentContentHandler matches the children of Content against these in both
 * startElement and endElement. RawComponentContentHandler spells out "Content" and "Cp" as
 * literals that match CONTENT_TAG and CAPTION_TAG.
 */
package com.tordanor.vrs3.reportdefinition.util;

public class RawComponentXMLTags {

	// Caption Style XmlTags......
	public static final String STYLE_TAG = "Style";
	
	// Raw Content XMLTags.......
	public static final String RAWUNITOFMEASUREMENT_TAG = "rawUOM";
	
	/**
	 * CONTENT_TAG also marks where RawContentContentHandler gives the parser back to its parent,
	 * so renaming it changes where the reading of content ends.
	 */
	public static final String CONTENT_TAG = "Content";
	
	public static final String CAPTION_TAG = "Cp";
	
	public static final String  SHOW_CAPTION_TAG = "ShwCp";
	public static final String  CAPTION_TEXT_TAG = "CpTxt";

	public static final String TOCENTRY_TAG = "TocDt";
	
	public static final String SOURCEFILE_TAG = "FileName";
	
	public static final String FILEFORMAT_TAG = "FileFormat";
	
	public static final String SLIDENUMBER_TAG = "SlideNumber";
	
	public static final String RETAINRELATIVEPOSITION_TAG = "RetainRelPos";
	
	public static final String IMPORTBACKGROUND_TAG = "ImportBG";
	
	public static final String IMPORTFROMMASTERSLIDE_TAG = "ImportMSlide";
	
	public static final String ALIGNMENT_TAG = "Align";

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

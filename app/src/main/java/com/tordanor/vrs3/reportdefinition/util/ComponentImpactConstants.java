package com.tordanor.vrs3.reportdefinition.util;

/**
 * This class holds component impact constants.
 * These include default style dependent tags.
 */
public class ComponentImpactConstants {
	
	/**
	 * TEXT_PRECEEDING_HEADING_TABS_TAGS_CLASS
	 * -----------------------------------------
	 * The textual value of the path to the TextComponentListsTags class. The latter defines the
	 * default values of the form fields within the Lists (Headings), Style and Preceding tabs 
	 * for text components.
	 */
	public final static String TEXT_PRECEEDING_HEADING_TABS_TAGS_CLASS = "com.tordanor.vrs3.rg2.model.style.tags.TextComponentListsTags";
	
	/**
	 * TEXT_TEXT_TAB_TAGS_CLASS
	 * -----------------------------------------
	 * The textual value of the path to the TextComponentStyleDefaultTags class. The latter defines the default values of the form fields 
	 * within the Text tab for text components.
	 */
	public final static String TEXT_TEXT_TAB_TAGS_CLASS = "com.tordanor.vrs3.rg2.model.style.tags.TextComponentStyleDefaultTags";

	/**
	 * TEXT_LISTS_TAB_TAGS_CLASS
	 * -----------------------------------------
	 * The textual value of the path to the TextComponentListsTags class. The latter defines the default values of the form fields 
	 * within the Lists tab for text components.
	 */
	public final static String TEXT_LISTS_TAB_TAGS_CLASS = "com.tordanor.vrs3.rg2.model.style.tags.TextComponentListsTags";	
	
	
	
	
	
	
}

/*
 * Holds the placeholder tokens and patterns used for text substitution. The names wrapped in
 * dollar signs appear in two forms: a regex-escaped form, where "\\$" is a literal dollar in a
 * pattern, and, for two placeholders, a plain form with a _STRING suffix. The compiled patterns
 * each capture one argument, and ENTITY_VAR_PATTERN captures an entity name and a field. The
 * trailing lowercase strings are bare keywords with no dollar delimiters.
 */
package com.tordanor.vrs3.rg2.processing;

import java.util.regex.Pattern;

public class SubstitutionConstants {

    public static final String DOLLAR_CHAR = "$";
    /**
     * The doubled backslash gives the regex \$reportName\$, which matches the literal text
     * $reportName$.
     */
    public static final String REPORT_NAME = "\\$reportName\\$";
    public static final String SECTION_NAME = "\\$sectionName\\$";
	public static final String COMPONENT_NAME = "\\$componentName\\$";

	// Report output format placeholder.
    public static final String REPORT_OUTPUT_FORMAT = "\\$reportOutputFormat\\$";
    
	// Report output file extension placeholder.
    public static final String REPORT_DOC_EXTENSION_STRING = "$reportDocExtension$";
	/**
	 * The escaped twin of REPORT_DOC_EXTENSION_STRING, for use as a regex; the plain string above
	 * holds the literal token.
	 */
	public static final String REPORT_DOC_EXTENSION = "\\$reportDocExtension\\$";

	// Report output code placeholder.
    public static final String REPORT_OUTPUT_CODE = "\\$reportOutputCode\\$";
    
    public static final String NUM_SECTIONS = "\\$numSections\\$";
    public static final String SECTION_NUM = "\\$sectionNum\\$";

    public static final String SECTION_NUM_RESTART_STRING = "$sectionNumRestart$";
    /**
     * Same pairing as the document extension: the plain token above and its regex-escaped form
     * here.
     */
    public static final String SECTION_NUM_RESTART = "\\$sectionNumRestart\\$";

    /**
     * Group 1 captures everything up to the first ')', so the argument may be empty but cannot
     * contain ')'. For example, $sectionNumRestart(3)$ gives "3".
     */
    public static final Pattern SECTNUM_RESTART_PATTERN = Pattern.compile("\\$sectionNumRestart\\(([^)]*)\\)\\$");
    public static final Pattern SECTION_REF_PATTERN = Pattern.compile("\\$sectionRef\\(([^)]*)\\)\\$");
    public static final Pattern ENTRY_REF_PATTERN = Pattern.compile("\\$entryRef\\(([^)]*)\\)\\$");
    public static final Pattern TOC_IDENTIFIER_PATTERN = Pattern.compile("\\$TOCIdentifier\\(([^)]*)\\)\\$");

    // Matches $entityName.entityField$
    public static final Pattern ENTITY_VAR_PATTERN = Pattern.compile("\\"+ DOLLAR_CHAR + "([^\\.\\" + DOLLAR_CHAR + "]+)\\.([^\\.\\" + DOLLAR_CHAR + "]+)\\" + DOLLAR_CHAR);

    /**
     * Plain keyword strings, not patterns; they carry no dollar delimiters and are matched as they
     * stand.
     */
    public static final String TOCFORMAT_WRS = "tocformat";
    public static final String TOCTABSTOP_WRS = "toctabstop";
    public static final String TOCCOLOUR_WRS = "toccolour";

    public static final String PAGENUM_WRS = "pagenum";
    public static final String NUMPAGES = "numpages";
    public static final String PAGEREF_WRS = "pageref";
    public static final String HYPERLINKPAGE_WRS = "hyperlinkpage";
    public static final String HYPERLINKREF_WRS = "hyperlinkref";

    // Superscript marker.
    public static final String SUP_WRS = "sup";

    // Current date marker.
    public static final String TODAY_WRS = "today";
    
}

/*
 * Base for generators that stream an XML or HTML document into a new temporary file in a
 * per-tenant directory, built up from small tag-writing calls. openNewOutputFile must run first:
 * it creates the file, opens a UTF-8 stream in outp and records the HTTP path through which the
 * file is served. Every writer method goes through appendToOutput, so an element is written as
 * beginTag, any addAttribute calls, endTag, its content, then closeElement. closeOutputFile ends
 * the stream, while getWellFormedHTML only converts text and never touches the file.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.ccil.cowan.tagsoup.ElementType;
import org.ccil.cowan.tagsoup.HTMLSchema;
import org.ccil.cowan.tagsoup.Parser;
import org.ccil.cowan.tagsoup.XMLWriter;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Subclasses supply tid and drive the output; an instance holds one open file at a time, because
 * each openNewOutputFile call replaces outp and filePath.
 */
public abstract class GridMSXMLHelper {

	/**
	 * One day: 24 * 60 * 60 * 1000 = 86,400,000 ms.
	 */
	public static final long DEFAULT_TEMP_FILE_EXPIRY_MILLIS = 24 * 60 * 60 * 1000;
	public static final String EXCEL_MSXML_PREFIX = "EXCEL_";
	public static final String WORD_MSXML_PREFIX = "WORD_";
	public static final String HTML_PREFIX = "HTML_";
	public static final String XML_EXTENSION = "xml";
	public static final String HTML_EXTENSION = "htm";

	protected int tid;
	
	private static Log log = LogFactory
			.getLog(GridMSXMLHelper.class);

	/**
	 * Null before openNewOutputFile and after closeOutputFile, and at those times appendToOutput
	 * throws NullPointerException.
	 */
	private PrintStream outp = null;
	/**
	 * closeOutputFile does not clear this, so getOutputFilePath still answers after the file is
	 * closed.
	 */
	private String filePath = null;

	/**
	 * Fifteen digits, from the two-digit year down to milliseconds; it is kept per instance
	 * because SimpleDateFormat holds mutable state.
	 */
	private final SimpleDateFormat tstampFormat = new SimpleDateFormat(
			"yyMMddHHmmssSSS");

	/* ======================================== CONSTRUCTION/INITIALIZATION ======================================== */

	protected GridMSXMLHelper(int tid) {
		this.tid = tid;
	}

	/* ======================================== MSXML/HTML META-FUNCTIONS ======================================== */

	protected void openNewOutputFile(String prefix, String ext)
			throws VermilionFatalException, IOException {

		// The directory is the root data path, then the tenancy prefix, then the generated-MSXML
		// subpath; it must already exist, because createTempFile does not create it.
		String rootPath = FilePropertyManager.getProperty(tid,
				"ROOT_DATA_PATH", "VRSGlobal.properties");

		String tenancyPrefix = TenantConfigUtility
				.getTenancySpecificDirectoryPrefix(tid);

		String path = FilePropertyManager.getProperty(tid,
				"RG_GENERATED_MSXML", "/config/VRSLocal.properties");

		String strDir = VRMUtility.concatenateFilePathComponents(rootPath,
				tenancyPrefix, path);

		log.info("strDir = [" + strDir + "]");

		String strDateTime = tstampFormat.format(new Date());
		// createTempFile adds a unique random part, so prefix EXCEL_ with ext xml gives EXCEL_<15
		// digits>_<random>.xml, and two calls in the same millisecond still get different files.
		File outputFile = File.createTempFile(prefix + strDateTime + "_", "."
				+ ext, new File(strDir));

		filePath = FilePropertyManager.getProperty(tid,
				"GENERATED_MSXML_HTTP_PATH",
				"/config/VRSLocal.properties");

		filePath = VRMUtility.addTenancyToPath(filePath, tid);

		// Only the bare file name is appended, straight after the tenancy-adjusted base, so the
		// configured base has to end with a separator.
		filePath += outputFile.getName();

		// Autoflush is on; a stream left open from an earlier call is replaced without being
		// closed, so callers close before opening again.
		outp = new PrintStream(new FileOutputStream(outputFile),
				true, "UTF-8");

	}

	protected void appendToOutput(String xmlOut) {
		outp.print(xmlOut);
	}

	protected String getOutputFilePath() {
		return filePath;
	}

	protected void closeOutputFile() throws IOException {
		if (outp != null) {
			outp.close();
			outp = null;
		}
	}

	/* ===================================== XML AND HTML DOCUMENT FUNCTIONS ===================================== */

	/**
	 * Add an xml element containing a cdata value to the document.
	 * 
	 * @param tagName
	 * @param value
	 */
	protected void appendCdataElement(String tagName, String value) {

		openElement(tagName);

		// A null value produces an empty element with no CDATA section in it.
		if (value != null) {
			appendCdataVal(value);
		}

		closeElement(tagName);
	}

	/**
	 * Add a element containing a cdata value to the document.
	 * 
	 * @param tagName
	 * @param value
	 * @param useUlStyle
	 */
	protected void appendCdataElement(String tagName, String value,
			boolean useUlStyle) {

		openElement(tagName, useUlStyle);

		if (value != null) {
			appendCdataVal(value);
		}

		closeElement(tagName);
	}

	/**
	 * Add a element containing a value to the document.
	 * 
	 * @param tagName
	 * @param value
	 */
	protected void appendElement(String tagName, String value) {

		openElement(tagName);

		if (value != null) {
			// The value is written without escaping, so it must already be valid markup.
			appendToOutput(value);
		}

		closeElement(tagName);
	}

	/**
	 * Add a element containing a value to the document.
	 * 
	 * @param tagName
	 * @param value
	 * @param useUlStyle
	 */
	protected void appendElement(String tagName, String value,
			boolean useUlStyle) {

		openElement(tagName, useUlStyle);

		if (value != null) {
			appendToOutput(value);
		}

		closeElement(tagName);
	}

	/**
	 * Add an open xml element to the document.
	 * 
	 * @param tagName
	 */
	protected void openElement(String tagName) {
		// Passing true writes > and leaves the element open for content and a later closeElement;
		// singleElement passes false to get />.
		beginTag(tagName);
		endTag(true);
	}

	/**
	 * Add a single (self terminating) xml element to the document.
	 * 
	 * @param tagName
	 */
	protected void singleElement(String tagName) {
		beginTag(tagName);
		endTag(false);
	}

	/**
	 * Add an open xml element with a "uls" attribute to the document.
	 * 
	 * @param tag
	 * @param useUlStyle
	 */
	protected void openElement(String tag, boolean useUlStyle) {
		beginTag(tag);
		// The uls attribute holds the flag as ComponentXMLUtility.getYN converts it.
		addAttribute("uls", ComponentXMLUtility.getYN(useUlStyle));
		endTag(true);
	}

	/**
	 * Close xml element.
	 * 
	 * @param tagName
	 */
	protected void closeElement(String tagName) {

		// Nothing checks that tagName matches the last element opened; callers must keep opens and
		// closes balanced.
		appendToOutput("</");
		appendToOutput(tagName);
		appendToOutput(">");
	}

	/**
	 * Introduces an xml document.
	 */
	protected void beginDocument() {

		appendToOutput("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}

	/**
	 * Introduces a Word xml document.
	 */
	protected void beginWordDocument() {

		beginDocument();
		appendToOutput("<?mso-application progid=\"Word.Document\"?>");
	}

	/**
	 * Start an xml tag.
	 * 
	 * @param tagName
	 */
	protected void beginTag(String tagName) {
		appendToOutput("<");
		appendToOutput(tagName);
	}

	/**
	 * Add an xml element attribute.
	 * 
	 * @param attrName
	 * @param attrVal
	 */
	protected void addAttribute(String attrName, String attrVal) {
		appendToOutput(" ");
		appendToOutput(attrName);
		appendToOutput("=\"");

		// A null value still writes the attribute as name="", and values are never escaped.
		if (attrVal != null) {
			appendToOutput(attrVal);
		}

		appendToOutput("\"");
	}

	/**
	 * Declare if the tag is open or single terminated.
	 * 
	 * @param open
	 */
	protected void endTag(boolean open) {
		if (open) {
			appendToOutput(">");
		} else {
			appendToOutput("/>");
		}
	}

	/**
	 * Remove any trailing spaces which is the MSXML's default handling. If
	 * sequential trailing spaces are required, MSXML allows a hard-space (the
	 * same conversion which takes place for the leading spaces).
	 * 
	 * @param val
	 */
	protected void appendCdataVal(String val) {

		appendCdataVal(val, false);
	}

	/**
	 * Remove any trailing spaces which is the MSXML's default handling. If
	 * sequential trailing spaces are required, MSXML allows a hard-space (the
	 * same conversion which takes place for the leading spaces).
	 * 
	 * @param val
	 * @param retainTrailingSpaces
	 */
	protected void appendCdataVal(String val, boolean retainTrailingSpaces) {

		appendToOutput("<![CDATA[");

		StringBuilder hardSpaces = null;

		if (val != null) {

			String dataVal = val;
			// Only in this mode are the trailing characters that rtrim removes replaced one for
			// one by U+00A0; otherwise val is written unchanged. Example: ab followed by two
			// spaces trims to ab, spaceCount is 2, and the output is ab plus two non-breaking
			// spaces.
			if (retainTrailingSpaces) {
				dataVal = VRMUtility.rtrim(val);
				int spaceCount = val.length() - dataVal.length();

				for (int i = 0; i < spaceCount; i++) {
					if (hardSpaces == null) {
						hardSpaces = new StringBuilder("\u00a0");
					} else {
						hardSpaces.append("\u00a0");
					}
				}
			}
			appendToOutput(dataVal);
		}

		// now close the table cell out with the hard-space chars, to get the
		// trailing spaces,
		// which have been trimmed above.
		if (hardSpaces != null) {
			// Appended before ]]>, so the hard spaces stay inside the CDATA section.
			appendToOutput(hardSpaces.toString());
		}

		appendToOutput("]]>");
	}

	/**
	 * Create an valid html string from potentially invalid html string.
	 * 
	 * @return
	 * @throws IOException
	 * @throws SAXException
	 */
	protected String getWellFormedHTML(String htmlText) throws IOException,
			SAXException {

		// A new parser and schema are made on each call, so the flag changes below apply only to
		// this parse.
		XMLReader reader = new Parser();
		HTMLSchema theSchema = new HTMLSchema();
		reader.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema",
				theSchema);

		ElementType script = theSchema.getElementType("script");
		script.setFlags(0);
		ElementType style = theSchema.getElementType("style");
		style.setFlags(1);

		Writer writer = new StringWriter();
		XMLWriter xmlWriter = new XMLWriter(writer);
		xmlWriter.setPrefix(theSchema.getURI(), "");
		ContentHandler handler = xmlWriter;
		reader.setContentHandler(handler);

		InputSource source = new InputSource(new StringReader(htmlText));
		reader.parse(source);

		// Only the exact text <p></p> matches; each such match becomes a paragraph holding a
		// non-breaking space entity.
		String htmlOutput = writer.toString().replaceAll("<p></p>",
				"<p>&#160;</p>");
		return htmlOutput;
	}

}

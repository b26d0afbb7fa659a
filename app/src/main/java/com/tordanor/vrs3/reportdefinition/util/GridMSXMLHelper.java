/*
 * Writes generated grid output (Excel or Word MSXML, or HTML) into one temporary file per helper,
 * and removes old such files. A subclass first calls openNewOutputFile, which creates a uniquely
 * named file in the tenancy's generated-MSXML directory and records the HTTP path to it. It then
 * builds the document with beginDocument and the element and attribute helpers, all of which
 * funnel through appendToOutput into the one open stream, and finally calls closeOutputFile. The
 * helpers write text as given, so the result is only well formed if callers nest open and close
 * calls correctly. cleanupGeneratedMSXMLDir is static and deletes files with these name prefixes
 * once they pass an age limit.
 */
package com.tordanor.vrs3.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.common.util.VRSStringBuilder;
import com.tordanor.vrs3.common.ejb3.utility.LoggingHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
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
 * Base helper to assist rendering of MSXML for grids
 */
public abstract class GridMSXMLHelper {
	private static Log log = LogFactory.getLog(GridMSXMLHelper.class);
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000; used when TEMP_FILE_EXPIRY_HOURS cannot be parsed.
	 */
	public static final long DEFAULT_TEMP_FILE_EXPIRY_MILLIS = 86400000L; // 24 hours
	
	/**
	 * Prefixes and extensions shared by file creation and cleanup; cleanup deletes only names
	 * matching these pairs, so a new prefix also needs adding to its filter.
	 */
	protected static final String EXCEL_MSXML_PREFIX = "EXCEL_";
	protected static final String WORD_MSXML_PREFIX = "WORD_";
	protected static final String HTML_PREFIX = "HTML_";
	protected static final String XML_EXTENSION = "xml";
	protected static final String HTML_EXTENSION = "htm";
	
	protected int tid;
	/**
	 * Stream that every append writes into; it is null until openNewOutputFile and again after
	 * closeOutputFile, and appends then fail.
	 */
	private FileOutputStream outf = null;
	/**
	 * HTTP-facing path of the current file, not its file-system path; null until a file is opened.
	 */
	private String filePath = null;
	protected GridUtility gridUtility = null;
	protected String tenancyCode = null;
	/**
	 * Per-instance formatter giving a 15-digit timestamp for file names.
	 */
	private final SimpleDateFormat tstampFormat = new SimpleDateFormat("yyMMddHHmmssSSS");
	
	protected GridMSXMLHelper(int tid) {
		this.tid = tid;
		gridUtility = new GridUtility();
	}
	
	/**
	 * Open a new outputfile with the specified prefix and extension.
	 * @param prefix
	 * @param ext
	 * @param tenancyPrefix  the tenancy prefix for the MSXML file
	 * @throws IOException
	 */
	protected void openNewOutputFile(String prefix, String ext, String tenancyPrefix) throws VermilionFatalException, IOException {
		String rootPath = FilePropertyManager.getProperty(this.tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
		// The tenancy check runs after ROOT_DATA_PATH is read but before any directory or file is
		// touched.
		if (tenancyPrefix == null || tenancyPrefix.equals("")) {
			throw new VermilionFatalException("Cannot determine tenancy-specific directory prefix. Tenancy id ["
					+ tid + "] translates to null tenancy code.", 15003);
		}

		// MASTER is used as the directory name unchanged; any other code gets a leading
		// underscore, so ABC becomes _ABC.
		if (! tenancyPrefix.equals("MASTER")) {
			tenancyPrefix = "_" + tenancyPrefix;
		}
		String path = FilePropertyManager.getProperty(this.tid, "RG_GENERATED_MSXML", "/config/VRSLocal.properties");
		String strDir = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
		String strDateTime = tstampFormat.format(new Date());
		// createTempFile inserts a unique random part between prefix+timestamp+"_" and the
		// extension, so files opened in the same millisecond still differ; it throws IOException
		// if the directory does not exist.
		File outputFile = File.createTempFile(prefix + strDateTime + "_", "." + ext, new File(strDir));
		// Returned by getOutputFilePath: the HTTP base path, with the tenancy added by
		// addTenancyToPath, then the file name alone.
		filePath = FilePropertyManager.getProperty(this.tid, "GENERATED_MSXML_HTTP_PATH", "/config/VRSLocal.properties");
		filePath = VRMUtility.addTenancyToPath(filePath, this.tid);
		filePath = filePath + outputFile.getName();
		outf = new FileOutputStream(outputFile);
	}
	
	/**
	 * Append the MSXML to the output
	 * @param xmlOut
	 */
	protected void appendToOutput(String xmlOut) throws IOException {
		try {
			InputStream in = null;
			
			in = new ByteArrayInputStream(xmlOut.getBytes("UTF8"));
			byte[] buffer = new byte[4096];
			int n = 0;
			while( -1 != (n = in.read(buffer))) {
				outf.write(buffer, 0, n);
			}
			outf.flush();
		}
		catch(IOException e) {
			throw e;
		}
	}
	/**
	 * Append the MSXML to the output
	 * @param xmlOutVRSStringBuilder
	 */
	protected void appendToOutput(VRSStringBuilder xmlOutVRSStringBuilder) throws IOException {
		try {
			if(xmlOutVRSStringBuilder!=null)
			{
				// A null builder writes nothing.
				xmlOutVRSStringBuilder.toOutputStream(outf, true);
			}
		}
		catch(IOException e) {
			throw e;
		}
	}
	
	/**
	 * Get the path to the output file
	 * @return the path
	 */
	public String getOutputFilePath() {
		return this.filePath;
	}
	
	/**
	 * Close the output file
	 */
	protected void closeOutputFile() throws IOException {
		if(this.outf != null) {
			// Nulling the field makes a second close do nothing; any later append hits the null
			// stream.
			this.outf.close();
			this.outf = null;
		}
	}

	/**
	 * Generate an element with CDATA in the value 
	 * @param tagName
	 * @param value
	 * @throws IOException
	 */
	protected void appendCdataElement(String tagName, String value) throws IOException {
		// A null value gives an empty element such as <Name></Name>.
		openElement(tagName);
		if (null != value) {
			appendCdataVal(value);
		}
		closeElement(tagName);
	}
	
	/**
	 * Generate an element with CDATA in the value 
	 * @param tagName
	 * @param value
	 * @param useUlStyle
	 * @throws IOException
	 */
	protected void appendCdataElement(String tagName, String value, boolean useUlStyle) throws IOException {
		openElement(tagName, useUlStyle);
		if (null != value) {
			appendCdataVal(value);
		}
		closeElement(tagName);
	}
	
	/**
	 * Generate an element without CDATA in the value 
	 * @param tagName
	 * @param value
	 * @throws IOException
	 */
	protected void appendElement(String tagName, String value) throws IOException {
		openElement(tagName);
		if (null != value) {
			// The value is written without escaping, so characters such as < or & must already be
			// escaped; appendCdataElement takes raw text.
			appendToOutput(value);
		}
		closeElement(tagName);
	}
	
	/**
	 * Generate an element without CDATA in the value 
	 * @param tagName
	 * @param value
	 * @param useUlStyle
	 * @throws IOException
	 */
	protected void appendElement(String tagName, String value, boolean useUlStyle) throws IOException {
		openElement(tagName, useUlStyle);
		if (null != value) {
			appendToOutput(value);
		}
		closeElement(tagName);
	}
	
	/**
	 * Open an element
	 * @param tagName
	 * @throws IOException
	 */
	protected void openElement(String tagName) throws IOException {
		beginTag(tagName);
		// Leaves the element open; a matching closeElement must follow.
		endTag(true);
	}
	
	/**
	 * Generate a single element
	 * @param tagName
	 * @throws IOException
	 */
	protected void singleElement(String tagName) throws IOException {
		beginTag(tagName);
		// Writes a self-closing <tag/> with no content.
		endTag(false);
	}
	
	/**
	 * Open an element
	 * @param tag
	 * @param useUlStyle
	 * @throws IOException
	 */
	protected void openElement(String tag, boolean useUlStyle) throws IOException {
		beginTag(tag);
		// The uls attribute carries getYN's text for the flag, which the content handlers read
		// back with convertToBoolean.
		addAttribute("uls", ComponentXMLUtility.getYN(useUlStyle));
		endTag(true);
	}
	
	/**
	 * Close an element
	 * @param tagName
	 * @throws IOException
	 */
	protected void closeElement(String tagName) throws IOException {
		// Written as three appends, each encoded and flushed separately.
		appendToOutput("</");
		appendToOutput(tagName);
		appendToOutput(">");
	}

	/**
	 * Generate the element for the start of a document
	 * @throws IOException
	 */
	protected void beginDocument() throws IOException {
		appendToOutput("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
	}
	
	protected void beginWordDocument() throws IOException {
		beginDocument();
		// Comes after the XML declaration, which must be first in the document.
		appendToOutput("<?mso-application progid=\"Word.Document\"?>");
	}
	
	/**
	 * Generate the opening for a tag
	 * @param tagName
	 * @throws IOException
	 */
	protected void beginTag(String tagName) throws IOException {
		appendToOutput("<");
		appendToOutput(tagName);
	}
	
	/**
	 * Add an attribute to a tag
	 * @param attrName
	 * @param attrVal
	 * @throws IOException
	 */
	protected void addAttribute(String attrName, String attrVal) throws IOException {
        // The value goes between double quotes unescaped; null gives an empty value, name="".
        appendToOutput(" ");
        appendToOutput(attrName);
        appendToOutput("=\"");
        if (null != attrVal) {
        	appendToOutput(attrVal);
        }
        appendToOutput("\"");
	}
	
	/**
	 * Close a tag
	 * @param open is the tag an opening tag or a single element?
	 */
	protected void endTag(boolean open) throws IOException {
		// true writes ">" and leaves the element open for content; false writes "/>", which makes
		// it an empty element.
		if(open) {
			appendToOutput(">");
		}
		else {
			appendToOutput("/>");
		}
	}
	
	/**
	 * Generate CDATA into the output
	 * @param val
	 * @throws IOException
	 */
	protected void appendCdataVal(String val) throws IOException {
		// The default keeps the value exactly as given, trailing spaces included.
		appendCdataVal(val, false);
	}
	
	protected void appendCdataVal(String val, boolean retainTrailingSpaces) throws IOException {
		appendToOutput("<![CDATA[");
		StringBuilder hardSpaces = null;
		if (null != val) {
			String dataVal = val;
			if (retainTrailingSpaces) {
				// Example: for "Total  ", if rtrim strips the two trailing spaces, spaceCount is
				// 2, so "Total" is written followed by two U+00A0 characters.
				dataVal = VRMUtility.rtrim(val);
				int spaceCount = val.length() - dataVal.length();
				// trailing spaces are written as non-breaking spaces
				for (int i=0; i<spaceCount; i++) {
					if (null == hardSpaces) {
						hardSpaces = new StringBuilder("\u00A0");
					} else {
						hardSpaces.append("\u00A0");
					}
				}
			}
			appendToOutput(dataVal);
		}
		// With no trailing spaces no buffer is built; a null value gives an empty CDATA section.
		if (null != hardSpaces) {
			appendToOutput(hardSpaces.toString());
		}
		appendToOutput("]]>");
	}
	
	/**
	 * Turn possibly invalid HTML into well-formed XHTML
	 * @param htmlText
	 * @return a well-formed string of XHTML
	 * @throws IOException
	 * @throws SAXException
	 */
	protected String getWellFormedHTML(String htmlText) throws IOException, SAXException {
		XMLReader r = new Parser();
		HTMLSchema theSchema = new HTMLSchema();
		// The parser is given an explicit schema object so that the element types below can be
		// changed before parsing.
		r.setProperty("http://www.ccil.org/~cowan/tagsoup/properties/schema", theSchema);
 
		// Adjust the element flags for script and style
    	ElementType script = theSchema.getElementType("script");
    	// The flags of script and style are replaced on a schema created per call, so the change
    	// affects only this parse.
    	script.setFlags(0);
    	ElementType style = theSchema.getElementType("style");
		style.setFlags(1);		
 
		Writer w = new StringWriter();
		XMLWriter x = new XMLWriter(w);
 
		// Mapping the schema URI to an empty prefix keeps a namespace prefix off the written
		// element names.
		x.setPrefix(theSchema.getURI(), "");
		ContentHandler h = x;

		r.setContentHandler(h);
		InputSource s = new InputSource(new StringReader(htmlText));
		
		// The lenient parser sends its SAX events straight into the XMLWriter, which builds the
		// XHTML text in w.
		r.parse(s);
		// translate any "empty" <p></p> to non breaking spaces. If they're empty
		// the element gets dropped and they disappear
		return w.toString().replaceAll("<p></p>", "<p>&#160;</p>");
   	}
	
	/**
	 * Static, so it needs no open helper; it builds the directory from ROOT_DATA_PATH, the tenancy
	 * prefix from TenantConfigUtility and RG_GENERATED_MSXML.
	 */
	public static void cleanupGeneratedMSXMLDir(int tid) throws VermilionFatalException {
		String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
		String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
		String path = FilePropertyManager.getProperty(tid, "RG_GENERATED_MSXML", "/config/VRSLocal.properties");
		String strDir = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
		
		long tmpFileExpiryInMillis = 0;
		try {
			// Hours become milliseconds in long arithmetic, so 48 gives 172,800,000; any value
			// parseInt rejects, null included, falls back to 24 hours.
			tmpFileExpiryInMillis = 60L*60*1000*Integer.parseInt(FilePropertyManager.getProperty(tid, "TEMP_FILE_EXPIRY_HOURS", "/config/VRSLocal.properties"));
		} catch (Exception e) {
			LoggingHelper.logWarning(log,
					tid,
					"TEMP_FILE_EXPIRY_HOURS not set or invalid, defaulting cleanup of generated MSXML directory to a 24 hour expiry period");
			tmpFileExpiryInMillis = DEFAULT_TEMP_FILE_EXPIRY_MILLIS;
		}
		
		// Zero or a negative hour count turns cleanup off.
		if(tmpFileExpiryInMillis > 0) {
			// Copied into a final local so the anonymous filter can read it.
			final long finalTmpFileExpiry = tmpFileExpiryInMillis;
			LoggingHelper.logInfo(log,
					tid,
					"Starting cleanup of generated MSXML directory ["
					+ strDir + "]");
			
			// Implement an anonymous FileFilter
			FileFilter cleanupFilter = new FileFilter() {
				public boolean accept(File file) {
					// Accepts only regular files named WORD_…xml, EXCEL_…xml or HTML_…htm that
					// were last modified longer ago than the expiry; the clock is read per file,
					// so the cut-off shifts slightly during the scan.
					return file.isFile()
					&& ((((file.getName().startsWith(WORD_MSXML_PREFIX)) || (file
							.getName().startsWith(EXCEL_MSXML_PREFIX))) && (file
							.getName().endsWith("." + XML_EXTENSION))) || (((file
							.getName().startsWith(HTML_PREFIX)) && (file
							.getName().endsWith("." + HTML_EXTENSION)))))
					&& file.lastModified() < (System.currentTimeMillis() - finalTmpFileExpiry);
				}
			};

			File tmpDir = new File(strDir);
			File[] tmpFiles = tmpDir.listFiles(cleanupFilter);
			// listFiles gives null when the directory is missing or unreadable, and then nothing
			// is deleted; the result of each delete is not checked.
			if (tmpFiles != null) {
				for (int i = 0; i < tmpFiles.length; i++) {
					File tmpFile = tmpFiles[i];
					tmpFile.delete();
				}
			}

			LoggingHelper.logInfo(log,
					tid,
					"Finished cleanup of generated MSXML directory ["
					+ strDir + "]");
		}
		else {
			LoggingHelper.logInfo(log,
					tid,
					"Cleanup of generated MSXML directory ["
					+ strDir + "] is disabled");
		}
	}

}

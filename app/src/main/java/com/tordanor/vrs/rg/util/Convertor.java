/*
 * Turns a report's generated data XML into a set of output files that share one path prefix: a
 * data file written as XML or, through a configured XSL stylesheet, as CSV; component files for
 * text elements; a .stderr file; a .info summary; a .log file; and finally a .idx file listing the
 * others. XMLGenerator drives a run. It sets the prefix, format and report id that the private
 * helpers read from fields, then walks the parsed input with componentData, which gathers Data
 * elements and error text into fields and writes text components as it goes. Every helper appends
 * its file name to IndexFileContent, so the index is written last.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.FilePropertyManager;
import com.tordanor.vrs.common.util.TenantConfigUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.biz.bd.CoreBD;
import com.tordanor.vrs.core.biz.data.EntityDataListData;
import com.tordanor.vrs.core.biz.data.EntityFieldQueryData;
import com.tordanor.vrs.dgs.biz.data.DSTDefnListData;
import com.tordanor.vrs.dgs.biz.db.DSTTableDAO;
import com.tordanor.vrs.reportdefinition.util.SchemaParser;
import com.tordanor.vrs.rg.biz.data.ComponentListData;
import com.tordanor.vrs.rg.biz.data.ErrorData;
import com.tordanor.vrs.rg.biz.data.ErrorLogListData;
import com.tordanor.vrs.rg.biz.data.ReportEntityInstanceListData;
import com.tordanor.vrs.rg.biz.data.ReportInstanceData;
import com.tordanor.vrs.rg.biz.data.ReportXMLData;
import com.tordanor.vrs.rg.biz.db.ErrorLogDAO;
import com.tordanor.vrs.rg.biz.db.ReportDataInstanceDAO;
import com.tordanor.vrs.rg.biz.db.ReportEntityInstanceDAO;
import com.tordanor.vrs.rg.biz.db.ReportInstanceDAO;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.transform.XSLTransformer;
import org.xml.sax.InputSource;

public class Convertor {
	/**
	 * Passed unchanged to every property lookup, DAO query and SchemaParser this class makes.
	 */
	private int tid;
	private static Log log = LogFactory.getLog(Convertor.class);
	// Define XML variables
	private SAXBuilder builder;
	/**
	 * Holds the most recent document parsed by getXmlDocument. Each parse replaces it, and the
	 * methods here use the returned value instead.
	 */
	private Document document;
	/**
	 * Last XSLT result from convertXMLtoCSV, kept between calls and overwritten by each
	 * conversion.
	 */
	private Document docCSVOutput = null;
	/**
	 * Held per Convertor instance. XMLGenerator replaces it on each call,
	 * and the file-naming helpers read the report instance id from it.
	 */
	private ReportXMLData repInstDataXML = new ReportXMLData();
	// Define Strings
	private StringBuilder IndexFileContent = new StringBuilder();
	/**
	 * Trimmed text of every Error element met during the walk, one per line, later written to the
	 * .stderr file.
	 */
	private StringBuilder ErrorFileContent = new StringBuilder();
	/**
	 * A path prefix, not a full name: every output file name is this string with a suffix appended
	 * directly, with no separator added. It is null until XMLGenerator sets it.
	 */
	private String fileName = null;
	/**
	 * Text component files written so far; numbers each one, so none takes the data file's name.
	 */
	private int textFileCount = 0;
	/**
	 * Compared case-insensitively with CSV; any other value writes XML. It must be non-null before
	 * createCompXMLFile or createXMLFile run, since both call equalsIgnoreCase on it.
	 */
	private String outputFormatCd = null;

	private String saxDriverClass;
	/**
	 * Replaced by XMLGenerator with the looked-up report instance; createInfoFile reads the
	 * component list through this field rather than through its parameter.
	 */
	private ReportInstanceData repInstData = new ReportInstanceData();
	private XMLOutputter xmlOutput = new XMLOutputter();
	/**
	 * Container for every Data element found during the walk. appendComp adds clones to it, and
	 * createXMLFile later iterates its children.
	 */
	private Element eleDummy = new Element("dummy");
	/**
	 * Refers to eleDummy once the first Data element is seen and stays null before that, in which
	 * case createXMLFile writes an empty VRSDataXML root.
	 */
	private Element eleData = null;

	public Convertor(int tid) {
		this.tid = tid;
		// Builder is for internal purposes of Class to parse XML with no
		// validation
		saxDriverClass = "org.apache.xerces.parsers.SAXParser";
		builder = new SAXBuilder(saxDriverClass);
		// Do not resolve external entities or external DTDs
		builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	}

	/**
	 * Parses an in-memory XML string with the non-validating builder and also stores the result in
	 * the document field. Malformed input throws JDOMException.
	 */
	private Document getXmlDocument(String inputData)
			throws JDOMException, IOException {
		StringReader reader = new StringReader(inputData);
		InputSource objInputSource = new InputSource(reader);
		document = builder.build(objInputSource);
		return document;
	}

	/**
	 * Writes the whole string as UTF-8, replacing any existing file at that path. An IOException
	 * is logged and rethrown unchecked, so callers do not add the name to the index.
	 */
	public void writeToFile(String inputString, String fileName) {
		OutputStreamWriter out = null;
		try {
			out = new OutputStreamWriter(new FileOutputStream(fileName),
					"UTF-8");
			out.write(inputString);
			out.flush();
		} catch (IOException e) {
			log.error("File Exception " + e, e);
			throw new RuntimeException("File Exception " + e, e);
		} finally {
			if (out != null)
				try {
					// Close errors are ignored; closing in finally releases the stream even when
					// the write failed.
					out.close();
				} catch (Exception e) {
				}
		}
	}

	/**
	 * Walks the children of parentElement depth-first. Data and text children are cloned into
	 * MemryTemplateRoot. Data clones are also collected in eleDummy, text children are written at
	 * once as component files, and Error text goes to ErrorFileContent. Elements with any other
	 * name are only descended into.
	 */
	private void componentData(Connection conn, Element parentElement,
			Element MemryTemplateRoot)
			throws VermilionNonFatalException, VermilionFatalException {
		List oldList = parentElement.getChildren();
		Iterator iGdr = oldList.iterator();
		String elementName = null;
		String elementValue = null;
		Element ne = MemryTemplateRoot;
		boolean flag = false;
		int size;
		Element cloned = null;
		Element clonedArea = null;
		size = oldList.size();
		Element childGdr;
		try {
			// After this loop createXMLFile runs, and every recursive call reaches that point too.
			// The data file is therefore rewritten once per visited element, each time with all
			// Data collected so far, and each write appends its name to IndexFileContent again.
			// The outermost call finishes last, so its write, holding every Data element, is what
			// stays on disk.
			while (iGdr.hasNext()) {
				childGdr = (Element) iGdr.next();
				elementName = childGdr.getName();
				elementValue = childGdr.getTextTrim();
				List TempList = childGdr.getChildren();
				size = TempList.size();
				// Cloning matters because JDOM content can have only one parent. Adding childGdr
				// itself would move it out of the list being iterated.
				cloned = (Element) childGdr.clone();
				// Add the current XML component to the Memory
				if (elementName.equalsIgnoreCase("Data")) {
					MemryTemplateRoot.addContent(cloned);
					// A second clone is needed because cloned has just been given
					// MemryTemplateRoot as its parent. appendComp returns eleDummy itself, so
					// eleData always ends up pointing at the shared container.
					eleData = appendComp((Element) childGdr.clone(), eleDummy);
				}
				if (elementName.equalsIgnoreCase("text")) {
					MemryTemplateRoot.addContent(cloned);
					// Text components are written straight away, each to its own file named
					// after the report's display name and its number.
					createCompXMLFile(conn, (Element) childGdr.clone());
				}
				// Error text is only collected here; XMLGenerator writes it to the .stderr file
				// after the whole walk.
				if (elementName.equalsIgnoreCase("Error")) {
					ErrorFileContent.append(((Element) childGdr.clone())
							.getTextTrim());
					ErrorFileContent.append("\n");
				}
				// The recursion gets a fresh element named like the child, not MemryTemplateRoot,
				// so Data or text elements found deeper are cloned into this throwaway element.
				// eleDummy and ErrorFileContent still see them because they are fields.
				ne = new Element(cloned.getName());
				componentData(conn, childGdr, ne);
			}
			// Create the data file from the collected Data components
			createXMLFile(conn, eleData);
		} catch (Exception e) {
			log.error("Exception caught " + e);
			// Vermilion non-fatal errors stay non-fatal. Everything else, including JDOM and
			// runtime exceptions, is rethrown as fatal, both with code 10.
			if (e instanceof VermilionNonFatalException) {
				log.error("Non Fatal Error ocurred while putting the error message"+e);
				throw new VermilionNonFatalException(
						"Non Fatal Exception while Convertor.ComponentData(): "
								+ e.getMessage(),
						10);
			} else {
				log.error("Fatal Error ocurred while putting the error message"+e);
				throw new VermilionFatalException(
						"Fatal Exception while Convertor.ComponentData: "
								+ e.getMessage(),
						10);
			}
		}
	}

	/**
	 * Applies the tenant's configured XML-to-CSV stylesheet to a data XML string and returns the
	 * result as plain, trimmed text.
	 */
	private String convertXMLtoCSV(String strDataXML)
			throws VermilionNonFatalException,VermilionFatalException{
		StringBuilder sbXSL;
		StringReader readerXSL;
		Document docStyleData;
		Element rootelement;
		XSLTransformer xslTrans;
		StringBuilder TempStrBuffer;
		String CSVData = null;
		try{
			sbXSL = new StringBuilder();
			// The stylesheet path is ROOT_DATA_PATH from the global properties, then the tenant
			// directory prefix, then RG_XML_TO_CSV_XSL from the local properties. The file is
			// loaded again on every call.
			String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
			String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
			String path = FilePropertyManager.getProperty(tid, "RG_XML_TO_CSV_XSL", "/config/VRSLocal.properties");
			String fullPath = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
			log.info("fullPath = [" + fullPath + "]");
			
			sbXSL.append(CoreBD.loadTextFile(tid, fullPath));	
			
			log.debug("XML to be Changed to CSV " + strDataXML);
			// Parsing here also replaces the shared document field.
			docStyleData = getXmlDocument(strDataXML);
			rootelement = docStyleData.getRootElement();
			rootelement.getName();
			readerXSL = new StringReader(sbXSL.toString());
			// Output the transformed document
			xslTrans = new XSLTransformer(readerXSL);
			docCSVOutput = xslTrans.transform(docStyleData);
			// Only non-empty transform output is turned into text; otherwise CSVData stays null.
			if (docCSVOutput != null && docCSVOutput.getContentSize() > 0) {
				TempStrBuffer = new StringBuilder();
				TempStrBuffer.append(xmlOutput.outputString(docCSVOutput
						.getContent()));
				// Output other than a lone empty dummy element has its dummy wrapper tags removed
				// textually, leaving only the inner text.
				if (!TempStrBuffer.toString().trim().equalsIgnoreCase(
						"<dummy />")) {
					CSVData = TempStrBuffer.toString();
					CSVData = CSVData.replaceAll("<dummy>", "");
					CSVData = CSVData.replaceAll("</dummy>", "");
				} else {
					CSVData = TempStrBuffer.toString();
					CSVData = CSVData.replaceAll("<dummy\\s*/>", "");
				}
				// Serializing escapes markup characters, so they are turned back here. Because
				// &amp; is replaced last, each entity is undone once: a &lt;b&gt; &amp; c becomes
				// a <b> & c, and &amp;lt; becomes &lt;, not <.
				if (CSVData != null) {
					CSVData = CSVData.replaceAll("&lt;", "<");
					CSVData = CSVData.replaceAll("&gt;", ">");
					CSVData = CSVData.replaceAll("&amp;", "&");
				}
				log.debug("CSVData is " + CSVData);
			}
		} catch (Exception e) {
			log.error("Exception caught " + e);
			// Non-fatal errors stay non-fatal; every other exception is rethrown as fatal.
			if (e instanceof VermilionNonFatalException)
				throw new VermilionNonFatalException(
						"Error while RollBack in  ConvertXMLtoCSV()of Convertor. Error Message:"
								+ e.getMessage(), 10);
			else
				throw new VermilionFatalException(
						"Fatal Exception while ConvertXMLtoCSV()of Convertor: "
								+ e.getMessage(), 10);
		}
		return CSVData == null ? "" : CSVData.trim();
	}

	/**
	 * Writes one text component, wrapped in a VRSDataXML root with a UTF-8 declaration, as XML or
	 * CSV depending on outputFormatCd.
	 */
	private void createCompXMLFile(Connection conn, Element eleComDataXML)
			throws VermilionNonFatalException,
			VermilionFatalException{
		String sCompXMLFileName = null;
		StringBuilder strCompDataXML;
		StringBuilder strCompDataCSV = new StringBuilder();
		ReportInstanceDAO reportInsDAO;
		ReportInstanceData repInsData;
		try{
			reportInsDAO = new ReportInstanceDAO(conn);
			// The report instance is looked up again on every call, using the id held in the
			// repInstDataXML.
			repInsData = reportInsDAO.findByCriteria(tid, repInstDataXML.getRprtInstID());
			// The name is the prefix plus the report's display name, as createXMLFile builds it,
			// then _text and this file's number, so neither overwrites the other.
			sCompXMLFileName = fileName + repInsData.getDispReportName() + "_text" + (++textFileCount);
			strCompDataXML = new StringBuilder();
			// Create XML document with information from Root Node
			strCompDataXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			strCompDataXML.append("<VRSDataXML>");
			strCompDataXML.append(xmlOutput.outputString(eleComDataXML));
			strCompDataXML.append("</VRSDataXML>");
			if (outputFormatCd.equalsIgnoreCase("CSV")) {
				strCompDataCSV.append(convertXMLtoCSV(strCompDataXML
						.toString()));
				// Every | in the converted text becomes a newline, including any that came from
				// data values, so a|b| is written as a and b on separate lines.
				writeToFile(strCompDataCSV.toString().replace('|', '\n'),
						sCompXMLFileName);
				// Add this File to the Index File Contents
				IndexFileContent.append(sCompXMLFileName);
				IndexFileContent.append("\n");
				log.debug("WriteToFile CSV " + strCompDataCSV);
			} else {
				writeToFile(strCompDataXML.toString(), sCompXMLFileName);
				// Add this File to the Index File Contents
				IndexFileContent.append(sCompXMLFileName);
				IndexFileContent.append("\n");
				log.debug("WriteToFile XML" + strCompDataXML);
			}
		} catch (Exception e) {
			log.error("Exception caught " + e);
			// As in the other helpers, non-fatal errors stay non-fatal and anything else is
			// rethrown as fatal.
			if (e instanceof VermilionNonFatalException)
				throw new VermilionNonFatalException(
						"Error while VermilionFatalException in CreateCompXMLFile() of "+
						"Convertor. ERROR:"
								+ e.getMessage(), 10);
			else
				throw new VermilionFatalException(
						"Fatal Exception while CreateCompXMLFile() of Convertor. ERROR: "
								+ e.getMessage(), 10);
		}
	}

	/**
	 * Writes the collected Error text to prefix + report instance id + .stderr and lists it in the
	 * index. The file is written even when no Error element was found, leaving it empty.
	 */
	private void createErrorFile(String ErrorContent)
			throws VermilionNonFatalException, VermilionFatalException{
		String ErrorFileName = null;
		try{
			ErrorFileName = fileName + repInstDataXML.getRprtInstID()
					+ ".stderr";
			writeToFile(ErrorContent, ErrorFileName);
			// Add this File to the Index File Contents
			IndexFileContent.append(ErrorFileName);
			IndexFileContent.append("\n");
		} catch (Exception e) {
			log.error("Exception caught " + e);
			if (e instanceof VermilionNonFatalException)
				throw new VermilionNonFatalException(
						"Error while VermilionFatalException in  CreateErrorFile()of Convertor. Error Message:"
								+ e.getMessage(), 10);
			else
				throw new VermilionFatalException(
						"Fatal Exception while CreateErrorFile()of Convertor: "
								+ e.getMessage(), 10);
		}
	}

	/**
	 * Builds a plain-text summary of the report instance, its dimension values and its component
	 * data sources, and writes it to prefix + report instance id + .info.
	 */
	private void createInfoFile(Connection conn, ReportInstanceData repInstData)
			throws VermilionNonFatalException,
			VermilionFatalException{
		String sInfoFileName = null;
		StringBuilder sbInfo;
		ReportDataInstanceDAO repDataInstDAO = null;
		DSTTableDAO dstTableDAO = null;
		ReportEntityInstanceDAO repEntityInstDAO = null;
		ComponentListData compLD = null;
		EntityDataListData entityLD = null;
		ReportEntityInstanceListData repEntityInstLD = null;
		EntityFieldQueryData entityData = new EntityFieldQueryData();
		try {
			sbInfo = new StringBuilder();
			sbInfo.append("Report Template : ");
			sbInfo.append(repInstData.getReportName());
			sbInfo.append("(" + repInstData.getReportInstID() + ")" + "\n");
			sbInfo.append("Output Format : ");
			sbInfo.append(repInstData.getOutFormat() + "\n");
			sbInfo.append("Output Language : ");
			sbInfo.append(repInstData.getOutLang() + "\n");
			sbInfo.append("Priority : ");
			sbInfo.append(repInstData.getPriority() + "\n");
			sbInfo.append("Requested By : ");
			sbInfo.append(repInstData.getCreatedBy() + "\n");
			sbInfo.append("Requested Date : ");
			// With three y letters SimpleDateFormat still prints the full year, because only
			// exactly two letters truncate it. MMM gives the month's short name in the default
			// locale.
			SimpleDateFormat formatter = new SimpleDateFormat(
					"dd-MMM-yyy HH:mm:ss");
			sbInfo.append(formatter.format(repInstData.getStrtDate()) + "\n");
			sbInfo.append("Dimensions : ");
			repEntityInstDAO = new ReportEntityInstanceDAO(conn);
			repEntityInstLD = repEntityInstDAO.findByCriteria(tid, Integer.toString(repInstData
					.getReportInstID()));
			// Each entity instance adds its entity name = row description. The entity's field
			// values are fetched with the instance's modifier as user, and the pairs follow one
			// another with nothing between them.
			if(repEntityInstLD!=null){
				for (int ii = 0; ii < repEntityInstLD.getSize(); ii++) {
					int iEntityID = repEntityInstLD.getFieldAt(ii).getEntityID();
					int iRowID = repEntityInstLD.getFieldAt(ii).getEntityRowID();
					entityData.setCompId(iEntityID);
					entityData.setUserId(repInstData.getModifdByID());
					entityLD = CoreBD.getFieldValues(tid, entityData);
					sbInfo.append(entityLD.getFieldValues().getEntityInfo()
							.getEntityName()
							+ " = ");
					sbInfo.append(entityLD.getFieldValues()
							.getEntityRow(iRowID).getDescFieldData().getValue());
				}
			}
			sbInfo.append("\nContents : \n");
			repDataInstDAO = new ReportDataInstanceDAO(conn);
			dstTableDAO = new DSTTableDAO(conn);
			// A lookup failure is treated like having no components: the Contents section is left
			// empty instead of failing the whole file.
			try {
				// This reads the repInstData field, not the parameter. XMLGenerator assigns the
				// field to the same object it passes in, so the two match there.
				compLD = repDataInstDAO
						.findByCriteria(tid, this.repInstData.getReportInstID());
			} catch (Exception ee) {
				compLD = null;
			}
			if (compLD != null) {
				for (int jj = 0; jj < compLD.getSize(); jj++) {
					sbInfo.append("\tCounter : ");
					// convertToInt is given 0 as its default. Ids that are not positive, and ids
					// with no DST definition, leave the line showing only its Counter label.
					int dstId = VRMUtility.convertToInt(compLD.getComponenDataAt(
							jj).getDstID(), 0);
					if (dstId > 0) {
						DSTDefnListData dstData = dstTableDAO
								.findByPrimaryKey(tid,dstId);
						if (dstData != null) {
							sbInfo.append(dstData.getDSTName());
						}
					}
				}
			}
			sbInfo.append("\n[eof]");
			// create info file
			sInfoFileName = fileName + repInstData.getReportInstID()
					+ ".info";
			writeToFile(sbInfo.toString(), sInfoFileName);
			// Add this File to the Index File Contents
			IndexFileContent.append(sInfoFileName);
			IndexFileContent.append("\n");
		} catch (Exception e) {
			// As in the sibling helpers, any other exception becomes fatal here, and non-fatal
			// errors are logged at info level only.
			if (e instanceof VermilionNonFatalException){
				log.info("[Convertor-createInfoFile] Non-Fatal Error: "+e.toString());
				throw new VermilionNonFatalException(
						"Vermilion Non-Fatal Exception in createInfoFile() of "+
						"Convertor. ERROR: "+ e.toString(), 10);
			}
			else if (e instanceof VermilionFatalException){
				log.error("[Convertor-createInfoFile] Fatal Error: "+e.toString(),e);
				throw new VermilionFatalException(
						"Fatal Exception while createInfoFile() of Convertor. ERROR: "+ e.toString(), 10);
			}
			else{
				log.error("[Convertor-createInfoFile] Fatal Error: "+e.toString(),e);
				throw new VermilionFatalException(
						"Fatal Exception while createInfoFile() of Convertor. ERROR: "+ e.toString(), 10);	
			}
		}
	}

	/**
	 * Copies the log text of every error-log entry whose code is LOG, ignoring case, one per line,
	 * into prefix + report instance id + .log. Entries with other codes are left out, and the file
	 * is written even if it ends up empty.
	 */
	private void createLogFile(ErrorLogListData ErrorLogLD)
			throws VermilionNonFatalException,
			VermilionFatalException{
		String LogFileName = null;
		try{
			StringBuilder ErrorData1 = new StringBuilder();
			for (int ErrorCnt = 0; ErrorCnt < ErrorLogLD.getSize(); ErrorCnt++) {
				if (ErrorLogLD.getErrorDataAt(ErrorCnt).getErrorCode()
						.equalsIgnoreCase("LOG")) {
					ErrorData1.append(ErrorLogLD.getErrorDataAt(ErrorCnt)
							.getErrorTextLog()
							+ "\n");
				}
			}
			LogFileName = fileName + repInstDataXML.getRprtInstID()
					+ ".log";
			writeToFile(ErrorData1.toString(), LogFileName);
			// Add this File to the Index File Contents
			IndexFileContent.append(LogFileName);
			IndexFileContent.append("\n");
		} catch (Exception e) {
			log.error("Exception caught " + e);
			if (e instanceof VermilionNonFatalException)
				throw new VermilionNonFatalException(
						"Error while VermilionFatalException in  CreateLogFile()of Convertor. Error Message:"
								+ e.getMessage(), 10);
			else
				throw new VermilionFatalException(
						"Fatal Exception while CreateLogFile()of Convertor: "
								+ e.getMessage(), 10);
		}
	}

	/**
	 * Runs a whole conversion. It sets the shared report id, format and path prefix, parses the
	 * input and walks it, then writes the .stderr, .info and .log files, and the .idx index last.
	 */
	public void XMLGenerator(Connection conn, String _strDataXML,
			ReportXMLData _rprtInstDataXML, String _outputFormatCd)
			throws VermilionNonFatalException,
			VermilionFatalException{
		ReportInstanceDAO repInstDAO = null;
		Element elMemTemplateRoot = null;
		ErrorLogDAO errLogDAO = null;
		ErrorData errLogData = new ErrorData();
		ErrorLogListData errLogLD = null;
		try{
			repInstDataXML = _rprtInstDataXML;
			outputFormatCd = _outputFormatCd;
			log.debug("InputXML Loaded " + _strDataXML);
			// The prefix is built the same way as the stylesheet path, from ROOT_DATA_PATH, the
			// tenant directory prefix and RG_GENERATED_FILE.
			String rootPath = FilePropertyManager.getProperty(tid, "ROOT_DATA_PATH", "VRSGlobal.properties");
			String tenancyPrefix = TenantConfigUtility.getTenancySpecificDirectoryPrefix(tid);
			String path = FilePropertyManager.getProperty(tid, "RG_GENERATED_FILE", "/config/VRSLocal.properties");
			String fullPath = VRMUtility.concatenateFilePathComponents(rootPath, tenancyPrefix, path);
			log.info("fileName = [" + fileName + "]");
			fileName = fullPath;
		
			// If parsing fails, no output file is written, and the catch below rethrows the
			// error as fatal.
			Document docDataXML = getXmlDocument(_strDataXML);
			//Create an DummyHolder, which holds the xml components in memory 
			elMemTemplateRoot = new Element("VRSDataXML");
			// The walk must come first: it fills ErrorFileContent and writes the data and text
			// files whose names lead the index.
			if (docDataXML != null) {
				//Load a document containing rows in memory
				componentData(conn, docDataXML.getRootElement(),
						elMemTemplateRoot);
				// Create a error file , which contains specific details on
				// errors
				createErrorFile(ErrorFileContent.toString());
				repInstDAO = new ReportInstanceDAO(conn);
				// The lookup result replaces the repInstData field before createInfoFile runs,
				// since that method reads the component list through the field.
				repInstData = repInstDAO
						.findByCriteria(tid, repInstDataXML.getRprtInstID());
				// Create a report information file
				createInfoFile(conn, repInstData);
				// Error-log entries are selected by report instance id only; createLogFile then
				// keeps those with code LOG.
				errLogData.setReportInstanceID(repInstDataXML.getRprtInstID());
				errLogDAO = new ErrorLogDAO(conn);
				errLogLD = errLogDAO.findByCriteria(tid,errLogData);
				createLogFile(errLogLD);
				// The index is written last, so it lists every file produced above, each on its
				// own line, but never itself.
				String idxFileName = fileName + repInstDataXML.getRprtInstID()
						+ ".idx";
				// Create a Index File which contains names of all files,
				// excluding INDEX file
				writeToFile(IndexFileContent.toString(), idxFileName);
			}
		} catch (Exception e) {
			log
					.error("[Convertor-XMLGenerator] Problem converting XML/CSV. ERROR: "+e.toString());
			if (e instanceof VermilionNonFatalException)
				throw new VermilionNonFatalException(
						"Error while RollBack in XMLGenerator() of Convertor. ERROR:"
								+ e.getMessage(), 10);
			else
				throw new VermilionFatalException(
						"Fatal Exception while XMLGenerator() of Convertor. ERROR: "
								+ e.getMessage(), 10);
		}
	}

	/**
	 * Adds eleData as the last child of eleDummy and returns eleDummy; if the container is null,
	 * nothing is added and null is returned. eleData must have no parent, which is why callers
	 * pass a clone.
	 */
	private Element appendComp(Element eleData, Element eleDummy) {
		if (eleDummy != null)
			eleDummy.addContent(eleData);
		return eleDummy;
	}

	/**
	 * Serializes each collected Data element, wraps them in one VRSDataXML document, sorts their
	 * records by id, and writes the result as XML or CSV under prefix + display report name.
	 */
	private void createXMLFile(Connection conn, Element eleCompXML)
			throws VermilionNonFatalException,
			VermilionFatalException {
		String sCompXMLFileName = null;
		StringBuilder strCompDataXML;
		StringBuilder strCompDataCSV = new StringBuilder();
		ReportInstanceDAO reportInsDAO;
		ReportInstanceData repInsData;
		Element eleData = null;
		String strData = null;
		SchemaParser schema = new SchemaParser(tid);
		Document docData = null;
		Iterator itrCompData = null;
		String strCompData = null;
		List lstCompData = null;
		try {
			reportInsDAO = new ReportInstanceDAO(conn);
			repInsData = reportInsDAO.findByCriteria(tid, repInstDataXML
					.getRprtInstID());
			sCompXMLFileName = fileName + repInsData.getDispReportName();
			strCompDataXML = new StringBuilder();
			// Create XML document with information from Root Node
			strCompDataXML.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
			strCompDataXML.append("<VRSDataXML>");
			// A null container, as when no Data element was seen, leaves the document as an empty
			// VRSDataXML root.
			if (eleCompXML != null) {
				lstCompData = eleCompXML.getChildren();
			}
			if (lstCompData != null) {
				itrCompData = lstCompData.iterator();
			}
			if (itrCompData != null) {
				while (itrCompData.hasNext()) {
					docData = new Document();
					eleData = (Element) itrCompData.next();
					if (eleData != null) {
						// Each child is cloned and made the root of its own Document, so
						// docToString can serialize it without taking it out of eleDummy. The
						// detach call finds no parent on a fresh clone.
						Element eleDataNew = (Element) eleData.clone();
						eleDataNew = (Element) eleDataNew.detach();
						docData.addContent(eleDataNew);
						eleDataNew = null;
						strData = schema.docToString(docData);
						// Null or empty serializations are skipped, so such an element adds no
						// text.
						if (strData != null && strData.length() != 0) {
							strCompDataXML.append(strData);
						}
					}
					docData = null;
				}
			}
			strCompDataXML.append("</VRSDataXML>");
			strCompData=strCompDataXML.toString();
			
			// sortDataXML returns its input unchanged if sorting fails, so in that case the
			// unsorted document is still written.
			strCompData=sortDataXML(strCompData);
			strCompData="<?xml version=\"1.0\" encoding=\"UTF-8\"?>"+strCompData;
			
			// Same output path as createCompXMLFile: CSV goes through the stylesheet and has every
			// | turned into a newline, while XML is written as sorted.
			if (outputFormatCd.equalsIgnoreCase("CSV")) {
				strCompDataCSV.append(convertXMLtoCSV(strCompData));
				writeToFile(strCompDataCSV.toString().replace('|', '\n'),
						sCompXMLFileName);
				// Add this File to the Index File Contents
				IndexFileContent.append(sCompXMLFileName);
				IndexFileContent.append("\n");
				log.debug("WriteToFile CSV " + strCompDataCSV);
			} else {
				writeToFile(strCompData, sCompXMLFileName);
				// Add this File to the Index File Contents
				IndexFileContent.append(sCompXMLFileName);
				IndexFileContent.append("\n");
				log.debug("WriteToFile XML" + strCompData);
			}
		} catch (Exception e) {
			log.error("Exception caught " + e.toString() ,e);
			if (e instanceof VermilionNonFatalException)
				throw new VermilionNonFatalException(
						"Error while VermilionFatalException in CreateXMLFile() of "+
						"Convertor. ERROR:"
								+ e.getMessage(), 10);
			else
				throw new VermilionFatalException(
						"Fatal Exception while CreateXMLFile() of Convertor. ERROR: "
								+ e.getMessage(), 10);
		}
	}
	
	/*
	 * Sorts the Record elements of each Data element by their numeric id
	 * attribute and returns the sorted output; on failure the input is returned.
	 */	
	private String sortDataXML( String strDataXML ){		
	StringBuilder sbSortDataXSL=null;
	SchemaParser schema=null;	
	StringReader readerSortData;
	XSLTransformer xslSortTransForm;
	Document dataXML=null;
	Document sortedDataXML=null;
	String strSortedXML=null;
	try
	{		
		// The stylesheet keeps, for each Data under the root, only its compid attribute and its
		// Collist, Record and Error children, in that order. Other children and attributes of Data
		// are not copied.
		sbSortDataXSL = new StringBuilder();
		sbSortDataXSL.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sbSortDataXSL.append("<xsl:stylesheet version=\"1.0\" ");
		sbSortDataXSL.append(" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\" >");
		sbSortDataXSL.append("<xsl:output method=\"xml\" indent=\"yes\" ");
		sbSortDataXSL.append(" cdata-section-elements=\"Col\"/>");
		sbSortDataXSL.append("<xsl:template match=\"/\">");
		sbSortDataXSL.append("<VRSDataXML>");
		sbSortDataXSL.append("<xsl:for-each select=\"VRSDataXML/Data\">");
		sbSortDataXSL.append("<Data>");
		sbSortDataXSL.append("<xsl:attribute name=\"compid\">");
		sbSortDataXSL.append("<xsl:value-of select=\"@compid\"/>");
		sbSortDataXSL.append("</xsl:attribute>");		
		sbSortDataXSL.append("<xsl:copy-of select=\"Collist\"/>");
		sbSortDataXSL.append("<xsl:for-each select=\"Record\">");
		// data-type number compares ids as numbers, so ids 10, 2, 33 come out as 2, 10, 33, where
		// text order would give 10, 2, 33. A Record without a numeric id sorts as NaN, which XSLT
		// places first in ascending order.
		sbSortDataXSL.append("<xsl:sort order=\"ascending\" ");
		sbSortDataXSL.append(" data-type=\"number\" ");
		sbSortDataXSL.append(" select=\"@id\"/>");		
		sbSortDataXSL.append("<xsl:copy-of select=\".\"/>");
		sbSortDataXSL.append("</xsl:for-each>");	
		sbSortDataXSL.append("<xsl:for-each select=\"Error\">");
		sbSortDataXSL.append("<xsl:copy-of select=\".\"/>");
		sbSortDataXSL.append("</xsl:for-each>");
		sbSortDataXSL.append("</Data>");
		sbSortDataXSL.append("</xsl:for-each>");		
		sbSortDataXSL.append("</VRSDataXML>");
		sbSortDataXSL.append("</xsl:template>");
		sbSortDataXSL.append("</xsl:stylesheet>");
			//Sort records by id
			schema = new SchemaParser(tid);
			// A null input is returned as is, before any parsing.
			if(strDataXML==null)
				return strDataXML;
			
			// This parses with SchemaParser rather than this class's builder, so the document
			// field is not touched.
			dataXML=schema.getXmlDocument(strDataXML);			
			readerSortData = new StringReader(sbSortDataXSL.toString());
			// Output the transformed document
			xslSortTransForm = new XSLTransformer(readerSortData);
			sortedDataXML = xslSortTransForm.transform(dataXML);			
			log.debug("Sorted Data XML is:"+schema.docToString(sortedDataXML));
			//Assign Sorted XML document
			strSortedXML=schema.docToString(sortedDataXML);			
	}catch(Exception e)
	{	
		log.error("Error while sorting the data xml for csv and xml report generation"+ e); 
		// Any parse or transform failure falls back to the unsorted input, so a non-null input
		// always yields text to write.
		strSortedXML=strDataXML;
	}
	
	return strSortedXML;
	}
}

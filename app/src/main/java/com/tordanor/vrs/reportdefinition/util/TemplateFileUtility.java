/*
 * Resolves field references in the template file name of every section of a report Style XML
 * document and writes the resolved text back into each Template element. An absolute XPath
 * collects all /Report/SecList/Section/Template nodes in document order. Each node is then passed
 * to the inherited parseFieldValue with empty column-name, column-type and record lists, so no
 * component data set is involved.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class TemplateFileUtility extends ComponentUtility
{
	private static Log logManager = LogFactory.getLog(TemplateFileUtility.class);

	/** Resolve the field values in the section template file names of the Style XML doc.
	 * 
	 * 
	 * @param tid  The task id
	 * @param iReportInstanceID The report instance id
	 * @param iPreviewFlag flag to indicate preview or generate output
	 * @param outputLanguageCd  The output language code
	 * @param styleXMLDoc the Style XML doc
	 * @return void 
	 */
	public static void processTemplateFileName(int tid, int iReportInstanceID, int iPreviewFlag, 
			String outputLanguageCd, Document styleXMLDoc)
	throws VermilionNonFatalException, VermilionFatalException, JDOMException
	{
		// No component language is supplied here, so this one locale is passed as both the
		// component and the output locale.
		Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLanguageCd);
        XPath templatePath = XPath.newInstance("/Report/SecList/Section/Template");
		List templateElements = templatePath.selectNodes(styleXMLDoc);
		Iterator templateElementsIterator = templateElements.iterator();

		while (templateElementsIterator.hasNext()) 
		{
			Element templateElement = (Element)templateElementsIterator.next();
			
			// getText returns only the element's direct text, and setText replaces all of the
			// element's content, so any child elements under Template are dropped after this call.
			templateElement.setText(parseFieldValue(tid, templateElement.getText(), new ArrayList(0), new ArrayList(0), 
					0, new ArrayList(0), outputLocale, outputLocale));
		}
	}	

}

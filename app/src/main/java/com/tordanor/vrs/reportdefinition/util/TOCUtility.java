/*
 * Rewrites the text of a table-of-contents component's style XML in place, replacing field
 * references with values that the inherited parseFieldValue resolves against the component's data
 * set. processTOCComponent only forwards to parseTOCValues. parseTOCValues builds both locales
 * once and copies the data records once, then visits five fixed paths under the style element: the
 * default entry, the header text and footnote, and the caption text and footnote. Header and
 * caption text are resolved only when their Show flag reads exactly "1". Footnotes and the default
 * entry are resolved whenever they exist. Nothing is returned, so callers see the result only
 * through the changed element.
 */
package com.tordanor.vrs.reportdefinition.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.rg.biz.data.ComponentDataSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.xpath.XPath;

public class TOCUtility extends ComponentUtility
{
	private static Log log = LogFactory.getLog(TOCUtility.class);
	
   /** Resolve the TOC Component values
    * 
    * @param tid -the task id 
    * @param styleElement -the style element 
    * @param compData -the component data 
    * @param compLang -the component language 
    * @param outputLang -the output language 
    * @return void
    */
	public static void processTOCComponent(int tid, Element styleElement, ComponentDataSet compData, 
			String compLang, String outputLang) 
	throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException
	{
		// Forwards the arguments unchanged; the extra IOException in this signature is never
		// thrown by parseTOCValues.
		parseTOCValues(tid, styleElement, compData, compLang, outputLang);
	}

	
   /** Resolve the TOC Component values
    * 
    * @param tid - The task id 
    * @param eleStyle - Element to get the style information 
    * @param compData - The component data 
    * @param compLanguage - The component language 
    * @param outputLanguage - The output language 
    * @return void
    */
	public static void parseTOCValues(int tid, Element eleStyle, ComponentDataSet compData, 
			String compLanguage, String outputLanguage) 
	throws VermilionFatalException, VermilionNonFatalException, JDOMException
	{
		// Both locales are built once and shared by all five parseFieldValue calls below, so every
		// field is read and written with the same language pair.
		Locale componentLocale = VRMUtility.getLocaleFromLangCode(compLanguage);
		Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLanguage);
		// Starts as an empty list, so parseFieldValue gets an empty record list rather than null
		// when compData or its records are absent.
		ArrayList unsortedData = new ArrayList();
		
		if (compData != null && compData.getDataRecords() != null)
		{
			// Re-instantiate ArrayList
			unsortedData = new ArrayList(compData.getDataRecords());
		}
		// The path is relative to eleStyle and takes the first matching node; a missing node gives
		// null and this step is skipped.
		Element defaultTocDtElement = (Element)XPath.selectSingleNode(eleStyle, "Default/TocDt");

		if (defaultTocDtElement != null) 
		{
			String strInputText = defaultTocDtElement.getValue();
			// Every field in this method is resolved with the same row argument 0 and the same
			// record copy.
			defaultTocDtElement.setText(parseFieldValue(tid, strInputText, compData == null ? emptyStringList : compData.getDataColumnNames(), compData == null ? emptyStringList : compData.getDataColumnTypes(), 
					0, unsortedData, componentLocale, outputLocale));
		}

		Element hdShowElement = (Element)XPath.selectSingleNode(eleStyle, "Hd/Show");

		// The comparison is exact and case-sensitive, so a Show value such as "true" or " 1"
		// leaves Hd/Text unresolved; the header footnote below is resolved whatever this flag
		// says.
		if (hdShowElement != null && hdShowElement.getText().equals("1")) 
		{
			Element hdTextElement = (Element)XPath.selectSingleNode(eleStyle, "Hd/Text");
			
			if (hdTextElement != null) 
			{
				String strInputText = hdTextElement.getValue();
				hdTextElement.setText(parseFieldValue(tid, strInputText, compData == null ? emptyStringList : compData.getDataColumnNames(), compData == null ? emptyStringList : compData.getDataColumnTypes(), 
						0, unsortedData, componentLocale, outputLocale));
			}
		}

		Element eleHdFnTxt = (Element)XPath.selectSingleNode(eleStyle, "Hd/Footnote/FnTxt");

		if (eleHdFnTxt != null) 
		{
			String strInputText = eleHdFnTxt.getValue();
			eleHdFnTxt.setText(parseFieldValue(tid, strInputText, compData == null ? emptyStringList : compData.getDataColumnNames(), compData == null ? emptyStringList : compData.getDataColumnTypes(), 
					0, unsortedData, componentLocale, outputLocale));
		}
		
		// Caption/Text is gated the same way as the header: it is rewritten only when Caption/Show
		// is exactly "1".
		Element eleCap = (Element)XPath.selectSingleNode(eleStyle, "Caption/Show");

		if (eleCap != null && eleCap.getText().equals("1")) 
		{
			Element eleCapTxt = (Element)XPath.selectSingleNode(eleStyle, "Caption/Text");

			if (eleCapTxt != null)
			{
				String strInputText = eleCapTxt.getValue();
				eleCapTxt.setText(parseFieldValue(tid, strInputText, compData == null ? emptyStringList : compData.getDataColumnNames(), compData == null ? emptyStringList : compData.getDataColumnTypes(), 
						0, unsortedData, componentLocale, outputLocale));
			}
		}
	
		Element eleCapFnTxt = (Element)XPath.selectSingleNode(eleStyle, "Caption/Footnote/FnTxt");

		if (eleCapFnTxt != null)
		{
			String strInputText = eleCapFnTxt.getValue();
			eleCapFnTxt.setText(parseFieldValue(tid, strInputText, compData == null ? emptyStringList : compData.getDataColumnNames(), compData == null ? emptyStringList : compData.getDataColumnTypes(), 
					0, unsortedData, componentLocale, outputLocale));
		}
	
	}

}

/*
 * Resolves field references in a text component's style XML in place, following the same
 * five-field pattern as the table-of-contents utility. processTextComponent only forwards to
 * parseTextComponentValues. That method builds the component and output locales, copies the data
 * records, and rewrites the default entry, header text, header footnote, caption text and caption
 * footnote. Header and caption text are touched only when their Show flag is exactly "1". compData
 * and its record list must be non-null, because the copy is taken from them directly.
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

public class TextComponentUtility extends ComponentUtility
{
	private static Log log = LogFactory.getLog(TextComponentUtility.class);
	
	/** Process the Text component values
	 * 
	 * 
	 * @param tid -the task id
	 * @param styleElement  -the style XMl 
	 * @param compData  -the component data
	 * @param compLang  - the component language
	 * @param outputLang  - the report output language 
	 * @return void
	 */
	public static void processTextComponent(int tid, Element styleElement, ComponentDataSet compData, 
			String compLang, String outputLang) 
	throws VermilionFatalException, VermilionNonFatalException, JDOMException, IOException
	{
		// Forwards the arguments unchanged; IOException is declared here but is not thrown by
		// parseTextComponentValues.
		parseTextComponentValues(tid, styleElement, compData, compLang, outputLang);
	}


	/** For text components, parse all the text fields associated with the component
	 * 
	 * 
	 * @param tid  -the task id
	 * @param eleStyle  -the style element 
	 * @param compData  -the component data
	 * @param compLanguage  -the component language
	 * @param outputLanguage -the report output language  
	 * @return void
	 */
	public static void parseTextComponentValues(int tid, Element eleStyle, ComponentDataSet compData, 
			String compLanguage, String outputLanguage) 
	throws VermilionFatalException, VermilionNonFatalException, JDOMException
	{
		// Both locales are computed once and reused for every field below.
		Locale componentLocale = VRMUtility.getLocaleFromLangCode(compLanguage);
		Locale outputLocale = VRMUtility.getLocaleFromLangCode(outputLanguage);
		// Copies the records into a new list before any field is parsed; a null compData or a null
		// record list fails here, before any element is changed.
		ArrayList unsortedData = new ArrayList(compData.getDataRecords());

		// The lookup is relative to eleStyle; if the node is absent, the field is skipped and the
		// XML is left as it was.
		Element defaultTocDtElement = (Element)XPath.selectSingleNode(eleStyle, "Default/TocDt");

		if (defaultTocDtElement != null) 
		{
			String strInputText = defaultTocDtElement.getValue();
			defaultTocDtElement.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 
					0, unsortedData, componentLocale, outputLocale));
		}
		
		Element hdShowElement = (Element)XPath.selectSingleNode(eleStyle, "Hd/Show");
		
		// Only the exact text "1" enables the header; an empty value, "0", or any other text
		// leaves Hd/Text unresolved.
		if (hdShowElement != null && hdShowElement.getText().equals("1")) 
		{
			Element hdTextElement = (Element)XPath.selectSingleNode(eleStyle, "Hd/Text");
	
			if (hdTextElement != null) 
			{
				String strInputText = hdTextElement.getValue();
				hdTextElement.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 
						0, unsortedData, componentLocale, outputLocale));
			}
		}
		
		// The header footnote is resolved even when Hd/Show is not "1", because it is not nested
		// inside the check above.
		Element elehdFnTxt = (Element)XPath.selectSingleNode(eleStyle, "Hd/Footnote/FnTxt");

		if (elehdFnTxt != null) 
		{
			String strInputText = elehdFnTxt.getValue();
			elehdFnTxt.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 
					0, unsortedData, componentLocale, outputLocale));
		}
		
		Element eleCap = (Element)XPath.selectSingleNode(eleStyle, "Caption/Show");

		// Caption/Text uses the same exact "1" gate as the header.
		if (eleCap != null && eleCap.getText().equals("1")) 
		{
			Element eleCapTxt = (Element)XPath.selectSingleNode(eleStyle, "Caption/Text");

			if (eleCapTxt != null) 
			{
				String strInputText = eleCapTxt.getValue();
				eleCapTxt.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 
						0, unsortedData, componentLocale, outputLocale));
			}
		}
		
		// Like the header footnote, the caption footnote does not depend on Caption/Show.
		Element eleCapFnTxt = (Element)XPath.selectSingleNode(eleStyle, "Caption/Footnote/FnTxt");

		if (eleCapFnTxt != null)
		{
			String strInputText = eleCapFnTxt.getValue();
			eleCapFnTxt.setText(parseFieldValue(tid, strInputText, compData.getDataColumnNames(), compData.getDataColumnTypes(), 
					0, unsortedData, componentLocale, outputLocale));
		}
	}
}

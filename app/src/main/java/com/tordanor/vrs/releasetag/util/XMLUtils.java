package com.tordanor.vrs.releasetag.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.VRMUtility;

import java.io.File;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;
import org.jdom.xpath.XPath;

public class XMLUtils {
    private static final String SAX_DRIVER_CLASS = "org.apache.xerces.parsers.SAXParser";

    private static final XMLOutputter xmlOutputter = new XMLOutputter();


    public static Document parseXML(String xmlFileName) throws VermilionFatalException {

        try {
            SAXBuilder builder = new SAXBuilder(SAX_DRIVER_CLASS);
            // Do not resolve external entities or load external DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            return builder.build(new File(xmlFileName));
        } catch (Exception de) {
            String msg = "Error: Unable to parse xml from file [" + xmlFileName + "] . Error Message : "
                         + de.getMessage();
            LoggingHelper.outputConsoleErrorMessage(msg);
            throw new VermilionFatalException(msg, 80000);
        } 
    }



    /**
     * @param parent
     * @return
     * @throws JDOMException
     */
    public static List<ColumnNameValue> getAllChildren(Element parent) throws JDOMException {
        List<ColumnNameValue> list = new ArrayList<ColumnNameValue>();
        Iterator<Element> i = (parent.getChildren()).iterator();
        while (i.hasNext()) {
            Element element = i.next();
            boolean key = VRMUtility.convertToBoolean(element.getAttributeValue("key"));
            boolean unzip = VRMUtility.convertToBoolean(element.getAttributeValue("unzip"));

            boolean isNull = VRMUtility.convertToBoolean(element.getAttributeValue("NULL"));
            String value = null;

            if (!unzip) {
                value = element.getText();
            } else {
                Element firstChild = (Element) (XPath.selectSingleNode(element, "*[1]"));
                // An unzipped column holds its value as its first child element; without one the value is null
                if (firstChild != null)
                    value = xmlOutputter.outputString(firstChild);
                else
                    value = null;
            }

            ColumnNameValue nameValue = new ColumnNameValue(element.getName(), value, key, unzip, isNull);
            list.add(nameValue);
        }
        return list;
    }


    /**
     * <pre>
     * Returns a string formatted for xml
     * escapes characters not allowed in xml, as well as \r and \n
     * </pre>
     * 
     */
    public static String escapeXML(String text) {
        final StringBuilder result = new StringBuilder();

        if (text == null)
            return null;

        if (text.length() == 0)
            return text;

        final StringCharacterIterator iterator = new StringCharacterIterator(text);
        char character = iterator.current();
        while (character != CharacterIterator.DONE) {
            if (character == '<') {
                result.append("&lt;");
            } else if (character == '>') {
                result.append("&gt;");
            } else if (character == '\"') {
                result.append("&quot;");
            } else if (character == '\'') {
                result.append("&#039;");
            } else if (character == '&') {
                result.append("&amp;");
            } else if (character == '\r') { //ascii code 13
                result.append("&#x0D;"); //escape
            } else if (character == '\n') { //ascii code 10
                result.append("&#x0A;"); //escape
            }
            else {
                //the char is not a special one
                //add it to the result as is
                result.append(character);
            }
            character = iterator.next();
        }
        return result.toString();
    }

    /**
     * <pre>
     * Removes invalid control characters from the manual data xml 
     * Prints out the invalid character, DST ID, and DST Instance ID onto the console
     * </pre>
     * 
     * @param text
     * @param dstId
     * @param dstInstanceId
     * @return
     */
    public static String removeInvalidControlCharactersFromManualDataXML(String text, int dstId, int dstInstanceId) {
        if (text == null)
            return null;

        if (text.length() == 0)
            return text;

        String[] invalidCTable = new String[] {"\u0000", "\u0001", "\u0002", "\u0003", "\u0004", "\u0005", "\u0006",
                                               "\u0007", "\u0008", "\u000B", "\u000C", "\u000E", "\u000F", "\u0010",
                                               "\u0011", "\u0012", "\u0013", "\u0014", "\u0015", "\u0016", "\u0017",
                                               "\u0018", "\u0019", "\u001A", "\u001B", "\u001C", "\u001D", "\u001E",
                                               "\u001F"};
        for (String c : invalidCTable) {
            if (text.contains(c)) {
                //then remove the char c from the xml
                String msg =
                    "Manual data XML contains an invalid control character, Unicode [" + c.codePointAt(0) +
                    "]. DST ID [" + dstId + "], DST Instance ID[" + dstInstanceId + "]" +
                    " Removing all occurences of invalid character..";
                LoggingHelper.outputConsoleMessage(msg);
                text = text.replaceAll(c, "");
            }
        }
        return text;
    }

}

/*
 * Converts a process control screen layout state between its object form and two text forms, XML
 * and JSON, in both directions. The XML reader runs a streaming SAX parse whose handler buffers
 * each element's text and passes it to the matching setter by element name. The XML writer emits
 * one child element per property, in a fixed order, inside a single wrapper element. The JSON pair
 * maps the same names to keys and requires every key on read. All four methods are static and
 * share only the tag constants, so those names are what ties each writer to its reader.
 */
package com.tordanor.vrs.wf.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;
import com.tordanor.vrs.common.util.VRMUtility;
import com.tordanor.vrs.core.util.SelectColumnsHelper;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Contains utility methods that are helpful in extracting and setting information about
 * the layout of process control screens in the user interface.<br>
 * <br> 
 * This class is thread-safe.
 */
public class ProcessControlLayoutHelper {

    // Various XML constants
    private static final String STATE_TAG = "processControlState";
    /**
     * Each name below serves as both an XML element name and a JSON key in all four methods.
     * Renaming one changes both stored formats, and previously saved XML or JSON would then no
     * longer fill that property.
     */
    private static final String WINDOW_HEIGHT_TAG= "winHeight";
    private static final String WINDOW_WIDTH_TAG = "winWidth";
    private static final String BOUNDRY_1_2_TAG = "boundry12";
    private static final String BOUNDRY_2_3_TAG = "boundry23";
    private static final String BOUNDRY_4_5_TAG = "boundry45";
    private static final String BOUNDRY_TOP_BOTTOM_TAG = "boundryTopBottom";
    private static final String SELECTED_TAB_PANEL3_TAG = "selTabPanel3";
    private static final String SELECTED_TAB_PANEL4_TAG = "selTabPanel4";
    private static final String SELECTED_TAB_PANEL5_TAG = "selTabPanel5";
    /**
     * Profile type is copied as raw text in every direction, with no numeric or boolean
     * conversion.
     */
    private static final String PROFILE_TYPE_TAG = "profileType";
    private static final String AUTO_REFRESH_TAG = "autoRefresh";
    private static final String REFRESH_INTERVAL_TAG = "refreshInterval";
    private static final String SHOW_PANEL1_TAG = "showPanel1";
    private static final String SHOW_PANEL2_TAG = "showPanel2";
    private static final String SHOW_PANEL3_TAG = "showPanel3";
    private static final String SHOW_PANEL3_TAB1_TAG = "showPanel3Tab1";
    private static final String SHOW_PANEL3_TAB2_TAG = "showPanel3Tab2";
    private static final String SHOW_PANEL3_TAB3_TAG = "showPanel3Tab3";
    private static final String SHOW_PANEL3_TAB4_TAG = "showPanel3Tab4";
    private static final String SHOW_PANEL3_TAB5_TAG = "showPanel3Tab5";
    private static final String SHOW_PANEL3_TAB6_TAG = "showPanel3Tab6";
    private static final String SHOW_PANEL3_TAB7_TAG = "showPanel3Tab7";
    private static final String SHOW_PANEL4_TAG = "showPanel4";
    private static final String SHOW_PANEL4_TAB1_TAG = "showPanel4Tab1";
    private static final String SHOW_PANEL4_TAB2_TAG = "showPanel4Tab2";
    private static final String SHOW_PANEL5_TAG = "showPanel5";
    private static final String SHOW_PANEL5_TAB1_TAG = "showPanel5Tab1";
    private static final String SHOW_PANEL5_TAB2_TAG = "showPanel5Tab2";
    private static final String SHOW_PANEL5_TAB3_TAG = "showPanel5Tab3";
    /**
     * Only the JSON methods use this key. The XML reader has no branch for it, so a filterList
     * element in XML is ignored.
     */
    private static final String FILTERLIST_TAG = "filterList";
    /**
     * For these column list strings, tabs 1 and 2 pass through the column name encode or decode
     * helpers when written, but tab 3 never does.
     */
    private static final String PANEL5_TAB1_COLUMNS_TAG = "panel5Tab1Columns";
    private static final String PANEL5_TAB2_COLUMNS_TAG = "panel5Tab2Columns";
    private static final String PANEL5_TAB3_COLUMNS_TAG = "panel5Tab3Columns";

    /**
     * Given the specified XML, convert the XML into a process control layout state.<br><br>
     * 
     * @param optionsXML            Options XML.
     *  
     * @throws VermilionFatalException
     */
    public static ProcessControlLayoutState getStateFromXML(String optionsXML) throws VermilionFatalException {
        // The state is created before parsing. A null input, or XML that lacks some elements,
        // therefore still yields an object, with the untouched properties holding whatever
        // defaults its constructor sets.
        ProcessControlLayoutState state = new ProcessControlLayoutState();
        try {     
            // A null argument skips parsing and returns the default state without error. An empty
            // string is not caught here and is handed to the parser.
            if (optionsXML != null) {
                // A new factory, parser and handler are built on every call, so no parser or text
                // buffer is shared between concurrent callers. The only shared data are the
                // constant names.
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                SAXParser parser = parserFactory.newSAXParser();
                XMLReader xr = parser.getXMLReader();
                // Namespace processing must stay on, because the handler matches on localName,
                // which SAX fills in only when namespaces are processed. With this feature off,
                // localName can be empty, and no setter would ever be called.
                xr.setFeature("http://xml.org/sax/features/namespaces", true);
                // Do not resolve external entities or DTDs
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                // The anonymous handler captures the local state variable and fills it in during
                // the parse. Its callbacks run in document order on the calling thread.
                xr.setContentHandler(new DefaultHandler() {
                    // One buffer serves the whole document: startElement clears it, characters
                    // appends to it, and endElement reads it. As a result, each leaf element sees
                    // only the text between its own start and end tags.
                    private CharArrayWriter contents = new CharArrayWriter();
                    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException {
                        // Clearing at every start tag keeps text from an earlier sibling, or
                        // whitespace before the tag, out of the next value. When the wrapper
                        // element ends, the buffer holds only the trailing text after the last
                        // child, and that name matches no branch.
                        contents.reset();
                    }
                    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
                        // Example: for a winHeight element containing 600, the buffer holds "600"
                        // here, and the first branch calls setWinHeight(convertToInt("600", 0)).
                        String strContents = contents.toString();
                        // Names are compared case-insensitively, so WinHeight or WINHEIGHT also
                        // reach this branch. An element with no branch is ignored. If an element
                        // repeats, each occurrence calls the setter again, so the last one parsed
                        // is kept.
                        if (localName.equalsIgnoreCase(WINDOW_HEIGHT_TAG)) {
                            // Integer properties pass the raw buffered text with 0 as the second
                            // argument. The text is not trimmed here, so any whitespace inside the
                            // element reaches the converter unchanged.
                            state.setWinHeight(
                                VRMUtility.convertToInt(strContents, 0));
                        } else if (localName.equalsIgnoreCase(WINDOW_WIDTH_TAG)) {
                            state.setWinWidth(
                                VRMUtility.convertToInt(strContents, 0));
                        } else if (localName.equalsIgnoreCase(BOUNDRY_1_2_TAG)) {
                            state.setBoundry12(
                                VRMUtility.convertToInt(strContents, 0));
                        } else if (localName.equalsIgnoreCase(BOUNDRY_2_3_TAG)) {
                            state.setBoundry23(
                                VRMUtility.convertToInt(strContents, 0));
                        } else if (localName.equalsIgnoreCase(BOUNDRY_4_5_TAG)) {
                            state.setBoundry45(
                                VRMUtility.convertToInt(strContents, 0));
                        } else if (localName.equalsIgnoreCase(BOUNDRY_TOP_BOTTOM_TAG)) {
                            state.setBoundryTopBottom(
                                VRMUtility.convertToInt(strContents, 0));
                        } else if (localName.equalsIgnoreCase(SELECTED_TAB_PANEL3_TAG)) {
                            state.setSelTabPanel3(
                                VRMUtility.convertToInt(strContents, 0));
                        } else if (localName.equalsIgnoreCase(SELECTED_TAB_PANEL4_TAG)) {
                            state.setSelTabPanel4(
                                VRMUtility.convertToInt(strContents, 0));
                        } else if (localName.equalsIgnoreCase(SELECTED_TAB_PANEL5_TAG)) {
                            state.setSelTabPanel5(
                                VRMUtility.convertToInt(strContents, 0));
                        } else if (localName.equalsIgnoreCase(PROFILE_TYPE_TAG)) {
                            // Profile type is stored exactly as parsed, including any whitespace
                            // inside the element. An empty element gives an empty string rather
                            // than null.
                            state.setProfileType(strContents);
                        } else if (localName.equalsIgnoreCase(AUTO_REFRESH_TAG)) {
                            // Boolean properties go through convertToBoolean. getStateXML writes
                            // them with Boolean.toString, so XML produced by this class always
                            // carries "true" or "false" here.
                            state.setAutoRefresh(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(REFRESH_INTERVAL_TAG)) {
                            state.setRefreshInterval(
                                VRMUtility.convertToInt(strContents, 0));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL1_TAG)) {
                            state.setShowPanel1(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL2_TAG)) {
                            state.setShowPanel2(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL3_TAG)) {
                            state.setShowPanel3(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL3_TAB1_TAG)) {
                            // Panel 3 has seven tab visibility flags, panel 4 has two and panel 5
                            // has three, matching the elements getStateXML writes.
                            state.setShowPanel3Tab1(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL3_TAB2_TAG)) {
                            state.setShowPanel3Tab2(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL3_TAB3_TAG)) {
                            state.setShowPanel3Tab3(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL3_TAB4_TAG)) {
                            state.setShowPanel3Tab4(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL3_TAB5_TAG)) {
                            state.setShowPanel3Tab5(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL3_TAB6_TAG)) {
                            state.setShowPanel3Tab6(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL3_TAB7_TAG)) {
                            state.setShowPanel3Tab7(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL4_TAG)) {
                            state.setShowPanel4(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL4_TAB1_TAG)) {
                            state.setShowPanel4Tab1(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL4_TAB2_TAG)) {
                            state.setShowPanel4Tab2(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL5_TAG)) {
                            state.setShowPanel5(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL5_TAB1_TAG)) {
                            state.setShowPanel5Tab1(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL5_TAB2_TAG)) {
                            state.setShowPanel5Tab2(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL5_TAB3_TAG)) {
                            state.setShowPanel5Tab3(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(SHOW_PANEL5_TAB3_TAG)) {
                            state.setShowPanel5Tab3(
                                VRMUtility.convertToBoolean(strContents));
                        } else if (localName.equalsIgnoreCase(PANEL5_TAB1_COLUMNS_TAG)) {
                            // Column strings are stored as parsed, with no encoding or decoding.
                            // Because getStateXML decodes tabs 1 and 2 on output, those two tabs
                            // hold the decoded form after an XML round trip.
                            state.setPanel5Tab1Columns(strContents);
                        } else if (localName.equalsIgnoreCase(PANEL5_TAB2_COLUMNS_TAG)) {
                            state.setPanel5Tab2Columns(strContents);
                        } else if (localName.equalsIgnoreCase(PANEL5_TAB3_COLUMNS_TAG)) {
                            state.setPanel5Tab3Columns(strContents);
                        }
                    }
                    // A parser may deliver one element's text in several chunks, so each chunk is
                    // appended. Overwriting the buffer instead would keep only the last chunk, and
                    // a value could be cut short.
                    public void characters(char[] ch, int start, int length) throws SAXException {
                        contents.write(ch, start, length);
                    }
                });
                // Parsing is synchronous: all callbacks have run and the state is filled by the
                // time this returns. That is why the state can be returned straight after the try
                // block.
                xr.parse(new InputSource(new StringReader(optionsXML)));
            }
        } catch (ParserConfigurationException pce) { 
            // All three parse failures become the same fatal exception, with the same message and
            // code 10, and keep the original cause. A caller can tell a parser setup problem from
            // malformed XML only by examining that cause.
            throw new VermilionFatalException("Error parsing post options XML", 10, pce);     
        } catch (SAXException se) {
            throw new VermilionFatalException("Error parsing post options XML", 10, se);
        } catch (IOException ioe) {
            throw new VermilionFatalException("Error parsing post options XML", 10, ioe);
        }
        
        return state;
     }

     /**
      * Create a process control layout state from the specified JSON.
      * 
      * @param stateJSONObject             Process control layout state JSON object.
      * 
      * @return                            A new ProcessControlLayoutState object.
      * 
      * @throws VermilionFatalException
      */
     public static ProcessControlLayoutState getStateFromJSONObject(JSONObject stateJSONObject) throws VermilionFatalException {
         // Unlike the XML reader, this method requires every key. org.json's getInt, getString and
         // getBoolean throw JSONException for a missing key or a value that cannot be converted,
         // and the first failure aborts the whole read.
         ProcessControlLayoutState state = new ProcessControlLayoutState();
         try {
             // A null argument throws NullPointerException here, outside the JSONException
             // handler. getInt also accepts a numeric string such as "600", and it truncates a
             // fractional number, so 600.7 gives 600.
             state.setWinHeight(stateJSONObject.getInt(WINDOW_HEIGHT_TAG));
             state.setWinWidth(stateJSONObject.getInt(WINDOW_WIDTH_TAG));
             state.setBoundry12(stateJSONObject.getInt(BOUNDRY_1_2_TAG));
             state.setBoundry23(stateJSONObject.getInt(BOUNDRY_2_3_TAG));
             state.setBoundry45(stateJSONObject.getInt(BOUNDRY_4_5_TAG));
             state.setBoundryTopBottom(stateJSONObject.getInt(BOUNDRY_TOP_BOTTOM_TAG));
             state.setSelTabPanel3(stateJSONObject.getInt(SELECTED_TAB_PANEL3_TAG));
             state.setSelTabPanel4(stateJSONObject.getInt(SELECTED_TAB_PANEL4_TAG));
             state.setSelTabPanel5(stateJSONObject.getInt(SELECTED_TAB_PANEL5_TAG));
             // Profile type is taken verbatim, as are the three column strings below.
             state.setProfileType(stateJSONObject.getString(PROFILE_TYPE_TAG));
             // getBoolean accepts JSON booleans and the strings "true" or "false" in any case. Any
             // other value throws and fails the whole read.
             state.setAutoRefresh(stateJSONObject.getBoolean(AUTO_REFRESH_TAG));
             state.setRefreshInterval(stateJSONObject.getInt(REFRESH_INTERVAL_TAG));
             state.setShowPanel1(stateJSONObject.getBoolean(SHOW_PANEL1_TAG));
             state.setShowPanel2(stateJSONObject.getBoolean(SHOW_PANEL2_TAG));
             state.setShowPanel3(stateJSONObject.getBoolean(SHOW_PANEL3_TAG));
             state.setShowPanel3Tab1(stateJSONObject.getBoolean(SHOW_PANEL3_TAB1_TAG));
             state.setShowPanel3Tab2(stateJSONObject.getBoolean(SHOW_PANEL3_TAB2_TAG));
             state.setShowPanel3Tab3(stateJSONObject.getBoolean(SHOW_PANEL3_TAB3_TAG));
             state.setShowPanel3Tab4(stateJSONObject.getBoolean(SHOW_PANEL3_TAB4_TAG));
             state.setShowPanel3Tab5(stateJSONObject.getBoolean(SHOW_PANEL3_TAB5_TAG));
             state.setShowPanel3Tab6(stateJSONObject.getBoolean(SHOW_PANEL3_TAB6_TAG));
             state.setShowPanel3Tab7(stateJSONObject.getBoolean(SHOW_PANEL3_TAB7_TAG));
             state.setShowPanel4(stateJSONObject.getBoolean(SHOW_PANEL4_TAG));
             state.setShowPanel4Tab1(stateJSONObject.getBoolean(SHOW_PANEL4_TAB1_TAG));
             state.setShowPanel4Tab2(stateJSONObject.getBoolean(SHOW_PANEL4_TAB2_TAG));
             state.setShowPanel5(stateJSONObject.getBoolean(SHOW_PANEL5_TAG));
             state.setShowPanel5Tab1(stateJSONObject.getBoolean(SHOW_PANEL5_TAB1_TAG));
             state.setShowPanel5Tab2(stateJSONObject.getBoolean(SHOW_PANEL5_TAB2_TAG));
             state.setShowPanel5Tab3(stateJSONObject.getBoolean(SHOW_PANEL5_TAB3_TAG));
             // Tabs 1 and 2 are decoded here, reversing the encoding that getStateAsJSONString
             // applies.
             state.setPanel5Tab1Columns(
                 SelectColumnsHelper.decodeColumnNames(stateJSONObject.getString(PANEL5_TAB1_COLUMNS_TAG)));
             state.setPanel5Tab2Columns(
                 SelectColumnsHelper.decodeColumnNames(stateJSONObject.getString(PANEL5_TAB2_COLUMNS_TAG)));
             state.setPanel5Tab3Columns(stateJSONObject.getString(PANEL5_TAB3_COLUMNS_TAG));
             // filterList is required too, so JSON without it fails even when every layout key is
             // present.
             state.setFilterList(stateJSONObject.getString(FILTERLIST_TAG));
         } catch (JSONException je) {
             // JSON failures are wrapped in the fatal exception with code 10, and the
             // JSONException is kept as the cause.
             throw new VermilionFatalException("Error getting process control state from JSON", 
                 10, je);
         }
         return state;
     }
     
     /**
      * Given the specified process control layout state, convert the object into an 
      * XML representation.
      * 
      * @param state        A process control layout state 
      * @return             An XML string representation.
      */
     public static String getStateXML(ProcessControlLayoutState state) {
         // The document is built by appending to one buffer: the wrapper element is opened first
         // and closed last, and the children appear in the same order as the constants. No checked
         // exception is declared, and a null state throws NullPointerException at the first
         // getter.
         StringBuilder sbuf = new StringBuilder();
         ComponentXMLUtility.openElement(sbuf, STATE_TAG);
         // Numbers are written in plain decimal through Integer.toString. For example, a height of
         // 600 becomes the element text "600", which getStateFromXML reads back through its
         // winHeight branch.
         ComponentXMLUtility.appendElement(sbuf, WINDOW_HEIGHT_TAG, Integer.toString(state.getWinHeight()));
         ComponentXMLUtility.appendElement(sbuf, WINDOW_WIDTH_TAG, Integer.toString(state.getWinWidth()));
         ComponentXMLUtility.appendElement(sbuf, BOUNDRY_1_2_TAG, Integer.toString(state.getBoundry12()));
         ComponentXMLUtility.appendElement(sbuf, BOUNDRY_2_3_TAG, Integer.toString(state.getBoundry23()));
         ComponentXMLUtility.appendElement(sbuf, BOUNDRY_4_5_TAG, Integer.toString(state.getBoundry45()));
         ComponentXMLUtility.appendElement(sbuf, BOUNDRY_TOP_BOTTOM_TAG, Integer.toString(state.getBoundryTopBottom()));
         ComponentXMLUtility.appendElement(sbuf, SELECTED_TAB_PANEL3_TAG, Integer.toString(state.getSelTabPanel3()));
         ComponentXMLUtility.appendElement(sbuf, SELECTED_TAB_PANEL4_TAG, Integer.toString(state.getSelTabPanel4()));
         ComponentXMLUtility.appendElement(sbuf, SELECTED_TAB_PANEL5_TAG, Integer.toString(state.getSelTabPanel5()));
         // Profile type is written as stored. Unlike the other properties, it gets no toString
         // conversion.
         ComponentXMLUtility.appendElement(sbuf, PROFILE_TYPE_TAG, state.getProfileType());
         ComponentXMLUtility.appendElement(sbuf, AUTO_REFRESH_TAG, Boolean.toString(state.getAutoRefresh()));
         ComponentXMLUtility.appendElement(sbuf, REFRESH_INTERVAL_TAG, Integer.toString(state.getRefreshInterval()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL1_TAG, Boolean.toString(state.getShowPanel1()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL2_TAG, Boolean.toString(state.getShowPanel2()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL3_TAG, Boolean.toString(state.getShowPanel3()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL3_TAB1_TAG, Boolean.toString(state.getShowPanel3Tab1()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL3_TAB2_TAG, Boolean.toString(state.getShowPanel3Tab2()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL3_TAB3_TAG, Boolean.toString(state.getShowPanel3Tab3()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL3_TAB4_TAG, Boolean.toString(state.getShowPanel3Tab4()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL3_TAB5_TAG, Boolean.toString(state.getShowPanel3Tab5()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL3_TAB6_TAG, Boolean.toString(state.getShowPanel3Tab6()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL3_TAB7_TAG, Boolean.toString(state.getShowPanel3Tab7()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL4_TAG, Boolean.toString(state.getShowPanel4()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL4_TAB1_TAG, Boolean.toString(state.getShowPanel4Tab1()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL4_TAB2_TAG, Boolean.toString(state.getShowPanel4Tab2()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL5_TAG, Boolean.toString(state.getShowPanel5()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL5_TAB1_TAG, Boolean.toString(state.getShowPanel5Tab1()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL5_TAB2_TAG, Boolean.toString(state.getShowPanel5Tab2()));
         ComponentXMLUtility.appendElement(sbuf, SHOW_PANEL5_TAB3_TAG, Boolean.toString(state.getShowPanel5Tab3()));
         // Tabs 1 and 2 are decoded before writing, so the XML carries decoded column names. The
         // JSON writer encodes the same two values instead.
         ComponentXMLUtility.appendElement(sbuf, PANEL5_TAB1_COLUMNS_TAG, 
             SelectColumnsHelper.decodeColumnNames(state.getPanel5Tab1Columns()));
         ComponentXMLUtility.appendElement(sbuf, PANEL5_TAB2_COLUMNS_TAG, 
             SelectColumnsHelper.decodeColumnNames(state.getPanel5Tab2Columns()));
         // Tab 3 is written as stored, without decoding.
         ComponentXMLUtility.appendElement(sbuf, PANEL5_TAB3_COLUMNS_TAG, state.getPanel5Tab3Columns());
         //TO DO: Add filter list
         ComponentXMLUtility.closeElement(sbuf, STATE_TAG);
         
         return sbuf.toString();
     }
     
     /**
      * Given a process control layout state, get the process control layout as JSON.
      * 
      * @param state                           A process control layout state.
      * @return                                A JSON String representation of the process control layout options.
      * @throws VermilionFatalException
      */
     public static String getStateAsJSONString(ProcessControlLayoutState state) throws VermilionFatalException {
         // Keys match the XML element names. getStateFromJSONObject reads back every key written
         // here, including filterList.
         JSONObject stateJSONObject = new JSONObject();
         try {
             // Integers and booleans are stored as JSON numbers and booleans, not as strings.
             // getInt and getBoolean therefore read them back directly.
             stateJSONObject.put(WINDOW_HEIGHT_TAG, state.getWinHeight());
             stateJSONObject.put(WINDOW_WIDTH_TAG, state.getWinWidth());
             stateJSONObject.put(BOUNDRY_1_2_TAG, state.getBoundry12());
             stateJSONObject.put(BOUNDRY_2_3_TAG, state.getBoundry23());
             stateJSONObject.put(BOUNDRY_4_5_TAG, state.getBoundry45());
             stateJSONObject.put(BOUNDRY_TOP_BOTTOM_TAG, state.getBoundryTopBottom());
             stateJSONObject.put(SELECTED_TAB_PANEL3_TAG, state.getSelTabPanel3());
             stateJSONObject.put(SELECTED_TAB_PANEL4_TAG, state.getSelTabPanel4());
             stateJSONObject.put(SELECTED_TAB_PANEL5_TAG, state.getSelTabPanel5());
             // org.json's put removes the key when the value is null. A null profile type, column
             // string or filter list therefore leaves that key out, and getStateFromJSONObject
             // then throws on reading it back.
             stateJSONObject.put(PROFILE_TYPE_TAG, state.getProfileType());
             stateJSONObject.put(AUTO_REFRESH_TAG, state.getAutoRefresh());
             stateJSONObject.put(REFRESH_INTERVAL_TAG, state.getRefreshInterval());
             stateJSONObject.put(SHOW_PANEL1_TAG, state.getShowPanel1());
             stateJSONObject.put(SHOW_PANEL2_TAG, state.getShowPanel2());
             stateJSONObject.put(SHOW_PANEL3_TAG, state.getShowPanel3());
             stateJSONObject.put(SHOW_PANEL3_TAB1_TAG, state.getShowPanel3Tab1());
             stateJSONObject.put(SHOW_PANEL3_TAB2_TAG, state.getShowPanel3Tab2());
             stateJSONObject.put(SHOW_PANEL3_TAB3_TAG, state.getShowPanel3Tab3());
             stateJSONObject.put(SHOW_PANEL3_TAB4_TAG, state.getShowPanel3Tab4());
             stateJSONObject.put(SHOW_PANEL3_TAB5_TAG, state.getShowPanel3Tab5());
             stateJSONObject.put(SHOW_PANEL3_TAB6_TAG, state.getShowPanel3Tab6());
             stateJSONObject.put(SHOW_PANEL3_TAB7_TAG, state.getShowPanel3Tab7());
             stateJSONObject.put(SHOW_PANEL4_TAG, state.getShowPanel4());
             stateJSONObject.put(SHOW_PANEL4_TAB1_TAG, state.getShowPanel4Tab1());
             stateJSONObject.put(SHOW_PANEL4_TAB2_TAG, state.getShowPanel4Tab2());
             stateJSONObject.put(SHOW_PANEL5_TAG, state.getShowPanel5());
             stateJSONObject.put(SHOW_PANEL5_TAB1_TAG, state.getShowPanel5Tab1());
             stateJSONObject.put(SHOW_PANEL5_TAB2_TAG, state.getShowPanel5Tab2());
             stateJSONObject.put(SHOW_PANEL5_TAB3_TAG, state.getShowPanel5Tab3());
             // Tabs 1 and 2 are encoded here. getStateFromJSONObject decodes them on read, so
             // after a JSON round trip these two tabs are back in their original form.
             stateJSONObject.put(PANEL5_TAB1_COLUMNS_TAG, 
                 SelectColumnsHelper.encodeColumnNames(state.getPanel5Tab1Columns()));
             stateJSONObject.put(PANEL5_TAB2_COLUMNS_TAG, 
                 SelectColumnsHelper.encodeColumnNames(state.getPanel5Tab2Columns()));
             stateJSONObject.put(PANEL5_TAB3_COLUMNS_TAG, state.getPanel5Tab3Columns());
             // The filter list is included only in the JSON form of the state.
             stateJSONObject.put(FILTERLIST_TAG, state.getFilterList());
         } catch (JSONException je) {
             // Any JSONException from the puts is wrapped in the fatal exception with code 10, and
             // the cause is kept.
             throw new VermilionFatalException("Error getting user process control state as JSON",
                 10, je);
         }
 
         // The result is compact JSON text. Key order follows JSONObject's internal map, not the
         // order of the put calls, so callers must not rely on it.
         return stateJSONObject.toString();
     }

}

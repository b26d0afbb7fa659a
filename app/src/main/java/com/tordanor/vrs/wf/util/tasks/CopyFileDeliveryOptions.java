/*
 * Holds a single folder value for copy-file delivery and converts it to and from a small XML
 * fragment. The parsing constructor streams the XML through SAX, buffering text between element
 * boundaries and storing the folder element's text through setFolder, while getXML writes the same
 * tags back out. A null XML string leaves folder null, and any parser setup, SAX or IO failure is
 * rethrown as VermilionFatalException.
 */
package com.tordanor.vrs.wf.util.tasks;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.util.ComponentXMLUtility;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CopyFileDeliveryOptions
{
    public static final String COPY_FILE_DELIVERY_TAG = "copyfiledelivery";

    public static final String FOLDER_TAG = "folder";

    private String folder;

    public CopyFileDeliveryOptions()
    {
    }
    public CopyFileDeliveryOptions(String optionsXML) throws VermilionFatalException
    {
        this(optionsXML, null);
    }
    /**
     * A caller may pass a parser to reuse; when it is null, a new one is built from the default
     * SAXParserFactory. Features and the content handler are set on that parser's reader, so a
     * shared parser keeps them afterward.
     */
    public CopyFileDeliveryOptions(String optionsXML, SAXParser parser) throws VermilionFatalException
    {
        try
        {

            if (optionsXML != null)
            {
                if(parser == null)
                {
                    SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                    parser = parserFactory.newSAXParser();
                }
                XMLReader xr = parser.getXMLReader();
                // With namespaces on, localName is the unprefixed name, so a prefixed folder
                // element still matches in endElement.
                xr.setFeature("http://xml.org/sax/features/namespaces", true);
                // Do not resolve external entities
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                xr.setContentHandler(new DefaultHandler() {
                    // Collects the text since the most recent start tag; it is cleared only in
                    // startElement, not after an end tag.
                    private CharArrayWriter contents = new CharArrayWriter();

                    public void startElement(String namespaceURI, String localName, String qName, Attributes attr) throws SAXException
                    {
                        contents.reset();
                    }
                    public void endElement(String namespaceURI, String localName, String qName) throws SAXException
                    {
                        String strContents = contents.toString();

                        // Matching ignores case, so FOLDER also matches. If folder appears more
                        // than once the last one wins, and an empty element sets "" rather than
                        // null.
                        if (localName.equalsIgnoreCase(FOLDER_TAG))
                        {
                            setFolder(strContents);
                        }
                    }
                    public void characters(char[] ch, int start, int length) throws SAXException 
                    {
                        contents.write(ch, start, length);
                    }
                });
                xr.parse(new InputSource(new StringReader(optionsXML)));
            }
        }
        catch (ParserConfigurationException pce)
        {
            // All three failure types get the same message and code 10, keeping the original
            // exception as the cause.
            throw new VermilionFatalException("Error parsing copy file delivery options XML", 10, pce);
        }
        catch (SAXException se)
        {
            throw new VermilionFatalException("Error parsing copy file delivery options XML", 10, se);
        }
        catch (IOException ioe)
        {
            throw new VermilionFatalException("Error parsing copy file delivery options XML", 10, ioe);
        }
    }
    /**
     * The boolean is never read; it keeps this constructor's signature distinct from the
     * single-String XML constructor.
     */
    public CopyFileDeliveryOptions(boolean dummy, String folder)
    {
        this.folder = folder;
    }
    public String getXML()
    {
        StringBuilder sbuf = new StringBuilder();

        // Uses the same tag constants the parser matches, with folder nested inside
        // copyfiledelivery.
        ComponentXMLUtility.openElement(sbuf, COPY_FILE_DELIVERY_TAG);
        ComponentXMLUtility.appendElement(sbuf, FOLDER_TAG, getFolder());
        ComponentXMLUtility.closeElement(sbuf, COPY_FILE_DELIVERY_TAG);
        return sbuf.toString();
    }
    public String getFolder()
    {
        return this.folder;
    }
    public void setFolder(String folder)
    {
        this.folder = folder;
    }
}

/*
 * Chooses and builds the RenderingInstruction subclass for an XML string by parsing it once,
 * reading the root element's type attribute and matching it case-sensitively against the
 * RIConstants codes. The selected constructor then parses the same string again to fill its own
 * fields. An unmatched type returns null after a warning, while any parse or construction failure
 * becomes a VermilionFatalException with code 10.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.dgs.api.ri.RIConstants;
import com.tordanor.vrs.dgs.api.ri.RIDeleteColumns;
import com.tordanor.vrs.dgs.api.ri.RIDeleteComponent;
import com.tordanor.vrs.dgs.api.ri.RIDeleteSection;
import com.tordanor.vrs.dgs.api.ri.RIDeleteTableRows;

import java.io.StringReader;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.xml.sax.InputSource;

/**
 * Factory class to access the Rendering Instruction classes.
 *
 */
public class RenderingInstructionFactory {
    /**
     * Log manager for this class.
     */
    private static Log logManager = LogFactory
            .getLog(RenderingInstructionFactory.class);

    /**
     * The SAX parser driver. The Apache Xerces SAX parser is specified.
     */
    private static final String SAX_DRIVER =
            "org.apache.xerces.parsers.SAXParser";

    /**
     * Method to return the instance of rendering instruction, given the rendering
     * instruction type.
     * @param xml the XML.
     * @return the rendering instruction.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    public static RenderingInstruction
            getRenderingInstructionInstance(final String xml)
            throws VermilionFatalException {
        // Stays null when the type matches none of the four codes, so callers must check the
        // result before use.
        RenderingInstruction ri = null;
        try {
            // Parse XML
            SAXBuilder builder = new SAXBuilder(
                    SAX_DRIVER);
            // Do not resolve external entities or external DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            StringReader reader = new StringReader(xml);
            InputSource objInputSource = new InputSource(reader);
            Document document = builder.build(objInputSource);

            Element rootElement = document.getRootElement();

            // A root without a type attribute yields null here, and the equals call below then
            // throws NullPointerException, which the catch turns into the code-10 fatal exception.
            String riType = rootElement.getAttributeValue("type");

            // Only exact matches are accepted: "Delcol" builds RIDeleteColumns, while "delcol" or
            // "Delcols" falls through to the warning.
            if (riType.equals(RIConstants.RI_DELETE_COLUMN)) {
                ri = new RIDeleteColumns(xml);
            } else if (riType.equals(RIConstants.RI_DELETE_COMPONENT)) {
                ri = new RIDeleteComponent(xml);
            } else if (riType.equals(RIConstants.RI_DELETE_SECTION)) {
                ri = new RIDeleteSection(xml);
            } else if (riType.equals(RIConstants.RI_DELETE_TABLE_ROWS)) {
                ri = new RIDeleteTableRows(xml);
            } else {
                logManager
                        .warn("Unknown Rendering Instruction in getRenderingInstructionInstance of RenderingInstructionFactory. xml:"
                                + xml);
            }
        } catch (Exception e) {
            // A VermilionFatalException thrown by a constructor is also caught here and rethrown
            // as a new one with code 10, the XML in its message and the cause only in the log.
            logManager
                    .error("Exception occurred in getRenderingInstructionInstance of RenderingInstructionFactory. xml:"
                            + xml, e);
            throw new VermilionFatalException(
                    "Exception occurred in getRenderingInstructionInstance of RenderingInstructionFactory. xml:"
                            + xml,
                    10);
        }
        return ri;
    }
}

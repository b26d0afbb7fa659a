/*
 * Holds one rendering instruction as an XML string and parses it on every set, caching the root
 * element's type and target attributes for the getters. Subclasses build their XML with
 * wrapInstructionXML, which puts type and target on an Instruction root, and pass it to this
 * constructor. They implement processInstruction to edit a component's JDOM tree and may reuse the
 * static XPath helpers removeXMLElements and updateAttributes. The constructor calls the
 * overridable setInstructionXML, so a subclass override that parses more of the XML runs before
 * that subclass's field initializers.
 */
package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.rg.biz.data.ComponentListData;

import java.io.Serializable;
import java.io.StringReader;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.xml.sax.InputSource;

/**
 * Abstract class for rendering instructions.
 *
 */
public abstract class RenderingInstruction implements Serializable {
    /**
     * Log manager for this class.
     */
    private static Log logManager = LogFactory
            .getLog(RenderingInstruction.class);

    /**
     * The SAX parser driver. The Apache Xerces SAX parser is specified.
     */
    private static final String SAX_DRIVER =
            "org.apache.xerces.parsers.SAXParser";

    /**
     * The rendering instruction XML.
     */
    private String instructionXML = null;

    /**
     * The rendering instruction type (e.g. Delcol).
     */
    private String instructionType = null;

    /**
     * The rendering instruction target (e.g. Grid).
     */
    private String instructionTarget = null;

    /**
     * Constructor for the RenderingInstruction class.
     * @param xml the xml for the instruction.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    protected RenderingInstruction(final String xml)
            throws VermilionFatalException {
        // The XML is only checked through this parse: a string that is not well-formed XML fails
        // construction with VermilionFatalException.
        setInstructionXML(xml);
    }

    /**
     * Method to return the rendering instruction XML.
     * @return the rendering instruction XML.
     */
    public String getInstructionXML() {
        return instructionXML;
    }

    /**
     * Method to set the value of rendering instruction XML.
     * @param xml the rendering instruction XML.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    public void setInstructionXML(final String xml)
            throws VermilionFatalException {
        // The string is stored before parsing, so when the parse fails the object keeps the new
        // XML but the type and target from the previous call, or null on first construction.
        this.instructionXML = xml;
        logManager.info("Rendering Instruction set to :" + xml);

        // Parse it
        try {
            SAXBuilder builder = new SAXBuilder(
                    SAX_DRIVER);
            // Do not resolve external entities or external DTDs
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            StringReader reader = new StringReader(instructionXML);
            InputSource objInputSource = new InputSource(reader);
            Document document = builder.build(objInputSource);

            Element rootElement = document.getRootElement();

            // A missing attribute gives null rather than an error; for example a root of
            // <Instruction type="Delcol" target="Grid"> caches "Delcol" and "Grid".
            instructionType = rootElement.getAttributeValue("type");
            instructionTarget = rootElement.getAttributeValue("target");

        } catch (Exception e) {
            // Any parse or feature-setting failure is logged with its stack trace and rethrown as
            // VermilionFatalException with code 0; the original exception is not passed to the new
            // one.
            logManager
                    .error("Exception in setInstructionXML of RenderingInstruction :"
                            + e, e);
            throw new VermilionFatalException(
                    "Exception in setInstructionXML of RenderingInstruction :"
                            + e, 0);
        }
    }

    /**
     * Method to return the instruction type.
     * @return the instruction type.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    public String getInstructionType() throws VermilionFatalException {
        // Returns the value cached by the last successful setInstructionXML; nothing in this
        // method throws the declared exception.
        return instructionType;
    }

    /** Method to return the instruction target.
     * @return the instruction target.
     * @throws VermilionFatalException Should an exception occur while
     * processing.
     */
    public String getInstructionTarget() throws VermilionFatalException {
        return instructionTarget;
    }

    /**
     * Method to process the instruction.
     * @param tid the transaction ID associated with this session.
     * @param eleCompRoot the XML element for the component that the rendering
     * instruction is being applied to.
     * @param compListData the component list data.
     * @throws VermilionFatalException Should an exception occur while
     * processing.
     */
    public abstract void processInstruction(int tid, Element eleCompRoot,
            ComponentListData compListData) throws VermilionFatalException;

    /**
     * Method to remove XML elements that match an XPath expression.  The XPath
     * expressions contains predicates to match the elements that are to removed.
     * @param eleCompRoot - the XML element for the component that is being
     * processed.
     * @param strPath - the XPath expression.

     * @throws JDOMException - on any exception.
     */
    protected static void removeXMLElements(Element eleCompRoot,
            String strPath) throws JDOMException {
        // The expression is compiled on every call and evaluated relative to eleCompRoot, so
        // relative paths start at the component element.
        XPath pathLocation = XPath.newInstance(strPath);
        // The matches are collected into a list first, so detaching them in the loop does not
        // disturb the iteration; each match is cast to Element, so the expression must select only
        // elements that have a parent element.
        List lstElements = pathLocation.selectNodes(eleCompRoot);
        for(int iEle = 0; iEle < lstElements.size(); iEle++) {
            Element ele = (Element) lstElements.get(iEle);
            ele.getParentElement().removeContent(ele);
        }
    }

    /**
     * Method to update XML elements that match an XPath expression.  The Xpath
     * expression contains predicates to match the elements that are to
     * processed.
     * @param eleCompRoot the XML element for the component that is being
     * processed.
     * @param strPath the XPath expression.
     * @param attribNm the attribute name whose value is to be changed.
     * @param newVal the new value of the attribute.
     * @throws JDOMException on any exception.
     */
    protected static void updateAttributes(Element eleCompRoot, String strPath,
            String attribNm, String newVal) throws JDOMException {
        XPath pathLocation = XPath.newInstance(strPath);
        List lstElements = pathLocation.selectNodes(eleCompRoot);
        for(int iEle = 0; iEle < lstElements.size(); iEle++) {
            Element ele = (Element) lstElements.get(iEle);
            // Adds the attribute where it is absent and overwrites it where present; with no
            // matches nothing changes.
            ele.setAttribute(attribNm, newVal);
        }
    }

    /**
     * Method to wrap up the XML & return.  The wrapping XML elements are
     * attached to the rendering instruction XML.
     * @param xml the rendering instruction XML.
     * @param riType the rendering instruction type.
     * @param riTarget the target of rendering instruction.
     * @return the wrapped XML.
     */
    protected static StringBuilder wrapInstructionXML(final StringBuilder xml,
    final String riType, final String riTarget) {
        // A new builder is returned and the argument is left as it was; for example xml
        // "<Delsect/>", type "Delsect" and target "General" give <Instruction type="Delsect"
        // target="General"><Delsect/></Instruction>, the root whose attributes setInstructionXML
        // reads back.
        StringBuilder sbXML = new StringBuilder();

        sbXML.append("<Instruction "+
                "type=\""+riType+"\" "+"target=\""+riTarget+"\">");
        sbXML.append(xml);
        sbXML.append("</Instruction>");

        return sbXML;
    }

}

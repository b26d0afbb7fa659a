/*
 * Removes the Section element that contains a given component rather than the component alone.
 * processInstruction locates the section with an ancestor XPath from the component element. It
 * hands that section, with the component list data and true, to
 * RIDeleteUtility.RemoveComponentDataFromLog, then detaches it from its parent. getInstance builds
 * the fixed Delsect instruction with target General.
 */
package com.tordanor.vrs.dgs.api.ri;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.dgs.api.RenderingInstruction;
import com.tordanor.vrs.dgs.util.RIDeleteUtility;
import com.tordanor.vrs.rg.biz.data.ComponentListData;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jdom.Element;
import org.jdom.xpath.XPath;

/**
 * Implementation class for the rendering instruction to delete a section.
 *
 */
public class RIDeleteSection extends RenderingInstruction {
    /** Log manager for this class. */
    private static Log logManager = LogFactory.getLog(RIDeleteSection.class);

    /** Target of this rendering instruction. */
    private static final String TARGET = RIConstants.RIT_GENERAL;

    /**
     * Constructor for the RIDeleteSection class.
     * @param xml the XML.
     * @throws VermilionFatalException Should an exception occur while
     * processing.
     */
    public RIDeleteSection(final String xml) throws VermilionFatalException {
        super(xml);
    }

    /**
     * Method to return the instance of the rendering instruction.
     * @return the instance.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    public static RIDeleteSection getInstance() throws VermilionFatalException {
        StringBuilder sbXML = new StringBuilder();

        sbXML.append("<Delsect/>");
        sbXML = RenderingInstruction.wrapInstructionXML(sbXML,
                RIConstants.RI_DELETE_SECTION, TARGET);

        RIDeleteSection riDelSect = new RIDeleteSection(sbXML.toString());
        return riDelSect;
    }

    /**
     * Method to process the instruction.
     * @param tid the tid associated with this session.
     * @param eleCompRoot the XML element for the component that the rendering
     * instruction is being applied to.
     * @param compListData the component list data.
     * @throws VermilionFatalException on all exceptions.
     */
    @Override
    public void processInstruction(final int tid, final Element eleCompRoot,
    final ComponentListData compListData) throws VermilionFatalException {
        try {

            // Find the ancestor section and delete it
            XPath pathSection = XPath.newInstance("ancestor::Section");
            // The component must sit inside a Section element, since the result is used below as
            // the section to remove; any exception in this block surfaces as
            // VermilionFatalException with code 0, logged with the instruction XML but without the
            // cause.
            Element eleSection = (Element) pathSection
                    .selectSingleNode(eleCompRoot);

            // The utility runs before the detach so it sees the section still in the tree; the
            // flag is true here, where RIDeleteComponent passes false.
            RIDeleteUtility.RemoveComponentDataFromLog(tid, eleSection, compListData, true);

            // Detaching the section also takes the component and every other component inside it
            // out of the tree.
            eleSection.getParentElement().removeContent(eleSection);

        } catch (Exception exception) {
            logManager
                    .error("Exception in processInstruction of RIDeleteSection:"
                            + getInstructionXML());
            throw new VermilionFatalException(
                    "Exception in processInstruction of RIDeleteSection:"
                            + getInstructionXML(),
                    0);
        }
    }
}

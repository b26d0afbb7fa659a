/*
 * Removes a whole component element from its parent. getInstance produces the fixed instruction
 * <Instruction type="Delcomp" target="General"><Delcomp/></Instruction>. processInstruction first
 * passes the component, the component list data and false to
 * RIDeleteUtility.RemoveComponentDataFromLog, then detaches the component from the tree.
 */
package com.tordanor.vrs.dgs.api.ri;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.dgs.api.RenderingInstruction;
import com.tordanor.vrs.dgs.util.RIDeleteUtility;
import com.tordanor.vrs.rg.biz.data.ComponentListData;

import org.jdom.Element;

/**
 * Rendering instruction to delete a component.
 *
 */
public class RIDeleteComponent extends RenderingInstruction {
    /** Target of this rendering instruction. */
    private static final String TARGET = RIConstants.RIT_GENERAL;

    /**
     * Constructor.
     * @param xml the XML.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    public RIDeleteComponent(final String xml) throws VermilionFatalException {
        super(xml);
    }

    /**
     * Method to return an instance of the rendering instruction to delete
     * this component.
     * @return the instance of the rendering instruction.
     * @throws VermilionFatalException Should an exception occur while
     * processing the operation.
     */
    public static RIDeleteComponent getInstance() throws VermilionFatalException {
        StringBuilder sbXML = new StringBuilder();

        sbXML.append("<Delcomp/>");
        sbXML = RenderingInstruction.wrapInstructionXML(sbXML,
                RIConstants.RI_DELETE_COMPONENT, TARGET);

        RIDeleteComponent riDelComp = new RIDeleteComponent(sbXML.toString());
        return riDelComp;
    }

    /**
     * Method to process the instruction.
     * @param tid the transaction ID associated with this session.
     * @param eleCompRoot the XML element for the component that the rendering
     * instruction is being applied to.
     * @param compListData the component list data.
     * @throws VermilionFatalException on all exceptions.
     */
    @Override
    public void processInstruction(final int tid, final Element eleCompRoot,
    final ComponentListData compListData) throws VermilionFatalException {

        // Called while eleCompRoot is still attached, so the utility sees the component in place;
        // if it throws, the exception propagates before the detach and the tree is unchanged.
        RIDeleteUtility.RemoveComponentDataFromLog  (tid, eleCompRoot, compListData, false);


        // eleCompRoot must have a parent element; the component is detached, so later lookups
        // through the parent will not find it.
        eleCompRoot.getParentElement().removeContent(eleCompRoot);
    }
}

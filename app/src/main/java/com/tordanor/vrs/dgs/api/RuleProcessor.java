package com.tordanor.vrs.dgs.api;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.rg.util.IRuleProcessor;

/** The interface for rule processors.
 *
 */
public interface RuleProcessor extends
        IRuleProcessor {
    /**
     * Method to process the rule data - the parameter list is for input
     * parameters & EntityList includes the entity definitions for the expected
     * output parameter list.
     * @param parameters the parameter list.
     * @param entities the entity list.
     * @throws VermilionNonFatalException on all expected exceptions.
     * @throws VermilionFatalException on all unexpected exceptions.
     */
    @Override
    void processData(ParameterList parameters, EntityList entities)
            throws VermilionNonFatalException, VermilionFatalException;

    /**
     * Method to return the Entity List - an EntityList contains all the
     * parameters, represented as Entities in it, that can be returned from the
     * {@link #processData(ParameterList, EntityList) ProcessData()} method.
     * @return the entity list
     * @throws VermilionNonFatalException on all expected exceptions.
     * @throws VermilionFatalException on all unexpected exceptions.
     */
    EntityList getEntityList() throws VermilionNonFatalException,
            VermilionFatalException;
}

package com.tordanor.vrs3.rg2.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ICustomProcessor;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceDataSet;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;

/**
 * Interface for a custom processor of a Grid entity in a Report. Use when an outside
 * class is more appropriate for handling the processing of the Grid entity in a Report.
 * Such a processor returns the GridComponent object itself.
 */
public interface IGridProcessor extends ICustomProcessor {

    /**
     * Process a Grid entity in a Report.
     * 
     * @param tid The Tenant ID.
     * @param reportId The unique report identifier. Valid only when running within the context of an executing Report.
     * @param element The Grid component to process.
     * @param currentDataSet The current instance data set. Valid only when running within the context of an executing Report.
     * @return The processed GridComponent.
     * @throws VermilionFatalException
     * @throws VermilionNonFatalException
     */
    public GridComponent processGrid(int tid, int reportId, GridComponent element, DSTInstanceDataSet currentDataSet) throws VermilionFatalException, VermilionNonFatalException;
}

/*
 * Hook for custom grid handling: an ICustomProcessor that takes a tenant ID, base user ID, grid
 * component and instance data set, and returns the grid component to use.
 */
package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ICustomProcessor;
import com.tordanor.vrs3.reportdefinition.biz.data.GridComponent;
import com.tordanor.vrs3.reportdefinition.biz.data.DSTInstanceDataSet;

public interface IGridProcessor extends ICustomProcessor {
	public GridComponent processGrid(int tid, int baseUsrId, GridComponent gridComp, DSTInstanceDataSet dstData) throws VermilionFatalException, VermilionNonFatalException;
}

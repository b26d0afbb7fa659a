/*
 * Contract for a pluggable external processor: processData receives the resolved input instances,
 * the request input and the output instance as arguments and returns nothing.
 */
package com.tordanor.vrs.dgs.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.dgs.biz.data.DSInstanceListData;
import com.tordanor.vrs.dgs.biz.data.InputInstancesListData;
import com.tordanor.vrs.dgs.biz.data.ViewDataInputListData;

public interface IExternalProcessor extends IGenericExternalProcessor {
	
	public void processData(InputInstancesListData inputInstancesLD, ViewDataInputListData dstInputLD, DSInstanceListData dsInstanceLD) throws VermilionNonFatalException, VermilionFatalException;

}

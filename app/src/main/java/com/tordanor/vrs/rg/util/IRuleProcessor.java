package com.tordanor.vrs.rg.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;
import com.tordanor.vrs.common.util.ICustomProcessor;
import com.tordanor.vrs.dgs.api.EntityList;
import com.tordanor.vrs.dgs.api.ParameterList;

/**
 * interface that custom logic should implement to be able to be used in a rule based driver.
 * 
 *
 */
public interface IRuleProcessor extends ICustomProcessor {

	/**
	 * 
	 * @param tid
	 * @return
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public EntityList getEntityList(int tid) throws VermilionNonFatalException, VermilionFatalException;
	
	
	/**
	 * 
	 * @param parmList
	 * @param entityList
	 * @throws VermilionNonFatalException
	 * @throws VermilionFatalException
	 */
	public void processData(ParameterList parmList, EntityList entityList) throws VermilionNonFatalException, VermilionFatalException;
}

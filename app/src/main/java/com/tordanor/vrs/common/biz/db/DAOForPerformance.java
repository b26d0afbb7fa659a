package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

/**
 * This interface extends RelationalDAO and provides an extra method
 * to remove a collection of objects matching a criteria.
 */
public interface DAOForPerformance
extends RelationalDAO
{
	public void removeCollectionByCriteria( final Object criteria ) throws VermilionFatalException,VermilionNonFatalException;
}

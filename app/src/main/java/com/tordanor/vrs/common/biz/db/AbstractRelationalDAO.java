package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.sql.Connection;

/**
 * Base DAO for relational databases, holding the given connection.
 */

public abstract class AbstractRelationalDAO extends AbstractDAO
{
	public AbstractRelationalDAO(Connection dbCon) throws VermilionFatalException
	{
		super();
		super.setConnection(dbCon);
	}
}

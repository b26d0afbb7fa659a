/*
 * Declares how callers obtain JDBC connections, either a default one or a pooled one described by
 * ConnectionInfo, and how they commit, roll back and close them.
 */
package com.tordanor.vrs.common.util;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs.common.exception.VermilionNonFatalException;

import java.sql.Connection;

public interface IConnectionManager {
	public void closeConnection(Connection connection) throws VermilionFatalException, VermilionNonFatalException;
	public void commitTransaction(Connection connection) throws VermilionFatalException, VermilionNonFatalException;
    public Connection getConnection() throws VermilionFatalException, VermilionNonFatalException;
    public Connection getConnectionWithoutTransaction() throws VermilionFatalException, VermilionNonFatalException;
    public void rollbackTransaction(Connection connection) throws VermilionFatalException, VermilionNonFatalException;
  public Connection getConnectionFromPool(ConnectionInfo mInfo)
          throws VermilionFatalException, VermilionNonFatalException;
	/**
	 * This takes a ConnectionInfo, so it is an overload rather than an override of
	 * Object.toString, and every implementer must write it.
	 */
	public String toString(ConnectionInfo mInfo) throws VermilionFatalException,VermilionNonFatalException;

}

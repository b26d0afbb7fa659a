/*
 * Declares the connection lifecycle shared by relational DAOs in this package. The expected order
 * of calls is setConnection, then the DAO work, then either commitTransaction or
 * rollbackTransaction, then closeConnection. Sharing one connection across several DAOs lets their
 * statements commit or roll back together.
 */
package com.tordanor.vrs.common.biz.db;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import java.sql.Connection;

public interface RelationalDAO {
    
   /**
    * Sets the passed Connection for this RelationalDAO.This greatly helps when working with transactions in which case several DAO's will be used in one transaction.
    * 
    * @param con
    *            the connection to be reused
    * @throws VermilionFatalException
    */
   void setConnection(Connection con) throws VermilionFatalException;
    
   /**
    * Commits the transaction only if connection is active. The connection should have been set by calling setConnection(Connection) prior to calling this method.
    * 
    * @exception VermilionFatalException
    */
   void commitTransaction() throws VermilionFatalException;
    
   /**
    * Rollsback the transaction only if the connection is active. The connection should have been set by calling setConnection(Connection) prior to calling this method.
    * 
    * @exception VermilionFatalException
    */
   void rollbackTransaction() throws VermilionFatalException;
    
   /**
    * Closes the connection.
    * 
    * @throws VermilionFatalException
    */
   void closeConnection() throws VermilionFatalException;
}

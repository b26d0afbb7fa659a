/*
 * Declares two sequence id lookups, each taking a tid and a table name and failing with
 * VermilionFatalException, exposed through nested local and remote views.
 */
package com.tordanor.vrs3.common.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface KeyGeneratorService {

	public Long getPersistedSequenceId(int tid, String tableName) throws VermilionFatalException;
	
	public Long getNonPersistedSequenceId(int tid, String tableName) throws VermilionFatalException;

	@Local
    public interface ILocal extends KeyGeneratorService {}
	
    @Remote
    public interface IRemote extends KeyGeneratorService {}
    
}

/*
 * Declares the single operation for migrating audit trail stage data, offered through both local
 * and remote EJB views.
 */
package com.tordanor.vrs3.core.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface AuditTrailService
{
	void processAuditTrailStageDataMigration() throws VermilionFatalException;
	@Local
	public interface ILocal extends AuditTrailService
	{
	}
	@Remote
	public interface IRemote extends AuditTrailService
	{
	}
}

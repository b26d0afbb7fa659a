/*
 * Declares create, read, update and delete for MIS event activities. Each operation takes a tenant
 * id that the caller passes separately from the DTO or id.
 */
package com.tordanor.vrs3.core.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.core.ejb3.dto.MISEventActivityDTO;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface MISEventActivityService
{
	MISEventActivityDTO findById(int tenantId, Long activityId) throws VermilionFatalException;
	/**
	 * Returns a Long, the same type that findById and delete take as activityId.
	 */
	Long create(int tenantId, MISEventActivityDTO activity) throws VermilionFatalException;
	void modify(int tenantId, MISEventActivityDTO activity) throws VermilionFatalException;
	void delete(int tenantId, Long activityId) throws VermilionFatalException;
	
	@Local
	public interface ILocal extends MISEventActivityService
	{
	}
	@Remote
	public interface IRemote extends MISEventActivityService
	{
	}
}

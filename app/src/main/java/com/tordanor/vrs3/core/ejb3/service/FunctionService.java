/*
 * Declares creation, modification and detail lookup of functions, all driven by FunctionDTO and
 * all able to throw the fatal exception.
 */
package com.tordanor.vrs3.core.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.core.ejb3.dto.FunctionDTO;

import javax.ejb.Local;
import javax.ejb.Remote;

public interface FunctionService
{
	void create(FunctionDTO function) throws VermilionFatalException;
	void modify(FunctionDTO function) throws VermilionFatalException;
	FunctionDTO getFunctionDetails(FunctionDTO function) throws VermilionFatalException;
	/**
	 * Adds includeFunctionRoles; the other overload takes the request DTO alone and leaves role
	 * inclusion to the implementation.
	 */
	FunctionDTO getFunctionDetails(FunctionDTO function, boolean includeFunctionRoles) throws VermilionFatalException;
	
	@Local
	public interface ILocal extends FunctionService
	{
	}
	@Remote
	public interface IRemote extends FunctionService
	{
	}
}

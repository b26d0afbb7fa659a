/*
 * Declares a local-only lookup of a User by tid and user id.
 */
package com.tordanor.vrs3.common.ejb3.service;

import com.tordanor.vrs.common.exception.VermilionFatalException;
import com.tordanor.vrs3.core.ejb3.entity.User;

import javax.ejb.Local;

@Local
public interface NonPersistentService {

	public User getUser(int tid, Long userId) throws VermilionFatalException;

}

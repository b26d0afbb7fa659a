/*
 * Declares a single write operation for audit trail entities, with one nested view.
 */
package com.tordanor.vrs3.core.ejb3.service;

import com.tordanor.vrs3.core.ejb3.entity.AuditTrail;

import javax.ejb.Local;

public interface AuditTrailWriteService
{
  public abstract void write(AuditTrail auditTrail);
  
  @Local
  public static abstract interface ILocal
    extends AuditTrailWriteService
  {}
}

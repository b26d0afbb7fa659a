/*
 * Declares a single write operation for audit trail entities, with one nested view.
 */
package com.tordanor.vrs3.core.ejb3.service;

import com.tordanor.vrs3.core.ejb3.entity.AuditTrail;

public interface AuditTrailWriteService
{
  public abstract void write(AuditTrail auditTrail);
  
  public static abstract interface ILocal
    extends AuditTrailWriteService
  {}
}

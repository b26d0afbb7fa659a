/*
 * Callback run on each object a factory has just built.
 */
package com.tordanor.vrs.rg.util;

public interface RGObjSetupPostInit
{
  public void postObjSetup(Object obj);
}

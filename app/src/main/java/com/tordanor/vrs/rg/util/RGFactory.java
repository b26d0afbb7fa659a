/*
 * Contract for making and disposing of objects, and for naming the class that is made.
 */
package com.tordanor.vrs.rg.util;

public interface RGFactory
{
  // Create an object
  public Object create()
      throws RGThreadPoolException;
  
  // Destroy an object
  public void destroy(Object concurrentObject)
      throws RGThreadPoolException;
  
  // Return the class of objects produced
  public Class getProducedClass();
}

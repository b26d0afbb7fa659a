/*
 * Builds objects reflectively, using the public constructor whose parameter types exactly match
 * the argument classes. It then runs the optional hook and turns reflection failures into
 * RGThreadPoolException.
 */
package com.tordanor.vrs.rg.util;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class RGObjectFactory extends RGBaseFactory
{
  public RGObjectFactory(Class cls, Object[] params, RGObjSetupPostInit ps)
  {
      super(cls, params, ps);
  }
  
  public RGObjectFactory(String clsName, Object[] params, RGObjSetupPostInit ps)
  {
    super(clsName, params, ps);
  }
  
  public Object create()
  {
    try
    {
      // The match is exact, so a constructor taking int is not found for an Integer argument, and
      // neither is one taking a supertype.
      Constructor ctor = cls.getConstructor(paramCls);
      Object obj = ctor.newInstance(params);
      
      // The hook runs after construction and before the object is returned.
      if (ps != null)
      { ps.postObjSetup(obj); }
      
      return obj;
    }
    catch (NoSuchMethodException e)
    {
      throw new RGThreadPoolException("The class " + cls.getName() + " does not have a constructor matching the passed parameter objects");
    }
    catch (InstantiationException e)
    {
      throw new RGThreadPoolException("Could not instantiate " + cls.getName());
    }
    catch (IllegalAccessException e)
    {
      throw new RGThreadPoolException("Could not access proper constructor in " + cls.getName());
    }
    catch (InvocationTargetException e)
    {
      throw new RGThreadPoolException("Object construction failed with exception " + e.getTargetException());
    }
  }
  
  public void destroy(Object obj)
  {
  }
}

/*
 * Base for factories that hold a class, its constructor arguments and an optional
 * post-construction hook. Subclasses supply create, and destroy does nothing by default. A class
 * given by name is resolved while the factory is built.
 */
package com.tordanor.vrs.rg.util;

public abstract class RGBaseFactory implements RGFactory 
{
  protected Class cls;
  protected Object[] params;
  protected RGObjSetupPostInit ps;
  protected Class[] paramCls;
  
  public RGBaseFactory(Class cls, Object[] params, RGObjSetupPostInit ps)
  {
    if (params == null)
        params = new Object[0];
          
    this.cls = cls;
    this.params = params;
    this.ps = ps;
    // The argument types come from the runtime classes of the arguments. A null params becomes an
    // empty array, so the no-argument constructor is used. Each element must be non-null, because
    // getClass is called on it.
    this.paramCls = new Class[params.length];
    
    for (int i = 0; i < params.length; i++)
        this.paramCls[i] = params[i].getClass();
  }

  public RGBaseFactory(String clsName, Object[] params, RGObjSetupPostInit ps)
  {
    this(findClass(clsName), params, ps);
  }

  public abstract Object create();
  
  public void destroy(Object obj)
  {
    // no-op
  }
  
  public Class getProducedClass()
  {
    return cls;
  }
  
  private static Class findClass(String clsName)
      throws RGThreadPoolException
  {
    try
    {
      return Class.forName(clsName);
    }
    catch (ClassNotFoundException e)
    {
      throw new RGThreadPoolException(e);
    }
  }
}
